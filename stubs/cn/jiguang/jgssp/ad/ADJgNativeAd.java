// Stand-in for the JiGuang JGSSP ad SDK (not served): a native feed request; loads report no fill.
package cn.jiguang.jgssp.ad;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import cn.jiguang.jgssp.ad.entity.ADJgExtraParams;
import cn.jiguang.jgssp.ad.listener.ADJgNativeAdListener;

public class ADJgNativeAd extends ADJgBaseAd {
    private final Fragment fragment;
    private ADJgExtraParams extraParams;
    private ADJgNativeAdListener listener;
    private String onlySupportPlatform;

    public ADJgNativeAd(Activity activity) {
        super(activity);
        this.fragment = null;
    }

    public ADJgNativeAd(Fragment fragment) {
        super(null);
        this.fragment = fragment;
    }

    @Override
    public Activity getActivity() {
        return fragment != null ? fragment.getActivity() : super.getActivity();
    }

    public void setLocalExtraParams(ADJgExtraParams extraParams) {
        this.extraParams = extraParams;
    }

    public ADJgExtraParams getLocalExtraParams() {
        return extraParams;
    }

    public void setOnlySupportPlatform(String platform) {
        this.onlySupportPlatform = platform;
    }

    public void setListener(ADJgNativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * This stub ignores posId and count, and each load only posts a no-fill failure to the
     * listener; the real SDK requests ads for the position.
     */
    public void loadAd(String posId, int count) {
        ADJgNoFill.report(this, listener);
    }
}
