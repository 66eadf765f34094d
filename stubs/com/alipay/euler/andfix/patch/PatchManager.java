/*
 * Stand-in for AndFix's PatchManager: keeps the added patch files (copied into its own folder
 * under the app's files dir) and the app version in the "_andfix_" preferences, but applies no
 * code.
 */
package com.alipay.euler.andfix.patch;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PatchManager {

    private static final String TAG = "PatchManager";

    private final Context context;
    private final File patchDir;
    private final List<File> patches = new ArrayList<>();

    public PatchManager(Context context) {
        this.context = context;
        patchDir = new File(context.getFilesDir(), "apatch");
    }

    public void init(String appVersion) {
        if (!patchDir.exists() && !patchDir.mkdirs()) {
            Log.e(TAG, "cannot make the folder for patches: " + patchDir);
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("_andfix_", Context.MODE_PRIVATE);
        String version = sp.getString("version", null);
        if (version == null || !version.equals(appVersion)) {
            removeAllPatch();
            sp.edit().putString("version", appVersion).commit();
        } else {
            patches.clear();
            File[] files = patchDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(".apatch")) {
                        patches.add(file);
                    }
                }
            }
        }
    }

    public void loadPatch() {
        // No code is applied: the kept patches are only listed.
        for (File patch : patches) {
            Log.d(TAG, "patch kept, not applied: " + patch.getName());
        }
    }

    public void addPatch(String path) throws IOException {
        File src = new File(path);
        File dest = new File(patchDir, src.getName());
        if (!src.exists()) {
            throw new IOException("patch file not found: " + path);
        }
        if (dest.exists()) {
            Log.d(TAG, "patch already added: " + path);
            return;
        }
        if (!patchDir.exists() && !patchDir.mkdirs()) {
            throw new IOException("cannot make the folder for patches: " + patchDir);
        }
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        // AndFix's PatchManager loads a newly added patch into the running app right after copying
        // it, but this stub only records the copy.
        patches.add(dest);
    }

    public void removeAllPatch() {
        File[] files = patchDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        patches.clear();
    }
}
