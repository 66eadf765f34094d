/*
 * Comment tab of the product details screen: it renders a comment list together with an extra item
 * list taken from the hosting ProductDetailsActivity, and shows a no-comment layout when the list
 * is empty. The two inputs arrive through setExtraItems and setComments, either from initData at
 * activity creation or from outside callers, and each marks its half as loaded. refreshView hands
 * data to the adapter only once both halves are loaded and the adapter exists, so the calls may
 * come in any order.
 */
package com.branoro.mall.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.mall.R;
import com.branoro.mall.datasource.callback.DataCallback;
import com.branoro.mall.ui.activity.ProductDetailsActivity;
import com.branoro.mall.ui.common.BaseFragment;
import com.branoro.mall.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论
 *
 */
public class ProductCommentFragment extends BaseFragment {
    LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;

    List extraItems;
    /**
     * Created once and never replaced; setComments copies elements into it, so later changes to a
     * caller's own list do not show here.
     */
    List comments = new ArrayList();
    com.branoro.mall.ui.adapter.CommentListAdapter adapter;

    private View noCommentLayout;
    long productId;

    private int pageNo;
    private int pageCount;
    com.branoro.mall.datasource.CommentDataSource commentDataSource;
    boolean isLoaded = false;
    int currentPage = 1;
    private boolean extraLoaded = false;
    private boolean dataLoaded = false;
    boolean loadingMore = false;
    private boolean showError = false;

    DataCallback dataListener = new SendingButtonListener(ProductCommentFragment.this);

    private android.support.v7.widget.RecyclerView.OnScrollListener scrollListener = new AwardClickHandler(ProductCommentFragment.this);

    private void initData() {
        // The cast assumes the host is a ProductDetailsActivity; any other host throws
        // ClassCastException.
        com.branoro.mall.datasource.PriceDataSource extraDataSource = ((ProductDetailsActivity) getActivity()).getPriceDataSource();
        if (extraDataSource != null && extraDataSource.getItems() != null) {
            // The adapter is still null here, so the refreshView inside each setter returns early.
            setExtraItems(extraDataSource.getItems());
        } else {
            // An empty list still counts as loaded, so a missing source does not hold refreshView
            // back.
            setExtraItems(new ArrayList());
        }

        com.branoro.mall.datasource.CommentDataSource commentPage = ((ProductDetailsActivity) getActivity()).getRecommendDataSource();
        if(commentPage != null && commentPage.getComments() != null){
            // 设置评论数据源
            setComments(commentPage.getComments(), commentPage.getPageNo(), commentPage.getPageCount());
        }else{
            // An empty list with page number and count 0 still sets dataLoaded, so the no-comment
            // layout appears on the first bind.
            setComments(new ArrayList(), 0 ,0);
        }


        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // 初始化适配器
        adapter = new com.branoro.mall.ui.adapter.CommentListAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

        // 初始化数据源
        commentDataSource = new com.branoro.mall.datasource.CommentDataSource(getActivity(), dataListener);

        // First call that can reach the adapter; it also needs commentDataSource, which is created
        // just above.
        refreshView();

        adapter.setOnCommentActionListener(new CommentActionHandler(ProductCommentFragment.this));
    }

    private void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        noCommentLayout = rootView.findViewById(R.id.noCommentLayout);
    }

    private void refreshView() {
        // All three checks are needed: before initData, commentDataSource and adapter are still
        // null and would be dereferenced below.
        if (!dataLoaded || !extraLoaded || adapter == null) {
            return;
        }

        // The stored page values are written into the data source before its page count is handed
        // to the adapter.
        commentDataSource.setPageNo(pageNo);
        commentDataSource.setPageCount(pageCount);
        adapter.setData(comments, extraItems, commentDataSource.getPageCount());

        if (comments == null || comments.size() == 0) {
            noCommentLayout.setVisibility(View.VISIBLE);
        } else {
            noCommentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 服务器请求异常时，弹出错误提示
     */
    public void showServiceError() {
        // The toast shows at most once per setShowError(true), since it clears the flag;
        // setComments clears it too, so an error flagged before fresh comments arrive is dropped
        // silently.
        if (showError) {
            ToastUtil.show(getActivity(), "服务异常，请稍后再试!");
            showError = false;
        }
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setExtraItems(List extraItems) {
        this.extraItems = extraItems;
        extraLoaded = true;
        refreshView();
    }

    /**
     * Replaces the contents rather than the list object; a null list throws from addAll.
     */
    public void setComments(List list, int pageNo, int pageCount) {
        this.comments.clear();
        this.comments.addAll(list);

        dataLoaded = true;
        this.pageNo = pageNo;
        this.pageCount = pageCount;
        showError = false;
        refreshView();
    }

    public void setShowError(boolean showError) {
        this.showError = showError;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product_detail_comment, container, false);
        initViews(rootView);

        return rootView;
    }
}
