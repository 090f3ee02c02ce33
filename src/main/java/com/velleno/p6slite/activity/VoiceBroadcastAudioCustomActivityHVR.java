/*
 * Lets the user make a custom audio clip and upload it to one device, either by recording from the
 * microphone or by typing text that a remote text-to-speech service turns into speech. In
 * recording mode, devices whose audio_format is "amr" record to a file through MediaRecorder and
 * all others capture through AudioRecorderManager, while a one-second timer ticks the main-thread
 * Handler and stops capture at 10 seconds. In text mode, a token is fetched at setup and then sent
 * with each synthesis request; the token flag and the single pending-request slot let a request
 * made during the fetch run once the token arrives. Audio is either played locally as WAV, or
 * converted to AMR or G.711 µ-law and sent with a text header through cmd902. The device's reply
 * comes back as a broadcast that closes the shared loading dialog, and the 20-second timeout
 * runnable also closes it if no reply arrives.
 */
package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.icu.math.BigDecimal;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.helper.sim.jinrui.JinRuiUtils;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.ALARM_AUDIO;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.EditViewPopupWindows;
import com.velleno.p6slite.popupwindow.VoiceBroadcastPopupWindow;
import com.velleno.p6slite.utils.AudioConverter;
import com.velleno.p6slite.utils.AudioPlayUtil;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.PCM2G711U.G711UCodec;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.utils.audiocontrol.AudioPlayer;
import com.velleno.p6slite.utils.audiocontrol.AudioRecorderManager;
import com.velleno.p6slite.view.widget.RecordAudioViewNVR;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for its own clicks: every view registered in setUpListeners is routed into onClick,
 * which switches on the view id.
 */
public class VoiceBroadcastAudioCustomActivityHVR extends CanBackByBaseActivity implements View.OnClickListener {

    /**
     * Request lines of the device's text command protocol; getByte and getAudioHeader write the
     * same lines inline, and the receiver matches replies by the URL part.
     */
    private static final String PUT_TRANSFER = "PUT /System/TransferRequest";
    private static final String PUT_AUDIO = "PUT /System/AudioAlarmConfig";
    private static final String PUT_CUSTOM_AUDIO = "PUT /System/DeviceCustomFunction";
    /**
     * Device id from the launching intent; it is used to look up dev and to filter broadcast
     * replies to this device.
     */
    private String did;
    /**
     * dev.audio_format decides every format branch here: "amr" (any case) selects the
     * MediaRecorder/AMR path, anything else selects capture and G.711 µ-law.
     */
    private DeviceInfo dev;
    private Button btnUpload;
    private LinearLayout btnPlay, ll_sound_recording, ll_text_to_speech, ll_female_voice, ll_male_voice;
    private RelativeLayout alarm_audio_rl;
    private ImageView ivRecord, iv_male_voice, iv_female_voice;
    private RecordAudioViewNVR view;
    private EditText et_content;
    private TextView tv_text_to_speech, tv_sound_recording, tv_record, tv_time, tv_length;
    private ALARM_AUDIO mAudio;
    /**
     * Sent as ChannelID inside the TransferRequest envelope built by getByte.
     */
    private int curChannel;
    /**
     * Slot index written as Param-Number in the upload header.
     */
    private int position;

    /**
     * Non-null once a non-AMR capture has been started; listen and send treat null as "nothing
     * recorded yet".
     */
    private AudioRecorderManager audioManager;
    private MediaRecorder mRecorder;
    /**
     * The AMR recording; null means no usable recording, and startAudioAfterPermission resets it
     * to null.
     */
    private File audioFile;
    private File fpath;
    /**
     * Seconds elapsed in the current recording, raised by Handler message 1 and reset to 0
     * whenever recording stops.
     */
    private int recordTime = 0;
    private AudioPlayer audioPlayer;
    private Timer progressTimer;
    /**
     * Alias typed in the naming popup, sent as Param-Alias in the header.
     */
    private String name;

    /**
     * Current mode, TAG1 (recording) or TAG2 (text to speech); listen, send and getAudioHeader all
     * branch on it.
     */
    private int tag = 1;
    private final int TAG1 = 1;//声音采集
    private final int TAG2 = 2;//文字转语音
    private Dialog defaultDialog;
    /**
     * TTS token; empty or null makes tts() fetch one before sending.
     */
    String token;
    /**
     * Base64 PCM from the last synthesis made for upload; set to "" on every text edit so cached
     * audio never outlives the text it came from.
     */
    String data;
    /**
     * Base64 WAV from the last synthesis made for listening, cleared on text edits like data.
     */
    private String isListenData;
    MediaPlayer mediaPlayer;
    /**
     * Voice id sent to the TTS service; getAudioHeader maps this exact value to property 0 and any
     * other to 1.
     */
    String property = "chinese_xiaoqi_common";//音色
    /**
     * Length in seconds of the last recording, saved by stopRecordByMedia before recordTime is
     * reset; it throttles replays.
     */
    private int recordTimeTag = 0;
    private long clickTime = -1;//上一次点击声音播放时间
    /**
     * Voice that produced the cached data/isListenData; a cache is reused only while it still
     * equals property.
     */
    private String nowProperty;
    //token重试次数
    private int retryTokenCount = 0;
    /**
     * Handler what code for the request timeout; code 1 is the recording tick.
     */
    private final static int TIME_OUT = 0;
    // 标记是否正在获取token，避免重复调用
    private boolean isGettingToken = false;
    // 标记是否有待处理的TTS请求
    private String pendingTtsJson = null;
    private boolean pendingTtsIsListen = false;

    /**
     * 主线程Handler：处理请求超时和录音计时
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Both message kinds run on the main looper, so the views and recording state change
            // only on the UI thread.
            switch (msg.what) {
                case TIME_OUT:
                    // 安全地关闭对话框
                    if (!isFinishing() && !isActivityDestroyed()) {
                        ToastUtil.showToast(VoiceBroadcastAudioCustomActivityHVR.this, getString(R.string.request_timeout));
                        dismissDialogSafely();
                    }
                    break;
                // Recording tick from progressTimer. Trace: ticks raise recordTime 1, 2 … 10,
                // showing "1s" to "10s"; at 10 the recording is stopped exactly as a user tap
                // would, which caps a clip at 10 seconds.
                case 1:
                    recordTime++;
                    if (recordTime <= 10) {
                        tv_time.setText(recordTime + "s");
                    }
                    if (recordTime >= 10) {
                        // Guards against a tick that is already queued when the user stops by
                        // hand, so stop is not run twice.
                        if (isRecording) {
                            stopRecordByMedia();
                            view.stop();
                            // The timer is cancelled before recordTime is reset so no later tick
                            // counts into the next recording.
                            progressTimer.cancel();
                            recordTime = 0;
                            isRecording = false;
                            tv_record.setText(getResources().getString(R.string.str104));
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Reads did, curChannel, the serialized "obj" and position from the intent, registers the
     * reply receiver, binds views, builds the loading dialog once, and starts the token fetch at
     * once so a later text-to-speech request usually finds a token ready.
     */
    @Override
    public void setUpView() {
        setCommonTitle(R.string.str103);
        did = getIntent().getStringExtra("did");
        dev = FList.getInstance().getDevice(did);
        curChannel = getIntent().getIntExtra("curChannel", 0);
        mAudio = (ALARM_AUDIO) getIntent().getSerializableExtra("obj");
        position = getIntent().getIntExtra("position", 0);
        // Registered before anything can be sent, so no device reply to cmd902 is missed.
        regFilter();
        btnUpload = (Button) findViewById(R.id.alarm_custom_send);
        btnPlay = (LinearLayout) findViewById(R.id.alarm_custom_listen);
        ivRecord = (ImageView) findViewById(R.id.alarm_audio_iv);
        alarm_audio_rl = (RelativeLayout) findViewById(R.id.alarm_audio_rl);
        view = (RecordAudioViewNVR) findViewById(R.id.alarm_audio_record_view);

        tv_sound_recording = (TextView) findViewById(R.id.tv_sound_recording);
        tv_text_to_speech = (TextView) findViewById(R.id.tv_text_to_speech);
        ll_sound_recording = (LinearLayout) findViewById(R.id.ll_sound_recording);
        ll_text_to_speech = (LinearLayout) findViewById(R.id.ll_text_to_speech);
        iv_female_voice = (ImageView) findViewById(R.id.iv_female_voice);
        iv_male_voice = (ImageView) findViewById(R.id.iv_male_voice);
        ll_female_voice = (LinearLayout) findViewById(R.id.ll_female_voice);
        ll_male_voice = (LinearLayout) findViewById(R.id.ll_male_voice);
        tv_record = (TextView) findViewById(R.id.tv_record);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_length = (TextView) findViewById(R.id.tv_length);
        et_content = (EditText) findViewById(R.id.et_content);
        // The dialog is not cancelable, so only dismissDialogSafely (after a reply, failure or
        // timeout) closes it.
        if (defaultDialog == null) {
            defaultDialog = new Dialog(this, R.style.CommonDialogStyle);
            defaultDialog.setContentView(R.layout.dialog_layout);
            defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            defaultDialog.setCancelable(false);
        }

        // Set before the call so a tts() issued during the fetch queues its request instead of
        // starting a second fetch.
        isGettingToken = true;
        getToken();

        setOfflineDid(did);

    }

    /**
     * GETs the token endpoint; a reply must carry a "meta" object whose "success" is "true" and a
     * data part (read through LoginDataUtils.getData) holding "token". A bad meta or empty data
     * retries within the retryTokenCount limit; any other failure ends the fetch. Each final
     * failure clears the token and flag and, if a request was waiting, drops it, closes the dialog
     * and shows a failure toast. Success runs a waiting request.
     */
    public void getToken() {
        // Built from the JinRuiUtils.getStr() prefix plus a fixed host and path.
        String url = JinRuiUtils.getStr() + "erp.vendor.example:8090/UtilERP/device/tts-token";
        EasyHttp.getInstance().getWithRawCallback(url, null, new EasyLoadingCallback(null) {
            @Override
            public void onSuccess(String result) {
                // 在回调开始时就检查Activity状态，避免在Activity销毁后执行
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                String data = "";
                String meta = "";
                try {
                    // If the reply is not JSON, meta stays "" and the JSONObject built from it
                    // below throws, which lands in the outer catch and ends the fetch as a
                    // failure.
                    JSONObject jsonObject = new JSONObject(result);
                    meta = jsonObject.optString("meta");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                data = LoginDataUtils.getData(result);
                JSONObject object = null;
                try {
                    object = new JSONObject(meta);
                    // getString turns a boolean true into "true", so both a string and a boolean
                    // flag pass this test.
                    if (!"true".equals(object.getString("success"))) {
                        // meta success 不为 true，重试
                        if (retryTokenCount < 3) {
                            retryTokenCount++;
                            getToken();
                        } else {
                            token = null;
                            retryTokenCount = 0;
                            isGettingToken = false;
                            // token获取失败，清除待处理的TTS请求
                            if (pendingTtsJson != null) {
                                pendingTtsJson = null;
                                dismissDialogSafely();
                                ToastUtil.showToast(VoiceBroadcastAudioCustomActivityHVR.this, getString(R.string.modify_fail));
                            }
                        }
                        // Returns after scheduling a retry so this failed reply does not go on to
                        // parse a token.
                        return;
                    }
                    if (TextUtils.isEmpty(data)) {
                        // token 为空，重试
                        if (retryTokenCount < 3) {
                            retryTokenCount++;
                            getToken();
                        } else {
                            token = null;
                            retryTokenCount = 0;
                            isGettingToken = false;
                            // token获取失败，清除待处理的TTS请求
                            if (pendingTtsJson != null) {
                                pendingTtsJson = null;
                                dismissDialogSafely();
                                ToastUtil.showToast(VoiceBroadcastAudioCustomActivityHVR.this, getString(R.string.modify_fail));
                            }
                        }
                        return;
                    }
                    //有值
                    final JSONObject jsonObject = new JSONObject(data);
                    try {
                        // getString throws when "token" is absent, which the inner catch treats as
                        // a failed fetch.
                        token = jsonObject.getString("token");
                        isGettingToken = false;
                        retryTokenCount = 0;

                        // token获取成功后，处理待处理的TTS请求
                        if (pendingTtsJson != null) {
                            // The waiting request is copied and the slot cleared before posting,
                            // so it cannot be run a second time by a later callback.
                            final String ttsJson = pendingTtsJson;
                            final boolean ttsIsListen = pendingTtsIsListen;
                            pendingTtsJson = null;

                            // 检查Activity状态，确保安全后再在主线程执行tts调用
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing() && !isActivityDestroyed()) {
                                        // 确保对话框显示并重置超时计时
                                        if (defaultDialog != null && !defaultDialog.isShowing()) {
                                            defaultDialog.show();
                                            mHandler.postDelayed(runnable, 20000);
                                        }
                                        // 执行tts调用
                                        tts(ttsJson, ttsIsListen);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        // getString("token") 异常，说明没有 token
                        e.printStackTrace();
                        token = null;
                        isGettingToken = false;
                        // token获取失败，清除待处理的TTS请求
                        if (pendingTtsJson != null) {
                            pendingTtsJson = null;
                            dismissDialogSafely();
                            ToastUtil.showToast(VoiceBroadcastAudioCustomActivityHVR.this, getString(R.string.modify_fail));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // meta 解析异常
                    token = null;
                    isGettingToken = false;
                    // token获取失败，清除待处理的TTS请求
                    if (pendingTtsJson != null) {
                        pendingTtsJson = null;
                        dismissDialogSafely();
                        ToastUtil.showToast(VoiceBroadcastAudioCustomActivityHVR.this, getString(R.string.modify_fail));
                    }
                    return;
                }
            }

            @Override
            public boolean onFail(int statusCode, String result) {
                // 在回调开始时就检查Activity状态，避免在Activity销毁后执行
                if (isFinishing() || isDestroyed()) {
                    return true;
                }
                // 请求失败，清空 token 和重试次数，避免影响下一次请求
                token = null;
                retryTokenCount = 0;
                isGettingToken = false;
                // token获取失败，清除待处理的TTS请求
                if (pendingTtsJson != null) {
                    pendingTtsJson = null;
                    dismissDialogSafely();
                    ToastUtil.showToast(VoiceBroadcastAudioCustomActivityHVR.this, getString(R.string.modify_fail));
                }
                return true;
            }
        });
    }

    /**
     * With a token it POSTs json to the TTS endpoint, stores the base64 audio from the reply's
     * "result" field in isListenData (listen) or data (upload), and hands on to save. Without a
     * token it parks json in pendingTtsJson and either waits for the fetch already running or
     * starts one; getToken's success path then calls tts() again.
     */
    private void tts(String json, final boolean isListen) {
        // 如果token为空，尝试获取token
        if (TextUtils.isEmpty(token)) {
            // 如果正在获取token，等待获取完成
            if (isGettingToken) {
                // 保存待处理的TTS请求，等token获取成功后再处理
                pendingTtsJson = json;
                pendingTtsIsListen = isListen;
                return;
            }
            // 设置正在获取token标志
            isGettingToken = true;
            // 保存待处理的TTS请求
            pendingTtsJson = json;
            pendingTtsIsListen = isListen;
            // The timeout is counted from the start of the token fetch, so fetch plus synthesis
            // share the 20 seconds.
            if (defaultDialog != null && !defaultDialog.isShowing()) {
                defaultDialog.show();
                // 重新开始超时计时，从token获取开始算
                mHandler.postDelayed(runnable, 20000);
            }
            getToken();
            return;
        }

        final String url = "https://sis-ext.cn-north-4.myhuaweicloud.com/v1/YOUR_PROJECT_ID/tts";
        // The token is handed to postJsonWithRawCallback alongside the JSON body.
        EasyHttp.getInstance().postJsonWithRawCallback(url, json, token, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                // 在回调开始时就检查Activity状态，避免在Activity销毁后执行
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Recorded on every parsed reply so later clicks can tell whether a cached
                    // result matches the chosen voice.
                    nowProperty = property;
                    if (jsonObject.has("result")) {
                        String dataStr = jsonObject.optString("result");
                        if (isListen) {
                            isListenData = LoginDataUtils.getData(dataStr);
                        } else {
                            data = LoginDataUtils.getData(dataStr);
                        }
                        save(isListen);
                    } else {
                        // A reply without "result" is treated as a failed synthesis.
                        dismissDialogSafely();
                        ToastUtil.showToast(VoiceBroadcastAudioCustomActivityHVR.this, getString(R.string.modify_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissDialogSafely();
                    ToastUtil.showToast(VoiceBroadcastAudioCustomActivityHVR.this, getString(R.string.modify_fail));
                }
            }

            @Override
            public boolean onFail(int statusCode, String result) {
                // 在回调开始时就检查Activity状态，避免在Activity销毁后执行
                if (isFinishing() || isActivityDestroyed()) {
                    return true;
                }
                dismissDialogSafely();
                ToastUtil.showToast(VoiceBroadcastAudioCustomActivityHVR.this, getString(R.string.modify_fail));
                return true;
            }
        });

    }


    /**
     * Upload branch: decodes the base64 PCM in data, converts it to AMR via MediaCodec or to G.711
     * µ-law according to dev.audio_format, rejects results whose bytes2kb value is over 120, and
     * sends header plus audio with cmd902, leaving the dialog open for the broadcast reply or the
     * timeout. Listen branch: closes the dialog and plays the WAV in isListenData unless the
     * player is already playing.
     */
    private void save(boolean isListen) {
        try {
            if (!isListen) {

                byte[] buffer;

                if ("amr".equalsIgnoreCase(dev.audio_format)) {
                    buffer = AudioConverter.pcmToAmrByMediaCodec(this, Base64.decode(data.getBytes(), Base64.NO_WRAP));
                } else {
                    G711UCodec g711UCodec = new G711UCodec();
                    buffer = g711UCodec.fromPCM(Base64.decode(data.getBytes(), Base64.NO_WRAP));
                }
                byte[] audio = getByte(buffer);

                // The size check uses the converted audio, not the raw PCM from the service.
                int kb = bytes2kb(buffer.length);

                // Example: a 150000-byte buffer gives bytes2kb = 147, over 120, so it is rejected
                // before any send.
                if (kb > 120) {
                    ToastUtil.showToast(this, getString(R.string.str110));
                    dismissDialogSafely();
                    return;
                }
                // The header's Payload-Length equals buffer.length, since getAudioHeader reads the
                // same array.
                DevicesManage.getInstance().cmd902(did, getAudioHeader(buffer), buffer);
            } else {
                dismissDialogSafely();
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // A tap during playback keeps the current clip playing and starts nothing new.
                    return;
                }
                playWav();
            }

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(this, getString(R.string.modify_fail));
            dismissDialogSafely();
        }
    }

    /**
     * bytes转kb或mb
     */
    public static int bytes2kb(int bytes) {
        BigDecimal filesize = new BigDecimal(bytes);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        // In the BigDecimal rounding constants, mode 0 is ROUND_UP, so any remainder raises the
        // second decimal.
        float returnValue = filesize.divide(megabyte, 2, 0)
                .floatValue();
        if (returnValue > 1)
            return (int) (returnValue);
        BigDecimal kilobyte = new BigDecimal(1024);
        returnValue = filesize.divide(kilobyte, 2, 0)
                .floatValue();
        // Ceil makes any non-empty buffer at least 1; zero bytes give 0.
        return (int) Math.ceil(returnValue);
    }

    @Override
    public void setUpListeners() {
        btnUpload.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        tv_sound_recording.setOnClickListener(this);
        tv_text_to_speech.setOnClickListener(this);
        ll_female_voice.setOnClickListener(this);
        ll_male_voice.setOnClickListener(this);
        alarm_audio_rl.setOnClickListener(this);

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit drops both cached audio results, so the next listen or send synthesizes
                // the new text.
                data = "";
                isListenData = "";
                // The counter shows the raw character count, including spaces that listen and send
                // trim away.
                tv_length.setText("" + s.length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * True between starting and stopping a recording; listen and send do nothing while it is set.
     */
    private boolean isRecording = false;

    /**
     * "amr" devices record mic input as AMR-NB into a fresh temp file; other devices build a new
     * AudioRecorderManager on a background thread, each time, and start capture there.
     */
    private void startRecordByMedia() {
        if (dev == null) {
            return;
        }
        if ("amr".equalsIgnoreCase(dev.audio_format)) {
            this.getFilePath();
            this.mRecorder = new MediaRecorder();
            this.mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            this.mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            this.mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            this.mRecorder.setAudioEncodingBitRate(8);
            this.mRecorder.setOutputFile(this.audioFile.getAbsolutePath());

            try {
                this.mRecorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }

            this.mRecorder.start();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    audioManager = new AudioRecorderManager();
                    audioManager.startCapture(VoiceBroadcastAudioCustomActivityHVR.this);
                }
            }).start();

        }
    }

    /**
     * Picks a subfolder of the app's external files directory when storage is mounted, otherwise
     * the cache directory, and creates a uniquely named .amr file there; if creation fails,
     * audioFile keeps its earlier value.
     */
    private void getFilePath() {
        if (Environment.getExternalStorageState().equals("mounted")) {
            this.fpath = new File(this.getExternalFilesDir((String) null).getAbsolutePath() + "/p6slite/audio/");
            this.fpath.mkdirs();
        } else {
            this.fpath = this.getCacheDir();
        }

        try {
            this.audioFile = File.createTempFile("recording", ".amr", this.fpath);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Saves the clip length before the caller resets recordTime. For AMR, listeners are cleared
     * and stop() is wrapped because MediaRecorder.stop throws when no valid audio was captured;
     * the recorder is released and dropped in every case.
     */
    private void stopRecordByMedia() {
        recordTimeTag = recordTime;
        if ("amr".equalsIgnoreCase(dev.audio_format)) {
            if (this.audioFile != null && this.audioFile.exists()) {
                try {
                    this.mRecorder.setOnErrorListener(null);
                    this.mRecorder.setOnInfoListener(null);
                    this.mRecorder.setPreviewDisplay(null);
                    this.mRecorder.stop();
                } catch (Exception e) {
                }

                this.mRecorder.release();
                this.mRecorder = null;
            }
        } else {
            audioManager.stopCapture();
        }
    }

    /**
     * Builds the CRLF text header for DeviceCustomFunction: the request line, a blank line, then
     * command, slot, alias, voice property and payload length lines, ending in "Content:" and a
     * blank line. Example: position 2, name "door", text mode with the female voice and 4000 bytes
     * gives Param-Number "2", Param-Alias "door", Param-Property "0", Payload-Length "4000".
     */
    private String getAudioHeader(byte[] audio) {
        String tags;
        if (tag == TAG2) {
            int res = "chinese_xiaoqi_common".equals(property) ? 0 : 1;
            tags = "Param-Property:\"" + res + "\"\r\n";
        } else {
            // Recorded clips always carry property 1.
            tags = "Param-Property:\"1\"\r\n";
        }
        String result = "PUT /System/DeviceCustomFunction\r\n\r\n" +
                "Main-Command:\"1\"\r\n" +
                "Assist-Command:\"1\"\r\n" +
                "Param-Number:\"" + position + "\"\r\n" +
                "Param-Alias:\"" + name + "\"\r\n" +
                tags +
                "Payload-Length:\"" + audio.length + "\"\r\n" +
                "Content:\r\n\r\n";
        return result;
    }

    //读取本地的音频数据
    private byte[] getBytesByFile(File file) {
        byte[] buffer = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    @Override
    protected void clickLeft() {
        final CustomDialog customDialog = new CustomDialog(this);
        customDialog.setTitle(getString(R.string.voice_file_not_uploaded));
        customDialog.setShowTitle(true);
        customDialog.setShowContent(false);
        customDialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(CustomDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CustomDialog dialog) {
                finish();
            }
        });
        customDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alarm_audio_rl:
                // 先检查权限（快速路径，如果已授予则立即执行），如果没有授予则显示系统对话框
                if (!PermissionUtils.hasAudioPermission(this)) {
                    setCanJumpMainByPause(false);
                }
                PermissionUtils.checkAudioPermission(this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean allGranted) {
                        if (allGranted) {
                            // Recording toggles only when every requested permission was granted.
                            startAudioAfterPermission();
                        }
                    }
                });
                break;
            case R.id.alarm_custom_listen: {

                // Text mode preview: restarts the 20-second timeout, then replays the cached WAV
                // if it came from the current voice, otherwise requests "wav" synthesis.
                if (tag == TAG2) {
                    final String trim = et_content.getText().toString().trim();
                    if (TextUtils.isEmpty(trim)) {
                        ToastUtil.showToast(this, getString(R.string.str109));
                        return;
                    }
                    mHandler.removeCallbacks(runnable);
                    defaultDialog.show();
                    mHandler.postDelayed(runnable, 20000);

                    // A non-empty isListenData means an earlier tts() success already set
                    // nowProperty, so equals is never called on null here.
                    if (!TextUtils.isEmpty(isListenData) && nowProperty.equals(property)) {
                        save(true);
                    } else {
                        String json = CommonUtils.toJson("wav", trim, property);
                        tts(json, true);
                    }

                    return;
                }

                // AMR preview plays the recorded file; taps during recording or playback are
                // ignored.
                if ("amr".equalsIgnoreCase(dev.audio_format)) {
                    if (isRecording) {
                        return;
                    }

                    if (audioFile == null) {
                        showToast(getResources().getString(R.string.alarm_custom_listen_tips));
                        return;
                    }

                    if (AudioPlayUtil.isPlaying()) {
                        return;
                    }
                    AudioPlayUtil.playSound(this, audioFile.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            AudioPlayUtil.reset();
                        }
                    });
                } else {
                    if (isRecording) {
                        return;
                    }

                    if (audioManager == null) {
                        showToast(getResources().getString(R.string.alarm_custom_listen_tips));
                        return;
                    }

                    // A replay is accepted only after as many whole seconds as the last clip
                    // lasted. Example: recordTimeTag 6; a tap 4000 ms after the last accepted one
                    // gives 4 < 6 and is ignored; at 6000 ms, 6 is not less than 6, so it plays;
                    // 5999 ms truncates to 5.
                    long time = System.currentTimeMillis();
                    if(clickTime != -1) {
                        if((time - clickTime) / 1000 < recordTimeTag) {
                            return;
                        }
                    }

                    clickTime = System.currentTimeMillis();

                    if (audioPlayer == null) {
                        audioPlayer = new AudioPlayer();
                    }
                    audioPlayer.PlayRecord(this);
                }
            }
            break;

            // Checks that something exists to send (text in TTS mode, a finished recording
            // otherwise), then asks for a file name; the actual send happens in the popup
            // callback.
            case R.id.alarm_custom_send: {
                if (tag == TAG2) {
                    String trim = et_content.getText().toString().trim();
                    if (TextUtils.isEmpty(trim)) {
                        ToastUtil.showToast(this, getString(R.string.str109));
                        return;
                    }
                } else {
                    if ("amr".equalsIgnoreCase(dev.audio_format)) {
                        if (isRecording) {
                            return;
                        }

                        if (audioFile == null) {
                            showToast(getResources().getString(R.string.alarm_custom_send_tips));
                            return;
                        }

                    } else {
                        if (isRecording) {
                            return;
                        }

                        if (audioManager == null) {
                            showToast(getResources().getString(R.string.alarm_custom_send_tips));
                            return;
                        }
                    }
                }
                final VoiceBroadcastPopupWindow windows = new VoiceBroadcastPopupWindow(mContext, btnUpload);
                windows.setTitle(getResources().getString(R.string.recording_file_naming));
                windows.setTips(getResources().getString(R.string.file_not_name_not_successfully));
                windows.setHint(getResources().getString(R.string.hint_please_input));
                windows.setInputType(InputType.TYPE_CLASS_TEXT);
                windows.setCallback(new EditViewPopupWindows.OnEditViewCallback() {
                    @Override
                    public void onEditView(String text) {
                        // Blank names are refused; the accepted name is stored untrimmed.
                        if (TextUtils.isEmpty(text.trim())) {
                            showToast(getResources().getString(R.string.voice_file_not_name_not_successfully));
                            return;
                        }
                        name = text;
                        if (tag == TAG2) {
                            String trim = et_content.getText().toString().trim();

                            // 如果有token，直接调用
                            if (!TextUtils.isEmpty(token)) {
                                if (defaultDialog != null && !defaultDialog.isShowing()) {
                                    // 先移除之前的超时回调，避免冲突
                                    mHandler.removeCallbacks(runnable);
                                    defaultDialog.show();
                                    // 重新开始超时计时
                                    mHandler.postDelayed(runnable, 20000);
                                }

                                if (!TextUtils.isEmpty(data) && nowProperty.equals(property)) {
                                    save(false);
                                } else {
                                    String json = CommonUtils.toJson("pcm", trim, property);
                                    tts(json, false);
                                }
                            } else {
                                // 如果token不存在，且没有正在获取token，则去获取
                                if (!isGettingToken) {
                                    // 移除之前的超时回调，避免冲突
                                    if (defaultDialog != null && !defaultDialog.isShowing()) {
                                        mHandler.removeCallbacks(runnable);
                                        defaultDialog.show();
                                        // 重新开始超时计时
                                        mHandler.postDelayed(runnable, 20000);
                                    }

                                    String json = CommonUtils.toJson("pcm", trim, property);
                                    tts(json, false); // 会在token获取成功后自动调用
                                }
                                // 如果正在获取token，什么都不做，等待token获取完成
                            }
                        } else {
                            // AMR: the recorded file is sent as is, limited to 5 * 3072 = 15360
                            // bytes; a 16000-byte file is refused before the dialog opens.
                            if ("amr".equalsIgnoreCase(dev.audio_format)) {
                                byte[] buffer = getBytesByFile(audioFile);

                                if (buffer.length > 5 * 3072) {
                                    ToastUtil.showToast(VoiceBroadcastAudioCustomActivityHVR.this, getString(R.string.alarm_audio_too_large));
                                    return;
                                } else {
                                    mHandler.removeCallbacks(runnable);
                                    defaultDialog.show();
                                    mHandler.postDelayed(runnable, 20000);
                                }

                                DevicesManage.getInstance().
                                        cmd902(did, getAudioHeader(buffer), buffer);
                            } else {
                                // Non-AMR: reads the fixed reverseme.g711u file in the app's files
                                // directory; if it is missing or empty, nothing is sent and no
                                // dialog is shown.
                                String tempPath = getExternalFilesDir(null).getAbsolutePath() + "/p6slite/reverseme.g711u";
                                File file = new File(tempPath);
                                byte[] buffer = getBytesByFile(file);
                                if (buffer != null && buffer.length != 0) {
                                    mHandler.removeCallbacks(runnable);
                                    defaultDialog.show();
                                    mHandler.postDelayed(runnable, 20000);

                                    DevicesManage.getInstance().
                                            cmd902(did, getAudioHeader(buffer), buffer);
                                }
                            }

                        }
                    }
                });
                windows.show(Gravity.CENTER);
            }
            break;

            case R.id.tv_sound_recording:
                // Re-tapping the active mode returns early; switching modes does not clear cached
                // audio or stop a recording.
                if (tag == TAG1) return;
                tag = TAG1;
                ll_sound_recording.setVisibility(View.VISIBLE);
                ll_text_to_speech.setVisibility(View.GONE);
                tv_sound_recording.setBackground(getResources().getDrawable(R.drawable.bg_rounded));
                tv_text_to_speech.setBackground(getResources().getDrawable(R.drawable.text_to_speech_not_check_bg));
                break;

            case R.id.tv_text_to_speech:
                if (tag == TAG2) return;
                tag = TAG2;
                ll_sound_recording.setVisibility(View.GONE);
                ll_text_to_speech.setVisibility(View.VISIBLE);
                tv_sound_recording.setBackground(getResources().getDrawable(R.drawable.sound_recording_not_check_bg));
                tv_text_to_speech.setBackground(getResources().getDrawable(R.drawable.bg_rounded));
                break;

            case R.id.ll_female_voice:
                // Changing the voice leaves the caches in place, but they stop matching
                // nowProperty, so the next listen or send synthesizes again.
                property = "chinese_xiaoqi_common";
                iv_female_voice.setBackground(getResources().getDrawable(R.drawable.permission_select));
                iv_male_voice.setBackground(getResources().getDrawable(R.drawable.permission_select_no));
                break;

            case R.id.ll_male_voice:
                property = "chinese_xiaoyu_common";
                iv_female_voice.setBackground(getResources().getDrawable(R.drawable.permission_select_no));
                iv_male_voice.setBackground(getResources().getDrawable(R.drawable.permission_select));
                break;
            default:
                break;
        }
    }

    /**
     * 权限授予后执行录音操作
     */
    private void startAudioAfterPermission() {
        if (isRecording) {
            if (recordTime < 3) {
                return;
            }
            tv_record.setText(getResources().getString(R.string.str104));
            stopRecordByMedia();
            view.stop();
            progressTimer.cancel();
            if (recordTime < 3) {
                alarm_audio_rl.setBackground(getResources().getDrawable(R.drawable.alarm_audio_bg));
                ivRecord.setVisibility(View.GONE);
                view.resetProgress();
                ToastUtil.showToast(VoiceBroadcastAudioCustomActivityHVR.this, getString(R.string.alarm_audio_tips2));
                //重置校验
                audioFile = null;
            }
            recordTime = 0;
            isRecording = false;
        } else {
            tv_time.setText("0s");
            tv_record.setText(getResources().getString(R.string.str107));
            isRecording = true;
            startRecordByMedia();
            alarm_audio_rl.setBackground(getResources().getDrawable(R.drawable.alarm_audio_bgs));
            ivRecord.setVisibility(View.VISIBLE);
            view.start();
            // A fresh Timer per recording: first tick after 1 s, then every 1 s; the TimerTask
            // runs on the timer's thread and only posts a message to the main-thread Handler.
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }
            }, 1000, 1000);
        }
    }


    /**
     * Writes the decoded WAV to a temp file in the default temp directory and plays it with one
     * reused MediaPlayer; reset() is needed before setDataSource on a player that has played
     * before. Failures are only logged.
     */
    private void playWav() {
        try {
            File tempWav = File.createTempFile("listen", ".wav");
            tempWav.deleteOnExit();
            FileOutputStream fileOutputStream = new FileOutputStream(tempWav);
            fileOutputStream.write(Base64.decode(isListenData.getBytes(), Base64.NO_WRAP));
            fileOutputStream.close();

            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(tempWav.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.start();

        } catch (Exception e) {
            e.toString();
            e.printStackTrace();
        }
    }

    /**
     * Wraps header plus audio in a TransferRequest XML envelope: the request line, XML fields
     * including curChannel, then the Base64 of header+audio inside RequestBody.
     */
    private byte[] getByte(byte[] buffer) {

        String header = "PUT /System/TransferRequest\r\n\r\n" +
                "<TransferRequestInfo>\n" +
                "<RequestID>p2p_android</RequestID>\n" +
                "<ChannelID>" + curChannel + "</ChannelID>\n" +
                "<Method>PUT</Method>\n" +
                "<Url>/System/DeviceCustomFunction</Url>\n" +
                "<RequestBody>";


        String audioHeader = getAudioHeader(buffer);

        byte[] bytesFile = byteMerger(audioHeader.getBytes(), buffer);
        byte[] bytesBase64 = Base64.encode(bytesFile, Base64.NO_WRAP);
        byte[] headBytes = byteMerger(header.getBytes(), bytesBase64);

        String des = "</RequestBody>\n" +
                "</TransferRequestInfo>";
        byte[] desBytes = des.getBytes();

        return byteMerger(headBytes, desBytes);
    }

    /**
     * Concatenates two arrays into a new one, first then second; lengths 3 and 2 give a 5-byte
     * result.
     */
    public static byte[] byteMerger(byte[] bt1, byte[] bt2) {
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_custom_nvr;
    }

    @Override
    public void onBackPressed() {

        // 创建确认提示框
        final CustomDialog customDialog = new CustomDialog(this);
        customDialog.setTitle(getString(R.string.voice_file_not_uploaded));
        customDialog.setShowTitle(true);
        customDialog.setShowContent(false);
        customDialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(CustomDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CustomDialog dialog) {
                finish();
            }
        });
        customDialog.show();
    }

    /**
     * Handles device replies for this did only. A reply wrapped in "TransferReponseInfo" (spelled
     * that way in the match) is unwrapped and checked for AudioAlarmConfig; a plain ResponseStatus
     * is checked for DeviceCustomFunction. Status "0" for the matching URL closes the dialog, sets
     * RESULT_OK and finishes; another status shows an upload failure. Replies for other URLs
     * report only failures.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP": {
                    String http = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");
                    if (deviceId != null && deviceId.equals(did)) {
                        LogUtils.w("dev_", http);
                        // An invalid reply shows the unsupported toast, but parsing below still
                        // goes on.
                        if (!HttpUtils.checkInvalid(http)) {
                            dismissDialogSafely();
                            ToastUtil.showToast(VoiceBroadcastAudioCustomActivityHVR.this, getString(R.string.mirror_toast_unsupport));
                        }
                        String s = HttpUtils.getResponseXML(http);
                        String xmlInfo = HttpUtils.getHttpXmlInfo(s);
                        if (xmlInfo != null) {
                            if (xmlInfo.contains("TransferReponseInfo")) {
                                String rs = XmlUtils.parseTransfer(s);
                                xmlInfo = HttpUtils.getHttpXmlInfo(rs);
                                if (xmlInfo.contains("ResponseStatus")) {
                                    RESPONSESTATUS rs_ = XmlUtils.parseResponse(rs);
                                    if (rs_.requestURL.contains("/System/AudioAlarmConfig")) {
                                        // 安全地关闭对话框
                                        dismissDialogSafely();
                                        if ("0".equals(rs_.statusCode)) {
                                            ToastUtil.showToast(VoiceBroadcastAudioCustomActivityHVR.this, getString(R.string.uploaded_successfully));

                                            Intent mintent = new Intent();
                                            VoiceBroadcastAudioCustomActivityHVR.this.setResult(RESULT_OK, mintent);
                                            finish();
                                        } else {
                                            ToastUtil.showToast(VoiceBroadcastAudioCustomActivityHVR.this, getString(R.string.uploaded_fail));
                                        }
                                    } else {
                                        if (!"0".equals(rs_.statusCode)) {
                                            // 安全地关闭对话框
                                            dismissDialogSafely();
                                            ToastUtil.showToast(VoiceBroadcastAudioCustomActivityHVR.this, getString(R.string.uploaded_fail));
                                        }
                                    }
                                }
                            } else {
                                if (xmlInfo.contains("ResponseStatus")) {
                                    RESPONSESTATUS rs_ = XmlUtils.parseResponse(s);
                                    if (rs_.requestURL.contains("/System/DeviceCustomFunction")) {
                                        // 安全地关闭对话框
                                        dismissDialogSafely();
                                        if ("0".equals(rs_.statusCode)) {
                                            ToastUtil.showToast(VoiceBroadcastAudioCustomActivityHVR.this, getString(R.string.uploaded_successfully));

                                            Intent mintent = new Intent();
                                            VoiceBroadcastAudioCustomActivityHVR.this.setResult(RESULT_OK, mintent);
                                            finish();
                                        } else {
                                            ToastUtil.showToast(VoiceBroadcastAudioCustomActivityHVR.this, getString(R.string.uploaded_fail));
                                        }
                                    } else {
                                        if (!"0".equals(rs_.statusCode)) {
                                            // 安全地关闭对话框
                                            dismissDialogSafely();
                                            ToastUtil.showToast(VoiceBroadcastAudioCustomActivityHVR.this, getString(R.string.uploaded_fail));
                                        }
                                    }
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
     * The filter covers the single action handled by receiver.
     */
    private void regFilter() {
        IntentFilter Filter = new IntentFilter();
        Filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, Filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        // AudioPlayUtil is stopped only when an AMR recording file exists, the only case in which
        // this screen plays through it.
        if (audioFile != null) {
            AudioPlayUtil.stop();
        }

        if (audioPlayer != null) {
            audioPlayer.stopPlay();
        }

        // 清理所有Handler消息，避免在Activity销毁后执行
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        // 确保在Activity销毁时关闭Dialog
        dismissDialogSafely();
    }

    /**
     * 检查Activity是否已销毁
     */
    private boolean isActivityDestroyed() {
        return isDestroyed();
    }

    /**
     * 安全地关闭Dialog，检查Activity状态
     */
    private void dismissDialogSafely() {
        if (defaultDialog != null) {
            try {
                if (!isFinishing() && !isActivityDestroyed() && defaultDialog.isShowing()) {
                    defaultDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The 20-second request timeout posted alongside each dialog show; it fires TIME_OUT only if
     * the dialog is still showing, so a request already answered raises no timeout toast.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // 安全地发送超时消息
            if (!isFinishing() && !isActivityDestroyed() && defaultDialog != null && defaultDialog.isShowing()) {
                mHandler.sendEmptyMessage(TIME_OUT);
            }
        }
    };
}
