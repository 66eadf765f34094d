/*
 * Shows text with emoji drawn as image spans, sized at the text size in pixels plus 8. Each
 * non-empty text passed to setText becomes a SpannableString with the spans applied before the
 * superclass gets it. init and setTextSize both feed the current text back through setText, so the
 * spans are applied again.
 */
package com.branoro.mall.base.ui.view.emoji;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiTextView extends TextView {
    private int emojiSize;

    public EmojiTextView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        setEmojiSize(Math.round(getTextSize()) + 8);
        // setText already ran during the superclass constructor while emojiSize was still 0;
        // running it again applies spans at the real size.
        setText(getText());
    }

    private void setEmojiSize(int emojiSize) {
        this.emojiSize = emojiSize;
    }

    public int getEmojiSize() {
        return emojiSize;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null or empty text is passed on unchanged and never reaches the spanner.
        if (TextUtils.isEmpty(text)) {
            super.setText(text, type);
        } else {
            // A plain CharSequence is copied into a SpannableString. The text passed back in by
            // init and setTextSize is re-spanned, with its old EmojiSpans removed first.
            SpannableString spannable = SpannableString.valueOf(text);
            EmojiSpanner.applyEmojis(getContext(), spannable, getEmojiSize());
            super.setText(spannable, type);
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // The size stored by init is reused here, because emojiSize is not recomputed.
        setText(getText());
    }
}
