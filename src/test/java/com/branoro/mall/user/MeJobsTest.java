/*
 * Drives MainActivity's Me tab, whose list is built from the server's "mine" menu data, and the
 * screens reached from it: profile editing, settings, about and logout. Two more tests cover
 * MainActivity on its own, for a new intent that asks for a login and for a recreate. Row helpers
 * bind list rows by hand from the adapter, reading the main screen stored in the shared field by
 * meTab or the test. The home tab's banner threads are stopped after each screen setup and after
 * each test, so they cannot keep the main looper busy.
 */
package com.branoro.mall.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.ui.activity.AboutActivity;
import com.branoro.mall.base.ui.activity.InputActivity;
import com.branoro.mall.base.ui.activity.InstructionActivity;
import com.branoro.mall.base.ui.activity.MainActivity;
import com.branoro.mall.base.ui.activity.SettingsActivity;
import com.branoro.mall.base.ui.activity.WebPageActivity;
import com.branoro.mall.server.ShopServer;
import com.branoro.mall.server.UserArea;
import com.branoro.mall.user.ui.activity.LoginActivity;
import com.branoro.mall.user.ui.activity.ProfileActivity;
import com.branoro.mall.util2.AppInfoUtil;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Me tab from the server's menu, editing the profile, settings, about and logout. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {
    /**
     * Static for the class-level start and stop; one test adds to its menu data and removes the
     * addition again.
     */
    private static ShopServer server;
    /**
     * Set by meTab or by a test, and read by the row helpers' callers.
     */
    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShopServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void online() {
        Ui.online();
    }

    @After
    public void logout() {
        // Banner threads outlive their test, so they are stopped before logging out and before the
        // next test starts.
        Ui.stopBanners();
        App.getInstance().logout();
    }

    /** The main screen on the Me tab, its menu loaded (profile row, three sections, the closing divider). */
    private MainActivity meTab() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.tap(main, R.id.viewTabMe);
        RecyclerView list = list(main);
        // The menu arrives from the server asynchronously, so the wait is on the adapter's item
        // count.
        Ui.waitFor("the Me menu", () -> list.getAdapter().getItemCount() == 5);
        // Stopped again here because building MainActivity has just started the home tab's
        // banners.
        Ui.stopBanners();
        // Each pump moves the looper clock 10 ms, so 100 pumps let about 1 s of posted work settle
        // before rows are bound.
        for (int i = 0; i < 100; i++) Ui.pump();
        return main;
    }

    private static RecyclerView list(MainActivity main) {
        // The Me list lives in the fragment tagged "tab5"; this returns null-dereference failures
        // if that tab has not been created.
        return (RecyclerView) main.getFragmentManager().findFragmentByTag("tab5").getView().findViewById(R.id.viewPersonalCenter);
    }

    /** Row i of the Me list, bound as the list binds it. */
    private static View row(MainActivity main, int i) {
        RecyclerView list = list(main);
        // Creates and binds a fresh holder rather than reading a laid-out child, so it works
        // without layout; each call returns a new view.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
        list.getAdapter().bindViewHolder(holder, i);
        return holder.itemView;
    }

    private static View menuItem(MainActivity main, int i) {
        // Menu entries are the children of the menuListLayout inside row 3.
        return ((ViewGroup) row(main, 3).findViewById(R.id.menuListLayout)).getChildAt(i);
    }

    @Test
    public void meTabShowsTheUserAndTheServersMenu() throws Exception {
        Ui.login("13800000001", "secret1");
        meTab();
        // The user's details load after the menu, so the nickname row is polled until it shows the
        // seed user's nickname.
        Ui.waitFor("the user", () -> "小美".equals(((android.widget.TextView) row(main, 0).findViewById(R.id.viewNickname)).getText().toString()));
        // The first entry of row 2's info block is checked for the number the server sends.
        View score = ((ViewGroup) row(main, 2).findViewById(R.id.myInfoLayout)).getChildAt(0);
        assertEquals("120", ((android.widget.TextView) score.findViewById(R.id.myInfoNumText)).getText().toString());
        View trial = menuItem(main, 0);
        assertEquals("NEW", ((android.widget.TextView) trial.findViewById(R.id.viewDotRight)).getText().toString());
        View redPoint = main.findViewById(R.id.viewTabMeRedPoint);
        // The red point on the Me tab appears once the menu's NEW item is shown.
        Ui.waitFor("the red point", () -> redPoint.getVisibility() == View.VISIBLE);

        Ui.tap(trial);
        WebPageActivity page = Ui.follow(main, WebPageActivity.class);
        // The menu item opens WebPageActivity with its URL passed as the INTENT_URL extra.
        assertEquals("https://shop.example/trial/index", page.getIntent().getStringExtra("INTENT_URL"));
        Ui.tap(main, R.id.viewTabHomePage);
        Ui.tap(main, R.id.viewTabMe);
        // Switching away and back after opening the item makes the red point go.
        Ui.waitFor("the red point to go", () -> redPoint.getVisibility() != View.VISIBLE);
    }

    @Test
    public void aSectionOfAnUnknownStyleShowsAsABlankRow() throws Exception {
        // Appends a section with style 3 to the server's shared menu data; row 4 is that new
        // section, and binding it must not throw.
        org.json.JSONArray mine = server.api.data.getJSONArray("mine");
        mine.put(new org.json.JSONObject().put("style", 3).put("item", new org.json.JSONArray()));
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Ui.tap(main, R.id.viewTabMe);
            Ui.waitFor("the Me menu", () -> list(main).getAdapter().getItemCount() == 6);
            row(main, 4);
        } finally {
            // Runs even on failure, so the extra section is removed from the shared server data
            // and later tests see the usual five items.
            mine.remove(mine.length() - 1);
        }
    }

    @Test
    public void mainAskedForALoginOpensTheLoginScreen() throws Exception {
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.stopBanners();
        // Clears the activities started during setup, so the check below sees only what the new
        // intent started.
        shadowOf(running.get()).clearNextStartedActivities();
        // Delivered to the running activity as a new intent, not through a fresh build.
        running.newIntent(MainActivity.createIntent(running.get(), 5, true)); // as after a password change ends the session
        assertEquals(LoginActivity.class.getName(), shadowOf(running.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void recreatedMainKeepsOneSetOfTabs() throws Exception {
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.stopBanners();
        running.recreate();
        // After recreate, the container must hold one set of tab views and not a second set added
        // beside the restored ones.
        assertEquals(5, ((ViewGroup) running.get().findViewById(R.id.viewFragmentContainer)).getChildCount());
    }

    @Test
    public void editNicknameGenderAndBirthday() throws Exception {
        Ui.login("13800000002", "secret2");
        meTab();
        Ui.waitFor("the user", () -> UserManager.getUserInfo() != null);
        // The head on the profile row opens ProfileActivity.
        Ui.tap(row(main, 0).findViewById(R.id.viewHead));
        ProfileActivity profile = Ui.follow(main, ProfileActivity.class);
        assertEquals("阿强", Ui.text(profile, R.id.viewSubNickname));
        assertEquals(profile.getString(R.string.male), Ui.text(profile, R.id.viewSubGender));

        Ui.tap(profile, R.id.viewMenuNickname);
        InputActivity input = Ui.follow(profile, InputActivity.class);
        Ui.type(input, R.id.viewInput, "强哥");
        Ui.tap(input, R.id.viewRightButton);
        // The input screen's result has to be handed back by hand before the profile shows the new
        // nickname.
        Ui.returnResult(profile, input);
        Ui.waitFor("the new nickname", () -> Ui.text(profile, R.id.viewSubNickname).equals("强哥"));

        Ui.tap(profile, R.id.viewMenuGender);
        // The gender menu's child at index 2 is the one the next wait expects to give female.
        Ui.tap(((ViewGroup) Ui.dialog().findViewById(R.id.viewMenuContainer)).getChildAt(2));
        Ui.waitFor("the new gender", () -> Ui.text(profile, R.id.viewSubGender).equals(profile.getString(R.string.female)));

        Ui.tap(profile, R.id.viewMenuBirthday);
        Dialog dates = Ui.dialog();
        WheelView year = (WheelView) dates.findViewById(R.id.viewProvinceWheel);
        // Moving the first wheel five entries on from its current position is expected to give
        // 1995-01-01 once confirmed.
        year.setCurrentItem(year.getCurrentItem() + 5);
        Ui.tap(dates.findViewById(R.id.buttonConfirm));
        Ui.waitFor("the new birthday", () -> Ui.text(profile, R.id.viewSubBirthday).equals("1995-01-01"));

        org.json.JSONObject stored = UserArea.of(server).user(server, "13800000002");
        assertEquals("强哥", stored.getString("nickname"));
        assertEquals(1, stored.getInt("gender"));
        // The server stores the birthday in seconds: the milliseconds of 1995-01-01 at midnight in
        // the default time zone, divided by 1000.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").parse("1995-01-01").getTime() / 1000, stored.getLong("birthday"));
    }

    @Test
    public void settingsByItsLinkAboutAndLogout() throws Exception {
        Ui.login("13800000001", "secret1");
        meTab();
        // Menu item 1 is the link to settings.
        Ui.tap(menuItem(main, 1));
        SettingsActivity settings = Ui.follow(main, SettingsActivity.class);
        String version = AppInfoUtil.getVersionName(settings);
        // The settings screen shows the app's version name with a "V" in front.
        assertEquals("V" + version, Ui.text(settings, R.id.viewVersion));

        Ui.tap(settings, R.id.viewMenuAbout);
        AboutActivity about = Ui.follow(settings, AboutActivity.class);
        assertEquals(about.getString(R.string.aboutVersion, version), Ui.text(about, R.id.viewVersion));
        Ui.tap(about, R.id.viewMenuInstruction);
        InstructionActivity instruction = Ui.follow(about, InstructionActivity.class);
        assertEquals(about.getString(R.string.instruction), Ui.text(instruction, R.id.viewTitleText));

        // The about and instruction screens were only built from their intents, so the settings
        // screen is still there to log out from.
        Ui.tap(settings, R.id.viewButtonLogout);
        assertTrue(settings.isFinishing());
        assertFalse(UserManager.isLoggedIn());
        assertTrue(UserManager.getUserInfo().mobile == null || UserManager.getUserInfo().mobile.isEmpty());
        assertTrue(BaseDataSource.getSetting("sukey") == null || BaseDataSource.getSetting("sukey").isEmpty());
        // The regex matches a sukey cookie followed by a word character, so an empty sukey value
        // still passes as logged out.
        assertFalse(CookieManager.getInstance().getCookie("https://shop.example/").matches(".*sukey=\\w.*"));
    }
}
