/*
 * Shows the no-sound tips screen, where both buttons simply close the activity.
 */
package com.velleno.p6slite.activity;

import android.view.View;

import com.velleno.p6slite.R;

public class DeviceWifiTypeNoVoiceActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wifi_dev_type_no_voice;
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.no_sound_tips);
    }

    @Override
    public void setUpListeners() {
        // Add-again and resolve both call finish(); neither button sets a result or starts another
        // screen.
        findViewById(R.id.no_voice_add_again_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.no_voice_resolve_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
