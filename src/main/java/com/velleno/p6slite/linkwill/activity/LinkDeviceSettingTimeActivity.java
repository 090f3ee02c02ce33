/*
 * Android screen that reads a camera device's time zone and daylight-saving offset over a peer
 * connection and lets the user change both through two wheel pickers. onResume opens the
 * connection with EasyCamPeerConnector, and a successful connect result sends a device-info get
 * command. Both the get reply and a successful set reply go through toGetInfoSuccess, which
 * updates the labels and the picker positions. Choosing a value in either picker fills the shared
 * mECDevInfoParam with both settings and sends a set command. onStop logs out the handle in
 * mhandle and closes the screen, and a data-broken callback from the SDK marks the device as
 * asleep and shows an error dialog.
 */
package com.velleno.p6slite.linkwill.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.rallaria.easycamsdk.EasyCamApi;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.linkwill.easycam.ECCommander;
import com.velleno.p6slite.linkwill.easycam.ECDevInfoGetCommand;
import com.velleno.p6slite.linkwill.easycam.ECDevInfoSetCommand;
import com.velleno.p6slite.linkwill.easycam.ECPeerConnector;
import com.velleno.p6slite.linkwill.model.ECDevInfoParam;
import com.velleno.p6slite.linkwill.model.TimeZoneInfo;
import com.velleno.p6slite.linkwill.utils.BroastAddr;
import com.velleno.p6slite.linkwill.widget.LinkCustomAlertDialog;
import com.velleno.p6slite.linkwill.widget.LinkLoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Keeps one connection handle in mhandle; every command is built with it and every connect result
 * is checked against it.
 */
public class LinkDeviceSettingTimeActivity extends BaseActivity {

    private LinkLoadingDialog mLoadingDialog;
    private EasyCamPeerConnector peerConnector;
    /**
     * -1 means no open connection; onResume only connects while it is negative, and
     * terminateConnection resets it to -1.
     */
    private int mhandle = -1; //连接句柄
    /**
     * Single parameter object that both pickers fill and that toSetInfoCommand sends, so the last
     * value from each picker is carried into the next set.
     */
    private ECDevInfoParam mECDevInfoParam;
    /**
     * Passed as the type argument of terminateConnection and handed on to ECTerminateTask.
     */
    private static final int TERMINATE_TYPE_FAIL = -2;
    private String did;
    private RelativeLayout mRlTimeZoneLayout,mRlSummerTimeLayout;
    private OptionsPickerView mPickerViewTimeZone,mPickerViewDst;
    private TextView mTimeZoneContent,mTimeDstContent;
    /**
     * Filled by initData in ascending offset order; a picker row index is an index into this list,
     * and toGetInfoSuccess maps a device value back to that index.
     */
    private List<TimeZoneInfo> mTimeZones = new ArrayList<>();
    /**
     * Row 0 is +1H, row 1 is +0H and row 2 is -1H; the pickers and toGetInfoSuccess hard-code
     * these positions.
     */
    private ArrayList<String> mTimeDst = new ArrayList<>();
    private String password;
    /**
     * Set by the data-broken callback and read by initGetParamFailDialog to hold back a second
     * error dialog once the sleep dialog is up.
     */
    private boolean	isSleepDevice = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_link_setting_time_layout;
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.dev_set_time);
        mRlTimeZoneLayout = (RelativeLayout)findViewById(R.id.rl_link_device_time_zone_layout);
        mRlSummerTimeLayout = (RelativeLayout)findViewById(R.id.rl_link_device_summer_time_layout);
        mTimeZoneContent =(TextView)findViewById(R.id.tv_link_device_time_zone) ;
        mTimeDstContent = (TextView)findViewById(R.id.tv_link_device_summer_time);
        // The device id and password come from the launching intent and are used by
        // peerConnector.start in onResume.
        did = getIntent().getStringExtra("did");
        password = getIntent().getStringExtra("password");
        // Built non-cancelable here; onPreparedConnection makes it cancelable during connect, and
        // toSetInfoCommand makes it non-cancelable again.
        mLoadingDialog = new LinkLoadingDialog.Builder(this).setCancelable(false).create();
        peerConnector = new EasyCamPeerConnector();
        // Data must be loaded before initPickView, because that method binds mTimeDst to the DST
        // picker.
        initData();
        initPickView();

        // Registered on the SDK singleton and cleared in onStop, so the callback only fires while
        // this screen is in the foreground.
        EasyCamApi.getInstance().setmOnCameraRecvDataBrokenCallBack(new EasyCamApi.OnCameraRecvDataBrokenCallBack() {

            @Override
            public void recvDataBroken(int handle, int AVChannel, int errorCode) {
                Thread t=  new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // The callback may arrive off the main thread; the flag and the dialog are
                        // changed only after posting to the UI thread.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                isSleepDevice = true;
                                showSleepErrorDialog();
                            }
                        });
                    }
                });

                t.start();
            }
        });
    }

    /**
     * Non-cancelable dialog whose OK button also dismisses any loading dialog still showing and
     * closes the screen.
     */
    private void showSleepErrorDialog(){
        LinkCustomAlertDialog	sleeperr = new LinkCustomAlertDialog.Builder(LinkDeviceSettingTimeActivity.this)
                .setTitle("")
                .setMessage(getString(R.string.link_recv_data_broken_msg))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mLoadingDialog.toDismiss();
                        finish();
                    }
                }).create();
        sleeperr.setCancelable(false);
        sleeperr.show();
    }

    /**
     * Each entry pairs a label with an offset in minutes, e.g. GMT+05:30 is 330; there are 37
     * entries, index 0 being GMT-12:00 and index 36 GMT+14:00.
     */
    private void initData(){
        mECDevInfoParam = new ECDevInfoParam();
        mTimeZones.add(new TimeZoneInfo("GMT-12:00", -720));
        mTimeZones.add(new TimeZoneInfo("GMT-11:00", -660));
        mTimeZones.add(new TimeZoneInfo("GMT-10:00", -600));
        mTimeZones.add(new TimeZoneInfo("GMT-09:30", -570));
        mTimeZones.add(new TimeZoneInfo("GMT-09:00", -540));
        mTimeZones.add(	new TimeZoneInfo("GMT-08:00", -480));
        mTimeZones.add(new TimeZoneInfo("GMT-07:00", -420));
        mTimeZones.add(new TimeZoneInfo("GMT-06:00", -360));
        mTimeZones.add(new TimeZoneInfo("GMT-05:00", -300));
        mTimeZones.add(new TimeZoneInfo("GMT-04:00", -240));
        mTimeZones.add(new TimeZoneInfo("GMT-03:30", -210));
        mTimeZones.add(new TimeZoneInfo("GMT-03:00", -180));
        mTimeZones.add(new TimeZoneInfo("GMT-02:00", -120));
        mTimeZones.add(new TimeZoneInfo("GMT-01:00", -60));
        mTimeZones.add(new TimeZoneInfo("GMT+00:00", 0));
        mTimeZones.add(new TimeZoneInfo("GMT+01:00", 60));
        mTimeZones.add(new TimeZoneInfo("GMT+02:00", 120));
        mTimeZones.add(new TimeZoneInfo("GMT+03:00", 180));
        mTimeZones.add(new TimeZoneInfo("GMT+03:30", 210));
        mTimeZones.add(new TimeZoneInfo("GMT+04:00", 240));
        mTimeZones.add(new TimeZoneInfo("GMT+04:30", 270));
        mTimeZones.add(new TimeZoneInfo("GMT+05:00", 300));
        mTimeZones.add(new TimeZoneInfo("GMT+05:30", 330));
        mTimeZones.add(new TimeZoneInfo("GMT+05:45", 345));
        mTimeZones.add(new TimeZoneInfo("GMT+06:00", 360));
        mTimeZones.add(new TimeZoneInfo("GMT+06:30", 390));
        mTimeZones.add(new TimeZoneInfo("GMT+07:00", 420));
        mTimeZones.add(new TimeZoneInfo("GMT+08:00", 480));
        mTimeZones.add(new TimeZoneInfo("GMT+09:00", 540));
        mTimeZones.add(new TimeZoneInfo("GMT+09:30", 570));
        mTimeZones.add(new TimeZoneInfo("GMT+10:00", 600));
        mTimeZones.add(new TimeZoneInfo("GMT+10:30", 630));
        mTimeZones.add(new TimeZoneInfo("GMT+11:00", 660));
        mTimeZones.add(new TimeZoneInfo("GMT+12:00", 720));
        mTimeZones.add(new TimeZoneInfo("GMT+12:45", 765));
        mTimeZones.add(new TimeZoneInfo("GMT+13:00", 780));
        mTimeZones.add(new TimeZoneInfo("GMT+14:00", 840));

        // Cleared first so that a second call does not append duplicate DST rows.
        mTimeDst.clear();
        mTimeDst.add("+1H");
        mTimeDst.add("+0H");
        mTimeDst.add("-1H");

    }

    private void initPickView(){
        /**
         * 注意 ：时区设置  传递值为 秒 （实际值是分钟*60）
         */
        mPickerViewTimeZone = new OptionsPickerBuilder(LinkDeviceSettingTimeActivity.this, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1,int options2, int options3, View v) {
                // The list offset is in minutes and the device takes seconds, e.g. GMT+08:00 gives
                // 480*60 = 28800.
                int offset = mTimeZones.get(options1).mOffsetMin*60;
                mECDevInfoParam.setTimeZone(offset);

                // Each set sends both values, so the DST offset in minutes is rebuilt from the
                // label on screen; an empty or unknown label sends 0.
                if(mTimeDstContent.getText().toString().equals("+1H")){
                    mECDevInfoParam.setTimeDst(60);

                }else if(mTimeDstContent.getText().toString().equals("+0H")){
                    mECDevInfoParam.setTimeDst(0);

                }else if(mTimeDstContent.getText().toString().equals("-1H")){
                    mECDevInfoParam.setTimeDst(-60);

                }else{
                    mECDevInfoParam.setTimeDst(0);
                }

                // Both pickers send 0 for this field with every set.
                mECDevInfoParam.setDisableChargingBlink(0);
                toSetInfoCommand();
            }
        }).setLayoutRes(R.layout.link_pickerview_layout, new CustomListener() {
            @Override
            public void customLayout(View v) {
                // Both pickers use one custom layout; cancel only hides the picker, so nothing is
                // sent.
                final TextView tvCancel = (TextView) v.findViewById(R.id.tx_pick_cancel);
                final TextView tvSubmit = (TextView) v.findViewById(R.id.tx_pick_ok);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPickerViewTimeZone.dismiss();
                    }
                });
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // returnData triggers onOptionsSelect with the current row, which sends
                        // the set command; the picker is hidden afterwards.
                        mPickerViewTimeZone.returnData();
                        mPickerViewTimeZone.dismiss();
                    }
                });
            }
        }).isDialog(false)
                .setTextColorCenter(getResources().getColor(R.color.link_left_btn_select_true_light))
                .setContentTextSize(16)
                .setOutSideCancelable(false)
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(3.0f)
                .setDecorView((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content))
                .build();

        /**
         * 注意 ：时差设置  传递值为 分钟
         */
        mPickerViewDst = new OptionsPickerBuilder(LinkDeviceSettingTimeActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String text = mTimeDst.get(options1);
                // The row maps to minutes by position: row 0 (+1H) is 60, row 1 is 0, row 2 (-1H)
                // is -60.
                if(options1 == 0){
                    mECDevInfoParam.setTimeDst(60);
                }else if(options1 == 1){
                    mECDevInfoParam.setTimeDst(0);
                }else if(options1 == 2){
                    mECDevInfoParam.setTimeDst(-60);
                }else{
                    mECDevInfoParam.setTimeDst(0);
                }

                // The time zone is found by matching the label text against each entry name and
                // converted to seconds; if the label is empty or matches nothing, mECDevInfoParam
                // keeps the time zone it already holds.
                if(!TextUtils.isEmpty(mTimeZoneContent.getText().toString())){
                    for(TimeZoneInfo info:mTimeZones){
                        if(mTimeZoneContent.getText().toString().equals(info.mTimeZoneName)){
                            int offset = info.mOffsetMin*60;
                            mECDevInfoParam.setTimeZone(offset);
                        }
                    }
                }

                mECDevInfoParam.setDisableChargingBlink(0);
                toSetInfoCommand();
            }
        }).setLayoutRes(R.layout.link_pickerview_layout, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView tvCancel = (TextView) v.findViewById(R.id.tx_pick_cancel);
                final TextView tvSubmit = (TextView) v.findViewById(R.id.tx_pick_ok);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPickerViewDst.dismiss();
                    }
                });
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPickerViewDst.returnData();
                        mPickerViewDst.dismiss();
                    }
                });
            }
        }).isDialog(false)
                .setTextColorCenter(getResources().getColor(R.color.link_left_btn_select_true_light))
                .setContentTextSize(16)
                .setOutSideCancelable(false)
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(3.0f)
                .setDecorView((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content))
                .build();
        // The DST rows are bound here once, and again before each show in setUpListeners.
        mPickerViewDst.setPicker(mTimeDst);

    }

    @Override
    public void setUpListeners() {
        mRlTimeZoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mPickerViewTimeZone) {
                    // The time zone rows are bound only when the row is tapped, just before the
                    // picker is shown.
                    mPickerViewTimeZone.setPicker(mTimeZones);
                    mPickerViewTimeZone.show();
                }
            }
        });
        mRlSummerTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mPickerViewDst) {
                    mPickerViewDst.setPicker(mTimeDst);
                    mPickerViewDst.show();
                }
            }
        });
    }

    /**
     * Wraps the SDK connector so that the result callbacks can reach this activity's dialogs,
     * handle and commands.
     */
    private class EasyCamPeerConnector extends ECPeerConnector {
        /**
         * 30 * 1000 = 30000, passed to super.start as the timeout argument.
         */
        static final int CONNECT_TIMEOUT = 30 * 1000;
        private String mUid;
        private String mPassword;

        /**
         * Keeps uid and password so that retry can reconnect without arguments; the returned
         * handle is what the caller stores in mhandle.
         */
        public int start(String uid, String password) {
            Log.d("LinkBell", "Start connect to peer:" + uid);
            mUid = uid;
            mPassword = password;
            return super.start(7, uid, password, BroastAddr.getAddr(LinkDeviceSettingTimeActivity.this), CONNECT_TIMEOUT, 0, 0);
        }

        public int retry() {
            return start(mUid, mPassword);
        }

        @Override
        protected void onPreparedConnection(int handle, String uid) {
            // While connecting, the loading dialog can be cancelled, and cancelling closes the
            // screen.
            if (!isFinishing()) {
                mLoadingDialog.setCancelable(true);
                mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        finish();
                    }
                });
                mLoadingDialog.toShow();
            }
        }

        @Override
        protected void onConnectResult(int handle, String uid, int notificationToken, int isCharging, int batPercent, int errorCode) {
            if (isFinishing())
                return;
            // Results whose handle differs from the one start returned are dropped, so a late
            // reply from an earlier or terminated attempt cannot drive this screen.
            if (mhandle != handle) {
                Log.d("LinkBell", "Ignore old connect result");
                return;
            }
            if (errorCode == 0) {
                mhandle = handle;
                //获取状态
                EasyCamDevInfoGetCommand command = new EasyCamDevInfoGetCommand(mhandle, new ECDevInfoParam());
                // A negative send result means the get command did not go out, so the connection
                // is logged out and the screen offers only OK, which closes it.
                int ret = ECCommander.getInstance().send(command);
                if (ret < 0) {
                    terminateConnection(true, TERMINATE_TYPE_FAIL);
                    initGetParamFailDialog(getString(R.string.link_doorbell_setting_get_param_fail));
                }
            } else {
                // Any non-zero code ends the attempt; onConnectFail logs out and picks the
                // message.
                mLoadingDialog.toDismiss();
                onConnectFail(errorCode, uid);
            }
        }
        @Override
        protected void onConnectCancelled(String uid, boolean isTimeout) {
            if (!isFinishing()) {
                mLoadingDialog.toDismiss();
            }
            // A user cancel simply closes the screen; a timeout is reported as code -1, which
            // shows the timeout message with a retry button.
            if (!isTimeout) {
                finish();
            } else {
                onConnectFail(-1, uid);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Connects only when there is no handle and no attempt is running, so resuming during a
        // connect does not start a second one.
        if (mhandle < 0 && !peerConnector.isConnecting()) {
            mhandle = peerConnector.start(did, password);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground always logs out and unregisters the data-broken callback.
        terminateConnection(true, TERMINATE_TYPE_FAIL);
        EasyCamApi.getInstance().setmOnCameraRecvDataBrokenCallBack(null);

        // If the screen is stopped without already finishing, it sets result code 777 and closes,
        // so it never resumes with a dropped connection.
        if (!isFinishing())
        {
            setResult(777);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void onConnectFail(int errorCode, final String uid) {
        Log.d("LinkBell", "Connect fail:" + errorCode);
        // Logs out and clears mhandle first, so a retry starts from a clean state.
        terminateConnection(true, TERMINATE_TYPE_FAIL);
        String errMessage = getString(R.string.device_connect_failed);
        String negBtn = getString(R.string.reTry);
        // -1 shows the timeout text, while -2 and -3 show their own texts and set the retry label
        // to null; other codes keep the generic text with a retry button.
        switch (errorCode) {
            case -1://连接超时
                errMessage = getString(R.string.request_timeout);
                break;
            case -2://密码错误
                errMessage = getString(R.string.tips_wifi_wrongpassword);
                negBtn = null;
                break;
            case -3://过多客户端连接
                errMessage = getString(R.string.connstus_connection_too_many);
                negBtn = null;
                break;
        }

        if (!isFinishing()) {
            LinkCustomAlertDialog connectFailDialog = new LinkCustomAlertDialog.Builder(this)
                    .setTitle(R.string.link_dialog_Unfortunately)
                    .setMessage(errMessage)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setPositiveButton(negBtn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mhandle = peerConnector.retry();
                        }
                    })
                    .create();
            connectFailDialog.setCancelable(false);
            connectFailDialog.show();
        }
    }

    /**
     * The current handle is copied into the task before mhandle is reset to -1, so the logout
     * targets the old handle while later callbacks for it are ignored.
     */
    private synchronized void terminateConnection(boolean userTerminate, int type) {
        // The logout runs on a background thread from a new cached pool instead of on the UI
        // thread.
        new ECTerminateTask(mhandle).executeOnExecutor(Executors.newCachedThreadPool(), type);
        mhandle = -1;
    }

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
        protected Void doInBackground(Integer... params) {
            // The terminate type arrives as the first execute argument and is stored in mType.
            mType = params[0];
            Log.d("LinkBell", "start logout, handle:" + mLocalHandle);
            // Logs out the handle captured when the task was built, not the activity's current
            // mhandle.
            int logRet = EasyCamApi.getInstance().logOut(mLocalHandle);
            Log.d("LinkBell", "logout complete, return = " + logRet + ", handle = " + mLocalHandle);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }


    /**
     * The set reply carries the device parameters, and they are shown the same way as a get reply.
     */
    private class EasyCamDevInfoSetCommand extends ECDevInfoSetCommand {
        EasyCamDevInfoSetCommand(int handle, ECDevInfoParam devInfoParam) {
            super(handle, devInfoParam);
        }

        @Override
        protected void onCommandSuccess(ECDevInfoSetCommand cmd, ECDevInfoParam getDevInfoParam) {
            Log.d("LinkBell", "EasyCamDevInfoSet onCommandSuccess");
            if (isFinishing())
                return;
            // On success the loading dialog closes and the labels and picker positions are
            // refreshed from the returned parameters.
            mLoadingDialog.toDismiss();
            toGetInfoSuccess(getDevInfoParam);

        }
        @Override
        protected void onCommandFail(int errCode) {
            Log.e("LinkBell", "ECDevInfoSet onCommandFail, errorCode:" + errCode);
            if (isFinishing())
                return;
            // A failed set shows a dialog whose OK closes the screen.
            mLoadingDialog.toDismiss();
            initGetParamFailDialog(getString(R.string.link_setting_set_param_fail));
        }
    }

    /**
     * The loading dialog is made non-cancelable so the user cannot leave while a set is pending.
     */
    private void toSetInfoCommand() {
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.toShow();
        // Uses the current mhandle; if the connection was dropped it is -1 when the command is
        // built.
        EasyCamDevInfoSetCommand command = new EasyCamDevInfoSetCommand(mhandle, mECDevInfoParam);
        int ret = ECCommander.getInstance().send(command);
        // A negative send result means the command was not sent, so the failure dialog is shown at
        // once.
        if (ret < 0) {
            initGetParamFailDialog(getString(R.string.link_setting_set_param_fail));
        }

    }

    private void toGetInfoSuccess(ECDevInfoParam devInfoParam){
        //获取时区设置
        int id = 0;
        // Counts entries until the device offset in seconds matches one, e.g. 28800 stops at index
        // 27 (GMT+08:00).
        for (TimeZoneInfo info : mTimeZones) {
            if (devInfoParam.getTimeZone() == info.mOffsetMin*60) {
                break;
            }
            id++;
        }
        mTimeZoneContent.setText(mTimeZones.get(id).mTimeZoneName);
        // Moves the wheel to the same row so that it opens on the device's current zone.
        mPickerViewTimeZone.setSelectOptions(id);

        // 获取时差设置
        if(devInfoParam.getTimeDst() != -1){
            if(devInfoParam.getTimeDst() == 0){
                mPickerViewDst.setSelectOptions(1);
                mTimeDstContent.setText(mTimeDst.get(1));
            }else if(devInfoParam.getTimeDst() == 60){
                mPickerViewDst.setSelectOptions(0);
                mTimeDstContent.setText(mTimeDst.get(0));
            }else if(devInfoParam.getTimeDst() == -60){
                mPickerViewDst.setSelectOptions(2);
                mTimeDstContent.setText(mTimeDst.get(2));
            }
        }
    }

    private void initGetParamFailDialog(String strInfo){
        if (!isFinishing()) {
            // No dialog is shown once the sleep dialog is up, since that dialog already closes the
            // screen.
            if(!isSleepDevice){
                LinkCustomAlertDialog loginFailDialog = new LinkCustomAlertDialog.Builder(LinkDeviceSettingTimeActivity.this)
                        .setTitle("")
                        .setMessage(strInfo)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .create();
                loginFailDialog.setCancelable(false);
                loginFailDialog.setCanceledOnTouchOutside(false);
                loginFailDialog.show();
            }
        }
    }

    /**
     * Handles the reply to the get command sent after a successful connect.
     */
    class EasyCamDevInfoGetCommand extends ECDevInfoGetCommand {
        public EasyCamDevInfoGetCommand(int handle, ECDevInfoParam devInfoParam) {
            super(handle, devInfoParam);
        }

        @Override
        protected void onCommandSuccess(ECDevInfoGetCommand cmd, ECDevInfoParam getECDevInfoParam) {
            // The base handling runs before this screen updates, and nothing is touched once the
            // activity is finishing.
            super.onCommandSuccess(cmd, getECDevInfoParam);
            if (isFinishing())
                return;
            mLoadingDialog.toDismiss();
            toGetInfoSuccess(getECDevInfoParam);
        }

        @Override
        protected void onCommandFail(int errCode) {
            super.onCommandFail(errCode);
            // The current mhandle is passed as the type argument; the logout still targets the
            // handle captured before mhandle is reset.
            terminateConnection(true, mhandle);
            // initGetParamFailDialog checks isFinishing and isSleepDevice itself, so no check is
            // made here.
            initGetParamFailDialog(getString(R.string.link_doorbell_setting_get_param_fail));
        }
    }



}
