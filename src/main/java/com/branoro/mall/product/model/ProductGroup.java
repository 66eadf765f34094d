/*
 * Serializable group of SKU variants that share images, title, tags, seller and options. The
 * variants are kept by id in productsById, and defaultKey selects which one is the default.
 */
package com.branoro.mall.product.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ProductGroup implements Serializable {
    public List<String> images;
    public String title;
    public List<String> tags;
    public ProductSeller seller;
    public List<ProductOption> options;
    public long defaultKey;
    public int count;
    public boolean enabled;
    public HashMap<Long, ProductDetail> productsById;

    /**
     * Returns the product under defaultKey when that key is present, otherwise the first key the
     * HashMap iterator yields, which is not a stable choice. An empty map gives null, and
     * productsById must not be null.
     */
    public ProductDetail getDefaultProduct() {
        ProductDetail productDetail = null;
        Set<Long> keySet = productsById.keySet();
        // defaultKey is autoboxed to a Long for the lookup.
        if (keySet.contains(defaultKey)) {
            productDetail = productsById.get(defaultKey);
        } else {
            Iterator<Long> iterator = keySet.iterator();
            if (iterator.hasNext()) {
                long key = iterator.next();
                productDetail = productsById.get(key);
            }
        }

        return productDetail;
    }
}
