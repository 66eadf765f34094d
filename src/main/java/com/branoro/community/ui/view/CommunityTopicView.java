/*
 * Renders a topic row: its name, picture, a description giving the section count, and a row of
 * colored label chips parsed from a pipe-separated string. setTopic fills all of these, then caps
 * the name's width at the screen width minus the image, margins, the optional enter icon and an
 * estimate of each label's width, so the name and labels share one line. setEnterTopicVisible
 * stores a flag that setTopic reads, so it must be called before setTopic to affect that width.
 */
package com.branoro.community.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.community.model.CommunityTopic;
import com.branoro.mall.R;
import com.branoro.mall.util.ScreenUtils;

import java.util.StringTokenizer;

public class CommunityTopicView extends FrameLayout {
	
	private ImageView pictureView;
	private TextView nameText;
	private LinearLayout labelsLayout;
	private TextView descriptionText;
	private View commentDivider;
	private View divider;
	/**
	 * Read by setTopic when it computes the name's maximum width; by default no enter icon is
	 * assumed.
	 */
	private boolean enterTopicVisible = false;
	private ImageView enterTopicIcon;

	public CommunityTopicView(Context context) {
		super(context);
		initView(context, null, 0);
	}

	public CommunityTopicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs, 0);
	}

	public CommunityTopicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs, defStyle);
	}

    private void initView(Context context, AttributeSet attrs, int defStyle){
    	inflate(context, R.layout.layout_community_topic, this);
    	pictureView = (ImageView)findViewById(R.id.viewTopicPicture);
    	nameText = (TextView)findViewById(R.id.viewTopicName);
    	labelsLayout = (LinearLayout)findViewById(R.id.viewTopicLabels);
    	descriptionText = (TextView)findViewById(R.id.viewTopicDescription);
    	commentDivider = findViewById(R.id.viewCommentDivider);
    	divider = findViewById(R.id.viewDivider);
    	enterTopicIcon = (ImageView)findViewById(R.id.viewEnterTopic);
    }
    
    public void setDividerVisible(boolean dividerVisible) {
    	if(dividerVisible) {
    		divider.setVisibility(View.VISIBLE);
    	} else {
    		divider.setVisibility(View.GONE);
    	}
    }
    
    public void setEnterTopicVisible(boolean enterTopicVisible) {
    	this.enterTopicVisible = enterTopicVisible;
    	if(enterTopicVisible) {
    		enterTopicIcon.setVisibility(View.VISIBLE);
    	} else {
    		enterTopicIcon.setVisibility(View.GONE);
    	}
    }
    
    public void setTopic(CommunityTopic topic) {
    	Context context = this.getContext();
    	Resources res = this.getResources();
    	
    	// topic name
    	nameText.setText(topic.name);

    	// topic description
    	if(TextUtils.isEmpty(topic.extra)) {
    		// The section count line appears only when extra is empty; when extra is present the
    		// description is hidden but keeps its space.
    		descriptionText.setVisibility(View.VISIBLE);
    		descriptionText.setText(context.getString(R.string.formatTopicSectionCount, topic.sectionCount));
		} else {
			descriptionText.setVisibility(View.INVISIBLE);
		}
    	
    	// topic picture
    	if (TextUtils.isEmpty(topic.pictureUrl)) {
            // Clearing the Glide request stops a load still pending from an earlier bind from
            // landing on this reused view after the transparent image is set.
            com.bumptech.glide.Glide.clear(pictureView);
            pictureView.setImageResource(R.color.transparent);
        } else {
        	com.bumptech.glide.Glide.with(context).load(topic.pictureUrl).placeholder(R.color.transparent).error(R.color.transparent).into(pictureView);
        }
    	
    	// topic labels
    	labelsLayout.removeAllViews();
    	
        int[] screenSize = ScreenUtils.getScreenSize(context);
        int screenWidth = screenSize[0];
        int topicImageWidth = res.getDimensionPixelSize(R.dimen.communityTopicImageSize);
    	int marginHorizontal = res.getDimensionPixelSize(R.dimen.communityItemHorizontal);
    	int paddingHorizontal = res.getDimensionPixelSize(R.dimen.appItemPaddingHorizontal);
    	int enterTopicWidth = res.getDimensionPixelSize(R.dimen.communityEnterTopicSize);
    	// The item padding is folded into the margin so both are subtracted on each side below.
    	marginHorizontal += paddingHorizontal;
    	int nameAndLabelsMargin = res.getDimensionPixelSize(R.dimen.communityTopicLabelsMargin);
        // For example, a 1080 px screen, a 180 px image, 40 px of margin plus padding and a 20 px
        // gap give 1080 - 180 - 80 - 20 = 800 px, less the enter icon's width when it is shown.
        int nameMaxWidth = screenWidth - topicImageWidth - marginHorizontal * 2 - nameAndLabelsMargin;
        if(enterTopicVisible) {
        	nameMaxWidth -= enterTopicWidth;
        }

    	if(!TextUtils.isEmpty(topic.labels)) {
    		int labelHeight = res.getDimensionPixelSize(R.dimen.communityTopicLabelSize);
    		int textViewMargin = res.getDimensionPixelSize(R.dimen.communityTopicLabelMargin);
        	// Labels are split on "|"; StringTokenizer returns no empty tokens between adjacent
        	// separators, and the isEmpty check below guards the rest.
        	StringTokenizer st = new StringTokenizer(topic.labels, "|");
        	while(st.hasMoreTokens()) {
        		String labelName = st.nextToken();
        		if(!TextUtils.isEmpty(labelName)) {
        			// Inflated with no parent, so the call returns the label TextView itself,
        			// which is then added with explicit layout params.
        			TextView labelTextView = (TextView) inflate(context, R.layout.layout_topic_label, null);
        			labelTextView.setText(labelName);
        			
        			int labelBgResId;
        			// Matching ignores case and compares against localized strings; any label that
        			// matches none of them falls back to the hot background.
        			if(labelName.equalsIgnoreCase(context.getString(R.string.topicHot))) {
    					labelBgResId = R.drawable.drawable_topic_label_bg_hot;
    				} else if(labelName.equalsIgnoreCase(context.getString(R.string.topicNew))) {
    					labelBgResId = R.drawable.drawable_topic_label_bg_new;
    				} else if(labelName.equalsIgnoreCase(context.getString(R.string.topicTop))) {
    					labelBgResId = R.drawable.drawable_topic_label_bg_top;
    				} else if(labelName.equalsIgnoreCase(context.getString(R.string.topicPrime))) {
    					labelBgResId = R.drawable.drawable_topic_label_bg_prime;
    				} else {
    					labelBgResId = R.drawable.drawable_topic_label_bg_hot;
    				}
        			labelTextView.setBackgroundResource(labelBgResId);
        			
        			LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, labelHeight);
        			// subduct width used for label
        			int textViewMinWidth = labelName.length() * labelHeight + 5;
        			nameMaxWidth -= textViewMinWidth;
        			// Only labels after the first get a left margin, and that margin is also taken
        			// from the name's width.
        			if(labelsLayout.getChildCount() > 0) {
        				labelLayoutParams.leftMargin = textViewMargin;
        				nameMaxWidth -= textViewMargin;
        			}
        			labelsLayout.addView(labelTextView, labelLayoutParams);
        		}
        	}
    	}
    	
    	// topic name is limited to the remaining width
    	nameText.setMaxWidth(nameMaxWidth);
    }
    
    public void setTopicDividerVisible(boolean dividerVisible) {
    	if(dividerVisible) {
    		commentDivider.setVisibility(View.VISIBLE);
    	} else {
    		// INVISIBLE rather than GONE keeps the divider's space, so the row height stays the
    		// same either way.
    		commentDivider.setVisibility(View.INVISIBLE);
    	}
    }

}
