package com.branoro.mall.aftersale.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.ui.activity.ImagePickerActivity;
import com.branoro.mall.base.ui.activity.ImagePreviewActivity;
import com.branoro.mall.base.ui.activity.WebPageActivity;
import com.branoro.mall.server.AfterSaleArea;
import com.branoro.mall.server.ShopServer;
import com.branoro.mall.user.login.task.LoginDispatcher;
import com.branoro.mall.util2.UrlRouter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Applying for an after-sale, viewing or changing it, changing its refund method and sending goods back, each from the web link UrlRouter turns into its screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AfterSaleJobsTest {
    /**
     * Every link is appended to this base; the rest of the link (path and query) chooses the
     * screen and the order.
     */
    private static final String LINK = "https://w.shop.example/service/after_sale/";
    /**
     * Started once in startServer and shared by all tests and by the static helpers area and
     * application.
     */
    private static ShopServer server;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds the files logInAndTakePhotos writes, in order. pickPhotos checks the first n of them,
     * and returnAndRefundWithPhotos compares the uploads against entries 1 and 2.
     */
    private final List<File> photos = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShopServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /** Logs the seed user in through the app's login chain; fills the device gallery with three photos. */
    @Before
    public void logInAndTakePhotos() throws Exception {
        // A one-element array lets the anonymous listener set a flag that the test thread then
        // polls.
        final boolean[] done = {false};
        new LoginDispatcher(app, "13800000001", "secret1", new DataSourceListener() {
            // The flag is set only when the load ends without an error. onError leaves it false,
            // so a failed login ends in waitFor's timeout.
            @Override public void onDataChanged(BaseDataSource d, BaseDataSource.LoadType t) { done[0] = !d.hasError(); }
            @Override public void onError(BaseDataSource d, BaseDataSource.LoadType t, int code) { }
        }).start();
        waitFor(() -> done[0]);
        // The folder may already exist from an earlier test; mkdirs then returns false and the
        // files are simply overwritten.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        for (int i = 0; i < 3; i++) {
            // Widths of 64, 65 and 66 and a red pixel at (i, i) make each JPEG's bytes differ, so
            // the byte comparison of uploads can tell which photos were sent.
            BufferedImage img = new BufferedImage(64 + i, 48, BufferedImage.TYPE_INT_RGB);
            img.setRGB(i, i, 0xff0000);
            photos.add(new File(dir, "IMG_" + i + ".jpg"));
            ImageIO.write(img, "jpg", photos.get(i));
        }
        // Set before the provider is registered, because Robolectric creates the provider instance
        // and that instance reads this static list on each query.
        Gallery.photos = photos;
        // Registers under the media authority, where MediaStore's content URIs point, so the
        // picker's query lands in Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
    }

    @Test
    public void refundOnly() throws Exception {
        ApplyAfterSaleActivity a = openForm("application?deal_id=80001");
        LinearLayout types = a.findViewById(R.id.applyTypeLayout);
        assertEquals(1, types.getChildCount());
        assertEquals(a.getString(R.string.apply_type_refund1), text(types.getChildAt(0), R.id.itemNameText));
        // The form shows the amount in yuan with two decimals, while the server records cents:
        // 199.00 becomes 19900 below.
        assertEquals("199.00", text(a, R.id.refundPriceText));
        // The index is a row position in the reason dialog's list, not a reason id.
        pickReason(a, 1);
        setText(a, R.id.otherStateEdit, "一直没发货");
        click(a.findViewById(R.id.submitApplyBtn));
        waitFor(a::isFinishing);
        JSONObject s = application("80001");
        // Fields are joined with spaces so that one assert shows every recorded value on a
        // mismatch.
        assertEquals("1 1 19900 2 2 一直没发货", s.get("type") + " " + s.get("num") + " " + s.get("fee") + " " + s.get("itemState")
                + " " + s.get("reason") + " " + s.get("desc"));
        // After submitting, the screen starts the records page in WebPageActivity, with the new
        // application's id inside its extras.
        Intent records = shadowOf(a).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), records.getComponent().getClassName());
        assertTrue(records.getExtras().toString().contains("after_sale_id=" + s.get("id")));
    }

    /** Picking the shown goods state again keeps the reason shown, and that one is sent. */
    @Test
    public void sameGoodsStateKeepsTheReason() throws Exception {
        // Order 80009 is added here with item 1101, one piece and state 3, instead of coming from
        // the seed data.
        ApplyAfterSaleActivity a = openNewOrder("80009", "1101", 1, 3);
        pickReason(a, 1);
        // Tapping the goods state and choosing row 0 again must not reset the reason picked just
        // before.
        click(a.findViewById(R.id.productStatusLayout));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        assertEquals("拒收", text(a, R.id.currApplyReasonText));
        click(a.findViewById(R.id.submitApplyBtn));
        waitFor(a::isFinishing);
        assertEquals(4, application("80009").getInt("reason"));
    }

    /** Return and refund: the form's checks, two of three photos picked and previewed, the gift confirm, create. */
    @Test
    public void returnAndRefundWithPhotos() throws Exception {
        // Order 80002 offers all three after-sale types.
        ApplyAfterSaleActivity a = openForm("application?deal_id=80002");
        assertEquals(3, ((LinearLayout) a.findViewById(R.id.applyTypeLayout)).getChildCount());
        // Each submit runs its checks in a fixed order: amount above the maximum, then a missing
        // account, then a missing photo. Each toast shows only once the earlier checks pass.
        setText(a, R.id.refundPriceEdit, "999");
        submitAndExpect(a, a.getString(R.string.apply_refund_max_price, "299.00"));
        // The too-high amount is replaced by the maximum, 299.00, rather than left as typed.
        assertEquals("299.00", text(a, R.id.refundPriceEdit));
        setText(a, R.id.refundPriceEdit, "19.99");
        submitAndExpect(a, a.getString(R.string.tip_write_alipay_account));
        setText(a, R.id.alipayAccountEdit, "xm@example.com");
        setText(a, R.id.alipayAuthNameEdit, "小美");
        submitAndExpect(a, a.getString(R.string.tip_add_apply_reason_pic));

        pickPhotos(a, 3);
        // Once photos are present, the first slot opens ImagePreviewActivity instead of the
        // picker.
        a.findViewById(R.id.viewImage1).performClick();
        Intent show = shadowOf(a).getNextStartedActivityForResult().intent;
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, show).setup().get();
        // Unchecks the photo shown first, which leaves two of the three.
        preview.findViewById(R.id.viewCurrentSelect).performClick();
        preview.onBackPressed();
        // Hands the preview's result back the way the form's onActivityResult would receive it.
        shadowOf(a).receiveResult(show, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        // Delete buttons mark filled slots: the second shown and the third hidden means exactly
        // two photos remain.
        assertEquals(View.VISIBLE, a.findViewById(R.id.deleteImage2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.deleteImage3).getVisibility());

        click(a.findViewById(R.id.submitApplyBtn));
        // The gift confirmation comes up only after the submit's work, so the test polls for it
        // instead of asserting at once.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CheckRefundAloneDialog);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("本单赠品（内胆刷）需随退货一并寄回", text(confirm.findViewById(android.R.id.content), R.id.viewMessage));
        confirm.findViewById(R.id.viewConfirm).performClick();
        waitFor(a::isFinishing);
        JSONObject s = application("80002");
        // 19.99 arrives as 1999 cents.
        assertEquals("2 1 1999 1 5 xm@example.com", s.get("type") + " " + s.get("num") + " " + s.get("fee") + " "
                + s.get("itemState") + " " + s.get("reason") + " " + s.get("alipay"));
        assertEquals(2, s.getJSONArray("pics").length());
        for (int i = 0; i < 2; i++) {
            // The first photo was unchecked, so the uploads must be photos 1 and 2, byte for byte
            // as the server stored them.
            assertArrayEquals(Files.readAllBytes(photos.get(i + 1).toPath()), area().pictures.get(s.getJSONArray("pics").getString(i)));
        }
    }

    /** Two of three photos unpicked in the preview leave no delete button on the emptied third slot. */
    @Test
    public void unpickingTwoPhotosHidesTheirDeleteButtons() throws Exception {
        // Creates a fresh order with two pieces in state 4, so the applications of other tests do
        // not get in the way.
        ApplyAfterSaleActivity a = openNewOrder("80008", "1001", 2, 4);
        pickPhotos(a, 3);
        a.findViewById(R.id.viewImage1).performClick();
        Intent show = shadowOf(a).getNextStartedActivityForResult().intent;
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, show).setup().get();
        preview.findViewById(R.id.viewCurrentSelect).performClick();
        ((android.support.v4.view.ViewPager) preview.findViewById(R.id.viewImagePager)).setCurrentItem(1);
        preview.findViewById(R.id.viewCurrentSelect).performClick();
        preview.onBackPressed();
        shadowOf(a).receiveResult(show, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        // Only the first slot keeps a photo.
        assertEquals(View.VISIBLE, a.findViewById(R.id.deleteImage1).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.deleteImage3).getVisibility());
    }

    /** An order paid by coupon alone offers return only, with nothing to refund. */
    @Test
    public void returnOnly() throws Exception {
        // Order 80003 is paid by coupon alone.
        ApplyAfterSaleActivity a = openForm("application?deal_id=80003");
        LinearLayout types = a.findViewById(R.id.applyTypeLayout);
        assertEquals(1, types.getChildCount());
        assertEquals(a.getString(R.string.apply_type_refund3), text(types.getChildAt(0), R.id.itemNameText));
        // With nothing to refund, the amount row is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.refundPriceLayout).getVisibility());
        pickReason(a, 1);
        click(a.findViewById(R.id.submitApplyBtn));
        waitFor(a::isFinishing);
        JSONObject s = application("80003");
        // A fee of 0 confirms that no amount was sent.
        assertEquals("3 1 0 8", s.get("type") + " " + s.get("num") + " " + s.get("fee") + " " + s.get("reason"));
    }

    @Test
    public void viewAndModify() throws Exception {
        // Opening with an existing after_sale_id loads the saved application into the form.
        ApplyAfterSaleActivity a = openForm("get_after_sale_info?deal_id=80004&after_sale_id=90001");
        assertEquals("遥控器无法配对 商品与描述不符 1 2799.00", text(a, R.id.otherStateEdit) + " " + text(a, R.id.currApplyReasonText)
                + " " + text(a, R.id.applyNumEdit) + " " + text(a, R.id.refundPriceEdit));
        // Raising the quantity from 1 to 2 doubles the amount: 2 × 2799.00 = 5598.00.
        click(a.findViewById(R.id.applyNumPlusImage));
        assertEquals("5598.00", text(a, R.id.refundPriceEdit));
        pickReason(a, 2);
        setText(a, R.id.otherStateEdit, "两台都退");
        setText(a, R.id.alipayAccountEdit, "xm@example.com");
        setText(a, R.id.alipayAuthNameEdit, "小美");
        click(a.findViewById(R.id.submitApplyBtn));
        waitFor(a::isFinishing);
        // Application 90001 is updated in place; no new one is created.
        JSONObject s = area().applications.get(90001L);
        // 5598.00 is stored as 559800 cents, and the state goes back to pending.
        assertEquals("pending 2 559800 7 两台都退 xm@example.com", s.get("state") + " " + s.get("num") + " " + s.get("fee") + " "
                + s.get("reason") + " " + s.get("desc") + " " + s.get("alipay"));
    }

    /** 543227935-938 keep the page open with the error dialog; any other code closes it with a toast. */
    @Test
    public void modifyErrors() throws Exception {
        // Application 90002 is in a state the server refuses to change.
        ApplyAfterSaleActivity a = openForm("get_after_sale_info?deal_id=80005&after_sale_id=90002");
        setText(a, R.id.alipayAccountEdit, "xm@example.com");
        setText(a, R.id.alipayAuthNameEdit, "小美");
        click(a.findViewById(R.id.submitApplyBtn));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AfterSaleErrorDialog);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("售后单当前状态不可修改", text(error.findViewById(android.R.id.content), R.id.viewMessage));
        error.findViewById(R.id.viewKnow).performClick();
        // Dismissing the error dialog keeps the form open for further edits.
        assertFalse(error.isShowing() || a.isFinishing());

        // An unknown after-sale id makes the screen close itself and show the server's message as
        // a toast.
        ApplyAfterSaleActivity gone = open(ApplyAfterSaleActivity.class, "get_after_sale_info?deal_id=80004&after_sale_id=99999");
        waitFor(gone::isFinishing);
        assertEquals("售后单不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changeRefund() throws Exception {
        // The change_refund link reuses ApplyAfterSaleActivity, with the button relabelled and the
        // saved account filled in.
        ApplyAfterSaleActivity a = openForm("change_refund?deal_id=80006&after_sale_id=90003");
        assertEquals(a.getString(R.string.change_refund_after_sale), text(a, R.id.submitApplyBtn));
        assertEquals("old@example.com", text(a, R.id.alipayAccountEdit));
        setText(a, R.id.alipayAccountEdit, "new@example.com");
        click(a.findViewById(R.id.submitApplyBtn));
        waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.tip_apply_submit_success), ShadowToast.getTextOfLatestToast());
        JSONObject s = area().applications.get(90003L);
        // Only the account changes: the fee stays as saved and the state moves to refunding.
        assertEquals("refunding new@example.com 229900", s.get("state") + " " + s.get("alipay") + " " + s.get("fee"));
    }

    @Test
    public void sendBackGoods() throws Exception {
        // Uses the same after-sale as modifyErrors, this time to send the goods back.
        SendBackProductActivity a = open(SendBackProductActivity.class, "express?deal_id=80005&after_sale_id=90002");
        // The courier list loads in the background, and its first courier becomes the default text
        // once it arrives.
        waitFor(() -> text(a, R.id.expressCompanyText).equals("顺丰速运"));
        click(a.findViewById(R.id.expressCompanyText));
        ListView couriers = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(4, couriers.getAdapter().getCount());
        // Row 1 of the four couriers is recorded with id 2.
        couriers.performItemClick(null, 1, 0);
        setText(a, R.id.expressNumberEdit, "ZT2024060188");
        // 8.7 yuan is stored as 870 cents.
        setText(a, R.id.expressPriceEdit, "8.7");
        pickPhotos(a, 1);
        click(a.findViewById(R.id.submitBtn));
        waitFor(a::isFinishing);
        JSONObject s = area().applications.get(90002L);
        JSONObject x = s.getJSONObject("express");
        assertEquals("returned 2 中通快递 ZT2024060188 870 1", s.get("state") + " " + x.get("id") + " " + x.get("name") + " "
                + x.get("num") + " " + x.get("price") + " " + x.getJSONArray("pics").length());
    }

    // ---- helpers ----

    /** The device's pictures as the media store lists them (ImagePickerActivity's MediaLoader queries it). */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; logInAndTakePhotos sets
         * it before registration.
         */
        static List<File> photos;

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // These are the MediaStore image columns that the picker's loader reads.
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "_data", "bucket_id", "bucket_display_name", "date_added"});
            // Ids start at 1, every photo lies in the one Camera bucket, and date_added follows
            // list order. Selection, arguments and sort order are ignored, so each query returns
            // all photos.
            for (int i = 0; i < photos.size(); i++) c.addRow(new Object[] {i + 1, photos.get(i).getPath(), "1", "Camera", i});
            return c;
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Taps the add slot, checks the first n gallery photos in the picker, completes, and hands the result back. */
    private void pickPhotos(Activity a, int n) {
        // On a form with no photos, the first slot starts ImagePickerActivity.
        a.findViewById(R.id.viewImage1).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickerActivity.class.getName(), pick.getComponent().getClassName());
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick).setup().get();
        RecyclerView grid = picker.findViewById(R.id.viewImageGrid);
        // A row has a view holder only once it is laid out, so the wait covers both the three
        // loaded photos and the binding of the n-th row; n must be 1 to 3.
        waitFor(() -> grid.getAdapter().getItemCount() == 3 && grid.findViewHolderForAdapterPosition(n - 1) != null);
        List<View> checks = new ArrayList<>();
        for (int i = 0; i < n; i++) checks.add(grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.viewSelected));
        for (View check : checks) check.performClick();
        picker.findViewById(R.id.buttonComplete).performClick();
        // Delivers the picker's result to the form as if the picker had finished.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private void pickReason(Activity a, int index) {
        // Opens the reason dialog, then clicks the given row of its list.
        click(a.findViewById(R.id.applyReasonLayout));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, index, 0);
    }

    private void submitAndExpect(Activity a, String toast) {
        click(a.findViewById(R.id.submitApplyBtn));
        // The check fails during the tap, so the toast is already up when click returns.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Adds an order of the logged-in user to the server and opens its application form. */
    private ApplyAfterSaleActivity openNewOrder(String deal, String fiid, int num, int state) throws Exception {
        // Buyer 10001 stands for the user the login before each test signs in, so the form accepts
        // the order as theirs.
        area().orders.put(deal, new JSONObject().put("deal", deal).put("buyer", 10001).put("fiid", fiid).put("num", num)
                .put("state", state));
        return openForm("application?deal_id=" + deal);
    }

    private ApplyAfterSaleActivity openForm(String link) {
        ApplyAfterSaleActivity a = open(ApplyAfterSaleActivity.class, link);
        // The maximum quantity text is filled only once the server's data is shown, so an empty
        // text means the form is still loading.
        waitFor(() -> !text(a, R.id.maxApplyNumText).isEmpty());
        return a;
    }

    private <T extends Activity> T open(Class<T> screen, String link) {
        // Goes through the same routing the app uses for web links, so the class assertion tests
        // the router as well.
        Intent intent = UrlRouter.uriToIntent(app, Uri.parse(LINK + link));
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static AfterSaleArea area() throws Exception {
        // Gives direct access to the orders and applications the server keeps.
        return AfterSaleArea.of(server);
    }

    private static JSONObject application(String deal) throws Exception {
        JSONObject found = null;
        // When several applications share a deal, the last one iterated wins; it returns null if
        // there is none.
        for (JSONObject s : area().applications.values()) if (s.getString("deal").equals(deal)) found = s;
        return found;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void setText(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** The screens ignore a second tap within 500 ms (ClickUtils), so each tap waits that long first. */
    private static void click(View v) {
        // 510 ms stays just past the 500 ms window.
        try {
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        v.performClick();
        // Runs what the tap posted, such as toasts and dialogs, before the caller checks them.
        ShadowLooper.idleMainLooper();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls up to 300 rounds of 50 ms, about 15 s, running the main looper each round so
        // callbacks from network threads get delivered.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Checks once more so that a condition met only in the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
