/*
 * A screen showing the messages of one Session, passed in the launch intent under the "session"
 * key. initViews reads that session. If it is missing, initViews shows a toast and finishes.
 * Otherwise it fills the title bar and finds the list and empty views. initData runs only when a
 * session is present. It registers a listener with MessageManager, marks the session as current,
 * wires a vertical RecyclerView with an adapter, a scroll listener and an empty list, and
 * subscribes to this session's messages. onDestroy removes the manager listener only when initData
 * has run.
 */
package com.branoro.message.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.branoro.mall.R;
import com.branoro.mall.util.ScreenUtils;
import com.branoro.mall.util.ToastUtil;
import com.branoro.mall.ui.common.BaseActivity;
import com.branoro.mall.ui.view.TitleBarView;
import com.branoro.message.MessageManager;
import com.branoro.message.MessageListener;
import com.branoro.message.SessionMessageListener;
import com.branoro.message.model.Session;
import com.branoro.message.ui.adapter.MessageListAdapter;
import com.branoro.message.ui.adapter.MessageListAdapterListener;

import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends BaseActivity {

    public static final String TAG = MessageListActivity.class.getSimpleName();

    /**
     * Read from the intent in initViews. When it is null, initData never runs and the data fields
     * stay unset.
     */
    Session session;
    MessageManager messageManager;
    List messages;
    MessageListAdapter adapter;
    LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    View emptyView;

    private MessageListener sessionListener = new SessionListener(this);

    private MessageListAdapterListener adapterListener = new AdapterListener(this);

    private SessionMessageListener messageListener = new MessageUpdateListener(this);

    private RecyclerView.OnScrollListener scrollListener = new ScrollListener(this);

    /**
     * The session goes in as a Serializable extra and is read back with getSerializable in
     * initViews.
     */
    public static void start(Context context, Session session) {
        Intent intent = new Intent(context, MessageListActivity.class);
        intent.putExtra("session", session);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as the session list, which supplies viewTitleBar, recyclerView and
        // noMessageText.
        setContentView(R.layout.activity_message_center);
        ScreenUtils.setupStatusBar(this);
        initViews();
        // initViews may already have called finish. finish does not end onCreate, so this check
        // keeps initData from running with a null session.
        if (session != null) {
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // messageManager is set only in initData, so it is still null when the screen finished
        // early for lack of a session.
        if (messageManager != null) {
            messageManager.removeListener(sessionListener);
        }
    }

    private void initViews() {
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // A missing key or a value of another type leaves session null, which triggers the
            // toast and finish below.
            session = (Session) extras.getSerializable("session");
        }
        if (session == null) {
            ToastUtil.show(MessageListActivity.this, "参数传递不正确");
            this.finish();
            return;
        }

        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.viewTitleBar);
        // The title text comes from the session itself.
        titleBarView.setTitleText(session.title);
        titleBarView.setLeftButtonIcon(R.drawable.icon_back);
        titleBarView.setLeftButtonVisible(true);
        titleBarView.setRightButtonVisible(false);

        titleBarView.setOnLeftButtonClickListener(new ListBackClickListener(this));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.noMessageText);
    }

    private void initData() {
        messageManager = MessageManager.getInstance(this);
        messageManager.addListener(sessionListener);
        // The session is marked as current before the list and the per-session listener are set
        // up.
        messageManager.setCurrentSession(session);

        messages = new ArrayList<>();
        adapter = new MessageListAdapter();
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setListener(adapterListener);
        recyclerView.setAdapter(adapter);
        // The scroll listener is attached after the layout manager and adapter, which it works
        // alongside.
        recyclerView.addOnScrollListener(scrollListener);
        adapter.setData(messages);
        // 对本SessionId进行监听
        messageManager.addSessionListener(session, messageListener);
    }
}
