/*
 * Shows emoji in an editable field as image spans whose size is the text size in pixels plus 8.
 * init works out that size once and then spans the whole text. Each later edit re-spans only the
 * range that changed, and setTextSize re-spans the whole text using the size init stored.
 */
package com.branoro.mall.base.ui.view.emoji;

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

    public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void setEmojiSize(int emojiSize) {
        this.emojiSize = emojiSize;
    }

    public void init(Context context, AttributeSet attrs, int defStyle) {
        // getTextSize returns pixels, so a 42.0 px font gives an emoji size of 42 + 8 = 50.
        setEmojiSize(Math.round(getTextSize()) + 8);
        // Text set by the superclass constructor was spanned while the size was still 0.
        EmojiSpanner.applyEmojis(getContext(), getText(), getEmojiSize());
    }

    public int getEmojiSize() {
        return emojiSize;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Only the changed range is rescanned; typing two characters at offset 5 rescans offsets 5
        // to 7, and a pure deletion has lengthAfter 0, which applyEmojis ignores.
        EmojiSpanner.applyEmojis(getContext(), getText(), getEmojiSize(), start, lengthAfter);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // The size is not recomputed here; the whole text is re-spanned with the value init
        // stored.
        EmojiSpanner.applyEmojis(getContext(), getText(), getEmojiSize());
    }
}
