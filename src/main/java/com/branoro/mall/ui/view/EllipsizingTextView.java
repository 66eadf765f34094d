/*
 * Shows text cut to a line limit and ends it with "..." added by hand. Setting text or the limit
 * only stores the full text and marks the view pending. The next onDraw lays that text out at the
 * view's inner width, drops words until the text plus "..." fits, and puts the result back through
 * setText. The updatingText flag stops that inner setText from replacing the stored full text.
 * Listeners are told each time the ellipsized state flips.
 */
package com.branoro.mall.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EllipsizingTextView extends TextView {
    // 监听器列表
    private final List listeners = new ArrayList();
    // 行数
    private int maxLines;
    // 行间距乘数
    private float lineSpacingMultiplier = 1.0f;
    // 行间距增加
    private float lineSpacingExtra = 0.0f;
    // 是否显示省略号
    private boolean ellipsized;
    // 省略号效果是否需要后期进行
    private boolean pendingEllipsize;
    // 文本是否更改
    private boolean updatingText;
    // 内容文本
    private String originalText;

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 构建布局
     * @see android.text.Layout
     */
    private Layout buildLayout(String text) {
        // Width leaves out left and right padding, so lines break where the drawn text area ends;
        // spacing is read from the TextView getters so the line count uses the spacing the view
        // draws with.
        return new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), false);
    }

    /**
     * 处理布局文本
     */
    private void ellipsizeText() {
        // 获取最大行数
        int maxLines = getMaxLines();
        // 当前内容
        String text = originalText;
        // 是否显示省略号
        boolean ellipsized = false;

        // 行数不是无限制
        if (maxLines > 0) {
            // 获取文本布局
            Layout layout = buildLayout(text);
            // 获取当前行数
            int lineCount = layout.getLineCount();
            // 如果超过最大行数，则显示省略号
            if (lineCount > maxLines) {
                // 截取到最后一行末尾并去除首尾空格
                text = originalText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
                // 当布局超过限制行数时
                while (buildLayout(text + "...").getLineCount() > maxLines) {
                    // 最后一个空格的位置
                    int lastSpaceIndex = text.lastIndexOf(' ');
                    // 没有空格
                    if (lastSpaceIndex == -1) {
                        if (text.length() == 0) {
                            break;
                        }
                        lastSpaceIndex = text.length() - 1;
                    }
                    // 截取字符数
                    text = text.substring(0, lastSpaceIndex);
                }
                // 补全...
                text = text + "...";
                // 显示省略号
                ellipsized = true;
            }
        }

        // 是否相同
        if (!text.equals(getText())) {
            // Set before setText because onTextChanged runs inside that call; without it the
            // shortened text would overwrite originalText and the full text would be lost for
            // later cuts.
            updatingText = true;
            try {
                // 设置文本，会触发onTextChange方法
                setText(text);
            } finally {
                // Cleared in finally so a failing setText can't leave every later text change
                // ignored.
                updatingText = false;
            }
        }
        // 完成文本处理
        pendingEllipsize = false;

        // 是否要调用省略号状态更改事件
        if (ellipsized != this.ellipsized) {
            // Listeners fire only when the state flips, not on every pass.
            this.ellipsized = ellipsized;
            for (EllipsizeListener listener : (List<EllipsizeListener>) listeners) {
                listener.onEllipsizeChanged(ellipsized);
            }
        }
    }

    @Override
    public int getMaxLines() {
        // Returns the copy kept by this class's setMaxLines; it starts at 0, and ellipsizeText
        // treats 0 or less as no limit.
        return maxLines;
    }

    /**
     * Cutting waits for drawing so buildLayout sees the final width; super.setEllipsize is called
     * directly because this class's own setEllipsize does nothing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 如果应用省略号等待完成
        if (pendingEllipsize) {
            // 清除当前的省略号效果
            super.setEllipsize(null);
            // 重新设置省略号效果
            ellipsizeText();
        }
        //调用默认绘制事件
        super.onDraw(canvas);
    }

    /**
     * 文本内容被改变时调用
     */
    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before,
                                 final int after) {
        super.onTextChanged(text, start, before, after);
        // 如果不是正在更改文本
        if (!updatingText) {
            // Only text set from outside reaches here; it becomes the new full text and is cut on
            // the next draw.
            originalText = text.toString();
            pendingEllipsize = true;
        }
    }

    /**
     * 不需要实现这个方法
     */
    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
    }

    /**
     * 设置行间距
     */
    @Override
    public void setLineSpacing(float add, float multiplier) {
        // Keeps a copy in this class's fields and passes the values on to TextView, whose getters
        // buildLayout reads.
        lineSpacingExtra = add;
        lineSpacingMultiplier = multiplier;
        super.setLineSpacing(add, multiplier);
    }

    /**
     * 设置最大行数
     */
    @Override
    public void setMaxLines(int maxLines) {
        // TextView still gets the limit and getMaxLines returns the stored copy; marking pending
        // makes the next draw cut the original text again for the new limit.
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        pendingEllipsize = true;
    }
}
