/*
 * Changes the live video quality of a device, showing a progress dialog while the request runs. It
 * sends the same quality value in three setQuality calls, with 1, 2 and 0 as the second argument.
 * Only the last call carries a callback, so every UI update depends on the reply to that request
 * alone.
 */
package com.velleno.p6slite.live.four.controller.faker;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.live.adapter.LiveFuncAdapter;
import com.velleno.p6slite.live.three.controller.faker.FakerLiveVideoQuality;

public class FakerFourLiveVideoQuality extends FakerLiveVideoQuality {
    public FakerFourLiveVideoQuality(View rootView, LiveFuncAdapter adapter) {
        super(rootView, adapter);
    }

    @Override
    protected void setVideoQuality(final int index, final int videoQuality) {
        showCommonDialog();
        mCmdVideoQuality.setQuality(mDid, 1, "" + videoQuality, null);
        mCmdVideoQuality.setQuality(mDid, 2, "" + videoQuality, null);
        // The callback runs on mCmdHandler, and success is judged by the "result" extra rather
        // than by onSuccess being called at all.
        mCmdVideoQuality.setQuality(mDid, 0, "" + videoQuality, new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String xml, Intent extra) {
                dismissCommonDialog();
                if ("ok".equals(extra.getStringExtra("result"))) {
                    setLandSelect(index);
                    setPortraitSelect(index);
                    // The popup list runs in the opposite order to the landscape and portrait
                    // lists, so index 0 maps to popup row 2 and index 2 maps to row 0.
                    setPopupSelect(2 - index);
                    mAdapter.setVideoQualitySel("tag_video_quality", index);
                    setQuality(videoQuality);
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
                // A timeout must also close the dialog that showCommonDialog opened, or it would
                // stay on screen.
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.set_quality_failed);
            }
        });

    }
}
