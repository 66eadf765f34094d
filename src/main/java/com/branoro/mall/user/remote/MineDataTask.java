/*
 * Loads the sections of the personal page with a GET request and turns the JSON array reply into
 * MineSection and MineItem objects. Parsing depends on UserManager.isLoggedIn: logged-out users
 * get no flags, and style-1 items get neutral values. parseResponse also records the reply
 * together with the login state. isUnchanged compares that record with the one from its previous
 * call, so a caller can tell whether new content arrived.
 */
package com.branoro.mall.user.remote;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.GetRequest;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.mine.MineFlag;
import com.branoro.mall.user.mine.MineItem;
import com.branoro.mall.user.mine.MineSection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineDataTask extends BaseDataSource {

    /**
     * Null after a reply with an empty array. getMineSections substitutes an empty list.
     */
    private List<MineSection> mineSections;

    /** The last parsed reply with the login state it was parsed under, and the one last reported by isUnchanged. */
    private String lastReply;
    private String reportedReply;

    public MineDataTask(Context context, DataSourceListener listener) {
        super(context, listener);
    }

    /**
     * Always returns a flag, never null. It has state 0 and null text when the object is missing
     * or no one is logged in.
     */
    private MineFlag parseFlag(JSONObject jo) {
        MineFlag flag = new MineFlag();
        flag.state = 0;
        if (jo == null || !UserManager.isLoggedIn()) {
            // 未登录不展示flag
            return flag;
        }

        String type = JsonUtils.getStringOrNull(jo, "type");
        // Types compare case-insensitively, so "NEW" gives 3. An unknown type gives 0, but its
        // content is still kept as text.
        if ("number".equalsIgnoreCase(type)) {
            flag.state = 1;
        } else if ("new".equalsIgnoreCase(type)) {
            flag.state = 3;
        } else if ("spot".equalsIgnoreCase(type)) {
            flag.state = 2;
        } else {
            flag.state = 0;
        }

        flag.text = JsonUtils.getStringOrNull(jo, "content");
        return flag;
    }

    private List<MineItem> parseItems(int style, JSONArray ja) throws JSONException {
        // A missing or empty item array gives null, not an empty list.
        if (ja == null || ja.length() < 1) {
            return null;
        }

        List<MineItem> items = new ArrayList<>();
        for (int j=0; j<ja.length(); ++j) {
            // getJSONObject throws for a non-object element, which fails the whole parse.
            JSONObject jo = ja.getJSONObject(j);

            MineItem item = new MineItem();
            item.id = jo.optInt("id");
            item.title = JsonUtils.getStringOrNull(jo, "title");
            item.description = JsonUtils.getStringOrNull(jo, "description");
            item.unit = JsonUtils.getStringOrNull(jo, "unit");
            item.icon = JsonUtils.getStringOrNull(jo, "icon");
            item.link = JsonUtils.getStringOrNull(jo, "link");
            item.flag = parseFlag(jo.optJSONObject("flag"));
            item.needCallback = jo.optBoolean("needCallback");
            item.needLogin = jo.optBoolean("needLogin");

            // Logged-out users see style-1 items with description "0" and no unit, whatever the
            // server sent.
            if (!UserManager.isLoggedIn() && 1 == style) {
                item.description = "0";
                item.unit = "";
            }
            items.add(item);
        }
        return items;
    }

    private List<MineSection> parseSections(JSONArray ja) throws JSONException {
        if (ja == null || ja.length() < 1) {
            return null;
        }

        List<MineSection> sections = new ArrayList<>();
        for (int i=0; i<ja.length(); ++i) {
            JSONObject jo = ja.getJSONObject(i);

            MineSection section = new MineSection();
            section.title = JsonUtils.getStringOrNull(jo, "title");
            section.description = JsonUtils.getStringOrNull(jo, "description");
            section.link = JsonUtils.getStringOrNull(jo, "link");
            section.style = jo.optInt("style");
            // The section's style is read first because parseItems blanks values only for style 1.
            section.items = parseItems(section.style, jo.optJSONArray("item"));
            section.needLogin = jo.optBoolean("needLogin");

            sections.add(section);
        }

        return sections;
    }

    @NonNull
    public List<MineSection> getMineSections() {
        // The lazily created list is stored, so later calls return the same instance until the
        // next parse.
        if (mineSections == null) {
            mineSections = new ArrayList<>();
        }
        return mineSections;
    }

    @Override
    protected void parseResponse(String result) throws JSONException {
        // The reply must be a JSON array. An object reply throws here.
        JSONArray ja = new JSONArray(result);
        // If parseSections throws, mineSections and lastReply keep their earlier values, since
        // both are assigned only after it returns.
        mineSections = parseSections(ja);
        // Items depend on the login state too, so a reply only counts as unchanged under the same state.
        lastReply = UserManager.isLoggedIn() + result;
    }

    /**
     * Whether the last parse gave the same sections as when this was last asked (on the main thread), so that two
     * loads parsed before their results are handled still count as one change.
     */
    public boolean isUnchanged() {
        // Example: after a parse gives "true[...]", the first call finds reportedReply different
        // and returns false, and a second call with no new parse returns true. The same reply
        // parsed after logout gives "false[...]" and counts as changed.
        boolean unchanged = lastReply != null && lastReply.equals(reportedReply);
        reportedReply = lastReply;
        return unchanged;
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/midea_app/app_my/get_my_data");
        return new GetRequest(url);
    }

}
