/*
 * Plain holder for a push notification: title, content, ring_raw, an untyped custom_content, an
 * SPSBean, a DID string and a channel number CH. Nothing is parsed or checked here; each field is
 * set and read through its own setter and getter.
 */
package com.velleno.p6slite.model.notify;

public class NotifyInfo {
    private String title;
    private String content;
    private String ring_raw;
    /**
     * Typed as Object, so callers must check the runtime type before using it.
     */
    private Object custom_content;
    private SPSBean SPS;
    private String DID;
    private int CH;

    public NotifyInfo() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRing_raw() {
        return ring_raw;
    }

    public void setRing_raw(String ring_raw) {
        this.ring_raw = ring_raw;
    }

    public Object getCustom_content() {
        return custom_content;
    }

    public void setCustom_content(Object custom_content) {
        this.custom_content = custom_content;
    }

    public SPSBean getSPS() {
        return SPS;
    }

    public void setSPS(SPSBean SPS) {
        this.SPS = SPS;
    }

    /**
     * Only the getter is marked deprecated, so callers reading DID get a compiler warning while
     * setDID stays unmarked.
     */
    @Deprecated
    public String getDID() {
        return DID;
    }

    public void setDID(String DID) {
        this.DID = DID;
    }

    public int getCH() {
        return CH;
    }

    public void setCH(int CH) {
        this.CH = CH;
    }

    /**
     * custom_content and SPS print through their own toString, and a null field prints as the text
     * "null".
     */
    @Override
    public String toString() {
        return "NotifyInfo{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", ring_raw='" + ring_raw + '\'' +
                ", custom_content='" + custom_content + '\'' +
                ", SPS=" + SPS +
                ", DID='" + DID + '\'' +
                ", CH=" + CH +
                '}';
    }
}
