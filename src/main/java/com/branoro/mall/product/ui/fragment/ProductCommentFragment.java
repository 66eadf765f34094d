/*
 * Displays a product's comments and tags inside the product details screen, and pages in more
 * comments as the user scrolls to the end. Initial tags and comments come from the host
 * ProductDetailsActivity in loadData, or later through setProductComments and setComments.
 * refreshView renders only once both have arrived and the adapter exists. Scrolling down to the
 * last item requests the next page from a CommentListRequest, whose results are appended to the
 * same list. A like tap sends a PraisePointRequest that updates the tapped comment in place, and
 * one listener handles both kinds of request.
 */
package com.branoro.mall.product.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.Promotion;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.ui.common.BaseFragment;
import com.branoro.mall.util2.ToastUtils;
import com.branoro.mall.product.model.ProductComment;
import com.branoro.mall.product.detail.CommentListRequest;
import com.branoro.mall.product.detail.PraisePointRequest;
import com.branoro.mall.product.detail.TagListRequest;
import com.branoro.mall.product.ui.activity.ProductDetailsActivity;
import com.branoro.mall.product.ui.adapter.CommentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情-商品评论Fragment
 */
public class ProductCommentFragment extends BaseFragment{

    private RecyclerView commentList;
    private View noCommentLayout;//评论空白

    private LinearLayoutManager layoutManager;

    /**
     * Reused for every later page; created in loadData after the initial data has been copied, and
     * refreshView writes the total count and score into it.
     */
    private CommentListRequest commentDataSource;//加载评论
    private CommentAdapter commentAdapter;

    private List<Promotion> productComments;//商品标签
    /**
     * setComments replaces the contents of this single list, and each later page is appended to
     * it.
     */
    private List<ProductComment> comments = new ArrayList<>();//评论列表
    private int commentTotal; //评论总数
    /**
     * Passed to commentDataSource as its score in refreshView.
     */
    private int commentPageSize; //评论均分

    private String productId;

     /**
     * RecycleView是否在向下滑动
     */
    private boolean isScrollingDown = false;
    /**
     * 评论已加载到第{currentPage}页
     */
    private int currentPage = 1;
    /**
     * 如果获取到了商品标签
     */
    private boolean hasComments = false;
    /**
     * 如果获取到评论列表与评论数量
     */
    private boolean hasCommentSize = false;
    /**
     * True while a next-page request is running; it blocks a second request and decides whether a
     * failure rolls currentPage back.
     */
    private boolean isLoadingMore = false;
    /**
     * One-shot flag for showErrorToast; set from outside, cleared by setComments or once the toast
     * has been shown.
     */
    private boolean showError = false;

    //评论列表与点赞请求的回调
    private DataSourceListener praiseListener = new DataSourceListener()
    {
        @Override
        public void onDataChanged(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType t)
        {
            if (dataSource instanceof CommentListRequest)
            {
                if (!dataSource.hasError())
                {
                    // Appends the new page to the shared list and passes the adapter that list,
                    // the tags and the request's score.
                    if(commentDataSource.getComments() != null) {
                        comments.addAll(commentDataSource.getComments());
                        commentAdapter.setData(comments, productComments, commentDataSource.getScore());
                    }
                }
            }
            else if (dataSource instanceof PraisePointRequest){
                if (!dataSource.hasError()) {
                    PraisePointRequest req = (PraisePointRequest) dataSource;

                    // A result of 0 counts the like. Any other result shows the already-praised
                    // message. The comment is marked liked in both cases before the adapter
                    // refreshes.
                    if (req.getPraiseResult() == 0){
                        req.getComment().likeCount += 1;
                    }else {
                        ToastUtils.showToastRes(getActivity(), R.string.product_comment_re_praise);
                    }

                    req.getComment().liked = true;
                    commentAdapter.notifyDataSetChanged();
                }
            }

            // Cleared only after a finished comment page request; a failed page is rolled back.
            if (dataSource instanceof CommentListRequest) {
                if (dataSource.hasError() && isLoadingMore) {
                    currentPage--;
                }
                isLoadingMore = false;
            }
        }

        @Override
        public void onError(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType t, int phrase) {
            if (dataSource instanceof CommentListRequest) {
                if (isLoadingMore) {
                    currentPage--;
                }
                isLoadingMore = false;
            }
        }
    };

    /*
      为RecyclerView添加滑动事件监听器
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener(){
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            /**
             * 当向下滚动时，dy大于0
             */
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) { // 向下滚动
                isScrollingDown = true;
            } else if (dy < 0) { // 向上滚动
                isScrollingDown = false;
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // 0: 滚动已停止
            if (isScrollingDown && newState == 0) {
                int firstVisibleItem = layoutManager.findLastVisibleItemPosition();
                int lastItem = layoutManager.getItemCount();
                /**
                 * lastItem从1计数，而firstVisibleItem从0计数
                 * 两者相差1时便可知道滑到最后一个item
                 */
                if (firstVisibleItem == lastItem - 1) {
                    // A request starts only when none is running and currentPage is below the
                    // request's page count. Example: with 3 pages and currentPage 3, the
                    // all-loaded footer is shown instead.
                    if (!isLoadingMore && currentPage < commentDataSource.getPageCount()){
                        commentAdapter.setFooters(true, false);
                        // Scrolls to the position equal to the item count read above, one past the
                        // last item counted before the footer change.
                        recyclerView.scrollToPosition(lastItem);

                        // Increments before the request and is reverted on failure.
                        currentPage++;

                        isLoadingMore = true;
                        // productId comes from setProductId; paging sends whatever value was set
                        // there.
                        commentDataSource.setParams(productId, currentPage);
                        commentDataSource.load(BaseDataSource.LoadType.Network);
                    }
                    else if (!isLoadingMore) {
                        /**
                         * 全部加载完毕
                         * 不需要再加载更多
                         */
                        commentAdapter.setFooters(false, true);
                        recyclerView.scrollToPosition(lastItem);
                    }
                }
            }
        }
    };

    private void initViews(View fragmentView) {
        commentList = (RecyclerView) fragmentView.findViewById(R.id.recyclerView);
        noCommentLayout = fragmentView.findViewById(R.id.noCommentLayout);
    }

    private void loadData(){
        // Assumes the host activity is ProductDetailsActivity. Missing tags or comments fall back
        // to empty lists, which still mark both parts as received.
        TagListRequest tagDataSource = ((ProductDetailsActivity)getActivity()).getCollectSource();
        if (tagDataSource != null && tagDataSource.getTags() != null){
            setProductComments(tagDataSource.getTags());
        }else {
            setProductComments(new ArrayList<Promotion>());
        }
        // This local request only supplies the initial comments; the field with the same name is
        // assigned separately below.
        CommentListRequest commentDataSource = ((ProductDetailsActivity)getActivity()).getPresellSource();
        if (commentDataSource != null && commentDataSource.getComments() != null) {
            setComments(commentDataSource.getComments(), commentDataSource.getTotalCount(), commentDataSource.getScore());
        } else {
            setComments(new ArrayList<ProductComment>(), 0, 0);
        }

        // 1: 垂直方向
        layoutManager = new LinearLayoutManager(getActivity(), 1, false);
        commentList.setLayoutManager(layoutManager);
        commentAdapter = new CommentAdapter();
        commentList.setAdapter(commentAdapter);
        commentList.addOnScrollListener(scrollListener);

        // Created before refreshView, which reads and writes this field; the refreshView calls
        // made by the two setters above did nothing because the adapter did not exist yet.
        this.commentDataSource = new CommentListRequest(getActivity(), praiseListener);

        refreshView();

        commentAdapter.setListener(new CommentAdapter.CommentLikeListener() {
            @Override
            public void onLikeClick(Button likeBtn, ProductComment comment, long id) {
                PraisePointRequest pps = new PraisePointRequest(getActivity(), praiseListener);
                pps.setParams(id, comment);
                pps.load(BaseDataSource.LoadType.Network);
            }
        });
    }

    private void refreshView(){
        // Renders only after both tags and comments have been supplied and the adapter is built;
        // earlier calls do nothing, and the later call from loadData makes up for them.
        if (hasCommentSize && hasComments){
            if (commentAdapter != null) {
                // Copies the stored total and score into the paging request, then reads the score
                // back so the adapter gets that same value.
                commentDataSource.setTotalCount(commentTotal);
                commentDataSource.setScore(commentPageSize);
                commentAdapter.setData(comments, productComments, commentDataSource.getScore());

                /**
                 * 评论数为0时显示无评论Layout
                 */
                if (comments == null || comments.size() == 0 ) {
                    noCommentLayout.setVisibility(View.VISIBLE);
                } else {
                    noCommentLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setProductComments(List<Promotion> promotions) {
        this.productComments = promotions;

        hasComments = true;

        refreshView();
    }

    public void setComments(List<ProductComment> comments, int totalCount, int score) {
        // Cleared and refilled rather than reassigned, so the field stays the one list that the
        // paging listener appends to.
        this.comments.clear();
        this.comments.addAll(comments);
        hasCommentSize = true;
        this.commentTotal = totalCount;
        this.commentPageSize = score;

        // Fresh comment data cancels any pending error toast.
        this.showError = false;

        refreshView();
    }

    public void setShowError(boolean showError){
        this.showError = showError;
    }

    public void setProductId(String productId){
        this.productId = productId;
    }

    /**
     * Shows the service error toast at most once for each setShowError(true).
     */
    public void showErrorToast(){
        if (showError) {
            ToastUtils.showToast(getActivity(), "服务异常，请稍后再试!");
            showError = false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the RecyclerView and the empty layout have been found before
        // loadData uses them.
        loadData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_product_detail_comment, container, false);
        initViews(fragmentView);
        return fragmentView;
    }
}
