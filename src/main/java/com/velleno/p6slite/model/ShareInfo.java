/*
 * Share or transfer record that Gson parses with either of two key spellings for some fields, and
 * that is passed between screens as a Parcelable. The constructor does not set status, so it is 0
 * until parsed or set. The Parcel constructor must read fields in the same order that
 * writeToParcel writes them.
 */
package com.velleno.p6slite.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 设备共享/转移消息。dtype 为 "1" 共享、"2" 转移；status 为 1 或 2 时表示已处理。
 */
public class ShareInfo implements Parcelable {

    private String id;
    private String sn;
    private String host;
    private String did;
    private String visitor;
    private String alias;
    /**
     * Gson accepts either "dtype" or "type" here, and the same pattern applies to the two time
     * fields below. When serializing, Gson writes only the primary names.
     */
    @SerializedName(value = "dtype", alternate = {"type"})
    private String dtype;
    @SerializedName(value = "createTime", alternate = {"create_time"})
    private String createTime;
    @SerializedName(value = "expireTime", alternate = {"expire_time"})
    private String expireTime;
    /**
     * A primitive int, so a missing status key parses as 0, which is neither handled value 1 nor
     * 2.
     */
    private int status;
    /**
     * transient keeps checked out of Gson parsing and output. It is still written to the parcel,
     * so a checked item stays checked when passed to another screen.
     */
    private transient boolean checked;

    public ShareInfo(String id, String sn, String host, String did, String visitor, String alias,
                     String dtype, String createTime, String expireTime) {
        this.id = id;
        this.sn = sn;
        this.host = host;
        this.did = did;
        this.visitor = visitor;
        this.alias = alias;
        this.dtype = dtype;
        this.createTime = createTime;
        this.expireTime = expireTime;
    }

    protected ShareInfo(Parcel in) {
        id = in.readString();
        sn = in.readString();
        host = in.readString();
        did = in.readString();
        visitor = in.readString();
        alias = in.readString();
        dtype = in.readString();
        createTime = in.readString();
        expireTime = in.readString();
        status = in.readInt();
        checked = in.readByte() != 0;
    }

    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel in) {
            return new ShareInfo(in);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(sn);
        dest.writeString(host);
        dest.writeString(did);
        dest.writeString(visitor);
        dest.writeString(alias);
        dest.writeString(dtype);
        dest.writeString(createTime);
        dest.writeString(expireTime);
        dest.writeInt(status);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    public String getId() {
        return id;
    }

    public String getSn() {
        return sn;
    }

    public String getHost() {
        return host;
    }

    public String getDid() {
        return did;
    }

    public String getVisitor() {
        return visitor;
    }

    public String getAlias() {
        return alias;
    }

    public String getDtype() {
        return dtype;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
