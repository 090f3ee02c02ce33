/*
 * Sets up the settings screen for one HVR channel. It hides the basic info, audio, lighting and
 * upgrade sections, reads the device id, channel info and position from the launching intent,
 * titles the screen with the channel number, and sends alarm settings to
 * HVRChannelAlarmSettingActivity.
 */
package com.velleno.p6slite.activity.channel;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.ChannelDetailsInfo;

public class HVRChannelSettingActivity extends ChannelSettingActivity {
    @Override
    public void setUpView() {
        findViewById(R.id.basic_info).setVisibility(View.GONE);
        findViewById(R.id.audio_settings).setVisibility(View.GONE);
        findViewById(R.id.lighting_control).setVisibility(View.GONE);
        findViewById(R.id.upgrade_ipc).setVisibility(View.GONE);
    }

    @Override
    public void setUpListeners() {
        mDid = getIntent().getStringExtra("DID");
        mChannelInfo = getIntent().getParcelableExtra("channelInfo");
        mPosition = getIntent().getIntExtra("position", 0);
        // Without channel info or a device id, the title and offline device id are left unset.
        if (mChannelInfo == null || TextUtils.isEmpty(mDid)) {
            return;
        }

        setCommonTitle(getString(R.string.channel_CH) + getChannel());

        setOfflineDid(mDid);
    }

    @Override
    public void clickAlarmSetting(View view) {
        Intent intent = new Intent(mContext, HVRChannelAlarmSettingActivity.class);
        intent.putExtra("DID", mDid);
        // The channel is passed as one less than getChannel(), so channel 2 becomes position 1.
        intent.putExtra("position", getChannel() - 1);
        startActivity(intent);
    }
}
