/*
 * Exposes an array of enum constants as a list view, answering membership and position queries
 * with a single ordinal lookup instead of a scan. The array is stored as given, and every query
 * reads it directly.
 */
package enumlist;

import java.io.Serializable;
import java.util.RandomAccess;

import kotlin.collections.AbstractList;
import kotlin.jvm.internal.Intrinsics;

import text.IndexMessages;

public final class EnumEntries extends AbstractList implements EnumEntriesMarker, RandomAccess, Serializable {
    public final Enum[] entries;

    public EnumEntries(Enum[] entries) {
        super();
        Intrinsics.checkNotNullParameter(entries, "entries");
        this.entries = entries;
    }

    @Override
    public final boolean contains(Object value) {
        if (!(value instanceof Enum)) {
            return false;
        }
        Enum element = (Enum) value;
        int ordinal = element.ordinal();
        // Only the slot at the value's ordinal is checked, and it is compared by identity. For
        // example, a constant with ordinal 5 against a 3-element array falls outside the range,
        // yields null, and is reported as absent.
        return (ordinal >= 0 && ordinal < entries.length ? entries[ordinal] : null) == element;
    }

    @Override
    public final int getSize() {
        return this.entries.length;
    }

    @Override
    public final Object get(int index) {
        int length = entries.length;
        if (index < 0 || index >= length) {
            throw new IndexOutOfBoundsException(IndexMessages.formatIndex(index, length, "index: ", ", size: "));
        }
        return entries[index];
    }

    @Override
    public final int indexOf(Object value) {
        if (!(value instanceof Enum)) {
            return -1;
        }
        Enum element = (Enum) value;
        int ordinal = element.ordinal();
        boolean inRange = ordinal >= 0 && ordinal < entries.length;
        // The ordinal is returned as the index only when that exact object sits at that slot. For
        // example, ordinal 2 with entries[2] being the same constant gives 2.
        if ((inRange ? entries[ordinal] : null) == element) {
            return ordinal;
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object value) {
        if (!(value instanceof Enum)) {
            return -1;
        }
        Enum element = (Enum) value;
        int ordinal = element.ordinal();
        boolean inRange = ordinal >= 0 && ordinal < entries.length;
        // At most one slot is ever checked, so the result always equals indexOf's.
        if ((inRange ? entries[ordinal] : null) == element) {
            return ordinal;
        }
        return -1;
    }
}
