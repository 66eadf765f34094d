/*
 * Shows emoji pages as GridViews in a ViewPager, with six category buttons, a page indicator and a
 * delete button. init inflates the layout, builds an EmojiPageManager for an 8 by 4 grid, works
 * out a square cell size from the screen width, and wires up the pager and buttons. The pager
 * adapter reads the manager's page list. Page changes, whether from a swipe or a category tap,
 * reach updateForPage through onPageSelected, which highlights the category button and moves the
 * indicator. Tapping an emoji outside Recent records it as recent before the listener set by
 * setOnEmojiClickListener is called, and delete only calls that listener.
 */
package com.branoro.mall.base.ui.view.emoji;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branoro.mall.R;
import com.branoro.mall.base.ui.view.IndicatorView;

import java.util.List;

public class EmojiPanelView extends FrameLayout {
    public interface OnEmojiClickListener {
        void onEmojiClicked(EmojiPanelView panel, Emoji emoji);
        void onDeleteClicked(EmojiPanelView panel);
    }

    /**
     * Pixel gap from R.dimen.EmojiSpacing, used both between cells and as grid padding.
     */
    private int spacing;
    /**
     * Side length in pixels of each square cell, set in init before any grid page is created.
     */
    private int cellSize;
    private ViewPager pager;
    private EmojiPagerAdapter pagerAdapter;
    private IndicatorView indicatorView;
    private EmojiPageManager pageManager;

    private OnEmojiClickListener clickListener;

    private ImageButton recentButton, peopleButton, natureButton, objectsButton, placesButton, symbolsButton;

    /**
     * Only onPageSelected matters here; it keeps the buttons and indicator in step with the page
     * being shown.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateForPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Compares the clicked view by identity against each category button; any other view does
     * nothing.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == recentButton) {
                selectCategory(EmojiPageManager.EmojiCategory.Recent);
            } else if (v == peopleButton) {
                selectCategory(EmojiPageManager.EmojiCategory.People);
            } else if (v == natureButton) {
                selectCategory(EmojiPageManager.EmojiCategory.Nature);
            } else if (v == objectsButton) {
                selectCategory(EmojiPageManager.EmojiCategory.Objects);
            } else if (v == placesButton) {
                selectCategory(EmojiPageManager.EmojiCategory.Places);
            } else if (v == symbolsButton) {
                selectCategory(EmojiPageManager.EmojiCategory.Symbols);
            }
        }
    };

    /**
     * Maps pager positions to the manager's page list. It must be built after pageManager, because
     * its constructor reads the manager's pages.
     */
    private class EmojiPagerAdapter extends PagerAdapter {
        private List<EmojiPageManager.EmojiPage> pages;

        public EmojiPagerAdapter() {
            pages = pageManager.getPages();
        }

        /**
         * Returns the first page of the category. With 70 People emoji on 32-cell pages, People
         * fills positions 1 to 3 and Nature starts at 4. An unknown category falls back to 0, the
         * Recent page.
         */
        public int getPageIndex(EmojiPageManager.EmojiCategory category) {
            for (int i = 0; i < pages.size(); ++i) {
                if (pages.get(i).category == category) {
                    return i;
                }
            }
            return 0;
        }

        public EmojiPageManager.EmojiPage getPage(int position) {
            return pages.get(position);
        }

        /**
         * Refreshes the grid each time a page becomes primary, so the Recent page shows emoji
         * added since it was built. It assumes the primary object is the page's GridView.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            GridView gridView = (GridView) object;
            EmojiGridAdapter emojiGridAdapter = (EmojiGridAdapter) gridView.getAdapter();
            emojiGridAdapter.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        /**
         * Each page gets a new GridView; destroyItem throws it away, so a page that scrolls back
         * into view is built again.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            EmojiPageManager.EmojiPage page = pages.get(position);
            GridView gridView = createPageView(page);
            // Added at index 0; the returned view is the object setPrimaryItem reads.
            container.addView(gridView, 0);
            return gridView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        /**
         * The object returned by instantiateItem is the view itself, so identity is the match.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Reads page.emojis at each call, so for the Recent page getCount follows changes to the
     * shared recent list once notifyDataSetChanged runs.
     */
    private class EmojiGridAdapter extends BaseAdapter {
        private EmojiPageManager.EmojiPage page;

        public EmojiGridAdapter(EmojiPageManager.EmojiPage page) {
            this.page = page;
        }

        public Emoji getEmoji(int position) {
            return page.emojis.get(position);
        }

        public EmojiPageManager.EmojiCategory getCategory() {
            return page.category;
        }

        @Override
        public int getCount() {
            return page.emojis.size();
        }

        @Override
        public Object getItem(int position) {
            return getEmoji(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled ImageView when there is one. New views are made square at cellSize
         * using the grid's own layout params type.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ImageView imageView;
            if (view == null) {
                imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
            } else {
                imageView = (ImageView) view;
            }
            imageView.setImageResource(getEmoji(position).resId);
            return imageView;
        }
    }

    /**
     * The hard-coded 8 columns must match columnCount in init, because cellSize and the manager's
     * page capacity are both based on it.
     */
    @NonNull
    private GridView createPageView(EmojiPageManager.EmojiPage page) {
        final EmojiGridAdapter adapter = new EmojiGridAdapter(page);

        GridView gridView = new GridView(getContext(), null, 0);
        gridView.setGravity(Gravity.CENTER);
        gridView.setPadding(spacing, spacing, spacing, spacing);
        gridView.setNumColumns(8);
        gridView.setVerticalSpacing(spacing);
        gridView.setHorizontalSpacing(spacing);
        gridView.setOverScrollMode(OVER_SCROLL_NEVER);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Emoji emoji = adapter.getEmoji(position);
                // Picks made from the Recent page itself are not recorded again, so choosing from
                // it leaves its order unchanged. Other picks are recorded before the listener
                // runs.
                if (adapter.getCategory() != EmojiPageManager.EmojiCategory.Recent) {
                    pageManager.addRecent(emoji);
                }
                if (clickListener != null) {
                    clickListener.onEmojiClicked(EmojiPanelView.this, emoji);
                }
            }
        });
        return gridView;
    }

    /**
     * If People has 3 pages and this position is People's second page, the indicator shows 3 dots
     * with index 1 current.
     */
    private void updateForPage(int position) {
        EmojiPageManager.EmojiPage page = pagerAdapter.getPage(position);
        setCategoryButton(page.category);
        indicatorView.setIndicatorCount(page.pageCount);
        indicatorView.setCurrentIndex(page.index);
    }

    public EmojiPanelView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public EmojiPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public EmojiPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(final Context context, AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.layout_emoji_panel, this);
        
        // In the layout editor only the inflated layout is shown, and every field below stays
        // unset.
        if (isInEditMode()) {
            return;
        }

        spacing = getResources().getDimensionPixelSize(R.dimen.EmojiSpacing);

        // 8 by 4 gives 32 cells per page. That is also the recent-list capacity and must agree
        // with setNumColumns(8).
        int columnCount = 8;
        int rowCount = 4;


        pageManager = new EmojiPageManager(getContext(), columnCount, rowCount);

        indicatorView = (IndicatorView) findViewById(R.id.viewIndicators);
        
        //noinspection ConstantConditions
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Cells are sized from the full display width, not from this view's measured width.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        
        int screenWidth = displayMetrics.widthPixels;
        int totalHorizontalSpacing = spacing * (columnCount + 1);
        // With a width of 1080 and spacing 8, the total gap is 8 * 9 = 72, so cellSize = (1080 -
        // 72) / 8 = 126. Integer division drops any remainder.
        cellSize = (screenWidth - totalHorizontalSpacing) / columnCount;
        int cellTotalHeight = cellSize * rowCount;
        int totalVerticalSpacing = spacing * (rowCount + 1);
        // Continuing the example: 126 * 4 + 8 * 5 = 544 px, which is exactly four rows plus their
        // gaps and padding.
        int pagerHeight = cellTotalHeight + totalVerticalSpacing;

        pagerAdapter = new EmojiPagerAdapter();

        //noinspection ConstantConditions
        pager = (ViewPager) findViewById(R.id.viewEmojiPager);
        pager.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, pagerHeight));
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(pageChangeListener);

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

        findViewById(R.id.buttonDelete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onDeleteClicked(EmojiPanelView.this);
                }
            }
        });

        // The pager reports no page change for the page it starts on, so the buttons and indicator
        // for page 0, the Recent page, are set here directly.
        updateForPage(0);
    }

    /**
     * Scrolls smoothly; the buttons and indicator then update through pageChangeListener when the
     * page actually changes.
     */
    private void selectCategory(EmojiPageManager.EmojiCategory category) {
        int pageIndex = pagerAdapter.getPageIndex(category);
        pager.setCurrentItem(pageIndex, true);
    }

    /**
     * Resets all six buttons to the button colour and then gives the selected one the panel
     * background colour.
     */
    private void setCategoryButton(EmojiPageManager.EmojiCategory category) {
        int buttonBg = getResources().getColor(R.color.EmojiButtonBackground);
        int focusBg = getResources().getColor(R.color.EmojiPanelBackground);

        recentButton.setBackgroundColor(buttonBg);
        peopleButton.setBackgroundColor(buttonBg);
        natureButton.setBackgroundColor(buttonBg);
        objectsButton.setBackgroundColor(buttonBg);
        placesButton.setBackgroundColor(buttonBg);
        symbolsButton.setBackgroundColor(buttonBg);

        switch (category) {
            case Recent:
                recentButton.setBackgroundColor(focusBg);
                break;

            case People:
                peopleButton.setBackgroundColor(focusBg);
                break;

            case Nature:
                natureButton.setBackgroundColor(focusBg);
                break;

            case Objects:
                objectsButton.setBackgroundColor(focusBg);
                break;

            case Places:
                placesButton.setBackgroundColor(focusBg);
                break;

            case Symbols:
                symbolsButton.setBackgroundColor(focusBg);
                break;
        }
    }

    /**
     * Only one listener is kept and a new one replaces the old. Null is accepted, because every
     * call site checks for it.
     */
    public void setOnEmojiClickListener(OnEmojiClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
