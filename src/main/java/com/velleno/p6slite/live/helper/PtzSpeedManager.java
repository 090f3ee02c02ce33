/*
 * Process-wide singleton that fetches PTZ speed configuration through CmdPtz, parses the XML into
 * PTZCFG, and caches it per device id. getPtzSpeed answers from the cache at once when it can and
 * still refreshes from the device. The per-channel overload fetches without touching the cache.
 * Results reach callers only through onSuccess, and nothing is reported when parsing yields null.
 */
package com.velleno.p6slite.live.helper;

import android.content.Intent;
import android.os.Handler;

import com.velleno.p6slite.cmd.ptz.CmdPtz;
import com.velleno.p6slite.interfaces.PtzSpeedCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.xmlconfig.PTZCFG;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.HashMap;
import java.util.Map;

public enum PtzSpeedManager {
    INSTANCE;
    /**
     * Holds the last successfully parsed PTZCFG per device id; entries are replaced but never
     * removed.
     */
    private Map<String, PTZCFG> mSpeedMap = new HashMap<>();

    /**
     * <p>获取PTZ速度，有缓存时先回调缓存，再从设备刷新缓存</p>
     *
     * @param did         did
     * @param cmdManager  cmdManager
     * @param handler     handler
     * @param ptzCallback ptzCallback
     */
    public void getPtzSpeed(final String did, CmdManager cmdManager,
                            Handler handler, final PtzSpeedCallback ptzCallback) {
        PTZCFG ptzCfg = mSpeedMap.get(did);
        if (ptzCfg != null) {
            if (ptzCallback != null) {
                ptzCallback.onSuccess(ptzCfg);
            }
            // The refresh is passed a null callback, so a caller that was already answered from
            // the cache is not notified a second time.
            getPtzSpeedFromNetwork(did, cmdManager, handler, null);
        } else {
            getPtzSpeedFromNetwork(did, cmdManager, handler, ptzCallback);
        }
    }

    public void getPtzSpeedFromNetwork(final String did, CmdManager cmdManager,
                                       Handler handler, PtzSpeedCallback ptzCallback) {
        CmdPtz ptz = new CmdPtz(cmdManager);
        ptz.getPtzSpeed(did, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                PTZCFG ptzCfg = XmlUtils.parsePTZ(xml);
                if (ptzCfg != null) {
                    // A failed parse skips this put, so any earlier cached value stays in place.
                    mSpeedMap.put(did, ptzCfg);
                    if (ptzCallback != null) {
                        ptzCallback.onSuccess(ptzCfg);
                    }
                }
                return true;
            }
        });
    }

    public PTZCFG getPtzSpeedFromCache(String did) {
        PTZCFG ptzCfg = mSpeedMap.get(did);
        return ptzCfg;
    }

    public void getPtzSpeedFromNetwork(final String did, int channel, CmdManager cmdManager,
                                       Handler handler, PtzSpeedCallback ptzCallback) {
        CmdPtz ptz = new CmdPtz(cmdManager);
        ptz.getPtzSpeed(did, channel, new CmdSerialCallback(handler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                // This result is not stored in mSpeedMap, so getPtzSpeedFromCache never returns a
                // per-channel value.
                PTZCFG ptzCfg = XmlUtils.parsePTZ(xml);
                if (ptzCfg != null) {
                    if (ptzCallback != null) {
                        ptzCallback.onSuccess(ptzCfg);
                    }
                }
                return true;
            }
        });
    }
}
