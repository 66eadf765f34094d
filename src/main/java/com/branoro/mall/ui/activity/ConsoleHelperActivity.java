/*
 * Shows one of several debug readouts, chosen by a console code passed in the launching intent.
 * start sends the hotfix code to HotFixActivity and every other code to this screen, storing it
 * under "CONSOLE_CODE". onCreate reads the code back and switches to the cookie, crash-log or
 * log-report view. The crash-log view counts the entries in a crash folder on external storage and
 * shows the four paging buttons only when that folder exists and is non-empty. It then hands
 * loading to a background thread. isSupportedCode and isDebugCode let callers test an entered code
 * before starting anything.
 */
package com.branoro.mall.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.branoro.hotfix.HotFixActivity;
import com.branoro.mall.R;
import com.branoro.mall.tracking.PageTracker;
import com.branoro.mall.ui.common.BaseActivity;
import com.branoro.mall.ui.view.TitleBarView;
import com.branoro.mall.util.FileNameUtils;
import com.branoro.mall.util.StoragePaths;
import com.branoro.user.UserManager;
import com.branoro.user.model.UserInfo;

import java.io.File;
import java.io.IOException;

/**
 * 调试控制台页面
 * 
 */
public class ConsoleHelperActivity extends BaseActivity
{
    // Console
    //
    // 1. Cookie
    // 2. 本地崩溃日志
    // 3. 日志上报
    // 4. 热修复

    private static final String CODE_CRASH_LOGS = "*#010204";

    private static final String CODE_LOG_REPORT = "*#010206";

    /**
     * Unlike the other codes, this one never opens this activity, because start routes it to
     * HotFixActivity instead.
     */
    private static final String CODE_HOTFIX = "*#010207";

    private static final String CODE_COOKIE = "*#010203";

    private TitleBarView titleBar;
    
    // 调试内容显示
    
    TextView consoleText;

    // 页码翻页

    private TextView pageStartText;

    private TextView pageUpText;

    private TextView pageDownText;

    private TextView pageEndText;

    /**
     * Reset to 0 each time the crash-log view is built.
     */
    int pageIndex;

    // 崩溃文件
    int fileCount;

    /**
     * Filled from folder.listFiles() only after the folder has been found to exist and be
     * non-empty; it stays null for the other codes.
     */
    File[] crashFiles;

    CrashLogHandler crashAdapter;

    private String consoleCode;
    
    /**
     * Both branches store the code under the same extra, so whichever activity opens can read it
     * under "CONSOLE_CODE".
     */
    public static void start(Context context, String consoleCode) {
        Intent intent = null;
        if (CODE_HOTFIX.equals(consoleCode)) {
            intent = new Intent(context, HotFixActivity.class);
        } else {
            intent = new Intent(context, ConsoleHelperActivity.class);
        }
        intent.putExtra("CONSOLE_CODE", consoleCode);
        context.startActivity(intent);
    }
    
    /**
     * True for exactly the four codes that start can route; "*#010205" is not among them and is
     * tested separately by isDebugCode.
     */
    public static boolean isSupportedCode(String code) {
        return CODE_COOKIE.equals(code)
                || CODE_CRASH_LOGS.equals(code)
                || CODE_LOG_REPORT.equals(code)
                || CODE_HOTFIX.equals(code);
    }

    public static boolean isDebugCode(String code) {
        return "*#010205".equals(code);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_console);

        // Read before the switch below, which dispatches on it; a code other than the three
        // handled there leaves the console text unset.
        consoleCode = getIntent().getStringExtra("CONSOLE_CODE");

        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setOnLeftButtonClickListener(new ConsoleBackClickListener(this));
        titleBar.setLeftButtonVisible(true);
        consoleText = (TextView) findViewById(R.id.viewConsole);

        switch (consoleCode) {
        case CODE_CRASH_LOGS:
            showCrashLogs();
            break;
        case CODE_LOG_REPORT:
            showLogReport();
            break;
        case CODE_COOKIE:
            showCookie();
            break;
        default:
            break;
        }
    }
    
    private void showCookie() {
      titleBar.setTitleText("Cookie");
      StringBuffer sb = new StringBuffer();
      sb.append("================================\n");
      // When logged out, only a placeholder line appears between the two rules; otherwise the
      // current user's uid and sukey are shown.
      if (!UserManager.isLoggedIn()) {
          sb.append("未登录\n");
      } else {
          UserInfo user = UserManager.getUserInfo();
          sb.append("uid: " + user.uid + "\n");
          sb.append("sukey: " + user.sukey + "\n");
      }
      sb.append("================================\n");
      consoleText.setText(sb);
    }

    /**
     * The handler is created on the calling thread before the loader thread starts, and a loading
     * text with an empty message is shown meanwhile.
     */
    final void loadCrashFiles() {
        crashAdapter = new CrashLogHandler(this);
        showLoadingText("");

        new Thread(new CrashFilesLoader(this)).start();
    }
    
    private void showCrashLogs() {
        titleBar.setTitleText("崩溃日志");
        
        pageStartText = (TextView) findViewById(R.id.viewPageStart);
        pageUpText = (TextView) findViewById(R.id.viewPageUp);
        pageDownText = (TextView) findViewById(R.id.viewPageDown);
        pageEndText = (TextView) findViewById(R.id.viewPageEnd);
        
        // The external storage root and StoragePaths.crashDir are concatenated directly, so
        // crashDir itself supplies any separator between them.
        String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + StoragePaths.crashDir;
        File folder = new File(folderPath);
        
        pageIndex = 0;
        String[] fileNames = folder.list();
        // File.list() returns null when the path is not a readable directory, so that case counts
        // as zero files.
        fileCount = fileNames == null ? 0 : fileNames.length;
        
        // 目录是否存在
        if (!FileNameUtils.exists(folderPath) || fileCount == 0) {
            consoleText.setText("Crash目录为空或不存在");
            return;
        }
        
        // The paging controls stay hidden unless the folder holds at least one entry; all four
        // share a single click listener.
        pageStartText.setVisibility(View.VISIBLE);
        pageUpText.setVisibility(View.VISIBLE);
        pageDownText.setVisibility(View.VISIBLE);
        pageEndText.setVisibility(View.VISIBLE);
        pageStartText.setOnClickListener(pageClickListener);
        pageUpText.setOnClickListener(pageClickListener);
        pageDownText.setOnClickListener(pageClickListener);
        pageEndText.setOnClickListener(pageClickListener);
        
        // Listed again after the count check, so crashFiles reflects the folder at this moment
        // rather than when fileCount was taken.
        crashFiles = folder.listFiles();
        
        loadCrashFiles();
    }

    private void showLogReport() {
        titleBar.setTitleText("日志上报");
        
        // Only the path is taken from the tracker; the whole file is read into the text view in
        // one call on the calling thread.
        String logPath = PageTracker.logFile;
        
        // 日志文件是否存在
        if (!FileNameUtils.exists(logPath)) {
            consoleText.setText("日志数据为空");
            return;
        }

        try {
            String log = FileNameUtils.readFile(logPath);
            consoleText.setText(log);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * This field initializer runs before onCreate, so the listener already exists when
     * showCrashLogs attaches it.
     */
    private View.OnClickListener pageClickListener = new PageClickListener(this);

}
