/*
 * Runs a callback repeatedly on a Handler's thread, the main looper by default. start stores the
 * interval and listener, then either runs the first tick at once or schedules it. Each tick calls
 * the listener, then, while running, measures the time since the previous tick and posts itself
 * again with the delay shortened by any overrun. stop clears running and removes pending posts,
 * and a second start while running is ignored.
 */
package com.branoro.mall.util2;

import android.os.Handler;
import android.os.Looper;

/**
 * 循环计时器，用于做定时操作
 */
public class RepeatTimer {

    public interface TickListener {

        void onTick();
    }

    private long                intervalMillis;
    private long                lastTickTime;
    private boolean             running = false;
    private Handler             handler;
    private TickListener        callback;
    private Runnable            tickTask = new Runnable() {
        @Override
        public void run() {
            // The listener runs before the running check, so a listener that calls stop inside
            // onTick gets no repost.
            if (callback != null) callback.onTick();
            if (!running) return;
            long now = System.currentTimeMillis();
            long duration = now - lastTickTime;
            lastTickTime = now;

            // The next delay is shortened by the lateness. With a 1000 ms interval, ticks 1300 ms
            // apart give a delay of 700, and ticks 2500 ms apart give max(0, -500) = 0.
            if (duration > intervalMillis) {
                handler.postDelayed(tickTask, Math.max(0, intervalMillis - (duration - intervalMillis)));
            } else {
                handler.postDelayed(tickTask, intervalMillis);
            }
        }
    };

    public RepeatTimer() {
        this(new Handler(Looper.getMainLooper()));
    }

    public RepeatTimer(Handler handler) {
        this.handler = handler;
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tickTask);
    }

    /**
     * 开始计时，这里的计时单位是毫秒
     * @param intervalMillis 毫秒
     * @param immediate 是否立即执行一次
     * @param tickListener 每次计时的回调
     */
    public void start(long intervalMillis, boolean immediate, TickListener tickListener) {
        // Without this guard a second start would post a second tickTask chain alongside the
        // first.
        if (running) return;
        running = true;
        this.intervalMillis = intervalMillis;
        this.callback = tickListener;
        lastTickTime = System.currentTimeMillis();
        if (immediate) {
            // The immediate tick runs synchronously on the caller's thread, and later ticks run on
            // the handler's thread.
            tickTask.run();
        } else {
            handler.postDelayed(tickTask, intervalMillis);
        }
    }

}
