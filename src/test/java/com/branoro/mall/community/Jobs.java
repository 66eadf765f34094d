package com.branoro.mall.community;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.mall.App;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.BaseDataSource.LoadType;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.ui.view.BannerGallery;
import com.branoro.mall.server.CommunityArea;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.remote.LoginByPasswordTask;
import com.branoro.mall.user.remote.NonceIdSource;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the community job tests: bounded waits for the network threads, login, the texts on screen. */
public final class Jobs {
    private Jobs() {
    }

    /**
     * Runs the main looper until the condition holds (at most 10 s), without pausing, so that results posted by the
     * network threads are handled about as soon as on a device (a cached page is posted just before its request is sent).
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Logs in through the app's own nonce and password login sources. */
    public static void login(String mobile, String password) throws InterruptedException {
        App app = App.getInstance();
        NonceIdSource nonce = new NonceIdSource(app, null);
        nonce.load(LoadType.Network);
        waitFor("nonce", () -> nonce.getNonceId() != null);
        new LoginByPasswordTask(app, mobile, password, nonce.getNonceId(), new DataSourceListener() {
            @Override public void onDataChanged(BaseDataSource source, LoadType type) {
            }

            @Override public void onError(BaseDataSource source, LoadType type, int code) {
            }
        }).load(LoadType.Network);
        waitFor("login", () -> UserManager.isLoggedIn() && UserManager.getUserInfo() != null && mobile.equals(UserManager.getUserInfo().mobile));
    }

    /** Puts a post by another member straight into the server's state, as if posted elsewhere. */
    public static void addPost(CommunityArea area, long id, long topic, String text, long hoursAgo) throws JSONException {
        long created = System.currentTimeMillis() / 1000 - hoursAgo * 3600;
        area.posts.put(id, new JSONObject().put("id", id).put("topic", topic).put("author", 10002L).put("text", text)
                .put("pics", new JSONArray()).put("likes", new JSONArray()).put("created", created).put("modified", created));
    }

    /** The texts of every row of a list, scrolling it through (it stays at its end). */
    public static String rows(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            sb.append(texts(list));
        }
        return sb.toString();
    }

    /** Scrolls the list until a row holding this view id is shown; that view, or null. */
    public static View find(RecyclerView list, int id) {
        for (int i = 0; i < list.getAdapter().getItemCount() && list.findViewById(id) == null; i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
        }
        return list.findViewById(id);
    }

    /** Taps a view as a user does: not within 500 ms of the last tap, which the app's ClickUtils would drop. */
    public static void tap(View v) throws InterruptedException {
        Thread.sleep(510);
        v.performClick();
    }

    /** Taps the first text under root that holds this text (after the same pause as tap); false when none does. */
    public static boolean click(View root, String text) throws InterruptedException {
        Thread.sleep(510);
        return clickNow(root, text);
    }

    private static boolean clickNow(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            CharSequence shown = ((TextView) root).getText();
            if (shown instanceof Spanned) { // a link inside the text takes the tap
                for (ClickableSpan link : ((Spanned) shown).getSpans(0, shown.length(), ClickableSpan.class)) {
                    int start = ((Spanned) shown).getSpanStart(link), end = ((Spanned) shown).getSpanEnd(link);
                    if (shown.subSequence(start, end).toString().contains(text)) {
                        link.onClick(root);
                        return true;
                    }
                }
            }
            for (View v = root; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.performClick()) return true; // the text, or the row around it, takes the tap
            }
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (clickNow(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * A finger on the (hidden) home tab's banners stops their auto-scroll thread, whose flings never end while the
     * looper is idled without moving its clock.
     */
    public static void holdBanners(View view) {
        if (view instanceof BannerGallery) view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            holdBanners(((ViewGroup) view).getChildAt(i));
        }
    }

    /** All texts shown under a view, joined by "|". */
    public static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
