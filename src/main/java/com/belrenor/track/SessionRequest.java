package com.belrenor.track;

/**
 * Identity of the ad request a session tracks. unitId, format and contentId are the names the
 * request matcher compares against an AdRequest/AdContent; they are the ad source id, the route
 * format as text and the offer id.
 */
public final class SessionRequest {
    public final String requestId;
    public final String adSourceId;
    public final String placementId;
    public final String offerId;
    /** Route format 0-4 as text, the form the pending record stores. */
    public final String routeFormat;
    public final String protocolFormat;
    public final int networkFirmId;
    /** Elapsed realtime of the load (tk13) event; also the start time fallback. */
    public final long startTime;
    public final String renderState;
    public final String renderType;

    public final String unitId;
    public final String format;
    public final String contentId;

    public SessionRequest(String requestId, String adSourceId, String placementId, String offerId, int routeFormat, String protocolFormat, int networkFirmId, long startTime, String renderState, String renderType) {
        this.requestId = SessionTracker.emptyIfNull(requestId);
        this.adSourceId = SessionTracker.emptyIfNull(adSourceId);
        this.placementId = SessionTracker.emptyIfNull(placementId);
        this.offerId = SessionTracker.emptyIfNull(offerId);
        this.routeFormat = String.valueOf(routeFormat);
        this.protocolFormat = SessionTracker.emptyIfNull(protocolFormat);
        this.networkFirmId = networkFirmId;
        this.startTime = startTime;
        this.renderState = SessionTracker.valueOrNotApplicable(renderState);
        this.renderType = SessionTracker.valueOrNotApplicable2(renderType);
        this.unitId = this.adSourceId;
        this.format = String.valueOf(routeFormat);
        this.contentId = this.offerId;
    }

    /**
     * A request needs its request and ad source ids, a route format from 0 to 4, a protocol format
     * and a non-negative tk13 time.
     */
    public boolean isValid() {
        return !requestId.isEmpty()
                && !adSourceId.isEmpty()
                && format.length() == 1 && format.charAt(0) >= '0' && format.charAt(0) <= '4'
                && !protocolFormat.isEmpty()
                && startTime >= 0;
    }
}
