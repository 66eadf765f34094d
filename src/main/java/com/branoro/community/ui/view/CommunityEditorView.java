/*
 * Composes a comment: a text field, an emoji button that switches between the soft keyboard and an
 * emoji panel, and a send button. The button is enabled only when the trimmed text is non-empty.
 * setEditState is the single place that moves between idle (1), typing (2) and emoji picking (3).
 * It shows or hides the keyboard and panel for the new state, then reports old and new states to
 * an optional listener. The send action is installed from outside through setOnSendClickListener.
 */
package com.branoro.community.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.util.ScreenUtils;
import com.branoro.mall.ui.view.emoji.EmojiPanelView;
import com.branoro.mall.ui.view.emoji.EmojiInputHelper;

public class CommunityEditorView extends FrameLayout {

    EditText editor;
    TextView outTextCount;
    EmojiPanelView emojiPanel;

    private ImageButton emojiButton;
    private TextView sendButton;

    // 1: idle, 2: typing text, 3: picking emoji
    private int editState;
    private EditorStateListener stateChangeListener;

    /**
     * Only afterTextChanged is used, to re-evaluate the send button after each edit.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSendButton();
        }
    };

    /**
     * The emoji button toggles 2 and 3; from any other state (idle, or the initial 0) it goes to
     * 2. The send button also gets this listener at first, but it does nothing until
     * setOnSendClickListener replaces it.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == emojiButton) {
                int newState = getCurrentEditState() == 2 ? 3 : 2;
                setEditState(newState);
            }
        }
    };

    public CommunityEditorView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public CommunityEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public CommunityEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        View.inflate(context, R.layout.layout_community_editor, this);
        // In a layout preview the fields stay null, so the setters below must not be called there.
        if (isInEditMode()) return;

        editor = (EditText) findViewById(R.id.viewEditor);
        editor.addTextChangedListener(textWatcher);

        outTextCount = (TextView) findViewById(R.id.viewOutTextCount);
        outTextCount.setVisibility(GONE);

        emojiButton = (ImageButton) findViewById(R.id.buttonAddEmoji);
        emojiButton.setOnClickListener(clickListener);

        sendButton = (TextView) findViewById(R.id.buttonSend);
        sendButton.setOnClickListener(clickListener);

        emojiPanel = (EmojiPanelView) findViewById(R.id.viewEmojiPanel);
        EmojiInputHelper.attach(editor, emojiPanel);
    }

    private void updateEmojiButton(boolean showEmojiPanel) {
        if (showEmojiPanel) {
            emojiButton.setImageResource(R.drawable.selector_keyboard_button);
            emojiPanel.setVisibility(VISIBLE);
        } else {
            emojiButton.setImageResource(R.drawable.icon_add_emoji);
            emojiPanel.setVisibility(GONE);
        }
    }

    /**
     * Whitespace-only text counts as empty: "  " trims to "" and keeps the button disabled.
     */
    final void updateSendButton() {
        if (TextUtils.isEmpty(editor.getText().toString().trim())) {
            sendButton.setEnabled(false);
        } else {
            sendButton.setEnabled(true);

        }
    }

    /**
     * Clearing the text already triggers the watcher; the explicit update keeps the button correct
     * even if that changes. Moving to idle hides both keyboard and panel.
     */
    public void reset() {
        editor.setText("");
        updateSendButton();
        setEditState(1);
    }

    /**
     * Does nothing when the state is unchanged, so listeners only see real transitions. editState
     * starts at 0, so the first call with 1 still hides the keyboard and panel and notifies the
     * listener.
     */
    public void setEditState(int newState) {
        if (editState != newState) {
            Context ctx = getContext();
            int oldState = editState;
            editState = newState;

            if (editState == 2) {
                updateEmojiButton(false);
                editor.requestFocus();
                ScreenUtils.showKeyboard(ctx, editor);
            } else if (editState == 3) {
                ScreenUtils.hideKeyboard(ctx, editor);
                // The panel is shown 100 ms after hiding the keyboard, likely so both are not laid
                // out at once; it is skipped if the state has changed again within that delay.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (editState == 3) {
                            updateEmojiButton(true);
                        }
                    }
                }, 100);
            } else {
                updateEmojiButton(false);
                ScreenUtils.hideKeyboard(ctx, editor);
            }

            // Fires right after the keyboard is shown or hidden, before the delayed panel update
            // for state 3 has run.
            if (stateChangeListener != null) {
                stateChangeListener.onEditStateChanged(oldState, editState);
            }
        }
    }

    public void hideKeyboard() {
        ScreenUtils.hideKeyboard(getContext(), editor);
    }

    public int getCurrentEditState() {
        return editState;
    }

    public Editable getText() {
        return editor.getText();
    }

    public void setHint(CharSequence hint) {
        editor.setHint(hint);
    }

    public void setOnEditorStateChangeListener(EditorStateListener listener) {
        stateChangeListener = listener;
    }

    /**
     * Replaces the internal listener on the send button; it does not chain to it.
     */
    public void setOnSendClickListener(OnClickListener listener) {
        sendButton.setOnClickListener(listener);
    }
}
