/*
 * Supplies alarm-output IDs to a wheel picker, using each entry's ID string as the item text.
 */
package com.velleno.p6slite.adapter;

import com.hh.timeselector.timeutil.datedialog.WheelAdapter;
import com.velleno.p6slite.model.alarmout.AlarmOutInfo;

import java.util.List;

public class AlarmOutIDAdapter implements WheelAdapter {

    /**
     * Length of the longest ID, computed once in the constructor; later changes to the list do not
     * update it.
     */
    private int maxLength = 0;
    private List<AlarmOutInfo> mList;

    public AlarmOutIDAdapter(List<AlarmOutInfo> mList) {
        this.mList = mList;
        // The list and every ID must be non-null, since each ID's length is read here.
        for (int i = 0; i < mList.size(); i++) {
            maxLength = Math.max(mList.get(i).getID().length(), maxLength);
        }
    }

    @Override
    public int getItemsCount() {
        return mList.size()- 1;
    }

    @Override
    public String getItem(int index) {
        return mList.get(index).getID();
    }

    @Override
    public int getMaximumLength() {
        return maxLength;
    }
}
