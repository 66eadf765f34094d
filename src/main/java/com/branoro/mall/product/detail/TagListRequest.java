/*
 * Fetches the tags for a product id and stores them as Promotion objects. setIcId supplies the id
 * that createBaseRequest sends along with the page number and page size. parseResponse records the
 * result code and message, then fills the tag list from "data.tag". getTags returns that list,
 * never null.
 */
package com.branoro.mall.product.detail;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.base.datasource.model.Promotion;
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
 * 从服务器读取商品标签。
 */
public class TagListRequest extends BaseDataSource {
    private long icId;
    /**
     * Has no setter and stays 1, so every parse starts a new list.
     */
    private int pageNum = 1;
    private int pageSize = 50;
    private List<Promotion> tags;

    public TagListRequest(Context context, DataSourceListener listener) {
        super(context, listener);
        disableCacheWrite();
        enableLogoutOnError();
    }

    public List<Promotion> getTags() {
        if (tags == null) {
            tags = new ArrayList<Promotion>();
        }
        return tags;
    }

    public void setIcId(long icId) {
        this.icId = icId;
    }

    @Override
    protected void parseResponse(String responseText) throws JSONException {
        JSONObject obj = new JSONObject(responseText);
        int errorCode = JsonUtils.getErrorCode(obj);
        String message = JsonUtils.getErrorMessage(obj);

        setResultCode(errorCode);
        setLoadKey(message);
        // Only the first page resets the list; any other page number would append to the existing
        // tags.
        if (pageNum == 1) {
            tags = new ArrayList<Promotion>();
        }
        JSONObject data = obj.optJSONObject("data");
        if (data != null) {
            JSONArray array = data.optJSONArray("tag");
            if (array != null) {
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject wrappedTag = array.getJSONObject(i);
                    if (wrappedTag != null) {
                        Promotion tag = new Promotion();
                        // Promotion fields are reused for tag data: endTime holds the sku id, type
                        // the tag count, startTime the tag id, title the tag text and value the
                        // tag type. Code that reads tags must use this mapping.
                        tag.endTime = wrappedTag.optLong("lIcSkuId");
                        tag.type = wrappedTag.optInt("nTagCount");
                        tag.startTime = wrappedTag.optLong("lTagId");
                        tag.title = wrappedTag.optString("strTagContent");
                        tag.value = wrappedTag.optInt("nTagType");
                        tags.add(tag);
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/midea_app/app_detail/get_tag_by_icid");
        GetRequest request = new GetRequest(url);
        // These parameter names are camelCase, unlike the lowercase names used by the comment and
        // coupon requests.
        request.addParam("icId", icId);
        request.addParam("pageNum", pageNum);
        request.addParam("pageSize", pageSize);
        return request;
    }
}
