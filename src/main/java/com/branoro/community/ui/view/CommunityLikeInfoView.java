/*
 * Shows one user who liked a post, as an avatar and a nickname. Tapping either one reports the
 * bound LikeInfo through LikeInfoClickListener.
 */
package com.branoro.community.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branoro.community.model.LikeInfo;
import com.branoro.mall.R;
import com.branoro.mall.ui.view.CircleImageView;

public class CommunityLikeInfoView extends FrameLayout {

    LikeInfoClickListener itemClickListener;

    /**
     * Null until setLikeInfo; a tap before that reports null.
     */
    LikeInfo likeInfo;

    private CircleImageView headImage;
    private TextView nicknameText;

    /**
     * The avatar and the nickname share this listener, so both taps report the same entry.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onClick(likeInfo);
            }
        }
    };

    public CommunityLikeInfoView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public CommunityLikeInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public CommunityLikeInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        View.inflate(context, R.layout.layout_like_info_item, this);

        headImage = (CircleImageView) findViewById(R.id.viewLikeHead);
        headImage.setOnClickListener(clickListener);
        nicknameText = (TextView) findViewById(R.id.viewLikeNickname);
        nicknameText.setOnClickListener(clickListener);
    }

    /**
     * Expects a non-null likeInfo. An empty headUrl uses the default head drawable without a load.
     * The else branch resets colour and badge, so a recycled view loses the official styling.
     */
    public void setLikeInfo(LikeInfo likeInfo) {
        this.likeInfo = likeInfo;

        if (TextUtils.isEmpty(likeInfo.headUrl)) {
            headImage.setImageResource(R.drawable.icon_head2);
        } else {
            com.bumptech.glide.Glide.with(getContext()).load(likeInfo.headUrl).placeholder(R.drawable.icon_head2).dontAnimate().into(headImage);
        }
        nicknameText.setText(likeInfo.nickname);
        if (likeInfo.official) {
            nicknameText.setTextColor(getResources().getColor(R.color.communityMideaGovTextColor));
            nicknameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_section_midea_gov, 0);
        } else {
            nicknameText.setTextColor(getResources().getColor(R.color.appTextColor));
            nicknameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    public void setOnItemClickListener(LikeInfoClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
