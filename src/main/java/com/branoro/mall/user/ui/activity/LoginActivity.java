/*
 * Runs the sign-in screen, which logs a user in with a phone and password, a phone and SMS code, a
 * WeChat authorization or a QQ authorization, and returns the result to whoever launched it.
 * Callers launch it through the static helpers, which may pass a callback URL that is copied back
 * into the result on both success and cancel. Every login channel reports to a LoginCallback,
 * which takes the session and user info from the finished source and either returns uid and key as
 * RESULT_OK or, for a WeChat or QQ account with no mobile number, opens phone binding under
 * request code 2. The loginType field decides which input panel is visible, which field enables
 * the login button and which login method a tap runs. SMS codes are rate-limited by a 60-second
 * countdown on the code button, and the server can require an image captcha dialog before sending
 * one.
 */
package com.branoro.mall.user.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.tracking.StatisticManager;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.utils.EditTextUtils;
import com.branoro.mall.base.ui.utils.NetworkUtils;
import com.branoro.mall.base.ui.view.ImageVerifyView;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.user.data.ImageCaptchaLoader;
import com.branoro.mall.user.login.task.LoginDispatcher;
import com.branoro.mall.user.model.Session;
import com.branoro.mall.user.model.UserInfo;
import com.branoro.mall.user.remote.LoginByMobileTask;
import com.branoro.mall.user.remote.LoginByPasswordTask;
import com.branoro.mall.user.remote.QqRegisterSource;
import com.branoro.mall.user.remote.VerifyCodeSource;
import com.branoro.mall.user.remote.WxRegisterSource;
import com.branoro.mall.social.qq.QqLogin;
import com.branoro.mall.util2.AppUtils;
import com.branoro.mall.util2.Analytics;
import com.branoro.mall.util2.ClickUtils;
import com.branoro.mall.util2.CountDown;
import com.branoro.mall.util2.PhoneValidator;
import com.branoro.mall.util2.ScreenUtils;
import com.branoro.mall.util2.ToastUtils;
import com.branoro.wxsdk.WxInstallChecker;
import com.branoro.wxsdk.auth.WxAuth;
import com.branoro.wxsdk.auth.WxAuthCallback;
import com.branoro.wxsdk.auth.WxAuthListenerWrapper;
import com.branoro.wxsdk.auth.WxAuthResult;
import com.tencent.connect.auth.QQToken;

/**
 * Keeps all screen state in instance fields shared by the view callbacks, the network listeners
 * and the lifecycle methods, so every handler reads and writes the same phone, timer, session and
 * authorization objects.
 */
public class LoginActivity extends BaseActivity {

    private TitleBarView titleBar;

    private EditText phoneInput;
    private EditText passwordInput;
    private EditText vCodeInput;
    private Button loginButton;
    private TextView verifyCodeButton;

    private View vCodePanel;
    private Button loginTypeButton;
    private View findPasswordButton;

    private Dialog imageVerifyDialog;
    private ImageVerifyView imageVerifyView;

    /**
     * Holds LOGIN_TYPE_PASSWORD or LOGIN_TYPE_MESSAGE once set, but starts at 0, which matches
     * neither, so the first switchLoginType call from onCreate is never skipped by its same-type
     * check.
     */
    private int loginType;
    private static final int LOGIN_TYPE_PASSWORD = 1;
    private static final int LOGIN_TYPE_MESSAGE = 2;

    /**
     * Last phone number that passed validation in requestVCode; showImageVerify builds the captcha
     * URL from it, so it must be set before the captcha dialog opens.
     */
    private String phoneNumber;
    /**
     * Created on the first code request and reused after that; calling finish stops it and runs
     * the listener's onFinish, which puts the button back in its normal state.
     */
    private CountDown vCodeTimer;

    /**
     * Session from the latest successful login, kept so that a later phone-binding result under
     * request code 2 can finish with it; onSaveInstanceState and onCreate carry it across
     * recreation.
     */
    private Session userAccount;
    private WxAuth wxAuthApi;
    private QqLogin qqAuthorizer;
    /**
     * True from the moment WeChat authorization is started until either the WeChat callback or the
     * next onResume clears it.
     */
    private boolean wxAuthPending;

    /**
     * Forwarded to RegisterActivity when the register button is tapped.
     */
    private boolean isSrcCommunity;

    /**
     * Plain launch with no request code, so no result reaches the caller; FLAG_ACTIVITY_SINGLE_TOP
     * reuses an instance already at the top of the task instead of stacking a second one.
     */
    public static void start(final Activity activity) {
        final Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Same as startForResultWithSource with isSrcCommunity set to false.
     */
    public static void startForResult(final Activity activity,
            final int requestCode, final String redirectUrl) {
        startForResultWithSource(activity, requestCode, redirectUrl, false);
    }

    /**
     * DATA_CALLBACK_URL is not read by this screen for anything else; finishWithLogin and
     * cancelLogin both copy it into the result intent, so the caller gets it back either way.
     */
    public static void startForResultWithSource(final Activity activity,
            final int requestCode, final String redirectUrl, final boolean isSrcCommunity) {
        final Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("DATA_CALLBACK_URL", redirectUrl);
        intent.putExtra("INTENT_IS_SRC_COMMUNITY", isSrcCommunity);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as startFromFragmentWithSource with isSrcCommunity set to false.
     */
    public static void startFromFragment(final Fragment fragment,
            final int requestCode, final String redirectUrl) {
        startFromFragmentWithSource(fragment, requestCode, redirectUrl, false);
    }

    /**
     * Starting from the fragment, rather than from its activity, sends the result to the
     * fragment's own onActivityResult.
     */
    public static void startFromFragmentWithSource(final Fragment fragment,
            final int requestCode, final String redirectUrl, final boolean isSrcCommunity) {
        final Intent intent = new Intent(fragment.getActivity(),
                LoginActivity.class);
        intent.putExtra("DATA_CALLBACK_URL", redirectUrl);
        intent.putExtra("INTENT_IS_SRC_COMMUNITY", isSrcCommunity);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        fragment.startActivityForResult(intent, requestCode);
    }

    private void finishWithLogin(final String userId, final String accessToken) {
        // Flags the main screen for a reload before returning the new uid and key to the caller.
        App.getInstance().getAppUtils().setNeedRefresh(true);

        // The result carries DATA_UID and DATA_SUKEY for the session, plus the launch callback
        // URL, which is null when none was supplied.
        final Intent intent = new Intent();
        intent.putExtra("DATA_UID", userId);
        intent.putExtra("DATA_SUKEY", accessToken);
        intent.putExtra("DATA_CALLBACK_URL",
                getIntent().getStringExtra("DATA_CALLBACK_URL"));
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Error 539365411 only shows a toast and leaves the countdown running, so the code button
     * stays disabled. Error 539365412 stops the countdown and opens the captcha dialog, so the
     * next request can include a typed image code. Any other error shows the server message and
     * stops the countdown. On success the captcha dialog is dismissed if it is open, and the
     * countdown keeps running.
     */
    private void handleVCodeResponse(final VerifyCodeSource response) {
        if (response.hasError()) {
            // wrong image verify code
            if (response.getResultCode() == 539365411) {
                ToastUtils.showToastRes(this,
                        R.string.errorIncorrectImageVerifyCode);
            // image verify code required
            } else if (response.getResultCode() == 539365412) {
                vCodeTimer.finish();
                showImageVerify();
            } else {
                ToastUtils.showToast(this, response.getLoadKey());
                vCodeTimer.finish();
            }
        } else {
            hideImageVerify();
        }
    }

    /**
     * Reached from the code button and from the captcha dialog's next button. In the second case
     * the dialog is showing, so an image code is required and sent along. Every validation failure
     * returns before the countdown starts, which leaves the button enabled for another try.
     */
    private void requestVCode() {
        final String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToastRes(this, R.string.pleaseInputPhoneNumber);
        } else if (!PhoneValidator.isMobile(phone)) {
            ToastUtils.showToastRes(this, R.string.pleaseInputCorrectPhone);
        } else {
            // Stored before the captcha check, so a captcha requested by this response is built
            // for this same number.
            phoneNumber = phone;

            String imageVCode = null;
            if (imageVerifyDialog != null && imageVerifyDialog.isShowing()) {
                imageVCode = imageVerifyView.getImageVCode();
                if (TextUtils.isEmpty(imageVCode)) {
                    ToastUtils
                            .showToastRes(this, R.string.pleaseInputImageVCode);
                    return;
                }
            }

            // When offline nothing is started, so the button is not disabled and no countdown
            // runs.
            if (NetworkUtils.isNetworkConnected(this)) {
                // The button stays disabled until the countdown's onFinish re-enables it, which
                // also runs when a caller stops the timer early with finish.
                verifyCodeButton.setEnabled(false);
                if (vCodeTimer == null) {
                    // 60 000 ms in total, with one tick every 1 000 ms, counting down.
                    vCodeTimer = new CountDown(60 * 1000, 1000,
                            CountDown.TimerOrder.Descending, timerListener);
                }
                vCodeTimer.start();

                // The result goes to requestListener. vCodeTimer is already non-null here, and
                // both response paths call finish on it.
                new VerifyCodeSource(this, phone, imageVCode, requestListener)
                        .load(BaseDataSource.LoadType.Network);
            }
        }
    }

    /**
     * Reconfigures the views for the given mode and then recomputes the login button, because the
     * second required field changes from password to code. Selecting the mode that is already
     * active does nothing. Any other value is stored but changes no views.
     */
    private void switchLoginType(final int type) {
        if (loginType == type) {
            return;
        }

        loginType = type;
        if (loginType == LOGIN_TYPE_PASSWORD) {
            titleBar.setTitleText(R.string.idLogin);

            passwordInput.setVisibility(View.VISIBLE);
            vCodePanel.setVisibility(View.GONE);
            loginTypeButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.drawable_icon_button_message, 0, 0);
            loginTypeButton.setText(R.string.messageLogin);
            findPasswordButton.setVisibility(View.VISIBLE);
        } else if (loginType == LOGIN_TYPE_MESSAGE) {
            titleBar.setTitleText(R.string.messageLogin);

            passwordInput.setVisibility(View.GONE);
            vCodePanel.setVisibility(View.VISIBLE);
            loginTypeButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.drawable_icon_button_id, 0, 0);
            loginTypeButton.setText(R.string.idLogin);
            findPasswordButton.setVisibility(View.GONE);
        }

        updateLoginButton();
    }

    /**
     * Each time the dialog opens, the previous image code is cleared and a fresh image is loaded,
     * so the user always sees a new captcha with an empty field.
     */
    private void showImageVerify() {
        final String url = ImageCaptchaLoader.buildCaptchaUrl(phoneNumber);

        initImageVerify();
        imageVerifyView.setImageVCode("");
        imageVerifyView.setImageVCodeUrl(url);
        imageVerifyView.loadImageVCode();
        imageVerifyDialog.show();
    }

    /**
     * Does nothing if the captcha dialog was never created.
     */
    private void hideImageVerify() {
        if (imageVerifyDialog != null) {
            imageVerifyDialog.dismiss();
        }
    }

    /**
     * Builds the captcha dialog on the first call; later calls return without changes. The next
     * button runs requestVCode again, which now finds the dialog showing and sends the image code.
     * The cancel button only dismisses the dialog.
     */
    private synchronized void initImageVerify() {
        if (imageVerifyDialog == null) {
            imageVerifyView = new ImageVerifyView(this);
            imageVerifyView
                    .setOnButtonNextClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            if (!ClickUtils.isDoubleClick()) {
                                ScreenUtils.hideSoftInput(LoginActivity.this,
                                        imageVerifyView);
                                requestVCode();
                            }
                        }
                    });
            imageVerifyView
                    .setOnButtonCancelClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            if (!ClickUtils.isDoubleClick()) {
                                hideImageVerify();
                            }
                        }
                    });
            imageVerifyDialog = new Dialog(this, R.style.AppDialog);
            imageVerifyDialog.setContentView(imageVerifyView);
            // Not cancelable, so neither back nor a touch outside closes it. The cancel button, a
            // successful code response and onDestroy are the paths that dismiss it.
            imageVerifyDialog.setCancelable(false);

            final int dialogMaxWidth = AppUtils.getDialogMaxWidth(this);
            final int interval = getResources().getDimensionPixelSize(
                    R.dimen.appDialogMargin);
            final Window window = imageVerifyDialog.getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            final WindowManager.LayoutParams lp = window.getAttributes();
            // Width is the maximum dialog width minus the margin on both sides. For example, a
            // 1000 px maximum with a 40 px margin gives 920 px. The decor padding is zeroed first
            // so the content fills that width.
            lp.width = dialogMaxWidth - interval * 2;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
    }

    /**
     * The analytics events are logged before validation, so every tap through this method is
     * counted, including ones with rejected input.
     */
    private void loginByMessage() {
        Analytics.onEvent(this, "LOGIN_MESSAGE_VALID");
        StatisticManager
                .logEvent(LoginActivity.class, "LOGIN_MESSAGE_VALID");

        final String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToastRes(this, R.string.pleaseInputPhoneNumber);
        } else if (!PhoneValidator.isMobile(phone)) {
            ToastUtils.showToastRes(this, R.string.pleaseInputCorrectPhone);
        } else {
            final String vCode = vCodeInput.getText().toString();
            if (TextUtils.isEmpty(vCode)) {
                ToastUtils.showToastRes(this, R.string.pleaseInputVCode);
            } else {
                if (NetworkUtils.isNetworkConnected(this)) {
                    // The loading indicator stays up until LoginCallback dismisses it on an error
                    // or on completion.
                    showLoading(R.string.logining);

                    // Message is not a third-party channel, so LoginCallback never sends this
                    // login to phone binding.
                    final DataSourceListener listener = new LoginCallback(
                            Session.LoginType.Message);
                    new LoginByMobileTask(this, phone, vCode, listener)
                            .load(BaseDataSource.LoadType.Network);
                }
            }
        }
    }

    /**
     * Has the same validation order as loginByMessage, but checks the password field and adds a
     * password-format check.
     */
    private void loginByAccount() {
        Analytics.onEvent(this, "LOGIN_ACCOUNT");
        StatisticManager.logEvent(LoginActivity.class, "LOGIN_ACCOUNT");

        final String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToastRes(this, R.string.pleaseInputPhoneNumber);
        } else if (!PhoneValidator.isMobile(phone)) {
            ToastUtils.showToastRes(this, R.string.pleaseInputCorrectPhone);
        } else {
            final String password = passwordInput.getText().toString();
            if (TextUtils.isEmpty(password)) {
                ToastUtils.showToastRes(this, R.string.pleaseInputPassword);
            } else {
                // checkPasswordValid is checked before network availability, so a bad password is
                // reported even when offline.
                if (NetworkUtils.checkPasswordValid(this, password)
                        && NetworkUtils.isNetworkConnected(this)) {
                    showLoading(R.string.logining);

                    final DataSourceListener listener = new LoginCallback(
                            Session.LoginType.Password);
                    // The result reaches LoginCallback, which reads session data from a
                    // LoginByPasswordTask source and ignores any source type it does not
                    // recognise.
                    final LoginDispatcher dispatcher = new LoginDispatcher(this,
                            phone, password, listener);
                    dispatcher.start();
                }
            }
        }
    }

    private void loginByWeChat() {
        Analytics.onEvent(this, "LOGIN_WEIXIN");
        StatisticManager.logEvent(LoginActivity.class, "LOGIN_WEIXIN");
        
        if (NetworkUtils.isNetworkConnected(this)) {
            if (!WxInstallChecker.isAppInstalled(this)) {
                ToastUtils.showToastRes(this, R.string.wechatIsNotInstalled);
            } else {
                // The previous WxAuth, if there is one, is released before a new one replaces it.
                cancelWeChatAuth();
                wxAuthApi = new WxAuth(this,
                        "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
                // The wrapped wxAuthListener receives the outcome; its Success branch sends the
                // access token to WxRegisterSource.
                wxAuthApi.startAuth("snsapi_userinfo", "wechat_demo_test",
                        new WxAuthListenerWrapper(wxAuthListener));
                // Set after startAuth() so onResume can detect a return from WeChat that came without
                // a callback.
                wxAuthPending = true;

                // Dismissed by the WeChat callback, by onResume while wxAuthPending is still true,
                // or by LoginCallback.
                showLoading(R.string.logining);
            }
        }
    }

    /**
     * Called before each new authorization, after every WeChat callback and in onDestroy.
     */
    private void cancelWeChatAuth() {
        if (wxAuthApi != null) {
            wxAuthApi.release();
        }
    }

    /**
     * Unlike WeChat, this path has no install check and no pending flag, so onResume never
     * dismisses its loading indicator; qqAuthListener or LoginCallback does.
     */
    private void loginByQQ() {
        Analytics.onEvent(this, "LOGIN_QQ");
        StatisticManager.logEvent(LoginActivity.class, "LOGIN_QQ");
        
        if (NetworkUtils.isNetworkConnected(this)) {
            cancelQQAuth();
            qqAuthorizer = new QqLogin(this);
            qqAuthorizer.login(this, qqAuthListener);
            showLoading(R.string.logining);
        }
    }

    /**
     * Calls logout on the previous QqLogin; it runs before a new authorizer is created, after
     * every QQ callback and in onDestroy.
     */
    private void cancelQQAuth() {
        if (qqAuthorizer != null) {
            qqAuthorizer.logout();
        }
    }

    private void openFindPassword() {
        BindNewPhoneActivity.start(this, 3, 3, null);
    }

    /**
     * Returns RESULT_CANCELED with the same callback URL a successful login would return.
     */
    private void cancelLogin() {
        final Intent intent = new Intent();
        intent.putExtra("DATA_CALLBACK_URL",
                getIntent().getStringExtra("DATA_CALLBACK_URL"));
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * The button is enabled only when the phone field and the field for the current mode are both
     * non-empty. Format checks run later, on tap. Any loginType other than LOGIN_TYPE_PASSWORD,
     * including the initial 0, checks the code field.
     */
    private void updateLoginButton() {
        boolean enabled = true;
        if (loginType == LOGIN_TYPE_PASSWORD) {
            final String phone = phoneInput.getText().toString();
            final String password = passwordInput.getText().toString();
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
                enabled = false;
            }

            loginButton.setEnabled(enabled);
        } else {
            final String phone = phoneInput.getText().toString();
            final String vCode = vCodeInput.getText().toString();
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(vCode)) {
                enabled = false;
            }

            loginButton.setEnabled(enabled);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
        // Request code 1 is the number the register button passes to RegisterActivity.start. A
        // RESULT_OK result here carries DATA_PHONE and DATA_PASSWORD, which are logged in directly
        // through the password flow, without the checks in loginByAccount.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                final String phone = data
                        .getStringExtra("DATA_PHONE");
                final String password = data
                        .getStringExtra("DATA_PASSWORD");

                showLoading(R.string.logining);

                final DataSourceListener listener = new LoginCallback(
                        Session.LoginType.Password);
                final LoginDispatcher dispatcher = new LoginDispatcher(this,
                        phone, password, listener);
                dispatcher.start();
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // userAccount was set by LoginCallback before the phone-binding screen was opened
                // with request code 2, and is kept in the saved state if the screen is recreated.
                // The session saved then is the one returned.
                finishWithLogin(userAccount.userId, userAccount.accessToken);
            } else {
                // A phone-binding result other than RESULT_OK calls App logout before the screen
                // reports cancellation, so the third-party login is not returned as a success.
                App.getInstance().logout();

                cancelLogin();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back does not simply finish; it returns RESULT_CANCELED with the callback URL, just like the
     * title bar's back button.
     */
    @Override
    public void onBackPressed() {
        cancelLogin();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before the views are built. It is null on a first launch, and also null after
        // recreation if no login had succeeded yet.
        if (savedInstanceState != null) {
            userAccount = (Session) savedInstanceState.getSerializable("userAccount");
        }
        setContentView(R.layout.activity_login);
        
        ScreenUtils.setDefaultStatusBarColor(this);

        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(R.string.loginMidea);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (!ClickUtils.isDoubleClick()) {
                    cancelLogin();
                }
            }
        });
        titleBar.setRightButtonVisible(false);

        phoneInput = (EditText) findViewById(R.id.viewPhoneNumber);
        phoneInput.addTextChangedListener(inputWatcher);
        passwordInput = (EditText) findViewById(R.id.viewPassword);
        passwordInput.addTextChangedListener(inputWatcher);
        EditTextUtils.configureEditText(passwordInput);

        vCodePanel = findViewById(R.id.viewVCodePanel);
        vCodeInput = (EditText) findViewById(R.id.viewVCode);
        vCodeInput.addTextChangedListener(inputWatcher);
        verifyCodeButton = (TextView) findViewById(R.id.buttonVerifyCode);
        verifyCodeButton.setOnClickListener(clickListener);

        findViewById(R.id.buttonLogin).setOnClickListener(clickListener);
        findViewById(R.id.buttonRegister).setOnClickListener(clickListener);
        findViewById(R.id.buttonLoginWX).setOnClickListener(clickListener);
        findViewById(R.id.buttonLoginQQ).setOnClickListener(clickListener);

        loginTypeButton = (Button) findViewById(R.id.buttonLoginType);
        loginTypeButton.setOnClickListener(clickListener);

        findPasswordButton = findViewById(R.id.buttonFindPassword);
        findPasswordButton.setOnClickListener(clickListener);

        loginButton = (Button) findViewById(R.id.buttonLogin);
        loginButton.setOnClickListener(clickListener);

        // Must run after every view that switchLoginType and updateLoginButton touch has been
        // looked up; the screen opens in password mode.
        switchLoginType(LOGIN_TYPE_PASSWORD);

        final Intent intent = getIntent();
        // Launch extras can start a third-party login straight away; INTENT_WX takes precedence
        // when both extras are true.
        final boolean loginByWX = intent.getBooleanExtra("INTENT_WX", false);
        final boolean loginByQQ = intent.getBooleanExtra("INTENT_QQ", false);
        if (loginByWX) {
            loginByWeChat();
        } else if (loginByQQ) {
            loginByQQ();
        }
        // 用于保留当前登录来源是否是社区
        isSrcCommunity = intent.getBooleanExtra("INTENT_IS_SRC_COMMUNITY", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Finishing the timer also runs onFinish, which resets the code button label. The captcha
        // dialog, the loading indicator and both third-party authorizations are then closed or
        // released.
        if (vCodeTimer != null) {
            vCodeTimer.finish();
        }
        hideImageVerify();
        dismissLoading();
        cancelWeChatAuth();
        cancelQQAuth();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        ScreenUtils.hideSoftInput(this, phoneInput);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The phone-binding result may come back to a recreated screen, which needs this session.
        outState.putSerializable("userAccount", userAccount);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Still being true here means the user came back from WeChat before any callback arrived,
        // so the loading indicator is dismissed. A Success callback that arrives later shows it
        // again.
        if (wxAuthPending) {
            dismissLoading();
            wxAuthPending = false;
        }
    }

    /**
     * Used only for SMS code requests; login sources report to LoginCallback instead.
     */
    private DataSourceListener requestListener = new DataSourceListener() {

        @Override
        public void onDataChanged(final BaseDataSource source,
                @NonNull final BaseDataSource.LoadType loadType) {
            if (source instanceof VerifyCodeSource) {
                handleVCodeResponse((VerifyCodeSource) source);
            }
        }

        @Override
        public void onError(final BaseDataSource source,
                @NonNull final BaseDataSource.LoadType loadType, final int resultCode) {
            // Shows a message for resultCode, then stops the countdown so the user can request a
            // code again straight away.
            ToastUtils.showCustomToastRes(LoginActivity.this, resultCode);

            if (source instanceof VerifyCodeSource) {
                vCodeTimer.finish();
            }
        }
    };

    /**
     * Drives the code button label while the countdown runs; onFinish runs both at natural expiry
     * and after an early finish.
     */
    private CountDown.CountDownListener timerListener = new CountDown.CountDownListener() {

        @Override
        public void onFinish() {
            verifyCodeButton.setText(R.string.getVCode);
            verifyCodeButton.setEnabled(true);
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            // Shows whole seconds left, using integer division; for example, 42 700 ms remaining
            // gives 42.
            final String content = getString(R.string.formatGetVCode,
                    millisUntilFinished / 1000);
            verifyCodeButton.setText(content);
        }
    };

    /**
     * Every edit to the phone, password or code field recomputes the login button; the other two
     * callbacks are left empty.
     */
    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(final Editable arg0) {
            updateLoginButton();
        }

        @Override
        public void beforeTextChanged(final CharSequence arg0, final int arg1,
                final int arg2, final int arg3) {
        }

        @Override
        public void onTextChanged(final CharSequence arg0, final int arg1,
                final int arg2, final int arg3) {
        }
    };

    /**
     * One listener serves every button. A tap inside ClickUtils' double-click window is dropped
     * before the view id is checked.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            if (ClickUtils.isDoubleClick()) {
                return;
            }

            if (v.getId() == R.id.buttonLoginType) {
                ScreenUtils.hideSoftInput(LoginActivity.this, vCodeInput);
                // Toggles between the two modes.
                final int type = (loginType == LOGIN_TYPE_PASSWORD) ? LOGIN_TYPE_MESSAGE
                        : LOGIN_TYPE_PASSWORD;
                switchLoginType(type);
            } else if (v.getId() == R.id.buttonVerifyCode) {
                ScreenUtils.hideSoftInput(LoginActivity.this, vCodeInput);
                requestVCode();
            } else if (v.getId() == R.id.buttonFindPassword) {
                openFindPassword();
                StatisticManager.logEvent(LoginActivity.class, "FIND_PASSWORD");
            } else if (v.getId() == R.id.buttonLogin) {
                ScreenUtils.hideSoftInput(LoginActivity.this, vCodeInput);
                if (loginType == LOGIN_TYPE_PASSWORD) {
                    loginByAccount();
                } else if (loginType == LOGIN_TYPE_MESSAGE) {
                    loginByMessage();
                }
            } else if (v.getId() == R.id.buttonRegister) {
                // Passes 1, the number that onActivityResult handles as a register result carrying
                // a phone and password, along with the community flag.
                RegisterActivity.start(LoginActivity.this, 1,
                		isSrcCommunity);
            } else if (v.getId() == R.id.buttonLoginWX) {
                loginByWeChat();
            } else if (v.getId() == R.id.buttonLoginQQ) {
                loginByQQ();
            }
        }
    };

    /**
     * Handles the WeChat authorization outcome. On success the access token goes through
     * WxRegisterSource and ends in LoginCallback under the WX channel.
     */
    private WxAuthCallback wxAuthListener = new WxAuthCallback() {

        @Override
        public void onResult(WxAuthResult result) {
            // Cleared first so that a later onResume does not dismiss the loading indicator for
            // this attempt.
            wxAuthPending = false;
            switch (result.status) {
            case Success:
                // Shown again because onResume may already have dismissed it while the flag was
                // still set.
                showLoading(R.string.logining);
                Analytics.onEvent(LoginActivity.this, "LOGIN_WEIXIN_SUCCESS");
                final DataSourceListener listener = new LoginCallback(
                        Session.LoginType.WX);
                final WxRegisterSource source = new WxRegisterSource(
                        LoginActivity.this, result.accessToken, listener);
                source.load(BaseDataSource.LoadType.Network);
                break;

            case Failed:
            case Timeout:
            case Denied:
                dismissLoading();
                ToastUtils.showToastRes(LoginActivity.this,
                        R.string.wxAuthFailed);
                break;

            // Any other status ends the attempt without a message.
            default:
                dismissLoading();
                break;
            }

            // Runs after every status, once the result has been handled.
            cancelWeChatAuth();
        }
    };

    private QqLogin.LoginCallback qqAuthListener = new QqLogin.LoginCallback() {

        @Override
        public void onLoginComplete(final QQToken responseData) {
            final String token = responseData.getAccessToken();
            // The QQ access token is stored in LoginCallback so it can go to phone binding if the
            // account has no mobile number.
            final DataSourceListener listener = new LoginCallback(
                    Session.LoginType.QQ, token);
            new QqRegisterSource(LoginActivity.this, responseData, listener)
                    .load(BaseDataSource.LoadType.Network);
            // Called after QqRegisterSource has been created with the token data. The loading
            // indicator shown by loginByQQ stays up until LoginCallback finishes.
            cancelQQAuth();
            Analytics.onEvent(LoginActivity.this, "LOGIN_QQ_SUCCESS");
        }

        @Override
        public void onLoginCancel() {
            dismissLoading();
            cancelQQAuth();
        }

        @Override
        public void onLoginError(final int code, final String errorMessage) {
            ToastUtils.showToastRes(LoginActivity.this, R.string.qqAuthFailed);
            dismissLoading();
            cancelQQAuth();
        }
    };

    /**
     * One instance per login attempt, holding the channel and, for QQ, the token. All four
     * channels share the same completion logic: check for an error, pull the session and user from
     * the source, then finish or send the user to phone binding.
     */
    private class LoginCallback implements DataSourceListener {

        private Session.LoginType loginChannel;
        /**
         * Only the QQ path supplies a token; for WeChat and the phone channels it stays null, so
         * the binding screen receives null for a WeChat login.
         */
        private String thirdPartyToken;

        public LoginCallback(final Session.LoginType channel) {
            this(channel, null);
        }

        public LoginCallback(final Session.LoginType channel,
                final String token) {
            loginChannel = channel;
            thirdPartyToken = token;
        }

        /**
         * WX and QQ are the channels that may need phone binding.
         */
        private boolean isThirdPartyLogin() {
            return loginChannel == Session.LoginType.WX
                    || loginChannel == Session.LoginType.QQ;
        }

        @Override
        public void onError(final BaseDataSource source,
                @NonNull final BaseDataSource.LoadType loadType, final int resultCode) {
            dismissLoading();
            ToastUtils.showCustomToastRes(LoginActivity.this, resultCode);
        }

        @Override
        public void onDataChanged(final BaseDataSource source,
                @NonNull final BaseDataSource.LoadType loadType) {
            // A source can report success through onDataChanged and still carry an error flag. It
            // is checked first so a failed login never reaches the session-reading code below.
            if (source.hasError()) {
                dismissLoading();
                ToastUtils.showToast(LoginActivity.this, source.getLoadKey());
                return;
            }

            Session session;
            UserInfo user;
            // Each source type exposes its session and user through its own getters. An
            // unrecognised source returns without touching the session or the loading indicator.
            if (source instanceof LoginByMobileTask) {
                final LoginByMobileTask task = (LoginByMobileTask) source;
                session = task.getSession();
                user = task.getUserInfo();
            } else if (source instanceof LoginByPasswordTask) {
                final LoginByPasswordTask task = (LoginByPasswordTask) source;
                session = task.getSession();
                user = task.getUserInfo();
            } else if (source instanceof QqRegisterSource) {
                final QqRegisterSource task = (QqRegisterSource) source;
                session = task.getLoginData();
                user = task.getUserInfo();
            } else if (source instanceof WxRegisterSource) {
                final WxRegisterSource task = (WxRegisterSource) source;
                session = task.getLoginData();
                user = task.getUserInfo();
            } else {
                return;
            }
            // Stored before the branch so that the binding result, even on a recreated screen, can
            // still finish with this session.
            userAccount = session;
            // third-party accounts without a mobile number must bind one first
            if (isThirdPartyLogin() && TextUtils.isEmpty(user.mobile)) {
                // The loading indicator is left showing; the request code 2 branch in
                // onActivityResult then either finishes with userAccount or logs out and cancels.
                BindNewPhoneActivity.start(LoginActivity.this,
                        2, 1, thirdPartyToken);
            } else {
                dismissLoading();
                finishWithLogin(session.userId, session.accessToken);
            }
        }
    }
}
