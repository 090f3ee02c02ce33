/*
 * Handles a dropped low-power connection by logging out through ReConnectManager and then showing
 * a tips dialog. Confirming the dialog closes it and asks ReConnectManager to reconnect the
 * low-power device. Only the context is used to build the dialog and its strings, and mDid is
 * stored but not read in these methods.
 */
package com.velleno.p6slite.activity.lowpower.control;

import android.content.Context;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.dialog.CustomTipsDialog;

public class LowPowerDisconnectHelper {
    private BaseActivity baseActivity;
    private String mDid;
    private Context mContext;
    public LowPowerDisconnectHelper(Context mContext, String mDid) {
        this.mContext = mContext;
        this.mDid = mDid;
    }

    public void whenDisconnect(){
        // Logs out before the dialog appears, so a reconnect started from confirm begins from a
        // logged-out state.
        ReConnectManager.getInstance().logout();
        showDialog();
    }

    public void showDialog(){
        CustomTipsDialog customTipsDialog = new CustomTipsDialog(mContext);
        customTipsDialog.setTitle(mContext.getString(R.string.disturb_dialog_title));
        customTipsDialog.setContent(mContext.getString(R.string.look_long_time_tip));
        // Only the confirm path is handled here, and only confirming starts a reconnect.
        customTipsDialog.setListener(new CustomTipsDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomTipsDialog dialog) {
                dialog.dismiss();
                reLoginAgain();

            }

        });
        customTipsDialog.show();
    }

    public void reLoginAgain() {
        ReConnectManager.getInstance().lowPowerReconnAgain();
    }
}
