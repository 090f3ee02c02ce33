/*
 * Bundles a FaceBean with the group name, numeric group id and did it goes with, as plain settable
 * fields.
 */
package com.velleno.p6slite.model.face;

import com.velleno.p6slite.model.FaceBean;

public class UpdateFaceBean {
    private String groupName;
    private String did;
    private int groupid;
    private FaceBean faceBean;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public int getGroupid() {
        return groupid;
    }

    public void setGroupid(int groupid) {
        this.groupid = groupid;
    }

    public FaceBean getFaceBean() {
        // Creates an empty FaceBean on the first read, so this getter never returns null and
        // callers can fill the returned object in place; after setFaceBean(null) a new one is made
        // on the next call.
        if (faceBean == null)faceBean = new FaceBean();
        return faceBean;
    }

    public void setFaceBean(FaceBean faceBean) {
        this.faceBean = faceBean;
    }
}
