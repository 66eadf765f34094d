/*
 * A loading panel that starts its frame animation once when built and is then only shown or hidden
 * by changing visibility; it starts out hidden.
 */
package com.branoro.mall.base.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.branoro.mall.R;

public class LoadingDataView extends FrameLayout {

    public LoadingDataView(Context context) {
        super(context);
        initView(context);
    }

    public LoadingDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.view_loading_data, this);

        final ImageView loadingView = (ImageView) findViewById(R.id.loadingImageView);
        // The cast requires the layout's image to hold an AnimationDrawable. The animation is
        // started only here; show and hide neither restart nor stop it.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getDrawable();
        animationDrawable.start();

        hide();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

}
