/*
 * Holds a count kept as text and a list of error records, each with an id, error code, thread name
 * and thread id, all as strings.
 */
package com.velleno.p6slite.model;

import java.util.List;

public class CloudMessageErrorCodeBean {

    public String Count;
    public List<CloudMessageErrorCodeInfoBean> CloudMessageErrorCodeInfo;

    public static class CloudMessageErrorCodeInfoBean {

        public String ID;
        public String ErrorCode;
        public String ThreadName;
        public String ThreadID;
    }
}
