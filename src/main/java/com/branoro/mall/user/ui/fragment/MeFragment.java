/*
 * Shows the account tab: a pull-to-refresh list whose adapter gets user info and menu sections
 * from two loaders, plus a message-center icon and a title bar that fades in as the list scrolls.
 * Both loaders report to one DataSourceListener, which ends the pull-to-refresh on network results
 * and routes each result to a handler by its source type. Views and loaders are built in
 * onCreateView, and the MessageCenter is obtained in onActivityCreated, so refreshData and
 * refreshMessageIcon need both to have run first. Clicks that need a signed-in user open the login
 * screen with request code 1 or 4, which onActivityResult handles along with codes 2 and 3.
 */
package com.branoro.mall.user.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.tracking.StatisticManager;
import com.branoro.mall.base.ui.activity.MainActivity;
import com.branoro.mall.base.ui.common.BaseFragment;
import com.branoro.mall.message.model.Message2;
import com.branoro.mall.message.model.Session;
import com.branoro.mall.message.ui.activity.MessageCenterActivity;
import com.branoro.mall.user.mine.MineItem;
import com.branoro.mall.user.remote.ClickNotifySource;
import com.branoro.mall.user.remote.MineDataTask;
import com.branoro.mall.user.remote.UserInfoSource;
import com.branoro.mall.user.ui.activity.LoginActivity;
import com.branoro.mall.user.ui.activity.ProfileActivity;
import com.branoro.mall.user.ui.adapter.MeAdapter;
import com.branoro.mall.user.model.UserInfo;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.util.RedDotChecker;
import com.branoro.mall.util2.Analytics;
import com.branoro.mall.util2.ClickUtils;
import com.branoro.mall.util2.ToastUtils;
import com.branoro.mall.util2.UrlRouter;
import com.branoro.mall.message.MessageCenter;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class MeFragment extends BaseFragment {

    private PtrFrameLayout refreshLayout;
    private RecyclerView personalCenterList;
    private LinearLayoutManager layoutManager;
    private MeAdapter menuAdapter;
    private UserInfoSource userInfoLoader;
    private MineDataTask menuLoader;
    private ImageView messageCenterImage;
    /**
     * May stay null, so every use below checks it first.
     */
    private MainActivity.TabListener mainCallback;

    private MessageCenter messageManager;

    private View titleBar;
    private TextView titleText;
    /**
     * Pixel distance over which the title bar goes from transparent to opaque; set in initViews.
     */
    private int scrollDistance;
    /**
     * Last offset computed by the scroll listener; resetTitleBar sets it back to 0.
     */
    private int scrollY;

    private PtrHandler refreshHandler = new PtrHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // The spinner stops only when a network result or error reaches dataSourceListener.
            refreshData(BaseDataSource.LoadType.LocalAndNetwork);
            if (mainCallback != null) {
                mainCallback.onCartRefresh();
            }
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // Pull is allowed only when the list content is at its top.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        private int computeScrollY() {
            View child = personalCenterList.getChildAt(0);
            // Scroll offset derived by assuming every row has the first visible row's height; e.g.
            // row index 2, height 100 and bottom 70 gives 3*100-70=230. Needs at least one
            // attached child, otherwise child is null.
            return (layoutManager.findFirstVisibleItemPosition() + 1) * child.getHeight() - layoutManager.getDecoratedBottom(child);
        }


        // Title bar alpha, always kept in the range 0 to 255.
        private int alpha;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollY = computeScrollY();
            // Below 10 px the bar stays clear; between that and scrollDistance it scales linearly,
            // e.g. scrollDistance 400 and scrollY 200 give 200*255/400=127.5, truncated to 127.
            if (scrollY < 10) {
                alpha = 0;
            } else if (scrollY >= scrollDistance) {
                alpha = 255;
            } else {
                alpha = (int) (scrollY * 255.0f / scrollDistance);
            }

            // Only the alpha changes; the color channels are fixed.
            titleBar.setBackgroundColor(Color.argb(alpha, 0x00, 0x92, 0xD8));

            // The title text appears only once the bar is nearly opaque.
            if (alpha > 235) {
                titleText.setVisibility(View.VISIBLE);
            } else {
                titleText.setVisibility(View.GONE);
            }
        }
    };

    private MeAdapter.MeActionListener menuClickListener = new MeAdapter.MeActionListener() {
        @Override
        public void onUserInfoClick(UserInfo user) {
            if (ClickUtils.isDoubleClick()) {
                return;
            }
            if (UserManager.isLoggedIn()) {
                ProfileActivity.start(getActivity());
            } else {
                // Request code 1 makes onActivityResult flag a refresh and ask the main callback
                // to reload after a successful login.
                LoginActivity.startFromFragment(MeFragment.this,
                        1, null);
            }
        }

        @Override
        public void onLinkClick(String link) {
            if (ClickUtils.isDoubleClick()) {
                return;
            }
            if (UserManager.isLoggedIn()) {
                // A logged-in user with an empty link gets no action.
                if (!TextUtils.isEmpty(link)) {
                    UrlRouter.openLink((Object) getActivity(), link);
                }
            } else {
                LoginActivity.startFromFragment(MeFragment.this,
                        1, null);
            }
        }

        @Override
        public void onItemClick(MineItem item) {
            if (ClickUtils.isDoubleClick()) {
                return;
            }
            // Items that do not need login open for logged-out users too; an item with an empty
            // link does nothing.
            if (item.needLogin && !UserManager.isLoggedIn()) {
                LoginActivity.startFromFragment(MeFragment.this,
                        1, null);
            } else if (!TextUtils.isEmpty(item.link)) {
                UrlRouter.openLink((Object) getActivity(), item.link);
                // Analytics are recorded only when a link was actually opened.
                handleMenuItem(item);
                if (item.needCallback) {
                    // The result comes back through dataSourceListener; as neither type branch
                    // matches, it only stops the refresh spinner.
                    new ClickNotifySource(getActivity(), item.id, dataSourceListener)
                            .load(BaseDataSource.LoadType.Network);
                }
            }
        }
    };

    /**
     * 消息通知
     */
    private MessageCenter.MessageListener messageListener = new MessageCenter
            .MessageListener() {

        @Override
        public void onMessageAdded(Session session, Message2 message) {
            refreshMessageIcon();
        }
    };

    private DataSourceListener dataSourceListener = new DataSourceListener() {
        @Override
        public void onDataChanged(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType) {
            // Local results leave the spinner running, since a LocalAndNetwork load still awaits
            // its network part.
            if (loadType == BaseDataSource.LoadType.Network) {
                refreshLayout.refreshComplete();
            }
            if (dataSource instanceof UserInfoSource) {
                onUserInfoLoaded((UserInfoSource) dataSource);
            } else if (dataSource instanceof MineDataTask) {
                onMenuDataLoaded((MineDataTask) dataSource);
            }
        }

        @Override
        public void onError(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType, int errorRes) {
            if (loadType == BaseDataSource.LoadType.Network) {
                refreshLayout.refreshComplete();
            }
            // Errors from any source and any load type are shown as a toast from the given string
            // resource.
            ToastUtils.showCustomToastRes(getActivity(), errorRes);
        }
    };

    private void handleMenuItem(MineItem item) {
        //统计数据
        Analytics.onMenuClick(getActivity(), item);

        StatisticManager.logEvent(MeFragment.class, item.title);
    }

    private void onMenuDataLoaded(MineDataTask dataSource) {
        // The adapter is reset only when the menu data actually changed.
        if (!dataSource.isUnchanged()) {
            refreshMenu();
        }
    }

    private void onUserInfoLoaded(UserInfoSource dataSource) {
        menuAdapter.setUserInfo(dataSource.getUserInfo());
    }

    /**
     * The "has" icon shows only when hideNewPoint is true and the user is logged in; otherwise the
     * "no" icon.
     */
    private void updateMessageIcon(boolean hideNewPoint) {
        if (hideNewPoint && UserManager.isLoggedIn()) {
            messageCenterImage.setImageResource(R.drawable.icon_message_center_has);
        } else {
            messageCenterImage.setImageResource(R.drawable.icon_message_center_no);
        }
    }

    private void initViews(View view) {
        //1. 设置刷新layout
        refreshLayout = (PtrFrameLayout) view.findViewById(R.id.viewRefreshLayout);
        // The refresh starts when the user releases the pull, not as soon as the threshold is
        // reached.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setPtrHandler(refreshHandler);

        //2. 设置RecycleViewList
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
                false);
        menuAdapter = new MeAdapter();
        menuAdapter.setListener(menuClickListener);

        personalCenterList = (RecyclerView) view.findViewById(R.id.viewPersonalCenter);
        personalCenterList.setLayoutManager(layoutManager);
        personalCenterList.setAdapter(menuAdapter);
        personalCenterList.addOnScrollListener(scrollListener);

        //3. 设置加载器
        userInfoLoader = new UserInfoSource(getActivity(), dataSourceListener);
        menuLoader = new MineDataTask(getActivity(), dataSourceListener);

        //4. 消息中心
        messageCenterImage = (ImageView) view.findViewById(R.id.messageCenterImage);
        messageCenterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isDoubleClick()) {
                    return;
                }
                if (UserManager.isLoggedIn()) {
                    MessageCenterActivity.start(getActivity());
                } else {
                    // Request code 4 makes onActivityResult open the message center after a
                    // successful login.
                    LoginActivity.startFromFragment(MeFragment.this,
                            4, null);
                }
            }
        });

        //5. 设置标题栏透明度变化
        titleBar = view.findViewById(R.id.viewTitleBar);
        titleText = (TextView) view.findViewById(R.id.viewTitleText);
        // Header height minus title bar height, e.g. 200 px and 48 px give 152 px of scroll before
        // the bar is fully opaque.
        scrollDistance = (int) (getActivity().getResources().getDimension(R.dimen
                .personalLayoutHeight) - getActivity().getResources().getDimension(R.dimen
                .titleBarHeight));
    }

    private void refreshMenu() {
        // The red point is updated before the adapter receives the same sections.
        checkMessageStatus();
        menuAdapter.setMenuGroups(menuLoader.getMineSections());
    }

    private void checkMessageStatus() {
        // Unread menu items count only for a logged-in user.
        boolean hasUnread = UserManager.isLoggedIn()
                && RedDotChecker.hasAnyUnread(menuLoader.getMineSections());
        if (mainCallback != null) {
            mainCallback.onMeRedPointChanged(hasUnread);
        }
    }

    /**
     * Needs both initViews and onActivityCreated to have run, as it uses the loaders and
     * messageManager.
     */
    public void refreshData(BaseDataSource.LoadType loadType) {
        loadUserInfo(loadType);
        loadMenu(loadType);
        refreshMessageIcon();
    }

    public void setMainCallback(MainActivity.TabListener mainCallback) {
        this.mainCallback = mainCallback;
    }

    public void loadUserInfo(BaseDataSource.LoadType loadType) {
        // When logged out, the user info is cleared locally and no load is made.
        if (UserManager.isLoggedIn()) {
            userInfoLoader.load(loadType);
        } else {
            menuAdapter.setUserInfo(null);
        }
    }

    public void loadMenu(BaseDataSource.LoadType loadType) {
        menuLoader.load(loadType);
    }

    public void refreshMessageIcon() {
        // The unread flag is what updateMessageIcon receives as hideNewPoint.
        updateMessageIcon(messageManager.hasUnread());
    }

    /**
     * Resets only the bar and the stored offset; the list itself is not scrolled.
     */
    public void resetTitleBar() {
        scrollY = 0;
        titleBar.setBackgroundColor(Color.argb(0, 0x00, 0x92, 0xD8));
        titleText.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        messageManager = MessageCenter.getInstance(getActivity());
        // Paired with removeListener in onDestroy.
        messageManager.addListener(messageListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1 and 4 follow login; code 2 dismisses loading and logs out on any non-OK result;
        // code 3 only reloads on OK; other codes go to the superclass.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                App.getInstance().getAppUtils().setNeedRefresh(true);
                if (mainCallback != null) {
                    mainCallback.onDataReload();
                }
            }
        } else if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                App.getInstance().getAppUtils().setNeedRefresh(true);
                if (mainCallback != null) {
                    mainCallback.onDataReload();
                }
                MessageCenterActivity.start(getActivity());
            }
        } else if (requestCode == 2) {
            dismissLoading();
            if (resultCode == Activity.RESULT_OK) {
                App.getInstance().getAppUtils().setNeedRefresh(true);
                if (mainCallback != null) {
                    mainCallback.onDataReload();
                }
            } else {
                App.getInstance().logout();
            }
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                if (mainCallback != null) {
                    mainCallback.onDataReload();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the framework adds the returned view to the container.
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in onActivityCreated.
        messageManager.removeListener(messageListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
