package com.belrenor.track;

import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One tracked show session. SessionTracker works on the tracker fields (step, stepName, stage,
 * adType, lastError, startReported); PendingRecordCodec reads and writes the stored fields
 * (lastStage, stageDescription, renderState, renderType, candidateError, startDispatched).
 * syncStored copies the first set into the second before a save; syncFromStored does the reverse
 * for a record read back from storage.
 */
public final class AdCacheEntry {
    public final SessionRequest request;
    public final String key;
    public final String sessionKey;
    public final long startTime;
    public final long startElapsedRealtime;
    public final long tk13ElapsedRealtime;
    public final ReentrantLock lock = new ReentrantLock();
    public final AtomicReference<SessionState> state = new AtomicReference<>(SessionState.OPEN);

    // Tracker view
    public volatile int step;
    public volatile String stepName;
    public volatile String stage;
    public volatile String adType;
    public volatile CandidateError lastError;
    public volatile boolean startReported;
    public volatile boolean shown;

    // Stored view
    public int lastStage;
    public String stageDescription;
    public String renderState;
    public String renderType;
    public CandidateError candidateError;
    public boolean startDispatched;

    /**
     * A new session. The key joins the request id, the process-local session counter and the wall
     * clock, so it does not collide with records left by an earlier process.
     */
    public AdCacheEntry(SessionRequest request, long sessionId, long startElapsedRealtime) {
        this(request, request.requestId + "_" + sessionId + "_" + System.currentTimeMillis(), startElapsedRealtime);
    }

    public AdCacheEntry(SessionRequest request, String sessionKey, long startElapsedRealtime) {
        this.request = request;
        this.key = sessionKey;
        this.sessionKey = sessionKey;
        this.startTime = startElapsedRealtime;
        this.startElapsedRealtime = startElapsedRealtime;
        this.tk13ElapsedRealtime = request.startTime;
        // A session opens at stage 1, right after the tk13 event.
        this.step = 1;
        this.stepName = "tk13_emitted";
        this.stage = request.renderState;
        this.adType = request.renderType;
        syncStored();
    }

    /**
     * Takes the closing step, step name and error of the outcome.
     */
    public void applyOutcome(SessionOutcome outcome) {
        if (outcome == null) {
            return;
        }
        this.step = outcome.step;
        this.stepName = outcome.stepName;
        this.lastError = outcome.error;
        syncStored();
    }

    public void syncStored() {
        this.lastStage = step;
        this.stageDescription = SessionTracker.emptyIfNull(stepName);
        this.renderState = SessionTracker.valueOrNotApplicable(stage);
        this.renderType = SessionTracker.valueOrNotApplicable2(adType);
        this.candidateError = lastError;
        this.startDispatched = startReported;
    }

    public void syncFromStored() {
        this.step = lastStage;
        this.stepName = stageDescription;
        this.stage = renderState;
        this.adType = renderType;
        this.lastError = candidateError;
        this.startReported = startDispatched;
    }
}
