/*
 * Plain data holder for a response carrying a numeric code, an error string and a nested token
 * with its expiry.
 */
package com.velleno.p6slite.activity.helpdesk;

public class HelpDeskBean {
    public int code;
    public DataBean data;
    public String error;
    public Object properties;

    public static class DataBean {
        public long expires;
        public String token;
    }
}
