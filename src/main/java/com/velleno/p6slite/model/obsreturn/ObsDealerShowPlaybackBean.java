/*
 * Holds one flag, false until set, for hiding card playback.
 */
package com.velleno.p6slite.model.obsreturn;

public class ObsDealerShowPlaybackBean {

    public boolean hideCardPlaybackFlag;
}
