/*
 * Holds one device's identifiers and three flags; the device gets a red packet once isOffline,
 * isExpired and isStop are all true.
 */
package com.velleno.p6slite.helper.sim.yunrui;

public class YunRuiRedPacketInfo {
    public String did;
    public String iccid;
    public String nickname;

    public boolean isOffline;
    public boolean isExpired;
    public boolean isStop;

    public YunRuiRedPacketInfo(String did, String iccid, String nickname) {
        this.did = did;
        this.iccid = iccid;
        this.nickname = nickname;
    }

}
