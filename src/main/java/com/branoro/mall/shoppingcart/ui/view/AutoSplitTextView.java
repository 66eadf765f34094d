/*
 * Rewraps its own text character by character so each line fits the view's inner width, inserting
 * explicit line breaks in place of word wrapping. onMeasure runs the split only when the view
 * already has a non-zero width and height and splitting is enabled, then measures with the
 * rewrapped text.
 */
package com.branoro.mall.shoppingcart.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.branoro.mall.util2.Logger;

public class AutoSplitTextView extends TextView {
    private boolean autoSplitEnabled = true;

    public AutoSplitTextView(Context context) {
        super(context);
    }

    public AutoSplitTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AutoSplitTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    private String splitText(TextView textView) {
        String text = textView.getText().toString();
        Paint paint = textView.getPaint();
        float viewWidth = (textView.getWidth() - textView.getPaddingLeft()) - textView.getPaddingRight();
        StringBuilder stringBuilder = new StringBuilder();
        // Carriage returns are dropped, and each original line is wrapped on its own, so existing
        // breaks are kept.
        for (String split : text.replaceAll("\r", "").split("\n")) {
            if (paint.measureText(split) <= viewWidth) {
                stringBuilder.append(split);
            } else {
                float f = 0.0f;
                int i = 0;
                while (i != split.length()) {
                    char charAt = split.charAt(i);
                    // A character that starts a line is always kept, so a glyph wider than the
                    // view still advances the loop instead of being retried forever.
                    boolean lineStart = f == 0.0f;
                    f += paint.measureText(String.valueOf(charAt));
                    if (f <= viewWidth || lineStart) {
                        stringBuilder.append(charAt);
                    } else {
                        stringBuilder.append("\n");
                        f = 0.0f;
                        // Steps back so the same character is measured again as the first one on
                        // the new line; for width 100 and 30-pixel characters, abcd becomes abc, a
                        // break, then d.
                        i--;
                    }
                    i++;
                }
            }
            stringBuilder.append("\n");
        }
        // Every line got a trailing break above; the last one is removed unless the source text
        // itself ended with a break.
        if (!text.endsWith("\n")) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.debug("AutoSplit", "onMeasure:getWidth()=" + getWidth());
        if (getWidth() > 0 && getHeight() > 0 && this.autoSplitEnabled) {
            String splitText = splitText(this);
            Logger.debug("AutoSplit", "newText:" + splitText);
            if (!TextUtils.isEmpty(splitText)) {
                setText(splitText);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAutoSplitEnabled(boolean autoSplitEnabled) {
        this.autoSplitEnabled = autoSplitEnabled;
    }
}
