/*
 * Static helpers for local files: reading and writing whole text files in a given charset,
 * creating directories and parent directories, and deleting files or directory trees. exists2 is
 * the shared guard that treats a null or empty path as absent. createPath uses a trailing slash to
 * decide whether a path names a directory or a file whose parent must exist. Read and write
 * failures propagate as IOException, while the create and delete helpers ignore the boolean
 * results of the File calls.
 */
package com.branoro.mall.util2;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * 文件处理工具类
 */
public class FileUtils {
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        File file = new File(path);
        // A directory or a missing file also yields an empty name.
        return file.isFile() ? file.getName() : "";
    }

    public static String readText(String path, String charset) throws IOException {
        InputStream inputStream = null;
        Reader reader = null;
        try {
            inputStream = new FileInputStream(path);
            reader = new InputStreamReader(inputStream, charset);
            char[] cbuf = new char[512];
            int bytes;
            StringBuilder builder = new StringBuilder();
            // Reads up to 512 chars per call. read returns -1 at end of stream, which ends the
            // loop.
            while ((bytes = reader.read(cbuf)) > 0) {
                builder.append(cbuf, 0, bytes);
            }
            return builder.toString();
        } finally {
            // Closes the reader first, then the stream it wraps.
            IoUtils.close(reader);
            IoUtils.close(inputStream);
        }
    }

    public static void createDir(File file) {
        // mkdirs also creates any missing ancestors.
        if (!file.exists()) file.mkdirs();
    }

    public static void writeText(String path, String text, String charset) throws IOException {
        OutputStream os = null;
        // Parent directories are created first, then any old file is removed, before the new
        // stream opens.
        FileUtils.createPath(path);
        FileUtils.deleteIfExists(path);
        Writer writer = null;
        try {
            os = new FileOutputStream(path);
            writer = new OutputStreamWriter(os, charset);
            writer.write(text);
            writer.flush();
        } finally {
            IoUtils.close(writer);
            IoUtils.close(os);
        }
    }

    /**
     * Depth first: a directory's children are removed before the directory itself, because
     * File.delete fails on a non-empty directory. With recursive false, a non-empty directory
     * stays in place. A null or empty path does nothing.
     */
    public static void deleteFile(String path, boolean recursive) {
        if (!exists2(path)) return;

        File file = new File(path);
        if (recursive) {
            // listFiles returns null for a plain file, so a file goes straight to the delete
            // below.
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File file1 : files) {
                    if (file1.isDirectory()) {
                        deleteFile(file1.getAbsolutePath(), true);
                    } else {
                        file1.delete();
                    }
                }
            }
        }
        file.delete();
    }

    public static void createFile(String path) {
        createPath(path);
        try {
            new File(path).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void createParentDir(File file) {
        File parent = file.getParentFile();
        // mkdirs creates the whole missing chain above the file.
        if (!parent.exists()) parent.mkdirs();
    }

    public static void writeUtf8(String path, String text) throws IOException {
        writeText(path, text, "UTF-8");
    }

    public static boolean exists2(String path) {
        return TextUtils.isEmpty(path) ? false : new File(path).exists();
    }

    /**
     * A trailing slash marks a directory: "logs/" creates logs itself, while "logs/a.txt" creates
     * only logs.
     */
    public static void createPath(String path) {
        if (path.endsWith("/")) {
            FileUtils.createDir(new File(path));
        } else {
            FileUtils.createParentDir(new File(path));
        }
    }

    /**
     * 获取文件大小
     *
     * @param path 文件路径
     * @return 文件大小
     */
    public static long getFileSize(String path) {
        // A missing or empty path gives 0, the same as an empty file.
        return !exists2(path) ? 0 : new File(path).length();
    }

    public static void deleteDir(String dir) {
        FileUtils.deleteFile(dir, true);
    }

    public static void deleteIfExists(String path) {
        // Removes a single file or an empty directory only, and does nothing if the path is
        // absent.
        if (FileUtils.exists2(path)) {
            new File(path).delete();
        }
    }

    public static String readUtf8(String path) throws IOException {
        return readText(path, "UTF-8");
    }
}
