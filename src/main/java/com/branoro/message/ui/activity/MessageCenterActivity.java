/*
 * A screen listing message sessions. onCreate builds the title bar, then a vertical RecyclerView
 * whose adapter gets a list that starts empty, and registers a listener with MessageManager. Every
 * onResume asks the manager for sessions, and results arrive through the update listener.
 * onDestroy removes the manager listener again. initTitleBar must run before initList, because it
 * is what looks up recyclerView.
 */
package com.branoro.message.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.branoro.mall.R;
import com.branoro.mall.util.ScreenUtils;
import com.branoro.mall.ui.common.BaseActivity;
import com.branoro.mall.ui.view.TitleBarView;
import com.branoro.message.MessageListener;
import com.branoro.message.MessageManager;
import com.branoro.message.SessionUpdateListener;
import com.branoro.message.ui.adapter.MessageCenterAdapter;
import com.branoro.message.ui.adapter.MessageCenterAdapterListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息中心
 */
public class MessageCenterActivity extends BaseActivity {

    MessageManager messageManager;
    /**
     * The list handed to the adapter in initList; it is empty when created.
     */
    List sessions;
    MessageCenterAdapter adapter;
    private RecyclerView recyclerView;

    private MessageListener managerListener = new SessionManagerListener(this);

    private MessageCenterAdapterListener adapterListener = new AdapterItemClickListener(this);

    SessionUpdateListener messageUpdateListener = new AdapterUpdateListener(this);

    /**
     * Starts this screen with no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MessageCenterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first. messageManager is already set, because
        // onCreate runs before onResume.
        messageManager.requestSessions(messageUpdateListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        ScreenUtils.setupStatusBar(this);
        initTitleBar();
        initList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addListener call in initList.
        messageManager.removeListener(managerListener);
    }

    private void initList() {
        messageManager = MessageManager.getInstance(this);
        messageManager.addListener(managerListener);

        sessions = new ArrayList();
        adapter = new MessageCenterAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setListener(adapterListener);
        recyclerView.setAdapter(adapter);
        adapter.setData(sessions);
    }

    private void initTitleBar() {
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBarView.setTitleText(R.string.message_center);
        titleBarView.setLeftButtonIcon(R.drawable.icon_back);
        titleBarView.setLeftButtonVisible(true);
        titleBarView.setRightButtonVisible(false);

        titleBarView.setOnLeftButtonClickListener(new BackClickListener(this));
        // recyclerView is found here, so initList, which uses it, has to run after this method.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }
}
