// Stand-in for the vendor's account/device server (ERP): device sharing, transfer, visitors and the notice box.
package com.velleno.standin.cloud;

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
import com.velleno.standin.cloud.CloudState.Device;
import com.velleno.standin.cloud.CloudState.Notice;
import com.velleno.standin.cloud.CloudState.Share;

import java.util.ArrayList;
import java.util.List;

/** Returns null for a path it does not serve. */
final class ShareApi {

    private static final int MAX_VISITORS = 16;

    private ShareApi() {
    }

    static Resp handle(Account me, Req r) {
        String mine = key(me.account);
        switch (r.key) {
            case "/safe/device-share-enter":
                return offer(me, r, "1", r.s("visitor", "account"));
            case "/safe/device-to-transfer":
                return offer(me, r, "2", r.s("visitor", "account"));
            case "/safe/device-share-link":
                return link(me, r);
            case "/safe/device-share-QRcode":
                return byInvite(me, r);
            case "/safe/device-confire-share": {
                int n = 0;
                for (Share s : sharesById(r.s("id", "ids"), mine)) {
                    if ("1".equals(s.dtype) && s.status == 0) {
                        s.status = 1;
                        n++;
                    }
                }
                return n > 0 ? ok(null) : err(2211, "nothing to confirm");
            }
            case "/safe/device-confire-transfer":
                return confirmTransfer(me, r);
            case "/safe/device-info-cancel": {
                List<Share> refused = sharesById(r.s("id", "ids"), mine);
                for (Share s : refused) {
                    s.status = 2;
                }
                return refused.isEmpty() ? err(2211, "nothing to refuse") : ok(null);
            }
            case "/safe/get-share-list": {
                Device d = owned(me, r.s("did"));
                if (d == null) {
                    return err(2203, "not the device's owner");
                }
                JsonArray list = new JsonArray();
                for (Share s : CloudState.shares) {
                    if (key(s.did).equals(key(d.did)) && "1".equals(s.dtype) && s.status == 1) {
                        Account v = CloudState.accounts.get(s.visitor);
                        list.add(obj("id", String.valueOf(s.id), "sn", "", "account", v == null ? s.visitor : v.account,
                                "username", d.username, "pwd", "", "did", d.did, "alias", d.alias, "dtype", d.dtype,
                                "create_time", String.valueOf(s.createTime), "update_time", String.valueOf(s.createTime),
                                "expire_time", s.expireTime > 0 ? String.valueOf(s.expireTime) : "",
                                "attr2", s.perms, "remark", s.remark));
                    }
                }
                return ok(obj("entries", list));
            }
            case "/safe/get-share-info": {
                JsonArray list = new JsonArray();
                for (Share s : CloudState.shares) {
                    if (s.visitor.equals(mine) && s.status == 0) {
                        list.add(shareJson(s));
                    }
                }
                return ok(list);
            }
            case "/safe/device-share-modify":
            case "/safe/visitor-time-modify":
            case "/safe/device-share-delete": {
                Device d = owned(me, r.s("did"));
                List<Share> hit = new ArrayList<>();
                for (Share s : CloudState.shares) {
                    boolean mineToGive = d != null ? key(s.did).equals(key(d.did)) : s.host.equals(mine);
                    boolean named = String.valueOf(s.id).equals(r.s("id")) || s.visitor.equals(key(r.s("visitor", "account")));
                    if (mineToGive && named && "1".equals(s.dtype)) {
                        hit.add(s);
                    }
                }
                if (hit.isEmpty()) {
                    return err(2104, "no such visitor");
                }
                for (Share s : hit) {
                    if (r.key.endsWith("delete")) {
                        CloudState.shares.remove(s);
                    } else if (r.key.contains("time")) {
                        s.expireTime = r.l("expireTime", r.l("endTime", s.expireTime));
                    } else {
                        s.perms = r.s("share", "perms").isEmpty() ? s.perms : r.s("share", "perms");
                        s.remark = r.p.containsKey("remark") ? r.p.get("remark") : s.remark;
                    }
                }
                return ok(null);
            }
            default:
                break;
        }
        return notices(me, r);
    }

    /** A share (dtype "1") or transfer ("2") offer, waiting in the visitor's notice box. */
    private static Resp offer(Account me, Req r, String dtype, String visitorName) {
        Device d = owned(me, r.s("did"));
        if (d == null) {
            return err(2203, "not the device's owner");
        }
        Account visitor = CloudState.accounts.get(key(visitorName));
        if (visitor == null) {
            return err(2104, "no such visitor");
        }
        if (visitor == me) {
            return "1".equals(dtype) ? err(2207, "sharing to oneself") : err(2204, "transfer to oneself");
        }
        int count = 0;
        for (Share s : CloudState.shares) {
            if (key(s.did).equals(key(d.did)) && "1".equals(s.dtype) && s.status != 2) {
                count++;
            }
        }
        if ("1".equals(dtype) && count >= MAX_VISITORS) {
            return err(2208, "at most 16 visitors");
        }
        Share s = newShare(d, me, visitor, dtype, r.s("share", "perms").isEmpty() ? "1" : r.s("share", "perms"));
        s.remark = r.s("remark");
        s.deleteVisitors = "true".equalsIgnoreCase(r.s("deleteVisitor")) || "1".equals(r.s("deleteVisitor"));
        s.expireTime = r.l("expireTime", 0);
        String alias = d.alias.isEmpty() ? d.did : d.alias;
        ErpApi.noticeOf(s, "1".equals(dtype) ? "Device share" : "Device transfer",
                me.account + ("1".equals(dtype) ? " shares " : " transfers ") + alias + " with you");
        return ok(null);
    }

    private static Resp link(Account me, Req r) {
        Device d = owned(me, r.s("did"));
        if (d == null) {
            return err(2203, "not the device's owner");
        }
        String invite = CloudState.digits(8);
        String perms = r.s("share").isEmpty() ? "1" : r.s("share");
        CloudState.invites.put(invite, new String[]{d.did, key(me.account), perms});
        return ok(CloudStandIn.baseUrl() + "/share/qrcode?account=" + me.account + "&InviteCode=" + invite
                + "&did=" + d.did + "&appName=" + r.s("appName", "type") + "&appKind=1&share=" + perms);
    }

    /** Accepting a share link or QR code: the caller becomes a visitor at once. */
    private static Resp byInvite(Account me, Req r) {
        String[] inv = CloudState.invites.get(r.s("inviteCode", "InviteCode"));
        if (inv == null || !key(inv[0]).equals(key(r.s("did")))
                || (!r.s("account").isEmpty() && !inv[1].equals(key(r.s("account"))))) {
            return err(2018, "share code not valid");
        }
        Device d = CloudState.devices.get(key(inv[0]));
        if (d == null) {
            return err(2201, "no device");
        }
        if (d.owner.equals(key(me.account))) {
            return err(2207, "sharing to oneself");
        }
        for (Share s : CloudState.shares) {
            if (key(s.did).equals(key(d.did)) && s.visitor.equals(key(me.account)) && "1".equals(s.dtype) && s.status == 1) {
                return ok(null);
            }
        }
        Share s = newShare(d, CloudState.accounts.get(inv[1]), me, "1", r.s("share").isEmpty() ? inv[2] : r.s("share"));
        s.status = 1;
        return ok(null);
    }

    private static Resp confirmTransfer(Account me, Req r) {
        String mine = key(me.account);
        for (Share s : new ArrayList<>(CloudState.shares)) {
            if (s.visitor.equals(mine) && "2".equals(s.dtype) && s.status == 0 && key(s.did).equals(key(r.s("did")))) {
                Device d = CloudState.devices.get(key(s.did));
                if (d == null || !d.owner.equals(s.host)) {
                    return err(2206, "the transfer is no longer valid");
                }
                d.owner = mine;
                s.status = 1;
                CloudState.shares.removeIf(o -> key(o.did).equals(key(d.did)) && "1".equals(o.dtype)
                        && (s.deleteVisitors || o.visitor.equals(mine)));
                return ok(null);
            }
        }
        return err(2211, "nothing to confirm");
    }

    private static Resp notices(Account me, Req r) {
        String mine = key(me.account);
        switch (r.key) {
            case "/cloud/get-notice-info": {
                int page = (int) Math.max(1, r.l("page", 1));
                int size = (int) Math.max(1, r.l("size", 20));
                int type = (int) r.l("type", 0);
                List<Notice> mineList = new ArrayList<>();
                for (int i = CloudState.notices.size() - 1; i >= 0; i--) {
                    Notice n = CloudState.notices.get(i);
                    if (n.account.equals(mine) && (type == 0 || n.type == type)) {
                        mineList.add(n);
                    }
                }
                JsonArray list = new JsonArray();
                for (int i = (page - 1) * size; i < Math.min(mineList.size(), page * size); i++) {
                    list.add(noticeJson(mineList.get(i), me));
                }
                int pages = (mineList.size() + size - 1) / size;
                return ok(obj("total", mineList.size(), "list", list, "pageNum", page, "pageSize", size,
                        "pages", pages, "hasNextPage", page < pages));
            }
            case "/cloud/read-notice":
            case "/cloud/delete-notice": {
                List<String> ids = split(r.s("ids", "id"));
                for (Notice n : new ArrayList<>(CloudState.notices)) {
                    if (n.account.equals(mine) && ids.contains(String.valueOf(n.id))) {
                        if (r.key.endsWith("read-notice")) {
                            n.type = 2;
                        } else {
                            CloudState.notices.remove(n);
                        }
                    }
                }
                return ok(null);
            }
            case "/cloud/read-all-notice":
                for (Notice n : CloudState.notices) {
                    if (n.account.equals(mine)) {
                        n.type = 2;
                    }
                }
                return ok(null);
            case "/cloud/get-notice-switch":
                return ok(obj("enable", String.valueOf(me.noticeOn)));
            case "/cloud/set-notice-switch":
                me.noticeOn = "true".equalsIgnoreCase(r.s("enable"));
                return ok(null);
            default:
                return null;
        }
    }

    private static JsonObject noticeJson(Notice n, Account me) {
        Device d = CloudState.devices.get(key(n.did));
        JsonObject custom = n.share == null ? new JsonObject() : obj("shareInfo", shareJson(n.share));
        return obj("id", String.valueOf(n.id), "userId", String.valueOf(me.userId), "sn", "", "account", me.account,
                "country", me.country, "did", n.did, "deviceSn", "", "deviceName", d == null ? "" : d.alias,
                "title", n.title, "content", n.content, "customInfo", custom, "type", n.type,
                "createTime", CloudState.time(n.createTime), "updateTime", CloudState.time(n.createTime),
                "noticeType", n.noticeType);
    }

    /** A share as ShareInfo reads it (times in milliseconds as text; "" for no end). */
    private static JsonObject shareJson(Share s) {
        Device d = CloudState.devices.get(key(s.did));
        Account host = CloudState.accounts.get(s.host);
        Account visitor = CloudState.accounts.get(s.visitor);
        return obj("id", String.valueOf(s.id), "sn", "", "host", host == null ? s.host : host.account, "did", s.did,
                "visitor", visitor == null ? s.visitor : visitor.account, "alias", d == null ? "" : d.alias,
                "dtype", s.dtype, "type", s.dtype, "share", s.perms, "status", s.status,
                "createTime", String.valueOf(s.createTime), "create_time", String.valueOf(s.createTime),
                "expireTime", s.expireTime > 0 ? String.valueOf(s.expireTime) : "",
                "expire_time", s.expireTime > 0 ? String.valueOf(s.expireTime) : "");
    }

    private static Share newShare(Device d, Account host, Account visitor, String dtype, String perms) {
        Share s = new Share();
        s.id = CloudState.next();
        s.did = d.did;
        s.host = key(host.account);
        s.visitor = key(visitor.account);
        s.dtype = dtype;
        s.perms = perms;
        s.createTime = System.currentTimeMillis();
        CloudState.shares.add(s);
        return s;
    }

    private static Device owned(Account me, String did) {
        Device d = CloudState.devices.get(key(did));
        return d != null && d.owner.equals(key(me.account)) ? d : null;
    }

    private static List<Share> sharesById(String ids, String visitor) {
        List<String> wanted = split(ids);
        List<Share> out = new ArrayList<>();
        for (Share s : CloudState.shares) {
            if (s.visitor.equals(visitor) && wanted.contains(String.valueOf(s.id))) {
                out.add(s);
            }
        }
        return out;
    }
}
