/*
 * Empty default handlers, so a subclass overrides only the channel or player-switch events it
 * needs.
 */
package com.velleno.p6slite.playback.callback;

public class OnOtherViewCallback {

    public void onChangeNvrChannel(int channel) {

    }

    public void onChangePlayer(boolean isObs) {

    }
}
