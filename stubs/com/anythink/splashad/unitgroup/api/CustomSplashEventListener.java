// Stand-in for the TopOn (AnyThink) mediation SDK (not served): splash show callbacks.
package com.anythink.splashad.unitgroup.api;

public interface CustomSplashEventListener {
    void onSplashAdShow();

    void onSplashAdClicked();

    void onSplashAdDismiss();
}
