// Stand-in for the QuickTracking analytics SDK (not served): web page tracking bridge; attaching does nothing.
package com.quick.qt.spm;

import android.webkit.WebView;

public final class SpmAgent {
    private SpmAgent() {
    }

    public static void attach(WebView webView) {
    }

    public static void detach() {
    }
}
