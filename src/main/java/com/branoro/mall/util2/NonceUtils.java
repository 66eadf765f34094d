/*
 * Builds an id string from the current time in milliseconds followed by a random number
 * zero-padded to four digits. The Random is created on first use by the holder class and seeded
 * with the time at that moment.
 */
package com.branoro.mall.util2;

import java.util.Random;

/**
 * 生成唯一id
 */
public class NonceUtils {

    public static String generateId() {
        long timeStamp = System.currentTimeMillis();
        int range = 1000;
        int random = getRandom().nextInt(range);
        // nextInt(1000) returns 0 to 999, so the first of the four padded digits is always 0. Time
        // 1000 and draw 7 give "10000007".
        return String.format("%d%04d", timeStamp, random);
    }

    private static final Random getRandom() {
        return RandomHolder.RANDOM;
    }

    private static class RandomHolder {

        private static final Random RANDOM = new Random(System.currentTimeMillis());
    }
}
