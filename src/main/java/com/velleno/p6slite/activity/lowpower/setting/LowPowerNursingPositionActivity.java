/*
 * Screen for a low-power camera's guard (care) position, where the position is a zero-based index
 * from 0 to 5. setUpListeners stores the device id and fetches the saved index, which fills the
 * label on avNursingPosition. Tapping the label opens a six-slot grid dialog; tapping an item
 * changes nursingPosition, and Save sends that index with putWatchCarePreset. The correction row
 * asks for confirmation, then sends a calibration command. On success it shows a 30-second
 * countdown dialog driven by a Timer whose ticks reach the main-thread mHandler. nursingPosition,
 * dialog2, progressTimer and recordTime are shared across these callbacks.
 */
package com.velleno.p6slite.activity.lowpower.setting;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBase2Activity;
import com.velleno.p6slite.adapter.NursingPositionListAdapter;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.model.xmlconfig.WATCH_CARE_PRESET;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.widget.AIOTPeopleTrackView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述：低功耗 安防守候 照护机位
 */
public class LowPowerNursingPositionActivity extends LowPowerBase2Activity {

    private ArrowView avNursingPosition;
    /**
     * mDialog is built once and reused on every open; dialog2 is rebuilt on each successful
     * calibration.
     */
    private CustomDialogFullScreen mDialog, dialog2; // 显示修正弹窗
    /**
     * Zero-based slot index, shown to the user plus one. It stays 0 until the device reply arrives
     * or the user picks an item.
     */
    private int nursingPosition;
    private WATCH_CARE_PRESET preset;
    private AIOTPeopleTrackView alarm_audio_record_view;
    private Timer progressTimer;
    /**
     * Seconds left in the calibration countdown. It goes back to 30 when a countdown ends, so the
     * next run starts full.
     */
    private int recordTime = 30;
    /**
     * Bound to the main looper because the Timer ticks on a background thread and only the main
     * thread may touch dialog views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // Each what==1 tick removes one second: 30 becomes 29 and shows "29s". After
                    // 30 ticks it shows "0s" and the block below closes the dialog.
                    recordTime--;
                    if (recordTime >= 0) {
                        TextView tvTime = dialog2.findViewById(R.id.tv_time);
                        tvTime.setText(recordTime + "s");
                    }
                    // At zero this stops the tracking animation, cancels the timer and resets the
                    // counter before dismissing. The success toast is shown only when the full
                    // countdown finishes.
                    if (recordTime <= 0) {
                        alarm_audio_record_view.stop();
                        progressTimer.cancel();
                        recordTime = 30;
                        dialog2.dismiss();
                        showToast(R.string.position_correction_success);
                    }
                    break;
            }
        }
    };

    @Override
    protected String[] getActions() {
        // Broadcast action this screen registers for through the base activity.
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_low_power_nursing_position;
    }

    @Override
    public void setUpView() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setLeftImage(R.mipmap.push_left_back);
        setCommonTitle(getString(R.string.low_power_position_setting), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        avNursingPosition = findViewById(R.id.layout_nursing_position);
    }

    @Override
    public void setUpListeners() {
        // The id must be read before getWatchCarePreset, because that command is addressed by
        // mDid.
        mDid = getIntent().getStringExtra("did");
        getWatchCarePreset();
        avNursingPosition.setOnClickListener(v -> showNursingPositionDialog());
        findViewById(R.id.ll_position_correction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog dialog = new CustomDialog(mContext);
                dialog.setShowContent(false);
                dialog.setTitle(getString(R.string.position_correction_finished));
                dialog.setListener(new CustomDialog.OnCustomDialogListener() {
                    @Override
                    public void onCancel(CustomDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(CustomDialog dialog) {
                        // The progress dialog opens before the command is sent. Both the success
                        // and timeout callbacks of putCalibration close it.
                        dialog.dismiss();
                        showCommonDialog();
                        putCalibration();
                    }
                });
                dialog.show();
            }
        });
    }

    //位置修正
    private void putCalibration() {
        // The callback is tied to mCmdHandler, so its results arrive through the base activity's
        // command handler.
        ResponseStatusCallback responseStatusCallback = new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS data, Intent intent) {
                dismissCommonDialog();
                // Status "0" means accepted. Two specific negative codes show the low-battery PTZ
                // message. Any other code shows the correction-failed toast.
                if (TextUtils.equals(data.statusCode, "0")) {
                    dialog2 = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_position_correction);
                    dialog2.setCanceledOnTouchOutside(false);
                    dialog2.setCancelable(true);
                    dialog2.show();
                    // The view is looked up after show() so that the dialog's content view has
                    // been created.
                    alarm_audio_record_view = dialog2.findViewById(R.id.alarm_audio_record_view);
                    alarm_audio_record_view.start();
                    //每秒刷新一次倒计时
                    progressTimer = new Timer();
                    // First tick after one second, then one each second; each tick sends what==1
                    // to mHandler.
                    progressTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = 1;
                            mHandler.sendMessage(msg);
                        }
                    }, 1000, 1000);
                } else if ("-1859583998".equals(data.statusCode) || "-1859583997".equals(data.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    //修正失败
                    showToast(R.string.position_correction_lose);
                }

                // Returning true reports the response as handled on every branch.
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.position_correction_lose);
            }
        };
        new CmdPeopleDetect(mCmdManager).putCalibration(mDid, 1, responseStatusCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the countdown dialog and cancelling the timer stops ticks from reaching views
        // of a destroyed activity.
        if (dialog2 != null) {
            dialog2.dismiss();
        }
        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }

    /**
     * 获取照护机位置
     */
    private void getWatchCarePreset() {
        new CmdPeopleDetect(mCmdManager).getWatchCarePreset(mDid, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String data, Intent intent) {
                // When the parse gives null or an empty Preset, nursingPosition and the label stay
                // as they are.
                preset = XmlUtils.parseWatchCarePreset(data);
                if (preset != null && !TextUtils.isEmpty(preset.Preset)) {
                    nursingPosition = Integer.parseInt(preset.Preset);
                    // Values above 5 are clamped to the last slot: "8" becomes 5 and the label
                    // ends in 6. A negative value is kept but leaves the label unchanged.
                    if (nursingPosition > 5) {
                        nursingPosition = 5;
                    }
                    if (nursingPosition >= 0) {
                        avNursingPosition.setValue(mContext.getString(R.string.item_scene) + (nursingPosition + 1));
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        });
    }

    /**
     * 照护机位开关选择
     */
    protected void showNursingPositionDialog() {
        if (mDialog == null) {
            // The dialog is created once, but the views, listeners and adapter below are set again
            // on every open. Each open therefore reflects the current nursingPosition and the
            // stored preset points.
            mDialog = new CustomDialogFullScreen(
                    this, R.style.CommonDialogStyle, R.layout.dialog_nursing_position);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(true);
        }
        mDialog.show();
        TextView tvTitle = (TextView) mDialog.findViewById(R.id.tv_title);
        TextView tvTips = (TextView) mDialog.findViewById(R.id.tv_tips);

        tvTitle.setText(getString(R.string.guard_position));
        tvTips.setText(getString(R.string.dialog_nursing_position_tips));

        RecyclerView listView = mDialog.findViewById(R.id.listview);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false);
        listView.setLayoutManager(gridLayoutManager);

        String account = getSpString("username");
        List<PtzPresetPoint> ptzPresetPointsTemp = new ArrayList<>();
        // Six placeholder points for indices 0 to 5, so every slot shows even with nothing saved.
        for (int i = 0; i < 6; i++) {
            PtzPresetPoint ptz = new PtzPresetPoint(i);
            ptzPresetPointsTemp.add(ptz);
        }

        // Saved preset points for this account and device replace the placeholder with the same
        // position. If two saved points share a position, the later one in the list wins. Points
        // outside 0 to 5 are ignored.
        List<PtzPresetPoint> ptzPresetPoints = new DatabaseManager(this).getPtzList(account, mDid);

        for (int j = 0; j < 6; j++) {
            for (PtzPresetPoint point : ptzPresetPoints) {
                if (point.position == j) {
                    ptzPresetPointsTemp.set(j, point);
                }
            }
        }
        // Only the slot at nursingPosition can be marked selected, and only when it has an image
        // URL. An out-of-range index leaves every slot unselected.
        for (int m = 0; m < ptzPresetPointsTemp.size(); m++) {
            if (m == nursingPosition) {
                if (!TextUtils.isEmpty(ptzPresetPointsTemp.get(nursingPosition).imgUrl)) {
                    ptzPresetPointsTemp.get(nursingPosition).select = true;
                } else {
                    ptzPresetPointsTemp.get(nursingPosition).select = false;
                }
            } else {
                ptzPresetPointsTemp.get(m).select = false;
            }
        }

        mDialog.findViewById(R.id.tv_sign_out).setOnClickListener(v -> {
            mDialog.dismiss();
        });

        // Save sends whatever index the last item click set.
        mDialog.findViewById(R.id.tv_save).setOnClickListener(v -> {
            showCommonDialog();
            putWatchCarePreset();
        });

        mDialog.findViewById(R.id.tv_set).setOnClickListener(v -> {
            // Opens the live view for this device in people-tracking mode, then closes the picker.
            Class devicePlayClass = CommonUtils.getLiveClass(mDid);
            Intent intent = new Intent(mContext, devicePlayClass);
            intent.putExtra("did", mDid);
            intent.putExtra("isPlayBack", false);
            intent.putExtra("isAIOTPeopleTrackActivity", true);
            startActivity(intent);
            mDialog.dismiss();
        });

        NursingPositionListAdapter listAdapter = new NursingPositionListAdapter(mContext, ptzPresetPointsTemp);
        // The click stores the tapped adapter position as the new index. The saved value changes
        // only after Save succeeds.
        listAdapter.setOnItemClickListener((v, data, position) -> {
            listAdapter.notifyDataSetChanged();
            nursingPosition = position;
        });
        listView.setAdapter(listAdapter);
    }

    //退出保存机位
    private void putWatchCarePreset() {

        showCommonDialog();
        // The index is sent as decimal text, for example slot 3 is sent as "3".
        String putWatchCarePresetXmlData = PutXMLString.getWatchCarePreset(nursingPosition + "");
        new CmdPeopleDetect(mCmdManager).putWatchCarePreset(mDid, 1, putWatchCarePresetXmlData, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.modify_suc);
                // On success the picker is closed and the label is rebuilt from the saved index. A
                // negative index clears the label.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                if (nursingPosition >= 0) {
                    avNursingPosition.setValue(mContext.getString(R.string.item_scene) + (nursingPosition + 1));
                } else {
                    avNursingPosition.setValue("");
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                // On failure the picker stays open so the user can retry or pick another slot.
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
            }
        });
    }
}
