/*
 * Sets up the night LED control using only the landscape icon, which is forced visible and given
 * the CCTV selector drawable, and sends its taps to the inherited clickLed.
 */
package com.velleno.p6slite.live.cctv.controller;

import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.controller.LiveNightLed;

public class CCTVNightLed extends LiveNightLed {

    public CCTVNightLed(View rootView, LiveFunc func) {
        super(rootView, func);
    }

    @Override
    protected void initView() {
        ivNightLedLand = findViewById(R.id.land_night_led_iv);
        ivNightLedLand.setVisibility(View.VISIBLE);
        ivNightLedLand.setImageResource(R.drawable.cctv_live_night_led_land_selector);
        ivNightLedLand.setOnClickListener(view -> clickLed());
    }
}
