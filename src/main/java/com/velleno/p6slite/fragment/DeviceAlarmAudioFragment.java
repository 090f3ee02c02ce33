/*
 * Shows and edits a device's alarm-sound settings and, for devices flagged for alarm output, its
 * voice/light alarm settings. initData picks the device from the shared device list by the
 * position set beforehand, registers a broadcast receiver, asks AudioAlarmHelper for the current
 * sound config and, if supported, sends a GET for the voice/light config through DevicesManage.
 * The sound config returns through a callback and fills the views via setViewByData, while the
 * voice/light reply comes as a broadcast that onReceive parses into mVoice and setData displays.
 * Switches, seek bars and the two picker activities edit mAudio and mVoice in place, and the save
 * button writes both back to the device. RecordAudioThread and PlayTask record microphone PCM into
 * audioFile and play it back with the same format settings.
 */
package com.velleno.p6slite.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.AlarmAudioSetActivity;
import com.velleno.p6slite.activity.AlarmAudioTypeActivity;
import com.velleno.p6slite.helper.AudioAlarmHelper;
import com.velleno.p6slite.interfaces.AudioAlarmCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.AudioAlarmConfig;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.VoiceLight;
import com.velleno.p6slite.model.xmlconfig.ALARM_AUDIO;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.widget.RecordAudioView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Timer;

/**
 * The fragment is its own click listener, so the type row, the delay row and the save button share
 * one onClick that branches on the view id.
 */
public class DeviceAlarmAudioFragment extends BaseFragment implements View.OnClickListener {

    private final static String GET_AUDIO = "GET /System/AudioAlarmConfig";
    private static final String PUT_AUDIO_CONFIGV1 = "PUT /System/1/AudioAlarmConfigV1";
    private final static String PUT_AUDIO = "PUT /System/AudioAlarmConfig";
    private static final String PUT_CUSTOM_AUDIO = "PUT /System/DeviceCustomFunction";
    /**
     * GET_VOICE is sent with an empty body from initData; PUT_VOICE is joined to the XML from
     * PutXMLString by CRLF CRLF, the separator between an HTTP message's header and its body.
     */
    private static final String GET_VOICE = "GET /Alarm/1/VoiceLightConfig";
    private static final String PUT_VOICE = "PUT /Alarm/1/VoiceLightConfig";
    private static final int TIME_OUT = 0;
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell the type
     * picker's reply from the delay picker's.
     */
    private static final int REQUEST_TYPE = 101;
    private static final int REQUEST_DELAY = 102;
    private TextView tvType, tvDelay;
    private Button btnSave;
    private DeviceInfo dev;
    private LinearLayout layoutAudioType, layoutAudioDelay;
    private LinearLayout layoutAudioSetLayou;
    private Switch switchEnable;
    private Switch st_voice;
    private Switch st_light;
    private SeekBar sbVolume;
    private SeekBar sb_voice_light;
    /**
     * Index into FList, set through setPosition before initData runs; it selects dev.
     */
    private int position;
    /**
     * Set from getActivity() in initData and used as the Context for the picker intents; the
     * receiver and regFilter use the base class's mActivity instead.
     */
    private Activity mAcitivity;
    private TextView tv_time;
    private LinearLayout ll_voice_light;
    private LinearLayout ll_alarm_audio_volume;
    private LinearLayout ll_alarm_audio_type;
    private ImageView iv_bg;
    private ScrollView sc;
    private AudioAlarmHelper mAudioAlarmHelper;
    private TextView tv_voice_light;
    private AudioAlarmConfig mAudioAlarmConfig;
    private TextView tv_alarm_audio;
    /**
     * Voice/light config from the device; it stays null until the GET_VOICE reply is parsed, and
     * onClick sends PUT_VOICE only once it is set.
     */
    private VoiceLight mVoice;
    /**
     * Handles the config-by-HTTP broadcast; a reply counts only when its deviceId extra equals
     * dev's id.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String xmlInfo = intent.getStringExtra("http");//xml信息
                    String did = intent.getStringExtra("deviceId");
                    // A broadcast without a deviceId cannot be matched to this device, so it is
                    // dropped.
                    if (did == null)
                        return;
                    if (did.equals(dev.getDid())) {
                        LogUtils.w("dev_", xmlInfo);
                        // When HttpUtils.checkInvalid rejects the reply, the user is told the
                        // feature is unsupported and the host activity is asked to finish.
                        if (!HttpUtils.checkInvalid(xmlInfo)) {
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                        }
                        // The raw reply is reduced to its XML body, and getHttpXmlInfo gives a
                        // string that identifies which request it answers; only one containing
                        // VoiceLight is handled here, so other replies on the same action fall
                        // through to the break.
                        String httpXml = HttpUtils.getResponseXML(xmlInfo);
                        String action_url = HttpUtils.getHttpXmlInfo(httpXml);
                        if (action_url != null) {
                            if (action_url.contains("VoiceLight")) {
                                dismissDialog();
                                // Parsing replaces mVoice with the device's values and setData
                                // pushes them into the views; setChecked there fires the switch
                                // listeners, which write the same strings back into the new
                                // mVoice.
                                mVoice = XmlUtils.parseVoiceLight(httpXml);
                                setData(mVoice);
                            }
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Recording and playback share these three values: 8000 Hz, mono, 8-bit PCM; both classes pass
     * the same ones so the file is read back at the rate it was written.
     */
    private int frequence = 8000;// 录制频率
    private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private int audioEncoding = AudioFormat.ENCODING_PCM_8BIT;
    /**
     * Loop flags: RecordAudioThread raises isRecording in its constructor and loops until it is
     * cleared; PlayTask raises isPlaying and stops early when it is cleared.
     */
    private boolean isRecording = false;
    private boolean isPlaying = false;
    private File fpath;
    /**
     * Target of recording and source of playback; both classes open a stream on it, so it must
     * point to a file before either starts.
     */
    private File audioFile;
    private int recordTime = 0;
    private RecordAudioView view;
    private byte[] finalByte;
    private ImageView ivRecord;
    /**
     * Starts as an empty ALARM_AUDIO so the listeners can write into it before the device replies;
     * the success callback in initAudioAlarm replaces it with the device's config.
     */
    private ALARM_AUDIO mAudio = new ALARM_AUDIO();
    private Timer progressTimer;
    /**
     * Set through setShakingHead; initView hides the audio type row only when it equals "true",
     * ignoring case, so it must be set before the view is created.
     */
    private String isShakingHead = "";//是否点头
    /**
     * Alarm time bounds in seconds for the voice/light bar; the bar runs from 0 to max - min and
     * min is added back, e.g. progress 0 gives 5 s and progress 115 gives 120 s.
     */
    int max = 120;
    int min = 5;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_alarm_audio, container, false);
        tv_time = view.findViewById(R.id.tv_time);
        ll_voice_light = view.findViewById(R.id.ll_voice_light);
        ll_alarm_audio_volume = view.findViewById(R.id.ll_alarm_audio_volume);
        ll_alarm_audio_type = view.findViewById(R.id.ll_alarm_audio_type);
        layoutAudioSetLayou =  view.findViewById(R.id.alarm_audio_content);
        layoutAudioType =  view.findViewById(R.id.alarm_audio_type);
        layoutAudioDelay =  view.findViewById(R.id.alarm_audio_delay);
        switchEnable =  view.findViewById(R.id.alarm_enable);
        st_voice =  view.findViewById(R.id.st_voice);
        st_light =  view.findViewById(R.id.st_light);
        tvType = view.findViewById(R.id.alarm_audio_type_tv);
        tvDelay =  view.findViewById(R.id.alarm_audio_delay_tv);
        tv_alarm_audio = view.findViewById(R.id.tv_alarm_audio);
        tv_voice_light = view.findViewById(R.id.tv_voice_light);
        sbVolume =  view.findViewById(R.id.dev_alarm_audio_sb);
        sb_voice_light = view.findViewById(R.id.sb_voice_light);
        btnSave =  view.findViewById(R.id.alarm_audio_save);
        iv_bg = view.findViewById(R.id.iv_bg);
        sc = view.findViewById(R.id.sc);
        // The content scroll view is shown and the background image hidden as soon as the view is
        // built.
        sc.setVisibility(View.VISIBLE);
        iv_bg.setVisibility(View.GONE);
        // The "(5~120s)" range text is written out here and matches min and max, so change them
        // together.
        tv_time.setText(getResources().getString(R.string.the_alarm_time_a) + "(5~120s)");
        if ("true".equalsIgnoreCase(isShakingHead)) {
            ll_alarm_audio_type.setVisibility(View.GONE);
        } else {
            ll_alarm_audio_type.setVisibility(View.VISIBLE);
        }


        // The enable switch shows or hides the settings block and records the state in mAudio, so
        // the setChecked in setViewByData both updates the block and rewrites Enable.
        switchEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    layoutAudioSetLayou.setVisibility(View.VISIBLE);
                } else {
                    layoutAudioSetLayou.setVisibility(View.GONE);
                }
                mAudio.Enable = isChecked;
            }
        });
        // The voice and light switches store their state in mVoice as the strings "true" or
        // "false", the same form setData compares against.
        st_voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mVoice.IsVoiceOpen = "true";
                } else {
                    mVoice.IsVoiceOpen = "false";
                }
            }
        });
        st_light.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mVoice.IsLightOpen = "true";
                } else {
                    mVoice.IsLightOpen = "false";
                }
            }
        });


        // Volume is clamped to 1..100 before it is stored as a string, so progress 0 is shown and
        // saved as 1.
        sbVolume.setMax(100);
        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (i < 1) {
                    i = 1;
                }
                if (i > 100) {
                    i = 100;
                }
                mAudio.Volume = String.valueOf(i);
                tv_alarm_audio.setText(i + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The stored AlarmTime is progress plus min, e.g. progress 25 becomes "30".
        sb_voice_light.setMax((max - min));
        sb_voice_light.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                mVoice.AlarmTime = String.valueOf((i + min));
                tv_voice_light.setText((i + min) + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        ivRecord = view.findViewById(R.id.alarm_audio_iv);
        // this.view names the field, because the local view inflated above shadows it.
        this.view = view.findViewById(R.id.alarm_audio_record_view);
        return view;
    }


    @Override
    protected String[] getActions() {
        // Reports the broadcast action this fragment handles; regFilter registers receiver for the
        // same string.
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    protected void initData() {
        // dev is resolved before regFilter and initAudioAlarm, since the receiver and the request
        // both read its id.
        mAcitivity = getActivity();
        layoutAudioType.setOnClickListener(this);
        layoutAudioDelay.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        dev = FList.getInstance().get(position);
        regFilter();
        initAudioAlarm();
        // The voice/light config is requested and its row shown only for devices flagged
        // isAlarmOutSupport; otherwise mVoice stays null and saving skips it.
        if (dev.isAlarmOutSupport) {
            DevicesManage.getInstance().cmd902(dev.getDid(), GET_VOICE, "");
            ll_voice_light.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the progress dialog and fetches the sound config through an AudioAlarmHelper built on
     * the base class's command manager and handler; on success mAudio is replaced and the views
     * refreshed, on failure only the dialog is closed and mAudio keeps its defaults.
     */
    private void initAudioAlarm() {
        showDialog();
        mAudioAlarmHelper = new AudioAlarmHelper(mCmdManager, mCmdHandler);
        mAudioAlarmHelper.getAudioAlarmInfo(dev.did, new AudioAlarmCallback() {
            @Override
            public void onSuccess(ALARM_AUDIO audio) {
                dismissDialog();
                mAudio = audio;
                setViewByData(mAudio);
            }

            @Override
            public void onFailed() {
                super.onFailed();
                dismissDialog();
            }
        });
    }

    /**
     * Both pickers receive the current value, the device id and the whole mAudio; their choice
     * comes back in onActivityResult under the matching request code.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.alarm_audio_type:
                intent = new Intent(mAcitivity, AlarmAudioTypeActivity.class);
                intent.putExtra("type", "type");
                intent.putExtra("type_value", mAudio.Type);
                intent.putExtra("did", dev.getDid());
                intent.putExtra("obj", mAudio);
                // Only the type picker is given the device's audio_format.
                intent.putExtra("audio_format", dev.audio_format);
                startActivityForResult(intent, REQUEST_TYPE);
                break;

            case R.id.alarm_audio_delay:
                intent = new Intent(mAcitivity, AlarmAudioSetActivity.class);
                intent.putExtra("type", "Delay");
                intent.putExtra("type_value", mAudio.Delay);
                intent.putExtra("did", dev.getDid());
                intent.putExtra("obj", mAudio);
                startActivityForResult(intent, REQUEST_DELAY);
                break;
            case R.id.alarm_audio_save:
                // Saving sends the sound config through the helper first and then, if a
                // voice/light config was loaded, a PUT_VOICE command with its XML; the second is
                // issued right away without waiting on the first's reply.
                saveAudioAlarm();
                if (mVoice != null) {
                    DevicesManage.getInstance().cmd902(dev.getDid(), PUT_VOICE + "\r\n\r\n" + PutXMLString.getVoiceXML(mVoice), "");
                }
                break;
        }
    }

    /**
     * A statusCode of "0" counts as success; any other code, or a timeout, shows save_failed, and
     * the dialog is dismissed on each of these paths.
     */
    private void saveAudioAlarm() {
        if (mAudio == null)
            return;
        showDialog();
        mAudioAlarmHelper.saveAudioAlarm(mAudio, dev.did, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS status, Intent intent) {
                dismissDialog();
                if (TextUtils.equals(status.statusCode, "0")) {
                    showToast(R.string.modify_success);
                } else {
                    showToast(R.string.save_failed);
                }
                return false;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                showToast(R.string.save_failed);
                dismissDialog();
            }
        });
    }

    /**
     * Switches are only ever turned on here, so a "false" value leaves a switch as it was.
     * AlarmTime must parse as an integer, e.g. "30" sets progress 25 and the label 30.
     */
    private void setData(VoiceLight mVoice) {
        if ("true".equals(mVoice.IsVoiceOpen)) {
            st_voice.setChecked(true);
        }
        if ("true".equals(mVoice.IsLightOpen)) {
            st_light.setChecked(true);
        }
        int timer = Integer.parseInt(mVoice.AlarmTime);
        sb_voice_light.setProgress(timer - min);
        tv_voice_light.setText(timer + "");
    }

    /**
     * resultCode is not checked; the handler acts whenever data is non-null, storing the picked
     * value in mAudio before updating the label.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_TYPE:
                if (data != null) {
                    String st = data.getStringExtra("type_value");
                    mAudio.Type = st;
                    // Maps the type keyword to a localized label; any keyword not listed, null
                    // included, is shown as custom. setViewByData holds the same chain, so a new
                    // keyword has to be added to both.
                    if ("alarm".equals(st)) {
                        tvType.setText(getString(R.string.audio_alarm));
                    } else if ("dog".equals(st)) {
                        tvType.setText(getString(R.string.dev_audio_dog));
                    } else if ("warning area".equals(st)) {
                        tvType.setText(getString(R.string.dev_audio_warning));
                    } else if ("monitoring area".equals(st)) {
                        tvType.setText(getString(R.string.dev_audio_monitoring));
                    } else if ("welcome".equals(st)) {
                        tvType.setText(getString(R.string.dev_audio_welcome));
                    } else if ("Deep Water Warning".equals(st)) {
                        tvType.setText(getString(R.string.dev_audio_DeepWater));
                    } else if ("Private territory".equals(st)) {
                        tvType.setText(getString(R.string.dev_audio_PrivateTerritory));
                    } else if ("danger zone".equals(st)) {
                        tvType.setText(getString(R.string.dev_audio_DangerZone));
                    } else if ("Valuable objects".equals(st)) {
                        tvType.setText(getString(R.string.dev_audio_ValuableObjects));
                    } else if ("High Warning".equals(st)) {
                        tvType.setText(getString(R.string.dev_audio_HighWarning));
                    } else if ("Private Parking".equals(st)) {
                        tvType.setText(getString(R.string.dev_audio_PrivateParking));
                    } else if ("MindPersonalBelongings".equals(st)) {
                        tvType.setText(getString(R.string.MindPersonalBelongings));
                    } else if ("CatchThief".equals(st)) {
                        tvType.setText(getString(R.string.CatchThief));
                    } else if ("Help".equals(st)) {
                        tvType.setText(getString(R.string.Help));
                    } else if ("hazardous waste".equals(st)) {
                        tvType.setText(getString(R.string.HazardousWaste));
                    } else if ("residual waste".equals(st)) {
                        tvType.setText(getString(R.string.ResidualWaste));
                    } else if ("household food waste".equals(st)) {
                        tvType.setText(getString(R.string.HouseholdFoodWaste));
                    } else if ("recyclable waste".equals(st)) {
                        tvType.setText(getString(R.string.RecyclableWaste));
                    } else if ("ClassificationAll".equals(st)) {
                        tvType.setText(getString(R.string.ClassificationAll));
                    } else if ("classification".equals(st)) {
                        tvType.setText(getString(R.string.Classification));
                    } else {
                        tvType.setText(getString(R.string.dev_audio_custom));
                    }
                }
                break;
            case REQUEST_DELAY:
                if (data != null) {
                    String st = data.getStringExtra("type_value");
                    mAudio.Delay = st;
                    // Delay is kept as the picker's string and shown with an s suffix, e.g. "10"
                    // shows as 10s.
                    tvDelay.setText(st + "s");
                }
                break;

        }
    }

    /**
     * 根据报警音配置刷新界面
     */
    private void setViewByData(ALARM_AUDIO audioAlarm) {
        // Setting the switch and the volume bar runs their listeners when the state changes, which
        // write Enable and the clamped Volume back into mAudio, the same object just received.
        // Volume must be an integer string for parseInt.
        switchEnable.setChecked(audioAlarm.Enable);
        sbVolume.setProgress(Integer.parseInt(audioAlarm.Volume));
        tv_alarm_audio.setText(audioAlarm.Volume);
        String type = audioAlarm.Type;
        if ("alarm".equals(type)) {
            tvType.setText(getString(R.string.audio_alarm));
        } else if ("dog".equals(type)) {
            tvType.setText(getString(R.string.dev_audio_dog));
        } else if ("warning area".equals(type)) {
            tvType.setText(getString(R.string.dev_audio_warning));
        } else if ("monitoring area".equals(type)) {
            tvType.setText(getString(R.string.dev_audio_monitoring));
        } else if ("welcome".equals(type)) {
            tvType.setText(getString(R.string.dev_audio_welcome));
        } else if ("Deep Water Warning".equals(type)) {
            tvType.setText(getString(R.string.dev_audio_DeepWater));
        } else if ("Private territory".equals(type)) {
            tvType.setText(getString(R.string.dev_audio_PrivateTerritory));
        } else if ("danger zone".equals(type)) {
            tvType.setText(getString(R.string.dev_audio_DangerZone));
        } else if ("Valuable objects".equals(type)) {
            tvType.setText(getString(R.string.dev_audio_ValuableObjects));
        } else if ("High Warning".equals(type)) {
            tvType.setText(getString(R.string.dev_audio_HighWarning));
        } else if ("Private Parking".equals(type)) {
            tvType.setText(getString(R.string.dev_audio_PrivateParking));
        } else if ("MindPersonalBelongings".equals(type)) {
            tvType.setText(getString(R.string.MindPersonalBelongings));
        } else if ("CatchThief".equals(type)) {
            tvType.setText(getString(R.string.CatchThief));
        } else if ("Help".equals(type)) {
            tvType.setText(getString(R.string.Help));
        } else if ("hazardous waste".equals(type)) {
            tvType.setText(getString(R.string.HazardousWaste));
        } else if ("residual waste".equals(type)) {
            tvType.setText(getString(R.string.ResidualWaste));
        } else if ("household food waste".equals(type)) {
            tvType.setText(getString(R.string.HouseholdFoodWaste));
        } else if ("recyclable waste".equals(type)) {
            tvType.setText(getString(R.string.RecyclableWaste));
        } else if ("ClassificationAll".equals(type)) {
            tvType.setText(getString(R.string.ClassificationAll));
        } else if ("classification".equals(type)) {
            tvType.setText(getString(R.string.Classification));
        } else {
            tvType.setText(getString(R.string.dev_audio_custom));
        }
        tvDelay.setText(audioAlarm.Delay + "s");
    }

    /**
     * Registers receiver with mActivity through BroadcastUtils; onDestroy unregisters it through
     * getActivity().
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, filter);
    }

    public int getPosition() {
        return position;
    }

    /**
     * Must be called before initData, which reads position to pick the device.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
    }

    /**
     * 设置是否点头
     *
     * @param isShakingHead
     */
    public void setShakingHead(String isShakingHead) {
        // The value is read only in initView, so setting it after the view exists changes nothing
        // on screen.
        this.isShakingHead = isShakingHead;
    }


    /***
     * 录音
     */
    private class RecordAudioThread extends Thread {
        /**
         * The flag is raised in the constructor, on the creating thread, so it is already true
         * when start() returns and a caller may clear it at any time after.
         */
        public RecordAudioThread() {
            isRecording = true;
        }

        @Override
        public void run() {
            try {
                //新建数据输出流
                DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(audioFile)));
                // Each read fills the short buffer and every short read is written with writeShort
                // as two big-endian bytes, the order DataInputStream reads back in PlayTask.
                int bufferSize = AudioRecord.getMinBufferSize(frequence, channelConfig, audioEncoding);
                // 新建一个AudioRecord类，用于录音
                AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequence, channelConfig, audioEncoding, bufferSize);
                short[] buffer = new short[bufferSize];
                audioRecord.startRecording();// 开始录音
                // 定义循环，根据isRecording的值来判断是否继续录制
                while (isRecording) {
                    int readSize = audioRecord.read(buffer, 0, bufferSize);// 从bufferSize中读取的short数量
                    for (int i = 0; i < readSize; i++)
                        dos.writeShort(buffer[i]);
                }
                // Stopping the recorder and closing the stream flushes the buffered output; any
                // exception is swallowed, so a failed recording leaves only what was written
                // before it.
                audioRecord.stop();
                dos.close();
            } catch (Exception e) {
            }
        }
    }

    /***
     * 播放录音
     */

    class PlayTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
        }

        /**
         * Reads the file back as shorts in chunks of a quarter of AudioTrack's minimum buffer size
         * and streams each chunk to the player, stopping when no bytes remain or isPlaying is
         * cleared.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            isPlaying = true;
            int bufferSize = AudioTrack.getMinBufferSize(frequence, channelConfig, audioEncoding);
            // e.g. a minimum buffer of 1600 gives chunks of 400 shorts.
            short[] buffer = new short[bufferSize / 4];
            try {
                DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(audioFile)));
                LogUtils.w("dev__", "长度：" + dis.available());
                AudioTrack player = new AudioTrack(AudioManager.STREAM_MUSIC, frequence, channelConfig, audioEncoding, bufferSize, AudioTrack.MODE_STREAM);
                player.play();
                while (isPlaying && dis.available() > 0) {
                    int i = 0;
                    while (dis.available() > 0 && i < buffer.length) {
                        buffer[i] = dis.readShort();
                        i++;
                    }
                    player.write(buffer, 0, buffer.length);
                }
                // The player is stopped and the stream closed after the loop; exceptions are
                // swallowed and the task returns null, so onPostExecute has no result to use.
                player.stop();
                dis.close();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

}
