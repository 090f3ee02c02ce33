package com.belrenor.track;

/**
 * Sends everything still queued in a RequestQueue.
 */
public final class FlushRunnable implements Runnable {
    public final RequestQueue queue;

    public FlushRunnable(RequestQueue queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        queue.flush(true);
    }
}
