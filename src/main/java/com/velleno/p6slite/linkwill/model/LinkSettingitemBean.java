/*
 * A plain bean that pairs an int ID with a display name, with getters and setters.
 */
package com.velleno.p6slite.linkwill.model;

/**
 * 设备设置列表的一项：ID 决定点击后打开的页面，itemName 为显示名称
 */
public class LinkSettingitemBean {

    /**
     * The capitalised name is kept in the accessors, so they are getID and setID.
     */
    private int ID;
    private String itemName;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
