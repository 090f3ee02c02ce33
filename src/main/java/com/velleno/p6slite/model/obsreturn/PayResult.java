/*
 * Holds a payment result: a status flag plus the token, language and device id that go with it,
 * each reached through a getter and setter pair. The nested PayModelBean separately carries one
 * order's details as strings, from order id and combo id to price, times and parent order, and
 * renders them as one line through toString. Neither class refers to the other, so callers fill
 * and read each on its own.
 */
package com.velleno.p6slite.model.obsreturn;

public class PayResult {

    /**
     * Reads the private payStatus field declared below, which stays false until setPayStatus is
     * called.
     */
    public boolean getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(boolean payStatus) {
      this.payStatus=payStatus;
    }

    private boolean payStatus;
    /**
     * token, lang and deviceId start as null and stay null until their setters run.
     */
    private String token;
    private String lang;
    private String deviceId;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Order record whose fields are all Strings, including numeric-looking ones such as comboId,
     * pricePush, cycleTime and buyTime, so no parsing or range check happens here.
     */
    public static class PayModelBean {
        public String getPayOrderId() {
            return payOrderId;
        }

        public void setPayOrderId(String payOrderId) {
            this.payOrderId = payOrderId;
        }

        private String payOrderId;

        @Override
        public String toString() {
            // Joins all twelve fields as name='value' pairs separated by commas; an unset field
            // prints as 'null' inside the quotes, e.g. payOrderId='null'.
            return "payOrderId='" + payOrderId + '\'' +
                    ", comboId='" + comboId + '\'' +
                    ", operateType='" + operateType + '\'' +
                    ", pricePush='" + pricePush + '\'' +
                    ", deviceId='" + deviceId + '\'' +
                    ", did='" + did + '\'' +
                    ", comboName='" + comboName + '\'' +
                    ", cycleTime='" + cycleTime + '\'' +
                    ", validtime='" + validtime + '\'' +
                    ", videoType='" + videoType + '\'' +
                    ", buyTime='" + buyTime + '\'' +
                    ", parentOrderId='" + parentOrderId + '\'' +
                    '}';
        }

        public String getComboId() {
            return comboId;
        }

        public void setComboId(String comboId) {
            this.comboId = comboId;
        }

        private String comboId;

        public String getOperateType() {
            return operateType;
        }

        public void setOperateType(String operateType) {
            this.operateType = operateType;
        }

        private String operateType;

        public String getPricePush() {
            return pricePush;
        }

        public void setPricePush(String pricePush) {
            this.pricePush = pricePush;
        }

        private String pricePush;
        private String deviceId;
        private String did;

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

        public String getComboName() {
            return comboName;
        }

        public void setComboName(String comboName) {
            this.comboName = comboName;
        }

        private String comboName;
        private String cycleTime;

        public String getCycleTime() {
            return cycleTime;
        }

        public void setCycleTime(String cycleTime) {
            this.cycleTime = cycleTime;
        }

        /**
         * The lowercase t in validtime belongs to the field, getter and setter names alike, and
         * toString prints it the same way.
         */
        public String getValidtime() {
            return validtime;
        }

        public void setValidtime(String validtime) {
            this.validtime = validtime;
        }

        public String getVideoType() {
            return videoType;
        }

        public void setVideoType(String videoType) {
            this.videoType = videoType;
        }

        private String validtime;

        public String getBuyTime() {
            return buyTime;
        }

        public void setBuyTime(String buyTime) {
            this.buyTime = buyTime;
        }

        private String videoType;

        public String getParentOrderId() {
            return parentOrderId;
        }

        public void setParentOrderId(String parentOrderId) {
            this.parentOrderId = parentOrderId;
        }

        /**
         * Like the other fields, buyTime and parentOrderId are declared after their accessors;
         * field order in Java has no effect on their use.
         */
        private String buyTime;
        private String parentOrderId;
    }
}
