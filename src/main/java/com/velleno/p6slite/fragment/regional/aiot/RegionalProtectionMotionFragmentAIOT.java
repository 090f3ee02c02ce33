/*
 * Implements an AIOT-device version of the regional motion-protection screen. It requests the
 * motion config with CmdPictures.getMotion and fills the UI once both cap and move are loaded.
 * Changes are written back as XML built from the shared move or mRegions objects through
 * CmdMotion. When a switch or push-type save fails, the old value is put back into move so the
 * model matches the device. The detection area is edited in a separate activity and returned
 * through onActivityResult. mTempDataSet keeps the last committed set of drawn area cells so that
 * a failed region save can roll dateSet back.
 */
package com.velleno.p6slite.fragment.regional.aiot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.activity.aiot.AIOTMotionRecordTimeActivity;
import com.velleno.p6slite.cmd.CmdPictures;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdMotion;
import com.velleno.p6slite.cmd.system.CmdPushEventInterval;
import com.velleno.p6slite.fragment.regional.RegionalProtectionMotionFragment;
import com.velleno.p6slite.model.PushEventInterval;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.MOVE_REGIONSV2;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.AlarmMsgIntervalPopupWindow;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.CustomDialog;
import com.velleno.p6slite.view.CustomNewRectView;

import java.util.ArrayList;
import java.util.HashSet;

public class RegionalProtectionMotionFragmentAIOT extends RegionalProtectionMotionFragment {
    /**
     * Request code for the detection-area editor; the record-time page uses the code 5 instead.
     */
    private static final int REQUEST_CODE_MOVE_AREA = 3;

    /**
     * Snapshot of dateSet, taken when the area is initialised and again after each successful
     * region save, and restored into dateSet when a region save fails.
     */
    private HashSet<CustomNewRectView.XYLocation> mTempDataSet;

    public static RegionalProtectionMotionFragmentAIOT newInstance(DEV_CAP cap, int curChannel) {
        RegionalProtectionMotionFragmentAIOT fragment = new RegionalProtectionMotionFragmentAIOT();
        Bundle bundle = new Bundle();
        // DEV_CAP must be Serializable to be stored in the Bundle this way.
        bundle.putSerializable("cap", cap);
        bundle.putInt("curChannel", curChannel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void handleResponseStatus(RESPONSESTATUS response) {
    }

    @Override
    protected void sendCmd() {
        showAIOT();
        // The human-detection row is hidden before the motion config is requested.
        llHumanDetection.setVisibility(View.GONE);
        CmdPictures.getMotion(mDeviceInfo.getDid(), mCurChannel, "Motion");
    }

    @Override
    protected void initConfig() {
        // Returns until both the capabilities and the motion config are present, so the loading
        // dialog stays up until then.
        if (cap == null || move == null) {
            return;
        }
        dismissBaseDialog();
        initAlarmMsgInterval();
        initDetection();
        initInternationalSetting();
    }

    @Override
    protected void startPlay(Monitor monitor) {
        DeviceUtils.startPlay(monitor);
    }

    @Override
    protected void save() {
        showDialog();
        saveMotion();
    }

    @Override
    protected void toRecordTimePage() {
        Intent intent = new Intent(mActivity, AIOTMotionRecordTimeActivity.class);
        intent.putStringArrayListExtra("record_time", getProtectionTimeList());
        intent.putExtra("type", 1);
        intent.putExtra("did", mDeviceInfo.did);
        intent.putExtra("move", move);
        startActivityForResult(intent, 5);
    }

    @Override
    protected ArrayList<String> getProtectionTimeList() {
        // Builds a seven-entry list from timeBlock_0 to timeBlock_6 in that order;
        // onProtectionTimeBack reads the same indices back.
        ArrayList<String> recordTimeList = new ArrayList<String>();
        recordTimeList.add(move.timeBlock_0);
        recordTimeList.add(move.timeBlock_1);
        recordTimeList.add(move.timeBlock_2);
        recordTimeList.add(move.timeBlock_3);
        recordTimeList.add(move.timeBlock_4);
        recordTimeList.add(move.timeBlock_5);
        recordTimeList.add(move.timeBlock_6);
        return recordTimeList;
    }

    @Override
    protected void onProtectionTimeBack(boolean isAllDay, ArrayList<String> result) {
        super.onProtectionTimeBack(isAllDay, result);
        move.allday = isAllDay;
        // The result list must have at least seven entries, or get throws
        // IndexOutOfBoundsException.
        move.timeBlock_0 = result.get(0);
        move.timeBlock_1 = result.get(1);
        move.timeBlock_2 = result.get(2);
        move.timeBlock_3 = result.get(3);
        move.timeBlock_4 = result.get(4);
        move.timeBlock_5 = result.get(5);
        move.timeBlock_6 = result.get(6);
    }

    @Override
    protected void savePushEventInterval(final PushEventInterval interval, AlarmMsgIntervalPopupWindow popupWindow) {
        super.savePushEventInterval(interval, popupWindow);
        // move.push is stored as the string "true" or "false" and compared with the negation of
        // isIntervalOff. For example, when the interval is off the expected value is "false", and
        // if it already matches, no device write is needed.
        if (TextUtils.equals(move.push, "" + !interval.isIntervalOff)) {
            isPushSaved = true;
        } else {//上报类型配置项变化
            // The previous value is kept so the failure callback can restore move.push.
            final String tempPushEnable = move.push;
            move.push = !interval.isIntervalOff + "";
            // The cry/scream detection setting is also updated, but only when its row is visible.
            if (avCryDetectionSetting != null && avCryDetectionSetting.getVisibility() == View.VISIBLE) {
                putCryScreamDetect(!interval.isIntervalOff);
            }
            String alarmMoveXml = PutXMLString.getAlarmMoveXml(move);
            new CmdMotion(mCmdManager).putMotionByCmdId(mDeviceInfo.did, 1, alarmMoveXml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS saveInfo, Intent extraData) {
                    isPushSaved = true;
                    saveIntervalSuccess(interval);
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS errorInfo, Intent extraData) {
                    super.onSaveFailure(errorInfo, extraData);
                    move.push = tempPushEnable;
                    saveIntervalFailed();
                }
            });
        }
        // The interval itself is sent only when it is on. This save runs independently of the
        // push-type save, sets its own flag and reports through saveIntervalSuccess.
        if (!interval.isIntervalOff) {
            String pushEventIntervalXml = PutXMLString.getPushEventIntervalXml(interval);
            new CmdPushEventInterval(mCmdManager).putPushEventInterval(
                    mDeviceInfo.did,
                    1, pushEventIntervalXml,
                    new CmdSaveCallback(mCmdHandler) {
                        @Override
                        protected void onSaveSuccess(RESPONSESTATUS saveInfo, Intent extraData) {
                            isIntervalSaved = true;
                            saveIntervalSuccess(interval);
                        }

                        @Override
                        protected void onSaveFailure(RESPONSESTATUS errorInfo, Intent extraData) {
                            super.onSaveFailure(errorInfo, extraData);
                            saveIntervalFailed();
                        }
                    });
        }
    }

    @Override
    protected void showDetectionSwitch() {
        swMotionDetection.setChecked(move.enable);
        swMotionDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UIUtils.setVisibility(slMotionDetectionSensitive, isChecked);
                saveMotionDetection(isChecked);
            }
        });
        UIUtils.setVisibility(slMotionDetectionSensitive, swMotionDetection.isChecked());
    }

    /**
     * On failure the callback calls setChecked to revert the switch, which fires the listener
     * again. isMoveSaveFailed makes that call return without saving, and the flag resets itself.
     */
    private void saveMotionDetection(final boolean isChecked) {
        if (isMoveSaveFailed) {
            isMoveSaveFailed = false;
            return;
        }
        showSaveDialog();
        // move is changed before the XML is built, so the request carries the new state.
        move.enable = isChecked;
        String alarmMoveXml = PutXMLString.getAlarmMoveXml(move);
        new CmdMotion(mCmdManager).putMotionByCmdId(mDeviceInfo.did, 1, alarmMoveXml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS saveInfo, Intent extraData) {
                setAIOTSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS errorInfo, Intent extraData) {
                super.onSaveFailure(errorInfo, extraData);
                setAIOTFailed();
                isMoveSaveFailed = true;
                // The model is reverted first, then the switch; the resulting listener call is
                // absorbed by the isMoveSaveFailed guard above.
                move.enable = !isChecked;
                swMotionDetection.setChecked(move.enable);
            }
        });
    }

    @Override
    protected void initProtectionArea() {
        super.initProtectionArea();
        // A new HashSet is used so that later additions to or removals from dateSet do not change
        // the snapshot.
        mTempDataSet = new HashSet<>(dateSet);
    }

    @Override
    protected void saveMotionRect(CustomDialog dialog) {
        showSaveDialog();
        // The XML is built from mRegions as last returned by the area editor.
        String move_RegionsXml = PutXMLString.getMove_RegionsXml(mRegions);
        new CmdMotion(mCmdManager).putMotionRegionsV2(mDeviceInfo.did, 1, move_RegionsXml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS saveInfo, Intent extraData) {
                // The snapshot is refreshed to the state that was just committed.
                mTempDataSet = new HashSet<>(dateSet);
                saveAIOTSuccess();
                dialog.dismiss();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS errorInfo, Intent extraData) {
                super.onSaveFailure(errorInfo, extraData);
                // The area cells are rolled back to the last committed snapshot.
                dateSet = mTempDataSet;
                saveAIOTFailed();
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void clickRegional() {
        Intent intent = new Intent(mActivity, DetectionAreaMoveActivityAIOT.class);
        intent.putExtra("did", mDeviceInfo.did);
        intent.putExtra("channel", mCurChannel);
        // The current regions go to the editor, and the edited copy comes back under the same
        // "move_regions" key.
        intent.putExtra("move_regions", mRegions);
        startActivityForResult(intent, REQUEST_CODE_MOVE_AREA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replaces mRegions; a cancelled editor keeps the existing regions. Nothing
        // is sent to the device here; saveMotionRect does that.
        if (requestCode == REQUEST_CODE_MOVE_AREA && resultCode == Activity.RESULT_OK) {
            mRegions = (MOVE_REGIONSV2) data.getSerializableExtra("move_regions");
        }
    }

}
