/*
 * Shows one post that is still being uploaded: a thumbnail of its first local picture, its text,
 * and a progress bar with a status line that follow the post's state. setSendingSection stores the
 * post and redraws through updateView, so each state change needs another setSendingSection call
 * to appear. The resend and cancel buttons share one listener built with this view, which can
 * reach the bound post through getSendingSection and the package-private buttonClickListener.
 */
package com.branoro.community.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branoro.community.model.SendingSection;
import com.branoro.mall.R;

import java.io.File;

public class CommunitySendingSectionItemView extends FrameLayout {
	
	private ImageView pictureView;
	private TextView textView;
	private ProgressBar progressBar;
	private ImageButton resendButton;
	private TextView stateText;
	
	private SendingSection sendingSection;
	
	/**
	 * Both the resend and cancel buttons use this one instance, so the handler must tell the two
	 * apart.
	 */
	private OnClickListener clickListener = new ResendClickHandler(this);
	SendingButtonListener buttonClickListener;
	
	public CommunitySendingSectionItemView(Context context) {
		super(context);
		initView(context, null, 0);
	}

	public CommunitySendingSectionItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs, 0);
	}

	public CommunitySendingSectionItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs, defStyle);
	}

	/**
	 * Expects sendingSection to be non-null; its only caller is setSendingSection, right after the
	 * field is assigned.
	 */
	private void updateView() {
		Context context = this.getContext();
		if(sendingSection.pictures != null && !sendingSection.pictures.isEmpty()) {
			pictureView.setVisibility(View.VISIBLE);
			
			// Only the first picture is previewed, loaded from its file path and center-cropped.
			String path = sendingSection.pictures.get(0).path;
            File imageFile = new File(path);
            com.bumptech.glide.Glide.with(context).load(imageFile).centerCrop().into(pictureView);
		} else {
			pictureView.setVisibility(View.GONE);
		}
		
		if(TextUtils.isEmpty(sendingSection.content)) {
			// INVISIBLE rather than GONE keeps the text's space, so the row keeps its layout when
			// a post has no text.
			textView.setVisibility(View.INVISIBLE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(sendingSection.content);
		}
		
		double progress;
		switch (sendingSection.state) {
		case Waiting:
			stateText.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			resendButton.setVisibility(View.GONE);
			break;
		case Sending:
			// The fraction of bytes sent: sentSize 250 of totalSize 1000 gives 0.25, which a bar
			// with max 100 shows as 25. A zero or negative total falls back to 0 instead of
			// dividing by zero.
			if(sendingSection.totalSize > 0) {
				progress = (double) sendingSection.sentSize / (double) sendingSection.totalSize;
			} else {
				progress = 0.0;
			}
			
			progressBar.setProgress((int)(progressBar.getMax() * progress));
			// The secondary progress is cleared because the Failed branch fills it; a post that is
			// sent again would otherwise keep the full secondary bar.
			progressBar.setSecondaryProgress(0);
			progressBar.setVisibility(View.VISIBLE);
			
			stateText.setText(R.string.sending);
			stateText.setTextColor(getResources().getColor(R.color.appTextColorSecondary));
			stateText.setVisibility(View.VISIBLE);
			resendButton.setVisibility(View.GONE);
			
			break;
		case Failed:
			// A failed upload shows an empty primary bar with a full secondary bar, the failure
			// text in the failure color, and the resend button.
			progressBar.setProgress(0);
			progressBar.setSecondaryProgress(progressBar.getMax());
			progressBar.setVisibility(View.VISIBLE);
			
			stateText.setVisibility(View.VISIBLE);
			stateText.setTextColor(getResources().getColor(R.color.communitySectionStateFailed));
			stateText.setText(R.string.sendFailure);
			resendButton.setVisibility(View.VISIBLE);
			
			break;
		}
	}
	
    private void initView(Context context, AttributeSet attrs, int defStyle){
    	inflate(context, R.layout.layout_community_sending_section_item, this);
    	pictureView = (ImageView)findViewById(R.id.viewPicture);
    	textView = (TextView)findViewById(R.id.viewText);
    	stateText = (TextView)findViewById(R.id.viewState);
    	resendButton = (ImageButton)findViewById(R.id.buttonResend);
    	resendButton.setOnClickListener(clickListener);
    	findViewById(R.id.buttonCancel).setOnClickListener(clickListener);
    	progressBar = (ProgressBar)findViewById(R.id.viewProgress);
    }
    
    public SendingSection getSendingSection() {
    	return sendingSection;
    }
    
    public void setOnButtonClickListener(SendingButtonListener buttonClickListener) {
    	this.buttonClickListener = buttonClickListener;
    }
	
    public void setSendingSection(SendingSection sendingSection) {
    	this.sendingSection = sendingSection;
    	
    	updateView();
    }
}
