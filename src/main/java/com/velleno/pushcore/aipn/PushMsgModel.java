/*
 * Mutable holder of eight String fields, each with a plain getter and setter and no checks, so any
 * field may be null. toString lists only action, agent, did, subKey and errorCode; token, localLog
 * and nultiChannelStatus stay out of its output.
 */
package com.velleno.pushcore.aipn;

/**
 * 推送订阅/取消订阅等操作的结果，经 Handler 消息交给界面层
 */
public class PushMsgModel {

    private String action;
    private String agent;
    private String did;
    /**
     * Not included in toString.
     */
    private String token;
    private String subKey;
    private String errorCode;
    private String localLog;
    private String nultiChannelStatus;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSubKey() {
        return subKey;
    }

    public void setSubKey(String subKey) {
        this.subKey = subKey;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getLocalLog() {
        return localLog;
    }

    public void setLocalLog(String localLog) {
        this.localLog = localLog;
    }

    public String getNultiChannelStatus() {
        return nultiChannelStatus;
    }

    public void setNultiChannelStatus(String nultiChannelStatus) {
        this.nultiChannelStatus = nultiChannelStatus;
    }

    @Override
    public String toString() {
        return "PushMsgModel{action='" + action + "', agent='" + agent + "', did='" + did
                + "', subKey='" + subKey + "', errorCode='" + errorCode + "'}";
    }
}
