/*
 * Application subclass that, in the main process only, builds the app-wide objects and exposes
 * them through getters on the static instance. These objects include the shared database, the
 * per-account database, share clients, network monitor, update manager, district cache and
 * location helper. onCreate creates them in a fixed order. cleanup releases the same objects, and
 * logout clears per-user state while the process keeps running. The per-account database is
 * swapped under lock by openUserDb and closeUserDb whenever the signed-in account changes.
 */
package com.branoro.mall;

import android.app.Application;
import android.content.Intent;
import android.os.Process;

import com.branoro.mall.base.network.NetworkMonitor;
import com.branoro.mall.base.network.NetworkState;
import com.branoro.mall.base.datasource.DistrictCache;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.ui.activity.MainActivity;
import com.branoro.mall.base.ui.utils.LocationHelper;
import com.branoro.mall.base.ui.utils.MainDataManager;
import com.branoro.mall.community.CommunityManager;
import com.branoro.mall.hotfix.AndFixManager;
import com.branoro.mall.message.MessageCenter;
import com.branoro.mall.compat.CompatBase;
import com.branoro.mall.product.ui.activity.ProductDetailsActivity;
import com.branoro.mall.social.qq.QqShare;
import com.branoro.mall.social.weibo.WeiboShare;
import com.branoro.mall.social.wechat.WechatShare;
import com.branoro.mall.update2.UpdateManager;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.remote.LogKeySource;
import com.branoro.mall.community.db.AccountDatabase;
import com.branoro.mall.community.db.AppDatabase;
import com.branoro.mall.util2.Analytics;
import com.branoro.mall.util2.AppInfoUtil;
import com.branoro.mall.util2.AppUtils;
import com.branoro.mall.util2.FileUtils;
import com.branoro.mall.util2.FileUtils2;
import com.branoro.mall.util2.Logger;
import com.branoro.mall.util2.MainProcessInit;
import com.branoro.mall.util2.PreInit;
import com.squareup.leakcanary.LeakCanary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class App extends Application {

    private static final String TAG = App.class.getSimpleName();

    /**
     * Guards userDb so that opening and closing the per-account database from different threads
     * cannot interleave.
     */
    private final Object lock = new Object();

    private NetworkMonitor networkManager;

    /**
     * Set in onCreate only in the main process, so getInstance returns null in any other process.
     */
    private static App instance;

    /**
     * 本地数据库
     */
    private AppDatabase database;
    private AccountDatabase userDb;

    private WechatShare socialManager;
    private QqShare shareManager;
    private WeiboShare weiboManager;
    private MainDataManager appUtils;
    private CommunityManager communityManager;
    private DistrictCache dataSource;

    private LocationHelper sessionManager;

    /**
     * Mutable list handed out as is by getProductDetailsActivities; callers add and remove entries
     * on it directly.
     */
    private ArrayList<ProductDetailsActivity> productDetailsActivities = new ArrayList<ProductDetailsActivity>();

    public static App getInstance() {
        return instance;
    }

    /**
     * Keeps at most one per-account database open. If the open one already belongs to accountId,
     * the method returns at once; otherwise it closes that database and opens a new one at version
     * 16. closeUserDb takes lock again while lock is already held, which works because Java
     * monitors are reentrant.
     */
    public void openUserDb(long accountId) {
        synchronized (lock) {
            if (userDb != null) {
                if (userDb.isOpen() && userDb.getAccountId() == accountId) {
                    Logger.debug(TAG, "user(" + accountId + ")'s db is opened");
                    return;
                }
                Logger.debug(TAG, "closing user(" + userDb.getAccountId() + ")'s db");
                closeUserDb();
            }
            Logger.debug(TAG, "opening user(" + accountId + ")'s db");
            userDb = new AccountDatabase(this, 16, accountId);
            userDb.open();
        }
    }

    public NetworkMonitor getNetworkManager() {
        return networkManager;
    }

    public AppDatabase getDatabase() {
        return database;
    }

    public AccountDatabase getUserDb() {
        return userDb;
    }

    public WechatShare getSocialManager() {
        return socialManager;
    }

    public QqShare getShareManager() {
        return shareManager;
    }

    public WeiboShare getWeiboManager() {
        return weiboManager;
    }

    public MainDataManager getAppUtils() {
        return appUtils;
    }

    public CommunityManager getCommunityManager() {
        return communityManager;
    }

    public DistrictCache getDataSource() {
        return dataSource;
    }

    public ArrayList<ProductDetailsActivity> getProductDetailsActivities() {
        return productDetailsActivities;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from an Application context. The
     * process is killed right after the start request, so the next launch runs onCreate again.
     */
    public void restart() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        Process.killProcess(Process.myPid());
    }

    public void closeUserDb() {
        synchronized (lock) {
            if (userDb != null) {
                userDb.close();
                userDb = null;
            }
        }
    }

    /**
     * Clears the signed-in user's session, cached info, message cache, community user entries and
     * per-account database, then detaches the user from BaseDataSource and resets the web cookies.
     * The shared database and the other managers stay open.
     */
    public void logout() {
        UserManager.clearSession();
        UserManager.clearUserInfo();
        MessageCenter.getInstance(this).clearCache();
        database.clearCommunityUser();
        closeUserDb();
        appUtils.clearUserData();
        communityManager.clearTasks();
        BaseDataSource.setUser(null);
        AppUtils.syncCookies(this, "", "");
    }


    private NetworkMonitor.StateListener stateListener = new NetworkMonitor.StateListener() {

        @Override
        public void onStateChanged(NetworkMonitor monitor, NetworkState state) {
            if (state.isConnected()) {
            }
        }
    };

    /**
     * Releases what onCreate created and assumes onCreate ran to the end in the main process,
     * since every field used here is null otherwise. The per-account database is closed after the
     * shared one.
     */
    public void cleanup() {
        networkManager.removeListener(stateListener);
        networkManager.stop();
        socialManager.releaseApi();
        shareManager.release();
        weiboManager.release();
        sessionManager.stopLocation();
        MessageCenter.getInstance(this).shutdown();
        BaseDataSource.clearSettings();
        UpdateManager.getInstance(this).shutdown();
        database.close();
        closeUserDb();
    }

    @Override
    public void onCreate() {
        // PreInit and the patch load run in every process, before the main-process check below.
        PreInit.run();
        AndFixManager.initAndLoadPatch(this, AppInfoUtil.getVersionName(this));
        Logger.info(TAG, "Storefront App starting...");
        // Secondary processes stop here, so none of the fields below are set in them.
        if (!AppInfoUtil.isMainProcess(this)) {
            Logger.info(TAG, "remote process...return");
            return;
        }
        // instance is assigned before MainProcessInit and the rest of setup, so getInstance is
        // already non-null for anything run from here on.
        instance = this;
        MainProcessInit.run();
        super.onCreate();
        LeakCanary.install(this);
        com.github.moduth.blockcanary.BlockCanary.install(this, new CompatBase()).start();
        Analytics.initAnalytics(this);
        FileUtils.createPath(FileUtils2.getExternalFilePath(AppConstants.APP_DIR, ""));
        // The shared database is opened before anything else that uses it, and logout and cleanup
        // rely on it. The per-account database is opened only for a signed-in user, keyed by the
        // stored user info's version field.
        database = new AppDatabase(this, 16);
        database.open();
        if (UserManager.isLoggedIn()) {
            openUserDb(UserManager.getUserInfo().version);
        }
        // BaseDataSource.init must run before its HTTP client is handed to the update manager
        // further down.
        BaseDataSource.init(this);
        socialManager = new WechatShare(this);
        shareManager = new QqShare(this);
        weiboManager = new WeiboShare(this);
        appUtils = new MainDataManager(this);
        communityManager = new CommunityManager(this);
        MessageCenter.getInstance(this).cleanNow();
        networkManager = new NetworkMonitor(this);
        networkManager.addListener(stateListener);
        networkManager.start();
        UserManager.refreshLoginState(this);
        // LogKeySource is fetched from the network only when BaseDataSource already holds
        // settings.
        if (!BaseDataSource.isSettingsEmpty()) {
            LogKeySource logKeySource = new LogKeySource(this, null);
            logKeySource.load(BaseDataSource.LoadType.Network);
        }
        UpdateManager updateManager = UpdateManager.getInstance(this);
        updateManager.setHttpClient(BaseDataSource.getHttpClient());
        updateManager.setChannel("https://static.shop.example/app/mall/android/");
        // With APP_DIR equal to "/Storefront", this is the external files path for
        // "/Storefront/profile".
        String installDir = FileUtils2.getExternalFilePath(AppConstants.APP_DIR + "/profile", null);
        updateManager.setInstallDir(installDir);
        dataSource = new DistrictCache(this, null);
        // District data is refetched from the network only when the cache reports itself expired;
        // otherwise the cached copy is kept.
        if (dataSource.isCacheExpired()) {
            dataSource.load(BaseDataSource.LoadType.Network);
        }
        sessionManager = new LocationHelper(this);
        sessionManager.startLocation();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        exitProcess();
    }

    /**
     * Reports the kill to the analytics agent before cleanup. It then ends the JVM with status 0,
     * so no code runs after cleanup.
     */
    public void exitProcess() {
        MobclickAgent.onKillProcess(this);
        this.cleanup();
        System.exit(0);
    }

}
