/*
 * Holds one channel's connection and device details, such as IP, MAC, port, gateway, subnet mask,
 * versions, login name and password, device type, channel count and status strings, and moves them
 * between Android components as a Parcelable. writeToParcel writes all nineteen strings in a fixed
 * order and the Parcel constructor reads them back in that same order, with CREATOR calling that
 * constructor when the platform rebuilds an object. The no-arg and channel-id constructors build
 * fresh objects whose other fields stay null.
 */
package com.velleno.p6slite.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChannelDetailsInfo implements Parcelable {
    /**
     * Every field is a String, so numeric values such as DevPort and DevChannelCount are held as
     * text and any field may be null.
     */
    private String TutkEnable;//TUTK是否开启
    private String IP;
    private String DevType;
    private String ChannelID;
    private String MAC;
    private String DevPort;
    private String SoftwareVersion;
    private String Version;
    private String Username;
    private String ProtocolType;  //协议类型
    private String DevChannelCount;
    private String ActionState;
    private String DID;
    private String SubnetMask;
    private String DeviceName;
    private String Gateway;
    private String Password;
    private String TutkStatus;  //tutk是否配置好
    private String  status;

    public String getStatus() {
        return status;
    }

    public String getGateway() {
        return Gateway;
    }

    public void setGateway(String gateway) {
        Gateway = gateway;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Leaves every field null; the Parcel constructor below is protected, so this is the public
     * way to start an empty object.
     */
    public  ChannelDetailsInfo(){

    }

    /**
     * Sets only ChannelID; the other eighteen fields stay null.
     */
    public  ChannelDetailsInfo(String channelID){
        ChannelID=channelID;
    }



    public String getTutkEnable() {
        return TutkEnable;
    }

    public void setTutkEnable(String tutkEnable) {
        TutkEnable = tutkEnable;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public String getDevType() {
        return DevType;
    }

    public void setDevType(String devType) {
        DevType = devType;
    }

    public String getChannelID() {
        return ChannelID;
    }

    public void setChannelID(String channelID) {
        ChannelID = channelID;
    }

    public String getMAC() {
        return MAC;
    }

    public void setMAC(String MAC) {
        this.MAC = MAC;
    }

    public String getDevPort() {
        return DevPort;
    }

    public void setDevPort(String devPort) {
        DevPort = devPort;
    }

    public String getSoftwareVersion() {
        return SoftwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        SoftwareVersion = softwareVersion;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        Version = version;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }

    public String getProtocolType() {
        return ProtocolType;
    }
    public void setProtocolType(String ProtocolType) {
        this.ProtocolType = ProtocolType;
    }

    public String getDevChannelCount() {
        return DevChannelCount;
    }

    public void setDevChannelCount(String devChannelCount) {
        DevChannelCount = devChannelCount;
    }

    public String getActionState() {
        return ActionState;
    }

    public void setActionState(String actionState) {
        ActionState = actionState;
    }

    public String getDID() {
        return DID;
    }

    public void setDID(String DID) {
        this.DID = DID;
    }

    public String getSubnetMask() {
        return SubnetMask;
    }

    public void setSubnetMask(String subnetMask) {
        SubnetMask = subnetMask;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getTutkStatus() {
        return TutkStatus;
    }

    public void setTutkStatus(String tutkStatus) {
        TutkStatus = tutkStatus;
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor must read back exactly;
     * Gateway and status go last, after TutkStatus, not in declaration order, so a new field must
     * be added at the same spot in both methods or every later value shifts into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so unset fields pass through and read back as null.
        dest.writeString(this.TutkEnable);
        dest.writeString(this.IP);
        dest.writeString(this.DevType);
        dest.writeString(this.ChannelID);
        dest.writeString(this.MAC);
        dest.writeString(this.DevPort);
        dest.writeString(this.SoftwareVersion);
        dest.writeString(this.Version);
        dest.writeString(this.Username);
        dest.writeString(this.ProtocolType);
        dest.writeString(this.DevChannelCount);
        dest.writeString(this.ActionState);
        dest.writeString(this.DID);
        dest.writeString(this.SubnetMask);
        dest.writeString(this.DeviceName);
        dest.writeString(this.Password);
        dest.writeString(this.TutkStatus);
        dest.writeString(this.Gateway);
        dest.writeString(this.status);
    }

    /**
     * Reads the strings back in writeToParcel's order; for example the eighteenth read is Gateway
     * and the nineteenth is status, matching the last two writes.
     */
    protected ChannelDetailsInfo(Parcel in) {
        this.TutkEnable = in.readString();
        this.IP = in.readString();
        this.DevType = in.readString();
        this.ChannelID = in.readString();
        this.MAC = in.readString();
        this.DevPort = in.readString();
        this.SoftwareVersion = in.readString();
        this.Version = in.readString();
        this.Username = in.readString();
        this.ProtocolType = in.readString();
        this.DevChannelCount = in.readString();
        this.ActionState = in.readString();
        this.DID = in.readString();
        this.SubnetMask = in.readString();
        this.DeviceName = in.readString();
        this.Password = in.readString();
        this.TutkStatus = in.readString();
        this.Gateway = in.readString();
        this.status = in.readString();
    }

    /**
     * The platform calls this to rebuild objects from a Parcel and to size arrays of them;
     * Parcelable requires it to be a public static field named CREATOR.
     */
    public static final Creator<ChannelDetailsInfo> CREATOR = new Creator<ChannelDetailsInfo>() {
        @Override
        public ChannelDetailsInfo createFromParcel(Parcel source) {
            return new ChannelDetailsInfo(source);
        }

        @Override
        public ChannelDetailsInfo[] newArray(int size) {
            return new ChannelDetailsInfo[size];
        }
    };
}
