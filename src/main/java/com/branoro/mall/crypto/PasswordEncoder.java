package com.branoro.mall.crypto;

import com.branoro.mall.util.HashUtils;

/**
 * Encodes passwords before they are sent: the stored form is md5(md5(pw)), and a login salts that
 * form with the server nonce and the mobile number.
 */
public class PasswordEncoder {

    public static String encode(String password) {
        return HashUtils.doubleHash(password);
    }

    public static String encodeForLogin(String password, String mobile, String nonceId) {
        return HashUtils.saltedHash(password, mobile, nonceId);
    }
}
