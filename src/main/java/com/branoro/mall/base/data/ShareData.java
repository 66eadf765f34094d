package com.branoro.mall.base.data;

/**
 * What a share sends: filled by the web page or the JS bridge, read by the WeChat, QQ and Weibo shares.
 * icon is a local image file path; fields stay null when not given.
 */
public class ShareData {
	public String title;
	public String summary;
	public String targetUrl;
	public String imageUrl;
	public String icon;
	public String type;
	public String dataUrl;
}
