/*
 * Reads and toggles the image mirror mode on channel 0 through CmdMirror, using "center" for on
 * and "disable" for off. initData asks the device for its mode and marks the mirror button when it
 * reports center. A click requests the opposite mode, and the stored state and the button change
 * only when the device answers "ok". The button lives in LiveFunc's grid under "tag_video_mirror".
 */
package com.velleno.p6slite.live.controller;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.p2p.CmdMirror;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class LiveMirror extends BaseLiveController {

    protected LiveFunc mLiveFunc;
    /**
     * False until the device reports center mode, so any failed or missing read shows mirror as
     * off.
     */
    protected boolean isModeCenter;
    protected final CmdMirror mCmdMirror;

    protected static final String MODE_CENTER = "center";
    protected static final String MODE_DISABLE = "disable";

    public LiveMirror(View rootView, LiveFunc liveFunc) {
        super(rootView);
        mLiveFunc = liveFunc;
        mCmdMirror = new CmdMirror(mCmdManager);
    }

    @Override
    protected void initView() {
    }

    @Override
    public void initData() {
        mCmdMirror.getMirror(mDid, 0, new CmdCallback() {
            @Override
            public boolean onSuccess(String s, Intent intent) {
                String result = intent.getStringExtra("result");
                String mode = intent.getStringExtra("mode");
                // Anything but an "ok" result with center mode leaves the state false and the
                // button untouched.
                if ("ok".equals(result) && MODE_CENTER.equals(mode)) {
                    isModeCenter = true;
                    showMirror(isModeCenter);
                }
                return true;
            }
        });
    }

    public void click(ImageView ivFunc) {
        // The target is kept local and committed only on an "ok" answer, so unsupported, failed or
        // timed-out requests leave the old state.
        final boolean isCenter = !isModeCenter;
        // The rotate toast is shown before the request, whatever its outcome.
        showToast(R.string.image_rotate);
        showCommonDialog();
        String mode = isCenter?MODE_CENTER:MODE_DISABLE;
        mCmdMirror.setMirror(mDid, 0, mode, new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String s, Intent intent) {
                dismissCommonDialog();
                String result = intent.getStringExtra("result");
                if ("ok".equals(result)) {
                    isModeCenter = isCenter;
                    showMirror(isModeCenter);
                }else if("unsupport".equals(result)){
                    showToast(R.string.mirror_toast_unsupport);
                } else {
                    showToast(R.string.modify_fail);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                // The progress dialog is closed on timeout as well as on any answer.
                dismissCommonDialog();
                showToast(R.string.request_timeout);

            }
        });
    }

    protected void showMirror(boolean isMirror) {
        mLiveFunc.setItemSel("tag_video_mirror", isMirror);
    }
}
