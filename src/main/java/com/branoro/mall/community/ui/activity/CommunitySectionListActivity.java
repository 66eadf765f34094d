/*
 * Shows the posts of one topic in a scrolling list, with a header of posts that the shared
 * community manager is still sending. Page data comes from a TopicSectionListSource kept in
 * sectionLoader. Its listener either clears the sections list or appends to it, then pushes the
 * list to the adapter, while the loading flag keeps refresh, first load and paging from
 * overlapping. Likes, replies and deletes go out as separate requests, and their shared listener
 * then triggers a local reload of the page. Actions that need a login store a pendingAction code
 * with its section and comment, start the login screen with request code 1000, and are replayed
 * from onActivityResult on success.
 */
package com.branoro.mall.community.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.branoro.mall.base.ui.view.TopTipView;
import com.branoro.mall.community.CommunityManager;
import com.branoro.mall.community.action.DeleteCommentRequest;
import com.branoro.mall.community.action.ReplyCommentRequest;
import com.branoro.mall.community.action.SectionCommentListSource;
import com.branoro.mall.community.action.SectionLikeSource;
import com.branoro.mall.community.action.SectionShareCountSource;
import com.branoro.mall.community.action.TopicSectionListSource;
import com.branoro.mall.community.model.CommunityComment;
import com.branoro.mall.community.model.Comment;
import com.branoro.mall.community.model.Message2;
import com.branoro.mall.community.model.Picture;
import com.branoro.mall.community.model.Section;
import com.branoro.mall.community.model.TipInfo;
import com.branoro.mall.community.model.Topic;
import com.branoro.mall.community.ui.adapter.CommunityTopicAdapter2;
import com.branoro.mall.community.ui.view.CommunityEditorView;
import com.branoro.mall.community.ui.view.CommunitySectionView;
import com.branoro.mall.community.ui.view.CommunitySendingSectionItemView;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 话题下的帖子列表界面。
 */
public class CommunitySectionListActivity extends BaseActivity {

    private TitleBarView titleBar;
    private PtrFrameLayout refreshLayout;
    private RecyclerView sectionList;
    private LinearLayoutManager layoutManager;
    private CommunityTopicAdapter2 adapter;
    private CommunityEditorView editor;
    private TopTipView topTip;
    private View outClickView;

    /**
     * Which action to replay after a successful login: 1 like, 2 comment on a post, 3 act on a
     * reply, 4 create a post; onActivityResult checks exactly these codes.
     */
    private int pendingAction;
    /**
     * Post that the current like, comment or reply targets; submitComment reads it together with
     * pendingComment to build the reply request.
     */
    private Section pendingSection;
    /**
     * Reply being answered, or null when commenting on the post itself, in which case
     * submitComment sends a reply id of 0.
     */
    private CommunityComment pendingComment;

    private CommunityManager sectionRepository; // 话题repository

    private Topic topic;
    /**
     * True while a post page request is outstanding; set by loadSections and loadMore, and cleared
     * when a TopicSectionListSource reports data or an error, or when the user scrolls up.
     */
    private boolean loading = false;
    /**
     * Posts shown in the list across all loaded pages; cleared on page 1 or a local load, appended
     * to otherwise, and sorted in place by getLatestSectionTime.
     */
    private final List<Section> sections = new ArrayList<>();

    private KeyboardLayout.OnKeyboardStateChangedListener keyboardListener = new KeyboardLayout.OnKeyboardStateChangedListener() {

        @Override
        public void onKeyboardStateChanged(int state) {
            switch (state) {
                case -3:
                    // 软键盘打开时，切换输入框状态。
                    editor.setEditState(2);
                    break;
                case -2:
                    // 软键盘关闭时，恢复输入框状态。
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
            submitComment();
        }
    };

    /**
     * Keeps the editor and the full-screen outClickView overlay visible or hidden together: state
     * 2 shows both at once, state 3 shows them after 100 ms, and every other state, 1 included,
     * hides both.
     */
    private CommunityEditorView.OnEditorStateChangeListener editorStateListener = new CommunityEditorView.OnEditorStateChangeListener() {

        @Override
        public void onEditorStateChanged(int previousState, int currentState) {
            switch (currentState) {
                case 2:
                    outClickView.setVisibility(View.VISIBLE);
                    editor.setVisibility(View.VISIBLE);
                    break;
                // 延迟显示编辑框。
                case 3:
                    editor.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            outClickView.setVisibility(View.VISIBLE);
                            editor.setVisibility(View.VISIBLE);
                        }
                    }, 100L);
                    break;
                default:
                    outClickView.setVisibility(View.GONE);
                    editor.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Tapping the overlay sets state 1, which falls into the default branch of editorStateListener
     * and hides the editor and the overlay.
     */
    private View.OnClickListener outClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // 点击编辑框区域外，隐藏编辑框和键盘。
                case R.id.viewOutClick:
                    editor.setEditState(1);
                    break;
            }
        }
    };

    /**
     * A pull always reloads page 1, and a pull made while another load is running is ignored.
     */
    private PtrHandler refreshHandler = new PtrHandler() {

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            if (loading) {
                return;
            }

            // Network only, so the refresh shows server data; the result handler clears the list
            // because the new loader starts at page 1.
            loadSections(LoadType.Network);
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // Allows the pull only when the list cannot scroll further up, so pulling in mid-list
            // scrolls the list instead of refreshing it.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }
    };

    /**
     * Callbacks from each post item view; most open another screen, while the comment, reply and
     * like actions go through the login-gated helpers below.
     */
    private CommunitySectionView.SectionActionListener sectionItemListener = new CommunitySectionView.SectionActionListener() {

        // Passes the post's time, avatar, image and pinned fields, in that order, as the user page
        // arguments.
        @Override
        public void onSectionClick(Section section) {
            StatisticManager.logEvent(CommunitySectionListActivity.class, "COMMUNITY_SECTION_HEAD");

            // 点击头像跳转到用户个人页面。
            CommunityUserHomepageActivity.launchWithFields(
                    CommunitySectionListActivity.this,
                    section.time, section.avatar, section.image, section.pinned);
        }

        @Override
        public void onReplyAuthorClick(Section section, CommunityComment comment) {
            // 点击回复者跳转到用户个人页面。
            CommunityUserHomepageActivity.launchWithFields(
                    CommunitySectionListActivity.this,
                    comment.fromId, comment.fromNickName, comment.fromImageUrl, comment.fromIsAdmin);
        }

        // Uses the like entry's id, content, name and replyable fields as the user page arguments.
        @Override
        public void onLikeUserClick(Section section, Comment user) {
            // 点击点赞的用户跳转到个人信息界面。
            CommunityUserHomepageActivity.launchWithFields(
                    CommunitySectionListActivity.this,
                    user.id, user.content, user.name, user.replyable);
        }

        // Picture and content taps both open the post details without the extra flag that
        // onMoreCommentClick passes.
        @Override
        public void onPictureClick(Section section, Picture picture) {
            StatisticManager.logEvent(CommunitySectionListActivity.class, "COMMUNITY_SECTION_CLICK");
            CommunitySectionDetailsActivity.launch(CommunitySectionListActivity.this, section);
        }

        @Override
        public void onSectionContentClick(Section section) {
            StatisticManager.logEvent(CommunitySectionListActivity.class, "COMMUNITY_SECTION_CLICK");
            // 点击帖子打开帖子详情页。
            CommunitySectionDetailsActivity.launch(CommunitySectionListActivity.this, section);
        }

        @Override
        public void onReplyTargetClick(Section section, CommunityComment comment) {
            // 跳转到他人主页。
            CommunityUserHomepageActivity.launchWithFields(
                    CommunitySectionListActivity.this,
                    comment.toId,
                    comment.toNickName,
                    comment.toImageUrl, comment.toIsAdmin);
        }

        @Override
        public void onTopicClick(Section section) {
            // 在本界面点击话题直接忽略。
        }

        @Override
        public void onCommentButtonClick(Section section) {
            StatisticManager.logEvent(CommunitySectionListActivity.class, "COMMUNITY_SECTION_COMMENT");
            commentOnSection(section);
        }

        // Goes through onCommentAction, which chooses between the delete menu and the reply
        // editor.
        @Override
        public void onCommentContentClick(Section section, CommunityComment comment) {
            onCommentAction(section, comment);
        }

        // The two analytics events are logged even when the tap only leads to the login screen.
        @Override
        public void onLikeButtonClick(Section section) {
            togglePraise(section);
            Analytics.onEvent(CommunitySectionListActivity.this, "COMMUNITY_CONTENT_PAGE_PRAISE");
            StatisticManager.logEvent(CommunitySectionListActivity.class, "COMMUNITY_SECTION_PRAISE");
        }

        @Override
        public void onLikeListClick(Section section) {
            CommunityLikeActivity.start(CommunitySectionListActivity.this, section.id);
        }

        @Override
        public void onMoreCommentClick(Section section) {
            // 点击查看更多评论。
            CommunitySectionDetailsActivity.launch(CommunitySectionListActivity.this, section, true);
        }
    };

    /**
     * Resend and cancel act on the sending task held by the tapped header item; the manager's task
     * callbacks below then refresh the header.
     */
    private CommunitySendingSectionItemView.SendingItemClickListener sendingItemListener = new CommunitySendingSectionItemView.SendingItemClickListener() {

        @Override
        public void onResendClick(CommunitySendingSectionItemView view) {
            sectionRepository.retry(view.getSendingSection());
        }

        @Override
        public void onCancelClick(CommunitySendingSectionItemView view) {
            sectionRepository.deleteTask(view.getSendingSection());
        }
    };

    /**
     * Starts loadMore when a scroll settles with the last adapter position visible, provided the
     * most recent scroll moved the content down and no load is running.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        // Remembers the direction of the last nonzero dy, so paging starts only after scrolling
        // toward the end, not when the list settles after scrolling back up.
        boolean scrolledDown = false; // 是否向下滚动，初始值false

        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            // Example: with 12 adapter items, paging starts only when position 11 is the last
            // visible one.
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            // 没有在加载中&滑到列表底部 则 加载更多
            if (scrolledDown && newState == RecyclerView.SCROLL_STATE_IDLE
                    && lastVisibleItem == layoutManager.getItemCount() - 1 && !loading) {
                // 加载下一页
                loadMore();
            }
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);
            if (dy > 0) {
                scrolledDown = true; // 手指往上移动
            } else if (dy < 0) {
                scrolledDown = false; // 手指往下移动
                // Clearing loading here lets the next idle-at-bottom check start loadMore again,
                // even when the last page request has not reported back or loadMore found no
                // further pages.
                loading = false;
            }
        }
    };

    // 监听发送位，当该话题下有正在发送的任务，头部显示正在发送位。
    private CommunityManager.TaskListener sectionStoreListener = new CommunityManager.TaskListener() {

        // Returns the id of the topic currently shown, which a loaded page can replace.
        @Override
        public long getOwnerId() {
            return topic.id;
        }

        // Each task callback re-reads this topic's sending tasks from the manager and hands the
        // full list to the adapter, instead of patching the one task.
        @Override
        public void onRemoved(Message2 task) {
            List<Message2> sendingSections = sectionRepository.getTasks(topic.id);
            adapter.setSendingSections(sendingSections);
        }

        // Scrolls to the header so the failed item is in view; the server text is toasted only
        // while the device is connected.
        @Override
        public void onError(Message2 message, int errorCode, String text) {
            List<Message2> sendingSections = sectionRepository.getTasks(topic.id);
            adapter.setSendingSections(sendingSections);
            sectionList.smoothScrollToPosition(0);

            if (App.getInstance()
                    .getNetworkManager()
                    .getState()
                    .isConnected()) {
                ToastUtils.showToast(
                        CommunitySectionListActivity.this,
                        text);
            }
        }

        @Override
        public void onProgress(Message2 task, long current, long max) {
            List<Message2> tasks = sectionRepository.getTasks(topic.id);
            adapter.setSendingSections(tasks);
        }

        // A finished send rebuilds the loader for page 1, refreshes the header with the new
        // loader's current items, and then reloads from local data and the network.
        @Override
        public void onComplete(Message2 task, Section section, TipInfo tipInfo) {
            List<Message2> sendingSections = sectionRepository.getTasks(topic.id);
            sectionLoader = new TopicSectionListSource(CommunitySectionListActivity.this,
                    topic.id, 0, 0, 1, 10, sectionLoaderListener);
            adapter.setData(sendingSections, sectionLoader.getItems());
            sectionLoader.load(LoadType.LocalAndNetwork);
            sectionList.smoothScrollToPosition(0);

            // 有提示信息时弹出提示对话框
            if (tipInfo != null) {
                showAlert(tipInfo);
            }
        }

        // Also refreshes the header and scrolls to it; the disconnected tip stays for 3000 ms and
        // is shown only while offline.
        @Override
        public void onFailed(Message2 task) {
            List<Message2> tasks = sectionRepository.getTasks(topic.id);
            adapter.setSendingSections(tasks);
            sectionList.smoothScrollToPosition(0);

            // 通知栏顶部网络异常提示
            if (!App.getInstance()
                    .getNetworkManager()
                    .getState()
                    .isConnected()) {
                topTip.showTip(R.string.networkDisconnected,
                        R.string.pleaseCheckNetwork, 3000);
            }
        }
    };

    /**
     * Fills the list from post page results; other source types only end a network refresh here.
     */
    private DataSourceListener sectionLoaderListener = new DataSourceListener() {

        @Override
        public void onDataChanged(BaseDataSource dataSource, @NonNull LoadType loadType) {
            // 下拉刷新结束
            if (loadType == LoadType.Network) {
                refreshLayout.refreshComplete();
            }

            // The refresh indicator is stopped before this check, so a failed network load does
            // not leave it spinning.
            if (dataSource.hasError()) {
                return;
            }

            if (dataSource instanceof TopicSectionListSource) {
                loading = false;

                TopicSectionListSource section = (TopicSectionListSource) dataSource;
                // Example: after pages 1 and 2 have been appended, a local reload triggered by a
                // like clears sections and refills it with the current loader's items.
                if (section.getPageIndex() == 1
                        || loadType == LoadType.Local) {
                    sections.clear();
                }

                // The loaded topic replaces the one from the intent, so the title and later
                // topic.id lookups follow the copy from the data source.
                topic = ((TopicSectionListSource) dataSource).getTopic();
                titleBar.setTitleText(topic.name, false);
                adapter.setTopic(topic);
                sections.addAll(section.getItems());
                adapter.setSections(sections);
            }
        }

        @Override
        public void onError(BaseDataSource dataSource, @NonNull LoadType loadType,
                int errorCode) {
            // Read before refreshComplete ends the refreshing state, so the toast below appears
            // only for a refresh the user actually pulled.
            boolean refreshing = refreshLayout.isRefreshing();
            if (loadType == LoadType.Network) {
                refreshLayout.refreshComplete();
            }

            if (dataSource instanceof TopicSectionListSource) {
                // Clearing loading on errors keeps a failed page from blocking further refreshes
                // and paging.
                loading = false;
            }

            if (refreshing
                    && loadType == LoadType.Network
                    && dataSource instanceof TopicSectionListSource) {
                ToastUtils.showCustomToastRes(CommunitySectionListActivity.this, errorCode);
            }
        }
    };

    /**
     * Shared by the like, share-count, reply, delete and comment-list requests; each reported
     * result leads to a reload, so the list reflects the stored data.
     */
    private DataSourceListener actionLoaderListener = new DataSourceListener() {

        @Override
        public void onDataChanged(BaseDataSource dataSource, @NonNull LoadType loadType) {
            // The error toast does not stop the reload branches below; they still run for the same
            // source.
            if (dataSource.hasError()) {
                ToastUtils.showToast(CommunitySectionListActivity.this, dataSource.getLoadKey());
            }

            // 重新加载数据。
            if (dataSource instanceof SectionLikeSource) {
                sectionLoader.load(LoadType.Local);
            }
            else if (dataSource instanceof SectionShareCountSource) {
                sectionLoader.load(LoadType.Local);
            }
            else if (dataSource instanceof ReplyCommentRequest) {
                // A new or deleted reply first refetches that post's comments from the network;
                // when that SectionCommentListSource reports back, the last branch reloads the
                // post list locally.
                ReplyCommentRequest replyRequest = (ReplyCommentRequest) dataSource;
                loadReplies(replyRequest.getTopicId(), replyRequest.getSectionId());
            }
            else if (dataSource instanceof DeleteCommentRequest) {
                DeleteCommentRequest deleteRequest = (DeleteCommentRequest) dataSource;
                loadReplies(deleteRequest.getTopicId(), deleteRequest.getSectionId());
            }
            else if (dataSource instanceof SectionCommentListSource) {
                sectionLoader.load(LoadType.Local);
            }
        }

        @Override
        public void onError(BaseDataSource dataSource, @NonNull LoadType loadType,
                int errorCode) {
            // Errors from any action request only show a toast for the error code and trigger no
            // reload.
            ToastUtils.showCustomToastRes(CommunitySectionListActivity.this, errorCode);
        }
    };

    /**
     * Orders posts by viewCount, largest first: compareSections returns -1 when the first is
     * larger, 1 when it is smaller and 0 when they are equal. Example: counts 3, 9, 5 sort to 9,
     * 5, 3.
     */
    private Comparator<Section> sectionTimeComparator = new Comparator() {

        public int compareSections(Section section0, Section section1) {
            long t = section0.viewCount - section1.viewCount;
            if (t > 0) {
                return -1;
            }

            return t < 0 ? 1 : 0;
        }

        @Override
        public int compare(Object section0, Object section1) {
            return compareSections((Section) section0, (Section) section1);
        }
    };

    /**
     * Source of the most recently requested post page; it is replaced for every new page, so
     * hasMore and getPageIndex describe the last page requested, and action results reload it with
     * LoadType.Local.
     */
    private TopicSectionListSource sectionLoader;

    /**
     * Opens the list for the given topic through the intent built by createIntent.
     */
    public static void start(Context context, Topic topic) {
        context.startActivity(createIntent(context, topic));
    }

    /**
     * Sends the editor's trimmed text as a comment on pendingSection or as a reply to
     * pendingComment's author. Text over 200 characters is rejected with a toast and stays in the
     * editor. Example: 201 characters after trimming show the limit toast, while 200 are sent.
     */
    private void submitComment() {
        String text = editor.getText().toString().trim();
        if (text.length() > 200) {
            ToastUtils.showToast(this,
                    getString(R.string.outOfCommentWordLimit, 200));
        }
        else {
            if (pendingSection != null) {
                // The reply target is the author of the reply being answered, or 0 for a direct
                // comment on the post.
                long replyId = pendingComment == null ? 0 : pendingComment.fromId;

                ReplyCommentRequest commentRequest = new ReplyCommentRequest(this,
                        pendingSection.id,
                        pendingSection.topicId,
                        replyId, text, actionLoaderListener);

                commentRequest.load(LoadType.Network);
            }

            // The editor is cleared even when pendingSection is null and nothing was sent.
            editor.clear();
        }
    }

    /**
     * Refetches the first comments of one post from the network; actionLoaderListener then sees a
     * SectionCommentListSource and reloads the post list locally.
     */
    private void loadReplies(long topicId, long sectionId) {
        SectionCommentListSource source = new SectionCommentListSource(this, topicId, sectionId,
                1, 5,
                actionLoaderListener);
        source.load(LoadType.Network);
    }

    /**
     * Starts page 1 of the topic with a fresh loader; the call does nothing while another load is
     * running.
     */
    private void loadSections(LoadType loadType) {
        if (!loading) {
            loading = true;
            sectionLoader = new TopicSectionListSource(this, topic.id, 0, 0, 1, 10,
                    sectionLoaderListener);

            sectionLoader.load(loadType);
        }
    }

    // 显示提示对话框。
    private void showAlert(final TipInfo tipInfo) {
        // Title and message come from title1 and title2. The negative button, labelled
        // confirmText, opens confirmLink through UrlRouter, while the positive one, labelled
        // cancelText, only closes the dialog; touches outside the dialog do not dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(tipInfo.title1);
        builder.setMessage(tipInfo.title2);
        builder.setNegativeButton(tipInfo.confirmText,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UrlRouter.openLink((Object) CommunitySectionListActivity.this,
                                tipInfo.confirmLink);
                    }
                });
        builder.setPositiveButton(tipInfo.cancelText,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Stores the tapped reply as pending state before the login check so that a login can replay
     * it, then offers the delete menu for the user's own reply or opens the reply editor for
     * anyone else's.
     */
    private void onCommentAction(Section section, CommunityComment comment) {

        pendingAction = 3;
        pendingSection = section;
        pendingComment = comment;
        // 检测用户是否登录，未登录则跳转到登录页面
        if (!UserManager.isLoggedIn()) {
            LoginActivity.startForResultWithSource(CommunitySectionListActivity.this,
                    1000, null, true);
        }
        else {
            UserInfo user = UserManager.getUserInfo();
            // 如果该回复者是本人则提供删除回复功能，否则还是回复功能。
            if (comment.fromId == user.version) {
                showCommentMenu(section, comment);
                StatisticManager.logEvent(CommunitySectionListActivity.class, "COMMUNITY_SECTION_DELETE_COMMENT");
            }
            else {
                // 直接弹出编辑框。
                editor.setVisibility(View.VISIBLE);
                editor.setHint(getString(R.string.formatReplyComment, comment.fromNickName));
                editor.setEditState(2);
                StatisticManager.logEvent(CommunitySectionListActivity.class, "COMMUNITY_SECTION_REPLY_COMMENT");
            }
        }
    }

    /**
     * Sorts sections in place by viewCount, largest first, and returns the first post's viewCount,
     * or 0 when the list is empty; loadMore passes this to the next page loader. Example: counts
     * 3, 9, 5 return 9 and leave the list ordered 9, 5, 3.
     */
    private long getLatestSectionTime() {
        long time = 0;
        if (!sections.isEmpty()) {
            Collections.sort(sections, sectionTimeComparator);
            time = sections.get(0).viewCount;
        }

        return time;
    }

    /**
     * Stores the topic under "INTENT_TOPIC", the key that onCreate reads back with
     * getSerializableExtra.
     */
    public static Intent createIntent(Context context, Topic topic) {
        Intent i = new Intent(context, CommunitySectionListActivity.class);
        i.putExtra("INTENT_TOPIC", topic);
        return i;
    }

    /**
     * Sends the opposite of section.top as the new like state; a logged-out user goes to login
     * with pendingAction 1, and pendingComment is left as it was.
     */
    private void togglePraise(Section section) {
        if (!UserManager.isLoggedIn()) {
            pendingAction = 1;
            pendingSection = section;
            LoginActivity.startForResultWithSource(this,
                    1000, null, true);
        }
        else {
            // 点赞。
            SectionLikeSource likerRequest = new SectionLikeSource(this,
                    section.id, section.topicId, !section.top, actionLoaderListener);
            likerRequest.load(LoadType.Network);
        }
    }

    /**
     * Shows a one-item menu; choosing the item with id 1 deletes the reply.
     */
    private void showCommentMenu(final Section section, final CommunityComment comment) {
        List<ItemMenuView.MenuItem<Void>> menus = new ArrayList<ItemMenuView.MenuItem<Void>>();
        menus.add(new ItemMenuView.MenuItem<Void>(1, getString(R.string.delete), null));
        ItemMenuDialog<Void> menuDialog = new ItemMenuDialog<Void>(this);
        menuDialog.setItems(menus);
        menuDialog.setOnItemSelectedListener(new ItemMenuDialog.OnItemSelectedListener() {

            @Override
            public void onItemSelected(ItemMenuDialog<?> dialog, ItemMenuView.MenuItem<?> item) {
                switch (item.id) {
                    case 1:
                        deleteComment(section, comment);
                        break;
                }
            }
        });

        menuDialog.show();
    }

    /**
     * Does nothing when either argument is null; otherwise the delete result reaches
     * actionLoaderListener, which refetches the post's comments.
     */
    private void deleteComment(Section section, CommunityComment comment) {
        if (section != null && comment != null) {
            DeleteCommentRequest deleteRequest = new DeleteCommentRequest(this,
                    section.id, section.topicId, comment.commentId, actionLoaderListener);
            deleteRequest.load(LoadType.Network);
        }
    }

    /**
     * When the current loader reports more data, builds the next loader with
     * getLatestSectionTime() and a page index one higher (page 2 after page 1), loads it from
     * local data and the network, and shows the loading footer. With no further pages, the footer
     * switches to its end state and the list scrolls down, and loading stays true until an upward
     * scroll or a later list callback clears it.
     */
    private void loadMore() {
        if (!loading) {
            loading = true;

            // 判断是否还有下一页数据。
            if (sectionLoader.hasMore()) {
                sectionLoader = new TopicSectionListSource(this, topic.id, 1,
                        getLatestSectionTime(), sectionLoader.getPageIndex() + 1, 10,
                        sectionLoaderListener);
                sectionLoader.load(LoadType.LocalAndNetwork);
                adapter.setFooterVisibility(loading, false);
            }
            else {
                // 滚动到列表底部
                int total = layoutManager.getItemCount();
                adapter.setFooterVisibility(false, true);
                sectionList.smoothScrollToPosition(total);
            }
        }
    }

    /**
     * Opens the editor for a direct comment on the post: pendingComment is cleared so that
     * submitComment sends reply id 0, and a logged-out user is sent to login with pendingAction 2.
     */
    public void commentOnSection(Section section) {
        pendingAction = 2;
        pendingSection = section;
        pendingComment = null;

        if (!UserManager.isLoggedIn()) {
            LoginActivity.startForResultWithSource(this,
                    1000, null, true);
        } else {
            // 弹起回复对话框。
            editor.setVisibility(View.VISIBLE);
            editor.setHint("");
            editor.setEditState(2);
        }
    }

    /**
     * Only request code 1000 is treated as the login result. RESULT_OK replays the stored action,
     * and any other result does nothing. Other request codes, including 100 from the create
     * screen, go to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                if (pendingAction == 1) {
                    togglePraise(pendingSection);
                }
                else if (pendingAction == 2) {
                    commentOnSection(pendingSection);
                }
                else if (pendingAction == 3) {
                    // 登录后恢复到登录之前状态。
                    onCommentAction(pendingSection, pendingComment);
                }
                else if (pendingAction == 4) {
                    CommunityCreateSectionActivity.start(this, topic, 100);
                }
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Wires up the views and listeners, registers with the community manager and shows the current
     * sending tasks; the post list itself is first loaded in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_section_list);
        ScreenUtils.setDefaultStatusBarColor(this);

        // The topic must be in the intent, because the title bar and the task lookup below
        // dereference it right away.
        topic = (Topic) getIntent().getSerializableExtra("INTENT_TOPIC");

        // title bar.
        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(topic.name, false);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // isDoubleClick filters rapid repeat taps, so finish or the create screen start
                // runs only once per burst.
                if (!ClickUtils.isDoubleClick()) {
                    finish();
                }
            }
        });
        titleBar.setRightButtonIcon(R.drawable.icon_edit);
        titleBar.setRightButtonVisible(true);
        titleBar.setOnRightButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!ClickUtils.isDoubleClick()) {
                    if (!UserManager.isLoggedIn()) {
                        // 打开登录页面。
                        pendingAction = 4;
                        LoginActivity.startForResultWithSource(CommunitySectionListActivity.this,
                                1000, null, true);
                    }
                    else {
                        CommunityCreateSectionActivity.start(CommunitySectionListActivity.this,
                                topic, 100);
                    }
                }
            }
        });
        titleBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 定位到列表最顶端
                sectionList.smoothScrollToPosition(0);
            }
        });

        KeyboardLayout root = (KeyboardLayout) findViewById(R.id.viewKeyboardLayout);
        root.setOnKeyboardStateChangedListener(keyboardListener);

        // 下拉刷新
        refreshLayout = (PtrFrameLayout) findViewById(R.id.viewRefreshLayout);
        // With pull-to-refresh off, the library starts the refresh when the finger is released
        // rather than as soon as the pull distance is reached.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setPtrHandler(refreshHandler);

        // 列表布局。
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        // 帖子列表。
        adapter = new CommunityTopicAdapter2();
        adapter.setSendingButtonListener(sendingItemListener);
        adapter.setSectionClickListener(sectionItemListener);
        sectionList = (RecyclerView) findViewById(R.id.viewSectionList);
        sectionList.setLayoutManager(layoutManager);
        sectionList.setAdapter(adapter);
        sectionList.addOnScrollListener(scrollListener);

        // 点击编辑框区域外关闭编辑框。
        outClickView = findViewById(R.id.viewOutClick);
        outClickView.setOnClickListener(outClickListener);
        outClickView.setVisibility(View.GONE);

        editor = (CommunityEditorView) findViewById(R.id.viewCommunityEditor);
        editor.setVisibility(View.GONE);
        editor.setOnSendClickListener(sendClickListener);
        editor.setOnEditorStateChangeListener(editorStateListener);

        // 屏幕顶端的提示。
        topTip = (TopTipView) findViewById(R.id.viewTopTip);
        topTip.setVisibility(View.GONE);

        // 帖子仓库。
        sectionRepository = App.getInstance().getCommunityManager();
        // The adapter has to exist before this registration, because the task callbacks call into
        // it.
        sectionRepository.addTaskListener(sectionStoreListener);

        // 发送中的帖子列表
        List<Message2> sendingSections = sectionRepository.getTasks(topic.id);

        adapter.setTopic(topic);
        adapter.setSendingSections(sendingSections);
    }

    /**
     * The manager is held by the application object, so the listener is removed to stop callbacks
     * into a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        sectionRepository.removeTaskListener(sectionStoreListener);
    }

    /**
     * Hides the soft keyboard when the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        editor.hideKeyboard();
    }

    /**
     * The first resume runs the full page 1 load from local data and the network; later resumes
     * only reload the current loader's local data, for example after returning from a details
     * screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (sectionLoader == null) {
            loadSections(LoadType.LocalAndNetwork);
        }
        else {
            sectionLoader.load(LoadType.Local);
        }
    }
}
