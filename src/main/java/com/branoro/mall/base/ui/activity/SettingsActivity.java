/*
 * Settings screen with entries for account and address, about, and logout, plus the app version.
 * The logout button's enabled state and colour follow the login state and are refreshed on every
 * resume. The account entry opens the profile for a logged-in user and otherwise starts login with
 * request code 1. A successful login result then opens the profile and sets the app's refresh
 * flag.
 */
package com.branoro.mall.base.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.base.tracking.StatisticManager;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.ui.activity.LoginActivity;
import com.branoro.mall.user.ui.activity.ProfileActivity;
import com.branoro.mall.util2.Analytics;
import com.branoro.mall.util2.AppInfoUtil;
import com.branoro.mall.util2.ClickUtils;

public class SettingsActivity extends BaseActivity {

    private TitleBarView titleBarView;
    private TextView logoutButton;
    private TextView versionText;

    /**
     * Builds an intent for this screen; the caller starts it.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }
  
    /**
     * Enabled with the normal menu colour while logged in; disabled with the disabled colour
     * otherwise.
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

    private void openAbout() {
        AboutActivity.start(this);
    }
  
    /**
     * Updates the button after the app-wide logout and before closing, so the button already
     * reflects the logged-out state.
     */
    private void logout() {
        App.getInstance().logout();
        updateLogoutButton();
        finish();
    }
    
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ClickUtils.isDoubleClick()) {
                switch (v.getId()) {
                    case R.id.accountAddressSetting:
                        if (UserManager.isLoggedIn()) {
                            ProfileActivity.start(SettingsActivity.this);
                        } else {
                            // Request code 1 is the one onActivityResult checks to continue to the
                            // profile after a login.
                            LoginActivity.startForResult(SettingsActivity.this, 1, null);
                        }
                        break;
                    
                    case R.id.viewMenuAbout:
                        openAbout();
                        break;
                    
                    case R.id.viewButtonLogout:
                        logout();
                        // The logout event is logged after logout() has already called finish.
                        StatisticManager.logEvent(SettingsActivity.class, "USER_LOGOUT");
                        break;
                }
            }
        }
    };
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A login result with RESULT_OK opens the profile; any other result code for request 1 is
        // ignored.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                ProfileActivity.start(SettingsActivity.this);
                App.getInstance().getAppUtils().setNeedRefresh(true);
            }
        } else {
            // Other request codes are passed to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Both analytics services record a visit each time the screen is created.
        Analytics.onEvent(this, "USER_SETTING");
        StatisticManager.logEvent(SettingsActivity.class, "USER_SETTING");
        
        titleBarView = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBarView.setTitleText(R.string.settings);

        titleBarView.setLeftButtonIcon(R.drawable.icon_back);
        titleBarView.setLeftButtonVisible(true);
        titleBarView.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBarView.setRightButtonVisible(false);

        findViewById(R.id.accountAddressSetting).setOnClickListener(menuClickListener);
        findViewById(R.id.viewMenuAbout).setOnClickListener(menuClickListener);

        logoutButton = (TextView) findViewById(R.id.viewButtonLogout);
        logoutButton.setOnClickListener(menuClickListener);
        String versionName = AppInfoUtil.getVersionName(this);
        versionText = (TextView) findViewById(R.id.viewVersion);
        // Shows the version name with a V prefix.
        versionText.setText(String.format("V%s", versionName));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume keeps the button correct after returning from screens where the
        // login state may have changed.
        updateLogoutButton();
    }
    
}
