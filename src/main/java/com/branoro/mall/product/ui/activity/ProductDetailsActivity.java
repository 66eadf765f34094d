/*
 * Shows one product on three pager pages (summary, detail pictures, comments) and drives a bottom
 * purchase bar laid out for a ShowType of normal, pre-sale or buy-it-now. initDataSources starts
 * the product-detail load, and its result reaches productListener, which stores productGroup and
 * calls refreshProduct. refreshProduct fires the collect, comment, tag, coupon, recommend, service
 * and notice requests, whose results the same listener routes to the page fragments. productGroup,
 * itemId, showType and the two address strings are shared by these steps, and countdown timers
 * plus a delayed runnable re-run refreshProduct or retint the bar. Views must exist before the
 * loaders start, and the pager adapter is attached on the first onResume.
 */
package com.branoro.mall.product.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.base.datasource.DetailNotifyTask;
import com.branoro.mall.base.datasource.NoticeRequest;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.model.Coupon;
import com.branoro.mall.base.datasource.model.ProductSummary;
import com.branoro.mall.base.datasource.model.SortableItem;
import com.branoro.mall.base.tracking.StatisticManager;
import com.branoro.mall.base.ui.activity.WebPageActivity;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.common.BaseFragment;
import com.branoro.mall.base.ui.dialog.QueryDialog;
import com.branoro.mall.base.ui.utils.AbstractCountDownTimer;
import com.branoro.mall.base.ui.utils.FragmentStatePagerAdapter;
import com.branoro.mall.base.ui.utils.PriceFormatter;
import com.branoro.mall.base.ui.view.LoadErrorView;
import com.branoro.mall.base.ui.view.LoadingDataView;
import com.branoro.mall.base.ui.view.NoScrollViewPager;
import com.branoro.mall.base.ui.view.ProductLoadNullView;
import com.branoro.mall.util2.AppUtils;
import com.branoro.mall.util2.BitmapUtils;
import com.branoro.mall.util2.FileUtils2;
import com.branoro.mall.util2.ScreenUtils;
import com.branoro.mall.util2.SessionManager;
import com.branoro.mall.util2.ToastUtils;
import com.branoro.mall.product.model.ProductGroup;
import com.branoro.mall.product.detail.StockRegisterLoader;
import com.branoro.mall.product.detail.ItemCollectRequest;
import com.branoro.mall.product.ui.fragment.ProductCommentFragment;
import com.branoro.mall.product.ui.fragment.ProductDetailFragment;
import com.branoro.mall.product.ui.fragment.ProductFragment;
import com.branoro.mall.base.ui.dialog.ShareSelectDialog;
import com.branoro.mall.shoppingcart.request.AddToCartRequest;
import com.branoro.mall.shoppingcart.ui.activity.ShoppingCartActivity;
import com.branoro.mall.social.wechat.WechatShare;
import com.branoro.mall.social.weibo.WeiboShare;
import com.branoro.mall.social.weibo.api.ShareCallback;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.ui.activity.LoginActivity;
import com.branoro.wxsdk.share.WxShareListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProductDetailsActivity extends BaseActivity {
    /**
     * Picks the bottom bar layout, the order page and the share link. It travels in the intent as
     * a Serializable extra, and getShowTypeCode turns it into the loader flag 0, 1 or 2.
     */
    public static enum ShowType { NORMAL, PRE_SELL, BUY_IT_NOW }

    /**
     * Set to the display width in pixels by every onCreate. Being static, it holds the value from
     * the most recently created instance.
     */
    public static int screenWidth = 0;

    /**
     * Shared by buildIntent, which writes the extras, and onCreate, which reads them back, so both
     * sides use these keys.
     */
    private static final String INTENT_PRODUCT_ITEM_ID = "INTENT_PRODUCT_ITEM_ID";
    private static final String INTENT_PRODUCT_SHOW_TYPE = "INTENT_PRODUCT_SHOW_TYPE";
    private static final String INTENT_GOING_TO_COMMENT = "INTENT_GOING_TO_COMMENT";

    private NoScrollViewPager productPager;
    private ProductPagerAdapter pagerAdapter;
    private ProductFragment productFragment;
    private ProductDetailFragment productDetailFragment;
    private ProductCommentFragment productCommentFragment;
    private ShareSelectDialog shareDialog;

    /**
     * At most one of each timer exists: updateBuyItNowState cancels and nulls the old buy-it-now
     * timer, refreshProduct cancels the pre-sale one before updatePresellState can make another,
     * and onDestroy cancels both.
     */
    private BuyItNowCountDownTimer buyItNowTimer;
    private PreSellCountDownTimer preSellTimer;

    private String itemId;
    /**
     * Starts as the intent value but can be switched to NORMAL by productListener when a sale load
     * fails with a fallback code. Later decisions (bar layout, order URL, share URL, loader flag)
     * read the current value.
     */
    private ShowType showType;
    /**
     * Set by switchProduct, handed once to productFragment.setProductInfo in refreshProduct, and
     * cleared right after.
     */
    private boolean needRefresh;
    private boolean goingToComment = false;    //是否直接跳转到评论页面
    /**
     * Becomes true on the first tap of the collect button and is not reset. Until then,
     * collect-request errors, such as from the query that refreshProduct sends, raise no toast in
     * onError.
     */
    private boolean collectClicked = false;
    private boolean pendingFlag;
    private boolean pendingFlag2;
    /**
     * Set when gotoOrderConfirm opens the buy-it-now order page. The next onResume reloads the
     * product through switchProduct and clears it.
     */
    private boolean buyNowPending = false;

    /**
     * addressIds holds the comma-joined text from getFullAddress(",") and addressNames the value
     * of getAddressIds. onActivityResult refills them with region names and region codes
     * respectively. Both go to the loader in the order (addressNames, addressIds).
     */
    private String addressIds;
    private String addressNames;

    private LoadingDataView loadingView;
    private LoadErrorView loadErrorView;
    private ProductLoadNullView loadNullView;

    private RelativeLayout titleBar;
    private ImageView backButton;
    private ImageView shareButton;
    private TextView noProductNote;
    private ShareSelectListener shareSelectListener;

    private TextView productTab;
    private TextView detailTab;
    private TextView commentTab;
    private TitleClickListener titleClickListener;

    private RelativeLayout collectionLayout;
    private ImageView collectionIcon;
    private TextView collectionText;
    private ItemCollectRequest itemCollectRequest;

    private View normalBuyLine;
    private View normalBuyButton;
    private TextView normalBuyPrice;
    private com.branoro.mall.product.detail.ProductDetailLoader detailLoader;
    /**
     * Latest successful detail result. It is null until the first detail load succeeds, and
     * getCurrentProduct returns null while it is, which makes the buy and cart actions do nothing.
     */
    private ProductGroup productGroup;
    private StockRegisterLoader stockRegisterLoader;
    private com.branoro.mall.product.detail.ServiceSupportLoader serviceSupportLoader;
    private com.branoro.mall.product.detail.RecommendLoader recommendLoader;
    private NoticeRequest noticeRequest;

    private View presellBuyButton;
    private TextView presellBuyName;
    private TextView presellBuyTime;

    private DetailNotifyTask detailNotifyTask;
    private RelativeLayout shoppingCartLayout;
    private TextView shoppingCartCount;
    private com.branoro.mall.product.detail.CommentListRequest commentListRequest;
    private com.branoro.mall.product.detail.TagListRequest tagListRequest;
    private com.branoro.mall.product.detail.CouponListRequest couponListRequest;
    private View addCartButton;
    private LinearLayout shoppingCartContent;
    private LinearLayout buyItNowButton;
    private TextView buyItNowText;
    private LinearLayout buyItNowTimeContent;
    private TextView buyItNowHour;
    private TextView buyItNowMinute;
    private TextView buyItNowSecond;
    private LinearLayout justBuyButton;
    private ImageView justBuyIcon;
    private TextView justBuyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Empties Glide's in-memory cache before inflating the layout. finish and a move to pager
        // page 1 clear it again.
        com.bumptech.glide.Glide.get(this.getApplication()).clearMemory();
        setContentView(R.layout.activity_product_details);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        ScreenUtils.adjustWindow(this);

        Intent intent = getIntent();
        // showType is null if the intent was not built by buildIntent. Switching on a null enum
        // throws NullPointerException, so getShowTypeCode in initDataSources would then fail.
        itemId = intent.getStringExtra(INTENT_PRODUCT_ITEM_ID);
        goingToComment = intent.getBooleanExtra(INTENT_GOING_TO_COMMENT, false);
        showType = (ShowType) intent.getSerializableExtra(INTENT_PRODUCT_SHOW_TYPE);
        // initViews must run before initDataSources. The detail load started there reports into
        // listeners that touch these views, and initViews also builds shareSelectListener, which
        // refreshProduct uses. The pager gets its adapter later, in onResume.
        initViews();
        initViewPager(goingToComment);
        initDataSources();

        ((App) getApplicationContext()).getProductDetailsActivities().add(this);
    }

    /**
     * Buy-it-now takes precedence. getShowType(true, true) returns BUY_IT_NOW, and only (false,
     * false) gives NORMAL.
     */
    public static ShowType getShowType(boolean isPresell, boolean isBuyItNow) {
        ShowType showType = ShowType.NORMAL;
        if (isBuyItNow) {
            showType = ShowType.BUY_IT_NOW;
        } else if (isPresell) {
            showType = ShowType.PRE_SELL;
        }
        return showType;
    }

    /**
     * Splits milliseconds into whole days, hours, minutes and seconds by repeated division and
     * remainder. For example, 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second. Leftover
     * milliseconds are dropped, so 999 ms shows as zero seconds.
     */
    private String formatRemainTime(long millisUntilFinished) {
        int day = (int)(millisUntilFinished / (24*60*60*1000L));
        millisUntilFinished = millisUntilFinished % (24*60*60*1000L);
        int hour = (int)(millisUntilFinished / (60*60*1000L));
        millisUntilFinished = millisUntilFinished % (60*60*1000L);
        int minute = (int)(millisUntilFinished / (60*1000L));
        millisUntilFinished = millisUntilFinished % (60*1000L);
        int second = (int)(millisUntilFinished / 1000L);

        return getString(R.string.product_detail_presell_earnest_remain_time_format, day, hour, minute, second);
    }

    /**
     * Reads the application's list of open product pages, which each instance joins in onCreate
     * and leaves in finish and onDestroy. With three or more entries, only the one at index 0 is
     * finished; its finish removes it from the list. With two or fewer entries nothing happens.
     */
    public static void trimActivities(Context context) {
        ArrayList<ProductDetailsActivity> productDetailActivityList = ((App) context.getApplicationContext()).getProductDetailsActivities();
        if (productDetailActivityList.size() > 2)
            productDetailActivityList.get(0).finish();
    }

    /**
     * Trims older product pages first, then launches with the extras from buildIntent. It is used
     * for every launch inside this class, including the normal-buy button.
     */
    public static void start(Context context, String itemId, ShowType showType, boolean goingToComment) {
        trimActivities(context);
        Intent intent = buildIntent(context, itemId, showType, goingToComment);
        context.startActivity(intent);
    }

    /**
     * Derives two sized image paths from each attribute's key by inserting a suffix before the
     * file extension. The _640*640_90 form goes into value and the _640*640_50 form into unit.
     */
    private void processImages(com.branoro.mall.product.model.ProductDetail productDetail) {

        List<com.branoro.mall.product.model.ProductAttribute> itemImages = productDetail.attributes;
        if (itemImages != null && itemImages.size() > 0) {
            for (int i = 0; i < itemImages.size(); i++) {
                com.branoro.mall.product.model.ProductAttribute productImageResponse = itemImages.get(i);

                String imageSRC = productImageResponse.key;
                // Keys that are null or contain no dot are skipped, so their value and unit keep
                // their previous contents.
                if (imageSRC != null) {
                    if (imageSRC.contains(".")) {
                        // lastIndexOf picks the final dot. For example, key p/a.b.jpg becomes
                        // p/a.b_640*640_90.jpg in value and p/a.b_640*640_50.jpg in unit.
                        int lastPointPos = imageSRC.lastIndexOf(".");

                        String imageFullSrc = new StringBuilder(productImageResponse.key.substring(0,lastPointPos))
                                .append("_640*640_90")
                                .append(productImageResponse.key.substring(lastPointPos,productImageResponse.key.length()))
                                .toString();
                        // key itself is not changed, so repeated refreshes of the same product
                        // write the same two strings again.
                        productImageResponse.value = imageFullSrc;

                        String imagePreviewSrc = new StringBuilder(productImageResponse.key.substring(0,lastPointPos))
                                .append("_640*640_50")
                                .append(productImageResponse.key.substring(lastPointPos,productImageResponse.key.length()))
                                .toString();
                        productImageResponse.unit = imagePreviewSrc;
                    }
                }
            }
        }
    }

    /**
     * Lays out the pre-sale bar. The cart and just-buy controls are hidden, and the normal-buy
     * link and its market price appear when activeInfo.hasPreheat is set. The button label,
     * colour, enabled state and product.visible then follow the active status at currentTime.
     */
    private void updatePresellState(com.branoro.mall.product.model.ProductDetail product, long currentTime) {
        com.branoro.mall.product.model.ProductActiveInfo activeInfo = product.activeInfo;

        presellBuyButton.setVisibility(View.VISIBLE);
        justBuyButton.setVisibility(View.GONE);
        shoppingCartContent.setVisibility(View.GONE);
        shoppingCartLayout.setVisibility(View.GONE);
        addCartButton.setVisibility(View.GONE);
        collectionLayout.setVisibility(View.VISIBLE);

        if (activeInfo.hasPreheat) {
            normalBuyButton.setVisibility(View.VISIBLE);
            normalBuyLine.setVisibility(View.VISIBLE);
            normalBuyPrice.setText(PriceFormatter.formatPrice(this, R.string.price_format, product.marketPrice));
        } else {
            normalBuyButton.setVisibility(View.GONE);
            normalBuyLine.setVisibility(View.GONE);
        }

        int lableTextColor = getResources().getColor(R.color.product_detail_function_lable_text_color);
        int lableBgColor = getResources().getColor(R.color.product_detail_floatlable_btn_bg);
        // The status is computed from currentTime, which refreshProduct takes from
        // AppUtils.currentServerTime, so the device clock does not pick the branch.
        com.branoro.mall.product.model.ProductActiveInfo.ActiveStatus status = activeInfo.getActiveStatus(currentTime);
        if (status == com.branoro.mall.product.model.ProductActiveInfo.ActiveStatus.Preheat) {
            presellBuyName.setText(R.string.product_detail_floatlable_presell_coming);
            presellBuyButton.setBackgroundColor(lableTextColor);
            presellBuyButton.setEnabled(false);
            presellBuyTime.setVisibility(View.GONE);

            // 当前商品是否允许购买
            product.visible = false;

            // Schedules one refresh at the start time. For example, a startTime 60000 ms after
            // currentTime hands refreshRunnable to postDelayed2 with 60000. refreshProduct removes
            // any earlier posting before it calls this method again, so postings do not pile up.
            long interval = activeInfo.startTime - currentTime;
            postDelayed2(refreshRunnable, interval);
        } else if (status == com.branoro.mall.product.model.ProductActiveInfo.ActiveStatus.Ordering) {
            // The productGroup.count test comes before the stock test, so the no-delivery label is
            // shown even when product.type is positive.
            if (productGroup.count == 3) {
                presellBuyName.setText(R.string.product_detail_floatlable_presell_no_delivery);
                presellBuyButton.setBackgroundColor(lableTextColor);
                presellBuyButton.setEnabled(false);
                presellBuyTime.setVisibility(View.GONE);

                // 当前商品是否允许购买
                product.visible = false;
            } else if (product.type > 0) {
                // A positive product.type enables the button. Zero or below falls to the sell-out
                // branch.
                presellBuyName.setText(R.string.product_detail_floatlable_presell_pay_earnest);
                presellBuyButton.setBackgroundColor(lableBgColor);
                presellBuyButton.setEnabled(true);
                presellBuyTime.setVisibility(View.VISIBLE);

                // 当前商品是否允许购买
                product.visible = true;

                // Counts down to endTime, updating presellBuyTime once a second with
                // formatRemainTime. When it finishes, the timer's onFinish calls refreshProduct,
                // which lays the bar out again.
                long interval = activeInfo.endTime - currentTime;
                preSellTimer = new PreSellCountDownTimer(interval, 1000L);
                preSellTimer.start();
            } else {
                presellBuyName.setText(R.string.product_detail_floatlable_presell_sell_out);
                presellBuyButton.setBackgroundColor(lableTextColor);
                presellBuyButton.setEnabled(false);
                presellBuyTime.setVisibility(View.GONE);

                // 当前商品是否允许购买
                product.visible = false;
            }
        } else {
            // Every status other than Preheat and Ordering lands here, disabling the button with
            // the ended label.
            presellBuyName.setText(R.string.product_detail_floatlable_presell_end);
            presellBuyButton.setBackgroundColor(lableTextColor);
            presellBuyButton.setEnabled(false);
            presellBuyTime.setVisibility(View.GONE);

            // 当前商品是否允许购买
            product.visible = false;
        }
    }

    /**
     * Opens the order confirmation web page for the product in WebPageActivity. The page path is
     * chosen from showType alone.
     */
    private void gotoOrderConfirm(com.branoro.mall.product.model.ProductDetail product, boolean isPresell) {
        String url = null;
        switch (showType) {
            case PRE_SELL:
                url = "https://shop.example/wxorder/buyer/confirm_order_presell?";
                break;
            case BUY_IT_NOW:
                url = "https://shop.example/wxorder/miao/confirmorder?";
                // Makes the next onResume reload the product, so the buy-it-now state is read
                // again after returning from the order page.
                buyNowPending = true;
                break;
            default:
                url = "https://shop.example/wxorder/buyer/confirmorder?";
                break;
        }

        StringBuilder urlBuilder = new StringBuilder(url);
        // The query takes itemid from categoryName, buynum from getQuantity (clamped in
        // refreshProduct), disid from brandId, icid from shopId and addr_code from getCartKey,
        // which refreshProduct set to addressNames. exchange is sent empty and regsrc is a fixed
        // value.
        urlBuilder.append("itemid=").append(product.categoryName)
                .append("&buynum=").append(product.getQuantity())
                .append("&disid=").append(product.brandId)
                .append("&icid=").append(product.shopId)
                .append("&addr_code=").append(product.getCartKey())
                .append("&exchange=")
                .append("&regsrc=").append("20.20005.20005010");
        url = urlBuilder.toString();

        WebPageActivity.start(ProductDetailsActivity.this, url);
    }

    /**
     * Only collectState 1 shows the filled icon; any other value shows the empty one. A toast
     * appears only when isFromServer is true, which productListener passes for a non-zero action.
     * The action-0 query sent by refreshProduct therefore changes the icon silently.
     */
    private void updateCollectIcon(boolean isFromServer, int collectState) {
        if (collectState == 1 ) {
            collectionIcon.setImageResource(R.drawable.product_detail_collectioned_s);
            if(isFromServer){
                ToastUtils.showCustomToast(this, getString(R.string.add_collect_success));
            }
        } else {
            collectionIcon.setImageResource(R.drawable.product_detail_collection_s);
            if(isFromServer){
                ToastUtils.showCustomToast(this, getString(R.string.cancel_collect_success));
            }

        }
    }

    /**
     * Builds the launch intent without calling trimActivities; start calls this after trimming.
     * onCreate reads the three extras back with the same keys.
     */
    public static Intent buildIntent(Context context, String itemId, ShowType showType, boolean goingToComment) {
        Intent intent = new Intent(context, ProductDetailsActivity.class);
        intent.putExtra(INTENT_PRODUCT_ITEM_ID, itemId);
        intent.putExtra(INTENT_PRODUCT_SHOW_TYPE, showType);
        intent.putExtra(INTENT_GOING_TO_COMMENT, goingToComment);
        return intent;
    }

    /**
     * Lays out the buy-it-now bar. It cancels any running countdown, shows the normal-buy link
     * with the market price, and hides the note. It then chooses a case from the time left until
     * startTime when activeStatus is 2, or from stock otherwise.
     */
    private void updateBuyItNowState(com.branoro.mall.product.model.ProductDetail product, long currentTime) {
        if (buyItNowTimer != null) {
            buyItNowTimer.cancel();
            buyItNowTimer = null;
        }

        normalBuyPrice.setText(PriceFormatter.formatPrice(this, R.string.price_format, product.marketPrice));
        presellBuyButton.setVisibility(View.GONE);
        justBuyButton.setVisibility(View.GONE);
        shoppingCartContent.setVisibility(View.GONE);
        shoppingCartLayout.setVisibility(View.GONE);
        addCartButton.setVisibility(View.GONE);
        collectionLayout.setVisibility(View.VISIBLE);
        buyItNowButton.setVisibility(View.VISIBLE);
        normalBuyButton.setVisibility(View.VISIBLE);
        normalBuyLine.setVisibility(View.VISIBLE);
        // Clears the note first, so cases below that do not call setBottomMargin(true) leave it
        // hidden.
        setBottomMargin(false);

        com.branoro.mall.product.model.ProductActiveInfo activeInfo = product.activeInfo;

        // The time until start picks the case. Over one day (86400000 ms) shows the start date,
        // disabled. From 30 minutes (1800000 ms) up to one day shows a disabled countdown, which
        // onTick enables below 30 minutes. Between 0 and 30 minutes shows an enabled countdown.
        // For example, 3600000 ms is the middle case. At 0 or below, none of these runs.
        if (activeInfo.activeStatus == 2) {
            long interval = activeInfo.startTime - currentTime;
            if (interval > 24*60*60*1000L) {
                // The pattern comes from a string resource and uses the device's default locale
                // and time zone. java.sql.Date extends java.util.Date, so the formatter accepts
                // it.
                SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.product_detail_buy_it_now_countdown_time));
                String time = sdf.format(new Date(activeInfo.startTime));
                buyItNowText.setText(time);
                buyItNowTimeContent.setVisibility(View.GONE);
                buyItNowButton.setEnabled(false);
                int lableTextColor = getResources().getColor(R.color.product_detail_function_lable_text_color);
                buyItNowButton.setBackgroundColor(lableTextColor);
            } else if (interval >= 30*60*1000L) {
                buyItNowText.setText(getString(R.string.product_detail_buy_it_now_coming_soon));
                buyItNowTimeContent.setVisibility(View.VISIBLE);
                buyItNowTimer = new BuyItNowCountDownTimer(interval, 1000L);
                buyItNowTimer.start();
                buyItNowButton.setEnabled(false);

                int lableTextColor = getResources().getColor(R.color.product_detail_function_lable_text_color);
                buyItNowButton.setBackgroundColor(lableTextColor);
            } else if (interval > 0){
                buyItNowText.setText(getString(R.string.product_detail_buy_it_now_coming_soon));
                setBottomMargin(true);
                noProductNote.setText(getString(R.string.product_detail_buy_it_now_halfhour_msg));
                buyItNowTimeContent.setVisibility(View.VISIBLE);
                buyItNowTimer = new BuyItNowCountDownTimer(interval, 1000L);
                buyItNowTimer.start();
                buyItNowButton.setEnabled(true);

                int lableTextColor = getResources().getColor(R.color.product_detail_floatlable_btn_bg);
                buyItNowButton.setBackgroundColor(lableTextColor);
            }
        } else {
            // Outside status 2, a non-zero product.type enables immediate buying. With zero, the
            // button is disabled and the note stays visible only when activeInfo.minOrder is
            // non-zero.
            if (product.type != 0) {
                buyItNowText.setText(getString(R.string.product_detail_buy_it_now_just_buy));
                setBottomMargin(true);
                noProductNote.setText(getString(R.string.product_detail_buy_it_now_ontime_msg));
                buyItNowTimeContent.setVisibility(View.GONE);
                buyItNowButton.setEnabled(true);

                int lableTextColor = getResources().getColor(R.color.product_detail_floatlable_btn_bg);
                buyItNowButton.setBackgroundColor(lableTextColor);
            } else {
                buyItNowText.setText(getString(R.string.product_detail_buy_it_now_empty));
                buyItNowTimeContent.setVisibility(View.GONE);
                buyItNowButton.setEnabled(false);
                int lableTextColor = getResources().getColor(R.color.product_detail_function_lable_text_color);
                buyItNowButton.setBackgroundColor(lableTextColor);

                setBottomMargin(true);
                if (activeInfo.minOrder != 0L) {
                    noProductNote.setText(getString(R.string.product_detail_buy_it_now_not_empty_msg));
                } else { //无人购买无人提醒
                    setBottomMargin(false);
                }
            }
        }
    }

    /**
     * Handles every data source made in this class. onDataChanged dispatches on the source's
     * runtime type. The tag, coupon, collect and comment branches read the activity field rather
     * than the argument, which relies on each being the single instance made in initDataSources.
     */
    private DataSourceListener productListener = new DataSourceListener() {

        @Override
        public void onDataChanged(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType) {
            // Captured before the fallback below can change showType. The loading-view check at
            // the end needs the mode the finished request was made with.
            ShowType previousShowType = showType;
            if (dataSource instanceof com.branoro.mall.product.detail.ProductDetailLoader) {
                dismissLoading();
                if (!dataSource.hasError()) {
                    // On success the loader's createRequest result becomes productGroup, and
                    // refreshProduct rebuilds the screen from it.
                    productGroup = ((com.branoro.mall.product.detail.ProductDetailLoader) dataSource).createRequest();
                    refreshProduct();
                } else {
                    // Fall back to the normal product page when the sale cannot be loaded
                    if (showType == ShowType.PRE_SELL && dataSource.getResultCode() == 543166505) {
                        showType = ShowType.NORMAL;
                        // The fragment is told about the new mode right away when it exists.
                        // Otherwise createFragment passes the current showType when page 0 is
                        // built.
                        if (productFragment != null) { // else the pager's page 0 takes showType when it is made
                            productFragment.setDetailCallback(showType);
                        }

                        detailLoader.setFlag(0);
                        detailLoader.load(BaseDataSource.LoadType.Network);
                    } else if (showType == ShowType.BUY_IT_NOW && dataSource.getResultCode() == 543166512) {
                        showType = ShowType.NORMAL;
                        if (productFragment != null) { // else the pager's page 0 takes showType when it is made
                            productFragment.setDetailCallback(showType);
                        }

                        detailLoader.setFlag(0);
                        detailLoader.load(BaseDataSource.LoadType.Network);
                    } else {
                        // Locks paging, sharing and the three title tabs, then shows the
                        // empty-product view in place of the content.
                        productPager.setEnabled(false);
                        productPager.setNoScroll(true);

                        shareButton.setEnabled(false);
                        productTab.setEnabled(false);
                        detailTab.setEnabled(false);
                        commentTab.setEnabled(false);

                        loadNullView.show();
                    }
                }
            } else if (dataSource instanceof com.branoro.mall.product.detail.TagListRequest) {
                if (!dataSource.hasError()) {
                    // The comment fragment may not exist yet, since the pager builds it lazily,
                    // hence the null checks. On failure it gets an empty tag list instead of
                    // nothing.
                    if (productCommentFragment != null) {
                        productCommentFragment.setProductComments(tagListRequest.getTags());
                    }
                    productFragment.setSpecs(tagListRequest);
                } else {
                    if (productCommentFragment != null) {
                        productCommentFragment.setProductComments(new ArrayList());
                    }
                }
            } else if (dataSource instanceof com.branoro.mall.product.detail.CouponListRequest) {
                // Hides the loading view whatever goingToComment is, unlike the check at the end
                // of this method, which only covers the detail loader.
                loadingView.hide();
                if (!dataSource.hasError()) {
                    productFragment.setCoupons(couponListRequest.getCoupons());
                }
            } else if (dataSource instanceof ItemCollectRequest) {
                if (!dataSource.hasError()) { //数据加载完成
                    dismissLoading();
                    // Action 0 is the state query that refreshProduct sends, so only toggles made
                    // by the user count as from the server and produce a toast.
                    boolean isFromServer = itemCollectRequest.getAction() == 0 ? false : true;
                    updateCollectIcon(isFromServer, itemCollectRequest.getCollectState());
                } else {
                    // On failure the request's getLoadKey text is shown as the toast message.
                    String errorText = dataSource.getLoadKey();
                    ToastUtils.showToast(ProductDetailsActivity.this, errorText);
                }
            } else if (dataSource instanceof com.branoro.mall.product.detail.CommentListRequest) {
                if (!dataSource.hasError()) {
                    // A null comment list is turned into an empty list with total 0 and page 0, so
                    // the fragment still leaves its loading state.
                    if (commentListRequest.getComments() != null) {
                        if (productCommentFragment != null) {
                            productCommentFragment.setComments(commentListRequest.getComments(),
                                    commentListRequest.getTotalCount(),
                                    commentListRequest.getPageNum());
                        }
                        productFragment.setPromotions(commentListRequest);
                    } else {
                        if (productCommentFragment != null) {
                            productCommentFragment.setComments(new ArrayList(), 0, 0);
                        }
                    }
                } else {
                    if (productCommentFragment != null) {
                        productCommentFragment.setShowError(true);
                    }
                }
            } else if (dataSource instanceof com.branoro.mall.product.detail.ServiceSupportLoader) {
                if (!dataSource.hasError()) {
                    String deliveryInfo = ((com.branoro.mall.product.detail.ServiceSupportLoader) dataSource).createRequest();
                    if (productFragment != null) {
                        productFragment.setDeliveryInfo(deliveryInfo);
                    }
                }
            } else if (dataSource instanceof com.branoro.mall.product.detail.RecommendLoader) {
                if (!dataSource.hasError()) {
                    List<ProductSummary> recommends = ((com.branoro.mall.product.detail.RecommendLoader) dataSource).createRequest();
                    // Caps the list at four entries. For example, seven recommendations pass the
                    // first four; three pass unchanged.
                    List<ProductSummary> fourrecommends = recommends.size() > 4 ? recommends.subList(0, 4) : recommends;
                    productFragment.setRecommend(fourrecommends);
                }
            } else if (dataSource instanceof NoticeRequest) {
                if (!dataSource.hasError()) {
                    Coupon notice = ((NoticeRequest) dataSource).getNotice();
                    if (productFragment != null) {
                        productFragment.setNotice(notice);
                    }
                }
            } else if (dataSource instanceof StockRegisterLoader) {
                // Shows the notice-me confirmation only on success. Failures of this request reach
                // onError, which shows the error toast.
                dismissLoading();
                if (!dataSource.hasError()) {
                    ToastUtils.showToast(ProductDetailsActivity.this, getString(R.string.product_detail_toast_notice_me));
                }
            } else if (dataSource instanceof AddToCartRequest) {
                dismissLoading();
                if (dataSource.hasError()) {
                    // Two specific result codes open the clear-cart dialog with the server's text.
                    // Every other failure shows that text as a toast.
                    if (dataSource.getResultCode() != 559091716 && dataSource.getResultCode() != 559091717) {
                        ToastUtils.showToast(ProductDetailsActivity.this, dataSource.getLoadKey());
                    } else {
                        showClearCartDialog(dataSource.getLoadKey());
                    }
                } else {
                    // The cart badge is refreshed only in NORMAL mode, matching onResume, where
                    // the badge is hidden in the other modes.
                    if (isNormalMode()) {
                        detailNotifyTask.load(BaseDataSource.LoadType.Network);
                    }
                    showAddCartSuccess();
                }
            } else if (dataSource instanceof DetailNotifyTask) {
                if (!dataSource.hasError()) {
                    // The flag is used as the cart item count. For example, 150 shows 99+ and 7
                    // shows 7. Zero, or being logged out, hides the badge.
                    int count = ((DetailNotifyTask)dataSource).getFlag();
                    if (count > 0 && UserManager.isLoggedIn()) { //如果登陆并购物车大于0
                        shoppingCartCount.setVisibility(View.VISIBLE);
                        String text;
                        if (count > 99) {
                            text = "99+";
                        } else {
                            text = String.valueOf(count);
                        }
                        shoppingCartCount.setText(text);
                    } else {
                        shoppingCartCount.setVisibility(View.GONE);
                    }
                }
            }
            // Runs for every data source, so a loading dialog opened by showLoadingText is closed
            // whichever request finishes.
            dismissLoading();
            // The main loading view is hidden only after a detail result, and not while the
            // pre-sale fallback reload is in flight. When goingToComment is set, it is left to the
            // coupon branch above.
            if (!goingToComment && !(previousShowType == ShowType.PRE_SELL && dataSource.getResultCode() == 543166505)) {
                if (dataSource instanceof com.branoro.mall.product.detail.ProductDetailLoader) { //当详情数据加载完
                    loadingView.hide();
                }
            }
        }

        @Override
        public void onError(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType, int errorCode) {
            dismissLoading();
            if (dataSource instanceof com.branoro.mall.product.detail.ProductDetailLoader) {
                ToastUtils.showCustomToastRes(ProductDetailsActivity.this, errorCode);
                loadErrorView.showError(retryListener);
                loadingView.hide();
                shareButton.setEnabled(false);
            } else if (dataSource instanceof ItemCollectRequest) {
                if (collectClicked) {
                    ToastUtils.showCustomToastRes(ProductDetailsActivity.this, errorCode);
                }
            } else if (dataSource instanceof com.branoro.mall.product.detail.CommentListRequest) {
                if (productCommentFragment != null) {
                    productCommentFragment.setShowError(true);
                }
            } else if (dataSource instanceof com.branoro.mall.product.detail.ServiceSupportLoader) {
                // failures of the service info are not shown
            } else {
                ToastUtils.showCustomToastRes(ProductDetailsActivity.this, errorCode);
            }
        }
    };

    /**
     * Offers two ways out when the cart blocks adding: the negative button, labelled to clear the
     * cart, opens the cart screen. The positive button goes to order confirmation for the current
     * product, or does nothing if none is loaded.
     */
    private void showClearCartDialog(String text) {

        QueryDialog queryDialog = new QueryDialog(this);
        queryDialog.setMainText(text);
        queryDialog.setNegativeTextRes(R.string.clear_shopping_cart);
        queryDialog.setPositiveTextRes(R.string.buy_now);
        queryDialog.setOnNegativeListener(new QueryDialog.QueryListener() {

            @Override
            public boolean onButtonClick(QueryDialog queryDialog) {
                gotoShoppingCart();
                return true;
            }
        });
        queryDialog.setOnPositiveListener(new QueryDialog.QueryListener() {

            @Override
            public boolean onButtonClick(QueryDialog queryDialog) {
                com.branoro.mall.product.model.ProductDetail product = getCurrentProduct();
                if (product != null) {
                    gotoOrderConfirm(product, false);
                }
                return true;
            }
        });
        queryDialog.show();

    }

    /**
     * Lays out the normal bar with add-to-cart and a buy button whose tag tells BuyClickListener
     * what a tap does. Tag 1 orders and tag 2 registers a stock notice. The branches run in order:
     * count 1, count 3, no stock (type 0), then buyable.
     */
    private void updateJustBuyState(com.branoro.mall.product.model.ProductDetail product, long currentTime) {
        collectionLayout.setVisibility(View.VISIBLE);
        normalBuyLine.setVisibility(View.VISIBLE);
        normalBuyButton.setVisibility(View.GONE);
        presellBuyButton.setVisibility(View.GONE);

        justBuyButton.setVisibility(View.VISIBLE);
        shoppingCartContent.setVisibility(View.VISIBLE);
        shoppingCartLayout.setVisibility(View.VISIBLE);
        addCartButton.setVisibility(View.VISIBLE);
        justBuyIcon.setVisibility(View.GONE);
        justBuyText.setText(getString(R.string.product_detail_floatlable_buy));
        justBuyButton.setTag(1);
        // Needs addressIds to have at least three comma-separated parts; with fewer, addrs[2]
        // throws ArrayIndexOutOfBoundsException.
        String[] addrs = addressIds.split(",");
        String codeText = addrs[1] + addrs[2]; //不要显示第一个省
        // Count 1 disables buying and shows the no-stock note without any place text.
        if (productGroup.count == 1) {// 当前区域无货
            justBuyButton.setEnabled(false);
            int lableTextColor = getResources().getColor(R.color.product_detail_function_lable_text_color);
            justBuyButton.setBackgroundColor(lableTextColor);
            setBottomMargin(true);
            noProductNote.setText(getString(R.string.product_detail_no_shopping));
            product.visible = false;
        } else if (productGroup.count == 3) { //当前区域无配送
            justBuyButton.setEnabled(false);
            int lableTextColor = getResources().getColor(R.color.product_detail_function_lable_text_color);
            justBuyButton.setBackgroundColor(lableTextColor);
            setBottomMargin(true);

            String noDeliveryText = codeText + getString(R.string.product_detail_no_delivery);
            // Long messages are shortened. For example, a 30-character message becomes the first
            // 10 characters of the joined place text, then "...", then the no-delivery suffix.
            if (noDeliveryText.length() > 23){
                noDeliveryText = (addrs[1] + addrs[2]).substring(0, 10) + "..." + getString(R.string.product_detail_no_delivery);
            }
            noProductNote.setText(noDeliveryText);
            product.visible = false;
        } else if (product.type == 0) {
            justBuyButton.setEnabled(true);
            justBuyIcon.setVisibility(View.VISIBLE);
            justBuyText.setText(getString(R.string.product_detail_just_buy_notice_me));
            int lableTextColor = getResources().getColor(R.color.product_detail_floatlable_btn_bg);
            justBuyButton.setBackgroundColor(lableTextColor);
            setBottomMargin(true);
            noProductNote.setText(codeText + getString(R.string.product_detail_no_product));
            justBuyButton.setTag(2);
            product.visible = false;
        } else {
            // The buyable case hides the note and leaves tag 1, so a tap goes to order
            // confirmation.
            justBuyButton.setEnabled(true);
            int lableTextColor = getResources().getColor(R.color.product_detail_floatlable_btn_bg);
            justBuyButton.setBackgroundColor(lableTextColor);
            setBottomMargin(false);
            product.visible = true;
        }
    }

    /**
     * Counts down to the buy-it-now start time once a second and flips the button to enabled when
     * less than 30 minutes are left.
     */
    private class BuyItNowCountDownTimer extends AbstractCountDownTimer {

        public BuyItNowCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (millisUntilFinished < 30*60*1000L) {
                // The isEnabled check makes the switch happen on the first tick under 30 minutes
                // only, instead of on every later tick.
                if (!buyItNowButton.isEnabled()) {
                    setBottomMargin(true);
                    noProductNote.setText(getString(R.string.product_detail_buy_it_now_halfhour_msg));
                    buyItNowButton.setEnabled(true);
                    int lableBgColor = getResources().getColor(R.color.product_detail_floatlable_btn_bg);
                    buyItNowButton.setBackgroundColor(lableBgColor);
                }
            }

            // The first remainder discards whole days, so the display shows hours within a day.
            // For example, 5400000 ms shows 01:30:00. updateBuyItNowState starts this timer with
            // at most one day left.
            millisUntilFinished = millisUntilFinished % (24*60*60*1000L);
            int hour = (int) (millisUntilFinished / (60*60*1000L));
            millisUntilFinished = millisUntilFinished % (60*60*1000L);
            int minute = (int) (millisUntilFinished / (60*1000L));
            millisUntilFinished = millisUntilFinished % (60 * 1000L);
            int second = (int) (millisUntilFinished / 1000L);
            // Pads single digits with a leading zero, so 7 becomes 07 and 12 stays 12.
            String hourStr = hour > 9 ? String.valueOf(hour) : "0" + hour;
            String minuteStr = minute > 9 ? String.valueOf(minute) : "0" + minute;
            String secondStr = second > 9 ? String.valueOf(second) : "0" + second;
            buyItNowHour.setText(hourStr);
            buyItNowMinute.setText(minuteStr);
            buyItNowSecond.setText(secondStr);
        }

        @Override
        public void onFinish() {
            // The views are updated only while the activity is not finishing. The timer reference
            // is cleared in both cases.
            if (!isFinishing()) {
                noProductNote.setText(getString(R.string.product_detail_buy_it_now_ontime_msg));
                buyItNowTimeContent.setVisibility(View.GONE);
                buyItNowText.setText(R.string.product_detail_buy_it_now_just_buy);
            }

            if (buyItNowTimer != null) {
                buyItNowTimer.cancel();
                buyItNowTimer = null;
            }
        }
    }

    /**
     * Updates the deposit countdown text once a second until the sale end time, then rebuilds the
     * bar.
     */
    private class PreSellCountDownTimer extends AbstractCountDownTimer {

        public PreSellCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            String text = formatRemainTime(millisUntilFinished);
            presellBuyTime.setText(text);
        }

        @Override
        public void onFinish() {
            if (preSellTimer != null) {
                preSellTimer.cancel();
                preSellTimer = null;
            }
            // refreshProduct reads the status again at the current server time and picks the
            // pre-sale branch anew.
            refreshProduct();
        }
    }

    /**
     * Used by the load-error view. It re-shows the loading view, re-enables the share button that
     * onError disabled, and repeats the detail and notice loads with their current parameters.
     */
    private LoadErrorView.OnReloadListener retryListener = new LoadErrorView.OnReloadListener() {
        @Override
        public void onReload() {
            loadingView.show();
            shareButton.setEnabled(true);

            detailLoader.load(BaseDataSource.LoadType.Network);

            noticeRequest.load(BaseDataSource.LoadType.Network);
        }

    };


    public boolean isPendingFlag() {
        return pendingFlag;
    }

    public void setPendingFlag(boolean pendingFlag) {
        this.pendingFlag = pendingFlag;
    }

    public boolean isPendingFlag2() {
        return pendingFlag2;
    }

    public void setPendingFlag2(boolean pendingFlag2) {
        this.pendingFlag2 = pendingFlag2;
    }

    /**
     * Posted by updatePresellState to rebuild the bar when the pre-sale starts. refreshProduct and
     * onDestroy remove it.
     */
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            refreshProduct();
        }
    };

    /**
     * The adapter is not set here; onResume attaches it. An offscreen limit of 1 keeps only the
     * pages next to the current one alive in the ViewPager.
     */
    private void initViewPager(boolean goingToComment) {
        productPager = (NoScrollViewPager) findViewById(R.id.product_detail_pager);
        productPager.setNoScroll(false);
        productPager.setOffscreenPageLimit(1);
    }

    /**
     * true reserves 23 dp below the pager and shows the note; false removes the margin and hides
     * it. Callers set the note text next to a true call.
     */
    private void setBottomMargin(boolean flag) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) productPager.getLayoutParams();
        if (flag) {
            lp.bottomMargin = BitmapUtils.dpToPx(this, 23.0F);
            noProductNote.setVisibility(View.VISIBLE);
        } else {
            lp.bottomMargin = BitmapUtils.dpToPx(this, 0.0F);
            noProductNote.setVisibility(View.GONE);
        }
        productPager.setLayoutParams(lp);
    }

    /**
     * Reads the address from SessionManager and creates every loader with productListener as
     * callback. Only the detail loader starts here; the others wait for refreshProduct or a user
     * action.
     */
    private void initDataSources() {
        addressNames = SessionManager.getInstance().getAddress().getAddressIds();
        addressIds = SessionManager.getInstance().getAddress().getFullAddress(",");

        detailLoader = new com.branoro.mall.product.detail.ProductDetailLoader(this, productListener, itemId);
        detailLoader.setAddrMode(2);
        detailLoader.setAddress(addressNames, addressIds);
        detailLoader.setFlag(getShowTypeCode());
        detailLoader.setTimeout(10);
        detailLoader.load(BaseDataSource.LoadType.Network);

        stockRegisterLoader = new StockRegisterLoader(this, productListener);
        stockRegisterLoader.setTimeout(10);

        itemCollectRequest = new ItemCollectRequest(this, productListener);
        itemCollectRequest.setTimeout(10);

        noticeRequest = new NoticeRequest(this, productListener);

        serviceSupportLoader = new com.branoro.mall.product.detail.ServiceSupportLoader(this, productListener);

        recommendLoader = new com.branoro.mall.product.detail.RecommendLoader(this, productListener);

        tagListRequest = new com.branoro.mall.product.detail.TagListRequest(this, productListener);
        tagListRequest.setTimeout(10);

        couponListRequest = new com.branoro.mall.product.detail.CouponListRequest(this, productListener);
        couponListRequest.setTimeout(10);

        commentListRequest = new com.branoro.mall.product.detail.CommentListRequest(this, productListener);
        commentListRequest.setTimeout(10);

        detailNotifyTask = new DetailNotifyTask(this, productListener);
    }

    private void initViews() {
        loadingView = (LoadingDataView) findViewById(R.id.loadingDataView);
        loadErrorView = (LoadErrorView) findViewById(R.id.loadErrorView);
        loadNullView = (ProductLoadNullView) findViewById(R.id.loadNullView);
        // The loading view is shown before anything else, and productListener hides it after the
        // first detail result.
        loadingView.show();

        initShareDialog();

        titleBar = (RelativeLayout) findViewById(R.id.viewTitleBar);
        backButton = (ImageView) findViewById(R.id.viewBackButton);
        shareButton = (ImageView) findViewById(R.id.viewShare);

        normalBuyLine = findViewById(R.id.product_detail_normal_buy_line);
        normalBuyButton = findViewById(R.id.product_detail_normal_buy_btn);
        normalBuyPrice = (TextView) findViewById(R.id.product_detail_normal_buy_price);

        presellBuyButton = findViewById(R.id.product_detail_presell_buy_btn);
        presellBuyName = (TextView) findViewById(R.id.product_detail_presell_buy_btn_name);
        presellBuyTime = (TextView) findViewById(R.id.product_detail_presell_buy_time);

        shoppingCartLayout = (RelativeLayout) findViewById(R.id.product_detail_shopping_cart);
        shoppingCartCount = (TextView) findViewById(R.id.product_detail_shopping_cart_count);

        addCartButton = findViewById(R.id.product_detail_add_cart_btn);
        shoppingCartContent = (LinearLayout) findViewById(R.id.product_detail_shopping_cart_content);

        justBuyButton = (LinearLayout) findViewById(R.id.product_detail_just_buy_btn);
        justBuyIcon = (ImageView) findViewById(R.id.product_detail_just_buy_btn_icon);
        justBuyText = (TextView) findViewById(R.id.product_detail_just_buy_btn_text);

        productTab = (TextView) findViewById(R.id.product_detail_title_product);
        detailTab = (TextView) findViewById(R.id.product_detail_title_detail);
        commentTab = (TextView) findViewById(R.id.product_detail_title_comment);
        titleClickListener = new TitleClickListener();
        productTab.setOnClickListener(titleClickListener);
        detailTab.setOnClickListener(titleClickListener);
        commentTab.setOnClickListener(titleClickListener);

        collectionLayout = (RelativeLayout) findViewById(R.id.product_detail_collection);
        collectionIcon = (ImageView) findViewById(R.id.product_detail_collection_icon);
        collectionText = (TextView) findViewById(R.id.product_detail_collection_text);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticManager.logEvent(ProductDetailsActivity.class, "GOODS_DETAIL_PAGE_SHARE");
                shareDialog.show();
            }
        });

        // Logged-out taps go through login with 257 for the cart and 258 for add-to-cart.
        // onActivityResult resumes the action under the same codes.
        shoppingCartLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(UserManager.isLoggedIn()){
                    gotoShoppingCart();
                }else{
                    LoginActivity.startForResult(ProductDetailsActivity.this, 257, "");
                }
            }
        });

        addCartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(UserManager.isLoggedIn()){
                    addToCart();
                }else{
                    LoginActivity.startForResult(ProductDetailsActivity.this, 258, "");
                }
            }
        });
        // BuyClickListener reads justBuyButton's tag, which is set only by updateJustBuyState.
        justBuyButton.setOnClickListener(new BuyClickListener());
        collectionLayout.setOnClickListener(new CollectClickListener());
        noProductNote = (TextView) findViewById(R.id.product_detail_no_product_message_note);

        normalBuyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens a new page for the same item in NORMAL mode through start, which may
                // finish the oldest open product page.
                ProductDetailsActivity.start(ProductDetailsActivity.this, itemId, ShowType.NORMAL, false);
            }
        });

        presellBuyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticManager.logEvent(ProductDetailsActivity.class, "GOODS_DETAIL_PAGE_BUY_GOODS");
                com.branoro.mall.product.model.ProductDetail product = getCurrentProduct();
                if (product != null) {
                    gotoOrderConfirm(product, true);
                }
            }
        });

        buyItNowButton = (LinearLayout) findViewById(R.id.product_detail_buy_it_now_buy_btn);
        buyItNowText = (TextView) findViewById(R.id.product_detail_buy_it_now_just_text);
        buyItNowTimeContent = (LinearLayout) findViewById(R.id.product_detail_buy_it_now_time_content);
        buyItNowHour = (TextView) findViewById(R.id.product_detail_buy_it_now_hour);
        buyItNowMinute = (TextView) findViewById(R.id.product_detail_buy_it_now_minute);
        buyItNowSecond = (TextView) findViewById(R.id.product_detail_buy_it_now_second);

        // Uses the same order-confirmation path as the pre-sale button. showType, not the
        // argument, picks the buy-it-now page there.
        buyItNowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                com.branoro.mall.product.model.ProductDetail product = getCurrentProduct();
                if (product != null) {
                    gotoOrderConfirm(product, true);
                }
            }
        });
    }

    private void initShareDialog() {
        shareDialog = new ShareSelectDialog(this);
        shareSelectListener = new ShareSelectListener();
        shareDialog.setShareSelectListener(shareSelectListener);
    }

    /**
     * Rebuilds the screen from productGroup's default product. It does nothing when no detail has
     * loaded. Order matters: the product's keys and images are set first, then dependent requests
     * fire, timers and delayed refreshes are cleared, the bar is laid out, and the summary
     * fragment gets the data.
     */
    private void refreshProduct() {
        if (productGroup != null) {
            com.branoro.mall.product.model.ProductDetail product = productGroup.getDefaultProduct();
            // itemId is replaced by the loaded product's categoryName, and the collect, comment,
            // coupon and fragment calls below use this new value.
            itemId = product.categoryName;
            // The sku key is the address text with commas removed. For example, "A,B,C" becomes
            // "ABC". The cart key is addressNames as is.
            product.setSkuKey(addressIds.replaceAll(",", ""));
            product.setCartKey(addressNames);
            processImages(product);

            // Collect state is queried (action 0) only when logged in. Otherwise
            // itemCollectRequest keeps its previous state for the toggle logic.
            if (UserManager.isLoggedIn()) {
                itemCollectRequest.setParams(itemId, 0);
                itemCollectRequest.load(BaseDataSource.LoadType.Network);
            }

            commentListRequest.setParams(itemId, 1);
            commentListRequest.load(BaseDataSource.LoadType.Network);

            tagListRequest.setIcId(product.shopId);
            tagListRequest.load(BaseDataSource.LoadType.Network);

            couponListRequest.setParams(itemId, product.shopId, product.brandId, product.categoryId, product.price);
            couponListRequest.load(BaseDataSource.LoadType.Network);

            shareSelectListener.setProduct(product);

            // Buy count is limited by the stock (at most 200) and by the per-order limit
            int count = product.type > 200 ? 200 : product.type;
            count = product.status > 0 && product.status <= count ? product.status : count;
            if (count > 0 && product.getQuantity() > count) {
                product.setQuantity(count);
            }

            // Clears the old countdown and the pending start-time refresh before a new layout may
            // create them again.
            cancelPreSellTimer();
            removeCallback(refreshRunnable);
            long currentTime = AppUtils.currentServerTime();

            // 当前商品默认都可以购买的
            product.visible = true;

            // A product in its ordering window uses the pre-sale bar even when showType is NORMAL;
            // otherwise showType picks the bar.
            if (showType == ShowType.PRE_SELL || product.isOrderingAt(currentTime)) {
                updatePresellState(product, currentTime);
            } else if (showType == ShowType.BUY_IT_NOW) {
                updateBuyItNowState(product, currentTime);
            } else {
                updateJustBuyState(product, currentTime);
            }

            recommendLoader.setParams(product.categoryName, product.shopId, product.brandId, product.categoryId, product.price);
            recommendLoader.load(BaseDataSource.LoadType.LocalAndNetwork);

            serviceSupportLoader.setParams(product.categoryId, 1);
            serviceSupportLoader.load(BaseDataSource.LoadType.LocalAndNetwork);

            noticeRequest.load(BaseDataSource.LoadType.LocalAndNetwork);

            // Makes sure a summary fragment exists so the setters below can run before the pager
            // builds page 0. When the adapter later builds page 0, createFragment replaces this
            // field with its own instance.
            if (productFragment == null) {
                productFragment = new ProductFragment();
            }
            productFragment.setSelectedCode(itemId);
            productFragment.setDetailCallback(showType);

            if (noticeRequest != null) {
                productFragment.setNotice(noticeRequest.getNotice());
            }

            if (serviceSupportLoader != null) {
                productFragment.setDeliveryInfo(serviceSupportLoader.createRequest());
            }

            // needRefresh is true only for the first refresh after switchProduct; it is cleared
            // here.
            productFragment.setProductInfo(productGroup, needRefresh);
            needRefresh = false;

            if (productDetailFragment != null) {
                productDetailFragment.setProduct(product);
            }
        }
    }

    private void cancelPreSellTimer() {
        if (preSellTimer != null) {
            preSellTimer.cancel();
            preSellTimer = null;
        }
    }


    private void cancelBuyItNowTimer() {
        if (buyItNowTimer != null) {
            buyItNowTimer.cancel();
            buyItNowTimer = null;
        }
    }

    /**
     * Returns null until a detail load has succeeded, and callers skip their action in that case.
     */
    private com.branoro.mall.product.model.ProductDetail getCurrentProduct() {
        com.branoro.mall.product.model.ProductDetail product = null;
        if (productGroup != null) {
            product = productGroup.getDefaultProduct();
        }
        return product;
    }

    /**
     * Maps NORMAL to 0, PRE_SELL to 1 and BUY_IT_NOW to 2 for the detail loader. The fallback path
     * in productListener sets 0 directly.
     */
    private int getShowTypeCode() {
        int showTypeCode = 0;
        switch (showType) {
            case PRE_SELL:
                showTypeCode = 1;
                break;
            case BUY_IT_NOW:
                showTypeCode = 2;
                break;
            default:
                showTypeCode = 0;
                break;
        }

        return showTypeCode;
    }

    private boolean isNormalMode() {
        return showType == ShowType.NORMAL;
    }

    private void gotoShoppingCart() {
       ShoppingCartActivity.start(this);
    }

    /**
     * Each call sends a new request with the product's productId, quantity, brandName and
     * categoryName. The result returns through productListener's AddToCartRequest branch.
     */
    private void addToCart() {
        com.branoro.mall.product.model.ProductDetail currentProduct = getCurrentProduct();
        if (currentProduct != null) {
            showLoadingText("");
            new AddToCartRequest(this, productListener, currentProduct.productId, currentProduct.getQuantity(), currentProduct.brandName, currentProduct.categoryName).load(BaseDataSource.LoadType.Network);
        }
    }

    /**
     * Only the positive button, which opens the cart, has a listener. The negative button just
     * closes the dialog.
     */
    private void showAddCartSuccess() {
        QueryDialog queryDialog = new QueryDialog(this);
        queryDialog.setMainTextRes(R.string.add_to_shopping_cart_success);
        queryDialog.setNegativeTextRes(R.string.continue_shopping);
        queryDialog.setPositiveTextRes(R.string.go_to_settlement);
        queryDialog.setOnPositiveListener(new QueryDialog.QueryListener() {

            @Override
            public boolean onButtonClick(QueryDialog queryDialog) {
                gotoShoppingCart();
                return true;
            }
        });
        queryDialog.show();

    }

    public ProductGroup getProductGroup() {
        return productGroup;
    }

    public com.branoro.mall.product.detail.ServiceSupportLoader getCartSource() {
        return serviceSupportLoader;
    }

    public com.branoro.mall.product.detail.RecommendLoader getCommentSource() {
        return recommendLoader;
    }

    public com.branoro.mall.product.detail.TagListRequest getCollectSource() {
        return tagListRequest;
    }

    public com.branoro.mall.product.detail.CouponListRequest getJustBuySource() {
        return couponListRequest;
    }

    public com.branoro.mall.product.detail.CommentListRequest getPresellSource() {
        return commentListRequest;
    }

    /**
     * Positions outside 0 to 2 are ignored. The second argument is inverted, so passing true jumps
     * without animation.
     */
    public void setCurrentPage(int position, boolean smoothScrollDisabled) {
        if (position > -1 && position < 3) {
            productPager.setCurrentItem(position, !smoothScrollDisabled);
        }
    }


    /**
     * Leaves the application's page list here as well as in onDestroy; removing an absent element
     * from an ArrayList does nothing. Glide's memory cache is then cleared.
     */
    @Override
    public void finish() {
        ((App) getApplicationContext()).getProductDetailsActivities().remove(this);
        com.bumptech.glide.Glide.get((Context) this).clearMemory();
        super.finish();
        System.gc();
    }

    /**
     * Reloads the detail for a possibly new item with the address now stored in SessionManager.
     * The loading text is empty for the same item and the switch message otherwise. needRefresh
     * makes the next refreshProduct pass the refresh flag to the summary fragment.
     */
    public void switchProduct(String itemId) {
        if (this.itemId != null && this.itemId.equals(itemId)) {
            showLoadingText("");
        } else {
            showLoadingText(getString(R.string.product_detail_product_switch));
        }
        this.itemId = itemId;
        this.needRefresh = true;
        this.addressIds = SessionManager.getInstance().getAddress().getFullAddress(",");
        this.addressNames = SessionManager.getInstance().getAddress().getAddressIds();

        detailLoader.setAddrMode(2);
        detailLoader.saveResponseQuietly(itemId);
        detailLoader.setAddress(addressNames, addressIds);
        detailLoader.setFlag(getShowTypeCode());
        detailLoader.load(BaseDataSource.LoadType.Network);
    }

    public NoScrollViewPager getPager() {
        return productPager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK is handled. 256, 16, 257 and 258 are the login request codes used in this
        // class, and each resumes the action that needed login.
        if (resultCode == RESULT_OK) {
            if (requestCode == 4098) {
                SortableItem province = (SortableItem)data.getSerializableExtra("province");
                SortableItem city = (SortableItem)data.getSerializableExtra("city");
                SortableItem district = (SortableItem)data.getSerializableExtra("area");
                // Names go into addressIds and codes into addressNames, the same pairing
                // initDataSources gets from SessionManager. The new address is saved before the
                // detail is reloaded for it.
                addressIds = province.name + "," + city.name + "," + district.name;
                addressNames = province.code + "," + city.code + "," + district.code;
                SessionManager.getInstance().setAddress(province.code, province.name, city.code, city.name,
                        district.code, district.name);

                detailLoader.setAddrMode(2);
                detailLoader.setAddress(addressNames, addressIds);
                detailLoader.setFlag(getShowTypeCode());
                detailLoader.load(BaseDataSource.LoadType.Network);

                productFragment.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 4097) {
                productFragment.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 256) {
                showLoadingText("");
                // Toggles collect: state 1 sends action 2, and any other state sends action 1.
                if(itemCollectRequest.getCollectState() == 1){
                    itemCollectRequest.setParams(itemId, 2);
                }else{
                    itemCollectRequest.setParams(itemId, 1);
                }
                itemCollectRequest.load(BaseDataSource.LoadType.Network);
            } else if(requestCode == 16){
                com.branoro.mall.product.model.ProductDetail currentProduct = getCurrentProduct();
                if(currentProduct != null) {
                    showLoadingText("");
                    stockRegisterLoader.setParams(currentProduct.categoryName, 0L, currentProduct.getCartKey());
                    stockRegisterLoader.load(BaseDataSource.LoadType.Network);
                }
            }else if(requestCode == 257){
                gotoShoppingCart();
            } else if(requestCode == 258){
                addToCart();
            }
        }
    }


    /**
     * Stops both countdowns and the pending refresh, so no timer or runnable runs against the
     * destroyed views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((App) getApplicationContext()).getProductDetailsActivities().remove(this);
        cancelBuyItNowTimer();
        cancelPreSellTimer();
        removeCallback(refreshRunnable);
    }

    /**
     * Acts on the current page: page 0 turns on all detail pictures, page 1 expands the summary's
     * detail, and page 2 does both, before requesting a GC.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        switch (productPager.getCurrentItem()) {
            case 0:
                if (productDetailFragment != null && !productDetailFragment.isPicsEnabled()) {
                    productDetailFragment.showAllPics();
                }
                break;
            case 1:
                if (productFragment != null && !productFragment.isDetailExpanded()) {
                    productFragment.expandDetail();
                }
                break;
            case 2:
                if (productDetailFragment != null && !productDetailFragment.isPicsEnabled()) {
                    productDetailFragment.showAllPics();
                }
                if (productFragment != null && !productFragment.isDetailExpanded()) {
                    productFragment.expandDetail();
                }
                break;
        }
        System.gc();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // instance state is intentionally not saved
    }

    /**
     * buyNowPending is checked before the adapter is made; on the first resume it is false,
     * because only gotoOrderConfirm sets it. The adapter and page listener are attached once, and
     * the first page is chosen by goingToComment.
     */
    @Override
    protected void onResume() {
        if (showType == ShowType.BUY_IT_NOW && buyNowPending) {
            switchProduct(itemId);
            buyNowPending = false;
        }
        if (pagerAdapter == null) {
            pagerAdapter = new ProductPagerAdapter(getFragmentManager());
            productPager.setAdapter(pagerAdapter);
            productPager.addOnPageChangeListener(new PageChangeListener());

            if (goingToComment) { //直接跳转到评论
                productPager.setCurrentItem(2);
            } else { //正常加载
                productPager.setCurrentItem(0);
            }
        }
        // The cart badge is loaded only for NORMAL mode with a logged-in user, and hidden
        // otherwise.
        if (isNormalMode() && UserManager.isLoggedIn()) {
            detailNotifyTask.load(BaseDataSource.LoadType.LocalAndNetwork);
        } else {
            shoppingCartCount.setVisibility(View.GONE);
        }
        super.onResume();
    }

    /**
     * Logs the tap, then toggles the collect state when logged in. Logged-out taps go to login
     * with code 256, and onActivityResult repeats the toggle there.
     */
    private class CollectClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            StatisticManager.logEvent(ProductDetailsActivity.class, "GOODS_DETAIL_PAGE_COLLECT_GOODS");
            collectClicked = true;
            if (UserManager.isLoggedIn()) {
                showLoadingText("");
                if(itemCollectRequest.getCollectState() == 1){
                    itemCollectRequest.setParams(itemId, 2);
                }else{
                    itemCollectRequest.setParams(itemId, 1);
                }
                itemCollectRequest.load(BaseDataSource.LoadType.Network);
            } else {
                LoginActivity.startForResult(ProductDetailsActivity.this,
                        256, "");
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Re-enables swiping on every page change. The current page's tab gets the
         * product_detail_title colour and the other two get product_detail_title_selected.
         */
        @Override
        public void onPageSelected(int position) {
            productPager.setNoScroll(false);
            int selectColor = getResources().getColor(R.color.product_detail_title_selected);
            switch (position) {
                case 0:
                    if (productDetailFragment != null) {
                        productDetailFragment.setShowDetail(false);
                        productDetailFragment.showAllPics();
                    }
                    if (productFragment.isDetailExpanded()) {
                        productFragment.collapseDetail();
                    }
                    productTab.setTextColor(getResources().getColor(R.color.product_detail_title));
                    detailTab.setTextColor(selectColor);
                    commentTab.setTextColor(selectColor);
                    break;
                case 1:
                    // Entering the detail page clears Glide's memory cache before the fragment
                    // shows its pictures.
                    com.bumptech.glide.Glide.get((Context) ProductDetailsActivity.this).clearMemory();
                    productDetailFragment.setShowDetail(true);
                    productDetailFragment.refreshPicsIfShown();
                    productTab.setTextColor(selectColor);
                    detailTab.setTextColor(getResources().getColor(R.color.product_detail_title));
                    commentTab.setTextColor(selectColor);
                    break;
                case 2:
                    if (productDetailFragment != null) {
                        productDetailFragment.setShowDetail(false);
                        productDetailFragment.showAllPics();
                    }
                    productTab.setTextColor(selectColor);
                    detailTab.setTextColor(selectColor);
                    commentTab.setTextColor(getResources().getColor(R.color.product_detail_title));
                    if (productCommentFragment != null) {
                        productCommentFragment.showErrorToast();
                    }
                    break;
            }
        }
    }

    /**
     * Maps each title tab to pager page 0, 1 or 2 after logging the tab event.
     */
    private class TitleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.product_detail_title_product:
                    StatisticManager.logEvent(ProductDetailsActivity.class, "GOODS_DETAIL_PAGE_GOODS_TAB");
                    productPager.setCurrentItem(0);
                    break;
                case R.id.product_detail_title_detail:
                    StatisticManager.logEvent(ProductDetailsActivity.class, "GOODS_DETAIL_PAGE_DETAIL_TAB");
                    productPager.setCurrentItem(1);
                    break;
                case R.id.product_detail_title_comment:
                    StatisticManager.logEvent(ProductDetailsActivity.class, "GOODS_DETAIL_PAGE_COMMENT_TAB");
                    productPager.setCurrentItem(2);
                    break;
            }
        }

    }

    /**
     * Feeds the share targets from the product last passed by refreshProduct. Before that, the
     * share text and URL are null.
     */
    private class ShareSelectListener implements ShareSelectDialog.ShareSelectListener {
        private com.branoro.mall.product.model.ProductDetail product;

        public void setProduct(com.branoro.mall.product.model.ProductDetail product) {
            this.product = product;
        }

        /**
         * Returns the cached share image path only if the file exists, otherwise null.
         */
        private String getSharePicPath() {
            String picPath = FileUtils2.getCacheFilePath(ProductDetailsActivity.this, "product_share_temp.jpg");
            File picFile = new File(picPath);
            if (!picFile.exists()) picPath = null;
            return picPath;
        }

        private String getShareText() {
            String text = null;
            if (product != null && product.title != null) {
                text = product.title;
            }
            return text;
        }

        private String getShareUrl() {
            String shareUrl = null;
            // The link is null without a product or when productId is -1. Otherwise its path
            // depends on showType at the time of sharing.
            if (product != null && product.productId != -1L) {
                if (showType == ShowType.PRE_SELL) {
                    shareUrl = "https://shop.example/detail/index/sale?itemid=" + product.categoryName;
                } else if (showType == ShowType.BUY_IT_NOW) {
                    shareUrl = "https://shop.example/detail/index/miao?itemid=" + product.categoryName;
                } else {
                    shareUrl = "https://shop.example/detail/index?itemid=" + product.categoryName;
                }
            }
            return shareUrl;
        }

        @Override
        public void onWeChatSessionClick(ShareSelectDialog dialog) {
            keyboardHidePending = true;
            dialog.dismiss();
            WechatShare socialManager = App.getInstance().getSocialManager();
            if (socialManager.checkInstalledOrToast(ProductDetailsActivity.this)) {
                socialManager.shareFieldsToSession(getResources().getString(R.string.appName), getShareUrl(), getShareText(), getSharePicPath(), wxShareListener);
            }
        }

        @Override
        public void onWeChatTimelineClick(ShareSelectDialog dialog) {
            keyboardHidePending = true;
            dialog.dismiss();
            WechatShare socialManager = App.getInstance().getSocialManager();
            // Timeline sharing needs both the install check and the timeline check to pass; each
            // shows its own toast on failure.
            if (socialManager.checkInstalledOrToast(ProductDetailsActivity.this) && socialManager.checkTimelineOrToast(ProductDetailsActivity.this)) {
                socialManager.shareFieldsToTimeline(getResources().getString(R.string.appName), getShareUrl(), getShareText(), getSharePicPath(),  wxShareListener);
            }
        }

        @Override
        public void onSinaWeiboClick(ShareSelectDialog dialog) {
            dialog.dismiss();
            WeiboShare socialManager = App.getInstance().getWeiboManager();
            if (socialManager.checkInstalledOrToast(ProductDetailsActivity.this)) {
                socialManager.shareByFields(ProductDetailsActivity.this, getResources().getString(R.string.appName), getShareUrl(), getShareText(), getSharePicPath(), weiboShareListener);
            }
        }

        @Override
        public void onQQClick(ShareSelectDialog dialog) {
            dialog.dismiss();
            // No install check is made here before handing the fields to the share manager.
            App.getInstance().getShareManager().shareToQqByFields(ProductDetailsActivity.this, getResources().getString(R.string.appName), getShareUrl(), getShareText(), getSharePicPath(), qqShareListener);
        }

        @Override
        public void onQZoneClick(ShareSelectDialog dialog) {
            dialog.dismiss();
            App.getInstance().getShareManager().shareToQzoneByFields(ProductDetailsActivity.this, getResources().getString(R.string.appName), getShareUrl(), getShareText(), getSharePicPath(), qqShareListener);
        }


        @Override
        public void onCancel() {

        }

        private WxShareListener wxShareListener = new WxShareListener() {

            @Override
            public void onSuccess() {
                ToastUtils.showToastRes(ProductDetailsActivity.this, R.string.shareSuccess);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                ToastUtils.showToastRes(ProductDetailsActivity.this, R.string.shareErrCodeUnknown);
            }

            @Override
            public void onCancel() {
                ToastUtils.showToastRes(ProductDetailsActivity.this, R.string.shareCancel);
            }

        };

        private ShareCallback weiboShareListener = new ShareCallback() {

            @Override
            public void onSuccess() {
                ToastUtils.showToastRes(ProductDetailsActivity.this, R.string.shareSuccess);
            }

            @Override
            public void onFailure(int code, String redirectUrl) {
                // The second callback argument is shown as the failure text. When it is null or
                // empty, the generic share-failed string is used.
                String failMsg = redirectUrl;
                if (TextUtils.isEmpty(failMsg)) {
                    failMsg = getString(R.string.shareFailed);
                }
                ToastUtils.showToast(ProductDetailsActivity.this, failMsg);
            }

            @Override
            public void onCancel() {
                ToastUtils.showToastRes(ProductDetailsActivity.this, R.string.shareCancel);
            }

        };

        private IUiListener qqShareListener = new IUiListener() {

            @Override
            public void onCancel() {
                ToastUtils.showToastRes(ProductDetailsActivity.this, R.string.shareCancel);
            }

            @Override
            public void onComplete(Object response) {
                JSONObject jsonResponse = (JSONObject)response;
                // Success needs a "ret" of 0. A missing key defaults to -1, so no toast is shown
                // then.
                if (jsonResponse.optInt("ret", -1) == 0) {
                    ToastUtils.showToastRes(ProductDetailsActivity.this, R.string.shareSuccess);
                }
            }

            @Override
            public void onError(UiError error) {
                String errorMsg = error.errorMessage;
                ToastUtils.showToast(ProductDetailsActivity.this, errorMsg);
            }

        };

    }

    /**
     * Does nothing until a product is loaded. Tag 1 goes to order confirmation. Tag 2 registers a
     * stock notice when logged in, or goes to login with code 16, which onActivityResult turns
     * into the same registration.
     */
    private class BuyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            StatisticManager.logEvent(ProductDetailsActivity.class, "GOODS_DETAIL_PAGE_BUY_GOODS");
            com.branoro.mall.product.model.ProductDetail product = getCurrentProduct();
            if (product != null) {
                switch ((Integer)justBuyButton.getTag()) {
                    case 1:
                        gotoOrderConfirm(product, false);
                        break;
                    case 2:
                        if (UserManager.isLoggedIn()) {
                            showLoadingText("");
                            stockRegisterLoader.setParams(product.categoryName, 0L, product.getCartKey());
                            stockRegisterLoader.load(BaseDataSource.LoadType.Network);
                        } else {
                            LoginActivity.startForResult(ProductDetailsActivity.this,
                                    16, "");
                        }
                        break;
                }
            }
        }
    }

    /**
     * Serves three fixed pages. Each createFragment call makes a new fragment and stores it in the
     * matching activity field, so the fields point at the most recently built page of each kind.
     */
    private class ProductPagerAdapter extends FragmentStatePagerAdapter {

        public ProductPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public int getCount() {
            return 3;
        }

        public BaseFragment createFragment(int pos) {
            BaseFragment fragment = null;

            switch (pos) {
                case 0:
                    // Page 0 gets the current itemId and showType, plus the notice and delivery
                    // data already held by their loaders, when the page is built.
                    fragment = new ProductFragment();
                    productFragment = (ProductFragment) fragment;
                    productFragment.setSelectedCode(itemId);
                    productFragment.setDetailCallback(showType);
                    if (noticeRequest != null) {
                        productFragment.setNotice(noticeRequest.getNotice());
                    }
                    if (serviceSupportLoader != null) {
                        productFragment.setDeliveryInfo(serviceSupportLoader.createRequest());
                    }
                    break;
                case 1:
                    fragment = new ProductDetailFragment();
                    productDetailFragment = (ProductDetailFragment) fragment;
                    break;
                case 2:
                    fragment = new ProductCommentFragment();
                    productCommentFragment = (ProductCommentFragment) fragment;
                    // The comment page receives itemId as it is when the page is built; a later
                    // switchProduct does not update it here.
                    productCommentFragment.setProductId(itemId);
                    break;
            }

            return fragment;
        }

    }
}
