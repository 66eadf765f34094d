/*
 * Picture chosen for a new section, with a name, a URL and pixel dimensions; CreateSectionRequest
 * sends the URL, width and height as JSON.
 */
package com.branoro.mall.community.model;

public class PicInfo {
    public String name;
    public String url;
    /**
     * Width and height stay 0 until the setters are called.
     */
    public int width;
    public int height;

    public PicInfo(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    public void setWidth(int width) {
        this.width = width;
    }
    public void setHeight(int height) {
        this.height = height;
    }
    public void setName(String name) {
        this.name = name;
    }
}
