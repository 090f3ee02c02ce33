/*
 * Six independent string slots, mTimeOne through mTimeSix, each with a plain getter and setter;
 * nothing links them to each other or parses their contents.
 */
package com.velleno.p6slite.linkwill.model;

public class TimeDataBean {
    /**
     * Every slot starts null and accepts any string, including null or empty, because each setter
     * stores the value exactly as given with no format check and each getter returns it unchanged.
     */
    private String mTimeOne;
    private String mTimeTwo;
    private String mTimeThree;
    private String mTimeFour;
    private String mTimeFive;
    private String mTimeSix;

    public String getmTimeOne() {
        return mTimeOne;
    }

    public void setmTimeOne(String mTimeOne) {
        this.mTimeOne = mTimeOne;
    }

    public String getmTimeTwo() {
        return mTimeTwo;
    }

    public void setmTimeTwo(String mTimeTwo) {
        this.mTimeTwo = mTimeTwo;
    }

    public String getmTimeThree() {
        return mTimeThree;
    }

    public void setmTimeThree(String mTimeThree) {
        this.mTimeThree = mTimeThree;
    }

    public String getmTimeFour() {
        return mTimeFour;
    }

    public void setmTimeFour(String mTimeFour) {
        this.mTimeFour = mTimeFour;
    }

    public String getmTimeFive() {
        return mTimeFive;
    }

    public void setmTimeFive(String mTimeFive) {
        this.mTimeFive = mTimeFive;
    }

    public String getmTimeSix() {
        return mTimeSix;
    }

    public void setmTimeSix(String mTimeSix) {
        this.mTimeSix = mTimeSix;
    }
}
