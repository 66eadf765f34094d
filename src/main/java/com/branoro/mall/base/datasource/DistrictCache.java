/*
 * Keeps a downloaded province, city and district table on external storage and answers name and
 * code lookups from it. saveResponse writes the download to a file, and loadDistricts later reads
 * that file into a static JSONObject shared by every instance. The list methods load it on first
 * use. Each province name maps to an array: element 0 is its code and element 1 is an object of
 * cities in the same shape. Each city's element 1 in turn maps district names to code strings.
 * getFullAddress and getRegionCodes walk these lists to turn codes into names and back.
 */
package com.branoro.mall.base.datasource;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.branoro.mall.AppConstants;
import com.branoro.mall.base.datasource.model.SortableItem;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.GetRequest;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.util2.FileUtils;
import com.branoro.mall.util2.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DistrictCache extends BaseDataSource
{

    /**
     * Static, so one parse serves all instances; null means not loaded yet or cleared by
     * saveResponse.
     */
    private static JSONObject districtJson;
    /**
     * Also static and reassigned by each constructor, so a DistrictCache must be built before
     * isCacheExpired or loadDistricts can use it.
     */
    private static String cacheFilePath;

    public DistrictCache(Context context, DataSourceListener listener)
    {
        super(context, listener);
        cacheFilePath = FileUtils2.getExternalFilePath(AppConstants.APP_DIR, "districtData.js");
        File file = new File(cacheFilePath);
        // An empty file is created when none exists. isCacheExpired treats an empty file as
        // expired, so it does not stand for valid data.
        if (!file.exists())
        {
            FileUtils.createFile(cacheFilePath);
        }
    }

    /**
     * Codes go in and names come out, one level at a time. A level is looked up only when the
     * level above matched, and lookup stops at the first code not found. With a known province and
     * city but an unknown district, the result is the province name, the separator and the city
     * name. Each call rebuilds the province, city and county lists.
     */
    public String getFullAddress(String provinceId, String cityId, String districtId, String separator)
    {
        String result = "";

        List<SortableItem> provinces = listProvinces();
        String provinceName = "";
        for (SortableItem item : provinces)
        {
            if (item.code.equals(provinceId))
            {
                provinceName = item.name;
                break;
            }

        }

        String cityName = "";
        if (!TextUtils.isEmpty(provinceName))
        {
            result += provinceName;

            List<SortableItem> cities = listCities(provinceName);
            for (SortableItem item : cities)
            {
                if (item.code.equals(cityId))
                {
                    cityName = item.name;
                    break;
                }
            }
        }

        String districtName = "";
        if (!TextUtils.isEmpty(cityName))
        {
            result += separator + cityName;

            List<SortableItem> districts = listCounties(provinceName, cityName);
            for (SortableItem item : districts)
            {
                if (item.code.equals(districtId))
                {
                    districtName = item.name;
                    break;
                }
            }
        }

        if (!TextUtils.isEmpty(districtName))
        {
            result += separator + districtName;
        }
        return result;
    }

    /**
     * The reverse of getFullAddress: names in, codes out, level by level up to the first name not
     * found. Example: a known province and city with an unknown district gives "44" + separator +
     * "4406".
     */
    public String getRegionCodes(String provinceName, String cityName, String districtName, String separator)
    {
        String result = "";

        String cityCode = "";
        String provinceCode = findCode(listProvinces(), provinceName);
        if (!TextUtils.isEmpty(provinceCode))
        {
            result += provinceCode;
            cityCode = findCode(listCities(provinceName), cityName);
        }

        String districtCode = "";
        if (!TextUtils.isEmpty(cityCode))
        {
            result += separator + cityCode;
            districtCode = findCode(listCounties(provinceName, cityName), districtName);
        }

        if (!TextUtils.isEmpty(districtCode))
        {
            result += separator + districtCode;
        }
        return result;
    }

    /**
     * Returns the code of the first item whose name equals name, or an empty string when none
     * does. Callers treat the empty string as the signal to stop.
     */
    private static String findCode(List<SortableItem> items, String name)
    {
        for (SortableItem item : items)
        {
            if (item.name.equals(name))
            {
                return item.code;
            }
        }
        return "";
    }

    public List<SortableItem> listCounties(String province, String city)
    {
        if (districtJson == null)
        {
            loadDistricts();
        }

        List<SortableItem> result = new ArrayList<SortableItem>();

        if (districtJson != null)
        {
            try
            {
                // Element 1 of the province array holds its cities, and element 1 of the city
                // array holds its counties. An unknown province or city throws, and the catch
                // turns that into an empty list.
                JSONObject provinceJson = districtJson.getJSONArray(province).getJSONObject(1);
                JSONObject countyListJson = provinceJson.getJSONArray(city).getJSONObject(1);

                if (countyListJson != null)
                {
                    Iterator<String> keys = countyListJson.keys();

                    if (keys != null)
                    {
                        while (keys.hasNext())
                        {
                            SortableItem item = new SortableItem();
                            item.name = keys.next();
                            result.add(item);
                        }
                    }

                    // Codes are filled in a second pass after all names are collected. Here each
                    // county's value is the code itself, not an array.
                    for (SortableItem item : result)
                    {
                        item.code = countyListJson.getString(item.name);
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        // Ordered by SortableItem's own comparison, so the result does not follow JSON key order.
        Collections.sort(result);

        return result;
    }

    /**
     * Nothing is parsed from the response here; the body is kept by saveResponse and read lazily
     * by loadDistricts.
     */
    @Override
    protected void parseResponse(String response) {
    }

    /**
     * Expiry is 1,728,000,000 ms, that is 20 × 24 × 3600 × 1000. A missing or empty file, such as
     * the one made by the constructor, counts as expired.
     */
    public boolean isCacheExpired()
    {
        File file = new File(cacheFilePath);
        if (!file.exists() || file.length() == 0)
        {
            return true;
        }
        long lastModified = file.lastModified();
        // 20 days
        if (System.currentTimeMillis() - lastModified >= 1728000000L)
        {
            return true;
        }
        return false;
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        // A fixed absolute address, not one built with UrlUtils.buildApiUrl.
        String url = "https://static.shop.example/js/module/districtData.js";
        return new GetRequest(url);
    }

    public List<SortableItem> listCities(String province)
    {
        if (districtJson == null)
        {
            loadDistricts();
        }

        List<SortableItem> result = new ArrayList<SortableItem>();

        if (districtJson != null)
        {
            JSONObject provinceJson;
            try
            {
                provinceJson = districtJson.getJSONArray(province).getJSONObject(1);
                if (provinceJson != null)
                {
                    Iterator<String> keys = provinceJson.keys();
                    if (keys != null)
                    {
                        while (keys.hasNext())
                        {
                            SortableItem item = new SortableItem();
                            item.name = keys.next();
                            result.add(item);
                        }
                    }

                    for (SortableItem item : result)
                    {
                        // A city's code is element 0 of its own array.
                        item.code = provinceJson.getJSONArray(item.name).getString(0);
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        Collections.sort(result);

        return result;
    }

    public List<SortableItem> listProvinces()
    {
        if (districtJson == null)
        {
            loadDistricts();
        }

        List<SortableItem> result = new ArrayList<SortableItem>();

        if (districtJson != null)
        {
            try
            {
                Iterator<String> keys = districtJson.keys();
                if (keys != null)
                {
                    while (keys.hasNext())
                    {
                        SortableItem item = new SortableItem();
                        item.name = keys.next();
                        result.add(item);
                    }
                }

                for (SortableItem item : result)
                {
                    // Same shape one level up: element 0 of a province's array is its code.
                    item.code = districtJson.getJSONArray(item.name).getString(0);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        Collections.sort(result);

        return result;
    }

    @Override
    protected void saveResponse(String response) {
        try {
            FileUtils.writeUtf8(cacheFilePath, response);
            // Dropping the parsed copy makes the next list call reparse the new file. A failed
            // write leaves the old copy in place.
            districtJson = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadDistricts()
    {
        File file = new File(cacheFilePath);

        // A missing file leaves districtJson null, so the list methods return empty lists.
        if (!file.exists())
        {
            return;
        }

        try
        {
            String json = FileUtils.readUtf8(cacheFilePath);
            // Everything before the first '{' is dropped so only the object text is parsed. With
            // no brace, indexOf gives -1 and substring throws.
            int startIndex = json.indexOf('{');
            json = json.substring(startIndex, json.length());
            districtJson = new JSONObject(json);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any read or parse failure deletes the file, so isCacheExpired then reports it as
            // expired and the data can be downloaded again.
            file.delete();
        }
    }
}
