/*
 * Keeps cookies in an in-memory java.net store and mirrors each unexpired one as a JSON string in
 * a private SharedPreferences file, keyed by domain, path and name. The constructor reads the file
 * back first, so cookies from an earlier process are in memory before any request. After that,
 * add, remove and removeAll write through to both places, while the three getters read memory
 * only. Expiry survives a restart by storing an absolute time and turning it back into a max-age
 * on load.
 */
package com.branoro.mall.base.datasource.request;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * 持久化到SharedPreferences的CookieStore，进程重启后cookie仍然有效
 */
public class PersistentCookieStore implements CookieStore {
	private static final String PREFS_NAME = "CookiePrefsFile";
	private final CookieStore store = new CookieManager().getCookieStore();
	private final SharedPreferences prefs;

	/**
	 * Rebuilds a cookie from each stored entry. String.valueOf turns any stored value into text
	 * for the JSON parse. An entry that fails, for example one missing name, value or uri, is
	 * deleted from the file instead of stopping the load.
	 */
	public PersistentCookieStore(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			try {
				JSONObject json = new JSONObject(String.valueOf(entry.getValue()));
				HttpCookie cookie = new HttpCookie(json.getString("name"), json.getString("value"));
				cookie.setDomain(json.optString("domain", null));
				cookie.setPath(json.optString("path", null));
				cookie.setSecure(json.optBoolean("secure"));
				// A stored -1 marks a cookie saved without a max-age; it keeps HttpCookie's
				// default and loads as a session cookie.
				long expires = json.optLong("expires", -1);
				if (expires >= 0) {
					// Example: an expiry 90 seconds from now gives a max-age of 90. A past expiry
					// clamps to 0, hasExpired is then true and the cookie is not loaded.
					cookie.setMaxAge(Math.max(0, (expires - System.currentTimeMillis()) / 1000));
				}
				if (!cookie.hasExpired()) {
					// The stored uri holds only the scheme and host, as add writes it.
					store.add(URI.create(json.getString("uri")), cookie);
				}
			} catch (Exception e) {
				prefs.edit().remove(entry.getKey()).apply();
			}
		}
	}

	/**
	 * add and remove both use this key, so setting a cookie again replaces its entry instead of
	 * adding a second one. Example: domain mall.example, path / and name uid give
	 * mall.example|/|uid. A null path is concatenated as the text null, and a null domain falls
	 * back to the URI host or, with no URI, to an empty string.
	 */
	private static String keyOf(URI uri, HttpCookie cookie) {
		String domain = cookie.getDomain() != null ? cookie.getDomain() : uri == null ? "" : uri.getHost();
		return domain + "|" + cookie.getPath() + "|" + cookie.getName();
	}

	@Override
	public synchronized void add(URI uri, HttpCookie cookie) {
		// Memory is updated first. An expired cookie then only has its file entry deleted, which
		// is how a server's deleting cookie clears the copy on disk.
		store.add(uri, cookie);
		String key = keyOf(uri, cookie);
		if (cookie.hasExpired()) {
			prefs.edit().remove(key).apply();
			return;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("uri", uri == null ? "" : new URI(uri.getScheme(), uri.getHost(), null, null).toString());
			json.put("name", cookie.getName());
			json.put("value", cookie.getValue());
			json.put("domain", cookie.getDomain());
			json.put("path", cookie.getPath());
			json.put("secure", cookie.getSecure());
			// Stores an absolute time in milliseconds: a max-age of 3600 becomes now plus
			// 3,600,000, and a negative max-age is stored as -1 for a session cookie.
			json.put("expires", cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000);
			prefs.edit().putString(key, json.toString()).apply();
		} catch (JSONException | java.net.URISyntaxException e) {
			// On failure the cookie is still in memory but not in the file, so it is gone after a
			// restart.
			e.printStackTrace();
		}
	}

	@Override
	public synchronized List<HttpCookie> get(URI uri) {
		// Reads never touch the file, since the constructor has already loaded it.
		return store.get(uri);
	}

	@Override
	public synchronized List<HttpCookie> getCookies() {
		return store.getCookies();
	}

	@Override
	public synchronized List<URI> getURIs() {
		return store.getURIs();
	}

	@Override
	public synchronized boolean remove(URI uri, HttpCookie cookie) {
		// The file entry is removed even when memory does not hold the cookie; the return value
		// comes from memory only.
		prefs.edit().remove(keyOf(uri, cookie)).apply();
		return store.remove(uri, cookie);
	}

	@Override
	public synchronized boolean removeAll() {
		// Clears the whole preferences file, entries for every host included.
		prefs.edit().clear().apply();
		return store.removeAll();
	}
}
