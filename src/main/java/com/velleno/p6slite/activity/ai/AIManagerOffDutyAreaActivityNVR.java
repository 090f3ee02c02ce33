/*
 * Off-duty area screen for NVR channels. It limits the drawn polygon to 8 points and shows the
 * off-duty time in seconds with a 0 to 600 range hint. A numeric popup edits that time. Each
 * accepted time edit and each area save serialises the whole OffDutyDetectUIDesignCfg to XML and
 * sends it through putTransfer to /System/OffDutyDetectUIDesignCfg.
 */
package com.velleno.p6slite.activity.ai;

import android.text.InputType;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.OffDutyDetectUIDesignCfg;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.popupwindow.EditViewPopupWindows;
import com.velleno.p6slite.view.polygon.Point;

import java.util.List;

public class AIManagerOffDutyAreaActivityNVR extends AIManagerOffDutyAreaActivity {

    @Override
    protected void resetOverlayBtn() {
        super.resetOverlayBtn();
        tvTips.setText(R.string.ai_qy_detect_area_tip4);
    }

    @Override
    protected void initOffDutyTime() {
        avOffDutyTime.setExtra("(0~600s)");
        // Without loaded info only the range hint is shown, with no value.
        if (mOffDutyInfo != null) {
            avOffDutyTime.setValue(mOffDutyInfo.offDutyTime + "s");
        }
    }

    @Override
    protected void showOffDutyTimePopup() {
        EditViewPopupWindows popupWindows = new EditViewPopupWindows(mContext, avOffDutyTime);
        popupWindows.setTitle(getString(R.string.leave_time));
        popupWindows.setTips(getString(R.string.off_duty_time_tips));
        // Unlike initOffDutyTime, this reads mOffDutyInfo without a null check, so the info must
        // be loaded before the popup opens.
        popupWindows.setValue(mOffDutyInfo.offDutyTime + "");
        popupWindows.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Number-only input with at most 3 characters allows 0 to 999, so 601 to 999 must still be
        // rejected below.
        popupWindows.setMaxLength(3);
        popupWindows.setCallback(new EditViewPopupWindows.OnEditViewCallback() {
            @Override
            public void onEditView(String value) {
                int time;
                try {
                    // Empty or non-numeric text fails parsing and shows the range tip without
                    // saving.
                    time = Integer.parseInt(value);
                } catch (Exception e) {
                    showToast(R.string.off_duty_time_tips);
                    return;
                }
                // Only the upper bound is checked here: "650" is rejected and "600" is accepted.
                if (time > 600) {
                    showToast(R.string.off_duty_time_tips);
                    return;
                }
                // The value is stored and saved before the label changes, and the label shows it
                // whatever the save outcome.
                mOffDutyInfo.offDutyTime = time;
                savePolygonArea(mOffDutyInfo);
                avOffDutyTime.setValue(time + "s");
            }
        });
        popupWindows.show();
    }

    @Override
    protected void savePolygonArea(final OffDutyDetectUIDesignCfg offDutyInfo) {
        mChannel = getIntent().getIntExtra("channel", 1);
        putTransfer("/System/OffDutyDetectUIDesignCfg", PutXMLString.putOffDutyDetectUIDesignCfg(offDutyInfo));
    }

    @Override
    protected int getMaxPoint() {
        return 8;
    }

    @Override
    protected boolean showH695AIToast(List<Point> points) {
        return false;
    }
}
