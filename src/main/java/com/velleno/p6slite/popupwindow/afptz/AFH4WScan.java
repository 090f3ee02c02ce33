/*
 * Runs the scan tab of a PTZ control panel. It finds the tab label, its underline, a bottom layout
 * and six buttons in the view handed to the base class, and links each button to a CmdPtzScan
 * command for mDid. initView must run before initData, because initData attaches listeners to the
 * views that initView looks up. Every command works the same way: it shows the callback's dialog,
 * sends the request, and then the asynchronous CmdSaveCallback closes the dialog and shows a
 * success or failure toast. Each time showUi runs, the PtzHelper checks against mPtzDevCap decide
 * which button groups are visible.
 */
package com.velleno.p6slite.popupwindow.afptz;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdPtzScan;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class AFH4WScan extends BaseAfPtz {
    /**
     * The buttons come in three pairs: left and right bound, range scan start and stop, and 360
     * scan start and stop. showUi shows or hides the range-scan buttons as one group of four and
     * the 360 pair as a separate group.
     */
    private TextView tvTab, tvOpenScan, tvStopScan, tvSetLeft,
            tvSetRight, tvOpen360Scan, tvStop360Scan;
    /**
     * lineTab is the underline under the tab label, and layout holds the buttons. showUi makes
     * both visible and hideUi removes them.
     */
    private View lineTab, layout;

    public AFH4WScan(Context mContext, String did, CmdManager mCmdManager, Handler mHandler, View view) {
        super(mContext, did, mCmdManager, mHandler, view);
    }

    @Override
    protected void initView() {
        super.initView();
        tvTab = findViewById(R.id.tv_tab_scan);
        lineTab = findViewById(R.id.view_scan);
        layout = findViewById(R.id.layout_scan_bottom);
        tvSetLeft = findViewById(R.id.tv_set_left);
        tvSetRight = findViewById(R.id.tv_set_right);
        tvOpenScan = findViewById(R.id.tv_open_scan);
        tvStopScan = findViewById(R.id.tv_stop_scan);
        tvOpen360Scan = findViewById(R.id.tv_open_360_scan);
        tvStop360Scan = findViewById(R.id.tv_stop_360_scan);
    }

    @Override
    protected void initData() {
        super.initData();
        // Tapping the tab only reports the fixed value 6 through onAfPtzChange. The tab's
        // visibility is changed in showUi and hideUi, not here.
        tvTab.setOnClickListener(v -> {
            if (callback != null) {
                callback.onAfPtzChange(6);
            }
        });
        // Listeners are attached here, after initView has filled every button field, so none of
        // the setOnClickListener calls runs on a null view.
        initListener();
    }

    private void initListener() {
        tvSetLeft.setOnClickListener(v -> setLeft());
        tvSetRight.setOnClickListener(v -> setRight());
        tvOpenScan.setOnClickListener(v -> startRangeScan());
        tvStopScan.setOnClickListener(v -> stopRangeScan());
        tvOpen360Scan.setOnClickListener(v -> startRangeScan360());
        tvStop360Scan.setOnClickListener(v -> stopRangeScan360());
    }

    /**
     * Sends startSetLeft and brackets it with the callback's dialog. Both reply branches close the
     * dialog, so either outcome ends the wait. callback is checked for null on every use, so the
     * command is still sent when no callback is set.
     */
    private void setLeft() {
        if (callback != null) {
            callback.showDialog();
        }
        // A new CmdPtzScan is built on each click and no command state is kept between calls.
        // Repeated taps therefore send separate commands. The literal 1 goes with mDid on every
        // command in this class.
        new CmdPtzScan(mCmdManager).startSetLeft(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS entity, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS entity, Intent intent) {
                // The base class's failure handling runs first. After that the dialog closes and
                // the generic failure toast appears.
                super.onSaveFailure(entity, intent);
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_failed);
            }
        });

    }

    /**
     * Same flow as setLeft, except that it sends startSetRight.
     */
    private void setRight() {
        if (callback != null) {
            callback.showDialog();
        }
        new CmdPtzScan(mCmdManager).startSetRight(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS entity, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS entity, Intent intent) {
                super.onSaveFailure(entity, intent);
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    /**
     * Sends startRangeScan. Nothing here records whether the left and right bounds were set
     * earlier, so only the device's reply decides which toast appears.
     */
    private void startRangeScan() {
        if (callback != null) {
            callback.showDialog();
        }
        new CmdPtzScan(mCmdManager).startRangeScan(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS entity, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS entity, Intent intent) {
                super.onSaveFailure(entity, intent);
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_failed);
            }
        });


    }

    /**
     * Same flow as startRangeScan, but sends stopRangeScan. Both outcomes use the generic
     * set-success and set-failed texts.
     */
    private void stopRangeScan() {
        if (callback != null) {
            callback.showDialog();
        }
        new CmdPtzScan(mCmdManager).stopRangeScan(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS entity, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS entity, Intent intent) {
                super.onSaveFailure(entity, intent);
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_failed);
            }
        });


    }

    /**
     * Starts the 360 scan. Its buttons have their own capability check in showUi, separate from
     * the bounded range scan.
     */
    private void startRangeScan360() {
        if (callback != null) {
            callback.showDialog();
        }
        new CmdPtzScan(mCmdManager).startRangeScan360(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS entity, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS entity, Intent intent) {
                super.onSaveFailure(entity, intent);
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_failed);
            }
        });


    }

    /**
     * Stops the 360 scan with the same dialog-and-toast handling as the other commands.
     */
    private void stopRangeScan360() {
        if (callback != null) {
            callback.showDialog();
        }
        new CmdPtzScan(mCmdManager).stopRangeScan360(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS entity, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS entity, Intent intent) {
                super.onSaveFailure(entity, intent);
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_failed);
            }
        });

    }

    /**
     * tabIndex is not read, so this tab always shows itself. The four range-scan buttons and the
     * 360 pair are checked separately, which means a device can show either group, both, or
     * neither while the layout stays visible.
     */
    @Override
    public void showUi(int tabIndex) {
        layout.setVisibility(View.VISIBLE);
        lineTab.setVisibility(View.VISIBLE);
        // The highlight color marks this tab as active. hideUi switches it back to color_tips.
        tvTab.setTextColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
        if (PtzHelper.isShowRangeScan(mPtzDevCap)) {
            tvSetLeft.setVisibility(View.VISIBLE);
            tvSetRight.setVisibility(View.VISIBLE);
            tvOpenScan.setVisibility(View.VISIBLE);
            tvStopScan.setVisibility(View.VISIBLE);
        } else {
            // GONE is used rather than INVISIBLE so that unsupported buttons take no space in the
            // bottom layout.
            tvSetLeft.setVisibility(View.GONE);
            tvSetRight.setVisibility(View.GONE);
            tvOpenScan.setVisibility(View.GONE);
            tvStopScan.setVisibility(View.GONE);
        }
        if (PtzHelper.isShowRangeScan360(mPtzDevCap)) {
            tvOpen360Scan.setVisibility(View.VISIBLE);
            tvStop360Scan.setVisibility(View.VISIBLE);
        } else {
            tvOpen360Scan.setVisibility(View.GONE);
            tvStop360Scan.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideUi() {
        // Undoes the tab styling from showUi and hides the layout. The buttons keep the visibility
        // that showUi last gave them.
        layout.setVisibility(View.GONE);
        tvTab.setTextColor(mContext.getResources().getColor(R.color.color_tips));
        lineTab.setVisibility(View.GONE);
    }
}
