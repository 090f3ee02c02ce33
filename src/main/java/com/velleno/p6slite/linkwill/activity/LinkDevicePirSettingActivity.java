/*
 * Connects to a camera or doorbell peer, reads its PIR motion-detection settings into the screen's
 * controls and writes each user change back to the device. setUpView reads the did and password
 * extras, builds the loading dialog, an empty settings object and the connector, and onResume
 * starts the connection. A connect result with the current handle triggers a PIR read, and its
 * success triggers a device-info read that picks the doorbell or camera layout. Every control
 * edits the shared mPIRInfoParam and sends it whole with mhandle. Child screens get the handle and
 * settings and hand them back through onActivityResult, while isKeepConnect keeps onStop from
 * logging out while they are open.
 */
package com.velleno.p6slite.linkwill.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rallaria.easycamsdk.EasyCamApi;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.linkwill.easycam.ECCommander;
import com.velleno.p6slite.linkwill.easycam.ECDevInfoGetCommand;
import com.velleno.p6slite.linkwill.easycam.ECGetPIRInfoCommand;
import com.velleno.p6slite.linkwill.easycam.ECPeerConnector;
import com.velleno.p6slite.linkwill.easycam.ECSetPIRInfoCommand;
import com.velleno.p6slite.linkwill.model.ECDevInfoParam;
import com.velleno.p6slite.linkwill.model.ECPIRInfoParam;
import com.velleno.p6slite.linkwill.utils.BroastAddr;
import com.velleno.p6slite.linkwill.widget.LinkCustomAlertDialog;
import com.velleno.p6slite.linkwill.widget.LinkLoadingDialog;
import com.velleno.p6slite.linkwill.widget.LinkSwitchView;
import com.velleno.p6slite.linkwill.widget.RingSeekBar;
import com.velleno.p6slite.utils.LogUtils;

import java.util.concurrent.Executors;

public class LinkDevicePirSettingActivity extends BaseActivity implements View.OnClickListener  {

    /**
     * Request code used to launch both the alarm-mode screen and the time screen, so
     * onActivityResult treats results from both the same way.
     */
    private static final int INTENT_ALARM_TYPE = 999;
    private static final int INTENT_TIME_TYPE = 888;
    /**
     * Result code a child screen returns to make this screen log out and close. Its value equals
     * Activity.RESULT_CANCELED, so a child that finishes without setting a result is handled the
     * same way.
     */
    public static final int INTENT_RESULTCODE_FINISH = 0;
    /**
     * Terminate type that makes ECTerminateTask open the PIR area screen once logout has finished.
     */
    private static final int TERMINATE_TYPE_TOSETAREA = 3;

    /**
     * Terminate type with no follow-up, since onPostExecute falls through to its default branch.
     */
    private static final int TERMINATE_TYPE_FAIL = -2;

    private String did;
    private String password;
    private String deviceType;

    private boolean isVthreeDevice;

    /**
     * Session handle from the connector, where -1 or lower means no live session. onResume
     * connects only in that state, terminateConnection resets it to -1, and onConnectResult drops
     * results whose handle differs from it.
     */
    private int mhandle = -1;

    private LinkLoadingDialog mLoadingDialog;
    /**
     * Shared settings object. It is replaced by the device read and by child results, edited by
     * every control, and sent whole by each set command.
     */
    private ECPIRInfoParam mPIRInfoParam;
    private EasyCamPeerConnector peerConnector;

    private LinkSwitchView mPirSwitch;
    private LinearLayout mLinkPirContentLayout;
    private TextView mTxPirDescribe;
    private RelativeLayout mPirPeopleLayout;
    private RelativeLayout mDoorBellAlarm;
    private RelativeLayout mRLCameraTimeLayout;
    private LinkSwitchView mPirHumanSwith;
    private RelativeLayout mRlPirZoneLayout;

    private LinearLayout mDoorBellPirLayout;
    private LinearLayout mCameraPirLayout;

    private RingSeekBar mDoorBellZoneSeekBar;
    private RingSeekBar mCameraPirZoneSeekBar;

    /**
     * Set just before opening a child screen so the next onStop keeps the session. onStop clears
     * it afterwards, so it covers a single stop only.
     */
    private boolean isKeepConnect;
    @Override
    public void setUpView() {

        setCommonTitle(R.string.dev_alarm_move);

        mPirSwitch = findViewById(R.id.LinkSwitchView_pir);
        mLinkPirContentLayout = findViewById(R.id.rl_link_pir_content_layout);
        mTxPirDescribe = findViewById(R.id.tx_link_pir_describe);
        mPirHumanSwith = findViewById(R.id.LinkSwitchView_pir_human);

        mRlPirZoneLayout = findViewById(R.id.rl_link_pir_zone_layout);
        mCameraPirZoneSeekBar = findViewById(R.id.link_pir_camera_zone_seekBar);
        mDoorBellAlarm = findViewById(R.id.ll_link_pir_doorbell_alarm_layout);
        mPirPeopleLayout = findViewById(R.id.rl_link_pir_people_layout);
        mDoorBellPirLayout = findViewById(R.id.ll_link_pir_doorbell_layout);
        mCameraPirLayout = findViewById(R.id.ll_link_pir_camera_layout);

        mDoorBellZoneSeekBar = findViewById(R.id.link_pir_doorbell_zone_seekBar);
        mRLCameraTimeLayout = findViewById(R.id.rl_link_pir_camera_time_layout);

        // Connection credentials come from the launching intent and are passed on unchanged to
        // every child screen.
        did = getIntent().getStringExtra("did");
        password = getIntent().getStringExtra("password");
        deviceType = getIntent().getStringExtra("deviceType");
        // Starts non-cancelable. onPreparedConnection later makes it cancelable, with a listener
        // that closes the screen.
        mLoadingDialog = new LinkLoadingDialog.Builder(this).setCancelable(false).create();
        mPIRInfoParam = new ECPIRInfoParam();

        peerConnector = new EasyCamPeerConnector();
        // Listeners are attached only after all views above are assigned, because they touch those
        // fields.
        initViewState();

    }

    @Override
    protected void onResume(){
        super.onResume();
        // Connects only when there is no handle and no attempt running. onActivityResult runs
        // before onResume, so a handle handed back by a child is already restored here and no new
        // connection starts. After the area screen, the handle is -1 and a fresh connection is
        // made.
        if (mhandle <= -1 && !peerConnector.isConnecting()) {
            mhandle = peerConnector.start(did, password);
        }
    }

    private void initViewState(){

        //去设置报警类型页面
        mDoorBellAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the session alive while the child is in front. The child receives the live
                // handle and current settings, and returns them in onActivityResult.
                isKeepConnect = true;
                Intent intent = new Intent(LinkDevicePirSettingActivity.this,LinkAlarmModeActivity.class);
                intent.putExtra("did",did);
                intent.putExtra("password",password);
                intent.putExtra("handle",mhandle);
                intent.putExtra("PIRInfoParam",mPIRInfoParam);
                startActivityForResult(intent,INTENT_ALARM_TYPE);
            }
        });

        //布防时间段
        mRLCameraTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isKeepConnect = true;
                Intent intent = new Intent(LinkDevicePirSettingActivity.this,LinkDevicePirTimeActivity.class);
                intent.putExtra("did",did);
                intent.putExtra("password",password);
                intent.putExtra("handle",mhandle);
                intent.putExtra("PIRInfoParam",mPIRInfoParam);
                // Reuses the alarm-type request code, so the time screen's result goes through the
                // same branch of onActivityResult.
                startActivityForResult(intent,INTENT_ALARM_TYPE);
            }
        });

        mCameraPirZoneSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snaps the thumb and sends only when the user releases it, so dragging does not
                // send a command per step.
                setSeekBarCommand(seekBar);
            }
        });

        mDoorBellZoneSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setSeekBarCommand(seekBar);
            }
        });

    }

    /**
     * Snaps progress to one of three positions and stores the matching sensitivity level. For
     * example, 40 falls in 34..66, snaps to 50 and stores 1. 33 snaps to 0 and stores 0, and 67
     * snaps to 100 and stores 2.
     */
    private void setSeekBarCommand(SeekBar seekBar){

        if (seekBar.getProgress() <= 33){
            seekBar.setProgress(0);
            mPIRInfoParam.setSensitivity(0);
        } else if (seekBar.getProgress() > 33 && seekBar.getProgress() <= 66){
            seekBar.setProgress(50);
            mPIRInfoParam.setSensitivity(1);
        } else {
            seekBar.setProgress(100);
            mPIRInfoParam.setSensitivity(2);
        }

        // Sends the whole settings object, so the other fields go out again with their current
        // values.
        setPirInfoCommand(mPIRInfoParam);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles results from both the alarm-mode and time screens.
        if (requestCode == INTENT_ALARM_TYPE) {
            if (data != null){
                Log.d("LinkBell","onActivityResult, resultCode:"+resultCode);
                // Takes back the handle and settings the child ended with, defaulting the handle
                // to -1 when the extra is absent.
                mhandle = data.getIntExtra("handle",-1);
                mPIRInfoParam = (ECPIRInfoParam) data.getSerializableExtra("PIRInfoParam");
            }

            // Logs out with the current handle, reports 777 to the caller and closes.
            if (resultCode == INTENT_RESULTCODE_FINISH) {
                LogUtils.e("dev_user","断开连接 handler " + mhandle);
                terminateConnection(true,TERMINATE_TYPE_FAIL);
                setResult(777);
                this.finish();
            }
        }
    }
    @Override
    public void setUpListeners() {

        mPirSwitch.setOnStateChangedListener(new LinkSwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(LinkSwitchView view) {
                // Makes sure the switch shows on before sending the enabled flag.
                if (!mPirSwitch.isOpened()){
                    mPirSwitch.setOpened(true);
                }

                // The content section is shown at once rather than after the device replies. The
                // set command's success calls openClosePir again with the sent settings.
                mPIRInfoParam.setEnable(true);
                setPirInfoCommand(mPIRInfoParam);
                mLinkPirContentLayout.setVisibility(View.VISIBLE);
                mTxPirDescribe.setVisibility(View.GONE);
            }

            @Override
            public void toggleToOff(LinkSwitchView view) {

                if (mPirSwitch.isOpened()){
                    mPirSwitch.setOpened(false);
                }

                mPIRInfoParam.setEnable(false);
                setPirInfoCommand(mPIRInfoParam);
                mLinkPirContentLayout.setVisibility(View.GONE);
                mTxPirDescribe.setVisibility(View.VISIBLE);
            }
        });

        mPirHumanSwith.setOnStateChangedListener(new LinkSwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(LinkSwitchView view) {
                // 1 turns human detection on and 0 turns it off. When settings are read back, 1 or
                // 2 both show as on.
                mPIRInfoParam.setmAiDetType(1);
                setPirInfoCommand(mPIRInfoParam);
                mPirHumanSwith.setOpened(true);
                mRlPirZoneLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void toggleToOff(LinkSwitchView view) {
                mPIRInfoParam.setmAiDetType(0);
                setPirInfoCommand(mPIRInfoParam);
                mPirHumanSwith.setOpened(false);
                mRlPirZoneLayout.setVisibility(View.GONE);
            }
        });

        mRlPirZoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out with the area terminate type, so the area screen opens only after
                // logout finishes. isKeepConnect stops the following onStop from logging out again
                // and finishing.
                isKeepConnect = true;
                terminateConnection(true,TERMINATE_TYPE_TOSETAREA);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    /**
     * Ends the session first, then chooses the message: -1 is a timeout, -3 means too many
     * connections and -2 a wrong password. For -3 and -2 the retry label is passed as null. Any
     * other code keeps the generic message and retry label.
     */
    private void onConnectFail(int errorCode, final String did) {
        Log.d("LinkBell","Connect fail:"+errorCode);
        terminateConnection(true,TERMINATE_TYPE_FAIL);
        String message = getString(R.string.device_connect_failed);
        String reTryTx = getString(R.string.reTry);
        switch (errorCode) {
            case -1:
                message = getString(R.string.request_timeout);
                break;
            case -3:
                message = getString(R.string.connstus_connection_too_many);
                reTryTx = null;
                break;

            case -2:
                message = getString(R.string.tips_wifi_wrongpassword);
                reTryTx = null;
                break;
            default:
        }

        // Skips the dialog when the screen is already closing.
        if (!LinkDevicePirSettingActivity.this.isFinishing()) {
            LinkCustomAlertDialog connectAlert = new LinkCustomAlertDialog.Builder(this)
                    .setTitle(R.string.link_dialog_Unfortunately).setMessage(message)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setPositiveButton(reTryTx, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Reconnects with the stored did and password. The new handle is kept
                            // so its connect result passes the handle check.
                            mhandle = peerConnector.retry();
                        }
                    }).create();
            connectAlert.setCancelable(false);
            connectAlert.show();
        }
    }

    /**
     * Gives the task the current handle before clearing the field, so logout uses the old session
     * while the screen already sees none. Each call creates a new cached thread pool for the task.
     */
    private synchronized void terminateConnection(boolean userTerminate, int type) {
        new ECTerminateTask(mhandle).executeOnExecutor(Executors.newCachedThreadPool(),type);
        mhandle = -1;
    }


    /**
     * Shows the settings section when PIR is enabled and the explanatory text when it is disabled,
     * and the reverse otherwise.
     */
    private void openClosePir(ECPIRInfoParam PIRInfoParam){
        if (PIRInfoParam.isEnable()){
            mLinkPirContentLayout.setVisibility(View.VISIBLE);
            mTxPirDescribe.setVisibility(View.GONE);
        } else {
            mLinkPirContentLayout.setVisibility(View.GONE);
            mTxPirDescribe.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving for anything other than a child screen ends the session and closes this screen
        // with result 777.
        if (!isKeepConnect) {
            terminateConnection(true,TERMINATE_TYPE_FAIL);
            if (!LinkDevicePirSettingActivity.this.isFinishing()) {
                setResult(777);
                this.finish();
            }
        }
        // Reset so that only the stop caused by one child launch is skipped.
        isKeepConnect = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_link_pir_setting_layout;
    }

    /**
     * Shows the loading dialog, which the command's success or fail callback dismisses. A negative
     * send result means the command was not sent, and the fail dialog then closes the screen.
     */
    private void setPirInfoCommand(ECPIRInfoParam PIRInfoParam) {
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.toShow();

        EasyCamSetPIRInfoCommand setPIRInfo = new EasyCamSetPIRInfoCommand(mhandle, PIRInfoParam);
        if (ECCommander.getInstance().send(setPIRInfo) < 0) {
            String message = getString(R.string.link_setting_set_param_fail);
            showSetParamFailDialog(message);
        }

    }

    /**
     * Modal error dialog whose only button closes this screen.
     */
    private void showSetParamFailDialog(String message) {
        LinkCustomAlertDialog connectAlert = new LinkCustomAlertDialog.Builder(this)
                .setTitle("").setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LinkDevicePirSettingActivity.this.finish();
                    }
                }).create();
        connectAlert.setCancelable(false);
        connectAlert.show();
    }


    /**
     * Connector that remembers the did and password of the last start, so retry can reuse them.
     */
    private class EasyCamPeerConnector extends ECPeerConnector {
        private String mUid;
        private String mPassword;

        static final int CONNECT_TIMEOUT = 30 * 1000;

        public int start(String did, String password) {
            Log.d("LinkBell", "Start connect to peer:" + did);
            mUid = did;
            mPassword = password;
            // Uses a 30-second timeout and the local broadcast address, and passes the other fixed
            // arguments unchanged.
            return super.start(7, did, password, BroastAddr.getAddr(LinkDevicePirSettingActivity.this), CONNECT_TIMEOUT, 0, 0);
        }

        public int retry() {
            return start(mUid, mPassword);
        }


        @Override
        protected void onPreparedConnection(int handle, String did) {
            // While connecting, the loading dialog can be cancelled, and cancelling closes the
            // screen.
            if (!LinkDevicePirSettingActivity.this.isFinishing()) {
                mLoadingDialog.setCancelable(true);
                mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LinkDevicePirSettingActivity.this.finish();
                    }
                });
                mLoadingDialog.toShow();
            }
        }

        @Override
        protected void onConnectResult(int handle, String did, int notificationToken, int isCharging, int batPercent,
                                       int error) {
            if (!LinkDevicePirSettingActivity.this.isFinishing()) {
                mLoadingDialog.toDismiss();
                // A differing handle belongs to an earlier attempt, from before a retry or after
                // terminateConnection reset the field. Its result is ignored, although the loading
                // dialog has already been dismissed.
                if (mhandle != handle) {
                    Log.d("LinkBell","Ignore old connect result");
                    return;
                }

                if (error == 0) {
                    Log.e("dev_user","onConnectResult " + error);

                    mhandle = handle;

                    // Reading the PIR settings is the next step. Its success callback fills the
                    // controls and then requests device info.
                    EasyCamGetPIRInfoCommand getPIRInfo = new EasyCamGetPIRInfoCommand(mhandle,mPIRInfoParam);
                    if (ECCommander.getInstance().send(getPIRInfo) < 0) {
                        mLoadingDialog.toDismiss();
                        String message = getString(R.string.link_doorbell_setting_get_param_fail);
                        showSetParamFailDialog(message);
                    }

                } else {
                    onConnectFail(error, did);
                }
            }
        }

        @Override
        protected void onConnectCancelled(String did, boolean timeout) {
            if (!LinkDevicePirSettingActivity.this.isFinishing()) {
                mLoadingDialog.toDismiss();
            }
            // A non-timeout cancellation just closes the screen. A timeout goes through
            // onConnectFail as error -1.
            if (!timeout) {
                LinkDevicePirSettingActivity.this.finish();
            } else {
                // -1 is reported as a request timeout
                onConnectFail(-1, did);
            }
        }
    }

    /**
     * Read command whose success callback fills every control from the device's settings.
     */
    private class EasyCamGetPIRInfoCommand extends ECGetPIRInfoCommand {
        EasyCamGetPIRInfoCommand(int handler, ECPIRInfoParam PIRInfoParam) {
            super(handler, PIRInfoParam);
        }

        @Override
        protected void onCommandSuccess(ECGetPIRInfoCommand command, ECPIRInfoParam PIRInfoParam) {
            if (!LinkDevicePirSettingActivity.this.isFinishing()) {
                mLoadingDialog.toDismiss();
                // The device's settings become the shared object that later set commands send.
                mPIRInfoParam = PIRInfoParam;
                mPirSwitch.toggleSwitch(PIRInfoParam.isEnable());
                openClosePir(PIRInfoParam);

                // Reverses the mapping in setSeekBarCommand: levels 0, 1 and 2 map to 0, 50 and
                // 100. Any other level shows the middle position without changing the stored
                // sensitivity. Both bars are set because the visible layout is not known until
                // device info arrives.
                if (PIRInfoParam.getSensitivity() == 0){
                    mCameraPirZoneSeekBar.setProgress(0);
                    mDoorBellZoneSeekBar.setProgress(0);

                } else if (PIRInfoParam.getSensitivity() == 1){
                    mCameraPirZoneSeekBar.setProgress(50);
                    mDoorBellZoneSeekBar.setProgress(50);

                } else if (PIRInfoParam.getSensitivity() == 2){
                    mCameraPirZoneSeekBar.setProgress(100);
                    mDoorBellZoneSeekBar.setProgress(100);

                } else {
                    mCameraPirZoneSeekBar.setProgress(50);
                    mDoorBellZoneSeekBar.setProgress(50);
                }

                    mPirPeopleLayout.setVisibility(View.VISIBLE);
                    // Any value other than -1 marks the device with isVthreeDevice and drives the
                    // human switch, with 1 or 2 showing it on along with the zone row. A value of
                    // -1 leaves the switch and zone row as they were.
                    if (PIRInfoParam.getmAiDetType() != -1) {
                        isVthreeDevice = true;
                        if (PIRInfoParam.getmAiDetType() == 1 || PIRInfoParam.getmAiDetType() == 2){
                            mPirHumanSwith.setOpened(true);
                            mRlPirZoneLayout.setVisibility(View.VISIBLE);

                        } else {
                            mPirHumanSwith.setOpened(false);
                            mRlPirZoneLayout.setVisibility(View.GONE);
                        }
                    }

                    // Requests device info last, so layout selection happens after the settings
                    // are shown.
                    EasyGetDeviceInfoCommand getDeviceType = new EasyGetDeviceInfoCommand(mhandle,  new ECDevInfoParam());
                    ECCommander.getInstance().send(getDeviceType);
            }
        }

        @Override
        protected void onCommandFail(int cmdErrorCode) {
            Log.e("LinkBell", "ECDevInfoSet onCommandFail, errorCode:" + cmdErrorCode);
            if (!LinkDevicePirSettingActivity.this.isFinishing()) {
                mLoadingDialog.toDismiss();
                String message = getString(R.string.link_doorbell_setting_get_param_fail);
                showSetParamFailDialog(message);
            }
        }
    }


    /**
     * Write command. On success it reapplies the section visibility from the settings it sent, and
     * on failure it shows the closing error dialog.
     */
    private class EasyCamSetPIRInfoCommand extends ECSetPIRInfoCommand{
        EasyCamSetPIRInfoCommand(int handler, ECPIRInfoParam PIRInfoParam) {
            super(handler, PIRInfoParam);
        }

        @Override
        protected void onCommandSuccess(ECSetPIRInfoCommand command, ECPIRInfoParam PIRInfoParam) {
            if (!LinkDevicePirSettingActivity.this.isFinishing()) {
                mLoadingDialog.toDismiss();
                openClosePir(PIRInfoParam);
            }
        }

        @Override
        protected void onCommandFail(int cmdErrorCode) {
            if (!LinkDevicePirSettingActivity.this.isFinishing()) {
                mLoadingDialog.toDismiss();
                String message = getString(R.string.link_setting_set_param_fail);
                showSetParamFailDialog(message);
            }
        }
    }

    /**
     * A device type of 1 shows the doorbell layout, and any other type shows the camera layout. A
     * null capability leaves both layouts as they were.
     */
    private class EasyGetDeviceInfoCommand extends ECDevInfoGetCommand {
        public EasyGetDeviceInfoCommand(int handler, ECDevInfoParam devParam) {
            super(handler, devParam);
        }

        @Override
        protected void onCommandSuccess(ECDevInfoGetCommand command, ECDevInfoParam devParam) {
            super.onCommandSuccess(command, devParam);
            if (!LinkDevicePirSettingActivity.this.isFinishing()) {
                mLoadingDialog.toDismiss();
                if (devParam.getCapability() != null) {
                    if (devParam.getCapability().getDevType() == 1) {
                        mDoorBellPirLayout.setVisibility(View.VISIBLE);
                        mCameraPirLayout.setVisibility(View.GONE);

                    } else {
                        mDoorBellPirLayout.setVisibility(View.GONE);
                        mCameraPirLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        protected void onCommandFail(int cmdErrorCode) {
            super.onCommandFail(cmdErrorCode);
            if (!LinkDevicePirSettingActivity.this.isFinishing()) {
                mLoadingDialog.toDismiss();
                String message = getString(R.string.link_doorbell_setting_get_param_fail);
                showSetParamFailDialog(message);
            }
        }
    }

    /**
     * Logs out the captured handle off the main thread. onPostExecute then runs on the main thread
     * and acts on the terminate type.
     */
    private class ECTerminateTask extends AsyncTask<Integer, Void, Void> {
        private int mLocalHandle = 0;
        private int mType = 0;

        private ECTerminateTask(int handle) {
            this.mLocalHandle = handle;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // The terminate type arrives as the task's first parameter and is kept for
            // onPostExecute.
            mType = params[0];
            Log.d("LinkBell","start logout, handle:"+mLocalHandle);

            int ret = EasyCamApi.getInstance().logOut(mLocalHandle);
            Log.d("LinkBell","logout complete, return = " + ret + ", handle = " + mLocalHandle);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            switch (mType){
                case TERMINATE_TYPE_TOSETAREA:
                    // The area screen gets the did, password and settings but no handle, since
                    // this session has just been logged out.
                    Intent intent = new Intent(LinkDevicePirSettingActivity.this,LinkPirAreaActivity.class);
                    intent.putExtra("did",did);
                    intent.putExtra("password",password);
                    intent.putExtra("PIRInfoParam",mPIRInfoParam);
                    LinkDevicePirSettingActivity.this.startActivity(intent);
                    break;
                default:
                    break;
            }
        }

    }
}
