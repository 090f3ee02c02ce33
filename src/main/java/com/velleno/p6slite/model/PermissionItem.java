/*
 * One row of a permission settings list: an integer icon, a name, a role tag and an allowed flag.
 * The constructor leaves isSupport false, so a caller must set it separately.
 */
package com.velleno.p6slite.model;

/**
 * 权限设置
 */
public class PermissionItem {

    public int icon; //图标
    public String name; //名称
    public String tag;//管理员（V），超级管理员（P），使用者名字
    public boolean isAllowed;//是否允许看
    public boolean isSupport;//是否支持设置权限

    /**
     * Does not take isSupport, so that field starts false.
     */
    public PermissionItem(int icon, String name, String tag, boolean isAllowed) {
        this.icon = icon;
        this.name = name;
        this.tag = tag;
        this.isAllowed = isAllowed;
    }
}
