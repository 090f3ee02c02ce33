/*
 * Static helpers for the device list. They cover status checks, adding and deleting devices,
 * opening and closing video streams, and a large set of yes/no predicates that screens use to
 * decide which features to show. Most predicates read a DeviceInfo from the shared FList
 * singleton, along with capabilities cached by DeviceCapManager, static flags on ObsServerApi and
 * ErpCustom's server region. Many of them parse deviceInfoCGI, a JSON string that
 * updateInfoWhenAdd builds from the device's CGI XML. Until that field is set, every board-type
 * check returns its fallback. parseDisplayCloud likewise sets the display-cloud flag that the
 * cloud-storage checks read, so those answers depend on it having run first.
 */
package com.velleno.p6slite.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.welteren.gcd10000.core.P2PInterface.IPCallback;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceEditActivity;
import com.velleno.p6slite.activity.LiveOrBackActivity;
import com.velleno.p6slite.cmd.callback.Check4GCardCallback;
import com.velleno.p6slite.dialog.CustomTipsDialog;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.HideCloudStorage;
import com.velleno.p6slite.helper.sim.SimBindManager;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.http.manager.TrafficStoreHttp;
import com.velleno.p6slite.kotlin.utils.AdUtils;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.model.Check4GCardInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.DeviceInfoCGI;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.obsreturn.OBS_DISPLAY;
import com.velleno.p6slite.model.obsreturn.OBS_PREFIX;
import com.velleno.p6slite.model.sub.SubInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.P2PV2;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {

    /**
     * Status check used while a device is being added. The route is chosen in order: the YL
     * language check first, then whether SimBindManager has the did bound, then the general
     * checkStatus. The second argument is true on this path only, and the wakeup mode is always 0
     * because the device may not be in FList yet.
     */
    public static void checkDeviceStatusByAdd(String did) {
        if (LanguageTypeUtils.isYL(MyApplication.app.getApplicationContext())) {
            DevicesManage.getInstance().checkStatusForYL(did, true, 0, null);
        } else {
            if (SimBindManager.INSTANCE.isBind(did)) {
                DevicesManage.getInstance().checkStatusForDirectTraffic(did, true, 0, null);
            } else {
                DevicesManage.getInstance().checkStatus(did, true, false, 0, null);
            }
        }
    }

    public static void checkDeviceStatus(String did) {
        // A device that is missing from FList is still checked, with wakeup mode 0 in every
        // branch.
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        if (LanguageTypeUtils.isYL(MyApplication.app.getApplicationContext())) {
            DevicesManage.getInstance().checkStatusForYL(did, false, deviceInfo != null ? deviceInfo.getWakeupMode() : 0, null);
        } else {
            if (SimBindManager.INSTANCE.isBind(did)) {
                DevicesManage.getInstance().checkStatusForDirectTraffic(did, false, deviceInfo != null ? deviceInfo.getWakeupMode() : 0, null);
            } else {
                // In the general route, the third checkStatus argument is true only when the
                // stored device has a non-empty iccid. For example, an entry with iccid "8986..."
                // passes true, and an entry with a null iccid passes false.
                if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.iccid)) {
                    DevicesManage.getInstance().checkStatus(did, false, true, deviceInfo.getWakeupMode(), null);
                } else {
                    DevicesManage.getInstance().checkStatus(did, false, false, deviceInfo != null ? deviceInfo.getWakeupMode() : 0, null);
                }
            }
        }
    }

    public static void checkDeviceStatus(String did, IPCallback callBack) {
        // Same routing as the overload above, but the caller's IPCallback is handed to whichever
        // DevicesManage check runs, so the caller hears the result.
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        if (LanguageTypeUtils.isYL(MyApplication.app.getApplicationContext())) {
            DevicesManage.getInstance().checkStatusForYL(did, false, deviceInfo != null ? deviceInfo.getWakeupMode() : 0, callBack);
        } else {
            if (SimBindManager.INSTANCE.isBind(did)) {
                DevicesManage.getInstance().checkStatusForDirectTraffic(did, false, deviceInfo != null ? deviceInfo.getWakeupMode() : 0, callBack);
            } else {
                if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.iccid)) {
                    DevicesManage.getInstance().checkStatus(did, false, true, deviceInfo.getWakeupMode(), callBack);
                } else {
                    DevicesManage.getInstance().checkStatus(did, false, false, deviceInfo != null ? deviceInfo.getWakeupMode() : 0, callBack);
                }
            }
        }
    }

    public static String getSnapshot(final Context context, final String targetDid) {
        StringBuilder builder = new StringBuilder(105);
        builder.append("file://");
        int len = builder.length();

        String screenshotPath = context.getExternalFilesDir(null).getAbsolutePath() + "/p6slite/screenshotByDevice/";
        // File.list returns null when the folder is missing, and in that case the method falls
        // through and returns null.
        String[] names = new File(screenshotPath).list();
        if (null != names && names.length > 0) {
            for (String name : names) {
                if (null == name || name.length() == 0)
                    continue;

                // Files are matched by the text before "_snapshot". For example,
                // "ABC-123-XYZ_snapshot.jpg" belongs to did "ABC-123-XYZ". An index of 0 means
                // there is no did prefix, so the file is skipped.
                int index = name.indexOf("_snapshot");
                if (index == -1 || index == 0)
                    continue;
                // The first matching name in the order File.list returns them wins, and that order
                // is not sorted.
                if (TextUtils.equals(name.substring(0, index), targetDid)) {
                    builder.setLength(len);
                    builder.append(screenshotPath).append(name);
                    return builder.toString();
                }
            }
        }
        return null;
    }

    public static void addDeviceToLocal(String userId, long dbId, boolean isDeviceShared, boolean isWeakPasswordMode) {
        // If the did is already in FList, the existing entry is updated in place. Otherwise a new
        // entry is built with "admin" and the middle part of the did as its name, then added
        // through addNormal.
        boolean isLocalDevice = FList.getInstance().isLocalDevice(userId);
        if (isLocalDevice) {
            DeviceInfo deviceInfo = FList.getInstance().getDevice(userId);
            deviceInfo.DBID = dbId;
            deviceInfo.isDeviceShared = isDeviceShared;
            deviceInfo.isWeakPassword = isWeakPasswordMode;
        } else {
            String peerName = DIDUtils.getDidMiddleNumber(userId);
            DeviceInfo deviceInfoTemp = new DeviceInfo(dbId, userId, "admin", "", peerName);
            deviceInfoTemp.isDeviceShared = isDeviceShared;
            deviceInfoTemp.isWeakPassword = isWeakPasswordMode;
            FList.getInstance().addNormal(deviceInfoTemp);
        }
    }

    public static final String getDeviceNickname(String did) {
        String nickname = " ";
        // The did is split on '-', and the middle part is used only when there are at least three
        // parts. For example, "AAA-123456-BCDEF" gives "123456", while "AAA-123456" falls back to
        // a single space.
        String[] devNames = did.split("-");
        if (null != devNames && devNames.length > 2) {
            nickname = devNames[1];
        }

        return nickname;
    }

    public static DeviceInfo getDeviceInfoByDid(String did) {
        // Builds a detached DeviceInfo with database id 0. Nothing is looked up in or added to
        // FList.
        return getDeviceInfoByDid(0L, did);
    }

    public static DeviceInfo getDeviceInfoByDid(long dbId, String did) {
        // The name comes from getDeviceNickname, so a did with fewer than three dash parts gets a
        // single-space name.
        return new DeviceInfo(dbId, did, "account", "", getDeviceNickname(did));
    }

    public static DeviceInfo getDeviceInfoByDid(long dbId, String did, String iccid) {
        // Same as the two-argument overload, plus the iccid, which is4GCard and the status checks
        // use to treat the device as a card device.
        DeviceInfo deviceInfo = new DeviceInfo(dbId, did, "account", "", getDeviceNickname(did));
        deviceInfo.iccid = iccid;
        return deviceInfo;
    }

    public static final String getDidNumber(String did) {
        // Same splitting rule as getDeviceNickname. For example, "AAA-123456-BCDEF" gives
        // "123456", and any did with fewer than three parts gives " ".
        String number = " ";
        String[] devNames = did.split("-");
        if (null != devNames && devNames.length > 2) {
            number = devNames[1];
        }

        return number;
    }

    public static void deleteDevice(Context context, final String did) {
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        // No request is sent unless FList holds the device and its stored did equals the argument
        // exactly.
        if (deviceInfo == null) {
            return;
        }

        if (!TextUtils.equals(deviceInfo.getDid(), did)) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        // The server identifies the device by its database id DBID, sent as a string here.
        params.put("id", deviceInfo.DBID + "");
        params.put("sn", "YOUR_SN_KEY");
        // Local state changes only inside onSuccess. No failure handler is overridden here, so a
        // failed request leaves FList and the connection untouched.
        EasyHttp.getInstance().deleteForm(context, HttpConst.getUrl(HttpConst.Device.DEVICE_DELETE), params, new EasyCallBack() {
            @Override
            public void onSuccess(String response) {
                // The device is looked up again after the response because the list may have
                // changed while the request was in flight. The search code is deleted, then the
                // FList entry is removed, then the P2P connection is closed.
                DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
                if (deviceInfo != null) {
                    DevicesManage.getInstance().deleteSearchCode(deviceInfo.getDid());
                    FList.getInstance().delete(deviceInfo);
                    DevicesManage.getInstance().disconnectDevice(deviceInfo.getDid());
                }
            }
        });
    }

    public static void deleteDevice(Context context, final String did, long dbId) {
        // Unlike the overload above, this one does not consult FList and sends the caller's dbId
        // as a long.
        Map<String, Object> params = new HashMap<>();
        params.put("sn", "YOUR_SN_KEY");
        params.put("id", dbId);
        EasyHttp.getInstance().deleteForm(context, HttpConst.getUrl(HttpConst.Device.DEVICE_DELETE), params, new EasyCallBack() {
            @Override
            public void onSuccess(String response) {
                // On success it clears the search code, FList entry and connection by did alone,
                // so it works even when no DeviceInfo object is at hand.
                DevicesManage.getInstance().deleteSearchCode(did);
                FList.getInstance().delete(did);
                DevicesManage.getInstance().disconnectDevice(did);
            }
        });
    }

    public static String getAccount(Context context) {
        // The thirdLogin flag picks which stored key holds the account name: "account" for a
        // third-party login, "username" otherwise.
        return SharedPreferenceUtil.getString(context, SharedPreferenceUtil.getBoolean(context, "thirdLogin") ? "account" : "username");
    }

    public static int getServiceArea(Context context) {
        // The stored serviceArea wins when present. Otherwise the default is 1 under simplified
        // Chinese and 2 for any other language, which isServerInternal then reads as internal or
        // not.
        if (LanguageTypeUtils.isSimplifiedChinese(context)) {
            return SharedPreferenceUtil.getInt(context, "serviceArea", 1);
        } else {
            return SharedPreferenceUtil.getInt(context, "serviceArea", 2);
        }
    }

    public static boolean isServerInternal(Context context) {
        return getServiceArea(context) == 1;
    }

    public static void startPlay(Monitor monitor) {
        // Plays channel 0 with quality code 5. The AV listener is registered before the stream is
        // opened so that the first frames already have a receiver.
        if (!TextUtils.isEmpty(monitor.getDID())) {
            String did = monitor.getDID();
            if (monitor != null) {
                DevicesManage.getInstance().regAVListener(did, 0, monitor);
                openVideoStream(did, String.valueOf(0), 5);
            }
        }
    }

    public static void startPlay(Monitor monitor, int channel) {
        if (!TextUtils.isEmpty(monitor.getDID())) {
            String did = monitor.getDID();
            // The caller's channel is 1-based and the stream uses 0-based channels, with anything
            // below 1 clamped to 0. For example, channel 3 becomes 2, and channel 0 becomes 0.
            int mchannel = channel - 1;
            if (mchannel < 0) {
                mchannel = 0;
            }
            LogUtils.e("rzk", "channel: " + mchannel);
            if (monitor != null) {
                // The DID and channel are stored on the monitor so that closeSingleVideo can later
                // read them back to close the same stream.
                monitor.setDID(did);
                monitor.setMchannel(mchannel);
                DevicesManage.getInstance().regAVListener(did, mchannel, monitor);
                openVideoStream(did, String.valueOf(mchannel), 5);
            }
        }
    }

    public static void openVideoStream(final String did, final String channel, final int quality) {
        // DevicesManage.openVideoStream runs on a fresh, unjoined thread per call, so this method
        // returns before the stream is open and reports no result. The quality goes over as a
        // string, with "yes" as the last argument.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DevicesManage.getInstance().openVideoStream(did, channel, String.valueOf(quality), "yes");
            }
        });
        thread.start();
    }

    public static void closeSingleVideo(Monitor monitor, int channelCount,boolean support_channel_mask) {
        // Nothing happens for a null monitor or one without a DID.
        if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
            String did = monitor.getDID();
            int mchannel = monitor.getMchannel();

            String channel =String.valueOf(mchannel);
            // The listener is unregistered first so that no more frames reach the monitor while
            // the stream closes.
            DevicesManage.getInstance().unregAVListener(did, mchannel, monitor);
            // Multi-channel devices that support channel masks close by mask instead of by index.
            // For example, channelCount 4 and channel 2 give "mask0010".
            if(channelCount > 1 && support_channel_mask){
                ArrayList<Integer> openChannels = new ArrayList<>();
                openChannels.add(monitor.getMchannel());
                channel = getChannel(openChannels, channelCount);
            }
            DevicesManage.getInstance().closeVideoStream(did, channel);
            // Zeroing the size and dropping the YUV buffer means a reused monitor does not redraw
            // the last frame of the closed stream.
            monitor.m_height = 0;
            monitor.m_width = 0;
            monitor.m_yuvDatas = null;

        }
    }

    public static String getCodeRateStr(int codeRate) {
        // The sign is dropped, so -800 shows as "800Kbps".
        codeRate = Math.abs(codeRate);
        if (codeRate < 1024) {
            return codeRate + "Kbps";
        } else {
            // Values of 1024 and above are shown in Mbps with two decimals. For example, 1536 /
            // 1024.0 = 1.5, which the pattern "######0.00" formats as "1.50Mbps".
            double mbps = codeRate / 1024.0;
            DecimalFormat df = new DecimalFormat("######0.00");
            return df.format(mbps) + "Mbps";
        }
    }

    /**
     * 获取mask
     */
    public static String getChannel(List<Integer> channelList, int channelCount) {
        // The result is "mask" plus one digit per channel index from 0 to channelCount-1: '1' if
        // the index is in channelList, '0' if not. For example, [0, 2] with 4 channels gives
        // "mask1010". Indexes at or above channelCount are ignored, and a count of 0 gives plain
        // "mask".
        StringBuffer channelMask = new StringBuffer();
        channelMask.append("mask");
        for (int i = 0; i < channelCount; i++) {
            if (channelList.contains(i)) {
                channelMask.append("1");
            } else {
                channelMask.append("0");
            }
        }
        return channelMask.toString();
    }

    public static boolean isSupportPush(List<P2PV2> p2pInfoList) {
        // A null or empty list means push is not supported.
        if (p2pInfoList == null || p2pInfoList.size() == 0) {
            return false;
        }
        P2PV2 p2pInfo = null;
        // Only the first entry with id "1" is used, and later entries with the same id are
        // ignored.
        for (int i = 0; i < p2pInfoList.size(); i++) {
            if ("1".equals(p2pInfoList.get(i).id)) {
                p2pInfo = p2pInfoList.get(i);
                break;
            }
        }
        // Push counts as supported when that entry's uuid contains a '#'.
        return p2pInfo != null && p2pInfo.uuid != null && p2pInfo.uuid.contains("#");
    }

    public static boolean isHost(String attr3Str) {
        if (TextUtils.isEmpty(attr3Str)) {
            return false;
        }
        // A non-numeric attr3 keeps the -1 default, so it counts as neither host nor guest.
        int attr3 = -1;
        try {
            attr3 = Integer.parseInt(attr3Str);
        } catch (Exception e) {

        }
        // Only the value 0 means host. For example, "0" gives true, while "3" and "abc" give
        // false.
        return attr3 == 0;
    }

    public static boolean isGuest(String attr3Str) {
        if (TextUtils.isEmpty(attr3Str)) {
            return false;
        }
        // As in isHost, unparseable text stays at -1.
        int attr3 = -1;
        try {
            attr3 = Integer.parseInt(attr3Str);
        } catch (Exception e) {

        }
        // Any positive value means guest, such as "1" or "3". Zero and negative values do not.
        return attr3 > 0;
    }

    public static boolean isValidWifi(Context context) {
        String wifiName = NetworkUtils.getWifiName(context);
        // The check is a case-sensitive substring test on the current Wi-Fi name. Any name
        // containing "ZWAP" is rejected.
        return !wifiName.contains("ZWAP");
    }

    public static boolean isAIOTDevice(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return false;
        }

        // Either the text flag aiotuiedit set to "true" (in any case) or the boolean AIOTConfigV1
        // marks the device as AIOT.
        return "true".equalsIgnoreCase(deviceInfo.aiotuiedit) || deviceInfo.AIOTConfigV1;
    }

    public static boolean isIPC(DeviceInfo deviceInfo) {
        // More than four channels never counts as an IPC.
        if (deviceInfo == null || deviceInfo.channelSize > 4) {
            return false;
        }
        // isNVROrHVR looks the did up in FList, so this step judges the stored entry rather than
        // the object that was passed in.
        if (isNVROrHVR(deviceInfo.did))
            return false;

        // A single-channel device counts as an IPC without any type check.
        if (deviceInfo.channelSize == 1)
            return true;

        // Devices with 2 to 4 channels need "IPC" (in any case) in dtype or in the attr5 device
        // type.
        if (deviceInfo.dtype != null && deviceInfo.dtype.toUpperCase().contains("IPC")) {
            return true;
        }

        String devType = deviceInfo.getAttr5DevType();
        if (devType != null && devType.toUpperCase().contains("IPC")) {
            return true;
        }

        return false;
    }

    public static boolean isNVR(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return false;
        }
        // Only devices with more than one channel can count as an NVR, and then only when dtype or
        // the attr5 type contains "NVR" in any case.
        if (deviceInfo.channelSize > 1) {
            if (deviceInfo.dtype != null && deviceInfo.dtype.toUpperCase().contains("NVR")) {
                return true;
            }

            String devType = deviceInfo.getAttr5DevType();
            if (devType != null && devType.toUpperCase().contains("NVR")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是hvr
     */
    public static boolean isHVR(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return false;
        }
        int channelSize = deviceInfo.channelSize;
        String dtype = deviceInfo.dtype;
        // As with isNVR, a multi-channel device is required. Within that, any one of these signs
        // is enough: dtype equal to "3" or "16" or containing "HVR", a model containing "AHB", or
        // an attr5 type containing "HVR".
        if (channelSize > 1) {
            if (dtype != null && (("3".equals(deviceInfo.dtype)) || ("16".equals(deviceInfo.dtype)) || (dtype.toUpperCase().contains("HVR")))) {
                return true;
            }

            String typeName = deviceInfo.getModel();
            if (typeName != null && typeName.toUpperCase().contains("AHB")) {
                return true;
            }

            String devType = deviceInfo.getAttr5DevType();
            if (devType != null && devType.toUpperCase().contains("HVR")) {
                return true;
            }


        }

        return false;
    }

    public static boolean isNVROrHVR(String did) {
        if (TextUtils.isEmpty(did)) {
            return false;
        }
        // The entry comes from FList, and it needs more than two channels before any type test.
        // Devices with two channels or fewer are never an NVR or HVR here.
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        if (deviceInfo != null && deviceInfo.getChannelSize() > 2) {
            String devType = null;
            // The attr5 type is preferred, and dtype is used only when attr5 is empty.
            if (!TextUtils.isEmpty(deviceInfo.getAttr5DevType())) {
                devType = deviceInfo.getAttr5DevType();
            } else {
                devType = deviceInfo.getDtype();
            }

            String model = deviceInfo.getModel();

            String productType = "";
            // ProductType is read from the CGI JSON. Malformed JSON leaves it empty rather than
            // failing the whole check.
            if (!TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
                try {
                    JSONObject cgiJson = new JSONObject(deviceInfo.deviceInfoCGI);
                    productType = cgiJson.optString("ProductType");
                } catch (JSONException e) {
                    productType = "";
                }
            }

            // Any one sign is enough. For example, 8 or more channels, or 4 channels with the
            // model "NBD-01", gives true. All the keyword tests ignore case.
            if (deviceInfo.getChannelSize() >= 8
                    || (!TextUtils.isEmpty(devType) && (devType.toUpperCase().contains("NVR") || devType.toUpperCase().contains("HVR")))
                    || (!TextUtils.isEmpty(model) && (model.toUpperCase().contains("NBD") || model.toUpperCase().contains("AHB")))
                    || (!TextUtils.isEmpty(productType) && (productType.toUpperCase().contains("NVR") || productType.toUpperCase().contains("HVR")))
            ) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTriocular(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return false;
        }

        return deviceInfo.isTriocular();
    }

    public static boolean isDualDevice(DeviceInfo deviceInfo) {
        // True only for exactly two channels, and false for null.
        return !(deviceInfo == null || deviceInfo.getChannelSize() != 2);
    }

    public static boolean isRealTriocularDevice(DeviceInfo deviceInfo) {
        // True only for exactly three channels.
        return deviceInfo.getChannelSize() == 3;
    }

    public static boolean isFourDevice(DeviceInfo deviceInfo) {
        // isIPC already caps at four channels, so this picks out IPCs at that upper limit.
        return isIPC(deviceInfo) && deviceInfo.getChannelSize() == 4;
    }

    public static boolean isCallDevice(DeviceInfo deviceInfo) {
        return deviceInfo != null && deviceInfo.VideoCall;
    }

    public static boolean isRealFourDevice(DeviceInfo deviceInfo) {
        // Both the device's isRealFour flag and a channel count of exactly 4 are needed.
        return deviceInfo != null && deviceInfo.isRealFour() && deviceInfo.getChannelSize() == 4;
    }

    public static boolean isMoreChannelDevice(DeviceInfo deviceInfo) {
        // Because isIPC rejects more than four channels, this means IPCs with 2 to 4 channels.
        return isIPC(deviceInfo) && deviceInfo.getChannelSize() > 1;
    }

    public static boolean isLowPower(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return false;
        }

        // Either the stored flag or the capability cached by DeviceCapManager marks the device as
        // low power. A cache miss falls back to the flag alone.
        DEV_CAP devCap = DeviceCapManager.INSTANCE.getDeviceCapFromCache(deviceInfo.getDid());
        return deviceInfo.isLowPower || (devCap != null && devCap.isLowPower);
    }

    public static boolean isAlgorithmDevice2(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return false;
        }
        // The algorithm store must be the exact text "true", and both deviceType and chipID must
        // be non-empty. Unlike isAlgorithmDevice, sharing is not checked.
        return "true".equals(deviceInfo.algorithmWarehouse) && !TextUtils.isEmpty(deviceInfo.deviceType) && !TextUtils.isEmpty(deviceInfo.chipID);
    }

    public static boolean isOldLive(Class activityClass) {
        return activityClass == LiveOrBackActivity.class;
    }

    public static boolean isSub(Context context, String did) {
        // Subscription state is a SubInfo JSON stored under the did plus "_sub". Either the DPS or
        // the FCM status counts as subscribed.
        String subInfoJson = SharedPreferenceUtil.getString(context, did + "_sub");
        if (subInfoJson != null && subInfoJson.length() > 0) {
            SubInfo subInfo = GsonUtils.fromJson(subInfoJson, SubInfo.class);
            return subInfo != null && (subInfo.getDpsStatus() || subInfo.getFcmStatus());
        }
        return false;
    }

    public static boolean isThirdSub(Context context, String did) {
        String subInfoJson = SharedPreferenceUtil.getString(context, did + "_sub");
        if (subInfoJson != null && subInfoJson.length() > 0) {
            SubInfo subInfo = GsonUtils.fromJson(subInfoJson, SubInfo.class);
            // Reads the same stored SubInfo, but only its third-party status.
            return subInfo != null && subInfo.getThirdCStatus();
        }
        return false;
    }

    public static boolean isSupportCloud(DeviceInfo info) {
        if (ErpCustom.isServerAmerica() || ErpCustom.isServerEuropeOrYL()) {
            // In the America, Europe and YL regions, a non-empty deviceId is needed in addition to
            // cloud support and the display-cloud flag.
            return info.cloudStorageSupport && (!TextUtils.isEmpty(info.deviceId) && info.isDisplayCloud());
        } else {
            return info.cloudStorageSupport && info.isDisplayCloud() && info.isDisplayCloud();
        }
    }

    public static boolean getSupportCloud(DeviceInfo info) {
        if (ErpCustom.isServerAmerica() || ErpCustom.isServerEuropeOrYL()) {
            // Both branches need the device's cloud flag and the display-cloud flag set by
            // parseDisplayCloud.
            return info.cloudStorageSupport && info.isDisplayCloud();
        } else {
            return info.cloudStorageSupport && info.isDisplayCloud();
        }
    }

    public static boolean getSupportCloudByCap(boolean CloudStorageCap, DeviceInfo info) {
        if (ErpCustom.isServerAmerica() || ErpCustom.isServerEuropeOrYL()) {
            // Like getSupportCloud, but the cloud capability comes from the caller instead of the
            // DeviceInfo.
            return CloudStorageCap && info.isDisplayCloud();
        } else {
            return CloudStorageCap && info.isDisplayCloud();
        }
    }

    public static boolean checkCloudByDid(String did) {
        // Link-type dids answer by region alone: true in Europe, YL or America, and false
        // everywhere else.
        if (LinkDeviceType.isLinkUid(did)) {
            if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                return true;
            } else {
                return false;
            }
        } else {
            if (ErpCustom.isServerAmerica() || ErpCustom.isServerEuropeOrYL()) {
                DeviceInfo device = FList.getInstance().getDeviceInfoById(did);
                if (device != null) {
                    Log.e("509", "checkCloud:" + device.cloudStorageSupport + "  " + (device.getStatus() != 8));
                    // For a known device in those regions, all four must hold: cloud support, a
                    // status other than 8, the isObs flag and the display-cloud flag.
                    return device.cloudStorageSupport && (device.getStatus() != 8)
                            &&
                            ObsServerApi.isObs && device.isDisplayCloud()
                            ;
                }
            }
            // Reached for other regions, or when the did is not in FList. The answer is then the
            // isObs flag alone.
            if (ObsServerApi.isObs) {
                return true;
            } else {
                return false;
            }
        }

    }

    public static boolean isSupport4G(DeviceInfo info) {
        if (info == null) {
            return false;
        }
        // The result equals is4GCard, and the isGuest call does not change it.
        boolean is4GCard = is4GCard(info);
        isGuest(info.attr3);
        return is4GCard;
    }

    public static boolean isTH() {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(MyApplication.app);
        // The country is read from the default preferences under the saved username plus
        // "_country". For example, user "bob" reads "bob_country". The current country is used
        // when that is empty, and only "TH" gives true.
        String username = pre.getString("username", "");
        String countryCode = pre.getString(username + "_country", "");
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = SharedPreferenceUtil.getCurCountry(MyApplication.app).getCountryCode();
        }
        if ("TH".equals(countryCode)) {
            return true;
        }
        return false;
    }

    public static boolean is4GCard(DeviceInfo info) {
        // A non-empty iccid or the is4gcard flag is enough to count as a card device.
        if (!TextUtils.isEmpty(info.iccid)) {
            return true;
        }

        if (info.is4gcard) {
            return true;
        }
        return false;
    }

    public static boolean isAiCapSupportTrack(AiCap aiCap) {
        return aiCap == null ? false : aiCap.smartDetect.objectTrack.support;
    }

    public static boolean isDevCapSupportTrack(DEV_CAP devCap) {
        // Either people-tracking capability counts as tracking support. A null capability gives
        // false.
        return devCap == null ? false : (devCap.PeopleTrack || devCap.AdvancePeopleTrack);
    }


    public static String getAccountAfterHideSome(String account) {
        if (account == null) {
            return null;
        }
        if (account.contains("@")) {
            String muchHide = account.split("@")[0];
            int muchHideLength = muchHide.length() / 2;
            StringBuilder builder = new StringBuilder();
            builder.append(muchHide.substring(0, muchHide.length() - muchHideLength));
            for (int i = 0; i < muchHideLength; i++) {
                builder.append("*");
            }
            // Only the text between the first and second '@' is put back as the domain.
            builder.append("@").append(account.split("@")[1]);
            return builder.toString();
        } else {
            // Any other value of 7 or more characters keeps the first three characters and the
            // rest from index 7, with "****" in between. For example, "13812345678" gives
            // "138****5678". Shorter values come back unchanged.
            if (account.length() >= 7) {
                StringBuilder builder = new StringBuilder();
                builder.append(account.substring(0, 3))
                        .append("****").append(account.substring(7, account.length()));
                return builder.toString();
            }
        }
        return account;
    }

    public static boolean isAlipayInstalled(Context context) {
        // The check is whether any installed activity resolves an ACTION_VIEW intent for this
        // alipays URI, judged through PackageManager.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    public static boolean isWeixinInstalled(Context context) {
        // ObsServerApi's own check is tried first. If it fails, the WeChat SDK is asked whether
        // the app is installed and whether its supported API level reaches the listed minimum.
        if (ObsServerApi.isWeixinAvilible(context)) {
            return true;
        } else {
            IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
            return iwxapi.isWXAppInstalled() && iwxapi.getWXAppSupportAPI() >= 570425345;
        }
    }

    public static String getUpdateUrl(boolean isCH) {
        if (isCH) {
            // One of four URL constants is picked from two switches: the region flag isCH and
            // whether ObsServerApi is in test mode.
            return ObsServerApi.isTest ? DeviceEditActivity.CHupdateUrl_CH_test : DeviceEditActivity.updateUrl_CH;
        } else {
            return ObsServerApi.isTest ? DeviceEditActivity.updateUrl_test : DeviceEditActivity.updateUrl;
        }
    }

    public static String getAudioAlarmVoiceType(Context context, String voiceType) {
        // Wire names match exactly and case-sensitively. A null or unknown voiceType falls through
        // to the generic custom label at the end.
        if ("alarm".equals(voiceType)) {
            return context.getString(R.string.audio_alarm);
        } else if ("dog".equals(voiceType)) {
            return context.getString(R.string.dev_audio_dog);
        } else if ("warning area".equals(voiceType)) {
            return context.getString(R.string.dev_audio_warning);
        } else if ("monitoring area".equals(voiceType)) {
            return context.getString(R.string.dev_audio_monitoring);
        } else if ("welcome".equals(voiceType)) {
            return context.getString(R.string.dev_audio_welcome);
        } else if ("Deep Water Warning".equals(voiceType)) {
            return context.getString(R.string.dev_audio_DeepWater);
        } else if ("Private territory".equals(voiceType)) {
            return context.getString(R.string.dev_audio_PrivateTerritory);
        } else if ("danger zone".equals(voiceType)) {
            return context.getString(R.string.dev_audio_DangerZone);
        } else if ("Valuable objects".equals(voiceType)) {
            return context.getString(R.string.dev_audio_ValuableObjects);
        } else if ("High Warning".equals(voiceType)) {
            return context.getString(R.string.dev_audio_HighWarning);
        } else if ("Private Parking".equals(voiceType)) {
            return context.getString(R.string.dev_audio_PrivateParking);
        } else if ("MindPersonalBelongings".equals(voiceType)) {
            return context.getString(R.string.MindPersonalBelongings);
        } else if ("CatchThief".equals(voiceType)) {
            return context.getString(R.string.CatchThief);
        } else if ("Help".equals(voiceType)) {
            return context.getString(R.string.Help);
        } else if ("ThankYou".equals(voiceType)) {
            return context.getString(R.string.ai_thanks);
        } else if ("hazardous waste".equals(voiceType)) {
            return context.getString(R.string.HazardousWaste);
        } else if ("residual waste".equals(voiceType)) {
            return context.getString(R.string.ResidualWaste);
        } else if ("household food waste".equals(voiceType)) {
            return context.getString(R.string.HouseholdFoodWaste);
        } else if ("recyclable waste".equals(voiceType)) {
            return context.getString(R.string.RecyclableWaste);
        } else if ("ClassificationAll".equals(voiceType)) {
            return context.getString(R.string.ClassificationAll);
        } else if ("classification".equals(voiceType)) {
            return context.getString(R.string.Classification);
        } else if ("OffDuty".equals(voiceType)) {
            // "OffDuty" and "YouHaveOffDuty" map to the same string resource.
            return context.getString(R.string.dev_audio_you_have_off_duty);
        } else if ("YouHaveOffDuty".equals(voiceType)) {
            return context.getString(R.string.dev_audio_you_have_off_duty);
        } else if ("FireAlarm".equals(voiceType)) {
            return context.getString(R.string.dev_audio_FireAlarm);
        } else if ("ElectricBike".equals(voiceType)) {
            return context.getString(R.string.electric_bike);
        } else if ("HasFaceMask".equals(voiceType)) {
            return context.getString(R.string.has_face_mask);
        } else if ("NoFaceMask".equals(voiceType)) {
            return context.getString(R.string.no_face_mask);
        } else if ("NotAllowPark".equals(voiceType)) {
            return context.getString(R.string.not_allow_park);
        } else if ("CarCustom".equals(voiceType)) {
            return context.getString(R.string.car_custom);
        } else if ("FireCustom".equals(voiceType)) {
            return context.getString(R.string.dev_audio_fire_custom);
        }
        return context.getString(R.string.dev_audio_custom);
    }

    public static void check4GCard(String iccid, Check4GCardCallback callback) {
        // Every outcome ends in exactly one callback, and external is the default. Only a parsed
        // reply with code 0 and non-null data can report an internal card. A parse failure, a
        // non-zero code or a failed request all report external. The callback may be null.
        TrafficStoreHttp.getIsInsideCard(iccid, new EasyCallBack() {
            @Override
            public void onSuccess(String response) {
                Check4GCardInfo cardInfo = EasyGson.fromJson(response, Check4GCardInfo.class);
                if (cardInfo != null && cardInfo.getCode() == 0 && cardInfo.getData() != null) {
                    if (cardInfo.getData().isIsExternalCard()) {
                        if (callback != null) {
                            callback.isIsExternalCard();
                        }
                    } else {
                        if (callback != null) {
                            callback.isIsInternalCard();
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.isIsExternalCard();
                    }
                }
            }

            @Override
            public boolean onFail(int errorCode, String message) {
                if (callback != null) {
                    callback.isIsExternalCard();
                }
                // The return value goes back to EasyCallBack, which decides what it means for its
                // own failure handling.
                return true;
            }
        });
    }

    public static void showExternalCardDialog(Context context, String title) {
        // Shows a title-only dialog with no content and no cancel button. Confirming simply
        // dismisses it.
        CustomTipsDialog dialog = new CustomTipsDialog(context);
        dialog.setTitle(title);
        dialog.setShowCancel(false);
        dialog.setShowContent(false);
        dialog.setListener(new CustomTipsDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomTipsDialog tipsDialog) {
                tipsDialog.dismiss();
            }
        });
        dialog.show();
    }


    public static boolean is503AIDevice(DeviceInfo deviceInfo) {
        // The board-type checks below all follow this pattern: false without CGI JSON, and false
        // when the JSON does not parse.
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
            return false;
        }

        int[] boardTypes = new int[]{
                0x50B5,
                0x50C1,
                0x50BD,
                0x50D8,
                0x50F3,
                0x50D1,
                0x50C0,
                0x6302,
                0x511C,
                0x6303,
                0x5116,
                0x5128,
                0x5141
        };
        try {
            JSONObject jsonObject = new JSONObject(deviceInfo.deviceInfoCGI);
            // optInt returns 0 when BoardType is missing or not numeric, and 0 is in none of the
            // lists, so such devices give false.
            int boardType = jsonObject.optInt("BoardType");
            for (int i = 0; i < boardTypes.length; i++) {
                if (boardType == boardTypes[i]) {
                    return true;
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }


    public static boolean isA6Device(DeviceInfo deviceInfo) {
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
            return false;
        }

        int[] boardTypes = new int[]{
                0x5116,
        };
        try {
            JSONObject jsonObject = new JSONObject(deviceInfo.deviceInfoCGI);
            // This single value also appears in the is503AIDevice list.
            int boardType = jsonObject.optInt("BoardType");
            for (int i = 0; i < boardTypes.length; i++) {
                if (boardType == boardTypes[i]) {
                    return true;
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    public static boolean isX26NDevice(DeviceInfo deviceInfo) {
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
            return false;
        }

        int[] boardTypes = new int[]{
                0x2025,
        };
        try {
            JSONObject jsonObject = new JSONObject(deviceInfo.deviceInfoCGI);
            // This value is also one of those listed in isXTLimitDevice.
            int boardType = jsonObject.optInt("BoardType");
            for (int i = 0; i < boardTypes.length; i++) {
                if (boardType == boardTypes[i]) {
                    return true;
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    public static boolean enableNewSleepTip(DEV_CAP devCap) {
        // True only when cached capabilities exist and advertise AccessTimeoutNotify. Each outcome
        // is logged under the tag "live_".
        if (devCap != null && devCap.AccessTimeoutNotify) {
            LogUtils.e("live_", "x25xT5XF5G5DeviceOnSleep true");
            return true;
        } else {
            LogUtils.e("live_", "x25xT5XF5G5DeviceOnSleep false");
            return false;
        }
    }

    public static boolean isXTLimitDevice(DeviceInfo deviceInfo) {
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
            return false;
        }

        // The three values include those of isX26NDevice, isXT5HDevice and isX27NDevice.
        int[] boardTypes = new int[]{
                0x2025,
                0x2026,//xt5h
                0x2027,
        };
        try {
            JSONObject jsonObject = new JSONObject(deviceInfo.deviceInfoCGI);
            int boardType = jsonObject.optInt("BoardType");
            for (int i = 0; i < boardTypes.length; i++) {
                if (boardType == boardTypes[i]) {
                    return true;
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    public static boolean enableLowpowerTrackZoom(DeviceInfo deviceInfo) {
        // True when any of five checks holds. The board-type checks run before the
        // capability-based AOV check, and evaluation stops at the first true.
        if (isX25HDevice(deviceInfo) || isXT5HDevice(deviceInfo) || isXS5HDevice(deviceInfo) || isXF5HDevice(deviceInfo) || isAOV(deviceInfo))
            return true;
        else
            return false;
    }

    public static boolean isXT5HDevice(DeviceInfo deviceInfo) {
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
            return false;
        }

        int[] boardTypes = new int[]{
                0x2026,//xt5h
        };
        try {
            JSONObject jsonObject = new JSONObject(deviceInfo.deviceInfoCGI);
            int boardType = jsonObject.optInt("BoardType");
            for (int i = 0; i < boardTypes.length; i++) {
                if (boardType == boardTypes[i]) {
                    return true;
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    public static boolean isXS5HDevice(DeviceInfo deviceInfo) {
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
            return false;
        }

        int[] boardTypes = new int[]{
                0x2029,//xs5h
        };
        try {
            JSONObject jsonObject = new JSONObject(deviceInfo.deviceInfoCGI);
            int boardType = jsonObject.optInt("BoardType");
            for (int i = 0; i < boardTypes.length; i++) {
                if (boardType == boardTypes[i]) {
                    return true;
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    public static boolean isXF5HDevice(DeviceInfo deviceInfo) {
        // A null device stops at isLowPower, so getChannelSize is only reached for a real object.
        return isLowPower(deviceInfo) && deviceInfo.getChannelSize() == 4;
    }

    public static boolean isW84(DeviceInfo deviceInfo) {
        return isModelName(deviceInfo, "W84");
    }

    public static boolean isG84(DeviceInfo deviceInfo) {
        return isModelName(deviceInfo, "G84");
    }

    // Matched by name like isZTEDevice: the model, else the deviceTypeName of deviceInfoCGI, contains name.
    private static boolean isModelName(DeviceInfo deviceInfo, String name) {
        if (deviceInfo == null) {
            return false;
        }
        // contains is case-sensitive, so for example "W84" matches "XW84-B" but not "xw84".
        if (!TextUtils.isEmpty(deviceInfo.getModel()) && deviceInfo.getModel().contains(name)) {
            return true;
        }
        DeviceInfoCGI gson = EasyGson.fromJson(deviceInfo.deviceInfoCGI, DeviceInfoCGI.class);
        return gson != null && !TextUtils.isEmpty(gson.deviceTypeName) && gson.deviceTypeName.contains(name);
    }

    public static boolean isX25HDevice(DeviceInfo deviceInfo) {
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
            return false;
        }

        int[] boardTypes = new int[]{
                0x202b,//x25H
        };
        try {
            JSONObject jsonObject = new JSONObject(deviceInfo.deviceInfoCGI);
            int boardType = jsonObject.optInt("BoardType");
            for (int i = 0; i < boardTypes.length; i++) {
                if (boardType == boardTypes[i]) {
                    return true;
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    public static boolean isX27NDevice(DeviceInfo deviceInfo) {
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
            return false;
        }

        int[] boardTypes = new int[]{
                0x2027,//x27N
        };
        try {
            JSONObject jsonObject = new JSONObject(deviceInfo.deviceInfoCGI);
            int boardType = jsonObject.optInt("BoardType");
            for (int i = 0; i < boardTypes.length; i++) {
                if (boardType == boardTypes[i]) {
                    return true;
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    public static boolean isX27NByCgi(String cgiXml) {
        try {
            String cgijson = ModelConverter.xmlToJson(cgiXml);
            // The CGI arrives as XML here and is converted first. Unlike the DeviceInfo-based
            // checks, bad JSON is rethrown as a RuntimeException instead of giving false.
            return (new JSONObject(cgijson).optInt("BoardType")) == 0x2027;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static void updateInfoWhenAdd(String did, String cgiXml) {
        // Uses the application context, so the server report below always runs.
        updateInfoWhenAdd(MyApplication.app, did, cgiXml);
    }

    public static void updateInfoWhenAdd(Context context, String did, String cgiXml) {
        // Defaults to reporting the CGI to the server.
        updateInfoWhenAdd(context, did, cgiXml, true);
    }

    public static void updateInfoWhenAdd(Context context, String did, String cgiXml, boolean report) {
        try {
            // An empty conversion result stops the update before anything is changed.
            String cgiJson = ModelConverter.xmlToJson(cgiXml);
            if (TextUtils.isEmpty(cgiJson)) {
                return;
            }
            DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
            // Only devices already in FList are updated. A did that is not yet listed loses this
            // CGI.
            if (deviceInfo != null) {
                JSONObject jsonObject = new JSONObject(cgiJson);
                int boardType = jsonObject.optInt("BoardType");
                // deviceType becomes "0x" plus the hex form of BoardType passed through
                // StringParseUtils.toUpperCase. For example, BoardType 0x2027 gives "0x2027", and
                // a missing BoardType gives "0x0". isAIOTDeviceNewUiPlayback and
                // isAIOTDeviceNewUiPreview compare against this value.
                deviceInfo.deviceType = "0x" + StringParseUtils.toUpperCase(Integer.toHexString(boardType), 0, Integer.toHexString(boardType).length());
                // The CGI JSON is sent Base64-encoded as the attr5 field "deviceInfoCGI", and only
                // when report is true.
                if (context != null && report)
                    ErpServerApi.addAttr5New(context, did, "deviceInfoCGI", Base64Util.encode(cgiJson.getBytes()));
                // The CGI is stored last. An exception after deviceType is assigned, such as one
                // from the report call, leaves the new deviceType but the old deviceInfoCGI,
                // because the catch below swallows everything.
                deviceInfo.deviceInfoCGI = cgiJson;
            }
        } catch (Exception e) {
        }
    }

    public static void reportCgiInfo(Context context, String did) {
        if (context != null) {
            DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
            if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
                // Re-sends the CGI already stored on the device in the same Base64 attr5 form that
                // updateInfoWhenAdd uses.
                ErpServerApi.addAttr5New(context, did, "deviceInfoCGI", Base64Util.encode(deviceInfo.deviceInfoCGI.getBytes()));
            }
        }
    }

    public static boolean isRuisionMode(String cgiXml) {
        try {
            String cgijson = ModelConverter.xmlToJson(cgiXml);
            // A missing WakeUpServerType reads as 0, which gives false. Malformed JSON throws as
            // in isX27NByCgi.
            int optInt = new JSONObject(cgijson).optInt("WakeUpServerType");
            return 2 == optInt;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean isOldNVR(DeviceInfo deviceInfo) {
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(deviceInfo.deviceInfoCGI);
            int boardType = jsonObject.optInt("BoardType");
            // This is an inclusive range rather than a list. For example, both 0x1034 and 0x1054
            // match, and 0x1055 does not.
            if (boardType >= 0x1034 && boardType <= 0x1054) {
                return true;
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    public static boolean isR5SWDevice(DeviceInfo deviceInfo) {
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
            return false;
        }

        // Both values are also in the is503AIDevice list.
        int[] boardTypes = new int[]{
                0x5128,
                0x5141,
        };
        try {
            JSONObject jsonObject = new JSONObject(deviceInfo.deviceInfoCGI);
            int boardType = jsonObject.optInt("BoardType");
            for (int i = 0; i < boardTypes.length; i++) {
                if (boardType == boardTypes[i]) {
                    return true;
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    public static boolean isT4SDevice(DeviceInfo deviceInfo) {
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
            return false;
        }

        int[] boardTypes = new int[]{
                0x5141,
        };
        // The single value is the second entry of isR5SWDevice.
        try {
            JSONObject jsonObject = new JSONObject(deviceInfo.deviceInfoCGI);
            int boardType = jsonObject.optInt("BoardType");
            for (int i = 0; i < boardTypes.length; i++) {
                if (boardType == boardTypes[i]) {
                    return true;
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    public static boolean isT5AIDevice(DeviceInfo deviceInfo) {
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
            return false;
        }

        int[] boardTypes = new int[]{
                0x50FA,
        };
        try {
            JSONObject jsonObject = new JSONObject(deviceInfo.deviceInfoCGI);
            int boardType = jsonObject.optInt("BoardType");
            for (int i = 0; i < boardTypes.length; i++) {
                if (boardType == boardTypes[i]) {
                    return true;
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    public static boolean ipcShowObjectTracking(DeviceInfo deviceInfo, AiCap aiCap) {
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.deviceInfoCGI) || aiCap == null || aiCap.smartDetect == null || aiCap.smartDetect.objectTrack == null) {
            return false;
        }

        // Only boards in getAxBoardTypes can show tracking, and for them the AiCap object-track
        // flag decides. Any other board gives false.
        int[] boardTypes = getAxBoardTypes();
        try {
            JSONObject jsonObject = new JSONObject(deviceInfo.deviceInfoCGI);
            int boardType = jsonObject.optInt("BoardType");
            for (int bt : boardTypes) {
                if (boardType == bt) {
                    return aiCap.smartDetect.objectTrack.support;
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    public static boolean ipcShowCarDetect(DeviceInfo deviceInfo, DEV_CAP deviceCap) {
        // The default here is true. A missing CGI, missing capabilities, bad JSON or a board
        // outside the list all allow car detection.
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
            return true;
        }
        if (deviceCap == null) {
            return true;
        }
        int[] boardTypes = getAxBoardTypes();
        try {
            JSONObject jsonObject = new JSONObject(deviceInfo.deviceInfoCGI);
            // The integer value of the BoardId key is compared here, not BoardType as in the other
            // checks. Only for a listed board does the CarDetect capability decide.
            int boardType = jsonObject.optInt("BoardId");
            for (int bt : boardTypes) {
                if (boardType == bt) {
                    return deviceCap.CarDetect;
                }
            }
        } catch (JSONException e) {
            return true;
        }
        return true;
    }

    public static boolean checkBoardType(DeviceInfo deviceInfo, DEV_CAP deviceCap) {
        // Without CGI or capabilities the answer is true. Once both exist, only a BoardId in
        // getAxBoardTypes gives true, and bad JSON gives false.
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
            return true;
        }
        if (deviceCap == null) {
            return true;
        }
        int[] boardTypes = getAxBoardTypes();
        try {
            JSONObject jsonObject = new JSONObject(deviceInfo.deviceInfoCGI);
            int boardType = jsonObject.optInt("BoardId");
            for (int bt : boardTypes) {
                if (boardType == bt) {
                    return true;
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    private static int[] getAxBoardTypes() {
        // A new array is returned on each call, so no caller can change the list another caller
        // sees.
        return new int[]{
                0x511C,
                0x6303,
                0x5116,
                0x6302,
        };
    }

    public static boolean isAlgorithmDevice(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return false;
        }
        if ("true".equals(deviceInfo.algorithmWarehouse) && !TextUtils.isEmpty(deviceInfo.deviceType) && !TextUtils.isEmpty(deviceInfo.chipID)) {
            // Shared devices are allowed only when the current user is the host, that is attr3
            // equal to "0".
            if (deviceInfo.isDeviceShared) {
                return isHost(deviceInfo.getAttr3());
            } else {
                return true;
            }
        }
        return false;
    }

    public static boolean isTransparent(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return false;
        }
        // As a side effect, the cached AiCap value is copied into deviceInfo.transparent. After
        // that, even direct reads of the field see it. With no cached value, the previously stored
        // flag is returned.
        AiCap aiCap = DeviceCapManager.INSTANCE.getAiCapFromCache(deviceInfo.did);
        if (aiCap != null && aiCap.algorithmWarehouse != null) {
            deviceInfo.transparent = aiCap.algorithmWarehouse.transparent;
        }
        return deviceInfo.transparent;
    }

    public static boolean isZTEDevice(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return false;
        }

        // Unlike isModelName, this is a prefix test: the model or the CGI deviceTypeName must
        // start with "ZTE".
        if (!TextUtils.isEmpty(deviceInfo.getModel()) && deviceInfo.getModel().startsWith("ZTE")) {
            return true;
        }

        DeviceInfoCGI gson = EasyGson.fromJson(deviceInfo.deviceInfoCGI, DeviceInfoCGI.class);
        if (gson != null && !TextUtils.isEmpty(gson.deviceTypeName) && gson.deviceTypeName.startsWith("ZTE")) {
            return true;
        }
        return false;
    }

    //非AD设备
    public static boolean isNotADDevice(DeviceInfo deviceInfo) {
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
            return false;
        }

        // The rules come from AdUtils as a JSON array of objects, each with dealerId and boardIds.
        // An empty config means no device is exempt.
        String config = AdUtils.INSTANCE.getCloseAdvert();
        if (TextUtils.isEmpty(config)) {
            return false;
        }

        try {
            JSONObject infoJson = new JSONObject(deviceInfo.deviceInfoCGI);
            String boardId = infoJson.optString("BoardId");
            JSONArray configRoot = new JSONArray(config);
            // The device's dealerId is compared as text, so a numeric 123 matches the config value
            // "123".
            String dealerId = String.valueOf(deviceInfo.dealerId);

            for (int i = 0; i < configRoot.length(); i++) {
                JSONObject itemObj = configRoot.optJSONObject(i);
                if (itemObj != null) {
                    String id = itemObj.optString("dealerId");
                    // The first pass looks for any entry for "ALL" (in any case) or this dealer
                    // that has no boardIds, or an empty list. Such an entry exempts every board.
                    if ("ALL".equalsIgnoreCase(id) || dealerId.equals(id)) {
                        JSONArray boardIds = itemObj.optJSONArray("boardIds");
                        if (boardIds == null || boardIds.length() == 0) {
                            return true;
                        }
                    }
                }
            }

            // The second pass matches the device's BoardId against each listed id, ignoring case.
            // For example, the entry {"dealerId":"ALL","boardIds":["211D"]} covers BoardId "211d".
            for (int i = 0; i < configRoot.length(); i++) {
                JSONObject itemObj = configRoot.optJSONObject(i);
                if (itemObj != null) {
                    String id = itemObj.optString("dealerId");
                    if ("ALL".equalsIgnoreCase(id) || dealerId.equals(id)) {
                        JSONArray boardIds = itemObj.optJSONArray("boardIds");
                        if (boardIds != null) {
                            for (int j = 0; j < boardIds.length(); j++) {
                                String item = boardIds.optString(j);
                                if (boardId.equalsIgnoreCase(item)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    public static boolean isShowSdTipsDevice(DeviceInfo deviceInfo) {
        // NVRs pass before any CGI check, so an NVR without CGI still gets the tips.
        if (isNVR(deviceInfo)) {
            return true;
        }

        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
            return false;
        }

        String[] boardIds = new String[]{
                "20F1",
                "211D",
                "2136",
                "211F",
                "2131",
                "2132",
                "2141",
                "2142",
                "2144",
                "213F",
        };

        try {
            JSONObject obj = new JSONObject(deviceInfo.deviceInfoCGI);
            // BoardId is compared as a string, exactly and case-sensitively, so "211d" would not
            // match "211D".
            String boardId = obj.optString("BoardId");
            for (int i = 0; i < boardIds.length; i++) {
                if (boardId.equals(boardIds[i])) {
                    return true;
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    public static boolean isShowRecordImageDevice(DeviceInfo deviceInfo) {
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
            return false;
        }

        // The same ids as isShowSdTipsDevice, but without the NVR shortcut.
        String[] boardIds = new String[]{
                "20F1",
                "211D",
                "2136",
                "211F",
                "2131",
                "2132",
                "2141",
                "2142",
                "2144",
                "213F",
        };

        try {
            JSONObject obj = new JSONObject(deviceInfo.deviceInfoCGI);
            String boardId = obj.optString("BoardId");
            for (int i = 0; i < boardIds.length; i++) {
                if (boardId.equals(boardIds[i])) {
                    return true;
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    public static boolean isAOV(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return false;
        }

        DEV_CAP deviceCap = DeviceCapManager.INSTANCE.getDeviceCapFromCache(deviceInfo.getDid());
        // Either the stored flag or the cached capability marks the device as AOV.
        return deviceInfo.isAOV || (deviceCap != null && deviceCap.AOV);
    }

    public static boolean isShowPtzByBoardType(DeviceInfo deviceInfo) {
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
            return false;
        }

        int[] boardTypes = new int[]{
                0x50AC,
        };

        try {
            JSONObject obj = new JSONObject(deviceInfo.deviceInfoCGI);
            int boardType = obj.optInt("BoardType");
            for (int i = 0; i < boardTypes.length; i++) {
                if (boardType == boardTypes[i]) {
                    return true;
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    public static boolean is4gNetCard(String netCardType) {
        if (TextUtils.isEmpty(netCardType)) {
            return false;
        }
        // Only the exact, case-sensitive texts "3G", "4G" and "5G" count.
        return "3G".equals(netCardType) || "4G".equals(netCardType) || "5G".equals(netCardType);
    }

    public static boolean isCCTV4gPlay(DeviceInfo deviceInfo) {
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
            return false;
        }

        try {
            JSONObject obj = new JSONObject(deviceInfo.deviceInfoCGI);
            String boardId = obj.optString("BoardId");
            // The region decides which list is searched: the ObsServerApi list for America, Europe
            // and YL, and the SimBindManager list elsewhere.
            if (ErpCustom.isServerAmerica() || ErpCustom.isServerEuropeOrYL()) {
                if (ObsServerApi.AEcctv4gPlayList != null && ObsServerApi.AEcctv4gPlayList.size() > 0) {

                    for (int i = 0; i < ObsServerApi.AEcctv4gPlayList.size(); i++) {
                        // The first two characters of each entry are dropped before a
                        // case-insensitive compare. For example, the entry "0x211D" matches
                        // BoardId "211d". An entry shorter than two characters throws, and the
                        // broad catch below then ends the scan with false.
                        if (boardId.equalsIgnoreCase(ObsServerApi.AEcctv4gPlayList.get(i).substring(2))) {
                            return true;
                        }
                    }
                }
            } else {
                if (SimBindManager.INSTANCE.cctv4gPlayList != null && SimBindManager.INSTANCE.cctv4gPlayList.size() > 0) {
                    for (int i = 0; i < SimBindManager.INSTANCE.cctv4gPlayList.size(); i++) {
                        if (boardId.equalsIgnoreCase(SimBindManager.INSTANCE.cctv4gPlayList.get(i).substring(2))) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static boolean hasPlaybackRight(String attr2) {
        if (TextUtils.isEmpty(attr2)) {
            return false;
        }
        // attr2 is a comma-separated list of right codes, and only the exact token "2" grants
        // playback. For example, "1,2,6" gives true, but "1, 2" does not, because the token is "
        // 2".
        String[] rights = attr2.split(",");
        for (int i = 0; i < rights.length; i++) {
            if (rights[i].equalsIgnoreCase("2")) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasPushRight(String attr2) {
        if (TextUtils.isEmpty(attr2)) {
            return false;
        }
        // Same token test as hasPlaybackRight, looking for "6". For example, "1,2,6" gives true.
        String[] rights = attr2.split(",");
        for (int i = 0; i < rights.length; i++) {
            if (rights[i].equalsIgnoreCase("6")) {
                return true;
            }
        }
        return false;
    }


    public static boolean hasSettingsRight(String attr2) {
        if (TextUtils.isEmpty(attr2)) {
            return false;
        }
        // Same token test, looking for "7". For example, "1,2,6" gives false.
        String[] rights = attr2.split(",");
        for (int i = 0; i < rights.length; i++) {
            if (rights[i].equalsIgnoreCase("7")) {
                return true;
            }
        }
        return false;
    }

    public static String getIccidOrImei(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return "";
        }

        // iccidFirst overrides everything. Otherwise, outside the China server, an IMEI-mode or
        // cloud-card-capable device shows its IMEI. Every other case shows the iccid.
        if (deviceInfo != null && deviceInfo.iccidFirst) {
            return deviceInfo.iccid;
        } else if ((isImeiDevice(deviceInfo) || deviceInfo.CloudCardSupport) && !ErpCustom.isServerChina()) {
            //imei优先置顶
            return deviceInfo.imei;
        } else {
            return deviceInfo.iccid;
        }
    }

    public static boolean isImeiDevice(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return false;
        }
        // IMEI mode means cardworkmode is exactly "CloudCardMode".
        return "CloudCardMode".equals(deviceInfo.cardworkmode);
    }

    public static boolean isCloudCard(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return false;
        }
        // Stricter than isImeiDevice: the CloudCardSupport flag is needed as well.
        return deviceInfo.CloudCardSupport && "CloudCardMode".equals(deviceInfo.cardworkmode);
    }

    public static boolean isMultiSubSupport(DeviceInfo deviceInfo) {
        // Only NVRs with the per-channel subscription flag qualify.
        return isNVR(deviceInfo) && deviceInfo.SubscribeByChannel;
    }

    public static void parseDisplayCloud(OBS_DISPLAY obs_display) {
        if (obs_display == null || obs_display.getData() == null || obs_display.getData().getEntries() == null) {
            return;
        }

        List<OBS_DISPLAY.DataBean.EntriesBean> entryList = obs_display.getData().getEntries();
        // Each entry sets the display-cloud flag on the matching FList device, and dids that are
        // not in FList are skipped. The cloud-support checks above read this flag.
        for (OBS_DISPLAY.DataBean.EntriesBean entry : entryList) {
            String did = entry.getDid();
            DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
            if (deviceInfo != null) {
                deviceInfo.setDisplayCloud(entry.isValue());
            }
        }
    }

    public static boolean enableBuyCloudInPlayback(DeviceInfo deviceInfo) {
        if (ErpCustom.isServerChina()) {
            // On the China server, the host can always buy, and a guest can buy with playback
            // right. For example, attr3 "2" with attr2 "1,2" gives true.
            if (isHost(deviceInfo.getAttr3())
                    || isGuest(deviceInfo.getAttr3()) && hasPlaybackRight(deviceInfo.getAttr2())
            ) {
                return true;
            }
        } else {
            // Elsewhere, a guest also needs isGuestShowCloudBuy to pass. Either role is then
            // refused when the device has an iccid and is a cloud card.
            if ((isHost(deviceInfo.getAttr3()) || (isGuestShowCloudBuy(deviceInfo) && isGuest(deviceInfo.getAttr3()) && hasPlaybackRight(deviceInfo.getAttr2())))
                    && (TextUtils.isEmpty(deviceInfo.iccid) || !isCloudCard(deviceInfo))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isShowCloudBuyPort2(DeviceInfo deviceInfo) {
        if (ErpCustom.isServerChina() || ErpCustom.isServerSgp()) {
            // Because && binds tighter than ||, a guest with playback right passes on the China
            // server, while on the Singapore server the guest also needs isGuestShowCloudBuy. Both
            // regions then need isObs, a non-link did, a cloud page that is not hidden, and a
            // status other than 8.
            return getSupportCloud(deviceInfo)
                    && (isHost(deviceInfo.getAttr3()) || (!ErpCustom.isServerChina() && isGuestShowCloudBuy(deviceInfo) || ErpCustom.isServerChina()) && isGuest(deviceInfo.getAttr3()) && hasPlaybackRight(deviceInfo.getAttr2()))
                    && ObsServerApi.isObs && !LinkDeviceType.isLinkUid(deviceInfo.getDid())
                    && !HideCloudStorage.isHide(deviceInfo.getDid())
                    && deviceInfo.getStatus() != 8;
        } else if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
            // In Europe, YL and America, link dids skip the cloud-support test. The region's store
            // host must be set, and guests need the country check plus playback right.
            return (LinkDeviceType.isLinkUid(deviceInfo.getDid()) || getSupportCloud(deviceInfo))
                    && (isHost(deviceInfo.getAttr3()) || isGuestShowCloudBuy(deviceInfo) && isGuest(deviceInfo.getAttr3()) && hasPlaybackRight(deviceInfo.getAttr2()))
                    && !TextUtils.isEmpty(ObsServerApi.OBS_DEVICE_EU_AM_HOST_STORE)
                    && !HideCloudStorage.isHide(deviceInfo.getDid())
                    && deviceInfo.getStatus() != 8;
        } else {
            // Any other region never shows the purchase entry.
            return false;
        }
    }

    public static boolean isShowCloudBuyPort(DeviceInfo deviceInfo) {
        // Adds the card rule outside China: an iccid device that is also a cloud card is excluded.
        return isShowCloudBuyPort2(deviceInfo) && (ErpCustom.isServerChina() || (TextUtils.isEmpty(deviceInfo.iccid) || !isCloudCard(deviceInfo)));
    }

    public static boolean isGuestShowCloudBuy(DeviceInfo deviceInfo) {
        // An ObsServerApi.shouldCheckCountry of "0" turns the country check off. Otherwise, the
        // device's country code must equal the app's current country.
        return "0".equals(ObsServerApi.shouldCheckCountry) || (deviceInfo.countryCode.equals(CountryUtils.getCountry(MyApplication.app)));
    }

    private static boolean isShowCloudPlayPort(DeviceInfo deviceInfo, String did, int status) {
        if (ErpCustom.isServerChina() || ErpCustom.isServerSgp()) {
            // On the China server, a guest with playback right may play. On the Singapore server,
            // only the host may.
            return getSupportCloud(deviceInfo)
                    && (isHost(deviceInfo.getAttr3()) || (ErpCustom.isServerChina()) && isGuest(deviceInfo.getAttr3()) && hasPlaybackRight(deviceInfo.getAttr2()))
                    && ObsServerApi.isObs && !LinkDeviceType.isLinkUid(did)
                    && !HideCloudStorage.isHide(deviceInfo.did)
                    && status != 8;
        } else if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
            // In Europe, YL and America, only the host passes. The first clause requires
            // getSupportCloud only for link dids.
            return (!LinkDeviceType.isLinkUid(did) || getSupportCloud(deviceInfo))
                    && isHost(deviceInfo.getAttr3())
                    && !TextUtils.isEmpty(ObsServerApi.OBS_DEVICE_EU_AM_HOST_STORE)
                    && !HideCloudStorage.isHide(deviceInfo.did)
                    && status != 8;
        } else {
            return false;
        }
    }

    public static boolean isP6SMessage(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return false;
        }

        // The device flag alone is not enough: ObsServerApi must also have a sale URL.
        return "true".equalsIgnoreCase(deviceInfo.P6SMessageV2) && !TextUtils.isEmpty(ObsServerApi.messageSaleUrl);
    }

    public static boolean isP6SMessageAI(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return false;
        }

        // Adds the requirement that ObsServerApi.messageAi equals 1.
        return "true".equalsIgnoreCase(deviceInfo.P6SMessageV2) && !TextUtils.isEmpty(ObsServerApi.messageSaleUrl) && ObsServerApi.messageAi == 1;
    }

    public static boolean isObsMessage() {
        // Both the H5 and the sale message URLs must be set.
        return !TextUtils.isEmpty(ObsServerApi.messageH5Url) && !TextUtils.isEmpty(ObsServerApi.messageSaleUrl);
    }

    public static boolean isPlaybackObsMessage(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            // Devices that are not shared pass on the flags alone. Shared ones need the host role
            // or push right, code "6" in attr2.
            return isObsMessage()
                    && "true".equalsIgnoreCase(deviceInfo.P6SMessageV2)
                    && (!deviceInfo.isDeviceShared
                    || (deviceInfo.isDeviceShared && (isHost(deviceInfo.getAttr3()) || hasPushRight(deviceInfo.getAttr2()))));
        }
        return false;
    }

    public static boolean isObsMessageDev(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            // A null device gives true here, unlike the other checks in this class.
            return true;
        }
        // Guests need push right plus either the China server or a passing country check.
        return isObsMessage() &&
                "true".equalsIgnoreCase(deviceInfo.P6SMessageV2) &&
                (isHost(deviceInfo.getAttr3()) ||
                        ((ErpCustom.isServerChina() || isGuestShowCloudBuy(deviceInfo)) && isGuest(deviceInfo.getAttr3()) && hasPushRight(deviceInfo.getAttr2())));
    }

    public static boolean isAIOTDeviceNewUiPlayback(DeviceInfo deviceInfo) {
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
            return false;
        }

        // The isNewAiotUi preference defaults to true, so only an explicit false turns this check
        // off.
        boolean isNewUi = SharedPreferenceUtil.getBoolean(MyApplication.app, "isNewAiotUi", true);
        if (!isNewUi) {
            return false;
        }

        String json = SharedPreferenceUtil.getString(MyApplication.app, "OBS_CFG1");
        // Gson returns null for a missing string, which gives false here.
        OBS_PREFIX OBS_CFG_OTHER = new Gson().fromJson(json, OBS_PREFIX.class);
        if (OBS_CFG_OTHER == null) {
            return false;
        }

        List<OBS_PREFIX.DataBean> objects = OBS_CFG_OTHER.getData();
        for (OBS_PREFIX.DataBean object : objects) {
            // A config entry qualifies when its playBack is 2 and its deviceType equals the
            // device's deviceType, ignoring case. For example, an entry "0x2027" matches the
            // deviceType that updateInfoWhenAdd derives from BoardType 0x2027.
            if (2 == object.getPlayBack()) {
                if (object.getDeviceType().equalsIgnoreCase(deviceInfo.deviceType)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isAIOTDeviceNewUiPreview(DeviceInfo deviceInfo) {
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
            return false;
        }

        boolean isNewUi = SharedPreferenceUtil.getBoolean(MyApplication.app, "isNewAiotUi", true);
        if (!isNewUi) {
            return false;
        }

        String json = SharedPreferenceUtil.getString(MyApplication.app, "OBS_CFG1");
        OBS_PREFIX OBS_CFG_OTHER = new Gson().fromJson(json, OBS_PREFIX.class);
        // Unlike the playback variant, a null data list is also checked here.
        if (OBS_CFG_OTHER == null || OBS_CFG_OTHER.getData() == null) {
            return false;
        }

        List<OBS_PREFIX.DataBean> objects = OBS_CFG_OTHER.getData();
        for (OBS_PREFIX.DataBean object : objects) {
            // Same match as the playback check, but on the previewView field.
            if (2 == object.getPreviewView()) {
                if (object.getDeviceType().equalsIgnoreCase(deviceInfo.deviceType)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean enableGetCapture(String did) {
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        // Capture is allowed only for a stored single-channel device.
        return deviceInfo != null && deviceInfo.getChannelSize() == 1;
    }

    public static String getDeviceNetType(DeviceInfo deviceInfo) {
//        有线	1    wifi	2   有线+wifi	3	4g	4	有线+4g	5
        if (deviceInfo != null) {
            // A card device reports 4G whatever its v3NetType is. An unknown code or a null device
            // falls through to the last label.
            if (is4GCard(deviceInfo)) {
                return "4G";
            } else if (deviceInfo.v3NetType == 1) {
                return "有线";
            } else if (deviceInfo.v3NetType == 2) {
                return "WIFI";
            } else if (deviceInfo.v3NetType == 3) {
                return "有线+WIFI";
            } else if (deviceInfo.v3NetType == 4) {
                return "4G";
            } else if (deviceInfo.v3NetType == 5) {
                return "有线+4G";
            }
        }
        return "其他";
    }

    public static boolean isShowNvrSpeed(DeviceInfo deviceInfo) {
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
            return false;
        }

        // Only boards in this list show NVR speed. Most fall in the isOldNVR range, but 0x105B,
        // 0x1057 and 0x1058 lie above it.
        int[] boardTypes = new int[]{
                0x1047,
                0x1038,
                0x104F,
                0x103A,
                0x103B,
                0x103C,
                0x1034,
                0x1035,
                0x104A,
                0x1050,
                0x1051,
                0x1052,
                0x1053,
                0x1054,
                0x105B,
                0x1057,
                0x1058
        };

        try {
            JSONObject obj = new JSONObject(deviceInfo.deviceInfoCGI);
            int boardType = obj.optInt("BoardType");
            for (int i = 0; i < boardTypes.length; i++) {
                if (boardType == boardTypes[i]) {
                    return true;
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    public static boolean isSupportNewCloudMessagePage(DeviceInfo deviceInfo) {
        // Once isP6SMessage is true, the last clause reduces to ObsServerApi.messageAi == 1. So
        // non-NVR, non-HVR devices with the P6S message flag qualify only when AI messages are on.
        return !isHVR(deviceInfo) && !isNVR(deviceInfo) && isP6SMessage(deviceInfo) && (!isP6SMessage(deviceInfo) || ObsServerApi.messageAi == 1);
    }

    public static boolean hasCloudAiDevice() {
        // Scans the whole FList, and any single device that passes isP6SMessage is enough.
        List<DeviceInfo> list = FList.getInstance().list();
        if (list == null) {
            return false;
        }
        for (DeviceInfo device : list) {
            if (DeviceUtils.isP6SMessage(device)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOnline(int status, int customStatus) {
        // Either status field equal to 1 counts as online.
        return (status == 1 || customStatus == 1);
    }

    public static boolean isQualitySDNVR(int quality) {
        // Codes 0 to 3 all count as SD for an NVR.
        return quality == 3
                || quality == 1
                || quality == 2
                || quality == 0;
    }

    public static boolean isQualityLD(int quality) {
        // Codes 4, 5 and 0 count as LD, so code 0 is both LD here and SD in isQualitySDNVR.
        return quality == 5
                || quality == 4
                || quality == 0;
    }

    public static boolean isQualitySD(int quality) {
        // Unlike the NVR variant, code 0 is not SD here.
        return quality == 3
                || quality == 1
                || quality == 2;
    }

    public static boolean isQualityHD(int quality) {
        // Only code 6 is HD.
        return quality == 6;
    }

    public static boolean isQualityAuto(int quality) {
        // True only for code 6.
        return quality == 6;
    }
}
