/*
 * Starts a 20-minute timer for CCTV 4G bound devices once the device reports a cellular network
 * card. When the timer fires, every real monitor shows a reopen-stream prompt and the listener is
 * told the stream closed. start queries the card and release cancels the pending timer, both
 * through the mCmdHandler from the base class.
 */
package com.velleno.p6slite.live.aiot.controller;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.velleno.p6slite.cmd.network.CmdWifiAccessPointList;
import com.velleno.p6slite.helper.sim.SimBindManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.network.WhichNetcard;

import java.util.Map;

public class AiotLive4GController extends BaseAiotLiveController {
    public void setListener(OnCCTV4GListener listener) {
        mListener = listener;
    }

    private OnCCTV4GListener mListener;

    public AiotLive4GController(View rootView) {
        super(rootView);
    }

    public interface OnCCTV4GListener {
        void onCCTV4GCloseStream();
    }

    public void start() {
        if (SimBindManager.INSTANCE.isCCTV4GBindDevice(mDeviceInfo)) {
            CmdWifiAccessPointList cmd = new CmdWifiAccessPointList(mCmdManager);
            cmd.getWhichNetworkCard(mDid, new CmdSerialCallback() {
                @Override
                protected boolean onResult(String s, Intent intent) {
                    WhichNetcard whichNetcard = ModelConverter.convertXml(s, WhichNetcard.class);
                    // The card type is matched case-insensitively against 4G, 3G and 5G; any other
                    // type, or a reply that does not convert, schedules nothing.
                    if (whichNetcard != null && !TextUtils.isEmpty(whichNetcard.NetcardType) &&
                            ("4G".equalsIgnoreCase(whichNetcard.NetcardType) || "3G".equalsIgnoreCase(whichNetcard.NetcardType)
                            || "5G".equalsIgnoreCase(whichNetcard.NetcardType))) {
                        if (mCmdHandler != null) {
                            // Removing first means a repeated start restarts the 20-minute
                            // countdown instead of queuing a second run.
                            mCmdHandler.removeCallbacks(runnable4G);
                            //20分钟
                            mCmdHandler.postDelayed(runnable4G, 20 * 60 * 1000);
                        }
                    }
                    return false;
                }
            });

        }
    }

    /**
     * Should be called when the screen goes away, so the timer cannot fire on a released view.
     */
    public void release() {
        if (mCmdHandler != null) {
            mCmdHandler.removeCallbacks(runnable4G);
        }
    }

    private Runnable runnable4G = () -> {
        Map<Integer, EasyMonitorView> map = mMonitorView.getRealMonitorMap();
        for (EasyMonitorView easyMonitorView : map.values()) {
            easyMonitorView.showReopenStream(true);
        }
        if (mListener != null) {
            mListener.onCCTV4GCloseStream();
        }
    };
}
