/*
 * Sets up Umeng statistics and push. UMinit starts the common SDK and registers social-sharing
 * platform keys. pushInit sets up notification channels, installs handlers through setting, then
 * registers the device. On success it saves the token and registers FCM. Incoming messages
 * broadcast UPDATE_NOTICE_MSG. A tapped notification goes first to CloudReportPushHelper. If that
 * helper does not handle it, the extras videoType, did and comboType are read from the message
 * JSON. They are then either broadcast to the running main activity or saved to preferences.
 */
package com.velleno.p6slite.umeng;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushThirdTokenCallback;
import com.umeng.message.common.UPushNotificationChannel;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.CloudReportPushHelper;
import com.velleno.p6slite.utils.LocalLogUtil;
import com.velleno.p6slite.utils.SharedPreferenceUtil;

import org.android.agoo.fcm.FCMRegister;
import org.json.JSONObject;

public class UmInitConfig {
    private static final String TAG = "UmInitConfig";
    public static final String UPDATE_STATUS_ACTION = "com.umeng.message.example.action.UPDATE_STATUS";

    /**
     * Filled once by static methods when the class loads, so they are ready before UMinit reads
     * them.
     */
    public static final String UMENG_APPKEY = getUmengAppKey();
    public static final String UMENG_MESSAGE = getUmengMessageKey();
    private Handler handler;

    private static String getUmengAppKey() {
        return "YOUR_UMENG_APPKEY";
    }

    private static String getUmengMessageKey() {
        return "YOUR_UMENG_MESSAGE_SECRET";
    }

    public void UMinit(Context context) {
        // "Umeng" is passed as the channel name, with the phone device type.
        UMConfigure.init(context, UMENG_APPKEY, "Umeng", UMConfigure.DEVICE_TYPE_PHONE, UMENG_MESSAGE);


        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");//微信

        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    public static void pushInit(Context context) {
        // 设置通道
        UPushNotificationChannel.getDefaultMode(context);
        UPushNotificationChannel.getSilenceMode(context);

        PushAgent mPushAgent = PushAgent.getInstance(context);
        // Handlers are installed before register is called, so they are already in place when
        // registration completes.
        setting(mPushAgent);
        mPushAgent.register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // Saved under "u_push" using the application context rather than the caller's
                // context.
                SharedPreferenceUtil.putString(MyApplication.app, "u_push", deviceToken); //保存友盟注册返回的deviceToken
                Log.i("PUSH", "注册成功：deviceToken：--> " + deviceToken);
                // FCM registration only starts after Umeng registration has succeeded.
                FCMRegister.register(context);
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
                Log.e("PUSH", "注册失败：--> " + "code:" + errCode + ", desc:" + errDesc);
                // Failures are written to the local log file as well as logcat.
                LocalLogUtil.writeLog(context, "PUSH注册失败：--> " + "code:" + errCode + ", desc:" + errDesc);
            }
        });
    }

    public static void setting(PushAgent mPushAgent) {
        // Must match the application package so the SDK can resolve the app's R resources.
        mPushAgent.setResourcePackageName("com.velleno.p6slite");//设置R类的包名
        mPushAgent.setDisplayNotificationNumber(0);

        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            /**
             * 处理通知消息，可在此按需刷新UI或其他业务逻辑。
             */
            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                Log.i(TAG, "notification msg receiver:\n" + msg.getRaw().toString());
                // super builds and shows the notification before the refresh broadcast goes out.
                super.dealWithNotificationMessage(context, msg);
                notifyRefreshNoticeCount(context);
            }

            /**
             * 处理自定义消息
             */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                Log.i(TAG, "custom msg receiver:\n" + msg.getRaw().toString());
                super.dealWithCustomMessage(context, msg);
                notifyRefreshNoticeCount(context);
            }
        };
        mPushAgent.setMessageHandler(messageHandler);

        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void openActivity(Context context, UMessage uMessage) {
                Log.d(TAG, "openActivity: " + uMessage);
                String msg = uMessage.getRaw().toString();
                // When the helper handles the click, the default action still runs and the
                // trailing log is skipped. Both paths call super.openActivity.
                if (CloudReportPushHelper.handleNotificationClick(context, msg, ActivityCollector.isExsitMianActivity(context, MainActivity.class))) {
                    super.openActivity(context, uMessage);
                    return;
                }

                super.openActivity(context, uMessage);
                Log.i(TAG, "click open activity:\n" + uMessage.getRaw().toString());
            }

            @Override
            public void launchApp(Context context, UMessage uMessage) {
                Log.d(TAG, "launchApp: " + uMessage);
                String msg = uMessage.getRaw().toString();
                // A click the helper handles skips extra parsing, so the upush_* preferences keep
                // their earlier values.
                if (CloudReportPushHelper.handleNotificationClick(context, msg, ActivityCollector.isExsitMianActivity(context, MainActivity.class))) {
                    super.launchApp(context, uMessage);
                    return;
                }

                super.launchApp(context, uMessage);
                Log.i(TAG, "click launch app:\n" + uMessage.getRaw().toString());

                // Defaults are empty strings, so a missing extra object or a parse failure still
                // writes empty values over earlier ones. Example: extra
                // {"videoType":"continuous","did":"abc"} saves "continuous", "abc" and "".
                String videoType = "";
                String did = "";
                String comboType = "";
                try {
                    JSONObject data = new JSONObject(uMessage.getRaw().toString());
                    JSONObject extraObj = data.optJSONObject("extra");
                    if (extraObj != null) {
                        videoType = extraObj.optString("videoType", "");
                        did = extraObj.optString("did", "");
                        comboType = extraObj.optString("comboType", "");
                        if ("continuous".equalsIgnoreCase(videoType)) {
                        } else if ("eventVideo".equalsIgnoreCase(videoType)) {
                        }
                    }
                } catch (Exception exception) {
                }
                // Written unconditionally on this path, even when the JSON could not be parsed.
                SharedPreferenceUtil.putString(context, "upush_videoType", videoType);
                SharedPreferenceUtil.putString(context, "upush_did", did);
                SharedPreferenceUtil.putString(context, "upush_comboType", comboType);
            }

            @Override
            public void openUrl(Context context, UMessage uMessage) {
                super.openUrl(context, uMessage);
                Log.i(TAG, "click open deeplink:\n" + uMessage.getRaw().toString());
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                Log.d(TAG, "dealWithCustomAction: " + uMessage);
                String msg = uMessage.getRaw().toString();
                if (CloudReportPushHelper.handleNotificationClick(context, msg, ActivityCollector.isExsitMianActivity(context, MainActivity.class))) {
                    super.dealWithCustomAction(context, uMessage);
                    return;
                }

                super.dealWithCustomAction(context, uMessage);
                Log.i(TAG, "click dealWithCustomAction:\n" + uMessage.getRaw().toString());

                String videoType = "";
                // -1 means no type. A case-insensitive "continuous" gives 2 and "eventVideo" gives
                // 1; any other value stays -1.
                int chooseType = -1;
                String did = "";
                String comboType = "";
                try {
                    JSONObject data = new JSONObject(uMessage.getRaw().toString());
                    JSONObject extraObj = data.optJSONObject("extra");
                    if (extraObj != null) {
                        videoType = extraObj.optString("videoType", "");
                        did = extraObj.optString("did", "");
                        comboType = extraObj.optString("comboType", "");
                        if ("continuous".equalsIgnoreCase(videoType)) {
                            chooseType = 2;
                        } else if ("eventVideo".equalsIgnoreCase(videoType)) {
                            chooseType = 1;
                        }
                    }

                } catch (Exception exception) {
                }
                // If the main activity is running, other activities are finished and the result is
                // broadcast. Otherwise the extras are only persisted.
                if (ActivityCollector.isExsitMianActivity(context, MainActivity.class)) {
                    ActivityCollector.finishAll2();
                    //发广播
                    if (comboType.equalsIgnoreCase("store")) {
                        Intent intent = new Intent();
                        intent.setAction("BROAD_STORE");
                        intent.putExtra("DID", did);
                        if (chooseType == 1 || chooseType == 2) {
                            intent.putExtra("chooseType", chooseType);
                        }
                        context.sendBroadcast(intent);
                    } else if (comboType.equalsIgnoreCase("storeCard")) {
                        Intent intent = new Intent();
                        intent.setAction("BROAD_STORE_CARD");
                        intent.putExtra("DID", did);
                        context.sendBroadcast(intent);
                    }
                } else {
                    // Same keys as launchApp writes, so both click paths leave the same upush_*
                    // values.
                    SharedPreferenceUtil.putString(context, "upush_videoType", videoType);
                    SharedPreferenceUtil.putString(context, "upush_did", did);
                    SharedPreferenceUtil.putString(context, "upush_comboType", comboType);


                }

            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);

        mPushAgent.setThirdTokenCallback(new UPushThirdTokenCallback() {
            @Override
            public void onToken(String type, String token) {
                // Third-party tokens are only logged, not stored.
                Log.i(TAG, "push type:" + type + " token:" + token);
            }
        });
    }

    /**
     * A null context is ignored. The intent is limited to this app's package, and any exception is
     * logged and not rethrown.
     */
    private static void notifyRefreshNoticeCount(Context context) {
        if (context == null) {
            return;
        }
        try {
            Intent refreshIntent = new Intent("UPDATE_NOTICE_MSG");
            refreshIntent.setPackage(context.getPackageName());
            context.sendBroadcast(refreshIntent);
        } catch (Exception exception) {
            Log.e(TAG, "notifyRefreshNoticeCount error: " + exception);
        }
    }
}
