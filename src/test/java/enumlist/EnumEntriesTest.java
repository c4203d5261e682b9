/*
 * Checks that EnumEntries, built from an enum's values array, answers size, get, contains and the
 * index lookups by ordinal, rejects constants of other enums, and reports out-of-range indexes
 * with both the index and the size.
 */
package enumlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnumEntriesTest {
    enum Quality { LOW, MEDIUM, HIGH }

    enum Tier { TIGHT, MEDIUM }

    private final EnumEntries entries = new EnumEntries(Quality.values());

    @Test
    public void findsEachConstantByItsOrdinal() {
        assertEquals(3, entries.size());
        assertEquals(Quality.MEDIUM, entries.get(1));
        assertTrue(entries.contains(Quality.HIGH));
        assertEquals(2, entries.indexOf(Quality.HIGH));
        assertEquals(2, entries.lastIndexOf(Quality.HIGH));
    }

    @Test
    public void aConstantOfAnotherEnumIsNotContained() {
        // Tier.MEDIUM has ordinal 1 like Quality.MEDIUM, so an ordinal match alone would wrongly
        // find it; the enum type must match too.
        assertFalse(entries.contains(Tier.MEDIUM));
        assertEquals(-1, entries.indexOf(Tier.MEDIUM));
        assertEquals(-1, entries.lastIndexOf(Tier.MEDIUM));
    }

    @Test
    public void getOutOfRangeTellsTheIndexAndSize() {
        IndexOutOfBoundsException e = assertThrows(IndexOutOfBoundsException.class, () -> entries.get(3));
        assertEquals("index: 3, size: 3", e.getMessage());
        assertThrows(IndexOutOfBoundsException.class, () -> entries.get(-1));
    }
}
