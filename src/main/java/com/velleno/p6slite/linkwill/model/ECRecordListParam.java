/*
 * Collects the answer to a record-list query: the device MAC, the requested date and page, the
 * result code, the total count and the file names received so far. The constructor sets the date,
 * page, result and total to -1 and creates an empty list. Names are appended one at a time with
 * addRecordToList and emptied with clearRecordList. getRecordList returns that same list, so these
 * changes are visible through a list obtained earlier.
 */
package com.velleno.p6slite.linkwill.model;

import java.util.ArrayList;
import java.util.List;

public class ECRecordListParam {
    private String mMac;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mPage;
    private int mResult;
    private ArrayList<String> mRecordList;
    private int mTotalNum;

    //tf卡录像返回值
    public static final int CMDRET_TF_FORMAT_ERROR = -8;
    public static final int CMDRET_TF_NON_EXISTENT = -1;

    /**
     * 构造方法
     */
    public ECRecordListParam() {
        // Created here, once per instance, and never replaced, so getRecordList never returns
        // null.
        mRecordList = new ArrayList<String>();
        mYear = mMonth = mDay = mPage = mResult = -1;
        mTotalNum = -1;
    }

    public String getmMac() {
        return mMac;
    }

    public void setmMac(String mMac) {
        this.mMac = mMac;
    }

    /**
     * 获取年份
     *
     * @return
     */
    public int getYear() {
        return mYear;
    }

    /**
     * 设置年份
     *
     * @param year
     */
    public void setYear(int year) {
        this.mYear = year;
    }

    /**
     * 获取月份
     *
     * @return
     */
    public int getMonth() {
        return mMonth;
    }

    /**
     * 设置月份
     *
     * @param month
     */
    public void setMonth(int month) {
        this.mMonth = month;
    }

    /**
     * 获取天份
     *
     * @return
     */
    public int getDay() {
        return mDay;
    }

    /**
     * 设置天份
     *
     * @param day
     */
    public void setDay(int day) {
        this.mDay = day;
    }

    /**
     * 获取分页页号
     *
     * @return
     */
    public int getPage() {
        return mPage;
    }

    /**
     * 设置分页页号
     *
     * @param page
     */
    public void setPage(int page) {
        this.mPage = page;
    }

    /**
     * 设置请求结果
     *
     * @param result
     */
    public void setResult(int result) {
        this.mResult = result;
    }

    /**
     * 获取设备返回的结果
     *
     * @return
     */
    public int getResult() {
        return mResult;
    }

    /**
     * 获取设备返回录像列表
     *
     * @return
     */
    public List<String> getRecordList() {
        return mRecordList;
    }

    /**
     * 添加一项录像记录
     */
    public void addRecordToList(String fileName) {
        // Appends with no check for duplicates or null, so the same name added twice appears
        // twice.
        mRecordList.add(fileName);
    }

    /**
     * 清除缓存的录象列表
     */
    public void clearRecordList() {
        // Clears the existing list object rather than making a new one, so a list obtained earlier
        // from getRecordList becomes empty as well.
        mRecordList.clear();
    }

    public int getTotalNum() {
        return mTotalNum;
    }

    public void setTotalNum(int mTotalNum) {
        this.mTotalNum = mTotalNum;
    }
}
