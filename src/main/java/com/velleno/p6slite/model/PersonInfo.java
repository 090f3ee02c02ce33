/*
 * Holds one person's record exactly as given to the constructor, plus four selection and progress
 * flags that the constructor does not touch.
 */
package com.velleno.p6slite.model;

import java.io.Serializable;

public class PersonInfo implements Serializable {
    /**
     * isSelect, isDistribute, isRefresh and isSuccess start false in every new instance, so any
     * change to them must be made after construction.
     */
    public boolean isSelect = false;
    public String id;
    public String userName;
    public int type;
    public String pid;
    public String version;
    public int sex;
    public String idCard;
    public int cardType;
    public String pictureUrl;
    public String pictureMd5;
    public boolean isDistribute = false;
    public boolean isRefresh = false;
    public boolean isSuccess = false;

    public PersonInfo(String id, String userName, int type, String pid, String version, int sex, String idCard, int cardType, String pictureUrl, String pictureMd5) {
        this.id = id;
        this.userName = userName;
        this.type = type;
        this.pid = pid;
        this.version = version;
        this.sex = sex;
        this.idCard = idCard;
        this.cardType = cardType;
        this.pictureUrl = pictureUrl;
        this.pictureMd5 = pictureMd5;
    }
}
