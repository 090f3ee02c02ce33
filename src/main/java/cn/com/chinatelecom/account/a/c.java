/*
 * Keeps a small, capped set of JSON log entries, filters them by a stored level, and uploads them
 * as one request. a(Context, String) turns a level name into an int kept under "key_c_l_l_v".
 * a(Context, List) reads that level back and, unless uploading is off, hands a Runnable to the
 * inherited a(Runnable). The Runnable merges entries saved earlier through b_2 with the new list
 * and posts them. A success code clears the store; any other outcome writes the entries back
 * through b_2 for a later call.
 */
package cn.com.chinatelecom.account.a;

import android.content.Context;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.Helper;
import cn.com.chinatelecom.account.api.c.a_2;
import cn.com.chinatelecom.account.api.d.g;

import java.net.URLEncoder;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class c extends cn.com.chinatelecom.account.api.c.a_2 {
    private static final String b = "c";

    /**
     * Clears the saved entries; the upload task calls this after a success code so that sent
     * entries are not sent again.
     */
    static void a(Context context) {
        c(context);
    }

    /**
     * Failures are only printed, so the level stored before stays in effect.
     */
    private static void a(Context context, int i) {
        try {
            cn.com.chinatelecom.account.api.d.c.a(context, "key_c_l_l_v", i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the name to a stored level: "ERROR" gives -1, "OFF" gives -2, and "ALL" or any other
     * string gives 0. The hashCode switch followed by equals is the string-switch form, with 65535
     * as the no-match marker. A null str throws at hashCode.
     */
    public static void a(Context context, String str) {
        char match;
        switch (str.hashCode()) {
            case 65921:
                if (str.equals("ALL")) {
                    match = 0;
                    break;
                }
                match = 65535;
                break;
            case 2402104:
                if (str.equals("OFF")) {
                    match = 2;
                    break;
                }
                match = 65535;
                break;
            case 69748754:
                if (str.equals("ERROR")) {
                    match = 1;
                    break;
                }
                match = 65535;
                break;
            default:
                match = 65535;
                break;
        }
        if (match == 1) {
            a(context, -1);
        } else if (match == 2) {
            a(context, -2);
        } else {
            a(context, 0);
        }
    }

    public static void a(Context context, List<String> list) {
        // The level is read once here and passed down, so one upload uses the same filter from
        // start to end.
        int level = b(context);
        // Level -2 turns uploading off
        if (level == -2) {
            return;
        }
        b(context, list, level);
    }

    /**
     * The only success case is a response that parses as JSON with "code" equal to 0. An empty or
     * unparsable response, or any other code, saves the queue again under the same level.
     */
    private static void b(final Context context, final List<String> list, final int level) {
        a(new Runnable() {
            @Override
            public void run() {
                JSONObject jSONObject;
                try {
                    Queue<String> queue = c(context, list, level);
                    // Nothing was saved and nothing new passed the filter, so no request is made.
                    if (queue.isEmpty()) {
                        return;
                    }
                    String response = b(context, queue);
                    int code = -1;
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            int responseCode = responseObject.getInt("code");
                            jSONObject = responseObject;
                            code = responseCode;
                        } catch (Exception e) {
                            e.printStackTrace();
                            jSONObject = null;
                        }
                    } else {
                        jSONObject = null;
                    }
                    if (jSONObject != null && code == 0) {
                        a(context);
                        queue.clear();
                        return;
                    }
                    b(context, queue, level);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns 0, which sends every entry, when nothing is stored or reading throws.
     */
    private static int b(Context context) {
        int i = 0;
        try {
            return cn.com.chinatelecom.account.api.d.c.b(context, "key_c_l_l_v", 0);
        } catch (Throwable th) {
            th.printStackTrace();
            return i;
        }
    }

    private static String b(Context context, String str) {
        return a_2.a(context, g.c(), str);
    }

    /**
     * Strings that do not parse as JSON objects are dropped. If none parse, "" is returned and no
     * request is made. Otherwise the array text goes through Helper.guulam, is URL-encoded as
     * UTF-8, and is posted by b(Context, String) to the address from g.c().
     */
    private static String b(Context context, Queue<String> queue) {
        JSONArray jSONArray = new JSONArray();
        String payload = jSONArray.toString();
        if (!queue.isEmpty()) {
            for (String str : queue) {
                try {
                    jSONArray.put(new JSONObject(str));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (jSONArray.length() <= 0) {
            return "";
        }
        String json = jSONArray.toString();
        if (!TextUtils.isEmpty(json)) {
            try {
                payload = URLEncoder.encode(Helper.guulam(context, json), "UTF-8");
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return b(context, payload);
    }

    /**
     * Being synchronized, reading the saved entries and wiping them happen together, so two
     * uploads running at once cannot both take the same saved entries.
     */
    private static synchronized Queue<String> c(Context context, List<String> list, int i) {
        ConcurrentLinkedQueue<String> concurrentLinkedQueue = new ConcurrentLinkedQueue<>();
        String stored = b_2.a(context);
        if (!TextUtils.isEmpty(stored)) {
            String decoded = new String(Helper.dneulret(cn.com.chinatelecom.account.api.a.c.a(stored)));
            try {
                JSONArray jSONArray = new JSONArray(decoded);
                int length = jSONArray.length();
                // The condition index <= 10 takes at most 11 saved entries (indices 0 to 10).
                for (int index = 0; index < length && index <= 10; index++) {
                    JSONObject jSONObject = jSONArray.getJSONObject(index);
                    if (jSONObject != null) {
                        concurrentLinkedQueue.add(jSONObject.toString());
                    }
                }
                // The store is wiped only after the saved text parsed; if parsing throws, the
                // saved text stays for the next call.
                b_2.a(context, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Level -1 adds only new entries whose "rt" is not 0, and entries with no int "rt" are
        // dropped. Level 0 adds every entry, and any other level adds none.
        if (i == -1) {
            for (String str : list) {
                try {
                    if (new JSONObject(str).getInt("rt") != 0) {
                        concurrentLinkedQueue.add(str);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } else if (i == 0) {
            concurrentLinkedQueue.addAll(list);
        }
        // Trims from the head, so the newest 10 remain; for example 11 saved plus 5 new gives 16,
        // and the 6 oldest saved entries are polled.
        while (concurrentLinkedQueue.size() > 10) {
            concurrentLinkedQueue.poll();
        }
        return concurrentLinkedQueue;
    }

    /**
     * Re-applies the level -1 filter, then encodes the kept entries with Helper.eneulret and
     * stores them through b_2. The count stops the loop once 11 entries have been counted. An
     * empty result, or an encoding failure, writes nothing.
     */
    private static void b(Context context, Queue<String> queue, int i) {
        JSONArray jSONArray = new JSONArray();
        if (queue != null && !queue.isEmpty()) {
            int count = 0;
            for (String str : queue) {
                try {
                    JSONObject jSONObject = new JSONObject(str);
                    if (i == -1 && jSONObject.getInt("rt") == 0) {
                        continue;
                    }
                    jSONArray.put(jSONObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                count++;
                if (count > 10) {
                    break;
                }
            }
        }
        String str2 = null;
        if (jSONArray.length() <= 0) {
            jSONArray = null;
        }
        if (jSONArray != null) {
            try {
                str2 = Helper.eneulret(jSONArray.toString());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } else {
            str2 = "";
        }
        if (!TextUtils.isEmpty(str2)) {
            b_2.a(context, str2);
        }
    }

    private static void c(Context context) {
        b_2.a(context, "");
    }
}
