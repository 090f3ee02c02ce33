/*
 * Plays back recorded video for one or more devices, keyed by device id, by giving each device its
 * own sub-controllers and routing requests to them. initController fills four maps: an SD-card
 * controller (link or plain, chosen by LinkDeviceType.isLinkUid) and a cloud controller (regional
 * or OBS, chosen by ErpCustom server region). It then creates obsManager, whose callback sends
 * playback-start requests to the controller stored under the request's did. build registers
 * reconnect handlers per device, and start runs initController before asking ReConnectManager for
 * a first connection check. playbackStop, controlPlayPause and onDestroy pick the map by the isObs
 * flag plus the same region or link test, so setPlaybackParam and setRecordCallback must run
 * before start.
 */
package com.velleno.p6slite.control.push;

import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.activity.PushImgActivityNew;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.http.interfaces.obs.ObsInitCallbackNew;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PushRecordController extends PushBasePlayback {

    /**
     * Constant array of action names in the com.welteren.gcd10000 namespace, covering record
     * queries, playback start/close/seek/speed/insert/remove, download, mirror mode, event
     * subscription, stream and device info, and auth results.
     */
    public static final String[] ACTIONS = {
            "com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH",
            "com.welteren.gcd10000.RET_PLAYBACK_START",
            "com.welteren.gcd10000.RET_PLAYBACK_CLOSE",
            "com.welteren.gcd10000.RET_PLAYBACK_SEEK",
            "com.welteren.gcd10000.RET_PLAYBACK_SPEED",
            "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
            "com.welteren.gcd10000.START_DOWNLOAD",
            "com.welteren.gcd10000.DOWNLOAD",
            "com.welteren.gcd10000.RET_GET_RECORD_SCHEDULE",
            "com.welteren.gcd10000.RET_GET_MIRROR_MODE",//图像翻转
            "com.welteren.gcd10000.RET_SET_MIRROR_MODE",//图像翻转
            "com.welteren.gcd10000.CLIENT_STREAM_LIST",
            "com.welteren.gcd10000.RET_EVENT_SUB",
            "com.welteren.gcd10000.RET_EVENT_UNSUB",
            "com.welteren.gcd10000.RET_OPENSTREAM",
            "com.welteren.gcd10000.RET_DEVICEINFO",
            "com.welteren.gcd10000.GET_DEVICES_STATE",
            "com.welteren.gcd10000.RET_AUTH",
            "com.welteren.gcd10000.RET_AUTHV2",
            "com.welteren.gcd10000.RET_PLAYBACK_INSERT",
            "com.welteren.gcd10000.RET_PLAYBACK_REMOVE",
    };

    /**
     * Null until initController runs; build's reconnect-success handler reads its mDeviceInfoMap,
     * so that handler relies on initController having run first.
     */
    public PushObsManagerNew obsManager;//obs管理类
    //录像文件
    private HashMap<String, PushObsRecordController> obsRecordControllerMap;
    /**
     * Holds plain SD-card controllers keyed by did, for ids that LinkDeviceType.isLinkUid rejects;
     * link ids go to the next map instead.
     */
    private HashMap<String, PushSdCardRecordController> sdRecordControllerMap;
    private HashMap<String, PushLinkSdCardRecordController> linkSdRecordControllerMap;
    private HashMap<String, PushCloudAmericaEuropeController> obsAmericaEuropeControllerMap; // 美东 美西 欧洲

    /**
     * Playback state values for mediaCurState, which starts at MEDIA_STATE_STOPPED.
     */
    protected final int MEDIA_STATE_STOPPED = 0;
    protected final int MEDIA_STATE_PLAYING = 1;
    protected final int MEDIA_STATE_PAUSED = 2;


    public int mediaCurState = MEDIA_STATE_STOPPED;
    /**
     * Passed by reference into link SD-card and regional cloud controllers when they are
     * constructed, so it must be set before initController or those controllers keep whatever
     * value it held then.
     */
    private PushRecordCallback recordCallback;

    /**
     * Starts with four empty maps; only initController puts controllers into them.
     */
    public PushRecordController() {
        obsRecordControllerMap = new HashMap<String, PushObsRecordController>();
        sdRecordControllerMap = new HashMap<String, PushSdCardRecordController>();
        linkSdRecordControllerMap = new HashMap<>();
        obsAmericaEuropeControllerMap = new HashMap<String, PushCloudAmericaEuropeController>();
    }

    @Override
    public void build() {
        // With no playback parameters there are no device ids to register, so the method returns
        // without doing anything.
        if (null == playbackParam) {
            return;
        }
        // When didList is present but empty, the single did is added into playbackParam.didList
        // itself, so later calls find it already there; when didList is null a new list is built
        // on every call.
        List<String> didList = playbackParam.didList != null ? playbackParam.didList : new ArrayList<>();
        if (didList.isEmpty() && playbackParam.did != null) {
            didList.add(playbackParam.did);
        }
        for (String did : didList) {
            // One reconnect registration per device; each callback receives the did it concerns,
            // so handlers act only on that device.
            ReConnectManager.getInstance().initForDid(did, playbackParam.mContext, playbackParam.cmdManager, playbackParam.cmdHandler, new ReConnectManager.ReConnCallbackDid() {
                @Override
                public void onReConnectSuccess(String did) {
                    ((PushImgActivityNew) playbackParam.activity).dismissCommonDialog();
                    // An NVR activity refreshes its OSD; otherwise SD-card info is re-read using
                    // the DeviceInfo that obsManager holds for this did, which may be null if the
                    // did was never loaded.
                    if (((PushImgActivityNew) playbackParam.activity).isNVR()) {
                        ((PushImgActivityNew) playbackParam.activity).getOSD();
                    } else {
                        DeviceInfo deviceInfo = obsManager.mDeviceInfoMap.get(did);
                        obsManager.initSdcardInfo(did, deviceInfo);
                    }

                    // After a reconnect, the device capabilities are fetched again; setAttr5
                    // receives "true" when either LPR or face recognition is supported, e.g.
                    // LPR=false, faceReco=true gives "true", along with the support message.
                    DeviceCapManager.INSTANCE.getDeviceCap(did, playbackParam.cmdManager, playbackParam.cmdHandler, new DeviceCapCallback() {
                        @Override
                        public void onSuccess(DEV_CAP devCap) {
                            String msg = CommonUtils.getSupportMessage(devCap);
                            ((PushImgActivityNew) playbackParam.activity).setAttr5(String.valueOf(devCap.LPR || devCap.faceReco), msg);
                        }

                        @Override
                        public void onFailed() {
                            super.onFailed();
                        }
                    });
                }

                // Failure, rebind and timeout outcomes only close the dialog opened for the
                // reconnect attempt; they start no retry and change no state here.
                @Override
                public void onReConnectFailed(String did) {
                    ((PushImgActivityNew) playbackParam.activity).dismissCommonDialog();
                }


                @Override
                public void onReBindTip(String did) {
                    ((PushImgActivityNew) playbackParam.activity).dismissCommonDialog();
                }

                @Override
                public void onTimeOut(String did) {
                    ((PushImgActivityNew) playbackParam.activity).dismissCommonDialog();
                }
            });
        }
    }

    @Override
    public void setPlaybackParam(PushPlaybackParam playbackParam) {
        this.playbackParam = playbackParam;
    }

    /**
     * Builds the per-device sub-controllers and obsManager. Calling it again puts new controllers
     * into the maps and replaces obsManager, while the old controllers are not destroyed.
     */
    public void initController() {
        List<String> didList = playbackParam.didList != null ? playbackParam.didList : new ArrayList<>();
        if (didList.isEmpty() && playbackParam.did != null) {
            didList.add(playbackParam.did);
        }
        for (String did : didList) {
            // Link devices get recordCallback through the constructor, while plain SD-card
            // controllers receive it only later, as an argument to playbackStart in sdcardPlayback
            // below.
            if (LinkDeviceType.isLinkUid(did)) {
                PushLinkSdCardRecordController controller = new PushLinkSdCardRecordController(recordCallback);
                controller.setPlaybackParam(playbackParam);
                controller.build();
                linkSdRecordControllerMap.put(did, controller);
            } else {
                PushSdCardRecordController controller = new PushSdCardRecordController();
                controller.setPlaybackParam(playbackParam);
                controller.build();
                sdRecordControllerMap.put(did, controller);
            }

            // Region decides the cloud controller for every device alike: Europe, YL or America
            // servers use the regional controller, and all other servers use the OBS record
            // controller.
            if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                PushCloudAmericaEuropeController controller = new PushCloudAmericaEuropeController(recordCallback);
                controller.setPlaybackParam(playbackParam);
                controller.build();
                obsAmericaEuropeControllerMap.put(did, controller);
            } else {
                PushObsRecordController controller = new PushObsRecordController();
                controller.setPlaybackParam(playbackParam);
                controller.build();
                obsRecordControllerMap.put(did, controller);
            }
        }

        // The manager is given the full device list, so one instance serves every device rather
        // than one per did.
        obsManager = new PushObsManagerNew(
                (PushImgActivityNew) playbackParam.activity, playbackParam.userId,
                didList, 1,
                playbackParam.cmdManager, playbackParam.cmdHandler);
        obsManager.init(new ObsInitCallbackNew() {
            @Override
            public void sdcardPlayback(List<RecordListVO> data, PushBean pushBean) {
                // Each callback looks up the controller by the bean's did; a did with no entry in
                // that map is ignored silently.
                String did = pushBean.did;
                if (sdRecordControllerMap.containsKey(did)) {
                    sdRecordControllerMap.get(did).playbackStart(recordCallback, pushBean, data);
                }
            }

            @Override
            public void playCloudPlayback(List<RecordListVO> data, String deviceId, String startTime, String endTime, PushBean pushBean) {
                String did = pushBean.did;
                if (obsRecordControllerMap.containsKey(did)) {
                    obsRecordControllerMap.get(did).playbackStart(recordCallback, pushBean);
                }
            }

            @Override
            public void showNoDataView(String text) {
                // UI-facing outcomes are forwarded to recordCallback unchanged.
                recordCallback.showNoDataView(text);
            }

            @Override
            public void showOpenObs(String did, boolean isJump) {
                recordCallback.showOpenObs(did, isJump);
            }

            @Override
            public void playCloudAmericaEuropePlayback(PushBean point) {
                String did = point.did;
                if (obsAmericaEuropeControllerMap.containsKey(did)) {
                    obsAmericaEuropeControllerMap.get(did).playbackStart(point);
                }
            }

            @Override
            public void playLinkSDRecord(PushBean point) {
                String did = point.did;
                if (linkSdRecordControllerMap.containsKey(did)) {
                    linkSdRecordControllerMap.get(did).playbackStart(point);
                }
            }
        });
    }

    /**
     * Because initController runs here first, start alone sets up controllers and obsManager;
     * build must still be called separately to register reconnect handlers.
     */
    public void start() {
        initController();

        List<String> didList = playbackParam.didList != null ? playbackParam.didList : new ArrayList<>();
        if (didList.isEmpty() && playbackParam.did != null) {
            didList.add(playbackParam.did);
        }
        for (String did : didList) {
            DeviceInfo deviceInfo = obsManager.mDeviceInfoMap.get(did);
            // A device is skipped if obsManager has no info for it, if its server status is -6, if
            // it is a link device, or if it is remotely shut down; only the remaining devices get
            // a first connection check.
            if (deviceInfo == null) continue;
            if (deviceInfo != null && deviceInfo.getServerStatus() == -6) continue;
            if (LinkDeviceType.isLinkUid(did)) continue;
            if (isRemoteShutdown(deviceInfo)) continue;
            ReConnectManager.getInstance().checkFirstForDid(did);
        }
    }

    public void setRecordCallback(PushRecordCallback recordCallback) {
        this.recordCallback = recordCallback;
    }

    /**
     * Returns true only on a China server with power status 0; a null DeviceInfo or any other
     * region gives false, so the device is not skipped on these grounds.
     */
    private boolean isRemoteShutdown(DeviceInfo deviceInfo) {
        if (deviceInfo == null) return false;
        // 远程关机只在国内服务器上判断
        if (!ErpCustom.isServerChina()) return false;
        return 0 == deviceInfo.getPowerStatus();
    }

    /**
     * isObs chooses the cloud family (regional or OBS by server region) or the SD-card family
     * (link or plain by id); only that family's controllers are destroyed, and the other family is
     * left as is.
     */
    public void onDestroy(boolean isObs) {
        List<String> didList = playbackParam.didList != null ? playbackParam.didList : new ArrayList<>();
        if (didList.isEmpty() && playbackParam.did != null) {
            didList.add(playbackParam.did);
        }
        for (String did : didList) {
            if (isObs) {
                if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                    if (obsAmericaEuropeControllerMap.containsKey(did)) {
                        obsAmericaEuropeControllerMap.get(did).onDestroy();
                    }
                } else {
                    if (obsRecordControllerMap.containsKey(did)) {
                        obsRecordControllerMap.get(did).onDestroy();
                    }
                }
            } else {
                if (LinkDeviceType.isLinkUid(did)) {
                    if (linkSdRecordControllerMap.containsKey(did)) {
                        linkSdRecordControllerMap.get(did).onDestroy();
                    }
                } else {
                    if (sdRecordControllerMap.containsKey(did)) {
                        sdRecordControllerMap.get(did).onDestroy();
                    }
                }
            }
        }
    }

    /**
     * The didList fallback runs even when a did is given; it is only used when point or point.did
     * is null.
     */
    public void playbackStop(boolean isObs, PushBean point) {
        List<String> didList = playbackParam.didList != null ? playbackParam.didList : new ArrayList<>();
        if (didList.isEmpty() && playbackParam.did != null) {
            didList.add(playbackParam.did);
        }
        // A point with a did stops just that device; otherwise every device in the list is
        // stopped, and point, possibly null, is still passed to each controller except the link
        // SD-card one, whose stop takes no argument.
        String did = point != null && point.did != null ? point.did : null;
        if (did != null) {
            if (isObs) {
                if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                    if (obsAmericaEuropeControllerMap.containsKey(did)) {
                        obsAmericaEuropeControllerMap.get(did).StopPlayerTs(point);
                    }
                } else {
                    if (obsRecordControllerMap.containsKey(did)) {
                        obsRecordControllerMap.get(did).playbackStop(point);
                    }
                }
            } else {
                if (LinkDeviceType.isLinkUid(did)) {
                    if (linkSdRecordControllerMap.containsKey(did)) {
                        linkSdRecordControllerMap.get(did).playbackStop();
                    }
                } else {
                    if (sdRecordControllerMap.containsKey(did)) {
                        sdRecordControllerMap.get(did).playbackStop(point);
                    }
                }
            }
        } else {
            for (String d : didList) {
                if (isObs) {
                    if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                        if (obsAmericaEuropeControllerMap.containsKey(d)) {
                            obsAmericaEuropeControllerMap.get(d).StopPlayerTs(point);
                        }
                    } else {
                        if (obsRecordControllerMap.containsKey(d)) {
                            obsRecordControllerMap.get(d).playbackStop(point);
                        }
                    }
                } else {
                    if (LinkDeviceType.isLinkUid(d)) {
                        if (linkSdRecordControllerMap.containsKey(d)) {
                            linkSdRecordControllerMap.get(d).playbackStop();
                        }
                    } else {
                        if (sdRecordControllerMap.containsKey(d)) {
                            sdRecordControllerMap.get(d).playbackStop(point);
                        }
                    }
                }
            }
        }
    }

    /**
     * The meaning of status differs by controller: cloud controllers receive it as is, link
     * SD-card controllers receive its negation, and plain SD-card controllers call
     * controlPlayPause when it is true and controlPlayReplay when it is false.
     */
    public void controlPlayPause(boolean isObs, boolean status, PushBean point) {
        List<String> didList = playbackParam.didList != null ? playbackParam.didList : new ArrayList<>();
        if (didList.isEmpty() && playbackParam.did != null) {
            didList.add(playbackParam.did);
        }
        String did = point != null && point.did != null ? point.did : null;
        // For example, status=false on a link device calls toPlayPauseVideo(true), while on a
        // plain SD-card device the same call runs controlPlayReplay.
        if (did != null) {
            if (isObs) {
                if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                    if (obsAmericaEuropeControllerMap.containsKey(did)) {
                        obsAmericaEuropeControllerMap.get(did).controlPlayPause(status);
                    }
                } else {
                    if (obsRecordControllerMap.containsKey(did)) {
                        obsRecordControllerMap.get(did).controlPlayPause(status);
                    }
                }
            } else {
                if (LinkDeviceType.isLinkUid(did)) {
                    if (linkSdRecordControllerMap.containsKey(did)) {
                        linkSdRecordControllerMap.get(did).toPlayPauseVideo(!status);
                    }
                } else {
                    if (sdRecordControllerMap.containsKey(did)) {
                        if (status) {
                            sdRecordControllerMap.get(did).controlPlayPause();
                        } else {
                            sdRecordControllerMap.get(did).controlPlayReplay();
                        }
                    }
                }
            }
        } else {
            // Without a did in point, the same mapping of status is applied to every device in the
            // list, each through the map chosen by its own id and the server region.
            for (String d : didList) {
                if (isObs) {
                    if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                        if (obsAmericaEuropeControllerMap.containsKey(d)) {
                            obsAmericaEuropeControllerMap.get(d).controlPlayPause(status);
                        }
                    } else {
                        if (obsRecordControllerMap.containsKey(d)) {
                            obsRecordControllerMap.get(d).controlPlayPause(status);
                        }
                    }
                } else {
                    if (LinkDeviceType.isLinkUid(d)) {
                        if (linkSdRecordControllerMap.containsKey(d)) {
                            linkSdRecordControllerMap.get(d).toPlayPauseVideo(!status);
                        }
                    } else {
                        if (sdRecordControllerMap.containsKey(d)) {
                            if (status) {
                                sdRecordControllerMap.get(d).controlPlayPause();
                            } else {
                                sdRecordControllerMap.get(d).controlPlayReplay();
                            }
                        }
                    }
                }
            }
        }
    }
}
