/*
 * Drives push-alarm subscription and unsubscription for a single device across the DPS, FCM and
 * phone-vendor push channels, and reports each outcome to an OnSubResult listener. Subscribing
 * sends device commands through CmdManager to read capabilities and the device's uuid and sub key,
 * then calls AiPNSDK or WiPNSDK on a worker thread. The SDK replies are read on the main-looper
 * handler, which saves per-device state in default SharedPreferences and starts the next step. For
 * example, a DPS success can go on to a vendor subscription, and a vendor unsubscription can go on
 * to a DPS one. subPrepare must set the SDK's global token and agent before each subscribe. A 15
 * second timeout is restarted at each step and cleared by every final callback.
 */
package com.velleno.p6slite.activity.controller.subscribe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.torbemex.ppcs_api.DPS_Service;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.heytap.msp.push.HeytapPushManager;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.vivo.push.PushClient;
import com.vivo.push.listener.IPushQueryActionListener;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.cmd.pictures.CmdMotion;
import com.velleno.p6slite.cmd.system.CmdDeviceCap;
import com.velleno.p6slite.fragment.FragmentCamera;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.sub.SubInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.MOVE;
import com.velleno.p6slite.model.xmlconfig.P2PV2;
import com.velleno.p6slite.model.xmlconfig.PEOPLE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.utils.LocalLogUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.PushUtils;
import com.velleno.p6slite.utils.SystemUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.pushcore.WiPNSDK;
import com.velleno.pushcore.aipn.AiPNSDK;
import com.velleno.pushcore.aipn.PushMsgModel;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DevSubManager {

    public static String[] ACTIONS = {"com.welteren.gcd10000.RET_MSG_NOTIFY", "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};

    public static final String SUB_APP_NAME = "P6SLite";
    public static final String SESSION_KEY_200 = "_200Sub";
    public static final String SESSION_KEY_200_THIRD = "_200SubT";

    /**
     * Ceiling for subIndex in the add flow: getUUID retries while subIndex is at most 3, and
     * subIndex starts at 1, so it makes up to three extra attempts (1→2, 2→3, 3→4) before giving
     * up.
     */
    private static final int MAX_SUBKEY = 3;
    public static final String AG_HONOR = "HONOR";

    /**
     * 15 * 1000 = 15000, which is also the message code that timeOutRun posts, so the SUB_TIME_OUT
     * case in handleMessage picks up that message.
     */
    private static final int SUB_TIME_OUT = 15 * 1000;//订阅超时时间(毫秒)

    private boolean UUIDOnce = false;


    /**
     * Set only by unSubByDelete and cleared only by startSub; while it is true, a vendor
     * unsubscribe result skips the ErpServerApi.subCancel call.
     */
    private boolean deleteMode = false;
    /**
     * Turned on by startSubByAdd so that getUUID retries on a timeout or an empty IOT sub key; a
     * successful getUUID result turns it off before subscribing.
     */
    private boolean isAddSub = false;
    private int subIndex = 1;

    /**
     * Posts the timeout message instead of calling onTimeout directly, so the timeout is handled
     * on the main looper the same way SDK results are.
     */
    private Runnable timeOutRun = new Runnable() {
        public void run() {

            if (handler != null) {
                handler.sendEmptyMessage(15000);
            }

        }
    };

    /**
     * Bound to the main looper, so every listener callback made from handleMessage runs on the UI
     * thread. This handler is also passed to the SDK subscribe calls and to the command callbacks.
     * msg.obj is cast to PushMsgModel for codes 1011, 1002 and 1001.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // For an unsubscribe-all result, a DPS or FCM agent ends the flow and removes the
                // "_sub" and "subKey_" entries for every device in FList. A vendor agent instead
                // starts a DPS unsubscribe-all with the stored DPS_TOKEN, so the vendor channel is
                // released before DPS.
                case 1011: {//全部取消订阅返回
                    PushMsgModel model = (PushMsgModel) msg.obj;
                    String agent = model.getAgent();
                    if ("DPS".equals(agent) || "FCM".equals(agent)) {
                        onUnSubSuccess();
                        List<DeviceInfo> devices = FList.getInstance().list();
                        if (devices != null && devices.size() > 0) {
                            for (DeviceInfo device : devices) {
                                String deviceDid = device.getDid();
                                session.edit().remove(deviceDid + "_sub").remove("subKey_" + deviceDid).apply();
                            }
                        }
                    } else if ("Huawei".equals(agent) || "MI".equals(agent) || "OPPO".equals(agent) || "VIVO".equals(agent) || AG_HONOR.equals(agent)) {
                        //厂推通道取消后再取消DPS通道
                        String dpsToken = session.getString("DPS_TOKEN", "");
                        unSubAllByThread("DPS", dpsToken);
                    }
                    break;
                }
                // Handles a successful subscribe or unsubscribe reply; the agent and action in the
                // model decide which SubInfo mask and which next step apply.
                case 1002: {
                    PushMsgModel model = (PushMsgModel) msg.obj;
                    String action = model.getAction();
                    String agent = model.getAgent();
                    String token = model.getToken();
                    String did = model.getDid();
                    String subKey = model.getSubKey();
                    final String nultiChannelStatus = model.getNultiChannelStatus();
                    String locallog = model.getLocalLog();
                    if (!TextUtils.isEmpty(locallog))
                        LocalLogUtil.writeLog(context, "sub_suc_" + locallog);

                    // An empty multi-channel status counts as "1", meaning only bit 0 is set. Bit
                    // 0 is the one have0channel tests before the ERP upload or cancel calls.
                    String mask = TextUtils.isEmpty(nultiChannelStatus)?"1":nultiChannelStatus;

                    final DeviceInfo info = FList.getInstance().getDeviceInfoById(did);
                    // A subscribe reply for a device that FList no longer holds is reported as
                    // error -1; unsubscribe replies go on without the device.
                    if (info == null && "Subscribe".equals(action)) {
                        onSubError(-1);
                        return;
                    }

                    if ("DPS".equals(agent) || "FCM".equals(agent)) {

                        SubInfo subInfo = GsonUtils.fromJson(session.getString(did + "_sub", ""), SubInfo.class);
                        // The sub key is saved only the first time for an IOT or Link device;
                        // later subscribes keep the stored value.
                        if ((DIDUtils.isIOT(did) || LinkDeviceType.isLinkUid(did)) && "Subscribe".equals(action) && TextUtils.isEmpty(session.getString("subKey_"  + did, ""))){
                            //保存subKey返回值
                            session.edit().putString("subKey_"  + did, subKey).apply();
                        }
                        if ("Subscribe".equals(action)) {

                            LogUtils.e("TAG", "DPS订阅成功");

                            if (DeviceUtils.isNVR(info)){
                                updateNvrPush(info, mask);
                            }

                            if (!TextUtils.isEmpty(did) && info != null) {
                                session.edit().putString("nick_" + did, info.getNickName()).apply();
                            }
                            if (subInfo == null) subInfo = new SubInfo();

                            subInfo.setDid(did);

                            if ("FCM".equals(agent)) {
                                // PushUtils merges the reply mask into the stored mask (true = add
                                // bits). Only the channel named by the agent, FCM or DPS, gets its
                                // mask and token updated.
                                subInfo.setFcm(PushUtils.getSubMaskFromSubOrUnSub(subInfo.getFcm(), mask, true));
                                subInfo.setFcmToken(token);
                            } else {
                                subInfo.setDps(PushUtils.getSubMaskFromSubOrUnSub(subInfo.getDps(), mask, true));
                                subInfo.setDpsToken(token);
                            }
                            session.edit().putString(did + "_sub", GsonUtils.toJson(subInfo)).apply();

                            //DPS订阅成功后再订阅厂推通道
                            if (subInfo.getDpsStatus() && (DIDUtils.isIOT(did) || LinkDeviceType.isLinkUid(did)) && (SystemUtils.isEMUI() || SystemUtils.isMIUI() || SystemUtils.isOppo() || SystemUtils.isVivo() || SystemUtils.isHonor())) {

                                String DBID = info ==null?"":(info.DBID + "");
                                if (have0channel(mask)) {
                                    ErpServerApi.subUpload(context, did, DBID, token, agent);
                                }
                                onMiddleSubSuccess();
                                thirdSub(subInfo, true, subKey,mask);
                                return;
                            }

                            // Link devices report success code 6 and always upload; other devices
                            // report 1 and upload only when bit 0 of the mask is set.
                            if (LinkDeviceType.isLinkUid(did)) {
                                final String DBID = info ==null?"":(info.DBID + "");
                                ErpServerApi.subUpload(context, did, DBID, token, agent);
                                onSubSuccess(6);
                            } else {
                                if (have0channel(mask)) {
                                    final String DBID = info ==null?"":(info.DBID + "");
                                    ErpServerApi.subUpload(context, did, DBID, token, agent);
                                }
                                onSubSuccess(1);
                            }

                        } else if ("UnSubscribe".equals(action)) {
                            try {
                                LogUtils.e("TAG", "DPS取消订阅成功");
                                // With no stored SubInfo there are no masks to clear, so success
                                // is reported right away.
                                if (subInfo == null) {
                                    onUnSubSuccess();
                                    return;
                                }
                                if ("FCM".equals(agent)) {
                                    subInfo.setFcm(PushUtils.getSubMaskFromSubOrUnSub(subInfo.getFcm(), mask, false));
                                } else {
                                    subInfo.setDps(PushUtils.getSubMaskFromSubOrUnSub(subInfo.getDps(), mask, false));
                                }

                                session.edit().putString(did + "_sub", GsonUtils.toJson(subInfo)).apply();
                                // The device's subKey entry is dropped only when both DPS and FCM
                                // status read as unsubscribed in the updated SubInfo.
                                if (!subInfo.getDpsStatus() && !subInfo.getFcmStatus()) {
                                    session.edit().remove("subKey_" + did).apply();
                                }

                                if (have0channel(mask)) {
                                    final String DBID = info.DBID + "";
                                    ErpServerApi.subCancel(context, did, DBID, token);
                                }
                                onUnSubSuccess();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if ("Huawei".equals(agent) || "MI".equals(agent) || "OPPO".equals(agent) || "VIVO".equals(agent) || AG_HONOR.equals(agent)) {
                        if ("Subscribe".equals(action)) {
                            LogUtils.e("TAG", "厂推订阅成功");

                            // A vendor success updates the thirdC mask, token and name only if a
                            // SubInfo was stored earlier, which the DPS or FCM leg normally does.
                            SubInfo subInfo = GsonUtils.fromJson(session.getString(did + "_sub", ""), SubInfo.class);
                            if (subInfo != null) {
                                subInfo.setThirdC(PushUtils.getSubMaskFromSubOrUnSub(subInfo.getThirdC(), mask, true));
                                subInfo.setThirdCToken(token);
                                subInfo.setThirdCName(agent);
                                session.edit().putString(did + "_sub", GsonUtils.toJson(subInfo)).apply();
                            }

                            final String DBID = info ==null?"":(info.DBID + "");
                            if (have0channel(mask)) {
                                ErpServerApi.subUpload(context, did, DBID, token, agent);
                            }

                            if (LinkDeviceType.isLinkUid(did)) {
                                onSubSuccess(6);
                            } else {
                                onSubSuccess(1);
                            }

                        } else if ("UnSubscribe".equals(action)) {
                            LogUtils.e("TAG", "厂推取消订阅成功");
                            SubInfo subInfo = GsonUtils.fromJson(session.getString(did + "_sub", ""), SubInfo.class);
                            subInfo.setThirdC(PushUtils.getSubMaskFromSubOrUnSub(subInfo.getThirdC(), mask, false));

                            // unSubByDelete sets deleteMode, and in that mode the ERP cancel call
                            // is skipped.
                            if (!deleteMode) {
                                if (have0channel(mask)) {
                                    final String DBID = info.DBID + "";
                                    ErpServerApi.subCancel(context, did, DBID, token);
                                }
                            }
                            session.edit().putString(did + "_sub", GsonUtils.toJson(subInfo)).apply();
                            // Continues the unsubscribe chain on DPS with the same mask. This
                            // branch calls no listener method, so the flow ends through the DPS
                            // reply.
                            if (subInfo.getDpsStatus()) {//代表DPS通道是已订阅的，再反订阅另一个
                                subPrepare(subInfo.getDpsToken(), "DPS", lang);
                                subscribe(did, "", handler, false,mask);
                            }
                        }
                    }
                    break;
                }
                // Handles a failed reply. errorCode is parsed into the listener code and stays -1
                // when it isn't numeric. Some known codes are first remapped or handled here.
                case 1001: {
                    PushMsgModel model = (PushMsgModel) msg.obj;
                    String action = model.getAction();
                    String agent = model.getAgent();
                    String token = model.getToken();
                    String did = model.getDid();
                    String errorCode = model.getErrorCode();
                    String locallog = model.getLocalLog();
                    if (!TextUtils.isEmpty(locallog))
                        LocalLogUtil.writeLog(context, "sub_err_" + locallog);

                    int code = -1;
                    try {
                        code = Integer.parseInt(errorCode);
                    } catch (Exception e) {
                    }
                    if ("DPS".equals(agent) || "FCM".equals(agent)) {

                        if (errorCode != null && action.length() > 0) {
                            LogUtils.e("sub_", "DPS网络异常:" + errorCode);
                            // Token-disabled replies re-enable push in the background and report
                            // 301. -120 clears every stored subscription and reports 302. -40
                            // reports 202 at once. -108 starts a new sub-key setup and reports
                            // nothing to the listener.
                            if ("-118".equals(errorCode) || errorCode.contains("Token disabled")) {
                                handlerTokenDisable(agent, token, did);
                                code = 301;
                            } else if ("-120".equals(errorCode)) {
                                handlerTokenInvalid();
                                code = 302;
                            } else if ("-40".equals(errorCode)) {
                                onSubError(202);//网络异常上线
                                return;
                            } else if ("-108".equals(errorCode)) {
                                setSubkey(model.getDid());//code == -108 assoc key not found && sub, 表示由于UUID或SUBKEY错误导致，需要再次获取UUID和KEY来进行监听
                                return;
                            }
                        }
                        if ("Subscribe".equals(action)) {
                            onSubError(code);
                        } else if ("UnSubscribe".equals(action)) {
                            onUnSubError();
                        }
                    } else if ("Huawei".equals(agent) || "MI".equals(agent) || "OPPO".equals(agent) || "VIVO".equals(agent) || AG_HONOR.equals(agent)) {
                        LogUtils.e("TAG", agent + "网络异常");
                        if (!TextUtils.isEmpty(errorCode)) {
                            // Vendor channels only remap token-disabled errors (to 303); all other
                            // vendor errors pass through with their parsed code.
                            if ("-118".equals(errorCode) || errorCode.contains("Token disabled")) {
                                handlerTokenDisable(agent, token, did);
                                code = 303;
                            }
                        }
                        if ("Subscribe".equals(action)) {
                            onSubError(code);
                        } else if ("UnSubscribe".equals(action)) {
                            onUnSubError();
                        }
                    }
                    break;
                }
                case SUB_TIME_OUT: {
                    onTimeout();
                    break;
                }
            }
        }
    };

    /**
     * Tests bit 0 of a subscription mask string. For example, "1010" gives true, "0110" gives
     * false, and null or empty gives false.
     */
    private static boolean have0channel(String mask) {
        if (!TextUtils.isEmpty(mask)){
            if ('1' == mask.charAt(0)){
                return true;
            }
        }
        return false;
    }

    /**
     * Default SharedPreferences. Keys here follow did + "_sub" (SubInfo JSON), "subKey_" + did,
     * "nick_" + did, did + "_200Sub", did + "_200SubT", and one token key per channel such as
     * DPS_TOKEN or HW_TOKEN.
     */
    private SharedPreferences session;
    private String fcm_Token;
    private String lang;
    private Context context;
    private CmdManager mCmdManager;
    private OnSubResult listener;


    public DevSubManager(Context context, CmdManager mCmdManager, String lang, OnSubResult listener) {
        this.context = context;
        this.mCmdManager = mCmdManager;
        this.lang = lang;
        this.listener = listener;
        session = PreferenceManager.getDefaultSharedPreferences(context);
        // Read once at construction, so an FCM token set on FragmentCamera later isn't picked up
        // by this instance; with no token, subscribing uses DPS.
        fcm_Token = FragmentCamera.fcm_Token;
    }

    /**
     * 只是清空消息，不取消订阅
     */
    public void pushClear() {
        // removeCallbacksAndMessages(null) drops the pending timeout and any queued SDK result
        // messages. Because of this, every final callback, which calls this first, leaves no stale
        // timeout behind.
        UUIDOnce = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Restarts the 15 s window instead of adding a second one, so each step gets its own full
     * timeout.
     */
    public void checkTimeout() {
        if (handler != null) {
            handler.removeCallbacks(timeOutRun);
            handler.postDelayed(timeOutRun, SUB_TIME_OUT);
        }
    }

    public void startSub(String did, boolean isSub) {
        startSub(did, isSub, "1");
    }

    /**
     * Resets the retry counter so the getUUID retries in this add flow start again from 1.
     */
    public void startSubByAdd(String did, boolean isSub, String subChannel) {
        isAddSub = true;
        subIndex = 1;
        startSub(did, isSub, subChannel);
    }

    public void startSub(String did, boolean isSub, String subChannel) {
        deleteMode = false;
        LogUtils.e("sub_", "startSub did:" + did + " isSub:" + isSub + "subChannel "+ subChannel);
        checkTimeout();
        // Link devices skip the device commands and subscribe straight away with the sub key
        // cached on the device. Other devices first send the push-notify command and read the
        // uuid.
        if (isSub) {//订阅：有FCM token走FCM，否则获取DPS token
            if (!TextUtils.isEmpty(fcm_Token)) {
                subPrepare(fcm_Token, "FCM", lang);
                if (LinkDeviceType.isLinkUid(did)) {
                    DeviceInfo device = FList.getInstance().getDevice(did);
                    subscribe(did, device.subKey, handler, true,subChannel);
                } else {
                    pushNotify(did, subChannel);
                }
            } else {
                getDPSToken(did, subChannel);
            }
            return;
        }
        //取消订阅，先取消第三方通道，再取消DPS，再取消FCM
        SubInfo subInfo = GsonUtils.fromJson(session.getString(did + "_sub", ""), SubInfo.class);
        if (subInfo != null) {
            if (subInfo.getThirdCStatus()) {//代表第三方通道是已订阅的
                thirdSub(subInfo, false, "", subChannel);
                return;
            }

            if (subInfo.getDpsStatus()) {//代表DPS通道是已订阅的，再反订阅另一个
                subPrepare(subInfo.getDpsToken(), "DPS", lang);
                subscribe(did, "", handler, false, subChannel);
                return;
            }
            if (subInfo.getFcmStatus()) {
                subPrepare(subInfo.getFcmToken(), "FCM", lang);
                subscribe(did, "", handler, false, subChannel);
                return;
            }
        }
    }

    //仅删除时使用
    public void unSubByDelete(String did) {
        // Unlike startSub, each channel is released with the mask stored for that channel, not a
        // mask from the caller.
        deleteMode = true;
        LogUtils.e("sub_", "startSub did:" + did + " isSub:false");
        SubInfo subInfo = GsonUtils.fromJson(session.getString(did + "_sub", ""), SubInfo.class);
        if (subInfo != null) {
            if (subInfo.getThirdCStatus()) {//代表第三方通道是已订阅的
                thirdSub(subInfo, false, "", subInfo.getThirdC());
                return;
            }

            if (subInfo.getDpsStatus()) {//代表DPS通道是已订阅的，再反订阅另一个
                subPrepare(subInfo.getDpsToken(), "DPS", lang);
                subscribe(did, "", handler, false, subInfo.getDps());
                return;
            }
            if (subInfo.getFcmStatus()) {
                subPrepare(subInfo.getFcmToken(), "FCM", lang);
                subscribe(did, "", handler, false, subInfo.getFcm());
                return;
            }
        }
    }

    /**
     * Uses the device's SubInfo only to choose where to start. Releasing the vendor channel first
     * means the 1011 reply then releases DPS too.
     */
    public void unSubAll(String did) {
        SubInfo subInfo = GsonUtils.fromJson(session.getString(did + "_sub", ""), SubInfo.class);
        if (subInfo != null) {
            if (subInfo.getThirdCStatus()) {//代表第三方通道是已订阅的
                unSubThirdAll();
                return;
            }

            if (subInfo.getDpsStatus()) {//代表DPS通道是已订阅的，再反订阅另一个
                unSubAllByThread("DPS", subInfo.getDpsToken());
                return;
            }
            if (subInfo.getFcmStatus()) {
                unSubAllByThread("FCM", subInfo.getFcmToken());
                return;
            }
        }
    }

    /**
     * Only the first matching ROM check is used. If its stored token is empty, no request or
     * timeout is started, so the listener is not called.
     */
    private void unSubThirdAll() {
        if (SystemUtils.isEMUI()) {
            String token = session.getString("HW_TOKEN", "");
            if (!TextUtils.isEmpty(token)) {
                unSubAllByThread("Huawei", token);
            }
        } else if (SystemUtils.isMIUI()) {
            String token = session.getString("xiao_mi_token", "");
            if (!TextUtils.isEmpty(token)) {
                unSubAllByThread("MI", token);
            }
        } else if (SystemUtils.isVivo()) {
            String token = session.getString("VV_TOKEN", "");
            if (!TextUtils.isEmpty(token)) {
                unSubAllByThread("VIVO", token);
            }
        } else if (SystemUtils.isOppo()) {
            String token = session.getString("OPPO_TOKEN", "");
            if (!TextUtils.isEmpty(token)) {
                unSubAllByThread("OPPO", token);
            }
        } else if (SystemUtils.isHonor()) {
            String token = session.getString("HONOR_TOKEN", "");
            if (!TextUtils.isEmpty(token)) {
                unSubAllByThread(AG_HONOR, token);
            }
        }
    }

    /**
     * 监听报警
     */
    private void pushNotify(final String did, final String subChannal) {
        // Sends the capability request first so that getAlarm and check200Sub can later find the
        // cap and the peopleDetectAble flag; its reply is not waited for.
        getCap(did);
        LogUtils.e("sub_", "pushNotify did:" + did);

        // Channel "1" uses the plain push-notify command, and any other mask uses the V2 command
        // that carries the mask. Either way, only a reply for this did is consumed (true); replies
        // for other devices return false.
        if ("1".equals(subChannal)) {
            new CmdSub(mCmdManager).pushNotify(did, new CmdCallback() {
                @Override
                public boolean onSuccess(String responseXml, Intent intent) {
                    String didResult = intent.getStringExtra("DID");
                    if (did.equals(didResult)) {
                        String result = intent.getStringExtra("result");
                        LogUtils.e("sub_", "pushNotify did:" + did + " result:" + result);
                        if ("ok".equalsIgnoreCase(result) || "invalid command".equalsIgnoreCase(result)) {//invalid command：兼容不支持该命令的设备
                            getUUID(did, subChannal);
                        } else {
                            onSubError(103);//报警推送指令请求失败
                        }
                        return true;
                    }
                    return false;
                }
            });
        } else {
            new CmdSub(mCmdManager).pushNotifyV2(did, subChannal, new CmdCallback() {
                @Override
                public boolean onSuccess(String responseXml, Intent intent) {
                    String didResult = intent.getStringExtra("DID");
                    if (did.equals(didResult)) {
                        String result = intent.getStringExtra("result");
                        LogUtils.e("sub_", "pushNotifyV2 did:" + did + " result:" + result);
                        if ("ok".equalsIgnoreCase(result) || "invalid command".equalsIgnoreCase(result)) {//invalid command：兼容不支持该命令的设备
                            getUUID(did, subChannal);
                        } else {
                            onSubError(103);//报警推送指令请求失败
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Reads the P2P entry with id "1" from the device. Its uuid must contain '#' to be used, and
     * its SubKey is cached on the DeviceInfo for later use by setSubkey and Link subscribes.
     */
    private void getUUID(String did, String subChannel) {
        LogUtils.e("sub_", "getUUID did:" + did);
        checkTimeout();
        new CmdSub(mCmdManager).getUUID(did, new CmdSerialCallback(handler) {
            @Override
            protected void onTimeOut() {
                // Retries on a command timeout only in the add flow for IOT devices. Without a
                // retry, the 15 s timer from checkTimeout ends the flow.
                if (DIDUtils.isIOT(did)) {
                    if (isAddSub && subIndex <= MAX_SUBKEY) {
                        subIndex++;
                        LogUtils.e("sub_", "getUUID timeout by add:" + subIndex);
                        getUUID(did, subChannel);
                    }
                }
            }

            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                String deviceId = intent.getStringExtra("deviceId");
                if (did.equals(deviceId)) {
                    LogUtils.e("sub_", "getUUID did:" + did + " responseXml:" + responseXml);
                    DeviceInfo device = FList.getInstance().getDeviceInfoById(deviceId);
                    if (device == null) {
                        return true;
                    }
                    P2PV2 p2p = null;
                    List<P2PV2> p2ps = XmlUtils.parseP2p(responseXml);
                    int p2psize = p2ps.size();
                    for (int i = 0; i < p2psize; i++) {
                        if ("1".equals(p2ps.get(i).id)) {
                            p2p = p2ps.get(i);
                            break;
                        }
                    }
                    if (p2p != null && p2p.uuid != null && p2p.uuid.contains("#")) {

                        final String subKey;
                        if (!TextUtils.isEmpty(p2p.SubKey)) {
                            subKey = p2p.SubKey;
                            device.subKey = subKey;
                            device.uuid = p2p.uuid;
                        } else {
                            subKey = "";
                        }
                        // IOT devices need a non-empty sub key. During an add, another getUUID is
                        // tried (sharing the same subIndex budget as timeouts); otherwise error
                        // 102 is reported. Non-IOT devices subscribe with an empty key.
                        if (DIDUtils.isIOT(deviceId) && TextUtils.isEmpty(subKey)) {
                            if (isAddSub && subIndex <= MAX_SUBKEY) {
                                subIndex++;
                                LogUtils.e("sub_", "getUUID by add:" + subIndex);
                                getUUID(did, subChannel);
                            } else {
                                onSubError(102);//没有uuid/subkey或订阅失败
                            }
                            return true;
                        }
                        isAddSub = false;
                        subscribe(deviceId, subKey, handler, true, subChannel);

                    } else {
                        onSubError(101);//没有uuid/subkey或订阅失败
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 获取报警状态
     */
    public void getAlarm(final String did) {
        LogUtils.e("sub_", "getAlarm did:" + did);
        // Maps the device's motion alarm state to success codes: enabled with push "true" gives 2.
        // Disabled or push "false" gives 4 or 5 through getPeople when people detection is known,
        // else 3. A missing push value also gives 3.
        new CmdSub(mCmdManager).getAlarm(did, new CmdSerialCallback(handler) {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                String deviceId = intent.getStringExtra("deviceId");
                if (did.equals(deviceId)) {
                    LogUtils.e("sub_", "getAlarm did:" + did + " responseXml:" + responseXml);
                    MOVE move = XmlUtils.parseMove(responseXml);
                    if (move != null && move.push != null && move.push.length() > 0) {
                        if (move.enable && "true".equals(move.push)) {
                            onSubSuccess(2);

                        } else if (!move.enable || "false".equals(move.push)) {
                            DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(deviceId);
                            // peopleDetectAble is set only by getCap's reply, so it stays false if
                            // that reply hasn't arrived yet.
                            if (deviceInfo.peopleDetectAble) {
                                getPeople(deviceId);
                            } else {
                                onSubSuccess(3);
                            }
                        }
                    } else {
                        onSubSuccess(3);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 获取能力集
     */
    public void getCap(final String did) {

        LogUtils.e("sub_", "getCap did:" + did);
        new CmdDeviceCap(mCmdManager).getDeviceCapByCmdId(did, new CmdSerialCallback(handler) {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                String deviceId = intent.getStringExtra("deviceId");
                if (did.equals(deviceId)) {
                    LogUtils.e("sub_", "getCap did:" + did + " responseXml:" + responseXml);
                    DEV_CAP DEV_CAP = XmlUtils.parseCAP(responseXml);
                    DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(deviceId);
                    if (deviceInfo != null && DEV_CAP != null) {
                        // The first cap received for a device is kept, and later ones don't
                        // replace it. peopleDetectAble is only ever set to true here, never
                        // cleared.
                        if (FList.getInstance().getCap(deviceId) == null) {
                            FList.getInstance().addCap(deviceId, DEV_CAP);
                        }
                        if (DEV_CAP.PeopleDetect) {
                            deviceInfo.peopleDetectAble = true;
                        }
                    }
                    return true;
                }
                return false;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        });
    }

    /**
     * 获取人形报警状态
     */
    public void getPeople(final String did) {
        LogUtils.e("sub_", "getPeople did:" + did);
        new CmdSub(mCmdManager).getPeople(did, new CmdSerialCallback(handler) {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                String deviceId = intent.getStringExtra("deviceId");
                if (did.equals(deviceId)) {
                    LogUtils.e("sub_", "getPeople did:" + did + " responseXml:" + responseXml);
                    PEOPLE People = XmlUtils.parsePeople(responseXml);
                    // Both Enable and Push must be true for code 4; any other combination gives 5.
                    if (People.Enable && People.Push) {
                        onSubSuccess(4);
                    } else {
                        onSubSuccess(5);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The SDK calls run on a new thread, and the handler passed in receives their replies.
     * checkDPSOrFCM reads the agent that the last subPrepare set, so subPrepare must run before
     * this.
     */
    private void subscribe(final String did, final String subKey, final Handler handler, final boolean isSub, final String subChannel) {
        LogUtils.e("sub_", "subscribe did:" + did + " subkey:" + subKey + " isSub:" + isSub);
        checkTimeout();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (DIDUtils.isIOT(did) || LinkDeviceType.isLinkUid(did)) {
                    // The && short-circuit means check200Sub, which writes preferences, runs only
                    // on the DPS or FCM route, and check200ThirdSub only on a vendor route. The
                    // level-200 request goes before the per-channel subOrUnSubNvr request.
                    if (checkDPSOrFCM() && check200Sub(did, isSub)){//订阅200传的，2/3级有DPS才进来
                        AiPNSDK.getInstance().subOrUnSub(handler, did, FList.getInstance().getNickName(did), subKey, isSub, FList.getInstance().isHost(did), 200);
                    }
                    if (!checkDPSOrFCM() && check200ThirdSub(did, isSub)){//厂推通道订阅200
                        AiPNSDK.getInstance().subOrUnSub(handler, did, FList.getInstance().getNickName(did), subKey, isSub, FList.getInstance().isHost(did), 200);
                    }
                    AiPNSDK.getInstance().subOrUnSubNvr(handler, did, FList.getInstance().getNickName(did), subKey, isSub, FList.getInstance().isHost(did), subChannel);

                } else {
                    // Devices that are neither IOT nor Link use WiPNSDK, which subPrepare fills in
                    // only for the DPS and FCM agents.
                    WiPNSDK.getInstance().subOrUnSub(handler, did, isSub);
                }
            }
        }).start();

    }

    /**
     * Restarts the timeout before the worker thread sends the unsubscribe-all request for the
     * given agent and token.
     */
    private void unSubAllByThread(final String AGName, final String token) {
        checkTimeout();
        new Thread(new Runnable() {
            @Override
            public void run() {
                AiPNSDK.getInstance().unSubAll(handler, AGName, SUB_APP_NAME, token);
            }
        }).start();
    }

    private void handlerTokenDisable(final String ag, final String token, final String did) {

        // Runs on the shared cached pool and only logs the result; the error flow in handleMessage
        // goes on without waiting for it.
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                LogUtils.e("sub_", "enable:" + AiPNSDK.getInstance().enablePush(ag, SUB_APP_NAME, token, did, true));
            }
        });
    }


    private void handlerTokenInvalid() {
        LogUtils.e("sub_", "handlerTokenInvalid");

        // After an invalid-token reply, the DPS token and every key ending in "_sub" or starting
        // with "subKey_" are removed, so the next subscribe fetches a new token and rebuilds all
        // SubInfo data.
        session.edit().remove("DPS_TOKEN").apply();

        HashMap<String, Object> subInfos = new HashMap<String, Object>();

        Set<String> keys = session.getAll().keySet();

        for (String key : keys) {
            if (key.endsWith("_sub")) {
                session.edit().remove(key).apply();
            }

            if (key.startsWith("subKey_")) {
                session.edit().remove(key).apply();
            }
        }
    }

    /**
     * Chooses the vendor agent from the ROM checks; each branch needs a non-empty token. On
     * subscribe, the token and agent name are saved into SubInfo before the reply arrives.
     */
    public void thirdSub(SubInfo subInfo, boolean isSub, String subKey, String subChannel) {
        LogUtils.e("sub_", "thirdSub info:" + subInfo.toString() + " isSub:" + isSub + " subKey" + subKey );
        String did = subInfo.getDid();
        if (SystemUtils.isEMUI()) {
            String token = session.getString("HW_TOKEN", "");
            if (!TextUtils.isEmpty(token)) {
                subPrepare(token, "Huawei", lang);
                subscribe(did, subKey, handler, isSub, subChannel);
                if (isSub) {
                    subInfo.setThirdCToken(token);
                    subInfo.setThirdCName("Huawei");
                    session.edit().putString(did + "_sub", GsonUtils.toJson(subInfo)).apply();
                }
            }
        } else if (SystemUtils.isMIUI()) {
            String token = session.getString("xiao_mi_token", "");
            // MI and OPPO fall back to their SDK's current id when the stored token is empty, and
            // store that value, even an empty one, for next time.
            if (TextUtils.isEmpty(token)) {
                token = MyApplication.getXiaoMiToken();
                session.edit().putString("xiao_mi_token", token).apply();
            }
            if (!TextUtils.isEmpty(token)) {
                subPrepare(token, "MI", lang);
                subscribe(did, subKey, handler, isSub, subChannel);
                if (isSub) {
                    subInfo.setThirdCToken(token);
                    subInfo.setThirdCName("MI");
                    session.edit().putString(did + "_sub", GsonUtils.toJson(subInfo)).apply();
                }
            }
        } else if (SystemUtils.isVivo()) {
            String token = session.getString("VV_TOKEN", "");
            // The vivo id lookup is asynchronous. When no token is stored, the subscribe happens
            // in onSuccess, and the block below is skipped because the local token is still empty.
            // onFail does nothing, so the timeout ends the flow.
            if (TextUtils.isEmpty(token)) {
                PushClient.getInstance(context).getRegId(new IPushQueryActionListener() {
                    @Override
                    public void onSuccess(String s) {
                        session.edit().putString("VV_TOKEN", s).apply();
                        if (!TextUtils.isEmpty(s)) {
                            subPrepare(s, "VIVO", lang);
                            subscribe(did, subKey, handler, isSub, subChannel);
                            if (isSub) {
                                subInfo.setThirdCToken(s);
                                subInfo.setThirdCName("VIVO");
                                session.edit().putString(did + "_sub", GsonUtils.toJson(subInfo)).apply();
                            }
                        }
                    }

                    @Override
                    public void onFail(Integer integer) {
                    }
                });
            }
            if (!TextUtils.isEmpty(token)) {
                subPrepare(token, "VIVO", lang);
                subscribe(did, subKey, handler, isSub, subChannel);
                if (isSub) {
                    subInfo.setThirdCToken(token);
                    subInfo.setThirdCName("VIVO");
                    session.edit().putString(did + "_sub", GsonUtils.toJson(subInfo)).apply();
                }
            }
        } else if (SystemUtils.isOppo()) {
            String token = session.getString("OPPO_TOKEN", "");
            if (TextUtils.isEmpty(token)) {
                token = HeytapPushManager.getRegisterID();
                session.edit().putString("OPPO_TOKEN", token).apply();
            }
            if (!TextUtils.isEmpty(token)) {
                subPrepare(token, "OPPO", lang);
                subscribe(did, subKey, handler, isSub, subChannel);
                if (isSub) {
                    subInfo.setThirdCToken(token);
                    subInfo.setThirdCName("OPPO");
                    session.edit().putString(did + "_sub", GsonUtils.toJson(subInfo)).apply();
                }
            }
        } else if (SystemUtils.isHonor()) {
            String token = session.getString("HONOR_TOKEN", "");
            if (!TextUtils.isEmpty(token)) {
                subPrepare(token, AG_HONOR, lang);
                subscribe(did, subKey, handler, isSub, subChannel);
                if (isSub) {
                    subInfo.setThirdCToken(token);
                    subInfo.setThirdCName(AG_HONOR);
                    session.edit().putString(did + "_sub", GsonUtils.toJson(subInfo)).apply();
                }
            }
        }
    }

    /**
     * Writes process-wide SDK fields: AiPNSDK always gets token, agent, language and app name.
     * WiPNSDK gets them only for FCM and DPS, so a vendor agent leaves WiPNSDK with the last DPS
     * or FCM settings.
     */
    public static void subPrepare(String token, String AG, String lang) {
        AiPNSDK.getInstance().sub_token = token;
        AiPNSDK.getInstance().AG_Name = AG;
        AiPNSDK.LANG = lang;
        AiPNSDK.g_APPName = SUB_APP_NAME;
        if (AG.equals("FCM") || AG.equals("DPS")) {
            WiPNSDK.getInstance().AG_Name = AG;
            WiPNSDK.getInstance().gAPP_Name = SUB_APP_NAME;
            WiPNSDK.getInstance().sub_token = token;
        }
    }

   private void getDPSToken(final String did,String subChannel){
        String token = session.getString("DPS_TOKEN", "");
        // With no cached token, the fetch and the following subscribe run on a pool thread, so
        // onSubError(201) is also called from that thread. A cached token subscribes on the
        // caller's thread.
        if (TextUtils.isEmpty(token)) {
            DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    String newToken = WiPNSDK.getInstance().getDPSToken();
                    if (!TextUtils.isEmpty(newToken)) {
                        session.edit().putString("DPS_TOKEN", newToken).apply();
                        startDPSAndDeamonService();
                        subPrepare(newToken, "DPS", lang);

                        if (LinkDeviceType.isLinkUid(did)) {
                            final DeviceInfo device = FList.getInstance().getDevice(did);
                            subscribe(did, device.subKey, handler, true, subChannel);
                        } else {
                            pushNotify(did, subChannel);
                        }


                    } else {
                        onSubError(201);//可能dps token获取失败
                    }
                }
            });
        }else{
            subPrepare(token, "DPS", lang);

            if (LinkDeviceType.isLinkUid(did)) {
                final DeviceInfo device = FList.getInstance().getDevice(did);
                subscribe(did, device.subKey, handler, true, subChannel);
            } else {
                pushNotify(did, subChannel);
            }
        }
    }

    /**
     * Calls the listener on a background thread and only for a non-empty token. An ApiException is
     * printed and no listener method is called.
     */
    public void getHWToken(final Activity mActivity, final OnTokenResult listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String token = HmsInstanceId.getInstance(mActivity).getToken("YOUR_HMS_APP_ID", "HCM");
                    if (!TextUtils.isEmpty(token)) {
                        listener.onSuccess(token);
                    }
                } catch (ApiException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Polls every 5 s until the app is in the foreground before calling startService, since
     * Android limits background apps from starting services. An interrupt ends the loop with a
     * RuntimeException.
     */
    private void startDPSAndDeamonService() {
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                while (!DPS_Service.isAppInForeground(context)) {
                    LogUtils.e("dev_", "isAppInForeground false");
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                LogUtils.e("dev_", "isAppInForeground");
                Intent intentService = new Intent();
                intentService.setAction("com.torbemex.ppcs_api.DPS_Service.START_SERVICE");
                intentService.setPackage(context.getPackageName());
                context.startService(intentService);
            }
        });
    }

    private void setSubkey(final String did) {
        DeviceInfo deviceInfo = FList.getInstance().getDevice(did);
        if (deviceInfo != null) {
            // The part of the cached uuid after the first '#' is the sub id; for example "abc#def"
            // gives "def". setSubscribeKey must return 1, or error 104 is reported. If the device
            // is missing, nothing happens here.
            String subUid = deviceInfo.uuid.substring(deviceInfo.uuid.indexOf("#") + 1);
            final String subKey = deviceInfo.subKey;
            if (AiPNSDK.getInstance().setSubscribeKey(did, subUid, subKey) != 1) {
                onSubError(104);//订阅失败
                return;
            }
            // Retries the subscribe with channel mask "1" after a -108 error, using the sub key
            // saved by getUUID.
            subscribe(did, subKey, handler, true, "1");
        }
    }

    private void onSubError(int code) {
        pushClear();
        if (listener != null) {
            listener.onSubError(code);
        }
    }

    private void onUnSubError() {
        pushClear();
        if (listener != null) {
            listener.onUnSubError();
        }
    }

    /**
     * Both branches pass the same code, so NVR and plain listeners are told about success the same
     * way.
     */
    private void onSubSuccess(int code) {
        pushClear();
        if (listener != null) {
            if (listener instanceof NvrOnSubResult) {
                listener.onSubSuccess(code);
            } else {
                listener.onSubSuccess(code);
            }
        }
    }

    /**
     * For NVR listeners it passes the success array; any other listener gets code 0.
     */
    @Deprecated
    private void onSubSuccess(String subSuccessArray) {
        pushClear();
        if (listener != null) {
            if (listener instanceof NvrOnSubResult) {
                ((NvrOnSubResult) listener).onNvrSubSuccess(subSuccessArray);
            } else {
                listener.onSubSuccess(0);
            }
        }
    }

    private void onUnSubSuccess() {
        pushClear();
        if (listener != null) {
            listener.onUnSubSuccess();
        }
    }

    private void onUnSubSuccess(String unSubSuccessArray) {
        pushClear();
        if (listener != null) {
            if (listener instanceof NvrOnSubResult) {
                ((NvrOnSubResult) listener).onNvrUnSubSuccess(unSubSuccessArray);
            } else {
                listener.onUnSubSuccess();
            }
        }
    }

    /**
     * The only listener call that doesn't run pushClear, so the timeout and queued replies stay
     * active while the vendor leg runs.
     */
    private void onMiddleSubSuccess() {
        if (listener != null) {
            listener.onMiddleSubSuccess();
        }
    }

    private void onTimeout() {
        pushClear();
        if (listener != null) {
            listener.onTimeout();
        }
    }

    /**
     * Changes preferences as well as returning a result. A subscribe sets did + "_200Sub" when the
     * cached cap has HighPriority and the device is IOT. An unsubscribe removes that key and
     * returns true only if it was set. With no cached cap, a subscribe returns false.
     */
    public boolean check200Sub(String did, boolean isSub) {
        DEV_CAP cap = FList.getInstance().getCap(did);
        boolean sub200Enable = session.getBoolean(did + SESSION_KEY_200, false);
        if (isSub && cap != null) {
            if (cap.HighPriority && DIDUtils.isIOT(did)) {
                session.edit().putBoolean(did + SESSION_KEY_200, true).apply();
                return true;
            }
        } else if (!isSub) {
            if (sub200Enable) {
                session.edit().remove(did + SESSION_KEY_200).apply();
                return true;
            }
        }
        return false;
    }
    /**
     * A vendor level-200 subscribe is allowed only after the DPS or FCM route has set did +
     * "_200Sub". An unsubscribe returns true once and removes the "_200SubT" flag, just as
     * check200Sub does.
     */
    public boolean check200ThirdSub(String did, boolean isSub) {
        boolean sub200Enable = session.getBoolean(did + SESSION_KEY_200, false);
        boolean sub200ThirdEnable = session.getBoolean(did + SESSION_KEY_200_THIRD, false);
        if (sub200Enable && isSub) {
            session.edit().putBoolean(did + SESSION_KEY_200_THIRD, true).apply();
            return true;
        } else if (!isSub) {
            if (sub200ThirdEnable) {
                session.edit().remove(did + SESSION_KEY_200_THIRD).apply();
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the agent that subPrepare last set on AiPNSDK is exactly "DPS" or "FCM".
     */
    public boolean checkDPSOrFCM() {
        if (!"DPS".equals(AiPNSDK.getInstance().AG_Name) && !"FCM".equals(AiPNSDK.getInstance().AG_Name)){
            return false;
        }
        return true;
    }

    /**
     * 设置200级别报警订阅
     */
    public static void add200SubByCap(Handler handler, String lang, String did, SharedPreferences session, String subkey) {
        // Runs its SDK calls on the caller's thread. Each mask is compared to exactly "1", so a
        // multi-channel mask such as "11" doesn't qualify. DPS takes precedence over FCM, and a
        // vendor level-200 subscribe is added only alongside DPS.
        String text = session.getString(did + "_sub", "");

        if (!TextUtils.isEmpty(text)) {
            SubInfo subInfo = GsonUtils.fromJson(text, SubInfo.class);
            if (subInfo != null) {
                if ("1".equals(subInfo.getDps())) {//DPS
                    session.edit().putBoolean(did + SESSION_KEY_200, true).apply();
                    subPrepare(subInfo.getDpsToken(), "DPS", lang);
                    AiPNSDK.getInstance().subOrUnSub(handler, did, FList.getInstance().getNickName(did), subkey, true, FList.getInstance().isHost(did), 200);
                    if ("1".equals(subInfo.getThirdC())) {
                        String token = subInfo.getThirdCToken();
                        session.edit().putBoolean(did + SESSION_KEY_200_THIRD, true).apply();
                        // Re-points AiPNSDK to the stored vendor token and name before the second
                        // subOrUnSub. An unknown name leaves the DPS settings in place.
                        if ("Huawei".equals(subInfo.getThirdCName())) {
                            subPrepare(token, "Huawei", lang);
                        } else if ("MI".equals(subInfo.getThirdCName())) {
                            subPrepare(token, "MI", lang);
                        } else if ("VIVO".equals(subInfo.getThirdCName())) {
                            subPrepare(token, "VIVO", lang);
                        } else if ("OPPO".equals(subInfo.getThirdCName())) {
                            subPrepare(token, "OPPO", lang);
                        } else if (AG_HONOR.equals(subInfo.getThirdCName())) {
                            subPrepare(token, AG_HONOR, lang);
                        }
                        AiPNSDK.getInstance().subOrUnSub(handler, did, FList.getInstance().getNickName(did), subkey, true, FList.getInstance().isHost(did), 200);
                    }
                } else if ("1".equals(subInfo.getFcm())) {//FCM
                    session.edit().putBoolean(did + SESSION_KEY_200, true).apply();
                    subPrepare(subInfo.getFcmToken(), "FCM", lang);
                    AiPNSDK.getInstance().subOrUnSub(handler, did, FList.getInstance().getNickName(did), subkey, true, FList.getInstance().isHost(did), 200);
                }
            }
        }
    }
    private void resultChannel2Mask(String channel, String mask){

    }

    /**
     * Sets motion push to "true" for each NVR channel whose config doesn't already have it. For a
     * multi-subscription device, bit i≥1 of the mask selects channel i; for example "0110" affects
     * channels 1 and 2, while mask "1" affects none. Other devices update channels 1 to
     * getChannelSize().
     */
    public void updateNvrPush(final DeviceInfo info, String subOrUnSubMsk) {
        if (info != null){
            CmdMotion cmdMotion = new CmdMotion(mCmdManager);
            if (DeviceUtils.isMultiSubSupport(info)){
                //按订阅掩码开启对应通道的移动侦测推送，第0位不处理
                if (!"1".equals(subOrUnSubMsk)){
                    for(int i = 0; i<subOrUnSubMsk.length(); i++){
                        if ('1' == subOrUnSubMsk.charAt(i) && i!=0){
                            final int channel = i;
                            cmdMotion.getMotionByCmdId(info.getDid(), i, new CmdSerialCallback() {
                                @Override
                                protected boolean onResult(String responseXml, Intent intent) {
                                    MOVE mMOVE = XmlUtils.parseMove(responseXml);
                                    if (mMOVE!=null) {
                                        if (!"true".equalsIgnoreCase(mMOVE.push)){
                                            mMOVE.push = "true";
                                            String xmlDate = PutXMLString.getAlarmMoveXml(mMOVE);
                                            cmdMotion.putMotionByCmdId(info.getDid(), channel, xmlDate, null);
                                        }
                                    }
                                    // Unlike the did-matched callbacks above, this always returns
                                    // false, even after handling the reply.
                                    return false;//不影响底层运行逻辑
                                }
                            });
                        }
                    }
                }
            }else{//不支持多通道订阅时同步所有通道的推送
                // Channels are numbered from 1 here, so loop index i maps to channel i+1; for
                // example, a channel size of 4 gives channels 1 to 4.
                for(int i = 0;i<info.getChannelSize(); i++){
                    final int channel = i+1;
                    cmdMotion.getMotionByCmdId(info.getDid(),i+1, new CmdSerialCallback() {
                        @Override
                        protected boolean onResult(String responseXml, Intent intent) {
                            MOVE mMOVE = XmlUtils.parseMove(responseXml);
                            if (mMOVE!=null){
                                if (!"true".equalsIgnoreCase(mMOVE.push)){
                                    mMOVE.push = "true";
                                    String xmlDate = PutXMLString.getAlarmMoveXml(mMOVE);
                                    cmdMotion.putMotionByCmdId(info.getDid(), channel, xmlDate, null);
                                }
                            }
                            return false;//不影响底层运行逻辑
                        }
                    });
                }
            }
        }
    }

}
