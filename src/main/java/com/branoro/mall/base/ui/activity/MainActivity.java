/*
 * Hosts five bottom tabs as fragments: home, category, community, cart and me. All five are added
 * once and switched by hiding and showing them. Tab changes come from the tab buttons, from
 * fragments through TabListener, from launch and new intents, and from login results. All of them
 * pass through switchTab, which updates the buttons, loads tab data and sends tracking events. A
 * MainDataManager taken from App holds the need-refresh and refreshing flags and the expiry times
 * that decide when tab data reloads. A DetailNotifyTask feeds the cart badge.
 */
package com.branoro.mall.base.ui.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.base.network.NetworkMonitor;
import com.branoro.mall.base.network.NetworkState;
import com.branoro.mall.base.datasource.DetailNotifyTask;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.tracking.StatisticManager;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.common.BaseFragment;
import com.branoro.mall.base.ui.fragment.HomePageFragment;
import com.branoro.mall.base.ui.utils.MainDataManager;
import com.branoro.mall.community.ui.fragment.CommunityFragment;
import com.branoro.mall.product.ui.fragment.CategoryFragment;
import com.branoro.mall.push.PushService;
import com.branoro.mall.shoppingcart.ui.fragment.ShoppingCartFragment;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.ui.activity.LoginActivity;
import com.branoro.mall.user.ui.fragment.MeFragment;
import com.branoro.mall.util2.Analytics;
import com.branoro.mall.util2.AppUtils;
import com.branoro.mall.util2.Logger;
import com.branoro.mall.util2.ScreenUtils;
import com.branoro.mall.util2.UrlRouter;
import com.branoro.mall.welcomedialog.WelcomeDialogManager;

public class MainActivity extends BaseActivity {

    public static final String logTag = MainActivity.class.getSimpleName();

    /**
     * Callbacks that the home, community, cart and me fragments use to drive this activity; the
     * category fragment is given none.
     */
    public interface TabListener {
        void onHomeSelected();
        void onCategorySelected(int childIndex);
        void onMeRedPointChanged(boolean show);
        void onDataReload();
        void onTabBarVisibilityChanged(boolean show);
        void onCartCountChanged(int count);
        void onCartRefresh();
    }

    private MainDataManager tabDataManager;
    private WelcomeDialogManager welcomeDialog;

    private int previousTab;
    private int currentTab;
    private BaseFragment currentFragment;
    private HomePageFragment homeFragment;
    private CategoryFragment categoryFragment;
    private CommunityFragment communityFragment;
    private ShoppingCartFragment cartFragment;
    private MeFragment meFragment;

    private View tabBar;
    private RadioButton homeTabButton;
    private RadioButton categoryTabButton;
    private RadioButton communityTabButton;
    private RadioButton cartTabButton;
    private RadioButton meTabButton;
    private View communityRedPoint;
    private View meRedPoint;
    private TextView cartCountView;

    private Intent pushIntent;

    private DetailNotifyTask cartCountSource;

    private TabListener tabListener = new TabListener() {
        @Override
        public void onHomeSelected() {
            selectTab(1, false);
        }

        @Override
        public void onCategorySelected(int childIndex) {
            // The tab is switched before the index is forwarded, so the category fragment is
            // already visible when selectCategory runs.
            selectTab(2, false);
            if (categoryFragment != null) {
                categoryFragment.selectCategory(childIndex);
            }
        }

        @Override
        public void onMeRedPointChanged(boolean show) {
            if (show) {
                meRedPoint.setVisibility(View.VISIBLE);
            } else {
                meRedPoint.setVisibility(View.GONE);
            }
        }

        @Override
        public void onDataReload() {
            reloadAllData();
        }

        @Override
        public void onTabBarVisibilityChanged(boolean show) {
            if (show) {
                tabBar.setVisibility(View.VISIBLE);
            } else {
                tabBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCartCountChanged(int count) {
            updateCartBadge(count);
        }

        @Override
        public void onCartRefresh() {
            refreshCartCount();
        }
    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps each tab button id to tab 1 to 5 as a user action, which lets switchTab reload
            // expired tab data.
            switch (v.getId()) {
                case R.id.viewTabHomePage:
                    selectTab(1, true);
                    break;

                case R.id.viewTabCategory:
                    selectTab(2, true);
                    break;

                case R.id.viewTabCommunity:
                    selectTab(3, true);
                    break;

                case R.id.viewTabCart:
                    selectTab(4, true);
                    break;

                case R.id.viewTabMe:
                    selectTab(5, true);
                    break;
            }
        }
    };

    private NetworkMonitor.StateListener networkListener = new NetworkMonitor.StateListener() {
        @Override
        public void onStateChanged(NetworkMonitor networkManager, NetworkState currentState) {
            // Starts the push service on every change to a connected state; disconnections are
            // ignored.
            if (currentState.isConnected()) {
                startPushService(false);
                Logger.info(logTag, "系统网络变化");
            }
        }
    };

    private DataSourceListener dataListener = new DataSourceListener() {
        @Override
        public void onDataChanged(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType) {
            if (dataSource instanceof DetailNotifyTask) {
                // The cart-count task's getFlag value is the number shown on the cart badge.
                int count = ((DetailNotifyTask) dataSource).getFlag();
                updateCartBadge(count);
            }
        }

        @Override
        public void onError(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType, int errorCode) {
        }
    };

    public static void start(Context context) {
        start(context, 1);
    }

    public static void start(Context context, int fragment) {
        context.startActivity(createIntent(context, fragment, false));
    }

    /**
     * Passing login=true opens LoginActivity with request code 1 once the activity is created or
     * receives the intent.
     */
    public static void start(Context context, int fragment, boolean login) {
        context.startActivity(createIntent(context, fragment, login));
    }

    /**
     * pushIntent is created in onCreate, so this may run only after that. isLoginState is true
     * only when called from reloadAllData.
     */
    private void startPushService(boolean userChange) {
        pushIntent.putExtra("isLoginState", userChange);
        startService(pushIntent);
    }

    /**
     * The extras are read back in onCreate and onNewIntent. FLAG_ACTIVITY_CLEAR_TOP clears any
     * activities above an existing MainActivity.
     */
    public static Intent createIntent(Context context, int fragment, boolean login) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("INTENT_TAB", fragment);
        intent.putExtra("INTENT_LOGIN", login);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    private void refreshCartCount() {
        // Created lazily because the selectTab call in onCreate reaches here before onCreate
        // assigns cartCountSource; onCreate then replaces it with a fresh task.
        if (cartCountSource == null) {
            cartCountSource = new DetailNotifyTask(this, dataListener);
        }

        if (UserManager.isLoggedIn()) {
            cartCountSource.load(BaseDataSource.LoadType.LocalAndNetwork);
        } else {
            // Logged-out users get a hidden badge and no request.
            cartCountView.setVisibility(View.GONE);
        }
    }

    private void trackTabClick(int fragmentIndex) {
        // Indexes outside 1 to 5 throw, the same range that fragmentForTab accepts.
        switch (fragmentIndex) {
            case 1:
                StatisticManager.logEvent(MainActivity.class, "TAB_HOMEPAGE_CLICK");
                break;
            case 2:
                StatisticManager.logEvent(MainActivity.class, "TAB_CATEGORY_CLICK");
                break;
            case 3:
                StatisticManager.logEvent(MainActivity.class, "TAB_COMMUNITY_CLICK");
                break;
            // A cart click logs only TAB_SHOPPING_CART_CLICK.
            case 4:
                StatisticManager.logEvent(MainActivity.class, "TAB_SHOPPING_CART_CLICK");
                break;
            case 5:
                StatisticManager.logEvent(MainActivity.class, "TAB_ME_CLICK");
                break;
            default:
                throw new IllegalArgumentException(String.format("no such tab for index(%s), check your code.", fragmentIndex));
        }
    }

    private void selectTab(int fragment, boolean isUserAction) {
        switchTab(fragment, isUserAction, false);
    }

    /**
     * Does nothing when the tab is already current. Programmatic calls, where isUserAction is
     * false, skip the per-tab data refresh. Every path except app start sends a tab-click event.
     */
    private void switchTab(int fragment, boolean isUserAction, boolean isAppStart) {

        // currentTab starts at 0, so the first selection always runs. A requested tab of 0 does
        // nothing and leaves every fragment hidden.
        if (currentTab != fragment) {
            previousTab = currentTab;
            BaseFragment last = currentFragment;
            currentTab = fragment;
            // An index outside 1 to 5 throws here, after previousTab and currentTab have already
            // changed.
            currentFragment = fragmentForTab(currentTab);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (last != null) {
                transaction.hide(last);
            }
            transaction.show(currentFragment);
            // Allowing state loss lets this commit run after state is saved, as when
            // onActivityResult switches tabs.
            transaction.commitAllowingStateLoss();

            homeTabButton.setChecked(currentTab == 1);
            categoryTabButton.setChecked(currentTab == 2);
            communityTabButton.setChecked(currentTab == 3);
            cartTabButton.setChecked(currentTab == 4);
            meTabButton.setChecked(currentTab == 5);

            // Community data that has expired loads from local and network and restarts the expiry
            // clock; fresh data loads locally. The unread marker is cleared on every switch,
            // including programmatic ones.
            if (currentTab == 3) {
                if (isUserAction) {
                    if (tabDataManager.isCommunityExpired()) {
                        communityFragment.loadData(BaseDataSource.LoadType.LocalAndNetwork);
                        tabDataManager.recordCommunityTime();
                    } else {
                        communityFragment.loadData(BaseDataSource.LoadType.Local);
                    }
                }
                App.getInstance().getCommunityManager().setHasUnreadMessages(false);
                communityRedPoint.setVisibility(View.GONE);
            } else if (currentTab == 5) {
                // The me tab refreshes from the network on every user tap; the expiry check only
                // resets its timer.
                if (isUserAction) {
                    if (tabDataManager.isPersonalCenterExpired()) {
                        tabDataManager.recordPersonalCenterTime();
                    }
                    meFragment.refreshData(BaseDataSource.LoadType.LocalAndNetwork);
                }
            } else if (currentTab == 1) {
                if (isUserAction) {
                    if (tabDataManager.isHomepageExpired()) {
                        homeFragment.refreshData(BaseDataSource.LoadType.LocalAndNetwork);
                        tabDataManager.recordHomepageTime();
                    }
                }
                // Called on every switch to home, since hiding and showing a fragment does not run
                // its lifecycle callbacks.
                homeFragment.onResume();
            } else if (currentTab == 4) {
                // Logged-out users are sent to login with request code 2; a cancelled login
                // returns to the previous tab in onActivityResult.
                if (UserManager.isLoggedIn()) {
                    updateCartLoginState();
                } else {
                    LoginActivity.startForResult(this, 2, "");
                }
            }
            // Badge refresh and tracking run for every tab change. onFragmentHidden and
            // onFragmentShown log the outgoing and incoming titles.
            refreshCartCount();
            trackTabClick(currentTab);
            onFragmentHidden(last);
            onFragmentShown(currentFragment);
            if (!isAppStart) {
                Analytics.onTabClick(this, currentFragment.getTitle());
            }
        }
    }

    // Tabs: 1 home, 2 category, 3 community, 4 cart, 5 me
    private BaseFragment fragmentForTab(int tab) {
        switch (tab) {
            case 1:
                return homeFragment;
            case 2:
                return categoryFragment;
            case 3:
                return communityFragment;
            case 4:
                return cartFragment;
            case 5:
                return meFragment;
            default:
                throw new IllegalArgumentException(String.format("no such tab for index(%s), check your code.", currentTab));
        }
    }

    /**
     * For example, tab 3 gives tab3.
     */
    private String fragmentTag(int fragment) {
        return "tab" + String.valueOf(fragment);
    }

    private void updateCartBadge(int count) {
        // The badge is hidden for zero, negative or logged-out counts. Counts above 99 are capped:
        // 150 shows 99+, while 42 shows 42.
        if (count <= 0 || !UserManager.isLoggedIn()) {
            cartCountView.setVisibility(View.GONE);
        } else {
            cartCountView.setVisibility(View.VISIBLE);
            String countText = count > 99 ? "99+" : String.valueOf(count);
            cartCountView.setText(countText);
        }
    }

    /**
     * Empties the cart view after logout and refreshes it while logged in.
     */
    private void updateCartLoginState() {
        if (!UserManager.isLoggedIn()) {
            cartFragment.clearCart();
        } else {
            cartFragment.refresh();
        }
    }

    public void reloadAllData() {
        // Runs only when the need-refresh flag is set, for example by onActivityResult after a
        // login. The flag is cleared first, so later calls skip until it is set again. The push
        // service is restarted with isLoginState true, and the home, community, me and cart tabs
        // reload.
        if (tabDataManager.getNeedRefresh()) {
            startPushService(true);
            tabDataManager.clearNeedRefresh();
            homeFragment.refreshData(BaseDataSource.LoadType.LocalAndNetwork);
            communityFragment.loadData(BaseDataSource.LoadType.LocalAndNetwork);
            meFragment.refreshData(BaseDataSource.LoadType.LocalAndNetwork);
            meFragment.resetTitleBar();
            updateCartLoginState();
        }
    }

    /**
     * Runs on tab switch and in onResume, logging the title of the fragment that became visible.
     */
    protected void onFragmentShown(BaseFragment fragment) {
        if (fragment != null) {
            StatisticManager.logNetworkEvent(fragment.getTitle());
        }
    }

    /**
     * Runs on tab switch and in onPause, logging the title of the fragment that left view.
     */
    protected void onFragmentHidden(BaseFragment fragment) {
        if (fragment != null) {
            StatisticManager.logCustomEvent(fragment.getTitle());
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Finishing this activity also calls App's exitProcess.
        App.getInstance().exitProcess();
    }

    // Request codes: 1 login, 2 login from the cart tab, 3 push permission
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // On a successful login, a returned callback URL is opened before all tab data is
            // reloaded.
            if (resultCode == Activity.RESULT_OK) {
                String link = data.getStringExtra("DATA_CALLBACK_URL");
                if (!TextUtils.isEmpty(link)) {
                    UrlRouter.openLink((Object) this, link);
                }
                App.getInstance().getAppUtils().setNeedRefresh(true);
                reloadAllData();
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                App.getInstance().getAppUtils().setNeedRefresh(true);
                reloadAllData();
            } else {
                // A cancelled cart login goes back to the tab shown before the cart. It goes home
                // when the cart was the first tab and previousTab is still 0.
                selectTab(previousTab != 0 ? previousTab : 1, false);
            }
        } else if (requestCode == 3){
            if (resultCode == Activity.RESULT_OK) {
                welcomeDialog.requestCoupon();
            }
            // Request 3 is also passed on to BaseActivity after the coupon request.
            super.onActivityResult(requestCode, resultCode, data);
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a fragment other than the me tab reports isLoginRequired.
        // Otherwise AppUtils.goToHome handles it in place of the default finish, which here would
        // also call exitProcess.
        if (currentFragment != null && currentFragment != meFragment && currentFragment.isLoginRequired()) {
            return;
        }
        AppUtils.goToHome(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Dropping the saved fragment state keeps the framework from restoring old tab
            // fragments, since new ones are added further down every time.
            savedInstanceState.remove("android:fragments");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ScreenUtils.setDefaultStatusBarColor(this);

        Intent intent = getIntent();
        int initTab = intent.getIntExtra("INTENT_TAB", 1);
        boolean login = intent.getBooleanExtra("INTENT_LOGIN", false);

        // A recreated activity restores its own current and previous tab, overriding the tab in
        // the intent.
        if (savedInstanceState != null) {
            initTab = savedInstanceState.getInt("INTENT_TAB", 1);
            previousTab = savedInstanceState.getInt("INTENT_TAB_PRE", 1);
        }
        tabDataManager = App.getInstance().getAppUtils();

        tabBar = findViewById(R.id.viewTab);
        // The tab bar starts hidden until a fragment calls onTabBarVisibilityChanged(true).
        tabBar.setVisibility(View.GONE);
        homeTabButton = (RadioButton) findViewById(R.id.viewTabHomePage);
        homeTabButton.setOnClickListener(tabClickListener);
        categoryTabButton = (RadioButton) findViewById(R.id.viewTabCategory);
        categoryTabButton.setOnClickListener(tabClickListener);
        communityTabButton = (RadioButton) findViewById(R.id.viewTabCommunity);
        communityTabButton.setOnClickListener(tabClickListener);
        cartTabButton = (RadioButton) findViewById(R.id.viewTabCart);
        cartTabButton.setOnClickListener(tabClickListener);
        cartCountView = (TextView) findViewById(R.id.viewTabCartCount);
        cartCountView.setVisibility(View.GONE);
        meTabButton = (RadioButton) findViewById(R.id.viewTabMe);
        meTabButton.setOnClickListener(tabClickListener);
        communityRedPoint = findViewById(R.id.viewTabCommunityRedPoint);
        boolean hasUnreadCommunityMessage = App.getInstance().getCommunityManager().hasUnreadMessages();
        communityRedPoint.setVisibility(hasUnreadCommunityMessage ? View.VISIBLE : View.GONE);
        meRedPoint = findViewById(R.id.viewTabMeRedPoint);

        homeFragment = new HomePageFragment();
        homeFragment.setTitle("tab homepage");
        homeFragment.setMainCallback(tabListener);
        categoryFragment = new CategoryFragment();
        categoryFragment.setTitle("tab category");
        communityFragment = new CommunityFragment();
        communityFragment.setTitle("tab community");
        communityFragment.setMainCallback(tabListener);
        cartFragment = new ShoppingCartFragment();
        cartFragment.setTitle("tab shopping cart");
        cartFragment.setMainTabCallback(tabListener);
        meFragment = new MeFragment();
        meFragment.setTitle("tab me");
        meFragment.setMainCallback(tabListener);

        // All five fragments are added and hidden in one transaction. selectTab then shows only
        // the initial one, so tab switches never add fragments again.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.viewFragmentContainer, homeFragment, fragmentTag(1));
        transaction.add(R.id.viewFragmentContainer, categoryFragment, fragmentTag(2));
        transaction.add(R.id.viewFragmentContainer, communityFragment, fragmentTag(3));
        transaction.add(R.id.viewFragmentContainer, cartFragment, fragmentTag(4));
        transaction.add(R.id.viewFragmentContainer, meFragment, fragmentTag(5));
        transaction.hide(homeFragment);
        transaction.hide(categoryFragment);
        transaction.hide(communityFragment);
        transaction.hide(cartFragment);
        transaction.hide(meFragment);
        transaction.commit();
        selectTab(initTab, false);

        // Removed again in onDestroy.
        App.getInstance().getNetworkManager().addListener(networkListener);

        if (login) {
            LoginActivity.startForResult(this, 1, null);
        }
        // Must be set before onResume, the network listener or reloadAllData call
        // startPushService.
        pushIntent = new Intent(this, PushService.class);
        welcomeDialog = new WelcomeDialogManager(this);
        welcomeDialog.start();
        cartCountSource = new DetailNotifyTask(this, dataListener);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getInstance().getNetworkManager().removeListener(networkListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent without INTENT_TAB switches to home.
        int fragment = intent.getIntExtra("INTENT_TAB", 1);
        selectTab(fragment, false);
        if (intent.getBooleanExtra("INTENT_LOGIN", false)) {
            LoginActivity.startForResult(this, 1, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPagePause(this);
        onFragmentHidden(currentFragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the push service again whenever it is not running at resume.
        if(!AppUtils.isServiceRunning(this, PushService.class.getName())){
            startPushService(false);
        }

        // The refreshing flag, set by LauncherActivity.onResume, forces a reload of home,
        // community and me. Without it, data reloads only when the need-refresh flag is set.
        if (tabDataManager.getRefreshing()) {
            tabDataManager.stopRefreshing();
            homeFragment.refreshData(BaseDataSource.LoadType.LocalAndNetwork);
            communityFragment.loadData(BaseDataSource.LoadType.LocalAndNetwork);
            meFragment.loadUserInfo(BaseDataSource.LoadType.LocalAndNetwork);
        } else {
            reloadAllData();
        }

        // These run on every resume, whichever branch ran above.
        updateCartLoginState();
        meFragment.loadUserInfo(BaseDataSource.LoadType.Local);
        meFragment.loadMenu(BaseDataSource.LoadType.LocalAndNetwork);
        meFragment.refreshMessageIcon();

        Analytics.onPageResume(this);
        onFragmentShown(currentFragment);
        refreshCartCount();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the keys that onCreate reads back, so a recreated activity returns to the
        // same tab and keeps its fallback for a cancelled cart login.
        outState.putInt("INTENT_TAB", currentTab);
        outState.putInt("INTENT_TAB_PRE", previousTab);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
