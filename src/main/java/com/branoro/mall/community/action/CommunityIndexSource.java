/*
 * Fetches the community index with a GET request and parses the score and sign-in prompt fields
 * into a Profile. It then writes the user's score into the local database and the user-info store.
 * parseResponse fills the score field and the Profile, and onSuccess passes that score to
 * addScore. For one specific result code, onResultFailed calls addScore with zero, which still
 * sets the signed flag. The constructor turns off cache writes and turns on logout on error.
 */
package com.branoro.mall.community.action;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.App;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.GetRequest;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;
import com.branoro.mall.community.model.CommentInfo;
import com.branoro.mall.community.model.Profile;
import com.branoro.mall.community.db.AppDatabase;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区首页请求
 */
public class CommunityIndexSource extends BaseDataSource {

    /**
     * Raw score from the last reply that carried data; it stays 0 when no data object came back,
     * so onSuccess then adds nothing.
     */
    private int score;
    private Profile scoreInfo;

    public CommunityIndexSource(Context context, DataSourceListener listener) {
        super(context, listener);
        disableCacheWrite();
        enableLogoutOnError();
    }

    /**
     * Marks the community config as signed, adds score to its running total and saves it, then
     * copies the new total into the user info's level. Example: a stored total of 40 plus a score
     * of 5 gives 45 in both places; a score of 0 only sets the signed flag.
     */
    private void addScore(int score) {
        AppDatabase db = App.getInstance().getDatabase();
        CommentInfo info = App.getInstance().getCommunityManager().getConfig();
        info.signed = true;
        info.score += score;
        db.saveCommunityUser(info);
        //加入用户信息模块
        UserInfo userInfo = UserManager.getUserInfo();
        userInfo.level = info.score;
        UserManager.saveUserInfo(userInfo);
    }

    /**
     * Never returns null: before any reply is parsed it creates and keeps an empty Profile.
     */
    public Profile getProfile() {
        if (scoreInfo == null) {
            scoreInfo = new Profile();
        }
        return scoreInfo;
    }

    @Override
    protected void parseResponse(String json) throws JSONException {
        JSONObject body = new JSONObject(json);
        int errorCode = JsonUtils.getErrorCode(body);
        String errorMessage = JsonUtils.getErrorMessage(body);
        setResultCode(errorCode);
        setLoadKey(errorMessage);
        JSONObject jo = body.optJSONObject("data");
        if (jo != null) {
            // Each reply that carries data replaces the Profile with a fresh one; the same score
            // value fills both the score field and Profile.page.
            scoreInfo = new Profile();
            score = jo.optInt("score");
            scoreInfo.page = jo.optInt("score");
            scoreInfo.pageSize = jo.optInt("score_total");
            scoreInfo.keyword = jo.optString("sign_tip");
            scoreInfo.sortName = jo.optString("btn_link");
            scoreInfo.sortDesc = jo.optString("btn_text");

            JSONArray textInfo = jo.optJSONArray("text");
            // Only the first entry of the text array is read; later entries are ignored.
            if (textInfo != null && textInfo.length() > 0) {
                JSONObject info = textInfo.optJSONObject(0);
                if (info != null) {
                    scoreInfo.extra1 = info.optString("text");
                    scoreInfo.lastTime = info.optLong("topicid");
                    scoreInfo.extra2 = info.optString("topicname");
                }
            }

        }
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/midea_app/community/index");
        return new GetRequest(url);
    }

    @Override
    protected void onResultFailed(int resultCode) {
        super.onResultFailed(resultCode);
        // This code is checked after the base class has handled the failure; other failure codes
        // leave the stored score untouched.
        if (resultCode == 545525768) {
            addScore(0);
        }
    }

    @Override
    protected void onSuccess() {
        super.onSuccess();
        addScore(score);
    }
}
