/*
 * Loads and saves a device's siren and warning-light settings: voice on or off, light on or off,
 * and the alarm time. Requests go out through DevicesManage.cmd902, and the answer comes back as a
 * broadcast. initData sends a Get for /Alarm/1/VoiceLightConfig, shows a non-cancelable dialog and
 * arms a 10-second timeout; the receiver cancels it, parses the reply into mVoice and fills the
 * controls. The switches and seek bar write straight into mVoice, and the save button sends it
 * back as a Base64 Put; a status code of "0" becomes the host activity's result. setDid and
 * setPosition must be called before initData runs.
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
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.VoiceLight;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;

/**
 * 警笛警灯给后端发送指令--光电和警笛的开关，光电警灯的开关时间设定。
 */
public class OneKeyAlarmFragmentNVR extends BaseFragment implements View.OnClickListener {
    /**
     * Request line placed ahead of every payload; a blank line (\r\n\r\n) separates it from the
     * transfer XML, in the shape of an HTTP header and body.
     */
    private static final String PUT_TRANSFER = "PUT /System/TransferRequest";
    /**
     * The what code that the timeout runnable sends to the handler.
     */
    private static final int TIME_OUT = 0x00;
    private Switch st_voice;
    private Switch st_light;
    private TextView tv_voice_light;
    private SeekBar sb_voice_light;
    private Button btnSave;
    /**
     * Current settings, filled from the device reply and changed by the switch and seek-bar
     * listeners, then serialized on save and handed back to the host activity.
     */
    private VoiceLight mVoice;
    /**
     * Index passed to getTransferXML for both the Get and the Put request.
     */
    private int position;
    private String did;
    private DeviceInfo dev;
    private Dialog defaultDialog;
    private Activity mAcitivity;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one_key_alarm_nvr, container, false);
        st_voice = (Switch) view.findViewById(R.id.st_voice);
        st_light = (Switch) view.findViewById(R.id.st_light);
        tv_voice_light = (TextView) view.findViewById(R.id.tv_voice_light);
        sb_voice_light = (SeekBar) view.findViewById(R.id.sb_voice_light);
        btnSave = (Button) view.findViewById(R.id.alarm_audio_save);
        // The switches store the strings "true" and "false" in mVoice, the same form that setData
        // reads and getVoiceXML sends.
        st_voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mVoice.IsVoiceOpen = "true";
                } else {
                    mVoice.IsVoiceOpen = "false";
                }
            }
        });
        st_light.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mVoice.IsLightOpen = "true";
                } else {
                    mVoice.IsLightOpen = "false";
                }
            }
        });
        // A seek bar always starts at 0, so its range is shifted by min: setMax(120 - 5) gives
        // progress 0 to 115, which stands for 5 to 120.
        sb_voice_light.setMax(max - min);
        sb_voice_light.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress back to the real value; for example, progress 25 gives AlarmTime
                // "30" and the label 30.
                mVoice.AlarmTime = (min + progress) + "";
                tv_voice_light.setText((min + progress) + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        return view;
    }

    /**
     * Bounds of the selectable alarm time; field initializers run at construction, so both are set
     * before initView reads them.
     */
    int max = 120;
    int min = 5;

    @Override
    protected void initData() {
        mAcitivity = getActivity();
        btnSave.setOnClickListener(this);
        // Looks up the device by the id from setDid; dev is used later to filter broadcasts and to
        // address the save request.
        dev = FList.getInstance().getDevice(did);
        // The receiver is registered before the request is sent, so a quick reply is not missed.
        regFilter();
        if (defaultDialog == null) {
            defaultDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            defaultDialog.setContentView(R.layout.dialog_layout);
            defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            defaultDialog.setCancelable(false);
        }
        defaultDialog.show();
        // If the dialog is still showing when these 10 seconds pass, the screen reports a timeout
        // and closes.
        handler.postDelayed(runnable, 10000);
        StringBuilder sendXml = new StringBuilder();
        sendXml.append(PUT_TRANSFER).append("\r\n\r\n").append(
                        PutXMLString.getTransferXML(position, "Get", "/Alarm/1/VoiceLightConfig", ""));
        DevicesManage.getInstance().cmd902(did, sendXml.toString(), "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alarm_audio_save:
                // Any pending timeout is removed before a new one is posted, so only one 10-second
                // window runs per request.
                handler.removeCallbacks(runnable);
                defaultDialog.show();
                handler.postDelayed(runnable, 10000);
                String voiceXML = PutXMLString.getVoiceXML(mVoice);
                // Base64.DEFAULT wraps its output in lines, so the newlines are stripped below to
                // keep the payload on one line inside the XML.
                String xmlBase64 = Base64.encodeToString(voiceXML.getBytes(), Base64.DEFAULT);
                StringBuilder sendXml = new StringBuilder();
                sendXml.append(PUT_TRANSFER).append("\r\n\r\n").append(
                        PutXMLString.getTransferXML(position, "Put", "/Alarm/1/VoiceLightConfig", xmlBase64.replace("\n", "")));
                DevicesManage.getInstance().cmd902(dev.getDid(), sendXml.toString(), "");
                break;
        }
    }

    /**
     * Hands the saved settings back to the launching activity under the key TAG_ONE_KEY_ALARM; the
     * activity is not finished here.
     */
    private void setOneKeyAlarmResult() {
        Intent intent = new Intent();
        intent.putExtra("TAG_ONE_KEY_ALARM", mVoice);
        mActivity.setResult(Activity.RESULT_OK, intent);
    }

    private void setData(VoiceLight mVoice) {
        // Checking a switch fires its listener, which writes "true" back into mVoice, the value it
        // already holds.
        if ("true".equals(mVoice.IsVoiceOpen)) {
            st_voice.setChecked(true);
        }
        if ("true".equals(mVoice.IsLightOpen)) {
            st_light.setChecked(true);
        }
        // AlarmTime must be a decimal integer string; a value of 30 sets progress 25 and label 30,
        // the inverse of the seek-bar listener.
        int alarmTime = Integer.parseInt(mVoice.AlarmTime);
        sb_voice_light.setProgress(alarmTime - min);
        tv_voice_light.setText(alarmTime + "");
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, filter);
    }

    /**
     * Runs on the looper of the thread that builds the fragment; TIME_OUT shows a timeout toast,
     * dismisses the dialog and finishes the host activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TIME_OUT) {
                ToastUtil.showToast(mAcitivity, getString(R.string.request_timeout));
                if (defaultDialog != null) {
                    defaultDialog.dismiss();
                    mActivity.finish();
                }
            }
        }
    };

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // A reply that arrives before the deadline dismisses the dialog, and this check then
            // suppresses the timeout.
            if (defaultDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    // Every matching broadcast stops the timeout and closes the dialog, even
                    // before the device id is checked.
                    handler.removeCallbacks(runnable);
                    defaultDialog.dismiss();

                    String http = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");
                    // Replies with no device id, or with another device's id, are ignored.
                    if (deviceId != null) {
                        if (!deviceId.equals(dev.getDid())) {
                            return;
                        }
                    } else {
                        return;
                    }
                    LogUtils.w("dev_", http);

                    if (!HttpUtils.checkInvalid(http)) {
                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                        mActivity.finish();
                    }
                    // Takes the response body and then its XML; a transfer reply wraps the
                    // device's own answer, which parseTransfer unwraps into xml2.
                    String response = HttpUtils.getResponseXML(http);
                    String xml = HttpUtils.getHttpXmlInfo(response);
                    if (xml != null && xml.contains("TransferReponseInfo")) {
                        defaultDialog.dismiss();
                        handler.removeCallbacks(runnable);
                        String xml2 = XmlUtils.parseTransfer(response);
                        xml = HttpUtils.getHttpXmlInfo(xml2);
                        // A VoiceLight payload answers the Get from initData; a ResponseStatus for
                        // the same URL answers the Put from onClick.
                        if (xml.contains("VoiceLight")) {
                            mVoice = XmlUtils.parseVoiceLight(xml2);
                            setData(mVoice);
                        } else if (xml.contains("ResponseStatus")) {
                            RESPONSESTATUS status = XmlUtils.parseResponse(xml2);
                            if (status.requestURL.contains("/Alarm/1/VoiceLightConfig")) {
                                // Only status code "0" counts as success, and only then is the
                                // result set for the host activity.
                                if ("0".equals(status.statusCode)) {
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                                    setOneKeyAlarmResult();
                                } else
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Unregistering here stops later config broadcasts from reaching this fragment's views
            // once it is gone.
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Must be called before initData, which reads did to find the device and send the first
     * request.
     */
    public void setDid(String did) {
        this.did = did;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
