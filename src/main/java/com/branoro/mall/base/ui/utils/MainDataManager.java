/*
 * Tracks when the home page, community and personal center data were last loaded, as timestamps
 * under fixed keys in the "app-refresh" preferences. It also holds two in-memory flags,
 * needRefresh and refreshing, that callers set and clear themselves. A section counts as expired
 * 12 hours after its time was recorded.
 */
package com.branoro.mall.base.ui.utils;

import android.content.Context;

public class MainDataManager {

    protected Context context;

    /**
     * Starts true, and clearUserData sets it back to true.
     */
    protected boolean needRefresh = true;

    protected boolean refreshing = false;

    public MainDataManager(Context context) {
        this.context = context;
    }

    private boolean isExpired( String key ) {
        // With no stored time the default 0 makes the difference the whole current time, so a
        // section never recorded is always expired; 43200000 ms is 12 × 3600 × 1000.
        long recordTime = context.getSharedPreferences( "app-refresh", Context.MODE_PRIVATE ).getLong( key, 0 );

        // 12 小时后过期
        return System.currentTimeMillis() - recordTime >= 43200000L;
    }

    private void recordTime( String key ) {
        context.getSharedPreferences( "app-refresh", Context.MODE_PRIVATE ).edit().putLong( key, System.currentTimeMillis() ).apply();
    }

    public void setNeedRefresh( boolean needRefresh ) {
        this.needRefresh = needRefresh;
    }

    public boolean getNeedRefresh() {
        return needRefresh;
    }

    /**
     * 清除refresh标志
     */
    public void clearNeedRefresh() {
        this.needRefresh = false;
    }

    /**
     * 是否正在刷新数据
     * @return true 如果正在刷新数据
     */
    public boolean getRefreshing() {
        return refreshing;
    }

    /**
     * 开始刷新主页面数据
     */
    public void startRefreshing() {
        refreshing = true;
    }

    /**
     * 结束刷新主页面数据
     */
    public void stopRefreshing() {
        refreshing = false;
    }

    public boolean isHomepageExpired() {
        return isExpired( "homepage-time" );
    }

    public void recordHomepageTime() {
        recordTime( "homepage-time" );
    }

    public boolean isCommunityExpired() {
        return isExpired( "community-time" );
    }

    public void recordCommunityTime() {
        recordTime( "community-time" );
    }

    public boolean isPersonalCenterExpired() {
        return isExpired( "personal-center-time" );
    }

    public void recordPersonalCenterTime() {
        recordTime( "personal-center-time" );
    }

    /**
     * 退出登录时清除刷新记录，各页面重新加载
     */
    public void clearUserData() {
        // Clearing the whole file removes all three timestamps, so every section reports expired
        // afterwards.
        context.getSharedPreferences( "app-refresh", Context.MODE_PRIVATE ).edit().clear().apply();
        needRefresh = true;
    }
}
