/*
 * Drives the community tab: a title bar with a message-center button, a list fed by the banner,
 * recommend and feed loaders, and a bottom editor for replying to sections and comments. Loaders
 * and requests report to userSectionCallback or commentCallback, and each listener object is built
 * with this fragment. It registers with MessageManager when its view is created and unregisters in
 * onDestroy. Actions that need a login store pendingAction, open login with request code 100 and
 * resume in onActivityResult. The host's tab bar, given through setTabBar, is hidden while the
 * editor is open and refreshed after login.
 */
package com.branoro.community.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.community.datasource.CommentDeleteRequest;
import com.branoro.community.datasource.CommentPageLoader;
import com.branoro.community.datasource.CommentPostRequest;
import com.branoro.community.datasource.CommunityBannerLoader;
import com.branoro.community.datasource.FeedLoader;
import com.branoro.community.datasource.RecommendLoader;
import com.branoro.community.datasource.SectionActionRequest;
import com.branoro.community.datasource.SignTaskLoader;
import com.branoro.community.datasource.UserInfoLoader;
import com.branoro.community.model.CommunitySection;
import com.branoro.community.model.CommunityUser;
import com.branoro.community.model.SectionComment;
import com.branoro.community.ui.activity.CommunitySectionListActivity;
import com.branoro.community.ui.adapter.CommunityAdapter;
import com.branoro.community.ui.adapter.CommunityAdapterListener;
import com.branoro.community.ui.view.CommunityEditorView;
import com.branoro.community.ui.view.OnEditorStateChangeListener;
import com.branoro.community.ui.view.SignSuccessListener;
import com.branoro.community.ui.view.TopTipListener;
import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.analytics.PageTracker;
import com.branoro.mall.datasource.core.DataCallback;
import com.branoro.mall.datasource.core.LoadType;
import com.branoro.mall.ui.activity.MainActivity;
import com.branoro.mall.ui.activity.MainFragmentListener;
import com.branoro.mall.ui.common.BaseFragment;
import com.branoro.mall.ui.dialog.ItemMenuDialog;
import com.branoro.mall.ui.view.KeyboardLayout;
import com.branoro.mall.ui.view.KeyboardStateListener;
import com.branoro.mall.ui.view.MenuItem;
import com.branoro.mall.ui.view.TitleBarView;
import com.branoro.mall.util.ToastUtil;
import com.branoro.mall.util.UrlRouter;
import com.branoro.message.MessageListener;
import com.branoro.message.MessageManager;
import com.branoro.message.ui.activity.MessageCenterActivity;
import com.branoro.user.UserManager;
import com.branoro.user.model.UserProfile;
import com.branoro.user.ui.activity.LoginActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class CommunityFragment extends BaseFragment {
    private TitleBarView titleBar;
    PtrFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    CommunityEditorView editor;
    CommunityAdapter adapter;
    /**
     * Each refresh replaces these loaders, and only the latest instance is kept.
     */
    UserInfoLoader userInfoLoader;
    FeedLoader feedLoader;
    SignTaskLoader signTaskLoader;
    View outClickView;
    // 登录后要继续执行的操作：1 点赞，2 签到，3 查看积分，4 回复帖子，5 回复评论，6 消息中心
    int pendingAction;
    /**
     * Section and comment of the open or pending reply; sendComment posts to currentSection and
     * replies to currentComment's author when it is set.
     */
    private CommunitySection currentSection;
    private SectionComment currentComment;
    /**
     * Assigned in onCreateView. onDestroy calls removeListener on it, so it relies on the view
     * having been created.
     */
    private MessageManager messageManager;
    /**
     * Null until setTabBar is called; setTabBarVisible and onActivityResult both check for null
     * before using it.
     */
    private MainFragmentListener tabBar;

    /**
     * Each listener object is built with this fragment, which is why fields such as editor,
     * adapter, refreshLayout and commentCallback are package-private.
     */
    private KeyboardStateListener keyboardListener = new KeyboardListener(this);
    private View.OnClickListener sendClickListener = new SendClickListener(this);
    private OnEditorStateChangeListener editorStateListener = new EditorStateCallback(this);
    private View.OnClickListener outClickListener = new OutClickListener(this);
    private PtrHandler refreshHandler = new RefreshHandler(this);
    private CommunityAdapterListener adapterListener = new AdapterCallback(this);
    private TopTipListener scrollListener = new TopTipCallback(this);

    SignSuccessListener tabListener = new SignSuccessCallback(this);
    private DataCallback userSectionCallback = new UserSectionCallback(this);
    DataCallback commentCallback = new CommentCallback(this);
    private MessageListener messageListener = new MessageCallback(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_community,container,false);

        KeyboardLayout viewKeyboard = (KeyboardLayout) rootView.findViewById(R.id.viewKeyboardLayout);
        viewKeyboard.setOnKeyboardStateChangedListener(keyboardListener);

        messageManager = MessageManager.getInstance(getActivity());
        // The matching removeListener call is in onDestroy.
        messageManager.addListener(messageListener);

        refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.viewRefreshLayout);
        // With PtrFrameLayout, false means a refresh fires when the pull is released, not while
        // pulling.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setPtrHandler(refreshHandler);

        adapter = new CommunityAdapter(getActivity());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL,false);

        adapter.setAdapterListener(adapterListener);
        adapter.setTopTipListener(scrollListener);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.viewHomepage);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        outClickView = (View) rootView.findViewById(R.id.viewOutClick);
        outClickView.setOnClickListener(outClickListener);
        outClickView.setVisibility(View.GONE);

        editor = (CommunityEditorView) rootView.findViewById(R.id.viewCommunityEditor);
        editor.setVisibility(View.GONE);
        // Does nothing when tabBar is not set yet or when the host is not MainActivity.
        setTabBarVisible(true);
        editor.setOnSendClickListener(sendClickListener);
        editor.setOnEditorStateChangeListener(editorStateListener);

        titleBar = (TitleBarView) rootView.findViewById(R.id.viewTitleBar);
        titleBar.setLeftButtonVisible(false);
        titleBar.setRightButtonVisible(true);
        titleBar.setTitleText(R.string.mideaCommunity);
        titleBar.setOnRightButtonClickListener(new TitleBarRightClickListener(this));
        titleBar.setOnClickListener(new TitleBarClickListener(this));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        messageManager.removeListener(messageListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads everything from local storage only. Network loads come from callers
        // that pass another LoadType to the public refreshAll.
        refreshAll(LoadType.Local);
    }

    /**
     * Starts up to four loads that share userSectionCallback: user info (only when logged in),
     * banners, recommendations page 1 with 10 items, and feed page 1 with 50 items. It then sets
     * the message icon from MessageManager's current unread state. The banner and recommend
     * loaders are locals; only feedLoader is kept.
     */
    public void refreshAll(LoadType loadType) {
        loadUserInfo(loadType);
        CommunityBannerLoader bannerLoader = new CommunityBannerLoader(getActivity(), userSectionCallback);
        RecommendLoader recommendLoader = new RecommendLoader(getActivity(), 1, 10, userSectionCallback);
        feedLoader = new FeedLoader(getActivity(), 1, 50, userSectionCallback);
        bannerLoader.load(loadType);
        recommendLoader.load(loadType);
        feedLoader.load(loadType);
        updateUnreadMessages();
    }

    private void loadUserInfo(LoadType loadType) {
        if (UserManager.isLogin()) {
            long userId = UserManager.getUserProfile().id;
            userInfoLoader = new UserInfoLoader(getActivity(), userId, userSectionCallback);
            userInfoLoader.load(loadType);
        } else {
            // The cast on null selects the CommunityUser overload of setUser; when logged out, the
            // adapter's user is cleared.
            adapter.setUser((CommunityUser) null);
        }
    }

    private void loadComments(long sectionId, long beforeId) {
        // Network only, page 1 with five comments; the result arrives at commentCallback.
        new CommentPageLoader(getActivity(), sectionId, beforeId, 1, 5,
                commentCallback).load(LoadType.Network);
    }

    final void deleteComment(CommunitySection section, SectionComment comment) {
        // A null section or comment is ignored; the delete needs the section id, its forumId and
        // the comment id.
        if (section == null || comment == null) {
            return;
        }
        new CommentDeleteRequest(getActivity(), section.id, section.forumId, comment.id,
                commentCallback).load(LoadType.Network);
    }

    final void sendComment() {
        String comment = editor.getText().toString().trim();
        // The check runs on trimmed text. Above 200 characters the method returns before reset, so
        // the user's text stays in the editor.
        if (comment.length() > 200) {
            ToastUtil.show(getActivity(), getString(R.string.outOfCommentWordLimit, 200));
            return;
        }
        if (currentSection != null) {
            // 0 marks a reply to the section itself; otherwise the comment author's id is sent.
            long replyUserId = currentComment == null ? 0 : currentComment.userId;
            new CommentPostRequest(getActivity(), currentSection.id, currentSection.forumId, replyUserId,
                    comment, commentCallback).load(LoadType.Network);
        }
        // Runs even when currentSection is null and nothing was posted.
        editor.reset();
    }

    /**
     * When logged out, it stores action 1 and the section so that onActivityResult can call this
     * again with the same section. When logged in, it sends the inverse of section.praised.
     */
    private void togglePraise(CommunitySection section) {
        if (!UserManager.isLogin()) {
            pendingAction = 1;
            currentSection = section;
            LoginActivity.startFromFragmentWithSource(this,
                    100, null, true);
        } else {
            new SectionActionRequest(getActivity(), section.id, section.forumId,
                    !section.praised, commentCallback).load(LoadType.Network);
        }
    }

    private void replyToSection(CommunitySection section) {
        pendingAction = 4;
        currentSection = section;
        currentComment = null;
        if (!UserManager.isLogin()) {
            pendingAction = 0;
            LoginActivity.startFromFragmentWithSource(this,
                    100, null, true);
        } else {
            // The tab bar is hidden while the editor is visible; empty hint for a plain section
            // reply.
            editor.setVisibility(View.VISIBLE);
            setTabBarVisible(false);
            editor.setHint("");
            editor.setEditState(2);
        }
    }

    private void replyToComment(CommunitySection section, SectionComment comment) {
        pendingAction = 5;
        currentSection = section;
        currentComment = comment;
        if (!UserManager.isLogin()) {
            pendingAction = 0;
            LoginActivity.startFromFragmentWithSource(this,
                    100, null, true);
        } else {
            // Compares the comment's author with the logged-in profile by id: the user's own
            // comment opens the delete menu, and any other comment opens the editor with a hint
            // naming its author. Both tracking events are recorded under
            // CommunitySectionListActivity.
            UserProfile user = UserManager.getUserProfile();
            if (comment.userId == user.id) {
                showCommentMenu(section, comment);
                PageTracker.trackEvent(CommunitySectionListActivity.class, "COMMUNITY_SECTION_DELETE_COMMENT");
            } else {
                editor.setVisibility(View.VISIBLE);
                setTabBarVisible(false);
                editor.setHint(getString(R.string.formatReplyComment, comment.userName));
                editor.setEditState(2);
                PageTracker.trackEvent(CommunitySectionListActivity.class, "COMMUNITY_SECTION_REPLY_COMMENT");
            }
        }
    }

    private void setTabBarVisible(boolean visible){
        // Acts only when the host is MainActivity and a tab bar has been set; otherwise the call
        // does nothing.
        if (getActivity() instanceof  MainActivity && null != tabBar){
            tabBar.setVisible(visible);
        }
    }

    /**
     * A menu with one item, id 1 labelled delete, whose selection is handled by
     * MenuItemClickListener with this section and comment.
     */
    private void showCommentMenu(final CommunitySection section, final SectionComment comment) {
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(1, getString(R.string.delete), null));

        ItemMenuDialog menu = new ItemMenuDialog(getActivity());
        menu.setItems(menuItems);
        menu.setMenuListener(new MenuItemClickListener(this, section, comment));
        menu.show();
    }

    private void updateMessageIcon(boolean hasUnreadMessages) {
        // The has-unread icon needs both unread messages and a login, so a logged-out user always
        // sees the no-unread icon.
        if (hasUnreadMessages && UserManager.isLogin()) {
            titleBar.setRightButtonIcon(R.drawable.icon_message_center_has);
        } else {
            titleBar.setRightButtonIcon(R.drawable.icon_message_center_no);
        }
    }

    /**
     * 设置tabBar
     */
    public void setTabBar(MainFragmentListener tabBar){
        this.tabBar = tabBar;
    }

    /**
     * 列表滚动到顶部
     */
    final void scrollToTop(){
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * 引导登录成功后回到该页面的CallBack
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 is handled; other codes go to super, and a result other than
        // RESULT_OK does nothing. After a successful login, the matching pending action runs, and
        // then the user data and tab bar are refreshed whatever the action was. pendingAction is
        // not cleared here and keeps its value until another action sets it.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                if (pendingAction == 1) {
                    togglePraise(currentSection);
                } else if (pendingAction == 2){
                    // The sign task result is reported through commentCallback.
                    signTaskLoader = new SignTaskLoader(this.getActivity(),
                            commentCallback);
                    signTaskLoader.load(LoadType.Network);
                } else if (pendingAction == 3){
                    // Routes to a fixed address through UrlRouter.
                    UrlRouter.route(this.getActivity(),"http://mall.example/my/score/index/?action=cur_detail");
                } else if (pendingAction == 4) {
                    replyToSection(currentSection);
                } else if (pendingAction == 5) {
                    replyToComment(currentSection, currentComment);
                } else if (pendingAction == 6){
                    MessageCenterActivity.start(getActivity());
                }
                App.getInstance().getUserManager().refresh();
                if (tabBar != null){
                    tabBar.refreshTabs();//同步tabBar
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    final void updateUnreadMessages() {
        // Reads the unread flag from MessageManager at the moment of the call; it does not wait
        // for a load.
        updateMessageIcon(messageManager.hasUnread());
    }
}
