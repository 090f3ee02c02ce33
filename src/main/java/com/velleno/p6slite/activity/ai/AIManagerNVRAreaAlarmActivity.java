/*
 * Lets the user edit an NVR channel's electronic-fence detection area and its alarm options, and
 * sends each change to the device as soon as it is made. The fence config arrives as the
 * "Electronic" intent extra and is held in electronicInfo, which every edit handler changes in
 * place. After a change, a handler calls initView to refresh the rows and then updateData to send
 * the whole config as XML. The endpoint and XML builder are chosen from the fence version in
 * mAiCap. On leaving, the edited object is returned to the caller under the same extra key.
 */
package com.velleno.p6slite.activity.ai;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.ElectronicDenceUIDesignCfgInfo;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.popupwindow.EditViewPopupWindows;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;
import com.velleno.p6slite.view.polygon.Point;

import java.util.ArrayList;
import java.util.List;

public class AIManagerNVRAreaAlarmActivity extends BaseAIManagerAreaActivity {

    /**
     * Fence config shared by all handlers and serialized by updateData. When it is null, initView
     * and updateData return without doing anything.
     */
    protected ElectronicDenceUIDesignCfgInfo electronicInfo;

    @Override
    protected void resetOverlayBtn() {
        super.resetOverlayBtn();
        tvTips.setText(R.string.ai_qy_detect_area_tip4);
    }

    @Override
    protected void initOtherData() {
        setCommonTitle(getString(R.string.detect_area_setting));
        // The key "Electronic" is the same one that clickLeft and onBackPressed use to hand the
        // edited object back.
        electronicInfo = (ElectronicDenceUIDesignCfgInfo) getIntent().getSerializableExtra("Electronic");
        initView();
    }

    /**
     * Maps the string codes in electronicInfo to row labels and visibility. It is re-run after
     * each edit so the screen matches the model.
     */
    private void initView() {
        if (electronicInfo != null) {
            aiAreaSceneMode.setName(getString(R.string.ai_alarm_mode));
            aiAreaInvasionTime.setVisibility(View.VISIBLE);
            // An unrecognised alarm mode shows the direction row, hides the time row and is
            // labelled as intrusion direction. For example, "ByPosition" hides only the direction
            // row.
            switch (electronicInfo.alarmMode) {
                case "ByDirection":
                    aiAreaInvasionDirection.setVisibility(View.VISIBLE);
                    aiAreaSceneMode.setValue(getString(R.string.ai_alarm_direction));
                    break;
                case "ByPosition":
                    aiAreaInvasionDirection.setVisibility(View.GONE);
                    aiAreaSceneMode.setValue(getString(R.string.ai_alarm_area));
                    break;
                default:
                    aiAreaInvasionDirection.setVisibility(View.VISIBLE);
                    aiAreaInvasionTime.setVisibility(View.GONE);
                    aiAreaSceneMode.setValue(getString(R.string.intrusion_direction));
                    break;
            }
            // "outAndin" and any unknown value both show the bidirectional label.
            switch (electronicInfo.detectDirection) {
                case "in":
                    aiAreaInvasionDirection.setValue(getString(R.string.entry_trigger));
                    break;
                case "out":
                    aiAreaInvasionDirection.setValue(getString(R.string.leave_trigger));
                    break;
                case "outAndin":
                default:
                    aiAreaInvasionDirection.setValue(getString(R.string.bidirectional_trigger));
                    break;
            }
            // The range hint matches the 600 upper bound checked in showInvasionTimeDialog.
            aiAreaInvasionTime.setExtra("(0~600s)");
            aiAreaInvasionTime.setValue(electronicInfo.intrusionDuration+"s");
            // Unknown targets fall back to the people label, the same as "human".
            switch (electronicInfo.detectTarget) {
                case "human":
                    aiAreaDetectionTarget.setValue(getString(R.string.record_mode_people));
                    break;
                case "car":
                    aiAreaDetectionTarget.setValue(getString(R.string.car_mode));
                    break;
                case "humanAndcar":
                    aiAreaDetectionTarget.setValue(getString(R.string.human_and_car_mode));
                    break;
                default:
                    aiAreaDetectionTarget.setValue(getString(R.string.record_mode_people));
                    break;
            }
        }
    }

    /**
     * Copies the stored fence points into PolygonConfig point beans for the drag view. Nothing is
     * drawn when the list is null or when no point has a positive coordinate, for example when
     * both points are (0,0).
     */
    @Override
    protected void initArea() {
        if (electronicInfo.polygon.point == null || isNoPoint(electronicInfo.polygon.point)) {
            return;
        }
        List<PolygonConfig.PointBean> list = new ArrayList<>();
        for (ElectronicDenceUIDesignCfgInfo.PolygonBean.PointBean pointBean : electronicInfo.polygon.point) {
            PolygonConfig.PointBean bean = new PolygonConfig.PointBean();
            bean.PosX = pointBean.posX;
            bean.PosY = pointBean.posY;
            list.add(bean);
        }
        polygonDragView.initPoints(list);
    }

    /**
     * Returns false at the first point with a positive X or Y. An empty list returns true.
     */
    private boolean isNoPoint(List<ElectronicDenceUIDesignCfgInfo.PolygonBean.PointBean> points) {
        for (ElectronicDenceUIDesignCfgInfo.PolygonBean.PointBean point : points) {
            if (point.posX > 0 || point.posY > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears both the view and the model's point list, then sends the now empty area to the device
     * right away.
     */
    @Override
    protected void clearArea() {
        polygonDragView.clear();
        if (electronicInfo != null && electronicInfo.polygon != null) {
            electronicInfo.polygon.point = null;
        }
        updateData();
    }

    /**
     * A null result from getAllPoint is reported as an overlapping area. At least 3 points are
     * needed before anything is stored.
     */
    @Override
    protected void saveArea() {
        List<Point> points = polygonDragView.getAllPoint();
        if (points == null) {
            showToast(R.string.area_overlap);
            return;
        }
        if (points.size() < 3) {
            showToast(R.string.zone_arming_point_suppor_3);
            return;
        }
        if (electronicInfo != null && electronicInfo.polygon != null) {
            // Reuses the existing list when there is one, clearing and refilling it instead of
            // replacing it.
            if (electronicInfo.polygon.point == null) {
                electronicInfo.polygon.point = new ArrayList<>();
            } else {
                electronicInfo.polygon.point.clear();
            }
            // Point ids are string indexes "0", "1" and so on, and view coordinates are cut down
            // to int.
            for (int i = 0; i < points.size(); i++) {
                ElectronicDenceUIDesignCfgInfo.PolygonBean.PointBean pointBean = new ElectronicDenceUIDesignCfgInfo.PolygonBean.PointBean();
                pointBean.posX = (int) points.get(i).getX();
                pointBean.posY = (int) points.get(i).getY();
                pointBean.id = "" + i;
                electronicInfo.polygon.point.add(pointBean);
            }
            updateData();
        }
    }

    /**
     * Shows the progress dialog, which both callbacks dismiss. A fence version of 2 selects the V2
     * XML builder and the V2 path. Any other version, or missing capability data, uses the plain
     * endpoint.
     */
    protected void updateData() {
        if (electronicInfo == null) {
            return;
        }
        showCommonDialog();
        String xml;
        String path;
        if (mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2) {
            xml = PutXMLString.putElectronicInfoXMLV2(electronicInfo);
            path = "/System/ElectronicDenceUIDesignCfgV2";
        } else {
            xml = PutXMLString.putElectronicInfoXML(electronicInfo);
            path = "/System/ElectronicDenceUIDesignCfg";
        }
        NVRTransfer.put(mCmdManager, mDid, mChannel, path, xml, new TransferPutCallback(mCmdHandler) {

            @Override
            public void onTransferSuccess(Intent data) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            public void onTransferFailed(int code) {
                dismissCommonDialog();
                // -1001: request timed out
                if (code == -1001) {
                    showToast(R.string.request_timeout);
                    return;
                }
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    /**
     * Position 0 means "ByDirection" and any other position means "ByPosition", following the list
     * order in showSceneModeDialog.
     */
    @Override
    protected void onSaveSceneMode(int pos) {
        if (pos == 0) {
            electronicInfo.alarmMode = "ByDirection";
        } else {
            electronicInfo.alarmMode = "ByPosition";
        }
        initView();
        updateData();
    }

    @Override
    protected int getMaxAreaPoint() {
        return 8;
    }

    /**
     * Position 0 maps to "outAndin", 1 maps to "in", and any other position maps to "out".
     */
    @Override
    protected void onInvasionDirection(int pos) {
        if (pos == 0) {
            electronicInfo.detectDirection = "outAndin";
        } else if (pos == 1) {
            electronicInfo.detectDirection = "in";
        } else {
            electronicInfo.detectDirection = "out";
        }
        initView();
        updateData();
    }

    @Override
    protected void onInvasionTime(int pos) {
        // The position is zero-based, so position 2 stores 3 seconds.
        electronicInfo.intrusionDuration = pos + 1;
        initView();
        updateData();
    }

    @Override
    protected void onDetection(String str) {
        // The string is stored as given. Values other than "human", "car" and "humanAndcar"
        // display the people label.
        electronicInfo.detectTarget = str;
        initView();
        updateData();
    }

    @Override
    protected void showInvasionTimeDialog() {
        // Lets the user type the duration directly. Input type 2 is the numeric text class, and
        // the limit of 3 digits allows at most 999 before the range check.
        EditViewPopupWindows dialog = new EditViewPopupWindows(mContext, aiAreaSceneMode);
        dialog.setTitle(getString(R.string.intrusion_time));
        dialog.setTips(getString(R.string.intrusion_time_range));
        dialog.setValue("" + electronicInfo.intrusionDuration);
        dialog.setInputType(2);
        dialog.setMaxLength(3);
        dialog.setCallback(new EditViewPopupWindows.OnEditViewCallback() {
            @Override
            public void onEditView(String s) {
                int time;
                try {
                    // Text that cannot be parsed is rejected with the range toast, and the model
                    // is left unchanged.
                    time = Integer.parseInt(s);
                } catch (Exception e) {
                    showToast(getString(R.string.intrusion_time_range));
                    return;
                }
                // Values above 600 are rejected the same way.
                if (time > 600) {
                    showToast(getString(R.string.intrusion_time_range));
                    return;
                }
                electronicInfo.intrusionDuration = time;
                // Updates only the time row directly rather than calling initView.
                aiAreaInvasionTime.setValue(time + "s");
                updateData();
            }
        });
        dialog.show();
    }

    /**
     * Sets the result before finishing, so the caller gets the edited config even though each
     * change was already sent.
     */
    @Override
    protected void clickLeft() {
        Intent intent = new Intent();
        intent.putExtra("Electronic", electronicInfo);
        setResult(Activity.RESULT_OK, intent);
        super.clickLeft();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("Electronic", electronicInfo);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * The entry order here sets the position that onSaveSceneMode maps to an alarm mode.
     */
    @Override
    protected void showSceneModeDialog() {
        List<SelectBean> list = new ArrayList<>();
        list.add(new SelectBean(getString(R.string.ai_alarm_direction), false));
        list.add(new SelectBean(getString(R.string.ai_alarm_area), false));
        SelectPopupWindow dialog = new SelectPopupWindow(mContext, aiAreaSceneMode);
        dialog.setList(false, list);
        dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int pos) {
                dialog.dismissPopupWindow();
                onSaveSceneMode(pos);
            }
        });
        dialog.show();
    }
}
