/*
 * Drives the human-tracking tab of the PTZ control panel. It binds the tab header and its start,
 * stop and time-setting buttons, sends start and stop tracking commands for device mDid, and
 * caches the device's tracking time slot so it can be handed to the time-setting screen. The base
 * init runs initView before initData, so the views found here exist before listeners are attached
 * and the time-slot query is sent. The slot is filled either by that query's reply or by
 * setPtzTrackTimeSlot, while showUi and hideUi switch the tab's highlight and bottom bar.
 */
package com.velleno.p6slite.live.aiot.controller.ptz.afv2;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.TrackTimeSetActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdHumanTrack;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.aiot.BaseAiotLiveActivity;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.PTZTrackTimeSlot;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class AiotLiveAfTrackV2 extends BaseAiotLivePtzV2 {

    private TextView tvTab;
    private View lineTab;
    private View layout;//菜单栏

    private TextView tvOpenTrack;
    private TextView tvCloseTrack;
    private TextView tvTrackTime;

    /**
     * Last known tracking schedule. It stays null until the reply in getPtzTrackTimeSlot arrives
     * or setPtzTrackTimeSlot is called, and it is passed as-is to the time-setting screen.
     */
    private PTZTrackTimeSlot timeSlot;


    public AiotLiveAfTrackV2(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        tvTab = findViewById(R.id.tv_tab_track);
        lineTab = findViewById(R.id.view_track);
        layout = findViewById(R.id.layout_track_bottom);
        tvOpenTrack = findViewById(R.id.tv_open_track);
        tvCloseTrack = findViewById(R.id.tv_stop_track);
        tvTrackTime = findViewById(R.id.btn_track_time_set);
    }

    @Override
    protected void initData() {
        super.initData();

        // The slot arrives asynchronously, so the time button can be tapped before timeSlot is set
        // and would then pass null to the next screen.
        getPtzTrackTimeSlot();

        // The header does not switch tabs itself; it hands the switch to the owner with this tab's
        // identifier, 4, and does nothing when no callback is set.
        tvTab.setOnClickListener(view -> {
            if (callback != null) {
                callback.onAfPtzChange(4);
            }
        });
        initListener();
    }

    private void initListener() {
        //开启追踪
        tvOpenTrack.setOnClickListener(view -> startTrack());
        //关闭追踪
        tvCloseTrack.setOnClickListener(view -> stopTrack());
        //追踪时间设置
        tvTrackTime.setOnClickListener(view -> trackTimeSet());
    }

    /**
     * Opens the time-setting screen with the device id and the current slot. The launch happens
     * only when mContext is a BaseAiotLiveActivity, so from any other context the tap does
     * nothing. The result goes back to that activity under request code 8889.
     */
    private void trackTimeSet() {
        Intent intent = new Intent(mContext, TrackTimeSetActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("info", timeSlot);
        if (mContext instanceof BaseAiotLiveActivity) {
            BaseAiotLiveActivity activity = (BaseAiotLiveActivity) mContext;
            activity.startActivityForResult(intent, 8889);
        }
    }

    /**
     * Requests the tracking schedule using the fixed argument 1 that every command in this panel
     * passes. It converts the XML reply into a PTZTrackTimeSlot and replaces timeSlot with it.
     */
    private void getPtzTrackTimeSlot() {
        CmdHumanTrack ct = new CmdHumanTrack(mCmdManager);
        ct.getTrackTime(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                PTZTrackTimeSlot slot = (PTZTrackTimeSlot) ModelConverter.convertXml(xml, PTZTrackTimeSlot.class);
                timeSlot = slot;
                return true;
            }
        });
    }

    /**
     * Shows the waiting dialog, then sends the stop-tracking command. Both outcomes close the
     * dialog before showing a toast, so every path that opens the dialog also closes it.
     */
    private void stopTrack() {
        if (callback != null) {
            callback.showDialog();
        }
        CmdHumanTrack ct = new CmdHumanTrack(mCmdManager);
        ct.stopTrack(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_stop_track_suc);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                // The base failure handling runs first. Two specific status codes then get the
                // low-battery message, and any other code gets the generic stop error.
                super.onSaveFailure(status, intent);
                if (callback != null) {
                    callback.dismissDialog();
                }
                if ("-1859583998".equals(status.statusCode) || "-1859583997".equals(status.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.ptz_stop_track_error);
                }
            }
        });
    }

    /**
     * Same flow as stopTrack, using the start command and start messages; the same two status
     * codes map to the low-battery toast.
     */
    private void startTrack() {
        if (callback != null) {
            callback.showDialog();
        }
        CmdHumanTrack ct = new CmdHumanTrack(mCmdManager);
        ct.startTrack(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_start_track_suc);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                super.onSaveFailure(status, intent);
                if (callback != null) {
                    callback.dismissDialog();
                }
                if ("-1859583998".equals(status.statusCode) || "-1859583997".equals(status.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.ptz_start_track_error);
                }
            }
        });
    }

    /**
     * Highlights the tab and shows its bottom bar. The start/stop pair and the time button are
     * each shown only when the PTZ capabilities report that feature, and type is not read here.
     */
    @Override
    public void showUi(int type) {
        lineTab.setVisibility(View.VISIBLE);
        tvTab.setTextColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
        if (PtzHelper.isShowTrack(mPtzDevCap)) {
            tvOpenTrack.setVisibility(View.VISIBLE);
            tvCloseTrack.setVisibility(View.VISIBLE);
        } else {
            tvOpenTrack.setVisibility(View.GONE);
            tvCloseTrack.setVisibility(View.GONE);
        }
        if (PtzHelper.isShowTrackTime(mPtzDevCap)) {
            tvTrackTime.setVisibility(View.VISIBLE);
        } else {
            tvTrackTime.setVisibility(View.GONE);
        }
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses showUi's highlight and hides the bottom bar. Button visibility is left as it is,
     * because showUi recomputes it every time.
     */
    @Override
    public void hideUi() {
        lineTab.setVisibility(View.GONE);
        tvTab.setTextColor(mContext.getResources().getColor(R.color.color_tips));
        layout.setVisibility(View.GONE);
    }

    /**
     * Replaces the cached slot without contacting the device; the next launch of the time screen
     * sends this value.
     */
    public void setPtzTrackTimeSlot(PTZTrackTimeSlot ptzTrackTimeSlot) {
        this.timeSlot = ptzTrackTimeSlot;
    }
}
