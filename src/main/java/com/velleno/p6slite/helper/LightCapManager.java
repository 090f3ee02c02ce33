/*
 * Enum singleton that caches light-capability data per device and hands it out through
 * LightCapCallback. It asks the device through CmdLightCap only on a cache miss. mCapMap holds
 * single LightCapBean entries, keyed by the plain did for direct devices and by getTransferKey for
 * NVR channels. mLightCapListMap holds whole per-device lists parsed from a channel query. Each
 * network method caches a parsed reply before notifying, and calls onFailed on an unparsable
 * reply, an error status or a timeout. A null callback is accepted everywhere and just skips the
 * notification.
 */
package com.velleno.p6slite.helper;

import android.content.Intent;
import android.os.Handler;

import com.velleno.p6slite.cmd.system.CmdLightCap;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.interfaces.LightCapCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.LightCapBean;
import com.velleno.p6slite.model.LightCapBeanList;
import com.velleno.p6slite.model.LightCapListBean;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public enum LightCapManager {
    INSTANCE;
    /**
     * Keys are either a bare did or a getTransferKey string, so this one map holds both direct and
     * NVR entries.
     */
    private Map<String, LightCapBean> mCapMap = new HashMap<>();
    /**
     * Holds the whole capability list per did. It is filled only by
     * getLightCapByChannelFromNetwork and searched by ChannelID.
     */
    private Map<String, LightCapListBean> mLightCapListMap = new HashMap();



    public void getLightCap(String did, CmdManager cmdManager, Handler cmdHandler, final LightCapCallback callback) {
        LightCapBean lightCapBean = mCapMap.get(did);
        if (lightCapBean != null) {
            if (callback != null) {
                callback.onSuccess(lightCapBean);
            }
        } else {
            getLightCapFromNetwork(did, cmdManager, cmdHandler, callback);
        }
    }

    public void getLightCapByChannel(String did, int channel, CmdManager cmdManager, Handler cmdHandler, final LightCapCallback callback) {
        // Turns the one-based channel into the ChannelID used in the list: 3 becomes 2, while 0
        // stays 0. As a result, channels 0 and 1 both look up ChannelID 0.
        if (channel != 0) {
            channel -= 1;
        }
        LightCapBean lightCapBean = null;
        // The catch treats a did with no cached list (a null listBean) or a null lightCapList as a
        // cache miss. If several entries share the ChannelID, the last one is used.
        try {
            LightCapListBean listBean = mLightCapListMap.get(did);
            for (LightCapBean bean : listBean.lightCapList) {
                if (bean.ChannelID == channel) {
                    lightCapBean = bean;
                }
            }
        } catch (Exception e) {
        }
        if (lightCapBean != null) {
            if (callback != null) {
                callback.onSuccess(lightCapBean);
            }
        } else {
            // The channel passed on is already converted, so the network method compares ChannelID
            // against it directly.
            getLightCapByChannelFromNetwork(did, channel,cmdManager, cmdHandler, callback);
        }
    }



    /**
     * Returns only a direct-device entry, because NVR entries need getTransferKey as their key.
     * Null means nothing has been cached for this did yet.
     */
    public LightCapBean getLightCapFromCache(String did) {
        return mCapMap.get(did);
    }

    public void getLightCapAndUpdate(String did, CmdManager cmdManager, Handler cmdHandler, final LightCapCallback callback) {
        LightCapBean lightCapBean = mCapMap.get(did);
        if (lightCapBean != null) {
            if (callback != null) {
                callback.onSuccess(lightCapBean);
            }
            // The cached value answers the caller at once. A silent refresh with a null callback
            // then replaces the cache for the next caller.
            getLightCapFromNetwork(did, cmdManager, cmdHandler, null);
        } else {
            getLightCapFromNetwork(did, cmdManager, cmdHandler, callback);
        }
    }

    public void getLightCapFromNetwork(final String did, CmdManager cmdManager, Handler cmdHandler, final LightCapCallback callback) {
        new CmdLightCap(cmdManager).getLightCap(did, new CmdSerialCallback(cmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                LogUtils.e("IrCutTest", "LightCap: \n" + xml);
                LightCapBean responseNode = EasyGson.fromXml(xml, LightCapBean.class);
                if (responseNode == null) {
                    if (callback != null) {
                        callback.onFailed();
                    }
                    return true;
                }
                // The cache is written only for a parsed reply, so a failure leaves any older
                // entry in place.
                mCapMap.put(did, responseNode);
                if (callback != null) {
                    callback.onSuccess(responseNode);
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                if (callback != null) {
                    callback.onFailed();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    public void getLightCapByChannelFromNetwork(final String did,int channel,CmdManager cmdManager, Handler cmdHandler, final LightCapCallback callback) {
        // The request carries only the did. The whole capability list comes back and is cached
        // before the matching channel is picked from it.
        new CmdLightCap(cmdManager).getLightCap(did, new CmdSerialCallback(cmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                LogUtils.e("IrCutTest", "LightCap: \n" + xml);
                LightCapListBean responseNode = EasyGson.fromXml(xml, LightCapListBean.class);
                if (responseNode == null) {
                    if (callback != null) {
                        callback.onFailed();
                    }
                    return true;
                }
                try {
                    mLightCapListMap.put(did,responseNode);
                    LightCapListBean listBean = mLightCapListMap.get(did);
                    // Each entry whose ChannelID equals channel triggers onSuccess. Exceptions
                    // from a null list are caught here.
                    for (LightCapBean bean : listBean.lightCapList) {
                        if (bean.ChannelID == channel) {
                            if (callback != null) {
                                callback.onSuccess(bean);
                            }
                        }
                    }
                } catch (Exception e) {
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                if (callback != null) {
                    callback.onFailed();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }


    public void getNVRLightCap(String did, int channel,CmdManager cmdManager, Handler cmdHandler, final LightCapCallback callback){
        String key = getTransferKey(did, channel);
        LightCapBean lightCapBean = mCapMap.get(key);
        if (lightCapBean != null) {
            if (callback != null) {
                callback.onSuccess(lightCapBean);
            }
        } else {
            getNvrLightCapFromNetwork(did, channel, cmdManager, cmdHandler, callback);
        }

    }

    public void getNvrLightCapFromNetwork(final String did, int channel, CmdManager cmdManager, Handler cmdHandler, final LightCapCallback callback) {
        new CmdLightCap(cmdManager).getLightCap(did, channel, new CmdSerialCallback(cmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                LogUtils.e("IrCutTest", "LightCap: \n" + xml);
                LightCapBean responseNode = null;
                // A reply that contains "LightCap" is read as a list and only its first entry is
                // kept. Any other reply is read as a single LightCapBean.
                if (xml.contains("LightCap")) {
                    LightCapBeanList bean = ModelConverter.convertXml(xml, LightCapBeanList.class);
                    if (bean != null && bean.LightCapBeanList != null && bean.LightCapBeanList.size() > 0) {
                        responseNode = bean.LightCapBeanList.get(0);
                    }
                } else {
                    responseNode = ModelConverter.convertXml(xml, LightCapBean.class);
                }
                if (responseNode != null) {
                    String key = getTransferKey(did, channel);
                    mCapMap.put(key, responseNode);
                    if (callback != null) {
                        callback.onSuccess(responseNode);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                if (callback != null) {
                    callback.onFailed();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    public static String getTransferKey(String did, int channelNo) {
        // For example, did "D1" with channel 2 gives "D1_2_transfer".
        return did + "_" + channelNo + "_" + "transfer";
    }
}
