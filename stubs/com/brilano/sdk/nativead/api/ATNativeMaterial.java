// Stand-in for the TopOn-style ad SDK under com.brilano (not served): the texts and images of a loaded native ad.
package com.brilano.sdk.nativead.api;

public interface ATNativeMaterial {
    String getTitle();

    String getDescriptionText();

    String getIconImageUrl();

    String getMainImageUrl();

    String getCallToActionText();
}
