/*
 * Builds the panel of PTZ maintenance actions on the live CCTV screen: PTZ reset, camera reset,
 * defogging and wiper. initView binds the views, and initData runs the base setup and then wires
 * the click listeners. Each button sends one CmdPtz request for mDid, shows the callback's dialog
 * while the request runs, and then reports the result with a toast and dismisses the dialog.
 * showUi shows only the buttons whose capability PtzHelper finds in mPtzDevCap, then highlights
 * the tab and reveals the panel; hideUi undoes the highlight and hides the panel.
 */
package com.velleno.p6slite.live.cctv.controller.ptz;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdPtz;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class CCTVLivePtzFuc extends BaseCCTVLivePtz {

    /**
     * layoutPtz is the panel body and linePtz the tab's underline; showUi and hideUi toggle both
     * together.
     */
    private View layoutPtz, linePtz;
    private LinearLayout btnPtzReset, btnCameraReset, btnDefogging, btnWiper;
    private TextView tvTabPtz;

    public CCTVLivePtzFuc(View view) {
        super(view);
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
        tvTabPtz.setOnClickListener(view -> {
            // A tab tap does not show the panel here; it hands the value 1 to the callback, and
            // with no callback the tap does nothing.
            if (null != callback) callback.onAfPtzChange(1);
        });
        btnPtzReset.setOnClickListener(view -> setPtzReset());
        btnCameraReset.setOnClickListener(view -> setCameraReset());
        btnDefogging.setOnClickListener(view -> setDefog());
        btnWiper.setOnClickListener(view -> setWiper());
    }

    private void setPtzReset() {
        // The dialog is opened before the request and closed in both result branches, so any new
        // branch must also dismiss it or it stays on screen.
        if (null != callback) callback.showDialog();
        // Each tap builds a fresh CmdPtz around the shared command manager; the fixed 1 goes
        // straight through to putPtzReset.
        new CmdPtz(mCmdManager).putPtzReset(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent info) {
                showToast(R.string.ptz_set_success);
                if (null != callback) callback.dismissDialog();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent info) {
                // super.onSaveFailure runs first so the default failure handling of
                // CmdSaveCallback still happens before this panel's own toast.
                super.onSaveFailure(status, info);
                showToast(R.string.ptz_set_failed);
                if (null != callback) callback.dismissDialog();
            }
        });
    }

    private void setCameraReset() {
        if (null != callback) callback.showDialog();
        new CmdPtz(mCmdManager).putCameraReset(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent info) {
                showToast(R.string.ptz_set_success);
                if (null != callback) callback.dismissDialog();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent info) {
                super.onSaveFailure(status, info);
                showToast(R.string.ptz_set_failed);
                if (null != callback) callback.dismissDialog();
            }
        });
    }

    private void setDefog() {
        if (null != callback) callback.showDialog();
        // Both extra arguments are fixed at 1 and nothing toggles them, so every defog tap sends
        // the same request; setWiper below works the same way.
        new CmdPtz(mCmdManager).putDefog(mDid, 1, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent info) {
                showToast(R.string.ptz_set_success);
                if (null != callback) callback.dismissDialog();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent info) {
                super.onSaveFailure(status, info);
                showToast(R.string.ptz_set_failed);
                if (null != callback) callback.dismissDialog();
            }
        });
    }

    private void setWiper() {
        if (null != callback) callback.showDialog();
        new CmdPtz(mCmdManager).putWiper(mDid, 1, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent info) {
                showToast(R.string.ptz_set_success);
                if (null != callback) callback.dismissDialog();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent info) {
                super.onSaveFailure(status, info);
                showToast(R.string.ptz_set_failed);
                if (null != callback) callback.dismissDialog();
            }
        });
    }

    @Override
    public void showUi(int portrait) {
        // Each button has its own capability check, so a device without, for example, wiper
        // support gets a GONE wiper button that takes no space.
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
        // The panel-level views are shown whatever the capabilities are, so the panel can appear
        // with all four buttons hidden.
        linePtz.setVisibility(View.VISIBLE);
        tvTabPtz.setTextColor(mContext.getResources().getColor(R.color.toolbar_view_landscape_bg));
        layoutPtz.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideUi() {
        // Only the tab and the panel are toggled; the buttons keep the visibility that showUi last
        // gave them.
        linePtz.setVisibility(View.GONE);
        tvTabPtz.setTextColor(mContext.getResources().getColor(R.color.black));
        layoutPtz.setVisibility(View.GONE);
    }
}
