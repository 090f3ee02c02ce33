/*
 * Switches people tracking through the device's intelligent-track command instead of the base
 * track command. initData fetches the current setting as XML, converts it to IntelligentTrackInfo
 * and shows its enable state; click flips isOpen and sends the updated info back. The fetched info
 * object is kept and reused for the save, so nothing can be saved until a fetch has succeeded. The
 * results drive showTrack and the toasts.
 */
package com.velleno.p6slite.live.three.controller.faker;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdIntelligentTrack;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.model.IntelligentTrackInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class FakerTriocularLiveIntelligentTrack extends FakerTriocularLiveTrack {

    protected IntelligentTrackInfo mIntelligentTrackInfo;

    public FakerTriocularLiveIntelligentTrack(View rootView, LiveFunc liveFunc, LiveFunc threeLiveFunc) {
        super(rootView, liveFunc, threeLiveFunc);
    }

    @Override
    public void initData() {
        getIntelligentTrack();
    }

    private void getIntelligentTrack() {
        CmdIntelligentTrack mCmdIntelligentTrack = new CmdIntelligentTrack(mCmdManager);
        mCmdIntelligentTrack.getIntelligentTrack(mDid, new CmdSerialCallback(mCmdHandler) {

            @Override
            protected boolean onResult(String xml, Intent intent) {
                // If conversion yields null, isOpen and the display keep their previous values.
                mIntelligentTrackInfo = ModelConverter.convertXml(xml, IntelligentTrackInfo.class);
                if (mIntelligentTrackInfo != null) {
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
    public void click(ImageView iv) {
        // isOpen flips before the request goes out; showTrack runs only on success, so after a
        // failure the shown state is unchanged.
        isOpen = !isOpen;
        setIntelligentTrack(isOpen);
    }


    protected void setIntelligentTrack(final boolean isTrackOpen) {
        // Without a fetched info object there is nothing to send, so the click does nothing beyond
        // flipping isOpen.
        if (mIntelligentTrackInfo == null) {
            return;
        }
        showCommonDialog();
        // The kept info object is changed in place before it is serialised, so the XML carries the
        // new enable value along with the other fetched fields.
        mIntelligentTrackInfo.enable = isTrackOpen;
        String xml = PutXMLString.putIntelligentTrackXML(mIntelligentTrackInfo);
        new CmdIntelligentTrack(mCmdManager).setIntelligentTrack(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                showTrack(isTrackOpen);
                // The toast follows the requested state: turning tracking on reports the open
                // message, turning it off the close message.
                if (isTrackOpen) {
                    showToast(R.string.open_people_detect_success);
                } else {
                    showToast(R.string.close_people_detect_success);
                }
            }


            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                if (isTrackOpen) {
                    showToast(R.string.open_people_detect_failed);
                } else {
                    showToast(R.string.close_people_detect_failed);
                }
            }
        });
    }
}
