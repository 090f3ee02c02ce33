/*
 * Chooses which settings screen to open for one device and launches it from the fragment for a
 * result. The constructor resolves the DeviceInfo from FList by did. toSettingPage tests cases in
 * a fixed order, and the final CCTV check may answer at once or only after a device-capability
 * command returns. startActivity puts the list position, the did and the first pending update
 * entry into every launch.
 */
package com.velleno.p6slite.control;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.activity.DeviceEditActivity;
import com.velleno.p6slite.activity.aov.AOVSettingActivity;
import com.velleno.p6slite.activity.lowpower.setting.LowPower4GSettingActivity;
import com.velleno.p6slite.activity.lowpower.setting.LowPowerNew4GSettingActivity;
import com.velleno.p6slite.cctv.activity.CCTVSettingActivity;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;

public class DeviceSettingController {
    private Context mContext;
    private Fragment mFragment;
    private int mPosition;
    private DeviceInfo device;


    public DeviceSettingController(Context context, Fragment fragment, String did, int position) {
        mFragment = fragment;
        mContext = context;
        device = FList.getInstance().getDeviceInfoById(did);
        mPosition = position;
    }

    /**
     * Order matters: a powered-off low-power device on the China server goes to DeviceEditActivity
     * before the online AOV and low-power checks are tried. Only the last branch can open the
     * screen asynchronously.
     */
    public void toSettingPage() {
        if (isRemoteShutdownForSdcardPlayback()) {
            startActivity(DeviceEditActivity.class);
        } else if (DeviceUtils.isAOV(device) && device.getServerStatus() == 1) {
            startActivity(AOVSettingActivity.class);
        } else if (DeviceUtils.isLowPower(device) && device.getServerStatus() == 1) {
            if (device.ConfigVersion == 2) {
                startActivity(LowPowerNew4GSettingActivity.class);
            } else {
                startActivity(LowPower4GSettingActivity.class);
            }
        } else {
            checkCCTVSetting(isCCTV -> {
                startActivity(isCCTV ? CCTVSettingActivity.class : DeviceEditActivity.class);
            });
        }
    }

    private boolean isRemoteShutdownForSdcardPlayback(){
        return ErpCustom.isServerChina() && device != null && DeviceUtils.isLowPower(device) && device.getPowerStatus() == 0;
    }

    /**
     * Request code 110 is what the fragment's onActivityResult sees on return. The "list" extra is
     * added only when updateList has at least one entry.
     */
    public void startActivity(Class activityClazz) {
        Intent intent = new Intent(mContext, activityClazz);
        intent.putExtra("position", mPosition);
        intent.putExtra("did", device.getDid());
        if (device.updateList != null && device.updateList.size() > 0) {
            intent.putExtra("list", device.updateList.get(0));
        }
        mFragment.startActivityForResult(intent, 110);
    }

    /**
     * 低版本老设备侧需要当前接口，但老设备没有该key 需要发送命令(getdevcap)过去获取
     */
    private void checkCCTVSetting(CheckCCTVCallback callback) {
        // A null callback or an unresolved device returns silently without opening any screen.
        // Otherwise the answer comes from PreviewVersion, then the channel count, the capability
        // cache, the A6 check and the stored CCTVIPCConfigV1 string, and only as a last resort
        // from a command to an online device.
        if (callback == null || device == null) return;
        if (device.PreviewVersion == 1) {
            callback.onResult(true);
        } else if (device.channelSize > 1) {
            callback.onResult(false);
        } else {
            //优先读缓存
            DEV_CAP cap = DeviceCapManager.INSTANCE.getDeviceCapFromCache(device.did);
            if (cap != null && cap.CCTVIPCConfigV1) {
                callback.onResult(true);
            } else if (DeviceUtils.isA6Device(device)) {
                callback.onResult(true);
            } else {
                if (!CommonUtils.isEmpty(device.CCTVIPCConfigV1)) {
                    callback.onResult(CommonUtils.isTrue(device.CCTVIPCConfigV1));
                } else if (device.getStatus() == 1) {
                    getCCTVIPCConfigV1(device.getDid(), callback);
                } else {
                    //设备离线时、返回false
                    callback.onResult(false);
                }
            }
        }
    }

    private void getCCTVIPCConfigV1(String did, CheckCCTVCallback callback) {
        // Assumes the fragment's host activity is a BaseActivity and borrows its command manager
        // and handler for the capability request.
        CmdManager mCmdManager = ((BaseActivity) mFragment.getActivity()).mCmdManager;
        Handler mCmdHandler = ((BaseActivity) mFragment.getActivity()).mCmdHandler;
        DeviceCapManager.INSTANCE.getDeviceCap(did, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                callback.onResult(cap.CCTVIPCConfigV1);
            }

            @Override
            public void onFailed() {
                callback.onResult(false);
                // Stores "false" on failure, so a later checkCCTVSetting answers from this field
                // without sending the command again.
                device.CCTVIPCConfigV1 = "false";
            }
        });
    }


    /**
     * Receives whether the device should use the CCTV settings screen; it may be called
     * synchronously or after an asynchronous reply.
     */
    public interface CheckCCTVCallback {
        void onResult(boolean isCCTV);
    }

}
