/*
 * Checks two ValueMapper modes. Mode 0 turns a signed byte into two uppercase hex digits, e.g. -1
 * to FF. Mode 1 returns an Integer of at least 65536 whatever the input, sampled 100 times.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValueMapperTest {
    @Test
    public void type0FormatsAByteAsTwoUppercaseHexDigits() {
        assertEquals("FF", new ValueMapper(0).invoke((byte) -1));
        assertEquals("0A", new ValueMapper(0).invoke((byte) 10));
    }

    @Test
    public void type1GivesARandomIntAbove65535() {
        ValueMapper mapper = new ValueMapper(1);
        for (int i = 0; i < 100; i++) {
            int value = (Integer) mapper.invoke("seed");
            assertTrue(value >= 65536);
        }
    }
}
