/*
 * Gson response shape with code, msg and a nested data object. data stays null when the body has
 * no data key, so check it before reading the flags.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

/**
 * 查询 4G 卡是否为外部卡、是否还有流量的返回。code 为 0 时成功。
 */
public class Check4GCardInfo {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * The annotations fix the JSON keys to the field names. The getters are named
         * isIsExternalCard and isIsHaveSurplusFlow, and a missing key leaves a flag false.
         */
        @SerializedName("isExternalCard")
        private boolean isExternalCard;
        @SerializedName("isHaveSurplusFlow")
        private boolean isHaveSurplusFlow;

        public boolean isIsExternalCard() {
            return isExternalCard;
        }

        public void setIsExternalCard(boolean isExternalCard) {
            this.isExternalCard = isExternalCard;
        }

        public boolean isIsHaveSurplusFlow() {
            return isHaveSurplusFlow;
        }

        public void setIsHaveSurplusFlow(boolean isHaveSurplusFlow) {
            this.isHaveSurplusFlow = isHaveSurplusFlow;
        }
    }
}
