/*
 * Server record of one account a device is shared with, kept as plain strings. Implementing
 * Serializable lets whole instances be written with Java serialization. Fields are public, but
 * only id, account, did and remark have getters, and remark is the only field with a setter.
 */
package com.velleno.p6slite.model;

import java.io.Serializable;

/**
 * 设备的一个访客（被共享的账号），字段名与服务器返回一致
 */
public class VisitorInfo implements Serializable {

    public String id;
    public String sn;
    public String account;
    public String did;
    public String creat_time;
    public String username;
    public String pwd;
    public String alias;
    public String dtype;
    public String update_time;
    public String attr2;
    public String remark;

    /**
     * All twelve parameters are Strings, so a swapped argument still compiles; the argument order
     * must follow the field order above.
     */
    public VisitorInfo(String id, String sn, String account, String did, String creat_time,
                       String username, String pwd, String alias, String dtype, String update_time,
                       String attr2, String remark) {
        this.id = id;
        this.sn = sn;
        this.account = account;
        this.did = did;
        this.creat_time = creat_time;
        this.username = username;
        this.pwd = pwd;
        this.alias = alias;
        this.dtype = dtype;
        this.update_time = update_time;
        this.attr2 = attr2;
        this.remark = remark;
    }

    public String getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public String getDid() {
        return did;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
