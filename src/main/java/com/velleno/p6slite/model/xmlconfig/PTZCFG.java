/*
 * PTZ configuration kept as strings, plus a list of protocol names. Enable defaults to "false" and
 * the other strings start empty.
 */
package com.velleno.p6slite.model.xmlconfig;

import java.util.ArrayList;

public class PTZCFG {
    public String Enable = "false";
    public String Address = "";
    public String Bitrate = "";
    public String Protocol = "";
    public String Speed = "";
    public String PTZProtocolList_ProtocolCount = "";
    public String PTZProtocolList_ProtocolName = "";
    public String PTZWatch_Enable = "";
    public String PTZWatch_WatchMode = "";
    public String PTZWatch_PTZActionType = "";
    public String PTZWatch_PTZActionID = "";
    /**
     * Starts as an empty list, so entries can be appended directly.
     */
    public ArrayList<String> PTZProtocolList = new ArrayList<>();
}
