/*
 * Comment input bar that switches between a default state, a soft-keyboard state and an
 * emoji-panel state, and reports each change to an optional state listener. A TextWatcher recounts
 * the trimmed text after every edit, shows an over-limit counter past 200 characters, and enables
 * the send button only for non-blank text. The emoji button toggles between the keyboard and emoji
 * states. Callers supply the send action through setOnSendClickListener, read the text through
 * getText, and call clear to reset.
 */
package com.branoro.mall.community.ui.view;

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
import com.branoro.mall.base.ui.view.emoji.EmojiPanelBinder;
import com.branoro.mall.base.ui.view.emoji.EmojiPanelView;
import com.branoro.mall.util2.ScreenUtils;

public class CommunityEditorView extends FrameLayout {

    /**
     * Current state, one of the EDIT_STATE constants once set. It starts at 0, which matches none
     * of them, so the first setEditState call always goes through.
     */
    private int editState;
    private OnEditorStateChangeListener stateListener;

    private EditText editor;
    private TextView outCountText;
    private EmojiPanelView emojiPanel;
    private ImageButton emojiButton;
    private TextView sendButton;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Counts the trimmed text, so leading and trailing spaces do not count toward the 200
            // limit. The counter shows the overflow as a negative number: 205 characters displays
            // -5.
            int textCount = editor.getText().toString().trim().length();
            if (textCount > 200) {
                int more = 200 - textCount;
                String showText = String.valueOf(more);
                outCountText.setVisibility(VISIBLE);
                outCountText.setText(showText);
            } else {
                outCountText.setVisibility(GONE);
            }

            // Runs on every edit, so the send button always reflects whether the text is blank.
            updateSendButton();
        }
    };

    /**
     * initView gives the send button this listener at first, but its id matches no case, so it
     * does nothing until setOnSendClickListener replaces it.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonAddEmoji:
                    // A visible panel means the emoji state is active, so a tap switches back to
                    // the keyboard; otherwise the tap opens the panel.
                    if (emojiPanel.getVisibility() == VISIBLE) {
                        setEditState(EDIT_STATE_KEYBOARD);
                    } else {
                        setEditState(EDIT_STATE_EMOJI);
                    }
                    break;
                default:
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
        inflate(context, R.layout.layout_community_editor, this);

        // In layout-editor preview only the layout is inflated; the child lookups and listener
        // setup below are skipped.
        if (isInEditMode()) {
            return;
        }

        editor = (EditText) findViewById(R.id.viewEditor);
        editor.addTextChangedListener(textWatcher);

        outCountText = (TextView) findViewById(R.id.viewOutTextCount);
        outCountText.setVisibility(GONE);

        emojiButton = (ImageButton) findViewById(R.id.buttonAddEmoji);
        emojiButton.setOnClickListener(clickListener);

        sendButton = (TextView) findViewById(R.id.buttonSend);
        sendButton.setOnClickListener(clickListener);

        emojiPanel = (EmojiPanelView) findViewById(R.id.viewEmojiPanel);
        // Links the panel to the editor so that emoji picked in the panel go into this text field.
        EmojiPanelBinder.bindEditText(editor, emojiPanel);
    }

    /**
     * Resting state, with the emoji panel closed and the keyboard hidden.
     */
    public static final int EDIT_STATE_DEFAULT = 1;
    /**
     * 键盘是弹起显示
     */
    public static final int EDIT_STATE_KEYBOARD = 2;
    public static final int EDIT_STATE_EMOJI = 3;

    /**
     * The emoji button shows the other mode: a keyboard image while the panel is open and the
     * emoji image while it is closed.
     */
    private void setEmojiPanelVisible(boolean emojiPanelVisible) {
        if (emojiPanelVisible) {
            emojiButton.setImageResource(R.drawable.selector_keyboard_button);
            emojiPanel.setVisibility(VISIBLE);
        } else {
            emojiButton.setImageResource(R.drawable.icon_add_emoji);
            emojiPanel.setVisibility(GONE);
        }
    }

    /**
     * Enabled only when the trimmed text is non-empty, so input made only of spaces cannot be
     * sent.
     */
    private void updateSendButton() {
        String textHtml = editor.getText().toString().trim();
        if (TextUtils.isEmpty(textHtml)) {
            sendButton.setEnabled(false);
        } else {
            sendButton.setEnabled(true);
        }
    }

    /**
     * Emptying the text also fires the TextWatcher. The switch to the default state then closes
     * both the panel and the keyboard.
     */
    public void clear() {
        editor.setText("");
        updateSendButton();
        setEditState(EDIT_STATE_DEFAULT);
    }

    public void setEditState(int state) {
        // Asking for the current state again does nothing and does not notify the listener.
        if (editState == state) {
            return;
        }

        final Context context = getContext();
        final int oldState = editState;
        // The field changes before the delayed runnable is posted, so the runnable's check sees
        // any later state change.
        editState = state;

        if (editState == EDIT_STATE_KEYBOARD) {
            setEmojiPanelVisible(false);

            editor.requestFocus();
            ScreenUtils.showSoftInput(context, editor);
        } else if (editState == EDIT_STATE_EMOJI) {
            ScreenUtils.hideSoftInput(context, editor);

            // The panel appears after a 100 ms delay so the keyboard can start hiding first,
            // unless the state has changed again within that delay.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (editState == EDIT_STATE_EMOJI) {
                        setEmojiPanelVisible(true);
                    }
                }
            }, 100L);
        } else {
            // Any other value, including EDIT_STATE_DEFAULT, closes both the panel and the
            // keyboard.
            setEmojiPanelVisible(false);
            ScreenUtils.hideSoftInput(context, editor);
        }

        // The listener is told right away, before the emoji panel's delayed appearance.
        if (stateListener != null) {
            stateListener.onEditorStateChanged(oldState, editState);
        }
    }

    public void hideKeyboard() {
        ScreenUtils.hideSoftInput(getContext(), editor);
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

    public void setOnEditorStateChangeListener(OnEditorStateChangeListener listener) {
        this.stateListener = listener;
    }

    /**
     * Replaces the internal listener on the send button, so the caller's listener is the only one
     * that runs on a send tap.
     */
    public void setOnSendClickListener(OnClickListener clickListener) {
        sendButton.setOnClickListener(clickListener);
    }

    /**
     * Receives the previous and the new state values; the first change reports 0 as the old state.
     */
    public interface OnEditorStateChangeListener {
        void onEditorStateChanged(int oldState, int newState);
    }

}
