/*
 * Shows a single-field text entry screen set up by an InputConfig from the intent and returns the
 * trimmed text under "DATA_INPUT". onCreate applies the config's title, hint, input type, length
 * limit and starting text. A text watcher keeps the complete button's enabled state in step with
 * the field through updateConfirmButton. Complete runs confirm, which checks for empty text, then
 * an email or nickname format by input type, then the network when asked, and finishes only when
 * every check passes; cancel finishes with RESULT_CANCELED.
 */
package com.branoro.mall.base.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.branoro.mall.R;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.utils.NetworkUtils;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.util2.ClickUtils;
import com.branoro.mall.util2.PhoneValidator;
import com.branoro.mall.util2.ScreenUtils;
import com.branoro.mall.util2.ToastUtils;

import java.io.Serializable;

public class InputActivity extends BaseActivity {

    /**
     * Passed through the intent as a Serializable extra, so every field travels with it.
     */
    public static class InputConfig implements Serializable {
        private static final long serialVersionUID = -7341474306489463145L;
        public String title;    // 界面标题
        /**
         * Any value other than 2 or 3 gets plain text input and no format check in confirm.
         */
        public int inputType = 1; // 输入类型：1 普通文本，2 邮箱，3 昵称
        public String hint;
        public boolean required = false; // 为 true 时允许提交空内容
        public String emptyTip; // 空内容提示
        public String content;
        /**
         * Enforced both by the field's length filter and by cutting over-long starting content in
         * onCreate.
         */
        public int maxLength = 100; // 最大输入长度
        /**
         * When set and the device is offline, confirm returns without finishing, and nothing in
         * this class shows a message.
         */
        public boolean checkNetwork; // 是否检查网络
    }

    private TitleBarView titleBar;
    private EditText inputView;

    private InputConfig config;

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateConfirmButton();
        }
    };

    private View.OnClickListener cleanListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ClickUtils.isDoubleClick()) {
                return;
            }

            switch (v.getId()) {
                case R.id.buttonClean: {
                    clearInput();
                    break;
                }
            }
        }
    };

    private void updateConfirmButton() {
        // Text is trimmed first, so whitespace-only input counts as empty; for "   " the button is
        // disabled unless required is true.
        String text = inputView.getText().toString().trim();
        if (!config.required && TextUtils.isEmpty(text)) {
            titleBar.setRightButtonEnabled(false);
        } else {
            titleBar.setRightButtonEnabled(true);
        }
    }

    public static void launch(Activity activity, int requestCode, InputConfig config) {
        Intent intent = new Intent(activity, InputActivity.class);
        intent.putExtra("INTENT_CONFIGURE", config);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The caller reads the text from the result intent under "DATA_INPUT".
     */
    private void finishWithResult(String input) {
        Intent intent = new Intent();
        intent.putExtra("DATA_INPUT", input);
        setResult(RESULT_OK, intent);

        finish();
    }

    private void clearInput() {
        inputView.setText("");
    }

    private void confirm() {
        // The same trimmed text that is checked here is what gets returned.
        String input = inputView.getText().toString().trim();
        boolean isEmpty = TextUtils.isEmpty(input);
        // Empty text is blocked with the config's tip only when empty is not allowed and a tip is
        // set; with no tip, empty text goes on to the later checks.
        if (isEmpty && !config.required && !TextUtils.isEmpty(config.emptyTip)) { // 内容为空且设置了空内容提示
            ToastUtils.showToast(InputActivity.this, config.emptyTip);
            return;
        }

        // 内容合法性验证
        if (config.inputType == 2) {
            // An empty email passes this check; only non-empty text must look like an email.
            if (!isEmpty && !PhoneValidator.isEmail(input)) {
                ToastUtils.showToastRes(this, R.string.invalidEmail);
                return;
            }
        } else if (config.inputType == 3) {
            // The nickname check runs even on empty text.
            if (!PhoneValidator.isShortEnough(input)) {
                ToastUtils.showToastRes(this, R.string.nicknameInvalidLengthTip);
                return;
            }
        }

        // 检查网络状态
        if (config.checkNetwork && !NetworkUtils.isNetworkConnected(this)) {
            return;
        }

        finishWithResult(input);
    }

    private void cancel() {
        setResult(RESULT_CANCELED);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);
        ScreenUtils.setDefaultStatusBarColor(this);

        // Without a config in the intent, the defaults apply: plain text, 100 characters, empty
        // not allowed.
        config = (InputConfig) getIntent().getSerializableExtra("INTENT_CONFIGURE");
        if (config == null) {
            config = new InputConfig();
        }

        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(config.title);
        titleBar.setLeftButtonText(R.string.cancel);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isDoubleClick()) {
                    return;
                }
                cancel();
            }
        });

        titleBar.setRightButtonVisible(true);
        titleBar.setRightButtonText(R.string.complete);
        titleBar.setOnRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isDoubleClick()) {
                    return;
                }
                confirm();
            }
        });

        inputView = (EditText) findViewById(R.id.viewInput);
        inputView.setHint(config.hint);
        inputView.addTextChangedListener(textWatcher);

        switch (config.inputType) {
            case 2:
                inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            // Nickname input uses the same plain text keyboard as the default case; it differs
            // only in the check confirm runs.
            case 3:
                inputView.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            default:
                inputView.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }

        InputFilter[] filters = {new InputFilter.LengthFilter(config.maxLength)};
        inputView.setFilters(filters);

        String content = config.content;
        // Starting content longer than the limit is cut, so 120 characters with maxLength 100 keep
        // the first 100.
        if (content != null && content.length() > config.maxLength) {
            config.content = content.substring(0, config.maxLength);
        }
        if (!TextUtils.isEmpty(config.content)) {
            inputView.setText(config.content);
            // Puts the cursor after the starting text.
            inputView.setSelection(config.content.length());
        }
        findViewById(R.id.buttonClean).setOnClickListener(cleanListener);

        // Needed for empty starting text: the watcher reacts only to changes, and setText above is
        // skipped when there is no content.
        updateConfirmButton();
    }

}
