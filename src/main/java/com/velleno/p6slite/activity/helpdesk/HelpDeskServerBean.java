/*
 * Holds a help-desk server response: status code, error text and a per-country DataBean route with
 * server URL, server type, title configuration and language, which HelpDeskManager reads.
 */
package com.velleno.p6slite.activity.helpdesk;

public class HelpDeskServerBean {

    public int code;
    public Object properties;
    public DataBean data;
    public String error;

    public static class DataBean {
        public int id;
        public String countryCode;
        public String countryName;
        public String titleConf;
        public int defaultStatus;
        public int status;
        public String serverUrl;
        public String serverType;
        public String language;
        public long updateTime;
    }

}
