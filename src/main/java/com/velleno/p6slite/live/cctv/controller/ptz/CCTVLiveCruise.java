/*
 * Drives the cruise tab of the PTZ panel: starting and stopping a cruise and a cruise track, and
 * opening the cruise time editor. initData first lets the base fetch capabilities, then wires the
 * tab and the buttons and fetches the current time slot. Each command is bracketed by the host's
 * showDialog and dismissDialog and ends in a success or error toast. showUi decides which buttons
 * appear from the capabilities loaded so far.
 */
package com.velleno.p6slite.live.cctv.controller.ptz;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.CruiseTimeSetActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdCruise;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.cctv.CCTVLiveActivity;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.PTZCruiseTimeSlot;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class CCTVLiveCruise extends BaseCCTVLivePtz {
    private View layout;
    private TextView tvTab;
    private View lineTab;
    private TextView tvOpenCruise;
    private TextView tvCloseCruise;
    private TextView tvOpenCruiseTrack;
    private TextView tvCloseCruiseTrack;
    private TextView tvCruiseTime;
    /**
     * Last cruise time slot read from the device or set by the host; it is null until one arrives
     * and is passed unchanged to the editor.
     */
    private PTZCruiseTimeSlot ptzCruiseTimeSlot;

    public CCTVLiveCruise(View view) {
        super(view);
    }

    @Override
    protected void initView() {
        super.initView();
        tvTab = findViewById(R.id.tv_tab_cruise);
        lineTab = findViewById(R.id.view_cruise);
        layout = findViewById(R.id.layout_cruise_bottom);
        tvOpenCruise = findViewById(R.id.tv_open_cruise);
        tvCloseCruise = findViewById(R.id.tv_stop_cruise);
        tvOpenCruiseTrack = findViewById(R.id.tv_open_cruise_track);
        tvCloseCruiseTrack = findViewById(R.id.tv_stop_cruise_track);
        tvCruiseTime = findViewById(R.id.btn_cruise_time_set);
    }

    @Override
    protected void initData() {
        // Starts the capability requests in the base before the tab and the buttons are wired.
        super.initData();
        tvTab.setOnClickListener(v -> {
            if (callback != null) {
                // Reports type 5 to the host on a tab tap, and the host decides what that selects.
                callback.onAfPtzChange(5);
            }
        });
        initListener();
        getPtzCruiseTimeSlot();
    }

    private void initListener() {
        tvOpenCruise.setOnClickListener(v -> {
            openCruise();
        });
        tvCloseCruise.setOnClickListener(v -> {
            closeCruise();
        });
        tvOpenCruiseTrack.setOnClickListener(v -> {
            openCruiseTrack();
        });
        tvCloseCruiseTrack.setOnClickListener(v -> {
            closeCruiseTrack();
        });
        tvCruiseTime.setOnClickListener(v -> {
            cruiseTimeSet();
        });
    }

    private void cruiseTimeSet() {
        // The editor receives the device id and the cached slot, which may still be null if the
        // fetch hasn't returned; mContext must be a CCTVLiveActivity, because it is cast to start
        // the editor with request code 8888.
        Intent intent = new Intent(mContext, CruiseTimeSetActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("info", ptzCruiseTimeSlot);
        ((CCTVLiveActivity) mContext).startActivityForResult(intent, 8888);
    }

    private void getPtzCruiseTimeSlot() {
        CmdCruise cmdCruise = new CmdCruise(mCmdManager);
        // Reads the time slot with the same argument 1 the cruise commands use, and parses the XML
        // reply into a PTZCruiseTimeSlot that replaces the cached one.
        cmdCruise.getCruiseTime(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String _message, Intent _intent) {
                ptzCruiseTimeSlot = ModelConverter.convertXml(_message, PTZCruiseTimeSlot.class);
                return true;
            }
        });
    }

    private void openCruise() {
        if (callback != null) {
            // The host's progress dialog stays up until the save callback answers.
            callback.showDialog();
        }
        CmdCruise cmdCruise = new CmdCruise(mCmdManager);
        cmdCruise.startCruise(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_startcruise_suc);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent _intent) {
                // The base failure handling runs before the dialog is dismissed and the error
                // toast is shown.
                super.onSaveFailure(status, _intent);
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_startcruise_error);
            }
        });
    }

    /**
     * Same pattern as openCruise, with the stop-cruise messages.
     */
    private void closeCruise() {
        if (callback != null) {
            callback.showDialog();
        }
        CmdCruise cmdCruise = new CmdCruise(mCmdManager);
        cmdCruise.stopCruise(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_stopcruise_suc);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent _intent) {
                super.onSaveFailure(status, _intent);
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_stopcruise_error);
            }
        });
    }

    /**
     * Track commands use the generic PTZ set success and failure messages rather than the
     * cruise-specific ones.
     */
    private void openCruiseTrack() {
        if (callback != null) {
            callback.showDialog();
        }
        CmdCruise cmdCruise = new CmdCruise(mCmdManager);
        cmdCruise.startCruiseTrack(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent _intent) {
                super.onSaveFailure(status, _intent);
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    /**
     * Mirrors openCruiseTrack for stopping the track.
     */
    private void closeCruiseTrack() {
        if (callback != null) {
            callback.showDialog();
        }
        CmdCruise cmdCruise = new CmdCruise(mCmdManager);
        cmdCruise.stopCruiseTrack(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent _intent) {
                super.onSaveFailure(status, _intent);
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    @Override
    public void showUi(int type) {
        // Showing the panel highlights its tab and underline, and hideUi reverses both.
        layout.setVisibility(View.VISIBLE);
        lineTab.setVisibility(View.VISIBLE);
        tvTab.setTextColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
        // Visibility is worked out each time the panel is shown, from the capabilities received so
        // far; the cruise buttons depend on both capability objects, the track and time buttons
        // only on the PTZ one.
        if (PtzHelper.isShowCruise(mDevCap, mPtzDevCap)) {
            tvOpenCruise.setVisibility(View.VISIBLE);
            tvCloseCruise.setVisibility(View.VISIBLE);
        } else {
            tvOpenCruise.setVisibility(View.GONE);
            tvCloseCruise.setVisibility(View.GONE);
        }

        if (PtzHelper.isShowCruiseTrack(mPtzDevCap)) {
            tvOpenCruiseTrack.setVisibility(View.VISIBLE);
            tvCloseCruiseTrack.setVisibility(View.VISIBLE);
        } else {
            tvOpenCruiseTrack.setVisibility(View.GONE);
            tvCloseCruiseTrack.setVisibility(View.GONE);
        }

        if (PtzHelper.isShowCruiseTime(mPtzDevCap)) {
            tvCruiseTime.setVisibility(View.VISIBLE);
        } else {
            tvCruiseTime.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideUi() {
        layout.setVisibility(View.GONE);
        tvTab.setTextColor(mContext.getResources().getColor(R.color.color_tips));
        lineTab.setVisibility(View.GONE);
    }

    /**
     * Lets the host replace the cached slot, which the next cruiseTimeSet passes to the editor.
     */
    public void setPtzCruiseTimeSlot(PTZCruiseTimeSlot ptzCruiseTimeSlot) {
        this.ptzCruiseTimeSlot = ptzCruiseTimeSlot;
    }
}
