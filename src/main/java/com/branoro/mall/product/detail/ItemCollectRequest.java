/*
 * Checks, adds or removes a product in the user's collection, depending on the action code.
 * setParams or setParamsWithCallback sets the item and the action. createBaseRequest picks the
 * endpoint path from the action, and parseResponse switches on the same action to update
 * collectState. The optional ProductView is only stored so the listener can read it back once the
 * reply arrives. Only cache writes are disabled here.
 */
package com.branoro.mall.product.detail;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.base.datasource.model.ProductView;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.GetRequest;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemCollectRequest extends BaseDataSource {

    private String itemId;
    // 0：查询是否已收藏，1：添加收藏，2：取消收藏
    private int action;
    /**
     * Starts at 0. Add sets it to 1 and delete sets it to 0, while a check copies the server's
     * value.
     */
    private int collectState;
    /**
     * Not used when building or parsing the request. It is only returned by getCallback.
     */
    private ProductView callback;

    public ItemCollectRequest(Context context, DataSourceListener listener) {
        super(context, listener);

        disableCacheWrite();
    }

    /**
     * The argument is the whole reply. Because a missing "data" key reads as 0, any non-empty
     * reply sets the state to 1, whatever the error code.
     */
    private void applyAddResult(int errorCode, JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.length() >= 1) {
            int data = jsonObject.optInt("data");
            if (0 == data || 0 == errorCode) {
                collectState = 1;
            }
        }
    }

    /**
     * Reads "isncollected" from the top level of the reply. A missing key reads as 0.
     */
    private void applyCheckResult(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.length() >= 1) {
            collectState = jsonObject.optInt("isncollected");
        }
    }

    /**
     * Uses the same test as applyAddResult, so any non-empty reply sets the state to 0.
     */
    private void applyDeleteResult(int errorCode, JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.length() >= 1) {
            int data = jsonObject.optInt("data");
            if (0 == data || 0 == errorCode) {
                collectState = 0;
            }
        }
    }

    public int getAction() {
        return action;
    }

    @Override
    protected void parseResponse(String responseText) throws JSONException {
        JSONObject obj = new JSONObject(responseText);
        int errorCode = JsonUtils.getErrorCode(obj);
        String message = JsonUtils.getErrorMessage(obj);

        setResultCode(errorCode);
        setLoadKey(message);
        // Action values other than 0, 1 and 2 leave collectState unchanged.
        switch (getAction()) {
            case 0:
                applyCheckResult(obj);
                break;
            case 1:
                applyAddResult(errorCode, obj);
                break;
            case 2:
                applyDeleteResult(errorCode, obj);
                break;
        }
    }

    /**
     * Leaves any callback stored by an earlier setParamsWithCallback call in place.
     */
    public void setParams(String itemId, int action) {
        this.itemId = itemId;
        this.action = action;
    }

    public void setParamsWithCallback(String itemId, int action, ProductView callback) {
        this.itemId = itemId;
        this.action = action;
        this.callback = callback;
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = null;
        // The path chosen here must agree with the parse branch for the same action in
        // parseResponse.
        switch (action) {
            case 0:
                url = "/midea_app/app_detail/is_collected_by_itemid";
                break;

            case 1:
                url = "/midea_app/app_detail/add_collect_by_itemid";
                break;

            case 2:
                url = "/midea_app/app_detail/delete_collect_by_itemid";
                break;

        }
        url = UrlUtils.buildApiUrl(url);
        GetRequest request = new GetRequest(url);

        // Only the item id is sent, because the action is carried by the path.
        request.addParam("itemid", itemId);

        return request;
    }

    public int getCollectState() {
        return collectState;
    }

    public ProductView getCallback() {
        return callback;
    }
}
