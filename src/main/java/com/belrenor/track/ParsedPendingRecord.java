/*
 * Result of decode: the terminal flag, plus a rebuilt session for OPEN records only.
 */
package com.belrenor.track;

public final class ParsedPendingRecord {
    public final boolean terminal;
    public final AdCacheEntry session;

    public ParsedPendingRecord(boolean terminal, AdCacheEntry session) {
        this.terminal = terminal;
        this.session = session;
    }
}
