/*
 * Data for one row of the select lists: the adapters show value, and optionally param or prompt,
 * and use isShow as the selected flag that a tap sets.
 */
package com.velleno.p6slite.adapter.select;

public class SelectBean {
    public String value;
    public String param;
    /**
     * The adapters set this to true on the tapped row and to false on every other row.
     */
    public boolean isShow;
    public String prompt;

    public SelectBean(String value) {
        this.value = value;
    }

    public SelectBean(String value, boolean isShow) {
        this.value = value;
        this.isShow = isShow;
    }

    public SelectBean(String value, String param) {
        this.value = value;
        this.param = param;
    }

    public SelectBean(String value, String param, boolean isShow) {
        this.value = value;
        this.param = param;
        this.isShow = isShow;
    }
    public SelectBean(String value, String param, boolean isShow,String prompt) {
        this.value = value;
        this.param = param;
        this.isShow = isShow;
        this.prompt = prompt;
    }
}
