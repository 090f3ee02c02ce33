/*
 * Plain response holder with a status code, a message, untyped properties and a data block that
 * lists one entry per device, with most entry values kept as strings.
 */
package com.velleno.p6slite.utils.cloud.model;

import java.util.List;

public class CloudStoreResponseBean {

    public int code;
    public String message;
    public Object properties;
    public DataBean data;

    public static class DataBean {
        public List<EntriesBean> entries;

        public static class EntriesBean {
            public String did;
            public String remainDay;
            public String free;
            public String unpurchased;
            public String expire;
            public String error;
            public String automatic;
            public String discountPrice;
            /**
             * activityId and comboId start at -1, so an entry that never has them set keeps -1
             * rather than the int default 0.
             */
            public int activityId = -1;
            public int comboId = -1;
            public List<String> videoTypeSet;
            public String newcomerDiscount;
        }
    }
}
