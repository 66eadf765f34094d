/*
 * Shows a splash screen at launch and then hands off to MainActivity. onCreate asks LaunchSettings
 * whether a cached image exists and whether a refresh is due. From that it loads the start config
 * locally, from the network, or both, and the results arrive in dataListener. A cached ad inside
 * its display period is shown with a countdown and an optional tap-through link. Every other
 * outcome shows the bundled welcome image for one second. Both paths end in goToMain, and the
 * welcomeShown and adClicked flags keep the two paths from running into each other.
 */
package com.branoro.mall.base.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.base.data.StartConfig;
import com.branoro.mall.base.datasource.StartConfigTask;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.tracking.StatisticManager;
import com.branoro.mall.base.ui.utils.LaunchSettings;
import com.branoro.mall.util2.BitmapUtils;
import com.branoro.mall.util2.CountDown;
import com.branoro.mall.util2.ScreenUtils;
import com.branoro.mall.util2.UrlRouter;

public class LauncherActivity extends Activity {

    private static final String logTag = LauncherActivity.class.getSimpleName();

    private ImageView splashView;
    private TextView timeStayView;
    private Bitmap splashBitmap;

    /**
     * Holds the delayed goToMain runnables on the main thread; onDestroy clears it so none of them
     * fire after the activity is gone.
     */
    private Handler handler = new Handler();
    private CountDown countDown;
    private LaunchSettings launchSettings;

    /**
     * Set when the ad is tapped; it cancels the timed exit in startCountDown and makes onResume go
     * to MainActivity when the user returns from the opened link.
     */
    private boolean adClicked = false;
    /**
     * Guards showWelcomePic so the welcome image and its exit are scheduled at most once, and
     * keeps the ad from appearing once the welcome image is up.
     */
    private boolean welcomeShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        ScreenUtils.setTranslucentStatus(this);

        splashView = (ImageView) findViewById(R.id.viewBackground);
        timeStayView = (TextView) findViewById(R.id.viewTimeStay);
        StatisticManager.logBasicEvent(logTag);

        launchSettings = new LaunchSettings(this);
        StartConfigTask startConfigRequest = new StartConfigTask(this, dataListener);
        // With a cached image, the local config decides whether the ad shows. When a refresh is
        // due the welcome image is shown first, so a local result that arrives afterwards finds
        // welcomeShown set and skips the ad.
        if (launchSettings.isImageReady()) {
            startConfigRequest.load(BaseDataSource.LoadType.Local);
            if (launchSettings.isRefreshDue()) {
                showWelcomePic();
                startConfigRequest.load(BaseDataSource.LoadType.Network);
            }
        } else {
            // No cached image yet: show the welcome image and fetch the config so the image can be
            // saved for a later launch.
            showWelcomePic();
            startConfigRequest.load(BaseDataSource.LoadType.Network);
        }
    }

    private DataSourceListener dataListener = new DataSourceListener() {

        @Override
        public void onDataChanged(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType) {
            if (dataSource.hasError()) {
                showWelcomePic();
                // Dropping the cached image after a failed load sends the next launch down the
                // no-image branch, which fetches again.
                launchSettings.deleteLocalImage();
            } else if (loadType.equals(BaseDataSource.LoadType.Network)) {
                // A network result only stores the image and refresh time; it does not change what
                // is on screen during this launch.
                StartConfig startConfig = ((StartConfigTask) dataSource).getStartConfig();
                launchSettings.saveLaunchImage(startConfig);
                launchSettings.setRefreshTime(System.currentTimeMillis());
            } else {
                // The ad shows only inside its display period and only if the welcome image is not
                // already up. Before the period the image is kept for a later launch; after it the
                // image is stale and is deleted.
                if (!welcomeShown && launchSettings.isInDisplayPeriod()) {
                    showAd(launchSettings.getLocalPath(), launchSettings.getShowTime(), launchSettings.getPictureLink());
                } else {
                    if (launchSettings.isBeforeBeginTime() || launchSettings.isInDisplayPeriod()) {
                        //显示本地欢迎图
                        showWelcomePic();
                    } else {
                        showWelcomePic();
                        launchSettings.deleteLocalImage();
                    }
                }
            }
        }

        @Override
        public void onError(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType, int errorCode) {
            showWelcomePic();
        }
    };

    /**
     * Shows the bundled image and exits to MainActivity after 1000 ms; repeat calls do nothing.
     */
    private void showWelcomePic() {
        if (!welcomeShown) {
            welcomeShown = true;
            splashView.setImageResource(R.drawable.welcome_pic);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToMain();
                }
            }, 1000);
        }
    }

    /**
     * The decoded bitmap is kept in splashBitmap so that onDestroy can recycle it.
     */
    private void showAd(String path, int showTime, final String link) {

        splashBitmap = BitmapFactory.decodeFile(path);
        splashView.setImageBitmap(splashBitmap);
        startCountDown(showTime);
        if (!TextUtils.isEmpty(link)) {
            // Only a non-empty link makes the image tappable. A tap stops the countdown and opens
            // the link, and onResume finishes the splash when the user comes back.
            splashView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adClicked = true;
                    countDown.finish();
                    UrlRouter.openLink((Object) LauncherActivity.this, link);
                }
            });
        }
    }


    private void startCountDown(int time) {
        // Exits half a second before the nominal end; for example, showTime 3 gives 2500 ms. A
        // tapped ad skips this exit and leaves it to onResume.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!adClicked) {
                    goToMain();
                }
            }
        }, time * 1000 - 500);

        // Built once with the first duration and a 900 ms tick; later calls reuse it unchanged.
        if (countDown == null) {
            countDown = new CountDown(
                    time * 1000, 900, CountDown.TimerOrder.Descending, countDownListener
            );
        }
        countDown.start(true);
    }

    private CountDown.CountDownListener countDownListener = new CountDown.CountDownListener() {
        @Override
        public void onTick(long millisecond) {
            timeStayView.setVisibility(View.VISIBLE);
            // Adding 200 ms before the whole-second division keeps the label from reaching 0. For
            // example, 2100 ms becomes 2300 and shows 2, while 700 ms becomes 900, which is not
            // over 1000, so it shows 1.
            long time = millisecond + 200;
            String text = getString(R.string.launcher_time_stay, time > 1000 ? time / 1000 : 1);
            timeStayView.setText(text);
        }

        @Override
        public void onFinish() {

        }
    };


    /**
     * Finishing here keeps Back from returning to the splash. MainActivity opens on its default
     * home tab.
     */
    private void goToMain() {
        if (countDown != null) {
            countDown.finish();
        }

        MainActivity.start(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending runnable, including the delayed goToMain calls.
        handler.removeCallbacksAndMessages(null);
        if (countDown != null) {
            countDown.finish();
        }
        // The bitmap is detached from the view before it is recycled, so the view no longer draws
        // it.
        splashView.setImageBitmap(null);
        BitmapUtils.recycle(splashBitmap);
        StatisticManager.logErrorEvent(logTag);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticManager.logExposureEvent(logTag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticManager.logClickEvent(logTag);
        // Sets the refreshing flag that MainActivity.onResume checks with getRefreshing() to
        // reload home, community and me.
        App.getInstance().getAppUtils().startRefreshing();
        if (adClicked) {
            goToMain();
        }
    }
}
