/*
 * Shows one community user's homepage: a header with the user's info above a paged list of their
 * sections, with like, comment, reply and delete actions on each section. onResume starts a
 * UserInfoRequest and a UserHomepageSource, and both report to sectionDataListener, which feeds
 * the adapter. Action requests report to actionDataListener, which reloads the affected data. The
 * loading flag gates paging. The pending fields keep an action alive while login runs under
 * request code 1003, and they also tell sendComment which section and comment a new comment
 * targets.
 */
package com.branoro.mall.community.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.tracking.StatisticManager;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.dialog.ItemMenuDialog;
import com.branoro.mall.base.ui.view.ItemMenuView;
import com.branoro.mall.base.ui.view.KeyboardLayout;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.community.action.DeleteCommentRequest;
import com.branoro.mall.community.action.ReplyCommentRequest;
import com.branoro.mall.community.action.SectionCommentListSource;
import com.branoro.mall.community.action.SectionLikeSource;
import com.branoro.mall.community.action.SectionShareCountSource;
import com.branoro.mall.community.action.UserHomepageSource;
import com.branoro.mall.community.action.UserInfoRequest;
import com.branoro.mall.community.model.CommentInfo;
import com.branoro.mall.community.model.Comment;
import com.branoro.mall.community.model.CommunityComment;
import com.branoro.mall.community.model.Picture;
import com.branoro.mall.community.model.Section;
import com.branoro.mall.community.model.Topic;
import com.branoro.mall.community.ui.adapter.UserHomepageAdapter;
import com.branoro.mall.community.ui.view.CommunityEditorView;
import com.branoro.mall.community.ui.view.CommunitySectionView;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.model.UserInfo;
import com.branoro.mall.user.ui.activity.LoginActivity;
import com.branoro.mall.util2.Analytics;
import com.branoro.mall.util2.ClickUtils;
import com.branoro.mall.util2.ScreenUtils;
import com.branoro.mall.util2.ToastUtils;
import com.branoro.mall.util2.UrlRouter;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The only expected input is a CommentInfo stored under the INTENT_USER_INFO extra by the static
 * builders below.
 */
public class CommunityUserHomepageActivity extends BaseActivity {

    /**
     * Values for pendingAction, telling onActivityResult which call to replay once login succeeds.
     */
    private static final int ACTION_LIKE_CLICK = 1;
    private static final int ACTION_COMMENT_SECTION = 2;
    private static final int ACTION_DELETE_COMMENT = 3;

    /**
     * Taken from the launching intent in onCreate, and never null after that. Its uin keys every
     * user-info and section-list request.
     */
    private CommentInfo userInfo;
    private LinearLayoutManager layoutManager;
    private UserHomepageAdapter adapter;
    private TitleBarView titleBar;
    private PtrFrameLayout refreshLayout;
    private RecyclerView sectionList;
    private CommunityEditorView editor;

    private View outsideClickView;

    private UserInfoRequest userInfoRequest;
    private UserHomepageSource sectionListRequest;

    /**
     * True while a section page is being fetched, so a second page request cannot start. It is
     * cleared when a UserHomepageSource result or failure arrives, or when the end of the list is
     * reached.
     */
    private boolean loading = false;

    /**
     * Holds every page loaded so far. The adapter is always handed this same list after it
     * changes.
     */
    private final List<Section> sections = new ArrayList<>();
    /**
     * Set by praiseSection, commentOnSection and handleCommentClick, and read both by
     * onActivityResult after login and by sendComment as the reply target.
     */
    private Section pendingSection;
    private CommunityComment pendingComment;
    private int pendingAction;

    public static void launchWithFields(Context context, long uin, String nickname, String avatar, boolean self) {
        Intent intent = buildIntentWithFields(context, uin,nickname, avatar, self);
        context.startActivity(intent);
    }

    public static void launch(Context context, CommentInfo userInfo) {
        Intent intent = buildIntent(context, userInfo);
        context.startActivity(intent);
    }

    /**
     * Packs the loose fields into a CommentInfo so that both launch paths produce the same intent
     * shape.
     */
    public static Intent buildIntentWithFields(Context context, long uin, String nickname, String avatar, boolean self){
        CommentInfo userInfo = new CommentInfo();
        userInfo.uin = uin;
        userInfo.nickname = nickname;
        userInfo.avatar = avatar;
        userInfo.admin = self;
        return buildIntent(context, userInfo);
    }
    /**
     * Stores the CommentInfo as a Serializable extra. onCreate reads it back under the same key
     * and uses nickname right away, so the extra must be present.
     */
    public static Intent buildIntent(Context context, CommentInfo userInfo) {
        Intent intent = new Intent(context, CommunityUserHomepageActivity.class);
        intent.putExtra("INTENT_USER_INFO", userInfo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_community_user_homepage);
        ScreenUtils.setDefaultStatusBarColor(this);
        // Every later request and the title depend on this object, so it is read before any view
        // is set up.
        userInfo = (CommentInfo) getIntent().getSerializableExtra("INTENT_USER_INFO");

        titleBar = (TitleBarView) super.findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(userInfo.nickname, false);

        // 标题栏左侧设置
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isDoubleClick()) {
                    CommunityUserHomepageActivity.this.finish();
                }
            }
        });

        // 标题栏右侧设置
        titleBar.setRightButtonVisible(false);

        // 点击标题滚动到界面最顶端
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sectionList.smoothScrollToPosition(0);
            }
        });

        KeyboardLayout keyboardLayout = (KeyboardLayout) super.findViewById(R.id.viewKeyboardLayout);
        keyboardLayout.setOnKeyboardStateChangedListener(keyboardListener);

        refreshLayout = (PtrFrameLayout) super.findViewById(R.id.viewRefreshLayout);
        // With the Ultra-PTR library, passing false means a refresh starts when the user releases
        // the pull rather than as soon as the pull offset is reached.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setPtrHandler(refreshHandler);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        adapter = new UserHomepageAdapter();

        adapter.setItemClickListener(sectionListener);

        adapter.setUser(userInfo);

        sectionList = (RecyclerView) super.findViewById(R.id.viewSectionList);
        sectionList.setLayoutManager(layoutManager);
        sectionList.setAdapter(adapter);
        sectionList.addOnScrollListener(scrollListener);

        outsideClickView = findViewById(R.id.viewOutClick);
        outsideClickView.setOnClickListener(outsideClickListener);
        outsideClickView.setVisibility(View.GONE);

        editor = (CommunityEditorView) super.findViewById(R.id.viewCommunityEditor);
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
        // On the first resume both requests are created and try cache then network. On later
        // resumes, for example when returning from a detail or login screen, the existing requests
        // reload only from local data to pick up changes.
        if (userInfoRequest == null) {
            loadUserInfo(BaseDataSource.LoadType.LocalAndNetwork);
        } else {
            userInfoRequest.load(BaseDataSource.LoadType.Local);
        }
        if (sectionListRequest == null) {
            loadSections(BaseDataSource.LoadType.LocalAndNetwork);
        } else {
            sectionListRequest.load(BaseDataSource.LoadType.Local);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 1003 is the request code that every login launch in this class uses. On RESULT_OK the
        // remembered action is run again, so the user's tap is not lost after logging in. Other
        // results are ignored.
        if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK) {
                if (pendingAction == ACTION_LIKE_CLICK) {
                    praiseSection(pendingSection);
                } else if (pendingAction == ACTION_COMMENT_SECTION) {
                    commentOnSection(pendingSection);
                } else if (pendingAction == ACTION_DELETE_COMMENT) {
                    handleCommentClick(pendingSection, pendingComment);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void loadUserInfo(BaseDataSource.LoadType loadType) {
        // A fresh request is created on each call. It shares sectionDataListener with the section
        // source, and that listener tells the two apart by type.
        userInfoRequest = new UserInfoRequest(this, userInfo.uin, sectionDataListener);
        userInfoRequest.load(loadType);
    }

    private void loadSections(BaseDataSource.LoadType loadType) {
        // The loading guard makes overlapping first-page loads collapse into one.
        if (!loading) {
            loading = true;
            // Always requests page 1 with a page size of 10, so the listener replaces the list
            // instead of appending to it.
            sectionListRequest = new UserHomepageSource(this, userInfo.uin, 1, 10, sectionDataListener);
            sectionListRequest.load(loadType);
        }
    }


    /**
     * The next page is built from the current source's page number. Example: after page 2 loads,
     * this requests page 3 from the network with size 10.
     */
    private void loadMoreSections() {
        if (!loading) {
            loading = true;
            // When there are no more pages, loading is cleared again after the end state is
            // shown, so a later pull-to-refresh can still start.
            boolean hasMore = sectionListRequest.hasMore();
            if (hasMore) {
                sectionListRequest = new UserHomepageSource(this, userInfo.uin, sectionListRequest.getPageIndex() + 1, 10, sectionDataListener);
                sectionListRequest.load(BaseDataSource.LoadType.Network);
                adapter.setLoadingState(loading /*显示加载中状态*/, false /*不显示加载完成状态*/);
            } else {
                loading = false;
                int itemCount = layoutManager.getItemCount();
                adapter.setLoadingState(false /*不显示加载中状态*/, true /*显示加载完成状态*/);
                sectionList.smoothScrollToPosition(itemCount);
            }
        }
    }

    /**
     * Users who are not logged in are sent to login first, and the section is remembered so
     * onActivityResult can retry the like.
     */
    private void praiseSection(Section section) {
        if (!UserManager.isLoggedIn()) {
            pendingAction = ACTION_LIKE_CLICK;
            pendingSection = section;
            LoginActivity.startForResultWithSource(this, 1003, null, true);
        } else {
            boolean like = true;
            // A section whose top flag is set sends like=false to SectionLikeSource. Any other
            // section sends like=true.
            if (section.top) {
                like = false;
            }
            new SectionLikeSource(this, section.id, section.topicId, like, actionDataListener).load(BaseDataSource.LoadType.Network);
        }
    }

    /**
     * Fetches page 1 of the section's comments with size 5. When that result arrives,
     * actionDataListener reloads the section list from local data.
     */
    private void loadUserSections(long topicId, long sectionId) {
        new SectionCommentListSource(this, topicId, sectionId, 1, 5, actionDataListener).load(BaseDataSource.LoadType.Network);
    }


    /**
     * Routes taps inside each section row to detail screens, other user homepages, the like list,
     * topics, or the comment editor.
     */
    private CommunitySectionView.SectionActionListener sectionListener = new CommunitySectionView.SectionActionListener() {

        @Override
        public void onSectionClick(Section section) {
        }

        @Override
        public void onPictureClick(Section section, Picture picture) {
            StatisticManager.logEvent(CommunityUserHomepageActivity.class, "COMMUNITY_SECTION_CLICK");
            CommunitySectionDetailsActivity.launch(CommunityUserHomepageActivity.this, section);
        }

        @Override
        public void onSectionContentClick(Section section) {
            StatisticManager.logEvent(CommunityUserHomepageActivity.class, "COMMUNITY_SECTION_CLICK");
            CommunitySectionDetailsActivity.launch(CommunityUserHomepageActivity.this, section);
        }

        @Override
        public void onReplyAuthorClick(Section section, CommunityComment comment) {
            // Opens another homepage for the comment's author, built from the comment's own uin,
            // nickname, avatar and self fields.
            launchWithFields(CommunityUserHomepageActivity.this, comment.fromId, comment.fromNickName, comment.fromImageUrl, comment.fromIsAdmin);
        }

        @Override
        public void onReplyTargetClick(Section section, CommunityComment comment) {
            // Uses the to-prefixed fields, so this opens the homepage of the user being replied to
            // rather than the author.
            launchWithFields(CommunityUserHomepageActivity.this, comment.toId, comment.toNickName, comment.toImageUrl, comment.toIsAdmin);
        }

        @Override
        public void onCommentButtonClick(Section section) {
            StatisticManager.logEvent(CommunityUserHomepageActivity.class, "COMMUNITY_SECTION_COMMENT");
            commentOnSection(section);
        }

        @Override
        public void onCommentContentClick(Section section, CommunityComment comment) {
            handleCommentClick(section, comment);
        }

        @Override
        public void onLikeButtonClick(Section section) {
            praiseSection(section);
            Analytics.onEvent(CommunityUserHomepageActivity.this, "COMMUNITY_CONTENT_PAGE_PRAISE");
            StatisticManager.logEvent(CommunityUserHomepageActivity.class, "COMMUNITY_SECTION_PRAISE");
        }

        @Override
        public void onMoreCommentClick(Section section) {
            CommunitySectionDetailsActivity.launch(CommunityUserHomepageActivity.this, section, true);
        }

        @Override
        public void onLikeUserClick(Section section, Comment user) {
            // Passes the Comment's id, content, name and replyable fields in the positions of uin,
            // nickname, avatar and self.
            launchWithFields(CommunityUserHomepageActivity.this, user.id, user.content, user.name, user.replyable);
        }

        @Override
        public void onLikeListClick(Section section) {
            CommunityLikeActivity.start(CommunityUserHomepageActivity.this, section.id);
        }

        // A Topic is assembled from the section's topic fields. If there is no topicUrl, the
        // in-app topic section list opens; otherwise the URL goes to UrlRouter.
        @Override
        public void onTopicClick(Section section) {
            Topic topic = new Topic();
            topic.id = section.topicId;
            topic.name = section.topicName;
            topic.topicUrl = section.topicUrl;

            if (TextUtils.isEmpty(topic.topicUrl)) {
                CommunitySectionListActivity.start(CommunityUserHomepageActivity.this, topic);
            } else {
                UrlRouter.openLink((Object) CommunityUserHomepageActivity.this, topic.topicUrl);
            }
        }
    };

    /**
     * pendingAction is set to ACTION_DELETE_COMMENT even on the reply path. After login, this
     * method then runs again and re-decides between the delete menu and the reply editor.
     */
    private void handleCommentClick(Section section, CommunityComment comment) {
        pendingAction = ACTION_DELETE_COMMENT;
        pendingSection = section;
        pendingComment = comment;
        if (!UserManager.isLoggedIn()) {
            LoginActivity.startForResultWithSource(this, 1003, null, true);
        } else {
            UserInfo user = UserManager.getUserInfo();
            // When the comment's uin equals the logged-in user's version field, the delete menu is
            // shown. Otherwise the editor opens as a reply to that comment.
            if (comment.fromId == user.version) {
                showCommentMenu(section, comment);
                StatisticManager.logEvent(CommunityUserHomepageActivity.class, "COMMUNITY_SECTION_DELETE_COMMENT");
            } else {
                // pendingComment stays set on this path, so sendComment addresses the reply to
                // this comment's uin.
                editor.setVisibility(View.VISIBLE);
                editor.setHint(getString(R.string.formatReplyComment, comment.fromNickName));
                editor.setEditState(2);
                StatisticManager.logEvent(CommunityUserHomepageActivity.class, "COMMUNITY_SECTION_REPLY_COMMENT");
            }
        }
    }

    /**
     * Clearing pendingComment makes sendComment post a top-level comment with a toUin of 0. The
     * editor opens with an empty hint.
     */
    public void commentOnSection(Section section) {
        pendingAction = ACTION_COMMENT_SECTION;
        pendingSection = section;
        pendingComment = null;
        if (!UserManager.isLoggedIn()) {
            LoginActivity.startForResultWithSource(this, 1003, null, true);
        } else {
            editor.setVisibility(View.VISIBLE);
            editor.setHint("");
            editor.setEditState(2);
        }
    }

    /**
     * The menu holds a single item with id 1. Choosing it is the only way a delete request is
     * started.
     */
    private void showCommentMenu(final Section section, final CommunityComment comment) {
        List<ItemMenuView.MenuItem<Void>> menuItems = new ArrayList<>();
        menuItems.add(new ItemMenuView.MenuItem<Void>(1, getString(R.string.delete), null));
        ItemMenuDialog<Void> menuDialog = new ItemMenuDialog<>(this);
        menuDialog.setItems(menuItems);
        menuDialog.setOnItemSelectedListener(new ItemMenuDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ItemMenuDialog<?> itemSheetDialog, ItemMenuView.MenuItem<?> menuItem) {
                if (menuItem.id == 1) {
                    deleteComment(section, comment);
                }
            }
        });
        menuDialog.show();
    }

    /**
     * A null section or comment silently does nothing, so no request is sent.
     */
    private void deleteComment(Section section, CommunityComment comment) {
        if (section != null && comment != null) {
            new DeleteCommentRequest(CommunityUserHomepageActivity.this, section.id, section.topicId, comment.commentId, actionDataListener).load(BaseDataSource.LoadType.Network);
        }
    }

    private KeyboardLayout.OnKeyboardStateChangedListener keyboardListener = new KeyboardLayout.OnKeyboardStateChangedListener() {
        @Override
        public void onKeyboardStateChanged(int keyboardState) {
            // Keyboard state -3 forces the editor into state 2. State -2 moves it to state 1, but
            // only if it is currently in state 2, so other editor states are left alone.
            switch (keyboardState) {
                case -3:
                    editor.setEditState(2);
                    break;

                case -2:
                    if (editor.getCurrentEditState() == 2) {
                        editor.setEditState(1);
                    }
                    break;
            }
        }
    };

    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendComment();
        }
    };

    /**
     * Reads the trimmed editor text and posts it as a reply to pendingSection, addressed to
     * pendingComment's author when there is one.
     */
    private void sendComment() {
        int wordLimit = 200;
        String content = editor.getText().toString().trim();
        // The limit is counted on the trimmed text. Example: 205 characters with 10 surrounding
        // spaces trims to 195 and is sent, while 201 characters after trimming shows a toast and
        // keeps the text in the editor.
        if (content.length() <= wordLimit) {
            if (pendingSection != null) {
                // A toUin of 0 marks a comment on the section itself rather than a reply to a
                // comment.
                long toUin = (pendingComment == null) ? 0 : pendingComment.fromId;
                new ReplyCommentRequest(this, pendingSection.id, pendingSection.topicId, toUin, content, actionDataListener).load(BaseDataSource.LoadType.Network);
            }
            // The editor is cleared even when pendingSection is null and nothing was sent.
            editor.clear();
        } else {
            ToastUtils.showToast(this, getString(R.string.outOfCommentWordLimit, wordLimit));
        }
    }

    /**
     * Handles results for both the user-info request and the section pages. Errors that come back
     * as loaded data are skipped without a message.
     */
    private DataSourceListener sectionDataListener = new DataSourceListener() {
        @Override
        public void onDataChanged(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType) {
            final boolean isNetworkLoading = (loadType == BaseDataSource.LoadType.Network);
            // Only network loads call refreshComplete() on the refresh layout. Local reloads leave
            // it untouched.
            if (isNetworkLoading) {
                refreshLayout.refreshComplete();
            }

            if (dataSource instanceof UserHomepageSource) {
                loading = false;
            }

            if (!dataSource.hasError()) {
                if (dataSource instanceof UserInfoRequest) {
                    adapter.setUser(((UserInfoRequest) dataSource).getUserInfo());
                } else if (dataSource instanceof UserHomepageSource) {
                    loading = false;
                    UserHomepageSource userHomepageSource = (UserHomepageSource) dataSource;
                    // Page 1 and any local reload replace the list, and later network pages are
                    // appended. Example: page 1 with 10 sections gives 10 rows, and a network page
                    // 2 with 10 more gives 20.
                    if (userHomepageSource.getPageIndex() == 1 || loadType == BaseDataSource.LoadType.Local) {
                        sections.clear();
                    }
                    sections.addAll(userHomepageSource.getItems());
                    adapter.setSections(sections);
                }
            }
        }

        @Override
        public void onError(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType, int errorKey) {
            // This value is read before refreshComplete() is called below, so it reflects the
            // refresh layout's state at the moment of failure.
            final boolean isPullToRefresh = refreshLayout.isRefreshing();
            final boolean isNetworkLoading = (loadType == BaseDataSource.LoadType.Network);

            if (isNetworkLoading) {
                refreshLayout.refreshComplete();
            }

            if (dataSource instanceof UserHomepageSource) {
                loading = false;
            }

            // The error toast appears only for a failed network load of the section list while
            // that flag was set. User-info failures and local failures stay silent.
            if (isPullToRefresh && isNetworkLoading) {
                if (dataSource instanceof UserHomepageSource) {
                    //网络错误提示
                    ToastUtils.showCustomToastRes(CommunityUserHomepageActivity.this, errorKey);
                }
            }
        }
    };

    /**
     * Handles like, share-count, reply, delete and comment-list requests. Each success leads to a
     * reload so the rows show the change.
     */
    private DataSourceListener actionDataListener = new DataSourceListener() {
        @Override
        public void onDataChanged(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType) {
            // The toast text comes from getLoadKey. Processing continues afterwards, so the
            // follow-up reload still runs after an error.
            if (dataSource.hasError()) {
                ToastUtils.showToast(CommunityUserHomepageActivity.this, dataSource.getLoadKey());
            }

            // These branches use sectionListRequest, which onResume always creates before any row
            // can be tapped.
            if (dataSource instanceof SectionLikeSource) {
                sectionListRequest.load(BaseDataSource.LoadType.Local);
            } else if (dataSource instanceof SectionShareCountSource) {
                sectionListRequest.load(BaseDataSource.LoadType.Local);
            } else if (dataSource instanceof ReplyCommentRequest) {
                // A reply or delete is followed by a comment-list fetch, using createRequest() as
                // the topic id and getCacheKey() as the section id. That fetch's own result then
                // triggers the local section reload below.
                final ReplyCommentRequest request = ((ReplyCommentRequest) dataSource);
                loadUserSections(request.getTopicId(), request.getSectionId());
            } else if (dataSource instanceof DeleteCommentRequest) {
                final DeleteCommentRequest request = (DeleteCommentRequest) dataSource;
                loadUserSections(request.getTopicId(),request.getSectionId());
            } else if (dataSource instanceof SectionCommentListSource) {
                sectionListRequest.load(BaseDataSource.LoadType.Local);
            }
        }
        @Override
        public void onError(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType, int errorKey) {
            // Every failed action shows the error resource as a toast. No state is rolled back.
            ToastUtils.showCustomToastRes(CommunityUserHomepageActivity.this, errorKey);
        }
    };

    /**
     * Keeps the dimming overlay and the editor visible together. Any editor state other than 2 or
     * 3 hides both.
     */
    private CommunityEditorView.OnEditorStateChangeListener editorStateListener = new CommunityEditorView.OnEditorStateChangeListener() {
        @Override
        public void onEditorStateChanged(final int oldState, final int newState) {
            switch (newState) {
                case 2:
                    outsideClickView.setVisibility(View.VISIBLE);
                    editor.setVisibility(View.VISIBLE);
                    break;
                // In state 3 the editor and overlay are shown only after a 100 ms delay through
                // postDelayed2.
                case 3:
                    postDelayed2(new Runnable() {
                        @Override
                        public void run() {
                            outsideClickView.setVisibility(View.VISIBLE);
                            editor.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                    break;
                default:
                    outsideClickView.setVisibility(View.GONE);
                    editor.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Tapping the overlay puts the editor into state 1. The state listener above then hides both
     * the overlay and the editor.
     */
    private View.OnClickListener outsideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.viewOutClick:
                    editor.setEditState(1);
                    break;
            }
        }
    };


    /**
     * A pull is allowed only when PtrDefaultHandler reports that the content can be pulled down.
     */
    private PtrHandler refreshHandler = new PtrHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // While a page load is running, the refresh begins but starts no requests. Otherwise
            // both the user info and page 1 are reloaded from the network.
            if (!loading) {
                loadUserInfo(BaseDataSource.LoadType.Network);
                loadSections(BaseDataSource.LoadType.Network);
            }
        }
    };

    /**
     * Tracks the last scroll direction so that load-more fires only after a downward scroll comes
     * to rest.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        boolean scrollingDown = false;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                scrollingDown = true;
            } else if (dy < 0) {
                scrollingDown = false;
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // A newState of 0 is RecyclerView's idle state. Paging is attempted only when the last
            // movement was downward, findLastVisibleItemPosition() equals getItemCount() - 1, and
            // no load is running.
            if (scrollingDown
                    && newState == 0
                    && layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1
                    && !loading) {
                loadMoreSections();
            }
        }
    };

}
