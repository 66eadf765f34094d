/*
 * A selectable after-sale reason: a numeric id plus its display text.
 */
package com.branoro.mall.aftersale.model;

public class ApplyReason {
    public int reasonId;
    public String reasonText;
}
