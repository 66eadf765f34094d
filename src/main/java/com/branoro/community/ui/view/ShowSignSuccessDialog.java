/*
 * Dialog that shows one of two tip strings and an optional HTML-formatted recommendation, with
 * award, send and cancel buttons each bound to a handler built with this dialog. The constructor
 * builds the content once through initView. setSignResult then stores the listener, the result and
 * the tip choice in package-private fields those handlers can read, and redraws the text.
 */
package com.branoro.community.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branoro.community.model.SignInfo;
import com.branoro.mall.R;

public class ShowSignSuccessDialog extends Dialog {
	
	/**
	 * Kept so updateContent can look up strings after construction.
	 */
	private Context context;
	private Button sendButton;
	private TextView tipText;
	private TextView recommendContentText;
	private TextView recommendView;
	
	SignSuccessListener listener;
	SignInfo signResult;
	private boolean showSecondTip;

	public ShowSignSuccessDialog(Context context) {
		super(context, R.style.AppDialog);
		initView(context);
	}
	
	private void updateContent() {
		if(showSecondTip) {
			tipText.setText(context.getString(R.string.sign_success_tip2));
		} else {
			tipText.setText(context.getString(R.string.sign_success_tip1));
		}
		
		// A null result or an empty recommendation hides the recommendation block, keeping its
		// space, and clears its text so a reused dialog does not show the previous recommendation.
		if(signResult == null || TextUtils.isEmpty(signResult.recommendContent)) {
			recommendView.setVisibility(View.INVISIBLE);
			recommendContentText.setText("");
			return;
		}
		recommendView.setVisibility(View.VISIBLE);
		// Title and content are inserted into a resource format string and the result is parsed as
		// HTML, so markup in either field is rendered.
		String recommendContent = context.getString(R.string.sign_success_recommend_content, 
				signResult.recommendTitle, signResult.recommendContent);
		recommendContentText.setText(Html.fromHtml(recommendContent));
	}

	private void initView(Context context) {
		// Tapping outside the dialog does not close it.
		setCanceledOnTouchOutside(false);
		
		this.context = context;
		View view = View.inflate(this.context, R.layout.dialog_show_sign_success, null);
		sendButton = (Button)view.findViewById(R.id.buttonSend);
		tipText = (TextView)view.findViewById(R.id.signSuccessTip);
		recommendContentText = (TextView)view.findViewById(R.id.recommendContentText);
		recommendView = (TextView)view.findViewById(R.id.viewRecommend);
		
		view.findViewById(R.id.buttonAward).setOnClickListener(new AwardClickHandler(this));
		sendButton.setOnClickListener(new SendClickHandler(this));
		view.findViewById(R.id.buttonCancel).setOnClickListener(new CancelClickHandler(this));
		
		setContentView(view);
	}
	
	public void setSignResult(boolean showSecondTip, SignInfo result, SignSuccessListener listener) {
		this.listener = listener;
		this.signResult = result;
		this.showSecondTip = showSecondTip;
		updateContent();
	}
}
