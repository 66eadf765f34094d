/*
 * Adds paging to a data source. The page index and size are fixed per instance, while subclasses
 * fill items, page and hasMore during parsing. Because pageIndex is final, fetching another page
 * means building a new instance with the next index.
 */
package com.branoro.mall.base.datasource.request;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 列表显示的数据源基类
 * 
 * @param <T> 数据类型
 */
public abstract class ListDataSource<T> extends BaseDataSource {

    /**
     * 请求的页码，从 1 开始
     */
    private final int pageIndex;
    /**
     * 一页数据的条目数
     */
    private final int pageSize;
    /**
     * 当前页数
     */
    protected int page;
    /**
     * 数据条目
     */
    protected List<T> items;
    /**
     * 本页已满，可能还有下一页
     */
    protected boolean hasMore;

    public ListDataSource(Context context, int pageIndex, int pageSize, DataSourceListener listener) {
        super(context, listener);
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    /**
     * @return 获取条目，保证不为空
     */
    @NonNull
    public List<T> getItems() {
        // Creates an empty list on the first call so callers never get null; a later assignment by
        // a subclass replaces it.
        if (items == null) {
            items = new ArrayList<T>();
        }
        return items;
    }

    /**
     * @return 是否可能还有下一页（本页已满）
     */
    public boolean hasMore() {
        return hasMore;
    }

    /**
     * @return 请求的页码，从 1 开始
     */
    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * @return 一页数据的条目数
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * @return 当前页数
     */
    public int getPage() {
        return page;
    }

}
