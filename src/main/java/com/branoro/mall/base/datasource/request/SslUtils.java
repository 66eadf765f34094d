/*
 * Owns one OkHttpClient and ties it to a PersistentCookieStore through a java.net CookieManager,
 * so response cookies are saved and sent back across restarts. Login state is written as cookies
 * on two fixed hosts and read back from the API host, which makes the cookie store the only place
 * it lives. setSession and putSetting write it, getSetting and isSettingsEmpty read it, and
 * clearSettings wipes every cookie.
 */
package com.branoro.mall.base.datasource.request;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.mall.user.model.Session;
import com.squareup.okhttp.OkHttpClient;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * 网络请求管理：共享的OkHttpClient、持久化cookie和登录信息。
 * settings即接口域名下的cookie（uid、sukey、midea_mk），服务器删除cookie时settings随之消失。
 */
public class SslUtils {
	/**
	 * setSetting and removeSetting act on both hosts, but getSetting and isSettingsEmpty look at
	 * API_URI only.
	 */
	private static final URI API_URI = URI.create("https://mall.example/");
	private static final URI SHOP_URI = URI.create("https://shop.example/");
	private final PersistentCookieStore cookieStore;
	private final OkHttpClient httpClient;

	public SslUtils(Context context) {
		// The application context keeps the store from holding on to an activity.
		cookieStore = new PersistentCookieStore(context.getApplicationContext());
		httpClient = new OkHttpClient();
		// ACCEPT_ALL stores cookies from any host the client calls, not only these two.
		httpClient.setCookieHandler(new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL));
		httpClient.setSslSocketFactory(getSslSocketFactory());
	}

	/**
	 * 使用系统默认的证书校验
	 */
	public static SSLSocketFactory getSslSocketFactory() {
		return HttpsURLConnection.getDefaultSSLSocketFactory();
	}

	public OkHttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * 登录时写入uid、sukey，session为null时删除
	 */
	public void setSession(Session session) {
		// In a non-null session, a null userId or accessToken is written as an empty value by
		// setSetting, not removed.
		if (session == null) {
			removeSetting("uid");
			removeSetting("sukey");
		} else {
			setSetting("uid", session.userId);
			setSetting("sukey", session.accessToken);
		}
	}

	public String getSetting(String key) {
		// Returns the first cookie named key that the store matches to API_URI, or null when there
		// is none. A cookie set only on the shop host is not seen here.
		for (HttpCookie cookie : cookieStore.get(API_URI)) {
			if (cookie.getName().equals(key)) {
				return cookie.getValue();
			}
		}
		return null;
	}

	/**
	 * 保存访问标识midea_mk
	 */
	public void putSetting(String visitKey) {
		// Null and the empty string both remove the cookie instead of storing an empty one.
		if (TextUtils.isEmpty(visitKey)) {
			removeSetting("midea_mk");
		} else {
			setSetting("midea_mk", visitKey);
		}
	}

	public boolean isSettingsEmpty() {
		// True when no cookie at all matches API_URI, whatever its name.
		return cookieStore.get(API_URI).isEmpty();
	}

	public void clearSettings() {
		// Removes every cookie for every host and clears the preferences file, not only the three
		// settings.
		cookieStore.removeAll();
	}

	/** Also under shop.example, whose cart API (next/cart/addcart) needs the same login. */
	private void setSetting(String key, String value) {
		for (URI uri : new URI[] {API_URI, SHOP_URI}) {
			// Each host gets its own HttpCookie because the domain is set per host; a null value
			// becomes an empty string.
			HttpCookie cookie = new HttpCookie(key, value == null ? "" : value);
			cookie.setDomain(uri.getHost());
			cookie.setPath("/");
			// Version 0 is the Netscape format, sent as plain name=value without version-1
			// quoting.
			cookie.setVersion(0);
			cookieStore.add(uri, cookie);
		}
	}

	private void removeSetting(String key) {
		for (URI uri : new URI[] {API_URI, SHOP_URI}) {
			// Every cookie with that name that the store returns for each host is removed, so
			// duplicates on either host go too.
			for (HttpCookie cookie : cookieStore.get(uri)) {
				if (cookie.getName().equals(key)) {
					cookieStore.remove(uri, cookie);
				}
			}
		}
	}
}
