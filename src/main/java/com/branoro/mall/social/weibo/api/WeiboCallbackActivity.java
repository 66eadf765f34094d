/*
 * Receives the result intent that Weibo sends back after a share, on create or on a new intent. It
 * hands the intent to the first registered listener with itself as handler, so the parsed response
 * lands in onResponse. That response goes to every listener in the static list, and then the
 * activity finishes. The list is shared by all instances and changed only through addListener and
 * removeListener. If the list is empty when the activity is created, it finishes at once without
 * parsing anything.
 */
package com.branoro.mall.social.weibo.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import java.util.ArrayList;
import java.util.List;

public class WeiboCallbackActivity extends Activity implements IWeiboHandler.Response {

    private static final String logTag = WeiboCallbackActivity.class.getSimpleName();
    private static final List<WeiboResponseListener> listeners =
            new ArrayList<WeiboResponseListener>();

    /**
     * Only the first listener parses the intent, with this activity as the handler, so a parsed
     * result comes back once through onResponse below, which hands it to every listener.
     */
    private void dispatchIntent(Intent intent, IWeiboHandler.Response response) {
        for (WeiboResponseListener listener:listeners) {
            listener.dispatchIntent(intent, response);
            break;
        }
    }

    /**
     * Every registered listener gets the same response, including listeners from other share flows
     * still in the list.
     */
    private void dispatchResponse(BaseResponse baseResponse) {
        for (WeiboResponseListener listener:listeners) {
            listener.onResponse(baseResponse);
        }
    }

    public static void addListener(WeiboResponseListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(WeiboResponseListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With nothing registered, no listener could parse the intent or receive a result, so the
        // activity closes.
        if (listeners.isEmpty()) {
            finish();
            return;
        }
        dispatchIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this latest result intent instead of the one that first
        // created the activity.
        setIntent(intent);
        dispatchIntent(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        dispatchResponse(baseResponse);
        finish();
    }

}
