/*
 * Stand-in for the Baidu location SDK's BDLocation: the address parts of a reported location,
 * read from the system properties baidu.location.province, .city and .district.
 */
package com.baidu.location;

public class BDLocation {

    private final String province;
    private final String city;
    private final String district;

    private BDLocation(String province, String city, String district) {
        this.province = province;
        this.city = city;
        this.district = district;
    }

    static BDLocation fromSystemProperties() {
        String province = System.getProperty("baidu.location.province");
        String city = System.getProperty("baidu.location.city");
        String district = System.getProperty("baidu.location.district");
        if (province == null && city == null && district == null) {
            return null;
        }
        return new BDLocation(province, city, district);
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
