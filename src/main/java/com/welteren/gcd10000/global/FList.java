/*
 * Keeps one process-wide registry of the user's devices: an ordered device list searched by did, a
 * capability map, a list of live-view channels, and a cached per-device cloud playback verdict.
 * Most methods look up a device by did in the list and read or change its fields in place.
 * putDevices merges a fresh device list into the stored one and reuses the objects already held.
 * The cloud playback checks return a cached combo status when there is one. Otherwise they query
 * ObsApi, using requestingStatus as a per-did lock so that only one request per did is in flight.
 * Listeners hear about status changes, and callers that arrive while a request is running wait in
 * pendingCallbacks.
 */
package com.welteren.gcd10000.global;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.HideCloudStorage;
import com.velleno.p6slite.http.interfaces.obs.ObsComboStatusCallback;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.interfaces.CloudPlaybackStatusListener;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.model.ChannelInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.DeviceInfoCGI;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.umeng.qtconfig.AddDeviceEventUtil;
import com.velleno.p6slite.utils.Base64Util;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.utils.StringParseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FList {
    /**
     * Devices in display order. Each did lookup scans this list with TextUtils.equals and stops at
     * the first match. put checks for an existing did before adding, but addNormal does not.
     */
    private List<DeviceInfo> lists = new ArrayList<>();
    /**
     * Capabilities keyed by did, written by addCap and read by getCap. Nothing here removes an
     * entry when a device is deleted from lists.
     */
    private HashMap<String, DEV_CAP> capMaps = new HashMap<>();
    /**
     * Channels for live view. Each call to getLiveViewLists prunes the entries whose did is no
     * longer in lists.
     */
    private List<ChannelInfo> liveViewLists = new ArrayList<>();
    /**
     * Static flag, so all callers share it whatever instance they hold. It is read and written
     * only through the static accessors.
     */
    private static boolean isDeviceMenegment = false;

    // 云回放状态缓存
    private ConcurrentHashMap<String, Boolean> cloudPlaybackStatusCache = new ConcurrentHashMap<>();
    // 状态更新监听器列表
    private CopyOnWriteArrayList<CloudPlaybackStatusListener> statusListeners = new CopyOnWriteArrayList<>();
    // 请求锁，防止重复请求
    private ConcurrentHashMap<String, Boolean> requestingStatus = new ConcurrentHashMap<>();
    // 存储正在等待的回调
    private ConcurrentHashMap<String, CopyOnWriteArrayList<ObsComboStatusCallback>> pendingCallbacks = new ConcurrentHashMap<>();
    /**
     * A later call for the same did replaces the earlier capability, because HashMap keeps one
     * value per key.
     */
    public void addCap(String did, DEV_CAP cap) {
        capMaps.put(did, cap);
    }

    public DEV_CAP getCap(String did) {
        return capMaps.get(did);
    }

    /**
     * Shared instance. getInstance creates it on first use.
     */
    private static FList manager = null;

    /**
     * The second null check, made inside the class lock, stops a thread that was waiting on the
     * lock from replacing an instance that another thread has just created.
     */
    public static FList getInstance() {
        if (manager == null) {
            synchronized (FList.class) {
                if (manager == null) {
                    manager = new FList();
                }
            }
        }
        return manager;
    }

    public void clearLiveViews() {
        if (liveViewLists != null) {
            liveViewLists.clear();
        }
    }

    public void addLiveViewData(ChannelInfo data) {
        if (liveViewLists != null) {
            liveViewLists.add(data);
        }
    }

    /**
     * Prunes stale channels first and then hands back the field itself. A caller that changes the
     * returned list changes the stored one.
     */
    public List<ChannelInfo> getLiveViewLists() {
        removeLiveViewLists();
        return liveViewLists;
    }

    // 移除不在本地设备列表中的通道
    public void removeLiveViewLists() {
        // Removals are collected first and applied after the loop, because removing from an
        // ArrayList inside a for-each over it throws ConcurrentModificationException.
        if (!liveViewLists.isEmpty()) {
            List<ChannelInfo> removeList = new ArrayList<>();
            for (ChannelInfo channelInfo : liveViewLists) {
                if (!isLocalDevice(channelInfo.getDid())) {
                    removeList.add(channelInfo);
                }
            }
            for (ChannelInfo channelInfo : removeList) {
                liveViewLists.remove(channelInfo);
            }
        }
    }

    /**
     * Does not prune, so this count can include channels that getLiveViewLists would drop.
     */
    public int getLiveViewsSize() {
        if (liveViewLists == null) {
            return 0;
        }
        return liveViewLists.size();
    }

    /**
     * Models that isRLDevice compares against the device's model, ignoring case.
     */
    public final static String[] RL_MOLE_LIST = {
            "RL/7920PHM-AI",
            "523RL/7920PHM-AI",
            "345T/7920PHM-AI",
            "46F/7920PHM-AI",
            "362/7920PHM-AI",
            "RL/WG/7920PHM-AI",
            "523RT/WG/7920PHM-AI",
            "523RL/NL/7920PHM-AI",
            "RL/7930PHM-AI",
            "523RL/7930PHM-AI",
            "345T/7930PHM-AI",
            "46F/7930PHM-AI",
            "362/7930PHM-AI",
            "RL/WG/7930PHM-AI",
            "523RT/WG/7930PHM-AI",
            "523RL/NL/7930PHM-AI",
    };


    /**
     * TextUtils.equals treats two nulls as equal, so a null did matches only a stored device whose
     * did is also null.
     */
    public boolean containsKey(String DID) {
        return getDeviceInfoById(DID) != null;
    }

    /**
     * Only the upper bound is turned into a null result. The caller must pass a non-negative
     * position, which goes straight to ArrayList.get.
     */
    public DeviceInfo get(int position) {
        if (position >= lists.size()) {
            return null;
        }
        return lists.get(position);
    }

    /**
     * Returns the index of the first device with this did, or -1, which update relies on. The list
     * is scanned twice: once inside containsKey and once in the loop.
     */
    public int getPosition(String DID) {
        if (containsKey(DID)) {
            for (int i = 0; i < lists.size(); i++) {
                if (TextUtils.equals(DID, lists.get(i).getDid())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the backing list, not a copy. Adding to or removing from it changes the shared
     * registry.
     */
    public List<DeviceInfo> list() {
        return lists;
    }

    public DeviceInfo getDevice(String did) {
        for (DeviceInfo deviceInfo : lists) {
            if (TextUtils.equals(deviceInfo.getDid(), did)) {
                return deviceInfo;
            }
        }
        return null;
    }

    public DeviceInfo getDeviceInfoById(String did) {
        return getDevice(did);
    }

    /**
     * An unknown did gives an empty string, not null.
     */
    public String getNickName(String did) {
        DeviceInfo deviceInfo = getDeviceInfoById(did);
        if (deviceInfo != null) {
            return deviceInfo.getNickName();
        }
        return "";
    }

    /**
     * DeviceUtils decides the role from attr3. An unknown did counts as not host.
     */
    public boolean isHost(String did) {
        DeviceInfo deviceInfo = getDeviceInfoById(did);
        if (deviceInfo != null) {
            return DeviceUtils.isHost(deviceInfo.getAttr3());
        }
        return false;
    }

    /**
     * Like the other per-did setters below, it does nothing when the did is not in the list.
     */
    public void setState(String DID, int status) {
        DeviceInfo deviceInfo = getDeviceInfoById(DID);
        if (deviceInfo != null) {
            deviceInfo.setStatus(status);
        }
    }

    /**
     * Only a status of 1 is stored as is. Every other value, 0 included, is stored as -6.
     */
    public void setStateByQruey(String DID, int status) {
        DeviceInfo deviceInfo = getDeviceInfoById(DID);
        if (deviceInfo != null) {
            if (status == 1) {
                deviceInfo.setServerStatus(status);
            } else {
                deviceInfo.setServerStatus(-6);
            }
        }
    }

    public void setTooMany(String DID, boolean status) {
        DeviceInfo deviceInfo = getDeviceInfoById(DID);
        if (deviceInfo != null) {
            deviceInfo.setTooManyClient(status);
        }
    }

    public void resetIsAdding(String did) {
        DeviceInfo deviceInfo = getDeviceInfoById(did);
        if (null != deviceInfo) {
            deviceInfo.isAddingByQR = false;
        }
    }

    /**
     * channelSize is always applied. A null devType leaves the stored type unchanged.
     */
    public void setChannelAndDevType(String did, int channelSize, String devType) {
        DeviceInfo deviceInfo = getDeviceInfoById(did);
        if (deviceInfo != null) {
            deviceInfo.setChannelSize(channelSize);
            if (devType != null) {
                deviceInfo.setDtype(devType);
            }
        }
    }

    public void setOpenMask(String DID, boolean openMask) {
        DeviceInfo deviceInfo = getDeviceInfoById(DID);
        if (deviceInfo != null) {
            deviceInfo.openMask = openMask;
        }
    }

    public void setDeviceModel(String DID, String model) {
        DeviceInfo deviceInfo = getDeviceInfoById(DID);
        if (deviceInfo != null) {
            deviceInfo.setModel(model);
        }
    }

    /**
     * Overwrites nickname, username and password together. Null arguments are stored just as they
     * are given.
     */
    public void setDevNewInfo(String DID, String name, String username, String password) {
        DeviceInfo deviceInfo = getDeviceInfoById(DID);
        if (deviceInfo != null) {
            deviceInfo.setNickName(name);
            deviceInfo.setUsername(username);
            deviceInfo.setPassword(password);
        }
    }

    public void setNickname(String did, String name) {
        DeviceInfo deviceInfo = getDeviceInfoById(did);
        if (null != deviceInfo) {
            deviceInfo.setNickName(name);
        }
    }

    public void setDevicePwd(String did, String password) {
        DeviceInfo deviceInfo = getDeviceInfoById(did);
        if (null != deviceInfo) {
            deviceInfo.setPassword(password);
        }
    }

    public void setValidPwd(String DID, boolean validPwd) {
        DeviceInfo deviceInfo = getDeviceInfoById(DID);
        if (deviceInfo != null) {
            deviceInfo.validPwd = validPwd;
        }
    }

    public int size() {
        return lists.size();
    }

    /**
     * A negative or out-of-range position is ignored instead of throwing.
     */
    public void delete(int position) {
        if (lists == null || position < 0 || lists.size() <= position) {
            return;
        }
        lists.remove(position);
    }

    /**
     * Uses List.remove(Object), which matches by DeviceInfo.equals. delete(String) passes the very
     * instance it found by did.
     */
    public void delete(DeviceInfo deviceInfo) {
        lists.remove(deviceInfo);
    }

    public void delete(String did) {
        DeviceInfo deviceInfo = getDeviceInfoById(did);
        if (null != deviceInfo) {
            delete(deviceInfo);
        }
    }

    /**
     * For a did already present, only the status is copied onto the stored object and the
     * argument's other fields are dropped. An unknown did is appended at the end.
     */
    public void put(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }
        if (containsKey(deviceInfo.getDid())) {
            setState(deviceInfo.getDid(), deviceInfo.getStatus());
        } else {
            lists.add(deviceInfo);
        }
    }

    public void clear() {
        lists.clear();
    }


    public void clearAndDisconnect() {
        if (lists == null || lists.size() == 0) {
            return;
        }
        // The disconnects and the clear run later on DevicesManage's cachedThreadPool. The list
        // still holds its devices when this method returns.
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run () {
                // Link uids are not disconnected, but the clear below still removes them from the
                // list.
                for(DeviceInfo device : lists) {
                    if (LinkDeviceType.isLinkUid(device.getDid())) {
                        continue;
                    }
                    DevicesManage.getInstance().disconnectDevice(device.getDid());
                }
                lists.clear();
            }
        });
    }

    /**
     * 断开所有设备
     */
    public void disconnectAll() {
        // Unlike clearAndDisconnect, this keeps the devices in the list. Their status changes on
        // the caller's thread before any disconnect starts.
        if (lists == null || lists.size() == 0){
            return;
        }
        try {
            // A snapshot of dids, so that the background task never iterates lists while other
            // threads may be changing it.
            final List<String> currentDids = new ArrayList<>();
            for(DeviceInfo device : lists) {
                if (LinkDeviceType.isLinkUid(device.getDid())) {
                    continue;
                }
                device.setStatus(2);
                currentDids.add(device.did);
            }
            DevicesManage.getInstance().cachedThreadPool.execute(() -> {
                for (String did : currentDids) {
                    DevicesManage.getInstance().disconnectDevice(did);
                }
            });
        } catch (Exception e) {
            // Any exception raised while the snapshot is built is logged and swallowed. Devices
            // already handled keep status 2.
            Log.e("disconnectAll", e.toString());
        }
    }

    public boolean isLocalDevice(String did) {
        return containsKey(did);
    }

    public static boolean isDeviceMenegment() {
        return isDeviceMenegment;
    }

    public static void setDeviceMenegment(boolean isDeviceMenegment) {
        FList.isDeviceMenegment = isDeviceMenegment;
    }

    /**
     * Incoming devices keep their order. When a did is already known, the stored object is
     * refreshed by updateDeviceInfo and reused, so references held elsewhere stay current. Stored
     * devices with DBID 0 that the incoming list lacks are then put back at the front. Example:
     * stored [A(DBID 0), D(DBID 5)], incoming [C] gives [A, C], and D is dropped.
     */
    public void putDevices(List<DeviceInfo> list) {
        List<DeviceInfo> listCaches = new ArrayList<>();
        for (DeviceInfo deviceInfo : list) {
            DeviceInfo cache = getDeviceInfoById(deviceInfo.getDid());
            if (cache == null) {
                listCaches.add(deviceInfo);
            } else {
                listCaches.add(updateDeviceInfo(deviceInfo, cache));
            }
        }
        if (lists != null) {
            for (DeviceInfo deviceInfo : lists) {
                boolean find = false;
                if (deviceInfo != null && deviceInfo.DBID == 0) {
                    for (DeviceInfo device : listCaches) {
                        if (device != null && TextUtils.equals(deviceInfo.getDid(), device.getDid())) {
                            find = true;
                            break;
                        }
                    }
                    if (!find) {
                        // Each kept entry goes to index 0, so their order is reversed. Stored [A,
                        // E], both with DBID 0, and incoming [C] give [E, A, C].
                        listCaches.add(0, deviceInfo);
                    }
                }
            }
        }
        // Refills the same list object instead of assigning a new one, so a list obtained earlier
        // from list() sees the merged devices.
        lists.clear();
        lists.addAll(listCaches);
    }

    /**
     * Copies the listed fields from deviceInfo onto cache and returns cache. Fields not named
     * here, such as status and model, keep their cached values. iccid is replaced only by a
     * non-empty value.
     */
    public static DeviceInfo updateDeviceInfo(DeviceInfo deviceInfo, DeviceInfo cache) {
        cache.DBID = deviceInfo.DBID;
        cache.did = deviceInfo.did;
        cache.username = deviceInfo.username;
        cache.password = deviceInfo.password;
        cache.nickName = deviceInfo.nickName;
        cache.dealerId = deviceInfo.dealerId;
        cache.activeTime = deviceInfo.activeTime;
        if (!TextUtils.isEmpty(deviceInfo.iccid)) {
            cache.iccid = deviceInfo.iccid;
        }
        cache.attr3 = deviceInfo.attr3;
        cache.attr2 = deviceInfo.attr2;
        cache.attr1 = deviceInfo.attr1;
        cache.isDeviceShared = deviceInfo.isDeviceShared;
        cache.mac = deviceInfo.mac;
        cache.dtype = deviceInfo.dtype;
        cache.shareNumber = deviceInfo.shareNumber;
        // Support is sticky. Once it is recorded as true, a later false does not clear it.
        if (!cache.cloudStorageSupport) {
            cache.cloudStorageSupport = deviceInfo.cloudStorageSupport;
        }
        cache.v3NetType = deviceInfo.v3NetType;
        cache.isBlacklist = deviceInfo.isBlacklist;
        cache.setPasswordHint(deviceInfo.isPasswordHint());
        cache.setPowerStatus(deviceInfo.getPowerStatus());
        // This reads cache.did after it was overwritten above, so the incoming did decides whether
        // the link fields are copied.
        if (LinkDeviceType.isLinkUid(cache.did)) {
            cache.subKey = deviceInfo.subKey;
            cache.mLinkCouldType = deviceInfo.mLinkCouldType;
            cache.mLinkAtt5 = deviceInfo.mLinkAtt5;
        }
        return cache;
    }

    public void setAPDevice(String DID, boolean isAPDevice) {
        DeviceInfo deviceInfo = getDeviceInfoById(DID);
        if (deviceInfo != null) {
            deviceInfo.isAPDevice = isAPDevice;
        }
    }

    public void setIrCutDevice(String DID, boolean isDouble) {
        DeviceInfo deviceInfo = getDeviceInfoById(DID);
        if (deviceInfo != null) {
            deviceInfo.isDoubleIrcut = isDouble;
        }
    }

    public void set4GForbid(String did, boolean isForbid) {
        DeviceInfo deviceInfo = getDeviceInfoById(did);
        if (deviceInfo != null) {
            deviceInfo.is4GForbid = isForbid;
        }
    }

    public void set4GBind(String did, boolean isBinded) {
        DeviceInfo deviceInfo = getDeviceInfoById(did);
        if (deviceInfo != null) {
            deviceInfo.is4GBind = isBinded;
        }
    }

    public boolean is4GBind(String did) {
        DeviceInfo deviceInfo = getDeviceInfoById(did);
        if (deviceInfo != null) {
            return deviceInfo.is4GBind;
        }
        return false;
    }

    public boolean isBlacklist(String did) {
        DeviceInfo deviceInfo = getDeviceInfoById(did);
        if (deviceInfo != null) {
            return deviceInfo.isBlacklist;
        }
        return false;
    }

    public void setSerialNo(String DID, String serialNo) {
        DeviceInfo deviceInfo = getDeviceInfoById(DID);
        if (deviceInfo != null) {
            deviceInfo.serial_no = serialNo;
        }
    }

    public void setVersion(String DID, String version) {
        DeviceInfo deviceInfo = getDeviceInfoById(DID);
        if (deviceInfo != null) {
            deviceInfo.version = version;
        }
    }

    /**
     * Swaps in the given object at its did's position. An unknown did is not added, but
     * checkDeviceStatus still runs for it.
     */
    public void update(DeviceInfo deviceInfo) {
        int position = getPosition(deviceInfo.getDid());
        if (position != -1) {
            lists.set(position, deviceInfo);
        }
        DeviceUtils.checkDeviceStatus(deviceInfo.getDid());
    }

    public void addNormal(DeviceInfo deviceInfo) {
        if(lists.isEmpty() && AddDeviceEventUtil.isFirstAddDevice()) {
            AddDeviceEventUtil.setFirstAddDevice(true);
        }
        // Inserts at the front without checking for a duplicate did.
        lists.add(0, deviceInfo);
    }

    public boolean hasSort() {
        return getSortPosition() != -1;
    }

    //获取带有SortTag的位置
    public int getSortPosition() {
        // Returns the first flagged index. hasSort treats -1 as meaning no flag is set.
        for (int i = 0; i < lists.size(); i++) {
            if (lists.get(i).showSort) {
                return i;
            }
        }
        return -1;
    }

    public void clearSortTag() {
        for (DeviceInfo deviceInfo : lists) {
            deviceInfo.showSort = false;
        }
    }

    /**
     * An empty or null query shows every device. Otherwise a device is hidden unless its nickname
     * contains the query, ignoring case, and a null nickname is always hidden. Example: "cam"
     * keeps "Front Camera" visible.
     */
    public void searchList(String nickname) {
        if (lists != null) {
            if (TextUtils.isEmpty(nickname)) {
                for (DeviceInfo deviceInfo : lists) {
                    deviceInfo.isHideForSearch = false;
                }
            } else {
                for (DeviceInfo deviceInfo : lists) {
                    deviceInfo.isHideForSearch = deviceInfo.nickName == null
                            || !deviceInfo.nickName.toLowerCase()
                            .contains(nickname.toLowerCase());
                }
            }
        }
    }

    /**
     * Position 0 or any out-of-range value does nothing. Otherwise the rest keep their order: [A,
     * B, C] with moveTop(2) becomes [C, A, B].
     */
    public void moveTop(int position) {
        if (position <= 0 || position >= lists.size()) {
            return;
        }
        DeviceInfo device = lists.get(position);
        lists.remove(position);
        lists.add(0, device);
    }

    /**
     * True only when the device is known and its model equals an RL_MOLE_LIST entry, ignoring
     * case. A null model matches none.
     */
    public boolean isRLDevice(String did) {
        DeviceInfo device = getDeviceInfoById(did);
        if (device == null) {
            return false;
        }
        for (String mole : RL_MOLE_LIST) {
            if (mole.equalsIgnoreCase(device.getModel())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new list on each call, so a caller may change it without touching the registry.
     */
    public List<DeviceInfo> getGuestList() {
        List<DeviceInfo> list = new ArrayList<>();
        for (DeviceInfo deviceInfo : lists) {
            if (DeviceUtils.isGuest(deviceInfo.attr3)) {
                list.add(deviceInfo);
            }
        }
        return list;
    }

    /**
     * Returns true at the first device that passes both the cloud buy-port check and
     * checkCloudByDid.
     */
    public boolean hasObsDevice() {
        if(lists == null || lists.size() == 0){
            return false;
        }else{
            for(DeviceInfo info : this.lists){
                if (!DeviceUtils.isShowCloudBuyPort(info)) {
                    continue;
                }
                if(DeviceUtils.checkCloudByDid(info.did)){
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Synchronous gate that stops at the first failing check. On the cloud-card path, a cached
     * combo result decides. With no cache it answers true and starts a background fetch, whose
     * result reaches later calls through the cache and reaches listeners on change.
     */
    public boolean enableShowCloudPlayback(DeviceInfo device) {
        // 基础检查
        if (device == null || TextUtils.isEmpty(device.did)) {
            return false;
        }

        // 检查用户权限
        if (!DeviceUtils.isHost(device.attr3) &&
                !(DeviceUtils.isGuest(device.attr3) && DeviceUtils.hasPlaybackRight(device.getAttr2()))) {
            return false;
        }

        // 检查云存储支持
        if (!DeviceUtils.getSupportCloud(device) || HideCloudStorage.isHide(device.did)) {
            return false;
        }

        // 检查基础云存储功能
        if (!DeviceUtils.checkCloudByDid(device.did)) {
            return false;
        }

        // 非国内服务器且有iccid的情况下，需要检查云卡状态
        if (!ErpCustom.isServerChina() && !TextUtils.isEmpty(device.iccid) && DeviceUtils.isCloudCard(device)) {
            // 首先检查缓存
            Boolean cachedStatus = cloudPlaybackStatusCache.get(device.did);
            if (cachedStatus != null) {
                // 如果有缓存，直接返回缓存值，不触发新的请求
                return cachedStatus;
            } else {
                // 如果没有缓存，进行异步更新但返回基础检查结果
                updateCloudPlaybackStatusAsync(device);
                // Further calls before the fetch returns also get true, and
                // updateCloudPlaybackStatusAsync skips them while the did is marked as requesting.
                return true; // 返回基础检查通过的结果
            }
        }

        return true;
    }

    /**
     * Reads only the cache and never starts a fetch. A did with no entry yields true.
     */
    public boolean cloudPlaybackStatus(DeviceInfo device) {
        Boolean cachedStatus = cloudPlaybackStatusCache.get(device.did);
        if (cachedStatus != null) {
            return cachedStatus;
        }

        return true;
    }

    /**
     * 异步更新云回放状态 - 返回状态
     */
    public void enableShowCloudPlayback(DeviceInfo device,ObsComboStatusCallback callback) {
        if (callback == null) {
            callback.onResult(enableShowCloudPlayback(device),true);
            return;
        }

        // 基础检查
        if (device == null || TextUtils.isEmpty(device.did)) {
            callback.onResult(false,false);
            return;
        }

        // 检查用户权限
        if (!DeviceUtils.isHost(device.attr3) &&
                !(DeviceUtils.isGuest(device.attr3) && DeviceUtils.hasPlaybackRight(device.getAttr2()))) {
            callback.onResult(false,false);
            return;
        }

        // 检查云存储支持
        if (!DeviceUtils.getSupportCloud(device) || HideCloudStorage.isHide(device.did)) {
            callback.onResult(false,false);
            return;
        }

        // 检查基础云存储功能
        if (!DeviceUtils.checkCloudByDid(device.did)) {
            callback.onResult(false,false);
            return;
        }

        // 非国内服务器且有iccid的情况下，需要检查云卡状态
        if (!ErpCustom.isServerChina() && !TextUtils.isEmpty(device.iccid) && DeviceUtils.isCloudCard(device)) {

            // The cache is not consulted on this path, so a call made when no request is running
            // always fetches again. Calls that arrive while a request is running are parked and
            // later receive that same result.
            String deviceDid = device.did;

            // 检查是否正在请求中
            if (isRequestingStatus(deviceDid)) {
                // 如果正在请求，将回调加入等待队列
                waitForRequestCompletion(deviceDid, callback);
                return;
            }

            // 标记开始请求
            markAsRequesting(deviceDid);

            // 异步获取状态
            ObsApi.getComboStatus(device, new ObsComboStatusCallback() {
                @Override
                public void onResult(boolean comboStoreStatus, boolean comboStatus) {
                    // 更新缓存 - 线程安全
                    Boolean previousStatus = cloudPlaybackStatusCache.get(deviceDid);
                    // Counts as a change on the first result for a did, or when the value differs
                    // from the cached one.
                    boolean statusChanged = previousStatus == null || !previousStatus.equals(comboStoreStatus);

                    // The cache is written before the lock is cleared, so a caller that no longer
                    // sees a request in flight already finds the new value.
                    cloudPlaybackStatusCache.put(deviceDid, comboStoreStatus);

                    // 清理请求状态
                    clearRequesting(deviceDid);

                    Log.d("FList", "Successfully updated cloud playback status for " + deviceDid + ": " + comboStoreStatus);

                    // 如果状态发生变化，通知监听器
                    if (statusChanged) {
                        // Listeners hear only about changes. The direct callback and any waiting
                        // callbacks get every result.
                        notifyStatusListeners(deviceDid, comboStoreStatus,comboStatus);
                    }
                    // 调用用户的回调
                    callback.onResult(comboStoreStatus, comboStatus);
                    // 通知所有等待的回调
                    notifyPendingCallbacks(deviceDid, comboStoreStatus, comboStatus);
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    // 清理请求状态
                    clearRequesting(deviceDid);

                    Log.w("FList", "Failed to get cloud playback status for " + deviceDid + ", using cached data if available");
                    Boolean cachedStatus = cloudPlaybackStatusCache.get(deviceDid);

                    // On failure, the cache and listeners are left alone. The last cached value is
                    // reported, or true when there is none, with comboStatus set to true.
                    boolean result = cachedStatus != null ? cachedStatus : true;
                    callback.onResult(result,true);

                    // 通知所有等待的回调
                    notifyPendingCallbacks(deviceDid, result,true);
                }
            });
            return;
        }
        // Devices that pass every earlier check and are not on the cloud-card path are reported
        // with comboStatus false.
        callback.onResult(true,false);
    }

    /**
     * 异步更新云回放状态
     */
    private void updateCloudPlaybackStatusAsync(DeviceInfo device) {
        // Background refresh used by the synchronous check and by refreshCloudPlaybackStatus. It
        // has no caller callback, so its result reaches other code only through the cache and the
        // listeners.
        if (device == null || TextUtils.isEmpty(device.did)) {
            return;
        }

        String deviceDid = device.did;

        // 检查是否正在请求中
        if (isRequestingStatus(deviceDid)) {
            return;
        }

        // 标记开始请求
        markAsRequesting(deviceDid);

        // 异步获取状态
        ObsApi.getComboStatus(device, new ObsComboStatusCallback() {
            @Override
            public void onResult(boolean comboStoreStatus, boolean comboStatus) {
                long cacheUpdateTime = System.currentTimeMillis();

                // 更新缓存 - 线程安全
                Boolean previousStatus = cloudPlaybackStatusCache.get(deviceDid);
                boolean statusChanged = previousStatus == null || !previousStatus.equals(comboStoreStatus);

                cloudPlaybackStatusCache.put(deviceDid, comboStoreStatus);

                // 清理请求状态
                clearRequesting(deviceDid);

                Log.d("FList", "Successfully updated cloud playback status for " + deviceDid + ": " + comboStoreStatus);

                // 如果状态发生变化，通知监听器
                if (statusChanged) {
                    notifyStatusListeners(deviceDid, comboStoreStatus,comboStatus);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // 清理请求状态
                clearRequesting(deviceDid);

                Log.w("FList", "Failed to get cloud playback status for " + deviceDid + ", using cached data if available");
                // The cache is not touched on failure, so the synchronous check keeps returning
                // the earlier value, or true.
                if (cloudPlaybackStatusCache.get(deviceDid) == null) {
                    Log.w("FList", "No cached data available for " + deviceDid + ", keeping basic check result");
                }
            }
        });
    }


    /**
     * 清理指定设备的云回放状态缓存
     */
    public void clearCloudPlaybackCache(String did) {
        // ConcurrentHashMap rejects null keys, so a null did must not reach remove. Empty dids are
        // skipped too.
        if (!TextUtils.isEmpty(did)) {
            cloudPlaybackStatusCache.remove(did);
        }
    }

    /**
     * 清理所有云回放状态缓存
     */
    public void clearAllCloudPlaybackCache() {
        // Only the results are cleared. Locks and waiting callbacks stay, so requests in flight
        // still finish and fill the cache again.
        cloudPlaybackStatusCache.clear();
    }

    /**
     * 添加云回放状态监听器
     */
    public void addCloudPlaybackStatusListener(CloudPlaybackStatusListener listener) {
        // The contains check keeps each listener registered once. CopyOnWriteArrayList lets
        // notifyStatusListeners iterate a snapshot while listeners are added or removed.
        if (listener != null && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    /**
     * 移除云回放状态监听器
     */
    public void removeCloudPlaybackStatusListener(CloudPlaybackStatusListener listener) {
        if (listener != null) {
            statusListeners.remove(listener);
        }
    }

    /**
     * 通知状态监听器
     */
    private void notifyStatusListeners(String did, boolean comboStoreStatus,boolean comboStatus) {
        // Each listener runs inside its own try block, so one that throws does not stop the others
        // from being notified.
        for (CloudPlaybackStatusListener listener : statusListeners) {
            try {
                listener.onCloudPlaybackStatusChanged(did, comboStoreStatus,comboStatus);
            } catch (Exception e) {
                Log.e("FList", "Error notifying status listener", e);
            }
        }
    }

    /**
     * 手动刷新指定设备的云回放状态
     */
    public void refreshCloudPlaybackStatus(String did) {
        // Does nothing for an unknown did. Clearing the lock lets a new request start even if an
        // earlier one is still out. Both then write the cache, and the one that finishes last
        // decides the value.
        DeviceInfo device = getDeviceInfoById(did);
        if (device != null) {
            // 先清理缓存
            clearCloudPlaybackCache(did);
            // 清理可能存在的请求锁
            clearRequesting(did);
            // 重新异步获取
            updateCloudPlaybackStatusAsync(device);
        }
    }

    /**
     * 检查设备是否正在请求状态
     */
    private boolean isRequestingStatus(String did) {
        // The lock is the presence of the key. The stored Boolean is never read.
        return requestingStatus.containsKey(did);
    }

    /**
     * 标记设备开始请求
     */
    private void markAsRequesting(String did) {
        requestingStatus.put(did, true);
    }

    /**
     * 清理请求状态
     */
    private void clearRequesting(String did) {
        requestingStatus.remove(did);
    }

    /**
     * 等待请求完成
     */
    private void waitForRequestCompletion(String did, ObsComboStatusCallback callback) {
        // Creates the did's queue for its first waiter. Only the result or failure handler of the
        // callback-based fetch drains it, through notifyPendingCallbacks.
        CopyOnWriteArrayList<ObsComboStatusCallback> callbacks = pendingCallbacks.get(did);
        if (callbacks == null) {
            callbacks = new CopyOnWriteArrayList<>();
            pendingCallbacks.put(did, callbacks);
        }
        callbacks.add(callback);
    }

    /**
     * 通知所有等待的回调
     */
    private void notifyPendingCallbacks(String did, boolean result,boolean comboStatus) {
        // Removing the queue before iterating means each waiter is called once per drain, and a
        // later request starts a fresh queue.
        CopyOnWriteArrayList<ObsComboStatusCallback> callbacks = pendingCallbacks.remove(did);
        if (callbacks != null) {
            for (ObsComboStatusCallback callback : callbacks) {
                try {
                    callback.onResult(result,comboStatus);
                } catch (Exception e) {
                    Log.e("FList", "Error notifying pending callback", e);
                }
            }
        }
    }

    /**
     * True at the first device that is an algorithm device and whose preSaleStatus is not 1.
     */
    public boolean hasAiDevice() {
        if(lists == null || lists.size() == 0){
            return false;
        }else{
            for(DeviceInfo device : lists){
                if (DeviceUtils.isAlgorithmDevice(device) && device.preSaleStatus != 1) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A device counts when P6SMessageV2 equals "true" ignoring case, DeviceUtils.isZTEDevice does
     * not reject it, and the role test below passes.
     */
    public boolean hasMessageDevice() {
        if(lists == null || lists.size() == 0){
            return false;
        }else{
            for(DeviceInfo info : this.lists){
                if(!"true".equalsIgnoreCase(info.P6SMessageV2)){
                    continue;
                }
                if(DeviceUtils.isZTEDevice(info)){
                    continue;
                }
                // && binds tighter than ||, so this reads: host, or (China server or guest
                // cloud-buy) together with guest. A guest on another server without cloud-buy
                // fails, and a host passes on any server.
                if (DeviceUtils.isHost(info.getAttr3())
                        || (ErpCustom.isServerChina()||DeviceUtils.isGuestShowCloudBuy(info)) && DeviceUtils.isGuest(info.getAttr3())) {
                    return true;
                }
            }
            return false;
        }
    }

    @Deprecated
    public void setAllConnecting() {
        if(lists == null || lists.size() == 0){
            return;
        }else{
            for(DeviceInfo info : this.lists){
                // Sets every device's status to 0 in place, Link uids included.
                info.setStatus(0);
            }
        }
    }

    /**
     * For a known did, converts the CGI XML to JSON, sends it base64-encoded to the server (add
     * when none is stored, replace otherwise), stores it on the device and copies the parsed
     * fields. Returns true only when boardId, boardType, customerVersion, hardWareVersion and
     * chipID are all non-empty. An unknown did, empty JSON or a parse error gives false, although
     * the server call and the stored JSON may already have happened.
     */
    public static boolean paseCgi(Context context, String did,  String xml) {
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        if (deviceInfo == null) {
            return false;
        }
        String json = ModelConverter.xmlToJson(xml);
        if (!TextUtils.isEmpty(json)) {
            if (TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
                ErpServerApi.addAttr5New(context, did, "deviceInfoCGI", Base64Util.encode(json.getBytes()));
            } else {
                ErpServerApi.replaceAttrNew(context, did, "deviceInfoCGI", Base64Util.encode(json.getBytes()));
            }
            deviceInfo.deviceInfoCGI = json;
            if (!TextUtils.isEmpty(deviceInfo.deviceInfoCGI)) {
                try {
                    DeviceInfoCGI deviceInfoCGI = EasyGson.fromJson(deviceInfo.deviceInfoCGI, DeviceInfoCGI.class);
                    if (deviceInfoCGI != null) {
                        if (!TextUtils.isEmpty(deviceInfoCGI.boardType)) {
                            // boardType is read as a decimal string and written as hex with a 0x
                            // prefix. For "255", Integer.toHexString gives "ff", and the full
                            // range is passed to StringParseUtils.toUpperCase. A non-numeric value
                            // throws NumberFormatException, caught below, so the later fields are
                            // skipped and false is returned.
                            int intType = Integer.parseInt(deviceInfoCGI.boardType);
                            deviceInfo.deviceType = "0x" + StringParseUtils.toUpperCase(Integer.toHexString(intType), 0, Integer.toHexString(intType).length());
                        }
                        if (!TextUtils.isEmpty(deviceInfoCGI.chipID)) {
                            deviceInfo.chipID = deviceInfoCGI.chipID;
                        }
                        if (!TextUtils.isEmpty(deviceInfoCGI.serialNum)) {
                            deviceInfo.deviceSn = deviceInfoCGI.serialNum;
                        }
                        if (!TextUtils.isEmpty(deviceInfoCGI.boardId)) {
                            deviceInfo.boardId = deviceInfoCGI.boardId;
                            // The prefix is added only when it is missing, so both "0x1A" and "1A"
                            // are stored as "0x1A".
                            if (!deviceInfoCGI.boardId.startsWith("0x")) {
                                deviceInfo.boardId = "0x" + deviceInfo.boardId;
                            }
                        }
                        // Unlike the fields around it, customerID is copied even when it is empty
                        // or null.
                        deviceInfo.customerID = deviceInfoCGI.customerID;
                        if (!TextUtils.isEmpty(deviceInfoCGI.customerVersion)) {
                            deviceInfo.customerVersion = deviceInfoCGI.customerVersion;
                        }
                        if (!TextUtils.isEmpty(deviceInfoCGI.hardWareVersion)) {
                            deviceInfo.hardWareVersion = deviceInfoCGI.hardWareVersion;
                        }
                        if (!TextUtils.isEmpty(deviceInfoCGI.softWareVersion)) {
                            deviceInfo.version = deviceInfoCGI.softWareVersion;
                        }
                        if (!TextUtils.isEmpty(deviceInfoCGI.boardId) && !TextUtils.isEmpty(deviceInfoCGI.boardType) && !TextUtils.isEmpty(deviceInfoCGI.customerVersion) && !TextUtils.isEmpty(deviceInfoCGI.hardWareVersion)&& !TextUtils.isEmpty(deviceInfoCGI.chipID)) {
                            return true;
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
        return false;
    }
}
