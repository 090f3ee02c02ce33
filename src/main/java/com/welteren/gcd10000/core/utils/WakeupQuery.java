/*
 * Sends an encrypted "DID=<did>&" query over UDP to a set of server addresses and returns the
 * earliest LastLogin value that any of them reports. queryLastLogin checks its arguments and marks
 * each address pending in targetLastLogin. It then runs rounds: each round sends to every address
 * still pending or failed (each at most about once per second), waits for one reply, decrypts it
 * and records the parsed LastLogin against the sender's address. Rounds end when no address is
 * pending or failed, or when the retry limit is reached. getEarliestLogin then reduces the shared
 * map to one int, in which negative values are the state and error codes below.
 */
package com.welteren.gcd10000.core.utils;

import android.text.TextUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class WakeupQuery {

    public static final String TAG = "o";

    public static final int STATE_NONE = -1;
    //参数错误，比如did、wakeupKey、ip参数为null或没有ip地址
    public static final int ERR_INVALID_ARG = -2;
    //UDP Socket错误，创建Socket失败
    public static final int ERR_SOCKET = -3;
    //发送失败
    public static final int STATE_SEND_FAILED = -4;
    //加密结果错误
    public static final int ERR_ENCRYPT = -5;
    //可以发送，还没收到结果
    public static final int STATE_PENDING = -99;

    //BOTD 类型
    public static final String WAKEUP_KEY_BOTD = "PLACEHOLDER_KEY1";
    public static final String SERVER_IP_1 = "203.0.113.1";
    public static final String SERVER_IP_2 = "203.0.113.2";
    public static final String SERVER_IP_3 = "203.0.113.3";

    //IOTG 类型
    public static final String WAKEUP_KEY_IOTG = "PLACEHOLDER_KEY2";
    public static final String SERVER_IP_4 = "203.0.113.4";
    public static final String SERVER_IP_5 = "203.0.113.5";
    public static final String SERVER_IP_6 = "203.0.113.6";

    //YLTB 类型
    public static final String WAKEUP_KEY_YLTB = "PLACEHOLDER_KEY3";
    public static final String SERVER_IP_7 = "203.0.113.7";
    public static final String SERVER_IP_8 = "203.0.113.8";
    public static final String SERVER_IP_9 = "203.0.113.9";

    //BOTC 类型
    public static final String WAKEUP_KEY_BOTC = "PLACEHOLDER_KEY4";
    public static final String SERVER_IP_10 = "203.0.113.10";
    public static final String SERVER_IP_11 = "203.0.113.11";
    public static final String SERVER_IP_12 = "203.0.113.12";

    //BOTE 类型
    public static final String WAKEUP_KEY_BOTE = "PLACEHOLDER_KEY5";
    public static final String SERVER_IP_13 = "203.0.113.13";
    public static final String SERVER_IP_14 = "203.0.113.14";
    public static final String SERVER_IP_15 = "203.0.113.15";

    /**
     * Upper bound on rounds: with 5, rounds 1 to 5 run, and the sixth increment of sendCount
     * leaves the loop.
     */
    public int maxRetries = 5;
    /**
     * Applied as the socket receive timeout in milliseconds, so each round waits at most this long
     * for its single reply.
     */
    public int timeOutEveryRound = 3000;
    /**
     * Set to false at the start of each query; the round loop runs only while it is false.
     */
    public boolean queryDone;
    /**
     * Per-address state read by both methods: STATE_PENDING until answered, STATE_SEND_FAILED
     * after a send error, otherwise the reported LastLogin. queryLastLogin never clears it, so
     * addresses from earlier calls stay in it and take part in later rounds and in the final
     * reduction.
     */
    public HashMap<String, Integer> targetLastLogin = new HashMap<>();

    public int queryLastLogin(String did, String wakeupKey, List<String> targetIps) {
        LogUtils2.logDebug(TAG, "唤醒查询开始：did=" + did + "，目标IP数量=" + ((targetIps == null ? 0 : targetIps.size())));
        if (TextUtils.isEmpty(did)) {
            LogUtils2.logError(TAG, "唤醒查询失败：did为空");
            return ERR_INVALID_ARG;
        }
        // The key must be exactly 16 characters; its bytes are used for both encrypt and decrypt.
        if (wakeupKey == null || wakeupKey.length() != 16) {
            LogUtils2.logError(TAG, "唤醒查询失败：did=" + did + "，唤醒密钥为空或长度不是16位");
            return ERR_INVALID_ARG;
        }
        if (targetIps == null || targetIps.size() == 0) {
            LogUtils2.logError(TAG, "唤醒查询失败：did=" + did + "，目标IP列表为空");
            return ERR_INVALID_ARG;
        }

        // Holds each address's last send time in epoch seconds. It starts at 0, so the first-round
        // time check always lets the send through.
        HashMap<String, Integer> sendMaps = new HashMap<>();
        LogUtils2.logDebug(TAG, "唤醒查询参数校验通过：did=" + did + "，开始初始化目标IP状态");
        for (String ip : targetIps) {
            // Null or empty addresses are skipped rather than rejected; the call fails only if no
            // address ends up in the map.
            if (ip == null || "".equals(ip)) {
                continue;
            }
            targetLastLogin.put(ip, STATE_PENDING);
            sendMaps.put(ip, 0);
        }

        if (targetLastLogin.size() == 0) {
            LogUtils2.logError(TAG, "唤醒查询失败：did=" + did + "，没有有效的目标IP");
            return ERR_INVALID_ARG;
        }
        LogUtils2.logDebug(TAG, "有效目标IP数量：did=" + did + "，数量=" + targetLastLogin.size()
                + "，当前状态=" + targetLastLogin);

        // The zero-filled 64-byte buffer receives the encrypted query, and every address gets the
        // same bytes.
        byte[] sendBuff = new byte[64];
        Arrays.fill(sendBuff, (byte) 0);
        String msg = "DID=" + did + "&";
        int rtn = Crypto.encrypt(wakeupKey.getBytes(), msg.getBytes(), sendBuff, sendBuff.length);
        // Any negative return from encrypt aborts before a socket is opened.
        if (rtn < 0) {
            LogUtils2.logError(TAG, "唤醒查询失败：did=" + did + "，查询命令加密失败");
            return ERR_ENCRYPT;
        }
        LogUtils2.logDebug(TAG, "查询命令加密完成：did=" + did + "，准备通过UDP发送");

        byte[] datagram = new byte[256];
        byte[] temp = new byte[128];
        int socketTimeout = timeOutEveryRound;
        DatagramSocket ds;
        try {
            ds = new DatagramSocket();
            ds.setSoTimeout(socketTimeout);
            LogUtils2.logDebug(TAG, "UDP查询Socket创建成功：did=" + did + "，本地端口=" + ds.getLocalPort()
                    + "，接收超时=" + socketTimeout + "毫秒");
        } catch (SocketException e) {
            LogUtils2.logError(TAG, "唤醒查询失败：did=" + did + "，UDP Socket创建失败，原因=" + e.getMessage());
            return ERR_SOCKET;
        }

        // Every query goes to this fixed UDP port on each address.
        int targetPort = 12305;
        queryDone = false;

        for (int sendCount = 0; !queryDone;) {
            sendCount++;
            if (sendCount > maxRetries) break;

            LogUtils2.logDebug(TAG, "开始第" + sendCount + "轮唤醒查询：did=" + did
                    + "，最多重试" + maxRetries + "轮");
            int responseCount = 0;
            // Counts the addresses that are already answered; pending and failed addresses are
            // sent instead of counted.
            for (String ip : targetLastLogin.keySet()) {
                Integer ipStatus = targetLastLogin.get(ip);
                if (ipStatus != null && (ipStatus == STATE_PENDING || ipStatus == STATE_SEND_FAILED)) {
                    Integer lastTime = sendMaps.get(ip);
                    long curr = System.currentTimeMillis() / 1000;
                    int currTime = Long.valueOf(curr).intValue();
                    InetAddress targetIp;
                    // Example: an address last sent at second 1000 is skipped when the current
                    // second is 1001 (difference 1) and resent at 1002.
                    if ((lastTime != null) && (curr - lastTime <= 1L)) {
                        LogUtils2.logDebug(TAG, ip + "：距离上次发送不足1秒，跳过本轮发送");
                        continue;
                    } else {
                        sendMaps.put(ip, currTime);
                    }
                    try {
                        // If the p6s.push.host system property is set, it becomes the destination
                        // for every address, while the map key stays the original address.
                        targetIp = InetAddress.getByName(System.getProperty("p6s.push.host", ip));
                    } catch (UnknownHostException e) {
                        LogUtils2.logError(TAG, String.format("第%d轮：目标IP(%s)地址解析失败，原因=%s", sendCount, ip, e.getMessage()));
                        // An address that cannot be resolved stays pending and is tried again in
                        // the next round.
                        continue;
                    }
                    LogUtils2.logDebug(TAG, String.format("第%d轮：did=%s，目标IP(%s)地址解析成功，准备发送UDP查询包",
                            sendCount, did, ip));
                    DatagramPacket dp = new DatagramPacket(sendBuff, sendBuff.length, targetIp, targetPort);
                    try {
                        ds.send(dp);
                        LogUtils2.logDebug(TAG, String.format("第%d轮：已向目标IP(%s:%d)发送UDP查询包", sendCount, ip, targetPort));
                    } catch (IOException e) {
                        LogUtils2.logError(TAG, String.format("第%d轮：did=%s，向目标IP(%s:%d)发送UDP查询包失败，原因=%s",
                                sendCount, did, ip, targetPort, e.getMessage()));
                        // Marking the address failed keeps it eligible for resending in later
                        // rounds.
                        targetLastLogin.put(ip, STATE_SEND_FAILED);
                    }
                } else {
                    responseCount++;
                }
            }
            //如果所有的目标都已查询到结果则提前结束
            if (responseCount == targetLastLogin.size()) {
                LogUtils2.logDebug(TAG, "所有目标IP均已收到有效结果或已进入终止状态，结束查询重试");
                break;
            }

            // Only one reply is read per round; any further replies have to wait for later rounds.
            Arrays.fill(datagram, (byte) 0);
            DatagramPacket dp = new DatagramPacket(datagram, datagram.length);
            try {
                ds.receive(dp);
                LogUtils2.logDebug(TAG, "收到UDP响应：来源=" + dp.getAddress().getHostAddress()
                        + "，数据长度=" + dp.getLength());
            } catch (IOException e) {
                LogUtils2.logError(TAG, "接收UDP响应超时或失败：did=" + did
                        + "，本轮继续重试，原因=" + e.getMessage());
                // A timeout or receive error uses up the round, and the loop goes on to the retry
                // check.
                continue;
            }

            Arrays.fill(temp, (byte) 0);
            // The reply is decrypted into the 128-byte temp buffer, and a negative result drops
            // the reply.
            int decryptResult = Crypto.decrypt(wakeupKey.getBytes(), datagram, temp, temp.length);
            if (decryptResult < 0) {
                LogUtils2.logError(TAG, "UDP响应解密失败，忽略本次响应并继续重试" + did);
                continue;
            }
            // The plaintext length comes from the decrypted data and must fit within temp before a
            // string is built from it.
            int len = Crypto.getDataLength(temp);
            if (len < 0 || len > temp.length) {
                LogUtils2.logError(TAG, "UDP响应数据长度无效，忽略本次响应并继续重试" + did);
                continue;
            }
            String resp = new String(temp, 0, len);
            LogUtils2.logDebug(TAG, sendCount + "：UDP响应解密成功-receive msg: " + resp + did);
            // Example: "LastLogin=120&X=1" gives the field "LastLogin=120", which splits into
            // "LastLogin" and "120" and records 120. Any field containing LastLogin is parsed this
            // way.
            String[] item = resp.split("&");
            for (String str : item) {
                if (str.contains("LastLogin")) {
                    String[] kv = str.split("=");
                    // A field with no "=" value is skipped; a non-numeric value is skipped below.
                    if (kv.length < 2) {
                        LogUtils2.logError(TAG, "UDP响应格式无效，忽略该字段：" + did);
                        continue;
                    }
                    int lastLoginTime;
                    try {
                        lastLoginTime = Integer.parseInt(kv[1]);
                    } catch (NumberFormatException e) {
                        LogUtils2.logError(TAG, "UDP响应LastLogin值无效，忽略该字段：" + did);
                        continue;
                    }
                    LogUtils2.logDebug(TAG, String.format("第%d轮：did=%s，收到来源IP(%s)的LastLogin=%d",
                            sendCount, did, dp.getAddress().getHostAddress(), lastLoginTime));
                    // The reply's source address is compared case-insensitively with each
                    // requested address. Only a match is updated, so replies from other hosts
                    // leave the map unchanged.
                    for (String addr : targetIps) {
                        if (dp.getAddress().getHostAddress().equalsIgnoreCase(addr)) {
                            targetLastLogin.put(addr, lastLoginTime);
                            LogUtils2.logDebug(TAG, "已更新目标IP：did=" + did + "，IP=" + addr + "，最近登录时间=" + lastLoginTime);
                        }
                    }
                }
            }
        }
        ds.close();
        // The map is reduced to one result only after the socket is closed, whichever way the loop
        // ended.
        int rs = getEarliestLogin();
        LogUtils2.logDebug(TAG, "唤醒查询结束：最早登录时间=" + rs + "，最终目标状态=" + targetLastLogin);
        return rs;
    }

    private int getEarliestLogin() {
        // Starts at STATE_PENDING, which is also returned when the map is empty.
        Integer earliest = STATE_PENDING;
        if (targetLastLogin.size() == 0) {
            return earliest;
        }

        LogUtils2.logDebug(TAG, "map: " + targetLastLogin);

        /**
         * 在所有已收到的结果中取最小的非负值（最早登录时间）；
         * 若没有任何非负结果，则取各负数状态中最大的一个。
         */
        for (Integer val : targetLastLogin.values()) {
            // Non-negative values win, and the smallest is kept. Among negatives the largest is
            // kept. Example: {120, 95, -99} gives 95, and {-99, -4} gives -4, so a send failure is
            // reported over a pending state.
            if (val < 0) {
                //状态为负数，可能是其他错误，但不影响判定
                if (earliest < val) {
                    earliest = val;
                }
            } else if (earliest < 0 || earliest > val) {
                //已收到上线查询结果
                earliest = val;
            }
        }
        return earliest;
    }
}
