/*
 * Records or synthesizes a short custom alarm sound and uploads it to one device, then switches
 * that device's alarm audio to the custom sound. The sound comes from one of two tabs: a
 * microphone clip (AMR through MediaRecorder, or G.711u through AudioRecorderManager), or text
 * turned into PCM or WAV by a remote speech service, with the PCM then encoded as AMR or G.711u.
 * Upload goes through DevicesManage.cmd902, or through cmd902ForImg wrapped in a transfer request
 * when isNVR holds. The receiver then reads the device's status reply and sends the follow-up
 * config PUT for whichever of mAudio, ariDectAudioLightAlarm or audioStreamBean was passed in. A
 * blocking dialog plus a 20-second runnable guard each request, and a token fetched at startup
 * gates speech synthesis.
 */
package com.velleno.p6slite.activity;

import android.annotation.SuppressLint;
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.Window;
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
import com.velleno.p6slite.cmd.alarm.CmdAudioStream;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.sim.jinrui.JinRuiUtils;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.model.AriDectAudioLightAlarm;
import com.velleno.p6slite.model.AudioStreamBean;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.ALARM_AUDIO;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.AudioConverter;
import com.velleno.p6slite.utils.AudioPlayUtil;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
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

public class AudioCustomActivity extends CanBackByBaseActivity implements View.OnClickListener {
    /**
     * Request lines placed before the XML body or payload in cmd902 calls; the receiver tells
     * replies apart by the requestURL that follows each of these paths.
     */
    private static final String PUT_AUDIO = "PUT /System/AudioAlarmConfig";
    private static final String PUT_ARI_AUDIO = "PUT /System/AriDectAudioLightAlarm";
    private static final String PUT_TRANSFER = "PUT /System/TransferRequest";
    private static final String PUT_CUSTOM_AUDIO = "PUT /System/DeviceCustomFunction";

    private MediaRecorder mRecorder;
    private DeviceInfo dev;
    private Timer progressTimer;

    private Button btnUpload, btnPlay;
    private RelativeLayout alarm_audio_rl;
    private ImageView ivRecord;
    private File audioFile;

    private RecordAudioViewNVR view;
    /**
     * Whole seconds elapsed in the current recording, advanced by the timer tick message and reset
     * to 0 whenever recording stops.
     */
    private int recordTime = 0;
    /**
     * Handler message code for the request timeout; code 1 is the one-second recording tick.
     */
    private static final int TIME_OUT = 0;

    private String did;
    private ALARM_AUDIO mAudio;
    private AriDectAudioLightAlarm ariDectAudioLightAlarm;
    private AudioStreamBean audioStreamBean;
    private String audio_format = "";
    private Dialog defaultDialog;
    private TextView tv_time, tv_record, tv_length;
    /**
     * Base64 PCM returned by the speech service for sending; cleared on every text edit so an edit
     * forces a new synthesis.
     */
    String data;

    private TextView tv1, tv2;
    private LinearLayout ll1, ll2;
    private ImageView iv1, iv2;
    private LinearLayout ll_iv1, ll_iv2;
    private EditText et_content;
    private View v1, v2;

    /**
     * Selected tab: TAG1 is the microphone recording tab, TAG2 the text-to-speech tab; send and
     * listen branch on it.
     */
    private int tag = 1;
    private final int TAG1 = 1, TAG2 = 2;

    String token;
    /**
     * Voice name sent to the speech service; the two voice buttons switch it, and nowProperty
     * records the voice used for the cached data so a voice change forces resynthesis.
     */
    String property = "chinese_xiaoyu_common";
    private String nowProperty;
    MediaPlayer mediaPlayer;
    /**
     * Base64 WAV from the speech service, used only for local preview; cleared on text edits like
     * data.
     */
    private String isListenData;

    /**
     * Length in seconds of the last recording, copied in stopRecordByMedia; the G.711u preview
     * ignores new clicks until that long has passed since the last play.
     */
    private int recordTimeTag = 0;
    private AudioPlayer audioPlayer;
    /**
     * Time of the last G.711u preview start in milliseconds; -1 means never played, so the first
     * click always plays.
     */
    private long clickTime = -1L;
    /**
     * Enable value of mAudio saved before it is forced to true for the custom sound, so a failed
     * config PUT can put it back.
     */
    private boolean enableMark;

    private File fpath;

    /**
     * Token state shared by getToken and tts: retryTokenCount bounds retries, isGettingToken stops
     * parallel fetches, and pendingTtsJson/pendingTtsIsListen hold one request that arrived before
     * the token and is replayed once it lands.
     */
    private int retryTokenCount = 0;
    private boolean isGettingToken = false;
    private String pendingTtsJson = null;
    private boolean pendingTtsIsListen = false;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Runs on the main looper, so both the timeout and the timer ticks sent from the Timer
            // thread touch views safely.
            switch (message.what) {
                case TIME_OUT:
                    // The timeout can arrive after the screen has closed; the guard skips the
                    // toast and finish in that case.
                    if (isFinishing() || isActivityDestroyed()){
                        return;
                    }
                    ToastUtil.showToast(AudioCustomActivity.this, getString(R.string.request_timeout));
                    dismissDialogSafely();
                    finish();
                    break;
                case 1:
                    recordTime++;
                    // The label stops at 10s; ticks past that only trigger the stop below.
                    if (recordTime <= 10) {
                        tv_time.setText(recordTime + "s");
                    }
                    // Caps a recording at ten seconds: on the tenth tick the clip is stopped and
                    // kept, mirroring the manual stop in startAudioAfterPermission minus its
                    // short-clip check, since ten seconds always passes the three-second minimum.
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
    private AudioRecorderManager audioManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_custom;
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.str103);
        // All inputs come from the launching intent; mAudio, ariDectAudioLightAlarm and
        // audioStreamBean decide which config the receiver updates after the upload succeeds, and
        // any of them may be null.
        did = getIntent().getStringExtra("did");
        dev = FList.getInstance().getDevice(did);
        audio_format = getIntent().getStringExtra("audio_format");
        curChannel = getIntent().getIntExtra("curChannel", 0);
        mAudio = (ALARM_AUDIO) getIntent().getSerializableExtra("obj");
        ariDectAudioLightAlarm = (AriDectAudioLightAlarm) getIntent().getSerializableExtra("ariDectAudioLightAlarm");
        audioStreamBean = (AudioStreamBean) getIntent().getSerializableExtra("audioStreamBean");
        // The receiver is registered before any command is sent so no device reply is missed.
        regFilter();
        btnUpload = findViewById(R.id.alarm_custom_send);
        btnPlay = findViewById(R.id.alarm_custom_listen);
        ivRecord = findViewById(R.id.alarm_audio_iv);
        alarm_audio_rl = findViewById(R.id.alarm_audio_rl);
        view = findViewById(R.id.alarm_audio_record_view);
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        v1 = findViewById(R.id.v1);
        v2 = findViewById(R.id.v2);
        ll1 = findViewById(R.id.ll1);
        ll2 = findViewById(R.id.ll2);
        iv1 = findViewById(R.id.iv1);
        iv2 = findViewById(R.id.iv2);
        ll_iv1 = findViewById(R.id.ll_iv1);
        ll_iv2 = findViewById(R.id.ll_iv2);
        tv_record = findViewById(R.id.tv_record);
        tv_time = findViewById(R.id.tv_time);
        tv_length = findViewById(R.id.tv_length);
        et_content = findViewById(R.id.et_content);

        // One non-cancelable progress dialog is built once and reused for every request; it is
        // closed only through dismissDialogSafely or the timeout path.
        if (defaultDialog == null) {
            defaultDialog = new Dialog(this, R.style.CommonDialogStyle);
            defaultDialog.setContentView(R.layout.dialog_layout);
            Window window = defaultDialog.getWindow();
            window.setBackgroundDrawableResource(R.color.cache);
            defaultDialog.setCancelable(false);
        }

        // The flag is set before the request so a TTS click during startup is queued as pending
        // instead of starting a second token fetch.
        isGettingToken = true;
        getToken();
        setOfflineDid(did);
        // With no format from the intent, the device capability decides: AMR when DEV_CAP reports
        // AMR support, otherwise G.711u; NVR and HVR devices are asked through a transfer on
        // curChannel. Until the callback arrives audio_format can still be null, and
        // startRecordByMedia then does nothing.
        if (TextUtils.isEmpty(audio_format)) {
            if (DeviceUtils.isNVR(dev) || DeviceUtils.isHVR(dev)) {
                DeviceCapManager.INSTANCE.getDeviceCapByTransfer(did, curChannel, mCmdManager, mCmdHandler, new DeviceCapCallback() {
                    @Override
                    public void onSuccess(DEV_CAP devCap) {
                        if (devCap != null && devCap.AMR){
                            audio_format = "amr";
                        } else {
                            audio_format = "g711u";
                        }
                    }
                });
            } else {
                DeviceCapManager.INSTANCE.getDeviceCap(did, mCmdManager, mCmdHandler, new DeviceCapCallback() {
                    @Override
                    public void onSuccess(DEV_CAP devCap) {
                        if (devCap != null && devCap.AMR){
                            audio_format = "amr";
                        } else {
                            audio_format = "g711u";
                        }
                    }
                });
            }
        }
    }

    /**
     * Fetches the speech-service token. On a reply whose meta object has success "true" and
     * non-empty data, it stores the token and replays any pending request on the main thread,
     * showing the dialog and arming the timeout first. Any other parsed reply retries, up to three
     * extra requests; once the retries run out, or a parse error or network failure happens, the
     * token is cleared and a pending request is dropped with a failure toast. Each of these end
     * states clears isGettingToken.
     */
    public void getToken() {
        String str = JinRuiUtils.getStr();
        String userName = "tts.vendor.example:8090";
        String shaUrl = str + userName + "/UtilERP/device/tts-token";
        EasyHttp.getInstance().getWithRawCallback(shaUrl, null, new EasyLoadingCallback(null) {
            @Override
            public void onSuccess(String response) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // meta and the data payload are read separately: meta carries the success flag and
                // LoginDataUtils.getData pulls the payload; a meta parse error leaves xmlData
                // empty, so the next parse throws and takes the failure branch.
                String xmlData = "";
                try {
                    JSONObject obj = new JSONObject(response);
                    xmlData = obj.optString("meta");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String jsonData = LoginDataUtils.getData(response);
                try {
                    JSONObject xmlObj = new JSONObject(xmlData);
                    String success = xmlObj.getString("success");
                    if ("true".equals(success) && !TextUtils.isEmpty(jsonData)) {
                        JSONObject obj = new JSONObject(jsonData);
                        try {
                            token = obj.getString("token");
                            isGettingToken = false;
                            retryTokenCount = 0;
                            // The pending fields are copied and cleared before posting, so a
                            // request queued while the runnable waits is kept for a later replay
                            // and not lost or run twice.
                            if (pendingTtsJson != null) {
                                String jsonToProcess = pendingTtsJson;
                                boolean isListenToProcess = pendingTtsIsListen;
                                pendingTtsJson = null;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isFinishing() || isActivityDestroyed()) {
                                            return;
                                        }
                                        if (defaultDialog != null && !defaultDialog.isShowing()) {
                                            defaultDialog.show();
                                            mHandler.postDelayed(runnable, 20000);
                                        }
                                        tts(jsonToProcess, isListenToProcess);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            token = null;
                            isGettingToken = false;
                            if (pendingTtsJson != null) {
                                pendingTtsJson = null;
                                ToastUtil.showToast(AudioCustomActivity.this, getString(R.string.modify_fail));
                                dismissDialogSafely();
                            }
                        }
                    } else {
                        // Counts retries: with retryTokenCount starting at 0, calls after the
                        // first add one each until the count reaches 3, so at most four requests
                        // are made; the count is reset once retries run out or a token arrives.
                        if (retryTokenCount < 3) {
                            retryTokenCount++;
                            getToken();
                        } else {
                            token = null;
                            retryTokenCount = 0;
                            isGettingToken = false;
                            if (pendingTtsJson != null) {
                                pendingTtsJson = null;
                                dismissDialogSafely();
                                ToastUtil.showToast(AudioCustomActivity.this, getString(R.string.modify_fail));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    token = null;
                    isGettingToken = false;
                    if (pendingTtsJson != null) {
                        pendingTtsJson = null;
                        dismissDialogSafely();
                        ToastUtil.showToast(AudioCustomActivity.this, getString(R.string.modify_fail));
                    }
                }
            }

            @Override
            public boolean onFail(int errCode, String errMsg) {
                if (isFinishing() || isDestroyed()) {
                    return true;
                }
                token = null;
                retryTokenCount = 0;
                isGettingToken = false;
                if (pendingTtsJson != null) {
                    pendingTtsJson = null;
                    dismissDialogSafely();
                    ToastUtil.showToast(AudioCustomActivity.this, getString(R.string.modify_fail));
                }
                return true;
            }
        });
    }


    /**
     * Sends one synthesis request. Without a token it either waits for the fetch already running,
     * or starts a new one, shows the dialog and queues the request; in both cases the queued JSON
     * replaces any earlier pending one. With a token it posts the JSON and, when the reply has a
     * result, stores the decoded payload in isListenData (preview) or data (upload) and hands off
     * to save.
     */
    private void tts(String json, final boolean isListen) {
        if (TextUtils.isEmpty(token)) {
            if (isGettingToken) {
                pendingTtsJson = json;
                pendingTtsIsListen = isListen;
                return;
            }
            isGettingToken = true;
            pendingTtsJson = json;
            pendingTtsIsListen = isListen;
            if (defaultDialog != null && !defaultDialog.isShowing()) {
                defaultDialog.show();
                mHandler.postDelayed(runnable, 20000);
            }
            getToken();
            return;
        }
        String url = "https://sis-ext.cn-north-4.myhuaweicloud.com/v1/YOUR_PROJECT_ID/tts";
        EasyHttp.getInstance().postJsonWithRawCallback(url, json, token, new EasyCallBack() {
            @Override
            public void onSuccess(String xml) {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(xml);
                    // nowProperty is set on any parsable reply, even one without a result; the
                    // send and listen clicks compare it with property to decide whether cached
                    // audio can be reused.
                    nowProperty = property;
                    if (obj.has("result")){
                        String result = obj.optString("result");
                        if (isListen) {
                            isListenData = LoginDataUtils.getData(result);
                        } else {
                            data = LoginDataUtils.getData(result);
                        }
                        save(isListen);
                    } else {
                        dismissDialogSafely();
                        ToastUtil.showToast(AudioCustomActivity.this, getString(R.string.modify_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissDialogSafely();
                    ToastUtil.showToast(AudioCustomActivity.this, getString(R.string.modify_fail));
                }
            }

            @Override
            public boolean onFail(int errCode, String errMsg) {
                if (isFinishing() || isActivityDestroyed()){
                    return true;
                }
                dismissDialogSafely();
                ToastUtil.showToast(AudioCustomActivity.this, getString(R.string.modify_fail));
                return true;
            }
        });
    }

    /**
     * For a preview, closes the dialog and plays the WAV unless the player is already playing. For
     * an upload, decodes the Base64 PCM, encodes it as AMR or G.711u to match the device, refuses
     * output that bytes2kb rates above 120, and sends it by the same route as a recorded clip. The
     * dialog stays up after sending and is closed by the receiver's reply handling or the timeout.
     */
    private void save(boolean isListen) {
        try {
            byte[] out_pPcmData;
            if (isListen) {
                dismissDialogSafely();
                if (mediaPlayer != null && mediaPlayer.isPlaying()) return;
                playWav();
            } else {
                if ("amr".equalsIgnoreCase(audio_format)) {
                    out_pPcmData = AudioConverter.pcmToAmrByMediaCodec(this, Base64.decode(data.getBytes(), Base64.NO_WRAP));
                } else {
                    G711UCodec g711UCodec = new G711UCodec();
                    out_pPcmData = g711UCodec.fromPCM(Base64.decode(data.getBytes(), Base64.NO_WRAP));
                }
                // Example: 150,000 encoded bytes give 146.49 KB rounded up to 147, over 120, so
                // the upload is refused with a size toast.
                if (bytes2kb(out_pPcmData.length) > 120) {
                    ToastUtil.showToast(this, getString(R.string.str110));
                    dismissDialogSafely();
                    return;
                }
                // NVR-type devices need the payload wrapped in a transfer request aimed at
                // curChannel; others take the header and raw payload directly.
                if (isNVR()) {
                    byte[] bytes = getByte(out_pPcmData);
                    DevicesManage.getInstance().cmd902ForImg(did, bytes);
                } else {
                    String header = getAudioHeader(out_pPcmData);
                    DevicesManage.getInstance().cmd902(did, header, out_pPcmData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(AudioCustomActivity.this, getString(R.string.modify_fail));
            dismissDialogSafely();
        }
    }

    /**
     * True only for a device with at least two channels whose dtype, or failing that its attr5
     * type, is non-empty and does not contain "IPC" in any letter case; a null device counts as
     * not NVR.
     */
    public boolean isNVR() {
        if (dev != null && dev.channelSize >= 2) {
            if (!TextUtils.isEmpty(dev.dtype) && !dev.dtype.toUpperCase().contains("IPC")) {
                return true;
            }
            String dtype2 = dev.getAttr5DevType();
            if (!TextUtils.isEmpty(dtype2) && !dtype2.toUpperCase().contains("IPC")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sizes are rounded up to two decimals before conversion. Inputs above 1 MiB return the whole
     * number of megabytes, e.g. 3,145,728 bytes give 3.00 and return 3. Otherwise the kilobyte
     * value is ceiled: 2,048 bytes give 2.00 and return 2, and 3,000 bytes give 2.93 and return 3.
     */
    public static int bytes2kb(int bytes) {
        BigDecimal filesize = new BigDecimal(bytes);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP)
                .floatValue();
        if (returnValue > 1)
            return (int) returnValue;
        BigDecimal kilobyte = new BigDecimal(1024);
        returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP)
                .floatValue();
        return (int) Math.ceil(returnValue);
    }


    @Override
    public void setUpListeners() {
        btnUpload.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        ll_iv1.setOnClickListener(this);
        ll_iv2.setOnClickListener(this);
        alarm_audio_rl.setOnClickListener(this);
        // Any text change drops both cached synthesis results, so the next send or listen asks the
        // speech service again, and the counter shows the current length.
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
     * Starts capture in the current format: AMR goes through MediaRecorder into a fresh temp file,
     * and anything else runs AudioRecorderManager.startCapture on a new thread. With a null format
     * nothing starts, even though the caller has already marked recording as on.
     */
    private void startRecordByMedia() {
        if (audio_format == null) return;
        if ("amr".equalsIgnoreCase(audio_format)) {
            getFilePath();
            mRecorder = new MediaRecorder();
            try {
                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                // setAudioEncodingBitRate takes bits per second, so this requests 8 bps and leaves
                // the encoder to settle the actual AMR-NB rate.
                mRecorder.setAudioEncodingBitRate(8);
                mRecorder.setOutputFile(audioFile.getAbsolutePath());
                mRecorder.prepare();
                mRecorder.start();
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtil.showToast(AudioCustomActivity.this, getString(R.string.modify_fail));
            }
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    audioManager = new AudioRecorderManager();
                    audioManager.startCapture(AudioCustomActivity.this);
                }
            }).start();
        }
    }

    /**
     * Picks an app-specific directory on external storage when it is mounted, else the internal
     * cache directory, and creates a uniquely named .amr file there; if creation fails audioFile
     * keeps its earlier value.
     */
    private void getFilePath(){
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            fpath = new File(getExternalFilesDir(null).getAbsolutePath() + "/p6slite/audio/");
            fpath.mkdirs();
        } else {
            fpath = getCacheDir();
        }

        try {
            audioFile = File.createTempFile("recording", ".amr",fpath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the recording length for the preview throttle before stopping. For AMR the recorder is
     * only stopped when the temp file exists; if stop fails, as it can for a clip too short to
     * hold data, the file is deleted and cleared so send and listen show their tips. The G.711u
     * path just stops the capture manager.
     */
    private void stopRecordByMedia() {
        recordTimeTag = recordTime;
        if ("amr".equalsIgnoreCase(audio_format)) {
            if (audioFile != null && audioFile.exists()) {
                try {
                    mRecorder.setOnErrorListener(null);
                    mRecorder.setOnInfoListener(null);
                    mRecorder.setPreviewDisplay(null);
                    mRecorder.stop();
                    mRecorder.release();
                    mRecorder = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(AudioCustomActivity.this, getString(R.string.modify_fail));
                    if (audioFile != null) {
                        audioFile.delete();
                        audioFile = null;
                    }
                }
            }
        } else {
            audioManager.stopCapture();
        }
    }


    /**
     * Builds the text header for a DeviceCustomFunction upload. Assist-Command is 2 when an
     * air-detect alarm is configured, or an audio-stream bean is present and the device lacks
     * UseAudioStreamSet; otherwise it is 1. Example: a 4,000-byte payload gives Payload-Length
     * "4000".
     */
    private String getAudioHeader(byte[] out_pPcmData) {
        int TRANPORT = 1;
        if (ariDectAudioLightAlarm != null || (audioStreamBean != null && !dev.UseAudioStreamSet)) {
            TRANPORT = 2;
        }

        String header = PUT_CUSTOM_AUDIO + "\r\n\r\n" +
                "Main-Command:\"" + 1 + "\"\r\n" +
                "Assist-Command:\"" + TRANPORT + "\"\r\n" +
                "Payload-Length:\"" + out_pPcmData.length + "\"\r\n" +
                "Content:\r\n\r\n";
        return header;
    }

    /**
     * Reads the whole file into memory in 1,000-byte chunks; returns null when the file is missing
     * or unreadable, and an empty array for an empty file.
     */
    private byte[] getBytesByFile(File file) {
        try {
            FileInputStream fis = new FileInputStream(file);
            int size;
            byte[] buffer = new byte[1000];
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
            while ((size = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, size);
            }
            fis.close();
            baos.close();
            return baos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void clickLeft() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(getString(R.string.voice_file_not_uploaded));
        dialog.setShowTitle(true);
        dialog.setShowContent(false);
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomDialog customDialog) {
                finish();
            }

            @Override
            public void onCancel(CustomDialog customDialog) {
                customDialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Tab clicks swap the highlight colour, underline and panel; clicking the tab already
        // selected does nothing.
        switch (v.getId()) {
            case R.id.tv1:
                if (tag == TAG1) return;
                tag = TAG1;
                tv1.setTextColor(getResources().getColor(R.color.toolbar_view_landscape_bg));
                v1.setVisibility(View.VISIBLE);
                ll1.setVisibility(View.VISIBLE);

                tv2.setTextColor(getResources().getColor(R.color.date_text_color));
                v2.setVisibility(View.INVISIBLE);
                ll2.setVisibility(View.GONE);
                break;
            case R.id.tv2:
                if (tag == TAG2) return;
                tag = TAG2;
                tv1.setTextColor(getResources().getColor(R.color.date_text_color));
                v1.setVisibility(View.INVISIBLE);
                ll1.setVisibility(View.GONE);

                tv2.setTextColor(getResources().getColor(R.color.toolbar_view_landscape_bg));
                v2.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.VISIBLE);
                break;
            case R.id.alarm_audio_rl:
                // When the permission prompt is about to appear, setCanJumpMainByPause(false) is
                // called first, since the prompt pauses this screen.
                if (!PermissionUtils.hasAudioPermission(this)){
                    setCanJumpMainByPause(false);
                }
                PermissionUtils.checkAudioPermission(this, new PermissionUtils.PermissionCallback(){
                    @Override
                    public void onResult(boolean isGranted) {
                        if (isGranted){
                            startAudioAfterPermission();
                        }
                    }
                });
                break;
            case R.id.alarm_custom_send:
                // Text tab: needs non-blank text, then either synthesizes PCM or reuses cached
                // data when it was made with the current voice. While a token fetch is running
                // with no token yet the click is ignored; without a token and no fetch, tts starts
                // one and queues the request.
                if (tag == TAG2) {
                    String trims = et_content.getText().toString().trim();
                    if (TextUtils.isEmpty(trims)) {
                        ToastUtil.showToast(this, getString(R.string.str109));
                        return;
                    }
                    if (TextUtils.isEmpty(token)) {
                        if (isGettingToken) {
                            return;
                        }
                        if (defaultDialog != null && !defaultDialog.isShowing()) {
                            // The old timeout is removed before rearming so each shown dialog has
                            // exactly one 20-second timer.
                            mHandler.removeCallbacks(runnable);
                            defaultDialog.show();
                            mHandler.postDelayed(runnable, 20000);
                        }
                        tts(CommonUtils.toJson("pcm", trims, property), false);
                        return;
                    }
                    if (defaultDialog != null && !defaultDialog.isShowing()) {
                        mHandler.removeCallbacks(runnable);
                        defaultDialog.show();
                        mHandler.postDelayed(runnable, 20000);
                    }
                    if (TextUtils.isEmpty(data) || !nowProperty.equals(property)) {
                        tts(CommonUtils.toJson("pcm", trims, property), false);
                    } else {
                        save(false);
                    }
                    return;
                }

                // AMR recording: send is blocked while recording and refused for clips over 15 KB
                // (15,360 bytes); otherwise the file is sent by the NVR or direct route.
                if ("amr".equalsIgnoreCase(audio_format)) {
                    if (isRecording) {
                        return;
                    }
                    if (audioFile == null) {
                        showToast(getResources().getString(R.string.alarm_custom_send_tips));
                    } else {
                        byte[] out_pPcmData = getBytesByFile(audioFile);
                        if (out_pPcmData.length > 15 * 1024) {
                            ToastUtil.showToast(this, getString(R.string.alarm_audio_too_large));
                        } else {
                            mHandler.removeCallbacks(runnable);
                            defaultDialog.show();
                            mHandler.postDelayed(runnable, 20000);
                            if (isNVR()) {
                                byte[] bytes = getByte(out_pPcmData);
                                DevicesManage.getInstance().cmd902ForImg(did, bytes);
                            } else {
                                String header = getAudioHeader(out_pPcmData);
                                DevicesManage.getInstance().cmd902(did, header, out_pPcmData);
                            }
                        }
                    }
                } else {
                    if (isRecording) {
                        return;
                    }
                    // A non-null audioManager shows a capture was started at least once; the clip
                    // itself is read from a fixed file under the app's external files directory,
                    // and a missing or empty file ends the click quietly.
                    if (audioManager == null) {
                        showToast(getResources().getString(R.string.alarm_custom_send_tips));
                        return;
                    }

                    byte[] out_pPcmData = getBytesByFile(new File(getExternalFilesDir(null).getAbsolutePath() + "/p6slite/reverseme.g711u"));
                    if (out_pPcmData == null || out_pPcmData.length == 0) {
                        return;
                    }

                    mHandler.removeCallbacks(runnable);
                    defaultDialog.show();
                    mHandler.postDelayed(runnable, 20000);
                    if (isNVR()) {
                        byte[] bytes = getByte(out_pPcmData);
                        DevicesManage.getInstance().cmd902ForImg(did, bytes);
                    } else {
                        String header = getAudioHeader(out_pPcmData);
                        DevicesManage.getInstance().cmd902(did, header, out_pPcmData);
                    }
                }
                break;
            case R.id.alarm_custom_listen:
                // Text tab preview: same token and caching rules as sending, but asks for WAV and
                // stores it in isListenData, so preview and upload caches stay separate.
                if (tag == TAG2) {
                    String trims = et_content.getText().toString().trim();
                    if (TextUtils.isEmpty(trims)) {
                        ToastUtil.showToast(this, getString(R.string.str109));
                        return;
                    }
                    if (TextUtils.isEmpty(token)) {
                        if (isGettingToken) {
                            return;
                        }
                        if (defaultDialog != null && !defaultDialog.isShowing()) {
                            mHandler.removeCallbacks(runnable);
                            defaultDialog.show();
                            mHandler.postDelayed(runnable, 20000);
                        }
                        tts(CommonUtils.toJson("wav", trims, property), true);
                        return;
                    }
                    if (defaultDialog != null && !defaultDialog.isShowing()) {
                        mHandler.removeCallbacks(runnable);
                        defaultDialog.show();
                        mHandler.postDelayed(runnable, 20000);
                    }
                    if (TextUtils.isEmpty(isListenData) || !nowProperty.equals(property)) {
                        tts(CommonUtils.toJson("wav", trims, property), true);
                    } else {
                        save(true);
                    }
                    return;
                }

                if ("amr".equalsIgnoreCase(audio_format)) {
                    if (isRecording) {
                        return;
                    }
                    if (audioFile == null) {
                        showToast(getResources().getString(R.string.alarm_custom_listen_tips));
                    } else {
                        // AMR preview plays the temp file once and resets the shared player when
                        // it finishes; clicks while it plays are ignored.
                        if (AudioPlayUtil.isPlaying()) {
                            return;
                        }
                        AudioPlayUtil.playSound(this, audioFile.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                AudioPlayUtil.reset();
                            }
                        });
                    }
                } else {
                    if (isRecording) {
                        return;
                    }
                    if (audioManager == null) {
                        showToast(getResources().getString(R.string.alarm_custom_listen_tips));
                        return;
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    // Throttles G.711u previews to one per recording length. Example: after a
                    // 6-second recording, a click 4.5 s after the last play gives 4500 / 1000 = 4
                    // in integer division, less than 6, so it is ignored.
                    if (clickTime != -1L && (currentTimeMillis - clickTime) / 1000 < recordTimeTag) {
                        return;
                    }

                    clickTime = System.currentTimeMillis();
                    if (audioPlayer == null) {
                        audioPlayer = new AudioPlayer();
                    }
                    audioPlayer.PlayRecord(this);
                }
                break;
            case R.id.ll_iv1:
                // Voice choice only changes property and the selection marks; the cached audio is
                // dropped later because nowProperty no longer matches.
                property = "chinese_xiaoqi_common";
                iv1.setBackground(getResources().getDrawable(R.drawable.permission_select));
                iv2.setBackground(getResources().getDrawable(R.drawable.permission_select_no));
                break;
            case R.id.ll_iv2:
                property = "chinese_xiaoyu_common";
                iv1.setBackground(getResources().getDrawable(R.drawable.permission_select_no));
                iv2.setBackground(getResources().getDrawable(R.drawable.permission_select));
                break;
        }
    }

    /**
     * Toggles recording. Stopping halts capture, the waveform and the timer, and discards clips
     * under three seconds by resetting the view and clearing audioFile, then resets the counters.
     * Starting resets the label, starts capture and the waveform, and schedules a tick every
     * second after an initial one-second delay.
     */
    private void startAudioAfterPermission() {
        if (isRecording) {
            tv_record.setText(getResources().getString(R.string.str104));
            stopRecordByMedia();
            view.stop();
            progressTimer.cancel();
            // Example: stopped after 2 ticks, recordTime is 2, so the clip is dropped with a
            // too-short toast; at 3 or more it is kept.
            if (recordTime < 3) {
                alarm_audio_rl.setBackground(getResources().getDrawable(R.drawable.alarm_audio_bg));
                ivRecord.setVisibility(View.GONE);
                view.resetProgress();
                ToastUtil.showToast(this, getString(R.string.alarm_audio_tips2));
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

            // A new Timer is made per recording because a cancelled Timer cannot be scheduled
            // again.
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

    private boolean isRecording = false;

    /**
     * Writes the decoded WAV to a temp file and plays it through one reused MediaPlayer; reset
     * returns the player to the idle state so setDataSource is allowed even after an earlier
     * playback. Errors are only logged.
     */
    private void playWav() {
        try {
            File tempMp3 = File.createTempFile("listen", ".wav");
            tempMp3.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(tempMp3);
            fos.write(Base64.decode(isListenData.getBytes(), Base64.NO_WRAP));
            fos.close();
            if (mediaPlayer == null)
                mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();// 重置为初始状态
            mediaPlayer.setDataSource(tempMp3.getAbsolutePath());

            mediaPlayer.prepare();// 缓冲
            mediaPlayer.start();// 开始或恢复播放
        } catch (Exception e) {
            e.toString();
            e.printStackTrace();
        }
    }

    private int curChannel;

    /**
     * Handles device replies for this did only. A transfer reply is unwrapped first; then a
     * ResponseStatus for AudioAlarmConfig or AriDectAudioLightAlarm ends the flow with a toast
     * and, on status code "0", RESULT_OK and finish. Any other status, meaning the audio upload
     * itself, leads on code "0" to the follow-up config PUT, and on another code to a failure
     * toast.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String xml = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");
                    if (deviceId == null || !deviceId.equals(did)) {
                        break;
                    }
                    String ret;
                    LogUtils.w("dev_", xml);
                    // When checkInvalid returns false the dialog closes with an unsupported toast,
                    // but parsing still continues below.
                    boolean unSupport = HttpUtils.checkInvalid(xml);
                    if (!unSupport) {
                        dismissDialogSafely();
                        ToastUtil.showToast(AudioCustomActivity.this, getString(R.string.mirror_toast_unsupport));
                    }
                    ret = HttpUtils.getResponseXML(xml);
                    String xmlInfo = HttpUtils.getHttpXmlInfo(ret);
                    if (xmlInfo != null) {
                        if (xmlInfo.contains("TransferReponseInfo")) {
                            ret = XmlUtils.parseTransfer(ret);
                            xmlInfo = HttpUtils.getHttpXmlInfo(ret);
                            if (xmlInfo.contains("ResponseStatus")) {
                                RESPONSESTATUS status = XmlUtils.parseResponse(ret);
                                if (status.requestURL.contains("/System/AudioAlarmConfig")) {
                                    dismissDialogSafely();
                                    if ("0".equals(status.statusCode)) {
                                        ToastUtil.showToast(AudioCustomActivity.this, getString(R.string.modify_success));
                                        Intent intent1 = new Intent();
                                        intent1.putExtra("isModifySuccess", true);
                                        AudioCustomActivity.this.setResult(RESULT_OK, intent1);
                                        finish();
                                    } else {
                                        // The config PUT failed, so Enable is set back to the
                                        // value saved before it was forced to true.
                                        mAudio.Enable = enableMark;
                                        ToastUtil.showToast(AudioCustomActivity.this, getString(R.string.modify_fail));
                                    }
                                } else {
                                    // Upload accepted through a transfer: the alarm config is set
                                    // to custom and enabled, encoded in Base64 with its line
                                    // breaks removed, and sent inside a transfer request for
                                    // curChannel.
                                    if ("0".equals(status.statusCode)) {
                                        mAudio.Type = "custom";
                                        enableMark = mAudio.Enable;
                                        mAudio.Enable = true;
                                        String audioXML = PutXMLString.getAudioXML(mAudio);
                                        audioXML = Base64.encodeToString(audioXML.getBytes(),Base64.DEFAULT);
                                        DevicesManage.getInstance().cmd902(deviceId, "PUT /System/TransferRequest"+ "\r\n\r\n"
                                                + PutXMLString.getTransferXML(curChannel, "Put", "/System/AudioAlarmConfig", audioXML.replace("\n", "")), "");
                                    } else {
                                        dismissDialogSafely();
                                        ToastUtil.showToast(AudioCustomActivity.this, getString(R.string.modify_fail));
                                    }
                                }
                            }
                        } else if (xmlInfo.contains("ResponseStatus")) {
                            RESPONSESTATUS status = XmlUtils.parseResponse(ret);
                            if (status.requestURL.contains("/System/AudioAlarmConfig")) {
                                dismissDialogSafely();
                                if ("0".equals(status.statusCode)) {
                                    ToastUtil.showToast(AudioCustomActivity.this, getString(R.string.modify_success));
                                    Intent intent1 = new Intent();
                                    intent1.putExtra("isModifySuccess", true);
                                    AudioCustomActivity.this.setResult(RESULT_OK, intent1);
                                    finish();
                                } else {
                                    mAudio.Enable = enableMark;
                                    ToastUtil.showToast(AudioCustomActivity.this, getString(R.string.modify_fail));
                                }
                            } else if (status.requestURL.contains("/System/AriDectAudioLightAlarm")) {
                                dismissDialogSafely();
                                if ("0".equals(status.statusCode)) {
                                    ToastUtil.showToast(AudioCustomActivity.this, getString(R.string.modify_success));
                                    Intent intent1 = new Intent();
                                    AudioCustomActivity.this.setResult(RESULT_OK, intent1);
                                    finish();
                                } else {
                                    ToastUtil.showToast(AudioCustomActivity.this, getString(R.string.modify_fail));
                                }
                            } else {
                                // Direct upload accepted: the follow-up PUT goes to whichever
                                // config object is non-null, checked in the order mAudio,
                                // ariDectAudioLightAlarm, audioStreamBean; if all three are null
                                // nothing more is sent and the dialog stays until the timeout.
                                if ("0".equals(status.statusCode)) {
                                    if (mAudio != null) {
                                        mAudio.Type = "custom";
                                        enableMark = mAudio.Enable;
                                        mAudio.Enable = true;
                                        DevicesManage.getInstance().cmd902(deviceId, PUT_AUDIO + "\r\n\r\n" + PutXMLString.getAudioXML(mAudio), "");
                                    } else if (ariDectAudioLightAlarm != null) {
                                        ariDectAudioLightAlarm.AudioType = "custom";
                                        DevicesManage.getInstance().cmd902(deviceId, PUT_ARI_AUDIO + "\r\n\r\n" + PutXMLString.getAirDetectLightWarning(ariDectAudioLightAlarm), "");
                                    } else if (audioStreamBean != null ){
                                        audioStreamBean.voiceType = "custom";
                                        putAudioStream();
                                    }
                                } else {
                                    dismissDialogSafely();
                                    ToastUtil.showToast(AudioCustomActivity.this, getString(R.string.modify_fail));
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Listens only for the HTTP config reply action used by every request on this screen.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the timeout runnable and pending messages stops a late timeout or tick from
        // reaching this finished screen.
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
            mHandler.removeMessages(TIME_OUT);
            mHandler.removeMessages(1);
        }
        dismissDialogSafely();
        if (receiver != null) {
            try {
                this.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Playback is stopped only if it was started: AudioPlayUtil when an AMR file exists,
        // AudioPlayer when a G.711u preview was made.
        if (audioFile != null) {
            AudioPlayUtil.stop();
        }
        if (audioPlayer != null) {
            audioPlayer.stopPlay();
        }
    }

    private boolean isActivityDestroyed() {
        return isDestroyed();
    }

    /**
     * Dismisses only while the window is alive and the dialog showing, and catches any exception
     * from dismiss, so it can be called from any callback at any time.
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
     * Posted 20 seconds after the dialog is shown; if the dialog is still up, it sends TIME_OUT,
     * which shows a timeout toast and closes the screen.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (isFinishing() || isActivityDestroyed()) {
                return;
            }
            if (defaultDialog != null && defaultDialog.isShowing()) {
                mHandler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    @Override
    public void onBackPressed() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(getString(R.string.voice_file_not_uploaded));
        dialog.setShowTitle(true);
        dialog.setShowContent(false);
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomDialog customDialog) {
                finish();
            }

            @Override
            public void onCancel(CustomDialog customDialog) {
                customDialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds the NVR upload: the DeviceCustomFunction header and payload are joined,
     * Base64-encoded without line breaks, and placed as RequestBody in a TransferRequestInfo XML
     * for curChannel behind the TransferRequest request line.
     */
    private byte[] getByte(byte[] out_pPcmData) {
        String sss1 = PUT_TRANSFER + "\r\n\r\n" + "<TransferRequestInfo>\n" +
                "<RequestID>p2p_android</RequestID>\n" +
                "<ChannelID>" + curChannel + "</ChannelID>\n" +
                "<Method>PUT</Method>\n" +
                "<Url>/System/DeviceCustomFunction</Url>\n" +
                "<RequestBody>";
        byte[] head = byteMerger(getAudioHeader(out_pPcmData).getBytes(), out_pPcmData);
        byte[] encode = Base64.encode(head, Base64.NO_WRAP);
        byte[] bytes1 = byteMerger(sss1.getBytes(), encode);
        byte[] bytes2 = "</RequestBody>\n</TransferRequestInfo>".getBytes();
        return byteMerger(bytes1, bytes2);
    }

    //合并两个byte
    public static byte[] byteMerger(byte[] bt1, byte[] bt2) {
        // Returns a new array holding bt1 followed by bt2, e.g. 3 and 2 bytes give 5; neither
        // input is changed.
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    /**
     * Sends the updated audio-stream XML through CmdAudioStream; success closes the screen with
     * RESULT_OK and failure only toasts. The dialog is not dismissed here.
     */
    private void putAudioStream() {
        String str = PutXMLString.getAudioStreamXml(audioStreamBean);
        CmdAudioStream cmdAudioStream = new CmdAudioStream(mCmdManager);
        cmdAudioStream.putAudioStream(did, str, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                ToastUtil.showToast(AudioCustomActivity.this, getString(R.string.modify_success));
                Intent intent1 = new Intent();
                setResult(RESULT_OK, intent1);
                finish();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                ToastUtil.showToast(AudioCustomActivity.this, getString(R.string.modify_fail));
            }
        });
    }
}
