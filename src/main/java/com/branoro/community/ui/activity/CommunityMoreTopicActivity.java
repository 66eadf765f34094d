/*
 * Shows recommended topics as a paged list of ten per page, with pull-to-refresh and load-more on
 * scroll. Every load creates a new RecommendLoader with a page number, page size and the shared
 * callback, and the field keeps the latest loader. Its page and hasMore choose the next request.
 * The loading flag is set before each load and tested only in loadMore, which skips scroll
 * triggers while it is set. The first page reads local and network sources, while refresh and
 * later pages use the network only.
 */
package com.branoro.community.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.branoro.community.loader.RecommendLoader;
import com.branoro.community.ui.adapter.TopicAdapter;
import com.branoro.community.ui.adapter.TopicItemListener;
import com.branoro.mall.R;
import com.branoro.mall.datasource.base.DataCallback;
import com.branoro.mall.datasource.base.LoadType;
import com.branoro.mall.ui.common.BaseActivity;
import com.branoro.mall.ui.view.TitleBarView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class CommunityMoreTopicActivity extends BaseActivity {

    private TitleBarView titleBar;
    PtrFrameLayout refreshLayout;
    private RecyclerView topicList;
    List topics = new ArrayList<>();
    LinearLayoutManager layoutManager;
    TopicAdapter adapter;
    boolean loading = false;
    private RecommendLoader loader;

    private PtrHandler ptrHandler = new MoreTopicPtrHandler(this);
    private RecyclerView.OnScrollListener scrollListener = new MoreTopicScrollListener(this);
    private DataCallback callback = new MoreTopicDataCallback(this);
    private TopicItemListener itemListener = new MoreTopicItemClickListener(this);

    private void loadFirstPage() {
        loading = true;
        // Page 1 with 10 items, from both local and network sources.
        loader = new RecommendLoader(this, 1, 10, callback);
        loader.load(LoadType.LocalAndNetwork);
    }

    public static void start(final Context context) {
        final Intent intent = new Intent(context, CommunityMoreTopicActivity.class);
        context.startActivity(intent);
    }


    /**
     * Back to page 1 from the network with a fresh loader, so paging restarts; the loading flag is
     * not checked.
     */
    final void refresh() {
        loading = true;
        loader = new RecommendLoader(this, 1, 10, callback);
        loader.load(LoadType.Network);
    }


    /**
     * Relies on the loader created by loadFirstPage in onCreate.
     */
    final void loadMore() {
        if (!loading) {
            loading = true;
            if (loader.hasMore()) {
                // Page number is the last loader's page plus one: after page 3 it requests page 4
                // with 10 items.
                loader = new RecommendLoader(this, loader.getPage() + 1, 10, callback);
                loader.load(LoadType.Network);
                adapter.setLoadMoreState(loading, false);
            } else {
                // nothing left to load: show the end of the list
                final int lastVisible = layoutManager.getItemCount();
                adapter.setLoadMoreState(false, true);
                topicList.smoothScrollToPosition(lastVisible);
            }
        }
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_more_topic);
        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(R.string.moreTopic);
        titleBar.setLeftButtonVisible(true);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setOnLeftButtonClickListener(new MoreTopicBackClickListener(this));

        titleBar.setRightButtonEnabled(false);

        refreshLayout = (PtrFrameLayout) findViewById(R.id.viewRefreshLayout);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setPtrHandler(ptrHandler);

        topicList = (RecyclerView) findViewById(R.id.viewTopicList);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        topicList.setLayoutManager(layoutManager);
        adapter = new TopicAdapter();
        topicList.setAdapter(adapter);
        topicList.addOnScrollListener(scrollListener);
        adapter.setItemListener(itemListener);
        // Called last so the adapter and listener are in place when results arrive.
        loadFirstPage();

    }

}
