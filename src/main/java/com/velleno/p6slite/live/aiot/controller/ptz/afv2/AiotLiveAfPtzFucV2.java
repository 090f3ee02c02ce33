/*
 * Bottom PTZ function bar with buttons for PTZ reset, camera reset, defog and wiper, plus a PTZ
 * tab label. initData binds the tab and the four buttons; each button sends one CmdPtz request,
 * opening the callback's progress dialog before it and closing it in both outcomes, and toasts the
 * result. showUi shows only the buttons that PtzHelper allows for the capability held in
 * mPtzDevCap and highlights the tab, while hideUi hides the bar and turns the tab text back to
 * black.
 */
package com.velleno.p6slite.live.aiot.controller.ptz.afv2;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdPtz;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class AiotLiveAfPtzFucV2 extends BaseAiotLivePtzV2 {

    /**
     * Container of the button row; shown and hidden together with the tab underline and tab
     * colour.
     */
    private View layoutPtz;
    private LinearLayout btnPtzReset, btnCameraReset, btnDefogging, btnWiper;
    private TextView tvTabPtz;
    private View linePtz;

    public AiotLiveAfPtzFucV2(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        layoutPtz = findViewById(R.id.layout_ptz_bottom);
        btnPtzReset = (LinearLayout) findViewById(R.id.layout_ptz_reset);
        btnCameraReset = (LinearLayout) findViewById(R.id.layout_camera_reset);
        btnDefogging = (LinearLayout) findViewById(R.id.layout_defog);
        btnWiper = (LinearLayout) findViewById(R.id.layout_wipe);
        tvTabPtz = (TextView) findViewById(R.id.tv_tab_ptz);
        linePtz = findViewById(R.id.line_ptz);
    }

    @Override
    protected void initData() {
        // The base initData runs before the listeners below are bound.
        super.initData();
        initListener();
    }

    private void initListener() {
        tvTabPtz.setOnClickListener(v -> {
            if (callback != null) {
                // Tapping the tab only forwards 1 to onAfPtzChange; the switch itself is left to
                // the callback.
                callback.onAfPtzChange(1);
            }
        });
        btnPtzReset.setOnClickListener(v -> {
            setPtzReset();
        });
        btnCameraReset.setOnClickListener(v -> {
            setCameraReset();
        });
        btnDefogging.setOnClickListener(v -> {
            setDefog();
        });
        btnWiper.setOnClickListener(v -> {
            setWiper();
        });
    }

    private void setPtzReset() {
        if (callback != null) {
            callback.showDialog();
        }
        // The dialog opened above must be closed in both outcomes, or it stays on screen.
        new CmdPtz(mCmdManager).putPtzReset(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent data) {
                showToast(R.string.ptz_set_success);
                if (callback != null) {
                    callback.dismissDialog();
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent data) {
                // The CmdSaveCallback base handling runs first, then the same generic
                // ptz_set_failed toast used by all four actions, with no status-specific messages.
                super.onSaveFailure(status, data);
                showToast(R.string.ptz_set_failed);
                if (callback != null) {
                    callback.dismissDialog();
                }
            }
        });
    }

    private void setCameraReset() {
        if (callback != null) {
            callback.showDialog();
        }
        new CmdPtz(mCmdManager).putCameraReset(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent data) {
                showToast(R.string.ptz_set_success);
                if (callback != null) {
                    callback.dismissDialog();
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent data) {
                super.onSaveFailure(status, data);
                showToast(R.string.ptz_set_failed);
                if (callback != null) {
                    callback.dismissDialog();
                }
            }
        });
    }

    private void setDefog() {
        if (callback != null) {
            callback.showDialog();
        }
        // Both numeric arguments are fixed at 1, so every tap sends the same request; the bar
        // keeps no on/off state for defog.
        new CmdPtz(mCmdManager).putDefog(mDid, 1, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent data) {
                showToast(R.string.ptz_set_success);
                if (callback != null) {
                    callback.dismissDialog();
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent data) {
                super.onSaveFailure(status, data);
                showToast(R.string.ptz_set_failed);
                if (callback != null) {
                    callback.dismissDialog();
                }
            }

        });
    }

    private void setWiper() {
        if (callback != null) {
            callback.showDialog();
        }
        // Same fixed arguments as defog, so repeated taps send identical wiper requests.
        new CmdPtz(mCmdManager).putWiper(mDid, 1, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent data) {
                showToast(R.string.ptz_set_success);
                if (callback != null) {
                    callback.dismissDialog();
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent data) {
                super.onSaveFailure(status, data);
                showToast(R.string.ptz_set_failed);
                if (callback != null) {
                    callback.dismissDialog();
                }
            }
        });
    }

    @Override
    public void showUi(int type) {
        if (PtzHelper.isShowPTZReset(mPtzDevCap)) {
            btnPtzReset.setVisibility(View.VISIBLE);
        } else {
            btnPtzReset.setVisibility(View.GONE);
        }
        if (PtzHelper.isShowCameraReset(mPtzDevCap)) {
            btnCameraReset.setVisibility(View.VISIBLE);
        } else {
            btnCameraReset.setVisibility(View.GONE);
        }
        if (PtzHelper.isShowDefogging(mPtzDevCap)) {
            btnDefogging.setVisibility(View.VISIBLE);
        } else {
            btnDefogging.setVisibility(View.GONE);
        }
        if (PtzHelper.isShowWiper(mPtzDevCap)) {
            btnWiper.setVisibility(View.VISIBLE);
        } else {
            btnWiper.setVisibility(View.GONE);
        }

        linePtz.setVisibility(View.VISIBLE);
        // Highlight colour for the active tab; hideUi switches the text back to black.
        tvTabPtz.setTextColor(mContext.getResources().getColor(R.color.toolbar_view_landscape_bg));
        layoutPtz.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideUi() {
        // The four buttons keep their last visibility while the bar is hidden; showUi recomputes
        // them next time.
        linePtz.setVisibility(View.GONE);
        tvTabPtz.setTextColor(mContext.getResources().getColor(R.color.black));
        layoutPtz.setVisibility(View.GONE);
    }


}
