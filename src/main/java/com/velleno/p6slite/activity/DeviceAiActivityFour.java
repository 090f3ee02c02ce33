/*
 * Reuses DeviceAIActivity and only changes what is shown: the area switch is relabelled as an
 * electric fence, and the off-duty query row is always hidden.
 */
package com.velleno.p6slite.activity;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.view.component.SwitchView;

public class DeviceAiActivityFour extends DeviceAIActivity {
    @Override
    protected void initSwitch() {
        super.initSwitch();
        cslArea.setSwitchName(R.string.electric_fence);
    }

    @Override
    protected void updatePeopleUI() {
        super.updatePeopleUI();
        // When the device reports SmartDetect 0, the people sub-rows are hidden and the
        // people-track switch loses its checked-change listener, so toggling it runs no listener.
        if (mDeviceCap != null) {
            if (mDeviceCap.SmartDetect == 0) {
                mPeopleSensitiveArrow.setVisibility(View.GONE);
                mPeopleNursingArrow.setVisibility(View.GONE);
                mPeopleTimeArrow.setVisibility(View.GONE);
                mPeopleCorrectionArrow.setVisibility(View.GONE);
                mTrackLightArrow.setVisibility(View.GONE);
                ((SwitchView) cslPeopleTrack.findViewById(R.id.collapsible_switch_layout_switch_view)).setOnCheckedChangeListener(null);
            }
        }
    }

    @Override
    protected void updateOffDutyAlarmQueryUI() {
        // super is not called, so hiding the row is the only thing this update does.
        mOffDutyQueryArrow.setVisibility(View.GONE);
    }

}
