/*
 * Checks PhoneValidator's static input checks against strings at the edge of each accepted range.
 * The checks cover mobile numbers, password length, allowed characters, the mix of character
 * kinds, email form and a short length limit.
 */
package com.branoro.mall.util2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Input checks of the login, register and profile forms. */
@RunWith(RobolectricTestRunner.class)
public class PhoneValidatorTest {

    @Test
    public void mobileIsElevenDigitsStartingWithOne() {
        // The one accepted number has 11 digits and a leading 1. The failing cases change the
        // first digit, drop a digit (10), add one (12), or pass null, which must give false rather
        // than throw.
        assertTrue(PhoneValidator.isMobile("13800138000"));
        assertFalse(PhoneValidator.isMobile("23800138000"));
        assertFalse(PhoneValidator.isMobile("1380013800"));
        assertFalse(PhoneValidator.isMobile("138001380001"));
        assertFalse(PhoneValidator.isMobile(null));
    }

    @Test
    public void passwordIsSixToTwentyPrintableAsciiOfTwoKinds() {
        // Lengths 6 and 20 pass while 5 and 21 fail, so both ends of the password range are
        // inclusive.
        assertTrue(PhoneValidator.isPasswordLength("123456"));
        assertTrue(PhoneValidator.isPasswordLength("12345678901234567890"));
        assertFalse(PhoneValidator.isPasswordLength("12345"));
        assertFalse(PhoneValidator.isPasswordLength("123456789012345678901"));
        assertTrue(PhoneValidator.hasOnlyValidChars("aZ9~!@#$%^&*()_+{}|:\"<>?`-=[]\\;',./"));
        // A space is rejected even though the letters and digits around it are allowed.
        assertFalse(PhoneValidator.hasOnlyValidChars("abc 123"));
        assertTrue(PhoneValidator.hasMultipleCharTypes("abc1"));
        assertTrue(PhoneValidator.hasMultipleCharTypes("123#"));
        assertFalse(PhoneValidator.hasMultipleCharTypes("abcdef"));
        // Digits plus Chinese characters do not count as two kinds, so non-ASCII letters add no
        // second kind.
        assertFalse(PhoneValidator.hasMultipleCharTypes("123密码"));
    }

    @Test
    public void emailAndInviterChecks() {
        assertTrue(PhoneValidator.isEmail("user_1@shop.com"));
        assertTrue(PhoneValidator.isEmail("a-b@mail-x.com.cn"));
        assertFalse(PhoneValidator.isEmail("user@shop"));
        assertFalse(PhoneValidator.isEmail(""));
        // Ten characters pass while eleven and the empty string fail, so the accepted length runs
        // from 1 to 10.
        assertTrue(PhoneValidator.isShortEnough("1234567890"));
        assertFalse(PhoneValidator.isShortEnough("12345678901"));
        assertFalse(PhoneValidator.isShortEnough(""));
    }
}
