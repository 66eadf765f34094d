/*
 * Keeps the caller's context for patch work and exposes loadLocalPatch for a file path and
 * downloadPatch for a URL, which HotFixActivity calls, plus two LegacyHolder.Listener fields.
 */
package com.branoro.mall.hotfix;

import android.content.Context;

import com.branoro.mall.base.legacy.LegacyHolder;

public class PatchLoader {

    private static final String TAG = PatchLoader.class.getSimpleName();
    private Context context;

    public PatchLoader(Context c) {
        context = c;
    }

    protected void loadLocalPatch(String filePath) {

    }

    protected void downloadPatch(String url) {

    }

    private LegacyHolder.Listener urlListener = new LegacyHolder.Listener() {

    };

    private LegacyHolder.Listener fileListener = new LegacyHolder.Listener() {

    };

}
