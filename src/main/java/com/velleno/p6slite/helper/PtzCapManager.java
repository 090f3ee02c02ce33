/*
 * Caches PTZ capability records per device so that repeated lookups can skip the network. There
 * are two lookup paths, and each checks the cache first and on a miss issues a command whose
 * serial callback parses the XML reply. The direct path handles both a multi-channel list and a
 * single record, and it caches the list in a second map. The transfer path wraps a
 * channel-specific request and caches under a composite key from getTransferKey. Both paths end in
 * exactly one PtzCapCallback outcome: success, or one of the onFailed overloads.
 */
package com.velleno.p6slite.helper;

import android.content.Intent;
import android.os.Handler;

import com.velleno.p6slite.cmd.system.CmdPtzCap;
import com.velleno.p6slite.cmd.system.CmdTransferRequest;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.PTZDevCapList;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * @description 设备能力集缓存集合
 */
public enum PtzCapManager {

    /**
     * The single enum constant makes both cache maps process-wide state that every caller shares.
     */
    INSTANCE;

    /**
     * Holds one capability per key: a bare did for direct lookups, or the getTransferKey string
     * for per-channel transfer lookups.
     */
    private Map<String, PTZDevCap> mCapMap = new HashMap<>();

    /**
     * Holds the whole multi-channel list per did, filled only when a direct reply contained a
     * list.
     */
    private Map<String, PTZDevCapList> mCapMapList = new HashMap<>();

    /**
     * A cache hit reports synchronously before returning; a miss reports later from the command
     * callback on cmdHandler.
     */
    public void getPtzCap(final String did, CmdManager cmdManager, Handler cmdHandler, final PtzCapCallback capCallback) {
        PTZDevCap ptzDevCap = mCapMap.get(did);
        if (ptzDevCap != null) {
            if (capCallback != null) {
                capCallback.onSuccess(ptzDevCap);
            }
            // This can be null when the cached record came from a single-record reply, so
            // onMultiChannelSuccess must tolerate a null list.
            PTZDevCapList ptzDevCapList = mCapMapList.get(did);
            if (capCallback != null) {
                capCallback.onMultiChannelSuccess(ptzDevCapList);
            }
        } else {
            getPtzCapFromNetwork(did, cmdManager, cmdHandler, capCallback);
        }
    }

    /**
     * Reads only the did-keyed entry, so a null here does not mean a transfer-keyed entry is
     * absent.
     */
    public PTZDevCap getPtzCapFromCache(final String did) {
        return mCapMap.get(did);
    }

    public void getPtzCapFromNetwork(final String did, CmdManager cmdManager, Handler cmdHandler, final PtzCapCallback capCallback) {
        CmdPtzCap cmdPtzCap = new CmdPtzCap(cmdManager);

        // Every branch of onResult returns true, and each path calls exactly one final capCallback
        // outcome.
        cmdPtzCap.getPtzCap(did, new CmdSerialCallback(cmdHandler) {
            @Override
            protected boolean onResult(String result, Intent data) {
                PTZDevCap ptzDevCap = null;
                // A reply containing the PTZCap element is parsed as a list; any other reply is
                // parsed as a single PTZDevCap.
                if (result.contains("PTZCap")) {
                    PTZDevCapList capList = ModelConverter.convertXml(result, PTZDevCapList.class);
                    if (capList != null && capList.PTZDevCapList != null && capList.PTZDevCapList.size() > 0) {
                        // Sorting uses PTZDevCap's natural ordering, so the record taken at index
                        // 0 is the smallest element under that ordering.
                        Collections.sort(capList.PTZDevCapList);
                        ptzDevCap = capList.PTZDevCapList.get(0);
                        // The first stored list wins, and later network replies for the same did
                        // never replace it.
                        if (!mCapMapList.containsKey(did)) {
                            mCapMapList.put(did, capList);
                        }
                        if (capCallback != null){
                            capCallback.onMultiChannelSuccess(capList);
                        }
                    }
                } else {
                    // A failed parse leaves this null, which is then reported as onFailed.
                    ptzDevCap = ModelConverter.convertXml(result, PTZDevCap.class);
                }

                // This also covers a list reply that parsed to null or to an empty list.
                if (ptzDevCap == null) {
                    if (capCallback != null) {
                        capCallback.onFailed();
                    }
                    return true;
                }
                // As with the list map, a cached entry is never overwritten here, even though the
                // fresh value is still passed to onSuccess.
                if (!mCapMap.containsKey(did)){
                    mCapMap.put(did, ptzDevCap);
                }
                if (capCallback != null){
                    capCallback.onSuccess(ptzDevCap);
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS response, Intent data) {
                if (capCallback != null){
                    capCallback.onFailed();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (capCallback != null){
                    capCallback.onFailed();
                }
            }

        });
    }

    /**
     * Keys on getTransferKey rather than the bare did, so this cache never hits on entries from
     * getPtzCap.
     */
    public void getPTZCapByTransfer(final String did, int nChannel, CmdManager cmdManager, Handler cmdHandler, final PtzCapCallback capCallback) {
        String transferKey = getTransferKey(did, nChannel);
        PTZDevCap ptzDevCap = mCapMap.get(transferKey);
        if (ptzDevCap != null) {
            if (capCallback != null) {
                capCallback.onSuccess(ptzDevCap);
            }
        } else {
            getPtzCapFromNetworkByTransfer(did, nChannel, cmdManager, cmdHandler, capCallback);
        }
    }

    public void getPtzCapFromNetworkByTransfer(final String did, final int nChannel, CmdManager cmdManager, Handler cmdHandler, final PtzCapCallback capCallback) {
        // The request addresses channel nChannel - 1, while the cache key keeps nChannel
        // unchanged; for example nChannel 1 sends channel 0 and caches under did_1_transfer.
        String transfer = PutXMLString.getTransferXML(nChannel - 1, "Get", "/System/PTZCap", "");
        CmdTransferRequest transferRequest = new CmdTransferRequest(cmdManager);
        transferRequest.putTransferRequestInfoByCmdId(did, transfer, new CmdSerialCallback(cmdHandler) {
            @Override
            protected boolean onResult(String result, Intent data) {
                // The capability XML is extracted from the transfer envelope before it is parsed.
                String transferResult = XmlUtils.parseTransfer(result);
                if (transferResult != null){
                    PTZDevCap ptzDevCap = null;
                    if (result.contains("PTZCap")) {
                        PTZDevCapList capList = ModelConverter.convertXml(result, PTZDevCapList.class);
                        if (capList != null && capList.PTZDevCapList != null && capList.PTZDevCapList.size() > 0) {
                            ptzDevCap = capList.PTZDevCapList.get(0);
                        }
                    } else {
                        ptzDevCap = ModelConverter.convertXml(transferResult, PTZDevCap.class);
                    }
                    if (ptzDevCap == null) {
                        if (capCallback != null) {
                            capCallback.onFailed();
                        }
                        return true;
                    }
                    String transferKey = getTransferKey(did, nChannel);
                    // Unlike the direct path, this put overwrites, so the most recent successful
                    // reply replaces any earlier one for that channel.
                    mCapMap.put(transferKey, ptzDevCap);
                    if (capCallback != null){
                        capCallback.onSuccess(ptzDevCap);
                    }
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS response, Intent data) {
                if (capCallback != null){
                    capCallback.onFailed(response.getStatusCode());
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (capCallback != null){
                    capCallback.onFailed();
                }
            }
        });
    }

    /**
     * Builds a key that cannot equal a plain did key unless the did itself ends with such a
     * suffix; for example did "abc" and channel 2 give "abc_2_transfer".
     */
    public static String getTransferKey(String did, int channel){
        return did + "_" + channel + "_transfer";
    }

}
