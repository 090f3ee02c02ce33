/*
 * PTZ panel for the four-view live page, built on the dual-view panel. It hides the relocation
 * button, sizes the PTZ area to the space left under the video grid, and swaps in four-view preset
 * and zoom popups. Relocation, when triggered, sends a calibration command and reports the outcome
 * by toast.
 */
package com.velleno.p6slite.live.four.controller.realAndFaker.ptz;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.live.dual.controller.ptz.DualLivePtz;
import com.velleno.p6slite.live.four.controller.ptz.FourLivePresetPopup;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.utils.ScreenUtils;

public class FourLivePtz extends DualLivePtz {

    public FourLivePtz(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    /**
     * Forwards a rocker position to the rocker view when one exists; the call does nothing if it
     * has not been created.
     */
    public void updateRockerView(int position) {
        if (mLiveRockerView != null) {
            mLiveRockerView.updateRockerViewCenter(position);
        }
    }

    @Override
    protected void initRelocation() {
        findViewById(R.id.dual_ptz_relocation_btn).setVisibility(View.GONE);
    }

    @Override
    public void resetPtzHeight() {
        // The height ends up as the larger of 300dp and the leftover space. For example, on a
        // 1080x2340 screen where 164dp comes to 492px: 1080/2*9/16*2 = 606, so the leftover is
        // 2340-(606+492) = 1242, which beats 900 (300dp), giving 1242.
        int ivWidth = ScreenUtils.dip2px(mContext, 300);
        // The amount subtracted is two rows of half-width 16:9 tiles plus 164dp of other chrome;
        // integer division truncates at each step.
        int maxWidth = ScreenUtils.getScreenHeight(mContext)
                - (ScreenUtils.getScreenWidth(mContext) / 2 * 9 / 16 * 2 + ScreenUtils.dip2px(mContext, 164));
        View layoutPtz = findViewById(R.id.layout_ptz);
        if (ivWidth > maxWidth) {
            ViewGroup.LayoutParams lp = layoutPtz.getLayoutParams();
            lp.height = ivWidth;
            layoutPtz.setLayoutParams(lp);
        } else {
            ViewGroup.LayoutParams lp = layoutPtz.getLayoutParams();
            lp.height = maxWidth;
            layoutPtz.setLayoutParams(lp);
        }
    }

    @Override
    protected BasePopupWindow buildPresetPopup() {
        return new FourLivePresetPopup(mRootView);
    }

    @Override
    protected void ptzRelocation() {
        CmdPeopleDetect cmdPeopleDetect = new CmdPeopleDetect(mCmdManager);
        // The 1 passed with the device id is sent as part of the calibration request.
        cmdPeopleDetect.putCalibration(mDid, 1, new ResponseStatusCallback() {
            @Override
            public boolean onSuccess(RESPONSESTATUS respSp, Intent intent) {
                // Only status code "0" counts as success; any other code, and a timeout, both show
                // the failure toast.
                if ("0".equals(respSp.statusCode)) {
                    showToast(R.string.position_correction_success);
                } else {
                    showToast(R.string.position_correction_lose);
                }
                // Returning true marks the response as handled.
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                showToast(R.string.position_correction_lose);
            }
        });
    }

    @Override
    protected BasePopupWindow buildElectronicZoomPopup() {
        return new FourLiveElectronicZoomPopup(mContext, mRootView);
    }
}
