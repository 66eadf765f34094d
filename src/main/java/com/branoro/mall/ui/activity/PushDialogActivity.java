package com.branoro.mall.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branoro.mall.notification.PushObject;
import com.branoro.mall.ui.utils.NoticeDialogManager;
import com.branoro.mall.util.AppLogger;

/**
 * Shows a push message as a dialog. The page keeps coming back until the user leaves it with the
 * back key.
 */
public class PushDialogActivity extends Activity {
	// 推送透传的信息
	PushObject pushObject;
	// 是否关闭Activity
	boolean backPressed = false;

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this be started from a non-Activity context, such as the push
	 * receiver or onDestroy.
	 */
	public static void start(Context context, PushObject pushObject) {
		Intent intent = new Intent(context, PushDialogActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("param_message_information", pushObject);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		backPressed = true;
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			pushObject = intent.getParcelableExtra("param_message_information");
		}
		// 左侧按钮回调
		NegativeButtonOnClickListener negativeButtonOnClickListener = new NegativeButtonOnClickListener(this);
		// 右侧按钮回调
		PositiveButtonOnClickListener positiveButtonOnClickListener = new PositiveButtonOnClickListener(this);
		// 取消监听事件
		DialogCancelListener cancelListener = new DialogCancelListener(this);
		// 显示对话框
		String title = pushObject.content.title;
		// pushObject, its content and content.extra must all be non-null here. A missing extra
		// makes this throw.
		String content = pushObject.content.body;
		String leftButtonLabel = pushObject.content.extra.negativeBtnName;
		String rightButtonLabel = pushObject.content.extra.positiveBtnName;
		NoticeDialogManager.getInstance().showDialog(this, 0, title, content, true, leftButtonLabel, rightButtonLabel,
				positiveButtonOnClickListener, cancelListener, negativeButtonOnClickListener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLogger.debug("push", "onDestory is " + backPressed);
		// Any exit other than back, for example a system finish or a button closing the page,
		// starts the dialog again with the same push.
		if (!backPressed) {
			start(this, pushObject);
		}
	}
}
