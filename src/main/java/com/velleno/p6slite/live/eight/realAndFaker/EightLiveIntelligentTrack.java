/*
 * Shows and toggles intelligent tracking in the live view. initData requests the current setting
 * from the device, parses the XML reply into an IntelligentTrackInfo, and updates isOpen and the
 * track icon. A click flips isOpen and sends the cached info back with the new enable value,
 * showing a dialog until the save succeeds or fails. Saving needs the info from the first request,
 * because setIntelligentTrack does nothing while it is null.
 */
package com.velleno.p6slite.live.eight.realAndFaker;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdIntelligentTrack;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.controller.LiveTrack;
import com.velleno.p6slite.model.IntelligentTrackInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

/**
 * 预览中智能跟踪
 */
public class EightLiveIntelligentTrack extends LiveTrack {

    protected IntelligentTrackInfo mIntelligentTrackInfo;

    public EightLiveIntelligentTrack(View rootView, LiveFunc controller) {
        super(rootView, controller);
    }

    @Override
    public void initData() {
        getIntelligentTrack();
    }

    private void getIntelligentTrack() {
        CmdIntelligentTrack cmdIntelligentTrack = new CmdIntelligentTrack(mCmdManager);
        cmdIntelligentTrack.getIntelligentTrack(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String resultXML, Intent intent) {
                // If the reply does not parse, the info stays null and the icon is left as it is;
                // the callback returns true in both cases.
                mIntelligentTrackInfo = ModelConverter.convertXml(resultXML, IntelligentTrackInfo.class);
                if (mIntelligentTrackInfo != null) {
                    isOpen = mIntelligentTrackInfo.enable;
                    showTrack(isOpen);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                // A timeout only shows a toast; isOpen and the icon stay unchanged.
                showToast(R.string.request_timeout);
            }
        });
    }

    @Override
    public void click(ImageView imageView) {
        // isOpen is flipped before the request is sent.
        isOpen = !isOpen;
        setIntelligentTrack(isOpen);
    }

    /**
     * The parameter shadows the field isOpen and is final so that the callback can read the value
     * being saved.
     */
    protected void setIntelligentTrack(final boolean isOpen) {
        if (mIntelligentTrackInfo == null) return;

        showCommonDialog();
        mIntelligentTrackInfo.enable = isOpen;
        String xml = PutXMLString.putIntelligentTrackXML(mIntelligentTrackInfo);
        CmdIntelligentTrack cmdIntelligentTrack = new CmdIntelligentTrack(mCmdManager);
        cmdIntelligentTrack.setIntelligentTrack(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                // The icon changes only after the device confirms; on failure, only a toast says
                // which action failed.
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
