/*
 * Shows one liker as an avatar plus nickname and reports taps on either one to an optional
 * listener. setLikeInfo stores the Comment and fills the views: the name field is loaded as the
 * avatar image, the content field is shown as the nickname text, and replyable switches on the
 * badge style. Both tap targets share one click listener, which hands back the stored Comment.
 */
package com.branoro.mall.community.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoro.mall.R;
import com.branoro.mall.base.ui.view.CircleImageView;
import com.branoro.mall.community.model.Comment;

public class CommunityLikeInfoView extends FrameLayout {

    private CircleImageView headImage;
    private TextView nicknameText;
    /**
     * Last value given to setLikeInfo; a tap before that call passes null to the listener.
     */
    private Comment likeInfo;

    public interface OnLikeInfoClickListener {
        void onLikeInfoClick(Comment likeInfo);
    }

    private OnLikeInfoClickListener listener;

    /**
     * The avatar and nickname ids both lead to the same onLikeInfoClick call.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.viewLikeHead:
                case R.id.viewLikeNickname:
                    if (listener != null) {
                        listener.onLikeInfoClick(likeInfo);
                    }
                    break;
                default:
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
        inflate(context, R.layout.layout_like_info_item, this);

        headImage = (CircleImageView) findViewById(R.id.viewLikeHead);
        headImage.setOnClickListener(clickListener);

        nicknameText = (TextView) findViewById(R.id.viewLikeNickname);
        nicknameText.setOnClickListener(clickListener);
    }

    public void setLikeInfo(Comment likeInfo) {
        this.likeInfo = likeInfo;

        // An empty name shows the default head drawable without a request. Otherwise that string
        // is loaded, with the same drawable as placeholder.
        if (TextUtils.isEmpty(likeInfo.name)) {
            headImage.setImageResource(R.drawable.icon_head2);
        } else {
            Glide.with(getContext())
                    .load(likeInfo.name)
                    .placeholder(R.drawable.icon_head2)
                    .dontAnimate()
                    .into(headImage);
        }

        nicknameText.setText(likeInfo.content);

        // Both branches set the color and the drawable, so a reused view drops any badge left from
        // an earlier item.
        if (likeInfo.replyable) {
            nicknameText.setTextColor(getResources().getColor(R.color.communityMideaGovTextColor));
            nicknameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_section_midea_gov, 0);
        } else {
            nicknameText.setTextColor(getResources().getColor(R.color.appTextColor));
            nicknameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    public void setOnItemClickListener(OnLikeInfoClickListener listener) {
        this.listener = listener;
    }



}
