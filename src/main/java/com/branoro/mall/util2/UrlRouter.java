/*
 * Maps links in the app's own scheme and links on the shop's web host to Intents for native
 * screens, then starts them from a Context or a Fragment. uriToIntent matches scheme, host and
 * path without regard to case, builds the target screen's intent from query parameters, and
 * returns null for anything it does not know. The open* methods resolve a Context through
 * toContext, convert the link, and hand any non-null intent to startIntent or
 * startIntentForResult. Both of those run prepareIntent first, so a product-details launch always
 * trims activities beforehand. openLink tries native routing first and falls back to an in-app web
 * page for http, https or scheme-less links.
 */
package com.branoro.mall.util2;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.branoro.mall.aftersale.ui.ApplyAfterSaleActivity;
import com.branoro.mall.aftersale.ui.SendBackProductActivity;
import com.branoro.mall.base.ui.activity.MainActivity;
import com.branoro.mall.base.ui.activity.SettingsActivity;
import com.branoro.mall.base.ui.activity.WebPageActivity;
import com.branoro.mall.community.model.Section;
import com.branoro.mall.community.model.Topic;
import com.branoro.mall.community.ui.activity.CommunitySectionDetailsActivity;
import com.branoro.mall.community.ui.activity.CommunitySectionListActivity;
import com.branoro.mall.community.ui.activity.CommunityUserHomepageActivity;
import com.branoro.mall.product.ui.activity.ProductDetailsActivity;
import com.branoro.mall.shoppingcart.ui.activity.ShoppingCartActivity;

public class UrlRouter {
    /**
     * A missing or unparsable parameter becomes 0 through the default passed to
     * NumberUtils.parseLong. For example, a link with no topicid yields a Topic whose id is 0
     * instead of failing.
     */
    private static long getLongParam(Uri uri, String key) {
        String str = uri.getQueryParameter(key);
        return NumberUtils.parseLong(str, 0);
    }

    /**
     * @note 填上{@param contextOrFragment}，不能为null值
     */
    protected static <T> Context toContext(T contextOrFragment) {
        // Context is tested before Fragment. A Fragment yields its host activity, which Android
        // returns as null when the fragment is not attached.
        Context context = null;
        if (contextOrFragment instanceof Context) {
            context = (Context)contextOrFragment;
        } else if (contextOrFragment instanceof Fragment) {
            context = ((Fragment)contextOrFragment).getActivity();
        } else {
            // Any other type throws, and so does null, because instanceof is false for null.
            throw new IllegalStateException("arg[contextOrFragment] must be Context or Fragment.");
        }
        return context;
    }

    @NonNull
    public static Intent prepareIntent(Context context, Intent intent) {
        // Implicit intents have no component and are returned unchanged.
        ComponentName componentName = intent.getComponent();
        if (componentName != null) {
            String className = componentName.getClassName();
            // The match is on the full class-name string, so only explicit intents aimed at
            // ProductDetailsActivity call trimActivities with the caller's context before launch.
            if (ProductDetailsActivity.class.getName().equals(className)) {
                ProductDetailsActivity.trimActivities(context);
            }
        }
        return intent;
    }

    public static Intent uriToIntent(Context context, Uri uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        // Only two link families are routed: the native scheme with its view host, and http or
        // https on the shop host. Every other combination falls through to the null at the end.
        if (("mdapp".equalsIgnoreCase(scheme) && "nativeview".equalsIgnoreCase(host))) {
            if ("/mall/productdetailview".equalsIgnoreCase(path)) {
                String itemId = uri.getQueryParameter("itemid");
                // flag=1 gives getShowType(true, false), flag=2 gives (false, true), and a missing
                // or other value gives (false, false). These are the same pairs the web paths
                // ending in sale and miao pass.
                ProductDetailsActivity.ShowType showType = ProductDetailsActivity.getShowType(
                    getLongParamOrZero(uri, "flag") == 1,
                    getLongParamOrZero(uri, "flag") == 2
                );
                return ProductDetailsActivity.buildIntent(context, itemId, showType, false);
            } else if ("/community/channelview".equalsIgnoreCase(path)) {
                long topicId = getLongParam(uri, "topicid");
                // Only the id is filled in. Other Topic fields keep their defaults for the list
                // screen.
                Topic topic = new Topic();
                topic.id = topicId;
                return CommunitySectionListActivity.createIntent(context, topic);
            } else if ("/community/postdetailview".equalsIgnoreCase(path)) {
                long topicId = getLongParam(uri, "topicid");
                long sectionId = getLongParam(uri, "sectionid");
                Section section = new Section();
                section.topicId = topicId;
                section.id = sectionId;
                return CommunitySectionDetailsActivity.buildIntent(context, section);
            }
        } else if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && "w.shop.example".equalsIgnoreCase(host)) {
            // An empty path, "/" and "/index" all open MainActivity with argument 1. The community
            // index path further down uses 3.
            if ("/index".equalsIgnoreCase(path) || "/".equalsIgnoreCase(path) || "".equalsIgnoreCase(path)) {
                return MainActivity.createIntent(context, 1, false);
            } else if ("/detail/index".equalsIgnoreCase(path)) {
                String itemId = uri.getQueryParameter("itemid");
                return ProductDetailsActivity.buildIntent(context, itemId, ProductDetailsActivity.getShowType(false, false), false);
            } else if ("/detail/index/sale".equalsIgnoreCase(path)) {
                String itemId = uri.getQueryParameter("itemid");
                ProductDetailsActivity.ShowType showType = ProductDetailsActivity.getShowType(true, false);
                return ProductDetailsActivity.buildIntent(context, itemId, showType, false);
            } else if ("/detail/index/miao".equalsIgnoreCase(path)) {
                String itemId = uri.getQueryParameter("itemid");
                ProductDetailsActivity.ShowType showType = ProductDetailsActivity.getShowType(false, true);
                return ProductDetailsActivity.buildIntent(context, itemId, showType, false);
            } else if ("/community/index".equalsIgnoreCase(path)) {
                return MainActivity.createIntent(context, 3, false);
            } else if ("/community/index/get_section_list".equalsIgnoreCase(path)) {
                long topicId = getLongParam(uri, "topicid");
                Topic topic = new Topic();
                topic.id = topicId;
                return CommunitySectionListActivity.createIntent(context, topic);
            } else if ("/community/index/homepage".equalsIgnoreCase(path)) {
                final long queryUin = getLongParam(uri, "queryuin");
                // The homepage intent is built from queryuin alone, with empty strings in both
                // cookie fields.
                final String cookieUin = "", cookieSukey = "";
                return CommunityUserHomepageActivity.buildIntentWithFields(context, queryUin, cookieUin, cookieSukey, false);
            } else if ("/community/index/share_detail".equalsIgnoreCase(path)) {
                long sectionId = getLongParam(uri, "sectionid");
                long topicId = getLongParam(uri, "topicid");
                // The flag is true only when tocomment is exactly 1. A missing or any other value
                // opens the section without jumping to comments.
                boolean toComment = getLongParamOrZero(uri, "tocomment") == 1;
                Section section = new Section();
                section.id = sectionId;
                section.topicId = topicId;
                return CommunitySectionDetailsActivity.buildIntent(context, section, toComment);
            } else if ("/my/index/userinfo".equalsIgnoreCase(path)) {
                return SettingsActivity.newIntent(context);
            } else if ("/service/after_sale/application".equalsIgnoreCase(path)) {
                // 售后申请
                String dealId = uri.getQueryParameter("deal_id");
                // The three after-sale routes differ only in their arguments. Application passes
                // 21 with an empty after-sale id; info passes 22 with after_sale_id and false;
                // change_refund passes 22 with after_sale_id and true.
                return ApplyAfterSaleActivity.createIntent(context, dealId,
                    21, "", false);
            } else if ("/service/after_sale/get_after_sale_info".equalsIgnoreCase(path)) {
                // 售后详情
                String dealId = uri.getQueryParameter("deal_id");
                String afterSaleId = uri.getQueryParameter("after_sale_id");
                return ApplyAfterSaleActivity.createIntent(context, dealId,
                    22, afterSaleId, false);
            } else if ("/service/after_sale/change_refund".equalsIgnoreCase(path)) {
                String dealId = uri.getQueryParameter("deal_id");
                String afterSaleId = uri.getQueryParameter("after_sale_id");
                return ApplyAfterSaleActivity.createIntent(context, dealId,
                    22, afterSaleId, true);
            } else if ("/service/after_sale/express".equalsIgnoreCase(path)) {
                // 退货
                String dealId = uri.getQueryParameter("deal_id");
                String afterSaleId = uri.getQueryParameter("after_sale_id");
                return SendBackProductActivity.createIntent(context, dealId, afterSaleId);
            } else if ("/cart".equalsIgnoreCase(path)) {
                // 购物车
                String fsid = uri.getQueryParameter("fsid"); // ignored
                return ShoppingCartActivity.createIntent(context);
            }
        }
        // Null means "not handled". openUri and openUriForResult return false on it, which is what
        // lets openLink fall back to a web page.
        return null;
    }

    /** @note 保证{@param contextOrFragment}能够调用startActivity方法 */
    public static <T> void startIntent(T contextOrFragment, Intent intent) {
        // This method has no null check on intent, unlike startIntentForResult, so callers must
        // pass a non-null intent. openUri only calls it after checking for null.
        if (contextOrFragment instanceof Context) {
            Context context = (Context) contextOrFragment;
            intent = prepareIntent(context, intent);
            context.startActivity(intent);
        } else if (contextOrFragment instanceof Fragment) {
            Fragment fragment = (Fragment) contextOrFragment;
            // The host activity is the context for prepareIntent, but the fragment itself starts
            // the activity.
            intent = prepareIntent(fragment.getActivity(), intent);
            fragment.startActivity(intent);
        } else {
            throw new IllegalStateException("arg[contextOrFragment] must be Context or Fragment.");
        }
    }

    /** @note 保证{@param activityOrFragment}能够调用startActivityForResult方法 */
    public static <T> void startIntentForResult(T activityOrFragment, Intent intent, int requestCode) {
        // A null intent is ignored silently, and the caller gets no signal.
        if (intent != null) {
            // An Activity is required rather than any Context, because only Activity and Fragment
            // have startActivityForResult. For a Fragment, the result is delivered to the
            // fragment's onActivityResult.
            if (activityOrFragment instanceof Activity) {
                Activity activity = (Activity) activityOrFragment;
                intent = prepareIntent(activity, intent);
                activity.startActivityForResult(intent, requestCode);
            } else if (activityOrFragment instanceof Fragment) {
                Fragment fragment = (Fragment) activityOrFragment;
                intent = prepareIntent(fragment.getActivity(), intent);
                fragment.startActivityForResult(intent, requestCode);
            } else {
                throw new IllegalStateException("arg[activityOrFragment] must be Activity or Fragment.");
            }
        }
    }

    public static boolean openWebPage(Context context, String url) {
        // An empty url returns false without parsing. Scheme-less strings such as "item/3" pass
        // isHttpUri and are opened in WebPageActivity.
        if (!TextUtils.isEmpty(url) && isHttpUri(Uri.parse(url))) {
            WebPageActivity.start(context, url);
            return true;
        }
        return false;
    }

    protected static boolean isHttpUri(Uri uri) {
        String scheme = uri.getScheme();
        // A URI with no scheme (relative) is treated as a web link.
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || TextUtils.isEmpty(scheme));
    }

    public static <T> boolean openUri(T contextOrFragment, Uri uri) {
        // toContext runs before routing, so an unsupported argument type throws even for a link
        // that would not match.
        Intent intent = uriToIntent(toContext(contextOrFragment), uri);
        if (intent == null) {
            return false;
        }
        startIntent(contextOrFragment, intent);
        return true;
    }

    public static <T> boolean openUriForResult(T contextOrFragment, Uri uri, int requestCode) {
        // A plain non-Activity Context passes toContext here, but startIntentForResult then
        // throws, and only after a route has matched.
        Intent intent = uriToIntent(toContext(contextOrFragment), uri);
        if (intent == null) {
            return false;
        }
        startIntentForResult(contextOrFragment, intent, requestCode);
        return true;
    }

    /** @return true if any of {@link #openUrlString} or
     *  {@link #openWebPage} return true. */
    public static <T> boolean openLink(T contextOrFragment, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Native routes win. A shop web URL with a known path opens the native screen; an unknown
        // shop path, or any other http link, reaches openWebPage.
        if (openUrlString(contextOrFragment, url)) {
            return true;
        }
        return openWebPage(toContext(contextOrFragment), url);
    }

    /**
     * Unlike openLink, this has no web-page fallback, so an unmatched link just returns false.
     */
    public static <T> boolean openLinkForResult(T contextOrFragment, String url, int requestCode) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return openUriForResult(contextOrFragment, uri, requestCode);
    }

    private static long getLongParamOrZero(Uri uri, String key) {
        String str = uri.getQueryParameter(key);
        // The value is read through NumberUtils.parseInt with default 0 and widened to long.
        // Callers compare it against small flag values such as 1 or 2.
        return NumberUtils.parseInt(str, 0);
    }

    public static <T> boolean openUrlString(T contextOrFragment, String url) {
        // Short-circuits, so an empty url returns false without being parsed.
        return !TextUtils.isEmpty(url) && openUri(contextOrFragment, Uri.parse(url));
    }
}
