/*
 * Shows the users who liked one section as a paged list of ten per page, with pull-to-refresh and
 * load-more on scroll. Each load builds a new SectionLikeLoader with the section id, page number,
 * page size and the shared callback, and the loader field keeps the latest one. That loader's page
 * and hasMore decide the next request. The loading flag is set before every load and checked only
 * in loadMore, so scroll triggers are ignored while it is set. The first page reads local and
 * network sources, while refresh and later pages use the network alone.
 */
package com.branoro.community.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.branoro.community.loader.SectionLikeLoader;
import com.branoro.community.ui.adapter.LikeAdapter;
import com.branoro.community.ui.view.LikeItemListener;
import com.branoro.mall.R;
import com.branoro.mall.datasource.base.DataCallback;
import com.branoro.mall.datasource.base.LoadType;
import com.branoro.mall.ui.common.BaseActivity;
import com.branoro.mall.ui.view.TitleBarView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class CommunityLikeActivity extends BaseActivity {

    private TitleBarView titleBar;
    PtrFrameLayout refreshLayout;
    RecyclerView likeList;
    /**
     * The adapter is not given this list here; it is filled through the callback.
     */
    List likers = new ArrayList();
    LinearLayoutManager layoutManager;
    LikeAdapter adapter;
    private long sectionId;
    boolean loading = false;
    private PtrHandler ptrHandler = new LikePtrHandler(this);
    private RecyclerView.OnScrollListener scrollListener = new LikeScrollListener(this);
    private SectionLikeLoader loader;
    private LikeItemListener likeItemListener = new LikeItemClickListener(this);
    private DataCallback callback = new LikeDataCallback(this);

    private void loadFirstPage() {
        loading = true;
        // Page 1 with 10 items, from both local and network sources.
        loader = new SectionLikeLoader(CommunityLikeActivity.this, sectionId, 1, 10, callback);
        loader.load(LoadType.LocalAndNetwork);
    }

    public static void start(final Context context,long sectionId) {
        final Intent intent = new Intent(context, CommunityLikeActivity.class);
        intent.putExtra("INTENT_SECTION_ID", sectionId);
        context.startActivity(intent);
    }

    /**
     * Starts again at page 1 from the network and replaces the loader, so later pages count from 1
     * again; it does not check the loading flag first.
     */
    final void refresh() {
        loading = true;
        loader = new SectionLikeLoader(CommunityLikeActivity.this, sectionId, 1, 10, callback);
        loader.load(LoadType.Network);
    }

    /**
     * Needs a loader already set, which onCreate ensures by calling loadFirstPage.
     */
    final void loadMore() {
        if (!loading) {
            loading = true;
            if (loader.hasMore()) {
                // The next page is the previous loader's page plus one: after page 1 it asks for
                // page 2, again with 10 items.
                loader = new SectionLikeLoader(CommunityLikeActivity.this, sectionId, loader.getPage() + 1, 10, callback);
                loader.load(LoadType.Network);
                adapter.setLoadMoreState(loading, false);
            } else {
                // nothing left to load: show the end of the list
                final int lastVisible = layoutManager.getItemCount();
                adapter.setLoadMoreState(false, true);
                likeList.smoothScrollToPosition(lastVisible);
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_like_list);
        final Intent intent = getIntent();
        // start stores a long, which comes back boxed and is unboxed here.
        sectionId = (Long) intent.getSerializableExtra("INTENT_SECTION_ID");
        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(R.string.peopleWhoLike);
        titleBar.setLeftButtonVisible(true);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setOnLeftButtonClickListener(new LikeBackClickListener(this));

        titleBar.setRightButtonEnabled(false);

        titleBar.setOnClickListener(new LikeTitleClickListener(this));


        refreshLayout = (PtrFrameLayout) findViewById(R.id.viewRefreshLayout);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setPtrHandler(ptrHandler);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        adapter = new LikeAdapter();
        adapter.setItemListener(likeItemListener);
        likeList = (RecyclerView) findViewById(R.id.viewLikeList);
        likeList.setLayoutManager(layoutManager);
        likeList.setAdapter(adapter);
        likeList.addOnScrollListener(scrollListener);

        // Runs after the adapter and list are set up, so the callback has a view to fill.
        loadFirstPage();

    }

}
