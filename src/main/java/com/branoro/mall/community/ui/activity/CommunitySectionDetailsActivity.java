/*
 * Shows one community post with its like row and paged comment list, and lets the user like,
 * share, comment, reply, delete or report it. onCreate reads the Section from the intent, wires
 * the title bar, pull-to-refresh layout, RecyclerView, adapter and comment editor, then starts the
 * detail, like-list and first comment-page sources, which all report to loadListener; that
 * listener pushes results into the adapter. User actions go out as request objects reporting to
 * actionListener, which reloads the sources they affect. The loading flag allows one comment-page
 * load at a time across initial load, refresh and load-more. Login-gated actions are saved in
 * pendingLoginAction and replayed in onActivityResult.
 */
package com.branoro.mall.community.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.BaseDataSource.LoadType;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.tracking.StatisticManager;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.dialog.ItemMenuDialog;
import com.branoro.mall.base.ui.view.ItemMenuView;
import com.branoro.mall.base.ui.view.KeyboardLayout;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.community.CommunityManager;
import com.branoro.mall.community.action.DeleteCommentRequest;
import com.branoro.mall.community.action.DeleteSectionRequest;
import com.branoro.mall.community.action.ReplyCommentRequest;
import com.branoro.mall.community.action.SectionCommentListSource;
import com.branoro.mall.community.action.SectionDetailSource;
import com.branoro.mall.community.action.SectionLikeListSource;
import com.branoro.mall.community.action.SectionLikeSource;
import com.branoro.mall.community.action.SectionShareCountSource;
import com.branoro.mall.community.model.Comment;
import com.branoro.mall.community.model.CommunityComment;
import com.branoro.mall.community.model.Section;
import com.branoro.mall.community.model.Topic;
import com.branoro.mall.community.ui.adapter.CommunitySectionAdapter;
import com.branoro.mall.community.ui.helper.PostActions;
import com.branoro.mall.community.ui.view.CommunityCommentView;
import com.branoro.mall.community.ui.view.CommunityEditorView;
import com.branoro.mall.community.ui.view.CommunityLikeRowView;
import com.branoro.mall.util2.Analytics;
import com.branoro.mall.util2.ScreenUtils;
import com.branoro.mall.util2.ToastUtils;
import com.branoro.mall.util2.UrlRouter;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.model.UserInfo;
import com.branoro.mall.user.ui.activity.LoginActivity;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class CommunitySectionDetailsActivity extends BaseActivity {

    /**
     * Intent extra keys, written by buildIntent and read back in onCreate.
     */
    private static final String INTENT_SECTION = "INTENT_SECTION";
    
    private static final String INTENT_SHOW_EDITPANEL = "INTENT_SHOW_EDITPANEL";
    
    private static final String INTENT_SCROLL_TO_COMMENT = "INTENT_SCROLL_TO_COMMENT";
    
    /**
     * Request code for LoginActivity; a RESULT_OK result replays the action stored in
     * pendingLoginAction.
     */
    private static final int REQUEST_CODE_LOGIN = 1003;
    
    /**
     * Request code for CommunityReportActivity; a RESULT_CODE_REPORT_FINISH result closes this
     * screen too.
     */
    private static final int REQUEST_CODE_REPORT = 1004;
    
    private static final int RESULT_CODE_REPORT_FINISH = 1;
    
    /**
     * ACTION_* values are stored in the int field pendingLoginAction before login starts and are
     * compared against it in onActivityResult.
     */
    private static final short ACTION_DELETE = 1;
    
    private static final short ACTION_FAVOUR = 2;
    
    private static final short ACTION_REPORT = 3;
    
    private static final short ACTION_SEND_COMMENT = 4;
    
    private static final short ACTION_REPLY_COMMENT = 5;
    
    /**
     * Each menu dialog holds one item and checks only its own id, so these ids only need to differ
     * within a dialog.
     */
    private static final int MENU_ID_DELETE_SECTION = 0;
    
    private static final int MENU_ID_REPORT_SECTION = 2;

    private static final int MENU_ID_DELETE_COMMENT = 1;
    
    /**
     * Page size sent with every SectionCommentListSource that is created here.
     */
    private static final int PAGE_SIZE = 10;
    
    private PtrFrameLayout refreshLayout;
    
    private RecyclerView recyclerView;
    
    private CommunityEditorView editorView;

    private TitleBarView titleBar;
    
    private CommunitySectionAdapter adapter;
    
    private CommunityManager communityManager;
    
    private LinearLayoutManager layoutManager;
    
    /**
     * Post passed in the intent; its id and topicId key every loader and request. Loaded data goes
     * to the adapter and never replaces this field.
     */
    private Section section;
    
    /**
     * Created in loadSection and reloaded after actions and on later resumes, so onCreate must run
     * loadSection before either of those can happen.
     */
    private SectionDetailSource detailLoader;
    
    private SectionLikeListSource likeLoader;
    
    /**
     * Replaced with a new source for every page request; the current source's page index and
     * hasMore() drive loadMoreComments.
     */
    private SectionCommentListSource commentLoader;
    
    /**
     * Comments from all pages loaded so far, in order; cleared when page 1 or a Local result
     * arrives.
     */
    private List<CommunityComment> comments = new ArrayList<CommunityComment>();
    
    private View outsideClickView;
    
    private int pendingLoginAction;
    
    /**
     * Set after a comment is posted so that the next comment-list result scrolls the list to its
     * last item.
     */
    private boolean refreshPendingScroll = false;
    
    /**
     * Comment being replied to, or null for a top-level comment; read by sendComment and replayed
     * after login.
     */
    private CommunityComment replyTarget;
    
    /**
     * True while a comment-page request is in flight. Set by the three comment load methods;
     * cleared when the comment source reports data or an error, when the list scrolls up, or when
     * no further page exists.
     */
    private boolean loading = false;
    
    /**
     * Taken from the intent; cleared once the jump to the comments happens or when the screen
     * pauses.
     */
    private boolean scrollToComment = false;
    
    /**
     * Lets onResume skip its reload the first time, since onCreate has just started all loads.
     */
    private boolean firstResumed = false;
    
    /**
     * sectionLoaded and commentsLoaded must both be true before scrollToCommentIfReady will jump.
     */
    private boolean sectionLoaded = false;
    
    private boolean commentsLoaded = false;
    
    /** 滚动到评论区的目标位置: 1 + (有正文时为1) + 评论总数 */
    private int totalCount;
    
    /**
     * Handles results from the detail, like-list and comment-list sources. Network results end the
     * pull-to-refresh animation before anything else is done.
     */
    private DataSourceListener loadListener = new DataSourceListener() {
        @Override
        public void onDataChanged(BaseDataSource source, @NonNull LoadType loadType) {
            if (loadType == LoadType.Network) {
                refreshLayout.refreshComplete();
            }
            
            if (source.hasError()) {
                // A failed source with this result code shows its load key as a toast and closes
                // the screen; other failed results are ignored here.
                if (source.getResultCode() == 549916696) {
                    ToastUtils.showToast(CommunitySectionDetailsActivity.this, source.getLoadKey());
                    finish();
                }
            } else if (source instanceof SectionDetailSource) {
                // The adapter always receives the loaded section, but it only counts as loaded
                // when avatar is non-empty. Example: text present and commentTotal 5 gives 1 + 1 +
                // 5 = 7.
                Section loaded = ((SectionDetailSource)source).getSection();
                adapter.setSection(loaded);
                if (!TextUtils.isEmpty(loaded.avatar)) {
                    sectionLoaded = true;
                    int viewCount = 1
                            + (TextUtils.isEmpty(loaded.content) ? 0 : 1)
                            + loaded.commentTotal;
                    totalCount = viewCount;
                    scrollToCommentIfReady();
                }
                // Only for Local results, the section's comments and replyNum fields feed the like
                // row and its replies field feeds the comment list; Network results leave those to
                // their own sources.
                if (loadType == LoadType.Local) {
                    adapter.setLikeUsers(loaded.comments, loaded.replyNum);
                    adapter.setComments(loaded.replies);
                }
            } else if (source instanceof SectionLikeListSource) {
                SectionLikeListSource likeSource = (SectionLikeListSource)source;
                adapter.setLikeUsers(likeSource.getItems(), likeSource.getPage());
            } else if (source instanceof SectionCommentListSource) {
                // Frees the guard so the next page load can start.
                loading = false;
                SectionCommentListSource commentSource = (SectionCommentListSource)source;
                // Page 1 or a Local result replaces the list; later network pages append. Example:
                // 10 comments on screen plus a page 2 of 10 gives 20.
                if (commentSource.getPageIndex() == 1 || loadType == LoadType.Local) {
                    comments.clear();
                }
                List<CommunityComment> list = commentSource.getItems();
                comments.addAll(list);
                adapter.setComments(comments);
                // With zero comments commentsLoaded stays false, so a requested jump to the
                // comments never happens.
                if (!comments.isEmpty()) {
                    commentsLoaded = true;
                    scrollToCommentIfReady();
                }
                if (refreshPendingScroll) {
                    recyclerView.smoothScrollToPosition(layoutManager.getItemCount());
                    refreshPendingScroll = false;
                }
            }
        }

        // Besides ending refresh and clearing the comment guard, shows a toast only when a network
        // detail load fails during a user pull-to-refresh.
        @Override
        public void onError(BaseDataSource source, @NonNull LoadType loadType, int errorCode) {
            // Read before refreshComplete() is called below, so it still tells whether a
            // pull-to-refresh was in progress.
            boolean refreshing = refreshLayout.isRefreshing();
            
            if (loadType == LoadType.Network) {
                refreshLayout.refreshComplete();
            }
            // Lets the comment guard reset after a failed page so later loads are not blocked.
            if (source instanceof SectionCommentListSource) {
                loading = false;
            }
            if (refreshing
                    && loadType == LoadType.Network
                    && source instanceof SectionDetailSource) {

                ToastUtils.showCustomToastRes(CommunitySectionDetailsActivity.this, errorCode);
            }
        }
    };

    /**
     * Handles results of the like, share-count, reply, delete-post and delete-comment requests.
     * Failed requests toast their load key and still run the reload below, unless the result code
     * is the one that closes the screen.
     */
    private DataSourceListener actionListener = new DataSourceListener() {
        @Override
        public void onDataChanged(BaseDataSource source, @NonNull LoadType loadType) {
            if (source.hasError()) {
                ToastUtils.showToast(CommunitySectionDetailsActivity.this, source.getLoadKey());
                if (source.getResultCode() == 549916696) {
                    finish();
                    return;
                }
            }
            
            // After a like toggle the detail is reloaded with LoadType.Local and the like list
            // from the network.
            if (source instanceof SectionLikeSource) {
                detailLoader.load(LoadType.Local);
                likeLoader.load(LoadType.Network);
            } else if (source instanceof SectionShareCountSource) {
                detailLoader.load(LoadType.Local);
            } else if (source instanceof ReplyCommentRequest) {
                // commentLoader was reset to page 1 in sendComment, so this reload fetches the
                // first page and then scrolls to the end.
                detailLoader.load(LoadType.Network);
                refreshPendingScroll = true;
                commentLoader.load(LoadType.Network);
            } else if (source instanceof DeleteSectionRequest && !source.hasError()) {
                communityManager.dispatchChanged(section);
                finish();
            } else if (source instanceof DeleteCommentRequest) {
                detailLoader.load(LoadType.Network);
                commentLoader.load(LoadType.Network);
            }
        }

        @Override
        public void onError(BaseDataSource source, @NonNull LoadType loadType, int errorCode) {
            ToastUtils.showCustomToastRes(CommunitySectionDetailsActivity.this, errorCode);
        }
    };
    
    /**
     * More opens the full like list for this post; tapping a liker opens that user's homepage from
     * the Comment fields.
     */
    private CommunityLikeRowView.LikeRowListener likeRowListener = new CommunityLikeRowView.LikeRowListener() {
        
        @Override
        public void onMoreClick() {
            CommunityLikeActivity.start(CommunitySectionDetailsActivity.this, section.id);
        }
        
        @Override
        public void onLikeClick(Comment comment) {
            CommunityUserHomepageActivity.launchWithFields(CommunitySectionDetailsActivity.this, comment.id, comment.content, comment.name, comment.replyable);
        }
    };
    
    /**
     * User taps open the comment author's homepage, reply-name taps open the replied-to user's
     * homepage, and content taps go to onCommentAction.
     */
    private CommunityCommentView.CommentClickListener commentViewListener = new CommunityCommentView.CommentClickListener() {
        
        @Override
        public void onUserClick(CommunityComment comment) {
            CommunityUserHomepageActivity.launchWithFields(CommunitySectionDetailsActivity.this, comment.fromId, comment.fromNickName, comment.fromImageUrl, comment.fromIsAdmin);
        }
        
        @Override
        public void onReplyClick(CommunityComment comment) {
            CommunityUserHomepageActivity.launchWithFields(CommunitySectionDetailsActivity.this, comment.toId, comment.toNickName, comment.toImageUrl, comment.toIsAdmin);
        }
        
        @Override
        public void onContentClick(CommunityComment comment) {
            onCommentAction(comment);
        }
    };
    
    private CommunitySectionAdapter.OnSectionActionListener sectionListener = new CommunitySectionAdapter.OnSectionActionListener() {
        
        @Override
        public void onUserClick(Section section) {
            CommunityUserHomepageActivity.launchWithFields(CommunitySectionDetailsActivity.this, section.time, section.avatar, section.image, section.pinned);
            Analytics.onEvent(CommunitySectionDetailsActivity.this, "COMMUNITY_CONTENT_PAGE_HEAD");
            StatisticManager.logEvent(CommunitySectionDetailsActivity.class, "COMMUNITY_SECTION_HEAD");
        }
        
        // Builds a Topic from the section's fields. Without topicUrl it opens the in-app topic
        // list; otherwise the URL is routed.
        @Override
        public void onTopicClick(Section section) {
            Topic topic = new Topic();
            topic.id = section.topicId;
            topic.name = section.topicName;
            topic.desc = section.extra;
            topic.topicUrl = section.topicUrl;
            if (TextUtils.isEmpty(topic.topicUrl)) {
                CommunitySectionListActivity.start(CommunitySectionDetailsActivity.this, topic);
            } else {
                UrlRouter.openLink((Object) CommunitySectionDetailsActivity.this, topic.topicUrl);
            }
            StatisticManager.logEventWithLong(CommunitySectionDetailsActivity.class, "COMMUNITY_HOME_PAGE_TOPIC", topic.id);
        }
        
        @Override
        public void onShareClick(Section section, String message) {
            keyboardHidePending = true;
            PostActions.showShareDialog(CommunitySectionDetailsActivity.this, section, message, actionListener);
            Analytics.onEvent(CommunitySectionDetailsActivity.this, "COMMUNITY_CONTENT_PAGE_SHARE");
            StatisticManager.logEvent(CommunitySectionDetailsActivity.class, "COMMUNITY_SECTION_SHARE");
        }
        
        // Goes through praise, which asks for login first if needed.
        @Override
        public void onLikeClick(Section section) {
            praise(section);
            Analytics.onEvent(CommunitySectionDetailsActivity.this, "COMMUNITY_CONTENT_PAGE_PRAISE");
            StatisticManager.logEvent(CommunitySectionDetailsActivity.class, "COMMUNITY_SECTION_PRAISE");
        }
        
        @Override
        public void onCommentClick(Section section) {
            StatisticManager.logEvent(CommunitySectionDetailsActivity.class, "COMMUNITY_SECTION_COMMENT");
            onCommentButtonClick();
        }
    };
    
    /**
     * Maps keyboard states onto editor states: -2 moves the editor from state 2 to 1 and leaves
     * any other state alone; -3 always sets state 2.
     */
    private KeyboardLayout.OnKeyboardStateChangedListener keyboardListener = new KeyboardLayout.OnKeyboardStateChangedListener() {
        
        @Override
        public void onKeyboardStateChanged(int state) {
            switch(state) {
            case -2:
                if (editorView.getCurrentEditState() == 2) {
                    editorView.setEditState(1);
                }
                break;
            case -3:
                editorView.setEditState(2);
                break;
            }
        }
    };
    
    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            sendComment();
            StatisticManager.logEvent(CommunitySectionDetailsActivity.class, "COMMUNITY_SECTION_COMMENT_SEND");
        }
    };
    
    /**
     * The transparent overlay is shown in editor states 2 and 3 and hidden in any other, so taps
     * outside the editor hit outsideClickView while it is open.
     */
    private CommunityEditorView.OnEditorStateChangeListener editorStateListener = new CommunityEditorView.OnEditorStateChangeListener() {
        
        @Override
        public void onEditorStateChanged(int previousState, int editState) {
            switch(editState) {
            case 3:
                outsideClickView.setVisibility(View.VISIBLE);
                break;
            case 2:
                outsideClickView.setVisibility(View.VISIBLE);
                break;
            default:
                outsideClickView.setVisibility(View.GONE);
                break;
            }
        }
    };
    
    /**
     * A tap on the overlay sets the editor back to state 1.
     */
    private View.OnClickListener outsideClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
            case R.id.viewOutClick:
                editorView.setEditState(1);
                break;
            }
            
        }
    };
    
    /**
     * Any change dispatched through CommunityManager closes this screen; registered in onCreate
     * and removed in onDestroy.
     */
    private CommunityManager.ChangeListener finishListener = new CommunityManager.ChangeListener() {
        
        @Override
        public void onChanged(Section section) {
            finish();
        }
    };
    
    /**
     * Reloads detail and likes from the network and restarts comments at page 1; does nothing
     * while a comment load is in flight.
     */
    private PtrHandler refreshHandler = new PtrHandler() {
        
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            if (!loading) {
                detailLoader.load(LoadType.Network);
                likeLoader.load(LoadType.Network);
                
                refreshComments();
            }
        }

        // Lets a pull start only when the content cannot scroll further up.
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }
    };
    
    /**
     * Loads the next comment page when scrolling stops after a downward move with the last item
     * visible and no load running.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        /** 列表是否在向下滚动 */
        boolean scrollDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int state) {

            // 列表滚动到最底部
            if (scrollDown && state == RecyclerView.SCROLL_STATE_IDLE
                    && layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1
                    && !loading) {

                loadMoreComments();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A dy of 0 counts as downward. Scrolling up also clears loading, so the next time the
            // bottom is reached a new load can start.
            if (dy >= 0) {
                scrollDown = true;
            } else if (dy < 0) {
                scrollDown = false;
                loading = false;
            }
        }
    };

    /**
     * Opens without the editor and without jumping to the comments.
     */
    public static Intent buildIntent(Context context, Section section) {
        return buildIntent(context, section, false, false);
    }
    
    /**
     * Sets only the jump-to-comments flag; the editor stays closed.
     */
    public static Intent buildIntent(Context context, Section section, boolean scrollToComment) {
        return buildIntent(context, section, false, scrollToComment);
    }
    
    /**
     * The Section is stored as a Serializable extra, which onCreate reads back with
     * getSerializableExtra.
     */
    public static Intent buildIntent(Context context, Section section, boolean showEditPanel, boolean scrollToComment) {
        Intent intent = new Intent(context, CommunitySectionDetailsActivity.class);
        intent.putExtra(INTENT_SECTION, section);
        intent.putExtra(INTENT_SHOW_EDITPANEL, showEditPanel);
        intent.putExtra(INTENT_SCROLL_TO_COMMENT, scrollToComment);
        return intent;
    }
    
    public static void launch(Context context, Section section) {
        context.startActivity(buildIntent(context, section));
    }
    
    public static void launch(Context context, Section section, boolean scrollToComment) {
        context.startActivity(buildIntent(context, section, scrollToComment));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_community_section_details);
        ScreenUtils.setDefaultStatusBarColor(this);
        Intent intent = getIntent();
        section = (Section)intent.getSerializableExtra(INTENT_SECTION);
        boolean showEditPanel = intent.getBooleanExtra(INTENT_SHOW_EDITPANEL, false);
        scrollToComment = intent.getBooleanExtra(INTENT_SCROLL_TO_COMMENT, false);
        
        Analytics.onEvent(this, "COMMUNITY_CONTENT_PAGE_DETAILS");
        
        titleBar = (TitleBarView)findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(getResources().getText(R.string.detail), false);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightButtonVisible(true);
        titleBar.setRightButtonIcon(R.drawable.drawable_option);
        // Tapping the title bar itself scrolls the list back to the top.
        titleBar.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
            }
        });

        // 用于监听键盘状态
        KeyboardLayout keyboardLayout = (KeyboardLayout)findViewById(R.id.viewKeyboardLayout);
        keyboardLayout.setOnKeyboardStateChangedListener(keyboardListener);
        
        refreshLayout = (PtrFrameLayout)findViewById(R.id.viewRefreshLayout);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setPtrHandler(this.refreshHandler);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        adapter = new CommunitySectionAdapter();
        adapter.setActionListener(sectionListener);
        adapter.setLikeRowListener(likeRowListener);
        adapter.setCommentListener(commentViewListener);
        recyclerView = (RecyclerView)findViewById(R.id.viewSectionDetails);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

        // 透明层，点击关闭编辑面板
        outsideClickView = findViewById(R.id.viewOutClick);
        outsideClickView.setOnClickListener(outsideClickListener);
        outsideClickView.setVisibility(View.GONE);
        
        editorView = (CommunityEditorView)findViewById(R.id.viewCommunityEditor);
        editorView.setOnSendClickListener(sendClickListener);
        editorView.setOnEditorStateChangeListener(editorStateListener);
        // Chooses delete or report for the right button depending on whether the user wrote the
        // post.
        setupRightButton();
        // The editor starts hidden; when the intent asks for it, showCommentEditor opens it after
        // a delay.
        setEditorVisible(false);
        if (showEditPanel) {
            showCommentEditor();
        }

        // Sums the horizontal item dimension twice, passes it to calculateMaxItemCount and adds 2.
        // Example: a result of 8 gives a request of 10 likers.
        int maxLikeCount = CommunityLikeRowView.calculateMaxItemCount(this,
                getResources().getDimensionPixelSize(R.dimen.communityItemHorizontal)
                        + getResources().getDimensionPixelSize(R.dimen.communityItemHorizontal)) + 2;

        communityManager = App.getInstance().getCommunityManager();
        // likeLoader is built here because loadLikes only calls load on it; the detail and comment
        // loaders are built inside their own load methods.
        likeLoader = new SectionLikeListSource(this, section.id, 1, maxLikeCount, loadListener);

        loadSection();
        loadLikes();
        loadComments();

        // A null picture list is replaced with an empty one before the adapter receives the
        // intent's section.
        if (section.pictures == null) {
            section.pictures = new ArrayList<>();
        }
        // The adapter shows the intent's copy at once; loader results replace it as they arrive.
        adapter.setSection(section);

        communityManager.addChangeListener(finishListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        communityManager.removeChangeListener(finishListener);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Clearing the flag means leaving before the data arrives cancels the pending jump to the
        // comments.
        editorView.hideKeyboard();

        scrollToComment = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume follows onCreate's loads; later resumes reload the detail from
        // LoadType.Local.
        if (!firstResumed) {
            firstResumed = true;
        } else {
            detailLoader.load(LoadType.Local);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        // Empties the RecyclerView's shared pool of recycled item views.
        recyclerView.getRecycledViewPool().clear();
    }

    /**
     * After a successful login the saved action is replayed; delete, favour and report first set
     * the intent's section on the adapter again. Login results return without calling super, while
     * report results fall through to it.
     */
    @SuppressWarnings("incomplete-switch")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_CODE_LOGIN:
            if (resultCode == RESULT_OK) {
                if (pendingLoginAction == ACTION_DELETE) {
                    adapter.setSection(section);
                    deleteSection(section);
                } else if (pendingLoginAction == ACTION_FAVOUR) {
                    adapter.setSection(section);
                    praise(section);
                } else if (pendingLoginAction == ACTION_REPORT) {
                    adapter.setSection(section);
                    report(section);
                } else if (pendingLoginAction == ACTION_SEND_COMMENT) {
                    onCommentButtonClick();
                } else if (pendingLoginAction == ACTION_REPLY_COMMENT) {
                    // replyTarget was stored before the login screen opened, so the same comment
                    // is acted on.
                    onCommentAction(replyTarget);
                }
            }
            return;
        case REQUEST_CODE_REPORT:
            if (resultCode == RESULT_CODE_REPORT_FINISH) {
                finish();
            }
            break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Showing sets edit state 2 and hiding sets state 1, which also drives the overlay through
     * editorStateListener.
     */
    public void setEditorVisible(boolean visible) {
        if (visible) {
            editorView.setVisibility(View.VISIBLE);
            editorView.setEditState(2);
        } else {
            editorView.setVisibility(View.GONE);
            editorView.setEditState(1);
        }
    }

    /**
     * LocalAndNetwork load, so loadListener can receive a Local and then a Network result for the
     * detail.
     */
    private void loadSection() {
        detailLoader = new SectionDetailSource(this, section.topicId, section.id, loadListener);
        detailLoader.load(LoadType.LocalAndNetwork);
    }

    /**
     * Stores the target first so it can be replayed after login. When the comment's fromId equals
     * the logged-in user's version field, a delete menu appears; otherwise the editor opens with a
     * reply hint naming the author.
     */
    private void onCommentAction(CommunityComment comment) {

        replyTarget = comment;
        if (!UserManager.isLoggedIn()) {
            pendingLoginAction = ACTION_REPLY_COMMENT;

            LoginActivity.startForResultWithSource(this, REQUEST_CODE_LOGIN, null, true);
        } else {
            UserInfo userInfo = UserManager.getUserInfo();
            if (comment.fromId == userInfo.version) {
                showCommentMenu(comment);
                StatisticManager.logEvent(CommunitySectionDetailsActivity.class, "COMMUNITY_SECTION_DELETE_COMMENT");
            } else {
                setEditorVisible(true);
                editorView.setHint(getResources().getString(R.string.reply) + comment.fromNickName);
                StatisticManager.logEvent(CommunitySectionDetailsActivity.class, "COMMUNITY_SECTION_REPLY_COMMENT");
            }
        }
    }

    /**
     * One delete item; on selection a DeleteCommentRequest is sent and commentLoader is replaced
     * with an unloaded page-1 source, which the actionListener reload then uses.
     */
    private void showCommentMenu(final CommunityComment comment) {

        List<ItemMenuView.MenuItem<Void>> menuItems = new ArrayList<ItemMenuView.MenuItem<Void>>();
        menuItems.add(new ItemMenuView.MenuItem<Void>(MENU_ID_DELETE_COMMENT, getString(R.string.delete), null));

        ItemMenuDialog<Void> dialog = new ItemMenuDialog<Void>(this);
        dialog.setItems(menuItems);
        dialog.setOnItemSelectedListener(new ItemMenuDialog.OnItemSelectedListener() {

            @Override
            public void onItemSelected(ItemMenuDialog<?> dialog, ItemMenuView.MenuItem<?> menuItem) {
                if (menuItem.id == MENU_ID_DELETE_COMMENT) {

                    new DeleteCommentRequest(CommunitySectionDetailsActivity.this, section.id, section.topicId, comment.commentId, actionListener).load(LoadType.Network);
                    // 删除评论后重建评论列表加载器，从第一页重新加载
                    commentLoader = new SectionCommentListSource(CommunitySectionDetailsActivity.this, section.topicId, section.id, 1, PAGE_SIZE, loadListener);
                }
            }
        });

        dialog.show();
    }

    /**
     * Sends the negation of section.top as the new like state; without login it stores
     * ACTION_FAVOUR and opens login.
     */
    private void praise(Section section) {
        if (!UserManager.isLoggedIn()) {
            pendingLoginAction = ACTION_FAVOUR;
            LoginActivity.startForResultWithSource(this, REQUEST_CODE_LOGIN, null, true);

        } else {
            new SectionLikeSource(this, section.id, section.topicId, !section.top, actionListener).load(LoadType.Network);
        }
    }

    /**
     * The confirmation dialog comes from PostActions and its result goes to actionListener.
     */
    private void deleteSection(final Section section) {
        if (!UserManager.isLoggedIn()) {
            pendingLoginAction = ACTION_DELETE;
            LoginActivity.startForResultWithSource(this, REQUEST_CODE_LOGIN, null, true);

        } else {
            PostActions.showDeleteDialog(this, section, actionListener);
        }
    }

    /**
     * Opens the report screen for the post; authors get a toast instead and the right button is
     * rebuilt for them.
     */
    private void report(final Section section) {
        if (!UserManager.isLoggedIn()) {
            pendingLoginAction = ACTION_REPORT;
            LoginActivity.startForResultWithSource(this, REQUEST_CODE_LOGIN, null, true);

        } else {
            // 判断是否举报者本人
            if (PostActions.isPostAuthor(section)) {  
                //举报按钮改为删除按钮
                setupRightButton();
                ToastUtils.showToastRes(this, R.string.reportSectionFailedMySection);
                return;
            }
            CommunityReportActivity.start(this, REQUEST_CODE_REPORT, section.id, section.topicId);
        }
    }

    /** 加载点赞列表 */
    private void loadLikes() {
        likeLoader.load(LoadType.LocalAndNetwork);
    }
    
    /**
     * Initial page 1 load from cache and network; a Local result clears the list first, so cached
     * comments are replaced rather than doubled.
     */
    private void loadComments() {
        if (loading) {
            return;
        } else {
            loading = true;
        }
        
        commentLoader = new SectionCommentListSource(this, section.topicId, section.id, 1, PAGE_SIZE, loadListener);
        commentLoader.load(LoadType.LocalAndNetwork);
    }

    /**
     * Network-only page 1 load used by pull-to-refresh; its page index of 1 makes loadListener
     * replace the list.
     */
    private void refreshComments() {
        if (loading) {
            return;
        } else {
            loading = true;
        }
        
        commentLoader = new SectionCommentListSource(this, section.topicId, section.id, 1, PAGE_SIZE, loadListener);
        commentLoader.load(LoadType.Network);
    }
    
    /**
     * Requests the page after the current source's index, e.g. page 3 after page 2. With no more
     * pages it shows the footer's second state, scrolls to the end and frees the guard at once.
     */
    private void loadMoreComments() {
        if (loading) {
            return;
        } else {
            loading = true;    
        }
        
        if (commentLoader.hasMore()) {
            commentLoader = new SectionCommentListSource(this, section.topicId, section.id, commentLoader.getPageIndex() + 1, PAGE_SIZE, loadListener);
            commentLoader.load(LoadType.Network);
            adapter.setFooterVisibility(loading, false);
        } else {
            int position = layoutManager.getItemCount();
            adapter.setFooterVisibility(false, true);
            recyclerView.smoothScrollToPosition(position);
            loading = false;
        }
    }

    /** 点击评论时 */
    private void onCommentButtonClick() {
        replyTarget = null;
        if (!UserManager.isLoggedIn()) {
            pendingLoginAction = ACTION_SEND_COMMENT;

            LoginActivity.startForResultWithSource(this, REQUEST_CODE_LOGIN, null, true);
        } else {
            showCommentEditor();
        }
    }

    /** 显示评论编辑框 */
    private void showCommentEditor() {
        editorView.setHint("");
        postDelayed2(new Runnable() {
            
            @Override
            public void run() {
                setEditorVisible(true);
            }
        }, 400L);
    }

    /**
     * Single-item menu whose choice runs report, including its login and author checks.
     */
    private void showReportMenu() {

        Analytics.onEvent(this, "COMMUNITY_CONTENT_PAGE_REPORT");
        StatisticManager.logEvent(CommunitySectionDetailsActivity.class, "COMMUNITY_SECTION_REPORT");
        
        List<ItemMenuView.MenuItem<Void>> menuItems = new ArrayList<ItemMenuView.MenuItem<Void>>();
        menuItems.add(new ItemMenuView.MenuItem<Void>(MENU_ID_REPORT_SECTION, getString(R.string.reportThisPost), null));

        ItemMenuDialog<Void> dialog = new ItemMenuDialog<Void>(this);
        dialog.setItems(menuItems);
        dialog.setOnItemSelectedListener(new ItemMenuDialog.OnItemSelectedListener() {

            @Override
            public void onItemSelected(ItemMenuDialog<?> dialog, ItemMenuView.MenuItem<?> menuItem) {

                if (menuItem.id == MENU_ID_REPORT_SECTION) {
                    report(section);
                }
            }
        });

        dialog.show();
    }
    
    /**
     * Single-item menu whose choice runs deleteSection, including its login check.
     */
    private void showDeleteMenu() {

        Analytics.onEvent(this, "COMMUNITY_CONTENT_PAGE_DELETE");
        StatisticManager.logEvent(CommunitySectionDetailsActivity.class, "COMMUNITY_SECTION_DELETE");
        
        List<ItemMenuView.MenuItem<Void>> menuItems = new ArrayList<ItemMenuView.MenuItem<Void>>();
        menuItems.add(new ItemMenuView.MenuItem<Void>(MENU_ID_DELETE_SECTION, getString(R.string.delete), null));
        ItemMenuDialog<Void> dialog = new ItemMenuDialog<Void>(this);
        dialog.setItems(menuItems);
        dialog.setOnItemSelectedListener(new ItemMenuDialog.OnItemSelectedListener() {

            @Override
            public void onItemSelected(ItemMenuDialog<?> dialog, ItemMenuView.MenuItem<?> menuItem) {

                if (menuItem.id == MENU_ID_DELETE_SECTION) {
                    deleteSection(section);
                }
            }
        });

        dialog.show();
    }
    
    /**
     * Called from onCreate and again from report; both button handlers hide the keyboard before
     * their menu opens.
     */
    private void setupRightButton() {
        if (PostActions.isPostAuthor(section)) {      //判断作者是否是自己，如果是自己，则用删除按钮代替举报按钮, 默认是举报按钮
            titleBar.setOnRightButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    editorView.hideKeyboard();
                    showDeleteMenu();
                }
            });
        } else {
            titleBar.setOnRightButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    editorView.hideKeyboard();
                    showReportMenu();
                }
            });
        }
    }

    /** 发送评论 */
    private void sendComment() {
        
        //判断评论长度是否超限，如果超限，则不发送
        String content = editorView.getText().toString().trim();
        // Length is counted after trim; 201 characters shows the limit toast and leaves the text
        // in the editor. An empty string passes this check and is sent.
        if (content.length() > 200) {
            ToastUtils.showToast(this, getString(R.string.outOfCommentWordLimit, 200));  
        } else {
            // Reset to page 1 before sending so that actionListener's reload after the reply
            // fetches the first page.
            commentLoader = new SectionCommentListSource(this, section.topicId, section.id, 1, PAGE_SIZE, loadListener);

            // 0 is sent as the target when there is no replyTarget; the editor is cleared without
            // waiting for the result.
            long targetUserId = replyTarget == null ? 0 : replyTarget.fromId;
            new ReplyCommentRequest(this, section.id, section.topicId, targetUserId, content, actionListener).load(LoadType.Network);
            editorView.clear();
        }
    }
    
    /**
     * Jumps to totalCount with zero offset once the flag and both load flags are true, then clears
     * the flag so the jump happens only once; the non-short-circuit & evaluates all three but
     * gives the same result as &&.
     */
    private void scrollToCommentIfReady() {
        if (scrollToComment & sectionLoaded & commentsLoaded) {
            layoutManager.scrollToPositionWithOffset(totalCount, 0);
            scrollToComment = false;
        }
    }
}
