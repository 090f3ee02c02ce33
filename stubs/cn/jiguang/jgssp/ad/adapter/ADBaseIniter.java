// Stand-in for the JiGuang JGSSP ad SDK (not served): base of a network adapter's initialiser; the stand-in never loads adapters.
package cn.jiguang.jgssp.ad.adapter;

import android.content.Context;

import cn.jiguang.jgssp.config.ADJgInitConfig;

public abstract class ADBaseIniter {
    private Boolean initSuccess;

    public void init(Context context, String appId, String mediaId, ADJgInitConfig initConfig) {
    }

    public abstract String getAdapterVersion();

    public boolean isClientBid() {
        return false;
    }

    public boolean isParallelLoad() {
        return false;
    }

    public void setPersonalizedAdEnabled(boolean enabled) {
    }

    public void callInitSuccess() {
        initSuccess = Boolean.TRUE;
    }

    public void callInitFailed() {
        initSuccess = Boolean.FALSE;
    }
}
