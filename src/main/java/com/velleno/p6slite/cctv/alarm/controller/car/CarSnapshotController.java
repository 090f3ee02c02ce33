/*
 * Binds the car-plate snapshot settings screen to the shared `dataController.aiCarSnap` config.
 * `initData` hides rows the device capabilities don't support, then `updateUI` copies config
 * fields into the switches and arrow rows, `initController` builds the schedule time controller,
 * and `initListener` wires the handlers. Every handler changes `aiCarSnap` first and then calls
 * `setDataToDevice`, which sends the whole object as XML, either through an NVR transfer or a
 * direct AI command. A successful master-switch save calls `sendSwitchChanged(7)`, and
 * `receiveSwitchChange(7)` redraws the screen from the config.
 */
package com.velleno.p6slite.cctv.alarm.controller.car;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cctv.alarm.activity.alarm.CarSnapCCTVAlarmActivity;
import com.velleno.p6slite.cctv.alarm.activity.area.CCTVCarSnapDetectionAreaActivity;
import com.velleno.p6slite.cctv.alarm.controller.BaseAlarmController;
import com.velleno.p6slite.cctv.alarm.controller.DataController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.ai.CmdAi;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectNewPopupWindow;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.List;

public class CarSnapshotController extends BaseAlarmController {

    /**
     * Master enable switch whose child rows expand or collapse with `aiCarSnap.Enable`; rows for
     * unsupported features or the hidden speed row are passed to it by id.
     */
    private CollapsibleSwitchLayout collapsibleSwitchLayout;
    /**
     * Arrow rows show the current value as text and open a picker or another activity when
     * clicked.
     */
    private ArrowView arrowMode;
    private ArrowView arrowSpeed;
    private ArrowView arrowDirection;
    private ArrowView arrowArea;
    private ArrowView arrowTime;
    private ArrowView arrowLinkage;
    /**
     * Each switch mirrors exactly one boolean field of `aiCarSnap`, named in its click handler.
     */
    private SwitchView switchBackground;
    private SwitchView switchPush;
    private SwitchView switchCar;
    private SwitchView switchFrame;
    private SwitchView switchArea;
    private SwitchView switchCarInfo;
    private SwitchView switchNotCheck;
    private SwitchView switchPlateNum;


    public CarSnapshotController(BaseControllerModel model, View rootView, DataController dataController) {
        super(model, rootView, dataController);
    }

    @Override
    protected void initView() {
        collapsibleSwitchLayout = findViewById(R.id.ai_car_snapshot_switch_layout);
        arrowMode = findViewById(R.id.ai_car_snapshot_mode);
        arrowSpeed = findViewById(R.id.ai_car_snapshot_speed);
        arrowDirection = findViewById(R.id.ai_car_snapshot_direction);
        arrowArea = findViewById(R.id.ai_car_snapshot_area_set);
        arrowTime = findViewById(R.id.ai_car_snapshot_time);
        arrowLinkage = findViewById(R.id.ai_car_snapshot_linkage);

        switchBackground = findViewById(R.id.ai_car_snapshot_background);
        switchPush = findViewById(R.id.ai_car_snapshot_push);
        switchCar = findViewById(R.id.ai_car_snapshot_car);
        switchFrame = findViewById(R.id.ai_license_plate_frame);
        switchArea = findViewById(R.id.ai_car_snapshot_area);
        switchCarInfo = findViewById(R.id.ai_car_snapshot_car_info);
        switchNotCheck = findViewById(R.id.ai_car_snapshot_not_check);
        switchPlateNum = findViewById(R.id.ai_car_plate_num);
    }

    @Override
    protected void initData() {
        // When the capability object is null, the plate-number switch keeps whatever visibility
        // the layout gives it.
        if (dataController != null && dataController.mDeviceCap != null) {
            if (dataController.mDeviceCap.RecognitionNumber){
                switchPlateNum.setVisibility(View.VISIBLE);
            }else{
                switchPlateNum.setVisibility(View.GONE);
                // Besides hiding the row, its id is handed to the collapsible layout, the same way
                // `updateUI` treats unsupported car and plate-frame rows.
                collapsibleSwitchLayout.collapseExcludeView(R.id.ai_car_plate_num);
            }
        }
        // Values are filled in first, then the time controller is created, and only then are click
        // listeners attached.
        updateUI();
        initController();
        initListener();
    }

    public void updateUI() {
        if (dataController == null || dataController.aiCarSnap == null) return;
        // With at least one capability, each switch shows only if its own flag is set. For
        // example, LicensePlate=true and Car=false shows the plate-frame switch, hides the car
        // switch and excludes the car row.
        if(dataController.mDeviceCap.LicensePlate || dataController.mDeviceCap.Car) {
            UIUtils.setVisibility(switchFrame, dataController.mDeviceCap.LicensePlate);
            UIUtils.setVisibility(switchCar, dataController.mDeviceCap.Car);
            if(!dataController.mDeviceCap.LicensePlate) collapsibleSwitchLayout.collapseExcludeView(R.id.ai_license_plate_frame);
            if(!dataController.mDeviceCap.Car) collapsibleSwitchLayout.collapseExcludeView(R.id.ai_car_snapshot_car);
        }else{
            UIUtils.setVisibility(switchFrame, true);
            UIUtils.setVisibility(switchCar, false);
            collapsibleSwitchLayout.collapseExcludeView(R.id.ai_car_snapshot_car);
        }
        UIUtils.setVisibility(collapsibleSwitchLayout, true);
        // Both the collapsed state and the checked state of the master switch follow Enable.
        collapsibleSwitchLayout.collapse(dataController.aiCarSnap.Enable);
        collapsibleSwitchLayout.setChecked(dataController.aiCarSnap.Enable);
        switchBackground.setChecked(dataController.aiCarSnap.IsPushBackgroundPicture);
        switchPush.setChecked(dataController.aiCarSnap.IsRepeatPush);
        switchCar.setChecked(dataController.aiCarSnap.CarFrame);
        switchFrame.setChecked(dataController.aiCarSnap.CarPlateFrame);
        switchCarInfo.setChecked(dataController.aiCarSnap.CarInfo);
        switchArea.setChecked(dataController.aiCarSnap.ShowSchedFrame);
        switchNotCheck.setChecked(dataController.aiCarSnap.NoMoveNoInspect);
        switchPlateNum.setChecked(dataController.aiCarSnap.IsIdentifyLicensePlateNum);
        // SnapMode is compared case-insensitively; any value other than "Auto", null included, is
        // shown as manual.
        arrowMode.setValue("Auto".equalsIgnoreCase(dataController.aiCarSnap.SnapMode) ? mContext.getString(R.string.light_control_mode_auto) : mContext.getString(R.string.light_control_mode_manual));
        // In Auto mode the speed row is hidden and registered as invisible with the layout. It is
        // shown again only when Enable is true and the mode isn't Auto. When disabled in manual
        // mode, its visibility is left as it was.
        if("Auto".equalsIgnoreCase(dataController.aiCarSnap.SnapMode)) {
            arrowSpeed.setVisibility(View.GONE);
            collapsibleSwitchLayout.collapseInvisiableView(arrowSpeed.getId());
        }else if(dataController.aiCarSnap.Enable
                && !"Auto".equalsIgnoreCase(dataController.aiCarSnap.SnapMode)) {
            arrowSpeed.setVisibility(View.VISIBLE);
            collapsibleSwitchLayout.collapseRemoveInvisiableView(arrowSpeed.getId());
        }
        // The speed is shown as its number plus "km/h", e.g. 60 gives "60km/h"; the picker writes
        // "Km/h" instead.
        arrowSpeed.setValue(dataController.aiCarSnap.SnapSpeed + "km/h");
        // Only "Up" (any case) shows the up label; anything else, null included, shows down.
        arrowDirection.setValue(
                "Up".equalsIgnoreCase(dataController.aiCarSnap.IncomingDirection)
                        ? mContext.getString(R.string.cctv_drive_direction_up)
                        : mContext.getString(R.string.cctv_drive_direction_down)
        );
    }

    /**
     * The time controller drives the `arrowTime` row and shares this controller's model and
     * `dataController`. Channel, method type and transfer flag are copied in before `init()` is
     * called.
     */
    protected void initController() {
        timeController = new CarSnapTimeController(model, arrowTime, dataController);
        timeController.setmChannel(mChannel);
        timeController.setMethodType(methodType);
        timeController.setIsTransfer(isTransfer);
        timeController.init();
    }

    private void initListener() {
        // The switch's checked state isn't toggled here. Only Enable is flipped and saved with
        // `isClicked` true, so the success path calls `sendSwitchChanged(7)`, and
        // `receiveSwitchChange(7)` redraws everything from the config.
        collapsibleSwitchLayout.setOnSwitchClickListener(view -> {
            if (dataController == null || dataController.aiCarSnap == null) return;
            dataController.aiCarSnap.Enable = !collapsibleSwitchLayout.isChecked();
            setDataToDevice(true);
        });
        // Child switches toggle their own checked state first, copy the new state into the
        // matching field, then save with `isClicked` false, so no change signal is sent.
        switchBackground.setOnSwitchClickListener(view -> {
            if (dataController == null || dataController.aiCarSnap == null) return;
            switchBackground.setChecked(!switchBackground.isChecked());
            dataController.aiCarSnap.IsPushBackgroundPicture = switchBackground.isChecked();
            setDataToDevice(false);
        });
        switchPush.setOnSwitchClickListener(view -> {
            if (dataController == null || dataController.aiCarSnap == null) return;
            switchPush.setChecked(!switchPush.isChecked());
            dataController.aiCarSnap.IsRepeatPush = switchPush.isChecked();
            setDataToDevice(false);
        });
        switchCar.setOnSwitchClickListener(view -> {
            if (dataController == null || dataController.aiCarSnap == null) return;
            switchCar.setChecked(!switchCar.isChecked());
            dataController.aiCarSnap.CarFrame = switchCar.isChecked();
            setDataToDevice(false);
        });
        switchFrame.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataController == null || dataController.aiCarSnap == null) return;
                switchFrame.setChecked(!switchFrame.isChecked());
                dataController.aiCarSnap.CarPlateFrame = switchFrame.isChecked();
                setDataToDevice(false);
            }
        });
        switchCarInfo.setOnSwitchClickListener(view -> {
            if (dataController == null || dataController.aiCarSnap == null) return;
            switchCarInfo.setChecked(!switchCarInfo.isChecked());
            dataController.aiCarSnap.CarInfo = switchCarInfo.isChecked();
            setDataToDevice(false);
        });
        switchArea.setOnSwitchClickListener(view -> {
            if (dataController == null || dataController.aiCarSnap == null) return;
            switchArea.setChecked(!switchArea.isChecked());
            dataController.aiCarSnap.ShowSchedFrame = switchArea.isChecked();
            setDataToDevice(false);
        });
        switchNotCheck.setOnSwitchClickListener(view -> {
            if (dataController == null || dataController.aiCarSnap == null) return;
            switchNotCheck.setChecked(!switchNotCheck.isChecked());
            dataController.aiCarSnap.NoMoveNoInspect = switchNotCheck.isChecked();
            setDataToDevice(false);
        });
        switchPlateNum.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataController == null || dataController.aiCarSnap == null) return;
                switchPlateNum.setChecked(!switchPlateNum.isChecked());
                dataController.aiCarSnap.IsIdentifyLicensePlateNum = switchPlateNum.isChecked();
                setDataToDevice(false);
            }
        });
        // Mode, speed and direction rows each open a single-choice popup; the choice is saved at
        // once.
        arrowMode.setOnClickListener(view -> {
            setSelectModeDialog();
        });
        arrowSpeed.setOnClickListener(view -> {
            setSelectSpeedDialog();
        });
        arrowDirection.setOnClickListener(view -> {
            setSelectDirectionDialog();
        });
        // Opens the detection-area editor with `aiCarSnap` and the device id, channel, method type
        // and transfer flag as extras. Both this launch and the linkage launch use request code
        // 1001.
        arrowArea.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, CCTVCarSnapDetectionAreaActivity.class);
            intent.putExtra("obj", dataController.aiCarSnap);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", methodType);
            intent.putExtra("isTransfer", isTransfer);
            mContext.startActivityForResult(intent, 1001);
        });
        arrowLinkage.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, CarSnapCCTVAlarmActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("obj", dataController.aiCarSnap);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", methodType);
            intent.putExtra("isTransfer", isTransfer);
            mContext.startActivityForResult(intent, 1001);
        });

    }

    /**
     * Shows the progress dialog, then serializes the entire `aiCarSnap` into XML, so every single
     * change resends all fields. `isTransfer` chooses the route: through the NVR to path
     * "/AI/CarPlateSnap" on `mChannel`, or directly to the device with `CmdAi`, which is given no
     * channel.
     */
    protected void setDataToDevice(boolean isClicked) {
        if (dataController == null || dataController.aiCarSnap == null) return;
        showCommonDialog();
        String xml = PutXMLString.getAiCarDetectXml(dataController.aiCarSnap);
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/AI/CarPlateSnap", xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    // Only saves started by the master switch send change signal 7.
                    if (isClicked) CarSnapshotController.this.sendSwitchChanged(7);
                    CarSnapshotController.this.saveSuccess();
                }

                @Override
                public void onTransferFailed(int error) {
                    // Error -1001 is handled as a timeout: the dialog is closed and a timeout
                    // toast is shown instead of calling `saveFailed`. The direct-command path has
                    // no such case.
                    if (error == -1001) {
                        CarSnapshotController.this.dismissCommonDialog();
                        CarSnapshotController.this.showToast(R.string.request_timeout);
                    } else {
                        CarSnapshotController.this.saveFailed();
                    }
                }
            });
        } else {
            CmdAi cmd = new CmdAi(mCmdManager);
            cmd.putAiCarSnapDetectCfg(mDid, xml, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                    if (isClicked) CarSnapshotController.this.sendSwitchChanged(7);
                    CarSnapshotController.this.saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                    CarSnapshotController.this.saveFailed();
                }
            });
        }
    }

    /**
     * Builds a two-entry list whose order fixes the callback index: 0 is Auto, 1 is Manual.
     * Preselection is case-insensitive; a SnapMode that is neither value leaves nothing
     * preselected.
     */
    protected void setSelectModeDialog() {
        List<SelectBean> list = new ArrayList<>();
        list.add(new SelectBean(mContext.getString(R.string.light_control_mode_auto), "Auto".equalsIgnoreCase(dataController.aiCarSnap.SnapMode)));
        list.add(new SelectBean(mContext.getString(R.string.light_control_mode_manual), "Manual".equalsIgnoreCase(dataController.aiCarSnap.SnapMode)));
        SelectNewPopupWindow selectNewPopupWindow = new SelectNewPopupWindow(mContext, mRootView);
        selectNewPopupWindow.setList(true, list);
        selectNewPopupWindow.setCallback(index -> {
            selectNewPopupWindow.dismissPopupWindow();
            switch (index) {
                case 0:
                    arrowMode.setValue(mContext.getString(R.string.light_control_mode_auto));
                    arrowSpeed.setVisibility(View.GONE);
                    // Unlike `updateUI`, choosing a mode changes the speed row's visibility
                    // whatever the value of Enable.
                    collapsibleSwitchLayout.collapseInvisiableView(arrowSpeed.getId());
                    dataController.aiCarSnap.SnapMode = "Auto";
                    break;
                case 1:
                    arrowMode.setValue(mContext.getString(R.string.light_control_mode_manual));
                    arrowSpeed.setVisibility(View.VISIBLE);
                    collapsibleSwitchLayout.collapseRemoveInvisiableView(arrowSpeed.getId());
                    dataController.aiCarSnap.SnapMode = "Manual";
                    break;
            }
            // The save runs after the switch, so for an index outside 0–1 the unchanged config is
            // still sent.
            setDataToDevice(false);
        });
        selectNewPopupWindow.show();
        selectNewPopupWindow.setTextSelMode(true);
    }

    /**
     * The nine entries run from 40 to 120 in steps of 10, so index i maps to 40 + 10·i; e.g. index
     * 3 gives 70. A stored speed outside this set leaves no entry preselected.
     */
    protected void setSelectSpeedDialog() {
        List<SelectBean> list = new ArrayList<>();
        list.add(new SelectBean("40Km/h", 40 == dataController.aiCarSnap.SnapSpeed));
        list.add(new SelectBean("50Km/h", 50 == dataController.aiCarSnap.SnapSpeed));
        list.add(new SelectBean("60Km/h", 60 == dataController.aiCarSnap.SnapSpeed));
        list.add(new SelectBean("70Km/h", 70 == dataController.aiCarSnap.SnapSpeed));
        list.add(new SelectBean("80Km/h", 80 == dataController.aiCarSnap.SnapSpeed));
        list.add(new SelectBean("90Km/h", 90 == dataController.aiCarSnap.SnapSpeed));
        list.add(new SelectBean("100Km/h", 100 == dataController.aiCarSnap.SnapSpeed));
        list.add(new SelectBean("110Km/h", 110 == dataController.aiCarSnap.SnapSpeed));
        list.add(new SelectBean("120Km/h", 120 == dataController.aiCarSnap.SnapSpeed));
        SelectNewPopupWindow selectNewPopupWindow = new SelectNewPopupWindow(mContext, mRootView);
        selectNewPopupWindow.setList(true, list);
        selectNewPopupWindow.setCallback(index -> {
            selectNewPopupWindow.dismissPopupWindow();
            switch (index) {
                case 0:
                    dataController.aiCarSnap.SnapSpeed = 40;
                    break;
                case 1:
                    dataController.aiCarSnap.SnapSpeed = 50;
                    break;
                case 2:
                    dataController.aiCarSnap.SnapSpeed = 60;
                    break;
                case 3:
                    dataController.aiCarSnap.SnapSpeed = 70;
                    break;
                case 4:
                    dataController.aiCarSnap.SnapSpeed = 80;
                    break;
                case 5:
                    dataController.aiCarSnap.SnapSpeed = 90;
                    break;
                case 6:
                    dataController.aiCarSnap.SnapSpeed = 100;
                    break;
                case 7:
                    dataController.aiCarSnap.SnapSpeed = 110;
                    break;
                case 8:
                    dataController.aiCarSnap.SnapSpeed = 120;
                    break;
            }
            // The label is rebuilt from the stored value, e.g. 70 gives "70Km/h".
            arrowSpeed.setValue(dataController.aiCarSnap.SnapSpeed + "Km/h");
            setDataToDevice(false);
        });
        selectNewPopupWindow.show();
        selectNewPopupWindow.setTextSelMode(true);
    }

    /**
     * Index 0 maps to "Up" and index 1 to "Down"; the label and the field are updated together
     * before saving.
     */
    protected void setSelectDirectionDialog() {
        List<SelectBean> list = new ArrayList<>();
        list.add(new SelectBean(mContext.getString(R.string.cctv_drive_direction_up), "Up".equalsIgnoreCase(dataController.aiCarSnap.IncomingDirection)));
        list.add(new SelectBean(mContext.getString(R.string.cctv_drive_direction_down), "Down".equalsIgnoreCase(dataController.aiCarSnap.IncomingDirection)));
        SelectNewPopupWindow selectNewPopupWindow = new SelectNewPopupWindow(mContext, mRootView);
        selectNewPopupWindow.setList(true, list);
        selectNewPopupWindow.setCallback(index -> {
            selectNewPopupWindow.dismissPopupWindow();
            switch (index) {
                case 0:
                    arrowDirection.setValue(mContext.getString(R.string.cctv_drive_direction_up));
                    dataController.aiCarSnap.IncomingDirection = "Up";
                    break;
                case 1:
                    arrowDirection.setValue(mContext.getString(R.string.cctv_drive_direction_down));
                    dataController.aiCarSnap.IncomingDirection = "Down";
                    break;
            }
            setDataToDevice(false);
        });
        selectNewPopupWindow.show();
        selectNewPopupWindow.setTextSelMode(true);
    }

    @Override
    public void receiveSwitchChange(int what) {
        if (what == 7) {
            updateUI();
        } else if (what == 5) {
            collapsibleSwitchLayout.setChecked(false);
        }
    }
}
