/*
 * Gives the record-time screen a CCTV title and layout. It opens the CCTV custom-time list and
 * passes the device id, the view model's current schedule value and the toolbar style.
 */
package com.velleno.p6slite.cctv.sd;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.record.RecordTime2Activity;

public class CCTVRecordTime2Activity extends RecordTime2Activity {
    @Override
    public void setUpView() {
        super.setUpView();
        setCommonTitle(R.string.cctv_ipc_light_16);
    }

    @Override
    protected void startCustomActivity() {
        Intent intent = new Intent(this, CCTVRecordCustomTimeActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("info", viewModel.recordScheduleV2.getValue());
        intent.putExtra("WhiteToolbar",isWhiteToolbar);
        // The custom-time result comes back under request code 305.
        startActivityForResult(intent, 305);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cctv_activity_record_time;
    }
}
