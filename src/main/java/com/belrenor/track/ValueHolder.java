package com.belrenor.track;

import java.util.concurrent.atomic.AtomicReference;

/** Mutable holder for a single shared value. */
public final class ValueHolder {
    /**
     * Starts empty; AtomicReference lets threads read and swap the value without a lock.
     */
    public final AtomicReference<Object> pendingOutcome = new AtomicReference<>();
}
