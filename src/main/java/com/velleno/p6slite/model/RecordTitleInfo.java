/*
 * Pairs a title with an isAll flag, both set by the constructor.
 */
package com.velleno.p6slite.model;

public class RecordTitleInfo {
    public String title;
    public boolean isAll;

    public RecordTitleInfo(String title, boolean isAll) {
        this.title = title;
        this.isAll = isAll;
    }
}
