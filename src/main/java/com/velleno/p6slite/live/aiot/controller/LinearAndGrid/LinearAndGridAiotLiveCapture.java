/*
 * Adds the linear strip's capture button next to the base capture button and overrides how a
 * snapshot is saved and presented. On a successful save, both buttons are disabled, a preview
 * popup opens, and both are re-enabled after a delay. A failed save only shows a toast.
 */
package com.velleno.p6slite.live.aiot.controller.LinearAndGrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.controller.AiotLiveCapture;
import com.velleno.p6slite.live.aiot.view.AiotLiveCapturePopupWindow;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.SafeDelay;
import com.velleno.p6slite.utils.ScreenUtils;

public class LinearAndGridAiotLiveCapture extends AiotLiveCapture {
    protected View ivLinearCapture;

    public LinearAndGridAiotLiveCapture(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        // The strip button is looked up before the base views are bound.
        ivLinearCapture = findViewById(R.id.btn_live_linear_capture);
        super.initView();
    }

    @Override
    public void initData() {
        super.initData();
        ivLinearCapture.setOnClickListener(v -> clickCapture());

    }

    @Override
    protected void screenShots(Context context, String did, int channelNumber, Bitmap bitmap, String nickName) {
        // Both buttons are disabled only after a successful save. The preview popup sits at the
        // bottom of the root view, lifted by 50dp converted to pixels.
        boolean isSuccess = MediaManager.saveScreenShot(context, did, channelNumber, bitmap, nickName);
        if (isSuccess) {
            ivCapture.setEnabled(false);
            ivLinearCapture.setEnabled(false);
            AiotLiveCapturePopupWindow window = new AiotLiveCapturePopupWindow(mContext, bitmap);
            window.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(context, 50.0F));
            // Tapping the preview closes it and opens the saved image through clickImage.
            window.setOnViewClickListener(() -> {
                window.dismiss();
                clickImage();
            });
            // Both capture buttons come back after SafeDelay's 3-unit delay, which blocks a second
            // capture while the preview is showing.
            SafeDelay.delay(3, () -> {
                ivCapture.setEnabled(true);
                ivLinearCapture.setEnabled(true);
            });

            showToast(R.string.tips_snapshot_ok);
        } else {
            showToast(R.string.tips_snapshot_failed);
        }
    }
}
