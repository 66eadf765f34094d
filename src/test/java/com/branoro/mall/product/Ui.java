package com.branoro.mall.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.remote.LoginByPasswordTask;
import com.branoro.mall.user.remote.NonceIdSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** What the product job tests share: bounded waits for the network threads, and following started activities. */
final class Ui {
    private Ui() {
    }

    /** Runs the main looper until the condition holds (at most 10 s of real time for the network threads). */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            settle();
            if (condition.getAsBoolean()) return;
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Whether the app's HTTP client has no call left running, each reply handed on to the main looper. */
    static boolean noRequestRunning() {
        return BaseDataSource.getHttpClient().getDispatcher().getRunningCallCount() == 0;
    }

    /**
     * Runs what is due on the main looper, task by task and bounded: an earlier test's view may still post to it (the
     * home banner's auto-scroll thread outlives its screen), and its fling re-posts itself until the clock moves on.
     */
    static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int n = 0; n < 5000 && !main.isIdle(); n++) main.runOneTask();
    }

    /** A plain activity to start the app's screens from, as the calling screens do. */
    static Activity caller() {
        return Robolectric.buildActivity(Activity.class).create().get();
    }

    /** The activity the app started next (which must be of the given class), built and resumed. */
    static <T extends Activity> T follow(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static void click(AdapterView<?> list, int position) {
        settle();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** The titles the list's product rows show, each row bound as the list would bind it. */
    static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) != 3) continue;
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 3);
            adapter.bindViewHolder(holder, i);
            out.add(text(holder.itemView, R.id.titleText));
        }
        return out;
    }

    /** Binds the list's row at the position as the list would, and clicks it; returns the row. */
    static View clickRow(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
        settle();
        return holder.itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The latest toast's text, also for the app's toasts with their own view (toastText). */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        View custom = toast == null ? null : toast.getView();
        return custom != null && custom.findViewById(R.id.toastText) != null ? text(custom, R.id.toastText) : ShadowToast.getTextOfLatestToast();
    }

    /** The first row of the given view type, bound as the list would bind it. */
    static View row(RecyclerView list, int viewType) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) != viewType) continue;
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, viewType);
            adapter.bindViewHolder(holder, i);
            return holder.itemView;
        }
        return null;
    }

    /** The view under root that shows exactly this text. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Logs a seed user in through the app's own login request and UserManager, as LoginActivity does. */
    static void login(String mobile, String password) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        NonceIdSource nonce = new NonceIdSource(app, null);
        nonce.load(BaseDataSource.LoadType.Network);
        waitFor("a nonce", () -> nonce.getNonceId() != null);
        LoginByPasswordTask login = new LoginByPasswordTask(app, mobile, password, nonce.getNonceId(), null);
        login.load(BaseDataSource.LoadType.Network);
        waitFor("the login", () -> login.getSession() != null);
        UserManager.onLoginSuccess(app, login.getSession(), login.getUserInfo());
    }
}
