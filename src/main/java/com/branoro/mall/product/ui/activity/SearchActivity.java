/*
 * Runs a product search screen that sends keyword, category, sort order, page, filter mode, region
 * and attribute parameters to a SearchDataManager and shows whatever page type the manager
 * reports. Every request goes through doSearch, usually via searchFromInput, which takes the
 * keyword from the trimmed text of the search box, so callers set the box text or the shared
 * fields first and then call it. The data listener switches among four layouts: default results
 * with banners, search results, no result, and no result for a keyword. The sort popup, region
 * picker and filter fragment each change shared fields, reset pageIndex to 1 and search again,
 * while the result list's scroll listener raises pageIndex to append later pages.
 */
package com.branoro.mall.product.ui.activity;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.ProductList;
import com.branoro.mall.base.datasource.model.ProductSpec;
import com.branoro.mall.base.datasource.model.SortableItem;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.utils.DataSourceDebugActivity;
import com.branoro.mall.base.tracking.StatisticManager;
import com.branoro.mall.base.ui.activity.ConsoleHelperActivity;
import com.branoro.mall.base.ui.activity.SelectProvinceActivity;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.view.LoadErrorView;
import com.branoro.mall.base.ui.view.LoadingDataView;
import com.branoro.mall.product.detail.SearchDataManager;
import com.branoro.mall.product.ui.adapter.SearchProductAdapter;
import com.branoro.mall.product.ui.fragment.ScreenOutFragment;
import com.branoro.mall.util2.ClickUtils;
import com.branoro.mall.util2.Logger;
import com.branoro.mall.util2.ScreenUtils;
import com.branoro.mall.util2.SessionManager;
import com.branoro.mall.util2.ToastUtils;
import com.branoro.mall.util2.UrlRouter;

import java.util.ArrayList;
import java.util.List;

/**
 * defaultResultList shows resultItems through resultAdapter, and searchResultList shows
 * defaultItems through defaultAdapter; keep these pairs together when changing either list.
 */
public class SearchActivity extends BaseActivity {
    private static final String logTag = SearchActivity.class.getSimpleName();

    /**
     * Ignores a tap whenever ClickUtils.isDoubleClick reports true. The search area only focuses
     * the box, the clear button empties it (which hides the clear button again through the text
     * watcher), and back closes the activity.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickUtils.isDoubleClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.viewSearch:
                    searchText.requestFocus();
                    break;
                case R.id.viewCleanButton:
                    searchText.setText("");
                    break;
                case R.id.viewBackButton:
                    finish();
                    break;

            }
        }
    };
    /**
     * Holds the popup built by the most recent showSortPopup call; sortClickListener dismisses it,
     * and its items only exist inside that popup, so it is set whenever they can be tapped.
     */
    private PopupWindow sortPopup;
    /**
     * Handles the three labels of the order bar. Sort opens the popup and turns its arrow up, and
     * the popup's dismiss listener turns it down again. Area starts the province picker with
     * request code 4096, the same code onActivityResult checks. Select opens the filter fragment
     * inside bodyLayout.
     */
    private View.OnClickListener orderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.orderSortText:
                    showSortPopup();
                    sortText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_search_category_up, 0);
                    break;
                case R.id.orderAreaText:
                    SelectProvinceActivity.start(SearchActivity.this,
                            4096, true);
                    break;
                case R.id.orderSelectText:
                    // Copies the last confirmed spec groups into the manager's result before the
                    // manager is handed to the fragment, so the fragment receives the earlier
                    // selection; filterMode == 1 tells it whether the last confirm was a filter.
                    if (selectedAttrs != null)
                        searchDataManager.getResult().specs = selectedAttrs;
                    ScreenOutFragment.open(SearchActivity.this, R.id.bodyLayout, searchDataManager,
                            filterMode == 1, filterCallback);
                    break;
            }
        }
    };
    /**
     * Values of sortType, used by showSortPopup to highlight the current choice. sortClickListener
     * maps them to orderValue: 0 to "1", 1 to "2", 2 to "3", 3 to "4".
     */
    private static final int SYN_SORT = 0;
    private static final int SALES_VOLUME = 1;
    private static final int PRICE_UP = 2;
    private static final int PRICE_DOWN = 3;

    /**
     * Applies a choice from the sort popup: records sortType, relabels the sort text, dismisses
     * the popup, sets orderValue, restarts at page 1 and searches again with the current box text
     * and every other filter unchanged. Both price choices log the same event name.
     */
    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.viewSearchSynthesize:
                    sortType = SYN_SORT;
                    sortText.setText(R.string.search_order_synthesize_sort);
                    sortPopup.dismiss();
                    orderValue = "1";
                    pageIndex = 1;
                    searchFromInput(false);
                    StatisticManager.logEvent(SearchActivity.class, "SEARCH_RESULT_ORDER_SYNTHESIZE");
                    break;
                case R.id.viewSalesVolume:
                    sortType = SALES_VOLUME;
                    sortText.setText(R.string.search_order_sales_volume);
                    sortPopup.dismiss();
                    orderValue = "2";
                    pageIndex = 1;
                    searchFromInput(false);
                    StatisticManager.logEvent(SearchActivity.class, "SEARCH_RESULT_ORDER_SALES");
                    break;
                case R.id.viewPriceUp:
                    sortType = PRICE_UP;
                    sortText.setText(R.string.search_order_price_up);
                    sortPopup.dismiss();
                    orderValue = "3";
                    pageIndex = 1;
                    searchFromInput(false);
                    StatisticManager.logEvent(SearchActivity.class, "SEARCH_RESULT_ORDER_PRICE");
                    break;
                case R.id.viewPriceDown:
                    sortType = PRICE_DOWN;
                    sortText.setText(R.string.search_order_price_down);
                    sortPopup.dismiss();
                    orderValue = "4";
                    pageIndex = 1;
                    searchFromInput(false);
                    StatisticManager.logEvent(SearchActivity.class, "SEARCH_RESULT_ORDER_PRICE");
                    break;
            }
        }
    };
    /**
     * Starts at 0, which is SYN_SORT, matching the label that initData sets.
     */
    private int sortType;
    /**
     * Receives the filter fragment's result. It replaces categoryId, sets filterMode to 1 or 0
     * from isFilter, keeps the groups so the fragment can be reopened with them, turns them into
     * attrIdList and searches again from page 1.
     */
    private ScreenOutFragment.ConfirmListener filterCallback = new ScreenOutFragment.ConfirmListener() {

        @Override
        public void onConfirm(boolean isFilter, int resultCategoryId, List<ProductSpec.SpecGroup> groups) {
            categoryId = resultCategoryId;
            pageIndex = 1;
            if (isFilter) {
                filterMode = 1;
            } else {
                filterMode = 0;
            }
            selectedAttrs = groups;
            attrIdList = buildAttrIds(groups);
            Logger.debug(logTag, "attrIdList==" + attrIdList);
            searchFromInput(false);
        }
    };

    /**
     * Builds the attribute parameter as groupId:order|order for each group, joined by commas, and
     * returns "" for a null or empty list. Example: group 5 with flags [true,false,true] over
     * orders 1,2,3, group 7 with no flag set and group 9 with [true] over order 4 give
     * "5:1|3,9:4".
     */
    private String buildAttrIds(List<ProductSpec.SpecGroup> groups) {
        if (groups == null||groups.size()==0)
            return "";
        StringBuffer attrStr = new StringBuffer("");
        int index = 0;
        for (ProductSpec.SpecGroup item : groups) {
            StringBuffer groupSb = new StringBuffer("");
            int itemIndex = 0;
            // selectedFlags runs in parallel with values, so flag i selects values.get(i);
            // itemIndex counts selected values so the bar goes only between them.
            for (int i = 0; i < item.selectedFlags.length; i++) {
                if (item.selectedFlags[i]) {
                    itemIndex++;
                    if (itemIndex > 1)
                        groupSb.append("|");
                    groupSb.append(item.values.get(i).order);
                }
            }
            // A group with no selected value is skipped completely, including its comma, because
            // index only counts groups that were written.
            if (itemIndex > 0) {
                index++;
                if (index > 1)
                    attrStr.append(",");
                attrStr.append(item.id).append(":").append(groupSb);
            }
        }
        return attrStr.toString();
    }

    /**
     * Passed to SearchProductAdapter.setItemClickListener in showDefaultResults to handle a tapped
     * banner.
     */
    public interface ItemClickListener {
        void onItemClick(ProductList.Banner item);
    }

    /**
     * categoryId 0 means no category; initData picks searchType from it and a keyboard search
     * resets it to 0.
     */
    private int categoryId;
    private String keyword = "";
    /**
     * Set by doSearch before each load and cleared by both listener callbacks; while true,
     * resultScrollListener does not request another page.
     */
    private boolean loading = false;
    /**
     * Page sent with each request; every new search resets it to 1, and showDefaultResults and
     * showSearchResults clear their lists only when it is 1.
     */
    private int pageIndex = 1;
    private String attrIdList;
    /**
     * Empty until a sort is chosen; a keyboard search resets it to "".
     */
    private String orderValue = "";
    /**
     * Shared by both scroll listeners: the last vertical scroll of either list decides whether
     * reaching the end counts.
     */
    private boolean isScrollingDown = false;
    /**
     * 1 after the filter fragment confirms with isFilter true, otherwise 0.
     */
    private int filterMode = 0;
    /**
     * Filled only by loadRegionText, which onResume and the region picker result call.
     */
    private String regionId;

    /**
     * Opens the screen for a category; with a non-zero id initData sets searchType to 2 and
     * searches with an empty box.
     */
    public static void startCategory(Context context, int categoryId) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("categoryId", categoryId);
        context.startActivity(intent);
    }

    /**
     * Sets IS_BANNER_LINK, so initData writes the keyword into the box and searches it directly; a
     * non-empty keyword switches searchType to 0 even when a category is given.
     */
    public static void startWithKeyword(Context context, int categoryId, String keyword) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("KEYWORD", keyword);
        intent.putExtra("IS_BANNER_LINK", true);
        context.startActivity(intent);
    }

    /**
     * On success a non-empty meta.locale becomes the box hint and getPageType picks the layout: 0
     * default results, 1 search results, 2 no result, 3 no result for the keyword, anything else
     * leaves the screen as it is. When the data source has an error, types 2 and 3 still show
     * their no-result layouts and any other type shows a toast with the load key. In every case
     * the spinner is hidden and loading is cleared, which lets paging continue.
     */
    private DataSourceListener dataListener = new DataSourceListener() {

        @Override
        public void onDataChanged(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType type) {
            if (!dataSource.hasError()) {
                if (!TextUtils.isEmpty(searchDataManager.getResult().meta.locale))
                    searchText.setHint(searchDataManager.getResult().meta.locale);
                switch (searchDataManager.getPageType()) {
                    case 0:
                        showDefaultResults();
                        break;
                    case 1:
                        showSearchResults();
                        break;
                    case 2:
                        showNoResult();
                        break;
                    case 3:
                        showNoResultWithKeyword();
                        break;
                    default:
                        break;
                }
            } else {
                switch (searchDataManager.getPageType()) {
                    case 2:
                        showNoResult();
                        break;
                    case 3:
                        showNoResultWithKeyword();
                        break;
                    default:
                        ToastUtils.showToast(SearchActivity.this, dataSource.getLoadKey());
                }

            }
            loadingView.hide();
            loading = false;
        }

        // Clears the spinner and loading like onDataChanged; only errCode -101 also shows the
        // error view with retryListener, and every code is passed to ToastUtils.showToastRes.
        @Override
        public void onError(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType type, int errCode) {
            loadingView.hide();
            loading = false;
            if (errCode == -101) {
                errorView.showError(retryListener);
            }
            ToastUtils.showToastRes(SearchActivity.this, errCode);
        }
    };

    private SearchDataManager searchDataManager;
    private LoadErrorView errorView;
    private LoadingDataView loadingView;

    /**
     * Repeats the search with the box text and the current fields, keeping pageIndex as it was.
     */
    private LoadErrorView.OnReloadListener retryListener = new LoadErrorView.OnReloadListener() {
        @Override
        public void onReload() {
            searchFromInput(false);
        }
    };

    private TextView sortText;
    private TextView areaText;
    private TextView selectText;
    private EditText searchText;
    private View cleanButton;
    private View hasResultLayout;
    private View noResultLayout;
    private View defaultResultLayout;
    private RecyclerView searchResultList;
    private RecyclerView defaultResultList;
    private SearchProductAdapter resultAdapter;
    private SearchProductAdapter defaultAdapter;
    private List<ProductList.Product> resultItems;
    private List<ProductList.Product> defaultItems;
    private LinearLayoutManager defaultLayoutManager;
    private LinearLayoutManager resultLayoutManager;
    private TextView noResultTip;
    /**
     * 0 or 2 from initData, 1 after a keyboard search and 2 after a banner tap; passed unchanged
     * to setParams.
     */
    private int searchType;
    /**
     * On the default list, coming to rest on the final item after scrolling down only calls
     * setLoadingState(false, true) on its adapter and scrolls to the end; this listener never
     * loads another page.
     */
    private RecyclerView.OnScrollListener defaultScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // newState 0 is RecyclerView.SCROLL_STATE_IDLE, so the check runs once scrolling has
            // stopped and only when the last movement was downward.
            if (isScrollingDown && newState == 0) {
                // Holds the last visible position; with 20 items the check passes when it is 19,
                // i.e. getItemCount() - 1.
                int firstVisiblePosition = defaultLayoutManager.findLastVisibleItemPosition();
                int lastVisiblePosition = defaultLayoutManager.getItemCount();
                if (firstVisiblePosition == lastVisiblePosition - 1) {
                    resultAdapter.setLoadingState(false, true);
                    defaultResultList.smoothScrollToPosition(lastVisiblePosition);
                    isScrollingDown = false;
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Positive dy means the list moved toward later items; a dy of 0 leaves the flag as it
            // was.
            if (dy > 0) {
                isScrollingDown = true;
            } else if (dy < 0) {
                isScrollingDown = false;
            }
        }
    };
    /**
     * Pages the search result list. When it comes to rest on its final item after scrolling down,
     * it loads the next page if no load is running and pageIndex is below getPageCount, e.g. page
     * 2 of 3 becomes 3; otherwise it only marks the adapter as finished. The new page is appended
     * by showSearchResults because pageIndex is no longer 1.
     */
    private RecyclerView.OnScrollListener resultScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (isScrollingDown && newState == 0) {
                int firstVisiblePosition = resultLayoutManager.findLastVisibleItemPosition();
                int lastVisiblePosition = resultLayoutManager.getItemCount();
                if (firstVisiblePosition == lastVisiblePosition - 1) {
                    if (!loading && pageIndex < searchDataManager.getResult().getPageCount()) {
                        pageIndex++;
                        defaultAdapter.setLoadingState(true, false);
                        searchResultList.scrollToPosition(lastVisiblePosition);
                        // true skips the full-screen spinner, and the loading flag set in doSearch
                        // keeps another page request from starting before the listener answers.
                        searchFromInput(true);
                    } else {
                        defaultAdapter.setLoadingState(false, true);
                        searchResultList.scrollToPosition(lastVisiblePosition);
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                isScrollingDown = true;
            } else if (dy < 0) {
                isScrollingDown = false;
            }
        }
    };
    /**
     * Last confirmed spec groups; a keyboard search clears them and the select label copies them
     * back into the manager before opening the filter fragment.
     */
    private List<ProductSpec.SpecGroup> selectedAttrs;

    /**
     * Reads the keyword from the box, not from the keyword field, so a caller that wants another
     * keyword must write it into the box first.
     */
    private void searchFromInput(boolean isLoadMore) {
        keyword = searchText.getText().toString().trim();
        doSearch(isLoadMore, keyword);
    }

    /**
     * Sends one request: a null or empty keyword becomes "", the keyboard is hidden, the spinner
     * shows only for a fresh search, loading is set before the load so paging waits, and every
     * shared field goes to setParams before a network load.
     */
    private void doSearch(boolean isLoadMore, String keyword) {
        this.keyword = keyword;
        if (TextUtils.isEmpty(this.keyword))
            this.keyword = "";
        ScreenUtils.hideSoftInput(this, searchText);
        StatisticManager.logEvent(SearchActivity.class, "SEARCH");
        if (!isLoadMore) {
            loadingView.show();
        }
        loading = true;
        searchDataManager.setParams(searchType, this.keyword,
                categoryId, orderValue, pageIndex, filterMode, regionId,
                attrIdList);
        searchDataManager.load(BaseDataSource.LoadType.Network);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Intentionally does not save any instance state.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initListeners and initData, which both use the found views;
        // listeners are attached before initData writes the box, so that write already runs the
        // text watcher.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ScreenUtils.setDefaultStatusBarColor(this);
        initViews();
        initListeners();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground, for example when the
        // region picker opens.
        ScreenUtils.hideSoftInput(this, searchText);
    }

    /**
     * Creates the manager with dataListener, gives each list its layout manager, adapter and
     * scroll listener, and starts the first search at page 1 with an empty order. Without
     * IS_BANNER_LINK it searches the box text, normally empty; with it the keyword is written into
     * the box and searched directly.
     */
    private void initData() {
        searchDataManager = new SearchDataManager(this, dataListener);
        categoryId = this.getIntent().getIntExtra("categoryId", 0);
        String keyword = this.getIntent().getStringExtra("KEYWORD");
        boolean isBannerCate = this.getIntent().getBooleanExtra("IS_BANNER_LINK", false);
        resultItems = new ArrayList();
        defaultItems = new ArrayList();
        defaultLayoutManager = new LinearLayoutManager(this, LinearLayout.VERTICAL, false);
        resultLayoutManager = new LinearLayoutManager(this, LinearLayout.VERTICAL, false);
        defaultResultList.setLayoutManager(defaultLayoutManager);
        searchResultList.setLayoutManager(resultLayoutManager);
        resultAdapter = new SearchProductAdapter();
        defaultAdapter = new SearchProductAdapter();
        // Keeps the crossed pairing: the default list uses resultAdapter and the search list uses
        // defaultAdapter.
        defaultResultList.setAdapter(resultAdapter);
        searchResultList.setAdapter(defaultAdapter);
        defaultResultList.addOnScrollListener(defaultScrollListener);
        searchResultList.addOnScrollListener(resultScrollListener);
        // A category id picks searchType 2, no category picks 0; the banner branch below can
        // change it back to 0.
        if (categoryId == 0) {
            searchType = 0;
        } else {
            searchType = 2;
        }
        if (!isBannerCate)
            this.searchFromInput(false);
        else {
            if (!TextUtils.isEmpty(keyword))
                searchType = 0;
            searchText.setText(keyword);
            doSearch(false, keyword);
        }
        // Matches the label to sortType 0, the synthesize sort, since no sort has been chosen yet.
        sortText.setText(R.string.search_order_synthesize_sort);
    }

    private void initViews() {
        searchText = (EditText) findViewById(R.id.viewSearchText);
        cleanButton = findViewById(R.id.viewCleanButton);
        hasResultLayout = findViewById(R.id.hasResultLayout);
        noResultLayout = findViewById(R.id.noResultLayout);
        defaultResultLayout = findViewById(R.id.defaultResultLayout);
        searchResultList = (RecyclerView) findViewById(R.id.searchResultList);
        defaultResultList = (RecyclerView) findViewById(R.id.defaultResultList);
        sortText = (TextView) findViewById(R.id.orderSortText);
        areaText = (TextView) findViewById(R.id.orderAreaText);
        selectText = (TextView) findViewById(R.id.orderSelectText);
        noResultTip = (TextView) findViewById(R.id.noResultTipText);

        loadingView = (LoadingDataView) findViewById(R.id.loadingDataView);
        errorView = (LoadErrorView) findViewById(R.id.loadErrorView);
    }

    private void initListeners() {
        findViewById(R.id.viewSearch).setOnClickListener(backClickListener);
        findViewById(R.id.viewBackButton).setOnClickListener(backClickListener);
        cleanButton.setOnClickListener(backClickListener);
        TextView.OnEditorActionListener editTextListener = new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId,
                                          KeyEvent event) {

                boolean result = false;
                // A keyboard search starts over: category, order, page, scroll direction, filter
                // mode, attributes and selected groups are reset, and searchType becomes 1. An
                // empty box together with hasLocaleAndRegion acts on the manager's last meta
                // instead of searching plain text.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    categoryId = 0;
                    orderValue = "";
                    pageIndex = 1;
                    isScrollingDown = false;
                    filterMode = 0;
                    selectedAttrs = null;
                    attrIdList = "";
                    searchType = 1;
                    SearchActivity.this.keyword = SearchActivity.this.searchText.getText()
                            .toString().trim();
                    ProductList.Meta meta = searchDataManager.getResult().meta;
                    if (TextUtils.isEmpty(SearchActivity.this.keyword)
                            && searchDataManager.hasLocaleAndRegion()) {
                        // Status 1 and 3 open meta.region as a link; status 2 searches either the
                        // category in meta.sortType or the text in meta.token; any other status
                        // does nothing.
                        switch (meta.status) {
                            case 1:
                                UrlRouter.openLink((Object) SearchActivity.this, meta.region);

                                break;
                            case 2:
                                if (meta.sortType > 0) {
                                    categoryId = meta.sortType;
                                    // The box is already empty on this path, so searchFromInput
                                    // reads "" and searches only the category taken from
                                    // meta.sortType.
                                    keyword = "";
                                } else {
                                    keyword = meta.token;
                                    // Writing the token into the box is what makes searchFromInput
                                    // send it.
                                    searchText.setText(keyword);
                                    categoryId = 0;
                                }
                                searchFromInput(false);
                                break;
                            case 3:
                                UrlRouter.openLink((Object) SearchActivity.this, meta.region);
                                break;
                        }
                    } else {
                        searchFromInput(false);
                    }
                    // Returns true for every search action, even when no meta case runs.
                    result = true;
                }
                return result;
            }

        };

        searchText.setOnEditorActionListener(editTextListener);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text shows the clear button and is checked against
                // ConsoleHelperActivity's codes, opening the matching helper screen and hiding the
                // keyboard. The cursor is then moved to the end, which also applies to text
                // written by setText.
                if (s.length() > 0) {
                    cleanButton.setVisibility(View.VISIBLE);
                    String input = s.toString();
                    if (ConsoleHelperActivity.isKnownCode(input)) {
                        ConsoleHelperActivity.start2(SearchActivity.this, input);
                        ScreenUtils.hideSoftInput(SearchActivity.this, searchText);
                    } else if (ConsoleHelperActivity.isConsoleOnlyCode(input)) {
                        DataSourceDebugActivity.start(SearchActivity.this);
                        ScreenUtils.hideSoftInput(SearchActivity.this, searchText);
                    }
                    searchText.setSelection(s.length());
                } else {
                    cleanButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        sortText.setOnClickListener(orderClickListener);
        areaText.setOnClickListener(orderClickListener);
        selectText.setOnClickListener(orderClickListener);
    }

    /**
     * Shows the default layout, appending the page's products to resultItems or replacing them
     * when pageIndex is 1, and passes the banners and page index to resultAdapter. A new banner
     * listener is installed on every call.
     */
    private void showDefaultResults() {

        hasResultLayout.setVisibility(View.GONE);
        defaultResultLayout.setVisibility(View.VISIBLE);
        if (pageIndex == 1)
            resultItems.clear();
        if (searchDataManager.getResult().products != null)
            resultItems.addAll(searchDataManager.getResult().products);

        List<ProductList.Banner> banners = searchDataManager.getResult().banners;
        resultAdapter.setData(resultItems, banners, pageIndex);
        resultAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(ProductList.Banner item) {
                // A banner tap searches from page 1 with searchType 2. Status 1 and 3 open
                // linkUrl; status 2 searches category item.type when positive, or else the text in
                // item.imageUrl. Because searchFromInput reads the box, only the else branch's
                // setText changes the keyword that is sent; in the category branch the box keeps
                // whatever it holds.
                pageIndex = 1;
                searchType = 2;
                switch (item.status) {
                    case 1:
                        UrlRouter.openLink((Object) SearchActivity.this, item.linkUrl);

                        break;
                    case 2:
                        if (item.type > 0) {
                            categoryId = item.type;
                            keyword = "";
                        } else {
                            categoryId = 0;
                            keyword = item.imageUrl;
                            searchText.setText(keyword);
                        }
                        searchFromInput(false);
                        break;
                    case 3:
                        UrlRouter.openLink((Object) SearchActivity.this, item.linkUrl);
                        break;
                }

            }
        });

    }

    /**
     * Shows the result layout with its list and appends the page's products to defaultItems, or
     * replaces them when pageIndex is 1; no banners are passed.
     */
    private void showSearchResults() {
        noResultLayout.setVisibility(View.GONE);
        searchResultList.setVisibility(View.VISIBLE);
        defaultResultLayout.setVisibility(View.GONE);
        hasResultLayout.setVisibility(View.VISIBLE);
        if (pageIndex == 1)
            defaultItems.clear();
        if (searchDataManager.getResult().products != null)
            defaultItems.addAll(searchDataManager.getResult().products);
        defaultAdapter.setData(defaultItems, null, pageIndex);
    }

    /**
     * Shows the no-result layout and colors a fixed range of the formatted tip: for keyword "tea"
     * (length 3) characters 6 to 11 get product_price_color, so the range follows where the format
     * string places the keyword. An empty keyword uses the plain tip2 text instead.
     */
    private void showNoResultWithKeyword() {
        hasResultLayout.setVisibility(View.VISIBLE);
        defaultResultLayout.setVisibility(View.GONE);
        noResultLayout.setVisibility(View.VISIBLE);
        searchResultList.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(keyword)) {
            SpannableString spValue = new SpannableString(
                    getString(R.string.search_no_result_tip, keyword));
            spValue.setSpan(
                    new ForegroundColorSpan(getResources()
                            .getColor(R.color.product_price_color)), 6, 8 + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            noResultTip.setText(spValue);
        } else {
            noResultTip.setText(getString(R.string.search_no_result_tip2));
        }
    }

    /**
     * Shows the no-result layout with the plain tip and hides the result list.
     */
    private void showNoResult() {
        defaultResultLayout.setVisibility(View.GONE);
        hasResultLayout.setVisibility(View.VISIBLE);
        noResultLayout.setVisibility(View.VISIBLE);
        noResultTip.setText(getString(R.string.search_no_result_tip2));
        searchResultList.setVisibility(View.GONE);
    }

    /**
     * Builds a new popup on every tap and highlights only the item for the current sortType with
     * appMainColor and a check drawable; a sortType outside 0 to 3 highlights nothing.
     */
    private void showSortPopup() {
        View popupWindow_view = LayoutInflater.from(this).inflate(
                R.layout.layout_syn_sort_popup_window, null);
        TextView synSort = (TextView) popupWindow_view.findViewById(R.id.viewSearchSynthesize);
        TextView salesVolume = (TextView) popupWindow_view.findViewById(R.id.viewSalesVolume);
        TextView priceUp = (TextView) popupWindow_view.findViewById(R.id.viewPriceUp);
        TextView priceDown = (TextView) popupWindow_view.findViewById(R.id.viewPriceDown);

        synSort.setOnClickListener(sortClickListener);
        salesVolume.setOnClickListener(sortClickListener);
        priceUp.setOnClickListener(sortClickListener);
        priceDown.setOnClickListener(sortClickListener);

        switch (sortType) {
            case SYN_SORT:
                synSort.setTextColor(this.getResources().getColor(R.color.appMainColor));
                synSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_province_selected, 0);
                break;
            case SALES_VOLUME:
                salesVolume.setTextColor(this.getResources().getColor(R.color.appMainColor));
                salesVolume.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_province_selected, 0);
                break;
            case PRICE_UP:
                priceUp.setTextColor(this.getResources().getColor(R.color.appMainColor));
                priceUp.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_province_selected, 0);
                break;
            case PRICE_DOWN:
                priceDown.setTextColor(this.getResources().getColor(R.color.appMainColor));
                priceDown.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_province_selected, 0);
                break;
        }

        // Full width, content height and focusable, so it takes input while shown.
        sortPopup = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sortPopup.setTouchable(true);
        sortPopup.setBackgroundDrawable(new ColorDrawable(0x0000));

        // Turns the sort arrow back down however the popup closes, matching the up arrow set when
        // it opened.
        sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                sortText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_search_category_down, 0);
            }
        });

        // The offset from the top is the status bar height plus the title bar and classify bar
        // heights, so the popup lands below those bars.
        Rect frame = new Rect();
        // The top of the visible display frame is taken as the status bar height.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int yOffset = getResources().getDimensionPixelSize(R.dimen.titleBarHeight)
                + getResources().getDimensionPixelSize(R.dimen.mallSearchClassifyHeight);
        // Example: a status bar of 72 px, a title bar of 144 px and a classify bar of 120 px place
        // the popup's top 336 px below the top of the window.
        sortPopup.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, statusBarHeight + yOffset);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = this.getFragmentManager();

        // Pops a fragment back stack entry when there is one, so back closes such a fragment
        // before it leaves the screen.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            finish();
        }
    }

    /**
     * Refreshes regionId from the session address as a side effect, so each caller also updates
     * the region the next search sends, and returns the full address text for the area label.
     */
    private String loadRegionText() {
        regionId = SessionManager.getInstance().getAddress().getAddressIds();
        return SessionManager.getInstance().getAddress().getFullAddress(null);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4096 is the request code the area label passes to SelectProvinceActivity.start; other
        // results are ignored.
        if (requestCode == 4096
                && resultCode == RESULT_OK) {
            SortableItem province = (SortableItem) data.getSerializableExtra("province");
            SortableItem city = (SortableItem) data.getSerializableExtra("city");
            SortableItem area = (SortableItem) data.getSerializableExtra("area");
            SessionManager.getInstance()
                    .setAddress(province.code, province.name, city.code, city.name, area.code, area.name);
            areaText.setText(loadRegionText());
            searchFromInput(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after every return to the screen, refreshing both the area label and regionId; the
        // first search from onCreate is sent before this first runs.
        areaText.setText(loadRegionText());
    }


}
