/*
 * Saves a live-view screenshot and reports the result to the user. On a successful save it shows a
 * preview popup near the bottom of the screen, which opens the image when tapped. It also keeps
 * the capture button disabled until a delayed callback turns it back on, which blocks repeated
 * captures while the popup is up.
 */
package com.velleno.p6slite.live.cctv.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.dialog.DualLiveCapturePopupWindow;
import com.velleno.p6slite.live.controller.LiveCapture;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.SafeDelay;
import com.velleno.p6slite.utils.ScreenUtils;

public class CCTVLiveCapture extends LiveCapture {
    public CCTVLiveCapture(View rootView) {
        super(rootView);
    }

    @Override
    protected void screenShots(Context context, String did, int channel, Bitmap bitmap, String nickName) {
        boolean saved = MediaManager.saveScreenShot(context, did, channel, bitmap, nickName);
        if (saved) {
            // Re-enabled only by the delayed callback below, so a second capture cannot start
            // while this preview is still showing.
            ivCapture.setEnabled(false);
            DualLiveCapturePopupWindow popupWindow = new DualLiveCapturePopupWindow(mContext, bitmap);
            // Anchored to the bottom of the root view and lifted 50dp, converted to pixels for
            // this device's density.
            popupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(context, 50));
            popupWindow.setOnViewClickListener(() -> {
                // The popup is dismissed before clickImage() so the preview does not stay over
                // whatever the click opens.
                popupWindow.dismiss();
                clickImage();
            });
            SafeDelay.delay(3, () -> ivCapture.setEnabled(true));
            showToast(R.string.tips_snapshot_ok);
        } else {
            showToast(R.string.tips_snapshot_failed);
        }
    }
}
