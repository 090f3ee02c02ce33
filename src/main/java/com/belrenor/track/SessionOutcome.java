package com.belrenor.track;

/**
 * Outcome that closes an OPEN session: the new state, the step reached and the error, if any.
 */
public final class SessionOutcome extends TerminalOutcome {
    public final SessionState state;
    public final int step;
    public final String stepName;

    public SessionOutcome(SessionState state, int step, String stepName, CandidateError error) {
        super(state, error);
        this.state = state;
        this.step = step;
        this.stepName = SessionTracker.emptyIfNull(stepName);
    }
}
