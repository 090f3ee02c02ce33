// Stand-in for the vendor's cloud services: cloud storage (sale/store/indexes/users-center), cloud messages and reports (dispose/message-*), algorithm mall.
package com.velleno.standin.cloud;

import static com.velleno.standin.cloud.CloudStandIn.arr;
import static com.velleno.standin.cloud.CloudStandIn.err;
import static com.velleno.standin.cloud.CloudStandIn.obj;
import static com.velleno.standin.cloud.CloudStandIn.ok;
import static com.velleno.standin.cloud.CloudStandIn.split;
import static com.velleno.standin.cloud.CloudState.key;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velleno.standin.cloud.CloudStandIn.Req;
import com.velleno.standin.cloud.CloudStandIn.Resp;
import com.velleno.standin.cloud.CloudState.Account;
import com.velleno.standin.cloud.CloudState.Event;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Keys are the path after /xxx-server/api/vN. Answers come from the devices and events the
 * stand-in holds. Every plan is unpaid unless a test set it (CloudStandIn.setCloudPaid /
 * setAlgoPaid); payments are never made here, so a payment query answers "not paid".
 */
final class ServiceApi {

    private static final long DAY = 24L * 3600 * 1000;
    /** The algorithm types the stand-in store sells. */
    private static final String[] ALGO_STORE = {"FACE", "TUMBLE", "ANIMAL", "FLAME"};

    private ServiceApi() {
    }

    static Resp handle(String server, Req r) {
        String k = r.key;
        if (k.startsWith("/activit-home/") || k.startsWith("/activityHome/") || k.startsWith("/activity-home/")) {
            return ok(obj("entries", new JsonArray(), "list", new JsonArray()));   // no promotions
        }
        if (k.startsWith("/msg/")) {
            return Messages.handle(r);
        }
        if (k.contains("-report/")) {
            return Reports.handle(r);
        }
        switch (k) {
            case "/userCenter/login":
            case "/user/app-login": {
                Account a = CloudState.accounts.get(key(r.s("account")));
                return a != null && a.pwd.equals(r.s("pwd")) ? ok(obj("loginStatus", true))
                        : err(2011, "wrong account or password");
            }
            case "/userCenter/third-login":
            case "/user/app-third-login":
                return err(2102, "third-party sign-in is not available");
            case "/userCenter/logout":
                return ok(null);
            case "/system/get-store-api-url":
                return ok(ErpApi.config(CloudStandIn.baseUrl()));
            case "/system/get-url":
                return ok(obj("url", CloudStandIn.baseUrl() + "/h5/faq-" + r.s("id")));
            case "/storages/register":
            case "/storages/get-deviceId": {
                String id = obsId(r.s("did"));
                return ok(obj("deviceId", id, "registerModel", obj("deviceId", id)));
            }
            case "/storages/register/all":
            case "/storages/batch-register": {
                JsonObject data = new JsonObject();
                for (String did : dids(r)) {
                    data.add(did, obj("code", 200, "deviceId", obsId(did)));
                }
                return ok(data);
            }
            case "/order/app/query-device-channel":
                // 1008: a plan is open on this device; 200 with no data: none
                return paid(r) ? err(1008, "plan open") : ok(null);
            case "/device/combo-status":
            case "/device/app/query-device-combo-status":
                return ok(obj("comboStoreStatus", paid(r), "comboSurpassDueStatus", paid(r)));
            case "/storages/get-device-buy":
                return deviceBuy(r);
            case "/order/get-device-now-status":
                return ok(obj("buyStatus", paid(r) ? "NORMAL" : "NOCOMBO"));
            case "/device/query-cloud-device":
            case "/device/query-cloud-ipc":
                return ok(obj("isCloudCamera", 0, "validCombo", paid(r) ? 1 : 0, "hasFreeCombo", 0, "comboInfo",
                        paid(r) ? obj("comboId", 1, "videoType", "event", "cycleTime", 7, "validTime", 30, "activityId", 0) : null));
            case "/order/select-due-time":
                return ok(paid(r) ? obj("dueTime", System.currentTimeMillis() + 30 * DAY, "isDue", 1, "agreement", 0)
                        : obj("dueTime", 0, "isDue", 0, "agreement", 0));
            case "/order/get-isCloudAi":
                return ok(obj("isCloudAi", paid(r) ? 1 : 0));
            case "/order/automatic-by-did":
                return ok(new JsonArray());     // no automatic renewal is signed
            case "/alibaba/cancel-agreement":
                return ok(null);                // nothing to cancel
            case "/alipay/querypaystatus":
            case "/alipay/query-pay-status":
                return err(2020, "no payment was made");
            case "/order/pay-status":
                return ok(obj("payStatus", 0, "payOrderId", r.s("payOrderId")));
            case "/app/device-algo":
                return deviceAlgo(r);
            case "/app/ai-algo-v2": {
                JsonArray available = new JsonArray();
                JsonArray downloadable = new JsonArray();
                for (String algo : algos(r.s("did"))) {
                    available.add(obj("algoType", algo, "deviceAlgoVersion", "", "using", true, "orderList", new JsonArray()));
                }
                // the store's algorithms for sale; a bought one is offered for renewal
                for (String algo : ALGO_STORE) {
                    boolean bought = algos(r.s("did")).contains(algo);
                    downloadable.add(obj("algoType", algo, "buyFlag", bought, "remainingDays", bought ? 365 : 0,
                            "dueStatus", false, "buyButton", bought ? 2 : 1, "orderList", new JsonArray()));
                }
                return ok(obj("available", available, "downloadable", downloadable));
            }
            case "/app/pre-sale-status": {
                JsonArray entries = new JsonArray();
                for (String did : split(r.s("didStrArray", "dids"))) {
                    entries.add(obj("did", did, "status", 0));
                }
                return ok(obj("entries", entries));
            }
            case "/app/support-algos":
            case "/app/algo-config":
            case "/combo/get-Device-active-hint":
                return ok(new JsonArray());
            case "/deviceType/displayStore": {
                // the cloud-storage entry is shown for devices that report the cloud-storage ability
                JsonArray entries = new JsonArray();
                for (String did : split(r.s("did", "dids"))) {
                    CloudState.Device d = CloudState.devices.get(key(did));
                    boolean able = d != null && ("1".equals(attr(d, "cloudStoreAbility")) || "1".equals(attr(d, "intCloudStoreAbility")));
                    entries.add(obj("did", did, "value", able));
                }
                return ok(obj("entries", entries));
            }
            case "/app/update-open":
                return ok(null);               // no algorithm update
            case "/query/calendar":
                return ok(new JsonArray());    // no cloud recordings are stored here
            case "/index/auth":                // the object store holding the recordings: this stand-in
                return ok(obj("endpoint", CloudStandIn.baseUrl(), "bucket", CloudStandIn.RECORD_BUCKET,
                        "accesskey", "stand-in", "secretkey", "stand-in"));
            case "/index/resource":
            case "/index/i-index":
                if (paid(r)) {
                    return recordings(r);
                }
                return err(2020, "no cloud recordings");
            case "/picture/get":
            case "/clear/device-index":
                return err(2020, "no cloud recordings");
            default:
                return CloudStandIn.unknown(r);
        }
    }

    /**
     * A paid device's cloud recordings: /index/resource lists those overlapping beginTime..endTime (ms);
     * /index/i-index gives the one holding time (or the next one), with pos at the first frame from time on.
     */
    private static Resp recordings(Req r) {
        CloudState.Device d = CloudState.devices.get(key(didOf(r)));
        String did = d == null ? didOf(r) : d.did;
        JsonArray entries = new JsonArray();
        boolean one = r.key.equals("/index/i-index");
        long time = r.l("time", 0);
        for (long[] rec : CloudStandIn.RECORDS.getOrDefault(key(did), new ArrayList<>())) {
            if (one ? rec[1] <= time : rec[1] <= r.l("beginTime", 0) || rec[0] >= r.l("endTime", Long.MAX_VALUE)) {
                continue;
            }
            String file = did + "_" + rec[0] + "_" + rec[1];
            byte[] stream = CloudStandIn.stream(file);
            if (stream == null) {
                continue;
            }
            long pos = 0;
            for (long t = rec[0]; one && t + CloudStandIn.FRAME_STEP <= time && pos + 32 <= stream.length; t += CloudStandIn.FRAME_STEP) {
                pos += 32 + ((stream[(int) pos + 28] & 0xff) | (stream[(int) pos + 29] & 0xff) << 8 | (stream[(int) pos + 30] & 0xff) << 16);
            }
            JsonObject f = obj("beginTime", rec[0], "endtime", rec[1], "duration", (rec[1] - rec[0]) / 1000, "size", stream.length,
                    "fileUrl", file, "indexes", file, "type", 1, "pos", pos, "time", Math.max(time, rec[0]));
            if (one) {
                return ok(f);
            }
            entries.add(f);
        }
        return one ? err(2020, "no cloud recording at that time") : ok(obj("entries", entries));
    }

    /** The cloud-storage deviceId given to a did (stable while the stand-in runs). */
    static String obsId(String did) {
        return CloudState.obsIds.computeIfAbsent(key(did), k -> "OBS" + k.replaceAll("[^a-z0-9]", "").toUpperCase(Locale.ROOT));
    }

    private static String didOf(Req r) {
        String did = r.s("did");
        if (!did.isEmpty()) {
            return did;
        }
        String id = r.s("deviceId");
        for (Map.Entry<String, String> e : CloudState.obsIds.entrySet()) {
            if (e.getValue().equals(id)) {
                return e.getKey();
            }
        }
        return id;
    }

    private static boolean paid(Req r) {
        return CloudState.cloudPaid.contains(key(didOf(r)));
    }

    private static List<String> dids(Req r) {
        List<String> out = split(r.s("dids", "did", "didList"));
        for (String k : r.p.keySet()) {
            if (CloudState.devices.containsKey(key(k))) {
                out.add(k);
            }
        }
        return out;
    }

    private static String attr(CloudState.Device d, String name) {
        return d.attr5.has(name) && !d.attr5.get(name).isJsonNull() ? d.attr5.get(name).getAsString() : "";
    }

    private static Set<String> algos(String did) {
        return CloudState.algoPaid.getOrDefault(key(did), new TreeSet<>());
    }

    private static Resp deviceBuy(Req r) {
        JsonArray buy = new JsonArray();
        JsonArray notBuy = new JsonArray();
        for (String did : dids(r)) {
            if (CloudState.cloudPaid.contains(key(did))) {
                buy.add(obj("code", 200, "did", did, "deviceId", obsId(did), "remain", "30", "isDue", 1, "due", false,
                        "comboName", "cloud", "signStatus", 0, "lifeTime", 0, "payWay", 0, "historyOpenAi", 0));
            } else {
                notBuy.add(obj("code", 200, "did", did, "deviceId", obsId(did), "historyOpenAi", 0));
            }
        }
        return ok(obj("dateBuy", buy, "dateNotBuy", notBuy, "dateNotPower", new JsonArray()));
    }

    private static Resp deviceAlgo(Req r) {
        JsonArray open = new JsonArray();
        JsonArray notOpen = new JsonArray();
        for (String did : split(r.s("didList", "dids"))) {
            if (algos(did).isEmpty()) {
                notOpen.add(did);
            } else {
                open.add(obj("did", did, "status", 1, "dueTime", System.currentTimeMillis() + 365 * DAY, "isRenewal", 0,
                        "remainDay", 365, "comboName", String.join(",", algos(did))));
            }
        }
        return ok(obj("openList", open, "noOpenList", notOpen));
    }

    // ---- time helpers ----

    /** Milliseconds from epoch seconds, epoch milliseconds, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" or "yyyy-MM". */
    static long when(String s, long def) {
        if (s == null || s.isEmpty()) {
            return def;
        }
        if (s.matches("\\d+")) {
            long v = Long.parseLong(s);
            return v < 100_000_000_000L ? v * 1000 : v;
        }
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyyMMdd HHmmss", "yyyy-MM-dd", "yyyy-MM"}) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.ENGLISH);
                sdf.setLenient(false);
                return sdf.parse(s).getTime();
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return def;
    }

    static long dayStart(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** A device's events in [from, to), newest first. */
    static List<Event> eventsOf(String did, long from, long to) {
        List<Event> out = new ArrayList<>();
        for (Event e : CloudState.events) {
            if ((did.isEmpty() || key(e.did).equals(key(did))) && e.time >= from && e.time < to) {
                out.add(e);
            }
        }
        out.sort((a, b) -> Long.compare(b.time, a.time));
        return out;
    }

    static JsonArray typeCounts(List<Event> events, String typeKey) {
        Map<String, Integer> counts = new TreeMap<>();
        for (Event e : events) {
            counts.merge(e.type, 1, Integer::sum);
        }
        JsonArray a = new JsonArray();
        for (Map.Entry<String, Integer> c : counts.entrySet()) {
            a.add(obj(typeKey, c.getKey(), "count", c.getValue()));
        }
        return a;
    }

    /** Cloud messages: the events the stand-in holds for each device. */
    static final class Messages {
        private Messages() {
        }

        static Resp handle(Req r) {
            String did = r.s("did");
            long now = System.currentTimeMillis();
            switch (r.key) {
                case "/msg/get-event":
                case "/msg/get-plate-list": {
                    List<Event> list = filtered(r, did);
                    Event buoy = find(r.s("buoyId"));
                    if (buoy != null && !"refresh".equals(r.s("action"))) {
                        list.removeIf(e -> e.time >= buoy.time);
                    }
                    int size = (int) Math.max(1, r.l("size", r.l("pageSize", 20)));
                    JsonArray entries = new JsonArray();
                    for (Event e : list.subList(0, Math.min(size, list.size()))) {
                        entries.add(obj("eventId", e.id, "did", e.did, "eventTime", e.time, "type", e.type,
                                "eventType", e.type, "channel", e.channel, "readState", e.read, "userName", e.userName,
                                "pictureUrl", "", "sparePictureUrl", "", "dataUrl", "", "data", "", "des", ""));
                    }
                    return ok(obj("entries", entries, "total", list.size()));
                }
                case "/msg/get-event-count":
                case "/msg/select-count":
                case "/msg/select-count-time": {
                    JsonArray perDid = new JsonArray();
                    int unread = 0;
                    for (String d : split(r.s("dids", "did"))) {
                        int n = 0;
                        for (Event e : eventsOf(d, 0, Long.MAX_VALUE)) {
                            n += e.read == 0 ? 1 : 0;
                        }
                        unread += n;
                        perDid.add(obj("did", d, "count", n));
                    }
                    return ok(obj("eventCount", filtered(r, did).size(), "count", unread, "entries", perDid));
                }
                case "/msg/read-event":
                case "/msg/del-event":
                case "/msg/del-event-batch": {
                    List<String> ids = split(r.s("eventId", "eventIds", "ids", "id"));
                    boolean all = ids.isEmpty() && !did.isEmpty();
                    for (Event e : new ArrayList<>(CloudState.events)) {
                        if (ids.contains(e.id) || (all && key(e.did).equals(key(did)))) {
                            if (r.key.contains("read")) {
                                e.read = 1;
                            } else {
                                CloudState.events.remove(e);
                            }
                        }
                    }
                    return ok(null);
                }
                case "/msg/get-type-list": {
                    Set<String> types = new TreeSet<>();
                    for (Event e : eventsOf(did, 0, Long.MAX_VALUE)) {
                        types.add(e.type);
                    }
                    return ok(obj("entries", arr(types)));
                }
                case "/msg/get-user-list": {
                    Set<String> users = new TreeSet<>();
                    for (Event e : eventsOf(did, 0, Long.MAX_VALUE)) {
                        if (!e.userName.isEmpty()) {
                            users.add(e.userName);
                        }
                    }
                    return ok(obj("entries", arr(users)));
                }
                case "/msg/get-target-list":
                case "/msg/get-aiEventType":
                case "/msg/get-promotion":
                    return ok(obj("entries", new JsonArray()));
                case "/msg/date-event": {
                    long start = when(r.s("month"), dayStart(now));
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(start);
                    c.add(Calendar.MONTH, 1);
                    JsonArray list = new JsonArray();
                    for (long d = start; d < c.getTimeInMillis(); d += DAY) {
                        list.add(obj("date", CloudState.day(d), "haveEvent", eventsOf(did, d, d + DAY).isEmpty() ? 0 : 1));
                    }
                    return ok(obj("list", list));
                }
                case "/msg/get-charge":
                    return ok(obj("charge", CloudState.cloudPaid.contains(key(did)) ? 1 : 0));
                default:
                    return CloudStandIn.unknown(r);
            }
        }

        private static List<Event> filtered(Req r, String did) {
            String type = r.s("type");
            String channel = r.s("channel");
            List<Event> list = eventsOf(did, when(r.s("startTime"), 0), when(r.s("endTime"), Long.MAX_VALUE - 1) + 1);
            list.removeIf(e -> (!type.isEmpty() && !"all".equals(type) && !split(type).contains(e.type))
                    || (!channel.isEmpty() && !"all".equals(channel) && !channel.equals(e.channel)));
            return list;
        }

        private static Event find(String id) {
            for (Event e : CloudState.events) {
                if (e.id.equals(id)) {
                    return e;
                }
            }
            return null;
        }
    }

    /** Daily, weekly and monthly reports, counted from the device's events. */
    static final class Reports {
        private Reports() {
        }

        static Resp handle(Req r) {
            String did = r.s("did");
            long today = dayStart(System.currentTimeMillis());
            switch (r.key) {
                case "/daily-report/list": {
                    if (did.isEmpty()) {
                        return err(2020, "no report " + r.s("id"));
                    }
                    long day = dayStart(when(r.s("dayStr"), today));
                    return ok(daily(did, day));
                }
                case "/weekly-report/list": {
                    long from = dayStart(when(r.s("startDate"), today - 6 * DAY));
                    long to = dayStart(when(r.s("endDate"), today)) + DAY;
                    return did.isEmpty() ? err(2020, "no report " + r.s("id")) : ok(period(did, from, to, ""));
                }
                case "/month-report/list": {
                    long from = when(r.s("month"), 0);
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(from == 0 ? today : from);
                    c.set(Calendar.DAY_OF_MONTH, 1);
                    from = dayStart(c.getTimeInMillis());
                    c.add(Calendar.MONTH, 1);
                    String month = new SimpleDateFormat("yyyy-MM", Locale.ENGLISH).format(from);
                    return did.isEmpty() ? err(2020, "no report " + r.s("id")) : ok(period(did, from, c.getTimeInMillis(), month));
                }
                case "/daily-report/calendar": {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(when(r.s("month"), today));
                    c.set(Calendar.DAY_OF_MONTH, 1);
                    long start = dayStart(c.getTimeInMillis());
                    c.add(Calendar.MONTH, 1);
                    JsonArray days = new JsonArray();
                    for (long d = start; d < c.getTimeInMillis() && d <= today; d += DAY) {
                        days.add(obj("dayStr", CloudState.day(d), "status", eventsOf(did, d, d + DAY).isEmpty() ? 0 : 2));
                    }
                    return ok(obj("calendar", days));
                }
                case "/daily-report/show-report": {
                    JsonArray list = new JsonArray();
                    for (String d : split(r.s("dids", "did"))) {
                        List<Event> ev = eventsOf(d, 0, Long.MAX_VALUE);
                        list.add(obj("did", d, "deviceSn", "", "isShow", ev.isEmpty() ? 0 : 1,
                                "dayStr", ev.isEmpty() ? "" : CloudState.day(ev.get(0).time)));
                    }
                    return ok(obj("dayExistList", list));
                }
                case "/daily-report/get-pushStrategy":
                    return ok(CloudState.reportStrategy.getOrDefault(key(did),
                            obj("dailyReportStatus", 0, "weeklyReportStatus", 0, "monthlyReportStatus", 0)));
                case "/daily-report/set-pushStrategy": {
                    JsonObject s = CloudState.reportStrategy.computeIfAbsent(key(did),
                            k -> obj("dailyReportStatus", 0, "weeklyReportStatus", 0, "monthlyReportStatus", 0));
                    for (String f : new String[]{"dailyReportStatus", "weeklyReportStatus", "monthlyReportStatus"}) {
                        if (!r.s(f).isEmpty()) {
                            s.addProperty(f, (int) r.l(f, 0));
                        }
                    }
                    return ok(s);
                }
                default:
                    return CloudStandIn.unknown(r);
            }
        }

        /** One day's report; read both as CloudDailyReportDetailData and as CloudPeriodReportData. */
        private static JsonObject daily(String did, long day) {
            List<Event> ev = eventsOf(did, day, day + DAY);
            JsonArray list = new JsonArray();
            JsonArray trend = new JsonArray();
            String peak = "";
            int peakCount = 0;
            for (int h = 0; h < 24; h++) {
                List<Event> hour = eventsOf(did, day + h * 3600_000L, day + (h + 1) * 3600_000L);
                if (!hour.isEmpty()) {
                    String hh = String.format(Locale.ENGLISH, "%02d", h);
                    trend.add(obj("hours", hh, "typeCount", typeCounts(hour, "type"), "dateDay", hh, "count", hour.size()));
                    if (hour.size() > peakCount) {
                        peakCount = hour.size();
                        peak = hh + ":00";
                    }
                }
            }
            for (Event e : ev) {
                list.add(obj("timeStr", CloudState.time(e.time).substring(11, 16), "des", "", "imageUrl", "",
                        "messageCount", 1, "uuid", e.id, "eventType", e.type,
                        "messageList", arr(List.of(obj("eventTime", e.time, "des", "", "imageUrl", "")))));
            }
            return obj("did", did, "dayStr", CloudState.day(day), "deviceSn", "", "messageTotal", ev.size(),
                    "summary", obj("title", "", "list", new JsonArray()),
                    "eventData", obj("total", ev.size(), "eventTypeCount", typeCounts(ev, "eventType"), "eventList", list),
                    "eventTrend", trend, "peakTime", peak, "peakCount", peakCount,
                    "isExistData", ev.isEmpty() ? 0 : 1, "eventTotal", ev.size(), "eventTypeCount", typeCounts(ev, "eventType"),
                    "frequencyEventList", new JsonArray(), "eventReminderList", new JsonArray(),
                    "dayStart", CloudState.day(day), "dayEnd", CloudState.day(day));
        }

        private static JsonObject period(String did, long from, long to, String month) {
            List<Event> ev = eventsOf(did, from, to);
            JsonArray trend = new JsonArray();
            for (long d = from; d < to; d += DAY) {
                trend.add(obj("dateDay", CloudState.day(d), "count", eventsOf(did, d, d + DAY).size()));
            }
            return obj("isExistData", ev.isEmpty() ? 0 : 1, "eventTotal", ev.size(), "eventTypeCount", typeCounts(ev, "eventType"),
                    "frequencyEventList", new JsonArray(), "eventReminderList", new JsonArray(), "eventTrend", trend,
                    "did", did, "dayStart", CloudState.day(from), "dayEnd", CloudState.day(to - 1), "deviceSn", "", "month", month);
        }
    }
}
