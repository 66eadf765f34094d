/*
 * Notice bar that inflates layout_mall_notice and shows a line of text in its viewNoticeText
 * child.
 */
package com.branoro.mall.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branoro.mall.R;

public class MallNoticeView extends FrameLayout {

	/** 商城信息 */
	private TextView noticeText;

	public MallNoticeView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public MallNoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public MallNoticeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		// inflate attaches the layout to this view, so findViewById below can find the child.
		inflate(context, R.layout.layout_mall_notice, this);
		noticeText = (TextView) findViewById(R.id.viewNoticeText);
	}

	public void setNoticeText(String noticeText, String url) {
		this.noticeText.setText(noticeText);
	}

}
