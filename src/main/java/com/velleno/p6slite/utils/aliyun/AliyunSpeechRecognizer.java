/*
 * Wraps the NativeNui speech SDK for push-to-talk recognition, with the SDK itself driving the
 * microphone through this class's callbacks. initialize builds a JSON config and runs the native
 * init on a new thread, and startRecognize sets the recognition params and opens a dialog. When
 * the SDK reports STATE_OPEN, a 16 kHz mono 16-bit AudioRecord is created, and the SDK then pulls
 * PCM from it through onNuiNeedAudioData. Recognition events are reposted to the main thread for
 * OnRecognizeListener, and the init outcome goes to OnInitializeListener. The isInitialized and
 * isRecognizing flags gate the call order: initialize, wait for success, start and stop, then
 * release.
 */
package com.velleno.p6slite.utils.aliyun;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.alibaba.idst.nui.AsrResult;
import com.alibaba.idst.nui.Constants;
import com.alibaba.idst.nui.INativeNuiCallback;
import com.alibaba.idst.nui.KwsResult;
import com.alibaba.idst.nui.NativeNui;
import com.velleno.p6slite.R;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阿里云智能语音交互SDK封装类
 * 提供语音识别功能
 */
public class AliyunSpeechRecognizer implements INativeNuiCallback {
    private static final String TAG = "AliyunSpeechRecognizer";
    
    // 音频采样率
    public static final int SAMPLE_RATE = 16000;
    
    /**
     * Holds the application context, not the caller's, so an Activity passed to the constructor is
     * not retained. It is used for the permission check, string resources and the content
     * resolver.
     */
    private Context mContext;
    /**
     * Bound to the main looper. runOnMainThread posts listener work through it when it is called
     * from the init worker or an SDK thread.
     */
    private Handler mMainHandler;
    
    // SDK相关
    private NativeNui nuiInstance;
    /**
     * Set to true only on the init worker thread, after NativeNui.initialize returns 0. It is
     * cleared by release, and until it is set, startRecognize refuses to run.
     */
    private boolean isInitialized = false;
    /**
     * True from a successful startDialog until stopRecognize or EVENT_TRANSCRIBER_COMPLETE clears
     * it. While it is set, a second startRecognize returns false.
     */
    private boolean isRecognizing = false;
    
    // 配置参数
    private String mAppKey;
    private String mToken;
    private String mAssetsPath;
    private String mDebugPath;
    
    // 音频录制
    private AudioRecord mAudioRecorder;
    
    // 回调监听
    private OnRecognizeListener mListener;
    /**
     * Hears only the init outcome. The failure is also sent to mListener.onError, except when the
     * code is 240012.
     */
    private OnInitializeListener mInitListener;
    
    // 回调接口
    public interface OnRecognizeListener {
        void onPartialResult(String text);  // 中间识别结果
        void onFinalResult(String text);    // 最终识别结果
        /**
         * Not always delivered on the main thread: startRecognize and the permission check in
         * startAudioRecord call it directly on whatever thread they run on.
         */
        void onError(int code, String msg); // 识别错误
        /**
         * Unlike most callbacks here, this one is invoked on the SDK's own callback thread,
         * without being posted to the main thread.
         */
        void onAudioRMSChanged(float rms);  // 音量变化
        void onSentenceStart();             // 句子开始
        void onSentenceEnd();               // 句子结束
        void onVadStart();                  // 检测到声音
        void onVadEnd();                    // 检测到静音
        /**
         * Called after isRecognizing has already been cleared, so a new startRecognize issued from
         * inside this callback passes the busy check.
         */
        void onComplete();                  // 识别完成
    }
    
    public interface OnInitializeListener {
        void onInitializeSuccess();         // 初始化成功
        void onInitializeFailed(int code, String msg); // 初始化失败
    }
    
    public AliyunSpeechRecognizer(Context context) {
        mContext = context.getApplicationContext();
        mMainHandler = new Handler(Looper.getMainLooper());
        nuiInstance = NativeNui.GetInstance();
    }
    
    /**
     * 设置识别监听器
     */
    public void setOnRecognizeListener(OnRecognizeListener listener) {
        this.mListener = listener;
    }
    
    /**
     * 设置初始化监听器
     */
    public void setOnInitializeListener(OnInitializeListener listener) {
        this.mInitListener = listener;
    }
    
    /**
     * 初始化SDK
     * @param appKey 阿里云AppKey
     * @param token 阿里云Token
     * @param assetsPath 资源文件路径
     * @param debugPath 调试路径（日志、缓存等）
     */
    public boolean initialize(String appKey, String token, String assetsPath, String debugPath) {
        // A second initialize without release is refused, and the caller gets false at once, so
        // the native engine is never initialized twice through this object.
        if (isInitialized) {
            Log.w(TAG, "SDK已经初始化，请先释放");
            return false;
        }
        
        // These assignments must come before genInitParams, which reads the key and token from the
        // fields rather than from its parameters.
        this.mAppKey = appKey;
        this.mToken = token;
        this.mAssetsPath = assetsPath;
        this.mDebugPath = debugPath;
        
        // 确保目录存在
        File debugDir = new File(debugPath);
        // Created up front because the same path goes into the init JSON as debug_path, where the
        // SDK writes its debug output.
        if (!debugDir.exists()) {
            debugDir.mkdirs();
        }
        
        // 生成初始化参数
        String initParams = genInitParams(assetsPath, debugPath);
        
        // 在子线程中初始化
        new Thread(() -> {
            // Runs on the new worker thread with this object as the INativeNuiCallback, so the
            // SDK's audio-state, audio-data and event callbacks all come back to this class.
            int ret = nuiInstance.initialize(this, initParams, Constants.LogLevel.LOG_LEVEL_VERBOSE, false);
            if (ret == 0) {
                // The flag is set before the success callback is posted, so startRecognize already
                // passes its check when onInitializeSuccess runs.
                isInitialized = true;
                Log.i(TAG, "SDK初始化成功");
                
                runOnMainThread(() -> {
                    if (mInitListener != null) {
                        mInitListener.onInitializeSuccess();
                    }
                });
            } else {
                Log.e(TAG, "SDK初始化失败，错误码: " + ret);
                runOnMainThread(() -> {
                    if (mInitListener != null) {
                        mInitListener.onInitializeFailed(ret, mContext.getString(R.string.speech_recognition_tips4) + "（" + ret + "）");
                    }
                    // Both listeners hear the failure, except that code 240012 is reported only to
                    // mInitListener.
                    if (mListener != null && ret != 240012) {
                        mListener.onError(ret, mContext.getString(R.string.speech_recognition_tips4) + "（" + ret + "）");
                    }
                });
            }
        }).start();
        
        // True only means the background init was launched. Success or failure arrives later
        // through OnInitializeListener.
        return true;
    }
    
    /**
     * 生成初始化参数
     */
    private String genInitParams(String assetsPath, String debugPath) {
        // The JSON carries the credentials, a device id, the gateway URL, service_mode 1, save_wav
        // and the debug path. If building it throws, the empty object {} is what gets passed to
        // NativeNui.initialize.
        try {
            JSONObject object = new JSONObject();
            object.put("app_key", mAppKey);
            object.put("token", mToken);
            object.put("device_id", getDeviceId());
            object.put("url", "wss://nls-gateway.cn-shanghai.aliyuncs.com:443/ws/v1");
            object.put("service_mode", "1");
            object.put("save_wav", "true");
            object.put("debug_path", debugPath);
            return object.toString();
        } catch (JSONException e) {
            Log.e(TAG, "生成初始化参数失败", e);
            return "{}";
        }
    }
    
    /**
     * 获取设备ID
     */
    private String getDeviceId() {
        // Falls back in order: the Android ID, then Build.SERIAL when it is non-empty and not
        // Build.UNKNOWN, then a random UUID. The UUID branches give a new value on each call, so
        // the device_id sent can differ between initializations.
        try {
            // 尝试获取Android ID
            String androidId = Settings.Secure.getString(
                mContext.getContentResolver(), 
                Settings.Secure.ANDROID_ID
            );
            
            if (!TextUtils.isEmpty(androidId)) {
                return androidId;
            }
            
            // 如果无法获取，使用序列号
            String serial = Build.SERIAL;
            if (!TextUtils.isEmpty(serial) && !Build.UNKNOWN.equals(serial)) {
                return serial;
            }
            
            // 最后使用随机UUID
            return UUID.randomUUID().toString();
        } catch (Exception e) {
            Log.e(TAG, "获取设备ID失败", e);
            return UUID.randomUUID().toString();
        }
    }
    
    /**
     * 开始语音识别
     */
    public boolean startRecognize() {
        // Both guards report failure through the return value, but only the uninitialized case
        // also notifies mListener, with code -1.
        if (!isInitialized) {
            Log.e(TAG, "SDK未初始化");
            if (mListener != null) {
                mListener.onError(-1, mContext.getString(R.string.speech_recognition_tips6));
            }
            return false;
        }
        
        if (isRecognizing) {
            Log.w(TAG, "识别已在进行中");
            return false;
        }
        
        // 设置参数
        String params = genParams();
        // Params must be set before startDialog. They ask for intermediate results, which drive
        // onPartialResult, plus punctuation and 16000 Hz PCM.
        nuiInstance.setParams(params);
        
        // 开始识别
        int ret = nuiInstance.startDialog(
            Constants.VadMode.TYPE_P2T,  // 对话模式，长按说话
            genDialogParams()
        );
        
        // Success here does not start the microphone. Capture begins only when the SDK later calls
        // onNuiAudioStateChanged with STATE_OPEN.
        if (ret == 0) {
            isRecognizing = true;
            Log.i(TAG, "开始识别");
            return true;
        } else {
            Log.e(TAG, "开始识别失败，错误码: " + ret);
            if (mListener != null) {
                mListener.onError(ret, mContext.getString(R.string.speech_recognition_tips4) + "（" + ret + "）");
            }
            return false;
        }
    }
    
    /**
     * 生成识别参数
     */
    private String genParams() {
        // Returned unchanged, as an empty string, if building the JSON throws, and that empty
        // string is then passed to setParams.
        String params = "";
        try {
            // sample_rate reuses SAMPLE_RATE, so the rate declared to the SDK matches the
            // AudioRecord that startAudioRecord creates.
            JSONObject nls_config = new JSONObject();
            nls_config.put("enable_intermediate_result", true);
            nls_config.put("enable_punctuation_prediction", true);
            nls_config.put("sample_rate", SAMPLE_RATE);
            nls_config.put("sr_format", "pcm"); // 音频格式
            
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("nls_config", nls_config);
            jsonObject.put("service_type", 4);
            params = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
    
    /**
     * 生成对话参数
     */
    private String genDialogParams() {
        // Always an empty JSON object; no per-dialog options are sent.
        return new JSONObject().toString();
    }
    
    /**
     * 停止语音识别
     */
    public void stopRecognize() {
        // Does nothing when no dialog is marked active, so repeated calls, or a call after
        // EVENT_TRANSCRIBER_COMPLETE, leave the SDK alone.
        if (!isRecognizing) {
            return;
        }
        
        // The AudioRecord is not touched here. It is closed only when the SDK reports STATE_CLOSE,
        // or in release.
        nuiInstance.stopDialog();
        isRecognizing = false;
        Log.i(TAG, "停止识别");
    }
    
    /**
     * 释放SDK资源
     */
    public void release() {
        // The dialog is stopped before the native engine is released. The recorder is torn down
        // last, which covers the case where no STATE_CLOSE arrived.
        if (isRecognizing) {
            stopRecognize();
        }
        
        if (isInitialized) {
            nuiInstance.release();
            isInitialized = false;
            Log.i(TAG, "SDK已释放");
        }
        
        // 释放录音资源
        if (mAudioRecorder != null) {
            // stop and release run only on an initialized recorder; an uninitialized one is simply
            // dropped.
            if (mAudioRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
                mAudioRecorder.stop();
                mAudioRecorder.release();
            }
            mAudioRecorder = null;
        }
    }
    
    // ========== INativeNuiCallback 回调实现 ==========
    
    @Override
    public void onNuiAudioStateChanged(Constants.AudioState state) {
        Log.i(TAG, "音频状态变化: " + state);
        // The SDK, not the caller, controls capture. STATE_OPEN builds and starts a recorder,
        // STATE_CLOSE stops and releases it, and STATE_PAUSE stops it but keeps the object. Any
        // other state is only logged.
        if (state == Constants.AudioState.STATE_OPEN) {
            // SDK请求开启录音
            startAudioRecord();
        } else if (state == Constants.AudioState.STATE_CLOSE) {
            // SDK请求关闭录音
            stopAudioRecord();
        } else if (state == Constants.AudioState.STATE_PAUSE) {
            // SDK请求暂停录音
            pauseAudioRecord();
        }
    }
    
    @Override
    public int onNuiNeedAudioData(byte[] buffer, int len) {
        // SDK需要音频数据
        if (mAudioRecorder != null && mAudioRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
            // Fills buffer with up to len bytes of PCM and hands back the count read, or
            // AudioRecord's negative error code. It returns -1 when there is no usable recorder,
            // for example after startAudioRecord bailed out on a missing permission.
            return mAudioRecorder.read(buffer, 0, len);
        } else {
            Log.e(TAG, "audio recorder not init");
            return -1;
        }
    }
    
    @Override
    public void onNuiEventCallback(Constants.NuiEvent event, int resultCode, int arg2, 
                                   KwsResult kwsResult, AsrResult asrResult) {
        // All dispatch goes through runOnMainThread, so these listener calls run on the main
        // thread, possibly after this SDK callback has already returned.
        Log.i(TAG, "事件回调: event=" + event + ", resultCode=" + resultCode);
        
        runOnMainThread(() -> {
            switch (event) {
                // Partial and sentence-end events are dropped silently when the result or its text
                // is null.
                case EVENT_ASR_PARTIAL_RESULT:
                    // 中间识别结果
                    if (asrResult != null && asrResult.asrResult != null) {
                        if (mListener != null) {
                            mListener.onPartialResult(asrResult.asrResult);
                        }
                    }
                    break;
                    
                case EVENT_SENTENCE_END:
                    // 最终识别结果
                    if (asrResult != null && asrResult.asrResult != null) {
                        if (mListener != null) {
                            mListener.onFinalResult(asrResult.asrResult);
                        }
                    }
                    break;
                    
                case EVENT_SENTENCE_START:
                    // 句子开始
                    if (mListener != null) {
                        mListener.onSentenceStart();
                    }
                    break;
                    
                case EVENT_VAD_START:
                    // 检测到声音
                    if (mListener != null) {
                        mListener.onVadStart();
                    }
                    break;
                    
                case EVENT_VAD_END:
                    // 检测到静音
                    if (mListener != null) {
                        mListener.onVadEnd();
                    }
                    break;

                case EVENT_TRANSCRIBER_COMPLETE:
                    // 识别完成
                    isRecognizing = false;
                    if (mListener != null) {
                        mListener.onComplete();
                    }
                    break;
                    
                case EVENT_ASR_ERROR:
                    // ASR错误
                    String errorMsg = "";
                    if (asrResult != null && asrResult.asrResult != null) {
                        errorMsg = asrResult.asrResult;
                    } else {
                        errorMsg = "识别错误";
                    }
                    if (mListener != null) {
                        mListener.onError(resultCode, errorMsg);
                    }
                    break;

                case EVENT_MIC_ERROR:
                    // 麦克风错误
                    if (mListener != null) {
                        // Reports the SDK's resultCode with a localized microphone message.
                        mListener.onError(resultCode, mContext.getString(R.string.speech_recognition_tips5));
                    }
                    break;

                // Any other event has already been logged above and is otherwise ignored.
                default:
                    break;
            }
        });
    }
    
    @Override
    public void onNuiAudioRMSChanged(float val) {
        // 音量变化
        if (mListener != null) {
            mListener.onAudioRMSChanged(val);
        }
    }
    
    @Override
    public void onNuiVprEventCallback(Constants.NuiVprEvent event) {
        // VPR事件（声纹相关，这里不需要）
        Log.d(TAG, "VPR事件回调: " + event);
    }
    
    // ========== 私有辅助方法 ==========
    
    /**
     * 启动录音
     */
    @SuppressLint("MissingPermission")
    private void startAudioRecord() {
        // Runs on the SDK's callback thread. Without RECORD_AUDIO it reports -1 to mListener and
        // creates nothing, so later onNuiNeedAudioData calls return -1.
        try {
            // 检查录音权限
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "没有录音权限，无法启动录音");
                if (mListener != null) {
                    mListener.onError(-1, "没有录音权限，请在设置中授予录音权限");
                }
                return;
            }
            
            // 计算最小缓冲区大小
            int minBufferSize = AudioRecord.getMinBufferSize(
                SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT
            );
            
            // getMinBufferSize returns an error constant for an unsupported rate or format; then
            // no recorder is made and no listener is told. Otherwise the buffer is twice the
            // minimum: a 1280-byte minimum gives 2560 bytes, which is 80 ms at 16000 samples times
            // 2 bytes per second.
            if (minBufferSize == AudioRecord.ERROR || minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
                Log.e(TAG, "无法获取有效的缓冲区大小");
                return;
            }
            
            // 创建AudioRecord
            mAudioRecorder = new AudioRecord(
                MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize * 2  // 使用2倍缓冲区
            );
            
            // 检查初始化状态
            if (mAudioRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e(TAG, "AudioRecord初始化失败");
                // The half-built recorder is released and cleared, so onNuiNeedAudioData answers
                // -1 instead of reading from it.
                if (mAudioRecorder != null) {
                    mAudioRecorder.release();
                    mAudioRecorder = null;
                }
                return;
            }
            
            // 开始录音
            mAudioRecorder.startRecording();
            Log.i(TAG, "录音已开始");
            
        } catch (Exception e) {
            // Any exception releases whatever was created, swallows errors from release itself,
            // and leaves the field null.
            Log.e(TAG, "启动录音失败", e);
            if (mAudioRecorder != null) {
                try {
                    mAudioRecorder.release();
                } catch (Exception ex) {
                    // 忽略释放异常
                }
                mAudioRecorder = null;
            }
        }
    }
    
    /**
     * 停止录音
     */
    private void stopAudioRecord() {
        // The field is nulled even when the recorder was not initialized, so the next STATE_OPEN
        // starts from a fresh object.
        if (mAudioRecorder != null) {
            if (mAudioRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
                mAudioRecorder.stop();
                mAudioRecorder.release();
            }
            mAudioRecorder = null;
            Log.i(TAG, "录音已停止");
        }
    }
    
    /**
     * 暂停录音
     */
    private void pauseAudioRecord() {
        // Stops capture but keeps the object without releasing it. A later STATE_CLOSE or release
        // still tears it down.
        if (mAudioRecorder != null && mAudioRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
            mAudioRecorder.stop();
            Log.i(TAG, "录音已暂停");
        }
    }
    
    /**
     * 在主线程执行
     */
    private void runOnMainThread(Runnable r) {
        // Runs inline when already on the main thread; otherwise the runnable is posted and runs
        // later on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mMainHandler.post(r);
        }
    }
    
    /**
     * 是否正在识别
     */
    public boolean isRecognizing() {
        // Reflects this wrapper's own flag rather than a query to the SDK.
        return isRecognizing;
    }
    
    /**
     * 是否已初始化
     */
    public boolean isInitialized() {
        // Stays false right after initialize returns, until the background init succeeds, and is
        // false again after release.
        return isInitialized;
    }
}
