// Stand-in for the belrenor ad SDK internals (not served): the content of a shown ad.
package com.belrenor.model;

public class AdContent {
    public String contentId;
    public boolean video;

    public boolean isVideo() {
        return video;
    }
}
