/*
 * Builds the parameter map of a show-session event and wraps it as an event. buildParams flattens
 * the session's request, the step, the result and the error into string fields. The constructor
 * then reads the type, the step code and the step name back out of that map. A map passed to the
 * constructor must therefore be shaped like the output of buildParams.
 */
package com.belrenor.track;

import java.util.HashMap;
import java.util.Map;

/**
 * A "start" or "result" event of a show session. params holds the report fields by name (key, msg,
 * msg1 ... msg15), all as strings.
 */
public final class TrackingEvent {
    /**
     * The msg kind prefixed with tk4_; for example kind "start" gives "tk4_start".
     */
    public final String type;
    public final Integer code;
    public final String detail;
    public final Map<String, Object> params;

    public TrackingEvent(AdCacheEntry session, Map<String, Object> params) {
        this.params = params;
        this.type = "tk4_" + params.get("msg");
        // Integer.valueOf throws NumberFormatException when msg13 is missing or is not a decimal
        // integer; buildParams always writes the step there as a number.
        this.code = Integer.valueOf((String) params.get("msg13"));
        this.detail = (String) params.get("msg8");
    }

    /**
     * elapsedRealtime is the clock reading of the event; the duration reported is its distance
     * from the session start, never negative.
     */
    public static Map<String, Object> buildParams(AdCacheEntry session, String kind, int step, String stepName, String result, CandidateError error, long elapsedRealtime, String stage, String appState, String adType) {
        SessionRequest request = session.request;
        CandidateError e = error == null ? new CandidateError("", "", "", "") : error;
        String name = SessionTracker.emptyIfNull(stepName);
        String res = SessionTracker.emptyIfNull(result);
        Map<String, Object> params = new HashMap<>();
        params.put("key", session.key);
        params.put("msg", kind);
        params.put("msg1", request.requestId);
        // Joins kind, step name and result with colons and drops the result part when it is empty:
        // "result", "render", "success" gives "result:render:success", while "start", "render", ""
        // gives "start:render".
        params.put("msg2", res.isEmpty() ? kind + ":" + name : kind + ":" + name + ":" + res);
        params.put("msg3", request.adSourceId);
        params.put("msg4", request.placementId);
        params.put("msg5", request.offerId);
        params.put("msg6", request.protocolFormat);
        params.put("msg7", String.valueOf(request.networkFirmId));
        params.put("msg8", name);
        params.put("msg9", res);
        params.put("msg10", e.category);
        // The error detail and code are joined by a pipe only when a code exists: detail "timeout"
        // with code "3" gives "timeout|3", and an empty code leaves just "timeout".
        params.put("msg11", e.detail + (e.code.isEmpty() ? "" : "|" + e.code));
        params.put("msg12", e.message);
        params.put("msg13", String.valueOf(step));
        // Clamped at zero: a reading of 900 against a session start of 1000 gives "0", and 1500
        // against 1000 gives "500".
        params.put("msg14", String.valueOf(Math.max(0L, elapsedRealtime - session.startTime)));
        // Three parts joined by pipes; a missing stage or ad type goes through the same
        // not-applicable helpers as SessionRequest, while a null appState becomes empty.
        params.put("msg15", SessionTracker.valueOrNotApplicable(stage) + "|" + SessionTracker.emptyIfNull(appState) + "|" + SessionTracker.valueOrNotApplicable2(adType));
        return params;
    }
}
