/*
 * Verification-code input block: inflates a layout with a code text box, a code image and change,
 * cancel and next buttons. The image address must be given with setImageVCodeUrl before
 * loadVerifyImage. That method turns it into a full URL with AppUtils2.buildUrl and loads it with
 * Glide, skipping Glide's memory cache. The change button gets a ChangeCodeClickListener built
 * with this view.
 */
package com.branoro.mall.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.branoro.mall.R;
import com.branoro.mall.utils.AppUtils2;

public class ImageVerifyView extends FrameLayout {

	/** 验证码输入框 */
	private EditText verifyCodeEdit;
	/** 读取验证码图片 */
	private ImageView verifyCodePicture;
	/** 验证码图片地址 */
	private String imageVCodeUrl;
	
	public ImageVerifyView(Context context) {
		super(context);
        init(context, null, 0);
	}

	public ImageVerifyView(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(context, attrs, 0);
	}

	public ImageVerifyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        init(context, attrs, defStyle);
	}
	
	/**
	 * 初始化
	 * @param context 上下文
	 * @param defaultStyle 默认风格
	 */
	private void init(Context context, AttributeSet attrs, int defaultStyle) {
		View.inflate(context, R.layout.layout_image_verify_code, this);
		
		// Edit Preview
		if (isInEditMode()) {
			// Returns before any children are bound, so in the layout editor verifyCodeEdit and
			// verifyCodePicture stay null.
			return;
		}
		
		verifyCodeEdit = (EditText) findViewById(R.id.viewImageVCode);
		verifyCodePicture = (ImageView) findViewById(R.id.viewImageVCodePicture);
		
		View viewChange = findViewById(R.id.viewButtonChange);
		viewChange.setOnClickListener(new ChangeCodeClickListener(this));
	}
	
	/**
	 * 读取验证码图片
	 */
	public void loadVerifyImage() {
		String url = AppUtils2.buildUrl(imageVCodeUrl);
		Glide.with(getContext()).load(url).skipMemoryCache(true).into(verifyCodePicture);
	}
	
	public String getImageVCode() {
		// Returns the text exactly as typed, without trimming.
		return verifyCodeEdit.getText().toString();
	}
	
	public void setImageVCode(String code) {
		verifyCodeEdit.setText(code);
	}
	
	public void setImageVCodeUrl(String url) {
		imageVCodeUrl = url;
	}
	
	public void setOnButtonCancelClickListener(View.OnClickListener listener) {
		// The button is looked up on each call, so this works any time after construction and
		// replaces any earlier listener.
		View viewCancel = findViewById(R.id.viewButtonCancel);
		viewCancel.setOnClickListener(listener);
	}
	
	public void setOnButtonNextClickListener(View.OnClickListener listener) {
		View viewNext = findViewById(R.id.viewButtonNext);
		viewNext.setOnClickListener(listener);
	}
	
}
