/*
 * Pins TextMasker.maskMiddle and two HashUtils helpers to fixed examples: masking by length, a
 * known MD5 digest, and the bit test behind the password flag.
 */
package com.branoro.mall.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Masking of mobile numbers shown as nicknames, md5 hashing and the password flag. */
@RunWith(RobolectricTestRunner.class)
public class TextMaskerTest {

    @Test
    public void masksUpToFourCharactersAfterTheThirdFirst() {
        assertEquals("138****8000", TextMasker.maskMiddle("13800138000"));
        assertEquals("123***7", TextMasker.maskMiddle("1234567"));
        assertEquals("123**6", TextMasker.maskMiddle("123456"));
        assertEquals("123*5", TextMasker.maskMiddle("12345"));
        assertEquals("1234", TextMasker.maskMiddle("1234"));
        assertEquals("", TextMasker.maskMiddle(null));
    }

    @Test
    public void hashIsLowerCaseHexMd5() {
        // The MD5 digest of "abc", written as 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtils.hash("abc"));
    }

    @Test
    public void passwordFlagIsTheSecondBit() {
        // Only bit value 2 counts: 2 (binary 10) and 7 (111) have it set, while 5 (101) does not.
        assertTrue(HashUtils.hasFlag(2));
        assertTrue(HashUtils.hasFlag(7));
        assertFalse(HashUtils.hasFlag(5));
    }
}
