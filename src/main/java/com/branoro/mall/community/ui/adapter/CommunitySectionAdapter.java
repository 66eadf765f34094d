/*
 * Shows one community post as a single RecyclerView list. The rows run in this order: author
 * header, optional text, one row per picture, an info bar, an optional like row, one row per
 * comment, and an optional footer. getItemCount, getItemViewType and onBindViewHolder each
 * recompute the same boundaries from section, pictures, likeUsers and comments, so all three stay
 * in step only while that state is unchanged between calls. The setters replace that state and
 * usually call notifyDataSetChanged. One shared click listener sends taps to the
 * OnSectionActionListener. The first picture is also copied to a cache file that the share action
 * hands on when the file exists.
 */
package com.branoro.mall.community.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.ui.utils.NetworkUtils;
import com.branoro.mall.base.ui.view.CircleImageView;
import com.branoro.mall.base.ui.view.emoji.EmojiTextView;
import com.branoro.mall.community.model.Comment;
import com.branoro.mall.community.model.CommunityComment;
import com.branoro.mall.community.model.Picture;
import com.branoro.mall.community.model.Section;
import com.branoro.mall.community.ui.helper.PostActions;
import com.branoro.mall.community.ui.view.CommunityCommentView;
import com.branoro.mall.community.ui.view.CommunityLikeRowView;
import com.branoro.mall.util2.BitmapUtils;
import com.branoro.mall.util2.ClickUtils;
import com.branoro.mall.util2.FileUtils2;
import com.branoro.mall.util2.ScreenUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CommunitySectionAdapter extends RecyclerView.Adapter {

    /**
     * Callbacks for taps on the post's header, info bar and share controls; sectionClickListener
     * invokes them with the current section.
     */
    public interface OnSectionActionListener {

        void onUserClick(Section section);

        void onTopicClick(Section section);

        void onLikeClick(Section section);

        void onCommentClick(Section section);

        /**
         * sharedPictureFile is the cached copy of the first picture, or null when there is no
         * cover URL or that file has not been written yet.
         */
        void onShareClick(Section section, String sharedPictureFile);
    }

    /**
     * Shown in the like row; the row exists only while this list is non-empty.
     */
    private final List<Comment> likeUsers = new ArrayList<>();

    private final List<CommunityComment> comments = new ArrayList<>();

    /**
     * Copied from section.pictures on every setSection, and indexed by picture rows.
     */
    private final List<Picture> pictures = new ArrayList<>();

    /**
     * Null until setSection; while it is null the adapter reports zero rows.
     */
    private Section section;

    /**
     * Passed to the like row with likeUsers, so the row can show a total larger than the list it
     * receives.
     */
    private int totalLikeCount;

    /**
     * Either footer flag adds one trailing row. When showLoadingMore is set, every row after the
     * comments is typed as loading more.
     */
    private boolean showLoadingMore = false;

    private boolean showBottomBar = false;

    private OnSectionActionListener actionListener;

    private CommunityCommentView.CommentClickListener commentListener;

    private CommunityLikeRowView.LikeRowListener likeRowListener;

    @Override
    public int getItemCount() {
        // header, text, pictures, info, likeRow, comments, footer
        int itemCount = 0;
        // Example: non-empty content, 3 pictures, some likes, 2 comments and showLoadingMore give
        // 1+1+3+1+1+2+1 = 10 rows.
        if (section != null) {
            // is necessary to add the text item
            int textCount = TextUtils.isEmpty(section.content) ? 0 : 1;
            int pictureCount = pictures.size();
            int likeCount = likeUsers.isEmpty() ? 0 : 1;
            int commentCount = comments.size();
            // The two fixed 1s are the user header and the info bar, which exist whenever a
            // section is set.
            itemCount += 1 + textCount + pictureCount + 1 + likeCount + commentCount;
            if (showLoadingMore) {
                itemCount++;
            }
            if (showBottomBar) {
                itemCount++;
            }
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 is returned when no section is set, or for a position beyond every band with no footer
        // flag; onCreateViewHolder creates no holder for it.
        int viewType = 0;
        if (section != null) {
            int textSize = TextUtils.isEmpty(section.content) ? 0 : 1;
            int picturesSize = pictures.size();
            int likeSize = likeUsers.isEmpty() ? 0 : 1;
            int commentsSize = comments.size();
            // Each branch tests against the running end of one band. With content, 3 pictures,
            // likes and 2 comments: 0 is user, 1 text, 2 to 4 pictures, 5 info, 6 like row, 7 and
            // 8 comments, 9 footer.
            if (position < 1) {
                viewType = 1;
            } else if (position < (1 + textSize)) {
                viewType = 2;
            } else if (position < (1 + textSize + picturesSize)) {
                viewType = 3;
            } else if (position < (1 + textSize + picturesSize + 1)) {
                viewType = 4;
            } else if (position < (1 + textSize + picturesSize + 1 + likeSize)) {
                viewType = 5;
            } else if (position < (1 + textSize + picturesSize + 1 + likeSize + commentsSize)) {
                viewType = 6;
            } else if (showLoadingMore) {
                viewType = 7;
            } else if (showBottomBar) {
                viewType = 8;
            }
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        Context context = parent.getContext();
        // Type numbers here must match those from getItemViewType. Types 1 to 5, 7 and 8 inflate
        // layouts with a null parent; type 6 builds its view in code.
        if (viewType == 1) {
            View view = View.inflate(context, R.layout.view_community_section_user,
                    null);
            holder = new UserHolder(view);
        } else if (viewType == 2) {
            View view = View.inflate(context, R.layout.view_community_section_text,
                    null);
            holder = new TextHolder(view);
        } else if (viewType == 3) {
            View view = View.inflate(context, R.layout.view_community_section_picture,
                    null);
            holder = new PictureHolder(view);
        } else if (viewType == 4) {
            View view = View.inflate(context, R.layout.view_community_section_info, null);
            holder = new InfoHolder(view);
        } else if (viewType == 5) {
            View view = View.inflate(context, R.layout.view_community_like_row, null);
            holder = new LikeRowHolder(view);
        } else if (viewType == 6) {
            CommunityCommentView view = new CommunityCommentView(context);
            holder = new CommentHolder(view);
        } else if (viewType == 7) {
            View view = View.inflate(context, R.layout.layout_loading_more, null);
            holder = new LoadingHolder(view);
        } else if (viewType == 8) {
            View view = View.inflate(context,
                    R.layout.layout_community_section_details_bottom_black, null);
            holder = new BottomHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            UserHolder pictureHolder = (UserHolder) holder;
            pictureHolder.bindUser(section);
        } else if (viewType == 2) {
            TextHolder pictureHolder = (TextHolder) holder;
            pictureHolder.bindSentence(section);
        } else if (viewType == 3) {
            // Picture rows start after the header and the optional text row. With text, position 2
            // maps to pictures index 0.
            int textSize = TextUtils.isEmpty(section.content) ? 0 : 1;
            int index = position - 1 - textSize;
            PictureHolder pictureHolder = (PictureHolder) holder;
            // The index is passed on so bindPicture can tell the first picture (index 0), whose
            // bitmap is also cached for sharing.
            pictureHolder.bindPicture(pictures.get(index), index);
        } else if (viewType == 4) {
            InfoHolder infoHolder = (InfoHolder) holder;
            infoHolder.bindSection(section);
        } else if (viewType == 5) {
            LikeRowHolder likeRowHolder = (LikeRowHolder) holder;
            likeRowHolder.bindLikeUsers(likeUsers, totalLikeCount);
        } else if (viewType == 6) {
            int textSize = TextUtils.isEmpty(section.content) ? 0 : 1;
            int picturesSize = pictures.size();
            int likeSize = likeUsers.isEmpty() ? 0 : 1;
            // Comments start after header, text, pictures, info bar and like row. In the 10-row
            // example, position 7 gives index 0.
            int index = position - (1 + textSize + picturesSize + 1 + likeSize);
            CommentHolder commentHolder = (CommentHolder) holder;
            commentHolder.bindComment(comments.get(index));
            // Only the first comment shows the icon. Its top divider is shown only when a like row
            // sits above it.
            if (index == 0) {
                if (likeUsers.isEmpty()) {
                    commentHolder.setTopDividerVisible(false);
                } else {
                    commentHolder.setTopDividerVisible(true);
                }
                commentHolder.setIconVisible(true);
            } else {
                commentHolder.setTopDividerVisible(true);
                commentHolder.setIconVisible(false);
            }
            // Only the last comment draws a bottom divider.
            if (index == (comments.size() - 1)) {
                commentHolder.setBottomDividerVisible(true);
            } else {
                commentHolder.setBottomDividerVisible(false);
            }
        }
    }

    public void setSection(Section section) {
        setSection(section, true);
    }

    /**
     * section must be non-null, since its fields are read at once. Pictures are always replaced.
     * Comments are filled from section.replies only while the adapter holds none, so comments
     * already given through setComments survive a later setSection.
     */
    public void setSection(Section section, boolean invalidate) {
        this.section = section;
        this.pictures.clear();
        if (section.pictures != null && !section.pictures.isEmpty()) {
            pictures.addAll(section.pictures);
        }
        if (comments.isEmpty() && section.replies != null) {
            comments.addAll(section.replies);
        }
        // invalidate false lets a caller change several parts and refresh once.
        if (invalidate) {
            notifyDataSetChanged();
        }
    }

    public void setActionListener(OnSectionActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setCommentListener(CommunityCommentView.CommentClickListener commentListener) {
        this.commentListener = commentListener;
    }

    public void setLikeRowListener(CommunityLikeRowView.LikeRowListener likeRowListener) {
        this.likeRowListener = likeRowListener;
    }

    public void setComments(List<CommunityComment> comments) {
        setComments(comments, true);
    }

    public void setLikeUsers(List<Comment> users, int totalCount) {
        setLikeUsers(users, totalCount, true);
    }

    /**
     * A null or empty users list empties the like row band. totalCount is stored either way.
     */
    public void setLikeUsers(List<Comment> users, int totalCount, boolean invalidate) {
        likeUsers.clear();
        if (users != null && !users.isEmpty()) {
            likeUsers.addAll(users);
        }
        this.totalLikeCount = totalCount;
        if (invalidate) {
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the comment band. Null and empty both leave it empty.
     */
    public void setComments(List<CommunityComment> comments, boolean invalidate) {
        this.comments.clear();
        if (comments != null && !comments.isEmpty()) {
            this.comments.addAll(comments);
        }
        if (invalidate) {
            notifyDataSetChanged();
        }
    }

    /**
     * Always refreshes, because the footer changes the row count.
     */
    public void setFooterVisibility(boolean showLoadingMore, boolean showNoMore) {
        this.showLoadingMore = showLoadingMore;
        this.showBottomBar = showNoMore;
        notifyDataSetChanged();
    }

    /**
     * The header row for the author. Taps on the avatar and the nickname both go to onUserClick.
     */
    private class UserHolder extends RecyclerView.ViewHolder {

        private CircleImageView headView;

        private TextView nicknameView, createTimeView;

        public UserHolder(View mUserHeadLayout) {
            super(mUserHeadLayout);
            headView = (CircleImageView) this.itemView.findViewById(R.id.viewHead);
            nicknameView = (TextView) this.itemView.findViewById(R.id.viewNickname);
            // The pinned style is chosen from the adapter's section when the holder is created,
            // not in bindUser. A reused header holder keeps the styling picked at its creation.
            if (section.pinned) {
                nicknameView.setTextColor(
                        mUserHeadLayout.getContext().getResources().getColor(R.color.communityMideaGovTextColor));
                nicknameView.setCompoundDrawablesWithIntrinsicBounds(0,
                        0, R.drawable.icon_section_midea_gov, 0);
            } else {
                nicknameView.setTextColor(
                        mUserHeadLayout.getContext().getResources().getColor(R.color.communitySectionItemTextMainColor));
                nicknameView.setCompoundDrawablesWithIntrinsicBounds(0,
                        0, 0, 0);
            }
            createTimeView = (TextView) this.itemView.findViewById(R.id.viewCreateTime);
            // The one shared listener tells views apart by id, so the ids set here must match its
            // switch cases.
            headView.setOnClickListener(sectionClickListener);
            nicknameView.setOnClickListener(sectionClickListener);
        }

        public void bindUser(Section section) {
            Context context = this.itemView.getContext();
            // Without an image URL the default head drawable is set directly. Otherwise Glide
            // loads the URL with that drawable as a placeholder, and dontAnimate avoids a fade on
            // the circular view.
            if (TextUtils.isEmpty(section.image)) {
                headView.setImageResource(R.drawable.icon_head2);
            } else {
                com.bumptech.glide.Glide.with(context).load(section.image)
                        .placeholder(R.drawable.icon_head2)
                        .dontAnimate().into(headView);
            }
            // The nickname view shows section.avatar.
            nicknameView.setText(section.avatar);
            // A zero viewCount hides the time line but keeps its space, since INVISIBLE still
            // takes part in layout. A non-zero viewCount is formatted by
            // NetworkUtils.formatRelativeTime.
            if (section.viewCount != 0) {
                String timeText = NetworkUtils.formatRelativeTime(context, section.viewCount);
                createTimeView.setText(timeText);
                createTimeView.setVisibility(View.VISIBLE);
            } else {
                createTimeView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class TextHolder extends RecyclerView.ViewHolder {

        private EmojiTextView sentenceView;

        public TextHolder(View view) {
            super(view);
            sentenceView = (EmojiTextView) this.itemView.findViewById(R.id.viewSectionSentence);
            // In this detail list the text is selectable and never truncated;
            // setSentenceShortened(true) would cap it at 5 lines.
            setSelectable(true);
            setSentenceShortened(false);
        }

        public void bindSentence(Section section) {
            sentenceView.setText(section.content);
        }

        public void setSelectable(boolean enabled) {
            sentenceView.setTextIsSelectable(enabled);
        }

        public void setSentenceShortened(boolean shortened) {
            if (shortened) {
                sentenceView.setMaxLines(5);
            } else {
                sentenceView.setMaxLines(Integer.MAX_VALUE);
            }
        }
    }

    private class PictureHolder extends RecyclerView.ViewHolder {

        private ImageView pictureView;

        public PictureHolder(View view) {
            super(view);
            pictureView = (ImageView) this.itemView.findViewById(R.id.viewImage);
        }

        /**
         * Every picture fills the content width, and its height follows the picture's aspect ratio
         * when width and height are both known. Example: screen 1080 px with a 48 px horizontal
         * dimen gives width 984; an 800x600 picture has scale 0.75 and row height 738.
         */
        public void bindPicture(Picture picture, int position) {
            final Context context = this.itemView.getContext();
            // 图片 View 宽度等于屏幕宽减去左右内边距
            final int pictureViewWidth = (int) (ScreenUtils.getScreenSize(context)[0]
                    - this.itemView.getContext().getResources().getDimension(R.dimen.communityItemHorizontal) * 2);
            // A zero width or height means no size is known. The row then wraps its content and
            // the image is center-cropped, so no division by zero happens.
            final boolean hasSize = picture.width != 0 && picture.height != 0;
            int pictureViewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            double scaleValue = 1;
            if (hasSize) {
                scaleValue = (double) picture.height / picture.width;
                pictureViewHeight = (int) (pictureViewWidth * scaleValue);
            }

            // 设置图片 View 宽度和高度
            ViewGroup.LayoutParams layoutParams = pictureView.getLayoutParams();
            layoutParams.width = pictureViewWidth;
            layoutParams.height = pictureViewHeight;
            pictureView.setLayoutParams(layoutParams);
            pictureView.setMaxWidth(pictureViewWidth);
            // The height cap is 15 times the width, so very tall pictures still show in full.
            pictureView.setMaxHeight(pictureViewWidth * 15);

            if (hasSize) {
                // 加载图片缩略图
                int thumbnailImageWidth = pictureViewWidth;
                // The decode size never exceeds the view width or the picture's own width. 800x600
                // in a 984 px view decodes at 800x600, while 2000x1000 decodes at 984x492.
                if (picture.width <= pictureViewWidth) {
                    thumbnailImageWidth = picture.width;
                }
                int thumbnailImageHeight = (int) (scaleValue * thumbnailImageWidth);
                com.bumptech.glide.Glide.with(context).load(picture.url)
                        .placeholder(R.color.appImagePlaceholderColor)
                        .error(R.color.appImagePlaceholderColor)
                        .override(thumbnailImageWidth, thumbnailImageHeight).into(pictureView);
            } else {
                com.bumptech.glide.Glide.with(context).load(picture.url).asBitmap()
                        .placeholder(R.color.appImagePlaceholderColor)
                        .error(R.color.appImagePlaceholderColor)
                        .centerCrop().into(pictureView);
            }

            // 为原帖第一张图片保存一个副本用于分享
            if (position == 0) {
                com.bumptech.glide.Glide.with(context).load(picture.url).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> ignored) {
                        // Compressing and writing the JPEG happen off the main thread. A failed
                        // write is only logged, and the share action then finds no file and passes
                        // null.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // This file name must match the one checked in the share cases of
                                // sectionClickListener.
                                String file = FileUtils2.getCacheFilePath(context,
                                        "community_section_details_share_temp.jpg");
                                try {
                                    // 保存至磁盘, 不进行缩放
                                    BitmapUtils.saveBitmap(bitmap, file, 80,
                                            Bitmap.CompressFormat.JPEG);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                });
            }
        }
    }

    /**
     * The info bar with topic name, like, comment and share controls. Each control goes through
     * sectionClickListener.
     */
    private class InfoHolder extends RecyclerView.ViewHolder {

        private TextView topicNameView;

        private TextView likeCountView;

        private TextView commentCountView;

        private TextView shareCountView;

        private ImageButton likeButton;

        public InfoHolder(View view) {
            super(view);
            topicNameView = (TextView) this.itemView.findViewById(R.id.viewTopicName);
            likeCountView = (TextView) this.itemView.findViewById(R.id.viewTotalLike);
            commentCountView = (TextView) this.itemView.findViewById(R.id.viewTotalComment);
            shareCountView = (TextView) this.itemView.findViewById(R.id.viewTotalShare);
            likeButton = (ImageButton) this.itemView.findViewById(R.id.buttonLike);

            topicNameView.setOnClickListener(sectionClickListener);
            this.itemView.findViewById(R.id.buttonComment)
                    .setOnClickListener(sectionClickListener);
            this.itemView.findViewById(R.id.buttonShare).setOnClickListener(sectionClickListener);
            // The counter texts are clickable too and fire the same callbacks as their buttons.
            likeCountView.setOnClickListener(sectionClickListener);
            commentCountView.setOnClickListener(sectionClickListener);
            shareCountView.setOnClickListener(sectionClickListener);
            likeButton.setOnClickListener(sectionClickListener);
        }

        public void bindSection(Section section) {
            topicNameView.setText(section.topicName);
            // The comment label is always the fixed string, whatever the section's counts.
            commentCountView.setText(R.string.comment);
            // Counts over 99 show as "99+", counts from 1 to 99 show the number, and 0 or less
            // shows the plain label. The share counter shows replyTotal.
            if (section.replyTotal > 99) {
                shareCountView.setText(String.format("%d+", 99));
            } else if (section.replyTotal > 0) {
                shareCountView.setText(String.valueOf(section.replyTotal));
            } else {
                shareCountView.setText(R.string.share);
            }
            // The like counter shows replyNum, capped the same way.
            if (section.replyNum > 99) {
                likeCountView.setText(String.format("%d+", 99));
            } else if (section.replyNum > 0) {
                likeCountView.setText(String.valueOf(section.replyNum));
            } else {
                likeCountView.setText(R.string.like);
            }
            // The top flag picks the pressed like icon.
            if (section.top) {
                likeButton.setImageResource(R.drawable.icon_like_pressed);
            } else {
                likeButton.setImageResource(R.drawable.icon_like);
            }
            // The topic name shows only when PostActions.hasMultipleSections() is true. GONE
            // removes its space otherwise.
            if (PostActions.hasMultipleSections()) {
                setTopicVisible(true);
            } else {
                setTopicVisible(false);
            }
        }

        public void setTopicVisible(boolean visibility) {
            if (visibility) {
                topicNameView.setVisibility(View.VISIBLE);
            } else {
                topicNameView.setVisibility(View.GONE);
            }
        }
    }

    private class LikeRowHolder extends RecyclerView.ViewHolder {

        private CommunityLikeRowView likeRowView;

        /**
         * Vertical padding is twice the like-row spacing. The per-item width and gap both come
         * from communityItemHorizontal, and their sum sets how many avatars the row may hold.
         */
        public LikeRowHolder(View view) {
            super(view);
            Context context = this.itemView.getContext();
            likeRowView = (CommunityLikeRowView) this.itemView.findViewById(R.id.viewLikeRow);
            int likeRowSpacing =
                    context.getResources().getDimensionPixelSize(R.dimen.communityLikeRowSpacing);
            likeRowView.setPadding(0, likeRowSpacing * 2,
                    0, likeRowSpacing * 2);
            likeRowView.setBackgroundResource(R.color.appBackground);
            int itemWidth = context.getResources()
                    .getDimensionPixelSize(R.dimen.communityItemHorizontal);
            int itemHorizontalSpacing =
                    context.getResources().getDimensionPixelSize(R.dimen.communityItemHorizontal);
            int maxItemCount = CommunityLikeRowView.calculateMaxItemCount(context,
                    itemWidth + itemHorizontalSpacing);
            likeRowView.setMaxItemCount(maxItemCount);
        }

        public void bindLikeUsers(List<Comment> likeUsers, int totalCount) {
            // The listener is set on every bind, so a listener given after the holder was created
            // still takes effect.
            likeRowView.setOnItemClickListener(likeRowListener);
            if (likeUsers == null || likeUsers.isEmpty()) {
                likeRowView.setVisibility(View.GONE);
            } else {
                likeRowView.setVisibility(View.VISIBLE);
                likeRowView.setLikeList(likeUsers, totalCount);
            }
        }
    }

    private class CommentHolder extends RecyclerView.ViewHolder {

        public CommentHolder(View view) {
            super(view);
        }

        /**
         * The row view itself is the CommunityCommentView made in onCreateViewHolder, so it is
         * cast from itemView and not looked up by id.
         */
        public void bindComment(CommunityComment comment) {
            CommunityCommentView commentView = (CommunityCommentView) this.itemView;
            commentView.setComment(comment);
            commentView.setOnItemClickListener(commentListener);
        }

        public void setTopDividerVisible(boolean visible) {
            ((CommunityCommentView) this.itemView).setCommentTopDividerVisible(visible);
        }

        public void setBottomDividerVisible(boolean visible) {
            ((CommunityCommentView) this.itemView).setCommentBottomDividerVisible(visible);
        }

        public void setIconVisible(boolean visible) {
            ((CommunityCommentView) this.itemView).setCommentIconVisible(visible);
        }
    }

    /**
     * The loading-more footer, padded to match the horizontal inset of the other rows.
     */
    private class LoadingHolder extends RecyclerView.ViewHolder {

        private RelativeLayout loadingLayout;

        public LoadingHolder(View view) {
            super(view);
            loadingLayout = (RelativeLayout) this.itemView.findViewById(R.id.layoutLoading);
            int horizontalSpacing = this.itemView.getContext().getResources()
                    .getDimensionPixelOffset(R.dimen.communityItemHorizontal);
            loadingLayout.setPadding(horizontalSpacing, 0, horizontalSpacing, 0);
        }
    }

    /**
     * The end-of-list bar has no data to bind.
     */
    private class BottomHolder extends RecyclerView.ViewHolder {

        public BottomHolder(View view) {
            super(view);
        }
    }

    /**
     * Shared by the header and info bar holders. It reads actionListener and section when a tap
     * happens, so later setters take effect at once. A null actionListener makes every tap a
     * no-op.
     */
    private View.OnClickListener sectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ClickUtils.isDoubleClick() returning true swallows the click, before any listener is called.
            if (ClickUtils.isDoubleClick()) {
                return;
            }
            switch (v.getId()) {
                // The avatar and nickname give the same user callback; likewise the like button
                // and like count, the comment button and comment count, and the share button and
                // share count.
                case R.id.viewHead: {
                    if (actionListener != null) {
                        actionListener.onUserClick(section);
                    }
                    break;
                }

                case R.id.viewNickname: {
                    if (actionListener != null) {
                        actionListener.onUserClick(section);
                    }
                    break;
                }

                case R.id.viewTopicName: {
                    if (actionListener != null) {
                        actionListener.onTopicClick(section);
                    }
                    break;
                }

                case R.id.buttonLike: {
                    if (actionListener != null) {
                        actionListener.onLikeClick(section);
                    }
                    break;
                }

                case R.id.viewTotalLike: {
                    if (actionListener != null) {
                        actionListener.onLikeClick(section);
                    }
                    break;
                }

                case R.id.buttonComment: {
                    if (actionListener != null) {
                        actionListener.onCommentClick(section);
                    }
                    break;
                }

                case R.id.viewTotalComment: {
                    if (actionListener != null) {
                        actionListener.onCommentClick(section);
                    }
                    break;
                }

                case R.id.buttonShare: {
                    if (actionListener != null) {
                        String file = null;
                        // A file path is passed only when the post has a cover URL and the first
                        // picture has already been written to the cache by bindPicture; otherwise
                        // the share gets null.
                        if (!TextUtils.isEmpty(section.getCoverUrl())) {
                            file = FileUtils2.getCacheFilePath(v.getContext(),
                                    "community_section_details_share_temp.jpg");
                            if (!new File(file).exists()) {
                                file = null;
                            }
                        }
                        actionListener.onShareClick(section, file);
                    }
                    break;
                }

                case R.id.viewTotalShare: {
                    if (actionListener != null) {
                        String file = null;
                        if (!TextUtils.isEmpty(section.getCoverUrl())) {
                            file = FileUtils2.getCacheFilePath(v.getContext(),
                                    "community_section_details_share_temp.jpg");
                            if (!new File(file).exists()) {
                                file = null;
                            }
                        }
                        actionListener.onShareClick(section, file);
                    }
                    break;
                }
            }
        }
    };
}
