/*
 * Checks each way into the login screen against one ShopServer shared by the class. It covers the
 * password form, the SMS code form with the image captcha the server asks for on a repeated code,
 * and the WeChat and QQ buttons. Success is judged by the screen finishing with RESULT_OK and by
 * UserManager's state. Failure is judged by a toast with the screen still open and nobody logged
 * in. Each test starts online and ends logged out.
 */
package com.branoro.mall.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.server.ShopServer;
import com.branoro.mall.server.UserArea;
import com.branoro.mall.user.ui.activity.LoginActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Logging in with a password, with an SMS code (and the image captcha when asked), and by WeChat/QQ. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Static for the class-level start and stop below.
     */
    private static ShopServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server for all tests, so codes and captchas requested in one test stay recorded for
        // later ones.
        server = ShopServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void online() {
        // The app waits for the sticky connectivity broadcast before it counts as online, so every
        // test begins with it.
        Ui.online();
    }

    @After
    public void logout() {
        // Logs out so UserManager does not carry a login into the next test.
        App.getInstance().logout();
    }

    @Test
    public void passwordLogin() throws Exception {
        LoginActivity login = Ui.login("13800000001", "secret1");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The login screen's result intent carries the uid as a string extra named DATA_UID.
        assertEquals("10001", shadowOf(login).getResultIntent().getStringExtra("DATA_UID"));
        assertTrue(UserManager.isLoggedIn());
        // The nickname comes from the server's user record, which shows the profile was fetched
        // after login.
        assertEquals("小美", UserManager.getUserInfo().nickname);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Ui.type(login, R.id.viewPhoneNumber, "13800000001");
        Ui.type(login, R.id.viewPassword, "wrong12");
        Ui.tap(login, R.id.buttonLogin);
        // The toast text is the server's own error message, which arrives after the request
        // returns, hence the wait.
        Ui.waitFor("the server's answer", () -> "手机号或密码错误".equals(Ui.toast()));
        assertFalse(login.isFinishing());
        assertFalse(UserManager.isLoggedIn());
    }

    @Test
    public void emptyMobileIsRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Ui.type(login, R.id.viewPassword, "secret1");
        // Checked directly rather than tapped, since Ui.tap fails on a disabled view: with only a
        // password typed, the login button stays disabled.
        assertFalse(login.findViewById(R.id.buttonLogin).isEnabled());
        Ui.tap(login, R.id.buttonLoginType);
        // In the SMS form, the code button refuses an empty mobile with a toast before asking the
        // server, so no code is recorded.
        Ui.tap(login, R.id.buttonVerifyCode);
        assertEquals(login.getString(R.string.pleaseInputPhoneNumber), Ui.toast());
        assertTrue(UserArea.of(server).smsCodes.isEmpty());
    }

    @Test
    public void smsLoginWithTheImageCaptchaOnARepeatedCode() throws Exception {
        UserArea users = UserArea.of(server);
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Ui.tap(first, R.id.buttonLoginType);
        Ui.type(first, R.id.viewPhoneNumber, "13800000002");
        Ui.tap(first, R.id.buttonVerifyCode);
        Ui.waitFor("the first code", () -> users.smsCodes.containsKey("13800000002"));
        // Leaves the first screen so the second request comes from a new login screen.
        first.onBackPressed();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Ui.tap(login, R.id.buttonLoginType);
        Ui.type(login, R.id.viewPhoneNumber, "13800000002");
        Ui.tap(login, R.id.buttonVerifyCode);
        // The dialog shows before its picture arrives, so the answer is waited for separately
        // below.
        Ui.waitFor("the captcha dialog", () -> Ui.dialog() != null && Ui.dialog().isShowing());
        Dialog captcha = Ui.dialog();
        Ui.waitFor("the captcha picture", () -> users.captchas.containsKey("13800000002"));
        // Kept because the mobile already has a code; only a changed value shows that the resend
        // happened.
        String oldCode = users.smsCodes.get("13800000002");
        Ui.type(captcha.findViewById(R.id.viewImageVCode), users.captchas.get("13800000002"));
        Ui.tap(captcha.findViewById(R.id.viewButtonNext));
        Ui.waitFor("a new code", () -> !oldCode.equals(users.smsCodes.get("13800000002")));
        // The dialog closes once the new code has been sent, and the code is typed after that.
        Ui.waitFor("the dialog to close", () -> !captcha.isShowing());

        Ui.type(login, R.id.viewVCode, users.smsCodes.get("13800000002"));
        Ui.tap(login, R.id.buttonLogin);
        Ui.waitFor("the login", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("阿强", UserManager.getUserInfo().nickname);
    }

    @Test
    public void weChatAndQqButtonsMeetTheMissingApps() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Ui.tap(login, R.id.buttonLoginWX);
        assertEquals(login.getString(R.string.wechatIsNotInstalled), Ui.toast());
        Ui.tap(login, R.id.buttonLoginQQ);
        Ui.waitFor("QQ's answer", () -> login.getString(R.string.qqAuthFailed).equals(Ui.toast()));
        assertFalse(login.isFinishing());
        assertFalse(UserManager.isLoggedIn());
    }
}
