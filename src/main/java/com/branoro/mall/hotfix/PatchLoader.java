/*
 * Keeps the caller's context for patch work and exposes loadLocalPatch for a file path and
 * downloadPatch for a URL, which HotFixActivity calls, both adding the patch through
 * AndFixManager, plus two LegacyHolder.Listener fields.
 */
package com.branoro.mall.hotfix;

import android.content.Context;
import android.net.Uri;

import com.branoro.mall.AppConstants;
import com.branoro.mall.base.legacy.LegacyHolder;
import com.branoro.mall.update2.UpdateManager;
import com.branoro.mall.util2.FileUtils2;

public class PatchLoader {

    private static final String TAG = PatchLoader.class.getSimpleName();
    private Context context;

    public PatchLoader(Context c) {
        context = c;
    }

    protected void loadLocalPatch(String filePath) {
        AndFixManager.addPatch(filePath);
    }

    /**
     * Downloads the address into the patch folder under its last path segment, then adds the file
     * like a local patch.
     */
    protected void downloadPatch(String url) {
        String path = FileUtils2.getExternalFilePath(AppConstants.APP_DIR + "/patch", Uri.parse(url).getLastPathSegment());
        UpdateManager.getInstance(context).downloadFile(url, path, new UpdateManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String file) {
                loadLocalPatch(file);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
    }

    private LegacyHolder.Listener urlListener = new LegacyHolder.Listener() {

    };

    private LegacyHolder.Listener fileListener = new LegacyHolder.Listener() {

    };

}
