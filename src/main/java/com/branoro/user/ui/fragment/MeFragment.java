/*
 * Builds the personal-center screen: a release-to-refresh layout that wraps a RecyclerView of menu
 * entries, a title bar and a message-center icon. initViews runs from onCreateView and creates the
 * views and two loaders, a LoadProfileTask and a UserStateLoader. Both loaders report to the
 * single dataListener, and their data ends up in the adapter. The host calls setFragmentListener
 * and then onDataLoaded to start loading, and it gets new-message, login and refresh notifications
 * back. The message listener is added in onActivityCreated and removed in onDestroy, and
 * onActivityResult turns returning request codes into session refreshes and listener calls.
 */
package com.branoro.user.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.datasource.base.DataCallback;
import com.branoro.mall.datasource.base.LoadType;
import com.branoro.mall.util.PageTracker;
import com.branoro.mall.ui.activity.MainFragmentListener;
import com.branoro.mall.ui.common.BaseFragment;
import com.branoro.message.MessageListener;
import com.branoro.message.MessageManager;
import com.branoro.message.ui.activity.MessageCenterActivity;
import com.branoro.user.UserManager;
import com.branoro.user.model.UserProfile;
import com.branoro.user.model.menu.LoginResult;
import com.branoro.user.task.LoadProfileTask;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class MeFragment extends BaseFragment {

    View titleBar;
    TextView titleText;
    RecyclerView menuList;
    LinearLayoutManager layoutManager;
    /**
     * Pixel distance from the personal header's height down to the title bar's height, computed
     * once in initViews.
     */
    int headerHeight;
    /**
     * Reset to 0 by resetTitleBar together with the title bar's transparent state.
     */
    int scrollOffset;
    PtrFrameLayout refreshLayout;
    private com.branoro.user.ui.adapter.PersonalCenterAdapter adapter;

    private MessageManager messageManager;
    private MainFragmentListener fragmentListener;
    private LoadProfileTask userDataHelper;
    private com.branoro.user.task.UserStateLoader userState;

    private ImageView messageCenterIcon;

    private PtrHandler ptrHandler = new MeRefreshHandler(this);

    private RecyclerView.OnScrollListener scrollListener = new MeScrollListener(this);

    private com.branoro.user.ui.adapter.OnItemClickListener itemClickListener =
            new MenuItemClickListener(this);

    private MessageListener messageListener = new MeMessageListener(this);

    /**
     * One callback instance is given to both loaders in initViews, so results from either loader
     * arrive at the same object.
     */
    DataCallback dataListener = new MeDataCallback(this);

    public MeFragment() {
    }

    /**
     * Reads result.message, so result must not be null; the result goes to PageTracker before it
     * is logged.
     */
    private void onLoginResult(LoginResult result) {
        PageTracker.track(getActivity(), result);
        com.branoro.mall.log.LogUtil.log(MeFragment.class, result.message);
    }

    private void onUserStateChanged(com.branoro.user.task.UserStateLoader userState) {
        // When the loader reports an error, nothing is refreshed and the list keeps its previous
        // data.
        if (!userState.hasError()) {
            refreshUserInfo();
        }
    }

    private void onUserInfoChanged(LoadProfileTask user) {
        adapter.setData(user.getData());
    }

    private void updateMessageIcon(boolean hasUnreadMessage) {
        // Logged-out users always see the "no" icon, even when the manager reports unread
        // messages.
        if (hasUnreadMessage && UserManager.isLoggedIn()) {
            messageCenterIcon.setImageResource(R.drawable.icon_message_center_has);
        } else {
            messageCenterIcon.setImageResource(R.drawable.icon_message_center_no);
        }
    }

    private void initViews(View view) {

        // init refresh layout
        refreshLayout = (PtrFrameLayout) view.findViewById(R.id.viewRefreshLayout);
        // With pull-to-refresh off, the Ultra-PTR layout starts a refresh on release rather than
        // as soon as the pull passes the threshold.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setPtrHandler(ptrHandler);

        // init list
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        adapter = new com.branoro.user.ui.adapter.PersonalCenterAdapter();
        adapter.setOnItemClickListener(itemClickListener);
        menuList = (RecyclerView) view.findViewById(R.id.viewPersonalCenter);
        menuList.setLayoutManager(layoutManager);
        menuList.setAdapter(adapter);
        menuList.addOnScrollListener(scrollListener);

        // Both loaders need the Activity, so this must run after the fragment is attached;
        // onCreateView satisfies that.
        userDataHelper = new LoadProfileTask(getActivity(), dataListener);
        userState = new com.branoro.user.task.UserStateLoader(getActivity(), dataListener);

        messageCenterIcon = (ImageView) view.findViewById(R.id.messageCenterImage);
        messageCenterIcon.setOnClickListener(new MessageCenterClickListener(this));

        titleBar = view.findViewById(R.id.viewTitleBar);
        titleText = (TextView) view.findViewById(R.id.viewTitleText);
        // getDimension returns pixels as floats and the difference is truncated; for example 200.0
        // minus 48.0 gives 152.
        headerHeight = (int) (getActivity().getResources().getDimension(R.dimen.personalLayoutHeight) - getActivity()
                .getResources().getDimension(R.dimen.titleBarHeight));

    }

    private void refreshUserInfo() {
        // The new-message flag is pushed to the host first, then the adapter is filled with the
        // user-state data.
        refreshMessageCenter();
        adapter.setData(userState.getData());
    }

    private void refreshMessageCenter() {
        // True only when the user is logged in and the user-state data is non-empty according to
        // DataUtils; it is not sent anywhere until a listener has been set.
        boolean hasUnreadMessage = UserManager.isLoggedIn()
                && com.branoro.mall.helper.DataUtils.isNotEmpty(userState.getData());
        if (fragmentListener != null) {
            fragmentListener.setHasNewMessage(hasUnreadMessage);
        }
    }

    public void refreshMessages() {
        // Needs messageManager, which is assigned in onActivityCreated.
        updateMessageIcon(messageManager.hasUnreadMessage());
    }

    // Load data on activity onDataLoaded.
    public void onDataLoaded(LoadType loadType) {
        // Both loads use the same LoadType; their results arrive later through dataListener, while
        // the icon update reads the message manager right away.
        loadPersonalData(loadType);
        loadUserState(loadType);
        refreshMessages();
    }

    public void setFragmentListener(MainFragmentListener listener) {
        this.fragmentListener = listener;
    }

    public void resetTitleBar() {
        scrollOffset = 0;
        // Alpha 0 makes the bar fully transparent while keeping its color components for later
        // fades.
        titleBar.setBackgroundColor(Color.argb(0, 0, 146, 216));
        titleText.setVisibility(View.GONE);
    }

    public void loadPersonalData(LoadType loadType) {
        if (UserManager.isLoggedIn()) {
            userDataHelper.load(loadType);
        } else {
            // The cast selects the UserProfile overload of setData, which clears the list for
            // logged-out users without starting a load.
            adapter.setData((UserProfile) null);
        }
    }

    public void loadUserState(LoadType loadType) {
        // Unlike loadPersonalData, this runs whether or not the user is logged in.
        userState.load(loadType);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        messageManager = MessageManager.getInstance(getActivity());
        // This registration is paired with the removeListener in onDestroy.
        messageManager.addListener(messageListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1, 2 and 4 with RESULT_OK refresh the session and call onLogin; code 4 also opens
        // the message center afterwards; code 3 only calls onRefresh; any other code goes to the
        // superclass.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                App.getInstance().getSession().refresh();
                if (fragmentListener != null) {
                    fragmentListener.onLogin();
                }
            }
        } else if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                App.getInstance().getSession().refresh();
                if (fragmentListener != null) {
                    fragmentListener.onLogin();
                }
                MessageCenterActivity.start(getActivity());
            }
        } else if (requestCode == 2) {
            // Runs before the result check, so the loading dialog closes whether the result is OK
            // or cancelled.
            hideLoadingDialog();
            if (resultCode == Activity.RESULT_OK) {
                App.getInstance().getSession().refresh();
                if (fragmentListener != null) {
                    fragmentListener.onLogin();
                }
            } else {
                App.getInstance().onLoginCanceled();
            }
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                if (fragmentListener != null) {
                    fragmentListener.onRefresh();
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
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_me, container, false);
        initViews(v);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
