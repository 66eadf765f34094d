/*
 * Finds emoji in a Spannable and covers each one with an EmojiSpan. A static block indexes the
 * five category arrays by code point and by text; the text map is also how EmojiPageManager turns
 * saved recent emoji back into objects. applyEmojis first removes EmojiSpans in the range and then
 * walks it one code point at a time. It looks single code points up in the map, and tries a keycap
 * or flag pair when that lookup fails.
 */
package com.branoro.mall.base.ui.view.emoji;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public class EmojiSpanner {
    /**
     * Emoji whose codePoint is 0 are left out here and can only be found through byName. If two
     * emoji share a key, the later array wins.
     */
    public static SparseArray<Emoji> byCodePoint = new SparseArray<>();
    public static Map<String, Emoji> byName = new HashMap<>();

    static {
        Emoji[][] eArrays = new Emoji[][] {
                Emoji.PEOPLE,
                Emoji.NATURE,
                Emoji.OBJECTS,
                Emoji.PLACES,
                Emoji.SYMBOLS
        };

        // Keycap and flag emoji are found through their own tables rather than through
        // byCodePoint.
        for (Emoji[] eArray : eArrays) {
            for (Emoji e : eArray) {
                if (e.codePoint != 0) {
                    byCodePoint.put(e.codePoint, e);
                }
                byName.put(e.text, e);
            }
        }
    }

    /**
     * codePoint is the character just before U+20E3 COMBINING ENCLOSING KEYCAP. Any character not
     * listed returns null.
     */
    private static Emoji getKeycapEmoji(int codePoint) {
        switch (codePoint) {
            case '0': return Emoji.KEYCAP_0;
            case '1': return Emoji.KEYCAP_1;
            case '2': return Emoji.KEYCAP_2;
            case '3': return Emoji.KEYCAP_3;
            case '4': return Emoji.KEYCAP_4;
            case '5': return Emoji.KEYCAP_5;
            case '6': return Emoji.KEYCAP_6;
            case '7': return Emoji.KEYCAP_7;
            case '8': return Emoji.KEYCAP_8;
            case '9': return Emoji.KEYCAP_9;
            case '#': return Emoji.KEYCAP_HASH;
        }

        return null;
    }

    // Flags are written as a pair of regional indicator symbols
    private static Emoji getFlagEmoji(int codePoint1, int codePoint2) {
        // Any pair not listed here returns null and stays plain text.
        if (codePoint1 == 127471 && codePoint2 == 127477) return Emoji.FLAG_JP;
        if (codePoint1 == 127482 && codePoint2 == 127480) return Emoji.FLAG_US;
        if (codePoint1 == 127467 && codePoint2 == 127479) return Emoji.FLAG_FR;
        if (codePoint1 == 127465 && codePoint2 == 127466) return Emoji.FLAG_DE;
        if (codePoint1 == 127470 && codePoint2 == 127481) return Emoji.FLAG_IT;
        if (codePoint1 == 127468 && codePoint2 == 127463) return Emoji.FLAG_GB;
        if (codePoint1 == 127466 && codePoint2 == 127480) return Emoji.FLAG_ES;
        if (codePoint1 == 127479 && codePoint2 == 127482) return Emoji.FLAG_RU;
        if (codePoint1 == 127464 && codePoint2 == 127475) return Emoji.FLAG_CN;
        if (codePoint1 == 127472 && codePoint2 == 127479) return Emoji.FLAG_KR;

        return null;
    }

    /**
     * Scans the whole text.
     */
    public static void applyEmojis(Context context, Spannable spannable, int size) {
        applyEmojis(context, spannable, size, 0);
    }

    /**
     * A count of -1 means scanning from start to the end of the text.
     */
    public static void applyEmojis(Context context, Spannable spannable, int size, int start) {
        applyEmojis(context, spannable, size, start, -1);
    }

    public static void applyEmojis(Context context, Spannable spannable, int size, int start, int count) {
        // Empty text, a start beyond the end, or a count of 0 all do nothing.
        if (TextUtils.isEmpty(spannable) || start > spannable.length() || count == 0) {
            return;
        }

        int end = count >= 0 ? start + count : spannable.length();

        // With start 5, count 3 and length 6, end is clamped from 8 to 6.
        end = Math.min(end, spannable.length());

        // Old spans in the range are removed first so that running this again does not stack spans
        // over the same text.
        EmojiSpan[] spans = spannable.getSpans(start, end, EmojiSpan.class);
        for (EmojiSpan span : spans) {
            spannable.removeSpan(span);
        }

        while (start < end) {
            Emoji emoji;
            int codePoint = Character.codePointAt(spannable, start);
            int codePointCount = Character.charCount(codePoint);
            // Code points up to 0xFF are never looked up alone, so digits and '#' can only match
            // as keycaps.
            emoji = codePoint > 0xFF ? byCodePoint.get(codePoint) : null;
            // A pair is only tried when its second code point begins before end, so a pair split
            // by the end of the range is not matched.
            if (emoji == null && start + codePointCount < end) {
                int nextCodePoint = Character.codePointAt(spannable, start + codePointCount);
                if (nextCodePoint == 0x20E3) {
                    emoji = getKeycapEmoji(codePoint);
                } else {
                    emoji = getFlagEmoji(codePoint, nextCodePoint);
                }

                if (emoji != null) {
                    // The span then covers both code points. '1' followed by U+20E3 covers 2
                    // chars, and a flag made of two supplementary code points covers 4.
                    codePointCount += Character.charCount(nextCodePoint);
                }
            }

            if (emoji != null) {
                // The span is exclusive at both ends, so text typed right next to it is not drawn
                // as part of the image.
                spannable.setSpan(new EmojiSpan(context, emoji.resId, size), start, start + codePointCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Moves past the matched sequence, or past a single unmatched code point.
            start = start + codePointCount;
        }
    }
}
