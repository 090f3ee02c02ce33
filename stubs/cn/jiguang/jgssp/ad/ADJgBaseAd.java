// Stand-in for the JiGuang JGSSP ad SDK (not served): common holder of an ad request's activity and released state.
package cn.jiguang.jgssp.ad;

import android.app.Activity;

public abstract class ADJgBaseAd {
    private final Activity activity;
    private boolean released;

    protected ADJgBaseAd(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isReleased() {
        return released;
    }

    public void release() {
        released = true;
    }
}
