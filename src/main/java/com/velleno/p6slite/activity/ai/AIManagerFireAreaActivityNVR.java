/*
 * Fire-area screen for NVR channels. It rebuilds the overlay buttons down to the area and target
 * switches, and shows the target switch only when the AI capability fetched by transfer for
 * mChannel supports fire detection. The polygon is sent with putTransfer to
 * "/System/FireDetectCfgInfo" instead of through a direct command.
 */
package com.velleno.p6slite.activity.ai;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.AiCapCallback;
import com.velleno.p6slite.model.AlarmOverlayInfo;
import com.velleno.p6slite.model.FireDetectInfo;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.utils.UIUtils;

public class AIManagerFireAreaActivityNVR extends AIManagerFireAreaActivity {

    @Override
    protected void resetOverlayBtn() {
        tvTips.setText(R.string.ai_qy_detect_area_tip4);
        // Clearing first and then re-adding leaves only these two switches, alert before target.
        btnLayout.removeAllViews();
        btnLayout.addView(svAlert);
        btnLayout.addView(svTarget);
        svAlert.setName(getString(R.string.show_checking_area));
    }

    @Override
    protected void initTargetBox(boolean enableOverlayHuman, AlarmOverlayInfo info) {
        DeviceCapManager.INSTANCE.getAiCapByTransfer(mDid, mChannel, mCmdManager, mCmdHandler, new AiCapCallback() {
            @Override
            public void onSuccess(AiCap cap) {
                if (cap.smartDetect.fireDetect.support) {
                    UIUtils.setVisibility(svTarget, true);
                    // The switch shows on if either stream overlay is on; for example, main true
                    // and sub false shows it checked.
                    boolean selected = info.MainStreamFireOverlay || info.SubStreamFireOverlay;
                    svTarget.setChecked(selected);
                    svTarget.setOnSwitchClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The new value is the opposite of the current switch state, and both
                            // streams are set to it, so a mixed main/sub state collapses to one
                            // value before updateNvr sends info.
                            boolean checked = !svTarget.isChecked();
                            showCommonDialog();
                            info.MainStreamFireOverlay = checked;
                            info.SubStreamFireOverlay = checked;
                            updateNvr(svTarget, info, checked);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void savePolygonArea(FireDetectInfo fireDetectInfo) {
        String xml = PutXMLString.getFireDetectXml(fireDetectInfo);
        putTransfer("/System/FireDetectCfgInfo", xml);
    }
}
