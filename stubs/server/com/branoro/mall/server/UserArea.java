/*
 * Stand-in for the shop's user and account endpoints and the image captcha on w.shop.example:
 * SMS codes and image captchas this server issues and checks, registering and logging in by code, passwords, pay
 * passwords, the phone number, WeChat/QQ accounts, the profile, and the Me menu built from the user. The users
 * themselves, nonces and sessions are ShopApi's; password login and get_user_info are there too.
 */
package com.branoro.mall.server;

import com.branoro.mall.server.ShopServer.Reply;
import com.branoro.mall.server.ShopServer.Req;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in endpoints: users and accounts, and the image captcha on w.shop.example. */
public final class UserArea implements ShopApi.Area {
    static final int NEED_IMAGE_CODE = 539365412, WRONG_IMAGE_CODE = 539365411, WRONG_SMS_CODE = 539299871;
    /** A mobile that asks again within this time while its last SMS code is still unused must type the image captcha. */
    static final long SMS_REPEAT_MILLIS = 10 * 60 * 1000L;
    static final Set<String> SIGNED_IN = Set.of("/midea_app/user_auth/init_passwd", "/midea_app/user_auth/modify_passwd",
            "/midea_app/user_auth/reset_mobile", "/midea_app/user_auth/rebind_mobile_v2", "/midea_app/user_auth/bind_qq",
            "/midea_app/user_auth/bind_wx", "/midea_app/user_center/update_user_info", "/next/userinfo/setpaypasswd",
            "/midea_app/app_my/data_click_notify");

    /** The last SMS code sent to each mobile (used up by a successful check). */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    final Map<String, Long> smsSentAt = new ConcurrentHashMap<>();
    /** Image captchas by the mobile of the login/register image, or "mk:" + the midea_mk cookie for the pay password. */
    public final Map<String, String> captchas = new ConcurrentHashMap<>();
    /** Menu items each user has tapped (data_click_notify): their "new" flag is gone. */
    final Map<Long, Set<Integer>> clicked = new ConcurrentHashMap<>();
    private final Random random = new Random();

    /** The user area of a running server, for tests to read what the server holds. */
    public static UserArea of(ShopServer server) {
        for (ShopApi.Area a : server.api.areas) if (a instanceof UserArea) return (UserArea) a;
        return null;
    }

    /** The stored user of a mobile (a copy of the server's record), or null. */
    public JSONObject user(ShopServer server, String mobile) throws JSONException {
        JSONObject u = byMobile(server.api, mobile);
        return u == null ? null : new JSONObject(u.toString());
    }

    @Override
    public Reply route(ShopApi api, Req r, long uid) throws Exception {
        if (r.host.equals("w.shop.example")) {
            if (r.path.equals("/my/index/getimageverifycode")) return captcha(r.get("mobile", ""));
            if (r.path.equals("/next/user_assist/getimagevc")) return captcha("mk:" + logKey(r));
            return null;
        }
        if (!r.host.equals("mall.example")) return null;
        if (r.path.equals("/midea_app/app_my/get_my_data")) return Reply.text(200, "application/json", menu(api, uid).toString());
        JSONObject o = api(api, r, uid);
        return o == null ? null : api.json(o, r);
    }

    private JSONObject api(ShopApi api, Req r, long uid) throws Exception {
        JSONObject me = api.users.get(uid);
        String mobile = r.get("mobile", "");
        switch (r.path) {
            case "/my/index/getverifycodeV2": return sendSms(mobile, r.get("strImageVerifyCode", ""), mobile);
            case "/next/user_assist/getmobilevc":
                if (me == null) return ShopApi.notLoggedIn();
                if (!mobile.equals(me.optString("mobile"))) return ShopApi.err(539299873, "手机号与账号不符");
                return sendSms(mobile, r.get("image_verify_code", ""), "mk:" + logKey(r));
            case "/midea_app/user_auth/create_member_by_mobile": {
                if (!checkSms(mobile, r.get("verifycode", ""))) return wrongSms();
                JSONObject u = byMobile(api, mobile);
                return login(api, u != null ? u : newUser(api).put("mobile", mobile));
            }
            case "/midea_app/user_auth/regist_with_passwd": {
                if (!mobile.matches("1\\d{10}")) return ShopApi.err(539299874, "手机号码格式不正确");
                if (byMobile(api, mobile) != null) return ShopApi.err(539299872, "该手机号已注册");
                if (!checkSms(mobile, r.get("verifycode", ""))) return wrongSms();
                JSONObject u = newUser(api).put("mobile", mobile);
                if (!r.get("passwd", "").isEmpty()) u.put("passHash", r.get("passwd"));
                if (r.get("regsrc") != null) u.put("regsrc", r.get("regsrc"));
                return ShopApi.ok();
            }
            case "/midea_app/user_auth/reset_passwd": {
                JSONObject u = byMobile(api, mobile);
                if (u == null) return ShopApi.err(539299875, "该手机号未注册");
                if (!checkSms(mobile, r.get("verifycode", ""))) return wrongSms();
                u.put("passHash", r.get("passwd", ""));
                return ShopApi.ok();
            }
            case "/midea_app/user_auth/regist_by_qq":
            case "/midea_app/user_auth/regist_by_wxopenid": {
                String kind = r.path.endsWith("qq") ? "qq" : "wx", openid = r.get("openid", "");
                if (openid.isEmpty() || r.get("accesstoken", "").isEmpty()) return ShopApi.err(539299876, "授权已失效");
                for (JSONObject u : api.users.values()) if (openid.equals(u.optString(kind))) return login(api, u);
                return login(api, newUser(api).put(kind, openid));
            }
            default:
        }
        if (!SIGNED_IN.contains(r.path)) return null;
        if (me == null) return ShopApi.notLoggedIn();
        switch (r.path) {
            case "/midea_app/user_auth/init_passwd":
                if (!mobile.equals(me.optString("mobile"))) return ShopApi.err(539299873, "手机号与账号不符");
                me.put("passHash", r.get("passwd", ""));
                return ShopApi.ok();
            case "/midea_app/user_auth/modify_passwd":
                if (!r.get("oldpasswd", "").equals(me.optString("passHash"))) return ShopApi.err(539299870, "原密码错误");
                me.put("passHash", r.get("passwd", ""));
                return ShopApi.ok();
            case "/midea_app/user_auth/reset_mobile":
            case "/midea_app/user_auth/rebind_mobile_v2": {
                String newMobile = r.get(r.path.endsWith("v2") ? "newmobile" : "mobile", "");
                JSONObject other = byMobile(api, newMobile);
                if (other != null && other != me) return ShopApi.err(539299877, "该手机号已绑定其他账号");
                if (r.path.endsWith("v2") && !saltedOk(api, me, r.get("passwd", ""), newMobile)) {
                    return ShopApi.err(539299870, "密码错误");
                }
                if (!checkSms(newMobile, r.get("verifycode", ""))) return wrongSms();
                me.put("mobile", newMobile);
                return ShopApi.ok();
            }
            case "/midea_app/user_auth/bind_qq":
            case "/midea_app/user_auth/bind_wx": {
                String kind = r.path.endsWith("qq") ? "qq" : "wx", openid = r.get("openid", "");
                if (openid.isEmpty()) return ShopApi.err(539299876, "授权已失效");
                for (JSONObject u : api.users.values()) {
                    if (u != me && openid.equals(u.optString(kind))) return ShopApi.err(539299878, "该账号已绑定其他用户");
                }
                me.put(kind, openid);
                return ShopApi.ok();
            }
            case "/midea_app/user_center/update_user_info": return updateProfile(me, r);
            case "/midea_app/app_my/data_click_notify":
                clicked.computeIfAbsent(uid, k -> new HashSet<>()).add((int) r.num("id", 0));
                return ShopApi.ok();
            case "/next/userinfo/setpaypasswd":
                if (!mobile.equals(me.optString("mobile"))) return ShopApi.err(539299873, "手机号与账号不符");
                if (!r.get("pay_passwd", "").matches("[0-9a-f]{32}")) return ShopApi.err(539299879, "支付密码格式不正确");
                if (!checkSms(mobile, r.get("verify_code", ""))) return wrongSms();
                me.put("payPassHash", r.get("pay_passwd"));
                return ShopApi.ok();
            default:
                return null;
        }
    }

    // ---- codes ----

    /** The client's log key, its midea_mk cookie: "" without one (the captcha picture's cookie then reads "null"). */
    static String logKey(Req r) {
        String key = r.cookies.getOrDefault("midea_mk", "");
        return key.equals("null") ? "" : key;
    }

    /** An SMS code for the mobile; asking again for an unused one needs the image captcha stored under captchaKey. */
    JSONObject sendSms(String mobile, String imageCode, String captchaKey) throws JSONException {
        if (mobile.isEmpty()) return ShopApi.err(539299874, "请输入手机号码");
        if (!mobile.matches("1\\d{10}")) return ShopApi.err(539299874, "手机号码格式不正确");
        Long last = smsSentAt.get(mobile);
        boolean repeat = smsCodes.containsKey(mobile) && System.currentTimeMillis() - last < SMS_REPEAT_MILLIS;
        if (repeat && imageCode.isEmpty()) return ShopApi.err(NEED_IMAGE_CODE, "请输入图片验证码");
        if (!imageCode.isEmpty() && !imageCode.equalsIgnoreCase(captchas.remove(captchaKey) + "")) {
            return ShopApi.err(WRONG_IMAGE_CODE, "图片验证码错误");
        }
        smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        smsSentAt.put(mobile, System.currentTimeMillis());
        return ShopApi.ok();
    }

    boolean checkSms(String mobile, String code) {
        return !code.isEmpty() && smsCodes.remove(mobile, code);
    }

    static JSONObject wrongSms() throws JSONException {
        return ShopApi.err(WRONG_SMS_CODE, "短信验证码错误或已失效");
    }

    /** A new four-letter captcha under the key, as a picture (its colour stands for the letters). */
    Reply captcha(String key) throws Exception {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
        captchas.put(key, code.toString());
        return new Reply(200, "image/png", ShopServer.png(code.toString(), 100, 40));
    }

    // ---- users and sessions ----

    static JSONObject byMobile(ShopApi api, String mobile) {
        for (JSONObject u : api.users.values()) if (!mobile.isEmpty() && mobile.equals(u.optString("mobile"))) return u;
        return null;
    }

    static JSONObject newUser(ShopApi api) throws JSONException {
        long uid = Collections.max(api.users.keySet()) + 1;
        JSONObject u = new JSONObject().put("uid", uid).put("nickname", "").put("gender", 0).put("score", 0);
        api.users.put(uid, u);
        return u;
    }

    /** passwd = md5(md5(md5(pw)) + nonceId + mobile) with a nonce this server issued (used up). */
    static boolean saltedOk(ShopApi api, JSONObject u, String pass, String mobile) {
        String stored = u.optString("passHash");
        for (String n : api.nonces) {
            if (!stored.isEmpty() && ShopApi.md5(stored + n + mobile).equals(pass)) return api.nonces.remove(n);
        }
        return false;
    }

    static JSONObject login(ShopApi api, JSONObject u) throws JSONException {
        String sukey = UUID.randomUUID().toString().replace("-", "");
        long uid = u.optLong("uid");
        api.sessions.put(sukey, uid);
        return ShopApi.ok().put("data", new JSONObject().put("lUid", uid).put("strCurSession", sukey)
                .put("oUserInfo", api.userInfo(uid).get("oUserInfo")))
                .put("_cookies", "uid=" + uid + "; Path=/\nsukey=" + sukey + "; Path=/");
    }

    JSONObject updateProfile(JSONObject me, Req r) throws Exception {
        String nickname = r.get("nickname", ""), email = r.get("email", ""), birthday = r.get("birthday", "");
        if (nickname.length() > 20) return ShopApi.err(539299880, "昵称太长");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return ShopApi.err(539299881, "邮箱格式不正确");
        if (!birthday.isEmpty()) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setLenient(false);
            long sec = f.parse(birthday).getTime() / 1000;
            if (sec * 1000 > System.currentTimeMillis()) return ShopApi.err(539299882, "生日不能晚于今天");
            me.put("birthday", sec);
        }
        if (!nickname.isEmpty()) me.put("nickname", nickname);
        if (r.get("gender") != null) me.put("gender", r.num("gender", 0) == 1 ? 1 : 2);
        if (!email.isEmpty()) me.put("email", email);
        return ShopApi.ok();
    }

    // ---- Me menu (U23, U24) ----

    /** The "mine" sections of the data, with each item's figure and flag taken from the user. */
    JSONArray menu(ShopApi api, long uid) throws JSONException {
        Set<Integer> seen = clicked.getOrDefault(uid, Set.of());
        JSONObject u = api.users.get(uid);
        JSONArray sections = new JSONArray(api.data.getJSONArray("mine").toString());
        for (JSONObject s : ShopApi.each(sections)) {
            for (JSONObject item : ShopApi.each(s.getJSONArray("item"))) {
                if (item.has("icon")) item.put("icon", ShopApi.IMG + "menu_" + item.remove("icon") + ".png");
                String value = (String) item.remove("value"), flag = (String) item.remove("flag");
                String flagText = (String) item.remove("flagText");
                long n = u == null || value == null ? 0 : value.equals("score") ? u.optInt("score")
                        : value.equals("coupons") ? api.claims.values().stream().mapToLong(l -> l.stream().filter(x -> x == uid).count()).sum()
                        : api.favourites.getOrDefault(uid, Set.of()).size();
                if (value != null) item.put("description", String.valueOf(n));
                if ("number".equals(flag) && n > 0) item.put("flag", new JSONObject().put("type", flag).put("content", String.valueOf(n)));
                if ("new".equals(flag) && !seen.contains(item.optInt("id"))) {
                    item.put("flag", new JSONObject().put("type", flag).put("content", flagText));
                }
            }
        }
        return sections;
    }
}
