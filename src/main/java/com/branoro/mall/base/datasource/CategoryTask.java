/*
 * Fetches the shop category tree with a GET and turns it into CategoryData objects. parseResponse
 * records the server's error code and message, then hands the categoryData array to
 * parseCategories. For each entry, parseCategories calls parseChildren, parsePoolSkus and
 * parseCategoryRecommend to fill the nested fields. The result stays in categories until it is
 * read through getCategories.
 */
package com.branoro.mall.base.datasource;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.base.datasource.model.Attachment;
import com.branoro.mall.base.datasource.model.BannerData;
import com.branoro.mall.base.datasource.model.CategoryData;
import com.branoro.mall.base.datasource.model.HotOneData;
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

public class CategoryTask extends BaseDataSource {

    private List<CategoryData> categories;

    public CategoryTask(Context context, DataSourceListener listener) {
        super(context, listener);
    }

    /**
     * Never returns null: a missing categoryRecommend object yields a BannerData with default
     * fields. The opt reads fall back to 0 or an empty string, but keyword, link, online and
     * offline use getString, so any of them missing throws and aborts the whole parse.
     */
    private BannerData parseCategoryRecommend(JSONObject json)
            throws JSONException {
        BannerData categoryRecommend = new BannerData();

        if (json != null) {
            categoryRecommend.type = json.optInt("type");
            categoryRecommend.fiid = json.optString("strFiid");
            categoryRecommend.categoryId = json.optInt("category_id");
            categoryRecommend.disSkuId = json.optLong("dis_sku_id");
            categoryRecommend.keyword = json.getString("keyword");
            categoryRecommend.pic = JsonUtils.getUrl(json, "pic");
            categoryRecommend.link = json.getString("link");
            categoryRecommend.online = json.getString("online");
            categoryRecommend.offline = json.getString("offline");
        }

        return categoryRecommend;
    }

    private List<CategoryData> parseCategories(JSONArray array) throws JSONException {
        // An absent or empty array gives null rather than an empty list. parseChildren and
        // parsePoolSkus follow the same rule, so code that reads the nested fields must handle
        // null.
        if (array == null || array.length() < 1) {
            return null;
        }

        List<CategoryData> list = new ArrayList<CategoryData>();

        for (int i = 0; i < array.length(); ++i) {
            JSONObject obj = array.getJSONObject(i);

            CategoryData item = new CategoryData();
            // search, name and mtag are required, and a missing one throws JSONException out of
            // parseResponse. id falls back to 0.
            item.search = obj.getString("search");
            item.name = obj.getString("name");
            item.mtag = obj.getString("mtag");
            item.id = obj.optLong("id");
            item.picIcon = JsonUtils.getUrl(obj, "pic_icon");
            item.picIconHover = JsonUtils.getUrl(obj, "pic_icon_hover");
            item.picIconSm = JsonUtils.getUrl(obj, "pic_icon_sm");
            item.picIconSmHover = JsonUtils.getUrl(obj, "pic_icon_sm_hover");
            item.children = parseChildren(obj.optJSONArray("children"));
            item.poolSkuList = parsePoolSkus(obj.optJSONArray("poolSkuList"));
            item.categoryRecommend = parseCategoryRecommend(obj
                    .optJSONObject("categoryRecommend"));
            list.add(item);
        }

        return list;
    }

    private List<Attachment> parseChildren(JSONArray array) throws JSONException {
        if (array == null || array.length() < 1) {
            return null;
        }

        List<Attachment> list = new ArrayList<Attachment>();

        for (int i = 0; i < array.length(); ++i) {
            JSONObject object = array.getJSONObject(i);

            Attachment item = new Attachment();
            // Each child's JSON keys are copied onto Attachment fields: search into name, mtag
            // into path, id into size, parent into modifiedTime, name into mimeType and pic into
            // checksum.
            item.name = object.getString("search");
            item.path = object.getString("mtag");
            item.size = object.optLong("id");
            item.modifiedTime = object.optLong("parent");
            item.mimeType = object.getString("name");
            item.checksum = object.getString("pic");

            list.add(item);
        }

        return list;
    }

    private List<HotOneData> parsePoolSkus(JSONArray array) throws JSONException {
        if (array == null || array.length() < 1) {
            return null;
        }

        List<HotOneData> list = new ArrayList<HotOneData>();

        for (int i = 0; i < array.length(); ++i) {
            JSONObject object = array.getJSONObject(i);

            HotOneData item = new HotOneData();
            item.fiid = object.optString("strFiid");
            // The IDs and the price default to 0 when absent, while the title and link are
            // required.
            item.disSkuId = object.optLong("lDisSkuId");
            item.skuId = object.optLong("lSkuId");
            item.disSkuTitle = object.getString("strDisSkuTitle");
            item.setSalePrice(object.optInt("nSalePrice"));
            item.picUrl = JsonUtils.getUrl(object, "strPicUrl");
            item.link = object.getString("strLink");

            list.add(item);
        }

        return list;
    }

    public List<CategoryData> getCategories() {
        // Replaces a null list, left by construction or by an empty categoryData, with an empty
        // one, so callers always get a non-null list.
        if (categories == null) {
            categories = new ArrayList<CategoryData>();
        }
        return categories;
    }

    @Override
    protected void parseResponse(String jsonText) throws JSONException {
        JSONObject json = new JSONObject(jsonText);
        int errorCode = JsonUtils.getErrorCode(json);
        String errorMessage = JsonUtils.getErrorMessage(json);

        // The error code and message are stored first, and parsing goes on regardless of them. A
        // missing categoryData leaves categories null.
        setResultCode(errorCode);
        setLoadKey(errorMessage);

        JSONArray topCategorys = json.optJSONArray("categoryData");
        this.categories = parseCategories(topCategorys);
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/shop_app/category");
        return new GetRequest(url);
    }
}
