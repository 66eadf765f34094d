/*
 * Queries one resource pool's goods. createBaseRequest sends the pool id and the wanted goods
 * count as GET parameters. parseResponse reads the "oPool" object into a PoolInfo from "oPoolInfo"
 * and into a Product list from "vecSkuList". The goods count is fixed at construction, but the
 * pool id comes only from setPoolId, so it must be set before the request is built or 0 is sent.
 * getPool may return null; getSkus never does, because it swaps a null list for an empty one.
 */
package com.branoro.mall.base.datasource;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.base.datasource.model.PoolInfo;
import com.branoro.mall.base.datasource.model.Product;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.GetRequest;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据poolId发起资源池查询的接口
 */
public class PoolGoodsRequest extends BaseDataSource {
    /**
     * Defaults to 0; read only when createBaseRequest builds the query.
     */
    private int poolId; // 资源池
    /**
     * Passed unchanged as the "goodsNum" parameter; no range check is made here.
     */
    private int goodsNum; // 商品数量

    private PoolInfo pool;
    private List<Product> skus;

    public PoolGoodsRequest(Context context, int goodsNum, DataSourceListener listener) {
        super(context, listener);
        this.goodsNum = goodsNum;
    }

    private PoolInfo parsePool(JSONObject object) {
        // A reply without pool info gives a null pool rather than one full of zeros.
        if (object == null) {
            return null;
        }

        PoolInfo pool = new PoolInfo();
        // Every numeric field uses an opt reader, so a missing or non-numeric key yields 0 instead
        // of an exception.
        pool.poolId = object.optLong("lPoolId");
        pool.poolName = JsonUtils.getStringOrNull(object, "strPoolName");
        pool.startTime = object.optLong("lStartTime");
        pool.endTime = object.optLong("lEndTime");
        pool.salesRatio = object.optInt("nSalesRatio");
        pool.clickRatio = object.optInt("nClickRatio");
        pool.buyRatio = object.optInt("nBuyRatio");
        pool.refreshInterval = object.optLong("nRefreshInterval");
        pool.stockWarning = object.optInt("nStockWarning");
        pool.showSkus = object.optInt("nShowSkus");
        pool.property = object.optInt("lProperty");
        pool.state = object.optInt("lState");
        pool.mtag = JsonUtils.getStringOrNull(object, "strMtag");
        pool.lastNums = object.optInt("nLastNums");
        return pool;
    }

    /**
     * 解析商品列表
     */
    private List<Product> parseSkus(JSONArray array) throws JSONException {
        // Null for an absent or empty array; getSkus later turns it into an empty list.
        if (array == null || array.length() < 1) {
            return null;
        }

        List<Product> list = new ArrayList<Product>();
        for (int i = 0; i < array.length(); i++) {
            // Throws JSONException if an entry is not an object, aborting parseResponse after pool
            // has already been assigned.
            JSONObject o = array.getJSONObject(i);
            // 解析一个商品
            Product p = new Product();
            p.fiid = o.optString("strFiid");
            p.poolId = o.optLong("lPoolId");
            p.disSkuId = o.optLong("lDisSkuId");
            p.skuId = o.optLong("lSkuId");
            p.itemCode = JsonUtils.getStringOrNull(o, "strItemCode");
            p.rank = o.optInt("nRank");
            p.score = o.optInt("nScore");
            p.rankTime = o.optLong("lRankTime");
            p.salesAmount = o.optInt("lSalesAmount");
            p.clickRate = o.optInt("lClickRate");
            p.buyRate = o.optInt("lBuyRate");
            p.stockNums = o.optInt("lStockNums");
            p.property = o.optInt("lProperty");
            p.state = o.optInt("lState");
            p.title = JsonUtils.getStringOrNull(o, "strDisSkuTitle");
            p.price = o.optInt("nSalePrice");
            p.skuProperty = JsonUtils.getStringOrNull(o, "strDisSkuProperty");
            // A product without pictures gets a null picUrls, not an empty list.
            p.picUrls = parsePicUrls(o.optJSONArray("vecPicInfos"));   // 解析picUrls
            p.detailUrl = JsonUtils.getStringOrNull(o, "strDetailUrl");
            p.commentUrl = JsonUtils.getStringOrNull(o, "strCommentUrl");
            p.presellTag = JsonUtils.getStringOrNull(o, "strPresellTag");
            p.presellProperty = JsonUtils.getStringOrNull(o, "presellProperty");
            p.presellActive = JsonUtils.getStringOrNull(o, "presellActive");
            // Tags become a List while tag colors become an array, so the two are reached through
            // different types.
            p.tags = JsonUtils.toStringList(o.optJSONArray("arrTag"));
            p.tagColors = JsonUtils.toStringArray(o.optJSONArray("arrTagColor"));
            // objSingleTag可能不存在
            JSONObject tag = o.optJSONObject("objSingleTag");
            if (tag != null) {
                p.singleTagValue = JsonUtils.getStringOrNull(tag, "tagValue");
                p.singleTagColor = JsonUtils.getStringOrNull(tag, "tagColor");
            }
            list.add(p);
        }
        return list;
    }

    /**
     * 解析图片链接
     */
    private List<String> parsePicUrls(JSONArray array) {
        if (array == null || array.length() < 1) {
            return null;
        }

        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            // One entry per array element, in array order, each taken from that element's "picUrl"
            // key.
            String url = JsonUtils.getUrl(array.optJSONObject(i), "picUrl");
            list.add(url);
        }
        return list;
    }

    public PoolInfo getPool() {
        return pool;
    }

    public void setPoolId(int poolId) {
        this.poolId = poolId;
    }

    @Override
    protected void parseResponse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        final int errorCode = JsonUtils.getErrorCode(object);
        final String errorMessage = JsonUtils.getErrorMessage(object);
        setResultCode(errorCode);
        setLoadKey(errorMessage);

        // A reply without "oPool" leaves pool and skus as an earlier parse left them.
        object = object.optJSONObject("oPool");
        if (object != null) {
            JSONObject poolObject = object.optJSONObject("oPoolInfo");
            pool = parsePool(poolObject);
            skus = parseSkus(object.optJSONArray("vecSkuList"));
        }
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/midea_app/app_index/get_pool_goods");
        GetRequest request = new GetRequest(url);
        // Uses the current poolId, so setPoolId must run before this method for the intended pool
        // to be queried.
        request.addParam("poolId", poolId);
        request.addParam("goodsNum", goodsNum);
        return request;
    }

    @NonNull
    public List<Product> getSkus() {
        if (skus == null) {
            skus = new ArrayList<Product>();
        }
        return skus;
    }
}
