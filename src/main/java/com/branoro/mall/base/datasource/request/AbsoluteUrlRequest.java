/*
 * Turns a Request2's state into an OkHttp POST to the URL exactly as given. The body is a form
 * body when no files were added and a multipart body otherwise, both built by RequestUtils. When
 * an UploadListener is set, the body is wrapped so progress is reported while OkHttp writes it,
 * and every header is copied onto the request last.
 */
package com.branoro.mall.base.datasource.request;

import com.branoro.mall.base.datasource.request.KeyValueList.KeyValue;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 完整地址的POST请求：表单提交，附带文件时为multipart
 */
public class AbsoluteUrlRequest extends Request2 {
	public AbsoluteUrlRequest(String url) {
		super(url);
	}

	@Override
	protected Request buildRequest() throws UnsupportedEncodingException {
		// Files alone decide the body type, so a request with parameters and one file goes out
		// entirely as multipart.
		RequestBody body = getFiles().isEmpty() ? RequestUtils.createFormBody(getParams())
				: RequestUtils.createMultipartBody(getParams(), getFiles());
		// Falls back to an empty form body, so the POST still carries a body when the helper
		// returns null.
		if (body == null) {
			body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "");
		}
		// The listener wraps whichever body was chosen, the empty fallback included.
		if (getListener() != null) {
			body = new ProgressBody(body, getListener());
		}
		Request.Builder builder = new Request.Builder()
				.url(getUrl())
				.post(body);
		// Request.Builder.header replaces an earlier value with the same name, so for a key
		// repeated in the list the last entry wins.
		for (KeyValue<String, String> keyValue : getHeaders()) {
			builder.header(keyValue.getKey(), keyValue.getValue());
		}
		return builder.build();
	}

	/**
	 * 写出请求体时向UploadListener报告进度
	 */
	private static class ProgressBody extends RequestBody {
		private final RequestBody body;
		private final UploadListener listener;

		ProgressBody(RequestBody body, UploadListener listener) {
			this.body = body;
			this.listener = listener;
		}

		@Override
		public MediaType contentType() {
			return body.contentType();
		}

		@Override
		public long contentLength() throws IOException {
			return body.contentLength();
		}

		@Override
		public void writeTo(BufferedSink sink) throws IOException {
			// OkHttp reports -1 when the length is unknown, and that -1 is passed on unchanged as
			// total.
			final long total = contentLength();
			// Each chunk reaches the real sink before it is counted. For example, three 8192-byte
			// writes report 8192, 16384 and 24576.
			BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
				long written = 0;

				@Override
				public void write(Buffer source, long byteCount) throws IOException {
					super.write(source, byteCount);
					written += byteCount;
					// Called on whatever thread writes the body, once per chunk.
					listener.onProgress(written, total);
				}
			});
			body.writeTo(counting);
			// The Okio buffer can hold the tail of the body. Without this flush the last bytes
			// could stay unwritten and the final progress report would not fire.
			counting.flush();
		}
	}
}
