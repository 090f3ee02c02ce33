/*
 * A mutable holder for device settings and status values, with plain getters and setters and no
 * validation. Most int fields start at -1, which the field comments use for not set or not
 * supported, while a few start at 0. Two nested holders add capability flags and firmware-identity
 * strings, each reached through its own getter and setter. The public constants name codes that
 * match the documented values of several int fields, such as 0 and 1 for power frequency.
 */
package com.velleno.p6slite.linkwill.model;

public class ECDevInfoParam {
    public static final int LEDTYPE = 1;
    /**
     * These match the codes in the mPwrFreq comment: 60 Hz is 0 and 50 Hz is 1, and that field
     * also uses -1 for not supported.
     */
    public static final int POWER_FREQ_60HZ = 0;
    public static final int POWER_FREQ_50HZ = 1;

    /**
     * Codes 0 to 4 for mLangCode; that field's default of -1 lies outside this range and matches
     * none of them.
     */
    public static final int LANGUAGE_CODE_US = 0;
    public static final int LANGUAGE_CODE_CN_SIMPLE = 1;
    public static final int LANGUAGE_CODE_DE = 2;
    public static final int LANGUAGE_CODE_FR = 3;
    public static final int LANGUAGE_CODE_HE = 4;

    /**
     * Equals 1, the "already set up but now format the card" value in the sdCardFormatErr comment.
     * That field starts at -1, which is neither 0 nor 1.
     */
    public static final int SD_CARD_TYPE_ERROR = 1;
    /**
     * Codes for mBatType, which stays at -1 until setBatType is called.
     */
    public static final int BAT_TYPE_OLD = 0;
    public static final int BAT_TYPE_NEW = 1;

    /**
     * Null until setP6sVerBean is called.
     */
    private P6sVerBean p6sVerBean;
    private String mUid; /* Device UID */
    private String mSubKey; /* Device Sub Key */
    private String mac;
    /**
     * mLightControl, mSdFreeMB and mEstimateRecordDays default to 0 rather than -1, so an unset
     * value reads the same as a reported zero.
     */
    private int mLightControl;
    private int mSdFreeMB; /* SD Card Free Memory */
    /**
     * Null until setCapability is called, so reading a flag through getCapability needs a null
     * check first.
     */
    private CapabilityBean capability;
    private int mEstimateRecordDays; /* Estimate Recording Days */
    /**
     * Starts at -1 for "not set". The 0 and 1 values documented for CameraInfo and CapabilityBean
     * apply once a value is stored.
     */
    private int mSupportCW2015 = -1;

    /**
     * Both volumes stay at -1 until their setters run.
     */
    private int mRingVolume = -1; /* Device Ring Voice */
    private int mMicVolume = -1; /* Device Mic Voice */

    /**
     * 0：no setup 1： already setup but now format the card
     */
    private int sdCardFormatErr = -1;
    /**
     * connectedWiFi is null and wifiQuality is -1 until they are set.
     */
    private String connectedWiFi;
    private int wifiQuality = -1;

    public int getLightControl() {
        return mLightControl;
    }

    public void setLightControl(int lightControl) {
        this.mLightControl = lightControl;
    }

    /**
     * The uid and sub-key accessors keep the m prefix (getmUid, getmSubKey), while most others
     * drop it, such as getFWVerName for mFWVerName.
     */
    public String getmUid() {
        return mUid;
    }

    public void setmUid(String mUid) {
        this.mUid = mUid;
    }

    public String getmSubKey() {
        return mSubKey;
    }

    public void setmSubKey(String mSubKey) {
        this.mSubKey = mSubKey;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }


    /**
     * Returns -1 until set; after that, 0 or 1 as described on the field.
     */
    public int getSdCardFormatErr() {
        return sdCardFormatErr;
    }

    public void setSdCardFormatErr(int sdCardFormatErr) {
        this.sdCardFormatErr = sdCardFormatErr;
    }

    /**
     * 固件版本名称
     */
    private String mFWVerName;

    /**
     * 固件版本号
     */
    private int mFWVerCode;

    /**
     * 产品型号名称
     */
    private String mProductName;
    private String mModelName;
    /**
     * 0:60Hz 1:50Hz -1:not support
     */
    private int mPwrFreq = -1;

    /**
     * 0 - 100, -1 means not support
     */
    private int mBatPercent = -1;

    /**
     * utc time
     */
    private int mUtcTimeSec = -1;

    /**
     * time zone
     */
    private int mTimeZone = -1;

    /**
     * Daylight Saving Time, 0/1
     */
    private int mTimeDst = -1;

    /**
     * Device support language code
     */
    private int mLangCode = -1;

    /**
     * SD Card Total Memory
     */
    private int mSdTotalMB;

    /**
     * Device Record Mode
     */
    private int mRecordMode = -1;

    /**
     * Device Talker Voice
     */
    private int mTalkVol = -1;

    /**
     * Device Support Remove Alarm, 0/1
     */
    private int mRemoveAlarmEnable = -1;

    /**
     * Device Battery Type
     */
    private int mBatType = -1;

    /**
     * Device Support Disable Charging LED Flash, 0/1
     */
    private int mDisableChargingBlink = -1;

    /**
     * Device Indicator Enable
     */
    private int mIndicatorEnable = -1;

    /**
     * The version name is null until set, and the version code reads 0, not -1, before any
     * setFWVerCode call.
     */
    public String getFWVerName() {
        return mFWVerName;
    }

    public void setFWVerName(String fwVerName) {
        this.mFWVerName = fwVerName;
    }

    public int getFWVerCode() {
        return mFWVerCode;
    }

    public void setFWVerCode(int fwVerCode) {
        this.mFWVerCode = fwVerCode;
    }

    public String getProductName() {
        return mProductName;
    }

    public void setProductName(String productName) {
        this.mProductName = productName;
    }

    public String getModelName() {
        return mModelName;
    }

    public void setModelName(String modelName) {
        this.mModelName = modelName;
    }

    /**
     * Returns -1 both before any setter call and when the device reports no support, so the two
     * cases cannot be told apart here.
     */
    public int getPwrFreq() {
        return mPwrFreq;
    }

    public void setPwrFreq(int pwrFreq) {
        this.mPwrFreq = pwrFreq;
    }

    public int getBatPercent() {
        return mBatPercent;
    }

    /**
     * The value is stored unchecked: 150 or -5 are kept as given, even though the field comment
     * gives 0 to 100, or -1.
     */
    public void setBatPercent(int batPercent) {
        this.mBatPercent = batPercent;
    }

    public int getUtcTimeSec() {
        return mUtcTimeSec;
    }

    /**
     * The seconds are held in an int, so the largest value it can store is 2147483647; it reads -1
     * until set.
     */
    public void setUtcTimeSec(int utcTimeSec) {
        this.mUtcTimeSec = utcTimeSec;
    }

    public int getTimeZone() {
        return mTimeZone;
    }

    public void setTimeZone(int timeZone) {
        this.mTimeZone = timeZone;
    }

    public int getTimeDst() {
        return mTimeDst;
    }

    public void setTimeDst(int timeDst) {
        this.mTimeDst = timeDst;
    }

    public int getLangCode() {
        return mLangCode;
    }

    public void setLangCode(int langCode) {
        this.mLangCode = langCode;
    }

    public int getSdTotalMB() {
        return mSdTotalMB;
    }

    /**
     * Like mSdFreeMB, the total starts at 0, not -1, so an empty card and an unfilled object look
     * the same.
     */
    public void setSdTotalMB(int sdTotalMB) {
        this.mSdTotalMB = sdTotalMB;
    }

    public int getSdFreeMB() {
        return mSdFreeMB;
    }

    public void setSdFreeMB(int sdFreeMB) {
        this.mSdFreeMB = sdFreeMB;
    }

    public int getEstimateRecordDays() {
        return mEstimateRecordDays;
    }

    public void setEstimateRecordDays(int estimateRecordDays) {
        this.mEstimateRecordDays = estimateRecordDays;
    }

    public int getRecordMode() {
        return mRecordMode;
    }

    /**
     * Record mode and talk volume read -1 until their setters run.
     */
    public void setRecordMode(int recordMode) {
        this.mRecordMode = recordMode;
    }

    public int getTalkVol() {
        return mTalkVol;
    }

    public void setTalkVol(int TalkVol) {
        this.mTalkVol = TalkVol;
    }

    public int getRemoveAlarmEnable() {
        return mRemoveAlarmEnable;
    }

    /**
     * The remove-alarm, disable-charging-blink and indicator fields are documented as 0/1 but
     * start at -1, so -1 means no value has been received.
     */
    public void setRemoveAlarmEnable(int removeAlarm) {
        this.mRemoveAlarmEnable = removeAlarm;
    }

    public int getBatType() {
        return mBatType;
    }

    public void setBatType(int batType) {
        this.mBatType = batType;
    }

    public int getDisableChargingBlink() {
        return mDisableChargingBlink;
    }

    public void setDisableChargingBlink(int disableBlink) {
        this.mDisableChargingBlink = disableBlink;
    }

    public int getIndicatorEnable() {
        return mIndicatorEnable;
    }

    public void setIndicatorEnable(int enable) {
        this.mIndicatorEnable = enable;
    }

    public int getRingVolume() {
        return mRingVolume;
    }

    /**
     * Ring and mic volumes keep the -1 default until a setter call replaces it.
     */
    public void setRingVolume(int ringVolume) {
        this.mRingVolume = ringVolume;
    }

    public int getMicVolume() {
        return mMicVolume;
    }

    public void setMicVolume(int micVolume) {
        this.mMicVolume = micVolume;
    }

    public int getSupportCW2015() {
        return mSupportCW2015;
    }

    /**
     * The parameter name matches the field name, so the this. prefix is what assigns the field.
     */
    public void setSupportCW2015(int mSupportCW2015) {
        this.mSupportCW2015 = mSupportCW2015;
    }

    public CapabilityBean getCapability() {
        return capability;
    }

    public void setCapability(CapabilityBean capability) {
        this.capability = capability;
    }

    /**
     * Repeats CameraInfo's productName, platform, modelName, dualPir, supportCW2015 and ledType,
     * and adds onlyPan, devType, supportPtz and dualLed. Every int starts at 0, which the onlyPan
     * comment documents as not supported.
     */
    public static class CapabilityBean {
        /*
         *产品类型名称
         *
         */
        private String productName;
        /**
         * 拓展类型
         */
        private String platform;
        /**
         * 产品型号名称
         */
        private String modelName;
        /**
         * pir个数
         */
        private int dualPir;
        /**
         * 是否是pan 0：不支持
         */
        private int onlyPan;
        /**
         * 是否是cw2015 0:否 1:是
         */
        private int supportCW2015;
        private int ledType;//灯类型
        private int devType;//设备类型
        private int supportPtz;//是否支持云台
        private int dualLed;// 内控双灯 是否支持第二个灯的显隐功能

        /**
         * getmProductName/setmProductName and getmModelName/setmModelName read and write the
         * fields productName and modelName, which have no m prefix.
         */
        public String getmProductName() {
            return productName;
        }

        public void setmProductName(String mProductName) {
            this.productName = mProductName;
        }

        public String getmModelName() {
            return modelName;
        }

        public void setmModelName(String mModelName) {
            this.modelName = mModelName;
        }

        public int getLedType() {
            return ledType;
        }

        public void setLedType(int ledType) {
            this.ledType = ledType;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }


        public int getDevType() {
            return devType;
        }

        public void setDevType(int devType) {
            this.devType = devType;
        }

        public int getDualPir() {
            return dualPir;
        }

        public void setDualPir(int dualPir) {
            this.dualPir = dualPir;
        }

        public int getSupportCW2015() {
            return supportCW2015;
        }

        public void setSupportCW2015(int supportCW2015) {
            this.supportCW2015 = supportCW2015;
        }

        /**
         * PTZ support is an int here, whereas the share fragment reads it from DeviceInfo as a
         * string compared with "1".
         */
        public int getSupportPtz() {
            return supportPtz;
        }

        public void setSupportPtz(int supportPtz) {
            this.supportPtz = supportPtz;
        }

        public int getOnlyPan() {
            return onlyPan;
        }

        public void setOnlyPan(int onlyPan) {
            this.onlyPan = onlyPan;
        }

        public int getDualLed() {
            return dualLed;
        }

        public void setDualLed(int dualLed) {
            this.dualLed = dualLed;
        }
    }

    /**
     * Null until setP6sVerBean is called.
     */
    public P6sVerBean getP6sVerBean() {
        return p6sVerBean;
    }

    public String getConnectedWiFi() {
        return connectedWiFi;
    }

    public void setConnectedWiFi(String connectedWiFi) {
        this.connectedWiFi = connectedWiFi;
    }

    public int getWifiQuality() {
        return wifiQuality;
    }

    public void setWifiQuality(int wifiQuality) {
        this.wifiQuality = wifiQuality;
    }

    public void setP6sVerBean(P6sVerBean p6sVerBean) {
        this.p6sVerBean = p6sVerBean;
    }

    /**
     * Four firmware-identity strings, all null until set; this class does not parse or combine
     * them.
     */
    public static class P6sVerBean {
        /*
         *设备类型
         *
         */
        private String devType;
        /**
         *  板子id
         */
        private String boardId;
        /**
         * 客户id
         */
        private String customerId;
        /**
         * 版本id
         */
        private String versionId;

        public String getDevType() {
            return devType;
        }

        public void setDevType(String devType) {
            this.devType = devType;
        }

        public String getBoardId() {
            return boardId;
        }

        public void setBoardId(String boardId) {
            this.boardId = boardId;
        }

        public String getCustomerId() {
            return customerId;
        }

        public void setCustomerId(String customerId) {
            this.customerId = customerId;
        }

        public String getVersionId() {
            return versionId;
        }

        public void setVersionId(String versionId) {
            this.versionId = versionId;
        }
    }
}
