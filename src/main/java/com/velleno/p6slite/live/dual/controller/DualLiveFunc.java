/*
 * Adds playback entry points to the generic live function controller. showPlayback always adds an
 * SD card key and adds a cloud key only when isSupportCloudPlayback passes. clickItem routes the
 * two playback tags to clickPlayback, which checks access and then opens either the TF card or the
 * cloud playback screen. The cloud key can carry the SD card tag when FList does not allow cloud
 * playback, in which case it opens the SD card screen.
 */
package com.velleno.p6slite.live.dual.controller;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.live.LiveActivity;
import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.UserUtil;

public class DualLiveFunc extends LiveFunc {
    public DualLiveFunc(View rootView) {
        super(rootView);
    }

    @Override
    protected void initVideoQuality() {
        // Binds the quality controller to the parent's mAdapter; DualLiveController replaces this
        // with its pager adapter.
        mLiveVideoQuality = new DualLiveVideoQuality(mRootView, mAdapter);
        mLiveVideoQuality.init();
    }

    protected void clickItem(String tag, ImageView funcImage) {
        super.clickItem(tag, funcImage);
        switch (tag) {
            case "tag_sdcard_playback":
                clickPlayback(true);
                break;
            case "tag_cloud_playback":
                clickPlayback(false);
                break;
        }
    }

    /**
     * The TF card screen opens when the tapped key was SD card or when CommonUtils'
     * isSdcardSelected flag is set, so a cloud tap can still land there. Only the TF branch adds
     * the low-power and AOV extras. Inside LiveActivity, request code 102 is used so the result
     * returns to that activity; any other context just starts the screen.
     */
    protected void clickPlayback(boolean isSdcardPlayback) {
        if (!AccessUtils.hasPlaybackAccess(mContext, mDeviceInfo)) {
            showToast(R.string.permission_no_access);
            return;
        }
        //判断是否显示sd卡回放界面
        Intent intent = null;
        if (isSdcardPlayback || CommonUtils.getInstance().isSdcardSelected) {
            intent = new Intent(mContext, CommonUtils.getTFPlaybackClass(mDid));
            if (DeviceUtils.isLowPower(mDeviceInfo)) {    //是低功耗的需要判断
                intent.putExtra("INTENT_RECONN_LOW_POWER", true);
            }
            intent.putExtra("did", mDid);
            intent.putExtra("isPlayBack", true);
            intent.putExtra("isSupportAOVPopWindow", isSupportAOVPopWindow);
            if (mContext instanceof LiveActivity) {
                mLiveActivity.startActivityForResult(intent, 102);
            } else {
                mContext.startActivity(intent);
            }
        } else {
            intent = new Intent(mContext, CommonUtils.getCloudPlaybackClass(mDeviceInfo));
            intent.putExtra("did", mDid);
            intent.putExtra("isPlayBack", true);
            if (mContext instanceof LiveActivity) {
                mLiveActivity.startActivityForResult(intent, 102);
            } else {
                mContext.startActivity(intent);
            }
        }
    }


    /**
     * 回放显示
     */
    public void showPlayback() {
        showSdcardPlayback();
        if (isSupportCloudPlayback(mDeviceInfo)) {
            showCloudPlayback();
        }
    }

    /**
     * 是否显示云回放入口
     *
     * @param deviceInfo device
     */
    private boolean isSupportCloudPlayback(DeviceInfo deviceInfo) {
        // Checks run in order: a null device, an AP login or an empty OBS root each return false
        // before the device's own cloud support is consulted.
        if (deviceInfo == null) {
            return false;
        }
        if (UserUtil.isApLogin(mContext)) {
            return false;
        }
        if (ObsHttp.isObsRootEmpty()) {
            return false;
        }
        if (DeviceUtils.getSupportCloud(deviceInfo)) {
            return true;
        }
        return false;
    }

    /**
     * Sdcard回放显示
     */
    private void showSdcardPlayback() {
        // Order 10 places the SD card key just before the cloud key, which uses order 11.
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.ic_sdcard_playback;
        info.nameId = R.string.sdcard_playback;
        info.tag = "tag_sdcard_playback";
        info.order = 10;
        addFunc(info);
    }

    /**
     * 云回放显示
     */
    private void showCloudPlayback() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.ic_cloud_playback;
        info.nameId = R.string.cloud_playback;
        // The tag, not the label, decides the screen: this key shows the cloud label but routes to
        // SD card playback when FList declines.
        if (FList.getInstance().enableShowCloudPlayback(mDeviceInfo)) {
            info.tag = "tag_cloud_playback";
        } else {
            info.tag = "tag_sdcard_playback";
        }
        info.order = 11;
        addFunc(info);
    }
}
