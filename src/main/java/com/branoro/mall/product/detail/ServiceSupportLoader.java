/*
 * Fetches an HTML page chosen by service id and page type and keeps the raw body as a string,
 * which createRequest returns.
 */
package com.branoro.mall.product.detail;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.GetRequest;
import com.branoro.mall.base.datasource.request.Request2;

public class ServiceSupportLoader extends BaseDataSource
{
    private long serviceId;
    private int pageType;

    /* 存储 Response 内容 */
    private String content;

    public ServiceSupportLoader(Context context, DataSourceListener listener)
    {
        super(context, listener);
    }

    public String createRequest()
    {
        return content;
    }

    public void setParams(long serviceId, int pageType)
    {
        this.serviceId = serviceId;
        this.pageType = pageType;
    }

    @Override
    protected void parseResponse(String content)
    {
        // The body is stored as it is, with no parsing and no result code set.
        this.content = content;
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest()
    {
        // %02d pads each number to at least two digits, so serviceId 3 and pageType 1 give
        // H5_03_01.html.
        String url = String.format("https://st.shop.example/sinclude/h5/service_support/H5_%02d_%02d.html", serviceId, pageType);
        return new GetRequest(url);
    }
}
