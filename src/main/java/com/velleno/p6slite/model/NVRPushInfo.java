/*
 * List item with an icon, a name and a selection flag. The icon is fixed at construction, while
 * the name and the selection can be changed in place.
 */
package com.velleno.p6slite.model;

import android.graphics.drawable.Drawable;

/**
 * NVR 推送设置里的一个通道（图标、名称、是否选中）
 */
public class NVRPushInfo {

    private Drawable image;
    private String name;
    private boolean select;

    public NVRPushInfo(Drawable image, String name, boolean select) {
        this.image = image;
        this.name = name;
        this.select = select;
    }

    public Drawable getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
