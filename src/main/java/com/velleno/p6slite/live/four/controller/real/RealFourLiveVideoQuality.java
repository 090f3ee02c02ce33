/*
 * Sets the video quality of all four channels of a device from one user choice. Only channel 0's
 * reply drives the UI: it closes the waiting dialog, updates the landscape, portrait and popup
 * selections and the adapter, and on success calls mCallback with 0. A timeout or a reply other
 * than "ok" shows a failure toast.
 */
package com.velleno.p6slite.live.four.controller.real;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.live.adapter.LiveFuncAdapter;
import com.velleno.p6slite.live.three.controller.faker.FakerLiveVideoQuality;

public class RealFourLiveVideoQuality extends FakerLiveVideoQuality {

    public RealFourLiveVideoQuality(View view, LiveFuncAdapter adapter) {
        super(view, adapter);
    }

    @Override
    protected void setVideoQuality(final int index, final int quality) {
        showCommonDialog();

        // Channels 1 to 3 are sent first with no callback, so a failure on any of them is never
        // reported.
        mCmdVideoQuality.setQuality(mDid, 1, quality+"", null);
        mCmdVideoQuality.setQuality(mDid, 2, quality+"", null);
        mCmdVideoQuality.setQuality(mDid, 3, quality+"", null);

        mCmdVideoQuality.setQuality(mDid, 0, quality+"", new CmdCallback(mCmdHandler) {

            @Override
            public boolean onSuccess(String s, Intent intent) {
                dismissCommonDialog();
                String result = intent.getStringExtra("result");
                if ("ok".equals(result)) {
                    setLandSelect(index);
                    setPortraitSelect(index);
                    // The popup list is indexed in reverse, so index 0 selects popup position 2
                    // and index 2 selects position 0.
                    setPopupSelect(2 - index);
                    mAdapter.setVideoQualitySel("tag_video_quality", index);
                    setQuality(quality);
                    showToast(R.string.set_quality_success);
                    if (mCallback != null) {
                        mCallback.onSuccess(0);
                    }
                } else {
                    showToast(R.string.set_quality_failed);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                // The dialog opened at the start is closed on timeout as well as on reply.
                dismissCommonDialog();
                showToast(R.string.set_quality_failed);
            }
        });
    }
}
