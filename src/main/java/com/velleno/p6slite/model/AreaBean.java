/*
 * Selectable area entry holding a name, a code, a selected flag and a regular string, each with a
 * getter and setter.
 */
package com.velleno.p6slite.model;

public class AreaBean {

    private String area;
    private String areaCode;
    private boolean isSelect;
    private String regular;

    public AreaBean(String area, String areaCode, boolean isSelect, String regular) {
        this.area = area;
        this.areaCode = areaCode;
        this.isSelect = isSelect;
        this.regular = regular;
    }

    /**
     * The three-argument form leaves regular null, so getRegular returns null for such entries.
     */
    public AreaBean(String area, String areaCode, boolean isSelect) {
        this.area = area;
        this.areaCode = areaCode;
        this.isSelect = isSelect;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * Selection stays mutable after construction, so a list can toggle entries in place.
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getRegular() {
        return regular;
    }

    public void setRegular(String regular) {
        this.regular = regular;
    }
}
