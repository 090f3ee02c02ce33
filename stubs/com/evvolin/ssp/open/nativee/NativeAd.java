// Stand-in for the UBiX SSP ad SDK (not served): a loaded native ad (none is ever loaded here).
package com.evvolin.ssp.open.nativee;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.evvolin.ssp.open.UBiXAdLossInfo;

import java.util.List;

public interface NativeAd {
    String getTitle();

    String getDesc();

    String getImageUrl();

    String getAppIcon();

    String getActionButtonText();

    Drawable getAdLogo();

    String getAdSource();

    View getMediaView();

    long getPrice();

    void registerViews(ViewGroup container, List<View> clickViews, View closeView, UBiXNativeInteractionListener listener);

    void winNotice(long price);

    void lossNotice(UBiXAdLossInfo info);

    void destroy();
}
