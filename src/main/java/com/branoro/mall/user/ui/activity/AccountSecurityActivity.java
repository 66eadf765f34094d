/*
 * Shows the signed-in user's security settings (login password, pay password, phone, email, WeChat
 * and QQ binding) and opens a flow to change each one. Every data source and bind task reports
 * back through the single dataCallback listener, which dismisses the loading indicator and
 * dispatches on the loader's concrete type. A user info load stores its result in account and
 * redraws the rows through showAccount; successful binds reload through loadAccount. Edit screens
 * return through onActivityResult, keyed by the REQUEST_ constants, while wxAuth and qqAuth hold
 * the current third-party authorization, released before a new one starts and after its callback
 * runs.
 */
package com.branoro.mall.user.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.tracking.StatisticManager;
import com.branoro.mall.base.ui.activity.InputActivity;
import com.branoro.mall.base.ui.activity.MainActivity;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.utils.NetworkUtils;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.model.UserInfo;
import com.branoro.mall.user.remote.QqBindTask;
import com.branoro.mall.user.remote.UpdateUserInfoSource;
import com.branoro.mall.user.remote.UserInfoSource;
import com.branoro.mall.user.remote.WxBindTask;
import com.branoro.mall.social.qq.QqLogin;
import com.branoro.mall.util2.Analytics;
import com.branoro.mall.util2.ClickUtils;
import com.branoro.mall.util2.ToastUtils;
import com.branoro.wxsdk.WxInstallChecker;
import com.branoro.wxsdk.auth.WxAuth;
import com.branoro.wxsdk.auth.WxAuthCallback;
import com.branoro.wxsdk.auth.WxAuthListenerWrapper;
import com.branoro.wxsdk.auth.WxAuthResult;
import com.tencent.connect.auth.QQToken;

public class AccountSecurityActivity extends BaseActivity
{
    /**
     * Distinct request codes let onActivityResult tell which launched screen is returning; any
     * other code is passed on to the superclass.
     */
    private static final int REQUEST_START_SET_PASSWORD = 100;
    private static final int REQUEST_START_BIND_PHONE = 101;
    private static final int REQUEST_START_EDIT_EMAIL = 102;
    private static final int REQUEST_START_MODIFY_PAYPASSWORD = 103;

    private TitleBarView titleBar;
    private TextView phoneStatus;
    private TextView emailStatus;
    private TextView passwordStatus;
    private TextView payPasswordStatus;
    private TextView wxStatus;
    private TextView qqStatus;

    private WxAuth wxAuth;
    /**
     * Set true right after WeChat auth is launched and cleared when wxAuthCallback runs, so
     * onResume can tell whether a loading indicator is still waiting on a WeChat result.
     */
    private boolean wxAuthPending;
    private QqLogin qqAuth;

    /**
     * Last user info delivered by a UserInfoSource, null until the first load completes;
     * startBindPhone, startModifyEmail and the email result branch read and modify it.
     */
    private UserInfo account;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);

        Analytics.onEvent(this, "USER_SETTING_ACCOUNT_SAFETY");
        StatisticManager.logEvent(
                AccountSecurityActivity.class, "USER_SETTING_ACCOUNT_SAFETY");

        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(R.string.accountSecurity);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!ClickUtils.isDoubleClick())
                {
                    finish();
                }
            }
        });
        titleBar.setRightButtonVisible(false);

        // Every menu row shares menuClickListener, which picks the action by view id; the TextView
        // beside each row shows its status and is filled by showAccount.
        findViewById(R.id.viewMenuPassword).setOnClickListener(menuClickListener);
        passwordStatus = (TextView) findViewById(R.id.viewSubPassword);
        findViewById(R.id.viewMenuPayPassword).setOnClickListener(menuClickListener);
        payPasswordStatus = (TextView) findViewById(R.id.viewSubPayPassword);
        findViewById(R.id.viewMenuPhone).setOnClickListener(menuClickListener);
        phoneStatus = (TextView) findViewById(R.id.viewSubPhone);
        findViewById(R.id.viewMenuEmail).setOnClickListener(menuClickListener);
        emailStatus = (TextView) findViewById(R.id.viewSubEmail);
        findViewById(R.id.viewMenuWX).setOnClickListener(menuClickListener);
        wxStatus = (TextView) findViewById(R.id.viewSubWX);
        findViewById(R.id.viewMenuQQ).setOnClickListener(menuClickListener);
        qqStatus = (TextView) findViewById(R.id.viewSubQQ);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Returning from WeChat without a callback: drop the pending loading state
        if (wxAuthPending)
        {
            dismissLoading();
            wxAuthPending = false;
        }
        // Runs on every resume, including the first one after onCreate, and reads only the local
        // cache; the result reaches handleAccountLoaded through dataCallback, so the rows are
        // redrawn whenever the user comes back from an edit screen.
        new UserInfoSource(this, dataCallback).load(BaseDataSource.LoadType.Local);
    }

    /**
     * Does nothing while logged out; otherwise asks for both local and network data, and is used
     * after successful binds and after the password and phone screens return.
     */
    private void loadAccount()
    {
        if (UserManager.isLoggedIn())
        {
            new UserInfoSource(this, dataCallback).load(BaseDataSource.LoadType.LocalAndNetwork);
        }
    }

    /**
     * Starts the screen without expecting a result; with a non-Activity context Android requires
     * FLAG_ACTIVITY_NEW_TASK, which is not set here.
     */
    public static void start(Context context)
    {
        Intent intent = new Intent(context, AccountSecurityActivity.class);
        context.startActivity(intent);
    }

    /**
     * With a null account the five listed rows are blanked, and the pay password row keeps
     * whatever it last showed; with data, that row always gets the same fixed label.
     */
    private void showAccount(UserInfo account)
    {
        if (account != null)
        {
            if (account.hasPassword)
            {
                passwordStatus.setText(R.string.couldModifyPassword);
            }
            else
            {
                passwordStatus.setText(R.string.unset);
            }

            payPasswordStatus.setText(R.string.modifyPayPassword);

            // The mobile number is shown as stored, with no placeholder when it is empty, unlike
            // the email row below.
            phoneStatus.setText(account.mobile);

            // TextUtils.isEmpty is true for both null and "", so either shows the unset label; any
            // non-empty address is shown verbatim.
            if (TextUtils.isEmpty(account.address))
            {
                emailStatus.setText(R.string.unset);
            }
            else
            {
                emailStatus.setText(account.address);
            }

            if (account.hasWxBound)
            {
                wxStatus.setText(R.string.bound);
            }
            else
            {
                wxStatus.setText(R.string.unset);
            }

            if (account.hasQqBound)
            {
                qqStatus.setText(R.string.bound);
            }
            else
            {
                qqStatus.setText(R.string.unset);
            }
        }
        else
        {
            passwordStatus.setText("");
            phoneStatus.setText("");
            emailStatus.setText("");
            wxStatus.setText("");
            qqStatus.setText("");
        }
    }

    /**
     * Assigned as a field initializer, so it already exists during construction, before onCreate
     * hands it to the menu rows; clicks from ids not listed here are ignored.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (!ClickUtils.isDoubleClick())
            {
                switch (view.getId())
                {
                    case R.id.viewMenuPassword:
                        startSetPassword();
                        break;

                    case R.id.viewMenuPayPassword:
                        startSetPayPassword();
                        break;

                    case R.id.viewMenuPhone:
                        startBindPhone();
                        break;

                    case R.id.viewMenuEmail:
                        startModifyEmail();
                        break;

                    case R.id.viewMenuWX:
                        startWxBinding();
                        break;

                    case R.id.viewMenuQQ:
                        startQqBinding();
                        break;
                }
            }
        }
    };

    /**
     * A QQ bind can reach onDataChanged and still carry an error; then the loader's load key is
     * shown as the toast text, otherwise the account is reloaded so the QQ row changes to bound.
     */
    private void handleQqBindResult(QqBindTask loader)
    {
        if (loader.hasError())
        {
            ToastUtils.showToast(this, loader.getLoadKey());
        }
        else
        {
            loadAccount();
            ToastUtils.showToastRes(this, R.string.bindSuccess);
        }
    }

    /**
     * Same handling as the QQ bind result: error text from the loader's load key, or a reload plus
     * a success toast.
     */
    private void handleWxBindResult(WxBindTask loader)
    {
        if (loader.hasError())
        {
            ToastUtils.showToast(this, loader.getLoadKey());
        }
        else
        {
            loadAccount();
            ToastUtils.showToastRes(this, R.string.bindSuccess);
        }
    }

    /**
     * After a successful update the local cache is read again, not the network, to redraw the rows
     * with the saved email.
     */
    private void handleAccountUpdateResult(UpdateUserInfoSource loader)
    {
        if (loader.hasError())
        {
            ToastUtils.showToast(this, loader.getLoadKey());
        }
        else
        {
            new UserInfoSource(this, dataCallback).load(BaseDataSource.LoadType.Local);
        }
    }

    /**
     * Overwrites account even with a null result, so later menu actions always see the most recent
     * load.
     */
    private void handleAccountLoaded(UserInfoSource loader)
    {
        account = loader.getUserInfo();
        showAccount(account);
    }

    private void startSetPassword()
    {
        Analytics.onEvent(this, "USER_SETTING_PASSWORD");
        StatisticManager.logEvent(
                AccountSecurityActivity.class, "USER_SETTING_PASSWORD");
        // Opens BindNewPhoneActivity with request code 100, mode value 3 and no extra payload; the
        // result is handled in onActivityResult.
        BindNewPhoneActivity.start(this, REQUEST_START_SET_PASSWORD, 3, null);
    }

    /**
     * Offline, nothing is sent and no message is shown; online, loading is shown first so
     * dataCallback can dismiss it when the update finishes or fails.
     */
    private void saveAccount(UserInfo updatingAccount)
    {
        if (NetworkUtils.isNetworkConnected(this))
        {
            showLoading(R.string.modifying);
            new UpdateUserInfoSource(this, updatingAccount, dataCallback).load(BaseDataSource.LoadType.LocalAndNetwork);
        }
    }

    private void startSetPayPassword()
    {
        Analytics.onEvent(this, "USER_SETTING_PAY_PASSWORD");
        StatisticManager.logEvent(
                AccountSecurityActivity.class, "USER_SETTING_PAY_PASSWORD");

        // The result returns under REQUEST_START_MODIFY_PAYPASSWORD, whose branch in
        // onActivityResult takes no action.
        ModifyPayPasswordActivity.start(this, REQUEST_START_MODIFY_PAYPASSWORD);
    }

    private void startBindPhone()
    {
        Analytics.onEvent(this, "USER_SETTING_BUAND_MOBILE");
        StatisticManager.logEvent(
                AccountSecurityActivity.class, "USER_SETTING_BAND_MOBILE");
        // Phone binding opens only when the loaded account reports a password, using mode value 2;
        // otherwise the user is prompted to set a password first.
        if (account.hasPassword)
        {
            BindNewPhoneActivity.start(this, REQUEST_START_BIND_PHONE, 2, null);
        }
        else
        {
            ToastUtils.showToastRes(this, R.string.pleaseSetPassword);
        }
    }

    private void startModifyEmail()
    {
        if (UserManager.isLoggedIn())
        {
            Analytics.onEvent(this, "USER_SETTING_EMAIL");
            StatisticManager.logEvent(
                    AccountSecurityActivity.class, "USER_SETTING_EMAIL");

            // The editor is prefilled with the current address, limited to 100 characters,
            // requires input and checks the network; InputActivity returns the text in the
            // DATA_INPUT extra read by onActivityResult.
            InputActivity.InputConfig input = new InputActivity.InputConfig();
            input.content     = account.address;
            input.hint        = getString(R.string.pleaseInputEmail);
            input.title       = getString(R.string.modifyEmail);
            input.inputType   = 2;
            input.maxLength   = 100;
            input.required    = true;
            input.checkNetwork = true;
            InputActivity.launch(this, REQUEST_START_EDIT_EMAIL, input);
        }
    }

    private void startWxBinding()
    {
        // Offline taps do nothing; online, the WeChat install check must pass before any
        // authorization starts.
        if (NetworkUtils.isNetworkConnected(this))
        {
            if (!WxInstallChecker.isAppInstalled(this))
            {
                ToastUtils.showToastRes(this, R.string.wechatIsNotInstalled);
            }
            else
            {
                // Releases any earlier WeChat session before the wxAuth field is overwritten with
                // a new one.
                cancelWxAuth();

                Analytics.onEvent(this, "USER_SETTING_WEIXIN");
                StatisticManager.logEvent(
                        AccountSecurityActivity.class, "USER_SETTING_WEIXIN");

                wxAuth = new WxAuth(this, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
                // The callback is wrapped in WxAuthListenerWrapper, and the pending flag plus
                // loading indicator are set only after startAuth has been called.
                wxAuth.startAuth("snsapi_userinfo", "wechat_demo_test", new WxAuthListenerWrapper(wxAuthCallback));
                wxAuthPending = true;
                showLoading(R.string.binding);
            }
        }
    }

    private void cancelWxAuth()
    {
        if (wxAuth != null)
        {
            wxAuth.release();
        }
    }

    private void startQqBinding()
    {
        if (NetworkUtils.isNetworkConnected(this))
        {
            // Logs out any earlier QQ session before qqAuth is replaced; the login outcome arrives
            // in qqAuthListener.
            cancelQqAuth();

            Analytics.onEvent(this, "USER_SETTING_QQ");
            StatisticManager.logEvent(
                    AccountSecurityActivity.class, "USER_SETTING_QQ");

            qqAuth = new QqLogin(this);
            qqAuth.login(this, qqAuthListener);
            showLoading(R.string.binding);
        }
    }

    private void cancelQqAuth()
    {
        if (qqAuth != null)
        {
            qqAuth.logout();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Set password and bind phone share one rule: on RESULT_OK reload the account if still
        // logged in, otherwise open MainActivity with arguments 5 and true.
        if (requestCode == REQUEST_START_SET_PASSWORD)
        {
            if (resultCode == RESULT_OK)
            {
                if (UserManager.isLoggedIn())
                {
                    loadAccount();
                }
                else
                {
                    MainActivity.start(this, 5, true);
                }
            }
        }
        else if (requestCode == REQUEST_START_BIND_PHONE)
        {
            if (resultCode == RESULT_OK)
            {
                if (UserManager.isLoggedIn())
                {
                    loadAccount();
                }
                else
                {
                    MainActivity.start(this, 5, true);
                }
            }
        }
        else if (requestCode == REQUEST_START_EDIT_EMAIL)
        {
            if (resultCode == RESULT_OK)
            {
                // The returned text is written into the in-memory account before saveAccount
                // uploads that same object.
                account.address = data.getStringExtra("DATA_INPUT");
                saveAccount(account);
            }
        }
        else if (requestCode == REQUEST_START_MODIFY_PAYPASSWORD)
        {
            // 支付密码修改、设置
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Clears wxAuthPending first, so a later onResume will not dismiss the loading indicator that
     * a successful result shows again while the bind task runs.
     */
    private WxAuthCallback wxAuthCallback = new WxAuthCallback()
    {
        @Override
        public void onResult(WxAuthResult result)
        {
            wxAuthPending = false;
            switch (result.status)
            {
                case Success:
                    showLoading(R.string.binding);
                    // The access token from WeChat is exchanged through a network-only bind task,
                    // whose result lands in handleWxBindResult.
                    new WxBindTask(AccountSecurityActivity.this, result.accessToken, dataCallback).load(BaseDataSource.LoadType.Network);
                    break;

                // Failed, Timeout and Denied share one toast; any other status only dismisses
                // loading.
                case Failed:
                case Timeout:
                case Denied:
                    dismissLoading();
                    ToastUtils.showToastRes(AccountSecurityActivity.this, R.string.wxAuthFailed);
                    break;

                default:
                    dismissLoading();
                    break;
            }
            // Runs after every status, so the WeChat session is released whether or not the bind
            // task started.
            cancelWxAuth();
        }
    };

    /**
     * Error and cancel both log out and dismiss loading; on completion the indicator shown by
     * startQqBinding stays up until dataCallback dismisses it after the bind task.
     */
    private QqLogin.LoginCallback qqAuthListener = new QqLogin.LoginCallback()
    {
        @Override
        public void onLoginError(int loginMode, String error)
        {
            ToastUtils.showToastRes(AccountSecurityActivity.this, R.string.qqAuthFailed);
            cancelQqAuth();
            dismissLoading();
        }

        @Override
        public void onLoginCancel()
        {
            dismissLoading();
            cancelQqAuth();
        }

        @Override
        public void onLoginComplete(QQToken qqToken)
        {
            new QqBindTask(AccountSecurityActivity.this, qqToken, dataCallback).load(BaseDataSource.LoadType.Network);
            cancelQqAuth();
        }
    };

    /**
     * Shared by every loader on this screen; loading is dismissed before dispatch, so even a
     * loader type not listed below clears the indicator.
     */
    private DataSourceListener dataCallback = new DataSourceListener()
    {
        @Override
        public void onDataChanged(BaseDataSource loader, @NonNull BaseDataSource.LoadType type)
        {
            dismissLoading();
            if (loader instanceof UserInfoSource)
            {
                handleAccountLoaded((UserInfoSource) loader);
            }
            else if (loader instanceof UpdateUserInfoSource)
            {
                handleAccountUpdateResult((UpdateUserInfoSource) loader);
            }
            else if (loader instanceof WxBindTask)
            {
                handleWxBindResult((WxBindTask) loader);
            }
            else if (loader instanceof QqBindTask)
            {
                handleQqBindResult((QqBindTask) loader);
            }
        }

        // Failures of UserInfoSource are silent and leave the rows as they were; every other
        // failure shows a toast built from resultCode.
        @Override
        public void onError(BaseDataSource loader, @NonNull BaseDataSource.LoadType type, int resultCode)
        {
            dismissLoading();
            if (!(loader instanceof UserInfoSource))
            {
                ToastUtils.showCustomToastRes(AccountSecurityActivity.this, resultCode);
            }
        }
    };
}
