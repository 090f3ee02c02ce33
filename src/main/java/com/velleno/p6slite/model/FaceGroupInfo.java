/*
 * Maps a JSON object with a numeric code and a data object whose entries list groups. Each entry
 * has ids, a name, a version and a type, plus two lists. The personInfo list holds Person records
 * and the sonInfo list holds Son records. Each record carries a picture link, a picture MD5
 * string, a card type and a card number.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FaceGroupInfo implements Serializable {
    @SerializedName("code")
    public int  code;
    @SerializedName("data")
    public DataBean data;
    /**
     * DataBean, Entry, Son and Person are inner classes, not static ones, so building one in code
     * needs an existing FaceGroupInfo, as in info.new Entry().
     */
    public class DataBean implements Serializable {

        @SerializedName("entries")
        public List<Entry> entries;

    }
    public class Entry implements Serializable{
        @SerializedName("id")
        public  int id;
        @SerializedName("pid")
        public  int pid;
        @SerializedName("name")
        public String name;
        @SerializedName("version")
        public String version;
        @SerializedName("type")
        public int type;
        @SerializedName("personInfo")
        public List<Person> personInfo;
        @SerializedName("sonInfo")
        public List<Son> sonInfo;

    }

    public class Son implements Serializable{
        @SerializedName("id")
        public  int id;
        @SerializedName("name")
        public String name;
        @SerializedName("pictureUrl")
        public String pictureUrl;
        @SerializedName("pictureMd5")
        public String pictureMd5;
        @SerializedName("cardType")
        public int cardType;    //证件类型
        @SerializedName("idCard")
        public String idCard;

    }
    public class Person implements Serializable{
        @SerializedName("userName")
        public String userName;
        @SerializedName("pictureUrl")
        public String pictureUrl;
        @SerializedName("pictureMd5")
        public String pictureMd5;
        @SerializedName("sex")
        public int sex;
        @SerializedName("cardType")
        public int cardType;    //证件类型
        @SerializedName("idCard")
        public String idCard;
    }

}
