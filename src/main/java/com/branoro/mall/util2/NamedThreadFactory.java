/*
 * Thread factory that names each thread with the given prefix plus a per-factory counter and marks
 * it as a daemon, so its threads don't keep the process from exiting.
 */
package com.branoro.mall.util2;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLongFieldUpdater;

public class NamedThreadFactory implements ThreadFactory {
    // the updater looks this counter up by its field name "a"
    protected static final AtomicLongFieldUpdater<NamedThreadFactory> INDEX_UPDATER = AtomicLongFieldUpdater.newUpdater(NamedThreadFactory.class, "a");
    protected volatile long a;
    private final String namePrefix;

    public NamedThreadFactory(String taskName){
        this.namePrefix = taskName;
    }

    @Override
    public Thread newThread(Runnable r) {
        // incrementAndGet works on this instance's counter, so numbering starts at 1 and stays
        // unique under concurrent calls. The prefix "io-" gives io-1, then io-2.
        Thread t = new Thread(r, this.namePrefix + INDEX_UPDATER.incrementAndGet(this));
        t.setDaemon(true);
        return t;
    }
}
