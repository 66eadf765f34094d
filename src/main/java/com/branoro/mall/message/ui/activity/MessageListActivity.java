/*
 * Shows the messages of one session that arrives as the serializable "session" extra. initViews
 * reads the session and finishes early without it, and onCreate then skips initData, so
 * messageManager stays null; onDestroy checks for that. initData registers for new messages and
 * calls refreshSession. It then asks the MessageCenter to load this session's messages into
 * messagesCallback, which refills the shared list and toggles the empty view. New messages for
 * this session are inserted at the top, and tapping one opens its extra link through UrlRouter.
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
import com.branoro.mall.message.ui.adapter.MessageAdapter;
import com.branoro.mall.base.ui.utils.NetworkUtils;
import com.branoro.mall.util2.ScreenUtils;
import com.branoro.mall.util2.ToastUtils;
import com.branoro.mall.util2.UrlRouter;

import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends BaseActivity {

    public static final String TAG = MessageListActivity.class.getSimpleName();

    private MessageCenter messageManager;
    private Session session;
    private MessageAdapter messageAdapter;
    private List<Message2> messages;

    private RecyclerView recyclerView;
    private View emptyView;


    private void initViews() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            session = (Session) bundle.getSerializable("session");
        }

        // A missing bundle or a missing "session" key both end here. finish() does not stop
        // onCreate, so onCreate checks session again after this returns.
        if (session == null) {
            ToastUtils.showToast(this, "参数传递不正确");
            finish();
            return;
        }

        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.viewTitleBar);
        titleBarView.setTitleText(session.title);
        titleBarView.setLeftButtonIcon(R.drawable.icon_back);
        titleBarView.setLeftButtonVisible(true);
        titleBarView.setRightButtonVisible(false);
        titleBarView.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.noMessageText);
    }

    public static void start(Context context, Session session) {
        Intent intent = new Intent(context, MessageListActivity.class);
        // The key must match the "session" key read in initViews.
        intent.putExtra("session", session);
        context.startActivity(intent);
    }

    private void initData() {
        messageManager = MessageCenter.getInstance(this);
        messageManager.addListener(messageListener);

        messageManager.refreshSession(session);

        messages = new ArrayList<>();

        messageAdapter = new MessageAdapter();
        // layoutManager is a field rather than a local because the scroll listener reads it.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        messageAdapter.setListener(messageClickListener);
        recyclerView.setAdapter(messageAdapter);
        recyclerView.addOnScrollListener(scrollListener);
        // The adapter shares the messages list, and the callbacks change that list and then call
        // notifyDataChanged.
        messageAdapter.setMessages(messages);


        // Loading is requested only after the adapter is attached, so the callback always has an
        // adapter to notify.
        messageManager.loadMessages(session, messagesCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        ScreenUtils.setDefaultStatusBarColor(this);
        initViews();
        // initViews may already have called finish(), and returning here keeps initData from
        // running with a null session.
        if (session == null) {
            return;
        }
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (messageManager != null) {
            messageManager.removeListener(messageListener);
        }
    }


    private MessageCenter.MessageListener messageListener = new MessageCenter.MessageListener() {

        @Override
        public void onMessageAdded(Session session, Message2 message) {
            // Uses Session.equals, so messages added to other sessions are ignored on this screen.
            if (MessageListActivity.this.session.equals(session)) {
                // Index 0 places the new message first in adapter order, so it appears at the top.
                messages.add(0, message);
                messageAdapter.notifyDataSetChanged();
                messageManager.refreshSession(MessageListActivity.this.session);
            }
        }
    };

    private MessageAdapter.OnItemClickListener messageClickListener = new MessageAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Message2 message) {
            // messages of type 2 can only be opened with a network connection
            if (!NetworkUtils.isNetworkConnected(MessageListActivity.this) && message.code == 2) {
                // Only a code 2 message opened while offline is blocked here.
                ToastUtils.showToastRes(MessageListActivity.this, R.string.networkError);
            } else {
                // Any other message, or any message while a network is available, is routed by its
                // extra field.
                UrlRouter.openLink((Object) MessageListActivity.this, message.extra);
            }
        }
    };

    /**
     * Read by the scroll listener, and assigned in initData before that listener is attached.
     */
    private LinearLayoutManager layoutManager;
    // shows the footer once the list is scrolled down to its end
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        // Remembers the direction of the last nonzero vertical move: a positive dy sets it, a
        // negative dy clears it, and zero keeps it.
        private boolean scrollDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Acts only when scrolling comes to rest after a downward move.
            if (scrollDown && newState == RecyclerView.SCROLL_STATE_IDLE) {
                int first = layoutManager.findLastVisibleItemPosition();
                int last = layoutManager.getItemCount();
                // The footer is shown only when the two values differ by exactly one, for example
                // 8 and 9. The list is then called with last.
                if (first == last -1) {
                    messageAdapter.setShowFooter(true);
                    recyclerView.scrollToPosition(last);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                scrollDown = true;
            } else if (dy < 0) {
                scrollDown = false;
            }

        }
    };

    private MessageCenter.MessagesCallback messagesCallback = new MessageCenter.MessagesCallback() {

        @Override
        public void onMessagesLoaded(Session session, List<Message2> datas) {
            // The list is cleared before the result is checked, so a null or empty result leaves
            // it empty and shows emptyView.
            messages.clear();
            if (datas != null && datas.size() > 0) {
                messages.addAll(datas);
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }

            messageAdapter.notifyDataSetChanged();
        }
    };

}
