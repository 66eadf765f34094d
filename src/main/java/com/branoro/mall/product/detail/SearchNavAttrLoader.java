/*
 * Fetches the filter attributes for one category over HTTP GET and parses them into a ProductSpec.
 * setCategoryId must be called before the request is built, since createBaseRequest always sends
 * category_id. parseResponse replaces spec on each reply, and getSpec hands it out, creating an
 * empty one if nothing has been parsed.
 */
package com.branoro.mall.product.detail;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.base.datasource.model.ProductSpec;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.GetRequest;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchNavAttrLoader extends BaseDataSource {

    private int categoryId;
    private ProductSpec spec;

    public SearchNavAttrLoader(Context context, DataSourceListener listener) {
        super(context, listener);
        disableCacheWrite();
    }

    /**
     * Builds one SpecGroup per entry of vecAttrdic in input order, each with an all-false
     * selection array sized to its options; a null or empty array gives an empty list.
     */
    private List<ProductSpec.SpecGroup> parseAttrGroups(JSONArray vecAttrdic) throws JSONException {
        List<ProductSpec.SpecGroup> groups = new ArrayList<>();
        if (vecAttrdic != null && vecAttrdic.length() != 0) {
            for (int i = 0; i < vecAttrdic.length(); i++) {
                JSONObject obj = vecAttrdic.getJSONObject(i);
                ProductSpec.SpecGroup group = new ProductSpec.SpecGroup();
                group.id = obj.optInt("nAttrId");
                group.minCount = obj.optInt("nMetaId");
                group.maxCount = obj.optInt("nPAttrId");
                group.order = obj.optInt("nProperty");
                group.name = obj.optString("strName");
                // parseAttrValues never returns null, so two options give a two-flag array and
                // none gives a zero-length one.
                group.values = parseAttrValues(obj.optJSONArray("vecOptions"));

                // 默认没有任何选中项
                group.selectedFlags = new boolean[group.values.size()];
                for (int index = 0; index < group.values.size(); index++) {
                    group.selectedFlags[index] = false;
                }
                groups.add(group);
            }
        }
        return groups;
    }

    private List<ProductSpec.SpecValue> parseAttrValues(JSONArray vecOptions) throws JSONException {
        List<ProductSpec.SpecValue> values = new ArrayList<>();
        if (vecOptions != null && vecOptions.length() != 0) {
            for (int i = 0; i < vecOptions.length(); i++) {
                JSONObject obj = vecOptions.getJSONObject(i);
                ProductSpec.SpecValue value = new ProductSpec.SpecValue();
                value.id = obj.optInt("nAttrId");
                value.order = obj.optInt("nOptionId");
                value.value = obj.optString("strName");
                values.add(value);
            }
        }
        return values;
    }

    /**
     * Never returns null: it creates and keeps an empty ProductSpec if no reply has been parsed.
     */
    public ProductSpec getSpec() {
        if (spec == null) {
            spec = new ProductSpec();
        }
        return spec;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    protected void parseResponse(String rawData) throws JSONException {
        JSONObject jsonObject = new JSONObject(rawData);
        int errorCode = JsonUtils.getErrorCode(jsonObject);
        String errorMessage = JsonUtils.getErrorMessage(jsonObject);
        setResultCode(errorCode);
        setLoadKey(errorMessage);

        // spec is replaced before reading, so when oNavExInfoAo is absent the caller gets an empty
        // spec with no groups set, not the previous one.
        spec = new ProductSpec();
        JSONObject navExInfo = jsonObject.optJSONObject("oNavExInfoAo");
        if (navExInfo != null) {
            JSONObject navNode = navExInfo.optJSONObject("oNavNode");
            if (navNode != null) {
                // id, count and name come from the nested node; when oNavNode is absent they keep
                // their defaults, but groups are still parsed.
                spec.id = navNode.optInt("nNavId");
                spec.count = navNode.optInt("nPNavId");
                spec.name = navNode.optString("strName");
            }
            spec.groups = parseAttrGroups(navExInfo.optJSONArray("vecAttrdic"));
        }
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/midea_app/search/get_ajax_search_nav_attr");
        GetRequest request = new GetRequest(url);
        // category_id is sent unconditionally, so an unset id goes out as 0.
        request.addParam("category_id", categoryId);
        return request;
    }

}
