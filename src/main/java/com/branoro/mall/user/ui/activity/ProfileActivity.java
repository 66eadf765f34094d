/*
 * Shows the signed-in user's avatar, nickname, gender and birthday, and lets the last three be
 * edited. Every onResume reloads UserInfo from the local source. The shared requestListener routes
 * each result by source type: a UserInfoSource result refreshes the views and the cached userInfo,
 * and an UpdateUserInfoSource result triggers another local reload. Edits change the cached
 * userInfo in place and send the whole object through saveUserInfo, so the editors do nothing
 * until a load has delivered userInfo. The address and account security rows only navigate away.
 */
package com.branoro.mall.user.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoro.mall.R;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.tracking.StatisticManager;
import com.branoro.mall.base.ui.activity.InputActivity;
import com.branoro.mall.base.ui.activity.WebPageActivity;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.dialog.DateWheelDialog;
import com.branoro.mall.base.ui.dialog.ItemMenuDialog;
import com.branoro.mall.base.ui.utils.NetworkUtils;
import com.branoro.mall.base.ui.view.CircleImageView;
import com.branoro.mall.base.ui.view.ItemMenuView;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.user.model.Gender;
import com.branoro.mall.user.model.UserInfo;
import com.branoro.mall.user.remote.UpdateUserInfoSource;
import com.branoro.mall.user.remote.UserInfoSource;
import com.branoro.mall.util.HashUtils;
import com.branoro.mall.util2.Analytics;
import com.branoro.mall.util2.ClickUtils;
import com.branoro.mall.util2.ScreenUtils;
import com.branoro.mall.util2.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人资料界面。
 */
public class ProfileActivity extends BaseActivity {

    private TitleBarView titleBar;
    private CircleImageView avatarView;
    private TextView nicknameView;
    private TextView genderView;
    private TextView birthdayView;

    /**
     * Last UserInfo delivered by the local load. It is null until the first result arrives and
     * stays null if the source returns none; the editors change it in place before saving.
     */
    private UserInfo userInfo;


    /**
     * Starts the screen with a plain intent; onCreate reads no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ProfileActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ScreenUtils.setDefaultStatusBarColor(this);
        // Both tracking calls fire once per creation, not on every resume.
        Analytics.onEvent(this, "USER_SETTING_PROFILE");
        StatisticManager.logEvent(ProfileActivity.class, "USER_PROFILE");

        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(R.string.myAccount);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isDoubleClick()) {
                    return;
                }
                finish();
            }
        });
        titleBar.setRightButtonVisible(false);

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
        // Reloads on every resume rather than once in onCreate, so the rows show whatever is
        // stored locally each time the screen returns to the foreground. Only the Local load type
        // is used here.
        new UserInfoSource(this, requestListener).load(BaseDataSource.LoadType.Local);
    }


    private void handleQueryResult(UserInfoSource source) {
        // Replaces the cached userInfo with the loaded object, which may be null. If it is null,
        // later taps on the editors are ignored until a load succeeds.
        userInfo = source.getUserInfo();
        updateUserView(userInfo);
    }


    /**
     * Maps each field to text. The unset string is used for an empty nickname, for a gender other
     * than Male or Female, and for a birthday of 0. A null info resets every row to the
     * placeholder avatar and unset text.
     */
    private void updateUserView(UserInfo info) {
        if (info != null) {
            if (TextUtils.isEmpty(info.avatarUrl)) {
                // Integer.valueOf makes Glide load the drawable resource id, so the empty-URL case
                // goes through the same crossFade path as a remote avatar.
                Glide.with(this).load(Integer.valueOf(R.drawable.icon_head2)).crossFade().into(avatarView);
            }
            else {
                // The default head drawable shows until the remote avatar has loaded.
                Glide.with(this).load(info.avatarUrl).placeholder(R.drawable.icon_head2).crossFade().into(avatarView);
            }
            if (TextUtils.isEmpty(info.nickname)) {
                nicknameView.setText(R.string.unset);
            }
            else {
                nicknameView.setText(info.nickname);
            }
            if (info.gender == Gender.Male) {
                genderView.setText(R.string.male);
            }
            else if (info.gender == Gender.Female) {
                genderView.setText(R.string.female);
            }
            else {
                genderView.setText(R.string.unset);
            }

            // 0 means no birthday, so a stored value of 0 shows the unset text instead of a
            // formatted date.
            if (info.birthday == 0) {
                birthdayView.setText(R.string.unset);
            }
            else {
                String birthdayText = HashUtils.formatDate(info.birthday);
                birthdayView.setText(birthdayText);
            }
        }
        else {
            Glide.with(this).load(Integer.valueOf(R.drawable.icon_head2)).crossFade().into(avatarView);
            nicknameView.setText(R.string.unset);
            genderView.setText(R.string.unset);
            birthdayView.setText(R.string.unset);
        }
    }


    private DataSourceListener requestListener = new DataSourceListener() {
        @Override
        public void onDataChanged(BaseDataSource source, @NonNull BaseDataSource.LoadType loadType) {
            // dismissLoading runs for both source types, although only saveUserInfo calls
            // showLoading.
            dismissLoading();
            if (source instanceof UserInfoSource) {
                handleQueryResult((UserInfoSource) source);
            }
            else if (source instanceof UpdateUserInfoSource) {
                handleUpdateResult((UpdateUserInfoSource) source);
            }
        }


        @Override
        public void onError(BaseDataSource source, @NonNull BaseDataSource.LoadType loadType, int resultCode) {
            dismissLoading();
            // The error's resultCode is passed straight to showCustomToastRes.
            ToastUtils.showCustomToastRes(ProfileActivity.this, resultCode);
        }
    };


    private void handleUpdateResult(UpdateUserInfoSource source) {
        // On success the update result itself is not displayed. Instead the local source is
        // reloaded, so the views and userInfo are rebuilt from stored state.
        if (source.hasError()) {
            ToastUtils.showToast(this, source.getLoadKey());
        }
        else {
            new UserInfoSource(this, requestListener).load(BaseDataSource.LoadType.Local);
        }
    }


    private void saveUserInfo(UserInfo info) {
        // With no connection nothing is sent and no loading is shown. The in-place change to
        // userInfo stays in memory until the next local reload replaces it.
        if (!NetworkUtils.isNetworkConnected(this)) {
            return;
        }
        showLoading(R.string.modifying);
        // The whole UserInfo is sent, not just the edited field. The result returns through
        // requestListener to handleUpdateResult.
        new UpdateUserInfoSource(this, info, requestListener).load(BaseDataSource.LoadType.Network);
    }


    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickUtils.isDoubleClick()) {
                return;
            }
            // Nickname, gender and birthday open editors, address opens a web page, and security
            // opens its own activity.
            switch (v.getId()) {
            case R.id.viewMenuNickname:
                showNicknameInput();
                break;
            case R.id.viewMenuGender:
                showGenderPicker();
                break;
            case R.id.viewMenuBirthday:
                showBirthdayPicker();
                break;
            case R.id.viewMenuAddress:
                Analytics.onEvent(ProfileActivity.this, "USER_SETTING_ADDRESS");
                StatisticManager.logEvent(ProfileActivity.class, "USER_SETTING_ADDRESS");
                WebPageActivity.start(ProfileActivity.this, "https://shop.example/my/address/myaddresslist");
                break;
            case R.id.viewMenuSecurity:
                AccountSecurityActivity.start(ProfileActivity.this);
                break;
            }
        }
    };


    private void showNicknameInput() {
        // A tap before onResume's load has delivered userInfo does nothing.
        if (userInfo == null) {
            return;
        }
        InputActivity.InputConfig config = new InputActivity.InputConfig();
        // The current nickname pre-fills the input. The request code routes the answer back to
        // onActivityResult.
        config.content = userInfo.nickname;
        config.hint = getString(R.string.pleaseInputNickname);
        config.emptyTip = getString(R.string.pleaseInputNickname);
        config.title = getString(R.string.modifyNickname);
        config.inputType = 3;
        config.maxLength = 10;
        config.required = false;
        config.checkNetwork = true;
        InputActivity.launch(this, REQUEST_INPUT_NICKNAME, config);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_INPUT_NICKNAME:
            if (resultCode == Activity.RESULT_OK) {
                // The new nickname is read under the DATA_INPUT extra. It overwrites the cached
                // userInfo's nickname and is then saved at once.
                String newValue = data.getStringExtra("DATA_INPUT");
                userInfo.nickname = newValue;
                saveUserInfo(userInfo);
            }
            break;
        default:
            // Any other request code is left to BaseActivity.
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }


    private void showGenderPicker() {
        if (userInfo == null) {
            return;
        }
        // Each item carries its Gender as data, which onItemSelected casts back. Only these two
        // values can be picked here.
        List<ItemMenuView.MenuItem<?>> items = new ArrayList<ItemMenuView.MenuItem<?>>();
        items.add(new ItemMenuView.MenuItem<Object>(0, getString(R.string.male), Gender.Male));
        items.add(new ItemMenuView.MenuItem<Object>(0, getString(R.string.female), Gender.Female));

        ItemMenuDialog dialog = new ItemMenuDialog<>(this);
        dialog.setItems(items);
        dialog.setOnItemSelectedListener(new ItemMenuDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ItemMenuDialog<?> dialog, ItemMenuView.MenuItem<?> item) {
                Gender gender = (Gender) item.data;
                // The selection changes the cached object and is saved immediately; the dialog has
                // no separate confirm step.
                userInfo.gender = gender;
                saveUserInfo(userInfo);
            }
        });
        dialog.show();
    }


    private void showBirthdayPicker() {
        if (userInfo == null) {
            return;
        }
        DateWheelDialog dialog = new DateWheelDialog(this);
        // The wheel is seeded with the current birthday, which is 0 when unset.
        dialog.setDate(userInfo.birthday);
        dialog.setOnDateSelectedListener(new DateWheelDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(long milliseconds) {
                // The picked time in milliseconds replaces the birthday and is saved at once.
                userInfo.birthday = milliseconds;
                saveUserInfo(userInfo);
            }
        });
        dialog.show();
    }


    /**
     * Request code for InputActivity, matched in onActivityResult.
     */
    private static final int REQUEST_INPUT_NICKNAME = 1;
}
