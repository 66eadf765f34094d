/*
 * Drives the community home tab by loading the user summary, banner slider, topic list and hot
 * section list into one RecyclerView adapter, and by reacting to taps on those items with screen
 * launches or like, comment, reply, delete and sign requests. Results come back through two
 * DataSourceListener callbacks: userDataCallback fills the adapter from the home-page loads, and
 * loadCallback handles the outcome of user actions, usually by re-reading the cached section list.
 * Actions that need a login store a pending action code plus the section or comment involved,
 * start the login screen with request code 100, and replay that action in onActivityResult once
 * login succeeds. A comment editor overlay, driven by keyboard and editor state callbacks, hides
 * the host's tab bar while it is shown.
 */
package com.branoro.mall.community.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.BaseDataSource.LoadType;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.tracking.StatisticManager;
import com.branoro.mall.base.ui.activity.MainActivity;
import com.branoro.mall.base.ui.activity.WebPageActivity;
import com.branoro.mall.base.ui.common.BaseFragment;
import com.branoro.mall.base.ui.dialog.ItemMenuDialog;
import com.branoro.mall.base.ui.view.ItemMenuView;
import com.branoro.mall.base.ui.view.KeyboardLayout;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.community.action.CommunityIndexSource;
import com.branoro.mall.community.action.DeleteCommentRequest;
import com.branoro.mall.community.action.HotSectionListRequest;
import com.branoro.mall.community.action.ReplyCommentRequest;
import com.branoro.mall.community.action.SectionCommentListSource;
import com.branoro.mall.community.action.SectionLikeSource;
import com.branoro.mall.community.action.SectionShareCountSource;
import com.branoro.mall.community.action.SliderRequest;
import com.branoro.mall.community.action.TopicListRequest;
import com.branoro.mall.community.action.UserInfoRequest;
import com.branoro.mall.community.model.Comment;
import com.branoro.mall.community.model.CommentInfo;
import com.branoro.mall.community.model.CommunityComment;
import com.branoro.mall.community.model.Picture;
import com.branoro.mall.community.model.Profile;
import com.branoro.mall.community.model.Section;
import com.branoro.mall.community.model.SliderItem;
import com.branoro.mall.community.model.Topic;
import com.branoro.mall.community.ui.activity.CommunityCreateSectionActivity;
import com.branoro.mall.community.ui.activity.CommunityLikeActivity;
import com.branoro.mall.community.ui.activity.CommunitySectionDetailsActivity;
import com.branoro.mall.community.ui.activity.CommunitySectionListActivity;
import com.branoro.mall.community.ui.activity.CommunityUserHomepageActivity;
import com.branoro.mall.community.ui.adapter.CommunityHomeAdapter;
import com.branoro.mall.community.ui.view.CommunityEditorView;
import com.branoro.mall.community.ui.view.CommunitySectionView;
import com.branoro.mall.community.ui.view.ShowSignSuccessDialog;
import com.branoro.mall.message.MessageCenter;
import com.branoro.mall.message.model.Message2;
import com.branoro.mall.message.model.Session;
import com.branoro.mall.message.ui.activity.MessageCenterActivity;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.model.UserInfo;
import com.branoro.mall.user.ui.activity.LoginActivity;
import com.branoro.mall.util2.Analytics;
import com.branoro.mall.util2.ClickUtils;
import com.branoro.mall.util2.ToastUtils;
import com.branoro.mall.util2.UrlRouter;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The host must pass its tab callback through setMainCallback for tab bar, cart refresh and data
 * reload effects to happen; every use of mainCallback is null-checked, so without it those effects
 * are skipped.
 */
public class CommunityFragment extends BaseFragment {

    private PtrFrameLayout refreshLayout;
    private CommunityHomeAdapter adapter;
    private RecyclerView homepageList;

    private View outsideClickView;
    private CommunityEditorView editorView;

    /**
     * Holds the most recent user info request. Only loadUserInfo assigns it, and only while logged
     * in; the sign handlers read its cached user info to pick which sign path or dialog to use.
     */
    private UserInfoRequest userInfoLoader;
    /**
     * A new sign request is built for each sign attempt and reports to loadCallback, which shows
     * the sign result dialog.
     */
    private CommunityIndexSource signLoader;
    /**
     * Replaced on every loadData call; loadCallback re-runs it with LoadType.Local after like,
     * share count and comment list results so the list is rebuilt from the local copy.
     */
    private HotSectionListRequest sectionLoader;

    private TitleBarView titleBar;

    private MainActivity.TabListener mainCallback;

    /**
     * Registered as a listener source in onCreateView and unregistered in onDestroy; also queried
     * for unread state when the message icon is refreshed.
     */
    private MessageCenter messageManager;

    /**
     * Holds one of the PENDING_ACTION_* codes, or 0. The value 0 matches no case in
     * onActivityResult, so after a login started with it only the app refresh and host reload run.
     */
    private int pendingAction;
    /**
     * The section the next comment, reply or replayed like applies to; sendComment sends nothing
     * while this is null.
     */
    private Section pendingSection;
    /**
     * Null when commenting on the section itself, which makes sendComment use target 0; otherwise
     * the comment being replied to, whose fromId becomes the reply target.
     */
    private CommunityComment pendingComment;

    /**
     * State -3 always forces the editor into edit state 2. State -2 moves the editor back to state
     * 1 only when it is currently in state 2, so any other editor state is left alone; all other
     * keyboard states are ignored.
     */
    private KeyboardLayout.OnKeyboardStateChangedListener keyboardListener = new KeyboardLayout.OnKeyboardStateChangedListener() {
        @Override
        public void onKeyboardStateChanged(int state) {
            switch (state) {
                case -3:
                    editorView.setEditState(2);
                    break;
                case -2:
                    if (editorView.getCurrentEditState() == 2) {
                        editorView.setEditState(1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendComment();
        }
    };

    /**
     * Edit states 2 and 3 both show the overlay and editor and hide the host tab bar; every other
     * state, including state 1, hides both views and shows the tab bar again.
     */
    private CommunityEditorView.OnEditorStateChangeListener editorStateListener = new CommunityEditorView.OnEditorStateChangeListener() {
        @Override
        public void onEditorStateChanged(int oldState, int newState) {
            switch (newState) {
                case 2:
                    outsideClickView.setVisibility(View.VISIBLE);
                    editorView.setVisibility(View.VISIBLE);
                    setMainTabsVisible(false);
                    break;
                case 3:
                    // For state 3 the same showing steps run on a 100 ms delay through postDelayed
                    // instead of at once.
                    postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            outsideClickView.setVisibility(View.VISIBLE);
                            editorView.setVisibility(View.VISIBLE);
                            setMainTabsVisible(false);
                        }},100L);
                    break;
                default:
                    outsideClickView.setVisibility(View.GONE);
                    editorView.setVisibility(View.GONE);
                    setMainTabsVisible(true);
                    break;
            }
        }
    };

    /**
     * Tapping the overlay sets edit state 1, which editorStateListener handles in its default
     * branch, so the overlay and editor are hidden and the tab bar comes back.
     */
    private View.OnClickListener outsideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.viewOutClick:
                    editorView.setEditState(1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A pull reloads every home section from local cache and network and also asks the host to
     * refresh its cart.
     */
    private PtrHandler refreshHandler = new PtrHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            loadData(LoadType.LocalAndNetwork);

            if (mainCallback != null) {
                mainCallback.onCartRefresh();
            }
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // Uses the library's default rule, so a pull only starts a refresh when the list
            // content cannot scroll further up.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }
    };

    /**
     * Handles taps on the non-section rows of the home adapter: score, banner, user head, topic,
     * sign and topic publish.
     */
    private CommunityHomeAdapter.OnHomeActionListener adapterListener = new CommunityHomeAdapter.OnHomeActionListener() {
        @Override
        public void onScoreClick() {
            if (UserManager.isLoggedIn()) {
                String url = "https://shop.example/my/score/index/?action=cur_detail";
                WebPageActivity.start(getActivity(), url);
                Analytics.onEvent(getActivity(), "COMMUNITY_HOME_PAGE_SCORE");
            } else {
                // Logged-out score and user-head taps clear the pending action, so after login
                // nothing is replayed and only the general reload in onActivityResult runs.
                pendingAction = 0;
                LoginActivity.startFromFragment(CommunityFragment.this,
                        100, null);
            }
        }

        @Override
        public void onBannerClick(SliderItem item) {
            // openUrlString returning false means the router could not handle link2, so the
            // banner's plain link is opened in the web page screen instead.
            if (!UrlRouter.openUrlString(getActivity(), item.link2)) {
                WebPageActivity.startWithBanner(getActivity(), item.link, item);
            }
            StatisticManager.logEventWithString(CommunityFragment.class, "COMMUNITY_HOME_PAGE_BANNER", item.text);
        }

        @Override
        public void onUserClick(CommentInfo commentInfo) {
            StatisticManager.logEvent(CommunityFragment.class, "COMMUNITY_HOME_PAGE_HEAD");
            if (UserManager.isLoggedIn()) {
                CommunityUserHomepageActivity.launch(getActivity(), commentInfo);
            } else {
                pendingAction = 0;
                LoginActivity.startFromFragment(CommunityFragment.this,
                        100, null);
            }
        }

        @Override
        public void onTopicClick(Topic topic) {
            // A topic without its own URL opens the in-app section list; a topic with one is
            // routed by that URL.
            if (TextUtils.isEmpty(topic.topicUrl)) {
                CommunitySectionListActivity.start(getActivity(), topic);
            } else {
                UrlRouter.openLink((Object) getActivity(), topic.topicUrl);
            }
            StatisticManager.logEventWithLong(CommunityFragment.class, "COMMUNITY_HOME_PAGE_TOPIC", topic.id);
        }

        @Override
        public void onSignClick() {
            // isDoubleClick drops rapid repeated taps so several sign requests are not fired in a
            // row.
            if (!ClickUtils.isDoubleClick()) {
            if (UserManager.isLoggedIn()) {
                // Both logged-in branches set PENDING_ACTION_SIGN_POINT and send the same network
                // sign request; only the not-yet-signed branch also records the sign analytics
                // events. Whether the dialog shows the signed or unsigned result is decided later
                // in loadCallback.
                if (userInfoLoader.getUserInfo().signed) {
                    pendingAction = PENDING_ACTION_SIGN_POINT;
                    signLoader = new CommunityIndexSource(getActivity(), loadCallback);
                    signLoader.load(LoadType.Network);
                } else {
                    pendingAction = PENDING_ACTION_SIGN_POINT;
                    signLoader = new CommunityIndexSource(getActivity(), loadCallback);
                    signLoader.load(LoadType.Network);
                    Analytics.onEvent(getActivity(), "COMMUNITY_HOME_PAGE_SIGN");
                    StatisticManager.logEvent(CommunityFragment.class, "COMMUNITY_HOME_PAGE_SIGN");
                }
            } else {
                // When logged out, PENDING_ACTION_SIGN makes onActivityResult send the sign
                // request after a successful login.
                pendingAction = PENDING_ACTION_SIGN;
                LoginActivity.startFromFragment(CommunityFragment.this,
                        100, null);
                Analytics.onEvent(getActivity(), "COMMUNITY_HOME_PAGE_SIGN");
                StatisticManager.logEvent(CommunityFragment.class, "COMMUNITY_HOME_PAGE_SIGN");
            }
          }
        }

        @Override
        public void onTopicPublishClick(Topic topic) {
            // Unlike onTopicClick, this always opens the in-app section list, whatever the topic's
            // URL.
            CommunitySectionListActivity.start(getActivity(), topic);
            StatisticManager.logEventWithLong(CommunityFragment.class, "COMMUNITY_HOME_PAGE_TOPIC", topic.id);
            StatisticManager.logEvent(CommunityFragment.class, "COMMUNITY_TOPIC_ENTER_CREATE_SECTION");
        }
    };

    /**
     * Handles taps inside each section card. The user-head handlers all call launchWithFields with
     * four values taken from the tapped object: the section, the reply author's from* fields, the
     * reply target's to* fields, or the like entry.
     */
    private CommunitySectionView.SectionActionListener sectionListener = new CommunitySectionView.SectionActionListener() {
        @Override
        public void onSectionClick(Section section) {
            // The section's time, avatar, image and pinned fields are passed, in that order, as
            // the four launch arguments.
            CommunityUserHomepageActivity.launchWithFields(getActivity(),
                    section.time, section.avatar, section.image, section.pinned);
            Analytics.onEvent(getActivity(), "COMMUNITY_HOME_PAGE_HEAD");
            StatisticManager.logEvent(CommunityFragment.class, "COMMUNITY_SECTION_HEAD");
        }

        @Override
        public void onReplyAuthorClick(Section section, CommunityComment comment) {
            CommunityUserHomepageActivity.launchWithFields(getActivity(),
                    comment.fromId, comment.fromNickName, comment.fromImageUrl, comment.fromIsAdmin);
        }

        @Override
        public void onLikeUserClick(Section section, Comment comment) {
            // For a like entry the comment's id, content, name and replyable fields are passed as
            // the four launch arguments.
            CommunityUserHomepageActivity.launchWithFields(getActivity(),
                    comment.id, comment.content, comment.name, comment.replyable);
        }

        @Override
        public void onPictureClick(Section section, Picture picture) {
            // The tapped picture is not used; a picture tap opens the same section details screen
            // as a content tap.
            CommunitySectionDetailsActivity.launch(getActivity(), section);
            Analytics.onEvent(getActivity(), "COMMUNITY_HOME_PAGE_VIEW_POST");
            StatisticManager.logEvent(CommunityFragment.class, "COMMUNITY_SECTION_CLICK");
        }

        @Override
        public void onSectionContentClick(Section section) {
            CommunitySectionDetailsActivity.launch(getActivity(), section);
            Analytics.onEvent(getActivity(), "COMMUNITY_HOME_PAGE_VIEW_POST");
            StatisticManager.logEvent(CommunityFragment.class, "COMMUNITY_SECTION_CLICK");
        }

        @Override
        public void onReplyTargetClick(Section section, CommunityComment comment) {
            CommunityUserHomepageActivity.launchWithFields(getActivity(),
                    comment.toId, comment.toNickName,
                    comment.toImageUrl, comment.toIsAdmin);
        }

        @Override
        public void onCommentButtonClick(Section section) {
            StatisticManager.logEvent(CommunityFragment.class, "COMMUNITY_SECTION_COMMENT");
            openCommentEditor(section);
        }

        @Override
        public void onCommentContentClick(Section section, CommunityComment comment) {
            onCommentClick(section, comment);
        }

        @Override
        public void onLikeButtonClick(Section section) {
            praiseSection(section);
            Analytics.onEvent(getActivity(), "COMMUNITY_HOME_PAGE_PRAISE");
            StatisticManager.logEvent(CommunityFragment.class, "COMMUNITY_SECTION_PRAISE");
        }

        @Override
        public void onTopicClick(Section section) {
            // A Topic is built from the section's topic fields so the same routing rule as the
            // adapter's topic tap applies: empty topicUrl opens the section list, otherwise the
            // URL is routed.
            Topic topic = new Topic();
            topic.id = section.topicId;
            topic.name = section.topicName;
            topic.topicUrl = section.topicUrl;
            if (TextUtils.isEmpty(topic.topicUrl)) {
                CommunitySectionListActivity.start(getActivity(), topic);
            } else {
                UrlRouter.openLink((Object) getActivity(), topic.topicUrl);
            }
            StatisticManager.logEventWithLong(CommunityFragment.class, "COMMUNITY_HOME_PAGE_TOPIC", topic.id);
        }

        @Override
        public void onLikeListClick(Section section) {
            CommunityLikeActivity.start(getActivity(), section.id);
        }

        @Override
        public void onMoreCommentClick(Section section) {
            // The extra true argument is the only difference from a content tap when opening the
            // section details screen.
            CommunitySectionDetailsActivity.launch(getActivity(), section, true);
        }

    };

    /**
     * Callbacks from the sign result dialog.
     */
    private ShowSignSuccessDialog.SignSuccessListener signDialogListener =
            new ShowSignSuccessDialog.SignSuccessListener() {
        @Override
        public void onSendRecommend(Profile profile) {
            if (profile != null) {
                Topic topic = new Topic();
                // The profile's lastTime becomes the topic id and extra2 the topic name. A
                // create-section screen starts only when that id is above 0; for example id 0
                // skips the launch but the create event is still logged. Its request code 101 is
                // not 100, so onActivityResult passes that result on to the superclass.
                topic.id = profile.lastTime;
                topic.name = profile.extra2;
                if (topic.id > 0) {
                    CommunityCreateSectionActivity.start(getActivity(), topic,
                            101);
                }
                StatisticManager.logEvent(CommunityFragment.class, "COMMUNITY_SECTION_CREATE");
            }
        }

        @Override
        public void onAward(Profile profile) {
            // A non-empty sortName is routed as a link; otherwise a fixed lottery web page is
            // opened.
            if (!TextUtils.isEmpty(profile.sortName)) {
                UrlRouter.openLink((Object) getActivity(), profile.sortName);
            } else {
                WebPageActivity.start(getActivity(), "https://shop.example/act/lottery_app");
            }
            StatisticManager.logEvent(CommunityFragment.class, "COMMUNITY_TO_LOTTERY");
        }
    };

    /**
     * Receives the home-page loads started by loadData and loadUserInfo and hands each result to
     * the matching adapter setter.
     */
    private DataSourceListener userDataCallback = new DataSourceListener() {

        @Override
        public void onDataChanged(BaseDataSource dataSource, @NonNull LoadType loadType) {
            // Only network results end the pull refresh; a local cache result arriving first
            // leaves the spinner running until the network answer comes.
            if (loadType == LoadType.Network) {
                refreshLayout.refreshComplete();
            }

            // A source that reports an error leaves the adapter's current data in place.
            if (!dataSource.hasError()) {
                if (dataSource instanceof UserInfoRequest) {
                    adapter.setUserInfo(((UserInfoRequest) dataSource).getUserInfo());
                } else if (dataSource instanceof SliderRequest) {
                    adapter.setBanners(((SliderRequest) dataSource).getSliders());
                } else if (dataSource instanceof TopicListRequest) {
                    TopicListRequest request = (TopicListRequest) dataSource;
                    // The topic list is passed together with its page number so the adapter can
                    // place the items for that page.
                    adapter.setTopics(request.getItems(), request.getPage());
                } else if (dataSource instanceof HotSectionListRequest) {
                    adapter.setSections(((HotSectionListRequest) dataSource).getItems());
                }
            }
        }

        @Override
        public void onError(BaseDataSource dataSource, @NonNull LoadType loadType, int errorCode) {
            // The refreshing state is read before refreshComplete() is called, because that ends
            // the refresh. A toast appears only for a user-started pull whose hot section list
            // failed on the network. Background failures stay silent.
            final boolean isRefreshing = refreshLayout.isRefreshing();

            if (loadType == LoadType.Network) {
                refreshLayout.refreshComplete();
            }

            if (isRefreshing && loadType == LoadType.Network && dataSource instanceof HotSectionListRequest) {
                ToastUtils.showCustomToastRes(getActivity(), errorCode);
            }
        }

    };

    /**
     * Receives results of user actions: like, sign, share count, reply, delete and the follow-up
     * comment list load.
     */
    private DataSourceListener loadCallback = new DataSourceListener() {

        @Override
        public void onDataChanged(BaseDataSource dataSource, @NonNull LoadType loadType) {
            if (loadType == LoadType.Network) {
                refreshLayout.refreshComplete();
            }

            // For like and share count results an error shows the source's load key string as a
            // toast; either way the section list is re-read from local storage.
            if (dataSource instanceof SectionLikeSource) {
                if (dataSource.hasError()) {
                    String errorStr = dataSource.getLoadKey();
                    ToastUtils.showToast(getActivity(), errorStr);
                }
                sectionLoader.load(LoadType.Local);
            } else if (dataSource instanceof CommunityIndexSource) {
                // A successful sign reloads the user info from cache and network and shows the
                // dialog with false as its first argument. A failed sign shows the dialog with
                // true only when the cached user info already says signed; any other failure shows
                // no dialog here.
                if(!dataSource.hasError()) {
                    loadUserInfo(LoadType.LocalAndNetwork);
                    Profile model = ((CommunityIndexSource) dataSource).getProfile();
                    ShowSignSuccessDialog dialog = new ShowSignSuccessDialog(getActivity());
                    dialog.setSignInfo(false, model, signDialogListener);
                    dialog.show();
                } else if (userInfoLoader.getUserInfo().signed) {
                    Profile model = ((CommunityIndexSource) dataSource).getProfile();
                    ShowSignSuccessDialog dialog = new ShowSignSuccessDialog(getActivity());
                    dialog.setSignInfo(true, model, signDialogListener);
                    dialog.show();
                }
            } else if (dataSource instanceof SectionShareCountSource) {
                if (dataSource.hasError()) {
                    String errorStr = dataSource.getLoadKey();
                    ToastUtils.showToast(getActivity(), errorStr);
                }
                sectionLoader.load(LoadType.Local);
            } else if (dataSource instanceof ReplyCommentRequest) {
                // After a reply or a delete, the section's first comments are fetched from the
                // network, and that result in turn triggers a local reload of the section list.
                ReplyCommentRequest request = (ReplyCommentRequest) dataSource;
                loadTopics(request.getTopicId(), request.getSectionId());
            } else if (dataSource instanceof DeleteCommentRequest) {
                DeleteCommentRequest request = (DeleteCommentRequest) dataSource;
                loadTopics(request.getTopicId(), request.getSectionId());
            } else if (dataSource instanceof SectionCommentListSource) {
                sectionLoader.load(LoadType.Local);
            }
        }

        @Override
        public void onError(BaseDataSource dataSource, @NonNull LoadType loadType, int errorCode) {
            if (loadType == LoadType.Network) {
                refreshLayout.refreshComplete();
            }

            // Unlike the home-page callback, every action error is shown as a toast, whether or
            // not a refresh was running.
            ToastUtils.showCustomToastRes(getActivity(), errorCode);
        }
    };

    /**
     * Fetches the comments of one section from the network with the fixed arguments 1 and 5,
     * reporting to loadCallback. Callers pass the request's topic id as the first argument and its
     * section id as the second.
     */
    private void loadTopics(long sectionId, long cacheKey) {
        SectionCommentListSource loader = new SectionCommentListSource(getActivity(), sectionId,
                cacheKey, 1, 5, loadCallback);
        loader.load(LoadType.Network);
    }

    /**
     * When logged out, the section is kept and PENDING_ACTION_PRAISE set, so a successful login
     * calls this method again with the same section.
     */
    private void praiseSection(Section section) {
        if (!UserManager.isLoggedIn()) {
            pendingAction = PENDING_ACTION_PRAISE;
            pendingSection = section;

            LoginActivity.startFromFragmentWithSource(this,
                    100, null, true);
        } else {
            // The like flag sent is the negation of section.top: a section with top true sends
            // false, and one with top false sends true.
            SectionLikeSource loader = new SectionLikeSource(getActivity(),
                    section.id,
                    section.topicId,
                    !section.top,
                    loadCallback);
            loader.load(LoadType.Network);
        }
    }

    /**
     * Stores the section and comment first, so sendComment later targets that comment's author.
     */
    private void onCommentClick(Section section, CommunityComment comment) {
        pendingAction = PENDING_ACTION_REPLY_COMMENT;
        pendingSection = section;
        pendingComment = comment;

        if (!UserManager.isLoggedIn()) {
            // When logged out the action code is reset to 0 before the login starts, so a
            // successful login does not reopen the reply; the stored section and comment stay set.
            pendingAction = 0;
            LoginActivity.startFromFragmentWithSource(this,
                    100, null, true);
        } else {
            UserInfo userInfo = UserManager.getUserInfo();
            // A comment whose fromId equals the current user's version field is treated as the
            // user's own, which gets the delete menu instead of the reply editor.
            if (comment.fromId == userInfo.version) {
                // Show delete menu
                showCommentMenu(section, comment);
                StatisticManager.logEvent(CommunitySectionListActivity.class, "COMMUNITY_SECTION_DELETE_COMMENT");
            } else {
                editorView.setVisibility(View.VISIBLE);
                setMainTabsVisible(false);
                // The hint names the comment's author, and edit state 2 shows the overlay and
                // hides the tab bar through editorStateListener.
                editorView.setHint(getString(R.string.formatReplyComment, comment.fromNickName));
                editorView.setEditState(2);
                StatisticManager.logEvent(CommunitySectionListActivity.class, "COMMUNITY_SECTION_REPLY_COMMENT");
            }
        }
    }

    private void setMainTabsVisible(boolean visible) {
        // Does nothing unless the fragment sits in MainActivity and a tab callback was set.
        if (getActivity() instanceof MainActivity && mainCallback != null) {
            mainCallback.onTabBarVisibilityChanged(visible);
        }
    }

    private void loadUserInfo(LoadType loadType) {
        if (UserManager.isLoggedIn()) {
            // The user's version field is used as the user id for the request.
            long userId = UserManager.getUserInfo().version;
            userInfoLoader = new UserInfoRequest(getActivity(), userId, userDataCallback);
            userInfoLoader.load(loadType);
        } else {
            // When logged out, the adapter's user info is cleared; the cast selects the
            // CommentInfo overload of setUserInfo.
            adapter.setUserInfo((CommentInfo) null);
        }
    }

    private void openCommentEditor(Section section) {
        // Clearing pendingComment makes the next send a comment on the section itself, with reply
        // target 0.
        pendingAction = PENDING_ACTION_COMMENT;
        pendingSection = section;
        pendingComment = null;

        if (!UserManager.isLoggedIn()) {
            // As in onCommentClick, a logged-out tap clears the action code, so the editor is not
            // reopened after login.
            pendingAction = 0;
            LoginActivity.startFromFragmentWithSource(this,
                    100, null, true);
        } else {
            editorView.setVisibility(View.VISIBLE);
            setMainTabsVisible(false);
            editorView.setHint("");
            editorView.setEditState(2);
        }
    }

    /**
     * Shows a one-item menu whose only entry has id 1; picking it deletes the comment captured by
     * this call.
     */
    private void showCommentMenu(final Section section, final CommunityComment comment) {
        List<ItemMenuView.MenuItem<Void>> menuItems = new ArrayList<>();
        menuItems.add(new ItemMenuView.MenuItem<Void>(
                1, getString(R.string.delete), null));

        ItemMenuDialog<Void> dialog = new ItemMenuDialog<Void>(getActivity());
        dialog.setItems(menuItems);
        dialog.setOnItemSelectedListener(new ItemMenuDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ItemMenuDialog<?> dialog, ItemMenuView.MenuItem<?> item) {
                if (item.id == 1) {
                    deleteComment(section, comment);
                }
            }
        });
        dialog.show();
    }

    private void updateMessageIcon(boolean hasUnread) {
        // A logged-out user always gets the no-unread icon, even when the message center reports
        // unread messages.
        if (hasUnread && UserManager.isLoggedIn()) {
            titleBar.setRightButtonIcon(R.drawable.icon_message_center_has);
        } else {
            titleBar.setRightButtonIcon(R.drawable.icon_message_center_no);
        }
    }

    private void deleteComment(Section section, CommunityComment comment) {
        // A null section or comment sends nothing; a sent delete reports to loadCallback, which
        // then refetches that section's comments.
        if (section != null && comment != null) {
            DeleteCommentRequest loader = new DeleteCommentRequest(getActivity(),
                    section.id,
                    section.topicId,
                    comment.commentId,
                    loadCallback);
            loader.load(LoadType.Network);
        }
    }

    /**
     * Takes the trimmed editor text as the comment body; the 200-character limit is checked after
     * trimming.
     */
    private void sendComment() {
        String comment = editorView.getText().toString().trim();
        int MAX_COMMENT_LENGTH = 200;
        // For example 201 characters shows the limit toast and keeps the text in the editor so it
        // can be shortened; 200 or fewer, including empty text, passes.
        if (comment.length() > MAX_COMMENT_LENGTH) {
            ToastUtils.showToast(getActivity(), getString(R.string.outOfCommentWordLimit,
                    MAX_COMMENT_LENGTH));
        } else {
            if (pendingSection != null) {
                // A reply targets the replied comment's author id; a plain comment uses 0.
                long targetUin = pendingComment == null ? 0 : pendingComment.fromId;
                ReplyCommentRequest loader = new ReplyCommentRequest(getActivity(),
                        pendingSection.id,
                        pendingSection.topicId,
                        targetUin,
                        comment,
                        loadCallback);
                loader.load(LoadType.Network);
            }
            // The editor is cleared after any text that passed the length check, even when no
            // section was pending and nothing was sent.
            editorView.clear();
        }
    }

    private void scrollToTop() {
        homepageList.smoothScrollToPosition(0);
    }

    private void refreshMessageIcon() {
        updateMessageIcon(messageManager.hasUnread());
    }

    /**
     * Each call builds new slider, topic and hot section loaders that all report to
     * userDataCallback, reloads the user info with the same load type, and then refreshes the
     * message icon. onResume uses LoadType.Local and a pull refresh uses LocalAndNetwork; the
     * topic request gets the fixed arguments 1 and 10 and the section request 1 and 50.
     */
    public void loadData(LoadType loadType) {
        loadUserInfo(loadType);

        SliderRequest sliderLoader = new SliderRequest(getActivity(), userDataCallback);
        TopicListRequest topicLoader = new TopicListRequest(getActivity(), 1, 10, userDataCallback);
        sectionLoader = new HotSectionListRequest(getActivity(), 1, 50, userDataCallback);

        sliderLoader.load(loadType);
        topicLoader.load(loadType);
        sectionLoader.load(loadType);

        refreshMessageIcon();
    }

    public void setMainCallback(MainActivity.TabListener callback) {
        this.mainCallback = callback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100, used by every login launch here, is handled; a cancelled login
        // does nothing and leaves pendingAction as it was.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                // Replays whatever the user tried before logging in. A value of 0, or any code
                // without a case, runs nothing here.
                switch (pendingAction) {
                    case PENDING_ACTION_PRAISE:
                        praiseSection(pendingSection);
                        break;
                    case PENDING_ACTION_SIGN:
                        signLoader = new CommunityIndexSource(getActivity(), loadCallback);
                        signLoader.load(LoadType.Network);
                        break;
                    case PENDING_ACTION_SIGN_POINT:
                        // Opens the score page through the router; this runs only after a login
                        // completed while PENDING_ACTION_SIGN_POINT was set.
                        String url = "https://shop.example/my/score/index/?action=cur_detail";
                        UrlRouter.openLink((Object) getActivity(), url);
                        break;
                    case PENDING_ACTION_COMMENT:
                        openCommentEditor(pendingSection);
                        break;
                    case PENDING_ACTION_REPLY_COMMENT:
                        onCommentClick(pendingSection, pendingComment);
                        break;
                    case PENDING_ACTION_MESSAGE:
                        MessageCenterActivity.start(getActivity());
                        break;
                }

                // After any successful login the app-wide refresh flag is set and the host is
                // asked to reload its data.
                App.getInstance().getAppUtils().setNeedRefresh(true);
                if (mainCallback != null) {
                    mainCallback.onDataReload();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Wires the keyboard, message, refresh, list, overlay, editor and title bar listeners, and
     * starts with the overlay and editor hidden.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community, container, false);

        KeyboardLayout rootView = (KeyboardLayout) view.findViewById(R.id.viewKeyboardLayout);
        rootView.setOnKeyboardStateChangedListener(keyboardListener);

        messageManager = MessageCenter.getInstance(getActivity());
        // This listener is removed in onDestroy.
        messageManager.addListener(messageListener);

        refreshLayout = (PtrFrameLayout) view.findViewById(R.id.viewRefreshLayout);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setPtrHandler(refreshHandler);

        adapter = new CommunityHomeAdapter(getActivity());

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        adapter.setListener(adapterListener);
        adapter.setSectionClickListener(sectionListener);

        homepageList = (RecyclerView) view.findViewById(R.id.viewHomepage);
        homepageList.setLayoutManager(layoutManager);
        homepageList.setAdapter(adapter);

        outsideClickView = view.findViewById(R.id.viewOutClick);
        outsideClickView.setOnClickListener(outsideClickListener);
        // The overlay and editor start hidden and the tab bar visible, the same as the default
        // branch of editorStateListener.
        outsideClickView.setVisibility(View.GONE);

        editorView = (CommunityEditorView) view.findViewById(R.id.viewCommunityEditor);
        editorView.setVisibility(View.GONE);
        setMainTabsVisible(true);
        editorView.setOnSendClickListener(sendClickListener);
        editorView.setOnEditorStateChangeListener(editorStateListener);

        titleBar = (TitleBarView) view.findViewById(R.id.viewTitleBar);
        titleBar.setLeftButtonVisible(false);
        titleBar.setRightButtonVisible(true);
        titleBar.setTitleText(R.string.mideaCommunity);
        titleBar.setOnRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message action is recorded before the login check so that, if a login is
                // needed, onActivityResult opens the message center once it succeeds.
                if (!ClickUtils.isDoubleClick()) {
                pendingAction = PENDING_ACTION_MESSAGE;
                if (UserManager.isLoggedIn()) {
                    MessageCenterActivity.start(getActivity());
                } else {
                    LoginActivity.startFromFragment(CommunityFragment.this,
                            100, null);
                }
              }
            }
        });

        // Tapping the title bar smoothly scrolls the home list back to its first item.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        messageManager.removeListener(messageListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each return to this fragment reloads from local storage only; network loads happen on
        // pull-to-refresh and inside the sign and action flows.
        loadData(LoadType.Local);
    }

    /**
     * Any new message recomputes the title bar icon from the message center's unread state.
     */
    private MessageCenter.MessageListener messageListener = new MessageCenter.MessageListener() {

        @Override
        public void onMessageAdded(Session session, Message2 message) {
            refreshMessageIcon();
        }
    };

    /**
     * Codes stored in pendingAction and replayed by onActivityResult; 0, used for taps that should
     * not replay, matches none of them.
     */
    private final static int PENDING_ACTION_PRAISE = 1;
    private final static int PENDING_ACTION_SIGN = 2;
    private final static int PENDING_ACTION_SIGN_POINT = 3;
    private final static int PENDING_ACTION_COMMENT = 4;
    private final static int PENDING_ACTION_REPLY_COMMENT = 5;
    private final static int PENDING_ACTION_MESSAGE = 6;
}
