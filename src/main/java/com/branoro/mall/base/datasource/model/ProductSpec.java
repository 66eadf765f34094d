/*
 * Describes a product specification made of groups. Each group carries a min and max count,
 * ordered values and a boolean array of selection flags. Plain public data with no methods.
 */
package com.branoro.mall.base.datasource.model;

import java.util.List;

public class ProductSpec {
    public int id;
    public String name;
    public int count;
    public List<SpecGroup> groups;

    public static class SpecValue {
        public int id;
        public int order;
        public String value;
    }

    public static class SpecGroup {
        public int id;
        public int order;
        public int minCount;
        public int maxCount;
        public String name;
        public boolean[] selectedFlags;

        public List<SpecValue> values;
    }
}
