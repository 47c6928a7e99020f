/*
 * Checks the two phone converters in YzjUtils: formatToYzjPhone adds a leading + to numbers
 * carrying a country-code prefix and leaves plain numbers alone, and formatToCosmicPhone strips
 * that +. null given to formatToYzjPhone and a blank given to formatToCosmicPhone both become an
 * empty string.
 */
package kd.bos.yzj.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class YzjUtilsTest {

    @Test
    void phonesConvertBetweenTheTwoSides() {
        assertEquals("+86-13800000001", YzjUtils.formatToYzjPhone("86-13800000001"));
        assertEquals("+86-13800000001", YzjUtils.formatToYzjPhone("+86-13800000001"));
        assertEquals("13800000001", YzjUtils.formatToYzjPhone("13800000001"));
        assertEquals("", YzjUtils.formatToYzjPhone(null));
        assertEquals("86-13800000001", YzjUtils.formatToCosmicPhone("+86-13800000001"));
        assertEquals("86-13800000001", YzjUtils.formatToCosmicPhone("86-13800000001"));
        assertEquals("13800000001", YzjUtils.formatToCosmicPhone("13800000001"));
        assertEquals("", YzjUtils.formatToCosmicPhone(" "));
    }
}
