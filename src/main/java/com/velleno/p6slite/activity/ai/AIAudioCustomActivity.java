/*
 * Lets the user make a custom alarm voice for a device and upload it. The voice is either recorded
 * from the microphone (tab 1) or typed as text that a cloud text-to-speech service turns into
 * audio (tab 2), and it can be previewed first. Audio is encoded as AMR or G.711 µ-law to match
 * the device capability, framed with a text header and sent through DevicesManage; for
 * multi-channel recorders it is wrapped in a transfer XML request. A broadcast receiver reads the
 * device replies: a successful custom-audio upload marks the passed alarm config as custom and
 * pushes it, and a successful config reply closes the screen with RESULT_OK. A speech token is
 * fetched at start-up, one pending synthesis request waits for it, and a 20-second handler timeout
 * closes the loading dialog.
 */
package com.velleno.p6slite.activity.ai;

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
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdAudioAlarmConfig;
import com.velleno.p6slite.cmd.system.CmdIntelligentTrack;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.helper.sim.jinrui.JinRuiUtils;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.model.AIVoiceAlarm;
import com.velleno.p6slite.model.AudioAlarmConfig;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.IntelligentTrackInfo;
import com.velleno.p6slite.model.devicecap.AiCap;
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

/**
 * The lifecycle hooks setUpView, setUpListeners and getLayoutId override the base activity, which
 * also supplies mCmdManager, mCmdHandler, mContext and the common dialog used by the config
 * callbacks.
 */
public class AIAudioCustomActivity extends CanBackByBaseActivity implements View.OnClickListener {
    /**
     * Request line that starts the header placed before every custom audio payload; the receiver
     * recognises the matching reply by the path that follows PUT.
     */
    private static final String PUT_CUSTOM_AUDIO = "PUT /System/DeviceCustomFunction";
    private static final String PUT_AUDIO = "PUT /System/AudioAlarmConfig";
    /**
     * Request line for the transfer wrapper built in getByte, used whenever isNVR() holds so the
     * audio reaches a single channel through the recorder.
     */
    private static final String PUT_TRANSFER = "PUT /System/TransferRequest";
    /**
     * Message code that the loading timeout sends to mHandler; recording ticks use code 1, so the
     * two values must stay distinct.
     */
    private static final int TIME_OUT = 0;
    private Button btnUpload, btnPlay;
    private ImageView ivRecord;
    private RelativeLayout alarm_audio_rl;
    private RecordAudioViewNVR view;
    private Handler mHandler;
    private String did;
    private int curChannel;
    private DeviceInfo dev;
    private File audioFile;
    private File fpath;
    private String mTarget = "";
    /**
     * Upload encoding, either "amr" or "g711u". It picks the recorder in startRecordByMedia, the
     * encoder in save and the branch in onClick. It stays "g711u" until a capability callback
     * changes it.
     */
    private String audio_format = "g711u";
    private AudioRecorderManager audioManager;
    private MediaRecorder mRecorder;
    /**
     * Whole seconds since recording began, counted by the timer ticks in mHandler and reset to 0
     * whenever recording stops.
     */
    private int recordTime = 0;

    private TextView tv_time, tv_record, tv_length;
    private TextView tv1, tv2;
    private View v1, v2;
    private LinearLayout ll1, ll2;
    private LinearLayout ll_iv1, ll_iv2;
    private ImageView iv1, iv2;
    /**
     * Selected tab: TAG1 is microphone recording and TAG2 is text-to-speech. The listen and send
     * buttons branch on it.
     */
    private int tag = 1;
    private final int TAG1 = 1;
    private final int TAG2 = 2;
    private EditText et_content;
    /**
     * Base64 PCM from the last upload synthesis. Every text edit clears it, so a send after a
     * change always synthesises the new text.
     */
    String data;
    /**
     * Voice name sent to the speech service; the two voice rows in onClick switch between the two
     * names.
     */
    String property = "chinese_xiaoyu_common";
    private AudioPlayer audioPlayer;
    private Dialog defaultDialog;
    /**
     * Counts the extra token requests made after replies that lacked success; getToken stops
     * retrying once it reaches three.
     */
    private int retryTokenCount = 0;
    private boolean isGettingToken = false; // 防止并发请求 token
    private String pendingTtsJson = null; // 待处理的 tts 请求
    /**
     * Whether the parked request is a preview (WAV) or an upload (PCM); it is only read together
     * with pendingTtsJson.
     */
    private boolean pendingTtsIsListen = false;
    /**
     * Length in seconds of the last finished recording. It blocks a new G.711 preview until the
     * previous one has had that long to play.
     */
    private int recordTimeTag = 0;
    /**
     * Time of the last G.711 preview tap in milliseconds, or -1 before the first tap.
     */
    private long clickTime = -1;

    private IntelligentTrackInfo mTrack;
    private AudioAlarmConfig mAudio;
    private Timer progressTimer;
    String token;
    private AIVoiceAlarm mAIAudio;
    private String isListenData;
    /**
     * Voice that the cached data and isListenData were made with. A mismatch with property forces
     * a new synthesis.
     */
    private String nowProperty;
    private AiCap mAiCap;
    private boolean isIpc;
    /**
     * Which AIOT setting opened the screen on devices that are not NVR, HVR or IPC: elect, cross,
     * duty or track. It chooses the Assist-Command value and the config pushed after upload.
     */
    private String mJumpType="";

    /**
     * Reads the launch extras, settles the audio format, binds the views, builds the loading
     * dialog and starts the first token fetch.
     */
    @Override
    public void setUpView() {
        setCommonTitle(R.string.str103);
        did = getIntent().getStringExtra("did");
        dev = FList.getInstance().getDevice(did);
        mAiCap = (AiCap) getIntent().getSerializableExtra("aiCap");
        curChannel = getIntent().getIntExtra("curChannel", 0);
        isIpc = getIntent().getBooleanExtra("isIpc", false);
        // A capability passed in by the caller decides the format at once. Otherwise the device is
        // queried and the format is set later in a callback, so an upload made before that
        // callback uses g711u.
        if (mAiCap != null) {
            if (mAiCap.audioAlarm.audioAlarmAudioFormat.amr) {
                audio_format = "amr";
            } else {
                audio_format = "g711u";
            }
        } else {
            if (DeviceUtils.isNVR(dev) || DeviceUtils.isHVR(dev)) {
                // Recorders answer capability queries through a transfer request, so the channel
                // is passed along with the device id.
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

        // NVR, HVR and IPC callers pass an AudioAlarmConfig plus a target (car, fire or anything
        // else). Other callers pass an AIOT or tracking config selected by jumpType. The receiver
        // later edits whichever object was passed.
        if (DeviceUtils.isNVR(dev) || DeviceUtils.isHVR(dev) || isIpc) {
            mAudio = (AudioAlarmConfig) getIntent().getSerializableExtra("obj");
            mTarget = getIntent().getStringExtra("target");
        } else{
            mJumpType = getIntent().getStringExtra("jumpType");
            if ("elect".equals(mJumpType)||"cross".equals(mJumpType)||"duty".equals(mJumpType)) {
                mAIAudio = (AIVoiceAlarm) getIntent().getSerializableExtra("obj");
            } else if ("track".equals(mJumpType)) {
                mTrack = (IntelligentTrackInfo) getIntent().getSerializableExtra("obj");
            }

        }
        // The receiver must be registered before any upload can be sent, or the device reply would
        // be missed.
        regFilter();
        btnUpload = (Button) findViewById(R.id.alarm_custom_send);
        btnPlay = (Button) findViewById(R.id.alarm_custom_listen);
        ivRecord = (ImageView) findViewById(R.id.alarm_audio_iv);
        alarm_audio_rl = (RelativeLayout) findViewById(R.id.alarm_audio_rl);
        view = (RecordAudioViewNVR) findViewById(R.id.alarm_audio_record_view);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        v1 = (View) findViewById(R.id.v1);
        v2 = (View) findViewById(R.id.v2);
        ll1 = (LinearLayout) findViewById(R.id.ll1);
        ll2 = (LinearLayout) findViewById(R.id.ll2);
        iv1 = (ImageView) findViewById(R.id.iv1);
        iv2 = (ImageView) findViewById(R.id.iv2);
        ll_iv1 = (LinearLayout) findViewById(R.id.ll_iv1);
        ll_iv2 = (LinearLayout) findViewById(R.id.ll_iv2);
        tv_record = (TextView) findViewById(R.id.tv_record);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_length = (TextView) findViewById(R.id.tv_length);
        et_content = (EditText) findViewById(R.id.et_content);
        // One loading dialog is reused for every request. The user can't cancel it, so only a
        // reply, a failure path or the 20-second timeout closes it.
        if(defaultDialog == null) {
            defaultDialog = new Dialog(this, R.style.CommonDialogStyle);
            defaultDialog.setContentView(R.layout.dialog_layout);
            defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            defaultDialog.setCancelable(false);
        }
        // The flag is set before the call, so a tap that arrives before the token does not start a
        // second fetch.
        isGettingToken = true;
        getToken();
        setOfflineDid(did);
    }

    /**
     * Fetches the speech token. On success it stores the token, clears the retry count and replays
     * any parked synthesis. A reply without success retries up to three more times, four requests
     * in all, before giving up. A parse error or a network failure drops the token and any parked
     * request, closes the dialog and shows a failure toast.
     */
    public void getToken(){
        String url = JinRuiUtils.getStr() + "erp.vendor.example:8090/UtilERP/device/tts-token";
        EasyHttp.getInstance().getWithRawCallback(url, null, new EasyLoadingCallback(null) {
            @Override
            public void onSuccess(String s) {
                // 检查 Activity 是否已销毁，如果已销毁则不处理回调
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // The meta object carries the success flag and the payload carries the token. If
                // meta is missing, metaData stays empty, the next JSONObject constructor throws,
                // and the outer JSONException branch handles the reply.
                String metaData = "";
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    metaData = jsonObject.optString("meta");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This local data is separate from the field of the same name, which holds
                // synthesised audio.
                String data = LoginDataUtils.getData(s);
                try {
                    JSONObject metaJsonObject = new JSONObject(metaData);
                    String success = metaJsonObject.getString("success");
                    if ("true".equals(success) && data != null && !TextUtils.isEmpty(data)) {
                        JSONObject jsonObject = new JSONObject(data);
                        try {
                            token = jsonObject.getString("token");
                            isGettingToken = false;
                            retryTokenCount = 0;
                            // 如果有待处理的 tts 请求，执行它
                            if (pendingTtsJson != null) {
                                // The parked request is copied and the slot is cleared before
                                // posting, so it runs exactly once.
                                final String jsonToProcess = pendingTtsJson;
                                final boolean isListenToProcess = pendingTtsIsListen;
                                pendingTtsJson = null;
                                // Run through mHandler, which is bound to the main looper, so the
                                // dialog calls and the next request start there.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 再次检查 Activity 状态
                                        if (!isFinishing() && !isActivityDestroyed()) {
                                            // If the dialog was already closed, for example by the
                                            // timeout, it is shown again with a new 20-second
                                            // timeout before the synthesis begins.
                                            if (defaultDialog != null && !defaultDialog.isShowing()) {
                                                defaultDialog.show();
                                                mHandler.postDelayed(runnable, 20000);
                                            }
                                            tts(jsonToProcess, isListenToProcess);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            token = null;
                            isGettingToken = false;
                            // 如果有待处理的请求，清空并提示错误
                            if (pendingTtsJson != null) {
                                pendingTtsJson = null;
                                // 关闭 loading dialog
                                dismissDialogSafely();
                                ToastUtil.showToast(AIAudioCustomActivity.this, getString(R.string.modify_fail));
                            }
                        }
                    } else {
                        // token 获取失败，尝试重试
                        if (retryTokenCount < 3) {
                            // Example: the first reply fails, so the count goes to 1 and the token
                            // is requested again; after failures at counts 1 and 2 it reaches 3;
                            // the next failure sees 3, resets the count and gives up.
                            retryTokenCount++;
                            getToken();
                        } else {
                            // 重试次数已达上限，清空待处理请求并提示错误
                            retryTokenCount = 0;
                            token = null;
                            isGettingToken = false;
                            if (pendingTtsJson != null) {
                                pendingTtsJson = null;
                                // 关闭 loading dialog
                                dismissDialogSafely();
                                ToastUtil.showToast(AIAudioCustomActivity.this, getString(R.string.modify_fail));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    token = null;
                    isGettingToken = false;
                    // JSON 解析错误，清空待处理请求并提示错误
                    if (pendingTtsJson != null) {
                        pendingTtsJson = null;
                        // 关闭 loading dialog
                        dismissDialogSafely();
                        ToastUtil.showToast(AIAudioCustomActivity.this, getString(R.string.modify_fail));
                    }
                }
            }

            // A transport failure is not retried. The counter resets and any parked request fails
            // at once.
            @Override
            public boolean onFail(int code, String e) {
                // 检查 Activity 是否已销毁
                if (isFinishing() || isDestroyed()) {
                    return true;
                }
                // token 获取失败
                token = null;
                retryTokenCount = 0;
                isGettingToken = false;
                // 如果有待处理的请求，清空并提示错误
                if (pendingTtsJson != null) {
                    pendingTtsJson = null;
                    // 关闭 loading dialog
                    dismissDialogSafely();
                    ToastUtil.showToast(AIAudioCustomActivity.this, getString(R.string.modify_fail));
                }
                return true;
            }
        });
    }

    /**
     * Synthesises json into audio. Without a token the request is parked in the single pending
     * slot, so a later call overwrites an earlier one, and a fetch starts unless one is already
     * running; getToken replays the parked request. With a token, the reply's result is decoded
     * into isListenData for a preview or into data for an upload, and then save runs.
     */
    private void tts(String json, final boolean isListen) {
        if (TextUtils.isEmpty(token)) {
            // 如果 token 正在获取中，将请求加入待处理队列
            if (isGettingToken) {
                pendingTtsJson = json;
                pendingTtsIsListen = isListen;
                return;
            }
            // token 为空且未在获取中，标记为正在获取，保存待处理请求，然后获取 token
            isGettingToken = true;
            pendingTtsJson = json;
            pendingTtsIsListen = isListen;
            // The dialog and timeout are set up only if the dialog is not already showing, so a
            // caller that opened it keeps its own timeout.
            if(defaultDialog != null && !defaultDialog.isShowing()) {
                defaultDialog.show();
                mHandler.postDelayed(runnable, 20000);
            }
            getToken();
            return;
        }
        String url = "https://sis-ext.cn-north-4.myhuaweicloud.com/v1/YOUR_PROJECT_ID/tts";
        EasyHttp.getInstance().postJsonWithRawCallback(url, json, token, new EasyCallBack() {
            @Override
            public void onSuccess(String s) {
                // 检查 Activity 状态
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // nowProperty is recorded even when the reply lacks result, so it reflects the
                    // voice of the last answered request.
                    nowProperty = property;
                    if (jsonObject.has("result")) {
                        String resultData = jsonObject.optString("result");
                        if (isListen) {
                            isListenData = LoginDataUtils.getData(resultData);
                        } else {
                            data = LoginDataUtils.getData(resultData);
                        }
                        save(isListen);
                    } else {
                        dismissDialogSafely();
                        ToastUtil.showToast(AIAudioCustomActivity.this, getString(R.string.modify_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissDialogSafely();
                    ToastUtil.showToast(AIAudioCustomActivity.this, getString(R.string.modify_fail));
                }
            }

            @Override
            public boolean onFail(int code, String e) {
                // 检查 Activity 状态
                if (isFinishing() || isActivityDestroyed()) {
                    return true;
                }
                dismissDialogSafely();
                ToastUtil.showToast(AIAudioCustomActivity.this, getString(R.string.modify_fail));
                return true;
            }
        });
    }

    /**
     * Consumes synthesised audio. A preview closes the dialog and plays the WAV unless a preview
     * is already playing. An upload decodes the Base64 PCM, encodes it as AMR or G.711 µ-law to
     * match audio_format, rejects results that bytes2kb rates above 120, and sends the rest. The
     * dialog then stays up until the device replies or the timeout fires. Any exception ends with
     * a failure toast and closes the dialog.
     */
    private void save(boolean isListen) {
        try {
            if (isListen) {
                dismissDialogSafely();
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    return;
                }
                playWav();
            } else {
                byte[] finalAudio;
                if ("amr".equalsIgnoreCase(audio_format)) {
                    finalAudio = AudioConverter.pcmToAmrByMediaCodec(AIAudioCustomActivity.this, android.util.Base64.decode(data.getBytes(), android.util.Base64.NO_WRAP));
                } else {
                    finalAudio = new G711UCodec().fromPCM(android.util.Base64.decode(data.getBytes(), android.util.Base64.NO_WRAP));
                }
                // Example: 100,000 encoded bytes give 97.66 KB, rounded up to 98, so the upload
                // goes ahead; 130,000 bytes give 127 and are refused.
                if (bytes2kb(finalAudio.length) > 120) {
                    ToastUtil.showToast(AIAudioCustomActivity.this, getString(R.string.str110));
                    dismissDialogSafely();
                    return;
                }
                // Recorders get the header and audio wrapped in a transfer request for curChannel.
                // Other devices get the header and the audio as separate arguments.
                if (isNVR()) {
                    byte[] send = getByte(finalAudio);
                    DevicesManage.getInstance().cmd902ForImg(did, send);
                } else {
                    DevicesManage.getInstance().cmd902(did, getAudioHeader(finalAudio, mJumpType), finalAudio);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(AIAudioCustomActivity.this, getString(R.string.modify_fail));
            dismissDialogSafely();
        }
    }

    /**
     * Treats a device as a multi-channel recorder when it has at least two channels and its dtype,
     * or else the type from getAttr5DevType, is non-empty and lacks "IPC". A two-channel device
     * with dtype "IPC" and an empty attribute type returns false. This result only decides how
     * uploads are framed; the format and header choices use DeviceUtils instead.
     */
    public boolean isNVR() {
        if (dev != null && dev.channelSize >= 2) {
            if (!TextUtils.isEmpty(dev.dtype) && !dev.dtype.toUpperCase().contains("IPC")) {
                return true;
            }
            String attr5DevType = dev.getAttr5DevType();
            if (!TextUtils.isEmpty(attr5DevType) && !attr5DevType.toUpperCase().contains("IPC")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rounds a byte count up to whole KiB for counts up to 1 MiB. The division first rounds up to
     * two decimals, and the result is then rounded up again. Example: 1,500 bytes → 1.4648 → 1.47
     * → 2.
     */
    public static int bytes2kb(int bytes) {
        BigDecimal filesize = new BigDecimal(bytes);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP)
                .floatValue();
        if (returnValue > 1) {
            return (int) returnValue;
        }
        BigDecimal kilobyte = new BigDecimal(1024);
        returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP)
                .floatValue();
        return (int) Math.ceil(returnValue);
    }

    /**
     * Connects the tabs, voice rows, record area and buttons to onClick, and watches the text box.
     */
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
                // Any edit clears both cached syntheses, so the next listen or send synthesises
                // the current text. The counter then shows the new length.
                data = "";
                isListenData = "";
                tv_length.setText("" + s.length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Starts capture for the current format. AMR goes through MediaRecorder into a new temp file;
     * any other format goes through AudioRecorderManager on a new thread. The caller sets
     * isRecording.
     */
    private void startRecordByMedia() {
        if (audio_format == null) {
            return;
        }
        if ("amr".equalsIgnoreCase(audio_format)) {
            getFilePath();
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setAudioEncodingBitRate(8);
            mRecorder.setOutputFile(audioFile.getAbsolutePath()); // 设置输出文件路径
            try {
                mRecorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mRecorder.start(); // 开始录音
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    audioManager = new AudioRecorderManager();
                    audioManager.startCapture(AIAudioCustomActivity.this);
                }
            }).start();
        }
    }

    /**
     * Uses the app's external files folder when storage is mounted, or the internal cache
     * otherwise, and creates a uniquely named .amr temp file there. If creation fails, audioFile
     * keeps its earlier value.
     */
    private void getFilePath() {

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            fpath = new File(getExternalFilesDir(null).getAbsolutePath() + "/p6slite/audio/");
            fpath.mkdirs();// 创建文件夹
        } else {
            fpath = getCacheDir();
        }
        try {
            audioFile = File.createTempFile("recording", ".amr", fpath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops whatever capture startRecordByMedia began. The AMR branch runs only while the temp
     * file exists. stop is wrapped because MediaRecorder.stop throws when nothing was captured,
     * and release runs either way.
     */
    private void stopRecordByMedia() {
        // Saved before the callers reset recordTime to 0; the G.711 preview guard compares against
        // it.
        recordTimeTag = recordTime;
        if ("amr".equalsIgnoreCase(audio_format)) {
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
     * Builds the text header placed before the audio. Assist-Command is 1, 2 or 3 for NVR, HVR and
     * IPC targets (other, car, fire), and 4, 5, 6 or 9 for elect, cross, duty and track; an
     * unknown jumpType keeps 1. Payload-Length counts only the audio bytes. Example: target car
     * with 4,000 bytes gives Assist-Command "2" and Payload-Length "4000", followed by a blank
     * line before the audio.
     */
    private String getAudioHeader(byte[] finalAudio, String jumpType) {
        int type = 1;
        if (DeviceUtils.isNVR(dev) || DeviceUtils.isHVR(dev) || isIpc) {
            if ("car".equalsIgnoreCase(mTarget)) {
                type = 2;
            } else if ("fire".equalsIgnoreCase(mTarget)) {
                type = 3;
            } else {
                type = 1;
            }
        } else {
            if ("elect".equalsIgnoreCase(jumpType)) {
                type = 4;
            } else if ("cross".equalsIgnoreCase(jumpType)) {
                type = 5;
            } else if ("duty".equalsIgnoreCase(jumpType)) {
                type = 6;
            } else if ("track".equalsIgnoreCase(jumpType)) {
                type = 9;
            }
        }
        String head = PUT_CUSTOM_AUDIO + "\r\n\r\n" +
                "Main-Command:\"1\"\r\n" +
                "Assist-Command:\"" + type + "\"\r\n" +
                "Payload-Length:\"" + finalAudio.length + "\"\r\n" +
                "Content:\r\n\r\n";
        return head;
    }

    /**
     * Reads a whole file into memory in chunks of 1,000 bytes. It returns null if the file is
     * missing or a read fails.
     */
    private byte[] getBytesByFile(File file) {
        byte[] ret = null;
        try {
            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            while ((n = in.read(b)) != -1) {
                out.write(b, 0, n);
            }
            in.close();
            out.close();
            ret = out.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The toolbar back button asks for confirmation first, because leaving discards audio that has
     * not been sent; confirming finishes the activity.
     */
    @Override
    protected void clickLeft() {
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.setTitle(getString(R.string.voice_file_not_uploaded));
        customDialog.setShowTitle(true);
        customDialog.setShowContent(false);
        customDialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(CustomDialog customDialog) {
                customDialog.dismiss();
            }

            @Override
            public void onConfirm(CustomDialog customDialog) {
                customDialog.dismiss();
                finish();
            }
        });
        customDialog.show();
    }

    /**
     * Handles the voice rows, the tab switch, listen, send and the record toggle.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A voice row changes only property. Cached audio made with the other voice is redone
            // later, because nowProperty no longer matches.
            case R.id.ll_iv1:
                property = "chinese_xiaoqi_common";
                iv1.setBackground(getResources().getDrawable(R.drawable.permission_select));
                iv2.setBackground(getResources().getDrawable(R.drawable.permission_select_no));
                break;
            case R.id.ll_iv2:
                property = "chinese_xiaoyu_common";
                iv1.setBackground(getResources().getDrawable(R.drawable.permission_select_no));
                iv2.setBackground(getResources().getDrawable(R.drawable.permission_select));
                break;
            // A tap on the current tab does nothing. Switching tabs only changes visibility, so
            // cached syntheses and recordings are kept.
            case R.id.tv1:
                if (tag == TAG1) {
                    return;
                }
                tag = TAG1;
                tv1.setTextColor(getResources().getColor(R.color.toolbar_view_landscape_bg));
                v1.setVisibility(View.VISIBLE);
                ll1.setVisibility(View.VISIBLE);
                tv2.setTextColor(getResources().getColor(R.color.date_text_color));
                v2.setVisibility(View.INVISIBLE);
                ll2.setVisibility(View.GONE);
                break;
            case R.id.tv2:
                if (tag == TAG2) {
                    return;
                }
                tag = TAG2;
                tv1.setTextColor(getResources().getColor(R.color.date_text_color));
                v1.setVisibility(View.INVISIBLE);
                ll1.setVisibility(View.GONE);
                tv2.setTextColor(getResources().getColor(R.color.toolbar_view_landscape_bg));
                v2.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.VISIBLE);
                break;
            case R.id.alarm_custom_listen:
                // Text preview asks for WAV. With no token, the tap is dropped while a fetch is
                // running; otherwise the dialog is shown and tts parks the request and starts a
                // fetch. With a token, the cached WAV is replayed only if it exists and was made
                // with the current voice.
                if (tag == TAG2) {
                    String text = et_content.getText().toString().trim();
                    if (TextUtils.isEmpty(text)) {
                        ToastUtil.showToast(this, getString(R.string.str109));
                        return;
                    }
                    if (TextUtils.isEmpty(token)) {
                        // 如果 token 正在获取中，直接返回，不创建新请求
                        if (isGettingToken) {
                            return;
                        }
                        if(defaultDialog != null && !defaultDialog.isShowing()) {
                            mHandler.removeCallbacks(runnable);
                            defaultDialog.show();
                            mHandler.postDelayed(runnable, 20000);
                        }
                        tts(CommonUtils.toJson("wav", text, property), true);
                        return;
                    }
                    if(defaultDialog != null && !defaultDialog.isShowing()) {
                        mHandler.removeCallbacks(runnable);
                        defaultDialog.show();
                        mHandler.postDelayed(runnable, 20000);
                    }
                    // Example: after a preview with one voice, a tap on the other voice row makes
                    // nowProperty differ from property, so the same text is synthesised again.
                    if (TextUtils.isEmpty(isListenData) || !nowProperty.equals(property)) {
                        tts(CommonUtils.toJson("wav", text, property), true);
                        return;
                    }
                    save(true);
                    return;
                }

                //local
                if (audio_format.equalsIgnoreCase("amr")) {
                    if (isRecording) {
                        break;
                    }
                    if (audioFile == null) {
                        showToast(getResources().getString(R.string.alarm_custom_listen_tips));
                    } else {
                        if (AudioPlayUtil.isPlaying()) {
                            break;
                        }
                        AudioPlayUtil.playSound(AIAudioCustomActivity.this, audioFile.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                AudioPlayUtil.reset();
                            }
                        });
                    }
                } else {
                    if (isRecording) {
                        break;
                    }
                    if (audioManager == null) {
                        showToast(getResources().getString(R.string.alarm_custom_listen_tips));
                    } else {
                        // G.711 preview has no playing flag here, so taps are held off by time.
                        // With a 5 s recording, a tap 3 s after the previous one is ignored
                        // because 3 < 5.
                        long nowTime = System.currentTimeMillis();
                        if (clickTime != -1 && ((nowTime - clickTime) / 1000) < recordTimeTag) {
                            break;
                        }
                        clickTime = System.currentTimeMillis();
                        if (audioPlayer == null)
                            audioPlayer = new AudioPlayer();
                        audioPlayer.PlayRecord(AIAudioCustomActivity.this);
                    }
                }
                break;
            // Text upload asks for raw PCM so save can encode it for the device. The token and
            // cache rules match the preview branch, with data in place of isListenData.
            case R.id.alarm_custom_send:
                //upload
                if (tag == TAG2) {
                    String text = et_content.getText().toString().trim();
                    if (TextUtils.isEmpty(text)) {
                        ToastUtil.showToast(this, getString(R.string.str109));
                        return;
                    }
                    if (TextUtils.isEmpty(token)) {
                        // 如果 token 正在获取中，直接返回，不创建新请求
                        if (isGettingToken) {
                            return;
                        }
                        if(defaultDialog != null && !defaultDialog.isShowing()) {
                            mHandler.removeCallbacks(runnable);
                            defaultDialog.show();
                            mHandler.postDelayed(runnable, 20000);
                        }
                        tts(CommonUtils.toJson("pcm", text, property), false);
                        return;
                    }
                    if(defaultDialog != null && !defaultDialog.isShowing()) {
                        mHandler.removeCallbacks(runnable);
                        defaultDialog.show();
                        mHandler.postDelayed(runnable, 20000);
                    }
                    if (TextUtils.isEmpty(data) || !nowProperty.equals(property)) {
                        tts(CommonUtils.toJson("pcm", text, property), false);
                        return;
                    }
                    save(false);
                    return;
                }

                // Recorded uploads are also refused while recording, and AMR needs a recording
                // that was kept (audioFile is cleared for takes under 3 s).
                if (audio_format.equalsIgnoreCase("amr")) {
                    if (isRecording) {
                        break;
                    }
                    if (audioFile == null) {
                        showToast(getResources().getString(R.string.alarm_custom_send_tips));
                    } else {
                        byte[] finalAudio = getBytesByFile(audioFile);
                        // AMR recordings are limited to 15 × 1024 = 15,360 bytes. The dialog and a
                        // fresh timeout are set up only after this check passes.
                        if (finalAudio.length > 1024 * 15) {
                            ToastUtil.showToast(this, getString(R.string.alarm_audio_too_large));
                            return;
                        }
                        mHandler.removeCallbacks(runnable);
                        defaultDialog.show();
                        mHandler.postDelayed(runnable, 20000);
                        if (isNVR()) {
                            byte[] send = getByte(finalAudio);
                            DevicesManage.getInstance().cmd902ForImg(did, send);
                        } else {
                            DevicesManage.getInstance().cmd902(did, getAudioHeader(finalAudio, mJumpType), finalAudio);
                        }
                    }
                } else {
                    if (isRecording) {
                        break;
                    }
                    if (audioManager == null) {
                        showToast(getResources().getString(R.string.alarm_custom_send_tips));
                    } else {
                        // G.711 recordings are read from a fixed file under the app's external
                        // files folder. A missing or empty file ends the tap without a message.
                        byte[] finalAudio = getBytesByFile(new File(getExternalFilesDir(null).getAbsolutePath() + "/p6slite/reverseme.g711u"));
                        if (finalAudio == null || finalAudio.length == 0) {
                            break;
                        }
                        mHandler.removeCallbacks(runnable);
                        defaultDialog.show();
                        mHandler.postDelayed(runnable, 20000);
                        if (isNVR()) {
                            byte[] send = getByte(finalAudio);
                            DevicesManage.getInstance().cmd902ForImg(did, send);
                        } else {
                            DevicesManage.getInstance().cmd902(did, getAudioHeader(finalAudio, mJumpType), finalAudio);
                        }
                    }
                }
                break;
            case R.id.alarm_audio_rl:
                if (!PermissionUtils.hasAudioPermission(this)) {
                    setCanJumpMainByPause(false);
                }
                // Recording starts only once permission is granted; a denial does nothing further.
                PermissionUtils.checkAudioPermission(this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean isGranted) {
                        if(isGranted){
                            startAudioAfterPermission();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Toggles recording. Stopping halts capture, the waveform and the timer; a take under 3 s is
     * discarded by resetting the view and clearing audioFile. Starting resets the time label,
     * begins capture and schedules a tick every second, first after 1 s, which mHandler counts up
     * to the 10 s limit.
     */
    private void startAudioAfterPermission() {
        if (isRecording) {
            tv_record.setText(getResources().getString(R.string.str104));
            stopRecordByMedia();
            view.stop();
            progressTimer.cancel();
            // Example: a stop after 2 ticks has recordTime 2, so the take is dropped and the user
            // is told it was too short.
            if (recordTime < 3) {
                //录音时间为 3 - 10 秒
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

            // The Timer runs on its own thread, so it only sends message 1, and every view change
            // happens in mHandler.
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
     * Kept across previews and reset before each use; save checks it so a new preview does not
     * interrupt one that is playing.
     */
    MediaPlayer mediaPlayer;

    /**
     * Writes the decoded WAV preview to a new temp file and plays it with a blocking prepare. Each
     * preview creates a new file, marked for deletion when the VM exits. Errors are only logged.
     */
    private void playWav() {
        try {// 自定义wav文件路径
            File file = File.createTempFile("listen", ".wav");
            file.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(file);

            byte[] decode = android.util.Base64.decode(isListenData.getBytes(), android.util.Base64.NO_WRAP);
            fos.write(decode);
            fos.close();

            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.toString();
            e.printStackTrace();
        }
    }

    /**
     * Wraps an upload for a recorder channel. The getAudioHeader text and the audio are joined,
     * Base64-encoded without line breaks and placed in RequestBody of a transfer request to
     * /System/DeviceCustomFunction. ChannelID is curChannel minus one, so channel 3 is sent as 2.
     */
    private byte[] getByte(byte[] finalAudio) {
        String transfer = PUT_TRANSFER + "\r\n\r\n" +
                "<TransferRequestInfo>\n" +
                "<RequestID>p2p_android</RequestID>\n" +
                "<ChannelID>" + (curChannel - 1) + "</ChannelID>\n" +
                "<Method>PUT</Method>\n" +
                "<Url>/System/DeviceCustomFunction</Url>\n" +
                "<RequestBody>";
        byte[] header = transfer.getBytes();
        byte[] finalSend = getAudioHeader(finalAudio, mJumpType).getBytes();
        // The header and the audio are encoded together, so the device receives the same framing
        // as a direct upload.
        byte[] sendStr = android.util.Base64.encode(byteMerger(finalSend, finalAudio), android.util.Base64.NO_WRAP);
        byte[] end = "</RequestBody>\n</TransferRequestInfo>".getBytes();
        return byteMerger(byteMerger(header, sendStr), end);
    }

    /**
     * Returns a new array that holds bt1 followed by bt2; a null argument throws
     * NullPointerException at the length read.
     */
    public static byte[] byteMerger(byte[] bt1, byte[] bt2) {
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    /**
     * Shows the same confirmation as clickLeft. super is not called, so the back key leaves only
     * through the dialog's confirm.
     */
    @Override
    public void onBackPressed() {
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.setTitle(getString(R.string.voice_file_not_uploaded));
        customDialog.setShowTitle(true);
        customDialog.setShowContent(false);
        customDialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(CustomDialog customDialog) {
                customDialog.dismiss();
            }

            @Override
            public void onConfirm(CustomDialog customDialog) {
                customDialog.dismiss();
                finish();
            }
        });
        customDialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_custom;
    }

    /**
     * Listens for device replies carried by this broadcast action; the receiver then filters them
     * by did.
     */
    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, intentFilter);
    }

    /**
     * Unregisters the reply receiver, stops previews and removes pending handler messages and
     * runnables, so no timeout or tick runs after destruction. Errors here are swallowed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
            if (audioFile != null) {
                AudioPlayUtil.stop();
            }
            if (audioPlayer != null) {
                audioPlayer.stopPlay();
            }
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            dismissDialogSafely();
        } catch (Exception e) {
        }
    }

    /**
     * Routes device replies for this did through a two-step chain. A DeviceCustomFunction success
     * marks the passed config's voice as custom and pushes that config. A config reply
     * (AudioAlarmConfig, AudioAlarmConfigV1 or an AIOT or tracking URL) with status 0 closes the
     * screen with RESULT_OK. A nonzero status closes the dialog with a failure toast.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String deviceID = intent.getStringExtra("deviceId");
                    if (deviceID == null || !deviceID.equals(did))
                        return;
                    LogUtils.w("dev_", http);
                    // An unsupported reply only shows a toast here; parsing still continues below.
                    if (!HttpUtils.checkInvalid(http)) {//比如下发了一个错误的不支持的命令
                        dismissDialogSafely();
                        ToastUtil.showToast(AIAudioCustomActivity.this, getString(R.string.mirror_toast_unsupport));
                    }
                    String resposeXML = HttpUtils.getResponseXML(http);//获取的最终返回值，即xml
                    String resposeValue = HttpUtils.getHttpXmlInfo(resposeXML);
                    if (resposeValue == null) {
                        return;//未知错误
                    }
                    // IPC replies arrive as a ResponseStatus directly, without a transfer wrapper.
                    if (isIpc) {
                        RESPONSESTATUS vaule = XmlUtils.parseResponse(resposeXML);//解析获取的实际xml值
                        if (vaule != null) {
                            if (vaule.requestURL.contains("/System/AudioAlarmConfig")) {
                                dismissDialogSafely();
                                if ("0".equals(vaule.statusCode)) {
                                    ToastUtil.showToast(AIAudioCustomActivity.this, getString(R.string.modify_success));
                                    Intent mIntent = new Intent();
                                    AIAudioCustomActivity.this.setResult(RESULT_OK, mIntent);
                                    finish();
                                } else {
                                    ToastUtil.showToast(AIAudioCustomActivity.this, getString(R.string.modify_fail));
                                }
                            } else if (vaule.requestURL.contains("/System/DeviceCustomFunction")) {
                                // Custom type names differ per target: CarCustom, FireCustom, or
                                // custom for any other target.
                                if ("0".equals(vaule.statusCode)) {
                                    if ("car".equalsIgnoreCase(mTarget)) {
                                        mAudio.CarAudioType = "CarCustom";
                                    } else if ("fire".equalsIgnoreCase(mTarget)) {
                                        mAudio.FireAudioType = "FireCustom";
                                    } else {
                                        mAudio.PeopleAudioType = "custom";
                                    }
                                    setIpcAudioAlarmConfig();
                                } else {
                                    dismissDialogSafely();
                                    ToastUtil.showToast(AIAudioCustomActivity.this, getString(R.string.modify_fail));
                                }
                            } else if (vaule.requestURL.contains("/System/1/AudioAlarmConfigV1")) {
                                if ("0".equals(vaule.statusCode)) {
                                    dismissDialogSafely();
                                    ToastUtil.showToast(AIAudioCustomActivity.this, getString(R.string.modify_suc));
                                    Intent mIntent = new Intent();
                                    AIAudioCustomActivity.this.setResult(RESULT_OK, mIntent);
                                    finish();
                                } else {
                                    dismissDialogSafely();
                                    ToastUtil.showToast(AIAudioCustomActivity.this, getString(R.string.modify_fail));
                                }
                            }
                        }
                    } else {
                        // Recorder replies arrive wrapped in TransferReponseInfo. The inner XML is
                        // taken out and handled like a direct reply. isIpc is false inside this
                        // branch, so a custom-audio success pushes the NVR config.
                        if (resposeValue.contains("TransferReponseInfo")) {
                            String vo = XmlUtils.parseTransfer(resposeXML);//解析获取的实际xml值
                            String value = HttpUtils.getHttpXmlInfo(vo);//获取的最终返回值
                            if (value == null) {
                                return;//未知错误
                            }
                            if (value.contains("ResponseStatus")) {
                                RESPONSESTATUS vaule = XmlUtils.parseResponse(vo);
                                if (vaule.requestURL.contains("/System/AudioAlarmConfig")) {
                                    dismissDialogSafely();
                                    if ("0".equals(vaule.statusCode)) {
                                        ToastUtil.showToast(AIAudioCustomActivity.this, getString(R.string.modify_success));
                                        Intent mIntent = new Intent();
                                        AIAudioCustomActivity.this.setResult(RESULT_OK, mIntent);
                                        finish();
                                    } else {
                                        ToastUtil.showToast(AIAudioCustomActivity.this, getString(R.string.modify_fail));
                                    }
                                } else if (vaule.requestURL.contains("/System/DeviceCustomFunction")) {
                                    if ("0".equals(vaule.statusCode)) {
                                        if ("car".equalsIgnoreCase(mTarget)) {
                                            mAudio.CarAudioType = "CarCustom";
                                        } else if ("fire".equalsIgnoreCase(mTarget)) {
                                            mAudio.FireAudioType = "FireCustom";
                                        } else {
                                            mAudio.PeopleAudioType = "custom";
                                        }
                                        if (isIpc) {
                                            setIpcAudioAlarmConfig();
                                        } else {
                                            setNvrAudioAlarmConfig();
                                        }
                                    } else {
                                        dismissDialogSafely();
                                        ToastUtil.showToast(AIAudioCustomActivity.this, getString(R.string.modify_fail));
                                    }
                                } else if (vaule.requestURL.contains("/System/1/AudioAlarmConfigV1")) {
                                    if ("0".equals(vaule.statusCode)) {
                                        dismissDialogSafely();
                                        ToastUtil.showToast(AIAudioCustomActivity.this, getString(R.string.modify_suc));
                                        Intent mIntent = new Intent();
                                        AIAudioCustomActivity.this.setResult(RESULT_OK, mIntent);
                                        finish();
                                    } else {
                                        dismissDialogSafely();
                                        ToastUtil.showToast(AIAudioCustomActivity.this, getString(R.string.modify_fail));
                                    }
                                }
                            }
                        } else if (resposeValue.contains("ResponseStatus")) {
                            // Other devices reply directly. A custom-audio success marks either
                            // the AIOT voice or the tracking voice alarm as custom, depending on
                            // mJumpType, and pushes that config.
                            RESPONSESTATUS vaule = XmlUtils.parseResponse(resposeXML);
                            if (vaule.requestURL.contains("/System/AudioAlarmConfig")) {
                                dismissDialogSafely();
                                if ("0".equals(vaule.statusCode)) {
                                    ToastUtil.showToast(AIAudioCustomActivity.this, getString(R.string.modify_success));
                                    Intent mIntent = new Intent();
                                    AIAudioCustomActivity.this.setResult(RESULT_OK, mIntent);
                                    finish();
                                } else {
                                    ToastUtil.showToast(AIAudioCustomActivity.this, getString(R.string.modify_fail));
                                }
                            } else if (vaule.requestURL.contains("/System/DeviceCustomFunction")) {
                                if ("0".equals(vaule.statusCode)) {
                                    if("elect".equals(mJumpType) || "cross".equals(mJumpType)|| "duty".equals(mJumpType)){
                                        mAIAudio.VoiceType = "custom";
                                        setAIOTAlarmConfig();
                                    }else if("track".equals(mJumpType)){
                                        mTrack.voiceAlarm.voiceType = "custom";
                                        setIntelligentTrack(mTrack, false);
                                    }
                                } else {
                                    dismissDialogSafely();
                                    ToastUtil.showToast(AIAudioCustomActivity.this, getString(R.string.modify_fail));
                                }
                            } else if(vaule.requestURL.contains("/System/ElectronicDenceCfgEx")
                                    || vaule.requestURL.contains("/System/CrossBorderDetectCfgEx")
                                    || vaule.requestURL.contains("/System/OffDutyDetectCfgEx")
                                    || vaule.requestURL.contains("/AI/IntelligentTrack")){
                                // Replies to the AIOT and tracking config URLs end the chain.
                                if ("0".equals(vaule.statusCode)) {
                                    dismissDialogSafely();
                                    ToastUtil.showToast(AIAudioCustomActivity.this, getString(R.string.modify_suc));
                                    Intent mIntent = new Intent();
                                    AIAudioCustomActivity.this.setResult(RESULT_OK, mIntent);
                                    finish();
                                } else {
                                    dismissDialogSafely();
                                    ToastUtil.showToast(AIAudioCustomActivity.this, getString(R.string.modify_fail));
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Loading timeout, posted 20 s after the dialog opens. It sends TIME_OUT only if the dialog is
     * still showing, so a reply that already closed it takes precedence.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // 检查 Activity 状态，避免在销毁后发送消息
            if (isFinishing() || isActivityDestroyed()) {
                return;
            }
            // 检查 Dialog 是否正在显示，避免在关闭后发送消息
            if (defaultDialog != null && defaultDialog.isShowing()) {
                mHandler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    /**
     * True from the start of a capture until it stops. Listen and send ignore recordings while it
     * holds.
     */
    private boolean isRecording = false;

    {
        // Created in an instance initializer, which runs during construction, so the handler
        // exists before setUpView or any callback posts to it. It binds to the constructing
        // thread's looper, which is the main thread for an activity.
        mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case TIME_OUT:
                        // 检查 Activity 状态
                        if (isFinishing() || isActivityDestroyed()) {
                            return;
                        }
                        ToastUtil.showToast(AIAudioCustomActivity.this, getString(R.string.request_timeout));
                        dismissDialogSafely();
                        break;
                    // Timer tick. The label stops at 10 s, and recording stops itself at 10 s: the
                    // tenth tick shows "10s", stops capture and resets the count.
                    case 1:
                        recordTime++;
                        if (recordTime <= 10) {
                            tv_time.setText(recordTime + "s");
                        }
                        if (recordTime >= 10 && isRecording) {
                            stopRecordByMedia();
                            view.stop();
                            progressTimer.cancel();
                            recordTime = 0;
                            isRecording = false;
                            tv_record.setText(getResources().getString(R.string.str104));
                        }
                        break;
                }
            }
        };
    }

    /**
     * 检查 Activity 是否已销毁
     */
    private boolean isActivityDestroyed() {
        return isDestroyed();
    }
    
    /**
     * 安全地关闭 loading dialog
     */
    private void dismissDialogSafely() {
        try {
            // Skipped once the activity is finishing or destroyed; any error from dismiss is only
            // logged.
            if (defaultDialog != null && !isFinishing() && !isActivityDestroyed() && defaultDialog.isShowing()) {
                defaultDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes the AIOT voice config for the current jump type, pairing each XML element name with
     * its URL. The receiver also handles replies to these URLs and finishes the screen on status
     * 0.
     */
    private void setAIOTAlarmConfig() {
        String cmd = "";
        String url = "";
        if("elect".equals(mJumpType)){
            cmd = PutXMLString.getAIOTVoiceAlarmXml(mAIAudio, "ElectronicDenceCfgEx");
            url = "/System/ElectronicDenceCfgEx";
        }else if("cross".equals(mJumpType)){
            cmd = PutXMLString.getAIOTVoiceAlarmXml(mAIAudio, "CrossBorderDetectCfgEx");
            url = "/System/CrossBorderDetectCfgEx";
        } else if ("duty".equals(mJumpType)) {
            cmd = PutXMLString.getAIOTVoiceAlarmXml(mAIAudio, "OffDutyDetectCfgEx");
            url = "/System/OffDutyDetectCfgEx";
        }
        new CmdAudioAlarmConfig(mCmdManager).putAIOTAudioAlarm(did, url, cmd, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS vaule, Intent intent) {
                if (vaule.getStatusCode() == 0) {
                    dismissCommonDialog();
                    ToastUtil.showToast(mContext, getString(R.string.modify_suc));
                }
            }
        });
    }

    /**
     * Pushes the tracking config after its voice alarm type has been set to custom; on status 0 it
     * closes the common dialog with a success toast.
     */
    protected void setIntelligentTrack(IntelligentTrackInfo obj, boolean click) {
        String cmd = PutXMLString.putIntelligentTrackXML(obj);
        new CmdIntelligentTrack(mCmdManager).setIntelligentTrack(did, cmd, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS vaule, Intent intent) {
                if (vaule.getStatusCode() == 0) {
                    dismissCommonDialog();
                    ToastUtil.showToast(mContext, getString(R.string.modify_suc));
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS vaule, Intent intent) {

            }
        });
    }

    /**
     * Sends the updated AudioAlarmConfig to the recorder channel as a transfer PUT to
     * /System/1/AudioAlarmConfigV1; the receiver handles the reply to that URL too.
     */
    private void setNvrAudioAlarmConfig() {
        String cmd = PutXMLString.getAudioAlarmConfigXml(mAudio);
        NVRTransfer.put(mCmdManager, did, curChannel, "/System/1/AudioAlarmConfigV1", cmd, new TransferPutCallback(mCmdHandler, 12000) {

            @Override
            public void onTransferSuccess(Intent intent) {
                dismissCommonDialog();
                ToastUtil.showToast(mContext, getString(R.string.modify_suc));
            }
        });
    }

    /**
     * Sends the updated AudioAlarmConfig to an IPC. Success, timeout and failure each close the
     * common dialog with a matching toast.
     */
    private void setIpcAudioAlarmConfig() {
        String cmd = PutXMLString.getAudioAlarmConfigXml(mAudio);
        new CmdAudioAlarmConfig(mCmdManager).putAudioAlarmConfigV1(did, cmd, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS vaule, Intent intent) {
                dismissCommonDialog();
                ToastUtil.showToast(mContext, getString(R.string.modify_suc));
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                ToastUtil.showToast(mContext, getString(R.string.request_timeout));
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS vaule, Intent intent) {
                dismissCommonDialog();
                ToastUtil.showToast(mContext, getString(R.string.modify_fail));
            }
        });
    }
}
