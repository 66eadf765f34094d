/*
 * Converts an HTML fragment into a styled CharSequence for display. parseHtml parses the string
 * with Jsoup, then appendElement walks the element tree depth-first and appends text to one
 * SpannableStringBuilder. Opening b, a and heading tags drop zero-width marker spans at the
 * current end. On the matching close, the code finds the most recent marker of that kind and
 * replaces it with a StyleSpan or URLSpan over the text appended since. Div classes that match a
 * named StyleBlock are pushed on a StyleStack, and the innermost value sets text color and size.
 */
package com.branoro.mall.base.ui.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;

import com.branoro.mall.App;
import com.branoro.mall.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

public class HtmlTextFormatter {
	public static CharSequence toSpannable(String html) {
		HtmlTextFormatter formatter = new HtmlTextFormatter();
		return formatter.parseHtml(html);
	}

	/**
	 * Takes the last entry getSpans returns. A null result means no marker of that kind is open.
	 */
	private static Object findLastSpan(Spanned span, Class kind) {
		Object[] spans = span.getSpans(0, span.length(), kind);
		if (spans.length == 0)
			return null;
		return spans[spans.length - 1];
	}

	/**
	 * key: 模板的Name. value: StyleBlock
	 */
	private static final Map<String, StyleBlock> styles = new HashMap<String, StyleBlock>();
	/**
	 * Guards initStyles so the style table is filled only once, even though the method is public
	 * and is also called from the static block.
	 */
	private static       boolean                 initialized  = false;
	private static final float[]                 headingScales = {
			1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1.0f
	};

	static {
		// Runs at class load, so App.getInstance() must already be available before the formatter
		// is first used.
		HtmlTextFormatter.initStyles(App.getInstance());
	}

	/**
	 * Keys are whole class attribute strings, so a div must carry exactly "service_row color_gray"
	 * or "service_row color_blue", in that order, to match. Both blocks share the same
	 * dimension-based pixel sizes and differ only in content color. Neither sets HeaderFontColor,
	 * so header text gets no color span.
	 */
	public static synchronized void initStyles(Context context) {
		if (!initialized) {
			initialized = true;
			Resources resources = context.getResources();
			final int contentFontSize = resources.getDimensionPixelSize(
					R.dimen.product_detail_service_item_content_text_size);
			final int headerFontSize = resources.getDimensionPixelSize(
					R.dimen.product_detail_service_item_header_text_size);
			StyleBlock styleBlock = new StyleBlock("service_row color_gray");
			styleBlock.put("ContentFontColor", "#A0A0A0");
			styleBlock.put("ContentFontSize", String.valueOf(contentFontSize));
			styleBlock.put("HeaderFontSize", String.valueOf(headerFontSize));
			styles.put("service_row color_gray", styleBlock);
			styleBlock = new StyleBlock("service_row color_blue");
			styleBlock.put("ContentFontColor", "#0092D8");
			styleBlock.put("ContentFontSize", String.valueOf(contentFontSize));
			styleBlock.put("HeaderFontSize", String.valueOf(headerFontSize));
			styles.put("service_row color_blue", styleBlock);
		}
	}

	private static void appendNewline(SpannableStringBuilder ssb) {
		ssb.append("\n");
	}

	/**
	 * Handles one element recursively: first the opening action chosen by tag, then the children
	 * in document order, then the closing action. Last, it pops any style it pushed, so sibling
	 * elements do not inherit it.
	 */
	private void appendElement(SpannableStringBuilder ssb, StyleStack styleStack,
	                           Element ele) {
		String tag = ele.tagName();
		boolean pushStyle = false;
		StyleBlock styleBlock = null;
		if (tag.equalsIgnoreCase("div")) {
			appendBlockBreak(ssb);
			String clazz = ele.attr("class");
			// A div whose class has no entry contributes no style and pushes nothing.
			styleBlock = styles.get(clazz);
			if (styleBlock != null) {
				pushStyle = true;
				// 加入style
				styleStack.push(styleBlock);
			}
		} else if (tag.equalsIgnoreCase("p")) {
			appendBlockBreak(ssb);
		} else if (tag.equalsIgnoreCase("b")) {
			addMarker(ssb, new BoldMarker());
		} else if (tag.equalsIgnoreCase("a")) {
			String href = ele.attr("href");
			addMarker(ssb, new LinkMarker(href));
		} else if (isHeadingTag(tag)) {
			appendBlockBreak(ssb);
			// The level is zero-based: h1 gives 0 and h6 gives 5.
			addMarker(ssb, new HeadingMarker(tag.charAt(1) - '1'));
		}
		List<Node> nodes = ele.childNodes();
		for (Node node : nodes) {
			if (node instanceof Element)
				appendElement(ssb, styleStack, (Element) node);
			else if (node instanceof TextNode) {
				String text = ((TextNode) node).text();
				// Whitespace-only text nodes are dropped. Nonblank text is appended untrimmed.
				if (!TextUtils.isEmpty(text.trim())) {
					// 应该保留原内容
					int spanStart = ssb.length();
					ssb.append(text);
					boolean isHeader = false;
					// 自身为标题标签且后面还有元素节点时才被认为是标题行。
					Node nextNode = node.nextSibling();
					while (nextNode != null) {
						if (nextNode instanceof Element && isHeadingTag(ele.tagName())) {
							isHeader = true;
							break;
						}
						nextNode = nextNode.nextSibling();
					}
					int textColor = styleStack.getColor(isHeader
							? "HeaderFontColor"
							: "ContentFontColor");
					int textSize = styleStack
							.getFontSize(isHeader ? "HeaderFontSize" : "ContentFontSize");
					// StyleStack returns -1 for "not found", so text outside any matching div gets
					// no TextAppearanceSpan.
					if (textColor != -1 || textSize != -1) {
						ColorStateList color = null;
						if (textColor != -1) {
							// ORing with 0xFF000000 forces the alpha byte to fully opaque.
							color = ColorStateList.valueOf(0xFF000000 | textColor);
						}
						TextAppearanceSpan taSpan = new TextAppearanceSpan(null, 0, textSize,
								color, null);
						ssb.setSpan(taSpan, spanStart, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
		// Closing actions run after the children, so each span covers exactly the text this
		// element produced.
		if (tag.equalsIgnoreCase("br"))
			appendNewline(ssb);
		else if (tag.equalsIgnoreCase("div")) {
			appendBlockBreak(ssb);
		} else if (tag.equalsIgnoreCase("p")) {
			appendBlockBreak(ssb);
		} else if (tag.equalsIgnoreCase("b")) {
			HtmlTextFormatter.applySpan(ssb, BoldMarker.class, new StyleSpan(Typeface.BOLD));
		} else if (tag.equalsIgnoreCase("a")) {
			HtmlTextFormatter.applyLinkSpan(ssb);
		} else if (isHeadingTag(tag)) {
			HtmlTextFormatter.applyHeadingSpan(ssb);
			// The break is added after the bold span is set, so the added newlines stay outside
			// the bold range.
			appendBlockBreak(ssb);
		}
		if (pushStyle) {
			styleStack.pop();
		}
	}

	/**
	 * Pairs a close tag with its open marker: the marker's position and the current length bound
	 * the new span. The marker is always removed, and an element with no text (start == end)
	 * leaves no span.
	 */
	private static void applySpan(SpannableStringBuilder ssb, Class markerKind, Object what) {
		int end = ssb.length();

		Object obj = HtmlTextFormatter.findLastSpan((Spanned) ssb, markerKind);
		int start = ssb.getSpanStart(obj);
		ssb.removeSpan(obj);
		if (start == end) return;

		ssb.setSpan(what, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * A zero-length SPAN_MARK_MARK span keeps its position while later text is appended after it.
	 */
	private static void addMarker(SpannableStringBuilder ssb, Object marker) {
		int len = ssb.length();
		ssb.setSpan(marker, len, len, Spannable.SPAN_MARK_MARK);
	}

	/**
	 * Null or empty input returns "" without parsing. Any exception while parsing or walking also
	 * returns "", so callers never receive null.
	 */
	private CharSequence parseHtml(String content) {
		SpannableStringBuilder ssb = null;
		try {
			if(TextUtils.isEmpty(content))
				return "";
			Element ele = Jsoup.parse(content).body();
			StyleStack styleStack = new StyleStack();
			ssb = new SpannableStringBuilder();
			appendElement(ssb, styleStack, ele);
		} catch (Exception e) {
			return "";
		}
		return ssb;
	}

	/**
	 * Leaves exactly one blank line between blocks: "abc" becomes "abc\n\n" and "abc\n" gets one
	 * more newline. "abc\n\n" and an empty builder are left unchanged, so breaks never stack and
	 * text never starts with a blank line.
	 */
	private static void appendBlockBreak(SpannableStringBuilder ssb) {
		int len = ssb.length();
		if (len >= 1 && ssb.charAt(len - 1) == '\n') {
			if (len >= 2 && ssb.charAt(len - 2) == '\n')
				return;
			ssb.append("\n");
			return;
		}
		if (len != 0)
			ssb.append("\n\n");
	}

	private static void applyLinkSpan(SpannableStringBuilder ssb) {
		int spanEnd = ssb.length();
		LinkMarker marker = (LinkMarker) findLastSpan((Spanned) ssb, LinkMarker.class);
		int spanStart = ssb.getSpanStart(marker);
		ssb.removeSpan(marker);
		// Empty anchors and anchors with a null url produce no URLSpan, but the marker is removed
		// in every case.
		if (spanStart == spanEnd)
			return;
		if (marker.url == null)
			return;
		ssb.setSpan(new URLSpan(marker.url), spanStart, spanEnd,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private static boolean isHeadingTag(String tag) {
		return tag.length() == 2 && (Character.toLowerCase(tag.charAt(0)) == 'h')
				&& (tag.charAt(1) >= '1' && tag.charAt(1) <= '6');
	}

	private static void applyHeadingSpan(SpannableStringBuilder ssb) {
		int spanEnd = ssb.length();
		HeadingMarker marker = (HeadingMarker) findLastSpan((Spanned) ssb, HeadingMarker.class);
		int spanStart = ssb.getSpanStart(marker);
		ssb.removeSpan(marker);
		// 去掉末尾的换行
		while (spanEnd > spanStart && ssb.charAt(spanEnd - 1) == '\n')
			--spanEnd;
		if (spanStart == spanEnd)
			return;
		ssb.setSpan(new StyleSpan(Typeface.BOLD), spanStart, spanEnd,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * A named set of string properties. Values stay strings and are parsed on read by StyleStack.
	 */
	private static class StyleBlock implements Cloneable {
		public final   String               name;
		private final  Map<String, String>  properties = new HashMap<String, String>();

		public StyleBlock(String name) {
			this.name = name;
		}

		public void put(String key, String value) {
			properties.put(key, value);
		}

		public boolean hasProperty(String name) {
			return properties.containsKey(name);
		}

		public String getProperty(String name) {
			return properties.get(name);
		}
	}

	/**
	 * A stack of the active div styles. Lookup runs from the top down, so an inner div overrides
	 * only the keys it defines and inherits the rest.
	 */
	private static class StyleStack {
		private List<StyleBlock> styleStack = new ArrayList<StyleBlock>();

		public StyleBlock pop() {
			if (styleStack.isEmpty())
				return null;
			return styleStack.remove(styleStack.size() - 1);
		}

		public void push(StyleBlock element) {
			styleStack.add(element);
		}

		public String findProperty(String name) {
			if (styleStack.isEmpty())
				return null;
			for (int i = styleStack.size() - 1; i >= 0; --i) {
				StyleBlock element = styleStack.get(i);
				if (element.hasProperty(name))
					return element.getProperty(name);
			}
			return null;
		}

		/**
		 * A missing or unparseable value gives -1, which appendElement reads as no color.
		 */
		public int getColor(String name) {
			String color = findProperty(name);
			int result = -1;
			if (!TextUtils.isEmpty(color)) {
				try {
					result = Color.parseColor(color);
				} catch (Exception e) {
				}
			}
			return result;
		}

		/**
		 * Same -1 convention for sizes, which initStyles stores as pixel values.
		 */
		public int getFontSize(String name) {
			String size = findProperty(name);
			int result = -1;
			if (!TextUtils.isEmpty(size)) {
				try {
					result = Integer.parseInt(size);
				} catch (Exception e) {
				}
			}
			return result;
		}
	}

	/**
	 * A zero-length placeholder span that marks where an open b tag started.
	 */
	private static class BoldMarker {
	}

	private static class LinkMarker {
		public String url;

		public LinkMarker(String url) {
			this.url = url;
		}
	}

	private static class HeadingMarker {
		public int level;

		public HeadingMarker(int level) {
			this.level = level;
		}
	}
}
