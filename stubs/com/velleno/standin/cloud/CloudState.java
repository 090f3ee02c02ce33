// Stand-in for the vendor's cloud: the in-memory state (accounts, devices, shares, notices, events, purchases) the stand-in server answers from.
package com.velleno.standin.cloud;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/** All members are used under LOCK. Keys of accounts and devices are lower-case. */
final class CloudState {

    static final Object LOCK = new Object();
    static final Random RANDOM = new Random();

    static final class Account {
        String account;
        String pwd;
        String country;
        long userId;
        long createTime;
        boolean noticeOn = true;
    }

    static final class Device {
        long id;
        String did;
        String owner;
        String alias = "";
        String username = "admin";
        String pwd = "";
        String dtype = "";
        String remark = "";
        String encrypt = "";
        String sCode = "";
        int sort;
        long activated;
        JsonObject attr5 = new JsonObject();
    }

    /** A share (dtype "1") or a transfer (dtype "2") of a device from host to visitor. */
    static final class Share {
        long id;
        String did;
        String host;
        String visitor;
        String perms = "1";
        String dtype = "1";
        String remark = "";
        int status;            // 0 waiting, 1 accepted, 2 refused
        long createTime;
        long expireTime;
        boolean deleteVisitors;
    }

    static final class Notice {
        long id;
        String account;
        String did;
        String title;
        String content;
        String noticeType;
        int type = 1;          // 1 unread, 2 read
        long createTime;
        Share share;
    }

    static final class Event {
        String id;
        String did;
        String type;
        String channel;
        String userName;
        long time;
        int read;
    }

    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static final Map<String, String> tokens = new HashMap<>();
    static final Map<String, Device> devices = new LinkedHashMap<>();
    static final List<Share> shares = new ArrayList<>();
    static final List<Notice> notices = new ArrayList<>();
    static final List<Event> events = new ArrayList<>();
    static final Map<String, String> codes = new HashMap<>();
    static final Map<String, String> imageCodes = new HashMap<>();
    static final Map<String, String[]> invites = new HashMap<>();
    static final Map<String, String> obsIds = new HashMap<>();
    static final Map<String, JsonObject> reportStrategy = new HashMap<>();
    static final Set<String> cloudPaid = new HashSet<>();
    static final Map<String, Set<String>> algoPaid = new HashMap<>();
    static final List<String> unknown = new ArrayList<>();
    /** The newest app version the cloud offers (/get-new-version); null: none. */
    static String newestAppVersion;
    static long seq = 1000;

    private CloudState() {
    }

    static void clear() {
        accounts.clear();
        tokens.clear();
        devices.clear();
        shares.clear();
        notices.clear();
        events.clear();
        codes.clear();
        imageCodes.clear();
        invites.clear();
        obsIds.clear();
        reportStrategy.clear();
        cloudPaid.clear();
        algoPaid.clear();
        unknown.clear();
        newestAppVersion = null;
    }

    static String key(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }

    static long next() {
        return ++seq;
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(millis));
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(millis));
    }

    static Account newAccount(String account, String pwd, String country) {
        Account a = new Account();
        a.account = account.trim();
        a.pwd = pwd;
        a.country = country == null || country.isEmpty() ? "CN" : country;
        a.userId = next();
        a.createTime = System.currentTimeMillis();
        accounts.put(key(account), a);
        return a;
    }

    static String newToken(Account a) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, key(a.account));
        return token;
    }

    static Account byToken(String token) {
        String k = tokens.get(token);
        return k == null ? null : accounts.get(k);
    }

    static Device bind(Account a, String did, String alias, String username, String pwd, String dtype) {
        Device d = new Device();
        d.id = next();
        d.did = did.trim();
        d.owner = key(a.account);
        d.alias = alias == null ? "" : alias;
        d.username = username == null || username.isEmpty() ? "admin" : username;
        d.pwd = pwd == null ? "" : pwd;
        d.dtype = dtype == null ? "" : dtype;
        d.encrypt = Long.toHexString(RANDOM.nextLong());
        d.sCode = digits(6);
        d.sort = devices.size();
        d.activated = System.currentTimeMillis();
        devices.put(key(did), d);
        return d;
    }

    /** Removes a device from its owner, with every share and transfer of it. */
    static void unbind(Device d) {
        devices.remove(key(d.did));
        shares.removeIf(s -> key(s.did).equals(key(d.did)));
    }

    static void addEvent(String did, String type, String channel, long time, String userName) {
        Event e = new Event();
        e.id = String.valueOf(next());
        e.did = did;
        e.type = type;
        e.channel = channel;
        e.time = time;
        e.userName = userName;
        events.add(e);
    }

    static Notice addNotice(String account, String did, String title, String content, String noticeType, Share share) {
        Notice n = new Notice();
        n.id = next();
        n.account = account;
        n.did = did;
        n.title = title;
        n.content = content;
        n.noticeType = noticeType;
        n.createTime = System.currentTimeMillis();
        n.share = share;
        Account a = accounts.get(account);
        if (a == null || a.noticeOn) {
            notices.add(n);
        }
        return n;
    }

    static void setFlag(Set<String> set, String did, boolean on) {
        if (on) {
            set.add(key(did));
        } else {
            set.remove(key(did));
        }
    }

    /** Deletes an account with its devices, its shares either way, its tokens and notices. */
    static void deleteAccount(Account a) {
        String k = key(a.account);
        for (Iterator<Device> it = devices.values().iterator(); it.hasNext(); ) {
            Device d = it.next();
            if (d.owner.equals(k)) {
                shares.removeIf(s -> key(s.did).equals(key(d.did)));
                it.remove();
            }
        }
        shares.removeIf(s -> s.visitor.equals(k) || s.host.equals(k));
        tokens.values().removeIf(k::equals);
        notices.removeIf(n -> n.account.equals(k));
        accounts.remove(k);
    }
}
