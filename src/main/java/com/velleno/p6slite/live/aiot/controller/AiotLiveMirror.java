/*
 * Keeps the live view's mirror item in step with the device's mirror mode on channel 0 and toggles
 * it on click. Both the read and the write take their outcome from intent extras rather than the
 * XML. The result extra must be "ok" before state changes. isModeCenter is the only shared state,
 * and it changes only after the device answers.
 */
package com.velleno.p6slite.live.aiot.controller;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.p2p.CmdMirror;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class AiotLiveMirror extends BaseAiotLiveController {

    protected final CmdMirror mCmdMirror;
    protected AiotLiveController mLiveFunc;
    /**
     * True only when the device last reported "center"; every other mode reads as false.
     */
    protected boolean isModeCenter;
    protected static final String MODE_CENTER = "center";
    protected static final String MODE_DISABLE = "disable";

    public AiotLiveMirror(View view, AiotLiveController liveFunc) {
        super(view);
        mLiveFunc = liveFunc;
        mCmdMirror = new CmdMirror(mCmdManager);
    }

    @Override
    public void initData() {
        updateMirror();
    }

    public void updateMirror() {
        mCmdMirror.getMirror(mDid, 0, new CmdCallback() {
            @Override
            public boolean onSuccess(String xml, Intent intent) {
                // Any result other than "ok" leaves isModeCenter and the view untouched.
                String result = intent.getStringExtra("result");
                String mode = intent.getStringExtra("mode");
                if ("ok".equals(result)) {
                    isModeCenter = MODE_CENTER.equals(mode);
                    showMirror(isModeCenter);
                }
                return true;
            }
        });
    }

    public void click(ImageView image) {
        // The target is kept in a local and committed to isModeCenter only on "ok", so an
        // unsupported or failed change keeps the old state. The rotate toast appears before the
        // request, whatever the outcome.
        boolean isCenter = !isModeCenter;
        showToast(R.string.image_rotate);
        showCommonDialog();
        String mode = isCenter ? MODE_CENTER : MODE_DISABLE;
        mCmdMirror.setMirror(mDid, 0, mode, new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String xml, Intent intent) {
                dismissCommonDialog();
                String result = intent.getStringExtra("result");
                if ("ok".equals(result)) {
                    isModeCenter = isCenter;
                    showMirror(isCenter);
                } else if ("unsupport".equals(result)){
                    showToast(R.string.mirror_toast_unsupport);
                } else {
                    showToast(R.string.modify_fail);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.request_timeout);
            }
        });
    }

    protected void showMirror(boolean center) {
        // The live controller owns the item; this class only reports the selected state under its
        // tag.
        mLiveFunc.setItemSel("tag_video_mirror", center);
    }

    @Override
    protected void initView() {

    }
}
