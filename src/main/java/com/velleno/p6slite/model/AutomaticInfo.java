/*
 * Holds a list of per-device entries, each keeping a did, an open flag, due and remaining strings,
 * an order category and AI service ints, read and written through getters and setters.
 */
package com.velleno.p6slite.model;

import java.util.List;

public class AutomaticInfo {
    private List<Entries> entries;

    public List<Entries> getEntries() {
        return entries;
    }

    public void setEntries(List<Entries> entries) {
        this.entries = entries;
    }

    /**
     * Entries is a non-static inner class, so creating one in code needs an enclosing
     * AutomaticInfo instance, for example outer.new Entries().
     */
    public class Entries {
        private String did;
        private boolean isOpen;
        private String isDue;
        private String remain;
        private String orderCategory;
        /**
         * isGoObs starts false and historyOpenAi starts at 1, while openAi and upgradeAi start at
         * 0; only the last two have accessors.
         */
        public boolean isGoObs = false;
        public  int historyOpenAi = 1;
        /**
         * 用户是否开启 AI 服务
         */
        private int openAi = 0;
        private int upgradeAi = 0;

        /**
         * Despite the is prefix this returns the int openAi, so callers compare it with a number
         * rather than test it as a boolean.
         */
        public int isOpenAi() {
            return openAi;
        }

        public void setOpenAi(int openAi) {
            this.openAi = openAi;
        }

        public int getUpgradeAi() {
            return upgradeAi;
        }

        public void setUpgradeAi(int upgradeAi) {
            this.upgradeAi = upgradeAi;
        }

        public String getDid() {
            return did;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public boolean isOpen() {
            return isOpen;
        }

        public void setOpen(boolean open) {
            isOpen = open;
        }

        public String getIsDue() {
            return isDue;
        }

        public void setIsDue(String isDue) {
            this.isDue = isDue;
        }

        public String getRemain() {
            return remain;
        }

        public void setRemain(String remain) {
            this.remain = remain;
        }

        public String getOrderCategory() {
            return orderCategory;
        }

        public void setOrderCategory(String orderCategory) {
            this.orderCategory = orderCategory;
        }
    }
}
