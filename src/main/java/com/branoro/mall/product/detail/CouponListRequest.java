/*
 * Fetches the coupons that apply to a product and parses them into Coupon objects. Callers set
 * five identifiers through setParams or the public fields; createBaseRequest sends whatever values
 * they hold at that time as query parameters. parseResponse records the result code and message,
 * then rebuilds the coupon list from "data.couponList". getCoupons returns that list, or an empty
 * one if nothing was parsed.
 */
package com.branoro.mall.product.detail;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.GetRequest;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;
import com.branoro.mall.product.model.Coupon;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponListRequest extends BaseDataSource {
    /**
     * These public fields can also be assigned directly instead of through setParams, since
     * createBaseRequest reads them as they stand.
     */
    public String itemId;
    public long distributorId;
    public long categoryId;
    public long icId;
    public long skuProperty;
    /**
     * This is null until the first parse or getCoupons call, and each parse replaces it.
     */
    private ArrayList<Coupon> coupons;

    public CouponListRequest(Context context, DataSourceListener listener) {
        super(context, listener);
        disableCacheWrite();
        enableLogoutOnError();
    }

    /**
     * Creates the list lazily, so callers never receive null.
     */
    public ArrayList<Coupon> getCoupons() {
        if (coupons == null) {
            coupons = new ArrayList<Coupon>();
        }
        return coupons;
    }

    @Override
    protected void parseResponse(String responseText) throws JSONException {
        JSONObject obj = new JSONObject(responseText);
        int errorCode = JsonUtils.getErrorCode(obj);
        String message = JsonUtils.getErrorMessage(obj);
        setResultCode(errorCode);
        setLoadKey(message);
        // A fresh list for every reply. Coupons from an earlier call are dropped, and the list
        // stays empty when "data" or "couponList" is missing.
        coupons = new ArrayList<Coupon>();
        JSONObject data = obj.optJSONObject("data");
        if (data != null) {
            JSONArray array = data.optJSONArray("couponList");
            if (array != null) {
                for (int i = 0; i < array.length(); ++i) {
                    // A non-object element makes getJSONObject throw a JSONException, which ends
                    // the parse partway through.
                    JSONObject wrappCoupon = array.getJSONObject(i);
                    if (wrappCoupon != null) {
                        Coupon coupon = new Coupon();
                        // Every field is read with an opt method, so a missing numeric key reads
                        // as 0 instead of failing.
                        coupon.colorType = wrappCoupon.optInt("nColorType");
                        coupon.batchId = wrappCoupon.optInt("nCouponBatchId");
                        coupon.title = wrappCoupon.optString("strCouponTitle");
                        coupon.detail = wrappCoupon.optString("strCouponDetail");
                        coupon.method = wrappCoupon.optInt("nCouponMethod");
                        coupon.distributorId = wrappCoupon.optLong("lDistributorId");
                        coupon.expireInterval = wrappCoupon.optInt("nExpireInterval");
                        coupon.expireType = wrappCoupon.optInt("nExpireType");
                        coupon.maxDiscountRate = wrappCoupon.optInt("nMaxDiscountRate");
                        coupon.limitPrice = wrappCoupon.optInt("nLimitPrice");
                        coupon.obtainState = wrappCoupon.optInt("nObtainState");
                        coupon.maxDiscountFee = wrappCoupon.optInt("nMaxDiscountFee");
                        coupon.getType = wrappCoupon.optInt("nGetType");
                        coupon.limitNum = wrappCoupon.optInt("nLimitNum");
                        coupon.totalNum = wrappCoupon.optInt("nTotalNum");
                        coupon.alreadyObtain = wrappCoupon.optInt("nAlreadyObtain");
                        coupon.couponType = wrappCoupon.optInt("nCouponType");
                        coupon.expireTime = wrappCoupon.optLong("lExpireTime");
                        coupon.startTime = wrappCoupon.optLong("lStartTime");
                        coupon.obtainId = wrappCoupon.optLong("lObtainId");
                        coupon.obtainExpireTime = wrappCoupon.optLong("lObtainExpireTime");
                        coupon.obtainExpireState = wrappCoupon.optLong("nObtainExpireState");
                        coupons.add(coupon);
                    }
                }
            }
        }
    }

    /**
     * The parameter order (itemId, icId, distributorId, categoryId, skuProperty) differs from the
     * field declaration order. Callers must match it, because all four ids are longs and a swap
     * would not be caught at compile time.
     */
    public void setParams(String itemId, long icId, long distributorId,
                          long categoryId, long skuProperty) {
        this.itemId = itemId;
        this.icId = icId;
        this.distributorId = distributorId;
        this.categoryId = categoryId;
        this.skuProperty = skuProperty;
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/midea_app/app_detail/get_coupon_list");
        // All five identifiers are sent on every call, including zeros for any that were never
        // set.
        GetRequest request = new GetRequest(url);
        request.addParam("itemid", itemId);
        request.addParam("icid", icId);
        request.addParam("distributorid", distributorId);
        request.addParam("categoryid", categoryId);
        request.addParam("skuproperty", skuProperty);
        return request;
    }
}
