/*
 * Plain response holder: a numeric code, an error string, an untyped properties object, and a data
 * block whose entries list carries per-entry type, name, status, expiry and sort order.
 */
package com.velleno.p6slite.live.cctv.model;

import java.util.List;

public class CCTVLiveAdResponseBean {


    public int code;
    public DataBean data;
    public Object properties;
    public String error;

    public static class DataBean {
        public List<EntriesBean> entries;

        public static class EntriesBean {
            public String algoType;
            public String businessName;
            public String daysOverdue; // 过期天数
            public String expireTime;  //到期时间
            public String openStatus; //开通状态
            public int sort;   // 排序


        }
    }
}
