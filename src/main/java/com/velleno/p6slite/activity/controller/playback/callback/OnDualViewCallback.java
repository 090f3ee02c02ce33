/*
 * View callback that adds an empty gotoDualObs hook for dual views.
 */
package com.velleno.p6slite.activity.controller.playback.callback;

public class OnDualViewCallback extends OnViewCallback {
    public void gotoDualObs(){

    }
}
