/*
 * HVR variant of the NVR edit control. It keeps the parent's setup and changes only how a
 * settings-item tag is turned into an action, plus a way to show the voice button.
 */
package com.velleno.p6slite.control;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.HvrChannelsManagerActivity;
import com.velleno.p6slite.activity.VoiceBroadcastSetActivityHVR;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.activity.push.NVRPushActivity;
import com.velleno.p6slite.lib.cmd.CmdManager;

public class HVREditControl extends NVREditControl {
    public HVREditControl(CanBackByBaseActivity mContext, String did, CmdManager mCmdManager, Handler mCmdHandler) {
        super(mContext, did, mCmdManager, mCmdHandler);
    }

    @Override
    protected void start2Activity(String tag) {
        if(TextUtils.equals("tag_channel", tag)) {
            Intent intent = new Intent(backActivity, HvrChannelsManagerActivity.class);
            intent.putExtra("did", mDid);
            backActivity.startActivity(intent);
        } else if(TextUtils.equals("tag_voice", tag)) {
            Intent intent = new Intent(backActivity, VoiceBroadcastSetActivityHVR.class);
            intent.putExtra("did", mDid);
            backActivity.startActivity(intent);
        } else if(TextUtils.equals("tag_push", tag)) {
            Intent intent = new Intent(backActivity, NVRPushActivity.class);
            intent.putExtra("did", mDid);
            backActivity.startActivity(intent);
        } else if(TextUtils.equals("tag_update", tag)) {
            if(onCloudUpdateClickListener!=null){
                onCloudUpdateClickListener.onUpgradeCallback();
            }
        } else if(TextUtils.equals("tag_reboot", tag)) {
            if(onCloudUpdateClickListener!=null){
                onCloudUpdateClickListener.onRebootCallback();
            }
        } else {
            Intent intent = new Intent(backActivity, DeviceConfigActivity.class);
            intent.putExtra("tag", tag);
            intent.putExtra("position", FList.getInstance().getPosition(mDid));
            backActivity.startActivity(intent);
        }
    }

    public void setVisibility() {
        // btnVoice is the parent's voice button, shown here for HVR devices.
        btnVoice.setVisibility(View.VISIBLE);
    }

}
