/*
 * Stand-in for the shop's servers, part 2: the state (catalogue, users, sessions, carts, favourites, coupons, logs)
 * seeded from stubs/server/shop-data.json, and the endpoints the app calls, each answer
 * computed from the request and that state. Envelope: errcode / errmsg, then data or the top-level keys each
 * parser reads. Prices in fen.
 */
package com.branoro.mall.server;

import com.branoro.mall.server.ShopServer.Reply;
import com.branoro.mall.server.ShopServer.Req;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShopApi {
    public static final int NOT_LOGGED_IN = 539299862;
    static final String IMG = "http://static.shop.example/img/";
    static final String DETAIL = "https://w.shop.example/detail/index?itemid=";

    public final JSONObject data;
    public final Map<String, JSONObject> products = new LinkedHashMap<>();
    final Map<Long, JSONObject> users = new LinkedHashMap<>();
    final Map<String, Long> sessions = new ConcurrentHashMap<>();
    final Set<String> nonces = ConcurrentHashMap.newKeySet();
    /** Per user (0 = not logged in): fiid to {quantity, checked}. */
    public final Map<Long, Map<String, int[]>> carts = new ConcurrentHashMap<>();
    public final Map<Long, Set<String>> favourites = new ConcurrentHashMap<>();
    /** Per user: fiid to the promotion (ActId) its cart line takes part in; ActId to the gift chosen {fiid, StepId}. */
    public final Map<Long, Map<String, Long>> cartActs = new ConcurrentHashMap<>();
    public final Map<Long, Map<Long, String[]>> cartGifts = new ConcurrentHashMap<>();
    /** Coupon id to the users who claimed it, one entry per claim. */
    public final Map<Long, List<Long>> claims = new ConcurrentHashMap<>();
    final Map<Long, Integer> commentLikes = new ConcurrentHashMap<>();
    /** "commentId#uid" of each praise given, so a second praise of the same comment is refused. */
    public final Set<String> praised = ConcurrentHashMap.newKeySet();
    public final Set<String> logKeys = ConcurrentHashMap.newKeySet();
    public final List<JSONObject> logEvents = new CopyOnWriteArrayList<>();
    public final List<String> stockRegisters = new CopyOnWriteArrayList<>();
    /** How far the server's clock (server time and sale times) runs ahead of this machine's, in ms. */
    public volatile long clockAhead;

    /** The endpoints of one part of the shop, kept in a class of its own: a reply, or null when the request isn't its. */
    interface Area {
        Reply route(ShopApi api, Req r, long uid) throws Exception;
    }

    /** Users, after-sale, community, messages and web pages (the start, home, product and cart endpoints are here). */
    final List<Area> areas = new ArrayList<>(List.of(new UserArea(), new AfterSaleArea(), new CommunityArea(),
            new MessageArea(), new WebArea()));

    ShopApi(String json) throws JSONException {
        data = new JSONObject(json);
        for (JSONObject p : each(data.getJSONArray("products"))) products.put(p.getString("fiid"), p);
        for (JSONObject top : each(data.getJSONArray("categories"))) {
            for (JSONObject c : each(top.optJSONArray("children"))) c.put("parent", top.getLong("id"));
        }
        for (JSONObject u : each(data.getJSONArray("users"))) {
            u.put("passHash", md5(md5(u.getString("password"))));
            users.put(u.getLong("uid"), u);
        }
    }

    synchronized Reply route(Req r) throws Exception {
        for (Area area : areas) {
            Reply reply = area.route(this, r, user(r));
            if (reply != null) return reply;
        }
        switch (r.host) {
            case "mall.example":
                JSONObject o = api(r);
                if (o != null) return json(o, r);
                break;
            case "shop.example":
                if (r.path.equals("/next/cart/addcart")) return json(addCart(r), r);
                break;
            case "static.shop.example":
                if (r.path.startsWith("/img/") && r.path.endsWith(".png")) {
                    boolean wide = r.path.matches("/img/(affix|banner)_.*"); // banners are wide pictures
                    return new Reply(200, "image/png", ShopServer.png(r.path.substring(5), wide ? 750 : 120, wide ? 352 : 120));
                }
                if (r.path.equals("/js/module/districtData.js")) {
                    return Reply.text(200, "application/javascript", "var districtData = " + data.getJSONObject("districts") + ";");
                }
                if (r.path.startsWith("/app/mall/android/")) return update(r.path.substring(18));
                break;
            case "st.shop.example":
                if (r.path.matches("/sinclude/h5/service_support/H5_\\d+_\\d+\\.html")) return serviceSupport(r.path);
                break;
            default:
        }
        return Reply.text(404, "text/plain", "no such page: " + r.host + r.path);
    }

    Reply json(JSONObject o, Req r) {
        Object cookies = o.remove("_cookies");
        Reply reply = Reply.text(200, "application/json", o.toString());
        if (cookies != null) for (String c : ((String) cookies).split("\n")) reply.cookies.add(c);
        return reply;
    }

    private JSONObject api(Req r) throws Exception {
        long uid = user(r);
        switch (r.path) {
            // home, start, config
            case "/shop_app/app_index/get_start_config": return startConfig();
            case "/shop_app/start_page/get_start_page_info": return startPage(r);
            case "/midea_app/app_index/get_config_data": return configData();
            case "/midea_app/app_index/get_recommend_goods": return recommendGoods(uid);
            case "/midea_app/app_index/get_pool_goods": return poolGoods(r);
            case "/midea_app/app_index/get_server_time": return ok().put("servertime", System.currentTimeMillis() + clockAhead);
            case "/midea_app/common/notice": return notice();
            case "/next/appnotify/detailnotification": return detailNotification(uid);
            case "/shop_app/category": return ok().put("categoryData", categoryData());
            case "/common/log/mk": return logKey();
            case "/common/log/app": return logUpload(r);
            // users: only what a session needs
            case "/midea_app/user_auth/get_nonce_id": return nonce();
            case "/midea_app/user_auth/login_with_passwd": return login(r);
            case "/midea_app/user_center/get_user_info": return uid == 0 ? notLoggedIn() : ok().put("data", userInfo(uid));
            // product, search, coupons, favourites
            case "/shop_app/app_detail/get_detail_by_itemid": return detail(r);
            case "/shop_app/app_detail/get_recommend": return detailRecommend(r);
            case "/shop_app/app_detail/add_stock_register": return stockRegister(r, uid);
            case "/midea_app/app_detail/get_comment_by_itemid": return comments(r);
            case "/midea_app/app_detail/get_tag_by_icid": return tags(r);
            case "/midea_app/app_detail/point_praise_by_icid": return praise(r, uid);
            case "/midea_app/app_detail/get_coupon_list": return couponList(r, uid);
            case "/coupon/get_user_coupon": return claimCoupon(r, uid);
            case "/midea_app/app_detail/is_collected_by_itemid":
            case "/midea_app/app_detail/add_collect_by_itemid":
            case "/midea_app/app_detail/delete_collect_by_itemid": return collect(r, uid);
            case "/midea_app/search/search_index": return searchIndex();
            case "/midea_app/search/search_sku": return searchSku(r);
            case "/midea_app/search/get_ajax_search_nav_attr": return navAttr(r);
            // cart
            case "/next/favorites/addfavoritesbatch": return addFavourites(r, uid);
            default:
                return r.path.startsWith("/next/cart/") ? cart(r, uid) : null;
        }
    }

    // ---- envelope, session, helpers ----

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("errcode", 0).put("errmsg", "");
    }

    static JSONObject err(int code, String msg) throws JSONException {
        return new JSONObject().put("errcode", code).put("errmsg", msg);
    }

    static JSONObject notLoggedIn() throws JSONException {
        return err(NOT_LOGGED_IN, "请先登录");
    }

    /** The logged-in user: the uid and sukey cookies (or parameters) of a session this server issued; else 0. */
    long user(Req r) {
        String uid = r.cookies.getOrDefault("uid", r.get("uid", ""));
        Long owner = sessions.get(r.cookies.getOrDefault("sukey", r.get("sukey", "")));
        return owner != null && owner.toString().equals(uid) ? owner : 0;
    }

    static List<JSONObject> each(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }

    static JSONArray arr(Iterable<?> items) {
        JSONArray a = new JSONArray();
        for (Object o : items) a.put(o);
        return a;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String time(String pattern, long offsetMillis) {
        return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    static long days(double d) {
        return (long) (d * 86400000L);
    }

    static long hoursAgoSec(JSONObject o) {
        return System.currentTimeMillis() / 1000 - o.optLong("hoursAgo") * 3600;
    }

    static String pic(JSONObject p, int n) {
        return IMG + "p" + p.optString("fiid") + "_" + n + ".png";
    }

    JSONObject product(String fiid) {
        return fiid == null ? null : products.get(fiid);
    }

    JSONObject productByDisSku(long disSkuId) {
        for (JSONObject p : products.values()) if (p.optLong("disSkuId") == disSkuId) return p;
        return null;
    }

    JSONObject category(long id) {
        for (JSONObject top : each(data.optJSONArray("categories"))) {
            if (top.optLong("id") == id) return top;
            for (JSONObject c : each(top.optJSONArray("children"))) if (c.optLong("id") == id) return c;
        }
        return null;
    }

    long topCategory(JSONObject p) {
        JSONObject c = category(p.optLong("category"));
        return c == null ? 0 : c.optLong("parent", c.optLong("id"));
    }

    JSONObject shop(long id) {
        for (JSONObject s : each(data.optJSONArray("shops"))) if (s.optLong("id") == id) return s;
        return new JSONObject();
    }

    List<JSONObject> commentsOf(String fiid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : each(data.optJSONArray("comments"))) if (c.optString("fiid").equals(fiid)) out.add(c);
        return out;
    }

    static String spec(JSONObject p) throws JSONException {
        return new JSONObject().put("colorName", p.optString("color")).put("specName", p.optString("spec")).toString();
    }

    // ---- home, start and config ----

    JSONObject startConfig() throws JSONException {
        JSONObject s = data.getJSONObject("home").getJSONObject("start");
        long now = System.currentTimeMillis() / 1000;
        return ok().put("data", new JSONObject().put("start_pic", IMG + "start_" + now / 86400 + ".png")
                .put("start_show_time", s.optInt("showTime")).put("start_pic_link", s.optString("link"))
                .put("start_begin_time", now - 86400).put("start_end_time", now + s.optLong("days") * 86400));
    }

    JSONObject startPage(Req r) throws JSONException {
        if (!"android".equals(r.get("platform"))) return err(1, "unknown platform");
        JSONObject s = data.getJSONObject("startPage");
        JSONObject a = s.getJSONObject("activity");
        String f = "yyyy-MM-dd HH:mm:ss";
        JSONObject o = ok().put("activity_frequency", a.optInt("frequency")).put("activity_frequency_period", a.optString("period"))
                .put("coupon_frequency", s.optInt("couponFrequency")).put("coupon_frequency_period", s.optString("couponPeriod"))
                .put("update_frequency", s.optInt("updateFrequency")).put("update_frequency_period", s.optString("updatePeriod"))
                .put("activityInfo", new JSONObject().put("activity_link", a.optString("link"))
                        .put("activity_pic", IMG + "activity.png")
                        .put("activity_start_time", time(f, days(a.optDouble("startDays"))))
                        .put("activity_end_time", time(f, days(a.optDouble("endDays")))));
        for (JSONObject c : each(data.getJSONArray("coupons"))) {
            if (c.optLong("id") != s.optLong("coupon")) continue;
            o.put("coupon", new JSONObject().put("coupon_oid", c.optLong("id")).put("coupon_bid", c.optLong("id"))
                    .put("coupon_name", c.optString("title")).put("coupon_text", c.optString("detail"))
                    .put("coupon_amount", String.valueOf(c.optLong("discount") / 100))
                    .put("coupon_use_threshold", String.valueOf(c.optLong("limit") / 100)).put("coupon_color_type", 1)
                    .put("coupon_method", 1).put("coupon_start_time", time(f, days(c.optDouble("startDays"))))
                    .put("coupon_end_time", time(f, days(c.optDouble("endDays")))));
        }
        JSONObject u = data.getJSONObject("update");
        return o.put("version", new JSONObject().put("version", u.optString("newest")).put("update_text", u.optString("notes"))
                .put("msg", u.optString("notes")).put("addr", "https://static.shop.example/app/mall/android/")
                .put("force", u.optString("require").equals(u.optString("newest")) ? 0 : 1));
    }

    JSONObject configData() throws JSONException {
        JSONObject home = data.getJSONObject("home");
        String f = "yyyy/MM/dd HH:mm:ss";
        JSONArray affix = new JSONArray();
        for (JSONObject a : each(home.getJSONArray("affix"))) {
            JSONObject p = product(a.optString("fiid", null));
            affix.put(new JSONObject().put("strFiid", a.optString("fiid")).put("slider_txt", a.optString("text"))
                    .put("slider_pic", IMG + "affix_" + affix.length() + ".png").put("slider_link", p == null ? a.optString("link") : DETAIL + p.optString("fiid"))
                    .put("online", time(f, -days(1))).put("offline", time(f, days(30))).put("tag", "")
                    .put("category_id", a.optInt("category")).put("dis_sku_id", p == null ? 0 : p.optLong("disSkuId"))
                    .put("keyword", a.optString("keyword")).put("type", a.optInt("type")));
        }
        JSONArray cats = new JSONArray();
        for (JSONObject c : each(data.getJSONArray("categories"))) {
            cats.put(new JSONObject().put("category_id", c.optLong("id")).put("category_name", c.optString("name"))
                    .put("category_url", "").put("category_pic", IMG + "cat_" + c.optLong("id") + ".png").put("mtag", "home.cat." + c.optLong("id")));
        }
        JSONArray rec = new JSONArray();
        for (int i = 0; i < home.getJSONArray("recommend").length(); i++) {
            JSONObject p = product(home.getJSONArray("recommend").getString(i));
            rec.put(new JSONObject().put("strFiid", p.optString("fiid")).put("dis_sku_id", p.optLong("disSkuId"))
                    .put("goods_desc", p.optString("point")).put("goods_pic", pic(p, 1)).put("template_type", 1).put("mtag", "home.rec." + i));
        }
        return ok().put("configData", new JSONObject()
                .put("affix", ok().put("data", affix)).put("category", ok().put("data", cats)).put("recommend", ok().put("data", rec))
                .put("poolInfo", new JSONObject().put("poolId", home.getJSONObject("pool").optLong("id"))));
    }

    JSONObject recommendGoods(long uid) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray fiids = data.getJSONObject("home").getJSONArray("recommend");
        for (int i = 0; i < fiids.length(); i++) {
            JSONObject p = product(fiids.getString(i));
            JSONArray comments = new JSONArray();
            for (JSONObject c : commentsOf(p.optString("fiid"))) comments.put(new JSONObject().put("oCommentBaseParam", commentParam(c)));
            list.put(new JSONObject().put("strFiid", p.optString("fiid")).put("lDisSkuId", p.optLong("disSkuId"))
                    .put("lSkuId", p.optLong("skuId")).put("nCategoryId", p.optLong("category")).put("strModel", p.optString("model"))
                    .put("strSubTitle", p.optString("point")).put("nSalePrice", p.optInt("price")).put("nOriginalPrice", p.optInt("original"))
                    .put("lPV", p.optInt("sales") * 10).put("lFavCount", favouriteCount(p.optString("fiid")))
                    .put("nIsCollected", favourites.getOrDefault(uid, Set.of()).contains(p.optString("fiid")) ? 1 : 0)
                    .put("goods_desc", p.optString("title")).put("goods_pic", pic(p, 1)).put("template_type", 1)
                    .put("mtag", "home.goods." + i).put("sortIndex", i).put("strDetailUrl", DETAIL + p.optString("fiid"))
                    .put("oComment", new JSONObject().put("nCommentCount", comments.length()).put("vecCommentList", comments)));
        }
        return ok().put("goodsList", list);
    }

    int favouriteCount(String fiid) {
        int n = 0;
        for (Set<String> s : favourites.values()) if (s.contains(fiid)) n++;
        return n;
    }

    JSONObject poolGoods(Req r) throws JSONException {
        JSONObject pool = data.getJSONObject("home").getJSONObject("pool");
        if (r.num("poolId", 0) != pool.optLong("id")) return err(1, "pool not found: " + r.get("poolId"));
        JSONArray items = pool.getJSONArray("items");
        JSONArray skus = new JSONArray();
        int n = (int) Math.min(items.length(), r.num("goodsNum", items.length()));
        for (int i = 0; i < n; i++) {
            JSONObject p = product(items.getString(i));
            skus.put(new JSONObject().put("strFiid", p.optString("fiid")).put("lPoolId", pool.optLong("id"))
                    .put("lDisSkuId", p.optLong("disSkuId")).put("lSkuId", p.optLong("skuId")).put("strItemCode", p.optString("model"))
                    .put("nRank", i + 1).put("nScore", 100 - i).put("lSalesAmount", p.optInt("sales")).put("lStockNums", p.optInt("stock"))
                    .put("lState", p.optInt("stock") > 0 ? 1 : 0).put("strDisSkuTitle", p.optString("title"))
                    .put("nSalePrice", p.optInt("price")).put("strDisSkuProperty", spec(p))
                    .put("vecPicInfos", new JSONArray().put(new JSONObject().put("picUrl", pic(p, 1))))
                    .put("strDetailUrl", DETAIL + p.optString("fiid")));
        }
        long now = System.currentTimeMillis() / 1000;
        return ok().put("oPool", new JSONObject().put("vecSkuList", skus).put("oPoolInfo", new JSONObject()
                .put("lPoolId", pool.optLong("id")).put("strPoolName", pool.optString("name")).put("lStartTime", now - 86400)
                .put("lEndTime", now + 86400 * 30).put("nRefreshInterval", pool.optLong("refresh")).put("nShowSkus", n)
                .put("lState", 1).put("nLastNums", items.length() - n)));
    }

    JSONObject notice() throws JSONException {
        JSONObject n = data.getJSONObject("home").getJSONObject("notice");
        String f = "yyyy/MM/dd HH:mm:ss";
        return ok().put("notice", new JSONObject().put("content", n.optString("content")).put("background_color", n.optString("color"))
                .put("link", n.optString("link")).put("online", time(f, -days(1))).put("offline", time(f, days(n.optDouble("days")))));
    }

    JSONObject detailNotification(long uid) throws JSONException {
        int count = 0;
        for (int[] line : cartOf(uid).values()) count += line[0];
        JSONObject cart = new JSONObject().put("id", 1).put("flag", new JSONObject().put("type", "number").put("content", count));
        return ok().put("data", new JSONArray().put(new JSONObject().put("item", new JSONArray().put(cart))));
    }

    JSONArray categoryData() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject top : each(data.getJSONArray("categories"))) {
            long id = top.optLong("id");
            JSONArray children = new JSONArray();
            for (JSONObject c : each(top.optJSONArray("children"))) {
                children.put(new JSONObject().put("search", "category_id=" + c.optLong("id")).put("mtag", "cat." + c.optLong("id"))
                        .put("id", c.optLong("id")).put("parent", id).put("name", c.optString("name")).put("pic", IMG + "cat_" + c.optLong("id") + ".png"));
            }
            JSONArray hot = new JSONArray();
            JSONObject first = null;
            for (JSONObject p : products.values()) {
                if (topCategory(p) != id) continue;
                if (first == null) first = p;
                hot.put(new JSONObject().put("strFiid", p.optString("fiid")).put("lDisSkuId", p.optLong("disSkuId"))
                        .put("lSkuId", p.optLong("skuId")).put("strDisSkuTitle", p.optString("title")).put("nSalePrice", p.optInt("price"))
                        .put("strPicUrl", pic(p, 1)).put("strLink", DETAIL + p.optString("fiid")));
            }
            JSONObject banner = new JSONObject().put("type", 1).put("category_id", id).put("keyword", top.optString("name"))
                    .put("pic", IMG + "banner_" + id + ".png").put("link", first == null ? "" : DETAIL + first.optString("fiid"))
                    .put("strFiid", first == null ? "" : first.optString("fiid")).put("dis_sku_id", first == null ? 0 : first.optLong("disSkuId"))
                    .put("online", time("yyyy/MM/dd HH:mm:ss", -days(1))).put("offline", time("yyyy/MM/dd HH:mm:ss", days(30)));
            out.put(new JSONObject().put("search", "category_id=" + id).put("name", top.optString("name")).put("mtag", "cat." + id)
                    .put("id", id).put("pic_icon", IMG + "icon_" + id + ".png").put("pic_icon_hover", IMG + "icon_" + id + "_on.png")
                    .put("pic_icon_sm", IMG + "icon_" + id + "_sm.png").put("pic_icon_sm_hover", IMG + "icon_" + id + "_sm_on.png")
                    .put("children", children).put("poolSkuList", hot).put("categoryRecommend", banner));
        }
        return out;
    }

    JSONObject logKey() throws JSONException {
        String key = UUID.randomUUID().toString().replace("-", "");
        logKeys.add(key);
        return ok().put("midea_mk", key).put("_cookies", "midea_mk=" + key + "; Path=/");
    }

    /** logdata: URL-encoded JSON {baseInfo, events[]}; the events are kept, so the app may delete its local logs. */
    JSONObject logUpload(Req r) throws Exception {
        String raw = r.get("logdata");
        if (raw == null) return err(1, "logdata missing");
        JSONObject log;
        try {
            log = new JSONObject(raw.trim().startsWith("{") ? raw : URLDecoder.decode(raw, "UTF-8"));
        } catch (JSONException e) {
            return err(2, "logdata is not JSON");
        }
        for (JSONObject e : each(log.optJSONArray("events"))) logEvents.add(e.put("baseInfo", log.optJSONObject("baseInfo")));
        return ok();
    }

    /** profile.xml and the release notes of the update channel, from the "update" block of the data. */
    Reply update(String file) throws JSONException {
        JSONObject u = data.getJSONObject("update");
        if (file.endsWith("profile.xml")) {
            return Reply.text(200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<profile>\n"
                    + "  <config portal=\"https://static.shop.example/app/mall/android/\"/>\n"
                    + "  <appVersions><default newest=\"" + u.optString("newest") + "\" require=\"" + u.optString("require") + "\"/></appVersions>\n"
                    + "  <patches>" + MessageArea.patches(u) + "</patches>\n  <switches/>\n</profile>\n");
        }
        if (file.matches(u.optString("newest").replace(".", "\\.") + "/release_note.*\\.txt")) {
            return Reply.text(200, "text/plain", u.optString("notes"));
        }
        return Reply.text(404, "text/plain", "no such file: " + file);
    }

    /** H5_<serviceId>_<pageType>.html: serviceId is the product's category. */
    Reply serviceSupport(String path) {
        String[] ids = path.replaceAll(".*H5_(\\d+)_(\\d+)\\.html", "$1 $2").split(" ");
        JSONObject c = category(Long.parseLong(ids[0]));
        if (c == null) return Reply.text(404, "text/html", "<p>not found</p>");
        return Reply.text(200, "text/html", "<div class=\"service\"><h3>" + c.optString("name") + " 配送与售后</h3>"
                + "<p>全国联保，7天无理由退货，顺丰配送。</p></div>");
    }

    // ---- users ----

    JSONObject nonce() throws JSONException {
        String id = Long.toHexString(Double.doubleToLongBits(Math.random()));
        nonces.add(id);
        return ok().put("data", new JSONObject().put("strNonceId", id));
    }

    /** passwd = md5(md5(md5(pw)) + nonceId + mobile) with a nonce this server issued, or the stored md5(md5(pw)). */
    JSONObject login(Req r) throws JSONException {
        String mobile = r.get("mobile", ""), pass = r.get("passwd", "");
        for (JSONObject u : users.values()) {
            if (!u.optString("mobile").equals(mobile)) continue;
            String stored = u.optString("passHash");
            String used = null;
            for (String n : nonces) if (md5(stored + n + mobile).equals(pass)) used = n;
            if (stored.isEmpty() || used == null && !stored.equals(pass)) break;
            if (used != null) nonces.remove(used);
            String sukey = UUID.randomUUID().toString().replace("-", "");
            long uid = u.optLong("uid");
            sessions.put(sukey, uid);
            return ok().put("data", new JSONObject().put("lUid", uid).put("strCurSession", sukey).put("oUserInfo", userInfo(uid).get("oUserInfo")))
                    .put("_cookies", "uid=" + uid + "; Path=/\nsukey=" + sukey + "; Path=/");
        }
        return err(539299870, "手机号或密码错误");
    }

    JSONObject userInfo(long uid) throws JSONException {
        JSONObject u = users.get(uid);
        return new JSONObject().put("nTotalScore", u.optInt("score")).put("menuProperty", "").put("vipLink", "")
                .put("oUserInfo", new JSONObject().put("lUin", uid).put("strMobile", u.optString("mobile"))
                        .put("strNickname", u.optString("nickname")).put("strImageUrl", IMG + "user_" + uid + ".png")
                        .put("sGender", u.optInt("gender")).put("lBirthday", u.optLong("birthday")).put("strEmail", u.optString("email"))
                        .put("lUserProperty", u.has("passHash") ? 2 : 0).put("isBindWX", u.has("wx") ? 1 : 0).put("isBindQQ", u.has("qq") ? 1 : 0));
    }

    // ---- product detail, comments, coupons, favourites ----

    JSONObject detail(Req r) throws JSONException {
        JSONObject p = product(r.get("itemid"));
        if (p == null) return err(543166500, "商品不存在");
        int flag = (int) r.num("flag", 0);
        if (flag == 1 && !p.has("presell")) return err(543166505, "该商品没有预售活动");
        if (flag == 2 && !p.has("flash")) return err(543166512, "该商品没有秒杀活动");
        String region = r.get("addr_code", ""), codes = r.get("addr_text", ""); // names and "prov,city,area" ids, either way round
        if (region.matches("[\\d,]*")) {
            codes = region;
            region = r.get("addr_text", "");
        }
        String province = codes.split(",")[0]; // nState 1/3: none in / no delivery to the region
        int nState = has(p.optJSONArray("noDelivery"), province) ? 3 : has(p.optJSONArray("noStock"), province) ? 1 : 0;
        LinkedHashSet<String> colours = new LinkedHashSet<>(), specs = new LinkedHashSet<>();
        JSONObject skus = new JSONObject();
        for (JSONObject v : products.values()) {
            if (!v.optString("group").equals(p.optString("group"))) continue;
            colours.add(v.optString("color"));
            specs.add(v.optString("spec"));
            JSONArray pics = new JSONArray(), detailPics = new JSONArray(), attrs = new JSONArray();
            for (int i = 1; i <= 3; i++) {
                pics.put(new JSONObject().put("strLocalPicRelativePath", pic(v, i)));
                detailPics.put(new JSONObject().put("templateId", 4).put("data", new JSONObject().put("picUrl", IMG + "d" + v.optString("fiid") + "_" + i + ".png")));
            }
            for (JSONObject a : each(data.getJSONArray("attributes"))) {
                int opt = v.optJSONObject("attrs").optInt(a.optString("id"));
                for (JSONObject o : each(a.getJSONArray("options"))) {
                    if (o.optInt("id") == opt) attrs.put(new JSONObject().put("strName", a.optString("name"))
                            .put("vecOptions", new JSONArray().put(new JSONObject().put("strName", o.optString("name")))));
                }
            }
            skus.put(String.valueOf(v.optLong("disSkuId")), new JSONObject().put("lSkuid", v.optLong("skuId"))
                    .put("lDistributorId", v.optLong("shop")).put("lCategoryId", v.optLong("category")).put("lSkuProperty", 0)
                    .put("strDisSkuTitle", v.optString("title")).put("strSellingPoint", v.optString("point"))
                    .put("strPromoTitle", v.optString("promoTitle")).put("strPromoUrl", v.optString("promoLink"))
                    .put("nOriginalPrice", v.optInt("original")).put("lDisPrice", v.optInt("price")).put("nCalStock", v.optInt("stock"))
                    .put("nQuotaNum", v.optInt("quota")).put("nPcPrice", v.optInt("price")).put("nMobilePrice", v.optInt("price"))
                    .put("strFsid", String.valueOf(v.optLong("shop"))).put("strFiid", v.optString("fiid")).put("strSpec", spec(v))
                    .put("oWxoskubasic", new JSONObject().put("strBrandName", v.optString("brand")).put("strColourName", v.optString("color"))
                            .put("strModel", v.optString("model")))
                    .putOpt("oActiveInfo", active(v)).put("vecPicInfoList", pics).put("strCommodityDetail", new JSONObject().put("detail", detailPics))
                    .put("oWxNavExInfo", new JSONObject().put("vecAttrdic", attrs)));
        }
        JSONArray actives = new JSONArray(); // activeItemId is the kind (1: a gift, named in the title)
        for (JSONObject a : each(data.optJSONArray("promotions"))) {
            if (has(a.optJSONArray("fiids"), p.optString("fiid"))) actives.put(new JSONObject().put("activeItemId", a.optInt("type"))
                    .put("activeItemTitle", a.optString("tag")).put("activeItemDesc", a.optString("tag"))
                    .put("activeItemUrl", "https://shop.example/act/index?actid=" + a.optLong("actId")));
        }
        String state = (region.isEmpty() ? "" : region.replace(",", " ") + " ") + (p.optInt("stock") > 0 && nState != 1 ? "现货" : "无货");
        JSONObject info = new JSONObject().put("addrStateText", state).put("lDisSkuId", p.optLong("disSkuId"))
                .put("nState", nState).put("isOfficial", shop(p.optLong("shop")).optInt("official") == 1)
                .put("strSpecDict", new JSONObject().put("colorName", arr(colours)).put("specName", arr(specs)).toString())
                .put("activeList", actives).put("mapwxskuinfo", skus);
        JSONObject t = p.optJSONObject("trial"), out = new JSONObject().put("productInfo", info);
        if (t != null) out.put("trialDetail", new JSONObject().put("reportId", t.optLong("id")).put("reportTitle", t.optString("title"))
                .put("reportContent", t.optString("text")).put("reportImg", IMG + "trial_" + t.optLong("id") + ".png")
                .put("headImg", IMG + "user_" + t.optLong("user") + ".png")
                .put("userName", users.getOrDefault(t.optLong("user"), new JSONObject()).optString("nickname"))
                .put("time", time("yyyy-MM-dd", -t.optLong("hoursAgo") * 3600000)));
        return ok().put("data", out);
    }

    /** The product's presell (nActiveType 2) or flash sale (3) as its oActiveInfo, in seconds from now; null without one. */
    JSONObject active(JSONObject v) throws JSONException {
        long now = (System.currentTimeMillis() + clockAhead) / 1000;
        JSONObject s = v.optJSONObject("presell"), f = v.optJSONObject("flash");
        if (s != null) {
            JSONArray h = s.getJSONArray("hours"); // earnest from, to; final payment from, to
            long start = now + h.getLong(0) * 3600, end = now + h.getLong(1) * 3600;
            return new JSONObject().put("lActiveId", s.optLong("actId")).put("nActiveType", 2).put("lActiveFee", s.optLong("price"))
                    .put("lEarnest", s.optLong("earnest")).put("lDiscountFee", s.optLong("earnestWorth")).put("lSoldStock", s.optInt("sold"))
                    .put("lStartTime", start).put("lEndTime", end).put("lEarnestStartTime", start).put("lEarnestEndTime", end)
                    .put("lFinalMoneyStartTime", now + h.getLong(2) * 3600).put("lFinalMoneyEndTime", now + h.getLong(3) * 3600)
                    .put("lFinalMoney", s.optLong("price") - s.optLong("earnestWorth"));
        }
        if (f == null) return null;
        long start = now + f.getJSONArray("minutes").getLong(0) * 60, end = now + f.getJSONArray("minutes").getLong(1) * 60;
        return new JSONObject().put("lActiveId", f.optLong("actId")).put("nActiveType", 3).put("lActiveFee", f.optLong("price"))
                .put("nQuota", f.optInt("quota")).put("lStartTime", start).put("lEndTime", end).put("nActiveStatus", now < start ? 2 : 1);
    }

    /** "Maybe like": the best sellers of the same top category, other product groups first. */
    JSONObject detailRecommend(Req r) throws JSONException {
        JSONObject p = product(r.get("itemid"));
        if (p == null) return err(543166500, "商品不存在");
        List<JSONObject> list = new ArrayList<>(products.values());
        list.removeIf(v -> v.optString("group").equals(p.optString("group")));
        list.sort(Comparator.comparing((JSONObject v) -> topCategory(v) != topCategory(p)).thenComparing(v -> -v.optInt("sales")));
        JSONArray out = new JSONArray();
        for (JSONObject v : list.subList(0, Math.min(6, list.size()))) {
            out.put(new JSONObject().put("strFiid", v.optString("fiid")).put("lSkuId", v.optLong("skuId")).put("lDisSkuid", v.optLong("disSkuId"))
                    .put("lDistributorId", v.optLong("shop")).put("strDisSkuTile", v.optString("title")).put("nSalePrice", v.optInt("price"))
                    .put("nOriginalPrice", v.optInt("original"))
                    .put("vecPicInfos", new JSONArray().put(new JSONObject().put("strLocalPicRelativePath", pic(v, 1)))));
        }
        return ok().put("data", new JSONObject().put("recommendList", out));
    }

    JSONObject stockRegister(Req r, long uid) throws JSONException {
        JSONObject p = product(r.get("itemid"));
        if (p == null) return err(543166500, "商品不存在");
        if (p.optInt("stock") > 0) return err(543166501, "商品有货，无需登记");
        stockRegisters.add(p.optString("fiid") + "@" + r.get("addrcode", "") + "#" + uid);
        return ok();
    }

    JSONObject commentParam(JSONObject c) throws JSONException {
        JSONObject u = users.getOrDefault(c.optLong("user"), new JSONObject());
        JSONObject p = product(c.optString("fiid"));
        long t = hoursAgoSec(c);
        return new JSONObject().put("lCommentId", c.optLong("id")).put("lIcSkuId", p.optLong("skuId")).put("lDisSkuId", p.optLong("disSkuId"))
                .put("lUserId", c.optLong("user")).put("strUserNick", u.optString("nickname"))
                .put("strUserPhone", u.optString("mobile").replaceAll("(\\d{3})\\d{4}(\\d*)", "$1****$2"))
                .put("lOrderTime", t - 7 * 86400).put("strCommentContent", c.optString("text")).put("nCommentResult", c.optInt("score"))
                .put("lCommentTime", t).put("vecTagContentList", c.optJSONArray("tags")).put("strUserImageUrl", IMG + "user_" + c.optLong("user") + ".png")
                .put("lDistributorId", p.optLong("shop")).put("lLikeCount", commentLikes.getOrDefault(c.optLong("id"), 0))
                .put("likeCount", commentLikes.getOrDefault(c.optLong("id"), 0));
    }

    JSONObject comments(Req r) throws JSONException {
        if (product(r.get("itemid")) == null) return err(543166500, "商品不存在");
        List<JSONObject> all = commentsOf(r.get("itemid"));
        int size = (int) Math.max(1, r.num("pagesize", 20)), page = (int) Math.max(1, r.num("pagenum", 1));
        JSONArray list = new JSONArray();
        double sum = 0;
        for (JSONObject c : all) sum += c.optInt("score");
        for (JSONObject c : all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size))) {
            JSONArray pics = new JSONArray();
            for (int i = 1; i <= c.optInt("pics"); i++) {
                pics.put(new JSONObject().put("lCommentId", c.optLong("id")).put("lPicId", c.optLong("id") * 10 + i).put("lPicIndex", i)
                        .put("strPicName", "c" + c.optLong("id") + "_" + i + ".png").put("lPicType", 1).put("lPicState", 1)
                        .put("strPicUrl", IMG + "c" + c.optLong("id") + "_" + i + ".png"));
            }
            list.put(new JSONObject().put("oCommentBaseParam", commentParam(c)).put("vecCommentPicList", pics));
        }
        return ok().put("data", new JSONObject().put("count", all.size()).put("score", all.isEmpty() ? 5.0 : sum / all.size()).put("list", list));
    }

    JSONObject tags(Req r) throws JSONException {
        long icId = r.num("icId", 0);
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JSONObject c : each(data.getJSONArray("comments"))) {
            JSONObject p = product(c.optString("fiid"));
            if (p.optLong("skuId") != icId) continue;
            JSONArray t = c.optJSONArray("tags");
            for (int i = 0; t != null && i < t.length(); i++) counts.merge(t.optString(i), 1, Integer::sum);
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            out.put(new JSONObject().put("lIcSkuId", icId).put("nTagCount", e.getValue()).put("lTagId", Math.abs(e.getKey().hashCode()))
                    .put("strTagContent", e.getKey()).put("nTagType", 1));
        }
        return ok().put("data", new JSONObject().put("tag", out));
    }

    JSONObject praise(Req r, long uid) throws JSONException {
        if (uid == 0) return notLoggedIn();
        long id = r.num("commentId", 0);
        for (JSONObject c : each(data.getJSONArray("comments"))) {
            if (c.optLong("id") != id) continue;
            if (!praised.add(id + "#" + uid)) return ok().put("data", 1); // data 0: praised now; else: praised before
            commentLikes.merge(id, 1, Integer::sum);
            return ok().put("data", 0);
        }
        return err(543166502, "评论不存在");
    }

    JSONObject couponList(Req r, long uid) throws JSONException {
        JSONObject p = product(r.get("itemid"));
        if (p == null) return err(543166500, "商品不存在");
        JSONArray out = new JSONArray();
        for (JSONObject c : each(data.getJSONArray("coupons"))) {
            if (c.optLong("category") != topCategory(p)) continue;
            List<Long> got = claims.getOrDefault(c.optLong("id"), List.of());
            long mine = uid == 0 ? 0 : got.stream().filter(x -> x == uid).count();
            long now = System.currentTimeMillis() / 1000;
            out.put(new JSONObject().put("nCouponBatchId", c.optLong("id")).put("lObtainId", c.optLong("id")).put("nColorType", 1)
                    .put("strCouponTitle", c.optString("title")).put("strCouponDetail", c.optString("detail")).put("nCouponMethod", 1)
                    .put("lDistributorId", p.optLong("shop")).put("nLimitPrice", c.optLong("limit")).put("nMaxDiscountFee", c.optLong("discount"))
                    .put("nLimitNum", c.optInt("perUser")).put("nTotalNum", c.optInt("total")).put("nAlreadyObtain", mine)
                    .put("nObtainState", mine >= c.optInt("perUser") ? 3 : 0).put("nCouponType", 1)
                    .put("lStartTime", now + c.optLong("startDays") * 86400).put("lExpireTime", now + c.optLong("endDays") * 86400));
        }
        return ok().put("data", new JSONObject().put("couponList", out));
    }

    JSONObject claimCoupon(Req r, long uid) throws JSONException {
        if (uid == 0) return notLoggedIn();
        for (JSONObject c : each(data.getJSONArray("coupons"))) {
            if (c.optLong("id") != r.num("obtainId", 0)) continue;
            List<Long> got = claims.computeIfAbsent(c.optLong("id"), k -> new ArrayList<>());
            long mine = got.stream().filter(x -> x == uid).count();
            if (got.size() >= c.optInt("total") || mine >= c.optInt("perUser")) return err(549064738, "优惠券已领完");
            got.add(uid);
            return ok();
        }
        return err(549064700, "优惠券不存在");
    }

    JSONObject collect(Req r, long uid) throws JSONException {
        if (uid == 0) return notLoggedIn();
        JSONObject p = product(r.get("itemid"));
        if (p == null) return err(543166500, "商品不存在");
        Set<String> mine = favourites.computeIfAbsent(uid, k -> new LinkedHashSet<>());
        if (r.path.endsWith("is_collected_by_itemid")) return ok().put("isncollected", mine.contains(p.optString("fiid")) ? 1 : 0);
        if (r.path.startsWith("/midea_app/app_detail/add")) mine.add(p.optString("fiid"));
        else mine.remove(p.optString("fiid"));
        return ok().put("data", 0);
    }

    // ---- search: the index, the results and their filters ----

    JSONObject searchIndex() throws JSONException {
        JSONObject s = data.getJSONObject("home").getJSONObject("search");
        JSONArray keywords = s.getJSONArray("keywords"), words = new JSONArray();
        for (int i = 0; i < keywords.length(); i++) {
            String w = keywords.getString(i);
            words.put(new JSONObject().put("name", w).put("keyword", w).put("search_type", 2).put("link", "").put("mtag", "search.hot." + i));
        }
        List<JSONObject> top = new ArrayList<>(products.values());
        top.sort(Comparator.comparing(v -> -v.optInt("sales")));
        JSONArray goods = new JSONArray();
        for (JSONObject p : top.subList(0, Math.min(4, top.size()))) {
            goods.put(new JSONObject().put("lSkuId", p.optLong("skuId")).put("strFiid", p.optString("fiid")).put("lDisSkuId", p.optLong("disSkuId"))
                    .put("strDisSkuTitle", p.optString("title")).put("strPicUrl", pic(p, 1)).put("strLink", DETAIL + p.optString("fiid"))
                    .put("nSalePrice", p.optInt("price")).put("nOriginalPrice", p.optInt("original")).put("nShowOriginalPrice", 1)
                    .put("nInStock", p.optInt("stock") > 0 ? 1 : 0).put("nRateCount", commentsOf(p.optString("fiid")).size())
                    .put("strModel", p.optString("model")).put("strSellingPoint", p.optString("point")));
        }
        return ok().put("defaultPlaceholder", s.optString("placeholder")).put("defaultKeyword", keywords.getString(0))
                .put("defaultSearchType", s.optInt("type")).put("defaultSearchLink", s.optString("link"))
                .put("defaultCategoryId", 0).put("defaultDisSkuId", 0) // type 2: an empty box searches defaultKeyword; 1, 3: opens the link
                .put("recommandSearchList", words).put("goodsList", goods);
    }

    /** Filters the catalogue by keyword, category, stock and attr_list ("901:1|2,902:1"); sorts; pages. */
    JSONObject searchSku(Req r) throws JSONException {
        String keyword = r.get("keyword", "");
        long categoryId = r.num("category_id", 0);
        Map<String, List<String>> attrs = new HashMap<>();
        for (String a : r.get("attr_list", "").split(",")) {
            if (a.contains(":")) attrs.put(a.split(":")[0], List.of(a.split(":", 2)[1].split("\\|")));
        }
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject p : products.values()) {
            JSONObject c = category(p.optLong("category"));
            String text = p.optString("title") + " " + p.optString("model") + " " + p.optString("brand") + " " + c.optString("name");
            boolean ok = keyword.isEmpty() || text.toLowerCase().contains(keyword.toLowerCase());
            ok &= categoryId == 0 || p.optLong("category") == categoryId || topCategory(p) == categoryId;
            ok &= r.num("is_instock", 0) == 0 || p.optInt("stock") > 0;
            for (Map.Entry<String, List<String>> a : attrs.entrySet()) {
                ok &= a.getValue().contains(String.valueOf(p.optJSONObject("attrs").optInt(a.getKey(), -1)));
            }
            if (ok) hits.add(p);
        }
        String sort = r.get("str_sort_info", "1");
        if (sort.equals("2")) hits.sort(Comparator.comparing(v -> -v.optInt("sales")));
        if (sort.equals("3")) hits.sort(Comparator.comparing(v -> v.optInt("price")));
        if (sort.equals("4")) hits.sort(Comparator.comparing(v -> -v.optInt("price")));
        int size = (int) Math.max(1, r.num("pagesize", 20)), page = (int) Math.max(1, r.num("pageno", 1));
        JSONArray skus = new JSONArray();
        for (JSONObject p : hits.subList(Math.min(hits.size(), (page - 1) * size), Math.min(hits.size(), page * size))) {
            skus.put(new JSONObject().put("strFiid", p.optString("fiid")).put("lSkuId", p.optLong("skuId"))
                    .put("lDistributorSkuId", p.optLong("disSkuId")).put("strTitle", p.optString("title")).put("strPicUrl", pic(p, 1))
                    .put("strLink", DETAIL + p.optString("fiid")).put("nSalePrice", p.optInt("price")).put("nOriginalPrice", p.optInt("original"))
                    .put("nShowOriginalPrice", 1).put("nInStock", p.optInt("stock") > 0 ? 1 : 0)
                    .put("nCommentTotalNum", commentsOf(p.optString("fiid")).size()).put("strModel", p.optString("model"))
                    .put("strSellingPoint", p.optString("point")));
        }
        JSONArray nav = new JSONArray();
        for (JSONObject top : each(data.getJSONArray("categories"))) {
            JSONArray children = new JSONArray();
            int order = 0;
            for (JSONObject c : each(top.optJSONArray("children"))) {
                children.put(new JSONObject().put("oNodeInfo", new JSONObject().put("nNavId", c.optLong("id"))
                        .put("strNavName", c.optString("name")).put("nParentId", top.optLong("id")).put("nOrder", ++order)));
            }
            nav.put(new JSONObject().put("oNodeInfo", new JSONObject().put("nNavId", top.optLong("id")).put("strNavName", top.optString("name")))
                    .put("vecChildNodeList", children));
        }
        JSONObject c = categoryId == 0 ? null : category(categoryId);
        JSONObject searchData = new JSONObject().put("nCategoryId", categoryId).put("nResetCategoryId", categoryId)
                .put("defaultCategoryName", c == null ? "" : c.optString("name")).put("searchType", keyword.isEmpty() && c != null ? "category" : "keyword")
                .put("defaultKeyword", keyword).put("defaultCategoryId", categoryId);
        return ok().put("total", hits.size()).put("outReserve", keyword).put("searchData", searchData)
                .put("vecNavNodeList", nav).put("vecAttrList", attrList(categoryId)).put("vecSkuInfoList", skus);
    }

    JSONArray attrList(long categoryId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject a : each(data.getJSONArray("attributes"))) {
            JSONObject c = category(a.optLong("category"));
            if (categoryId != 0 && a.optLong("category") != categoryId && c.optLong("parent") != categoryId) continue;
            JSONArray opts = new JSONArray();
            for (JSONObject o : each(a.getJSONArray("options"))) {
                opts.put(new JSONObject().put("nAttrId", a.optLong("id")).put("nOptionId", o.optLong("id")).put("strName", o.optString("name")));
            }
            out.put(new JSONObject().put("nAttrId", a.optLong("id")).put("strName", a.optString("name")).put("vecOptions", opts));
        }
        return out;
    }

    JSONObject navAttr(Req r) throws JSONException {
        long id = r.num("category_id", 0);
        JSONObject c = category(id);
        if (c == null) return err(1, "category not found");
        return ok().put("oNavExInfoAo", new JSONObject().put("vecAttrdic", attrList(id)).put("oNavNode",
                new JSONObject().put("nNavId", id).put("nPNavId", c.optLong("parent")).put("strName", c.optString("name"))));
    }

    // ---- cart ----

    Map<String, int[]> cartOf(long uid) {
        return carts.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    JSONObject addCart(Req r) throws JSONException {
        JSONObject p = productByDisSku(r.num("DisSkuId", 0));
        if (p == null) p = product(r.get("FiId"));
        if (p == null) return err(559091719, "商品不存在");
        int num = (int) r.num("DisSkuNum", 1);
        Map<String, int[]> cart = cartOf(user(r));
        int[] line = cart.get(p.optString("fiid"));
        int total = num + (line == null ? 0 : line[0]);
        if (num < 1) return err(559091720, "购买数量有误");
        if (p.optInt("stock") < total) return err(559091721, "库存不足");
        if (p.optInt("quota") > 0 && total > p.optInt("quota")) return err(559091722, "超过限购数量 " + p.optInt("quota"));
        if (line == null && cart.size() >= 50) return err(559091716, "购物车已满，请先清理购物车");
        cart.put(p.optString("fiid"), new int[] {total, 1});
        return ok();
    }

    JSONObject cart(Req r, long uid) throws JSONException {
        Map<String, int[]> cart = cartOf(uid);
        String fiid = r.get("FiId", "");
        int[] line = cart.get(fiid);
        switch (r.path) {
            case "/next/cart/querycartskulistv2":
                break;
            case "/next/cart/delcartactgiftsku":
                if (cartGifts.computeIfAbsent(uid, k -> new HashMap<>()).remove(r.num("ActId", 0)) == null) return err(559091725, "赠品不存在");
                break;
            case "/next/cart/updateallcheckstatev2":
                for (Map.Entry<String, int[]> e : cart.entrySet()) {
                    long shop = r.num("DistributorId", 0);
                    if (shop <= 0 || product(e.getKey()).optLong("shop") == shop) e.getValue()[1] = (int) r.num("IsCheck", 1);
                }
                break;
            case "/next/cart/updatecartskucheckstatev2":
                if (line == null) return err(559091723, "购物车里没有该商品");
                line[1] = (int) r.num("IsCheck", 1);
                break;
            case "/next/cart/updatecartskunumv2":
                if (line == null) return err(559091723, "购物车里没有该商品");
                int num = (int) r.num("DisSkuNum", 0);
                JSONObject p = product(fiid);
                if (num < 1) return err(559091720, "购买数量有误");
                if (num > p.optInt("stock")) return err(559091721, "库存不足");
                if (p.optInt("quota") > 0 && num > p.optInt("quota")) return err(559091722, "超过限购数量 " + p.optInt("quota"));
                line[0] = num;
                break;
            case "/next/cart/updatecartskuactid":
                if (line == null) return err(559091723, "购物车里没有该商品");
                JSONObject act = promotion(r.num("ActId", 0));
                if (act == null || !has(act.optJSONArray("fiids"), fiid)) return err(559091724, "活动不存在");
                cartActs.computeIfAbsent(uid, k -> new HashMap<>()).put(fiid, act.optLong("actId"));
                break;
            case "/next/cart/queryactgiftsku":
                return giftList(uid, promotion(r.num("ActId", 0)), r.get("ProvinceCode", ""));
            case "/next/cart/updatecartactgiftsku": {
                JSONObject promo = promotion(r.num("ActId", 0));
                JSONObject step = null;
                for (JSONObject s : each(promo == null ? null : promo.optJSONArray("steps"))) if (s.optLong("stepId") == r.num("StepId", 0)) step = s;
                if (step == null || !has(step.optJSONArray("gifts"), fiid)) return err(559091725, "赠品不存在");
                if (step.optLong("value") > actTotal(uid, promo.optLong("actId"), r.get("ProvinceCode", ""))) return err(559091726, "未达到赠品门槛");
                cartGifts.computeIfAbsent(uid, k -> new HashMap<>()).put(promo.optLong("actId"), new String[] {fiid, step.optString("stepId")});
                break;
            }
            case "/next/cart/clearexpirecartskuv2":
                cart.keySet().removeIf(f -> product(f).optInt("stock") <= 0);
                break;
            case "/next/cart/delcartskuv2":
                cart.keySet().removeAll(List.of(r.get("FiIds", "").replaceAll("[\\[\\]\"]", "").split("[,;| ]+")));
                break;
            default:
                return null;
        }
        cartActs.getOrDefault(uid, new HashMap<>()).keySet().retainAll(cart.keySet());
        return ok().put("data", summary(uid, r.get("ProvinceCode", "")));
    }

    static boolean has(JSONArray a, String value) {
        for (int i = 0; a != null && i < a.length(); i++) if (a.optString(i).equals(value)) return true;
        return false;
    }

    JSONObject promotion(long actId) {
        for (JSONObject a : each(data.optJSONArray("promotions"))) if (a.optLong("actId") == actId) return a;
        return null;
    }

    /** A line counts in the totals when it is checked, in stock and delivered to the province. */
    boolean counts(JSONObject p, int[] line, String province) {
        return line[1] == 1 && p.optInt("stock") > 0 && !has(p.optJSONArray("noDelivery"), province);
    }

    long actTotal(long uid, long actId, String province) {
        long total = 0;
        for (Map.Entry<String, int[]> e : cartOf(uid).entrySet()) {
            JSONObject p = product(e.getKey());
            if (cartActs.getOrDefault(uid, Map.of()).getOrDefault(e.getKey(), 0L) == actId && counts(p, e.getValue(), province)) {
                total += (long) p.optInt("price") * e.getValue()[0];
            }
        }
        return total;
    }

    /** The gifts of every step of a promotion: grey below the step's threshold, checked when chosen. */
    JSONObject giftList(long uid, JSONObject act, String province) throws JSONException {
        if (act == null) return err(559091724, "活动不存在");
        long total = actTotal(uid, act.optLong("actId"), province);
        String[] chosen = cartGifts.getOrDefault(uid, Map.of()).get(act.optLong("actId"));
        JSONArray list = new JSONArray();
        for (JSONObject s : each(act.optJSONArray("steps"))) {
            for (int i = 0; i < s.optJSONArray("gifts").length(); i++) {
                String f = s.optJSONArray("gifts").optString(i);
                JSONObject g = product(f);
                boolean reached = s.optLong("value") <= total;
                list.put(new JSONObject().put("Fiid", f).put("Fsid", String.valueOf(g.optLong("shop"))).put("DisSkuId", g.optLong("disSkuId"))
                        .put("CheckState", chosen != null && chosen[0].equals(f) && chosen[1].equals(s.optString("stepId")) ? 1 : 0)
                        .put("IsGray", reached && g.optInt("stock") > 0 ? 0 : 1).put("DisSkuTile", g.optString("title")).put("DisSkuNum", 1)
                        .put("OriginalPrice", g.optInt("price")).put("ActGiftSkuPrice", s.optInt("price")).put("Spec", spec(g))
                        .put("GiftSkuTag", reached ? "" : "还差" + (s.optLong("value") - total) / 100 + "元").put("PicUrl", pic(g, 1))
                        .put("StepId", s.optLong("stepId")).put("StepType", 1).put("StepValue", s.optLong("value"))
                        .put("ActId", act.optLong("actId")).put("ActType", act.optInt("type")));
            }
        }
        return ok().put("data", new JSONObject().put("CartActGiftSkuList", list));
    }

    JSONObject summary(long uid, String province) throws JSONException {
        Map<String, int[]> cart = cartOf(uid);
        Map<Long, Map<Long, JSONArray>> byShop = new LinkedHashMap<>();
        Map<Long, Boolean> shopChecked = new HashMap<>();
        JSONArray invalid = new JSONArray();
        long price = 0;
        int checked = 0, all = 0;
        boolean allChecked = true;
        for (Map.Entry<String, int[]> e : cart.entrySet()) {
            JSONObject p = product(e.getKey());
            int[] line = e.getValue();
            boolean valid = p.optInt("stock") > 0;
            JSONArray tags = new JSONArray();
            JSONObject sku = new JSONObject().put("Fiid", p.optString("fiid")).put("Fsid", String.valueOf(p.optLong("shop")))
                    .put("IsCheck", valid ? line[1] : 0).put("CalStock", p.optInt("stock")).put("DisShopId", p.optLong("shop"))
                    .put("DisSkuState", valid ? 1 : 0).put("DistributorId", p.optLong("shop")).put("DisSkuId", p.optLong("disSkuId"))
                    .put("DisSkuTile", p.optString("title")).put("DisSkuNum", line[0]).put("Quota", p.optInt("quota"))
                    .put("SumSalePrice", (long) p.optInt("price") * line[0]).put("SalePrice", p.optInt("price"))
                    .put("MobilePrice", p.optInt("price")).put("OriginalPrice", p.optInt("original")).put("Spec", spec(p))
                    .put("PicUrl", pic(p, 1)).put("ActTagList", tags);
            for (JSONObject a : each(data.optJSONArray("promotions"))) {
                if (has(a.optJSONArray("fiids"), e.getKey())) tags.put(new JSONObject().put("ActId", a.optLong("actId"))
                        .put("ActTag", a.optString("tag")).put("ActType", a.optInt("type")));
            }
            all += line[0];
            if (!valid) {
                invalid.put(sku);
                continue;
            }
            if (has(p.optJSONArray("noDelivery"), province)) {
                sku.put("DisSkuState", 16);
            }
            long act = cartActs.getOrDefault(uid, Map.of()).getOrDefault(e.getKey(), 0L);
            sku.put("ActId", act).put("ActType", act == 0 ? 0 : promotion(act).optInt("type"));
            byShop.computeIfAbsent(p.optLong("shop"), k -> new LinkedHashMap<>()).computeIfAbsent(act, k -> new JSONArray()).put(sku);
            shopChecked.merge(p.optLong("shop"), line[1] == 1, Boolean::logicalAnd);
            allChecked &= line[1] == 1;
            if (counts(p, line, province)) {
                checked += line[0];
                price += (long) p.optInt("price") * line[0];
            }
        }
        JSONArray shops = new JSONArray();
        for (Map.Entry<Long, Map<Long, JSONArray>> e : byShop.entrySet()) {
            JSONObject s = shop(e.getKey());
            JSONArray groups = new JSONArray();
            for (Map.Entry<Long, JSONArray> g : e.getValue().entrySet()) {
                JSONObject a = promotion(g.getKey()), group = new JSONObject().put("ActId", g.getKey()).put("StepId", 0);
                group.put("ActType", a == null ? 0 : a.optInt("type")).put("ActGroupTag", a == null ? "" : a.optString("tag"))
                        .put("ActSkuListUrl", "").put("CartSkuList", g.getValue());
                long total = actTotal(uid, g.getKey(), province);
                String[] gift = cartGifts.getOrDefault(uid, Map.of()).get(g.getKey());
                for (JSONObject step : each(a == null ? null : a.optJSONArray("steps"))) {
                    if (step.optLong("value") > total) continue;
                    group.put("StepId", step.optLong("stepId"));
                    JSONObject p = gift != null && gift[1].equals(step.optString("stepId")) ? product(gift[0]) : null;
                    if (p != null) g.getValue().put(new JSONObject().put("Fiid", gift[0]).put("Fsid", String.valueOf(p.optLong("shop")))
                            .put("IsCheck", 1).put("CalStock", p.optInt("stock")).put("DisShopId", p.optLong("shop"))
                            .put("DisSkuState", p.optInt("stock") > 0 ? 1 : 32).put("DistributorId", p.optLong("shop"))
                            .put("DisSkuId", p.optLong("disSkuId")).put("DisSkuTile", p.optString("title")).put("DisSkuNum", 1)
                            .put("SalePrice", step.optInt("price")).put("SumSalePrice", step.optInt("price")).put("OriginalPrice", p.optInt("price"))
                            .put("Spec", spec(p)).put("PicUrl", pic(p, 1)).put("ActId", g.getKey()).put("ActType", a.optInt("type"))
                            .put("StepType", 1).put("StepId", step.optLong("stepId")).put("StepValue", step.optLong("value")).put("IsActGiftSku", 1));
                }
                groups.put(group);
            }
            shops.put(new JSONObject().put("IsCheck", shopChecked.get(e.getKey()) ? 1 : 0).put("DisShopId", e.getKey())
                    .put("FsId", String.valueOf(e.getKey())).put("DistributorId", e.getKey()).put("IsOfficialIcon", s.optInt("official"))
                    .put("DisShopName", s.optString("name")).put("CheckActive", 0)
                    .put("CartActGroupList", groups));
        }
        return new JSONObject().put("IsCheck", allChecked && !byShop.isEmpty() ? 1 : 0).put("TotalCheck", checked)
                .put("TotalCartSku", all).put("TotalDiscount", 0).put("TotalPrice", price)
                .put("CartShopSkuList", shops).put("InvalidCartSkuList", invalid);
    }

    JSONObject addFavourites(Req r, long uid) throws JSONException {
        if (uid == 0) return notLoggedIn();
        Set<String> mine = favourites.computeIfAbsent(uid, k -> new LinkedHashSet<>());
        List<String> add = new ArrayList<>();
        for (String f : r.get("fiidlist", "").replaceAll("[\\[\\]\"]", "").split("[,;| ]+")) if (product(f) != null) add.add(f);
        if (add.isEmpty()) return err(1001, "商品不存在");
        if (mine.size() + add.size() > 100) return err(1003, "收藏夹已满");
        mine.addAll(add);
        return ok();
    }
}
