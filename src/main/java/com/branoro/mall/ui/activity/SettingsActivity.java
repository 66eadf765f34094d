/*
 * Settings screen with an address entry, an About entry, the app version and a logout button whose
 * enabled state and colour follow the login state. One click listener, built with this activity,
 * is attached to all three tappable views. Logging out clears the session, updates the button and
 * closes the screen. onResume re-checks the button each time the screen comes back.
 */
package com.branoro.mall.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.stats.StatsAgent;
import com.branoro.mall.utils.AppUtils;
import com.branoro.mall.utils.PageTracker;
import com.branoro.mall.ui.common.BaseActivity;
import com.branoro.mall.ui.view.TitleBarView;
import com.branoro.user.UserManager;
import com.branoro.user.ui.activity.ProfileActivity;

/**
 * 设置页面
 */

public class SettingsActivity extends BaseActivity {
    /**
     * 页面主标题
     */
    private TitleBarView titleBar;

    /**
     * 版本号
     */
    private TextView versionText;

    /**
     * 退出登录按钮
     */
    private TextView logoutButton;

    /**
     * 按钮点击事件处理
     */
    private View.OnClickListener clickListener = new SettingsClickListener(this);

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    /**
     * Enables the button with the normal colour only when a user is logged in; otherwise it is
     * disabled and shown with the disabled colour.
     */
    private void updateLogoutButton() {
        if (UserManager.isLoggedIn()) {
            logoutButton.setEnabled(true);
            logoutButton.setTextColor(getResources().getColor(R.color.appMenuItemTextColor));
        } else {
            logoutButton.setEnabled(false);
            logoutButton.setTextColor(getResources().getColor(R.color.appMenuItemTextColorDisabled));
        }
    }

    /**
     * 打开“关于”页面
     */
    final void openAbout() {
        AboutActivity.start(this);
    }

    /**
     * 退出登录
     */
    final void logout() {
        // The session is cleared before the button update, so the button shows the logged-out
        // state.
        App.getInstance().clearSession();
        updateLogoutButton();
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 with RESULT_OK opens ProfileActivity and refreshes the user info; other
        // codes go to the superclass.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                ProfileActivity.start(this);
                App.getInstance().getUserInfo().refresh();
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The page is reported to both trackers under the same "USER_SETTING" name.
        PageTracker.onPageStart(this, "USER_SETTING");
        StatsAgent.trackPage(SettingsActivity.class, "USER_SETTING");

        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(R.string.settings);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(new SettingsBackListener(this));
        titleBar.setRightButtonVisible(false);

        findViewById(R.id.accountAddressSetting).setOnClickListener(clickListener);

        findViewById(R.id.viewMenuAbout).setOnClickListener(clickListener);

        logoutButton = (TextView) findViewById(R.id.viewButtonLogout);
        logoutButton.setOnClickListener(clickListener);

        String version = AppUtils.getVersionName(this);
        versionText = (TextView) findViewById(R.id.viewVersion);
        // The version name is shown with a leading "V".
        versionText.setText(String.format("V%s", version));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the button because the login state can change while another screen is in front.
        updateLogoutButton();
    }
}
