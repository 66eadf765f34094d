/*
 * Helpers that turn KeyValueList params into OkHttp request bodies and URL query strings.
 * createFormBody builds a url-encoded form body, and createMultipartBody puts the file parts and
 * that form body into one multipart/form-data body. buildUrlWithQuery can re-encode a URL before
 * appending the params.
 */
package com.branoro.mall.base.datasource.request;

import android.util.Log;

import com.branoro.mall.base.datasource.request.KeyValueList.KeyValue;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 
 * 用于请求相关的工具类
 * 
 */
public class RequestUtils {

	/**
	 * 创建表单请求体
	 * 
	 * @param params 表单参数
	 * @return 参数为空时返回null
	 */
	public static RequestBody createFormBody(KeyValueList<String, String> params) {
		RequestBody body = null;
		// Null or empty params give null, so callers must handle a request without a body.
		if (params != null && !params.isEmpty()) {
			FormEncodingBuilder builder = new FormEncodingBuilder();
			for (KeyValue<String, String> keyValue : params) {
				builder.add(keyValue.getKey(), keyValue.getValue());

			}
			body = builder.build();
		}
		return body;
	}

	/**
	 * 创建文件上传时使用的表单提交
	 * 
	 * @param params 文件请求需要附带的一般参数
	 * @param files 需要发送的文件
	 * @return 文件上传的请求体
	 */
	public static RequestBody createMultipartBody(KeyValueList<String, String> params, KeyValueList<String, FilePart> files) {
		MultipartBuilder builder = new MultipartBuilder();
		builder.type(MultipartBuilder.FORM);

		if (files != null) {
			for (KeyValue<String, RequestUtils.FilePart> keyValue : files) {
				FilePart filePart = keyValue.getValue();
				// Each file becomes a part named by its key, using the file's own name and the
				// given content type.
				builder.addFormDataPart(keyValue.getKey(), filePart.file.getName(), RequestBody.create(MediaType.parse(filePart.contentType), filePart.file));
			}
		}
		RequestBody body = createFormBody(params);
		if (body != null) {
			// The form fields are added as one nested part after the files, not as separate named
			// fields.
			builder.addPart(body);
		}
		return builder.build();
	}

	public static class FilePart implements Serializable {
		public final File file;
		public final String contentType;
		public final String fileName;

		public FilePart(File file, String contentType, String fileName) {
			this.file = file;
			this.contentType = contentType;
			this.fileName = fileName;
		}
	}

	/**
	 * 规范化URL（可选），并附加编码后的查询参数
	 * 
	 * @param encode 是否先对URL重新编码
	 * @param urlString 原始地址
	 * @param queryParams 查询参数
	 * @param encoding 参数值的编码
	 * @return 完整的地址，原始地址为null时返回null
	 * @throws java.io.UnsupportedEncodingException
	 */
	public static String buildUrlWithQuery(boolean encode, String urlString, KeyValueList<String, String> queryParams, String encoding) throws UnsupportedEncodingException {
		if (urlString == null) {
			return null;
		}
		if (encode) {
			try {
				// The URL is decoded and rebuilt through URI, so characters such as spaces end up
				// percent-encoded exactly once. Example: a path containing %20 decodes to a space
				// and comes back as %20. If any step throws, the original string is kept.
				String decodedURL = URLDecoder.decode(urlString, "UTF-8");

				URL url = new URL(decodedURL);
				URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());

				urlString = uri.toASCIIString();
			} catch (Exception ex) {
				Log.e(RequestUtils.class.getSimpleName(), "getUrlWithQueryString encoding URL", ex);
			}
		}
		if (queryParams != null) {
			StringBuilder builder = new StringBuilder();

			for (KeyValue<String, String> keyValue : queryParams) {
				if (builder.length() > 0) {
					builder.append("&");
				}
				builder.append(keyValue.getKey());
				builder.append("=");
				// Only values are encoded; keys are appended as given.
				builder.append(URLEncoder.encode(keyValue.getValue(), encoding));
			}
			String query = builder.toString();

			// An empty param list leaves the URL untouched; otherwise ? or & is chosen by whether
			// the URL already has a query. Example: list?a=1 plus b=2 gives list?a=1&b=2.
			if (!query.equals("") && !query.equals("?")) {
				urlString += urlString.contains("?") ? "&" : "?";
				urlString += query;
			}
		}

		return urlString;
	}

}
