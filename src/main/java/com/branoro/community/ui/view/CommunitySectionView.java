/*
 * Renders one community post card: avatar, nickname, text, picture grid, topic, time, like button,
 * a row of users who liked it and up to five comment lines. initView inflates the layout once and
 * wires the tappable children to handler objects that receive this view. setSection must then be
 * called to fill them, and it stores the post in a field those handlers can reach. setSection
 * decides which lower panels appear and calls populateComments, which rebuilds the comment lines
 * from scratch on each call so a reused view never keeps the previous post's comments.
 */
package com.branoro.community.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.community.model.CommunitySection;
import com.branoro.community.model.SectionComment;
import com.branoro.mall.R;
import com.branoro.mall.ui.utils.KeyboardUtil;
import com.branoro.mall.ui.view.CircleImageView;
import com.branoro.mall.ui.view.emoji.EmojiTextView;

public class CommunitySectionView extends FrameLayout {
	
	private CircleImageView headImage;
	private TextView nicknameText;
	private TextView createTimeText;
	private TextView sentenceText;
	private CommunityGridPictureView picturesView;
	private TextView topicNameText;
	private CommunityLikeRowView likeRowView;
	private LinearLayout commentPanel;
	private TextView moreCommentText;
	private Button likeButton;
	private View likeAndCommentPanel;
	private View likeCommentDivider;
		
	/**
	 * These listeners are created during field initialization, which runs before the constructor
	 * body calls initView, so they already exist when initView attaches them.
	 */
	private PictureClickListener pictureClickListener = new SectionPictureClickHandler(this);
	private LikeItemClickListener likeItemClickListener = new LikeItemClickHandler(this);
	
	/**
	 * Package-private, so same-package classes such as the handlers given this view can read the
	 * bound post and the outer listener; section stays null until setSection runs.
	 */
	CommunitySection section;
	ItemClickListener itemClickListener;
	private OnClickListener clickListener = new SectionClickHandler(this);
	
	public CommunitySectionView(Context context) {
		super(context);
		initView(context, null, 0);
	}

	public CommunitySectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs, 0);
	}

	public CommunitySectionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs, defStyle);
	}
	
    private void initView(Context context, AttributeSet attrs, int defStyle){
    	// Inflating with this as the root puts the layout's views inside this FrameLayout; each
    	// findViewById below relies on its id being in that layout, and a missing id gives null
    	// and fails on the listener calls.
    	inflate(context, R.layout.layout_community_section, this);
    	headImage = (CircleImageView)findViewById(R.id.viewHead);
    	nicknameText = (TextView)findViewById(R.id.viewNickname);
    	createTimeText = (TextView)findViewById(R.id.viewCreateTime);
    	sentenceText = (TextView)findViewById(R.id.viewSectionSentence);
    	picturesView = (CommunityGridPictureView)findViewById(R.id.viewSectionPicture);
    	topicNameText = (TextView)findViewById(R.id.viewTopicName);
    	likeButton = (Button)findViewById(R.id.buttonLike);
    	likeAndCommentPanel = findViewById(R.id.viewLikeAndCommentPanel);
    	likeRowView = (CommunityLikeRowView)findViewById(R.id.viewLikeRow);
    	likeCommentDivider = findViewById(R.id.viewLikeAndCommentDivider);
    	commentPanel = (LinearLayout)findViewById(R.id.viewCommentPanel);
    	moreCommentText = (TextView)findViewById(R.id.buttonMoreComment);
    	
    	// One shared listener serves the avatar, nickname, text, grid, topic, comment, like and
    	// more-comments taps, so telling these taps apart is left to that handler.
    	headImage.setOnClickListener(clickListener);
    	nicknameText.setOnClickListener(clickListener);
    	sentenceText.setOnClickListener(clickListener);
    	picturesView.setOnClickListener(clickListener);
    	picturesView.setOnPictureClickListener(pictureClickListener);
    	topicNameText.setOnClickListener(clickListener);
    	likeRowView.setOnItemClickListener(likeItemClickListener);
    	findViewById(R.id.buttonComment).setOnClickListener(clickListener);
    	likeButton.setOnClickListener(clickListener);
    	moreCommentText.setOnClickListener(clickListener);
    	
    	// The like row loses the content's left inset plus the item's horizontal margin, and
    	// computeMaxItemCount turns that reduced width into how many liked-user items the row may
    	// show.
    	int horizontalMargin = context.getResources().getDimensionPixelSize(R.dimen.communitySectionItemContentMarginLeft) + 
    			context.getResources().getDimensionPixelSize(R.dimen.communitySectionItemMarginHorizontal);
    	int maxLikedItemCount = CommunityLikeRowView.computeMaxItemCount(context, horizontalMargin);
    	likeRowView.setMaxItemCount(maxLikedItemCount);
    }
	
    private void populateComments(CommunitySection section) {
        // Clearing first matters because the view is rebound; without it each bind would append
        // another set of comment lines under the old ones.
        commentPanel.removeAllViews();
        
        Context context = this.getContext();
        Resources res = this.getResources();
        
        int commentNameColor = res.getColor(R.color.communitySectionItemTextHighlightColor);
        int commentContentColor = res.getColor(R.color.communitySectionItemTextMainColor);
        // Read as a pixel size, so it is applied with COMPLEX_UNIT_PX below; treating it as sp
        // would scale it a second time.
        float commentTextSize = res.getDimensionPixelSize(R.dimen.communitySectionItemCommentTextSize);
        
        String splitter = context.getString(R.string.symbolsColon);
        String replyTo = context.getString(R.string.reply);
        
        // At most five comments are drawn: a list of 8 gives 5 lines and a list of 3 gives 3.
        // setSection calls this only when the comments list is non-null and non-empty.
        int count = section.comments.size() > 5 ? 5 : section.comments.size();
        for (int i = 0; i < count; i++) {
            final SectionComment comment = section.comments.get(i);
            
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // A plain comment reads name, colon, content, as in "Ann:" followed by the text; a
            // reply reads name, reply word, target name, colon, content, so the colon moves to
            // after the reply target.
            if (!TextUtils.isEmpty(comment.nickname)) {
                ssb.append(comment.nickname);
            }
            if (comment.replyToUserId == 0) {
                ssb.append(splitter);
            }
            // The author span covers everything appended so far: the nickname plus the colon for a
            // plain comment, or only the nickname for a reply.
            ssb.setSpan(new CommentAuthorSpan(this, commentNameColor, section, comment), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            
            if (comment.replyToUserId != 0) {
                ssb.append(replyTo);
                
                // The start is taken after the reply word, so the reply span covers just the
                // target's name and the colon, not the word itself.
                int replyNameStart = ssb.length();
                if (!TextUtils.isEmpty(comment.replyToNickname)) {
                    ssb.append(comment.replyToNickname);
                }
                ssb.append(splitter);
                ssb.setSpan(new ReplySpan(this, commentNameColor, section, comment), replyNameStart, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            
            // The content span starts where the name prefix ends, so it never overlaps the author
            // or reply spans.
            int contentStart = ssb.length();
            ssb.append(comment.content);
            ssb.setSpan(new CommentContentSpan(this, commentContentColor, section, comment), contentStart, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            
            // Each comment gets its own emoji-capable TextView; its base color is the content
            // color, and the name spans supply the highlight color.
            TextView commentText = new EmojiTextView(context);
            commentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, commentTextSize);
            commentText.setTextColor(commentContentColor);
            commentText.setText(ssb);
            // LinkMovementMethod is what lets clickable spans in the text react to taps; without
            // it the spans would still be drawn but would not respond.
            commentText.setMovementMethod(LinkMovementMethod.getInstance());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The first line gets no top margin, so the spacing appears only between lines.
            layoutParams.topMargin = i == 0 ? 0 : res.getDimensionPixelSize(R.dimen.communitySectionItemCommentLineSpacing);
            commentPanel.addView(commentText, layoutParams);
        }
        
        // Decided by the total commentCount, not by the list length: commentCount 7 with only 3
        // comments in the list still shows the more link.
        if (section.commentCount > 5) {
            moreCommentText.setVisibility(View.VISIBLE);
        } else {
            moreCommentText.setVisibility(View.GONE);
        }
    }
    
    public void setTopicNameVisible(boolean topicNameVisible) {
    	if(topicNameVisible) {
    		topicNameText.setVisibility(View.VISIBLE);
    	} else {
    		topicNameText.setVisibility(View.GONE);
    	}
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
    	this.itemClickListener = itemClickListener;
    }
    
    // 1. headImage
    // 2. section content(text and pictures)
    // 3. create time
    // 4. like count and comments count
    public void setSection(CommunitySection section) {
    	// Stored first so the handlers already attached see the new post when a tap arrives;
    	// section must be non-null, since its fields are read below without a check.
    	this.section = section;
    	
    	Context context = this.getContext();
    	
        // An empty URL sets the default head directly, which also replaces an avatar left from an
        // earlier bind; otherwise Glide loads it with that default as placeholder.
        if(TextUtils.isEmpty(section.headImageUrl)) {
        	headImage.setImageResource(R.drawable.icon_head2);
		} else {
            com.bumptech.glide.Glide.with(context).load(section.headImageUrl).placeholder(R.drawable.icon_head2).dontAnimate().into(headImage);
		}
        
        nicknameText.setText(section.nickname);
        // Official posts get their own color and a trailing badge; the else branch resets both
        // because a reused view may still carry them from an earlier official post.
        if(section.official) {
    		nicknameText.setTextColor(getResources().getColor(R.color.communityMideaGovTextColor));
        	nicknameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_section_midea_gov, 0);
    	} else {
    		nicknameText.setTextColor(getResources().getColor(R.color.communitySectionItemTextMainColor));
    		nicknameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    	}
        
        // Null and empty picture lists are treated alike: the grid is given null and hidden.
        if(section.pictures == null || section.pictures.isEmpty()) {
        	picturesView.setPictures(null);
        	picturesView.setVisibility(View.GONE);
		} else {
			picturesView.setPictures(section.pictures);
			picturesView.setVisibility(View.VISIBLE);
		}
        
        if(TextUtils.isEmpty(section.sentence)) {
        	sentenceText.setVisibility(View.GONE);
        } else {
        	sentenceText.setVisibility(View.VISIBLE);
        	sentenceText.setText(section.sentence);
        }
        
        // The topic text is always set; whether it is shown is controlled only by
        // setTopicNameVisible.
        topicNameText.setText(section.topicName);
        
        String createTimeString = KeyboardUtil.formatTime(context, section.createTime);
        createTimeText.setText(createTimeString);
        
        // The count is capped in the label: 150 shows "99+", 42 shows "42", and 0 or below shows
        // the plain like string.
        if(section.likeCount > 99) {
        	String likeText = String.format("%s+", 99);
        	likeButton.setText(likeText);
        } else if(section.likeCount > 0) {
        	likeButton.setText(String.valueOf(section.likeCount));
        } else {
        	likeButton.setText(R.string.like);
        }
        
        if (section.liked) {
            likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_like_pressed, 0, 0, 0);
        } else {
            likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_like, 0, 0, 0);
        }
        
        // A list is shown only when its count is positive and it has items, so likeCount 3 with an
        // empty likeList hides the like row.
        boolean willShowLikedList = (section.likeCount > 0 && section.likeList != null && !section.likeList.isEmpty());
        boolean willShowCommentList = (section.commentCount > 0 && section.comments != null && !section.comments.isEmpty());
        
        // With neither list the whole panel is hidden, and the inner views are left untouched
        // because they cannot be seen.
        if(!willShowLikedList && !willShowCommentList) {
        	likeAndCommentPanel.setVisibility(View.GONE);
        } else {
        	likeAndCommentPanel.setVisibility(View.VISIBLE);
        	
        	// The divider appears only when both lists are visible.
        	if(willShowLikedList && willShowCommentList) {
            	likeCommentDivider.setVisibility(View.VISIBLE);
            } else {
            	likeCommentDivider.setVisibility(View.GONE);
            }
        	
            if (willShowLikedList) {
                likeRowView.setVisibility(View.VISIBLE); 
                likeRowView.setLikeList(section.likeList, section.likeCount);   
            } else {
                likeRowView.setVisibility(View.GONE);
            }
            
            if (willShowCommentList) {
                commentPanel.setVisibility(View.VISIBLE);
                populateComments(section);
            } else {
                commentPanel.setVisibility(View.GONE);
                // Hidden here because populateComments, which otherwise sets the more link, is
                // skipped.
                moreCommentText.setVisibility(View.GONE);
            }
            
        }
    }
    
    public void setSentenceIsSelectable(boolean selectable) {
    	sentenceText.setTextIsSelectable(selectable);
    }
    
    public void setSentenceShortContent(boolean hasMaxLines) {
    	if(hasMaxLines) {
    		// Four lines for the collapsed preview; Integer.MAX_VALUE removes the limit so the
    		// full text shows.
    		sentenceText.setMaxLines(4);
    	} else {
    		sentenceText.setMaxLines(Integer.MAX_VALUE);
    	}
    }
}
