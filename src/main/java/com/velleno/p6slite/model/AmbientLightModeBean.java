/*
 * One selectable ambient-light mode: icon resource id, name and mode type.
 */
package com.velleno.p6slite.model;

public class AmbientLightModeBean {

    public int icon;//图标id
    public String name;//名称
    public int modeType;//模式
    /**
     * Not set by the constructor, so starts false.
     */
    public boolean isSelected;//是否选中

    public AmbientLightModeBean(int iconId, String name, int modeType) {
        this.icon = iconId;
        this.name = name;
        this.modeType = modeType;
    }
}
