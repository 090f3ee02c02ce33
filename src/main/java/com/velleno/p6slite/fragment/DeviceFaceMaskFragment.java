/*
 * Shows and edits a device's face-mask detection alarm setting and its alarm linkage flags.
 * initData registers a broadcast receiver, sends GET requests for AlarmConfig and AlarmLinkage
 * through cmd902, shows a non-cancelable busy dialog and arms a 10-second timeout. Device replies
 * arrive as broadcasts. The receiver sends config replies to the spinner, linkage replies to the
 * two checkboxes, and ResponseStatus replies to save toasts or to hiding the linkage layout.
 * Saving through callback() sends a PUT for the config and, while the alarm layout is visible, a
 * PUT for the linkage. Spinner positions 1 and 2 map to HasMaskAlarm and NoMaskAlarm, and any
 * other position maps to NoAlarm.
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
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;

import java.io.InputStream;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Acts as the save listener of DeviceConfigActivity, so tapping the save icon reaches putValue
 * through callback().
 */
public class DeviceFaceMaskFragment extends BaseFragment implements DeviceConfigActivity.OnSaveIVClickListener {

    private LinearLayout layoutAlarm;
    private Spinner spMask;

    /**
     * The type1 box is sent and parsed as VoiceAlert, and the type2 box as AlarmOut1.
     */
    private CheckBox temp_alarm_type1_cb, temp_alarm_type2_cb;

    private Activity mActivity;
    private DeviceInfo dev;
    /**
     * Index into FList, read in initData, so setPosition must be called before initData runs.
     */
    private int position;

    // 后缀 1、2 对应下拉框选项 1（戴口罩报警）和 2（未戴口罩报警）
    private boolean HasMaskAlarmVoiceAlert1, NoMaskAlarmAlarmOut1;
    /**
     * These flags are written only by the checkbox listeners and read back in onItemSelected, so
     * each spinner option keeps its own checkbox states while the user switches between them.
     */
    private boolean HasMaskAlarmVoiceAlert2, NoMaskAlarmAlarmOut2;

    /**
     * Turned false when the device answers the linkage request with status 16002; after that,
     * selecting option 1 or 2 no longer shows the layout, and putValue skips the linkage PUT
     * because the layout stays GONE.
     */
    private boolean layoutAlarmIsShow = true;

    /**
     * Created in initData; the handler, receiver and exitRunn all dismiss or query it and assume
     * it already exists.
     */
    private Dialog exitDialog;

    private static final int TIME_OUT = 0;

    /**
     * Bound to the main looper so the timeout toast and dialog dismissal run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                    exitDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * A PUT is built as the request line, a blank line ("\r\n\r\n") and then the XML body.
     */
    private static final String GET_FACE_MASK = "GET /FaceMaskDetect/AlarmConfig";
    private static final String PUT_FACE_MASK = "PUT /FaceMaskDetect/AlarmConfig";
    private static final String MASK_HAVE = "HasMaskAlarm";
    private static final String MASK_NOT_HAVE = "NoMaskAlarm";
    private static final String MASK_NO = "NoAlarm";

    /**
     * Root element name used both to recognise config replies in the receiver and to check the
     * root in parseMaskXml.
     */
    private static final String FACE_MASK_XML = "FaceDetectMaskAlarm";

    /**
     * 设备配置结果广播
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String devId = intent.getStringExtra("deviceId");
                    // A broadcast without a deviceId is treated as belonging to this device.
                    if (devId == null || devId.equals(dev.getDid())){
                        if (!HttpUtils.checkInvalid(http)) {
                            exitDialog.dismiss();
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                        }
                        String responseXML = HttpUtils.getResponseXML(http);
                        String httpXmlInfo = HttpUtils.getHttpXmlInfo(responseXML);
                        LogUtils.e("mask_", responseXML);
                        if (httpXmlInfo != null) {
                            // Routing is a substring test on the reply, checked in this order, so
                            // a reply containing the config root name is handled as a config reply
                            // even if it also contains the other names.
                            if (httpXmlInfo.contains(FACE_MASK_XML)) {
                                //人脸口罩检测
                                exitDialog.dismiss();
                                // parseMaskXml returns "" on any failure, and initViewByDate then
                                // leaves the spinner where it was.
                                String date = parseMaskXml(responseXML);
                                initViewByDate(date);
                            } else if (httpXmlInfo.contains("FaceMaskAlarmLinkage")) {
                                parseLinkageXml(responseXML);
                            } else if (httpXmlInfo.contains("ResponseStatus")) {
                                exitDialog.dismiss();
                                RESPONSESTATUS responseses = XmlUtils.parseResponse(responseXML);
                                if (responseses.requestURL.contains("/FaceMaskDetect/AlarmConfig")) {
                                    // Status code "0" is treated as success; any other code shows
                                    // the failure toast.
                                    if ("0".equals(responseses.statusCode)) {
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_suc));
                                    } else {
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                                    }
                                } else if (responseses.requestURL.contains("/FaceMaskDetect/AlarmLinkage")) {
                                    if ("16002".equals(responseses.statusCode)) {
                                        layoutAlarmIsShow = false;
                                        layoutAlarm.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }

                    break;
            }
        }
    };

    /**
     * Checks isShowing first, so if a reply has already dismissed the dialog, the timeout does
     * nothing.
     */
    private Runnable exitRunn = new Runnable() {
        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                //超时
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_face_mask, container, false);

        spMask = view.findViewById(R.id.face_mask_sp);
        temp_alarm_type1_cb = view.findViewById(R.id.temp_alarm_type1_cb);
        temp_alarm_type2_cb = view.findViewById(R.id.temp_alarm_type2_cb);
        layoutAlarm = view.findViewById(R.id.mask_alarm_layout);
        return view;
    }

    @Override
    protected void initData() {
        mActivity = getActivity();
        regFilter();
        dev = FList.getInstance().get(position);
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_FACE_MASK, "");
        DevicesManage.getInstance().cmd902(dev.getDid(), "GET /FaceMaskDetect/AlarmLinkage", "");

        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();

        // The busy dialog is dismissed after 10 seconds if no reply has done so first.
        handler.postDelayed(exitRunn, 10 * 1000);

        // Stores the box state into the flag pair of the current option; at position 0 nothing is
        // stored. setChecked calls from onItemSelected and parseLinkageXml also fire this
        // listener, so a linkage reply that arrives while option 1 is selected copies the device
        // values into the "1" flags.
        temp_alarm_type1_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (1 == spMask.getSelectedItemPosition()) {
                    if (b) {
                        HasMaskAlarmVoiceAlert1 = true;
                    } else {
                        HasMaskAlarmVoiceAlert1 = false;
                    }
                } else if (2 == spMask.getSelectedItemPosition()) {
                    if (b) {
                        HasMaskAlarmVoiceAlert2 = true;
                    } else {
                        HasMaskAlarmVoiceAlert2 = false;
                    }
                }
            }
        });

        temp_alarm_type2_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (1 == spMask.getSelectedItemPosition()) {
                    if (b) {
                        NoMaskAlarmAlarmOut1 = true;
                    } else {
                        NoMaskAlarmAlarmOut1 = false;
                    }
                } else if (2 == spMask.getSelectedItemPosition()) {
                    if (b) {
                        NoMaskAlarmAlarmOut2 = true;
                    } else {
                        NoMaskAlarmAlarmOut2 = false;
                    }
                }
            }
        });

        // Position 0 hides the layout, and positions 1 and 2 show it unless it was suppressed.
        // Each then reloads both boxes from that option's flags; for example, switching from 1
        // with VoiceAlert ticked to 2 with its flags false unticks the box, while the "1" flag
        // stays true.
        spMask.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    layoutAlarm.setVisibility(View.GONE);
                } else if (i == 1) {
                    if (layoutAlarmIsShow) {
                        layoutAlarm.setVisibility(View.VISIBLE);
                    }

                    if (HasMaskAlarmVoiceAlert1) {
                        temp_alarm_type1_cb.setChecked(true);
                    } else {
                        temp_alarm_type1_cb.setChecked(false);
                    }

                    if (NoMaskAlarmAlarmOut1) {
                        temp_alarm_type2_cb.setChecked(true);
                    } else {
                        temp_alarm_type2_cb.setChecked(false);
                    }
                } else if (i == 2) {
                    if (layoutAlarmIsShow) {
                        layoutAlarm.setVisibility(View.VISIBLE);
                    }

                    if (HasMaskAlarmVoiceAlert2) {
                        temp_alarm_type1_cb.setChecked(true);
                    } else {
                        temp_alarm_type1_cb.setChecked(false);
                    }

                    if (NoMaskAlarmAlarmOut2) {
                        temp_alarm_type2_cb.setChecked(true);
                    } else {
                        temp_alarm_type2_cb.setChecked(false);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Matching ignores case; setSelection triggers onItemSelected, which updates the layout and
     * boxes. "NoAlarm" or any unknown value leaves the selection unchanged.
     */
    private void initViewByDate(String maskType) {
        if (maskType != null) {
            if (maskType.equalsIgnoreCase(MASK_HAVE)) {
                spMask.setSelection(1);
            } else if (maskType.equalsIgnoreCase(MASK_NOT_HAVE)) {
                spMask.setSelection(2);
            }
        }

    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        // Listens for the single action that the receiver's switch handles.
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, filter);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Any position other than 1 or 2, including 0 or no selection, is sent as NoAlarm.
     */
    private void putValue() {
        String maskType = "";
        if (1 == spMask.getSelectedItemPosition()) {
            maskType = MASK_HAVE;
        } else if (2 == spMask.getSelectedItemPosition()) {
            maskType = MASK_NOT_HAVE;
        } else {
            maskType = MASK_NO;
        }

        String putMask = PUT_FACE_MASK + "\r\n\r\n" + getMaskXmlString(maskType);
        DevicesManage.getInstance().cmd902(dev.getDid(), putMask, "");
        exitDialog.show();

        // The pending timeout is removed before a new one is posted, so only one 10-second timeout
        // is pending after each save.
        handler.removeCallbacks(exitRunn);
        handler.postDelayed(exitRunn, 10 * 1000);

        // Linkage is sent only while option 1 or 2 is showing the layout and status 16002 has not
        // hidden it.
        if (layoutAlarm.getVisibility() == View.VISIBLE) {
            String putStr = "PUT /FaceMaskDetect/AlarmLinkage" + "\r\n\r\n" + getFaceMaskXmlString(temp_alarm_type1_cb.isChecked(), temp_alarm_type2_cb.isChecked());
            DevicesManage.getInstance().cmd902(dev.getDid(), putStr, "");
        }
    }

    /**
     * %s formats the booleans as "true" or "false", the same text that parseLinkageXml compares
     * against when reading a reply.
     */
    private String getFaceMaskXmlString(boolean checked1, boolean checked2) {
        return String.format("<FaceMaskAlarmLinkage>\n" +
                "<VoiceAlert>%1$s</VoiceAlert>\n" +
                "<AlarmOut1>%2$s</AlarmOut1>\n" +
                "</FaceMaskAlarmLinkage>\n", checked1, checked2);
    }

    private String getMaskXmlString(String maskType) {
        return String.format("<FaceDetectMaskAlarm>\n" +
                "<AlarmConfig>%1$s</AlarmConfig>\n" +
                "</FaceDetectMaskAlarm>\n", maskType);

    }

    /**
     * 解析口罩报警配置 xml，返回 AlarmConfig 的值
     */
    private String parseMaskXml(String http) {
        // External general and parameter entities are turned off; if the reader rejects a feature,
        // the error is logged and parsing still goes on.
        SAXReader saxReader = new SAXReader();
        try {
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            e.printStackTrace();
        }
        try {
            InputStream is = HttpUtils.str2Is(http);
            Document document = saxReader.read(is);
            Element rootElement = document.getRootElement();

            // Returns the text of the first AlarmConfig child found, ignoring case; returns ""
            // when the root name differs, no such child exists, or reading throws
            // DocumentException.
            if (FACE_MASK_XML.equalsIgnoreCase(rootElement.getName())) {
                Iterator iterator = rootElement.elementIterator();
                while (iterator.hasNext()) {
                    Element element = (Element) iterator.next();
                    if ("AlarmConfig".equalsIgnoreCase(element.getName())) {
                        String text = element.getText();
                        return text;
                    }
                }
            }

        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Applies VoiceAlert and AlarmOut1 straight to the checkboxes. Only the exact text "true"
     * ticks a box; any other text, including "TRUE" or empty text, unticks it. The result is
     * ignored if the root is not FaceMaskAlarmLinkage or parsing fails.
     */
    private void parseLinkageXml(String http) {
        SAXReader saxReader = new SAXReader();
        try {
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            e.printStackTrace();
        }
        try {
            InputStream is = HttpUtils.str2Is(http);
            Document document = saxReader.read(is);
            Element rootElement = document.getRootElement();

            if ("FaceMaskAlarmLinkage".equalsIgnoreCase(rootElement.getName())) {
                Iterator iterator = rootElement.elementIterator();
                while (iterator.hasNext()) {
                    Element element = (Element) iterator.next();
                    if ("VoiceAlert".equalsIgnoreCase(element.getName())) {
                        String text = element.getText();
                        if ("true".equals(text)) {
                            temp_alarm_type1_cb.setChecked(true);
                        } else {
                            temp_alarm_type1_cb.setChecked(false);
                        }

                    } else if ("AlarmOut1".equalsIgnoreCase(element.getName())) {
                        String text = element.getText();
                        if ("true".equals(text)) {
                            temp_alarm_type2_cb.setChecked(true);
                        } else {
                            temp_alarm_type2_cb.setChecked(false);
                        }
                    }
                }
            }

        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver field is set in its initializer and never reassigned in this class, so this
        // check always passes.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }

    }

    /**
     * Called by DeviceConfigActivity when its save icon is tapped; it sends the current spinner
     * and checkbox state to the device.
     */
    @Override
    public void callback() {
        putValue();
    }
}
