/*
 * Checks that the copy constructor takes the original's entries into a map of its own, so later
 * puts on the copy leave the original unchanged, and that EmptyExtras.INSTANCE starts empty.
 */
package extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

public class DefaultExtrasTest {
    @Test
    public void aCopyTakesTheEntriesAndLeavesTheOriginalAlone() {
        DefaultExtras original = new DefaultExtras(0);
        assertTrue(original.map.isEmpty());
        original.map.put("channel", "lumax/volume");

        DefaultExtras copy = new DefaultExtras(original);
        assertEquals(Map.of("channel", "lumax/volume"), copy.map);
        copy.map.put("mode", 1);
        assertFalse(original.map.containsKey("mode"));
        assertTrue(EmptyExtras.INSTANCE.map.isEmpty());
    }
}
