/*
 * Checks Md5Utils against MD5 digests of short strings, written as 32 lowercase hex digits.
 */
package com.heytap.common.digest;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Md5UtilsTest {

    @Test
    public void md5IsLowercaseHexAndShortMd5ItsMiddle() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5("abc"));
        // shortMd5 is characters 8 to 23 of the full digest, the middle 16 of
        // 900150983cd24fb0d6963f7d28e17f72.
        assertEquals("3cd24fb0d6963f7d", Md5Utils.shortMd5("abc"));
        // leading zero bytes keep their two digits
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Md5Utils.md5("a"));
    }
}
