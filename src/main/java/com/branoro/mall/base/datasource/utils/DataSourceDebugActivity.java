/*
 * Debug screen that lists the files in the data-source cache folder, newest first, and shows a
 * chosen file's text with backslash-u escapes turned back into characters. A background
 * LoadFilesTask builds the list through listFiles and hands it to fileAdapter on the main thread.
 * onResume starts a fresh load and onPause cancels it. The screen switches between two modes, the
 * file list or the content view plus close button, and showFile and showFileList always change all
 * three views together.
 */
package com.branoro.mall.base.datasource.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.ui.common.BaseListAdapter;
import com.branoro.mall.util2.FileUtils;
import com.branoro.mall.util2.FileUtils2;
import com.branoro.mall.util2.TimeFormatUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DataSourceDebugActivity extends Activity {

    /**
     * Snapshot of one file's name, absolute path and last-modified time, taken when the list is
     * built; the adapter shows the time and name, and showFile reads the path.
     */
    private class FileItem {
        public final String name;
        public final String path;
        public final long lastModified;

        public FileItem(String name, String path, long lastModified) {
            this.name = name;
            this.path = path;
            this.lastModified = lastModified;
        }
    }

    /**
     * Raw AsyncTask: doInBackground and onPostExecute only cast and forward to the typed doLoad
     * and showResult. A task cancelled before it finishes has onPostExecute skipped by AsyncTask,
     * so it never touches the adapter.
     */
    private class LoadFilesTask extends AsyncTask {
        protected List<FileItem> doLoad(Void... voids) {
            // Runs in doInBackground, so listing the folder and reading file times stays off the
            // main thread.
            String cacheDir = FileUtils2.getFilePath(DataSourceDebugActivity.this, BaseDataSource.cacheDir, "");
            List<FileItem> files = listFiles(cacheDir);
            return files;
        }

        protected void showResult(List<FileItem> fileItems) {
            super.onPostExecute(fileItems);
            // The list is null when the folder is missing or empty, and it is passed on unchanged.
            fileAdapter.setItems(fileItems);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doLoad((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((List<FileItem>) result);
        }
    }

    private ListView fileList;
    private LoadFilesTask loadTask;

    private ScrollView contentScroll;
    private TextView contentView;
    private ImageButton closeButton;

    /**
     * Each row is a single-line TextView showing the last-modified time, then the file name;
     * convertView is reused because this adapter builds every row itself.
     */
    private BaseListAdapter<FileItem> fileAdapter = new BaseListAdapter<FileItem>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if (convertView == null) {
                textView = new TextView(parent.getContext());
                textView.setSingleLine();
                textView.setPadding(20, 20, 20, 20);
            } else {
                textView = (TextView) convertView;
            }
            FileItem item = (FileItem) getItem(position);
            textView.setText(String.format("%s - %s",
                TimeFormatUtils.formatDateTime(item.lastModified), item.name));
            return textView;
        }
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, DataSourceDebugActivity.class));
    }

    public static String unescapeUnicode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder buffer = new StringBuilder();
        int size = text.length();
        for (int i = 0; i < size; i++) {
            char ch = text.charAt(i);
            if (ch == '\\') {
                // The check i < size - 5 guarantees that indexes i+1 through i+5 exist, so the
                // four-digit substring cannot run past the end; a shorter tail is copied
                // literally.
                if (i < size - 5 && (text.charAt(i + 1) == 'u' || text.charAt(i + 1) == 'U')) {
                    try {
                        ch = (char) Integer.parseInt(text.substring(i + 2, i + 6), 16);
                        // Moves i onto the last hex digit, and the loop's i++ steps past it. If
                        // the digits fail to parse, the backslash is appended and scanning
                        // continues with the next character.
                        i += 5;
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            buffer.append(ch);
        }
        text = buffer.toString();
        return text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_source_debug);
        fileList = (ListView) findViewById(R.id.viewFiles);
        fileList.setAdapter(fileAdapter);
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileItem item = (FileItem) fileAdapter.getItem(position);
                showFile(item);
            }
        });
        contentScroll = (ScrollView) findViewById(R.id.viewContentScroll);
        contentView = (TextView) findViewById(R.id.viewContent);
        closeButton = (ImageButton) findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileList();
            }
        });
        // Starts in list mode; the content view and close button stay hidden until a file is
        // opened.
        contentScroll.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        fileList.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so files written while it was away appear.
        loadFiles();
    }

    @Override
    protected void onPause() {
        // Cancelling before pausing keeps a late result from reaching the adapter while the screen
        // is paused.
        cancelLoad();
        super.onPause();
    }

    private void loadFiles() {
        // Cancels any older task first, so its result cannot overwrite the list from this newer
        // load.
        cancelLoad();
        loadTask = new LoadFilesTask();
        loadTask.execute(new Void[0]);
    }

    private void cancelLoad() {
        if (loadTask != null) loadTask.cancel(true);
    }

    /**
     * Returns null rather than an empty list when the path is not a directory, cannot be listed,
     * or has no entries. Subfolders are listed as entries too.
     */
    public List<FileItem> listFiles(String folderPath) {
        List<FileItem> list = null;
        File folder = new File(folderPath);
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null && files.length >= 1) {
                list = new ArrayList<>();
                for (File f : files) {
                    FileItem fi = new FileItem(f.getName(), f.getAbsolutePath(), f.lastModified());
                    list.add(fi);
                }
                // newest first
                Collections.sort(list, new Comparator<FileItem>() {
                    @Override
                    public int compare(FileItem fi1, FileItem fi2) {
                        // Arguments are reversed to sort in descending order: a file modified at
                        // 2000 sorts before one modified at 1000.
                        return Long.compare(fi2.lastModified, fi1.lastModified);
                    }
                });
            }
        }
        return list;
    }

    private void showFileList() {
        // Drops the shown text before hiding it, so the content view holds nothing while the list
        // is up.
        contentView.setText("");
        contentScroll.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        fileList.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the whole file as UTF-8 on the main thread, since it is called from the item click,
     * then unescapes it and only after that switches to content mode. On an IOException the stack
     * trace is printed and the list stays visible.
     */
    private void showFile(FileItem file) {
        String text = null;
        try {
            text = FileUtils.readText(file.path, "UTF-8");
            text = unescapeUnicode(text);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        contentView.setText(text);
        contentScroll.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        fileList.setVisibility(View.GONE);
    }
}
