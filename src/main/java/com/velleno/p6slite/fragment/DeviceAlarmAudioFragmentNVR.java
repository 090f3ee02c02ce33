/*
 * Shows and edits a device's alarm audio settings: volume, sound type, delay, an optional
 * voice-and-light alarm and an optional alarm schedule. initData shows a blocking dialog with a
 * ten-second timeout and queries the device's capabilities through a transfer request. Depending
 * on the returned flags it also requests the voice-light config, which arrives through the
 * broadcast receiver, and the schedule, which arrives through a command callback;
 * AudioAlarmTransferHelper loads the audio settings. Edits go into the shared models mAudio,
 * mVoice and mAlarmSchedule. Save sends mAudio, while a schedule is sent as soon as the time
 * screen returns.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.AlarmAudioSetActivityNVR;
import com.velleno.p6slite.activity.AlarmAudioTypeActivity;
import com.velleno.p6slite.activity.RecordTimeActivity;
import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.system.CmdTransferRequest;
import com.velleno.p6slite.helper.AudioAlarmTransferHelper;
import com.velleno.p6slite.interfaces.AudioAlarmCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.AlarmSchedule;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.VoiceLight;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.ALARM_AUDIO;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.RecordTimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for the type, delay, schedule and save rows itself; the request codes below tell
 * onActivityResult which screen is returning.
 */
public class DeviceAlarmAudioFragmentNVR extends BaseFragment implements View.OnClickListener {
    private static final String PUT_TRANSFER = "PUT /System/TransferRequest";
    /**
     * Request codes only need to differ from each other; onActivityResult switches on them to
     * decide which model field to update.
     */
    private static final int REQUEST_TYPE = 101;
    private static final int REQUEST_DELAY = 102;
    private static final int RESULT_RECORD_TIME = 160;
    private Activity mAcitivity;
    private Button btnSave;
    private SeekBar sbVolume;
    private TextView tvType, tvDelay,tv_alarm_audio;
    private DeviceInfo dev;
    private TextView tv_voice_light;
    /**
     * Starts as an empty model so the volume listener and the click handlers have an object to
     * write into before the device answers; initAudioData replaces it on success.
     */
    private ALARM_AUDIO mAudio = new ALARM_AUDIO();
    private LinearLayout layoutAudioType, layoutAudioDelay,ll_voice_light;
    private AudioAlarmTransferHelper mAudioAlarmHelper;
    private String did;
    private Switch st_voice;
    private Switch st_light;
    private SeekBar sb_voice_light;
    private VoiceLight mVoice;
    private AlarmSchedule mAlarmSchedule;
    private TextView alarm_move_time_tv;
    private LinearLayout alarm_move_time;
    /**
     * Bounds in seconds for the voice-light alarm time: the seek bar runs from 0 to max - min =
     * 115, and progress p means min + p seconds, so 5 to 120.
     */
    int max =120;
    int min = 5;
    private View view_alarm_move_time;
    private TextView tv_time;
    private boolean isReceiver = false;
    /**
     * Inflates the layout, binds the views and attaches the listeners that copy user edits
     * straight into the models; nothing is sent to the device here.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_alarm_audio_nvr, container, false);
        tv_time = view.findViewById(R.id.tv_time);
        alarm_move_time_tv = view.findViewById(R.id.alarm_move_time_tv);
        ll_voice_light = view.findViewById(R.id.ll_voice_light);
        layoutAudioType = view.findViewById(R.id.alarm_audio_type);
        layoutAudioDelay = view.findViewById(R.id.alarm_audio_delay);
        st_voice = view.findViewById(R.id.st_voice);
        st_light = view.findViewById(R.id.st_light);
        tvType = view.findViewById(R.id.alarm_audio_type_tv);
        tvDelay = view.findViewById(R.id.alarm_audio_delay_tv);
        tv_alarm_audio = view.findViewById(R.id.tv_alarm_audio);
        tv_voice_light = view.findViewById(R.id.tv_voice_light);
        sbVolume = view.findViewById(R.id.dev_alarm_audio_sb);
        sb_voice_light = view.findViewById(R.id.sb_voice_light);
        btnSave = view.findViewById(R.id.alarm_audio_save);
        alarm_move_time = view.findViewById(R.id.alarm_move_time);
        view_alarm_move_time = view.findViewById(R.id.view_alarm_move_time);
        // The label appends the allowed range built from the two fields, for example "(5~120s)"
        // after the resource text.
        tv_time.setText(getResources().getString(R.string.the_alarm_time_a)+"("+min+"~"+max+"s)");

        // These listeners write into mVoice, which is assigned only in the broadcast receiver once
        // a voice-light reply has been parsed; the flags are stored as the strings "true" and
        // "false".
        st_voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b ){
                    mVoice.IsVoiceOpen = "true";
                }else {
                    mVoice.IsVoiceOpen = "false";
                }
            }
        });

        st_light.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b ){
                    mVoice.IsLightOpen = "true";
                }else {
                    mVoice.IsLightOpen = "false";
                }
            }
        });

        sbVolume.setMax(100);
        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is clamped to 1..100, so dragging to 0 stores Volume "1" and shows 1;
                // the upper clamp matches setMax(100).
                if (progress < 1) {
                    progress = 1;
                }
                if (progress > 100) {
                    progress = 100;
                }
                mAudio.Volume = String.valueOf(progress);
                tv_alarm_audio.setText(progress+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sb_voice_light.setMax(max - min);
        sb_voice_light.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress back to seconds with the literal offset 5, which equals min;
                // setData(VoiceLight) uses min for the reverse step, so both must change together.
                // Progress 25 stores AlarmTime "30".
                mVoice.AlarmTime = String.valueOf(5 + progress);
                tv_voice_light.setText(5+progress+"");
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
     * Wires the click listeners, resolves the device, registers the broadcast receiver, then
     * starts the capability query and, without waiting for it, the audio settings query.
     */
    @Override
    protected void initData() {
        mAcitivity = getActivity();
        layoutAudioType.setOnClickListener(this);
        layoutAudioDelay.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        alarm_move_time.setOnClickListener(this);

        // did must have been set through setDid beforehand; dev is dereferenced in every request
        // below.
        dev = FList.getInstance().getDevice(did);
        regFilter();
        // The dialog is created once and reused by the save and schedule paths, which show it
        // again and dismiss it in their callbacks.
        if (defaultDialog == null) {
            defaultDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            defaultDialog.setContentView(R.layout.dialog_layout);
            defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            defaultDialog.setCancelable(false);
        }
        defaultDialog.show();
        // After 10000 ms the runnable checks whether the dialog is still up; if no reply has
        // dismissed it, the handler reports a timeout and closes the activity.
        handler.postDelayed(runnable, 10000);
        // Transfer XML takes curChannel as is, while the AudioAlarmTransferHelper calls are given
        // curChannel + 1.
        String transferXML = PutXMLString.getTransferXML(curChannel,"Get", "/System/DeviceCap","");
        new CmdTransferRequest(mCmdManager).putTransferRequestInfoByCmdId(dev.getDid(), transferXML, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String content, Intent intent) {
                String parseTransfer = XmlUtils.parseTransfer(content);
                if (parseTransfer != null){
                    // cap is kept in a field; its two flags decide which optional sections appear
                    // and which extra requests are made.
                    cap = XmlUtils.parseCAP(parseTransfer);
                    if (cap.oneClickAlarmTrigger){
                        String cmd = "/Alarm/1/VoiceLightConfig";
                        String transferXML = PutXMLString.getTransferXML(curChannel,"Get", cmd,"");
                        // Sent without a callback; the answer comes back as the config broadcast,
                        // where the receiver looks for VoiceLight in the body and fills mVoice and
                        // the voice-light row.
                        DevicesManage.getInstance().cmd902(dev.getDid(), "PUT /System/TransferRequest" + "\r\n\r\n" + transferXML,"");
                        ll_voice_light.setVisibility(View.VISIBLE);
                    }
                    if (cap.AudioAlarmParaPlan){
                        alarm_move_time.setVisibility(View.VISIBLE);
                        view_alarm_move_time.setVisibility(View.VISIBLE);
                        String cmd1 = new Cmd("/Alarm/1/AlarmSchedule").build();
                        String transferXML1 = PutXMLString.getTransferXML(curChannel,"Get", cmd1,"");
                        // Nested so it is only sent once the capability reply has said the device
                        // supports a schedule.
                        new CmdTransferRequest(mCmdManager).putTransferRequestInfoByCmdId(dev.getDid(), transferXML1, new CmdSerialCallback(mCmdHandler) {
                            @Override
                            protected boolean onResult(String content, Intent intent) {
                                String parseTransfer = XmlUtils.parseTransfer(content);
                                // An unreadable reply leaves mAlarmSchedule null and the schedule
                                // label unset.
                                if (parseTransfer == null){
                                    return true;
                                }
                                mAlarmSchedule= ModelConverter.convertXml(parseTransfer, AlarmSchedule.class);
                                // The schedule is classified first (all day, day only, night only
                                // or custom) and the label text is then chosen from that class.
                                int i = checkRecordType(getList(mAlarmSchedule));
                                initType(getList(mAlarmSchedule),i);
                                return true;
                            }
                        });
                    }
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();

            }

        });
        // Runs right after the capability request is queued, so both requests are in flight
        // together; whichever reply dismisses the dialog first makes the timeout check find it
        // hidden.
        initAudioData();
    }

    private void initAudioData() {
        mAudioAlarmHelper = new AudioAlarmTransferHelper(mCmdManager, mCmdHandler);
        mAudioAlarmHelper.getAudioAlarmInfoByTransfer(dev.did, curChannel + 1, new AudioAlarmCallback() {
            @Override
            public void onSuccess(ALARM_AUDIO audio) {
                // Success replaces the placeholder model and fills the volume, type and delay
                // views; on failure only the dialog is dismissed and the views keep their layout
                // defaults.
                defaultDialog.dismiss();
                mAudio = audio;
                setViewByData(mAudio);
            }

            @Override
            public void onFailed() {
                super.onFailed();
                defaultDialog.dismiss();
            }
        });
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void onClick(View view) {
        // The type and delay rows open their own screens with the current value and the whole
        // mAudio model, and the result is read back in onActivityResult by request code.
        switch (view.getId()) {
            case R.id.alarm_audio_type:
                isReceiver = true;
                Intent intent = new Intent(mAcitivity, AlarmAudioTypeActivity.class);
                intent.putExtra("type", "type");
                intent.putExtra("type_value", mAudio.Type);
                intent.putExtra("did", did);
                intent.putExtra("obj", mAudio);            //对象传递
                intent.putExtra("audio_format",dev.audio_format);
                intent.putExtra("curChannel",curChannel);
                startActivityForResult(intent, REQUEST_TYPE);
                break;
            case R.id.alarm_audio_delay:
                isReceiver = true;
                Intent intent2 = new Intent(mAcitivity, AlarmAudioSetActivityNVR.class);
                intent2.putExtra("type", "Delay");
                intent2.putExtra("type_value", mAudio.Delay);
                intent2.putExtra("did", dev.getDid());
                intent2.putExtra("obj",mAudio);
                intent2.putExtra("curChannel",curChannel);
                startActivityForResult(intent2, REQUEST_DELAY);
                break;
            case R.id.alarm_audio_save:
                 // Cancels the pending load timeout so the dialog shown by the save cannot be
                 // taken for an unanswered load and close the screen.
                 handler.removeCallbacks(runnable);
                saveAudioAlarm();
                break;
            // Passes the seven day strings of mAlarmSchedule, with type 4, to the time screen;
            // getList reads its TimeBlockList, so the schedule must have been loaded.
            case R.id.alarm_move_time:
                Intent intenttime = new Intent(getActivity(), RecordTimeActivity.class);
                intenttime.putStringArrayListExtra("record_time", getList(mAlarmSchedule));
                intenttime.putExtra("type", 4);
                startActivityForResult(intenttime, RESULT_RECORD_TIME);
                break;


        }
    }

    /**
     * Sends the whole mAudio model through the helper; success is a parsed status whose statusCode
     * is the string "0", and anything else, including an unparsable reply, shows the failure
     * toast.
     */
    private void saveAudioAlarm() {
        // Returns before showing the dialog, so nothing is left spinning when there is no model to
        // send.
        if (mAudio == null) {
            return;
        }
        defaultDialog.show();
        mAudioAlarmHelper.saveAudioAlarmTransfer(mAudio, dev.did, curChannel + 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String content, Intent intent) {
                defaultDialog.dismiss();
                RESPONSESTATUS status = XmlUtils.parseResponse(XmlUtils.parseTransfer(content));
                if (status != null && TextUtils.equals(status.statusCode, "0")) {
                    showToast(R.string.save_ok);
                } else {
                    showToast(R.string.save_failed);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                defaultDialog.dismiss();
                showToast(R.string.save_failed);
            }
        });
    }

    /**
     * Bound to the looper of the thread that creates the fragment; only TIME_OUT is handled,
     * showing a toast, dismissing the dialog and finishing the host activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mAcitivity, getString(R.string.request_timeout));
                    // The activity is finished only when the dialog exists, which holds once
                    // initData has run.
                    if (defaultDialog != null) {
                        defaultDialog.dismiss();
                        mActivity.finish();
                    }
                    break;
            }
        }
    };
    private static final int TIME_OUT = 0;


    /**
     * Flattens the schedule's seven time blocks into a list in index order 0..6, the order
     * checkRecordType, initWeekday and setData rely on; the schedule and its TimeBlockList must be
     * non-null.
     */
    private ArrayList<String> getList(AlarmSchedule mAlarmSchedule) {
        ArrayList<String> strings = new ArrayList<>();
        strings.add(mAlarmSchedule.TimeBlockList.TimeBlock0);
        strings.add(mAlarmSchedule.TimeBlockList.TimeBlock1);
        strings.add(mAlarmSchedule.TimeBlockList.TimeBlock2);
        strings.add(mAlarmSchedule.TimeBlockList.TimeBlock3);
        strings.add(mAlarmSchedule.TimeBlockList.TimeBlock4);
        strings.add(mAlarmSchedule.TimeBlockList.TimeBlock5);
        strings.add(mAlarmSchedule.TimeBlockList.TimeBlock6);
        return strings;

    }

    /**
     * Chooses the label for the schedule row: the three preset classes use fixed strings, while
     * the custom class builds a day list and time range through initWeekday and setData. Other
     * values leave the label unchanged.
     */
    private void initType(ArrayList<String> list,int RadioType) {
        switch (RadioType) {
            case 0:  //全天
                alarm_move_time_tv.setText(getString(R.string.alarm_all_day));
                break;
            case 1:  //仅白天
                alarm_move_time_tv.setText(getString(R.string.alarm_only_day));
                break;
            case 2: //仅晚上
                alarm_move_time_tv.setText(getString(R.string.alarm_only_night));
                break;
            case 3: //自定义
                setData(list,initWeekday(list));
                break;
        }
    }


    /**
     * Bit i is set when day i has any non-empty block; bit 0 is shown as Sunday and bit 6 as
     * Saturday, and 0xFF marks all seven days.
     */
    int weekDay = 0x00;
    /**
     * Copies the list back into mAlarmSchedule, rebuilds weekDay and returns the index of the last
     * non-empty day, which setData uses to pick the time range shown. Example: only days 1 and 3
     * non-empty gives weekDay 0b1010 = 10 and returns 3; all days empty gives weekDay 0 and
     * returns 0.
     */
    private int initWeekday(ArrayList<String> list){
        int count = 0;
        mAlarmSchedule.TimeBlockList.TimeBlock0 = list.get(0);
        mAlarmSchedule.TimeBlockList.TimeBlock1 = list.get(1);
        mAlarmSchedule.TimeBlockList.TimeBlock2 = list.get(2);
        mAlarmSchedule.TimeBlockList.TimeBlock3 = list.get(3);
        mAlarmSchedule.TimeBlockList.TimeBlock4 = list.get(4);
        mAlarmSchedule.TimeBlockList.TimeBlock5 = list.get(5);
        mAlarmSchedule.TimeBlockList.TimeBlock6 = list.get(6);
        // Reset before the loop so bits from an earlier call do not carry over.
        weekDay = 0;
        // A day equal to this all-zero string counts as having no alarm time.
        String NullTime = "000000000000000000000000000000000000000000000000";
        for(int i = 0; i < list.size(); i++){
            if (!NullTime.equals(list.get(i))){
                count = i;
                weekDay |= (0x01 << i);
            }
        }
        // All seven bits (0x7F) become 0xFF so setData shows the every-day label instead of
        // listing the days.
        if (weekDay ==  0x0000007F){
            weekDay = 0x000000FF;
        }
        LogUtils.e("tag","weekday = "+weekDay);
        return count;
    }

    /**
     * Serializes the current mAlarmSchedule into a Put transfer and sends it; the dialog shown by
     * the caller is dismissed on reply or timeout, and the toast follows the same statusCode "0"
     * check as saveAudioAlarm.
     */
    private void putSchedule(){
        String type = CmdTransferRequest.getParamsBody(PutXMLString.getAlarmScheduleXml(mAlarmSchedule));
        String cmd = new Cmd("/Alarm/1/AlarmSchedule").build();
        String transferXML = PutXMLString.getTransferXML(curChannel,"Put", cmd,type);
        new CmdTransferRequest(mCmdManager).putTransferRequestInfoByCmdId(dev.getDid(), transferXML, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String content, Intent intent) {
                defaultDialog.dismiss();
                RESPONSESTATUS status1 = XmlUtils.parseResponse(XmlUtils.parseTransfer(content));
                if (status1 != null && TextUtils.equals(status1.statusCode, "0")) {
                    showToast(R.string.save_ok);
                } else {
                    showToast(R.string.save_failed);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                defaultDialog.dismiss();
                showToast(R.string.save_failed);
                mCmdManager.removeCmdCallback("TransferReponseInfo");
            }
        });
    }

    @Override
    public void setCurChannel(int curChannel) {
        this.curChannel = curChannel;
    }

    private Dialog defaultDialog;

    /**
     * Any config broadcast cancels the load timeout before the device id is compared, and only
     * replies for this device are parsed. A VoiceLight body may arrive bare or wrapped in
     * TransferReponseInfo, which is unwrapped first; either way mVoice is replaced and the
     * voice-light row refreshed.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    handler.removeCallbacks(runnable);
                    String response = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");
                    if (deviceId != null && deviceId.equals(dev.getDid())) {
                        LogUtils.w("dev_", response);
                        // When checkInvalid returns false the screen shows the unsupported toast
                        // and finishes its activity.
                        if (!HttpUtils.checkInvalid(response)) {
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                        }
                        String responseXML = HttpUtils.getResponseXML(response);
                        String httpXmlInfo = HttpUtils.getHttpXmlInfo(responseXML);
                        if (httpXmlInfo != null) {
                            if (httpXmlInfo.contains("VoiceLight")) {
                                defaultDialog.dismiss();
                                mVoice = XmlUtils.parseVoiceLight(responseXML);
                                setData(mVoice);
                            } else if (httpXmlInfo.contains("TransferReponseInfo")) {
                                defaultDialog.dismiss();
                                String transfer = XmlUtils.parseTransfer(responseXML);
                                if (HttpUtils.getHttpXmlInfo(transfer).contains("VoiceLight")) {
                                    mVoice = XmlUtils.parseVoiceLight(transfer);
                                    setData(mVoice);
                                }
                            }

                        }
                    }
                    break;
            }
        }
    };
    /**
     * Applies a parsed voice-light model to the views. Switches are only turned on here, so a
     * value other than "true" leaves a switch as it is. setChecked and setProgress re-fire the
     * listeners, which write the same values back into mVoice. AlarmTime must parse as an integer;
     * "30" puts the seek bar at 30 - 5 = 25 and the label at 30.
     */
    private void setData(VoiceLight voice) {
        if ("true".equals(voice.IsVoiceOpen)) {
            st_voice.setChecked(true);
        }
        if ("true".equals(voice.IsLightOpen)) {
            st_light.setChecked(true);
        }

        int alarmTime = Integer.parseInt(voice.AlarmTime);
        sb_voice_light.setProgress(alarmTime - min);
        tv_voice_light.setText(""+alarmTime);
    }
    /**
     * Copies a returned week only when it has exactly seven entries; otherwise mAlarmSchedule
     * keeps its previous blocks, and putSchedule still sends them.
     */
    private void updateRecord(ArrayList<String> list){
        if (list != null && list.size() == 7){
            mAlarmSchedule.TimeBlockList.TimeBlock0 = list.get(0);
            mAlarmSchedule.TimeBlockList.TimeBlock1 = list.get(1);
            mAlarmSchedule.TimeBlockList.TimeBlock2 = list.get(2);
            mAlarmSchedule.TimeBlockList.TimeBlock3 = list.get(3);
            mAlarmSchedule.TimeBlockList.TimeBlock4 = list.get(4);
            mAlarmSchedule.TimeBlockList.TimeBlock5 = list.get(5);
            mAlarmSchedule.TimeBlockList.TimeBlock6 = list.get(6);
        }
    }
    /**
     * Reads back results by request code; a null data Intent changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isReceiver = false;
        switch (requestCode) {
            case REQUEST_TYPE:
                if (data != null) {
                    String type_value = data.getStringExtra("type_value");
                    // The chosen type is stored in mAudio and only shown; it reaches the device
                    // when Save is pressed.
                    mAudio.Type = type_value;
                    String audioAlarmVoiceType = DeviceUtils.getAudioAlarmVoiceType(mActivity, mAudio.Type);
                    tvType.setText(audioAlarmVoiceType);
                }
                break;
            case REQUEST_DELAY:
                if (data != null) {
                    String type = data.getStringExtra("type_value");
                    // Same for the delay, shown with an "s" suffix.
                    mAudio.Delay = type;
                    tvDelay.setText(type + "s");
                }
                break;

            case RESULT_RECORD_TIME:
                if (data != null) {
                    ArrayList<String> time_record = data.getStringArrayListExtra("record");
                    // A missing "type" extra defaults to 1, the day-only class.
                    int RadioStatus = data.getIntExtra("type", 1);
                    // Unlike type and delay, a schedule change is sent straight away: the model is
                    // updated, the label rebuilt, and putSchedule dismisses the dialog when the
                    // device answers.
                    updateRecord(time_record);
                    initType(time_record,RadioStatus);
                    defaultDialog.show();
                    putSchedule();
                }
                break;
        }
    }

    /**
     * Registers the receiver for the single config action; onDestroy unregisters it.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, filter);
    }

    /**
     * Unregisters the receiver from regFilter so config broadcasts no longer reach a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Must be called before the fragment's data is initialized; initData looks up the device by
     * this id.
     */
    public void setDid(String did) {
        this.did = did;
    }

    /**
     * Builds the custom schedule label from weekDay, so initWeekday must have run first: 0xFF
     * gives the every-day text, otherwise the set days are joined with commas in
     * Sunday-to-Saturday order. The time range in parentheses comes from the day at startIndex.
     * Example: weekDay 10 gives the Monday and Wednesday labels, then the range of day 3.
     */
    public void setData(ArrayList<String> list,int startIndex) {
        StringBuilder sb = new StringBuilder("");
        if (weekDay == 0x000000FF){
            sb.append(getResources().getString(R.string.auto_day));
        }else {
            // Each day test shifts its bit to position 0 and masks it; a comma is added only when
            // the builder already holds text.
            if ((weekDay & 0x01) == 1) {
                sb.append(getResources().getString(R.string.calendar_week_sun));
            }
            if (((weekDay >> 1) & 0x01) == 1) {
                sb.append(TextUtils.isEmpty(sb.toString()) ? "" : ",").append(getResources().getString(R.string.calendar_week_mon));
            }
            if (((weekDay >> 2) & 0x01) == 1) {
                sb.append(TextUtils.isEmpty(sb.toString()) ? "" : ",").append(getResources().getString(R.string.calendar_week_tue));
            }
            if (((weekDay >> 3) & 0x01) == 1) {
                sb.append(TextUtils.isEmpty(sb.toString()) ? "" : ",").append(getResources().getString(R.string.calendar_week_wed));
            }
            if (((weekDay >> 4) & 0x01) == 1) {
                sb.append(TextUtils.isEmpty(sb.toString()) ? "" : ",").append(getResources().getString(R.string.calendar_week_thur));
            }
            if (((weekDay >> 5) & 0x01) == 1) {
                sb.append(TextUtils.isEmpty(sb.toString()) ? "" : ",").append(getResources().getString(R.string.calendar_week_fri));
            }
            if (((weekDay >> 6) & 0x01) == 1) {
                sb.append(!TextUtils.isEmpty(sb.toString()) ? "," : "").append(getResources().getString(R.string.calendar_week_sat));
            }
        }
        String[] timeDurationStr = getSelectionIndex(list, startIndex);
        sb.append("(").append(timeDurationStr[0]).append("-").append(timeDurationStr[1]).append(")");
        alarm_move_time_tv.setText(sb.toString());
    }

    /**
     * Converts the chosen day's string into start and end texts through RecordTimeUtils; a null or
     * empty list yields "00:00" to "00:00". A non-empty list must contain index.
     */
    private String[] getSelectionIndex(List<String> list, int index) {
        if (list != null && !list.isEmpty()) {
            String dayTime = list.get(index);
            String[] timeDurationStr = RecordTimeUtils.getTimeDurationStr(dayTime);
            return timeDurationStr;
        } else {
            return (new String[]{"00:00", "00:00"});
        }

    }

    /**
     * Fills the volume, type and delay views from a loaded model; Volume must parse as an integer,
     * and setProgress also fires the volume listener, which writes the value back clamped to
     * 1..100.
     */
    private void setViewByData(ALARM_AUDIO audio) {
        sbVolume.setProgress(Integer.parseInt(audio.Volume));
        tv_alarm_audio.setText(audio.Volume);
        String audioAlarmVoiceType = DeviceUtils.getAudioAlarmVoiceType(mActivity, audio.Type);
        tvType.setText(audioAlarmVoiceType);
        tvDelay.setText(audio.Delay + "s");
    }

    /**
     * 0 全天, 1 仅白天, 2 仅晚上, 3 自定义
     */
    public static int checkRecordType(List<String> strings) {
        // Classifies a week by its first day, then requires every day to match it. Example: seven
        // all-ones strings give 0; a first day equal to the day-only pattern with a different day
        // at index 2 gives 3; a first day matching none of the patterns returns 3 at once. The
        // list needs at least one entry, since get(0) is called.
        int record_type = 0;
        String start = strings.get(0);
        String compare = "111111111111111111111111111111111111111111111111";
        if (compare.equals(start)) {//全天
            record_type = 0;
        } else {
            compare = "000000000000000011111111111111111111111100000000";
            if (compare.equals(start)) {//仅白天
                record_type = 1;
            } else {
                compare = "111111111111111100000000000000000000000011111111";
                if (compare.equals(start)) {//仅晚上
                    record_type = 2;
                } else {
                    return 3;
                }
            }
        }
        // Any single day differing from the first turns a preset into custom (3).
        for (String i : strings) {//判断每天是否都相等
            if (!start.equals(i)) {
                return 3;
            }
        }
        return record_type;
    }
    /**
     * Set from the capability reply in initData; null until then.
     */
    DEV_CAP cap;
    /**
     * Posted with a 10000 ms delay in initData and removed on save or on any config broadcast; it
     * only reports a timeout while the dialog is still showing.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (defaultDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };
}
