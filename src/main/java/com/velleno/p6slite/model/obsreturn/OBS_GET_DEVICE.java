/*
 * Models a device-list response whose data splits devices into three lists, each with its own bean
 * type. All three beans share did, deviceId and a JSON "code" stored as codeX, and DateBuyBean
 * adds many public fields that are read directly without accessors. The getters return the stored
 * lists themselves, so callers that change a list change this object. Any list absent from the
 * source stays null.
 */
package com.velleno.p6slite.model.obsreturn;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OBS_GET_DEVICE extends BaseOBS {

    /**
     * Null until set; getData hands back this same DataBean.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Any of the three lists may be null if it was never set, so check before iterating.
     */
    public static class DataBean {

        private List<DateNotPowerBean> dateNotPower;//没有权限 的设备
        private List<DateNotBuyBean> dateNotBuy;//没有购买的 设备
        private List<DateBuyBean> dateBuy;//购买 的设备

        public List<DateNotPowerBean> getDateNotPower() {
            return dateNotPower;
        }

        public void setDateNotPower(List<DateNotPowerBean> dateNotPower) {
            this.dateNotPower = dateNotPower;
        }

        public List<DateNotBuyBean> getDateNotBuy() {
            return dateNotBuy;
        }

        public void setDateNotBuy(List<DateNotBuyBean> dateNotBuy) {
            this.dateNotBuy = dateNotBuy;
        }

        public List<DateBuyBean> getDateBuy() {
            return dateBuy;
        }

        public void setDateBuy(List<DateBuyBean> dateBuy) {
            this.dateBuy = dateBuy;
        }

        /**
         * Mixes private fields that have getters with public fields that have none; the public
         * ones are read and written directly.
         */
        public static class DateBuyBean {

            private String remain;
            /**
             * This int isDue is separate from the boolean due; the isDue() method returns due, not
             * this int.
             */
            public int isDue;
            public String messageType;
            public String comboName;
            public int signStatus;
            public int lifeTime;
            private String did;
            private String deviceId;
            public int upgradeAi;
            public int buyAi;
            private boolean due;
            /**
             * Gson maps the JSON key "code" to codeX, so the Java name differs from the key name.
             */
            @SerializedName("code")
            private int codeX;
            public int payWay;
            public int operateType;
            public String orderId;
            public int hideRenew;
            /**
             * The key named here equals the field name, so the mapping is the same as it would be
             * without the annotation.
             */
            @SerializedName("historyOpenAi")
            private int historyOpenAi;

            public int getHistoryOpenAi() {
                return historyOpenAi;
            }

            public void setHistoryOpenAi(int historyOpenAi) {
                this.historyOpenAi = historyOpenAi;
            }

            public int getCodeX() {
                return codeX;
            }

            public void setCodeX(int codeX) {
                this.codeX = codeX;
            }

            /**
             * Returns the boolean due, even though an int field also carries the name isDue.
             */
            public boolean isDue() {
                return due;
            }

            public void setDue(boolean due) {
                this.due = due;
            }

            public String getRemain() {
                return remain;
            }

            public void setRemain(String remain) {
                this.remain = remain;
            }

            public String getDeviceId() {
                return deviceId;
            }

            public void setDeviceId(String deviceId) {
                this.deviceId = deviceId;
            }

            public String getDid() {
                return did;
            }

            public void setDid(String did) {
                this.did = did;
            }
        }

        /**
         * Carries the same did, deviceId, code and historyOpenAi fields as DateBuyBean, but none
         * of its other fields.
         */
        public static class DateNotBuyBean {

            private String did;
            private String deviceId;
            @SerializedName("code")
            private int codeX;
            @SerializedName("historyOpenAi")
            private int historyOpenAi;

            public int getHistoryOpenAi() {
                return historyOpenAi;
            }

            public void setHistoryOpenAi(int historyOpenAi) {
                this.historyOpenAi = historyOpenAi;
            }

            public int getCodeX() {
                return codeX;
            }

            public void setCodeX(int codeX) {
                this.codeX = codeX;
            }

            public String getDeviceId() {
                return deviceId;
            }

            public void setDeviceId(String deviceId) {
                this.deviceId = deviceId;
            }

            public String getDid() {
                return did;
            }

            public void setDid(String did) {
                this.did = did;
            }
        }

        /**
         * Has only did, deviceId and code; unlike the other two beans, it has no historyOpenAi.
         */
        public static class DateNotPowerBean {

            private String did;
            private String deviceId;
            @SerializedName("code")
            private int codeX;

            public int getCodeX() {
                return codeX;
            }

            public void setCodeX(int codeX) {
                this.codeX = codeX;
            }

            public String getDeviceId() {
                return deviceId;
            }

            public void setDeviceId(String deviceId) {
                this.deviceId = deviceId;
            }

            public String getDid() {
                return did;
            }

            public void setDid(String did) {
                this.did = did;
            }
        }
    }
}
