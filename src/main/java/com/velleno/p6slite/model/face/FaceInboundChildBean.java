/*
 * Holds one face-group entry (numeric id, name, person count, creation time text and an
 * availability flag) as a mutable bean that Android can pass between components inside a Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order and with the
 * same types, and CREATOR is what the platform calls to rebuild an instance.
 */
package com.velleno.p6slite.model.face;

import android.os.Parcel;
import android.os.Parcelable;

public class FaceInboundChildBean implements Parcelable {
    private int groupID;
    private String groupName;
    private int personInfoCount;
    private String creatTime;
    /**
     * Starts false, so a bean made with the no-argument constructor counts as unavailable until
     * setAvailableStatus(true) is called.
     */
    private boolean availableStatus = false;

    public FaceInboundChildBean() {
    }

    public int getGroupID() {
        return groupID;
    }

    public void setGroupID(int groupID) {
        this.groupID = groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getPersonInfoCount() {
        return personInfoCount;
    }

    public void setPersonInfoCount(int personInfoCount) {
        this.personInfoCount = personInfoCount;
    }

    public String getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(String creatTime) {
        this.creatTime = creatTime;
    }

    public boolean isAvailableStatus() {
        return availableStatus;
    }

    public void setAvailableStatus(boolean availableStatus) {
        this.availableStatus = availableStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.groupID);
        dest.writeString(this.groupName);
        dest.writeInt(this.personInfoCount);
        dest.writeString(this.creatTime);
        // The flag is written as one byte, 1 for true and 0 for false; the Parcel constructor
        // turns it back with a non-zero test.
        dest.writeByte(this.availableStatus ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in exactly the order writeToParcel wrote: int, string, int, string, byte. Adding or
     * moving a field on one side only shifts every later read.
     */
    protected FaceInboundChildBean(Parcel in) {
        this.groupID = in.readInt();
        this.groupName = in.readString();
        this.personInfoCount = in.readInt();
        this.creatTime = in.readString();
        this.availableStatus = in.readByte() != 0;
    }

    /**
     * newArray only allocates an array of the given size with null slots; createFromParcel does
     * the real reading.
     */
    public static final Creator<FaceInboundChildBean> CREATOR = new Creator<FaceInboundChildBean>() {
        @Override
        public FaceInboundChildBean createFromParcel(Parcel source) {
            return new FaceInboundChildBean(source);
        }

        @Override
        public FaceInboundChildBean[] newArray(int size) {
            return new FaceInboundChildBean[size];
        }
    };
}
