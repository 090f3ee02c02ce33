/*
 * Drives the intelligent tracking switch. initData reads the device's tracking config as XML and
 * parses it into mIntelligentTrackInfo, which sets isOpen and shows the state. A tap flips isOpen
 * and writes the whole config back with the new enable value. On success, the state is shown and a
 * toast names the direction; on failure, only a toast is shown.
 */
package com.velleno.p6slite.live.aiot.controller.LinearAndGrid;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdIntelligentTrack;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.aiot.controller.AiotLiveController;
import com.velleno.p6slite.model.IntelligentTrackInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class LinearAndGridAiotLiveIntelligentTrack extends LinearAndGridAiotLiveTrack {
    protected IntelligentTrackInfo mIntelligentTrackInfo;

    public LinearAndGridAiotLiveIntelligentTrack(View rootView, AiotLiveController liveFunc,
                                                 AiotLinearLiveController linearLiveController) {
        super(rootView, liveFunc, linearLiveController);
    }

    /**
     * Startup only fetches the device config; the switch state is set when the reply arrives.
     */
    @Override
    public void initData() {
        getIntelligentTrack();
    }

    /**
     * 获取智能追踪配置
     */
    protected void getIntelligentTrack() {
        CmdIntelligentTrack cmdIntelligentTrack = new CmdIntelligentTrack(mCmdManager);
        cmdIntelligentTrack.getIntelligentTrack(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                // If parsing returns null, isOpen and the shown state stay as they were, and
                // setIntelligentTrack will not send anything.
                mIntelligentTrackInfo = ModelConverter.convertXml(xml, IntelligentTrackInfo.class);
                if (mIntelligentTrackInfo != null) {
                    isOpen = mIntelligentTrackInfo.enable;
                    showTrack(isOpen);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                // A timeout only shows a request-timeout toast and leaves the current state
                // unchanged.
                super.onTimeOut();
                LinearAndGridAiotLiveIntelligentTrack.this.showToast(R.string.request_timeout);
            }
        });
    }

    /**
     * isOpen is flipped before the request, and the flipped value is what gets sent.
     */
    @Override
    public void click(ImageView image) {
        isOpen = !isOpen;
        setIntelligentTrack(isOpen);
    }

    protected void setIntelligentTrack(boolean open) {
        // Nothing is sent until a config has been loaded, because the update reuses the fetched
        // object; no dialog is shown in that case.
        if (mIntelligentTrackInfo == null) return;
        showCommonDialog();
        // The loaded config object is changed in place, so every other field keeps its device
        // value in the XML sent back.
        mIntelligentTrackInfo.enable = open;
        String xml = PutXMLString.putIntelligentTrackXML(mIntelligentTrackInfo);
        CmdIntelligentTrack cmdIntelligentTrack = new CmdIntelligentTrack(mCmdManager);
        cmdIntelligentTrack.setIntelligentTrack(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            // The dialog is dismissed, the new state is shown, and a toast names the opened or
            // closed result.
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                LinearAndGridAiotLiveIntelligentTrack.this.dismissCommonDialog();
                LinearAndGridAiotLiveIntelligentTrack.this.showTrack(open);
                if (open) {
                    LinearAndGridAiotLiveIntelligentTrack.this.showToast(R.string.open_people_detect_success);
                } else {
                    LinearAndGridAiotLiveIntelligentTrack.this.showToast(R.string.close_people_detect_success);
                }
            }

            // On failure the dialog is dismissed and a failure toast shown, but showTrack is not
            // called, so the displayed state stays as it was before.
            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                LinearAndGridAiotLiveIntelligentTrack.this.dismissCommonDialog();
                if (open) {
                    LinearAndGridAiotLiveIntelligentTrack.this.showToast(R.string.open_people_detect_failed);
                } else {
                    LinearAndGridAiotLiveIntelligentTrack.this.showToast(R.string.close_people_detect_failed);
                }
            }
        });
    }
}
