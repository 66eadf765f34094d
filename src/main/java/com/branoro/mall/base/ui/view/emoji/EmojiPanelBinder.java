/*
 * Connects an emoji panel to a text field. A picked emoji is inserted at the cursor, and the
 * delete button sends a DEL key-down event so the field deletes just as it would for a key press.
 */
package com.branoro.mall.base.ui.view.emoji;

import android.text.Editable;
import android.view.KeyEvent;
import android.widget.EditText;

public class EmojiPanelBinder {
    public static void bindEditText(final EditText editText,
                                    EmojiPanelView emojiPanelView) {
        emojiPanelView.setOnEmojiClickListener(new EmojiPanelView.OnEmojiClickListener() {
            @Override
            public void onEmojiClicked(EmojiPanelView panel, Emoji emoji) {
                int cursor = editText.getSelectionStart();
                Editable text = editText.getText();
                // Inserts at the selection start and does not replace any selected range.
                text.insert(cursor, emoji.text);
            }

            @Override
            public void onDeleteClicked(EmojiPanelView panel) {
                // A single key-down event is sent and the field handles it through its normal key
                // processing.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                editText.dispatchKeyEvent(event);
            }
        });
    }
}
