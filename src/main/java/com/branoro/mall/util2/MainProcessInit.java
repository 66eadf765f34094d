package com.branoro.mall.util2;

/**
 * App.onCreate的初始化步骤（仅主进程执行）。
 * 代码中没有任何地方说明这一步要做的工作，因此目前不执行任何操作。
 */
public class MainProcessInit {

    public static void run() {
    }
}
