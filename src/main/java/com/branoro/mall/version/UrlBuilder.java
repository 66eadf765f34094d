/*
 * Static helpers for version strings and URL paths used by the update profile.
 */
package com.branoro.mall.version;

import android.text.TextUtils;

import com.branoro.mall.util2.NumberUtils;

public class UrlBuilder {
	// Compares dotted version strings part by part; missing parts count as 0
	public static int compareVersions(String version1, String version2) {
		String[] p1s = version1.split("\\.");
		String[] p2s = version2.split("\\.");

		// Comparing "1.2" with "1.10" stops at the second part and returns 2 - 10 = -8, so callers
		// should use only the sign; "1.0" and "1" compare equal.
		int level = Math.max(p1s.length, p2s.length);
		for (int i = 0; i < level; ++i) {
			int p1 = i < p1s.length ? NumberUtils.parseInt(p1s[i], 0) : 0;
			int p2 = i < p2s.length ? NumberUtils.parseInt(p2s[i], 0) : 0;

			if (p1 != p2)
				return p1 - p2;
		}
		return 0;
	}

	public static String appendSlash(String baseUrl) {
		// Null or empty input is returned unchanged; "a/b" becomes "a/b/", and "a/b/" stays as it
		// is.
		return !TextUtils.isEmpty(baseUrl) && !baseUrl.endsWith("/") ? baseUrl
				+ "/"
				: baseUrl;
	}
}
