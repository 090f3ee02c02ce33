/*
 * Fetches the device's people-detection settings and shows the tracking control as on only when
 * tracking and detection are both enabled. When tracking is on, it then queries the power
 * configuration inside that reply's callback, so the second request never runs before the first
 * answers. If the reported battery level is 20 percent or lower, people tracking is switched off
 * automatically. A reply that does not parse leaves the track view unchanged. Both callbacks
 * return true.
 */
package com.velleno.p6slite.live.lowpower.controller;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.cmd.CmdPowerConfig;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.controller.LiveTrack;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.utils.XmlUtils;

public class LowerPowerLiveTrack extends LiveTrack {

    public LowerPowerLiveTrack(View rootView, LiveFunc liveFunc) {
        super(rootView, liveFunc);
    }

    @Override
    public void getPeopleDetect() {
        new CmdPeopleDetect(mCmdManager).getPeopleDetectV1ByCmdId(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent sourceIntent) {
                mPeople = XmlUtils.parsePeople(xml);
                if (mPeople != null) {
                    // Both flags must hold: Track true with Enable false gives isOpen false, so
                    // the track view shows off and no power query is sent.
                    isOpen = (mPeople.Track && mPeople.Enable);
                    showTrack(isOpen);
                    if (isOpen) {
                        new CmdPowerConfig(mCmdManager).getPowerConfig(mDid, new CmdSerialCallback(mCmdHandler) {
                            @Override
                            protected boolean onResult(String xml, Intent sourceIntent) {
                                POWER_MANAGEMENT powerManagement = XmlUtils.parsePowerManagement(xml);
                                if (powerManagement != null) {
                                    // The percentage arrives as a string and must be a plain
                                    // integer for parseInt. For example "20" closes tracking,
                                    // while "21" leaves it running.
                                    if (Integer.parseInt(powerManagement.CurrentPowerPercentage) <= 20) {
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
