/*
 * Binds each scheduled detection time slot to a row with a toggle switch and a delete icon, and
 * passes row actions to a callback the screen sets. convert fills the row from the slot's Enable
 * flag, times and weekday. It then attaches three handlers: delete passes the slot, a tap on the
 * row passes its current position for editing, and the switch passes the slot after flipping its
 * flag. Each handler does nothing while no callback is set.
 */
package com.velleno.p6slite.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.CustomAddTimePeriodActivity;
import com.velleno.p6slite.model.SchedTimeSlotList;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.List;

public class CustomDetectionTimeAdapter extends BaseQuickAdapter<SchedTimeSlotList.SchedTimeSlot, CustomDetectionTimeAdapter.ViewHolder> {

    private CustomDetectionCallback customDetectionCallback;

    public void setCustomDetectionCallback(CustomDetectionCallback customDetectionCallback) {
        this.customDetectionCallback = customDetectionCallback;
    }

    public CustomDetectionTimeAdapter(List<SchedTimeSlotList.SchedTimeSlot> data) {
        super(R.layout.item_custom_detection_time, data);
    }

    @Override
    protected void convert(ViewHolder helper, SchedTimeSlotList.SchedTimeSlot item) {
        helper.switch_time.setChecked(item.Enable);
        String postStr = "";
        // Times are compared as strings, so for equal-width values such as 22:00 and 06:00 the
        // start sorts after the end and the label reads 22:00~ followed by the next-day text and
        // 06:00; an equal start and end gets the next-day text too.
        if (item.StartTime.compareTo(item.EndTime)>=0){
            postStr = getContext().getString(R.string.next_day);
        }
        helper.switch_time.setName(item.StartTime+"~"+postStr+item.EndTime);
        helper.switch_time.setPrompt(CustomAddTimePeriodActivity.getWeek(getContext(),item.Weekday));
        helper.iv_del.setOnClickListener(v -> {
            if (customDetectionCallback != null){
                customDetectionCallback.delete(item);
            }
        });
        helper.switch_time.setOnClickListener(v -> {
            if (customDetectionCallback != null){
                customDetectionCallback.edit(helper.getLayoutPosition());
            }
        });
        helper.switch_time.setOnSwitchClickListener(v -> {
            // The model is changed before the callback runs, so the callback already sees the new
            // state; the switch's drawn state comes from setChecked on the next bind.
            item.Enable = !item.Enable;
            if (customDetectionCallback != null){
                customDetectionCallback.switchTime(item);
            }
        });
    }

    public static class ViewHolder extends BaseViewHolder {

        SwitchView switch_time;
        ImageView iv_del;

        public ViewHolder(View view) {
            super(view);
            switch_time = (SwitchView) itemView.findViewById(R.id.switch_time);
            iv_del = (ImageView) itemView.findViewById(R.id.iv_del);
        }
    }

    public interface CustomDetectionCallback {

        void delete(SchedTimeSlotList.SchedTimeSlot schedTimeSlot);

        void edit(int pos);

        void switchTime(SchedTimeSlotList.SchedTimeSlot schedTimeSlot);
    }
}
