/*
 * Serializable prompt that CreateSectionRequest may return, with two titles, confirm and cancel
 * labels and a confirm link.
 */
package com.branoro.mall.community.model;

import java.io.Serializable;

public class TipInfo implements Serializable {
    private static final long serialVersionUID = -7341474306489463145L;

    public String title1;
    public String title2;
    public String confirmText;
    public String cancelText;
    public String confirmLink;
}
