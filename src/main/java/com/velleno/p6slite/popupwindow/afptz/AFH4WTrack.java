/*
 * Runs the tracking tab. It finds start and stop tracking buttons and a schedule button, sends
 * CmdHumanTrack commands for mDid, and opens TrackTimeSetActivity to edit the schedule. initData
 * first asks the device for the current schedule, and getPtzTrackTimeSlot parses the XML reply
 * into timeSlot. trackTimeSet passes that cached object to the activity, and setPtzTrackTimeSlot
 * lets a caller replace it. Start and stop use the same dialog-and-toast pattern, and on failure
 * two specific status codes switch the message to a low-battery warning.
 */
package com.velleno.p6slite.popupwindow.afptz;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.LiveOrBackActivity;
import com.velleno.p6slite.activity.detect_time.TrackTimeSetActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdHumanTrack;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.PTZTrackTimeSlot;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class AFH4WTrack extends BaseAfPtz {
    private TextView tvTab, tvOpenTrack, tvCloseTrack, tvTrackTime;
    private View lineTab, layout;
    /**
     * Cached tracking schedule. It stays null until the getTrackTime reply arrives or
     * setPtzTrackTimeSlot is called.
     */
    private PTZTrackTimeSlot timeSlot;

    public AFH4WTrack(Context mContext, String did, CmdManager mCmdManager, Handler mHandler, View view) {
        super(mContext, did, mCmdManager, mHandler, view);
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
        // The schedule request is sent before the listeners are attached, and its reply arrives
        // later through the callback. If the schedule button is tapped first, the activity
        // receives a null "info" extra.
        getPtzTrackTimeSlot();
        tvTab.setOnClickListener(v -> {
            if (callback != null) {
                // Reports the fixed value 4 through onAfPtzChange. Visibility is left to showUi
                // and hideUi.
                callback.onAfPtzChange(4);
            }
        });
        initListener();
    }

    private void initListener() {
        tvOpenTrack.setOnClickListener(v -> startTrack());
        tvCloseTrack.setOnClickListener(v -> stopTrack());
        tvTrackTime.setOnClickListener(v -> trackTimeSet());
    }

    /**
     * Opens the schedule editor with the device id and the cached slot under the keys "did" and
     * "info". mContext must be a LiveOrBackActivity, otherwise the cast throws ClassCastException.
     * The activity's result comes back to that activity with request code 8889.
     */
    private void trackTimeSet() {
        Intent intent = new Intent(mContext, TrackTimeSetActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("info", timeSlot);
        ((LiveOrBackActivity) mContext).startActivityForResult(intent, 8889);
    }

    private void getPtzTrackTimeSlot() {
        new CmdHumanTrack(mCmdManager).getTrackTime(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String content, Intent data) {
                // Every reply overwrites timeSlot, including a value set earlier through
                // setPtzTrackTimeSlot.
                timeSlot = ModelConverter.convertXml(content, PTZTrackTimeSlot.class);
                return true;
            }
        });
    }

    private void stopTrack() {
        if (callback != null) {
            callback.showDialog();
        }
        new CmdHumanTrack(mCmdManager).stopTrack(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS entity, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_stop_track_suc);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS entity, Intent intent) {
                super.onSaveFailure(entity, intent);
                if (callback != null) {
                    callback.dismissDialog();
                }
                // Either of these two status codes shows the low-battery message. Any other code,
                // including a null statusCode, shows the generic stop error instead.
                if ("-1859583998".equals(entity.statusCode) || "-1859583997".equals(entity.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.ptz_stop_track_error);
                }
            }
        });
    }

    /**
     * Same flow as stopTrack, but sends startTrack. It checks the same two low-battery codes and
     * uses the start-specific texts.
     */
    private void startTrack() {
        if (callback != null) {
            callback.showDialog();
        }
        new CmdHumanTrack(mCmdManager).startTrack(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS entity, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_start_track_suc);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS entity, Intent intent) {
                super.onSaveFailure(entity, intent);
                if (callback != null) {
                    callback.dismissDialog();
                }
                if ("-1859583998".equals(entity.statusCode) || "-1859583997".equals(entity.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.ptz_start_track_error);
                }
            }
        });
    }

    /**
     * The track buttons and the schedule button have separate capability checks. Unlike the other
     * tabs, this one makes the layout visible only after all the buttons have been set.
     */
    @Override
    public void showUi(int tabIndex) {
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

    @Override
    public void hideUi() {
        lineTab.setVisibility(View.GONE);
        tvTab.setTextColor(mContext.getResources().getColor(R.color.color_tips));
        // Hides the layout and underline and restores the tab color. The buttons keep their
        // visibility for the next showUi.
        layout.setVisibility(View.GONE);
    }

    /**
     * Replaces the cached schedule that trackTimeSet sends. A later getTrackTime reply would
     * overwrite this value.
     */
    public void setPtzTrackTimeSlot(PTZTrackTimeSlot info) {
        this.timeSlot = info;
    }
}
