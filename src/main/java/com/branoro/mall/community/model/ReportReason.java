/*
 * Reasons a report can give, each paired with a fixed numeric code from 1 to 6 in declaration
 * order.
 */
package com.branoro.mall.community.model;

public enum ReportReason {
    RubbishADV(1),
    Sexy(2),
    Violence(3),
    Copy(4),
    Political(5),
    Other(6);

    public final int code;

    ReportReason(int code) {
        this.code = code;
    }
}
