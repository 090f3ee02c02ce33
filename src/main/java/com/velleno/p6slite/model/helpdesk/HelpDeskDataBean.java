/*
 * Holds a userId, a token, an expires value and a long _id, all public fields filled by one of the
 * two constructors.
 */
package com.velleno.p6slite.model.helpdesk;

public class HelpDeskDataBean {
    public long _id;
    public String userId;
    public long expires;
    public String token;

    public HelpDeskDataBean(long _id, String userId, long expires, String token) {
        this._id = _id;
        this.userId = userId;
        this.expires = expires;
        this.token = token;
    }

    /**
     * Leaves _id at the long default of 0.
     */
    public HelpDeskDataBean(String userId, long expires, String token) {
        this.userId = userId;
        this.expires = expires;
        this.token = token;
    }
}
