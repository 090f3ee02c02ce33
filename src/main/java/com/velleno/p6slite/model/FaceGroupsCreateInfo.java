/*
 * Carries a group identifier both as the int GroupID and as the string GroupID2, mapped by Gson.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FaceGroupsCreateInfo implements Serializable {

    @SerializedName("GroupID")
    public int groupID;
    @SerializedName("GroupID2")
    public String  groupID2;

}
