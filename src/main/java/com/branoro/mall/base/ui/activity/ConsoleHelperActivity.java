/*
 * Debug console screen chosen by a code string passed in the CONSOLE_CODE extra. start2 sends one
 * code to HotFixActivity and every other code here, and isKnownCode and isConsoleOnlyCode let
 * callers test a code before launching. onCreate reads the code and shows one of three views: the
 * session's user id and token, crash log files paged one file per page, or the text of the
 * statistics log file. Crash pages are read on a worker thread and posted back through a Handler,
 * with currentPage, pageCount and logFiles shared between the page buttons and the loader.
 */
package com.branoro.mall.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.tracking.StatisticManager;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.hotfix.HotFixActivity;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.model.Session;
import com.branoro.mall.util2.CrashHandler;
import com.branoro.mall.util2.FileUtils;
import com.branoro.mall.util2.ToastUtils;

import java.io.File;
import java.io.IOException;

/**
 * 控制台查看辅助Activity
 */
public class ConsoleHelperActivity extends BaseActivity {

    private TitleBarView titleBar;

    private TextView consoleText;

    // region 日志翻页相关
    private TextView pageStartText;
    private TextView pageUpText;
    private TextView pageDownText;
    private TextView pageEndText;
    /**
     * Index into logFiles of the page shown or being loaded; the page buttons keep it within
     * 0..pageCount-1.
     */
    private int currentPage;
    /**
     * Taken from dir.list() before logFiles is filled by listFiles(), and used by the page buttons
     * as the upper bound.
     */
    private int pageCount;
    private File[] logFiles;
    // endregion

    private String consoleCode;

    /**
     * The code goes into the extra for both targets, so HotFixActivity receives the same
     * CONSOLE_CODE key.
     */
    public static void start2(Context context, String consoleCode) {
        Intent intent;
        if ("*#010207".equals(consoleCode)) {
            intent = new Intent(context, HotFixActivity.class);
        } else {
            intent = new Intent(context, ConsoleHelperActivity.class);
        }
        intent.putExtra("CONSOLE_CODE", consoleCode);
        context.startActivity(intent);
    }

    /**
     * Codes that open a screen through start2; the code checked by isConsoleOnlyCode is not in
     * this list.
     */
    public static boolean isKnownCode(String code) {
        return "*#010203".equals(code)
                || "*#010204".equals(code)
                || "*#010206".equals(code)
                || "*#010207".equals(code); // 热更新测试验证 ：*#010207

    }

    public static boolean isConsoleOnlyCode(String code) {
        return "*#010205".equals(code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_console);

        // The code read here picks the view built by the switch below; a code matching no case
        // leaves the console text unset.
        consoleCode = getIntent().getStringExtra("CONSOLE_CODE");

        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setLeftButtonVisible(true);

        consoleText = (TextView) findViewById(R.id.viewConsole);

        switch (consoleCode) {
            case "*#010203":    // 查看Cookie
                showCookie();
                break;
            case "*#010204":    // 查看崩溃日志
                showCrashLogs();
                break;
            case "*#010206":    // 查看上报日志
                showLogUpload();
                break;
            default:
                break;
        }
    }

    private void showCookie() {
        titleBar.setTitleText("Cookie");
        // Builds the text between two divider lines; getSession is read only when a user is logged
        // in, otherwise a single not-logged-in line is shown.
        StringBuffer info = new StringBuffer();
        info.append("================================\n");
        if (!UserManager.isLoggedIn()) {
            info.append("未登录\n");
        } else {
            Session session = UserManager.getSession();
            info.append("uid: " + session.userId + "\n");
            info.append("sukey: " + session.accessToken + "\n");
        }
        info.append("================================\n");

        consoleText.setText(info);
    }

    /**
     * 显示崩溃日志
     */
    private void showCrashLogs() {
        titleBar.setTitleText("崩溃日志");
        pageStartText = (TextView) findViewById(R.id.viewPageStart);
        pageUpText = (TextView) findViewById(R.id.viewPageUp);
        pageDownText = (TextView) findViewById(R.id.viewPageDown);
        pageEndText = (TextView) findViewById(R.id.viewPageEnd);

        // The crash directory is CrashHandler.LOG_DIR appended to the external storage root path.
        String logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + CrashHandler.LOG_DIR;
        File dir = new File(logDir);
        currentPage = 0;
        // list() returns null when the directory does not exist
        String[] names = dir.list();
        pageCount = names == null ? 0 : names.length;

        // A missing directory and an empty one show the same message, and in that case the page
        // buttons are neither made visible nor given listeners.
        if (!FileUtils.exists2(logDir) || pageCount == 0) {
            consoleText.setText("Crash目录为空或不存在");
        } else {
            pageStartText.setVisibility(View.VISIBLE);
            pageUpText.setVisibility(View.VISIBLE);
            pageDownText.setVisibility(View.VISIBLE);
            pageEndText.setVisibility(View.VISIBLE);
            pageStartText.setOnClickListener(pageClickListener);
            pageUpText.setOnClickListener(pageClickListener);
            pageDownText.setOnClickListener(pageClickListener);
            pageEndText.setOnClickListener(pageClickListener);

            // Each file in the directory is one page, and page 0 is loaded first.
            logFiles = dir.listFiles();
            loadLogPage();
        }
    }

    /**
     * 显示上报日志
     */
    private void showLogUpload() {
        titleBar.setTitleText("日志上报");
        String logFilePath = StatisticManager.logFilePath;
        // The path comes from StatisticManager; when no file exists there, a placeholder text is
        // shown instead.
        if (!FileUtils.exists2(logFilePath)) {
            consoleText.setText("日志数据为空");
        } else {
            try {
                String s = FileUtils.readUtf8(logFilePath);
                consoleText.setText(s);
            } catch (IOException e) {
                // On a read failure the trace is printed and the console keeps whatever text it
                // already had.
                e.printStackTrace();
            }
        }
    }

    private class ConsoleHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops results for a page the user has already left: a load for page 2 that finishes
            // after the user moved to page 3 is ignored, and the loading indicator stays until
            // page 3's own result arrives.
            if (msg.arg1 != currentPage) {
                return;
            }
            String content = (String) msg.obj;
            consoleText.setText(content);
            dismissLoading();
        }
    }

    private ConsoleHandler logHandler;

    private void loadLogPage() {
        // A new handler is made for each load. Page flips that overlap can each post a result, and
        // only the result for the current page is shown.
        logHandler = new ConsoleHandler();
        // Copied into a final local so the worker reads the page it was started for, not a later
        // value of currentPage.
        final int page = currentPage;
        final Handler handler = logHandler;
        // Dismissed only by handleMessage when the result for the current page arrives.
        showLoadingText("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String content;
                try {
                    // Reads on a background thread. On IOException the error text is sent instead.
                    content = FileUtils.readUtf8(logFiles[page].getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    content = e.toString();
                }
                Message message = new Message();
                // arg1 carries the page index so handleMessage can compare it with currentPage.
                message.arg1 = page;
                message.obj = content;
                handler.sendMessage(message);
            }
        }).start();
    }

    private View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.viewPageStart:
                    // First and last jump only when not already there and show no toast; previous
                    // and next show a toast at the edges instead.
                    if (currentPage != 0) {
                        currentPage = 0;
                        loadLogPage();
                    }
                    break;
                case R.id.viewPageUp:
                    if (currentPage == 0) {
                        ToastUtils.showToast(ConsoleHelperActivity.this, "已是第一页");
                    } else {
                        currentPage--;
                        loadLogPage();
                    }
                    break;
                case R.id.viewPageDown:
                    // pageCount - 1 is the last index; with 5 files, next stops at index 4.
                    if (currentPage == pageCount - 1) {
                        ToastUtils.showToast(ConsoleHelperActivity.this, "已是最后一页");
                    } else {
                        currentPage++;
                        loadLogPage();
                    }
                    break;
                case R.id.viewPageEnd:
                    if (currentPage != pageCount - 1) {
                        currentPage = pageCount - 1;
                        loadLogPage();
                    }
                    break;
            }
        }
    };

}
