/*
 * Holds a second promotion: its type, time window and pre-locked stock, with a toString for
 * logging.
 */
package com.branoro.mall.product.model;

public class ProductOtherActive implements java.io.Serializable {
    public int activeType;
    public long startTime;
    public long endTime;
    public long preLockStock;

    @Override
    public String toString() {
        // Fields are printed in the order type, start, preLockStock, end, each followed by a
        // semicolon.
        final StringBuilder builder = new StringBuilder("ProductDetailOtherActive:{");
        builder.append("activeType:").append(activeType).append(";")
                .append("activeStartTime:").append(startTime).append(";")
                .append("preLockStock:").append(preLockStock).append(";")
                .append("activeEndTime:").append(endTime).append(";")
                .append("}");
        return builder.toString();
    }
}
