/*
 * Two close helpers that do nothing on null: close catches only IOException and prints its trace,
 * while closeQuietly also swallows runtime exceptions and prints nothing.
 */
package com.branoro.mall.util2;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流关闭工具类
 */
public class IoUtils {

    /**
     * 关闭流，null时忽略，关闭失败只打印异常
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭流，忽略所有异常
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
