/*
 * NVR version of the live video quality picker. It reads the stored quality and turns it into a
 * selection index for the portrait and landscape lists. A click opens the quality dialog, unless
 * recording is in progress, and maps the chosen index to a device quality code. That code is sent
 * for the monitor view's current channel. Only an "ok" reply updates both selections and the
 * stored quality and notifies mCallback.
 */
package com.velleno.p6slite.live.cctv.nvr.controller;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.live.cctv.controller.CCTVLiveVideoQuality;
import com.velleno.p6slite.live.cctv.dialog.CCTVNVRQualityDialog;
import com.velleno.p6slite.live.view.EasyCCTVNvrMonitorView;
import com.velleno.p6slite.utils.DeviceUtils;

public class CCTVNVRLiveVideoQuality extends CCTVLiveVideoQuality {
    protected EasyCCTVNvrMonitorView mCCTVNvrMonitorView;

    public CCTVNVRLiveVideoQuality(View root) {
        super(root);
    }


    @Override
    protected void initView() {
        super.initView();
        mCCTVNvrMonitorView = findViewById(R.id.live_monitor_view);
    }

    @Override
    public void initData() {
        // Only the portrait and landscape lists are built here; the base initData is not called.
        initPortrait();
        initLand();
    }

    @Override
    public int getSelIndex() {
        // The SD-NVR check comes first, so a quality passing both checks selects index 1. Any
        // quality passing neither falls back to index 0.
        int quality = getQuality();
        if (DeviceUtils.isQualitySDNVR(quality)) {
            return 1;
        }
        if (DeviceUtils.isQualityHD(quality)) {
            return 2;
        }
        return 0;
    }

    @Override
    protected void initLandQuality() {
        // Landscape shows only two choices; the low entry is hidden but still labelled. The list
        // needs at least three names or get(2) fails.
        land_tv_quality_low.setVisibility(View.GONE);
        land_tv_quality_high.setText(mQualityNameList.get(0));
        land_tv_quality_mid.setText(mQualityNameList.get(1));
        land_tv_quality_low.setText(mQualityNameList.get(2));
    }

    @Override
    public void click(final View image) {
        if (isRecord()) {
            showToast(R.string.record_ing);
            return;
        }
        int quality = getQuality();
        mPopupWindow = new CCTVNVRQualityDialog(mContext, quality);
        // Index 0 sends code 5, index 1 sends code 1 and index 2 sends code 6. Any other index
        // keeps the default 5.
        mPopupWindow.setCallback(index -> {
            int videoQuality = 5;
            switch (index) {
                case 0:
                    videoQuality = 5;
                    break;
                case 1:
                    videoQuality = 1;
                    break;
                case 2:
                    videoQuality = 6;
                    break;
            }
            setVideoQuality(index, videoQuality);
        });
        mPopupWindow.show();
    }

    /**
     * Moves only the on-screen selection; no command is sent and the stored quality is unchanged.
     */
    public void updateQuality(int sel) {
        setLandSelect(sel);
        setPortraitSelect(sel);
    }

    @Override
    protected void setVideoQuality(final int index, final int videoQuality) {// 具体设置视频清晰度的地方
        showCommonDialog();
        // The channel is read from the NVR monitor view when the request is built, and the quality
        // code goes out as a decimal string.
        mCmdVideoQuality.setQuality(mDid, mCCTVNvrMonitorView.getCurChannel(), videoQuality + "", new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String responseXml, Intent intent) {
                dismissCommonDialog();
                String result = intent.getStringExtra("result");
                // A reply other than "ok", or a timeout, leaves the selections and stored quality
                // as they were and only shows the failure toast.
                if ("ok".equals(result)) {
                    setLandSelect(index);
                    setPortraitSelect(index);
                    setQuality(videoQuality);
                    showToast(R.string.set_quality_success);
                    if (mCallback != null) {
                        mCallback.onSuccess(mCCTVNvrMonitorView.getCurChannel(), videoQuality);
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
