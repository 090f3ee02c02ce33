/*
 * Screen where the user records or synthesizes a custom alert voice and uploads it to one device
 * for the algorithm named by the "algoType" extra. In recording mode, audio is captured as an AMR
 * file or through AudioRecorderManager, depending on the device's audio_format. In text mode, the
 * text goes to a cloud text-to-speech endpoint with a token fetched at startup, and the returned
 * PCM is converted before upload. The upload path runs through save, which frames the bytes with a
 * command header, Base64-encodes them and calls putAudioCustom. For some algorithm types it then
 * pushes the updated algorithm config before returning RESULT_OK. A shared loading dialog, closed
 * by a 20-second timeout runnable on mHandler, covers every network step.
 */
package com.velleno.p6slite.mall.activity;

import android.app.Dialog;
import android.content.Intent;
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
import android.util.JsonWriter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.mall.model.AlgoMallFaceRecognitionInfo;
import com.velleno.p6slite.mall.model.AlgoMallFallDetectInfo;
import com.velleno.p6slite.mall.model.AlgoMallFireDetectInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.AudioConverter;
import com.velleno.p6slite.utils.AudioPlayUtil;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.PCM2G711U.G711UCodec;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.audiocontrol.AudioPlayer;
import com.velleno.p6slite.utils.audiocontrol.AudioRecorderManager;
import com.velleno.p6slite.view.widget.RecordAudioViewNVR;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the base activity's setup hooks and serves as the single click listener for every control
 * on the screen.
 */
public class AlgoAudioCustomActivity extends CanBackByBaseActivity implements View.OnClickListener {
    /**
     * Written into the algorithm config's selectVoiceType once the custom audio upload succeeds.
     */
    public final String AUDIO_CUSTOM = "custom";
    private File fpath, audioFile;
    private Dialog defaultDialog;
    private Button btnUpload;
    private LinearLayout btnPlay;
    /**
     * tag holds the mode: 1 for recording and 2 for text-to-speech. curChannel is read from the
     * intent and used only by the NVR/HVR capability query.
     */
    private int tag = 1, curChannel;
    private final int TAG1 = 1, TAG2 = 2;
    private EditText et_content;
    private ImageView ivRecord;
    private TextView tv_record, tv_time;
    private RelativeLayout alarm_audio_rl;
    /**
     * Voice sent in the TTS config. The female and male options overwrite it, and nowProperty
     * remembers which voice produced the cached TTS result.
     */
    String property = "chinese_xiaoqi_common";
    private String nowProperty;
    private ImageView iv_male_voice, iv_female_voice;
    private AudioRecorderManager audioManager;
    private AudioPlayer audioPlayer;
    private LinearLayout ll_male_voice, ll_female_voice, ll_sound_recording, ll_text_to_speech;
    private TextView tv_sound_recording, tv_text_to_speech, tv_length;
    MediaPlayer mediaPlayer;
    /**
     * recordTime counts one-second ticks of the running recording. recordTimeTag keeps the length
     * of the last finished recording and is used to throttle repeated playback.
     */
    private int recordTime = 0, recordTimeTag = 0;
    /**
     * -1 means no playback has started yet, so the first preview click is never throttled.
     */
    private long clickTime = -1;
    private Timer progressTimer;
    private boolean isRecording;
    private MediaRecorder mRecorder;
    private RecordAudioViewNVR view;
    /**
     * Chooses the capture path: "amr" uses MediaRecorder, and anything else uses
     * AudioRecorderManager. It stays empty until the capability callback sets it, when the intent
     * gave none.
     */
    private String audio_format = "";
    private DeviceInfo dev;
    private String did;
    private String algoType;
    public AlgoMallFallDetectInfo algoMallFallDetectInfo;
    private AlgoMallFaceRecognitionInfo algoMallFaceRecognitionInfo;
    private AlgoMallFireDetectInfo algoMallFireDetectInfo;
    /**
     * Base64 PCM from the last non-preview TTS reply. textToSpeech reuses it when the text and
     * voice are unchanged.
     */
    String data;
    /**
     * Base64 audio from the last preview TTS reply. playWav writes it to a file.
     */
    private String isListenData;
    String token;
    /**
     * Counts consecutive token replies that lacked success, so getToken gives up after three
     * retries.
     */
    private int retryTokenCount = 0;
    /**
     * True while a token request is in flight. tts uses it to queue a request instead of starting
     * a second fetch.
     */
    private boolean isGettingToken = false;
    /**
     * One-slot queue for a TTS request made before a token exists. A newer request overwrites an
     * older one.
     */
    private String pendingTtsJson = null;
    private boolean pendingTtsIsListen = false;
    /**
     * Output of the last PCM conversion. Both tts and textToSpeech write it before calling save.
     */
    byte[] out_pOutput;

    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black).init();
        commonTitle.setBackground(R.color.white);
        // The device id picks the device from FList and is the target of every command sent from
        // this screen.
        did = getIntent().getStringExtra("did");
        dev = FList.getInstance().getDevice(did);
        audio_format = getIntent().getStringExtra("audio_format");
        curChannel = getIntent().getIntExtra("curChannel", 0);
        algoType = getIntent().getStringExtra("algoType");
        // Only one config model is read: face recognition for FOLLOWERS and STRANGER, fire for
        // FLAME, and fall detection for every other type, including ANIMAL.
        if ("FOLLOWERS".equals(algoType) || "STRANGER".equals(algoType)) {
            algoMallFaceRecognitionInfo = (AlgoMallFaceRecognitionInfo) getIntent().getSerializableExtra("algoMallFaceRecognitionInfo");
        }else if ("FLAME".equals(algoType)) {
            algoMallFireDetectInfo = (AlgoMallFireDetectInfo) getIntent().getSerializableExtra("algoMallFireDetectInfo");
        } else {
            algoMallFallDetectInfo = (AlgoMallFallDetectInfo) getIntent().getSerializableExtra("algoMallFallDetectInfo");
        }
        // Title: a pet voice title for ANIMAL, a tip voice title for the four detection types, and
        // a generic title otherwise.
        if ("ANIMAL".equals(algoType)) {
            setCommonTitle(getResources().getString(R.string.custom_pet_voice), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        } else if ("TUMBLE".equals(algoType) || "FOLLOWERS".equals(algoType) || "STRANGER".equals(algoType) || "FLAME".equals(algoType)) {
            setCommonTitle(getResources().getString(R.string.custom_tip_voice), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        } else {
            setCommonTitle(getResources().getString(R.string.str103), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        }
        btnUpload = (Button) findViewById(R.id.alarm_custom_send);
        btnPlay = (LinearLayout) findViewById(R.id.alarm_custom_listen);
        ivRecord = (ImageView) findViewById(R.id.alarm_audio_iv);
        alarm_audio_rl = findViewById(R.id.alarm_audio_rl);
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
        // The dialog is built once and is not cancelable, so the user cannot close it while a
        // request runs.
        if (defaultDialog == null) {
            defaultDialog = new Dialog(this, R.style.CommonDialogStyle);
            defaultDialog.setContentView(R.layout.dialog_layout);
            defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            defaultDialog.setCancelable(false);
        }
        isGettingToken = true;  // 立即设置为true，防止用户过快操作
        // Fetches the token at startup, so a TTS request usually finds it ready.
        getToken();
        setOfflineDid(did);
        // Queries capability only when the intent gave no format. NVR/HVR devices are asked per
        // channel through the transfer call; other devices are asked directly.
        if (TextUtils.isEmpty(audio_format)) {
            if (DeviceUtils.isNVR(dev) || DeviceUtils.isHVR(dev)) {
                DeviceCapManager.INSTANCE.getDeviceCapByTransfer(did, curChannel, mCmdManager, mCmdHandler, new DeviceCapCallback() {
                    @Override
                    public void onSuccess(DEV_CAP cap) {
                        // A null capability, or one without the AMR flag, selects g711u.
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
     * Requests a TTS token. On success it stores the token and runs any queued TTS request on the
     * main thread. A reply whose meta.success is not "true", or that has no data, triggers a
     * retry. Every final failure clears the token and isGettingToken, and fails any queued request
     * with a toast.
     */
    public void getToken() {
        EasyHttp.getInstance().getWithRawCallback("http://service.example:8090/util/device/tts-token", null, new EasyLoadingCallback(null) {
            @Override
            public void onSuccess(String data) {
                // 检查Activity状态，避免在已销毁的Activity上操作
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                
                // meta stays empty if the body is not JSON, and then parsing meta below throws and
                // takes the JSONException branch.
                String meta = "";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    meta = jsonObject.optString("meta");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The payload is extracted by LoginDataUtils.getData. An empty payload is treated
                // like an unsuccessful reply.
                String result = LoginDataUtils.getData(data);
                try {
                    JSONObject jsonMeta = new JSONObject(meta);
                    String success = jsonMeta.getString("success");
                    if ("true".equals(success) && !TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        try {
                            token = jsonObject.getString("token");
                            isGettingToken = false;  // 只有在成功获取token后才设置为false
                            retryTokenCount = 0;  // 重置重试计数
                            
                            // 如果有待处理的TTS请求，现在执行它
                            if (pendingTtsJson != null) {
                                // Copies the queued request into final locals before clearing the
                                // slot, because the posted Runnable runs later.
                                final String jsonToProcess = pendingTtsJson;
                                final boolean isListenToProcess = pendingTtsIsListen;
                                pendingTtsJson = null;  // 先清空，避免重复执行
                                
                                // 在主线程执行tts，确保线程安全
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 再次检查Activity状态
                                        if (isFinishing() || isActivityDestroyed()) {
                                            return;
                                        }
                                        
                                        // The dialog may already be showing from tts. The timeout
                                        // is armed only when this code opens the dialog.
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
                            // 如果有待处理的请求，显示错误并清空
                            if (pendingTtsJson != null) {
                                pendingTtsJson = null;
                                dismissDialogSafely();
                                ToastUtil.showToast(AlgoAudioCustomActivity.this, AlgoAudioCustomActivity.this.getString(R.string.modify_fail));
                            }
                        }
                    } else {
                        // Retries the request recursively. Example: three failed replies raise the
                        // count to 3, and a fourth failure takes the else branch, so at most four
                        // requests are sent.
                        if (retryTokenCount < 3) {
                            retryTokenCount++;
                            getToken();
                        } else {
                            token = null;
                            retryTokenCount = 0;
                            isGettingToken = false;
                            // 如果有待处理的请求，显示错误并清空
                            if (pendingTtsJson != null) {
                                pendingTtsJson = null;
                                dismissDialogSafely();
                                ToastUtil.showToast(AlgoAudioCustomActivity.this, AlgoAudioCustomActivity.this.getString(R.string.modify_fail));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    token = null;
                    isGettingToken = false;
                    // 如果有待处理的请求，显示错误并清空
                    if (pendingTtsJson != null) {
                        pendingTtsJson = null;
                        dismissDialogSafely();
                        ToastUtil.showToast(AlgoAudioCustomActivity.this, AlgoAudioCustomActivity.this.getString(R.string.modify_fail));
                    }
                }
            }

            @Override
            public boolean onFail(int code, String data) {
                // 检查Activity状态，避免在已销毁的Activity上操作
                if (isFinishing() || isDestroyed()) {
                    return true;
                }
                
                // A transport failure is not retried, unlike an unsuccessful reply.
                token = null;
                retryTokenCount = 0;  // 重置重试计数
                isGettingToken = false;  // 重置标志
                // 如果有待处理的请求，显示错误并清空
                if (pendingTtsJson != null) {
                    pendingTtsJson = null;
                    dismissDialogSafely();
                    ToastUtil.showToast(AlgoAudioCustomActivity.this, AlgoAudioCustomActivity.this.getString(R.string.modify_fail));
                }
                return true;
            }
        });
    }

    /**
     * Sends one TTS request, or defers it until a token exists. With a token it posts the JSON,
     * and on success routes the result through save. Preview results are kept as Base64 in
     * isListenData. Upload results are decoded and converted with G711UCodec.
     */
    private void tts(String json, final boolean isListen) {
        // With no token, the request is stored in pendingTtsJson; getToken picks it up when the
        // token arrives.
        if (TextUtils.isEmpty(token)) {
            // 如果token为空，先获取token
            if (isGettingToken) {
                // 如果正在获取token，将请求加入队列
                pendingTtsJson = json;
                pendingTtsIsListen = isListen;
                return;
            }
            // 保存请求参数，等待token获取后执行
            // 注意：在调用getToken()之前先设置isGettingToken，避免快速重复调用
            isGettingToken = true;
            pendingTtsJson = json;
            pendingTtsIsListen = isListen;
            // 显示加载对话框
            if (defaultDialog != null && !defaultDialog.isShowing()) {
                defaultDialog.show();
                mHandler.postDelayed(runnable, 20000);
            }
            getToken();
            return;
        }
        // The token goes with the JSON body to the TTS endpoint. Any reply without "result" counts
        // as a failure.
        EasyHttp.getInstance().postJsonWithRawCallback("https://sis-ext.cn-north-4.myhuaweicloud.com/v1/YOUR_PROJECT_ID/tts", json, token, new EasyCallBack() {
            @Override
            public void onSuccess(String data) {
                // 检查Activity状态，避免在已销毁的Activity上操作
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Records the voice used, so textToSpeech can tell later whether the cached
                    // data still matches the selected voice.
                    nowProperty = property;
                    if (jsonObject.has("result")) {
                        String result = jsonObject.optString("result");
                        if (isListen) {
                            isListenData = LoginDataUtils.getData(result);
                        } else {
                            AlgoAudioCustomActivity.this.data = LoginDataUtils.getData(result);
                            G711UCodec codec = new G711UCodec();
                            // Decodes the Base64 PCM and encodes it with G711UCodec.fromPCM; the
                            // result becomes the upload payload.
                            out_pOutput = codec.fromPCM(Base64.decode(AlgoAudioCustomActivity.this.data.getBytes(), Base64.NO_WRAP));
                        }
                        // In the preview case, out_pOutput still holds the previous conversion,
                        // but save ignores the bytes when isListen is true.
                        save(isListen, out_pOutput);
                    } else {
                        // 使用安全的方式关闭对话框
                        dismissDialogSafely();
                        ToastUtil.showToast(AlgoAudioCustomActivity.this, AlgoAudioCustomActivity.this.getString(R.string.modify_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // 使用安全的方式关闭对话框
                    dismissDialogSafely();
                    ToastUtil.showToast(AlgoAudioCustomActivity.this, AlgoAudioCustomActivity.this.getString(R.string.modify_fail));
                }
            }

            @Override
            public boolean onFail(int code, String data) {
                // 检查Activity状态，避免在已销毁的Activity上操作
                if (isFinishing() || isActivityDestroyed()) {
                    return true;
                }
                
                // 使用安全的方式关闭对话框
                dismissDialogSafely();
                ToastUtil.showToast(AlgoAudioCustomActivity.this, AlgoAudioCustomActivity.this.getString(R.string.modify_fail));
                return true;
            }
        });
    }

    /**
     * Preview path: closes the dialog and plays isListenData. Upload path: frames and encodes the
     * payload, enforces the size limit, sends it with putAudioCustom, and on success updates the
     * algorithm config for the four detection types or finishes directly for the rest. Any
     * exception ends in a failure toast and closes the dialog.
     */
    private void save(boolean isListen, byte[] encodeByte) {
        try {
            if (isListen) {
                // 使用安全的方式关闭对话框
                dismissDialogSafely();
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    return;
                }
                playWav();
            } else {
                byte[] finalAudio;
                finalAudio = getByte(encodeByte);
                // The limit applies to the raw payload without the header. Example: 130000 bytes
                // is 0.13 MB, not above 1, so 126.953 KB rounds up to 126.96, and ceil gives 127,
                // which is over 120 and rejected.
                if (bytes2kb(encodeByte.length) > 120) {
                    ToastUtil.showToast(AlgoAudioCustomActivity.this, getString(R.string.str110));
                    // 使用安全的方式关闭对话框
                    dismissDialogSafely();
                    return;
                }
                // The bytes are Base64 ASCII, so turning them into a String keeps every byte.
                String audio = new String(finalAudio);
                new CmdAlgoCustom(mCmdManager).putAudioCustom(did, audio, new CmdSaveCallback(mCmdHandler) {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS _status, Intent resultIntent) {
                        // The dialog stays open through the second request. Each put method closes
                        // it and finishes with the updated model as the result extra.
                        if ("TUMBLE".equals(algoType)) {
                            algoMallFallDetectInfo.functionCfg.selectVoiceType = AUDIO_CUSTOM;
                            putAlgoMallFallDetect();
                        } else if ("FOLLOWERS".equals(algoType)) {
                            algoMallFaceRecognitionInfo.fellowTrackCfg.selectVoiceType = AUDIO_CUSTOM;
                            putAlgoMallFaceRecognitionInfo();
                        } else if ("STRANGER".equals(algoType)) {
                            algoMallFaceRecognitionInfo.strangerTrackCfg.selectVoiceType = AUDIO_CUSTOM;
                            putAlgoMallFaceRecognitionInfo();
                        } else if ("FLAME".equals(algoType)) {
                            algoMallFireDetectInfo.selectVoiceType = AUDIO_CUSTOM;
                            putAlgoMallFireDetect();
                        } else {
                            dismissDialogSafely();
                            ToastUtil.showToast(AlgoAudioCustomActivity.this, getString(R.string.ptz_set_success));
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS _status, Intent errorIntent) {
                        dismissDialogSafely();
                        ToastUtil.showToast(AlgoAudioCustomActivity.this, getString(R.string.ptz_set_failed));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(AlgoAudioCustomActivity.this, getString(R.string.modify_fail));
            // 使用安全的方式关闭对话框
            dismissDialogSafely();
        }
    }

    /**
     * Returns a size in whole units. It divides by 1 MiB rounding up to two decimals, and when
     * that is above 1 it returns the truncated quotient. Otherwise it divides by 1 KiB and takes
     * the ceiling. Example: 102400 bytes gives 0.10 MB, not above 1, so 100.00 KB gives 100.
     */
    public static int bytes2kb(int bytes) {
        BigDecimal filesize = new BigDecimal(bytes);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP).floatValue();
        if (returnValue > 1) return (int) returnValue;
        BigDecimal kilobyte = new BigDecimal(1024);
        returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP).floatValue();
        return (int) Math.ceil(returnValue);
    }

    /**
     * Builds the TTS request body {"text": content, "config": {"property": current voice,
     * "audio_format": source_data}}. It returns "" if writing fails.
     */
    private String toJson(String source_data, String content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            JsonWriter jw = new JsonWriter(new OutputStreamWriter(out, "UTF-8"));
            // An empty indent makes JsonWriter emit compact output with no newlines.
            jw.setIndent("");
            jw.beginObject();
            jw.name("text").value(content);
            jw.name("config");
            jw.beginObject();
            jw.name("property").value(property);
            jw.name("audio_format").value(source_data);
            jw.endObject();
            jw.endObject();
            jw.close();
            byte[] pAsrData = out.toByteArray();
            return new String(pAsrData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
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
                // Any edit discards both cached TTS results, so the next preview or send
                // synthesizes the new text.
                data = "";
                isListenData = "";
                // Shows the current character count.
                tv_length.setText(s.length() + "");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Starts capture for the current format. It returns at once if audio_format is null. An empty
     * format is not "amr", so it takes the AudioRecorderManager branch.
     */
    private void startRecordByMedia() {
        if (audio_format == null) return;
        if ("amr".equalsIgnoreCase(audio_format)) {
            getFilePath();
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setAudioEncodingBitRate(8);
            // Writes into the temp file just made by getFilePath; audioFile must be set before
            // this line runs.
            mRecorder.setOutputFile(audioFile.getAbsolutePath());
            try {
                mRecorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mRecorder.start();
        } else {
            // AudioRecorderManager is created and started on a new thread, so audioManager can
            // stay null for a short time after recording begins.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    audioManager = new AudioRecorderManager();
                    audioManager.startCapture(AlgoAudioCustomActivity.this);
                }
            }).start();
        }
    }

    /**
     * Picks the app's external files subfolder when storage is mounted, or the cache dir
     * otherwise, and creates a uniquely named "recording*.amr" file there. On failure audioFile
     * keeps its old value.
     */
    private void getFilePath() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            fpath = new File(getExternalFilesDir(null).getAbsolutePath() + "/p6slite/audio/");
            fpath.mkdirs();// 创建文件夹
        } else {
            fpath = getCacheDir();
        }
        try {
            audioFile = File.createTempFile(
                    "recording",
                    ".amr",
                    fpath
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the text header the device expects before the payload. The assist command is 10 to 14
     * by algorithm type and 1 for others. Example: FLAME with 1000 bytes gives Main-Command "1",
     * Assist-Command "14", Payload-Length "1000".
     */
    private String getAudioHeader(byte[] audioData) {
        int cmd = 1;
        if ("ANIMAL".equals(algoType)) {
            cmd = 10;
        } else if ("TUMBLE".equals(algoType)) {
            cmd = 11;
        } else if ("FOLLOWERS".equals(algoType)) {
            cmd = 12;
        } else if ("STRANGER".equals(algoType)) {
            cmd = 13;
        } else if ("FLAME".equals(algoType)) {
            cmd = 14;
        }
        String header = "Main-Command:\"1\"\r\nAssist-Command:\"" + cmd + "\"\r\n" + "Payload-Length:\"" + audioData.length + "\"\r\nContent:\r\n\r\n";
        return header;
    }

    /**
     * Stops capture and records the clip length in recordTimeTag, whether or not the clip is kept.
     */
    private void stopRecordByMedia() {
        recordTimeTag = recordTime;
        if ("amr".equalsIgnoreCase(audio_format)) {
            // With no AMR file there is nothing to stop, and mRecorder is left as is.
            if (audioFile == null || !audioFile.exists()) return;
            try {
                // Listeners are cleared first. stop is wrapped because MediaRecorder.stop throws a
                // RuntimeException when no valid audio was captured. release still runs
                // afterwards.
                mRecorder.setOnErrorListener(null);
                mRecorder.setOnInfoListener(null);
                mRecorder.setPreviewDisplay(null);
                mRecorder.stop();
            } catch (Exception e) {
            }
            mRecorder.release();
            mRecorder = null;
        } else {
            audioManager.stopCapture();
        }
    }

    /**
     * Reads the whole file into memory in 1000-byte chunks. It returns null if the file is missing
     * or a read fails.
     */
    private byte[] getBytesByFile(File file) {
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            while ((n = fileInputStream.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fileInputStream.close();
            bos.close();
            byte[] data = bos.toByteArray();
            return data;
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
            public void onCancel(CustomDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CustomDialog dialog) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Dispatches every click: record toggle, mode tabs, voice choice, preview, and send.
        // Preview and send go to textToSpeech in TTS mode and to the recorded audio in recording
        // mode.
        switch (v.getId()) {
            case R.id.alarm_audio_rl:
                // 检查麦克风权限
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
            case R.id.tv_sound_recording:
                // Clicking the active tab does nothing. Switching tabs only changes visibility and
                // backgrounds; recorded audio and TTS caches are kept.
                if (tag == 1) return;
                tag = TAG1;
                ll_sound_recording.setVisibility(View.VISIBLE);
                ll_text_to_speech.setVisibility(View.GONE);
                tv_sound_recording.setBackground(getResources().getDrawable(R.drawable.bg_rounded));
                tv_text_to_speech.setBackground(getResources().getDrawable(R.drawable.text_to_speech_not_check_bg));
                break;
            case R.id.tv_text_to_speech:
                if (tag == 2) return;
                tag = 2;
                ll_sound_recording.setVisibility(View.GONE);
                ll_text_to_speech.setVisibility(View.VISIBLE);
                tv_sound_recording.setBackground(getResources().getDrawable(R.drawable.sound_recording_not_check_bg));
                tv_text_to_speech.setBackground(getResources().getDrawable(R.drawable.bg_rounded));
                break;
            // Changing the voice makes nowProperty differ from property, so the next TTS action
            // requests new audio.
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
            case R.id.alarm_custom_listen:
                if (tag == 2) {
                    textToSpeech(true);
                    return;
                }
                // AMR preview plays the recorded file. It is skipped while recording, when nothing
                // has been recorded yet, or while a sound is already playing.
                if ("amr".equalsIgnoreCase(audio_format)) {
                    if (isRecording) return;
                    if (audioFile == null) {
                        showToast(getResources().getString(R.string.alarm_custom_listen_tips));
                        return;
                    }
                    if (AudioPlayUtil.isPlaying()) return;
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
                    // Throttles repeat plays for the length of the last clip. Example:
                    // recordTimeTag 5 and a click 4.9 s after the last play gives 4900/1000 = 4,
                    // which is below 5, so the click is ignored.
                    long currentTime = System.currentTimeMillis();
                    if (clickTime != -1 && (currentTime - clickTime) / 1000 < recordTimeTag) {
                        return;
                    }
                    clickTime = System.currentTimeMillis();
                    if (audioPlayer == null) audioPlayer = new AudioPlayer();
                    audioPlayer.PlayRecord(this);
                }
                break;
            case R.id.alarm_custom_send:
                if (tag == 2) {
                    textToSpeech(false);
                    return;
                }
                if (isRecording) return;
                // AMR sends the recorded file. Other formats read the capture file at a fixed path
                // in the app's external files dir.
                byte[] data = null;
                if ("amr".equalsIgnoreCase(audio_format)) {
                    if (audioFile == null) {
                        showToast(getResources().getString(R.string.alarm_custom_send_tips));
                        return;
                    }
                    data = getBytesByFile(audioFile);
                } else {
                    if (audioManager == null) {
                        showToast(getResources().getString(R.string.alarm_custom_send_tips));
                        return;
                    }
                    File file = new File(getExternalFilesDir(null).getAbsolutePath() + "/p6slite/" + "reverseme.g711u");
                    data = getBytesByFile(file);
                    if (data == null || data.length == 0) return;
                }
                // Cancels any pending timeout before re-arming it, so only one 20-second timeout
                // is queued at a time.
                mHandler.removeCallbacks(runnable);
                defaultDialog.show();
                mHandler.postDelayed(runnable, 20000);
                save(false, data);
                break;
        }
    }

    /**
     * Validates the text, opens the dialog with its timeout, then either requests new TTS audio or
     * re-encodes the cached PCM. It re-encodes to AMR through AudioConverter for amr devices and
     * to G.711 μ-law otherwise. Either way the result goes to save.
     */
    private void textToSpeech(boolean isListen) {
        String message = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            ToastUtil.showToast(AlgoAudioCustomActivity.this, getString(R.string.str109));
            return;
        }
        mHandler.removeCallbacks(runnable);
        defaultDialog.show();
        mHandler.postDelayed(runnable, 20000);
        // nowProperty is null until the first TTS reply. data is non-empty only after a reply, so
        // the equals call runs only once nowProperty is set.
        if (TextUtils.isEmpty(data) || !nowProperty.equals(property)) {
            // The body asks for "pcm" output, which the converters below expect as input.
            String textToJson = toJson("pcm", message);
            tts(textToJson, isListen);
            return;
        }
        try {
            if ("amr".equalsIgnoreCase(audio_format)) {
                byte[] in_pOutput = Base64.decode(data.getBytes(), Base64.NO_WRAP);
                out_pOutput = AudioConverter.pcmToAmrByMediaCodec(AlgoAudioCustomActivity.this, in_pOutput);
            } else {
                G711UCodec codec = new G711UCodec();
                byte[] in_pOutput = Base64.decode(data.getBytes(), Base64.NO_WRAP);
                out_pOutput = codec.fromPCM(in_pOutput);
            }
        } catch (Exception e) {
            ToastUtil.showToast(AlgoAudioCustomActivity.this, getString(R.string.modify_fail));
            // 使用安全的方式关闭对话框
            dismissDialogSafely();
        }
        save(isListen, out_pOutput);
    }
    
    /**
     * 权限获取成功后执行的方法
     */
    private void startAudioAfterPermission() {
        // Toggles recording. Stopping ends capture, the animation and the tick timer, and discards
        // clips under three ticks. Starting resets the label, begins capture and schedules one
        // tick per second.
        if (isRecording) {
            tv_record.setText(getResources().getString(R.string.str104));
            stopRecordByMedia();
            view.stop();
            progressTimer.cancel();
            // recordTime counts completed ticks. Example: stopping after 2.5 s leaves recordTime
            // at 2, so the clip is dropped and audioFile becomes null.
            if (recordTime < 3) {
                alarm_audio_rl.setBackground(getResources().getDrawable(R.drawable.alarm_audio_bg));
                ivRecord.setVisibility(View.GONE);
                view.resetProgress();
                ToastUtil.showToast(AlgoAudioCustomActivity.this, getString(R.string.alarm_audio_tips2));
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
            // TimerTask runs on the Timer's own thread, so it only posts TIME to the main-thread
            // handler, which updates the views.
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = TIME;
                    mHandler.sendMessage(message);
                }
            }, 1000, 1000);
        }
    }

    /**
     * Message codes for mHandler. TIME_OUT is 0, the value that the timeout runnable sends.
     */
    private static final int TIME = 1;
    private static final int TIME_OUT = 0;
    /**
     * Main-thread handler for recording ticks and the request timeout. It also runs posted work
     * such as the queued TTS request.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_OUT:
                    if (!isFinishing()) {
                        ToastUtil.showToast(AlgoAudioCustomActivity.this, AlgoAudioCustomActivity.this.getString(R.string.request_timeout));
                        if (defaultDialog != null) {
                            // 使用安全的方式关闭对话框
                            dismissDialogSafely();
                        }
                    }
                    break;
                case TIME:
                    if (!isFinishing()) {
                        recordTime++;
                        // The label stops at 10 s.
                        if (recordTime <= 10) {
                            tv_time.setText(recordTime + "s");
                        }
                        // Auto-stop after 10 ticks. The time is reset here, and stopRecordByMedia
                        // has already set recordTimeTag to 10. Unlike a manual stop, the
                        // short-clip check does not run.
                        if (recordTime >= 10 && isRecording) {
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
     * Fires 20 s after a request starts. It does nothing if the dialog has already closed;
     * otherwise it raises TIME_OUT.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // 检查Activity状态，避免在已销毁的Activity上操作
            if (isFinishing() || isActivityDestroyed() || defaultDialog == null || !defaultDialog.isShowing()) {
                return;
            }
            mHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Writes the decoded preview audio to a temp .wav file and plays it through AudioPlayer, with
     * the same clip-length throttle as the g711u preview. Errors are only logged.
     */
    private void playWav() {
        try {
            File tempWavFile = File.createTempFile("listen", ".wav");
            tempWavFile.deleteOnExit();

            FileOutputStream fos = new FileOutputStream(tempWavFile);
            fos.write(Base64.decode(isListenData.getBytes(), Base64.NO_WRAP));
            fos.close();

            long currentTime = System.currentTimeMillis();
            // The file is written before the throttle check, so a throttled click still creates a
            // temp file.
            if (clickTime != -1 && (currentTime - clickTime) / 1000 < recordTimeTag) {
                return;
            }
            clickTime = System.currentTimeMillis();
            if (audioPlayer == null) audioPlayer = new AudioPlayer();
            audioPlayer.PlayRecord(this, tempWavFile);
        } catch (Exception e) {
            e.toString();
            e.printStackTrace();
        }
    }


    /**
     * Prefixes the header from getAudioHeader to the payload and Base64-encodes the whole with
     * NO_WRAP. The Payload-Length counts only the audio bytes.
     */
    private byte[] getByte(byte[] finalAudio) {
        String sHeader = getAudioHeader(finalAudio);
        byte[] header = sHeader.getBytes();
        byte[] bYuanShi = byteMerger(header, finalAudio);
        byte[] pAsrData = Base64.encode(bYuanShi, Base64.NO_WRAP);
        return pAsrData;
    }

    /**
     * Concatenates two arrays. Example: {1,2} and {3} give {1,2,3}.
     */
    public static byte[] byteMerger(byte[] bt1, byte[] bt2) {
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }


    @Override
    public void onBackPressed() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(getString(R.string.voice_file_not_uploaded));
        dialog.setShowTitle(true);
        dialog.setShowContent(false);
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(CustomDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CustomDialog dialog) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // AudioPlayUtil is stopped only when an AMR recording exists.
        if (audioFile != null) {
            AudioPlayUtil.stop();
        }
        if (audioPlayer != null) audioPlayer.stopPlay();
        // 清理Handler消息
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // 安全地关闭对话框，避免在Activity销毁时访问已销毁的Context
        dismissDialogSafely();
    }
    
    /**
     * 检查Activity是否已销毁
     */
    private boolean isActivityDestroyed() {
        return isDestroyed();
    }
    
    /**
     * 安全地关闭对话框
     */
    private void dismissDialogSafely() {
        // Closes the loading dialog only while the activity is alive and the dialog is showing.
        // Exceptions are logged rather than thrown.
        if (defaultDialog != null) {
            try {
                // 检查Activity状态，避免在已销毁的Activity上操作
                if (!isFinishing() && !isActivityDestroyed() && defaultDialog.isShowing()) {
                    defaultDialog.dismiss();
                }
            } catch (Exception e) {
                // 捕获所有异常，避免崩溃
                e.printStackTrace();
            }
        }
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    /**
     * Serializes the fall-detection model, now set to the custom voice, to XML and saves it to the
     * device. On success it returns the model to the caller.
     */
    private void putAlgoMallFallDetect() {
        String config = PutXMLString.putAlgoMallFallDetectInfo(algoMallFallDetectInfo);
        new CmdAlgoCustom(mCmdManager).putAlgoMallFallDetect(did, config, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS _status, Intent resultIntent) {
                showToast(R.string.ptz_set_success);
                // 使用安全的方式关闭对话框
                dismissDialogSafely();
                Intent intent = new Intent();
                intent.putExtra("algoMallFallDetectInfo", algoMallFallDetectInfo);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS _status, Intent errorIntent) {
                // 使用安全的方式关闭对话框
                dismissDialogSafely();
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    /**
     * Same flow as putAlgoMallFallDetect for the face-recognition model. It covers both FOLLOWERS
     * and STRANGER, which edit different sub-configs of the same model.
     */
    private void putAlgoMallFaceRecognitionInfo() {
        String config = PutXMLString.putAlgoMallFaceRecognitionInfo(algoMallFaceRecognitionInfo);
        new CmdAlgoCustom(mCmdManager).putAlgoMallFaceRecognitionInfo(did, config, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS _status, Intent resultIntent) {
                showToast(R.string.ptz_set_success);
                // 使用安全的方式关闭对话框
                dismissDialogSafely();
                Intent intent = new Intent();
                intent.putExtra("algoMallFaceRecognitionInfo", algoMallFaceRecognitionInfo);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS _status, Intent errorIntent) {
                // 使用安全的方式关闭对话框
                dismissDialogSafely();
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    /**
     * Same flow for the fire-detection model. This callback closes its dialog with
     * dismissCommonDialog instead of dismissDialogSafely.
     */
    private void putAlgoMallFireDetect() {
        String config = PutXMLString.putAlgoMallFireDetectInfo(algoMallFireDetectInfo);
        new CmdAlgoCustom(mCmdManager).putAlgoMallFireDetectInfo(did, config, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS _status, Intent resultIntent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
                Intent intent = new Intent();
                intent.putExtra("algoMallFireDetectInfo", algoMallFireDetectInfo);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS _status, Intent errorIntent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // Layout that setUpView binds its views from.
        return R.layout.activity_algo_audio_custom;
    }
}
