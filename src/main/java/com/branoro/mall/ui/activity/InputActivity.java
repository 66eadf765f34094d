/*
 * Collects one line of text configured by an InputConfig and returns it to the caller. onCreate
 * applies the config's title, hint, input type and maximum length, trims any preset text to that
 * length and puts the cursor at its end. A text watcher keeps the complete button enabled only
 * when the input is non-empty or empty input is allowed. confirm trims the input, then checks for
 * emptiness, the email or nickname rule that matches the input type, and an optional keyboard
 * check. It then returns the text under "DATA_INPUT" with RESULT_OK.
 */
package com.branoro.mall.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.branoro.mall.R;
import com.branoro.mall.ui.common.BaseActivity;
import com.branoro.mall.ui.utils.KeyboardUtil;
import com.branoro.mall.ui.view.TitleBarView;
import com.branoro.mall.util.ScreenUtils;
import com.branoro.mall.util.StringUtil;
import com.branoro.mall.util.ToastUtil;

public class InputActivity extends BaseActivity
{

    private InputConfig config;

    private TitleBarView titleBar;

    private EditText inputView;

    private TextWatcher textWatcher = new InputTextWatcher(this);

    private View.OnClickListener cleanClickListener = new CleanClickListener(this);

    public static void start(Activity activity, int requestCode, InputConfig config) {
        Intent intent = new Intent(activity, InputActivity.class);
        intent.putExtra("INTENT_CONFIGURE", config);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);
        ScreenUtils.init(this);

        config = (InputConfig) getIntent().getSerializableExtra("INTENT_CONFIGURE");
        // A missing config falls back to a default InputConfig, so later reads of its fields need
        // no null checks.
        if (config == null) {
            config = new InputConfig();
        }

        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(config.title);

        titleBar.setLeftButtonText(R.string.cancel);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(new CancelClickListener(this));
        titleBar.setRightButtonVisible(true);
        titleBar.setRightButtonText(R.string.complete);
        titleBar.setOnRightButtonClickListener(new ConfirmClickListener(this));

        inputView = (EditText) findViewById(R.id.viewInput);
        inputView.setHint(config.hint);
        inputView.addTextChangedListener(textWatcher);
        // Type 2 requests an email keyboard; type 3 and every other value use plain text, and type
        // 3 differs only by the nickname check in confirm.
        switch (config.inputType) {
        case 2:
            inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            break;
        case 3:
            inputView.setInputType(InputType.TYPE_CLASS_TEXT);
            break;
        default:
            inputView.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // The length filter caps typed text and text set by code alike.
        InputFilter[] filters = { new InputFilter.LengthFilter(config.maxLength) };
        inputView.setFilters(filters);

        String inputStr = config.text;
        // Preset text longer than the limit is cut first; for example, a maxLength of 5 turns
        // "abcdefg" into "abcde", and the shortened text is written back into config.
        if (inputStr != null && inputStr.length() > config.maxLength) {
            inputStr = inputStr.substring(0, Math.max(0, config.maxLength));
            config.text = inputStr;
        }

        if (!TextUtils.isEmpty(config.text)) {
            inputView.setText(config.text);
            // Places the cursor after the last character.
            inputView.setSelection(config.text.length());
        }

        findViewById(R.id.buttonClean).setOnClickListener(cleanClickListener);

        // Runs once so the button state matches the preset text before any typing.
        updateRightButton();
    }

     final void confirm() {
         String input = inputView.getText().toString().trim();
         boolean isEmpty = TextUtils.isEmpty(input);
         // Proceeds when input is present, when empty input is allowed, or when no empty tip is
         // configured. Only an empty input with allowEmpty false and a non-empty tip shows the tip
         // instead.
         if (!isEmpty || config.allowEmpty || TextUtils.isEmpty(config.emptyTip)) {
             if (config.inputType == 2) {
                 // Empty input skips the email check, so an allowed empty value passes for type 2.
                 if (!isEmpty && !StringUtil.isEmail(input)) {
                     ToastUtil.show(InputActivity.this, R.string.invalidEmail);
                     return;
                 }
             } else if (config.inputType == 3) {
                 // For type 3 the nickname check runs even on empty input.
                 if (!StringUtil.isValidNickname(input)) {
                     ToastUtil.show(InputActivity.this, R.string.nicknameInvalidLengthTip);
                     return;
                 }
             }

             // When checkBeforeSubmit is false, the input is returned at once; otherwise
             // KeyboardUtil.check must pass, and a failing check leaves the screen open with no
             // message from this method.
             if (!config.checkBeforeSubmit || KeyboardUtil.check(InputActivity.this)) {
                 returnInput(input);
             }

         } else {
             // 不能为空
             ToastUtil.show(InputActivity.this, config.emptyTip);
         }
     }

     final void cancel() {
         setResult(RESULT_CANCELED);
         finish();
     }

     final void clearInput() {
         inputView.setText("");
     }

    final void updateRightButton() {
        String input = inputView.getText().toString().trim();
        // The button is enabled when empty input is allowed or the trimmed text is non-empty, so
        // whitespace alone counts as empty.
        if (config.allowEmpty || !TextUtils.isEmpty(input)) {
            titleBar.setRightButtonEnabled(true);
        } else {
            titleBar.setRightButtonEnabled(false);
        }
    }

    private void returnInput(String input) {
        Intent intent = new Intent();
        // The returned text is the trimmed input from confirm.
        intent.putExtra("DATA_INPUT", input);
        setResult(RESULT_OK, intent);
        finish();
    }

}
