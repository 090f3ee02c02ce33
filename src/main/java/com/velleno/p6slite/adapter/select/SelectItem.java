/*
 * Holds an icon resource id paired with a parameter string, with no behavior of its own.
 */
package com.velleno.p6slite.adapter.select;

public class SelectItem {
    public int resId; //图标
    public String param;//参数

    public SelectItem(int res, String param) {
        this.resId = res;
        this.param = param;
    }
}
