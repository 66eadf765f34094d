/*
 * Builds the community home list as one vertical sequence of rows: a user header, an optional
 * two-banner row, an optional topic title, the topic rows, an optional hot-post title and the post
 * rows. getItemCount, getItemViewType and onBindViewHolder each rebuild that sequence from the
 * three lists and the topic count, so the three must stay in step whenever a row is added or its
 * condition changes. Public setters copy the new data and refresh the whole list. All clicks,
 * whether from a shared id-dispatching listener or from listeners inside the holders, are passed
 * to an OnHomeActionListener, and most are also reported to Analytics.
 */
package com.branoro.mall.community.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.ui.view.CircleImageView;
import com.branoro.mall.base.ui.view.FixedRatioImageView;
import com.branoro.mall.community.model.CommentInfo;
import com.branoro.mall.community.model.Section;
import com.branoro.mall.community.model.SliderItem;
import com.branoro.mall.community.model.Topic;
import com.branoro.mall.community.ui.activity.CommunityMoreTopicActivity;
import com.branoro.mall.community.ui.view.CommunitySectionView;
import com.branoro.mall.community.ui.view.CommunityTopicView;
import com.branoro.mall.util2.Analytics;
import com.branoro.mall.util2.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区首页列表适配器
 */
public class CommunityHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for the Analytics calls made from click handlers; views are created with the parent's
     * context in onCreateViewHolder instead.
     */
    private Context context;

    /**
     * The adapter owns these lists: the setters clear them and copy the caller's items in, so
     * changing the caller's list later does not change the rows.
     */
    private final List<SliderItem>      banners  = new ArrayList<SliderItem>();
    private final List<Topic>           topics   = new ArrayList<Topic>();
    private final List<Section>         sections = new ArrayList<Section>();
    /**
     * Total topic count passed with setTopics, which may be larger than topics.size(); it is only
     * read to decide whether the "more" link is shown on the topic title.
     */
    private int totalTopics;

    /**
     * A null value makes the header show the not-logged-in state.
     */
    private CommentInfo userInfo;

    /**
     * The numeric values only tell the row kinds apart; the order of the rows on screen comes from
     * getItemViewType.
     */
    private static final int VIEW_TYPE_USER_INFO          = 1;
    private static final int VIEW_TYPE_BANNER             = 2;
    private static final int VIEW_TYPE_TOPIC_TITLE        = 3;
    private static final int VIEW_TYPE_TOPIC              = 4;
    private static final int VIEW_TYPE_SECTION_HOT_TITLE  = 5;
    private static final int VIEW_TYPE_SECTION            = 6;

    /**item点击事件监听器*/
    private OnHomeActionListener listener;

    /**帖子内的内容点击*/
    private CommunitySectionView.SectionActionListener sectionClickListener;


    public CommunityHomeAdapter(Context context) {
        this.context = context;
    }

    /**
     * The update methods take a notify flag; every public setter passes true. A full refresh is
     * used because adding or removing a block moves the positions of every row after it.
     */
    private void updateUserInfo(CommentInfo userInfo, boolean notify) {
        this.userInfo = userInfo;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * A null list is treated as empty, which removes the topic title, all topic rows and the
     * hot-post title.
     */
    private void updateTopics(List<Topic> topics, int totalTopics, boolean notify) {
        this.totalTopics = totalTopics;
        this.topics.clear();
        if (topics != null) {
            this.topics.addAll(topics);
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    private void updateBanners(List<SliderItem> banners, boolean notify) {
        this.banners.clear();
        if (banners != null) {
            this.banners.addAll(banners);
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    private void updateSections(List<Section> sections, boolean notify) {
        this.sections.clear();
        if (sections != null) {
            this.sections.addAll(sections);
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Worked example: 1 banner list, 3 topics and 2 posts gives 1 header + 1 banner row + (3
        // topics + 1 title) + (2 posts + 1 title) = 9 rows.
        int count;
        //用户信息条目，必须有一个
        count = 1;
        //banner条目
        if (!banners.isEmpty()) {
            count += 1;
        }
        if (!topics.isEmpty()) {
            //有多个话题才添加标题
            if (topics.size() == 1) {
                // With exactly one topic no topic title row is added.
                count += topics.size();
            } else {
                count += topics.size() + 1;
            }
        }
        if (!sections.isEmpty()) {
            //有多个话题才添加热帖标题
            if (topics.size() <= 1) {
                count += sections.size();
            } else {
                count += sections.size() + 1;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Stays 0 only when the position falls past every block, which none of the three row kinds
        // handle.
        int type = 0;
        if (position == 0) {
            type = VIEW_TYPE_USER_INFO;
        } else {
            // index is reduced as each block before the position is skipped; the first block that
            // still contains index decides the type.
            int index = position - 1;
            //如果banner有数据
            if (!banners.isEmpty()) {
                if (index == 0) {
                    type = VIEW_TYPE_BANNER;
                    return type;
                } else {
                    index -= 1;
                }
            }
            // Same layout as above: 0 header, 1 banner, 2 topic title, 3 to 5 topics, 6 hot-post
            // title, 7 and 8 posts. Position 7 gives index 6, then 5 after the banner, 4 after the
            // title, 1 after the three topics, and 0 after the hot-post title, so the row is a
            // post.
            if (!topics.isEmpty()) {
                //如果话题信息有两个及以上，则显示标题
                if (topics.size() > 1) {
                    if (index == 0) {
                        type = VIEW_TYPE_TOPIC_TITLE;
                        return type;
                    } else {
                        index -= 1;
                    }
                }
                if (index < topics.size()) {
                    type = VIEW_TYPE_TOPIC;
                    return type;
                } else {
                   index -= topics.size();
                }
            }
            //帖子信息有数据
            if (!sections.isEmpty()) {
                if (topics.size() > 1) {
                    if (index == 0) {
                        type = VIEW_TYPE_SECTION_HOT_TITLE;
                        return type;
                    } else {
                        index -= 1;
                    }
                }
                // Any index left at this point counts as a post; there is no upper bound check
                // against sections.size().
                type = VIEW_TYPE_SECTION;
            }
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The local context from the parent shadows the adapter's field.
        Context context = viewGroup.getContext();

        if (viewType == VIEW_TYPE_USER_INFO) {
            View view = View.inflate(context, R.layout.layout_community_homepage_user_info, null);
            holder = new UserInfoHolder(view);
        } else if (viewType == VIEW_TYPE_BANNER) {
            View view = View.inflate(context, R.layout.layout_community_homepage_banner, null);
            holder = new BannerHolder(view);
        } else if (viewType == VIEW_TYPE_TOPIC_TITLE || viewType == VIEW_TYPE_SECTION_HOT_TITLE) {
            View view = View.inflate(context, R.layout.layout_community_homepage_title, null);
            holder = new TitleHolder(view);
        } else if (viewType == VIEW_TYPE_TOPIC) {
            // Topic and post rows are built in code as custom views, and their holders cast
            // itemView back to these types.
            CommunityTopicView view = new CommunityTopicView(context);
            holder = new TopicHolder(view);
        } else if (viewType == VIEW_TYPE_SECTION) {
            CommunitySectionView view = new CommunitySectionView(context);
            holder = new SectionHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The type is worked out again from the position so that binding follows the same layout
        // as getItemViewType.
        int type = getItemViewType(position);
        if (type == VIEW_TYPE_USER_INFO) {
            ((UserInfoHolder)viewHolder).bindUserInfo(userInfo);
        } else if (type == VIEW_TYPE_BANNER) {
            ((BannerHolder)viewHolder).bindBanners(banners);
        } else if (type == VIEW_TYPE_TOPIC_TITLE) {
            TitleHolder titleHolder = (TitleHolder) viewHolder;
            titleHolder.setLeftTitle(R.string.recommendChannel);
            titleHolder.setRightTitle(R.string.moreChannel);
            // The right-hand "more" link, which opens CommunityMoreTopicActivity, appears only
            // when the total topic count is above 10, even if fewer topics are held in the list.
            if (totalTopics > 10) {
                titleHolder.setRightTitleVisible(true);
                titleHolder.setMoreClickListener();
            } else {
                titleHolder.setRightTitleVisible(false);
            }
        } else if (type == VIEW_TYPE_TOPIC) {
            // Topic index is the position minus the header, the banner row if present, and the
            // topic title if present. For example, with banners and 3 topics, position 4 gives 4 -
            // 1 - 1 - 1 = 1.
            int index = position - 1;
            //减去banner布局
            if(!banners.isEmpty()){
                index -= 1;
            }
            //减去话题标题布局
            boolean topicTitle = (topics.size() > 1);
            TopicHolder topicHolder = (TopicHolder) viewHolder;
            //话题信息有多个布局才会显示标题头，否则话题只有一个布局
            if(topicTitle){
                index -= 1;
                topicHolder.setDividerVisible2(false);
                topicHolder.setEnterTopicVisible2(false);
            }else{
                topicHolder.setDividerVisible2(true);
                topicHolder.setEnterTopicVisible2(true);
            }
            //设置话题布局
            topicHolder.bindTopic(topics.get(index));
            //最后一个话题布局,分割线不可见
            if(index == topics.size()-1){
                topicHolder.setTopicDividerVisible2(false);
            }else{
                topicHolder.setTopicDividerVisible2(true);
            }
        } else if (type == VIEW_TYPE_SECTION_HOT_TITLE) {
            TitleHolder titleHolder = (TitleHolder) viewHolder;
            titleHolder.setLeftTitle(R.string.hotPost);
            titleHolder.setRightTitleVisible(false);
        } else if (type == VIEW_TYPE_SECTION) {
            // Post index is the position minus the header, all topic rows, the banner row if
            // present, and both title rows when there are two or more topics. For example, with
            // banners, 3 topics and position 7: 7 - 1 - 3 - 1 - 2 = 0.
            int index = position - 1;
            //减去话题所有布局
            index -= topics.size();
            //减去banner布局
            if(!banners.isEmpty()){
                index -= 1;
            }
            //减去"话题信息有多个布局"则显示标题头的实际布局数
            boolean topicTitle = (topics.size() > 1);
            if(topicTitle){
                // Subtracts 2 because with two or more topics both the topic title and the
                // hot-post title come before the posts.
                index -= 2;
            }
            ((SectionHolder)viewHolder).bindSection(sections.get(index));
        }
    }

    /**
     * Each setter replaces its data and refreshes the whole list.
     */
    public void setUserInfo(CommentInfo userInfo) {
        updateUserInfo(userInfo, true);
    }

    public void setListener(OnHomeActionListener listener) {
        this.listener = listener;
    }

    public void setSectionClickListener(CommunitySectionView.SectionActionListener sectionClickListener) {
        this.sectionClickListener = sectionClickListener;
    }

    public void setBanners(List<SliderItem> banners) {
        updateBanners(banners, true);
    }

    public void setTopics(List<Topic> topics, int totalTopics) {
        updateTopics(topics, totalTopics, true);
    }

    public void setSections(List<Section> sections) {
        updateSections(sections, true);
    }

    /**社区首页上方用户信息布局*/
    private class UserInfoHolder extends RecyclerView.ViewHolder {
        private CircleImageView userHead;
        private TextView nickname;

        private View infoLayout;
        private TextView sectionTotal;
        private TextView score;
        private TextView signButton;

        /**
         * Each tappable part of the header uses the adapter's shared clickListener, which decides
         * what to do by view id. The header image and the nickname lead to the same action, and
         * each stat title behaves the same as its value.
         */
        public UserInfoHolder(View itemView) {
            super(itemView);
            userHead = (CircleImageView) itemView.findViewById(R.id.viewUserHead);
            userHead.setOnClickListener(clickListener);
            nickname = (TextView) itemView.findViewById(R.id.viewNickname);
            nickname.setOnClickListener(clickListener);

            infoLayout = itemView.findViewById(R.id.viewInfo);
            itemView.findViewById(R.id.viewSectionTotalTitle).setOnClickListener(clickListener);
            sectionTotal = (TextView) itemView.findViewById(R.id.viewSectionTotal);
            sectionTotal.setOnClickListener(clickListener);
            itemView.findViewById(R.id.viewScoreTitle).setOnClickListener(clickListener);
            score = (TextView) itemView.findViewById(R.id.viewScore);
            score.setOnClickListener(clickListener);

            signButton = (TextView) itemView.findViewById(R.id.viewSign);
            signButton.setOnClickListener(clickListener);
        }

        /**
         * The null branch resets every view it sets, because a recycled header may still show the
         * previous user's data.
         */
        public void bindUserInfo(CommentInfo userInfo) {
            if (userInfo == null) {
                userHead.setImageResource(R.drawable.icon_head2);
                nickname.setText(R.string.noLogin);
                infoLayout.setVisibility(View.GONE);
                signButton.setText(R.string.sign);
                signButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sign, 0, 0, 0);
            } else {
                // An empty avatar uses the default head drawable directly; otherwise Glide loads
                // it with the same drawable as placeholder and no fade.
                if(TextUtils.isEmpty(userInfo.avatar)) {
                    userHead.setImageResource(R.drawable.icon_head2);
                } else {
                    com.bumptech.glide.Glide.with(userHead.getContext())
                        .load(userInfo.avatar)
                        .placeholder(R.drawable.icon_head2)
                        .dontAnimate()
                        .into(userHead);
                }

                nickname.setText(userInfo.nickname);
                // Counts above 999 are shown as "999+"; the score is capped the same way.
                if (userInfo.sectionTotal > 999) {
                    sectionTotal.setText(String.format("%s+", 999));
                } else {
                    sectionTotal.setText(String.valueOf(userInfo.sectionTotal));
                }
                if (userInfo.score > 999) {
                    score.setText(String.format("%s+", 999));
                } else {
                    score.setText(String.valueOf(userInfo.score));
                }
                infoLayout.setVisibility(View.VISIBLE);
                // A user who has already signed in gets the "signed" text without the sign icon;
                // otherwise the sign text and icon are shown.
                if (userInfo.signed) {
                    signButton.setText(R.string.signAlready);
                    signButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    signButton.setText(R.string.sign);
                    signButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sign, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Shows up to the first two banners side by side, each with a text title over it.
     */
    private class BannerHolder extends RecyclerView.ViewHolder {
        private TextView bannerTitle1;
        private TextView bannerTitle2;
        private FixedRatioImageView banner1;
        private FixedRatioImageView banner2;
        private View divider;

        public BannerHolder(View itemView) {
            super(itemView);
            banner1 = (FixedRatioImageView) itemView.findViewById(R.id.viewBanner1);
            banner2 = (FixedRatioImageView) itemView.findViewById(R.id.viewBanner2);
            bannerTitle1 = (TextView) itemView.findViewById(R.id.viewTextBanner1);
            bannerTitle2 = (TextView) itemView.findViewById(R.id.viewTextBanner2);
            divider = itemView.findViewById(R.id.viewDivider);
            // The divider starts hidden and is shown only when bindBanners gets an empty list.
            divider.setVisibility(View.GONE);
            // Both banner images use a fixed ratio. The same factor sets the title heights in
            // bindBanners so that each title matches its image.
            banner1.setRatio(0.6960784f);
            banner2.setRatio(0.6960784f);
        }

        public void bindBanners(List<SliderItem> banners) {
            // An empty or null list hides the whole row, even though getItemCount adds no banner
            // row in that case.
            if (banners == null || banners.isEmpty()) {
                itemView.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.VISIBLE);
                final Context context = itemView.getContext();
                // Width is the first value from ScreenUtils.getScreenSize minus the horizontal
                // item spacing, halved. For example, 1080 minus 30 gives 525, and the title height
                // becomes (int)(525 * 0.6960784) = 365.
                int width = (int) ((ScreenUtils.getScreenSize(context)[0] - context.getResources().getDimension(R.dimen.communityItemHorizontal)) / 2.0f);
                //设置第一个banner
                final SliderItem banner1Data = banners.get(0);
                // An empty picture shows a transparent image instead of starting a load; an empty
                // text clears the title so recycled rows do not keep old text.
                if(TextUtils.isEmpty(banner1Data.pic)){
                    banner1.setImageResource(R.color.transparent);
                }else{
                    com.bumptech.glide.Glide.with(context).load(banner1Data.pic).centerCrop().placeholder(R.color.transparent).into(banner1);
                }
                ViewGroup.LayoutParams params1 = bannerTitle1.getLayoutParams();
                params1.height = (int) (width * 0.6960784f);
                bannerTitle1.setLayoutParams(params1);
                if(TextUtils.isEmpty(banner1Data.text)){
                    bannerTitle1.setText("");
                }else{
                    bannerTitle1.setText(banner1Data.text);
                }
                // Clicks read banners.get(0) at click time through the shared listener, not the
                // item bound here.
                banner1.setOnClickListener(clickListener);

                //设置第二个banner
                if (banners.size() > 1) {
                    banner2.setVisibility(View.VISIBLE);
                    bannerTitle2.setVisibility(View.VISIBLE);
                    final SliderItem banner2Data = banners.get(1);
                    if(TextUtils.isEmpty(banner2Data.pic)){
                        banner2.setImageResource(R.color.transparent);
                    }else{
                        com.bumptech.glide.Glide.with(context).load(banner2Data.pic).centerCrop().placeholder(R.color.transparent).into(banner2);
                    }
                    ViewGroup.LayoutParams params2 = bannerTitle2.getLayoutParams();
                    params2.height = (int) (width * 0.6960784f);
                    bannerTitle2.setLayoutParams(params2);
                    if(TextUtils.isEmpty(banner2Data.text)){
                        bannerTitle2.setText("");
                    }else{
                        bannerTitle2.setText(banner2Data.text);
                    }
                    banner2.setOnClickListener(clickListener);
                } else {
                    // INVISIBLE, not GONE, so the second slot keeps its space in the layout when
                    // there is only one banner.
                    banner2.setVisibility(View.INVISIBLE);
                    bannerTitle2.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**社区首页话题布局*/
    private class TopicHolder extends RecyclerView.ViewHolder {
        /**
         * Set again on every bind because holders are reused; both click listeners read it when
         * tapped, so they report the topic currently shown.
         */
        private Topic topic;
        private ImageView enterTopicIcon;

        public TopicHolder(View itemView) {
            super(itemView);
            enterTopicIcon = (ImageView) itemView.findViewById(R.id.viewEnterTopic);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.onTopicClick(context, topic);
                    if (listener != null) {
                        listener.onTopicClick(topic);
                    }
                }
            });

            // The enter icon has its own listener and leads to publishing in the topic, not to
            // opening it; it also sends the extra publish Analytics event.
            enterTopicIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.onTopicClick(context, topic);
                    Analytics.onEvent(context, "COMMUNITY_HOME_PAGE_PUBLISH");
                    if (listener != null) {
                        listener.onTopicPublishClick(topic);
                    }
                }
            });
        }

        public void bindTopic(Topic topic) {
            this.topic = topic;
            ((CommunityTopicView)itemView).setTopic(topic);
        }
        public void setTopicDividerVisible2(boolean visible){
            ((CommunityTopicView)itemView).setTopicDividerVisible(visible);
        }
        public void setDividerVisible2(boolean visible){
            ((CommunityTopicView)itemView).setDividerVisible(visible);
        }
        public void setEnterTopicVisible2(boolean visible){
            ((CommunityTopicView)itemView).setEnterTopicVisible(visible);
        }
    }

    /**社区首页帖子布局*/
    private class SectionHolder extends RecyclerView.ViewHolder {
        public SectionHolder(View itemView) {
            super(itemView);
        }
        /**
         * The post click listener is set again on each bind, so a listener set after rows are
         * built takes effect as rows are rebound.
         */
        public void bindSection(Section section) {
            CommunitySectionView communitySectionView = (CommunitySectionView) itemView;
            communitySectionView.setSection(section);
            communitySectionView.setOnItemClickListener(sectionClickListener);
            communitySectionView.setSentenceShortContent(true);
            // On the home page posts are shown with shortened content and without their topic
            // name.
            communitySectionView.setTopicNameVisible(false);
        }
    }

    /**社区首页分组标题布局*/
    private class TitleHolder extends RecyclerView.ViewHolder {

        private TextView leftTitle;
        private TextView rightTitle;

        public TitleHolder(View itemView) {
            super(itemView);
            leftTitle = (TextView) itemView.findViewById(R.id.viewLeftTitle);
            rightTitle = (TextView) itemView.findViewById(R.id.viewRightTitle);
        }

        /**
         * GONE removes the right title from the layout, which is how the hot-post title and a
         * topic title with 10 or fewer topics look.
         */
        public void setRightTitleVisible(boolean visible) {
            if (visible) {
                rightTitle.setVisibility(View.VISIBLE);
            } else {
                rightTitle.setVisibility(View.GONE);
            }
        }

        public void setLeftTitle(int resId) {
            leftTitle.setText(resId);
        }

        public void setRightTitle(int resId) {
            rightTitle.setText(resId);
        }

        /**
         * The listener is only attached when the link is shown. On a reused holder it stays
         * attached, but the link stays hidden whenever setRightTitleVisible(false) is called.
         */
        public void setMoreClickListener() {
            rightTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommunityMoreTopicActivity.start(itemView.getContext());
                }
            });
        }
    }

    /**
     * Field initializers run when the adapter is constructed, so this listener exists before any
     * holder is created and can be attached in the holder constructors.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.viewBanner1:
                    // Banner clicks check the list size before reading it, because the list may
                    // have been replaced since the row was bound.
                    if (banners.size() > 0) {
                        Analytics.onEvent(context, "COMMUNITY_HOME_PAGE_BANNER1");
                        if (listener != null) {
                            listener.onBannerClick(banners.get(0));
                        }
                    }
                    break;

                case R.id.viewBanner2:
                    if (banners.size() > 1) {
                        Analytics.onEvent(context, "COMMUNITY_HOME_PAGE_BANNER2");
                        if (listener != null) {
                            listener.onBannerClick(banners.get(1));
                        }
                    }
                    break;

                case R.id.viewUserHead:
                case R.id.viewNickname:
                    Analytics.onEvent(context, "COMMUNITY_HOME_PAGE_HEAD");
                    if (listener != null) {
                        listener.onUserClick(userInfo);
                    }
                    break;

                // Tapping the post count reports the same onUserClick as the header image, but
                // with its own Analytics event.
                case R.id.viewSectionTotalTitle:
                case R.id.viewSectionTotal:
                    Analytics.onEvent(context, "COMMUNITY_HOME_PAGE_POST");
                    if(listener != null){
                        listener.onUserClick(userInfo);
                    }
                    break;

                // The score and sign taps send no Analytics event; they go only to the listener.
                case R.id.viewScoreTitle:
                case R.id.viewScore:
                    if (listener != null) {
                        listener.onScoreClick();
                    }
                    break;

                case R.id.viewSign:
                    if (listener != null) {
                        listener.onSignClick();
                    }
                    break;
            }
        }
    };

    /**
     * Callbacks for taps on the home list. userInfo passed to onUserClick may be null when no user
     * info has been set.
     */
    public interface OnHomeActionListener {
        void onScoreClick();

        void onBannerClick(SliderItem banner);

        void onUserClick(CommentInfo userInfo);

        void onTopicClick(Topic topic);

        void onTopicPublishClick(Topic topic);

        void onSignClick();
    }
}
