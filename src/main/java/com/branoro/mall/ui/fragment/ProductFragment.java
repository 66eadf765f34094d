/*
 * Main product detail tab: a RecyclerView inside a pull-to-refresh, load-more layout, driven by a
 * ProductDetailAdapter that receives product, coupon, delivery, parameter, comment and promotion
 * data through setters. onCreateView builds the views and listeners, then pulls whatever data the
 * host ProductDetailsActivity already holds. The public setters let the activity push later
 * results, each skipping work while the adapter is null and otherwise calling adapter.notifyDataSetChanged(). Comment
 * data needs both commentPage and commentList before it is bound, and onActivityResult takes
 * requests 4097 and 4098, which carry coupons and a province, city and area.
 */
package com.branoro.mall.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.datasource.SkuSource;
import com.branoro.mall.datasource.model.Area;
import com.branoro.mall.datasource.model.Promotion;
import com.branoro.mall.ui.activity.ProductDetailsActivity;
import com.branoro.mall.ui.common.BaseFragment;
import com.branoro.mall.ui.dialog.ProductDetailChooseModelDialog;
import com.branoro.mall.ui.view.PtrLoadMoreMideaLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情Fragment
 *
 */
public class ProductFragment extends BaseFragment {
    private static final String TAG = ProductFragment.class.getSimpleName();

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Holds the CommentDataSource returned by the activity's getRecommendDataSource.
     */
    private com.branoro.mall.datasource.CommentDataSource commentPage;
    com.branoro.mall.ui.adapter.ProductDetailAdapter adapter;
    long productId;
    com.branoro.mall.datasource.model.ProductDetail productDetail;
    /**
     * Holds the activity's PriceDataSource; it goes with commentPage into adapter.setCommentData.
     */
    private com.branoro.mall.datasource.PriceDataSource commentList;
    private String address;
    ArrayList coupons;
    /**
     * Kept in fields so values set before onCreateView reach the adapter when initViews creates
     * it.
     */
    private boolean showSpecial;
    private boolean showRecommended;
    /**
     * Starts at 0; in this file setProductDetail only ever lowers it.
     */
    int quantity;
    private PtrLoadMoreMideaLayout refreshLayout;
    private com.branoro.mall.ui.adapter.OnProductActionListener adapterListener = new ProductActionHandler(this);

    ProductDetailChooseModelDialog chooseModelDialog;
    private ChooseModelListener chooseModelListener;

    private void initViews(View rootView) {

        refreshLayout = (PtrLoadMoreMideaLayout) rootView.findViewById(R.id.viewRefreshLayout);
        refreshLayout.setFooterViewLayoutResource(R.layout.view_product_detail_load_more);
        refreshLayout.setPtrHandler(new ProductRefreshHandler(this));

        chooseModelListener = new ChooseModelListener(this);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.product_detail_content);
        recyclerView.addOnScrollListener(new ProductScrollListener(this));
        // The adapter is created here, so every setter that checks for a null adapter does nothing
        // until onCreateView has run.
        adapter = new com.branoro.mall.ui.adapter.ProductDetailAdapter();
        adapter.setShowSpecial(showSpecial);
        adapter.setShowRecommended(showRecommended);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        CreateOrderClickListener createOrderClickListener = new CreateOrderClickListener(this);

        BrandClickListener onBrandClickListener = new BrandClickListener(this);

        ServiceClickListener serviceClickListener = new ServiceClickListener(this);

        CouponClickListener coodClickListener = new CouponClickListener(this);

        PromotionClickListener promotionClickListener = new PromotionClickListener(this);

        RecommendClickListener brandClickListener = new RecommendClickListener(this);

        RecommendOperationClickListener onRecommendOperationClickListener = new RecommendOperationClickListener(this);

        BuyClickListener onBuyClick = new BuyClickListener(this);

        adapter.setListeners(createOrderClickListener, onBrandClickListener, serviceClickListener, coodClickListener,
                promotionClickListener, brandClickListener, onRecommendOperationClickListener, adapterListener, onBuyClick);

    }

    private void bindCommentData() {
        // Binds only when both comment sources and the adapter are present, so setCommentPage and
        // setCommentList may arrive in either order; onCreateView repeats the attempt once the
        // adapter exists.
        if (commentPage != null && commentList != null && adapter != null) {
            adapter.setCommentData(commentPage, commentList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 列表上滑动画
     */
    public void slideUp() {
        Animation animation = AnimationUtils
                .loadAnimation(getActivity(), R.anim.product_detail_down_to_up);
        animation.setAnimationListener(new SlideUpAnimationListener(this));
        // Assumes onCreateView has run; before that recyclerView is null.
        recyclerView.startAnimation(animation);


    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setProductDetail(com.branoro.mall.datasource.model.ProductDetail productDetail, boolean scrollToTop) {
        // Returns without storing anything while the fragment is not attached to an activity or
        // its views are not yet created.
        if (getActivity() == null || adapter == null) {
            return;
        }

        // onCreateView passes false, so the first bind keeps the current position.
        if (scrollToTop) {
            layoutManager.scrollToPosition(0);
        }
        this.productDetail = productDetail;

        if (productDetail != null) {
            final com.branoro.mall.datasource.model.Product product = productDetail.getProduct();
            // Throws if getProduct returns null, since id is read straight away.
            productId = product.id;

            // 设置默认商品数量，不超过限购数量或库存
            if (product.getStatus() == 1 && quantity > 1 && product.stock > 0) {
                if (product.purchaseLimit > 0) {
                    quantity = quantity > product.purchaseLimit ? product.purchaseLimit : quantity;
                } else {
                    quantity = quantity > product.stock ? product.stock : quantity;
                    quantity = quantity > 200 ? 200 : quantity;
                }
                product.setQuantity(quantity);
            }

            //未选择收货地址省市区时赋予默认值
            if (product.getAreaIds() == null || "".equals(product.getAreaIds())) {
                // A non-empty saved provinceId in the private "address" preferences wins.
                // Otherwise default names from string resources are turned into ids through the
                // app's area manager.
                SharedPreferences prefs = getActivity().getSharedPreferences("address", Context.MODE_PRIVATE);
                String provinceId = prefs.getString("provinceId", "");
                if (!"".equals(provinceId)) {
                    String provinceName = prefs.getString("provinceName", "");
                    String cityId = prefs.getString("cityId", "");
                    String cityName = prefs.getString("cityName", "");
                    // The other keys default to empty, so a saved province with no city or area
                    // ids yields ids such as "1,,".
                    String areaId = prefs.getString("areaId", "");

                    String areaName = prefs.getString("areaName", "");
                    address = provinceName + cityName + areaName;
                    // Ids are joined with commas in province, city, area order, for example
                    // "1,2,3", the same format onActivityResult builds.
                    product.setAreaIds(provinceId + "," + cityId + "," + areaId);
                } else {
                    String provinceName = getResources().getString(R.string.product_detail_default_province);
                    String cityName = getResources().getString(R.string.product_detail_default_city);
                    String areaName = getResources().getString(R.string.product_detail_default_area);
                    address = provinceName + cityName + areaName;
                    product.setAreaIds(App.getInstance().getAreaManager()
                            .findAreaIds(provinceName, cityName, areaName, ","));
                }


                // address is only recomputed when the product had no area ids; otherwise the field
                // keeps its previous value.
                product.setAddress(address);
            }

            adapter.setProductInfo(product, productDetail.skuInfo, productDetail.baseInfo, productDetail.extraInfo);

            // 初始化选择模式
            // 商品规格
            chooseModelDialog = new ProductDetailChooseModelDialog(getActivity());
            chooseModelDialog.setOnSelectListener(chooseModelListener);
            chooseModelDialog.bindData(product.colors, product.specs, product.purchaseLimit, product.stock, product.getStatus(), productDetail);
            adapter.setProduct(product);
            adapter.notifyDataSetChanged();
        }
    }

    public void setPromotion(Promotion promotion) {
        if (adapter != null) {
            adapter.setPromotion(promotion);
            adapter.notifyDataSetChanged();
        }
    }

    public void setCommentPage(com.branoro.mall.datasource.CommentDataSource commentPage) {
        this.commentPage = commentPage;

        bindCommentData();
    }

    public void setCommentList(com.branoro.mall.datasource.PriceDataSource commentList) {
        this.commentList = commentList;

        bindCommentData();
    }

    public void setCoupons(ArrayList coupons) {
        // Null or empty input becomes a fresh empty list, so coupons is never null after this
        // call.
        if (coupons != null && coupons.size() > 0) {
            this.coupons = coupons;
        } else {
            this.coupons = new ArrayList();
        }

        if (adapter != null) {
            adapter.setCoupons(this.coupons);
            adapter.notifyDataSetChanged();
        }
    }

    public void setDetailList(List detailList) {
        if (adapter != null) {
            // Unlike onCreateView, this passes the list uncut, without the four-item limit.
            adapter.setDetails(detailList);
            adapter.notifyDataSetChanged();
        }
    }

    public void setShowSpecial(boolean showSpecial) {
        this.showSpecial = showSpecial;

        if (adapter != null) {
            adapter.setShowSpecial(showSpecial);
            adapter.notifyDataSetChanged();
        }
    }

    public void setDeliveryText(String deliveryText) {
        if (adapter != null) {
            adapter.setDeliveryText(deliveryText);
            adapter.notifyDataSetChanged();
        }
    }

    public void setShowRecommended(boolean showRecommended) {
        this.showRecommended = showRecommended;

        if (adapter != null) {
            adapter.setShowRecommended(showRecommended);
            adapter.notifyDataSetChanged();
        }

    }

    public boolean hasChosenModel() {
        // False until the adapter exists.
        return adapter != null ? adapter.isModelChosen() : false;
    }

    public void showLoading() {
        if (adapter != null) {
            adapter.setLoading(true);
            adapter.notifyDataSetChanged();
        }
    }

    public void hideLoading() {
        if (adapter != null) {
            adapter.setLoading(false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 4097 returns a serializable "coupons" list in the extras; it goes through
        // setCoupons, so a missing list becomes empty.
        if (requestCode == 4097) {
            if (resultCode == getActivity().RESULT_OK) {
                // 获取最新的优惠券以及各个已有优惠券的领取状态
                Bundle bundle = data.getExtras();

                if (null != bundle) {
                    ArrayList coupons = (ArrayList) bundle.getSerializable("coupons");
                    setCoupons(coupons);
                }
            }
        } else if (requestCode == 4098 && resultCode == getActivity().RESULT_OK) {
            Area province = (Area) data.getSerializableExtra("province");
            Area city = (Area) data.getSerializableExtra("city");
            Area area = (Area) data.getSerializableExtra("area");
            String addressText = province.name + city.name + area.name;
            String address1 = province.id + ","
                    + city.id + ","
                    + area.id;
            adapter.setAddress(addressText);
            adapter.setAreaIds(address1);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product_detail, container, false);

        initViews(rootView);

        // Read after initViews so the adapter exists; setProductDetail then binds without
        // scrolling.
        productDetail = ((ProductDetailsActivity) getActivity()).getProductDataHolder();
        commentList = ((ProductDetailsActivity) getActivity()).getPriceDataSource();
        commentPage = ((ProductDetailsActivity) getActivity()).getRecommendDataSource();
        if (productDetail != null) {
            setProductDetail(productDetail, false);
        }

        // 获取优惠券
        SkuSource skuSource = ((ProductDetailsActivity) getActivity()).getSkuDataSource();
        if (skuSource != null) {
            // When this list is null or empty, setCoupons replaces the field with a fresh list.
            coupons = skuSource.getCoupons();
            setCoupons(coupons);
        }

        // 获取运送时效
        com.branoro.mall.datasource.DeliveryDataSource commentSource = ((ProductDetailsActivity) getActivity()).getCommentDataSource();
        if (commentSource != null) {
            String deliveryText = commentSource.getDeliveryText();
            // Set directly without calling adapter.notifyDataSetChanged().
            adapter.setDeliveryText(deliveryText);
        }

        // 获取参数，最多显示4条
        com.branoro.mall.datasource.DetailDataSource detailSource = ((ProductDetailsActivity) getActivity()).getDetailDataSource();
        if (detailSource != null) {
            List detailList = detailSource.getDetails();
            if (detailList.size() > 4) {
                // subList returns a view over the data source's list, so six details become the
                // first four.
                detailList = detailList.subList(0, 4);
            }
            adapter.setDetails(detailList);
        }

        // These two flags are read only here, at view creation.
        boolean isPresell = ((ProductDetailsActivity) getActivity()).isPresell();
        adapter.setPresell(isPresell);
        boolean isBuyItNow = ((ProductDetailsActivity) getActivity()).isBuyItNow();
        adapter.setBuyItNow(isBuyItNow);

        // Final attempt to bind comments, now that commentPage and commentList have been fetched
        // above.
        bindCommentData();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading is cleared on resume only once a model is chosen, but the adapter is notified
        // either way.
        if (hasChosenModel()) {
            hideLoading();
        }
        adapter.notifyDataSetChanged();
    }
}
