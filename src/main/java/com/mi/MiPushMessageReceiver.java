/*
 * Handles callbacks from the push SDK's PushMessageReceiver, and most of them only log the
 * incoming message. A successful "register" command result stores its first argument as the token
 * in MyApplication. When the SDK reports missing permissions and the app targets API 23 or later,
 * it opens PermissionActivity in a new task and passes the permission names as an extra.
 */
package com.mi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.activity.PermissionActivity;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.model.notify.Payload;
import com.velleno.p6slite.model.notify.SPSBean;
import com.velleno.p6slite.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.android.agoo.xiaomi.MiPushBroadcastReceiver;

public class MiPushMessageReceiver extends PushMessageReceiver {
    private final MiPushBroadcastReceiver upush = new MiPushBroadcastReceiver();
    public static final String MI_TOKEN = "xiao_mi_token";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        LogUtils.e("TAG", "onReceivePassThroughMessage : " + message.toString());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        LogUtils.e("TAG", "onNotificationMessageClicked : " + message.toString());
    }


    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // Reads the "payload" and "SPS" strings from the message extras, wraps the first in
        // Payload and parses the second as JSON into SPSBean.
        String content = (String) message.getExtra().get("payload");
        String spsString = (String) message.getExtra().get("SPS");
        Payload payload = new Payload(content);
        SPSBean sps = GsonUtils.fromJson(spsString, SPSBean.class);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        LogUtils.e("TAG", "onCommandResult : " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The argument list may be null or shorter than two, so each slot is read only if it
        // exists; for example ["abc"] gives cmdArg1 "abc" and cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // A result code of 0 means the registration succeeded, and only then is setXiaoMiToken
            // called with the first argument.
            if (message.getResultCode() == 0L) {
                MyApplication.setXiaoMiToken(cmdArg1);
                LogUtils.e("TAG","MiToken = " + cmdArg1);
            }
        }

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        LogUtils.e("TAG", "onReceiveRegisterResult : " + message.toString());
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);
        LogUtils.e("TAG", "onRequirePermissions is called. need permission" + arrayToString(permissions));
        // 检查targetSdkVersion
        if (context.getApplicationInfo().targetSdkVersion >= 23) {
            Intent intent = new Intent();
            intent.putExtra("permissions", permissions);
            intent.setComponent(new ComponentName(context.getPackageName(), PermissionActivity.class.getCanonicalName()));
            // NEW_TASK is required to start an activity from a non-activity context such as this
            // receiver, and the screen is kept out of the recents list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        }
    }

    /**
     * 获取 当前日期
     */
    private static String getSimpleDate() {
        // "hh" is the 12-hour clock with no AM/PM marker, so 1 a.m. and 1 p.m. both print as 01.
        return new SimpleDateFormat("MM-dd hh:mm:ss", Locale.ENGLISH).format(new Date());
    }

    /**
     * 将string数组转成string
     */
    public String arrayToString(String[] permission) {
        // Starts with a space and adds a space after each entry, so {"a","b"} gives " a b " and an
        // empty array gives " ".
        String result = " ";
        for (String curr : permission) {
            result += curr + " ";
        }
        return result;
    }

}
