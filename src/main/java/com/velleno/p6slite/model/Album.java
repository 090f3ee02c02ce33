/*
 * Carries one album entry between screens as a Parcelable. The two-argument constructor builds
 * header rows, while media rows are filled through the setters. writeToParcel and the Parcel
 * constructor handle fields in the same order, so any new field must go at the same position in
 * both.
 */
package com.velleno.p6slite.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 相册列表的一项：objType 0 为日期标题（timeStr），1 为图片或录像
 */
public class Album implements Parcelable {

    private int objType;
    private String timeStr;
    private int index;
    private String imagePath;
    private Uri imageUri;
    private Uri videoUri;
    /**
     * In the parcel this is one byte, 1 for true and 0 for false.
     */
    private boolean video;

    public Album() {
    }

    public Album(int objType, String timeStr) {
        this.objType = objType;
        this.timeStr = timeStr;
    }

    protected Album(Parcel in) {
        objType = in.readInt();
        timeStr = in.readString();
        index = in.readInt();
        imagePath = in.readString();
        // Both Uris are read with the Uri class loader, and a null Uri written by writeToParcel
        // reads back as null.
        imageUri = in.readParcelable(Uri.class.getClassLoader());
        videoUri = in.readParcelable(Uri.class.getClassLoader());
        // Any nonzero byte reads as true, matching the 1 written for true.
        video = in.readByte() != 0;
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(objType);
        dest.writeString(timeStr);
        dest.writeInt(index);
        dest.writeString(imagePath);
        dest.writeParcelable(imageUri, flags);
        dest.writeParcelable(videoUri, flags);
        dest.writeByte((byte) (video ? 1 : 0));
    }

    public int getObjType() {
        return objType;
    }

    public void setObjType(int objType) {
        this.objType = objType;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
