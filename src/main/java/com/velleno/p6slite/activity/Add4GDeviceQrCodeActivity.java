/*
 * Shows a cellular-device binding QR code and, at the same time, plays the same binding data as
 * repeating sound frames while polling the server until a device reports in. setUpListeners calls
 * getQrCode, and its response goes to createQrCode. That method builds the QR text on an io
 * thread, then on the main thread draws the image and calls startReverseSound. Each frame goes
 * through GgWaveManager and comes back as audio in onEncoded; when playback completes, the next
 * frame is scheduled 100 ms later. A Timer polls every 2 s, and a valid did stops the sound and
 * opens the next page. onPause stops everything; if the pause was not a deliberate navigation, the
 * next onResume closes all activities through ActivityCollector.finishAll2.
 */
package com.velleno.p6slite.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.R;
import com.velleno.p6slite.ggwave.GgWaveCallback;
import com.velleno.p6slite.ggwave.GgWaveManager;
import com.velleno.p6slite.ggwave.PlaybackListener;
import com.velleno.p6slite.ggwave.PlaybackThread;
import com.velleno.p6slite.ggwave.protocol.ReverseBindProtocol;
import com.velleno.p6slite.helper.connect.WifiAddConnect;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.popupwindow.WifiDeviceScanNotTipsPopupWindow;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.LocalLogUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.QrCodeUtils;
import com.velleno.p6slite.utils.ScreenUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class Add4GDeviceQrCodeActivity extends BaseActivity implements View.OnClickListener, GgWaveCallback {
    private static final String TAG = "ReverseBind";
    /**
     * Request code for the QR connect page; onActivityResult only reacts to this value.
     */
    private static final int REQUEST_CODE_AP_CONN = 2;

    //4g 二维码
    private ImageView ivQR;
    private TextView tvNext;
    /**
     * Stays empty until createQrCode succeeds; startReverseSound returns early while it is empty.
     */
    private String qrStr = "";
    /**
     * Server-issued code. It is embedded in the QR text and the sound frames, sent as the poll
     * parameter, and passed to the next page as the "qrKey" extra.
     */
    private String qrKey = "";
    private LinearLayout layoutBottom;
    public SharedPreferences session;
    private TextView tvNotTips;
    private int height;
    private int width;
    /**
     * Zero means not yet measured; the first tap on the QR computes it once.
     */
    private int mDistanceY;
    /**
     * True while the QR is zoomed; dispatchTouchEvent and scale both branch on it.
     */
    private boolean mScale;
    private ImageView gifIv;
    private View qrCodeTipsLayout;
    private TextView tvQrTitle;
    private PowerManager.WakeLock wakeLock;
    /**
     * Set on the first toNextPage call and never reset, so a click and a poll result cannot both
     * open the connect page.
     */
    private boolean hasToNext;
    /**
     * All frame scheduling is posted here, so stopSoundSend can cancel every pending frame with
     * one removeCallbacksAndMessages(null).
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private PlaybackThread mPlaybackThread;
    /**
     * Encoded protocol frames, cycled in order until sending stops.
     */
    private List<byte[]> mFrames;
    private byte mClientId;
    private int mFrameIndex;
    private int mRetryCount;
    /**
     * Gate checked before sending, on encode, on completion and in the delayed post, so clearing
     * it stops the chain at whichever step is running.
     */
    private boolean mSending;
    /**
     * Null when polling is not running; startQueryDevice checks this to avoid a second timer.
     */
    private Timer mTimer;

    private String mDomain;
    private int mPort;
    private String mPath;
    private long mUserId;
    // 标记是否已经开始聚合绑定流程，用于终止声波发送与后续轮询
    private boolean mBindingStarted = false;
    // 标记是否正在离开该页面（跳转到配网页或返回上一页），避免误判为App退到后台
    private boolean mIsLeavingPage = false;
    // App退到后台后置位，下次回到前台时调用ActivityCollector.finishAll2()
    private boolean mNeedFinishOnResume = false;
    // 声波帧发送重试次数
    private static final int FRAME_RETRY_COUNT = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_type_4g_qr_scan;
    }

    @Override
    public void setUpView() {
        // Brightness and keep-screen-on stay in effect for the whole page; onDestroy sets
        // brightness back to -1, which hands control back to the system setting.
        setWindowBrightness(this, 1.0f);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setCommonTitle(R.string.add_cellular_network_device);
        session = PreferenceManager.getDefaultSharedPreferences(this);
        ivQR = (ImageView) findViewById(R.id.qr_scan_qr);
        gifIv = (ImageView) findViewById(R.id.qr_scan_anim);
        qrCodeTipsLayout = (View) findViewById(R.id.add_device_qrcode_scan_layout);
        tvNext = findViewById(R.id.dev_qr_next);
        tvQrTitle = (TextView) findViewById(R.id.dev_qr_title);
        layoutBottom = (LinearLayout) findViewById(R.id.dev_qr_next_btn_layout);
        tvNotTips = findViewById(R.id.tv_tips);
        // Registers this activity so the audio for frames passed to GgWaveManager arrives in
        // onEncoded.
        GgWaveManager.getInstance().setCallback(this);
    }

    @Override
    public void setUpListeners() {
        tvNext.setOnClickListener(this);
        tvNotTips.setOnClickListener(this);
        getQrCode();

    }

    private void getQrCode() {
        showCommonDialog();
        // On failure only the dialog is dismissed; nothing retries, so neither the QR nor the
        // sound starts.
        EasyHttp.getInstance().get(mContext, HttpConst.getUrl("/cloud/notify-code"), null, new EasyCallBack() {

            @Override
            public void onSuccess(String result) {
                dismissCommonDialog();
                createQrCode(result);
            }


            @Override
            public boolean onFail(int code, String msg) {
                dismissCommonDialog();
                return super.onFail(code, msg);
            }
        });
    }

    private void createQrCode(String result) {

        // Runs on an io thread. If parsing throws, qrStr keeps its previous value (initially
        // empty) and is still emitted; startReverseSound then skips sending.
        Observable.create((Observable.OnSubscribe<String>) subscriber -> {
            try {
                String data = LoginDataUtils.getData(result);
                qrKey = LoginDataUtils.getCode(data);
                String ip = getIp(ErpCustom.ERP_ROOT);
                String phone = session.getString("username", "");
                long userId = session.getLong(phone + "_userId", -1);
                // Example: host example.com, key abc, stored user id 42 give
                // "V8=example.com:8091/v8&RN=abc&U=42". The user id is -1 when no
                // "<username>_userId" entry exists.
                qrStr = "V8=" + ip + ":" + 8091 + "/v8&RN=" + qrKey + "&U=" + userId;
                mPort = 8091;
                mPath = "/v8";
                mDomain = ip;
                mUserId = userId;
                LogUtils.e("TAG", qrStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            subscriber.onNext(qrStr);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
            //二维码展示成功后 开始发送聚合绑定声波
            if (isFinishing() || mNeedFinishOnResume) {
                return;
            }
            initQrImage();
            startReverseSound();
        });
    }

    public String getIp(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        try {
            // 确保URL包含协议头
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }

            Uri uri = Uri.parse(url);
            return uri.getHost();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void initQrImage() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The bitmap is rendered at 1000x1000, but the view is sized to a square of half the
        // screen height.
        Bitmap qrImage = QrCodeUtils.generateBitmap(qrStr, 1000, 1000);
        width = dm.widthPixels;
        height = dm.heightPixels;
        ViewGroup.LayoutParams layoutParams = ivQR.getLayoutParams();
        int size = height / 2;
        layoutParams.width = size;
        layoutParams.height = size;
        ivQR.setLayoutParams(layoutParams);
        ivQR.setImageBitmap(qrImage);
        scaleQR();
        Glide.with(this).load(R.drawable.qr_can).into(gifIv);
    }

    private void scaleQR() {
        mScale = false;
        // The zoom factor width / (height / 2) makes the QR side equal the screen width. Example:
        // on a 1080x2340 screen the view is 1170 px and the factor is 1080 / 1170 ≈ 0.92.
        ivQR.setOnClickListener(v -> {
            if (mDistanceY == 0) {
                int[] location = new int[2];
                ivQR.getLocationOnScreen(location);
                int qrTop = location[1];
                int height = ivQR.getHeight();
                // Half the space below the QR, measured after layout. Example: screen 2340, view
                // 1170, top 300 give (2340 - 1170 - 300) / 2 = 435 px of downward shift.
                mDistanceY = (ScreenUtils.getScreenHeight(mContext) - height - qrTop) / 2;
            }
            mScale = !mScale;
            if (mScale) {
                scale(ivQR, 1.0f, width / (height / 2.0f), 0, mDistanceY);
            } else {
                scale(ivQR, width / (height / 2.0f), 1.0f, mDistanceY, 0);
            }
        });
    }

    /**
     * 二维码放大状态下，拦截触屏事件并将二维码恢复原状
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch while zoomed is consumed, even one on the QR itself, and restores the normal
        // size; mScale is cleared first so scale attaches the listener that shows the controls
        // again.
        if (mScale) {
            mScale = false;
            scale(ivQR, width / (height / 2.0f), 1.0f, mDistanceY, 0);
            return true;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * INVISIBLE keeps the hidden views' layout space, so nothing shifts while zoomed; bringToFront
     * draws the QR above its siblings.
     */
    private void show(boolean show) {
        gifIv.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        qrCodeTipsLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        tvQrTitle.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        tvNext.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        layoutBottom.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        ivQR.bringToFront();
        qrCodeTipsLayout.bringToFront();
    }


    /**
     * The three 300 ms animators run independently. When zooming in, the controls hide at once;
     * when zooming out, they reappear only after the translation ends, and only if no new zoom
     * started meanwhile.
     */
    private void scale(ImageView imageView, float scaleStart, float scaleEnd, float tranStart, float tranEnd) {
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(imageView, "scaleX", scaleStart, scaleEnd);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(imageView, "scaleY", scaleStart, scaleEnd);
        ObjectAnimator transferAnim = ObjectAnimator.ofFloat(imageView, "translationY", tranStart, tranEnd);
        scaleXAnim.setDuration(300).start();
        scaleYAnim.setDuration(300).start();
        transferAnim.setDuration(300).start();
        if (mScale) {
            show(false);
        } else {
            transferAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!mScale) {
                        show(true);
                    }
                }
            });
        }
    }

    private void setWindowBrightness(Activity activity, float brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = brightness;
        window.setAttributes(layoutParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        acquireWakeLock();
        // Set when the page went to the background without a deliberate navigation; coming back
        // then closes the collected activities instead of resuming here.
        if (mNeedFinishOnResume) {
            mNeedFinishOnResume = false;
            ActivityCollector.finishAll2();
            return;
        }
        // Cleared so that a later background pause, after returning from a launched page, is
        // detected again.
        mIsLeavingPage = false;
    }

    @Override
    protected void onPause() {
        // 如果是跳转到其他页面，或页面已在finish流程中，则不标记回到前台时结束页面
        boolean needFinishOnResume = !mIsLeavingPage && !isFinishing();
        stopSoundSend();
        super.onPause();
        if (needFinishOnResume) {
            mNeedFinishOnResume = true;
        }
    }

    @Override
    protected void onDestroy() {
        this.releaseWakeLock();
        this.setWindowBrightness(this, -1.0f);
        stopSoundSend();
        super.onDestroy();
    }

    private void acquireWakeLock() {
        // Acquired once per instance and kept until onDestroy releases it.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getCanonicalName());
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dev_qr_next:
                toNextPage();
                break;
            case R.id.tv_tips:
                // Marks the navigation as deliberate so the coming onPause does not schedule
                // finishAll2.
                mIsLeavingPage = true;
                stopSoundSend();
                startActivity(new Intent(mContext, Add4GDeviceNetworkActivity.class));
                break;
            default:
                break;
        }
    }

    private void toNextPage() {
        // Reachable both from the button and from the poll callback.
        if (hasToNext) {
            return;
        }
        hasToNext = true;
        mIsLeavingPage = true;
        stopSoundSend();
        Intent intent = new Intent(mContext, Add4GDeviceByQRConnActivity.class);
        intent.putExtra("qrKey", qrKey);
        LocalLogUtil.writeLog(mContext, "QR 开始配网");
        startActivityForResult(intent, REQUEST_CODE_AP_CONN);
    }

    private void showNotTipsPopupWindow() {
        WifiDeviceScanNotTipsPopupWindow wifiDeviceScanNotTipsPopupWindow = new WifiDeviceScanNotTipsPopupWindow(this, layoutBottom);
        wifiDeviceScanNotTipsPopupWindow.show();
    }

    @Override
    protected void clickLeft() {
        showBackDialog();
    }

    /**
     * Both the title-bar back action and the hardware back key lead here; leaving only happens on
     * confirmation.
     */
    private void showBackDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.is_leave_add_4g_page))
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    mIsLeavingPage = true;
                    stopSoundSend();
                    finish();
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_AP_CONN == requestCode) {
            // The child's data is always forwarded with RESULT_OK, whatever resultCode was; this
            // page closes only when the data carries canBack=true.
            setResult(Activity.RESULT_OK, data);
            // 配网页返回canBack时，直接退出扫码页
            if (data != null && data.getBooleanExtra("canBack", false)) {
                mIsLeavingPage = true;
                stopSoundSend();
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            showBackDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 二维码展示后启动聚合绑定声波发送
     */
    private void startReverseSound() {
        // The closing checks repeat the ones in createQrCode, because the page can begin finishing
        // between emission and this call.
        if (TextUtils.isEmpty(qrStr) || isFinishing() || mNeedFinishOnResume) {
            return;
        }
        mSending = true;
        // One random byte per start, logged unsigned. Example: nextInt returns 200, the byte holds
        // -56, and the log prints 200.
        byte random = (byte) new Random().nextInt(256);
        LogUtils.d(TAG, "clientId=" + ((int) random & 0xff));
        mClientId = random;
        mFrames = ReverseBindProtocol.encodeFramesV2(mDomain, mPort, mPath, qrKey, mUserId, mClientId);
        mFrameIndex = 0;
        sendNextFrame();
        startQueryDevice();
        // Forces the music stream to its maximum; flags 0 means no volume UI is shown.
        setMaxVolume();
    }

    /**
     * 发送下一帧声波数据
     */
    private void sendNextFrame() {
        if (!mSending || mFrames == null) {
            return;
        }
        // Wraps the index after the last frame, so with 3 frames the order is 0, 1, 2, 0, 1 and so
        // on until stopped.
        if (mFrameIndex >= mFrames.size()) {
            mFrameIndex = 0;
        }
        byte[] frameData = mFrames.get(mFrameIndex);
        LogUtils.d(TAG, "send frame index=" + mFrameIndex + " length=" + frameData.length + " data=" + bytesToHex(frameData));
        GgWaveManager.getInstance().sendReverseBind(frameData);
    }

    private String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Example: bytes 0x0A and 0xFF log as "0A FF ".
            sb.append(String.format("%02X ", b));
        }
        return sb.toString();
    }

    @Override
    public void onEncoded(short[] streams) {
        if (!mSending) {
            return;
        }
        // Any earlier playback is released before the new one, so only one AudioTrack is held.
        if (mPlaybackThread != null) {
            mPlaybackThread.releaseAudioTrack();
            mPlaybackThread = null;
        }
        mPlaybackThread = new PlaybackThread(streams, new PlaybackListener() {
            @Override
            public void onProgress(int percent) {

            }

            @Override
            public void onCompletion() {
                if (mPlaybackThread != null) {
                    mPlaybackThread.releaseAudioTrack();
                    mPlaybackThread = null;
                }
                if (!mSending) {
                    return;
                }
                // The index advances only after playback completes, so each frame plays in full
                // before the next is requested.
                mFrameIndex++;
                delaySendNextFrame();
            }
        });
        mPlaybackThread.startPlayback();
    }

    private void delaySendNextFrame() {
        // A 100 ms gap between frames. Posting through the shared handler lets stopSoundSend drop
        // a pending frame.
        handler.postDelayed(() -> {
            if (mSending) {
                sendNextFrame();
            }
        }, 100);
    }

    private void startQueryDevice() {
        if (mTimer != null) {
            return;
        }
        mTimer = new Timer();
        // First poll runs immediately, then every 2000 ms on the Timer's own thread, not the main
        // thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                queryDeviceDid();
            }
        }, 0, 2000);
    }

    private void queryDeviceDid() {
        // Skips new requests once a device has been accepted.
        if (mBindingStarted) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", qrKey);
        EasyHttp.getInstance().get(mContext, HttpConst.getUrl("/cloud/notify-info"), params, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (mBindingStarted || isFinishing() || mNeedFinishOnResume) {
                        return;
                    }
                    // Only a "200" code with a valid did ends the flow; any other response leaves
                    // polling running. mBindingStarted is set before stopping, so responses still
                    // in flight are ignored.
                    if ("200".equals(LoginDataUtils.getCode(result))) {
                        JSONObject object = new JSONObject(LoginDataUtils.getData(result));
                        String did = object.optString("did");
                        if (!DIDUtils.isDID(did)) {
                            return;
                        }
                        if (!DIDUtils.isDID(did)) {
                            return;
                        }
                        mBindingStarted = true;
                        stopSoundSend();
                        toNextPage();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void stopSoundSend() {
        // Can be called repeatedly. It is invoked on pause, destroy and every navigation path, and
        // also cancels the polling timer.
        mSending = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (mPlaybackThread != null) {
            mPlaybackThread.releaseAudioTrack();
            mPlaybackThread = null;
        }
        cancelTimer();
    }

    private void setMaxVolume() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected String[] getActions() {
        return WifiAddConnect.ACTIONS;
    }

    @Override
    protected void unRegCmdReceiver() {
        if (mCmdManager != null) mCmdManager.unRegReceiver();
    }
}
