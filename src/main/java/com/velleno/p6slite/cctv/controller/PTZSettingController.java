/*
 * Loads a camera's PTZ settings from the device, shows the baud rate, speed, protocol and address,
 * and writes the whole configuration back after each change the user makes. The loaded PTZCFG in
 * mPtz is the shared state: initList builds the selection lists from it, the popups and the
 * address dialog edit its fields, and putPtz serialises all of it again. Until a load succeeds,
 * mPtz is null, so putPtz and the popups return early. A separate self-test flow asks for
 * confirmation and then opens a full-screen countdown dialog. A Timer ticks that countdown through
 * a main-looper Handler while a calibration command is sent; either the countdown reaching zero or
 * a non-zero calibration status ends the test.
 */
package com.velleno.p6slite.cctv.controller;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cctv.activity.CCTVPTZSettingActivity;
import com.velleno.p6slite.cctv.alarm.controller.BaseController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.cmd.ptz.CmdPtz;
import com.velleno.p6slite.dialog.BottomEditDialog;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.interfaces.PtzSpeedCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.live.helper.PtzSpeedManager;
import com.velleno.p6slite.model.xmlconfig.PTZCFG;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectNewPopupWindow;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.widget.AIOTPeopleTrackView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles clicks for the four setting rows in its own view and for the self-test row, which
 * belongs to the hosting activity.
 */
public class PTZSettingController extends BaseController implements View.OnClickListener {
    private TextView tv_baud_rate;
    private TextView tv_ptz_speed;
    private TextView tv_ptz_protocol;
    private TextView tv_ptz_address;
    private LinearLayout ll_baud_rate;
    private LinearLayout ll_protocol;
    private LinearLayout ll_speed;
    private LinearLayout ll_ptz_address;
    private CCTVPTZSettingActivity mActivity;
    public PTZCFG mPtz;
    private SelectNewPopupWindow mPopupWindow;
    /**
     * Popup positions index straight back into this array, so its order must match mRateList as
     * built in initList.
     */
    private String[] rateList = {"1200", "2400", "4800", "9600", "57600", "115200"};
    /**
     * Same index mapping as rateList, used for mSpeedList.
     */
    private String[] speedList = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    /**
     * These lists are empty until a load succeeds and initList fills them.
     */
    private List<SelectBean> mRateList = new ArrayList<>();
    private List<SelectBean> mProtocolList = new ArrayList<>();
    private List<SelectBean> mSpeedList = new ArrayList<>();
    private CustomDialogFullScreen dialog2;
    private AIOTPeopleTrackView alarm_audio_record_view;

    public PTZSettingController(BaseControllerModel model, View parent) {
        super(model, parent);
    }

    @Override
    protected void initView() {
        tv_baud_rate = (TextView) findViewById(R.id.tv_baud_rate);
        tv_ptz_speed = (TextView) findViewById(R.id.tv_ptz_speed);
        tv_ptz_protocol = (TextView) findViewById(R.id.tv_ptz_protocol);
        tv_ptz_address = (TextView) findViewById(R.id.tv_ptz_address);
        ll_baud_rate = (LinearLayout) findViewById(R.id.ll_baud_rate);
        ll_protocol = (LinearLayout) findViewById(R.id.ll_protocol);
        ll_speed = (LinearLayout) findViewById(R.id.ll_speed);
        ll_ptz_address = (LinearLayout) findViewById(R.id.ll_ptz_address);

        ll_baud_rate.setOnClickListener(this);
        ll_protocol.setOnClickListener(this);
        ll_speed.setOnClickListener(this);
        ll_ptz_address.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The cast requires the context to be a CCTVPTZSettingActivity. It also routes that
        // activity's self-test row to this controller's onClick.
        mActivity = (CCTVPTZSettingActivity) mContext;
        mActivity.ll_ptz_self_test.setOnClickListener(this);
        // The loading dialog shown here is dismissed in both the success and failure callbacks of
        // getPTZ.
        showCommonDialog();
        getPTZ();
    }

    /**
     * 获取云台参数
     */
    private void getPTZ() {
        // The fetched configuration is kept in mPtz, which every other method reads or edits.
        PtzSpeedManager.INSTANCE.getPtzSpeedFromNetwork(mDid, mCmdManager, mCmdHandler, new PtzSpeedCallback() {
            @Override
            public void onSuccess(PTZCFG ptz) {
                dismissCommonDialog();
                mPtz = ptz;
                if (mPtz != null) {
                    try {
                        // Enable is compared with the string "true", so any other value, including
                        // null, leaves the switch unchecked.
                        mActivity.sw_ptz.setChecked("true".equals(mPtz.Enable));
                        mActivity.showPTZ();
                        // An empty field keeps whatever text the label already had.
                        if (!TextUtils.isEmpty(mPtz.Bitrate)) {
                            tv_baud_rate.setText(mPtz.Bitrate);
                        }
                        if (!TextUtils.isEmpty(mPtz.Speed)) {
                            tv_ptz_speed.setText(mPtz.Speed);
                        }
                        if (!TextUtils.isEmpty(mPtz.Protocol)) {
                            tv_ptz_protocol.setText(mPtz.Protocol);
                        }
                        if (!TextUtils.isEmpty(mPtz.Address)) {
                            tv_ptz_address.setText(mPtz.Address);
                        }
                        // Lists are built only after a non-null configuration arrives, so the
                        // selection flags reflect the loaded values.
                        initList();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed() {
                dismissCommonDialog();
                // mPtz is not assigned on failure, so it remains null and later saves and popups
                // do nothing.
                super.onFailed();
            }
        });
    }

    /**
     * Marks the entry equal to the current value as selected in each list; for example, Bitrate
     * "9600" selects the fourth rate. The protocol list is filled only when the device reported at
     * least one protocol.
     */
    private void initList() {
        if (mPtz.PTZProtocolList != null && mPtz.PTZProtocolList.size() > 0) {
            for (String ptz : mPtz.PTZProtocolList) {
                mProtocolList.add(new SelectBean(ptz, mPtz.Protocol.equals(ptz)));
            }
        }
        for (String rate : rateList) {
            mRateList.add(new SelectBean(rate, mPtz.Bitrate.equals(rate)));
        }
        for (String speed : speedList) {
            mSpeedList.add(new SelectBean(speed, mPtz.Speed.equals(speed)));
        }
    }

    /**
     * Sends the full configuration as XML, not just the field that changed, so every save carries
     * all current fields of mPtz.
     */
    public void putPtz() {
        if (mPtz == null) return;
        showCommonDialog();
        String xml = PutXMLString.getPtzSpeedXml3(mPtz);
        CmdPtz cmd = new CmdPtz(mCmdManager);
        cmd.putPtzSpeed(mDid, xml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS data, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
                // When the stored Enable string differs from the switch state, the activity is
                // told the enable change succeeded. For example, Enable "false" with the switch
                // checked compares "false" with "true" and calls setEnableSuccess.
                if (!mPtz.Enable.equals(String.valueOf(mActivity.sw_ptz.isChecked()))) {
                    mActivity.setEnableSuccess();
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS data, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
                // Sets Enable to the string of the opposite of the switch state; an unchecked
                // switch gives "true".
                if (!mPtz.Enable.equals(String.valueOf(mActivity.sw_ptz.isChecked()))) {
                    mPtz.Enable = String.valueOf(!mActivity.sw_ptz.isChecked());
                }
            }
        });
    }

    /**
     * A new popup is created on every call and is always anchored to ll_baud_rate, whichever row
     * was tapped. The list is set after show().
     */
    protected void showPopupWindows(List<SelectBean> mList, SelectPopupWindow.OnSelectCallback callback) {
        if (mPtz == null) return;
        mPopupWindow = new SelectNewPopupWindow(mContext, ll_baud_rate);
        mPopupWindow.setShowDimWindow(true);
        mPopupWindow.setCallback(callback);
        mPopupWindow.show();
        mPopupWindow.setTextSelMode(true);
        mPopupWindow.setList(true, mList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_baud_rate:
                showPopupWindows(mRateList, new SelectPopupWindow.OnSelectCallback() {
                    @Override
                    public void onSelect(int pos) {
                        mPopupWindow.dismissPopupWindow();
                        // pos indexes rateList directly, relying on mRateList having been built
                        // from it in the same order.
                        mPtz.Bitrate = rateList[pos];
                        tv_baud_rate.setText(mPtz.Bitrate);
                        putPtz();
                    }
                });
                break;
            case R.id.ll_protocol:
                showPopupWindows(mProtocolList, new SelectPopupWindow.OnSelectCallback() {
                    @Override
                    public void onSelect(int pos) {
                        mPopupWindow.dismissPopupWindow();
                        // pos indexes PTZProtocolList, which has the same order as mProtocolList.
                        mPtz.Protocol = mPtz.PTZProtocolList.get(pos);
                        tv_ptz_protocol.setText(mPtz.Protocol);
                        putPtz();
                    }
                });
                break;
            case R.id.ll_speed:
                showPopupWindows(mSpeedList, new SelectPopupWindow.OnSelectCallback() {
                    @Override
                    public void onSelect(int pos) {
                        mPopupWindow.dismissPopupWindow();
                        // pos 0 maps to speed "1" and pos 9 to "10".
                        mPtz.Speed = speedList[pos];
                        tv_ptz_speed.setText(mPtz.Speed);
                        putPtz();
                    }
                });
                break;
            case R.id.ll_ptz_address:
                showAddressDialog();
                break;
            case R.id.ll_ptz_self_test:
                // Only onConfirm starts the test; cancelling just closes the prompt.
                CustomDialog dialog = new CustomDialog(mContext);
                dialog.setShowContent(false);
                dialog.setTitle(mContext.getString(R.string.make_sure_ptz_self_test));
                dialog.setCancelColor(mContext.getResources().getColor(R.color.black));
                dialog.setListener(new CustomDialog.OnCustomDialogListener() {
                    @Override
                    public void onCancel(CustomDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(CustomDialog dialog) {
                        dialog.dismiss();
                        // dialog2 and the track view are kept in fields because mHandler and the
                        // calibration callback both end the test through them.
                        dialog2 = new CustomDialogFullScreen(mContext,
                                R.style.CommonDialogStyle, R.layout.dialog_position_correction);
                        dialog2.setCanceledOnTouchOutside(false);
                        dialog2.setCancelable(true);
                        dialog2.show();
                        dialog2.setTitle(mContext.getString(R.string.ptz_test_start));
                        dialog2.setContent(mContext.getString(R.string.ptz_test_tips));
                        alarm_audio_record_view = (AIOTPeopleTrackView) dialog2.findViewById(R.id.alarm_audio_record_view);
                        alarm_audio_record_view.start();

                        // The Timer runs on its own thread, first after 1000 ms and then every
                        // 1000 ms. It only posts what=1 to mHandler, so the UI changes happen on
                        // the main looper.
                        progressTimer = new Timer();
                        progressTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = 1;
                                mHandler.sendMessage(message);
                            }
                        }, 1000, 1000);
                        // The command is sent after the countdown starts; its callback only cuts
                        // the test short when the status is not "0".
                        putCalibration();
                    }
                });
                dialog.show();
                break;
        }
    }

    private void showAddressDialog() {
        BottomEditDialog dialog = new BottomEditDialog(mContext);
        dialog.setTitle(mContext.getString(R.string.ptz_address_set))
                .setTips(mContext.getString(R.string.address_range))
                .setConfirm(mContext.getString(R.string.save))
                .setTvVisibility()
                .setEditHint("")
                .setCallback(new BottomEditDialog.OnBottomEditDialogCallback() {
                    @Override
                    public void onEditTextCallback(BottomEditDialog dialog, String text) {
                        // Empty input shows an error toast and keeps the dialog open.
                        if (TextUtils.isEmpty(text)) {
                            showToast(mActivity.getString(R.string.nvr_data_error));
                            return;
                        }
                        int inputNum = Integer.parseInt(text);
                        // Accepts 1 to 255 inclusive; "0" or "256" shows an error toast and the
                        // dialog stays open.
                        if (inputNum < 1 || inputNum > 255) {
                            showToast(mActivity.getString(R.string.nvr_data_error));
                            return;
                        }
                        dialog.dismiss();
                        // The address is stored as the decimal string of the parsed number, so
                        // "007" is saved as "7".
                        mPtz.Address = "" + inputNum;
                        tv_ptz_address.setText(mPtz.Address);
                        putPtz();
                    }
                });
        dialog.show();
    }

    /**
     * Seconds left in the self-test. It is reset to 30 whenever a test ends, whether it succeeds
     * or fails.
     */
    private int recordTime = 30;
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            // Each tick decrements the counter, so the label shows 29s down to 0s. At zero, after
            // 30 ticks of about one second each, the animation and timer stop and the test is
            // reported as a success.
            if (msg.what == 1) {
                recordTime--;
                if (recordTime >= 0) {
                    ((TextView) (dialog2.findViewById(R.id.tv_time))).setText(recordTime + "s");
                }
                // Reaching zero stops the animation, cancels the timer, resets the counter to 30
                // and closes the countdown dialog.
                if (recordTime <= 0) {
                    alarm_audio_record_view.stop();
                    progressTimer.cancel();
                    recordTime = 30;
                    dialog2.dismiss();
                    showToast(R.string.ptz_test_success);
                }
            }
        }
    };
    /**
     * A new Timer is created for each test in onClick. It is cancelled either here in mHandler at
     * zero or in putCalibration on a failing status.
     */
    private Timer progressTimer;

    private void putCalibration() {
        // The callback runs through mCmdHandler. Any statusCode other than "0" stops the
        // animation, cancels the timer, resets the counter, closes the dialog and shows a failure
        // toast; status "0" lets the countdown run to its end.
        ResponseStatusCallback callback = new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                if (!TextUtils.equals(status.statusCode, "0")) {
                    alarm_audio_record_view.stop();
                    progressTimer.cancel();
                    recordTime = 30;
                    dialog2.dismiss();
                    showToast(R.string.ptz_test_fail);
                }
                return true;
            }
        };
        CmdPeopleDetect cmd = new CmdPeopleDetect(mCmdManager);
        // Sends the calibration request for mDid with the value 1.
        cmd.putCalibration(mDid, 1, callback);
    }
}
