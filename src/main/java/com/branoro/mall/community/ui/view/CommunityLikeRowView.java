/*
 * Horizontal strip of liker avatars: a fixed like icon on the left, then a set number of
 * equal-width circular slots. calculateMaxItemCount works out how many slots fit the screen width,
 * setMaxItemCount builds that many slots, and setLikeList fills them. When there are more likes
 * than slots, the last slot becomes a "more" button. Taps on avatars and on the more slot go to
 * one optional LikeRowListener. setMaxItemCount must run before setLikeList, since it creates the
 * slot array.
 */
package com.branoro.mall.community.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.branoro.mall.R;
import com.branoro.mall.base.ui.view.CircleImageView;
import com.branoro.mall.base.ui.view.SquareFrameLayout;
import com.branoro.mall.community.model.Comment;
import com.branoro.mall.util2.ScreenUtils;

import java.util.List;

public class CommunityLikeRowView extends LinearLayout {

    /**
     * Total number of slots, counting the one that can turn into the more button.
     */
    private int maxItemCount;
    private CircleImageView[] itemViews;

    public interface LikeRowListener {
        void onLikeClick(Comment like);
        void onMoreClick();
    }
    private LikeRowListener listener;

    /**
     * Reads the Comment stored on the tapped avatar; the more slot uses its own listener instead.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                Comment data = (Comment) v.getTag(R.id.tagData);
                if (data != null) {
                    listener.onLikeClick(data);
                }
            }
        }
    };

    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onMoreClick();
            }
        }
    };

    public CommunityLikeRowView(Context context) {
        super(context);
        forceHorizontalOrientation(context, null, 0);
    }

    public CommunityLikeRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        forceHorizontalOrientation(context, attrs, 0);
    }

    public CommunityLikeRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        forceHorizontalOrientation(context, attrs, defStyleAttr);
    }

    /**
     * Takes the width left after the icon, its two margins and maxFreeWidth, and divides it by the
     * width of one slot plus its spacing, rounding down. For example, a 1080 px screen, a 60 px
     * icon, 30 and 20 px margins and 200 px of free width leave 770 px; with 90 px heads and 20 px
     * spacing, 770 / 110 gives 7 slots. It uses the full screen width, not this view's measured
     * width.
     */
    public static int calculateMaxItemCount(Context context, int maxFreeWidth) {
        final int statisticsContainerWidth = ScreenUtils.getScreenSize(context)[0];
        Resources res = context.getResources();
        final int commentIconWidth = res.getDimensionPixelSize(R.dimen.communityCommentIconSize);
        final int headImageWidth = res.getDimensionPixelSize(R.dimen.communitySectionHeadImageSize);
        final int likeRowSpacing = res.getDimensionPixelSize(R.dimen.communityLikeRowSpacing);
        final int commentIconLeftMargin = res.getDimensionPixelSize(R.dimen.communityCommentIconLeftMargin);
        final int commentIconRightMargin = res.getDimensionPixelSize(R.dimen.communityCommentIconRightMargin);

        return (statisticsContainerWidth
                - commentIconWidth
                - commentIconLeftMargin
                - commentIconRightMargin
                - maxFreeWidth) / (headImageWidth + likeRowSpacing);
    }

    private void initItemViews(int maxItemCount) {
        final Context context = getContext();
        Resources res = getResources();

        final int commentIconWidth = res.getDimensionPixelSize(R.dimen.communityCommentIconSize);
        final int headImageWidth = res.getDimensionPixelSize(R.dimen.communitySectionHeadImageSize);
        final int likeRowSpacing = res.getDimensionPixelSize(R.dimen.communityLikeRowSpacing);
        final int commentIconLeftMargin = res.getDimensionPixelSize(R.dimen.communityCommentIconLeftMargin);
        final int commentIconRightMargin = res.getDimensionPixelSize(R.dimen.communityCommentIconRightMargin);

        itemViews = new CircleImageView[maxItemCount];

        // Clearing first lets setMaxItemCount run again without piling new slots on top of old
        // ones.
        removeAllViews();

        {
            ImageView commentIconView = new ImageView(context);
            commentIconView.setImageResource(R.drawable.icon_like_total);

            // The icon uses the same size and margin dimensions as calculateMaxItemCount, so the
            // computed slot count matches the space actually used.
            LayoutParams commentIconLp = new LayoutParams(commentIconWidth, commentIconWidth);
            commentIconLp.leftMargin = commentIconLeftMargin;
            commentIconLp.rightMargin = commentIconRightMargin;
            commentIconLp.gravity = Gravity.CENTER;
            commentIconView.setLayoutParams(commentIconLp);

            addView(commentIconView, commentIconLp);
        }

        for (int i = 0; i < maxItemCount; ++i) {
            SquareFrameLayout squareLayout = new SquareFrameLayout(context);
            // Width 0 with weight 1 shares the remaining width evenly among slots, and the height
            // is the head image size. Half the spacing on each side adds up to one full spacing
            // between neighbours.
            LayoutParams lp = new LayoutParams(0, headImageWidth);
            lp.weight = 1;
            lp.leftMargin = likeRowSpacing / 2;
            lp.rightMargin = likeRowSpacing / 2;
            addView(squareLayout, lp);

            CircleImageView view = new CircleImageView(context);
            // The avatar fills its wrapper, so its size follows the wrapper's weighted width and
            // fixed height.
            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp2.gravity = Gravity.CENTER;
            squareLayout.addView(view, lp2);

            itemViews[i] = view;
        }
    }

    private void forceHorizontalOrientation(Context context, AttributeSet attrs, int defStyleAttr) {
        // Calls the superclass directly, because this class's own setOrientation ignores every
        // call, which keeps the row horizontal.
        super.setOrientation(HORIZONTAL);
    }

    public void setLikeList(List<Comment> likeList, int originLikeCount) {
        // When there are more likes than slots, the last slot becomes the more button. With 7
        // slots and 10 likes, 6 avatars show and slot 6 shows the more icon. With 3 likes, 3
        // avatars show and slots 3 to 6 are hidden. likeList must hold at least usefulItemCount
        // entries.
        final boolean showMore = originLikeCount > maxItemCount;
        // the last slot shows the "more" icon when not all likes fit
        final int usefulItemCount = showMore ? maxItemCount - 1 : originLikeCount;

        int index = 0;

        for (; index < usefulItemCount; ++index) {
            Comment data = likeList.get(index);
            CircleImageView view = itemViews[index];
            view.setVisibility(VISIBLE);
            view.setOnClickListener(itemClickListener);
            view.setTag(R.id.tagData, data);

            // An empty name shows the default head; otherwise the name string is loaded as the
            // avatar image.
            if (TextUtils.isEmpty(data.name)) {
                view.setImageResource(R.drawable.icon_head2);
            } else {
                Glide.with(getContext())
                        .load(data.name)
                .placeholder(R.drawable.icon_head2)
                        .dontAnimate()
                        .into(view);
            }
        }

        if (showMore) {
            CircleImageView view = itemViews[maxItemCount - 1];
            view.setVisibility(VISIBLE);
            view.setImageResource(R.drawable.icon_like_more);
            view.setOnClickListener(moreClickListener);
        } else {
            for (; index < maxItemCount; ++index) {
                CircleImageView view = itemViews[index];
                // INVISIBLE keeps the empty slots' width, so the filled avatars keep the same size
                // and position for any like count. Clearing the listener stops taps on hidden
                // slots.
                view.setVisibility(INVISIBLE);
                view.setOnClickListener(null);
            }
        }
    }

    public void setMaxItemCount(int maxItemCount) {
        this.maxItemCount = maxItemCount;
        initItemViews(maxItemCount);
    }

    public void setOnItemClickListener(LikeRowListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing, so no later call can change the row away from horizontal.
     */
    @Override
    public final void setOrientation(int orientation) {
    }
}
