/*
 * Mutable holder of one PTZ action: channel id, action name and action number, read and written
 * through getters and setters. Unlike PTZActionBean, it keeps ChannelID as an int and has no Gson
 * annotations.
 */
package com.velleno.p6slite.model;

public class PTZAction {
    private int ChannelID;
    private String ActionName;
    private int ActionNum;

    public int getChannelID() {
        return ChannelID;
    }

    public void setChannelID(int channelID) {
        ChannelID = channelID;
    }

    public String getActionName() {
        return ActionName;
    }

    public void setActionName(String actionName) {
        ActionName = actionName;
    }

    public int getActionNum() {
        return ActionNum;
    }

    public void setActionNum(int actionNum) {
        ActionNum = actionNum;
    }
}
