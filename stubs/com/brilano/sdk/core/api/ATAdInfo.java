// Stand-in for the TopOn-style ad SDK under com.brilano (not served): facts about a shown ad (none is ever shown here).
package com.brilano.sdk.core.api;

import java.util.Map;

public interface ATAdInfo {
    String getPlacementId();

    String getShowId();

    String getRequestId();

    String getAdsourceId();

    int getNetworkFirmId();

    String getFormat();

    int getAdSourceAdType();

    double getEcpm();

    double getPublisherRevenue();

    int getDismissType();

    Map<String, Object> getExtInfoMap();
}
