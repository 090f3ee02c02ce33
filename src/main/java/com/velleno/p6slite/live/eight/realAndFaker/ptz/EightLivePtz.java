/*
 * PTZ panel for the eight-view live page, built on the dual-view panel. It hides the relocation
 * button and leaves relocation setup empty. It supplies the eight-view scene-memory and zoom
 * popups and the four-view preset popup. It sizes the panel from the screen geometry, and on
 * relocation it sends a people-detect calibration command, reporting the outcome as a toast.
 */
package com.velleno.p6slite.live.eight.realAndFaker.ptz;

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

public class EightLivePtz extends DualLivePtz {
    public EightLivePtz(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.dual_ptz_relocation_btn).setVisibility(View.GONE);
    }

    @Override
    public void resetPtzHeight() {
        int etPtzHeight = ScreenUtils.dip2px(mContext, 300);
        // Screen height minus two stacked 16:9 tiles, each half the screen width wide, minus
        // 164dp; e.g. a 1080x2340 px screen at density 3 gives 540*9/16=303, *2=606, and
        // 2340-606-492=1242.
        int maxHeight = ScreenUtils.getScreenHeight(mContext) - ScreenUtils.getScreenWidth(mContext) / 2 * 9 / 16 * 2 - ScreenUtils.dip2px(mContext, 164);
        View view = findViewById(R.id.layout_ptz);
        // The larger of the two values wins, so the panel is never shorter than 300dp; in the
        // example above, 900 is below 1242, so 1242 is used.
        if (etPtzHeight > maxHeight) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = etPtzHeight;
            view.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = maxHeight;
            view.setLayoutParams(params);
        }

    }

    @Override
    protected void initRelocation() {
    }

    @Override
    protected BasePopupWindow buildSceneMemoryPopup() {
        return new EightLiveSceneMemoryPopup(mRootView);
    }

    @Override
    protected BasePopupWindow buildPresetPopup() {
        return new FourLivePresetPopup(mRootView);
    }

    @Override
    protected void ptzRelocation() {
        // Sends calibration value 1 for this device; the callback only shows a toast.
        new CmdPeopleDetect(mCmdManager).putCalibration(mDid, 1, new ResponseStatusCallback() {
            @Override
            public boolean onSuccess(RESPONSESTATUS xml, Intent intent) {
                // Only status code "0" counts as success, and writing the comparison this way
                // keeps a null statusCode from throwing.
                if ("0".equals(xml.statusCode)) {
                    //人员校准设置成功
                    EightLivePtz.this.showToast(R.string.position_correction_success);
                } else {
                    //人员校准设置失败
                    EightLivePtz.this.showToast(R.string.position_correction_lose);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                // A timeout is reported to the user the same way as a non-zero status.
                super.onTimeOut();
                //人员校准设置失败
                EightLivePtz.this.showToast(R.string.position_correction_lose);
            }
        });

    }

    @Override
    protected BasePopupWindow buildElectronicZoomPopup() {
        return new EightLiveElectronicZoomPopup(mContext, mRootView);
    }

}
