/*
 * Drives the cruise panel of the PTZ menu: it binds the cruise tab, the start/stop cruise,
 * start/stop cruise-track and time-setting controls, and sends the matching CmdCruise command for
 * mDid when one is tapped. initView must run before initData, since initData attaches listeners to
 * the views that initView looks up. initData also fetches the stored cruise time slot once. The
 * time-setting screen opens with that slot, or with a newer one pushed in through
 * setPtzCruiseTimeSlot. The owning menu calls showUi and hideUi to toggle the panel, and showUi
 * decides per device which buttons appear.
 */
package com.velleno.p6slite.live.aiot.controller.ptz.afv2;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.CruiseTimeSetActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdCruise;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.aiot.BaseAiotLiveActivity;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.PTZCruiseTimeSlot;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class AiotLiveAfCruiseV2 extends BaseAiotLivePtzV2 {

    private TextView tvTab;                   //巡航菜单 Tab
    private View lineTab;             //巡航线
    private View layout;             //Ptz底部功能栏
    private TextView tvOpenCruise;           // 开始巡航
    private TextView tvCloseCruise;           // 停止巡航
    private TextView tvOpenCruiseTrack;       // 开始巡航轨迹
    private TextView tvCloseCruiseTrack;      // 停止巡航轨迹
    private TextView tvCruiseTime;        // 巡航时间设置

    /**
     * Stays null until the getCruiseTime reply is parsed or setPtzCruiseTimeSlot is called, so a
     * tap on time setting before then passes a null "info" extra.
     */
    private PTZCruiseTimeSlot ptzCruiseTimeSlot;        // 巡航时间段设置

    public AiotLiveAfCruiseV2(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        tvTab = (TextView) findViewById(R.id.tv_tab_cruise);
        lineTab = findViewById(R.id.view_cruise);
        layout = findViewById(R.id.layout_cruise_bottom);
        tvOpenCruise = (TextView) findViewById(R.id.tv_open_cruise);
        tvCloseCruise = (TextView) findViewById(R.id.tv_stop_cruise);
        tvOpenCruiseTrack = (TextView) findViewById(R.id.tv_open_cruise_track);
        tvCloseCruiseTrack = (TextView) findViewById(R.id.tv_stop_cruise_track);
        tvCruiseTime = (TextView) findViewById(R.id.btn_cruise_time_set);
    }

    @Override
    protected void initData() {
        super.initData();
        // Tapping the tab asks the callback to switch to menu type 5, the value
        // AiotLiveAfMoreSetV2.showUi routes to this panel; with no callback set, the tap does
        // nothing.
        tvTab.setOnClickListener(v -> {
            if (callback != null) {
                callback.onAfPtzChange(5);
            }
        });
        initListener();
        getPtzCruiseTimeSlot();
    }

    private void initListener() {
        tvOpenCruise.setOnClickListener(v -> openCruise());
        tvCloseCruise.setOnClickListener(v -> closeCruise());
        tvOpenCruiseTrack.setOnClickListener(v -> openCruiseTrack());
        tvCloseCruiseTrack.setOnClickListener(v -> closeCruiseTrack());
        tvCruiseTime.setOnClickListener(v -> cruiseTimeSet());
    }

    /**
     * Opens the time-setting screen with the device id and the current slot.
     * startActivityForResult is only reached through BaseAiotLiveActivity, so from any other
     * context the tap does nothing. The result goes to that activity under request code 8888, not
     * to this class; a new slot can reach this panel through setPtzCruiseTimeSlot.
     */
    private void cruiseTimeSet() {
        Intent intent = new Intent(mContext, CruiseTimeSetActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("info", ptzCruiseTimeSlot);
        if (mContext instanceof BaseAiotLiveActivity){
            ((BaseAiotLiveActivity) mContext).startActivityForResult(intent, 8888);
        }
    }

    /**
     * Asks the device for its cruise time slot, with the same fixed argument 1 that every command
     * in this class passes, and parses the XML reply into ptzCruiseTimeSlot.
     */
    private void getPtzCruiseTimeSlot() {
        new CmdCruise(mCmdManager).getCruiseTime(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String response, Intent intent) {
                ptzCruiseTimeSlot = ModelConverter.convertXml(response, PTZCruiseTimeSlot.class);
                return true;
            }
        });
    }

    /**
     * 开始巡航
     */
    private void openCruise() {
        // Each of the four command methods follows the same sequence: show the progress dialog,
        // send the command, then dismiss the dialog in both the success and the failure callback
        // before the toast, so the dialog comes down whichever reply arrives.
        if (callback != null) {
            callback.showDialog();
        }
        new CmdCruise(mCmdManager).startCruise(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS xml, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_startcruise_suc);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS xml, Intent intent) {
                // The base failure handling runs first, then the dialog is dismissed and the
                // cruise-specific error toast is shown.
                super.onSaveFailure(xml, intent);
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_startcruise_error);
            }
        });

    }

    /**
     * 停止巡航
     */
    private void closeCruise() {
        if (callback != null) {
            callback.showDialog();
        }
        new CmdCruise(mCmdManager).stopCruise(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS xml, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_stopcruise_suc);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS xml, Intent intent) {
                super.onSaveFailure(xml, intent);
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_stopcruise_error);
            }
        });
    }

    /**
     * 开始巡航轨迹
     */
    private void openCruiseTrack() {
        if (callback != null) {
            callback.showDialog();
        }
        // The two track commands use the generic set success/failure strings rather than
        // cruise-specific ones.
        new CmdCruise(mCmdManager).startCruiseTrack(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS xml, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS xml, Intent intent) {
                super.onSaveFailure(xml, intent);
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    /**
     * 停止巡航轨迹
     */
    private void closeCruiseTrack() {
        if (callback != null) {
            callback.showDialog();
        }
        new CmdCruise(mCmdManager).stopCruiseTrack(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS xml, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS xml, Intent intent) {
                super.onSaveFailure(xml, intent);
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    /**
     * ptzMenuType is not read. The container, the underline and the tab highlight always show.
     * Each button pair is shown or set to GONE according to the capabilities held in the base
     * class, so a device without a feature loses the buttons without leaving a gap.
     */
    @Override
    public void showUi(int ptzMenuType) {
        layout.setVisibility(View.VISIBLE);
        lineTab.setVisibility(View.VISIBLE);
        tvTab.setTextColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
        if (PtzHelper.isShowCruise(mDevCap, mPtzDevCap)){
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
     * Hides only the container, the underline and the tab colour; the button visibility set by
     * showUi stays as it is until the next showUi recomputes it.
     */
    @Override
    public void hideUi() {
        layout.setVisibility(View.GONE);
        tvTab.setTextColor(mContext.getResources().getColor(R.color.color_tips));
        lineTab.setVisibility(View.GONE);
    }

    /**
     * Replaces the slot sent with the next time-setting tap; AiotLiveAfMoreSetV2 calls it to
     * forward slots it receives.
     */
    public void setPtzCruiseTimeSlot(PTZCruiseTimeSlot ptzCruiseTimeSlot) {
        this.ptzCruiseTimeSlot = ptzCruiseTimeSlot;
    }

}
