/*
 * Lists community topics in pages of 10. On create it loads page 1 from cache and then the
 * network; pull-to-refresh reloads page 1, and a downward scroll that settles on the last row
 * fetches the next page. Each request is a fresh TopicListRequest reporting to loadListener, which
 * rebuilds the shared topics list and gives it to the adapter, while the loading flag keeps these
 * paths from overlapping. Tapping a topic opens its own URL through UrlRouter when it has one and
 * otherwise its section list, logging the topic id either way.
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

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.tracking.StatisticManager;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.community.action.TopicListRequest;
import com.branoro.mall.community.model.Topic;
import com.branoro.mall.community.ui.adapter.CommunityTopicAdapter;
import com.branoro.mall.util2.ClickUtils;
import com.branoro.mall.util2.ToastUtils;
import com.branoro.mall.util2.UrlRouter;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多话题
 */
public class CommunityMoreTopicActivity extends BaseActivity {
    private TitleBarView titleBar;
    private PtrFrameLayout refreshLayout;
    private RecyclerView topicList;

    private CommunityTopicAdapter topicAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Latest request; loadMore derives the next page index and hasMore from it.
     */
    private TopicListRequest topicLoader;

    /**
     * Rows from every loaded page; the adapter is given this same list after each change.
     */
    private List<Topic> topics = new ArrayList<>();
    /**
     * Set when any request starts; cleared by each TopicListRequest result or error and also by an
     * upward scroll.
     */
    private boolean loading = false;

    private PtrHandler refreshHandler = new PtrHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // A pull while a load is pending starts no new request.
            if (!loading) {
                refreshFromNetwork();
            }
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Direction of the last scroll movement, so only a downward scroll that comes to rest
        // triggers paging.
        boolean scrollingDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (scrollingDown && newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalCount = layoutManager.getItemCount();
                // Paging is requested only when the adapter's final row is visible and nothing is
                // loading.
                if (lastVisibleItem == totalCount - 1 && !loading) {
                    loadMore();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                scrollingDown = true;

            } else if (dy < 0) {
                scrollingDown = false;
                // An upward scroll clears loading too, so paging can be retried after scrolling
                // back down.
                loading = false;
            }
        }
    };

    private DataSourceListener loadListener = new DataSourceListener() {
        @Override
        public void onDataChanged(BaseDataSource source, @NonNull BaseDataSource.LoadType loadType) {
            // Only network results end the pull indicator; the cached result of the first load
            // does not touch it.
            if (loadType == BaseDataSource.LoadType.Network) {
                refreshLayout.refreshComplete();
            }

            if (!source.hasError()) {

                // 话题列表
                if (source instanceof TopicListRequest) {
                    loading = false;
                    TopicListRequest topicListRequest = (TopicListRequest) source;

                    // Page 1 and cache results replace the list, while later pages append; page 3
                    // adds its rows after the 20 from pages 1 and 2.
                    if (topicListRequest.getPageIndex() == 1 || loadType == BaseDataSource.LoadType.Local) {
                        topics.clear();
                    }
                    topics.addAll(topicListRequest.getItems());
                    topicAdapter.setTopics(topics);
                }
            }
        }

        @Override
        public void onError(BaseDataSource source, @NonNull BaseDataSource.LoadType loadType, int errorCode) {
            // Captured before refreshComplete ends the refresh, so the toast below fires only for
            // a user-started pull.
            boolean refresh = refreshLayout.isRefreshing();
            if (loadType == BaseDataSource.LoadType.Network) {
                refreshLayout.refreshComplete();
            }

            if (source instanceof TopicListRequest) {
                loading = false;
            }

            // Failures while paging or reading the cache show no toast.
            if (refresh && loadType == BaseDataSource.LoadType.Network) {
                if (source instanceof TopicListRequest) {
                    ToastUtils.showCustomToastRes(CommunityMoreTopicActivity.this, errorCode);
                }
            }
        }
    };

    /**
     * TextUtils.isEmpty treats a null topicUrl as empty, so such topics also open the section
     * list.
     */
    private CommunityTopicAdapter.OnTopicClickListener topicClickListener = new CommunityTopicAdapter.OnTopicClickListener() {
        @Override
        public void onTopicClick(Topic topic) {
            // Open section list if url empty
            if (TextUtils.isEmpty(topic.topicUrl)) {
                CommunitySectionListActivity.start(CommunityMoreTopicActivity.this, topic);
            }

            // Open topic url if url not empty
            else {
                // The Object cast fixes which openLink overload Java resolves to for this
                // activity.
                UrlRouter.openLink((Object) CommunityMoreTopicActivity.this, topic.topicUrl);
            }

            // 统计
            StatisticManager.logEventWithLong(CommunityMoreTopicActivity.class, "COMMUNITY_HOME_PAGE_TOPIC", topic.id);
        }
    };

    /**
     * First load: page 1, 10 per page, cache then network, both delivered to loadListener.
     */
    private void loadCachedThenNetwork() {
        loading = true;
        topicLoader = new TopicListRequest(this, 1, 10, loadListener);
        topicLoader.load(BaseDataSource.LoadType.LocalAndNetwork);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, CommunityMoreTopicActivity.class);
        context.startActivity(intent);
    }

    /**
     * Pull-to-refresh path: page 1 again, network only, replacing the whole list when it returns.
     */
    private void refreshFromNetwork() {
        loading = true;
        topicLoader = new TopicListRequest(this, 1, 10, loadListener);
        topicLoader.load(BaseDataSource.LoadType.Network);
    }

    /**
     * When hasMore is true the next page is requested; otherwise the adapter switches to its
     * no-more footer and the list scrolls to the end.
     */
    private void loadMore() {
        if (!loading) {
            loading = true;
            if (topicLoader.hasMore()) {
                topicLoader = new TopicListRequest(this, topicLoader.getPageIndex() + 1, 10, loadListener);
                topicLoader.load(BaseDataSource.LoadType.Network);
                // loading is true here, which makes the adapter show its loading-more footer.
                topicAdapter.setLoadMoreState(loading, false);
            } else {
                int pos = layoutManager.getItemCount();
                topicAdapter.setLoadMoreState(false, true);
                topicList.smoothScrollToPosition(pos);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_more_topic);

        // View
        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(R.string.moreTopic);
        titleBar.setLeftButtonVisible(true);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickUtils.isDoubleClick()) {
                    finish();
                }
            }
        });
        // Only the back button is active on this title bar.
        titleBar.setRightButtonEnabled(false);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.viewRefreshLayout);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setPtrHandler(refreshHandler);
        topicList = (RecyclerView) findViewById(R.id.viewTopicList);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        topicList.setLayoutManager(layoutManager);
        topicAdapter = new CommunityTopicAdapter();
        topicList.setAdapter(topicAdapter);
        topicList.addOnScrollListener(scrollListener);
        topicAdapter.setTopicClickListener(topicClickListener);

        loadCachedThenNetwork();
    }
}
