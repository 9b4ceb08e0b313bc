package com.zaldetra.truesight.api.qmgr;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes non-daemon threads named after their pool, "name-1", "name-2", ..., so a queue's workers
 * can be told apart in thread dumps and logs.
 */
public class NamedThreadFactory implements ThreadFactory {

    private final String name;
    private final int priority;
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    public NamedThreadFactory(String name) {
        this(name, Thread.NORM_PRIORITY);
    }

    public NamedThreadFactory(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, name + "-" + threadNumber.getAndIncrement());
        thread.setDaemon(false);
        thread.setPriority(priority);
        return thread;
    }
}
