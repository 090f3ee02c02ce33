/*
 * Edits the custom detection periods of a people-detection configuration in low-power mode,
 * reusing the generic custom-time screen and writing each change back through the view model. The
 * configuration arrives as the "info" extra and is kept in the view model's peopleDetectV1 holder,
 * which supplies the slots shown. Every write joins the base class's header and list slot
 * collections into one combined array. saveFinish hands the holder's configuration back to the
 * caller as the "info" result.
 */
package com.velleno.p6slite.activity.detect_time.low_power;

import android.content.Intent;

import com.velleno.p6slite.activity.detect_time.AlarmCustomTimeActivity;
import com.velleno.p6slite.activity.detect_time.CustomAddTimePeriodActivity;
import com.velleno.p6slite.activity.detect_time.CustomEditTimePeriodActivity;
import com.velleno.p6slite.adapter.CustomDetectionTimeAdapter;
import com.velleno.p6slite.model.SchedTimeSlotList;
import com.velleno.p6slite.model.xmlconfig.PeopleDetectV1;

import java.util.ArrayList;

public class LowPowerCustomTimeActivity extends AlarmCustomTimeActivity {
    @Override
    public void setUpView() {
        super.setUpView();
        // The holder is filled only after the base setup, so any earlier call to getSchedTimeList
        // takes its fallback branch.
        PeopleDetectV1 info = (PeopleDetectV1) getIntent().getSerializableExtra("info");
        viewModel.peopleDetectV1.setValue(info);
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        // Prefers the holder; otherwise it reads the same "info" extra directly, which must then
        // be present or the field access fails.
        if (viewModel.peopleDetectV1.getValue() != null) {
            return viewModel.peopleDetectV1.getValue().schedTimeSlotBean.schedTimeSlotList;
        } else {
            PeopleDetectV1 info = (PeopleDetectV1) getIntent().getSerializableExtra("info");
            return info.schedTimeSlotBean.schedTimeSlotList;
        }
    }

    @Override
    public void setUpListeners() {
        tv_add.setOnClickListener(v -> {
            // With exactly one custom period, the add button opens the edit screen on that entry
            // (position 0, request code 52) instead of the add screen (request code 51).
            if (list.size() == 1) {
                Intent intent = new Intent(this, CustomEditTimePeriodActivity.class);
                intent.putParcelableArrayListExtra("header", header);
                intent.putParcelableArrayListExtra("list", list);
                intent.putExtra("position", 0);
                intent.putExtra("LowPower", true);
                intent.putExtra("WhiteToolbar", isWhiteToolbar);
                startActivityForResult(intent, 52);
            } else {
                Intent intent = new Intent(this, CustomAddTimePeriodActivity.class);
                intent.putParcelableArrayListExtra("header", header);
                intent.putParcelableArrayListExtra("list", list);
                intent.putExtra("LowPower", true);
                intent.putExtra("WhiteToolbar", isWhiteToolbar);
                startActivityForResult(intent, 51);
            }
        });
    }

    @Override
    protected CustomDetectionTimeAdapter.CustomDetectionCallback getAdapter() {
        return new LowPowerCallback();
    }

    /**
     * Replaces the base callback's delete and switch handling so that removing or turning off a
     * period re-enables the first header entry.
     */
    class LowPowerCallback extends CustomCallback {

        @Override
        public void delete(SchedTimeSlotList.SchedTimeSlot alarmTimeScheduleBean) {
            ArrayList<SchedTimeSlotList.SchedTimeSlot> combineList = new ArrayList<>();
            combineList.addAll(header);
            combineList.addAll(list);
            // remove drops the first element equal to the given slot, so the combined size shrinks
            // by one only when it matches.
            combineList.remove(alarmTimeScheduleBean);
            boolean notSet = true;

            // Removing the active period falls back to the first header entry
            if (alarmTimeScheduleBean.Enable) {
                // header.get(0) is the same object already added to combineList, so this flag
                // change is carried into the write; header must hold at least one entry here.
                header.get(0).Enable = true;
                notSet = false;
            }

            // Pad the list back to four slots
            if (combineList.size() < 4) {
                for (int i = combineList.size(); i < 4; i++) {
                    // Filler slots get ID i + 1, are disabled, run 00:00 to 00:00 and use the
                    // string "0000000". For example, 1 header slot plus 2 list slots, minus the
                    // deleted one, leaves 2, so IDs 3 and 4 are appended.
                    SchedTimeSlotList.SchedTimeSlot schedTimeSlot = new SchedTimeSlotList.SchedTimeSlot(i + 1, false, "00:00", "00:00", "0000000");
                    combineList.add(schedTimeSlot);
                }
            }

            // Removing a disabled slot only hands the list to the view model's not-set method,
            // with no dialog. Removing the enabled one goes through deleteInfo, which also passes
            // the removed slot.
            if (notSet) {
                viewModel.putPeopleDetectV1TimeNotSet(combineList);
            } else {
                deleteInfo(combineList, alarmTimeScheduleBean);
            }

        }

        @Override
        public void switchTime(SchedTimeSlotList.SchedTimeSlot alarmTimeScheduleBean) {
            ArrayList<SchedTimeSlotList.SchedTimeSlot> combineList = new ArrayList<>();
            for (int i = 0; i < header.size(); i++) {
                SchedTimeSlotList.SchedTimeSlot schedTimeSlot = header.get(i);
                // Header entry 0 takes the opposite of the tapped slot's Enable flag, and every
                // other header entry is switched off.
                if (i == 0 && !alarmTimeScheduleBean.Enable) {
                    schedTimeSlot.Enable = true;
                } else {
                    schedTimeSlot.Enable = false;
                }
            }
            // List slots with a different ID are switched off, while the tapped slot keeps its
            // flag. Tapping an enabled list slot leaves it as the only enabled one; tapping a
            // disabled one leaves only header entry 0 enabled.
            for (SchedTimeSlotList.SchedTimeSlot schedTimeSlot : list) {
                if (schedTimeSlot.ID != alarmTimeScheduleBean.ID) {
                    schedTimeSlot.Enable = false;
                }
            }
            combineList.addAll(header);
            combineList.addAll(list);

            updateInfo(combineList);
        }
    }

    /**
     * deleteInfo and updateInfo both show the common dialog and then write the combined slots to
     * the device through the view model.
     */
    @Override
    protected void deleteInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> filterInfo, SchedTimeSlotList.SchedTimeSlot alarmTimeScheduleBean) {
        showCommonDialog();
        viewModel.putPeopleDetectV1Time(mCmdManager, mDid, mCmdHandler, filterInfo, alarmTimeScheduleBean);
    }

    @Override
    protected void updateInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> combineList) {
        showCommonDialog();
        viewModel.putPeopleDetectV1Time(mCmdManager, mDid, mCmdHandler, combineList);
    }

    /**
     * Returns the holder's configuration under "info" with RESULT_OK; LowPowerDetectTimeActivity
     * reads it under its request code 305.
     */
    @Override
    protected void saveFinish() {
        Intent intent = new Intent();
        intent.putExtra("info", viewModel.peopleDetectV1.getValue());
        setResult(RESULT_OK, intent);
        finish();
    }
}
