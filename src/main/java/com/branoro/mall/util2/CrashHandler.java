/*
 * Handles uncaught exceptions by reporting them through Analytics and appending a crash log to
 * external storage, then restarting the app through App. The log file holds a header, the time,
 * the message, the stack trace and a dump of the logcat buffer. Each step runs in a fixed order,
 * so the file is complete before restart.
 */
package com.branoro.mall.util2;

import android.util.Log;

import com.branoro.mall.App;
import com.branoro.mall.AppConstants;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录发送错误报告.
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = CrashHandler.class.getSimpleName();
    public static final String LOG_DIR = AppConstants.APP_DIR + "/log";

    private CrashHandler() {

    }

    /** Makes this the handler of uncaught exceptions of every thread (to be called once at the main process's start). */
    public static void install() {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A null throwable does nothing: no report, no file and no restart.
        if (ex != null) {
            Analytics.reportError(App.getInstance(), ex);

            // 导出异常信息
            dumpExceptionToSDCard(ex);

            App.getInstance().restart();
        }
    }

    private void dumpExceptionToSDCard(Throwable ex) {
        // The name uses the current time to the second, for example crash-20240101-120000.txt in
        // that pattern. The file is opened in append mode, so two crashes in the same second share
        // one file.
        String filePath = String.format("crash-%s.txt", TimeFormatUtils.formatTime(System.currentTimeMillis(), "yyyyMMdd-HHmmss"));
        filePath = FileUtils2.getExternalFilePath(LOG_DIR, filePath);
        // Parent directories are created before the stream opens.
        FileUtils.createPath(filePath);
        FileOutputStream fos = null;
        OutputStreamWriter writer = null;
        java.lang.Process process = null;
        BufferedReader reader = null;
        try {
            fos = new FileOutputStream(filePath, true);
            writer = new OutputStreamWriter(fos, "UTF-8");

            String time = TimeFormatUtils.formatDateTime(System.currentTimeMillis());
            String lineSep = System.getProperty("line.separator", "\r\n");

            // 要记录的错误日志
            writer.append("====== 为何要罢工? ======" + lineSep);
            writer.append(time);
            writer.append(lineSep);
            writer.append("message:");
            writer.append(ex.getMessage());
            writer.append(lineSep);
            writer.append(Log.getStackTraceString(ex));
            writer.append(lineSep);
            // Flushing here puts the exception text on disk even if running or reading logcat
            // fails later.
            writer.flush();

            // -d dumps the existing log buffer and exits, so the read loop ends. -v time prefixes
            // each line with its timestamp.
            process = Runtime.getRuntime().exec("logcat -d -v time");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // 追加logcat输出
            for (String line; (line = reader.readLine()) != null;) {
                writer.append(line);
                writer.append(lineSep);
            }
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The writer is closed before the underlying stream. Both closes swallow their own
            // errors.
            IoUtils.closeQuietly(writer);
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly(reader);
            if (process != null) {
                process.destroy();
            }
        }
    }
}
