/*
 * Feeds a RecyclerView whose first row is a user profile header, followed by one row per Section
 * and at most one footer row for the loading or no-more state. Row types come only from position
 * and the two flags, so getItemCount, getItemViewType and onBindViewHolder must agree: header at
 * 0, section k at k+1, footer after the last section. Each setter replaces its data and calls
 * notifyDataSetChanged, so every change redraws the whole list. Section rows are rebound with the
 * current click listener each time.
 */
package com.branoro.mall.community.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.ui.utils.NetworkUtils;
import com.branoro.mall.base.ui.view.CircleImageView;
import com.branoro.mall.community.model.CommentInfo;
import com.branoro.mall.community.model.Section;
import com.branoro.mall.community.ui.helper.PostActions;
import com.branoro.mall.community.ui.view.CommunitySectionView;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页适配器
 */
public class UserHomepageAdapter extends RecyclerView.Adapter {
    /**
     * View-type ids; 0 is not among them, and getItemViewType returns it for a position past every
     * row.
     */
    private final static int TYPE_USER_INFO = 1;
    private final static int TYPE_SECTION = 2;
    private final static int TYPE_LOADING_MORE = 3;
    private final static int TYPE_NO_MORE = 4;

    /**
     * Own copy; updateSections clears and refills it, so later changes to the caller's list do not
     * alter it.
     */
    private final List<Section> sections = new ArrayList<>();

    private CommentInfo user;
    /**
     * Not applied when set; bindSection hands it to each section view at bind time, so a new
     * listener reaches only rows bound afterwards.
     */
    private CommunitySectionView.SectionActionListener itemClickListener;

    private boolean loading = false;
    private boolean noMore = false;

    /**
     * Shared by setUser; notify decides whether the list redraws right away.
     */
    private void updateUser(CommentInfo user, boolean notify) {
        this.user = user;
        if (notify) {
            super.notifyDataSetChanged();
        }
    }

    /**
     * A null list leaves only the header and any footer row.
     */
    private void updateSections(List<Section> sections, boolean notify) {
        this.sections.clear();
        if (sections != null) {
            this.sections.addAll(sections);
        }
        if (notify) {
            super.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Example: 3 sections with loading true gives 1 + 3 + 1 = 5 rows.
        int count = 1; // user
        count += sections.size();
        // Both footer flags can be true at once; like getItemViewType, loading wins and only one
        // footer row is counted.
        if (loading) {
            count++;
        } else if (noMore) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 sections: 0 is the header, 1 to 3 are sections, and 4 is the footer when either
        // flag is set.
        if (position == 0) {
            return TYPE_USER_INFO;

        } else if (position < sections.size() + 1) {
            return TYPE_SECTION;

        } else if (loading) {
            return TYPE_LOADING_MORE;

        } else if (noMore) {
            return TYPE_NO_MORE;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder = null;
        Context context = viewGroup.getContext();
        // The type comes from getItemViewType; the header and both footers are inflated from
        // layouts with no parent view.
        if (i == TYPE_USER_INFO) {
            View view = View.inflate(context, R.layout.layout_community_user_homepage_user_info, null);
            holder = new UserInfoViewHolder(view);

        } else if (i == TYPE_SECTION) {
            CommunitySectionView sectionView = new CommunitySectionView(context);
            holder = new SectionViewHolder(sectionView);

        } else if (i == TYPE_LOADING_MORE) {
            View view = View.inflate(context, R.layout.layout_loading_more, null);
            holder = new FooterViewHolder(view);

        } else if (i == TYPE_NO_MORE) {
            View view = View.inflate(context, R.layout.layout_no_more_data, null);
            holder = new FooterViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Section position i maps to sections.get(i - 1) because the header takes row 0; footer
        // rows have nothing to bind.
        int viewType = getItemViewType(i);
        if (viewType == TYPE_USER_INFO) {
            ((UserInfoViewHolder) viewHolder).bindUser(user);

        } else if (viewType == TYPE_SECTION) {
            ((SectionViewHolder) viewHolder).bindSection(sections.get(i - 1));
        }
    }

    public void setUser(CommentInfo user) {
        updateUser(user, true);
    }

    public void setItemClickListener(CommunitySectionView.SectionActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSections(List<Section> sections) {
        updateSections(sections, true);
    }

    /**
     * Sets both footer flags and redraws; true, true shows only the loading footer.
     */
    public void setLoadingState(boolean loading, boolean noMore) {
        this.loading = loading;
        this.noMore = noMore;
        super.notifyDataSetChanged();
    }

    private class UserInfoViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView headImage;
        private TextView nicknameView;
        private TextView communityTimeView;
        private TextView sectionTotalView;
        private TextView signDayView;
        private LinearLayout pointLayout;
        private TextView pointView;

        public UserInfoViewHolder(View view) {
            super(view);
            headImage = (CircleImageView) view.findViewById(R.id.viewHead);
            nicknameView = (TextView) view.findViewById(R.id.viewNickname);
            communityTimeView = (TextView) view.findViewById(R.id.viewCommunityTime);
            sectionTotalView = (TextView) view.findViewById(R.id.viewSectionTotal);
            pointView = (TextView) view.findViewById(R.id.viewUserPoint);
            signDayView = (TextView) view.findViewById(R.id.viewSignDay);
            pointLayout = (LinearLayout) view.findViewById(R.id.viewLinearPoint);

            // Blank until bindUser runs; a null user skips all binding, so these stay blank.
            nicknameView.setText("");
            communityTimeView.setText("");
        }

        public void bindUser(CommentInfo user) {
            if (user != null) {
                // An empty avatar shows the default head icon; otherwise Glide loads the URL with
                // that icon as placeholder and no animation.
                if (TextUtils.isEmpty(user.avatar)) {
                    headImage.setImageResource(R.drawable.icon_head2);
                } else {
                    com.bumptech.glide.Glide.with(headImage.getContext())
                            .load(user.avatar)
                            .placeholder(R.drawable.icon_head2)
                            .dontAnimate()
                            .into(headImage);
                }

                nicknameView.setText(user.nickname);
                // Admins get a different text color and a trailing icon; the else branch resets
                // both in case this header view showed an admin before.
                if (user.admin) {
                    nicknameView.setTextColor(itemView.getContext().getResources().getColor(R.color.communityMideaGovTextColor));
                    nicknameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_section_midea_gov, 0);
                } else {
                    nicknameView.setTextColor(itemView.getContext().getResources().getColor(R.color.communityMainTextColor));
                    nicknameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                // A createTime of 0 shows no date; otherwise the day count from
                // NetworkUtils.daysBetween fills the formatted string.
                if (user.createTime == 0) {
                    communityTimeView.setText("");
                } else {
                    int communityDays = NetworkUtils.daysBetween(user.createTime);
                    String timeStr = communityTimeView.getContext().getString(R.string.formatUserCommunityTime, communityDays);
                    communityTimeView.setText(timeStr);
                }

                // The points row shows only when PostActions.isCommentAuthor accepts this user;
                // otherwise GONE removes it from the layout.
                if (PostActions.isCommentAuthor(user)) {
                    pointView.setText(String.valueOf(user.score));
                    pointLayout.setVisibility(View.VISIBLE);
                } else {
                    pointLayout.setVisibility(View.GONE);
                }

                // The section total and sign-in day count are shown as plain numbers.
                sectionTotalView.setText(String.valueOf(user.sectionTotal));
                signDayView.setText(String.valueOf(user.signDays));
            }
        }
    }

    private class SectionViewHolder extends RecyclerView.ViewHolder {
        public SectionViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The listener and display options are set again on every bind, because a recycled view
         * may hold another row's state.
         */
        public void bindSection(Section section) {
            CommunitySectionView sectionView = (CommunitySectionView) itemView;
            sectionView.setOnItemClickListener(itemClickListener);
            sectionView.setSection(section);
            sectionView.setSentenceShortContent(true);
            sectionView.setTopicNameVisible(false);
        }
    }

    /**
     * One holder serves both footer types; it only keeps the inflated view.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
