/*
 * Resets the pay password using an SMS code sent to the logged-in user's phone, which is filled in
 * from user info and locked. Requesting a code disables its button, starts a sixty-second
 * countdown and sends SendVerifyCodeTask. If the server demands an image code, the countdown is
 * finished and a dialog collects the code; the dialog's Next button runs requestVerifyCode again,
 * which picks up the image code while the dialog is showing. The OK button validates the input and
 * sends SetPayPasswordSource. Both tasks report to taskCallback, which dispatches by type, and
 * onDestroy stops the timer and closes the dialog and the loading view.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.BaseDataSource.LoadType;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.utils.EditTextUtils;
import com.branoro.mall.base.ui.utils.NetworkUtils;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.model.PayPasswordAction;
import com.branoro.mall.user.remote.SendVerifyCodeTask;
import com.branoro.mall.user.remote.SetPayPasswordSource;
import com.branoro.mall.user.remote.VerifyCodeSource;
import com.branoro.mall.user.ui.view.ImageVerifyCodeView;
import com.branoro.mall.util2.Analytics;
import com.branoro.mall.util2.AppUtils;
import com.branoro.mall.util2.ClickUtils;
import com.branoro.mall.util2.CountDown;
import com.branoro.mall.util2.PhoneValidator;
import com.branoro.mall.util2.ScreenUtils;
import com.branoro.mall.util2.ToastUtils;

public class ModifyPayPasswordActivity extends BaseActivity {

    /**
     * Opened for a result. The caller receives RESULT_OK after a successful reset and
     * RESULT_CANCELED after back or the title bar back button.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ModifyPayPasswordActivity.class), requestCode);
    }

    // 内部变量;
    private String       phone;
    /**
     * Created on the first code request and reused after that, so it stays null until then, which
     * is why onDestroy checks it.
     */
    private CountDown    countDownTimer;

    // 视图;
    private TitleBarView titleBar;

    private EditText     phoneNumber;
    private EditText     verifyCode;
    private TextView     verifyCodeButton;

    private EditText     password;
    private EditText     commitPassword;
    private Button       okButton;

    // 图形验证码界面;
    private Dialog imageVerifyDialog;
    private ImageVerifyCodeView imageVerifyView;


    // 数据格式验证;
    private void updateOkButton() {
        String phone = phoneNumber.getText().toString();
        String vCode = verifyCode.getText().toString();
        String pwd = password.getText().toString();
        String commitPwd = commitPassword.getText().toString();
        boolean enable = !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(vCode) &&
                !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(commitPwd);
        okButton.setEnabled(enable);
    }

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateOkButton();
        }

    };

    // 视图点击;
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickUtils.isDoubleClick()) return;
            switch (v.getId()) {
                case R.id.buttonVerifyCode: {
                    // Both buttons hide the keyboard through the verifyCode field before acting.
                    ScreenUtils.hideSoftInput(ModifyPayPasswordActivity.this, verifyCode);
                    requestVerifyCode();
                    break;
                }
                case R.id.buttonOk: {
                    ScreenUtils.hideSoftInput(ModifyPayPasswordActivity.this, verifyCode);
                    submit();
                    break;
                }
            }
        }
    };

    // 验证码倒计时;
    private CountDown.CountDownListener timerCallback = new CountDown.CountDownListener() {

        @Override
        public void onFinish() {
            verifyCodeButton.setText(R.string.getVCode);
            verifyCodeButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            String count = String.valueOf(millisUntilFinished / 1000);
            String tip = getString(R.string.formatGetVCode, count);
            verifyCodeButton.setText(tip);
        }

    };

    /**
     * Both request tasks report here. onDataChanged dispatches by type, and onError always hides
     * loading and shows the errCode message.
     */
    private DataSourceListener taskCallback = new DataSourceListener() {

        @Override
        public void onDataChanged(BaseDataSource task, @NonNull LoadType type) {
            if (task instanceof SetPayPasswordSource) {
                onResetResult((SetPayPasswordSource) task);
            } else if (task instanceof SendVerifyCodeTask) {
                onImageVerifyResult((SendVerifyCodeTask) task);
            }
        }

        @Override
        public void onError(BaseDataSource task, @NonNull LoadType type, int errCode) {
            dismissLoading();
            ToastUtils.showCustomToastRes(ModifyPayPasswordActivity.this, errCode);
            if (task instanceof SendVerifyCodeTask) {
                // Only code requests start the countdown, so it is stopped only for them;
                // requestVerifyCode has already created the timer before any such task can fail.
                countDownTimer.finish();
            }
        }

    };

    /**
     * The server can accept the request, reject the image code, demand one, or refuse it. The
     * demand cancels the timer and opens the dialog, a refusal cancels the timer and shows the
     * server's message, and a plain success closes the dialog.
     */
    private void onImageVerifyResult(SendVerifyCodeTask task) {
        // On an incorrect image code the countdown keeps running and the dialog stays open, so the
        // user can type the code again and press Next.
        if (task.hasError()) {
            if (task.getResultCode() == 539365411) { // 验证码错误, 再来一次;
                ToastUtils.showToastRes(this, R.string.errorIncorrectImageVerifyCode);
            } else if (task.getResultCode() == 539365412) { // 需要图片验证码;
                countDownTimer.finish();
                showImageVerifyDialog();
            } else {
                countDownTimer.finish();
                ToastUtils.showToast(this, task.getLoadKey());
            }
        } else {
            dismissImageVerifyDialog();
        }
    }

    /**
     * The loading view is not dismissed on success; onDestroy dismisses it when finish takes
     * effect.
     */
    private void onResetResult(SetPayPasswordSource task) {
        if (task.hasError()) {
            dismissLoading();
            ToastUtils.showToast(this, task.getLoadKey());
        } else {
            ToastUtils.showToastRes(this, R.string.resetSuccess);
            finishOk();
            Analytics.onEvent(this, "REGISTER_SUCCESS");
        }
    }

    // 请求接口;
    private void resetPassword(String phone, String pwd, String verifyCode) {
        // Without a network this returns before loading is shown, so nothing needs to be
        // dismissed.
        if (!NetworkUtils.isNetworkConnected(this)) return;

        showLoading(R.string.resetting);
        new SetPayPasswordSource(this, phone, pwd, verifyCode, taskCallback)
                .load(LoadType.Network);
    }


    /**
     * The dialog exists only after the first image-code demand, so onDestroy may call this while
     * it is still null.
     */
    private void dismissImageVerifyDialog() {
        if (imageVerifyDialog != null) {
            imageVerifyDialog.dismiss();
        }
    }

    // 请求验证码;
    private void requestVerifyCode() {
        String phone = phoneNumber.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToastRes(this, R.string.pleaseInputPhoneNumber);
            return;
        }
        if (!PhoneValidator.isMobile(phone)) {
            ToastUtils.showToastRes(this, R.string.pleaseInputCorrectPhone);
            return;
        }

        // Requires a non-empty number that passes PhoneValidator.isMobile before anything is
        // stored or sent.
        this.phone = phone;
        String imageVCode = null;
        // An image code is sent only while the dialog is visible; otherwise null is passed. An
        // empty code with the dialog open stops here, before the button is disabled or the timer
        // starts.
        if (imageVerifyDialog != null && imageVerifyDialog.isShowing()) {
            imageVCode = imageVerifyView.getImageVCode();
            if (TextUtils.isEmpty(imageVCode)) {
                ToastUtils.showToastRes(this, R.string.pleaseInputImageVCode);
                return;
            }
        }

        if (!NetworkUtils.isNetworkConnected(this)) return;
        // The button is disabled and the countdown started before the server answers. Error paths
        // finish the timer so a new code can be requested.
        verifyCodeButton.setEnabled(false);
        if (countDownTimer == null) {
            // 60 000 ms with a 1000 ms tick gives a descending count shown once a second.
            countDownTimer = new CountDown(60 * 1000, 1000, CountDown.TimerOrder.Descending, timerCallback);
        }
        countDownTimer.start();

        new SendVerifyCodeTask(this, phone, imageVCode, PayPasswordAction.SetPayPassword, taskCallback)
                .load(LoadType.Network);
    }

    private void showImageVerifyDialog() {
        ensureImageVerifyDialog();
        // Clears the last typed code and loads a fresh image for this scene each time the dialog
        // opens.
        imageVerifyView.setImageVCode("");
        imageVerifyView.setScene(PayPasswordAction.SetPayPassword);
        imageVerifyView.refreshCode();
        imageVerifyDialog.show();
    }

    /**
     * Builds the view and dialog on the first call only; later calls reuse them. Next runs
     * requestVerifyCode again, and Cancel only closes the dialog, because the countdown was
     * already finished when the dialog was opened.
     */
    private synchronized void ensureImageVerifyDialog() {
        if (imageVerifyDialog == null) {
            imageVerifyView = new ImageVerifyCodeView(this);
            imageVerifyView.setOnButtonNextClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isDoubleClick()) return;
                    ScreenUtils.hideSoftInput(ModifyPayPasswordActivity.this, imageVerifyView);
                    requestVerifyCode();
                }
            });
            imageVerifyView.setOnButtonCancelClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isDoubleClick()) return;
                    dismissImageVerifyDialog();
                }
            });

            imageVerifyDialog = new Dialog(this, R.style.AppDialog);
            imageVerifyDialog.setContentView(imageVerifyView);
            // Not cancelable, so the dialog closes only through its own buttons, a successful code
            // request or onDestroy.
            imageVerifyDialog.setCancelable(false);
            // 设置自适应的布局属性;
            int screenWidth = AppUtils.getDialogMaxWidth(this);
            int margin = getResources().getDimensionPixelSize(R.dimen.appDialogMargin);
            Window window = imageVerifyDialog.getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attrs = window.getAttributes();
            // Width leaves the margin on both sides. For example, a maximum width of 1080 px and a
            // margin of 48 px give 984 px.
            attrs.width = screenWidth - margin * 2;
            attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attrs.gravity = Gravity.CENTER;
            window.setAttributes(attrs);
        }
    }

    // 提交请求;
    private void submit() {
        // Checks run in order: phone format, password strength (the helper shows its own message),
        // then whether the two passwords match. The SMS code is passed as typed.
        String phone = phoneNumber.getText().toString();
        if (!PhoneValidator.isMobile(phone)) {
            ToastUtils.showToastRes(this, R.string.pleaseInputCorrectPhone);
            return;
        }

        String vCode = verifyCode.getText().toString();

        String pwd = password.getText().toString();
        if (!NetworkUtils.checkPasswordStrong(this, pwd)) return;

        String commitPwd = commitPassword.getText().toString();
        if (!commitPwd.equals(pwd)) {
            ToastUtils.showToastRes(this, R.string.tipDifferentPassword);
            return;
        }

        resetPassword(phone, pwd, vCode);
    }

    // 返回管理;
    private void finishOk() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void finishCancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishCancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pay_password);
        ScreenUtils.setDefaultStatusBarColor(this);

        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(R.string.resetPayPassword);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isDoubleClick()) return;
                finishCancel();
            }
        });
        titleBar.setRightButtonVisible(false);

        phoneNumber = (EditText) findViewById(R.id.viewPhoneNumber);
        phoneNumber.addTextChangedListener(inputWatcher);

        verifyCode = (EditText) findViewById(R.id.viewVCode);
        verifyCode.addTextChangedListener(inputWatcher);
        verifyCodeButton = (TextView) findViewById(R.id.buttonVerifyCode);
        verifyCodeButton.setOnClickListener(clickListener);

        password = (EditText) findViewById(R.id.viewPassword);
        password.addTextChangedListener(inputWatcher);
        EditTextUtils.configureEditText(password);

        commitPassword = (EditText) findViewById(R.id.viewCommitPassword);
        commitPassword.addTextChangedListener(inputWatcher);
        EditTextUtils.configureEditText(commitPassword);

        okButton = (Button) findViewById(R.id.buttonOk);
        okButton.setOnClickListener(clickListener);

        // 手机号码;
        phoneNumber.setText(UserManager.getUserInfo().mobile);
        phoneNumber.setEnabled(false);

        // 初始化数据;
        updateOkButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops a countdown that may still be running when the screen is closed mid-count.
        if (countDownTimer != null) {
            countDownTimer.finish();
        }
        dismissImageVerifyDialog();
        dismissLoading();
    }

}
