/*
 * A TextView whose text passes through EmojiHelper.addEmojis whenever it is set. Non-empty text is
 * turned into a SpannableString, processed with the emoji size, and then handed to the superclass.
 * init and setTextSize set the current text again so it goes through that step.
 */
package com.branoro.mall.ui.view.emoji;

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

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        float textSize = getTextSize();
        // Example: a 30.6px text size rounds to 31 and gives an emoji size of 39.
        setEmojiSize(Math.round(textSize) + 8);
        // Text set by the superclass constructor was wrapped before the emoji size was known.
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
        // Null or empty text goes straight to the superclass without the emoji step.
        if (TextUtils.isEmpty(text)) {
            super.setText(text, type);
        } else {
            SpannableString originText = SpannableString.valueOf(text);
            EmojiHelper.addEmojis(getContext(), originText,
                    getEmojiSize());
            super.setText(originText, type);
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Setting the current text again sends it back through the emoji step in setText.
        setText(getText());
    }
}
