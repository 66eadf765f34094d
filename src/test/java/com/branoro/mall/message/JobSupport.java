package com.branoro.mall.message;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.remote.LoginByPasswordTask;
import com.branoro.mall.user.remote.NonceIdSource;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Shared steps of the message, push, update and welcome-dialog job tests. */
public final class JobSupport {

    /** Runs the main looper while the network and worker threads work, until the condition holds (or fails after 15 s). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** The next activity started (by any context of the app) of the given class; others started meanwhile are skipped. */
    public static Intent started(Class<?> activity) throws InterruptedException {
        return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName()));
    }

    /** The next activity started that the test accepts; others started meanwhile are skipped. */
    public static Intent started(Predicate<Intent> wanted) throws InterruptedException {
        Intent[] found = new Intent[1];
        until(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (wanted.test(i)) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The device's Wi-Fi comes up: the active network, and the sticky broadcast the system sends for it. */
    public static void wifiUp() {
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    /** Logs in as a seed user the way LoginActivity does: a nonce, then the salted password. */
    public static void login(String mobile, String password) throws InterruptedException {
        NonceIdSource nonce = new NonceIdSource(RuntimeEnvironment.getApplication(), null);
        nonce.load(BaseDataSource.LoadType.Network);
        until(() -> nonce.getNonceId() != null);
        LoginByPasswordTask login = new LoginByPasswordTask(RuntimeEnvironment.getApplication(), mobile, password,
                nonce.getNonceId(), null);
        login.load(BaseDataSource.LoadType.Network);
        until(() -> login.getUserInfo() != null && UserManager.getUserInfo() == login.getUserInfo()); // the profile is saved last

    }
}
