package com.belrenor.track;

/**
 * How a session ended, as written into its TERMINAL pending record.
 */
public class TerminalOutcome {
    public final SessionState result;
    public final CandidateError error;

    public TerminalOutcome(SessionState result, CandidateError error) {
        this.result = result;
        // A missing error is stored as all-empty fields.
        this.error = error == null ? new CandidateError("", "", "", "") : error;
    }
}
