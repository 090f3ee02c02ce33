/*
 * Plugs an alarm push controller into the shared push fragment, passing it the activity, command
 * manager, device id and handler.
 */
package com.velleno.p6slite.activity.push;

import com.velleno.p6slite.activity.push.controller.AlarmPushController;
import com.velleno.p6slite.activity.push.controller.BasePushController;

public class AlarmPushFragment extends BasePushFragment {
    @Override
    public BasePushController getPushController() {
        return new AlarmPushController(mActivity, mCmdManager, mDid, mCmdHandler);
    }
}
