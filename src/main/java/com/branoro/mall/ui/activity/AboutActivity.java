/*
 * Shows the app's about screen: a title bar whose left button is wired to a TitleBarBackListener,
 * two menu rows that share one click listener, and a version line built from
 * AppUtils.getVersionName, and it creates an UpdateChecker for the screen.
 */
package com.branoro.mall.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.util.AppUtils;
import com.branoro.mall.ui.common.BaseActivity;
import com.branoro.mall.ui.view.TitleBarView;
import com.branoro.mall.update.UpdateChecker;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity {

    private TitleBarView titleBar;
    private TextView versionText;
    /**
     * Package-private rather than private, so other classes in this package can reach the checker
     * that onCreate creates with this activity and false.
     */
    UpdateChecker updateChecker;

    /**
     * Starts the screen from any Context with a plain explicit intent that carries no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(R.string.about);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(new TitleBarBackListener(this));
        titleBar.setRightButtonVisible(false);

        findViewById(R.id.viewMenuInstruction).setOnClickListener(clickListener);
        findViewById(R.id.viewMenuCheckUpdate).setOnClickListener(clickListener);

        String version = AppUtils.getVersionName(this);
        versionText = (TextView) findViewById(R.id.viewVersion);
        versionText.setText(getString(R.string.aboutVersion, version));

        updateChecker = new UpdateChecker(this, false);
    }

    /**
     * Field initializers run when the activity is constructed, before onCreate, so this listener
     * already exists when onCreate attaches it to both menu rows even though it is declared below.
     */
    private View.OnClickListener clickListener = new MenuClickListener(this);

}
