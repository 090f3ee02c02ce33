/*
 * Shows and edits the actions a device takes on motion detection (email, snapshot, record, FTP,
 * push, beep, fullscreen, PTZ, alarm output) for one channel. initData picks the device from the
 * shared FList by the activity's "position" extra, sends the query commands and registers a
 * receiver. Replies arrive as GET_SET_CONFIG_BY_HTTP broadcasts tagged with a device id, and
 * handleReceiver dispatches on the key extracted from each reply. The parsed MOVE object is the
 * shared state: initConfig copies it into the switches, every switch listener writes back into it,
 * and save sends it in a PUT.
 */
package com.velleno.p6slite.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.CmdNetwork;
import com.velleno.p6slite.cmd.CmdPictures;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.MOVE;
import com.velleno.p6slite.model.xmlconfig.P2PV2;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.List;

public class LinkageSettingFragment extends BaseFragment implements View.OnClickListener {
    protected SwitchView swEmail, swSnap, swRecord, swFtp, swPush, swAlarm, swPTZ, swAlarmOut, swFullscreen;
    protected DeviceInfo mDeviceInfo;
    /**
     * One-based channel number passed to every command; initData starts it at 1 and
     * onChannelClicked converts the caller's zero-based index.
     */
    protected int mCurChannel;
    /**
     * Stays false until a P2PList reply is handled; once true, sendCmd no longer requests the UUID
     * list, so switching channels does not query push support again.
     */
    private boolean mInitPush;

    /**
     * Motion config being edited. sendCmd clears it, so until the next Motion reply is parsed
     * initConfig returns early and the switches keep their previous state.
     */
    private MOVE move;

    @Override
    protected View initView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = mInflater.inflate(R.layout.fragment_linkage_setting, container, false);
        swEmail = view.findViewById(R.id.trigger_email);
        swSnap = view.findViewById(R.id.trigger_snap);
        swRecord = view.findViewById(R.id.trigger_record);
        swFtp = view.findViewById(R.id.trigger_ftp);
        swPush = view.findViewById(R.id.trigger_push);
        swAlarm = view.findViewById(R.id.trigger_beep_alert);
        swFullscreen= view.findViewById(R.id.trigger_fullscreen);
        swPTZ = view.findViewById(R.id.trigger_ptz);
        swAlarmOut = view.findViewById(R.id.trigger_alarm_out);
        view.findViewById(R.id.btn_save).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unRegReceiver();
    }

    @Override
    protected void initData() {
        // A missing extra defaults to 0, which selects the first entry in FList.
        int position = getActivity().getIntent().getIntExtra("position", 0);
        mDeviceInfo = FList.getInstance().get(position);
        mCurChannel  = 1;
        sendCmd();
        regReceiver();
    }

    protected void regReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, filter);
    }

    /**
     * Called from onDestroyView to undo the registration made in initData.
     */
    protected void unRegReceiver() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Shows a progress dialog and fires the queries for mCurChannel; the tags "P2PList" and
     * "Motion" are the same strings handleReceiver switches on.
     */
    protected void sendCmd() {
        showDialog(true);
        move = null;
        if (!mInitPush) {
            CmdNetwork.getUUID(mDeviceInfo.getDid(), mCurChannel, "P2PList");
        }
        CmdPictures.getMotion(mDeviceInfo.getDid(), mCurChannel, "Motion");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                save();
                break;
        }
    }

    /**
     * Serialises the current move for mCurChannel and tags the request "ResponseStatus", whose
     * reply ends in handleResponseStatus.
     */
    private void save() {
        showDialog();
        CmdPictures.putMotion(mDeviceInfo.getDid(), mCurChannel, PutXMLString.getAlarmMoveXml(move), "ResponseStatus");
    }

    protected void handleResponseStatus(RESPONSESTATUS data) {
        dismissDialog();
        // Only replies whose request URL contains "Motion" produce a toast; statusCode "0" counts
        // as saved, any other code as failed.
        if (data.requestURL.contains("Motion")) {
            if ("0".equals(data.statusCode)) {
                showToast(R.string.save_ok);
            } else {
                showToast(R.string.save_failed);
            }
        }
    }

    /**
     * Handles every config reply for this page; a reply is used only when its "deviceId" extra
     * equals the current device's id, so traffic for other devices is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    // 获取当前页面所有数据
                    String httpType = intent.getStringExtra("deviceId");
                    if (TextUtils.equals(httpType, mDeviceInfo.getDid())) {
                        String xmlHttp = intent.getStringExtra("http");
                        // When checkInvalid returns false, an error toast is shown and the hosting
                        // activity is asked to finish.
                        if (!HttpUtils.checkInvalid(xmlHttp)) {
                            showToast(R.string.push_sub_error);
                            mActivity.finish();
                        }
                        String responseXML = HttpUtils.getResponseXML(xmlHttp);
                        String httpXmlInfo = HttpUtils.getHttpXmlInfo(responseXML);
                        // A null key means the reply is not recognised, and the broadcast is
                        // dropped without changing the dialog.
                        if (httpXmlInfo != null) {
                            handleReceiver(httpXmlInfo, responseXML);
                            return;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Routes a reply by key. Motion and ResponseStatus close the progress dialog; P2PList does
     * not, so the dialog stays up until the Motion reply from the same sendCmd arrives.
     */
    protected void handleReceiver(String key, String responseXML) {
        switch (key) {
            case "P2PList":
                LogUtils.e("rzk", "GET_UUID_XML responseXml: " + responseXML);
                List<P2PV2> p2pV2List = XmlUtils.parseP2p(responseXML);
                handleP2PList(p2pV2List);
                break;
            case "Motion":
                dismissDialog();
                move = XmlUtils.parseMove(responseXML);
                LogUtils.e("rzk", "move: " + move);
                handleMotion();
                break;
            case "ResponseStatus":
                dismissDialog();
                RESPONSESTATUS response = XmlUtils.parseResponse(responseXML);
                LogUtils.e("rzk", "RESPONSE_STATUS responseXml: " + responseXML);
                handleResponseStatus(response);
                break;
        }
    }


    /**
     * Records that the push query is done and shows the push switch only when isSupportPush
     * reports support.
     */
    private void handleP2PList(List<P2PV2> p2pV2List) {
        mInitPush = true;
        boolean supportPush = DeviceUtils.isSupportPush(p2pV2List);
        UIUtils.setVisibility(swPush, supportPush);
    }

    protected void handleMotion() {
        initConfig();
    }

    /**
     * Each switch is first set from move and then given a listener that writes its new state back.
     * The listeners read the field move when toggled, so after a channel reload they update the
     * new object rather than the old one.
     */
    protected void initConfig() {
        LogUtils.e("rzk", "move: " + move);
        if (move == null) return;

        swEmail.setChecked(move.mail);
        swEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                move.mail = isChecked;
            }
        });

        swSnap.setChecked(move.snapshot);
        swSnap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                move.snapshot = isChecked;
            }
        });

        swRecord.setChecked(move.record);
        swRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                move.record = isChecked;
            }
        });

        swFtp.setChecked(move.ftp);
        swFtp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                move.ftp = isChecked;
            }
        });

        // push is held as a String. Boolean.valueOf yields true only for "true" in any letter
        // case, so null or any other text leaves the switch off; the listener writes back "true"
        // or "false".
        swPush.setChecked(Boolean.valueOf(move.push));
        swPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                move.push = "" + isChecked;
            }
        });

        // The beep switch and swAlarmOut are both bound to move.AlarmOut, so toggling either one
        // changes the value the other shows after the next reload and the value save sends.
        swAlarm.setChecked(move.AlarmOut);
        swAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                move.AlarmOut = isChecked;
            }
        });

        swFullscreen.setChecked(move.fullScreen);
        swFullscreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                move.fullScreen = isChecked;
            }
        });

        swPTZ.setChecked(move.ptz);
        swPTZ.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                move.ptz = isChecked;
            }
        });

        swAlarmOut.setChecked(move.AlarmOut);
        swAlarmOut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                move.AlarmOut = isChecked;
            }
        });
    }

    /**
     * Converts a zero-based channel index to the one-based numbering, e.g. index 0 becomes channel
     * 1, and reloads only when the channel actually changes.
     */
    public void onChannelClicked(int channel) {
        channel = channel + 1;
        if (mCurChannel != channel) {
            mCurChannel = channel;
            sendCmd();
        }
    }
}
