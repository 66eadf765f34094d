/*
 * Shows one product in a three-page pager with bottom buttons for buying, adding to the cart and
 * collecting, and loads its data for a region taken from the "address" preferences. onCreate reads
 * the intent extras, then builds the views, the pager and every data source, and the product
 * source starts its network load at once. All results come back through one shared DataCallback.
 * onResume attaches the pager adapter only once. The app-wide list of open detail pages is kept
 * here: start trims it, onCreate adds to it, and finish and onDestroy remove from it. The presell
 * and buy-it-now flags pick the presell mode sent with each product request and the confirm-order
 * URL.
 */
package com.branoro.mall.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.datasource.AddCartDataSource;
import com.branoro.mall.datasource.CollectionDataSource;
import com.branoro.mall.datasource.CommentDataSource;
import com.branoro.mall.datasource.DetailDataSource;
import com.branoro.mall.datasource.InfoDataSource;
import com.branoro.mall.datasource.PriceDataSource;
import com.branoro.mall.datasource.ProductDataSource;
import com.branoro.mall.datasource.RecommendDataSource;
import com.branoro.mall.datasource.ShoppingCartAddDataSource;
import com.branoro.mall.datasource.SkuDataSource;
import com.branoro.mall.datasource.UserDataSource;
import com.branoro.mall.datasource.base.DataCallback;
import com.branoro.mall.datasource.base.LoadType;
import com.branoro.mall.datasource.model.Area;
import com.branoro.mall.datasource.model.Product;
import com.branoro.mall.datasource.model.ProductDataHolder;
import com.branoro.mall.datasource.model.ProductImage;
import com.branoro.mall.ui.common.BaseActivity;
import com.branoro.mall.ui.dialog.ProductDetailShareSelectDialog;
import com.branoro.mall.ui.dialog.QueryDialog;
import com.branoro.mall.ui.fragment.LoadingDataFragment;
import com.branoro.mall.ui.fragment.ProductCommentFragment;
import com.branoro.mall.ui.fragment.ProductDetailFragment;
import com.branoro.mall.ui.fragment.ProductFragment;
import com.branoro.mall.ui.fragment.ProductFragmentListener;
import com.branoro.mall.ui.view.NoScrollViewPager;
import com.branoro.mall.util.BitmapRecycler;
import com.branoro.mall.util.ScreenUtils;
import com.branoro.mall.util.ToastUtil;
import com.branoro.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailsActivity extends BaseActivity {
  /**
   * Static, so every instance shares it; each onCreate overwrites it with the current display
   * width in pixels, so the last page created wins.
   */
  public static int screenWidth;
  ProductCountDownTimer countDownTimer = null;

  /**
   * Set from INTENT_PRODUCT_ID, which is -1 when the extra is missing, and replaced by
   * switchProduct; it is the key used to find the product in productDataHolder.productMap.
   */
  long productId;
  boolean goingToComment = false;
  boolean showPresell = false;

  boolean showBuyItNow = false;
  /**
   * Held apart from showPresell and showBuyItNow; only the public setters write it and
   * isPresell/isBuyItNow read it.
   */
  private boolean presell;
  private boolean buyItNow;
  /**
   * Set when a buy-it-now order page is opened; the next onResume reloads the product and clears
   * it.
   */
  private boolean pendingRefresh = false;

  NoScrollViewPager pager;

  private ProductPagerAdapter pagerAdapter;
  private RelativeLayout titleBar;
  private ImageView backButton;
  ImageView shareButton;
  LinearLayout justBuyButton;
  ImageView justBuyIcon;
  TextView justBuyText;
  View normalBuyLine;
  View normalBuyButton;
  TextView normalBuyPrice;
  View presellBuyButton;
  TextView presellBuyButtonName;
  TextView presellBuyTime;
  RelativeLayout shoppingCart;
  TextView shoppingCartCount;
  View addCartButton;
  LinearLayout shoppingCartContent;

  /**
   * One callback object receives the results of every data source on this page, including the
   * short-lived ShoppingCartAddDataSource.
   */
  private DataCallback dataCallback = new ProductDataCallback(this);

  ProductFragmentListener fragmentCallback = new ProductFragmentListenerImpl(this);

  private TabClickListener tabClickListener;

  TextView titleProduct;

  TextView titleDetail;
  TextView titleComment;
  private ImageView collectionIcon;
  private TextView collectionText;
  ProductLoadTask loadTask;
  RelativeLayout collectionLayout;

  /**
   * Any pending post of this runnable is removed in onDestroy.
   */
  Runnable delayedRunnable = new DelayedRunnable(this);

  /**
   * Lookups through getCurrentProduct use productId as the map key.
   */
  ProductDataHolder productDataHolder;

  ProductDataSource productDataSource;
  AddCartDataSource addCartDataSource;
  TextView noProductMessageNote;
  CollectionDataSource collectionDataSource;
  InfoDataSource infoDataSource;
  CommentDataSource commentDataSource;
  DetailDataSource detailDataSource;
  PriceDataSource priceDataSource;
  SkuDataSource skuDataSource;
  RecommendDataSource recommendDataSource;
  UserDataSource userDataSource;
  ProductFragment productFragment;
  ProductDetailFragment productDetailFragment;
  ProductCommentFragment productCommentFragment;
  boolean loaded = false;

  /**
   * Region names joined as "province,city,area"; it is sent with every product request together
   * with regionCode.
   */
  String regionName;

  String regionCode;

  ProductDetailShareSelectDialog shareDialog;

  ShareSelectListener shareDialogListener;

  boolean needsReload = false;

  /**
   * The list comes from App, and add appends, so index 0 is the oldest page still open. Example:
   * with three pages open, the first one finishes before a new one starts, which leaves three.
   * With two open, none finish. The finished page removes itself from the list in finish.
   */
  public static void finishOldest(Context context) {
    ArrayList activities = ((App)context.getApplicationContext()).getProductDetailActivities();
    if (activities.size() > 2) {
      ((ProductDetailsActivity)activities.get(0)).finish();
    }
  }

  public static void start(Context context, long productId, boolean showPresell) {
    start(context, productId, showPresell, false, false);
  }

  public static void start(Context context, long productId, boolean showPresell, boolean goingToComment) {
    start(context, productId, showPresell, false, goingToComment);
  }

  /**
   * The oldest page is trimmed before the intent is sent.
   */
  public static void start(Context context, long productId, boolean showPresell, boolean showBuyItNow, boolean goingToComment) {
    finishOldest(context);
    context.startActivity(createIntent(context, productId, showPresell, showBuyItNow, goingToComment));
  }

  /**
   * Inserts a size suffix before the last dot of each image URL. Example: "img/p.1.jpg" gives
   * "img/p.1_640*640_90.jpg" as highQualityUrl and "img/p.1_640*640_50.jpg" as lowQualityUrl.
   * Images whose URL is null or has no dot keep their old values.
   */
  private void buildThumbnailUrls(Product product) {
    if ((product.images != null) && (product.images.size() > 0)) {
      List<ProductImage> tagImageList = product.images;
      for (int i = 0; i < tagImageList.size(); ++i) {
        ProductImage image = tagImageList.get(i);
        String imageUrl = image.url;
        if ((imageUrl != null) && (imageUrl.contains("."))) {
          int dotPos = imageUrl.lastIndexOf(".");
          image.highQualityUrl = (new StringBuilder(image.url.substring(0, dotPos)).append("_640*640_90").append(image.url.substring(dotPos, image.url.length())).toString());
          image.lowQualityUrl = (new StringBuilder(image.url.substring(0, dotPos)).append("_640*640_50").append(image.url.substring(dotPos, image.url.length())).toString());
        }
      }
    }
  }

  /**
   * The base URL is checked in order: normal, then presell, then buy-it-now. So if both flags are
   * set, buy-it-now wins. Only the buy-it-now path sets pendingRefresh, so the product is reloaded
   * when the user comes back.
   */
  private void openConfirmOrder(Product product, boolean justBuy) {
    String url = "http://w.store.example/wxorder/buyer/confirmorder?";

    if (showPresell) {
      url = "http://w.store.example/wxorder/buyer/confirm_order_presell?";
    }
    if (showBuyItNow) {
      url = "http://w.store.example/wxorder/miao/confirmorder?";

      pendingRefresh = true;
    }

    // Each value is appended to the query as it is, including an empty exchange field.
    url = url + "skuid=" + product.skuId + "&buynum=" + product.getBuyNum() + "&disid=" + product.disId + "&icid=" + product.icId + "&addr_code=" + product.getAddressCode() + "&exchange=&regsrc=20.20005.20005010";

    WebPageActivity.start(this, url);
  }

  /**
   * The negative button runs ClearCartListener and the positive one runs BuyNowListener, and both
   * get this activity.
   */
  private void showClearCartDialog(String message) {
    QueryDialog clearCartDialog = new QueryDialog(this);
    clearCartDialog.setMainText(message);
    clearCartDialog.setNegativeTextResource(R.string.clear_shopping_cart);
    clearCartDialog.setPositiveTextResource(R.string.buy_now);
    clearCartDialog.setFirstListener(new ClearCartListener(this));
    clearCartDialog.setSecondListener(new BuyNowListener(this));
    clearCartDialog.show();
  }

  /**
   * A collectionType of 1 shows the collected icon; any other value shows the uncollected one. The
   * toast only appears when needToast is true.
   */
  private void updateCollectionIcon(boolean needToast, int collectionType) {
    if (collectionType == 1) {
      collectionIcon.setImageResource(R.drawable.product_detail_collectioned_s);
      if (needToast) {
        ToastUtil.show(this, getString(R.string.add_collect_success));
      }
    } else {
      collectionIcon.setImageResource(R.drawable.product_detail_collection_s);
      if (needToast) {
        ToastUtil.show(this, getString(R.string.cancel_collect_success));
      }
    }
  }

  /**
   * When showBuyItNow is true, showPresell is forced to false here, so the intent never carries
   * both flags; goingToComment is always false.
   */
  public static Intent createIntent(Context myActivity, long productId, boolean showPresell, boolean showBuyItNow) {
    return createIntent(myActivity, productId, (showBuyItNow) ? false : showPresell, showBuyItNow, false);
  }

  public static Intent createIntent(Context myActivity, long productId, boolean showPresell, boolean showBuyItNow, boolean goingToComment) {
    Intent intent = new Intent(myActivity, ProductDetailsActivity.class);
    intent.putExtra("INTENT_PRODUCT_ID", productId);
    intent.putExtra("INTENT_SHOW_PRESELL_PRODUCT", showPresell);
    intent.putExtra("INTENT_SHOW_BUY_IT_NOW", showBuyItNow);
    intent.putExtra("INTENT_GOING_TO_COMMENT", goingToComment);
    return intent;
  }

  /**
   * Splits milliseconds into days, hours, minutes and seconds with integer division and
   * remainders. Example: 90061000 gives 1 day (86400000), then 3661000 left gives 1 hour, then
   * 61000 gives 1 minute, then 1000 gives 1 second. A negative input gives negative parts, because
   * Java's % keeps the sign of the dividend.
   */
  private String formatPresellRemainTime(long difMillis) {
    int day = (int)(difMillis / 86400000L);
    long temp = difMillis % 86400000L;
    int hour = (int)(temp / 3600000L);
    temp %= 3600000L;
    int minute = (int)(temp / 60000L);
    temp %= 60000L;
    int second = (int)(temp / 1000L);

    return getString(R.string.product_detail_presell_earnest_remain_time_format, new Object[] { Integer.valueOf(day),
      Integer.valueOf(hour),
      Integer.valueOf(minute),
      Integer.valueOf(second) });
  }

  private void initPager(boolean goingToComment) {
    this.pager = ((NoScrollViewPager)findViewById(R.id.product_detail_pager));
    this.pager.setNoScroll(false);
    // Keeps one page on each side of the current page alive as the user moves between the three
    // pages.
    this.pager.setOffscreenPageLimit(1);
  }

  /**
   * Moves the pager's bottom edge up by 23dp when the no-product note is shown and back to 0 when
   * it is hidden, so the note does not cover the pager.
   */
  final void setBottomBarVisible(boolean visible) {
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)pager.getLayoutParams();
    if (visible) {
      layoutParams.bottomMargin = BitmapRecycler.dpToPx(this, 23.0F);
      noProductMessageNote.setVisibility(View.VISIBLE);
    } else {
      layoutParams.bottomMargin = BitmapRecycler.dpToPx(this, 0.0F);
      noProductMessageNote.setVisibility(View.GONE);
    }
    pager.setLayoutParams(layoutParams);
  }

  /**
   * Works out the region first, because the product source needs it before its first load. Most
   * sources get a 10-second timeout; the info, comment, detail and user sources are created
   * without one.
   */
  private void initDataSources() {
    SharedPreferences preference = getSharedPreferences("address", 0);
    String provinceId = preference.getString("provinceId", "");
    String provinceName;
    String cityName;
    String areaName;
    // With no saved province, default names come from resources and the region helper builds the
    // code from them. Otherwise the saved ids are joined with commas.
    if ("".equals(provinceId)) {
      provinceName = getResources().getString(R.string.product_detail_default_province);
      cityName = getResources().getString(R.string.product_detail_default_city);
      areaName = getResources().getString(R.string.product_detail_default_area);
      this.regionCode = App.getInstance().getRegionHelper().getRegionCode(provinceName, cityName, areaName, ",");
    } else {
      String cityId = preference.getString("cityId", "");
      String areaId = preference.getString("areaId", "");
      provinceName = preference.getString("provinceName", "");
      cityName = preference.getString("cityName", "");
      areaName = preference.getString("areaName", "");
      this.regionCode = (provinceId + "," + cityId + "," + areaId);
    }

    this.regionName = (provinceName + "," + cityName + "," + areaName);

    this.productDataSource = new ProductDataSource(this, this.dataCallback, this.productId);
    this.productDataSource.setRequestType(2);
    this.productDataSource.setRegion(this.regionCode, this.regionName);
    this.productDataSource.setPresellMode(getPresellMode());
    // Only the product source loads here; the others are handed out through the getters or loaded
    // by later actions.
    this.productDataSource.load(LoadType.Network);
    this.productDataSource.setTimeout(10);

    this.addCartDataSource = new AddCartDataSource(this, this.dataCallback);
    this.addCartDataSource.setTimeout(10);

    this.collectionDataSource = new CollectionDataSource(this, this.dataCallback);
    this.collectionDataSource.setTimeout(10);

    this.infoDataSource = new InfoDataSource(this, this.dataCallback);

    this.commentDataSource = new CommentDataSource(this, this.dataCallback);

    this.detailDataSource = new DetailDataSource(this, this.dataCallback);

    this.priceDataSource = new PriceDataSource(this, this.dataCallback);
    this.priceDataSource.setTimeout(10);

    this.skuDataSource = new SkuDataSource(this, this.dataCallback);
    this.skuDataSource.setTimeout(10);

    this.recommendDataSource = new RecommendDataSource(this, this.dataCallback);
    this.recommendDataSource.setTimeout(10);

    this.userDataSource = new UserDataSource(this, this.dataCallback);
  }

  /**
   * Shows the loading fragment in the content area first. Then it binds every view and attaches a
   * click listener that holds this activity. The buy-it-now fields are declared after
   * initShareDialog but are filled in here too.
   */
  private void initViews() {
    LoadingDataFragment.show(this, R.id.product_detail_content_layout);

    initShareDialog();

    this.titleBar = ((RelativeLayout)findViewById(R.id.viewTitleBar));
    this.backButton = ((ImageView)findViewById(R.id.viewBackButton));
    this.shareButton = ((ImageView)findViewById(R.id.viewShare));

    this.normalBuyLine = findViewById(R.id.product_detail_normal_buy_line);
    this.normalBuyButton = findViewById(R.id.product_detail_normal_buy_btn);
    this.normalBuyPrice = ((TextView)findViewById(R.id.product_detail_normal_buy_price));

    this.presellBuyButton = findViewById(R.id.product_detail_presell_buy_btn);
    this.presellBuyButtonName = ((TextView)findViewById(R.id.product_detail_presell_buy_btn_name));
    this.presellBuyTime = ((TextView)findViewById(R.id.product_detail_presell_buy_time));

    this.shoppingCart = ((RelativeLayout)findViewById(R.id.product_detail_shopping_cart));
    this.shoppingCartCount = ((TextView)findViewById(R.id.product_detail_shopping_cart_count));
    this.addCartButton = findViewById(R.id.product_detail_add_cart_btn);

    this.shoppingCartContent = ((LinearLayout)findViewById(R.id.product_detail_shopping_cart_content));
    this.justBuyButton = ((LinearLayout)findViewById(R.id.product_detail_just_buy_btn));
    this.justBuyIcon = ((ImageView)findViewById(R.id.product_detail_just_buy_btn_icon));
    this.justBuyText = ((TextView)findViewById(R.id.product_detail_just_buy_btn_text));

    this.titleProduct = ((TextView)findViewById(R.id.product_detail_title_product));
    this.titleDetail = ((TextView)findViewById(R.id.product_detail_title_detail));
    this.titleComment = ((TextView)findViewById(R.id.product_detail_title_comment));

    this.tabClickListener = new TabClickListener(this);
    this.titleProduct.setOnClickListener(this.tabClickListener);
    this.titleDetail.setOnClickListener(this.tabClickListener);
    this.titleComment.setOnClickListener(this.tabClickListener);

    this.collectionLayout = ((RelativeLayout)findViewById(R.id.product_detail_collection));
    this.collectionIcon = ((ImageView)findViewById(R.id.product_detail_collection_icon));
    this.collectionText = ((TextView)findViewById(R.id.product_detail_collection_text));

    this.backButton.setOnClickListener(new BackClickListener(this));

    this.shareButton.setOnClickListener(new ShareClickListener(this));

    this.shoppingCart.setOnClickListener(new ShoppingCartClickListener(this));

    this.addCartButton.setOnClickListener(new AddCartClickListener(this));

    this.justBuyButton.setOnClickListener(new JustBuyClickListener(this));

    this.collectionLayout.setOnClickListener(new CollectionClickListener(this));

    this.noProductMessageNote = ((TextView)findViewById(R.id.product_detail_no_product_message_note));

    this.normalBuyButton.setOnClickListener(new NormalBuyClickListener(this));

    this.presellBuyButton.setOnClickListener(new PresellBuyClickListener(this));

    this.buyItNowButton = ((LinearLayout)findViewById(R.id.product_detail_buy_it_now_buy_btn));
    this.buyItNowJustText = ((TextView)findViewById(R.id.product_detail_buy_it_now_just_text));
    this.buyItNowTimeContent = ((LinearLayout)findViewById(R.id.product_detail_buy_it_now_time_content));
    this.buyItNowHour = ((TextView)findViewById(R.id.product_detail_buy_it_now_hour));
    this.buyItNowMinute = ((TextView)findViewById(R.id.product_detail_buy_it_now_minute));
    this.buyItNowSecond = ((TextView)findViewById(R.id.product_detail_buy_it_now_second));

    this.buyItNowButton.setOnClickListener(new BuyItNowClickListener(this));
  }

  private void initShareDialog() {
    this.shareDialog = new ProductDetailShareSelectDialog(this);
    this.shareDialogListener = new ShareSelectListener(this);
    this.shareDialog.setShareListener(this.shareDialogListener);
  }

  LinearLayout buyItNowButton;
  LinearLayout buyItNowTimeContent;
  TextView buyItNowJustText;
  TextView buyItNowHour;
  TextView buyItNowMinute;
  TextView buyItNowSecond;

  /**
   * Safe to call more than once; the field is cleared after cancel, so a second call does nothing.
   */
  final void cancelLoadTask() {
    if (this.loadTask != null) {
      this.loadTask.cancel();
      this.loadTask = null;
    }
  }

  private void cancelCountDown() {
    if (this.countDownTimer != null) {
      this.countDownTimer.cancel();
      this.countDownTimer = null;
    }
  }

  /**
   * Returns null while no data has arrived, when the map is null, or when the map has no entry for
   * the current productId; callers must check for it.
   */
  final Product getCurrentProduct() {
    return (this.productDataHolder != null) && (this.productDataHolder.productMap != null) ? (Product)this.productDataHolder.productMap.get(Long.valueOf(this.productId)) : null;
  }

  /**
   * Modes are 0 for normal, 1 for presell and 2 for buy-it-now. Buy-it-now is checked last, so it
   * overrides presell when both are set.
   */
  private int getPresellMode() {
    int presellMode = 0;
    if (this.showPresell) presellMode = 1;
    if (this.showBuyItNow) presellMode = 2;
    return presellMode;
  }

  final boolean isNormalMode() {
    return (!this.showPresell) && (!this.showBuyItNow);
  }

  final void openCart() {
    WebPageActivity.start(this, "https://w.store.example/cart");
  }

  /**
   * Does nothing until the product is loaded. A new cart source is made for each call, and its
   * result arrives through dataCallback.
   */
  final void addToCart() {
    Product product = getCurrentProduct();
    if (product != null) {
      showLoadingText("");
      new ShoppingCartAddDataSource(this, this.dataCallback, product.skuId, product.getBuyNum(), product.cartParams, product.cartExtras).load(LoadType.Network);
    }
  }

  final void showAddToCartSuccessDialog() {
    QueryDialog addCartSuccessDialog = new QueryDialog(this);
    addCartSuccessDialog.setMainTextResource(R.string.add_to_shopping_cart_success);
    addCartSuccessDialog.setNegativeTextResource(R.string.continue_shopping);
    addCartSuccessDialog.setPositiveTextResource(R.string.go_to_settlement);
    addCartSuccessDialog.setSecondListener(new GoToSettlementListener(this));
    addCartSuccessDialog.show();
  }

  public ProductDataHolder getProductDataHolder() {
    return this.productDataHolder;
  }

  /**
   * Any page outside 0 to 2 is ignored.
   */
  public void setCurrentPage(int page, boolean animated) {
    if ((page > -1) && (page < 3)) this.pager.setCurrentItem(page, !animated);
  }

  /**
   * Reloading the same id shows a blank loading text, and a new id shows the switch message.
   * Unlike initDataSources, the region is read again with no default fallback, so with nothing
   * saved both region strings become ",,".
   */
  public void switchProduct(long id) {
    if (this.productId == id)
      showLoadingText("");
    else {
      showLoadingText(getString(R.string.product_detail_product_switch));
    }
    this.productId = id;
    this.needsReload = true;
    SharedPreferences preference = getSharedPreferences("address", 0);
    String provinceId = preference.getString("provinceId", "");
    String cityId = preference.getString("cityId", "");
    String areaId = preference.getString("areaId", "");
    String provinceName = preference.getString("provinceName", "");
    String cityName = preference.getString("cityName", "");
    String areaName = preference.getString("areaName", "");
    this.regionName = (provinceName + "," + cityName + "," + areaName);
    this.regionCode = (provinceId + "," + cityId + "," + areaId);

    this.productDataSource.setRequestType(2);
    this.productDataSource.setProductId(id);
    this.productDataSource.setRegion(this.regionCode, this.regionName);
    this.productDataSource.setPresellMode(getPresellMode());
    this.productDataSource.load(LoadType.Network);
  }

  public void setPresell(boolean presell) {
    this.presell = presell;
  }

  public PriceDataSource getPriceDataSource() {
    return this.priceDataSource;
  }

  public void setBuyItNow(boolean buyItNow) {
    this.buyItNow = buyItNow;
  }

  public RecommendDataSource getRecommendDataSource() {
    return this.recommendDataSource;
  }

  public SkuDataSource getSkuDataSource() {
    return this.skuDataSource;
  }

  public CommentDataSource getCommentDataSource() {
    return this.commentDataSource;
  }

  public DetailDataSource getDetailDataSource() {
    return this.detailDataSource;
  }

  /**
   * Takes the page out of the shared list before finishing, so finishOldest never counts it again.
   * It also clears Glide's memory cache and asks for a GC.
   */
  @Override
  public void finish() {
    ((App)getApplicationContext()).getProductDetailActivities().remove(this);
    com.bumptech.glide.Glide.get((Context) this).clearMemory();
    super.finish();
    System.gc();
  }

  public boolean isPresell() {
    return this.presell;
  }

  public boolean isBuyItNow() {
    return this.buyItNow;
  }

  public NoScrollViewPager getPager() {
    return this.pager;
  }

  public long getProductId() {
    return this.productId;
  }

  /**
   * Only RESULT_OK (-1) is handled; any other result code is ignored.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == -1) {
      // The chosen region is saved, sent with a new product request and passed on to
      // productFragment; data must carry all three Area extras.
      if (requestCode == 4098) {
        Area province = (Area)data.getSerializableExtra("province");
        Area city = (Area)data.getSerializableExtra("city");
        Area area = (Area)data.getSerializableExtra("area");
        this.regionName = (province.name + "," + city.name + "," + area.name);
        this.regionCode = (province.id + "," + city.id + "," + area.id);
        SharedPreferences.Editor editor = getSharedPreferences("address", 0).edit();
        editor.putString("provinceId", province.id);
        editor.putString("provinceName", province.name);
        editor.putString("cityId", city.id);
        editor.putString("cityName", city.name);
        editor.putString("areaId", area.id);
        editor.putString("areaName", area.name);
        // commit writes at once, so a later switchProduct reads the new region from the same
        // preferences.
        editor.commit();
        this.productDataSource.setRequestType(2);
        this.productDataSource.setRegion(this.regionCode, this.regionName);
        this.productDataSource.setPresellMode(getPresellMode());
        this.productDataSource.load(LoadType.Network);
        this.productFragment.onActivityResult(requestCode, resultCode, data);
      } else if (requestCode == 4097) {
        this.productFragment.onActivityResult(requestCode, resultCode, data);
      } else if (requestCode == 256) {
        showLoadingText("");
        if (this.collectionDataSource.getCollectionState() == 1)
          this.collectionDataSource.setCollection(this.productId, 2);
        else {
          this.collectionDataSource.setCollection(this.productId, 1);
        }
        this.collectionDataSource.load(LoadType.Network);
      } else if (requestCode == 16)
      {
        Product product = getCurrentProduct();
        if (product != null) {
          showLoadingText("");
          this.addCartDataSource.setCartItem(product.skuId, 0L, product.getAddressCode());
          this.addCartDataSource.load(LoadType.Network);
        }
      } else if (requestCode == 257)
      {
        openCart();
      } else if (requestCode == 258)
        addToCart();
    }
  }

  /**
   * Views and the pager are set up before initDataSources starts the first network load, and the
   * page is added to the shared list last.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    com.bumptech.glide.Glide.get(getApplication()).clearMemory();

    setContentView(R.layout.activity_product_details);

    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    screenWidth = dm.widthPixels;

    ScreenUtils.setupWindow(this);

    Intent intent = getIntent();
    // The extras are read before init runs, because initDataSources uses productId and the presell
    // mode taken from them.
    this.productId = intent.getLongExtra("INTENT_PRODUCT_ID", -1L);
    this.goingToComment = intent.getBooleanExtra("INTENT_GOING_TO_COMMENT", false);
    this.showPresell = intent.getBooleanExtra("INTENT_SHOW_PRESELL_PRODUCT", false);
    this.showBuyItNow = intent.getBooleanExtra("INTENT_SHOW_BUY_IT_NOW", false);

    initViews();
    initPager(this.goingToComment);
    initDataSources();

    ((App)getApplicationContext()).getProductDetailActivities().add(this);
  }

  /**
   * Removal here also covers pages destroyed without finish; removing a page that is already gone
   * leaves the list unchanged. The timer, the load task and the delayed runnable are stopped so
   * none of them runs after destruction.
   */
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    ((App)getApplicationContext()).getProductDetailActivities().remove(this);
    cancelCountDown();
    cancelLoadTask();
    removeCallbacks(this.delayedRunnable);
  }

  /**
   * Frees fragment memory based on the current page: page 0 frees productDetailFragment, page 1
   * frees productFragment, page 2 frees both. Each is skipped if it is null or already released.
   */
  @Override
  public void onLowMemory() {
    super.onLowMemory();
    switch (this.pager.getCurrentItem()) {
    case 0:
      if ((this.productDetailFragment != null) && (!this.productDetailFragment.isReleased())) this.productDetailFragment.releaseMemory();
      break;
    case 1:
      if ((this.productFragment != null) && (!this.productFragment.isReleased())) this.productFragment.releaseMemory();
      break;
    case 2:
      if ((this.productDetailFragment != null) && (!this.productDetailFragment.isReleased())) this.productDetailFragment.releaseMemory();
      if ((this.productFragment != null) && (!this.productFragment.isReleased())) this.productFragment.releaseMemory();
      break;
    }

    System.gc();
  }

  @Override
  protected void onResume() {
    // Runs the reload set up by openConfirmOrder, but only in buy-it-now mode.
    if ((this.showBuyItNow) && (this.pendingRefresh)) {
      switchProduct(this.productId);
      this.pendingRefresh = false;
    }

    // The adapter is made on the first resume only. Later resumes keep the page the user is on
    // instead of jumping back to the first page.
    if (this.pagerAdapter == null) {
      this.pagerAdapter = new ProductPagerAdapter(this, getFragmentManager());
      this.pager.setAdapter(this.pagerAdapter);
      this.pager.addOnPageChangeListener(new ProductPageChangeListener(this));
      if (this.goingToComment)
        this.pager.setCurrentItem(2);
      else {
        this.pager.setCurrentItem(0);
      }
    }

    // The cart count is loaded only for a logged-in user in normal mode; otherwise the badge is
    // hidden.
    if ((isNormalMode()) && (UserManager.isLoggedIn())) {
      this.userDataSource.load(LoadType.LocalAndNetwork);
    } else {
      this.shoppingCartCount.setVisibility(View.GONE);
    }

    super.onResume();
  }
}
