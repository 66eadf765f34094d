/*
 * Shows the paged list of users who liked one section, whose id comes from the launch Intent.
 * onCreate loads page 1 from cache and then the network. Pull-to-refresh reloads page 1 from the
 * network, and a downward scroll that settles on the last row fetches the next page. Every request
 * is a new SectionLikeListSource that reports to loadListener, which rebuilds the shared likes
 * list and hands it to the adapter. The loading flag, shared by all these paths, stops a second
 * request from starting while one is pending.
 */
package com.branoro.mall.community.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.community.action.SectionLikeListSource;
import com.branoro.mall.community.model.Comment;
import com.branoro.mall.community.ui.adapter.CommunityLikeAdapter;
import com.branoro.mall.community.ui.view.CommunityLikeInfoView;
import com.branoro.mall.util2.ClickUtils;
import com.branoro.mall.util2.ToastUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 赞列表
 */
public class CommunityLikeActivity extends BaseActivity {
    private long sectionId;

    private TitleBarView titleBar;
    private PtrFrameLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private CommunityLikeAdapter likeAdapter;
    private RecyclerView likeList;
    /**
     * Most recent page request; loadMore reads its page index and hasMore to build the next one.
     */
    private SectionLikeListSource loader;

    /**
     * Set when a request starts; cleared by each result or error from a SectionLikeListSource and
     * also by any upward scroll.
     */
    private boolean loading = false;
    /**
     * Rows accumulated across pages; the adapter receives this same list after every change.
     */
    private List<Comment> likes = new ArrayList<>();

    private PtrHandler refreshHandler = new PtrHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // A pull during a pending load starts no new request.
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
        // Remembers the direction of the last movement so that only a downward scroll coming to
        // rest can trigger paging.
        boolean scrollingDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (scrollingDown && newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalCount = layoutManager.getItemCount();
                // Paging starts only when the adapter's final row is the last visible one and no
                // load is pending.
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
                // An upward scroll also clears loading, so paging can be tried again once the user
                // scrolls back down.
                loading = false;
            }
        }
    };

    private DataSourceListener loadListener = new DataSourceListener() {
        @Override
        public void onDataChanged(BaseDataSource source, @NonNull BaseDataSource.LoadType loadType) {
            // Only network results end the refresh indicator; a cache result from the initial load
            // leaves it alone.
            if (loadType == BaseDataSource.LoadType.Network) {
                refreshLayout.refreshComplete();
            }

            if (!source.hasError()) {
                if (source instanceof SectionLikeListSource) {
                    loading = false;

                    // 刷新
                    SectionLikeListSource likeListSource = (SectionLikeListSource) source;
                    // Page 1 and cache results replace the list, and later pages append; with 10
                    // per page, page 2 adds its rows after the first 10.
                    if (likeListSource.getPageIndex() == 1 || loadType == BaseDataSource.LoadType.Local) {
                        likes.clear();
                    }
                    likes.addAll(likeListSource.getItems());
                    likeAdapter.setLikes(likes);
                }
            }
        }

        @Override
        public void onError(BaseDataSource source, @NonNull BaseDataSource.LoadType loadType, int errorCode) {
            // Read before refreshComplete ends the refresh, so the check below can tell a user
            // pull from paging or the initial load.
            boolean refresh = refreshLayout.isRefreshing();
            if (loadType == BaseDataSource.LoadType.Network) {
                refreshLayout.refreshComplete();
            }

            if (source instanceof SectionLikeListSource) {
                loading = false;
            }

            // An error toast appears only for a network load that ran during a pull; paging and
            // cache failures stay silent.
            if (refresh && loadType == BaseDataSource.LoadType.Network) {
                if (source instanceof SectionLikeListSource) {
                    ToastUtils.showCustomToastRes(CommunityLikeActivity.this, errorCode);
                }
            }
        }
    };

    private CommunityLikeInfoView.OnLikeInfoClickListener infoClickListener = new CommunityLikeInfoView.OnLikeInfoClickListener() {
        @Override
        public void onLikeInfoClick(Comment like) {
            // Opens the liker's homepage using the id, content, name and replyable fields of the
            // Comment row.
            CommunityUserHomepageActivity.launchWithFields(CommunityLikeActivity.this, like.id, like.content, like.name, like.replyable);
        }
    };

    /**
     * Initial load: page 1, 10 per page, cache first then network, both reported to loadListener.
     */
    private void loadCachedThenNetwork() {
        loading = true;
        loader = new SectionLikeListSource(this, sectionId, 1, 10, loadListener);
        loader.load(BaseDataSource.LoadType.LocalAndNetwork);
    }

    public static void start(Context context, long sectionId) {
        Intent intent = new Intent(context, CommunityLikeActivity.class);
        intent.putExtra("INTENT_SECTION_ID", sectionId);
        context.startActivity(intent);
    }

    private void refreshFromNetwork() {
        loading = true;
        loader = new SectionLikeListSource(this, sectionId, 1, 10, loadListener);
        loader.load(BaseDataSource.LoadType.Network);
    }

    /**
     * When hasMore is true this requests the page after the current loader's; otherwise it shows
     * the no-more footer and scrolls to the end instead.
     */
    private void loadMore() {
        if (!loading) {
            loading = true;
            if (loader.hasMore()) {
                loader = new SectionLikeListSource(this, sectionId, loader.getPageIndex() + 1, 10, loadListener);
                loader.load(BaseDataSource.LoadType.Network);
                // loading is true at this point, so the adapter shows its loading-more footer.
                likeAdapter.setLoadMoreState(loading, false);
            } else {
                int pos = layoutManager.getItemCount();
                likeAdapter.setLoadMoreState(false, true);
                likeList.smoothScrollToPosition(pos);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_like_list);

        // Arguments
        Intent intent = getIntent();
        // The id is stored as a long and read back as a Serializable Long, then unboxed into the
        // field.
        sectionId = (Long) intent.getSerializableExtra("INTENT_SECTION_ID");

        // View
        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(R.string.peopleWhoLike);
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
        titleBar.setRightButtonEnabled(false);
        // Tapping the title bar scrolls the list back to the top.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                likeList.smoothScrollToPosition(0);
            }
        });
        refreshLayout = (PtrFrameLayout) findViewById(R.id.viewRefreshLayout);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setPtrHandler(refreshHandler);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        likeAdapter = new CommunityLikeAdapter();
        likeAdapter.setLikeInfoClickListener(infoClickListener);
        likeList = (RecyclerView) findViewById(R.id.viewLikeList);
        likeList.setLayoutManager(layoutManager);
        likeList.setAdapter(likeAdapter);
        likeList.addOnScrollListener(scrollListener);

        loadCachedThenNetwork();
    }
}
