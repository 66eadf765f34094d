/*
 * Fetches the home page's static configuration with a GET request and parses the reply into three
 * lists and a pool id. parseResponse first records the top-level error code and message. It then
 * passes the "affix", "category" and "recommend" objects under "configData" to one parser each,
 * and reads "poolId" from "poolInfo". Each section parser checks that section's own error code, so
 * one failing section yields null while the others still fill. Callers read the results through
 * getters that turn a null list into an empty one, and hasData tells whether any of the three
 * lists has entries.
 */
package com.branoro.mall.base.datasource;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.base.datasource.model.Address;
import com.branoro.mall.base.datasource.model.AffixItem;
import com.branoro.mall.base.datasource.model.SimpleItem;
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
 * 获取首页静态信息，包括广告位、分类、推荐位
 */
public class IndexConfigRequest extends BaseDataSource {
    /**
     * Null until a response parses a non-empty, error-free affix section; getAffixes replaces null
     * with an empty list.
     */
    private List<AffixItem> affixes;
    private List<SimpleItem> categories;
    private List<Address> recommends;
    /**
     * Stays 0 when "poolInfo" is missing or has no numeric "poolId".
     */
    private int poolId;

    public IndexConfigRequest(Context context, DataSourceListener listener) {
        super(context, listener);
    }

    /**
     * 解析广告列表
     */
    private List<AffixItem> parseAffixes(JSONObject object) throws JSONException {
        // A nonzero error code inside the section discards the whole section, leaving the field
        // null rather than partly filled.
        if (JsonUtils.getErrorCode(object) != 0) {
            return null;
        }
        JSONArray array = object.optJSONArray("data");
        // An absent or empty "data" array also gives null, so once the getter swaps in an empty
        // list, callers cannot tell an empty section from a failed one.
        if (array == null || array.length() < 1) {
            return null;
        }

        List<AffixItem> list = new ArrayList<AffixItem>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws JSONException if an entry is not an object, which aborts the
            // whole parseResponse call partway through.
            JSONObject o = array.getJSONObject(i);
            AffixItem item = new AffixItem();
            item.fiid = o.optString("strFiid");
            item.picUrl = JsonUtils.getUrl(o, "slider_pic");
            item.text = JsonUtils.getStringOrNull(o, "slider_txt");
            item.link = JsonUtils.getStringOrNull(o, "slider_link");
            item.online = JsonUtils.getStringOrNull(o, "online");
            item.offline = JsonUtils.getStringOrNull(o, "offline");
            item.tag = JsonUtils.getStringOrNull(o, "tag");
            item.categoryId = o.optInt("category_id");
            item.disSkuId = o.optLong("dis_sku_id");
            item.keyword = o.optString("keyword");
            item.type = o.optInt("type");
            list.add(item);
        }
        return list;
    }

    /**
     * 解析分类数据
     */
    private List<SimpleItem> parseCategories(JSONObject object) throws JSONException {
        if (JsonUtils.getErrorCode(object) != 0) {
            return null;
        }
        JSONArray array = object.optJSONArray("data");
        if (array == null || array.length() < 1) {
            return null;
        }

        List<SimpleItem> list = new ArrayList<SimpleItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            SimpleItem item = new SimpleItem();
            item.categoryId = o.optInt("category_id");
            item.name = JsonUtils.getStringOrNull(o, "category_name");
            item.url = JsonUtils.getStringOrNull(o, "category_url");
            item.picUrl = JsonUtils.getUrl(o, "category_pic");
            item.mtag = JsonUtils.getStringOrNull(o, "mtag");
            list.add(item);
        }
        return list;
    }

    /**
     * 解析推荐数据
     */
    private List<Address> parseRecommends(JSONObject object) throws JSONException {
        if (JsonUtils.getErrorCode(object) != 0) {
            return null;
        }
        JSONArray array = object.optJSONArray("data");
        if (array == null || array.length() < 1) {
            return null;
        }

        List<Address> list = new ArrayList<Address>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Address item = new Address();
            item.fiid = o.optString("strFiid");
            item.disSkuId = o.optLong("dis_sku_id");
            item.desc = JsonUtils.getStringOrNull(o, "goods_desc");
            item.picUrl = JsonUtils.getUrl(o, "goods_pic");
            // optInt with a default: a recommend without "template_type" gets 1, not 0.
            item.templateType = o.optInt("template_type", 1);
            item.evaluationId = o.optLong("evaluation_id");
            item.mtag = JsonUtils.getStringOrNull(o, "mtag");
            list.add(item);
        }
        return list;
    }

    private int parsePoolId(JSONObject object) {
        // optInt returns 0 when the key is absent or not a number, the same value as the
        // null-object case.
        return object == null ? 0 : object.optInt("poolId");
    }

    @NonNull
    public List<AffixItem> getAffixes() {
        if (affixes == null) {
            affixes = new ArrayList<AffixItem>();
        }
        return affixes;
    }

    @Override
    protected void parseResponse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // The result code and message are stored before any section is parsed, so they are set
        // even if a later section throws.
        final int errorCode = JsonUtils.getErrorCode(object);
        final String errorMessage = JsonUtils.getErrorMessage(object);
        setResultCode(errorCode);
        setLoadKey(errorMessage);

        // If "configData" is missing, none of the four fields is touched, and each keeps whatever
        // an earlier parse left in it.
        object = object.optJSONObject("configData");
        if (object != null) {
            affixes = parseAffixes(object.optJSONObject("affix"));
            categories = parseCategories(object.optJSONObject("category"));
            recommends = parseRecommends(object.optJSONObject("recommend"));
            poolId = parsePoolId(object.optJSONObject("poolInfo"));
        }
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        final String url = UrlUtils.buildApiUrl("/midea_app/app_index/get_config_data");
        return new GetRequest(url);
    }

    @NonNull
    public List<SimpleItem> getCategories() {
        if (categories == null) {
            categories = new ArrayList<SimpleItem>();
        }
        return categories;
    }

    @NonNull
    public List<Address> getRecommends() {
        if (recommends == null) {
            recommends = new ArrayList<Address>();
        }
        return recommends;
    }

    public boolean hasData() {
        // Goes through the getters, so calling it also replaces any null list with an empty one.
        // It is true when at least one list is non-empty, whatever poolId holds.
        return getAffixes().size() > 0 || getCategories().size() > 0 || getRecommends().size() > 0;
    }

    public int getPoolId() {
        return poolId;
    }
}
