/*
 * Renders one community comment row: an avatar, the author nickname with an admin style, a
 * relative post time, and a body that can start with a reply target. setComment stores the comment
 * and fills every child view. The shared click listener and the spans built in buildCommentText
 * all report back through one CommentClickListener, passing that stored comment. Child views are
 * looked up once at construction, so setComment and the divider and icon setters can be called
 * again whenever the row is reused.
 */
package com.branoro.mall.community.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoro.mall.R;
import com.branoro.mall.base.ui.utils.NetworkUtils;
import com.branoro.mall.base.ui.view.CircleImageView;
import com.branoro.mall.community.model.CommunityComment;

public class CommunityCommentView extends FrameLayout {

    /**
     * Last comment passed to setComment, which every listener callback hands back; it stays null
     * until setComment runs.
     */
    private CommunityComment comment;

    /**
     * Optional receiver for all three kinds of taps; while it is null, taps on the avatar,
     * nickname and text spans do nothing.
     */
    private CommentClickListener listener;

    private TextView commentText;
    private View topDivider;
    private View bottomDivider;
    private ImageView iconView;
    private TextView fromText;
    private TextView timeText;
    private CircleImageView headImage;

    /**
     * setComment attaches this to both the avatar and the nickname, so both report the same
     * onUserClick event; any other id falls through with no effect.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.viewCommentHead:
                case R.id.viewCommentFrom:
                    if (listener != null) {
                        listener.onUserClick(comment);
                    }
                    break;
                default:
            }
        }
    };

    /**
     * This is the only constructor and it takes just a Context, so the view is built in code; the
     * layout is inflated and the children are found right away.
     */
    public CommunityCommentView(Context context) {
        super(context);
        initView(context);
    }

    public void setCommentTopDividerVisible(boolean topDividerVisible) {
        if (topDividerVisible) {
            topDivider.setVisibility(VISIBLE);
        } else {
            topDivider.setVisibility(GONE);
        }
    }

    public void setCommentBottomDividerVisible(boolean bottomDividerVisible) {
        if (bottomDividerVisible) {
            bottomDivider.setVisibility(VISIBLE);
        } else {
            bottomDivider.setVisibility(GONE);
        }
    }

    /**
     * INVISIBLE, unlike the GONE used for the dividers, keeps the icon's space, so rows line up
     * whether or not the icon shows.
     */
    public void setCommentIconVisible(boolean visible) {
        if (visible) {
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(INVISIBLE);
        }
    }

    public void setComment(CommunityComment comment) {
        this.comment = comment;

        // An empty or null URL shows the default head drawable directly. Otherwise Glide loads the
        // URL with that same drawable as the placeholder, and dontAnimate skips the fade-in.
        if (TextUtils.isEmpty(comment.fromImageUrl)) {
            headImage.setImageResource(R.drawable.icon_head2);
        } else {
            Glide.with(getContext())
                .load(comment.fromImageUrl)
                    .placeholder(R.drawable.icon_head2)
                    .dontAnimate()
                    .into(headImage);
        }
        headImage.setOnClickListener(clickListener);

        fromText.setText(comment.fromNickName);
        // Admin authors get a distinct text color and a badge drawable on the right. The else
        // branch resets both, so a reused view does not keep an earlier author's admin style.
        if (comment.fromIsAdmin) {
            fromText.setTextColor(getResources().getColor(R.color.communityMideaGovTextColor));
            fromText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_section_midea_gov, 0);
        } else {
            fromText.setTextColor(getResources().getColor(R.color.appMainColor));
            fromText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        fromText.setOnClickListener(clickListener);

        // createTime is in seconds
        final String time = NetworkUtils.formatRelativeTime(getContext(), comment.addTime * 1000L);
        // The time string comes from addTime scaled by 1000L into milliseconds, so 90 seconds
        // becomes 90000. The long literal keeps the product in long arithmetic.
        timeText.setText(time);

        SpannableStringBuilder ssb = buildCommentText(comment);
        commentText.setText(ssb);
        // LinkMovementMethod routes touches to the ClickableSpans; without it the nickname and
        // content spans would be drawn but never fire.
        commentText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnItemClickListener(CommentClickListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the body text. When toId is nonzero the text starts with the reply label, then the
     * target nickname plus a colon, and the content always follows. For example, a reply reads
     * reply label + nickname + colon + content, while toId 0 gives the content alone. The nickname
     * span calls onReplyClick and the content span calls onContentClick, both with the comment
     * passed in here.
     */
    private SpannableStringBuilder buildCommentText(final CommunityComment comment) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        if (comment.toId != 0L) {
            SpannableString replyString = new SpannableString(getResources().getString(R.string.reply));

            SpannableString nicknameString = new SpannableString(comment.toNickName + getResources().getString(R.string
                    .symbolsColon));
            nicknameString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onReplyClick(comment);
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Keeps the default span drawing, then forces the main app color and removes
                    // the underline a ClickableSpan draws by default.
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.appMainColor));
                    ds.setUnderlineText(false);
                }
            }, 0, nicknameString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ssb.append(replyString);
            ssb.append(nicknameString);
        }

        // The whole content is a single clickable span, so a tap anywhere in the body triggers
        // onContentClick.
        SpannableString contentString = new SpannableString(comment.content);
        contentString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onContentClick(comment);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Draws the body in plain black with no underline, so it does not look like a link
                // even though it is clickable.
                super.updateDrawState(ds);
                ds.setColor(Color.BLACK);
                ds.setUnderlineText(false);
            }
        }, 0, contentString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(contentString);

        return ssb;
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_community_commment, this);
        commentText = (TextView) findViewById(R.id.viewComment);
        topDivider = findViewById(R.id.viewCommentTopDivider);
        bottomDivider = findViewById(R.id.viewCommentBottomDivider);
        iconView = (ImageView) findViewById(R.id.viewCommentIcon);
        fromText = (TextView) findViewById(R.id.viewCommentFrom);
        timeText = (TextView) findViewById(R.id.viewCommentTime);
        headImage = (CircleImageView) findViewById(R.id.viewCommentHead);
    }


    /**
     * Callbacks for the three tap targets. Each receives the comment stored by setComment or
     * captured when the text was built.
     */
    public interface CommentClickListener {
        void onUserClick(CommunityComment comment);
        void onReplyClick(CommunityComment comment);
        void onContentClick(CommunityComment comment);
    }

}
