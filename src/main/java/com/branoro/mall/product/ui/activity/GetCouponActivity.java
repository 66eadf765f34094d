/*
 * Shows a list of coupons passed in by the caller, lets the user claim one, and hands the possibly
 * updated list back as the activity result. A coupon click either sends a UserCouponRequest for it
 * or, when no user is logged in, opens login and retries the claim in onActivityResult. Both
 * requests report to the one callback field, which tells them apart by type. A finished claim
 * updates the clicked coupon locally and then reloads the whole list with the CouponListRequest,
 * whose data replaces the contents of the coupons list the adapter shows. Leaving by the title bar
 * button or the back key sets RESULT_OK with that list before finishing.
 */
package com.branoro.mall.product.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.product.detail.CouponListRequest;
import com.branoro.mall.product.detail.UserCouponRequest;
import com.branoro.mall.product.model.Coupon;
import com.branoro.mall.product.ui.adapter.CouponAdapter;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.ui.activity.LoginActivity;
import com.branoro.mall.util2.ClickUtils;
import com.branoro.mall.util2.ScreenUtils;
import com.branoro.mall.util2.ToastUtils;

import java.util.ArrayList;

public class GetCouponActivity extends BaseActivity{

    private static final String TAG = GetCouponActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private TitleBarView titleBar;
    private CouponAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * The one list handed to the adapter; later reloads refill it in place, so the adapter sees
     * them without being given a new list, and the same list is returned to the caller.
     */
    private ArrayList<Coupon> coupons;
    /**
     * These query values are copied from the starting CouponListRequest and sent again on every
     * list reload after a claim.
     */
    private long skuProperty;
    private long categoryId;
    private long icId;
    private long distributorId;
    private String itemId;
    private UserCouponRequest getCouponSource;
    private CouponListRequest couponSource;
    /**
     * Coupon last clicked; both the claim callback and the post-login retry act on it, so it must
     * be set before either runs.
     */
    private Coupon selectedCoupon;
    /**
     * onActivityResult matches on this code to retry the pending claim after login.
     */
    private final int LOGIN_REQUEST_CODE = 1;

    /**
     * start activity
     */
    public static void start(Activity activity, ArrayList<Coupon> coupons, CouponListRequest couponListRequest, int requestCode){
        // Keys written here must match the ones initData reads, and only the request's fields
        // travel, not the request object. The caller later gets the list back in its
        // onActivityResult under the "coupons" key with the same request code.
        Intent intent = new Intent(activity, GetCouponActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("coupons", coupons);
        bundle.putString("itemid", couponListRequest.itemId);
        bundle.putLong("skuproperty", couponListRequest.skuProperty);
        bundle.putLong("icId", couponListRequest.icId);
        bundle.putLong("distributorId", couponListRequest.distributorId);
        bundle.putLong("categoryId", couponListRequest.categoryId);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_coupon);
        ScreenUtils.setDefaultStatusBarColor(this);
        // initViews must run before initData, which uses the recyclerView looked up here.
        initViews();
        initPending();
        initData();
    }

    private void initViews(){
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(R.string.product_detail_get_coupon);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Double clicks are dropped, so the result is set and finish is called once.
                if(!ClickUtils.isDoubleClick()) {
                    setCouponResult();
                    finish();
                }
            }
        });
    }

    private void initPending(){
    }

    private void initData(){
        Bundle bundle = getIntent().getExtras();
        // Without extras the fields keep their defaults: coupons stays null and the numeric ids
        // stay 0.
        if(bundle != null){
            coupons = (ArrayList<Coupon>) bundle.getSerializable("coupons");
            itemId = bundle.getString("itemid");
            categoryId = bundle.getLong("categoryId", 0);
            skuProperty = bundle.getLong("skuproperty", 0);
            icId = bundle.getLong("icId", 0);
            distributorId = bundle.getLong("distributorId", 0);
        }

        // Both requests share the callback, which dispatches on the request type.
        getCouponSource = new UserCouponRequest(this, callback);
        couponSource = new CouponListRequest(this, callback);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CouponAdapter();
        adapter.setCoupons(coupons);
        adapter.setListener(new CouponAdapter.CouponClickListener() {
            @Override
            public void onCouponClick(Coupon coupon) {
                selectedCoupon = coupon;
                // Clicks repeated within the 2000 given to ClickUtils are dropped; the rest claim
                // at once when logged in, otherwise go through login first.
                if(!ClickUtils.isRepeatWithin(2000)){
                    if(UserManager.isLoggedIn()) {
                        showLoadingText("");
                        // The claim is identified by the coupon's obtainId; the loading indicator
                        // shown above is dismissed in either callback method.
                        getCouponSource.setObtainId(coupon.obtainId);
                        getCouponSource.load(BaseDataSource.LoadType.Network);
                    }else{
                        LoginActivity.startForResult(GetCouponActivity.this, LOGIN_REQUEST_CODE, "");
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    /**
     * Puts the current coupons list, with local claim updates and any reload, into the result;
     * both exit paths call this before finish.
     */
    private void setCouponResult(){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("coupons", coupons);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
    }

    private DataSourceListener callback = new DataSourceListener() {
        @Override
        public void onDataChanged(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType) {
            // Loading is dismissed first for either request type, and a claim then starts a list
            // reload without showing loading again.
            dismissLoading();
            if(dataSource instanceof UserCouponRequest){
                if(!dataSource.hasError()) {
                    ToastUtils.showToast(GetCouponActivity.this, getString(R.string.get_coupon_tip_success));
                    // Local update so the row can change before the reload arrives. With limitNum
                    // 2 and alreadyObtain 1, a success makes it 2, which reaches the limit and
                    // sets obtainState to 3; a limitNum of 0 sets state 3 after any success.
                    selectedCoupon.alreadyObtain += 1;
                    if(selectedCoupon.limitNum == 0 || selectedCoupon.alreadyObtain >= selectedCoupon.limitNum){
                        selectedCoupon.obtainState = 3;
                    }
                }else{
                    // One result code gets its own string resource; any other error shows the
                    // request's load key as the toast text.
                    if(dataSource.getResultCode() == 549064738){//已领完
                        ToastUtils.showToast(GetCouponActivity.this, getString(R.string.get_coupon_tip_over));
                    }else{
                        ToastUtils.showToast(GetCouponActivity.this, dataSource.getLoadKey());
                    }
                }

                //更新优惠券列表
                couponSource.setParams(itemId, icId, distributorId, categoryId, skuProperty);
                // The list is reloaded after success and failure alike, so the screen picks up the
                // server's counts either way.
                couponSource.load(BaseDataSource.LoadType.Network);
            }else if(dataSource instanceof CouponListRequest){
                if(!dataSource.hasError()){
                    ArrayList<Coupon> data = couponSource.getCoupons();
                    // A null or empty reload leaves the current list as it is; a non-empty one
                    // replaces its contents in place.
                    if(data != null && data.size() > 0) {
                        coupons.clear();
                        coupons.addAll(couponSource.getCoupons());
                    }

                    //刷新优惠券列表
                    adapter.notifyDataSetChanged();
                }else{
                    ToastUtils.showToast(GetCouponActivity.this, getString(R.string.get_coupon_refresh_fail));
                }
            }
        }

        @Override
        public void onError(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType, int resultCode) {
            // An error from either request ends the loading state and shows a toast chosen by
            // resultCode.
            dismissLoading();
            ToastUtils.showCustomToastRes(GetCouponActivity.this, resultCode);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the result is set before finishing; other keys get the
        // default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            setCouponResult();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login retries the claim of the coupon clicked before login; a
        // cancelled login does nothing.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case LOGIN_REQUEST_CODE:
                    showLoadingText("");
                    getCouponSource.setObtainId(selectedCoupon.obtainId);
                    getCouponSource.load(BaseDataSource.LoadType.Network);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
