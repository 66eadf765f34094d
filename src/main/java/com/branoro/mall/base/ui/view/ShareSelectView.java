/*
 * A share panel that inflates view_share_popup_window into itself and keeps its five image buttons
 * and its text cancel button. Each button has a setter for its click listener. On each layout
 * where this view's bounds change, onLayout computes one square size from the viewItems container
 * width and applies it to the five image buttons.
 */
package com.branoro.mall.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branoro.mall.R;

public class ShareSelectView extends FrameLayout {
	private ImageButton wechatSessionButton;
	private ImageButton wechatTimelineButton;
	private ImageButton sinaWeiboButton;
	private ImageButton qqButton;
	private ImageButton qZoneButton;
	private TextView cancelButton;

	public ShareSelectView(Context context) {
		super(context);
		initViews(context, null, 0);
	}

	public ShareSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs, 0);
	}

	public ShareSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context, attrs, defStyleAttr);
	}

	private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
		View contentView = View.inflate(context, R.layout.view_share_popup_window, this);
		// The casts assume the layout contains all six ids with these types. A missing id leaves
		// its field null, and that button's setter would then throw.
		wechatSessionButton = (ImageButton) contentView.findViewById(R.id.viewButtonWeChatSession);
		wechatTimelineButton = (ImageButton) contentView.findViewById(R.id.viewButtonWeChatTimeline);
		sinaWeiboButton = (ImageButton) contentView.findViewById(R.id.viewButtonSinaWeibo);
		qqButton = (ImageButton) contentView.findViewById(R.id.viewButtonQQ);
		qZoneButton = (ImageButton) contentView.findViewById(R.id.viewButtonQZone);
		cancelButton = (TextView) contentView.findViewById(R.id.viewButtonCancel);
	}

	private void setButtonSize(ImageButton button, int size) {
		// Relies on the layout params the inflated buttons already have from their parent.
		// setLayoutParams then requests a new layout.
		ViewGroup.LayoutParams params = button.getLayoutParams();
		params.width = size;
		params.height = size;
		button.setLayoutParams(params);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Sizes are recomputed only when this view's bounds change, and the extra pass requested
		// by setButtonSize runs with changed false while the bounds stay the same. Example: a 720
		// px container with 10 px item spacing gives 720/4 - 20 = 160 px buttons.
		if (changed) {
			View items = findViewById(R.id.viewItems);
			int containerWidth = items.getWidth();

			int itemSpaceSize = getContext().getResources().getDimensionPixelSize(R.dimen.sharePopupWindowItemSpacing);
			int itemSize = (containerWidth / 4) - (itemSpaceSize * 2);

			setButtonSize(wechatSessionButton, itemSize);
			setButtonSize(wechatTimelineButton, itemSize);

			setButtonSize(sinaWeiboButton, itemSize);

			setButtonSize(qqButton, itemSize);
			setButtonSize(qZoneButton, itemSize);
		}
	}

	/**
	 * Each setter forwards to the button found in initViews and replaces any earlier listener on
	 * it.
	 */
	public void setOnCancelClick(OnClickListener onClickListener) {
		cancelButton.setOnClickListener(onClickListener);
	}

	public void setOnQQClick(OnClickListener onClickListener) {
		qqButton.setOnClickListener(onClickListener);
	}

	public void setOnQZoneClick(OnClickListener onClickListener) {
		qZoneButton.setOnClickListener(onClickListener);
	}

	public void setOnSinaWeiboClick(OnClickListener onClickListener) {
		sinaWeiboButton.setOnClickListener(onClickListener);
	}

	public void setOnWeChatSessionClick(OnClickListener onClickListener) {
		wechatSessionButton.setOnClickListener(onClickListener);
	}

	public void setOnWeChatTimelineClick(OnClickListener onClickListener) {
		wechatTimelineButton.setOnClickListener(onClickListener);
	}
}
