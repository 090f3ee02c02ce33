/*
 * Holds one country entry: area code, country code, display name, phone pattern, SMS flag, id and
 * area. It arrives through deserialization, moves between Android components as a Parcelable, and
 * can be listed in an indexable view keyed by its area code. The parcel writer, readFromParcel and
 * the Parcel constructor must all use the same field order.
 */
package com.velleno.p6slite.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.velleno.p6slite.view.indexablerv.IndexableEntity;

public class CountryBean implements Parcelable, IndexableEntity {

    /**
     * This field is not written to or read from the parcel, so an instance rebuilt from a Parcel
     * has it null.
     */
    private String appointVersion;
    private String areaCode;
    private int area;
    private String countryCode;
    private boolean sms;
    private int id;
    private String countryName;
    private String phoneRegular;

    public String getAppointVersion() {
        return appointVersion;
    }

    public void setAppointVersion(String appointVersion) {
        this.appointVersion = appointVersion;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public boolean isSms() {
        return sms;
    }

    public void setSms(boolean sms) {
        this.sms = sms;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCountryName() {
        // For country code "CN" the fixed Chinese name is returned whatever countryName holds. Any
        // other code, including a null one, returns the stored name.
        if ("CN".equals(countryCode)) {
            return "中国";
        }
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getPhoneRegular() {
        return phoneRegular;
    }

    public void setPhoneRegular(String phoneRegular) {
        this.phoneRegular = phoneRegular;
    }

    @Override
    public String getFieldIndexBy() {
        return this.areaCode;
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        this.areaCode = indexField;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {

    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel reads are positional, so the order area, countryCode, sms, id, countryName,
        // phoneRegular, areaCode is fixed. Adding or reordering a field here needs the same change
        // in both readers below.
        dest.writeInt(this.area);
        dest.writeString(this.countryCode);
        // The boolean is stored as byte 1 or 0; the readers treat any non-zero byte as true.
        dest.writeByte(this.sms ? (byte) 1 : (byte) 0);
        dest.writeInt(this.id);
        dest.writeString(this.countryName);
        dest.writeString(this.phoneRegular);
        dest.writeString(this.areaCode);
    }

    /**
     * Refills an existing instance in the same order as the Parcel constructor and leaves
     * appointVersion unchanged.
     */
    public void readFromParcel(Parcel source) {
        this.area = source.readInt();
        this.countryCode = source.readString();
        this.sms = source.readByte() != 0;
        this.id = source.readInt();
        this.countryName = source.readString();
        this.phoneRegular = source.readString();
        this.areaCode = source.readString();
    }

    public CountryBean() {
    }

    /**
     * Used by CREATOR to rebuild a CountryBean from a parcel written by writeToParcel.
     */
    protected CountryBean(Parcel in) {
        this.area = in.readInt();
        this.countryCode = in.readString();
        this.sms = in.readByte() != 0;
        this.id = in.readInt();
        this.countryName = in.readString();
        this.phoneRegular = in.readString();
        this.areaCode = in.readString();
    }

    /**
     * Android requires this static CREATOR to unmarshal CountryBean objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<CountryBean> CREATOR = new Parcelable.Creator<CountryBean>() {
        @Override
        public CountryBean createFromParcel(Parcel source) {
            return new CountryBean(source);
        }

        @Override
        public CountryBean[] newArray(int size) {
            return new CountryBean[size];
        }
    };
}
