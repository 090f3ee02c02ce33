/*
 * Runs a throttle check: pending items are flushed only when the interval since the last recorded
 * send has passed or the pending count has reached retryLimit.
 */
package com.belrenor.track;

import android.content.Context;

import com.belrenor.z3.PrefsStore;

import java.util.concurrent.atomic.AtomicInteger;

/** Periodic check: flushes pending items once the send interval has passed or enough items are pending. */
public final class RetryCheckTask implements Runnable {
    public final AdLoadController owner;

    public RetryCheckTask(AdLoadController holder) {
        this.owner = holder;
    }

    @Override
    public void run() {
        try {
            Context ctx = owner.appContext;
            if (ctx == null) return;
            long lastSend = PrefsStore.getLong(ctx, "sdm_adx_rp_sdk", "LOG_SEND_TIME");
            long elapsed = System.currentTimeMillis() - lastSend;
            boolean timeLimit = elapsed > owner.intervalMillis;
            AtomicInteger pending = owner.pendingCount;
            boolean countLimit = pending != null && pending.get() >= owner.retryLimit;
            // Either limit is enough. With neither reached, the task returns without touching the
            // owner.
            if (!timeLimit && !countLimit) return;
            // No flush is started while a send is in progress, or when nothing is pending even
            // though a limit was reached.
            if (!owner.sending) {
                AtomicInteger pendingNow = owner.pendingCount;
                if (pendingNow != null && pendingNow.get() > 0) {
                    owner.flushPending();
                }
            }
        } catch (Throwable ignored) {}
    }
}
