/*
 * Lets the user choose when timed lighting applies: a fixed day slot, a fixed night slot, or a
 * custom slot held as the first entry of AllowLightTimeSlotList. It receives a LightControlInfo
 * and a range type from the calling intent and marks the current choice. A tap enables the chosen
 * slot and disables the other two where they exist. It then returns the object and the type with
 * RESULT_OK and finishes. Day and night taps return at once, while custom first opens a time
 * dialog and returns only when the dialog gives exactly two times.
 */
package com.velleno.p6slite.activity.aov.setting;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.dialog.CustomTimeDialog;
import com.velleno.p6slite.model.LightControlInfo;
import com.velleno.p6slite.model.SchedTimeSlotList;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AovLightControlRecordTimeActivity extends CanBackByBaseActivity implements View.OnClickListener {
    protected RelativeLayout layout_all_day;
    protected TextView tv_day_range_tip;
    protected RelativeLayout layout_day;
    protected TextView tv_night_range_tip;
    protected RelativeLayout layout_night;
    protected RelativeLayout layout_custom;
    private CheckBox checkbox_day;
    private CheckBox checkbox_night;
    protected TextView tv_custom_tips;
    /**
     * Same coding as the caller uses: 0 custom, 1 day, 2 night.
     */
    private int timeRangeType;
    /**
     * Received from the caller. If the caller sent none, initData stops before setting the icons
     * or marking a choice.
     */
    private LightControlInfo mLightControlInfo;


    @Override
    public void setUpView() {
        setWhiteTitle(mContext.getString(R.string.time_period_lights_setting));
        initView();
        initData();
    }

    private void initView() {
        layout_all_day = findViewById(R.id.layout_all_day);
        layout_day = findViewById(R.id.layout_day);
        layout_night = findViewById(R.id.layout_night);
        layout_custom = findViewById(R.id.layout_custom);
        checkbox_day = findViewById(R.id.checkbox_day);
        checkbox_night = findViewById(R.id.checkbox_night);
        tv_custom_tips = findViewById(R.id.tv_custom_tips);
        tv_day_range_tip = findViewById(R.id.tv_day_range_tip);
        tv_night_range_tip = findViewById(R.id.tv_night_range_tip);
        // The all-day row is hidden, so only day, night and custom can be picked.
        layout_all_day.setVisibility(View.GONE);

        tv_day_range_tip.setText(mContext.getString(R.string.day_light_range));
        tv_night_range_tip.setText(mContext.getString(R.string.night_light_range));
        tv_custom_tips.setText(mContext.getString(R.string.custom_light_range));
    }

    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mLightControlInfo = (LightControlInfo) intent.getSerializableExtra("light_control_info");
            timeRangeType = intent.getIntExtra("time_range_type", 0);
            // Without an info object, neither the icons nor the selection state are set.
            if (null == mLightControlInfo)
                return;
            ImageView iv_day_mode = (ImageView) findViewById(R.id.iv_day_mode);
            ImageView iv_night_mode = (ImageView) findViewById(R.id.iv_night_mode);
            iv_day_mode.setImageResource(R.drawable.sd_time_day);
            iv_night_mode.setImageResource(R.drawable.sd_time_night);

            changeRangeType();
        }
    }

    /**
     * Marks the selected option and, for the day and night presets, also writes the preset times
     * into the model. Custom only reads the model, to show its first slot. Types outside 0 to 2
     * change nothing.
     */
    private void changeRangeType() {
        if (mLightControlInfo != null) {
            switch (timeRangeType) {
                case 0://自定义
                    checkbox_day.setSelected(false);
                    checkbox_night.setSelected(false);

                    if (mLightControlInfo.AllowLightTimeSlotList != null
                            && mLightControlInfo.AllowLightTimeSlotList.schedTimeSlotList != null
                            && !mLightControlInfo.AllowLightTimeSlotList.schedTimeSlotList.isEmpty()) {
                        SchedTimeSlotList.SchedTimeSlot alarmTimeSlot = mLightControlInfo.AllowLightTimeSlotList.schedTimeSlotList.get(0);
                        if (alarmTimeSlot != null
                        ) {
                            // Keeps the first five characters, HH:mm. For example, a start of
                            // "08:00:00" and an end of "20:30:00" give the tip suffix "08:00 ~
                            // 20:30". Shorter strings leave the tip text as set in initView.
                            if (alarmTimeSlot.StartTime.length() >= 5 && alarmTimeSlot.EndTime.length() >= 5) {
                                String startTime = alarmTimeSlot.StartTime.substring(0, 5);
                                String endTime = alarmTimeSlot.EndTime.substring(0, 5);
                                String rangeValue = startTime + " ~ " + endTime;
                                tv_custom_tips.setText(mContext.getString(R.string.custom_light_range) + rangeValue);
                            }
                        }
                    }
                    break;
                case 1://白天 7:00~18:30
                    checkbox_day.setSelected(true);
                    checkbox_night.setSelected(false);
                    // Choosing a preset resets the custom tip to a whole-day range.
                    tv_custom_tips.setText(mContext.getString(R.string.custom_light_range) + "00:00 ~ 23:59");

                    if (mLightControlInfo != null) {

                        if(mLightControlInfo.DayTimeSlot != null){
                            // These preset times are written again in setDataBack, so both places
                            // must stay in step.
                            mLightControlInfo.DayTimeSlot.StartTime = "07:00";
                            mLightControlInfo.DayTimeSlot.EndTime = "18:30";
                            mLightControlInfo.DayTimeSlot.Enable = true;
                        }
                        if(mLightControlInfo.NightTimeSlot != null){
                            mLightControlInfo.NightTimeSlot.Enable = false;
                        }

                        if (mLightControlInfo.AllowLightTimeSlotList != null
                                && mLightControlInfo.AllowLightTimeSlotList.schedTimeSlotList != null
                                && !mLightControlInfo.AllowLightTimeSlotList.schedTimeSlotList.isEmpty()) {
                            SchedTimeSlotList.SchedTimeSlot alarmTimeSlot = mLightControlInfo.AllowLightTimeSlotList.schedTimeSlotList.get(0);
                            if (alarmTimeSlot != null) {
                                // Only the first custom slot is disabled; any further entries in
                                // the list are left as they are.
                                alarmTimeSlot.Enable = false;
                            }
                        }
                    }
                    break;
                case 2://夜间 19:00~6:30
                    checkbox_day.setSelected(false);
                    checkbox_night.setSelected(true);
                    tv_custom_tips.setText(mContext.getString(R.string.custom_light_range) + "00:00 ~ 23:59");

                    if (mLightControlInfo != null) {

                        if(mLightControlInfo.DayTimeSlot != null){
                            mLightControlInfo.DayTimeSlot.Enable = false;
                        }
                        if(mLightControlInfo.NightTimeSlot != null){
                            // The night slot crosses midnight: its start, 19:00, is later than its
                            // end, 06:30.
                            mLightControlInfo.NightTimeSlot.StartTime = "19:00";
                            mLightControlInfo.NightTimeSlot.EndTime = "06:30";
                            mLightControlInfo.NightTimeSlot.Enable = true;
                        }

                        if (mLightControlInfo.AllowLightTimeSlotList != null
                                && mLightControlInfo.AllowLightTimeSlotList.schedTimeSlotList != null
                                && !mLightControlInfo.AllowLightTimeSlotList.schedTimeSlotList.isEmpty()) {

                            SchedTimeSlotList.SchedTimeSlot alarmTimeSlot = mLightControlInfo.AllowLightTimeSlotList.schedTimeSlotList.get(0);

                            if (alarmTimeSlot != null) {
                                alarmTimeSlot.Enable = false;
                            }
                        }
                    }
                    break;
            }

        }
    }

    @Override
    public void setUpListeners() {
        layout_day.setOnClickListener(this);
        layout_night.setOnClickListener(this);
        layout_custom.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_time;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_day) {
            timeRangeType = 1;
            changeRangeType();
            // Presets carry no custom times, and setDataBack ends the screen at once.
            setDataBack(null);
        } else if (id == R.id.layout_night) {
            timeRangeType = 2;
            changeRangeType();
            setDataBack(null);
        } else if (id == R.id.layout_custom) {
            // Prefills the dialog with zero, one or two HH:mm values, taken from the first custom
            // slot when it exists.
            List<String> customTimes = new ArrayList<>();
            if(mLightControlInfo.AllowLightTimeSlotList != null
                    && mLightControlInfo.AllowLightTimeSlotList.schedTimeSlotList != null
                    && !mLightControlInfo.AllowLightTimeSlotList.schedTimeSlotList.isEmpty()){

                SchedTimeSlotList.SchedTimeSlot alarmTimeSlot = mLightControlInfo.AllowLightTimeSlotList.schedTimeSlotList.get(0);

                if(alarmTimeSlot != null){
                    if(alarmTimeSlot.StartTime != null && alarmTimeSlot.StartTime.length() >= 5){
                        customTimes.add(alarmTimeSlot.StartTime.substring(0, 5));
                    }
                    if(alarmTimeSlot.EndTime != null && alarmTimeSlot.EndTime.length() >= 5){
                        customTimes.add(alarmTimeSlot.EndTime.substring(0, 5));
                    }
                }
            }

            CustomTimeDialog timeDialog = new CustomTimeDialog(this, customTimes, 30);
            timeDialog.setShowTime(false);
            timeDialog.setCallback(new CustomTimeDialog.OnDialogCallback() {
                @Override
                public void onTimeCallback(CustomTimeDialog dialog, List<String> result) {
                    dialog.dismiss();
                    // The type becomes custom and the tip is refreshed before the result is
                    // checked. An invalid result therefore leaves the screen open with nothing
                    // returned.
                    timeRangeType = 0;
                    changeRangeType();
                    // Needs exactly a start time and an end time; anything else is dropped.
                    if (result == null || result.size() != 2) return;
                    setDataBack(result);
                }

                @Override
                public void onDismiss() {

                }
            });
            timeDialog.setCanceledOnTouchOutside(false);
            timeDialog.show();
        }
    }

    /**
     * Applies the chosen range to the shared model and hands it back to the caller. customTimes is
     * only used for type 0, and only when it holds two entries; otherwise the existing custom
     * times are kept and just enabled.
     */
    private void setDataBack(List<String> customTimes) {
        if (mLightControlInfo == null) return;

        //time_range: (0:自定义， 1:白天， 2:夜间)
        if (timeRangeType == 1) {

            if(mLightControlInfo.DayTimeSlot != null){
                mLightControlInfo.DayTimeSlot.StartTime = "07:00";
                mLightControlInfo.DayTimeSlot.EndTime = "18:30";
                mLightControlInfo.DayTimeSlot.Enable = true;
            }
            if(mLightControlInfo.NightTimeSlot != null){
                mLightControlInfo.NightTimeSlot.Enable = false;
            }

            // Presets switch off the first custom slot so that only one range stays enabled.
            if (mLightControlInfo != null
                    && mLightControlInfo.AllowLightTimeSlotList != null
                    && mLightControlInfo.AllowLightTimeSlotList.schedTimeSlotList != null
                    && !mLightControlInfo.AllowLightTimeSlotList.schedTimeSlotList.isEmpty()) {
                SchedTimeSlotList.SchedTimeSlot alarmTimeSlot = mLightControlInfo.AllowLightTimeSlotList.schedTimeSlotList.get(0);
                if (alarmTimeSlot != null) {
                    alarmTimeSlot.Enable = false;
                }
            }
        } else if (timeRangeType == 2) {

            if(mLightControlInfo.DayTimeSlot != null){
                mLightControlInfo.DayTimeSlot.Enable = false;
            }
            if(mLightControlInfo.NightTimeSlot != null){
                mLightControlInfo.NightTimeSlot.StartTime = "19:00";
                mLightControlInfo.NightTimeSlot.EndTime = "06:30";
                mLightControlInfo.NightTimeSlot.Enable = true;
            }

            if (mLightControlInfo != null
                    && mLightControlInfo.AllowLightTimeSlotList != null
                    && mLightControlInfo.AllowLightTimeSlotList.schedTimeSlotList != null
                    && !mLightControlInfo.AllowLightTimeSlotList.schedTimeSlotList.isEmpty()) {
                SchedTimeSlotList.SchedTimeSlot alarmTimeSlot = mLightControlInfo.AllowLightTimeSlotList.schedTimeSlotList.get(0);
                if (alarmTimeSlot != null) {
                    alarmTimeSlot.Enable = false;
                }
            }
        } else {

            // Custom mode switches off both preset slots and switches on the first custom slot.
            if(mLightControlInfo.DayTimeSlot != null){
                mLightControlInfo.DayTimeSlot.Enable = false;
            }
            if(mLightControlInfo.NightTimeSlot != null){
                mLightControlInfo.NightTimeSlot.Enable = false;
            }

            if (mLightControlInfo != null
                    && mLightControlInfo.AllowLightTimeSlotList != null
                    && mLightControlInfo.AllowLightTimeSlotList.schedTimeSlotList != null
                    && !mLightControlInfo.AllowLightTimeSlotList.schedTimeSlotList.isEmpty()) {
                SchedTimeSlotList.SchedTimeSlot alarmTimeSlot = mLightControlInfo.AllowLightTimeSlotList.schedTimeSlotList.get(0);
                if (alarmTimeSlot != null) {
                    alarmTimeSlot.Enable = true;
                    if (customTimes != null && customTimes.size() == 2) {
                        // A 00:00 to 00:00 pick is widened to 00:00 to 23:59, so equal midnight
                        // bounds mean the whole day. Other equal pairs, such as 08:00 to 08:00,
                        // are stored as given.
                        if (Objects.equals(customTimes.get(0), customTimes.get(1)) && "00:00".equals(customTimes.get(0))) {
                            customTimes.set(1, "23:59");
                        }
                        alarmTimeSlot.StartTime = customTimes.get(0);
                        alarmTimeSlot.EndTime = customTimes.get(1);
                    }
                }
            }
        }

        // These extra keys match the ones the calling screen reads in its onActivityResult.
        Intent intent = new Intent();
        intent.putExtra("light_control_info", mLightControlInfo);
        intent.putExtra("time_range_type", timeRangeType);
        setResult(RESULT_OK, intent);
        finish();
    }
}
