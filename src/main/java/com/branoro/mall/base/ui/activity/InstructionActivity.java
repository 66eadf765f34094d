package com.branoro.mall.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.utils.DataSourceDebugActivity;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.view.TitleBarView;

public class InstructionActivity extends BaseActivity {

    private TitleBarView titleBar;

    public static void launch(Context context) {
        Intent intent = new Intent(context, InstructionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);

        // 标题栏
        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(R.string.instruction);
        titleBar.setLeftButtonIcon(R.drawable.icon_back);
        titleBar.setLeftButtonVisible(true);
        titleBar.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setRightButtonVisible(false);

        // 短时间内连续点击版权信息进入数据源调试界面
        findViewById(R.id.viewCopyright).setOnClickListener(new android.view.View.OnClickListener() {
            // Kept in the anonymous listener, so the count lives as long as the view's listener
            // and starts at zero.
            private int clickCount;
            private long lastClickTime;

            @Override
            public void onClick(View v) {
                long current = System.currentTimeMillis();
                // Each tap within 500 ms of the previous one adds one, and a slower tap resets the
                // count; the first tap is always slow, so seven quick taps in a row reach 6, which
                // is above 5, and open the debug screen.
                if (current - lastClickTime < 500) {
                    clickCount++;
                    if (clickCount > 5) {
                        DataSourceDebugActivity.start(InstructionActivity.this);
                        // Reset after opening so another full burst is needed to open it again.
                        clickCount = 0;
                    }
                } else {
                    clickCount = 0;
                }
                lastClickTime = current;
            }
        });
    }

}
