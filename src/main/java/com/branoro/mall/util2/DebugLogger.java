/*
 * Prepares a fresh debug log file. initLogFile deletes the app's debug directory under external
 * storage, then builds a new file path named from the current time, keeps it in logFilePath and
 * creates its parent directories.
 */
package com.branoro.mall.util2;

import android.os.Environment;

import com.branoro.mall.AppConstants;

public class DebugLogger {

  private static String logDir = AppConstants.APP_DIR + "/debug/";
  private static String logFilePath;

  private static String lineSeparator = System.getProperty("line.separator", "\r\n");

  public static void initLogFile() {
    FileUtils.deleteDir(
        Environment.getExternalStorageDirectory().getAbsolutePath() + logDir);
    String fileName = DateUtils.formatDateTime(System.currentTimeMillis()) + ".txt";
    // getExternalFilePath puts logDir directly after the external storage root, which is the same
    // directory deleted above.
    logFilePath = FileUtils2.getExternalFilePath(logDir, fileName);
    // The path has no trailing slash, so only the directories are created, not the file itself.
    FileUtils.createPath(logFilePath);
  }
}
