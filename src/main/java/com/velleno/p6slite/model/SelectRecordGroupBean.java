/*
 * Both values are fixed at construction, so a row keeps its kind, header or recording, for its
 * whole life.
 */
package com.velleno.p6slite.model;

import com.velleno.p6slite.view.timelineview.TimeValue;

/**
 * 录像选择列表的一行：list 为 null 时是小时标题（time），否则是一段录像
 */
public class SelectRecordGroupBean {

    private TimeValue list;
    private String time;

    public SelectRecordGroupBean(TimeValue list, String time) {
        this.list = list;
        this.time = time;
    }

    public TimeValue getList() {
        return list;
    }

    public String getTime() {
        return time;
    }
}
