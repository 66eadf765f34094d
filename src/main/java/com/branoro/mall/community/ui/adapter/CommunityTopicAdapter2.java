/*
 * Shows a topic feed as one RecyclerView list. At the top are posts still being sent, then a
 * single topic description row, then the posted sections, then an optional footer. getItemCount,
 * getItemViewType and onBindViewHolder all work from the sizes of sendingSections and sections, so
 * a position maps to a list index by subtracting the bands before it. The setters replace lists by
 * clearing and refilling the adapter's own copies. setData swaps both lists with one refresh.
 */
package com.branoro.mall.community.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.community.model.Message2;
import com.branoro.mall.community.model.Section;
import com.branoro.mall.community.model.Topic;
import com.branoro.mall.community.ui.view.CommunitySectionView;
import com.branoro.mall.community.ui.view.CommunitySendingSectionItemView;

import java.util.ArrayList;
import java.util.List;

public class CommunityTopicAdapter2 extends RecyclerView.Adapter {

    /**
     * Always the first band, so it shifts the description and every section down by its size.
     */
    private final List<Message2> sendingSections = new ArrayList<>();

    private final List<Section> sections = new ArrayList<>();

    private Topic topic;

    /**
     * Either footer flag adds one trailing row, and showLoadingMore wins when both are set.
     */
    private boolean showLoadingMore = false;

    private boolean showNoMore = false;

    private CommunitySectionView.SectionActionListener sectionClickListener;

    private CommunitySendingSectionItemView.SendingItemClickListener sendingButtonListener;

    @Override
    public int getItemCount() {
        // sending sections, topic description, sections and footers
        return 1 + sendingSections.size() + sections.size() + (showLoadingMore ? 1 : 0)
                + (showNoMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // In the 7-row example, positions 0 and 1 are sending, 2 is the description, 3 to 5 are
        // sections and 6 is the footer.
        if (position < sendingSections.size()) {
            return 1;
        } else if (position == sendingSections.size()) {
            return 2;
        } else if (position < sendingSections.size() + 1 + sections.size()) {
            return 3;
        } else if (showLoadingMore) {
            return 4;
        } else if (showNoMore) {
            return 5;
        }
        // A trailing position with neither footer flag gets 0, for which onCreateViewHolder
        // creates no holder.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        Context context = parent.getContext();
        if (viewType == 1) {
            CommunitySendingSectionItemView sendingSectionItemView =
                    new CommunitySendingSectionItemView(context);
            holder = new SendingSectionHolder(sendingSectionItemView);
        } else if (viewType == 2) {
            View view = View.inflate(context, R.layout.layout_community_topic_description, null);
            holder = new TopicDescriptionHolder(view);
        } else if (viewType == 3) {
            // Every section row in this list gets a shortened sentence and a hidden topic name, so
            // both are set once when the view is created, not on each bind.
            CommunitySectionView sectionItemView = new CommunitySectionView(context);
            sectionItemView.setSentenceShortContent(true);
            sectionItemView.setTopicNameVisible(false);
            holder = new SectionHolder(sectionItemView);
        } else if (viewType == 4) {
            View view = View.inflate(context, R.layout.layout_loading_more, null);
            holder = new FooterHolder(view);
        } else if (viewType == 5) {
            // Both footers use FooterHolder, since neither binds data.
            View view = View.inflate(context, R.layout.layout_no_more_data, null);
            holder = new FooterHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            bindSendingSection((SendingSectionHolder) holder, sendingSections.get(position));
        } else if (viewType == 2) {
            ((TopicDescriptionHolder) holder).bindTopic(topic);
        } else if (viewType == 3) {
            // Sections follow the sending band and the description row. In the example, position 3
            // gives index 0.
            int index = position - 1 - sendingSections.size();
            bindSection((SectionHolder) holder, sections.get(index));
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View view) {
            super(view);
        }
    }

    public class TopicDescriptionHolder extends RecyclerView.ViewHolder {

        TextView descriptionView;

        public TopicDescriptionHolder(View view) {
            super(view);
            descriptionView = (TextView) this.itemView.findViewById(R.id.viewTopicDescription);
        }

        public void bindTopic(Topic topic) {
            // topic.desc is read here, so setTopic must have been called before the description
            // row is bound.
            descriptionView.setText(topic.desc);
        }
    }

    private class SendingSectionHolder extends RecyclerView.ViewHolder {

        public SendingSectionHolder(View view) {
            super(view);
        }
    }

    private class SectionHolder extends RecyclerView.ViewHolder {

        public SectionHolder(View view) {
            super(view);
        }
    }

    /**
     * The click listener is set on every bind, so a listener given after the view was created
     * still applies.
     */
    private void bindSendingSection(SendingSectionHolder holder, Message2 sendingSection) {
        CommunitySendingSectionItemView sectionItemView =
                (CommunitySendingSectionItemView) holder.itemView;
        sectionItemView.setOnButtonClickListener(sendingButtonListener);
        sectionItemView.setSendingSection(sendingSection);
    }

    private void bindSection(SectionHolder holder, Section section) {
        CommunitySectionView sectionItemView = (CommunitySectionView) holder.itemView;
        sectionItemView.setOnItemClickListener(sectionClickListener);
        sectionItemView.setSection(section);
    }

    /**
     * Always refreshes so the description row rebinds with the new topic.
     */
    public void setTopic(Topic topic) {
        this.topic = topic;
        notifyDataSetChanged();
    }

    public void setSectionClickListener(CommunitySectionView.SectionActionListener
                                                sectionClickListener) {
        this.sectionClickListener = sectionClickListener;
    }

    public void setSendingButtonListener(CommunitySendingSectionItemView.SendingItemClickListener
                                                 listener) {
        this.sendingButtonListener = listener;
    }

    public void setSendingSections(List<Message2> sendingSections) {
        setSendingSections(sendingSections, true);
    }

    /**
     * null clears the band. Passing false defers the refresh to the caller, as setData does.
     */
    private void setSendingSections(List<Message2> sendingSections, boolean invalidate) {
        this.sendingSections.clear();
        if (sendingSections != null) {
            this.sendingSections.addAll(sendingSections);
        }
        if (invalidate) {
            notifyDataSetChanged();
        }
    }

    /**
     * Both lists are replaced before the single refresh, so no refresh happens with one list new
     * and the other old.
     */
    public void setData(List<Message2> sendingSections, List<Section> sections) {
        setSendingSections(sendingSections, false);
        setSections(sections, false);
        notifyDataSetChanged();
    }

    /**
     * The second flag shows the no-more-data footer.
     */
    public void setFooterVisibility(boolean showLoadingMore, boolean showAfterLoadMore) {
        this.showLoadingMore = showLoadingMore;
        this.showNoMore = showAfterLoadMore;
        notifyDataSetChanged();
    }

    public void setSections(List<Section> sections) {
        setSections(sections, true);
    }

    /**
     * null clears the section band, like setSendingSections.
     */
    private void setSections(List<Section> sections, boolean invalidate) {
        this.sections.clear();
        if (sections != null) {
            this.sections.addAll(sections);
        }
        if (invalidate) {
            notifyDataSetChanged();
        }
    }
}
