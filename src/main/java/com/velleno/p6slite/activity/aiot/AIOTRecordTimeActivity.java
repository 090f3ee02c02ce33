/*
 * Extends the record-time screen for AIOT devices. The result goes back to the caller as a
 * "record" list and a "type" int. Each click snapshots both values so that a failed device save
 * can restore them.
 */
package com.velleno.p6slite.activity.aiot;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.RecordTimeActivity;

import java.util.ArrayList;

public class AIOTRecordTimeActivity extends RecordTimeActivity {
    protected String mDid;
    protected int mTempType;
    protected ArrayList<String> mTypeRecord;

    @Override
    protected void initData() {
        super.initData();
        mDid = getIntent().getStringExtra("did");
    }

    @Override
    protected String[] getActions() {
        return new String[] {
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
        };
    }

    @Override
    public void onClick(View v) {
        // The snapshot is taken before the parent handles the click, which may change type and
        // record; the list is copied so later edits to record leave the snapshot intact.
        mTempType = type;
        mTypeRecord = new ArrayList<>(record);
        super.onClick(v);
    }

    /**
     * 把当前结果设置为返回给上一级页面的数据
     */
    @Override
    protected void saveAndResult() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("record", record);
        intent.putExtra("type", type);
        setResult(Activity.RESULT_OK, intent);
    }

    protected void recoverData() {
        // Restores the values from before the click and redraws; afterwards record refers to the
        // snapshot list itself.
        type = mTempType;
        record = mTypeRecord;
        showTime(type);
    }

    protected void saveAIOTSuccess() {
        saveAndResult();
        dismissCommonDialog();
        showToast(R.string.ptz_set_success);
    }

    protected void saveAIOTFailed() {
        recoverData();
        dismissCommonDialog();
        showToast(R.string.ptz_set_failed);
    }
}
