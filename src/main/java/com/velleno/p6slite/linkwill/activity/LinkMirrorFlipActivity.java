/*
 * Screen that connects to one camera over the EasyCam SDK, shows its live video, and sends mirror
 * or flip commands when the user taps either row. setUpView reads the device id and password from
 * the intent and binds the Monitor view to channel 0. onResume starts the peer connection. A
 * successful connect result registers the stream listener and opens the stream, and the listener
 * resizes the video frame to match the picture. Command and connection callbacks share mhandle and
 * the loading dialog. The SDK's broken-data callback is routed through a Handler to the main
 * thread, and onStop logs out, unhooks everything and finishes the screen.
 */
package com.velleno.p6slite.linkwill.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.rallaria.easycamsdk.EasyCamApi;
import com.rallaria.easycamsdk.IEasyCamStreamListener;
import com.rallaria.easycamsdk.IVPRect;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.linkwill.easycam.ECCommander;
import com.velleno.p6slite.linkwill.easycam.ECFlipVideoCommand;
import com.velleno.p6slite.linkwill.easycam.ECMirrorVideoCommand;
import com.velleno.p6slite.linkwill.easycam.ECPeerConnector;
import com.velleno.p6slite.linkwill.model.ECVideoMirrorFlipParam;
import com.velleno.p6slite.linkwill.utils.BroastAddr;
import com.velleno.p6slite.linkwill.utils.PlayLoadUtils;
import com.velleno.p6slite.linkwill.widget.LinkCustomAlertDialog;
import com.velleno.p6slite.linkwill.widget.LinkLoadingDialog;
import com.velleno.p6slite.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;

/**
 * 上下、左右翻转设置
 */
public class LinkMirrorFlipActivity extends BaseActivity {

    private LinearLayout mLMirrorLayout,mLFlipLayout;
    private FrameLayout mFLVideoLayout;
    /**
     * Current SDK connection handle, where -1 means none. onResume connects only while it is
     * negative, and terminateConnection resets it. Commands capture the value at the moment of the
     * tap.
     */
    private int mhandle = -1;
    private LinkLoadingDialog mLoadingDialog;
    private EasyCamPeerConnector peerConnector;
    private MyIEasyCamStreamListener myIEasyCamStreamListener = new MyIEasyCamStreamListener();
    private Monitor mFlipMonitor;
    private String mUid ,mPassWord;
    /**
     * Once set, showSetParamFailDialog returns early, so only the broken-data dialog is shown.
     */
    private boolean isSleepDevice = false;//休眠设备
    private static final int MSG_ID_SLEEP_DEVICE = 1;
    /**
     * Handler() binds to the looper of the thread that builds the activity (the main thread), so
     * handleMsg runs there even when the SDK callback posts from another thread.
     */
    private MyHandler mHandler = new MyHandler(this);
    /**
     * Only MSG_ID_SLEEP_DEVICE is handled; any other message is ignored.
     */
    private void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_ID_SLEEP_DEVICE:
                isSleepDevice = true;
                showSleepErrorDialog();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_link_mirror_flip_layout;
    }


    @Override
    public void setUpView() {
        setCommonTitle(R.string.link_activity_mirror_flip_title);
        // Keeps the display on while the live preview is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mLMirrorLayout=findViewById(R.id.ll_link_mirror_layout);
        mLFlipLayout=findViewById(R.id.ll_link_flip_layout);
        mFLVideoLayout = findViewById(R.id.fl_video_layout);
        mFlipMonitor=findViewById(R.id.activity_link_mirror_flip_Monitor);

        peerConnector = new EasyCamPeerConnector();
        mUid = getIntent().getStringExtra("did");
        mPassWord=getIntent().getStringExtra("password");
        // Without a device id the Monitor is neither bound nor registered.
        if (!TextUtils.isEmpty(mUid)) {
            setMonitor(mUid, 0, mFlipMonitor);
            regMonitor(mUid, 0, mFlipMonitor);
        } else {
            Log.e("link", "uid is null");
        }

        // Created non-cancelable; onPreparedConnection later makes it cancelable and finishes the
        // screen on cancel.
        mLoadingDialog = new LinkLoadingDialog.Builder(this).setCancelable(false).create();
    }
    /**
     * Points the Monitor view at a device and channel; this screen always uses channel 0.
     */
    private void setMonitor(String mDID, int mChannel, Monitor monitor) {
        monitor.setDID(mDID);
        Log.e("dev_", mChannel + "");
        monitor.setMchannel(mChannel);
    }

    /**
     * Registers the Monitor as the AV listener for this device and channel; onStop undoes this
     * through unRegMonitor.
     */
    private void regMonitor(String mDID, int mChannel, Monitor monitor) {
        DevicesManage.getInstance().regAVListener(mDID, mChannel, monitor);
    }

    @Override
    public void setUpListeners() {
        mLMirrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes the dialog non-cancelable again, because onPreparedConnection may have
                // left it cancelable with a finish-on-cancel listener.
                mLoadingDialog.setCancelable(false);
                mLoadingDialog.toShow();
                ECVideoMirrorFlipParam videoParam = new ECVideoMirrorFlipParam();

                // A negative return from send means the command was not accepted, so the failure
                // dialog appears at once. Otherwise the result arrives through onCommandSuccess or
                // onCommandFail, which dismiss the loading dialog.
                EasyCamMirrorVideoCommand task = new EasyCamMirrorVideoCommand(mhandle, videoParam);
                if (ECCommander.getInstance().send(task) < 0) {
                    showSetParamFailDialog();
                }
            }
        });

        mLFlipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingDialog.setCancelable(false);
                mLoadingDialog.toShow();
                ECVideoMirrorFlipParam videoParam = new ECVideoMirrorFlipParam();

                // Same flow as the mirror row, with the flip command instead.
                EasyCamFlipVideoCommand task = new EasyCamFlipVideoCommand(mhandle, videoParam);
                if (ECCommander.getInstance().send(task) < 0) {
                    showSetParamFailDialog();
                }
            }
        });
        // The handle, channel and error code are ignored; the callback only posts a message so the
        // UI work happens on the main thread. onStop clears the callback.
        EasyCamApi.getInstance().setmOnCameraRecvDataBrokenCallBack(new EasyCamApi.OnCameraRecvDataBrokenCallBack() {
            @Override
            public void recvDataBroken(int handle, int ch, int error) {
                mHandler.sendEmptyMessage(MSG_ID_SLEEP_DEVICE);
            }
        });
    }

    /**
     * Non-cancelable dialog; OK also dismisses the loading dialog before finishing, since a
     * command may still be pending.
     */
    private void showSleepErrorDialog(){
        LinkCustomAlertDialog Dialog = new LinkCustomAlertDialog.Builder(LinkMirrorFlipActivity.this).setTitle("").setMessage(getString(R.string.link_recv_data_broken_msg)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mLoadingDialog.toDismiss();
                finish();
            }
        }).create();

        Dialog.setCancelable(false);
        Dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The guard stops a second connection from starting while one is in progress or a handle
        // is already held.
        if (mhandle < 0 && !peerConnector.isConnecting()) {
            // start returns the new handle at once, and onConnectResult compares later results
            // against it.
            mhandle = peerConnector.start(mUid,mPassWord);
        }
    }
    private static final int TERMINATE_TYPE_FAIL = 2;
    /**
     * Logs out the failed handle first, then picks the message by error code: -1 means timeout
     * (onConnectCancelled also reports it), -2 means wrong password, -3 means too many
     * connections. Any other code keeps the generic message. For -2 and -3 the retry button label
     * is passed as null.
     */
    private void onConnectFail(int errorCode, final String uuid) {
        Log.d("LinkBell", "Connect fail:" + errorCode);
        terminateConnection(true, TERMINATE_TYPE_FAIL);

        String error = getString(R.string.device_connect_failed);
        String btnlaber = getString(R.string.reTry);
        switch (errorCode) {
            case -1:
                error = getString(R.string.request_timeout);
                break;
            case -2:
                error = getString(R.string.tips_wifi_wrongpassword);
                btnlaber = null;
                break;
            case -3:
                error = getString(R.string.connstus_connection_too_many);
                btnlaber = null;
                break;
        }
        if (!LinkMirrorFlipActivity.this.isFinishing()) {
            LinkCustomAlertDialog Dialog = new LinkCustomAlertDialog.Builder(this)
                    .setTitle(R.string.link_dialog_Unfortunately)
                    .setMessage(error)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            finish();
                        }
                    })
                    .setPositiveButton(btnlaber, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // retry reuses the stored uid and password; its new handle is stored
                            // in mhandle so that attempt's result is not discarded as stale.
                            mhandle = peerConnector.retry();
                        }
                    })
                    .create();
            Dialog.setCancelable(false);
            Dialog.show();
        }
    }

    /**
     * Logs out on a background AsyncTask and clears mhandle right away, without waiting for the
     * logout. The task keeps its own copy of the handle. For example, with mhandle 5 the task logs
     * out 5 while the field becomes -1. Each call builds a new cached thread pool for the task.
     */
    private synchronized void terminateConnection(boolean needSync, int type) {
        new ECTerminateTask(mhandle).executeOnExecutor(Executors.newCachedThreadPool(), type);
        mhandle = -1;
    }
    /**
     * Shows nothing once the device is marked sleeping; otherwise a non-cancelable dialog whose OK
     * finishes the screen.
     */
    private void showSetParamFailDialog() {
        if (isSleepDevice){
            return ;
        }
        LinkCustomAlertDialog Dialog = new LinkCustomAlertDialog.Builder(LinkMirrorFlipActivity.this).setTitle("").setMessage(getString(R.string.link_setting_set_param_fail)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).create();

        Dialog.setCancelable(false);
        Dialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Teardown order: log out, unregister the Monitor, close the stream, drop the stream
        // listener, then clear the broken-data callback so it no longer posts to this activity.
        terminateConnection(true, TERMINATE_TYPE_FAIL);

        unRegMonitor(mUid,0,mFlipMonitor);
        DevicesManage.getInstance().easyCamCloseStream(mUid);
        DevicesManage.getInstance().easyCamUnRegStreamListener();
        EasyCamApi.getInstance().setmOnCameraRecvDataBrokenCallBack(null);

        clearMonitor(mFlipMonitor);
        // Finishing with result 777 whenever the screen stops means it never resumes after its
        // connection has been torn down.
        if (!this.isFinishing()) {
            setResult(777);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void unRegMonitor(String mDID, int mChannel, Monitor monitor) {
        DevicesManage.getInstance().unregAVListener(mDID, mChannel, monitor);
    }
    /**
     * An empty DID and channel -1 detach the view from any device.
     */
    private void clearMonitor(Monitor monitor){
        monitor.setDID("");
        monitor.setMchannel(-1);
    }

    /**
     * Resizes the video container whenever the incoming frame size changes.
     */
    private class MyIEasyCamStreamListener implements IEasyCamStreamListener{
        /**
         * width+height of the last frame seen; a change in this sum triggers a relayout.
         */
        private int sum = 0;

        @Override
        public void callback(int handle, byte[] data, int len, int playload, long timestamp, int seq, final int width, final int height, int wifiQuality, int ivpType, int ivpRectNum, IVPRect[] ivpRects, String uid, int pbSessionNo, boolean pbEnd) {
            // Payloads that PlayLoadUtils does not class as video are ignored.
            if (!PlayLoadUtils.isVideoPlayLoad(playload)) {
                return;
            }
            if(sum != width+height) {
                sum = width+height;
                // Layout changes must happen on the UI thread, so the resize is posted there.
                LinkMirrorFlipActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WindowManager wm = LinkMirrorFlipActivity.this.getWindowManager();
                        DisplayMetrics metrics = new DisplayMetrics();
                        wm.getDefaultDisplay().getMetrics(metrics);
                        int screenWidth = metrics.widthPixels;
                        LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) mFLVideoLayout.getLayoutParams();
                        // -1 is MATCH_PARENT. The height scales the screen width by the frame's
                        // aspect ratio, multiplying before dividing: a 1080 px screen and a
                        // 1280x720 frame give 1080*720/1280 = 607 (integer division).
                        layoutparams.width = -1;
                        layoutparams.height = screenWidth * height/width;
                        layoutparams.gravity = Gravity.CENTER;
                        LinkMirrorFlipActivity.this.mFLVideoLayout.setLayoutParams(layoutparams);
                    }
                });
            }
        }

    }

    /**
     * Keeps the uid and password so retry can start the same connection again. start passes fixed
     * SDK arguments, the broadcast address from BroastAddr, and the 30 s timeout.
     */
    private class EasyCamPeerConnector extends ECPeerConnector {
        /**
         * In milliseconds (30 s).
         */
        final static int CONNECT_TIMEOUT = 30 * 1000;
        private String mUid;
        private String mPassword;

        public int start(String uid,String password) {
            Log.d("LinkBell", "Start connect to peer:" + uid);
            mUid = uid;
            mPassword = password;
            return super.start(7, uid, password, BroastAddr.getAddr(LinkMirrorFlipActivity.this), CONNECT_TIMEOUT, 1, 0);
        }

        public int retry() {
            return start(mUid, mPassword);
        }

        /**
         * Shows the loading dialog while connecting; cancelling it at this stage finishes the
         * screen.
         */
        @Override
        protected void onPreparedConnection(int handle, String uuid) {
            if (!LinkMirrorFlipActivity.this.isFinishing()) {
                mLoadingDialog.setCancelable(true);
                mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                mLoadingDialog.toShow();
            }
        }

        /**
         * Results whose handle differs from mhandle belong to an abandoned attempt and are only
         * logged. On success the stream listener is registered, then the stream is opened for this
         * connector's own mUid, which shadows the activity's field of the same name. Any non-zero
         * errorCode goes to onConnectFail.
         */
        @Override
        protected void onConnectResult(int handle, String uuid, int index, int type, int upTime, int errorCode) {
            if (!LinkMirrorFlipActivity.this.isFinishing()) {
                mLoadingDialog.toDismiss();
                if (mhandle != handle) {
                    Log.d("LinkBell", "Ignore old connect result");
                    return;
                }
                if (errorCode == 0) {
                    Log.e("tanyi", "onConnectResult " + errorCode);
                    mhandle = handle;
                    DevicesManage.getInstance().easyCamRegStreamListener(myIEasyCamStreamListener);
                    DevicesManage.getInstance().easyCamOpenStream(mhandle, mUid, 1, 0);

                } else {
                    onConnectFail(errorCode, uuid);
                }
            }
        }

        /**
         * A user cancel finishes the screen; a timeout is reported as error -1.
         */
        @Override
        protected void onConnectCancelled(String uuid, boolean byTimeout) {
            if (!LinkMirrorFlipActivity.this.isFinishing()) {
                mLoadingDialog.toDismiss();
            }
            if (!byTimeout) {
                finish();
            } else {
                onConnectFail(-1, uuid);
            }
        }
    }

    /**
     * Success dismisses the loading dialog and shows a toast; failure dismisses it and shows the
     * failure dialog. Both do nothing once the activity is finishing.
     */
    private class EasyCamMirrorVideoCommand extends ECMirrorVideoCommand {
        EasyCamMirrorVideoCommand(int handle, ECVideoMirrorFlipParam param) {
            super(handle, param);
        }

        @Override
        protected void onCommandSuccess(ECMirrorVideoCommand cmd, ECVideoMirrorFlipParam param) {
            if (!LinkMirrorFlipActivity.this.isFinishing()) {
                mLoadingDialog.toDismiss();
                ToastUtil.showToast(LinkMirrorFlipActivity.this, getString(R.string.ptz_set_success));
            }
        }


        @Override
        protected void onCommandFail(int errorCode) {
            if (!LinkMirrorFlipActivity.this.isFinishing()) {
                mLoadingDialog.toDismiss();
                showSetParamFailDialog();
            }
        }
    }

    /**
     * Same handling as the mirror command, for the flip command.
     */
    private class EasyCamFlipVideoCommand extends ECFlipVideoCommand {
        EasyCamFlipVideoCommand(int handle, ECVideoMirrorFlipParam param) {
            super(handle, param);
        }

        @Override
        protected void onCommandSuccess(ECFlipVideoCommand cmd, ECVideoMirrorFlipParam param) {
            if (!LinkMirrorFlipActivity.this.isFinishing()) {
                mLoadingDialog.toDismiss();
                ToastUtil.showToast(LinkMirrorFlipActivity.this, getString(R.string.ptz_set_success));
            }
        }


        @Override
        protected void onCommandFail(int errorCode) {
            if (!LinkMirrorFlipActivity.this.isFinishing()) {
                mLoadingDialog.toDismiss();
                showSetParamFailDialog();
            }
        }
    }

    /**
     * Holds the handle given at creation, so the later reset of mhandle to -1 does not change
     * which connection is logged out.
     */
    private class ECTerminateTask extends AsyncTask<Integer, Void, Void> {
        private int mType = 0;
        private int mLocalHandle;

        private ECTerminateTask(int handle) {
            mLocalHandle = handle;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * integers[0] is the terminate type passed to executeOnExecutor. The logOut result is only
         * logged.
         */
        @Override
        protected Void doInBackground(Integer... integers) {
            mType = integers[0];

            Log.d("LinkBell", "start logout, handle:" + mLocalHandle);
            int result = EasyCamApi.getInstance().logOut(mLocalHandle);
            Log.d("LinkBell", "logout complete, return = " + result + ", handle = " + mLocalHandle);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }

    /**
     * Static and holding only a weak reference, so messages still queued do not keep a destroyed
     * activity alive.
     */
    private static class MyHandler extends Handler{
        private WeakReference<LinkMirrorFlipActivity> reference;
        MyHandler(LinkMirrorFlipActivity devSettingActivity){
            reference = new WeakReference<>(devSettingActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Forwards every message to the activity's handleMsg.
            reference.get().handleMsg(msg);
        }
    }


}
