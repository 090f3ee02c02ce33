/*
 * Carries one set of PIR detection settings: the enable flag, sensitivity, week bitmap, per-day
 * detect times, area mask, record duration, loitering time, a settings version and the AI
 * detection type, sensitivity and ROI list. Several int fields start at -1 instead of Java's
 * default 0, so an instance that was never filled reports -1 for them. The PIR_AREA_* constants
 * are single bits that can be OR-ed into the area value. Copies are made through a shallow clone,
 * so a copy shares its ROI list with the source.
 */
package com.velleno.p6slite.linkwill.model;

import java.io.Serializable;
import java.util.List;

public class ECPIRInfoParam implements Serializable, Cloneable {
    /**
     * Mode constants 0, 1 and 2; no code in this class reads them or checks a value against them.
     */
    public static final int PIR_CLOCE = 0;
    public static final int PIR_HUMAN = 1;
    public static final int PIR_FACE = 2;

    private boolean mIsEnable;
    private int mSensitivity;
    private int mWeekBitmap;
    /**
     * Starts at -1, as do mArea, mPIRSettingVer, mLoiteringDetTime, mAiDetType and
     * mAiDetSensitivity; callers can test for -1 to tell that a value was never received.
     */
    private int mRecordDuration = -1;

    /**
     * Intended values for mSensitivity, which itself starts at 0 and so equals PIR_SENS_LOW until
     * it is set.
     */
    public static int PIR_SENS_LOW = 0;
    public static int PIR_SENS_MIDDLE = 1;
    public static int PIR_SENS_HIGH = 2;

    private int mArea = -1;
    private int mPIRSettingVer = -1;
    private int mLoiteringDetTime = -1;

    /**
     * The seven per-day values start at 0; each is stored and returned as given, with no range
     * check.
     */
    private int mDetectTimeSun;
    private int mDetectTimeMon;
    private int mDetectTimeTue;
    private int mDetectTimeWed;
    private int mDetectTimeThu;
    private int mDetectTimeFri;
    private int mDetectTimeSat;


    private int mAiDetType = -1;
    private int mAiDetSensitivity = -1;
    /**
     * Null until setmAiDetRoi is called; the getter returns this same list object, not a copy.
     */
    private List<Long> mAiDetRoi;


    /**
     * Each area constant is one bit, so areas combine by OR: right plus left gives 0x01 | 0x04 =
     * 0x05, and all three give 0x07.
     */
    public static int PIR_AREA_RIGHT = 0x01;
    public static int PIR_AREA_MIDDLE = 0x02;
    public static int PIR_AREA_LEFT = 0x04;

    public boolean isEnable() {
        return mIsEnable;
    }

    public void setEnable(boolean enable) {
        mIsEnable = enable;
    }

    public int getSensitivity() {
        return mSensitivity;
    }

    public void setSensitivity(int sensitivity) {
        mSensitivity = sensitivity;
    }

    public int getWeekBitmap() {
        return mWeekBitmap;
    }

    public void setWeekBitmap(int mWeekBitmap) {
        this.mWeekBitmap = mWeekBitmap;
    }

    public int getArea() {
        return mArea;
    }

    public void setArea(int mArea) {
        this.mArea = mArea;
    }

    public int getLoiteringDetTime() {
        return mLoiteringDetTime;
    }

    public void setLoiteringDetTime(int mLoiteringDetTime) {
        this.mLoiteringDetTime = mLoiteringDetTime;
    }

    public int getDetectTimeSun() {
        return mDetectTimeSun;
    }

    public void setDetectTimeSun(int nDetectTimeSun) {
        this.mDetectTimeSun = nDetectTimeSun;
    }

    public int getDetectTimeMon() {
        return mDetectTimeMon;
    }

    public void setDetectTimeMon(int nDetectTimeMon) {
        this.mDetectTimeMon = nDetectTimeMon;
    }

    public int getDetectTimeTue() {
        return mDetectTimeTue;
    }

    public void setDetectTimeTue(int nDetectTimeTue) {
        this.mDetectTimeTue = nDetectTimeTue;
    }

    public int getDetectTimeWed() {
        return mDetectTimeWed;
    }

    public void setDetectTimeWed(int nDetectTimeWed) {
        this.mDetectTimeWed = nDetectTimeWed;
    }

    public int getDetectTimeThu() {
        return mDetectTimeThu;
    }

    public void setDetectTimeThu(int nDetectTimeThu) {
        this.mDetectTimeThu = nDetectTimeThu;
    }

    public int getDetectTimeFri() {
        return mDetectTimeFri;
    }

    public void setDetectTimeFri(int nDetectTimeFri) {
        this.mDetectTimeFri = nDetectTimeFri;
    }

    public int getDetectTimeSat() {
        return mDetectTimeSat;
    }

    public void setDetectTimeSat(int nDetectTimeSat) {
        this.mDetectTimeSat = nDetectTimeSat;
    }

    public int getRecordDuration() {
        return mRecordDuration;
    }

    public void setRecordDuration(int recordDuration) {
        this.mRecordDuration = recordDuration;
    }

    public int getPIRSettingVer() {
        return mPIRSettingVer;
    }

    public void setPIRSettingVer(int PIRSettingVer) {
        this.mPIRSettingVer = PIRSettingVer;
    }

    public int getmAiDetType() {
        return mAiDetType;
    }

    public void setmAiDetType(int mAiDetType) {
        this.mAiDetType = mAiDetType;
    }

    public int getmAiDetSensitivity() {
        return mAiDetSensitivity;
    }

    public void setmAiDetSensitivity(int mAiDetSensitivity) {
        this.mAiDetSensitivity = mAiDetSensitivity;
    }

    public List<Long> getmAiDetRoi() {
        return mAiDetRoi;
    }

    /**
     * The old list is emptied in place before the new reference is stored, so any other holder of
     * the old list, including a clone, sees it become empty.
     */
    public void setmAiDetRoi(List<Long> mAiDetRoi) {
        //先清楚一下，再赋值
        if(this.mAiDetRoi != null){
            this.mAiDetRoi.clear();
        }
        this.mAiDetRoi = mAiDetRoi;
    }

    /**
     * Uses Object.clone, which copies every field shallowly: primitives are copied, but the clone
     * and the source point at the same mAiDetRoi list.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
