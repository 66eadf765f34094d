/*
 * Shows a debug helper page whose content is loaded off the main thread. onCreate inflates the
 * layout, initialises screen metrics and wires the title bar's back button. It then starts a
 * DebugInfoLoader thread while a loading text is displayed. Each lifecycle callback writes one
 * line to AppLogger under the "debug" tag, which traces the page's lifecycle in the log.
 */
package com.branoro.mall.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.ui.common.BaseActivity;
import com.branoro.mall.ui.view.TitleBarView;
import com.branoro.mall.util.AppLogger;
import com.branoro.mall.util.ScreenUtils;

/**
 * 调试小助手页面
 * 
 */
public class DebugActivity extends BaseActivity
{

    private TitleBarView titleBar;
    
    // 调试内容显示
    
    TextView debugText;

    /**
     * Created in loadDebugInfo just before the loader thread starts.
     */
    DebugTask debugTask;

    public static void start(Context context) {
        Intent intent = new Intent(context, DebugActivity.class);
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        ScreenUtils.init(this);
        
        {
            AppLogger.debug("debug", "onCreate()");
        }
        
        // initViews runs first so that debugText and titleBar are bound before loading begins.
        initViews();
        
        loadDebugInfo();
    }

    private void initViews() {
        debugText = (TextView) findViewById(R.id.debugContentText);
        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBar.setOnLeftButtonClickListener(new DebugBackClickListener(this));
        titleBar.setLeftButtonVisible(true);
        titleBar.setTitleText("调试小助手");
    }

    private void loadDebugInfo() {
        debugTask = new DebugTask(this);
        showLoadingText("正在加载");

        new Thread(new DebugInfoLoader(this)).start();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        {
            AppLogger.debug("debug", "onStart()");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        {
            AppLogger.debug("debug", "onPause()");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        {
            AppLogger.debug("debug", "onStop()");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        {
            AppLogger.debug("debug", "onDestroy()");
        }
    }
}
