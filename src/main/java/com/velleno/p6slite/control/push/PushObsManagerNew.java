/*
 * Decides, for each device behind a push notification, whether that event's recording plays from
 * cloud storage or from the device's SD card, and reports the outcome through an
 * ObsInitCallbackNew. The constructor collects device info for the given ids, and init seeds
 * per-device flags and starts asynchronous lookups: cloud device id, purchase and expiry status,
 * and SD card presence. Each lookup writes its result into one of the shared maps when it returns.
 * playRecord, playSDRecord and isSDCardPlayback later read those maps to pick cloud or SD playback
 * or a message view. init must run first, because the later calls unbox the Boolean flags that
 * init seeds for each device.
 */
package com.velleno.p6slite.control.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.welteren.gcd10000.core.DevRetCallback;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.PushImgActivityNew;
import com.velleno.p6slite.cmd.disk.CmdDisk;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.interfaces.obs.ObsBuyCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsDeviceIdCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsDueCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsInitCallbackNew;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.interfaces.SdcardCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.linkwill.model.GetNewDeviceIDBean;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.model.obsreturn.OBS_CHANNEL_STATUS;
import com.velleno.p6slite.model.xmlconfig.DISK;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ObsJsonParser;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PushObsManagerNew {
    /**
     * SD card states stored in mSdcardStatusMap; a device with no entry has no SD answer yet, and
     * only HAS_SDCARD counts as a card being present.
     */
    public static final int SDCARD_NOT_INIT = 0;
    public static final int HAS_SDCARD = 1;
    public static final int NO_SDCARD = -1;


    /**
     * Set by init and used by every result path to start playback or show a prompt or message
     * view.
     */
    protected ObsInitCallbackNew mCallback;

    private PushImgActivityNew activity;
    private List<String> mDidList = new ArrayList<>();
    /**
     * Keyed by device id and holding only ids that FList resolves, so the other maps and lookups
     * cover just these devices.
     */
    public HashMap<String, DeviceInfo> mDeviceInfoMap = new HashMap<>();
    private HashMap<String, Integer> mSdcardStatusMap = new HashMap<>();
    /**
     * Set true when the purchase query returns 1008 or the channel query reports code 2422 or
     * 2423; stays false otherwise.
     */
    private HashMap<String, Boolean> obsNotBuyMap = new HashMap<>();
    private HashMap<String, Boolean> mRecordStatusMap = new HashMap<>();
    private HashMap<String, Boolean> mDueStatusMap = new HashMap<>();
    /**
     * Cloud storage device id per device; an empty or missing entry keeps playback on the SD path
     * and makes showOpenObs's second argument true.
     */
    private HashMap<String, String> mDeviceIdMap = new HashMap<>();

    private long mUserId;
    protected int mChannel;
    private CmdManager mCmdManager;
    protected Handler mCmdHandler;

    public PushObsManagerNew(PushImgActivityNew activity, long userId, List<String> didList, int channel, CmdManager cmdManager,
            Handler cmdHandler) {
        this.activity = activity;
        mUserId = userId;
        mDidList = didList;
        mChannel = channel;
        mCmdManager = cmdManager;
        mCmdHandler = cmdHandler;

        // Ids that FList cannot resolve are dropped here, so init never queries them.
        if (didList != null) {
            for (String did : didList) {
                DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
                if (deviceInfo != null) {
                    mDeviceInfoMap.put(did, deviceInfo);
                }
            }
        }
    }


    public void init(ObsInitCallbackNew callback) {
        // A null callback returns at once, leaving mCallback and all flags as they were.
        if (callback == null) return;

        mCallback = callback;

        if (mDeviceInfoMap == null || mDeviceInfoMap.isEmpty()) {
            return;
        }

        Set<String> set = mDeviceInfoMap.keySet();
        for (String did : set) {
            DeviceInfo deviceInfo = mDeviceInfoMap.get(did);
            // Flags start false so that, until an asynchronous answer arrives, playRecord chooses
            // SD playback and unboxing them cannot meet null.
            obsNotBuyMap.put(did, false);
            mRecordStatusMap.put(did, false);
            mDueStatusMap.put(did, false);
            if (deviceInfo != null) {
                initSingleDevice(did, deviceInfo);
                // Only devices with status 1 get an SD query; playSDRecord treats any other status
                // as offline.
                if (deviceInfo.getStatus() == 1) {
                    initSdcardInfo(did, deviceInfo);
                }
            }

        }
    }

    /**
     * Runs only when the device shows the cloud buy port. For servers outside the Europe/YL and
     * America regions it chains getDeviceId, then getBuyInfo, then getDueInfo; otherwise
     * getDevIdByEuropeMac, then queryEquDevice. A device id already in DeviceInfo skips the lookup
     * step.
     */
    private void initSingleDevice(String did, DeviceInfo deviceInfo) {
        if (DeviceUtils.isShowCloudBuyPort2(deviceInfo)) {
            if (TextUtils.isEmpty(deviceInfo.deviceId)) {
                if (!ErpCustom.isServerEuropeOrYL() && !ErpCustom.isServerAmerica()) {
                    getDeviceId(mUserId, did, deviceInfo.mac);
                } else {
                    getDevIdByEuropeMac(MyApplication.app, did, deviceInfo.mac);
                }
            } else {
                mDeviceIdMap.put(did, deviceInfo.deviceId);

                if (!ErpCustom.isServerEuropeOrYL() && !ErpCustom.isServerAmerica()) {
                    getBuyInfo(mUserId, deviceInfo.deviceId, mChannel, did);
                } else {
                    queryEquDevice(MyApplication.app, deviceInfo.deviceId, did);
                }
            }
        }
    }

    public void initSdcardInfo(String did, DeviceInfo deviceInfo) {
        // Cloud devices get an SD query only when cloudDeviceTFStatus is set; every other device
        // always gets one.
        if (deviceInfo.isCloudDevice()) {
            if (!deviceInfo.isCloudDevice() || !deviceInfo.cloudDeviceTFStatus) {
                return;
            }
        }
        getSdcardInfo(did);
    }

    protected void getDeviceId(long userId, final String did, String mac) {
        ObsApi.getDeviceId(userId, did, mac, new ObsDeviceIdCallback() {
            @Override
            public void onResult(String deviceId) {
                mDeviceIdMap.put(did, deviceId);
                // The returned id goes straight into the purchase query, which then decides
                // whether the expiry query runs.
                getBuyInfo(userId, deviceId, mChannel, did);
            }
        });
    }

    public void getDevIdByEuropeMac(final Context context, final String did, String mac) {
        // With no server address configured the lookup is skipped, so the device keeps no cloud id
        // and stays on SD playback.
        if (ObsServerApi.OBS_SERVER_IP.length() == 0) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("did", did);
        params.put("mac", mac);

        DeviceInfo deviceInfo = FList.getInstance().getDevice(did);
        if (deviceInfo != null) {
            // channelNum defaults to 1 when the stored channel count does not parse, and is sent
            // only when FList has the device.
            int channelCount = 1;
            try {
                channelCount = Integer.parseInt(deviceInfo.getCloudStorageChannel());
            } catch (Exception e) {
            }
            params.put("channelNum", channelCount);
        }

        EasyHttp.getInstance().get(context, ObsServerApi.OBS_SERVER_IP + "/sale-server/api/v1/storages/register", params, new EasyCallBack() {
            @Override
            public boolean onFail(int msgId, String info) {
                // A failed request leaves the device id unset, so the device keeps the SD path.
                return true;
            }

            @Override
            public void onSuccess(String result) {
                GetNewDeviceIDBean bean = GsonUtils.fromJson(result, GetNewDeviceIDBean.class);

                // Only a code of 200 with a non-empty device id is accepted; any other reply
                // leaves the maps untouched.
                if (bean != null && 200 == bean.getCode() && bean.getData() != null && bean.getData().getDeviceId().length() > 0) {
                    mDeviceIdMap.put(did, bean.getData().getDeviceId());
                    queryEquDevice(MyApplication.app, bean.getData().getDeviceId(), did);
                }
            }
        });

    }

    protected void getBuyInfo(long userId, final String deviceId, int channel, final String did) {
        ObsApi.getBuyInfo(userId, deviceId, channel, new ObsBuyCallback() {
            @Override
            public void onResult(int result) {
                // Any other result leaves the flags false, and the expiry query is never made.
                if (result == 1008) { //该通道未购买服务
                    obsNotBuyMap.put(did, true);
                    getDueInfo(deviceId, did);
                }
            }
        });
    }

    public void queryEquDevice(Context context, final String deviceId, final String did) {
        if (ObsHttp.isObsRootEmpty()) return;

        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceId", deviceId);
        String url = ObsHttp.getObsSaleUrl("/api/v1/order/app/query-device-channel");

        EasyHttp.getInstance().get(context, url, params, new EasyCallBack() {
            @Override
            public boolean onFail(int msgId, String info) {
                // Failure and success replies are handled alike: codes 2422 and 2423 set the
                // not-buy and record flags, and 2422 also sets the due flag. Any other code
                // changes nothing.
                if (msgId == 2422 || msgId == 2423) {
                    obsNotBuyMap.put(did, true);
                    mRecordStatusMap.put(did, true);
                    if (msgId == 2422) {
                        mDueStatusMap.put(did, true);
                    }
                }
                return true;
            }

            @Override
            public void onSuccess(String result) {
                OBS_CHANNEL_STATUS channelStatus = ObsJsonParser.parseOBSORDER(result);
                if (channelStatus != null && (channelStatus.code == 2422 || channelStatus.code == 2423)) {
                    obsNotBuyMap.put(did, true);
                    mRecordStatusMap.put(did, true);
                    if (channelStatus.code == 2422) {
                        mDueStatusMap.put(did, true);
                    }
                }
            }
        });
    }


    protected void getDueInfo(String deviceId, final String did) {

        ObsApi.getDueInfo(deviceId, new ObsDueCallback() {
            @Override
            public void onResult(boolean recordStatus, boolean dueStatus) {
                // These values overwrite the false defaults from init; they are written only on
                // the 1008 path.
                mRecordStatusMap.put(did, recordStatus);
                mDueStatusMap.put(did, dueStatus);
            }
        });
    }

    /**
     * Builds a one-day range in the form of a date, a space, then 000000 or 235959, and asks the
     * cloud for that channel's recordings. A push time shaped as year-month-day followed by a
     * space joins the three date fields exactly as written, so their zero padding is kept. An
     * empty or unparsable time falls back to today's date from TimeUtils.formatObs.
     */
    protected void hasRecodeDataToday(final PushBean bean, long userId, String deviceId, int channelIndex1) {
        String cloudStartTime;
        String cloudEndTime;

        String dateTime = bean.time;

        String tempStartTime = TimeUtils.formatObs(System.currentTimeMillis());
        cloudStartTime = tempStartTime + " 000000";
        cloudEndTime = tempStartTime + " 235959";
        if (!TextUtils.isEmpty(dateTime)) {
            try {
                String[] temp = dateTime.split(" ");
                String year = temp[0].split("-")[0];
                String month = temp[0].split("-")[1];
                String day = temp[0].split("-")[2];
                cloudStartTime = year + month + day + " 000000";
                cloudEndTime = year + month + day + " 235959";
            } catch (Exception e) {
            }
        }

        final String finalStartTime = cloudStartTime;
        final String finalEndTime = cloudEndTime;
        ObsApi.obsGetRecordInfoByDay(finalStartTime, finalEndTime, deviceId, "" + channelIndex1, "0", userId, new ObsRetListener() {
            @Override
            public void retObsFile(OBS_FILE obs_file) {

            }

            @Override
            public void retObsRecordList(final List<RecordListVO> list) {
                // The result is posted to mCmdHandler so the callback runs on that handler's
                // thread. A null list falls back to SD playback, while an empty but non-null list
                // still goes to cloud playback.
                mCmdHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (list != null) {
                            mCallback.playCloudPlayback(list, deviceId, finalStartTime, finalEndTime, bean);
                        } else {
                            playSDRecord(bean);
                        }
                    }
                });
            }

            @Override
            public void getInfoByMonth(String retInfo) {

            }
        });
    }

    /**
     * Waits 2000 ms on mCmdHandler, then asks the device for that day's recordings. The year,
     * month and day arrive as unpadded numbers from playSDRecord.
     */
    protected void hasSdCardDate(final String did, final String tempYear, final String tempMonth, final String tempDay, final PushBean bean) {
        mCmdHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 0-based channel index on the device, derived from the push channel
                int channelIndex = 0;
                // Examples: with PreviewVersion 1, channel "3" becomes 2. On a multi-subscription
                // NVR, "3" becomes 2 and "0" stays 0. On other non-IPC devices with more than two
                // channels, "3" stays 3. A parse failure leaves the index at its last value.
                try {
                    if (!TextUtils.isEmpty(bean.channel) && mDeviceInfoMap.get(did).PreviewVersion == 1) {
                        channelIndex = Integer.parseInt(bean.channel) - 1;
                    } else if (!TextUtils.isEmpty(bean.channel) && !DeviceUtils.isIPC(mDeviceInfoMap.get(did)) && mDeviceInfoMap.get(did).getChannelSize() > 2) {
                        if (isMultiSubSupport(did)) {
                            channelIndex = Integer.parseInt(bean.channel);
                            if (channelIndex > 0) {
                                channelIndex--;
                            }
                        } else {
                            channelIndex = Integer.parseInt(bean.channel);
                        }
                    }
                } catch (Exception e) {
                }
                DevicesManage.getInstance().getRecordInfoByDay(did, channelIndex, mDeviceInfoMap.get(did).getChannelSize(), "all", tempYear, tempMonth,
                        tempDay, new DevRetCallback.GetRecordInfoByDayListener() {
                            @Override
                            public void onSuccess(final List<RecordListVO> list) {
                                mCmdHandler.post(() -> {
                                    if (list == null || list.isEmpty()) {
                                        // An empty day shows the open-cloud prompt when the device
                                        // shows the buy port and either the due flag or the
                                        // not-buy flag is false; otherwise a no-video message is
                                        // shown.
                                        if (DeviceUtils.isShowCloudBuyPort(mDeviceInfoMap.get(did)) && (!mDueStatusMap.get(did) || !obsNotBuyMap.get(did))) {
                                            mCallback.showOpenObs(did, TextUtils.isEmpty(mDeviceIdMap.get(did)));
                                        } else {
                                            mCallback.showNoDataView(activity.getString(R.string.no_video_data));
                                        }
                                    } else {
                                        mCallback.sdcardPlayback(list, bean);
                                    }
                                });
                            }

                            @Override
                            public void onFail(String msgId) {
                                mCmdHandler.post(() -> {
                                    // Two device error codes get their own messages; any other
                                    // failure uses the same prompt-or-no-video choice as an empty
                                    // list.
                                    if ("-1859583996".equals(msgId)) {
                                        mCallback.showNoDataView(activity.getString(R.string.error_other_record_failed));
                                    } else if ("-1859583995".equals(msgId)) {//lowpower
                                        mCallback.showNoDataView(activity.getString(R.string.low_power_dev_update_tips));
                                    } else {
                                        if (DeviceUtils.isShowCloudBuyPort(mDeviceInfoMap.get(did)) && (!mDueStatusMap.get(did) || !obsNotBuyMap.get(did))) {
                                            mCallback.showOpenObs(did, TextUtils.isEmpty(mDeviceIdMap.get(did)));
                                        } else {
                                            mCallback.showNoDataView(activity.getString(R.string.no_video_data));
                                        }
                                    }

                                });
                            }
                        });
            }
        }, 2000);

    }

    public boolean isMultiSubSupport(String did) {
        // True only for devices the activity treats as NVRs that also have SubscribeByChannel set;
        // it uses mDeviceInfoMap, so the id must be one of the mapped devices.
        return activity.isNVR(FList.getInstance().getDevice(did)) && mDeviceInfoMap.get(did).SubscribeByChannel;
    }

    private void getSdcardInfo(final String did) {
        getSdcardInfo(did, new SdcardCallback() {
            @Override
            public void onResult(boolean has) {
                // The boolean answer collapses to HAS_SDCARD or NO_SDCARD; playSDRecord reads it
                // later.
                int result = has ? HAS_SDCARD : NO_SDCARD;
                mSdcardStatusMap.put(did, result);
            }
        });
    }

    /**
     * Reports true only when the disk reply parses to at least one entry and the first disk's
     * storage attribute is not "nodisk". A response status, a timeout, an empty list or an
     * unparsed list all report false, and a null callback is skipped.
     */
    protected void getSdcardInfo(String did, final SdcardCallback callback) {
        new CmdDisk(mCmdManager).getDisk(did, new CmdSerialCallback(mCmdHandler) {

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
                if (callback != null) {
                    callback.onResult(false);
                }
                return true;
            }

            @Override
            protected boolean onResult(String result, Intent extra) {
                List<DISK> diskList = XmlUtils.parseDiskList(result);
                if (diskList != null && diskList.size() > 0) {
                    boolean hasSdcard = !TextUtils.equals(diskList.get(0).DiskStorageAttribute, "nodisk");
                    if (callback != null) {
                        callback.onResult(hasSdcard);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                // The base timeout handling runs first; the caller is then told there is no card.
                super.onTimeOut();
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });

    }


    /**
     * Cloud playback needs all three: a known cloud device id, a true not-buy flag and a true
     * record flag. Otherwise link UIDs go to link SD playback and all other devices to
     * playSDRecord. The cloud branch picks the regional player for Europe/YL or America servers
     * and the ObsApi day query elsewhere.
     */
    public void playRecord(final PushBean bean) {

        if (TextUtils.isEmpty(mDeviceIdMap.get(bean.did)) || !obsNotBuyMap.get(bean.did) || !mRecordStatusMap.get(bean.did)) {
            if (LinkDeviceType.isLinkUid(bean.did)) {
                mCallback.playLinkSDRecord(bean);
            } else {
                playSDRecord(bean);
            }
        } else {
            if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                mCallback.playCloudAmericaEuropePlayback(bean);
            } else {
                playObsRecord(bean);
            }
        }
    }

    /**
     * Same test as playRecord, but a missing flag counts as false instead of being unboxed. A
     * cloud-eligible event returns false, and so does a link UID, whose SD playback goes through
     * its own callback.
     */
    public boolean isSDCardPlayback(PushBean bean) {
        if (bean == null) {
            return false;
        }
        if (!TextUtils.isEmpty(mDeviceIdMap.get(bean.did)) && Boolean.TRUE.equals(obsNotBuyMap.get(bean.did)) && Boolean.TRUE.equals(mRecordStatusMap.get(bean.did))) {
            return false;
        }

       return !LinkDeviceType.isLinkUid(bean.did);

    }

    public void playObsRecord(final PushBean bean) {
        int channelIndex1 = getChannel(bean);
        hasRecodeDataToday(bean, mUserId, mDeviceIdMap.get(bean.did), channelIndex1);
    }

    /**
     * Returns the channel sent to the cloud query. Unlike hasSdCardDate, PreviewVersion 1 keeps
     * the number unchanged. Multi-subscription NVRs subtract one above zero, so "3" becomes 2.
     * Other devices fall to the last branch, which clamps to at least 1, so "" or "0" gives 1.
     */
    private int getChannel(PushBean bean) {

        DeviceInfo mCurDevInfo = mDeviceInfoMap.get(bean.did);
        int channel = 0;
        if (!TextUtils.isEmpty(bean.channel) && mCurDevInfo.PreviewVersion == 1) {
            channel = Integer.parseInt(bean.channel);
        } else if (!TextUtils.isEmpty(bean.channel) && !DeviceUtils.isIPC(mCurDevInfo) && mCurDevInfo.getChannelSize() > 2) {
            if (isMultiSubSupport(bean.did)) {
                int channelMMC = Integer.parseInt(bean.channel);
                channel = channelMMC > 0 ? channelMMC - 1 : channelMMC;
            } else {
                channel = Integer.parseInt(bean.channel);
            }
        } else {
            int channelIndex = 1;
            try {
                channelIndex = Integer.parseInt(bean.channel);
            } catch (Exception e) {

            }
            if (channelIndex < 1) {
                channelIndex = 1;
            }
            channel = channelIndex;
        }
        return channel;
    }

    /**
     * Uses FList rather than mDeviceInfoMap; an unknown device returns with no callback at all.
     */
    public void playSDRecord(final PushBean bean) {
        final String time = bean.time;
        final String did = bean.did;

        DeviceInfo curDevInfo = FList.getInstance().getDevice(did);
        if (curDevInfo == null) {
            return;
        }
        boolean hasSdCard = false;
        // A card is assumed for an online NVR without any query; other online devices need a
        // stored HAS_SDCARD answer.
        if (curDevInfo.getStatus() == 1 && (activity.isNVR(curDevInfo) || (mSdcardStatusMap.containsKey(did) && mSdcardStatusMap.get(did) == HAS_SDCARD)))
            hasSdCard = true;
        if (hasSdCard) {
            try {
                // Integer.parseInt drops leading zeros, so a month field "05" is passed on as "5".
                // A null time or a missing date field lands in the catch.
                String[] temp = time.split(" ");
                String year = temp[0].split("-")[0];
                String month = temp[0].split("-")[1];
                String day = temp[0].split("-")[2];
                int t_year = Integer.parseInt(year);
                int t_month = Integer.parseInt(month);
                int t_day = Integer.parseInt(day);
                hasSdCardDate(did, t_year + "", t_month + "", t_day + "", bean);
            } catch (Exception e) {
                if (DeviceUtils.isShowCloudBuyPort(curDevInfo) && (!mDueStatusMap.get(did) || !obsNotBuyMap.get(did))) {
                    mCallback.showOpenObs(did, TextUtils.isEmpty(mDeviceIdMap.get(did)));
                } else {
                    mCallback.showNoDataView(activity.getString(R.string.no_video_data));
                }
            }
        } else {
            // Checks run in order: open-cloud prompt, then offline, then a known missing card on a
            // non-NVR, then a generic no-video message. A device whose SD query has not answered
            // yet gets the generic message.
            if (DeviceUtils.isShowCloudBuyPort(curDevInfo) && (!mDueStatusMap.get(did) || !obsNotBuyMap.get(did))) {
                mCallback.showOpenObs(did, TextUtils.isEmpty(mDeviceIdMap.get(did)));
            } else if (curDevInfo.getStatus() != 1) {
                mCallback.showNoDataView(activity.getString(R.string.device_offline));
            } else if (mSdcardStatusMap.containsKey(did) && mSdcardStatusMap.get(did) != HAS_SDCARD && !activity.isNVR(curDevInfo)) {
                // The missing-card message is shown only when the device does not meet
                // playRecord's cloud conditions; otherwise a no-video message is shown.
                if (TextUtils.isEmpty(mDeviceIdMap.get(bean.did)) || !obsNotBuyMap.get(bean.did) || !mRecordStatusMap.get(bean.did)) {
                    mCallback.showNoDataView(activity.getString(R.string.no_TFCard));
                } else {
                    mCallback.showNoDataView(activity.getString(R.string.no_video_data));
                }
            } else {
                mCallback.showNoDataView(activity.getString(R.string.no_video_data));
            }
        }
    }

}
