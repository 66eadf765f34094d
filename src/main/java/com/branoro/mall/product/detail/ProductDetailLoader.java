/*
 * Fetches one item's detail from the get_detail_by_itemid endpoint and turns the JSON reply into a
 * ProductGroup. createBaseRequest builds the request from itemId, flag and, when addrMode is 2,
 * the address pair. parseResponse takes the reply body, records the result code and message, and
 * calls parseDetail. parseDetail fills the group-level fields and delegates to parseActiveList,
 * parseSkuMap and parseTrial, and parseSkuMap runs the per-SKU helpers on each entry. The parsed
 * group is kept in detail and read back through createRequest.
 */
package com.branoro.mall.product.detail;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.base.datasource.request.AbsoluteUrlRequest;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.ActivityParser;
import com.branoro.mall.base.datasource.utils.JsonUtils;
import com.branoro.mall.product.model.ProductAttribute;
import com.branoro.mall.product.model.ProductDetail;
import com.branoro.mall.product.model.ProductGroup;
import com.branoro.mall.product.model.ProductOption;
import com.branoro.mall.product.model.ProductOtherActive;
import com.branoro.mall.product.model.ProductSeller;
import com.branoro.mall.product.model.ProductSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情数据
 */
public class ProductDetailLoader extends BaseDataSource
{
    private static final String TAG = ProductDetailLoader.class.getSimpleName();

    /**
     * Item id sent as the itemid parameter; it is set in the constructor and replaced by
     * saveResponseQuietly.
     */
    private String itemId;

    /**
     * Sent as the flag parameter on every request; stays 0 until setFlag is called.
     */
    private int flag;

    /**
     * Address code and text, sent as addr_code and addr_text only when addrMode is 2; both stay
     * null until setAddress is called.
     */
    private String addrCode;
    private String addrText;

    /**
     * Starts at 1, so the address parameters are left off unless setAddrMode(2) is called before
     * the request is built.
     */
    private int addrMode = 1;

    /**
     * Result of the latest parseResponse; null before any reply and after a reply without a data
     * object.
     */
    private ProductGroup detail;

    public ProductDetailLoader(Context context, DataSourceListener listener, String itemId)
    {
        super(context, listener);
        this.itemId = itemId;
    }

    /**
     * Maps the data object onto a new ProductGroup, or returns null when response is null.
     * productInfo, addrStateText and lDisSkuId are required, because getJSONObject, getString and
     * getLong throw JSONException when a key is missing. The remaining fields use opt lookups and
     * fall back to 0, false, an empty string or null.
     */
    private ProductGroup parseDetail(JSONObject response) throws JSONException
    {
        ProductGroup detail = null;

        if (response != null)
        {
            detail = new ProductGroup();

            JSONObject jsonData = response.getJSONObject("productInfo");
            detail.title = jsonData.getString("addrStateText");
            detail.defaultKey = jsonData.getLong("lDisSkuId");
            detail.count = jsonData.optInt("nState");          /* sku state */
            detail.enabled = jsonData.optBoolean("isOfficial");  /* isOfficial */

            /* strSpecDict */
            {
                // strSpecDict holds a JSON object encoded as a string. It must be present and
                // non-empty here, because optString yields an empty string for a missing key and
                // new JSONObject then throws.
                String strSpecDict = jsonData.optString("strSpecDict");
                // The regex matches a single backslash, so every backslash is dropped: a stored
                // {\"colorName\":[...]} becomes {"colorName":[...]} and can be parsed.
                strSpecDict = strSpecDict.replaceAll("\\\\", "");
                JSONObject jsonSpecDict = new JSONObject(strSpecDict);
                detail.tags = parseStringList(jsonSpecDict.optJSONArray("colorName"));  /* colorName */
                detail.images = parseStringList(jsonSpecDict.optJSONArray("specName")); /* specName */
            }

            // Always a list; it is empty when activeList is absent.
            detail.options = parseActiveList(jsonData.optJSONArray("activeList"));

            // Null rather than empty when mapwxskuinfo is absent or has no keys.
            detail.productsById = parseSkuMap(jsonData.optJSONObject("mapwxskuinfo"));

            // trialDetail is read from the data object itself, not from productInfo.
            detail.seller = parseTrial(response.optJSONObject("trialDetail"));
        }

        return detail;
    }

    /**
     * Builds one ProductOption per activeList entry, in array order; an absent array gives an
     * empty list rather than null.
     */
    private List<ProductOption> parseActiveList(JSONArray jsonActiveList)
    {
        List<ProductOption> results = new ArrayList<>();

        if (jsonActiveList != null)
        {
            for (int i = 0; i < jsonActiveList.length(); i++)
            {
                JSONObject jsonActive = jsonActiveList.optJSONObject(i);

                ProductOption option = new ProductOption();
                option.sortIndex = jsonActive.optInt("activeItemId");
                option.name = jsonActive.optString("activeItemNameShort");
                option.value = jsonActive.optString("activeItemName");
                option.unit = jsonActive.optString("activeItemTitle");
                option.code = jsonActive.optString("activeItemDesc");
                option.icon = jsonActive.optString("activeItemUrl");

                results.add(option);
            }
        }

        return results;
    }

    /**
     * Uses the same backslash stripping as parseDetail, but a null or empty string is skipped
     * instead of parsed, and both keys are read as plain strings. Malformed text still throws
     * JSONException.
     */
    private void parseSpecDict(ProductDetail sku, String strSpecDict) throws JSONException
    {
        if (sku != null && strSpecDict != null && strSpecDict.length() >= 1)
        {
            strSpecDict = strSpecDict.replaceAll("\\\\", "");

            JSONObject jsonSpecDict = new JSONObject(strSpecDict);
            sku.description = jsonSpecDict.optString("colorName");
            sku.remark = jsonSpecDict.optString("specName");
        }
    }

    /**
     * Appends one ProductAttribute per picture entry and creates the list on first use, so a SKU
     * without vecPicInfoList keeps attributes null. Each entry must be an object, or getJSONObject
     * throws.
     */
    private void parseAttributes(ProductDetail sku, JSONArray jsonPicInfos) throws JSONException
    {
        if (sku != null && jsonPicInfos != null && jsonPicInfos.length() >= 1)
        {
            /* vecPicInfoList */
            if (sku.attributes == null)
            {
                sku.attributes = new ArrayList<>();
            }

            for (int i = 0; i < jsonPicInfos.length(); i++)
            {
                JSONObject jsonPicInfo = jsonPicInfos.getJSONObject(i);

                ProductAttribute attribute = new ProductAttribute();
                attribute.key = jsonPicInfo.optString("strLocalPicRelativePath");              /* strLocalPicRelativePath */
                sku.attributes.add(attribute);
            }
        }
    }

    /**
     * Adds one ProductSpec per vecAttrdic entry; the spec's value is the entry's option names
     * joined by commas.
     */
    private void parseSpecs(ProductDetail sku, JSONObject jsonWxNavExInfo) throws JSONException
    {
        if (sku != null && jsonWxNavExInfo != null && jsonWxNavExInfo.length() >= 1)
        {
            /* oWxNavExInfo */
            JSONArray jsonVecAttrdic = jsonWxNavExInfo.optJSONArray("vecAttrdic");
            if (jsonVecAttrdic != null)
            {
                if (sku.specs == null)
                {
                    sku.specs = new ArrayList<>();
                }

                for (int i = 0; i < jsonVecAttrdic.length(); i++)
                {
                    JSONObject jsonItem = jsonVecAttrdic.getJSONObject(i);

                    ProductSpec spec = new ProductSpec();
                    spec.name = jsonItem.optString("strName");

                    StringBuilder strOptions = new StringBuilder();
                    JSONArray jsonVecOptions = jsonItem.optJSONArray("vecOptions");
                    // The null check sits in the loop condition, so a spec without vecOptions gets
                    // an empty value.
                    for (int k = 0; jsonVecOptions != null && k < jsonVecOptions.length(); k++)
                    {
                        strOptions.append(jsonVecOptions.getJSONObject(k).optString("strName"));
                        // A comma goes between names only, never after the last one: options Red
                        // and Blue give "Red,Blue", and a single option gives just its name.
                        if (k < jsonVecOptions.length() - 1)
                        {
                            strOptions.append(",");
                        }
                    }

                    spec.value = strOptions.toString();
                    sku.specs.add(spec);
                }
            }
        }
    }

    /**
     * Builds the SKU map keyed by the numeric id in each JSON key. Every key must parse as a long,
     * or Long.parseLong throws NumberFormatException, which is not a JSONException. Each value
     * must be an object. Returns null when the object is absent or empty.
     */
    private HashMap<Long, ProductDetail> parseSkuMap(JSONObject jsonSkuMap) throws JSONException
    {
        HashMap<Long, ProductDetail> skuMap = null;

        if (jsonSkuMap != null && jsonSkuMap.length() >= 1)
        {
            skuMap = new HashMap<>();

            Iterator<String> keyIterator = jsonSkuMap.keys();
            while (keyIterator.hasNext())
            {
                String key = keyIterator.next();
                JSONObject jsonItem = jsonSkuMap.getJSONObject(key);

                ProductDetail sku = new ProductDetail();
                // The JSON key, not a field of the entry, becomes productId and the map key: key
                // "1001" gives 1001.
                sku.productId = Long.parseLong(key);
                sku.shopId = jsonItem.optLong("lSkuid");                         /* lSkuid */
                sku.brandId = jsonItem.optLong("lDistributorId");                /* lDistributorId */
                sku.categoryId = jsonItem.optLong("lCategoryId");                /* lCategoryId */
                sku.price = jsonItem.optLong("lSkuProperty");                    /* lSkuProperty */

                sku.title = jsonItem.optString("strDisSkuTitle");                /* strDisSkuTitle */
                sku.imageUrl = JsonUtils.getStringOrNull(jsonItem, "strPromoTitle");     /* strPromoTitle */
                sku.skuCode = JsonUtils.getStringOrNull(jsonItem, "strPromoUrl");        /* strPromoUrl */
                // Strips every carriage return and line feed, so "a\r\nb" becomes "ab".
                sku.subtitle = jsonItem.optString("strSellingPoint").replaceAll("\r|\n", ""); /* strSellingPoint */
                sku.limit = jsonItem.optInt("nOriginalPrice");                   /* nOriginalPrice */
                sku.marketPrice = jsonItem.optLong("lDisPrice");                 /* lDisPrice */
                sku.type = jsonItem.optInt("nCalStock");                         /* nCalStock */
                sku.status = jsonItem.optInt("nQuotaNum");                       /* nQuotaNum */
                sku.createTime = jsonItem.optInt("nPcPrice");                    /* nPcPrice */
                sku.updateTime = jsonItem.optInt("nMobilePrice");                /* nMobilePrice */

                sku.brandName = JsonUtils.getStringOrNull(jsonItem, "strFsid");   /* strFsid */
                sku.categoryName = JsonUtils.getStringOrNull(jsonItem, "strFiid");/* strFiid */

                /* oActiveInfo */
                sku.activeInfo = ActivityParser.parseActivity(jsonItem.optJSONObject("oActiveInfo"));

                // Each helper writes its own fields of sku and does nothing when its input is
                // absent or empty, so the order of these calls does not change the result.
                parseSpecDict(sku, jsonItem.optString("strSpec"));
                parsePackage(sku, jsonItem.optJSONObject("oWxoPkgInfo"));
                parseBrandInfo(sku, jsonItem.optJSONObject("oWxoskubasic"));
                parseAttributes(sku, jsonItem.optJSONArray("vecPicInfoList"));
                parseImages(sku, jsonItem.optJSONObject("strCommodityDetail"));
                parseSpecs(sku, jsonItem.optJSONObject("oWxNavExInfo"));
                parseOtherActives(sku, jsonItem.optJSONArray("vecOtherActives"));

                skuMap.put(sku.productId, sku);
            }
        }

        return skuMap;
    }

    /**
     * Copies each element as a string, in order; an absent array gives an empty list.
     */
    private List<String> parseStringList(JSONArray jsonStringList) throws JSONException
    {
        List<String> results = new ArrayList<>();

        if (jsonStringList != null)
        {
            for (int i = 0; i < jsonStringList.length(); i++)
            {
                results.add(jsonStringList.getString(i));
            }
        }

        return results;
    }

    /**
     * Only the first vecOtherActives element is read and later ones are ignored. otherActive stays
     * unset when the array is missing or empty.
     */
    private void parseOtherActives(ProductDetail sku, JSONArray jsonVecOtherActives) throws JSONException
    {
        /* vecOtherActives */
        if (jsonVecOtherActives != null && jsonVecOtherActives.length() >= 1 && sku != null)
        {
            JSONObject jsonItem = jsonVecOtherActives.getJSONObject(0);

            ProductOtherActive otherActive = new ProductOtherActive();
            otherActive.activeType = jsonItem.optInt("nActiveType");       /* nActiveType */
            // Both times are multiplied by 1000, so 1500 becomes 1500000; a missing key stays 0.
            otherActive.startTime = jsonItem.optLong("lStartTime") * 1000; /* lStartTime */
            otherActive.endTime = jsonItem.optLong("lEndTime") * 1000;     /* lEndTime */
            otherActive.preLockStock = jsonItem.optLong("lPreLockStock");  /* lPreLockStock */
            sku.otherActive = otherActive;
        }
    }


    /**
     * Copies the package fields when oWxoPkgInfo has at least one key; absent keys become 0 or an
     * empty string.
     */
    private void parsePackage(ProductDetail sku, JSONObject jsonPackage)
    {
        /* oWxoPkgInfo */
        if (sku != null && jsonPackage != null && jsonPackage.length() >= 1)
        {
            sku.createdAt = jsonPackage.optLong("lNetHeight");           /* lNetHeight */
            sku.startTime = jsonPackage.optLong("lNetLength");           /* lNetLength */
            sku.publishTime = jsonPackage.optLong("lNetWeight");         /* lNetWeight */
            sku.endTime = jsonPackage.optLong("lNetWidth");              /* lNetWidth */
            sku.minQuota = jsonPackage.optLong("lPkgHeight");            /* lPkgHeight */
            sku.sortOrder = jsonPackage.optLong("lPkgLength");           /* lPkgLength */
            sku.stockCount = jsonPackage.optLong("lPkgWeight");          /* lPkgWeight */
            sku.maxQuota = jsonPackage.optLong("lPkgWidth");             /* lPkgWidth */
            sku.unit = jsonPackage.optString("strPackageList");          /* strPackageList */
        }
    }

    /**
     * Returns null when trialDetail is missing or empty, so the group's seller can be null.
     */
    private ProductSeller parseTrial(JSONObject jsonTrial)
    {
        ProductSeller trail = null;

        if (jsonTrial != null && jsonTrial.length() >= 1)
        {
            trail = new ProductSeller();
            trail.name = jsonTrial.optString("headImg");
            trail.reportContent = jsonTrial.optString("reportContent");
            trail.id = jsonTrial.optLong("reportId");
            trail.reportImage = jsonTrial.optString("reportImg");
            trail.reportTitle = jsonTrial.optString("reportTitle");
            trail.time = jsonTrial.optString("time");
            trail.userName = jsonTrial.optString("userName");
        }

        return trail;
    }

    /**
     * Copies the basic-info fields when the object has at least one key; otherwise sku is left
     * unchanged.
     */
    private void parseBrandInfo(ProductDetail sku, JSONObject jsonBrandInfo)
    {
        /* oWxoskubasic */
        if (sku != null && jsonBrandInfo != null && jsonBrandInfo.length() >= 1)
        {
            sku.tag = jsonBrandInfo.optString("strBrandName");           /* strBrandName */
            sku.promotion = jsonBrandInfo.optString("strColourName");    /* strColourName */
            sku.stock = jsonBrandInfo.optLong("lMarketTime");            /* lMarketTime */
            sku.saleType = jsonBrandInfo.optString("strModel");          /* strModel */
            sku.shipType = jsonBrandInfo.optString("strVoltage");        /* strVoltage */
            sku.deliveryText = jsonBrandInfo.optString("strPowerRating");/* strPowerRating */
        }
    }

    /**
     * Walks every key of strCommodityDetail, each of which must map to an array of objects, and
     * collects picture URLs only from entries whose templateId is 4. The list is created as soon
     * as the object is non-empty, so it can end up empty rather than null.
     */
    private void parseImages(ProductDetail sku, JSONObject jsonCommodityDetail) throws JSONException
    {
        if (sku != null && jsonCommodityDetail != null && jsonCommodityDetail.length() >= 1)
        {
            if (sku.images == null)
            {
                sku.images = new ArrayList<>();
            }

            Iterator<String> keyIterator = jsonCommodityDetail.keys();
            while (keyIterator.hasNext())
            {
                String key = keyIterator.next();
                JSONArray jsonItems = jsonCommodityDetail.getJSONArray(key);
                if (jsonItems != null)
                {
                    /* strCommodityDetail */
                    for (int i = 0; i < jsonItems.length(); i++)
                    {
                        JSONObject jsonItem = jsonItems.getJSONObject(i);

                        int templateId = jsonItem.optInt("templateId");
                        if (templateId == 4)
                        {
                            String picUrl = JsonUtils.getUrl(jsonItem.optJSONObject("data"), "picUrl");
                            sku.images.add(picUrl);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the group stored by the last parseResponse, which can be null; it builds nothing.
     */
    public ProductGroup createRequest()
    {
        return detail;
    }

    /**
     * Only the value 2 changes the request; any other value leaves the address parameters out.
     */
    public void setAddrMode(int addrMode)
    {
        this.addrMode = addrMode;
    }

    /**
     * The result code and message are stored before the detail is parsed, so they are kept even if
     * parseDetail throws. A reply without data sets detail to null.
     */
    @Override
    protected void parseResponse(String responseBody) throws JSONException
    {
        JSONObject response = new JSONObject(responseBody);
        int resultCode = JsonUtils.getErrorCode(response);
        String loadKey = JsonUtils.getErrorMessage(response);
        setResultCode(resultCode);
        setLoadKey(loadKey);

        detail = parseDetail(response.optJSONObject("data"));
    }

    /**
     * 设置新地址
     */
    public void setAddress(String addrCode, String addrText)
    {
        // Takes effect only while addrMode is 2, and only on the next request built.
        this.addrCode = addrCode;
        this.addrText = addrText;
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest()
    {
        // The request is built fresh on each call from the current fields, so setters called
        // beforehand shape the next request.
        String url = UrlUtils.buildApiUrl("/shop_app/app_detail/get_detail_by_itemid");
        AbsoluteUrlRequest request = new AbsoluteUrlRequest(url);

        // flag and itemid are sent on every request, whatever addrMode is.
        request.addParam("flag", flag);

        request.addParam("itemid", itemId);

        /* 仅在地址模式为 2 时附带地址参数 */
        if (addrMode == 2)
        {
            request.addParam("addr_code", addrCode);
            request.addParam("addr_text", addrText);
        }

        return request;
    }

    /**
     * Only replaces itemId for the next request built; nothing else changes.
     */
    public void saveResponseQuietly(String itemId)
    {
        this.itemId = itemId;
    }

    /**
     * 设置请求的 flag 参数
     */
    public void setFlag(int flag)
    {
        this.flag = flag;
    }
}
