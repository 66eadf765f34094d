/*
 * Shows a tip banner with a title and message inflated from a layout and can hide itself after a
 * timeout. showTip sets both texts and calls show, which cancels any pending hide before making
 * the view visible and, for a positive timeout, posts a new hide task to the view's message queue.
 */
package com.branoro.mall.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.mall.R;

public class TopTipView extends FrameLayout {

    private ImageView icon;
    private TextView title;
    private TextView message;

    public TopTipView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public TopTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public TopTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    private void show(long showTime) {
        // Dropping the earlier hide first gives a new tip its full timeout; e.g. a 3000 ms tip
        // shown 2 s after another is not cut off 1 s later.
        removeCallbacks(hideTask);
        setVisibility(View.VISIBLE);
        // A timeout of zero or less posts no hide, so the tip stays visible.
        if (showTime > 0) {
            postDelayed(hideTask, showTime);
        }
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.layout_top_tip, this);
        icon = (ImageView) findViewById(R.id.viewIcon);
        title = (TextView) findViewById(R.id.viewTitle);
        message = (TextView) findViewById(R.id.viewMessage);
    }

    public void showTip(int titleId, int messageId, long dismissTimeout) {
        title.setText(titleId);
        message.setText(messageId);
        show(dismissTimeout);
    }

}
