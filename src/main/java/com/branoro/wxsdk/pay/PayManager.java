/*
 * Runs one WeChat payment for an item and reports it through a PayCallback. startWithTimeout
 * stores the item and callback, then runs PayWorker inline or on a new thread. PayWorker has
 * TimedTask build the request through the factory, then either reports failure or sends the
 * request with the inherited api. WeChat's reply later reaches onResp, which matches it to the
 * sent request by prepay id and maps its error code to the final PayStatus.
 */
package com.branoro.wxsdk.pay;

import android.content.Context;

import com.branoro.wxsdk.AbstractWeChatApi;
import com.branoro.wxsdk.WeChatEventListener;
import com.branoro.wxsdk.pay.PayResult.PayStatus;
import com.branoro.wxsdk.task.TimedTask;
import com.branoro.wxsdk.task.TimedTask.TaskBase;
import com.branoro.wxsdk.task.TimedTask.TaskState;
import com.branoro.wxsdk.task.TimedTask.TaskStatus;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class PayManager<Item> extends AbstractWeChatApi implements WeChatEventListener {
	
	private static final String TAG = PayManager.class.getSimpleName();
	private PayCallback<Item> callback;
	private Item item;
	private PayReq request;
	private PayRequestFactory<Item> factory;
	private TimedTask<PayReq> task;
	/**
	 * Set once and never cleared in this class, so later start calls on the same instance do
	 * nothing.
	 */
	private boolean started = false;
    private boolean async;
	
	public PayManager(Context context, String appId, PayRequestFactory<Item> factory) {
		super(context, appId);
		this.factory = factory;
	}
	
	/**
	 * 启动新的微信支付<br/>
     * 默认超时时间设置为30s
	 * @param item
	 * @param callback
     */
	public void start(Item item, PayCallback<Item> callback, boolean async) {
		// The 30000 ms limit covers only building the request; the wait for WeChat's reply in
		// onResp has no limit here.
		startWithTimeout(item, callback, async, 30 * 1000);
	}
	
	public void startWithTimeout(Item item, PayCallback<Item> callback, boolean async, long timeoutMs) {
		if (item == null || callback == null) {
			throw new IllegalArgumentException("[item] and [handler] must not be null.");
		}
		if (!started) {
            started = true;
            this.item = item;
            this.async = async;
            this.callback = callback;
            PayWorker worker = new PayWorker(timeoutMs);
            // When async is false, the caller's thread blocks until the request is built or the
            // timeout passes, and the callbacks run on that thread.
            if (this.async) {
                new Thread(worker, "WePay Asynchronous").start();
            } else {
                worker.run();
            }
        }
	}
	
	private class PayWorker implements Runnable {
		
		private long timeoutMs;
		
		public PayWorker(long timeout) {
			this.timeoutMs = timeout;
		}
	
		@Override
		public void run() {
			// The factory call runs on TimedTask's own thread, so this thread waits at most
			// timeoutMs for it.
			task = new TimedTask<PayReq>(new PayRequestTask(), timeoutMs);
			TaskStatus<PayReq> status = task.execute();
			if (status.status == TaskState.OK) {
				request = status.data;
				// A null request means buildRequest returned null or threw, since PayRequestTask
				// turns any exception into null.
				if (request == null) {
					callback.onComplete(new PayResult<Item>(item, PayStatus.Failed));
				} else {
					callback.onStarted();
					// The request stays in the field so onResp can match WeChat's reply to it by
					// prepayId.
					api.registerApp(appId);
					api.sendReq(request);
				}
			} else {
				switch (status.status) {
				case Cancelled:
					callback.onComplete(new PayResult<Item>(item, PayStatus.Cancelled));
					break;
				case Timeout:
					callback.onComplete(new PayResult<Item>(item, PayStatus.Timeout));
					break;
				case OK:
				default:
					callback.onComplete(new PayResult<Item>(item, PayStatus.Failed));
					break;
				}
			}
		}
	}
	
	private class PayRequestTask extends TaskBase {
		
		private PayReq request;

		public PayReq getRequest() {
			return request;
		}

		@Override
		public Object getResult() {
			return getRequest();
		}

		@Override
		public void run() {
			try {
				request = factory.buildRequest(item);
			} catch (Exception ex) {
				request = null;
			}
			finish();
		}
	}
	
	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp instanceof PayResp) {
			// Replies for other payments are ignored; two null prepay ids count as equal.
			if (equalsSafe(((PayResp)resp).prepayId, request.prepayId)) {
				PayStatus status;
				if (resp.errCode == 0) {
					callback.onConfirmed();
					// On success the factory's validate, not WeChat's code, decides the final
					// status, and onConfirmed fires before it.
					status = factory.validate(item);
				} else if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
					status = PayStatus.AuthDenied;
				} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
					status = PayStatus.Cancelled;
				} else {
					status = PayStatus.Failed;
				}
				
				callback.onComplete(new PayResult<Item>(item, status, resp.errCode, resp.errStr));
			}
		}
	}

	private boolean equalsSafe(String a, String b) {
		return a == b || a != null && a.equals(b);
	}
}
