/*
 * Ends live viewing after a fixed delay for a CCTV device that SimBindManager reports as 4G-bound,
 * when its active network card is cellular. start asks the device which card it uses. For 4G, 3G
 * or 5G it posts a timer on the inherited command handler. When the timer fires, the monitor view
 * shows its reopen-stream state and the listener is told to close the stream. release cancels a
 * pending timer.
 */
package com.velleno.p6slite.live.cctv.controller;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.network.CmdWifiAccessPointList;
import com.velleno.p6slite.helper.sim.SimBindManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.controller.BaseLiveController;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.network.WhichNetcard;

public class CCTVLive4GController extends BaseLiveController {
    private EasyMonitorView mMonitorView;
    private OnCCTV4GListener mListener;
    public void setListener(OnCCTV4GListener mListener) {
        this.mListener = mListener;
    }

    public CCTVLive4GController(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        mMonitorView = findViewById(R.id.live_monitor_view);

    }

    @Override
    protected void initData() {
        super.initData();
    }

    public void start() {
        if (SimBindManager.INSTANCE.isCCTV4GBindDevice(mDeviceInfo)) {
            //判断配网是否为4g
            CmdWifiAccessPointList cmd = new CmdWifiAccessPointList(mCmdManager);
            cmd.getWhichNetworkCard(mDid, new CmdSerialCallback() {
                @Override
                protected boolean onResult(String xml, Intent intent) {
                    WhichNetcard whichNetcard = ModelConverter.convertXml(xml, WhichNetcard.class);
                    // A null parse result, an empty type or any other card type leaves no timer
                    // posted.
                    if (whichNetcard != null && !TextUtils.isEmpty(whichNetcard.NetcardType)) {
                        if ("4G".equalsIgnoreCase(whichNetcard.NetcardType)
                                || "3G".equalsIgnoreCase(whichNetcard.NetcardType)
                                || "5G".equalsIgnoreCase(whichNetcard.NetcardType)) {
                            if (mCmdHandler != null) {
                                // Removing first keeps at most one timer pending, so calling start
                                // again restarts the countdown. 1200000 ms is 20 minutes.
                                mCmdHandler.removeCallbacks(runnable4G);
                                mCmdHandler.postDelayed(runnable4G, 1200000);
                            }
                        }
                    }
                    return false;
                }
            });
        }
    }

    public void release() {
        if (mCmdHandler != null) {
            mCmdHandler.removeCallbacks(runnable4G);
        }
    }

    /**
     * Runs once per post and does not reschedule itself, so another countdown needs another start
     * call. It uses mMonitorView without a null check, so initView must have run first.
     */
    private Runnable runnable4G = () ->  {
        mMonitorView.showReopenStream(true);
        if (mListener != null) {
            mListener.onCCTV4GCloseStream();
        }
    };

    public interface OnCCTV4GListener {
        void onCCTV4GCloseStream();
    }

}
