/*
 * Drives the human-tracking panel: starting and stopping tracking on mDid and opening the
 * tracking-time settings screen. During initData it fetches the current track time slot through
 * CmdHumanTrack.getTrackTime and caches the parsed PTZTrackTimeSlot in timeSlot. trackTimeSet
 * later passes that cache to TrackTimeSetActivity, and setPtzTrackTimeSlot lets outside code
 * replace it. Start and stop follow the show-dialog, send, dismiss-and-toast pattern, and two
 * specific failure status codes map to a low-battery message. showUi shows the start/stop pair and
 * the time button according to separate PtzHelper capability checks.
 */
package com.velleno.p6slite.live.cctv.controller.ptz;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.TrackTimeSetActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdHumanTrack;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.cctv.CCTVLiveActivity;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.PTZTrackTimeSlot;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class CCTVLiveTrack extends BaseCCTVLivePtz {

    private View layout, lineTab;
    private TextView tvTab, tvOpenTrack, tvCloseTrack, tvTrackTime;
    /**
     * Stays null until getTrackTime answers or setPtzTrackTimeSlot is called; trackTimeSet passes
     * it on as it is, so an early tap sends a null extra.
     */
    private PTZTrackTimeSlot timeSlot;

    public CCTVLiveTrack(View view) {
        super(view);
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
        // The slot fetch starts before the listeners are attached, and its result arrives through
        // a callback, so the cache may still be empty once the buttons are clickable.
        getPtzTrackTimeSlot();
        tvTab.setOnClickListener(view -> {
            // The value 4 goes to the callback to request this panel rather than showing it
            // directly.
            if (null != callback) callback.onAfPtzChange(4);
        });
        initListener();
    }

    private void initListener() {
        tvOpenTrack.setOnClickListener(view -> startTrack());
        tvCloseTrack.setOnClickListener(view -> stopTrack());
        tvTrackTime.setOnClickListener(view -> trackTimeSet());
    }

    private void trackTimeSet() {
        // The device id and cached slot travel as the extras "did" and "info". mContext is cast to
        // CCTVLiveActivity, so the panel works only when hosted by that activity, and any other
        // context throws ClassCastException; the result returns to that activity with request code
        // 8889.
        Intent intent = new Intent(mContext, TrackTimeSetActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("info", timeSlot);
        ((CCTVLiveActivity) mContext).startActivityForResult(intent, 8889);
    }

    private void getPtzTrackTimeSlot() {
        new CmdHumanTrack(mCmdManager).getTrackTime(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent info) {
                // The XML reply is converted and replaces the cache, and true is returned whether
                // or not the conversion produced a value.
                timeSlot = ModelConverter.convertXml(xml, PTZTrackTimeSlot.class);
                return true;
            }
        });
    }

    private void stopTrack() {
        if (null != callback) callback.showDialog();
        new CmdHumanTrack(mCmdManager).stopTrack(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent info) {
                if (null != callback) callback.dismissDialog();
                showToast(R.string.ptz_stop_track_suc);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent info) {
                super.onSaveFailure(status, info);
                if (null != callback) callback.dismissDialog();
                // Only these two exact status codes show the low-battery message; any other code,
                // including a null one, falls through to the generic stop error.
                if ("-1859583998".equals(status.statusCode) || "-1859583997".equals(status.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.ptz_stop_track_error);
                }
            }
        });
    }

    private void startTrack() {
        if (null != callback) callback.showDialog();
        new CmdHumanTrack(mCmdManager).startTrack(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent info) {
                if (null != callback) callback.dismissDialog();
                showToast(R.string.ptz_start_track_suc);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent info) {
                super.onSaveFailure(status, info);
                if (null != callback) callback.dismissDialog();
                // This is the same code mapping as in stopTrack, with the start-specific message
                // as the fallback.
                if ("-1859583998".equals(status.statusCode) || "-1859583997".equals(status.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.ptz_start_track_error);
                }
            }
        });
    }

    @Override
    public void showUi(int portrait) {
        lineTab.setVisibility(View.VISIBLE);
        tvTab.setTextColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
        // Start and stop share one capability flag and are shown or hidden as a pair.
        if (PtzHelper.isShowTrack(mPtzDevCap)) {
            tvOpenTrack.setVisibility(View.VISIBLE);
            tvCloseTrack.setVisibility(View.VISIBLE);
        } else {
            tvOpenTrack.setVisibility(View.GONE);
            tvCloseTrack.setVisibility(View.GONE);
        }
        // The time-set button has its own flag, so it can show while tracking control is hidden,
        // or the other way round.
        if (PtzHelper.isShowTrackTime(mPtzDevCap)) {
            tvTrackTime.setVisibility(View.VISIBLE);
        } else {
            tvTrackTime.setVisibility(View.GONE);
        }
        // The panel is revealed last, after every button's visibility is settled.
        layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideUi() {
        lineTab.setVisibility(View.GONE);
        tvTab.setTextColor(mContext.getResources().getColor(R.color.color_tips));
        layout.setVisibility(View.GONE);
    }

    /**
     * Replaces the slot that the next trackTimeSet call passes on, without sending anything to the
     * device.
     */
    public void setPtzTrackTimeSlot(PTZTrackTimeSlot timeSlot) {
        this.timeSlot = timeSlot;
    }
}
