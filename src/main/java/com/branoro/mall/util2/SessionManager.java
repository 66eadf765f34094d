/*
 * Keeps the user's chosen delivery region (province, city and area ids and names) in memory and in
 * the "address" SharedPreferences file. The single instance is created when the class is first
 * loaded. It reads the stored values and three default region names from resources, so
 * App.getInstance() must already return a context by then. setAddress writes to both places, and
 * getAddress hands out the one live Address. Address methods fall back to the default names
 * whenever no province id is stored.
 */
package com.branoro.mall.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.base.datasource.DistrictCache;

public class SessionManager {

    /**
     * Built eagerly during class initialisation, which is why App must be ready first.
     */
    private static final SessionManager INSTANCE = new SessionManager();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    private Address address;
    private SharedPreferences prefs;
    private String defaultProvince;
    private String defaultCity;
    private String defaultArea;

    private SessionManager() {
        Context context = App.getInstance();
        prefs = context.getSharedPreferences("address", Context.MODE_PRIVATE);
        Resources res = context.getResources();
        defaultProvince = res.getString(R.string.product_detail_default_province);
        defaultCity = res.getString(R.string.product_detail_default_city);
        defaultArea = res.getString(R.string.product_detail_default_area);

        // Missing keys read as empty strings, which hasAddress treats as no address.
        String provinceId = prefs.getString("provinceId", "");
        String provinceName = prefs.getString("provinceName", "");
        String cityId = prefs.getString("cityId", "");
        String cityName = prefs.getString("cityName", "");
        String areaId = prefs.getString("areaId", "");
        String areaName = prefs.getString("areaName", "");

        address = new Address();
        address.setValues(provinceId, provinceName, cityId, cityName, areaId, areaName);
    }

    public void setAddress(String provinceId, String provinceName, String cityId, String cityName,
                           String areaId, String areaName) {
        // apply writes the preferences to disk asynchronously, while the in-memory Address is
        // updated straight after, so readers in this process see the new values at once.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("provinceId", provinceId);
        editor.putString("provinceName", provinceName);
        editor.putString("cityId", cityId);
        editor.putString("cityName", cityName);
        editor.putString("areaId", areaId);
        editor.putString("areaName", areaName);
        editor.apply();
        address.setValues(provinceId, provinceName, cityId, cityName, areaId, areaName);
    }

    /**
     * Returns the shared instance, not a copy, so later setAddress calls change what callers
     * already hold.
     */
    public Address getAddress() {
        return address;
    }

    /**
     * Non-static inner class so it can read the outer default names.
     */
    public class Address {

        private String provinceId;
        private String provinceName;
        private String cityId;
        private String cityName;
        private String areaId;
        private String areaName;

        /**
         * Only the province id decides whether an address exists; city and area may still be
         * empty.
         */
        private boolean hasAddress() {
            return !TextUtils.isEmpty(provinceId);
        }

        public void setValues(String provinceId, String provinceName, String cityId, String cityName,
                              String areaId, String areaName) {
            this.provinceId = provinceId;
            this.provinceName = provinceName;
            this.cityId = cityId;
            this.cityName = cityName;
            this.areaId = areaId;
            this.areaName = areaName;
        }

        public String getProvinceId() {
            return provinceId;
        }

        public String getCityId() {
            return cityId;
        }

        public String getAreaId() {
            return areaId;
        }

        /**
         * With a stored address, the ids are joined with commas, e.g. "p1,c1,a1". Otherwise the
         * result comes from DistrictCache.getRegionCodes for the three default names with a ","
         * separator, or "" when no DistrictCache is available.
         */
        public String getAddressIds() {
            if (hasAddress()) {
                return provinceId + "," + cityId + "," + areaId;
            }
            DistrictCache districtCache = App.getInstance().getDataSource();
            if (districtCache != null) {
                return districtCache.getRegionCodes(defaultProvince, defaultCity, defaultArea, ",");
            }
            return "";
        }

        public String getFullAddress(String sepString) {
            // With no stored address, the name fields are overwritten with the defaults and keep
            // them until setValues runs again. With sepString "-" the result looks like
            // "province-city-area"; a null or empty separator joins the names directly.
            if (!hasAddress()) {
                provinceName = defaultProvince;
                cityName = defaultCity;
                areaName = defaultArea;
            }
            return !TextUtils.isEmpty(sepString) ? provinceName + sepString + cityName + sepString + areaName
                    : provinceName + cityName + areaName;
        }

        public String getCityAndArea(String sepString) {
            // Same fallback as getFullAddress, but the province is left out of the result, e.g.
            // "city area" with " ".
            if (!hasAddress()) {
                provinceName = defaultProvince;
                cityName = defaultCity;
                areaName = defaultArea;
            }
            return !TextUtils.isEmpty(sepString) ? cityName + sepString + areaName
                    : cityName + areaName;
        }

    }

}
