/*
 * Declares an empty package-private marker interface that EnumEntries implements.
 */
package enumlist;

interface EnumEntriesMarker {
}
