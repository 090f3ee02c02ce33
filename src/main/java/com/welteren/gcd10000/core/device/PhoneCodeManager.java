/*
 * Requests a phone verification code over HTTP in a chain of signed steps, keeping shared state in
 * one enum instance. getPhoneCode and its V1 variants derive the host and fetch and cache a server
 * key through fetchCtKey when none is held, then call requestP6sDevId. On the V1 path, and on v2
 * when no challenge comes back, requestP6sDevId asks for the code at once through
 * requestVerifyCode; otherwise it stores the pending details and reports a challenge through
 * onVerify, after which getCode sends the final request. Each request carries a Date header and a
 * signature header: the triple-DES encryption of a whitespace-free JSON payload under a
 * 24-character key ending in the last nine digits of that timestamp. The key and device-id replies
 * are decrypted in the same way using the x-date response header, and results reach
 * PhoneCodeCallback from OkHttp worker threads.
 */
package com.welteren.gcd10000.core.device;

import android.content.Context;
import android.text.TextUtils;

import com.welteren.gcd10000.core.P2PInterface.PhoneCodeCallback;
import com.welteren.gcd10000.core.utils.DeviceIdHelper;
import com.welteren.gcd10000.core.utils.LogUtils2;
import com.welteren.gcd10000.core.utils.TripleDesUtils;
import com.example.app.security.SecureConfig;
import com.example.app.security.SecureConfigType;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single constant gives one process-wide instance, so its fields carry state from one step of
 * the flow to the next, across calls.
 */
public enum PhoneCodeManager {
    INSTANCE;


    /**
     * Built in fetchCtKey and reused by requestP6sDevId, requestVerifyCode and getCode, so a key
     * fetch must have run in this process before those can send anything.
     */
    public OkHttpClient mClient;
    public String mAppKey;
    /**
     * Set only in fetchCtKey; the value 10 makes the code requests also send mSignature.
     */
    public int mSignType = 1;
    /**
     * Cached key from a successful fetchCtKey; while it is non-empty, getPhoneCode skips the fetch
     * and goes straight to the device-id step.
     */
    public String mCTKey;
    public String mSn;
    public String mSignature;
    /**
     * Base URL taken from the key URL passed to getPhoneCode; each endpoint path below is appended
     * to it.
     */
    public String mHost;
    public static String GET_CT_KEY = "/key-open";
    public static String GET_P6S_DEVID = "/p6sdevid-v2-open";
    public static String GET_CODE = "/xphone-v2-open";

    public static String GET_P6S_DEVID_V1 = "/p6sdevid-open";
    public static String GET_CODE_V1 = "/xphone-open";

    /**
     * Filled once from DeviceIdHelper in requestP6sDevId and reused for every later request.
     */
    private String mPhoneId;// 内置uuid 手机获取的一个属性
    /**
     * This field, mPhone, mSendType and mP6sdevkey hold the pending request between onVerify and
     * getCode, and are cleared when the server returns no challenge.
     */
    private String mAreaCode; // 区域号
    private String mPhone;// 手机号
    private int mSendType;
    /**
     * Passed to DeviceIdHelper only when mPhoneId is first derived, so it must be set before the
     * first request to have any effect.
     */
    private String mOaid;
    private String mP6sdevkey;

    /**
     * Local failure codes are negative, unlike the HTTP status codes and server body codes that
     * onFail also receives.
     */
    private int ERR_NETWORK = -1;
    private int ERR_BAD_RESPONSE = -2;
    private int ERR_NOT_READY = -3;
    private int ERR_NO_APP_KEY = -4;
    private int ERR_NO_UUID = -5;
    private int ERR_NO_PHONE = -6;

    /**
     * Challenge id from the v2 device-id reply; getCode refuses to run while it is empty.
     */
    private String uuid;


    /**
     * Builds the 24-character key that decrypts the key-fetch reply: 5 chars of sn (index 10 to
     * 14), 10 of appkey (2 to 11) and the last 9 of time. It needs sn of at least 15, appkey of at
     * least 12 and time of at least 9 chars, or substring throws StringIndexOutOfBoundsException.
     */
    public static String getCTDESKey(String sn, String appkey, String time) {
        StringBuilder sb = new StringBuilder();
        sb.append(sn.substring(10, 15));
        sb.append(appkey.substring(2, 12));
        sb.append(time.substring(time.length() - 9, time.length()));

        String enkey = sb.toString();

        return enkey;
    }

    /**
     * Builds the 24-character key that signs the key-fetch request, from other slices: sn index 15
     * to 19 and appkey 7 to 16, plus the last 9 of time, so sn needs at least 20 chars and appkey
     * at least 17.
     */
    public static String getCTEnKey(String sn, String appkey, String time) {
        StringBuilder sb = new StringBuilder();
        sb.append(sn.substring(15, 20));
        sb.append(appkey.substring(7, 17));
        sb.append(time.substring(time.length() - 9, time.length()));

        String enkey = sb.toString();
        return enkey;
    }

    /**
     * Returns the "code" field as an int, or -5000 for null input, invalid JSON, or a missing or
     * non-numeric code (optString gives "" and parseInt then throws).
     */
    public static int getCodeInt(String str) {
        if (str == null) {
            return -5000;
        }
        try {
            JSONObject object = new JSONObject(str);
            String code = object.optString("code");
            int errorCode = Integer.parseInt(code);
            return errorCode;
        } catch (Exception e) {
            e.printStackTrace();
            return -5000;
        }
    }

    /**
     * Accepts only JSON objects; a JSON array or any other text returns false, which the callers
     * read as an encrypted reply.
     */
    public static boolean isJson(String string) {
        if (string == null) {
            return false;
        }
        try {
            new JSONObject(string);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Final step of the v2 flow, meant to run after onVerify; it reads the pending fields stored
     * by requestP6sDevId, snapshotting them first.
     */
    public void getCode(final PhoneCodeCallback callback) {
        final String phone = this.mPhone;
        final int sendType = this.mSendType;
        final String phoneId = this.mPhoneId;
        final String areaCode = this.mAreaCode;
        final String p6sdevkey = this.mP6sdevkey;
        final String sn = this.mSn;

        // An empty phone means no pending challenge, either never stored or cleared because the
        // server sent none.
        if (TextUtils.isEmpty(phone)) {
            callback.onFail(ERR_NO_PHONE, "");
        } else {
            String jsonStr = "";
            JSONObject jsObj = new JSONObject();
            try {
                jsObj.accumulate("sn", sn);
                jsObj.accumulate("phone", phone);
                jsObj.accumulate("sendType", sendType);
                jsObj.accumulate("phoneId", phoneId);
                jsObj.accumulate("areaCode", areaCode);
                jsObj.accumulate("signType", mSignType);
                jsObj.accumulate("uuid", mSignType);
                if (mSignType == 10) {
                    jsObj.accumulate("signature", mSignature);
                }

                jsonStr = jsObj.toString();
            } catch (Exception e) {
            }
            // The body is the unsigned request JSON; the signature is computed over the separate
            // jsObj1 payload, which adds time, timeZone and uuid.
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);

            long time = System.currentTimeMillis();

            Date date = new Date();
            // Formats local time as 17 digits, whose last nine are HHmmssSSS; for 12:30:45.678
            // they are "123045678".
            DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);
            String dateStr1 = df.format(date);
            JSONObject jsObj1 = new JSONObject();
            String jsonStr1 = "";
            try {
                jsObj1.accumulate("sn", sn);
                jsObj1.accumulate("phone", phone);
                jsObj1.accumulate("sendType", sendType);
                jsObj1.accumulate("phoneId", phoneId);
                jsObj1.accumulate("areaCode", areaCode);
                jsObj1.accumulate("signType", mSignType);
                jsObj1.accumulate("time", time + "");
                jsObj1.accumulate("timeZone", TimeZone.getDefault().getID());

                // The uuid check runs inside the payload build, so the failure is reported before
                // any request goes out.
                if (TextUtils.isEmpty(uuid)) {
                    callback.onFail(ERR_NO_UUID, "uuid");
                    return;
                }
                jsObj1.accumulate("uuid", uuid);

                jsonStr1 = jsObj1.toString();
                // Strips all whitespace, including any inside values, so the server must compare
                // against the same compacted text.
                jsonStr1 = jsonStr1.replaceAll("[\\s\\r\\n]+", "");
            } catch (Exception e) {
                jsonStr1 = "";
            }
            // The key is the first 24 chars of p6sdevkey + phone + nine time digits, and needs
            // p6sdevkey + phone to total at least 15 chars. For example, a 16-char key and an
            // 11-digit phone give 36 chars, truncated to the key plus the first 8 phone digits,
            // with no time digits left.
            String authorization = TripleDesUtils.encrypt((p6sdevkey + phone + dateStr1.substring(dateStr1.length() - 9, dateStr1.length())).substring(0, 24), jsonStr1);

            final Request request = new Request.Builder()
                    .url(mHost + GET_CODE).addHeader("Date", dateStr1).addHeader("signature", authorization)
                    .post(body)
                    .build();

            LogUtils2.logError("getCode getCode", "url:" + mHost + GET_CODE
                    + " param:" + jsonStr + " signature:" + authorization + " Date:" + dateStr1 + " time:" + time + " timeZone:" + TimeZone.getDefault().getID());

            // enqueue returns at once; the callback methods below run later on an OkHttp worker
            // thread.
            mClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils2.logError("getCode getCode", "IOException:" + e.getMessage());
                    callback.onFail(ERR_NETWORK, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    if (response.isSuccessful() && response.body() != null) {
                        String jsonStr = response.body().string();
                        LogUtils2.logError("getCode getCode", "response:" + jsonStr);

                        // A body code of 200 means success; any other code, including -5000 for an
                        // unparsable body, goes to onFail with the raw body.
                        int c = getCodeInt(jsonStr);

                        if (c == 200) {
                            callback.onSuccess();
                            return;
                        }
                        callback.onFail(c, jsonStr);
                    } else {
                        LogUtils2.logError("getCode getCode", "response:" + response.code());
                        // A non-2xx HTTP status or an empty body is reported with the HTTP status
                        // code and message.
                        callback.onFail(response.code(), response.message());
                    }
                }
            });
        }
    }

    /**
     * Public v2 entry that skips the key fetch, so mSn, mCTKey and mClient must already be set or
     * the call fails with ERR_NOT_READY.
     */
    public void getP6SDevID(Context context, String phone, int type, final String areaCode, final String p6sdevidUrl,
                            final PhoneCodeCallback callback) {

        requestP6sDevId(context, phone, type, areaCode, p6sdevidUrl, callback, false);
    }

    /**
     * Starts the v2 flow. tsn and signType take effect only when a key fetch runs; with a cached
     * key, the mSn and mSignType of the earlier fetch stay in use, while mSignature is replaced on
     * every call.
     */
    public void getPhoneCode(final Context context, final String tsn, final String tappkey, final int signType, String signature,
                             final String phone, final int tsendType, final String tareaCode,
                             final String ctkeyUrl, PhoneCodeCallback callback) {
        // Drops the last path segment, so "a/b/key" gives "a/b"; a URL without "/" makes
        // substring(0, -1) throw.
        mHost = ctkeyUrl.substring(0, ctkeyUrl.lastIndexOf("/"));
        LogUtils2.logError("getPhoneCode ", "mHost:" + mHost);
        mSignature = signature;
        if (TextUtils.isEmpty(mCTKey)) {
            fetchCtKey(context, tsn, tappkey, signType, phone, tsendType, tareaCode, mHost + GET_CT_KEY, callback);
        } else {
            getP6SDevID(context, phone, tsendType, tareaCode, mHost + GET_P6S_DEVID, callback);
        }
    }

    /**
     * Same as getPhoneCodeWithSignatureV1 with an empty signature.
     */
    public void getPhoneCodeV1(final Context context, final String tsn, final String tappkey, final int signType,
                               final String phone, final int tsendType, final String tareaCode,
                               final String ctkeyUrl, PhoneCodeCallback callback) {
        getPhoneCodeWithSignatureV1(context, tsn, tappkey, signType, "", phone, tsendType, tareaCode, ctkeyUrl, callback);
    }

    /**
     * The V1 flow uses the V1 endpoints for the device id and the code, and never reports
     * onVerify.
     */
    public void getPhoneCodeWithSignatureV1(final Context context, final String tsn, final String tappkey, final int signType, String signature,
                                            final String phone, final int tsendType, final String tareaCode,
                                            final String ctkeyUrl, final PhoneCodeCallback callback) {
        mHost = ctkeyUrl.substring(0, ctkeyUrl.lastIndexOf("/"));
        mSignature = signature;
        if (TextUtils.isEmpty(mCTKey)) {
            fetchCtKey(context, tsn, tappkey, signType, phone, tsendType, tareaCode, mHost + GET_CT_KEY, callback, true);
        } else {
            requestP6sDevId(context, phone, tsendType, tareaCode, mHost + GET_P6S_DEVID_V1, callback, true);
        }
    }


    public void setOaid(String oaid) {
        mOaid = oaid;
    }

    /**
     * Defaults to the v2 flow.
     */
    private void fetchCtKey(final Context context, final String tsn, final String tappkey, final int signType,
                            final String phone, final int tsendType, final String tareaCode,
                            final String ctkeyUrl, final PhoneCodeCallback callback) {
        fetchCtKey(context, tsn, tappkey, signType, phone, tsendType, tareaCode, ctkeyUrl, callback, false);
    }

    /**
     * Fetches the server key, stores it in mCTKey on success and continues to requestP6sDevId with
     * the same v1 flag.
     */
    private void fetchCtKey(final Context context, final String tsn, final String tappkey, final int signType,
                            final String phone, final int tsendType, final String tareaCode,
                            final String ctkeyUrl, final PhoneCodeCallback callback, final boolean v1) {

        // mSn is stored before the app-key check, so it is set even when this call fails with
        // ERR_NO_APP_KEY.
        mSn = tsn;
        final String sn = tsn;
        mAppKey = SecureConfig.valueForType(context, SecureConfigType.SecureConfigTypeX01);
        if (TextUtils.isEmpty(mAppKey)) {
            callback.onFail(ERR_NO_APP_KEY, "");
            return;
        }
        mSignType = signType;

        // A new client replaces any earlier one on each fetch, with 10-second connect, read and
        // write timeouts.
        mClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .followRedirects(true)
                .build();

        JSONObject jsObj = new JSONObject();
        String jsonStr = "";
        try {
            jsObj.accumulate("appid", tsn);
            jsonStr = jsObj.toString();
        } catch (Exception e) {
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);

        long time = System.currentTimeMillis();

        Date date = new Date();
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);
        String dateStr1 = df.format(date);

        JSONObject jsObj1 = new JSONObject();
        String jsonStr1 = "";
        try {
            // The signed payload differs from the {"appid": sn} body and includes the app key and
            // the current time.
            jsObj1.accumulate("id", tsn);
            jsObj1.accumulate("key", mAppKey);
            jsObj1.accumulate("time", time + "");
            jsObj1.accumulate("timeZone", TimeZone.getDefault().getID());
            jsonStr1 = jsObj1.toString();
            jsonStr1 = jsonStr1.replaceAll("[\\s\\r\\n]+", "");

        } catch (Exception e) {
        }

        // Signed with the getCTEnKey slices; the reply is decrypted with the different getCTDESKey
        // slices.
        String authorization = TripleDesUtils.encrypt(getCTEnKey(tsn, mAppKey, dateStr1), jsonStr1);

        final Request request = new Request.Builder()
                .url(ctkeyUrl).addHeader("Date", dateStr1).addHeader("signature", authorization)
                .post(body)
                .build();

        LogUtils2.logError("getCode init", "url:" + ctkeyUrl
                + " param:" + jsonStr + " time:" + time + " timeZone:" + TimeZone.getDefault().getID() + " date:" + dateStr1);

        mClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils2.logError("getCode ", "IOException:" + e.getMessage());

                callback.onFail(ERR_NETWORK, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful() && response.body() != null) {

                    String jsonStr = response.body().string();
                    LogUtils2.logError("getCode init", "response:" + jsonStr);

                    // A reply that parses as a JSON object is treated as an error, since
                    // successful replies arrive encrypted.
                    if (isJson(jsonStr)) {
                        callback.onFail(ERR_BAD_RESPONSE, jsonStr);
                    } else {
                        // Decryption uses the server's x-date header, not the Date header sent, so
                        // its last nine chars must match what the server encrypted with.
                        String date = response.header("x-date");
                        String key = getCTDESKey(sn, mAppKey, date);
                        jsonStr = TripleDesUtils.decrypt(jsonStr, key);
                        // the decrypted response carries the key, so only its code is logged
                        LogUtils2.logError("getCode init", "response finalRet code:" + getCodeInt(jsonStr));
                        int c = getCodeInt(jsonStr);

                        // Continuing needs both code 200 and a non-empty data field; a 200 with
                        // empty data falls through to onFail with code 200.
                        if (c == 200) {
                            mCTKey = getData(jsonStr);
                            if (!TextUtils.isEmpty(mCTKey)) {
                                requestP6sDevId(context, phone, tsendType, tareaCode, mHost + (v1 ? GET_P6S_DEVID_V1 : GET_P6S_DEVID), callback, v1);
                                return;
                            }
                        }
                        callback.onFail(c, jsonStr);
                    }
                } else {
                    LogUtils2.logError("getCode init", "response:" + response.code());

                    callback.onFail(response.code(), response.message());
                }
            }
        });
    }

    /**
     * Returns the "data" field, null for null input, and "" for invalid JSON or a missing field.
     */
    public static String getData(String str) {
        if (str == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(str);
            String data = object.optString("data");
            return data;
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Second step: asks for the device id under the cached key, then either requests the code
     * directly or reports a challenge through onVerify.
     */
    private void requestP6sDevId(final Context context, final String phone, final int sendType, final String areaCode, final String p6sDevIdUrl, final PhoneCodeCallback callback, final boolean v1) {
        // All three values are needed to build the signing key, so the request stops here with
        // ERR_NOT_READY.
        if (TextUtils.isEmpty(mSn) || TextUtils.isEmpty(mCTKey) || TextUtils.isEmpty(phone)) {
            LogUtils2.logError("getCode getP6SDevID", "mSn:" + mSn + " mCTKey:" + mCTKey + " phone:" + phone);
            callback.onFail(ERR_NOT_READY, "null");
        } else {
            if (TextUtils.isEmpty(mPhoneId)) {
                String deviceId = DeviceIdHelper.getDeviceId(context, mOaid);
                mPhoneId = deviceId;
            }
            // Local snapshots shadow the fields, so the reply handler decrypts with the key that
            // signed this request even if the fields change meanwhile.
            final String mCTKey = PhoneCodeManager.INSTANCE.mCTKey;
            final String mSn = PhoneCodeManager.INSTANCE.mSn;
            final String mAppKey = PhoneCodeManager.INSTANCE.mAppKey;

            JSONObject jsObj2 = new JSONObject();
            String jsonStr2 = "";
            try {
                jsObj2.accumulate("sn", mSn);
                jsObj2.accumulate("phoneId", mPhoneId);
                jsObj2.accumulate("phone", phone);

                // The V1 endpoint gets no areaCode in the body, though the code request later
                // still sends it.
                if(!v1) {
                    jsObj2.accumulate("areaCode", areaCode);
                }

                jsonStr2 = jsObj2.toString();
            } catch (Exception e) {
                jsonStr2 = "";
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr2);
            long time = System.currentTimeMillis();

            Date date = new Date();
            DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);
            String dateStr1 = df.format(date);

            JSONObject jsObj1 = new JSONObject();
            String jsonStr1 = "";
            try {
                jsObj1.accumulate("id", mSn);
                jsObj1.accumulate("key", mAppKey);
                jsObj1.accumulate("time", time + "");
                jsObj1.accumulate("timeZone", TimeZone.getDefault().getID());

                jsObj1.accumulate("phoneId", mPhoneId);
                jsObj1.accumulate("phone", phone);
                jsonStr1 = jsObj1.toString();
                jsonStr1 = jsonStr1.replaceAll("[\\s\\r\\n]+", "");
            } catch (Exception e) {
            }

            // Key is the first 24 chars of mCTKey + phone + nine time digits, so mCTKey + phone
            // must total at least 15 chars.
            String authorization = TripleDesUtils.encrypt((mCTKey + phone + dateStr1.substring(dateStr1.length() - 9, dateStr1.length())).substring(0, 24), jsonStr1);

            final Request request = new Request.Builder()
                    .url(p6sDevIdUrl).addHeader("Date", dateStr1).addHeader("signature", authorization)
                    .post(body)
                    .build();

            LogUtils2.logError("getCode getP6SDevID", "url:" + p6sDevIdUrl
                    + " param:" + jsonStr2 + " phoneId:" + mPhoneId + " phone:" + phone + "time:" + time + " timeZone:" + TimeZone.getDefault().getID() + " date:" + dateStr1);

            mClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils2.logError("getCode getP6SDevID", "IOException:" + e.getMessage());

                    callback.onFail(ERR_NETWORK, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful() && response.body() != null) {
                        String jsonStr = response.body().string();
                        LogUtils2.logError("getCode getP6SDevID", "response:" + jsonStr);

                        if (isJson(jsonStr)) {
                            callback.onFail(ERR_BAD_RESPONSE, jsonStr);
                        } else {

                            String date = response.header("x-date");
                            // The reply key drops the first four chars of mCTKey and uses x-date;
                            // a 20-char key and an 11-digit phone give 16 + 11 + 9 chars,
                            // truncated to the 16 key chars plus the first 8 phone digits.
                            String key = (mCTKey.substring(4) + phone + date.substring(date.length() - 9, date.length())).substring(0, 24);
                            String finalRet = TripleDesUtils.decrypt(jsonStr, key);
                            // the decrypted response carries the device key, so only its code is logged
                            LogUtils2.logError("getCode getP6SDevID", "finalRet code:" + getCodeInt(finalRet));

                            // On V1, data is used as the device key string itself; on v2, it is a
                            // JSON object parsed below.
                            String data = getData(finalRet);
                            int c = getCodeInt(finalRet);

                            if (c == 200) {
                                // 正常说明成功得到了参数
                                if (v1) {
                                    // V1 skips the challenge and requests the code at once.
                                    PhoneCodeManager.INSTANCE.requestVerifyCode(data, mPhoneId, phone, sendType, areaCode, callback, true);
                                    return;
                                }

                                JSONObject jsOb = null;
                                try {
                                    jsOb = new JSONObject(data);
                                    // uuid is written to the field before the check, so it is
                                    // reset to "" when the challenge is incomplete.
                                    uuid = jsOb.optString("uuid");
                                    String ed_uuid = jsOb.optString("addr");
                                    String p6sdevkey = jsOb.optString("p6sDevKey");

                                    // Without both addr and uuid there is no challenge, so the
                                    // pending state is cleared and the code is requested directly
                                    // with the returned device key.
                                    if (TextUtils.isEmpty(ed_uuid) || TextUtils.isEmpty(uuid)) {
                                        uuid = "";
                                        mPhone = "";
                                        mSendType = -1;
                                        mAreaCode = "";
                                        mP6sdevkey = "";

                                        PhoneCodeManager.INSTANCE.requestVerifyCode(p6sdevkey, mPhoneId, phone, sendType, areaCode, callback);
                                        return;
                                    }

                                    // The pending details are stored before onVerify so that
                                    // getCode, called after the challenge, can rebuild the
                                    // request.
                                    mPhone = phone;
                                    mSendType = sendType;
                                    mAreaCode = areaCode;
                                    mP6sdevkey = p6sdevkey;
                                    callback.onVerify(ed_uuid, uuid);
                                } catch (JSONException e1) {
                                    // A data field that is not a JSON object is reported as
                                    // ERR_BAD_RESPONSE with the still-encrypted body.
                                    callback.onFail(ERR_BAD_RESPONSE, jsonStr);
                                    e1.printStackTrace();
                                }
                            } else {
                                // Non-200 codes are reported with the decrypted reply text.
                                callback.onFail(c, finalRet);
                            }
                        }

                    } else {
                        LogUtils2.logError("getCode getP6SDevID", "response:" + response.code());
                        callback.onFail(response.code(), response.message());
                    }
                }
            });
        }
    }

    /**
     * Defaults to the v2 code endpoint.
     */
    private void requestVerifyCode(String devID, final String phoneId, final String phone, final int sendType, final String areaCode, final PhoneCodeCallback callback) {
        requestVerifyCode(devID, phoneId, phone, sendType, areaCode, callback, false);
    }

    /**
     * Last step for V1 and for v2 without a challenge; unlike getCode, it sends no uuid and signs
     * with the device key passed in.
     */
    private void requestVerifyCode(String devID, final String phoneId, final String phone, final int sendType, final String areaCode, final PhoneCodeCallback callback, final boolean v1) {
        String jsonStr = "";
        final String sn = mSn;
        JSONObject jsObj = new JSONObject();

        try {
            jsObj.accumulate("sn", sn);
            jsObj.accumulate("phone", phone);
            jsObj.accumulate("sendType", sendType);
            jsObj.accumulate("phoneId", phoneId);
            jsObj.accumulate("areaCode", areaCode);
            jsObj.accumulate("signType", mSignType);
            // Only sign type 10 adds the signature, and only to the body, not to the signed
            // payload.
            if (mSignType == 10) {
                jsObj.accumulate("signature", mSignature);
            }

            jsonStr = jsObj.toString();
        } catch (Exception e) {
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);

        long time = System.currentTimeMillis();

        Date date = new Date();
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);
        String dateStr1 = df.format(date);
        JSONObject jsObj1 = new JSONObject();
        String jsonStr1 = "";
        try {
            jsObj1.accumulate("sn", sn);
            jsObj1.accumulate("phone", phone);
            jsObj1.accumulate("sendType", sendType);
            jsObj1.accumulate("phoneId", phoneId);
            jsObj1.accumulate("areaCode", areaCode);
            jsObj1.accumulate("signType", mSignType);
            jsObj1.accumulate("time", time + "");
            jsObj1.accumulate("timeZone", TimeZone.getDefault().getID());

            jsonStr1 = jsObj1.toString();
            jsonStr1 = jsonStr1.replaceAll("[\\s\\r\\n]+", "");
        } catch (Exception e) {
            jsonStr1 = "";
        }
        // Same 24-char key rule as getCode, with devID in place of the stored device key; devID +
        // phone must total at least 15 chars.
        String authorization = TripleDesUtils.encrypt((devID + phone + dateStr1.substring(dateStr1.length() - 9, dateStr1.length())).substring(0, 24), jsonStr1);

        // The v1 flag picks the code endpoint, and the same choice is logged below.
        final Request request = new Request.Builder()
                .url(mHost + (v1 ? GET_CODE_V1 : GET_CODE)).addHeader("Date", dateStr1).addHeader("signature", authorization)
                .post(body)
                .build();

        LogUtils2.logError("getCode getCode", "url:" + mHost + (v1 ? GET_CODE_V1 : GET_CODE)
                + " param:" + jsonStr + " signature:" + authorization + " Date:" + dateStr1 + " time:" + time + " timeZone:" + TimeZone.getDefault().getID());

        mClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils2.logError("getCode getCode", "IOException:" + e.getMessage());
                callback.onFail(ERR_NETWORK, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful() && response.body() != null) {
                    String jsonStr = response.body().string();
                    LogUtils2.logError("getCode getCode", "response:" + jsonStr);

                    int c = getCodeInt(jsonStr);
                    // The code request succeeds only on body code 200; other codes go to onFail
                    // with the raw body.
                    if (c == 200) {
                        // 已经成功
                        callback.onSuccess();
                        return;
                    }
                    callback.onFail(c, jsonStr);
                } else {
                    LogUtils2.logError("getCode getCode", "response:" + response.code());
                    callback.onFail(response.code(), response.message());
                }
            }
        });
    }
}
