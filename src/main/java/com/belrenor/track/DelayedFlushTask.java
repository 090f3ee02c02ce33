package com.belrenor.track;

import android.os.Handler;

/**
 * Fires when the post-insert delay of a RequestQueue has passed: the flush itself runs on the
 * queue's handler thread, or here when the queue has no handler.
 */
public final class DelayedFlushTask implements Runnable {
    public final RequestQueue queue;

    public DelayedFlushTask(RequestQueue queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        Handler handler = queue.handler;
        if (handler != null) {
            handler.post(queue.flushRunnable);
        } else {
            queue.flush(true);
        }
    }
}
