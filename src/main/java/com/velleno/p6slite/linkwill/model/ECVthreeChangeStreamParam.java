/*
 * Carries one stream type, meant to be STREAM_HD or STREAM_SMOOTH.
 */
package com.velleno.p6slite.linkwill.model;

public class ECVthreeChangeStreamParam {
    public static final int STREAM_HD = 0;
    public static final int STREAM_SMOOTH = 1;

    /**
     * Its int default 0 equals STREAM_HD, so an instance never set reads as HD.
     */
    private int mStreamType;

    /**
     * 获取用来处理流的类型
     *
     * @return
     */
    public int getmStreamType() {
        return mStreamType;
    }

    /**
     * 设置视频的流的类型
     *
     * @param mStreamType
     */

    public void setmStreamType(int mStreamType) {
        this.mStreamType = mStreamType;
    }

}
