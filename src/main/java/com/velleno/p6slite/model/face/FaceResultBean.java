/*
 * Groups a FaceBean with the device name, the group name and a FaceLogBean held as errorInfo. Only
 * plain getters and setters, and every field stays null until its setter is called.
 */
package com.velleno.p6slite.model.face;

import com.velleno.p6slite.model.FaceBean;

public class FaceResultBean {
    private FaceBean facebean;
    private String devName;
    private String groupName;
    private FaceLogBean errorInfo;

    public FaceBean getFacebean() {
        return facebean;
    }

    public void setFacebean(FaceBean facebean) {
        this.facebean = facebean;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public FaceLogBean getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(FaceLogBean errorInfo) {
        this.errorInfo = errorInfo;
    }
}
