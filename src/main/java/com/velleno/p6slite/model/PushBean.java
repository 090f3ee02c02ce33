/*
 * Holds one push event: picture URLs, device and channel, event type, times, read state and many
 * optional fields. equals and hashCode both use only the time field.
 */
package com.velleno.p6slite.model;

import java.io.Serializable;
import java.util.Objects;

public class PushBean implements Serializable {
    public String eventId;
    public String url;//图片URL
    public String spareUrl;//备用图片URL
    public String did;//DID
    public String channel;//通道
    public String event;//事件类型
    public String time;
    public String eventTime;
    public String eventType;
    public int readState;
    public String userName;//用户昵称
    public String licencePlate;//车牌号
    /**
     * show, the two picture URLs and dataUrl start as empty strings rather than null. plateType is
     * a boxed Integer that starts null, so unboxing it before it is set throws
     * NullPointerException.
     */
    public String show = "";
    public String addFacePictureUrl = "";
    public String backgroundPictureUrl = "";
    public String facePictureUrl;
    public String spareFacePictureUrl;
    public String dataUrl = "";
    public Integer plateType = null;
    public String gifUrl;
    public String des;
    public String score;
    public String EndTm;
    public String StartTm;
    public String DBID;
    public String target;
    public String readed;
    public String callReaded;
    public String longDes;
    public long dueTime;
    public String Time;
    public String Count;
    public String pictureFormat;

    public PushBean() {
    }

    public PushBean(String eventId, String data, String url, String spareUrl, String eventTime, String channel,
                    String event, String did, String time, int readState, String userName, String licencePlate) {
        this.eventId = eventId;
        this.url = url;
        this.spareUrl = spareUrl;
        this.did = did;
        this.channel = channel;
        this.event = event;
        this.time = time;
        this.eventTime = eventTime;
        this.readState = readState;
        this.userName = userName;
        this.licencePlate = licencePlate;
    }

    @Override
    public boolean equals(Object o) {
        // Two beans are equal when their time strings are equal, both null included, whatever
        // their other fields hold. For example, two beans with time "1000" but different eventId
        // count as one in a HashSet.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PushBean pushBean = (PushBean) o;
        return Objects.equals(time, pushBean.time);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, which keeps the equals/hashCode
        // contract.
        return Objects.hash(time);
    }
}
