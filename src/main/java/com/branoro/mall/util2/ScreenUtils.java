/*
 * Static helpers for screen metrics, the soft keyboard, text measurement and the status bar. For
 * status bar colouring, setStatusBarColor makes the system bar translucent and then adds a
 * coloured view, as tall as getStatusBarHeight reports, to the activity content so it shows
 * through.
 */
package com.branoro.mall.util2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.branoro.mall.R;

/**
 * 屏幕视图相关工具
 */
public class ScreenUtils {

    /**
     * Reads the default display's metrics into a new DisplayMetrics; getScreenSize builds on this.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics;
    }

    public static void hideSoftInput(Context context, View editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // A null view passes a null window token.
        imm.hideSoftInputFromWindow(editText == null ? null : editText.getWindowToken(), 0);
    }

    public static void showSoftInput(Context context, View editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is explicitly hidden, for instance through
        // hideSoftInput.
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    public static int[] getScreenSize(Context context) {
        DisplayMetrics outMetrics = getDisplayMetrics(context);
        // Returns {width, height} in pixels, e.g. {1080, 1920}.
        return new int[]{outMetrics.widthPixels, outMetrics.heightPixels};
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name; when it is not found the id
        // is 0 and the method returns 0.
        int staticResourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (staticResourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(staticResourceId);
        }
        return statusBarHeight;
    }

    public static float measureTextWidth(TextView textView, String text) {
        Paint p = textView.getPaint();
        return p.measureText(text);
    }

    /**
     * 界面文字保持设计大小，不随系统字体缩放
     */
    public static void adjustWindow(Activity activity) {
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != 1f) {
            configuration.fontScale = 1f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setTranslucentStatus(Activity activity) {
        // Both the status and navigation bars become translucent, so content draws beneath them;
        // below KitKat nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    public static boolean setDefaultStatusBarColor(Activity activity) {
        // Uses titleBarBackground so the status bar matches the title bar.
        int defaultColor = activity.getResources().getColor(R.color.titleBarBackground);
        return setStatusBarColor(activity, defaultColor);
    }

    @TargetApi(21)
    public static boolean setStatusBarColor(Activity activity, int color) {
        // Below KitKat nothing changes and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Navigation translucency is cleared so only the status bar area is affected.
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // The coloured view is appended to android.R.id.content at the status bar's height;
            // each call appends another view.
            ViewGroup contentView = ((ViewGroup) activity.findViewById(android.R.id.content));
            View statusBarView = new View(activity);
            ViewGroup.LayoutParams lp =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
            statusBarView.setBackgroundColor(color);
            contentView.addView(statusBarView, lp);
            return true;
        }
        return false;
    }

}
