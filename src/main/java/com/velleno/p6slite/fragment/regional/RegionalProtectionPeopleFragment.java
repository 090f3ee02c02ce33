/*
 * Configures people detection for one device channel on top of the polygon-region screen, adding a
 * rectangle area editor, a detection schedule and on/off switches. sendCmd asks the device for its
 * settings, and the responses fill the shared people, move, mPolygonConfig and mRegions fields.
 * initConfig builds the controls only once all of them are present. Rectangles drawn over live
 * video are kept both as scaled people regions and as a 16-column by 12-row cell grid written into
 * mRegions. save copies the people schedule and switch states into the motion and polygon
 * settings, sends each one, and hands the results back to the host activity.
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
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PEOPLE;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.CustomDialog;
import com.velleno.p6slite.view.CustomRectView;
import com.velleno.p6slite.view.component.SelectView;

import java.util.ArrayList;
import java.util.List;

public class RegionalProtectionPeopleFragment extends RegionalProtectionPolygonFragment {
    protected CustomRectView peopleRect;
    /**
     * Rectangles in the drawing view's pixel coordinates; the dialog's confirm button fills it,
     * and getListByData rebuilds it from people.regionList.
     */
    protected List<CustomRectView.MyRect> listData = new ArrayList<>();
    /**
     * Twelve row strings of 16 '0'/'1' characters, rebuilt on each conversion; setMotionRegion
     * edits it in place.
     */
    private List<String> regionValueList;

    /**
     * The "cap" and "curChannel" argument keys must match what the base fragment reads back when
     * it is created.
     */
    public static RegionalProtectionPeopleFragment newInstance(DEV_CAP cap, int channel) {
        RegionalProtectionPeopleFragment fragment = new RegionalProtectionPeopleFragment();
        Bundle args = new Bundle();
        args.putSerializable("cap", cap);
        args.putInt("curChannel", channel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void sendCmd() {
        // Each request carries a tag string, and the reply comes back under that tag as xmlTag in
        // handleReceiver, as "MotionRegionListV2" does below.
        CmdNetwork.getUUID(mDeviceInfo.getDid(), mCurChannel, "P2PList");
        getPeopleDetect();
        CmdPictures.getMotion(mDeviceInfo.getDid(), mCurChannel, "Motion");
        CmdAlarm.getPolygonConfig(mDeviceInfo.getDid(), mCurChannel, "PolygonConfig");
        getAlarmOverLayInfo();
    }

    @Override
    protected void handleMotion() {
        // The V2 motion region grid is fetched only once motion settings exist, because
        // convertRegionsToMotionData later writes into mRegions.
        if (move != null) {
            CmdPictures.getMotionRegionsV2(mDeviceInfo.getDid(), mCurChannel, "MotionRegionListV2");
        }
        initConfig();
    }

    @Override
    protected void handleReceiver(String xmlTag, String xmlStr) {
        // The base class runs first so that it can handle every other tag; only the V2 region
        // reply is parsed here.
        super.handleReceiver(xmlTag, xmlStr);
        if (TextUtils.equals(xmlTag, "MotionRegionListV2")) {
            mRegions = XmlUtils.parseMoveRegionsV2(xmlStr);
        }
    }

    @Override
    protected void initConfig() {
        // Each response may call this, but the screen is built only when the capability, push
        // flag, polygon, people and motion settings are all present; until then nothing happens.
        if (cap != null && isInitPush && mPolygonConfig != null && people != null && move != null) {
            dismissBaseDialog();
            showDefault(false);
            initDetection();
            initProtectionTime();
        }
    }

    @Override
    protected void showDetectionSwitch() {
        llHumanDetection.setVisibility(View.VISIBLE);
        if (cap != null) {
            // Without capability data, the motion row keeps whatever visibility the layout gave
            // it.
            llMotionDetection.setVisibility(cap.HideMotion ? View.GONE : View.VISIBLE);
        }
        swHumanDetection.setChecked(people.Enable);
        swHumanDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switches change the in-memory models only; nothing reaches the device until save
                // sends people and move.
                people.Enable = isChecked;
            }
        });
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
        // Converts stored people regions into view pixels on peopleRect, using that view's current
        // size.
        getListByData(people, peopleRect);
    }

    /**
     * 点击区域
     */
    @Override
    protected void clickRegional() {
        // Opens the area editor: a dialog with live video from this channel and a rectangle
        // drawing view over it.
        CustomDialog customDialog = new CustomDialog(mActivity, R.style.CommonDialogStyle, R.layout.dialog_people_area);
        customDialog.setCanceledOnTouchOutside(true);
        customDialog.setCancelable(true);
        customDialog.show();
        // peopleRect is re-pointed at each new dialog's view, and getDataByList takes its scaling
        // width and height from it.
        peopleRect = customDialog.findViewById(R.id.dialog_people_view);
        Monitor monitor = customDialog.findViewById(R.id.dialog_move_monitor);
        monitor.setDID(mDeviceInfo.getDid());
        DeviceUtils.startPlay(monitor, mCurChannel);
        RelativeLayout relativeLayout = customDialog.findViewById(R.id.dialog_monitor_content);
        // Sizes the video container before the user draws, so rectangle coordinates match the
        // picture area.
        initMonitorSize(relativeLayout, monitor);

        customDialog.findViewById(R.id.dialog_move_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });
        TextView clearView = customDialog.findViewById(R.id.dialog_move_clear);
        TextView allView = customDialog.findViewById(R.id.dialog_move_all);
        TextView sureView = customDialog.findViewById(R.id.dialog_move_sure);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the drawing only; the saved regions change when the user confirms.
                peopleRect.clearList();
            }
        });
        allView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single rectangle covering the whole view; for a 640x480 view it spans (0,0) to
                // (640,480).
                CustomRectView.MyRect myRect = new CustomRectView.MyRect();
                myRect.x0 = 0;
                myRect.y0 = 0;
                myRect.x1 = peopleRect.getWidth();
                myRect.y1 = peopleRect.getHeight();
                List<CustomRectView.MyRect> list = new ArrayList<>();
                list.add(myRect);
                peopleRect.setList(list);
            }
        });
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Snapshots the drawn rectangles before conversion, because getDataByList and
                // convertRegionsToMotionData both read listData.
                listData.clear();
                listData.addAll(peopleRect.getList());
                getDataByList(peopleRect.getWidth(), peopleRect.getHeight());
                savePeopleRect(customDialog);
            }
        });
        customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Runs when the dialog is cancelled by the back key or an outside touch, and stops
                // the video opened above.
                DeviceUtils.closeSingleVideo(monitor, mDeviceInfo.getChannelSize(), mDeviceInfo.isOpenMask());
            }
        });
    }

    /**
     * Hook that runs after the regions are converted; this version only closes the dialog.
     */
    protected void savePeopleRect(CustomDialog customDialog) {
        customDialog.dismiss();
    }

    /**
     * Rebuilds people.regionList from listData with 1-based string IDs, scaling x to a 0..703
     * range and y to 0..575. For example, x0=703 on a 1406-pixel-wide view gives 351. With no
     * rectangles the list ends up empty and mRegions is left as it was.
     */
    private void getDataByList(int w, int h) {
        people.regionList.clear();
        if (listData != null && listData.size() > 0) {
            for (int i = 0; i < listData.size(); i++) {
                CustomRectView.MyRect myRect =  listData.get(i);
                PEOPLE.Region region = new PEOPLE.Region();
                region.ID = i + 1 + "";
                region.TopLeftX = (int) (myRect.x0 / (float) peopleRect.getWidth() * 703) + "";
                region.TopLeftY = (int) (myRect.y0 / (float) peopleRect.getHeight() * 575) + "";
                region.BottomRightX = (int) (myRect.x1 / (float) peopleRect.getWidth() * 703) + "";
                region.BottomRightY = (int) (myRect.y1 / (float) peopleRect.getHeight() * 575) + "";
                people.regionList.add(region);
            }
            // 将regionList的数据到移动监测中，方便转码
            convertRegionsToMotionData(w, h);
        }
    }

    /**
     * 在setMotionRegion方法之前需要调用
     * w 移动侦测的宽
     * h 移动侦测的高
     */
    private void convertRegionsToMotionData(int w, int h) {
        // Starts from an all-zero grid so that rectangles removed in the editor no longer mark
        // cells.
        regionValueList = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            regionValueList.add("0000000000000000");
        }
        // Each rectangle writes ones over its own cells and leaves other characters alone, so the
        // grid becomes the union of all rectangles.
        for (int i = 0; i < listData.size(); i++) {
            setMotionRegion(listData.get(i), w, h);
        }
        // Copies the twelve rows into the matching RegionX_n fields of mRegions, which must
        // already be set by the V2 region reply.
        for (int i = 0; i < regionValueList.size(); i++) {
            switch (i) {
                case 0:
                    mRegions.RegionX_0 = regionValueList.get(i);
                    break;
                case 1:
                    mRegions.RegionX_1 = regionValueList.get(i);
                    break;
                case 2:
                    mRegions.RegionX_2 = regionValueList.get(i);
                    break;
                case 3:
                    mRegions.RegionX_3 = regionValueList.get(i);
                    break;
                case 4:
                    mRegions.RegionX_4 = regionValueList.get(i);
                    break;
                case 5:
                    mRegions.RegionX_5 = regionValueList.get(i);
                    break;
                case 6:
                    mRegions.RegionX_6 = regionValueList.get(i);
                    break;
                case 7:
                    mRegions.RegionX_7 = regionValueList.get(i);
                    break;
                case 8:
                    mRegions.RegionX_8 = regionValueList.get(i);
                    break;
                case 9:
                    mRegions.RegionX_9 = regionValueList.get(i);
                    break;
                case 10:
                    mRegions.RegionX_10 = regionValueList.get(i);
                    break;
                case 11:
                    mRegions.RegionX_11 = regionValueList.get(i);
                    break;
            }
        }
        // Debug output of the final grid, one row per line.
        LogUtils.e("rzk", "mRegions.RegionX_0 : " + mRegions.RegionX_0);
        LogUtils.e("rzk", "mRegions.RegionX_1 : " + mRegions.RegionX_1);
        LogUtils.e("rzk", "mRegions.RegionX_2 : " + mRegions.RegionX_2);
        LogUtils.e("rzk", "mRegions.RegionX_3 : " + mRegions.RegionX_3);
        LogUtils.e("rzk", "mRegions.RegionX_4 : " + mRegions.RegionX_4);
        LogUtils.e("rzk", "mRegions.RegionX_5 : " + mRegions.RegionX_5);
        LogUtils.e("rzk", "mRegions.RegionX_6 : " + mRegions.RegionX_6);
        LogUtils.e("rzk", "mRegions.RegionX_7 : " + mRegions.RegionX_7);
        LogUtils.e("rzk", "mRegions.RegionX_8 : " + mRegions.RegionX_8);
        LogUtils.e("rzk", "mRegions.RegionX_9 : " + mRegions.RegionX_9);
        LogUtils.e("rzk", "mRegions.RegionX_10: " + mRegions.RegionX_10);
        LogUtils.e("rzk", "mRegions.RegionX_11: " + mRegions.RegionX_11);
    }

    /**
     * The reverse of getDataByList: 351 of 703 on a 1406-pixel-wide view maps back to x=702. It
     * throws if a coordinate string is not an integer. With no regions, listData and the view keep
     * their previous contents.
     */
    private void getListByData(PEOPLE people, CustomRectView rectView) {
        if (people.regionList != null && people.regionList.size() > 0) {
            listData.clear();
            for (int i = 0; i < people.regionList.size(); i++) {
                PEOPLE.Region region = people.regionList.get(i);
                CustomRectView.MyRect myRect = new CustomRectView.MyRect();
                myRect.x0 = (int) (Integer.parseInt(region.TopLeftX) / 703f * rectView.getWidth());
                myRect.y0 = (int) (Integer.parseInt(region.TopLeftY) / 575f * rectView.getHeight());
                myRect.x1 = (int) (Integer.parseInt(region.BottomRightX) / 703f * rectView.getWidth());
                myRect.y1 = (int) (Integer.parseInt(region.BottomRightY) / 575f * rectView.getHeight());
                listData.add(myRect);
            }
            rectView.setList(listData);
        }
    }

    @Override
    protected void initProtectionTime() {
        LogUtils.e("rzk", "people.Schedule_AllDay: " + people.Schedule_AllDay);
        // Item 0 means all day; any value other than the exact string "true" selects the weekly
        // schedule.
        svProtectionTime.setSelection(TextUtils.equals(people.Schedule_AllDay, "true") ? 0 : 1);
        svProtectionTime.setOnItemSelectedListener(new SelectView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int key) {
                // The choice is stored as the string "true" or "false", the same form that
                // setMotionData parses later.
                boolean allAble = key==0;
                people.Schedule_AllDay = String.valueOf(allAble);
                showProtectionTimeWeek(allAble);
            }
        });
    }

    @Override
    protected void showProtectionTimeWeek(boolean allAble) {
        // All-day mode needs no week editor.
        if (allAble) {
            return;
        }
        ArrayList<String> list = new ArrayList<>();
        list.add(people.Schedule_TimeBlock_0);
        list.add(people.Schedule_TimeBlock_1);
        list.add(people.Schedule_TimeBlock_2);
        list.add(people.Schedule_TimeBlock_3);
        list.add(people.Schedule_TimeBlock_4);
        list.add(people.Schedule_TimeBlock_5);
        list.add(people.Schedule_TimeBlock_6);
        Intent intent = new Intent(mActivity, WeekRecordActivity.class);
        intent.putStringArrayListExtra("protection_time", list);
        // Request code 3 is the one onActivityResult checks when the weekly editor returns.
        startActivityForResult(intent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning without data, for example on back, leaves the schedule unchanged.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 3:
                // Expects at least seven entries, one per day block, in the same order they were
                // sent.
                ArrayList<String> list = data.getStringArrayListExtra("protection_time");
                people.Schedule_TimeBlock_0 = list.get(0);
                people.Schedule_TimeBlock_1 = list.get(1);
                people.Schedule_TimeBlock_2 = list.get(2);
                people.Schedule_TimeBlock_3 = list.get(3);
                people.Schedule_TimeBlock_4 = list.get(4);
                people.Schedule_TimeBlock_5 = list.get(5);
                people.Schedule_TimeBlock_6 = list.get(6);
                break;
        }
    }

    @Override
    protected void save() {
        // The order matters: each set step copies the current people state into the polygon or
        // motion model just before that model is sent.
        showDialog();
        // 多边形侦测
        setPolygonConfigData();
        savePolygonConfig();
        // 移动侦测
        setMotionData();
        // The motion settings are sent only when motion detection is visible, but the region grid
        // and overlay are still sent either way.
        if (cap != null && !cap.HideMotion) {
            saveMotion();
        }
        // 区域设置 移动侦测数据
        saveMotionRegions();
        saveAlarmOverlayInfo();
        // 智能侦测
        savePeople();
        // Reports the edited models to the calling activity right away, without waiting for the
        // device replies.
        setIntelligentAlarmResult();
    }

    @Override
    protected void setIntelligentAlarmResult() {
        // The flag is true when either motion or people detection is on, and false only when both
        // are off.
        if (move != null && people != null) {
            Intent data = new Intent();
            boolean bChange = false;
            if (move != null && move.enable) {
                bChange = true;
            }
            if (people != null && people.Enable) {
                bChange = true;
            }
            data.putExtra("TAG_MOVE_DETECT", move);
            data.putExtra("TAG_PEOPLE_DETECT", people);
            data.putExtra("INTELLIGENT_ALARM_ENABLE", bChange);
            mActivity.setResult(Activity.RESULT_OK, data);
        }
    }

    @Override
    protected void handleResponseStatus(RESPONSESTATUS status) {
        // Only replies to the people-detect save (plain or V1 path for this channel) close the
        // progress dialog and show a toast; replies to the other saves are ignored here.
        if (!CmdUtils.match(status.requestURL, "/Pictures/%s/PeopleDetect", mCurChannel) &&
                !CmdUtils.match(status.requestURL, "/Pictures/%s/PeopleDetectV1", mCurChannel)) {
            return;
        }
        dismissDialog();
        // A status code of "0" counts as success; any other value, including null, counts as
        // failure.
        if ("0".equals(status.statusCode)) {
            showToast(R.string.save_ok);
        } else {
            showToast(R.string.save_failed);
        }
    }

    private void setPolygonConfigData() {
        // Without polygon usage data there is nothing to mark, and savePolygonConfig still runs
        // afterwards.
        if (mPolygonConfig == null || mPolygonConfig.PolygonUseful == null) {
            return;
        }
        if (move != null) {
            mPolygonConfig.PolygonUseful.UseForMotionDetect = move.enable;
        }
        if (people != null) {
            mPolygonConfig.PolygonUseful.UseForPeopleDetect = people.Enable;
        }
    }

    /**
     * 设置移动侦测数据
     */
    private void setMotionData() {
        if (people == null || move == null) {
            return;
        }
        // Boolean.valueOf is true only for "true", ignoring case, so a null schedule flag turns
        // motion all-day off.
        move.allday = Boolean.valueOf(people.Schedule_AllDay);
        move.timeBlock_0 = people.Schedule_TimeBlock_0;
        move.timeBlock_1 = people.Schedule_TimeBlock_1;
        move.timeBlock_2 = people.Schedule_TimeBlock_2;
        move.timeBlock_3 = people.Schedule_TimeBlock_3;
        move.timeBlock_4 = people.Schedule_TimeBlock_4;
        move.timeBlock_5 = people.Schedule_TimeBlock_5;
        move.timeBlock_6 = people.Schedule_TimeBlock_6;
    }

    /**
     * 设置区域
     *
     * @param setMoveRegion 区域矩形
     * @param w             移动侦测的宽
     * @param h             移动侦测的高
     */
    private void setMotionRegion(CustomRectView.MyRect setMoveRegion, int w, int h) {
        // 画面分割为 16 列 x 12 行
        if (setMoveRegion == null || w == 0 || h == 0) {
            return;
        }
        // Cells are integer-divided steps. Example: w=1600 and h=1200 give 100-pixel cells. A
        // rectangle from (150,0) to (400,250) gives startX=1, startY=0, endX=3, endY=2, so rows 0
        // through 2 become "0110000000000000".
        int wStep = w / 16;
        int hStep = h / 12; // 12格

        int startX = getStartValidValue(setMoveRegion.x0, wStep);
        int startY = getStartValidValue(setMoveRegion.y0, hStep);
        int endX = getEndValidValue(setMoveRegion.x1, wStep);
        int endY = getEndValidValue(setMoveRegion.y1, hStep);

        // Only rows startY through endY change, both ends included.
        for (int i = 0; i < 12; i++) {
            if (i >= startY && i <= endY) {
                String xRegion = getXValue(regionValueList.get(i), startX, endX);
                regionValueList.set(i, xRegion);
            }
        }
    }

    private int getStartValidValue(int value, int step) {
        // Floor division: a start edge at pixel 150 with step 100 falls in cell 1.
        return value / step;
    }

    private int getEndValidValue(int value, int step) {
        // An end edge exactly on a cell boundary is counted in the previous cell, never below 0.
        // With step 100, 400 gives 3 and 250 gives 2.
        value = value % step == 0 ? Math.max((value / step) - 1, 0) : value / step;
        return value;
    }

    private static String getXValue(String oldRegion, int start, int end) {
        // Writes end-start ones. Example: start=1 and end=3 write two ones at indices 1 and 2, and
        // the character at index end keeps its old value.
        int Lenth = end - start;
        StringBuilder builder = new StringBuilder();
        for (int j = 0; j < Lenth; j++) {
            builder.append(1);
        }
        String value = builder.toString();
        System.out.println("value: " + value);
        // Keeps the old characters before start and from end onward, so the string stays 16
        // characters long whenever start is not greater than end.
        String newRegionIndex0 = oldRegion.substring(0, start);
        String newRegionIndex1 = oldRegion.substring(end);
        String newRegion = newRegionIndex0 + value + newRegionIndex1;
        System.out.println("newValue: " + newRegion);
        return newRegion;
    }

}
