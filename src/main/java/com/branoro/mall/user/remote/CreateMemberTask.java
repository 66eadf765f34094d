/*
 * Registers a new member by posting the mobile, the verify code and an optional access token to
 * the create-member API, then reads back the member's mobile, nickname and platform.
 * BaseDataSource builds the request through createBaseRequest and hands the reply to
 * parseResponse. parseResponse records the return code and message before any member data is read.
 * Callers fetch the result with getMemberInfo once the listener is notified.
 */
package com.branoro.mall.user.remote;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.branoro.mall.base.datasource.request.AbsoluteUrlRequest;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;
import com.branoro.mall.user.model.MemberInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册API，该API用于创建新会员
 */
public class CreateMemberTask extends BaseDataSource {

    private final String mobile;
    private final String verifyCode;
    private final String accessToken;

    /**
     * Stays null unless a reply carries the one return code checked in parseResponse.
     */
    private MemberInfo memberInfo;

    public CreateMemberTask(Context context, String mobile, String verifyCode, String accessToken,
                            DataSourceListener listener) {
        super(context, listener);

        this.mobile = mobile;
        this.verifyCode = verifyCode;
        this.accessToken = accessToken;

        // Keeps replies of this task out of the data source cache.
        disableCacheWrite();
    }

    public MemberInfo getMemberInfo() {
        return memberInfo;
    }

    /**
     * A missing data object yields null, not an empty MemberInfo.
     */
    private MemberInfo parseMemberInfo(JSONObject jo) {
        MemberInfo memberInfo = null;
        if (jo != null) {
            memberInfo = new MemberInfo();
            memberInfo.mobile = JsonUtils.getStringOrNull(jo, "mobile");
            memberInfo.nickName = JsonUtils.getStringOrNull(jo, "strNickName");
            memberInfo.platform = JsonUtils.getStringOrNull(jo, "strPlatform");
        }
        return memberInfo;
    }

    @Override
    protected void parseResponse(String result) throws JSONException {
        JSONObject info = new JSONObject(result);

        int returnCode = JsonUtils.getErrorCode(info);
        String returnMessage = JsonUtils.getErrorMessage(info);
        // Code and message are recorded before any parsing, so they are set even when no member
        // data follows.
        setResultCode(returnCode);
        setLoadKey(returnMessage);

        // Member data is read only for this exact code. Any other code leaves memberInfo as it
        // was.
        if (returnCode == 539299904) {
            memberInfo = parseMemberInfo(info.optJSONObject("data"));
        }
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/midea_app/user_auth/create_member_v2");

        AbsoluteUrlRequest request = new AbsoluteUrlRequest(url);
        request.addParam("mobile", mobile)
               .addParam("verifycode", verifyCode)
               .addParamIf("accesstoken", accessToken, !TextUtils.isEmpty(accessToken))
               .addParam("resptype", 1)
               .addParam("sceneid", 2);

        return request;
    }

}
