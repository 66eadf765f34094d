/*
 * Inflates a notice layout and keeps its text view, which setNoticeText fills with the given
 * notice text. The second argument of setNoticeText is not read.
 */
package com.branoro.mall.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branoro.mall.R;

public class MallNoticeView extends FrameLayout {

    public MallNoticeView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public MallNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public MallNoticeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private TextView noticeText;
    
    private void initView(Context context, AttributeSet attrs, int defStyle) {
        View.inflate(context, R.layout.layout_mall_notice, this);
        noticeText = (TextView) findViewById(R.id.viewNoticeText);
    }

    /**
     * @param noticeText 通知简要内容
     * @param extendText 扩展信息（暂未使用）
     */
    public void setNoticeText(String noticeText, String extendText) {

        this.noticeText.setText(noticeText);
    }

}
