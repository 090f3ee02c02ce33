/*
 * Immutable four-part error description; the constructor passes each part through
 * SessionTracker.emptyIfNull, and toJson writes these fields unchanged.
 */
package com.belrenor.track;

public final class CandidateError {
    public final String category;
    public final String detail;
    public final String code;
    public final String message;

    public CandidateError(String category, String detail, String code, String message) {
        this.category = SessionTracker.emptyIfNull(category);
        this.detail = SessionTracker.emptyIfNull(detail);
        this.code = SessionTracker.emptyIfNull(code);
        this.message = SessionTracker.emptyIfNull(message);
    }
}
