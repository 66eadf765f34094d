/*
 * Shows one row for each like record, followed by footer rows whose presence is controlled by two
 * flags set through setLoadMoreState. Both setLikes and setLoadMoreState refresh the whole list.
 * The click listener is passed to each like view when it is bound.
 */
package com.branoro.mall.community.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.mall.R;
import com.branoro.mall.community.model.Comment;
import com.branoro.mall.community.ui.view.CommunityLikeInfoView;

import java.util.ArrayList;
import java.util.List;

public class CommunityLikeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned copy refilled by setLikes; a null argument leaves it empty.
     */
    private final List<Comment> likes = new ArrayList<Comment>();
    private boolean showLoadingMore = false;
    private boolean showNoMoreData = false;

    private static final int VIEW_TYPE_LIKE   = 1;
    private static final int VIEW_TYPE_LOADING_MORE = 2;
    private static final int VIEW_TYPE_NO_MORE_DATA = 3;

    private CommunityLikeInfoView.OnLikeInfoClickListener likeInfoClickListener;

    public CommunityLikeAdapter() {

    }

    @Override
    public int getItemCount() {
        // Footer rows come after the likes, and each true flag adds one row.
        int count = 0;
        count += likes.size();
        if (showLoadingMore) {
            count += 1;
        }
        if (showNoMoreData) {
            count += 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // Like rows come first, so the position is also the index into likes; after them,
        // loading-more is checked before no-more-data.
        if (position < likes.size()) {
            type = VIEW_TYPE_LIKE;
        } else if (showLoadingMore) {
            type = VIEW_TYPE_LOADING_MORE;
        } else if (showNoMoreData) {
            type = VIEW_TYPE_NO_MORE_DATA;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        Context context = viewGroup.getContext();

        if (viewType == VIEW_TYPE_LIKE) {
            CommunityLikeInfoView view = new CommunityLikeInfoView(context);
            holder = new LikeInfoHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING_MORE) {
            View view = View.inflate(context, R.layout.layout_loading_more, null);
            holder = new FooterHolder(view);
        } else if (viewType == VIEW_TYPE_NO_MORE_DATA) {
            View view = View.inflate(context, R.layout.layout_no_more_data, null);
            holder = new FooterHolder(view);

        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int type = getItemViewType(position);
        // Footer rows are fixed layouts with nothing to bind.
        if (type == VIEW_TYPE_LIKE) {
            ((LikeInfoHolder)viewHolder).bindLikeInfo(likes.get(position));
        }
    }

    /**
     * 设置callback
     */
    public void setLikeInfoClickListener(CommunityLikeInfoView.OnLikeInfoClickListener likeInfoClickListener) {
        this.likeInfoClickListener = likeInfoClickListener;
    }

    /**
     * Replaces the like records as a whole and does not append to them.
     */
    public void setLikes(List<Comment> likes) {
        this.likes.clear();
        if (likes != null) {
            this.likes.addAll(likes);
        }
        notifyDataSetChanged();
    }

    public void setLoadMoreState(boolean showLoadingMore, boolean showNoMoreData) {
        this.showLoadingMore = showLoadingMore;
        this.showNoMoreData = showNoMoreData;
        notifyDataSetChanged();
    }

    private class LikeInfoHolder extends RecyclerView.ViewHolder {
        public LikeInfoHolder(View itemView) {
            super(itemView);
        }
        public void bindLikeInfo(Comment likeInfo) {
            CommunityLikeInfoView communityLikeInfoView = (CommunityLikeInfoView) itemView;
            communityLikeInfoView.setLikeInfo(likeInfo);
            // The listener is given again on each bind, so the current listener reaches recycled
            // views.
            communityLikeInfoView.setOnItemClickListener(likeInfoClickListener);
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

}
