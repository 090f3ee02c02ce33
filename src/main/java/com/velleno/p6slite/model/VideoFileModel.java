/*
 * Plain mutable holder for one row of the grouped local media list. The four-argument constructor
 * sets every field except selected, which is changed only through setSelected.
 */
package com.velleno.p6slite.model;

/**
 * 本地录像/截图按设备分组的一项：设备ID、设备名、最新文件及其修改时间
 */
public class VideoFileModel {

    private String did;
    private String deviceName;
    private String fileName;
    private long lastModified;
    /**
     * UI selection flag rather than file data; it defaults to false, and neither constructor sets
     * it.
     */
    private boolean selected;

    public VideoFileModel() {
    }

    public VideoFileModel(String did, String deviceName, String fileName, long lastModified) {
        this.did = did;
        this.deviceName = deviceName;
        this.fileName = fileName;
        this.lastModified = lastModified;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
