// Stand-in for the belrenor ad SDK internals (not served): handlers on named background threads.
package com.belrenor.concurrent;

import android.os.Handler;
import android.os.HandlerThread;

public final class HandlerFactory {
    /** The thread name for a kind of work. */
    public static String forType(int type) {
        return "belrenor-worker-" + type;
    }

    public synchronized Handler createHandler(String threadName) {
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        return new Handler(thread.getLooper());
    }
}
