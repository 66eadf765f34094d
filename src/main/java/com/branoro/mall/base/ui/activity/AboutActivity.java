/*
 * Shows the about screen: a title bar whose left button closes it, the app's version name, and two
 * menu rows. One row opens the instruction screen and the other asks an UpdateChecker to check for
 * updates, and both share one listener that branches on the clicked view's id.
 */
package com.branoro.mall.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.update.UpdateChecker;
import com.branoro.mall.util2.AppInfoUtil;
import com.branoro.mall.util2.ClickUtils;

public class AboutActivity extends BaseActivity {

    /**
     * Starts the screen with a plain explicit intent and no extras; onCreate reads none.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    private TitleBarView titleBar;
    private TextView versionText;

    private UpdateChecker updateChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(R.string.about);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightButtonVisible(false);

        // Both rows share one listener, so a new menu row also needs its own case in that
        // listener's switch.
        findViewById(R.id.viewMenuInstruction).setOnClickListener(menuClickListener);
        findViewById(R.id.viewMenuCheckUpdate).setOnClickListener(menuClickListener);

        String versionName = AppInfoUtil.getVersionName(this);
        versionText = (TextView) findViewById(R.id.viewVersion);
        versionText.setText(getString(R.string.aboutVersion, versionName));

        // Built once per screen and reused by every click on the update row.
        updateChecker = new UpdateChecker(this);
    }

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.viewMenuInstruction:
                    InstructionActivity.launch(AboutActivity.this);
                    break;
                case R.id.viewMenuCheckUpdate:
                    // Returns early on a repeat click so fast tapping does not start two update
                    // checks; the instruction row has no such guard.
                    if (ClickUtils.isDoubleClick()) return;
                    updateChecker.checkUpdate();
                    break;
            }
        }
    };

}
