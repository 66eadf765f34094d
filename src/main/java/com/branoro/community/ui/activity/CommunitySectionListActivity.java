/*
 * Lists the posts of one topic page by page and lets the user like posts, reply to a post or a
 * comment, and delete their own comments without leaving the list. onCreate reads the topic, wires
 * the title bar, list and shared editor, and fills the adapter with the topic and its tips from
 * the community manager; posts are first loaded in onResume. Post pages report to
 * sectionsListener, while comment loads, comment posts, likes and deletes all report to
 * commentListener. Actions that need an account set pendingAction and open login with request
 * 1000, and onActivityResult replays the action with the stored section and comment.
 */
package com.branoro.community.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.branoro.community.CommunityListener;
import com.branoro.community.CommunityManager;
import com.branoro.community.data.CommentDeleteRequest;
import com.branoro.community.data.CommentPageLoader;
import com.branoro.community.data.CommentPostRequest;
import com.branoro.community.data.SectionActionRequest;
import com.branoro.community.data.SectionPageLoader;
import com.branoro.community.model.CommunityAlertInfo;
import com.branoro.community.model.CommunitySection;
import com.branoro.community.model.CommunityTopic;
import com.branoro.community.model.SectionComment;
import com.branoro.community.ui.adapter.SectionListAdapter;
import com.branoro.community.ui.view.CommunityEditorView;
import com.branoro.community.ui.view.EditorStateListener;
import com.branoro.community.ui.view.SectionItemListener;
import com.branoro.community.ui.view.TopTipListener;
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
import com.branoro.mall.ui.view.TopTipView;
import com.branoro.mall.util.ScreenUtils;
import com.branoro.mall.util.ToastUtil;
import com.branoro.user.UserManager;
import com.branoro.user.model.UserProfile;
import com.branoro.user.ui.activity.LoginActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class CommunitySectionListActivity extends BaseActivity {
    CommunityTopic topic;
    CommunityManager communityManager;

    LinearLayoutManager layoutManager;
    SectionListAdapter adapter;
    TitleBarView titleBar;
    PtrFrameLayout refreshLayout;
    RecyclerView recyclerView;
    TopTipView topTipView;

    CommunityEditorView editorView;
    View outsideClickView;

    /**
     * 登录后待执行的操作
     */
    int pendingAction;

    /**
     * Post and comment the shared editor is working on; the action methods set them, and
     * sendComment and onActivityResult read them.
     */
    private CommunitySection selectedSection;
    private SectionComment selectedComment;

    SectionPageLoader sectionLoader;
    /**
     * Allows one section page request at a time; loadSections and loadMoreSections set it before
     * loading.
     */
    boolean loading = false;
    final List sections = new ArrayList();

    private KeyboardStateListener keyboardListener = new ListKeyboardHandler(this);
    private View.OnClickListener sendClickListener = new ListSendClickHandler(this);
    private EditorStateListener editorStateListener = new ListEditorStateHandler(this);
    private View.OnClickListener outsideClickListener = new ListOutsideClickHandler(this);
    private in.srain.cube.views.ptr.PtrHandler refreshHandler = new ListRefreshHandler(this);
    private TopTipListener topTipListener = new ListTopTipHandler(this);
    private SectionItemListener itemListener = new ListSectionItemHandler(this);
    private RecyclerView.OnScrollListener scrollListener = new ListScrollHandler(this);
    private CommunityListener communityListener = new ListCommunityHandler(this);

    // 帖子数据接收回调
    DataCallback sectionsListener = new ListSectionsCallback(this);

    // 评论数据接收回调
    private DataCallback commentListener = new ListCommentCallback(this);

    public static void start(Context context, CommunityTopic topic) {
        context.startActivity(createIntent(context, topic));
    }

    public static Intent createIntent(Context context, CommunityTopic topic) {
        Intent intent = new Intent(context, CommunitySectionListActivity.class);
        intent.putExtra("INTENT_TOPIC", topic);
        return intent;
    }

    final void sendComment() {
        // Trimmed text over 200 characters is refused with a toast; otherwise a comment is posted
        // only if a section is selected.
        String content = editorView.getText().toString().trim();
        if (content.length() > 200) {
            String tips = getString(R.string.outOfCommentWordLimit, Integer.valueOf(200));
            ToastUtil.show(this, tips);
        } else {
            if (selectedSection != null) {
                // A reply to a comment carries the commenter's user id; a reply to the post
                // carries 0.
                long rid = selectedComment == null ? 0 : selectedComment.userId;
                new CommentPostRequest(this, selectedSection.id, selectedSection.topicId, rid, content, commentListener).load(LoadType.Network);
            }
            // Runs even when no section was selected and nothing was posted.
            editorView.reset();
        }
    }

    /*
     * *********************************************************--Inner Methods--********************************************************
     */

    private void showAlertDialog(CommunityAlertInfo info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(info.title);
        builder.setMessage(info.message);
        builder.setNegativeButton(info.negativeText, new AlertNegativeHandler(this, info));
        builder.setPositiveButton(info.positiveText, new AlertPositiveHandler(this));
        AlertDialog dialog = builder.create();
        // Touching outside does not close the dialog, so the user must pick one of the two
        // buttons; the negative handler also receives the alert info.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void loadComments(long tid, long sid) {
        // Fetches only the first 5 comments of the given post, from the network.
        CommentPageLoader commentLoader = new CommentPageLoader(this, tid, sid, 1, 5, commentListener);
        commentLoader.load(LoadType.Network);
    }

    /**
     * 处理评论点击：自己的评论可删除，否则回复
     */
    private void onCommentAction(CommunitySection section, SectionComment comment) {
        // Set before the login check on every call, so the action can be replayed after login with
        // the section and comment stored on the next two lines.
        pendingAction = 3;
        selectedSection = section;
        selectedComment = comment;
        if (!UserManager.isLoggedIn()) {
            LoginActivity.startForResult(this, 1000, null, true);
            return;
        }

        UserProfile profile = UserManager.getProfile();
        // The author's own comment opens a one-item delete menu; any other comment opens the
        // editor with a reply hint formatted with the commenter's name.
        if (comment.userId == profile.userId) {
            showCommentMenu(section, comment); // 自己的评论可删除
            PageTracker.track(CommunitySectionListActivity.class, "COMMUNITY_SECTION_DELETE_COMMENT");
        } else {
            editorView.setVisibility(View.VISIBLE);
            editorView.setHint(getString(R.string.formatReplyComment, comment.userName));
            // Edit state 2 goes with showing the editor, as in showEditorForSection.
            editorView.setEditState(2);
            PageTracker.track(CommunitySectionListActivity.class, "COMMUNITY_SECTION_REPLY_COMMENT");
        }
    }

    private void showCommentMenu(final CommunitySection section, final SectionComment comment) {
        List items = new ArrayList();
        // Id 1 is the only entry; the handler gets both section and comment so it can delete the
        // right one.
        items.add(new MenuItem(1, getString(R.string.delete), null));
        ItemMenuDialog dialog = new ItemMenuDialog(this);
        dialog.setItems(items);
        dialog.setMenuListener(new CommentDeleteHandler(this, section, comment));
        dialog.show();
    }

    /**
     * 获取最上一个帖子
     */
    private long getFirstSectionId() {
        // The first list entry's sortId anchors later pages; an empty list gives 0.
        return sections.isEmpty() ? 0 : ((CommunitySection)sections.get(0)).sortId;
    }

    private void loadSections(LoadType type) {
        if (!loading) {
            loading = true;
            // First page of 10 posts; the two zero arguments differ from loadMoreSections, which
            // passes 1 and the top post's sortId.
            sectionLoader = new SectionPageLoader(this, topic.id, 0, 0, 1, 10, sectionsListener);
            sectionLoader.load(type);
        }
    }

    final void loadMoreSections() {
        if (!loading) {
            loading = true;
            // Example: from page 2 with more pages left, page 3 of 10 is requested anchored at the
            // top post's sortId, and the footer shows loading. With no next page the footer shows
            // the end state and the list scrolls to the position equal to the item count; no
            // request is made.
            if (sectionLoader.hasNextPage()) {
                sectionLoader = new SectionPageLoader(this, topic.id, 1, getFirstSectionId(), sectionLoader.getPageIndex() + 1, 10, sectionsListener);
                sectionLoader.load(LoadType.LocalAndNetwork);
                adapter.setLoadState(loading, false);
            } else {
                int position = layoutManager.getItemCount();
                adapter.setLoadState(false, true);
                recyclerView.smoothScrollToPosition(position);
            }
        }
    }

    /**
     * 点赞/取消点赞
     */
    private void requestSectionAction(CommunitySection section) {
        if (!UserManager.isLoggedIn()) {
            pendingAction = 1;
            this.selectedSection = section;
            LoginActivity.startForResult(this, 1000, null, true);
            return;
        }

        // Sends the inverse of liked, so the request toggles the current state; the answer comes
        // back on commentListener.
        SectionActionRequest request = new SectionActionRequest(this, section.id, section.topicId, !section.liked, commentListener);
        request.load(LoadType.Network);
    }

    final void deleteComment(CommunitySection section, SectionComment comment) {
        // A null section or comment makes this return without sending anything.
        if (section == null || comment == null) {
            return;
        }

        CommentDeleteRequest deleteRequest = new CommentDeleteRequest(this, section.id, section.topicId, comment.id, commentListener);
        deleteRequest.load(LoadType.Network);
    }

    /**
     * 显示编辑器以回复帖子
     */
    public void showEditorForSection(CommunitySection section) {
        // Clearing selectedComment makes the next sent text a reply to the post itself, with reply
        // user id 0.
        pendingAction = 2;
        this.selectedSection = section;
        this.selectedComment = null;
        if (!UserManager.isLoggedIn()) {
            LoginActivity.startForResult(this, 1000, null, true);
            return;
        }

        editorView.setVisibility(View.VISIBLE);
        editorView.setHint("");
        editorView.setEditState(2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1 to 3 replay the like, post reply and comment action with the stored selection; 4
        // opens the post creation screen for this topic with request 100. A cancelled login
        // replays nothing.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                if (pendingAction == 1) {
                    requestSectionAction(selectedSection);
                } else if (pendingAction == 2) {
                    showEditorForSection(selectedSection);
                } else if (pendingAction == 3) {
                    onCommentAction(selectedSection, selectedComment);
                } else if (pendingAction == 4) {
                    CommunityCreateSectionActivity.startForResult(this, topic, 100);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_section_list);
        ScreenUtils.setup(this);

        // 获取参数
        topic = (CommunityTopic)getIntent().getSerializableExtra("INTENT_TOPIC");

        titleBar = (TitleBarView)findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(topic.name, false);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(new TitleLeftClickHandler(this));
        titleBar.setRightButtonIcon(R.drawable.icon_edit);
        titleBar.setRightButtonVisible(true);
        titleBar.setOnRightButtonClickListener(new TitleRightClickHandler(this));
        titleBar.setOnClickListener(new TitleClickHandler(this));

        KeyboardLayout keyboardLayout = (KeyboardLayout)findViewById(R.id.viewKeyboardLayout);
        keyboardLayout.setOnKeyboardStateChangedListener(keyboardListener);

        refreshLayout = (PtrFrameLayout)findViewById(R.id.viewRefreshLayout);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setPtrHandler(refreshHandler);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        adapter = new SectionListAdapter();
        adapter.setItemListener(itemListener);
        // The adapter reports item actions and top tip clicks through these two handlers.
        adapter.setTopTipListener(topTipListener);
        recyclerView = (RecyclerView)findViewById(R.id.viewSectionList);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

        // 初始化编辑框
        outsideClickView = findViewById(R.id.viewOutClick);
        outsideClickView.setOnClickListener(outsideClickListener);
        outsideClickView.setVisibility(View.GONE);
        editorView = (CommunityEditorView)findViewById(R.id.viewCommunityEditor);
        // Hidden until a reply or comment action opens it.
        editorView.setVisibility(View.GONE);
        editorView.setOnSendClickListener(sendClickListener);
        editorView.setOnEditorStateChangeListener(editorStateListener);

        // 初始化顶部提示
        topTipView = (TopTipView)findViewById(R.id.viewTopTip);
        // The top tip view starts hidden.
        topTipView.setVisibility(View.GONE);

        // 注册并初始化数据
        communityManager = App.getInstance().getCommunityManager();
        communityManager.addListener(communityListener);
        // Tips are fetched by this topic's id and handed to the adapter along with the topic.
        List tipList = communityManager.getTipList(topic.id);
        adapter.setTopic(topic);
        adapter.setTipList(tipList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in onCreate.
        communityManager.removeListener(communityListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen leaves the foreground.
        editorView.hideKeyboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume loads page 1 through loadSections; later resumes reload the current
        // loader's page from local storage only, without going through the loading flag.
        if (sectionLoader == null) {
            loadSections(LoadType.LocalAndNetwork);
        } else {
            sectionLoader.load(LoadType.Local);
        }
    }
}
