/*
 * Toggles people tracking on channel 1 of the device. initData loads the current
 * IntelligentTrackInfo, and its enable flag seeds isOpen and the selected state of the landscape
 * button and the "tag_people_track" toolbar item. click flips isOpen and writes the whole loaded
 * info object back with the new enable value, so every other field is sent as it was fetched. The
 * UI is only changed after the device confirms the write; a failure puts isOpen back.
 */
package com.velleno.p6slite.live.h82;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdIntelligentTrack;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.aiot.controller.AiotLiveController;
import com.velleno.p6slite.live.aiot.controller.BaseAiotLiveController;
import com.velleno.p6slite.model.IntelligentTrackInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class H82LiveTrack extends BaseAiotLiveController {

    protected IntelligentTrackInfo mTrackInfo;
    protected boolean isOpen;
    /**
     * The same fixed channel is used for both the read and the write.
     */
    private int mChannel = 1;
    protected ImageView ivTrackLand;
    protected AiotLiveController mLiveFunc;

    public H82LiveTrack(View rootView, AiotLiveController liveFunc) {
        super(rootView);
        mLiveFunc = liveFunc;
    }

    @Override
    protected void initView() {
        ivTrackLand = (ImageView) findViewById(R.id.land_liveview_people_iv);
        ivTrackLand.setVisibility(View.VISIBLE);
        // The landscape button is always made visible and routes taps to click.
        ivTrackLand.setOnClickListener(v -> click(ivTrackLand));
    }

    @Override
    public void initData() {
        getTrackInfo();
    }

    private void getTrackInfo() {
        CmdIntelligentTrack cmdIntelligentTrack = new CmdIntelligentTrack(mCmdManager);
        cmdIntelligentTrack.getIntelligentTrackV1(mDid, mChannel, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String bodyXml, Intent paramData) {
                dismissCommonDialog();
                mTrackInfo = ModelConverter.convertXml(bodyXml, IntelligentTrackInfo.class);
                // If the XML cannot be converted, isOpen and the UI keep their previous values.
                if (mTrackInfo != null) {
                    isOpen = mTrackInfo.enable;
                    showTrack(mTrackInfo.enable);
                }
                return true;
            }
        });
    }


    private void showTrack(boolean isTrack) {
        mLiveFunc.setItemSel("tag_people_track", isTrack);
        ivTrackLand.setSelected(isTrack);
    }

    public void click(ImageView image) {
        showCommonDialog();
        // isOpen is flipped before the request is sent. Success then updates the UI to match, and
        // onSaveFailure restores isOpen.
        isOpen = !isOpen;
        setTrackInfo(isOpen);
    }

    private void setTrackInfo(boolean isTrackOpen) {
        // The requested value is written into the shared mTrackInfo before sending, so the body
        // reflects the fetched settings plus this one change.
        mTrackInfo.enable = isTrackOpen;
        String data = PutXMLString.putIntelligentTrackXML(mTrackInfo);
        CmdIntelligentTrack cmdIntelligentTrack = new CmdIntelligentTrack(mCmdManager);
        cmdIntelligentTrack.setIntelligentTrackV1(mDid, mChannel, data, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent paramData) {
                dismissCommonDialog();
                // The button and toolbar item follow the confirmed value, not isOpen, because
                // isOpen may have changed again in the meantime.
                showTrack(isTrackOpen);
                if (isTrackOpen) {
                    showToast(R.string.open_people_detect_success);
                } else {
                    showToast(R.string.close_people_detect_success);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent paramData) {
                super.onSaveFailure(responseStatus, paramData);
                dismissCommonDialog();
                if (isTrackOpen) {
                    showToast(R.string.open_people_detect_failed);
                } else {
                    showToast(R.string.close_people_detect_failed);
                }
                // Sets isOpen to the opposite of the requested value. For example, a failed
                // attempt to open sets isOpen to false, so the next click tries to open again.
                isOpen = !isTrackOpen;
            }
        });
    }


}
