package com.branoro.mall.server;

import com.branoro.mall.server.ShopServer.Reply;
import com.branoro.mall.server.ShopServer.Req;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in endpoints: the web pages the app opens in its WebView and the order pages, which
 * are web pages only. Plain HTML built from the request (host, path, parameters, the uid/sukey cookies) and
 * the server's state; the title is what the page shows in the app's title bar.
 */
final class WebArea implements ShopApi.Area {
    static final String[] ORDER_STATES = {"全部订单", "待付款", "待发货", "待收货", "待评价"};
    static final String LOGIN = "https://mall.example/mlogin/ecc_login";

    /** Host plus path of each page, to its title. */
    static final Map<String, String> TITLES = Map.ofEntries(
            Map.entry("shop.example/my/order/orderlist", "我的订单"),
            Map.entry("mall.example/mlogin/ecc_login", "登录"),
            Map.entry("shop.example/cart", "购物车"),
            Map.entry("shop.example/detail/index", "商品详情"),
            Map.entry("w.shop.example/detail/index", "商品详情"),
            Map.entry("shop.example/detail/index/sale", "预售商品"),
            Map.entry("shop.example/detail/index/miao", "秒杀商品"),
            Map.entry("shop.example/wxorder/buyer/confirmorder", "确认订单"),
            Map.entry("shop.example/wxorder/buyer/confirm_order_presell", "确认预售订单"),
            Map.entry("shop.example/wxorder/miao/confirmorder", "确认秒杀订单"),
            Map.entry("mall.example/wxorder/buyer/checkout", "结算"),
            Map.entry("mall.example/my/collect/index", "我的收藏"),
            Map.entry("shop.example/my/address/myaddresslist", "收货地址"),
            Map.entry("shop.example/service/after_sale/get_after_sale_records", "售后记录"),
            Map.entry("shop.example/service/after_sale/common_problem", "售后常见问题"),
            Map.entry("w.shop.example/coupon/get_coupon_list", "领券中心"),
            Map.entry("w.shop.example/community/web_community/index", "社区分享"),
            Map.entry("www.mall.example/trial/index/report_detail", "试用报告"),
            Map.entry("static.mall.example/h5/html/app/shop/protocol.html", "用户协议"));

    @Override
    public Reply route(ShopApi api, Req r, long uid) throws Exception {
        String title = TITLES.get(r.host + r.path);
        if (title == null) return null;
        StringBuilder body = new StringBuilder();
        if (uid == 0 && (r.path.startsWith("/my/") || r.path.startsWith("/wxorder/") || r.path.endsWith("_records"))) {
            StringBuilder back = new StringBuilder("https://" + r.host + r.path);
            r.params.forEach((k, v) -> back.append(back.indexOf("?") < 0 ? "?" : "&").append(k).append("=").append(v.get(0)));
            body.append("<a class=\"login\" href=\"").append(LOGIN).append("?url=").append(java.net.URLEncoder.encode(back.toString(), "UTF-8")).append("\">请先登录</a>");
        } else if (r.path.startsWith("/detail/index") || r.path.endsWith("confirmorder") || r.path.endsWith("presell")) {
            JSONObject p = api.product(r.get("itemid"));
            if (p == null) return page(404, title, "<p>商品不存在</p>");
            long num = r.num("buynum", 1);
            body.append(item(p, num));
            if (r.path.startsWith("/detail/index")) {
                title = p.optString("title");
                body.append("<script>window._md_share_config = ").append(new JSONObject().put("title", title)
                        .put("desc", p.optString("point")).put("url", "https://" + r.host + r.path + "?itemid=" + r.get("itemid"))
                        .put("image", ShopApi.IMG + "p_" + p.optString("fiid") + ".png")).append(";</script>");
            } else {
                body.append("<p class=\"total\">合计 ").append(yuan(p.optLong("price") * num)).append("</p>");
            }
        } else if (r.path.equals("/wxorder/buyer/checkout")) {
            long total = 0;
            for (JSONObject s : ShopApi.each(new JSONArray(r.get("skulist", "[]")))) {
                JSONObject p = api.product(s.optString("fiid"));
                if (p == null) continue;
                body.append(item(p, s.optLong("purchase_num", 1)));
                total += p.optLong("price") * s.optLong("purchase_num", 1);
            }
            body.append("<p class=\"total\">合计 ").append(yuan(total)).append("</p>");
        } else if (r.path.equals("/my/order/orderlist")) {
            int state = (int) r.num("state", 0);
            title = ORDER_STATES[Math.max(0, Math.min(state, 4))];
            for (JSONObject o : ShopApi.each(api.data.optJSONArray("orders"))) {
                if (o.optLong("buyer") != uid || state != 0 && o.optInt("state") != state) continue;
                body.append("<li class=\"order\" data-deal=\"").append(o.optString("deal")).append("\">")
                        .append(item(api.product(o.optString("fiid")), o.optLong("num"))).append(ORDER_STATES[o.optInt("state")])
                        .append(" <a href=\"https://w.shop.example/service/after_sale/application?deal_id=").append(o.optString("deal"))
                        .append("\">申请售后</a></li>");
            }
        } else if (r.path.equals("/mlogin/ecc_login")) {
            String back = r.get("url", "https://w.shop.example/");
            body.append(uid == 0 ? "<form class=\"login\"><input name=\"mobile\"><input name=\"passwd\" type=\"password\"></form>"
                    : "<meta http-equiv=\"refresh\" content=\"0;url=" + esc(back) + "\">");
        } else if (r.path.equals("/my/collect/index")) {
            for (String fiid : api.favourites.getOrDefault(uid, java.util.Set.of())) body.append(item(api.product(fiid), 1));
        } else {
            for (Map.Entry<String, java.util.List<String>> e : r.params.entrySet()) {
                body.append("<p class=\"param\">").append(esc(e.getKey())).append(": ").append(esc(String.join(",", e.getValue()))).append("</p>");
            }
        }
        return page(200, title, body.toString());
    }

    static String item(JSONObject p, long num) {
        return p == null ? "" : "<p class=\"item\">" + esc(p.optString("title")) + " ×" + num + " " + yuan(p.optLong("price") * num) + "</p>";
    }

    static String yuan(long fen) {
        return String.format("¥%d.%02d", fen / 100, fen % 100);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Reply page(int status, String title, String body) throws JSONException {
        return Reply.text(status, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>");
    }
}
