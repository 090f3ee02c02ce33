/*
 * Shows and edits a device's face-temperature settings: detection, the temperature overlay on the
 * video display, alarm actions and the face box drawing flag. initData registers a broadcast
 * receiver, sends four GET requests through DevicesManage.cmd902 and shows a blocking dialog. Each
 * reply arrives as a broadcast and is parsed into a model field, and initViewByDate fills the
 * widgets once the detection, overlay and alarm replies are all in. Saving through callback runs
 * putValue, which copies widget state into the models, checks ranges and sends the detection and
 * base PUTs; each successful ResponseStatus then triggers the next PUT, overlay and then alarm.
 */
package com.velleno.p6slite.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.FACE_BASE_CONFIG;
import com.velleno.p6slite.model.xmlconfig.FACE_TEMP;
import com.velleno.p6slite.model.xmlconfig.FACE_TEMP_ALARM;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;

import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class DeviceFaceTemperatureFragment extends BaseFragment implements DeviceConfigActivity.OnSaveIVClickListener {

    /**
     * Index into FList, set by setPosition; it must be set before initData, which reads the device
     * at this index.
     */
    private int position;
    private DeviceInfo dev;
    private Activity mActivity;
    /**
     * Text of the Enable element from the overlay config reply, or "" if it could not be read;
     * null until that reply arrives. putValue overwrites it with "true" or "false" so
     * getOverlayXml can send it back.
     */
    private String tempOverlay = null;
    /**
     * Non-cancelable wait dialog shown during requests; the receiver dismisses it on any handled
     * reply, and exitRunn uses isShowing to decide whether a timeout happened.
     */
    private Dialog exitDialog;
    /**
     * Message code sent to handler when exitRunn finds the dialog still open.
     */
    private static final int TIME_OUT = 0;

    private static final String FACE_TEMP_XML = "FaceTemperatureDetectConfig";
    private static final String FACE_OVERLAY_XML = "OverlayTemperatureOnOSDConfig";
    private static final String FACE_ALARM_XML = "FaceTemperatureAbnormalAlarmConfig";
    private static final String FACE_BASE_XML = "FaceBaseConfig";
    private static final String TEMP_TYPE_C = "Centigrade";
    private static final String TEMP_TYPE_H = "Fahrenheit";

    private static final String ALARM_ENABLE = "Enable";
    private static final String ALARM_DISABLE = "Disable";
    /**
     * Celsius bounds: the lower limit may not be below C_MIN and the upper limit may not be above
     * C_MAX.
     */
    private static final float C_MIN = 35.00f;
    private static final float C_MAX = 41.00f;

    /**
     * Fahrenheit counterparts of the Celsius bounds: 35 C is 32 + 35 * 9 / 5 = 95 F, and 41 C is
     * 32 + 41 * 9 / 5 = 105.8 F.
     */
    private static final float H_MIN = 95.00f;
    private static final float H_MAX = 105.80f;

    /**
     * Request lines passed as they are to cmd902; the reply comes back later through receiver, not
     * as a return value.
     */
    private static final String GET_FACE_TEMP = "GET /FaceTemperatureDetect/1/FaceTemperatureDetectConfig HTTP/1.1";
    private static final String GET_FACE_TEMP_OVERLAY = "GET /FaceTemperatureDetect/1/OverlayFaceTemperatureOnOSD HTTP/1.1";
    private static final String GET_FACE_TEMP_ALARM = "GET /FaceTemperatureDetect/1/FaceTemperatureAbnormalAlarmConfig HTTP/1.1";
    private static final String GET_FACE_BASE = "GET /FaceReco/1/BaseConfig HTTP/1.1";
    /**
     * Each PUT is sent as the request line, then "\r\n\r\n", then the XML body from PutXMLString
     * or getOverlayXml.
     */
    private static final String PUT_FACE_TEMP = "PUT /FaceTemperatureDetect/1/FaceTemperatureDetectConfig";
    private static final String PUT_FACE_OVERLAY = "PUT /FaceTemperatureDetect/1/OverlayFaceTemperatureOnOSD";
    private static final String PUT_FACE_ALARM = "PUT /FaceTemperatureDetect/1/FaceTemperatureAbnormalAlarmConfig";
    private static final String PUT_FACE_BASE = "PUT /FaceReco/1/BaseConfig";

    /**
     * Parsed device configs; each stays null until its reply arrives and is edited in place by
     * putValue before being serialized back.
     */
    private FACE_TEMP mTemperature;
    private FACE_TEMP_ALARM mTempAlarm;
    private FACE_BASE_CONFIG mBaseConfig;
    private TextView tvTip1,tvTip2;

    private Switch sbTempEnable,sb_base_config_enable, sbTempOverlay, sbTempRevise;
    private Spinner spTempTyep, spTempReviseValue;
    private EditText etNormalDown, etNormalUp, etReviseValue;
    private CheckBox ckAlarmVoice, ckAlarmWhite, ckAlarmPush, ckAlarmOut1, ckAlarmOut2;
    private View llCompensationValue;
    /**
     * Runs on the main looper, so the timeout toast and the dialog dismiss happen on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT: {
                    ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                    exitDialog.dismiss();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Handles every config reply; the root XML name picks which model gets filled, and
     * ResponseStatus replies to PUTs drive the save chain.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP": {
                    String http = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");
                    // Replies for another device are dropped; a reply with no deviceId extra is
                    // still handled.
                    if (deviceId != null && !deviceId.equals(dev.getDid())) {
                        return;
                    }
                    // A reply that fails this check is treated as an unsupported feature, so the
                    // dialog is closed and the host activity finished.
                    if (!HttpUtils.checkInvalid(http)) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                        mActivity.finish();
                    }
                    String http_xml = HttpUtils.getResponseXML(http);
                    LogUtils.e("temp_", http_xml);
                    // Root element name of the reply body; the contains() checks below select the
                    // branch, and a null name skips all handling.
                    String xml_name = HttpUtils.getHttpXmlInfo(http_xml);
                    if (null != xml_name) {
                        // The detection, overlay and alarm branches each call initViewByDate,
                        // which does nothing until all three models are filled, so the replies may
                        // come in any order.
                        if (xml_name.contains(FACE_TEMP_XML)) {
                            exitDialog.dismiss();
                            mTemperature = XmlUtils.parseFaceTemperature(http_xml);
                            initViewByDate();
                        } else if (xml_name.contains(FACE_OVERLAY_XML)) {
                            exitDialog.dismiss();
                            tempOverlay = parseOverlayXml(http_xml);
                            initViewByDate();
                        } else if (xml_name.contains(FACE_ALARM_XML)) {
                            exitDialog.dismiss();
                            mTempAlarm = XmlUtils.parseFaceTemperatureAlarm(http_xml);
                            initViewByDate();
                        } else if (xml_name.contains(FACE_BASE_XML)) {
                            exitDialog.dismiss();
                            mBaseConfig = XmlUtils.parseFaceBaseConfig(http_xml);
                            // "1" turns the face box switch on; any other value, including the "2"
                            // that putValue sends for off, leaves it unchecked.
                            if ("1".equals(mBaseConfig.OverlayHumanBox)) {
                                //开启状态
                                sb_base_config_enable.setChecked(true);
                            } else {
                                sb_base_config_enable.setChecked(false);
                            }
                        } else if (xml_name.contains("ResponseStatus")) {
                            // A ResponseStatus answers a PUT; requestURL tells which one, and
                            // statusCode "0" counts as success.
                            exitDialog.dismiss();
                            RESPONSESTATUS responsestatus = XmlUtils.parseResponse(http_xml);
                            // Once the detection config is saved, the overlay PUT goes out next,
                            // so the saves run detection, then overlay, then alarm, each only
                            // after the previous one succeeds. A failure shows a toast and stops
                            // the chain.
                            if (responsestatus.requestURL.contains("/" + FACE_TEMP_XML)) {
                                if ("0".equals(responsestatus.statusCode))
                                    DevicesManage.getInstance().cmd902(dev.getDid(),
                                            PUT_FACE_OVERLAY + "\r\n\r\n" + getOverlayXml(), "");
                                else
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                            } else if (responsestatus.requestURL.contains("/OverlayFaceTemperatureOnOSD")) {
                                // Once the overlay is saved, the alarm PUT is sent, built from
                                // mTempAlarm as putValue left it.
                                if ("0".equals(responsestatus.statusCode))
                                    DevicesManage.getInstance().cmd902(dev.getDid(),
                                            PUT_FACE_ALARM + "\r\n\r\n" + PutXMLString.getTemperatureAlarmString(mTempAlarm), "");
                                else
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                            } else if (responsestatus.requestURL.contains("/" + FACE_ALARM_XML)) {
                                // Last step of the chain, and the only place success is reported
                                // to the user. A ResponseStatus for the base config matches none
                                // of these branches and only closes the dialog.
                                if ("0".equals(responsestatus.statusCode))
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_suc));
                                else
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                            }
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * Posted 10 seconds after a request batch; if no reply has closed the dialog by then, it asks
     * handler to show the timeout toast.
     */
    private Runnable exitRunn = new Runnable() {

        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    /**
     * Inflates the layout and binds the widgets; listeners and data are set up later in initData.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_face_temp, container, false);

        sbTempEnable = view.findViewById(R.id.sb_dev_temp_enable);
        sbTempOverlay = view.findViewById(R.id.sb_dev_temp_overlay);
        sbTempRevise = view.findViewById(R.id.sb_dev_temp_revise);
        sb_base_config_enable = view.findViewById(R.id.sb_base_config_enable);
        llCompensationValue = view.findViewById(R.id.compensation_value_layout);
        spTempTyep = view.findViewById(R.id.temp_type_sp);
        spTempReviseValue = view.findViewById(R.id.temp_revise_sp);
        etNormalDown = view.findViewById(R.id.et_temp_input_down);
        etNormalUp = view.findViewById(R.id.et_temp_input_up);
        etReviseValue = view.findViewById(R.id.et_temp_revise_value);
        ckAlarmVoice = view.findViewById(R.id.temp_alarm_type1_cb);
        ckAlarmWhite = view.findViewById(R.id.temp_alarm_type2_cb);
        ckAlarmPush = view.findViewById(R.id.temp_alarm_type3_cb);
        ckAlarmOut1 = view.findViewById(R.id.temp_alarm_type4_cb);
        ckAlarmOut2 = view.findViewById(R.id.temp_alarm_type5_cb);
        tvTip1 = view.findViewById(R.id.face_temp_tip1);
        tvTip2 = view.findViewById(R.id.face_temp_tip2);

        return view;
    }

    @Override
    protected void initData() {
        // The activity is cached first because regFilter and the dialog both need it.
        mActivity = getActivity();
        regFilter();
        // Precondition: setPosition has set a valid FList index.
        dev = FList.getInstance().get(position);
        // Four independent reads whose replies can arrive in any order.
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_FACE_TEMP, "");
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_FACE_TEMP_OVERLAY, "");
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_FACE_TEMP_ALARM, "");
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_FACE_BASE, "");

        // The dialog is created once and reused by putValue.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // Starts the 10-second timeout for the four reads.
        handler.postDelayed(exitRunn, 10 * 1000);

        // Shows the compensation value row only while the revise switch is on.
        sbTempRevise.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                llCompensationValue.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // Item 0 is Celsius and any other item is Fahrenheit. When the chosen unit differs from
        // mTemperature.TemperatureType, the limit fields are converted and the model type is
        // updated at once. Picking the same unit again therefore does not convert a second time,
        // and neither does the setSelection(1) in initViewByDate after a Fahrenheit reply.
        spTempTyep.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Before the detection config arrives there is nothing to convert.
                if(mTemperature == null){
                    return;
                }
                float t1 = 0f, t2 = 0f;
                String src1, src2;

                switch (position) {
                    case 0: {//摄氏度
                        tvTip1.setText(getString(R.string.temp_tips1));
                        tvTip2.setText(getString(R.string.temp_tips2));

                        // Fahrenheit to Celsius; an empty field counts as 0.
                        if (!TEMP_TYPE_C.equals(mTemperature.TemperatureType)) {
                            mTemperature.TemperatureType = TEMP_TYPE_C;

                            src1 = etNormalDown.getText().toString().trim();
                            src2 = etNormalUp.getText().toString().trim();

                            if (src1 != null && src1.length() > 0)
                                t1 = Float.valueOf(src1);
                            if (src2 != null && src2.length() > 0)
                                t2 = Float.valueOf(src2);

                            // Example: 98.6 F gives (98.6 - 32) * 5 / 9 = 37.0 C. Only the lower
                            // limit is raised to C_MIN, so 0 from an empty field gives -17.8 and
                            // becomes 35.0.
                            t1 = (t1 - 32) * 5 / 9;
                            if (t1 < C_MIN)
                                t1 = C_MIN;
                            // The upper limit is only capped at C_MAX, so 107.6 F (42 C) becomes
                            // 41.0.
                            t2 = (t2 - 32) * 5 / 9;
                            if (t2 > C_MAX)
                                t2 = C_MAX;

                            // Rounds to one decimal for display, so 36.666 shows as 36.7.
                            DecimalFormat DF = new DecimalFormat("######0.0");
                            etNormalDown.setText(DF.format(t1));
                            etNormalUp.setText(DF.format(t2));
                        }
                        break;
                    }
                    default: {
                        tvTip1.setText(getString(R.string.temp_tips3));
                        tvTip2.setText(getString(R.string.temp_tips4));

                        if (!TEMP_TYPE_H.equals(mTemperature.TemperatureType)) {
                            mTemperature.TemperatureType = TEMP_TYPE_H;

                            src1 = etNormalDown.getText().toString().trim();
                            src2 = etNormalUp.getText().toString().trim();

                            if (src1 != null && src1.length() > 0)
                                t1 = Float.valueOf(src1);
                            if (src2 != null && src2.length() > 0)
                                t2 = Float.valueOf(src2);

                            // Example: 37.5 C gives 32 + 37.5 * 9 / 5 = 99.5 F; a result below
                            // H_MIN is raised to 95.0.
                            t1 = 32 + (t1 * 9) / 5;
                            if (t1 < H_MIN)
                                t1 = H_MIN;
                            // 41 C gives exactly 105.8 F, the cap; anything higher is clipped to
                            // H_MAX.
                            t2 = 32 + (t2 * 9) / 5;
                            if (t2 > H_MAX)
                                t2 = H_MAX;

                            DecimalFormat DF = new DecimalFormat("######0.0");
                            etNormalDown.setText(DF.format(t1));
                            etNormalUp.setText(DF.format(t2));
                        }
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    /**
     * Fills the widgets from the three models. It returns early until the detection, overlay and
     * alarm data are all present, and an empty overlay string counts as missing. Switches and
     * checkboxes are only ever set to checked here, never cleared.
     */
    private void initViewByDate() {
        if (mTemperature == null)
            return;
        if (tempOverlay == null || tempOverlay.length() == 0)
            return;
        if (mTempAlarm == null)
            return;

        if ("true".equalsIgnoreCase(mTemperature.Enable))
            sbTempEnable.setChecked(true);

        if ("true".equalsIgnoreCase(tempOverlay))
            sbTempOverlay.setChecked(true);


        boolean enable = "true".equalsIgnoreCase(mTemperature.TemperatureReviseEnable);
        sbTempRevise.setChecked(enable);
        llCompensationValue.setVisibility(enable ? View.VISIBLE : View.GONE);

        // Only Fahrenheit moves the spinner; any other type keeps the current selection and gets
        // the Celsius tips.
        if (TEMP_TYPE_H.equalsIgnoreCase(mTemperature.TemperatureType)) {
            spTempTyep.setSelection(1);
            tvTip1.setText(getString(R.string.temp_tips3));
            tvTip2.setText(getString(R.string.temp_tips4));
        } else {
            tvTip1.setText(getString(R.string.temp_tips1));
            tvTip2.setText(getString(R.string.temp_tips2));
        }

        // The stored revise value is signed, but the field shows only its size: spinner item 1
        // means positive and item 0 means negative. Example: "-0.5" selects item 0 and shows
        // "0.5".
        if (!mTemperature.TemperatureReviseValue.contains("-")) {
            spTempReviseValue.setSelection(1);
            etReviseValue.setText(mTemperature.TemperatureReviseValue);
        } else {
            spTempReviseValue.setSelection(0);
            String value = mTemperature.TemperatureReviseValue.replace("-", "");
            etReviseValue.setText(value);
        }

        etNormalDown.setText(mTemperature.NormalTemperatureDownLimit);
        etNormalUp.setText(mTemperature.NormalTemperatureUpLimit);

        if (ALARM_ENABLE.equalsIgnoreCase(mTempAlarm.VoiceAlert))
            ckAlarmVoice.setChecked(true);

        if (ALARM_ENABLE.equalsIgnoreCase(mTempAlarm.DisableWhiteListLinkage))
            ckAlarmWhite.setChecked(true);

        if (ALARM_ENABLE.equalsIgnoreCase(mTempAlarm.PushToPhone))
            ckAlarmPush.setChecked(true);

        if (ALARM_ENABLE.equalsIgnoreCase(mTempAlarm.AlarmOut1))
            ckAlarmOut1.setChecked(true);

        if (ALARM_ENABLE.equalsIgnoreCase(mTempAlarm.AlarmOut2))
            ckAlarmOut2.setChecked(true);
    }

    /**
     * Copies widget state into the models, validates it and then starts the save. Any failed check
     * shows a toast and returns before anything is sent, and nothing happens until the detection,
     * overlay and alarm configs have loaded.
     */
    private void putValue() {
        if (mTemperature == null)
            return;
        if (tempOverlay == null || tempOverlay.length() == 0)
            return;
        if (mTempAlarm == null)
            return;

        if (sbTempEnable.isChecked())
            mTemperature.Enable = "true";
        else
            mTemperature.Enable = "false";

        if (sbTempRevise.isChecked())
            mTemperature.TemperatureReviseEnable = "true";
        else
            mTemperature.TemperatureReviseEnable = "false";

        // The unit comes from the spinner, with item 1 as Fahrenheit, and decides which bounds
        // apply below.
        if (spTempTyep.getSelectedItemPosition() == 1)
            mTemperature.TemperatureType = TEMP_TYPE_H;
        else
            mTemperature.TemperatureType = TEMP_TYPE_C;


        String src1, src2;
        DecimalFormat DF = new DecimalFormat("######0.0");

        // The typed compensation is unsigned and its sign comes from spTempReviseValue; an empty
        // field saves "0.0".
        src1 = etReviseValue.getText().toString().trim();
        if (src1 != null && src1.length() > 0) {
            float value = Float.valueOf(src1);

            if (spTempTyep.getSelectedItemPosition() == 0) {
                // The limits are 2 in Celsius and 3.6 in Fahrenheit, the same span, since 2 * 9 /
                // 5 = 3.6.
                if (value > 2) {
                    ToastUtil.showToast(mActivity, getString(R.string.temp_tips7));
                    return;
                }
            } else {
                if (value > 3.6) {
                    ToastUtil.showToast(mActivity, getString(R.string.temp_tips8));
                    return;
                }
            }
            // Example: 1 typed with item 0 selected is stored as "-1.0".
            String format = DF.format(value);
            if (spTempReviseValue.getSelectedItemPosition() == 1) {
                mTemperature.TemperatureReviseValue = format;
            } else {
                mTemperature.TemperatureReviseValue = "-" + format;
            }
        } else {
            mTemperature.TemperatureReviseValue = "0.0";
        }

        src1 = etNormalDown.getText().toString().trim();
        src2 = etNormalUp.getText().toString().trim();

        // Empty limits become "0.0", which then fails the lower bound check in either unit.
        if (src1 == null || src1.length() == 0)
            src1 = "0.0";
        if (src2 == null || src2.length() == 0)
            src2 = "0.0";

        if (src1.length() > 0 && src2.length() > 0) {
            // A number that cannot be parsed is caught here; the limits keep their last values and
            // the save still goes on.
            try {
                Float value1 = Float.parseFloat(src1);
                Float value2 = Float.parseFloat(src2);

                if (spTempTyep.getSelectedItemPosition() == 0) {
                    // Example in Celsius: 34.5 to 38 is refused because 34.5 < 35, while 36 to
                    // 37.5 passes.
                    if (value1 < C_MIN || value2 > C_MAX) {
                        ToastUtil.showToast(mActivity, getString(R.string.temp_tips5));
                        return;
                    }
                } else {
                    if (value1 < H_MIN || value2 > H_MAX) {
                        ToastUtil.showToast(mActivity, getString(R.string.temp_tips6));
                        return;
                    }
                }

                // A lower limit above the upper is refused even when both are in range, such as 38
                // to 37.
                if (value1 > value2) {
                    ToastUtil.showToast(mActivity, getString(R.string.param_error));
                    return;
                }

                String format1 = DF.format(value1);
                String format2 = DF.format(value2);
                mTemperature.NormalTemperatureDownLimit = format1;
                mTemperature.NormalTemperatureUpLimit = format2;
            } catch (Exception e) {
            }
        }

        if (sbTempOverlay.isChecked())
            tempOverlay = "true";
        else
            tempOverlay = "false";

        // The alarm config uses the "Enable" and "Disable" strings as the value of each action.
        if (ckAlarmVoice.isChecked())
            mTempAlarm.VoiceAlert = ALARM_ENABLE;
        else
            mTempAlarm.VoiceAlert = ALARM_DISABLE;
        // White-list linkage and alarm output 2 are always written as Disable; their checkboxes
        // are not read here.
        mTempAlarm.DisableWhiteListLinkage = ALARM_DISABLE;

        if (ckAlarmPush.isChecked())
            mTempAlarm.PushToPhone = ALARM_ENABLE;
        else
            mTempAlarm.PushToPhone = ALARM_DISABLE;

        if (ckAlarmOut1.isChecked())
            mTempAlarm.AlarmOut1 = ALARM_ENABLE;
        else
            mTempAlarm.AlarmOut1 = ALARM_DISABLE;
        mTempAlarm.AlarmOut2 = ALARM_DISABLE;

        // First PUT of the chain; receiver sends the overlay and alarm PUTs after each success.
        DevicesManage.getInstance().cmd902(dev.getDid(),PUT_FACE_TEMP + "\r\n\r\n" +
                PutXMLString.getTemperatureXmlString(mTemperature), "");

        exitDialog.show();
        // Removing the pending runnable before reposting restarts the full 10 seconds instead of
        // keeping an earlier deadline.
        handler.removeCallbacks(exitRunn);
        handler.postDelayed(exitRunn, 10 * 1000);

        // The face box flag uses "1" for on and "2" for off.
        if (sb_base_config_enable.isChecked()) {//是否画框
            mBaseConfig.OverlayHumanBox = "1";
        } else {
            mBaseConfig.OverlayHumanBox = "2";
        }
        // Sent right after the detection PUT rather than chained, so both requests are in flight
        // together; the body is built from mBaseConfig as loaded by the base config reply.
        String sendXML = PUT_FACE_BASE + "\r\n\r\n" + PutXMLString.getBaseConfigXmlString(mBaseConfig);
        DevicesManage.getInstance().cmd902(dev.getDid(), sendXML, "");
    }

    /**
     * Listens only for the config reply action that receiver handles.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, filter);
    }

    /**
     * Called by the host before the fragment loads its data.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Unregisters through the activity, which regFilter passed when registering.
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Save action from DeviceConfigActivity; all the work is done in putValue.
     */
    @Override
    public void callback() {
        putValue();
    }

    /**
     * Returns the Enable text of an OverlayTemperatureOnOSDConfig root, or "" when the root
     * differs, Enable is absent or the XML fails to parse. An empty result keeps initViewByDate
     * and putValue waiting.
     */
    private String parseOverlayXml(String httpXml) {
        SAXReader reader = new SAXReader();
        // external entities are never resolved
        reader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        Document doc = null;
        try {
            doc = reader.read(HttpUtils.str2Is(httpXml));
            Element node = doc.getRootElement();
            // Matches the root name without regard to case and takes only the first Enable child.
            if (FACE_OVERLAY_XML.equalsIgnoreCase(node.getName())) {
                Iterator<Element> root = node.elementIterator();
                while (root.hasNext()) {
                    Element ele = root.next();
                    if ("Enable".equalsIgnoreCase(ele.getName())) {
                        return ele.getText();
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the overlay PUT body with tempOverlay as the Enable value, so putValue must have run
     * first to set it to "true" or "false". ChannelID is fixed at 1, matching the /1/ in the
     * request paths.
     */
    private String getOverlayXml() {
        String xmlFormat = "<OverlayTemperatureOnOSDConfig>\n" +
                "<ChannelID>1</ChannelID>\n" +
                "<Enable>%1$s</Enable>\n" +
                "</OverlayTemperatureOnOSDConfig>";

        return String.format(xmlFormat, tempOverlay);
    }

}
