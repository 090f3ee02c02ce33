// Stand-in for the TopOn (AnyThink) mediation SDK (not served): base of a native ad a custom adapter delivers.
package com.anythink.nativead.unitgroup.api;

import android.graphics.Bitmap;
import android.view.View;

import com.anythink.core.api.ATNativeAdInfo;
import com.anythink.core.api.BaseAd;
import com.anythink.nativead.api.ATNativePrepareInfo;

public abstract class CustomNativeAd extends BaseAd {
    public void registerListener(View view, ATNativeAdInfo.AdPrepareInfo prepareInfo) {
    }

    public void prepare(View view, ATNativePrepareInfo prepareInfo) {
    }

    public boolean isNativeExpress() {
        return false;
    }

    public View getAdMediaView(Object... objects) {
        return null;
    }

    public String getTitle() {
        return "";
    }

    public String getDescriptionText() {
        return "";
    }

    public String getMainImageUrl() {
        return "";
    }

    public String getIconImageUrl() {
        return "";
    }

    public String getCallToActionText() {
        return "";
    }

    public Bitmap getAdLogo() {
        return null;
    }

    public String getAdFrom() {
        return "";
    }

    public void notifyAdImpression() {
    }

    public void notifyAdClicked() {
    }

    public void notifyAdDislikeClick() {
    }

    public void destroy() {
    }
}
