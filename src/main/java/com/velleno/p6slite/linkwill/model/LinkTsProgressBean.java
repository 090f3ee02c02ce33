/*
 * Mutable holder for one cloud recording segment, with one getter and one setter per field and no
 * checks, so nothing ties e to s or d to their gap; unset fields stay 0 or null.
 */
package com.velleno.p6slite.linkwill.model;

/**
 * 云存储录像片段：s 开始时间、e 结束时间（毫秒），d 时长，t 事件类型
 */
public class LinkTsProgressBean {

    private long s;
    private long e;
    private String d;
    private String t;

    public long getS() {
        return s;
    }

    public void setS(long s) {
        this.s = s;
    }

    public long getE() {
        return e;
    }

    public void setE(long e) {
        this.e = e;
    }

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }
}
