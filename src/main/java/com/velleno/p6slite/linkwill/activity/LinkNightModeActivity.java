/*
 * Connects to a camera peer and lets the user read and change two settings: a dual-LED mode chosen
 * from a three-item list, and a fill-light mode chosen from three clickable rows. setUpListeners
 * starts the connection and stores its handle in mhandle. Once onConnectResult arrives for that
 * handle, two get commands are sent, and their callbacks fill the list and highlight one row. Save
 * sends a set command for each setting, and all command and connection callbacks share the single
 * loading dialog. onStop logs out on a background task, and that task always finishes the
 * activity.
 */
package com.velleno.p6slite.linkwill.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallaria.easycamsdk.EasyCamApi;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.linkwill.adapter.LinkNightModeAdapter;
import com.velleno.p6slite.linkwill.easycam.ECCommander;
import com.velleno.p6slite.linkwill.easycam.ECGetDualLedModeCommand;
import com.velleno.p6slite.linkwill.easycam.ECGetLedFillLightSettingCommand;
import com.velleno.p6slite.linkwill.easycam.ECPeerConnector;
import com.velleno.p6slite.linkwill.easycam.ECSetDualLedModeCommand;
import com.velleno.p6slite.linkwill.easycam.ECSetLedFillLightSettingCommand;
import com.velleno.p6slite.linkwill.model.ECDualLedModeParam;
import com.velleno.p6slite.linkwill.model.ECLedFillLightParam;
import com.velleno.p6slite.linkwill.utils.BroastAddr;
import com.velleno.p6slite.linkwill.widget.LinkCustomAlertDialog;
import com.velleno.p6slite.linkwill.widget.LinkLoadingDialog;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class LinkNightModeActivity extends BaseActivity {

    private String did;
    private String password;
    private String mUid = "";
    private String mPassword = "admin";
    /**
     * Handle of the current peer connection, or -1 when there is none; it is assigned by start and
     * retry, reset by terminateConnection, and compared in onConnectResult so results for an older
     * handle are ignored.
     */
    private int mhandle = -1;


    /**
     * Passed to ECTerminateTask, which only stores it in mType.
     */
    private static final int TERMINATE_TYPE_FAIL = -2;

    /**
     * Mode values shared by the fill-light param's mode and the switch in toShowModeImage; rows
     * set them and the device reports them.
     */
    private static final int NIGHT_VISION_MODE_AUTO = 0;
    private static final int NIGHT_VISION_MODE_FORCE_DAY = 1;
    private static final int NIGHT_VISION_MODE_FORCE_NIGHT = 2;
    private int  mLightMode;
    private RecyclerView rvIrCutMode;
    private View btnSave;
    private LinkNightModeAdapter mAdapter;
    /**
     * Dual-LED mode index sent on save, mapped from item tags: intelligent 0, initiative 1, color
     * 2. The list shows the items in the order intelligent, color, initiative, so a click on the
     * second item gives mPosition 2, not 1. Value 1 is the only one that shows linerRedSet.
     */
    private int mPosition = 0;
    private EasyCamPeerConnector peerConnector;



    private LinearLayout linerRedSet;

    private RelativeLayout mAutolayout;
    private RelativeLayout mCloseLayout;
    private RelativeLayout mOpenLayout;

    private ImageView mAutoImage;
    private ImageView mCloseImage;
    private ImageView mOpenImage;

    private LinkLoadingDialog mLoadingDialog;

    private boolean isSleepDevice = false;

    private TextView txTitleAuto;
    private TextView txTitleAutoDc;
    private TextView txTitleClose;
    private TextView txTitleCloseDc;
    private TextView txTitleOpen;
    private TextView txTitleOpenDc;


    /**
     * Fill-light settings edited by the three rows; it is replaced by the object the get command
     * returns on success and sent as-is on save.
     */
    private ECLedFillLightParam mLedFillLightParam;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_aiot_ircut_setting;


    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.config_ircut_night_model);
        rvIrCutMode = findViewById(R.id.ircut_mode_recycler_view);
        btnSave = findViewById(R.id.save);
        linerRedSet = (LinearLayout) findViewById(R.id.liner_red_set);
        mAutolayout = (RelativeLayout) findViewById(R.id.rl_link_red_led_auto);
        mCloseLayout = (RelativeLayout) findViewById(R.id.rl_link_red_led_close);
        mOpenLayout = (RelativeLayout) findViewById(R.id.rl_link_red_led_open);
        mAutoImage = (ImageView) findViewById(R.id.iv_link_red_led_auto_icon);
        mCloseImage = (ImageView) findViewById(R.id.iv_link_red_led_close_icon);
        mOpenImage = (ImageView) findViewById(R.id.iv_link_red_led_open_icon);
        txTitleAuto = (TextView) findViewById(R.id.tx_red_led_auto);
        txTitleAutoDc = (TextView) findViewById(R.id.tx_red_led_auto_dc);
        txTitleClose = (TextView) findViewById(R.id.tx_red_led_close);
        txTitleCloseDc = (TextView) findViewById(R.id.tx_red_led_close_dc);
        txTitleOpen = (TextView) findViewById(R.id.tx_red_led_open);
        txTitleOpenDc = (TextView) findViewById(R.id.tx_red_led_open_dc);

    }

    @Override
    public void setUpListeners() {
        mUid = getIntent().getStringExtra("did");
        mPassword = getIntent().getStringExtra("password");
        rvIrCutMode.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // Starts with no data; initIrCutMode supplies the items.
        mAdapter = new LinkNightModeAdapter(this,null);
        rvIrCutMode.setAdapter(mAdapter);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the loading dialog, building one only if it is missing; the set-command
                // callbacks dismiss it.
                if (mLoadingDialog == null) {
                    mLoadingDialog = new LinkLoadingDialog.Builder(LinkNightModeActivity
                            .this).setCancelable(false).create();
                }
                mLoadingDialog.show();
                onSave();
            }
        });

        mLoadingDialog = new LinkLoadingDialog.Builder(this).setCancelable(false).create();
        peerConnector = new EasyCamPeerConnector();
        // The returned handle identifies this connection to every command below and to the logout
        // in terminateConnection.
        mhandle = peerConnector.start(mUid, mPassword);
        mLedFillLightParam = new ECLedFillLightParam();


        // Builds the list with nothing checked until the device reports its mode; mPosition is
        // still 0 here, so linerRedSet is hidden.
        initIrCutMode(false, false, false);

        // Registered on the shared EasyCamApi instance; on a broken data stream the error dialog
        // is posted to the UI thread, and its OK button closes this screen.
        EasyCamApi.getInstance().setmOnCameraRecvDataBrokenCallBack(new EasyCamApi.OnCameraRecvDataBrokenCallBack() {
            @Override
            public void recvDataBroken(int handle, int subhandle, int error) {


                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showSleepErrorDialog(getString(R.string.link_recv_data_broken_msg));
                            }
                        });
                    }
                }).start();

            }
        });

        mAutolayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row clicks only change the local param and the highlight; nothing reaches the
                // device until save.
                mLedFillLightParam.setmMode(NIGHT_VISION_MODE_AUTO);
                toShowModeImage(NIGHT_VISION_MODE_AUTO);
            }
        });
        mCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLedFillLightParam.setmMode(NIGHT_VISION_MODE_FORCE_DAY);
                toShowModeImage(NIGHT_VISION_MODE_FORCE_DAY);
            }
        });
        mOpenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLedFillLightParam.setmMode(NIGHT_VISION_MODE_FORCE_NIGHT);
                toShowModeImage(NIGHT_VISION_MODE_FORCE_NIGHT);
            }
        });
    }

    /**
     * Sends the fill-light settings on the current handle; EasyCamSetLedFillLightSettingCommand
     * handles the reply, dismissing the dialog and re-highlighting on success or showing the
     * failure dialog.
     */
    void setRedLedParam(ECLedFillLightParam eLedFillLightParam) {

        mLoadingDialog.toShow();
        EasyCamSetLedFillLightSettingCommand ecSetLedFillLightSettingCommand;
        ecSetLedFillLightSettingCommand = new EasyCamSetLedFillLightSettingCommand(mhandle, eLedFillLightParam);
        ECCommander.getInstance().send(ecSetLedFillLightSettingCommand);

    }


    /**
     * Rebuilds the three items with the given checked flags, then sets linerRedSet visibility from
     * the current mPosition. The click listener is registered again on each call. A tag outside
     * the three cases leaves mPosition unchanged.
     */
    private void initIrCutMode(boolean isAuto, boolean isOn, boolean isOff) {
        if(mPosition == 1){
            linerRedSet.setVisibility(View.VISIBLE);
        }else {
            linerRedSet.setVisibility(View.GONE);
        }
        List<LinkNightModeAdapter.IrCutItem> dataList = new ArrayList<>();
        dataList.add(new LinkNightModeAdapter.IrCutItem(getString(R.string.config_ircut_night_intelligence),
                getString(R.string.ir_cut_intelligent_mode_prompt), "intelligent", isAuto));
        dataList.add(new LinkNightModeAdapter.IrCutItem(getString(R.string.ir_cut_color_mode),
                getString(R.string.ir_cut_color_mode_prompt), "color", isOn));
        dataList.add(new LinkNightModeAdapter.IrCutItem(getString(R.string.ir_cut_normal_infrared_mode),
                getString(R.string.ir_cut_normal_infrared_mode_prompt), "initiative", isOff));
        mAdapter.setData(dataList);
        mAdapter.setOnItemClickListener(new LinkNightModeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String irCutMode) {
                LogUtils.e("rzk","position: "+position +", irCutMode: "+ irCutMode);
                switch (irCutMode){
                    case "intelligent":
                        mPosition = 0;
                        break;
                    case "initiative":
                        mPosition = 1;
                        break;
                    case "color":
                        mPosition = 2;
                        break;
                }

                if(mPosition == 1){
                    linerRedSet.setVisibility(View.VISIBLE);
                }else {
                    linerRedSet.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sends both set commands one after the other without waiting. Each reply dismisses the same
     * loading dialog, so the dialog can close when the first reply arrives.
     */
    private void onSave() {
        //保存数据
        //灯光设置
        setRedLedParam(mLedFillLightParam);

        ECDualLedModeParam param = new ECDualLedModeParam();
        // mPosition goes out unchanged, so the device gets the tag-mapped index, not the adapter
        // position.
        param.setMode(mPosition);

        EasySetDualLedModeCommand command = new EasySetDualLedModeCommand(mhandle, param);
        int ret = ECCommander.getInstance().send(command);
        Log.d("LinkBell", "EasySetDualLedModeCommand ret = " + ret);
    }

    /**
     * Runs whenever the screen stops, including going to the background. The termination task then
     * finishes the activity, so this screen does not outlive its connection.
     */
    @Override
    protected void onStop() {
        super.onStop();
        terminateConnection(true, TERMINATE_TYPE_FAIL);
    }


    /**
     * Keeps the last uid and password so retry can reconnect with the same credentials.
     */
    private class EasyCamPeerConnector extends ECPeerConnector {

        /**
         * Connect timeout in milliseconds, 30 000.
         */
        static final int CONNECT_TIMEOUT = 30 * 1000;


        private String mUid;
        private String mPassword;

        public int start(String uid, String password) {
            mUid = uid;
            mPassword = password;
            // Passes the local broadcast address and the timeout to the base connector; the result
            // becomes the connection handle.
            return super.start(7, uid, password, BroastAddr.getAddr(LinkNightModeActivity.this), CONNECT_TIMEOUT, 0, 0);
        }

        /**
         * Opens a new connection and returns its handle; the caller must store it in mhandle, or
         * the new result would be treated as stale.
         */
        public int retry() {
            return start(mUid, mPassword);
        }

        @Override
        protected void onPreparedConnection(int pHandle, String iotcId) {
            // While connecting, the loading dialog can be cancelled, and cancelling closes the
            // screen.
            if (!isFinishing()) {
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

        @Override
        protected void onConnectResult(int pHandle, String iotcId, int notificationToken, int isCharging, int batPercent, int errorCode) {
            if (!isFinishing()) {

                // A result whose handle differs from mhandle comes from an earlier attempt, for
                // example one replaced by retry. It only dismisses the dialog.
                if (mhandle != pHandle) {
                    mLoadingDialog.toDismiss();
                    Log.d("LinkBell", "Ignore old connect result");
                } else if (errorCode != 0) {

                    mLoadingDialog.toDismiss();
                    onConnectFail(errorCode, iotcId);
                } else {
                    Log.e("tanyi" ,"onConnectResult " + errorCode);

                    // On success the two reads are sent together. The dual-LED read gets a fresh
                    // param, and the fill-light read is given mLedFillLightParam.
                    EasyGetDualLedModeCommand ecGetDualLedModeCommand = new EasyGetDualLedModeCommand(mhandle, new ECDualLedModeParam());
                    int ret = ECCommander.getInstance().send(ecGetDualLedModeCommand);
                    EasyCamGetLedLightSettingCommand command = new EasyCamGetLedLightSettingCommand(mhandle, mLedFillLightParam);
                    ECCommander.getInstance().send(command);
                    Log.d("LinkBell", "EasyGetDualLedModeCommand ret = " + ret);

                }
            }
        }

        @Override
        protected void onConnectCancelled(String iotcId, boolean timeout) {
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
            }
            if (!timeout) {
                finish();
            } else {
                onConnectFail(-1, iotcId);
            }
        }
    }


    /**
     * Picks the message and whether retry is offered. For -3 and -2 the retry label becomes null,
     * which is then passed to setPositiveButton. -1 keeps retry with a timeout message, and any
     * other code gets the generic failure text with retry.
     */
    private void onConnectFail(int errorCode, final String iotcId) {
        Log.d("LinkBell", "Connect fail:" + errorCode);
        String tip = getString(R.string.device_connect_failed);
        String btnRetry = getString(R.string.reTry); //不一定每个都是
        switch (errorCode) {


            case -3:
                tip = getString(R.string.connstus_connection_too_many);
                btnRetry = null;
                break;

            case -2:
                tip = getString(R.string.tips_wifi_wrongpassword);
                btnRetry = null;
                break;

            case -1:
                tip = getString(R.string.request_timeout);
                break;

        }

        connectTimeOut(tip, btnRetry);
    }

    /**
     * Non-cancellable dialog. Cancel terminates the connection, which finishes the activity
     * through ECTerminateTask, and retry reconnects and stores the new handle.
     */
    private void connectTimeOut(String tip, String btnRetry) {
        if (!isFinishing()) {

            LinkCustomAlertDialog dialog = new LinkCustomAlertDialog.Builder(this)
                    .setTitle(R.string.link_dialog_Unfortunately)
                    .setMessage(tip)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            terminateConnection(true, TERMINATE_TYPE_FAIL);
                        }
                    })
                    .setPositiveButton(btnRetry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mhandle = peerConnector.retry();
                        }
                    })
                    .create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * The old handle is captured into the task before mhandle is reset to -1, so the logout
     * targets the connection that was open. Each call builds a new cached thread pool for its
     * task.
     */
    synchronized private void terminateConnection(boolean userTrigger, int type) {
        new ECTerminateTask(mhandle).executeOnExecutor(Executors.newCachedThreadPool(), type);
        mhandle = -1;
    }

    /**
     * Logs out the captured handle off the UI thread, then finishes the activity on the UI thread
     * once the logout returns.
     */
    private class ECTerminateTask extends AsyncTask<Integer, Void, Void> {
        private int mLocalHandle;
        private int mType = 0;

        private ECTerminateTask(int handle) {
            mLocalHandle = handle;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Integer... integers) {
            mType = integers[0];
            Log.d("LinkBell", "start logout, handle:" + mLocalHandle);
            // The logout result is only logged; finish happens whatever it returns.
            int ret = EasyCamApi.getInstance().logOut(mLocalHandle);
            Log.d("LinkBell", "logout complete, return = " + ret + ", handle = " + mLocalHandle);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finish();
        }
    }

    /**
     * Shared error dialog for a broken data stream and for dual-LED command failures. OK dismisses
     * the loading dialog and finishes, and nothing is shown once the activity is finishing.
     */
    private void showSleepErrorDialog(String title) {
        if (isFinishing()) {
            return;
        }
        LinkCustomAlertDialog dialog = new LinkCustomAlertDialog.Builder(this)
                .setTitle("")
                .setMessage(title)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LinkNightModeActivity.this.mLoadingDialog.toDismiss();
                        LinkNightModeActivity.this.finish();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Selects the title and description of exactly one row and shows only its icon. A value other
     * than 0, 1 or 2 leaves the current highlight unchanged.
     */
    private void toShowModeImage(int type){
        switch (type){
            case NIGHT_VISION_MODE_AUTO:
                txTitleAuto.setSelected(true);
                txTitleAutoDc.setSelected(true);
                txTitleClose.setSelected(false);
                txTitleCloseDc.setSelected(false);
                txTitleOpen.setSelected(false);
                txTitleOpenDc.setSelected(false);
                mAutoImage.setVisibility(View.VISIBLE);
                mCloseImage.setVisibility(View.INVISIBLE);
                mOpenImage.setVisibility(View.INVISIBLE);
                break;
            case NIGHT_VISION_MODE_FORCE_DAY:
                txTitleAuto.setSelected(false);
                txTitleAutoDc.setSelected(false);
                txTitleClose.setSelected(true);
                txTitleCloseDc.setSelected(true);
                txTitleOpen.setSelected(false);
                txTitleOpenDc.setSelected(false);
                mAutoImage.setVisibility(View.INVISIBLE);
                mCloseImage.setVisibility(View.VISIBLE);
                mOpenImage.setVisibility(View.INVISIBLE);
                break;
            case NIGHT_VISION_MODE_FORCE_NIGHT:
                txTitleAuto.setSelected(false);
                txTitleAutoDc.setSelected(false);
                txTitleClose.setSelected(false);
                txTitleCloseDc.setSelected(false);
                txTitleOpen.setSelected(true);
                txTitleOpenDc.setSelected(true);
                mAutoImage.setVisibility(View.INVISIBLE);
                mCloseImage.setVisibility(View.INVISIBLE);
                mOpenImage.setVisibility(View.VISIBLE);
                break;
        }
    }


    private class EasyGetDualLedModeCommand extends ECGetDualLedModeCommand {

        public EasyGetDualLedModeCommand(int handle, ECDualLedModeParam param) {
            super(handle, param);
        }

        /**
         * Maps the reported mode to checked flags: 0 checks intelligent, 2 checks color, and any
         * other value checks initiative. For example, mode 1 sets mPosition 1, checks the third
         * item and shows linerRedSet. Mode 5 also checks the third item, but mPosition stays 5, so
         * linerRedSet is hidden.
         */
        @Override
        protected void onCommandSuccess(ECGetDualLedModeCommand command, ECDualLedModeParam param) {
            super.onCommandSuccess(command, param);
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
            // A null param leaves the list as first built, with nothing checked.
            if (param != null) {
                mPosition = param.getMode();
                boolean isAuto = false;
                boolean isOn = false;
                boolean isOff = false;
                switch (mPosition) {
                    case 0:
                        isAuto = true;
                        break;
                    case 2:
                        isOn = true;
                        break;
                    default:
                        isOff = true;
                        break;
                }
                initIrCutMode(isAuto, isOn, isOff);
            }
        }

        @Override
        protected void onCommandFail(int error) {
            super.onCommandFail(error);
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }


            // A failed read ends the screen through the error dialog's OK button.
            showSleepErrorDialog(getString(R.string.link_doorbell_setting_get_param_fail));

        }
    }


    private class EasySetDualLedModeCommand extends ECSetDualLedModeCommand {

        public EasySetDualLedModeCommand(int handle, ECDualLedModeParam param) {
            super(handle, param);
        }

        @Override
        protected void onCommandSuccess(ECSetDualLedModeCommand command, ECDualLedModeParam param) {
            super.onCommandSuccess(command, param);
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
            // The success toast is shown even if the fill-light save is still pending or later
            // fails.
            ToastUtil.showToast(LinkNightModeActivity.this,getString(R.string.ptz_set_success));

        }

        @Override
        protected void onCommandFail(int error) {
            super.onCommandFail(error);
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }

            // A failed dual-LED save also ends the screen through the shared error dialog.
            showSleepErrorDialog(getString(R.string.link_setting_set_param_fail));

        }
    }

    private void showSetParamFailDialog() {
        // Skipped while finishing or when isSleepDevice is set. Unlike showSleepErrorDialog, it
        // does not dismiss the loading dialog; the fill-light failure callback has already done
        // that.
        if (isFinishing() || isSleepDevice) {
            return;
        }
        LinkCustomAlertDialog dialog = new LinkCustomAlertDialog.Builder(LinkNightModeActivity.this)
                .setTitle("")
                .setMessage(getString(R.string.link_setting_set_param_fail))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LinkNightModeActivity.this.finish();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private class EasyCamGetLedLightSettingCommand extends ECGetLedFillLightSettingCommand {

        public EasyCamGetLedLightSettingCommand(int handle, ECLedFillLightParam param) {
            super(handle, param);
        }

        @Override
        protected void onCommandSuccess(ECGetLedFillLightSettingCommand command, ECLedFillLightParam param) {
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
                // The returned object replaces the local param, so later row clicks edit and save
                // what the device reported. A negative mode leaves every row unhighlighted.
                mLedFillLightParam = param;
                if (param.getmMode() >= 0) {
                    mLightMode = param.getmMode();
                    toShowModeImage(mLightMode);
                }

            }

        }

        @Override
        protected void onCommandFail(int error) {
            // On failure the rows stay unhighlighted, and mLedFillLightParam keeps the object it
            // held, which setUpListeners created empty.
            Log.e("LinkBell", "GetLEDFillLightSetting onCommandFail, errorCode:" + error);
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
            }

        }
    }


    private class EasyCamSetLedFillLightSettingCommand extends ECSetLedFillLightSettingCommand {

        public EasyCamSetLedFillLightSettingCommand(int handle, ECLedFillLightParam param) {
            super(handle, param);
        }

        @Override
        protected void onCommandSuccess(ECSetLedFillLightSettingCommand command, ECLedFillLightParam param) {
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
                // Highlights the mode from the param passed to the success callback, not from the
                // row last clicked.
                toShowModeImage(param.getmMode());
            }

        }

        @Override
        protected void onCommandFail(int error) {
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
                showSetParamFailDialog();
            }

        }
    }
}
