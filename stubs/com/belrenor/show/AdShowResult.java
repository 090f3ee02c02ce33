// Stand-in for the belrenor ad SDK internals (not served): the outcome of showing an ad, as the result report reads it.
package com.belrenor.show;

import com.belrenor.e4.LoadTimings;
import com.belrenor.model.ShowMetrics;
import com.belrenor.request.AdRequest;
import com.belrenor.sdk.api.AdError;

public class AdShowResult {
    public AdRequest adRequest;
    public int adType;
    public AdError error;
    public int loadAttempts;
    public ShowMetrics metrics;
    public LoadTimings placementId;
    public int sceneName;
}
