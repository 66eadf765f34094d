/*
 * Holds a display option: value, unit, code, name, icon and sort index.
 */
package com.branoro.mall.product.model;

import java.io.Serializable;

public class ProductOption implements Serializable {
    public String value;
    public String unit;
    public String code;
    public String name;
    public String icon;
    /**
     * Static, so this value is shared by every instance.
     */
    public static int defaultValue = 1;
    public int sortIndex;
}
