/*
 * Container for one page of list data: keyword, total count, banners, category sections, spec
 * groups and products, plus a Meta block describing the request. Nested record types give the
 * shape of each list entry. The only derived values are sales text, whole-yuan prices, the source
 * name, the category check and the page count.
 */
package com.branoro.mall.base.datasource.model;

import android.text.TextUtils;

import java.util.List;

public class ProductList {

    /**
     * List entry for a product; prices are held as integer fen and are turned into whole-yuan text
     * on request.
     */
    public static class Product {

        public String id;

        public String name;

        public String subtitle;

        public String category;

        public String brand;

        public String coverUrl;

        /**
         * Starts at -1, so an unset value differs from zero (out of stock).
         */
        public int inStock = -1;

        public String[] imageUrls;

        public String summary;

        public String[] details;

        public String unit;

        public int showOriginalPrice;

        public int sales;

        public int priceFen;

        public int originalPriceFen;

        public long startTime;

        public long endTime;

        public String tag;

        public String videoUrl;

        public String shareUrl;

        /**
         * Counts above 10000 are shown in units of 万 with the remainder dropped, so 25000 gives
         * 2万; exactly 10000 still gives "10000".
         */
        public String getSalesText() {
            String salesText;
            if (sales > 10000) {
                salesText = (sales / 10000) + "万";
            } else {
                // The clamp writes back into the field, so calling this also changes sales from
                // any negative value to 0.
                if (sales < 0) sales = 0;
                salesText = sales + "";
            }
            return salesText;
        }

        /**
         * Integer division drops the fen, so 1999 gives "19" and 99 gives "0".
         */
        public String getPriceYuan() {
            return "" + (priceFen / 100);
        }

        public String getOriginalPriceYuan() {
            return "" + (originalPriceFen / 100);
        }

        public boolean hasCover() {
            return !TextUtils.isEmpty(coverUrl);
        }
    }

    public static class Banner {

        public String id;

        public String imageUrl;

        public String target;

        public String linkUrl;

        public String title;

        public int type;

        public int status;

        public int order;
    }

    public static class Category {
        public int id;
        public String name;
        public int level;
        public int order;
    }

    public static class CategorySection {
        public int id;
        public String name;
        public List<Category> children;
    }

    /**
     * Created up front so callers can read meta without a null check unless something replaces it.
     */
    public Meta meta = new Meta();

    /**
     * Non-static inner class, so every Meta instance belongs to an enclosing ProductList.
     */
    public class Meta {

        public int page;

        public int pageSize;

        public int sortType;

        public long expireTime;

        /**
         * The string fields start as "" rather than null, so callers comparing them are not handed
         * null by default.
         */
        public String categoryName = "";

        public String itemId = "";

        public String region = "";

        public String locale = "";

        public String token = "";

        public String channel = "";

        public String cursor = "";

        public int status;

        public String extra;

        /**
         * Returns "" when categoryName is null, empty or the literal text "null", otherwise the
         * name itself.
         */
        public String getSourceName() {
            return !TextUtils.isEmpty(categoryName) && !"null".equals(categoryName) ? categoryName : "";
        }

        /**
         * Literal-first equals keeps a null channel from throwing; null simply gives false.
         */
        public boolean isCategory() {
            return "category".equals(channel);
        }
    }

    public String keyword;

    public int total;

    public List<Banner> banners;

    public List<CategorySection> categories;

    public List<ProductSpec.SpecGroup> specs;

    public List<Product> products;

    // 20 items per page
    public int getPageCount() {
        // With total 40 the remainder is 0, giving 2 pages; with 45 it gives 45/20 + 1 = 3; with 0
        // it gives 0.
        if (total % 20 == 0) {
            return total / 20;
        }
        return total / 20 + 1;
    }
}
