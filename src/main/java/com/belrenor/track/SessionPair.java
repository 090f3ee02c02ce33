/*
 * Carries a newly created session, and any outcome recorded before it started, out of the registry
 * lock.
 */
package com.belrenor.track;

public final class SessionPair {
    public final AdCacheEntry session;
    public final SessionOutcome result;

    public SessionPair(AdCacheEntry adCacheEntry, SessionOutcome sessionOutcome) {
        this.session = adCacheEntry;
        this.result = sessionOutcome;
    }
}
