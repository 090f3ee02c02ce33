/*
 * Shows a camera device's SD card capacity and lets the user format the card over a peer
 * connection. onResume opens a connection with the did and password from the intent. A successful
 * connect result sends a device-info command, and its reply either fills the usage ring and text
 * views or shows a dialog for a missing or badly formatted card. The format button sends a format
 * command on the same handle, and its reply refreshes the same views. mhandle is the shared
 * session state, and terminateConnection logs it out in the background and resets it to -1.
 */
package com.velleno.p6slite.linkwill.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.rallaria.easycamsdk.EasyCamApi;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.linkwill.easycam.ECCommander;
import com.velleno.p6slite.linkwill.easycam.ECDevInfoGetCommand;
import com.velleno.p6slite.linkwill.easycam.ECPeerConnector;
import com.velleno.p6slite.linkwill.easycam.ECSdFormatCommand;
import com.velleno.p6slite.linkwill.model.ECDevInfoParam;
import com.velleno.p6slite.linkwill.model.ECSdFormatParam;
import com.velleno.p6slite.linkwill.utils.BroastAddr;
import com.velleno.p6slite.linkwill.widget.LinkCircleProgressView;
import com.velleno.p6slite.linkwill.widget.LinkCustomAlertDialog;
import com.velleno.p6slite.linkwill.widget.LinkLoadingDialog;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.Locale;
import java.util.concurrent.Executors;

public class LinkSdCardActivity extends BaseActivity {
    private static final String TAG = "LinkBell";

    private TextView mTxSdDescribe;
    private TextView mTxSdUsed;
    private TextView mTxSdAll;
    private String did;
    private String password;
    private LinkCircleProgressView mCirClerProgressView;
    private Button mBtnForMat;

    /**
     * -1 means there is no live session. start and retry set it, onConnectResult compares against
     * it to drop results from older attempts, and terminateConnection puts it back to -1.
     */
    private int mhandle = -1;

    private LinkLoadingDialog mLoadingDialog;


    private EasyCamPeerConnector peerConnector;

    private boolean isSleepDevice = false; //是否为电量型设备，为true时不再弹出错误dialog


    @Override
    public void setUpView (){
        setCommonTitle(getString(R.string.link_doorbell_setting_sd_card));


        mCirClerProgressView = findViewById(R.id.link_sdcard_CircleProgressView);
        mTxSdDescribe = findViewById(R.id.tx_sdcard_describe);
        mTxSdUsed = findViewById(R.id.tx_link_sdcard_used);
        mTxSdAll = findViewById(R.id.tx_link_sdcard_All);
        mBtnForMat = findViewById(R.id.btn_format_sdcard);

        // Both extras are passed unchanged to the connector on the first start, and the connector
        // keeps them for every retry.
        did = getIntent().getStringExtra("did");
        password = getIntent().getStringExtra("password");

        // It starts non-cancelable; onPreparedConnection later makes it cancelable so the user can
        // back out of a slow connect.
        mLoadingDialog = new LinkLoadingDialog.Builder(LinkSdCardActivity.this).setCancelable(false).create();
        peerConnector = new EasyCamPeerConnector();


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Connects only when no handle is held and no attempt is in progress, so a second resume
        // (for example after a dialog) does not open a parallel session.
        if (mhandle < 0 && !peerConnector.isConnecting()) {
            mhandle = peerConnector.start(did, password);
        }


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_link_sdcard_layout;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Logs out on every stop. If the activity is not already finishing, it then sets result
        // 777 and finishes, so this screen never stays alive in the background with a dead handle.
        terminateConnection(true, TERMINATE_TYPE_FAIL);

        // Unregistered so the EasyCamApi singleton no longer holds a listener that calls into this
        // stopped activity.
        EasyCamApi.getInstance().setmOnCameraRecvDataBrokenCallBack(null);

        if (!isFinishing()) {
            setResult(777);
            finish();
        }
    }

    @Override
    public void setUpListeners() {

        mBtnForMat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFormatDialog();
            }
        });


        // Registered on the EasyCamApi singleton. The handle, command id and length arguments are
        // not used; any call means the device cannot serve data.
        EasyCamApi.getInstance().setmOnCameraRecvDataBrokenCallBack(new EasyCamApi.OnCameraRecvDataBrokenCallBack() {
            @Override
            public void recvDataBroken(int handle, int commandId, int length) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The worker thread does nothing but post to the UI thread, where the flag
                        // and the dialog are touched.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Set before the dialog so that any later showSdCardNotDialog call
                                // returns early instead of stacking a second error dialog.
                                isSleepDevice = true;
                                showSleepErrorDialog();
                            }
                        });
                    }
                }).start();

            }
        });


    }


    /**
     * 电量型设备不可操作  弹窗提示
     */
    private void showSleepErrorDialog(){

        // The only button also dismisses the loading dialog, because a pending command may never
        // answer, and then closes the screen.
        LinkCustomAlertDialog dialog = new LinkCustomAlertDialog.Builder(LinkSdCardActivity.this)
                .setTitle("")
                .setMessage(getString(R.string.link_recv_data_broken_msg))
                .setPositiveButton(R.string.ok,new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {

                        dialog.dismiss();
                        mLoadingDialog.toDismiss();
                        finish();
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * SD卡 未格式化弹窗提示
     */
    private void showSdCardTypeErrorDialog() {

        // Callbacks can arrive after finish(), and showing a dialog on a finishing activity must
        // be avoided.
        if(isFinishing())
            return;
        LinkCustomAlertDialog.Builder builder = new LinkCustomAlertDialog.Builder(LinkSdCardActivity.this);
        builder.setTitle(R.string.tips_title);
        builder.setMessage(getString(R.string.link_tf_format_err_title));
        builder.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setPositiveButton(getString(R.string.sdcard_set_format), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Leads into the same confirmation dialog as the format button, so formatting
                // still needs a second explicit confirmation.
                showFormatDialog();

            }
        });
        LinkCustomAlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    /**
     * SD不存在提示
     */
    private void showSdCardNotDialog(String message) {

        if(isFinishing())
            return;

        // Suppressed for sleep devices because showSleepErrorDialog already tells the user and
        // closes the screen.
        if(isSleepDevice)
            return;

        LinkCustomAlertDialog.Builder builder = new LinkCustomAlertDialog.Builder(LinkSdCardActivity.this);
        builder.setMessage(message);
        builder.setNegativeButton(getString(R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        LinkCustomAlertDialog alertDialog = builder.create();
        // The message view is looked up by id in the created dialog and restyled to 16 and black
        // before it is shown.
        TextView textView = (TextView) alertDialog.findViewById(R.id.message);
        textView.setTextSize(16);
        textView.setTextColor(Color.BLACK);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * 格式化sdcard AlertDialog
     */
    private void showFormatDialog() {
        // Uses a custom inflated layout instead of the builder's own buttons, so the start and
        // cancel clicks are wired by hand below.
        AlertDialog.Builder builder = new AlertDialog.Builder(LinkSdCardActivity.this, R.style.LinkFormatAlertDialogStyle);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_link_format_sd_card_layou, null);

        Button btnStart = (Button) layout.findViewById(R.id.btn_format_start);
        Button btnCancel = (Button) layout.findViewById(R.id.btn_format_cancel);
        builder.setView(layout);
        final AlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        // The window size is changed after show() and set to 70% of the screen width. For example,
        // a 1080-pixel-wide display gives 1080 * 7 / 10 = 756 pixels.
        WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        params.width = dm.widthPixels * 7 / 10;
        dlg.getWindow().setAttributes(params);

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // The loading dialog stays up until the format command's success or fail callback
                // dismisses it.
                mLoadingDialog.toShow();

                ToastUtil.showToast(LinkSdCardActivity.this, getString(R.string.link_connecting_step_1));
                // Sent on whatever handle is current. The empty ECSdFormatParam is the request,
                // and the reply arrives in onCommandSuccess as a filled param.
                EasyCamSdFormatCommand cmd = new EasyCamSdFormatCommand(mhandle, new ECSdFormatParam());
                ECCommander.getInstance().send(cmd);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }


    private void onConnectFail(int errCode, final String uid) {
        Log.d(TAG, "Connect fail:" + errCode);

        // The session is torn down first, so mhandle is -1 when the user taps retry and retry gets
        // a fresh handle.
        terminateConnection(true, TERMINATE_TYPE_FAIL);

        String message = getString(R.string.device_connect_failed);
        String ok = getString(R.string.reTry);
        // -1 is a timeout (onConnectCancelled also passes it on timeout), -2 a wrong password and
        // -3 too many connections. For -2 and -3 the retry label is set to null. Any other code
        // keeps the generic message with a retry label.
        switch (errCode) {
            case -1:
                message = getString(R.string.request_timeout);
                break;
            case -2:
                message = getString(R.string.tips_wifi_wrongpassword);
                ok = null;
                break;
            case -3:
                message = getString(R.string.connstus_connection_too_many);
                ok = null;
                break;
        }

        if (isFinishing())
            return;
        LinkCustomAlertDialog dialog = new LinkCustomAlertDialog.Builder(LinkSdCardActivity.this)
                .setTitle(R.string.link_dialog_Unfortunately)
                .setMessage(message)
                .setNegativeButton(R.string.cancel,new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setPositiveButton(ok,new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();
                        // The new handle is stored so that the result of this attempt passes the
                        // mhandle check in onConnectResult.
                        mhandle = peerConnector.retry();
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Passed as the AsyncTask parameter to ECTerminateTask, which stores it in mType.
     */
    private static final int TERMINATE_TYPE_FAIL = 2;

    /**
     * Logs out one session off the UI thread. The handle is captured at construction, so later
     * changes to mhandle do not change which session is closed.
     */
    private class ECTerminateTask extends AsyncTask<Integer, Void, Void> {
        private int mType = 0;
        private int mLocalHandle;

        private ECTerminateTask (int handle) {
            super();

            mLocalHandle = handle;
        }

        @Override
        protected void onPreExecute () {
        }

        @Override
        protected Void doInBackground (Integer... params) {
            mType = params[0];

            Log.d(TAG, "start logout, handle:" + mLocalHandle);
            int ret = EasyCamApi.getInstance().logOut(mLocalHandle);

            Log.d(TAG, "logout complete, return = " + ret + ", handle = " + mLocalHandle);

            return null;
        }

        @Override
        protected void onPostExecute (Void result) {

        }
    }

    /**
     * The handle is copied into the task before mhandle is reset. Synchronized so that two callers
     * cannot both read the same handle and both hand it to separate tasks.
     */
    private synchronized void terminateConnection (boolean userTerminate, int type) {
        // Runs on a newly created cached thread pool, not on the default serial AsyncTask
        // executor.
        new ECTerminateTask(mhandle).executeOnExecutor(Executors.newCachedThreadPool(), type);

        mhandle = -1;
    }


    private class EasyCamPeerConnector extends ECPeerConnector {
        /**
         * Passed to super.start as its timeout argument.
         */
        static final int CONNECT_TIMEOUT = 30000;

        private String mUid;
        private String mPassword;

        /**
         * Remembers the uid and password for retry() and returns the handle that super.start
         * produces, which callers store in mhandle.
         */
        public int start (String uid, String password) {
            Log.d(TAG, "Start connect to peer:" + uid);

            mUid = uid;
            mPassword = password;
            // The broadcast address comes from BroastAddr for this context. The numeric arguments
            // are passed as they stand.
            return super.start(7, uid, password, BroastAddr.getAddr(LinkSdCardActivity.this),
                    CONNECT_TIMEOUT, 0, 0);
        }

        public int retry () {
            return start(mUid, mPassword);
        }

        @Override
        protected void onPreparedConnection (int handle, String uid) {

            // Once the connection is prepared, the loading dialog becomes cancelable, and
            // cancelling it closes the screen.
            if (isFinishing())
                return;

            mLoadingDialog.setCancelable(true);
            mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            mLoadingDialog.toShow();

        }

        @Override
        protected void onConnectResult (int handle, String uid, int notificationToken, int isCharging, int batPercent, int errCode) {
            if (isFinishing())
                return;

            // Drops results from superseded attempts. For example, if the first attempt returned
            // handle 5 and a retry returned 6, a late result for 5 is ignored and only the loading
            // dialog is dismissed.
            if (mhandle != handle) {
                mLoadingDialog.toDismiss();
                Log.d(TAG, "Ignore old connect result");

                return;
            }

            if (errCode == 0) {
                Log.e("tanyi","onConnectResult "+errCode);
                mhandle = handle;

                ECDevInfoParam param = new ECDevInfoParam();
                EasyDevInfoGetCommand cmd = new EasyDevInfoGetCommand(mhandle, param);
                // A negative return means the command was not sent, so no reply will come. Only
                // the loading dialog is dismissed, and no error dialog is shown.
                if (ECCommander.getInstance().send(cmd) < 0) {
                    mLoadingDialog.toDismiss();
                }
            } else {
                mLoadingDialog.toDismiss();
                onConnectFail(errCode, uid);
            }
        }

        @Override
        protected void onConnectCancelled (String uid, boolean timeout) {
            if (!isFinishing())
                mLoadingDialog.toDismiss();

            // A cancel that is not a timeout closes the screen. A timeout goes through the same
            // path as connect error -1.
            if (!timeout)
                finish();
            else
                onConnectFail(-1, uid);
        }
    }

    private class EasyDevInfoGetCommand extends ECDevInfoGetCommand {
        public EasyDevInfoGetCommand (int handle, ECDevInfoParam param) {
            super(handle, param);
        }

        @Override
        protected void onCommandSuccess (ECDevInfoGetCommand command, ECDevInfoParam param) {
            super.onCommandSuccess(command, param);

            if (!isFinishing()) {
                toGetSdTotal(param);
            }
        }

        @Override
        protected void onCommandFail (int errCode) {
            super.onCommandFail(errCode);

            if (!isFinishing() ){
                mLoadingDialog.toDismiss();

                // A failed info request reuses the missing-card dialog, whose only button closes
                // the screen. Sleep devices return early there.
                showSdCardNotDialog(getString(R.string.link_doorbell_setting_get_param_fail));
            }




        }
    }

    private class EasyCamSdFormatCommand extends ECSdFormatCommand {

        EasyCamSdFormatCommand (int handle, ECSdFormatParam param) {
            super(handle, param);
        }

        @Override
        protected void onCommandSuccess (ECSdFormatCommand command, ECSdFormatParam param) {
            if (isFinishing())
                return;

            mLoadingDialog.toDismiss();

            if (param.getFormatRet() == ECSdFormatParam.SD_FORMAT_RESULT_SUCCESS) {
                ToastUtil.showToast(LinkSdCardActivity.this, getString(R.string.tips_format_sdcard_success));

                int SdAll = param.getSdTotalMB();
                String all;
                // Sizes from 1024 MB upward are shown in G with one decimal. For example, 30000 MB
                // gives 30000 / 1024 ≈ 29.3, shown as "/29.3G". 512 gives "/512M".
                if (SdAll >= 1024){
                    float v = (float) SdAll / 1024;
                    all = String.format(Locale.getDefault(), "/%.1fG", v);
                }
                else {
                    all = String.format(Locale.getDefault(), "/%sM", SdAll);
                }
                // Used space is total minus free. For example, total 30000 and free 20000 gives
                // 10000 MB, which is shown as "9.8G".
                int used = param.getSdTotalMB() - param.getSdFreeMB();
                String use;
                if (used >= 1024){
                    use = String.format(Locale.getDefault(), "%.1fG", used / (float) 1024);
                }
                else {
                    use = String.format(Locale.getDefault(), "%sM", used);
                }

                mTxSdUsed.setText(use);
                mTxSdAll.setText(all);
                // The percentage is truncated to an int. For example, 10000 * 100 / 30000 = 33.3,
                // which becomes 33.
                int used_f = (int) (used * 100f / param.getSdTotalMB());
                // The ring's max and progress are both in MB, so its fill matches the percentage
                // label.
                mCirClerProgressView.setMax(SdAll);
                mCirClerProgressView.setLabelText(used_f + "%");
                mCirClerProgressView.setProgress(used);

                // Drops the leading slash so the total string can be reused in the description.
                String Sdtotal = all.replace("/", "");
                mTxSdDescribe.setText(getString(R.string.link_tf_card_total_memery) + Sdtotal);


            } else {
                ToastUtil.showToast(LinkSdCardActivity.this, getString(R.string.tips_format_sdcard_failed));
            }
        }

        @Override
        protected void onCommandFail (int errCode) {
            if (isFinishing())
                return;

            mLoadingDialog.toDismiss();
            ToastUtil.showToast(LinkSdCardActivity.this, getString(R.string.tips_format_sdcard_failed));
        }
    }

    private boolean isDeviceG3F(ECDevInfoParam param) {
        // Returns false for a null param, a null version bean or an empty board id. Otherwise the
        // id is trimmed and compared to DEVICE_BOARD_ID_G3F case-insensitively.
        if (param == null || param.getP6sVerBean() == null || TextUtils.isEmpty(param.getP6sVerBean().getBoardId()))
            return false;
        String boardId = param.getP6sVerBean().getBoardId().trim();
        return boardId.equalsIgnoreCase(DEVICE_BOARD_ID_G3F);
    }

    private static final String DEVICE_BOARD_ID_G3F = "0x330B";

    private void showG3FSDCardInfo(ECDevInfoParam param) {
        // This device type shows only the used percentage. The total and description views are
        // hidden.
        mTxSdDescribe.setVisibility(View.GONE);
        mTxSdAll.setVisibility(View.GONE);

        int used = param.getSdTotalMB() - param.getSdFreeMB();
        int used_f = (int) (used * 100f / param.getSdTotalMB());
        mTxSdUsed.setText(mContext.getString(R.string.dev_memory_card_used) + used_f + "%");
        mCirClerProgressView.setMax(param.getSdTotalMB());
        mCirClerProgressView.setLabelText(used_f + "%");
        mCirClerProgressView.setProgress(used);
    }

    private void toGetSdTotal(ECDevInfoParam param) {
        // The checks run in a fixed order: no card, then format error, then the board-specific
        // view, then the full size display. Each earlier branch returns before the later ones run.
        mLoadingDialog.toDismiss();

        String Sdtotal;
        mTxSdDescribe.setVisibility(View.VISIBLE);
        //未插sd卡
        if (param.getSdTotalMB() < 0 && param.getSdFreeMB() < 0) {
            // The card counts as absent only when both total and free are negative.
            mTxSdDescribe.setText(getString(R.string.link_not_sdcard_content));

            //进度归0
            mCirClerProgressView.setLabelText("0");
            mCirClerProgressView.setProgress(0);

            //禁用格式化
            mBtnForMat.setEnabled(false);
            // An alpha of 100 out of 255 dims the disabled button visibly.
            mBtnForMat.getBackground().setAlpha(100);

            showSdCardNotDialog(getString(R.string.link_remote_video_playback_fail_tf_not_exist));

            return;
        }

        //sd卡格式错误
        if (param.getSdCardFormatErr() == 1) {
            // Returns without filling the size views, so they keep their layout defaults while the
            // user decides whether to format.
            showSdCardTypeErrorDialog();
            return;
        }
        //G3F
        if (isDeviceG3F(param)) {
            // Handled before the generic sizes, and the hidden views stay hidden for this screen's
            // lifetime.
            showG3FSDCardInfo(param);
            return;
        }

        String all;
        if (param.getSdTotalMB() >= 1024){
            float v = (float) param.getSdTotalMB() / 1024;
            all = String.format(Locale.getDefault(), "/%.1fG", v);
        }
        else {
            all = String.format(Locale.getDefault(), "/%sM", param.getSdTotalMB());
        }
        mTxSdAll.setText(all);
        int used = param.getSdTotalMB() - param.getSdFreeMB();
        String use;
        if (used >= 1024){
            use = String.format(Locale.getDefault(), "%.1fG", used / (float) 1024);
        }
        else {
            use = String.format(Locale.getDefault(), "%sM", used);
        }
        mTxSdUsed.setText(use);
        // Same truncation as in the format reply. For example, used 2048 of total 8192 gives 25.
        int used_f = (int) (used * 100f / param.getSdTotalMB());
        mCirClerProgressView.setMax(param.getSdTotalMB());
        mCirClerProgressView.setLabelText(used_f + "%");
        mCirClerProgressView.setProgress(used);

        Sdtotal = all.replace("/", "");
        mTxSdDescribe.setText(getString(R.string.link_tf_card_total_memery) + Sdtotal);

    }

    @Override
    protected void onDestroy() {

        // Cleared again here in case onStop did not run after setUpListeners registered it.
        EasyCamApi.getInstance().setmOnCameraRecvDataBrokenCallBack(null);


        super.onDestroy();
    }
}
