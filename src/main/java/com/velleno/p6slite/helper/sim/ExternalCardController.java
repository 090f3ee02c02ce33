/*
 * Decides whether a device's SIM cannot be recharged in the app, and can show a toast pointing the
 * user to the seller. isSimNotSupport returns true for a 4G-forbidden device. It also returns true
 * for a card of type 1 that SimBindManager reports as bound and that is not marked unbound.
 */
package com.velleno.p6slite.helper.sim;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.SimCardInfo;
import com.velleno.p6slite.utils.ToastUtil;

public class ExternalCardController {
    private DeviceInfo mDeviceInfo;
    private TextView tvExternalSim;
    private View ivPlay;

    public ExternalCardController(DeviceInfo deviceInfo, View view) {
        mDeviceInfo = deviceInfo;
        tvExternalSim = view.findViewById(R.id.item_external_sim_tips);
        ivPlay = view.findViewById(R.id.item_device_play);
    }

    public static boolean isSimNotSupport(DeviceInfo deviceInfo) {
        // The forbid flag is checked before any SIM lookup; with no cached SIM info the answer is
        // false.
        if(deviceInfo.is4GForbid){
            return true;
        }
        SimCardInfo simCardInfo = SimManager.getInstance().getSimCardInfo(deviceInfo.iccid);
        if(simCardInfo == null){
            return false;
        }
        boolean onlineSim = SimBindManager.INSTANCE.isBind(deviceInfo.did);
        boolean playSim = simCardInfo.getCardType() == 1;
        return playSim && onlineSim && !simCardInfo.isUnbind;
    }

    /**
     * Returns whether the toast was shown.
     */
    public static boolean showSimNotSupportToast(Context context, DeviceInfo deviceInfo) {
        if (isSimNotSupport(deviceInfo)) {
            ToastUtil.showToast(context, context.getString(R.string.recharge_from_seller));
            return true;
        }
        return false;
    }

    public void init() {
    }
}
