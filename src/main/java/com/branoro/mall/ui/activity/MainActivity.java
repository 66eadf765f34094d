/*
 * Hosts five tab fragments in one container and switches between them by hiding the old one and
 * showing the new one. onCreate drops any fragments restored under the tags "tab1" to "tab5", adds
 * fresh hidden instances and then shows the start tab through selectTab. TabState from App is
 * shared with other screens: its flags decide in switchTab, refreshAll and onResume whether a tab
 * reloads from local data, from network data or not at all. Login results come back through
 * onActivityResult, which sets the login-changed flag before calling refreshAll. The cart badge
 * and cart page follow the login state and cartDataSource.
 */
package com.branoro.mall.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.branoro.community.ui.fragment.CommunityFragment;
import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.datasource.CartDataSource;
import com.branoro.mall.notification.PushService;
import com.branoro.mall.push.PushHelper;
import com.branoro.mall.stat.PageTracker;
import com.branoro.mall.ui.common.BaseActivity;
import com.branoro.mall.ui.common.BaseFragment;
import com.branoro.mall.ui.fragment.CategoryFragment;
import com.branoro.mall.ui.fragment.HomePageFragment;
import com.branoro.mall.ui.fragment.WebFragment;
import com.branoro.mall.ui.utils.TabState;
import com.branoro.mall.ui.view.TitleBarView;
import com.branoro.mall.update.UpdateChecker;
import com.branoro.mall.util.AppUtils2;
import com.branoro.mall.util.ScreenUtils;
import com.branoro.mall.util.SessionTracker;
import com.branoro.mall.util.UrlRouter;
import com.branoro.user.UserManager;
import com.branoro.user.ui.activity.LoginActivity;
import com.branoro.user.ui.fragment.MeFragment;

/**
 * 主页（主节点的管理：首页、分类、社区、购物车、我）
 */
public class MainActivity extends BaseActivity {

    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Same TabState instance that LauncherActivity marks, taken from App in onCreate.
     */
    private TabState tabState;

    private HomePageFragment homePageFragment;
    CategoryFragment categoryFragment;
    private CommunityFragment communityFragment;
    private WebFragment cartFragment;
    private MeFragment meFragment;
    View tabBar;
    private RadioButton homeTab;
    private RadioButton categoryTab;
    private RadioButton communityTab;
    private RadioButton cartTab;
    private RadioButton meTab;

    private View communityRedPoint;
    View meRedPoint;
    private TextView cartCountView;

    private Intent pushIntent;

    /**
     * Tab to go back to when the cart login is cancelled. It stays 0 until the first real switch,
     * and onActivityResult then falls back to the home tab.
     */
    private int previousTab;

    /**
     * Tab index from 1 to 5. It starts at 0, so the first selectTab from onCreate never hits the
     * early return in switchTab.
     */
    private int currentTab;

    private BaseFragment currentFragment;


    /**
     * Switches without the extra SessionTracker page record that a true start flag adds.
     */
    private void selectTab(int tabIndex, boolean toShow) {
        switchTab(tabIndex, toShow, false);
    }

    UpdateChecker updateChecker;
    private MainFragmentListener fragmentListener = new MainPushListener(this);


    /**
     * Selecting the tab already shown does nothing, so repeated taps cause no reload or logging.
     * previousTab is saved before currentTab is overwritten. For an index outside 1 to 5,
     * fragmentForTab throws IllegalArgumentException after both fields already hold the new
     * values.
     */
    private void switchTab(int tabIndex, boolean toShow, boolean start) {
        if (currentTab == tabIndex) {
            return;
        }
        previousTab = currentTab;

        BaseFragment oldFragment = currentFragment;

        currentTab = tabIndex;
        currentFragment = fragmentForTab(tabIndex);

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        if (oldFragment != null) {
            fragmentTransaction.hide(oldFragment);
        }
        fragmentTransaction.show(currentFragment);
        // Allows the switch even after the state has been saved, as when it runs from
        // onActivityResult or onNewIntent.
        fragmentTransaction.commitAllowingStateLoss();
        // Keeps exactly one radio button checked, the one matching currentTab.
        homeTab.setChecked(currentTab == 1);
        categoryTab.setChecked(currentTab == 2);
        communityTab.setChecked(currentTab == 3);
        cartTab.setChecked(currentTab == 4);
        meTab.setChecked(currentTab == 5);

        // 加载数据
        if (currentTab == 3) {
            if (toShow) {
                if (tabState.isCommunityRefreshNeeded()) {
                    communityFragment.refreshAll(com.branoro.mall.datasource.base.LoadType.LocalAndNetwork);
                    tabState.clearCommunityRefresh();
                } else {
                    communityFragment.refreshAll(com.branoro.mall.datasource.base.LoadType.Local);
                }
            }
            App.getInstance().getRedPointState().setCommunityRedPointShown(false);
            communityRedPoint.setVisibility(View.GONE);
        } else if (currentTab == 5) {
            // The Me refresh flag is cleared, but the Me data loads from local and network sources
            // whether it was set or not.
            if (toShow) {
                if (tabState.isMeRefreshNeeded()) {
                    tabState.clearMeRefresh();
                }
                meFragment.onDataLoaded(com.branoro.mall.datasource.base.LoadType.LocalAndNetwork);
            }
        } else if (currentTab == 1) {
            if (toShow) {
                if (tabState.isHomeRefreshNeeded()) {
                    homePageFragment.loadWithType(com.branoro.mall.datasource.base.LoadType.LocalAndNetwork);
                    tabState.clearHomeRefresh();
                }
            }
            // Called directly because hiding and showing a fragment does not run its own lifecycle
            // resume.
            homePageFragment.onResume();

        } else if (currentTab == 4) { // 购物车
            // Logged-out users are sent to login. A cancelled login brings them back to
            // previousTab through onActivityResult.
            if (UserManager.isLoggedIn()) {
                refreshCart();
            } else {
                LoginActivity.startForResult(MainActivity.this, REQUEST_CART_LOGIN, "");
            }
        }

        // Each switch logs a click event and then closes the old fragment's page record before
        // opening the new one.
        logTabClick(currentTab);
        logFragmentHidden(oldFragment);
        logFragmentShown(currentFragment);
        if (start) {
            SessionTracker.trackPage(this, currentFragment.getPageTitle());
        }
    }


    /**
     * Opens on the home tab with no login request.
     */
    public static void start(Context context) {
        start(context, TAB_HOME_PAGE);
    }

    public static void start(Context context, int tabIndex) {
        Intent startIntent = createTabIntent(context, tabIndex, false);
        context.startActivity(startIntent);
    }

    public static void start(Context context, int tabIndex, boolean jumpToCart) {
        Intent startIntent = createTabIntent(context, tabIndex, jumpToCart);
        context.startActivity(startIntent);
    }

    private View.OnClickListener tabClickListener = new MainTabClickListener(this);


    private com.branoro.mall.event.CartListener cartListener = new MainCartListener(this);

    /**
     * Hidden when the count is zero or the user is logged out. Counts over 99 are capped: 150
     * shows "99+" and 7 shows "7".
     */
    private void updateCartBadge(com.branoro.mall.datasource.CartDataSource cartDataSource) {
        final int itemCount = cartDataSource.getCount();
        if (itemCount > 0 && UserManager.isLoggedIn()) {
            cartCountView.setVisibility(View.VISIBLE);
            String label = itemCount > 99 ? "99+" : String.valueOf(itemCount);
            cartCountView.setText(label);
        } else {
            cartCountView.setVisibility(View.GONE);
        }
    }


    /**
     * pushIntent is only assigned near the end of onCreate, so this must run after onCreate, as it
     * does from onResume and refreshAll.
     */
    private void startPushService(boolean isLoginState) {
        pushIntent.putExtra("isLoginState", isLoginState);
        startService(pushIntent);
    }

    public static final String INTENT_TAB = "INTENT_TAB";

    private static final String INTENT_LOGIN = "INTENT_LOGIN";

    private static final String DATA_CALLBACK_URL = "DATA_CALLBACK_URL";

    /**
     * Compared without regard to case against the normalized current URL in refreshCart, to decide
     * between a reload and a new load.
     */
    private static final String URL_CART = "https://shop.example/cart";

    public static final int TAB_HOME_PAGE = 1;

    /**
     * The three request codes must stay distinct, because onActivityResult dispatches on them
     * alone.
     */
    private static final int REQUEST_MALL_LOGIN_FROM_TAB = 1;

    private static final int REQUEST_CART_LOGIN = 2;

    private static final int REQUEST_PUSH = 3;

    private PushHelper pushHelper;

    /**
     * INTENT_LOGIN carries the jumpToCart argument, and both onCreate and onNewIntent read it as a
     * request to open login. FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an existing
     * MainActivity in the task.
     */
    public static Intent createTabIntent(Context context, int tabIndex, boolean jumpToCart) {
        Intent tabIntent = new Intent(context, MainActivity.class);
        tabIntent.putExtra(INTENT_TAB, tabIndex);
        tabIntent.putExtra(INTENT_LOGIN, jumpToCart);
        tabIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return tabIntent;
    }

    /**
     * Gives "tab3" for 3. These tags let onCreate find and remove fragments restored by the
     * FragmentManager.
     */
    private String tagForTab(int tabIndex) {
        return "tab" + String.valueOf(tabIndex);
    }

    private com.branoro.mall.datasource.base.DataCallback dataListener = new MainDataListener(this);

    /**
     * Maps indexes 1 to 5 to home, category, community, cart and me. Any other index throws.
     */
    private BaseFragment fragmentForTab(int tabIndex) {
        BaseFragment fragment;
        switch (tabIndex) {
            case 1:
                fragment = homePageFragment;
                break;
            case 2:
                fragment = categoryFragment;
                break;
            case 3:
                fragment = communityFragment;
                break;
            case 4:
                fragment = cartFragment;
                break;
            case 5:
                fragment = meFragment;
                break;
            default:
                throw new IllegalArgumentException(String.format("no such tab for index(%s), check your code.", currentTab));
        }
        return fragment;
    }

    CartDataSource cartDataSource;

    /**
     * Does nothing when logged out. Otherwise it refreshes the cart count data and either reloads
     * the cart page, when it is already there, or navigates the web fragment to it.
     */
    private void refreshCart() {
        if (UserManager.isLoggedIn()) {
            String currentUrl = AppUtils2.normalizeUrl(cartFragment.getCurrentUrl());
            cartDataSource.load(com.branoro.mall.datasource.base.LoadType.LocalAndNetwork);

            if (URL_CART.equalsIgnoreCase(currentUrl)) {
                cartFragment.reload();
            } else {

                cartFragment.loadUrl(URL_CART);
            }
        }
    }

    /**
     * Acts only while the login-changed flag is set. The flag is cleared before the reloads, so a
     * later onResume will not repeat them. The cart content shows or hides to follow the current
     * login state.
     */
    public void refreshAll() {
        if (tabState.isLoginChanged()) {
            //-- 启动推送服务
            startPushService(true);

            tabState.clearLoginChanged();

            //-- 刷新 首页/商城 数据
            homePageFragment.loadWithType(com.branoro.mall.datasource.base.LoadType.LocalAndNetwork);

            //-- 刷新 社区 数据
            communityFragment.refreshAll(com.branoro.mall.datasource.base.LoadType.LocalAndNetwork);

            //-- 刷新 我 数据
            meFragment.onDataLoaded(com.branoro.mall.datasource.base.LoadType.LocalAndNetwork);
            meFragment.resetTitleBar();

            if (UserManager.isLoggedIn()) {
                cartFragment.setContentVisible(true);

            } else {
                cartFragment.setContentVisible(false);
            }
        }
    }

    private void logTabClick(int tabIndex) {
        switch (tabIndex) {
            case 1:
                PageTracker.trackEvent(MainActivity.class, "TAB_HOMEPAGE_CLICK");
                break;
            case 2:
                PageTracker.trackEvent(MainActivity.class, "TAB_CATEGORY_CLICK");
                break;
            case 3:
                PageTracker.trackEvent(MainActivity.class, "TAB_COMMUNITY_CLICK");
                break;
            case 4:
                PageTracker.trackEvent(MainActivity.class, "TAB_SHOPPING_CART_CLICK");
                break;
            case 5:
                PageTracker.trackEvent(MainActivity.class, "TAB_ME_CLICK");
                break;
            default:
                throw new IllegalArgumentException(String.format("no such tab for index(%s), check your code.", tabIndex));
        }
    }

    private com.branoro.mall.ui.fragment.CartFragmentListener cartFragmentListener = new MainCartFragmentListener(this);

    /**
     * Paired with logFragmentHidden. onPause ends the current page record and onResume starts it
     * again.
     */
    protected void logFragmentShown(BaseFragment fragment) {
        if (fragment != null) {
            PageTracker.trackPageStart(fragment.getPageTitle());
        }
    }

    protected void logFragmentHidden(BaseFragment fragment) {
        if (fragment != null) {
            PageTracker.trackPageEnd(fragment.getPageTitle());
        }
    }


    @Override
    public void finish() {
        super.finish();

        // Tells App that the main screen is closing.
        App.getInstance().onMainFinish();
    }

    /**
     * A successful tab login opens any callback URL and then sets login-changed, so the guard in
     * refreshAll passes. A cancelled cart login returns to previousTab, or to home when none was
     * recorded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_MALL_LOGIN_FROM_TAB) {
            if (resultCode == Activity.RESULT_OK) {
                String jumpUrl = data.getStringExtra(DATA_CALLBACK_URL);
                if (!TextUtils.isEmpty(jumpUrl)) {
                    UrlRouter.open((Object) this, jumpUrl);
                }

                App.getInstance().getTabState().setLoginChanged();

                refreshAll();
            }
        } else if (requestCode == REQUEST_CART_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                refreshCart();
                App.getInstance().getTabState().setLoginChanged();
                refreshAll();
            } else {
                selectTab(previousTab != 0 ? previousTab : TAB_HOME_PAGE, false);
            }
        } else if (requestCode == REQUEST_PUSH) {
            if (resultCode == Activity.RESULT_OK) {
                pushHelper.onActivityResultOk();
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the shown fragment, other than the Me tab, reports loading
        // enabled. Otherwise AppUtils2.handleExit decides how to leave.
        if (currentFragment != null
                && currentFragment != meFragment
                && currentFragment.isLoadingEnabled()) {

        } else {
            AppUtils2.handleExit(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ScreenUtils.initWindow(this);
        Intent intent = getIntent();
        int initTab = intent.getIntExtra(INTENT_TAB, TAB_HOME_PAGE);
        boolean isLogin = intent.getBooleanExtra(INTENT_LOGIN, false);
        int currentTabIndex;
        // A saved tab takes precedence over the intent extra, so recreation returns to the tab
        // last shown.
        if (savedInstanceState != null) {
            currentTabIndex = savedInstanceState.getInt(INTENT_TAB, TAB_HOME_PAGE);
        } else {
            currentTabIndex = initTab;
        }

        tabState = App.getInstance().getTabState();

        // tab
        tabBar = findViewById(R.id.viewTab);
        // The tab bar starts hidden here.
        tabBar.setVisibility(View.GONE);

        // 主页
        homeTab = (RadioButton) findViewById(R.id.viewTabHomePage);
        homeTab.setOnClickListener(tabClickListener);

        // 分类
        categoryTab = (RadioButton) findViewById(R.id.viewTabCategory);
        categoryTab.setOnClickListener(tabClickListener);


        // 社区
        communityTab = (RadioButton) findViewById(R.id.viewTabCommunity);
        communityTab.setOnClickListener(tabClickListener);

        //购物车
        cartTab = (RadioButton) findViewById(R.id.viewTabCart);
        cartTab.setOnClickListener(tabClickListener);
        cartCountView = (TextView) findViewById(R.id.viewTabCartCount);
        cartCountView.setVisibility(View.GONE);

        // 我
        meTab = (RadioButton) findViewById(R.id.viewTabMe);
        meTab.setOnClickListener(tabClickListener);

        // 社区小红点
        communityRedPoint = findViewById(R.id.viewTabCommunityRedPoint);
        boolean toShowRedPoint = App.getInstance().getRedPointState().isCommunityRedPointShown();
        communityRedPoint.setVisibility(toShowRedPoint ? View.VISIBLE : View.GONE);


        // 我的小红点
        meRedPoint = findViewById(R.id.viewTabMeRedPoint);

        // 主页
        homePageFragment = new HomePageFragment();
        homePageFragment.setPageTitle("tab homepage");
        homePageFragment.setActivityCallback(fragmentListener);


        // 分类
        categoryFragment = new CategoryFragment();
        categoryFragment.setPageTitle("tab category");

        // 社区
        communityFragment = new CommunityFragment();
        communityFragment.setPageTitle("tab community");
        communityFragment.setTabBar(fragmentListener);

        // 购物车
        cartFragment = new WebFragment();
        cartFragment.setPageTitle("tab shopping cart");
        cartFragment.setPageListener(cartFragmentListener);

        // 我
        meFragment = new MeFragment();
        meFragment.setPageTitle("tab me");
        meFragment.setFragmentListener(fragmentListener);


        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Fragments restored after recreation are removed, so that only the new instances
        // referenced by the fields sit in the container.
        for (int i = 1; i <= 5; i++) {
            Fragment restored = fragmentManager.findFragmentByTag(tagForTab(i));
            if (restored != null) {
                fragmentTransaction.remove(restored);
            }
        }

        fragmentTransaction.add(R.id.viewFragmentContainer, homePageFragment, tagForTab(1));
        fragmentTransaction.add(R.id.viewFragmentContainer, categoryFragment, tagForTab(2));
        fragmentTransaction.add(R.id.viewFragmentContainer, communityFragment, tagForTab(3));
        fragmentTransaction.add(R.id.viewFragmentContainer, cartFragment, tagForTab(4));
        fragmentTransaction.add(R.id.viewFragmentContainer, meFragment, tagForTab(5));

        // All five start hidden, and selectTab shows exactly one.
        fragmentTransaction.hide(homePageFragment);
        fragmentTransaction.hide(categoryFragment);
        fragmentTransaction.hide(communityFragment);
        fragmentTransaction.hide(cartFragment);
        fragmentTransaction.hide(meFragment);

        fragmentTransaction.commit();

        // The cart source is created before the first tab switch, because refreshCart and
        // onResume use it.
        cartDataSource = new com.branoro.mall.datasource.CartDataSource(this, dataListener);

        //页面切换
        selectTab(currentTabIndex, false);

        // Registered here and removed in onDestroy.
        App.getInstance().getCartNotifier().addListener(cartListener);

        //版本更新
        updateChecker = new UpdateChecker(this, true);
        updateChecker.check();

        if (isLogin) {
            LoginActivity.startForResult(this, REQUEST_MALL_LOGIN_FROM_TAB, null);
        }

        // Created after selectTab, so the tab switch in onCreate never reaches startPushService.
        pushIntent = new Intent(this, PushService.class);
        pushHelper = new PushHelper(this);
        pushHelper.register();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        App.getInstance().getCartNotifier().removeListener(cartListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra means home, and switchTab ignores the tab that is already current.
        int targetTab = intent.getIntExtra(INTENT_TAB, TAB_HOME_PAGE);
        selectTab(targetTab, false);
        if (intent.getBooleanExtra(INTENT_LOGIN, false)) {
            LoginActivity.startForResult(this, REQUEST_MALL_LOGIN_FROM_TAB, null);
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        SessionTracker.trackPause(this);

        logFragmentHidden(currentFragment);
    }


    @Override
    public void onResume() {
        super.onResume();

        //-- 推送服务未运行时启动
        if (!AppUtils2.isServiceRunning(MainActivity.this, PushService.class.getName())) {
            startPushService(false);
        }

        // Set by LauncherActivity.onResume. In that case every tab reloads. Otherwise refreshAll
        // reloads only after a login change.
        if (tabState.isNeedRefreshAll()) {
            tabState.clearNeedRefreshAll();
            //-- 刷新 首页/商城 数据
            homePageFragment.loadWithType(com.branoro.mall.datasource.base.LoadType.LocalAndNetwork);

            //-- 刷新 社区 数据
            communityFragment.refreshAll(com.branoro.mall.datasource.base.LoadType.LocalAndNetwork);

            //-- 刷新 我 数据
            meFragment.loadPersonalData(com.branoro.mall.datasource.base.LoadType.LocalAndNetwork);

        } else {
            refreshAll();
        }

        // The Me data is read on every resume, whichever branch ran above.
        meFragment.loadPersonalData(com.branoro.mall.datasource.base.LoadType.Local);
        meFragment.loadUserState(com.branoro.mall.datasource.base.LoadType.LocalAndNetwork);

        meFragment.refreshMessages();
        //-- 埋点
        SessionTracker.trackResume(this);

        logFragmentShown(currentFragment);

        // Logged-out users get no count request, and their badge is hidden directly.
        if (UserManager.isLoggedIn()) {
            cartDataSource.load(com.branoro.mall.datasource.base.LoadType.LocalAndNetwork);
        } else {
            cartCountView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back under the same key in onCreate.
        outState.putInt(INTENT_TAB, currentTab);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reapplied on every start, so the cart web fragment keeps a visible title bar reading the
        // cart title.
        TitleBarView cartTitle = cartFragment.getTitleBar();
        cartTitle.setVisibility(View.VISIBLE);
        cartTitle.setTitleText(R.string.shopping_cart);
    }

}
