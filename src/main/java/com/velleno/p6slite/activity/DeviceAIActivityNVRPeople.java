/*
 * Shows and edits an NVR channel's people-detection settings: the enable switch, the sensitivity,
 * the alarm schedule and the linked voice/light, plus a link to the detection area screen. init
 * first runs initSwitch, which fetches the PeopleDetect XML into the shared people field and wires
 * the click handlers, then fetches the polygon schedule to label the schedule row. Each edit
 * changes people in place, redraws through updateView and writes the whole object back with
 * updateNVRPeople. Handlers that touch people check it for null, so they do nothing until the
 * first fetch has succeeded.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ai.AIManagerVoiceLightNVRActivity;
import com.velleno.p6slite.activity.ai.AiManagerNVRPeopleDetectionActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.callback.TransferGetCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.PolygonDetectPlanInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PEOPLE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 人体检测
 */
public class DeviceAIActivityNVRPeople extends DeviceAIActivityNVR {

    /**
     * Parsed PeopleDetect config. It is null until getNVRPeople succeeds and is replaced by the
     * light screen's result. It is the only source for updateView and updateNVRPeople.
     */
    private PEOPLE people;
    protected CollapsibleSwitchLayout cslPeople;
    protected ArrowView avPeopleSensitive;
    protected ArrowView avPeopleTime;
    protected ArrowView avPeopleArea;
    protected ArrowView avPeopleLight;

    @Override
    public void setUpView() {
        super.setUpView();
        cslPeople = findViewById(R.id.ai_people_alarm_switch_layout);
        avPeopleSensitive = findViewById(R.id.ai_people_alarm_sharp);
        avPeopleTime = findViewById(R.id.ai_people_alarm_time);
        avPeopleArea = findViewById(R.id.ai_people_alarm_area);
        avPeopleLight = findViewById(R.id.ai_people_alarm_light);
    }

    @Override
    protected void init(){
        // The two requests fill separate fields, people and mPolygonDetectPlanInfo, and redraw
        // separate rows.
        initSwitch();
        getPolygonSchedule();
    }
    private void getPolygonSchedule(){
        getTransfer("/Alarm/%s/PolygonSchedule", new TransferGetCallback() {
            @Override
            public void onTransferSuccess(String s, Intent intent) {
                // The parsed plan goes into the inherited field that updateDollTimeUI reads. A
                // failed request only closes the progress dialog and leaves the schedule row
                // unlabelled.
                mPolygonDetectPlanInfo = ModelConverter.convertXml(s, PolygonDetectPlanInfo.class);
                updateDollTimeUI();
            }

            @Override
            public void onTransferFailed(int errorCode) {
                dismissCommonDialog();
            }
        });
    }
    @Override
    protected void initSwitch() {
        // The people section is made visible before the fetch, so it shows even if the request
        // fails; the failure handler then collapses it.
        UIUtils.setVisibility(cslPeople, true);
        getNVRPeople();
        cslPeople.setOnSwitchClickListener(v -> {
            // Clicks before the config loads are ignored. Otherwise the flag is flipped locally,
            // written to the device and the switch redrawn, without waiting for the write result.
            if (people != null){
                people.Enable = !people.Enable;
                updateNVRPeople();
                updateView();
            }
        });

        avPeopleArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AiManagerNVRPeopleDetectionActivity.class);
            }
        });

        avPeopleSensitive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectDialog();
            }
        });
        avPeopleTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timing screen is launched with request code 6000, and that result falls
                // through to the base class in onActivityResult.
                startTimingActivityForResult(6000);
            }
        });
        avPeopleLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AIManagerVoiceLightNVRActivity.class);
                // The current people object goes out under "obj" with request code 25.
                // onActivityResult reads the edited object back from the same key.
                intent.putExtra("obj",people);
                intent.putExtra("did", mDid);
                intent.putExtra("channel", mChannel);
                intent.putExtra("jumpType", "track");
                startActivityForResult(intent, 25);
            }
        });
    }

    /**
     * Popup rows are in the order high, middle, low. onSelect maps index 0, index 1 and anything
     * else to the device strings "high", "middle" and "low".
     */
    private void showSelectDialog(){
        List<SelectBean> list = new ArrayList<>();
        list.add(new SelectBean(getString(R.string.High), false));
        list.add(new SelectBean(getString(R.string.link_camera_distance_mid), false));
        list.add(new SelectBean(getString(R.string.low), false));
        SelectPopupWindow selectPopupWindow = new SelectPopupWindow(mContext, avPeopleSensitive);
        selectPopupWindow.setList(false, list);
        selectPopupWindow.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int index) {
                // The popup is closed first. If people is still null, the choice does nothing.
                selectPopupWindow.dismissPopupWindow();
                if (people != null){
                    if (index == 0){
                        people.Senstive = "high";
                    }else if (index == 1){
                        people.Senstive = "middle";
                    }else{
                        people.Senstive = "low";
                    }
                    updateView();
                    updateNVRPeople();
                }
            }
        });
        selectPopupWindow.show();
    }
    /**
     * Opens the given screen with the device id, the channel and the current people object under
     * "people". Unlike the light screen, no result is read back.
     */
    private void startActivity(Class clazz){
        Intent intent = new Intent(this, clazz);
        intent.putExtra("did", mDid);
        intent.putExtra("channel", mChannel);
        intent.putExtra("people", people);
        // This call resolves to the platform startActivity(Intent), not to this Class overload.
        startActivity(intent);
    }

    private void getNVRPeople(){
        NVRTransfer.get(mCmdManager, mDid, mChannel, "/Pictures/%s/PeopleDetect", new TransferGetCallback(mCmdHandler, 12000) {
            @Override
            public void onTransferSuccess(String xml, Intent in) {
                dismissCommonDialog();
                // Replaces any earlier config, then redraws the switch and sensitivity row.
                people = XmlUtils.parsePeople(xml);
                updateView();
            }

            @Override
            public void onTransferFailed(int code) {
                super.onTransferFailed(code);
                // On failure the section is collapsed and the progress dialog closed. Only code
                // -1001 gets a toast.
                cslPeople.collapse(false);
                dismissCommonDialog();
                // -1001: 请求超时
                if (code == -1001){
                    showToast(R.string.request_timeout);
                }
            }
        });
    }

    private void updateView(){
        if (people != null){
            initCollapsibleSwitch(cslPeople, people.Enable);
            // Starts as the raw device value "low", so a Senstive value outside low/middle/high
            // shows that literal instead of a translated label.
            String sharpStr = "low";
            switch (people.Senstive){
                case "low":
                    sharpStr = getString(R.string.low);
                    break;
                case "middle":
                    sharpStr = getString(R.string.link_camera_distance_mid);
                    break;
                case "high":
                    sharpStr = getString(R.string.High);
                    break;
                default:
                    break;
            }
            avPeopleSensitive.setValue(sharpStr);
        }
    }

    @Override
    protected void updateDollTimeUI() {
        // With no plan or no time blocks, the row keeps its previous text and dollType is left
        // untouched.
        if (mPolygonDetectPlanInfo!=null&&mPolygonDetectPlanInfo.TimeBlockList!=null){
            ArrayList<String> spanList = getDollList(mPolygonDetectPlanInfo);
            // Checks run from most to least specific: all-day wins, then daylight-only, then
            // night-only. Any other pattern is shown as custom (dollType 3).
            if (checkDayAllMode(spanList)){
                dollType = 0;
            }else {
                if (checkDaylightMode(spanList)) {
                    dollType = 1;
                } else if (checkNightMode(spanList)){
                    dollType = 2;
                }else {
                    dollType = 3;
                }
            }
            // dollType values 0 to 3 map to the all-day, day-only, night-only and custom labels.
            if (dollType == 0) {
                avPeopleTime.setValue(getString(R.string.alarm_all_day));
            } else if (dollType == 1) {
                avPeopleTime.setValue(getString(R.string.alarm_only_day));
            } else if (dollType == 2) {
                avPeopleTime.setValue(getString(R.string.alarm_only_night));
            } else if (dollType == 3) {
                avPeopleTime.setValue(getString(R.string.alarm_custom));
            }
        }
    }

    private void updateNVRPeople() {
        if (people != null){
            // The whole people object is serialized and sent to the same PeopleDetect path it was
            // read from, so every field is written, not just the changed one.
            String xmlStr = PutXMLString.getPeopleXml(people);
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/Pictures/%s/PeopleDetect", xmlStr, new TransferPutCallback(mCmdHandler, 12000) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    dismissCommonDialog();
                    // Success and failure only show a toast. The local people object was already
                    // changed before the write and is not rolled back on failure.
                    ToastUtil.showToast(mContext, getString(R.string.ptz_set_success));
                }

                @Override
                public void onTransferFailed(int errorCode) {
                    super.onTransferFailed(errorCode);
                    ToastUtil.showToast(mContext, getString(R.string.ptz_set_failed));
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 25 with RESULT_OK is handled here: people is replaced by the returned
        // object, and the view is not redrawn at this point. Every other result, including the
        // timing screen's 6000, goes to the base class.
        if(RESULT_OK == resultCode && 25 == requestCode) {
            people = (PEOPLE) data.getSerializableExtra("obj");
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
