package com.velleno.p6slite.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.cmd.CmdCloudErrorCode;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.CloudMessageErrorCodeBean;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.umeng.qtconfig.AlarmEventUtil;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.umeng.qtconfig.QtPageUtil;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.aliyun.AliyunSpeechRecognizer;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PushImgActivityNewest extends PushImgActivityNew implements View.OnClickListener, P2POfflineListener {

    private CustomDialog errorCodeDialog;

    private PushBean pushBean;

    private AliyunSpeechRecognizer mSpeechRecognizer;
    private String mRecognizedText;
    private Handler mSpeechHandler;
    private Runnable mSpeechTimeoutRunnable;
    private String mAliyunToken;
    private String mAliyunAppKey;
    private long mTokenExpireTime;
    private boolean mIsGettingToken;
    private boolean mIsInitializing;
    private boolean mInitFailed;

    private LinearLayout ll_speech_layout;
    private TextView tv_speech_tips, tv_speech_recognition_tips1, tv_speech_recognition_tips2;
    private ImageView iv_speech_gif;

    private long[] mHits;


    private void initSpeechRecognizer() {
        // The handler is bound to the main looper, so the timeout and the delayed token retries
        // run on the UI thread. It must be created before any call to getAliyunToken with a
        // callback.
        mSpeechHandler = new Handler(Looper.getMainLooper());
        mSpeechRecognizer = new AliyunSpeechRecognizer(this);
        mSpeechRecognizer.setOnRecognizeListener(new AliyunSpeechRecognizer.OnRecognizeListener() {
            @Override
            public void onPartialResult(String result) {
                String text = extractRecognizedText(result);
                if (!TextUtils.isEmpty(text)) {
                    mRecognizedText = text;
                    tv_speech_recognition_tips1.setText(text);
                } else {
                    // JSON 解析失败时，保留原始结果作为后备方案
                    mRecognizedText = result;
                }
            }

            @Override
            public void onFinalResult(String result) {
                String text = extractRecognizedText(result);
                if (!TextUtils.isEmpty(text)) {
                    mRecognizedText = text;
                    tv_speech_recognition_tips1.setText(text);
                } else if (!TextUtils.isEmpty(result)) {
                    // JSON 解析失败时，保留原始结果作为后备方案
                    mRecognizedText = result;
                }
            }

            @Override
            public void onSentenceStart() {
                // Each new sentence starts from empty text, so the search box gets only the latest
                // sentence.
                mRecognizedText = "";
            }

            @Override
            public void onSentenceEnd() {
            }

            @Override
            public void onVadStart() {
            }

            @Override
            public void onVadEnd() {
            }

            @Override
            public void onComplete() {
                runOnUiThread(() -> {
                    stopSpeechRecognition();
                });
            }

            @Override
            public void onAudioRMSChanged(float volume) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                runOnUiThread(() -> {
                    // Error code 0 stops the session silently. Any other code also shows the SDK's
                    // message.
                    if (errorCode != 0) {
                        ToastUtil.showToast(PushImgActivityNewest.this, errorMsg);
                    }
                    stopSpeechRecognition();
                });
            }
        });
        // Fetch the token in advance
        getAliyunToken();
    }


    private void startSpeechRecognition() {
        if (!isTokenValid()) {
            getAliyunToken(new Runnable() {
                @Override
                public void run() {
                    if (isTokenValid()) {
                        doStartSpeechRecognition();
                    } else {
                        ToastUtil.showToast(PushImgActivityNewest.this, getString(R.string.speech_recognition_tips4));
                    }
                }
            });
            return;
        }

        doStartSpeechRecognition();
    }


    private void doStartSpeechRecognition() {
        if (mSpeechRecognizer == null) {
            ToastUtil.showToast(this, getString(R.string.speech_recognition_tips6));
            return;
        }

        // Not ready yet: initialize the SDK first, then start again
        if (!mSpeechRecognizer.isInitialized() || mInitFailed) {
            if (mIsInitializing) {
                ToastUtil.showToast(this, getString(R.string.speech_recognition_tips6));
                return;
            }
            if (!isTokenValid()) {
                getAliyunToken(new Runnable() {
                    @Override
                    public void run() {
                        if (isTokenValid()) {
                            initializeSpeechSDK(new Runnable() {
                                @Override
                                public void run() {
                                    // The initialized state is checked again before recursing.
                                    // Without this check, a start that still finds the SDK unready
                                    // could loop back into initialization.
                                    if (mSpeechRecognizer != null && mSpeechRecognizer.isInitialized()) {
                                        doStartSpeechRecognition();
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                initializeSpeechSDK(new Runnable() {
                    @Override
                    public void run() {
                        if (mSpeechRecognizer != null && mSpeechRecognizer.isInitialized()) {
                            doStartSpeechRecognition();
                        }
                    }
                });
            }
            return;
        }

        if (mSpeechRecognizer.isRecognizing()) {
            return;
        }

        mRecognizedText = "";
        tv_speech_tips.setVisibility(View.GONE);
        tv_speech_recognition_tips2.setVisibility(View.GONE);
        tv_speech_recognition_tips1.setText(R.string.speech_recognition_tips3);
        iv_speech_gif.setVisibility(View.VISIBLE);
        ((AnimationDrawable) iv_speech_gif.getDrawable()).start();
        ll_speech_layout.setVisibility(View.VISIBLE);

        boolean success = mSpeechRecognizer.startRecognize();
        if (!success) {
            resetSpeechUI();
            return;
        }

        // Stop automatically after 10 seconds
        mSpeechTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                stopSpeechRecognition();
            }
        };
        // The recognition session is capped at 10 000 ms. The runnable is kept so that
        // stopSpeechRecognition() can cancel it when recognition ends earlier.
        mSpeechHandler.postDelayed(mSpeechTimeoutRunnable, 10 * 1000);
    }


    /**
     * Stopping can be reached from the timeout, onComplete and onError, so every step tolerates a
     * second call. Removing the timeout here keeps it from firing after an earlier stop.
     */
    private void stopSpeechRecognition() {
        if (mSpeechRecognizer != null && mSpeechRecognizer.isRecognizing()) {
            mSpeechRecognizer.stopRecognize();
        }

        if (mSpeechTimeoutRunnable != null) {
            mSpeechHandler.removeCallbacks(mSpeechTimeoutRunnable);
            mSpeechTimeoutRunnable = null;
        }

        if (iv_speech_gif != null && iv_speech_gif.getDrawable() != null) {
            ((AnimationDrawable) iv_speech_gif.getDrawable()).stop();
        }

        ll_speech_layout.setVisibility(View.GONE);
        resetSpeechUI();

        // Put the recognized text into the search box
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
        // The flags are cleared along with the recognizer, so a later start creates and
        // initializes a fresh instance.
        mIsInitializing = false;
        mInitFailed = false;
    }


    /**
     * Only one token request runs at a time. Every path of the request clears mIsGettingToken, and
     * the callback is always run on the UI thread.
     */
    private void getAliyunToken(final Runnable callback) {
        if (mIsGettingToken) {
            // A request is already running; try the callback again later
            if (callback != null) {
                // This re-posts the callback, not the request. The callback must therefore check
                // isTokenValid() again itself. mSpeechHandler must already exist, which
                // initSpeechRecognizer() ensures.
                mSpeechHandler.postDelayed(callback, 500);
            }
            return;
        }

        mIsGettingToken = true;

        String url = HttpConst.getUrl("/cloud/ali-tts-token");


        EasyHttp.getInstance().getWithRawCallback(url, null, new EasyLoadingCallback(null) {
            @Override
            public void onSuccess(String result) {
                mIsGettingToken = false;
                
                if (isFinishing() || isDestroyed()) {
                    if (callback != null) {
                        runOnUiThread(callback);
                    }
                    return;
                }

                try {
                    JSONObject jsonObj = new JSONObject(result);
                    int code = jsonObj.optInt("code", -1);

                    if (code == 200) {
                        JSONObject data = jsonObj.optJSONObject("data");
                        if (data != null) {
                            String appKey = data.optString("appKey", "");
                            String token = data.optString("token", "");
                            long expireTime = data.optLong("expireTime", 0);


                            // All three fields must be present. A token without a positive expiry
                            // would make isTokenValid() fail anyway.
                            if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(token) && expireTime > 0) {
                                mAliyunAppKey = appKey;
                                mAliyunToken = token;
                                mTokenExpireTime = expireTime;
                                // On a valid token the callback is handed to SDK initialization.
                                // It then runs only from onInitializeSuccess. If initialization
                                // fails, the callback is never run.
                                initializeSpeechSDK(callback);
                                return;
                            }
                        }
                    }
                    
                    if (callback != null) {
                        runOnUiThread(callback);
                    }
                } catch (JSONException e) {
                    mIsGettingToken = false;
                    e.printStackTrace();
                    if (callback != null) {
                        runOnUiThread(callback);
                    }
                }
            }

            @Override
            public boolean onFail(int code, String msg) {
                mIsGettingToken = false;
                // Once the activity is finishing, the callback is dropped, so no toast or restart
                // follows a failed request.
                if (isFinishing() || isDestroyed()) {
                    return true;
                }
                
                if (callback != null) {
                    runOnUiThread(callback);
                }
                return true;
            }
        });
    }


    /**
     * This prefetch passes no callback, so a failure is silent and a later start fetches the token
     * again.
     */
    private void getAliyunToken() {
        getAliyunToken(null);
    }


    /**
     * Expiry is compared in seconds, with a 300-second margin. With expireTime 10000, the token
     * counts as valid only while the current time is below 9700, so a session is not started on a
     * token about to lapse.
     */
    private boolean isTokenValid() {
        if (TextUtils.isEmpty(mAliyunToken) || TextUtils.isEmpty(mAliyunAppKey)) {
            return false;
        }
        // Treat the token as expired 5 minutes early
        long currentTime = System.currentTimeMillis() / 1000;
        return mTokenExpireTime > currentTime + 300;
    }


    /**
     * Initialization is asynchronous. The flags are set here, on the calling thread, so that
     * doStartSpeechRecognition() sees mIsInitializing and does not start a second initialization
     * meanwhile.
     */
    private void initializeSpeechSDK(final Runnable callback) {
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

        if (mSpeechRecognizer == null) {
            mSpeechRecognizer = new AliyunSpeechRecognizer(this);
        }

        mIsInitializing = true;
        mInitFailed = false;


        mSpeechRecognizer.setOnInitializeListener(new AliyunSpeechRecognizer.OnInitializeListener() {
            @Override
            public void onInitializeSuccess() {
                mIsInitializing = false;
                mInitFailed = false;

                if (callback != null) {
                    runOnUiThread(callback);
                }
            }

            @Override
            public void onInitializeFailed(int errorCode, String errorMsg) {
                mIsInitializing = false;
                mInitFailed = true;
            }
        });


        // SDK setup and the release of any earlier instance run off the main thread. Each early
        // exit marks the init as failed so the next start attempt retries it.
        new Thread(() -> {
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

            String debugPath = getExternalFilesDir(null).getAbsolutePath() + "/aliyun_nui_logs";
            File dir = new File(debugPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }


            // Release an earlier instance before initializing again
            if (mSpeechRecognizer != null && mSpeechRecognizer.isInitialized()) {
                if (mSpeechRecognizer.isRecognizing()) {
                    mSpeechRecognizer.stopRecognize();
                }
                mSpeechRecognizer.release();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            
            if (mSpeechRecognizer != null && !isFinishing() && !isDestroyed()) {
                mSpeechRecognizer.initialize(mAliyunAppKey, mAliyunToken, "", debugPath);
            } else {
                mIsInitializing = false;
                mInitFailed = true;
            }
        }).start();
    }


    /**
     * Returns the first non-empty value of payload.result, then payload.fixed_result, then
     * payload.unfixed_result, then the top-level result. It returns "" for empty or non-JSON
     * input, which lets callers fall back to the raw string.
     */
    private String extractRecognizedText(String result) {
        if (TextUtils.isEmpty(result)) {
            return "";
        }

        try {

            JSONObject jsonObj = new JSONObject(result);
            
            // 阿里云返回的是payload方式
            JSONObject payload = jsonObj.optJSONObject("payload");
            if (payload != null) {
                String payloadResult = payload.optString("result");
                if (!TextUtils.isEmpty(payloadResult)) {
                    return payloadResult;
                }
                // 如果result为空，尝试fixed_result或unfixed_result
                String fixedResult = payload.optString("fixed_result");
                if (!TextUtils.isEmpty(fixedResult)) {
                    return fixedResult;
                }
                String unfixedResult = payload.optString("unfixed_result");
                if (!TextUtils.isEmpty(unfixedResult)) {
                    return unfixedResult;
                }
            }
            
            // 兜底逻辑：读取顶层的 result
            return jsonObj.optString("result", "");
        } catch (JSONException e) {
        }

        return "";
    }

    @Override
    protected void reLoginAgain() {
        if (isRemoteShutdown(pushBean != null ? FList.getInstance().getDeviceInfoById(pushBean.did) : null)) {
            return;
        }
        enableOfflineProcess = true;
        ReConnectManager.getInstance().lowPowerReconnAgainForDid(pushBean.did);
    }

    @Override
    protected void clickToShowDialog() {

        // Show the cloud message error code after several quick clicks within 2 seconds
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        if (mHits[0] >= (SystemClock.uptimeMillis() - 2000)) {
            if (TextUtils.isEmpty(mDid)) return;
            CmdCloudErrorCode cmdCloudErrorCode = new CmdCloudErrorCode(mCmdManager);
            cmdCloudErrorCode.getErrorCode(mDid, new CmdSerialCallback(mCmdHandler) {
                @Override
                protected boolean onResult(String xmlMsg, Intent intent) {
                    try {
                        CloudMessageErrorCodeBean bean = EasyGson.fromXml(xmlMsg, CloudMessageErrorCodeBean.class);
                        if (bean != null && null != bean.CloudMessageErrorCodeInfo && !bean.CloudMessageErrorCodeInfo.isEmpty()) {
                            // Only the first error entry is shown.
                            CloudMessageErrorCodeBean.CloudMessageErrorCodeInfoBean errBean = bean.CloudMessageErrorCodeInfo.get(0);
                            if (errBean != null) {
                                String err = errBean.ErrorCode;
                                showErrorCodeDialog(err);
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

    private void showErrorCodeDialog(String text) {
        // A dialog that is still open blocks a new one, so repeated quick clicks do not stack
        // dialogs.
        if (errorCodeDialog != null && errorCodeDialog.isShowing()) {
            return;
        }
        errorCodeDialog = new CustomDialog(mContext);
        errorCodeDialog.setTitle(getString(R.string.cloud_message_state) + text);
        errorCodeDialog.setShowContent(false);
        errorCodeDialog.setCanceledOnTouchOutside(false);
        errorCodeDialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomDialog customDialog) {
                customDialog.dismiss();
            }

            @Override
            public void onCancel(CustomDialog customDialog) {
            }
        });
        errorCodeDialog.show();
        errorCodeDialog.hideCancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name reported depends on whether the screen covers several devices.
        if (isMultiDid) {
            QtInitConfig.getInstance().onPageStart("messages_cloud_ai_search_pg");
        } else {
            QtInitConfig.getInstance().onPageStart("messages_device_pg");
        }
        AlarmEventUtil.setMsgDevicePageProperty(curDeviceInfo);
    }

    private boolean isOpenCloudMsg() {
        return (isOpenAi && ObsServerApi.messageAi == 1);
    }

    public void gotoBuyObs() {
        setCanJumpMain(false);
        Intent intent = new Intent(this, ObsOfflineWebviewActivity.class);
        intent.putExtra("did", mDid);
        int type = 0;
        // OBS_TYPE is 4 only for a device that is not an NVR, with messageAi == 1 and
        // historyOpenAi == 0. In every other case it is 0.
        if (!isNVR()) {
            if (ObsServerApi.messageAi == 1) {
                if (historyOpenAi == 0) {
                    type = 4;
                }
            }
        }
        intent.putExtra("OBS_TYPE", type);
        intent.putExtra("isObsPush", true);
        QtPageUtil.collectRefPageName(intent, "messages_pg");
        startActivity(intent);
    }

    private boolean isCloudReportPlaybackAction(int viewId) {
        return viewId == R.id.rl_play_back
                || viewId == R.id.iv_show_fullScreen
                || viewId == R.id.land_iv_back_screen
                || viewId == R.id.iv_zoom
                || viewId == R.id.tv_default_screen;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_push_img_newest;
    }

    @Override
    protected boolean shouldHandlePageCallbacksIndependently() {
        return true;
    }
}
