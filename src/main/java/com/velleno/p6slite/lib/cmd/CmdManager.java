/*
 * Receives broadcasts set up through regReceiver and routes each one to callbacks held in two
 * registries: one callback per serial number, and a list of callbacks per string key. On every
 * broadcast it first sweeps timed-out callbacks once a registry reaches 500 keys, then copies the
 * channel recorded for the serial number into the intent. A callback registered for the serial
 * number takes precedence; otherwise ordinary actions are routed by action string, and
 * GET_SET_CONFIG_BY_HTTP replies by a key read from the embedded XML. A callback is dropped once
 * it reports timeout or returns true from onResponse.
 */
package com.velleno.p6slite.lib.cmd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 命令接受管理
 */
public class CmdManager {
    /**
     * Key count at which a sweep starts; below it, expired callbacks are only removed when a
     * broadcast is routed to them.
     */
    private static final short THRESHOLD_CLEAR_TIME_OUTS = 500;//清空过期回调阈值
    /**
     * Keyed by action, requestURL, HTML command or XML root name; each list keeps registration
     * order and offers responses in that order.
     */
    private ConcurrentHashMap<String, List<CmdCallback>> mCmdCallbackMap = new ConcurrentHashMap<>();
    /**
     * Holds one callback per serial number; a new registration for the same serial replaces the
     * previous one.
     */
    private ConcurrentHashMap<Short, CmdCallback> mCmdSerialCallbackMap = new ConcurrentHashMap<>();
    /**
     * Created lazily by addChanel and read by putChannel and getChannel.
     */
    private Map<Short, Integer> mChannelMap;
    private BroadcastReceiver mReceiver;
    private Context mContext;

    /**
     * 接受消息
     */
    private void receive(Context context, Intent intent) {
        // When a registry has reached the threshold, sweeping before dispatch discards expired
        // callbacks before they could be matched to this broadcast.
        clearTimeouts();
        // A broadcast without the extra reads as serial 0, which matches only a callback
        // registered under 0.
        short serialNo = intent.getShortExtra(Utils.SERIAL, (short) 0);
        Utils.logI("receive", "receive: " + serialNo);
        // putChannel writes into the same intent, so callbacks see the channel that addChanel
        // stored for this serial.
        intent = putChannel(serialNo, intent);
        CmdCallback callback = mCmdSerialCallbackMap.get(serialNo);
        // HTTP configuration replies need their body parsed to find a key; other actions are
        // routed by action name alone.
        if (TextUtils.equals(intent.getAction(), Actions.GET_SET_CONFIG_BY_HTTP)) {
            if (callback != null) {
                handleCmd902(callback, intent);
            } else {
                handleCmd902(intent);
            }
        } else {
            if (callback != null) {
                handleCmd(callback, intent);
            } else {
                handleCmd(intent.getAction(), intent);
            }
        }
    }

    private void clearTimeouts() {
        clearCmdCallbackMap();
        clearCmdSerialCallbackMap();
    }

    private void clearCmdCallbackMap() {
        // The threshold counts keys, not callbacks; e.g. 499 keys each holding many expired
        // callbacks are not swept.
        if (mCmdCallbackMap.entrySet() != null && mCmdCallbackMap.entrySet().size() >= THRESHOLD_CLEAR_TIME_OUTS) {
            Set<Map.Entry<String, List<CmdCallback>>> set = mCmdCallbackMap.entrySet();
            Iterator<Map.Entry<String, List<CmdCallback>>> it = set.iterator();
            try {
                while (it.hasNext()) {
                    List<CmdCallback> callbacks = it.next().getValue();
                    Iterator<CmdCallback> iterator = callbacks.iterator();
                    while (iterator.hasNext()) {
                        CmdCallback callback = iterator.next();
                        if (callback.isTimeOut()) {
                            iterator.remove();
                        }
                    }
                    // A key whose list has been emptied is removed so it no longer counts toward
                    // the threshold.
                    boolean isNull = callbacks == null || callbacks.isEmpty();
                    if (isNull) {
                        it.remove();
                    }
                }
            } catch (Exception e) {
                // An exception stops the sweep part way; entries already removed stay removed and
                // the broadcast is still dispatched.
                Log.e("cmd_", "mCmdCallbackMap e" + e);
            }
        }
    }

    private void clearCmdSerialCallbackMap() {
        // Same threshold rule as the keyed sweep; only entries whose callback reports timeout are
        // removed.
        if (mCmdSerialCallbackMap.entrySet() != null && mCmdSerialCallbackMap.entrySet().size() >= THRESHOLD_CLEAR_TIME_OUTS) {
            Set<Map.Entry<Short, CmdCallback>> set = mCmdSerialCallbackMap.entrySet();
            Iterator<Map.Entry<Short, CmdCallback>> iterator = set.iterator();
            try {
                while (iterator.hasNext()) {
                    Map.Entry<Short, CmdCallback> entry = iterator.next();
                    CmdCallback callback = entry.getValue();
                    if (callback != null && callback.isTimeOut()) {
                        iterator.remove();
                    }
                }
            } catch (Exception e) {
                Log.e("cmd_", "mCmdSerialCallbackMap e" + e);
            }
        }
    }

    private Intent putChannel(short serialNo, Intent intent) {
        // A serial without a recorded channel leaves the intent untouched, so callbacks see no
        // channel extra.
        if (mChannelMap != null && mChannelMap.get(serialNo) != null) {
            intent.putExtra(Utils.CHANNEL, mChannelMap.get(serialNo).intValue());
        }
        return intent;
    }

    private void handleCmd902(CmdCallback callback, Intent intent) {
        // isTimeOut is checked first, so an expired callback is removed without onResponse
        // running; onResponse returning false keeps the entry for later broadcasts with the same
        // serial.
        if (callback.isTimeOut()//过期
                || callback.onResponse(null, intent)) {//处理过
            short serialNo = intent.getShortExtra(Utils.SERIAL, (short) 0);
            mCmdSerialCallbackMap.remove(serialNo);
        }
    }

    private void handleCmd902(Intent intent) {
        // The raw HTTP reply text is in the "http" extra; the device id from "deviceId" is used
        // here only for logging.
        String httpResponse = intent.getStringExtra("http");
        String did = intent.getStringExtra("deviceId");
        // checkInvalid is true for null, empty, or text without either error phrase; null or empty
        // input then yields no XML root, so nothing is dispatched.
        if (Utils.checkInvalid(httpResponse)) {
            String xml = Utils.getResponseXML(httpResponse);
            String root = Utils.getXmlRoot(xml);
            if (root != null) {
                if (xml != null) {
                    // Long bodies are logged in 3072-character slices, e.g. 7000 characters log as
                    // 3072, 3072 and 856.
                    if (xml.length() < 3 * 1024) {
                        Utils.logI(CmdManager.class.getSimpleName(), "Cmd902 did:" + did + " Xml: " + xml);
                    } else {
                        // log long responses in chunks
                        String rest = xml;
                        while (rest.length() > 3 * 1024) {
                            String block = rest.substring(0, 3 * 1024);
                            Utils.logI(CmdManager.class.getSimpleName(), "Cmd902 did:" + did + " Xml: " + block);
                            rest = rest.substring(block.length());
                        }
                        Utils.logI(CmdManager.class.getSimpleName(), "Cmd902 did:" + did + " Xml: " + rest);
                    }
                }
                List<CmdCallback> callbacks = null;
                // The lookup key depends on the root element: a ResponseStatus reply uses its
                // requestURL, an HTML page uses the bracketed command, and anything else uses the
                // root name.
                if (TextUtils.equals(root, Utils.RESPONSE_STATUS)) {
                    RESPONSESTATUS responseStatus = Utils.parseResponse(xml);
                    callbacks = mCmdCallbackMap.get(responseStatus.requestURL);
                } else if (TextUtils.equals(root, Utils.TAG_HTML)) {
                    String cmd = Utils.getCmdFromHtml(xml);
                    callbacks = mCmdCallbackMap.get(cmd);
                    // Callbacks for an HTML page receive a generated ResponseStatus document
                    // carrying the command and status 16002 instead of the page itself.
                    xml = Utils.generateNotSupportXml(cmd);
                } else {
                    callbacks = mCmdCallbackMap.get(root);
                }
                handleCallbacks(callbacks, xml, intent);
            }
        }
    }

    private void handleCmd(CmdCallback callback, Intent intent) {
        if (callback.isTimeOut()//过期
                || callback.onResponse(null, intent)) {//处理过
            short serialNo = intent.getShortExtra(Utils.SERIAL, (short) 0);
            mCmdSerialCallbackMap.remove(serialNo);
        }
    }

    private void handleCmd(String action, Intent intent) {
        // Ordinary actions are delivered with a null xml argument; their data travels in the
        // intent.
        List<CmdCallback> callbacks = mCmdCallbackMap.get(action);
        handleCallbacks(callbacks, null, intent);
    }

    private void handleCallbacks(List<CmdCallback> callbacks, String xml, Intent intent) {
        if (callbacks != null) {
            Iterator<CmdCallback> iterator = callbacks.iterator();
            // Only one callback is consumed per broadcast: the loop stops at the first one that is
            // expired or returns true. E.g. with [A, B], if A returns false and B true, B is
            // removed and A stays; if A is expired, B is not offered this broadcast.
            while (iterator.hasNext()) {
                CmdCallback callback = iterator.next();
                if (callback.isTimeOut()//过期
                        || callback.onResponse(xml, intent)) {//处理过
                    iterator.remove();
                    break;
                }
            }
        }
    }

    public void regReceiver(Context context, String... actions) {
        // Registration happens only once; later calls are ignored until unRegReceiver clears
        // mReceiver.
        if (actions != null && actions.length != 0 && mReceiver == null) {
            try {
                mContext = context;
                IntentFilter filter = new IntentFilter();
                for (String action : actions) {
                    filter.addAction(action);
                }
                mReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        receive(context, intent);
                    }
                };
                // From API 33 an export flag is required; RECEIVER_NOT_EXPORTED keeps other apps
                // from delivering to this receiver.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    mContext.registerReceiver(mReceiver, filter);
                }
            } catch (Exception e) {
            }
        }
    }

    public void unRegReceiver() {
        if (mReceiver != null) {
            // mReceiver is cleared whether or not unregistering throws, so a later regReceiver
            // call can register again.
            try {
                mContext.unregisterReceiver(mReceiver);
                mReceiver = null;
            } catch (Exception e) {
                mReceiver = null;
            }
        }
    }

    public void addCmdCallback(String action, CmdCallback callback) {
        // A list is created on first use of a key; the same callback added twice is stored twice
        // and can be consumed by two broadcasts.
        List<CmdCallback> callbacks = mCmdCallbackMap.get(action);
        if (callbacks == null) {
            callbacks = new ArrayList<>();
            mCmdCallbackMap.put(action, callbacks);
        }
        callbacks.add(callback);
    }

    public void removeCmdCallback(String action, int channel) {
        // action is a format pattern, e.g. "Key%d" with channel 2 removes from key "Key2".
        removeCmdCallback(String.format(Locale.ENGLISH, action, channel));
    }

    public void removeCmdCallback(String action) {
        if (!TextUtils.isEmpty(action)) {
            List<CmdCallback> callbacks = mCmdCallbackMap.get(action);
            // Removes the oldest registration for the key after calling its removeTimeOut; an
            // emptied list stays in the map.
            if (callbacks != null && callbacks.size() != 0) {
                callbacks.get(0).removeTimeOut();
                callbacks.remove(0);
            }
        }
    }

    public void addCmdCallbackByCmdId(short serialNo, CmdCallback callback) {
        // Negative serial numbers are ignored and register nothing.
        if (serialNo < 0) {
            return;
        }
        // A null callback becomes a placeholder whose onSuccess returns true, so the serial still
        // has an entry and receive sends the broadcast down the serial path instead of the keyed
        // lists.
        if (callback == null) {
            callback = new CmdCallback() {
                @Override
                public boolean onSuccess(String xml, Intent msg) {
                    return true;
                }
            };
        }
        mCmdSerialCallbackMap.put(serialNo, callback);
    }

    public void removeCmdCallbackByCmdId(short serialNo) {
        mCmdSerialCallbackMap.remove(serialNo);
    }

    public void addChanel(short serialNo, int ch) {
        // Created on first use; a later call for the same serial overwrites its channel.
        if (mChannelMap == null) {
            mChannelMap = new HashMap<>();
        }
        mChannelMap.put(serialNo, ch);
    }

    public int getChannel(short serialNo) {
        if (mChannelMap != null && mChannelMap.get(serialNo) != null) {
            return mChannelMap.get(serialNo);
        }
        // -1 marks a serial with no recorded channel.
        return -1;
    }

    /**
     * Returns the context passed to regReceiver when it last set up a receiver, or null if none
     * has been set up.
     */
    public Context getContext() {
        return mContext;
    }

}
