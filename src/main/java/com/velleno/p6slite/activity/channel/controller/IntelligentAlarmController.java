/*
 * Row for the intelligent alarm switch. Its arrow opens DeviceConfigActivity on the regional
 * protection page, passing the device's list position from FList and the channel id.
 */
package com.velleno.p6slite.activity.channel.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.view.component.SwitchLayout;

public class IntelligentAlarmController extends BaseAlarmController {
    public IntelligentAlarmController(Context context, SwitchLayout mSlIntelligentAlarm, CmdManager mCmdManager, String mDid, int mChannel, Handler mCmdHandler) {
        super(context, mSlIntelligentAlarm, mCmdManager, mDid, mChannel, mCmdHandler);
    }

    @Override
    protected void onArrowClick() {
        super.onArrowClick();
        // The context must be an Activity, because the launch casts it and asks for a result with
        // request code 1.
        Intent intent = new Intent(mContext, DeviceConfigActivity.class);
        intent.putExtra("tag", "tag_regional_protection");
        // The position is the device's index in FList, and the channel id is passed unchanged
        // rather than reduced by one.
        int position = FList.getInstance().getPosition(mDid);
        intent.putExtra("position", position);
        intent.putExtra("channelId", mChannelId);
        ((Activity) mContext).startActivityForResult(intent, 1);
    }
}
