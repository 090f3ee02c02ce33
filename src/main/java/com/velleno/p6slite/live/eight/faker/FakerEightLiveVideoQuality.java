/*
 * Changes stream quality on all four streams of the device at once. The same quality is sent to
 * channels 1, 2 and 3 with no callback, then to channel 0 with a callback. Only channel 0's reply
 * dismisses the wait dialog and updates the UI.
 */
package com.velleno.p6slite.live.eight.faker;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.live.adapter.LiveFuncAdapter;
import com.velleno.p6slite.live.controller.LiveVideoQuality;

public class FakerEightLiveVideoQuality extends LiveVideoQuality {
    public FakerEightLiveVideoQuality(View mRootView, LiveFuncAdapter mAdapter) {
        super(mRootView, mAdapter);
    }

    @Override
    protected void setVideoQuality(int pos, int quality) {
        showCommonDialog();
        mCmdVideoQuality.setQuality(mDid, 1, quality + "", null);
        mCmdVideoQuality.setQuality(mDid, 2, quality + "", null);
        mCmdVideoQuality.setQuality(mDid, 3, quality + "", null);
        // On an ok result the landscape and portrait lists select pos, while the popup is indexed
        // the other way round with 2 - pos, e.g. pos 0 selects popup item 2. The stored quality
        // and mCallback are then updated.
        mCmdVideoQuality.setQuality(mDid, 0, quality + "", new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String response, Intent intent) {
                dismissCommonDialog();
                String result = intent.getStringExtra("result");
                if ("ok".equals(result)) {
                    setLandSelect(pos);
                    setPortraitSelect(pos);
                    setPopupSelect(2 - pos);
                    mAdapter.setVideoQualitySel("tag_video_quality", pos);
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
                dismissCommonDialog();
                showToast(R.string.set_quality_failed);
            }
        });
    }
}
