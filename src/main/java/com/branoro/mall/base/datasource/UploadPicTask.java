/*
 * Uploads one local image file as the multipart part named file and reads back the stored path and
 * the image's width and height. The setters return the task for chaining. They must run before the
 * request is built, because createBaseRequest reads filePath and fileName at that point.
 */
package com.branoro.mall.base.datasource;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.base.datasource.request.AbsoluteUrlRequest;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.UploadListener;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPicTask extends BaseDataSource {
    private String remotePath;
    private int imageWidth;
    private int imageHeight;
    private String filePath;
    private int quality;
    private String fileName;
    private UploadListener listener2;

    public UploadPicTask(Context context, DataSourceListener listener) {
        super(context, listener);
        // Upload responses are not written to the cache, and the timeout is raised to 120 in
        // setTimeout's units.
        disableCacheWrite();
        setTimeout(120);
    }

    public UploadPicTask setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public UploadPicTask setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public UploadPicTask setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getQuality() {
        return quality;
    }

    @Override
    protected void parseResponse(String jsonText) throws JSONException {
        JSONObject json = new JSONObject(jsonText);
        int errorCode = JsonUtils.getErrorCode(json);
        String errorMessage = JsonUtils.getErrorMessage(json);

        setResultCode(errorCode);
        setLoadKey(errorMessage);

        if (hasError()) {
            return;
        }

        JSONObject data = json.optJSONObject("data");
        // The remote path and size are set only when the error code shows success. Width and
        // height fall back to 0 when absent.
        remotePath = JsonUtils.getStringOrNull(data, "filePath");
        imageWidth = data.optInt("width");
        imageHeight = data.optInt("height");
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/upload_pic/index_original");
        AbsoluteUrlRequest request = new AbsoluteUrlRequest(url);
        try {
            // filePath must be set first, because new File(null) throws NullPointerException. A
            // FileNotFoundException is caught here and the request is still returned.
            request.addFile("file", new File(filePath), fileName).setListener(listener2);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return request;
    }
}
