/*
 * Holds one push notification: top-level metadata, a nested Content with display fields, an Extra
 * with dialog and link fields, and an ExtBody whose fields depend on the message type.
 * resolveJsonObject builds it from the server's JSON and stamps it with the local receive time. It
 * always attaches a non-null Content, Extra and ExtBody, even when the JSON lacks those sections.
 * writeToParcel and CREATOR carry the object between Android components, and both must handle the
 * same fields in the same order. msgType and extBody are not written to the Parcel, so an object
 * read back from a Parcel has msgType 0 and a null extBody.
 */
package com.branoro.mall.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.mall.datasource.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 推送内容封装对象
 */
public class PushObject implements Parcelable, Serializable {

	@Override
	public int describeContents() {
		// Returns 0 because the parcel holds only strings and numbers, with no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of writes here must match the order of reads in createFromParcel. content and
		// content.extra are dereferenced without checks, so both must be non-null, which
		// resolveJsonObject ensures.
		dest.writeString(pushId);
		dest.writeString(source);
		dest.writeLong(stamp);
		dest.writeLong(expire);
		dest.writeInt(version);
		dest.writeString(appId);
		dest.writeString(content.icon);
		dest.writeString(content.title);
		dest.writeString(content.body);
		dest.writeInt(content.action);
		dest.writeInt(content.showType);
		dest.writeString(content.extra.positiveBtnName);
		dest.writeString(content.extra.negativeBtnName);
		dest.writeString(content.extra.deviceId);
		dest.writeString(content.extra.url);
		dest.writeString(content.extra.desPage);
	}

	public static final Parcelable.Creator<PushObject> CREATOR = new Parcelable.Creator<PushObject>() {
		@Override
		public PushObject createFromParcel(Parcel source) {
			// Reads back in the exact order writeToParcel wrote, building a fresh Content and
			// Extra. extBody is not rebuilt, so it stays null.
			PushObject pushObject = new PushObject();
			pushObject.pushId = source.readString();
			pushObject.source = source.readString();
			pushObject.stamp = source.readLong();
			pushObject.expire = source.readLong();
			pushObject.version = source.readInt();
			pushObject.appId = source.readString();
			pushObject.content = new Content();
			pushObject.content.icon = source.readString();
			pushObject.content.title = source.readString();
			pushObject.content.body = source.readString();
			pushObject.content.action = source.readInt();
			pushObject.content.showType = source.readInt();
			pushObject.content.extra = new Extra();
			pushObject.content.extra.positiveBtnName = source.readString();
			pushObject.content.extra.negativeBtnName = source.readString();
			pushObject.content.extra.deviceId = source.readString();
			pushObject.content.extra.url = source.readString();
			pushObject.content.extra.desPage = source.readString();
			return pushObject;
		}

		@Override
		public PushObject[] newArray(int size) {
			return new PushObject[size];
		}
	};

	// 服务器唯一id
	public String pushId;
	// 来自哪里
	public String source;
	// 系统时间戳
	public long stamp;
	// 过期时间戳
	public long expire;
	// 数据版本
	public int version = 1;
	// 应用id
	public String appId = "7";
	// 推送内容
	public Content content;

	/**
	 * A fixed id keeps Java-serialized instances readable as long as the class stays compatible.
	 */
	private static final long serialVersionUID = -7341474306489463145L;

	/**
	 * 解析json数据
	 */
	public static PushObject resolveJsonObject(JSONObject jsonObject) {
		// A null input gives null, which handlePushMessage drops.
		if (jsonObject == null) {
			return null;
		}

		PushObject pushObject = new PushObject();
		Content content = new Content();
		Extra extra = new Extra();
		ExtBody extBody = new ExtBody();

		// optString returns "" for a missing key, and optInt and optLong return 0. So a JSON
		// without "version" or "appId" replaces the field defaults 1 and "7" with 0 and "". The id
		// key is read as lowercase "pushid".
		pushObject.pushId = jsonObject.optString("pushid");
		pushObject.source = jsonObject.optString("source");
		// stamp is the local time of parsing, not a value from the JSON.
		pushObject.stamp = System.currentTimeMillis();
		pushObject.expire = jsonObject.optLong("expire");
		pushObject.version = jsonObject.optInt("version");
		pushObject.appId = jsonObject.optString("appId");
		// content
		JSONObject jsonContent = jsonObject.optJSONObject("content");
		if (jsonContent != null) {
			content.icon = JsonUtils.getString(jsonContent, "icon");
			content.title = jsonContent.optString("title");
			content.body = jsonContent.optString("body");
			content.action = jsonContent.optInt("action");
			content.showType = jsonContent.optInt("showType");
			content.msgType = jsonContent.optInt("msgType");
			// extra
			JSONObject jsonExtra = jsonContent.optJSONObject("extra");
			if (jsonExtra != null) {
				extra.positiveBtnName = jsonExtra.optString("positiveBtnName");
				extra.negativeBtnName = jsonExtra.optString("negativeBtnName");
				extra.url = jsonExtra.optString("url");
				extra.desPage = jsonExtra.optString("desPage");
				extra.deviceId = jsonExtra.optString("deviceId");
			}
			// extBody
			JSONObject jsonExtBody = jsonContent.optJSONObject("extBody");
			if (jsonExtBody != null) {
				extBody.type = jsonExtBody.optInt("type");
				// text
				extBody.textHead = jsonExtBody.optString("head");
				extBody.textBody = jsonExtBody.optString("body");
				// image, news
				extBody.imageUrl = JsonUtils.getString(jsonExtBody, "img");
				// news
				extBody.activeDesc = jsonExtBody.optString("desc");
				extBody.url = jsonExtBody.optString("url");
				// quote
				extBody.nickname = jsonExtBody.optString("nickname");
				extBody.headUrl = JsonUtils.getString(jsonExtBody, "icon");
				extBody.sentence = jsonExtBody.optString("content");
				// For quote messages, the picture reuses the "img" value instead of reading a key
				// of its own.
				extBody.pictureUrl = extBody.imageUrl;
				extBody.commentContent = jsonExtBody.optString("comment");
				extBody.timestamp = JsonUtils.getLong(jsonExtBody, "timestamp");
			}

		}
		// These are attached even when the matching JSON sections are absent, so callers can read
		// content.extra and content.extBody without null checks; in that case their fields keep
		// Java defaults.
		content.extra = extra;
		content.extBody = extBody;
		pushObject.content = content;

		return pushObject;
	}

	/* 推送内容封装对象 */
	public static class Content implements Serializable {
		// 推送的小图标
		public String icon;
		// 标题
		public String title;
		// 内容
		public String body;
		// 后续动作(内部网页，跳转浏览器， 下载...)
		public int action;
		// 消息类型
		public int msgType;
		// 展现形式(弹出dialog， 桌面红点， 状态栏通知)
		public int showType;
		// Extra值
		public Extra extra;
		// 扩展消息体
		public ExtBody extBody;
	}

	/* 内容后续动作 */
	public static class ContentAction {
		/**
		 * The constants below are compared against content.action in
		 * PushService.getGotoPageIntent.
		 */
		final PushObject pushObject;

		public ContentAction(PushObject pushObject) {
			this.pushObject = pushObject;
		}

		// 内部浏览
		public static final int ACTION_INTERNAL_BROWSER = 1;
		// 外部浏览
		public static final int ACTION_EXTERNAL_BROWSER = 2;
		// 下载
		public static final int ACTION_DOWNLOAD = 3;
		// 跳转页面
		public static final int ACTION_GOTO_PAGE = 4;
	}

	/* 各种通知展现形式 */
	public static class ContentShowType {
		/**
		 * The constants below are compared against content.showType in
		 * PushService.handlePushMessage.
		 */
		final PushObject pushObject;

		public ContentShowType(PushObject pushObject) {
			this.pushObject = pushObject;
		}

		/**
		 * 什么都不干
		 */
		public static final int E_NONE = 0;
		/**
		 * 弹出窗口提示
		 */
		public static final int E_POP_DIALOG = 1;
		/**
		 * 桌面ICON右上角红点
		 */
		public static final int E_RED_FLAG = 2;
		/**
		 * 状态栏通知
		 */
		public static final int E_NOTIFICATION = 3;
	}

	/* Extra数据对应字段 */
	public static class Extra implements Serializable {
		// Dialog确认按钮名称
		public String positiveBtnName;
		// Dialog取消按钮名称
		public String negativeBtnName;
		// 设备id
		public String deviceId;
		// URL地址
		public String url;
		// 目标页面
		public String desPage;
	}

	/**
	 * Filled from the "extBody" JSON. Which fields are meaningful depends on type:
	 * handleMessageReceived reads 1 as text, 2 as image, 3 as quote and 4 as news.
	 */
	public static class ExtBody implements Serializable {
		// 扩展消息类型
		public int type;
		/**
		 * Parsed from the JSON key "head".
		 */
		public String textHead;
		/**
		 * Parsed from the JSON key "body" inside extBody, not the top-level content body.
		 */
		public String textBody;
		// image，newsContent型消息
		public String imageUrl;
		// newsContent型消息
		public String activeDesc;
		/**
		 * PushService URL-decodes this value and copies the result into extra.url as well.
		 */
		public String url;
		// quote型消息
		public String nickname;// 昵称
		public String headUrl;// 头像img url
		public String pictureUrl;// 图片
		public String sentence;// 想说的内容
		public String commentContent;// 评论的内容
		public long timestamp;// 服务端的时间戳
	}

}
