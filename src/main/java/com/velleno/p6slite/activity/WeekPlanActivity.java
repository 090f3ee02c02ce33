/*
 * Shows seven weekday check boxes and passes the chosen days back to the screen that opened it. On
 * start it reads a seven-character "WeekDayMask" extra, Sunday first, and ticks the box for each
 * '1'. Leaving by the back key or either title button goes through back(), which rebuilds the mask
 * from the boxes and joins the checked day names with commas. The caller receives both values with
 * result code 200.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.CheckBox;

import com.velleno.p6slite.R;

public class WeekPlanActivity extends BaseActivity {
    /**
     * Filled by setUpView; setUpListeners and back() use them, so they must be set before either
     * runs.
     */
    private CheckBox cb_sun, cb_mon, cb_tue, cb_wed, cb_thu, cb_fri, cb_sat;
    // 存放参数格式：例如周日、二、四：1010100
    private String WeekDayMask = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_week_plan;
    }

    @Override
    public void setUpView() {
        cb_mon = (CheckBox) findViewById(R.id.cb_mon);
        cb_tue = (CheckBox) findViewById(R.id.cb_tue);
        cb_wed = (CheckBox) findViewById(R.id.cb_wed);
        cb_thu = (CheckBox) findViewById(R.id.cb_thu);
        cb_fri = (CheckBox) findViewById(R.id.cb_fri);
        cb_sat = (CheckBox) findViewById(R.id.cb_sat);
        cb_sun = (CheckBox) findViewById(R.id.cb_sun);

    }

    @Override
    public void setUpListeners() {
        setCommonTitle(R.string.week_plan);
        setRightImage(R.drawable.iv_save);
        commonTitle.resetRightMargin();
        Intent intent = getIntent();
        WeekDayMask = intent.getStringExtra("WeekDayMask");
        // A non-empty mask must have at least seven characters, or the charAt calls below throw; a
        // null or empty extra leaves all boxes unchecked.
        if (!TextUtils.isEmpty(WeekDayMask)) {
            // Position 0 is Sunday, matching the order back() writes, so a mask can be read back
            // without change.
            if ("1".equals(String.valueOf(WeekDayMask.charAt(0)))) {
                cb_sun.setChecked(true);
            }
            if ("1".equals(String.valueOf(WeekDayMask.charAt(1)))) {
                cb_mon.setChecked(true);
            }
            if ("1".equals(String.valueOf(WeekDayMask.charAt(2)))) {
                cb_tue.setChecked(true);
            }
            if ("1".equals(String.valueOf(WeekDayMask.charAt(3)))) {
                cb_wed.setChecked(true);
            }
            if ("1".equals(String.valueOf(WeekDayMask.charAt(4)))) {
                cb_thu.setChecked(true);
            }
            if ("1".equals(String.valueOf(WeekDayMask.charAt(5)))) {
                cb_fri.setChecked(true);
            }
            if ("1".equals(String.valueOf(WeekDayMask.charAt(6)))) {
                cb_sat.setChecked(true);
            }
        }
    }

    @Override
    protected void clickLeft() {
        back();
    }

    @Override
    protected void clickRight() {
        // The save button and the back arrow give the same result; neither discards the edits.
        back();
    }

    // Returns the selected day names and the Sunday-first day mask to the caller
    private void back() {
        // sb collects the checked day names and maskBuilder collects one digit per day.
        StringBuilder sb = new StringBuilder();
        StringBuilder maskBuilder = new StringBuilder();
        // Monday to Saturday are appended in order, and Sunday is inserted at the front last, so
        // the mask starts with Sunday while the names end with it.
        if (cb_mon.isChecked()) {
            maskBuilder.append(1);
            sb.append(getResources().getString(R.string.Mon)).append(",");
        } else {
            maskBuilder.append(0);
        }
        if (cb_tue.isChecked()) {
            maskBuilder.append(1);
            sb.append(getResources().getString(R.string.Tue)).append(",");
        } else {
            maskBuilder.append(0);
        }
        if (cb_wed.isChecked()) {
            maskBuilder.append(1);
            sb.append(getResources().getString(R.string.Wed)).append(",");
        } else {
            maskBuilder.append(0);
        }
        if (cb_thu.isChecked()) {
            maskBuilder.append(1);
            sb.append(getResources().getString(R.string.Thu)).append(",");
        } else {
            maskBuilder.append(0);
        }
        if (cb_fri.isChecked()) {
            maskBuilder.append(1);
            sb.append(getResources().getString(R.string.Fri)).append(",");
        } else {
            maskBuilder.append(0);
        }
        if (cb_sat.isChecked()) {
            maskBuilder.append(1);
            sb.append(getResources().getString(R.string.Sat)).append(",");
        } else {
            maskBuilder.append(0);
        }
        if (cb_sun.isChecked()) {
            // Example: Sunday, Tuesday and Thursday checked gives "010100" from the six steps
            // above, then "1010100" after this insert.
            maskBuilder.insert(0,'1');
            sb.append(getResources().getString(R.string.Sun)).append(",");
        } else {
            maskBuilder.insert(0,'0');
        }
        String WeekDay = "";
        // With no day checked, sb stays empty and the day text sent back is an empty string.
        if (!TextUtils.isEmpty(sb.toString())) {
            // Drops the trailing comma, so "Tue,Thu,Sun," becomes "Tue,Thu,Sun".
            WeekDay = sb.toString().substring(0, sb.toString().length() - 1);
            WeekDayMask = maskBuilder.toString();
        }

        Intent intent = new Intent();
        intent.putExtra("result", WeekDay);
        intent.putExtra("WeekDayMask", WeekDayMask);
        // The result code is 200, not RESULT_OK, so the caller must test for 200.
        setResult(200, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        back();
    }
}
