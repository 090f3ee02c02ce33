/*
 * Edits or deletes one entry of the schedule list it inherits from the add-period screen, chosen
 * by the "position" extra, and returns the whole schedule to the caller. setUpView copies that
 * entry's start, end and weekday values into the inherited fields and rows. The save and delete
 * listeners each build a list of header entries followed by list entries, padded to 16 slots, and
 * return it as "beanList" with RESULT_OK.
 */
package com.velleno.p6slite.activity.detect_time;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.SchedTimeSlotList;

import java.util.ArrayList;

public class CustomEditTimePeriodActivity extends CustomAddTimePeriodActivity {
    private int position;
    @Override
    public void setUpView() {
        super.setUpView();
        setCommonTitle(R.string.edit_time);
        // The position defaults to 0 when the extra is absent, and list.get below needs the list
        // to hold at least position+1 entries.
        position = getIntent().getIntExtra("position",0);
        SchedTimeSlotList.SchedTimeSlot bean = list.get(position);
        startTime = bean.StartTime;
        endTime = bean.EndTime;
        week = bean.Weekday;
        arrow_start_time.setValue(startTime);
        arrow_end_time.setValue(endTime);
        arrow_repeat.setValue(getWeek(this, week));
        tv_del = (TextView) findViewById(R.id.tv_del);
        tv_del.setVisibility(View.VISIBLE);
    }

    private TextView tv_del;

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        tv_save.setOnClickListener(v -> {
            // An all-zero weekday mask means no repeat day is chosen, so saving is refused.
            if(week.equalsIgnoreCase("0000000")){
                showToast(R.string.please_set_repeate_day);
                return;
            }

            // Equal start and end times are rejected unless both are 00:00: 08:00 to 08:00 shows
            // the error, while 00:00 to 00:00 passes.
            if(startTime.equalsIgnoreCase(endTime) && startTime.equalsIgnoreCase("00:00") == false){
                showToast(R.string.record_time_error);
                return;
            }

            SchedTimeSlotList.SchedTimeSlot bean = list.get(position);
            bean.StartTime = startTime;
            bean.EndTime = endTime;
            // In low-power mode the edited entry keeps its current Enable flag.
            if(!isLowPower) {
                bean.Enable = true;
            }
            bean.Weekday = week;
            ArrayList<SchedTimeSlotList.SchedTimeSlot> beanList = new ArrayList<>();
            // Header entries are switched off on every save, before they are copied into the
            // result.
            for(SchedTimeSlotList.SchedTimeSlot b: header){
                b.Enable = false;
            }
            beanList.addAll(header);
            beanList.addAll(list);
            // Empty, disabled slots numbered i+1 pad the result to 16. For example, 2 header and 3
            // list entries give 5, so slots 6 to 16 are added; a list already at 16 or more gets
            // nothing added.
            for(int i = beanList.size();i<16;i++){
                beanList.add(new SchedTimeSlotList.SchedTimeSlot(i+1,false,"00:00","00:00","0000000"));
            }
            Log.i(TAG,"beanList:"+beanList);
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("beanList",beanList);
            setResult(RESULT_OK,intent);
            finish();
        });
        tv_del.setOnClickListener(v -> {
            ArrayList<SchedTimeSlotList.SchedTimeSlot> beanList = new ArrayList<>();
            // beanList holds the same header objects, so the Enable change made to header.get(0)
            // below still reaches the result.
            beanList.addAll(header);
            boolean notDelete = false;
            // In low-power mode, deleting an enabled entry turns on the first header entry, which
            // must exist; deleting a disabled entry sets not_delete in the result.
            if(isLowPower){
                SchedTimeSlotList.SchedTimeSlot bean = list.get(position);
                if (bean.Enable) {
                    header.get(0).Enable = true;
                }else{
                    notDelete = true;
                }
            }
            // The entry is removed only after its Enable flag has been read above.
            list.remove(position);
            beanList.addAll(list);
            for(int i = beanList.size();i<16;i++){
                beanList.add(new SchedTimeSlotList.SchedTimeSlot(i+1,false,"00:00","00:00","0000000"));
            }
            Log.i(TAG,"beanList:"+beanList);
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("beanList",beanList);
            intent.putExtra("not_delete",notDelete);
            setResult(RESULT_OK,intent);
            finish();
        });
    }


}
