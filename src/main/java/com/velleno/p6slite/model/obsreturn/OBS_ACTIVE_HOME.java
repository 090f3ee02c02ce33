/*
 * Reply for the home-page activity list: the inherited code and msg, then a data block with a
 * total count and the entries for the current page.
 */
package com.velleno.p6slite.model.obsreturn;

import java.util.List;

/**
 * 首页活动列表（分页）。每条活动与直播页活动（OBS_ACTIVE_SCREEN）同一结构。
 */
public class OBS_ACTIVE_HOME extends BaseOBS {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private int total;
        private List<EntriesBean> entries;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<EntriesBean> getEntries() {
            return entries;
        }

        public void setEntries(List<EntriesBean> entries) {
            this.entries = entries;
        }

        /**
         * Empty subclass that inherits every field of OBS_ACTIVE_SCREEN's entry type, so both
         * activity lists share one structure while this reply keeps its own type name.
         */
        public static class EntriesBean extends OBS_ACTIVE_SCREEN.DataBean.EntriesBean {
        }
    }
}
