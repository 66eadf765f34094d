/*
 * Changes or first sets the account password. Mode 1 sends the new password only, and mode 2 also
 * sends the old one; the mode and the phone come from Intent extras. A text watcher enables the
 * confirm button while the required fields are filled. submit validates the input, shows loading
 * and starts one request task, whose result comes back through taskCallback and is dispatched by
 * task type. On success the login state is checked, and the screen may log out or log in again
 * with the new password before finishing with RESULT_OK.
 */
package com.branoro.mall.user.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.BaseDataSource.LoadType;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.utils.EditTextUtils;
import com.branoro.mall.base.ui.utils.NetworkUtils;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.login.task.LoginDispatcher;
import com.branoro.mall.user.remote.InitPasswordTask;
import com.branoro.mall.user.remote.ModifyPasswordSource;
import com.branoro.mall.util2.ClickUtils;
import com.branoro.mall.util2.ScreenUtils;
import com.branoro.mall.util2.ToastUtils;

public class ModifyPasswordActivity extends BaseActivity {

    // 输入内容通过Intent传给Activity;
    private static final String INTENT_PHONE = "INTENT_PHONE";
    private static final String INTENT_TYPE  = "INTENT_TYPE";

    // 内部变量;
    private int    mode; // 1, 初始化密码, 2,修改密码;
    private String phone; // 传入的手机号;

    // 视图;
    private TitleBarView titleBar;
    private EditText oldPassword;
    private View   oldPasswordDivider;
    private EditText newPassword;
    private EditText commitNewPassword;
    private Button   confirmButton;

    /**
     * Checks only that the fields are non-empty; format and equality are left to submit. For
     * example, in mode 2 with the new password and its repeat filled but the old one empty, the
     * button stays disabled.
     */
    private void updateConfirmButton() {
        String newPass = newPassword.getText().toString();
        String cNewPass = commitNewPassword.getText().toString();
        boolean enable = !TextUtils.isEmpty(newPass) && !TextUtils.isEmpty(cNewPass);
        if (enable && mode == 2) {
            String old = oldPassword.getText().toString();
            enable = !TextUtils.isEmpty(old);
        }
        confirmButton.setEnabled(enable);
    }

    /**
     * On error the loading view is hidden here; on success it stays up until the login check
     * answers. A session that is no longer logged in is logged out before the success toast and
     * RESULT_OK.
     */
    private void onInitPasswordResult(InitPasswordTask task) {
        if (task.hasError()) {
            dismissLoading();
            ToastUtils.showToast(this, task.getLoadKey());
        } else {
            UserManager.checkLoginState(ModifyPasswordActivity.this, new UserManager.LoginCallback() {
                @Override
                public void onResult(boolean logon) {
                    if (!logon) {
                        App.getInstance().logout();
                    }
                    dismissLoading();
                    ToastUtils.showToastRes(ModifyPasswordActivity.this, R.string.initPasswordSuccess);
                    finishOk();
                }
            });
        }
    }

    /**
     * The mobile and new password are read from the finished task so that the callback can log in
     * again with them once the login state is known.
     */
    private void onResetPasswordResult(ModifyPasswordSource task) {
        if (task.hasError()) {
            dismissLoading();
            ToastUtils.showToast(this, task.getLoadKey());
        } else {
            final String mobile = task.getMobile();
            final String password = task.getPassword();

            UserManager.checkLoginState(ModifyPasswordActivity.this, new UserManager.LoginCallback() {
                @Override
                public void onResult(boolean logon) {
                    if (!logon) {
                        // 自动登录;
                        login(mobile, password);
                    } else {
                        finishAfterChange(false);
                    }
                }
            });
        }
    }

    /**
     * Uses its own listener rather than taskCallback, so the login result never reaches the
     * instanceof dispatch. Any failure ends in finishAfterChange(true), which logs out.
     */
    private void login(String mobile, String password) {
        new LoginDispatcher(this, mobile, password, new DataSourceListener() {

            @Override
            public void onDataChanged(BaseDataSource task, @NonNull LoadType type) {
                finishAfterChange(task.hasError());
            }

            @Override
            public void onError(BaseDataSource task, @NonNull LoadType type, int errCode) {
                finishAfterChange(true);
            }

        }).start();
    }

    /**
     * Shared exit after a successful modify request. The success toast is shown even when logout
     * is true, because the password change itself already succeeded; logout is true only when the
     * automatic login failed.
     */
    private void finishAfterChange(boolean logout) {
        if (logout) {
            App.getInstance().logout();
        }
        dismissLoading();
        ToastUtils.showToastRes(ModifyPasswordActivity.this, R.string.modifyPasswordSuccess);
        finishOk();
    }

    /**
     * Checks run in order: old password (mode 2 only), new password, repeat, equality, then
     * network. The first failure returns before any loading is shown. For example, new "abc123"
     * with repeat "abc124" shows tipDifferentPassword and sends nothing. In mode 1, old stays ""
     * and is not used.
     */
    private void submit() {
        String old = "";
        if (mode == 2) {
            old = oldPassword.getText().toString();
            if (TextUtils.isEmpty(old)) {
                ToastUtils.showToastRes(this, R.string.pleaseInputOldPassword);
                return;
            }
            if (!NetworkUtils.checkPasswordValid(this, old)) {
                return;
            }
        }

        String newP = newPassword.getText().toString();
        if (TextUtils.isEmpty(newP)) {
            ToastUtils.showToastRes(this, R.string.pleaseInputNewPassword);
            return;
        }
        if (!NetworkUtils.checkPasswordValid(this, newP)) {
            return;
        }

        String cNewP = commitNewPassword.getText().toString();
        if (TextUtils.isEmpty(cNewP)) {
            ToastUtils.showToastRes(this, R.string.pleaseInputCommitNewPassword);
            return;
        }
        if (!cNewP.equals(newP)) {
            ToastUtils.showToastRes(this, R.string.tipDifferentPassword);
            return;
        }

        // Returns without a toast of its own, before showLoading, so no loading view is left to
        // dismiss.
        if (!NetworkUtils.isNetworkConnected(this)) {
            return;
        }

        // Every result path (error, failed check, success) must dismiss this loading view.
        showLoading(R.string.resetting);
        if (mode == 1) {
            new InitPasswordTask(this, phone, newP, taskCallback)
                    .load(LoadType.Network);
        } else {
            new ModifyPasswordSource(this, phone, newP, old, taskCallback)
                    .load(LoadType.Network);
        }
    }

    private OnClickListener confirmClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Guards against a quick second tap sending a duplicate request.
            if (ClickUtils.isDoubleClick()) return;
            switch (v.getId()) {
                case R.id.buttonConfirm: {
                    submit();
                    break;
                }
            }
        }

    };

    private TextWatcher inputWatcher = new TextWatcher() {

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

    /**
     * Serves both request tasks. onDataChanged picks the handler by task type, and onError only
     * hides loading and shows the message for errCode.
     */
    private DataSourceListener taskCallback = new DataSourceListener() {

        @Override
        public void onDataChanged(BaseDataSource task, @NonNull LoadType type) {
            if (task instanceof InitPasswordTask) {
                onInitPasswordResult((InitPasswordTask) task);
            } else if (task instanceof ModifyPasswordSource) {
                onResetPasswordResult((ModifyPasswordSource) task);
            }
        }

        @Override
        public void onError(BaseDataSource task, @NonNull LoadType type, int errCode) {
            dismissLoading();
            ToastUtils.showCustomToastRes(ModifyPasswordActivity.this, errCode);
        }

    };

    /**
     * RESULT_OK tells the caller the password was set or changed.
     */
    private void finishOk() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Used by both the system back key and the title bar back button.
     */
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
        setContentView(R.layout.activity_modify_password);
        ScreenUtils.setDefaultStatusBarColor(this);

        // 标准启动代码;
        Intent intent = getIntent();
        // Falls back to mode 2, the modify path with the old password, when the extra is missing.
        mode = intent.getIntExtra(INTENT_TYPE, 2);
        phone = intent.getStringExtra(INTENT_PHONE);

        // 标题栏;
        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(R.string.resetPassword);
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

        // 输入视图;
        oldPassword = (EditText) findViewById(R.id.viewOldPassword);
        oldPassword.addTextChangedListener(inputWatcher);
        EditTextUtils.configureEditText(oldPassword);
        oldPasswordDivider = findViewById(R.id.viewOldPasswordDivider);

        newPassword = (EditText) findViewById(R.id.viewNewPassword);
        newPassword.addTextChangedListener(inputWatcher);
        EditTextUtils.configureEditText(newPassword);

        commitNewPassword = (EditText) findViewById(R.id.viewCommitNewPassword);
        commitNewPassword.addTextChangedListener(inputWatcher);
        EditTextUtils.configureEditText(commitNewPassword);

        confirmButton = (Button) findViewById(R.id.buttonConfirm);
        confirmButton.setOnClickListener(confirmClickListener);

        // In mode 1 the old password field and its divider are hidden, matching submit and
        // updateConfirmButton, which skip it there.
        if (mode == 1) {
            // 旧密码;
            oldPassword.setVisibility(View.GONE);
            oldPasswordDivider.setVisibility(View.GONE);
        } else {
            oldPassword.setVisibility(View.VISIBLE);
            oldPasswordDivider.setVisibility(View.VISIBLE);
        }

        // UI 初始化;
        updateConfirmButton();
    }

}
