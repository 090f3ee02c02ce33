// Stand-in for the TopOn-style ad SDK under com.brilano (not served): the layout container a native ad is rendered into.
package com.brilano.sdk.nativead.api;

import android.content.Context;
import android.util.AttributeSet;

public class ATNativeView extends ATNativeAdView {
    public ATNativeView(Context context) {
        super(context);
    }

    public ATNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
