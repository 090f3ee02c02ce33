/*
 * Drives the PTZ tab of the control panel, whose four buttons send PTZ reset, camera reset, defog
 * and wiper commands for channel 1 of one device. initData wires the tab header and the buttons.
 * Each time the tab appears, showUi applies the device's PTZ capability checks and highlights the
 * header; hideUi hides the tab's content and turns the header black. Each command shows the
 * callback's progress dialog first and dismisses it on both success and failure, with a toast for
 * the outcome.
 */
package com.velleno.p6slite.popupwindow.afptz;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdPtz;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class AFH4WPtz extends BaseAfPtz {

    private View layoutPtz;
    private LinearLayout btnPtzReset;
    private LinearLayout btnCameraReset;
    private LinearLayout btnDefogging;
    private LinearLayout btnWiper;
    private TextView tvTabPtz;
    private View linePtz;

    public AFH4WPtz(Context mContext, String mDid, CmdManager mCmdManager, Handler mHandler, View view) {
        super(mContext, mDid, mCmdManager, mHandler, view);
    }

    @Override
    protected void initView() {
        layoutPtz = findViewById(R.id.layout_ptz_bottom);
        btnPtzReset = findViewById(R.id.layout_ptz_reset);
        btnCameraReset = findViewById(R.id.layout_camera_reset);
        btnDefogging = findViewById(R.id.layout_defog);
        btnWiper = findViewById(R.id.layout_wipe);
        tvTabPtz = findViewById(R.id.tv_tab_ptz);
        linePtz = findViewById(R.id.line_ptz);
    }

    @Override
    protected void initData() {
        super.initData();
        initListener();
    }

    private void initListener() {
        // Tapping the header passes 1 to onAfPtzChange, where the preset tab's header passes 3.
        tvTabPtz.setOnClickListener(v -> {
            if (callback != null) {
                callback.onAfPtzChange(1);
            }
        });

        btnPtzReset.setOnClickListener(v -> setPtzReset());
        btnCameraReset.setOnClickListener(v -> setCameraReset());
        btnDefogging.setOnClickListener(v -> setDefog());
        btnWiper.setOnClickListener(v -> setWiper());
    }

    //PTZ复位恢复默认
    private void setPtzReset() {
        // Sends the PTZ reset for channel 1. The failure branch runs the base CmdSaveCallback
        // failure handling before its own toast, and it does not split status codes the way the
        // preset commands do.
        if (callback != null) {
            callback.showDialog();
        }
        new CmdPtz(mCmdManager).putPtzReset(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS xml, Intent intent) {
                showToast(R.string.ptz_set_success);
                if (callback != null) {
                    callback.dismissDialog();
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS xml, Intent intent) {
                super.onSaveFailure(xml, intent);
                showToast(R.string.ptz_set_failed);
                if (callback != null) {
                    callback.dismissDialog();
                }
            }
        });
    }

    /**
     * Same flow as setPtzReset, sending putCameraReset instead.
     */
    private void setCameraReset() {
        if (callback != null) {
            callback.showDialog();
        }
        new CmdPtz(mCmdManager).putCameraReset(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS xml, Intent intent) {
                showToast(R.string.ptz_set_success);
                if (callback != null) {
                    callback.dismissDialog();
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS xml, Intent intent) {
                super.onSaveFailure(xml, intent);
                showToast(R.string.ptz_set_failed);
                if (callback != null) {
                    callback.dismissDialog();
                }
            }
        });
    }

    /**
     * Sends putDefog for channel 1 with a fixed extra argument of 1; its success and failure
     * handling matches the reset commands.
     */
    private void setDefog() {
        if (callback != null) {
            callback.showDialog();
        }
        new CmdPtz(mCmdManager).putDefog(mDid, 1, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS xml, Intent intent) {
                showToast(R.string.ptz_set_success);
                if (callback != null) {
                    callback.dismissDialog();
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS xml, Intent intent) {
                super.onSaveFailure(xml, intent);
                showToast(R.string.ptz_set_failed);
                if (callback != null) {
                    callback.dismissDialog();
                }
            }
        });
    }

    /**
     * Sends putWiper for channel 1 with the same fixed argument and handling as setDefog.
     */
    private void setWiper() {
        if (callback != null) {
            callback.showDialog();
        }
        new CmdPtz(mCmdManager).putWiper(mDid, 1, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS xml, Intent intent) {
                showToast(R.string.ptz_set_success);
                if (callback != null) {
                    callback.dismissDialog();
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS xml, Intent intent) {
                super.onSaveFailure(xml, intent);
                showToast(R.string.ptz_set_failed);
                if (callback != null) {
                    callback.dismissDialog();
                }
            }
        });
    }

    @Override
    public void showUi(int screenType) {
        // Each button's visibility is worked out again from mPtzDevCap on every showUi, so a
        // change in capabilities shows the next time the tab is displayed; GONE removes an
        // unsupported button from the layout.
        if(PtzHelper.isShowPTZReset(mPtzDevCap)){
            btnPtzReset.setVisibility(View.VISIBLE);
        }else{
            btnPtzReset.setVisibility(View.GONE);
        }
        if(PtzHelper.isShowCameraReset(mPtzDevCap)){
            btnCameraReset.setVisibility(View.VISIBLE);
        }else{
            btnCameraReset.setVisibility(View.GONE);
        }
        if(PtzHelper.isShowDefogging(mPtzDevCap)){
            btnDefogging.setVisibility(View.VISIBLE);
        }else{
            btnDefogging.setVisibility(View.GONE);
        }
        if(PtzHelper.isShowWiper(mPtzDevCap)){
            btnWiper.setVisibility(View.VISIBLE);
        }else{
            btnWiper.setVisibility(View.GONE);
        }
        linePtz.setVisibility(View.VISIBLE);
        tvTabPtz.setTextColor(mContext.getResources().getColor(R.color.toolbar_view_landscape_bg));
        layoutPtz.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideUi() {
        // The buttons' own visibility is left alone here; showUi sets each one again.
        linePtz.setVisibility(View.GONE);
        tvTabPtz.setTextColor(mContext.getResources().getColor(R.color.black));
        layoutPtz.setVisibility(View.GONE);
    }

}
