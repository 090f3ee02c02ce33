// Stand-in for the camera (or NVR with channels) at the far end of the P2P link: a device is not
// rebuilt, so this one keeps its settings in memory and answers the app's commands from them (a
// setting it is given is the one it reports back), reports online/offline, keeps a small list of
// recordings and sends video as H.265 access units whose picture is raw I420 (see HWH265_APIs).
// Tests and the start runner register its DIDs and passwords: StandInCamera.register(did, pwd, n).
package standin.camera;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInCamera {
    public static final int FRAME_SYNC = 0xFF0001A5;
    public static final int FRAME_I = 1;
    public static final int FRAME_P = 2;
    public static final int FRAME_AUDIO = 8;
    public static final int CODEC_H265 = 80;
    public static final int CODEC_G711U = 137;
    public static final int STREAM_MAIN = 0;
    public static final int STREAM_SUB = 1;
    public static final int STREAM_PLAYBACK = 2;
    public static final String TIME_FORMAT = "yyyyMMdd HH:mm:ss";

    private static final Map<String, StandInCamera> registry = new ConcurrentHashMap<>();

    /** Registers (or replaces) a device; channels 1 is a camera, more is an NVR. */
    public static StandInCamera register(String did, String password, int channels) {
        StandInCamera cam = new StandInCamera(did, password, Math.max(1, channels));
        StandInCamera old = registry.put(did, cam);
        if (old != null) old.setOnline(false);
        return cam;
    }

    public static StandInCamera get(String did) {
        return did == null ? null : registry.get(did);
    }

    public static void unregister(String did) {
        StandInCamera cam = registry.remove(did);
        if (cam != null) cam.setOnline(false);
    }

    public static void clear() {
        for (String did : registry.keySet().toArray(new String[0])) unregister(did);
    }

    public static boolean isOnline(String did) {
        StandInCamera cam = get(did);
        return cam != null && cam.isReachable();
    }

    public static boolean checkPassword(String did, String password) {
        StandInCamera cam = get(did);
        return cam != null && cam.password.equals(password == null ? "" : password);
    }

    // ---------------------------------------------------------------------------------------

    public final String did;
    private volatile String user = "admin";
    private volatile String password;
    public final int channels;
    private volatile boolean online = true;
    private volatile boolean sleeping;
    private volatile boolean lowPower;
    private long timeOffsetMs;
    private int tzOffsetSec = TimeZone.getDefault().getRawOffset() / 1000;
    private final Map<String, JSONObject> settings = new ConcurrentHashMap<>();
    private final Map<String, String> configXml = new ConcurrentHashMap<>();
    private final Map<Integer, Boolean> channelDown = new ConcurrentHashMap<>(); // NVR channel (0-based) -> its camera is unreachable
    private final List<Recording> recordings = new CopyOnWriteArrayList<>();
    private final List<P2PLink.Session> sessions = new CopyOnWriteArrayList<>();
    private final Map<P2PLink.Session, LinkState> links = new ConcurrentHashMap<>();
    private long talkBytes;
    private final ByteArrayOutputStream speaker = new ByteArrayOutputStream();
    private int reboots;
    private volatile String firmware; // the version an upgrade installed; null: the factory one
    private volatile String[] download; // passport, name, version, size of the firmware fetched for an upgrade

    public static final class Recording {
        public final int channel;
        public final String type;
        public final long start;
        public final long end;

        Recording(int channel, String type, long start, long end) {
            this.channel = channel;
            this.type = type;
            this.start = start;
            this.end = end;
        }
    }

    /** What one session asked for: its login and the streams it opened. */
    private final class LinkState {
        final P2PLink.Session session;
        volatile boolean authed;
        final Map<Integer, Integer> liveStreams = new ConcurrentHashMap<>(); // channel -> stream
        final Map<Integer, Boolean> audio = new ConcurrentHashMap<>();
        volatile Playback playback;
        final Map<String, byte[]> downloads = new ConcurrentHashMap<>();
        Thread sender;
        volatile boolean running = true;
        int frameNo;

        LinkState(P2PLink.Session session) {
            this.session = session;
        }
    }

    private static final class Playback {
        final int[] channels;
        volatile long posMs;
        final long endMs;
        volatile boolean paused;
        volatile int speed = 1;

        Playback(int[] channels, long startMs, long endMs) {
            this.channels = channels;
            this.posMs = startMs;
            this.endMs = endMs;
        }
    }

    private StandInCamera(String did, String password, int channels) {
        this.did = did;
        this.password = password == null ? "" : password;
        this.channels = channels;
        seedSettings();
        seedConfigXml();
        seedRecordings();
    }

    // ---- state the tests and the runner may drive ----------------------------------------

    public synchronized void setOnline(boolean online) {
        this.online = online;
        if (!online) dropSessions();
    }

    /** A low-power device that sleeps drops its sessions and can only be reached after a wakeup. */
    public synchronized void setSleeping(boolean sleeping) {
        this.lowPower = true;
        this.sleeping = sleeping;
        if (sleeping) {
            for (P2PLink.Session s : sessions) P2PLink.deliverEvent(s, "sleep", "{}");
            dropSessions();
        }
    }

    public boolean isReachable() {
        return online && !sleeping;
    }

    synchronized boolean wakeup() {
        if (!online) return false;
        sleeping = false;
        return true;
    }

    public String getPassword() {
        return password;
    }

    public JSONObject getSetting(String group, int channel) {
        JSONObject o = settings.get(key(group, channel));
        return o == null ? new JSONObject() : o;
    }

    /** The XML the device holds for a cmd902 resource, or null. */
    public String getConfigXml(String path) {
        return configXml.get(path);
    }

    public void putConfigXml(String path, String xml) {
        configXml.put(path, xml);
    }

    /** An NVR's camera on channel ch (0-based) goes off (or back on) the NVR's network. */
    public void setChannelConnected(int ch, boolean connected) {
        if (connected) channelDown.remove(ch);
        else channelDown.put(ch, true);
    }

    public List<Recording> getRecordings() {
        return new ArrayList<>(recordings);
    }

    public void addRecording(int channel, String type, long startMs, long endMs) {
        recordings.add(new Recording(channel, type, startMs, endMs));
    }

    public int getSessionCount() {
        return sessions.size();
    }

    /** Whether an app is logged in to it now. */
    public boolean hasLogin() {
        for (LinkState st : links.values()) if (st.authed) return true;
        return false;
    }

    public long getTalkBytes() {
        return talkBytes;
    }

    /** What the device's speaker played of the talk audio: 8 kHz 16-bit little-endian PCM. */
    public byte[] getSpeakerPcm() {
        return speaker.toByteArray();
    }

    public int getReboots() {
        return reboots;
    }

    public String getVersion() {
        return firmware != null ? firmware : "V1.0.0." + reboots;
    }

    private void dropSessions() {
        for (P2PLink.Session s : sessions.toArray(new P2PLink.Session[0])) {
            detach(s);
            P2PLink.closedByDevice(s);
        }
    }

    // ---- sessions --------------------------------------------------------------------------

    void attach(P2PLink.Session s) {
        sessions.add(s);
        LinkState st = new LinkState(s);
        links.put(s, st);
        st.sender = new Thread(() -> sendLoop(st), "StandInCamera-" + did);
        st.sender.setDaemon(true);
        st.sender.start();
    }

    void detach(P2PLink.Session s) {
        sessions.remove(s);
        LinkState st = links.remove(s);
        if (st != null) {
            st.running = false;
            st.sender.interrupt();
        }
    }

    void receiveTalk(int channel, byte[] data, int len) {
        talkBytes += Math.max(0, len);
        for (int i = 0; i < len; i++) {
            short pcm = unulaw(data[i]);
            speaker.write(pcm);
            speaker.write(pcm >> 8);
        }
    }

    // ---- commands ----------------------------------------------------------------------------

    byte[] handle(P2PLink.Session s, String cmd, byte[] body) {
        LinkState st = links.get(s);
        if (st == null) return null;
        try {
            if ("http".equals(cmd) || "http_img".equals(cmd)) {
                if (!st.authed) return httpResponse(401, "Unauthorized", responseStatus("", "401"));
                return "http".equals(cmd) ? handleHttp(body) : snapshotJpeg();
            }
            JSONObject p = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
            JSONObject r = handleJson(st, cmd, p);
            return r == null ? null : r.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return "{\"result\":\"failed\",\"error\":\"bad request\"}".getBytes(StandardCharsets.UTF_8);
        }
    }

    private JSONObject handleJson(LinkState st, String cmd, JSONObject p) throws JSONException {
        int ch = p.optInt("channel", 0);
        JSONObject r = new JSONObject();
        if ("auth".equals(cmd) || "auth_v2".equals(cmd)) {
            boolean ok = user.equals(p.optString("user", user)) && password.equals(p.optString("password"));
            st.authed = ok;
            r.put("auth", ok ? "ok" : "failed");
            r.put("DeviceShared", "0");
            if ("auth".equals(cmd)) {
                r.put("AutoBind", "0");
            } else {
                r.put("ScodeFailed", "0");
                r.put("Token", "");
            }
            return r;
        }
        if (!st.authed) {
            r.put("result", "failed");
            r.put("error", "not auth");
            return r;
        }
        switch (cmd) {
            case "get_device_info":
                r.put("result", "ok");
                r.put("model", channels > 1 ? "NVR" : "IPC");
                r.put("verdor", "stand-in");
                r.put("serial_no", "SN-" + did);
                r.put("channel", String.valueOf(channels));
                r.put("version", getVersion());
                r.put("limit", "4");
                r.put("dev_type", channels > 1 ? "nvr" : "ipc");
                return r;
            case "get_device_cap":
                r.put("result", "ok");
                r.put("sd", "1");
                r.put("hdd", channels > 1 ? "1" : "0");
                r.put("wifi", "1");
                r.put("other", "0");
                r.put("audio", "1");
                r.put("two_way_audio", "1");
                r.put("ptz", "1");
                r.put("alarmin", "0");
                r.put("alarmout", "0");
                r.put("support_mask_for_realstream", "1");
                r.put("support_alarm_push", "1");
                return r;
            case "open_stream":
                if (ch < 0 || ch >= channels) return fail(r, ch);
                st.liveStreams.put(ch, p.optInt("stream", STREAM_MAIN) == STREAM_MAIN ? STREAM_MAIN : STREAM_SUB);
                return ok(r, ch);
            case "close_stream":
                st.liveStreams.remove(ch);
                return ok(r, ch);
            case "audio_start":
                st.audio.put(ch, true);
                return ok(r, ch);
            case "audio_stop":
                st.audio.remove(ch);
                return ok(r, ch);
            case "get_netcard_info":
                r.put("result", "ok");
                r.put("netcard_type", "wifi");
                r.put("AP_mode", "0");
                return r;
            case "get_netcfg": {
                r.put("result", "ok");
                JSONObject net = getSetting("netcfg", 0);
                r.put("netcard", new JSONArray().put(new JSONObject(net.toString())));
                return r;
            }
            case "get_wifi_info": {
                JSONObject wifi = getSetting("wifi", 0);
                r.put("result", "ok");
                r.put("mac", wifi.optString("mac"));
                r.put("ssid", wifi.optString("ssid"));
                r.put("random", p.optString("random", wifi.optString("random")));
                return r;
            }
            case "set_wifi_info":
            case "set_wifi_info_v2": {
                JSONObject wifi = getSetting("wifi", 0);
                wifi.put("ssid", p.optString("ssid"));
                wifi.put("password", p.optString("password"));
                wifi.put("random", p.optString("random"));
                settings.put(key("wifi", 0), wifi);
                r.put("result", "ok");
                r.put("mac", wifi.optString("mac"));
                r.put("ssid", wifi.optString("ssid"));
                r.put("random", wifi.optString("random"));
                return r;
            }
            case "get_device_time": {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(deviceNow());
                r.put("result", "ok");
                r.put("year", String.valueOf(c.get(Calendar.YEAR)));
                r.put("month", String.valueOf(c.get(Calendar.MONTH) + 1));
                r.put("day", String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
                r.put("hour", String.valueOf(c.get(Calendar.HOUR_OF_DAY)));
                r.put("minute", String.valueOf(c.get(Calendar.MINUTE)));
                r.put("second", String.valueOf(c.get(Calendar.SECOND)));
                r.put("tz_offset", String.valueOf(tzOffsetSec));
                return r;
            }
            case "set_device_time": {
                Calendar c = Calendar.getInstance();
                c.set(p.optInt("year"), p.optInt("month") - 1, p.optInt("day"), p.optInt("hour"), p.optInt("minute"), p.optInt("second"));
                synchronized (this) {
                    timeOffsetMs = c.getTimeInMillis() - System.currentTimeMillis();
                    if (p.has("tz_offset")) tzOffsetSec = p.optInt("tz_offset");
                }
                r.put("result", "ok");
                return r;
            }
            case "modify_pwd":
                if (user.equals(p.optString("user", user)) && password.equals(p.optString("old_password"))
                        && p.optString("new_password").length() > 0) {
                    password = p.optString("new_password");
                    r.put("result", "ok");
                } else {
                    r.put("result", "failed");
                }
                return r;
            case "modify_pwd_by_token":
                if (p.optString("new_password").length() > 0) {
                    password = p.optString("new_password");
                    r.put("result", "ok");
                } else {
                    r.put("result", "failed");
                }
                return r;
            case "remote_reboot":
                r.put("result", "ok");
                reboot();
                return r;
            case "resume_factory":
                restoreDefaults();
                r.put("result", "ok");
                return r;
            case "get_sdcard_info": {
                JSONObject sd = getSetting("sdcard", 0);
                r.put("result", "ok");
                for (Iterator<String> it = sd.keys(); it.hasNext(); ) {
                    String k = it.next();
                    r.put(k, sd.get(k));
                }
                return r;
            }
            case "format_sdcard": {
                recordings.clear();
                JSONObject sd = getSetting("sdcard", 0);
                sd.put("available", sd.optString("total"));
                r.put("result", "ok");
                return r;
            }
            case "get_record_info_by_month":
                r.put("result", "ok");
                r.put("query_result", monthMask(ch, p.optInt("year"), p.optInt("month")));
                return r;
            case "get_record_info_by_day":
                return recordList(r, ch, p);
            case "playback_start": {
                long start = parseTime(p.optString("start_time"));
                long end = parseTime(p.optString("end_time"));
                if (start <= 0) return fail(r, ch);
                JSONArray chs = p.optJSONArray("channels");
                int[] list;
                if (chs != null && chs.length() > 0) {
                    list = new int[chs.length()];
                    for (int i = 0; i < list.length; i++) list[i] = chs.optInt(i);
                } else {
                    list = new int[]{ch};
                }
                st.playback = new Playback(list, start, end > start ? end : start + 3600_000L);
                r.put("result", "ok");
                return r;
            }
            case "playback_pause":
                if (st.playback != null) st.playback.paused = p.optBoolean("pause", true);
                return okOrFail(r, st.playback != null);
            case "playback_seek":
                if (st.playback != null) {
                    long t = parseTime(p.optString("time"));
                    if (t > 0) st.playback.posMs = t;
                }
                return okOrFail(r, st.playback != null);
            case "playback_speed":
                if (st.playback != null) st.playback.speed = Math.max(1, p.optInt("speed", 1));
                return okOrFail(r, st.playback != null);
            case "playback_close":
                st.playback = null;
                r.put("result", "ok");
                return r;
            case "talk_start":
            case "talk_stop":
            case "speak":
            case "enter_ap_mode":
            case "event_sub":
            case "event_unsub":
            case "msg_notify":
            case "call_start":
            case "call_stop":
            case "call_ctl":
            case "playback_insert":
            case "playback_remove":
            case "playback_ctl":
            case "stop_download":
            case "set_channel_list":
                r.put("result", "ok");
                if (p.has("channel")) r.put("channel", String.valueOf(ch));
                remember(cmd, ch, p);
                return r;
            case "ptz_normal":
                remember(cmd, ch, p);
                return ok(r, ch);
            case "start_download": {
                Recording rec = findRecording(ch, parseTime(p.optString("start_time")));
                if (rec == null) {
                    for (Recording any : recordings) {
                        if (any.channel == ch) rec = any;
                    }
                }
                if (rec == null) return fail(r, ch);
                byte[] file = recordingFile(rec);
                String task = String.valueOf(rec.start / 1000);
                st.downloads.put(task, file);
                r.put("result", "ok");
                r.put("task_id", task);
                r.put("file_size", String.valueOf(file.length));
                return r;
            }
            case "download": {
                byte[] file = st.downloads.remove(p.optString("task_id"));
                if (file == null) {
                    r.put("result", "failed");
                    return r;
                }
                r.put("result", "ok");
                r.put("task_id", p.optString("task_id"));
                r.put("data", android.util.Base64.encodeToString(file, android.util.Base64.NO_WRAP));
                return r;
            }
            case "get_channel_list": {
                JSONArray list = new JSONArray();
                // Each channel's entry is made up rather than learned from a network. The uid is
                // the DID plus -CH and the 1-based number, the address is 192.168.1.(100+i), and
                // the user is admin with an empty password; for example, channel 0 of DID X is
                // X-CH1 at 192.168.1.100.
                for (int i = 0; i < channels; i++) {
                    JSONObject c = new JSONObject();
                    c.put("uid", did + "-CH" + (i + 1));
                    c.put("ipc_address", "192.168.1." + (100 + i));
                    c.put("ch", String.valueOf(i));
                    c.put("port", "80");
                    c.put("username", "admin");
                    c.put("password", "");
                    c.put("proto", "p2p");
                    list.put(c);
                }
                r.put("result", "ok");
                r.put("list", list);
                return r;
            }
            case "get_channel_status_list": {
                JSONArray list = new JSONArray();
                for (int i = 0; i < channels; i++) {
                    list.put(new JSONObject().put("ch", String.valueOf(i)).put("status", channelDown.containsKey(i) ? "offline" : "online"));
                }
                r.put("result", "ok");
                r.put("list", list);
                return r;
            }
            case "get_device_version":
                r.put("result", "ok");
                r.put("isSTAmode", "1");
                r.put("boardVersion", getVersion());
                r.put("serverVersion", getVersion());
                r.put("isUpdate", "0");
                r.put("random", p.optString("random"));
                return r;
            default:
                break;
        }
        if (cmd.startsWith("get_")) {
            String group = cmd.substring(4);
            JSONObject stored = settings.get(key(group, ch));
            if (stored == null) {
                r.put("result", "not support");
                return r;
            }
            r.put("result", "ok");
            r.put("channel", String.valueOf(ch));
            for (Iterator<String> it = stored.keys(); it.hasNext(); ) {
                String k = it.next();
                r.put(k, stored.get(k));
            }
            return r;
        }
        if (cmd.startsWith("set_")) {
            String group = cmd.substring(4);
            JSONObject stored = getSetting(group, ch);
            for (Iterator<String> it = p.keys(); it.hasNext(); ) {
                String k = it.next();
                if (!"channel".equals(k)) stored.put(k, p.get(k));
            }
            settings.put(key(group, ch), stored);
            return ok(r, ch);
        }
        r.put("result", "not support");
        return r;
    }

    private void remember(String cmd, int ch, JSONObject p) {
        settings.put(key("last_" + cmd, ch), p);
    }

    private static JSONObject ok(JSONObject r, int ch) throws JSONException {
        r.put("result", "ok");
        r.put("channel", String.valueOf(ch));
        return r;
    }

    private static JSONObject fail(JSONObject r, int ch) throws JSONException {
        r.put("result", "failed");
        r.put("channel", String.valueOf(ch));
        return r;
    }

    private static JSONObject okOrFail(JSONObject r, boolean ok) throws JSONException {
        r.put("result", ok ? "ok" : "failed");
        return r;
    }

    // ---- cmd902: HTTP-like requests on XML resources ------------------------------------------

    private byte[] handleHttp(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int head = text.indexOf("\r\n\r\n");
        String requestLine = (head >= 0 ? text.substring(0, head) : text).split("\r\n")[0].trim();
        String content = head >= 0 ? text.substring(head + 4) : "";
        String[] parts = requestLine.split(" ");
        if (parts.length < 2) return httpResponse(400, "Bad Request", responseStatus("", "16001"));
        String method = parts[0].toUpperCase(Locale.ENGLISH);
        String url = parts[1];
        String path = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
        if ("/System/TransferRequest".equals(path)) {
            return transfer(content);
        }
        if (path.startsWith("/System/CloudUpgrade") && !path.endsWith("ServerInfo") && !path.endsWith("FirmwareList")) {
            return upgrade(path, content, url);
        }
        return resource(method, path, content, 0);
    }

    /** An NVR forwards a request to one of its channels and wraps the channel's answer. */
    private byte[] transfer(String xml) {
        String channel = firstTag(xml, "ChannelID", "Channel");
        String method = firstTag(xml, "Method", "Type");
        String url = firstTag(xml, "Url", "URL", "RequestURL");
        if (channel == null || url == null) {
            return httpResponse(200, "OK", responseStatus("/System/TransferRequest", "16001"));
        }
        String requestId = firstTag(xml, "RequestID");
        String content = between(xml, "<RequestBody>", "</RequestBody>");
        if (content == null) content = between(xml, "<Data>", "</Data>");
        content = content == null ? "" : content.trim();
        if (!content.isEmpty() && !content.startsWith("<")) {
            try {
                String decoded = new String(android.util.Base64.decode(content, android.util.Base64.DEFAULT), StandardCharsets.UTF_8);
                content = decoded.trim().startsWith("<") ? decoded : "";
            } catch (IllegalArgumentException e) {
                content = "";
            }
        }
        int ch;
        try {
            ch = Integer.parseInt(channel.trim());
        } catch (NumberFormatException e) {
            ch = 0;
        }
        byte[] inner = resource(method == null ? "GET" : method.toUpperCase(Locale.ENGLISH), url.trim(), content, ch + 1);
        String wrapped = "<TransferReponseInfo Version=\"1.0\">\n<RequestID>" + (requestId == null ? "" : requestId)
                + "</RequestID>\n<ChannelID>" + ch + "</ChannelID>\n<ResponseBody>"
                + android.util.Base64.encodeToString(inner, android.util.Base64.NO_WRAP) + "</ResponseBody>\n</TransferReponseInfo>\n";
        return httpResponse(200, "OK", wrapped);
    }

    /**
     * A resource of the device (channel 0) or of an NVR channel (channel n = ChannelID + 1).
     * /System/Time follows the device clock; everything else is the XML last put there.
     */
    private byte[] resource(String method, String path, String content, int channel) {
        String key = channel > 0 ? channel + ":" + path : path;
        if ("/System/Time".equals(path)) {
            return time(method, content);
        }
        if ("/Record/Format/Call".equals(path) && "PUT".equals(method)) {
            return formatDisk();
        }
        if ("/System/Reboot".equals(path) && "PUT".equals(method)) {
            reboot();
            return httpResponse(200, "OK", responseStatus(path, "0"));
        }
        if (path.startsWith("/System/FactoryDefault") && "PUT".equals(method)) {
            restoreDefaults();
            return httpResponse(200, "OK", responseStatus(path, "0"));
        }
        if (channels > 1 && channel == 0 && "GET".equals(method) && path.startsWith("/System/FrontConnectDevice")) {
            if ("/System/FrontConnectDevicetList".equals(path)) return httpResponse(200, "OK", frontDevices(false));
            if ("/System/FrontConnectDeviceStatusList".equals(path)) return httpResponse(200, "OK", frontDevices(true));
        }
        if ("GET".equals(method)) {
            String xml = configXml.get(key);
            if (xml == null && channel > 0) xml = configXml.get(path);
            if (xml == null) return httpResponse(200, "OK", responseStatus(path, "16002"));
            return httpResponse(200, "OK", xml);
        }
        if ("PUT".equals(method) || "POST".equals(method)) {
            String xml = content.trim();
            if (xml.startsWith("<")) configXml.put(key, xml + "\n");
            return httpResponse(200, "OK", responseStatus(path, "0"));
        }
        if ("DELETE".equals(method)) {
            configXml.remove(key);
            return httpResponse(200, "OK", responseStatus(path, "0"));
        }
        return httpResponse(405, "Method Not Allowed", responseStatus(path, "16001"));
    }

    /** An NVR's cameras (ChannelID 1-based) or their login states, as the NVR's XML lists them. */
    private String frontDevices(boolean status) {
        StringBuilder b = new StringBuilder(status ? "<FrontConnectDeviceStatusList Version=\"1.0\">\n" : "<FrontConnectDeviceList Version=\"1.0\">\n");
        for (int i = 0; i < channels; i++) {
            if (status) {
                b.append("<FrontConnectDeviceStatus>\n<ChannelID>").append(i + 1).append("</ChannelID>\n<LoginStatus>")
                        .append(channelDown.containsKey(i) ? "disconnected" : "connect success").append("</LoginStatus>\n</FrontConnectDeviceStatus>\n");
                continue;
            }
            b.append("<FrontConnectDevice>\n<ChannelID>").append(i + 1).append("</ChannelID>\n<DID>").append(did).append("-CH").append(i + 1)
                    .append("</DID>\n<IP>192.168.1.").append(100 + i).append("</IP>\n<SubnetMask>255.255.255.0</SubnetMask>\n<Gateway>192.168.1.1</Gateway>\n")
                    .append("<DevPort>80</DevPort>\n<ProtocolType>3</ProtocolType>\n<Username>admin</Username>\n<Password></Password>\n")
                    .append("<DevType>IPC</DevType>\n<DevChannelCount>1</DevChannelCount>\n<DeviceName>Camera ").append(i + 1).append("</DeviceName>\n</FrontConnectDevice>\n");
        }
        return b.append(status ? "</FrontConnectDeviceStatusList>\n" : "</FrontConnectDeviceList>\n").toString();
    }

    /** A reboot: counted, the device drops off the network just after answering and is back a second later. */
    private void reboot() {
        reboots++;
        // Nothing restarts here. After 200 ms the sessions drop through setOnline(false), and a
        // second later the flag is set back directly rather than through setOnline. Settings,
        // recordings, password and any open playback state are kept as they were.
        new Thread(() -> {
            try {
                Thread.sleep(200);
                setOnline(false);
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
            online = true;
        }).start();
    }

    /** Back to the settings the device left the factory with (its recordings stay). */
    private void restoreDefaults() {
        seedSettings();
        configXml.clear();
        seedConfigXml();
    }

    /** Formatting the card erases its recordings and frees its whole capacity (/Disk keeps the card's state). */
    private byte[] formatDisk() {
        String disk = configXml.get("/Disk");
        String total = firstTag(disk, "TotalCapacity");
        if (total == null) return httpResponse(200, "OK", responseStatus("/Record/Format/Call", "16002"));
        recordings.clear();
        configXml.put("/Disk", disk.replaceAll("<AvailableCapacity>[^<]*</AvailableCapacity>", "<AvailableCapacity>" + total + "</AvailableCapacity>")
                .replaceAll("<DiskFormatStatus>[^<]*</DiskFormatStatus>", "<DiskFormatStatus>formatted</DiskFormatStatus>"));
        return httpResponse(200, "OK", responseStatus("/Record/Format/Call", "0"));
    }

    /**
     * Cloud upgrade: a firmware of the list it reports (/System/CloudUpgradeFirmwareList) is fetched at once when asked,
     * and starting the upgrade installs its version and restarts the device.
     */
    private byte[] upgrade(String path, String content, String url) {
        Matcher q = Pattern.compile("[?&]Passport=([^&]*)").matcher(url);
        String passport = q.find() ? q.group(1) : firstTag(content, "Passport");
        String[] d = download;
        if (path.endsWith("DownloadStart")) {
            String name = firstTag(content, "FirmwareName");
            Matcher m = Pattern.compile("<Name>" + Pattern.quote(String.valueOf(name)) + "</Name>(.*?)</Firmware>", Pattern.DOTALL)
                    .matcher(String.valueOf(configXml.get("/System/CloudUpgradeFirmwareList")));
            if (passport == null || !m.find()) return httpResponse(200, "OK", responseStatus(path, "18027"));
            download = new String[]{passport, name, firstTag(m.group(1), "Version"), orDefault(firstTag(m.group(1), "TotalSize"), "1")};
            return httpResponse(200, "OK", responseStatus(path, "0"));
        }
        if (path.endsWith("DownloadStatus")) {
            boolean ours = d != null && d[0].equals(passport);
            String size = ours ? d[3] : "0";
            return httpResponse(200, "OK", "<UpgradeStatus Version=\"1.0\">\n<Passport>" + passport + "</Passport>\n<Status>"
                    + (ours ? "2" : "0") + "</Status>\n<SentSize>" + size + "</SentSize>\n<TotalSize>" + size + "</TotalSize>\n</UpgradeStatus>\n");
        }
        if (path.endsWith("DownloadTerminate")) {
            download = null;
            return httpResponse(200, "OK", responseStatus(path, "0"));
        }
        if (path.endsWith("StartUpgrade")) {
            if (d == null || !d[0].equals(passport)) return httpResponse(200, "OK", responseStatus(path, "18034"));
            firmware = "V" + d[2];
            download = null;
            reboot();
            return httpResponse(200, "OK", responseStatus(path, "0"));
        }
        return httpResponse(200, "OK", responseStatus(path, "16002"));
    }

    private byte[] time(String method, String content) {
        String stored = configXml.get("/System/Time");
        if ("GET".equals(method)) {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ENGLISH);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            String now = f.format(new Date(localTime(deviceNow())));
            String xml = "<Time Version=\"1.0\">\n<TimeFormat>" + orDefault(firstTag(stored, "TimeFormat"), "24")
                    + "</TimeFormat>\n<DateTimeFormat>" + orDefault(firstTag(stored, "DateTimeFormat"), "YYYYMMDDWhhmmss")
                    + "</DateTimeFormat>\n<SyncNTPFlag>" + orDefault(firstTag(stored, "SyncNTPFlag"), "0")
                    + "</SyncNTPFlag>\n<SystemTime>" + now + "</SystemTime>\n</Time>\n";
            return httpResponse(200, "OK", xml);
        }
        String system = firstTag(content, "SystemTime");
        if (system != null) {
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ENGLISH);
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                long local = f.parse(system.trim()).getTime();
                synchronized (this) {
                    timeOffsetMs = local - tzOffsetSec * 1000L - System.currentTimeMillis();
                }
            } catch (Exception e) {
                return httpResponse(200, "OK", responseStatus("/System/Time", "16001"));
            }
        }
        if (content.trim().startsWith("<")) configXml.put("/System/Time", content.trim() + "\n");
        return httpResponse(200, "OK", responseStatus("/System/Time", "0"));
    }

    private static String orDefault(String v, String def) {
        return v == null || v.isEmpty() ? def : v;
    }

    private static String firstTag(String xml, String... names) {
        if (xml == null) return null;
        for (String n : names) {
            String v = tag(xml, n);
            if (v != null) return v;
        }
        return null;
    }

    private static String between(String s, String open, String close) {
        int a = s.indexOf(open);
        int b = s.lastIndexOf(close);
        return a >= 0 && b > a ? s.substring(a + open.length(), b) : null;
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + "[^>]*>([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    static String responseStatus(String path, String code) {
        return "<ResponseStatus Version=\"1.0\">\n<requestURL>" + path + "</requestURL>\n<statusCode>" + code
                + "</statusCode>\n<statusString>" + ("0".equals(code) ? "OK" : "Error") + "</statusString>\n</ResponseStatus>\n";
    }

    static byte[] httpResponse(int code, String reason, String xml) {
        String body = xml.endsWith("\n") ? xml : xml + "\n";
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: application/xml; charset=\"UTF-8\"\r\nContent-Length: "
                + b.length + "\r\nConnection: close\r\n\r\n";
        byte[] h = head.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[h.length + b.length];
        System.arraycopy(h, 0, out, 0, h.length);
        System.arraycopy(b, 0, out, h.length, b.length);
        return out;
    }

    private byte[] snapshotJpeg() {
        // The snapshot is a flat 160x90 blue image compressed as a JPEG at quality 80, not the
        // current frame. It does not depend on the channel or show the colour bars the video
        // sends.
        Bitmap bmp = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(40, 90, 160));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    // ---- recordings ----------------------------------------------------------------------------

    private JSONObject recordList(JSONObject r, int ch, JSONObject p) throws JSONException {
        long start = parseTime(p.optString("start_time"));
        long end = parseTime(p.optString("end_time"));
        String type = p.optString("type", "all");
        JSONArray list = new JSONArray();
        SimpleDateFormat f = new SimpleDateFormat(TIME_FORMAT, Locale.ENGLISH);
        for (Recording rec : recordings) {
            if (rec.channel != ch) continue;
            if (start > 0 && rec.end < start) continue;
            if (end > 0 && rec.start > end) continue;
            if (!"all".equals(type) && !type.isEmpty() && !type.contains(rec.type)) continue;
            JSONObject o = new JSONObject();
            o.put("channel", String.valueOf(rec.channel));
            o.put("type", rec.type);
            o.put("start_time", f.format(new Date(rec.start)));
            o.put("end_time", f.format(new Date(rec.end)));
            list.put(o);
        }
        r.put("result", "ok");
        r.put("count", String.valueOf(list.length()));
        r.put("record_list", list);
        return r;
    }

    /** The file a download of a recording hands over: its first two seconds of frames (sub stream). */
    private byte[] recordingFile(Recording rec) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < 20; i++) {
            byte[] frame = videoPacket(rec.channel, STREAM_PLAYBACK, i, i % 10 == 0, 160, 90, localTime(rec.start + i * 100L));
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    private String monthMask(int ch, int year, int month) {
        Calendar c = Calendar.getInstance();
        StringBuilder sb = new StringBuilder();
        c.set(year, month - 1, 1, 0, 0, 0);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            c.set(year, month - 1, d, 0, 0, 0);
            long from = c.getTimeInMillis();
            long to = from + 24 * 3600_000L;
            boolean any = false;
            for (Recording rec : recordings) {
                if (rec.channel == ch && rec.start < to && rec.end > from) {
                    any = true;
                    break;
                }
            }
            sb.append(any ? '1' : '0');
        }
        return sb.toString();
    }

    private Recording findRecording(int ch, long t) {
        for (Recording rec : recordings) {
            if (rec.channel == ch && t >= rec.start && t < rec.end) return rec;
        }
        return null;
    }

    private static long parseTime(String s) {
        if (s == null || s.isEmpty()) return 0;
        for (String f : new String[]{TIME_FORMAT, "yyyy-MM-dd HH:mm:ss"}) {
            try {
                return new SimpleDateFormat(f, Locale.ENGLISH).parse(s.trim()).getTime();
            } catch (Exception ignored) {
            }
        }
        try {
            long v = Long.parseLong(s.trim());
            return v < 100_000_000_000L ? v * 1000 : v;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Frame times are the device's wall clock counted as if it were UTC (local seconds). */
    private long localTime(long epochMs) {
        return epochMs + tzOffsetSec * 1000L;
    }

    private synchronized long deviceNow() {
        return System.currentTimeMillis() + timeOffsetMs;
    }

    // ---- media -----------------------------------------------------------------------------------

    private void sendLoop(LinkState st) {
        long tick = 0;
        while (st.running) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            tick++;
            long now = localTime(deviceNow());
            boolean key = st.frameNo % 10 == 0;
            for (Map.Entry<Integer, Integer> e : st.liveStreams.entrySet()) {
                // Frame sizes are fixed at 320x180 for the main stream and 160x90 for the sub
                // stream. A key frame comes every tenth tick, once a second. set_device_quality is
                // only stored and changes neither the size nor the key-frame spacing.
                int w = e.getValue() == STREAM_MAIN ? 320 : 160;
                int h = e.getValue() == STREAM_MAIN ? 180 : 90;
                P2PLink.deliverMedia(st.session, videoPacket(e.getKey(), e.getValue(), st.frameNo, key, w, h, now));
            }
            for (Integer ch : st.audio.keySet()) {
                P2PLink.deliverMedia(st.session, audioPacket(ch, STREAM_MAIN, st.frameNo, now));
            }
            Playback pb = st.playback;
            if (pb != null && !pb.paused && pb.posMs < pb.endMs) {
                for (int ch : pb.channels) {
                    if (findRecording(ch, pb.posMs) != null) {
                        P2PLink.deliverMedia(st.session, videoPacket(ch, STREAM_PLAYBACK, st.frameNo, key, 320, 180, localTime(pb.posMs)));
                    }
                }
                pb.posMs += 100L * pb.speed;
            }
            st.frameNo++;
        }
    }

    /** A channel's pictures from startMs to endMs, a key frame every stepMs, as camera packets (a cloud recording's stream). */
    public byte[] recordingStream(int channel, long startMs, long endMs, long stepMs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n = 0;
        for (long t = startMs; t < endMs; t += stepMs) {
            byte[] p = videoPacket(channel, STREAM_PLAYBACK, n++, true, 320, 180, t);
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    /** 32-byte frame header (little endian) followed by the data. */
    static byte[] packet(int frameType, int frameNo, int channel, int stream, int codec, long timeMs, byte[] data) {
        byte[] out = new byte[32 + data.length];
        putInt(out, 0, FRAME_SYNC);
        putInt(out, 4, frameType);
        putInt(out, 8, frameNo);
        out[12] = (byte) channel;
        out[13] = (byte) (channel >> 8);
        out[14] = (byte) stream;
        out[15] = (byte) codec;
        putInt(out, 16, (int) (timeMs / 1000));
        putInt(out, 20, (int) (timeMs % 1000) * 1000);
        putInt(out, 28, data.length);
        System.arraycopy(data, 0, out, 32, data.length);
        return out;
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    /**
     * Unlike a camera's H.265 encoder output, this access unit holds no VPS, PPS or coded slice. A
     * key frame starts with an SPS (NAL header 0x42 0x01, type 33). Every frame then has a NAL of
     * type 62 (header 0x7C 0x01), a type HEVC leaves unspecified, whose payload is the width and
     * height as big-endian 16-bit values followed by the raw I420 planes, all passed through
     * escape. For 320x180 that payload is 4 + 320*180*3/2 = 86404 bytes before escaping.
     */
    byte[] videoPacket(int channel, int stream, int frameNo, boolean key, int w, int h, long timeMs) {
        ByteArrayOutputStream au = new ByteArrayOutputStream();
        if (key) {
            au.write(0);
            au.write(0);
            au.write(0);
            au.write(1);
            byte[] sps = escape(hevcSps(w, h));
            au.write(0x42);
            au.write(0x01);
            au.write(sps, 0, sps.length);
        }
        byte[] pic = new byte[4 + w * h * 3 / 2];
        pic[0] = (byte) (w >> 8);
        pic[1] = (byte) w;
        pic[2] = (byte) (h >> 8);
        pic[3] = (byte) h;
        drawPicture(pic, 4, w, h, frameNo, channel);
        byte[] esc = escape(pic);
        au.write(0);
        au.write(0);
        au.write(0);
        au.write(1);
        au.write(62 << 1);
        au.write(0x01);
        au.write(esc, 0, esc.length);
        return packet(key ? FRAME_I : FRAME_P, frameNo, channel, stream, CODEC_H265, timeMs, au.toByteArray());
    }

    /** Colour bars per channel with a band that moves with the frame number. */
    private static void drawPicture(byte[] out, int off, int w, int h, int frameNo, int channel) {
        int band = (frameNo * 4) % w;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int v = (x * 255 / w + channel * 40) & 0xff;
                if (Math.abs(x - band) < 6) v = 235;
                out[off + y * w + x] = (byte) v;
            }
        }
        int u = off + w * h;
        int v = u + w * h / 4;
        for (int i = 0; i < w * h / 4; i++) {
            out[u + i] = (byte) (128 + channel * 16);
            out[v + i] = (byte) (128 - channel * 16);
        }
    }

    private byte[] audioPacket(int channel, int stream, int frameNo, long timeMs) {
        // Where a camera sends what its microphone picks up, each packet here holds 800 µ-law
        // samples of a steady 440 Hz sine at amplitude 3000. That is 100 ms at 8 kHz, the same as
        // one sendLoop tick. The phase continues from frameNo*800, so consecutive packets join
        // without a jump.
        byte[] g711 = new byte[800];
        for (int i = 0; i < g711.length; i++) {
            double t = (frameNo * 800 + i) / 8000.0;
            g711[i] = ulaw((short) (Math.sin(2 * Math.PI * 440 * t) * 3000));
        }
        return packet(FRAME_AUDIO, frameNo, channel, stream, CODEC_G711U, timeMs, g711);
    }

    private static byte ulaw(short sample) {
        int pcm = sample;
        int sign = (pcm >> 8) & 0x80;
        if (sign != 0) pcm = -pcm;
        if (pcm > 32635) pcm = 32635;
        pcm += 0x84;
        int exponent = 7;
        for (int mask = 0x4000; (pcm & mask) == 0 && exponent > 0; mask >>= 1) exponent--;
        int mantissa = (pcm >> (exponent + 3)) & 0x0f;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }

    private static short unulaw(byte ulaw) {
        int u = ~ulaw & 0xff;
        int sample = ((((u & 0x0f) << 3) + 0x84) << ((u >> 4) & 0x07)) - 0x84;
        return (short) ((u & 0x80) != 0 ? -sample : sample);
    }

    /** HEVC SPS payload (after the 2-byte NAL header) for a Main-profile 4:2:0 picture. */
    static byte[] hevcSps(int w, int h) {
        // Carries the SPS fields only up to log2_max_pic_order_cnt_lsb_minus4, followed by the
        // stop bit, where a full HEVC SPS goes on with sub-layer ordering, coding block sizes and
        // more. Level 3.1 is written as 93 (30 times 3.1). Width and height are Exp-Golomb coded:
        // for example, ue(320) is 8 zero bits followed by 321 in 9 bits.
        BitWriter bw = new BitWriter();
        bw.u(4, 0); // vps id
        bw.u(3, 0); // max_sub_layers_minus1
        bw.u(1, 1); // temporal_id_nesting
        bw.u(2, 0); // profile_space
        bw.u(1, 0); // tier
        bw.u(5, 1); // Main
        bw.u(32, 0x60000000); // compatibility: 1, 2
        bw.u(4, 0x9); // progressive, frame_only
        bw.u(32, 0);
        bw.u(11, 0); // 43 reserved bits
        bw.u(1, 0);
        bw.u(8, 93); // level 3.1
        bw.ue(0); // sps id
        bw.ue(1); // 4:2:0
        bw.ue(w);
        bw.ue(h);
        bw.u(1, 0); // no conformance window
        bw.ue(0); // bit_depth_luma_minus8
        bw.ue(0); // bit_depth_chroma_minus8
        bw.ue(4); // log2_max_pic_order_cnt_lsb_minus4
        bw.u(1, 1); // rbsp stop bit
        return bw.toBytes();
    }

    /** Adds emulation-prevention bytes so no start code appears inside a NAL unit. */
    static byte[] escape(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(in.length + in.length / 64);
        int zeros = 0;
        for (byte b : in) {
            if (zeros >= 2 && (b & 0xff) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    private static final class BitWriter {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int cur, n;

        void u(int bits, long v) {
            for (int i = bits - 1; i >= 0; i--) {
                cur = (cur << 1) | (int) ((v >> i) & 1);
                if (++n == 8) {
                    out.write(cur);
                    cur = 0;
                    n = 0;
                }
            }
        }

        void ue(int v) {
            int x = v + 1;
            int len = 32 - Integer.numberOfLeadingZeros(x);
            u(len - 1, 0);
            u(len, x);
        }

        byte[] toBytes() {
            if (n > 0) {
                out.write(cur << (8 - n));
                cur = 0;
                n = 0;
            }
            return out.toByteArray();
        }
    }

    // ---- initial state -------------------------------------------------------------------------

    private static String key(String group, int channel) {
        return group + ":" + channel;
    }

    private void seedSettings() {
        try {
            String mac = macFor(did);
            settings.put(key("netcfg", 0), new JSONObject().put("type", "wifi").put("dhcp", "1").put("ip", "192.168.1.20")
                    .put("netmask", "255.255.255.0").put("gw", "192.168.1.1").put("mac", mac).put("dns1", "192.168.1.1").put("dns2", ""));
            settings.put(key("wifi", 0), new JSONObject().put("mac", mac).put("ssid", "home-wifi").put("password", "").put("random", ""));
            settings.put(key("sdcard", 0), new JSONObject().put("sdcard_token", "1").put("sdcard_name", "SD")
                    .put("total", "30436").put("available", "21870").put("status", "1"));
            for (int ch = 0; ch < channels; ch++) {
                settings.put(key("mirror_mode", ch), new JSONObject().put("mode", "disable"));
                settings.put(key("device_quality", ch), new JSONObject().put("video", new JSONObject().put("quality", "high")));
                settings.put(key("ircut_setting", ch), new JSONObject().put("mode", "auto").put("start_hour", "18")
                        .put("start_min", "0").put("stop_hour", "6").put("stop_min", "0"));
                settings.put(key("motion", ch), new JSONObject().put("sensitivity", "3"));
                settings.put(key("light", ch), new JSONObject().put("switch", "0"));
                JSONArray schedule = new JSONArray();
                for (int d = 0; d < 7; d++) {
                    schedule.put(new JSONObject().put("day", String.valueOf(d)).put("time", "00:00-24:00"));
                }
                settings.put(key("record_schedule", ch), new JSONObject().put("switch", "1").put("streamtype", "0")
                        .put("streamformat", "0").put("schedule", schedule));
            }
            settings.put(key("venc_prompt", 0), new JSONObject().put("switch", "1"));
        } catch (JSONException ignored) {
        }
    }

    /** What the device reports before the app has changed anything over cmd902. */
    private void seedConfigXml() {
        configXml.put("/System/DeviceCap", "<DeviceCap Version=\"1.0\">\n<ChannelID>0</ChannelID>\n<OSDConfig>true</OSDConfig>\n"
                + "<WIFI>true</WIFI>\n<Motor>true</Motor>\n<AudioAlarm>true</AudioAlarm>\n<cloud_upgrade>true</cloud_upgrade>\n"
                + "</DeviceCap>\n");
        configXml.put("/System/Time", "<Time Version=\"1.0\">\n<TimeFormat>24</TimeFormat>\n<DateTimeFormat>YYYYMMDDWhhmmss</DateTimeFormat>\n"
                + "<SyncNTPFlag>0</SyncNTPFlag>\n</Time>\n");
    }

    private static String macFor(String did) {
        // The MAC is derived from the DID's hashCode behind the fixed octets 02:A0 rather than
        // read from hardware. Since String.hashCode is fixed by the Java spec, the same DID always
        // gives the same MAC; a hashCode of 0x12345678 gives 02:A0:12:34:56:78. The 0x02 first
        // octet marks the address as locally administered.
        int h = did.hashCode();
        return String.format(Locale.ENGLISH, "02:A0:%02X:%02X:%02X:%02X", (h >> 24) & 0xff, (h >> 16) & 0xff, (h >> 8) & 0xff, h & 0xff);
    }

    /** Recordings for today and yesterday: 10 minutes every half hour, every third one a motion alarm. */
    private void seedRecordings() {
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        int n = 0;
        for (long t = c.getTimeInMillis(); t + 600_000L < now; t += 1_800_000L, n++) {
            for (int ch = 0; ch < channels; ch++) {
                recordings.add(new Recording(ch, n % 3 == 2 ? "motion" : "time", t, t + 600_000L));
            }
        }
    }
}
