/*
 * Checks the two password hashes against fixed expected values: encode gives the stored form of a
 * password, and encodeForLogin builds the login form from the password, a nonce and the mobile
 * number.
 */
package com.branoro.mall.crypto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The password forms the server stores and checks at login. */
@RunWith(RobolectricTestRunner.class)
public class PasswordEncoderTest {

    @Test
    public void storedFormIsDoubleMd5AndLoginSaltsItWithNonceThenMobile() {
        assertEquals("ec07e2dc857ed0e9e177ee6c0d48408a", PasswordEncoder.encode("abc"));
        // md5(md5(md5("abc")) + "N1" + "13800138000")
        assertEquals("79650905440ce299c0974e66ed1301fa", PasswordEncoder.encodeForLogin("abc", "13800138000", "N1"));
    }
}
