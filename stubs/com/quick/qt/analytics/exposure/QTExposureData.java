// Stand-in for the QuickTracking analytics SDK (not served): an exposure event bound to a view.
package com.quick.qt.analytics.exposure;

import java.util.Map;

public class QTExposureData {
    private final String eventId;
    private final Map<String, Object> properties;
    private final QTExposureConfig config;

    public QTExposureData(String eventId, Map<String, Object> properties) {
        this(eventId, properties, null);
    }

    public QTExposureData(String eventId, Map<String, Object> properties, QTExposureConfig config) {
        this.eventId = eventId;
        this.properties = properties;
        this.config = config;
    }
}
