/*
 * Mirrors the device's intelligent tracking switch in the live view and toggles it on click.
 * getIntelligentTrack parses the device reply into mIntelligentTrackInfo, copies its enable flag
 * into the inherited isOpen and shows it. click flips isOpen and sends the whole cached info back
 * with the new flag. A toast then reports whether turning tracking on or off worked.
 */
package com.velleno.p6slite.live.aiot.controller;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdIntelligentTrack;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.IntelligentTrackInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

/**
 * 智能跟踪功能
 */
public class AiotLiveIntelligentTrack extends AiotLiveTrack {

    /**
     * Null until the first fetch parses; while null, setIntelligentTrack does nothing at all, not
     * even the dialog.
     */
    protected IntelligentTrackInfo mIntelligentTrackInfo;

    public AiotLiveIntelligentTrack(View view, AiotLiveController liveFunc) {
        super(view, liveFunc);
    }

    @Override
    public void initData() {
        getIntelligentTrack();
    }

    protected void getIntelligentTrack() {
        CmdIntelligentTrack cmd = new CmdIntelligentTrack(mCmdManager);
        cmd.getIntelligentTrack(mDid, new CmdSerialCallback(mCmdHandler) {

            @Override
            protected boolean onResult(String xml, Intent intent) {
                mIntelligentTrackInfo = ModelConverter.convertXml(xml, IntelligentTrackInfo.class);
                if (mIntelligentTrackInfo != null) {
                    // The device value overrides whatever isOpen held before, keeping the local
                    // toggle in step with the camera.
                    isOpen = mIntelligentTrackInfo.enable;
                    showTrack(isOpen);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                showToast(R.string.request_timeout);
            }
        });
    }

    @Override
    public void click(ImageView image) {
        // The toggled value is what gets sent; neither save callback changes isOpen afterwards.
        isOpen = !isOpen;
        setIntelligentTrack(isOpen);
    }

    protected void setIntelligentTrack(boolean open) {
        if (mIntelligentTrackInfo == null) return;
        showCommonDialog();
        // The cached info is modified in place, so it holds the requested value even when the save
        // fails.
        mIntelligentTrackInfo.enable = open;
        String xml = PutXMLString.putIntelligentTrackXML(mIntelligentTrackInfo);
        CmdIntelligentTrack cmd = new CmdIntelligentTrack(mCmdManager);
        cmd.setIntelligentTrack(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS result, Intent intent) {
                dismissCommonDialog();
                // The view changes only after the device confirms, using the value captured in
                // open rather than re-reading isOpen.
                showTrack(open);
                if (open) {
                    showToast(R.string.open_people_detect_success);
                } else {
                    showToast(R.string.close_people_detect_success);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS result, Intent intent) {
                dismissCommonDialog();
                if (open) {
                    showToast(R.string.open_people_detect_failed);
                } else {
                    showToast(R.string.close_people_detect_failed);
                }
            }
        });
    }

}
