/*
 * Renders one community post row. setSection copies a Section's fields into the inflated child
 * views and keeps that Section in a field, so every click handler can pass it to the
 * SectionActionListener. Each constructor calls initView first, which looks up the children, wires
 * one shared click listener plus the picture and like-row listeners, and sizes the like row. Likes
 * and comments share one panel; setSection decides its visibility, its divider and its sub-views
 * together. showComments rebuilds the comment lines as clickable spans, so the author, the reply
 * target and the content each report their own callback.
 */
package com.branoro.mall.community.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoro.mall.R;
import com.branoro.mall.base.ui.utils.NetworkUtils;
import com.branoro.mall.base.ui.view.CircleImageView;
import com.branoro.mall.base.ui.view.emoji.EmojiTextView;
import com.branoro.mall.community.model.Comment;
import com.branoro.mall.community.model.CommunityComment;
import com.branoro.mall.community.model.Picture;
import com.branoro.mall.community.model.Section;
import com.branoro.mall.util2.ClickUtils;

/**
 * 社区美文帖子列表项视图。
 *
 * @see {@link SectionActionListener}
 */
public class CommunitySectionView extends FrameLayout {

    /**
     * Section last passed to setSection; every callback hands this object out, so before
     * setSection runs the callbacks receive null.
     */
    private Section sectionHeadView;
    private CircleImageView headView;
    private TextView nicknameView;
    private TextView createTimeView;
    private TextView sentenceView;
    private CommunityGridPictureView picturesView;
    private TextView topicNameView;
    private Button likeButton;
    private View likeAndCommentPanel;
    private CommunityLikeRowView likeRow;
    private View likeAndCommentDivider;
    private LinearLayout commentPanel;
    private TextView moreCommentButton;

    /**
     * Receives all click callbacks; each handler checks it for null, so taps made while no
     * listener is set are dropped.
     */
    SectionActionListener listener;
    /**
     * Forwards a tap on a single picture in the grid together with the current section.
     */
    private CommunityGridPictureView.OnPictureClickListener pictureClickListener = new CommunityGridPictureView.OnPictureClickListener() {
        @Override
        public void onPictureClick(Picture picture) {
            if (listener != null) {
                listener.onPictureClick(sectionHeadView, picture);
            }
        }
    };
    /**
     * The like row reports two events: its "more" entry maps to onLikeListClick, and a tap on one
     * liker maps to onLikeUserClick with that Comment.
     */
    private CommunityLikeRowView.LikeRowListener likeRowClickListener = new CommunityLikeRowView.LikeRowListener() {
        @Override
        public void onMoreClick() {
            if (listener != null) {
                listener.onLikeListClick(sectionHeadView);
            }
        }

        @Override
        public void onLikeClick(Comment like) {
            if (listener != null) {
                listener.onLikeUserClick(sectionHeadView, like);
            }
        }
    };
    /**
     * One handler shared by the head, nickname, sentence, picture grid, topic, like, comment and
     * more-comment views, dispatched by view id; any id not in the switch does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The check takes no view argument and runs before the id switch, so it applies to
            // every view wired to this listener alike.
            if (ClickUtils.isDoubleClick()) {
                return;//忽略重复快速点击
            }
            switch (view.getId()) {
                // Head and nickname lead to the same callback, as do sentence and picture grid
                // below.
                case R.id.viewNickname:
                case R.id.viewHead:
                    if (listener != null) {
                        listener.onSectionClick(sectionHeadView);
                    }
                    break;
                case R.id.viewSectionSentence:
                case R.id.viewSectionPicture:
                    if (listener != null) {
                        listener.onSectionContentClick(sectionHeadView);
                    }
                    break;
                case R.id.buttonComment:
                    if (listener != null) {
                        listener.onCommentButtonClick(sectionHeadView);
                    }
                    break;
                case R.id.buttonLike:
                    if (listener != null) {
                        listener.onLikeButtonClick(sectionHeadView);
                    }
                    break;
                case R.id.buttonMoreComment:
                    if (listener != null) {
                        listener.onMoreCommentClick(sectionHeadView);
                    }
                    break;
                case R.id.viewTopicName:
                    if (listener != null) {
                        listener.onTopicClick(sectionHeadView);
                    }
                    break;
            }
        }
    };

    public CommunitySectionView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public CommunitySectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public CommunitySectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * Inflates the layout into this FrameLayout and caches the children; the casts assume that
     * each id in the layout has the matching widget type.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.layout_community_section, this);
        headView = (CircleImageView) findViewById(R.id.viewHead);
        nicknameView = (TextView) findViewById(R.id.viewNickname);
        createTimeView = (TextView) findViewById(R.id.viewCreateTime);
        sentenceView = (TextView) findViewById(R.id.viewSectionSentence);
        picturesView = (CommunityGridPictureView) findViewById(R.id.viewSectionPicture);
        topicNameView = (TextView) findViewById(R.id.viewTopicName);
        likeButton = (Button) findViewById(R.id.buttonLike);
        likeAndCommentPanel = findViewById(R.id.viewLikeAndCommentPanel);
        likeRow = (CommunityLikeRowView) findViewById(R.id.viewLikeRow);
        likeAndCommentDivider = findViewById(R.id.viewLikeAndCommentDivider);
        commentPanel = (LinearLayout) findViewById(R.id.viewCommentPanel);
        moreCommentButton = (TextView) findViewById(R.id.buttonMoreComment);
        headView.setOnClickListener(clickListener);
        nicknameView.setOnClickListener(clickListener);
        sentenceView.setOnClickListener(clickListener);
        // The grid gets two listeners: a plain click on the grid reports a content click, while
        // the picture listener reports which picture was tapped.
        picturesView.setOnClickListener(clickListener);
        picturesView.setOnPictureClickListener(pictureClickListener);
        topicNameView.setOnClickListener(clickListener);
        likeRow.setOnItemClickListener(likeRowClickListener);
        findViewById(R.id.buttonComment).setOnClickListener(clickListener);
        likeButton.setOnClickListener(clickListener);
        moreCommentButton.setOnClickListener(clickListener);

        //计算点赞用户列表可显示的最大点赞图标数目
        int likeRowMaxItemCount = CommunityLikeRowView.calculateMaxItemCount(context,
                context.getResources().getDimensionPixelSize(R.dimen.communitySectionItemContentMarginLeft)
                        + context.getResources().getDimensionPixelSize(R.dimen.communitySectionItemMarginHorizontal));
        // Computed once here from dimension resources, so the limit stays fixed for the life of
        // the view.
        likeRow.setMaxItemCount(likeRowMaxItemCount);
    }

    /**
     * Clears and refills commentPanel with one EmojiTextView per reply. setSection calls it only
     * when hasComments holds, which guarantees that section.replies is non-null and non-empty.
     */
    private void showComments(final Section section) {
        commentPanel.removeAllViews();

        Context context = getContext();
        Resources resources = getResources();
        final int highlightColor = resources.getColor(R.color.communitySectionItemTextHighlightColor);
        int textColor = resources.getColor(R.color.communitySectionItemTextMainColor);
        // Read as a pixel size, then applied with COMPLEX_UNIT_PX so it is not scaled a second
        // time.
        float textSize = resources.getDimensionPixelSize(R.dimen.communitySectionItemCommentTextSize);
        String symbolsColon = context.getString(R.string.symbolsColon);
        String reply = context.getString(R.string.reply);

        // Caps the lines at five: eight replies give maxSize 5, three replies give 3.
        int maxSize = section.replies.size() > 5 ? 5 : section.replies.size();
        for (int i = 0; i < maxSize; i++) {
            final CommunityComment comment = section.replies.get(i);
            SpannableStringBuilder text = new SpannableStringBuilder();

            //用户名称
            if (!TextUtils.isEmpty(comment.fromNickName)) {
                text.append(comment.fromNickName);
            }
            // A reply with no target (toId 0) gets its colon right after the author; otherwise the
            // colon follows the target's name further down.
            if (comment.toId == 0) {
                text.append(symbolsColon);//冒号
            }
            // The author span runs from 0 to the current end, so when there is no target the colon
            // is part of the tappable author text.
            text.setSpan(new ColorClickableSpan(highlightColor) {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onReplyAuthorClick(section, comment);
                    }
                }
            }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (comment.toId != 0) {//有回复对象
                //回复词语
                text.append(reply);
                // start is taken after the reply word, so that word sits outside every span and
                // tapping it triggers nothing. Example: A replying to B with "hi" gives spans over
                // "A", over "B" plus the colon, and over "hi".
                int start = text.length();

                //回复对象名称
                if (!TextUtils.isEmpty(comment.toNickName)) {
                    text.append(comment.toNickName);
                }
                text.append(symbolsColon);//冒号
                text.setSpan(new ColorClickableSpan(highlightColor) {
                    @Override
                    public void onClick(View widget) {
                        if (listener != null) {
                            listener.onReplyTargetClick(section, comment);
                        }
                    }
                }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            //评论内容
            int start = text.length();
            text.append(comment.content);
            // The content span uses the normal text color, so it looks like plain text but still
            // reports onCommentContentClick.
            text.setSpan(new ColorClickableSpan(textColor) {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onCommentContentClick(section, comment);
                    }
                }
            }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            EmojiTextView textView = new EmojiTextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setTextColor(textColor);
            textView.setText(text);
            // LinkMovementMethod is what routes taps to the ClickableSpans; without it the spans
            // would only color the text.
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Spacing goes above every line except the first, so the panel has no leading gap.
            layoutParams.topMargin = i == 0 ? 0 : resources.getDimensionPixelSize(R.dimen.communitySectionItemCommentLineSpacing);
            commentPanel.addView(textView, layoutParams);
        }

        // Shows the more-comments button only when section.pictureTotal exceeds five, the same
        // number as the line cap above.
        moreCommentButton.setVisibility(section.pictureTotal > 5 ? VISIBLE : GONE);
    }

    public void setTopicNameVisible(boolean visible) {
        if (visible) {
            topicNameView.setVisibility(VISIBLE);
        } else {
            topicNameView.setVisibility(GONE);
        }
    }

    public void setOnItemClickListener(SectionActionListener listener) {
        this.listener = listener;
    }

    /**
     * Binds every child from the section. Each optional part has both a show branch and a hide
     * branch, so a reused view does not keep the previous section's pictures, text, badge or
     * panels.
     */
    public void setSection(Section section) {
        sectionHeadView = section;
        Context context = getContext();
        // An empty image shows the default head drawable; otherwise Glide loads the URL with that
        // same drawable as placeholder and without animation.
        if (TextUtils.isEmpty(section.image)) {
            headView.setImageResource(R.drawable.icon_head2);
        } else {
            Glide.with(context).load(section.image).placeholder(R.drawable.icon_head2).dontAnimate().into(headView);
        }
        // The nickname text is taken from section.avatar.
        nicknameView.setText(section.avatar);
        // Pinned sections get the highlight color and a trailing badge; the else branch restores
        // the main color and removes the drawables, which a reused view needs.
        if (section.pinned) {
            nicknameView.setTextColor(getResources().getColor(R.color.communityMideaGovTextColor));
            nicknameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_section_midea_gov, 0);
        } else {
            nicknameView.setTextColor(getResources().getColor(R.color.communitySectionItemTextMainColor));
            nicknameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        if (section.pictures != null && !section.pictures.isEmpty()) {
            picturesView.setPictures(section.pictures);
            picturesView.setVisibility(VISIBLE);
        } else {
            // Passes null before hiding, so the grid drops the previous section's pictures.
            picturesView.setPictures(null);
            picturesView.setVisibility(GONE);
        }

        if (TextUtils.isEmpty(section.content)) {
            sentenceView.setVisibility(GONE);
        } else {
            sentenceView.setVisibility(VISIBLE);
            sentenceView.setText(section.content);
        }

        topicNameView.setText(section.topicName);

        // The relative time label is formatted from section.viewCount.
        String timePerX = NetworkUtils.formatRelativeTime(context, section.viewCount);
        createTimeView.setText(timePerX);

        // The like button label comes from replyNum: 150 shows "99+", 42 shows "42", and 0 or less
        // shows the like string.
        if (section.replyNum > 99) {
            likeButton.setText(String.format("%s+", 99));
        } else if (section.replyNum > 0) {
            likeButton.setText(String.valueOf(section.replyNum));
        } else {
            likeButton.setText(R.string.like);
        }
        // section.top selects the pressed like icon, otherwise the normal one.
        if (section.top) {
            likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_like_pressed, 0, 0, 0);
        } else {
            likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_like, 0, 0, 0);
        }

        // Each flag needs both a positive count and a non-empty list; for example, replyNum 3 with
        // null comments shows no like row.
        boolean hasLikes = section.replyNum > 0 && section.comments != null && !section.comments.isEmpty();
        boolean hasComments = section.pictureTotal > 0 && section.replies != null && !section.replies.isEmpty();
        if (hasLikes || hasComments) {
            likeAndCommentPanel.setVisibility(VISIBLE);
            // The divider appears only when both the like row and the comments are shown.
            likeAndCommentDivider.setVisibility(hasLikes && hasComments ? VISIBLE : GONE);
            if (hasLikes) {
                likeRow.setVisibility(VISIBLE);
                likeRow.setLikeList(section.comments, section.replyNum);
            } else {
                likeRow.setVisibility(GONE);
            }
            if (hasComments) {
                commentPanel.setVisibility(VISIBLE);
                showComments(section);
            } else {
                commentPanel.setVisibility(GONE);
                // Hidden here because showComments, which otherwise sets this button, is skipped.
                moreCommentButton.setVisibility(GONE);
            }
        } else {
            // Hiding the whole panel hides its children too, whatever visibility they kept from an
            // earlier bind.
            likeAndCommentPanel.setVisibility(GONE);
        }
    }

    public void setSentenceIsSelectable(boolean selectable) {
        sentenceView.setTextIsSelectable(selectable);
    }

    public void setSentenceShortContent(boolean shortContent) {
        if (shortContent) {
            // Short mode clips the post text to four lines; otherwise the line count is unlimited.
            sentenceView.setMaxLines(4);
        } else {
            sentenceView.setMaxLines(Integer.MAX_VALUE);
        }
    }

    /**
     * Callbacks for taps in the row; each method receives the section last bound by setSection,
     * and the comment-related ones also receive the tapped CommunityComment.
     */
    public interface SectionActionListener {
        void onSectionClick(Section section);

        void onReplyAuthorClick(Section section, CommunityComment comment);

        void onLikeUserClick(Section section, Comment like);

        void onPictureClick(Section section, Picture picture);

        void onSectionContentClick(Section section);

        void onReplyTargetClick(Section section, CommunityComment comment);

        void onCommentButtonClick(Section section);

        void onCommentContentClick(Section section, CommunityComment comment);

        void onLikeButtonClick(Section section);

        void onTopicClick(Section section);

        void onLikeListClick(Section section);

        void onMoreCommentClick(Section section);
    }

    /**
     * Abstract ClickableSpan whose click behaviour each use in showComments supplies, while the
     * drawing uses a fixed color.
     */
    abstract class ColorClickableSpan extends ClickableSpan {

        private int color;

        public ColorClickableSpan(int color) {
            this.color = color;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // super applies the default link style; the next two lines then override its color and
            // remove its underline.
            super.updateDrawState(ds);
            ds.setColor(color);
            ds.setUnderlineText(false);
        }
    }

}
