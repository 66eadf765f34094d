/*
 * An EditText that renders emoji in its text at a size tied to the font size. init sets the emoji
 * size from the text size, then runs EmojiHelper.addEmojis over the whole text. Each later edit is
 * processed only over its changed range. setTextSize runs the whole text through again.
 */
package com.branoro.mall.ui.view.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiEditText extends EditText {

    private int emojiSize;

    public EmojiEditText(Context context) {
        super(context);
        init(context, null, 0);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void setEmojiSize(int emojiSize) {
        this.emojiSize = emojiSize;
    }

    public void init(Context context, AttributeSet attrs, int defStyle) {
        float textSize = getTextSize();
        // Adds 8 to the rounded text size in pixels. Example: a 42.4px text size rounds to 42 and
        // gives an emoji size of 50.
        setEmojiSize(Math.round(textSize) + 8);
        EmojiHelper.addEmojis(getContext(), getText(), getEmojiSize());
    }

    public int getEmojiSize() {
        return emojiSize;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (emojiSize == 0) {
            // Called from the superclass constructor; init scans the whole text once the size is set.
            return;
        }
        // Only the changed run, lengthAfter characters from start, is scanned.
        EmojiHelper.addEmojis(getContext(), getText(), getEmojiSize(), start,
                lengthAfter);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        EmojiHelper.addEmojis(getContext(), getText(), getEmojiSize());
    }
}
