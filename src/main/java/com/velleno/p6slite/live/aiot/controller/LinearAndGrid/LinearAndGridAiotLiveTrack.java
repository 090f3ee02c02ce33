/*
 * Mirrors the people-tracking switch into both the standard and the linear controllers of the
 * linear-list and grid live views. showTrack marks the "tag_people_track" item in each, sets the
 * landscape track button, then notifies the change listener if one is set.
 */
package com.velleno.p6slite.live.aiot.controller.LinearAndGrid;

import android.view.View;

import com.velleno.p6slite.live.aiot.controller.AiotLiveController;
import com.velleno.p6slite.live.aiot.controller.AiotLiveTrack;

/**
 * 线性列表和田字模式监控直播 人形追踪
 */
public class LinearAndGridAiotLiveTrack extends AiotLiveTrack {

    protected AiotLinearLiveController mLinearFunc;

    public LinearAndGridAiotLiveTrack(View rootView, AiotLiveController liveFunc, AiotLinearLiveController linearFunc) {
        super(rootView, liveFunc);
        mLinearFunc = linearFunc;
    }

    @Override
    protected void showTrack(boolean isTrack) {
        mLiveFunc.setItemSel("tag_people_track", isTrack);
        // The same key and state go to both controllers, so either layout shows tracking as on or
        // off.
        this.mLinearFunc.setItemSel("tag_people_track", isTrack);
        ivTrackLand.setSelected(isTrack);
        if (mOnPeopleTrackChanged != null) {
            mOnPeopleTrackChanged.onChanged(isTrack);
        }
    }
}
