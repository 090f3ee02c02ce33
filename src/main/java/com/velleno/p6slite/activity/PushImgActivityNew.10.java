package com.velleno.p6slite.activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.activity.lowpower.control.LowPowerRootActivity;
import com.velleno.p6slite.cmd.CmdCloudErrorCode;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.CloudMessageErrorCodeBean;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.umeng.qtconfig.AlarmEventUtil;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.aliyun.AliyunSpeechRecognizer;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PushImgActivityNew extends LowPowerRootActivity implements View.OnClickListener, P2POfflineListener{
    public boolean isFinishing;
    private PushBean pushBean;
    public DeviceInfo curDeviceInfo;

    private LinearLayout ll_speech_layout;
    private ImageView iv_speech_gif;
    private TextView tv_speech_recognition_tips1;
    private TextView tv_speech_recognition_tips2;
    private TextView tv_speech_tips;
    public EditText et_search2;
    private AliyunSpeechRecognizer mSpeechRecognizer;
    private Handler mSpeechHandler;
    private Runnable mSpeechTimeoutRunnable;
    private String mRecognizedText = "";
    private String mAliyunAppKey;
    private String mAliyunToken;
    private long mTokenExpireTime;
    private boolean mIsInitializing;
    private boolean mInitFailed;
    private long[] mHits; // 用于存放点击时间
    private CustomDialog errorCodeDialog;
    public boolean isMultiDid; // 标记，是否为多设备

    private void initSpeechRecognizer() {
        mSpeechHandler = new Handler(Looper.getMainLooper());
        mSpeechRecognizer = new AliyunSpeechRecognizer(this);

        // 设置监听器
        mSpeechRecognizer.setOnRecognizeListener(new AliyunSpeechRecognizer.OnRecognizeListener() {
            @Override
            public void onVadStart() {

            }

            @Override
            public void onVadEnd() {

            }

            @Override
            public void onPartialResult(String asrResult) {
                // 解析中间结果，提取result字段
                String recognizedText = extractRecognizedText(asrResult);
                if (!TextUtils.isEmpty(recognizedText)) {
                    mRecognizedText = recognizedText;
                    tv_speech_recognition_tips1.setText(recognizedText);
                } else {
                    // If nothing could be extracted, the raw ASR string is kept. Even an empty
                    // string is kept and replaces earlier text.
                    mRecognizedText = asrResult;
                }
            }

            @Override
            public void onFinalResult(String asrResult) {
                // 解析最终结果，提取result字段
                String recognizedText = extractRecognizedText(asrResult);
                if (!TextUtils.isEmpty(recognizedText)) {
                    mRecognizedText = recognizedText;
                    tv_speech_recognition_tips1.setText(recognizedText);
                } else if (!TextUtils.isEmpty(asrResult)) {
                    mRecognizedText = asrResult;
                }
            }

            @Override
            public void onSentenceStart() {
                // 一句话开始，清空之前的识别结果
                mRecognizedText = "";
            }

            @Override
            public void onSentenceEnd() {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Stopping touches views, so it is moved onto the UI thread.
                runOnUiThread(() -> {
                    // Error code 0 is stopped silently. Any other code shows the message first.
                    if (errorCode != 0) {
                        ToastUtil.showToast(PushImgActivityNew.this, errorMsg);
                    }
                    stopSpeechRecognition();
                });
            }

            @Override
            public void onComplete() {
                runOnUiThread(() -> stopSpeechRecognition());
            }

            @Override
            public void onAudioRMSChanged(float rms) {
                // 音量变化回调
            }
        });

        // 只获取 Token，不初始化 SDK
        getAliyunToken();
    }

    private void startSpeechRecognition() {
        // 检查 Token 是否有效
        if (!isTokenValid()) {
            // 如果 Token 无效，先获取 Token 并初始化
            getAliyunToken(new Runnable() {
                @Override
                public void run() {
                    // Token 获取成功后，再次检查
                    if (isTokenValid()) {
                        doStartSpeechRecognition();
                    } else {
                        // Token 获取失败
                        ToastUtil.showToast(PushImgActivityNew.this,
                                getString(R.string.speech_recognition_tips4));
                    }
                }
            });
            return;
        }

        // Token 有效，直接开始录音
        doStartSpeechRecognition();
    }

    private void doStartSpeechRecognition() {
        if (mSpeechRecognizer == null) {
            ToastUtil.showToast(this, getString(R.string.speech_recognition_tips6));
            return;
        }

        // 检查 SDK 是否已初始化
        if (!mSpeechRecognizer.isInitialized() || mInitFailed) {
            // 如果 SDK 未初始化或初始化失败，检查是否正在初始化
            if (mIsInitializing) {
                // 正在初始化，显示提示
                ToastUtil.showToast(this, getString(R.string.speech_recognition_tips6));
                return;
            }

            // 检查 Token 是否有效
            if (!isTokenValid()) {
                // Token 无效，需要先获取 Token 再初始化
                getAliyunToken(new Runnable() {
                    @Override
                    public void run() {
                        // Token 获取成功后，初始化 SDK
                        if (isTokenValid()) {
                            initializeSpeechSDK(new Runnable() {
                                @Override
                                public void run() {
                                    // SDK 初始化成功后，开始录音
                                    if (mSpeechRecognizer != null && mSpeechRecognizer.isInitialized()) {
                                        doStartSpeechRecognition();
                                    }
                                }
                            });
                        }
                    }
                });
                return;
            }

            // Token 有效，初始化 SDK
            initializeSpeechSDK(new Runnable() {
                @Override
                public void run() {
                    // SDK 初始化成功后，开始录音
                    if (mSpeechRecognizer != null && mSpeechRecognizer.isInitialized()) {
                        doStartSpeechRecognition();
                    }
                }
            });
            return;
        }

        // SDK 已初始化，开始录音
        if (mSpeechRecognizer.isRecognizing()) {
            return; // 已经在录音中
        }

        // Clear the previous utterance so a stale result is not written into the search box when
        // this session stops.
        mRecognizedText = "";
        tv_speech_tips.setVisibility(View.GONE);
        tv_speech_recognition_tips2.setVisibility(View.GONE);
        tv_speech_recognition_tips1.setText(R.string.speech_recognition_tips3);
        iv_speech_gif.setVisibility(View.VISIBLE);
        ((AnimationDrawable) iv_speech_gif.getDrawable()).start(); // 开始播放gif动画
        ll_speech_layout.setVisibility(View.VISIBLE);

        // 开始录音识别
        if (mSpeechRecognizer.startRecognize()) {
            // 设置10秒超时
            mSpeechTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    stopSpeechRecognition();
                }
            };
            mSpeechHandler.postDelayed(mSpeechTimeoutRunnable, 10000);
        } else {
            resetSpeechUI();
        }
    }

    private void stopSpeechRecognition() {
        if (mSpeechRecognizer != null && mSpeechRecognizer.isRecognizing()) {
            mSpeechRecognizer.stopRecognize();
        }

        // Removing and nulling the timeout ensures it cannot fire again after an error, completion
        // or manual stop. This lets stop run more than once.
        if (mSpeechTimeoutRunnable != null) {
            mSpeechHandler.removeCallbacks(mSpeechTimeoutRunnable);
            mSpeechTimeoutRunnable = null;
        }

        if (iv_speech_gif != null && iv_speech_gif.getDrawable() != null) {
            ((AnimationDrawable) iv_speech_gif.getDrawable()).stop();
        }

        ll_speech_layout.setVisibility(View.GONE);
        resetSpeechUI();

        // 如果识别到了文本，填充到搜索框
        if (!TextUtils.isEmpty(mRecognizedText)) {
            et_search2.setText(mRecognizedText);
            et_search2.setSelection(mRecognizedText.length());
        }
    }

    private void resetSpeechUI() {
        tv_speech_recognition_tips1.setText(R.string.speech_recognition_tips1);
        tv_speech_tips.setVisibility(View.VISIBLE);
        tv_speech_recognition_tips2.setVisibility(View.VISIBLE);
        iv_speech_gif.setVisibility(View.GONE);
    }

    private void releaseSpeechRecognizer() {
        if (mSpeechTimeoutRunnable != null) {
            mSpeechHandler.removeCallbacks(mSpeechTimeoutRunnable);
            mSpeechTimeoutRunnable = null;
        }

        if (iv_speech_gif != null && iv_speech_gif.getDrawable() != null) {
            ((AnimationDrawable) iv_speech_gif.getDrawable()).stop();
        }

        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.release();
            mSpeechRecognizer = null;
        }

        // 重置初始化标志
        mIsInitializing = false;
        mInitFailed = false;
    }

    private boolean mIsGettingToken = false; // 标记是否正在获取 Token，避免重复请求

    /**
     * 获取阿里云 Token（用于后续初始化 SDK）
     *
     * @param callback 回调函数，Token 获取成功后执行
     */
    private void getAliyunToken(final Runnable callback) {
        // 如果正在获取 Token，直接返回，避免重复请求
        if (mIsGettingToken) {
            // While a fetch is in flight, the caller's callback is posted once after 500 ms and is
            // not queued again. Every callback here re-checks isTokenValid() itself, so if the
            // fetch is still running it finds the token missing and reports failure.
            if (callback != null) {
                // 延迟执行回调，等待 Token 获取完成
                mSpeechHandler.postDelayed(callback, 500);
            }
            return;
        }

        // This flag is cleared on every path through onSuccess and onFail, so only one token
        // request is outstanding at a time.
        mIsGettingToken = true;

        String url = HttpConst.getUrl("/cloud/ali-tts-token");

        EasyHttp.getInstance().getWithRawCallback(url, null, new EasyLoadingCallback(null) {
            @Override
            public void onSuccess(String bean) {
                mIsGettingToken = false;

                // 检查Activity是否已销毁
                if (isFinishing() || isDestroyed()) {
                    if (callback != null) {
                        runOnUiThread(callback);
                    }
                    return;
                }

                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(bean);
                    int code = jsonObject.optInt("code", -1);
                    if (code == 200) {
                        org.json.JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            String appKey = data.optString("appKey", "");
                            String token = data.optString("token", "");
                            long expireTime = data.optLong("expireTime", 0);

                            // All three fields must be present and expireTime must be positive.
                            // Otherwise the stored token stays as it was, and the callback runs
                            // without an init.
                            if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(token) && expireTime > 0) {
                                mAliyunAppKey = appKey;
                                mAliyunToken = token;
                                mTokenExpireTime = expireTime;

                                // 初始化阿里云 NUI SDK（需要Token和AppKey）
                                // 初始化完成后再执行回调
                                initializeSpeechSDK(callback);
                                return;
                            }
                        }
                    }

                    // Token 无效或过期，执行回调
                    if (callback != null) {
                        runOnUiThread(callback);
                    }
                } catch (JSONException e) {
                    mIsGettingToken = false;
                    e.printStackTrace();
                    // 执行回调，但标记失败
                    if (callback != null) {
                        runOnUiThread(callback);
                    }
                }
            }

            @Override
            public boolean onFail(int code, String msg) {
                mIsGettingToken = false;

                // 检查Activity是否已销毁
                if (isFinishing() || isDestroyed()) {
                    // Activity已销毁，不执行回调
                    return true;
                }

                // 获取 Token 失败，执行回调
                if (callback != null) {
                    runOnUiThread(callback);
                }
                return true;
            }
        });
    }

    /**
     * 获取阿里云 Token（无回调版本）
     */
    private void getAliyunToken() {
        getAliyunToken(null);
    }

    /**
     * 检查 Token 是否有效（未过期）
     */
    private boolean isTokenValid() {
        if (TextUtils.isEmpty(mAliyunToken) || TextUtils.isEmpty(mAliyunAppKey)) {
            return false;
        }
        // Expiry is compared in seconds, with a 300-second margin. For example, at now = 1000 an
        // expireTime of 1300 counts as expired, and 1301 counts as valid. So a token is refreshed
        // up to five minutes before the server's expiry.
        long currentTime = System.currentTimeMillis() / 1000;
        // 提前5分钟认为Token过期
        return mTokenExpireTime > currentTime + 300;
    }

    /**
     * 初始化阿里云 NUI SDK
     * 需要在Token和AppKey验证后调用
     *
     * @param callback 初始化完成后的回调函数
     */
    private void initializeSpeechSDK(final Runnable callback) {
        // 检查Activity是否已销毁
        if (isFinishing() || isDestroyed()) {
            if (callback != null) {
                runOnUiThread(callback);
            }
            return;
        }

        if (TextUtils.isEmpty(mAliyunToken) || TextUtils.isEmpty(mAliyunAppKey)) {
            if (callback != null) {
                runOnUiThread(callback);
            }
            return;
        }

        // 如果 SDK 实例不存在，创建实例
        if (mSpeechRecognizer == null) {
            mSpeechRecognizer = new AliyunSpeechRecognizer(this);
        }

        // 标记开始初始化，避免重复初始化
        mIsInitializing = true;
        mInitFailed = false;

        // 设置初始化监听器
        mSpeechRecognizer.setOnInitializeListener(new AliyunSpeechRecognizer.OnInitializeListener() {
            @Override
            public void onInitializeSuccess() {
                mIsInitializing = false;
                mInitFailed = false;
                // 初始化成功，执行回调
                if (callback != null) {
                    runOnUiThread(callback);
                }
            }

            @Override
            public void onInitializeFailed(int errorCode, String errorMsg) {
                // Only the flags change on failure; the callback is not run. The next start
                // request sees mInitFailed and tries to initialize again.
                mIsInitializing = false;
                mInitFailed = true;
            }
        });

        // 在后台线程初始化
        new Thread(() -> {
            // 再次检查Activity状态，避免在后台线程中Activity已销毁
            if (isFinishing() || isDestroyed()) {
                mIsInitializing = false;
                mInitFailed = true;
                return;
            }

            if (mSpeechRecognizer == null) {
                mIsInitializing = false;
                mInitFailed = true;
                return;
            }

            // 创建日志目录
            String logDirPath = getExternalFilesDir(null).getAbsolutePath() + "/aliyun_nui_logs";
            File logDir = new File(logDirPath);
            if (!logDir.exists()) {
                logDir.mkdirs();
            }

            // 确保旧实例已释放（如果之前有初始化过）
            if (mSpeechRecognizer != null && mSpeechRecognizer.isInitialized()) {
                if (mSpeechRecognizer.isRecognizing()) {
                    mSpeechRecognizer.stopRecognize();
                }
                mSpeechRecognizer.release();
                // 短暂等待释放完成
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // 初始化 SDK
            if (mSpeechRecognizer != null && !isFinishing() && !isDestroyed()) {
                mSpeechRecognizer.initialize(mAliyunAppKey, mAliyunToken, "", logDirPath);
                // 初始化结果通过监听器回调
            } else {
                mIsInitializing = false;
                mInitFailed = true;
            }
        }).start();
    }

    /**
     * 从 ASR 结果各字段中提取实际识别文本
     */
    private String extractRecognizedText(String asrResult) {
        // Text is taken in priority order: payload.result, then payload.fixed_result, then
        // payload.unfixed_result, then top-level result. Missing fields and unparsable input yield
        // "".
        if (TextUtils.isEmpty(asrResult)) {
            return "";
        }
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(asrResult);
            // 尝试从payload.result字段获取
            org.json.JSONObject payload = jsonObject.optJSONObject("payload");
            if (payload != null) {
                String textFromPayload = payload.optString("result");
                if (!TextUtils.isEmpty(textFromPayload)) {
                    return textFromPayload; // 优先返回最终结果
                }

                // 如果没有result，尝试从fixed_result获取（稳定的中间结果）
                String fixedResult = payload.optString("fixed_result");
                if (!TextUtils.isEmpty(fixedResult)) {
                    return fixedResult;
                }

                // 如果都没有，尝试从unfixed_result获取（不稳定的中间结果）
                String unfixedResult = payload.optString("unfixed_result");
                if (!TextUtils.isEmpty(unfixedResult)) {
                    return unfixedResult;
                }
            }
            // 如果payload中没有，尝试直接获取result字段
            String directResult = jsonObject.optString("result", "");
            if (!TextUtils.isEmpty(directResult)) {
                return directResult;
            }
        } catch (org.json.JSONException e) {
            // 解析失败，忽略
        }
        return "";
    }

    @Override
    protected void reLoginAgain() {
        // With no pushBean, the device info is null and is passed as such to isRemoteShutdown.
        DeviceInfo deviceInfo = pushBean != null ? FList.getInstance().getDeviceInfoById(pushBean.did) : null;
        if (isRemoteShutdown(deviceInfo)) return;

        // 执行离线后交互处理拦截
        enableOfflineProcess = true;
        ReConnectManager.getInstance().lowPowerReconnAgainForDid(pushBean.did);
    }

    protected void clickToShowDialog() {
        // This is a sliding window of click times. The oldest entry is shifted out and the newest
        // uptime is appended. mHits must be non-null and non-empty before the first click.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1); //拷贝
        mHits[mHits.length - 1] = SystemClock.uptimeMillis(); //每次点击都记录点击时间
        // The oldest of the mHits.length stored clicks must fall within the last 2000 ms. With a
        // length of 5, the fifth click within two seconds fetches the error code, and so does each
        // further fast click.
        if (mHits[0] >= (SystemClock.uptimeMillis() - 2000)) {
            // 2秒内连续点击

            if (!TextUtils.isEmpty(mDid)) {
                CmdCloudErrorCode cmdCloudErrorCode = new CmdCloudErrorCode(mCmdManager);
                cmdCloudErrorCode.getErrorCode(mDid, new CmdSerialCallback(mCmdHandler) {
                    @Override
                    protected boolean onResult(String xml, Intent intent) {
                        try {
                            // Only the first entry of the returned list is shown. Parse errors are
                            // caught here so a bad reply does not reach the command callback.
                            CloudMessageErrorCodeBean nodeBean = EasyGson.fromXml(xml, CloudMessageErrorCodeBean.class);
                            if (nodeBean != null && nodeBean.CloudMessageErrorCodeInfo != null && !nodeBean.CloudMessageErrorCodeInfo.isEmpty()) {
                                // 错误码作为对象返回在List中,只取列表中第一个对象
                                CloudMessageErrorCodeBean.CloudMessageErrorCodeInfoBean infoBean = nodeBean.CloudMessageErrorCodeInfo.get(0);
                                if (infoBean != null) {
                                    showErrorCodeDialog(infoBean.ErrorCode);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * 显示错误码对话框
     */
    private void showErrorCodeDialog(String errorCode) {
        // At most one error-code dialog is shown. Further fast clicks are ignored while it is
        // visible.
        if (errorCodeDialog != null && errorCodeDialog.isShowing()) {
            return;
        }
        errorCodeDialog = new CustomDialog(mContext);

        errorCodeDialog.setTitle(getString(R.string.cloud_message_state)+errorCode);
        errorCodeDialog.setShowContent(false);
        errorCodeDialog.setCanceledOnTouchOutside(false);
        errorCodeDialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onCancel(CustomDialog dialog) {
            }
        });
        errorCodeDialog.show();
        errorCodeDialog.hideCancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subclasses that return true skip the page-start tracking and device property done here.
        if (shouldHandlePageCallbacksIndependently()) return;
        // The page name recorded depends on whether this screen is in multi-device mode.
        if (isMultiDid) {
            QtInitConfig.getInstance().onPageStart("messages_cloud_ai_search_pg");
        } else {
            QtInitConfig.getInstance().onPageStart("messages_device_pg");
        }
        AlarmEventUtil.setMsgDevicePageProperty(curDeviceInfo);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_push_img;
    }

    protected boolean shouldHandlePageCallbacksIndependently() {
        return false;
    }
}
