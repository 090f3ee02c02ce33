package com.belrenor.track;

/**
 * State of an ad show session. label is what result events carry; value is what a TERMINAL
 * pending record stores as terminal_result. Both are the same word.
 */
public enum SessionState {
    OPEN("open"),
    SUCCESS("success"),
    FAIL("fail"),
    DESTROY("destroy"),
    INTERRUPTED("interrupted");

    public final String label;
    public final String value;

    SessionState(String label) {
        this.label = label;
        this.value = label;
    }
}
