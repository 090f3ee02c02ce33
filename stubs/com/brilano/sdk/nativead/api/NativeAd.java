// Stand-in for the TopOn-style ad SDK under com.brilano (not served): a loaded native ad (none is ever loaded here).
package com.brilano.sdk.nativead.api;

import android.view.View;

public interface NativeAd {
    boolean isNativeExpress();

    ATNativeMaterial getAdMaterial();

    void setNativeEventListener(ATNativeEventExListener listener);

    void setDislikeCallbackListener(ATNativeDislikeListener listener);

    void renderAdContainer(ATNativeView view, View selfRenderView);

    void prepare(ATNativeView view, ATNativePrepareExInfo info);

    void destory();
}
