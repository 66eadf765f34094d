package com.branoro.mall.util2;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式处理类
 */
public class TimeFormatUtils {
  /**
   * 将毫秒数转化为格式化的字符串
   *
   * @param time 毫秒数
   * @return 时间字符串
   */
  public static String formatDateTime(long time) {
    return formatTime(time, "yyyy-MM-dd HH:mm:ss");
  }

  /**
   * 将毫秒数转化为格式化的字符串
   *
   * @param time 毫秒数
   * @param format 格式
   * @return 时间字符串
   */
  public static String formatTime(long time, String format) {
    return new SimpleDateFormat(format).format(new Date(time));
  }
}
