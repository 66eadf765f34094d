/*
 * Builds the picker's emoji catalogue as static data: each entry pairs the text to insert with a
 * drawable, and five arrays of 32 entries list them in order. Single-code-point entries get their
 * text from Character.toChars, which gives one char up to 0xFFFF and a surrogate pair above it.
 * The keycap and flag constants are built first by pair and then placed in PLACES and SYMBOLS.
 * Each drawable name repeats the hex code points of its text, so a change to one must be matched
 * in the other.
 */
package com.branoro.mall.base.ui.view.emoji;

import com.branoro.mall.R;

/**
 * One emoji of the picker: its text, its single code point (0 for keycaps and flags, which are
 * pairs) and the drawable drawn in its place. The five category tables fill the picker's pages of
 * 8 x 4 cells; keycaps and flags are also reachable as constants for the pair checks.
 */
public class Emoji {
    /**
     * 0 for entries made by pair, so any lookup by codePoint misses keycaps and flags and has to
     * compare text instead.
     */
    public final int codePoint;
    /**
     * The UTF-16 text inserted into the input. It is 1, 2 or 4 chars long: 1 for 0x263A, 2 for
     * 0x1F604, 4 for a flag.
     */
    public final String text;
    /**
     * Resource id from the generated R class, fixed when the app is built.
     */
    public final int resId;

    /**
     * Character.toChars throws IllegalArgumentException for a value outside 0 to 0x10FFFF, so the
     * tables below hold only valid code points.
     */
    public Emoji(int codePoint, int resId) {
        this(codePoint, new String(Character.toChars(codePoint)), resId);
    }

    /**
     * Takes text as given, with no check against codePoint; pair relies on this to store 0 next to
     * a text of two code points.
     */
    public Emoji(int codePoint, String text, int resId) {
        this.codePoint = codePoint;
        this.text = text;
        this.resId = resId;
    }

    /**
     * Joins the chars of both code points and sets codePoint to 0. A keycap such as 0x31 with
     * 0x20E3 gives a 2-char text, one char each. A flag such as 0x1F1EF with 0x1F1F5 gives 4
     * chars, two surrogate pairs.
     */
    private static Emoji pair(int first, int second, int resId) {
        return new Emoji(0, new String(Character.toChars(first)) + new String(Character.toChars(second)), resId);
    }

    /**
     * Every keycap shares the second code point 0x20E3 and differs only in the first. These
     * constants must stay above SYMBOLS, because static fields are set in source order and an
     * array built earlier would hold null in their slots.
     */
    public static final Emoji KEYCAP_1 = pair(0x31, 0x20E3, R.drawable.emoji_0031_20e3);
    public static final Emoji KEYCAP_2 = pair(0x32, 0x20E3, R.drawable.emoji_0032_20e3);
    public static final Emoji KEYCAP_3 = pair(0x33, 0x20E3, R.drawable.emoji_0033_20e3);
    public static final Emoji KEYCAP_4 = pair(0x34, 0x20E3, R.drawable.emoji_0034_20e3);
    public static final Emoji KEYCAP_5 = pair(0x35, 0x20E3, R.drawable.emoji_0035_20e3);
    public static final Emoji KEYCAP_6 = pair(0x36, 0x20E3, R.drawable.emoji_0036_20e3);
    public static final Emoji KEYCAP_7 = pair(0x37, 0x20E3, R.drawable.emoji_0037_20e3);
    public static final Emoji KEYCAP_8 = pair(0x38, 0x20E3, R.drawable.emoji_0038_20e3);
    public static final Emoji KEYCAP_9 = pair(0x39, 0x20E3, R.drawable.emoji_0039_20e3);
    /**
     * Declared after KEYCAP_9 and placed after it in SYMBOLS as well, so the digits run 1 to 9 and
     * then 0.
     */
    public static final Emoji KEYCAP_0 = pair(0x30, 0x20E3, R.drawable.emoji_0030_20e3);
    /**
     * The one keycap whose first code point is not a digit; its text is still 2 chars.
     */
    public static final Emoji KEYCAP_HASH = pair(0x23, 0x20E3, R.drawable.emoji_0023_20e3);
    /**
     * Flags join two code points above 0xFFFF, so each text is 4 chars. They must stay above
     * PLACES for the same initialisation-order reason as the keycaps.
     */
    public static final Emoji FLAG_JP = pair(0x1F1EF, 0x1F1F5, R.drawable.emoji_1f1ef_1f1f5);
    public static final Emoji FLAG_KR = pair(0x1F1F0, 0x1F1F7, R.drawable.emoji_1f1f0_1f1f7);
    public static final Emoji FLAG_DE = pair(0x1F1E9, 0x1F1EA, R.drawable.emoji_1f1e9_1f1ea);
    public static final Emoji FLAG_CN = pair(0x1F1E8, 0x1F1F3, R.drawable.emoji_1f1e8_1f1f3);
    public static final Emoji FLAG_US = pair(0x1F1FA, 0x1F1F8, R.drawable.emoji_1f1fa_1f1f8);
    public static final Emoji FLAG_FR = pair(0x1F1EB, 0x1F1F7, R.drawable.emoji_1f1eb_1f1f7);
    public static final Emoji FLAG_ES = pair(0x1F1EA, 0x1F1F8, R.drawable.emoji_1f1ea_1f1f8);
    public static final Emoji FLAG_IT = pair(0x1F1EE, 0x1F1F9, R.drawable.emoji_1f1ee_1f1f9);
    public static final Emoji FLAG_RU = pair(0x1F1F7, 0x1F1FA, R.drawable.emoji_1f1f7_1f1fa);
    /**
     * Last of the constants built by pair; PLACES takes all ten flags in the order they are
     * declared here.
     */
    public static final Emoji FLAG_GB = pair(0x1F1EC, 0x1F1E7, R.drawable.emoji_1f1ec_1f1e7);

    /**
     * 32 entries, exactly one page. All but one code point lie above 0xFFFF; the 0x263A entry
     * gives a 1-char text.
     */
    public static final Emoji[] PEOPLE = {
            new Emoji(0x1F604, R.drawable.emoji_1f604),
            new Emoji(0x1F603, R.drawable.emoji_1f603),
            new Emoji(0x1F600, R.drawable.emoji_1f600),
            new Emoji(0x1F60A, R.drawable.emoji_1f60a),
            new Emoji(0x263A, R.drawable.emoji_263a),
            new Emoji(0x1F609, R.drawable.emoji_1f609),
            new Emoji(0x1F60D, R.drawable.emoji_1f60d),
            new Emoji(0x1F618, R.drawable.emoji_1f618),
            new Emoji(0x1F61A, R.drawable.emoji_1f61a),
            new Emoji(0x1F617, R.drawable.emoji_1f617),
            new Emoji(0x1F619, R.drawable.emoji_1f619),
            new Emoji(0x1F61C, R.drawable.emoji_1f61c),
            new Emoji(0x1F61D, R.drawable.emoji_1f61d),
            new Emoji(0x1F61B, R.drawable.emoji_1f61b),
            new Emoji(0x1F633, R.drawable.emoji_1f633),
            new Emoji(0x1F601, R.drawable.emoji_1f601),
            new Emoji(0x1F614, R.drawable.emoji_1f614),
            new Emoji(0x1F60C, R.drawable.emoji_1f60c),
            new Emoji(0x1F612, R.drawable.emoji_1f612),
            new Emoji(0x1F61E, R.drawable.emoji_1f61e),
            new Emoji(0x1F623, R.drawable.emoji_1f623),
            new Emoji(0x1F622, R.drawable.emoji_1f622),
            new Emoji(0x1F602, R.drawable.emoji_1f602),
            new Emoji(0x1F62D, R.drawable.emoji_1f62d),
            new Emoji(0x1F62A, R.drawable.emoji_1f62a),
            new Emoji(0x1F625, R.drawable.emoji_1f625),
            new Emoji(0x1F630, R.drawable.emoji_1f630),
            new Emoji(0x1F605, R.drawable.emoji_1f605),
            new Emoji(0x1F613, R.drawable.emoji_1f613),
            new Emoji(0x1F629, R.drawable.emoji_1f629),
            new Emoji(0x1F62B, R.drawable.emoji_1f62b),
            new Emoji(0x1F628, R.drawable.emoji_1f628),
    };

    /**
     * 32 single-code-point entries, all above 0xFFFF, so each text is a 2-char surrogate pair.
     */
    public static final Emoji[] NATURE = {
            new Emoji(0x1F436, R.drawable.emoji_1f436),
            new Emoji(0x1F43A, R.drawable.emoji_1f43a),
            new Emoji(0x1F431, R.drawable.emoji_1f431),
            new Emoji(0x1F42D, R.drawable.emoji_1f42d),
            new Emoji(0x1F439, R.drawable.emoji_1f439),
            new Emoji(0x1F430, R.drawable.emoji_1f430),
            new Emoji(0x1F438, R.drawable.emoji_1f438),
            new Emoji(0x1F42F, R.drawable.emoji_1f42f),
            new Emoji(0x1F428, R.drawable.emoji_1f428),
            new Emoji(0x1F43B, R.drawable.emoji_1f43b),
            new Emoji(0x1F437, R.drawable.emoji_1f437),
            new Emoji(0x1F43D, R.drawable.emoji_1f43d),
            new Emoji(0x1F42E, R.drawable.emoji_1f42e),
            new Emoji(0x1F417, R.drawable.emoji_1f417),
            new Emoji(0x1F435, R.drawable.emoji_1f435),
            new Emoji(0x1F412, R.drawable.emoji_1f412),
            new Emoji(0x1F434, R.drawable.emoji_1f434),
            new Emoji(0x1F411, R.drawable.emoji_1f411),
            new Emoji(0x1F418, R.drawable.emoji_1f418),
            new Emoji(0x1F43C, R.drawable.emoji_1f43c),
            new Emoji(0x1F427, R.drawable.emoji_1f427),
            new Emoji(0x1F426, R.drawable.emoji_1f426),
            new Emoji(0x1F424, R.drawable.emoji_1f424),
            new Emoji(0x1F425, R.drawable.emoji_1f425),
            new Emoji(0x1F423, R.drawable.emoji_1f423),
            new Emoji(0x1F414, R.drawable.emoji_1f414),
            new Emoji(0x1F40D, R.drawable.emoji_1f40d),
            new Emoji(0x1F422, R.drawable.emoji_1f422),
            new Emoji(0x1F41B, R.drawable.emoji_1f41b),
            new Emoji(0x1F41D, R.drawable.emoji_1f41d),
            new Emoji(0x1F41C, R.drawable.emoji_1f41c),
            new Emoji(0x1F41E, R.drawable.emoji_1f41e),
    };

    /**
     * 32 entries. Only the last one, 0x260E, fits in one char; the rest give 2-char texts.
     */
    public static final Emoji[] OBJECTS = {
            new Emoji(0x1F38D, R.drawable.emoji_1f38d),
            new Emoji(0x1F49D, R.drawable.emoji_1f49d),
            new Emoji(0x1F38E, R.drawable.emoji_1f38e),
            new Emoji(0x1F392, R.drawable.emoji_1f392),
            new Emoji(0x1F393, R.drawable.emoji_1f393),
            new Emoji(0x1F38F, R.drawable.emoji_1f38f),
            new Emoji(0x1F386, R.drawable.emoji_1f386),
            new Emoji(0x1F387, R.drawable.emoji_1f387),
            new Emoji(0x1F390, R.drawable.emoji_1f390),
            new Emoji(0x1F391, R.drawable.emoji_1f391),
            new Emoji(0x1F383, R.drawable.emoji_1f383),
            new Emoji(0x1F47B, R.drawable.emoji_1f47b),
            new Emoji(0x1F385, R.drawable.emoji_1f385),
            new Emoji(0x1F384, R.drawable.emoji_1f384),
            new Emoji(0x1F381, R.drawable.emoji_1f381),
            new Emoji(0x1F38B, R.drawable.emoji_1f38b),
            new Emoji(0x1F389, R.drawable.emoji_1f389),
            new Emoji(0x1F38A, R.drawable.emoji_1f38a),
            new Emoji(0x1F388, R.drawable.emoji_1f388),
            new Emoji(0x1F38C, R.drawable.emoji_1f38c),
            new Emoji(0x1F52E, R.drawable.emoji_1f52e),
            new Emoji(0x1F3A5, R.drawable.emoji_1f3a5),
            new Emoji(0x1F4F7, R.drawable.emoji_1f4f7),
            new Emoji(0x1F4F9, R.drawable.emoji_1f4f9),
            new Emoji(0x1F4FC, R.drawable.emoji_1f4fc),
            new Emoji(0x1F4BF, R.drawable.emoji_1f4bf),
            new Emoji(0x1F4C0, R.drawable.emoji_1f4c0),
            new Emoji(0x1F4BD, R.drawable.emoji_1f4bd),
            new Emoji(0x1F4BE, R.drawable.emoji_1f4be),
            new Emoji(0x1F4BB, R.drawable.emoji_1f4bb),
            new Emoji(0x1F4F1, R.drawable.emoji_1f4f1),
            new Emoji(0x260E, R.drawable.emoji_260e),
    };

    /**
     * 22 single-code-point entries followed by the ten flags make 32. Of the 22, 0x26EA and 0x26FA
     * give 1-char texts, and the flags give 4-char texts.
     */
    public static final Emoji[] PLACES = {
            new Emoji(0x1F3E0, R.drawable.emoji_1f3e0),
            new Emoji(0x1F3E1, R.drawable.emoji_1f3e1),
            new Emoji(0x1F3EB, R.drawable.emoji_1f3eb),
            new Emoji(0x1F3E2, R.drawable.emoji_1f3e2),
            new Emoji(0x1F3E3, R.drawable.emoji_1f3e3),
            new Emoji(0x1F3E5, R.drawable.emoji_1f3e5),
            new Emoji(0x1F3E6, R.drawable.emoji_1f3e6),
            new Emoji(0x1F3EA, R.drawable.emoji_1f3ea),
            new Emoji(0x1F3E9, R.drawable.emoji_1f3e9),
            new Emoji(0x1F3E8, R.drawable.emoji_1f3e8),
            new Emoji(0x1F492, R.drawable.emoji_1f492),
            new Emoji(0x26EA, R.drawable.emoji_26ea),
            new Emoji(0x1F3EC, R.drawable.emoji_1f3ec),
            new Emoji(0x1F3E4, R.drawable.emoji_1f3e4),
            new Emoji(0x1F307, R.drawable.emoji_1f307),
            new Emoji(0x1F306, R.drawable.emoji_1f306),
            new Emoji(0x1F3EF, R.drawable.emoji_1f3ef),
            new Emoji(0x1F3F0, R.drawable.emoji_1f3f0),
            new Emoji(0x26FA, R.drawable.emoji_26fa),
            new Emoji(0x1F3ED, R.drawable.emoji_1f3ed),
            new Emoji(0x1F5FC, R.drawable.emoji_1f5fc),
            new Emoji(0x1F5FE, R.drawable.emoji_1f5fe),
            FLAG_JP,
            FLAG_KR,
            FLAG_DE,
            FLAG_CN,
            FLAG_US,
            FLAG_FR,
            FLAG_ES,
            FLAG_IT,
            FLAG_RU,
            FLAG_GB,
    };

    /**
     * 11 keycaps followed by 21 single-code-point entries make 32. The twelve entries below
     * 0x10000 give 1-char texts and the nine 0x1Fxxx entries give 2-char texts.
     */
    public static final Emoji[] SYMBOLS = {
            KEYCAP_1,
            KEYCAP_2,
            KEYCAP_3,
            KEYCAP_4,
            KEYCAP_5,
            KEYCAP_6,
            KEYCAP_7,
            KEYCAP_8,
            KEYCAP_9,
            KEYCAP_0,
            KEYCAP_HASH,
            new Emoji(0x1F51F, R.drawable.emoji_1f51f),
            new Emoji(0x1F522, R.drawable.emoji_1f522),
            new Emoji(0x1F523, R.drawable.emoji_1f523),
            new Emoji(0x2B06, R.drawable.emoji_2b06),
            new Emoji(0x2B07, R.drawable.emoji_2b07),
            new Emoji(0x2B05, R.drawable.emoji_2b05),
            new Emoji(0x27A1, R.drawable.emoji_27a1),
            new Emoji(0x1F520, R.drawable.emoji_1f520),
            new Emoji(0x1F521, R.drawable.emoji_1f521),
            new Emoji(0x1F524, R.drawable.emoji_1f524),
            new Emoji(0x2197, R.drawable.emoji_2197),
            new Emoji(0x2196, R.drawable.emoji_2196),
            new Emoji(0x2198, R.drawable.emoji_2198),
            new Emoji(0x2199, R.drawable.emoji_2199),
            new Emoji(0x2194, R.drawable.emoji_2194),
            new Emoji(0x2195, R.drawable.emoji_2195),
            new Emoji(0x1F504, R.drawable.emoji_1f504),
            new Emoji(0x25C0, R.drawable.emoji_25c0),
            new Emoji(0x25B6, R.drawable.emoji_25b6),
            new Emoji(0x1F53C, R.drawable.emoji_1f53c),
            new Emoji(0x1F53D, R.drawable.emoji_1f53d),
    };
}
