/*
 * Shows the list of message sessions. On create it wires a vertical RecyclerView to a
 * MessageCenterAdapter backed by the sessions list and registers a listener with the MessageCenter
 * instance. The sessions are reloaded through sessionsCallback each time the screen resumes and
 * whenever the message center reports an added message. The callback refills the shared list in
 * place and notifies the adapter. Tapping a session opens MessageListActivity for it, and the
 * listener is removed in onDestroy.
 */
package com.branoro.mall.message.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.branoro.mall.R;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.message.MessageCenter;
import com.branoro.mall.message.model.Message2;
import com.branoro.mall.message.model.Session;
import com.branoro.mall.message.ui.adapter.MessageCenterAdapter;
import com.branoro.mall.util2.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivity extends BaseActivity {

    private MessageCenter messageManager;
    private MessageCenterAdapter sessionAdapter;
    private List<Session> sessions;

    /**
     * Holds the sessions list view; it is looked up in initTitleBar and is null until then.
     */
    private RecyclerView initViews;

    private void initTitleBar() {
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBarView.setTitleText(R.string.message_center);
        titleBarView.setLeftButtonIcon(R.drawable.icon_back);
        titleBarView.setLeftButtonVisible(true);
        titleBarView.setRightButtonVisible(false);
        titleBarView.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initViews = (RecyclerView) findViewById(R.id.recyclerView);
    }

    /**
     * Opens this screen from any context and passes no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MessageCenterActivity.class);
        context.startActivity(intent);
    }

    private void initData() {
        messageManager = MessageCenter.getInstance(this);
        messageManager.addListener(messageListener);
        // The adapter is handed this same list instance, so later loads change its contents rather
        // than replace it.
        sessions = new ArrayList<>();

        sessionAdapter = new MessageCenterAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        initViews.setLayoutManager(layoutManager);

        sessionAdapter.setListener(sessionClickListener);
        initViews.setAdapter(sessionAdapter);
        sessionAdapter.setMessages(sessions);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        ScreenUtils.setDefaultStatusBarColor(this);
        initTitleBar();
        // initTitleBar must run before initData, because initData sets the layout manager and
        // adapter on the view that initTitleBar looks up.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        messageManager.removeListener(messageListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the sessions each time the screen returns to the foreground, for example after
        // coming back from MessageListActivity.
        messageManager.loadSessions(sessionsCallback);
    }

    private MessageCenter.MessageListener messageListener = new MessageCenter.MessageListener(){

        @Override
        public void onMessageAdded(Session session, Message2 message) {
            // An added message in any session triggers a full reload rather than an in-place
            // update of one row.
            messageManager.loadSessions(sessionsCallback);
        }
    };

    private MessageCenterAdapter.OnMessageClickListener sessionClickListener = new MessageCenterAdapter.OnMessageClickListener(){
        @Override
        public void onItemClick(Session session) {
            MessageListActivity.start(MessageCenterActivity.this, session);
        }
    };

    private MessageCenter.SessionsCallback  sessionsCallback = new MessageCenter.SessionsCallback() {

        @Override
        public void onSessionsLoaded(List<Session> datas) {
            // A null result leaves the current list and adapter untouched, while an empty list
            // clears the screen.
            if (datas != null) {
                sessions.clear();
                sessions.addAll(datas);
                sessionAdapter.notifyDataSetChanged();
            }
        }
    };

}
