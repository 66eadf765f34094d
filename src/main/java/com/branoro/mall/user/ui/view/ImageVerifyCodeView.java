/*
 * Compound view for an image captcha: a text input, the captcha picture, a change button that
 * reloads the picture, and cancel and next buttons whose listeners the host sets. The scene set by
 * setScene is passed unchanged to the loader on each refreshCode, so it should be set before the
 * first refresh.
 */
package com.branoro.mall.user.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.branoro.mall.R;
import com.branoro.mall.user.data.ImageCaptchaLoader;
import com.branoro.mall.user.model.PayPasswordAction;
import com.branoro.mall.util2.ClickUtils;

public class ImageVerifyCodeView extends FrameLayout {

    private ImageView codeImage;
    private EditText codeInput;
    private PayPasswordAction scene;

    public ImageVerifyCodeView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public ImageVerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public ImageVerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.layout_image_verify_code, this);
        // In the layout editor only the layout is inflated; the fields stay null there.
        if (!isInEditMode()) {
            codeInput = (EditText) findViewById(R.id.viewImageVCode);
            codeImage = (ImageView) findViewById(R.id.viewImageVCodePicture);
            findViewById(R.id.viewButtonChange).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards against quick repeated taps reloading the picture twice.
                    if (!ClickUtils.isDoubleClick()) {
                        refreshCode();
                    }
                }
            });
        }
    }

    public void refreshCode() {
        // Passes the scene as currently held, null if setScene was never called.
        ImageCaptchaLoader.loadCaptcha(getContext(), scene, codeImage);
    }

    /**
     * Returns the raw typed text, without trimming.
     */
    public String getImageVCode() {
        return codeInput.getText().toString();
    }

    public void setImageVCode(String code) {
        codeInput.setText(code);
    }

    public void setOnButtonCancelClickListener(OnClickListener listener) {
        // Looks the button up on each call, so it can be set any time after construction.
        findViewById(R.id.viewButtonCancel).setOnClickListener(listener);
    }

    public void setOnButtonNextClickListener(OnClickListener listener) {
        findViewById(R.id.viewButtonNext).setOnClickListener(listener);
    }

    public void setScene(PayPasswordAction scene) {
        this.scene = scene;
    }
}
