package com.branoro.mall.server;

import com.branoro.mall.server.ShopServer.Reply;
import com.branoro.mall.server.ShopServer.Req;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in endpoints: after-sale applications and picture upload. The orders, the reasons
 * per (type, item state) and the seeded applications come from shop-data.json ("orders", "afterSale"). An order
 * belongs to its buyer; trade state 2 (paid, not shipped) allows refund only (type 1), 3 (shipped) return and refund
 * (2), 4 (received) return and refund or return only (3). Application states: pending (may be modified), approved
 * (goods to be sent back), returned (shipment held), refund_failed (refund method may be changed), refunding, closed.
 * Error codes 543227935-938 are the ones the app shows in its dialog: an open application, a count or an amount over
 * the maximum, a state that doesn't allow the step; others are 5432279xx.
 */
public final class AfterSaleArea implements ShopApi.Area {
    static final String PICS = "http://static.shop.example/upload/";
    static final Set<String> OPEN = Set.of("pending", "approved", "returned", "refund_failed", "refunding");
    static final String[] TYPES = {"", "仅退款", "退货退款", "仅退货"};

    JSONObject data;
    /** Deal id to order; application id to application (its fields as seeded, and what the app sent since). */
    public final Map<String, JSONObject> orders = new LinkedHashMap<>();
    public final Map<Long, JSONObject> applications = new LinkedHashMap<>();
    /** Uploaded pictures: URL to bytes. */
    public final Map<String, byte[]> pictures = new LinkedHashMap<>();
    long nextId = 90100;

    /** This part of a running server, for tests to read what it now holds. */
    public static AfterSaleArea of(ShopServer server) throws JSONException {
        for (ShopApi.Area a : server.api.areas) if (a instanceof AfterSaleArea) return ((AfterSaleArea) a).init(server.api);
        return null;
    }

    synchronized AfterSaleArea init(ShopApi api) throws JSONException {
        if (data == null) {
            data = api.data.getJSONObject("afterSale");
            for (JSONObject o : ShopApi.each(api.data.getJSONArray("orders"))) orders.put(o.getString("deal"), o);
            for (JSONObject a : ShopApi.each(data.getJSONArray("applications"))) applications.put(a.getLong("id"), a.put("pics", new JSONArray()));
        }
        return this;
    }

    @Override
    public Reply route(ShopApi api, Req r, long uid) throws Exception {
        init(api);
        byte[] pic = r.host.equals("static.shop.example") ? pictures.get(PICS + r.path.substring(r.path.lastIndexOf('/') + 1)) : null;
        if (pic != null) return new Reply(200, "image/jpeg", pic);
        if (!r.host.equals("mall.example")) return null;
        if (r.path.equals("/shop_app/after_sale/wuliu_info")) {
            return Reply.text(200, "application/json", api.data.getJSONArray("express").toString());
        }
        if (!r.path.startsWith("/midea_app/after_sale/") && !r.path.equals("/upload_pic/index_original")) return null;
        return api.json(uid == 0 ? ShopApi.notLoggedIn() : answer(api, r, uid), r);
    }

    JSONObject answer(ShopApi api, Req r, long uid) throws Exception {
        if (r.path.equals("/upload_pic/index_original")) return upload(r);
        JSONObject order = orders.get(r.get("deal_id", ""));
        if (order == null || order.optLong("buyer") != uid) return ShopApi.err(543227901, "订单不存在");
        JSONObject a = applications.get(r.num("after_sale_id", 0));
        boolean mine = a != null && a.getString("deal").equals(order.getString("deal"));
        switch (r.path) {
            case "/midea_app/after_sale/application":
                return open(order) != null ? ShopApi.err(543227935, "该订单已有进行中的售后申请")
                        : ShopApi.ok().put("data", orderInfo(api, order));
            case "/midea_app/after_sale/check_refund_alone":
                // An order with a gift: the gift goes back with the goods (dealTypeText), which the user confirms first.
                return ShopApi.ok().put("nRefundAlone", order.has("gift") ? 0 : 1);
            case "/midea_app/after_sale/create_after_sale":
                if (open(order) != null) return ShopApi.err(543227935, "该订单已有进行中的售后申请");
                a = new JSONObject().put("id", nextId++).put("deal", order.getString("deal")).put("state", "pending")
                        .put("type", r.num("after_sale_type", 0)).put("pics", new JSONArray());
                JSONObject e = fill(api, r, order, a, true);
                if (e != null) return e;
                applications.put(a.getLong("id"), a);
                return ShopApi.ok().put("data", ids(a, uid));
            case "/midea_app/after_sale/get_after_sale_info":
                return mine ? ShopApi.ok().put("data", detail(api, order, a)) : ShopApi.err(543227902, "售后单不存在");
            case "/midea_app/after_sale/modify_after_sale":
                if (!mine) return ShopApi.err(543227902, "售后单不存在");
                if (!a.getString("state").equals("pending")) return ShopApi.err(543227938, "售后单当前状态不可修改");
                e = fill(api, r, order, a, true);
                return e != null ? e : ShopApi.ok().put("data", ids(a, uid));
            case "/midea_app/after_sale/change_refund":
                if (!mine) return ShopApi.err(543227902, "售后单不存在");
                if (!a.getString("state").equals("refund_failed")) return ShopApi.err(543227938, "当前状态不可修改退款方式");
                return ShopApi.ok().put("afterSaleInfo", detail(api, order, a));
            case "/midea_app/after_sale/change_after_sale":
                if (!mine) return ShopApi.err(543227902, "售后单不存在");
                if (!a.getString("state").equals("refund_failed")) return ShopApi.err(543227938, "当前状态不可修改退款方式");
                if (r.get("alipay_account", "").isEmpty() || r.get("alipay_name", "").isEmpty()) {
                    return ShopApi.err(543227903, "请填写支付宝账号和姓名");
                }
                e = fill(api, r, order, a, false);
                if (e != null) return e;
                a.put("state", "refunding");
                return ShopApi.ok().put("afterSaleInfo", ids(a, uid));
            case "/midea_app/after_sale/send_back_after_sale":
                if (!mine) return ShopApi.err(543227902, "售后单不存在");
                if (!a.getString("state").equals("approved")) return ShopApi.err(543227938, "当前状态不需寄回商品");
                String name = r.get("express_name", "");
                boolean known = false;
                for (JSONObject x : ShopApi.each(api.data.getJSONArray("express"))) {
                    known |= x.optLong("id") == r.num("express_id", 0) && (x.optLong("id") == 203 || x.optString("name").equals(name));
                }
                if (!known || name.isEmpty() || r.get("express_num", "").isEmpty()) return ShopApi.err(543227904, "请填写正确的物流信息");
                if (r.num("express_price", -1) < 0) return ShopApi.err(543227905, "运费有误");
                JSONArray pics = pictures(r);
                if (pics == null || pics.length() == 0) return ShopApi.err(543227906, "请上传寄件凭证");
                a.put("express", new JSONObject().put("id", r.num("express_id", 0)).put("name", name)
                        .put("num", r.get("express_num")).put("price", r.num("express_price", 0)).put("pics", pics));
                a.put("state", "returned");
                return ShopApi.ok().put("afterSaleInfo", ids(a, uid));
            default:
                return ShopApi.err(404, "no such endpoint");
        }
    }

    /** Checks the form fields against the order, then writes them into a: an error reply (a unchanged), or null. */
    JSONObject fill(ShopApi api, Req r, JSONObject order, JSONObject a, boolean withState) throws JSONException {
        int type = a.getInt("type"), num = (int) r.num("item_num", 0);
        int itemState = withState ? (int) r.num("item_state", 0) : a.getInt("itemState");
        int trade = order.getInt("state");
        if (!(trade == 2 ? type == 1 : trade == 3 ? type == 2 : trade == 4 && (type == 2 || type == 3))) {
            return ShopApi.err(543227907, "该订单不支持此售后类型");
        }
        if (num < 1 || num > order.getInt("num")) return ShopApi.err(543227936, "申请数量超过可申请数量");
        long fee = r.num("after_sale_fee", -1);
        if (fee < 0 || fee > maxFee(api, order, num) || type == 3 && fee != 0) return ShopApi.err(543227937, "退款金额超过可退金额");
        JSONObject reason = null;
        for (JSONObject g : ShopApi.each(data.getJSONArray("reasons"))) {
            if (g.getInt("type") != type || g.getInt("itemState") != itemState) continue;
            for (JSONObject x : ShopApi.each(g.getJSONArray("reason"))) if (x.getLong("id") == r.num("apply_reason_id", 0)) reason = x;
        }
        if (reason == null) return ShopApi.err(543227908, "请选择售后原因");
        JSONArray pics = pictures(r);
        if (pics == null) return ShopApi.err(543227909, "凭证图片未上传");
        if (reason.getInt("id") == 5 && pics.length() == 0) return ShopApi.err(543227910, "质量问题请上传凭证图片");
        a.put("num", num).put("fee", fee).put("itemState", itemState).put("reason", reason.getInt("id"))
                .put("desc", r.get("description", "")).put("pics", pics);
        if (r.get("alipay_account") != null) a.put("alipay", r.get("alipay_account")).put("alipayName", r.get("alipay_name", ""));
        return null;
    }

    /** The pictures sent as img_url, all of them uploaded here; null when one isn't. */
    JSONArray pictures(Req r) {
        JSONArray out = new JSONArray();
        for (String url : r.list("img_url")) {
            if (!pictures.containsKey(url)) return null;
            out.put(url);
        }
        return out;
    }

    JSONObject upload(Req r) throws Exception {
        byte[] file = r.files.get("file");
        BufferedImage img = file == null ? null : ImageIO.read(new ByteArrayInputStream(file));
        if (img == null) return ShopApi.err(543227911, "请上传图片文件");
        String url = PICS + ShopApi.md5(new String(file, java.nio.charset.StandardCharsets.ISO_8859_1)) + ".jpg";
        pictures.put(url, file);
        return ShopApi.ok().put("data", new JSONObject().put("filePath", url).put("width", img.getWidth()).put("height", img.getHeight()));
    }

    JSONObject open(JSONObject order) {
        for (JSONObject a : applications.values()) {
            if (a.optString("deal").equals(order.optString("deal")) && OPEN.contains(a.optString("state"))) return a;
        }
        return null;
    }

    /** Paid in cash (fen): goods minus coupon. Part of the goods refunds its share, all of them the whole payment. */
    static long payment(ShopApi api, JSONObject order) {
        return api.product(order.optString("fiid")).optLong("price") * order.optInt("num") - order.optLong("coupon");
    }

    static long maxFee(ShopApi api, JSONObject order, int num) {
        long paid = payment(api, order);
        return num == order.optInt("num") ? paid : paid / order.optInt("num") * num;
    }

    JSONObject orderInfo(ShopApi api, JSONObject order) throws JSONException {
        JSONArray groups = new JSONArray();
        for (JSONObject g : ShopApi.each(data.getJSONArray("reasons"))) {
            groups.put(new JSONObject().put("after_sale_type", g.getInt("type")).put("item_state", g.getInt("itemState"))
                    .put("reason", g.getJSONArray("reason")));
        }
        return new JSONObject().put("nTradeState", order.getInt("state")).put("nBuyNum", order.getInt("num"))
                .put("nMaxApplicationNum", order.getInt("num"))
                .put("nTradeTotalFee", api.product(order.optString("fiid")).optLong("price") * order.optInt("num"))
                .put("nTradePayment", payment(api, order)).put("remainderPayment", 0).put("coupon", order.has("coupon") ? 1 : 0)
                .put("giftOrIntegral", order.has("gift") ? 1 : 0).put("isGiftCard", false).put("isChangeBuyMainItemFlag", 1)
                .put("dealTypeText", order.optString("gift", "")).put("resonArr", groups);
    }

    /** The afterSale object of the after-sale info: the order's figures and the application's fields. */
    JSONObject detail(ShopApi api, JSONObject order, JSONObject a) throws JSONException {
        JSONObject o = orderInfo(api, order);
        JSONArray pics = new JSONArray();
        for (int i = 0; i < a.getJSONArray("pics").length(); i++) pics.put(new JSONObject().put("strPictureUrl", a.getJSONArray("pics").get(i)));
        String reason = "";
        for (JSONObject g : ShopApi.each(data.getJSONArray("reasons"))) {
            for (JSONObject x : ShopApi.each(g.getJSONArray("reason"))) if (x.getInt("id") == a.optInt("reason")) reason = x.getString("desc");
        }
        return o.put("strAfterSaleType", TYPES[a.getInt("type")]).put("nAfterSaleType", a.getInt("type"))
                .put("lAfterSaleFee", a.getLong("fee")).put("lItemNum", a.getInt("num")).put("nItemState", a.getInt("itemState"))
                .put("lApplyReasonId", a.optInt("reason")).put("strApplyReason", reason).put("strDescription", a.optString("desc"))
                .put("lAfterSaleId", a.getLong("id")).put("lAfterSaleRecordId", a.getLong("id")).put("lBuyerId", order.getLong("buyer"))
                .put("strAlipayAccount", a.optString("alipay")).put("strAlipayName", a.optString("alipayName"))
                .put("strState", a.getString("state")).put("picList", pics);
    }

    static JSONObject ids(JSONObject a, long uid) throws JSONException {
        return new JSONObject().put("lAfterSaleId", a.getLong("id")).put("lBuyerId", uid);
    }
}
