/*
 * Drives a regional protection settings screen for one device channel, reaching the device through
 * transfer requests. initView inflates the layout and binds the views, many of them into inherited
 * fields. getAlarmOverLayInfo loads the device capabilities into mTransferCap and the overlay
 * settings into mAlarmOverlayInfo. The overlay popup edits those settings only in memory, and
 * saveAlarmOverlayInfo later sends them back with a Put. The detection and schedule methods render
 * and edit the inherited people, move, cap and mPolygonDetectPlan objects; the schedule is edited
 * through a round trip to WeekRecordActivity under request code 1.
 */
package com.velleno.p6slite.fragment.regional;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.WeekRecordActivity;
import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.system.CmdTransferRequest;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.AlarmOverlayInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.OverlayPopupWindow;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.SegmentView;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SegmentLayout;
import com.velleno.p6slite.view.component.SelectView;
import com.velleno.p6slite.view.component.SwitchView;
import com.velleno.p6slite.view.component.VerticalSeekBarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RegionalProtectionFragmentNVR extends RegionalProtectionFragment {

    protected VerticalSeekBarView sbHumanDetectionSensitive;
    protected SegmentLayout slHumanDetectionSensitive;
    protected SegmentLayout slMotionDetectionSensitive;
    protected SelectView svProtectionTime;
    protected ArrowView avOverlay;
    /**
     * Capabilities parsed from the /System/DeviceCap reply; it stays null until that reply
     * arrives, so the popup and its save listener test it before use.
     */
    private DEV_CAP mTransferCap;

    /**
     * Besides binding views, wires the region arrow and save button to this fragment's own click
     * handling, while the overlay arrow gets a dedicated listener that opens the popup.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_regional_protection_nvr, container, false);
        llRegionalProtection = root.findViewById(R.id.regional_protection_layout);
        ivDefaultPage = (ImageView) root.findViewById(R.id.default_image);
        llFaceDetection = root.findViewById(R.id.face_detection_layout);
        swFaceDetection = (SwitchView) root.findViewById(R.id.face_detection_switch);
        llHumanDetection = root.findViewById(R.id.human_detection_layout);
        swHumanDetection = (SwitchView) root.findViewById(R.id.human_detection_switch);
        slHumanDetectionSensitive = (SegmentLayout) root.findViewById(R.id.human_detection_sensitive);
        sbHumanDetectionSensitive = (VerticalSeekBarView) root.findViewById(R.id.human_detection_sensitive_seek_bar);
        llMotionDetection = root.findViewById(R.id.motion_detection_layout);
        swMotionDetection = (SwitchView) root.findViewById(R.id.motion_detection_switch);
        slMotionDetectionSensitive = (SegmentLayout) root.findViewById(R.id.motion_detection_sensitive);
        llArmed = root.findViewById(R.id.layout_armed);
        llProtectionRegional = (ArrowView) root.findViewById(R.id.protection_regional_layout);
        llProtectionRegional.setOnClickListener(this);
        svProtectionTime = (SelectView) root.findViewById(R.id.protection_time_layout);

        avOverlay = (ArrowView) root.findViewById(R.id.protection_regional_overlay_layout);
        avOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOverlayPopupWindow();
            }
        });
        btnSave = root.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
        return root;
    }

    /**
     * Sends two independent transfer requests on the current channel, converted by mCurChannel - 1
     * (channel 3 is sent as 2). The first asks for device capabilities and the second for the
     * alarm overlay settings. The popup depends on both results, but nothing here orders them or
     * waits for them.
     */
    @Override
    protected void getAlarmOverLayInfo() {
        String paramIn = PutXMLString.getTransferXML(mCurChannel - 1, "Get",
            "/System/DeviceCap", "");
        CmdTransferRequest cmdTransferRequest = new CmdTransferRequest(mCmdManager);
        cmdTransferRequest.putTransferRequestInfoByCmdId(mDeviceInfo.did, paramIn, new CmdSerialCallback() {

            @Override
            protected boolean onResult(String data, Intent it) {
                String dataxml = XmlUtils.parseTransfer(data);
                if (dataxml != null) {
                    mTransferCap = XmlUtils.parseCAP(dataxml);
                    LogUtils.e("rzk", "mTransferCap.AIOverlayHuman: " + mTransferCap.AIOverlayHuman + ", mTransferCap.AIOverlayFace: "
                        + mTransferCap.AIOverlayFace + ", mTransferCap.AIOverlayDetectArea: " + mTransferCap.AIOverlayDetectArea);
                    // The overlay entry is only ever made visible here; a reply where all three
                    // flags are false leaves its visibility as it already was.
                    if (mTransferCap.AIOverlayHuman || mTransferCap.AIOverlayFace || mTransferCap.AIOverlayDetectArea) {
                        UIUtils.setVisibility(avOverlay, true);
                    }
                }
                return true;
            }

            // Hides the overlay entry when the capability request reports a response status
            // instead of a result.
            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent it) {
                UIUtils.setVisibility(avOverlay, false);
                return true;
            }
        });

        Cmd cmd = new Cmd("/Alarm/OverlayInfo")
            .channel(1);
        paramIn = PutXMLString.getTransferXML(mCurChannel - 1, "Get", cmd.build(), "");
        cmdTransferRequest = new CmdTransferRequest(mCmdManager);
        cmdTransferRequest.putTransferRequestInfoByCmdId(mDeviceInfo.did, paramIn, new CmdSerialCallback() {

            @Override
            protected boolean onResult(String data, Intent it) {
                String dataxml = XmlUtils.parseTransfer(data);
                if (dataxml != null) {
                    // Replaces the overlay model only when the transfer body parses; a failed
                    // parse keeps whatever was loaded before, possibly null.
                    mAlarmOverlayInfo = ModelConverter.convertXml(dataxml, AlarmOverlayInfo.class);
                }
                return true;
            }
        });
    }

    /**
     * Opens the popup first and then seeds it with the supported options and the current state.
     * Each checkbox starts on if either the main or the sub stream has that overlay, so Main true
     * and Sub false show as on.
     */
    protected void showOverlayPopupWindow() {
        final OverlayPopupWindow popup = new OverlayPopupWindow(mActivity, avOverlay);
        popup.show();
        if (mTransferCap != null) {
            popup.initOverlaySupport(mTransferCap.AIOverlayHuman, mTransferCap.AIOverlayFace, mTransferCap.AIOverlayDetectArea);
        }
        if (mAlarmOverlayInfo != null) {
            popup.initOverlay(mAlarmOverlayInfo.MainStreamPeopleOverlay || mAlarmOverlayInfo.SubStreamPeopleOverlay
                , mAlarmOverlayInfo.MainStreamFaceOverlay || mAlarmOverlayInfo.SubStreamFaceOverlay
                , mAlarmOverlayInfo.MainStreamAreaOverlay || mAlarmOverlayInfo.SubStreamAreaOverlay);
        }
        popup.setOnSaveClickListener(new OverlayPopupWindow.OnSaveClickListener() {
            @Override
            public void onSave(boolean peopleSel, boolean faceSel, boolean areaSel) {
                // Overlay info may not have been loaded from the device
                if (mTransferCap != null && mAlarmOverlayInfo != null) {
                    if (mTransferCap.AIOverlayHuman) {
                        mAlarmOverlayInfo.MainStreamPeopleOverlay = peopleSel;
                        mAlarmOverlayInfo.SubStreamPeopleOverlay = peopleSel;
                    }
                    if (mTransferCap.AIOverlayFace) {
                        mAlarmOverlayInfo.MainStreamFaceOverlay = faceSel;
                        mAlarmOverlayInfo.SubStreamFaceOverlay = faceSel;
                    }
                    if (mTransferCap.AIOverlayDetectArea) {
                        mAlarmOverlayInfo.MainStreamAreaOverlay = areaSel;
                        mAlarmOverlayInfo.SubStreamAreaOverlay = areaSel;
                    }
                }
            }
        });
    }

    /**
     * Serialises the in-memory overlay model into a Put on the same path the getter reads. The
     * null callback means the reply is not examined here. Nothing is sent if the overlay settings
     * were never loaded.
     */
    @Override
    protected void saveAlarmOverlayInfo() {
        if (mAlarmOverlayInfo == null) {
            return;
        }
        String alarmOverLayXml = PutXMLString.getAlarmOverLayInfo(mAlarmOverlayInfo);
        String combin1 = CmdTransferRequest.getParamsBody(alarmOverLayXml);
        Cmd cmd = new Cmd("/Alarm/OverlayInfo").channel(1);
        String paramIn = PutXMLString.getTransferXML(mCurChannel - 1, "Put", cmd.build(), combin1);
        CmdTransferRequest cmdTransferRequest = new CmdTransferRequest(mCmdManager);
        cmdTransferRequest.putTransferRequestInfoByCmdId(mDeviceInfo.did, paramIn, null);
    }

    /**
     * Human sensitivity uses a numeric slider when the capability reports HumanSensitivity, and
     * otherwise a fixed three-step segment list. Motion sensitivity uses segments built from the
     * capability flags. An empty motion value defaults to "low" before it is looked up.
     */
    @Override
    protected void initDetection() {
        String[] sensitiveArray = {"low", "middle", "high"};
        final List<String> sensitiveList = new ArrayList<>(Arrays.asList(sensitiveArray));
        if (cap != null && cap.HumanSensitivity) {
            showPeopleSensitiveV1();
        } else {
            showPeopleSensitive(sensitiveList);
        }
        if (move != null) {
            if (TextUtils.isEmpty(this.move.senstive)) {
                this.move.senstive = "low";
            }
            final List<String> moveSensitiveList = getMoveSensitiveList(cap);
            slMotionDetectionSensitive.setValueNames(getMoveSensitiveStrList(mActivity, cap));
            slMotionDetectionSensitive.setSegmentNum(moveSensitiveList.size());
            // indexOf yields -1 when the stored motion value is not among the levels this
            // capability offers.
            slMotionDetectionSensitive.setSegmentIndex(moveSensitiveList.indexOf(move.senstive));
            slMotionDetectionSensitive.setOnSelectedListener(new SegmentView.OnSelectedListener() {
                @Override
                public void onSelected(int index) {
                    onMoveSensitiveSelected(moveSensitiveList, index);
                }
            });
        }
        showDetectionSwitch();
    }

    /**
     * Segment index i maps back to the value at position i of the list built by
     * getMoveSensitiveList, so the labels and values must share one order.
     */
    protected void onMoveSensitiveSelected(List<String> moveSensitiveList, int index) {
        this.move.senstive = moveSensitiveList.get(index);
    }


    /**
     * Collects the supported motion levels from lowest to highest. With Low, Middle, High and
     * Higher set, it returns [low, middle, high, higher], and a stored "high" sits at index 2.
     * When no flag is set, it falls back to low, middle and high, matching the fallback labels in
     * getMoveSensitiveStrList.
     */
    public static List<String> getMoveSensitiveList(DEV_CAP cap) {
        List<String> ret = new ArrayList<>();
        if (cap.Lowest) {
            ret.add("lowest");
        }
        if (cap.Lower) {
            ret.add("lower");
        }
        if (cap.Low) {
            ret.add("low");
        }
        if (cap.Middle) {
            ret.add("middle");
        }
        if (cap.High) {
            ret.add("high");
        }
        if (cap.Higher) {
            ret.add("higher");
        }
        if (cap.Highest) {
            ret.add("highest");
        }
        if (ret.size() == 0) {
            ret.add("low");
            ret.add("middle");
            ret.add("high");
        }
        return ret;
    }

    /**
     * Builds the display labels in exactly the same flag order and with the same fallback as
     * getMoveSensitiveList, so label i describes value i. Any new level must be added to both
     * methods at the same position.
     */
    public static CharSequence[] getMoveSensitiveStrList(Context context, DEV_CAP cap) {
        ArrayList<String> list = new ArrayList<>();
        if (cap.Lowest) {
            list.add(context.getString(R.string.dev_stream_quality_5));
        }
        if (cap.Lower) {
            list.add(context.getString(R.string.dev_stream_quality_4));
        }
        if (cap.Low) {
            list.add(context.getString(R.string.low));
        }
        if (cap.Middle) {
            list.add(context.getString(R.string.dev_alarm_move_mid));
        }
        if (cap.High) {
            list.add(context.getString(R.string.High));
        }
        if (cap.Higher) {
            list.add(context.getString(R.string.dev_stream_quality_1));
        }
        if (cap.Highest) {
            list.add(context.getString(R.string.dev_stream_quality_0));
        }
        if (list.size() == 0) {
            list.add(context.getString(R.string.low));
            list.add(context.getString(R.string.dev_alarm_move_mid));
            list.add(context.getString(R.string.High));
        }
        // Copies the labels into the CharSequence array form that setValueNames takes.
        CharSequence[] ret = new CharSequence[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ret[i] = list.get(i);
        }
        return ret;
    }

    /**
     * Shows the slider and hides the segment control, using the numeric SenstiveV1 rather than the
     * string Senstive. Its range comes from the capability's HumanSensitivityLevelMin and
     * HumanSensitivityLevelMax.
     */
    @Override
    protected void showPeopleSensitiveV1() {
        if (people == null) {
            return;
        }
        sbHumanDetectionSensitive.setVisibility(View.VISIBLE);
        slHumanDetectionSensitive.setVisibility(View.GONE);
        sbHumanDetectionSensitive.setProgress(this.people.SenstiveV1);
        sbHumanDetectionSensitive.setText(this.people.SenstiveV1);
        sbHumanDetectionSensitive.setMax(cap.HumanSensitivityLevelMax);
        sbHumanDetectionSensitive.setMin(cap.HumanSensitivityLevelMin);
        setHumanSensitiveSeekBarChangeListener();
    }

    /**
     * Clamps values below the capability minimum before they are shown or stored. With a minimum
     * of 1, dragging to 0 displays and stores 1, although the bar itself is not moved back.
     */
    protected void setHumanSensitiveSeekBarChangeListener() {
        sbHumanDetectionSensitive.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress < cap.HumanSensitivityLevelMin) {
                    progress = cap.HumanSensitivityLevelMin;
                }
                sbHumanDetectionSensitive.setText(progress);
                people.SenstiveV1 = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Uses the string sensitivity and stores "low" when it is empty, so the segment lookup finds a
     * level present in the low, middle, high list passed in.
     */
    @Override
    protected void showPeopleSensitive(final List<String> sensitiveList) {
        if (people == null) {
            return;
        }
        if (TextUtils.isEmpty(this.people.Senstive)) {
            this.people.Senstive = "low";
        }
        sbHumanDetectionSensitive.setVisibility(View.GONE);
        slHumanDetectionSensitive.setVisibility(View.VISIBLE);
        slHumanDetectionSensitive.setSegmentNum(sensitiveList.size());
        slHumanDetectionSensitive.setSegmentIndex(sensitiveList.indexOf(people.Senstive));
        slHumanDetectionSensitive.setOnSelectedListener(new SegmentView.OnSelectedListener() {
            @Override
            public void onSelected(int index) {
                onHumanSensitiveSelected(sensitiveList, index);
            }
        });
    }

    /**
     * Stores the level name, not the index, so the model keeps a string such as "middle".
     */
    protected void onHumanSensitiveSelected(List<String> sensitiveList, int index) {
        this.people.Senstive = sensitiveList.get(index);
    }

    @Override
    protected void initTrigger() {
    }

    protected void setIntelligentAlarmResult() {
    }

    @Override
    protected void initProtectionWeek() {
    }

    /**
     * Selection 0 means all day and 1 means a scheduled plan. Choosing 1 clears AllDay and opens
     * the week editor right away; choosing 0 sets AllDay and opens nothing.
     */
    @Override
    protected void initProtectionTime() {
        svProtectionTime.setSelection(!mPolygonDetectPlan.AllDay ? 1 : 0);
        svProtectionTime.setOnItemSelectedListener(new SelectView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                mPolygonDetectPlan.AllDay = position == 0;
                showProtectionTimeWeek(mPolygonDetectPlan.AllDay);
            }
        });
    }

    /**
     * Passes the seven time blocks in order, TimeBlock0 through TimeBlock6, to the week editor
     * under the key "protection_time" with request code 1. onActivityResult reads the same key and
     * code, and writes the blocks back by the same positions.
     */
    @Override
    protected void showProtectionTimeWeek(boolean allDay) {
        if (allDay) {
            return;
        }
        ArrayList<String> periodList = new ArrayList<>();
        periodList.add(mPolygonDetectPlan.TimeBlockList.TimeBlock0);
        periodList.add(mPolygonDetectPlan.TimeBlockList.TimeBlock1);
        periodList.add(mPolygonDetectPlan.TimeBlockList.TimeBlock2);
        periodList.add(mPolygonDetectPlan.TimeBlockList.TimeBlock3);
        periodList.add(mPolygonDetectPlan.TimeBlockList.TimeBlock4);
        periodList.add(mPolygonDetectPlan.TimeBlockList.TimeBlock5);
        periodList.add(mPolygonDetectPlan.TimeBlockList.TimeBlock6);

        Intent intent = new Intent(mActivity, WeekRecordActivity.class);
        intent.putStringArrayListExtra("protection_time", periodList);
        startActivityForResult(intent, 1);
    }

    /**
     * Ignores results without an Intent. The result code is not checked, so any returned data
     * carrying the list is applied.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        if (requestCode == 1) {
            ArrayList<String> periodList = data.getStringArrayListExtra("protection_time");
            // Reads positions 0 to 6, so the returned list must hold at least seven entries, one
            // per block in the order they were sent; the plan changes only in memory here.
            if (periodList != null) {
                mPolygonDetectPlan.TimeBlockList.TimeBlock0 = periodList.get(0);
                mPolygonDetectPlan.TimeBlockList.TimeBlock1 = periodList.get(1);
                mPolygonDetectPlan.TimeBlockList.TimeBlock2 = periodList.get(2);
                mPolygonDetectPlan.TimeBlockList.TimeBlock3 = periodList.get(3);
                mPolygonDetectPlan.TimeBlockList.TimeBlock4 = periodList.get(4);
                mPolygonDetectPlan.TimeBlockList.TimeBlock5 = periodList.get(5);
                mPolygonDetectPlan.TimeBlockList.TimeBlock6 = periodList.get(6);
            }
        }
    }
}
