/*
 * Runs a timed countdown on top of RepeatTimer, which calls a ticker every intervalMillis after
 * start. Each tick measures wall-clock time elapsed since startTime and reports either the elapsed
 * or the remaining milliseconds to the listener. Once totalMillis has passed, the tick calls
 * finish, which stops the timer and fires onFinish.
 */
package com.branoro.mall.util2;

public class CountDown {

    public interface CountDownListener {

        void onTick(long millisLeft);

        void onFinish();

    }

    private RepeatTimer scheduler;
    private CountDownListener listener;
    private long startTime;
    private long totalMillis;
    private long intervalMillis;
    /**
     * Decides which ticker start installs, and so whether onTick receives elapsed or remaining
     * time.
     */
    private TimerOrder direction;

    public enum TimerOrder {
        Ascending, Descending
    }

    private class AscendingTicker implements RepeatTimer.TickListener {
        @Override
        public void onTick() {
            // Time comes from the clock rather than a tick count, so delayed ticks do not drift;
            // with totalMillis 5000, a tick 2000 ms in reports 2000.
            long passedMillis = System.currentTimeMillis() - startTime;
            if (passedMillis >= totalMillis) {
                finish();
            } else {
                if (listener != null) {
                    listener.onTick(passedMillis);
                }
            }
        }
    }

    private class DescendingTicker implements RepeatTimer.TickListener {
        @Override
        public void onTick() {
            long passedMillis = System.currentTimeMillis() - startTime;
            // For example, totalMillis 10000 with 3000 ms passed gives onTick(7000); at 10000 ms
            // or later, finish runs instead.
            long millisLeft = totalMillis - passedMillis;
            if (millisLeft <= 0) {
                finish();
            } else {
                if (listener != null) {
                    listener.onTick(millisLeft);
                }
            }
        }
    }

    public CountDown(long totalMillis, long intervalMillis, TimerOrder direction, CountDownListener listener) {
        this.totalMillis = totalMillis;
        this.intervalMillis = intervalMillis;
        this.direction = direction;
        this.listener = listener;
        scheduler = new RepeatTimer();
    }

    public void start() {
        start(false);
    }

    public void start(boolean runTickerNow) {
        // startTime is reset here, so calling start again restarts the count from zero;
        // runTickerNow is passed on to RepeatTimer.
        startTime = System.currentTimeMillis();
        if (direction == TimerOrder.Ascending) {
            scheduler.start(intervalMillis, runTickerNow, new AscendingTicker());
        } else {
            scheduler.start(intervalMillis, runTickerNow, new DescendingTicker());
        }
    }

    /**
     * Can also be called directly, and it still invokes onFinish, so stopping early is reported as
     * finishing.
     */
    public void finish() {
        scheduler.stop();
        if (listener != null) {
            listener.onFinish();
        }
    }

}
