package com.branoro.mall.server;

import com.branoro.mall.server.ShopServer.Reply;
import com.branoro.mall.server.ShopServer.Req;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in endpoints of the update channel beside profile.xml and the release notes (ShopApi): the apk of the newest
 * version per channel, the hot patches the profile lists, and their md5 lists. The files are
 * built from the release state in the data's "update" block (newest, channels, patches); the coupon claim of the
 * welcome dialog and the start page info are ShopApi's.
 */
public final class MessageArea implements ShopApi.Area {
    private static final Pattern APK = Pattern.compile("([^/]+)/StoreApp_\\1_(\\w+)\\.apk");
    private static final Pattern APK_MD5 = Pattern.compile("([^/]+)/app_\\1\\.md5");
    private static final Pattern PATCH = Pattern.compile("([^/]+)/patch/\\1_(\\w+)_(\\w+)\\.apatch");
    private static final Pattern PATCH_MD5 = Pattern.compile("([^/]+)/patch/patch_\\1_(\\w+)\\.md5");

    /** The channel's release state (newest, require, notes, channels, patches[{appVersion, patchVersion}]): publish here. */
    public static JSONObject releases(ShopApi api) {
        return api.data.optJSONObject("update");
    }

    /** The start page's campaign, coupon and frequencies (ShopApi.startPage answers from it). */
    public static JSONObject startPage(ShopApi api) {
        return api.data.optJSONObject("startPage");
    }

    @Override
    public Reply route(ShopApi api, Req r, long uid) throws Exception {
        if (!r.host.equals("static.shop.example") || !r.path.startsWith("/app/mall/android/")) return null;
        String file = r.path.substring(18);
        JSONObject u = releases(api);
        Matcher m;
        if ((m = APK.matcher(file)).matches() && released(u, m.group(1)) && channel(u, m.group(2))) {
            return new Reply(200, "application/vnd.android.package-archive", apk(m.group(1), m.group(2)));
        }
        if ((m = APK_MD5.matcher(file)).matches() && released(u, m.group(1))) {
            StringBuilder xml = new StringBuilder("<md5s>");
            for (int i = 0; i < u.getJSONArray("channels").length(); i++) {
                String c = u.getJSONArray("channels").getString(i);
                xml.append("<item channel=\"").append(c).append("\" md5=\"").append(md5(apk(m.group(1), c))).append("\"/>");
            }
            return Reply.text(200, "text/xml", xml.append("</md5s>").toString());
        }
        if ((m = PATCH.matcher(file)).matches() && listed(u, m.group(1), m.group(3)) && channel(u, m.group(2))) {
            return new Reply(200, "application/octet-stream", patch(m.group(1), m.group(2), m.group(3)));
        }
        if ((m = PATCH_MD5.matcher(file)).matches() && listed(u, m.group(1), m.group(2))) {
            StringBuilder xml = new StringBuilder("<md5s>");
            for (int i = 0; i < u.getJSONArray("channels").length(); i++) {
                String c = u.getJSONArray("channels").getString(i);
                xml.append("<item channel=\"").append(c).append("\" md5=\"").append(md5(patch(m.group(1), c, m.group(2)))).append("\"/>");
            }
            return Reply.text(200, "text/xml", xml.append("</md5s>").toString());
        }
        return null;
    }

    /** The profile's &lt;patch&gt; entries, one per published patch. */
    static String patches(JSONObject u) throws JSONException {
        StringBuilder xml = new StringBuilder();
        for (JSONObject p : ShopApi.each(u.optJSONArray("patches"))) {
            xml.append("<patch appVersion=\"").append(p.getString("appVersion")).append("\" patchVersion=\"")
                    .append(p.getString("patchVersion")).append("\"/>");
        }
        return xml.toString();
    }

    private static boolean released(JSONObject u, String version) {
        return version.equals(u.optString("newest"));
    }

    private static boolean channel(JSONObject u, String channel) throws JSONException {
        for (int i = 0; i < u.getJSONArray("channels").length(); i++) {
            if (u.getJSONArray("channels").getString(i).equalsIgnoreCase(channel)) return true;
        }
        return false;
    }

    private static boolean listed(JSONObject u, String app, String patchVersion) {
        for (JSONObject p : ShopApi.each(u.optJSONArray("patches"))) {
            if (p.optString("appVersion").equals(app) && p.optString("patchVersion").equals(patchVersion)) return true;
        }
        return false;
    }

    /** The package of one version and channel: its bytes follow from both, so each channel's md5 differs. */
    static byte[] apk(String version, String channel) {
        return ("PK StoreApp " + version + " " + channel + "\n").repeat(512).getBytes(StandardCharsets.UTF_8);
    }

    static byte[] patch(String app, String channel, String patchVersion) {
        return ("APATCH " + app + " " + channel + " " + patchVersion + "\n").repeat(64).getBytes(StandardCharsets.UTF_8);
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
