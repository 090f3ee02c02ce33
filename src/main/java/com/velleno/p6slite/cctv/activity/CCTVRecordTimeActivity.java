/*
 * Reuses the base record-time screen with a white status bar and a title from the intent, falling
 * back to a default string, and lets an intent-supplied recordType override the type that
 * checkRecordType would work out from the time list.
 */
package com.velleno.p6slite.cctv.activity;

import android.text.TextUtils;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.RecordTimeActivity;

import java.util.List;

public class CCTVRecordTimeActivity extends RecordTimeActivity {

    /**
     * A value of -1, or any negative number, means no override, so both getRecordType versions
     * defer to checkRecordType.
     */
    private int recordType = -1;

    @Override
    protected void initToolbar() {
        super.initToolbar();
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        String titleStr = getIntent().getStringExtra("title");
        // Read here after super.initToolbar(), so the override is in place before the
        // getRecordType versions use it.
        recordType = getIntent().getIntExtra("recordType", -1);
        setCommonTitle(TextUtils.isEmpty(titleStr)?getResources().getString(R.string.detect_time_setting):titleStr
                , getResources().getColor(R.color.color_passenger_flow_tv), 18);
    }

    @Override
    protected int getRecordType(List<String> getMap, boolean isCustom) {
        // With an override present, a custom schedule always reports type 3, and non-custom ones
        // fall through to checkRecordType.
        if (recordType>=0 && isCustom){
            return 3;
        }
        return checkRecordType(getMap);
    }

    @Override
    protected int getRecordType(List<String> getMap) {
        if (recordType>=0){
            return recordType;
        }
        return checkRecordType(getMap);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cctv_activity_record_time;
    }
}
