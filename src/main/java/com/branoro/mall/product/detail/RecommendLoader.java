/*
 * Requests the items recommended alongside a product and parses them into ProductSummary objects.
 * setParams supplies the five query values, and createBaseRequest sends them as GET parameters.
 * parseResponse records the result code and message, then fills recommends from
 * data.recommendList. createRequest reads the list back and never returns null.
 */
package com.branoro.mall.product.detail;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.base.datasource.model.ProductSummary;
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
 * 获取商品详情推荐商品信息
 */
public class RecommendLoader extends BaseDataSource
{
    /**
     * Query values for the recommendation request; they keep their defaults of null and 0 until
     * setParams is called.
     */
    private String itemId;

    private long icid;
    private long distributorId;
    private long categoryId;
    private long skuProperty;

    /**
     * Null until a reply carries a non-empty recommendList, and set back to null when a later data
     * object has an empty or missing list.
     */
    private List<ProductSummary> recommends;

    public RecommendLoader(Context context, DataSourceListener listener)
    {
        super(context, listener);
    }

    /**
     * Returns null, not an empty list, when the array is missing or empty. Each element must be an
     * object, or getJSONObject throws.
     */
    private List<ProductSummary> parseRecommends(JSONArray jsonRecommends) throws JSONException
    {
        List<ProductSummary> recommends = null;

        if (jsonRecommends != null && jsonRecommends.length() >= 1)
        {
            recommends = new ArrayList<>();

            for (int i = 0; i < jsonRecommends.length(); i++)
            {
                JSONObject jsonRecommend = jsonRecommends.getJSONObject(i);
                ProductSummary recommend = new ProductSummary();

                recommend.productId = jsonRecommend.optString("strFiid");               /* strFiid */
                recommend.startTime = jsonRecommend.optLong("lSkuId");                   /* lSkuId */
                recommend.endTime = jsonRecommend.optLong("lDisSkuid");                  /* lDisSkuid */
                recommend.updateTime = jsonRecommend.optLong("lDistributorId");          /* lDistributorId */
                recommend.name = JsonUtils.getStringOrNull(jsonRecommend, "strDisSkuTile"); /* strDisSkuTile */
                recommend.stock = jsonRecommend.optInt("nSalePrice");                    /* nSalePrice */
                recommend.sales = jsonRecommend.optInt("nOriginalPrice");                /* nOriginalPrice */

                // Null when vecPicInfos is missing or empty.
                recommend.tags = parsePicUrls(jsonRecommend.optJSONArray("vecPicInfos"));/* vecPicInfos */
                recommend.brand = JsonUtils.getStringOrNull(jsonRecommend, "strPresellTag"); /* strPresellTag */
                recommend.category = JsonUtils.getStringOrNull(jsonRecommend, "presellProperty"); /* presellProperty */
                recommend.videoUrl = JsonUtils.getStringOrNull(jsonRecommend, "presellActive");   /* presellActive */

                recommend.imageUrls = JsonUtils.toStringArray(jsonRecommend.optJSONArray("arrTag")); /* arrTag */
                recommend.detailUrls = JsonUtils.toStringArray(jsonRecommend.optJSONArray("arrTagColor")); /* arrTagColor */

                // objSingleTag is optional; without it, summary and unit keep their defaults.
                JSONObject jsonTag = jsonRecommend.optJSONObject("objSingleTag");        /* objSingleTag */
                if (jsonTag != null)
                {
                    recommend.summary = JsonUtils.getStringOrNull(jsonTag, "tagValue");   /* tagValue */
                    recommend.unit = JsonUtils.getStringOrNull(jsonTag, "tagColor");     /* tagColor */
                }

                recommends.add(recommend);
            }
        }

        return recommends;
    }

    /**
     * Resolves each picture entry's relative path through JsonUtils.getUrl, keeping array order,
     * and returns null for a missing or empty array.
     */
    private List<String> parsePicUrls(JSONArray jsonPicUrls) throws JSONException
    {
        List<String> picUrls = null;

        if (jsonPicUrls != null && jsonPicUrls.length() >= 1)
        {
            picUrls = new ArrayList<>();
            for (int i = 0; i < jsonPicUrls.length(); i++)
            {
                JSONObject jsonPicUrl = jsonPicUrls.getJSONObject(i);
                String picUrl = JsonUtils.getUrl(jsonPicUrl, "strLocalPicRelativePath");/* strLocalPicRelativePath */
                picUrls.add(picUrl);
            }
        }

        return picUrls;
    }

    @NonNull
    public List<ProductSummary> createRequest()
    {
        if (recommends == null)
        {
            recommends = new ArrayList<>();
        }

        return recommends;
    }

    @Override
    protected void parseResponse(String responseBody) throws JSONException
    {
        JSONObject response = new JSONObject(responseBody);
        int resultCode = JsonUtils.getErrorCode(response);
        String loadKey = JsonUtils.getErrorMessage(response);
        setResultCode(resultCode);
        setLoadKey(loadKey);

        // A reply without data leaves the previous recommends in place, while a data object with
        // no recommendList resets it to null.
        JSONObject jsonData = response.optJSONObject("data");
        if (jsonData != null)
        {
            recommends = parseRecommends(jsonData.optJSONArray("recommendList"));
        }
    }

    /**
     * 设置推荐请求参数
     */
    public void setParams(String itemId, long icid, long distributorId, long categoryId, long skuProperty)
    {
        this.itemId = itemId;
        this.icid = icid;
        this.distributorId = distributorId;
        this.categoryId = categoryId;
        this.skuProperty = skuProperty;
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest()
    {
        // All five parameters are sent on every request, whether or not setParams was called.
        String url = UrlUtils.buildApiUrl("/shop_app/app_detail/get_recommend");
        GetRequest request = new GetRequest(url);

        request.addParam("itemid", itemId);
        request.addParam("icid", icid);
        request.addParam("distributorid", distributorId);
        request.addParam("categoryid", categoryId);
        request.addParam("skuproperty", skuProperty);

        return request;
    }
}
