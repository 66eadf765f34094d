package com.branoro.mall.ui.activity;

/**
 * 从浏览器启动app
 */
public class LauncherFromBrowserActivity extends LauncherActivity {
}
