/*
 * Shows one community user's homepage: a title bar with the user's name, a paged list of that
 * user's sections, and a bottom editor for replying. The user comes in serialized in the launching
 * intent, built by the static createIntent helpers, and onCreate wires each view to a listener
 * object built with a reference back to this activity. Loaders for user info and section pages
 * report to userSectionCallback, while comment, delete, post and praise requests report to
 * commentCallback. An action that needs a logged-in user stores what to resume in replyMode,
 * currentSection and currentComment, then opens login with request code 1003, and onActivityResult
 * replays it after a RESULT_OK.
 */
package com.branoro.community.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.branoro.community.datasource.CommentDeleteRequest;
import com.branoro.community.datasource.CommentPageLoader;
import com.branoro.community.datasource.CommentPostRequest;
import com.branoro.community.datasource.SectionActionRequest;
import com.branoro.community.datasource.UserInfoLoader;
import com.branoro.community.datasource.UserSectionLoader;
import com.branoro.community.model.CommunitySection;
import com.branoro.community.model.CommunityUser;
import com.branoro.community.model.SectionComment;
import com.branoro.community.ui.adapter.UserHomepageAdapter;
import com.branoro.community.ui.view.CommunityEditorView;
import com.branoro.community.ui.view.OnEditorStateChangeListener;
import com.branoro.community.ui.view.TopTipListener;
import com.branoro.mall.R;
import com.branoro.mall.analytics.PageTracker;
import com.branoro.mall.datasource.core.DataCallback;
import com.branoro.mall.datasource.core.LoadType;
import com.branoro.mall.ui.common.BaseActivity;
import com.branoro.mall.ui.dialog.ItemMenuDialog;
import com.branoro.mall.ui.view.KeyboardLayout;
import com.branoro.mall.ui.view.KeyboardStateListener;
import com.branoro.mall.ui.view.MenuItem;
import com.branoro.mall.ui.view.TitleBarView;
import com.branoro.mall.util.ScreenUtils;
import com.branoro.mall.util.ToastUtil;
import com.branoro.user.UserManager;
import com.branoro.user.model.UserProfile;
import com.branoro.user.ui.activity.LoginActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class CommunityUserHomepageActivity extends BaseActivity {

    private TitleBarView titleBar;
    PtrFrameLayout refreshLayout;
    RecyclerView sectionList;
    LinearLayoutManager layoutManager;
    CommunityEditorView editor;
    View outClickView;
    /**
     * Guards loadSections and loadMore so that only one section page request starts at a time:
     * both return early while it is true and set it to true before loading.
     */
    boolean loading = false;
    final List<SectionComment> comments = new ArrayList<>();
    private CommunityUser user;
    private UserInfoLoader userInfoLoader;
    UserSectionLoader sectionLoader;
    UserHomepageAdapter adapter;

    /**
     * Each listener is built with this activity, which is why fields such as editor,
     * refreshLayout, loading and adapter are package-private instead of private.
     */
    private KeyboardStateListener keyboardListener = new KeyboardListener(this);
    private View.OnClickListener sendClickListener = new SendClickListener(this);
    private OnEditorStateChangeListener editorStateListener = new EditorStateCallback(this);
    private View.OnClickListener outClickListener = new OutClickListener(this);
    private PtrHandler refreshHandler = new RefreshHandler(this);

    private TopTipListener adapterListener = new TopTipCallback(this);
    private RecyclerView.OnScrollListener scrollListener = new ScrollListener(this);

    /**
     * One callback serves both the user info loader and every section page loader.
     */
    private DataCallback userSectionCallback = new UserSectionCallback(this);
    /**
     * Shared by comment page, delete, post and praise requests.
     */
    private DataCallback commentCallback = new CommentCallback(this);
    // 登录后要继续执行的操作：1 点赞，2 回复帖子，3 回复评论
    private int replyMode;
    /**
     * Target of the open or pending reply: sendComment posts to this section, and a non-null
     * currentComment makes the post a reply to that comment's author.
     */
    private CommunitySection currentSection;
    private SectionComment currentComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_user_homepage);
        ScreenUtils.applyStatusBarStyle(this);

        // If the extra is missing, getSerializableExtra returns null and the later read of
        // user.name throws, so this screen must be opened through createIntent or start.
        user = (CommunityUser) getIntent().getSerializableExtra("INTENT_USER_INFO");

        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(user.name, false);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(new TitleBackClickListener(this));
        titleBar.setRightButtonVisible(false);
        titleBar.setOnClickListener(new TitleClickListener(this));

        KeyboardLayout viewKeyboard = (KeyboardLayout) findViewById(R.id.viewKeyboardLayout);
        viewKeyboard.setOnKeyboardStateChangedListener(keyboardListener);

        refreshLayout = (PtrFrameLayout) findViewById(R.id.viewRefreshLayout);
        // In the PtrFrameLayout library, false here means a refresh fires when the user releases
        // the pull, not while still pulling.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setPtrHandler(refreshHandler);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        adapter = new UserHomepageAdapter();
        adapter.setTopTipListener(adapterListener);
        adapter.setUser(user);
        sectionList = (RecyclerView) findViewById(R.id.viewSectionList);
        sectionList.setLayoutManager(layoutManager);
        sectionList.setAdapter(adapter);
        sectionList.addOnScrollListener(scrollListener);

        outClickView = (View) findViewById(R.id.viewOutClick);
        outClickView.setOnClickListener(outClickListener);
        // The overlay and the editor both start hidden; replyToSection and replyToComment make the
        // editor visible.
        outClickView.setVisibility(View.GONE);

        editor = (CommunityEditorView) findViewById(R.id.viewCommunityEditor);
        editor.setVisibility(View.GONE);
        editor.setOnSendClickListener(sendClickListener);
        editor.setOnEditorStateChangeListener(editorStateListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume creates the loader and reads local data, then network. Later resumes,
        // such as after returning from login, reuse the existing loader and read only local data,
        // so no network request repeats.
        if (userInfoLoader == null) {
            loadUserInfo(LoadType.LocalAndNetwork);
        } else {
            userInfoLoader.load(LoadType.Local);
        }

        // If loading is already true, loadSections returns before creating a loader, so
        // sectionLoader can stay null until a later resume.
        if (sectionLoader == null) {
            loadSections(LoadType.LocalAndNetwork);
        } else {
            sectionLoader.load(LoadType.Local);
        }
    }

    private void loadUserInfo(LoadType loadType) {
        // Builds a fresh loader for the homepage owner's id, replacing the previous one.
        userInfoLoader = new UserInfoLoader(this, user.id, userSectionCallback);
        userInfoLoader.load(loadType);
    }

    private void loadSections(LoadType loadType) {
        if (loading) {
            return;
        }
        loading = true;
        // Always starts again from page 1 with 10 items, replacing any loader that loadMore had
        // advanced.
        sectionLoader = new UserSectionLoader(this, user.id, 1, 10, userSectionCallback);
        sectionLoader.load(loadType);
    }
    
    /**
     * Either requests the next page or, when the current loader reports no more pages, shows the
     * end-of-list footer and scrolls toward it.
     */
    final void loadMore() {
        if (loading) {
            return;
        }
        loading = true;
        boolean hasMore = sectionLoader.hasMore();
        if (hasMore){
            // The new loader replaces the old one, so its page index becomes the base for the next
            // call. For example, after page 2 has loaded, this asks the network for page 3 with 10
            // items.
            sectionLoader = new UserSectionLoader(CommunityUserHomepageActivity.this, user.id, sectionLoader.getPageIndex() + 1, 10, userSectionCallback);
            sectionLoader.load(LoadType.Network);
            adapter.setLoadingState(loading, false);
        } else {
            // Reads the adapter's item count before setLoadingState changes the footer state.
            int lastPosition = layoutManager.getItemCount();
            adapter.setLoadingState(false, true);
            sectionList.smoothScrollToPosition(lastPosition);
        }
    }

    private void loadComments(long sectionId, long beforeId) {
        // Always network, page 1 with five comments, for the given section and beforeId; the
        // result arrives at commentCallback.
        new CommentPageLoader(this, sectionId, beforeId, 1, 5,
                commentCallback).load(LoadType.Network);
    }

    final void deleteComment(CommunitySection section, SectionComment comment) {
        // A null section or comment is ignored; the request needs the section's id, its forumId
        // and the comment id.
        if (section == null || comment == null) {
            return;
        }
        new CommentDeleteRequest(this, section.id, section.forumId, comment.id,
                commentCallback).load(LoadType.Network);
    }

    final void sendComment() {
        String comment = editor.getText().toString().trim();
        // The text is trimmed before the 200-character check, so spaces at either end do not
        // count. Over the limit, the method shows a toast and returns without reset, so the user
        // can shorten the text.
        if (comment.length() > 200) {
            ToastUtil.show(this, getString(R.string.outOfCommentWordLimit, 200));
            return;
        }
        // With no currentSection nothing is posted, but the editor is still reset below.
        if (currentSection != null) {
            // A reply to the section itself sends 0 as the reply user id. A reply to a comment
            // sends that comment author's id.
            long replyUserId = currentComment == null ? 0 : currentComment.userId;
            new CommentPostRequest(this, currentSection.id, currentSection.forumId, replyUserId,
                    comment, commentCallback).load(LoadType.Network);
        }
        editor.reset();
    }

    /**
     * When logged out, it stores mode 1 and the section so that onActivityResult can call it
     * again. When logged in, it sends the inverse of section.praised; for example, praised true
     * sends false.
     */
    private void togglePraise(CommunitySection section) {
        if (!UserManager.isLogin()) {
            replyMode = 1;
            currentSection = section;
            LoginActivity.startForResultWithSource(this,
                    1003, null, true);
        } else {
            new SectionActionRequest(this, section.id, section.forumId,
                    !section.praised, commentCallback).load(LoadType.Network);
        }
    }

    /**
     * State is stored before the login check so that onActivityResult can replay this same call.
     * The logged-in branch opens the editor with an empty hint.
     */
    public void replyToSection(CommunitySection section) {
        replyMode = 2;
        currentSection = section;
        currentComment = null;
        if (!UserManager.isLogin()) {
            LoginActivity.startForResultWithSource(this,
                    1003, null, true);
        } else {
            editor.setVisibility(View.VISIBLE);
            editor.setHint("");
            editor.setEditState(2);
        }
    }

    /**
     * The state is stored first for replay after login. The local user is the logged-in profile
     * and shadows the field that holds the homepage owner. The user's own comment opens the delete
     * menu, and any other comment opens the editor with a hint naming its author.
     */
    private void replyToComment(CommunitySection section, SectionComment comment) {
        replyMode = 3;
        currentSection = section;
        currentComment = comment;
        if (!UserManager.isLogin()) {
            LoginActivity.startForResultWithSource(this,
                    1003, null, true);
        } else {
            UserProfile user = UserManager.getUserProfile();
            if (comment.userId == user.id) {
                showCommentMenu(section, comment);
                PageTracker.trackEvent(CommunityUserHomepageActivity.class, "COMMUNITY_SECTION_DELETE_COMMENT");
            } else {
                editor.setVisibility(View.VISIBLE);
                editor.setHint(getString(R.string.formatReplyComment, comment.userName));
                editor.setEditState(2);
                PageTracker.trackEvent(CommunityUserHomepageActivity.class, "COMMUNITY_SECTION_REPLY_COMMENT");
            }
        }
    }

    /**
     * A menu with one item, id 1 labelled delete; the selection goes to MenuItemClickListener,
     * which holds the section and comment.
     */
    private void showCommentMenu(final CommunitySection section, final SectionComment comment) {
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(1, getString(R.string.delete), null));
        ItemMenuDialog menu = new ItemMenuDialog(this);
        menu.setItems(menuItems);
        menu.setMenuListener(new MenuItemClickListener(this, section, comment));
        menu.show();
    }

    /**
     * 跳转到指定用户的主页
     */
    public static void start(Context context, long userId, String userName, String avatar, boolean followed){
        context.startActivity(createIntent(context, userId, userName,avatar, followed ));
    }

    /**
     * 跳转到指定用户的主页(携带userInfo)
     */
    public static void start(Context context, CommunityUser user){
        context.startActivity(createIntent(context, user));
    }

    /**
     * Builds a minimal CommunityUser from the four values; any other fields keep their defaults.
     */
    public static Intent createIntent(Context context, long userId, String userName, String userAvatar, boolean followed){
        CommunityUser user = new CommunityUser();
        user.id = userId;
        user.name = userName;
        user.avatar = userAvatar;
        user.followed = followed;
        return createIntent(context, user);
    }

    /**
     * The user travels as a Serializable extra under the same key that onCreate reads back.
     */
    public static Intent createIntent(Context context, CommunityUser user){
        Intent intent = new Intent(context, CommunityUserHomepageActivity.class);
        intent.putExtra("INTENT_USER_INFO", user);
        return intent;
    }

    /**
     * 引导登录成功后回到该页面的CallBack
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1003 is handled here; any other code goes to super. A login that does
        // not return RESULT_OK drops the pending action. The replayed methods take their logged-in
        // branch once UserManager reports a login.
        if (requestCode == 1003) {
            if (resultCode == RESULT_OK) {
                if (replyMode == 1) {
                    togglePraise(currentSection);
                } else if (replyMode == 2) {
                    replyToSection(currentSection);
                } else if (replyMode == 3) {
                    replyToComment(currentSection, currentComment);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
