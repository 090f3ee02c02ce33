/*
 * Reuses the OpenBluetoothDialog layout to ask for location permission: initData sets the title,
 * hides the first tip line, shows the location-permission tip and swaps in the location icon.
 */
package com.velleno.p6slite.activity.ble.dialog;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.velleno.p6slite.R;

public class OpenBluetoothLocalPermissionDialog extends OpenBluetoothDialog {
    public OpenBluetoothLocalPermissionDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initData() {
        tvTitle.setText(getContext().getString(R.string.bluetooth_local_permission_title));
        tvTips.setVisibility(View.GONE);
        tvTips2.setText(getContext().getString(R.string.permission_location_tip));
        img.setImageDrawable(getContext().getDrawable(R.mipmap.dingwei));
    }
}
