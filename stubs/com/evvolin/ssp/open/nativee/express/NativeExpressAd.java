// Stand-in for the UBiX SSP ad SDK (not served): a loaded template ad (none is ever loaded here).
package com.evvolin.ssp.open.nativee.express;

import android.view.View;

import com.evvolin.ssp.open.UBiXAdLossInfo;

public interface NativeExpressAd {
    void renderExpressNativeAd(UBiXNativeExpressInteractionListener listener);

    View getNativeExpressView();

    long getPrice();

    void winNotice(long price);

    void lossNotice(UBiXAdLossInfo info);

    void destroy();
}
