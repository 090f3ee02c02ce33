/*
 * Buffers queued items and sends them through the subclass's sendBatch, either all at once or in
 * fixed-size batches backed by a delayed flush. enqueue picks the path. Before SDK initialization
 * items only accumulate, and an immediate request flushes everything. Otherwise the first insert
 * of a burst schedules DelayedFlushTask after the configured delay, and later inserts send only
 * full batches. flushing marks a pending delayed flush; flush clears it, the scheduled task and
 * handler callbacks once the queue is empty. enqueue and flush both lock the instance, so queue
 * changes are serialized.
 */
package com.belrenor.track;

import android.content.Context;
import android.os.Handler;

import com.belrenor.concurrent.HandlerFactory;
import com.belrenor.concurrent.ThreadManager;
import com.belrenor.config.ConfigManager;
import com.belrenor.model.QueuedItem;
import com.belrenor.sdk.core.SDKContext;
import com.belrenor.settings.ConfigSettings;
import com.belrenor.util.TrackingLogger;

import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class RequestQueue {
    public abstract void sendBatch(ArrayList arrayList);
    public final FlushRunnable flushRunnable = new FlushRunnable(this);

    public final Context appContext;
    public final ArrayList queue = new ArrayList<>();
    /**
     * True while a delayed flush is scheduled; the compareAndSet in enqueue lets only one insert
     * schedule it.
     */
    public final AtomicBoolean flushing = new AtomicBoolean(false);
    public final Handler handler;

    public final ScheduledThreadPoolExecutor executor;
    /**
     * Handle of the scheduled DelayedFlushTask, cancelled and set to null when a new one is
     * scheduled or the queue empties.
     */
    public ScheduledFuture delayedFlushFuture;

    public final synchronized void enqueue(QueuedItem queuedItem, boolean flushImmediately) {
        // Before initialization items are only stored; they go out with a later flush.
        if (!SDKContext.getInstance().initialized) {
            queue.add(queuedItem);
        } else {
            // Passed to flush as its force flag: true sends the whole queue, false sends only a
            // full batch.
            boolean cancelDelayedFlush = true;
            if (flushImmediately) {
                queue.add(queuedItem);
                flush(true);
            } else {
                ConfigSettings config = ConfigManager.getInstance().getSettings();

                if (flushing.compareAndSet(false, true)) {
                    long postInsertDelay = config.flushDelayMillis;
                    // A delay of zero or less, a missing executor or a failed schedule clears
                    // flushing and leaves the flag true, so this item goes out with everything
                    // queued.
                    if (postInsertDelay > 0) {
                        Future currentFlush = delayedFlushFuture;
                        if (currentFlush != null) {
                            // cancel(false) lets a flush that is already running finish; any
                            // posted flushRunnable is also removed, so only the new task stays
                            // pending.
                            currentFlush.cancel(false);
                            delayedFlushFuture = null;
                        }
                        Handler fallbackHandler = handler;
                        if (fallbackHandler != null) {
                            fallbackHandler.removeCallbacks(flushRunnable);
                        }
                        ScheduledExecutorService fallbackExecutor = executor;
                        if (fallbackExecutor != null) {
                            try {
                                delayedFlushFuture = fallbackExecutor.schedule(new DelayedFlushTask(this), postInsertDelay, TimeUnit.MILLISECONDS
                                );
                                // A delayed flush is pending, so only flush a full batch now
                                cancelDelayedFlush = false;
                            } catch (Throwable ignored) {
                                flushing.set(false);
                            }
                        } else {
                            flushing.set(false);
                        }
                    } else {
                        flushing.set(false);
                    }
                } else {
                    // A delayed flush is already pending, so this insert triggers only a
                    // full-batch send.
                    cancelDelayedFlush = false;
                }

                queue.add(queuedItem);
                flush(cancelDelayedFlush);
            }
        }
    }

    /**
     * Logs the stage, queue size, thread name and runtime info; this runs inside OutOfMemoryError
     * handling, and any error while logging is swallowed.
     */
    public final void reportOom(String reason) {
        try {
            String diagnostic = "stage=" + reason + ",queueCount=" + queue.size() + ",thread=" + Thread.currentThread().getName() + "," + TrackingLogger.runtimeInfo();
            Context context = appContext;
            TrackingLogger.getInstance(context).log("tracking_queue_oom", diagnostic);
        } catch (Throwable logError) {
        }
    }

    public final synchronized void flush(boolean force) {
        if (force) {
            ArrayList<QueuedItem> allItems = new ArrayList<>();
            try {
                allItems.addAll(queue);
            } catch (OutOfMemoryError ignored) {
                reportOom("queue_copy_timeout");
                return;
            }
            if (allItems.size() > 0) {
                sendBatch(allItems);
            }
            queue.clear();
        } else {
            ConfigSettings config = ConfigManager.getInstance().getSettings();
            ArrayList<QueuedItem> batchItems = new ArrayList<>();
            int queueSize = queue.size();
            int maxBatch = config.batchSize;

            // With fewer items than batchSize the queue stays untouched for the delayed flush;
            // each call sends at most one batch.
            if (queueSize >= maxBatch) {
                try {
                    // Takes the first maxBatch items from the highest index down, so removals
                    // never shift an item not yet read; the batch is therefore reversed. With 5
                    // queued and a batch size of 3, items 2, 1, 0 are sent and items 3 and 4 stay
                    // queued.
                    for (int i = maxBatch - 1; i >= 0; i--) {
                        batchItems.add((QueuedItem) queue.get(i));
                        queue.remove(i);
                    }
                } catch (OutOfMemoryError ignored) {
                    reportOom("queue_copy_amount");
                    return;
                }
                if (batchItems.size() > 0) {
                    sendBatch(batchItems);
                }
            }
        }

        // An empty queue needs no flush: the scheduled task and the posted runnable are cancelled
        // and flushing is cleared, so the next insert can schedule a new one.
        if (queue.isEmpty()) {
            Future currentFlush = delayedFlushFuture;
            if (currentFlush != null) {
                currentFlush.cancel(false);
                delayedFlushFuture = null;
            }
            Handler handler = this.handler;
            if (handler != null) {
                handler.removeCallbacks(flushRunnable);
            }
            flushing.set(false);
        }
    }

    /**
     * Keeps the application context and initializes SDKContext before taking the handler and the
     * scheduled executor that enqueue and flush use to schedule and cancel delayed flushes.
     */
    public RequestQueue(Context context) {
        appContext = context.getApplicationContext();
        SDKContext sdkContext = SDKContext.getInstance();
        sdkContext.init();
        HandlerFactory handlerFactory = ThreadManager.getInstance().handlerFactory;
        handlerFactory.getClass();
        handler = handlerFactory.createHandler(HandlerFactory.forType(9));

        executor = ThreadManager.getInstance().getScheduledExecutor();
    }
}
