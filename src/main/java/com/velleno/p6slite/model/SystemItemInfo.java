/*
 * Menu entry holder; the constructor leaves name null, so assign it directly when nameResId is 0.
 */
package com.velleno.p6slite.model;

/**
 * “我的”页的一个入口：名称（字符串资源，为 0 时用 name）、图标资源、点击时回传的 tag
 */
public class SystemItemInfo {

    public int nameResId;
    public String name;
    public int icon;
    public String tag;

    public SystemItemInfo(int nameResId, int icon, String tag) {
        this.nameResId = nameResId;
        this.icon = icon;
        this.tag = tag;
    }
}
