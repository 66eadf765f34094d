package com.branoro.mall.push;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.mall.base.ui.dialog.PushQueryDialog;
import com.branoro.mall.util2.Logger;
import com.branoro.mall.util2.UrlRouter;

/**
 * Shows a push message as a dialog. The page keeps coming back until the user leaves it with the
 * back key or a button. Adapted from mall.ui.activity.PushDialogActivity, with the dialog of
 * base.ui.dialog.PushQueryDialog.
 */
public class PushDialogActivity extends Activity {
	// 推送透传的信息
	PushObject pushObject;
	// 是否关闭Activity
	boolean backPressed = false;

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this be started from a non-Activity context, such as the push
	 * service.
	 */
	public static void startActivity(Context context, PushObject pushObject) {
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
		// pushObject, its content and content.extra must all be non-null here.
		PushQueryDialog dialog = new PushQueryDialog(this);
		dialog.setMainText(pushObject.content.title);
		dialog.setSubText(pushObject.content.body);
		dialog.setNegativeText(pushObject.content.extra.negativeBtnName);
		dialog.setPositiveText(pushObject.content.extra.positiveBtnName);
		// 左侧按钮：关闭
		dialog.setOnNegativeListener(new PushQueryDialog.PushQueryListener() {
			@Override
			public boolean onClickListener(PushQueryDialog d) {
				leave();
				return true;
			}
		});
		// 右侧按钮：打开消息链接
		dialog.setOnPositiveListener(new PushQueryDialog.PushQueryListener() {
			@Override
			public boolean onClickListener(PushQueryDialog d) {
				String url = pushObject.content.extra.url;
				if (!TextUtils.isEmpty(url)) {
					UrlRouter.openLink((Object) PushDialogActivity.this, url);
				}
				leave();
				return true;
			}
		});
		// 取消：与返回键相同
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				leave();
			}
		});
		dialog.show();
	}

	private void leave() {
		backPressed = true;
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("push", "onDestory is " + backPressed);
		// Any exit the user did not choose, for example a system finish, starts the dialog again
		// with the same push. A rotation recreates the page itself.
		if (!backPressed && !isChangingConfigurations()) {
			startActivity(this, pushObject);
		}
	}
}
