/*
 * Carries the server-type code from a best-server reply.
 */
package com.velleno.p6slite.network.bean;

/**
 * 最优服务器查询结果。serverType：1 欧洲，2 美国，3 中国，4 世界
 */
public class GetBestServerBean {
    /**
     * The code is stored with no range check; if it is never set, it reads as 0, which is none of
     * the listed codes.
     */
    private int serverType;

    public int getServerType() {
        return serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }
}
