/*
 * Loads one device channel's polygon-area protection settings, lets the user edit them, and writes
 * them back. sendCmd fires several requests whose XML replies return on one broadcast action; the
 * receiver filters them by device id and handleReceiver routes each reply by its root element name
 * to a parser and a handle method. Each handler calls initConfig, which fills the detection,
 * trigger and schedule controls only after the capabilities, the push check, the polygon config
 * and schedule, and the motion and people data have all arrived. Listeners write edits straight
 * into those shared model objects, and the 192-cell WeekRecordAdapter grid holds the weekly
 * schedule until save turns it into per-day strings. Saving is chained: a successful PolygonConfig
 * reply triggers the schedule upload, and that upload's reply ends the progress dialog.
 */
package com.velleno.p6slite.fragment.regional;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.CmdAlarm;
import com.velleno.p6slite.cmd.CmdFace;
import com.velleno.p6slite.cmd.CmdNetwork;
import com.velleno.p6slite.cmd.CmdPictures;
import com.velleno.p6slite.cmd.CmdSystem;
import com.velleno.p6slite.cmd.alarm.CmdAlarmOverlay;
import com.velleno.p6slite.fragment.BaseFragment;
import com.velleno.p6slite.interfaces.IAVListenerWrapper;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.model.AlarmOverlayInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.FaceDetect;
import com.velleno.p6slite.model.FaceDetectRegion;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.PolygonDetectPlan;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.MOVE;
import com.velleno.p6slite.model.xmlconfig.P2PV2;
import com.velleno.p6slite.model.xmlconfig.PEOPLE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.CustomDialog;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SeekBarView;
import com.velleno.p6slite.view.component.SpinnerView;
import com.velleno.p6slite.view.component.SwitchView;
import com.velleno.p6slite.view.polygon.Point;
import com.velleno.p6slite.view.polygon.PolygonView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegionalProtectionFragment extends BaseFragment implements View.OnClickListener {

    public static final String PEOPLE_DETECT = "PeopleDetect";
    public static final String FACE_DETECT = "FaceDetect";
    public static final String MOTION = "Motion";
    public static final String FACE_DETECT_REGION = "FaceDetectRegion";
    /**
     * POLYGON_CONFIG and POLYGON_SCHEDULE are matched as substrings of a reply's requestURL in
     * handleResponseStatus, to tell which save request a ResponseStatus reply answers.
     */
    public static final String POLYGON_CONFIG = "PolygonConfig";
    public static final String POLYGON_SCHEDULE = "PolygonSchedule";
    public static final String MOTION_REGION_LIST_V2 = "MotionRegionListV2";
    public static final String POLYGON_DETECT_PLAN = "PolygonDetectPlan";
    public static final int REQUEST_CODE_FACE_PROTECTION_TIME = 4;
    public static final int REQUEST_CODE_MOVE_PROTECTION_TIME = 2;
    public static final int REQUEST_CODE_AIOT_PROTECTION_TIME = 5;
    public static final int REQUEST_CODE_POLYGON_PROTECTION_TIME = 1;
    public static final int REQUEST_CODE_PEOPLE_PROTECTION_TIME = 3;
    public static final String TIME_DAY_MASK = "000000000000000011111111111111111111111111000000";
    public static final int TYPE_ALL_DAY = 0;
    public static final int TYPE_CUSTOM = 1;
    public static final int TYPE_DAY = 2;
    protected int mMode;
    protected PolygonConfig mPolygonConfig;
    protected PolygonDetectPlan mPolygonDetectPlan;
    /**
     * Channel passed to every request; sendCmd sets it to 1 before issuing any of them.
     */
    protected int mCurChannel;
    protected ImageView ivDefaultPage;
    protected View llRegionalProtection;
    protected ArrowView llProtectionRegional;
    protected SwitchView swFaceDetection;
    protected SwitchView swHumanDetection;
    protected SeekBarView sbHumanDetectionSensitive;
    protected SwitchView swMotionDetection;
    protected SpinnerView spMotionDetectionSensitive;
    protected SwitchView swEmail;
    protected SwitchView swSnap;
    protected SwitchView swRecord;
    protected SwitchView swFtp;
    protected SwitchView swPush;
    protected SwitchView swAlarm;
    protected SwitchView swFullscreen;
    protected SwitchView swPTZ;
    protected SwitchView swAlarmOut;
    protected SwitchView swLightAlarm;
    /**
     * Capabilities from the "Device" reply. The field is null until that reply arrives, and
     * initConfig, the choice of people-detect format and the visibility of several triggers depend
     * on it.
     */
    protected DEV_CAP cap;
    protected MOVE move;
    protected PEOPLE people;
    protected FaceDetect mFaceDetect;
    protected FaceDetectRegion mFaceDetectRegion;
    protected ArrowView vProtectionTime;
    protected String timeData;
    protected int timeType = TYPE_ALL_DAY;
    protected GridView gvWeek;
    protected GridView gvRecord;
    protected List<String> weekList = new ArrayList<String>();
    protected WeekRecordAdapter adapter;
    /**
     * Toggle state for the "all" header of the week grid: false means the next tap enables every
     * day cell, and true means it disables them.
     */
    protected boolean all = false;
    protected View btnSave;
    protected SpinnerView spProtectionTime;
    protected View llHumanDetection;
    protected View llMotionDetection;
    protected SpinnerView spHumanDetectionSensitive;
    protected String[] timeList;
    protected View llArmed;
    protected View llFaceDetection;
    protected View llTrigger;
    protected ArrayAdapter<String> textAdapter;
    /**
     * protection time data
     */
    protected Map<Integer, String> getMap = new HashMap<Integer, String>();
    protected DeviceInfo mDeviceInfo;
    /**
     * Set once the P2P list reply is handled. initConfig waits for it, so the push switch
     * visibility is known before the triggers are shown.
     */
    protected boolean isInitPush;
    /**
     * Result of DeviceUtils.isSupportPush on the P2P list; it decides whether the push trigger
     * switch is visible.
     */
    protected boolean isSupportPush;
    protected SwitchView swPeopleOverlay;
    /**
     * Overlay settings fetched through CmdAlarmOverlay. They are optional: initConfig does not
     * wait for them, and saveAlarmOverlayInfo does nothing while they are null.
     */
    protected AlarmOverlayInfo mAlarmOverlayInfo;
    /**
     * Default video size that gives the region dialog its aspect ratio until the live stream
     * reports a real size. It is then overwritten with that size, so later dialogs open at the
     * last known ratio.
     */
    private int mWidth = 704;
    private int mHeight = 576;
    /**
     * Polygon editor of the most recently opened region dialog; clickRegional reassigns it and
     * initProtectionArea reads it.
     */
    private PolygonView mPolygonRectView;
    /**
     * Ensures that only the first size update after a dialog opens is handled; initMonitorSize
     * resets it to false.
     */
    protected boolean isInitMonitorSize;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_regional_protection, container, false);
        llRegionalProtection = view.findViewById(R.id.regional_protection_layout);
        ivDefaultPage = (ImageView) view.findViewById(R.id.default_image);
        llFaceDetection = view.findViewById(R.id.face_detection_layout);
        swFaceDetection = (SwitchView) view.findViewById(R.id.face_detection_switch);
        llHumanDetection = view.findViewById(R.id.human_detection_layout);
        swPeopleOverlay = (SwitchView) view.findViewById(R.id.people_overlay_switch);
        swHumanDetection = (SwitchView) view.findViewById(R.id.human_detection_switch);
        spHumanDetectionSensitive = (SpinnerView) view.findViewById(R.id.human_detection_sensitive);
        sbHumanDetectionSensitive = (SeekBarView) view.findViewById(R.id.human_detection_sensitive_seek_bar);
        llMotionDetection = view.findViewById(R.id.motion_detection_layout);
        swMotionDetection = (SwitchView) view.findViewById(R.id.motion_detection_switch);
        spMotionDetectionSensitive = (SpinnerView) view.findViewById(R.id.motion_detection_sensitive);
        llTrigger = view.findViewById(R.id.trigger_layout);
        swEmail = (SwitchView) view.findViewById(R.id.trigger_email);
        swSnap = (SwitchView) view.findViewById(R.id.trigger_snap);
        swRecord = (SwitchView) view.findViewById(R.id.trigger_record);
        swFtp = (SwitchView) view.findViewById(R.id.trigger_ftp);
        swPush = (SwitchView) view.findViewById(R.id.trigger_push);
        swAlarm = (SwitchView) view.findViewById(R.id.trigger_beep_alert);
        swFullscreen = (SwitchView) view.findViewById(R.id.trigger_fullscreen);
        swPTZ = (SwitchView) view.findViewById(R.id.trigger_ptz);
        swAlarmOut = (SwitchView) view.findViewById(R.id.trigger_alarm_out);
        swLightAlarm = (SwitchView) view.findViewById(R.id.trigger_light_alarm);
        llArmed = view.findViewById(R.id.layout_armed);
        llProtectionRegional = (ArrowView) view.findViewById(R.id.protection_regional_layout);
        vProtectionTime = (ArrowView) view.findViewById(R.id.protection_time_layout);
        spProtectionTime = (SpinnerView) view.findViewById(R.id.protection_time_spinner_view);
        gvWeek = (GridView) view.findViewById(R.id.protection_time_gv_week);
        gvRecord = (GridView) view.findViewById(R.id.protection_time_gv_value);
        btnSave = view.findViewById(R.id.btn_save);
        // These views share onClick, which dispatches by view id. The data-bound controls get
        // their listeners later in initConfig, once the replies are in.
        llProtectionRegional.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        vProtectionTime.setOnClickListener(this);

        timeList = getResources().getStringArray(R.array.dev_move_time);
        return view;
    }

    @Override
    protected void initData() {
        // The "position" extra indexes the shared device list; a missing extra falls back to index
        // 0.
        int position = getActivity().getIntent().getIntExtra("position", 0);
        mDeviceInfo = FList.getInstance().get(position);
        // The grid adapter must exist before sendCmd, because initProtectionTime fills
        // adapter.recordmap when the replies complete.
        initProtectionWeek();
        // Registered before any request is sent, so no reply broadcast arrives before the receiver
        // exists.
        regReceiver();
        sendCmd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegReceiver();
    }

    protected void regReceiver() {
        IntentFilter filter = new IntentFilter();
        // Replies to both fetches and saves come back on this single action; the root element name
        // read from each reply decides how it is handled.
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, filter);
    }

    protected void unRegReceiver() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Receives every reply to the requests this fragment sends through the broadcast path.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent i) {
            String action = i.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = i.getStringExtra("http");
                    String devId = i.getStringExtra("deviceId");

                    // The action is shared by all devices, so broadcasts carrying another device
                    // id are ignored.
                    if (TextUtils.equals(devId, mDeviceInfo.getDid())) {
                        // When HttpUtils.checkInvalid returns false, an error toast is shown and
                        // the hosting activity is finished.
                        if (!HttpUtils.checkInvalid(http)) {
                            showToast(R.string.push_sub_error);
                            mActivity.finish();
                        }

                        String responseXml = HttpUtils.getResponseXML(http);
                        // The reply's root element name, which handleReceiver uses as its routing
                        // key; a null result drops the reply.
                        String what = HttpUtils.getHttpXmlInfo(responseXml);
                        LogUtils.e("rzk", " responseXml: " + responseXml);
                        if (what != null) {
                            handleReceiver(what, responseXml);
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * "HTML" replies only close the progress dialog. PeopleDetect and PeopleDetectV1 are parsed
     * the same way, and names not listed fall through and are ignored.
     */
    protected void handleReceiver(String what, String responseXml) {
        switch (what) {
            case "HTML":
                dismissDialog();
                break;
            case "Device":
                cap = XmlUtils.parseCAP(responseXml);
                handleCap();
                break;
            case "Motion":
                move = XmlUtils.parseMove(responseXml);
                handleMotion();
                break;
            case "PeopleDetect":
            case "PeopleDetectV1":
                people = XmlUtils.parsePeople(responseXml);
                handlePeopleDetect();
                break;
            case "FaceDetect":
                mFaceDetect = RegionalProtectionFragment.parseFaceDetect(responseXml);
                handleFaceDetect();
                break;
            case "FaceDetectRegion":
                mFaceDetectRegion = ModelConverter.convertXml(responseXml, FaceDetectRegion.class);
                handleFaceDetectRegion();
                break;
            case "ResponseStatus":
                RESPONSESTATUS response = XmlUtils.parseResponse(responseXml);
                handleResponseStatus(response);
                break;
            case "PolygonConfig":
                mPolygonConfig = RegionalProtectionFragment.parsePolygonConfigData(responseXml);
                handlePolygonConfig();
                break;
            case "PolygonDetectPlan":
                mPolygonDetectPlan = ModelConverter.convertXml(responseXml, PolygonDetectPlan.class);
                handlePolygonDetectPlan();
                break;
            case "P2PList":
                List<P2PV2> list = XmlUtils.parseP2p(responseXml);
                handleP2PList(list);
                break;
        }
    }

    /**
     * initConfig is tried first and returns early while other data is missing. People detection is
     * requested only now, because the request variant depends on cap.HumanSensitivity.
     */
    protected void handleCap() {
        initConfig();
        getPeopleDetect();
    }

    /**
     * The V1 variant is used when the device reports HumanSensitivity, the same test that selects
     * the seek bar UI and the V1 save in savePeople.
     */
    protected void getPeopleDetect() {
        if (cap.HumanSensitivity) {
            CmdPictures.getPeopleDetectV1(mDeviceInfo.getDid(), mCurChannel, "PeopleDetectV1");
        } else {
            CmdPictures.getPeopleDetect(mDeviceInfo.getDid(), mCurChannel, "PeopleDetect");
        }
    }

    private void handleP2PList(List<P2PV2> list) {
        // Marks the push check as done even when the list shows no push support, so initConfig is
        // not blocked.
        isSupportPush = DeviceUtils.isSupportPush(list);
        isInitPush = true;
        initConfig();
    }

    /**
     * The region page is shown only when the capabilities report polygon support and the config
     * parsed; otherwise the placeholder image replaces it. If this reply is handled before the
     * capabilities reply, cap is still null at this point and the placeholder is shown.
     */
    protected void handlePolygonConfig() {
        if (cap != null && cap.PolygonRegion) {
            showDefault(mPolygonConfig == null);
        } else {
            showDefault(true);
        }
        initConfig();
    }

    protected void handlePolygonDetectPlan() {
        initConfig();
    }

    protected void handleFaceDetect() {
        initConfig();
    }

    protected void handleFaceDetectRegion() {
        initConfig();
    }

    protected void handlePeopleDetect() {
        initConfig();
    }

    protected void handleMotion() {
        initConfig();
    }

    /**
     * Converts the PolygonConfig reply XML into its model through ModelConverter; a null result
     * leaves initConfig waiting.
     */
    public static PolygonConfig parsePolygonConfigData(String responseXml) {
        return ModelConverter.convertXml(responseXml, PolygonConfig.class);
    }

    public static FaceDetect parseFaceDetect(String responseXml) {
        return ModelConverter.convertXml(responseXml, FaceDetect.class);
    }

    /**
     * All six pieces must be present, while mFaceDetect, mFaceDetectRegion and mAlarmOverlayInfo
     * are not required. Every handler calls this method, so the reply that completes the set fills
     * the UI, and any later matching reply fills it again and attaches fresh listeners.
     */
    protected void initConfig() {
        if (cap == null || !isInitPush || mPolygonConfig == null
                || mPolygonDetectPlan == null
                || move == null
                || people == null) {
            return;
        }

        // Closes the progress dialog that sendCmd opened, now that everything needed has loaded.
        dismissDialog();
        initDetection();
        initTrigger();
        initProtectionTime();
    }

    /**
     * Each trigger switch writes straight into mPolygonConfig.Trigger, so a toggle changes what
     * savePolygonConfig later sends without a separate copy of the state.
     */
    protected void initTrigger() {
        if (cap == null || mPolygonConfig == null || mPolygonConfig.Trigger == null) {
            return;
        }

        llTrigger.setVisibility(View.VISIBLE);

        swEmail.setChecked(mPolygonConfig.Trigger.Mail.Enable);
        swEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPolygonConfig.Trigger.Mail.Enable = isChecked;
            }
        });

        swFtp.setChecked(mPolygonConfig.Trigger.Ftp.Enable);
        swFtp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPolygonConfig.Trigger.Ftp.Enable = isChecked;
            }
        });

        // The audio alarm capability is a string here and is matched against "true" ignoring case.
        UIUtils.setVisibility(swAlarm, "true".equalsIgnoreCase(cap.AudioAlarm));
        swAlarm.setChecked(mPolygonConfig.Trigger.BeepAlert.Enable);
        swAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPolygonConfig.Trigger.BeepAlert.Enable = isChecked;
            }
        });

        UIUtils.setVisibility(swAlarmOut, cap.AlarmOutCount);
        swAlarmOut.setChecked(mPolygonConfig.Trigger.AlarmOut.Enable);
        swAlarmOut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPolygonConfig.Trigger.AlarmOut.Enable = isChecked;
            }
        });

        UIUtils.setVisibility(swPush, isSupportPush);
        swPush.setChecked(mPolygonConfig.Trigger.Push.Enable);
        swPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPolygonConfig.Trigger.Push.Enable = isChecked;
            }
        });

        // The snapshot and record triggers are both shown only when the capabilities report SD.
        UIUtils.setVisibility(swSnap, cap.SD);
        swSnap.setChecked(mPolygonConfig.Trigger.Snapshot.Enable);
        swSnap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPolygonConfig.Trigger.Snapshot.Enable = isChecked;
            }
        });

        UIUtils.setVisibility(swRecord, cap.SD);
        swRecord.setChecked(mPolygonConfig.Trigger.Record.Enable);
        swRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPolygonConfig.Trigger.Record.Enable = isChecked;
            }
        });

        UIUtils.setVisibility(swLightAlarm, cap.LightAlarm);
        // LightAlarm is optional in the config and is stored as the text "true" or "false". The
        // check is case-sensitive, so any other text shows the switch off, and a toggle writes
        // isChecked + "" back.
        if (mPolygonConfig.Trigger.LightAlarm != null) {
            swLightAlarm.setChecked(TextUtils.equals("true", mPolygonConfig.Trigger.LightAlarm.Enable));
            swLightAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mPolygonConfig.Trigger.LightAlarm.Enable = isChecked + "";
                }
            });
        }
    }

    /**
     * Swaps the page between the editable region layout and a placeholder image; true shows the
     * placeholder.
     */
    protected void showDefault(boolean show) {
        UIUtils.setVisibility(llRegionalProtection, !show);
        UIUtils.setVisibility(ivDefaultPage, show);
    }

    protected void initDetection() {
        // Spinner positions index this list, so position 0 stores "high", 1 stores "middle" and 2
        // stores "low".
        String[] sensitivityArray = {"high", "middle", "low"};
        List<String> sensitiveList = new ArrayList<>(Arrays.asList(sensitivityArray));

        if (cap != null && cap.HumanSensitivity) {
            showPeopleSensitiveV1();
        } else {
            showPeopleSensitive(sensitiveList);
        }

        if (move != null) {
            // The motion value list and its display list come from the same helper class with the
            // same cap, so spinner position i shows label i and stores value i.
            final List<String> moveSensitiveList = RegionalProtectionFragmentNVR.getMoveSensitiveList(cap);
            spMotionDetectionSensitive.setEntries(
                    RegionalProtectionFragmentNVR.getMoveSensitiveStrList(mActivity, cap));
            // Selects the device's current motion sensitivity by its index in the value list.
            spMotionDetectionSensitive.setSelection(moveSensitiveList.indexOf(move.senstive));
            spMotionDetectionSensitive.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    move.senstive = moveSensitiveList.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        showDetectionSwitch();
    }

    /**
     * Seek bar UI for devices that report numeric sensitivity levels; its range comes from the
     * capability minimum and maximum.
     */
    protected void showPeopleSensitiveV1() {
        if (people == null) {
            return;
        }
        sbHumanDetectionSensitive.setVisibility(View.VISIBLE);
        spHumanDetectionSensitive.setVisibility(View.GONE);
        sbHumanDetectionSensitive.setProgress(people.SenstiveV1);
        sbHumanDetectionSensitive.setText(people.SenstiveV1);
        sbHumanDetectionSensitive.setMax(cap.HumanSensitivityLevelMax);
        sbHumanDetectionSensitive.setMin(cap.HumanSensitivityLevelMin);
        sbHumanDetectionSensitive.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // A progress below the capability minimum is raised to it before it is shown and
                // stored; with a minimum of 1, a progress of 0 is stored as 1.
                progress = progress < cap.HumanSensitivityLevelMin ? cap.HumanSensitivityLevelMin : progress;
                sbHumanDetectionSensitive.setText(progress);
                people.SenstiveV1 = progress;
            }
        });
    }

    /**
     * Spinner UI for devices with named levels. The device value is looked up in sensitiveList to
     * pick the spinner position, and a selection stores the chosen string back into
     * people.Senstive.
     */
    protected void showPeopleSensitive(final List<String> sensitiveList) {
        if (people == null) {
            return;
        }
        sbHumanDetectionSensitive.setVisibility(View.GONE);
        spHumanDetectionSensitive.setVisibility(View.VISIBLE);
        spHumanDetectionSensitive.setSelection(sensitiveList.indexOf(people.Senstive));
        spHumanDetectionSensitive.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                people.Senstive = sensitiveList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Requires PolygonUseful, which tells which detectors use the polygon; without it the
     * detection rows keep their layout visibility. The face row appears only when cap.FaceDetect
     * is set, and each switch writes straight into PolygonUseful.
     */
    protected void showDetectionSwitch() {
        if (mPolygonConfig == null || mPolygonConfig.PolygonUseful == null) {
            return;
        }

        llMotionDetection.setVisibility(View.VISIBLE);
        llHumanDetection.setVisibility(View.VISIBLE);
        UIUtils.setVisibility(llFaceDetection, cap.FaceDetect);
        UIUtils.setVisibility(swPeopleOverlay, true);
        UIUtils.setVisibility(swHumanDetection, true);

        swFaceDetection.setChecked(mPolygonConfig.PolygonUseful.UseForFaceDetect);
        swFaceDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPolygonConfig.PolygonUseful.UseForFaceDetect = isChecked;
            }
        });

        swHumanDetection.setChecked(mPolygonConfig.PolygonUseful.UseForPeopleDetect);
        swHumanDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPolygonConfig.PolygonUseful.UseForPeopleDetect = isChecked;
            }
        });

        swMotionDetection.setChecked(mPolygonConfig.PolygonUseful.UseForMotionDetect);
        swMotionDetection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPolygonConfig.PolygonUseful.UseForMotionDetect = isChecked;
            }
        });
    }

    @Override
    protected String[] getActions() {
        // Returns the same single action that regReceiver registers.
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    /**
     * All fetches start at once and their replies may arrive in any order; initConfig waits until
     * the required set is complete. Capabilities are fetched only when not yet known; otherwise
     * people detection is requested here, since handleCap would do that after a capabilities
     * reply.
     */
    protected void sendCmd() {
        mCurChannel = 1;
        showDialog(true, false);

        if (cap == null) {
            getDeviceCap();
        } else {
            getPeopleDetect();
        }

        CmdNetwork.getUUID(mDeviceInfo.getDid(), mCurChannel, "P2PList");
        CmdAlarm.getPolygonConfig(mDeviceInfo.getDid(), mCurChannel, "PolygonConfig");
        CmdAlarm.getPolygonSchedule(mDeviceInfo.getDid(), mCurChannel, "PolygonDetectPlan");
        CmdPictures.getMotion(mDeviceInfo.getDid(), mCurChannel, "Motion");
        // Overlay info uses a command object with its own callback rather than the broadcast path,
        // so its reply is handled in onSuccess and not in handleReceiver.
        getAlarmOverLayInfo();
    }

    protected void getAlarmOverLayInfo() {
        CmdAlarmOverlay cmdAlarmOverlay = new CmdAlarmOverlay(mCmdManager);
        // The overlay switch is bound as soon as this reply is parsed, independent of the
        // initConfig gate.
        cmdAlarmOverlay.getAlarmOverlayInfo(mDeviceInfo.did, new CmdCallback() {
            @Override
            public boolean onSuccess(String s, Intent it) {
                LogUtils.e("rzk", "getAlarmOverLayInfo: " + s);
                mAlarmOverlayInfo = ModelConverter.convertXml(s, AlarmOverlayInfo.class);
                initPeopleOverlay();
                return true;
            }
        });
    }

    /**
     * The single overlay switch shows on when either stream has the people overlay enabled, and a
     * toggle sets both streams to the same value.
     */
    protected void initPeopleOverlay() {
        if (mAlarmOverlayInfo != null && swPeopleOverlay != null) {
            swPeopleOverlay.setChecked(mAlarmOverlayInfo.MainStreamPeopleOverlay || mAlarmOverlayInfo.SubStreamPeopleOverlay);
            swPeopleOverlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mAlarmOverlayInfo.MainStreamPeopleOverlay = isChecked;
                    mAlarmOverlayInfo.SubStreamPeopleOverlay = isChecked;
                }
            });
        }
    }

    protected void getDeviceCap() {
        CmdSystem.getDeviceCap(mDeviceInfo.getDid(), "Device");
    }

    @Override
    public void onClick(View v) {
        // Taps that DoubleClickAble reports as a fast double click are ignored, so a double tap
        // cannot start two saves or open two region dialogs.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_save:
                save();
                break;

            case R.id.protection_regional_layout:
                clickRegional();
                break;

            default:
        }
    }

    /**
     * Opens a dialog with live video under a polygon editor. The polygon is loaded from
     * mPolygonConfig.Point once the video area is sized, and confirming writes the edited points
     * back into mPolygonConfig; nothing goes to the device until Save.
     */
    protected void clickRegional() {
        final CustomDialog dialog = new CustomDialog(mActivity, R.style.RegionalDialogTheme, R.layout.dialog_polygon_area);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        mPolygonRectView = (PolygonView) dialog.findViewById(R.id.dialog_protection_regional_view);
        mPolygonRectView.setVisibility(View.VISIBLE);
        final Monitor monitor = (Monitor) dialog.findViewById(R.id.dialog_move_monitor);
        monitor.setDID(mDeviceInfo.getDid());
        // Playback starts before initMonitorSize registers the size listener.
        startPlay(monitor);
        initMonitorSize((RelativeLayout) dialog.findViewById(R.id.dialog_monitor_content), monitor);

        dialog.findViewById(R.id.dialog_move_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView clearTextView = dialog.findViewById(R.id.dialog_move_clear);
        TextView allTextView = dialog.findViewById(R.id.dialog_move_all);
        TextView sureTextView = dialog.findViewById(R.id.dialog_move_sure);

        clearTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPolygonRectView.clear();
            }
        });

        allTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPolygonRectView.selectAll();
            }
        });

        sureTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Point> pointList = mPolygonRectView.getAllPoint();
                // A null point list is rejected as an overlapping area, and fewer than three
                // points are rejected because they cannot form a polygon. In both cases the dialog
                // stays open.
                if (pointList == null) {
                    ToastUtil.showToast(mActivity, getString(R.string.area_overlap));
                    return;
                }
                if (pointList.size() < 3) {
                    ToastUtil.showToast(mActivity, getString(R.string.zone_arming_point_suppor_3));
                    return;
                }

                // The previous point list is replaced rather than appended to, and it is created
                // when the parsed config had none.
                if (mPolygonConfig.Point == null) {
                    mPolygonConfig.Point = new ArrayList<>();
                } else {
                    mPolygonConfig.Point.clear();
                }

                for (Point point : pointList) {
                    LogUtils.e("rzk", point.toString());
                    PolygonConfig.PointBean pointBean = new PolygonConfig.PointBean();
                    // The int cast truncates toward zero, so an x of 120.9 becomes 120.
                    pointBean.PosX = (int) point.getX();
                    pointBean.PosY = (int) point.getY();
                    mPolygonConfig.Point.add(pointBean);
                }
                // PolygonLineNum equals the point count, because a closed polygon with n vertices
                // has n edges.
                mPolygonConfig.PolygonLineNum = pointList.size();
                savePolygonRect(dialog);
            }
        });

        // The video is closed on every path that dismisses the dialog: the close button, a touch
        // outside, back, or a confirmed polygon.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DeviceUtils.closeSingleVideo(monitor, mDeviceInfo.getChannelSize(), mDeviceInfo.isOpenMask());
            }
        });
    }

    /**
     * Confirming here only closes the dialog; the points stay in mPolygonConfig until save sends
     * them.
     */
    protected void savePolygonRect(CustomDialog dialog) {
        dialog.dismiss();
    }

    /**
     * The video area is first sized with the last known dimensions, then a listener waits for the
     * stream's first size report. On that first call the listener unregisters itself and posts the
     * resize through runOnUiThread, so the layout change runs on the UI thread whatever thread
     * delivers the callback.
     */
    protected void initMonitorSize(final RelativeLayout view, final Monitor monitor) {
        setMonitorSize(view, mWidth, mHeight);
        isInitMonitorSize = false;
        DevicesManage.getInstance().regAVListener(mDeviceInfo.getDid(), 10000, new IAVListenerWrapper() {

            @Override
            public void updateMonitorSize(int width, int height) {
                if (!isInitMonitorSize) {
                    isInitMonitorSize = true;
                    LogUtils.e("rzk", "m_width: " + monitor.m_width + ", m_height: " + monitor.m_height);
                    DevicesManage.getInstance().unregAVListener(mDeviceInfo.getDid(), 10000, this);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Zero or negative sizes are ignored, so the area keeps its previous
                            // ratio and setMonitorSize never divides by a zero width.
                            if (monitor.m_width > 0 && monitor.m_height > 0) {
                                mWidth = monitor.m_width;
                                mHeight = monitor.m_height;
                                setMonitorSize(view, monitor.m_width, monitor.m_height);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Keeps the video area at screen width minus 30dp and scales the height to the stream's ratio.
     * A 1080 px screen at density 3 gives 1080 - 90 = 990 px wide, and a 704 × 576 stream then
     * gives 990 * 576 / 704 = 810 px high; the integer division truncates.
     */
    protected void setMonitorSize(RelativeLayout view, int width, int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = ScreenUtils.getScreenWidth(mActivity) - ScreenUtils.dip2px(mActivity, 30.0F);
        params.height = params.width * height / width;
        view.setLayoutParams(params);
        // The polygon is reloaded from mPolygonConfig.Point after every resize, including the
        // second resize when the real stream size arrives.
        initProtectionArea();
    }

    protected void initProtectionArea() {
        // Reads mPolygonConfig.Point, the list the confirm button rewrites.
        mPolygonRectView.initPoints(mPolygonConfig.Point);
    }

    protected void startPlay(Monitor monitor) {
        DeviceUtils.startPlay(monitor);
    }

    /**
     * The order matters: initProtectionTimeData turns the grid into TimeBlock strings before
     * savePolygonConfig starts the chain whose successful reply uploads mPolygonDetectPlan.
     * Motion, people and overlay saves are sent without waiting, and only replies whose requestURL
     * contains PolygonConfig or PolygonSchedule affect the dialog and the toasts.
     */
    protected void save() {
        showDialog(true, false);
        saveMotion();
        savePeopleData();
        initProtectionTimeData();
        savePolygonConfig();
        saveAlarmOverlayInfo();
    }

    private void savePeopleData() {
        if (people == null) {
            return;
        }

        // The people-overlay switch drives every people trigger flag at once: on sets them all
        // true and off sets them all false.
        boolean overlayChecked = swPeopleOverlay.isChecked();
        people.BeepAlert = overlayChecked;
        people.Mail = overlayChecked;
        people.Ftp = overlayChecked;
        people.Push = overlayChecked;
        people.AlarmOut = overlayChecked;
        people.Snapshot = overlayChecked;
        people.Record = overlayChecked;
        // LightAlarm is rewritten only when the device sent a non-empty value, and it is stored as
        // the text "true" or "false".
        if (!TextUtils.isEmpty(people.LightAlarm)) {
            people.LightAlarm = overlayChecked + "";
        }
        savePeople();
    }

    protected void saveAlarmOverlayInfo() {
        if (mAlarmOverlayInfo == null) {
            return;
        }

        LogUtils.e("rzk", "saveAlarmOverlayInfo(): " + PutXMLString.getAlarmOverLayInfo(mAlarmOverlayInfo));
        CmdAlarmOverlay cmdAlarmOverlay = new CmdAlarmOverlay(mCmdManager);
        cmdAlarmOverlay.putAlarmOverlayInfo(mDeviceInfo.did, PutXMLString.getAlarmOverLayInfo(mAlarmOverlayInfo));
    }

    protected void savePolygonConfig() {
        if (mPolygonConfig == null) {
            return;
        }
        // Serialises the whole edited config, including the trigger flags, the detector switches
        // and the polygon points.
        String protectionXml = PutXMLString.getRegionalProtectionXml(mPolygonConfig);
        // handleResponseStatus matches this reply's requestURL against PolygonConfig and then
        // sends the schedule.
        CmdAlarm.putPolygonConfig(mDeviceInfo.getDid(), mCurChannel, protectionXml, "ResponseStatus");
    }

    protected void saveMotion() {
        if (move == null) {
            return;
        }
        LogUtils.e("rzk", "saveMotion() -> PutXMLString.getAlarmMoveXml(move): " + PutXMLString.getAlarmMoveXml(move));
        // Sends the motion settings, including the sensitivity chosen in initDetection.
        CmdPictures.putMotion(mDeviceInfo.getDid(), mCurChannel, PutXMLString.getAlarmMoveXml(move), "ResponseStatus");
    }

    protected void savePeople() {
        if (people == null) {
            return;
        }

        // The same capability test chose the V1 fetch and the seek bar, so data read in one format
        // is written back in that format.
        if (cap != null && cap.HumanSensitivity) {
            LogUtils.e("rzk", "savePeople() -> PutXMLString.getPeopleXmlV1(people): " + PutXMLString.getPeopleXmlV1(people));
            CmdPictures.putPeopleDetectV1(mDeviceInfo.getDid(), mCurChannel, PutXMLString.getPeopleXmlV1(people), "ResponseStatus");
        } else {
            LogUtils.e("rzk", "savePeople() -> PutXMLString.getPeopleXml(people): " + PutXMLString.getPeopleXml(people));
            CmdPictures.putPeopleDetect(mDeviceInfo.getDid(), mCurChannel, PutXMLString.getPeopleXml(people), "ResponseStatus");
        }
    }

    /**
     * Sends the face detection settings only when they were loaded; a null model means nothing is
     * sent.
     */
    protected void saveFace() {
        if (mFaceDetect == null) {
            return;
        }

        LogUtils.e("rzk", "saveFace() -> PutXMLString.getFaceDetectionXml(mFaceDetect): " + PutXMLString.getFaceDetectionXml(mFaceDetect));
        CmdPictures.putFaceDetect(mDeviceInfo.getDid(), mCurChannel, PutXMLString.getFaceDetectionXml(mFaceDetect),
                "ResponseStatus");
    }

    /**
     * Sends the face detection region through CmdFace only when it was loaded; its reply also
     * arrives as a ResponseStatus.
     */
    protected void saveFaceDetectRegion() {
        if (mFaceDetectRegion == null) {
            return;
        }

        LogUtils.e("rzk", "saveFaceDetectRegion() -> PutXMLString.getFaceDetectRegionXml(mFaceDetectRegion): " + PutXMLString.getFaceDetectRegionXml(mFaceDetectRegion));
        CmdFace.putFaceDetectRegion(mDeviceInfo.getDid(), mCurChannel, PutXMLString.getFaceDetectRegionXml(mFaceDetectRegion), "ResponseStatus");
    }

    /**
     * A null status closes the dialog. A PolygonConfig reply with status code "0" uploads the
     * schedule next and keeps the dialog open; any other code ends the save with a failure toast.
     * A PolygonSchedule reply ends the save and reports success only for code "0", and replies
     * matching neither URL leave the dialog as it is.
     */
    protected void handleResponseStatus(RESPONSESTATUS status) {
        if (status == null) {
            dismissDialog();
            return;
        }

        if (status.requestURL.contains(POLYGON_CONFIG)) {
            if ("0".equals(status.statusCode)) {
                String planXml = PutXMLString.getProtectionTimePlanXml(mPolygonDetectPlan);
                CmdAlarm.putPolygonSchedule(mDeviceInfo.getDid(), mCurChannel, planXml, "ResponseStatus");
            } else {
                dismissDialog();
                showToast(R.string.save_failed);
            }
        } else if (status.requestURL.contains(POLYGON_SCHEDULE)) {
            dismissDialog();
            if ("0".equals(status.statusCode)) {
                showToast(R.string.save_ok);
            } else {
                showToast(R.string.save_failed);
            }
        }
    }

    /************************************** protectionWeek *******************************************************************/

    protected void initProtectionWeek() {
        // The time mode is chosen with the spinner, so the arrow row for it is hidden.
        vProtectionTime.setVisibility(View.GONE);
        spProtectionTime.setVisibility(View.VISIBLE);
        initWeekList();
        adapter = new WeekRecordAdapter(getActivity());
        gvRecord.setAdapter(adapter);
        textAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_grid_record_week,
                R.id.item_gv_record_week_tv, weekList);
        gvWeek.setAdapter(textAdapter);
        // Position 0 is the "all" label and flips every day cell between enabled and disabled,
        // skipping the hour label column where i % 8 == 0. Any other position p is a day column,
        // and for each of the 24 hours cell 8 * hour + p is enabled; p = 3 enables 3, 11, 19 and
        // so on up to 187.
        gvWeek.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    for (int i = 0; i < 192; i++) {
                        if ((i % 8) == 0) {
                            continue;
                        }
                        if (all) {
                            adapter.recordmap.put(i, "disable");
                        } else {
                            adapter.recordmap.put(i, "move");
                        }
                    }
                    // Flipped after the loop, so the first tap enables every cell and the second
                    // disables them.
                    all = !all;
                } else {
                    for (int i = 0; i < 24; i++) {
                        int k = 8 * i + position;
                        adapter.recordmap.put(k, "move");
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The order defines the columns: index 0 is the label column and indices 1 to 7 are Sun to
     * Sat, matching the day offsets used by the grid and by getString2Map.
     */
    private void initWeekList() {
        weekList.add(getString(R.string.record_all));
        weekList.add(getString(R.string.Sun));
        weekList.add(getString(R.string.Mon));
        weekList.add(getString(R.string.Tue));
        weekList.add(getString(R.string.Wed));
        weekList.add(getString(R.string.Thu));
        weekList.add(getString(R.string.Fri));
        weekList.add(getString(R.string.Sat));
    }

    protected void initProtectionTime() {
        // AllDay maps to spinner position 0 and a time plan to position 1. A selection writes
        // AllDay back and hides the week grid when all day is chosen.
        spProtectionTime.setSelection(mPolygonDetectPlan.AllDay ? 0 : 1);
        spProtectionTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mPolygonDetectPlan.AllDay = (position == 0);
                showProtectionTimeWeek(!mPolygonDetectPlan.AllDay);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Rebuilds the grid from the plan's seven day strings; getMap key d becomes grid column d
        // + 1 in getString2Map.
        adapter.recordmap.clear();
        getMap.put(0, mPolygonDetectPlan.TimeBlockList.TimeBlock0);
        getMap.put(1, mPolygonDetectPlan.TimeBlockList.TimeBlock1);
        getMap.put(2, mPolygonDetectPlan.TimeBlockList.TimeBlock2);
        getMap.put(3, mPolygonDetectPlan.TimeBlockList.TimeBlock3);
        getMap.put(4, mPolygonDetectPlan.TimeBlockList.TimeBlock4);
        getMap.put(5, mPolygonDetectPlan.TimeBlockList.TimeBlock5);
        getMap.put(6, mPolygonDetectPlan.TimeBlockList.TimeBlock6);
        for (Map.Entry<Integer, String> entry : getMap.entrySet()) {
            int key = entry.getKey();
            String value = entry.getValue();
            getString2Map(key, value);
        }
        adapter.notifyDataSetChanged();
    }

    protected void showProtectionTimeWeek(boolean show) {
        UIUtils.setVisibility(gvWeek, show);
        UIUtils.setVisibility(gvRecord, show);
    }

    /**
     * Each day string has two characters per hour, and only the first of each pair is read: '0'
     * disables and '1' enables cell 8 * hour + column, while any other character leaves the cell
     * unset. For day 0 with "1100...", hour 0 reads '1' and enables cell 1, and hour 1 reads '0'
     * and disables cell 9. A 48-character string covers all 24 hours, and an odd final character
     * is ignored.
     */
    protected void getString2Map(int day, String moveLxmlsStr) {
        day += 1;
        if (moveLxmlsStr != null) {
            for (int i = 0; i < moveLxmlsStr.length() / 2; i++) {
                int j = 2 * i;
                String time_status = moveLxmlsStr.substring(j, j + 1);
                char k = time_status.charAt(0);
                if ('0' == k) {
                    adapter.recordmap.put(8 * i + day, "disable");
                } else if ('1' == k) {
                    adapter.recordmap.put(8 * i + day, "move");
                }
            }
        }
    }

    /**
     * Turns the grid back into day strings. Cells are grouped by position % 8, so columns 1 to 7
     * feed TimeBlock0 to TimeBlock6 and label cells in column 0 are dropped. Sorting each group by
     * position puts the hours in order, because position = 8 * hour + column.
     */
    public void initProtectionTimeData() {
        List<RecordInfo> key0 = new ArrayList<>();
        List<RecordInfo> key1 = new ArrayList<>();
        List<RecordInfo> key2 = new ArrayList<>();
        List<RecordInfo> key3 = new ArrayList<>();
        List<RecordInfo> key4 = new ArrayList<>();
        List<RecordInfo> key5 = new ArrayList<>();
        List<RecordInfo> key6 = new ArrayList<>();
        if (adapter != null && adapter.recordmap != null) {
            for (Map.Entry<Integer, String> entry : adapter.recordmap.entrySet()) {
                int position = entry.getKey();
                if (position % 8 == 1) {
                    RecordInfo info = new RecordInfo();
                    info.position = position;
                    info.type = entry.getValue();
                    key0.add(info);
                } else if (position % 8 == 2) {
                    RecordInfo info = new RecordInfo();
                    info.position = position;
                    info.type = entry.getValue();
                    key1.add(info);
                } else if (position % 8 == 3) {
                    RecordInfo info = new RecordInfo();
                    info.position = position;
                    info.type = entry.getValue();
                    key2.add(info);
                } else if (position % 8 == 4) {
                    RecordInfo info = new RecordInfo();
                    info.position = position;
                    info.type = entry.getValue();
                    key3.add(info);
                } else if (position % 8 == 5) {
                    RecordInfo info = new RecordInfo();
                    info.position = position;
                    info.type = entry.getValue();
                    key4.add(info);
                } else if (position % 8 == 6) {
                    RecordInfo info = new RecordInfo();
                    info.position = position;
                    info.type = entry.getValue();
                    key5.add(info);
                } else if (position % 8 == 7) {
                    RecordInfo info = new RecordInfo();
                    info.position = position;
                    info.type = entry.getValue();
                    key6.add(info);
                }
            }
            Collections.sort(key0);
            Collections.sort(key1);
            Collections.sort(key2);
            Collections.sort(key3);
            Collections.sort(key4);
            Collections.sort(key5);
            Collections.sort(key6);
            // The strings are written only when a plan with a TimeBlockList exists; otherwise the
            // grid state is not stored.
            if (mPolygonDetectPlan != null && mPolygonDetectPlan.TimeBlockList != null) {
                mPolygonDetectPlan.TimeBlockList.TimeBlock0 = list2String(key0);
                mPolygonDetectPlan.TimeBlockList.TimeBlock1 = list2String(key1);
                mPolygonDetectPlan.TimeBlockList.TimeBlock2 = list2String(key2);
                mPolygonDetectPlan.TimeBlockList.TimeBlock3 = list2String(key3);
                mPolygonDetectPlan.TimeBlockList.TimeBlock4 = list2String(key4);
                mPolygonDetectPlan.TimeBlockList.TimeBlock5 = list2String(key5);
                mPolygonDetectPlan.TimeBlockList.TimeBlock6 = list2String(key6);
            }
        }
    }

    /**
     * Each cell becomes "11" when enabled and "00" otherwise, in list order, so enabled, disabled,
     * enabled gives "110011". Only cells present in recordmap are included, which means a fully
     * loaded day of 24 cells yields 48 characters.
     */
    protected String list2String(List<RecordInfo> recordInfoList) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < recordInfoList.size(); i++) {
            if ("move".equals(recordInfoList.get(i).type)) {
                sb.append("11");
            } else {
                sb.append("00");
            }
        }
        return sb.toString();
    }

    /**
     * Backs the schedule grid of 24 rows by 8 cells. recordmap holds "move" or "disable" for each
     * cell position, and a missing entry means the cell was never set.
     */
    public class WeekRecordAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        /**
         * Shared with the fragment, which fills it in initProtectionTime, changes it from header
         * taps and reads it in initProtectionTimeData.
         */
        public Map<Integer, String> recordmap = new HashMap<>();

        public WeekRecordAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * 24 rows of 8 cells: an hour label followed by the seven days.
         */
        public int getCount() {
            // The fragment derives hour and column from a position with / 8 and % 8, so this count
            // must stay at 8 cells per hour.
            return 192;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final ViewHolder viewHoler;

            // A new cell view is inflated only when none is recycled, and its child views are
            // cached in the tag for reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_grid_record, null);

                viewHoler = new ViewHolder();
                viewHoler.tvTime = convertView.findViewById(R.id.item_gv_record_tv);
                viewHoler.ivRecord = convertView.findViewById(R.id.item_gv_record_iv);

                convertView.setTag(viewHoler);
            } else {
                viewHoler = (ViewHolder) convertView.getTag();
            }
            if ((position % 8) == 0) {
                viewHoler.tvTime.setVisibility(View.VISIBLE);
                viewHoler.ivRecord.setVisibility(View.GONE);
                int times = position / 8;
                // Hours below 10 get a leading zero, so position 72 (hour 9) shows "09:00" and
                // position 80 shows "10:00".
                if (times > 9) {
                    String hour = times + ":" + "00";
                    viewHoler.tvTime.setText(hour);
                } else {

                    String hour = "0" + times + ":" + "00";
                    viewHoler.tvTime.setText(hour);
                }
                viewHoler.tvTime.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // tapping an hour label enables that hour for every day
                        for (int i = position + 1; i < position + 9; i++) {

                            recordmap.put(i, "move");
                        }
                        WeekRecordAdapter.this.notifyDataSetChanged();
                    }
                });
            } else {
                viewHoler.tvTime.setVisibility(View.GONE);
                viewHoler.ivRecord.setVisibility(View.VISIBLE);
                // The background is reset to white first because a recycled view may still show
                // another position's colour; a cell with no entry therefore shows white.
                viewHoler.ivRecord
                        .setBackgroundResource(R.color.white);
                if (recordmap.get(position) != null) {
                    if ("move".equals(recordmap.get(position))) {
                        viewHoler.ivRecord
                                .setBackgroundResource(R.color.defense_color);
                    } else {
                        viewHoler.ivRecord
                                .setBackgroundResource(R.color.white);
                    }
                }
                // A tap flips the cell between "move" and "disable" and repaints only this view. A
                // cell with no entry counts as disabled and becomes "move".
                viewHoler.ivRecord.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if ("move".equals(recordmap.get(position))) {
                            viewHoler.ivRecord
                                    .setBackgroundResource(R.color.white);
                            recordmap.put(position, "disable");
                        } else {
                            viewHoler.ivRecord
                                    .setBackgroundResource(R.color.defense_color);
                            recordmap.put(position, "move");
                        }
                    }
                });
            }

            return convertView;
        }

        class ViewHolder {
            public TextView tvTime;
            public ImageView ivRecord;
        }
    }

    /**
     * Pairs a grid position with its state, so initProtectionTimeData can sort one day's cells
     * into hour order.
     */
    public class RecordInfo implements Comparable<RecordInfo> {
        public int position;
        public String type;

        @Override
        public int compareTo(RecordInfo another) {
            int i = this.position;
            int j = another.position;
            if (i < j) {
                return -1;
            } else if (i > j) {
                return 1;
            } else {
                return 0;
            }
        }

        public String toString() {
            return "position:" + position + "/type:" + type;
        }
    }

}
