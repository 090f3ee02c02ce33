/*
 * Maps an upload response: an int code and a data object holding the uploaded picture's md5 and
 * URL, renamed to pictureMd5 and pictureUrl.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UploadPictureInfo implements Serializable {
    public static class DataBean implements Serializable {
        @SerializedName("md5")
        public String pictureMd5;
        @SerializedName("url")
        public String pictureUrl;
    }

    @SerializedName("code")
    public int code;

    @SerializedName("data")
    public DataBean data;
}
