/*
 * Builds a custom alarm sound for one device and uploads it. The sound comes from up to ten
 * seconds of microphone recording, or from typed text sent to a remote text-to-speech service.
 * setUpView reads the device id, channel and audio format from the intent, fetches the current
 * alarm config and a speech token, and asks the device for its capabilities when no format was
 * passed. Audio goes out through cmd902, either with a plain custom-function header or wrapped in
 * a base64 transfer-request envelope for multi-channel non-IPC devices. The broadcast receiver
 * reads each reply: a successful custom-function upload triggers a second PUT that marks the alarm
 * config as "custom", and success there finishes with RESULT_OK. A single loading dialog covers
 * every request and is closed by a reply, by a 20-second timeout, or on destroy.
 */
package com.velleno.p6slite.activity.aov.setting;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBaseActivity;
import com.velleno.p6slite.cmd.alarm.CmdAudioStream;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdAudioAlarmConfig;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.sim.jinrui.JinRuiUtils;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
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

public class AOVAudioCustomActivity extends LowPowerBaseActivity implements View.OnClickListener {

    /**
     * Request-line prefixes for device commands. Each one is followed by a blank line ("\r\n\r\n")
     * and then the body, as getAudioHeader, getByte and the receiver build them.
     */
    private static final String PUT_AUDIO = "PUT /System/AudioAlarmConfig";
    private static final String PUT_CUSTOM_AUDIO = "PUT /System/DeviceCustomFunction";
    private static final String PUT_TRANSFER = "PUT /System/TransferRequest";
    private static final String PUT_ARI_AUDIO = "PUT /System/AriDectAudioLightAlarm";

    /**
     * The what-code that runnable sends after the 20-second wait; mHandler maps it to the timeout
     * toast and dialog dismissal.
     */
    private static final int TIME_OUT = 0x00;
    private String did;
    private DeviceInfo dev;
    /**
     * Current alarm audio config, parsed by getAIOTAlarmConfig when the device answers. The
     * receiver sets its Type to "custom" and writes it back after a successful upload. It stays
     * null until that reply arrives.
     */
    private ALARM_AUDIO mAudio;
    private AriDectAudioLightAlarm ariDectAudioLightAlarm;
    private AudioStreamBean audioStreamBean;
    /**
     * Channel from the intent, default 0. It selects the channel for the capability query on
     * NVR/HVR devices and fills ChannelID in every transfer envelope.
     */
    private int curChannel;

    private Button btnUpload;   //发送

    private Button btnPlay; //试听

    private TextView tv_record;
    private TextView tv_time;
    private TextView tv_length;
    private EditText et_content;

    private ImageView ivRecord;

    private AudioRecorderManager audioManager;
    private AudioPlayer audioPlayer;
    private RecordAudioViewNVR view;

    private RelativeLayout alarm_audio_rl;
    private MediaRecorder mRecorder;
    private File audioFile;
    private File fpath;
    /**
     * Only "amr" (case-insensitive) selects the MediaRecorder/AMR path and AMR conversion. Any
     * other non-null value, including the empty string, takes the G.711 μ-law path. A null value
     * makes startRecordByMedia do nothing.
     */
    private String audio_format = "";
    /**
     * Seconds elapsed in the current recording, advanced once per timer tick by mHandler message 1
     * and reset to 0 when recording stops.
     */
    private int recordTime = 0;

    private Timer progressTimer;
    /**
     * Selected tab. TAG1 shows ll1, the recording panel; TAG2 shows ll2, where text is typed for
     * speech synthesis. Send and listen branch on this value.
     */
    private int tag = 1;
    private final int TAG1 = 1;
    private final int TAG2 = 2;

    private ImageView iv1, iv2;
    private LinearLayout ll1, ll2, ll_iv1, ll_iv2;
    private TextView tv1, tv2;
    private View v1, v2;

    /**
     * Voice name put into each speech request. The ll_iv1/ll_iv2 clicks switch it. Cached audio is
     * reused only while it still equals nowProperty.
     */
    String property = "chinese_xiaoyu_common";

    /**
     * Length in seconds of the last finished recording, copied from recordTime in
     * stopRecordByMedia. The G.711 listen button uses it to ignore taps until that much time has
     * passed since the last playback start.
     */
    private int recordTimeTag = 0;
    /**
     * Time in milliseconds of the last G.711 playback start; -1 means nothing has been played yet,
     * so the first tap is never throttled.
     */
    private long clickTime = -1;

    /**
     * Shared non-cancelable loading dialog. Only a reply, the timeout runnable or
     * dismissDialogSafely closes it.
     */
    private Dialog defaultDialog;

    @Override
    public void setUpView() {
        setWhiteTitle(getString(R.string.str103));
        did = getIntent().getStringExtra("did");
        dev = FList.getInstance().getDevice(did);
        audio_format = getIntent().getStringExtra("audio_format");
        curChannel = getIntent().getIntExtra("curChannel", 0);
        // Asynchronous; mAudio is filled in later by the callback, not by this call.
        getAIOTAlarmConfig();
        // Registered before any command is sent, so device replies to the upload are not missed.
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
        ll1 = findViewById(R.id.ll1);
        ll2 = findViewById(R.id.ll2);
        iv1 = (ImageView) findViewById(R.id.iv1);
        iv2 = (ImageView) findViewById(R.id.iv2);
        ll_iv1 = findViewById(R.id.ll_iv1);
        ll_iv2 = findViewById(R.id.ll_iv2);

        tv_record = findViewById(R.id.tv_record);
        tv_time = findViewById(R.id.tv_time);
        tv_length = findViewById(R.id.tv_length);
        et_content = findViewById(R.id.et_content);

        // Created once and non-cancelable, so the user cannot dismiss it while a device or network
        // request is still pending.
        if (defaultDialog == null) {
            defaultDialog = new Dialog(this, R.style.CommonDialogStyle);
            defaultDialog.setContentView(R.layout.dialog_layout);
            defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            defaultDialog.setCancelable(false);
        }

        // Set before getToken starts, so a speech request made during the fetch is queued in
        // pendingTtsJson instead of starting a second fetch.
        isGettingToken = true;
        getToken();

        setOfflineDid(did);

        // With no format from the intent, the capability answer decides it: a null cap or AMR
        // false gives "g711u", AMR true gives "amr". NVR/HVR devices are queried per channel
        // through a transfer request. Until the callback runs, audio_format stays null or empty.
        if (TextUtils.isEmpty(audio_format)) {
            if (DeviceUtils.isNVR(dev) || DeviceUtils.isHVR(dev)) {
                DeviceCapManager.INSTANCE.getDeviceCapByTransfer(did, curChannel, mCmdManager, mCmdHandler, new DeviceCapCallback() {
                    @Override
                    public void onSuccess(DEV_CAP devCap) {
                        if (devCap == null) {
                            audio_format = "g711u";
                        } else {
                            if (devCap.AMR) {
                                audio_format = "amr";
                            } else {
                                audio_format = "g711u";
                            }
                        }
                    }
                });
            } else {
                DeviceCapManager.INSTANCE.getDeviceCap(did, mCmdManager, mCmdHandler, new DeviceCapCallback() {
                    @Override
                    public void onSuccess(DEV_CAP devCap) {
                        if (devCap == null) {
                            audio_format = "g711u";
                        } else {
                            if (devCap.AMR) {
                                audio_format = "amr";
                            } else {
                                audio_format = "g711u";
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Token sent with every speech request. Null or empty means tts must fetch one first.
     */
    String token;

    /**
     * Fetches the speech token. A reply whose meta.success is not "true", or whose data is empty,
     * is re-requested up to 3 more times (4 requests in all), then everything is reset. On success
     * any queued speech request is replayed on the main thread. A network failure or parse error
     * does not retry; it clears the queue, closes the dialog and shows a failure toast.
     */
    public void getToken() {
        // 请求 token
        String url = JinRuiUtils.getStr() + "tts.vendor.example:8090/UtilERP/device/tts-token";
        EasyHttp.getInstance().getWithRawCallback(url, null, new EasyLoadingCallback(null) {
            @Override
            public void onSuccess(String result) {
                if (isFinishing() || isDestroyed()) return;
                String data = "";
                String meta = "";
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // If meta cannot be read it stays "", so new JSONObject("") below throws and
                    // control goes to the JSONException handler, which clears the queue.
                    meta = jsonObject.optString("meta");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                data = LoginDataUtils.getData(result);
                try {
                    JSONObject json = new JSONObject(meta);
                    if ("true".equals(json.getString("success"))) {
                        if (!TextUtils.isEmpty(data)) {
                            json = new JSONObject(data);
                            try {
                                token = json.getString("token");
                                isGettingToken = false;
                                // The counter is reset here, so a later token fetch gets its full
                                // 3 retries again.
                                retryTokenCount = 0;  // 成功后重置重试计数
                                // 如果有等待中的请求，继续处理
                                if (pendingTtsJson != null) {
                                    // The queued values are copied to finals and the field is
                                    // cleared before posting, so the replay runs exactly once even
                                    // if another tts call queues a new request in the meantime.
                                    final String jsonToProcess = pendingTtsJson;
                                    final boolean isListenToProcess = pendingTtsIsListen;
                                    pendingTtsJson = null;
                                    // 通过主线程 Handler 继续处理
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isFinishing() || isActivityDestroyed()) return;  // 检查Activity状态
                                            // The dialog and its 20-second timeout start only if
                                            // the dialog is not already showing, which avoids a
                                            // second pending timeout.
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
                                // 解析失败时，如果有等待中的请求，清除并提示失败
                                if (pendingTtsJson != null) {
                                    pendingTtsJson = null;
                                    dismissDialogSafely();
                                    ToastUtil.showToast(AOVAudioCustomActivity.this, getString(R.string.modify_fail));
                                }
                            }
                        } else {
                            // Recursion is bounded by retryTokenCount; for example the fourth
                            // non-success reply sees retryTokenCount == 3 and gives up.
                            if (retryTokenCount < 3) {
                                retryTokenCount++;
                                getToken();
                            } else {
                                token = null;
                                retryTokenCount = 0;
                                isGettingToken = false;
                                // 重试失败后，清除等待中的请求并提示用户
                                if (pendingTtsJson != null) {
                                    pendingTtsJson = null;
                                    dismissDialogSafely();
                                    ToastUtil.showToast(AOVAudioCustomActivity.this, getString(R.string.modify_fail));
                                }
                            }
                        }
                    } else {
                        if (retryTokenCount < 3) {
                            retryTokenCount++;
                            getToken();
                        } else {
                            token = null;
                            retryTokenCount = 0;
                            isGettingToken = false;
                            // 重试失败后，清除等待中的请求并提示用户
                            if (pendingTtsJson != null) {
                                pendingTtsJson = null;
                                dismissDialogSafely();
                                ToastUtil.showToast(AOVAudioCustomActivity.this, getString(R.string.modify_fail));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    token = null;
                    isGettingToken = false;
                    // 异常情况下，清除等待中的请求并提示用户
                    if (pendingTtsJson != null) {
                        pendingTtsJson = null;
                        dismissDialogSafely();
                        ToastUtil.showToast(AOVAudioCustomActivity.this, getString(R.string.modify_fail));
                    }
                }
            }

            @Override
            public boolean onFail(int errCode, String errMsg) {
                if (isFinishing() || isDestroyed()) return true;
                token = null;
                retryTokenCount = 0;
                isGettingToken = false;
                // 网络失败后，清除等待中的请求并提示用户
                if (pendingTtsJson != null) {
                    pendingTtsJson = null;
                    dismissDialogSafely();
                    ToastUtil.showToast(AOVAudioCustomActivity.this, getString(R.string.modify_fail));
                }
                return true;
            }
        });
    }

    /**
     * Sends one synthesis request. str is the JSON body and isListen chooses whether the result is
     * played locally or uploaded. With no token, the request is held in pendingTtsJson and a token
     * fetch starts unless one is already running. The token callback later replays the request
     * through this method. On a reply, the base64 audio inside "result" is unpacked by
     * LoginDataUtils.getData and handed to save.
     */
    private void tts(String str, boolean isListen) {
        if (TextUtils.isEmpty(token)) {
            // 如果正在获取token，暂存请求等待token获取完成后执行
            if (isGettingToken) {
                // Only one request is held; a later call while the token is still loading replaces
                // the earlier one.
                pendingTtsJson = str;
                pendingTtsIsListen = isListen;
                return;
            }
            // 如果没有在获取token，则开始获取token，并暂存当前请求
            isGettingToken = true;
            pendingTtsJson = str;
            pendingTtsIsListen = isListen;
            // 显示Loading弹窗
            if (defaultDialog != null && !defaultDialog.isShowing()) {
                defaultDialog.show();
                mHandler.postDelayed(runnable, 20000);
            }
            getToken();
            return;
        }

        // The JSON is posted to the text-to-speech endpoint with the token attached; any failure
        // closes the dialog with a failure toast.
        String url = "https://sis-ext.cn-north-4.myhuaweicloud.com/v1/YOUR_PROJECT_ID/tts";
        EasyHttp.getInstance().postJsonWithRawCallback(url, str, token, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                if (isFinishing() || isActivityDestroyed()) return;
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // Records which voice the cached data or isListenData belongs to; the click
                    // handlers re-synthesize whenever property no longer equals it.
                    nowProperty = property;

                    String data = "";
                    // A reply without a "result" field counts as a failed synthesis.
                    if (!jsonObject.has("result")) {
                        dismissDialogSafely();
                        ToastUtil.showToast(AOVAudioCustomActivity.this, getString(R.string.modify_fail));
                        return;
                    }
                    String meta = jsonObject.optString("result");
                    if (isListen) {
                        isListenData = LoginDataUtils.getData(meta);
                    } else {
                        data = LoginDataUtils.getData(meta);
                        AOVAudioCustomActivity.this.data = data;
                    }
                    // Runs in the network callback; save picks local playback or device upload
                    // from isListen.
                    save(isListen);
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissDialogSafely();
                    ToastUtil.showToast(AOVAudioCustomActivity.this, getString(R.string.modify_fail));
                }
            }

            @Override
            public boolean onFail(int errCode, String errMsg) {
                if (isFinishing() || isActivityDestroyed()) return true;
                dismissDialogSafely();
                ToastUtil.showToast(AOVAudioCustomActivity.this, getString(R.string.modify_fail));
                return true;
            }
        });
    }

    /**
     * Base64 PCM from the last "pcm" synthesis, kept for reuse by send. The text watcher clears it
     * on every edit.
     */
    String data;

    /**
     * For listening, closes the dialog and plays isListenData, or does nothing while mediaPlayer
     * is still playing. For upload, decodes data, converts it to AMR or G.711 μ-law by
     * audio_format, rejects results that bytes2kb rates above 120, and sends them through the
     * transfer envelope or a direct cmd902. On upload the dialog stays open until the receiver
     * sees the reply or the timeout fires. Any exception produces a failure toast.
     */
    private void save(boolean isListen) {
        try {
            if (isListen) {
                dismissDialogSafely();
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {

                } else {
                    playWav();
                }
            } else {
                byte[] bytes = null;

                if ("amr".equalsIgnoreCase(audio_format)) {
                    bytes = AudioConverter.pcmToAmrByMediaCodec(AOVAudioCustomActivity.this, Base64.decode(data.getBytes(), Base64.NO_WRAP));
                } else {
                    bytes = new G711UCodec().fromPCM(Base64.decode(data.getBytes(), Base64.NO_WRAP));
                }

                // bytes2kb(100000) is 98 and passes; bytes2kb(130000) is 127 and is rejected with
                // the too-large toast.
                if (bytes2kb(bytes.length) > 120) {
                    ToastUtil.showToast(AOVAudioCustomActivity.this, getString(R.string.str110));
                    dismissDialogSafely();
                    return;
                }
                if (isNVR()) {
                    byte[] finalAudio = getByte(bytes);
                    DevicesManage.getInstance().cmd902ForImg(did, finalAudio);
                } else {
                    DevicesManage.getInstance().cmd902(did, getAudioHeader(bytes), bytes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(AOVAudioCustomActivity.this, getString(R.string.modify_fail));
            dismissDialogSafely();
        }
    }

    /**
     * True when the device has at least 2 channels and either dtype or the attr5 type is non-empty
     * and does not contain "IPC" (case-insensitive). A dtype containing "IPC" does not end the
     * check; the attr5 type is still tested. Single-channel or null devices always give false.
     * True routes uploads through getByte and cmd902ForImg.
     */
    public boolean isNVR() {
        if (dev != null && dev.channelSize >= 2) {
            if (!TextUtils.isEmpty(dev.dtype) && !dev.dtype.toUpperCase().contains("IPC")) {
                return true;
            }
            String type = dev.getAttr5DevType();
            if (!TextUtils.isEmpty(type) && !type.toUpperCase().contains("IPC")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the size in whole megabytes, truncated, when it is over 1 MB; otherwise it returns
     * kilobytes rounded up. Both divisions first round up to 2 decimals. Examples: 1048576 gives
     * 1.00 MB, not over 1, so the result is 1024 KB; 1048577 gives 1.01 MB, so the result is 1;
     * 1500 bytes gives 1.47 KB, ceiling 2.
     */
    public static int bytes2kb(int bytes){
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

    /**
     * Binds every clickable view to onClick and watches the text box.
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
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Any edit invalidates both cached syntheses, so the next send or listen
                // synthesizes the new text instead of reusing old audio.
                data = "";
                isListenData = "";
                // Shows the current character count of the text box.
                tv_length.setText(charSequence.length() + "");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * For "amr", records straight to a new temp .amr file with MediaRecorder on the calling
     * thread. For any other format, AudioRecorderManager captures on a new background thread.
     * audioManager is assigned inside that thread, so it becomes non-null only once the thread
     * runs.
     */
    private void startRecordByMedia() {
        if (audio_format == null) return;

        if ("amr".equalsIgnoreCase(audio_format)) {
            // Must run before setOutputFile, since it creates audioFile.
            getFilePath();
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setAudioEncodingBitRate(8);
            mRecorder.setOutputFile(audioFile.getAbsolutePath());
            try {
                mRecorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mRecorder.start();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    audioManager = new AudioRecorderManager();
                    audioManager.startCapture(AOVAudioCustomActivity.this);
                }
            }).start();
        }
    }

    /**
     * Uses an app-specific folder under external files when external storage is mounted, otherwise
     * the cache directory. createTempFile adds a unique part to "recording", so recordings never
     * overwrite each other. If creation fails, audioFile keeps its previous value.
     */
    private void getFilePath() {
        String status = Environment.getExternalStorageState();
        //判断SD卡是否可用
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            fpath = new File(this.getExternalFilesDir(null).getAbsolutePath() + "/p6slite/audio/");
            fpath.mkdirs();// 创建文件夹
        } else
            fpath = this.getCacheDir();
        try {
            audioFile = File.createTempFile("recording", ".amr", fpath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the recording length into recordTimeTag before callers reset recordTime to 0. The AMR
     * branch stops the recorder only when the output file exists. MediaRecorder.stop throws if no
     * valid audio was captured, and that exception is swallowed so release still runs. Other
     * formats end capture through audioManager.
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
     * 自定义铃声请求头，Assist-Command 在空气检测声光报警或音频流配置时为 2，否则为 1
     */
    private String getAudioHeader(byte[] bytes) {
        // Example: a 4000-byte payload with neither optional model set gives Assist-Command "1"
        // and Payload-Length "4000". The "Content:" line ends with a blank line, and the caller
        // sends or appends the raw payload after it.
        int assist = 1;
        if (ariDectAudioLightAlarm != null || audioStreamBean != null) {
            assist = 2;
        }
        String s1 = PUT_CUSTOM_AUDIO + "\r\n\r\n" +
                "Main-Command:\"" + 1 + "\"\r\n" +
                "Assist-Command:\"" + assist + "\"\r\n" +
                "Payload-Length:\"" + bytes.length + "\"\r\n" +
                "Content:\r\n\r\n";
        return s1;
    }

    /**
     * Reads the whole file into memory in 1000-byte chunks. A missing file or a read error returns
     * null, and an empty file returns a zero-length array.
     */
    private byte[] getBytesByFile(File file) {

        byte[] bytes = null;
        try {
            FileInputStream inputStream = new FileInputStream(file);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1000);
            byte[] buffer = new byte[1000];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            inputStream.close();
            outputStream.close();
            bytes = outputStream.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bytes;
    }

    /**
     * Counts token re-requests after non-success replies; reset on success, on exhaustion and on
     * network failure.
     */
    private int retryTokenCount = 0;
    /**
     * True while a token request is in flight. Taps on send and listen with no token are ignored
     * while it is set.
     */
    private boolean isGettingToken = false;
    /**
     * Body of the single speech request waiting for a token; null when none is waiting.
     */
    private String pendingTtsJson = null;
    private boolean pendingTtsIsListen = false;

    /**
     * Bound to the main looper, so the timer thread and network callbacks can update views safely
     * through it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                // Sent by runnable only while the dialog is still showing; the finishing check
                // keeps toasts away from a closing screen.
                case TIME_OUT:
                    if (!isFinishing() && !isActivityDestroyed()) {
                        ToastUtil.showToast(AOVAudioCustomActivity.this, getString(R.string.request_timeout));
                        dismissDialogSafely();
                    }
                    break;
                // One tick per second from progressTimer. The label shows 1s to 10s. On the tenth
                // tick a running recording is stopped automatically, with the same steps as a
                // manual stop minus the under-3-second discard.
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

    /**
     * True between a start tap and a stop, whether manual or automatic; send and listen refuse to
     * act while it is set.
     */
    private boolean isRecording = false;

    /**
     * Toggles recording. Stopping before 3 ticks discards the take: the background and progress
     * are reset, a tip is shown and audioFile is nulled, so AMR send and listen refuse it.
     * Starting resets the label, begins capture and schedules a timer whose first tick arrives
     * after 1000 ms and repeats every 1000 ms.
     */
    private void startAudioAfterPermission() {
        if (isRecording) {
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
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the tick is passed to mHandler
                    // instead of touching views here.
                    Message message = new Message();
                    message.what = 1;
                    mHandler.sendMessage(message);
                }
            }, 1000, 1000);
        }
    }

    /**
     * Voice used by the last synthesis reply; null until the first one arrives.
     */
    private String nowProperty;
    /**
     * Base64 WAV from the last "wav" synthesis, used by playWav; cleared by the text watcher on
     * every edit.
     */
    private String isListenData;

    /**
     * Handles voice choice, tab switching, recording, send and listen. Send and listen on the text
     * tab first ensure a token and then reuse cached audio when the text and voice are unchanged.
     * On the recording tab they read the AMR temp file or the G.711 capture file. Every upload
     * shows the dialog with a fresh 20-second timeout. The result is handled later in receiver.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
            case R.id.tv1:
                // Re-tapping the active tab returns early, so views are not restyled for nothing.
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
            case R.id.alarm_audio_rl:
                if (!PermissionUtils.hasAudioPermission(this)) {
                    // Called only when the audio permission is still missing, before the
                    // permission check runs.
                    setCanJumpMainByPause(false);
                }
                PermissionUtils.checkAudioPermission(this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        if (!granted) {
                            return;
                        }
                        startAudioAfterPermission();
                    }
                });
                break;
            case R.id.alarm_custom_send:
                // Text-to-speech upload; "pcm" is requested because save converts raw PCM into the
                // device format.
                if (tag == TAG2) {
                    final String content = et_content.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtil.showToast(this, getString(R.string.str109));
                        return;
                    }

                    if (TextUtils.isEmpty(token)) {
                        // A token fetch is already running and nothing is queued yet, so this tap
                        // is dropped rather than queued.
                        if (isGettingToken) {
                            return;
                        } else {
                            if (defaultDialog != null && !defaultDialog.isShowing()) {
                                // Any earlier timeout is removed first so only one 20-second
                                // timeout is pending.
                                mHandler.removeCallbacks(runnable);
                                defaultDialog.show();
                                mHandler.postDelayed(runnable, 20000);
                            }
                            tts(CommonUtils.toJson("pcm", content, property), false);
                        }
                    } else {
                        if (defaultDialog != null && !defaultDialog.isShowing()) {
                            mHandler.removeCallbacks(runnable);
                            defaultDialog.show();
                            mHandler.postDelayed(runnable, 20000);
                        }
                        // Re-synthesizes when nothing is cached or the voice changed. Edits
                        // already clear data through the text watcher, so an unchanged text and
                        // voice reuse the cached PCM.
                        if (TextUtils.isEmpty(data) || !nowProperty.equals(property)) {
                            tts(CommonUtils.toJson("pcm", content, property), false);
                        } else {
                            save(false);
                        }
                    }
                } else {
                    if ("amr".equalsIgnoreCase(audio_format)) {
                        if (isRecording) return;
                        if (audioFile == null) {
                            showToast(getResources().getString(R.string.alarm_custom_send_tips));
                            return;
                        }
                        byte[] bytes = getBytesByFile(audioFile);
                        // AMR uploads are capped at 15360 bytes (15 × 1024), checked on the raw
                        // file before any envelope is added.
                        if (bytes.length > 15360) {
                            ToastUtil.showToast(this, getString(R.string.alarm_audio_too_large));
                            return;
                        }
                        mHandler.removeCallbacks(runnable);
                        defaultDialog.show();
                        mHandler.postDelayed(runnable, 20000);
                        if (isNVR()) {
                            byte[] finalAudio = getByte(bytes);
                            DevicesManage.getInstance().cmd902ForImg(did, finalAudio);
                        } else {
                            DevicesManage.getInstance().cmd902(did, getAudioHeader(bytes), bytes);
                        }
                    } else {
                        if (isRecording) return;
                        // audioManager is set only by a G.711 recording start, so null means
                        // nothing has been recorded on this screen.
                        if (audioManager == null) {
                            showToast(getResources().getString(R.string.alarm_custom_send_tips));
                            return;
                        }
                        // The G.711 upload reads this fixed file from the app's external files
                        // folder; a missing or empty file ends the tap without any message.
                        String filePath = this.getExternalFilesDir(null).getAbsolutePath() + "/p6slite/reverseme.g711u";
                        byte[] bytes = getBytesByFile(new File(filePath));
                        if (bytes == null || bytes.length == 0) {
                            return;
                        }
                        mHandler.removeCallbacks(runnable);
                        defaultDialog.show();
                        mHandler.postDelayed(runnable, 20000);

                        if (isNVR()) {
                            byte[] finalAudio = getByte(bytes);
                            DevicesManage.getInstance().cmd902ForImg(did, finalAudio);
                        } else {
                            DevicesManage.getInstance().cmd902(did, getAudioHeader(bytes), bytes);
                        }
                    }
                }
                break;
            case R.id.alarm_custom_listen:
                // Listening on the text tab asks for "wav" so the result can go straight to
                // MediaPlayer through playWav.
                if (tag == TAG2) {
                    final String content = et_content.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtil.showToast(this, getString(R.string.str109));
                        return;
                    }

                    if (TextUtils.isEmpty(token)) {
                        if (isGettingToken) {
                            return;
                        } else {
                            if (defaultDialog != null && !defaultDialog.isShowing()) {
                                mHandler.removeCallbacks(runnable);
                                defaultDialog.show();
                                mHandler.postDelayed(runnable, 20000);
                            }
                            tts(CommonUtils.toJson("wav", content, property), true);
                        }
                    } else {
                        if (defaultDialog != null && !defaultDialog.isShowing()) {
                            mHandler.removeCallbacks(runnable);
                            defaultDialog.show();
                            mHandler.postDelayed(runnable, 20000);
                        }
                        if (isListenData == null || TextUtils.isEmpty(isListenData) || !nowProperty.equals(property)) {
                            tts(CommonUtils.toJson("wav", content, property), true);
                        } else {
                            save(true);
                        }
                    }
                } else {
                    if ("amr".equalsIgnoreCase(audio_format)) {
                        if (isRecording) return;
                        if (audioFile == null) {
                            showToast(getResources().getString(R.string.alarm_custom_listen_tips));
                            return;
                        }
                        // Taps during AMR playback are ignored; the completion listener resets the
                        // player so the next tap can play again.
                        if (AudioPlayUtil.isPlaying()) return;//正在播放中禁止
                        AudioPlayUtil.playSound(this, audioFile.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                AudioPlayUtil.reset();
                            }
                        });
                    } else {
                        if (isRecording) return;
                        if (audioManager == null) {
                            showToast(getResources().getString(R.string.alarm_custom_listen_tips));
                            return;
                        }
                        // Throttle in whole seconds with integer division. With recordTimeTag 6, a
                        // tap 4.9 s after the last start gives 4 and is ignored; a tap 6.2 s later
                        // gives 6 and plays.
                        long nowTime = System.currentTimeMillis();
                        if (clickTime != -1) {
                            long temp = (nowTime - clickTime) / 1000;
                            if (temp < recordTimeTag) {
                                return;
                            }
                        }
                        clickTime = System.currentTimeMillis();
                        if (audioPlayer == null) {
                            audioPlayer = new AudioPlayer();
                        }
                        audioPlayer.PlayRecord(AOVAudioCustomActivity.this);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Single player reused by playWav for synthesized previews; save skips playback while it is
     * playing.
     */
    MediaPlayer mediaPlayer;

    /**
     * Writes the decoded WAV to a new temp file in the default temp directory, marked for deletion
     * on exit. It then resets the shared player, points it at the file and prepares it
     * synchronously before start. Errors are only printed.
     */
    private void playWav() {
        try {
            File file = File.createTempFile("listen", ".wav");
            file.deleteOnExit();

            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(Base64.decode(isListenData.getBytes(), Base64.NO_WRAP));
            fileOutputStream.close();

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
     * Wraps an upload for transfer to a channel. The custom-function header and payload are
     * joined, base64-encoded without line breaks, and placed inside RequestBody of a
     * TransferRequestInfo XML. That XML carries curChannel and targets
     * /System/DeviceCustomFunction, behind the TransferRequest request line. Example: 1000 bytes
     * of header plus audio become 1336 base64 characters, 4 × ceil(1000 / 3).
     */
    private byte[] getByte(byte[] bytes) {
        byte[] finalAudio = null;

        String s1 = PUT_TRANSFER + "\r\n\r\n" +
                "<TransferRequestInfo>\n" +
                "<RequestID>p2p_android</RequestID>\n" +
                "<ChannelID>" + curChannel + "</ChannelID>\n" +
                "<Method>PUT</Method>\n" +
                "<Url>/System/DeviceCustomFunction</Url>\n" +
                "<RequestBody>";
        byte[] bytes1 = byteMerger(getAudioHeader(bytes).getBytes(), bytes);

        byte[] base64Byte = Base64.encode(bytes1, Base64.NO_WRAP);
        byte[] bytes2 = byteMerger(s1.getBytes(), base64Byte);
        String s3 = "</RequestBody>\n" +
                "</TransferRequestInfo>";
        finalAudio = byteMerger(bytes2, s3.getBytes());

        return finalAudio;
    }

    /**
     * 合并两个数组
     */
    public static byte[] byteMerger(byte[] bt1, byte[] bt2){
        // The result holds bt1 followed by bt2; for example, lengths 3 and 2 give a 5-byte array
        // with bt2 starting at index 3. A null argument throws NullPointerException.
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    /**
     * super is not called, so back never closes the screen directly; confirming the dialog
     * finishes without uploading and cancel keeps the user here.
     */
    @Override
    public void onBackPressed() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(getString(R.string.voice_file_not_uploaded));
        dialog.setShowTitle(true);
        dialog.setShowContent(false);
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(CustomDialog customDialog) {
                customDialog.dismiss();
            }

            @Override
            public void onConfirm(CustomDialog customDialog) {
                AOVAudioCustomActivity.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Toolbar back button; shows the same confirmation as the system back key.
     */
    @Override
    protected void clickLeft() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(getString(R.string.voice_file_not_uploaded));
        dialog.setShowTitle(true);
        dialog.setShowContent(false);
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(CustomDialog customDialog) {
                customDialog.dismiss();
            }

            @Override
            public void onConfirm(CustomDialog customDialog) {
                AOVAudioCustomActivity.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Listens for device replies delivered as HTTP-style text, registered through BroadcastUtils
     * on mContext.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, filter);
    }

    /**
     * Processes only replies for this did. Transfer-wrapped replies are unwrapped first. A
     * successful AudioAlarmConfig or AriDectAudioLightAlarm reply finishes with RESULT_OK. A
     * successful reply to anything else, normally the custom-function upload, triggers the
     * follow-up PUT that selects "custom". Any non-"0" status closes the dialog with a failure
     * toast.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String httpData = intent.getStringExtra("http");
                    String did_ = intent.getStringExtra("deviceId");
                    if (did_ == null) return;
                    if (!did_.equals(did)) return;

                    LogUtils.w("dev_", httpData);
                    boolean isHttpInvalid = HttpUtils.checkInvalid(httpData);
                    // Processing continues after this toast, so a valid response later in the text
                    // is still handled.
                    if (!isHttpInvalid) {
                        dismissDialogSafely();
                        ToastUtil.showToast(AOVAudioCustomActivity.this, getString(R.string.mirror_toast_unsupport));
                    }

                    String response = HttpUtils.getResponseXML(httpData);
                    String xmlInfo = HttpUtils.getHttpXmlInfo(response);

                    if (xmlInfo == null) return;
                    // Replies to cmd902ForImg uploads arrive wrapped in a transfer response, so
                    // the inner response is parsed from the unwrapped text.
                    if (xmlInfo.contains("TransferReponseInfo")) {
                        String transfer = XmlUtils.parseTransfer(response);
                        xmlInfo = HttpUtils.getHttpXmlInfo(transfer);
                        if (xmlInfo.contains("ResponseStatus")) {
                            RESPONSESTATUS temp = XmlUtils.parseResponse(transfer);
                            if (temp.requestURL.contains("/System/AudioAlarmConfig")) {
                                dismissDialogSafely();
                                if ("0".equals(temp.statusCode)) {
                                    ToastUtil.showToast(AOVAudioCustomActivity.this, getString(R.string.modify_success));
                                    Intent mIntent = new Intent();
                                    AOVAudioCustomActivity.this.setResult(RESULT_OK, mIntent);
                                    finish();
                                } else {
                                    ToastUtil.showToast(AOVAudioCustomActivity.this, getString(R.string.modify_fail));
                                }
                            } else {
                                if ("0".equals(temp.statusCode)) {
                                    mAudio.Type = "custom";
                                    String audioXML = PutXMLString.getAudioXML(mAudio);
                                    // Base64.DEFAULT inserts a line break every 76 characters;
                                    // removing them keeps the whole config on one line inside the
                                    // transfer XML.
                                    String base64XML = Base64.encodeToString(audioXML.getBytes(), Base64.DEFAULT);
                                    base64XML = base64XML.replace("\n", "");
                                    // The follow-up config PUT is itself sent as a transfer, and
                                    // its reply returns through this receiver to the
                                    // AudioAlarmConfig branch above.
                                    DevicesManage.getInstance().cmd902(did_, PUT_TRANSFER + "\r\n\r\n" +
                                            PutXMLString.getTransferXML(curChannel, "Put", "/System/AudioAlarmConfig", base64XML), "");
                                } else {
                                    dismissDialogSafely();
                                    ToastUtil.showToast(AOVAudioCustomActivity.this, getString(R.string.modify_fail));
                                }
                            }
                        }
                    } else if (xmlInfo.contains("ResponseStatus")) {
                        RESPONSESTATUS temp = XmlUtils.parseResponse(response);
                        if (temp.requestURL.contains("/System/AudioAlarmConfig")) {
                            dismissDialogSafely();
                            if ("0".equals(temp.statusCode)) {
                                ToastUtil.showToast(AOVAudioCustomActivity.this, getString(R.string.modify_success));
                                Intent mIntent = new Intent();
                                AOVAudioCustomActivity.this.setResult(RESULT_OK, mIntent);
                                finish();
                            } else {
                                ToastUtil.showToast(AOVAudioCustomActivity.this, getString(R.string.modify_fail));
                            }
                        } else if (temp.requestURL.contains("/System/AriDectAudioLightAlarm")) {
                            dismissDialogSafely();
                            if ("0".equals(temp.statusCode)) {
                                ToastUtil.showToast(AOVAudioCustomActivity.this, getString(R.string.modify_success));
                                Intent mIntent = new Intent();
                                AOVAudioCustomActivity.this.setResult(RESULT_OK, mIntent);
                                finish();
                            } else {
                                ToastUtil.showToast(AOVAudioCustomActivity.this, getString(R.string.modify_fail));
                            }
                        } else {
                            // The follow-up is chosen in fixed order: mAudio first, then
                            // ariDectAudioLightAlarm, then audioStreamBean. If all are null,
                            // nothing is sent and the dialog stays open until the timeout.
                            if ("0".equals(temp.statusCode)) {
                                if (mAudio != null) {
                                    mAudio.Type = "custom";

                                    DevicesManage.getInstance().cmd902(did_, PUT_AUDIO + "\r\n\r\n" +
                                            PutXMLString.getAudioXML(mAudio), "");
                                } else if (ariDectAudioLightAlarm != null) {
                                    ariDectAudioLightAlarm.AudioType = "custom";

                                    DevicesManage.getInstance().cmd902(did_, PUT_ARI_AUDIO + "\r\n\r\n" +
                                            PutXMLString.getAirDetectLightWarning(ariDectAudioLightAlarm), "");
                                } else if (audioStreamBean != null) {
                                    audioStreamBean.voiceType = "custom";
                                    putAudioStream();
                                }
                            } else {
                                dismissDialogSafely();
                                ToastUtil.showToast(AOVAudioCustomActivity.this, getString(R.string.modify_fail));
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Returns the same single action that regFilter registers.
     */
    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_custom;
    }

    /**
     * Posted 20 seconds after the dialog is shown. It raises TIME_OUT only if the dialog is still
     * open, so a request that has already finished produces no timeout toast.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //在主线程检查引用的控件，防止出现空指针异常
            if (isFinishing() || isActivityDestroyed()) return;
            if (defaultDialog != null && defaultDialog.isShowing()) {
                mHandler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * Unregisters the receiver, stops any AMR or G.711 playback and removes all pending handler
     * work, so a late timeout cannot run against the destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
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
            mHandler.removeCallbacksAndMessages(null); // 移除所有回调和消息
        }
        dismissDialogSafely();
    }

    private boolean isActivityDestroyed() {
        return isDestroyed();
    }

    /**
     * Dismissing while finishing or destroyed is skipped, and any exception from dismiss is
     * caught, so late network callbacks can call this at any time.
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
     * Reads the current alarm audio config from the device and parses it into mAudio. On timeout,
     * mAudio keeps its previous value.
     */
    private void getAIOTAlarmConfig() {
        CmdAudioAlarmConfig cmd = new CmdAudioAlarmConfig(mCmdManager);
        cmd.getAudioAlarmConfig(did, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                mAudio = XmlUtils.parseAlarmAudio(xml);
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        });
    }

    /**
     * Sends audioStreamBean as XML. Success shows a toast and finishes with RESULT_OK; failure
     * only shows a toast.
     */
    private void putAudioStream() {
        String audioStreamXml = PutXMLString.getAudioStreamXml(audioStreamBean);
        new CmdAudioStream(mCmdManager).putAudioStream(did, audioStreamXml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                ToastUtil.showToast(AOVAudioCustomActivity.this, getString(R.string.modify_success));
                Intent mIntent = new Intent();
                setResult(RESULT_OK, mIntent);
                finish();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                ToastUtil.showToast(AOVAudioCustomActivity.this, getString(R.string.modify_fail));
            }
        });
    }
}
