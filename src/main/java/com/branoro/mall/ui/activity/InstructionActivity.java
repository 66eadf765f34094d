package com.branoro.mall.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branoro.mall.R;
import com.branoro.mall.ui.common.BaseActivity;
import com.branoro.mall.ui.view.TitleBarView;

/**
 * 产品说明
 * 
 */
public class InstructionActivity extends BaseActivity {

    private TitleBarView titleBar;

    public static void start(Context context) {
        Intent intent = new Intent(context, InstructionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);

        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(R.string.instruction);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(new InstructionBackClickListener(this));
        titleBar.setRightButtonVisible(false);

        findViewById(R.id.viewCopyright).setOnClickListener(new CopyrightClickListener(this));
    }

}
