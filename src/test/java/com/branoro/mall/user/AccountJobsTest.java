/*
 * Drives the account screens end to end under Robolectric against one ShopServer shared by the
 * class, reading the SMS codes and captcha answers the server records in its UserArea rather than
 * receiving them. Each test builds its screens, taps and types through the Ui helpers, starts each
 * next activity by hand with Ui.follow and hands results back with Ui.returnResult. It then checks
 * both what the screen shows and the user record stored on the server. Before each test the device
 * is marked online, and after each test the app logs out, so one test's session does not carry
 * into the next.
 */
package com.branoro.mall.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.base.ui.activity.ServiceAgreementActivity;
import com.branoro.mall.server.ShopServer;
import com.branoro.mall.server.UserArea;
import com.branoro.mall.user.ui.activity.AccountSecurityActivity;
import com.branoro.mall.user.ui.activity.BindNewPhoneActivity;
import com.branoro.mall.user.ui.activity.LoginActivity;
import com.branoro.mall.user.ui.activity.ModifyPayPasswordActivity;
import com.branoro.mall.user.ui.activity.ProfileActivity;
import com.branoro.mall.user.ui.activity.RegisterActivity;
import com.branoro.mall.util.HashUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Registering with the user agreement, resetting the password, the account security screen's changes and the pay password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static ShopServer server;
    /**
     * Looked up again before each test and read by smsCode and the assertions on stored users.
     */
    private UserArea users;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once, so users registered, reset or rebound by one test stay on the server for
        // the later tests; each test works with its own mobile numbers.
        server = ShopServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void online() {
        // The app does not count as online until the connectivity broadcast that Ui.online sends,
        // so this must come before any screen makes a request.
        Ui.online();
        users = UserArea.of(server);
    }

    @After
    public void logout() {
        // Clears the session and UserManager state left by a test that logged in.
        App.getInstance().logout();
    }

    /** Asks the server for an SMS code to the mobile from the screen's button and types the code it sent. */
    private void smsCode(Activity screen, String mobile) throws Exception {
        // The request goes out on a network thread, so the code only shows up in smsCodes after a
        // wait.
        Ui.tap(screen, R.id.buttonVerifyCode);
        // Polls the server's record of codes keyed by mobile; Ui.waitFor fails the test after its
        // bounded time if none arrives.
        Ui.waitFor("the SMS code", () -> users.smsCodes.containsKey(mobile));
        Ui.type(screen, R.id.viewVCode, users.smsCodes.get(mobile));
    }

    /**
     * Opens account security from the profile screen and returns it once it has loaded; every
     * caller has logged in first, since the screen reads the current account.
     */
    private AccountSecurityActivity security() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Ui.tap(profile, R.id.viewMenuSecurity);
        AccountSecurityActivity security = Ui.follow(profile, AccountSecurityActivity.class);
        // A filled phone row shows that the account data has arrived; without this wait, later
        // checks on other rows could read them before they are set.
        Ui.waitFor("the account", () -> !Ui.text(security, R.id.viewSubPhone).isEmpty());
        return security;
    }

    @Test
    public void registerReadTheAgreementAndBeLoggedIn() throws Exception {
        // Registration starts from the login screen, because the login screen's result is what
        // proves the new member ended up logged in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Ui.tap(login, R.id.buttonRegister);
        RegisterActivity register = Ui.follow(login, RegisterActivity.class);
        Ui.tap(register, R.id.buttonAgreement);
        ServiceAgreementActivity agreement = Ui.follow(register, ServiceAgreementActivity.class);
        WebView page = (WebView) agreement.findViewById(R.id.viewContent);
        // The agreement screen loads a fixed page into its WebView; the shadow reports the last
        // URL it was asked to load.
        assertEquals("https://static.mall.example/h5/html/app/shop/protocol.html", shadowOf(page).getLastLoadedUrl());
        assertFalse(agreement.findViewById(R.id.viewTips).isShown()); // the error row waits for an error

        Ui.type(register, R.id.viewPhoneNumber, "13900000011");
        smsCode(register, "13900000011");
        Ui.type(register, R.id.viewPassword, "newpass1");
        Ui.type(register, R.id.viewCommitPassword, "newpass1");
        Ui.tap(register, R.id.buttonRegister);
        Ui.waitFor("the registration", register::isFinishing);
        // The server keeps HashUtils.doubleHash of the login password, so the same plaintext
        // hashed twice must match the stored value.
        assertEquals(HashUtils.doubleHash("newpass1"), users.user(server, "13900000011").getString("passHash"));

        // Register has finished, but nothing delivers its result in Robolectric, so it is handed
        // to the login screen, which then ends with RESULT_OK for the new mobile.
        Ui.returnResult(login, register);
        Ui.waitFor("the login after it", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("13900000011", UserManager.getUserInfo().mobile);
    }

    @Test
    public void findPasswordResetsItBySmsCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The find-password link opens BindNewPhoneActivity, the same screen the security menu
        // uses for setting a password and for rebinding.
        Ui.tap(login, R.id.buttonFindPassword);
        BindNewPhoneActivity reset = Ui.follow(login, BindNewPhoneActivity.class);
        Ui.type(reset, R.id.viewPhoneNumber, "13800000002");
        smsCode(reset, "13800000002");
        Ui.type(reset, R.id.viewPassword, "fresh123");
        Ui.type(reset, R.id.viewCommitPassword, "fresh123");
        Ui.tap(reset, R.id.buttonOk);
        Ui.waitFor("the reset", reset::isFinishing);
        // The success toast is read only after the screen finishes.
        assertEquals(login.getString(R.string.resetSuccess), Ui.toast());
        // Logging in again through the password form with the new password proves the server
        // stored it.
        assertEquals(Activity.RESULT_OK, shadowOf(Ui.login("13800000002", "fresh123")).getResultCode());
    }

    @Test
    public void smsMemberSetsAFirstLoginPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switches the login form before the code is requested, as the SMS login in LoginJobsTest
        // does.
        Ui.tap(login, R.id.buttonLoginType);
        Ui.type(login, R.id.viewPhoneNumber, "13900000033");
        smsCode(login, "13900000033");
        Ui.tap(login, R.id.buttonLogin);
        Ui.waitFor("the new member's login", login::isFinishing);

        AccountSecurityActivity security = security();
        assertEquals(security.getString(R.string.unset), Ui.text(security, R.id.viewSubPassword));
        Ui.tap(security, R.id.viewMenuPassword);
        BindNewPhoneActivity set = Ui.follow(security, BindNewPhoneActivity.class);
        Ui.type(set, R.id.viewPhoneNumber, "13900000033");
        smsCode(set, "13900000033");
        Ui.type(set, R.id.viewPassword, "first123");
        Ui.type(set, R.id.viewCommitPassword, "first123");
        Ui.tap(set, R.id.buttonOk);
        Ui.waitFor("the password", set::isFinishing);
        // Handing the finished screen's result to the security screen is what makes it refresh the
        // password row.
        Ui.returnResult(security, set);
        Ui.waitFor("the row to change", () -> Ui.text(security, R.id.viewSubPassword).equals(security.getString(R.string.couldModifyPassword)));
    }

    @Test
    public void payPasswordIsSetWithAnSmsCode() throws Exception {
        Ui.login("13800000001", "secret1");
        AccountSecurityActivity security = security();
        Ui.tap(security, R.id.viewMenuPayPassword);
        ModifyPayPasswordActivity first = Ui.follow(security, ModifyPayPasswordActivity.class);
        // The mobile field comes pre-filled from the logged-in account.
        assertEquals("13800000001", Ui.text(first, R.id.viewPhoneNumber));
        smsCode(first, "13800000001");
        // Kept so the later wait can tell the resent code apart from this one; waiting on
        // containsKey would pass at once, because the mobile's entry already exists.
        String firstCode = users.smsCodes.get("13800000001");
        // Leaves the first pay password screen so that the second visit starts a fresh request.
        first.onBackPressed();
        Ui.tap(security, R.id.viewMenuPayPassword); // asking again, the server wants the image captcha (no log key held yet)
        ModifyPayPasswordActivity pay = Ui.follow(security, ModifyPayPasswordActivity.class);
        Ui.tap(pay, R.id.buttonVerifyCode);
        Ui.waitFor("the captcha picture", () -> users.captchas.containsKey("mk:"));
        // The captcha answer is read from the server's record and typed into the dialog's field.
        Ui.type(Ui.dialog().findViewById(R.id.viewImageVCode), users.captchas.get("mk:"));
        Ui.tap(Ui.dialog().findViewById(R.id.viewButtonNext));
        Ui.waitFor("a new code", () -> !firstCode.equals(users.smsCodes.get("13800000001")));
        Ui.type(pay, R.id.viewVCode, users.smsCodes.get("13800000001"));
        Ui.type(pay, R.id.viewPassword, "pay2468x");
        Ui.type(pay, R.id.viewCommitPassword, "pay2468x");
        Ui.tap(pay, R.id.buttonOk);
        Ui.waitFor("the pay password", pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // The pay password is stored as a single HashUtils.hash, unlike the login password's
        // double hash.
        assertEquals(HashUtils.hash("pay2468x"), users.user(server, "13800000001").getString("payPassHash"));
    }

    @Test
    public void rebindTheMobile() throws Exception {
        Ui.login("13800000003", "secret3");
        AccountSecurityActivity security = security();
        Ui.tap(security, R.id.viewMenuPhone);
        BindNewPhoneActivity bind = Ui.follow(security, BindNewPhoneActivity.class);
        Ui.type(bind, R.id.viewPhoneNumber, "13900000044");
        smsCode(bind, "13900000044");
        // Rebinding asks for the current login password, not a new one.
        Ui.type(bind, R.id.viewPassword, "secret3");
        Ui.tap(bind, R.id.buttonOk);
        Ui.waitFor("the rebinding", bind::isFinishing);
        assertEquals(bind.getString(R.string.bindSuccess), Ui.toast());
        Ui.returnResult(security, bind);
        Ui.waitFor("the new mobile", () -> Ui.text(security, R.id.viewSubPhone).equals("13900000044"));
        // Checked on the server's record under the new mobile, so the rebinding is known to have
        // been stored and not only shown.
        assertEquals(10003, users.user(server, "13900000044").getLong("uid"));
    }

    @Test
    public void bindWeChatAndQqMeetTheMissingApps() throws Exception {
        Ui.login("13800000004", "secret4");
        AccountSecurityActivity security = security();
        Ui.tap(security, R.id.viewMenuWX);
        // WeChat's refusal toast appears within the tap's own pumping, so it needs no wait; QQ
        // answers later and is polled for.
        assertEquals(security.getString(R.string.wechatIsNotInstalled), Ui.toast());
        Ui.tap(security, R.id.viewMenuQQ);
        Ui.waitFor("QQ's answer", () -> security.getString(R.string.qqAuthFailed).equals(Ui.toast()));
        assertEquals(security.getString(R.string.unset), Ui.text(security, R.id.viewSubQQ));
        assertFalse(users.user(server, "13800000004").has("qq"));
        assertTrue(UserManager.isLoggedIn());
    }
}
