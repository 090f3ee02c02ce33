package com.belrenor.track;

/**
 * A decoded pending record as restoreSessions sees it: a TERMINAL record is discarded, an OPEN one
 * carries its session with the tracker fields filled from the stored ones.
 */
public final class DecodeResult {
    public final boolean discard;
    public final AdCacheEntry session;

    public DecodeResult(ParsedPendingRecord record) {
        this.discard = record.terminal;
        this.session = record.session;
        if (this.session != null) {
            this.session.syncFromStored();
        }
    }
}
