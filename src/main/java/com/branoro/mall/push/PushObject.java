/*
 * Push message model that turns the JSON sent over the push channel into a PushObject holding a
 * Content. That Content in turn holds Extra action data, a Notice for the notification bar and an
 * ExtBody of rich message-center fields. resolveJsonObject is the parser; it reads each key with
 * the lenient opt* getters, so absent keys become empty strings or zeros instead of errors.
 * Instances travel between components as Serializable or as Parcelable, and the parcel path writes
 * and reads a fixed subset of fields in one matching order.
 */
package com.branoro.mall.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.mall.base.datasource.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class PushObject implements Parcelable, Serializable {

    /**
     * Pins the serialized form so instances written earlier still deserialize while the class
     * layout stays compatible.
     */
    private static final long serialVersionUID = -7341474306489463145L;

    public PushObject() {
    }

    public String pushId;

    // 任务来源
    public String source;

    public long stamp;// 解析成功后添加，用于消息中心显示

    public long expire;

    public int version = 1;// 请求json的结构版本

    public String appId = "7";

    public Content content;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Requires content and content.extra to be non-null, as resolveJsonObject always leaves
        // them. Fields go out in a fixed sequence that createFromParcel reads back one for one, so
        // a field added here must be added at the same position there.
        dest.writeString(this.pushId);
        dest.writeString(this.source);
        dest.writeLong(this.stamp);
        dest.writeLong(this.expire);
        dest.writeInt(this.version);
        dest.writeString(this.appId);
        // content
        dest.writeString(this.content.icon);
        dest.writeString(this.content.title);
        dest.writeString(this.content.body);
        dest.writeInt(this.content.action);
        dest.writeInt(this.content.showType);
        // extra
        dest.writeString(this.content.extra.positiveBtnName);
        dest.writeString(this.content.extra.negativeBtnName);
        dest.writeString(this.content.extra.deviceId);
        dest.writeString(this.content.extra.url);
        dest.writeString(this.content.extra.desPage);
    }

    /**
     * Rebuilds an object from a parcel written by writeToParcel; the parcel carries no msgType,
     * notice or extBody, so those stay at their Java defaults in the rebuilt Content.
     */
    public static final Parcelable.Creator<PushObject> CREATOR = new Parcelable.Creator<PushObject>() {
        @Override
        public PushObject[] newArray(int size) {
            return new PushObject[size];
        }

        @Override
        public PushObject createFromParcel(Parcel in) {
            PushObject pushObject = new PushObject();
            pushObject.pushId = in.readString();
            pushObject.source = in.readString();
            pushObject.stamp = in.readLong();
            pushObject.expire = in.readLong();
            pushObject.version = in.readInt();
            pushObject.appId = in.readString();
            // content
            pushObject.content = new Content();
            pushObject.content.icon = in.readString();
            pushObject.content.title = in.readString();
            pushObject.content.body = in.readString();
            pushObject.content.action = in.readInt();
            pushObject.content.showType = in.readInt();
            // extra
            pushObject.content.extra = new Extra();
            pushObject.content.extra.positiveBtnName = in.readString();
            pushObject.content.extra.negativeBtnName = in.readString();
            pushObject.content.extra.deviceId = in.readString();
            pushObject.content.extra.url = in.readString();
            pushObject.content.extra.desPage = in.readString();
            return pushObject;
        }
    };

    /**
     * Returns null only for a null argument; any other input yields an object whose content,
     * extra, notice and extBody are all non-null, even without a content key, in which case their
     * fields keep Java defaults. Missing keys never throw, since every read uses an opt* getter.
     */
    public static PushObject resolveJsonObject(JSONObject jsonMessage) {
        PushObject pushObject = null;

        if (jsonMessage != null) {
            pushObject = new PushObject();
            JSONObject jsonContent = null; // 富文本内容部分
            Content content = new Content();
            Extra contentExtra = new Extra();
            ExtBody extBody = new ExtBody();
            Notice notice = new Notice(); // 通知栏内容

            pushObject.pushId = jsonMessage.optString("pushid");
            pushObject.source = jsonMessage.optString("source");
            pushObject.stamp = System.currentTimeMillis(); // 用于消息中心显示及通知栏显示时间
            pushObject.expire = jsonMessage.optLong("expire");
            // This overrides the field default of 1, so a message without "version" ends up with
            // 0; likewise a missing "appId" replaces "7" with an empty string.
            pushObject.version = jsonMessage.optInt("version");
            pushObject.appId = jsonMessage.optString("appId");

            jsonContent = jsonMessage.optJSONObject("content");
            if (jsonContent != null) {
                content.icon = JsonUtils.getUrl(jsonContent, "icon");
                content.title = jsonContent.optString("title");
                content.body = jsonContent.optString("body");
                content.action = jsonContent.optInt("action");
                content.showType = jsonContent.optInt("showType");
                content.msgType = jsonContent.optInt("msgType");
                JSONObject jsonNotification = jsonContent.optJSONObject("notification");
                if (jsonNotification != null) {
                    notice.title = jsonNotification.optString("title");
                    notice.body = jsonNotification.optString("body");
                } else {
                    // 当服务器没有传NOTIFICATION部分时，以title和body作为通知栏内容
                    notice.title = content.title;
                    notice.body = content.body;
                }

                JSONObject jsonExtra = jsonContent.optJSONObject("extra");
                if (jsonExtra != null) {
                    contentExtra.positiveBtnName = jsonExtra.optString("positiveBtnName");
                    contentExtra.negativeBtnName = jsonExtra.optString("negativeBtnName");
                    contentExtra.url = jsonExtra.optString("url");
                    contentExtra.desPage = jsonExtra.optString("desPage");
                    contentExtra.deviceId = jsonExtra.optString("deviceId");
                }

                JSONObject jsonExtBody = jsonContent.optJSONObject("extBody");
                if (jsonExtBody != null) {
                    extBody.type = jsonExtBody.optInt("type");
                    extBody.textHead = jsonExtBody.optString("head");
                    extBody.textBody = jsonExtBody.optString("body");
                    // Image fields go through JsonUtils.getUrl rather than optString; pictureUrl
                    // below copies imageUrl, so the two always hold the same value.
                    extBody.imageUrl = JsonUtils.getUrl(jsonExtBody, "img");
                    extBody.activeDesc = jsonExtBody.optString("desc");
                    extBody.url = jsonExtBody.optString("url");
                    extBody.nickname = jsonExtBody.optString("nickname");
                    extBody.headUrl = JsonUtils.getUrl(jsonExtBody, "icon");
                    extBody.sentence = jsonExtBody.optString("content");
                    extBody.pictureUrl = extBody.imageUrl;
                    extBody.commentContent = jsonExtBody.optString("comment");
                    extBody.timestamp = JsonUtils.getSecondsAsMillis(jsonExtBody, "timestamp");
                }
            }
            // These assignments sit outside the content check so callers can dereference
            // content.extra, content.notice and content.extBody without null checks.
            content.extra = contentExtra;
            content.notice = notice;
            content.extBody = extBody;
            pushObject.content = content;
        }
        return pushObject;
    }

    /**
     * Rich-body fields for the message center; which of them matter depends on type, and
     * PushService copies a different subset for each of types 1 to 4.
     */
    public static class ExtBody implements Serializable {

        public int type;

        public String textHead;

        public String textBody;

        public String imageUrl;

        public String activeDesc;

        public String url;

        public String nickname;

        public String headUrl;

        public String sentence;

        public String pictureUrl;

        public String commentContent;

        public long timestamp;

    }

    /**
     * Main payload; action is compared with ContentAction values, showType with ContentShowType
     * values, and msgType is the key under which PushService files the message in MessageCenter.
     */
    public static class Content implements Serializable {

        public String icon;

        public String title;

        public String body;

        public Notice notice;

        public int action;

        public Extra extra; // 存储动作附带信息

        public ExtBody extBody;

        public int showType;

        public int msgType;

    }

    /**
     * Values compared against Content.action when building the intent opened from a notification;
     * in that switch only 1, 2 and 4 have their own branch, so every other value, including 0 for
     * a missing key, opens the main screen.
     */
    public class ContentAction {
        public static final int ACTION_INTERNAL_BROWSER = 1; // 进入本地网页
        public static final int ACTION_EXTERNAL_BROWSER = 2; // 调用外部浏览器
        public static final int ACTION_DOWNLOAD = 3; // 下载
        public static final int ACTION_GOTO_PAGE = 4;// 跳转到app指定页面
    }

    /**
     * Values compared against Content.showType to pick how a message is shown; 0 is also what
     * optInt yields for a missing key, so such messages are only stored, not displayed.
     */
    public class ContentShowType {
        public static final int E_NONE = 0;
        public static final int E_POP_DIALOG = 1;
        public static final int E_RED_FLAG = 2;
        public static final int E_NOTIFICATION = 3;
    }

    /**
     * Holds the action data; PushService overwrites its url with the decoded extBody url before
     * building a notification intent.
     */
    public static class Extra implements Serializable {

        public String positiveBtnName;

        public String negativeBtnName;

        public String deviceId;

        public String url;

        public String desPage; // 跳转页面具体路径
    }

    public static class Notice implements Serializable {

        public String title;

        public String body;
    }
}
