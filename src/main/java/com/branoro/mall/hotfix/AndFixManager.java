/*
 * Wraps one static PatchManager. initAndLoadPatch must run first: it creates the manager with the
 * application context, drops patches when the version changes and loads the stored ones. addPatch
 * does nothing until then. Every method locks on the class.
 */
package com.branoro.mall.hotfix;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.euler.andfix.patch.PatchManager;

import java.io.IOException;

public class AndFixManager {

    private static PatchManager patchManager;

    public synchronized static void initAndLoadPatch(Context context, String version) {
        Context app = context.getApplicationContext();
        if (patchManager == null) {
            synchronized (AndFixManager.class) {
                if (patchManager == null) {
                    patchManager = new PatchManager(app);
                }
            }
        }
        String appVersion = app.getSharedPreferences("_andfix_", Context.MODE_PRIVATE)
                .getString("version", "");
        // Patches are removed only when a stored version exists and differs from the given one; an
        // empty stored value skips removal.
        if (!"".equals(appVersion) && !appVersion.equals(version)) {
            patchManager.removeAllPatch();
        }
        patchManager.init(version);
        patchManager.loadPatch();
    }

    public synchronized static void addPatch(String path) {
        if (patchManager != null) {
            try {
                patchManager.addPatch(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized static boolean isPatchApplied(Context context, String patchMd5) {
        // A patch counts as applied when a non-empty value sits under its md5 plus "-md5", so
        // "abc" is looked up as "abc-md5".
        String md5 = context.getSharedPreferences("_andfix_", Context.MODE_PRIVATE)
                .getString(patchMd5 + "-md5", "");
        return !TextUtils.isEmpty(md5);
    }

}
