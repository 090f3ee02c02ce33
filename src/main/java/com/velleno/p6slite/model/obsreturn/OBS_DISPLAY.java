/*
 * Reply telling, per device, whether the cloud storage entry is shown: data holds a list of
 * entries, and each entry pairs a device ID with a boolean.
 */
package com.velleno.p6slite.model.obsreturn;

import java.util.List;

/**
 * 各设备是否显示云存储入口
 */
public class OBS_DISPLAY extends BaseOBS {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private List<EntriesBean> entries;

        public List<EntriesBean> getEntries() {
            return entries;
        }

        public void setEntries(List<EntriesBean> entries) {
            this.entries = entries;
        }

        /**
         * One flag per device. Finding a given device means scanning entries for a matching did,
         * and value reads false whenever it was never set.
         */
        public static class EntriesBean {

            private String did;
            private boolean value;

            public String getDid() {
                return did;
            }

            public void setDid(String did) {
                this.did = did;
            }

            public boolean isValue() {
                return value;
            }

            public void setValue(boolean value) {
                this.value = value;
            }
        }
    }
}
