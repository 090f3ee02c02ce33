/*
 * Passenger-flow statistics area screen. The user draws a 4-point polygon over the preview and
 * toggles the area, target-box and statistics overlays. All of them are stored in a
 * PassengerFlowInfo received through the "passenger_flow_info" intent extra. Each area save and
 * switch change serialises the whole info with getPassengerFlowXml and sends it with
 * CmdPassengerFlowStatistics, where status code "0" counts as success. initArea needs mAreaView,
 * so getAreaView must run first. setBackResult returns the edited info to the caller.
 */
package com.velleno.p6slite.activity.ai;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.system.CmdPassengerFlowStatistics;
import com.velleno.p6slite.fragment.regional.aiot.BaseDetectionAreaActivityAIOT;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.AiCapCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.PassengerFlowInfo;
import com.velleno.p6slite.model.PolygonBean;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.component.SwitchView;
import com.velleno.p6slite.view.polygon.Point;
import com.velleno.p6slite.view.polygon.PolygonDragArrowView;

import java.util.ArrayList;
import java.util.List;

public class AIManagerPassengerAreaActivity extends BaseDetectionAreaActivityAIOT {

    /**
     * Looked up in resetOverlayBtn; it is shown only when the statistics capability allows it.
     */
    protected SwitchView svStatistics;
    /**
     * Stays null when the intent has no "passenger_flow_info" extra.
     */
    protected PassengerFlowInfo mPassengerInfo;
    protected PolygonDragArrowView mAreaView;

    @Override
    protected View getAreaView() {
        mAreaView = new PolygonDragArrowView(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The point limit comes from getMaxPoint so that subclasses can change it.
        mAreaView.setMaxPoint(getMaxPoint());
        mAreaView.setLayoutParams(layoutParams);
        return mAreaView;
    }

    @Override
    protected void initArea() {
        mPassengerInfo = (PassengerFlowInfo) getIntent().getSerializableExtra("passenger_flow_info");
        // Without the extra, the polygon view is left empty.
        if (mPassengerInfo == null) return;
        mAreaView.initPoints(getPoints());
    }

    /**
     * Converts the device's PolygonBean points to the PolygonConfig points the view takes.
     * Coordinates are copied unchanged, so posX 100, posY 50 becomes PosX 100, PosY 50. Returns
     * null when there is no polygon, no point list, or CommonUtils.isNoPoint reports no points.
     */
    private List<PolygonConfig.PointBean> getPoints() {
        if (mPassengerInfo.polygon == null || mPassengerInfo.polygon.points == null) {
            return null;
        }
        if (CommonUtils.isNoPoint(mPassengerInfo.polygon.points)) {
            return null;
        }
        List<PolygonConfig.PointBean> result = new ArrayList<>();
        for (PolygonBean.PointBean pointBean : mPassengerInfo.polygon.points) {
            PolygonConfig.PointBean point = new PolygonConfig.PointBean();
            point.PosX = pointBean.posX;
            point.PosY = pointBean.posY;
            result.add(point);
        }
        return result;
    }

    @Override
    protected void initOverlay() {
        super.initOverlay();
        DeviceCapManager.INSTANCE.getAiCap(mDid, mCmdManager, mCmdHandler, new AiCapCallback() {
            @Override
            public void onSuccess(AiCap cap) {
                // Each switch is visible only when its capability flag equals 1. The switches are
                // then filled from mPassengerInfo.
                UIUtils.setVisibility(svAlert, cap.smartDetect.passengerFlowStatics.overlayArea == 1);
                UIUtils.setVisibility(svTarget, cap.smartDetect.passengerFlowStatics.overlayObject == 1);
                initAiOverlayInfo();
            }
        });
    }

    @Override
    protected void resetOverlayBtn() {
        svStatistics = findViewById(R.id.show_statics_box);
        // Clearing first keeps each switch in the row only once, in the order alert, target,
        // statistics.
        btnLayout.removeAllViews();
        btnLayout.addView(svAlert);
        btnLayout.addView(svTarget);
        btnLayout.addView(svStatistics);
        svAlert.setName(getString(R.string.show_checking_area));
    }

    @Override
    protected void initAiOverlayInfo() {
        super.initAiOverlayInfo();
        // Only "true", in any letter case, turns the switch on; any other value, including null,
        // leaves it off.
        boolean detectArea = "true".equalsIgnoreCase(mPassengerInfo.detectArea);
        svAlert.setChecked(detectArea);
        svAlert.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the inverse of the shown one. The model field changes at once,
                // but the switch moves only after the device accepts, and the field keeps the new
                // value even when the save fails.
                boolean checked = !svAlert.isChecked();
                mPassengerInfo.detectArea = "" + checked;
                saveSwitch(svAlert, mPassengerInfo, checked);
            }
        });

        boolean isShowTarget = "true".equalsIgnoreCase(mPassengerInfo.targetFrame);
        svTarget.setChecked(isShowTarget);
        svTarget.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = !svTarget.isChecked();
                mPassengerInfo.targetFrame = "" + checked;
                saveSwitch(svTarget, mPassengerInfo, checked);
            }
        });
        // Handled apart because the statistics switch depends on its own capability check.
        initStatisticsSwitch();
    }

    protected void initStatisticsSwitch() {
        DeviceCapManager.INSTANCE.getAiCap(mDid, mCmdManager, mCmdHandler, new AiCapCallback() {
            @Override
            public void onSuccess(AiCap cap) {
                // When the flag is not 1 the switch keeps whatever visibility the layout gives it.
                if (cap.smartDetect.passengerFlowStatics.overlayStatics == 1) {
                    showStatisticsSwitch();
                }
            }
        });
    }

    protected void showStatisticsSwitch() {
        UIUtils.setVisibility(svStatistics, true);
        boolean statistics = "true".equalsIgnoreCase(mPassengerInfo.statisticalResults);
        svStatistics.setChecked(statistics);
        svStatistics.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = !svStatistics.isChecked();
                mPassengerInfo.statisticalResults = "" + checked;
                saveSwitch(svStatistics, mPassengerInfo, checked);
            }
        });
    }

    /**
     * Does nothing for null info. Otherwise it shows the dialog and sends the full config, not
     * just the toggled field.
     */
    protected void saveSwitch(final SwitchView v, PassengerFlowInfo info, final boolean isChecked) {
        if (info == null) return;
        showCommonDialog();
        String xml = PutXMLString.getPassengerFlowXml(info, false);
        CmdPassengerFlowStatistics instance = new CmdPassengerFlowStatistics(mCmdManager);
        instance.setPassengerFlowStatisticsUIDesignCfg(mDid, xml, new ResponseStatusCallback(mCmdHandler) {

            @Override
            public boolean onSuccess(RESPONSESTATUS responsestatus, Intent devIntent) {
                // "0" counts as success and updates the switch. Any other code, or null, calls
                // saveFailed and leaves the switch as it was.
                if (TextUtils.equals("0", responsestatus.statusCode)) {
                    saveSuccess();
                    v.setChecked(isChecked);
                } else {
                    saveFailed();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                saveFailed();
            }
        });
    }

    @Override
    protected void clearArea() {
        // The view and the model points are both emptied before saving, so an empty polygon is
        // sent. This requires polygon to be non-null.
        mAreaView.clear();
        mPassengerInfo.polygon.points.clear();
        savePolygonArea(mPassengerInfo);
    }

    @Override
    protected void saveArea() {
        if (mPassengerInfo == null) return;
        List<Point> area = mAreaView.getAllPoint();
        // A null point list from the view is reported as an overlapping area.
        if (area == null) {
            showToast(R.string.area_overlap);
            return;
        }
        // Exactly 4 points are required, so a 3-point shape is rejected and nothing is saved.
        if (area.size() != 4) {
            showToast(R.string.zone_arming_point_support_4);
            return;
        }
        if (mPassengerInfo.polygon.points == null) {
            mPassengerInfo.polygon.points = new ArrayList<>();
        } else {
            mPassengerInfo.polygon.points.clear();
        }
        // Points get ids 0 to 3 in the view's order, and coordinates are cut to int, so 120.7
        // becomes 120.
        for (int i = 0; i < area.size(); i++) {
            Point point = area.get(i);
            LogUtils.e("rzk", point.toString());
            PolygonBean.PointBean pointBean = new PolygonBean.PointBean();
            pointBean.id = i;
            pointBean.posX = (int) point.getX();
            pointBean.posY = (int) point.getY();
            mPassengerInfo.polygon.points.add(pointBean);
        }
        savePolygonArea(mPassengerInfo);
    }

    /**
     * Sends the same XML as saveSwitch but touches no switch. Subclasses override it to change the
     * transport.
     */
    protected void savePolygonArea(PassengerFlowInfo info) {
        showCommonDialog();
        String xml = PutXMLString.getPassengerFlowXml(info, false);
        CmdPassengerFlowStatistics instance = new CmdPassengerFlowStatistics(mCmdManager);
        instance.setPassengerFlowStatisticsUIDesignCfg(mDid, xml, new ResponseStatusCallback(mCmdHandler) {

            @Override
            public boolean onSuccess(RESPONSESTATUS responsestatus, Intent devIntent) {
                if (TextUtils.equals("0", responsestatus.statusCode)) {
                    saveSuccess();
                } else {
                    saveFailed();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                saveFailed();
            }
        });
    }

    @Override
    protected void setBackResult() {
        Intent intent = new Intent();
        // Returned under the same key it came in with, including any unsaved edits made here.
        intent.putExtra("passenger_flow_info", mPassengerInfo);
        setResult(RESULT_OK, intent);
    }

    /**
     * saveArea checks for exactly 4 points on its own, so raising this alone lets the view take
     * more points than a save accepts.
     */
    protected int getMaxPoint() {
        return 4;
    }
}
