/*
 * Base class for loaders that fetch a server response, let a subclass parse it, and cache the raw
 * text on disk under a name derived from the request. load picks a mode after rebuilding the
 * request: it reads the cache on a two-thread pool, sends the HTTP call through the shared OkHttp
 * client, or reads the cache first and then sends the call from the same pool thread. Results
 * reach the listener only through notifyChanged and notifyError, which post to the main thread.
 * The per-instance loading flag, task and call are set by load and cleared by resetLoadState, so
 * abort or a second load cancels earlier work. init must run before any network request or
 * settings call, because the static SslUtils instance supplies the client, session and settings.
 */
package com.branoro.mall.base.datasource.request;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.branoro.mall.App;
import com.branoro.mall.AppConstants;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.model.Session;
import com.branoro.mall.util2.FileUtils;
import com.branoro.mall.util2.FileUtils2;
import com.branoro.mall.util2.IoUtils;
import com.branoro.mall.util2.Logger;
import com.branoro.mall.util2.Md5Utils;
import com.branoro.mall.util2.NonceUtils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Connection;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.Route;
import com.squareup.okhttp.internal.http.HttpConnection;
import com.squareup.okhttp.internal.http.HttpEngine;
import com.squareup.okhttp.internal.http.HttpTransport;
import com.squareup.okhttp.internal.http.Transport;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * 
 * 网络数据加载基类
 * 
 */
public abstract class BaseDataSource {

	/**
	 * Shared by every instance and set only by init; the static helpers and sendRequest all read
	 * it, so init must come first.
	 */
	static SslUtils manager;
	protected static final String logTag = BaseDataSource.class.getSimpleName();
	/**
	 * app缓存文件夹。
	 */
	public static final String cacheDir = AppConstants.APP_DIR + "/httpcache";
	/**
	 * HTTP(S)线程池，最大两个线程并行
	 */
	private static Executor threadPool = Executors.newFixedThreadPool(2);
	/**
	 * One lock for all instances, so reads, writes and deletes of cache files never overlap across
	 * the pool threads and OkHttp's callback threads.
	 */
	private static final Object cacheLock = new Object();
	/**
	 * 数据源结果回调中转handler，会将结果切换到主线程执行
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * {@link #loadLocal(boolean)}的AsyncTask
	 */
	private AsyncTask<Void, Void, Void> loadTask;
	/**
	 * Always the application context; used for cache paths and local broadcasts.
	 */
	protected Context appContext;
	/**
	 * May be null, in which case the notify methods post nothing.
	 */
	private DataSourceListener listener;
	/**
	 * 网络请求超时时间
	 * 
	 * @see #setTimeout(int)
	 */
	private int timeoutSeconds = 0;
    /**
     * Set by disableCacheWrite; when true, a good network result is still parsed and reported but
     * never saved to disk.
     */
    boolean cacheWriteDisabled = false;
	/**
	 * Set by enableLogoutOnError; it only adds the local unlogin broadcast after the logout that
	 * result code 539299862 already triggers.
	 */
	boolean logoutOnError = false;
	/**
	 * True from load until resetLoadState; load aborts the earlier work when it finds this still
	 * set.
	 */
	private boolean loading = false;
	/**
	 * 请求结果错误码，0表示成功
	 */
	int resultCode = 0;
    /**
     * Id from NonceUtils, used only in log lines to tell instances apart.
     */
    protected final String instanceId = NonceUtils.generateId();
	/**
	 * Set by subclasses during parsing; load resets it to an empty string before each run.
	 */
	private String loadKey;
	//当前数据源加载 网络请求
	private Call call;
	/**
	 * Rebuilt by load and clearCache; its toString is hashed into the cache file name, and it also
	 * builds the OkHttp request.
	 */
	private Request2 requestBuilder;

	/**
	 * The context must not be null; only its application context is kept.
	 */
	public BaseDataSource(Context context, DataSourceListener listener) {
		this.appContext = context.getApplicationContext();
		this.listener = listener;
	}

	/**
	 * 在基础请求上附加appview参数
	 * 
	 * @return 请求对象
	 */
	private Request2 createRequest() {
		// Every request carries appview=1, including the one hashed for the cache key, so the key
		// reflects the same parameters that are sent.
		Request2 builder = createBaseRequest();
		builder.addParam("appview", "1");
		return builder;
	}

	/**
	 * 通过反射获取请求当前的连接、socket和路由信息。
	 * 
	 * @return Debug调试信息
	 */
	private String describeConnection(Call call) {
		// Used only to enrich the response log line, so a null call just prints "null".
		if (call == null) {
			return "null";
		}

		String result = null;
		Transport transport = null;
		Connection connenction = null;
		Socket socket = null;

		// Private fields of OkHttp's Call, HttpEngine, HttpTransport and HttpConnection are read
		// by reflection; a missing field or a failed cast lands in the catch and yields an
		// "exception(...)" string instead of breaking the response handling.
		try {
            // 1. engine
			Field field = Call.class.getDeclaredField("engine");
			field.setAccessible(true);
			HttpEngine engine = (HttpEngine) field.get(call);

            // transport
			field = HttpEngine.class.getDeclaredField("transport");
			field.setAccessible(true);
			transport = (Transport) field.get(engine);

            // 2. httpConnection
			if (transport instanceof HttpTransport) {
				field = HttpTransport.class.getDeclaredField("httpConnection");
				field.setAccessible(true);
				HttpConnection httpConnection = (HttpConnection) field.get(transport);

                // connection
				field = HttpConnection.class.getDeclaredField("connection");
				field.setAccessible(true);
				connenction = (Connection) field.get(httpConnection);

                // socket
				field = HttpConnection.class.getDeclaredField("socket");
				field.setAccessible(true);
				socket = (Socket) field.get(httpConnection);
			}

			// With no route yet, the socket address and proxy are printed as empty strings.
			Route route = engine.getRoute();
			result = String.format(
					"engine.connection(%s), transport.connection(%s), transport.socket(%s),"
							+ " route.socket(%s), route.proxy(%s)", engine.getConnection(), connenction,
					socket, route == null ? "" : route.getSocketAddress(),
					route == null ? "" : route.getProxy());

		} catch (Exception ex) {
			// The error is logged here, and the exception text is returned so the log line still
			// shows why the details are missing.
			Logger.error(logTag, ex.getMessage(), ex);
			result = String.format("exception(%s)", ex.toString());
		}

		return result;
	}

	/**
	 * 初始化网络请求管理对象。
	 * 
	 * @param context 上下文
	 */
	public static void init(Context context) {
		// A later call replaces the shared instance for all data sources at once.
		manager = new SslUtils(context);
	}

	/**
	 * 在回调接口中通知数据状态出错
	 * @param lLoadType 出错方式
	 * @param errorCode 出错ErrorCode
	 */
	private void notifyError(@NonNull final LoadType lLoadType, final int errorCode) {
		// May run on a pool thread or on OkHttp's callback thread; the listener itself is invoked
		// later on the main thread.
		Logger.debug(logTag, String.format("%s[%s] : report exception %s", getSourceName(), instanceId,
				errorCode));
		if (listener != null) {
			// Exceptions thrown by the listener are caught and logged, so they cannot escape into
			// the main looper.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (listener != null) {
							listener.onError(BaseDataSource.this, lLoadType, errorCode);
						}
					} catch (Exception ex) {
						Logger.error(logTag, ex.getMessage(), ex);
					}
				}
			});
		}
	}

	/**
	 * @see SslUtils#setSession(Session)
	 * @param session 用户相关信息
	 */
	public static void setUser(Session session) {
		// Passes the session to the shared instance; init must have run.
		manager.setSession(session);
	}

	/**
	 * 异步加载本地数据
	 * 
	 * @param then 完成加载本地数据后继续加载网络HTTP数据
	 */
	private void loadLocal(final boolean then) {

		// Runs on the shared pool. It reads and parses the cache, reports -103 only if parsing
		// threw, and still posts a Local change notification after that error. It then chains into
		// sendRequest on the same thread or clears the load state.
		loadTask = new AsyncTask<Void, Void, Void>() {
			/* (non-Javadoc)
			 * @see android.os.AsyncTask#doInBackground(Params[])
			 */
			@Override
			protected Void doInBackground(Void... params) {
				Logger.debug(logTag, String.format("%s[%s] : start load from local", getSourceName(), instanceId));
				boolean loaded = loadFromCache();
				// A missing or empty cache file counts as loaded, so -103 only means the cached
				// text failed to parse.
				if (!isCancelled() && !loaded) {
					Logger.debug(logTag, String.format("%s[%s] : failed to load from local", getSourceName(), instanceId));
					// 本地数据解析失败
					notifyError(LoadType.Local, -103);
				}
				if (!isCancelled()) {
					Logger.debug(logTag, String.format("%s[%s] : complete load from local", getSourceName(), instanceId));
					notifyChanged(LoadType.Local);
				}
				// 本地加载完成后继续发送网络请求
				if (!isCancelled() && then) {
					sendRequest();
				}
				// 如果后续没有做发HTTP请求的来源，这里置为未加载状态！
				if (!then) {
					synchronized (BaseDataSource.this) {
						// abort or a newer load replaces or nulls loadTask, so a stale task must
						// not reset the newer load's state.
						if (loadTask == this) {
							resetLoadState();
						}
					}
				}
				return null;
			}
		};
		// 异步加载数据
		loadTask.executeOnExecutor(threadPool);
	}

	/**
	 * 加载数据
	 * 
	 * @param type
	 *            加载哪些数据，为null时加载本地和网络数据
	 */
	public final synchronized void load(LoadType type) {
		// Synchronized so that overlapping calls serialize. Example: load(null) while a network
		// call is pending aborts that call, then reads the cache and sends a fresh request.
		Logger.debug(logTag, String.format("%s[%s] : start load data (%s)", getSourceName(), instanceId, type));
		// 加载数据状态还未释放！直接终止数据源加载
		if (loading) {
			Logger.debug(logTag, String.format("%s[%s] : loading... abort", getSourceName(), instanceId));
			abort();
		}
		// 更新加载状态
		loading = true;
		// Null means both sources, cache first.
		if (type == null) {
			type = LoadType.LocalAndNetwork;
		}
		// 重建Request请求对象
		requestBuilder = createRequest();
		// 请求结果状态码
		setResultCode(0);
		// The result code and load key are cleared here, so values from the previous run are never
		// reported for this one.
		setLoadKey("");
		// Local only reads the cache, LocalAndNetwork reads the cache and then sends, and Network
		// sends right away on the caller's thread.
		switch (type) {
		// 只异步加载本地数据
		case Local:
			loadLocal(false);
			break;
		// 先加载本地数据，再发送网络请求
		case LocalAndNetwork:
			loadLocal(true);
			break;
		// 只请求网络数据
		case Network:
			sendRequest();
			break;
		default:
			break;
		}
	}

	/**
	 * 加载数据的方式，{@link #load(LoadType)}
	 * */
	public static enum LoadType {
		Local, // 异步加载
		Network, // 发送网络请求
		LocalAndNetwork // 异步加载，成功后发送网络请求
	}

	/**
	 * 在回调接口中通知数据状态变化
	 * 
	 * @param lLoadType 哪个变化发送的通知
	 */
	private void notifyChanged(@NonNull final LoadType lLoadType) {
		// Same threading as notifyError: the listener runs on the main thread, and its exceptions
		// are logged and dropped.
		Logger.debug(logTag, String.format("%s[%s] : notify data source changed from %s",
				getSourceName(), instanceId, lLoadType));
		if (listener != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (listener != null) {
							listener.onDataChanged(BaseDataSource.this, lLoadType);
						}
					} catch (Exception ex) {
						Logger.error(logTag, ex.getMessage(), ex);
					}
				}
			});
		}
	}

	/**
	 * 解析数据
	 * 
	 * @param data HTTP Data
	 */
	protected abstract void parseResponse(String data) throws org.json.JSONException;

	/**
	 * 创建HTTP请求Request对象
	 * 
	 * @return Request2
	 */
	@NonNull
	protected abstract Request2 createBaseRequest();

	/**
	 * 在{@link #loadLocal(boolean)}中加载缓存数据
	 * 
	 * @return 是否解析成功
	 */
	protected boolean loadFromCache() {
		// Returns true unless parseResponse throws a JSONException; with no cached text, nothing
		// is parsed and the result is still true. Subclasses may override it to load from another
		// source.
		try {
			boolean success = true;
			String data = readCachedData();
			if (!TextUtils.isEmpty(data)) {
				parseResponse(data);
			}
			return success;
		} catch (JSONException jse) {
			Logger.error(logTag, jse.getMessage(), jse);
			return false;
		}
	}

	protected final void setLoadKey(String key) {
		this.loadKey = key;
	}

	/**
	 * 设置请求结果状态码
	 */
	protected final void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * Any nonzero code counts as an error. sendRequest checks this right after parseResponse, so a
	 * subclass marks a failed result by calling setResultCode while parsing.
	 */
	public final boolean hasError() {
		return resultCode != 0;
	}

	/**
	 * 在回调中提供resultCode结果给上层提供UI判断依据。
	 */
	public final int getResultCode() {
		return resultCode;
	}

	public final String getLoadKey() {
		return loadKey;
	}

	/**
	 * cancel本次Action请求的网络，AsyncTask任务。！
	 */
	public final synchronized void abort() {
		// Does nothing when no load is running.
		if (loading) {
			Logger.debug(logTag, String.format("%s[%s] : abort loading", getSourceName(), instanceId));
			// Copies are taken while the lock is held because resetLoadState below nulls the
			// fields at once. The cancels then run on a new thread, and cancel(true) interrupts
			// the pool thread if the task is running.
			final Call tempCall = call;
			final AsyncTask<Void, Void, Void> tempTask = loadTask;
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (tempCall != null && !tempCall.isCanceled()) {
						tempCall.cancel();
					}
					if (tempTask != null && !tempTask.isCancelled()) {
						tempTask.cancel(true);
					}
				}
			}).start();
			// 重置加载状态
			resetLoadState();
		}
	}

	/**
	 * @param timeoutSeconds
	 *            读写超时时间，单位秒，大于0时生效
	 * @return this
	 */
	public BaseDataSource setTimeout(int timeoutSeconds) {
		// Zero or negative keeps the shared client's timeouts. A positive value makes sendRequest
		// clone the client, so other sources keep the defaults; it takes effect on the next
		// request.
		this.timeoutSeconds = timeoutSeconds;
		return this;
	}

	/**
	 * 获取数据源名称
	 */
	protected String getSourceName() {
		// The runtime subclass's simple name, which is empty for an anonymous subclass.
		return getClass().getSimpleName();
	}

	/**
	 *
	 * 网络请求回调处理 封装
	 */
	private abstract class CallCallback implements Callback {
		/**
		 * Shadows the outer call field, which abort or a later load may set to null, so the
		 * callbacks check the cancel state of the exact call they belong to.
		 */
		public final Call call;

		protected CallCallback(Call call) {
			this.call = call;
		}
	}

	/**
	 * 在cache中写服务器数据,如果SubClass中需要，重载{@link #saveResponse(String)}完成服务缓存。
	 */
	protected void saveResponse(String data) {
		// By default, the text is written to the cache file keyed by the current request;
		// overrides can store it elsewhere or skip it.
		writeCache(data);
	}

	/* 写缓存，忽略异常 */
	private final void saveResponseQuietly(String data) {
		// A failing override is printed and ignored, so caching never blocks onSuccess or the
		// change notification.
		try {
			saveResponse(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据请求计算本地缓存的MD5文件Key值。
	 * 
	 * @return 本地缓存对应HTTP(S)Request的文件名key。
	 */
	private String getCacheKey() {
		// The key is the MD5 of requestBuilder.toString(), so two requests share a cache file only
		// if their string forms match. It is null when no request exists yet or MD5 is
		// unavailable, and callers then skip the cache.
		String key = null;
		if (requestBuilder != null) {
			try {
				key = Md5Utils.md5(requestBuilder.toString());
			} catch (NoSuchAlgorithmException ex) { }
		}
		return key;
	}

	/**
	 * 根据服务MD5Key获取本地缓存的路径。
	 * 
	 * @return 服务本地缓存文件地址。
	 */
    private String getCacheFile(String key) {
        String cacheFile = FileUtils2.getFilePath(appContext, cacheDir, key);

		return cacheFile;
	}

	/**
	 * 发送网络请求
	 */
	private void sendRequest() {
		// Runs on a pool thread after a cache read, or on the thread that called load; the
		// response then arrives on OkHttp's dispatcher thread.
		OkHttpClient httpClient = manager.getHttpClient();
		// The clone keeps the shared client's other settings and changes only this request's read
		// and write timeouts.
		if (timeoutSeconds > 0) {
			httpClient = httpClient.clone();
			httpClient.setWriteTimeout(timeoutSeconds, TimeUnit.SECONDS);
			httpClient.setReadTimeout(timeoutSeconds, TimeUnit.SECONDS);
		}
        Request request;
        // A request that cannot be built is reported as -101, and the state is cleared without any
        // network call.
        try {
            request = requestBuilder.buildRequest();
        } catch (Exception e) {
            notifyError(LoadType.Network, -101);
			resetLoadState();
			return;
        }
		Logger.debug(logTag, String.format("%s[%s] : start load from network, url[%s]", getSourceName(), instanceId,
				request.urlString()));
		//设定好所需要的请求
		call = httpClient.newCall(request);
		call.enqueue(new CallCallback(call) {
			@Override
			public void onFailure(Request request, IOException e) {
				// A canceled call is only logged, because abort has already reset the state; the
				// listener gets no callback.
				if (call.isCanceled()) {
					Logger.debug(logTag, String.format("%s[%s] : request failure(canceled) url[%s]",
							getSourceName(), instanceId, request.urlString()));
				} else {
					Logger.error(logTag, String.format("%s[%s] : request failure url[%s]", getSourceName(),
							instanceId, request.urlString()));
					e.printStackTrace();
					// The state is reset before notifying, so a listener that calls load again
					// from onError is not aborted.
					resetLoadState();
					notifyError(LoadType.Network, -101);
				}
			}

			@Override
			public void onResponse(Response response) {
				// 如果用户主动取消当前网络链接
				if (call.isCanceled()) {
					Logger.debug(logTag, String.format("%s[%s] : response canceled url[%s]",
							getSourceName(), instanceId, response.request().urlString()));
					IoUtils.closeQuietly(response.body());
				} else {
					Logger.debug(logTag, String.format("%s[%s] : response %s url[%s]", getSourceName(),
							instanceId, describeConnection(call), response.request().urlString()));
					// reset http request state
					resetLoadState();
					// 如果是登陆状态
					if (UserManager.isLoggedIn()) {
						String uid = manager.getSetting("uid");
						String sukey = manager.getSetting("sukey");
						Logger.info(logTag,
								String.format("%s[%s] : uid=%s, sukey=%s", getSourceName(), instanceId, uid,
										TextUtils.isEmpty(sukey) ? "" : "***"));
						// 如果hasLogin并且uid, sukey为空, logout! (cookie is deleted)
						if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(sukey)) {
							Logger.debug(logTag, String.format("%s[%s] : cookie is deleted, logout", getSourceName(), instanceId));
							App.getInstance().logout();
						}
					}
					// 如果响应成功
					if (response.isSuccessful()) {
						String result = null;
						try {
							// string() reads the whole body and closes it; an IOException here is
							// reported as -101.
							result = response.body().string();
							Logger.debug(logTag,
									String.format("%s[%s] : request success [%s]", getSourceName(), instanceId, result));
							parseResponse(result);
							// Only results without an error are cached, so a later cache read
							// never replays a failed result.
							if (!hasError()) {
								//  SubClass could cache data now
								if (!cacheWriteDisabled) {
									saveResponseQuietly(result);
								}
								onSuccess();
							} else {
								Logger.debug(logTag,
										String.format("%s[%s] : result failed [%s, %s]", getSourceName(), instanceId, getResultCode(), getLoadKey()));
								// 未登录
								if (resultCode == 539299862) {
									App.getInstance().logout();
									if (logoutOnError) {
										Logger.debug(logTag, String.format("%s[%s] : send unlogin broadcast", getSourceName(), instanceId));
										Intent intent = new Intent("com.branoro.mall.ACTION_UNLOGIN");
										LocalBroadcastManager.getInstance(appContext).sendBroadcast(
												intent);
									}
								}
								// The subclass hook runs before the change notification, so its
								// side effects are visible to the listener.
								onResultFailed(getResultCode());
							}
							// Posted for both good and failed results; the listener tells them
							// apart with hasError and getResultCode. A parse exception skips this
							// line and posts -102 instead.
							notifyChanged(LoadType.Network);
						} catch (JSONException jse) {
							Logger.error(logTag,
									String.format("%s[%s] : parse exception", getSourceName(), instanceId), jse);
							// HTTP数据格式异常
							jse.printStackTrace();
							notifyError(LoadType.Network, -102);
						} catch (IOException ioe) {
							Logger.error(logTag,
									String.format("%s[%s] : network exception", getSourceName(), instanceId), ioe);
							ioe.printStackTrace();
							notifyError(LoadType.Network, -101);
						}
					} else {
						int code = response.code();
						Logger.warn(logTag, String.format("%s[%s] : HTTP Failed, Status[%s], %s", getSourceName(), instanceId, code,
								response.message()));
						IoUtils.closeQuietly(response.body());
						// 5xx为服务器错误，其余为网络错误
						int errorCode = (code >= 500 && code <= 599) ? -104 : -101;
						notifyError(LoadType.Network, errorCode);
					}
				}
			}
		});
	}

    /**
     * call when result is not failed <br>
     * override it and use if you need callback when
     * {@link #parseResponse(String)}
     */
    protected void onSuccess() {
    }

	/**
	 * 结果失败时根据错误码处理，在回调前调用
	 */
	protected void onResultFailed(int resultCode) {
	}

	/**
	 * 请求成功后不写入缓存
	 */
	protected void disableCacheWrite() {
		cacheWriteDisabled = true;
	}

	/**
	 * 未登录时发送未登录广播
	 */
	protected void enableLogoutOnError() {
		logoutOnError = true;
	}

	/**
	 * 写入缓存文件
	 */
	private void writeCache(String data) {
		// With no key, nothing is written. Deleting and writing under cacheLock means a concurrent
		// read sees either the previous content or the complete new text.
		String key = getCacheKey();
		if (!TextUtils.isEmpty(key)) {
			String file = getCacheFile(key);
			synchronized (cacheLock) {
				try {
					FileUtils.deleteIfExists(file);
					FileUtils.writeUtf8(file, data);
					Logger.debug(logTag, String.format("%s[%s] : write cache to %s", getSourceName(), instanceId, file));
				} catch (IOException e) {
					Logger.error(logTag,
							String.format("%s[%s] : write cache[%s] failed", getSourceName(), instanceId, file), e);
				}
			}
		}
	}

	/**
	 * release load state
	 */
	private void resetLoadState() {
		// Only drops the references; cancelling the task or call is abort's job.
		loading = false;
		loadTask = null;
		call = null;
	}

	/**
	 * @return 读取本地缓存，获得具体数据字符
	 */
	private String readCachedData() {
		// Returns null when there is no key, no file, or the read fails; a read failure is only
		// logged as a warning.
		String key = getCacheKey();
		String data = null;

		if (!TextUtils.isEmpty(key)) {
			String file = getCacheFile(key);
            try {
				synchronized (cacheLock) {
					if (FileUtils.exists2(file)) {
						data = FileUtils.readUtf8(file);
					}
				}
			} catch (IOException e) {
				Logger.warn(logTag,
						String.format("%s[%s] : read cache[%s] failed", getSourceName(), instanceId, file));
			}
		}
		return data;
	}

	/**
	 * 清除当前请求的缓存
	 */
	public final void reload() {
		// Only deletes this request's cache file and starts nothing, so call load afterwards to
		// fetch fresh data.
		clearCache();
	}

	/**
	 * 清楚服务器缓存
	 */
	protected void clearCache() {
		// The request is rebuilt first, so the key matches the one the next load will compute,
		// even if no load has run yet.
		requestBuilder = createRequest();
		String key = getCacheKey();

		if (!TextUtils.isEmpty(key)) {
			try {
				String file = getCacheFile(key);
				synchronized (cacheLock) {
					FileUtils.deleteIfExists(file);
				}
				Logger.debug(logTag,
						String.format("%s[%s] : clean cache %s", getSourceName(), instanceId, file));
			} catch (Exception ex) {
				Logger.error(logTag, ex.getMessage(), ex);
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 获取settings中的数据值
	 */
	public static String getSetting(String key) {
		// These settings helpers pass straight through to the shared instance set by init.
		return manager.getSetting(key);
	}

	public static void putSetting(String key) {
		manager.putSetting(key);
	}

	public static boolean isSettingsEmpty() {
		return manager.isSettingsEmpty();
	}

	public static OkHttpClient getHttpClient() {
		// Only this helper checks for a missing init; the others fail on the null instance.
		if (manager == null) {
			throw new IllegalStateException("call MDDataSourceBase.init() first");
		}
		return manager.getHttpClient();
	}

	public static void clearSettings() {
		manager.clearSettings();
	}
}
