/*
 * Debounces taps with one static timestamp shared by both methods. A call counts as a repeat when
 * it falls within the window of the last accepted call, and only accepted calls move that
 * timestamp.
 */
package com.branoro.mall.util2;

/**
 * 防止双击，重复点击等的判断
 */
public class ClickUtils {

  private static long lastTime;

  public static boolean isDoubleClick() {
    long time = System.currentTimeMillis();
    boolean isDoubleClick = time - lastTime < 500;
    // Repeats don't refresh lastTime. With taps every 300 ms, the calls at 0, 600 and 1200 ms are
    // accepted and those in between are rejected.
    if (!isDoubleClick) {
      lastTime = time;
    }
    return isDoubleClick;
  }

  public static boolean isRepeatWithin(long within) {
    long time = System.currentTimeMillis();
    boolean isDoubleClick = time - lastTime < within;
    if (!isDoubleClick) {
      lastTime = time;
    }
    return isDoubleClick;
  }
}
