/*
 * Tracking controller that uses the intelligent-track command instead of LiveTrack's own requests.
 * initData reads the device config as XML into IntelligentTrackInfo and copies its enable flag
 * into isOpen and the button. A click flips isOpen and writes the same info object back with the
 * new flag, so a save depends on an earlier successful read. Success and failure toasts reuse the
 * people-detection strings.
 */
package com.velleno.p6slite.live.controller;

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

public class LiveIntelligentTrack extends LiveTrack {

    /**
     * Null until a read converts successfully; setIntelligentTrack returns at once while it is
     * null.
     */
    protected IntelligentTrackInfo mIntelligentTrackInfo;
    public LiveIntelligentTrack(View rootView, LiveFunc liveFunc) {
        super(rootView, liveFunc);
    }

    @Override
    public void initData() {
        // Replaces LiveTrack's data load entirely; super is not called.
        getIntelligentTrack();
    }

    protected void getIntelligentTrack() {
        CmdIntelligentTrack cmdIntelligentTrack = new CmdIntelligentTrack(mCmdManager);
        cmdIntelligentTrack.getIntelligentTrack(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String serial, Intent intent) {
                mIntelligentTrackInfo = ModelConverter.convertXml(serial, IntelligentTrackInfo.class);
                // A reply that fails to convert leaves isOpen and the button as they were.
                if(mIntelligentTrackInfo != null){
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
    public void click(ImageView funcImage) {
        // The field is flipped before the request and passed down as the target state.
        isOpen = !isOpen;
        setIntelligentTrack(isOpen);
    }

    protected void setIntelligentTrack(final boolean isOpen) {
        if(mIntelligentTrackInfo == null)
            return;

        showCommonDialog();

        // The cached info is changed in place and serialised, so the XML carries every other field
        // from the last read.
        mIntelligentTrackInfo.enable = isOpen;

        String xml = PutXMLString.putIntelligentTrackXML(mIntelligentTrackInfo);
        CmdIntelligentTrack saveIntelligentTrack = new CmdIntelligentTrack(mCmdManager);
        saveIntelligentTrack.setIntelligentTrack(mDid, xml, new CmdSaveCallback(mCmdHandler) {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                // The button is updated only after the device confirms the save.
                showTrack(isOpen);
                if (isOpen) {
                    showToast(R.string.open_people_detect_success);
                } else {
                    showToast(R.string.close_people_detect_success);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                if (isOpen) {
                    showToast(R.string.open_people_detect_failed);
                } else {
                    showToast(R.string.close_people_detect_failed);
                }
            }
        });
    }
}
