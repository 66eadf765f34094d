/*
 * A FrameLayout that inflates the emoji panel layout and wires up its parts: a ViewPager of emoji
 * grid pages, a page indicator, six category buttons and a delete button. Every grid page is 8
 * columns by 4 rows. The cell width comes from the screen width, so the pager height fits exactly
 * four rows plus their gaps. Page changes and category clicks go to separate listener classes that
 * hold this panel. selectCategory keeps the highlighted button and the indicator in step with a
 * pager position. In the layout editor only inflation runs, so every field stays unset there.
 */
package com.branoro.mall.ui.view.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.branoro.mall.R;
import com.branoro.mall.ui.view.IndicatorView;

public class EmojiPanelView extends FrameLayout {

    EmojiStore emojiStore;
    /**
     * Pixel width of one grid cell, computed in init from the screen width.
     */
    int columnWidth;
    private int spacing;
    /**
     * Stays null until setOnEmojiClickListener is called.
     */
    OnEmojiClickListener emojiClickListener;
    private IndicatorView indicatorView;
    private EmojiPagerAdapter pagerAdapter;
    private ViewPager emojiPager;

    /**
     * Category buttons; setCategoryButton gives at most one of them the selected colour at a time.
     */
    ImageButton recentButton;
    ImageButton peopleButton;
    ImageButton natureButton;
    ImageButton objectsButton;
    ImageButton placesButton;
    ImageButton symbolsButton;

    public EmojiPanelView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public EmojiPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public EmojiPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void showCategoryPage(EmojiCategory category) {
        // The adapter maps the category to a pager position, and the pager scrolls there with
        // animation.
        int position = pagerAdapter.getCategoryPosition(category);
        emojiPager.setCurrentItem(position, true);
    }

    @NonNull
    private GridView createEmojiGrid(EmojiPage page) {
        // Each page gets its own grid and adapter, and its click listener holds both this panel
        // and that adapter. The 8 columns must match numColumns in init, because columnWidth is
        // derived from it.
        EmojiGridAdapter gridAdapter = new EmojiGridAdapter(this,
                page);
        GridView gridView = new GridView(this.getContext(), null, 0);
        gridView.setGravity(Gravity.CENTER);
        gridView.setPadding(spacing, spacing, spacing, spacing);
        gridView.setNumColumns(8);
        gridView.setVerticalSpacing(spacing);
        gridView.setHorizontalSpacing(spacing);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(
                new GridItemClickListener(this, gridAdapter));
        return gridView;
    }

    private void setCategoryButton(EmojiCategory category) {
        // All six buttons are reset to the default colour first, so only the given category ends
        // up highlighted. A category with no matching case leaves all six at the default.
        int defaultColor = getResources().getColor(R.color.EmojiButtonBackground);
        int selectedColor = getResources().getColor(R.color.EmojiPanelBackground);
        recentButton.setBackgroundColor(defaultColor);
        peopleButton.setBackgroundColor(defaultColor);
        natureButton.setBackgroundColor(defaultColor);
        objectsButton.setBackgroundColor(defaultColor);
        placesButton.setBackgroundColor(defaultColor);
        symbolsButton.setBackgroundColor(defaultColor);
        switch (category) {
            case Recent:
                recentButton.setBackgroundColor(selectedColor);
                break;
            case People:
                peopleButton.setBackgroundColor(selectedColor);
                break;
            case Nature:
                natureButton.setBackgroundColor(selectedColor);
                break;
            case Objects:
                objectsButton.setBackgroundColor(selectedColor);
                break;
            case Places:
                placesButton.setBackgroundColor(selectedColor);
                break;
            case Symbols:
                symbolsButton.setBackgroundColor(selectedColor);
                break;
        }
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        // Inflation also runs in edit mode, so the layout preview still shows.
        inflate(context, R.layout.layout_emoji_panel, this);

        if (!isInEditMode()) {
            final Resources resources = this.getResources();

            spacing = resources.getDimensionPixelSize(R.dimen.EmojiSpacing);
            final int numColumns = 8;

            // The store uses the same 8-column, 4-row grid shape that the pager height below is
            // built from.
            emojiStore = new EmojiStore(getContext(), numColumns, 4);

            indicatorView = (IndicatorView) findViewById(R.id.viewIndicators);

            WindowManager windowManager =
                    (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            // Screen width minus the gaps around and between the columns, split evenly
            columnWidth = (displayMetrics.widthPixels - (spacing * (numColumns + 1))) / numColumns;
            // Integer division drops any remainder. Example: a 1080px-wide screen with 8px spacing
            // gives (1080 - 8*9) / 8 = 126px per column. The grid is then 504px tall, and the
            // pager is 504 + 8*5 = 544px tall.
            int emojiGridHeight = columnWidth * 4;
            int emojiPagerHeight = emojiGridHeight + (spacing * (4 + 1));

            pagerAdapter = new EmojiPagerAdapter(this);

            emojiPager = (ViewPager) findViewById(R.id.viewEmojiPager);
            // Sets the pager's height to the computed value, four rows plus five gaps, instead of
            // taking it from the layout.
            emojiPager.setLayoutParams(
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            emojiPagerHeight));
            emojiPager.setAdapter(pagerAdapter);
            emojiPager.addOnPageChangeListener(pageChangeListener);

            // All six category buttons share the single categoryClickListener.
            recentButton = (ImageButton) findViewById(R.id.buttonRecent);
            recentButton.setOnClickListener(categoryClickListener);
            peopleButton = (ImageButton) findViewById(R.id.buttonPeople);
            peopleButton.setOnClickListener(categoryClickListener);
            natureButton = (ImageButton) findViewById(R.id.buttonNature);
            natureButton.setOnClickListener(categoryClickListener);
            objectsButton = (ImageButton) findViewById(R.id.buttonObjects);
            objectsButton.setOnClickListener(categoryClickListener);
            placesButton = (ImageButton) findViewById(R.id.buttonPlaces);
            placesButton.setOnClickListener(categoryClickListener);
            symbolsButton = (ImageButton) findViewById(R.id.buttonSymbols);
            symbolsButton.setOnClickListener(categoryClickListener);

            findViewById(R.id.buttonDelete).setOnClickListener(new DeleteClickListener(this));

            // Selects position 0 so the buttons and indicator show a state before any page change
            // happens.
            selectCategory(0);
        }
    }

    public void setOnEmojiClickListener(OnEmojiClickListener emojiClickListener) {
        this.emojiClickListener = emojiClickListener;
    }

    private void selectCategory(int position) {
        // The page at this position carries its category, a page count and a page index. The
        // category picks the highlighted button, and the count and index drive the indicator.
        EmojiPage emojiPage = pagerAdapter.getPage(position);
        setCategoryButton(emojiPage.category);
        indicatorView.setIndicatorCount(emojiPage.pageCount);
        indicatorView.setCurrentIndex(emojiPage.pageIndex);
    }

    /**
     * Field initialisers run before the rest of the constructor, so both listeners exist by the
     * time init attaches them.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener(this);

    private OnClickListener categoryClickListener = new EmojiCategoryProvider(this);
}
