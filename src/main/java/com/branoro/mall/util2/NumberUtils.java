package com.branoro.mall.util2;

/**
 * 对数字的处理
 */
public final class NumberUtils {

  /**
   * 将字符串转换为int
   *
   * @param num          待转化的字符串
   * @param defaultValue 转换失败的默认值
   * @return 转换后的int
   */
  public static int parseInt(String num, int defaultValue) {
    return parseIntWithRadix(num, 10, defaultValue);
  }

  /**
   * 代转化的字符串为基于radix进制的数
   *
   * @param num          代转化的string
   * @param radix        字符串的进制
   * @param defaultValue 默认值
   * @return 转化后的int
   */
  public static int parseIntWithRadix(String num, int radix, int defaultValue) {
    int result = defaultValue;
    try {
      result = Integer.parseInt(num, radix);
    } catch (Exception ignored) {
    }
    return result;
  }

  /**
   * 字符串转long
   *
   * @param num          待转化的string
   * @param defaultValue 转哈失败的默认值
   * @return 转化后的long
   */
  public static long parseLong(String num, long defaultValue) {
    long result = defaultValue;
    try {
      result = Long.parseLong(num);
    } catch (Exception ignored) {
    }
    return result;
  }
}
