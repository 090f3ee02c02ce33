/*
 * Holds one channel of a device: which device and channel number it is, its names and channel
 * count, whether its stream can be opened, and whether it is playing now. Instances are
 * serializable, and two instances are equal when device id, channel number and name all match.
 */
package com.velleno.p6slite.model;

import java.io.Serializable;

/**
 * 用来存储当前设备通道信息的类
 */
public class ChannelInfo implements Serializable {
    private int channel;  // 通道号
    private String did;  // 设备id
    private String name;
    private String nickName;
    private int channelSize;
    /**
     * Has no setter, so it keeps the value passed to the constructor.
     */
    private boolean canOpenStream; // 当前通道是否能正常播放
    /**
     * Starts false; only the seven-argument constructor and setPlay change it.
     */
    private boolean isPlay = false; // 是否正在播放
    /**
     * Leaves isPlay at its default of false.
     */
    public ChannelInfo(String did, int channel, String name, String nickName, int channelSize, boolean canOpenStream) {
        this.did = did;
        this.channel = channel;
        this.name = name;
        this.nickName = nickName;
        this.channelSize = channelSize;
        this.canOpenStream = canOpenStream;
    }

    /**
     * Leaves nickName null, channelSize 0 and isPlay false; equals still works because did and
     * name are set here.
     */
    public ChannelInfo(String did, int channel, boolean canOpenStream,String name) {
        this.did = did;
        this.channel = channel;
        this.canOpenStream = canOpenStream;
        this.name = name;
    }

    public ChannelInfo(String did, int channel, String name, String nickName, int channelSize, boolean canOpenStream, boolean isPlay) {
        this.did = did;
        this.channel = channel;
        this.name = name;
        this.nickName = nickName;
        this.channelSize = channelSize;
        this.canOpenStream = canOpenStream;
        this.isPlay = isPlay;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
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

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    public boolean canOpenStream() {
        return canOpenStream;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ChannelInfo) {
            ChannelInfo info = (ChannelInfo) obj;
            return this.did.equals(info.did) && this.channel == info.channel && this.name.equals(info.name);
        }
        // For anything that is not a ChannelInfo, including null, Object's identity check applies,
        // and here it always gives false.
        return super.equals(obj);
    }
}
