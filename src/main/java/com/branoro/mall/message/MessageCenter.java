/*
 * Single entry point for the stored message list. Database writes and most reads go through
 * execute onto one worker thread. Results are posted to the main thread through mainHandler, so
 * callbacks and listeners never run on the worker. Tasks run in the order they were submitted, so
 * a save queued before a load is visible to that load. hasUnread is the exception and queries on
 * the caller's thread.
 */
package com.branoro.mall.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.message.model.Message2;
import com.branoro.mall.message.model.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Message centre over the app database's message table. A session gathers the messages of one
 * code (the push msgType). Reads and writes run on one worker thread; callbacks and listeners are
 * called on the main thread.
 */
public class MessageCenter {

    /**
     * Messages older than this are removed by cleanNow.
     */
    private static final long KEEP_TIME = 30L * 24 * 60 * 60 * 1000;

    /**
     * Lazily created in getInstance and kept for the life of the process.
     */
    private static MessageCenter instance;

    private final List<MessageListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Not final: execute swaps in a new executor after shutdown.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private MessageCenter() {
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized MessageCenter getInstance(Context context) {
        if (instance == null) {
            instance = new MessageCenter();
        }
        return instance;
    }

    private MessageDao getTable() {
        return App.getInstance().getDatabase().getMessageTable();
    }

    /**
     * Synchronized with shutdown, so the isShutdown check and the replacement of executor cannot
     * interleave with it.
     */
    private synchronized void execute(Runnable task) {
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(task);
    }

    /**
     * Runs on the worker, because it queries the unread count. The summary prefers content and
     * falls back to body.
     */
    private Session buildSession(Message2 latest) {
        Session session = new Session(latest.code, latest.title, R.drawable.drawable_icon_button_message);
        session.summary = latest.content != null ? latest.content : latest.body;
        session.time = latest.time;
        session.unreadCount = getTable().getUnreadCount(latest.code);
        return session;
    }

    public void addListener(MessageListener listener) {
        listeners.add(listener);
    }

    public void removeListener(MessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Stores the message under the given code and tells the listeners.
     */
    public void addMessage(final int code, final Message2 message) {
        // Set on the caller's thread before the task is queued, so the saved row and the session
        // use this code.
        message.code = code;
        execute(new Runnable() {
            @Override
            public void run() {
                getTable().saveMessage(message);
                final Session session = buildSession(message);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Iterates over a copy, so a listener that removes itself during the
                        // callback does not break the loop.
                        for (MessageListener listener : new ArrayList<>(listeners)) {
                            listener.onMessageAdded(session, message);
                        }
                    }
                });
            }
        });
    }

    public boolean hasUnread() {
        // Runs on the calling thread, not the worker, and ignores any save still queued.
        return getTable().hasUnread();
    }

    public void loadSessions(final SessionsCallback callback) {
        execute(new Runnable() {
            @Override
            public void run() {
                final List<Session> sessions = new ArrayList<>();
                // One session per code, built from that code's newest row.
                for (Message2 latest : getTable().getLatestMessages()) {
                    sessions.add(buildSession(latest));
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSessionsLoaded(sessions);
                    }
                });
            }
        });
    }

    public void loadMessages(final Session session, final MessagesCallback callback) {
        execute(new Runnable() {
            @Override
            public void run() {
                // The session's sessionId is used as the message code.
                final List<Message2> messages = getTable().getMessages(session.sessionId);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onMessagesLoaded(session, messages);
                    }
                });
            }
        });
    }

    /**
     * Marks every message of the session read.
     */
    public void refreshSession(final Session session) {
        // Cleared at once so the UI can show zero before the database update runs.
        session.unreadCount = 0;
        execute(new Runnable() {
            @Override
            public void run() {
                getTable().markRead(session.sessionId);
            }
        });
    }

    public void clearCache() {
        execute(new Runnable() {
            @Override
            public void run() {
                getTable().deleteAll();
            }
        });
    }

    /**
     * Removes the messages older than KEEP_TIME.
     */
    public void cleanNow() {
        // The cutoff is taken at call time, not when the task runs. KEEP_TIME is 2,592,000,000 ms,
        // which is why it is computed in long.
        final long time = System.currentTimeMillis() - KEEP_TIME;
        execute(new Runnable() {
            @Override
            public void run() {
                getTable().deleteBefore(time);
            }
        });
    }

    public synchronized void shutdown() {
        // Tasks already queued still run; the next execute starts a new executor.
        executor.shutdown();
    }

    public interface MessageListener {
        void onMessageAdded(Session session, Message2 message);
    }

    public interface SessionsCallback {
        void onSessionsLoaded(List<Session> sessions);
    }

    public interface MessagesCallback {
        void onMessagesLoaded(Session session, List<Message2> messages);
    }
}
