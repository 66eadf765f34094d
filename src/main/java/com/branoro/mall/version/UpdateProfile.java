/*
 * Holds a parsed update profile: configuration key/values, the default and special newest-version
 * rules, patch rules and switch rules, all filled in by ProfileXmlParser through parse.
 * findVersion and findPatch pick the first rule that matches an Account. The URL getters build
 * download paths under a base that a "portal" configuration entry overrides. Rule lists are either
 * null or sorted and unmodifiable.
 */
package com.branoro.mall.version;

import android.text.TextUtils;

import com.branoro.mall.version.rule.BaseRule;
import com.branoro.mall.version.rule.NewestRule;
import com.branoro.mall.version.rule.PatchRule;
import com.branoro.mall.version.rule.SwitchRule;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class UpdateProfile {
	public static final String TAG = UpdateProfile.class.getSimpleName();

	private String baseUrl = "https://static.shop.example/app/mall/android/";

	/**
	 * Filled from the attributes of config elements; getConfig returns null for an absent key.
	 */
	protected final Map<String, String> configs = new HashMap<String, String>();
	protected NewestRule defaultVersion;
	protected List<NewestRule> specialVersions;

	protected List<PatchRule> patches;
	protected List<SwitchRule> switches;

	/**
	 * Instances come from the parser in this package, which sets the protected fields directly.
	 */
	protected UpdateProfile() {

	}

	// Returns the first rule matching the account, or the default rule
	private <T extends BaseRule> T findMatch(Account account, List<T> rules,
			T defaultRule) {
		T rule = defaultRule;
		if (null != rules) {
			for (T r : rules) {
				// Because the parser sorts the lists before storing them, the earliest match in
				// that order wins even when several rules match.
				if (r.matches(account)) {
					rule = r;
					break;
				}
			}
		}
		return rule;
	}

	public static UpdateProfile parse(InputStream in) throws IOException,
			ParserConfigurationException, SAXException {
		return ProfileXmlParser.parse2(in);
	}

	public NewestRule findVersion(Account account) {
		return findMatch(account, specialVersions, defaultVersion);
	}

	public PatchRule findPatch(Account account) {
		// Returns null when no patch rule matches or when there are no patch rules.
		return findMatch(account, patches, null);
	}

	public String getPortalUrl() {
		// Returns null when no portal is configured, since appendSlash returns empty input
		// unchanged.
		return UrlBuilder.appendSlash(getConfig("portal"));
	}

	public String getReleaseNoteUrl(String version, String channel) {
		if (TextUtils.isEmpty(version)) {
			throw new IllegalArgumentException("appVersion is empty");
		}

		StringBuilder url = new StringBuilder();
		// For version 2.1 and channel ch the path ends in 2.1/release_note_ch.txt; with an empty
		// channel it ends in 2.1/release_note.txt.
		url.append(getBaseUrl()).append(version).append("/release_note");
		if (!TextUtils.isEmpty(channel)) {
			url.append("_").append(channel);
		}
		return url.append(".txt").toString();
	}

	public String getPatchUrl(String version, String channel,
			String patchVersion) {
		if (TextUtils.isEmpty(version) || TextUtils.isEmpty(channel)
				|| TextUtils.isEmpty(patchVersion))
			throw new IllegalArgumentException(
					"appVersion or channel or patchVersion is empty");

		// Version 2.1, channel ch and patch 3 yield <base>2.1/patch/2.1_ch_3.apatch.
		return getBaseUrl() + version + "/patch/" + version + "_" + channel
				+ "_" + patchVersion + ".apatch";
	}

	public void setBaseUrl(String baseUrl) {
		if (TextUtils.isEmpty(baseUrl)) {
			// An empty or null argument restores the built-in default rather than leaving an empty
			// base.
			this.baseUrl = "https://static.shop.example/app/mall/android/";
		} else {
			this.baseUrl = baseUrl;
		}
	}

	// The portal from the configuration takes precedence over the base URL
	protected String getBaseUrl() {
		String baseUrl = getPortalUrl();
		// The stored base gets a trailing slash if it lacks one, so the getters can append paths
		// directly.
		return TextUtils.isEmpty(baseUrl) ? UrlBuilder
				.appendSlash(this.baseUrl) : baseUrl;
	}

	public String getConfig(String key) {
		return configs.get(key);
	}

	public String getApkUrl(String version, String channel) {
		if (TextUtils.isEmpty(version) || TextUtils.isEmpty(channel)) {
			throw new IllegalArgumentException("appVersion or channel is empty");
		}

		// Version 2.1 and channel ch give <base>2.1/StoreApp_2.1_ch.apk.
		return getBaseUrl() + version + "/StoreApp_" + version + "_" + channel
				+ ".apk";
	}

	public String getMd5Url(String version) {
		if (TextUtils.isEmpty(version)) {
			throw new IllegalArgumentException("appVersion is empty");
		}
		return getBaseUrl() + version + "/app_" + version + ".md5";
	}

	public String getPatchMd5Url(String version, String patchVersion) {
		if (TextUtils.isEmpty(version) || TextUtils.isEmpty(patchVersion)) {
			throw new IllegalArgumentException(
					"appVersion or patchVersion is empty");
		}
		// Version 2.1 and patch 3 give <base>2.1/patch/patch_2.1_3.md5.
		return getBaseUrl() + version + "/patch/patch_" + version + "_"
				+ patchVersion + ".md5";
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();

		buf.append("configurations");
		for (Map.Entry<String, String> kv : configs.entrySet()) {
			buf.append("\n    -").append(kv.getKey()).append("=")
					.append(kv.getValue()).append("");
		}

		if (null != defaultVersion) {
			buf.append("\ndefault : ");
			defaultVersion.describe(buf);
		}

		// The null checks cover sections absent from the XML and empty sections, both of which the
		// parser stores as null.
		if (null != specialVersions && !specialVersions.isEmpty()) {
			for (NewestRule r : specialVersions) {
				buf.append("\nspecial : ");
				r.describe(buf);
			}
		}

		if (null != patches && !patches.isEmpty()) {
			for (PatchRule r : patches) {
				buf.append("\npatch : ");
				r.describe(buf);
			}
		}

		if (null != switches && !switches.isEmpty()) {
			for (SwitchRule r : switches) {
				buf.append("\nswitch : ");
				r.describe(buf);
			}
		}

		return buf.toString();
	}
}
