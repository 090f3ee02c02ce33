package com.belrenor.track;

/**
 * Receives the tracking events of show sessions.
 */
public interface EventReporter {
    void onEvent(TrackingEvent event);
}
