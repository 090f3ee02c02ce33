/*
 * Variant of OpenBluetoothDialog for turning on GPS: it has the same title, hidden tip and
 * location icon as the location-permission dialog, but its second tip reads from gps_tips.
 */
package com.velleno.p6slite.activity.ble.dialog;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.velleno.p6slite.R;

public class OpenGpsDialog extends OpenBluetoothDialog {

    public OpenGpsDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initData() {
        tvTitle.setText(getContext().getString(R.string.bluetooth_local_permission_title));
        tvTips.setVisibility(View.GONE);
        tvTips2.setText(getContext().getString(R.string.gps_tips));
        img.setImageDrawable(getContext().getDrawable(R.mipmap.dingwei));
    }
}
