/*
 * Builds an UpdateProfile from an XML document, and separately looks up a per-channel checksum in
 * a second XML format. parse2 creates a DOM, walks the root's direct children and dispatches
 * config, appVersions, patches and switches elements, matched case-insensitively, to section
 * parsers that fill the profile's fields. Other nodes, including whitespace text nodes, are
 * skipped. Rule elements read their filter attributes as comma lists and an optional apply child
 * as a user/device target. A missing required attribute aborts the whole parse with SAXException.
 */
package com.branoro.mall.version;

import android.text.TextUtils;

import com.branoro.mall.version.rule.BaseRule;
import com.branoro.mall.version.rule.NewestRule;
import com.branoro.mall.version.rule.PatchRule;
import com.branoro.mall.version.rule.SwitchRule;
import com.branoro.mall.version.rule.TargetFilter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class ProfileXmlParser {

	/**
	 * Returns null when the rule has no apply child, so the rule gets no target filter; otherwise
	 * only the users and devices attributes are read, each split on commas.
	 */
	private static TargetFilter parseTarget(Node node) {
		if (null == node)
			return null;

		TargetFilter target = new TargetFilter();
		NamedNodeMap attrs = node.getAttributes();
		for (int i = 0, length = attrs.getLength(); i < length; i++) {
			Node n = attrs.item(i);
			String name = n.getNodeName();
			if ("users".equalsIgnoreCase(name)) {
				target.setUsers(splitTrim(n.getTextContent(), ","));
			} else if ("devices".equalsIgnoreCase(name)) {
				target.setDevices(splitTrim(n.getTextContent(), ","));
			}
		}

		return target;
	}

	private static DocumentBuilderFactory newDocumentBuilderFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// Reject DOCTYPE declarations so no external entities are resolved
			factory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl",
					true);
		} catch (ParserConfigurationException e) {
			// The parser does not support this feature; keep its defaults
		}
		return factory;
	}

	public static UpdateProfile parse2(InputStream in) throws IOException,
			ParserConfigurationException, SAXException {
		DocumentBuilderFactory factory = newDocumentBuilderFactory();
		DocumentBuilder builder = factory.newDocumentBuilder();
		return parseDocument(builder.parse(in));
	}

	/**
	 * Section order doesn't matter, but a repeated section replaces the rules of the earlier one,
	 * while repeated config elements merge key by key with later values winning.
	 */
	private static UpdateProfile parseDocument(Document document) throws SAXException {
		UpdateProfile profile = new UpdateProfile();

		NodeList children = document.getDocumentElement().getChildNodes();
		for (int i = 0, length = children.getLength(); i < length; i++) {
			Node node = children.item(i);
			String name = node.getNodeName();
			if ("config".equalsIgnoreCase(name)) {
				parseConfig(node, profile);
			} else if ("appVersions".equalsIgnoreCase(name)) {
				parseAppVersions(node, profile);
			} else if ("patches".equalsIgnoreCase(name)) {
				parsePatches(node, profile);
			} else if ("switches".equalsIgnoreCase(name)) {
				parseSwitches(node, profile);
			}
		}
		return profile;
	}

	/**
	 * Expects a root whose item children carry channel and md5 attributes. The first item whose
	 * channel equals the argument, ignoring case, wins; its md5 is returned, or null if that item
	 * has none. When nothing matches the empty string is returned, and a null channel never
	 * matches.
	 */
	public static String getMd5ForChannel(InputStream in, String channel)
			throws IOException, ParserConfigurationException, SAXException {
		DocumentBuilderFactory factory = newDocumentBuilderFactory();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(in);

		NodeList children = document.getDocumentElement().getChildNodes();
		for (int i = 0, length = children.getLength(); i < length; i++) {
			Node node = children.item(i);
			if ("item".equalsIgnoreCase(node.getNodeName())) {
				String c = getAttribute(node, "channel", null);
				if (!TextUtils.isEmpty(c) && c.equalsIgnoreCase(channel)) {
					return getAttribute(node, "md5", null);
				}
			}
		}

		return "";
	}

	private static String getAttribute(Node node, String name,
			String defaultValue) {
		// Callers pass only element nodes; for other node types getAttributes gives null.
		Node n = node.getAttributes().getNamedItem(name);
		return (n != null) ? n.getNodeValue() : defaultValue;
	}

	/**
	 * An empty list becomes null, which UpdateProfile treats as no rules. Otherwise the list is
	 * sorted in place by BaseRule's natural ordering and wrapped read-only, so findMatch's
	 * first-match search follows that order.
	 */
	private static <T extends BaseRule> List<T> sortAndFreeze(List<T> list) {
		if (list.isEmpty()) {
			return null;
		} else {
			Collections.sort(list);
			return Collections.unmodifiableList(list);
		}
	}

	/**
	 * Searches only direct children and returns the first name match, ignoring case, or null.
	 */
	private static Node findChild(Node parent, String name) {
		NodeList children = parent.getChildNodes();
		if (null != children) {
			for (int i = 0, length = children.getLength(); i < length; i++) {
				Node node = children.item(i);
				if (name.equalsIgnoreCase(node.getNodeName())) {
					return node;
				}
			}
		}
		return null;
	}

	/**
	 * Every attribute of a config element becomes one entry; for example, a portal attribute sets
	 * the key that UpdateProfile.getBaseUrl prefers. Keys keep the attribute name's case, so
	 * getConfig lookups are case-sensitive.
	 */
	private static void parseConfig(Node node, UpdateProfile profile) {
		NamedNodeMap attrs = node.getAttributes();
		if (null != attrs) {
			for (int i = 0, length = attrs.getLength(); i < length; i++) {
				Node n = attrs.item(i);
				String key = n.getNodeName();
				String value = n.getTextContent();
				profile.configs.put(key, value);
			}
		}
	}

	/**
	 * Null or empty input gives null, meaning the attribute was absent. "a, b ,c" gives [a, b, c].
	 * String.split drops trailing empties, so "a," gives [a], but ",a" gives an empty first entry.
	 * seq is treated as a regular expression.
	 */
	private static String[] splitTrim(String s, String seq) {
		if (TextUtils.isEmpty(s)) {
			return null;
		}

		String[] arr = s.split(seq);
		for (int i = 0; i < arr.length; i++) {
			arr[i] = arr[i].trim();
		}
		return arr;
	}

	/**
	 * A missing default element throws, and when several appear the last one is kept. Each special
	 * element adds a rule with its own app version, channel, OS and apply filters.
	 */
	private static void parseAppVersions(Node node, UpdateProfile profile)
			throws SAXException {
		NewestRule defaultVersion = null;
		List<NewestRule> list = new ArrayList<NewestRule>();

		NodeList children = node.getChildNodes();
		for (int i = 0, length = children.getLength(); i < length; i++) {
			Node n = children.item(i);

			if ("default".equalsIgnoreCase(n.getNodeName())) {
				String newest = getAttribute(n, "newest", null);
				if (TextUtils.isEmpty(newest)) {
					throw new SAXException("no attr [newest]");
				}

				// The require attribute may be null here; it is passed to matchesAppVersion as
				// read.
				NewestRule rule = new NewestRule(newest);
				rule.setRequireVersion(getAttribute(n, "require", null));

				defaultVersion = rule;
			} else if ("special".equalsIgnoreCase(n.getNodeName())) {
				String newest = getAttribute(n, "newest", null);
				if (TextUtils.isEmpty(newest)) {
					throw new SAXException("no attr [newest]");
				}

				Node apply = findChild(n, "apply");
				NewestRule rule = new NewestRule(newest);
				rule.setAppVersion(getAttribute(n, "appVersion", null));
				rule.setChannels(splitTrim(getAttribute(n, "channels", null),
						","));
				rule.setOsVersions(splitTrim(
						getAttribute(n, "osVersions", null), ","));
				rule.setRequireVersion(getAttribute(n, "require", null));
				rule.setFilter(parseTarget(apply));

				list.add(rule);
			}
		}

		if (null == defaultVersion) {
			throw new SAXException("node [appVersions] length is not equal to 1");
		}

		profile.defaultVersion = defaultVersion;
		// Without special entries this stays null, so findVersion falls straight back to the
		// default rule.
		profile.specialVersions = sortAndFreeze(list);
	}

	/**
	 * Each patch element needs both appVersion and patchVersion. A missing patches section leaves
	 * the profile's list null, and findPatch then returns null.
	 */
	private static void parsePatches(Node node, UpdateProfile profile)
			throws SAXException {
		NodeList children = node.getChildNodes();

		List<PatchRule> list = new ArrayList<PatchRule>();
		for (int i = 0, length = children.getLength(); i < length; i++) {
			Node n = children.item(i);

			if ("patch".equalsIgnoreCase(n.getNodeName())) {
				String appVersion = getAttribute(n, "appVersion", null);
				String patchVersion = getAttribute(n, "patchVersion", null);
				if (TextUtils.isEmpty(appVersion)
						|| TextUtils.isEmpty(patchVersion)) {
					throw new SAXException(
							"no attr [appVersion] or [patchVersion]");
				}

				Node apply = findChild(n, "apply");
				PatchRule rule = new PatchRule(appVersion, patchVersion);
				rule.setChannels(splitTrim(getAttribute(n, "channels", null),
						","));
				rule.setOsVersions(splitTrim(
						getAttribute(n, "osVersions", null), ","));
				rule.setFilter(parseTarget(apply));

				list.add(rule);
			}
		}

		profile.patches = sortAndFreeze(list);
	}

	private static void parseSwitches(Node node, UpdateProfile profile)
			throws SAXException {
		NodeList children = node.getChildNodes();

		List<SwitchRule> list = new ArrayList<SwitchRule>();
		for (int i = 0, length = children.getLength(); i < length; i++) {
			Node n = children.item(i);

			if ("switch".equalsIgnoreCase(n.getNodeName())) {
				String ids = getAttribute(n, "ids", null);
				if (TextUtils.isEmpty(ids)) {
					throw new SAXException("no attr [ids]");
				}

				String value = getAttribute(n, "value", null);
				if (TextUtils.isEmpty(value)) {
					throw new SAXException("no attr [value]");
				}

				Node apply = findChild(n, "apply");
				// The ids attribute becomes a trimmed list, and the switch is on only when value
				// equals "on" ignoring case; any other text gives off.
				SwitchRule rule = new SwitchRule(splitTrim(ids, ","),
						"on".equalsIgnoreCase(value));
				rule.setAppVersion(getAttribute(n, "appVersion", null));
				rule.setChannels(splitTrim(getAttribute(n, "channels", null),
						","));
				rule.setOsVersions(splitTrim(
						getAttribute(n, "osVersions", null), ","));
				rule.setFilter(parseTarget(apply));

				list.add(rule);
			}
		}

		profile.switches = sortAndFreeze(list);
	}
}
