/*
 * Lists the coupons passed in by the caller and hands the list back when the user leaves with the
 * back key. start serialises the coupon list and five identifiers from the given SkuSource into
 * intent extras, then starts this screen for a result. initContent reads those extras back, builds
 * coupon and sku data sources that share one callback, and binds the list to a vertical
 * RecyclerView. When a child activity returns RESULT_OK with request code 1, the coupons are
 * reloaded from the network. The back key sets RESULT_OK with the current list before finishing.
 */
package com.branoro.mall.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import com.branoro.mall.R;
import com.branoro.mall.datasource.CouponSource;
import com.branoro.mall.datasource.SkuSource;
import com.branoro.mall.datasource.base.DataCallback;
import com.branoro.mall.datasource.base.LoadType;
import com.branoro.mall.datasource.request.RequestType;
import com.branoro.mall.ui.adapter.CouponAdapter;
import com.branoro.mall.ui.common.BaseActivity;
import com.branoro.mall.ui.view.TitleBarView;
import com.branoro.mall.util.ScreenUtils;

import java.util.ArrayList;

/**
 * 领取优惠券页面
 * 
 */
public class GetCouponActivity extends BaseActivity
{

    private static final String TAG = GetCouponActivity.class.getSimpleName();

    private TitleBarView titleBar;

    private RecyclerView recyclerView;

    /**
     * The raw list received from the intent and handed back by returnResult; it stays null when
     * the intent carried no extras.
     */
    ArrayList coupons;

    CouponSource couponSource;

    SkuSource skuSource;

    CouponAdapter couponAdapter;

    RequestType requestType;

    private LinearLayoutManager layoutManager;

    /**
     * Only child results carrying this code, 1, trigger the network reload in onActivityResult; it
     * is independent of the request code the caller passes to start.
     */
    private final int activityRequestCode = 1;

    long skuId;
    
    long icId;
    
    long distributorId;
    
    long categoryId;
    
    long skuProperty;
    
    /**
     * A single callback instance is shared by both couponSource and skuSource.
     */
    private DataCallback sourceListener = new SectionClickHandler(this);

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(R.string.product_detail_get_coupon);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(new SectionPictureClickHandler(this));
    }

    public static void start(Activity activity, ArrayList coupons, SkuSource sku,
            int activityRequestCode) {
        Intent intent = new Intent(activity, GetCouponActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("coupons", coupons);
        
        bundle.putLong("skuId", sku.skuId);
        // Stored under the lower-case key "skuproperty", which initContent reads back with the
        // same spelling.
        bundle.putLong("skuproperty", sku.skuProperty);
        bundle.putLong("icId", sku.icId);
        bundle.putLong("distributorId", sku.distributorId);
        bundle.putLong("categoryId", sku.categoryId);
        
        intent.putExtras(bundle);
        // The caller's own request code is used here, not activityRequestCode.
        activity.startActivityForResult(intent, activityRequestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_coupon);

        ScreenUtils.init(this);

        initViews();
        setupEmpty();
        initContent();
    }

    private void setupEmpty() {
    }

    private void initContent() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            coupons = (ArrayList) extras.getSerializable("coupons");
            // Any missing key falls back to 0.
            skuId = extras.getLong("skuId", 0);
            categoryId = extras.getLong("categoryId", 0);
            skuProperty = extras.getLong("skuproperty", 0);
            icId = extras.getLong("icId", 0);
            distributorId = extras.getLong("distributorId", 0);
        }
        
        couponSource = new CouponSource(this, sourceListener);
        skuSource = new SkuSource(this, sourceListener);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        
        couponAdapter = new CouponAdapter();
        couponAdapter.setItems(coupons);
        couponAdapter.setListener(new LikeItemClickHandler(this));
        
        recyclerView.setAdapter(couponAdapter);
        couponAdapter.refresh();
    }
    
     /**
      * Only sets the result; the caller must still finish the activity, as onKeyDown does.
      */
     final void returnResult() {
         Intent intent = new Intent();
         Bundle bundle = new Bundle();
         bundle.putSerializable("coupons", coupons);
         intent.putExtras(bundle);
         setResult(Activity.RESULT_OK, intent);
     }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK && requestCode == activityRequestCode){
            // A loading text is shown before the reload, whose outcome arrives through
            // sourceListener.
            showLoadingText("");
            // 从网络重新加载优惠券
            couponSource.setParam(requestType.value);
            couponSource.load(LoadType.Network);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted so the result is set before finishing; returning true stops the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnResult();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
