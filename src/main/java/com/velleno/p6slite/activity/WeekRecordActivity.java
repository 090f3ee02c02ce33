/*
 * Shows the "protection_time" string list from the launching intent in a WeekRecordView and sends
 * the view's list back with RESULT_OK when the screen is left by the back key or the title's left
 * button.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.view.component.WeekRecordView;

import java.util.ArrayList;

public class WeekRecordActivity extends BaseActivity {
    protected WeekRecordView weekRecord;
    protected ArrayList<String> mProtectionTimeList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_week_record;
    }

    @Override
    public void setUpView() {
        weekRecord = findViewById(R.id.protection_week_record);
    }

    @Override
    public void setUpListeners() {
        setCommonTitle(R.string.dev_alarm_move_time);
        // The list is passed to the view as received, including null when the extra is absent.
        mProtectionTimeList = getIntent().getStringArrayListExtra("protection_time");
        weekRecord.initRecordList(mProtectionTimeList);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    protected void clickLeft() {
        back();
    }


    private void back() {
        // Assumes the view's list is an ArrayList; any other List type throws ClassCastException
        // here.
        ArrayList<String> recordList = (ArrayList<String>) weekRecord.getRecordList();
        Intent intent = new Intent();
        intent.putStringArrayListExtra("protection_time", recordList);
        setResult(RESULT_OK, intent);
        finish();
    }


}
