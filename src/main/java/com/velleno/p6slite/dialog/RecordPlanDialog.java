/*
 * Shows a dialog with two cyclic wheels for choosing a recording window. The start wheel steps in
 * whole hours and the end wheel in half hours. On creation it builds both label lists and uses the
 * given schedule to preselect each wheel. Wheel listeners keep start and end in step with the
 * selection. Save refuses an end equal to the start, otherwise it hands both labels to the
 * callback; cancel only dismisses.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.RecordWheelAdapter;
import com.velleno.p6slite.adapter.WheelAdapter;
import com.velleno.p6slite.model.RecordScheduleV2;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.WheelView;
import com.velleno.p6slite.view.viewinterface.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

public class RecordPlanDialog extends Dialog {
    private RecordScheduleV2 data;
    private List<String> startTimeList = new ArrayList<>();
    private List<String> endTimeList = new ArrayList<>();
    private OnDialogCallback callback;
    public RecordPlanDialog(@NonNull Context context, RecordScheduleV2 data) {
        super(context);
        this.data = data;
    }
    public void setCallback(OnDialogCallback callback) {
        this.callback = callback;
    }

    private WheelView startTime;
    private WheelView endTime;
    /**
     * Wheel positions: start indexes startTimeList (0-23) and end indexes endTimeList (0-47), so
     * each wheel's item number maps directly to a label.
     */
    private int start = 0;
    private int end = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_dialog));
        setContentView(R.layout.dialog_record_plan);

        startTime = (WheelView) findViewById(R.id.start_time);
        endTime = (WheelView) findViewById(R.id.end_time);
        // Runs before setCurrentItem so both wheels open at the schedule's stored times instead of
        // position 0.
        getData();

        startTime.setAdapter(new WheelAdapter(0,23,":00"));
        startTime.setCyclic(true);
        startTime.setVisibleItems(5);
        startTime.setCurrentItem(start);
        OnWheelChangedListener startTimeListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                start = newValue;
            }
        };
        startTime.addChangingListener(startTimeListener);

        endTime.setAdapter(new RecordWheelAdapter(0,47,true));
        endTime.setCyclic(true);
        endTime.setVisibleItems(5);
        endTime.setCurrentItem(end);
        OnWheelChangedListener endTimeListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                end = newValue;
            }
        };
        endTime.addChangingListener(endTimeListener);

        ((TextView) findViewById(R.id.tv_save_now)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start is in whole hours, end in half hours: reject equal start and end
                if(start*2 == end){
                    ToastUtil.showToast(getContext(),getContext().getString(R.string.record_time_error));
                    return;
                }
                // The callback gets the label strings at the chosen positions, not the raw
                // indices, and nothing is sent if no callback was set.
                if(callback!=null)callback.onTimeCallback(startTimeList.get(start),endTimeList.get(end));
            }
        });
        ((TextView) findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Label size is 20 dp converted to pixels for this screen.
        startTime.TEXT_SIZE = ScreenUtils.dip2px(getContext(), 20);
        endTime.TEXT_SIZE = ScreenUtils.dip2px(getContext(), 20);
    }
    // Start times in hourly steps (00:00-23:00), end times in half-hour steps (00:00-23:30)
    private void getData(){
        // Builds both lists in one pass: for example, i=5 adds start "05:00" and end "02:30",
        // while i=21 adds only end "10:30", since start labels stop after 23.
        for (int i =0 ; i<48 ; i++){
            if (i<10){
                startTimeList.add("0"+i+":00");
            }else if(i<24){
                startTimeList.add(i+":00");
            }
            // Below i=20 the hour i/2 is under 10, so it gets a leading zero.
            if(i<20){
                if (i%2==1){
                    endTimeList.add("0"+i/2+":30");
                }else{
                    endTimeList.add("0"+i/2 +":00");
                }
            }else {
                if (i%2==1){
                    endTimeList.add(i/2+":30");
                }else{
                    endTimeList.add(i/2+":00");
                }
            }
        }
        data.parseTime();
        // indexOf compares whole strings, so the schedule's times must use the same HH:MM form as
        // these lists to be found.
        start = startTimeList.indexOf(data.getStartTime());
        end = endTimeList.indexOf(data.getEndTime());
    }

    /**
     * Receives the chosen labels, such as "08:00" and "17:30".
     */
    public interface OnDialogCallback{
        void onTimeCallback(String start,String end);
    }
}
