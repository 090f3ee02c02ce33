/*
 * Puts the CCTV tip text and the CCTV add and edit screens into the base custom-time list screen.
 * The header and list slot arrays are passed to those screens as parcelable extras.
 */
package com.velleno.p6slite.cctv.sd;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.record.RecordCustomTimeActivity;

public class CCTVRecordCustomTimeActivity extends RecordCustomTimeActivity {
    @Override
    public void setUpView() {
        super.setUpView();
        tvTip.setText(getString(R.string.cctv_custom_time_tip));
    }

    @Override
    protected void startAddTimeActivity() {
        Intent intent = new Intent(this, CCTVCustomAddTimePeriodActivity.class);
        intent.putParcelableArrayListExtra("header", header);
        intent.putParcelableArrayListExtra("list", list);
        // Request code 51 marks the add result and 52 the edit result when they come back to this
        // activity.
        startActivityForResult(intent, 51);
    }

    @Override
    protected void startEditTimeActivity(int position) {
        Intent intent = new Intent(this, CCTVRecordEditTimePeriodActivity.class);
        intent.putParcelableArrayListExtra("header", header);
        intent.putParcelableArrayListExtra("list", list);
        intent.putExtra("position", position);
        // Only the edit screen receives the position and the LowPower flag, which it uses to pick
        // the slot and to decide how enabling and deleting behave.
        intent.putExtra("LowPower", isLowPower);
        startActivityForResult(intent, 52);
    }
}
