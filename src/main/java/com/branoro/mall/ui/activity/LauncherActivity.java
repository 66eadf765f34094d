/*
 * Runs the launch screen: onCreate checks through LaunchChecker for a cached ad and starts
 * DataLoader loads, showing the welcome picture first whenever a network load is started.
 * showWelcome and showAdImage are package-visible, as are the fields the listener and runnable
 * objects built with this activity can reach. An ad run posts a timeout task and starts a
 * descending CountDownTimer, and enterMain cancels the timer, opens MainActivity and finishes. All
 * delayed work goes through the one handler, which onDestroy empties.
 */
package com.branoro.mall.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.datasource.DataLoader;
import com.branoro.mall.stat.PageTracker;
import com.branoro.mall.ui.utils.LaunchChecker;
import com.branoro.mall.util.BitmapRecycler;
import com.branoro.mall.util.CountdownMode;
import com.branoro.mall.util.ScreenUtils;

/**
 * 启动页
 */
public class LauncherActivity extends Activity {

    private static final String TAG = LauncherActivity.class.getSimpleName();

    /**
     * Carries the welcome and timeout runnables, so onDestroy can drop every pending one with one
     * call.
     */
    private Handler handler = new Handler();

    private ImageView backgroundView;
    TextView timeStayView;


    LaunchChecker launchChecker;

    com.branoro.mall.util.CountDownTimer countdownTimer;

    private Bitmap backgroundBitmap;


    /**
     * Checked in onResume, where a true value sends the user straight on through enterMain.
     */
    boolean pendingMainJump = false;

    /**
     * Keeps the welcome picture and its 1000 ms runnable to one posting per activity, however many
     * times showWelcome is called.
     */
    boolean welcomeShown = false;

    final void showWelcome() {
        if (welcomeShown) {
            return;
        }
        welcomeShown = true;
        backgroundView.setImageResource(R.drawable.welcome_pic);
        handler.postDelayed(new LauncherWelcomeRunnable(this), 1000);
    }

    /**
     * The final jump is due 500 ms before the countdown ends: for 3 seconds the timeout fires at
     * 2500 ms while the timer runs 3000 ms with 900 ms ticks. A value of 0 gives a -500 delay,
     * which the Handler treats as due at once.
     */
    private void startCountdown(int adDisplayTime) {
        // 最终跳转
        handler.postDelayed(new LauncherTimeoutRunnable(this), adDisplayTime * 1000 - 500);

        // The timer is built only on the first call, so a later call restarts it with the first
        // call's duration.
        if (countdownTimer == null) {
            countdownTimer = new com.branoro.mall.util.CountDownTimer(adDisplayTime * 1000, 900,
                    CountdownMode.Descending, countdownListener);
        }
        countdownTimer.start(true);
    }

    private com.branoro.mall.datasource.base.DataCallback dataListener = new LauncherDataListener(this);

    private com.branoro.mall.util.CountdownListener countdownListener = new LauncherCountdownListener(this);

    /**
     * The decoded bitmap is kept in a field so onDestroy can recycle it. The image only becomes
     * clickable when the ad has an action URL.
     */
    final void showAdImage(String filePath, int adDisplayTime, String adActionUrl) {
        // 显示启动页
        backgroundBitmap = BitmapFactory.decodeFile(filePath);
        backgroundView.setImageBitmap(backgroundBitmap);
        startCountdown(adDisplayTime);

        // 广告点击
        if (!TextUtils.isEmpty(adActionUrl)) {
            backgroundView.setOnClickListener(new AdClickListener(this, adActionUrl));
        }
    }


    /**
     * Cancelling first stops further countdown callbacks after the screen has moved on.
     */
    final void enterMain() {
        if (null != countdownTimer) {
            countdownTimer.cancel();
        }
        MainActivity.start(this);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launcher);

        ScreenUtils.initLauncherWindow(this);

        backgroundView = (ImageView) findViewById(R.id.viewBackground);
        timeStayView = (TextView) findViewById(R.id.viewTimeStay);

        PageTracker.trackCreate(TAG);

        launchChecker = new LaunchChecker(this);

        // With a cached ad, the local data loads at once, and the network is queried only when
        // shouldReload allows it.
        DataLoader dataLoader = new DataLoader(this, dataListener);
        boolean cacheAvailable = launchChecker.hasCachedAd();
        if (cacheAvailable) {
            //-- 加载本地数据
            dataLoader.load(com.branoro.mall.datasource.base.LoadType.Local);

            if (launchChecker.shouldReload()) {
                //-- 先显示欢迎页
                showWelcome();

                //-- 从网络加载数据
                dataLoader.load(com.branoro.mall.datasource.base.LoadType.Network);
            }

        } else {
            // 先显示欢迎页
            showWelcome();

            //-- 从网络加载数据
            dataLoader.load(com.branoro.mall.datasource.base.LoadType.Network);

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the welcome or timeout runnable could call back into a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (null != countdownTimer) {
            countdownTimer.cancel();
        }

        // The view lets go of the bitmap before it is recycled, so it never draws a recycled
        // bitmap.
        backgroundView.setImageBitmap(null);

        BitmapRecycler.recycle(backgroundBitmap);

        PageTracker.trackDestroy(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();

        PageTracker.trackPause(TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();

        PageTracker.trackResume(TAG);

        // Raises the shared TabState flag that makes MainActivity.onResume reload its home,
        // community and personal data.
        App.getInstance().getTabState().setNeedRefreshAll(true);

        if (pendingMainJump) {
            enterMain();
        }
    }
}
