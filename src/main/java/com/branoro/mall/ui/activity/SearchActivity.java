/*
 * Runs a product search screen for a keyword and an optional category, and shows the results in
 * one of two lists. onCreate binds the views, attaches the listeners, then initData builds a
 * ScreenOutDataSource, reads the launch extras and starts the first search. Every search copies
 * the activity's state fields (mode, keyword, category, brand, page, price, region, filters) into
 * the data source and starts a network load. The show methods then read whatever result the data
 * source holds and fill either the default panel (products plus brands) or the filtered panel
 * (products only). The region comes from the "address" SharedPreferences, which
 * SelectProvinceActivity also reads.
 */
package com.branoro.mall.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.datasource.AreaDataSource;
import com.branoro.mall.datasource.ScreenOutDataSource;
import com.branoro.mall.datasource.core.DataCallback;
import com.branoro.mall.datasource.core.LoadType;
import com.branoro.mall.datasource.model.Area;
import com.branoro.mall.datasource.model.FilterGroup;
import com.branoro.mall.datasource.model.FilterOption;
import com.branoro.mall.tracker.PageTracker;
import com.branoro.mall.util.ScreenUtils;
import com.branoro.mall.ui.adapter.SearchProductAdapter;
import com.branoro.mall.ui.common.BaseActivity;
import com.branoro.mall.ui.fragment.JsHandler;
import com.branoro.mall.ui.fragment.LoadErrorFragment;
import com.branoro.mall.ui.fragment.LoadingDataFragment;
import com.branoro.mall.ui.fragment.ScreenOutCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索列表
 * 
 */
public class SearchActivity extends BaseActivity {

    static final String TAG = SearchActivity.class.getSimpleName();

    /**
     * Fields without the private modifier can be read and changed by the listener and callback
     * objects this activity passes itself to, because those classes sit in the same package.
     */
    EditText searchText;
    View clearButton;
    private View hasResultLayout;
    private View noResultLayout;
    private View defaultResultLayout;
    RecyclerView searchResultList;
    private RecyclerView defaultResultList;
    TextView sortTextView; // 排序
    private TextView areaTextView; // 选择地区
    private TextView selectTextView; // 限定搜索
    private TextView noResultTipView;

    /**
     * Created once in initData, and reused by every search through setSearchParams followed by
     * load.
     */
    ScreenOutDataSource dataSource;
    List dataList;

    /**
     * Set to 0 when there is no category and to 2 when there is one, and forced to 0 for a banner
     * link that carries a keyword; it is passed as the first search parameter.
     */
    int searchMode;

    /**
     * Each list holds the pages loaded so far for its panel, and is cleared only when a result
     * arrives with pageNo equal to 1.
     */
    private List defaultItems;
    private List searchItems;

    SearchProductAdapter defaultAdapter;
    SearchProductAdapter searchAdapter;

    LinearLayoutManager defaultLayoutManager;
    LinearLayoutManager searchLayoutManager;

    /**
     * Stays 0 when the launch intent has no "categoryId" extra, because 0 is the default passed to
     * getIntExtra.
     */
    int categoryId; // 有分类时才有
    /**
     * Never null after search runs, because a null or empty keyword is replaced with "".
     */
    String keyword = "";
    boolean searching = false;
    /**
     * The show methods treat page 1 as a new result set and any other page as more rows to append;
     * search itself never resets this value.
     */
    int pageNo = 1;
    /**
     * Values 0 to 3 pick which sort-popup entry is highlighted; any other value highlights none.
     */
    int sortType;
    String brandId = "";
    String filters;
    boolean bannerLink = false;
    int priceFilter = 0;

    PopupWindow sortPopup;
    /**
     * Filled by resolveRegionName as comma-joined province, city and area ids, and sent with every
     * search.
     */
    private String regionCode;

    // 拼接已选的限定条件，格式为 名称1:内容1|内容2,名称2:内容1
    private String formatFilters(List list) {
        if (list != null && list.size() != 0) {
            StringBuffer result = new StringBuffer("");
            int index = 0;
            for (FilterGroup filter : (List<FilterGroup>) list) {
                StringBuffer buffer = new StringBuffer("");
                int selectcount = 0;
                for (int i = 0; i < filter.checked.length; i++) {
                    boolean isSelected = filter.checked[i];
                    if (isSelected) {
                        selectcount++;
                        if (selectcount > 1) {
                            buffer.append("|");
                        }
                        buffer.append(((FilterOption) filter.options.get(i)).value);

                    }
                }
                if (selectcount > 0) {
                    index++;
                    if (index > 1) {
                        result.append(",");
                    }
                    result.append(filter.name).append(":").append(buffer);
                }
            }
            return result.toString();

        } else {
            return "";
        }
    }

    /**
     * Field initializers run before onCreate, so this callback already exists when initData hands
     * it to the data source.
     */
    private DataCallback dataCallback = new SearchDataCallback(this);

    /**
     * Passes only the category, so initData takes the keyword from the search box.
     */
    public static void start(Context context, int categoryId) {

        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("categoryId", categoryId);
        context.startActivity(intent);
    }

    /**
     * The IS_BANNER_LINK flag makes initData search with the KEYWORD extra instead of the box
     * text.
     */
    public static void startWithKeyword(Context context, int categoryId,
            String keyword) {

        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("KEYWORD", keyword);
        intent.putExtra("IS_BANNER_LINK", true);
        context.startActivity(intent);
    }

    /**
     * Trims the box text before searching, so "  tv " is searched as "tv".
     */
    private void searchFromInput(boolean isSortOrFilter) {
        keyword = searchText.getText().toString().trim();
        search(isSortOrFilter, keyword);
    }

    /**
     * When isSortOrFilter is true, the loading fragment is skipped and the current list stays on
     * screen while new data loads. The caller must set pageNo, sortType and filters before calling
     * this. Example: search(false, null) stores "" as the keyword, shows the loading fragment and
     * starts a network load.
     */
    private void search(boolean isSortOrFilter, String keyword) {
        this.keyword = keyword;
        if (TextUtils.isEmpty(this.keyword))
            this.keyword = "";
        ScreenUtils.hideSoftInput(this, searchText);

        PageTracker.trackEvent(SearchActivity.class, "SEARCH");
        if (!isSortOrFilter)
            LoadingDataFragment.showFragment(SearchActivity.this,
                    R.id.contentLayout);
        searching = true;
        // The data source gets every parameter from the current fields, so stale values such as
        // brandId or pageNo carry over into each new request.
        dataSource.setSearchParams(searchMode, this.keyword, categoryId, brandId, pageNo,
                priceFilter, regionCode, filters);
        dataSource.load(LoadType.Network);
    }

    private void initData() {

        // Must be built before the search calls further down, which dereference dataSource.
        dataSource = new ScreenOutDataSource(this, dataCallback);

        categoryId = getIntent().getIntExtra("categoryId", 0);
        String keywordStr = getIntent().getStringExtra("KEYWORD");
        boolean isBannerLink = getIntent().getBooleanExtra("IS_BANNER_LINK", false);

        defaultItems = new ArrayList<>();
        searchItems = new ArrayList<>();

        defaultLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        searchLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);

        // Each RecyclerView gets its own LinearLayoutManager, because one manager cannot be
        // attached to two RecyclerViews.
        defaultResultList.setLayoutManager(defaultLayoutManager);
        searchResultList.setLayoutManager(searchLayoutManager);

        defaultAdapter = new SearchProductAdapter();
        searchAdapter = new SearchProductAdapter();
        defaultResultList.setAdapter(defaultAdapter);
        searchResultList.setAdapter(searchAdapter);
        defaultResultList.addOnScrollListener(defaultScrollListener);
        searchResultList.addOnScrollListener(searchScrollListener);

        // resolveRegionName also sets regionCode, so this must run before the first search below,
        // or the search would go out with a null region.
        areaTextView.setText(resolveRegionName());

        // 根据分类确定初始模式
        if (categoryId == 0)
            searchMode = 0;
        else
            searchMode = 2;
        // A normal launch searches with whatever the text box holds.
        if (!isBannerLink)
            searchFromInput(false);
        else {
            // Example: a banner launch with keyword "fan" and categoryId 5 switches the mode from
            // 2 to 0. With an empty keyword the mode stays 2 and the search is by category.
            if (!TextUtils.isEmpty(keywordStr))
                searchMode = 0;
            searchText.setText(keywordStr);
            search(false, keywordStr);
        }

        // 默认显示综合排序
        sortTextView.setText(R.string.search_order_synthesize_sort);
    }

    /**
     * Must run before initListeners and initData, because both dereference these fields.
     */
    private void initViews() {
        searchText = (EditText) findViewById(R.id.viewSearchText);
        clearButton = findViewById(R.id.viewCleanButton);
        hasResultLayout = findViewById(R.id.hasResultLayout);
        noResultLayout = findViewById(R.id.noResultLayout);
        defaultResultLayout = findViewById(R.id.defaultResultLayout);
        searchResultList = (RecyclerView) findViewById(R.id.searchResultList);
        defaultResultList = (RecyclerView) findViewById(R.id.defaultResultList);
        sortTextView = (TextView) findViewById(R.id.orderSortText);
        areaTextView = (TextView) findViewById(R.id.orderAreaText);
        selectTextView = (TextView) findViewById(R.id.orderSelectText);
        noResultTipView = (TextView) findViewById(R.id.noResultTipText);
    }

    private View.OnClickListener clickListener = new SearchBarClickListener(this);

    /**
     * Shows the default panel and hides the filtered one. Products are appended when not null, and
     * the brands and pageNo go to the adapter. A new item click listener is built on every call.
     */
    final void showProductResults() {
        hasResultLayout.setVisibility(View.GONE);
        defaultResultLayout.setVisibility(View.VISIBLE);
        if (pageNo == 1) {
            defaultItems.clear();

        }
        if (dataSource.getResult().products != null) // 如果存在
            defaultItems.addAll(dataSource.getResult().products);
        List brandlist = dataSource.getResult().brands;
        defaultAdapter.setData(defaultItems, brandlist, pageNo);
        defaultAdapter.setOnItemClickListener(new DefaultResultItemClickListener(this));
    }

    /**
     * Same paging rule as showProductResults, but for the filtered list. Brands are always passed
     * as null here, so this panel never shows them.
     */
    final void showFilteredResults() {
        noResultLayout.setVisibility(View.GONE);
        searchResultList.setVisibility(View.VISIBLE);
        defaultResultLayout.setVisibility(View.GONE);
        hasResultLayout.setVisibility(View.VISIBLE);
        if (pageNo == 1) {
            searchItems.clear();
        }
        if (dataSource.getResult().products != null) // 如果存在
            searchItems.addAll(dataSource.getResult().products);
        searchAdapter.setData(searchItems, null, pageNo);
    }

    /**
     * Neither no-result method clears the item lists; they only switch visibility and the tip
     * text.
     */
    final void showNoResult() {
        hasResultLayout.setVisibility(View.VISIBLE);
        defaultResultLayout.setVisibility(View.GONE);
        noResultLayout.setVisibility(View.VISIBLE);
        searchResultList.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(keyword)) {
            SpannableString spanString = new SpannableString(getString(
                    R.string.search_no_result_tip, keyword));
            // 高亮提示中的关键词
            spanString.setSpan(new ForegroundColorSpan(getResources().getColor(
                    R.color.product_price_color)), 6, 6 + keyword.length() + 2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            noResultTipView.setText(spanString);
        } else {
            noResultTipView.setText(getString(R.string.search_no_result_tip2));
        }
    }

    /**
     * Always shows the generic tip, even when a keyword is set.
     */
    final void showNoResultWithoutKeyword() {
        defaultResultLayout.setVisibility(View.GONE);
        hasResultLayout.setVisibility(View.VISIBLE);
        noResultLayout.setVisibility(View.VISIBLE);
        noResultTipView.setText(getString(R.string.search_no_result_tip2));
        searchResultList.setVisibility(View.GONE);
    }

    private RecyclerView.OnScrollListener defaultScrollListener = new DefaultResultScrollListener(this);

    private RecyclerView.OnScrollListener searchScrollListener = new SearchResultScrollListener(this);

    private View.OnClickListener sortClickListener = new OrderBarClickListener(this);

    JsHandler fragmentListener = new SearchJsHandler(this);

    private View.OnClickListener popupClickListener = new SortPopupClickListener(this);

    /**
     * Inflates a fresh popup layout on every call. All four sort entries share popupClickListener,
     * and only the entry matching sortType is recoloured and given the check drawable.
     */
    final void showSortPopup() {
        // 构造排序弹出框
        View layout = LayoutInflater.from(this).inflate(
                R.layout.layout_syn_sort_popup_window, null);

        TextView viewSearchSynthesize = (TextView) layout
                .findViewById(R.id.viewSearchSynthesize); // 综合
        TextView viewSalesVolume = (TextView) layout
                .findViewById(R.id.viewSalesVolume); // 销量
        TextView viewPriceUp = (TextView) layout.findViewById(R.id.viewPriceUp);
        TextView viewPriceDown = (TextView) layout
                .findViewById(R.id.viewPriceDown);

        viewSearchSynthesize.setOnClickListener(popupClickListener);
        viewSalesVolume.setOnClickListener(popupClickListener);
        viewPriceUp.setOnClickListener(popupClickListener);
        viewPriceDown.setOnClickListener(popupClickListener);
        switch (sortType) {
            case 0:
                viewSearchSynthesize.setTextColor(getResources().getColor(
                        R.color.appMainColor));
                viewSearchSynthesize
                        .setCompoundDrawablesWithIntrinsicBounds(0,
                                0, R.drawable.select_province_selected, 0);
                break;
            case 1:
                viewSalesVolume.setTextColor(getResources().getColor(
                        R.color.appMainColor));
                viewSalesVolume
                        .setCompoundDrawablesWithIntrinsicBounds(0,
                                0, R.drawable.select_province_selected, 0);
                break;
            case 2:
                viewPriceUp.setTextColor(getResources().getColor(
                        R.color.appMainColor));
                viewPriceUp.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.select_province_selected, 0);
                break;
            case 3:
                viewPriceDown.setTextColor(getResources().getColor(
                        R.color.appMainColor));
                viewPriceDown.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.select_province_selected, 0);
                break;
            default:
                break;
        }

        // Built as focusable. The transparent background drawable is what lets touches outside the
        // popup dismiss it.
        sortPopup = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, true);
        sortPopup.setTouchable(true);
        sortPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        sortPopup.setOnDismissListener(new SortPopupDismissListener(this));
        // The y offset is the top of the visible frame plus the title bar and classify bar
        // heights. Example: top 50, heights 96 and 88 give an offset of 234 px.
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int headHeight = getResources().getDimensionPixelSize(
                R.dimen.titleBarHeight)
                + getResources().getDimensionPixelSize(
                        R.dimen.mallSearchClassifyHeight);

        sortPopup.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0,
                rect.top + headHeight);
    }

    ScreenOutCallback fragmentSelectListener = new SearchScreenOutCallback(this);

    /**
     * Returns the city name plus the area name; the province name is left out. It also sets
     * regionCode as a side effect. Example: saved ids "1", "2", "3" give regionCode "1,2,3".
     */
    private String resolveRegionName() {
        String regionName;
        SharedPreferences sharedPreferences = getSharedPreferences("address",
                Context.MODE_PRIVATE);
        String provinceId = sharedPreferences.getString("provinceId", "");
        String provinceName = "";
        String cityId = "";
        String cityName = "";
        String areaId = "";
        String areaName = "";

        // Only provinceId decides whether an address was saved. Keys that are missing fall back to
        // "", so a saved province with no city gives "1,,".
        if (!TextUtils.isEmpty(provinceId)) {
            // 已选择地址
            provinceName = sharedPreferences.getString("provinceName", "");
            cityId = sharedPreferences.getString("cityId", "");
            cityName = sharedPreferences.getString("cityName", "");
            areaId = sharedPreferences.getString("areaId", "");
            areaName = sharedPreferences.getString("areaName", "");
            regionCode = provinceId + "," + cityId + "," + areaId;
            regionName = cityName + areaName;
        } else {
            // 尚未选择地址
            String defaultProvince = getResources().getString(
                    R.string.product_detail_default_province);
            String defaultCity = getResources().getString(
                    R.string.product_detail_default_city);
            String defaultArea = getResources().getString(
                    R.string.product_detail_default_area);

            // 查找默认省市区
            AreaDataSource dataSource = App.getInstance().getAreaDataSource();
            regionCode = dataSource.getAreaIds(defaultProvince, defaultCity, defaultArea,
                    ",");
            regionName = defaultCity + defaultArea;
        }

        return regionName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this request code with RESULT_OK is handled. The "province", "city" and "area" keys
        // match the ones SelectProvinceActivity.setResultAndFinish writes.
        if (requestCode == 0x1000 && resultCode == RESULT_OK) {
            Area pa = (Area) data.getSerializableExtra("province");
            Area ca = (Area) data.getSerializableExtra("city");
            Area aa = (Area) data.getSerializableExtra("area");

            // 将地址保存到SharedPreferences
            SharedPreferences sharedPreferences = getSharedPreferences(
                    "address", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("provinceId", pa.id);
            editor.putString("provinceName", pa.name);
            editor.putString("cityId", ca.id);
            editor.putString("cityName", ca.name);
            editor.putString("areaId", aa.id);
            editor.putString("areaName", aa.name);
            // apply updates the in-memory preferences right away, so resolveRegionName below
            // already reads the new ids and refreshes regionCode before the new search.
            editor.apply();

            areaTextView.setText(resolveRegionName());
            // 刷新数据
            pageNo = 1;
            searchFromInput(false);
        }
    }

    @Override
    public void onBackPressed() {
        // While the error fragment is showing, or the loading check holds, the page closes
        // directly instead of popping the fragment back stack.
        if (LoadErrorFragment.isShowing() || LoadingDataFragment.isLoaded()) {
            this.finish();
            return;
        }
        // 返回栈中有Fragment时先弹出，否则关闭页面
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews looks up views, and the listeners are
        // attached before initData starts the first search.
        this.setContentView(R.layout.activity_search);
        ScreenUtils.initWindow(this);
        initViews();
        initListeners();

        initData();
    }

    private void initListeners() {
        findViewById(R.id.viewSearch).setOnClickListener(clickListener);
        findViewById(R.id.viewBackButton).setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        searchText.setOnEditorActionListener(new SearchEditorActionListener(this));
        searchText.addTextChangedListener(new SearchTextWatcher(this));
        sortTextView.setOnClickListener(sortClickListener);
        areaTextView.setOnClickListener(sortClickListener);
        selectTextView.setOnClickListener(sortClickListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the page leaves the foreground.
        ScreenUtils.hideSoftInput(this, searchText);
    }
}
