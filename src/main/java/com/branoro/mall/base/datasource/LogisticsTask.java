/*
 * Fetches the after-sale logistics options and collects each one's id and name as a ServerTime in
 * logisticsList.
 */
package com.branoro.mall.base.datasource;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.base.datasource.model.ServerTime;
import com.branoro.mall.base.datasource.request.AbsoluteUrlRequest;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsTask extends BaseDataSource {

    /**
     * Final and only ever appended to, so parsing twice on the same task adds the entries again.
     */
    private final List<ServerTime> logisticsList = new ArrayList<>();

    public LogisticsTask(Context context, DataSourceListener listener) {
        super(context, listener);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ServerTime> getLogisticsList() {
        return logisticsList;
    }

    @Override
    protected void parseResponse(String jsonText) throws JSONException {
        // The body is a bare JSON array with no error-code wrapper, so no result code or message
        // is set here. A missing id throws and stops the loop, keeping the entries already added.
        // The name is read with JsonUtils.getStringOrNull.
        JSONArray jsonArray = new JSONArray(jsonText);
        int size = jsonArray.length();
        for (int i=0; i<size; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            int id = jsonObject.getInt("id");
            String name = JsonUtils.getStringOrNull(jsonObject, "name");
            ServerTime logistics = new ServerTime(id, name);
            logisticsList.add(logistics);
        }
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/shop_app/after_sale/wuliu_info");
        return new AbsoluteUrlRequest(url);
    }
}
