/*
 * Receives byte counts while a request body is written; AbsoluteUrlRequest calls it after each
 * chunk with the running total and the full length.
 */
package com.branoro.mall.base.datasource.request;

/**
 * 文件上传进度回调
 */
public interface UploadListener {
	void onProgress(long bytesWritten, long totalBytes);
}
