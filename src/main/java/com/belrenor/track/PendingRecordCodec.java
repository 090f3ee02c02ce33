/*
 * Converts tracked ad sessions to and from a versioned JSON record kept under the session key in a
 * preferences store. Writes go through toJson and PendingRecordStore.save. OPEN records are first
 * checked for schema, session key and state, and fully parsed back with parseOpenSession; TERMINAL
 * records are written without that check. decode reads a stored value back, verifies schema and
 * key, and either reports a terminal record or rebuilds an AdCacheEntry from an OPEN one.
 * saveOpen, saveTerminal and delete catch every Throwable, so callers learn of a failure only
 * through saveTerminal's return value; the static readers throw JSONException on any malformed
 * field.
 */
package com.belrenor.track;

import com.belrenor.prefs.PrefsEditor;
import com.belrenor.prefs.PrefsManager;
import com.belrenor.sdk.core.SDKContext;

import org.json.JSONException;
import org.json.JSONObject;

public final class PendingRecordCodec {
    /**
     * Used as the record store: saveOpen, saveTerminal and delete cast it to PendingRecordStore,
     * and any other EventReporter makes that cast throw into their catch blocks.
     */
    public final EventReporter reporter;

    public PendingRecordCodec(EventReporter reporter) {
        this.reporter = reporter;
    }

    public final void saveOpen(AdCacheEntry session) {
        try {
            // Built with no outcome, zero terminal time and an empty app state, which are exactly
            // the values parseOpenSession demands of an OPEN record.
            JSONObject document = toJson(session, "OPEN", null, 0L, "");
            String sessionKey = session.sessionKey;
            // Same header check decode applies, so a record written here passes it on reading;
            // session_key is read with empty not allowed, so an empty key is never saved.
            if (!"tk4_track_session".equals(readString(document, "schema", false))
                    || readInt("schema_version", document) != 1
                    || !SessionTracker.emptyIfNull(sessionKey).equals(readString(document, "session_key", false))) {
                throw new JSONException("Unsupported TK4 pending schema");
            }
            if (!"OPEN".equals(readString(document, "record_state", false))) {
                throw new JSONException("Invalid OPEN TK4 pending record state");
            }
            // Make sure the record can be read back before storing it
            parseOpenSession(session.sessionKey, document);
            EventReporter store = this.reporter;
            String key = session.sessionKey;
            String value = document.toString();
            ((PendingRecordStore) store).save(key, value);
        } catch (Throwable e) {
            // Failures before store.save leave the stored record untouched; save itself throws
            // after writing if the read-back does not match.
            logFailure();
        }
    }

    /**
     * Copies the tracker's view of the session into the stored fields, then saves it as OPEN.
     */
    public final void save(AdCacheEntry session) {
        session.syncStored();
        saveOpen(session);
    }

    /**
     * Writes a TERMINAL record without the round-trip check saveOpen does; returns true only when
     * store.save completed and false on any Throwable. decode later accepts it only if the
     * outcome's result value is success, fail, destroy or interrupted.
     */
    public final boolean saveTerminal(AdCacheEntry session, TerminalOutcome outcome, long terminalElapsedRealtime, String terminalAppState) {
        try {
            EventReporter store = this.reporter;
            String key = session.sessionKey;
            String value = toJson(session, "TERMINAL", outcome, terminalElapsedRealtime, terminalAppState).toString();
            ((PendingRecordStore) store).save(key, value);
            return true;
        } catch (Throwable e) {
            logFailure();
            return false;
        }
    }

    /**
     * Removes the session's record from the same preferences file the store writes to, then
     * confirms the key is gone; any failure, including the reporter cast, is caught and only
     * passed to logFailure.
     */
    public final void delete(String sessionKey) {
        try {
            ((PendingRecordStore) this.reporter).getClass();
            PrefsEditor editor = PrefsManager.getInstance().open(SDKContext.getInstance().getContext(), "sdm_adx_rp_tk4_track_session_tkv", 2);
            editor.remove(sessionKey);
            if (editor.contains(sessionKey)) {
                throw new IllegalStateException("TK4 pending record was not deleted");
            }
        } catch (Throwable e) {
            logFailure();
        }
    }

    public final void logFailure() {
        try {
            this.reporter.getClass();
        } catch (Throwable e) {
        }
    }

    /**
     * Returns terminal=true with no session for a TERMINAL record and terminal=false with a
     * rebuilt session for an OPEN one. Every other case throws JSONException: a non-string value,
     * text that is not a JSON object, a wrong schema name or version, a session_key that differs
     * from expectedSessionKey, or an unknown record_state.
     */
    public static ParsedPendingRecord decode(Object storedValue, String expectedSessionKey) throws JSONException {
        if (!(storedValue instanceof String)) {
            throw new JSONException("TK4 pending value is not a string");
        }
        JSONObject document = new JSONObject((String) storedValue);
        if (!"tk4_track_session".equals(readString(document, "schema", false))
                || readInt("schema_version", document) != 1
                || !SessionTracker.emptyIfNull(expectedSessionKey).equals(readString(document, "session_key", false))) {
            throw new JSONException("Unsupported TK4 pending schema");
        }
        String recordState = readString(document, "record_state", false);
        boolean terminal;
        AdCacheEntry session;
        // TERMINAL records get only the result check; their other fields are not parsed, and
        // callers get no session back.
        if ("TERMINAL".equals(recordState)) {
            String terminalResult = readString(document, "terminal_result", false);
            if (!"success".equals(terminalResult)
                    && !"fail".equals(terminalResult)
                    && !"destroy".equals(terminalResult)
                    && !"interrupted".equals(terminalResult)) {
                throw new JSONException("Invalid TK4 terminal result");
            }
            terminal = true;
            session = null;
        } else if ("OPEN".equals(recordState)) {
            terminal = false;
            session = parseOpenSession(expectedSessionKey, document);
        } else {
            throw new JSONException("Unknown TK4 pending record state");
        }
        return new ParsedPendingRecord(terminal, session);
    }

    /**
     * Checks every OPEN field before building anything, so a half-valid record never yields a
     * session. Route and protocol must agree, the stage number must match its description, render
     * state and type must come from fixed sets, and all terminal fields must be blank; the first
     * failed rule throws JSONException.
     */
    public static AdCacheEntry parseOpenSession(String sessionKey, JSONObject document) throws JSONException {
        String routeFormatText = readString(document, "route_format", false);
        int routeFormat;
        try {
            routeFormat = Integer.parseInt(routeFormatText);
            // Only canonical decimal text in 0..4 passes: "03" parses to 3, but String.valueOf(3)
            // is "3", so it is rejected, as are "-0" and "+2". The JSONException thrown here is
            // not caught by the NumberFormatException handler and propagates as is.
            if (routeFormat < 0 || routeFormat > 4 || !String.valueOf(routeFormat).equals(routeFormatText)) {
                throw new JSONException("Invalid TK4 route format");
            }
        } catch (NumberFormatException e) {
            throw new JSONException("Invalid TK4 route format");
        }
        String protocolFormat = readString(document, "protocol_format", false);
        // request_id and ad_source_id must be non-empty; placement_id, offer_id, render_state and
        // render_type may be empty here, though render_state and render_type are read again below
        // with empty not allowed.
        SessionRequest request = new SessionRequest(readString(document, "request_id", false), readString(document, "ad_source_id", false), readString(document, "placement_id", true), readString(document, "offer_id", true), routeFormat, protocolFormat, readInt("network_firm_id", document), readLong("tk13_elapsed_realtime", document), readString(document, "render_state", true), readString(document, "render_type", true));
        // Read again here so the sign check below can test it.
        long tk13Elapsed = readLong("tk13_elapsed_realtime", document);
        long startElapsed = readLong("start_elapsed_realtime", document);
        int lastStage = readInt("last_stage", document);
        String stageDescription = readString(document, "stage_description", false);
        String renderState = readString(document, "render_state", false);
        String renderType = readString(document, "render_type", false);
        String expectedProtocolFormat;
        // routeFormat is already limited to 0..4, so the default branch is reached only for 0,
        // which must pair with "native"; route 3, for example, requires protocol_format
        // "interstitial".
        switch (routeFormat) {
            case 1:
                expectedProtocolFormat = "reward_video";
                break;
            case 2:
                expectedProtocolFormat = "banner";
                break;
            case 3:
                expectedProtocolFormat = "interstitial";
                break;
            case 4:
                expectedProtocolFormat = "splash";
                break;
            default:
                expectedProtocolFormat = "native";
        }
        // Negative elapsed times are rejected; zero is allowed.
        if (!request.isValid() || !expectedProtocolFormat.equals(protocolFormat) || tk13Elapsed < 0 || startElapsed < 0) {
            throw new JSONException("Invalid OPEN TK4 pending fields");
        }
        String expectedStage;
        // Stage numbers 1 to 9 each have one required description; 0 or anything above 9 throws,
        // so a session whose lastStage is still 0 fails the round-trip check in saveOpen and is
        // never stored as OPEN.
        switch (lastStage) {
            case 1:
                expectedStage = "tk13_emitted";
                break;
            case 2:
                expectedStage = "ready_passed";
                break;
            case 3:
                expectedStage = "listener_registered";
                break;
            case 4:
                expectedStage = "container_created";
                break;
            case 5:
                expectedStage = "render_started";
                break;
            case 6:
                expectedStage = "render_succeeded";
                break;
            case 7:
                expectedStage = "exposure_monitor_started";
                break;
            case 8:
                expectedStage = "on_show_enter";
                break;
            case 9:
                expectedStage = "tk4_production_enter";
                break;
            default:
                throw new JSONException("Invalid OPEN TK4 stage");
        }
        // An OPEN record must carry no terminal data: every terminal_* string empty and
        // terminal_elapsed_realtime exactly 0, matching what saveOpen passes to toJson. Missing
        // terminal keys also fail, because readString and readLong reject absent fields.
        if (!expectedStage.equals(stageDescription)
                || (!"prepare".equals(renderState) && !"playing".equals(renderState) && !"rendering".equals(renderState) && !"render_success".equals(renderState) && !"error".equals(renderState) && !"not_applicable".equals(renderState))
                || (!"video".equals(renderType) && !"image".equals(renderType) && !"animation".equals(renderType) && !"h5".equals(renderType) && !"endcard".equals(renderType) && !"not_applicable".equals(renderType))
                || !readString(document, "terminal_result", true).isEmpty()
                || !readString(document, "terminal_error_category", true).isEmpty()
                || !readString(document, "terminal_error_detail", true).isEmpty()
                || !readString(document, "terminal_error_code", true).isEmpty()
                || !readString(document, "terminal_error_message", true).isEmpty()
                || readLong("terminal_elapsed_realtime", document) != 0
                || !readString(document, "terminal_app_state", true).isEmpty()) {
            throw new JSONException("Invalid OPEN TK4 pending fields");
        }
        AdCacheEntry session = new AdCacheEntry(request, sessionKey, readLong("start_elapsed_realtime", document));
        session.lastStage = readInt("last_stage", document);
        session.stageDescription = readString(document, "stage_description", true);
        session.renderState = readString(document, "render_state", true);
        session.renderType = readString(document, "render_type", true);
        // All four candidate error fields may be empty, which is how toJson writes a session that
        // has no candidate error.
        session.candidateError = new CandidateError(readString(document, "candidate_error_category", true), readString(document, "candidate_error_detail", true), readString(document, "candidate_error_code", true), readString(document, "candidate_error_message", true));
        // start_dispatched must be a JSON boolean; the string "true" or a missing key is rejected
        // instead of being coerced or defaulted.
        Object startDispatched = document.opt("start_dispatched");
        if (!(startDispatched instanceof Boolean)) {
            throw new JSONException("Invalid TK4 pending boolean: start_dispatched");
        }
        session.startDispatched = (Boolean) startDispatched;
        return session;
    }

    /**
     * Accepts only integral boxed values. An absent key, where opt returns null, a string such as
     * "5", and a fractional number such as 1.5, which parses as a Double, all throw.
     */
    public static long readLong(String fieldName, JSONObject document) throws JSONException {
        Object value = document.opt(fieldName);
        if (value instanceof Byte
                || value instanceof Short
                || value instanceof Integer
                || value instanceof Long) {
            return ((Number) value).longValue();
        }
        throw new JSONException("Invalid TK4 pending long: " + fieldName);
    }

    /**
     * Narrows readLong's result and rejects anything outside int range: 3000000000 exceeds
     * 2147483647, so it throws instead of wrapping to a negative int.
     */
    public static int readInt(String fieldName, JSONObject document) throws JSONException {
        long value = readLong(fieldName, document);
        if (value < (long) Integer.MIN_VALUE || value > (long) Integer.MAX_VALUE) {
            throw new JSONException("TK4 pending integer overflow: " + fieldName);
        }
        return (int) value;
    }

    /**
     * Only real strings pass: an absent key or a number such as 5 throws, and an empty string
     * throws unless allowEmpty is true.
     */
    public static String readString(JSONObject document, String fieldName, boolean allowEmpty) throws JSONException {
        Object value = document.opt(fieldName);
        if (!(value instanceof String) || (!allowEmpty && ((String) value).isEmpty())) {
            throw new JSONException("Invalid TK4 pending string: " + fieldName);
        }
        return (String) value;
    }

    /**
     * Writes, as one flat object, every field that parseOpenSession and decode read. A null
     * candidate error or a null outcome is replaced by four empty strings, and with no outcome
     * terminal_result is empty too. recordState, outcome and the terminal values come from the
     * caller, and toJson checks none of them.
     */
    public static JSONObject toJson(AdCacheEntry session, String recordState, TerminalOutcome outcome, long terminalElapsedRealtime, String terminalAppState) throws JSONException {
        CandidateError storedError = session.candidateError;
        String emptyResult = "";
        CandidateError candidateError;
        if (storedError == null) {
            candidateError = new CandidateError("", "", "", "");
        } else {
            candidateError = session.candidateError;
        }
        CandidateError terminalError;
        if (outcome == null) {
            terminalError = new CandidateError("", "", "", "");
        } else {
            terminalError = outcome.error;
        }
        JSONObject document = new JSONObject();
        // These header fields are checked first on every read: decode and saveOpen require exactly
        // this schema name and version 1.
        document.put("schema", "tk4_track_session");
        document.put("schema_version", 1);
        document.put("record_state", recordState);
        document.put("session_key", session.sessionKey);
        document.put("request_id", session.request.requestId);
        document.put("ad_source_id", session.request.adSourceId);
        document.put("placement_id", session.request.placementId);
        document.put("offer_id", session.request.offerId);
        document.put("route_format", session.request.routeFormat);
        document.put("protocol_format", session.request.protocolFormat);
        document.put("network_firm_id", session.request.networkFirmId);
        document.put("tk13_elapsed_realtime", session.tk13ElapsedRealtime);
        document.put("start_elapsed_realtime", session.startElapsedRealtime);
        document.put("last_stage", session.lastStage);
        document.put("stage_description", session.stageDescription);
        document.put("render_state", session.renderState);
        document.put("render_type", session.renderType);
        document.put("candidate_error_category", candidateError.category);
        document.put("candidate_error_detail", candidateError.detail);
        document.put("candidate_error_code", candidateError.code);
        document.put("candidate_error_message", candidateError.message);
        document.put("start_dispatched", session.startDispatched);
        // outcome.result.value becomes terminal_result, where decode accepts only success, fail,
        // destroy or interrupted.
        document.put("terminal_result", outcome != null ? outcome.result.value : emptyResult);
        document.put("terminal_error_category", terminalError.category);
        document.put("terminal_error_detail", terminalError.detail);
        document.put("terminal_error_code", terminalError.code);
        document.put("terminal_error_message", terminalError.message);
        // saveOpen passes 0 here and "" for the app state; saveTerminal passes the caller's values
        // unchecked.
        document.put("terminal_elapsed_realtime", terminalElapsedRealtime);
        SessionTracker tracker = SessionTracker.instance;
        document.put("terminal_app_state", terminalAppState);
        return document;
    }
}
