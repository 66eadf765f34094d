/*
 * Draws a horizontal row made of a like icon followed by a fixed number of equal-width circular
 * avatars. setMaxItemCount builds the row; computeMaxItemCount can derive that count from screen
 * width and dimension resources. setLikeList then fills the slots. When the total exceeds the slot
 * count, the last slot becomes a "more" item. Avatar taps report the LikeInfo stored under
 * tagData, and the more item calls onClickMore.
 */
package com.branoro.community.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branoro.community.model.LikeInfo;
import com.branoro.mall.R;
import com.branoro.mall.util.ScreenUtils;
import com.branoro.mall.ui.view.CircleImageView;
import com.branoro.mall.ui.view.SquareFrameLayout;

import java.util.List;

public class CommunityLikeRowView extends LinearLayout {

    LikeItemClickListener itemClickListener;

    /**
     * Rebuilt by setMaxItemCount, so setLikeList must only run after it.
     */
    private CircleImageView[] avatarViews;
    /**
     * 0 until setMaxItemCount is called.
     */
    private int maxItemCount;

    private OnClickListener avatarClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                LikeInfo likeItem = (LikeInfo) v.getTag(R.id.tagData);
                itemClickListener.onClick(likeItem);
            }
        }
    };

    private OnClickListener moreClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onClickMore();
            }
        }
    };

    public CommunityLikeRowView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public CommunityLikeRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public CommunityLikeRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * Divides the width left after the icon, its margins and the caller's layoutMargin by the
     * width of one avatar slot. With a 1080 px screen, a 48 px icon, 24 px margins on each side
     * and a 64 px layoutMargin, 920 px remain; with a 96 px head and 16 px spacing that is 920 /
     * 112 = 8 slots, truncated.
     */
    public static int computeMaxItemCount(Context context, int layoutMargin) {
        int widthArray[] = ScreenUtils.getScreenSize(context);
        int screenWidth = widthArray[0];
        Resources res = context.getResources();
        int iconSize = res.getDimensionPixelSize(R.dimen.communityCommentIconSize);
        int headSize = res.getDimensionPixelSize(R.dimen.communitySectionHeadImageSize);
        int spacing = res.getDimensionPixelSize(R.dimen.communityLikeRowSpacing);
        int iconLeftMargin = res.getDimensionPixelSize(R.dimen.communityCommentIconLeftMargin);
        int iconRightMargin = res.getDimensionPixelSize(R.dimen.communityCommentIconRightMargin);
        return (screenWidth - iconSize - iconLeftMargin - iconRightMargin - layoutMargin) / (headSize + spacing);
    }

    /**
     * Starts from removeAllViews, so calling it again replaces the row rather than appending to
     * it.
     */
    private void initItemViews(int maxItemCount) {
        Context ctx = getContext();
        int iconSize = getResources().getDimensionPixelSize(R.dimen.communityCommentIconSize);
        int headSize = getResources().getDimensionPixelSize(R.dimen.communitySectionHeadImageSize);
        int spacing = getResources().getDimensionPixelSize(R.dimen.communityLikeRowSpacing);
        int iconLeftMargin = getResources().getDimensionPixelSize(R.dimen.communityCommentIconLeftMargin);
        int iconRightMargin = getResources().getDimensionPixelSize(R.dimen.communityCommentIconRightMargin);

        avatarViews = new CircleImageView[maxItemCount];

        removeAllViews();

        ImageView iconView = new ImageView(ctx);
        iconView.setImageResource(R.drawable.icon_like_total);
        LayoutParams lp = new LayoutParams(iconSize, iconSize);
        lp.leftMargin = iconLeftMargin;
        lp.rightMargin = iconRightMargin;
        lp.gravity = Gravity.CENTER;
        iconView.setLayoutParams(lp);
        addView(iconView, lp);

        // Each slot is 0 px wide with weight 1, so slots split the leftover width equally. Half
        // the spacing on each side gives a full spacing between neighbours. The SquareFrameLayout
        // holds the circle avatar.
        for (int i = 0; i < maxItemCount; ++i) {
            SquareFrameLayout squareFrameLayout = new SquareFrameLayout(ctx);
            LayoutParams lp2 = new LayoutParams(0, headSize);
            lp2.weight = 1;
            lp2.leftMargin = spacing / 2;
            lp2.rightMargin = spacing / 2;
            addView(squareFrameLayout, lp2);

            CircleImageView imageView = new CircleImageView(ctx);
            FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp3.gravity = Gravity.CENTER;
            squareFrameLayout.addView(imageView, lp3);

            avatarViews[i] = imageView;
        }
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Goes through super because this class's own setOrientation ignores all calls.
        super.setOrientation(HORIZONTAL);
    }

    // orientation is fixed to horizontal
    @Override
    public final void setOrientation(int orientation) {
    }

    /**
     * likeTotal decides the layout, and likeList must hold at least as many entries as are
     * displayed. With 8 slots and likeTotal 20, indexes 0 to 6 show avatars and slot 7 shows
     * "more". With likeTotal 5, slots 5 to 7 become INVISIBLE and lose their listeners.
     */
    public void setLikeList(List<LikeInfo> likeList, int likeTotal) {
        boolean overflow = likeTotal > maxItemCount;
        int displayCount = overflow ? maxItemCount - 1 : likeTotal;

        for (int i = 0; i < displayCount; ++i) {
            LikeInfo likeItem = likeList.get(i);
            CircleImageView imageView = avatarViews[i];
            imageView.setVisibility(VISIBLE);
            imageView.setOnClickListener(avatarClickListener);
            imageView.setTag(R.id.tagData, likeItem);

            if (TextUtils.isEmpty(likeItem.headUrl)) {
                imageView.setImageResource(R.drawable.icon_head2);
            } else {
                com.bumptech.glide.Glide.with(getContext()).load(likeItem.headUrl).placeholder(R.drawable.icon_head2).dontAnimate().into(imageView);
            }
        }

        // The "more" slot keeps any earlier tag, but moreClickListener never reads it.
        if (overflow) {
            CircleImageView imageView = avatarViews[maxItemCount - 1];
            imageView.setVisibility(VISIBLE);
            imageView.setImageResource(R.drawable.icon_like_more);
            imageView.setOnClickListener(moreClickListener);
        } else {
            for (int i = displayCount; i < maxItemCount; ++i) {
                CircleImageView imageView = avatarViews[i];
                imageView.setVisibility(INVISIBLE);
                imageView.setOnClickListener(null);
            }
        }
    }

    /**
     * Rebuilding discards the old avatars, so setLikeList must be called again afterwards.
     */
    public void setMaxItemCount(int maxItemCount) {
        this.maxItemCount = maxItemCount;
        initItemViews(maxItemCount);
    }

    public void setOnItemClickListener(LikeItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
