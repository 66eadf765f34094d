/*
 * Lists recommended topics with optional loading-more and no-more-data footer rows after them,
 * controlled by setLoadMoreState. Topic rows reuse CommunityTopicView, with the header parts that
 * the home page shows turned off. A tap on a row passes the topic bound to it to
 * OnTopicClickListener.
 */
package com.branoro.mall.community.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.mall.R;
import com.branoro.mall.community.model.Topic;
import com.branoro.mall.community.ui.view.CommunityTopicView;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区推荐频道
 */
public class CommunityTopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned copy refilled by setTopics; a null argument clears it.
     */
    private final List<Topic> topics = new ArrayList<Topic>();
    private boolean showLoadingMore = false;
    private boolean showNoMoreData = false;

    private static final int VIEW_TYPE_TOPIC        = 1;
    private static final int VIEW_TYPE_LOADING_MORE = 2;
    private static final int VIEW_TYPE_NO_MORE_DATA = 3;

    private OnTopicClickListener topicClickListener;

    public CommunityTopicAdapter() {
    }

    /**
     * The notify flag lets the list be filled without a refresh; setTopics always passes true.
     */
    private void updateTopics(List<Topic> topics, boolean notify) {
        this.topics.clear();
        if (topics != null) {
            this.topics.addAll(topics);
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // One row per topic, plus one row for each footer flag that is true.
        int count = 0;
        count += topics.size();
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
        // Topics come first, so a topic row's position equals its index in topics; past the
        // topics, loading-more is checked before no-more-data.
        if (position < topics.size()) {
            type = VIEW_TYPE_TOPIC;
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

        if (viewType == VIEW_TYPE_TOPIC) {
            CommunityTopicView view = new CommunityTopicView(context);
            holder = new TopicHolder(view);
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
        if (type == VIEW_TYPE_TOPIC) {
            TopicHolder topicHolder = (TopicHolder)viewHolder;
            topicHolder.bindTopic(topics.get(position));
            // Only the last topic row hides its bottom divider; every other row shows it, which
            // also resets recycled rows.
            if (position == topics.size() - 1) {
                topicHolder.setTopicDividerVisible3(false);
            } else {
                topicHolder.setTopicDividerVisible3(true);
            }
            //隐藏跟首页相关的话题标题栏
            topicHolder.setDividerVisible3(false);
            topicHolder.setEnterTopicVisible3(false);
        }
    }

    public void setTopicClickListener(OnTopicClickListener topicClickListener) {
        this.topicClickListener = topicClickListener;
    }

    public void setTopics(List<Topic> topics) {
        updateTopics(topics, true);
    }

    /**
     * Both flags are replaced together and the whole list refreshes, which adds or removes the
     * footer rows.
     */
    public void setLoadMoreState(boolean showLoadingMore, boolean showNoMoreData) {
        this.showLoadingMore = showLoadingMore;
        this.showNoMoreData = showNoMoreData;
        notifyDataSetChanged();
    }

    private class TopicHolder extends RecyclerView.ViewHolder {

        /**
         * Set again on each bind so that the click listener reports the topic the reused holder is
         * now showing.
         */
        private Topic topic;
        public TopicHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after rows are created is still
                    // used.
                    if (topicClickListener != null) {
                        topicClickListener.onTopicClick(topic);
                    }
                }
            });
        }

        public void bindTopic(Topic topic) {
            this.topic = topic;
            ((CommunityTopicView)itemView).setTopic(topic);
        }
        public void setTopicDividerVisible3(boolean visible){
            ((CommunityTopicView)itemView).setTopicDividerVisible(visible);
        }
        public void setDividerVisible3(boolean visible){
            ((CommunityTopicView)itemView).setDividerVisible(visible);
        }
        public void setEnterTopicVisible3(boolean visible){
            ((CommunityTopicView)itemView).setEnterTopicVisible(visible);
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnTopicClickListener{
        void onTopicClick(Topic topic);
    }
}
