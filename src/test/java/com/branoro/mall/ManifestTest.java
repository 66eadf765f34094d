/*
 * Robolectric tests that read the activities the package declares and bring each one up through
 * setup. Activities that need extras get their intent from INTENTS. Each entry either runs the
 * activity's own start method against a host activity and reads back the intent it started, or
 * asks UrlRouter to turn a link into an intent. Every other activity is built with a null intent.
 * Failures are collected instead of thrown, so one run reports every broken activity.
 */
package com.branoro.mall;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.branoro.mall.aftersale.ui.ApplyAfterSaleActivity;
import com.branoro.mall.aftersale.ui.SendBackProductActivity;
import com.branoro.mall.base.ui.activity.ConsoleHelperActivity;
import com.branoro.mall.base.ui.activity.ImagePreviewActivity;
import com.branoro.mall.base.ui.activity.InputActivity;
import com.branoro.mall.base.ui.activity.PhotoDisplayActivity;
import com.branoro.mall.base.ui.activity.WebPageActivity;
import com.branoro.mall.base.ui.model.NamedItem;
import com.branoro.mall.community.ui.activity.CommunityLikeActivity;
import com.branoro.mall.community.ui.activity.CommunityReportActivity;
import com.branoro.mall.community.ui.activity.CommunitySectionDetailsActivity;
import com.branoro.mall.community.ui.activity.CommunitySectionListActivity;
import com.branoro.mall.community.ui.activity.CommunityUserHomepageActivity;
import com.branoro.mall.product.model.ProductSku;
import com.branoro.mall.product.ui.activity.ProductDetailsActivity;
import com.branoro.mall.push.PushDialogActivity;
import com.branoro.mall.push.PushObject;
import com.branoro.mall.update.UpdateActivity;
import com.branoro.mall.update2.ApkUpdateInfo;
import com.branoro.mall.user.ui.activity.BindNewPhoneActivity;
import com.branoro.mall.util2.UrlRouter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

/** The manifest's App starts, and each activity it declares can be created and shown with the intent its callers give it. */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    /** Intents as the app's own start methods and link router build them; activities not listed need no extras. */
    private static final Map<Class<?>, Function<Activity, Intent>> INTENTS = new HashMap<>();
    static {
        // Each value builds its intent only when the test applies it to the host, not while the
        // class loads.
        INTENTS.put(ConsoleHelperActivity.class, started(a -> ConsoleHelperActivity.start2(a, "*#010203")));
        INTENTS.put(ImagePreviewActivity.class, started(a -> ImagePreviewActivity.launch(a, 1001,
                new ArrayList<>(Collections.singletonList(new NamedItem(1, "/sdcard/DCIM/a.jpg"))), 0)));
        INTENTS.put(CommunityLikeActivity.class, started(a -> CommunityLikeActivity.start(a, 7L)));
        INTENTS.put(CommunityReportActivity.class, started(a -> CommunityReportActivity.start(a, 1, 7L, 3L)));
        // Link entries take their intent from UrlRouter.uriToIntent rather than from a start
        // method.
        INTENTS.put(CommunitySectionDetailsActivity.class, link("mdapp://nativeview/community/postdetailview?topicid=3&sectionid=7"));
        INTENTS.put(CommunitySectionListActivity.class, link("mdapp://nativeview/community/channelview?topicid=3"));
        INTENTS.put(CommunityUserHomepageActivity.class, link("https://w.shop.example/community/index/homepage?queryuin=5"));
        INTENTS.put(UpdateActivity.class, started(a -> UpdateActivity.start(a, new ApkUpdateInfo(), false)));
        INTENTS.put(PushDialogActivity.class, started(a -> PushDialogActivity.startActivity(a, pushObject())));
        INTENTS.put(WebPageActivity.class, started(a -> WebPageActivity.start(a, "https://w.shop.example/coupon/get_coupon_list")));
        INTENTS.put(ProductDetailsActivity.class, link("https://w.shop.example/detail/index?itemid=1001"));
        INTENTS.put(ApplyAfterSaleActivity.class, link("https://w.shop.example/service/after_sale/application?deal_id=9"));
        INTENTS.put(SendBackProductActivity.class, link("https://w.shop.example/service/after_sale/express?deal_id=9&after_sale_id=4"));
        // Request code 3 and mode 3, the reset mode, which reads no token, so null is passed.
        INTENTS.put(BindNewPhoneActivity.class, started(a -> BindNewPhoneActivity.start(a, 3, 3, null)));
        INTENTS.put(InputActivity.class, started(a -> {
            InputActivity.InputConfig config = new InputActivity.InputConfig();
            config.title = "Nickname";
            config.maxLength = 10;
            InputActivity.launch(a, 1, config);
        }));
        INTENTS.put(PhotoDisplayActivity.class, started(a -> {
            ProductSku photo = new ProductSku();
            photo.skuImage = "https://img.shop.example/1.jpg";
            PhotoDisplayActivity.start(a, new ArrayList<>(Collections.singletonList(photo)), 0);
        }));
    }

    /**
     * Runs the start method on the host and returns the intent Robolectric recorded; reading it
     * also removes it from the queue, so each call sees only its own intent, and a start method
     * that starts nothing yields null.
     */
    private static Function<Activity, Intent> started(Consumer<Activity> start) {
        return host -> {
            start.accept(host);
            return shadowOf(host).getNextStartedActivity();
        };
    }

    /**
     * Builds the intent directly; nothing is started on the host.
     */
    private static Function<Activity, Intent> link(String uri) {
        return host -> UrlRouter.uriToIntent(host, Uri.parse(uri));
    }

    /**
     * Parses a push payload written in org.json's lenient syntax with unquoted keys and single
     * quotes; the checked exception is rethrown unchecked because the lambda that calls this
     * cannot throw it.
     */
    private static PushObject pushObject() {
        try {
            return PushObject.resolveJsonObject(new JSONObject("{pushid:'1',content:{title:'Sale',body:'Today',showType:1,"
                    + "extra:{positiveBtnName:'Open',negativeBtnName:'Close',url:'https://w.shop.example/'}}}"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Checks that Robolectric created the manifest's App class as the application and that
     * App.getInstance is set during its startup.
     */
    @Test
    public void appStarts() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertNotNull(App.getInstance());
    }

    @Test
    public void everyActivitySetsUp() throws Exception {
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.branoro.mall", PackageManager.GET_ACTIVITIES).activities;
        // A plain host activity, set up once, on which the start methods record their intents.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : activities) {
            try {
                // Class.forName throws for a missing class and asSubclass for a declared name that
                // is not an Activity; both land in failed.
                Class<? extends Activity> activity = Class.forName(info.name).asSubclass(Activity.class);
                Function<Activity, Intent> intent = INTENTS.get(activity);
                // setup drives the activity through create, start, resume and visible, so onCreate
                // and layout inflation run with the given intent.
                Robolectric.buildActivity(activity, intent == null ? null : intent.apply(host)).setup();
            } catch (Throwable e) {
                // Catching Throwable, Errors included, keeps one broken activity from stopping the
                // loop.
                failed.add(info.name + ": " + e);
                e.printStackTrace();
            }
        }
        // The message lists each failing class with its exception.
        assertTrue(failed.toString(), failed.isEmpty());
    }
}
