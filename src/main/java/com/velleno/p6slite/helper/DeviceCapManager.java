/*
 * Caches device capability (DEV_CAP) and AI capability results in maps held by one process-wide
 * instance and fetches missing entries by sending commands through the given CmdManager, with
 * replies delivered to a CmdSerialCallback on the given Handler. Each lookup checks its map first:
 * a hit answers the caller at once, and a miss sends a request whose reply is parsed, stored and
 * then passed to the callback. The AndUpdate variants answer from the cache and also start a
 * silent refresh. Transfer variants wrap a per-channel request in transfer XML and cache it under
 * a separate key. refreshAiCap uses a list of keys already requested so each AI capability is
 * fetched only once until resetRefreshList clears it.
 */
package com.velleno.p6slite.helper;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.cmd.system.CmdAiCap;
import com.velleno.p6slite.cmd.system.CmdDeviceCap;
import com.velleno.p6slite.cmd.system.CmdTransferRequest;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.interfaces.AiCapCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.devicecap.AiCapList;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP_AboutChannel;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.XmlUtils;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * An enum with the single constant INSTANCE gives one shared instance, so every caller reads and
 * fills the same maps for the life of the process.
 */
public enum DeviceCapManager {
    INSTANCE;

    /**
     * Holds three kinds of keys side by side: the raw devInfo, getKey output such as "A_3" for
     * device "A" channel 3, and getTransferKey output such as "A_3_transfer". The suffix keeps a
     * plain per-channel result and a transfer result for the same channel from overwriting each
     * other.
     */
    private Map<String, DEV_CAP> mCapMap = new HashMap<>();
    /**
     * Keyed by raw devInfo from getAiCapFromNetwork or by a transfer key from
     * getAiCapFromNetworkByTransfer. resetRefreshList clears it.
     */
    private Map<String, AiCap> mAiMap = new HashMap<>();
    /**
     * Keeps the whole AI capability list per devInfo, so a later getIpcAiCapByChannel for another
     * channel can be answered without a new request.
     */
    private Map<String, AiCapList> mAiCapListMap = new HashMap<>();
    /**
     * Records devInfo (IPC) or transfer keys (other devices) already requested by refreshAiCap.
     * Keys are added before the request is sent, so a failed request is not retried until
     * resetRefreshList runs.
     */
    private List<String> mAlreadyRefreshList = new ArrayList<>();

    /**
     * On a cache hit the callback runs at once, on the caller's thread, and no request is sent.
     * Failures are never cached, so every miss sends a new request.
     */
    public void getDeviceCap(String devInfo, CmdManager cmdManager, Handler cmdHandler, final DeviceCapCallback capCallback) {
        DEV_CAP dev_cap_cache = mCapMap.get(devInfo);
        if (dev_cap_cache != null) {
            if (capCallback != null) {
                capCallback.onSuccess(dev_cap_cache);
            }
            return;
        }
        getDeviceCapFromNetwork(devInfo, cmdManager, cmdHandler, capCallback);
    }

    public DEV_CAP getDeviceCapFromCache(String devInfo) {
        return this.mCapMap.get(devInfo);
    }

    /**
     * The callback gets the cached value at most once. The background refresh passes a null
     * callback, so it only updates mCapMap and the caller is not notified a second time.
     */
    public void getDeviceCapAndUpdate(String devInfo, CmdManager cmdManager, Handler cmdHandler, final DeviceCapCallback capCallback) {
        DEV_CAP dev_cap_cache = mCapMap.get(devInfo);
        if (dev_cap_cache != null) {
            if (capCallback != null) {
                capCallback.onSuccess(dev_cap_cache);
            }
            getDeviceCapFromNetwork(devInfo, cmdManager, cmdHandler, null);
        } else {
            getDeviceCapFromNetwork(devInfo, cmdManager, cmdHandler, capCallback);
        }
    }

    /**
     * The reply XML is parsed twice: once into DEV_CAP, and once converted to JSON and mapped onto
     * DEV_CAP_AboutChannel. Any exception from the second step is swallowed, so that field may
     * stay unset.
     */
    public void getDeviceCapFromNetwork(final String devInfo, CmdManager cmdManager, Handler cmdHandler, final DeviceCapCallback capCallback) {
        CmdDeviceCap cmdDeviceCap = new CmdDeviceCap(cmdManager);
        cmdDeviceCap.getDeviceCapByCmdId(devInfo, new CmdSerialCallback(cmdHandler) {
            @Override
            protected boolean onResult(String result, Intent intent) {
                DEV_CAP dev_cap = XmlUtils.parseCAP(result);
                try {
                    dev_cap.DEV_CAP_AboutChannel = EasyGson.fromJson(ModelConverter.xmlToJson(result), DEV_CAP_AboutChannel.class);
                } catch (Exception e){}
                // A reply that does not parse is reported as a failure and not stored, so the next
                // getDeviceCap sends the request again.
                if(dev_cap == null){
                    if (capCallback!=null){
                        capCallback.onFailed();
                    }
                    return true;
                }
                mCapMap.put(devInfo, dev_cap);
                if (capCallback!=null){
                    capCallback.onSuccess(dev_cap);
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                // Any response status is treated as a failure here, and the status code is not
                // passed on, unlike the transfer variants.
                if (capCallback!=null){
                    capCallback.onFailed();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                // The base timeout handling runs before the caller is told of the failure.
                super.onTimeOut();
                if (capCallback!=null){
                    capCallback.onFailed();
                }
            }
        });
    }

    /**
     * Same cache-first flow as the devInfo-only overload, but keyed by getKey(devInfo, channel),
     * so each channel has its own entry.
     */
    public void getDeviceCap(String devInfo, int channel, CmdManager cmdManager, Handler cmdHandler, final DeviceCapCallback capCallback) {
        String key = getKey(devInfo, channel);
        DEV_CAP dev_cap_cache = mCapMap.get(key);
        if (dev_cap_cache != null) {
            if (capCallback != null) {
                capCallback.onSuccess(dev_cap_cache);
            }
            return;
        }
        getDeviceCapFromNetwork(devInfo, channel, cmdManager, cmdHandler, capCallback);
    }

    /**
     * Serves the cached value for this devInfo and channel and refreshes it silently; only a miss
     * delivers the network result to capCallback.
     */
    public void getDeviceCapAndUpdate(String devInfo, int channel, CmdManager cmdManager, Handler cmdHandler, final DeviceCapCallback capCallback) {
        String key = getKey(devInfo, channel);
        DEV_CAP dev_cap_cache = mCapMap.get(key);
        if (dev_cap_cache != null) {
            if (capCallback != null) {
                capCallback.onSuccess(dev_cap_cache);
            }
            getDeviceCapFromNetwork(devInfo, channel, cmdManager, cmdHandler, null);
        } else {
            getDeviceCapFromNetwork(devInfo, channel, cmdManager, cmdHandler, capCallback);
        }
    }

    public void getDeviceCapFromNetwork(final String devInfo, final int channel, CmdManager cmdManager, Handler cmdHandler, final DeviceCapCallback capCallback) {
        CmdDeviceCap cmdDeviceCap = new CmdDeviceCap(cmdManager);
        cmdDeviceCap.getDeviceCapByCmdId(devInfo, channel, new CmdSerialCallback(cmdHandler) {
            @Override
            protected boolean onResult(String result, Intent intent) {
                // Unlike the devInfo-only variant, this path does not fill DEV_CAP_AboutChannel.
                DEV_CAP dev_cap = XmlUtils.parseCAP(result);
                if(dev_cap == null){
                    if (capCallback!=null){
                        capCallback.onFailed();
                    }
                    return true;
                }
                // The key is rebuilt from the captured final parameters, so it matches the one
                // getDeviceCap(devInfo, channel, …) looks up.
                String key = getKey(devInfo, channel);
                mCapMap.put(key, dev_cap);
                if (capCallback!=null){
                    capCallback.onSuccess(dev_cap);
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                if (capCallback!=null){
                    capCallback.onFailed();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (capCallback!=null){
                    capCallback.onFailed();
                }
            }
        });
    }

    public void getDeviceCapByTransfer(String devInfo, int channel, CmdManager cmdManager, Handler cmdHandler, final DeviceCapCallback capCallback) {
        // Transfer requests need a known device that DeviceUtils does not classify as an old NVR.
        // Otherwise the call fails at once, without a request and without checking the cache.
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(devInfo);
        //判断是否支持透传
        if (deviceInfo == null || DeviceUtils.isOldNVR(deviceInfo)) {//不支持透传
            if (capCallback != null) {
                capCallback.onFailed();
            }
            return;
        }
        String key = getTransferKey(devInfo, channel);
        DEV_CAP dev_cap_cache = mCapMap.get(key);
        if (dev_cap_cache == null) {
            getDeviceCapFromNetworkByTransfer(devInfo, channel, cmdManager, cmdHandler, capCallback);
        } else {
            if (capCallback != null) {
                capCallback.onSuccess(dev_cap_cache);
            }
        }
    }

    /**
     * Applies the same support check and key as getDeviceCapByTransfer, so true means that call
     * would answer from cache without a request.
     */
    public boolean isGetDeviceCapCache(String devInfo, int channel) {
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(devInfo);
        //判断是否支持透传
        if (deviceInfo == null || DeviceUtils.isOldNVR(deviceInfo)) {//不支持透传
            return false;
        }
        String key = getTransferKey(devInfo, channel);
        DEV_CAP dev_cap_cache = mCapMap.get(key);
        return dev_cap_cache != null;
    }

    /**
     * Skips the device-support check done by getDeviceCapByTransfer, so the request is sent even
     * for devices that method would reject.
     */
    public void getDeviceCapByTransferAndUpdate(String devInfo, int channel, CmdManager cmdManager, Handler cmdHandler, final DeviceCapCallback capCallback) {
        String key = getTransferKey(devInfo, channel);
        DEV_CAP dev_cap_cache = mCapMap.get(key);
        if (dev_cap_cache != null) {
            if (capCallback != null) {
                capCallback.onSuccess(dev_cap_cache);
            }
            getDeviceCapFromNetworkByTransfer(devInfo, channel, cmdManager, cmdHandler, null);
        } else {
            getDeviceCapFromNetworkByTransfer(devInfo, channel, cmdManager, cmdHandler, capCallback);
        }
    }

    public void getDeviceCapFromNetworkByTransfer(final String devInfo, final int channel, CmdManager cmdManager, Handler cmdHandler, final DeviceCapCallback capCallback) {
        // Channels arrive one-based, and the transfer XML takes channel - 1. For example, channel
        // 1 is sent as 0 with the path "/System/DeviceCap".
        String xmlJson = PutXMLString.getTransferXML(channel - 1, "Get", "/System/DeviceCap", "");
        CmdTransferRequest cmdTransferRequest = new CmdTransferRequest(cmdManager);
        cmdTransferRequest.putTransferRequestInfoByCmdId(devInfo, xmlJson, new CmdSerialCallback(cmdHandler) {
            @Override
            protected boolean onResult(String result, Intent intent) {
                String parseTransfer = XmlUtils.parseTransfer(result);
                // When the transfer envelope yields nothing, the method returns without calling
                // capCallback, so the caller gets neither success nor failure.
                if(parseTransfer == null) {
                    return true;
                }
                // Parsing works on the unwrapped inner XML, not on the raw transfer reply.
                DEV_CAP dev_cap = XmlUtils.parseCAP(parseTransfer);
                try {
                    dev_cap.DEV_CAP_AboutChannel = EasyGson.fromJson(ModelConverter.xmlToJson(parseTransfer), DEV_CAP_AboutChannel.class);
                } catch (Exception e){}
                if (dev_cap == null) {
                    if (capCallback != null) {
                        capCallback.onFailed();
                    }
                    return true;
                }
                String key = getTransferKey(devInfo, channel);
                mCapMap.put(key, dev_cap);
                if (capCallback != null) {
                    capCallback.onSuccess(dev_cap);
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                if (capCallback != null) {
                    // The transfer variants pass the device's status code to onFailed(int), so
                    // callers can tell error statuses apart.
                    capCallback.onFailed(status.getStatusCode());
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (capCallback != null) {
                    capCallback.onFailed();
                }
            }
        });
    }

    /**
     *
     * 首先尝试原有解析逻辑；
     *
     * 如果原逻辑失败，再进行容错解析：
     *
     * 1. 从响应里提取Base64 ResponseInfo
     *
     * 2. Base64解码
     *
     * 3. 去掉HTTP头，只保留body
     *
     * 4. 尝试完整解析body
     *
     * 5. 如果完整解析失败，则走容错恢复（logic）
     *
     * 6. 恢复出来的XML能成功解析时正常返回，但标记“不可信，不写缓存”
     */

    public void getDeviceCapFromNetworkByTransferBackup(final String devInfo, final int channel, CmdManager cmdManager, Handler cmdHandler, final DeviceCapCallback capCallback) {
        // Builds the same transfer request as getDeviceCapFromNetworkByTransfer; only the reply
        // handling differs.
        String xmlJson = PutXMLString.getTransferXML(channel - 1, "Get", "/System/DeviceCap", "");
        CmdTransferRequest cmdTransferRequest = new CmdTransferRequest(cmdManager);
        cmdTransferRequest.putTransferRequestInfoByCmdId(devInfo, xmlJson, new CmdSerialCallback(cmdHandler) {
            @Override
            protected boolean onResult(String result, Intent intent) {
                String parseTransfer = null;
                DEV_CAP dev_cap = null;

                // 第一步：先走原来的解析逻辑
                try {
                    // Exceptions from the usual parse are logged and not thrown, so the fallback
                    // still gets its turn.
                    parseTransfer = XmlUtils.parseTransfer(result);
                    if (!TextUtils.isEmpty(parseTransfer)) {
                        dev_cap = XmlUtils.parseCAP(parseTransfer);
                    }
                } catch (Exception e) {
                    Log.w("DeviceCapManager", "Transfer capability parsing failed; trying fallback", e);
                }

                // 第二步：原逻辑失败时，进入兜底修复逻辑
                boolean reliableXml = true;
                // The fallback runs only when the usual path gave no DEV_CAP. partialXml is a
                // one-element array the helper sets to true when it had to rebuild truncated XML.
                if (dev_cap == null) {
                    boolean[] partialXml = new boolean[1];
                    parseTransfer = parseTransferCapFallback(result, partialXml);
                    // reliableXml becomes false only when recovery was used; XML that decoded
                    // fully stays reliable.
                    reliableXml = !partialXml[0];
                    try {
                        if (!TextUtils.isEmpty(parseTransfer)) {
                            dev_cap = XmlUtils.parseCAP(parseTransfer);
                        }
                    } catch (Exception e) {
                        Log.w("DeviceCapManager", "Fallback capability parsing failed", e);
                    }
                }

                if (dev_cap == null) {
                    if (capCallback != null) {
                        capCallback.onFailed();
                    }
                    return true;
                }
                try {
                    // Channel info comes from whichever XML produced dev_cap, which may be the
                    // recovered fragment, so it can lack channel entries.
                    dev_cap.DEV_CAP_AboutChannel = EasyGson.fromJson(ModelConverter.xmlToJson(parseTransfer), DEV_CAP_AboutChannel.class);
                } catch (Exception e){}

                String key = getTransferKey(devInfo, channel);
                // A result built from recovered XML is handed to the caller but not cached. The
                // next request goes back to the device, and cache readers never see partial data.
                if (reliableXml) {
                    mCapMap.put(key, dev_cap);
                }
                if (capCallback != null) {
                    capCallback.onSuccess(dev_cap);
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                if (capCallback != null) {
                    // Response-status failures pass the status code on, as in the regular transfer
                    // variant.
                    capCallback.onFailed(status.getStatusCode());
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (capCallback != null) {
                    capCallback.onFailed();
                }
            }
        });
    }

    /**
     * Returns a capability XML string or null, and sets partialXml[0] only when it falls back to
     * rebuilding truncated XML. Every failure path logs or returns null instead of throwing.
     */
    private String parseTransferCapFallback(String raw, boolean[] partialXml) {
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        try {
            SAXReader reader = new SAXReader();
            Document document = reader.read(new StringReader(raw));
            Element root = document.getRootElement();
            // The root name is matched against "TransferReponseInfo" ignoring case; any other root
            // means the reply is not a transfer envelope.
            if (!"TransferReponseInfo".equalsIgnoreCase(root.getName())) {
                return null;
            }
            Element responseInfo = root.element("ResponseInfo");
            if (responseInfo == null || TextUtils.isEmpty(responseInfo.getTextTrim())) {
                return null;
            }

            // The ResponseInfo text is Base64 (DEFAULT flags) and decoded as UTF-8. Malformed
            // Base64 throws, which the outer catch turns into null.
            String decoded = new String(Base64.decode(responseInfo.getTextTrim(), Base64.DEFAULT), StandardCharsets.UTF_8);
            String body = decoded.trim();
            // The payload may be a full HTTP response. A status other than 200 gives up at once
            // rather than parsing an error page.
            if (body.startsWith("HTTP/")) {
                int statusCode = HttpUtils.getResponseCode(body);
                if (statusCode != 200) {
                    return null;
                }
                // Looks for the blank line after the headers, first as CRLF CRLF (length 4) and
                // then as LF LF (length 2). For example, "HTTP/1.1 200 OK\r\nX:
                // y\r\n\r\n<Device/>" keeps "<Device/>".
                int headerEnd = body.indexOf("\r\n\r\n");
                int headerLength = 4;
                if (headerEnd < 0) {
                    headerEnd = body.indexOf("\n\n");
                    headerLength = 2;
                }
                if (headerEnd < 0) {
                    return null;
                }
                body = body.substring(headerEnd + headerLength).trim();
            }
            // String.trim does not remove U+FEFF, so a leading byte-order mark is stripped here;
            // otherwise the XML reader would reject the body.
            if (body.startsWith("\uFEFF")) {
                body = body.substring(1).trim();
            }
            if (TextUtils.isEmpty(body)) {
                return null;
            }

            try {
                // Reuses the same SAXReader. A well-formed body counts only when its root is
                // Device; a different root returns null without trying recovery.
                Document decodedDocument = reader.read(new StringReader(body));
                Element device = decodedDocument.getRootElement();
                if ("Device".equalsIgnoreCase(device.getName())) {
                    return device.asXML();
                }
                Log.w("DeviceCapManager", "Transfer XML parsed, but capability root is " + device.getName());
                return null;
            } catch (DocumentException e) {
                partialXml[0] = true;
                return recoverTransferCapXml(body);
            }
        } catch (Exception e) {
            // Catches failures before recovery: outer XML errors, bad Base64, or a root element
            // without ResponseInfo text.
            Log.w("DeviceCapManager", "Fallback transfer XML decoding failed", e);
            return null;
        }
    }

    /**
     * Rebuilds as much of a truncated Device document as the pull parser can read, building dom4j
     * elements while keeping an explicit stack of open elements. Returns null unless at least one
     * child element was fully closed.
     */
    private String recoverTransferCapXml(String body) {
        List<Element> stack = new ArrayList<>();
        Element device = null;
        int completedCount = 0;

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(body));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // The first start tag must be Device; any other root abandons recovery.
                    if (device == null && !"Device".equalsIgnoreCase(parser.getName())) {
                        return null;
                    }
                    // A start tag after Device has closed means trailing content, so reading stops
                    // and the completed tree is kept.
                    if (device != null && stack.isEmpty()) {
                        break;
                    }
                    Element current = DocumentHelper.createElement(parser.getName());
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        current.addAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    if (device == null) {
                        device = current;
                    } else {
                        stack.get(stack.size() - 1).add(current);
                    }
                    stack.add(current);
                } else if (eventType == XmlPullParser.END_TAG) {
                    // End tags with nothing open, such as those after Device closed, are skipped
                    // rather than popped.
                    if (stack.isEmpty()) {
                        eventType = parser.next();
                        continue;
                    }
                    Element completed = stack.remove(stack.size() - 1);
                    // Counts closed descendants only; closing Device itself does not count toward
                    // completedCount.
                    if (completed != device) {
                        completedCount++;
                    }
                } else if (eventType == XmlPullParser.TEXT || eventType == XmlPullParser.CDSECT) {
                    // Text and CDATA go to the innermost open element; text outside any element is
                    // dropped.
                    if (!stack.isEmpty()) {
                        stack.get(stack.size() - 1).addText(parser.getText());
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // A parser error, which truncated input produces, ends the loop here while the tree
            // built so far and the open-element stack are kept.
            Log.w("DeviceCapManager", "Incomplete capability XML; recovering completed nodes");
        }

        // 去掉末尾未闭合且没有子节点的元素
        for (int i = stack.size() - 1; i >= 0; i--) {
            Element incomplete = stack.get(i);
            if (incomplete != null && incomplete.elements().isEmpty()) {
                if (incomplete != device) {
                    incomplete.getParent().remove(incomplete);
                } else {
                    // An open Device with no child elements means nothing usable was read.
                    device = null;
                }
            } else {
                break;
            }
        }

        // Also rejects input where no child ever closed, such as "<Device><A>", even if elements
        // were created.
        if (device == null || completedCount == 0 || device.elements().isEmpty()) {
            return null;
        }
        Log.w("DeviceCapManager", "Recovered completed capability XML nodes: " + completedCount);
        return device.asXML();
    }

    /**
     * ai cap 兼容单c， 单nvr
     */
    public AiCap getAiCapFromCache(String devInfo) {
        // Only the devInfo-keyed entries are read here; per-channel transfer entries need
        // getAiCapByTransferFromCache.
        return mAiMap.get(devInfo);
    }

    /**
     * Cache-first like getDeviceCap, keyed by raw devInfo; misses always go to the network.
     */
    public void getAiCap(String devInfo, CmdManager cmdManager, Handler cmdHandler, final AiCapCallback capCallback) {
        AiCap aiCap = mAiMap.get(devInfo);
        if (aiCap != null) {
            if (capCallback != null) {
                capCallback.onSuccess(aiCap);
            }
            return;
        }
        getAiCapFromNetwork(devInfo, cmdManager, cmdHandler, capCallback);
    }


    /**
     * 获取对应ipc的aiCap
     */
    public void getIpcAiCapByChannel(String devInfo, int channel, CmdManager cmdManager, Handler cmdHandler, final AiCapCallback capCallback) {

        // Turns a one-based channel into the zero-based channelId used in the list, except that 0
        // stays 0. So channels 0 and 1 both look up "0", and channel 3 looks up "2".
        if (channel != 0) {
            channel--;
        }

        AiCap aiCap = null;
        // A list not yet cached makes the loop throw; the empty catch treats that as a miss. With
        // duplicate channelIds the last match wins.
        try {
            AiCapList aiCapList = mAiCapListMap.get(devInfo);
            for (AiCap ai : aiCapList.aiCapList) {
                if (ai.channelId.equals(channel + "")) {
                    aiCap = ai;
                }
            }
        } catch (Exception e) {

        }

        if (aiCap != null) {
            if (capCallback != null) {
                capCallback.onSuccess(aiCap);
            }
        } else {
            // The channel passed on is already zero-based, so the network method compares it with
            // channelId directly.
            getIpcAiCapByChannelFromNetwork(devInfo, channel, cmdManager, cmdHandler, capCallback);
        }
    }

    /**
     * ai cap 兼容单c， 单nvr
     */
    public void getAiCapFromNetwork(String devInfo, CmdManager cmdManager, Handler cmdHandler, final AiCapCallback capCallback) {
        CmdAiCap cmdAiCap = new CmdAiCap(cmdManager);
        cmdAiCap.getAiCap(devInfo, new CmdSerialCallback(cmdHandler) {
            @Override
            protected boolean onResult(String result, Intent intent) {
                // The reply XML is converted to JSON and mapped onto AiCap. A null mapping is
                // reported as a failure and not stored.
                String xmlToJson = ModelConverter.xmlToJson(result);
                AiCap aiCap = EasyGson.fromJson(xmlToJson, AiCap.class);
                if (aiCap == null) {
                    if (capCallback != null) {
                        capCallback.onFailed();
                    }
                    return true;
                }
                mAiMap.put(devInfo, aiCap);
                if (capCallback != null) {
                    capCallback.onSuccess(aiCap);
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                if (capCallback != null) {
                    capCallback.onFailed();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (capCallback != null) {
                    capCallback.onFailed();
                }
            }
        });
    }


    /**
     * 获取对应ipc的aiCap
     */
    public void getIpcAiCapByChannelFromNetwork(String devInfo, int channel, CmdManager cmdManager, Handler cmdHandler, AiCapCallback capCallback) {
        CmdAiCap cmdAiCap = new CmdAiCap(cmdManager);
        // Sends the same AI capability command as getAiCapFromNetwork but maps the reply to
        // AiCapList. The whole list is cached under devInfo before the channel is matched.
        cmdAiCap.getAiCap(devInfo, new CmdSerialCallback(cmdHandler) {
            @Override
            protected boolean onResult(String result, Intent intent) {
                String xmlToJson = ModelConverter.xmlToJson(result);
                AiCapList aiCapList = EasyGson.fromJson(xmlToJson, AiCapList.class);
                if (aiCapList == null || aiCapList.aiCapList == null) {
                    if (capCallback != null) {
                        capCallback.onFailed();
                    }
                    return true;
                }
                mAiCapListMap.put(devInfo, aiCapList);
                // Only the first entry whose channelId equals the zero-based channel is reported.
                for (AiCap ai : aiCapList.aiCapList) {
                    if (ai.channelId.equals(channel + "")) {
                        if (capCallback != null) {
                            capCallback.onSuccess(ai);
                        }
                        break;
                    }
                }


                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                if (capCallback != null) {
                    capCallback.onFailed();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (capCallback != null) {
                    capCallback.onFailed();
                }
            }
        });
    }


    /**
     * ai cap 兼容nvr
     */
    public AiCap getAiCapByTransferFromCache(String devInfo, int channel) {
        // Reads the entry that getAiCapFromNetworkByTransfer stored under the transfer key for
        // this channel.
        String key = getTransferKey(devInfo, channel);
        return mAiMap.get(key);
    }

    public void getAiCapByTransfer(String devInfo, int channel, CmdManager cmdManager, Handler cmdHandler, final AiCapCallback capCallback) {
        // Applies the same transfer-support check as getDeviceCapByTransfer before looking at the
        // cache.
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(devInfo);
        //判断是否支持透传
        if (deviceInfo == null || DeviceUtils.isOldNVR(deviceInfo)) {//不支持透传
            if (capCallback != null) {
                capCallback.onFailed();
            }
            return;
        }
        String key = getTransferKey(devInfo, channel);
        AiCap aiCap = mAiMap.get(key);
        if (aiCap == null) {
            getAiCapFromNetworkByTransfer(devInfo, channel, cmdManager, cmdHandler, capCallback);
        } else {
            if (capCallback != null) {
                capCallback.onSuccess(aiCap);
            }
        }
    }

    /**
     * ai cap 兼容NVR
     */
    public void getAiCapFromNetworkByTransfer(final String devInfo, final int channel, CmdManager cmdManager, Handler cmdHandler, final AiCapCallback capCallback) {
        // Like the device-capability transfer, the one-based channel is sent as channel - 1, here
        // with the path "/System/AICap".
        String xmlJson = PutXMLString.getTransferXML(channel - 1, "Get", "/System/AICap", "");
        CmdTransferRequest cmdTransferRequest = new CmdTransferRequest(cmdManager);
        cmdTransferRequest.putTransferRequestInfoByCmdId(devInfo, xmlJson, new CmdSerialCallback(cmdHandler) {
            @Override
            protected boolean onResult(String result, Intent intent) {
                String parseTransfer = XmlUtils.parseTransfer(result);
                String xmlToJson = ModelConverter.xmlToJson(parseTransfer);
                // Only the JSON conversion result is checked; the mapped AiCap is stored under the
                // transfer key and reported without a further check.
                if (xmlToJson != null) {
                    AiCap aiCap = EasyGson.fromJson(xmlToJson, AiCap.class);
                    String key = getTransferKey(devInfo, channel);
                    mAiMap.put(key, aiCap);
                    if (capCallback != null) {
                        capCallback.onSuccess(aiCap);
                    }
                } else {
                    if (capCallback != null) {
                        capCallback.onFailed();
                    }
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                if (capCallback != null) {
                    capCallback.onFailed();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (capCallback != null) {
                    capCallback.onFailed();
                }
            }
        });
    }


    public static String getKey(String devInfo, int channel) {
        // Example: getKey("A", 2) gives "A_2", the key the per-channel device-capability methods
        // use.
        return devInfo + "_" + channel;
    }

    public static String getTransferKey(String devInfo, int channel) {
        // Example: getTransferKey("A", 2) gives "A_2_transfer". It is shared by device-capability
        // and AI-capability transfer entries, which live in different maps.
        return devInfo + "_" + channel + "_transfer";
    }

    /**
     * 刷新ai cap 能力集
     */
    public void refreshAiCap(String devInfo, int channelSize, CmdManager cmdManager, Handler cmdHandler) {

        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(devInfo);//要判断设备类型

        // An IPC gets one direct AI capability request per devInfo. Other devices get one transfer
        // request per channel, but only when channelSize is above 1.
        if (DeviceUtils.isIPC(deviceInfo)) {
            if (!mAlreadyRefreshList.contains(devInfo)){
                mAlreadyRefreshList.add(devInfo);
                DeviceCapManager.INSTANCE.getAiCap(devInfo, cmdManager, cmdHandler, null);
            }
        } else {
            if (channelSize > 1) {
                // Channels are one-based. For example, channelSize 4 requests channels 1 to 4 and
                // marks "A_1_transfer" to "A_4_transfer" as already requested.
                for (int i = 1; i <= channelSize; i++) {
                    String key = getTransferKey(devInfo, i);
                    if (!mAlreadyRefreshList.contains(key)){
                        mAlreadyRefreshList.add(key);
                        // Requests go through getAiCapByTransfer with a null callback, so they
                        // only fill mAiMap and are skipped when an entry is already cached.
                        DeviceCapManager.INSTANCE.getAiCapByTransfer(devInfo, i, cmdManager, cmdHandler, null);
                    }
                }
            }
        }
    }

    public void resetRefreshList(){
        // Clears the refresh markers and AI caches so the next refreshAiCap requests everything
        // again; mCapMap and mAiCapListMap are kept.
        mAlreadyRefreshList.clear();
        mAiMap.clear();

    }

    private int getChannel(String devInfo) {
        int channel = 1;
        try {
            // Reads devInfo as JSON and takes its "channel" field. A missing field gives 0 through
            // optInt and invalid JSON leaves the default, and both end up as 1 after the clamp
            // below.
            JSONObject jsonObject = new JSONObject(devInfo);
            channel = jsonObject.optInt("channel");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (channel < 1) {
            channel = 1;
        }
        return channel;
    }
}
