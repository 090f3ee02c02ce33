/*
 * Holds a response with an int code and a data object carrying two string lists, bote and botc,
 * exposed through getters and setters and printed by toString.
 */
package com.velleno.p6slite.model;

import java.util.List;

public class BOT_SUB_INFO {

    /**
     * code : 0
     * data : {"bote":["30x30"],"botc":["30x30"]}
     */

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Nests the DataBean text, so code 0 with both lists holding the single entry 30x30 prints
     * BOT_SUB_INFO{code=0, data=DataBean{bote=[30x30], botc=[30x30]}}; a null data prints
     * data=null.
     */
    @Override
    public String toString() {
        return "BOT_SUB_INFO{" +
                "code=" + code +
                ", data=" + data +
                '}';
    }

    public static class DataBean {

        /**
         * bote : ["30x30"]
         * botc : ["30x30"]
         */

        private List<String> bote;
        private List<String> botc;

        public List<String> getBote() {
            return bote;
        }

        public void setBote(List<String> bote) {
            this.bote = bote;
        }

        public List<String> getBotc() {
            return botc;
        }

        public void setBotc(List<String> botc) {
            this.botc = botc;
        }

        /**
         * Each list prints through its own toString, so a null list shows as null and an empty one
         * as [].
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "bote=" + bote +
                    ", botc=" + botc +
                    '}';
        }
    }
}
