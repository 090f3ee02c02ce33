/*
 * Receives push messages, hands each one to the upush delegate, and then turns data messages into
 * stored alarm records and notifications. onMessageReceived Base64-decodes the payload and has
 * getInfo and getEventString parse the body and payload into a four-element array. Its fourth
 * element is an '&'-joined record of rules text, time, device id, channel and an optional alarm
 * parameter, and every later step reads fields from it by index. The record is saved through
 * DatabaseManager, either directly or inside sendNotifi and getbitmap when an image URL exists.
 * sendNotifi then builds the notification, picks its tap target and may start a call or door
 * activity or broadcast a hang-up. getEventString stores the event code in the eventType field,
 * and that value is then passed into sendNotifi.
 */
package com.evvedor;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.welteren.gcd10000.global.FList;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.KeyToCallActivity;
import com.velleno.p6slite.activity.SplashActivity;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.helper.sim.jinrui.JinRuiUtils;
import com.velleno.p6slite.linkwill.activity.LinkVideoDeviceActivity;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.linkwill.utils.DateUtils;
import com.velleno.p6slite.model.notify.NotifyBean;
import com.velleno.p6slite.model.notify.Payload;
import com.velleno.p6slite.utils.Base64Util;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.FileOperation;
import com.velleno.p6slite.utils.IOUtils;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.SystemUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.List;

import org.android.agoo.fcm.AgooFirebaseMessagingService;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private SharedPreferences session;
    private int maxAlarmCount = 0;
    /**
     * Event code from the payload's ET= field, set by getEventString. When a payload has no ET=,
     * this keeps the previous message's value.
     */
    private String eventType;
    /**
     * Channel for every event except 702, which uses the channel below with its own sound, lights
     * and vibration.
     */
    private static final String CHANNEL_ID_FCM = "fcm_default_channel";
    private static final String CHANNEL_ID_FCM_ONE_TO_CALL = "fcm_channel_one_to_call";
    private static final String CHANNEL_ID_FCM_NORMAL = "com.velleno.p6slite.noti.fcm";

    /**
     * Extra receiver that gets every new token and every message first. It is built with new
     * rather than by the system, so attachBaseContext attaches a context to it through reflection.
     */
    private final AgooFirebaseMessagingService upush = new AgooFirebaseMessagingService();


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        upush.onNewToken(token);
        LogUtils.e("dev_","fcm onNewToken" + token);
    }

    /**
     * Wraps any intent that has extras as a RemoteMessage and calls onMessageReceived directly
     * instead of the superclass handling. Intents without extras are dropped.
     */
    @Override
    public void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            onMessageReceived(new RemoteMessage(extras));
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The delegate sees each message before the data check, including messages without data.
        upush.onMessageReceived(remoteMessage);

        // Only messages with data fields are parsed, stored and shown; a notification block alone
        // is just logged below.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Message data payload: " + remoteMessage.getData());

            try {
                String body = remoteMessage.getData().get("body");
                String payload = remoteMessage.getData().get("payload");
                String SPS = remoteMessage.getData().get("SPS");
                String did = remoteMessage.getData().get("did");
                String title = remoteMessage.getData().get("title");
                // The payload is Base64 text. If the field is missing, getBytes throws and the
                // general catch below logs and drops the message.
                byte[] base64 = Base64Util.decode(payload.getBytes());
                String payloads = new String(base64);
                // Supplies the start time, end time, count and mTime values written with every
                // push record.
                Payload payload1 = new Payload(payloads);
                String strChannel;
                String strDid;
                // A non-empty SPS field is JSON that may describe a downloadable picture for this
                // alarm.
                if (SPS != null && SPS.length() > 0) {
                    String[] strInfo = getInfo(body, payloads);
                    // strInfo[3] splits as rules&time&did&channel, with an optional fifth alarm
                    // parameter stored under the name appAlarmImage. That gives index 1 the time,
                    // 2 the device id and 3 the channel.
                    String strTime = strInfo[3].split("&")[1];
                    strDid = strInfo[3].split("&")[2];
                    String[] split = strInfo[3].split("&");
                    String appAlarmImage = "";
                    if (split.length >= 5) {
                        appAlarmImage = split[4];
                    }
                    // Besides returning the ET= code, this call sets the eventType field passed to
                    // sendNotifi below.
                    String data = getEventString(payloads);
                    // An empty device id ends processing with nothing stored, shown or broadcast.
                    if(TextUtils.isEmpty(strDid)){
                        return;
                    }
                    strChannel = strInfo[3].split("&")[3];
                    String title_1 = NotifyBean.getEventNameDetail(this, data, true);
                    // The notification text is the device's local nickname, then the alarm time on
                    // a second line.
                    String content = NotifyBean.getLocalDeviceNick(this, strDid, DIDUtils.getDidMiddleNumber(strDid)) + "\n" + strInfo[3].split("&")[1];
                    JSONObject eventObj = null;
                    // SPS that is not valid JSON leaves eventObj null and takes the same path as a
                    // message without a picture.
                    try {
                        eventObj = new JSONObject(SPS);
                    } catch (Exception ignored) {
                    }
                    if (eventObj != null) {
                        String DLInfo = eventObj.optString("DLInfo");
                        String FileName = eventObj.optString("FileName");
                        int FileSize = eventObj.optInt("FileSize");
                        // DLInfo is split on 'P', and its second part plus FileName, after the
                        // JinRuiUtils.getStr prefix, forms the image URL. For example, DLInfo
                        // "xPy" with FileName "a.jpg" gives prefix + "y/a.jpg".
                        String[] dlInfos = DLInfo.split("P");
                        if (FileName != null && FileName.length() > 0 && dlInfos != null && dlInfos.length > 1) {
                            String infoMsg = String.format(JinRuiUtils.getStr() + dlInfos[1] + "/" + FileName);
                            // No record is added here. sendNotifi stores it, through getbitmap
                            // once the download succeeds or itself when no bitmap results, so the
                            // image URL goes into the record.
                            sendNotifi(infoMsg, title_1, content, strInfo, data, FileName, eventType, payload1);
                        } else {
                            DatabaseManager manager = new DatabaseManager(this);
                            // The eighth argument joins place, alarm type and the optional fifth
                            // field with '&'. The picture field is empty because there is no image
                            // URL.
                            manager.addPushData(strDid, strChannel, strTime, "1", "1", data, "", strInfo[0] + "&" + strInfo[1] + "&" + appAlarmImage,
                                    payload1.getStartTm(), payload1.getEndTm(), payload1.getCount(), payload1.getmTime());
                            sendNotifi("", title_1, content, strInfo, data, FileName, eventType, payload1);
                        }
                    } else {
                        DatabaseManager manager = new DatabaseManager(this);
                        manager.addPushData(strDid, strChannel, strTime, "1", "1", data, "", strInfo[0] + "&" + strInfo[1] + "&" + appAlarmImage,
                                payload1.getStartTm(), payload1.getEndTm(), payload1.getCount(), payload1.getmTime());
                        sendNotifi("", title_1, content, strInfo, data, "", eventType, payload1);
                    }
                } else {
                    // Message without SPS: same parsing as above, but the record is always stored
                    // here with no image.
                    String[] strInfo = getInfo(body, payloads);
                    strDid = strInfo[3].split("&")[2];
                    String data = getEventString(payloads);
                    if(TextUtils.isEmpty(strDid)){
                        return;
                    }
                    strChannel = strInfo[3].split("&")[3];
                    String title_1 = NotifyBean.getEventNameDetail(this, data, true);
                    String content = NotifyBean.getLocalDeviceNick(this, strDid, DIDUtils.getDidMiddleNumber(strDid)) + "\n" + strInfo[3].split("&")[1];
                    DatabaseManager manager = new DatabaseManager(this);
                    String[] split = strInfo[3].split("&");
                    // The fifth field is appended to the stored place string only when getInfo
                    // produced it, that is, when an alarm parameter exists.
                    if (split.length >= 5) {
                        manager.addPushData(strDid, strChannel, strInfo[3].split("&")[1], "1", "1", data, "", strInfo[0] + "&" + strInfo[1] + "&" + split[4],
                                payload1.getStartTm(), payload1.getEndTm(), payload1.getCount(), payload1.getmTime());
                    } else {
                        manager.addPushData(strDid, strChannel, strInfo[3].split("&")[1], "1", "1", data, "", strInfo[0] + "&" + strInfo[1],
                                payload1.getStartTm(), payload1.getEndTm(), payload1.getCount(), payload1.getmTime());
                    }
                    sendNotifi("", title_1, content, strInfo, data, "", eventType, payload1);
                }
                // Both branches return earlier on an empty id, so this always runs here. It
                // broadcasts UPDATE_ALARM_MSG with the device id to any receiver in the app.
                if (!TextUtils.isEmpty(strDid)) {
                    Intent updateIntent = new Intent();
                    updateIntent.setAction("UPDATE_ALARM_MSG");
                    updateIntent.putExtra("alarm_did", strDid);
                    MyApplication.app.sendBroadcast(updateIntent);
                }
            } catch (Exception e1) {
                Log.e(TAG, "Error json parser:" + e1.toString());
            }

        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Builds {place, alarmType, typeText, record} from the body text and the decoded payload. The
     * record is rulesDesc&time&did&channel, with &alarmParam added only when a parameter was
     * found. Body fields are bracket-delimited, and payload fields are '#'-separated KEY=value
     * pairs.
     */
    private String[] getInfo(String body, String payload) {
        int idx;
        int subIdx;
        String strTime = "";
        String strDID = "";
        String strType = "";
        String strPlace = "";
        String strAlarmType = "";
        String alarmParam = "";
        String rulesDesc = "";
        String strEt = "";
        String strChannel = "";
        if (body != null && body.length() > 0) {
            // The place comes from the second bracket group and the alarm type from the third. For
            // the body "[a][b][c]", the first ']' is at index 2, the rest "[b][c]" gives "[b", so
            // the place is "b". The split gives "[a","[b","[c", so the alarm type is "[c]".
            idx = body.indexOf("]");
            String strplace = body.substring((idx + 1), body.length());
            strplace = strplace.split("]")[0];
            if (strplace != null) {
                subIdx = 1;
                strPlace = strplace.substring(subIdx, strplace.length());
                rulesDesc = "[" + strPlace + "] ";
            }
            String[] types = body.split("]");
            if (types.length >= 3) {
                strAlarmType = types[2] + "]";
                rulesDesc += strAlarmType;
            }
        }
        if (payload != null && payload.length() > 0) {
            rulesDesc += " " + getString(R.string.push_have_a) + " ";
            strType += getString(R.string.push_have_a);

            // The channel value runs from after CH= to the next '#'. subIdx counts from the
            // substring, so idx + 3 is added back. For "ET=1#CH=2#", idx is 5, subIdx is 1 and the
            // result is substring(8, 9) = "2".
            if (payload.contains("CH=")) {
                idx = payload.indexOf("CH=");
                String strChannelTmp = payload.substring(idx + 3);
                subIdx = strChannelTmp.indexOf('#');
                strChannel = payload.substring(idx + 3, subIdx + idx + 3);
            }

            // The event code is everything between ET= and the first "#CH=", so "ET=205#CH=0#"
            // gives "205".
            if (payload.contains("ET=")) {
                idx = payload.indexOf("ET=");
                subIdx = payload.indexOf("#CH=");
                strEt = payload.substring(idx + 3, subIdx);
                String eventName = NotifyBean.getEventName(this, strEt);
                rulesDesc += eventName + " " + getString(R.string.txtSearchEventType);
                strType += "[" + NotifyBean.getEventName(this, strEt) + "]" + getString(R.string.txtSearchEventType);
            }
            // TM= is read as 15 characters shaped like yyyyMMdd?HHmmss; the character at index 8
            // is skipped and the rest is reformatted as yyyy-MM-dd HH:mm:ss. If fewer than 16
            // characters follow "TM=", the time stays empty.
            if (payload.contains("TM=")) {
                idx = payload.indexOf("TM=");
                if (payload.length() > (idx + 18)) {
                    String strYearTemp = payload.substring(idx + 3, idx + 18);
                    String Year = strYearTemp.substring(0, 4);
                    String Month = strYearTemp.substring(4, 6);
                    String Day = strYearTemp.substring(6, 8);
                    String Hour = strYearTemp.substring(9, 11);
                    String Minute = strYearTemp.substring(11, 13);
                    String Second = strYearTemp.substring(13, 15);
                    strTime = Year + "-" + Month + "-" + Day + " " + Hour + ":" + Minute + ":" + Second;
                }
            }
            // The device id is taken as exactly the 19 characters after DID=.
            if (payload.contains("DID=")) {
                idx = payload.indexOf("DID=");
                strDID = payload.substring(idx + 4, idx + 23);
            }

        }
        if (body != null && body.length() > 0) {
            // Event 205 takes a person name from the first [...] after "param=" and a temperature
            // from the (...) after "TemperatureAbnormal". This gives "name;temperature", with a
            // localized unknown-person text when the name is empty.
            if ("205".equals(strEt)) {
                idx = body.indexOf("param=");
                int idx1 = body.indexOf("[", idx);
                int idx2 = body.indexOf("]", idx);
                int idx3 = body.indexOf("TemperatureAbnormal");
                int idx4 = body.indexOf("(", idx3);
                int idx5 = body.indexOf(")", idx3);
                String personName = body.substring(idx1 + 1, idx2);
                if (personName.length() == 0) {
                    personName = getString(R.string.Unknown_person);
                }
                String temperature = body.substring(idx4 + 1, idx5);
                alarmParam = personName + ";" + temperature;
            } else if ("206".equals(strEt)) {
                idx = body.indexOf("param=");
                int idx1 = body.indexOf("[", idx);
                int idx2 = body.indexOf("]", idx);
                String mRegisterName = body.substring(idx1 + 1, idx2);
                if (mRegisterName.length() == 0) {
                    mRegisterName = getString(R.string.no_register);
                }
                alarmParam = mRegisterName;
            } else if ("203".equals(strEt) || "208".equals(strEt) || "209".equals(strEt) || "210".equals(strEt)) {
                // 低功耗版本
                if (payload.contains("#param=")) {
                    // 截取json
                    final String[] split = payload.split("#param=");
                    // The JSON is used only when "#param=" occurs exactly once and the remainder
                    // holds a '#'. All '#' are removed, and a record_id found there replaces the
                    // channel field for these events.
                    String typeJson = "";
                    if (split.length == 2 && split[1].contains("#")) {
                        typeJson = split[1].replace("#", "");
                    }
                    if (!TextUtils.isEmpty(typeJson)) {
                        try {
                            JSONObject jsonObject = new JSONObject(typeJson);
                            if (jsonObject.has("record_id")) {
                                long record_id = jsonObject.getLong("record_id");
                                strChannel = "" + record_id;
                                LogUtils.e("alarm_dev", "低功耗 record_id：" + strChannel);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // The fifth field exists only for events 205 and 206; callers check split length 5 before
        // reading it.
        if(alarmParam!=null && alarmParam.length()>0){
            return new String[]{strPlace, strAlarmType, strType, rulesDesc + "&" + strTime + "&" + strDID + "&" + strChannel + "&" + alarmParam};
        }
        return new String[]{strPlace, strAlarmType, strType, rulesDesc + "&" + strTime + "&" + strDID + "&" + strChannel};
    }

    /**
     * Repeats getInfo's ET= extraction and also writes it into the eventType field. An empty or
     * ET-less payload returns "" and leaves the field unchanged.
     */
    private String getEventString(String payload) {
        if (payload != null && payload.length() > 0 && payload.contains("ET=")) {
            int idx = payload.indexOf("ET=");
            int subIdx = payload.indexOf("#CH=");
            eventType = payload.substring(idx + 3, subIdx);
            return eventType;
        }
        return "";
    }


    /**
     * True when the given activity resolves in this package and is the base activity of one of the
     * up to 10 running tasks that getRunningTasks reports.
     */
    private boolean isExsitMianActivity(Class activity) {
        Intent intent = new Intent(this, activity);
        ComponentName cmpName = intent.resolveActivity(getPackageManager());
        boolean flag = false;
        if (cmpName != null) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            @SuppressWarnings("deprecation")
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * Target for the custom layout's alarm button. It opens LinkVideoDeviceActivity with the alarm
     * view requested and passes the notification id and alarm time. SINGLE_TOP reuses an instance
     * already on top.
     */
    private Intent getIntent(String strDid, String strChannel, int notifyID, String time) {
        Intent intent = new Intent();
        intent.setClass(this, LinkVideoDeviceActivity.class);
        intent.putExtra("did", strDid);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("noti_did", strDid);
        intent.putExtra("noti_channel", strChannel);
        intent.putExtra("notifyID", notifyID);
        intent.putExtra("IntentType", "device_list");
        intent.putExtra("isOpenAlarm", true);
        intent.putExtra("isNotify", true);
        intent.putExtra("time", time);
        return intent;
    }

    /**
     * Stores the record when an image URL exists, builds the notification and picks what tapping
     * it opens. For events 702 and 208 it may also start an activity at once, and for 10135 it
     * broadcasts a hang-up. strInfo must hold the record at index 3 with at least four '&' fields.
     */
    public void sendNotifi(String infoMsg, String title, String content, String[] strInfo, String str, String fileName, final String eventType, Payload payload) throws ParseException {

        // Truncated current milliseconds serve as both the notification id and the content
        // PendingIntent request code. Two messages in the same millisecond share an id, so the
        // later one replaces the earlier.
        int notifyID = (int) (System.currentTimeMillis());
        String channelID = !"702".equals(eventType) ? CHANNEL_ID_FCM : CHANNEL_ID_FCM_ONE_TO_CALL;
        String mStrInfo = strInfo[3];
        String strDid = strInfo[3].split("&")[2];
        String noti_channel = strInfo[3].split("&")[3];

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        RemoteViews v = new RemoteViews(getPackageName(), R.layout.layout_notify_btn);

        v.setTextViewText(R.id.tv_open_alarm, getString(R.string.open_alarm));
        v.setTextViewText(R.id.tv_title, title);
        v.setTextViewText(R.id.tv_content, content);
        // The alarm button appears only for link device ids. Its request code notifyID / 2 differs
        // from notifyID, which the content intent uses, for any nonzero id.
        if (LinkDeviceType.isLinkUid(strDid)) {
            v.setOnClickPendingIntent(R.id.btn_alarm, PendingIntent.getActivity(this, notifyID / 2, getIntent(strDid, noti_channel, notifyID, mStrInfo.split("&")[1]),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            v.setViewVisibility(R.id.btn_alarm, View.VISIBLE);
        }

        NotificationCompat.Builder builder;
        // A non-empty infoMsg is the image URL built from SPS. getbitmap downloads it and stores
        // the record.
        if (infoMsg.length() > 0) {
            Bitmap aBitmap = getbitmap(infoMsg, strInfo, str, fileName, payload);
            // No bitmap: the record is stored here with the URL, so the picture can still be
            // referenced without a downloaded file.
            if (aBitmap == null) {
                DatabaseManager manager = new DatabaseManager(this);
                String[] split = strInfo[3].split("&");
                if (split.length >= 5) {
                    String appAlarmImage = split[4];
                    manager.addPushData(strDid, strInfo[3].split("&")[3], strInfo[3].split("&")[1], "1", "1", str, infoMsg, strInfo[0] + "&" + strInfo[1] + "&" + appAlarmImage,
                            payload.getStartTm(), payload.getEndTm(), payload.getCount(), payload.getmTime());
                } else {
                    manager.addPushData(strDid, strInfo[3].split("&")[3], strInfo[3].split("&")[1], "1", "1", str, infoMsg, strInfo[0] + "&" + strInfo[1],
                            payload.getStartTm(), payload.getEndTm(), payload.getCount(), payload.getmTime());
                }
                builder = new NotificationCompat.Builder(this, channelID)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setCustomBigContentView(v);
            } else {
                // The downloaded image fills the img view of the expanded custom layout.
                v.setImageViewBitmap(R.id.img, aBitmap);
                builder = new NotificationCompat.Builder(this, channelID)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setCustomBigContentView(v);
            }
        } else {
            builder = new NotificationCompat.Builder(this, channelID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setCustomBigContentView(v);
        }
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is registered on every call with the same id. Event 702 gets public
            // lockscreen visibility, a badge, vibration, lights and a sound from this package's
            // resources.
            NotificationChannel channel;
            if (!"702".equals(eventType)) {
                channel = new NotificationChannel(channelID, getString(R.string.noti_describe_push), getImportance());
                notificationManager.createNotificationChannel(channel);
            } else {
                channel = new NotificationChannel(channelID, getString(R.string.push_Key_2_Call), getImportance());
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.setShowBadge(true);
                channel.enableVibration(true);
                channel.enableLights(true);
                Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/2131820554");
                channel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
        }
        Intent intent = new Intent();
        // The tap target depends on the app running: MainActivity must be a task base and FList
        // must hold this device. Otherwise the tap opens SplashActivity.
        if (isExsitMianActivity(MainActivity.class) && FList.getInstance().containsKey(strDid)) {
            if (LinkDeviceType.isLinkUid(strDid)) {
                intent.setClass(this, LinkVideoDeviceActivity.class);
                // For a link device, event 208 opens the door-message view with the time now and
                // the image URL when there is one. Other events open the device list.
                if(!TextUtils.isEmpty(eventType) && "208".equals(eventType)){
                    intent.putExtra("IntentType", "door_message");
                    intent.putExtra("doorTime", System.currentTimeMillis());
                    if(!TextUtils.isEmpty(infoMsg)){
                        intent.putExtra("ImageUrl", infoMsg);
                    }
                }else {
                    intent.putExtra("IntentType", "device_list");
                }
                intent.putExtra("did", strDid);
            } else {
                // Event 702 for a non-link device wakes and unlocks the screen and starts
                // KeyToCallActivity immediately. It also posts the notification with the same
                // intent and returns before the shared extras below.
                if (!TextUtils.isEmpty(eventType) && "702".equals(eventType)) {
                    if (!FList.getInstance().containsKey(strDid)) {
                        return;
                    }
                    CommonUtils.wakeUpAndUnlock(this);

                    intent.setClass(this, KeyToCallActivity.class);
                    intent.putExtra("doorTime", System.currentTimeMillis());
                    if (!TextUtils.isEmpty(infoMsg)) {
                        intent.putExtra("ImageUrl", infoMsg);
                    }
                    intent.putExtra("callTag", true);
                    intent.putExtra("did", strDid);
                    intent.putExtra("noti_did", strDid);
                    intent.putExtra("noti_channel", noti_channel);
                    intent.putExtra("isNotify", true);
                    intent.putExtra("notifyID", notifyID);
                    intent.putExtra("time", mStrInfo.split("&")[1]);

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    showNotification(builder, notifyID, intent, notificationManager);
                    return;
                } else if ("10135".equals(eventType)) {
                    hangUpTheOneClickCall(strDid);
                } else {
                    // CommonUtils chooses the live-view activity for this device id.
                    intent.setClass(this, CommonUtils.getLiveClass(strDid));
                }
            }
        } else {
            intent.setClass(this, SplashActivity.class);
        }

        // This replaces any flags set above, and the noti_did and noti_channel extras are read
        // again from the record.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("noti_did", strInfo[3].split("&")[2]);
        intent.putExtra("noti_channel", strInfo[3].split("&")[3]);
        intent.putExtra("notifyID", notifyID);

        // 一键呼叫
        if ("702".equals(eventType)) {
            intent.putExtra("payload", payload.getPayLoadString());
            LogUtils.e("TAG", "payload = " + payload.getPayLoadString());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            showNotification(builder, notifyID, intent, notificationManager);
            return;
        }

        // For 10135 the notification is posted after the hang-up broadcast, with no activity
        // started.
        if ("10135".equals(eventType)) {

            hangUpTheOneClickCall(strDid);


        } else if (isExsitMianActivity(MainActivity.class)) {
            // Parsing the alarm time can throw ParseException, which sendNotifi declares and
            // onMessageReceived catches. A link device's 208 alarm at most 60 000 ms old opens
            // right away when LinkVideoDeviceActivity is not on top; an alarm from 30 s ago gives
            // 30 000 and qualifies.
            long timeDvalue = System.currentTimeMillis() - DateUtils.dateToStamps(strInfo[3].split("&")[1]);
            if (timeDvalue <= 1000 * 60
                    && !isTopActivity()
                    && LinkDeviceType.isLinkUid(strDid)
                    && !TextUtils.isEmpty(eventType)
                    && "208".equals(eventType)) {
                if (getTopActivity(this).contains("LinkVideoDeviceActivity")) {
                    intent.putExtra("isShowDoor", true);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }
        // Every path that did not return above posts the notification with the chosen intent.
        showNotification(builder, notifyID, intent, notificationManager);
    }

    /**
     * Sets category, high priority and public lockscreen visibility, then builds the notification.
     * contentIntent, flags and defaults are set on the built object afterwards. Assigning flags
     * replaces any flags the builder set with FLAG_AUTO_CANCEL alone, and defaults becomes
     * vibration only.
     */
    private void showNotification(NotificationCompat.Builder notificationBuilder, int notifyID, Intent intent,NotificationManager notificationManager){
        notificationBuilder.setCategory(Notification.CATEGORY_REMINDER);
        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        // 可见性（锁屏状态）
        notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        Notification notification = notificationBuilder.build();
        // Request code notifyID keeps this PendingIntent apart from other notifications'.
        // FLAG_UPDATE_CURRENT puts the newest extras in when codes match.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        notification.contentIntent = pendingIntent;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_VIBRATE;
        notificationManager.notify(notifyID, notification);
    }

    /**
     * 转发通知栏通知到点击中断广播
     *
     * @param did did
     */
    private void hangUpTheOneClickCall(String did) {
        // Sent through the application context with the device id, so any receiver registered for
        // this action can end the call.
        Intent hangUp = new Intent();
        hangUp.setAction("hang_up_the_one_click_call");
        hangUp.putExtra("did", did);
        MyApplication.app.sendBroadcast(hangUp);
    }

    /**
     * Importance for newly registered channels: default where SystemUtils.isEMUI or isHonor
     * returns true, high everywhere else.
     */
    private int getImportance() {
        if (SystemUtils.isEMUI() || SystemUtils.isHonor()) {
            return NotificationManager.IMPORTANCE_DEFAULT;
        } else {
            return NotificationManager.IMPORTANCE_HIGH;
        }
    }

    /**
     * Checks whether the top activity of the most recent task has a class name containing
     * LinkVideoDeviceActivity.
     */
    private boolean isTopActivity() {
        String cmdName;
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        cmdName = runningTaskInfos.get(0).topActivity.getClassName();
        return cmdName.contains("LinkVideoDeviceActivity");
    }


    /**
     * Downloads imageUri and then adds the push record, whose returned row id names the saved
     * picture. The file is <external files>/p6slite/alarm/<did>/<id>.jpg, and the bytes are then
     * decoded. It returns null after an IOException or OutOfMemoryError; other exceptions reach
     * the caller.
     */
    public Bitmap getbitmap(String imageUri, String[] strInfo, String str, String fileName, Payload payload) {
        Bitmap bitmap = null;
        try {
            // Download Image from URL
            URL url = new URL(imageUri);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // All bytes are read first so the same array can be written to the file and decoded.
            byte[] bytes = IOUtils.is2byte(input);
            DatabaseManager manager = new DatabaseManager(this);
            long test;
            String[] split = strInfo[3].split("&");
            if (split.length >= 5) {
                String appalarmimageurl = split[4];
                // The record uses the URL as its picture field, with the device id, channel and
                // time taken from the record split.
                test = manager.addPushData(split[2], split[3], split[1], "1", "1", str, imageUri, strInfo[0] + "&" + strInfo[1] + "&" + appalarmimageurl,
                        payload.getStartTm(), payload.getEndTm(), payload.getCount(), payload.getmTime());
            } else {
                test = manager.addPushData(split[2], split[3], split[1], "1", "1", str, imageUri, strInfo[0] + "&" + strInfo[1],
                        payload.getStartTm(), payload.getEndTm(), payload.getCount(), payload.getmTime());
            }
            String strPath = getExternalFilesDir(null).getAbsolutePath();
            String picPath = strPath + "/p6slite/alarm/";

            // The file is named by the database row id, which links each stored record to its
            // picture.
            IOUtils.byte2File(FileOperation.createFileByDir(picPath + strInfo[3].split("&")[2], test + ".jpg"), bytes);

            // Decode the downloaded bytes into a Bitmap
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            input.close();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Reads payload, body and SPS from text shaped like "{payload=…, body=…, SPS={…}}". For
     * "{payload=abc, body=xyz, SPS={"a":1}}" it yields "abc", "xyz" and {"a":1}. Any exception,
     * such as a missing payload key, returns an empty array.
     */
    private String[] parseFcmPayloadContentAndSps(String input) {
        try {
            int payloadStart = input.indexOf("payload=");
            int payloadEnd = input.indexOf(",", payloadStart);
            String payload = input.substring(payloadStart + 8, payloadEnd);
            // 解析body字段
            int bodyStart = input.indexOf("body=");
            // body may be the last key, in which case it ends at '}' instead of ','.
            int bodyEnd = input.indexOf(",", bodyStart);
            if (bodyEnd == -1) {
                bodyEnd = input.indexOf("}", bodyStart);
            }
            String body = input.substring(bodyStart + 5, bodyEnd);

            // 解析SPS字段
            int spsStart = input.indexOf("SPS=");
            String SPS = "";
            if (spsStart == -1) {
                LogUtils.i(TAG, "no pic");
            } else {
                // SPS is cut at its first '}', and the brace is added back. This keeps only a
                // flat, one-level JSON object whole.
                int spsEnd = input.indexOf("}", spsStart);
                SPS = input.substring(spsStart + 4, spsEnd) + "}";
            }
            return new String[]{payload, body, SPS};
        } catch (Exception e) {
            return new String[0];
        }
    }


    /**
     * Wraps the base context with LocalManageUtil.setLocal for the app's language. The delegate
     * gets the unwrapped newBase through reflection, because it was not created by the system. Any
     * reflection failure is ignored, and the delegate is then left without a base context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
        try {
            Method method = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            method.setAccessible(true);
            method.invoke(upush, newBase);
        } catch (Throwable throwable) {
        }
    }

    /**
     * Returns the class name of the top activity in the most recent task and logs its package and
     * class.
     */
    public String getTopActivity(Context context) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = manager.getRunningTasks(1).get(0).topActivity;
        Log.d("测试", "pkg:" + cn.getPackageName());
        Log.d("测试", "cls:" + cn.getClassName());
        return cn.getClassName();
    }
}
