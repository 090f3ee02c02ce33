/*
 * Holds a subkey string and a uid string. Both are null until their setters run.
 */
package com.velleno.p6slite.linkwill.model;

public class EcGetP6sSubkeyParam {
    private String subkey;
    private String mUid;

    public String getmUid() {
        return mUid;
    }

    public void setmUid(String mUid) {
        this.mUid = mUid;
    }

    public String getSubkey() {
        return this.subkey;
    }

    public void setSubkey(String subkey) {
        this.subkey = subkey;
    }
}
