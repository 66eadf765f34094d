/*
 * Serializable slider entry parsed by SliderRequest, holding an image, text, two links and a tag.
 */
package com.branoro.mall.community.model;

import java.io.Serializable;

public class SliderItem implements Serializable {
    private static final long serialVersionUID = -7341474306489463145L;

    public String pic;
    public String text;
    public String link;
    public String link2;
    public String tag;
}
