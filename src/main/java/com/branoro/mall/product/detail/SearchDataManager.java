/*
 * Loads either the search landing data or a page of search results over HTTP GET, and turns the
 * JSON reply into one ProductList. setParams must run before a request is built, because
 * createBaseRequest reads mode and the filter fields to choose the endpoint and the query
 * parameters. parseResponse then reads the same mode to choose which parsers fill the result. The
 * result field is replaced on every parse and shared by the getters, which read it afterwards to
 * classify the page or test its metadata. Mode 0 means the landing index; any other mode means a
 * SKU search.
 */
package com.branoro.mall.product.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.branoro.mall.base.datasource.model.ProductList;
import com.branoro.mall.base.datasource.model.ProductSpec;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.GetRequest;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDataManager extends BaseDataSource {

    /**
     * Holds the last parsed reply and is null until parseResponse or getResult runs; it must be
     * non-null before the parse helpers create Meta objects through it.
     */
    private ProductList result;

    /**
     * 0 selects the landing index request and parser; every other value selects the SKU search
     * request and parser.
     */
    private int mode;
    private String keyword = "";
    private int categoryId;
    private String sortInfo = "";
    private int pageNo;
    /**
     * setParams never changes this, so every search asks for 20 items per page.
     */
    private int pageSize = 20;
    private int inStock;
    private String addrCode;

    private String attrList;

    public SearchDataManager(Context context, DataSourceListener listener) {
        super(context, listener);
        // Called once in the constructor, so it applies to every request this source issues.
        disableCacheWrite();
    }

    /**
     * Builds search metadata from the searchData object; a missing object yields a Meta with
     * default fields rather than null, so result.meta is always set in this mode.
     */
    private ProductList.Meta parseSearchData(JSONObject data) {
        // Meta is an inner class of ProductList, so it is created through the current result,
        // which parseResponse assigns before calling here.
        ProductList.Meta result = this.result.new Meta();
        if (data != null) {
            result.page = data.optInt("nCategoryId");
            result.pageSize = data.optInt("nResetCategoryId");
            result.categoryName = data.optString("defaultCategoryName");
            result.channel = data.optString("searchType");
            result.token = data.optString("defaultKeyword");
            result.status = data.optInt("defaultSearchType");
            // cursor and categoryName are both read from defaultCategoryName.
            result.cursor = data.optString("defaultCategoryName");
            result.locale = data.optString("defaultPlaceholder");
            result.region = data.optString("defaultSearchLink");
            result.sortType = data.optInt("defaultCategoryId");
            result.expireTime = data.optLong("defaultDisSkuId");
            result.itemId = data.optString("defaultItemId");
        }
        return result;
    }

    /**
     * Turns the navigation node list into sections, one per entry in input order, each holding its
     * own list of child categories.
     */
    private List<ProductList.CategorySection> parseCategories(JSONArray vecNavNodeList) throws JSONException {
        List<ProductList.CategorySection> result = new ArrayList<>();
        if (vecNavNodeList != null) {
            for (int i = 0; i < vecNavNodeList.length(); i++) {
                ProductList.CategorySection child = new ProductList.CategorySection();
                // getJSONObject throws JSONException if an entry is not an object, which aborts
                // the whole parse.
                JSONObject obj = vecNavNodeList.getJSONObject(i);
                JSONObject oNodeInfo = obj.optJSONObject("oNodeInfo");
                JSONArray childs = obj.optJSONArray("vecChildNodeList");
                // A node without oNodeInfo is still added to the result and keeps its default id
                // and name.
                if (oNodeInfo != null) {
                    child.id = oNodeInfo.optInt("nNavId");
                    child.name = oNodeInfo.optString("strNavName");
                }
                // When vecChildNodeList is absent, children is not assigned on the section at all,
                // rather than being set to an empty list.
                if (childs != null) {
                    List<ProductList.Category> categories = new ArrayList<>();
                    for (int j = 0; j < childs.length(); j++) {
                        JSONObject child_obj = childs.getJSONObject(j);
                        JSONObject child_oNodeInfo = child_obj.optJSONObject("oNodeInfo");
                        // Child nodes lacking oNodeInfo are skipped, so three children with one
                        // bare node produce two categories.
                        if (child_oNodeInfo != null) {
                            ProductList.Category category = new ProductList.Category();
                            category.name = child_oNodeInfo.optString("strNavName");
                            category.id = child_oNodeInfo.optInt("nNavId");
                            category.level = child_oNodeInfo.optInt("nParentId");
                            category.order = child_oNodeInfo.optInt("nOrder");
                            categories.add(category);
                        }
                    }
                    child.children = categories;
                }
                result.add(child);
            }
        }
        return result;
    }

    /**
     * Reads only the placeholder, link, default category, SKU, keyword and search type keys from
     * the top-level reply used in mode 0; every other Meta field keeps its default.
     */
    private ProductList.Meta parseIndexMeta(JSONObject data) {
        ProductList.Meta result = this.result.new Meta();
        if (data != null) {
            result.locale = data.optString("defaultPlaceholder");
            result.region = data.optString("defaultSearchLink");
            result.sortType = data.optInt("defaultCategoryId");
            result.expireTime = data.optLong("defaultDisSkuId");
            result.token = data.optString("defaultKeyword");
            result.status = data.optInt("defaultSearchType");
        }
        return result;
    }

    /**
     * Maps each SKU entry to a Product in input order; a null or empty array gives an empty list.
     */
    private List<ProductList.Product> parseSkuList(JSONArray vecSkuInfoList) throws JSONException {
        List<ProductList.Product> products = new ArrayList<>();
        if (vecSkuInfoList != null && vecSkuInfoList.length() != 0) {
            for (int i = 0; i < vecSkuInfoList.length(); i++) {
                JSONObject obj = vecSkuInfoList.getJSONObject(i);
                ProductList.Product product = new ProductList.Product();
                product.id = obj.optString("strFiid");
                product.startTime = obj.optLong("lSkuId");
                product.endTime = obj.optLong("lDistributorSkuId");
                product.name = obj.optString("strTitle");
                product.brand = JsonUtils.getUrl(obj,"strPicUrl");
                product.category = obj.optString("strLink");
                product.subtitle = obj.optString("activePresellTag", "");
                product.priceFen = obj.optInt("nSalePrice");
                product.originalPriceFen = obj.optInt("nOriginalPrice");
                product.showOriginalPrice = obj.optInt("nShowOriginalPrice");
                product.inStock = obj.optInt("nInStock");
                product.sales = obj.optInt("nCommentTotalNum");
                product.summary = obj.optString("strModel");
                product.videoUrl = obj.optString("strActiveTag");
                product.tag = obj.optString("strSellingPoint");
                // Tag arrays go through JsonUtils.toStringArray here, while parseGoodsList copies
                // the same kind of arrays by hand.
                product.details = JsonUtils.toStringArray(obj.optJSONArray("arrTag"));
                product.imageUrls = JsonUtils.toStringArray(obj.optJSONArray("arrTagColor"));
                product.unit = JsonUtils.getStringOrNull(obj, "strPresellTag");
                product.shareUrl = JsonUtils.getStringOrNull(obj, "presellProperty");
                product.coverUrl = JsonUtils.getStringOrNull(obj, "presellActive");
                products.add(product);
            }
        }
        return products;
    }

    /**
     * Same Product mapping as parseSkuList, except for the keys used for the distributor SKU id,
     * the title and the count, and the tag arrays are copied element by element.
     */
    private List<ProductList.Product> parseGoodsList(JSONArray data) throws JSONException {
        List<ProductList.Product> products = new ArrayList<>();
        if (data != null && data.length() != 0) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);
                ProductList.Product product = new ProductList.Product();
                product.startTime = obj.optLong("lSkuId");
                product.id = obj.optString("strFiid");
                product.endTime = obj.optLong("lDisSkuId");
                product.name = obj.optString("strDisSkuTitle");
                product.brand = JsonUtils.getUrl(obj,"strPicUrl");
                product.category = obj.optString("strLink");
                product.subtitle = obj.optString("activePresellTag", "");
                product.priceFen = obj.optInt("nSalePrice");
                product.originalPriceFen = obj.optInt("nOriginalPrice");
                product.showOriginalPrice = obj.optInt("nShowOriginalPrice");
                product.inStock = obj.optInt("nInStock");
                product.sales = obj.optInt("nRateCount");
                product.summary = obj.optString("strModel");
                product.videoUrl = obj.optString("strActiveTag");
                product.tag = obj.optString("strSellingPoint");
                product.unit = JsonUtils.getStringOrNull(obj, "strPresellTag");
                product.shareUrl = JsonUtils.getStringOrNull(obj, "presellProperty");
                product.coverUrl = JsonUtils.getStringOrNull(obj, "presellActive");

                JSONArray arrActiveTag = obj.optJSONArray("arrActiveTag");
                // details is not assigned when the array is missing or empty; two tags give a
                // two-element array in input order.
                if (arrActiveTag != null && arrActiveTag.length() > 0) {
                    product.details = new String[arrActiveTag.length()];
                    for (int n = 0; n < arrActiveTag.length(); n++) {
                        product.details[n] = arrActiveTag.optString(n);
                    }
                }

                // imageUrls follows the same rule: it is assigned only for a non-empty array, with
                // one string per element.
                JSONArray arrActiveTagColor = obj.optJSONArray("arrActiveTagColor");
                if (arrActiveTagColor != null && arrActiveTagColor.length() > 0) {
                    product.imageUrls = new String[arrActiveTagColor.length()];
                    for (int n = 0; n < arrActiveTagColor.length(); n++) {
                        product.imageUrls[n] = arrActiveTagColor.optString(n);
                    }
                }

                products.add(product);
            }
        }
        return products;
    }

    /**
     * Reads recommandSearchList from the top-level reply and maps each entry to a Banner in order.
     * A missing or empty list yields an empty result, and a non-object entry throws JSONException.
     */
    private List<ProductList.Banner> parseRecommends(JSONObject data) throws JSONException {
        List<ProductList.Banner> result = new ArrayList<>();
        if (data != null) {
            JSONArray recommands = data.optJSONArray("recommandSearchList");
            if (recommands != null && recommands.length() > 0) {
                for (int i = 0; i < recommands.length(); i++) {
                    JSONObject obj = recommands.getJSONObject(i);
                    ProductList.Banner banner = new ProductList.Banner();
                    banner.id = obj.optString("name");
                    banner.type = obj.optInt("category_id");
                    banner.title = obj.optString("strFiid");
                    banner.order = obj.optInt("dis_sku_id");
                    banner.imageUrl = obj.optString("keyword");
                    banner.status = obj.optInt("search_type");
                    banner.linkUrl = obj.optString("link");
                    banner.target = obj.optString("mtag");
                    result.add(banner);
                }
            }
        }
        return result;
    }

    /**
     * Builds filter groups from vecAttrList, one per entry, each with an all-false selection array
     * matching its option count.
     */
    private List<ProductSpec.SpecGroup> parseSpecGroups(JSONArray vecAttrList) throws JSONException {
        List<ProductSpec.SpecGroup> groups = new ArrayList<>();
        if (vecAttrList != null && vecAttrList.length() != 0) {
            for (int i = 0; i < vecAttrList.length(); i++) {
                JSONObject obj = vecAttrList.getJSONObject(i);
                ProductSpec.SpecGroup group = new ProductSpec.SpecGroup();
                group.id = obj.optInt("nAttrId");
                group.minCount = obj.optInt("nMetaId");
                group.maxCount = obj.optInt("nPAttrId");
                group.order = obj.optInt("nProperty");
                group.name = obj.optString("strName");
                // parseSpecValues never returns null, so the array below can be sized from it: a
                // group with four options gets four flags, and one with no options gets a
                // zero-length array.
                group.values = parseSpecValues(obj.optJSONArray("vecOptions"));

                // 默认没有任何选中项
                group.selectedFlags = new boolean[group.values.size()];
                for (int index = 0; index < group.values.size(); index++) {
                    group.selectedFlags[index] = false;
                }
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * Maps each option object to a SpecValue in input order; null or empty input gives an empty
     * list.
     */
    private List<ProductSpec.SpecValue> parseSpecValues(JSONArray vecOptions) throws JSONException {
        List<ProductSpec.SpecValue> values = new ArrayList<>();
        if (vecOptions != null && vecOptions.length() != 0) {
            for (int i = 0; i < vecOptions.length(); i++) {
                JSONObject obj = vecOptions.getJSONObject(i);
                ProductSpec.SpecValue value = new ProductSpec.SpecValue();
                value.id = obj.optInt("nAttrId");
                value.order = obj.optInt("nOptionId");
                value.value = obj.optString("strName");
                values.add(value);
            }
        }
        return values;
    }

    /**
     * Classifies the loaded page: 0 for the landing index, 1 when the search returned products, 2
     * when it returned none but the meta marks a category, and 3 otherwise. For example, mode 2
     * with no products and a non-category meta gives 3. In a non-zero mode it reads result and
     * result.meta directly, so it must run after parseResponse.
     */
    public int getPageType() {
        if (mode == 0) {
            return 0;
        } else if (result.products != null && result.products.size() > 0) {
            return 1;
        } else if (result.meta.isCategory()) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Stores the inputs for the next createBaseRequest and parseResponse. Both read these fields,
     * so changing mode between building a request and parsing its reply would parse the reply with
     * the other branch.
     */
    public void setParams(int mode, String keyword, int categoryId, String sortInfo,
                          int page, int instock, String addrCode, String attrList) {
        this.mode = mode;
        this.keyword = keyword;
        this.categoryId = categoryId;
        this.sortInfo = sortInfo;
        this.pageNo = page;
        this.inStock = instock;
        this.addrCode = addrCode;
        this.attrList = attrList;
    }

    @Override
    protected void parseResponse(String rawData) throws JSONException {
        // Throws JSONException if rawData is not a JSON object, before any field is changed.
        JSONObject jsonObject = new JSONObject(rawData);
        int errorCode = JsonUtils.getErrorCode(jsonObject);
        String errorMessage = JsonUtils.getErrorMessage(jsonObject);
        // The error code and message are recorded before the body is parsed, and parsing continues
        // whatever the code is.
        setResultCode(errorCode);
        setLoadKey(errorMessage);

        // A fresh ProductList is assigned first because the Meta helpers create Meta through
        // this.result; the fields of the other mode stay at their defaults.
        result = new ProductList();
        if (mode == 0) {
            result.meta = parseIndexMeta(jsonObject);
            result.banners = parseRecommends(jsonObject);
            // In both modes the goods or SKU list is stored in products; categories holds the
            // navigation sections.
            result.products = parseGoodsList(jsonObject.optJSONArray("goodsList"));
        } else {
            // total and keyword come from the top level and the rest from nested objects and
            // arrays; any missing one gives defaults or empty lists.
            result.total = jsonObject.optInt("total");
            result.keyword = jsonObject.optString("outReserve");
            result.meta = parseSearchData(jsonObject.optJSONObject("searchData"));
            result.categories = parseCategories(jsonObject.optJSONArray("vecNavNodeList"));
            result.specs = parseSpecGroups(jsonObject.optJSONArray("vecAttrList"));
            result.products = parseSkuList(jsonObject.optJSONArray("vecSkuInfoList"));
        }
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        GetRequest request;
        if (mode == 0) {
            String url = UrlUtils.buildApiUrl("/midea_app/search/search_index");
            request = new GetRequest(url);
        } else {
            String url = UrlUtils.buildApiUrl("/midea_app/search/search_sku");
            request = new GetRequest(url);

            // Optional filters are sent only when set: empty or null strings and a categoryId of 0
            // or less are dropped. For example, keyword "tv" with categoryId 0 and every other
            // string empty sends keyword, pageno, pagesize and is_instock only.
            if (!TextUtils.isEmpty(keyword)) {
                request.addParam("keyword", keyword);
            }
            if (categoryId > 0) {
                request.addParam("category_id", categoryId);
            }
            if (!TextUtils.isEmpty(sortInfo)) {
                request.addParam("str_sort_info", sortInfo);
            }
            if (!TextUtils.isEmpty(addrCode)) {
                request.addParam("addr_code", addrCode);
            }
            if (!TextUtils.isEmpty(attrList)) {
                request.addParam("attr_list", attrList);
            }
            // The paging values and the stock flag are always sent, even when they are 0.
            request.addParam("pageno", pageNo);
            request.addParam("pagesize", pageSize);
            request.addParam("is_instock", inStock);
        }

        return request;
    }

    public int getCategoryId() {
        return categoryId;
    }

    /**
     * Never returns null: before any parse it creates and keeps an empty ProductList, which a
     * later parse replaces.
     */
    public ProductList getResult() {
        if (result == null) {
            result = new ProductList();
        }
        return result;
    }

    public boolean isFullPage() {
        // True only after a parse whose meta page is positive and equal to its pageSize: for
        // example, 3 and 3 gives true, and 0 and 0 gives false.
        return result != null && result.meta.page > 0 && result.meta.page == result.meta.pageSize;
    }

    public boolean hasLocaleAndRegion() {
        // Both locale and region must be non-empty. It dereferences result, so call it only after
        // parseResponse or getResult has run.
        return result.meta != null && !TextUtils.isEmpty(result.meta.locale)
                && !TextUtils.isEmpty(result.meta.region);
    }
}
