/*
 * Changes only the relocation setup of the four-channel PTZ controller: the relocation button is
 * always made visible, and tapping it opens the relocation dialog.
 */
package com.velleno.p6slite.live.lowpower.controller.ptz;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.four.controller.realAndFaker.ptz.FourLivePtz;

public class LowPowerFourLivePtz extends FourLivePtz {

    public LowPowerFourLivePtz(View rootView) {
        super(rootView);
    }

    @Override
    protected void initRelocation() {
        tvRelocation = findViewById(R.id.dual_ptz_relocation_btn);
        tvRelocation.setVisibility(View.VISIBLE);
        tvRelocation.setOnClickListener(v -> showRelocationDialog());
    }
}
