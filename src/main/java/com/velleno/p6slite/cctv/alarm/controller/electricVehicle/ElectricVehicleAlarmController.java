/*
 * Runs the electric-bike detection alarm settings panel: it binds the views, fills them from the
 * shared config held in dataController.mEBikeDetectCfg, and writes each user change back to the
 * device. initData builds the coloured cancellation hint, then calls updateUI, initController and
 * initListener in that order. Each listener edits the config object in place and then calls
 * setDataToDevice. That method serializes the whole config to XML and sends it through NVRTransfer
 * when isTransfer is set, or as a direct command otherwise. A main-switch save passes type 11 to
 * sendSwitchChanged, and receiveSwitchChange flips the switch only when it receives type 11.
 */
package com.velleno.p6slite.cctv.alarm.controller.electricVehicle;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cctv.alarm.activity.area.CCTVEBikeDetectionAreaActivity;
import com.velleno.p6slite.cctv.alarm.activity.linkage.EBikeLinkageActivity;
import com.velleno.p6slite.cctv.alarm.controller.BaseAlarmController;
import com.velleno.p6slite.cctv.alarm.controller.DataController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdAudioAlarmEliminate;
import com.velleno.p6slite.cmd.system.CmdEBikeDetectCfg;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectNewPopupWindow;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;
import com.velleno.p6slite.view.component.SwitchView;
import com.velleno.p6slite.view.component.VerticalSeekBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ElectricVehicleAlarmController extends BaseAlarmController {
    /**
     * Main enable switch; its checked state also decides whether the detail rows are collapsed.
     */
    private CollapsibleSwitchLayout collapsibleSwitchLayout;
    /**
     * Sensitivity slider; any stored or dragged value below 1 is shown as 1.
     */
    private VerticalSeekBarView sbSensitivity;
    private SwitchView switchRegion;
    private SwitchView switchTarget;
    private ArrowView arrowTime;
    private ArrowView arrowLinkage;
    private ArrowView arrowArea;
    /**
     * Row showing the alarm cancellation duration in whole minutes; it opens the duration picker.
     */
    private ArrowView arrowCancel;
    /**
     * Hint text; tapping it sends a one-off alarm-cancel request to the device.
     */
    private TextView tvCancellationTime;

    public ElectricVehicleAlarmController(BaseControllerModel model, View contentView, DataController dataController) {
        super(model, contentView, dataController);
    }

    /**
     * Looks up each view by id. Later methods use these fields without null checks, so every id
     * must exist in this content view.
     */
    @Override
    protected void initView() {
        collapsibleSwitchLayout = (CollapsibleSwitchLayout) findViewById(R.id.ai_electric_vehicle_alarm_switch_layout);
        sbSensitivity = (VerticalSeekBarView) findViewById(R.id.sb_sensitivity);
        switchRegion = (SwitchView) findViewById(R.id.ai_electric_vehicle_alarm_region_display);
        switchTarget = (SwitchView) findViewById(R.id.ai_electric_vehicle_alarm_target);
        arrowTime = (ArrowView) findViewById(R.id.ai_electric_vehicle_alarm_time);
        arrowLinkage = (ArrowView) findViewById(R.id.ai_electric_vehicle_alarm_linkage);
        arrowArea = (ArrowView) findViewById(R.id.ai_electric_vehicle_alarm_area);
        arrowCancel = (ArrowView) findViewById(R.id.ai_electric_vehicle_alarm_cancellation_time);
        tvCancellationTime = (TextView) findViewById(R.id.tv_cancellation_time);
    }

    @Override
    protected void initData() {
        // The hint is tip1 followed by tip2, and only the tip2 part is coloured. For example, with
        // tip1 "Tap " and tip2 "here", start is 4 and end is 8. indexOf finds the first match, so
        // if tip1 already contains the tip2 text, the colour lands inside tip1.
        String content = mContext.getResources().getString(R.string.ebike_detect_eliminate_tip1)
                + mContext.getResources().getString(R.string.ebike_detect_eliminate_tip2);
        int start = content.indexOf(mContext.getResources().getString(R.string.ebike_detect_eliminate_tip2));
        int end = start + mContext.getResources().getString(R.string.ebike_detect_eliminate_tip2).length();
        SpannableString spannableString = new SpannableString(content);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the span from taking the
        // colour.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5F8ADE")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvCancellationTime.setText(spannableString);
        // Views are filled before the listeners are attached, so setting their initial state does
        // not go through the click handlers.
        updateUI();
        initController();
        initListener();
    }

    protected void updateUI() {
        // Nothing is touched unless the device supports detection and the config has been loaded;
        // otherwise the layout keeps the visibility it already has.
        if (dataController != null && dataController.isSupportEBikeDetect() && dataController.mEBikeDetectCfg != null) {
            UIUtils.setVisibility(collapsibleSwitchLayout, true);
            collapsibleSwitchLayout.collapse(dataController.mEBikeDetectCfg.enable);
            collapsibleSwitchLayout.setChecked(dataController.mEBikeDetectCfg.enable);
            // A stored sensitivity of 0 or less is displayed as 1, but the config field keeps its
            // value, so later saves send the stored value until the slider is released.
            if (dataController.mEBikeDetectCfg.sensitivity < 1) {
                sbSensitivity.setText(1);
                sbSensitivity.setProgress(1);
            } else {
                sbSensitivity.setText(dataController.mEBikeDetectCfg.sensitivity);
                sbSensitivity.setProgress(dataController.mEBikeDetectCfg.sensitivity);
            }
            switchRegion.setChecked(dataController.mEBikeDetectCfg.isShowDefenceArea);
            switchTarget.setChecked(dataController.mEBikeDetectCfg.isShowTargetBox);
            // The duration is kept in seconds and shown as whole minutes by integer division: 300
            // gives "5", and 90 gives "1".
            arrowCancel.setValue(dataController.mEBikeDetectCfg.eBikeDetectEliminateDuration / 60 + mContext.getString(R.string.minutes));
        }
    }

    protected void initController() {
        // timeController is inherited from the base class. It is bound to the time row, and the
        // three setters run before init() so their values are already set when init() executes.
        timeController = new EBikeTimeController(model, arrowTime, dataController);
        timeController.setIsTransfer(isTransfer);
        timeController.setmChannel(mChannel);
        timeController.setMethodType(methodType);
        timeController.init();
    }

    private void initListener() {
        // The new enable value is the inverse of the switch's current state, but the switch is not
        // flipped here. After a successful save, isClicked=true makes the callback pass type 11 to
        // sendSwitchChanged, and receiveSwitchChange flips the switch on type 11.
        collapsibleSwitchLayout.setOnSwitchClickListener(v -> {
            if (dataController != null && dataController.mEBikeDetectCfg != null) {
                dataController.mEBikeDetectCfg.enable = !collapsibleSwitchLayout.isChecked();
                showCommonDialog();
                setDataToDevice(true);
            }
        });
        sbSensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is saved only when the thumb is released, so dragging sends no
                // requests. A release at 0 sets the text and the config to 1, while the bar itself
                // stays at 0.
                if (dataController != null && dataController.mEBikeDetectCfg != null) {
                    int sensitivity = seekBar.getProgress();
                    if (sensitivity < 1) {
                        sensitivity = 1;
                    }
                    sbSensitivity.setText(sensitivity);
                    dataController.mEBikeDetectCfg.sensitivity = sensitivity;
                    showCommonDialog();
                    setDataToDevice(false);
                }
            }
        });
        // Unlike the main switch, the region and target switches flip in the UI at once, toggle
        // their flag without a loading dialog, and save with isClicked=false.
        switchRegion.setOnSwitchClickListener(v -> {
            if (dataController != null && dataController.mEBikeDetectCfg != null) {
                switchRegion.setChecked(!switchRegion.isChecked());
                dataController.mEBikeDetectCfg.isShowDefenceArea = !dataController.mEBikeDetectCfg.isShowDefenceArea;
                setDataToDevice(false);
            }
        });
        switchTarget.setOnSwitchClickListener(v -> {
            if (dataController != null && dataController.mEBikeDetectCfg != null) {
                switchTarget.setChecked(!switchTarget.isChecked());
                dataController.mEBikeDetectCfg.isShowTargetBox = !dataController.mEBikeDetectCfg.isShowTargetBox;
                setDataToDevice(false);
            }
        });
        // The linkage and area screens both receive the config under "obj" plus the connection
        // extras, and both use request code 1001. A returned result therefore cannot tell the two
        // screens apart by its code.
        arrowLinkage.setOnClickListener(v -> {
            if (dataController != null && dataController.mEBikeDetectCfg != null) {
                Intent intent = new Intent(mContext, EBikeLinkageActivity.class);
                intent.putExtra("obj", dataController.mEBikeDetectCfg);
                intent.putExtra("did", mDid);
                intent.putExtra("channel", mChannel);
                intent.putExtra("methodType", methodType);
                intent.putExtra("isTransfer", isTransfer);
                mContext.startActivityForResult(intent, 1001);
            }
        });
        arrowArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataController != null && dataController.mEBikeDetectCfg != null) {
                    Intent intent = new Intent(mContext, CCTVEBikeDetectionAreaActivity.class);
                    intent.putExtra("obj", dataController.mEBikeDetectCfg);
                    intent.putExtra("did", mDid);
                    intent.putExtra("channel", mChannel);
                    intent.putExtra("methodType", methodType);
                    intent.putExtra("isTransfer", isTransfer);
                    mContext.startActivityForResult(intent, 1001);
                }
            }
        });

        arrowCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker checks for a loaded config itself, so this listener has no guard.
                showVoiceCountDialog();
            }
        });

        tvCancellationTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the stored duration with the fixed argument "23". The URL is formatted
                // with 1 ("/System/1/AudioAlarmEliminate"), and the direct path also passes 1,
                // whatever mChannel holds.
                if (dataController != null && dataController.mEBikeDetectCfg != null) {
                    showCommonDialog();
                    String xml = PutXMLString.getAudioAlarmEliminateXmlString("23", dataController.mEBikeDetectCfg.eBikeDetectEliminateDuration);
                    String url = String.format(Locale.ENGLISH, "/System/%s/AudioAlarmEliminate", 1);
                    if (isTransfer) {
                        // Both outcomes dismiss the loading dialog; success shows tip3 and failure
                        // shows tip4.
                        NVRTransfer.put(mCmdManager, mDid, mChannel, url, xml, new TransferPutCallback(mCmdHandler) {
                            @Override
                            public void onTransferSuccess(Intent intent) {
                                dismissCommonDialog();
                                showToast(R.string.ebike_detect_eliminate_tip3);
                            }

                            @Override
                            public void onTransferFailed(int error) {
                                dismissCommonDialog();
                                showToast(R.string.ebike_detect_eliminate_tip4);
                            }
                        });
                    } else {
                        new CmdAudioAlarmEliminate(mCmdManager).setAudioAlarmEliminate(mDid, 1, xml, new CmdSaveCallback() {
                            @Override
                            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                                dismissCommonDialog();
                                showToast(R.string.ebike_detect_eliminate_tip3);
                            }

                            @Override
                            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                                dismissCommonDialog();
                                showToast(R.string.ebike_detect_eliminate_tip4);
                            }
                        });
                    }
                }
            }
        });
    }

    protected void showVoiceCountDialog() {
        if (dataController != null && dataController.mEBikeDetectCfg != null) {
            List<SelectBean> selectBeanList = new ArrayList<>();
            // An option is preselected only when the stored seconds match it exactly; a stored 180
            // leaves every option unselected.
            selectBeanList.add(new SelectBean("1" + mContext.getString(R.string.minutes), dataController.mEBikeDetectCfg.eBikeDetectEliminateDuration == 60));
            selectBeanList.add(new SelectBean("2" + mContext.getString(R.string.minutes), dataController.mEBikeDetectCfg.eBikeDetectEliminateDuration == 120));
            selectBeanList.add(new SelectBean("5" + mContext.getString(R.string.minutes), dataController.mEBikeDetectCfg.eBikeDetectEliminateDuration == 300));
            selectBeanList.add(new SelectBean("10" + mContext.getString(R.string.minutes), dataController.mEBikeDetectCfg.eBikeDetectEliminateDuration == 600));

            SelectNewPopupWindow popupWindow = new SelectNewPopupWindow(mContext, arrowCancel);
            popupWindow.setShowDimWindow(true);
            popupWindow.setCallback(position -> {
                popupWindow.dismissPopupWindow();
                // Positions follow the list order: 0→60 s, 1→120 s, 2→300 s, 3→600 s. Any other
                // position leaves the config unchanged but still triggers the save below.
                switch (position) {
                    case 0:
                        dataController.mEBikeDetectCfg.eBikeDetectEliminateDuration = 60;
                        arrowCancel.setValue("1" + mContext.getString(R.string.minutes));
                        break;
                    case 1:
                        dataController.mEBikeDetectCfg.eBikeDetectEliminateDuration = 120;
                        arrowCancel.setValue("2" + mContext.getString(R.string.minutes));
                        break;
                    case 2:
                        dataController.mEBikeDetectCfg.eBikeDetectEliminateDuration = 300;
                        arrowCancel.setValue("5" + mContext.getString(R.string.minutes));
                        break;
                    case 3:
                        dataController.mEBikeDetectCfg.eBikeDetectEliminateDuration = 600;
                        arrowCancel.setValue("10" + mContext.getString(R.string.minutes));
                        break;
                }
                // This save shows no loading dialog, unlike the main-switch and sensitivity saves.
                setDataToDevice(false);
            });
            popupWindow.setList(true, selectBeanList);
            popupWindow.show();
            popupWindow.setTextSelMode(true);
        }
    }

    /**
     * isClicked is true only for the main enable switch; it decides whether a successful save
     * passes type 11 to sendSwitchChanged.
     */
    protected void setDataToDevice(boolean isClicked) {
        if (dataController != null && dataController.mEBikeDetectCfg != null) {
            // The whole config is serialized on every call, so any field already changed in memory
            // goes out with this request too.
            String xml = PutXMLString.getEBikeDetectCfgXmlString(dataController.mEBikeDetectCfg);
            if (isTransfer) {
                NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/EBikeDetectCfg", xml, new TransferPutCallback(mCmdHandler) {
                    @Override
                    public void onTransferSuccess(Intent intent) {
                        if (isClicked) {
                            // The switch-change notice is sent before saveSuccess on both
                            // transport paths.
                            sendSwitchChanged(11);
                        }
                        saveSuccess();
                    }

                    @Override
                    public void onTransferFailed(int error) {
                        // -1001: request timed out
                        if (error == -1001) {
                            // A timeout skips saveFailed and handles the dialog and message here
                            // instead; the direct-command path below sends every failure to
                            // saveFailed.
                            dismissCommonDialog();
                            showToast(R.string.request_timeout);
                        } else {
                            saveFailed();
                        }
                    }
                });
            } else {
                new CmdEBikeDetectCfg(mCmdManager).setEBikeDetectCfg(mDid, xml, new CmdSaveCallback() {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                        if (isClicked) {
                            sendSwitchChanged(11);
                        }
                        saveSuccess();
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                        saveFailed();
                    }
                });
            }
        }
    }

    /**
     * Only type 11 is handled. Each call toggles relative to the current state, so two type-11
     * calls cancel each other out.
     */
    @Override
    public void receiveSwitchChange(int type) {
        if (type == 11) {
            collapsibleSwitchLayout.setChecked(!collapsibleSwitchLayout.isChecked());
        }
    }
}
