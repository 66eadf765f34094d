/*
 * Collects a phone, an SMS code and, depending on mode, one or two passwords, then sends them
 * through one of three request sources. Every request reports to the single requestListener, which
 * routes by source type: code results go to handleVCodeResult, profile results to
 * handleProfileResult, and submit results to handleSubmitResult. The SMS button runs a 60-second
 * CountDown whose listener relabels the button and re-enables it. A captcha dialog, built the
 * first time it is needed, feeds an image code into the next SMS request, and phoneNumber keeps
 * the last validated phone for the captcha URL.
 */
package com.branoro.mall.user.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.utils.EditTextUtils;
import com.branoro.mall.base.ui.utils.NetworkUtils;
import com.branoro.mall.base.ui.view.ImageVerifyView;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.data.ImageCaptchaLoader;
import com.branoro.mall.user.login.task.ChainedLoginDispatcher;
import com.branoro.mall.user.remote.RebindMobileSource;
import com.branoro.mall.user.remote.ResetMobileSource;
import com.branoro.mall.user.remote.ResetPasswordSource;
import com.branoro.mall.user.remote.UserInfoSource;
import com.branoro.mall.user.remote.VerifyCodeSource;
import com.branoro.mall.util2.AppUtils;
import com.branoro.mall.util2.ClickUtils;
import com.branoro.mall.util2.CountDown;
import com.branoro.mall.util2.PhoneValidator;
import com.branoro.mall.util2.ScreenUtils;
import com.branoro.mall.util2.ToastUtils;

/**
 * Phone and password screen reached by an SMS code. Mode 1 binds a phone to a third-party login
 * with its token, mode 2 moves a signed-in account to a new phone after checking its password, and
 * mode 3 resets the password of a phone. RESULT_OK is returned once the server accepts the change.
 */
public class BindNewPhoneActivity extends BaseActivity {

    /**
     * Values of the INTENT_MODE extra that start puts in the intent; submit, onCreate and the
     * result handlers branch on them.
     */
    private static final int MODE_BIND_THIRD_PARTY = 1;
    private static final int MODE_REBIND = 2;
    private static final int MODE_RESET_PASSWORD = 3;

    private TitleBarView titleBar;
    private EditText phoneInput;
    private EditText vCodeInput;
    private EditText passwordInput;
    private EditText commitPasswordInput;
    private TextView verifyCodeButton;

    private Dialog imageVerifyDialog;
    private ImageVerifyView imageVerifyView;
    /**
     * Created on the first SMS request and then reused; handleVCodeResult and onError call finish
     * on it, and both run only for a VerifyCodeSource, which requestVCode starts after the timer
     * exists.
     */
    private CountDown vCodeTimer;

    private int mode;
    /**
     * Third-party login token, sent to ResetMobileSource only in MODE_BIND_THIRD_PARTY; in other
     * modes it may be null.
     */
    private String token;
    /**
     * Last phone that passed validation in requestVCode; showImageVerify builds the captcha URL
     * from it, so the image belongs to the number the SMS is asked for.
     */
    private String phoneNumber;

    /**
     * Starts the screen for a result: the caller gets RESULT_OK after an accepted change and
     * RESULT_CANCELED when the user goes back.
     */
    public static void start(Activity activity, int requestCode, int mode, String token) {
        Intent intent = new Intent(activity, BindNewPhoneActivity.class);
        intent.putExtra("INTENT_MODE", mode);
        intent.putExtra("INTENT_TOKEN", token);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Checks the phone, and the image code while the captcha dialog is open, then disables the
     * button, starts the countdown and asks for the SMS; without a network it stops after the
     * checks and leaves the button enabled.
     */
    private void requestVCode() {
        String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToastRes(this, R.string.pleaseInputPhoneNumber);
            return;
        }
        if (!PhoneValidator.isMobile(phone)) {
            ToastUtils.showToastRes(this, R.string.pleaseInputCorrectPhone);
            return;
        }
        phoneNumber = phone;

        // The image code is sent only while the captcha dialog is showing.
        String imageVCode = null;
        if (imageVerifyDialog != null && imageVerifyDialog.isShowing()) {
            imageVCode = imageVerifyView.getImageVCode();
            if (TextUtils.isEmpty(imageVCode)) {
                ToastUtils.showToastRes(this, R.string.pleaseInputImageVCode);
                return;
            }
        }

        if (NetworkUtils.isNetworkConnected(this)) {
            verifyCodeButton.setEnabled(false);
            // The timer is built once; a later request starts the same instance again.
            if (vCodeTimer == null) {
                vCodeTimer = new CountDown(60 * 1000, 1000, CountDown.TimerOrder.Descending, timerListener);
            }
            // The countdown starts before the request, so the button stays disabled while the
            // request runs; a failed request ends it early through handleVCodeResult or onError.
            vCodeTimer.start();
            new VerifyCodeSource(this, phone, imageVCode, requestListener).load(BaseDataSource.LoadType.Network);
        }
    }

    /**
     * Checks the inputs in order: phone, SMS code, then the password (skipped for a third-party
     * bind), then the confirm field (reset only). The first failing check stops the submit.
     * Otherwise it shows a loading dialog and starts the request for the mode, and the result
     * arrives in requestListener.
     */
    private void submit() {
        String phone = phoneInput.getText().toString();
        if (!PhoneValidator.isMobile(phone)) {
            ToastUtils.showToastRes(this, R.string.pleaseInputCorrectPhone);
            return;
        }
        String vCode = vCodeInput.getText().toString();
        if (TextUtils.isEmpty(vCode)) {
            ToastUtils.showToastRes(this, R.string.pleaseInputVCode);
            return;
        }
        String password = passwordInput.getText().toString();
        if (mode != MODE_BIND_THIRD_PARTY) {
            if (TextUtils.isEmpty(password)) {
                ToastUtils.showToastRes(this, R.string.pleaseInputPassword);
                return;
            }
            if (!NetworkUtils.checkPasswordValid(this, password)) {
                return;
            }
        }
        if (mode == MODE_RESET_PASSWORD && !password.equals(commitPasswordInput.getText().toString())) {
            ToastUtils.showToastRes(this, R.string.tipDifferentPassword);
            return;
        }
        if (!NetworkUtils.isNetworkConnected(this)) {
            return;
        }

        if (mode == MODE_BIND_THIRD_PARTY) {
            showLoading(R.string.binding);
            new ResetMobileSource(this, phone, vCode, mode, token, requestListener)
                    .load(BaseDataSource.LoadType.Network);
        } else if (mode == MODE_REBIND) {
            showLoading(R.string.binding);
            // The password is salted with the server nonce, so the chain fetches one first.
            new ChainedLoginDispatcher(this, phone, vCode, password, requestListener).start();
        } else {
            showLoading(R.string.resetting);
            new ResetPasswordSource(this, phone, password, vCode, requestListener)
                    .load(BaseDataSource.LoadType.Network);
        }
    }

    /**
     * One result code is shown as a wrong image code and leaves the countdown running. Another
     * ends the countdown and opens the captcha dialog, so the next request carries an image code.
     * Any other error shows its message and ends the countdown. A success closes the captcha
     * dialog if it is open.
     */
    private void handleVCodeResult(VerifyCodeSource source) {
        if (source.hasError()) {
            if (source.getResultCode() == 539365411) {
                ToastUtils.showToastRes(this, R.string.errorIncorrectImageVerifyCode);
            } else if (source.getResultCode() == 539365412) {
                vCodeTimer.finish();
                showImageVerify();
            } else {
                ToastUtils.showToast(this, source.getLoadKey());
                vCodeTimer.finish();
            }
        } else {
            hideImageVerify();
        }
    }

    /**
     * Receives the final request of each mode, and also errors from the rebind chain's earlier
     * steps. A third-party bind keeps the loading dialog up and continues with a profile load,
     * which ends the screen in handleProfileResult; the other modes end the screen here.
     */
    private void handleSubmitResult(BaseDataSource source) {
        if (source.hasError()) {
            dismissLoading();
            ToastUtils.showToast(this, source.getLoadKey());
        } else if (mode == MODE_BIND_THIRD_PARTY) {
            // The login kept no profile while it had no phone, so the profile is loaded again now.
            new UserInfoSource(this, requestListener).load(BaseDataSource.LoadType.Network);
        } else {
            dismissLoading();
            ToastUtils.showToastRes(this, mode == MODE_REBIND ? R.string.bindSuccess : R.string.resetSuccess);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Last step of a third-party bind: a missing profile counts as a failure, like an error, while
     * a loaded one is stored with the current session before the screen returns RESULT_OK.
     */
    private void handleProfileResult(UserInfoSource source) {
        dismissLoading();
        if (source.hasError() || source.getUserInfo() == null) {
            ToastUtils.showToast(this, source.getLoadKey());
        } else {
            UserManager.onLoginSuccess(this, UserManager.getSession(), source.getUserInfo());
            ToastUtils.showToastRes(this, R.string.bindSuccess);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The dialog and its view are built once and kept; each call clears the typed code and loads a
     * fresh image for phoneNumber before showing it.
     */
    private void showImageVerify() {
        if (imageVerifyDialog == null) {
            imageVerifyView = new ImageVerifyView(this);
            imageVerifyView.setOnButtonNextClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The next button repeats the SMS request, and requestVCode reads the image
                    // code because the dialog is still showing.
                    if (!ClickUtils.isDoubleClick()) {
                        ScreenUtils.hideSoftInput(BindNewPhoneActivity.this, imageVerifyView);
                        requestVCode();
                    }
                }
            });
            imageVerifyView.setOnButtonCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ClickUtils.isDoubleClick()) {
                        hideImageVerify();
                    }
                }
            });
            imageVerifyDialog = new Dialog(this, R.style.AppDialog);
            imageVerifyDialog.setContentView(imageVerifyView);
            // Not cancelable, so back does not close it; only the cancel button, a successful SMS
            // request or onDestroy dismiss it.
            imageVerifyDialog.setCancelable(false);

            Window window = imageVerifyDialog.getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Width is the dialog maximum minus the margin on both sides; for example, a 1000px
            // maximum with a 40px margin gives 920px.
            lp.width = AppUtils.getDialogMaxWidth(this)
                    - getResources().getDimensionPixelSize(R.dimen.appDialogMargin) * 2;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
        imageVerifyView.setImageVCode("");
        imageVerifyView.setImageVCodeUrl(ImageCaptchaLoader.buildCaptchaUrl(phoneNumber));
        imageVerifyView.loadImageVCode();
        imageVerifyDialog.show();
    }

    private void hideImageVerify() {
        if (imageVerifyDialog != null) {
            imageVerifyDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_new_phone);
        ScreenUtils.setDefaultStatusBarColor(this);

        // A missing mode falls back to the reset mode, which also picks the reset title and shows
        // both password fields.
        mode = getIntent().getIntExtra("INTENT_MODE", MODE_RESET_PASSWORD);
        token = getIntent().getStringExtra("INTENT_TOKEN");

        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(mode == MODE_RESET_PASSWORD ? R.string.resetPassword : R.string.bindPhone);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isDoubleClick()) {
                    onBackPressed();
                }
            }
        });
        titleBar.setRightButtonVisible(false);

        phoneInput = (EditText) findViewById(R.id.viewPhoneNumber);
        vCodeInput = (EditText) findViewById(R.id.viewVCode);
        verifyCodeButton = (TextView) findViewById(R.id.buttonVerifyCode);
        passwordInput = (EditText) findViewById(R.id.viewPassword);
        EditTextUtils.configureEditText(passwordInput);
        commitPasswordInput = (EditText) findViewById(R.id.viewCommitPassword);
        EditTextUtils.configureEditText(commitPasswordInput);
        // A third-party binding asks for no password, and only a reset asks for it twice.
        passwordInput.setVisibility(mode == MODE_BIND_THIRD_PARTY ? View.GONE : View.VISIBLE);
        commitPasswordInput.setVisibility(mode == MODE_RESET_PASSWORD ? View.VISIBLE : View.GONE);

        verifyCodeButton.setOnClickListener(clickListener);
        findViewById(R.id.buttonOk).setOnClickListener(clickListener);
    }

    /**
     * Ends the countdown so its listener stops updating the button, and closes the captcha and
     * loading dialogs together with the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (vCodeTimer != null) {
            vCodeTimer.finish();
        }
        hideImageVerify();
        dismissLoading();
    }

    /**
     * Shared by the SMS and OK buttons; it drops double taps and hides the keyboard before
     * dispatching on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickUtils.isDoubleClick()) {
                return;
            }
            ScreenUtils.hideSoftInput(BindNewPhoneActivity.this, vCodeInput);
            if (v.getId() == R.id.buttonVerifyCode) {
                requestVCode();
            } else if (v.getId() == R.id.buttonOk) {
                submit();
            }
        }
    };

    /**
     * Each tick shows whole seconds left, so 59500 ms left shows 59; finishing restores the label
     * and re-enables the button.
     */
    private CountDown.CountDownListener timerListener = new CountDown.CountDownListener() {
        @Override
        public void onTick(long millisLeft) {
            verifyCodeButton.setText(getString(R.string.formatGetVCode, millisLeft / 1000));
        }

        @Override
        public void onFinish() {
            verifyCodeButton.setText(R.string.getVCode);
            verifyCodeButton.setEnabled(true);
        }
    };

    /**
     * One listener serves every source this screen starts, so the order of checks matters: the
     * verify and profile sources are matched first, then the three submit sources. Any other
     * source goes to handleSubmitResult only when it has an error, and a successful one is
     * ignored.
     */
    private DataSourceListener requestListener = new DataSourceListener() {
        @Override
        public void onDataChanged(BaseDataSource source, @NonNull BaseDataSource.LoadType loadType) {
            if (source instanceof VerifyCodeSource) {
                handleVCodeResult((VerifyCodeSource) source);
            } else if (source instanceof UserInfoSource) {
                handleProfileResult((UserInfoSource) source);
            } else if (source instanceof ResetMobileSource || source instanceof RebindMobileSource
                    || source instanceof ResetPasswordSource || source.hasError()) {
                // An error of the nonce steps before the rebind ends the chain here too.
                handleSubmitResult(source);
            }
        }

        // Failure path for any request: it dismisses the loading dialog and shows the error code,
        // and for an SMS request it also ends the countdown so the button works again.
        @Override
        public void onError(BaseDataSource source, @NonNull BaseDataSource.LoadType loadType, int errorCode) {
            dismissLoading();
            ToastUtils.showCustomToastRes(BindNewPhoneActivity.this, errorCode);
            if (source instanceof VerifyCodeSource) {
                vCodeTimer.finish();
            }
        }
    };
}
