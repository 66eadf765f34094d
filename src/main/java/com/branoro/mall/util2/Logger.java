/*
 * Static logging front end with five entry points: error with and without a throwable, info, debug
 * and warn. Each one passes the message to enqueueLog, and only while enabled is true also writes
 * it to logcat under tagPrefix plus the tag. enabled starts false and is private with no setter in
 * this class.
 */
package com.branoro.mall.util2;

import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Logger {

  // 日志title前缀
  private static String tagPrefix = "ddiagw:";

  private static boolean enabled = false;

  /**
   * A single worker thread runs submitted tasks one at a time, in the order they were submitted.
   */
  private static Executor executor = Executors.newSingleThreadExecutor();

  public static void error(String tag, String content) {
    enqueueLog(tag, content);
    if (enabled) {
      Log.e(tagPrefix + tag, content);
    }
  }

  public static void error(String tag, String content, Throwable throwable) {
    enqueueLog(tag, content);
    if (enabled) {
      Log.e(tagPrefix + tag, content, throwable);
    }
  }

  public static void info(String tag, String content) {
    enqueueLog(tag, content);
    if (enabled) {
      Log.i(tagPrefix + tag, content);
    }
  }

  public static void debug(String tag, String content) {
    enqueueLog(tag, content);
    if (enabled) {
      Log.d(tagPrefix + tag, content);
    }
  }

  public static void warn(String tag, String content) {
    enqueueLog(tag, content);
    if (enabled) {
      Log.w(tagPrefix + tag, content);
    }
  }

  private static void enqueueLog(final String tag, final String content) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
      }
    });
  }
}
