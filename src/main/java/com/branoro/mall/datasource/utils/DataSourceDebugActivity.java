/*
 * Browses the files of a directory and shows the text of one of them. Each onResume starts a new
 * LoadFileListTask, and any earlier task is cancelled first. listFiles turns a directory into
 * FileEntry objects sorted by FileNameComparator, and fileList uses fileAdapter as its adapter.
 * The screen has two states that are switched by visibility: the file list alone, or the scrolling
 * text together with its close button. showFileContent and showFileList flip between them.
 */
package com.branoro.mall.datasource.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.ui.common.ActivityListener;
import com.branoro.mall.utils.FileNameUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataSourceDebugActivity extends Activity {

    private ListView fileList;
    private ScrollView contentScroll;
    private TextView contentView;
    private ImageButton closeButton;

    private LoadFileListTask loadTask;

    /**
     * Set as the ListView adapter in onCreate, so it must exist before the layout is wired.
     */
    ActivityListener fileAdapter = new ContentClickListener(this);

    /** A very simple unicode escape processor for Android */
    public static String decodeUnicodeEscapes(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0, len = str.length(); i < len; i++) {
            char c = str.charAt(i);
            if (c == '\\') {
                if (i < len - 5 && (str.charAt(i + 1) == 'u' || str.charAt(i + 1) == 'U')) {
                    try {
                        sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
                        i += 5;
                    } catch (NumberFormatException e) {
                        // On bad hex only the backslash is copied. The next passes copy the 'u'
                        // and the digits as plain text.
                        sb.append(str.charAt(i));
                    }
                } else {
                    sb.append(str.charAt(i));
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    final void showFileList() {
        // Clears the displayed text before going back to the list state.
        contentView.setText("");
        contentScroll.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        fileList.setVisibility(View.VISIBLE);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, DataSourceDebugActivity.class);
        context.startActivity(intent);
    }

    private void showFileContent(FileEntry item) {
        String content;
        try {
           // The file is read as UTF-8, and escapes are then turned into real characters. Any
           // IOException returns early, so the list stays on screen and nothing is shown.
           content = FileNameUtils.readString(item.path, "UTF-8");
            content = decodeUnicodeEscapes(content);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return;
        }
        contentView.setText(content);
        contentScroll.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        fileList.setVisibility(View.GONE);
    }

    private void startLoadFiles() {
        // Any running task is asked to stop before loadTask is replaced, because every onResume
        // calls this method again.
        cancelLoadFiles();
        loadTask = new LoadFileListTask(this);
        loadTask.execute();
    }

    private void cancelLoadFiles() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }


    /**
     * Returns null in two cases that callers cannot tell apart: the path is not a directory, or
     * File.listFiles gave null or an empty array. Otherwise it returns one FileEntry per child,
     * subdirectories included, each with its name, absolute path and lastModified, sorted by
     * FileNameComparator.
     */
    public List listFiles( String path) {
        File dir = new File(path);
        List resultList = null;
        if (!dir.isDirectory()) {
            //错误
            return null;
        }
        File[] fileArray = dir.listFiles();
        if (fileArray == null || fileArray.length < 1) {
            //空文件夹
            return null;
        }
        resultList = new ArrayList<FileEntry>();
        for (File file : fileArray) {
            FileEntry fileEntry = new FileEntry(this, file.getName(), file.getAbsolutePath(), file.lastModified());
            resultList.add(fileEntry);
        }
        Collections.sort(resultList, new FileNameComparator(this));
        return resultList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_source_debug);
        fileList = (ListView) findViewById(R.id.viewFiles);
        fileList.setAdapter(fileAdapter);
        fileList.setOnItemClickListener(new FileItemClickListener(this));
        contentScroll = (ScrollView) findViewById(R.id.viewContentScroll);
        contentView = (TextView) findViewById(R.id.viewContent);
        closeButton = (ImageButton) findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new CloseClickListener(this));

        // Starts in the list state. This matches showFileList, except that there is no text to
        // clear yet.
        contentScroll.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        fileList.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startLoadFiles();
    }

    @Override
    protected void onPause() {
        cancelLoadFiles();
        super.onPause();
    }
}
