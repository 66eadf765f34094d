/*
 * Shows a verification-code picture loaded from a caller-set URL, next to a text input whose
 * content the caller can read or set. A change button reloads the picture, while the cancel and
 * next buttons take listeners from outside. setImageVCodeUrl must be called before loadImageVCode,
 * and each load fetches the picture anew.
 */
package com.branoro.mall.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branoro.mall.R;
import com.branoro.mall.util2.AppUtils;
import com.branoro.mall.util2.ClickUtils;

public class ImageVerifyView extends FrameLayout {

    private EditText vCodeInput;

    private ImageView vCodeImage;

    public ImageVerifyView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public ImageVerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public ImageVerifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        View.inflate(context, R.layout.layout_image_verify_code, this);

        // In the layout editor only the layout is inflated; the fields stay null and the change
        // button gets no handler.
        if (!isInEditMode()) {
            vCodeInput = (EditText) findViewById(R.id.viewImageVCode);
            vCodeImage = (ImageView) findViewById(R.id.viewImageVCodePicture);

            findViewById(R.id.viewButtonChange).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that ClickUtils.isDoubleClick() flags are dropped, so fast repeated
                    // taps do not start several loads.
                    if (!ClickUtils.isDoubleClick()) {
                        loadImageVCode();
                    }
                }
            });
        }
    }

    private String imageVCodeUrl;

    public void loadImageVCode() {
        // The URL goes through AppUtils.appendCurrentNonce before loading, and that result is the
        // address Glide requests.
        String requestUrl = AppUtils.appendCurrentNonce(imageVCodeUrl);
        // Disk and memory caches are both off, so Glide requests the picture each time instead of
        // reusing the previous one.
        Glide.with(getContext())
        .load(requestUrl)
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .skipMemoryCache(true)
        .into(vCodeImage);
    }

    public String getImageVCode() {
        return vCodeInput.getText().toString();
    }

    public void setImageVCode(String vCode) {
        vCodeInput.setText(vCode);
    }

    public void setImageVCodeUrl(String url) {
        this.imageVCodeUrl = url;
    }

    /**
     * The button is looked up on every call; each call replaces the listener set before.
     */
    public void setOnButtonCancelClickListener(OnClickListener onClickListener) {
        findViewById(R.id.viewButtonCancel).setOnClickListener(onClickListener);
    }

    public void setOnButtonNextClickListener(OnClickListener onClickListener) {
        findViewById(R.id.viewButtonNext).setOnClickListener(onClickListener);
    }

}
