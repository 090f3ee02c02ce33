/*
 * Carries one face record between screens as a Parcelable and gathers its entry history in one
 * newline-separated string through addLog. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them, including the select flag, so both must change together.
 */
package com.velleno.p6slite.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 本地人脸库中的一张人脸（表 face 的一行）。log 为入库记录，每行一条 FaceLogBean 的 JSON。
 */
public class FaceBean implements Parcelable {

    private int id;
    private String name;
    private int sex;
    private String birthday;
    private String errorInfo;
    private String account;
    private String imagePath;
    private String log;
    /**
     * Selection state for list screens. It is parcelled as well, so a bean passed to another
     * screen keeps its selection.
     */
    private boolean select;

    public FaceBean() {
    }

    protected FaceBean(Parcel in) {
        id = in.readInt();
        name = in.readString();
        sex = in.readInt();
        birthday = in.readString();
        errorInfo = in.readString();
        account = in.readString();
        imagePath = in.readString();
        log = in.readString();
        // Any nonzero byte reads as true; writeToParcel writes 1 for true and 0 for false.
        select = in.readByte() != 0;
    }

    public static final Creator<FaceBean> CREATOR = new Creator<FaceBean>() {
        @Override
        public FaceBean createFromParcel(Parcel in) {
            return new FaceBean(in);
        }

        @Override
        public FaceBean[] newArray(int size) {
            return new FaceBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(sex);
        dest.writeString(birthday);
        dest.writeString(errorInfo);
        dest.writeString(account);
        dest.writeString(imagePath);
        dest.writeString(log);
        dest.writeByte((byte) (select ? 1 : 0));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getLog() {
        return log;
    }

    /**
     * Replaces the whole history, including entries already added through addLog.
     */
    public void setLog(String log) {
        this.log = log;
    }

    /**
     * 追加一条入库记录（一行）；null 不记录
     */
    public void addLog(String msg) {
        if (msg == null) {
            return;
        }
        // The first entry is stored without a separator, so addLog("a") then addLog("b") gives
        // "a\nb". An empty message still adds a separator, turning "a" into "a\n".
        if (log == null || log.isEmpty()) {
            log = msg;
        } else {
            log = log + "\n" + msg;
        }
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
