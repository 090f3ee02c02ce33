/*
 * Shows and edits a camera channel's human-detection alarm settings: the enable switch,
 * sensitivity, arming schedule, detection area and voice/light linkage. init makes sure device
 * capabilities are loaded, then initSwitch requests the people-detection XML and wires the click
 * handlers, while getPolygonSchedule requests the arming plan separately. Each reply arrives in a
 * callback that stores the parsed model and refreshes the views. Every edit changes the shared
 * people object, which updateIPCPeople turns into XML and sends back, using the V1 command when
 * the device reports HumanSensitivity.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.view.View;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ai.AiManagerIPCPeopleDetectionActivity;
import com.velleno.p6slite.activity.ai.AiManagerVoiceLightIPCActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.alarm.CmdPolygonSchedule;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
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

public class DeviceAIActivityIPCPeople extends DeviceAIActivityNVRPeople {

    protected ArrowView avPeopleTime, avPeopleSensitive, avPeopleArea, avPeopleLight;
    protected CollapsibleSwitchLayout cslPeople;

    @Override
    public void setUpView() {
        super.setUpView();
        // Inherited flag, set to true here after the parent's view setup has run.
        isIPC = true;
        cslPeople = findViewById(R.id.ai_people_alarm_switch_layout);
        avPeopleSensitive = findViewById(R.id.ai_people_alarm_sharp);
        avPeopleTime = findViewById(R.id.ai_people_alarm_time);
        avPeopleArea = findViewById(R.id.ai_people_alarm_area);
        avPeopleLight = findViewById(R.id.ai_people_alarm_light);
    }

    @Override
    protected void init() {
        // Capabilities are looked up in FList only when not already set, because getIPCPeople and
        // updateIPCPeople send nothing without them.
        if (mDeviceCap == null) {
            mDeviceCap = FList.getInstance().getCap(mDid);
        }
        mMsgArrow.setVisibility(View.GONE);//隐藏消息按钮
        initSwitch();
        // The schedule request is independent of the people request, so the two replies can arrive
        // in either order.
        getPolygonSchedule();
    }

    /**
     * 获取布防时间回调
     */
    private void getPolygonSchedule() {
        new CmdPolygonSchedule(mCmdManager).getPolygonSchedule(mDid, mChannel, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String s, Intent intent) {
                // A failed conversion leaves the plan null, and updateDollTimeUI then returns
                // without touching the view.
                mPolygonDetectPlanInfo = ModelConverter.convertXml(s, PolygonDetectPlanInfo.class);
                updateDollTimeUI();
                return false;
            }
        });
    }
    /**
     * Overridden with an empty body and no super call, so the parent's version never runs on this
     * screen.
     */
    @Override
    protected void initInternationalSetting() {
    }

    @Override
    protected void initSwitch() {
        getIPCPeople();

        //人型检测告警开关
        cslPeople.setOnSwitchClickListener(view -> {
            if (people != null) {
                people.Enable = !people.Enable;
                updateIPCPeople();
                updateView();
            }
        });

        // Request code 6000 is not handled in this class's onActivityResult, so that result goes
        // to the parent.
        avPeopleTime.setOnClickListener(view -> startTimingActivityForResult(6000));

        avPeopleArea.setOnClickListener(view -> {
            startActivity(AiManagerIPCPeopleDetectionActivity.class);
        });

        avPeopleSensitive.setOnClickListener(view -> showSelectDialog());

        // Request code 25 matches the branch in onActivityResult that replaces people with the
        // edited copy sent back under "obj".
        avPeopleLight.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, AiManagerVoiceLightIPCActivity.class);
            intent.putExtra("obj", people);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("jumpType", "track");
            startActivityForResult(intent, 25);
        });
    }

    private void showSelectDialog() {
        List<SelectBean> list = new ArrayList<>();

        // List order sets the popup position: 0 is high, 1 is middle, 2 is low, as read back in
        // onSelect.
        list.add(new SelectBean(getString(R.string.High),false));
        list.add(new SelectBean(getString(R.string.link_camera_distance_mid),false));
        list.add(new SelectBean(getString(R.string.low),false));


        SelectPopupWindow selectPopupWindow = new SelectPopupWindow(mContext, avPeopleSensitive);

        selectPopupWindow.setList(false, list);
        selectPopupWindow.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int pos) {
                selectPopupWindow.dismissPopupWindow();

                if (people != null) {

                    // Any position other than 0 or 1 stores "low".
                    if (pos == 0) {
                        people.Senstive = "high";
                    } else if (pos == 1) {
                        people.Senstive = "middle";
                    } else {
                        people.Senstive = "low";
                    }

                    updateView();

                    updateIPCPeople();
                }

            }
        });
        selectPopupWindow.show();
    }

    /**
     * Overload taking a Class; it ends by calling the Intent version. The screen starts without a
     * result, so changes made there do not come back into people here.
     */
    private void startActivity(Class clazz) {
        Intent intent = new Intent(this, clazz);
        intent.putExtra("did", mDid);
        intent.putExtra("channel", mChannel);
        intent.putExtra("people", people);
        intent.putExtra("isIpc", true);
        startActivity(intent);
    }

    /**
     * 获取IPC人型检测信息
     */
    private void getIPCPeople() {

        CmdSerialCallback callback = new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String s, Intent intent) {
                dismissCommonDialog();
                people = XmlUtils.parsePeople(s);
                updateView();
                return false;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }
        };
        // With no capabilities or no PeopleDetect support no request is sent, people stays null,
        // and every handler that checks it does nothing.
        if (mDeviceCap != null && mDeviceCap.PeopleDetect) {
            // HumanSensitivity chooses the V1 command, the same rule updateIPCPeople applies, so
            // reads and writes use the same variant.
            if (mDeviceCap.HumanSensitivity) {
                new CmdPeopleDetect(mCmdManager).getPeopleDetectV1ByCmdId(mDid, mChannel, callback);
            } else {
                new CmdPeopleDetect(mCmdManager).getPeopleDetectByCmdId(mDid, mChannel, callback);
            }
        }
    }

    private void updateView() {
        if (people != null) {
            UIUtils.setVisibility(cslPeople, true);
            initCollapsibleSwitch(cslPeople, people.Enable);


            // Values other than high, middle and low reach the default branch, which shows the
            // literal text low rather than a string resource.
            switch (people.Senstive) {
                case "high":
                    avPeopleSensitive.setValue(getString(R.string.High));
                    break;
                case "middle":
                    avPeopleSensitive.setValue(getString(R.string.link_camera_distance_mid));
                    break;
                case "low":
                    avPeopleSensitive.setValue(getString(R.string.low));
                    break;
                default:
                    avPeopleSensitive.setValue("low");
                    break;
            }
        }
    }


    @Override
    protected void updateDollTimeUI() {

        if (mPolygonDetectPlanInfo == null || mPolygonDetectPlanInfo.TimeBlockList == null) {
            return;
        }
        // The checks run in order, and the first match wins: all day gives 0, daylight 1, night 2,
        // and any other plan is treated as custom (3).
        ArrayList<String> dollList = getDollList(mPolygonDetectPlanInfo);

        if (checkDayAllMode(dollList)) {
            dollType = 0;
        } else if (checkDaylightMode(dollList)) {
            dollType = 1;
        } else if (checkNightMode(dollList)) {
            dollType = 2;
        } else {
            dollType = 3;
        }

        // dollType only ever holds 0 to 3 here, so exactly one label is set.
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


    private void updateIPCPeople() {

        if (people == null) {
            return;
        }
        // The XML is built from the current people state, which the callers have already changed,
        // and is sent only when capabilities are known.
        String xml = PutXMLString.getPeopleXml(people);
        if (mDeviceCap != null) {
            CmdCallback mCmdCallback = new CmdCallback(mCmdHandler) {
                @Override
                public boolean onSuccess(String xml, Intent intent) {
                    dismissCommonDialog();
                    ToastUtil.showToast(mContext, getString(R.string.ptz_set_success));
                    // On timeout only the failure toast is shown; people keeps the edited value,
                    // so the screen still shows it.
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    super.onTimeOut();
                    ToastUtil.showToast(mContext, getString(R.string.ptz_set_failed));
                }
            };
            if (mDeviceCap.HumanSensitivity) {
                new CmdPeopleDetect(mCmdManager).putPeopleDetectV1ByCmdId(mDid, mChannel, xml, mCmdCallback);
            } else {
                new CmdPeopleDetect(mCmdManager).putPeopleDetectByCmdId(mDid, mChannel, xml, mCmdCallback);
            }
        }
    }


    /**
     * Shared model of the detection settings: null until the getIPCPeople reply, replaced by the
     * voice/light screen's result, and changed in place by the switch and sensitivity handlers.
     */
    private PEOPLE people;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 25 is handled here; every other result, including
        // the schedule screen's 6000, goes to the parent.
        if (RESULT_OK == resultCode && 25 == requestCode) {
            people = (PEOPLE) data.getSerializableExtra("obj");
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
