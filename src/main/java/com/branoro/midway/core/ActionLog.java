/*
 * Gates debug output on a shared static level: debug and debugFormat print only when level is 3 or
 * lower, so the default 6 keeps them silent until setLevel lowers it.
 */
package com.branoro.midway.core;

import android.util.Log;

class ActionLog {

  public static int level = 6;

  public static void setLevel(int level) {
    ActionLog.level = level;
    Log.i("CordovaLog", "Changing actionLog level to " + level);
  }

  public static void debug(String tag, String s) {
    if (3 >= level) {
      Log.d(tag, s);
    }
  }

  public static void debugFormat(String tag, String format, Object... args) {
    if (3 >= level) {
      Log.d(tag, String.format(format, args));
    }
  }
}
