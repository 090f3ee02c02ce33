// Stand-in for the belrenor ad SDK internals (not served): how an ad's media is rendered.
package com.belrenor.model;

public class AdMediaInfo {
    public int renderType;
    public boolean video;

    public int getRenderType() {
        return renderType;
    }

    public boolean isVideo() {
        return video;
    }
}
