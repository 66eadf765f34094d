/*
 * Wraps the MobclickAgent analytics SDK. initAnalytics configures it once, and onPageResume and
 * onPagePause must be paired in each activity's lifecycle. The remaining methods send named
 * events, some with a single parameter such as a tab name or an id.
 */
package com.branoro.mall.util2;

import android.app.Activity;
import android.content.Context;

import com.branoro.mall.community.model.Topic;
import com.branoro.mall.user.mine.MineItem;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class Analytics {

    private static final String TAG = Analytics.class.getSimpleName();

    /**
     * Maps internal page keys to page-duration event names.
     */
    private static final Map<String, String> PAGE_NAMES = new HashMap<>();

    static {
        PAGE_NAMES.put("tab homepage", "PAGE_DURATION_TAB_HOMEPAGE");
        PAGE_NAMES.put("tab category", "PAGE_DURATION_TAB_CATEGORY");
        PAGE_NAMES.put("tab store", "PAGE_DURATION_TAB_STORE");
        PAGE_NAMES.put("tab me", "PAGE_DURATION_TAB_ME");
        PAGE_NAMES.put("page store", "PAGE_DURATION_STORE");
    }

    public static void initAnalytics(Context context) {
        // Debug mode is on and automatic per-activity duration tracking is off. Uncaught
        // exceptions are not captured by the SDK, so crashes reach it only through reportError.
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setAutoLocation(true);
        MobclickAgent.setCatchUncaughtExceptions(false);
        MobclickAgent.updateOnlineConfig(context);
    }

    public static void reportError(Context context, Throwable e) {
        MobclickAgent.reportError(context, e);
    }

    public static void onPageResume(Activity page) {
        MobclickAgent.onResume(page);
    }

    public static void onPagePause(Activity page) {
        MobclickAgent.onPause(page);
    }

    public static void onEvent(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }

    public static void onTabClick(Context context, String tab) {
        // Sends "MAIN_TAB_CLICK" with the given value under the "tab" key.
        HashMap<String, String> params = new HashMap<>();
        params.put("tab", tab);
        MobclickAgent.onEvent(context, "MAIN_TAB_CLICK", params);
    }

    public static void onMenuClick(Context context, MineItem item) {
        HashMap<String, String> params = new HashMap<>();
        // The menu id is sent as text, e.g. id 3 becomes "3".
        params.put("menuId", String.valueOf(item.id));
        MobclickAgent.onEvent(context, "USER_CENTER_MENU_CLICK", params);
    }

    public static void onTopicClick(Context context, Topic topic) {
        HashMap<String, String> params = new HashMap<>();
        // The topic id is likewise sent as text under "topicId".
        params.put("topicId", String.valueOf(topic.id));
        MobclickAgent.onEvent(context, "COMMUNITY_HOME_PAGE_CHANNEL", params);
    }

    public static void onBuyClick(Context context) {
        MobclickAgent.onEvent(context, "H5_BUY_CLICK");
    }

}
