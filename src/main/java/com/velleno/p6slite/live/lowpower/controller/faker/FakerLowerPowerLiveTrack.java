/*
 * Asks the device for its people-detection settings and, when both the Track and Enable flags are
 * on, then asks for its power configuration and calls closePeopleTrackAuto if the reported battery
 * percentage is 20 or lower. The power request is sent from inside the detection callback, so it
 * runs only after a non-null detection reply has been parsed and never while tracking is off.
 */
package com.velleno.p6slite.live.lowpower.controller.faker;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.cmd.CmdPowerConfig;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularLiveTrack;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.utils.XmlUtils;

public class FakerLowerPowerLiveTrack extends FakerTriocularLiveTrack {


    public FakerLowerPowerLiveTrack(View rootView, LiveFunc liveFunc, LiveFunc mLiveFuncUp) {
        super(rootView, liveFunc, mLiveFuncUp);
    }

    @Override
    public void getPeopleDetect() {
        new CmdPeopleDetect(mCmdManager).getPeopleDetectV1ByCmdId(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                mPeople = XmlUtils.parsePeople(responseXml);
                if (mPeople!=null){
                    // Both flags must be true; for example Enable true with Track false gives
                    // isOpen false, so showTrack gets false and no power query is sent.
                    isOpen = mPeople.Track && mPeople.Enable;
                    showTrack(isOpen);
                    if (isOpen) {
                        new CmdPowerConfig(mCmdManager).getPowerConfig(mDid, new CmdSerialCallback(mCmdHandler) {
                            @Override
                            protected boolean onResult(String responseXml, Intent intent) {
                                POWER_MANAGEMENT power_management = XmlUtils.parsePowerManagement(responseXml);
                                if (power_management != null) {
                                    // CurrentPowerPercentage arrives as a string and is parsed
                                    // here; for example "20" or "15" leads to
                                    // closePeopleTrackAuto, while "21" does not.
                                    if (Integer.parseInt(power_management.CurrentPowerPercentage) <= 20) {
                                        closePeopleTrackAuto();
                                    }
                                }
                                return true;
                            }
                        });
                    }
                }
                return true;
            }
        });
    }
}
