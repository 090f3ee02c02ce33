/*
 * Models a response whose data holds two entries of the same shape, preview and replay. Each entry
 * is a flat bean of strings, ints and longs plus one locally kept boolean. The class extends
 * BaseOBS and adds only data and its accessors. The toString calls chain from the outer class
 * through DataBean into each EntriesBean, so a missing entry prints as "null". Nothing here checks
 * or converts values; times are kept as plain strings or a long, exactly as set.
 */
package com.velleno.p6slite.model.obsreturn;

public class OBS_ACTIVE_SCREEN extends BaseOBS {

    /**
     * Null until setData is called; getData hands back this same object.
     */
    private DataBean data;
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Prints only data; whatever BaseOBS holds is not included.
        return "OBS_ACTIVE_SCREEN{" +
                "data=" + data +
                '}';
    }

    /**
     * Pairs the preview and replay entries; either one may be null on its own.
     */
    public static class DataBean {

        private EntriesBean preview;
        private EntriesBean replay;

        public EntriesBean getPreview() {
            return preview;
        }

        public void setPreview(EntriesBean preview) {
            this.preview = preview;
        }

        public EntriesBean getReplay() {
            return replay;
        }

        public void setReplay(EntriesBean replay) {
            this.replay = replay;
        }

        @Override
        public String toString() {
            // Delegates to each entry's toString.
            return "DataBean{" +
                    "preview=" + preview +
                    ", replay=" + replay +
                    '}';
        }

        /**
         * One type serves both entries, so any change to it affects preview and replay alike.
         */
        public static class EntriesBean {

            /**
             * Held as a long, while activityId further down is an int; the two are separate fields
             * and nothing here links them.
             */
            private long id;
            private String activityName;
            private String pictureUrl;
            private String redirectUrl;
            private String activityType;
            /**
             * beginTime, endTime, activityBeginTime and activityEndTime are four independent
             * strings that are never parsed here.
             */
            private String beginTime;
            private String endTime;
            private String environment;
            /**
             * up, status and deleteflag are ints that stay 0 when never set, whereas
             * activityDeleteFlag is a String that stays null.
             */
            private int up;
            private int status;
            private int deleteflag;
            private String addr;
            /**
             * cycle is kept as text and cycleGap as an int; nothing checks one against the other.
             */
            private String cycle;
            private int cycleGap;
            private String account;
            /**
             * A long that defaults to 0, unlike the string time fields.
             */
            private long time;
            private String homeName;
            private String consumerType;//消费品类型
            /**
             * Starts false on every new bean and changes only through setShow.
             */
            private boolean isShow = false;//是否在显示中
            private String tipType;
            private String jumpType;
            private int activityId;
            private String activityBeginTime;
            private String activityEndTime;
            private String activityDeleteFlag;

            public String getConsumerType() {
                return consumerType;
            }

            public void setConsumerType(String consumerType) {
                this.consumerType = consumerType;
            }

            public String getHomeName() {
                return homeName;
            }

            public void setHomeName(String homeName) {
                this.homeName = homeName;
            }

            /**
             * The boolean accessors are named isShow and setShow, not getIsShow or setIsShow.
             */
            public boolean isShow() {
                return isShow;
            }

            public void setShow(boolean show) {
                isShow = show;
            }

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
            }

            public String getActivityName() {
                return activityName;
            }

            public void setActivityName(String activityName) {
                this.activityName = activityName;
            }

            public String getPictureUrl() {
                return pictureUrl;
            }

            public void setPictureUrl(String pictureUrl) {
                this.pictureUrl = pictureUrl;
            }

            public String getRedirectUrl() {
                return redirectUrl;
            }

            public void setRedirectUrl(String redirectUrl) {
                this.redirectUrl = redirectUrl;
            }

            public String getActivityType() {
                return activityType;
            }

            public void setActivityType(String activityType) {
                this.activityType = activityType;
            }

            public String getBeginTime() {
                return beginTime;
            }

            public void setBeginTime(String beginTime) {
                this.beginTime = beginTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public void setEndTime(String endTime) {
                this.endTime = endTime;
            }

            public int getUp() {
                return up;
            }

            public void setUp(int up) {
                this.up = up;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public int getDeleteflag() {
                return deleteflag;
            }

            public void setDeleteflag(int deleteflag) {
                this.deleteflag = deleteflag;
            }

            public String getAddr() {
                return addr;
            }

            public void setAddr(String addr) {
                this.addr = addr;
            }

            public String getCycle() {
                return cycle;
            }

            public void setCycle(String cycle) {
                this.cycle = cycle;
            }

            public int getCycleGap() {
                return cycleGap;
            }

            public void setCycleGap(int cycleGap) {
                this.cycleGap = cycleGap;
            }

            public long getTime() {
                return time;
            }

            public void setTime(long time) {
                this.time = time;
            }

            public String getEnvironment() {
                return environment;
            }

            public void setEnvironment(String environment) {
                this.environment = environment;
            }

            public String getAccount() {
                return account;
            }

            public void setAccount(String account) {
                this.account = account;
            }

            public String getTipType() {
                return tipType;
            }

            public void setTipType(String tipType) {
                this.tipType = tipType;
            }

            public String getJumpType() {
                return jumpType;
            }

            public void setJumpType(String jumpType) {
                this.jumpType = jumpType;
            }

            public int getActivityId() {
                return activityId;
            }

            public void setActivityId(int activityId) {
                this.activityId = activityId;
            }

            public String getActivityBeginTime() {
                return activityBeginTime;
            }

            public void setActivityBeginTime(String activityBeginTime) {
                this.activityBeginTime = activityBeginTime;
            }

            public String getActivityEndTime() {
                return activityEndTime;
            }

            public void setActivityEndTime(String activityEndTime) {
                this.activityEndTime = activityEndTime;
            }

            public String getActivityDeleteFlag() {
                return activityDeleteFlag;
            }

            public void setActivityDeleteFlag(String activityDeleteFlag) {
                this.activityDeleteFlag = activityDeleteFlag;
            }

            @Override
            public String toString() {
                // Prints up and activityId inside quotes even though they are ints, and leaves out
                // homeName, consumerType and isShow.
                return "EntriesBean{" +
                        "id=" + id +
                        ", activityName='" + activityName + '\'' +
                        ", pictureUrl='" + pictureUrl + '\'' +
                        ", redirectUrl='" + redirectUrl + '\'' +
                        ", activityType='" + activityType + '\'' +
                        ", beginTime='" + beginTime + '\'' +
                        ", endTime='" + endTime + '\'' +
                        ", up='" + up + '\'' +
                        ", status=" + status +
                        ", deleteflag=" + deleteflag +
                        ", addr='" + addr + '\'' +
                        ", cycle='" + cycle + '\'' +
                        ", cycleGap=" + cycleGap +
                        ", time=" + time +
                        ", environment='" + environment + '\'' +
                        ", account='" + account + '\'' +
                        ", tipType='" + tipType + '\'' +
                        ", jumpType='" + jumpType + '\'' +
                        ", activityId='" + activityId + '\'' +
                        ", activityBeginTime='" + activityBeginTime + '\'' +
                        ", activityEndTime='" + activityEndTime + '\'' +
                        ", activityDeleteFlag='" + activityDeleteFlag + '\'' +
                        '}';
            }
        }
    }

}
