/*
 * Fixed strings the app matches against: the host domain list, URL prefixes treated as schemes,
 * product and order page prefixes, and the app folder name. APP_DIR begins with File.separator, so
 * it reads "/Storefront" on Android.
 */
package com.branoro.mall;

import java.io.File;

public class AppConstants {

    public static final String[] HOST_DOMAINS = new String[]{"shop.example"};

    /**
     * 定义URL前缀
     */
    public static final String[] SCHEMES = new String[]{"http://", "https://", "javascript:", "file://"};

    /**
     * 定义产品URL
     */
    public static final String[] PRODUCT_URLS = new String[]{
            "https://www.shop.example/cn/Household_Products",
            "https://www.shop.example/cn/commercial_product",
            "https://w.shop.example/detail/index",
            "https://w.shop.example/index.php/detail"
    };

    /**
     * 定义订单URL
     */
    public static final String[] ORDER_URLS = new String[]{
            "https://w.shop.example/wxorder/buyer/confirmorder"
    };

    /**
     * 定义应用文件夹
     */
    public static final String APP_DIR = File.separator + "Storefront";
}
