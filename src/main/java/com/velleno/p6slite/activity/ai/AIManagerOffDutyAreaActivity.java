/*
 * Edits a device's off-duty detection area, its overlay switches and its off-duty time, saving
 * each change straight away. The config arrives as the "off_duty_info" intent extra and is held in
 * mOffDutyInfo. Area, switch and time edits each serialize the whole object with PutXMLString and
 * send it through CmdOffDutyDetectUIDesignCfg. A status code of "0" counts as success, while any
 * other status or a timeout calls saveFailed. setBackResult hands the edited object back to the
 * caller.
 */
package com.velleno.p6slite.activity.ai;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.system.CmdOffDutyDetectUIDesignCfg;
import com.velleno.p6slite.fragment.regional.aiot.BaseDetectionAreaActivityAIOT;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.AiCapCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.OffDutyDetectUIDesignCfg;
import com.velleno.p6slite.model.PolygonBean;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SwitchView;
import com.velleno.p6slite.view.polygon.Point;
import com.velleno.p6slite.view.polygon.PolygonDragView;

import java.util.ArrayList;
import java.util.List;

public class AIManagerOffDutyAreaActivity extends BaseDetectionAreaActivityAIOT {
    /**
     * Config shared by all handlers. Every save sends this whole object, not just the field that
     * changed.
     */
    protected OffDutyDetectUIDesignCfg mOffDutyInfo;
    /**
     * Created in getAreaView and used afterwards for loading, reading and clearing points.
     */
    protected PolygonDragView mAreaView;
    protected ViewGroup llOffDutyTime;
    /**
     * Off-duty time row, inflated in addOtherView.
     */
    protected ArrowView avOffDutyTime;

    @Override
    public void setUpListeners() {
        // Read before delegating to the base, so the object is in place before the base setup
        // runs.
        mOffDutyInfo = (OffDutyDetectUIDesignCfg) getIntent().getSerializableExtra("off_duty_info");
        super.setUpListeners();
    }

    @Override
    protected void initOverlay() {
        super.initOverlay();
        // Capabilities arrive asynchronously. Each overlay switch is shown only when its flag
        // equals 1, and the switches are bound to the config only after this success callback.
        DeviceCapManager.INSTANCE.getAiCap(mDid, mCmdManager, mCmdHandler, new AiCapCallback() {
            @Override
            public void onSuccess(AiCap aiCap) {
                UIUtils.setVisibility(svAlert,aiCap.smartDetect.offDutyDetect.overlayArea == 1);
                UIUtils.setVisibility(svTarget,aiCap.smartDetect.offDutyDetect.overlayObject == 1);
                initAiOverlayInfo();
            }
        });
    }

    @Override
    protected View getAreaView() {
        // Builds the polygon view to fill its parent and caps its points with getMaxPoint, which
        // subclasses can override.
        mAreaView = new PolygonDragView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        mAreaView.setMaxPoint(getMaxPoint());
        mAreaView.setLayoutParams(params);
        return mAreaView;
    }

    @Override
    protected void initArea() {
        if(mOffDutyInfo == null) {
            return;
        }
        // getPoints may return null, and that null is passed to initPoints as is.
        mAreaView.initPoints(getPoints());
    }

    /**
     * Returns null when the polygon or its point list is missing, or when no point has a positive
     * coordinate. Otherwise it converts each point into a PolygonConfig bean.
     */
    private List<PolygonConfig.PointBean> getPoints() {
        if((mOffDutyInfo.polygon == null) || (mOffDutyInfo.polygon.points == null)) {
            return null;
        }
        if(isNoPoint(mOffDutyInfo.polygon.points)) {
            return null;
        }
        List<PolygonConfig.PointBean> list = new ArrayList<>();
        for (PolygonBean.PointBean pointBean : mOffDutyInfo.polygon.points) {
            PolygonConfig.PointBean bean = new PolygonConfig.PointBean();
            bean.PosX = pointBean.posX;
            bean.PosY = pointBean.posY;
            list.add(bean);
        }
        return list;
    }

    /**
     * Stops at the first point with a positive X or Y. An empty list counts as having no points.
     */
    private boolean isNoPoint(List<PolygonBean.PointBean> points) {
        for (PolygonBean.PointBean point : points) {
            if(point.posX > 0 || point.posY > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Empties the point list in place, then sends the config with no area.
     */
    @Override
    protected void clearArea() {
        mAreaView.clear();
        mOffDutyInfo.polygon.points.clear();
        savePolygonArea(mOffDutyInfo);
    }

    /**
     * Requires exactly 4 points and returns true once it has shown the toast, which tells the
     * caller to stop. For example, 3 points pass the earlier minimum check but are rejected here.
     */
    protected boolean showH695AIToast(List<Point> points) {
        if(points.size() != 4) {
            showToast(R.string.zone_arming_point_support_4);
            return true;
        }
        return false;
    }

    /**
     * Checks run in order: a null list is reported as an overlap, then fewer than 3 points, then
     * the exact count of 4.
     */
    @Override
    protected void saveArea() {
        if(mOffDutyInfo == null) {
            return;
        }

        List<Point> points = mAreaView.getAllPoint();

        if(points == null) {
            showToast(R.string.area_overlap);
            return;
        }

        if(points.size() < 3) {
            showToast(R.string.zone_arming_point_suppor_3);
            return;
        }

        if(showH695AIToast(points)) {
            return;
        }

        List<PolygonBean.PointBean> list = new ArrayList<>();

        // Builds a new list with integer ids 0 to n-1 and coordinates cut down to int, then
        // replaces the old list in the model.
        for(int i = 0; i< points.size(); i++) {

            Point point = points.get(i);

            LogUtils.e("rzk", point.toString());

            PolygonBean.PointBean pointBean = new PolygonBean.PointBean();
            pointBean.id = i;
            pointBean.posX = (int) point.getX();
            pointBean.posY = (int) point.getY();
            list.add(pointBean);
        }

        mOffDutyInfo.polygon.points = list;
        savePolygonArea(mOffDutyInfo);
    }

    /**
     * Sends the whole config with the fixed value 1 as the second argument. The progress dialog is
     * shown first, and saveSuccess or saveFailed closes out the request.
     */
    protected void savePolygonArea(OffDutyDetectUIDesignCfg xmlInfo) {
        showCommonDialog();
        String body = PutXMLString.putOffDutyDetectUIDesignCfg(xmlInfo);
        CmdOffDutyDetectUIDesignCfg offDutyDetectUIDesignCfg = new CmdOffDutyDetectUIDesignCfg(mCmdManager);
        offDutyDetectUIDesignCfg.putOffDutyDetectUIDesignCfg(mDid, 1,body,new ResponseStatusCallback(mCmdHandler) {

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                saveFailed();
            }

            @Override
            public boolean onSuccess(RESPONSESTATUS obj, Intent intent) {
                if (TextUtils.equals(obj.statusCode, "0")) {
                    saveSuccess();
                } else {
                    saveFailed();
                }
                return true;
            }
        });
    }

    /**
     * Default area point limit, used when the drag view is created.
     */
    protected int getMaxPoint() {
        return 4;
    }

    /**
     * Rebuilds the button row so it holds only the alert-area switch and the target switch.
     */
    @Override
    protected void resetOverlayBtn() {
        btnLayout.removeAllViews();
        btnLayout.addView(svAlert);
        btnLayout.addView(svTarget);
        svAlert.setName(getString(R.string.show_checking_area));
    }

    @Override
    protected void initAiOverlayInfo() {
        super.initAiOverlayInfo();
        // Any casing of "true" counts as on.
        boolean isAlert = "true".equalsIgnoreCase(mOffDutyInfo.warningFrame);
        svAlert.setChecked(isAlert);
        svAlert.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the opposite of what is shown now. It is written into the model
                // as "true" or "false" before the request is sent.
                boolean newAlert = !svAlert.isChecked();
                mOffDutyInfo.warningFrame = "" + newAlert;
                saveSwitch(svAlert, mOffDutyInfo, newAlert);
            }
        });

        boolean isTarget = "true".equalsIgnoreCase(mOffDutyInfo.targetFrame);
        svTarget.setChecked(isTarget);
        svTarget.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean newTarget = !svTarget.isChecked();
                mOffDutyInfo.targetFrame = "" + newTarget;
                saveSwitch(svTarget, mOffDutyInfo, newTarget);
            }
        });
    }

    /**
     * Sends the config, and changes the switch to mConfig only when the device answers with status
     * "0".
     */
    protected void saveSwitch(SwitchView switchView, OffDutyDetectUIDesignCfg xmlInfo, boolean mConfig) {
        if (xmlInfo == null) {
            return;
        }
        showCommonDialog();
        String body = PutXMLString.putOffDutyDetectUIDesignCfg(xmlInfo);
        CmdOffDutyDetectUIDesignCfg offDutyDetectUIDesignCfg = new CmdOffDutyDetectUIDesignCfg(mCmdManager);
        offDutyDetectUIDesignCfg.putOffDutyDetectUIDesignCfg(mDid, 1,body,new ResponseStatusCallback(mCmdHandler) {

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                saveFailed();
            }

            @Override
            public boolean onSuccess(RESPONSESTATUS obj, Intent intent) {
                if (TextUtils.equals(obj.statusCode, "0")) {
                    switchView.setChecked(mConfig);
                    saveSuccess();
                } else {
                    saveFailed();
                }
                return true;
            }
        });
    }


    @Override
    protected void addOtherView() {
        // Inflates the off-duty time row into flLayout and opens the picker when it is tapped.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_off_duty_time, null);
        flLayout.addView(view);
        avOffDutyTime = view.findViewById(R.id.off_duty_time_arrow_view);
        avOffDutyTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOffDutyTimePopup();
            }
        });
        bgRoundCorner();
        initOffDutyTime();
    }

    /**
     * offDutyTime is in seconds and is shown as whole minutes clamped to 1 to 30. For example, 90
     * s shows 1 minute, 0 s shows 1 and 3600 s shows 30.
     */
    protected void initOffDutyTime() {
        int min = (mOffDutyInfo.offDutyTime / 60);
        if (min < 1) {
            min = 1;
        } else if (min > 30) {
            min = 30;
        }
        if (mOffDutyInfo != null) {
            avOffDutyTime.setValue(min + getString(R.string.minutes));
        }
    }


    protected void showOffDutyTimePopup() {
        // The same clamping picks which entry starts out selected.
        int min = (mOffDutyInfo.offDutyTime / 60);
        if (min < 1) {
            min = 1;
        } else if (min > 30) {
            min = 30;
        }
        List<SelectBean> list = new ArrayList<>();
        // Offers 30 entries from 1 to 30 minutes, marking only the current value as selected.
        for (int i = 1; i <= 30; i++) {
            if (i == min) {
                list.add(new SelectBean(i + getString(R.string.minutes), true));
            } else {
                list.add(new SelectBean(i + getString(R.string.minutes), false));
            }
        }
        SelectPopupWindow dialog = new SelectPopupWindow(mContext, avOffDutyTime);
        dialog.setTitle(getString(R.string.leave_time));
        dialog.setList(true, list);
        dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int pos) {
                dialog.dismissPopupWindow();
                // The position is zero-based, so position 4 stores 300 seconds. The whole config
                // is then sent, and the row takes the chosen entry's label.
                mOffDutyInfo.offDutyTime = (pos + 1) * 60;
                savePolygonArea(mOffDutyInfo);
                avOffDutyTime.setValue(list.get(pos).value);
            }
        });
        dialog.show();
    }

    /**
     * Returns the edited config under the same key it was received with.
     */
    @Override
    protected void setBackResult() {
        Intent intent = new Intent();
        intent.putExtra("off_duty_info",mOffDutyInfo);
        setResult(Activity.RESULT_OK, intent);
    }
}
