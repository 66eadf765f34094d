/*
 * Shows one community post with its like row and paged comments, and lets the user like, reply to,
 * report or delete the post and reply to or delete comments. onCreate reads the post from the
 * launch intent, builds the title bar, list and editor, then starts three loaders that all report
 * to the shared loadListener, while comment posts and like toggles go out through replyListener.
 * Actions that need an account record a pendingAction code and open login with request 1003, and
 * onActivityResult replays the matching method once login succeeds. The loading flag allows one
 * comment page request at a time, and a one-shot scrollToComment flag jumps to the comment entry
 * once the list settles near its end.
 */
package com.branoro.community.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.branoro.community.CommunityManager;
import com.branoro.community.SectionChangeListener;
import com.branoro.community.data.CommentPageLoader;
import com.branoro.community.data.CommentPostRequest;
import com.branoro.community.data.SectionActionRequest;
import com.branoro.community.data.SectionDetailLoader;
import com.branoro.community.data.SectionLikeLoader;
import com.branoro.community.model.CommunitySection;
import com.branoro.community.model.SectionComment;
import com.branoro.community.ui.adapter.SectionAdapterListener;
import com.branoro.community.ui.adapter.SectionDetailsAdapter;
import com.branoro.community.ui.helper.CommunityActions;
import com.branoro.community.ui.view.CommunityEditorView;
import com.branoro.community.ui.view.CommunityLikeRowView;
import com.branoro.community.ui.view.EditorStateListener;
import com.branoro.community.ui.view.SectionActionListener;
import com.branoro.community.ui.view.SectionClickListener;
import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.datasource.base.DataCallback;
import com.branoro.mall.datasource.base.LoadType;
import com.branoro.mall.stat.PageTracker;
import com.branoro.mall.ui.common.BaseActivity;
import com.branoro.mall.ui.dialog.ItemMenuDialog;
import com.branoro.mall.ui.view.KeyboardLayout;
import com.branoro.mall.ui.view.KeyboardStateListener;
import com.branoro.mall.ui.view.MenuItem;
import com.branoro.mall.ui.view.TitleBarView;
import com.branoro.mall.util.ScreenUtils;
import com.branoro.mall.util.StatUtil;
import com.branoro.mall.util.ToastUtil;
import com.branoro.user.UserManager;
import com.branoro.user.model.UserProfile;
import com.branoro.user.ui.activity.LoginActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class CommunitySectionDetailsActivity extends BaseActivity {
    CommunitySection section;

    private TitleBarView titleBar;
    PtrFrameLayout refreshLayout;
    /**
     * Action to replay after login: 1 reply to the post, 2 like toggle, 3 report, 4 new comment, 5
     * act on replyTarget; only onActivityResult reads it.
     */
    private int pendingAction;

    SectionDetailLoader sectionLoader;
    SectionLikeLoader likeLoader;
    CommentPageLoader commentsLoader;

    View outsideClickView;
    CommunityEditorView editorView;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    SectionDetailsAdapter adapter;

    /**
     * Comment the editor is replying to; null means the next sent comment answers the post itself
     * and is posted with reply user id 0.
     */
    private SectionComment replyTarget;
    CommunityManager communityManager;

    private boolean scrollToComment = false;

    // 评论入口位置，仅在在scrollToComment为true时有效
    int scrollPosition;
    List comments = new ArrayList();

    boolean refreshed = false;
    /**
     * Lets only one comment page request run at a time; set before each request, and cleared in
     * this class only when no next page exists.
     */
    boolean loading = false;

    private boolean resumed = false;

    /**
     * Both flags are read by scrollToCommentIfReady, which needs them true together with
     * scrollToComment before it jumps.
     */
    boolean isScrollIdle = false;
    boolean isNearBottom = false;

    DataCallback loadListener = new SectionDataCallback(this);
    DataCallback replyListener = new ReplyDataCallback(this);

    private in.srain.cube.views.ptr.PtrHandler refreshHandler = new RefreshPtrHandler(this);
    private SectionActionListener sectionActionListener = new SectionActionHandler(this);
    private SectionClickListener sectionClickListener = new ResendClickHandler(this);
    private SectionAdapterListener adapterListener = new SectionAdapterHandler(this);
    private KeyboardStateListener keyboardListener = new CancelClickHandler(this);
    private View.OnClickListener sendClickListener = new SignSuccessListener(this);
    private EditorStateListener editorStateListener = new EditorStateHandler(this);
    private View.OnClickListener outsideClickListener = new OutsideClickHandler(this);
    private SectionChangeListener sectionChangeListener = new SectionChangeHandler(this);
    private RecyclerView.OnScrollListener scrollListener = new ScrollHandler(this);

    public static void start(Context context, CommunitySection section) {
        context.startActivity(createIntent(context, section));
    }

    public static void startAndScroll(Context context, CommunitySection section, boolean scrollToComment) {
        context.startActivity(createIntent(context, section, scrollToComment));
    }

    public static Intent createIntent(Context context, CommunitySection section) {
        return createIntent(context, section, false);
    }

    /**
     * Passes false for showEditPanel, so callers of this overload never get the editor opened on
     * arrival.
     */
    public static Intent createIntent(Context context, CommunitySection section, boolean scrollToComment) {
        return createIntent(context, section, false, scrollToComment);
    }

    /**
     * onCreate reads the extras back under the same three keys; the section travels as a
     * Serializable extra.
     */
    public static Intent createIntent(Context context, CommunitySection section, boolean showEditPanel, boolean scrollToComment) {
        Intent intent = new Intent(context, CommunitySectionDetailsActivity.class);
        intent.putExtra("INTENT_SECTION", section);
        intent.putExtra("INTENT_SHOW_EDITPANEL", showEditPanel);
        intent.putExtra("INTENT_SCROLL_TO_COMMENT", scrollToComment);
        return intent;
    }

    private void bindRightButton() {
        // Own posts and other users' posts get different right-button handlers, so this runs again
        // whenever ownership is rechecked, as in onReportSection.
        if (CommunityActions.isOwnSection(section)) {
            titleBar.setOnRightButtonClickListener(new OwnSectionClickHandler(this));
        } else {
            titleBar.setOnRightButtonClickListener(new OtherSectionClickHandler(this));
        }
    }

    /*
     * *********************************************************--Inner Methods--********************************************************
     */

    /**
     * 加载帖子详情
     */
    private void loadSectionDetail() {
        // A new loader is built from the post's topic and id; onResume later reuses this instance
        // for local-only reloads, so it must exist before the second resume.
        sectionLoader = new SectionDetailLoader(this, section.topicId, section.id, loadListener);
        sectionLoader.load(LoadType.LocalAndNetwork);
    }

    /**
     * 加载点赞行
     */
    private void loadLikeRow() {
        // Calls load on the loader built in onCreate, so this must run after likeLoader is
        // assigned.
        likeLoader.load(LoadType.LocalAndNetwork);
    }

    final void refreshComments() {
        if (!loading) {
            loading = true;
            // Always restarts at page 1 with 10 comments per page, straight from the network.
            commentsLoader = new CommentPageLoader(this, section.topicId, section.id, 1, 10, loadListener);
            commentsLoader.load(LoadType.Network);
        }
    }

    final void loadMoreComments() {
        if (!loading) {
            loading = true;
            // Example: if the current loader holds page 3 and reports a next page, a new loader
            // asks for page 4 of 10 and the adapter shows its loading footer. Otherwise the
            // adapter shows the end state, the list scrolls to the position equal to the current
            // item count, and loading is cleared at once because no request was made.
            if (commentsLoader.hasNextPage()) {
                commentsLoader = new CommentPageLoader(this, section.topicId, section.id, commentsLoader.getPageIndex() + 1, 10, loadListener);
                commentsLoader.load(LoadType.Network);
                adapter.setLoadState(loading, false);
            } else {
                int position = layoutManager.getItemCount();
                adapter.setLoadState(false, true);
                recyclerView.smoothScrollToPosition(position);
                loading = false;
            }
        }
    }

    private void loadCommentsIfNeeded() {
        if (!loading) {
            loading = true;
            // Same first page as refreshComments, but LocalAndNetwork lets cached comments show
            // before the network answer.
            commentsLoader = new CommentPageLoader(this, section.topicId, section.id, 1, 10, loadListener);
            commentsLoader.load(LoadType.LocalAndNetwork);
        }
    }

    /**
     * 点赞/取消点赞
     */
    private void requestSectionAction(CommunitySection section) {
        // Without a session the like toggle is parked as action 2 and replayed after login with
        // the same section.
        if (!UserManager.isLoggedIn()) {
            pendingAction = 2;
            LoginActivity.startForResult(this, 1003, null, true);
            return;
        } else {
            // Sends the opposite of the current liked state, so a liked post is unliked and an
            // unliked one is liked.
            new SectionActionRequest(this, section.id, section.topicId, !section.liked, replyListener).load(LoadType.Network);
        }
    }

    private void replyToSection(CommunitySection section) {
        if (!UserManager.isLoggedIn()) {
            pendingAction = 1;
            LoginActivity.startForResult(this, 1003, null, true);
            return;
        }
        CommunityActions.performAction(this, section, replyListener);
    }

    /**
     * Reporting needs a session (action 3), and a user's own post cannot be reported: the right
     * button is rebound to the owner handler and a toast explains why.
     */
    private void onReportSection(CommunitySection section) {
        if (!UserManager.isLoggedIn()) {
            pendingAction = 3;
            LoginActivity.startForResult(this, 1003, null, true);
            return;
        }
        if (CommunityActions.isOwnSection(section)) {
            bindRightButton();
            ToastUtil.show(this, R.string.reportSectionFailedMySection);
            return;
        }
        // Request 1004 comes back to onActivityResult, where result code 1 closes this screen.
        CommunityReportActivity.start(this, 1004, section.id, section.topicId);
    }

    private void onCommentAction(SectionComment comment) {
        // Stored before the login check so that action 5 can replay with the same comment after
        // login.
        replyTarget = comment;
        if (!UserManager.isLoggedIn()) {
            pendingAction = 5;
            LoginActivity.startForResult(this, 1003, null, true);
            return;
        }

        UserProfile profile = UserManager.getProfile();
        // Comparing user ids picks the branch: the author's own comment opens the delete menu,
        // anyone else's opens the editor with a hint made of the reply string plus the commenter's
        // name.
        if (comment.userId == profile.userId) {
            showCommentMenu(comment);
            PageTracker.track(CommunitySectionDetailsActivity.class, "COMMUNITY_SECTION_DELETE_COMMENT");
        } else {
            setEditorVisible(true);
            editorView.setHint(getResources().getString(R.string.reply) + comment.userName);
            PageTracker.track(CommunitySectionDetailsActivity.class, "COMMUNITY_SECTION_REPLY_COMMENT");
        }
    }

    private void showCommentMenu(SectionComment comment) {
        List items = new ArrayList();
        // Menu item id 1 is the comment delete entry; its handler is given the comment it applies
        // to.
        items.add(new MenuItem(1, getString(R.string.delete), null));
        ItemMenuDialog dialog = new ItemMenuDialog(this);
        dialog.setItems(items);
        dialog.setMenuListener(new SendClickHandler(this, comment));
        dialog.show();
    }

    final void showReportMenu() {
        StatUtil.onEvent(this, "COMMUNITY_CONTENT_PAGE_REPORT");
        PageTracker.track(CommunitySectionDetailsActivity.class, "COMMUNITY_SECTION_REPORT");
        List items = new ArrayList();
        // Id 2 is the single report entry in this menu.
        items.add(new MenuItem(2, getString(R.string.reportThisPost), null));
        ItemMenuDialog dialog = new ItemMenuDialog(this);
        dialog.setItems(items);
        dialog.setMenuListener(new SendingButtonListener(this));
        dialog.show();
    }

    final void showDeleteMenu() {
        StatUtil.onEvent(this, "COMMUNITY_CONTENT_PAGE_DELETE");
        PageTracker.track(CommunitySectionDetailsActivity.class, "COMMUNITY_SECTION_DELETE");
        List items = new ArrayList();
        // Id 0 is the post delete entry, distinct from the comment delete id 1.
        items.add(new MenuItem(0, getString(R.string.delete), null));
        ItemMenuDialog dialog = new ItemMenuDialog(this);
        dialog.setItems(items);
        dialog.setMenuListener(new AwardClickHandler(this));
        dialog.show();
    }

    final void startNewComment() {
        // Cleared first so the text goes to the post and not to a comment picked earlier, even
        // when login comes first.
        replyTarget = null;
        if (!UserManager.isLoggedIn()) {
            pendingAction = 4;
            LoginActivity.startForResult(this, 1003, null, true);
            return;
        } else {
            showEditor();
            return;
        }
    }

    private void showEditor() {
        editorView.setHint("");
        // The editor opens through a runnable posted 400 ms later rather than at once.
        postDelayed(new ShowEditorRunnable(this), 400);
    }

    final void sendComment() {
        String content = editorView.getText().toString().trim();
        // Length is checked after trimming; 200 characters pass, while 201 are refused with a
        // toast and nothing is sent.
        if (content.length() > 200) {
            String tips = getString(R.string.outOfCommentWordLimit, Integer.valueOf(200));
            ToastUtil.show(this, tips);
            return;
        }
        // Replaces commentsLoader with a fresh page-1 loader that is not loaded here.
        commentsLoader = new CommentPageLoader(this, section.topicId, section.id, 1, 10, loadListener);
        // A reply to a comment sends that commenter's user id; a plain comment sends 0.
        long rid = replyTarget == null ? 0 : replyTarget.userId;
        CommentPostRequest request = new CommentPostRequest(this, section.id, section.topicId, rid, content, replyListener);
        request.load(LoadType.Network);
        // The editor is cleared as soon as the request starts, without waiting for its result.
        editorView.reset();
    }

    final void scrollToCommentIfReady() {
        // Uses non-short-circuit & on three booleans; the jump happens only when all are true,
        // after which the flag is cleared, so it fires at most once per launch, and onPause clears
        // it as well.
        if (scrollToComment & isScrollIdle & isNearBottom) {
            // Places the comment entry at scrollPosition flush with the top of the list.
            layoutManager.scrollToPositionWithOffset(scrollPosition, 0);
            scrollToComment = false;
        }
    }

    public void setEditorVisible(boolean visible) {
        if (visible) {
            editorView.setVisibility(View.VISIBLE);
            // Edit state 2 goes with a visible editor and 1 with a hidden one.
            editorView.setEditState(2);
        } else {
            editorView.setVisibility(View.GONE);
            editorView.setEditState(1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login replays the parked action; a cancelled login leaves
        // pendingAction as it was. Actions 1 to 3 hand the section to the adapter again before
        // acting on it.
        if (requestCode == 1003) { // 登录
            if (resultCode == RESULT_OK) {
                if (pendingAction == 1) {
                    adapter.setSection(section);
                    replyToSection(section);
                } else if (pendingAction == 2) {
                    adapter.setSection(section);
                    requestSectionAction(section);
                } else if (pendingAction == 3) {
                    adapter.setSection(section);
                    onReportSection(section);
                } else if (pendingAction == 4) {
                    startNewComment();
                } else if (pendingAction == 5) {
                    onCommentAction(replyTarget);
                }
            }
        } else {
            // Other request codes fall through to the base class after this check.
            if (requestCode == 1004 && resultCode == 1) {
                finish();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_section_details);
        ScreenUtils.setup(this);

        // 获得传值
        Intent intent = getIntent();
        // Every loader and the adapter read this section without a null check, so callers must
        // always supply it.
        section = (CommunitySection)intent.getSerializableExtra("INTENT_SECTION");
        boolean showEditPanel = intent.getBooleanExtra("INTENT_SHOW_EDITPANEL", false);
        scrollToComment = intent.getBooleanExtra("INTENT_SCROLL_TO_COMMENT", false);
        // 页面跟踪
        StatUtil.onEvent(this, "COMMUNITY_CONTENT_PAGE_DETAILS");
        // 绑定标题栏
        titleBar = (TitleBarView)findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(getResources().getText(R.string.detail), false);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(new ItemClickListener(this));
        titleBar.setRightButtonVisible(true);
        titleBar.setRightButtonIcon(R.drawable.drawable_option);
        // The whole title bar gets its own click handler in addition to the left and right
        // buttons.
        titleBar.setOnClickListener(new TitleBarClickListener(this));

        KeyboardLayout keyboardLayout = (KeyboardLayout)findViewById(R.id.viewKeyboardLayout);
        keyboardLayout.setOnKeyboardStateChangedListener(keyboardListener);
        refreshLayout = (PtrFrameLayout)findViewById(R.id.viewRefreshLayout);
        // Pull-to-refresh is switched off; refreshHandler is still attached.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setPtrHandler(refreshHandler);

        // 初始化列表、适配器
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        adapter = new SectionDetailsAdapter();
        adapter.setAdapterListener(adapterListener);
        adapter.setSectionActionListener(sectionActionListener);
        adapter.setSectionClickListener(sectionClickListener);
        recyclerView = (RecyclerView)findViewById(R.id.viewSectionDetails);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // 监听滚动
        recyclerView.addOnScrollListener(scrollListener);

        // 初始化编辑框
        outsideClickView = findViewById(R.id.viewOutClick);
        outsideClickView.setOnClickListener(outsideClickListener);
        outsideClickView.setVisibility(View.GONE);
        editorView = (CommunityEditorView)findViewById(R.id.viewCommunityEditor);
        editorView.setOnSendClickListener(sendClickListener);
        editorView.setOnEditorStateChangeListener(editorStateListener);
        bindRightButton();
        // The editor starts hidden and opens only when the intent asked for the edit panel.
        setEditorVisible(false);
        if (showEditPanel) {
            showEditor();
        }

        // 初始化加载器
        int itemContentWidth = getResources().getDimensionPixelSize(R.dimen.communityItemHorizontal)
                + getResources().getDimensionPixelSize(R.dimen.communityItemHorizontal);
        int itemCount = CommunityLikeRowView.computeMaxItemCount(this, itemContentWidth); // 赞行可显示item数量
        // Two more likes than fit on the row are requested; if 6 fit, page 1 asks for 8.
        int requestCount = itemCount + 2;
        communityManager = App.getInstance().getCommunityManager();
        // Must be created before loadLikeRow below, which only calls load on it.
        likeLoader = new SectionLikeLoader(this, section.id, 1, requestCount, loadListener);

        // 加载帖子、点赞
        loadSectionDetail();
        loadLikeRow();
        loadCommentsIfNeeded();

        // An empty list replaces a missing comment list before the adapter receives the section.
        if (section.commentList == null) {
            section.commentList = new ArrayList(); // 防止为空
        }

        // 刷新帖子
        adapter.setSection(section);
        // Registered here and removed in onDestroy, so change callbacks stop once the screen is
        // gone.
        communityManager.addListener(sectionChangeListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        communityManager.removeListener(sectionChangeListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        editorView.hideKeyboard();
        scrollToComment = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate, which has already started every load, so it is
        // skipped; later resumes reload the post from local storage only.
        if (!resumed) {
            resumed = true;
        } else {
            sectionLoader.load(LoadType.Local);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 清空回收的视图池
        recyclerView.getRecycledViewPool().clear();
    }
}
