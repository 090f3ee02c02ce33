/*
 * Holds talk-control state: an enable flag, a close flag and the result of opening talk.
 */
package com.velleno.p6slite.linkwill.model;

public class ECTalkControlParam {
    private boolean mIsEnable;
    private boolean mIsClose;
    /**
     * Starts at -1 rather than 0, so a result that was never set can be told apart from a stored
     * 0.
     */
    private int mOpenTalkResult = -1;

    public boolean ismIsClose() {
        return mIsClose;
    }

    public void setmIsClose(boolean mIsClose) {
        this.mIsClose = mIsClose;
    }

    public boolean getIsEnable() {
        return mIsEnable;
    }

    public void setIsEnable(boolean isEnable) {
        mIsEnable = isEnable;
    }

    public int getOpenTalkResult() {
        return mOpenTalkResult;
    }

    public void setOpenTalkResult(int mOpenTalkResult) {
        this.mOpenTalkResult = mOpenTalkResult;
    }
}
