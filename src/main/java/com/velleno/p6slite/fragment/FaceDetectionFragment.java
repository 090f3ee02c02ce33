/*
 * Face-detection settings screen built on the shared regional-protection base. sendCmd asks the
 * device for its UUID list, the face-detection config and the face-detection region, and
 * initConfig fills the UI only once capabilities, the push flag, the config and the region are all
 * present. Switch, spinner and region-dialog listeners write straight into the inherited
 * mFaceDetect and mFaceDetectRegion objects, editing them in place until save. Saving rebuilds the
 * seven schedule strings from the adapter grid and then calls saveFace. handleResponseStatus saves
 * the region only after the config save succeeds, and sets the activity result after the region
 * response.
 */
package com.velleno.p6slite.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.CmdFace;
import com.velleno.p6slite.cmd.CmdNetwork;
import com.velleno.p6slite.cmd.CmdPictures;
import com.velleno.p6slite.fragment.regional.RegionalProtectionFragment;
import com.velleno.p6slite.model.FaceDetectRegion;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.CustomDialog;
import com.velleno.p6slite.view.FaceDetectView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/*
    人脸侦测
 */
public class FaceDetectionFragment extends RegionalProtectionFragment {

    /**
     * Intent extra key; after a successful region save it carries mFaceDetect.Enable back to the
     * calling activity.
     */
    public static final String FACE_DETECT_ENABLE = "face_detect_enable";

    /**
     * Assigned each time clickRegional opens the region dialog, so it is null until that dialog
     * has been shown once.
     */
    private FaceDetectView faceDetectView;

    /**
     * 获取人脸侦测配置
     */
    @Override
    protected void sendCmd() {
        // The channel is fixed at 1 before any query because all three requests below, and the
        // region dialog's video, read mCurChannel.
        mCurChannel = 1;
        showDialog(true);
        // Capabilities are requested only while cap is still null, so reopening the screen in the
        // same fragment does not query them again.
        if (cap == null) {
            getDeviceCap();
        }
        // Each query passes its own label string as the last argument, next to the device id and
        // channel.
        CmdNetwork.getUUID(mDeviceInfo.getDid(), mCurChannel, "P2PList");
        CmdPictures.getFaceDetect(mDeviceInfo.getDid(), mCurChannel, "FaceDetect");
        CmdFace.getFaceDetectRegion(mDeviceInfo.getDid(), mCurChannel, "FaceDetectRegion");
    }

    @Override
    protected void initConfig() {
        // Returns without dismissing the loading dialog while any of the four inputs is missing,
        // so only a call made after everything has arrived fills the UI.
        if (cap == null || !isInitPush || mFaceDetect == null || mFaceDetectRegion == null) return;
        dismissDialog();
        //侦测开关
        initDetection();
        //触发通道
        initTrigger();
        //侦测时间布防
        initProtectionTime();
    }

    @Override
    protected void showDetectionSwitch() {
        // The base layout holds rows for several detection types; only the face row is shown here.
        llMotionDetection.setVisibility(View.GONE);
        llHumanDetection.setVisibility(View.GONE);
        llFaceDetection.setVisibility(View.VISIBLE);
        // The initial state is set before this method attaches its listener, so loading the config
        // does not write back into the model.
        swFaceDetection.setChecked(mFaceDetect.Enable);
        UIUtils.setVisibility(llTrigger, mFaceDetect.Enable);
        UIUtils.setVisibility(llArmed, mFaceDetect.Enable);
        // Toggling the switch updates the model and shows or hides both the trigger and schedule
        // sections, matching the initial visibility set just above.
        swFaceDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mFaceDetect.Enable = isChecked;
                UIUtils.setVisibility(llTrigger, isChecked);
                UIUtils.setVisibility(llArmed, isChecked);
            }
        });
    }

    /**
     * 触发通道
     */
    @Override
    protected void initTrigger() {
        // Guards against a missing Trigger block as well, since each switch below dereferences a
        // different child of it.
        if (cap == null || mFaceDetect == null || mFaceDetect.Trigger == null) return;
        //触发通道-邮件
        swEmail.setChecked(mFaceDetect.Trigger.Mail.Enable);
        swEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mFaceDetect.Trigger.Mail.Enable = isChecked;
            }
        });
        //触发通道-FTP
        swFtp.setChecked(mFaceDetect.Trigger.Ftp.Enable);
        swFtp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mFaceDetect.Trigger.Ftp.Enable = isChecked;
            }
        });
        //触发通道-蜂鸣器
        UIUtils.setVisibility(swAlarm, "true".equalsIgnoreCase(cap.AudioAlarm));
        swAlarm.setChecked(mFaceDetect.Trigger.BeepAlert.Enable);
        swAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mFaceDetect.Trigger.BeepAlert.Enable = isChecked;
            }
        });
        //触发通道-报警输出
        UIUtils.setVisibility(swAlarmOut, cap.AlarmOutCount);
        swAlarmOut.setChecked(mFaceDetect.Trigger.AlarmOut.Enable);
        swAlarmOut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mFaceDetect.Trigger.AlarmOut.Enable = isChecked;
            }
        });
        //触发通道-APP推送
        UIUtils.setVisibility(swPush, isSupportPush);
        swPush.setChecked(mFaceDetect.Trigger.Push.Enable);
        swPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mFaceDetect.Trigger.Push.Enable = isChecked;
            }
        });
        //触发通道-抓图
        UIUtils.setVisibility(swSnap, cap.SD);
        swSnap.setChecked(mFaceDetect.Trigger.Snapshot.Enable);
        swSnap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mFaceDetect.Trigger.Snapshot.Enable = isChecked;
            }
        });
        //触发通道-录像
        UIUtils.setVisibility(swRecord, cap.SD);
        swRecord.setChecked(mFaceDetect.Trigger.Record.Enable);
        swRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mFaceDetect.Trigger.Record.Enable = isChecked;
            }
        });
    }

    /**
     * 侦测时间布防
     */
    @Override
    protected void initProtectionTime() {
        LogUtils.e("rzk", "mFaceDetect.Schedule.AllDay: " + mFaceDetect.Schedule.AllDay);
        // Spinner index 0 means all day and index 1 means a weekly schedule; for example, AllDay
        // true selects 0.
        spProtectionTime.setSelection(mFaceDetect.Schedule.AllDay ? 0 : 1);
        spProtectionTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Index 0 sets AllDay to true; any other index sets it to false and shows the week
                // grid.
                mFaceDetect.Schedule.AllDay = (i == 0);
                showProtectionTimeWeek(i != 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //侦测-周一-周日,全天，每天都设置了值，把值设置到数据源中去
        adapter.recordmap.clear();
        // Keys 0 to 6 match TimeBlock0 to TimeBlock6; put overwrites the same seven keys on every
        // load, so getMap never grows.
        getMap.put(0, mFaceDetect.Schedule.TimeBlockList.TimeBlock0);
        getMap.put(1, mFaceDetect.Schedule.TimeBlockList.TimeBlock1);
        getMap.put(2, mFaceDetect.Schedule.TimeBlockList.TimeBlock2);
        getMap.put(3, mFaceDetect.Schedule.TimeBlockList.TimeBlock3);
        getMap.put(4, mFaceDetect.Schedule.TimeBlockList.TimeBlock4);
        getMap.put(5, mFaceDetect.Schedule.TimeBlockList.TimeBlock5);
        getMap.put(6, mFaceDetect.Schedule.TimeBlockList.TimeBlock6);
        for (Map.Entry<Integer, String> entry : getMap.entrySet()) {
            getString2Map(entry.getKey(), entry.getValue());
        }
        // Redraws the grid after getString2Map has refilled recordmap.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void clickRegional() {
        // Opens a dialog with live video under a face-area drawing view; it can be closed by
        // touching outside or by the back key.
        final CustomDialog dialog = new CustomDialog(mActivity, R.style.CommonDialogStyle, R.layout.dialog_face_area);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        // Rebinds the field to this dialog's view, so later calls to initProtectionArea work on
        // the view that is currently shown.
        faceDetectView = dialog.findViewById(R.id.dialog_face_detect_view);
        Monitor monitor = dialog.findViewById(R.id.dialog_move_monitor);
        monitor.setDID(mDeviceInfo.getDid());
        // Starts live video of the same channel the config was read from, so the area is drawn
        // over the real picture.
        DeviceUtils.startPlay(monitor, mCurChannel);
        RelativeLayout llContent = dialog.findViewById(R.id.dialog_monitor_content);
        initMonitorSize(llContent, monitor);
        dialog.findViewById(R.id.dialog_move_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView tvClear = dialog.findViewById(R.id.dialog_move_clear);
        TextView tvAll = dialog.findViewById(R.id.dialog_move_all);
        TextView tvSure = dialog.findViewById(R.id.dialog_move_sure);
        // The clear button is hidden, although its listener is still attached below.
        tvClear.setVisibility(View.GONE);
        tvClear.setOnClickListener(new View.OnClickListener() {  //设置清除按钮的点击监听事件
            @Override
            public void onClick(View view) {
                faceDetectView.clear();      //调用外面的清除方法
            }
        });
        tvAll.setOnClickListener(new View.OnClickListener() {  //设置全选按钮的点击监听事件
            @Override
            public void onClick(View view) {
                faceDetectView.selectAll();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //保存范围布防的值到mFaceDetectRegion对象
                setFaceDetectArea(faceDetectView.getConvertRect());
                dialog.dismiss();
            }
        });
        // This runs only when the dialog is cancelled by the back key or a touch outside;
        // dismiss() from the close and OK buttons does not trigger it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                DeviceUtils.closeSingleVideo(monitor, mDeviceInfo.getChannelSize(), mDeviceInfo.isOpenMask());
            }
        });
    }

    @Override
    protected void initProtectionArea() {
        // Passes whichever view clickRegional last bound.
        initFaceDetectArea(mFaceDetectRegion, faceDetectView);
    }

    private void initFaceDetectArea(FaceDetectRegion faceDetectRegion, FaceDetectView faceDetectView) {
        // A null region or a null Region block leaves the view with its own default rectangle.
        if (faceDetectRegion != null && faceDetectRegion.Region != null) {
            // Copies the two stored corners, top-left (x0, y0) and bottom-right (x1, y1), into the
            // view's rectangle type.
            FaceDetectView.FaceRect faceRect = new FaceDetectView.FaceRect();
            faceRect.x0 = faceDetectRegion.Region.TopLeftX;
            faceRect.y0 = faceDetectRegion.Region.TopLeftY;
            faceRect.x1 = faceDetectRegion.Region.BottomRightX;
            faceRect.y1 = faceDetectRegion.Region.BottomRightY;
            faceDetectView.initRect(faceRect);
        }
    }

    /**
     * 保存人脸侦测区域的值
     */
    private void setFaceDetectArea(FaceDetectView.FaceRect rect) {
        // Writes into the existing Region only and never creates one, so a config without a Region
        // block ignores the drawn area.
        if (mFaceDetectRegion.Region != null && rect != null) {
            mFaceDetectRegion.Region.TopLeftX = rect.x0;
            mFaceDetectRegion.Region.TopLeftY = rect.y0;
            mFaceDetectRegion.Region.BottomRightX = rect.x1;
            mFaceDetectRegion.Region.BottomRightY = rect.y1;
        }
    }

    @Override
    protected void save() {
        // The schedule strings are rebuilt before saveFace so that the config being saved includes
        // the grid edits.
        showDialog();
        initProtectionTimeData();
        saveFace();
    }

    /**
     * 处理保存面部侦测的响应
     */
    @Override
    protected void handleResponseStatus(RESPONSESTATUS response) {
        // A null response only closes the loading dialog and shows no toast.
        if (response == null) {
            dismissDialog();
            return;
        }
        // The first test matches any URL containing "FaceDetect", so the second branch is reached
        // only by URLs that contain "DetectRegion" without that substring.
        if (response.requestURL.contains("FaceDetect")) {
            //0：成功；其它设备返回失败;
            if ("0".equals(response.statusCode)) {
                //保存面部侦测区域
                saveFaceDetectRegion();
            } else {
                // A failed config save stops the chain here and the region is not sent.
                dismissDialog();
                showToast(R.string.save_failed);
            }
        } else if (response.requestURL.contains("DetectRegion")) {
            dismissDialog();
            //0：成功；其它设备返回失败
            if ("0".equals(response.statusCode)) {
                showToast(R.string.save_ok);
                // The result is set only after both saves succeed, and it reports the enable state
                // as it was edited on this screen.
                Intent intent = new Intent();
                intent.putExtra(FACE_DETECT_ENABLE, mFaceDetect.Enable);
                mActivity.setResult(Activity.RESULT_OK, intent);
            } else {
                showToast(R.string.save_failed);
            }
        }
    }

    @Override
    public void initProtectionTimeData() {
        // Seven lists are kept, one per weekday column, in the order TimeBlock0 to TimeBlock6.
        List<RecordInfo> model = new ArrayList<>();
        List<RecordInfo> v_list = new ArrayList<>();
        List<RecordInfo> j_list = new ArrayList<>();
        List<RecordInfo> s_list = new ArrayList<>();
        List<RecordInfo> j2_list = new ArrayList<>();
        List<RecordInfo> m_list = new ArrayList<>();
        List<RecordInfo> q_list = new ArrayList<>();


        // Grid keys encode the column as key % 8: remainders 1 to 7 map to TimeBlock0 to
        // TimeBlock6, and remainder 0 is skipped. For example, key 17 gives 1 and goes to
        // TimeBlock0, key 10 gives 2 and goes to TimeBlock1, and key 8 is ignored.
        if (adapter != null && adapter.recordmap != null) {
            for (Map.Entry<Integer, String> entry : adapter.recordmap.entrySet()) {
                if (entry.getKey() % 8 == 1) {
                    RecordInfo recordInfo = new RecordInfo();
                    recordInfo.position = entry.getKey();
                    recordInfo.type = entry.getValue();
                    model.add(recordInfo);
                } else if (entry.getKey() % 8 == 2) {
                    RecordInfo recordInfo = new RecordInfo();
                    recordInfo.position = entry.getKey();
                    recordInfo.type = entry.getValue();
                    v_list.add(recordInfo);
                } else if (entry.getKey() % 8 == 3) {
                    RecordInfo recordInfo = new RecordInfo();
                    recordInfo.position = entry.getKey();
                    recordInfo.type = entry.getValue();
                    j_list.add(recordInfo);
                } else if (entry.getKey() % 8 == 4) {
                    RecordInfo recordInfo = new RecordInfo();
                    recordInfo.position = entry.getKey();
                    recordInfo.type = entry.getValue();
                    s_list.add(recordInfo);
                } else if (entry.getKey() % 8 == 5) {
                    RecordInfo recordInfo = new RecordInfo();
                    recordInfo.position = entry.getKey();
                    recordInfo.type = entry.getValue();
                    j2_list.add(recordInfo);
                } else if (entry.getKey() % 8 == 6) {
                    RecordInfo recordInfo = new RecordInfo();
                    recordInfo.position = entry.getKey();
                    recordInfo.type = entry.getValue();
                    m_list.add(recordInfo);
                } else if (entry.getKey() % 8 == 7) {
                    RecordInfo recordInfo = new RecordInfo();
                    recordInfo.position = entry.getKey();
                    recordInfo.type = entry.getValue();
                    q_list.add(recordInfo);
                }
            }
        }
        // Each list is sorted by RecordInfo's own ordering, so list2String receives cells in that
        // order rather than in the map's iteration order.
        Collections.sort(model);
        Collections.sort(v_list);
        Collections.sort(j_list);
        Collections.sort(s_list);
        Collections.sort(j2_list);
        Collections.sort(m_list);
        Collections.sort(q_list);
        // When the schedule or its block list is missing, the rebuilt grid is dropped and the
        // config is saved without schedule changes.
        if (mFaceDetect != null && mFaceDetect.Schedule != null && mFaceDetect.Schedule.TimeBlockList != null) {
            //每天都设置了值，把值设置到数据源中去
            mFaceDetect.Schedule.TimeBlockList.TimeBlock0 = list2String(model);
            mFaceDetect.Schedule.TimeBlockList.TimeBlock1 = list2String(v_list);
            mFaceDetect.Schedule.TimeBlockList.TimeBlock2 = list2String(j_list);
            mFaceDetect.Schedule.TimeBlockList.TimeBlock3 = list2String(s_list);
            mFaceDetect.Schedule.TimeBlockList.TimeBlock4 = list2String(j2_list);
            mFaceDetect.Schedule.TimeBlockList.TimeBlock5 = list2String(m_list);
            mFaceDetect.Schedule.TimeBlockList.TimeBlock6 = list2String(q_list);
        }
    }
}
