// Stand-in for the belrenor ad SDK internals (not served): the SDK's background executor.
package com.belrenor.concurrent;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadManager {
    private static final ThreadManager INSTANCE = new ThreadManager();
    public final HandlerFactory handlerFactory = new HandlerFactory();
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(2);

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    public ScheduledThreadPoolExecutor getScheduledExecutor() {
        return executor;
    }

    /** Runs the task after the delay; the type only names the kind of work. */
    public void execute(Runnable task, long delayMillis, int type) {
        executor.schedule(task, Math.max(0, delayMillis), TimeUnit.MILLISECONDS);
    }
}
