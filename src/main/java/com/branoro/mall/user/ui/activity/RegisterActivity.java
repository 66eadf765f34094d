/*
 * Registers a new account from a phone number, an SMS code and a password typed twice, and returns
 * the phone and password to the calling activity on success. Text changes keep the register button
 * enabled only while all four fields are non-empty. Requesting a code validates the phone, starts
 * a 60-second countdown on the code button and sends VerifyCodeSource. When the server asks for an
 * image captcha, a dialog built on first use shows it, and its next button re-enters requestVCode,
 * which then sends the typed image code. Both network sources report through requestListener,
 * which dispatches by source type.
 */
package com.branoro.mall.user.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.tracking.StatisticManager;
import com.branoro.mall.base.ui.activity.ServiceAgreementActivity;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.utils.EditTextUtils;
import com.branoro.mall.base.ui.utils.NetworkUtils;
import com.branoro.mall.base.ui.view.ImageVerifyView;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.user.remote.RegisterWithPasswordSource;
import com.branoro.mall.user.remote.VerifyCodeSource;
import com.branoro.mall.user.data.ImageCaptchaLoader;
import com.branoro.mall.util2.AppUtils;
import com.branoro.mall.util2.Analytics;
import com.branoro.mall.util2.ClickUtils;
import com.branoro.mall.util2.CountDown;
import com.branoro.mall.util2.PhoneValidator;
import com.branoro.mall.util2.ScreenUtils;
import com.branoro.mall.util2.ToastUtils;

/**
 * 用户注册页面。
 */
public class RegisterActivity extends BaseActivity {

    private TitleBarView titleBar;
    private EditText phoneEdit;
    private EditText vCodeEdit;
    private TextView vCodeButton;
    private EditText passwordEdit;
    private EditText commitPasswordEdit;
    private Button registerButton;
    /**
     * Read from the start intent and forwarded to RegisterWithPasswordSource.
     */
    private boolean fromCommunity;

    /**
     * Phone stored by the last code request or registration. It feeds the captcha URL and the
     * result intent.
     */
    private String phoneNumber;
    /**
     * Set only when registration is submitted, then returned to the caller by finishWithResult.
     */
    private String password;
    /**
     * Created on the first code request and reused after that; null until then.
     */
    private CountDown countDownTimer;
    /**
     * Built together with imageVerifyDialog by initImageVerifyDialog; both stay null until the
     * server first asks for a captcha.
     */
    private ImageVerifyView imageVerifyView;
    private Dialog imageVerifyDialog;


    /**
     * Opens for a result. The caller gets RESULT_OK with DATA_PHONE and DATA_PASSWORD, or
     * RESULT_CANCELED.
     */
    public static void start(Activity activity, int requestCode, boolean fromCommunity) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        intent.putExtra(RegisterActivity.INTENT_IS_SRC_COMMUNITY, fromCommunity);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ScreenUtils.setDefaultStatusBarColor(this);
        Analytics.onEvent(this, "REGISTER");
        StatisticManager.logEvent(RegisterActivity.class, "REGISTER");

        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(R.string.register);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isDoubleClick()) {
                    return;
                }
                cancelRegister();
            }
        });
        titleBar.setRightButtonVisible(false);

        phoneEdit = (EditText) findViewById(R.id.viewPhoneNumber);
        phoneEdit.addTextChangedListener(textWatcher);
        vCodeEdit = (EditText) findViewById(R.id.viewVCode);
        vCodeEdit.addTextChangedListener(textWatcher);
        vCodeButton = (TextView) findViewById(R.id.buttonVerifyCode);
        vCodeButton.setOnClickListener(buttonClickListener);

        passwordEdit = (EditText) findViewById(R.id.viewPassword);
        passwordEdit.addTextChangedListener(textWatcher);
        EditTextUtils.configureEditText(passwordEdit);
        commitPasswordEdit = (EditText) findViewById(R.id.viewCommitPassword);
        commitPasswordEdit.addTextChangedListener(textWatcher);
        EditTextUtils.configureEditText(commitPasswordEdit);

        registerButton = (Button) findViewById(R.id.buttonRegister);
        registerButton.setOnClickListener(buttonClickListener);
        findViewById(R.id.buttonAgreement).setOnClickListener(buttonClickListener);

        // Sets the initial state, because the watcher only fires on later edits.
        updateRegisterButtonState();
        fromCommunity = getIntent().getBooleanExtra(RegisterActivity.INTENT_IS_SRC_COMMUNITY, false);
    }


    @Override
    public void onBackPressed() {
        cancelRegister();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Finishing the countdown stops its callbacks from updating the button. The captcha dialog
        // and loading are dismissed along with the activity.
        if (countDownTimer != null) {
            countDownTimer.finish();
        }
        dismissImageVerifyDialog();
        dismissLoading();
    }


    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickUtils.isDoubleClick()) {
                return;
            }
            switch (v.getId()) {
            case R.id.buttonVerifyCode:
                // The keyboard is hidden before the request; requestVCode reads the phone field
                // itself.
                ScreenUtils.hideSoftInput(RegisterActivity.this, vCodeEdit);
                RegisterActivity.this.requestVCode();
                break;
            case R.id.buttonRegister:
                submitRegister();
                break;
            case R.id.buttonAgreement:
                ServiceAgreementActivity.start(RegisterActivity.this);
                break;
            }
        }
    };


    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }


        @Override
        public void afterTextChanged(Editable s) {
            updateRegisterButtonState();
        }
    };


    /**
     * Only emptiness is checked here. Phone format, password rules and matching are left to
     * submitRegister, so a one-character phone still enables the button.
     */
    private void updateRegisterButtonState() {
        String phone = phoneEdit.getText().toString();
        String vCode = vCodeEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String newPassword = commitPasswordEdit.getText().toString();

        boolean enabled = !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(vCode) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(newPassword);
        registerButton.setEnabled(enabled);
    }


    private CountDown.CountDownListener countDownCallback = new CountDown.CountDownListener() {
        @Override
        public void onFinish() {
            vCodeButton.setText(R.string.getVCode);
            vCodeButton.setEnabled(true);
        }


        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates to whole seconds, so 59999 ms remaining shows 59.
            vCodeButton.setText(getString(R.string.formatGetVCode, millisUntilFinished / 1000));
        }
    };


    private void requestVCode() {
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToastRes(this, R.string.pleaseInputPhoneNumber);
            return;
        }
        else if (!PhoneValidator.isMobile(phone)) {
            ToastUtils.showToastRes(this, R.string.pleaseInputCorrectPhone);
            return;
        }
        phoneNumber = phone;
        String imageCode = null;
        // While the captcha dialog is open, the typed image code must go with the request;
        // otherwise imageCode stays null and no captcha is sent.
        if (imageVerifyDialog != null && imageVerifyDialog.isShowing()) {
            imageCode = imageVerifyView.getImageVCode();
            if (TextUtils.isEmpty(imageCode)) {
                ToastUtils.showToastRes(this, R.string.pleaseInputImageVCode);
                return;
            }
        }

        if (!NetworkUtils.isNetworkConnected(this)) {
            return;
        }
        // The button is disabled only after every check passes, so a rejected tap leaves it
        // usable.
        vCodeButton.setEnabled(false);
        if (countDownTimer == null) {
            // 60000 ms total in 1000 ms steps, counting down. The same instance is restarted on
            // later requests.
            countDownTimer = new CountDown(60 * 1000, 1000, CountDown.TimerOrder.Descending, countDownCallback);
        }
        countDownTimer.start();

        // The countdown starts before the request goes out, so onError and handleVCodeResult can
        // finish it to re-enable the button.
        new VerifyCodeSource(this, phone, imageCode, requestListener).load(BaseDataSource.LoadType.Network);
    }


    /**
     * Checks run in the order phone, password, confirmation, code. The first failure stops the
     * submit; every failure except the password rule check shows a toast here.
     */
    private void submitRegister() {
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToastRes(this, R.string.pleaseInputPhoneNumber);
            return;
        }
        else if (!PhoneValidator.isMobile(phone)) {
            ToastUtils.showToastRes(this, R.string.pleaseInputCorrectPhone);
            return;
        }
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToastRes(this, R.string.pleaseInputPassword);
            return;
        }
        else if (!NetworkUtils.checkPasswordValid(this, password)) {
            return;
        }
        String commitPassword = commitPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(commitPassword)) {
            ToastUtils.showToastRes(this, R.string.pleaseInputCommitPassword);
            return;
        }
        else if (!commitPassword.equals(password)) {
            ToastUtils.showToastRes(this, R.string.tipDifferentPassword);
            return;
        }
        String vCode = vCodeEdit.getText().toString();
        if (TextUtils.isEmpty(vCode)) {
            ToastUtils.showToastRes(this, R.string.pleaseInputVCode);
            return;
        }
        if (!NetworkUtils.isNetworkConnected(this)) {
            return;
        }

        // Stored only at this point, so the result intent carries the values actually submitted.
        phoneNumber = phone;
        this.password = password;
        showLoading(R.string.registering);
        new RegisterWithPasswordSource(this, phone, password, vCode, fromCommunity, requestListener).load(BaseDataSource.LoadType.Network);
    }


    private DataSourceListener requestListener = new DataSourceListener() {
        @Override
        public void onDataChanged(BaseDataSource source, @NonNull BaseDataSource.LoadType loadType) {
            // Success does not dismiss loading here. handleRegisterResult dismisses it on error,
            // and on success the activity finishes and onDestroy dismisses it.
            if (source instanceof VerifyCodeSource) {
                handleVCodeResult((VerifyCodeSource) source);
            }
            else if (source instanceof RegisterWithPasswordSource) {
                handleRegisterResult((RegisterWithPasswordSource) source);
            }
        }


        @Override
        public void onError(BaseDataSource source, @NonNull BaseDataSource.LoadType loadType, int resultCode) {
            dismissLoading();
            ToastUtils.showCustomToastRes(RegisterActivity.this, resultCode);
            if (source instanceof VerifyCodeSource) {
                // A failed code request stops the countdown; its onFinish re-enables vCodeButton.
                countDownTimer.finish();
            }
        }
    };


    /**
     * A code request that returns an error other than the two image-captcha codes shows the
     * server's message and stops the countdown.
     */
    private void handleVCodeResult(VerifyCodeSource source) {
        if (source.hasError()) {
            // incorrect image verify code
            if (source.getResultCode() == 539365411) {
                // The countdown keeps running here and the captcha dialog stays open for another
                // try.
                ToastUtils.showToastRes(this, R.string.errorIncorrectImageVerifyCode);
            }
            // image verify code required
            else if (source.getResultCode() == 539365412) {
                // The countdown is stopped so the code button is usable again; the dialog's next
                // button then retries with the image code.
                countDownTimer.finish();
                showImageVerifyDialog();
            }
            else {
                ToastUtils.showToast(this, source.getLoadKey());
                countDownTimer.finish();
            }
        }
        else {
            // A successful send closes the captcha dialog if it was open, and the countdown keeps
            // running.
            dismissImageVerifyDialog();
        }
    }


    private void showImageVerifyDialog() {
        // Built from the phone number stored by the requestVCode call whose result asked for a
        // captcha.
        String imageUrl = ImageCaptchaLoader.buildCaptchaUrl(phoneNumber);
        initImageVerifyDialog();
        // Clears any image code typed earlier before the new image loads.
        imageVerifyView.setImageVCode("");
        imageVerifyView.setImageVCodeUrl(imageUrl);
        imageVerifyView.loadImageVCode();
        imageVerifyDialog.show();
    }


    private void dismissImageVerifyDialog() {
        if (imageVerifyDialog != null) {
            imageVerifyDialog.dismiss();
        }
    }


    /**
     * Builds the view and dialog on first use only; later calls reuse both.
     */
    private synchronized void initImageVerifyDialog() {
        if (imageVerifyDialog == null) {
            imageVerifyView = new ImageVerifyView(this);
            imageVerifyView.setOnButtonNextClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isDoubleClick()) {
                        return;
                    }
                    ScreenUtils.hideSoftInput(RegisterActivity.this, imageVerifyView);
                    RegisterActivity.this.requestVCode();
                }
            });
            imageVerifyView.setOnButtonCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isDoubleClick()) {
                        return;
                    }
                    dismissImageVerifyDialog();
                }
            });
            imageVerifyDialog = new Dialog(this, R.style.AppDialog);
            imageVerifyDialog.setContentView(imageVerifyView);
            // Not cancelable, so it closes only through its cancel button or
            // dismissImageVerifyDialog.
            imageVerifyDialog.setCancelable(false);

            int dialogMaxWidth = AppUtils.getDialogMaxWidth(this);
            int dialogMargin = getResources().getDimensionPixelSize(R.dimen.appDialogMargin);
            Window window = imageVerifyDialog.getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            // The width is the app's maximum dialog width less a margin on each side, so a 1000 px
            // maximum and a 40 px margin give 920 px.
            params.width = dialogMaxWidth - dialogMargin * 2;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }


    private void handleRegisterResult(RegisterWithPasswordSource source) {
        if (source.hasError()) {
            dismissLoading();
            ToastUtils.showToast(this, source.getLoadKey());
        }
        else {
            ToastUtils.showToastRes(this, R.string.registerSuccess);
            // Loading stays up on success; the activity finishes and onDestroy dismisses it. The
            // analytics event is still sent after finish is requested.
            finishWithResult();
            Analytics.onEvent(this, "REGISTER_SUCCESS");
        }
    }


    private void finishWithResult() {
        Intent data = new Intent();
        // The submitted phone and password go back to the caller as plain string extras.
        data.putExtra(DATA_PHONE, phoneNumber);
        data.putExtra(DATA_PASSWORD, password);
        setResult(Activity.RESULT_OK, data);
        finish();
    }


    private void cancelRegister() {
        // Sets no data; only the canceled result code reaches the caller.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }


    /**
     * Intent extra key, written by start and read in onCreate with a default of false.
     */
    private final static String INTENT_IS_SRC_COMMUNITY = "INTENT_IS_SRC_COMMUNITY";

    public final static String DATA_PHONE = "DATA_PHONE";
    public final static String DATA_PASSWORD = "DATA_PASSWORD";
}
