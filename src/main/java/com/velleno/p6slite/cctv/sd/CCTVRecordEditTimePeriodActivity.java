/*
 * Edits or deletes one slot of a recording schedule, reusing the CCTV add screen's popups to
 * change the start, end and repeat days. On save or delete it returns header followed by list,
 * padded to sixteen slots, as the beanList extra. The result code is -1, which is
 * Activity.RESULT_OK.
 */
package com.velleno.p6slite.cctv.sd;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.SchedTimeSlotList;

import java.util.ArrayList;

public class CCTVRecordEditTimePeriodActivity extends CCTVCustomAddTimePeriodActivity {

    private int position;
    private TextView tv_del;

    @Override
    public void setUpView() {
        super.setUpView();
        setCommonTitle(R.string.edit_time);
        // position defaults to 0 when the extra is missing; list must already hold an entry at
        // that index or get throws.
        position = getIntent().getIntExtra("position", 0);
        SchedTimeSlotList.SchedTimeSlot item = list.get(position);
        startTime = item.StartTime;
        endTime = item.EndTime;
        week = item.Weekday;
        arrow_start_time.setValue(startTime + "~" + endTime);
        arrow_repeat.setValue(getWeek(this, week));
        // tv_del is assigned here and used in setUpListeners, so setUpView must run first.
        tv_del = findViewById(R.id.tv_del);
        tv_del.setVisibility(View.VISIBLE);
    }


    @Override
    public void setUpListeners() {
        super.setUpListeners();
        // This listener replaces any save action set by super.setUpListeners.
        tv_save.setOnClickListener(view -> {
            if (week.equalsIgnoreCase("0000000")) {
                showToast(R.string.please_set_repeate_day);
            } else if (!startTime.equalsIgnoreCase(endTime) || startTime.equalsIgnoreCase("00:00")) {
                SchedTimeSlotList.SchedTimeSlot item = list.get(position);
                item.StartTime = startTime;
                item.EndTime = endTime;
                if (!isLowPower) {
                    item.Enable = true;
                }
                item.Weekday = week;
                ArrayList<SchedTimeSlotList.SchedTimeSlot> beanList = new ArrayList<>();
                // Every header slot is disabled on save; these are the same objects that addAll
                // puts into beanList below.
                for (SchedTimeSlotList.SchedTimeSlot header1 : header) {
                    header1.Enable = false;
                }
                beanList.addAll(header);
                beanList.addAll(list);
                // Pad to 16 slots with empty entries
                for (int i = beanList.size(); i < 16; i++) {
                    // Padding slots are numbered from their index plus one. With one header slot
                    // and three list slots, slots 5 to 16 are added; nothing is added at sixteen
                    // or more.
                    beanList.add(new SchedTimeSlotList.SchedTimeSlot(i + 1, false, "00:00", "00:00", "0000000"));
                }
                Log.i(TAG, "beanList:" + beanList);
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("beanList", beanList);
                setResult(-1, intent);
                finish();
            } else {
                showToast(R.string.record_time_error);
            }
        });
        tv_del.setOnClickListener(view -> {
            ArrayList<SchedTimeSlotList.SchedTimeSlot> beanList = new ArrayList<>();
            beanList.addAll(header);
            boolean notDelete = false;
            // In low-power mode, deleting an enabled slot re-enables the first header slot, which
            // reaches beanList because it is the same object already added. Deleting a disabled
            // slot sets not_delete instead. header must not be empty on this path.
            if (isLowPower) {
                if (list.get(position).Enable) {
                    header.get(0).Enable = true;
                } else {
                    notDelete = true;
                }
            }
            // Removing from list changes the shared list before it is copied, so later slots shift
            // down by one.
            list.remove(position);
            beanList.addAll(list);
            for (int i = beanList.size(); i < 16; i++) {
                beanList.add(new SchedTimeSlotList.SchedTimeSlot(i + 1, false, "00:00", "00:00", "0000000"));
            }
            Log.i(TAG, "beanList:" + beanList);
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("beanList", beanList);
            intent.putExtra("not_delete", notDelete);
            setResult(-1, intent);
            finish();
        });
    }
}
