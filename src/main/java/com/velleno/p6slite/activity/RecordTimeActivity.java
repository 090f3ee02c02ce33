/*
 * Lets the user pick when a schedule is active, either one of three presets (all day, day, night)
 * or a custom per-day layout from RecordTimeDialog. The schedule lives in the shared record list
 * of seven 48-character strings of '0' and '1', one per day, and type holds which preset matches
 * it (0 to 2) or 3 for custom. initData loads or creates that list and marks the matching row,
 * onClick and the dialog callback rewrite it, and the chosen list plus type are either returned to
 * the caller with RESULT_OK or passed to the overridable save hook when activityType is 1.
 * activityType, read from the "type" extra, also selects the title and the dialog's setup.
 */
package com.velleno.p6slite.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.dialog.RecordTimeDialog;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.RecordTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class RecordTimeActivity extends CanBackByBaseActivity implements View.OnClickListener {
    protected RelativeLayout layout_all_day;
    protected RelativeLayout layout_day;
    protected RelativeLayout layout_night;
    protected RelativeLayout layout_custom;
    private CheckBox checkbox_all_day;
    private CheckBox checkbox_day;
    private CheckBox checkbox_night;
    private TextView tv_custom_tips;

    /**
     * Expected to hold seven entries, one per day, because updateList writes indexes 0 to 6 and
     * setData reads by weekday index.
     */
    protected ArrayList<String> record;
    /**
     * 0 all day, 1 day, 2 night, 3 custom; checkRecordType produces it and showTime and
     * saveAndResult consume it.
     */
    protected int type = 0;
    private int activityType = 0;
    private void initTitle() {
        // An explicit "title" extra wins over the title chosen by activityType.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setCommonTitle(title);
            return;
        }
        if (activityType == 0) {
            setCommonTitle(R.string.obs_record_time);
        } else if (activityType == 1) {
            setCommonTitle(R.string.detect_time_setting);
        } else if (activityType == 2) {
            setCommonTitle(R.string.cctv_ipc_light_16);
        } else if (activityType == 3) {
            setCommonTitle(R.string.detect_time_setting);
        } else if (activityType == 4) {
            setCommonTitle(R.string.dev_alarm_move_time);
        } else if (activityType == 5) {
            setCommonTitle(R.string.cctv_voice_alarm_move_time);
        } else if (activityType == 6) {
            setCommonTitle(R.string.cctv_voice_time);
        } else if (activityType == 7) {
            setCommonTitle(R.string.cctv_alarm_time);
        } else if (activityType == 8) {
            setCommonTitle(R.string.snap_time);
        } else if (activityType == 9) {
            setCommonTitle(R.string.light_flicker_time_setting);
        } else if (activityType == 10) {
            setCommonTitle(R.string.cctv_alarm_time);
        } else {
            setCommonTitle(R.string.record_time_setting);
        }
    }

    /**
     * Empty here; called from setUpView after the title is set so a subclass can add toolbar
     * content.
     */
    protected void initToolbar() {}

    @Override
    public void setUpView() {
        // Must be read before initTitle and initData, because both depend on it.
        activityType = getIntent().getIntExtra("type", 0);
        initTitle();
        initToolbar();
        layout_all_day = (RelativeLayout) findViewById(R.id.layout_all_day);
        layout_day = (RelativeLayout) findViewById(R.id.layout_day);
        layout_night = (RelativeLayout) findViewById(R.id.layout_night);
        layout_custom = (RelativeLayout) findViewById(R.id.layout_custom);
        checkbox_all_day = (CheckBox) findViewById(R.id.checkbox_all_day);
        checkbox_day = (CheckBox) findViewById(R.id.checkbox_day);
        checkbox_night = (CheckBox) findViewById(R.id.checkbox_night);
        tv_custom_tips = (TextView) findViewById(R.id.tv_custom_tips);

        initData();
    }

    protected void initData() {
        record = getIntent().getStringArrayListExtra("record_time");
        // The "isGone" extra hides the day and night presets, leaving only all day and custom.
        if (getIntent().getBooleanExtra("isGone", false)) {
            layout_day.setVisibility(View.GONE);
            layout_night.setVisibility(View.GONE);
        }
        if (record != null && record.size() > 0) {
            type = getRecordType(record);
            showTime(type);
            if (type == 3) {
                int weekDay = 0;
                // Builds a weekday bitmask with bit i set for each day whose string is not all
                // zeros; for example only days 0 and 2 active gives 1 | 4 = 5.
                for (int i = 0; i < record.size(); i++) {
                    if (!"000000000000000000000000000000000000000000000000".equals(record.get(i))) {
                        weekDay |= (1 << i);
                    }
                }
                // All seven bits set (127) is stored as 255; setData treats both values as every
                // day.
                if (weekDay == 127) {
                    weekDay = 255;
                }
                setData(record, weekDay);
            }
        } else {
            // With no incoming schedule the screen starts as all day: seven all-ones strings and
            // type 0.
            record = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                record.add("111111111111111111111111111111111111111111111111");
            }
            type = 0;
            showTime(type);
        }
    }

    /**
     * The isCustom flag is not used here; the overload exists so the dialog callback has a
     * separate protected entry point that can be overridden.
     */
    protected int getRecordType(List<String> datas, boolean isCustom) {
        return checkRecordType(datas);
    }

    protected int getRecordType(List<String> datas) {
        return checkRecordType(datas);
    }

    /**
     * Classifies a whole week by comparing day 0 with the three preset strings and then requiring
     * every other day to equal day 0. Seven all-ones days give 0; day 0 set to the day preset but
     * any later day different gives 3; a first day matching no preset returns 3 at once. Null or
     * empty input counts as all day.
     */
    public static int checkRecordType(List<String> datas) {
        if (datas == null || datas.isEmpty()) {
            return 0;
        }
        String wday_week = datas.get(0);
        int re = 0;
        if ("111111111111111111111111111111111111111111111111".equals(wday_week)) {
            re = 0;
        } else if ("000000000000000011111111111111111111111100000000".equals(wday_week)) {
            re = 1;
        } else if ("111111111111111100000000000000000000000011111111".equals(wday_week)) {
            re = 2;
        } else {
            return 3;
        }
        for (String _week:datas) {
            if (!wday_week.equals(_week)) {
                return 3;
            }
        }
        return re;
    }

    /**
     * Clears all three check marks before setting one, so type 3 (custom) leaves none checked.
     */
    protected void showTime(int type) {
        checkbox_all_day.setSelected(false);
        checkbox_day.setSelected(false);
        checkbox_night.setSelected(false);
        switch (type) {
            case 0:
                checkbox_all_day.setSelected(true);
                break;
            case 1:
                checkbox_day.setSelected(true);
                break;
            case 2:
                checkbox_night.setSelected(true);
                break;
        }
    }

    @Override
    public void setUpListeners() {
        layout_all_day.setOnClickListener(this);
        layout_day.setOnClickListener(this);
        layout_night.setOnClickListener(this);
        layout_custom.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps arriving in quick succession are ignored.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.layout_all_day:
                type = 0;
                showTime(type);
                // The list must be rewritten before saving so the returned or saved data matches
                // the newly chosen preset.
                updateList();
                // For activityType 1 the screen stays open and only calls save; for every other
                // type the result is returned and the screen finishes.
                if(activityType != 1){
                    saveAndResult();
                } else {
                    save();
                }
                tv_custom_tips.setText(getResources().getString(R.string.record_custom_tip_02));
                break;
            case R.id.layout_day:
                type = 1;
                showTime(type);
                updateList();
                if(activityType != 1){
                    saveAndResult();
                } else {
                    save();
                }
                tv_custom_tips.setText(getResources().getString(R.string.record_custom_tip_02));
                break;
            case R.id.layout_night:
                type = 2;
                showTime(type);
                updateList();
                if(activityType != 1){
                    saveAndResult();
                } else {
                    save();
                }
                tv_custom_tips.setText(getResources().getString(R.string.record_custom_tip_02));
                break;
            case R.id.layout_custom:
                // Clears the preset check marks while the dialog is open; onDismiss puts back the
                // mark for the current type if the user cancels.
                showTime(3);
                showRecordTimeDialog();
                break;
        }
    }

    /**
     * Writes the preset string for the current type into all seven days; type 3 has no case, so a
     * custom list is left as is.
     */
    private void updateList() {
        for (int i = 0; i < 7; i++) {
            switch (type) {
                case 0:
                    record.set(i, "111111111111111111111111111111111111111111111111");
                    break;
                case 1:
                    record.set(i, "000000000000000011111111111111111111111100000000");
                    break;
                case 2:
                    record.set(i, "111111111111111100000000000000000000000011111111");
                    break;
            }
        }
    }

    protected void showRecordTimeDialog() {
        RecordTimeDialog recordTimeDialog = new RecordTimeDialog(this, record);

        // Types 0 and 2 build the dialog with the extra 30 argument, hide the weekday and time
        // pickers and use cancel/save buttons; type 1 gets detection titles and every other type
        // gets the custom alarm titles.
        if (activityType == 0){
            recordTimeDialog = new RecordTimeDialog(this, record, 30);
            recordTimeDialog.setShowWeekday(false);
            recordTimeDialog.setWeekday();
            recordTimeDialog.setShowTime(false);
            recordTimeDialog.setCancelText(getString(R.string.cancel));
            recordTimeDialog.setConfirmText(getString(R.string.save));
        }else if (activityType == 1){
            recordTimeDialog = new RecordTimeDialog(this, record);
            recordTimeDialog.setDialogTitle(getString(R.string.detect_time_setting));
            recordTimeDialog.setWeekTitle(getString(R.string.please_select_detection_week));
        } else if(activityType==2){
            recordTimeDialog = new RecordTimeDialog(this, record, 30);
            recordTimeDialog.setShowWeekday(false);
            recordTimeDialog.setWeekday();
            recordTimeDialog.setShowTime(false);
            recordTimeDialog.setCancelText(getString(R.string.cancel));
            recordTimeDialog.setConfirmText(getString(R.string.save));
        }else {
            recordTimeDialog = new RecordTimeDialog(this, record);
            recordTimeDialog.setDialogTitle(getString(R.string.alarm_custom));
            recordTimeDialog.setWeekTitle(getString(R.string.please_select_week));
        }
        recordTimeDialog.setCallback(new RecordTimeDialog.OnDialogCallback() {
            @Override
            public void onTimeCallback(RecordTimeDialog dialog, ArrayList<String> data, int weekday) {
                dialog.dismiss();
                // The list is refilled in place rather than replaced, so the same record object
                // stays referenced by this activity and any code holding it.
                record.clear();
                record.addAll(data);
                // The dialog result may still equal a preset, in which case that preset row is
                // checked again.
                type = getRecordType(record, true);
                showTime(type);

                if(activityType != 1){
                    saveAndResult();
                } else {
                    save();
                }
                setData(data, weekday);
            }

            @Override
            public void onDismiss() {
                showTime(type);
            }
        });
        recordTimeDialog.setCanceledOnTouchOutside(false);
        recordTimeDialog.show();
    }

    /**
     * Builds the custom summary as day names from the weekday bitmask, then the time range of one
     * day in brackets. index ends on the highest set bit from Monday (1) to Saturday (6), so mask
     * 5 (Sunday and Tuesday) shows "Sun,Tue" with the range of day 2; Sunday only or every day
     * uses day 0.
     */
    private void setData(ArrayList<String> data, int weekday) {
        StringBuilder builder = new StringBuilder("");
        int index = 0;
        if (weekday == 255 || weekday == 127) {
            builder.append(getResources().getString(R.string.auto_day));
        } else {
            if ((weekday & 1) == 1) {
                builder.append(getResources().getString(R.string.calendar_week_sun));
            }
            if (((weekday >> 1) & 1) == 1) {
                // A comma is added only when something was already appended, so the list never
                // starts with a separator.
                builder.append(TextUtils.isEmpty(builder.toString())?"":",").append(getResources().getString(R.string.calendar_week_mon));
                index = 1;
            }
            if (((weekday >> 2) & 1) == 1) {
                builder.append(TextUtils.isEmpty(builder.toString()) ? "" : ",").append(getResources().getString(R.string.calendar_week_tue));
                index = 2;
            }
            if (((weekday >> 3) & 1) == 1) {
                builder.append(TextUtils.isEmpty(builder.toString()) ? "" : ",").append(getResources().getString(R.string.calendar_week_wed));
                index = 3;
            }
            if (((weekday >> 4) & 1) == 1) {
                builder.append(TextUtils.isEmpty(builder.toString()) ? "" : ",").append(getResources().getString(R.string.calendar_week_thur));
                index = 4;
            }
            if (((weekday >> 5) & 1) == 1) {
                builder.append(TextUtils.isEmpty(builder.toString())?"":",").append(getResources().getString(R.string.calendar_week_fri));
                index = 5;
            }
            if (((weekday >> 6) & 1) == 1) {
                builder.append(TextUtils.isEmpty(builder.toString())?"":",").append(getResources().getString(R.string.calendar_week_sat));
                index = 6;
            }
        }
        String[] duration = getSelectionIndex(data, index);
        builder.append("(").append(duration[0]).append("-").append(duration[1]).append(")");
        tv_custom_tips.setText(builder.toString());
    }

    /**
     * Returns start and end text for one day's string through RecordTimeUtils, or "00:00" to
     * "00:00" when there is no data.
     */
    private String[] getSelectionIndex(List<String> datas, int index) {
        if (datas == null || datas.isEmpty()) {
            return new String[]{"00:00", "00:00"};
        }
        String wday_week = datas.get(index);

        return RecordTimeUtils.getTimeDurationStr(wday_week);
    }

    /**
     * Empty here; a subclass can override it to store the schedule without closing the screen.
     */
    protected void save() {

    }

    /**
     * Returns the whole list under "record" and the preset number under "type", then closes the
     * screen.
     */
    protected void saveAndResult(){
        Intent intent = new Intent();
        intent.putStringArrayListExtra("record",record);
        intent.putExtra("type", type);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_time;
    }

}
