/*
 * Runs the cart screen under Robolectric against a ShopServer started once per class. The tests
 * seed its api maps (carts, cartActs, cartGifts, products, favourites) and later read them back to
 * confirm what the UI sent. Before each test the user's cart lines, chosen activities and gifts
 * are cleared, and the user logs in again by fetching a nonce and then posting the password; after
 * each test the shared region is reset. A test opens the cart through open or through
 * MainActivity's cart tab, acts with tap, press and swipeOpen, and waits with waitFor before
 * asserting on the list text and the totals.
 */
package com.branoro.mall.shoppingcart.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.SortableItem;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.ui.activity.MainActivity;
import com.branoro.mall.base.ui.activity.SelectProvinceActivity;
import com.branoro.mall.base.ui.activity.WebPageActivity;
import com.branoro.mall.server.ShopServer;
import com.branoro.mall.shoppingcart.ui.activity.ShoppingCartActivity;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.remote.LoginByPasswordTask;
import com.branoro.mall.user.remote.NonceIdSource;
import com.branoro.mall.user.ui.activity.LoginActivity;
import com.branoro.mall.util2.SessionManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** Viewing, editing and checking out the cart: ShoppingCartFragment as MainActivity's tab 4 and inside ShoppingCartActivity, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp-xhdpi")
public class ShoppingCartFragmentTest {
    /**
     * The key the server's maps use for the account that logIn signs into. Every seed and
     * read-back goes through it.
     */
    private static final long UID = 10001;
    private static ShopServer server;
    /**
     * Set by open or by a test, and read by assertTotal and the tests' own lookups.
     */
    private Activity activity;
    /**
     * The cart's RecyclerView, which row, line checks and text scans search.
     */
    private RecyclerView list;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShopServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void logIn() {
        // The server outlives each test, so this account's cart, chosen activities and gifts are
        // dropped to stop one test's state from leaking into the next.
        server.api.carts.remove(UID);
        server.api.cartActs.remove(UID);
        server.api.cartGifts.remove(UID);
        // Logging out first means the login below always starts from no session.
        App.getInstance().logout();
        NonceIdSource nonce = new NonceIdSource(RuntimeEnvironment.getApplication(), null);
        nonce.load(BaseDataSource.LoadType.Network);
        // The nonce loads asynchronously, and the password login needs its id, so the test waits
        // for it.
        waitFor(() -> nonce.getNonceId() != null);
        new LoginByPasswordTask(RuntimeEnvironment.getApplication(), "13800000001", "secret1", nonce.getNonceId(), null)
                .load(BaseDataSource.LoadType.Network);
        waitFor(UserManager::isLoggedIn);
    }

    /** The address lives in a process-wide SessionManager: back to none, as the other tests expect. */
    @After
    public void forgetTheRegion() {
        SessionManager.getInstance().setAddress("", "", "", "", "", "");
    }

    @Test
    public void viewLoggedOutAsksToLogIn() {
        App.getInstance().logout();
        activity = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(RuntimeEnvironment.getApplication(), 1, false)).setup().get();
        // While logged out, both the cart tab and ShoppingCartActivity start LoginActivity for a
        // result instead of showing a cart.
        tap(activity.findViewById(R.id.viewTabCart));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(ShoppingCartActivity.class, ShoppingCartActivity.createIntent(activity)).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void viewTwoShopsFromTheCartTab() {
        // Each seed string is fiid:quantity:checked. Here 2201 ends up as the invalid line that
        // the clear-invalid button later removes.
        seed("1001:1:1", "2202:2:1", "2201:1:1");
        activity = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(RuntimeEnvironment.getApplication(), 1, false)).setup().get();
        tap(activity.findViewById(R.id.viewTabCart));
        // The tab's fragment is found by its tag, and its list by the viewPersonalCenter id.
        list = (RecyclerView) activity.getFragmentManager().findFragmentByTag("tab4").getView().findViewById(R.id.viewPersonalCenter);
        waitFor(() -> text(list).contains("前置过滤器 全屋"));
        List<String> shown = text(list);
        assertTrue(shown.toString(), shown.containsAll(List.of("Branoro 官方旗舰店", "智能IH电饭煲 4L 白色", "清泉净水专营店", "RO反渗透净水器 400G")));
        // Worked total: 1001 at 299 × 1 plus 2202 at 599 × 2 gives 1497.00. The count 3 adds only
        // the checked valid quantities, so 2201 is left out.
        assertTotal("1497.00", 3);
        // The delete button is already in the row's layout before any swipe.
        assertNotNull(row("RO反渗透净水器 400G").findViewById(R.id.viewDelete));
        assertNotNull(find(list, R.id.clearInvalidBtn));
    }

    @Test
    public void checkItemAndAll() {
        open("1001:1:1", "1101:2:1");
        // press, not tap, because the check box reacts only to a press. Unchecking 1101 sends
        // check 0 to the server, which leaves 299.00 for 1 item.
        press(find(row("家用电磁炉 2200W"), R.id.selectCheckBox));
        waitFor(() -> line("1101")[1] == 0);
        assertTotal("299.00", 1);
        // Select-all checks 1101 again, giving 299 + 2 × 199 = 697.00 for 3 items. A second press
        // unchecks every line and gives 0.00 for 0 items.
        press(activity.findViewById(R.id.selectAllCheckBox));
        waitFor(() -> line("1101")[1] == 1);
        assertTotal("697.00", 3);
        press(activity.findViewById(R.id.selectAllCheckBox));
        waitFor(() -> line("1001")[1] == 0);
        assertTotal("0.00", 0);
    }

    @Test
    public void changeQuantity() {
        open("1001:1:1");
        // Plus raises 1001 to 2, so 2 × 299 = 598.00.
        tap(find(row("智能IH电饭煲 4L 白色"), R.id.buyNumPlusImage));
        waitFor(() -> line("1001")[0] == 2);
        assertTotal("598.00", 2);
        tap(find(row("智能IH电饭煲 4L 白色"), R.id.buyNumMinusImage));
        waitFor(() -> line("1001")[0] == 1 // and the row shows it, so no late answer rebinds the field being typed in
                && ((TextView) find(row("智能IH电饭煲 4L 白色"), R.id.buyNumEdit)).getText().toString().equals("1"));
        TextView count = (TextView) find(row("智能IH电饭煲 4L 白色"), R.id.buyNumEdit);
        // Typing needs focus, and clearing the focus commits the value. The typed 8 reaches the
        // server as 5, the quota cap, which shows the quota tip; 5 × 299 gives 1495.00.
        count.requestFocus();
        count.setText("8");
        count.clearFocus();
        waitFor(() -> line("1001")[0] == 5);
        String tip = activity.getString(R.string.item_min_num_tip_quota, 5);
        waitFor(() -> text(list).contains(tip));
        assertTotal("1495.00", 5);
        // At the limit the plus button is disabled.
        assertFalse(find(row("智能IH电饭煲 4L 白色"), R.id.buyNumPlusImage).isEnabled());
    }

    @Test
    public void stockChangedOnTheServerAsksToReload() throws Exception {
        open("1002:1:1");
        // The stock is lowered after the cart has loaded, so the cart still offers plus. The
        // server refuses the change, and the dialog shows its stock message.
        server.api.products.get("1002").put("stock", 1);
        tap(find(row("智能IH电饭煲 4L 金色"), R.id.buyNumPlusImage));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("库存不足", ((TextView) dialog.findViewById(R.id.messageText)).getText().toString());
        // The stock is restored before confirming, and the server quantity stays at 1, so the
        // refused change was never applied.
        server.api.products.get("1002").put("stock", 8);
        dialog.findViewById(R.id.buttonConfirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, line("1002")[0]);
    }

    /** Back pops the fragment back stack before it closes the screen (Robolectric's onBackPressed skips that step). */
    @Test
    public void backClosesTheCartScreen() {
        open("1001:1:1");
        // false means the cart screen left nothing on the fragment back stack to pop.
        assertFalse(activity.getFragmentManager().popBackStackImmediate());
    }

    @Test
    public void choosePromotionAndGiftThenRemoveGift() {
        open("3101:1:1");
        tap(find(row("变频冷暖壁挂式空调 1.5匹"), R.id.salesPromotionBtn));
        Dialog promotions = ShadowDialog.getLatestDialog();
        RecyclerView tags = (RecyclerView) promotions.findViewById(R.id.recyclerView);
        waitFor(() -> text(tags).contains("满2000元赠电磁炉或落地扇"));
        tags.getChildAt(0).performClick();
        promotions.findViewById(R.id.buttonConfirm).performClick();
        // getOrDefault avoids a null map before any activity is chosen. Long.valueOf is needed
        // because a boxed Integer never equals a Long.
        waitFor(() -> Long.valueOf(7001).equals(server.api.cartActs.getOrDefault(UID, Map.of()).get("3101")) && find(list, R.id.selectGiftBtn) != null);
        tap(find(list, R.id.selectGiftBtn));
        Dialog giftDialog = ShadowDialog.getLatestDialog();
        RecyclerView gifts = (RecyclerView) giftDialog.findViewById(R.id.recyclerView);
        waitFor(() -> text(gifts).contains("直流变频落地扇"));
        ((View) find(gifts, R.id.titleText, "直流变频落地扇").getParent()).performClick();
        giftDialog.findViewById(R.id.buttonConfirm).performClick();
        // A chosen gift's row title is the bracketed full_present_gift string followed by the gift
        // name.
        String gift = "[" + activity.getString(R.string.full_present_gift) + "]直流变频落地扇";
        waitFor(() -> text(list).contains(gift));
        // Gifts are stored per user, then per activity id, and the first array element is the
        // gift's fiid.
        assertEquals("2101", server.api.cartGifts.get(UID).get(7001L)[0]);
        // The delete button can be tapped only after a swipe opens it, and the confirm dialog has
        // to be accepted before the server drops the gift.
        swipeOpen(row(gift));
        tap(find(row(gift), R.id.viewDelete));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonConfirm).performClick();
        waitFor(() -> server.api.cartGifts.get(UID).isEmpty() && !text(list).contains(gift));
    }

    @Test
    public void deleteClearExpiredAndMoveToFavourites() {
        open("1001:1:1", "1101:1:1", "2201:1:1");
        swipeOpen(row("智能IH电饭煲 4L 白色"));
        tap(find(row("智能IH电饭煲 4L 白色"), R.id.viewDelete));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonConfirm).performClick();
        // line returns null once the server has deleted 1001, and the row must also leave the
        // list.
        waitFor(() -> line("1001") == null && !text(list).contains("智能IH电饭煲 4L 白色"));
        tap(find(list, R.id.clearInvalidBtn));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonConfirm).performClick();
        waitFor(() -> line("2201") == null && find(list, R.id.clearInvalidBtn) == null);
        // Collecting the last valid line moves it to favourites and empties the cart, which then
        // shows the maybe-like layout.
        tap(find(row("家用电磁炉 2200W"), R.id.viewCollect));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonConfirm).performClick();
        waitFor(() -> server.api.carts.get(UID).isEmpty() && find(list, R.id.maybeLikeLayout) != null);
        assertTrue(server.api.favourites.get(UID).contains("1101"));
    }

    @Test
    public void pickTheRegion() {
        open("1001:1:1", "2202:1:1");
        tap(activity.findViewById(R.id.addressText));
        // The region picker is started for a result, and the test answers it with province, city
        // and area items as SelectProvinceActivity would.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SelectProvinceActivity.class.getName(), picker.getComponent().getClassName());
        Intent chosen = new Intent().putExtra("province", item("11", "北京")).putExtra("city", item("1101", "北京"))
                .putExtra("area", item("110105", "朝阳区"));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, chosen);
        String noDelivery = activity.getString(R.string.sku_state_no_delivery);
        waitFor(() -> text(list).contains(noDelivery));
        assertTrue(((TextView) activity.findViewById(R.id.addressText)).getText().toString().contains("朝阳区"));
        // After the region change 2202 can no longer be delivered, so only 1001 counts: 299.00 for
        // 1 item.
        assertTotal("299.00", 1);
    }

    @Test
    public void settleOpensCheckoutWithTheCheckedSkus() {
        // 1101 is seeded unchecked (last field 0), so it must be left out of the checkout list.
        open("1001:2:1", "1101:1:0");
        tap(activity.findViewById(R.id.settleAccountsBtn));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("INTENT_URL");
        // The checkout URL carries the checked lines as a JSON skulist, with the quantity as
        // purchase_num.
        assertTrue(url, url.startsWith("https://mall.example/wxorder/buyer/checkout?skulist=[{\"fiid\":\"1001\",\"purchase_num\":2,"));
        assertFalse(url, url.contains("1101"));
    }

    // ---- helpers ----

    private void seed(String... lines) {
        // LinkedHashMap keeps the seeded order. "1001:2:1" becomes {2, 1}, meaning quantity 2,
        // checked.
        Map<String, int[]> cart = new LinkedHashMap<>();
        for (String l : lines) {
            String[] p = l.split(":");
            cart.put(p[0], new int[] {Integer.parseInt(p[1]), Integer.parseInt(p[2])});
        }
        // Replaces this user's cart as a whole.
        server.api.carts.put(UID, cart);
    }

    /** Opens ShoppingCartActivity as ProductDetailsActivity starts it, and waits for the cart rows. */
    private void open(String... lines) {
        seed(lines);
        activity = Robolectric.buildActivity(ShoppingCartActivity.class, ShoppingCartActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.viewPersonalCenter);
        // A check box appears only once the rows are bound from the server's answer.
        waitFor(() -> find(list, R.id.selectCheckBox) != null);
    }

    private int[] line(String fiid) {
        // Gives null once the server has removed the line, and the deletion tests rely on that.
        return server.api.carts.get(UID).get(fiid);
    }

    private void assertTotal(String price, int count) {
        // The button text is awaited first, so the price is read only after the totals have been
        // recomputed.
        waitFor(() -> ((TextView) activity.findViewById(R.id.settleAccountsBtn)).getText().toString()
                .equals(activity.getString(R.string.settle_accounts_num, count)));
        assertEquals(activity.getString(R.string.order_sale_price, price), ((TextView) activity.findViewById(R.id.totalPriceText)).getText().toString());
    }

    private static SortableItem item(String code, String name) {
        SortableItem i = new SortableItem();
        i.code = code;
        i.name = name;
        return i;
    }

    /**
     * Static, so the spacing holds across tests as well, since the class shares one cart clock.
     */
    private static long lastTap;

    /** A user's tap, a second after the last one: the cart drops a tap that repeats another within a second (real time). */
    private static void tap(View v) {
        // 1050 ms leaves a 50 ms margin over the one-second window. For example, with the last tap
        // at 1000 and now at 1400, the wait is 650 ms.
        long wait = lastTap + 1050 - System.currentTimeMillis();
        try {
            if (wait > 0) Thread.sleep(wait);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        lastTap = System.currentTimeMillis();
        v.performClick();
    }

    /** A touch press, as the check boxes act only on a press by the user. */
    private static void press(View box) {
        // The pressed state is set only around the click, so the box reads it as a user press.
        box.setPressed(true);
        tap(box);
        box.setPressed(false);
    }

    /** Drags a row to the left and lets go, as a finger opens its delete and collect buttons. */
    private void swipeOpen(View row) {
        long t = SystemClock.uptimeMillis();
        // Down at x 600, then moves in 50 px steps to 100 and up, all at one y. The idle lets the
        // row's settle animation finish before the scroll is checked.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 50, 0));
        for (int x = 550; x >= 100; x -= 50) row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 50, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 50, 0));
        idle();
        // A positive scrollX shows the row stayed open to the left.
        assertTrue(row.getScrollX() > 0);
    }

    /** The list row (a direct child of the list) holding a text view with this text. */
    private View row(String title) {
        View v = find(list, R.id.titleText, title);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    private static View find(View root, int id) {
        return find(root, id, null);
    }

    private static View find(View root, int id, String text) {
        // A depth-first search that returns the first match in child order. When text is given,
        // the matched view is cast to TextView.
        if (root.getId() == id && (text == null || text.equals(((TextView) root).getText().toString()))) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), id, text);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static List<String> text(View root) {
        List<String> out = new ArrayList<>();
        // Only shown text views count, so hidden rows and views do not satisfy a contains check.
        if (root instanceof TextView && root.isShown()) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(text(((ViewGroup) root).getChildAt(i)));
        return out;
    }

    /** 250 ms of the main looper frame by frame, so animations end as on a device (the home banner's Gallery fling
     * reposts itself until its clock moves on). */
    private static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // 16 frames of 16 ms make 256 ms. Each frame runs at most 100 tasks, so a task that keeps
        // reposting itself cannot hold the loop, and the clock advance then lets it end.
        for (int frame = 0; frame < 16; frame++) {
            for (int n = 0; n < 100 && !looper.isIdle(); n++) looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
    }

    /** Runs the main looper while the network threads answer, until done or 10 s have passed. */
    private static void waitFor(BooleanSupplier done) {
        // Up to 200 rounds of idle plus a 50 ms sleep, at least 10 s of real time. The sleep gives
        // the network threads time to answer.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle and check after the loop, so a result that arrives on the final round
        // still counts.
        idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
