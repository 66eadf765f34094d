/*
 * Shows a product's detail page as a RecyclerView driven by ProductDetailAdapter inside a
 * pull-to-load layout, and pulling up past the end plays an animation that moves the host
 * ProductDetailsActivity to page 1. onCreateView builds the views and adapter through initViews,
 * then pulls the product group, promotion and tag sources, coupons, service text, recommendations
 * and saved expand states from the host activity. The activity can later push fresh data through
 * the public setters, which update the adapter and notify it once the adapter exists. Listener
 * inner classes handle section clicks: they log statistics, start other screens and open choice
 * dialogs. Results for request codes 4097 (coupons) and 4098 (delivery area) come back through
 * onActivityResult.
 */
package com.branoro.mall.product.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.ProductSummary;
import com.branoro.mall.base.datasource.model.SortableItem;
import com.branoro.mall.base.tracking.StatisticManager;
import com.branoro.mall.base.ui.activity.PhotoDisplayActivity;
import com.branoro.mall.base.ui.activity.SelectProvinceActivity;
import com.branoro.mall.base.ui.activity.WebPageActivity;
import com.branoro.mall.base.ui.common.BaseFragment;
import com.branoro.mall.base.ui.view.PtrLoadMoreMideaLayout;
import com.branoro.mall.product.detail.CommentListRequest;
import com.branoro.mall.product.detail.CouponListRequest;
import com.branoro.mall.product.detail.RecommendLoader;
import com.branoro.mall.product.detail.ServiceSupportLoader;
import com.branoro.mall.product.detail.TagListRequest;
import com.branoro.mall.product.model.Coupon;
import com.branoro.mall.product.model.ProductAttribute;
import com.branoro.mall.product.model.ProductDetail;
import com.branoro.mall.product.model.ProductGroup;
import com.branoro.mall.product.model.ProductOption;
import com.branoro.mall.product.model.ProductSku;
import com.branoro.mall.product.ui.activity.GetCouponActivity;
import com.branoro.mall.product.ui.activity.ProductDetailsActivity;
import com.branoro.mall.product.ui.adapter.ProductDetailAdapter;
import com.branoro.mall.product.ui.detail.BannerViewHolder;
import com.branoro.mall.product.ui.detail.CommentViewHolder;
import com.branoro.mall.product.ui.detail.DeliveryViewHolder;
import com.branoro.mall.product.ui.detail.MaybeLikeViewHolder;
import com.branoro.mall.product.ui.detail.ParameterViewHolder;
import com.branoro.mall.product.ui.detail.ProductDetailInfoHolder;
import com.branoro.mall.product.ui.detail.ServiceDetailHolder;
import com.branoro.mall.product.ui.detail.TrialReportHolder;
import com.branoro.mall.product.ui.view.ProductDetailChooseModelDialog;
import com.branoro.mall.shoppingcart.ui.view.ShowSalesPromotionDialog;
import com.branoro.mall.util2.SessionManager;
import com.branoro.mall.util2.UrlRouter;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ProductFragment
    extends BaseFragment {

  private static final String TAG = ProductFragment.class.getSimpleName();

  private ProductDetailsActivity.ShowType showType;

  private RecyclerView recyclerView;

  private ProductDetailAdapter adapter;

  private CommentListRequest commentRequest;

  private TagListRequest tagRequest;

  private ProductGroup product;

  /**
   * Category name of the current default product. ChooseModelListener compares it with the
   * confirmed code to decide between a quantity update and a product switch.
   */
  private String selectedCode;

  private ProductDetailChooseModelDialog chooseModelDialog;

  private ChooseModelListener chooseModelListener;

  private LinearLayoutManager layoutManager;

  /**
   * Opens the notice's title as a link through UrlRouter when the title is not empty.
   */
  private ProductDetailAdapter.OnNoticeClickListener copyListener = new ProductDetailAdapter.OnNoticeClickListener() {

    @Override
    public void onNoticeClick(com.branoro.mall.base.datasource.model.Coupon notice) {
      if (null != notice) {
        if (!TextUtils.isEmpty(notice.title)) {
          UrlRouter.openLink((Object) getActivity(), notice.title);
        }
      }
    }
  };

  private long productId;

  private PtrLoadMoreMideaLayout refreshLayout;

  /**
   * Quantity last confirmed in the model dialog; setProductInfo clamps it against the new
   * product's limits.
   */
  private int selectedIndex;

  /**
   * Current coupon list; after setCoupons it is never null, and it is passed to GetCouponActivity.
   */
  private ArrayList<Coupon> comments;

  private void initViews(View view) {
    refreshLayout = (PtrLoadMoreMideaLayout) view.findViewById(R.id.viewRefreshLayout);
    refreshLayout.setFooterViewLayoutResource(R.layout.view_product_detail_load_more);
    // Pull-down refresh does nothing. Pull-up load-more plays the slide-up animation and completes
    // at once, so the footer resets while the page change happens when the animation ends. Both
    // checks delegate to the library's default scroll tests.
    refreshLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler2() {

      @Override
      public void onRefreshBegin(PtrFrameLayout frame) {
      }

      @Override
      public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
      }

      @Override
      public void onLoadMoreBegin(PtrFrameLayout frame) {
        playSlideUp();
        frame.refreshComplete();
      }

      @Override
      public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View header) {
        return in.srain.cube.views.ptr.PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, header);
      }
    });

    // Must run before setProductInfo, which uses the layout manager, the adapter and this listener
    // without null checks.
    chooseModelListener = new ChooseModelListener();
    layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    recyclerView = (RecyclerView) view.findViewById(R.id.product_detail_content);
    recyclerView.addOnScrollListener(new ScrollListener());
    adapter = new ProductDetailAdapter();
    adapter.setActivityListener(this.showType);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
    AddressListener addressListener = new AddressListener();
    CouponListener productDetailListener = new CouponListener();
    CommentListener commentListener = new CommentListener();
    PhotoListener bannerCallback = new PhotoListener();
    ParameterListener parameterListener = new ParameterListener();
    ServiceListener serviceListener = new ServiceListener();
    LikeGoodsListener maybeLikeCallback = new LikeGoodsListener();
    ReportListener reportClickListener = new ReportListener();
    // The listener order must match the parameter order of setListeners.
    adapter.setListeners(addressListener, productDetailListener
        , commentListener, bannerCallback, parameterListener
        , serviceListener, maybeLikeCallback, copyListener, reportClickListener);
  }

  /**
   * Pushes comment and tag data only once both requests are present, so setPromotions and setSpecs
   * can arrive in either order.
   */
  private void refreshExtras() {
    if (commentRequest != null && tagRequest != null) {
      if (null != adapter) {
        adapter.setCommentData(commentRequest, tagRequest);
        adapter.notifyDataSetChanged();
      }
    }
  }

  public void setNotice(com.branoro.mall.base.datasource.model.Coupon notice) {

    if (null != adapter) {
      adapter.setNoticeInfo(notice);
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Expects onCreateView to have run, because layoutManager and adapter are used unchecked once
   * getActivity is non-null.
   */
  public void setProductInfo(ProductGroup product, boolean resetPosition) {
    if (null != getActivity()) {

      if (resetPosition) {
        layoutManager.scrollToPosition(0);
      }

      this.product = product;
      if (this.product != null) {
        ProductDetail defaultProduct = this.product.getDefaultProduct();
        selectedCode = defaultProduct.categoryName;
        productId = defaultProduct.productId;

        // The quantity is raised only when the product's own quantity is still 1 and a larger
        // quantity was chosen earlier. It is capped by status when status is positive, otherwise
        // by type and then by 200. For example, a choice of 5 with status 3 gives 3, and a choice
        // of 250 with status 0 and type 300 gives 200.
        if (defaultProduct.getQuantity() == 1
            && selectedIndex > 1) {
          // 限制所选数量不超过上限
          if (defaultProduct.type > 0) {
            if (defaultProduct.status > 0) {
              selectedIndex = selectedIndex > defaultProduct.status ? defaultProduct.status : selectedIndex;
            }
            else {
              selectedIndex = selectedIndex > defaultProduct.type ? defaultProduct.type : selectedIndex;
              selectedIndex = selectedIndex > 200 ? 200 : selectedIndex;
            }
            defaultProduct.setQuantity(selectedIndex);
          }
        }

        // When the product has no SKU key, both the cart key and the SKU key are filled from the
        // session's saved address.
        if (defaultProduct.getSkuKey() == null ||
            "".equals(defaultProduct.getSkuKey())) {
          defaultProduct.setCartKey(SessionManager.getInstance().getAddress().getAddressIds());
          defaultProduct.setSkuKey(SessionManager.getInstance().getAddress().getFullAddress(null));
        }

        adapter.setProductInfo(this.product);

        // A new dialog is built on every call so that it reflects the current default product's
        // data and quantity.
        chooseModelDialog = new ProductDetailChooseModelDialog(getActivity());
        chooseModelDialog.setListener(chooseModelListener);
        chooseModelDialog.bind(defaultProduct.description, defaultProduct.remark, defaultProduct.status, defaultProduct.type,
                defaultProduct.getQuantity(), this.product
        );

        adapter.setProductSpec(defaultProduct);
        adapter.notifyDataSetChanged();

      }
    }
  }

  public void setPromotions(CommentListRequest commentRequest) {
    this.commentRequest = commentRequest;
    refreshExtras();
  }

  public void setSpecs(TagListRequest tagRequest) {
    this.tagRequest = tagRequest;
    refreshExtras();
  }

  public void setDetailCallback(ProductDetailsActivity.ShowType showType) {

    this.showType = showType;
    if (null != adapter) {
      adapter.setActivityListener(this.showType);
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * A null or empty result becomes a new empty list, so the adapter never gets null.
   */
  public void setCoupons(ArrayList<Coupon> result) {

    if (null != result && result.size() > 0) {
      comments = result;
    }
    else {
      comments = new ArrayList<>();
    }
    if (null != adapter) {
      adapter.setExtraList(comments);
      adapter.notifyDataSetChanged();
    }
  }

  public void setRecommend(List<ProductSummary> recommendLoader) {

    if (null != adapter) {
      adapter.setMaybeLikeList(recommendLoader);
      adapter.notifyDataSetChanged();
    }
  }

  public void setSelectedCode(String selectedCode) {
    this.selectedCode = selectedCode;
  }

  public void setDeliveryInfo(String info) {

    if (null != adapter) {
      adapter.setServiceTitle(info);
      adapter.notifyDataSetChanged();
    }
  }

  public void playSlideUp() {

    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.product_detail_down_to_up);
    animation.setAnimationListener(new AnimationEndListener());
    recyclerView.startAnimation(animation);
  }

  public boolean isDetailExpanded() {
    return null != adapter ? adapter.isHidden() : false;
  }

  public void expandDetail() {
    if (null != adapter) {
      adapter.setHidden(true);
      adapter.notifyDataSetChanged();
    }
  }

  public void collapseDetail() {
    if (null != adapter) {
      adapter.setHidden(false);
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // 4097 matches the coupon screen started in CouponListener and carries the updated list under
    // "coupons"; 4098 matches SelectProvinceActivity started in AddressListener.
    if (requestCode == 4097) {
      if (resultCode == Activity.RESULT_OK) {
        Bundle bundle = intent.getExtras();
        if (null != bundle) {
          setCoupons((ArrayList<Coupon>) bundle.getSerializable("coupons"));
        }
      }
    }
    else if (requestCode == 4098) {
      if (resultCode == Activity.RESULT_OK) {
        SortableItem province = (SortableItem) intent.getSerializableExtra("province");
        SortableItem city = (SortableItem) intent.getSerializableExtra("city");
        SortableItem district = (SortableItem) intent.getSerializableExtra("area");
        // Names are joined with no separator for display, and codes with commas; for example,
        // codes 11, 1101 and 110101 give "11,1101,110101".
        String areaId = province.name + city.name + district.name;
        String areaModel = province.code + "," + city.code + "," + district.code;

        adapter.setDescriptionText(areaId);
        adapter.updateModeText(areaModel);

      }
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_product_detail, container, false);
    initViews(v);
    // These reads need the host to be a ProductDetailsActivity; product is set before
    // setProductInfo so the adapter sees it at once.
    product = ((ProductDetailsActivity) this.getActivity()).getProductGroup();
    tagRequest = ((ProductDetailsActivity) this.getActivity()).getCollectSource();
    commentRequest = ((ProductDetailsActivity) this.getActivity()).getPresellSource();

    if (null != product) {
      setProductInfo(product, false);
    }

    // 获取默认的优惠券
    CouponListRequest couponSource = ((ProductDetailsActivity) this.getActivity()).getJustBuySource();
    if (null != couponSource) {
      comments = couponSource.getCoupons();
      setCoupons(comments);
    }

    // 获取客户服务
    ServiceSupportLoader cartSource = ((ProductDetailsActivity) this.getActivity()).getCartSource();
    if (null != cartSource) {
      String content = cartSource.createRequest();
      adapter.setServiceTitle(content);
    }

    // 获取猜你喜欢
    RecommendLoader commentSource = ((ProductDetailsActivity) this.getActivity()).getCommentSource();
    if (null != commentSource) {
      List<ProductSummary> summaryList = commentSource.createRequest();
      // Keeps at most the first four recommendations; for example, ten results show items 0 to 3.
      List<ProductSummary> supList = summaryList.size() > 4 ? summaryList.subList(0, 4) : summaryList;
      adapter.setMaybeLikeList(supList);
    }

    // Expand states are kept on the activity by ParameterListener and ServiceListener, so they
    // survive when this view is rebuilt.
    boolean pendingFlag = ((ProductDetailsActivity) this.getActivity()).isPendingFlag();
    adapter.setParameterExpanded(pendingFlag);

    boolean pendingFlag2 = ((ProductDetailsActivity) this.getActivity()).isPendingFlag2();
    adapter.setServiceExpanded(pendingFlag2);

    refreshExtras();
    return v;
  }

  @Override
  public void onResume() {

    super.onResume();

    // Returning to the page always leaves the detail section collapsed, then redraws the adapter.
    if (isDetailExpanded()) {
      collapseDetail();
    }
    adapter.notifyDataSetChanged();
  }

  private class ReportListener
      implements TrialReportHolder.ReportClickListener {

    @Override
    public void onReportClick(long reportId) {
      // The report id is appended as the f_id_report query value, for example 42 gives
      // f_id_report=42.
      String url = "https://www.mall.example/trial/index/report_detail?f_id_report=" + reportId;
      WebPageActivity.start(getActivity(), url);
    }
  }

  /**
   * 猜你喜欢监听
   */
  private class LikeGoodsListener
      implements MaybeLikeViewHolder.MaybeLikeCallback {

    @Override
    public void onItemClick(ProductSummary item) {

      // Logs the item's endTime as the event value, then opens the clicked product with a show
      // type chosen by whether it has a video.
      StatisticManager.logEventWithLong(ProductFragment.class, "GOODS_DETAIL_PAGE_GOODS_YOU_LIKE",
          item.endTime);
      ProductDetailsActivity.ShowType type = ProductDetailsActivity.getShowType(item.hasVideo(), false);
      ProductDetailsActivity.start(getActivity(), item.productId, type, false);
    }
  }

  /**
   * 客户服务监听
   */
  private class ServiceListener
      implements ServiceDetailHolder.ServiceExpandListener {

    @Override
    public void onExpandChanged(boolean expanded) {

      StatisticManager.logEvent(ProductFragment.class, "GOODS_DETAIL_PAGE_SERVICE");
      ((ProductDetailsActivity) getActivity()).setPendingFlag2(expanded);
      adapter.setServiceExpanded(expanded);
    }
  }

  /**
   * 商品参数监听
   */
  private class ParameterListener
      implements ParameterViewHolder.ParameterCallback {

    @Override
    public void onExpandChanged(boolean expanded) {
      StatisticManager.logEvent(ProductFragment.class, "GOODS_DETAIL_PAGE_GOODS_PARAMETER");
      ((ProductDetailsActivity) getActivity()).setPendingFlag(expanded);
      adapter.setParameterExpanded(expanded);
    }
  }

  /**
   * 商品图片点击监听
   */
  private class PhotoListener
      implements BannerViewHolder.BannerCallback {

    /**
     * Skips null attributes and attributes whose unit is null, but the loop index still sets
     * distributorId. For example, [a, null, c] gives two items with ids 0 and 2.
     */
    private ArrayList<ProductSku> toPhotoItems(List<ProductAttribute> list) {

      ArrayList<ProductSku> items = new ArrayList<>();

      for (int i = 0; i < list.size(); i++) {
        ProductAttribute attribute = list.get(i);
        ProductSku sku = new ProductSku();
        sku.distributorId = i;
        if (null != attribute && null != attribute.unit) {
          sku.skuImage = attribute.unit;
          items.add(sku);
        }
      }
      return items;
    }

    @Override
    public void onImageClick(List<ProductAttribute> productAttributes, int position) {
      // 需要把 List<ProductAttribute> 转化成 ArrayList<ProductSku>
      ArrayList<ProductSku> res = toPhotoItems(productAttributes);
      PhotoDisplayActivity.start(getActivity(), res, position);
    }
  }

  private class CommentListener
      implements CommentViewHolder.CommentCallback {

    @Override
    public void onMoreClick() {
      // Moves the host activity to page 2.
      StatisticManager.logEvent(ProductFragment.class, "GOODS_DETAIL_PAGE_LOOK_ALL_COMMENT");
      ((ProductDetailsActivity) getActivity()).setCurrentPage(2, true);
    }
  }

  private class AddressListener
      implements DeliveryViewHolder.DeliveryCallback {

    @Override
    public void onChooseModel() {
      // The dialog exists only after setProductInfo has run with a non-null product.
      if (null != chooseModelDialog) {
        chooseModelDialog.show();
      }
    }

    @Override
    public void onSendTo() {
      StatisticManager.logEvent(ProductFragment.class, "GOODS_DETAIL_PAGE_SELECT_ADDRESS");
      SelectProvinceActivity.start(getActivity(), 4098, false);
    }
  }

  private class CouponListener
      implements ProductDetailInfoHolder.ProductDetailListener {

    @Override
    public void onCouponsClick() {
      StatisticManager.logEvent(ProductFragment.class, "GOODS_DETAIL_PAGE_GET_COUPONS");
      // Passes the current coupons and the activity's coupon source; the edited list returns
      // through onActivityResult under code 4097.
      CouponListRequest request = ((ProductDetailsActivity) getActivity()).getJustBuySource();
      GetCouponActivity.start(getActivity(), comments,
          request, 4097);
    }

    @Override
    public void onSellPointClick(ProductDetail product) {
      if (!TextUtils.isEmpty(product.skuCode)) {
        UrlRouter.openLink((Object) getActivity(), product.skuCode);
      }
    }

    @Override
    public void onPromotionClick(List<ProductOption> list) {
      ShowSalesPromotionDialog dialog = new ShowSalesPromotionDialog(getActivity());
      dialog.setPromotions(list);
      dialog.show();
    }

    @Override
    public void onRefresh() {
      ((ProductDetailsActivity) getActivity()).switchProduct(selectedCode);
    }

  }

  private class ChooseModelListener
      implements ProductDetailChooseModelDialog.ModelChooseListener {

    @Override
    public void onColorDeselected() {
      StatisticManager.logEvent(ProductFragment.class, "GOODS_DETAIL_PAGE_SELECT_GOODS_COLOR");
    }

    @Override
    public void onConfirm(String commodityCode, String modelName,
                  String modelDescription, int quantity) {

      // Stores the chosen quantity before branching, so it survives a product switch and is
      // clamped by the next setProductInfo. Throws if selectedCode is still null.
      chooseModelDialog.dismiss();

      selectedIndex = quantity;

      if (selectedCode.equals(commodityCode)) {

        // 当前的选择和上次一致
        ProductDetail defaultProduct = product.productsById.get(productId);
        defaultProduct.setQuantity(selectedIndex);
        adapter.setProductSpec(defaultProduct);
      }
      else {

        selectedCode = commodityCode;

        ((ProductDetailsActivity) getActivity()).switchProduct(selectedCode);
      }

    }

    @Override
    public void onModelDeselected() {
      StatisticManager.logEvent(ProductFragment.class, "GOODS_DETAIL_PAGE_SELECT_GOODS_CAPACITY");
    }

    @Override
    public void onIncrease() {
      StatisticManager.logEvent(ProductFragment.class, "GOODS_DETAIL_PAGE_INCREASE_GOODS_NUM");
    }

    @Override
    public void onDecrease() {
      StatisticManager.logEvent(ProductFragment.class, "GOODS_DETAIL_PAGE_DECREASE_GOODS_NUM");
    }
  }

  private class ScrollListener
      extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

      Activity activity = getActivity();
      // Each scroll clears the pager's no-scroll flag, so swiping between pages is enabled again.
      if (activity instanceof ProductDetailsActivity) {
        ProductDetailsActivity pda = (ProductDetailsActivity) activity;
        pda.getPager().setNoScroll(false);
      }
      super.onScrolled(recyclerView, dx, dy);
    }
  }

  private class AnimationEndListener
      implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      ((ProductDetailsActivity) getActivity()).setCurrentPage(1, true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
  }
}
