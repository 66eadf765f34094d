/*
 * Serializable picture attached to a section, with a title, URL, width, height and size.
 */
package com.branoro.mall.community.model;

import java.io.Serializable;

public class Picture implements Serializable {
    private static final long serialVersionUID = -7341474306489463145L;

    public String title;
    public String url;
    public int width;
    public int height;
    public int size;
}
