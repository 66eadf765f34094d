/*
 * A registration screen that collects a phone number, an SMS code and a password typed twice, then
 * returns the phone and password to the caller. Text watchers keep the register button enabled
 * only while all four fields are non-empty, and doRegister runs the full checks on click. Asking
 * for a code starts a 60-second countdown on the code button and runs VerifyCodeTask. If that task
 * fails with one specific error code, the countdown is cancelled and an image captcha dialog
 * opens. The dialog's next button calls requestVerifyCode again, this time with the typed image
 * code. Both tasks report to registerCallback, which routes the result by task type.
 */
package com.branoro.user.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.datasource.base.DataCallback;
import com.branoro.mall.datasource.base.DataTask;
import com.branoro.mall.datasource.base.HttpDataSource;
import com.branoro.mall.datasource.base.LoadType;
import com.branoro.mall.statistics.PageRegistry;
import com.branoro.mall.ui.common.BaseActivity;
import com.branoro.mall.ui.utils.CheckUtils;
import com.branoro.mall.ui.utils.PasswordInputUtil;
import com.branoro.mall.ui.view.ImageVerifyView;
import com.branoro.mall.ui.view.TitleBarView;
import com.branoro.mall.util.AppUtils;
import com.branoro.mall.util.CountDownTimer;
import com.branoro.mall.util.CountdownListener;
import com.branoro.mall.util.CountdownMode;
import com.branoro.mall.util.CountdownResult;
import com.branoro.mall.util.PageTracker;
import com.branoro.mall.util.ScreenUtils;
import com.branoro.mall.util.StringUtil;
import com.branoro.mall.util.ToastUtil;
import com.branoro.user.task.RegisterTask;
import com.branoro.user.task.VerifyCodeTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterActivity extends BaseActivity {
	private TitleBarView titleBar;

	private EditText phoneInput;
	EditText vCodeInput;
	/**
	 * The code button also shows the countdown and stays disabled while the countdown runs.
	 */
	TextView verifyCodeButton;
	private EditText passwordInput;
	private EditText commitPasswordInput;
	private Button registerButton;

	/**
	 * ensureImageVerifyDialog creates this once, and later captcha rounds reuse it.
	 */
	private Dialog imageVerifyDialog;
	ImageVerifyView imageVerifyView;

	/**
	 * Read from the launch intent and passed unchanged to RegisterTask.
	 */
	private boolean fromCommunity;
	/**
	 * phone holds the number from the last code request or register attempt, and
	 * showImageVerifyCode builds the captcha URL from it. password holds the value last submitted.
	 * returnResult sends both back.
	 */
	private String phone;
	private String password;
	/**
	 * Created on the first code request, then reused, and cancelled in onDestroy.
	 */
	CountDownTimer countDownTimer;

	/**
	 * Only checks that the fields are non-empty, so the button can be enabled for values that
	 * doRegister then rejects with a toast.
	 */
	final void updateRegisterButton() {
		String phone = phoneInput.getText().toString();
		String vCode = vCodeInput.getText().toString();
		String password = passwordInput.getText().toString();
		String confirmPassword = commitPasswordInput.getText().toString();

		boolean enable = true;
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(vCode) || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
			enable = false;
		}
		registerButton.setEnabled(enable);
	}

	/**
	 * The caller receives the result under requestCode in onActivityResult. It gets RESULT_OK with
	 * the "DATA_PHONE" and "DATA_PASSWORD" extras on success, or RESULT_CANCELED on back.
	 */
	public static void start(Activity activity, int requestCode, boolean fromCommunity) {
		Intent intent = new Intent(activity, RegisterActivity.class);
		intent.putExtra("INTENT_IS_SRC_COMMUNITY", fromCommunity);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ScreenUtils.init(this);
		PageTracker.onEvent(this,"REGISTER");
		PageRegistry.register(RegisterActivity.class, "REGISTER");

		titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
		titleBar.setTitleText(R.string.register);
		titleBar.setLeftButtonIcon(R.drawable.icon_back);
		titleBar.setLeftButtonVisible(true);
		titleBar.setOnLeftButtonClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		titleBar.setRightButtonVisible(false);

		phoneInput = (EditText) findViewById(R.id.viewPhoneNumber);
		phoneInput.addTextChangedListener(textWatcher);
		vCodeInput = (EditText) findViewById(R.id.viewVCode);
		vCodeInput.addTextChangedListener(textWatcher);
		verifyCodeButton = (TextView) findViewById(R.id.buttonVerifyCode);
		verifyCodeButton.setOnClickListener(onClickListener);
		passwordInput = (EditText) findViewById(R.id.viewPassword);
		passwordInput.addTextChangedListener(textWatcher);
		PasswordInputUtil.setupPasswordInput(passwordInput);
		commitPasswordInput = (EditText) findViewById(R.id.viewCommitPassword);
		commitPasswordInput.addTextChangedListener(textWatcher);
		PasswordInputUtil.setupPasswordInput(commitPasswordInput);
		registerButton = (Button) findViewById(R.id.buttonRegister);
		registerButton.setOnClickListener(onClickListener);
		findViewById(R.id.buttonAgreement).setOnClickListener(onClickListener);

		// Sets the button state before any typing.
		updateRegisterButton();

		Intent intent = getIntent();
		// Defaults to false when the extra is missing.
		fromCommunity = intent.getBooleanExtra("INTENT_IS_SRC_COMMUNITY", false);
	}

	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buttonVerifyCode:
				requestVerifyCode();
				break;
			case R.id.buttonRegister:
				doRegister();
				break;
			case R.id.buttonAgreement:
				AgreementActivity.start(RegisterActivity.this);
				break;
			}
		}
	};

	/**
	 * Only onTextChanged does anything, and it fires for all four fields.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			updateRegisterButton();
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Each tick writes the remaining time on the code button. When the countdown ends, the button
	 * is enabled again and gets its label back.
	 */
	private CountdownListener timerListener = new CountdownListener() {
		@Override
		public void onProgress(CountdownResult result) {
			verifyCodeButton.setText(result.getTimeString());
		}

		@Override
		public void onFinish(CountdownResult result) {
			verifyCodeButton.setEnabled(true);
			verifyCodeButton.setText(R.string.verifyCode);
		}
	};

	private DataCallback registerCallback = new DataCallback() {
		@Override
		public void onStart(DataTask task, LoadType loadType) {
		}

		@Override
		public void onFinish(DataTask task, LoadType loadType) {
			if (task instanceof VerifyCodeTask) {
				handleVerifyCodeResult((VerifyCodeTask) task);
			} else if (task instanceof RegisterTask) {
				handleRegisterResult((RegisterTask) task);
			}
		}
	};

	private void handleRegisterResult(RegisterTask task) {
		// The loading indicator is hidden only on error. On success, returnResult finishes the
		// activity, and onDestroy then hides it.
		if (task.hasError()) {
			hideLoading();
			ToastUtil.show(this, task.getErrorMessage());
		} else {
			ToastUtil.show(this, R.string.registerSuccess);
			returnResult();
			PageTracker.onEvent(this, "REGISTER_SUCCESS");
		}
	}

	private void handleVerifyCodeResult(VerifyCodeTask task) {
		// Success closes the captcha dialog if it was open. The countdown keeps running, so the
		// code button stays locked until it ends.
		if (!task.hasError()) {
			dismissImageVerifyCode();
		} else {
			// The first code means the typed image code was wrong: only a toast appears, and the
			// dialog and timer stay as they are. The second code cancels the timer and shows a new
			// captcha. Any other error code shows the server's message and cancels the timer.
			if (task.getErrorCode() == 539365411) {
				ToastUtil.show(this, R.string.errorIncorrectImageVerifyCode);
			} else if (task.getErrorCode() == 539365412) {
				countDownTimer.cancel();
				// 更新验证码
				showImageVerifyCode();
			} else {
				ToastUtil.show(this, task.getErrorMessage());
				countDownTimer.cancel();
			}
		}
	}

	/* package */final void requestVerifyCode() {
		String phone = phoneInput.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.show(this, R.string.pleaseInputPhoneNumber);
		} else if (!StringUtil.isPhoneNumber(phone)) {
			ToastUtil.show(this, R.string.pleaseInputCorrectPhone);
		} else {
			this.phone = phone;
			// The image code stays null unless the captcha dialog is showing. While it is showing,
			// an empty image code stops the request with a toast.
			String imageVCode = null;
			if (imageVerifyDialog != null && imageVerifyDialog.isShowing()) {
				imageVCode = imageVerifyView.getImageVCode();
				if (TextUtils.isEmpty(imageVCode)) {
					ToastUtil.show(this, R.string.pleaseInputImageVCode);
					return;
				}
			}

			if (CheckUtils.checkNetwork(this)) {
				verifyCodeButton.setEnabled(false);
				if (countDownTimer == null) {
					// Runs for 60000 ms with a tick every 1000 ms, counting down, which gives 60
					// updates to the button text.
					countDownTimer = new CountDownTimer(60000, 1000, CountdownMode.Descending, timerListener);
				}
				// The timer starts before any answer arrives, so the button stays locked even if
				// the request fails.
				countDownTimer.start();
				new VerifyCodeTask(this, phone, imageVCode, registerCallback).execute(LoadType.Network);
			}
		}
	}

	private void showImageVerifyCode() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Sends the phone stored by requestVerifyCode as the "mobile" parameter, so the captcha
		// belongs to that number.
		params.add(new BasicNameValuePair("mobile", phone));
		String url = HttpDataSource.buildUrl("http://w.shop.example", "/my/index/getimageverifycode", params);
		ensureImageVerifyDialog();
		// Clears the earlier entry and loads a new image, so each round starts empty.
		imageVerifyView.setImageVCode("");
		imageVerifyView.setImageVCodeUrl(url);
		imageVerifyView.loadVerifyImage();
		imageVerifyDialog.show();
	}

	/* package */final void dismissImageVerifyCode() {
		if (imageVerifyDialog != null) {
			imageVerifyDialog.dismiss();
		}
	}

	/**
	 * Builds the dialog only once. Next calls requestVerifyCode, which reads the image code
	 * because the dialog is showing. Cancel only closes the dialog. Back and outside taps do not
	 * close it.
	 */
	private synchronized void ensureImageVerifyDialog() {
		if (imageVerifyDialog == null) {
			imageVerifyView = new ImageVerifyView(this);
			imageVerifyView.setOnButtonNextClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					requestVerifyCode();
				}
			});
			imageVerifyView.setOnButtonCancelClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissImageVerifyCode();
				}
			});
			imageVerifyDialog = new Dialog(this, R.style.AppDialog);
			imageVerifyDialog.setContentView(imageVerifyView);
			imageVerifyDialog.setCancelable(false);

			int screenWidth = AppUtils.getScreenWidth(this);
			int margin = getResources().getDimensionPixelSize(R.dimen.appDialogMargin);
			Window window = imageVerifyDialog.getWindow();
			window.getDecorView().setPadding(0, 0, 0, 0);

			WindowManager.LayoutParams lp = window.getAttributes();
			// The width is the screen width minus the margin on both sides. For example, a 1080 px
			// screen with a 32 px margin gives 1016 px. The decor padding is zeroed first so this
			// width is exact.
			lp.width = screenWidth - margin * 2;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.CENTER;
			window.setAttributes(lp);
		}
	}

	/* package */final void doRegister() {
		// Checks the phone, then the password, then the confirmation, then the code. The first
		// check that fails stops the chain.
		String phone = phoneInput.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.show(this, R.string.pleaseInputPhoneNumber);
		} else if (!StringUtil.isPhoneNumber(phone)) {
			ToastUtil.show(this, R.string.pleaseInputCorrectPhone);
		} else {
			String password = passwordInput.getText().toString();
			if (TextUtils.isEmpty(password)) {
				ToastUtil.show(this, R.string.pleaseInputPassword);
			} else if (!CheckUtils.checkPassword(this, password)) {
			} else {
				String confirmPassword = commitPasswordInput.getText().toString();
				if (TextUtils.isEmpty(confirmPassword)) {
					ToastUtil.show(this, R.string.pleaseInputCommitPassword);
				} else if (!confirmPassword.equals(password)) {
					ToastUtil.show(this, R.string.tipDifferentPassword);
				} else {
					String vCode = vCodeInput.getText().toString();
					if (TextUtils.isEmpty(vCode)) {
						ToastUtil.show(this, R.string.pleaseInputVCode);
					} else {
						if (CheckUtils.checkNetwork(this)) {
							// Stored only once a request is actually sent, so returnResult reports
							// the values that were registered.
							this.phone = phone;
							this.password = password;
							showLoading(R.string.registering);
							new RegisterTask(this, phone, password, vCode, fromCommunity, registerCallback).execute(LoadType.Network);
						}
					}
				}
			}
		}
	}

	private void returnResult() {
		Intent intent = new Intent();
		intent.putExtra("DATA_PHONE", phone);
		intent.putExtra("DATA_PASSWORD", password);
		setResult(RESULT_OK, intent);
		finish();
	}

	/* package */final void cancelRegister() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Back, including the title bar button that calls onBackPressed, always ends the screen with
	 * RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		cancelRegister();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown, and closes the captcha dialog and the loading indicator, when the
		// activity is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		dismissImageVerifyCode();
		hideLoading();
	}
}
