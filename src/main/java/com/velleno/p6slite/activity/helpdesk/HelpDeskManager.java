/*
 * Opens a web help-desk chat for the user's country route. For "LY" routes it hands off to
 * HelpDeskUtils; for "UDeskGlobal" routes it fetches encrypted dealer credentials over HTTP,
 * builds a chat URL and starts UDeskGlobalHelpDeskActivity carrying a Session id. The static
 * fields owner, pending, generation and active track one in-flight request and one live session.
 * open sets them, and the callback, fail, failSilently and cancelPending clear them. Each request
 * captures the generation, identity, server key, language and route, and its response is dropped
 * if any of these has changed; checkAddressAvailable reuses the same request and parsing only to
 * report readiness.
 */
package com.velleno.p6slite.activity.helpdesk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.DESUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.UserUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class HelpDeskManager {

    /**
     * Sent as "sn" on every credential request and also the source of the decryption key, so it
     * must be at least 16 characters or decryptCredentialData refuses to run.
     */
    private static final String CHANNEL_CODE = "YOUR_DEALER_SN_PLACEHOLDER";
    /**
     * Fixed values that resolveH5Did sends to the H5 page in place of a real device id.
     */
    private static final String H5_DID_NOT_LOGGED_IN = "not logged in";
    private static final String H5_DID_NO_DEVICE = "no device";
    private static final String H5_DID_OTHER_QUESTION = "other question";

    /**
     * Activity showing the loading dialog for the in-flight request; cancelPending acts only when
     * called with this same activity.
     */
    private static BaseActivity owner;
    /**
     * True from the moment the dialog is shown until success, failure or cancel; while true, a
     * second open is refused.
     */
    private static boolean pending;
    /**
     * Incremented by each open and each cancelPending; a callback whose captured requestId no
     * longer equals it is stale.
     */
    private static long generation;
    /**
     * The one launched session, looked up by id through getSession and cleared by closeSession.
     */
    private static Session active;

    private HelpDeskManager() {
    }

    /**
     * Runs the same checks as open but sends no request, so a caller can decide whether to offer
     * the entry point.
     */
    public static boolean canOpen(BaseActivity activity, String countryCode) {
        return getRouteForOpen(activity, HelpDeskConfigManager.resolveCountry(activity, countryCode)) != null;
    }

    private static HelpDeskServerBean.DataBean getRouteForOpen(BaseActivity activity, String country) {
        // Refuses when the activity is not resumed, a request is in flight, or a session is still
        // active.
        if (!isResumed(activity) || pending || active != null) return null;
        // Also refuses while any WebHelpDeskActivity that is not finishing exists, so two
        // help-desk screens never open at once.
        for (Activity existing : ActivityCollector.activities) {
            if (existing instanceof WebHelpDeskActivity && !existing.isFinishing()) return null;
        }
        HelpDeskConfigManager configManager = HelpDeskConfigManager.getInstance();
        HelpDeskServerBean.DataBean route = configManager.getConfig(country);
        if (route == null || !configManager.isHelpDeskAvailable(activity)) {
            LogUtils.e("HelpDesk", "open rejected: route unavailable");
            return null;
        }
        // Only these two server types are accepted, compared case-insensitively.
        if (!"LY".equalsIgnoreCase(route.serverType) && !"UDeskGlobal".equalsIgnoreCase(route.serverType)) {
            LogUtils.e("HelpDesk", "open rejected: unsupported server type");
            return null;
        }
        return route;
    }

    public static void open(BaseActivity activity, String countryCode, String did) {
        String country = HelpDeskConfigManager.resolveCountry(activity, countryCode);
        HelpDeskServerBean.DataBean route = getRouteForOpen(activity, country);
        if (route == null) return;
        // LY routes skip the credential request; device info is looked up only when did is
        // non-empty.
        if ("LY".equalsIgnoreCase(route.serverType)) {
            DeviceInfo deviceInfo = TextUtils.isEmpty(did) ? null : FList.getInstance().getDeviceInfoById(did);
            HelpDeskUtils.getInstance().getHelpDeskToken(activity, deviceInfo);
            return;
        }
        // The primary URL must be a web URL, while every parsed host becomes the session's host
        // white list.
        String serverUrl = UDeskConfig.primaryServerUrl(route.serverUrl);
        List<String> chatWhiteList = UDeskConfig.parseServerHosts(route.serverUrl);
        if (!UDeskConfig.isWebUrl(serverUrl)) {
            LogUtils.e("HelpDesk", "open rejected: invalid server url");
            activity.showToast(R.string.hieasy_live_chat_tips);
            return;
        }
        // Captured now so current() can compare them with the values at response time.
        String identity = identityKey();
        String server = HelpDeskConfigManager.serverKey();
        String language = HelpDeskLanguage.current();
        String account = loggedAccount();
        String h5Did = resolveH5Did(account, did);
        // Pre-increment, so this request's id equals the new generation; any later open or
        // cancelPending makes it stale.
        long requestId = ++generation;
        Map<String, Object> params = new HashMap<>();
        params.put("sn", CHANNEL_CODE);
        params.put("app", "HiEasy");
        params.put("platform", "Android");
        // did and account are added only when non-empty, whereas checkAddressAvailableAfterLogout
        // sends did as an empty string.
        if (!TextUtils.isEmpty(did)) params.put("did", did);
        if (!TextUtils.isEmpty(account)) params.put("account", account);
        // owner is set before the dialog and pending flag, so a cancelPending from this activity
        // can undo all of them.
        owner = activity;
        activity.showCommonDialog();
        pending = true;
        try {
            EasyHttp.getInstance().getWithRawCallback(HttpConst.getUrl("/cloud/getDealerAkSk-open"), params, new EasyCallBack() {
                // The response is only used if nothing relevant changed since the request was sent.
                private boolean current() {
                    // For example, if the user logs out while waiting, identityKey() changes and
                    // the response is ignored. The route is compared by reference, so a reloaded
                    // config object counts as a change even when its content is the same.
                    return requestId == generation && owner == activity && isResumed(activity)
                            && identity.equals(identityKey())
                            && server.equals(HelpDeskConfigManager.serverKey())
                            && language.equals(HelpDeskLanguage.current())
                            && route == HelpDeskConfigManager.getInstance().getConfig(country);
                }

                @Override
                public void onSuccess(String body) {
                    // A stale response resets state only when it is still the newest request; an
                    // older response must not clear state owned by a newer one.
                    if (!current()) { if (requestId == generation) cancelPending(activity); return; }
                    try {
                        UDeskConfig config = parseCredential(body);
                        // webToken throws when neither a user id nor a device id is available,
                        // which the catch below turns into a failure.
                        String sessionToken = webToken(account);
                        String url = config.buildUrl(serverUrl, sessionToken, account, h5Did, language);
                        Session session = new Session(url, config.chatHost(), chatWhiteList, route.titleConf, identity, server);
                        // active is set before starting the screen so it can fetch the session
                        // with getSession(session.id).
                        active = session;
                        pending = false;
                        owner = null;
                        activity.dismissCommonDialog();
                        activity.startActivity(new Intent(activity, UDeskGlobalHelpDeskActivity.class)
                                .putExtra("udeskSession", session.id));
                    } catch (RuntimeException e) {
                        LogUtils.e("HelpDesk", "credential processing failed: " + safeFailure(e));
                        active = null;
                        // Business code 401 inside the body takes the same path as an HTTP 401 in
                        // onFail.
                        if (isUnauthorized(e)) failSilently(activity);
                        else fail(activity, R.string.hieasy_live_chat_tips);
                    }
                }

                @Override
                public boolean onFail(int status, String msg) {
                    if (!current()) { if (requestId == generation) cancelPending(activity); return true; }
                    if (status == 401) {
                        LogUtils.e("HelpDesk", "credential request unauthorized");
                        failSilently(activity);
                    } else {
                        // Status -1 is treated as a network failure and shows the network message
                        // instead of the generic tip.
                        boolean network = status == -1;
                        LogUtils.e("HelpDesk", network ? "credential request network failure" : "credential request failure: " + status);
                        fail(activity, network ? R.string.network_exception : R.string.hieasy_live_chat_tips);
                    }
                    return true;
                }
            });
        } catch (RuntimeException e) {
            LogUtils.e("HelpDesk", "credential request build failure: " + e.getClass().getSimpleName());
            fail(activity, R.string.hieasy_live_chat_tips);
        }
    }

    public static void checkAddressAvailable(AddressCheckCallback callback) {
        checkAddressAvailable(false, callback);
    }

    public static void checkAddressAvailableAfterLogout(AddressCheckCallback callback) {
        checkAddressAvailable(true, callback);
    }

    /**
     * withoutDid true sends did as an empty string, false leaves it out. pending, owner and
     * generation are never touched, so this can run alongside open.
     */
    private static void checkAddressAvailable(boolean withoutDid, AddressCheckCallback callback) {
        String account = loggedAccount();
        Map<String, Object> params = new HashMap<>();
        params.put("sn", CHANNEL_CODE);
        params.put("app", "HiEasy");
        params.put("platform", "Android");
        if (withoutDid) params.put("did", "");
        if (!TextUtils.isEmpty(account)) params.put("account", account);
        try {
            EasyHttp.getInstance().getWithRawCallback(HttpConst.getUrl("/cloud/getDealerAkSk-open"), params, new EasyCallBack() {
                @Override
                public void onSuccess(String body) {
                    boolean result;
                    try {
                        // Any parse failure yields false rather than an exception; a null callback
                        // is skipped everywhere.
                        result = isPreflightReady(parseCredentialData(body));
                    } catch (RuntimeException ignored) {
                        result = false;
                    }
                    if (callback != null) callback.onResult(result);
                }

                @Override
                public boolean onFail(int status, String msg) {
                    if (callback != null) callback.onResult(false);
                    return true;
                }
            });
        } catch (RuntimeException ignored) {
            if (callback != null) callback.onResult(false);
        }
    }

    /**
     * Resets pending and owner and hides the dialog, but leaves generation unchanged; the toast is
     * shown only if the activity is still resumed.
     */
    private static void fail(BaseActivity activity, int message) {
        pending = false;
        owner = null;
        activity.dismissCommonDialog();
        if (isResumed(activity)) activity.showToast(message);
    }

    private static void failSilently(BaseActivity activity) {
        pending = false;
        owner = null;
        activity.dismissCommonDialog();
        if (isResumed(activity)) activity.showToast(R.string.hieasy_live_chat_tips);
    }

    private static UDeskConfig parseCredential(String body) {
        return parseCustomConfig(parseCredentialData(body));
    }

    /**
     * Ready means customConfig is present, non-empty and accepted by UDeskConfig.parse.
     */
    private static boolean isPreflightReady(JsonObject data) {
        try {
            parseCustomConfig(data);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Each failing stage throws a CredentialException whose message is a stage tag, which
     * safeFailure logs and isUnauthorized inspects.
     */
    private static UDeskConfig parseCustomConfig(JsonObject data) {
        if (data == null || !data.has("customConfig") || !data.get("customConfig").isJsonPrimitive()) {
            throw new CredentialException("missing_custom_config");
        }
        String custom;
        try {
            custom = data.get("customConfig").getAsString();
        } catch (RuntimeException e) {
            throw new CredentialException("invalid_custom_config_type");
        }
        if (TextUtils.isEmpty(custom)) throw new CredentialException("empty_custom_config");
        try {
            return UDeskConfig.parse(custom);
        } catch (RuntimeException e) {
            throw new CredentialException("invalid_udesk_config");
        }
    }

    /**
     * The body must be a JSON object whose "code" is a primitive equal to 200 and whose "data" is
     * a primitive string of encrypted JSON. For example, {"code":401} fails with
     * "business_code_401" before data is read.
     */
    private static JsonObject parseCredentialData(String body) {
        JsonObject root;
        try {
            root = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new CredentialException("invalid_response_json");
        }
        if (!root.has("code") || !root.get("code").isJsonPrimitive()) {
            throw new CredentialException("missing_business_code");
        }
        int code;
        try {
            code = root.get("code").getAsInt();
        } catch (RuntimeException e) {
            throw new CredentialException("invalid_business_code");
        }
        if (code != 200) {
            throw new CredentialException("business_code_" + code);
        }
        if (!root.has("data") || !root.get("data").isJsonPrimitive()) {
            throw new CredentialException("missing_encrypted_data");
        }
        String encrypted;
        try {
            encrypted = root.get("data").getAsString();
        } catch (RuntimeException e) {
            throw new CredentialException("invalid_encrypted_data_type");
        }
        return decryptCredentialData(encrypted);
    }

    private static JsonObject decryptCredentialData(String encrypted) {
        if (TextUtils.isEmpty(encrypted)) throw new CredentialException("empty_encrypted_data");
        // With at least 16 characters, the first 8 and last 8 characters used for the key both
        // exist and do not overlap.
        if (TextUtils.isEmpty(CHANNEL_CODE) || CHANNEL_CODE.length() < 16) {
            throw new CredentialException("invalid_sn");
        }
        // Key is a fixed prefix plus the first and last 8 characters of the sn.
        String key = "YOUR_PFX" + CHANNEL_CODE.substring(0, 8)
                + CHANNEL_CODE.substring(CHANNEL_CODE.length() - 8);
        String decrypted = DESUtils.decrypt(encrypted, key);
        if (TextUtils.isEmpty(decrypted)) throw new CredentialException("decrypt_failed");
        try {
            return JsonParser.parseString(decrypted).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new CredentialException("invalid_decrypted_json");
        }
    }

    /**
     * Logs the stage tag for CredentialException, and for other exceptions only the class name,
     * never their message.
     */
    private static String safeFailure(RuntimeException error) {
        if (error instanceof CredentialException) return error.getMessage();
        return error.getClass().getSimpleName();
    }

    private static boolean isUnauthorized(RuntimeException error) {
        return error instanceof CredentialException
                && "business_code_401".equals(error.getMessage());
    }

    /**
     * Calls from any activity other than owner are ignored. Bumping generation makes the
     * outstanding callback's current() false, so its later response is dropped.
     */
    public static void cancelPending(BaseActivity activity) {
        if (owner != activity) return;
        generation++;
        pending = false;
        owner = null;
        activity.dismissCommonDialog();
    }

    /**
     * Usable only if the activity is not finishing or destroyed and its lifecycle is at least
     * RESUMED.
     */
    private static boolean isResumed(BaseActivity activity) {
        return !activity.isFinishing() && !activity.isDestroyed()
                && activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    /**
     * Returns the stored account only when cloud login is active and a non-finishing MainActivity
     * exists; otherwise, or when the stored account is null, it returns "".
     */
    private static String loggedAccount() {
        if (!UserUtil.isCloudLogin(MyApplication.app)) return "";
        for (Activity activity : ActivityCollector.activities) {
            if (activity instanceof MainActivity && !activity.isFinishing()) {
                String account = SharedPreferenceUtil.getAccount(MyApplication.app);
                return account == null ? "" : account;
            }
        }
        return "";
    }

    /**
     * For example: no account gives "not logged in"; an account plus a did gives that did; an
     * account with no did and an empty device list gives "no device", and a non-empty list gives
     * "other question".
     */
    private static String resolveH5Did(String account, String did) {
        if (TextUtils.isEmpty(account)) return H5_DID_NOT_LOGGED_IN;
        if (!TextUtils.isEmpty(did)) return did;
        List<DeviceInfo> devices = FList.getInstance().list();
        return devices == null || devices.isEmpty() ? H5_DID_NO_DEVICE : H5_DID_OTHER_QUESTION;
    }

    /**
     * Account joined with its stored user id, such as "name|42", so a login, logout or user switch
     * changes the key.
     */
    private static String identityKey() {
        String account = loggedAccount();
        return account + "|" + SharedPreferenceUtil.getLong(MyApplication.app, account + "_userId");
    }

    /**
     * When logged in with a non-zero stored user id, that id is the token; otherwise "android_"
     * plus the device UUID is used, and an empty UUID throws.
     */
    private static String webToken(String account) {
        long userId = SharedPreferenceUtil.getLong(MyApplication.app, account + "_userId");
        if (!TextUtils.isEmpty(account) && userId != 0L) return String.valueOf(userId);
        String deviceId = DevicesManage.getInstance().getCodeUUID(MyApplication.app);
        if (TextUtils.isEmpty(deviceId)) throw new IllegalArgumentException();
        return "android_" + deviceId;
    }

    /**
     * Returns the session only if the id matches and the server key has not changed since it was
     * created.
     */
    static Session getSession(String id) {
        Session session = active;
        return session != null && session.id.equals(id)
                && session.server.equals(HelpDeskConfigManager.serverKey()) ? session : null;
    }

    /**
     * Clears only on a matching id, so an outdated screen cannot close a newer session.
     */
    static void closeSession(String id) {
        Session session = active;
        if (session != null && session.id.equals(id)) active = null;
    }

    public interface AddressCheckCallback {
        void onResult(boolean ready);
    }

    /**
     * The message holds only the failing stage tag.
     */
    private static final class CredentialException extends IllegalArgumentException {
        CredentialException(String stage) {
            super(stage);
        }
    }

    /**
     * The id is a random UUID passed to the chat screen as the "udeskSession" extra.
     */
    static final class Session {
        final String id = UUID.randomUUID().toString();
        String url;
        final String chatHost;
        final List<String> hostWhiteList;
        final String titleConf;
        final String identity;
        final String server;

        Session(String url, String chatHost, List<String> hostWhiteList, String titleConf,
                String identity, String server) {
            this.url = url;
            this.chatHost = chatHost;
            // The white list is copied and wrapped read-only, so later changes to the caller's
            // list do not reach the session.
            this.hostWhiteList = Collections.unmodifiableList(new ArrayList<>(hostWhiteList));
            this.titleConf = titleConf;
            this.identity = identity;
            this.server = server;
        }
    }
}
