/*
 * Tracks activities in two static lists: all open activities and those currently in front. They
 * are filled through the add and remove calls and serve bulk finish operations. Both lists are
 * unsynchronized ArrayLists. Every finish loop walks a copy, so the live lists can change while it
 * runs, for example through removeActivity. isExsitMianActivity first checks the recorded list,
 * then falls back to the system's running-task list.
 */
package com.velleno.p6slite.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 管理：记录所有打开的 Activity（activities）以及当前在前台显示的 Activity 栈
 */
public class ActivityCollector {
    private static final String TAG = "ActivityCollector_";

    /**
     * Public and mutable: addActivity keeps duplicates out, but any caller can change this list
     * directly.
     */
    public static List<Activity> activities = new ArrayList<>();
    /**
     * 前台显示栈
     */
    private static final List<Activity> frontActivities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
        frontActivities.remove(activity);
    }

    public static void addFrontActivity(Activity activity) {
        if (!frontActivities.contains(activity)) {
            frontActivities.add(activity);
        }
    }

    public static void removeFrontActivity(Activity activity) {
        frontActivities.remove(activity);
    }

    /**
     * 关闭所有 Activity
     */
    public static void finishAll() {
        // Walking a copy avoids ConcurrentModificationException if the live list is changed while
        // activities finish.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Both lists are emptied right away instead of waiting for each activity to remove itself.
        activities.clear();
        frontActivities.clear();
    }

    /**
     * 关闭除主页面（MainActivity）以外的所有 Activity
     */
    public static void finishAll2() {
        for (Activity activity : new ArrayList<>(activities)) {
            // The match is by simple class name only, so any class named MainActivity in any
            // package is kept.
            if ("MainActivity".equals(activity.getClass().getSimpleName())) {
                continue;
            }
            if (!activity.isFinishing()) {
                activity.finish();
            }
            // Unlike finishTarget, this removes entries from both lists at once. The logged count
            // is therefore the number of MainActivity entries left, e.g. 1 when one main page is
            // open.
            activities.remove(activity);
            frontActivities.remove(activity);
        }
        LogUtils.e(TAG, "finishAll2 left " + activities.size());
    }

    /**
     * 关闭指定类的 Activity
     */
    public static void finishTarget(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            // The class must match exactly, so subclasses of cls are not finished. Matched entries
            // stay in the list until removed elsewhere.
            if (activity.getClass() == cls && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭类名（getSimpleName）在列表中的 Activity
     */
    public static void finishTarget(List<String> simpleNames) {
        if (simpleNames == null) return;
        for (Activity activity : new ArrayList<>(activities)) {
            // An empty name list finishes nothing. The names are compared with getSimpleName, so
            // packages are ignored.
            if (simpleNames.contains(activity.getClass().getSimpleName()) && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 判断某个页面（通常是主页面）是否存在
     */
    public static boolean isExsitMianActivity(Context context, Class<?> cls) {
        for (Activity activity : activities) {
            // isInstance, unlike finishTarget, also matches subclasses of cls. Activities already
            // finishing are not counted.
            if (cls.isInstance(activity) && !activity.isFinishing()) {
                return true;
            }
        }
        // 不在记录中时，再看任务栈的根页面
        try {
            Intent intent = new Intent(context, cls);
            ComponentName cmpName = intent.resolveActivity(context.getPackageManager());
            if (cmpName != null) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                @SuppressWarnings("deprecation")
                List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
                if (taskInfoList != null) {
                    for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                        // Returns true when cls is the root activity of one of those tasks, even
                        // if it is missing from the recorded list.
                        if (cmpName.equals(taskInfo.baseActivity)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception here, such as an unavailable service, is logged and ends in false.
            LogUtils.e(TAG, "isExsitMianActivity: " + e.getMessage());
        }
        return false;
    }
}
