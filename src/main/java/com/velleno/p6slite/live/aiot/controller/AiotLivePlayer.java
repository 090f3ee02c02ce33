/*
 * Live player controller that only passes its view to BaseAiotPlayer.
 */
package com.velleno.p6slite.live.aiot.controller;

import android.view.View;

public class AiotLivePlayer extends BaseAiotPlayer {

    public AiotLivePlayer(View view) {
        super(view);
    }
}
