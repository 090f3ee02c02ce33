/*
 * Lets the user make a custom voice prompt for one device, either by recording from the microphone
 * (tab 1) or by turning typed text into speech (tab 2), preview it, and send it to the device.
 * Recording writes an AMR temp file through MediaRecorder when audio_format is "amr"; otherwise
 * AudioRecorderManager captures audio, and listen and send use a fixed reverseme.g711u file. The
 * text path fetches a token (getToken), posts the text (tts), then save decodes the Base64 PCM,
 * encodes it as AMR or G.711 u-law, and sends it. Audio goes out through cmd902 with a
 * getAudioHeader header, through cmd902ForImg wrapped by getByte for multi-channel non-IPC
 * devices, or through CmdDeviceCustomFunction in timed-reminder mode. Device replies arrive as
 * broadcasts to receiver, which finishes with RESULT_OK or chains into savePassengerFlowData. A
 * shared progress dialog is closed by these replies or by runnable, posted 20 s after the dialog
 * is shown.
 */
package com.velleno.p6slite.activity;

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
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdDeviceCustomFunction;
import com.velleno.p6slite.cmd.system.CmdPassengerFlowStatistics;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.sim.jinrui.JinRuiUtils;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PassengerFlowInfo;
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

public class AIOTAudioCustomActivity extends CanBackByBaseActivity implements View.OnClickListener {
    /**
     * Request line that getByte puts in front of the XML envelope when the audio must be addressed
     * to a channel.
     */
    private static final String PUT_TRANSFER = "PUT /System/TransferRequest";
    /**
     * First line of the plain-text header built by getAudioHeader; getByte also reuses the same
     * path as the envelope's Url.
     */
    private static final String PUT_CUSTOM_AUDIO = "PUT /System/DeviceCustomFunction";
    /**
     * Boolean intent extra; when true, the send button and the TTS send path end in
     * uploadTimedReminderAudio instead of a cmd902 call.
     */
    public static final String EXTRA_TIMED_REMINDER_UPLOAD = "timed_reminder_upload";
    /**
     * Int intent extra used as the Assist-Command of a timed-reminder upload;
     * getTimedReminderAssistCommand falls back to 26 when it is absent.
     */
    public static final String EXTRA_ASSIST_COMMAND = "assist_command";


    private Button btnUpload;
    private Button btnPlay;
    private TextView tv1;
    private TextView tv2;
    private View v1;
    private View v2;
    private ImageView iv1;
    private ImageView iv2;
    private ImageView ivRecord;
    private LinearLayout ll_iv1;
    private LinearLayout ll_iv2;
    private LinearLayout ll1;
    private LinearLayout ll2;
    private TextView tv_record;
    private TextView tv_time;
    private TextView tv_length;
    private RelativeLayout alarm_audio_rl;
    private RecordAudioViewNVR view;
    private EditText et_content;


    /**
     * Either "amr" or "g711u" once known, or empty or null until the capability callback in
     * setUpView answers. It is compared case-insensitively, and any value other than "amr" takes
     * the G.711 u-law path for recording, conversion and sending.
     */
    private String audio_format = "";
    /**
     * Used only on the AMR path; a new recorder is built for each recording and is released and
     * nulled in stopRecordByMedia.
     */
    private MediaRecorder mRecorder;
    /**
     * Latest AMR recording; null means nothing has been recorded yet, which makes listen and send
     * show a hint instead of acting.
     */
    private File audioFile;
    /**
     * Seconds elapsed in the current recording, counted by message 1 on mHandler and reset to 0
     * when recording stops.
     */
    private int recordTime = 0;
    /**
     * Selected tab: 1 shows the recording panel (ll1), 2 shows the text-to-speech panel (ll2).
     * Listen and send branch on it.
     */
    private int tag = 1;
    private final int TAG1 = 1;
    private final int TAG2 = 2;
    /**
     * Voice name sent with each TTS request, switched by ll_iv1 and ll_iv2; cached TTS audio is
     * reused only while nowProperty still equals it.
     */
    String property = "chinese_xiaoyu_common";
    /**
     * TTS access token; while it is empty, tts queues the request and fetches a token first.
     */
    String token;
    /**
     * Counts retries after responses whose meta.success is not "true". With a limit of 3, one
     * round makes at most four requests before giving up.
     */
    private int retryTokenCount = 0;
    private static final int MAX_RETRY_TOKEN_COUNT = 3;
    /**
     * True while a token request is in flight, so tts and the click handlers do not start a second
     * fetch.
     */
    private boolean isGettingToken = false;
    /**
     * Single pending TTS request waiting for a token; a newer one overwrites it, and getToken
     * replays or drops it.
     */
    private String pendingTtsJson = null;
    private boolean pendingTtsIsListen = false;
    /**
     * Base64 PCM returned by the last "send" TTS call; the text watcher clears it, so it always
     * belongs to the current text.
     */
    String data;
    /**
     * Directory of the AMR temp files, chosen in getFilePath.
     */
    private File fpath;
    /**
     * Fires message 1 once per second while recording; a new Timer is made for each recording.
     */
    private Timer progressTimer;
    /**
     * Message code for the dialog timeout; code 1 is the recording tick.
     */
    private final static int TIME_OUT = 0;
    /**
     * Length in seconds of the last recording, copied in stopRecordByMedia and used to throttle
     * G.711 u-law playback clicks.
     */
    private int recordTimeTag = 0;
    /**
     * Time of the last G.711 u-law playback start in milliseconds; -1 means playback has not
     * started yet.
     */
    private long clickTime = -1;
    private AudioPlayer audioPlayer;
    private AudioRecorderManager audioManager;
    private PassengerFlowInfo mPassengerFlowInfo;
    /**
     * Voice that produced the last parsed TTS response; compared with property to decide whether
     * the cached audio can be reused.
     */
    private String nowProperty;
    protected String did;
    private DeviceInfo dev;
    /**
     * Channel passed by the caller; it becomes ChannelID in getByte and is used for the capability
     * query of NVR and HVR devices.
     */
    private int curChannel;
    /**
     * Caller's "tag" extra: 1 gives Assist-Command 7 and marks the enter voice as custom; any
     * other value gives 8 and the leave voice.
     */
    private int voiceType;
    /**
     * Bound to the main looper so that Timer ticks and timeout messages, sent from other threads,
     * update views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_OUT:
                    // A late timeout after the activity closes must not touch the dialog or toast.
                    if (!isFinishing() && !isActivityDestroyed()) {
                        ToastUtil.showToast(AIOTAudioCustomActivity.this, getString(R.string.request_timeout));
                        dismissCommonDialogSafely();
                    }
                    break;
                case 1:
                    // Example: ticks 1 to 10 show "1s" to "10s". On the tenth tick the recording
                    // stops by itself, so a recording is capped at about 10 s.
                    recordTime++;
                    if (recordTime <= 10) {
                        tv_time.setText(recordTime + "s");
                    }
                    if (recordTime >= 10) {
                        // Stops the same way as a manual stop, but does not reset the record
                        // button background or the progress view.
                        if (isRecording) {
                            stopRecordByMedia();
                            view.stop();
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
     * True between starting and stopping a recording; listen and send ignore clicks while it is
     * set.
     */
    private boolean isRecording = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_custom;
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.str103);
        did = getIntent().getStringExtra("did");
        dev = FList.getInstance().getDevice(did);
        audio_format = getIntent().getStringExtra("audio_format");
        curChannel = getIntent().getIntExtra("curChannel", 0);
        voiceType = getIntent().getIntExtra("tag", 1);
        mPassengerFlowInfo = (PassengerFlowInfo) getIntent().getSerializableExtra("obj");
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

        // Set before the call so that a tts call made before the reply queues its request instead
        // of starting a second fetch.
        isGettingToken = true;
        getToken();
        setOfflineDid(did);
        // Only runs when the caller passed no format. The capability answer picks "amr" when
        // cap.AMR is true, and "g711u" otherwise, including a null cap. Until it arrives, a null
        // format makes startRecordByMedia return without recording.
        if (TextUtils.isEmpty(audio_format)) {
            // NVR and HVR devices are queried through a transfer request for curChannel; other
            // devices are queried directly.
            if (DeviceUtils.isNVR(dev) || DeviceUtils.isHVR(dev)) {
                DeviceCapManager.INSTANCE.getDeviceCapByTransfer(did, curChannel, mCmdManager, mCmdHandler, new DeviceCapCallback() {
                    @Override
                    public void onSuccess(DEV_CAP cap) {
                        if (cap != null && cap.AMR) {
                            audio_format = "amr";
                        } else {
                            audio_format = "g711u";
                        }
                    }
                });
            } else {
                DeviceCapManager.INSTANCE.getDeviceCap(did, mCmdManager, mCmdHandler, new DeviceCapCallback() {
                    @Override
                    public void onSuccess(DEV_CAP cap) {
                        if (cap != null && cap.AMR) {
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
     * Fetches the TTS token. The body is JSON with a "meta" object holding "success", and a
     * payload that LoginDataUtils.getData extracts and that holds "token". On success the flags
     * are cleared and any pending request is replayed. Each failure clears the token and the
     * in-flight flag, and drops a pending request with a toast.
     */
    public void getToken() {
        String path = JinRuiUtils.getStr() + "erp.vendor-cloud.example:8090/UtilERP/device/tts-token";
        EasyHttp.getInstance().getWithRawCallback(path, null, new EasyLoadingCallback(null) {
            @Override
            public void onSuccess(String result) {
                // The reply can arrive after the activity has closed; returning here keeps it from
                // touching views or state.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // If the body does not parse, meta stays empty, the second parse below rejects it,
                // and the JSONException branch handles the failure.
                String meta = "";
                try {
                    JSONObject object = new JSONObject(result);
                    meta = object.optString("meta");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String str = LoginDataUtils.getData(result);
                try {
                    JSONObject object = new JSONObject(meta);
                    String success = object.getString("success");
                    if ("true".equals(success) && !TextUtils.isEmpty(str)) {
                        JSONObject object1 = new JSONObject(str);
                        try {
                            token = object1.getString("token");
                            isGettingToken = false;
                            retryTokenCount = 0;
                            if (pendingTtsJson != null) {
                                // The request is copied and the field cleared before posting, so
                                // the failure branches, which test pendingTtsJson, no longer see
                                // it as pending.
                                final String jsonToProcess = pendingTtsJson;
                                final boolean isListenToProcess = pendingTtsIsListen;
                                pendingTtsJson = null;
                                // Posted to the main-looper handler, so the dialog and tts run on
                                // the UI thread; the activity state is checked again when the post
                                // runs.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isFinishing() || isActivityDestroyed()) {
                                            return;
                                        }
                                        // The dialog may already have been closed by the timeout;
                                        // it is reopened here with a fresh 20 s timeout.
                                        if (mCommonDialog == null || !mCommonDialog.isShowing()) {
                                            showCommonDialog();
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
                                dismissCommonDialogSafely();
                                ToastUtil.showToast(AIOTAudioCustomActivity.this, getString(R.string.modify_fail));
                            }
                        }
                    } else {
                        // Example: counts go 0→1, 1→2, 2→3 on three retries; the fourth failed
                        // reply sees 3 < 3 as false, gives up and resets the count to 0.
                        if (retryTokenCount < MAX_RETRY_TOKEN_COUNT) {
                            retryTokenCount++;
                            getToken();
                        } else {
                            token = null;
                            retryTokenCount = 0;
                            isGettingToken = false;
                            if (pendingTtsJson != null) {
                                pendingTtsJson = null;
                                dismissCommonDialogSafely();
                                ToastUtil.showToast(AIOTAudioCustomActivity.this, getString(R.string.modify_fail));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    token = null;
                    isGettingToken = false;
                    if (pendingTtsJson != null) {
                        pendingTtsJson = null;
                        dismissCommonDialogSafely();
                        ToastUtil.showToast(AIOTAudioCustomActivity.this, getString(R.string.modify_fail));
                    }
                }
            }

            @Override
            public boolean onFail(int errCode, String errMsg) {
                if (isFinishing() || isDestroyed()) {
                    return true;
                }
                // A transport failure is not retried; the state is reset so the next tts call can
                // start a new fetch.
                token = null;
                retryTokenCount = 0;
                isGettingToken = false;
                if (pendingTtsJson != null) {
                    pendingTtsJson = null;
                    dismissCommonDialogSafely();
                    ToastUtil.showToast(AIOTAudioCustomActivity.this, getString(R.string.modify_fail));
                }
                return true;
            }
        });

    }

    /**
     * Sends text to the TTS endpoint with the token. Without a token it stores the request as
     * pending and either waits for the fetch in flight or starts one. The reply's "result" goes
     * through LoginDataUtils.getData to give Base64 audio, kept in isListenData for a preview or
     * data for a send, then save(isListen) continues.
     */
    private void tts(String json, final boolean isListen) {
        if (TextUtils.isEmpty(token)) {
            // A fetch is already running, so only the request is stored; getToken's success branch
            // replays it.
            if (isGettingToken) {
                pendingTtsJson = json;
                pendingTtsIsListen = isListen;
                return;
            }
            // Starts the fetch and shows the dialog with its 20 s timeout, because the user gets
            // no other feedback while the token is fetched.
            isGettingToken = true;
            pendingTtsJson = json;
            pendingTtsIsListen = isListen;
            if (mCommonDialog == null || !mCommonDialog.isShowing()) {
                showCommonDialog();
                mHandler.postDelayed(runnable, 20000);
            }
            getToken();
            return;
        }
        String path = "https://sis-ext.cn-north-4.myhuaweicloud.com/v1/YOUR_PROJECT_ID/tts";
        EasyHttp.getInstance().postJsonWithRawCallback(path, json, token, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    // Records the voice the cached audio belongs to; listen and send compare it
                    // with property before reusing data or isListenData.
                    nowProperty = property;
                    // A reply without "result" counts as failure; the dialog is closed and nothing
                    // is cached.
                    if (!object.has("result")) {
                        dismissCommonDialogSafely();
                        ToastUtil.showToast(AIOTAudioCustomActivity.this, getString(R.string.modify_fail));
                        return;
                    }
                    String str = object.optString("result");
                    if (isListen) {
                        isListenData = LoginDataUtils.getData(str);
                    } else {
                        data = LoginDataUtils.getData(str);
                    }
                    save(isListen);
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissCommonDialogSafely();
                    ToastUtil.showToast(AIOTAudioCustomActivity.this, getString(R.string.modify_fail));
                }

            }

            @Override
            public boolean onFail(int errCode, String errMsg) {
                if (isFinishing() || isActivityDestroyed()) {
                    return true;
                }
                dismissCommonDialogSafely();
                ToastUtil.showToast(AIOTAudioCustomActivity.this, getString(R.string.modify_fail));
                return true;
            }
        });
    }

    /**
     * For a preview, closes the dialog and plays the WAV unless the player is busy. For a send,
     * decodes the Base64 PCM in data, encodes it to AMR or G.711 u-law, checks the size, and sends
     * by mode. The dialog stays open until a device reply broadcast or the timeout.
     */
    private void save(boolean isListen) {
        try {
            if (isListen) {
                dismissCommonDialogSafely();
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                } else {
                    playWav();
                }
            } else {
                byte[] finalAudio;
                if ("amr".equalsIgnoreCase(audio_format)) {
                    finalAudio = AudioConverter.pcmToAmrByMediaCodec(this, Base64.decode(data.getBytes(), Base64.NO_WRAP));
                } else {
                    finalAudio = new G711UCodec().fromPCM(Base64.decode(data.getBytes(), Base64.NO_WRAP));
                }
                // Example: 123,000 bytes gives 120.12 KB, rounded up to 121, which is over 120 and
                // rejected; 122,880 bytes is exactly 120 KB and passes.
                int len = finalAudio.length;
                if (bytes2kb(len) > 120) {
                    ToastUtil.showToast(this, getString(R.string.str110));
                    dismissCommonDialogSafely();
                    return;
                }
                // Timed-reminder mode uploads through CmdDeviceCustomFunction instead of cmd902.
                if (isTimedReminderUploadMode()) {
                    uploadTimedReminderAudio(finalAudio);
                    return;
                }
                // Multi-channel non-IPC devices get the header and audio wrapped in a
                // TransferRequest envelope; other devices get the text header and raw audio as
                // separate arguments.
                if (isNVR()) {
                    byte[] audioHeaderBytes = getByte(finalAudio);
                    DevicesManage.getInstance().cmd902ForImg(did, audioHeaderBytes);
                } else {
                    DevicesManage.getInstance().cmd902(did, getAudioHeader(finalAudio), finalAudio);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(this, getString(R.string.modify_fail));
            dismissCommonDialogSafely();
        }
    }

    /**
     * Read from the intent on every call, not cached.
     */
    protected boolean isTimedReminderUploadMode() {
        return getIntent().getBooleanExtra(EXTRA_TIMED_REMINDER_UPLOAD, false);
    }

    protected int getTimedReminderAssistCommand() {
        return getIntent().getIntExtra(EXTRA_ASSIST_COMMAND, 26);
    }

    /**
     * Same input checks as the normal send path, but it ends in uploadTimedReminderAudio. Tab 2
     * needs non-empty trimmed text. With a token it reuses data if the voice matches, otherwise it
     * calls TTS; without a token it calls TTS unless a fetch is running, and then ignores the
     * click. Tab 1 sends the AMR file or the fixed G.711 u-law file.
     */
    protected void handleTimedReminderUploadClick() {
        if (tag == 2) {
            final String etString = et_content.getText().toString().trim();
            if (TextUtils.isEmpty(etString)) {
                ToastUtil.showToast(this, getString(R.string.str109));
                return;
            }
            if (!TextUtils.isEmpty(token)) {
                if (mCommonDialog == null || !mCommonDialog.isShowing()) {
                    // Removing the old callback first leaves only the newest 20 s timeout armed.
                    mHandler.removeCallbacks(runnable);
                    showCommonDialog();
                    mHandler.postDelayed(runnable, 20000);
                }
                // nowProperty is not null here: data only becomes non-empty in tts after
                // nowProperty is set.
                if (!TextUtils.isEmpty(data) && nowProperty.equals(property)) {
                    save(false);
                } else {
                    String ttsJson = CommonUtils.toJson("pcm", etString, property);
                    tts(ttsJson, false);
                }
            } else {
                if (!isGettingToken) {
                    if (mCommonDialog == null || !mCommonDialog.isShowing()) {
                        mHandler.removeCallbacks(runnable);
                        showCommonDialog();
                        mHandler.postDelayed(runnable, 20000);
                    }
                    String ttsJson = CommonUtils.toJson("pcm", etString, property);
                    tts(ttsJson, false);
                }
            }
            return;
        }
        if ("amr".equalsIgnoreCase(audio_format)) {
            if (!isRecording) {
                if (audioFile == null) {
                    showToast(getResources().getString(R.string.alarm_custom_send_tips));
                    return;
                }
                byte[] finalAudio = getBytesByFile(audioFile);
                // 15 * 1024 = 15,360 bytes; for example a 16,000-byte AMR recording is rejected
                // with a toast.
                if (finalAudio.length > 15 * 1024) {
                    ToastUtil.showToast(this, getString(R.string.alarm_audio_too_large));
                    return;
                }
                uploadTimedReminderAudio(finalAudio);
            }
        } else {
            if (!isRecording) {
                // audioManager is created by the first G.711 u-law recording, so null means
                // nothing has been recorded in this screen.
                if (audioManager == null) {
                    showToast(getResources().getString(R.string.alarm_custom_send_tips));
                    return;
                }
                byte[] finalAudio = getBytesByFile(new File(getExternalFilesDir(null).getAbsolutePath() + "/p6slite/reverseme.g711u"));
                // A missing or empty file returns without a toast or dialog.
                if (finalAudio == null || finalAudio.length == 0) {
                    return;
                }
                uploadTimedReminderAudio(finalAudio);
            }
        }
    }

    /**
     * Ignores null or empty audio. Otherwise it shows the dialog with a fresh timeout and uploads
     * with the assist command from the intent. The outcome comes back to this callback, which
     * closes the dialog and then either calls the success hook or shows a failure toast.
     */
    protected void uploadTimedReminderAudio(byte[] audioData) {
        if (audioData == null || audioData.length == 0) {
            return;
        }
        mHandler.removeCallbacks(runnable);
        showCommonDialog();
        mHandler.postDelayed(runnable, 20000);
        CmdDeviceCustomFunction cmdDeviceCustomFunction = new CmdDeviceCustomFunction(mCmdManager);
        cmdDeviceCustomFunction.putDeviceCustomInfo(did, getTimedReminderAssistCommand(), audioData, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                onTimedReminderUploadSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                ToastUtil.showToast(AIOTAudioCustomActivity.this, getString(R.string.uploaded_fail));
            }
        });
    }

    /**
     * Empty hook called after a successful timed-reminder upload, once the dialog is closed; by
     * default the activity stays open.
     */
    protected void onTimedReminderUploadSuccess() {
    }

    /**
     * True only when the device has at least 2 channels and either dtype or the attr5 type is
     * non-empty without "IPC" in upper case. Example: 4 channels with dtype "nvr" gives true; 1
     * channel gives false whatever the type. This check is separate from the DeviceUtils checks
     * used for the capability query.
     */
    public boolean isNVR() {
        return (dev != null && dev.channelSize >= 2)
                && ((!TextUtils.isEmpty(dev.dtype) && !dev.dtype.toUpperCase().contains("IPC"))
                || (!TextUtils.isEmpty(dev.getAttr5DevType()) && !dev.getAttr5DevType().toUpperCase().contains("IPC")));
    }

    // 字节数换算为KB（向上取整）；超过1MB时返回MB的整数部分
    public static int bytes2kb(int bytes) {
        BigDecimal filesize = new BigDecimal(bytes);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        // ROUND_UP at two decimals lifts any remainder, e.g. 1,049,000 bytes is 1.0004 MB, which
        // becomes 1.01 and returns 1.
        float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP).floatValue();
        // Exactly 1,048,576 bytes gives 1.00, which is not above 1, so it falls through and
        // returns 1024 KB.
        if (returnValue > 1) {
            return (int) returnValue;
        }
        BigDecimal kilobyte = new BigDecimal(1024);
        // Example: 1,025 bytes is 1.00098 KB, rounded up to 1.01, and the ceiling gives 2.
        returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP).floatValue();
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
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                data = "";
                isListenData = "";
                // Shows the raw length, including spaces that the send and listen paths trim away.
                tv_length.setText(s.length() + "");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The AMR path makes a new temp file and recorder each time. The other path builds a new
     * AudioRecorderManager on a background thread and starts capture there.
     */
    private void startRecordByMedia() {
        // A null format, before the capability reply, leaves nothing recording.
        if (audio_format == null) return;
        if ("amr".equalsIgnoreCase(audio_format)) {
            getFilePath();//获取录音文件路径
            mRecorder = new MediaRecorder();//new MediaRecorder对象
            //指定音频来源（这里为麦克风）
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            //指定输出文件格式
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            //指定音频编码方式
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            //指定录音音频比特率
            mRecorder.setAudioEncodingBitRate(8);
            //指定录音文件保存路径
            mRecorder.setOutputFile(audioFile.getAbsolutePath());
            try {
                mRecorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mRecorder.start();
        } else {
            // audioManager is assigned on the background thread; listen and send treat a non-null
            // value as proof that a recording exists.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    audioManager = new AudioRecorderManager();
                    audioManager.startCapture(AIOTAudioCustomActivity.this);
                }
            }).start();
        }


    }

    /**
     * Uses the app's external files directory when storage is mounted, else the cache directory.
     * createTempFile gives each recording a new unique "recording…amr" name.
     */
    private void getFilePath() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            fpath = new File(getExternalFilesDir(null).getAbsolutePath()
                    + "/" + "p6slite" + "/" + "audio" + "/");
            //生成的录音文件存放于应用外部存储目录p6slite文件夹下的audio文件夹目录中;
            //若没有该文件夹或其路径上的其他文件夹则进行创建
            fpath.mkdirs();
        } else {
            //若没有外部存储，则使用内部缓存目录
            fpath = getCacheDir();
        }
        //将后缀格式生成临时文件
        try {
            // On IOException audioFile keeps its earlier value, which may be null.
            audioFile = File.createTempFile("recording", ".amr", fpath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops whichever recorder the current format uses and saves the duration before the caller
     * resets recordTime to 0.
     */
    private void stopRecordByMedia() {
        // Must happen before the caller zeroes recordTime, or the playback throttle would see 0.
        recordTimeTag = recordTime;
        if ("amr".equalsIgnoreCase(audio_format)) {
            // MediaRecorder.stop throws a RuntimeException when stopped before valid data was
            // written; that is ignored so release still runs and the recorder is cleared.
            if (audioFile != null && audioFile.exists()) {
                try {
                    mRecorder.setOnErrorListener(null);
                    mRecorder.setOnInfoListener(null);
                    mRecorder.setPreviewDisplay(null);
                    mRecorder.stop();
                } catch (Exception e) {
                }
                mRecorder.release();
                mRecorder = null;
            }
        } else {
            audioManager.stopCapture();
        }
    }

    /**
     * CRLF-separated text header. Example: voiceType 1 and 4,000 audio bytes give Assist-Command
     * "7" and Payload-Length "4000". The length counts audio bytes only, not the header.
     */
    private String getAudioHeader(byte[] finalAudio) {
        return PUT_CUSTOM_AUDIO + "\r\n\r\n" +
                "Main-Command:\"1\"\r\n" +
                "Assist-Command:\"" + (voiceType == 1 ? 7 : 8) + "\"\r\n" +
                "Payload-Length:\"" + finalAudio.length + "\"\r\n" +
                "Content:\r\n\r\n";
    }

    /**
     * 读取文件的全部字节，读取失败时返回 null
     */
    private byte[] getBytesByFile(File file) {
        // Reads in 1,000-byte chunks until read returns -1; e.g. a 2,500-byte file takes reads of
        // 1,000, 1,000 and 500.
        FileInputStream fis = null;
        byte[] data = null;
        try {
            fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            data = bos.toByteArray();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }

    @Override
    protected void clickLeft() {
        CustomDialog normalDialog = new CustomDialog(this);
        normalDialog.setTitle(getString(R.string.voice_file_not_uploaded));
        normalDialog.setShowTitle(true);
        normalDialog.setShowContent(false);
        normalDialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(CustomDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CustomDialog dialog) {
                finish();
            }
        });
        normalDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv1:
                // Clicking the tab that is already selected does nothing.
                if (tag == 1) return;
                tag = 1;
                tv1.setTextColor(getResources().getColor(R.color.toolbar_view_landscape_bg));
                v1.setVisibility(View.VISIBLE);
                ll1.setVisibility(View.VISIBLE);
                tv2.setTextColor(getResources().getColor(R.color.date_text_color));
                v2.setVisibility(View.INVISIBLE);
                ll2.setVisibility(View.GONE);
                break;
            case R.id.tv2:
                if (tag == 2) return;
                tag = 2;
                tv1.setTextColor(getResources().getColor(R.color.date_text_color));
                v1.setVisibility(View.INVISIBLE);
                ll1.setVisibility(View.GONE);
                tv2.setTextColor(getResources().getColor(R.color.toolbar_view_landscape_bg));
                v2.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_iv1:
                // Changing the voice makes the cached TTS audio stale through the nowProperty
                // check, so the next listen or send asks for new speech.
                property = "chinese_xiaoqi_common";
                iv1.setBackground(getResources().getDrawable(R.drawable.permission_select));
                iv2.setBackground(getResources().getDrawable(R.drawable.permission_select_no));
                break;
            case R.id.ll_iv2:
                property = "chinese_xiaoyu_common";
                iv1.setBackground(getResources().getDrawable(R.drawable.permission_select_no));
                iv2.setBackground(getResources().getDrawable(R.drawable.permission_select));
                break;
            case R.id.alarm_audio_rl:
                // Only called when the permission is still missing, before the system permission
                // prompt appears.
                if (!PermissionUtils.hasAudioPermission(this)) {
                    setCanJumpMainByPause(false);
                }
                // Recording starts or stops only after the permission is granted; a denial does
                // nothing.
                PermissionUtils.checkAudioPermission(this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean isGranted) {
                        if (isGranted) {
                            startAudioAfterPermission();
                        }
                    }
                });
                break;
            case R.id.alarm_custom_listen:
                // Preview of text asks for "wav" audio, which playWav can play directly.
                if (tag == 2) {
                    String etString = et_content.getText().toString().trim();
                    if (TextUtils.isEmpty(etString)) {
                        ToastUtil.showToast(this, getString(R.string.str109));
                        return;
                    }
                    if (TextUtils.isEmpty(token)) {
                        // Unlike tts, this path ignores the click while a token fetch is running
                        // instead of queueing it.
                        if (isGettingToken) {
                            return;
                        }
                        if (mCommonDialog == null || !mCommonDialog.isShowing()) {
                            mHandler.removeCallbacks(runnable);
                            showCommonDialog();
                            mHandler.postDelayed(runnable, 20000);
                        }
                        String json = CommonUtils.toJson("wav", et_content.getText().toString().trim(), property);
                        tts(json, true);
                        return;
                    }
                    if (mCommonDialog == null || !mCommonDialog.isShowing()) {
                        mHandler.removeCallbacks(runnable);
                        showCommonDialog();
                        mHandler.postDelayed(runnable, 20000);
                    }
                    // Reuses the cached preview when it exists for the current text and voice;
                    // otherwise asks TTS again.
                    if (!TextUtils.isEmpty(isListenData) && nowProperty.equals(property)) {
                        save(true);
                    } else {
                        String json = CommonUtils.toJson("wav", et_content.getText().toString().trim(), property);
                        tts(json, true);
                    }
                } else {
                    if ("amr".equalsIgnoreCase(audio_format)) {
                        if (!isRecording) {
                            if (audioFile == null) {
                                showToast(getResources().getString(R.string.alarm_custom_listen_tips));
                                return;
                            }
                            // A click while another sound is playing is ignored; the completion
                            // listener resets the player for the next click.
                            boolean isPlaying = AudioPlayUtil.isPlaying();
                            if (isPlaying) return;
                            AudioPlayUtil.playSound(this, audioFile.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    AudioPlayUtil.reset();
                                }
                            });
                        }
                    } else {
                        if (!isRecording) {
                            if (audioManager == null) {
                                showToast(getResources().getString(R.string.alarm_custom_listen_tips));
                                return;
                            }
                            // Example: after a 6 s recording, a click 5,999 ms after the last
                            // start gives 5 < 6 and is ignored; at 6,000 ms it plays.
                            long currentTime = System.currentTimeMillis();
                            if (clickTime != -1 && (currentTime - clickTime) / 1000 < recordTimeTag)
                                return;
                            clickTime = System.currentTimeMillis();
                            if (audioPlayer == null) {
                                audioPlayer = new AudioPlayer();
                            }
                            audioPlayer.PlayRecord(this);
                        }
                    }
                }
                break;
            case R.id.alarm_custom_send:
                // Timed-reminder mode takes its own path and never reaches cmd902.
                if (isTimedReminderUploadMode()) {
                    handleTimedReminderUploadClick();
                    return;
                }
                if (tag == 2) {
                    final String etString = et_content.getText().toString().trim();
                    if (TextUtils.isEmpty(etString)) {
                        ToastUtil.showToast(this, getString(R.string.str109));
                        return;
                    }
                    if (TextUtils.isEmpty(token)) {
                        if (isGettingToken) {
                            return;
                        }
                        if (mCommonDialog == null || !mCommonDialog.isShowing()) {
                            mHandler.removeCallbacks(runnable);
                            showCommonDialog();
                            mHandler.postDelayed(runnable, 20000);
                        }
                        String json = CommonUtils.toJson("pcm", et_content.getText().toString().trim(), property);
                        tts(json, false);
                        return;
                    }
                    if (mCommonDialog == null || !mCommonDialog.isShowing()) {
                        mHandler.removeCallbacks(runnable);
                        showCommonDialog();
                        mHandler.postDelayed(runnable, 20000);
                    }
                    // nowProperty is set whenever data is non-empty, because tts sets it before
                    // filling data.
                    if (!TextUtils.isEmpty(data) && nowProperty.equals(property)) {
                        save(false);
                    } else {
                        String json = CommonUtils.toJson("pcm", et_content.getText().toString().trim(), property);
                        tts(json, false);
                    }
                } else {
                    if ("amr".equalsIgnoreCase(audio_format)) {
                        if (!isRecording) {
                            if (audioFile == null) {
                                showToast(getResources().getString(R.string.alarm_custom_send_tips));
                                return;
                            }
                            byte[] finalAudio = getBytesByFile(audioFile);
                            // Same 15,360-byte limit as in timed-reminder mode.
                            if (finalAudio.length > 15 * 1024) {
                                ToastUtil.showToast(this, getString(R.string.alarm_audio_too_large));
                                return;
                            }

                            // The dialog and timeout are armed only after the size check passes,
                            // so a rejected file leaves no dialog open.
                            mHandler.removeCallbacks(runnable);
                            showCommonDialog();
                            mHandler.postDelayed(runnable, 20000);
                            if (isNVR()) {
                                byte[] audioHeaderBytes = getByte(finalAudio);
                                DevicesManage.getInstance().cmd902ForImg(did, audioHeaderBytes);
                            } else {

                                DevicesManage.getInstance().cmd902(did, getAudioHeader(finalAudio), finalAudio);
                            }
                        }
                    } else {
                        if (!isRecording) {
                            if (audioManager == null) {
                                showToast(getResources().getString(R.string.alarm_custom_send_tips));
                                return;
                            }
                            // Reads the fixed G.711 u-law file under the app's external files
                            // directory; a missing or empty file returns without feedback.
                            byte[] finalAudio = getBytesByFile(new File(getExternalFilesDir(null).getAbsolutePath() + "/p6slite/reverseme.g711u"));
                            if (finalAudio == null || finalAudio.length == 0) return;
                            mHandler.removeCallbacks(runnable);
                            showCommonDialog();
                            mHandler.postDelayed(runnable, 20000);
                            if (isNVR()) {
                                byte[] audioHeaderBytes = getByte(finalAudio);
                                DevicesManage.getInstance().cmd902ForImg(did, audioHeaderBytes);
                            } else {

                                DevicesManage.getInstance().cmd902(did, getAudioHeader(finalAudio), finalAudio);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Toggles recording. Stopping is ignored before 3 s, so a kept recording lasts between 3 and
     * about 10 s. Starting sets the recording UI, starts the recorder and a 1 s tick timer.
     */
    private void startAudioAfterPermission() {
        if (isRecording) {
            // Example: a tap at 2 s does nothing; a tap at 3 s or later stops the recording.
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
                ToastUtil.showToast(AIOTAudioCustomActivity.this, getString(R.string.alarm_audio_tips2));
                audioFile = null;
            }
            // Safe to clear only now, because stopRecordByMedia has already copied it into
            // recordTimeTag.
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
            // A new Timer is needed because a cancelled Timer cannot schedule new tasks.
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The Timer thread cannot touch views, so each tick is sent as message 1 to
                    // the main-looper handler.
                    Message message = new Message();
                    message.what = 1;
                    mHandler.sendMessage(message);
                }
            }, 1000, 1000);
        }
    }

    /**
     * Reused across previews, created on first use in playWav.
     */
    MediaPlayer mediaPlayer;
    /**
     * Base64 WAV from the last preview TTS call, cleared by the text watcher on each edit.
     */
    private String isListenData;

    /**
     * 语音文件播放
     */
    private void playWav() {
        try {
            // MediaPlayer is given a file path, so the decoded WAV bytes are written to a temp
            // file first; deleteOnExit only removes it when the process exits.
            File temp = File.createTempFile("listen", ".wav");
            temp.deleteOnExit();
            FileOutputStream fileOutputStream = new FileOutputStream(temp);
            fileOutputStream.write(Base64.decode(isListenData.getBytes(), Base64.NO_WRAP));
            fileOutputStream.close();
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            // reset returns a reused player to the idle state, where setDataSource is allowed.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(temp.getAbsolutePath());
            // prepare is synchronous, so playback starts as soon as it returns.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.toString();
            e.printStackTrace();
        }
    }


    /**
     * Wraps audio for a channel of a multi-channel device. The text header and audio are joined,
     * Base64-encoded without line breaks, and put in RequestBody of a TransferRequestInfo envelope
     * for curChannel, after the PUT_TRANSFER line. Example: a 100-byte header plus 4,000 audio
     * bytes gives 4,100 bytes, which encode to 4 × 1,367 = 5,468 characters.
     */
    private byte[] getByte(byte[] finalAudio) {
        String putTransfer = PUT_TRANSFER + "\r\n" + "\r\n" +
                "<TransferRequestInfo>\n" +
                "<RequestID>p2p_android</RequestID>\n" +
                "<ChannelID>" + curChannel + "</ChannelID>\n" +
                "<Method>PUT</Method>\n" +
                "<Url>" + "/System/DeviceCustomFunction" + "</Url>\n" +
                "<RequestBody>";
        // String.getBytes uses the platform default charset, UTF-8 on Android; all parts here are
        // ASCII.
        byte[] endBytes = "</RequestBody>\n</TransferRequestInfo>".getBytes();

        byte[] header = getAudioHeader(finalAudio).getBytes();
        byte[] bodyBytes = byteMerger(header, finalAudio);
        String base64 = Base64.encodeToString(bodyBytes, Base64.NO_WRAP);
        byte[] bases64Bytes = base64.getBytes();

        byte[] temp = byteMerger(putTransfer.getBytes(), bases64Bytes);
        return byteMerger(temp, endBytes);
    }

    /**
     * Returns a new array with bt1 first and bt2 right after it; e.g. 3 and 2 bytes give 5, with
     * bt2 starting at index 3. A null argument throws NullPointerException.
     */
    public static byte[] byteMerger(byte[] bt1, byte[] bt2) {
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    @Override
    public void onBackPressed() {
        CustomDialog normalDialog = new CustomDialog(this);
        normalDialog.setTitle(getString(R.string.voice_file_not_uploaded));
        normalDialog.setShowTitle(true);
        normalDialog.setShowContent(false);
        normalDialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(CustomDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CustomDialog dialog) {
                finish();
            }
        });
        normalDialog.show();
    }

    /**
     * 保存客流统计的自定义语音配置
     */
    protected void savePassengerFlowData() {
        // 根据语音类型，将进入或离开的提示音设置为自定义
        if (voiceType == 1) {
            // Changes the passenger-flow object passed in by the caller as the "obj" extra; it
            // must not be null here.
            mPassengerFlowInfo.voiceAlarm.enterVoiceType = "custom";
        } else {
            mPassengerFlowInfo.voiceAlarm.leaveVoiceType = "custom";
        }

        // No 20 s timeout is armed here, so only the save callback closes this dialog.
        showCommonDialog();
        // Builds the full passenger-flow XML from the updated object and sends it as the new
        // configuration.
        final String data = PutXMLString.getPassengerFlowXml(mPassengerFlowInfo, false);
        //保存到设备
        CmdPassengerFlowStatistics cmd = new CmdPassengerFlowStatistics(mCmdManager);
        cmd.setPassengerFlowStatisticsUIDesignCfg(did, data, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                saveAIOTSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                saveAIOTFailed();
            }
        });
    }

    /**
     * 保存成功
     */
    protected void saveAIOTSuccess() {
        // Closes the dialog and shows a toast; it neither sets a result nor finishes the activity.
        dismissCommonDialog();
        showToast(R.string.save_ok);
    }

    /**
     * 保存失败
     */
    protected void saveAIOTFailed() {
        // Closes the dialog and shows a failure toast; the screen stays open for another try.
        dismissCommonDialog();
        showToast(R.string.save_failed);
    }

    /**
     * Registered in setUpView and unregistered in onDestroy, so replies are heard for the whole
     * life of the screen.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, filter);
    }

    /**
     * Handles device replies to the audio send. It skips other devices and envelope replies, then
     * sorts by request URL: AudioAlarmConfig finishes on status "0" or toasts failure;
     * DeviceCustomFunction chains into the passenger-flow save; any other URL finishes on "0" or
     * toasts failure.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String responseStr = intent.getStringExtra("http");
                    String did = intent.getStringExtra("deviceId");

                    // Replies for other devices are ignored, so several open screens do not react
                    // to each other's broadcasts.
                    if (did != null && did.equals(AIOTAudioCustomActivity.this.did)) {
                        LogUtils.w("dev_", responseStr);
                        // An invalid reply closes the dialog and shows an "unsupported" toast.
                        if (!HttpUtils.checkInvalid(responseStr)) {
                            dismissCommonDialog();
                            ToastUtil.showToast(AIOTAudioCustomActivity.this, getString(R.string.mirror_toast_unsupport));
                        }

                        // 获取应答结果
                        responseStr = HttpUtils.getResponseXML(responseStr);
                        // 获取出HTTP的XML信息
                        String httpInfo = HttpUtils.getHttpXmlInfo(responseStr);
                        // A reply whose XML is a TransferReponseInfo envelope, spelled as in the
                        // test, returns early and leaves the dialog to the timeout.
                        if (httpInfo == null || httpInfo.contains("TransferReponseInfo"))
                            return;

                        // 验证接受到的信息是否为报头
                        if (httpInfo.contains("ResponseStatus")) {
                            // 获取出来的XML消息解析
                            RESPONSESTATUS responseStatus = XmlUtils.parseResponse(responseStr);
                            // Matched by substring in order, so AudioAlarmConfig wins over the
                            // later checks.
                            if (responseStatus.requestURL.contains("/System/AudioAlarmConfig")) {
                                dismissCommonDialog();
                                if ("0".equals(responseStatus.statusCode)) {
                                    ToastUtil.showToast(AIOTAudioCustomActivity.this, getString(R.string.uploaded_successfully));
                                    Intent intent1 = new Intent();
                                    // RESULT_OK with an empty intent tells the caller the upload
                                    // worked.
                                    AIOTAudioCustomActivity.this.setResult(RESULT_OK, intent1);
                                    finish();
                                } else {
                                    ToastUtil.showToast(AIOTAudioCustomActivity.this, getString(R.string.uploaded_fail));
                                }
                            } else if (responseStatus.requestURL.contains("/System/DeviceCustomFunction")) {
                                // The DeviceCustomFunction reply goes straight to saving the
                                // passenger-flow settings; that save's callbacks close the dialog.
                                savePassengerFlowData();
                            } else if ("0".equals(responseStatus.statusCode)) {
                                dismissCommonDialog();
                                ToastUtil.showToast(AIOTAudioCustomActivity.this, getString(R.string.uploaded_successfully));
                                Intent intent1 = new Intent();
                                AIOTAudioCustomActivity.this.setResult(RESULT_OK, intent1);
                                finish();
                            } else {
                                dismissCommonDialog();
                                ToastUtil.showToast(AIOTAudioCustomActivity.this, getString(R.string.uploaded_fail));
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Dialog timeout, posted 20 s after the dialog is shown. It posts TIME_OUT only while the
     * dialog is still showing, so a reply that already closed the dialog makes this a no-op.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (isFinishing() || isActivityDestroyed()) {
                return;
            }
            if (mCommonDialog != null && mCommonDialog.isShowing()) {
                mHandler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // AudioPlayUtil only plays AMR recordings, which exist only when audioFile is set.
        if (audioFile != null) {
            AudioPlayUtil.stop();
        }
        if (audioPlayer != null) {
            audioPlayer.stopPlay();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        dismissCommonDialogSafely();
    }

    private boolean isActivityDestroyed() {
        return isDestroyed();
    }

    /**
     * Closes the shared dialog only while the activity is alive and the dialog is showing, and
     * logs any exception from dismissing, so late network callbacks can call it at any time.
     */
    private void dismissCommonDialogSafely() {
        if (mCommonDialog != null) {
            try {
                if (!isFinishing() && !isActivityDestroyed() && mCommonDialog.isShowing()) {
                    dismissCommonDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
