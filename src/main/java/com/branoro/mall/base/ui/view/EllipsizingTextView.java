/*
 * Truncates its own text to the max line count and appends "...", cutting at word boundaries.
 * onTextChanged keeps the untruncated text and marks it for work, as does setMaxLines. onDraw then
 * runs ellipsize, when the view's width is known, and re-measures with a StaticLayout built from
 * the same paint, width and line spacing. The settingText flag keeps ellipsize's own setText from
 * overwriting the saved full text. Registered listeners hear only when the truncated state flips.
 */
package com.branoro.mall.base.ui.view;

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

    /**
     * Interface definition for a callback to be invoked when an ellipsize
     * status change will occur.
     */
    public interface EllipsizeListener {

        /**
         * Called when an ellipsize status will change. This method is called
         * just before the TextView is going to ellipsize or stop ellipsizing
         * the last rendering pass.
         *
         * @param ellipsized Will be <tt>true</tt> if the text will be ellipsized.
         */
        void onEllipsizeChanged(boolean ellipsized);

    }

    private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<EllipsizeListener>();
    private boolean ellipsized;
    /**
     * True only while ellipsize is writing the shortened text, so onTextChanged ignores that
     * change.
     */
    private boolean settingText;
    /**
     * The untruncated text, which is always used as the source when truncation is redone.
     */
    private String fullText;
    private boolean ellipsizePending;
    private int maxLines;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // Ellipsize settings are not respected
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // Cached so createLayout wraps lines the same way the view does; otherwise line counts
        // could disagree.
        this.lineSpacingExtra = add;
        this.lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    private Layout createLayout(String text) {
        // Width excludes horizontal padding to match the area the text is drawn in.
        return new StaticLayout(text, getPaint(),
                getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier,
                lineSpacingExtra, false);
    }

    private void ellipsize() {
        final int maxLines = getMaxLines();
        String text = fullText;
        boolean ellipsized = false;
        // getMaxLines returns -1 when no positive limit is set, and then the full text is shown.
        if (maxLines != -1) {
            Layout layout = createLayout(text);
            if (layout.getLineCount() > maxLines) {
                // Keeps the text up to the end of the last allowed line; for maxLines 2, that is
                // the end of line index 1.
                text = fullText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
                // Drops the last word until the text plus "..." fits; with no space left, it drops
                // one character, and it stops at an empty string.
                while (createLayout(text + "...").getLineCount() > maxLines) {
                    int lastSpace = text.lastIndexOf(' ');
                    if (lastSpace == -1) {
                        if (text.length() == 0) {
                            break;
                        }
                        lastSpace = text.length() - 1;
                    }
                    text = text.substring(0, lastSpace);
                }
                text = text + "...";
                ellipsized = true;
            }
        }
        // Skips setText when nothing changed, avoiding another layout pass and another text-change
        // callback.
        if (!text.equals(getText())) {
            settingText = true;
            try {
                setText(text);
            } finally {
                settingText = false;
            }
        }

        ellipsizePending = false;
        // Listeners fire only on a change between truncated and full text, not on every redraw.
        if (ellipsized != this.ellipsized) {
            this.ellipsized = ellipsized;
            for (EllipsizeListener listener : ellipsizeListeners) {
                listener.onEllipsizeChanged(ellipsized);
            }
        }
    }

    @Override
    public int getMaxLines() {
        // Zero or negative stored values mean no limit.
        return maxLines > 0 ? maxLines : -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (ellipsizePending) {
            // Clears any framework ellipsizing, since setEllipsize is disabled in this class, so
            // it does not interfere with the manual truncation.
            super.setEllipsize(null);
            ellipsize();
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        if (!settingText) {
            fullText = text.toString();
            ellipsizePending = true;
        }
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        // A new limit needs truncation redone on the next draw.
        ellipsizePending = true;
    }

}
