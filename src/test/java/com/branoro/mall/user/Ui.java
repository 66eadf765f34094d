package com.branoro.mall.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.user.ui.activity.LoginActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** What the account job tests share: bounded waits for the network threads, taps, typing, following activities. */
final class Ui {
    private Ui() {
    }

    /** The system's sticky connectivity broadcast, which the app's NetworkMonitor waits for before it counts as online. */
    static void online() {
        stopBanners();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        pump();
    }

    /**
     * Runs the main looper's due tasks, at most 500, after 10 ms of its clock: bounded, since a fling in the home
     * tab's gallery posts itself again until its time is up.
     */
    static void pump() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int n = 0; n < 500 && !looper.isIdle(); n++) looper.runOneTask();
    }

    /**
     * Stops the auto-scroll threads of the home tab's banners (they never stop by themselves, also after their test):
     * their flings would keep the main looper busy whenever Robolectric idles it without moving its clock.
     */
    static void stopBanners() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().endsWith("BannerGallery$AutoScrollThread")) ReflectionHelpers.callInstanceMethod(t, "stopRunning");
        }
    }

    /** Runs the main looper until the condition holds (at most 10 s of real time for the network threads). */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            pump();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        assertTrue("timed out waiting for " + what + " (last toast: " + toast() + ")", condition.getAsBoolean());
    }

    /** A tap on the view; the app ignores taps closer than 500 ms (ClickUtils), so each waits that long first. */
    static void tap(View v) throws InterruptedException {
        Thread.sleep(520);
        pump();
        assertTrue(v + " is disabled", v.isEnabled());
        v.performClick();
        pump();
    }

    static void tap(Activity a, int id) throws InterruptedException {
        tap(a.findViewById(id));
    }

    static void type(Activity a, int id, String text) {
        type(a.findViewById(id), text);
    }

    static void type(View field, String text) {
        ((TextView) field).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The activity that from started last, which must be of the given class, built and resumed. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Hands the activity's result back to the caller, as the system does when it finishes. */
    static void returnResult(Activity caller, Activity done) {
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Logs in through the login screen with mobile and password; returns the finished screen. */
    static LoginActivity login(String mobile, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.viewPhoneNumber, mobile);
        type(login, R.id.viewPassword, password);
        tap(login, R.id.buttonLogin);
        waitFor("the login", login::isFinishing);
        return login;
    }
}
