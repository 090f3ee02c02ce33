/*
 * Holds the outcome of a format request, the card's total and free size in MB, and an estimated
 * number of record days. All of these start at 0.
 */
package com.velleno.p6slite.linkwill.model;

public class ECSdFormatParam {
    public static int SD_FORMAT_RESULT_SUCCESS = 0;
    public static int SD_FORMAT_RESULT_FAIL_NOT_EXIST = -1;
    public static int SD_FORMAT_RESULT_FAIL_UMOUNT_FAIL = -2;
    public static int SD_FORMAT_RESULT_FAIL_UNKOWN = -3;

    /**
     * Compared against the SD_FORMAT_RESULT_* codes; its default 0 equals
     * SD_FORMAT_RESULT_SUCCESS, so a value that was never set reads as success.
     */
    private int mFormatRet;

    private int mSdTotalMB = 0;

    private int mSdFreeMB = 0;

    /**
     * 预估录像天数
     */
    private int mEstimateRecordDays = 0;

    public int getFormatRet() {
        return mFormatRet;
    }

    public void setFormatRet(int formatRet) {
        this.mFormatRet = formatRet;
    }

    public int getSdTotalMB() {
        return mSdTotalMB;
    }

    public void setSdTotalMB(int sdTotalMB) {
        mSdTotalMB = sdTotalMB;
    }

    public int getSdFreeMB() {
        return mSdFreeMB;
    }

    public void setSdFreeMB(int sdFreeMB) {
        mSdFreeMB = sdFreeMB;
    }

    public int getEstimateRecordDays() {
        return mEstimateRecordDays;
    }

    public void setEstimateRecordDays(int estimateRecordDays) {
        mEstimateRecordDays = estimateRecordDays;
    }

}
