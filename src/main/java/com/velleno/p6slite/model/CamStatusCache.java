/*
 * Caches one camera's status: did, channel count, int status, device id, and a bubble flag, type
 * and picture URL, all set in the constructor and changeable through setters.
 */
package com.velleno.p6slite.model;

public class CamStatusCache {

    private String did;

    private int channelSize;

    private int status;

    private String deviceId;

    /**
     * The three bubble fields are public as well as having accessors, so they can be changed
     * without passing through the setters.
     */
    public boolean bubbleStatus;

    public String bubbleType;

    public String pictureUrl;


    /**
     * Takes status before channelSize, the reverse of the field order; both are ints, so swapped
     * arguments compile and store each value in the other field.
     */
    public CamStatusCache(String did, int status, int channelSize, String deviceId, boolean bubbleStatus, String bubbleType, String pictureUrl) {
        this.did = did;
        this.status = status;
        this.channelSize = channelSize;
        this.deviceId = deviceId;
        this.bubbleStatus = bubbleStatus;
        this.bubbleType = bubbleType;
        this.pictureUrl = pictureUrl;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public int getChannelSize() {
        return channelSize;
    }

    public void setChannelSize(int channelSize) {
        this.channelSize = channelSize;
    }


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isBubbleStatus() {
        return bubbleStatus;
    }

    public void setBubbleStatus(boolean bubbleStatus) {
        this.bubbleStatus = bubbleStatus;
    }

    public String getBubbleType() {
        return bubbleType;
    }

    public void setBubbleType(String bubbleType) {
        this.bubbleType = bubbleType;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }
}
