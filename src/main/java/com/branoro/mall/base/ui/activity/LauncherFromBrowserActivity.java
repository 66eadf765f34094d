/*
 * Runs LauncherActivity's splash and ad flow unchanged as a separate activity.
 */
package com.branoro.mall.base.ui.activity;

public class LauncherFromBrowserActivity extends LauncherActivity {
}
