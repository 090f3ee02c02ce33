/*
 * Holds the state of one device channel placed on the monitoring page: device id, channel, grid
 * position, flags for playing and recording, quality, and the attached Monitor. Two instances are
 * equal when their device id and channel match. clear() resets the slot so it can be filled again,
 * and it needs monitor to be non-null because it writes to it. getDeviceInfo looks the device up
 * in the FList singleton using the current did.
 */
package com.velleno.p6slite.model;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.global.FList;

import java.io.Serializable;

/**
 * Description:监控页面的MonitorInfo
 */
public class MonitorInfo implements Serializable {
    private String did;
    private int channel;
    private String name;
    private int position;
    /**
     * The first constructor sets this to false, the second to true, and the third takes it from
     * its argument.
     */
    public boolean openStream;
    public Monitor monitor;
    private String nickName;
    private int channelSize;
    private boolean playing;
    private boolean recording = false;
    /**
     * Starts at 5, and clear() restores 5.
     */
    private int quality = 5;
    public boolean isOffLine = false;
    public boolean isOutStream = false;

    private DeviceInfo deviceInfo;

    /**
     * Sets playing and openStream to false and nickName to ""; channelSize keeps the int default
     * of 0.
     */
    public MonitorInfo(String did, int channel,String name,int position){
        this.did = did;
        this.channel = channel;
        this.name = name;
        this.position = position;
        playing = false;
        nickName = "";
        openStream = false;
    }

    /**
     * Opens the stream by default. Use the eight-argument form to choose openStream explicitly.
     */
    public MonitorInfo(String did, int channel,String name,int position,String nickName,int channelSize,boolean playing){
        this.openStream = true;
        this.did = did;
        this.channel = channel;
        this.name = name;
        this.position = position;
        this.nickName = nickName;
        this.channelSize = channelSize;
        this.playing = playing;
    }

    public MonitorInfo(String did, int channel,String name,int position,String nickName,int channelSize,boolean playing,boolean openStream){
        this.did = did;
        this.channel = channel;
        this.name = name;
        this.position = position;
        this.nickName = nickName;
        this.channelSize = channelSize;
        this.playing = playing;
        this.openStream = openStream;
    }

    @Override
    public boolean equals(Object obj){
        if(this == obj){
            return true;
        }
        if(obj instanceof MonitorInfo){
            MonitorInfo t = (MonitorInfo) obj;
            if(this.did.equals(t.getDid()) && this.channel == t.getChannel()){
                return true;
            }
        }
        return false;
    }

    /**
     * After this, did is "" and channel is -1, so any two cleared slots compare equal. position,
     * nickName, channelSize, openStream and isOutStream are left unchanged.
     */
    public void clear(){
        did = "";
        channel = -1;
        name = "";
        playing = false;
        recording = false;
        quality = 5;
        // Mirrors the did and channel reset on the attached Monitor; this throws if monitor was
        // never assigned.
        monitor.setMchannel(-1);
        monitor.setDID(null);
        setDeviceInfo(null);

        isOffLine = false;
        // Zeroes the Monitor's NotDataTime and drops its m_yuvDatas reference along with the slot
        // reset.
        monitor.NotDataTime = 0;
        monitor.m_yuvDatas = null;
    }

    public DeviceInfo getDeviceInfo() {
        // Looks the device up by the current did on every call, so after clear() the lookup is
        // made with "".
        return FList.getInstance().getDeviceInfoById(did);
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getChannelSize() {
        return channelSize;
    }

    public void setChannelSize(int channelSize) {
        this.channelSize = channelSize;
    }
}
