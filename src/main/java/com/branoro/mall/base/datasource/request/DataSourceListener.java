package com.branoro.mall.base.datasource.request;

import android.support.annotation.NonNull;

/**
 *
 * 数据源回调（回调在主线程执行）
 */
public interface DataSourceListener {

    /**
     * 数据状态发生变化时会回调这个方法
     *  
     * @param dataSource 数据的来源
     * @param type 数据的加载方式
     */
    void onDataChanged(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType type);

    /**
     * 数据状态出错也会回调这个方法（回调在主线程执行）
     * @param dataSource 数据错误来源
     * @param type data错误状态
     * @param errorCode 错误code
     */
    void onError(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType type, int errorCode);
}
