/*
 * Error panel that starts hidden, is shown by showError together with a reload callback, and hides
 * itself again after the reload view is tapped.
 */
package com.branoro.mall.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.branoro.mall.R;

/**
 * 统一展示加载错误信息
 */
public class LoadErrorView extends FrameLayout {

    /**
     * 重载事件
     */
    public interface OnReloadListener {
        /**
         * 重载事件动作
         */
        void onReload();
    }

    public LoadErrorView(Context context) {
        super(context);
        initView(context);
    }

    public LoadErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private OnReloadListener reloadListener;

    private void initView(Context context) {
        View.inflate(context, R.layout.view_load_error, this);
        View reloadView = findViewById(R.id.no_data_reload);
        reloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing and the panel stays visible. With a
                // listener set, the listener runs first and the panel then hides, so a listener
                // that calls showError again still ends hidden.
                if (reloadListener != null) {
                    reloadListener.onReload();
                    hide();
                }
            }
        });
        // Hidden from construction, so placing the view in a layout shows nothing until showError
        // is called.
        hide();
    }

    public void hide() {
        this.setVisibility(View.GONE);
    }

    /**
     * Replaces any earlier listener before the panel is shown.
     */
    public void showError(OnReloadListener reloadListener) {
        this.reloadListener = reloadListener;
        this.setVisibility(View.VISIBLE);
    }

    /**
     * Only sets the callback; visibility is left unchanged.
     */
    public void setOnReloadListener(OnReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

}
