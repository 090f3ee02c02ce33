/*
 * Gson model of face settings read by key: sensitivity, door-opening mode and delay, picture sync
 * and box overlay as ints, plus two boolean switches; any key absent from the payload leaves 0 or
 * false.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FaceBaseConfigInfo implements Serializable {

    @SerializedName("Senstive")
    public int senstive;
    @SerializedName("OpenDoorMode")
    public int openDoorMode;
    @SerializedName("OpenDoorDelay")
    public int openDoorDelay;
    @SerializedName("EnableForceOutCardNumber")
    public boolean enableForceOutCardNumber;
    @SerializedName("SyncPictureOpt")
    public int syncPictureOpt;
    @SerializedName("EnableRecognition")
    public boolean enableRecognition;
    @SerializedName("OverlayHumanBox")
    public int overlayHumanBox;
}
