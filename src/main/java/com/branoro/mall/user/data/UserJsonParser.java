/*
 * Copies fields of server JSON objects into new UserInfo and Session models. A null object gives
 * null, and numeric fields read through the opt methods fall back to 0 when their key is absent.
 */
package com.branoro.mall.user.data;

import com.branoro.mall.base.datasource.utils.JsonUtils;
import com.branoro.mall.user.model.Gender;
import com.branoro.mall.user.model.Session;
import com.branoro.mall.user.model.UserInfo;
import com.branoro.mall.util.HashUtils;

import org.json.JSONObject;

public class UserJsonParser {

    public static UserInfo parseUserInfo(JSONObject json) {
        if (json == null) return null;
        UserInfo ui = new UserInfo();
        ui.version = json.optLong("lUin");
        ui.mobile = JsonUtils.getStringOrNull(json, "strMobile");
        ui.avatarUrl = JsonUtils.getStringOrNull(json, "strImageUrl");
        ui.nickname = JsonUtils.getStringOrNull(json, "strNickname");
        // When sGender is absent, optInt passes 0 to Gender.fromCode.
        ui.gender = Gender.fromCode(json.optInt("sGender"));
        // The value is multiplied by 1000, so 631152000 becomes 631152000000, and an absent field
        // stays 0.
        ui.birthday = json.optLong("lBirthday") * 1000L;
        ui.address = JsonUtils.getStringOrNull(json, "strEmail");
        ui.hasPassword = HashUtils.hasFlag(json.optInt("lUserProperty"));
        // Any nonzero bind flag counts as bound, so 2 and -1 are both true.
        ui.hasWxBound = json.optInt("isBindWX") != 0;
        ui.hasQqBound = json.optInt("isBindQQ") != 0;
        ui.flags = json.optInt("nUserType");
        ui.age = json.optInt("nVipLevel"); //等级
        return ui;
    }

    public static Session parseSession(JSONObject json) {
        if (json == null) return null;
        Session s = new Session();
        s.userId = JsonUtils.getStringOrNull(json, "lUid");
        s.accessToken = JsonUtils.getStringOrNull(json, "strCurSession");
        return s;
    }

}
