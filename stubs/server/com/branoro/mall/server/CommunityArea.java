/*
 * Answers community requests for a ShopApi: mall.example paths under /community/app_community/ are
 * dispatched on the action after that prefix, /midea_app/community/index runs the daily sign-in,
 * and one script on static.shop.example lists the topics for the slider. The first route call
 * seeds topics, posts and comments from api.data, and later calls reuse those maps. In answer, the
 * actions of the first switch need no login, and a uid of 0 is refused before the second switch.
 * New posts and comments take ids from one counter, set to the larger of 1000 and the highest
 * seeded id. Each sign-in adds points to the user's score held in api.users.
 */
package com.branoro.mall.server;

import com.branoro.mall.server.ShopServer.Reply;
import com.branoro.mall.server.ShopServer.Req;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in endpoints: community topics, posts, comments, likes, reports, share counts, member pages, daily sign-in
 * and the slider file. State seeded from shop-data.json (topics, posts, postComments); times in
 * epoch seconds.
 */
public final class CommunityArea implements ShopApi.Area {
    public static final int SECTION_DELETED = 549916696;
    public static final int ALREADY_SIGNED = 545525768;
    static final int SIGN_POINTS = 5;

    public final Map<Long, JSONObject> topics = new LinkedHashMap<>();
    /** Post id to {id, topic, author, text, pics[{url,width,height}], likes[uid], created, modified, shares, views}. */
    public final Map<Long, JSONObject> posts = new LinkedHashMap<>();
    /** Comment id to {id, post, author, to, text, time}. */
    public final Map<Long, JSONObject> comments = new LinkedHashMap<>();
    /** Reports as received: {post, topic, user, type, info}. */
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    /** User to the day of the last sign-in and the run of days. */
    public final Map<Long, Object[]> signs = new LinkedHashMap<>();
    private long nextId = 1000;
    private ShopApi api;

    /** The community part of a running server, for tests that read what it now holds. */
    public static CommunityArea of(ShopApi api) {
        for (ShopApi.Area a : api.areas) if (a instanceof CommunityArea) return (CommunityArea) a;
        return null;
    }

    /** A seed user as the server now holds it (nickname, score). */
    public JSONObject member(long uid) {
        return api.users.get(uid);
    }

    private void seed(ShopApi api) throws JSONException {
        this.api = api;
        long now = System.currentTimeMillis() / 1000;
        for (JSONObject t : ShopApi.each(api.data.optJSONArray("topics"))) topics.put(t.getLong("id"), t);
        for (JSONObject p : ShopApi.each(api.data.optJSONArray("posts"))) {
            JSONArray pics = new JSONArray();
            for (int i = 1; i <= p.optInt("pics"); i++) {
                pics.put(new JSONObject().put("url", ShopApi.IMG + "post_" + p.getLong("id") + "_" + i + ".png").put("width", 120).put("height", 120));
            }
            long created = ShopApi.hoursAgoSec(p);
            posts.put(p.getLong("id"), new JSONObject().put("id", p.getLong("id")).put("topic", p.getLong("topic"))
                    .put("author", p.getLong("author")).put("text", p.optString("text")).put("pics", pics)
                    .put("likes", p.optJSONArray("likes") == null ? new JSONArray() : p.getJSONArray("likes"))
                    .put("created", created).put("modified", created).put("shares", 0).put("views", 0));
            nextId = Math.max(nextId, p.getLong("id"));
        }
        for (JSONObject c : ShopApi.each(api.data.optJSONArray("postComments"))) {
            comments.put(c.getLong("id"), new JSONObject().put("id", c.getLong("id")).put("post", c.getLong("post"))
                    .put("author", c.getLong("author")).put("to", c.optLong("to")).put("text", c.optString("text"))
                    .put("time", ShopApi.hoursAgoSec(c)));
            nextId = Math.max(nextId, c.getLong("id"));
        }
    }

    @Override
    public Reply route(ShopApi api, Req r, long uid) throws Exception {
        if (this.api == null) seed(api);
        if (r.host.equals("static.shop.example") && r.path.equals("/js/op/content_data_44.js")) {
            return Reply.text(200, "application/javascript", slider().toString());
        }
        if (!r.host.equals("mall.example")) return null;
        if (r.path.equals("/midea_app/community/index")) return api.json(sign(api, uid), r);
        if (!r.path.startsWith("/community/app_community/")) return null;
        JSONObject o = answer(api, r, uid, r.path.substring(25));
        return o == null ? null : api.json(o, r);
    }

    private JSONObject answer(ShopApi api, Req r, long uid, String action) throws JSONException {
        int page = (int) Math.max(1, r.num("pagenum", 1)), size = (int) Math.max(1, r.num("pagesize", 10));
        switch (action) {
            case "get_topic_list": {
                JSONArray list = new JSONArray();
                for (JSONObject t : page(new ArrayList<>(topics.values()), page, size)) list.put(topic(t));
                return ShopApi.ok().put("data", new JSONObject().put("topicinfolist", list).put("total", topics.size()));
            }
            case "get_hot_section_list": {
                List<JSONObject> hot = new ArrayList<>(posts.values());
                hot.sort(Comparator.comparing((JSONObject p) -> -(p.optJSONArray("likes").length() + commentsOf(p).size()))
                        .thenComparing(p -> -p.optLong("created")));
                return ShopApi.ok().put("data", new JSONObject().put("sectionlist", sections(api, hot, page, size, uid)));
            }
            case "get_section_list":
                return sectionList(api, r, uid, page, size);
            case "get_comment_list": {
                JSONObject p = posts.get(r.num("sectionid", 0));
                if (p == null) return deleted();
                JSONArray list = new JSONArray();
                List<JSONObject> all = commentsOf(p);
                for (JSONObject c : page(all, page, size)) list.put(comment(api, c));
                return ShopApi.ok().put("data", new JSONObject().put("nTotalRecords", all.size()).put("vecCommentInfoList", list));
            }
            case "get_section_like_list": {
                JSONObject p = posts.get(r.num("sectionid", 0));
                if (p == null) return deleted();
                JSONArray likes = p.getJSONArray("likes"), list = new JSONArray();
                for (int i = (page - 1) * size; i < Math.min(likes.length(), page * size); i++) {
                    list.put(liker(api, likes.getLong(i)).put("isAdmin", 0));
                }
                return ShopApi.ok().put("data", new JSONObject().put("likelist", new JSONObject().put("lTotalNum", likes.length())
                        .put("vecLikeUserList", list)));
            }
            case "share_count": {
                JSONObject p = posts.get(r.num("sectionid", 0));
                if (p == null) return deleted();
                p.put("shares", p.optInt("shares") + 1);
                return ShopApi.ok().put("data", p.optInt("shares"));
            }
            case "community_user_basicinfo": {
                JSONObject u = api.users.get(r.num("queryuin", 0));
                if (u == null) return ShopApi.err(549916700, "用户不存在");
                Object[] s = signs.get(u.optLong("uid"));
                return ShopApi.ok().put("data", new JSONObject().put("nickname", u.optString("nickname"))
                        .put("imageurl", avatar(u.optLong("uid"))).put("createtime", u.optLong("created", 1500000000L))
                        .put("totalrecords", postsOf(u.optLong("uid")).size())
                        .put("signstate", s != null && LocalDate.now().toString().equals(s[0]) ? 1 : 0)
                        .put("signdays", s == null ? 0 : (int) s[1]).put("leftscore", u.optInt("score")).put("isAdmin", 0));
            }
            case "get_user_homepage": {
                if (!api.users.containsKey(r.num("queryuin", 0))) return ShopApi.err(549916700, "用户不存在");
                return ShopApi.ok().put("data", new JSONObject().put("sectionlist",
                        sections(api, postsOf(r.num("queryuin", 0)), page, size, uid)));
            }
            default:
        }
        if (uid == 0) return ShopApi.notLoggedIn();
        switch (action) {
            case "create_section":
                return create(api, r, uid);
            case "operate_user_like": {
                JSONObject p = posts.get(r.num("sectionid", 0));
                if (p == null) return deleted();
                JSONArray likes = p.getJSONArray("likes");
                int at = indexOf(likes, uid);
                if (r.num("operatetype", 0) == 1 && at < 0) likes.put(uid);
                else if (r.num("operatetype", 0) == 2 && at >= 0) likes.remove(at);
                else if (r.num("operatetype", 0) != 1 && r.num("operatetype", 0) != 2) return ShopApi.err(549916701, "操作类型错误");
                return ShopApi.ok().put("data", section(api, p, uid));
            }
            case "report_section": {
                JSONObject p = posts.get(r.num("sectionid", 0));
                if (p == null) return deleted();
                long type = r.num("reporttype", 0);
                if (type < 1 || type > 6) return ShopApi.err(549916702, "请选择举报原因");
                reports.add(new JSONObject().put("post", p.getLong("id")).put("topic", r.num("topicid", 0)).put("user", uid)
                        .put("type", type).put("info", r.get("reportinfo", "")));
                return ShopApi.ok();
            }
            case "comment_section": {
                JSONObject p = posts.get(r.num("sectionid", 0));
                if (p == null) return deleted();
                String text = r.get("content", "");
                if (text.isEmpty()) return ShopApi.err(549916703, "评论内容不能为空");
                if (text.length() > 200) return ShopApi.err(549916704, "评论不能超过200字");
                long to = r.num("toid", 0);
                if (to != 0 && !api.users.containsKey(to)) return ShopApi.err(549916700, "用户不存在");
                JSONObject c = new JSONObject().put("id", ++nextId).put("post", p.getLong("id")).put("author", uid).put("to", to)
                        .put("text", text).put("time", System.currentTimeMillis() / 1000);
                comments.put(c.getLong("id"), c);
                return ShopApi.ok().put("data", new JSONObject().put("oCommentInfoPo", comment(api, c)));
            }
            case "delete_comment": {
                JSONObject p = posts.get(r.num("sectionid", 0));
                if (p == null) return deleted();
                JSONObject c = comments.get(r.num("commentid", 0));
                if (c == null || c.getLong("post") != p.getLong("id")) return ShopApi.err(549916705, "评论不存在");
                if (c.getLong("author") != uid) return ShopApi.err(549916706, "只能删除自己的评论");
                comments.remove(c.getLong("id"));
                return ShopApi.ok();
            }
            case "delete_section": {
                JSONObject p = posts.get(r.num("sectionid", 0));
                if (p == null) return deleted();
                if (p.getLong("author") != uid) return ShopApi.err(549916707, "只能删除自己的帖子");
                posts.remove(p.getLong("id"));
                comments.values().removeIf(c -> c.optLong("post") == p.optLong("id"));
                return ShopApi.ok();
            }
            default:
                return null;
        }
    }

    private JSONObject sectionList(ShopApi api, Req r, long uid, int page, int size) throws JSONException {
        long sectionId = r.num("sectionid", 0);
        JSONObject t = topics.get(r.num("topicid", 0));
        List<JSONObject> list = new ArrayList<>();
        if (sectionId != 0) {
            JSONObject p = posts.get(sectionId);
            if (p == null) return deleted();
            t = topics.get(p.getLong("topic"));
            p.put("views", p.optInt("views") + 1);
            list.add(p);
        } else if (t != null) {
            long before = r.num("operationtype", 0) == 1 ? r.num("firstsectiontime", Long.MAX_VALUE) : Long.MAX_VALUE;
            for (JSONObject p : newestFirst(posts.values())) {
                if (p.getLong("topic") == t.getLong("id") && p.getLong("created") <= before) list.add(p);
            }
        }
        if (t == null) return ShopApi.err(549916708, "话题不存在");
        JSONArray out = new JSONArray();
        for (JSONObject p : page(list, page, size)) out.put(section(api, p, uid));
        JSONObject topic = topic(t);
        return ShopApi.ok().put("data", new JSONObject().put("sectionlistinfo", new JSONObject().put("lTopicId", t.getLong("id"))
                .put("strTopicName", t.optString("name")).put("strTopicDesc", t.optString("desc")).put("strTopicUrl", "")
                .put("lSectionNumToday", topic.optInt("lSectionNumToday")).put("nTotalRecords", list.size())
                .put("vecSectionInfoList", out)));
    }

    private JSONObject create(ShopApi api, Req r, long uid) throws JSONException {
        JSONObject t = topics.get(r.num("topicid", 0));
        if (t == null) return ShopApi.err(549916708, "话题不存在");
        String text = r.get("sectionsentence", "");
        JSONArray pics = new JSONArray();
        for (JSONObject pic : ShopApi.each(new JSONArray(r.get("picinfo", "[]")))) {
            if (pic.optString("url").isEmpty()) return ShopApi.err(549916709, "图片未上传");
            pics.put(new JSONObject().put("url", pic.optString("url")).put("width", pic.optInt("width")).put("height", pic.optInt("height")));
        }
        if (text.isEmpty() && pics.length() == 0) return ShopApi.err(549916710, "帖子内容不能为空");
        if (pics.length() > 9) return ShopApi.err(549916711, "最多9张图片");
        long now = System.currentTimeMillis() / 1000;
        JSONObject p = new JSONObject().put("id", ++nextId).put("topic", t.getLong("id")).put("author", uid).put("text", text)
                .put("pics", pics).put("likes", new JSONArray()).put("created", now).put("modified", now).put("shares", 0).put("views", 0);
        posts.put(p.getLong("id"), p);
        return ShopApi.ok().put("data", new JSONObject().put("oSectionInfo", section(api, p, uid)));
    }

    /** Daily sign-in: once a day, SIGN_POINTS added to the user's score; a second call answers ALREADY_SIGNED. */
    private JSONObject sign(ShopApi api, long uid) throws JSONException {
        if (uid == 0) return ShopApi.notLoggedIn();
        JSONObject u = api.users.get(uid);
        String today = LocalDate.now().toString();
        Object[] s = signs.get(uid);
        boolean again = s != null && today.equals(s[0]);
        if (!again) {
            int run = s != null && LocalDate.now().minusDays(1).toString().equals(s[0]) ? (int) s[1] + 1 : 1;
            signs.put(uid, new Object[] {today, run});
            u.put("score", u.optInt("score") + SIGN_POINTS);
        }
        JSONObject t = topics.values().iterator().next();
        JSONObject data = new JSONObject().put("score", again ? 0 : SIGN_POINTS).put("score_total", u.optInt("score"))
                .put("sign_tip", (again ? "今天已签到，" : "签到成功 +" + SIGN_POINTS + " 积分，") + "已连续签到" + signs.get(uid)[1] + "天").put("btn_link", "").put("btn_text", "去抽奖")
                .put("text", new JSONArray().put(new JSONObject().put("text", "去" + t.optString("name") + "发帖")
                        .put("topicid", t.getLong("id")).put("topicname", t.optString("name"))));
        return (again ? ShopApi.err(ALREADY_SIGNED, "今天已签到") : ShopApi.ok()).put("data", data);
    }

    private JSONArray slider() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject t : topics.values()) {
            out.put(new JSONObject().put("slider_pic", ShopApi.IMG + "slider_" + t.getLong("id") + ".png")
                    .put("slider_txt", t.optString("name")).put("tag", "topic")
                    .put("slider_link", "https://w.shop.example/community/index/get_section_list?topicid=" + t.getLong("id"))
                    .put("slider_link2", "mdapp://nativeview/community/channelview?topicid=" + t.getLong("id")));
        }
        return out;
    }

    private JSONObject topic(JSONObject t) throws JSONException {
        long today = LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        int all = 0, todays = 0;
        for (JSONObject p : posts.values()) {
            if (p.getLong("topic") != t.getLong("id")) continue;
            all++;
            if (p.getLong("created") >= today) todays++;
        }
        return new JSONObject().put("lTopicId", t.getLong("id")).put("strTopicName", t.optString("name")).put("nOrderType", 0)
                .put("strTopicDesc", t.optString("desc")).put("lCreatorUin", 0).put("lCreateTime", 1500000000L)
                .put("lModifyTime", 1500000000L).put("lTotalSectionNum", all).put("lSectionNumToday", todays)
                .put("strPictureUrl", ShopApi.IMG + "topic_" + t.getLong("id") + ".png").put("strTopicUrl", "");
    }

    JSONObject section(ShopApi api, JSONObject p, long uid) throws JSONException {
        JSONObject t = topics.get(p.getLong("topic"));
        JSONObject author = api.users.get(p.getLong("author"));
        JSONArray likes = p.getJSONArray("likes"), likers = new JSONArray(), pics = new JSONArray(), replies = new JSONArray();
        for (int i = 0; i < Math.min(likes.length(), 10); i++) likers.put(liker(api, likes.getLong(i)));
        for (JSONObject pic : ShopApi.each(p.getJSONArray("pics"))) {
            pics.put(new JSONObject().put("strPicUrl", pic.optString("url")).put("nWidth", pic.optInt("width"))
                    .put("nLength", pic.optInt("height")).put("strPicDesc", "").put("nPriority", pics.length()));
        }
        List<JSONObject> cs = commentsOf(p);
        for (JSONObject c : cs.subList(0, Math.min(5, cs.size()))) replies.put(comment(api, c));
        return new JSONObject().put("lTopicId", p.getLong("topic")).put("strTopicName", t == null ? "" : t.optString("name"))
                .put("strTopicUrl", "").put("lSectionId", p.getLong("id")).put("strSectionName", "")
                .put("strSectionSentence", p.optString("text")).put("strSectionUrl", "").put("lCreatorUin", p.getLong("author"))
                .put("strNickname", author == null ? "" : author.optString("nickname")).put("strImageUrl", avatar(p.getLong("author")))
                .put("lCreateTime", p.getLong("created")).put("lModifyTime", p.getLong("modified"))
                .put("nIsLikeIt", indexOf(likes, uid) >= 0 ? 1 : 0).put("nShareCount", p.optInt("shares")).put("isAdmin", 0)
                .put("oViewList", new JSONObject().put("lTotalNum", p.optInt("views")))
                .put("oLikeList", new JSONObject().put("lTotalNum", likes.length()).put("vecLikeUserList", likers))
                .put("oPictureInfoList", new JSONObject().put("nTotalRecords", pics.length()).put("vecPicInfoList", pics))
                .put("oCommentInfoList", new JSONObject().put("nTotalRecords", cs.size()).put("vecCommentInfoList", replies));
    }

    private JSONObject sections(ShopApi api, List<JSONObject> all, int page, int size, long uid) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject p : page(all, page, size)) out.put(section(api, p, uid));
        return new JSONObject().put("vecSectionList", out).put("nTotalRecords", all.size());
    }

    private JSONObject comment(ShopApi api, JSONObject c) throws JSONException {
        JSONObject from = api.users.get(c.getLong("author")), to = api.users.get(c.optLong("to"));
        return new JSONObject().put("lCommentId", c.getLong("id")).put("lFromId", c.getLong("author"))
                .put("fromNickName", from == null ? "" : from.optString("nickname")).put("strFromImageUrl", avatar(c.getLong("author")))
                .put("lToId", c.optLong("to")).put("toNickName", to == null ? "" : to.optString("nickname"))
                .put("strToImageUrl", to == null ? "" : avatar(c.optLong("to"))).put("strContent", c.optString("text"))
                .put("lAddTime", c.optLong("time")).put("fromIsAdmin", 0).put("toIsAdmin", 0);
    }

    private JSONObject liker(ShopApi api, long uin) throws JSONException {
        JSONObject u = api.users.get(uin);
        return new JSONObject().put("lUin", uin).put("strNickName", u == null ? "" : u.optString("nickname")).put("strHeadImageUrl", avatar(uin));
    }

    private static String avatar(long uid) {
        return ShopApi.IMG + "user_" + uid + ".png";
    }

    private static JSONObject deleted() throws JSONException {
        return ShopApi.err(SECTION_DELETED, "帖子已删除");
    }

    /** Comments of a post, newest first. */
    List<JSONObject> commentsOf(JSONObject p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : comments.values()) if (c.optLong("post") == p.optLong("id")) out.add(0, c);
        return out;
    }

    List<JSONObject> postsOf(long uid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : newestFirst(posts.values())) if (p.optLong("author") == uid) out.add(p);
        return out;
    }

    private static List<JSONObject> newestFirst(Iterable<JSONObject> all) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : all) out.add(p);
        out.sort(Comparator.comparing((JSONObject p) -> -p.optLong("created")).thenComparing(p -> -p.optLong("id")));
        return out;
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        return all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size));
    }

    private static int indexOf(JSONArray a, long v) {
        for (int i = 0; i < a.length(); i++) if (a.optLong(i) == v) return i;
        return -1;
    }
}
