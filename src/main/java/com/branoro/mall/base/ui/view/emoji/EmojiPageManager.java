/*
 * Splits the five category arrays into grid-sized pages and keeps a most-recent list that is saved
 * in SharedPreferences. configure stores the grid size, clears the pages and reloads the recent
 * list. It adds that list as one Recent page and then appends each category's pages in a fixed
 * order, so page positions follow that order. The Recent page holds the same list object that
 * addRecent changes, so new picks appear there without rebuilding pages. Recent emoji are saved as
 * their text joined by ";" and read back through EmojiSpanner.byName, so loading depends on that
 * map's static setup.
 */
package com.branoro.mall.base.ui.view.emoji;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class EmojiPageManager {
    public enum EmojiCategory {
        Recent, People, Nature, Objects, Places, Symbols
    }

    /**
     * One screen of a category. index is the zero-based position among that category's pages, and
     * pageCount is how many pages the category has.
     */
    public static class EmojiPage {
        public final EmojiCategory category;
        public final List<Emoji> emojis;
        public final int index;
        public final int pageCount;

        public EmojiPage(EmojiCategory category, List<Emoji> emojis, int index, int pageCount) {
            this.category = category;
            this.emojis = emojis;
            this.index = index;
            this.pageCount = pageCount;
        }
    }

    private final List<EmojiPage> pages = new ArrayList<>();

    private int columns;
    private int rows;


    /**
     * Most recent first, with no more than columns * rows entries. The Recent page shares this
     * exact instance.
     */
    private final List<Emoji> recentEmojis = new ArrayList<>();

    private Context context;

    public EmojiPageManager(Context context, int columns, int rows) {
        this.context = context;
        configure(columns, rows);
    }

    /**
     * With 70 emoji and a cellCount of 32 this builds pages of 32, 32 and 6, with indexes 0 to 2
     * and pageCount 3. An empty array adds no pages.
     */
    private void buildPages(EmojiCategory category, Emoji[] emojis, int cellCount) {
        List<List<Emoji>> emojiPages = new ArrayList<>();

        List<Emoji> page = new ArrayList<>();
        for (Emoji e : emojis) {
            page.add(e);
            // Pages hold columns * rows emoji each; emoji left over after the last full page
            // form a final partial page.
            if (page.size() >= cellCount) {
                emojiPages.add(page);
                page = new ArrayList<>();
            }
        }
        if (!page.isEmpty()) {
            emojiPages.add(page);
        }

        // pageCount is only known after the whole split, so the page objects are created in a
        // second pass.
        for (int i = 0; i < emojiPages.size(); ++i){
            pages.add(new EmojiPage(category, emojiPages.get(i), i, emojiPages.size()));
        }
    }

    /**
     * Produces text such as "a;b;c". It is only called from addRecent after an insert, so the list
     * is never empty and there is always a trailing ";" to delete.
     */
    private void saveRecent() {
        StringBuilder sb = new StringBuilder();
        for (Emoji e : recentEmojis) {
            sb.append(e.text);
            sb.append(";");
        }
        // remove trailing delimiter
        sb.deleteCharAt(sb.length() - 1);
        // Must use the same preference file and key that loadRecent reads.
        SharedPreferences prefs = context.getSharedPreferences("prefs_emoji", Context.MODE_PRIVATE);
        prefs.edit().putString("recent_emoji", sb.toString()).apply();
    }

    private void loadRecent() {
        SharedPreferences prefs = context.getSharedPreferences("prefs_emoji", Context.MODE_PRIVATE);
        String recent = prefs.getString("recent_emoji", "");
        // Clearing in place, rather than replacing the list, keeps the Recent page's reference
        // valid.
        recentEmojis.clear();

        final int maxRecent = columns * rows;
        StringTokenizer st = new StringTokenizer(recent, ";");
        // Reading stops at grid capacity. An empty preference yields no tokens, and names missing
        // from byName are skipped.
        while (st.hasMoreTokens() && recentEmojis.size() < maxRecent) {
            String name = st.nextToken();
            Emoji e = EmojiSpanner.byName.get(name);
            if (e != null) {
                recentEmojis.add(e);
            }
        }
    }

    /**
     * Returns the live list, which configure clears and refills. The panel's pager adapter reads
     * it directly.
     */
    public List<EmojiPage> getPages() {
        return pages;
    }

    /**
     * loadRecent needs columns and rows already set, because it caps the list at their product.
     */
    protected void configure(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
        pages.clear();

        loadRecent();
        // The Recent page always sits at position 0 as a single page, even when the list is empty.
        pages.add(new EmojiPage(EmojiCategory.Recent, recentEmojis, 0, 1));

        int cellCount = columns * rows;

        buildPages(EmojiCategory.People, Emoji.PEOPLE, cellCount);
        buildPages(EmojiCategory.Nature, Emoji.NATURE, cellCount);
        buildPages(EmojiCategory.Objects, Emoji.OBJECTS, cellCount);
        buildPages(EmojiCategory.Places, Emoji.PLACES, cellCount);
        buildPages(EmojiCategory.Symbols, Emoji.SYMBOLS, cellCount);
    }

    /**
     * Moves an emoji already in the list to the front, or inserts a new one there, drops the
     * oldest entry past capacity, and then saves.
     */
    public void addRecent(Emoji emoji) {
        final int recentSize = recentEmojis.size();

        for (int i = 0; i < recentSize; ++i) {
            if (recentEmojis.get(i).equals(emoji)) {
                recentEmojis.remove(i);
                // The break also stops the loop before it indexes past the now-shorter list, since
                // recentSize was fixed beforehand.
                break;
            }
        }

        recentEmojis.add(0, emoji);
        // With an 8 by 4 grid, a 33rd entry drops the last one, keeping 32.
        if (recentEmojis.size() > columns * rows) {
            recentEmojis.remove(recentEmojis.size() - 1);
        }

        saveRecent();
    }
}
