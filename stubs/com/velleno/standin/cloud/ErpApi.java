// Stand-in for the vendor's account/device server (ERP): accounts, codes, devices, shares, transfers, notices, countries and the bootstrap config.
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
import com.velleno.standin.cloud.CloudState.Device;
import com.velleno.standin.cloud.CloudState.Notice;
import com.velleno.standin.cloud.CloudState.Share;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Paths as HttpConst names them (after ERP_ROOT + index + prefix). Codes follow the app's
 * HttpError table: 2001 parameter, 2004 SMS code, 2007 e-mail form, 2008 phone form, 2009
 * passwords differ, 2011 wrong password, 2022 picture code, 2025 e-mail code, 2102 no such user,
 * 2103 already registered, 2104 no such visitor, 2201 no device, 2202 already added, 2203 not the
 * device's owner, 2204/2207 to oneself, 2211 nothing to confirm, 2305 check failed; -2 (the
 * app's HTTP_TOKEN_ERROR) for a missing or stale token, on which HttpToken logs in again.
 */
final class ErpApi {

    /** Country rows: code, name, area code, SMS (phone) registration. Every country is on the world API (area 1). */
    private static final String[][] COUNTRIES = {
            {"CN", "China", "86", "1", "^861[3456789]\\d{9}$"},
            {"US", "United States", "1", "0", ""},
            {"GB", "United Kingdom", "44", "0", ""},
            {"DE", "Germany", "49", "0", ""},
            {"FR", "France", "33", "0", ""},
            {"SG", "Singapore", "65", "0", ""},
            {"JP", "Japan", "81", "0", ""},
            {"AU", "Australia", "61", "0", ""},
    };

    private ErpApi() {
    }

    static Resp handle(Req r) {
        String k = r.key;
        switch (k) {
            case "/countries":
                return ok(countries());
            case "/get-area-code": {
                // RegisterChooseAreaActivity reads [{"CN":"China&areaCode+86"}, ...]
                JsonArray list = new JsonArray();
                for (String[] c : COUNTRIES) {
                    list.add(obj(c[0], c[1] + "&areaCode+" + c[2]));
                }
                return ok(list);
            }
            case "/area-server":
                return ok(obj("serverType", "CN".equalsIgnoreCase(r.s("countryCode")) ? 3 : 4));
            case "/safe/config":
                return ok(config(CloudStandIn.baseUrl()));
            case "/send-sms":
                return sendCode(r, true);
            case "/send-email":
                return sendCode(r, false);
            case "/get-image-code":
                return imageCode(r);
            case "/user-enroll":
            case "/user-enroll-email":
                return enroll(r, k.endsWith("email"));
            case "/user-login":
                return login(r, false);
            case "/user-login-phone":
                return login(r, true);
            case "/user-login-third":
            case "/user-enroll-third":
                return err(2102, "third-party sign-in is not available");
            case "/user-forget-phone-password":
            case "/user-forget-email-password":
                return forget(r, k.contains("email"));
            case "/refresh-token": {
                Account a = CloudState.byToken(r.token.isEmpty() ? r.s("token", "refreshToken") : r.token);
                return a == null ? err(-2, "token expired") : ok(obj("token", CloudState.newToken(a)));
            }
            case "/device-push-url":
                return ok(null);
            case "/get-new-version": {
                // 2012: the app is already the newest (the app's HttpError table)
                String v = CloudState.newestAppVersion;
                return v == null || compareVersions(v, r.s("appVersion")) <= 0 ? err(2012, "already the newest version")
                        : ok(obj("appVersion", v, "cn", "", "tw", "", "en", "", "download1", ""));
            }
            default:
                break;
        }
        if (k.startsWith("/user-info")) {
            return ok(obj("isExist", CloudState.accounts.containsKey(key(r.s("account", "username")))));
        }
        if (k.startsWith("/get-third-party-user")) {
            return err(2102, "third-party sign-in is not available");
        }
        Account me = CloudState.byToken(r.token);
        if (me == null) {
            return (k.startsWith("/safe/") || k.startsWith("/cloud/")) ? err(-2, "token invalid") : CloudStandIn.unknown(r);
        }
        if (k.startsWith("/safe/get-device-list")) {
            return ok(obj("entries", deviceList(me)));
        }
        if (k.startsWith("/safe/user-register-status")) {
            return ok(obj("entries", arr(List.of(obj("serverType", "CN".equals(me.country) ? 3 : 4,
                    "serverArea", me.country, "registerStatus", 1)))));
        }
        if (k.startsWith("/safe/set-country")) {
            me.country = r.s("countryCode", "country").isEmpty() ? me.country : r.s("countryCode", "country");
            return ok(null);
        }
        switch (k) {
            case "/safe/logout":
                CloudState.tokens.remove(r.token);
                return ok(null);
            case "/safe/delete-user":
                CloudState.deleteAccount(me);
                return ok(null);
            case "/safe/user-modify-password":
                return modifyPassword(me, r);
            case "/safe/add-device":
            case "/safe/device-bind":
            case "/safe/add-to-host":
            case "/safe/encrypt-to-host":
            case "/safe/device-to-host":
            case "/safe/device-reset":
                return bind(me, r, k);
            case "/safe/modify-device":
                return modify(me, r);
            case "/safe/device-delete":
                return delete(me, r);
            case "/safe/device-unbind":
            case "/safe/device-host-unbind":
            case "/safe/device-self-unbind":
                return unbind(me, r, k);
            case "/safe/device-sort": {
                List<String> order = split(r.s("dids", "didList", "sort", "sortList", "did"));
                for (int i = 0; i < order.size(); i++) {
                    Device d = CloudState.devices.get(key(order.get(i)));
                    if (d != null && d.owner.equals(key(me.account))) {
                        d.sort = i;
                    }
                }
                return ok(null);
            }
            case "/safe/device-attribute-add":
            case "/safe/device-attribute-modify":
            case "/safe/device-attribute-delete":
                return attribute(me, r, k.endsWith("delete"));
            case "/safe/get-device-host-status": {
                Device d = CloudState.devices.get(key(r.s("did")));
                return ok(obj("status", d == null ? "3" : d.owner.equals(key(me.account)) ? "1" : "2"));
            }
            case "/safe/get-host":
            case "/safe/get-device-host": {
                Device d = CloudState.devices.get(key(r.s("did")));
                return ok(d == null ? null : obj("account", CloudState.accounts.get(d.owner).account));
            }
            case "/safe/device-encrypt": {
                Device d = CloudState.devices.get(key(r.s("did")));
                return d == null ? err(2201, "no device") : ok(obj("newEncrypt", d.encrypt, "oldEncrypt", d.encrypt));
            }
            case "/safe/add-subscription":
            case "/safe/cancel-subscription":
            case "/safe/segment-push-url":
            case "/cloud/updateSubscription":
            case "/cloud/postAliasJson":
                return ok(null);
            case "/safe/upgrade-notify":
                return ok(obj("fwupgrade", new JsonArray()));   // the stand-in holds no firmware
            case "/cloud/user/banner-list":
            case "/user/banner-list":
                return ok(new JsonArray());
            default:
                break;
        }
        Resp shareResp = ShareApi.handle(me, r);
        return shareResp != null ? shareResp : CloudStandIn.unknown(r);
    }

    // ---- accounts ----

    private static Resp sendCode(Req r, boolean sms) {
        String target = sms ? r.s("phone", "mobile", "phoneNumber", "account", "username")
                : r.s("email", "account", "username");
        if (target.isEmpty()) {
            return err(2001, "no phone number or e-mail");
        }
        if (sms && !target.matches("\\+?\\d{5,20}")) {
            return err(2008, "phone number form");
        }
        if (!sms && !target.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return err(2007, "e-mail form");
        }
        String uuid = r.s("uuid");
        String asked = CloudState.imageCodes.get(uuid);
        if (asked != null) {
            CloudState.imageCodes.remove(uuid);
            if (!asked.equalsIgnoreCase(r.s("imgCode", "imageCode", "picCode", "captcha", "code"))) {
                return err(2022, "picture code wrong");
            }
        }
        String code = CloudState.digits(6);
        CloudState.codes.put(key(target), code);
        System.out.println("cloud stand-in: verification code for " + target + " is " + code);
        return ok(null);
    }

    /** True (and the code used up) when code is the one last issued to target. */
    private static boolean takeCode(String target, String code) {
        String issued = CloudState.codes.get(key(target));
        if (issued == null || !issued.equals(code)) {
            return false;
        }
        CloudState.codes.remove(key(target));
        return true;
    }

    private static String codeParam(Req r) {
        return r.s("code", "verifyCode", "phoneCode", "emailCode", "smsCode", "verificationCode");
    }

    private static Resp enroll(Req r, boolean email) {
        String account = email ? r.s("email", "account", "username") : r.s("phone", "mobile", "account", "username");
        String pwd = r.s("pwd", "password");
        if (account.isEmpty() || pwd.isEmpty()) {
            return err(2001, "account and password needed");
        }
        if (CloudState.accounts.containsKey(key(account))) {
            return err(2103, "already registered");
        }
        if (!takeCode(account, codeParam(r))) {
            return email ? err(2025, "e-mail code wrong") : err(2004, "SMS code wrong");
        }
        Account a = CloudState.newAccount(account, pwd, r.s("country", "countryCode"));
        return ok(loginData(a, CloudState.newToken(a)));
    }

    private static Resp login(Req r, boolean byCode) {
        Account a = CloudState.accounts.get(key(r.s("account", "username", "phone", "email")));
        if (a == null) {
            return err(2102, "no such user");
        }
        if (byCode ? !takeCode(a.account, r.s("phoneCode", "code")) : !a.pwd.equals(r.s("pwd", "password"))) {
            return byCode ? err(2004, "SMS code wrong") : err(2011, "wrong account or password");
        }
        return ok(loginData(a, CloudState.newToken(a)));
    }

    /** The login reply the app's login controllers read (token, userId, account, country, dealerId, createTime). */
    static JsonObject loginData(Account a, String token) {
        return obj("token", token, "userId", a.userId, "account", a.account, "country", a.country,
                "dealerId", 1, "createTime", a.createTime, "storeKey", "");
    }

    private static Resp forget(Req r, boolean email) {
        Account a = CloudState.accounts.get(key(r.s("account", "username", "phone", "email")));
        String pwd = r.s("pwd", "password", "npwd", "newPwd");
        if (a == null) {
            return err(2102, "no such user");
        }
        if (pwd.isEmpty()) {
            return err(2001, "new password needed");
        }
        if (!takeCode(a.account, codeParam(r))) {
            return email ? err(2025, "e-mail code wrong") : err(2004, "SMS code wrong");
        }
        a.pwd = pwd;
        return ok(null);
    }

    private static Resp modifyPassword(Account me, Req r) {
        String npwd = r.s("npwd", "newPwd");
        if (!me.pwd.equals(r.s("pwd", "password"))) {
            return err(2011, "wrong password");
        }
        if (npwd.isEmpty()) {
            return err(2001, "new password needed");
        }
        if (!r.s("confirepwd").isEmpty() && !r.s("confirepwd").equals(npwd)) {
            return err(2009, "passwords differ");
        }
        me.pwd = npwd;
        return ok(null);
    }

    /** A picture code as a data URI (PNG of its four digits); the answer is kept under the uuid. */
    private static Resp imageCode(Req r) {
        String code = CloudState.digits(4);
        CloudState.imageCodes.put(r.s("uuid"), code);
        return ok("data:image/png;base64," + png(code));
    }

    private static String png(String digits) {
        // 3x5 pixel digits, one bit per pixel, rows top to bottom
        int[] font = {075557, 022222, 071747, 071717, 055711, 074717, 074757, 071111, 075757, 075717};
        int scale = 4;
        BufferedImage img = new BufferedImage((digits.length() * 4 + 1) * scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, 0xFFFFFF);
            }
        }
        for (int i = 0; i < digits.length(); i++) {
            int glyph = font[digits.charAt(i) - '0'];
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if ((glyph >> ((4 - row) * 3 + (2 - col)) & 1) != 0) {
                        for (int dy = 0; dy < scale; dy++) {
                            for (int dx = 0; dx < scale; dx++) {
                                img.setRGB(((i * 4 + 1 + col) * scale) + dx, ((row + 1) * scale) + dy, 0x202020);
                            }
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            return "";
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    // ---- devices ----

    /** The account's device list: its own devices (attr3 "0") then those shared to it (attr3 = share id, attr2 = rights). */
    static JsonArray deviceList(Account me) {
        String k = key(me.account);
        List<Device> own = new ArrayList<>();
        for (Device d : CloudState.devices.values()) {
            if (d.owner.equals(k)) {
                own.add(d);
            }
        }
        own.sort((a, b) -> Integer.compare(a.sort, b.sort));
        JsonArray list = new JsonArray();
        for (Device d : own) {
            int visitors = 0;
            for (Share s : CloudState.shares) {
                if (key(s.did).equals(key(d.did)) && "1".equals(s.dtype) && s.status == 1) {
                    visitors++;
                }
            }
            list.add(entry(d, d.id, "0", "", visitors));
        }
        for (Share s : CloudState.shares) {
            Device d = CloudState.devices.get(key(s.did));
            if (d != null && s.visitor.equals(k) && "1".equals(s.dtype) && s.status == 1) {
                list.add(entry(d, s.id, String.valueOf(s.id), s.perms, 0));
            }
        }
        return list;
    }

    private static JsonObject entry(Device d, long id, String attr3, String attr2, int visitors) {
        Account host = CloudState.accounts.get(d.owner);
        return obj("id", id, "did", d.did, "alias", d.alias, "username", d.username, "pwd", d.pwd,
                "dtype", d.dtype, "encrypt", d.encrypt, "attr2", attr2, "attr3", attr3,
                "attr5", d.attr5.size() == 0 ? "" : d.attr5.toString(), "host", host == null ? "" : host.account,
                "hostUserId", host == null ? "" : String.valueOf(host.userId), "remark", d.remark,
                "countryCode", host == null ? "" : host.country, "dealerId", 1, "deviceActivateTime", d.activated,
                "shareNumber", String.valueOf(visitors), "passwordHint", false, "deviceId", ServiceApi.obsId(d.did));
    }

    private static Resp bind(Account me, Req r, String k) {
        String did = r.s("did");
        if (did.isEmpty()) {
            return err(2001, "did needed");
        }
        Device d = CloudState.devices.get(key(did));
        if (d != null && !d.owner.equals(key(me.account))) {
            // the super code printed on the device lets its holder take it over
            if (!"/safe/device-reset".equals(k) || !d.sCode.equals(r.s("sCode"))) {
                return "/safe/device-reset".equals(k) ? err(2305, "check failed") : err(2203, "the device has another owner");
            }
            CloudState.unbind(d);
            d = null;
        }
        if (d != null && "/safe/add-device".equals(k)) {
            return err(2202, "device already added");
        }
        if (d == null) {
            d = CloudState.bind(me, did, r.s("alias"), r.s("username"), r.s(""), r.s("dtype"));
        }
        if (!r.s("encrypt").isEmpty()) {
            d.encrypt = r.s("encrypt");
        }
        return "/safe/add-device".equals(k) ? ok(d.id) : ok(obj("", d.id, "sCode", d.sCode, "encrypt", d.encrypt, "attr1", d.encrypt));
    }

    private static Resp modify(Account me, Req r) {
        Device d = CloudState.devices.get(key(r.s("did")));
        if (d == null) {
            return err(2201, "no device");
        }
        if (!d.owner.equals(key(me.account))) {
            return err(2203, "only the owner changes a device");
        }
        if (r.p.containsKey("alias")) {
            d.alias = r.p.get("alias");
        }
        if (!r.s("username").isEmpty()) {
            d.username = r.s("username");
        }
        if (r.p.containsKey("")) {
            d.pwd = r.p.get("");
        }
        if (r.p.containsKey("remark")) {
            d.remark = r.p.get("remark");
        }
        return ok(null);
    }

    private static Resp delete(Account me, Req r) {
        long id = r.l("id", -1);
        String k = key(me.account);
        for (Device d : new ArrayList<>(CloudState.devices.values())) {
            if (d.id == id || key(d.did).equals(key(r.s("did")))) {
                if (d.owner.equals(k)) {
                    CloudState.unbind(d);
                    return ok(null);
                }
            }
        }
        if (CloudState.shares.removeIf(s -> s.visitor.equals(k) && (s.id == id || key(s.did).equals(key(r.s("did")))))) {
            return ok(null);
        }
        return err(2201, "no device");
    }

    /**
     * The owner unbinds; device-unbind and device-self-unbind also take the device's super code
     * (sCode) or a verification code issued to the caller as proof. A visitor leaves the share.
     */
    private static Resp unbind(Account me, Req r, String k) {
        Device d = CloudState.devices.get(key(r.s("did")));
        String mine = key(me.account);
        if (d == null) {
            return err(2201, "no device");
        }
        boolean proof = !k.endsWith("host-unbind")
                && (d.sCode.equals(r.s("sCode")) || takeCode(me.account, r.s("code")));
        if (d.owner.equals(mine) || proof) {
            CloudState.unbind(d);
            return ok(null);
        }
        boolean left = CloudState.shares.removeIf(s -> s.visitor.equals(mine) && key(s.did).equals(key(d.did)));
        return left ? ok(null) : err(2305, "check failed");
    }

    private static Resp attribute(Account me, Req r, boolean remove) {
        Device d = CloudState.devices.get(key(r.s("did")));
        if (d == null) {
            return err(2201, "no device");
        }
        String attr = r.s("attr", "key", "name");
        if (attr.isEmpty()) {
            return err(2001, "attr needed");
        }
        if (remove) {
            d.attr5.remove(attr);
        } else {
            d.attr5.addProperty(attr, r.s("value"));
        }
        return ok(null);
    }

    // ---- countries and config ----

    static JsonObject countries() {
        JsonArray list = new JsonArray();
        for (int i = 0; i < COUNTRIES.length; i++) {
            String[] c = COUNTRIES[i];
            list.add(obj("id", "CN".equals(c[0]) ? 49 : i + 1, "countryCode", c[0], "countryName", c[1],
                    "areaCode", c[2], "area", 1, "sms", "1".equals(c[3]), "phoneRegular", c[4], "appointVersion", ""));
        }
        return obj("0", list);
    }

    /** The bootstrap config (SAFE_CONFIG_INFO, OrientFlowInfo): every cloud, message, mall and H5 base is this server. */
    static JsonObject config(String base) {
        JsonArray list = new JsonArray();
        for (String[] c : COUNTRIES) {
            list.add(obj("countryCode", c[0], "countryName", c[1], "saleUrl", base, "saleUrlV2", base,
                    "storeUrl", base, "storeMainUrl", base, "messageUrl", base, "messageSaleUrl", base,
                    "maintenanceUrl", base, "p6siot", base + "/h5/p6siot", "aiStoreUrl", base,
                    "aiStoreH5Url", base + "/h5/mall", "storeH5UrlNew", base + "/h5/store",
                    "messageH5Url", base + "/h5/message", "messageH5UrlV2", base + "/h5/message",
                    "messageAi", 0, "messageAiStatus", 0, "helpH5", base + "/h5/help", "pictureVerifyH5", base + "/h5/verify"));
        }
        return obj("countryList", list, "xrsWakeupServer", new JsonArray(), "helpH5", base + "/h5/help",
                "pictureVerifyH5", base + "/h5/verify", "maintenanceUrl", base, "p6siot", base + "/h5/p6siot",
                "shouldCheckCountry", "0", "saleUrl", base, "storeUrl", base, "messageUrl", base,
                "obsPlayBackPrefix", base + "/obs", "obsConfPrefix", base + "/obs",
                "orientFlowList", new JsonArray(), "lowPowerFlowList", new JsonArray(),
                "lowPowerFlowListAll", new JsonArray(), "cctv4gType", new JsonArray(),
                "cctv4gForPlayControl", new JsonArray(), "4GwhUrl", base,
                // the Europe/America form (get-store-api-url) reads these
                "storeDomainUrl", base, "messageSaleUrl", base, "aiStoreUrl", base,
                "aiStoreH5Url", base + "/h5/mall", "messageAiStatus", 0, "messageH5Url", base + "/h5/message");
    }

    static void noticeOf(Share s, String title, String content) {
        Device d = CloudState.devices.get(key(s.did));
        Notice n = CloudState.addNotice(s.visitor, s.did, title, content, "1".equals(s.dtype) ? "share" : "transfer", s);
        n.did = d == null ? s.did : d.did;
    }

    /** Compares dotted version names part by part as numbers ("1.10" > "1.9"); a missing or non-numeric part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(part(x, i), part(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
