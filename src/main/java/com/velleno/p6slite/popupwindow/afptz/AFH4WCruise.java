/*
 * Drives the cruise panel of the H4 PTZ controls. It binds the tab, four start/stop buttons and a
 * cruise-time button, and turns each tap into an asynchronous CmdCruise command for mDid, sent
 * through the shared CmdManager. initData must run after initView, because it attaches listeners
 * to the views found there and then immediately requests the current cruise time slot. Each
 * command shows the callback's dialog before sending, dismisses it in both the success and failure
 * branches, and then toasts the outcome. The parent panel calls showUi and hideUi, and showUi
 * picks which buttons to show from the device's capabilities.
 */
package com.velleno.p6slite.popupwindow.afptz;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.LiveOrBackActivity;
import com.velleno.p6slite.activity.detect_time.CruiseTimeSetActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdCruise;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.PTZCruiseTimeSlot;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

/**
 * Description: H4业务，巡航和轨迹
 */
public class AFH4WCruise extends BaseAfPtz{

    /**
     * Tab label, the start/stop buttons for cruise and for cruise track, and the button that opens
     * cruise-time settings; all are looked up in initView and stay null until it runs.
     */
    private TextView tvTab,tvOpenCruise,tvCloseCruise,tvOpenCruiseTrack,tvCloseCruiseTrack,tvCruiseTime;

    /**
     * Bottom container of the cruise panel; showUi and hideUi toggle it as a whole.
     */
    private View layout;

    private View lineTab;

    /**
     * Last known cruise time slot, filled either by the getCruiseTime reply or by
     * setPtzCruiseTimeSlot; it is null until one of them runs, and cruiseTimeSet passes whatever
     * it holds at the moment of the tap.
     */
    private PTZCruiseTimeSlot ptzCruiseTimeSlot;

    public AFH4WCruise(Context context, String did, CmdManager cmdManager, Handler handler, View rootView) {
        super(context, did,cmdManager,handler, rootView);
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
        super.initData();
        // Tapping the tab asks the callback for panel 5, which AFH4WMoreSet.showUi routes to this
        // cruise panel.
        tvTab.setOnClickListener(v ->{
            if (callback!=null){
                callback.onAfPtzChange(5);
            }
        });
        initListener();
        // The fetch is fired once, here, so the slot is ready when settings are opened only if the
        // reply has already arrived.
        getPtzCruiseTimeSlot();
    }

    private void initListener() {
        tvOpenCruise.setOnClickListener(v-> openCruise());
        tvCloseCruise.setOnClickListener(v-> closeCruise());
        tvOpenCruiseTrack.setOnClickListener(v-> openCruiseTrack());
        tvCloseCruiseTrack.setOnClickListener(v-> closeCruiseTrack());
        tvCruiseTime.setOnClickListener(v-> cruiseTimeSet());
    }

    /**
     * Opens CruiseTimeSetActivity for this device with the current slot as the "info" extra; the
     * cast requires mContext to be a LiveOrBackActivity, otherwise a ClassCastException is thrown,
     * and the result returns to that activity under request code 8888.
     */
    private void cruiseTimeSet(){
        Intent intent = new Intent(mContext, CruiseTimeSetActivity.class);
        intent.putExtra("did",mDid);
        intent.putExtra("info",ptzCruiseTimeSlot);
        ((LiveOrBackActivity)mContext).startActivityForResult(intent,8888);
    }

    private void getPtzCruiseTimeSlot(){
        new CmdCruise(mCmdManager).getCruiseTime(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String serialXml, Intent intent) {
                // The raw XML reply is converted into a PTZCruiseTimeSlot, replacing any slot set
                // earlier through the setter.
                ptzCruiseTimeSlot = ModelConverter.convertXml(serialXml, PTZCruiseTimeSlot.class);
                return true;
            }
        });
    }

    /**
     * Shows the dialog first, then sends start-cruise on the same device value; both reply
     * branches dismiss it, so it does not stay open once a reply arrives.
     */
    private void openCruise(){
        if (callback != null) {
            callback.showDialog();
        }

        new CmdCruise(mCmdManager).startCruise(mDid,1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_startcruise_suc);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                // Base failure handling runs before the dialog is dismissed and the error toast is
                // shown.
                super.onSaveFailure(responsestatus, intent);
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_startcruise_error);
            }
        });
    }

    private void closeCruise(){
        if (callback != null) {
            callback.showDialog();
        }
        new CmdCruise(mCmdManager).stopCruise(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_stopcruise_suc);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                super.onSaveFailure(responsestatus, intent);
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_stopcruise_error);
            }
        });
    }

    /**
     * Follows the same dialog-and-reply pattern as openCruise, but for cruise track; both track
     * commands report with the generic set success and failure strings rather than cruise-specific
     * ones.
     */
    private void openCruiseTrack(){
        if (callback != null) {
            callback.showDialog();
        }
        new CmdCruise(mCmdManager).startCruiseTrack(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                super.onSaveFailure(responsestatus, intent);
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    private void closeCruiseTrack(){
        if (callback != null) {
            callback.showDialog();
        }
        new CmdCruise(mCmdManager).stopCruiseTrack(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                super.onSaveFailure(responsestatus, intent);
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    /**
     * The type argument is not used. The container and underline are shown and the tab is
     * recolored, and then each button group is shown or hidden by its own capability check: cruise
     * uses both mDevCap and mPtzDevCap, while track and time use only mPtzDevCap.
     */
    @Override
    public void showUi(int type) {
        layout.setVisibility(View.VISIBLE);
        lineTab.setVisibility(View.VISIBLE);
        tvTab.setTextColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
        if (PtzHelper.isShowCruise(mDevCap,mPtzDevCap)){
            tvOpenCruise.setVisibility(View.VISIBLE);
            tvCloseCruise.setVisibility(View.VISIBLE);
        }else {
            tvOpenCruise.setVisibility(View.GONE);
            tvCloseCruise.setVisibility(View.GONE);
        }

        if (PtzHelper.isShowCruiseTrack(mPtzDevCap)){
            tvOpenCruiseTrack.setVisibility(View.VISIBLE);
            tvCloseCruiseTrack.setVisibility(View.VISIBLE);
        }else {
            tvOpenCruiseTrack.setVisibility(View.GONE);
            tvCloseCruiseTrack.setVisibility(View.GONE);
        }

        if (PtzHelper.isShowCruiseTime(mPtzDevCap)){
            tvCruiseTime.setVisibility(View.VISIBLE);
        }else {
            tvCruiseTime.setVisibility(View.GONE);
        }
    }

    /**
     * Hides only the container and underline and resets the tab color; the individual buttons keep
     * their visibility, and the next showUi recomputes it.
     */
    @Override
    public void hideUi() {
        layout.setVisibility(View.GONE);
        tvTab.setTextColor(mContext.getResources().getColor(R.color.color_tips));
        lineTab.setVisibility(View.GONE);
    }

    /**
     * Called from AFH4WMoreSet.setPtzCruiseTimeSlot; the next cruiseTimeSet tap passes this slot
     * on to the settings screen.
     */
    public void setPtzCruiseTimeSlot(PTZCruiseTimeSlot ptzCruiseTimeSlot) {
        this.ptzCruiseTimeSlot = ptzCruiseTimeSlot;
    }
}
