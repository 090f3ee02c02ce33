/*
 * Lets the user configure face, human and motion detection for one device channel, extending the
 * polygon-region fragment with a single drawn rectangle and one shared schedule. sendCmd fires
 * tagged requests, and handleReceiver/handleMotion collect the replies, but initConfig builds the
 * UI only once every required config is present. The region dialog shows live video over a
 * rectangle editor; confirming writes that one rectangle into the face region, a rescaled people
 * region and a 16x12 motion grid. The schedule lives on the face config and is copied into the
 * motion and people configs by save, which sends every config and sets the hosting activity's
 * result.
 */
package com.velleno.p6slite.fragment.regional;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.WeekRecordActivity;
import com.velleno.p6slite.cmd.CmdAlarm;
import com.velleno.p6slite.cmd.CmdNetwork;
import com.velleno.p6slite.cmd.CmdPictures;
import com.velleno.p6slite.model.FaceDetect;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PEOPLE;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.CustomDialog;
import com.velleno.p6slite.view.FaceDetectView;
import com.velleno.p6slite.view.component.SelectView;

import java.util.ArrayList;
import java.util.List;

public class RegionalProtectionFaceFragment extends RegionalProtectionPolygonFragment {
    /**
     * The rectangle editor from the most recently opened region dialog; each clickRegional
     * replaces it, and initProtectionArea, the confirm handler and setPeopleDetectArea all read
     * it.
     */
    protected FaceDetectView faceDetectView;

    /**
     * Packs the capability object and channel index into the arguments under the keys "cap" and
     * "curChannel".
     */
    public static RegionalProtectionFaceFragment newInstance(DEV_CAP cap, int curChannel) {
        RegionalProtectionFaceFragment fragment = new RegionalProtectionFaceFragment();
        Bundle args = new Bundle();
        args.putSerializable("cap", cap);
        args.putInt("curChannel", curChannel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void sendCmd() {
        // The last argument of each request is a tag; handleReceiver matches the reply by
        // comparing requestURL against that same string, as with "MotionRegionListV2".
        CmdNetwork.getUUID(mDeviceInfo.getDid(), mCurChannel, "P2PList");
        CmdPictures.getFaceDetect(mDeviceInfo.getDid(), mCurChannel, "FaceDetect");
        // The people config is fetched only when the device reports the capability, which is why
        // initConfig requires it only in that case.
        if (cap.PeopleDetect){
            getPeopleDetect();
        }
        CmdPictures.getMotion(mDeviceInfo.getDid(), mCurChannel, "Motion");
        CmdAlarm.getPolygonConfig(mDeviceInfo.getDid(), mCurChannel, "PolygonConfig");
        getAlarmOverLayInfo();
    }

    @Override
    protected void handleMotion() {
        // The V2 region grid is requested only after the motion config exists; initConfig is then
        // tried, though it does not wait for the grid itself.
        if (move != null) {
            CmdPictures.getMotionRegionsV2(mDeviceInfo.getDid(), mCurChannel, "MotionRegionListV2");
        }
        initConfig();
    }

    @Override
    protected void handleReceiver(String requestURL, String data) {
        // Calls the base handler first so the shared configs are still parsed; this override only
        // adds the V2 motion grid.
        super.handleReceiver(requestURL, data);
        if(TextUtils.equals(requestURL, "MotionRegionListV2")){
            mRegions = XmlUtils.parseMoveRegionsV2(data);
        }
    }

    @Override
    protected void initConfig() {
        // Replies arrive in any order, so this returns until every piece is set; the UI is built
        // by whichever call supplies the last missing one.
        if (cap == null || !isInitPush || mPolygonConfig == null
                || mFaceDetect == null
                || (cap.PeopleDetect && people == null) || move == null)
            return;

        // The loading dialog is closed and the default view hidden before the detection switches
        // and schedule selector are filled.
        dismissBaseDialog();
        showDefault(false);
        initDetection();
        initProtectionTime();
    }

    @Override
    protected void showDetectionSwitch() {
        llFaceDetection.setVisibility(View.VISIBLE);
        // The human row is shown only when the capability says so, matching the conditional fetch
        // in sendCmd.
        UIUtils.setVisibility(llHumanDetection,cap.PeopleDetect);
        llMotionDetection.setVisibility(View.VISIBLE);
        // Each switch writes straight into its in-memory config object; nothing reaches the device
        // until save runs.
        if (mFaceDetect != null) {
            swFaceDetection.setChecked(mFaceDetect.Enable);
            swFaceDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mFaceDetect.Enable = isChecked;
                }
            });
        }
        if (people != null) {
            swHumanDetection.setChecked(people.Enable);
            swHumanDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    people.Enable = isChecked;
                }
            });
        }
        // Motion has no null check here, unlike the face and people switches above.
        swMotionDetection.setChecked(move.enable);
        swMotionDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                move.enable = isChecked;
            }
        });
    }

    @Override
    protected void initProtectionArea() {
        // Seeds the editor with the face region stored on the device.
        initFaceDetectArea(mFaceDetect, faceDetectView);
    }

    @Override
    protected void clickRegional() {
        // A new dialog, editor and video view are created on every click, so earlier edits persist
        // only through the config objects.
        final CustomDialog dialog = new CustomDialog(mActivity, R.style.CommonDialogStyle, R.layout.dialog_face_area);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        faceDetectView = dialog.findViewById(R.id.dialog_face_detect_view);
        final Monitor monitor = dialog.findViewById(R.id.dialog_move_monitor);
        monitor.setDID(mDeviceInfo.getDid());
        // Starts live video into the dialog's monitor so the user draws over the real picture; the
        // cancel listener below closes it.
        DeviceUtils.startPlay(monitor, mCurChannel);
        RelativeLayout monitorContent = dialog.findViewById(R.id.dialog_monitor_content);
        // Sizes the video container to the monitor using the base-class helper.
        initMonitorSize(monitorContent, monitor);
        dialog.findViewById(R.id.dialog_move_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView clear = dialog.findViewById(R.id.dialog_move_clear);
        TextView all = dialog.findViewById(R.id.dialog_move_all);
        TextView sure = dialog.findViewById(R.id.dialog_move_sure);
        // Clear is hidden, though its listener stays attached.
        clear.setVisibility(View.GONE);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                faceDetectView.clear();
            }
        });

        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                faceDetectView.selectAll();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One rectangle feeds three configs: the converted rectangle goes to the face
                // region, the raw rectangle to the people region, and the raw rectangle with the
                // view size to the motion grid.
                setFaceDetectArea(faceDetectView.getConvertRect());
                if(cap != null && cap.PeopleDetect){
                    setPeopleDetectArea(faceDetectView.getFaceRect());
                }
                setMotionDetectData(faceDetectView.getFaceRect(),faceDetectView.getWidth(),faceDetectView.getHeight());
                dialog.dismiss();
            }
        });
        // This listener fires when the dialog is cancelled by back press or an outside touch, both
        // enabled above.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DeviceUtils.closeSingleVideo(monitor, mDeviceInfo.getChannelSize(), mDeviceInfo.isOpenMask());
            }
        });
    }

    private void initFaceDetectArea(FaceDetect faceDetect, FaceDetectView faceDetectView) {
        // Without a stored region the editor keeps its own default rectangle.
        if (faceDetect == null || faceDetect.Region == null || faceDetect.Region.Region == null) {
            return;
        }
        FaceDetectView.FaceRect initRect = new FaceDetectView.FaceRect();
        initRect.x0 = faceDetect.Region.Region.TopLeftX;
        initRect.y0 = faceDetect.Region.Region.TopLeftY;
        initRect.x1 = faceDetect.Region.Region.BottomRightX;
        initRect.y1 = faceDetect.Region.Region.BottomRightY;
        faceDetectView.initRect(initRect);
    }

    /**
     * 设置区域数据
     */
    private void setFaceDetectArea(FaceDetectView.FaceRect value) {
        // Only an existing region object is updated; if the device sent none, the face region
        // stays absent.
        if (mFaceDetect.Region == null || mFaceDetect.Region.Region == null || value == null) return;
        mFaceDetect.Region.Region.TopLeftX = value.x0;
        mFaceDetect.Region.Region.TopLeftY = value.y0;
        mFaceDetect.Region.Region.BottomRightX = value.x1;
        mFaceDetect.Region.Region.BottomRightY = value.y1;
    }

    /**
     * 设置区域数据
     */
    private void setPeopleDetectArea(FaceDetectView.FaceRect value) {
        if (people == null || people.regionList == null) return;
        // Any previous people regions are dropped, leaving exactly the single rectangle from the
        // dialog.
        people.regionList.clear();
        PEOPLE.Region region = new PEOPLE.Region();
        // Each edge is scaled by its share of the view size, then truncated; e.g. x0 = 160 on a
        // 320-wide view gives 0.5 * 703 = 351.5, stored as "351".
        region.TopLeftX = String.valueOf((int)(((float)value.x0/(float)faceDetectView.getWidth()) * 703));
        region.TopLeftY = String.valueOf((int) (((float)value.y0/(float)faceDetectView.getHeight()) * 575));
        region.BottomRightX = String.valueOf((int) (((float)value.x1/(float)faceDetectView.getWidth()) * 703));
        region.BottomRightY = String.valueOf((int) (((float)value.y1/(float)faceDetectView.getHeight()) * 575));
        people.regionList.add(region);
    }

    /**
     * Working grid of 12 row strings, rebuilt on every confirm and copied into mRegions.
     */
    private List<String> regionValueList;

    private void setMotionDetectData(FaceDetectView.FaceRect value,int width,int height){
        // Starts from an all-clear grid of 12 rows of 16 zeros, so cells outside the new rectangle
        // are always cleared rather than kept from the old grid.
        regionValueList = new ArrayList<>();
        for(int i = 0;i<12;i++){
            regionValueList.add("0000000000000000");
        }
        setMotionRegion(value,width,height);
        // Copies the rows into the parsed V2 grid from handleReceiver; the 12 fields line up with
        // list indices 0 to 11.
        mRegions.RegionX_0 = regionValueList.get(0);
        mRegions.RegionX_1 = regionValueList.get(1);
        mRegions.RegionX_2 = regionValueList.get(2);
        mRegions.RegionX_3 = regionValueList.get(3);
        mRegions.RegionX_4 = regionValueList.get(4);
        mRegions.RegionX_5 = regionValueList.get(5);
        mRegions.RegionX_6 = regionValueList.get(6);
        mRegions.RegionX_7 = regionValueList.get(7);
        mRegions.RegionX_8 = regionValueList.get(8);
        mRegions.RegionX_9 = regionValueList.get(9);
        mRegions.RegionX_10 = regionValueList.get(10);
        mRegions.RegionX_11 = regionValueList.get(11);
        LogUtils.e("devlog", "mRegions.RegionX_0 : " + mRegions.RegionX_0);
        LogUtils.e("devlog", "mRegions.RegionX_1 : " + mRegions.RegionX_1);
        LogUtils.e("devlog", "mRegions.RegionX_2 : " + mRegions.RegionX_2);
        LogUtils.e("devlog", "mRegions.RegionX_3 : " + mRegions.RegionX_3);
        LogUtils.e("devlog", "mRegions.RegionX_4 : " + mRegions.RegionX_4);
        LogUtils.e("devlog", "mRegions.RegionX_5 : " + mRegions.RegionX_5);
        LogUtils.e("devlog", "mRegions.RegionX_6 : " + mRegions.RegionX_6);
        LogUtils.e("devlog", "mRegions.RegionX_7 : " + mRegions.RegionX_7);
        LogUtils.e("devlog", "mRegions.RegionX_8 : " + mRegions.RegionX_8);
        LogUtils.e("devlog", "mRegions.RegionX_9 : " + mRegions.RegionX_9);
        LogUtils.e("devlog", "mRegions.RegionX_10: " + mRegions.RegionX_10);
        LogUtils.e("devlog", "mRegions.RegionX_11: " + mRegions.RegionX_11);
    }

    @Override
    protected void initProtectionTime() {
        // Position 0 means all day and position 1 means weekly blocks, so the selector mirrors the
        // face schedule flag.
        LogUtils.e("devlog", "mFaceDetect.Schedule.AllDay: " + mFaceDetect.Schedule.AllDay);
        svProtectionTime.setSelection(mFaceDetect.Schedule.AllDay ? 0 : 1);
        svProtectionTime.setOnItemSelectedListener(new SelectView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // The flag changes immediately; choosing weekly also opens the week editor through
                // showProtectionTimeWeek.
                mFaceDetect.Schedule.AllDay = position == 0;
                showProtectionTimeWeek(position == 0);
            }
        });
    }

    @Override
    protected void showProtectionTimeWeek(boolean isChecked) {
        // All day needs no time blocks, so no editor is opened.
        if (isChecked) {
            return;
        }
        // The seven daily blocks are sent in order 0 to 6, and the same order is read back in
        // onActivityResult.
        ArrayList<String> protectionTimeList = new ArrayList<>();
        protectionTimeList.add(mFaceDetect.Schedule.TimeBlockList.TimeBlock0);
        protectionTimeList.add(mFaceDetect.Schedule.TimeBlockList.TimeBlock1);
        protectionTimeList.add(mFaceDetect.Schedule.TimeBlockList.TimeBlock2);
        protectionTimeList.add(mFaceDetect.Schedule.TimeBlockList.TimeBlock3);
        protectionTimeList.add(mFaceDetect.Schedule.TimeBlockList.TimeBlock4);
        protectionTimeList.add(mFaceDetect.Schedule.TimeBlockList.TimeBlock5);
        protectionTimeList.add(mFaceDetect.Schedule.TimeBlockList.TimeBlock6);
        Intent protectionTime = new Intent(mActivity, WeekRecordActivity.class);
        protectionTime.putStringArrayListExtra("protection_time", protectionTimeList);
        // Request code 4 is the key onActivityResult uses to recognise this editor's reply.
        startActivityForResult(protectionTime, 4);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no returned data the schedule is left as it was; the result code itself is not
        // checked.
        if (data != null) {
            if (requestCode == 4) {
                ArrayList<String> protectionTimeList =
                        data.getStringArrayListExtra("protection_time");
                // The returned list is read by index, so it must hold at least seven entries.
                mFaceDetect.Schedule.TimeBlockList.TimeBlock0 = protectionTimeList.get(0);
                mFaceDetect.Schedule.TimeBlockList.TimeBlock1 = protectionTimeList.get(1);
                mFaceDetect.Schedule.TimeBlockList.TimeBlock2 = protectionTimeList.get(2);
                mFaceDetect.Schedule.TimeBlockList.TimeBlock3 = protectionTimeList.get(3);
                mFaceDetect.Schedule.TimeBlockList.TimeBlock4 = protectionTimeList.get(4);
                mFaceDetect.Schedule.TimeBlockList.TimeBlock5 = protectionTimeList.get(5);
                mFaceDetect.Schedule.TimeBlockList.TimeBlock6 = protectionTimeList.get(6);
            }
        }
    }

    @Override
    protected void save() {
        // Order matters: polygon flags and the motion schedule are derived from the switches and
        // face config before their save calls send them.
        showDialog(false, false);
        // Marks which detectors use the polygon, taken from the current switch states.
        setPolygonConfigData();
        savePolygonConfig();
        // Motion takes its schedule from the face config, as the UI edits only one schedule.
        setMotionData();
        saveMotion();
        saveMotionRegions();
        // People data is prepared and sent only when the capability exists.
        if(cap.PeopleDetect){
            setPeopleData();
            savePeople();
        }
        saveAlarmOverlayInfo();
        // Only the face reply drives feedback: handleResponseStatus dismisses the progress dialog
        // and shows the toast when a requestURL containing "FaceDetect" arrives.
        saveFace();
        setIntelligentAlarmResult();
    }

    @Override
    protected void setIntelligentAlarmResult() {
        // Returns without setting a result unless all four objects, people included, are present.
        if (move == null || mFaceDetect == null || cap == null || people == null)
            return;
        // True if any detector is on; e.g. motion off, face off, people on with the capability
        // gives true, while people on without the capability gives false.
        boolean intelligentAlarmEnable = move.enable
                || mFaceDetect.Enable || (cap.PeopleDetect&&people.Enable);

        Intent intent = new Intent();
        intent.putExtra("TAG_MOVE_DETECT", move);
        if(cap.PeopleDetect){
            intent.putExtra("TAG_PEOPLE_DETECT", people);
        }
        intent.putExtra("TAG_FACE_DETECT", mFaceDetect);
        intent.putExtra("INTELLIGENT_ALARM_ENABLE", intelligentAlarmEnable);
        mActivity.setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected void handleResponseStatus(RESPONSESTATUS response) {
        // Uses a substring match, so any requestURL containing "FaceDetect" counts as the face
        // save reply.
        if (response.requestURL.contains("FaceDetect")) {
            dismissDialog();
            // 保存结果提示
            if ("0".equals(response.statusCode)) {
                showToast(R.string.save_ok);
            } else {
                showToast(R.string.save_failed);
            }
        }else if(response.requestURL.contains("PolygonConfig")){
        }
    }

    private void setPolygonConfigData() {
        // Requires both motion and people, so nothing is updated when either is missing.
        if (mPolygonConfig == null
                || mPolygonConfig.PolygonUseful == null
                || move == null
                || people == null) {
            return;
        }

        if (move != null)
            mPolygonConfig.PolygonUseful.UseForMotionDetect = move.enable;
        if (people != null)
            mPolygonConfig.PolygonUseful.UseForPeopleDetect = people.Enable;
        if (mFaceDetect != null)
            mPolygonConfig.PolygonUseful.UseForFaceDetect = mFaceDetect.Enable;
    }

    private void setMotionData() {
        if (move == null || mFaceDetect == null || mFaceDetect.Schedule == null
                || mFaceDetect.Schedule.TimeBlockList == null)
            return;

        // Copies the shared schedule into the motion config, whose fields are named differently
        // from the face schedule's.
        move.allday = mFaceDetect.Schedule.AllDay;
        move.timeBlock_0 = mFaceDetect.Schedule.TimeBlockList.TimeBlock0;
        move.timeBlock_1 = mFaceDetect.Schedule.TimeBlockList.TimeBlock1;
        move.timeBlock_2 = mFaceDetect.Schedule.TimeBlockList.TimeBlock2;
        move.timeBlock_3 = mFaceDetect.Schedule.TimeBlockList.TimeBlock3;
        move.timeBlock_4 = mFaceDetect.Schedule.TimeBlockList.TimeBlock4;
        move.timeBlock_5 = mFaceDetect.Schedule.TimeBlockList.TimeBlock5;
        move.timeBlock_6 = mFaceDetect.Schedule.TimeBlockList.TimeBlock6;
    }

    private void setPeopleData() {
        if (people == null || mFaceDetect == null || mFaceDetect.Schedule == null
                || mFaceDetect.Schedule.TimeBlockList == null)
            return;

        // The people config keeps the flag as text, so it becomes "true" or "false".
        people.Schedule_AllDay = "" + mFaceDetect.Schedule.AllDay;
        people.Schedule_TimeBlock_0 = mFaceDetect.Schedule.TimeBlockList.TimeBlock0;
        people.Schedule_TimeBlock_1 = mFaceDetect.Schedule.TimeBlockList.TimeBlock1;
        people.Schedule_TimeBlock_2 = mFaceDetect.Schedule.TimeBlockList.TimeBlock2;
        people.Schedule_TimeBlock_3 = mFaceDetect.Schedule.TimeBlockList.TimeBlock3;
        people.Schedule_TimeBlock_4 = mFaceDetect.Schedule.TimeBlockList.TimeBlock4;
        people.Schedule_TimeBlock_5 = mFaceDetect.Schedule.TimeBlockList.TimeBlock5;
        people.Schedule_TimeBlock_6 = mFaceDetect.Schedule.TimeBlockList.TimeBlock6;
    }

    // Maps the selected rectangle onto the 16x12 motion grid, one bit string per row
    private void setMotionRegion(FaceDetectView.FaceRect value,int width,int height){
        // No rectangle or a zero-sized view leaves the all-clear grid untouched.
        if(value == null){
            return;
        }
        if(width == 0 || height==0){
            return;
        }
        // Cell size comes from integer division; e.g. a 320x240 view gives 20x20 cells, so x0 =
        // 45, x1 = 120, y0 = 30, y1 = 100 give start column 2, end column 5, start row 1 and end
        // row 4.
        int columnWidth = width/16;
        int rowHeight = height/12;
        int startValidX = getStartValidValue(value.x0,columnWidth);
        int startValidY = getStartValidValue(value.y0,rowHeight);
        int endValidX = getEndValidValue(value.x1,columnWidth);
        int endValidY = getEndValidValue(value.y1,rowHeight);

        // Rows are inclusive at both ends; with rows 1 to 4, only those four strings are
        // rewritten.
        for(int i =0;i<12;i++){
            if(i< startValidY || i>endValidY){
                continue;
            }
            String data = regionValueList.get(i);
            data = getXValue(data,startValidX,endValidX);
            regionValueList.set(i,data);
        }

    }

    private int getStartValidValue(int startValue,int widthValue){
        // Floor division gives the cell holding the start edge; e.g. 45 / 20 = 2.
        return startValue/widthValue;

    }

    private int getEndValidValue(int endValue,int widthValue){
        // An end edge lying exactly on a grid line belongs to the previous cell: 120 / 20 = 6,
        // minus 1, gives 5, and the max keeps an edge at 0 from going negative; otherwise the
        // edge's own cell is used, e.g. 130 / 20 = 6.
        if(endValue%widthValue==0){
            return Math.max((endValue/widthValue-1),0);
        }else{
            return endValue/widthValue;
        }
    }

    /**
     * Replaces the characters from index up to, but not including, end with '1', keeping the
     * string length; e.g. index 2 and end 5 turn 16 zeros into "0011100000000000".
     */
    private static String getXValue(String value, int index,int end) {
        int replaceCount = end-index;
        StringBuilder oStr = new StringBuilder();
        for(int i = 0;i< replaceCount;i++){
            oStr.append(1);
        }
        String replaceStr = oStr.toString();

        // Writes the built run and the new row to standard output rather than to LogUtils.
        System.out.println("value: " + replaceStr);
        String backStr = value.substring(0, index) + replaceStr + value.substring(end);
        System.out.println("newValue: " + backStr);
        return backStr;
    }


}
