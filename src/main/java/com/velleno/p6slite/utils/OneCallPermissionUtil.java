/*
 * Keeps, in a lazily created singleton, a list of permission items, each with an icon, label, tag
 * and granted flag. initPermission rebuilds the list from the current notification, overlay and
 * background pop-up state; setPermissionType stores the type first and then calls it.
 * isAllPermissionsGranted reads that snapshot, so the list must be rebuilt before a changed
 * setting shows up in it.
 */
package com.velleno.p6slite.utils;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.PermissionItem;

import java.util.ArrayList;
import java.util.List;

public class OneCallPermissionUtil {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private volatile static OneCallPermissionUtil instance;

    //普通权限
    public static final int TYPE_NORMAL = 1;
    //一键呼叫权限
    public static final int TYPE_ONE_CALL = 2;

    /**
     * Defaults to TYPE_NORMAL. Any value other than the two TYPE constants makes initPermission
     * produce an empty list.
     */
    private int permissionType = TYPE_NORMAL;

    private final List<PermissionItem> permissionItemList = new ArrayList<>();

    private OneCallPermissionUtil() {
    }

    public static OneCallPermissionUtil getInstance() {
        if (instance == null) {
            synchronized (OneCallPermissionUtil.class) {
                if (instance == null) {
                    instance = new OneCallPermissionUtil();
                }
            }
        }
        return instance;
    }


    public static final String TAG_PERMISSION_BACKGROUND_WINDOW = "permission_background_window";
    public static final String TAG_PERMISSION_OVERLAY = "permission_overlay";
    public static final String TAG_PERMISSION_NOTIFY = "permission_notify";


    public void setPermissionType(int permissionType, Context context) {
        this.permissionType = permissionType;
        initPermission(context);
    }

    /**
     * A null context leaves the previous list untouched. Granted states are read from
     * MyApplication.app, and context is used only for the label strings. TYPE_NORMAL yields one
     * notification item. TYPE_ONE_CALL yields notification and overlay items, plus a
     * background-window item only when background pop-ups are supported.
     */
    public void initPermission(Context context) {
        if (context == null) {
            return;
        }
        permissionItemList.clear();
        if (permissionType == TYPE_NORMAL) {
            boolean notificationsEnabled = NotificationManagerCompat.from(MyApplication.app).areNotificationsEnabled();
            if (notificationsEnabled) {
                PermissionItem item = new PermissionItem(R.mipmap.ic_notification, context.getString(R.string.permission_show_notification), TAG_PERMISSION_NOTIFY, true);
                permissionItemList.add(item);
            } else {
                PermissionItem item = new PermissionItem(R.mipmap.ic_notification, context.getString(R.string.permission_show_notification), TAG_PERMISSION_NOTIFY, false);
                permissionItemList.add(item);
            }
        } else if (permissionType == TYPE_ONE_CALL) {
            boolean notificationsEnabled = NotificationManagerCompat.from(MyApplication.app).areNotificationsEnabled();
            if (notificationsEnabled) {
                permissionItemList.add(new PermissionItem(R.mipmap.ic_notification, context.getString(R.string.permission_show_notification), TAG_PERMISSION_NOTIFY, true));
            } else {
                permissionItemList.add(new PermissionItem(R.mipmap.ic_notification, context.getString(R.string.permission_show_notification), TAG_PERMISSION_NOTIFY, false));
            }
            boolean checkResult = PermissionUtils.hasOverlayPermission(MyApplication.app);
            if (checkResult) {
                PermissionItem item = new PermissionItem(R.mipmap.ic_overlay, context.getString(R.string.permission_overlay), TAG_PERMISSION_OVERLAY, true);
                permissionItemList.add(item);
            } else {
                PermissionItem item = new PermissionItem(R.mipmap.ic_overlay, context.getString(R.string.permission_overlay), TAG_PERMISSION_OVERLAY, false);
                permissionItemList.add(item);
            }

            // Returning here leaves two items, so isAllPermissionsGranted does not consider this
            // permission.
            if (!PermissionChecker.isBackgroundPopUpSupported(MyApplication.app))return;

            boolean backgroundPopUpAllowed = PermissionChecker.isBackgroundPopUpAllowed(MyApplication.app);
            if (backgroundPopUpAllowed) {
                PermissionItem item = new PermissionItem(R.mipmap.ic_background_running, context.getString(R.string.permission_background_running), TAG_PERMISSION_BACKGROUND_WINDOW, true);
                permissionItemList.add(item);
            } else {
                PermissionItem item = new PermissionItem(R.mipmap.ic_background_running, context.getString(R.string.permission_background_running), TAG_PERMISSION_BACKGROUND_WINDOW, false);
                permissionItemList.add(item);
            }
        }
    }

    /**
     * Returns the internal list itself, which each initPermission call clears and refills.
     */
    public List<PermissionItem> getPermissionItemList() {
        return permissionItemList;
    }

    /**
     * An empty list, as after an unknown type, counts as all granted.
     */
    public boolean isAllPermissionsGranted() {
        for (PermissionItem item : permissionItemList) {
            if (!item.isAllowed) {
                return false;
            }
        }
        return true;
    }
}
