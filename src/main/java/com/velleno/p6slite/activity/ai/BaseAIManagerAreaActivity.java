/*
 * Builds the base screen for an AI area alarm: it adds extra settings rows to the detection-area
 * layout, supplies a polygon view for drawing the area, and turns taps on four rows into selection
 * popups. addOtherView binds the rows in initOtherView before calling the subclass's
 * initOtherData, so subclasses can rely on the row fields being set there. Each popup passes the
 * choice to an abstract hook as a list position, except the detection-target popup, which maps the
 * chosen label to a target string. The AI capability object mAiCap decides whether the target row
 * offers a choice at all.
 */
package com.velleno.p6slite.activity.ai;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.fragment.regional.aiot.BaseDetectionAreaActivityAIOT;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.polygon.PolygonDragView;

import java.util.ArrayList;
import java.util.List;

/**
 * AI重点区域布控(人车等)
 */
public abstract class BaseAIManagerAreaActivity extends BaseDetectionAreaActivityAIOT implements View.OnClickListener {
    /**
     * Rows from the inflated alarm layout; they stay null until initOtherView runs, and initAiCap
     * dereferences aiAreaDetectionTarget, so it needs that binding to have happened first.
     */
    protected ArrowView aiAreaSceneMode;
    protected ArrowView aiAreaInvasionDirection;
    protected ArrowView aiAreaInvasionTime;
    protected ArrowView aiAreaDetectionTarget;
    /**
     * Replaced by a new instance on every getAreaView call; holds the polygon the user drags.
     */
    protected PolygonDragView polygonDragView;

    /**
     * Clears the button strip and re-adds only the alert and target buttons, in that order,
     * together with this screen's area tip text.
     */
    @Override
    protected void resetOverlayBtn() {
        tvTips.setText(R.string.ai_qy_detect_area_tip4);
        btnLayout.removeAllViews();
        btnLayout.addView(svAlert);
        btnLayout.addView(svTarget);
    }

    /**
     * Rounded corners are applied after the base overlay is built, on both the regular and the NVR
     * overlay path.
     */
    @Override
    protected void initOverlay() {
        super.initOverlay();
        bgRoundCorner();
    }

    @Override
    protected void initOverlayNVR() {
        super.initOverlayNVR();
        bgRoundCorner();
    }

    @Override
    protected void addOtherView() {
        super.addOtherView();
        // The alarm rows are inflated without a parent and appended to flLayout, so the
        // findViewById lookups in initOtherView can find them only after this add.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        flLayout.addView(inflater.inflate(R.layout.activity_a_i_manager_area_alarm, null));
        svAlert.setVisibility(View.VISIBLE);
        svTarget.setVisibility(View.VISIBLE);
        // initOtherView runs before initOtherData so the subclass sees the row fields populated
        // and their click listeners attached.
        initOtherView();
        initOtherData();
    }

    protected void initOtherView() {
        aiAreaSceneMode =  findViewById(R.id.ai_area_scene_mode);
        aiAreaInvasionDirection =  findViewById(R.id.ai_area_invasion_direction);
        aiAreaInvasionTime =  findViewById(R.id.ai_area_invasion_time);
        aiAreaDetectionTarget =  findViewById(R.id.ai_area_detection);

        aiAreaSceneMode.setOnClickListener(this);
        aiAreaInvasionDirection.setOnClickListener(this);
        aiAreaInvasionTime.setOnClickListener(this);
        aiAreaDetectionTarget.setOnClickListener(this);
    }

    /**
     * Subclass hook for filling the rows with current values; called from addOtherView once the
     * views are bound.
     */
    protected abstract void initOtherData();

    /**
     * 画区域图
     */
    @Override
    protected View getAreaView() {
        polygonDragView = new PolygonDragView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // getMaxAreaPoint is read each time the view is built, so a subclass's limit applies to
        // every new polygon view.
        polygonDragView.setMaxPoint(getMaxAreaPoint()); // 最多绘制x个点
        polygonDragView.setLayoutParams(params);
        return polygonDragView;
    }

    protected abstract int getMaxAreaPoint();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // A tap that follows the previous one too quickly is dropped before any popup is built.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ai_area_scene_mode: {
                showSceneModeDialog();
                break;
            }
            case R.id.ai_area_invasion_direction: {
                showInvasionDirectionDialog();
                break;
            }
            case R.id.ai_area_invasion_time: {
                showInvasionTimeDialog();
                break;
            }
            case R.id.ai_area_detection: {
                showDetectionDialog();
                break;
            }

        }
    }

    /**
     * Offers two modes; onSaveSceneMode gets position 0 for the intrusion-direction entry and 1
     * for the intrusion-time entry.
     */
    protected void showSceneModeDialog() {
        List<SelectBean> list = new ArrayList<>();
        list.add(new SelectBean(getString(R.string.intrusion_direction), false));
        list.add(new SelectBean(getString(R.string.intrusion_time), false));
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

    /**
     * 0-1-2， 侵入方向 双向触发、进入触发、离开触发
     */
    protected void showInvasionDirectionDialog() {
        // No entry is preselected, so the popup does not reflect the current direction.
        List<SelectBean> list = new ArrayList<>();
        list.add(new SelectBean(getString(R.string.bidirectional_trigger), false));
        list.add(new SelectBean(getString(R.string.entry_trigger), false));
        list.add(new SelectBean(getString(R.string.leave_trigger), false));
        SelectPopupWindow dialog = new SelectPopupWindow(mContext, aiAreaSceneMode);
        dialog.setList(false, list);
        dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int pos) {
                dialog.dismissPopupWindow();
                onInvasionDirection(pos);
            }
        });
        dialog.show();
    }

    /**
     * Receives 0, 1 or 2, in the order of the popup entries.
     */
    protected abstract void onInvasionDirection(int direction);

    /**
     * The position maps to seconds minus one: picking "3s" sends 2 to onInvasionTime, not 3. The
     * first entry is the one marked selected, whatever the current setting.
     */
    protected void showInvasionTimeDialog() {
        List<SelectBean> list = new ArrayList<>();
        list.add(new SelectBean("1s", true));
        list.add(new SelectBean("2s", false));
        list.add(new SelectBean("3s", false));
        list.add(new SelectBean("4s", false));
        list.add(new SelectBean("5s", false));
        list.add(new SelectBean("6s", false));
        SelectPopupWindow dialog = new SelectPopupWindow(mContext, aiAreaSceneMode);
        dialog.setTitle(getString(R.string.choose_intrusion_time)); // 侵入时间
        dialog.setList(true, list);
        dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int pos) {
                dialog.dismissPopupWindow();
                onInvasionTime(pos);
            }
        });
        dialog.show();
    }

    /**
     * Receives the list position 0 to 5, not a number of seconds.
     */
    protected abstract void onInvasionTime(int time);

    // 人车检测目标
    protected void showDetectionDialog() {
        // num counts supported targets in the same order they are added, so list positions depend
        // on the device: with only car and humanAndcar supported, position 0 is car and position 1
        // is humanAndcar.
        int num = 0;
        // No popup is shown when any link of the capability chain is null.
        if (mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.detectTarget != null) {
            List<SelectBean> mList = new ArrayList<>();
            if (mAiCap.smartDetect.electronicFence.detectTarget.human) {
                num += 1;
                mList.add(new SelectBean(getString(R.string.record_mode_people), false));
            }
            if (mAiCap.smartDetect.electronicFence.detectTarget.car) {
                num += 1;
                mList.add(new SelectBean(getString(R.string.car_mode), false));
            }
            if (mAiCap.smartDetect.electronicFence.detectTarget.humanAndcar) {
                num += 1;
                mList.add(new SelectBean(getString(R.string.human_and_car_mode), false));
            }
            if (num < 2) { // ai能力必须2个对象以上才有选项
                return;
            }
            SelectPopupWindow dialog = new SelectPopupWindow(mContext, aiAreaSceneMode);
            dialog.setList(false, mList);
            dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
                @Override
                public void onSelect(int pos) {
                    // Because positions vary, the choice is resolved by comparing the row's label
                    // with the same string resources; a label matching none of them leaves target
                    // empty.
                    SelectBean selectBean = mList.get(pos);
                    String target = "";
                    if (getString(R.string.record_mode_people).equals(selectBean.value)) {
                        target = "human";
                    } else if (getString(R.string.car_mode).equals(selectBean.value)) {
                        target = "car";
                    } else if (getString(R.string.human_and_car_mode).equals(selectBean.value)) {
                        target = "humanAndcar";
                    }
                    dialog.dismissPopupWindow();
                    onDetection(target);
                }
            });
            dialog.show();
        }
    }

    protected abstract void onSaveSceneMode(int mode);

    /**
     * Receives "human", "car", "humanAndcar", or an empty string.
     */
    protected abstract void onDetection(String targetType);

    @Override
    protected String[] getActions() {
        // Returns one action string, the same value LongAwayHomeAlarmActivity returns.
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"
        };
    }

    @Override
    protected void initAiCap() {
        // Counts supported targets the same way showDetectionDialog does; the arrow is hidden only
        // when the board check returns false and fewer than two targets exist, the case in which
        // showDetectionDialog opens no popup.
        if (mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.detectTarget != null) {
            int num = 0;
            if (mAiCap.smartDetect.electronicFence.detectTarget.human) {
                num += 1;
            }
            if (mAiCap.smartDetect.electronicFence.detectTarget.car) {
                num += 1;
            }
            if (mAiCap.smartDetect.electronicFence.detectTarget.humanAndcar) {
                num += 1;
            }
            if (!DeviceUtils.checkBoardType(mDeviceInfo,mCap)) {
                if (num < 2) { // ai能力必须2个对象以上才有选项
                    aiAreaDetectionTarget.showRightArrowIcon(false);
                }
            }
        }
    }
}
