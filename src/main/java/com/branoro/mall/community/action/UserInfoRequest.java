/*
 * Fetches a user's community profile by uin from community_user_basicinfo. Each method first
 * checks whether the uin is the logged-in user, comparing it with the version field of
 * UserManager's user info. If it is, the data goes into the shared config from CommunityManager:
 * the parsed values are copied into it, it serves as the cache, and it is published. For any other
 * uin the parsed object stands alone and the base class handles caching.
 */
package com.branoro.mall.community.action;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.App;
import com.branoro.mall.base.datasource.request.AbsoluteUrlRequest;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;
import com.branoro.mall.community.CommunityManager;
import com.branoro.mall.community.model.CommentInfo;
import com.branoro.mall.user.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoRequest extends BaseDataSource {
    private CommentInfo userInfo;
    private final long uin;

    public UserInfoRequest(Context context, long uin, DataSourceListener listener) {
        super(context, listener);

        this.uin = uin;
    }

    /**
     * Times come in seconds and are stored in milliseconds. The sign state and admin flags are
     * true for any non-zero value, so 2 counts as signed just like 1.
     */
    @NonNull
    private CommentInfo parseUserInfo(JSONObject obj) {
        CommentInfo userInfo = new CommentInfo();
        userInfo.nickname = JsonUtils.getStringOrNull(obj, "nickname");
        userInfo.avatar = JsonUtils.getStringOrNull(obj, "imageurl");
        userInfo.createTime = obj.optLong("createtime") * 1000;
        userInfo.sectionTotal = obj.optInt("totalrecords");

        userInfo.signed = obj.optInt("signstate") != 0;
        userInfo.signDays = obj.optInt("signdays");
        userInfo.score = obj.optInt("leftscore");
        userInfo.admin = (obj.optInt("isAdmin") != 0);

        return userInfo;
    }

    @NonNull
    public CommentInfo getUserInfo() {
        if (userInfo == null) {
            // Before any response, the logged-in user's request returns the shared config and
            // publishes it; other users get an empty object holding only the uin.
            boolean config = UserManager.isLoggedIn() && uin == UserManager.getUserInfo().version;

            if (config) {
                userInfo = App.getInstance().getCommunityManager().getConfig();
                CommunityManager.publish(appContext, userInfo);
            } else {
                userInfo = new CommentInfo();
                userInfo.uin = uin;
            }
        }

        return userInfo;
    }

    @Override
    protected void parseResponse(String response) throws JSONException {
        JSONObject rootJson = new JSONObject(response);

        int code = JsonUtils.getErrorCode(rootJson);
        String info = JsonUtils.getErrorMessage(rootJson);

        setResultCode(code);
        setLoadKey(info);

        if (!hasError()) {
            JSONObject dataJson = rootJson.optJSONObject("data");

            CommentInfo temp = parseUserInfo(dataJson);
            // The uin is not read from the response; it is copied from the request.
            temp.uin = uin;

            boolean config = UserManager.isLoggedIn() && uin == UserManager.getUserInfo().version;

            if (config) {
                userInfo = App.getInstance().getCommunityManager().getConfig();
                // The shared config object is updated in place rather than replaced, so other
                // holders of it see the new values.
                userInfo.copyFrom(temp);
            } else {
                userInfo = temp;
            }
        }
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/community/app_community/community_user_basicinfo");
        AbsoluteUrlRequest request = new AbsoluteUrlRequest(url);
        request.addParam("queryuin", uin);
        return request;
    }

    @Override
    protected void saveResponse(String response) {
        // The logged-in user's data is published through CommunityManager instead of the base
        // cache write; other users use the base behaviour.
        boolean config = UserManager.isLoggedIn() && uin == UserManager.getUserInfo().version;

        if (config) {
            // A response that gave no userInfo still publishes an empty object, so publish never
            // receives null from here.
            if (userInfo == null) {
                userInfo = new CommentInfo();
            }

            CommunityManager.publish(appContext, userInfo);
        } else {
            super.saveResponse(response);
        }
    }

    @Override
    protected boolean loadFromCache() {
        // For the logged-in user the shared config serves as the cache; any exception while
        // reading or publishing reports a miss.
        boolean refresh = UserManager.isLoggedIn() && uin == UserManager.getUserInfo().version;

        if (refresh) {
            try {
                userInfo = App.getInstance().getCommunityManager().getConfig();
                CommunityManager.publish(appContext, userInfo);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        return super.loadFromCache();
    }
}
