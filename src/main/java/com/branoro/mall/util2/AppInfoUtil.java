/*
 * Looks up facts about the running app: a process name by pid, whether the current process is the
 * main one, and the package's version name. isMainProcess calls getCurrentProcessName, which
 * passes the current pid to getProcessName; that method scans the ActivityManager's list of
 * running processes. The main process is the one whose name equals the package name, ignoring
 * case. Every method needs a Context and keeps no state between calls.
 */
package com.branoro.mall.util2;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * 配置信息
 */
public class AppInfoUtil {

  private static final String TAG = AppInfoUtil.class.getSimpleName();

  /**
   * 根据进程id获取进程名称
   *
   * @param context 上下文
   * @param pid 进程id
   * @return 进程名称
   */
  public static String getProcessName(Context context, int pid) {
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
    // Linear scan where the first entry with a matching pid wins.
    for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
      if (procInfo.pid == pid) {
        return procInfo.processName;
      }
    }
    // Null when no listed process has this pid, so callers must handle a null name.
    return null;
  }

  /**
   * 判断当前是否是主进程
   *
   * @param context 上下文
   * @return 是否主进程
   */
  public static boolean isMainProcess(Context context) {

    String processName = getCurrentProcessName(context);
    String packageName = context.getPackageName();

    // The null check covers a pid not found in the list. Secondary processes are named like
    // package:suffix, so they fail this match and count as not main.
    return processName != null && processName.equalsIgnoreCase(packageName);
  }

  /**
   * 获取当前进程名称
   *
   * @param context 上下文
   * @return 当前进程名称
   */
  public static String getCurrentProcessName(Context context) {
    return getProcessName(context, android.os.Process.myPid());
  }

  /**
   * 返回当前程序版本名
   *
   * @param context 上下文
   * @return 版本名称
   */
  public static String getVersionName(Context context) {
    String pkName = context.getPackageName();
    PackageManager pManager = context.getPackageManager();

    PackageInfo packageInfo;
    try {
      // Flags 0 asks only for basic package info. Any failure, including an unknown package name,
      // is printed and turned into an empty string.
      packageInfo = pManager.getPackageInfo(pkName, 0);
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
    String versionName = packageInfo.versionName;

    // Never returns null; a package without a versionName also yields an empty string.
    return versionName == null ?  "" : versionName;
  }
}
