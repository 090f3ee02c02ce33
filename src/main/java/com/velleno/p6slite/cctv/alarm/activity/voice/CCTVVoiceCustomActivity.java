/*
 * Lets the user build a custom voice clip for a device, either by recording from the microphone or
 * by turning typed text into speech through a cloud text-to-speech service, then play it back and
 * upload it under a chosen name. Recorded or synthesized audio becomes AMR or G711UCodec bytes,
 * depending on the device's audio_format. It is sent with DevicesManage.cmd902 behind a text
 * header, or with cmd902ForImg inside a TransferRequest body. One loading dialog with a 20-second
 * timeout stays up until a broadcast brings the device's reply, and a zero status finishes the
 * activity with RESULT_OK.
 */
package com.velleno.p6slite.cctv.alarm.activity.voice;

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
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.helper.sim.jinrui.JinRuiUtils;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.model.DeviceInfo;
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

public class CCTVVoiceCustomActivity extends CanBackByBaseActivity implements View.OnClickListener {
    private static final String PUT_AUDIO = "PUT /System/AudioAlarmConfig";
    /**
     * Request line that getAudioHeader puts at the top of every upload header, and the URL the
     * broadcast receiver matches to recognise the reply to an upload.
     */
    private static final String PUT_CUSTOM_AUDIO = "PUT /System/DeviceCustomFunction";
    private static final String PUT_TRANSFER = "PUT /System/TransferRequest";
    /**
     * Message code that the timeout runnable sends to mHandler; code 1 on the same handler is the
     * once-a-second recording tick.
     */
    private static final int TIME_OUT = 0;
    private LinearLayout ll_sound_recording, ll_text_to_speech, ll_female_voice, ll_male_voice;
    private TextView tv_sound_recording, tv_text_to_speech;
    private ImageView iv_female_voice, iv_male_voice;
    private TextView tv_record, tv_time, tv_length;
    private EditText et_content;
    private MediaRecorder mRecorder;
    private Timer progressTimer;
    private File audioFile;
    private File fpath;
    private RelativeLayout alarm_audio_rl;
    private LinearLayout btnPlay;
    private Button btnUpload;
    private ImageView ivRecord;
    private RecordAudioViewNVR view;
    private AudioRecorderManager audioManager;
    private AudioPlayer audioPlayer;
    private String did;
    private DeviceInfo dev;
    /**
     * Zero-based channel index written into the ChannelID element of the transfer wrapper.
     */
    private int curChannel;
    /**
     * Seconds elapsed in the current recording, raised by each tick message and set back to 0
     * whenever recording stops.
     */
    private int recordTime = 0;
    /**
     * Current input mode: TAG1 shows the recording panel and TAG2 shows the text-to-speech panel,
     * and both listen and send branch on it.
     */
    private int tag = 1;
    private final int TAG1 = 1;
    private final int TAG2 = 2;
    /**
     * Voice name put into every TTS request; the female and male voice rows overwrite it, and
     * getAudioHeader turns it into the Param-Property header value.
     */
    String property = "chinese_xiaoqi_common";
    /**
     * Length in seconds of the last finished recording; non-AMR playback uses it to ignore clicks
     * until that much time has passed.
     */
    private int recordTimeTag = 0;
    /**
     * Time of the last accepted non-AMR playback click, or -1 when nothing has been played yet.
     */
    private long clickTime = -1;
    /**
     * Value sent as Assist-Command in the upload header, taken from the intent with a default of
     * 1.
     */
    private int assist = 1;
    /**
     * Alias typed into the naming popup; it is sent as Param-Alias when isTransfer is set.
     */
    private String name;
    /**
     * When true, uploads are wrapped by getByte and sent with cmd902ForImg, and the header also
     * carries number, alias and property fields.
     */
    private boolean isTransfer = false;
    private int retryTokenCount = 0;  // 重试token的次数
    /**
     * Non-cancelable loading dialog shared by TTS and uploads; it closes on a device reply, a
     * failure, or the 20-second timeout runnable.
     */
    private Dialog defaultDialog;
    /**
     * Sent as Param-Number in the transfer header; it defaults to 0 when the intent has no value.
     */
    private int position;
    private boolean isGettingToken = false;  // 是否正在获取token
    /**
     * Together with pendingTtsIsListen this is a single-slot queue: a new request made while a
     * token is being fetched replaces the older one, so only the latest request runs.
     */
    private String pendingTtsJson = null;  // 等待执行的TTS请求
    private boolean pendingTtsIsListen = false;  // 等待执行的TTS请求是否是试听

    private void initTitle() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.custom_tip_voice), getResources().getColor(R.color.color_passenger_flow_tv), 18);
    }

    @Override
    public void setUpView() {
        initTitle();
        did = getIntent().getStringExtra("did");
        dev = FList.getInstance().getDevice(did);
        // The intent channel is one-based; for example channel 1 becomes index 0, a missing extra
        // defaults to 1 and also gives 0, and 0 would give -1, which the next line raises to 0.
        curChannel = getIntent().getIntExtra("channel", 1) - 1;
        if (curChannel < 0) curChannel = 0;
        position = getIntent().getIntExtra("position", 0);
        assist = getIntent().getIntExtra("assist", 1);
        isTransfer = getIntent().getBooleanExtra("isTransfer", false);
        // Registered before any upload can start, so that the device's reply to the first upload
        // is not missed.
        regFilter();
        btnUpload = findViewById(R.id.alarm_custom_send);
        btnPlay = findViewById(R.id.alarm_custom_listen);
        ivRecord = findViewById(R.id.alarm_audio_iv);
        alarm_audio_rl = findViewById(R.id.alarm_audio_rl);
        view = findViewById(R.id.alarm_audio_record_view);
        tv_sound_recording = findViewById(R.id.tv_sound_recording);
        tv_text_to_speech = findViewById(R.id.tv_text_to_speech);
        ll_sound_recording = findViewById(R.id.ll_sound_recording);
        ll_text_to_speech = findViewById(R.id.ll_text_to_speech);
        iv_female_voice = findViewById(R.id.iv_female_voice);
        iv_male_voice = findViewById(R.id.iv_male_voice);
        ll_female_voice = findViewById(R.id.ll_female_voice);
        ll_male_voice =  findViewById(R.id.ll_male_voice);
        tv_record = findViewById(R.id.tv_record);
        tv_time = findViewById(R.id.tv_time);
        tv_length = findViewById(R.id.tv_length);
        et_content = findViewById(R.id.et_content);
        // The dialog is built only once and then reused by every later show and dismiss.
        if (defaultDialog == null) {
            defaultDialog = new Dialog(this, R.style.CommonDialogStyle);
            defaultDialog.setContentView(R.layout.dialog_layout);
            defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            defaultDialog.setCancelable(false);
        }
        // The token is fetched as soon as the screen opens, so the first TTS request usually finds
        // it ready; the flag is set before the call so that an early tts() queues its request
        // instead of starting a second fetch.
        isGettingToken = true;  // 标记开始获取token
        getToken();
        setOfflineDid(did);
    }


    /**
     * Access token for the TTS endpoint; while it is null or empty, tts() must fetch a token first
     * and keeps the request pending.
     */
    String token;

    /**
     * Fetches a TTS token and then runs any pending TTS request. On a failed "meta.success" it
     * calls itself again, at most three times, and every failure path clears the pending request,
     * closes the dialog and shows a failure toast.
     */
    public void getToken() {
        String url = JinRuiUtils.getStr() + "erp.example:8090/UtilERP/device/tts-token";
        EasyHttp.getInstance().getWithRawCallback(url, null, new EasyLoadingCallback(null) {
            @Override
            public boolean onFail(int errorCode, String errorInfo) {
                // 如果Activity已销毁，不处理数据
                if (isFinishing() || isDestroyed()) {
                    return true;
                }
                // A network failure ends the fetch at once with no retry, and the retry counter
                // goes back to 0 for the next fetch.
                token = null;
                retryTokenCount = 0;  // 重置重试次数
                isGettingToken = false;  // 标记获取token结束
                // 如果有等待的TTS请求，结束处理
                if (pendingTtsJson != null) {
                    pendingTtsJson = null;
                    dismissDialogSafely();
                    ToastUtil.showToast(CCTVVoiceCustomActivity.this, CCTVVoiceCustomActivity.this.getString(R.string.modify_fail));
                }
                return true;
            }

            @Override
            public void onSuccess(String raw) {
                // 如果Activity已销毁，不处理数据
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // If the raw reply is not JSON, responseCodes stays empty, and parsing that empty
                // text below throws a JSONException, which the outer catch turns into a token
                // failure.
                String responseCodes = "";
                try {
                    JSONObject jsonObject = new JSONObject(raw);
                    responseCodes = jsonObject.optString("meta");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The payload comes from LoginDataUtils.getData; the token is read from the JSON
                // object built from that payload.
                String data = LoginDataUtils.getData(raw);
                try {
                    JSONObject jsonObject = new JSONObject(responseCodes);
                    String success = jsonObject.getString("success");
                    // getString turns a JSON boolean true into the text "true", so both a boolean
                    // and a string "true" in meta are accepted; an empty payload is handled as a
                    // failure and retried.
                    if ("true".equals(success) && !TextUtils.isEmpty(data)) {
                        JSONObject jsonObject1 = new JSONObject(data);
                        try {
                            token = jsonObject1.getString("token");
                            isGettingToken = false;  // 标记获取token成功
                            retryTokenCount = 0;  // 重置重试次数
                            // 如果有等待的TTS请求，现在执行它
                            if (pendingTtsJson != null) {
                                // The pending request is copied and the slot cleared before
                                // posting; since the token is already set, any later tts() call
                                // goes straight to the endpoint instead of queuing.
                                String jsonToProcess = pendingTtsJson;
                                boolean isListenToProcess = pendingTtsIsListen;
                                pendingTtsJson = null;
                                
                                // 确保在主线程中执行，并检查activity状态
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 再次检查Activity状态
                                        if (!isFinishing() && !isActivityDestroyed()) {
                                            if (defaultDialog != null && !defaultDialog.isShowing()) {
                                                defaultDialog.show();
                                                // The timeout is started only when this branch shows
                                                // the dialog; if the dialog is already showing, the
                                                // timeout posted when it was shown keeps running.
                                                mHandler.postDelayed(runnable, 20 * 1000);
                                            }
                                            tts(jsonToProcess, isListenToProcess);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            token = null;
                            isGettingToken = false;  // 标记获取token失败
                            // 如果有等待的TTS请求，结束处理
                            if (pendingTtsJson != null) {
                                pendingTtsJson = null;
                                dismissDialogSafely();
                                ToastUtil.showToast(CCTVVoiceCustomActivity.this, CCTVVoiceCustomActivity.this.getString(R.string.modify_fail));
                            }
                        }
                    } else {
                        // token获取失败，检查是否还有重试次数（最多重试3次）
                        if (retryTokenCount < 3) {
                            // The counter runs from 0 up to 3, so one fetch makes at most four
                            // requests in all before giving up.
                            retryTokenCount++;
                            getToken();
                        } else {
                            token = null;
                            // Reset so that a later fetch started by tts() gets its full three
                            // retries again.
                            retryTokenCount = 0;
                            isGettingToken = false;  // 标记获取token失败
                            // 如果有等待的TTS请求，结束处理
                            if (pendingTtsJson != null) {
                                pendingTtsJson = null;
                                dismissDialogSafely();
                                ToastUtil.showToast(CCTVVoiceCustomActivity.this, CCTVVoiceCustomActivity.this.getString(R.string.modify_fail));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when meta or the payload is not valid JSON, or when "success" is
                    // missing; it ends the fetch with no retry.
                    token = null;
                    isGettingToken = false;  // 标记获取token失败
                    // 如果有等待的TTS请求，结束处理
                    if (pendingTtsJson != null) {
                        pendingTtsJson = null;
                        dismissDialogSafely();
                        ToastUtil.showToast(CCTVVoiceCustomActivity.this, CCTVVoiceCustomActivity.this.getString(R.string.modify_fail));
                    }
                }
            }
        });
    }

    /**
     * Synthesizes speech from a ready-made JSON request. Without a token it parks the request and
     * fetches one, or just replaces the parked request if a fetch is running. With a token it
     * posts the request and hands the decoded audio to save(): WAV for listening when isListen is
     * true, PCM for uploading otherwise.
     */
    private void tts(String jsonStr, final boolean isListen) {
        // 如果token为空，先保存TTS请求，然后获取token
        if (TextUtils.isEmpty(token)) {
            // 如果正在获取token，直接更新pending请求（保留最新的），不重置dialog和重新获取token
            if (isGettingToken) {
                pendingTtsJson = jsonStr;
                pendingTtsIsListen = isListen;
                return;
            }
            // 标记开始获取token
            isGettingToken = true;
            pendingTtsJson = jsonStr;
            pendingTtsIsListen = isListen;
            // 显示dialog并开始20秒倒计时
            if (defaultDialog != null && !defaultDialog.isShowing()) {
                defaultDialog.show();
                // The timeout is only started when this call shows the dialog, so a dialog that is
                // already open does not get a second timer.
                mHandler.postDelayed(runnable, 20 * 1000);
            }
            getToken();
            return;
        }
        // The token is passed as the third argument; the reply is read in onSuccess only while the
        // activity is alive.
        EasyHttp.getInstance().postJsonWithRawCallback("https://sis-ext.cn-north-4.myhuaweicloud.com/v1/YOUR_PROJECT_ID/tts", jsonStr, token, new EasyCallBack() {
            @Override
            public void onSuccess(String raw) {
                // 如果Activity已销毁，不处理数据
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(raw);
                    // Records which voice produced this result, so listen and send reuse the
                    // cached audio only while property still matches it.
                    nowProperty = property;
                    if (!jsonObject.has("result")) {
                        dismissDialogSafely();
                        ToastUtil.showToast(CCTVVoiceCustomActivity.this, CCTVVoiceCustomActivity.this.getString(R.string.modify_fail));
                    } else {
                        // Listening audio and upload audio are cached in separate fields, so a
                        // listen result is never sent to the device; the text watcher clears both
                        // when the text changes.
                        String result = jsonObject.optString("result");
                        if (isListen) {
                            isListenData = LoginDataUtils.getData(result);
                        } else {
                            data = LoginDataUtils.getData(result);
                        }
                        // save() closes the dialog on a listen, but after an upload it leaves the
                        // dialog up until the device replies or the timeout fires.
                        save(isListen);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissDialogSafely();
                    ToastUtil.showToast(CCTVVoiceCustomActivity.this, CCTVVoiceCustomActivity.this.getString(R.string.modify_fail));
                }
            }

            @Override
            public boolean onFail(int errorCode, String errorInfo) {
                // 如果Activity已销毁，不处理错误
                if (isFinishing() || isActivityDestroyed()) {
                    return true;
                }
                dismissDialogSafely();
                ToastUtil.showToast(CCTVVoiceCustomActivity.this, CCTVVoiceCustomActivity.this.getString(R.string.modify_fail));
                return true;
            }
        });
    }

    String data;
    private String isListenData;

    /**
     * Plays the cached WAV when isListen is true. Otherwise it Base64-decodes the PCM in data,
     * encodes it for the device's audio_format, checks the size and uploads it. Any exception,
     * including a null dev or data, ends in the failure toast and a closed dialog.
     */
    private void save(boolean isListen) {
        try {
            if (isListen) {
                //播放音频
                dismissDialogSafely();
                // A listen request that arrives while the previous clip is still playing is
                // ignored, and the clip is not restarted.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    return;
                }
                playWav();
            } else {
                byte[] finalAudio = null;
                // Devices whose audio_format is "amr" (any letter case) get AMR from
                // AudioConverter; every other format goes through G711UCodec.fromPCM.
                if ("amr".equalsIgnoreCase(dev.audio_format)) {
                    finalAudio = AudioConverter.pcmToAmrByMediaCodec(CCTVVoiceCustomActivity.this, Base64.decode(data.getBytes(), Base64.NO_WRAP));
                } else {
                    G711UCodec jni = new G711UCodec();
                    finalAudio = jni.fromPCM(Base64.decode(data.getBytes(), Base64.NO_WRAP));
                }
                // bytes2kb gives kilobytes rounded up for payloads up to about 1 MB; for example
                // 130,000 bytes gives 127 and is rejected, while 100,000 bytes gives 98 and is
                // sent.
                if (bytes2kb(finalAudio.length) > 120) {
                    ToastUtil.showToast(CCTVVoiceCustomActivity.this, getString(R.string.str110));
                    dismissDialogSafely();
                    return;
                }
                // Transfer mode sends the whole wrapped request built by getByte; otherwise the
                // header and raw audio go to cmd902 as separate arguments.
                if (isTransfer) {
                    byte[] b = getByte(finalAudio);
                    DevicesManage.getInstance().cmd902ForImg(did, b);
                } else {
                    String head = getAudioHeader(finalAudio);
                    DevicesManage.getInstance().cmd902(did, head, finalAudio);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(CCTVVoiceCustomActivity.this, CCTVVoiceCustomActivity.this.getString(R.string.modify_fail));
            dismissDialogSafely();
        }
    }

    /**
     * Converts a byte count into a rounded-up size. It first divides by 1,048,576 to two decimals,
     * rounding up; if that is above 1 it returns the whole megabytes, so 2,097,152 bytes gives 2.
     * Otherwise it divides by 1024 and takes the ceiling, so 10,000 bytes gives 9.77 and then 10.
     */
    public static int bytes2kb(int bytes) {
        BigDecimal filesize = new BigDecimal(bytes);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP).floatValue();
        // The cast drops the fraction, so 1,200,000 bytes, which is 1.15 here, comes back as 1.
        if (returnValue > 1)
            return (int) returnValue;
        BigDecimal kilobyte = new BigDecimal(1024);
        returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP).floatValue();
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
        // Any edit makes the cached TTS audio stale, so both caches are emptied and the next
        // listen or send synthesizes again; the counter shows the raw length, with spaces counted.
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                data = "";
                isListenData = "";
                tv_length.setText(s.length() + "");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Starts capture in the device's format. For AMR devices MediaRecorder writes AMR-NB to a new
     * temp file from getFilePath; other devices use AudioRecorderManager on a background thread.
     * Listen and send later check audioFile or audioManager to tell whether a recording exists.
     */
    private void startRecordByMedia() {
        if (dev == null) return;
        if ("amr".equalsIgnoreCase(dev.audio_format)) {
            getFilePath();
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);//设置录音来源
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB); //输出文件格式
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); //设置音频编码方式
            mRecorder.setAudioEncodingBitRate(8);  //设置编码比特率
            mRecorder.setOutputFile(audioFile.getAbsolutePath());//设置输出文件的路径
            // A failed prepare is only logged, and start() is still called on the same recorder.
            try {
                mRecorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mRecorder.start();//开始录音
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // audioManager is assigned on this background thread, not on the main thread,
                    // and stays set after stopping, so later playback and upload can use the
                    // capture.
                    audioManager = new AudioRecorderManager();
                    audioManager.startCapture(CCTVVoiceCustomActivity.this);
                }
            }).start();
        }
    }

    /**
     * Picks the folder for AMR recordings: a p6slite/audio folder in the app's external files dir
     * when storage is mounted, otherwise the cache dir. It then creates a temp file there with a
     * unique name ending in .amr.
     */
    private void getFilePath() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 使用getExternalFilesDir获得目录，当程序被卸载的时候SD卡上相应的files目录会被清空
            fpath = new File(getExternalFilesDir(null).getAbsolutePath() + "/p6slite/audio/");
            fpath.mkdirs();// 创建文件夹
        } else {
            // 获取不到SD卡，使用私有目录
            fpath = getCacheDir();
        }
        // 创建临时录音文件
        try {
            // If creating the file fails, audioFile keeps whatever it held before, which may be
            // null.
            audioFile = File.createTempFile("recording", ".amr", fpath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the active capture and saves its length in recordTimeTag first, because callers set
     * recordTime back to 0 right after this returns.
     */
    private void stopRecordByMedia() {
        recordTimeTag = recordTime;
        if ("amr".equalsIgnoreCase(dev.audio_format)) {
            // The recorder is stopped and released only when the AMR file exists; release then
            // clears mRecorder for the next recording.
            if (audioFile != null && audioFile.exists()) {
                try {
                    // Listeners are removed before stop so that no error or info callback fires
                    // while the recorder is being torn down.
                    mRecorder.setOnErrorListener(null);
                    mRecorder.setOnInfoListener(null);
                    mRecorder.setPreviewDisplay(null);
                    mRecorder.stop();
                } catch (Exception igone) {
                    // 停止失败时忽略，继续释放录音器
                }
                mRecorder.release();
                mRecorder = null;
            }
        } else {
            audioManager.stopCapture();
        }
    }


    /**
     * Builds the text header that goes in front of the audio bytes; Payload-Length is the encoded
     * audio length in bytes. Transfer mode adds Param-Number, Param-Alias and Param-Property
     * between Assist-Command and Payload-Length.
     */
    private String getAudioHeader(byte[] bytes) {
        String head = "";
        // This local shadows the voice field, which is read below through
        // CCTVVoiceCustomActivity.this.property.
        String property = "";
        // In TTS mode the value is "0" for the female voice name and "1" for any other voice;
        // recorded audio is always sent as "1".
        if (tag == TAG2) {
            property = "Param-Property:" + "\"" + (!"chinese_xiaoqi_common".equals(CCTVVoiceCustomActivity.this.property) ? 1 : 0) + "\"" + "\r\n";
        } else {
            property = "Param-Property:" + "\"" + 1 + "\"" + "\r\n";
        }
        FList.getInstance().getDeviceInfoById(did);
        if (isTransfer) {
            head = PUT_CUSTOM_AUDIO + "\r\n" + "\r\n" + "Main-Command:" + "\"1\"" + "\r\n" + "Assist-Command:" + "\"" + assist + "\"" + "\r\n" + "Param-Number:" + "\"" + position + "\"" + "\r\n" + "Param-Alias:" + "\"" + name + "\"" + "\r\n" + property + "Payload-Length:" + "\"" + bytes.length + "\"" + "\r\n" + "Content:" + "\r\n" + "\r\n";
        } else {
            // Without transfer, only the command, assist and length fields are sent, so name,
            // position and the voice are left out.
            head = PUT_CUSTOM_AUDIO + "\r\n" + "\r\n" + "Main-Command:" + "\"1\"" + "\r\n" + "Assist-Command:" + "\"" + assist + "\"" + "\r\n" + "Payload-Length:" + "\"" + bytes.length + "\"" + "\r\n" + "Content:" + "\r\n" + "\r\n";
        }
        LogUtils.e("audio_", "head:" + head);
        return head;
    }

    /**
     * Reads a whole file in 1000-byte chunks. It returns null when the file can't be opened or
     * read, and callers must handle that.
     */
    private byte[] getBytesByFile(File file) {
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
            return bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The title-bar back button asks for confirmation before leaving; confirming finishes without
     * setting a result, so the caller gets the default result.
     */
    @Override
    protected void clickLeft() {
        CustomDialog mCustomDialog = new CustomDialog(this);
        mCustomDialog.setTitle(this.getString(R.string.voice_file_not_uploaded));
        mCustomDialog.setShowTitle(true);
        mCustomDialog.setShowContent(false);
        mCustomDialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(CustomDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CustomDialog dialog) {
                finish();
            }
        });
        mCustomDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            // Tapping the record area asks for microphone permission, and only a granted result
            // starts or stops recording.
            case R.id.alarm_audio_rl:
                if (!PermissionUtils.hasAudioPermission(this)) {
                    setCanJumpMainByPause(false);
                }
                PermissionUtils.checkAudioPermission(this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        if (granted) {
                            startAudioAfterPermission();
                        }
                    }
                });
                break;
            case R.id.alarm_custom_listen:
                // TTS listen: the text must not be empty. A first tap with no token shows the
                // dialog and queues a WAV request; a tap while the token is still being fetched
                // does nothing.
                if (tag == TAG2) {
                    String content = et_content.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtil.showToast(CCTVVoiceCustomActivity.this, CCTVVoiceCustomActivity.this.getString(R.string.str109));
                        return;
                    }
                    // 如果正在获取token，不重复请求，不重置dialog
                    if (TextUtils.isEmpty(token)) {
                        if (isGettingToken) {
                            // 正在获取token，不执行任何操作，dialog已经在显示了
                            return;
                        }
                        // 没有token且未在获取，需要获取token
                        if (defaultDialog != null && !defaultDialog.isShowing()) {
                            // Removing the runnable before posting it again keeps at most one
                            // 20-second timeout pending from this path.
                            mHandler.removeCallbacks(runnable);
                            defaultDialog.show();
                            mHandler.postDelayed(runnable, 20 * 1000);
                        }
                        // 要调用上面tts里面的getoken方法，将jsonStr传过去，当获取到token的时候
                        String templateJson = CommonUtils.toJson("wav", content, property);
                        tts(templateJson, true);
                        return;
                    }
                    if (defaultDialog != null && !defaultDialog.isShowing()) {
                        mHandler.removeCallbacks(runnable);
                        defaultDialog.show();
                        mHandler.postDelayed(runnable, 20 * 1000);
                    }
                    // nowProperty is set by every TTS success that fills isListenData, so cached
                    // audio is replayed only when it was made with the current voice; otherwise a
                    // new WAV is requested.
                    if (!TextUtils.isEmpty(isListenData) && (nowProperty.equals(property))) {
                        save(true);
                    } else {
                        //调用生成音频接口
                        String templateJson = CommonUtils.toJson("wav", content, property);
                        tts(templateJson, true);
                    }
                } else {
                    // Recording-mode listen is blocked while recording and when nothing has been
                    // recorded; AMR clips play from the file, and overlapping playback is skipped.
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
                        if (null == audioManager) {
                            showToast(getResources().getString(R.string.alarm_custom_listen_tips));
                            return;
                        }
                        long now = System.currentTimeMillis();
                        // Integer seconds since the last accepted click must reach the last
                        // recording's length; for example, after a 6-second recording, clicks
                        // within 6 seconds of the previous play are ignored.
                        if (clickTime == -1 || (now - clickTime) / 1000 >= recordTimeTag) {
                            clickTime = System.currentTimeMillis();
                            if (audioPlayer == null) {
                                audioPlayer = new AudioPlayer();
                            }
                            audioPlayer.PlayRecord(this);
                        }
                    }
                }
                break;
            // Send first checks that there is something to upload (text in TTS mode, a finished
            // recording otherwise) and then asks for a name in a popup; the upload itself runs in
            // the popup callback.
            case R.id.alarm_custom_send:
                if (tag == TAG2) {
                    String content = et_content.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtil.showToast(CCTVVoiceCustomActivity.this, CCTVVoiceCustomActivity.this.getString(R.string.str109));
                        return;
                    }
                } else {
                    if ("amr".equalsIgnoreCase(dev.audio_format)) {
                        if (isRecording) {
                            return;
                        }
                        if (null == audioFile) {
                            showToast(getResources().getString(R.string.alarm_custom_send_tips));
                            return;
                        }
                    } else {
                        if (isRecording) {
                            return;
                        }
                        if (null == audioManager) {
                            showToast(getResources().getString(R.string.alarm_custom_send_tips));
                            return;
                        }
                    }
                }
                VoiceBroadcastPopupWindow popupWindow = new VoiceBroadcastPopupWindow(mContext, btnUpload);
                popupWindow.setTitle(getResources().getString(R.string.recording_file_naming));
                popupWindow.setTips(getResources().getString(R.string.file_not_name_not_successfully));
                popupWindow.setHint(getResources().getString(R.string.hint_please_input));
                popupWindow.setInputType(InputType.TYPE_CLASS_TEXT);
                popupWindow.setCallback(new EditViewPopupWindows.OnEditViewCallback() {
                    @Override
                    public void onEditView(String name) {
                        // A blank name cancels the upload with a toast; the name is kept
                        // unchanged, not trimmed, for Param-Alias.
                        if (TextUtils.isEmpty(name.trim())) {
                            showToast(getResources().getString(R.string.voice_file_not_name_not_successfully));
                            return;
                        } else {
                            CCTVVoiceCustomActivity.this.name = name;
                            if (tag == TAG2) {
                                String content = et_content.getText().toString().trim();
                                // 如果正在获取token，不重复请求，不重置dialog
                                if (TextUtils.isEmpty(token)) {
                                    if (isGettingToken) {
                                        // 正在获取token，不执行任何操作，dialog已经在显示了
                                        return;
                                    }
                                    // 没有token且未在获取，需要获取token
                                    if (defaultDialog != null && !defaultDialog.isShowing()) {
                                        mHandler.removeCallbacks(runnable);
                                        defaultDialog.show();
                                        mHandler.postDelayed(runnable, 20 * 1000);
                                    }
                                    // 要调用上面tts里面的getoken方法，将jsonStr传过去，当获取到token的时候
                                    String templateJson = CommonUtils.toJson("pcm", content, property);
                                    tts(templateJson, false);
                                } else {
                                    if (defaultDialog != null && !defaultDialog.isShowing()) {
                                        mHandler.removeCallbacks(runnable);
                                        defaultDialog.show();
                                        mHandler.postDelayed(runnable, 20 * 1000);
                                    }
                                    // Cached PCM is reused only when it was synthesized with the
                                    // current voice; a voice change since then forces new
                                    // synthesis.
                                    if (!TextUtils.isEmpty(data) && (nowProperty.equals(property))) {
                                        save(false);
                                    } else {
                                        //调用生成音频接口
                                        String templateJson = CommonUtils.toJson("pcm", content, property);
                                        tts(templateJson, false);
                                    }
                                }
                            } else {
                                if ("amr".equalsIgnoreCase(dev.audio_format)) {
                                    byte[] finalAudio = getBytesByFile(audioFile);
                                    // AMR uploads are limited to 15360 bytes (15 × 1024), and a
                                    // larger file stops here before the dialog is shown.
                                    if (finalAudio.length > 15360) {
                                        ToastUtil.showToast(CCTVVoiceCustomActivity.this, getString(R.string.alarm_audio_too_large));
                                        return;
                                    }
                                    mHandler.removeCallbacks(runnable);
                                    defaultDialog.show();
                                    mHandler.postDelayed(runnable, 20 * 1000);
                                    if (isTransfer) {
                                        byte[] b = getByte(finalAudio);
                                        DevicesManage.getInstance().cmd902ForImg(did, b);
                                    } else {
                                        String head = getAudioHeader(finalAudio);
                                        DevicesManage.getInstance().cmd902(did, head, finalAudio);
                                    }
                                } else {
                                    //定义文件
                                    File sound = new File(getExternalFilesDir(null).getAbsolutePath() + "/p6slite/reverseme.g711u");
                                    byte[] finalAudio = getBytesByFile(sound);
                                    // A missing or empty file makes getBytesByFile return null or
                                    // no bytes, and the send then ends with no toast and no
                                    // dialog.
                                    if (finalAudio == null || finalAudio.length == 0) return;
                                    mHandler.removeCallbacks(runnable);
                                    defaultDialog.show();
                                    mHandler.postDelayed(runnable, 20 * 1000);
                                    if (isTransfer) {
                                        byte[] b = getByte(finalAudio);
                                        DevicesManage.getInstance().cmd902ForImg(did, b);
                                    } else {
                                        String head = getAudioHeader(finalAudio);
                                        DevicesManage.getInstance().cmd902(did, head, finalAudio);
                                    }
                                }
                            }
                        }
                    }
                });
                popupWindow.show(Gravity.CENTER);
                break;
            // Switching modes only swaps panel visibility and tab backgrounds; the recording, the
            // text and the cached audio are all kept.
            case R.id.tv_sound_recording:
                if (tag != TAG1) {
                    tag = TAG1;
                    ll_sound_recording.setVisibility(View.VISIBLE);
                    ll_text_to_speech.setVisibility(View.GONE);
                    tv_sound_recording.setBackground(getResources().getDrawable(R.drawable.bg_rounded));
                    tv_text_to_speech.setBackground(getResources().getDrawable(R.drawable.text_to_speech_not_check_bg));

                }
                break;
            case R.id.tv_text_to_speech:
                if (tag != TAG2) {
                    tag = TAG2;
                    ll_sound_recording.setVisibility(View.GONE);
                    ll_text_to_speech.setVisibility(View.VISIBLE);
                    tv_sound_recording.setBackground(getResources().getDrawable(R.drawable.sound_recording_not_check_bg));
                    tv_text_to_speech.setBackground(getResources().getDrawable(R.drawable.bg_rounded));
                }
                break;
            // Changing voice does not clear the caches; the nowProperty comparison in listen and
            // send makes the next request synthesize again instead.
            case R.id.ll_female_voice:
                property = "chinese_xiaoqi_common";
                iv_female_voice.setBackground(getResources().getDrawable(R.drawable.permission_select));
                iv_male_voice.setBackground(getResources().getDrawable(R.drawable.permission_select_no));
                break;
            case R.id.ll_male_voice:
                property = "chinese_xiaoyu_common";
                iv_female_voice.setBackground(getResources().getDrawable(R.drawable.permission_select_no));
                iv_male_voice.setBackground(getResources().getDrawable(R.drawable.permission_select));
                break;
        }
    }

    /**
     * Toggles recording. A stop request in the first 3 seconds is ignored, so every manual stop
     * happens at 3 seconds or later. Starting resets the label, starts capture and the animation,
     * and schedules the per-second tick that drives the counter and the 10-second auto-stop.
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
                ToastUtil.showToast(this, getString(R.string.alarm_audio_tips2));
                audioFile = null;
            }
            // Reset here so that the next recording's ticks count from zero.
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
            // The timer runs on its own thread, so it only posts message 1, and mHandler updates
            // the views on the main thread; the first tick comes after one second, then one each
            // second.
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    mHandler.sendMessage(message);
                }
            }, 1000, 1000);
        }
    }

    /**
     * Main-looper handler shared by the upload/TTS timeout and the recording ticks; onDestroy
     * clears all of its callbacks and messages.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_OUT:
                    // A timeout that arrives after the activity is finishing or destroyed is
                    // dropped, so no toast is shown for a closed screen.
                    if (!isFinishing() && !isActivityDestroyed()) {
                    ToastUtil.showToast(CCTVVoiceCustomActivity.this, CCTVVoiceCustomActivity.this.getString(R.string.request_timeout));
                    dismissDialogSafely();
                    }
                    break;
                case 1:
                    recordTime++;
                    // The label stops at "10s", because a recording that reaches 10 is stopped on
                    // the same tick.
                    if (recordTime <= 10) {
                        tv_time.setText(recordTime + "s");
                    }
                    // Auto-stop at 10 seconds: on the tenth tick recordTime is 10, so
                    // stopRecordByMedia saves 10 in recordTimeTag before the counter is reset.
                    if (recordTime >= 10 && isRecording) {
                        stopRecordByMedia();
                        view.stop();
                        progressTimer.cancel();
                        recordTime = 0;
                        isRecording = false;
                        tv_record.setText(getResources().getString(R.string.str104));
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private boolean isRecording = false;
    /**
     * Handles replies that the device layer broadcasts for any device and ignores those for other
     * ids. A reply for the DeviceCustomFunction URL closes the dialog and either finishes with
     * RESULT_OK on status "0" or shows an upload failure; other URLs only show non-zero statuses.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String strXml = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");
                    if (deviceId == null || !deviceId.equals(did)) {
                        return;
                    }
                    LogUtils.w("dev_", strXml);
                    // An invalid reply closes the dialog and shows a toast, but parsing still goes
                    // on below with the same text.
                    if (!HttpUtils.checkInvalid(strXml)) {
                        dismissDialogSafely();
                        ToastUtil.showToast(CCTVVoiceCustomActivity.this, CCTVVoiceCustomActivity.this.getString(R.string.mirror_toast_unsupport));
                    }
                    String responseXML = HttpUtils.getResponseXML(strXml);

                    String httpXminfo = HttpUtils.getHttpXmlInfo(responseXML);

                    if (httpXminfo != null) {
                        // A transfer reply wraps the inner response, so it is unwrapped first and
                        // then read the same way as a direct ResponseStatus.
                        if (httpXminfo.contains("TransferReponseInfo")) {
                            String strResponse = XmlUtils.parseTransfer(responseXML);
                            httpXminfo = HttpUtils.getHttpXmlInfo(strResponse);
                            if (httpXminfo.contains("ResponseStatus")) {
                                RESPONSESTATUS hxmlinfo = XmlUtils.parseResponse(strResponse);
                                if (hxmlinfo.requestURL.contains("/System/DeviceCustomFunction")) {
                                    dismissDialogSafely();
                                    if ("0".equals(hxmlinfo.statusCode)) {
                                        Intent i = new Intent();
                                        CCTVVoiceCustomActivity.this.setResult(RESULT_OK, i);
                                        CCTVVoiceCustomActivity.this.finish();
                                    } else {
                                        ToastUtil.showToast(CCTVVoiceCustomActivity.this, CCTVVoiceCustomActivity.this.getString(R.string.uploaded_fail));
                                    }
                                } else {
                                    // Replies to other URLs leave the dialog open when they
                                    // succeed, so only a DeviceCustomFunction reply or the timeout
                                    // ends a successful upload.
                                    if (!"0".equals(hxmlinfo.statusCode)) {
                                        dismissDialogSafely();
                                        ToastUtil.showToast(CCTVVoiceCustomActivity.this, CCTVVoiceCustomActivity.this.getString(R.string.uploaded_fail));
                                    }
                                }
                            }
                        } else if (httpXminfo.contains("ResponseStatus")) {
                            RESPONSESTATUS hxmlinfo = XmlUtils.parseResponse(responseXML);
                            if (hxmlinfo.requestURL.contains("/System/DeviceCustomFunction")) {
                                dismissDialogSafely();
                                if ("0".equals(hxmlinfo.statusCode)) {
                                    Intent i = new Intent();
                                    CCTVVoiceCustomActivity.this.setResult(RESULT_OK, i);
                                    CCTVVoiceCustomActivity.this.finish();
                                } else {
                                    ToastUtil.showToast(CCTVVoiceCustomActivity.this, CCTVVoiceCustomActivity.this.getString(R.string.uploaded_fail));
                                }
                            } else {
                                if (!"0".equals(hxmlinfo.statusCode)) {
                                    dismissDialogSafely();
                                    ToastUtil.showToast(CCTVVoiceCustomActivity.this, CCTVVoiceCustomActivity.this.getString(R.string.uploaded_fail));
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Voice of the most recent TTS result, compared with property before any cached audio is
     * reused; it stays null until the first synthesis succeeds.
     */
    private String nowProperty;
    /**
     * Timeout fired 20 seconds after the dialog is shown; it reports a timeout only if the dialog
     * is still open, so a dialog that already closed after a reply causes no toast.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // 检查Activity状态，如果已销毁则不执行回调
            if (isFinishing() || isActivityDestroyed()) {
                return; // Activity已销毁，不处理回调
            }
            // 检查defaultDialog是否存在且正在显示
            if (defaultDialog == null || !defaultDialog.isShowing()) {
                return; // Dialog不存在或未显示，不处理回调
            }
            // The toast and dismiss go through mHandler as TIME_OUT, which checks the activity
            // state once more before acting.
            mHandler.sendEmptyMessage(TIME_OUT);
        }
    };
    MediaPlayer mediaPlayer;

    /**
     * Writes the decoded WAV cache to a temp file in the default temp directory and plays it with
     * one reused MediaPlayer; reset() clears the previous source so the player can take a new one.
     * Errors are only logged.
     */
    private void playWav() {
        try {
            File tempWav = File.createTempFile("listen", ".wav");
            tempWav.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(tempWav);
            fos.write(Base64.decode(isListenData.getBytes(), Base64.NO_WRAP));
            fos.close();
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
     * 构建透传下发数据
     */
    private byte[] getByte(byte[] finalAudio) {
        // ChannelID carries the zero-based channel, and the inner request targets the same
        // DeviceCustomFunction URL as a direct upload.
        String head1 = "PUT /System/TransferRequest\r\n\r\n" + "<TransferRequestInfo>\n" +
                "<RequestID>p2p_android</RequestID>\n" +
                "<ChannelID>" + curChannel + "</ChannelID>\n" +
                "<Method>PUT</Method>\n" +
                "<Url>/System/DeviceCustomFunction</Url>\n" +
                "<RequestBody>";
        String head2 = "</RequestBody>\n</TransferRequestInfo>";
        String etname = getAudioHeader(finalAudio);
        // The inner header and audio are joined and Base64-encoded without line breaks, so the
        // binary audio can sit inside the RequestBody text, between head1 and head2.
        byte[] audio = byteMerger(etname.getBytes(), finalAudio);
        byte[] audioEncode = Base64.encode(audio, Base64.NO_WRAP);
        byte[] head1Bytes = byteMerger(head1.getBytes(), audioEncode);
        byte[] head = byteMerger(head1Bytes, head2.getBytes());
        return head;
    }

    /**
     * Returns a new array holding byte_1 followed by byte_2; neither input is changed, and a null
     * input throws.
     */
    public static byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
        byte[] byte_3 = new byte[byte_1.length + byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }

    /**
     * The system back key shows the same confirmation as the title-bar button, so the screen can't
     * be left with one press.
     */
    @Override
    public void onBackPressed() {
        CustomDialog mCustomDialog = new CustomDialog(this);
        mCustomDialog.setTitle(this.getString(R.string.voice_file_not_uploaded));
        mCustomDialog.setShowTitle(true);
        mCustomDialog.setShowContent(false);
        mCustomDialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(CustomDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CustomDialog dialog) {
                finish();
            }
        });
        mCustomDialog.show();
    }

    /**
     * Listens only for the device-layer config-reply action that the receiver handles.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, filter);
    }

    /**
     * Unregisters the receiver, stops any playback, and clears all pending handler work, both
     * timeouts and recording ticks, so none of it runs after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (audioFile != null) AudioPlayUtil.stop();
        if (audioPlayer != null) audioPlayer.stopPlay();
        // 清理Handler回调，防止Activity销毁后仍执行
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // 确保dialog被关闭，防止窗口泄漏
        dismissDialogSafely();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_custom_nvr;
    }

    /**
     * 检查Activity是否已销毁
     */
    private boolean isActivityDestroyed() {
        // Used together with isFinishing in callbacks that may run after the activity has gone.
        return isDestroyed();
    }

    /**
     * 安全地关闭Dialog，防止窗口泄漏
     */
    private void dismissDialogSafely() {
        if (defaultDialog != null) {
            try {
                // 确保Activity未销毁且Dialog正在显示
                if (!isFinishing() && !isActivityDestroyed() && defaultDialog.isShowing()) {
                    defaultDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 不在这里置空，因为可能后续还会用到
        }
    }
}
