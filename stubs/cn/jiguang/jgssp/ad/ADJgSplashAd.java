// Stand-in for the JiGuang JGSSP ad SDK (not served): a splash request; loads report no fill, so nothing is shown.
package cn.jiguang.jgssp.ad;

import android.app.Activity;
import android.view.ViewGroup;

import cn.jiguang.jgssp.ad.entity.ADJgExtraParams;
import cn.jiguang.jgssp.ad.listener.ADJgSplashAdListener;

public class ADJgSplashAd extends ADJgBaseAd {
    private final ViewGroup container;
    private boolean immersive;
    private ADJgExtraParams extraParams;
    private ADJgSplashAdListener listener;
    private String onlySupportPlatform;

    public ADJgSplashAd(Activity activity, ViewGroup container) {
        super(activity);
        this.container = container;
    }

    public void setImmersive(boolean immersive) {
        this.immersive = immersive;
    }

    public void setLocalExtraParams(ADJgExtraParams extraParams) {
        this.extraParams = extraParams;
    }

    public void setOnlySupportPlatform(String platform) {
        this.onlySupportPlatform = platform;
    }

    public void setListener(ADJgSplashAdListener listener) {
        this.listener = listener;
    }

    public void loadOnly(String posId) {
        ADJgNoFill.report(this, listener);
    }

    /** Nothing was loaded, so there is nothing to show. */
    public void showSplash() {
    }
}
