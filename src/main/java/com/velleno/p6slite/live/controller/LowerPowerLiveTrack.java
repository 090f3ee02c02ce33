/*
 * Sends the v1 people-detection query with command id 1 for mDid, parses the XML reply and shows
 * tracking as on only when the reply has both Track and Enable set.
 */
package com.velleno.p6slite.live.controller;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.utils.XmlUtils;

public class LowerPowerLiveTrack extends LiveTrack {

    public LowerPowerLiveTrack(View rootView, LiveFunc liveFunc) {
        super(rootView, liveFunc);
    }

    @Override
    public void getPeopleDetect() {
        new CmdPeopleDetect(mCmdManager).getPeopleDetectV1ByCmdId(mDid,
            1, new CmdSerialCallback() {

                @Override
                protected boolean onResult(String xml, Intent bundle) {
                    mPeople = XmlUtils.parsePeople(xml);
                    // If parsing yields null, isOpen and the track display keep their previous
                    // state.
                    if (mPeople != null) {
                        isOpen = mPeople.Track && mPeople.Enable;
                        showTrack(isOpen);
                    }
                    return true;
                }
            });
    }
}
