/*
 * Plain holder for one activity popup's time window, picture URL and link.
 */
package com.branoro.mall.welcomedialog;

public class ActivityInfo {
    public String startTime;
    public String endTime;
    public String picUrl;
    public String link;
}
