/*
 * Name and icon pair, both set in the constructor, with no setters.
 */
package com.velleno.p6slite.model;

import android.graphics.drawable.Drawable;

/**
 * HVR/NVR 设置页的一项：名称和图标
 */
public class HVROrNVRInfo {

    private String name;
    private Drawable image;

    public HVROrNVRInfo(String name, Drawable image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public Drawable getImage() {
        return image;
    }
}
