/*
 * Reuses the power-supply screen as the final step after adding a device. It replaces the title,
 * shows an extra heading and a skip button, and hides the per-option hints. Whether the user saves
 * (with success or failure) or skips, it broadcasts "ADD_DEVICE_SUCCESS" with the device id,
 * returns to MainActivity and finishes.
 */
package com.velleno.p6slite.activity.lowpower.setting;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.fragment.FragmentCamera;
import com.velleno.p6slite.helper.OnFastClickListener;

public class LowPowerBatteryByAddActivity extends LowPowerBatteryActivity {
    private TextView tvTitle;
    private TextView tvHint1;
    private TextView tvHint2;
    private TextView tvHint3;
    private TextView tvCancel;

    /**
     * The parent passes its own title here; this override ignores the argument and shows the
     * add-success title instead.
     */
    @Override
    protected void setWhiteTitle(String title) {
        setCommonTitle(R.string.device_add_success);
    }

    @Override
    public void setUpListeners() {
        // The parent runs first because it reads mDid and starts the configuration fetch; mDid is
        // needed later by updateAddDeviceSuccessInfo.
        super.setUpListeners();
        tvTitle = findViewById(R.id.battery_set_title2);
        tvHint1 = findViewById(R.id.battery_set_charge_hint);
        tvHint2 = findViewById(R.id.battery_set_sun_hint);
        tvHint3 = findViewById(R.id.battery_set_power_hint);
        tvCancel = findViewById(R.id.btn_jump);
        tvTitle.setVisibility(View.VISIBLE);
        tvHint1.setVisibility(View.GONE);
        tvHint2.setVisibility(View.GONE);
        tvHint3.setVisibility(View.GONE);
        tvCancel.setVisibility(View.VISIBLE);

        tvCancel.setOnClickListener(new OnFastClickListener() {
            @Override
            public void onFastClick(View v) {
                startNextActivity();
            }
        });
    }

    @Override
    protected void onPutFinish() {
        super.onPutFinish();
        startNextActivity();
    }

    /**
     * Sets the static FragmentCamera.isResume flag before the broadcast. The id goes out under the
     * key "DID", unlike the lowercase "did" extra read on entry.
     */
    private void updateAddDeviceSuccessInfo() {
        FragmentCamera.isResume = true;
        Intent intent = new Intent();
        intent.putExtra("DID", mDid);
        intent.setAction("ADD_DEVICE_SUCCESS");
        MyApplication.app.sendBroadcast(intent);
    }

    private void startNextActivity() {
        updateAddDeviceSuccessInfo();
        Intent intent = new Intent(this, MainActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task, the activities
        // above it are removed instead of a new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
