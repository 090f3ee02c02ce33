/*
 * Passes the install-assist parameters between activities as intent extras. put writes all the
 * fields, and read restores them into a State, using defaults for any missing extra. A missing
 * latitude is stored as a separate boolean flag rather than as a null value.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;

final class InstallAssistFlow {
    static final String EXTRA_LATITUDE = "install_latitude";
    static final String EXTRA_LATITUDE_VALID = "install_latitude_valid";
    static final String EXTRA_HEMISPHERE = "install_hemisphere";
    static final String EXTRA_TARGET_AZIMUTH = "install_target_azimuth";
    static final String EXTRA_BEST_TILT = "install_best_tilt";
    static final String EXTRA_MANUAL_HEMISPHERE = "install_manual_hemisphere";

    static void put(Intent intent, Double latitude, int hemisphere, float targetAzimuth, int bestTilt, boolean manualHemisphere) {
        // The flag is always written and the latitude only when present, so read can tell a real
        // 0.0 latitude from a missing one.
        intent.putExtra(EXTRA_LATITUDE_VALID, latitude != null);
        if (latitude != null) intent.putExtra(EXTRA_LATITUDE, latitude);
        intent.putExtra(EXTRA_HEMISPHERE, hemisphere);
        intent.putExtra(EXTRA_TARGET_AZIMUTH, targetAzimuth);
        intent.putExtra(EXTRA_BEST_TILT, bestTilt);
        intent.putExtra(EXTRA_MANUAL_HEMISPHERE, manualHemisphere);
    }

    static void read(Intent intent, State state) {
        // Latitude is restored only when the flag exists and is true; otherwise it stays null.
        state.latitude = intent.hasExtra(EXTRA_LATITUDE_VALID) && intent.getBooleanExtra(EXTRA_LATITUDE_VALID, false) ? Double.valueOf(intent.getDoubleExtra(EXTRA_LATITUDE, 0d)) : null;
        state.hemisphere = intent.getIntExtra(EXTRA_HEMISPHERE, 0);
        // Each default matches State's initial values: azimuth 180, tilt 30, hemisphere 0.
        state.targetAzimuth = intent.getFloatExtra(EXTRA_TARGET_AZIMUTH, 180f);
        state.bestTilt = intent.getIntExtra(EXTRA_BEST_TILT, 30);
        state.manualHemisphere = intent.getBooleanExtra(EXTRA_MANUAL_HEMISPHERE, false);
    }

    static final class State {
        Double latitude;
        int hemisphere = 0;
        float targetAzimuth = 180f;
        int bestTilt = 30;
        boolean manualHemisphere;
    }
}
