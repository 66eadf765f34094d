/*
 * Shows one comment of a section: the poster's avatar and nickname, a relative post time, and a
 * body text that may start with a reply prefix. setComment fills every child view and keeps the
 * comment so that the shared click listener can hand it back through SectionClickListener. Taps on
 * the avatar or nickname go to onClickPoster, and any other tap routed here goes to
 * onClickContent. The two span classes also receive this view and the comment, so taps inside the
 * text can reach the same listener.
 */
package com.branoro.community.ui.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.community.model.SectionComment;
import com.branoro.mall.R;
import com.branoro.mall.ui.utils.KeyboardUtil;
import com.branoro.mall.ui.view.CircleImageView;

public class CommunityCommentView extends FrameLayout {

    /**
     * The comment last passed to setComment; it is null until then, and click callbacks receive it
     * as is.
     */
    SectionComment comment;

    SectionClickListener itemClickListener;

    private View topDivider;
    private ImageView iconView;
    private TextView timeText;
    private CircleImageView headImage;
    private TextView fromText;
    private TextView contentText;
    private View bottomDivider;

    /**
     * The poster branch returns only when a listener exists; with no listener both checks fail and
     * the tap is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == headImage || v == fromText) {
                if (itemClickListener != null) {
                    itemClickListener.onClickPoster(comment);
                    return;
                }
            }
            if (itemClickListener != null) {
                itemClickListener.onClickContent(comment);
            }
        }
    };

    public CommunityCommentView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Builds the body as [reply word][replyNickname + colon][content]; the first two parts appear
     * only when replyUserId is nonzero. Only the nickname-and-colon span carries a ReplySpan,
     * while the content span carries a CommentContentSpan.
     */
    private SpannableStringBuilder buildContentText(SectionComment comment) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // A replyUserId of 0 means the comment answers no one, so the text is just the content.
        if (comment.replyUserId != 0L) {
            CharSequence reply = getResources().getString(R.string.reply);
            SpannableString spannableReply = new SpannableString(reply);
            SpannableString spannableTo = new SpannableString(comment.replyNickname + getResources().getString(R.string.symbolsColon));
            spannableTo.setSpan(new ReplySpan(this, comment), 0, spannableTo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(spannableReply).append(spannableTo);
        }
        SpannableString spannableContent = new SpannableString(comment.content);
        spannableContent.setSpan(new CommentContentSpan(this, comment), 0, spannableContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(spannableContent);
        return ssb;
    }

    /**
     * Called only from the constructor; every setter below dereferences these views, so they rely
     * on this inflation.
     */
    private void initView(Context context) {
        View.inflate(context, R.layout.layout_community_commment, this);
        contentText = (TextView) findViewById(R.id.viewComment);
        topDivider = findViewById(R.id.viewCommentTopDivider);
        bottomDivider = findViewById(R.id.viewCommentBottomDivider);
        iconView = (ImageView) findViewById(R.id.viewCommentIcon);
        fromText = (TextView) findViewById(R.id.viewCommentFrom);
        timeText = (TextView) findViewById(R.id.viewCommentTime);
        headImage = (CircleImageView) findViewById(R.id.viewCommentHead);
    }

    /**
     * Expects a non-null comment, because its fields are read directly; an empty headUrl falls
     * back to the default head drawable with no network load.
     */
    public void setComment(SectionComment comment) {
        this.comment = comment;
        if (TextUtils.isEmpty(comment.headUrl)) {
            headImage.setImageResource(R.drawable.icon_head2);
        } else {
            com.bumptech.glide.Glide.with(getContext()).load(comment.headUrl).placeholder(R.drawable.icon_head2).dontAnimate().into(headImage);
        }
        headImage.setOnClickListener(clickListener);

        fromText.setText(comment.nickname);
        // Official posters get a distinct colour and a trailing badge; the else branch clears
        // both, so a recycled view doesn't keep the badge.
        if (comment.official) {
            fromText.setTextColor(getResources().getColor(R.color.communityMideaGovTextColor));
            fromText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_section_midea_gov, 0);
        } else {
            fromText.setTextColor(getResources().getColor(R.color.appMainColor));
            fromText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        fromText.setOnClickListener(clickListener);

        // createTime is in seconds
        CharSequence time = KeyboardUtil.formatTime(getContext(), comment.createTime * 1000L);
        timeText.setText(time);

        SpannableStringBuilder ssb = buildContentText(comment);
        contentText.setText(ssb);
        // LinkMovementMethod passes touches inside the text to clickable spans; without it the
        // reply and content spans would never get tapped.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setCommentBottomDividerVisible(boolean visible) {
        if (visible) bottomDivider.setVisibility(VISIBLE);
        else bottomDivider.setVisibility(GONE);
    }

    /**
     * INVISIBLE keeps the icon's space so rows stay aligned, while the dividers use GONE and give
     * up their space.
     */
    public void setCommentIconVisible(boolean visible) {
        if (visible) iconView.setVisibility(VISIBLE);
        else iconView.setVisibility(INVISIBLE);
    }

    public void setCommentTopDividerVisible(boolean visible) {
        if (visible) topDivider.setVisibility(VISIBLE);
        else topDivider.setVisibility(GONE);
    }

    public void setOnItemClickListener(SectionClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
