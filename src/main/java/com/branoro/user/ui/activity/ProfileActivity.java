/*
 * Shows the user's avatar, nickname, gender and birthday, and lets the user change the nickname,
 * gender and birthday. Each onResume runs a LoadProfileTask from the local source. Its result
 * reaches dataCallback, is stored in the profile field and is drawn by showProfile. Every edit
 * changes that same profile object in place and passes it to saveProfile, which sends a
 * ModifyProfileTask over the network. When that task succeeds, the callback loads the profile
 * again from the local source. Nickname edits go to InputActivity under request code 1 and come
 * back through onActivityResult.
 */
package com.branoro.user.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoro.mall.R;
import com.branoro.mall.common.DateUtils;
import com.branoro.mall.datasource.base.DataCallback;
import com.branoro.mall.datasource.base.DataTask;
import com.branoro.mall.datasource.base.LoadType;
import com.branoro.mall.statistics.PageRegistry;
import com.branoro.mall.ui.activity.InputActivity;
import com.branoro.mall.ui.activity.InputConfig;
import com.branoro.mall.ui.common.BaseActivity;
import com.branoro.mall.ui.dialog.DateWheelDialog;
import com.branoro.mall.ui.dialog.ItemMenuDialog;
import com.branoro.mall.ui.dialog.MenuDialog;
import com.branoro.mall.ui.dialog.MenuListener;
import com.branoro.mall.ui.dialog.OnDateChangedListener;
import com.branoro.mall.ui.utils.CheckUtils;
import com.branoro.mall.ui.view.CircleImageView;
import com.branoro.mall.ui.view.MenuItem;
import com.branoro.mall.ui.view.TitleBarView;
import com.branoro.mall.util.PageTracker;
import com.branoro.mall.util.ScreenUtils;
import com.branoro.mall.util.ToastUtil;
import com.branoro.user.model.Gender;
import com.branoro.user.model.UserProfile;
import com.branoro.user.task.LoadProfileTask;
import com.branoro.user.task.ModifyProfileTask;

import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends BaseActivity {
	private TitleBarView titleBar;
	private CircleImageView avatarView;
	private TextView nicknameView;
	private TextView genderView;
	private TextView birthdayView;

	/**
	 * Holds the last profile returned by a load and is shared by every editor, which changes it in
	 * place. A save that ends in an error does not trigger a reload, so the edited value stays in
	 * this object until the next onResume load replaces it.
	 */
	UserProfile profile;
	/**
	 * One listener serves every menu row and picks the action by view id. The head and security
	 * rows are registered but do nothing here.
	 */
	private OnClickListener menuClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.viewMenuHead:
				break;
			case R.id.viewMenuNickname:
				editNickname();
				break;
			case R.id.viewMenuGender:
				showGenderPicker();
				break;
			case R.id.viewMenuBirthday:
				showBirthdayPicker();
				break;
			case R.id.viewMenuAddress:
				AddressActivity.start(ProfileActivity.this);
				break;
			case R.id.viewMenuSecurity:
				break;
			}
		}
	};

	/**
	 * Starts the screen with no extras, since the activity loads everything it shows by itself.
	 */
	public static void start(Context context) {
		Intent obj = new Intent(context, ProfileActivity.class);
		context.startActivity(obj);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		ScreenUtils.init(this);
		PageTracker.onEvent(this,"USER_SETTING_PROFILE");
		PageRegistry.register(ProfileActivity.class, "USER_PROFILE");
		
		titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
		titleBar.setTitleText(R.string.myAccount);
		titleBar.setLeftButtonIcon(R.drawable.icon_back);
		titleBar.setLeftButtonVisible(true);
		titleBar.setOnLeftButtonClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		titleBar.setRightButtonVisible(false);
		
		// Each menu row gets the shared click listener, and the view that shows that row's value
		// is kept for showProfile.
		findViewById(R.id.viewMenuHead).setOnClickListener(menuClickListener);
		avatarView = (CircleImageView) findViewById(R.id.viewSubHead);
		findViewById(R.id.viewMenuNickname).setOnClickListener(menuClickListener);
		nicknameView = (TextView) findViewById(R.id.viewSubNickname);
		findViewById(R.id.viewMenuGender).setOnClickListener(menuClickListener);
		genderView = (TextView) findViewById(R.id.viewSubGender);
		findViewById(R.id.viewMenuBirthday).setOnClickListener(menuClickListener);
		birthdayView = (TextView) findViewById(R.id.viewSubBirthday);
		findViewById(R.id.viewMenuAddress).setOnClickListener(menuClickListener);
		findViewById(R.id.viewMenuSecurity).setOnClickListener(menuClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The load runs on every resume, not only at creation, so the values are refreshed after
		// the user returns from InputActivity, AddressActivity or any other screen.
		new LoadProfileTask(this, dataCallback).execute(LoadType.Local);
	}

	/**
	 * One callback serves both load and modify tasks, and onFinish tells them apart by task type.
	 */
	private DataCallback dataCallback = new DataCallback() {
		@Override
		public void onStart(DataTask task, LoadType loadType) {
		}

		@Override
		public void onFinish(DataTask task, LoadType loadType) {
			if (task instanceof LoadProfileTask) {
				handleLoadResult((LoadProfileTask) task);
			} else if (task instanceof ModifyProfileTask) {
				handleUpdateResult((ModifyProfileTask) task);
			}
		}
	};

	/**
	 * A null profile, or an empty field, falls back to the default head icon or the "unset" text,
	 * so values from an earlier load are never left on screen.
	 */
	private void showProfile(UserProfile profile) {
		if (profile != null) {
			if (TextUtils.isEmpty(profile.avatarUrl)) {
				Glide.with(this).load(R.drawable.icon_head2).crossFade().into(avatarView);
			} else {
				Glide.with(this).load(profile.avatarUrl).placeholder(R.drawable.icon_head2).crossFade().into(avatarView);
			}

			if (TextUtils.isEmpty(profile.nickname)) {
				nicknameView.setText(R.string.unset);
			} else {
				nicknameView.setText(profile.nickname);
			}

			if (profile.gender == Gender.Male) {
				genderView.setText(R.string.male);
			} else if (profile.gender == Gender.Female) {
				genderView.setText(R.string.female);
			} else {
				genderView.setText(R.string.unset);
			}

			// A birthday of 0 millis means not set and is never formatted as a date.
			if (profile.birthday == 0) {
				birthdayView.setText(R.string.unset);
			} else {
				String birthday = DateUtils.format(profile.birthday);
				birthdayView.setText(birthday);
			}
		} else {
			Glide.with(this).load(R.drawable.icon_head2).crossFade().into(avatarView);
			nicknameView.setText(R.string.unset);
			genderView.setText(R.string.unset);
			birthdayView.setText(R.string.unset);
		}
	}

	private void handleLoadResult(LoadProfileTask task) {
		// Overwrites the shared profile with whatever the task returned, including null, then
		// draws it.
		profile = task.getProfile();
		showProfile(profile);
	}

	private void handleUpdateResult(ModifyProfileTask task) {
		// A failure only shows a toast. A success loads the profile again from the local source
		// instead of redrawing the copy in memory.
		if (task.hasError()) {
			ToastUtil.show(this, task.getErrorMessage());
		} else {
			new LoadProfileTask(this, dataCallback).execute(LoadType.Local);
		}
	}

	/*
	 * 编辑昵称
	 */
	final void editNickname() {

		// Fills in the current nickname and asks InputActivity for 3 to 10 characters on one
		// plain-text line.
		if (profile == null) {
			return;
		}
		InputConfig config = new InputConfig();
		config.text = profile.nickname;
		config.hint = getString(R.string.pleaseInputNickname);
		config.emptyTip = getString(R.string.pleaseInputNickname);
		config.title = getString(R.string.modifyNickname);
		config.minLength = 3;
		config.maxLength = 10;
		config.password = false;
		config.singleLine = true;
		InputActivity.start(this, 1, config);
	}

	/*
	 * 生日
	 */
	final void showBirthdayPicker() {
		if (profile == null) {
			return;
		}
		DateWheelDialog dialog = new DateWheelDialog(this);
		dialog.setTimeInMillis(profile.birthday);
		dialog.setOnDateChangedListener(new OnDateChangedListener() {
			@Override
			public void onDateChanged(int year, int monthOfYear, int dayOfMonth) {
				// The dialog's month is shifted by one before conversion. For example, a month of
				// 2 from the dialog is passed to DateUtils.toMillis as 3.
				long millis = DateUtils.toMillis(year, monthOfYear + 1, dayOfMonth);
				// Picking the stored date again sends no request.
				if (millis != profile.birthday) {
					profile.birthday = millis;
					saveProfile(profile);
				}
			}
		});
		dialog.show();
	}

	/**
	 * 保存信息
	 * 
	 * @param p
	 */
	private void saveProfile(UserProfile p) {
		// Without a network nothing is sent and no loading indicator appears, but the caller's
		// change to the profile object has already been made.
		if (CheckUtils.checkNetwork(this)) {
			showLoading(R.string.modifying);
			new ModifyProfileTask(this, p, dataCallback).execute(LoadType.Network);
		}
	}

	/*
	 * 性别
	 */
	final void showGenderPicker() {
		List<MenuItem> items = new ArrayList<MenuItem>();
		// Each item carries its Gender as the tag, which the listener casts back to a Gender. The
		// first argument is 0 for both items.
		items.add(new MenuItem(0, getString(R.string.male), Gender.Male));
		items.add(new MenuItem(0, getString(R.string.female), Gender.Female));
		ItemMenuDialog dialog = new ItemMenuDialog(this);
		dialog.setItems(items);
		dialog.setMenuListener(new MenuListener() {
			@Override
			public void onMenuItemClick(MenuDialog menu, MenuItem item) {
				UserProfile p = profile;
				Gender g = (Gender) item.mTag;
				// Picking the current gender sends no request.
				if (p != null && p.gender != g) {
					p.gender = g;
					saveProfile(p);
				}
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1, the nickname editor, is handled here; other results go to the base
		// class. The new text arrives in the "DATA_INPUT" extra.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				String newNickname = data.getStringExtra("DATA_INPUT");
				UserProfile p = profile;
				p.nickname = newNickname;
				saveProfile(p);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
