/*
 * Asks the server for a detail-page notification setting and pulls one integer, flag, out of a
 * nested data and item structure. Callers read it through getFlag after the response is parsed.
 */
package com.branoro.mall.base.datasource;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.GetRequest;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailNotifyTask extends BaseDataSource {
    private int flag;

    public DetailNotifyTask(Context context, DataSourceListener listener) {
        super(context, listener);
    }

    public int getFlag() {
        return flag;
    }

    @Override
    protected void parseResponse(String jsonText) throws JSONException {
        JSONObject json = new JSONObject(jsonText);
        int errorCode = JsonUtils.getErrorCode(json);
        String errorMessage = JsonUtils.getErrorMessage(json);

        setResultCode(errorCode);
        setLoadKey(errorMessage);

        // On a server error, flag keeps its previous value, which is 0 on a fresh task.
        if (hasError()) {
            return;
        }

        JSONArray data = json.optJSONArray("data");
        if (data != null && data.length() > 0) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject dataJson = data.getJSONObject(i);
                JSONArray itemArr = dataJson.optJSONArray("item");
                if (itemArr != null && itemArr.length() > 0) {
                    for (int j = 0; j < itemArr.length(); j++) {
                        JSONObject item = itemArr.getJSONObject(j);
                        // Only an item whose id is 1 counts; a missing id reads as 0 and never
                        // matches.
                        if (item.optInt("id") == 1) {
                            JSONObject flagJson = item.optJSONObject("flag");
                            if (flagJson != null) {
                                flag = flagJson.optInt("content");
                            }
                            // The break leaves only the inner loop, so every data entry is
                            // searched and the last match wins. For example, entries with content
                            // 2 then 5 leave flag at 5. A matching item without a flag object
                            // still ends that entry's search.
                            break;
                        }
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("next/appnotify/detailnotification");
        return new GetRequest(url);
    }
}
