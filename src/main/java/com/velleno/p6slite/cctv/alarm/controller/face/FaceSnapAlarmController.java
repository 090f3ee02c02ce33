/*
 * Shows and edits a camera's face-snapshot alarm settings, keeping them in the shared
 * `dataController.mAIFaceSnapshotCfg` object. `updateUI` copies that config into the switches and
 * arrow rows, and the listeners write each user change back into it. After every change, the whole
 * config is pushed to the device as XML by `setDataToDevice`. The push goes through `NVRTransfer`
 * when `isTransfer` is set, and directly through `CmdAi` otherwise. The schedule row is handed to
 * a `FaceSnapTimeController` built on `arrowTime`, while the area and linkage rows open their own
 * activities with the same config.
 */
package com.velleno.p6slite.cctv.alarm.controller.face;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cctv.alarm.activity.alarm.AiFaceCCTVAlarmActivity;
import com.velleno.p6slite.cctv.alarm.activity.area.CCTVFaceSnapDetectionAreaActivity;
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

public class FaceSnapAlarmController extends BaseAlarmController {
    private CollapsibleSwitchLayout collapsibleSwitchLayout;

    private ArrowView arrowSnap,arrowHuman,arrowArea,arrowTime,arrowLinkage;

    private SwitchView switchSnapshotPush, switchBackground, switchFace, switchDetect;


    public FaceSnapAlarmController(BaseControllerModel model, View view, DataController dataController) {
        super(model, view,dataController);
    }


    /**
     * Binds every view field; `initData` and the listeners use these fields without null checks,
     * so this must run first.
     */
    @Override
    protected void initView() {
        collapsibleSwitchLayout = findViewById(R.id.ai_face_capture_alarm_switch_layout);
        arrowSnap = findViewById(R.id.ai_face_capture_alarm_snap);
        arrowHuman = findViewById(R.id.ai_face_capture_alarm_human);
        arrowArea = findViewById(R.id.ai_face_capture_alarm_area);
        arrowTime = findViewById(R.id.ai_face_capture_alarm_time);
        arrowLinkage = findViewById(R.id.ai_face_capture_alarm_linkage);
        switchSnapshotPush = findViewById(R.id.ai_face_snapshot_push);
        switchBackground = findViewById(R.id.ai_face_capture_alarm_background_box);
        switchFace = findViewById(R.id.ai_face_capture_alarm_face_box);
        switchDetect = findViewById(R.id.ai_face_capture_alarm_detect_box);

    }

    @Override
    protected void initData() {
        updateUI();
        initController();
        initListener();
    }

    /**
     * Fills the UI from the config only when not in transfer mode and the config exists; otherwise
     * the views keep whatever state the layout gave them.
     */
    protected void updateUI() {
        if (!isTransfer && dataController!=null && dataController.mAIFaceSnapshotCfg!=null){
            UIUtils.setVisibility(collapsibleSwitchLayout,true);
            collapsibleSwitchLayout.collapse(dataController.mAIFaceSnapshotCfg.Enable);
            collapsibleSwitchLayout.setChecked(dataController.mAIFaceSnapshotCfg.Enable);
            switchFace.setChecked(dataController.mAIFaceSnapshotCfg.ShowFaceFrame);
            switchSnapshotPush.setChecked(dataController.mAIFaceSnapshotCfg.IsRepeatPush);
            switchDetect.setChecked(dataController.mAIFaceSnapshotCfg.ShowSchedFrame);
            switchBackground.setChecked(dataController.mAIFaceSnapshotCfg.IsCaptureBackground);

            // Any mode other than "fast" (case-insensitive), including null, is shown with the
            // quality-mode label.
            arrowSnap.setValue(("fast".equalsIgnoreCase(dataController.mAIFaceSnapshotCfg.SnapshotMode))?mContext.getString(R.string.speed_snap_mode):mContext.getString(R.string.quality_snap_mode));
            arrowHuman.setValue(dataController.mAIFaceSnapshotCfg.FaceQuality+"");

            // With the repeated-push capability, the push switch stops being one of the
            // collapsible layout's hidden views and is shown while the main switch is on. Without
            // it, the switch is hidden and registered so that expanding the layout keeps it
            // hidden.
            if(dataController.mDeviceCap.RepeatedFacePush) {
                collapsibleSwitchLayout.collapseRemoveInvisiableView(switchSnapshotPush.getId());
                if (collapsibleSwitchLayout.switchView.isChecked()){
                    switchSnapshotPush.setVisibility(View.VISIBLE);
                }
            }
            else {
                switchSnapshotPush.setVisibility(View.GONE);
                collapsibleSwitchLayout.collapseInvisiableView(switchSnapshotPush.getId());
            }
        }
    }

    /**
     * Hands the channel, method type and transfer flag to the schedule sub-controller before
     * `init()`, so its reads and saves target the same channel and path as this controller.
     */
    protected void initController() {
        timeController = new FaceSnapTimeController(model, arrowTime,dataController);
        timeController.setmChannel(mChannel);
        timeController.setMethodType(methodType);
        timeController.setIsTransfer(isTransfer);
        timeController.init();
    }

    private void initListener() {
        // Writes the inverted state into `Enable` but does not flip the layout here; the layout is
        // toggled through `receiveSwitchChange` tag 5, the tag sent after a successful save
        // started with `isClicked` true.
        collapsibleSwitchLayout.setOnSwitchClickListener(view -> {
            if (dataController != null && dataController.mAIFaceSnapshotCfg!=null){
                dataController.mAIFaceSnapshotCfg.Enable = !collapsibleSwitchLayout.isChecked();
                setDataToDevice(true);
            }
        });

        // These switches do not toggle themselves on click: each handler flips the view, then
        // copies the new state into the config and saves.
        switchBackground.setOnSwitchClickListener(view -> {
            if (dataController != null && dataController.mAIFaceSnapshotCfg!=null){
                switchBackground.setChecked(!switchBackground.isChecked());
                dataController.mAIFaceSnapshotCfg.IsCaptureBackground = switchBackground.isChecked();
                setDataToDevice(false);
            }
        });

        switchFace.setOnSwitchClickListener(view -> {
            if (dataController != null && dataController.mAIFaceSnapshotCfg!=null){
                switchFace.setChecked(!switchFace.isChecked());
                dataController.mAIFaceSnapshotCfg.ShowFaceFrame = switchFace.isChecked();
                setDataToDevice(false);
            }
        });

        switchDetect.setOnSwitchClickListener(view -> {
            if (dataController != null && dataController.mAIFaceSnapshotCfg!=null){
                switchDetect.setChecked(!switchDetect.isChecked());
                dataController.mAIFaceSnapshotCfg.ShowSchedFrame = switchDetect.isChecked();
                setDataToDevice(false);
            }
        });

        arrowSnap.setOnClickListener(view -> {
            if (dataController != null && dataController.mAIFaceSnapshotCfg!=null){
                showHumanModeDialog(dataController.mAIFaceSnapshotCfg.SnapshotMode);
            }
        });

        arrowHuman.setOnClickListener(view -> {
            if (dataController != null && dataController.mAIFaceSnapshotCfg!=null){
                showHumanQualityDialog(dataController.mAIFaceSnapshotCfg.FaceQuality);
            }
        });

        // The area and linkage screens both get the current config as "obj" and share request code
        // 1001.
        arrowArea.setOnClickListener(view ->{
            Intent intent = new Intent(mContext, CCTVFaceSnapDetectionAreaActivity.class);
            intent.putExtra("obj", dataController.mAIFaceSnapshotCfg);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", methodType);
            intent.putExtra("isTransfer", isTransfer);
            mContext.startActivityForResult(intent, 1001);
        } );

        arrowLinkage.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, AiFaceCCTVAlarmActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", methodType);
            intent.putExtra("isTransfer", isTransfer);
            intent.putExtra("obj", dataController.mAIFaceSnapshotCfg);
            mContext.startActivityForResult(intent, 1001);

        } );

        switchSnapshotPush.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataController != null&& dataController.mAIFaceSnapshotCfg!=null){
                    switchSnapshotPush.setChecked(!switchSnapshotPush.isChecked());
                    dataController.mAIFaceSnapshotCfg.IsRepeatPush = switchSnapshotPush.isChecked();
                    setDataToDevice(false);
                }
            }
        });
    }

    /**
     * Serializes the entire config, not just the changed field, so every field edited so far is
     * sent together. `isClicked` is true only for the main enable switch; on success it sends tag
     * 5 before `saveSuccess`.
     */
    protected void setDataToDevice(boolean isClicked) {
        if (dataController!=null && dataController.mAIFaceSnapshotCfg!=null){
            showCommonDialog();
            String aiFaceDetectXml = PutXMLString.getAiFaceDetectXml(dataController.mAIFaceSnapshotCfg);
            if (isTransfer) {
                NVRTransfer.put(mCmdManager, mDid, mChannel, "/AI/FaceSnapshotCfg", aiFaceDetectXml, new TransferPutCallback(mCmdHandler) {
                    @Override
                    public void onTransferSuccess(Intent intent) {
                        if (isClicked){
                            FaceSnapAlarmController.this.sendSwitchChanged(5);
                        }
                        FaceSnapAlarmController.this.saveSuccess();
                    }

                    @Override
                    public void onTransferFailed(int error) {
                        // Error -1001 is handled as a timeout: the progress dialog is closed and a
                        // timeout toast is shown instead of the generic failure handling.
                        if (error == -1001){
                            FaceSnapAlarmController.this.dismissCommonDialog();
                            FaceSnapAlarmController.this.showToast(R.string.request_timeout);
                        }else{
                            FaceSnapAlarmController.this.saveFailed();
                        }
                    }
                });
            } else {
                CmdAi cmdManager = new CmdAi(mCmdManager);
                cmdManager.putAiFaceDetectCfg(mDid, aiFaceDetectXml, new CmdSaveCallback() {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                        if (isClicked){
                            FaceSnapAlarmController.this.sendSwitchChanged(5);
                        }
                        FaceSnapAlarmController.this.saveSuccess();
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                        FaceSnapAlarmController.this.saveFailed();
                    }
                });
            }
        }
    }

    @Override
    public void receiveSwitchChange(int tag) {
        // Tag 5 toggles the main switch and tag 7 forces it off; other tags are ignored.
        switch (tag){
            case 5:
                collapsibleSwitchLayout.setChecked(!collapsibleSwitchLayout.isChecked());
                break;
            case 7:
                collapsibleSwitchLayout.setChecked(false);
                break;
        }

    }

    /**
     * A row is preselected only when the current mode matches "quality" or "fast" ignoring case,
     * so a null or other value leaves both rows unchecked.
     */
    protected void showHumanModeDialog(final String detection) {
        List<SelectBean> dataList = new ArrayList<>();
        dataList.add(new SelectBean(mContext.getString(R.string.quality_snap_mode), "quality".equalsIgnoreCase(detection)));
        dataList.add(new SelectBean(mContext.getString(R.string.speed_snap_mode), "fast".equalsIgnoreCase(detection)));
        final SelectNewPopupWindow rightPopupWindow = new SelectNewPopupWindow(mContext,mRootView);
        rightPopupWindow.setShowDimWindow(true);
        rightPopupWindow.setCallback(position -> {
            rightPopupWindow.dismissPopupWindow();
            String detectionEventItem;
            // Position 0 maps to "quality" and position 1 to "fast", matching the order the rows
            // were added to `dataList`.
            switch (position) {
                case 0:
                    detectionEventItem = "quality";
                    dataController.mAIFaceSnapshotCfg.SnapshotMode = detectionEventItem;
                    break;
                case 1:
                    detectionEventItem = "fast";
                    dataController.mAIFaceSnapshotCfg.SnapshotMode = detectionEventItem;
                    break;
            }
            arrowSnap.setValue(dataList.get(position).value);
            setDataToDevice(false);
        });
        rightPopupWindow.show();
        rightPopupWindow.setTextSelMode(true);
        rightPopupWindow.setList(true, dataList);
    }

    /**
     * Offers five fixed quality steps. A current value outside them, e.g. 50, leaves no row
     * checked. Picking "60" stores `Integer.parseInt("60")` = 60 in `FaceQuality` and saves.
     */
    protected void showHumanQualityDialog(int quality) {
        List<SelectBean>  dataList = new ArrayList<>();
        dataList.add(new SelectBean("20", quality == 20));
        dataList.add(new SelectBean("40", quality == 40));
        dataList.add(new SelectBean("60", quality == 60));
        dataList.add(new SelectBean("80", quality == 80));
        dataList.add(new SelectBean("100", quality == 100));

        final SelectNewPopupWindow rightPopupWindow = new SelectNewPopupWindow(mContext,mRootView);
        rightPopupWindow.setShowDimWindow(true);
        rightPopupWindow.setCallback(position -> {
            rightPopupWindow.dismissPopupWindow();
            arrowHuman.setValue(dataList.get(position).value);
            dataController.mAIFaceSnapshotCfg.FaceQuality = Integer.parseInt(dataList.get(position).value);
            setDataToDevice(false);
        });
        rightPopupWindow.show();
        rightPopupWindow.setTextSelMode(true);
        rightPopupWindow.setList(true, dataList);
    }
}
