/*
 * Collects what a call needs before it is sent. That is the URL fixed at construction, parameters,
 * headers, image files and an optional upload listener, each added through chainable methods that
 * return the same object. Subclasses turn this state into an OkHttp Request in buildRequest,
 * reading it back through the getters. Parameter values become strings at the moment they are
 * added.
 */
package com.branoro.mall.base.datasource.request;

import android.text.TextUtils;

import com.squareup.okhttp.Request;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

/**
 * 数据源请求构建基类：地址、参数、请求头和上传文件
 */
public abstract class Request2 {
	private final String url;
	/**
	 * The getters return these lists themselves, so callers and subclasses see and change the same
	 * objects.
	 */
	private final KeyValueList<String, String> params = new KeyValueList<String, String>();
	private final KeyValueList<String, String> headers = new KeyValueList<String, String>();
	private final KeyValueList<String, RequestUtils.FilePart> files = new KeyValueList<String, RequestUtils.FilePart>();
	/**
	 * Read through getEncoding; nothing in this class changes it.
	 */
	private String encoding = "UTF-8";
	/**
	 * Null by default. AbsoluteUrlRequest wraps its body for progress reports only when this is
	 * set.
	 */
	private UploadListener listener;

	public Request2(String url) {
		this.url = url;
	}

	/**
	 * 添加参数，数字按十进制字符串发送，数组用逗号连接
	 */
	public Request2 addParam(String key, Object value) {
		String text;
		// Only Object[] is joined: new Object[]{1, 2, 3} becomes 1,2,3, and String[] or Integer[]
		// match as well. A primitive array such as int[] is not an Object[] and goes through
		// String.valueOf instead.
		if (value instanceof Object[]) {
			text = TextUtils.join(",", (Object[]) value);
		} else {
			// A null value is stored as a null string under the key, not dropped.
			text = value == null ? null : String.valueOf(value);
		}
		params.put(key, text);
		return this;
	}

	/**
	 * 条件为true时才添加参数
	 */
	public Request2 addParam(String key, Object value, boolean condition) {
		return condition ? addParam(key, value) : this;
	}

	/**
	 * Same as the three-argument addParam. When condition is false nothing is added, though the
	 * caller has already evaluated value.
	 */
	public Request2 addParamIf(String key, Object value, boolean condition) {
		return addParam(key, value, condition);
	}

	/**
	 * 添加上传文件，文件不存在时抛出FileNotFoundException
	 */
	public Request2 addFile(String key, File file, String fileName) throws FileNotFoundException {
		// Checked before anything is stored, so a failed call leaves the request unchanged; a null
		// file gives the message null.
		if (file == null || !file.exists()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		// Every file is sent with content type image/jpeg, whatever its real type; fileName is the
		// name passed on with the part.
		files.put(key, new RequestUtils.FilePart(file, "image/jpeg", fileName));
		return this;
	}

	public Request2 setListener(UploadListener listener) {
		this.listener = listener;
		return this;
	}

	public String getUrl() {
		return url;
	}

	public KeyValueList<String, String> getParams() {
		return params;
	}

	public KeyValueList<String, String> getHeaders() {
		return headers;
	}

	public KeyValueList<String, RequestUtils.FilePart> getFiles() {
		return files;
	}

	public String getEncoding() {
		return encoding;
	}

	public UploadListener getListener() {
		return listener;
	}

	/**
	 * 创建OkHttp请求
	 */
	protected abstract Request buildRequest() throws UnsupportedEncodingException;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(getClass().getSimpleName()).append(' ').append(url);
		for (KeyValueList.KeyValue<String, String> keyValue : params) {
			builder.append('&').append(keyValue.getKey()).append('=').append(keyValue.getValue());
		}
		for (KeyValueList.KeyValue<String, RequestUtils.FilePart> keyValue : files) {
			builder.append('&').append(keyValue.getKey()).append('=').append(keyValue.getValue().file);
		}
		return builder.toString();
	}
}
