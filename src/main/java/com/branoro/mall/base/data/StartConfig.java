/*
 * Plain public-field holder that StartConfigTask fills from the start-configuration response.
 */
package com.branoro.mall.base.data;

public class StartConfig {
	public String picUrl;
	public int showTime;
	public String link;
	public long beginTime;
	public long endTime;
}
