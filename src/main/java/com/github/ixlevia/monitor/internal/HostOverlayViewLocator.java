/*
 * Picks the view to capture for an Activity. This is its decor view, unless that decor is the host
 * to exclude; then it is the topmost overlay root from HostOverlayWindowRoots, and the decor again
 * when no overlay qualifies.
 */
package com.github.ixlevia.monitor.internal;

import android.app.Activity;
import android.view.View;

/**
 * 选出广告页面上要采集的 View：通常是 Activity 的 DecorView；
 * 若 DecorView 是需跳过的宿主根，则改取其上的浮层窗口根。
 */
final class HostOverlayViewLocator {

    private HostOverlayViewLocator() {
    }

    static View resolveCaptureView(Activity activity, View excludeHost) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        View decor = activity.getWindow().getDecorView();
        if (decor == null) {
            return null;
        }
        if (decor != excludeHost) {
            return decor;
        }
        View overlay = HostOverlayWindowRoots.resolveOverlayRoot(activity, excludeHost);
        // When no overlay qualifies, the excluded decor is returned so that a capture still has a
        // view.
        return overlay != null ? overlay : decor;
    }

    /**
     * Uses peekDecorView so that the check does not create a decor view that does not yet exist.
     */
    static boolean isHostDecor(Activity activity, View view) {
        return view != null && activity != null && activity.getWindow() != null
                && view == activity.getWindow().peekDecorView();
    }
}
