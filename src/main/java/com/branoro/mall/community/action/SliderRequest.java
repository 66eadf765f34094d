/*
 * Fetches slider entries with a GET request to a fixed static URL and parses them into SliderItem
 * objects. The response is a bare JSON array rather than the usual object with a code and message,
 * so parseResponse sets the result code to 0 and an empty load key itself before parsing.
 * getSliders gives callers a list that is never null, even before any response arrives.
 */
package com.branoro.mall.community.action;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.GetRequest;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.utils.JsonUtils;
import com.branoro.mall.community.model.SliderItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SliderRequest extends BaseDataSource {
    private List<SliderItem> sliders;

    public SliderRequest(Context context, DataSourceListener listener) {
        super(context, listener);
    }

    /**
     * Every array element must be an object; getJSONObject throws otherwise, which fails the whole
     * parse.
     */
    private List<SliderItem> parseSliders(JSONArray array) throws JSONException {
        List<SliderItem> list = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);

            SliderItem item = new SliderItem();
            // The picture goes through JsonUtils.getUrl, while the text, links and tag are read
            // with getStringOrNull.
            item.pic = JsonUtils.getUrl(obj, "slider_pic");
            item.text = JsonUtils.getStringOrNull(obj, "slider_txt");
            item.link = JsonUtils.getStringOrNull(obj, "slider_link");
            item.link2 = JsonUtils.getStringOrNull(obj, "slider_link2");
            item.tag = JsonUtils.getStringOrNull(obj, "tag");

            list.add(item);
        }

        return list;
    }

    @NonNull
    public List<SliderItem> getSliders() {
        // Created lazily so callers can iterate at once; an empty list is returned until a
        // response has been parsed.
        if (sliders == null) {
            sliders = new ArrayList<>();
        }

        return sliders;
    }

    @Override
    protected void parseResponse(String response) throws JSONException {
        // The result is marked as code 0 with an empty key before parsing, because the body has no
        // error fields to read.
        setResultCode(0);
        setLoadKey("");

        sliders = parseSliders(new JSONArray(response));
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        return new GetRequest("https://static.shop.example/js/op/content_data_44.js");
    }
}
