/*
 * Holds a startup step whose only action is CrashHandler.install.
 */
package com.branoro.mall.util2;

/**
 * App.onCreate的初始化步骤（仅主进程执行）：安装崩溃日志处理器。
 */
public class MainProcessInit {

    public static void run() {
        CrashHandler.install();
    }
}
