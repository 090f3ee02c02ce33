/*
 * Tracks each ad show as a session from its start to a single terminal outcome, and reports both
 * ends as tracking events. Caller objects map to sessions through weak identity keys in a
 * ReferenceTracker, whose maps are guarded by its monitor; each AdCacheEntry's own lock guards its
 * state and fields. Starts, updates and show marks are saved through PendingRecordCodec, and a
 * terminal record is deleted only once it is both saved and dispatched, so restoreSessions can
 * report leftovers as interrupted. An outcome can arrive before its linked session starts and
 * waits in a shared holder.
 */
package com.belrenor.track;

import android.os.SystemClock;

import com.belrenor.request.AdRequest;
import com.belrenor.model.AdContent;
import com.belrenor.model.AdMediaInfo;
import com.belrenor.storage.PrefsManager;
import com.belrenor.sdk.core.SDKContext;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SessionTracker {
    /**
     * This is the shared instance. The same PendingRecordStore serves as the event sink and as the
     * backing store for the codec.
     */
    public static final SessionTracker instance = new SessionTracker(new PendingRecordStore());
    public final AtomicBoolean initialized = new AtomicBoolean();
    public final PendingRecordCodec persistence;
    public final ReferenceTracker sessionRegistry;
    public final EventReporter reporter;

    public SessionTracker(PendingRecordStore pendingRecordStore) {
        this.reporter = pendingRecordStore;
        this.sessionRegistry = new ReferenceTracker();
        this.persistence = new PendingRecordCodec(pendingRecordStore);
    }

    // Error hook for the reporter; it only touches the reporter and never throws.
    public final void checkReporter() {
        try {
            this.reporter.getClass();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Reads every stored record and settles it. Records that decode with the discard flag, or that
     * fail to decode, are deleted; the rest are closed as interrupted through
     * recoverInterruptedSession.
     */
    public final void restoreSessions() {
        Map<String, ?> stored;
        PendingRecordCodec pendingRecordCodec = this.persistence;
        pendingRecordCodec.getClass();
        try {
            stored = PrefsManager.getInstance().getPreferences(SDKContext.getInstance().getContext(), "sdm_adx_rp_tk4_track_session_tkv", 2).getAll();
            // A null map or a failing read is logged and leaves nothing to restore.
            if (stored == null) {
                pendingRecordCodec.logFailure();
            }
        } catch (Throwable ignored) {
            pendingRecordCodec.logFailure();
            stored = null;
        }
        if (stored != null) {
            for (Map.Entry<String, ?> entry : stored.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                try {
                    DecodeResult decodeResult = new DecodeResult(PendingRecordCodec.decode(value, key));
                    if (decodeResult.discard) {
                        checkReporter();
                        this.persistence.delete(key);
                        continue;
                    }
                    recoverInterruptedSession(key, decodeResult.session);
                } catch (Throwable ignored) {
                    // Any failure while decoding or reporting one record deletes it, so a bad
                    // record is not retried on each restore.
                    checkReporter();
                    this.persistence.delete(key);
                }
            }
        }
    }

    /**
     * Opens one session per target object. A null or invalid request, or a target that already
     * maps to a session, does nothing.
     */
    public final void startSession(Object target, SessionRequest sessionRequest) {
        if (target == null || sessionRequest == null || !sessionRequest.isValid()) {
            return;
        }
        ReferenceTracker referenceTracker = this.sessionRegistry;
        AdCacheEntry adCacheEntry;
        synchronized (referenceTracker) {
            referenceTracker.drainQueue();
            IdentityKey identityKey = new IdentityKey(target);
            if (referenceTracker.primaryKeys.containsKey(identityKey)) {
                adCacheEntry = null;
            } else {
                long sessionId = referenceTracker.counter.incrementAndGet();
                long startTime = sessionRequest.startTime;
                // A negative start time is clamped to 0. It is only the fallback used when reading
                // the clock fails, so the stored start is normally the current elapsedRealtime.
                if (startTime < 0) {
                    startTime = 0;
                }
                adCacheEntry = new AdCacheEntry(sessionRequest, sessionId, currentElapsedTime(startTime));
                // The entry lock is taken before the entry is published in the registry. Any other
                // thread that finds it there then blocks until the start record is saved and
                // dispatched.
                adCacheEntry.lock.lock();
                referenceTracker.cacheByKey.put(adCacheEntry.key, adCacheEntry);
                // The stored key carries the registry's reference queue so that drainQueue can
                // drop the mapping once the target is collected; the lookup key above has no
                // queue.
                referenceTracker.primaryKeys.put(new IdentityKey(target, referenceTracker.collectedRefs), adCacheEntry.key);
            }
        }
        if (adCacheEntry != null) {
            try {
                // The record is saved before the start event is dispatched. startReported is set
                // only if dispatch succeeded, and the record is saved again to keep that flag
                // while the session is open.
                this.persistence.save(adCacheEntry);
                if (dispatchEvent(new TrackingEvent(adCacheEntry, TrackingEvent.buildParams(adCacheEntry, "start", 1, "tk13_emitted", "", new CandidateError("", "", "", ""), adCacheEntry.startTime, adCacheEntry.stage, lifecycleState(), adCacheEntry.adType)))) {
                    adCacheEntry.startReported = true;
                    if (adCacheEntry.state.get() == SessionState.OPEN) {
                        this.persistence.save(adCacheEntry);
                    }
                }
            } finally {
                adCacheEntry.lock.unlock();
            }
        }
    }

    /**
     * Prepares a link between owner and linked so that an outcome for linked can wait until its
     * session starts. Nothing happens if linked already has a session or a pending holder, so the
     * first registration wins.
     */
    public final void registerPending(Object owner, Object linked) {
        if (owner == null || linked == null) {
            return;
        }
        ReferenceTracker referenceTracker = this.sessionRegistry;
        synchronized (referenceTracker) {
            referenceTracker.drainQueue();
            IdentityKey identityKey = new IdentityKey(linked);
            if (referenceTracker.secondaryKeys.containsKey(identityKey) || referenceTracker.refsBySecondary.containsKey(identityKey)) {
                return;
            }
            // Shared holder keeps an outcome reported before the linked session starts.
            ValueHolder valueHolder = new ValueHolder();
            referenceTracker.refsByPrimary.put(new IdentityKey(owner, referenceTracker.collectedRefs), valueHolder);
            referenceTracker.refsBySecondary.put(new IdentityKey(linked, referenceTracker.collectedRefs), valueHolder);
        }
    }

    /**
     * Starts a session for linked and, unless owner is tied to a different pending holder, maps
     * owner to it as well. A linked object that already has a session is ignored.
     */
    public final void startLinkedSession(Object owner, Object linked, SessionRequest sessionRequest) {
        SessionPair sessionPair;
        if (owner == null || linked == null || sessionRequest == null || !sessionRequest.isValid()) {
            return;
        }
        ReferenceTracker referenceTracker = this.sessionRegistry;
        long startTime = sessionRequest.startTime;
        synchronized (referenceTracker) {
            referenceTracker.drainQueue();
            IdentityKey identityKey = new IdentityKey(linked);
            if (referenceTracker.secondaryKeys.containsKey(identityKey)) {
                sessionPair = null;
            } else {
                IdentityKey identityKey2 = new IdentityKey(owner);
                // Removing the holder from the linked map consumes any parked outcome. The owner's
                // entry is removed only when it is that same holder.
                ValueHolder removedHolder = referenceTracker.refsBySecondary.remove(identityKey);
                ValueHolder valueHolder = referenceTracker.refsByPrimary.get(identityKey2);
                SessionOutcome sessionOutcome = null;
                if (removedHolder != null) {
                    sessionOutcome = (SessionOutcome) removedHolder.pendingOutcome.get();
                    if (valueHolder == removedHolder) {
                        referenceTracker.refsByPrimary.remove(identityKey2);
                    }
                }
                long sessionId = referenceTracker.counter.incrementAndGet();
                if (startTime < 0) {
                    startTime = 0;
                }
                AdCacheEntry adCacheEntry = new AdCacheEntry(sessionRequest, sessionId, currentElapsedTime(startTime));
                adCacheEntry.lock.lock();
                referenceTracker.cacheByKey.put(adCacheEntry.key, adCacheEntry);
                // Example: owner is registered with linked A and then with linked B, so owner's
                // holder is now B's. Starting A finds a different holder, so owner is not remapped
                // to A.
                if (valueHolder == null || valueHolder == removedHolder) {
                    referenceTracker.primaryKeys.put(new IdentityKey(owner, referenceTracker.collectedRefs), adCacheEntry.key);
                }
                referenceTracker.secondaryKeys.put(new IdentityKey(linked, referenceTracker.collectedRefs), adCacheEntry.key);
                sessionPair = new SessionPair(adCacheEntry, sessionOutcome);
            }
        }
        if (sessionPair != null) {
            AdCacheEntry adCacheEntry2 = sessionPair.session;
            SessionOutcome sessionOutcome2 = sessionPair.result;
            try {
                this.persistence.save(adCacheEntry2);
                // The start event's params are built before a parked outcome is applied, so the
                // event still describes the opening state.
                TrackingEvent trackingEvent = new TrackingEvent(adCacheEntry2, TrackingEvent.buildParams(adCacheEntry2, "start", 1, "tk13_emitted", "", new CandidateError("", "", "", ""), adCacheEntry2.startTime, adCacheEntry2.stage, lifecycleState(), adCacheEntry2.adType));
                // An outcome reported before the session existed closes it right away.
                boolean closed = sessionOutcome2 != null && adCacheEntry2.state.compareAndSet(SessionState.OPEN, sessionOutcome2.state);
                if (closed) {
                    adCacheEntry2.applyOutcome(sessionOutcome2);
                }
                // Start is dispatched before the result, so a session closed on creation still
                // reports start and then result.
                boolean dispatched = dispatchEvent(trackingEvent);
                if (dispatched) {
                    adCacheEntry2.startReported = true;
                    if (adCacheEntry2.state.get() == SessionState.OPEN) {
                        this.persistence.save(adCacheEntry2);
                    }
                }
                if (closed) {
                    reportResult(adCacheEntry2, sessionOutcome2);
                }
            } finally {
                adCacheEntry2.lock.unlock();
            }
        }
    }

    /**
     * Moves an open session forward. A step below 0 or below the current step is ignored: at step
     * 3, an update to 2 does nothing, while another update to 3 replaces the step name. An empty
     * stage or ad type keeps the previous value.
     */
    public final void updateSession(Object target, int step, String stepName, String stage, String adType) {
        try {
            AdCacheEntry adCacheEntry = findOpenSession(target);
            if (adCacheEntry == null) {
                return;
            }
            adCacheEntry.lock.lock();
            try {
                // State is checked again under the lock because the session may have closed
                // between lookup and locking.
                if (adCacheEntry.state.get() == SessionState.OPEN) {
                    if (step >= 0 && step >= adCacheEntry.step) {
                        adCacheEntry.step = step;
                        adCacheEntry.stepName = stepName;
                        if (!stage.isEmpty()) {
                            adCacheEntry.stage = valueOrNotApplicable(stage);
                        }
                        if (adType != null && !adType.isEmpty()) {
                            adCacheEntry.adType = valueOrNotApplicable2(adType);
                        }
                        this.persistence.save(adCacheEntry);
                    }
                }
            } finally {
                adCacheEntry.lock.unlock();
            }
        } catch (Throwable ignored) {
            checkReporter();
        }
    }

    /**
     * Closes the session mapped to target through its primary or secondary key. When none exists
     * but target is a linked object with a pending holder, the outcome is parked there, and only
     * the first parked outcome is kept.
     */
    public final void completeSession(Object target, SessionOutcome sessionOutcome) {
        AdCacheEntry adCacheEntry;
        if (target == null) {
            return;
        }
        ReferenceTracker referenceTracker = this.sessionRegistry;
        synchronized (referenceTracker) {
            referenceTracker.drainQueue();
            IdentityKey identityKey = new IdentityKey(target);
            String key = referenceTracker.primaryKeys.get(identityKey);
            if (key == null) {
                key = referenceTracker.secondaryKeys.get(identityKey);
            }
            // A key equal to "terminal" is treated as having no live session.
            adCacheEntry = (key == null || "terminal".equals(key)) ? null : referenceTracker.cacheByKey.get(key);
            if (adCacheEntry == null) {
                ValueHolder valueHolder = referenceTracker.refsBySecondary.get(identityKey);
                if (valueHolder != null) {
                    valueHolder.pendingOutcome.compareAndSet(null, sessionOutcome);
                }
            }
        }
        if (adCacheEntry != null) {
            closeSession(adCacheEntry, sessionOutcome);
        }
    }

    /**
     * Marks the single matching open session as shown and records its ad type from the content;
     * null content counts as image.
     */
    public final void markShown(AdRequest adRequest, AdContent adContent) {
        try {
            AdCacheEntry adCacheEntry = findMatchingSession(adRequest, adContent);
            if (adCacheEntry == null) {
                return;
            }
            adCacheEntry.lock.lock();
            try {
                if (adCacheEntry.state.get() == SessionState.OPEN) {
                    adCacheEntry.adType = adContent != null && adContent.isVideo() ? "video" : "image";
                    adCacheEntry.shown = true;
                    this.persistence.save(adCacheEntry);
                }
            } finally {
                adCacheEntry.lock.unlock();
            }
        } catch (Throwable ignored) {
            checkReporter();
        }
    }

    /**
     * Closes the single matching open session as FAIL with the given step and error.
     */
    public final void failSession(AdRequest adRequest, AdContent adContent, int step, String stepName, String category, String reason, String code, String message) {
        try {
            AdCacheEntry adCacheEntry = findMatchingSession(adRequest, adContent);
            if (adCacheEntry != null) {
                closeSession(adCacheEntry, new SessionOutcome(SessionState.FAIL, step, stepName, new CandidateError(category, reason, code, message)));
            }
        } catch (Throwable ignored) {
            checkReporter();
        }
    }

    /**
     * The compare-and-set lets only the first outcome close a session. Later outcomes, such as a
     * failure after success, do nothing.
     */
    public final void closeSession(AdCacheEntry adCacheEntry, SessionOutcome sessionOutcome) {
        adCacheEntry.lock.lock();
        try {
            if (adCacheEntry.state.compareAndSet(SessionState.OPEN, sessionOutcome.state)) {
                adCacheEntry.applyOutcome(sessionOutcome);
                reportResult(adCacheEntry, sessionOutcome);
            }
        } finally {
            adCacheEntry.lock.unlock();
        }
    }

    /**
     * Sends the result event and settles the stored record. The time value passed along is the
     * current elapsedRealtime reading, or the session start if the clock read fails.
     */
    public final void reportResult(AdCacheEntry adCacheEntry, SessionOutcome sessionOutcome) {
        try {
            long elapsed = currentElapsedTime(adCacheEntry.startTime);
            String lifecycle = lifecycleState();
            // The stage reported is "render_success" for SUCCESS, "error" for FAIL, and the
            // session's last stage for any other state.
            TrackingEvent trackingEvent = new TrackingEvent(adCacheEntry, TrackingEvent.buildParams(adCacheEntry, "result", sessionOutcome.step, sessionOutcome.stepName, sessionOutcome.state.label, sessionOutcome.error, elapsed, sessionOutcome.state == SessionState.SUCCESS ? "render_success" : sessionOutcome.state == SessionState.FAIL ? "error" : adCacheEntry.stage, lifecycle, adCacheEntry.adType));
            boolean savedTerminal = this.persistence.saveTerminal(adCacheEntry, sessionOutcome, elapsed, lifecycle);
            boolean dispatched = dispatchEvent(trackingEvent);
            // The record is deleted only when both the terminal save and the dispatch succeed;
            // otherwise it stays for restoreSessions to process on a later start.
            if (savedTerminal && dispatched) {
                this.persistence.delete(adCacheEntry.key);
            }
        } finally {
            // The entry is released from the registry even if reporting throws.
            this.sessionRegistry.release(adCacheEntry);
        }
    }

    /**
     * Resolves target to its session, preferring the primary mapping, and returns it only while
     * OPEN. A null target, no mapping, "terminal" or a closed session all give null.
     */
    public final AdCacheEntry findOpenSession(Object target) {
        ReferenceTracker referenceTracker = this.sessionRegistry;
        AdCacheEntry adCacheEntry = null;
        if (target == null) {
            adCacheEntry = null;
        } else {
            synchronized (referenceTracker) {
                referenceTracker.drainQueue();
                IdentityKey identityKey = new IdentityKey(target);
                String key = referenceTracker.primaryKeys.get(identityKey);
                if (key == null) {
                    key = referenceTracker.secondaryKeys.get(identityKey);
                }
                if (key != null && !"terminal".equals(key)) {
                    adCacheEntry = referenceTracker.cacheByKey.get(key);
                }
            }
        }
        if (adCacheEntry == null || adCacheEntry.state.get() != SessionState.OPEN) {
            return null;
        }
        return adCacheEntry;
    }

    public final boolean dispatchEvent(TrackingEvent trackingEvent) {
        try {
            ((PendingRecordStore) this.reporter).onEvent(trackingEvent);
            return true;
        } catch (Throwable ignored) {
            checkReporter();
            return false;
        }
    }

    /**
     * Returns SystemClock.elapsedRealtime, falling back to the given value only if that throws.
     */
    public final long currentElapsedTime(long fallback) {
        try {
            this.reporter.getClass();
            return SystemClock.elapsedRealtime();
        } catch (Throwable ignored) {
            checkReporter();
            return fallback;
        }
    }

    public final String lifecycleState() {
        try {
            this.reporter.getClass();
            return SDKContext.getInstance().isForeground ? "foreground" : "background";
        } catch (Throwable ignored) {
            checkReporter();
            return "";
        }
    }

    /**
     * Closes a record restored from storage as INTERRUPTED under a lifecycle category, keeping the
     * code and message of its last error. It was never in the registry, so nothing is released,
     * and deletion uses the stored preference key.
     */
    public final void recoverInterruptedSession(String key, AdCacheEntry adCacheEntry) {
        CandidateError lastError;
        if (adCacheEntry.lastError == null) {
            lastError = new CandidateError("", "", "", "");
        } else {
            lastError = adCacheEntry.lastError;
        }
        SessionOutcome sessionOutcome = new SessionOutcome(SessionState.INTERRUPTED, adCacheEntry.step, adCacheEntry.stepName, new CandidateError("lifecycle", "process_restarted_with_unfinished_show", lastError.code, lastError.message));
        adCacheEntry.applyOutcome(sessionOutcome);
        long elapsed = currentElapsedTime(adCacheEntry.startTime);
        String lifecycle = lifecycleState();
        boolean savedTerminal = this.persistence.saveTerminal(adCacheEntry, sessionOutcome, elapsed, lifecycle);
        boolean dispatched = dispatchEvent(new TrackingEvent(adCacheEntry, TrackingEvent.buildParams(adCacheEntry, "result", sessionOutcome.step, sessionOutcome.stepName, "interrupted", sessionOutcome.error, elapsed, adCacheEntry.stage, lifecycle, adCacheEntry.adType)));
        if (savedTerminal && dispatched) {
            this.persistence.delete(key);
        }
    }

    // Returns the single open session matching the request, or null when none or several match.
    public final AdCacheEntry findMatchingSession(AdRequest adRequest, AdContent adContent) {
        ReferenceTracker referenceTracker = this.sessionRegistry;
        referenceTracker.getClass();
        if (adRequest == null) {
            return null;
        }
        AdCacheEntry match = null;
        String contentId = adContent == null ? null : emptyIfNull(adContent.contentId);
        for (AdCacheEntry adCacheEntry : referenceTracker.cacheByKey.values()) {
            // A session matches when it is open and its placement, unit and format equal the
            // request's, with the request's null placement or unit counted as empty. Content id is
            // checked only when content is given.
            if (adCacheEntry.state.get() == SessionState.OPEN && emptyIfNull(adRequest.placementId).equals(adCacheEntry.request.placementId) && emptyIfNull(adRequest.unitId).equals(adCacheEntry.request.unitId) && String.valueOf(adRequest.format).equals(adCacheEntry.request.format) && (contentId == null || contentId.equals(adCacheEntry.request.contentId))) {
                if (match != null) {
                    return null;
                }
                match = adCacheEntry;
            }
        }
        return match;
    }

    /**
     * Null or empty becomes "not_applicable"; any other value is returned unchanged.
     */
    public static String valueOrNotApplicable(String value) {
        String text = emptyIfNull(value);
        return text.isEmpty() ? "not_applicable" : text;
    }

    public static String valueOrNotApplicable2(String value) {
        String text = emptyIfNull(value);
        return text.isEmpty() ? "not_applicable" : text;
    }

    public static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Null info gives "not_applicable"; render types 2 and 3 give "h5" before the video check.
     */
    public static String adTypeOf(AdMediaInfo adMediaInfo) {
        if (adMediaInfo == null) {
            return "not_applicable";
        }
        int renderType = adMediaInfo.getRenderType();
        return renderType == 3 || renderType == 2 ? "h5" : adMediaInfo.isVideo() ? "video" : "image";
    }
}
