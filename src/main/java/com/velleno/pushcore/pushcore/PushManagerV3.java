/*
 * Subscribes or unsubscribes a device ID for push delivery over the NDT library, and reports the
 * outcome to an Android Handler. subOrUnSub restarts NDT and calls getNewSNDIDString, which runs
 * WiPN_QueryAll against the fixed QueryDID list and stores the returned server list in
 * gSNDIDString. It then calls sendCmooand, which builds JSON with getCommand, sends it through
 * WiPN_API_Send to those servers and returns the reply's "RET" field. The command carries the
 * static sub_token, which only getDPSToken sets. Each WiPN routine deinitializes and reinitializes
 * NDT itself and holds mutex_SendTo while it sends and receives.
 */
package com.velleno.pushcore.pushcore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cs2.sps.SPS_API;
import com.torbemex.ppcs_api.DPS_API;
import com.ndt.ppcs_api.NDT_API;
import com.ndt.ppcs_api.st_NDT_NetInfo;
import com.velleno.utils.PushLog;

import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushManagerV3 {
    private static final String TAG_JAVASOCK = "dev_";
    /**
     * what codes that subOrUnSub puts on the Handler message: NET_SUCCESS after an accepted
     * command, NET_ERROR after any failed step.
     */
    public static final int NET_SUCCESS = 105;
    public static final int NET_ERROR = 104;
    /**
     * Equals -1000. The WiPN routines return it for rejected arguments, and getErrorCodeInfo names
     * every code below -99 this way.
     */
    public static int WiPN_ERROR_InvalidParameter = -0x03E8;
    /**
     * Mode argument passed to every NDT_PPCS_SendTo and NDT_PPCS_SendToByServer call in this
     * class.
     */
    public static int SendToMode = 1;
    public static boolean WRITE_LOG_TO_FILE = true;
    private static Context context;
    /**
     * Passed with InitString to NDT_PPCS_Initialize by NDT_Init.
     */
    public static String AES128Key = "YOUR_AES128_KEY_";
    public static String InitString = "EEGDFHBBKBIFGCJPFFHAFPEFGNNKHKNCHCFNBHDIACJHLNKJDKAOCHPPGALCICLFAKNAKDDMOGNGBADO";
    public static String SPS_AuthWord = "YOUR_SPS_AUTH_WORD";
    public static String AG_Name = "FCM";
    public static String gAPP_Name = "P6SLite";
    /**
     * Set by getDPSToken from the first 32 bytes of an acquired token. Read by getCommand as
     * "Token" and copied into subOrUnSub's success Bundle. It stays empty until a token has been
     * acquired.
     */
    public static String sub_token = "";
    /**
     * Held by WiPN_QueryAll, WiPN_API_Send and WiPN_Select around their send and receive phases,
     * so only one of them talks through NDT at a time.
     */
    public static Lock mutex_SendTo = new ReentrantLock();
    private String AuthWord = "YOUR_SPS_AUTH_WORD";
    /**
     * Server list in the form "count,ID,ID,...", for example "02,ID1,ID2". getNewSNDIDString and
     * WiPN_Select write it, and sendCmooand hands it to WiPN_API_Send.
     */
    private String gSNDIDString;
    /**
     * Ten query server IDs that WiPN_QueryAll tries in rotation, starting after a randomly chosen
     * one.
     */
    private final String[] QueryDID = {"AIPN-000003-WBLRK", "AIPN-000004-YZTTH", "AIPN-000005-FPCMT",
            "AIPN-000006-UGBLW", "AIPN-000007-DDFGM", "AIPN-000008-CYTKR", "AIPN-000009-UCWJJ", "AIPN-000010-DNWBL",
            "AIPN-000011-ENGMG", "AIPN-000012-UYYZK"};
    private static final Lock _mutex = new ReentrantLock(true);
    private static PushManagerV3 instance = null;
    /**
     * The host comes from the system property p6s.push.host when it is set. getDPSToken uses it
     * together with dps_port and dps_key.
     */
    private static String dps_server = System.getProperty("p6s.push.host", "203.0.113.10");
    private static int dps_port = 32750;
    private static String dps_key = "YOUR_DPS_KEY";
    /**
     * Channel number sent as "CH" in the Subscribe and UnSubscribe commands that subOrUnSub
     * issues.
     */
    private static int m_ch = 10000;
    private PushManagerV3() {
    }

    /**
     * Creates the shared instance lazily. The second null check, inside the class lock, stops two
     * racing callers from both constructing one.
     */
    public static PushManagerV3 getInstance() {
        if (instance == null) {
            synchronized (PushManagerV3.class) {
                if (instance == null) {
                    instance = new PushManagerV3();
                }
            }
        }
        return instance;
    }
    /**
     * Initializes DPS and tries to acquire a token even if initialization reported an error; only
     * codes below zero other than -2 are logged. On success it keeps the first 32 of the 48 buffer
     * bytes as sub_token, deinitializes DPS and returns the token. On failure it returns ""
     * without deinitializing and leaves sub_token as it was.
     */
    public static String getDPSToken(){
        int ret1 = DPS_API.DPS_Initialize(dps_server, dps_port, dps_key, 0);
        if (ret1 < 0 && ret1 != -2){
            PushLog.w(TAG_JAVASOCK, String.format("DPS_Initialize fail ret=%d[%s]", ret1, getErrorCodeInfo(ret1)));
        }
        {
            byte[] buf = new byte[48];
            Arrays.fill(buf, (byte) 0);
            int ret = DPS_API.DPS_TokenAcquire(buf, 48);
            if (ret < 0) {
                PushLog.e(TAG_JAVASOCK, "DPS_TokenAcquire fail ret = " + ret);
                return "";
            }
            else {
                sub_token = new String(Arrays.copyOf(buf, 32));
                PushLog.e(TAG_JAVASOCK, "get new token, length=" + sub_token.length());
                DPS_API.DPS_DeInitialize();
                return sub_token;
            }
        }
    }
    /**
     * Runs on the caller's thread and posts exactly one message to the handler. Every failed step
     * posts NET_ERROR with no data, and success posts NET_SUCCESS with sub_token, the DID and the
     * subKey in a Bundle. NDT is deinitialized first so that NDT_Init starts from a clean state.
     */
    public void subOrUnSub(Handler handler,String did, boolean isSub,String subKey){
        Message message = handler.obtainMessage();
        NDT_API.NDT_PPCS_DeInitialize();

        int ret0 = NDT_Init();
        // NDT_Init returns -1 when NDT is already initialized, and that case counts as usable.
        // Only codes below -1 stop here.
        if (ret0 < -1){
            message.what = NET_ERROR;
            message.sendToTarget();
            return;
        }
        // Both branches first refresh gSNDIDString, because sendCmooand sends to whatever server
        // list it holds.
        if (isSub){
            int ret = getNewSNDIDString(did);
            if (ret != 0){
                message.what = NET_ERROR;
                message.sendToTarget();
                return;
            }
            // Subscribe succeeds only when the server's RET is 1. A negative transport code from
            // WiPN_API_Send also ends with NET_ERROR.
            if (sendCmooand("Subscribe",did,m_ch,subKey) != 1){
                message.what = NET_ERROR;
                message.sendToTarget();
                return;
            }

        }else {

            int ret = getNewSNDIDString(did);
            if (ret != 0){
                message.what = NET_ERROR;
                message.sendToTarget();
                return;
            }
            int ret2 = sendCmooand("UnSubscribe",did,m_ch,subKey);
            // For UnSubscribe, a RET of 1 and a RET of -113 both fall through to the success
            // message. Any other value, including transport errors, posts NET_ERROR.
            if (ret2 == 1) {

            }else if (ret2 == -113){

            }else{
                message.what = NET_ERROR;
                message.sendToTarget();
                return;
            }
        }
        message.what = NET_SUCCESS;
        Bundle bundle = new Bundle();
        bundle.putString("sub_token",sub_token);
        bundle.putString("sub_did",did);
        bundle.putString("sub_subKey",subKey);
        message.setData(bundle);
        message.sendToTarget();
    }

    public void SPS_Init(){
        SPS_API.CS2_SPS_Initialize();
    }
    /**
     * Returns the raw NDT code. WiPN_QueryAll, WiPN_API_Send and subOrUnSub accept 0 and -1, while
     * WiPN_Select accepts only 0 and up.
     */
    public static int NDT_Init(){
        System.out.println("NDT_PPCS_Initialize(" + InitString + ",0,null," + AES128Key + ") ...");
        int ret = NDT_API.NDT_PPCS_Initialize(InitString, 0, null, AES128Key);
        if(ret < -1){
            PushLog.w(TAG_JAVASOCK, String.format("NDT_PPCS_Initialize fail ret=%d[%s]", ret, getErrorCodeInfo(ret)));
        }
        if (ret == 0 || ret == -1) {
            System.out.println("NDT_PPCS_Initialize OK:" + ret);
        } else {
            System.out.println("NDT_PPCS_Initialize failed:" + ret);
        }
        return ret;
    }
    /**
     * Errors from deinitializing are ignored, so callers can run this before NDT_Init whether or
     * not NDT was initialized.
     */
    private static void NDT_DeInit(){
        System.out.println("NDT_PPCS_DeInitialize() ...");
        int ret = NDT_API.NDT_PPCS_DeInitialize();
        if (ret == 0) {
            System.out.println("NDT_PPCS_DeInitialize done! ret=" + ret);
        }
    }
    /**
     * Returns the UTF-8 text before the first zero byte. For example, {'O','K',0,...} gives "OK",
     * and a buffer that starts with a zero gives "".
     */
    private static String getAvailableString(byte[] data)
    {
        // stays -1 when no terminating zero is found, so the conversion fails and null is returned
        int availableLen = -1;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == 0x00) {
                availableLen = i;
                break;
            }
        }
        try {
            return new String(data, 0, availableLen, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends "DID=<ServerDIDString>&" to the query servers one at a time until one accepts it, then
     * waits for that server's reply in QSResultBuf. The capacity goes in BufSize[0]. A
     * non-negative return means a reply arrived; otherwise the last NDT error is returned. An
     * NDTByServerString must have at least 48 characters and needs a 16-character NDTByAES128Key.
     * When no server string is given, plain SendTo is used.
     */
    public static int WiPN_QueryAll(String ServerDIDString, String[] QSDID, byte[] QSResultBuf, int[] BufSize, String NDTByServerString, String NDTByAES128Key)
    {
        if (ServerDIDString == null || ServerDIDString.length() == 0) {
            System.out.println("WiPN_QueryAll: Invalid Device DID!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (QSDID == null || QSDID.length == 0) {
            System.out.println("WiPN_QueryAll: Invalid QS DID!!");
            return WiPN_ERROR_InvalidParameter;
        } else {
            int iTemp;
            // The loop stops at the first null entry, so iTemp reaches the array length only when
            // no entry is null. For example, {"A", null} stops at 1 and is rejected.
            for (iTemp=0; iTemp < QSDID.length; iTemp++) {
                if(QSDID[iTemp] == null){
                    break;
                }
            }
            if (iTemp != QSDID.length) {
                System.out.println("WiPN_QueryAll: _QS_DID[" + iTemp + "] have no DID!!");
                return WiPN_ERROR_InvalidParameter;
            }
        }
        if (QSResultBuf == null || BufSize[0] == 0) {
            System.out.println("WiPN_QueryAll: Invalid QSResultBuf or BufSize!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (NDTByServerString != null && 48 > NDTByServerString.length()) {
            System.out.println("WiPN_QueryAll: " + "Invalid NDTByServerString Parameter!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (NDTByAES128Key != null && 16 != NDTByAES128Key.length()) {
            System.out.println("WiPN_QueryAll: " + "Invalid NDTByAES128Key Parameter!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (NDTByServerString != null && NDTByAES128Key == null){
            System.out.println("WiPN_QueryAll: " + "NDTByAES128Key is null, Invalid NDTByAES128Key!!");
            return WiPN_ERROR_InvalidParameter;
        }

        final int default_timeout = 3000;
        final int MaxRetryCount = 5;
        int Handle = -1;
        int ret = 0;
        int QS_Count, QS_index = 0;

        // Restarting NDT before the query means a previous caller's NDT state is discarded.
        NDT_DeInit();
        ret = NDT_Init();
        if (-1 > ret) {
            System.out.println("WiPN_QueryAll: NDT_PPCS_Initialize failed: ret=" + ret);
            return ret;
        }

        String QueryCmd = "DID=" + ServerDIDString + "&";
        System.out.println("WiPN_QueryAll: QueryCmd: " + QueryCmd);

        QS_Count = QSDID.length;
        int QueryCmdLen = QueryCmd.length();

        // SentFlag is sized one past the server count, with the trailing slot preset to 1. A
        // server's slot becomes 1 once it has accepted a send or has used up its -23 retries, and
        // sweeps skip it from then on.
        byte[] SentFlag = new byte[QS_Count + 1];
        Arrays.fill(SentFlag, (byte) 0);
        SentFlag[QS_Count] = 1;
        // start with a randomly chosen query server
        Random random = new Random();
        random.setSeed(System.currentTimeMillis());
        // Masking the sign bit keeps the value non-negative before the modulo. For example,
        // nextInt -7 becomes 2147483641, and 2147483641 % 10 gives index 1. Because the sweep
        // advances before use, the first server tried is QS[2].
        QS_index = (random.nextInt() & 0x7fffffff) % QS_Count;
        int i = 0;
        mutex_SendTo.lock();
        try {
            System.out.println("WiPN_QueryAll: " + "get the mutex_SendTo lock!");
            short GetBufErrorCount = 0;
            short ServerRecvfromErrorCount = 0;
            // The outer loop restarts sending with a fresh handle. This happens only after the
            // remote side closes the handle (-36).
            resend:
            while (true) {
                Handle = -1;
                while (true) {
                    // A negative Handle means nothing has been accepted yet, so a send sweep runs.
                    // Once a send is accepted, the next pass of this loop takes the receive branch
                    // instead.
                    if (Handle < 0) {
                        for (i = 0; i < QS_Count; i++) {
                            QS_index = (QS_index + 1) % QS_Count;

                            if (1 == SentFlag[QS_index]) {
                                continue;
                            }
                            if (NDTByServerString == null) {
                                System.out.println("WiPN_QueryAll: send cmd to QS[" + QS_index + "]=" + QSDID[QS_index]
                                        + ", cmdSize=" + QueryCmdLen + ", NDT_PPCS_SendTo" + "(Mode:" + SendToMode + ") ...");
                                ret = NDT_API.NDT_PPCS_SendTo(QSDID[QS_index], QueryCmd.getBytes(), QueryCmdLen, SendToMode);
                            } else {
                                System.out.println("WiPN_QueryAll: send cmd to QS[" + QS_index + "]=" + QSDID[QS_index]
                                        + ", cmdSize=" + QueryCmdLen + ", NDT_PPCS_SendToByServer" + "(Mode:" + SendToMode + ") ...");
                                ret = NDT_API.NDT_PPCS_SendToByServer(QSDID[QS_index], QueryCmd.getBytes(),
                                        QueryCmdLen, SendToMode, NDTByServerString, NDTByAES128Key);
                            }
                            if (ret < 0) {
                                System.out.println("WiPN_QueryAll: send cmd to QS(" + QSDID[QS_index]
                                        + ") failed: ret=" + ret);
                                if (-1 == SentFlag[QS_index]){
                                    SentFlag[QS_index] = 1;
                                } else if (-23 == ret) {
                                    if (MaxRetryCount > GetBufErrorCount) {
                                        GetBufErrorCount += 1;
                                        --i;
                                        --QS_index; // Just for retry -- Send
                                    } else {
                                        GetBufErrorCount = 0; // reset the count of GetBufError
                                        SentFlag[QS_index] = 1;
                                    }
                                }
                            } else {
                                // Marking the server means a resend after -36 goes to a different
                                // server.
                                SentFlag[QS_index] = 1;
                                Handle = ret;
                                break;
                            }
                        }
                        // A full sweep in which no send was accepted ends the query, with ret
                        // still holding the last send error.
                        if (0 > Handle) {
                            break resend;
                        }
                    } else {
                        System.out.println("WiPN_QueryAll: send cmd to QS(" + QSDID[QS_index] + ") success! " + "Handle=" + Handle
                                + ", NDT_PPCS_RecvFrom" + " set Timeout: " + default_timeout + " ms ...");
                        // The reply is read with a 3000 ms timeout. The log then prints BufSize[0]
                        // as the received size.
                        ret = NDT_API.NDT_PPCS_RecvFrom(Handle, QSResultBuf, BufSize, default_timeout);
                        if (ret >= 0) {
                            System.out.println("WiPN_QueryAll: From Server(Handle=" + Handle + ",QS[" + i + "]="
                                    + QSDID[i] + ",Size=" + BufSize[0] + "):" + getAvailableString(QSResultBuf));
                            break resend;
                        }
                        System.out.println("WiPN_QueryAll: NDT_PPCS_RecvFrom: QS[" + QS_index + "]="
                                + QSDID[QS_index] + ", ret=" + ret);
                        // no ack from device, no push server knows the device, or timeout: receive once more
                        if (-27 != ret && -29 != ret && -3 != ret) {
                            if (-36 == ret) {
                                // handle closed by the remote side, send again
                                NDT_API.NDT_PPCS_CloseHandle(Handle);
                                System.out.println("WiPN_QueryAll: NDT_PPCS_CloseHandle(" + Handle + ")! retry to send ...");
                                continue resend;
                            }
                            // Any receive error other than the timeout-type codes and -36 ends the
                            // query with that code.
                            break resend;
                        }
                        // Timeout-type errors get exactly one more receive on the same handle. The
                        // counter is not reset by a resend, so -3 followed by -3 stops after two
                        // receives with ret -3.
                        if (1 == ServerRecvfromErrorCount) {
                            break resend;
                        }
                        ServerRecvfromErrorCount += 1;
                    }
                }
            }
        } finally {
            mutex_SendTo.unlock();
            System.out.println("WiPN_QueryAll: " + "release the mutex_SendTo lock!");
        }

        // The handle is closed only after the lock is released. The -36 path has already closed
        // its handle and reset Handle to -1.
        if (0 <= Handle) {
            NDT_API.NDT_PPCS_CloseHandle(Handle);
            System.out.println("WiPN_QueryAll: NDT_PPCS_CloseHandle(" + Handle + ") done!");
        }
        // NDT is left deinitialized, so every later NDT user must initialize it again, as each
        // WiPN routine does.
        NDT_DeInit();
        return ret;
    }
    /**
     * Sends Cmd to the servers listed in SNDIDString, in list order, until one accepts it. It then
     * makes one receive into RecvBuf, whose capacity is in BufSize[0]. It returns the receive
     * result, or the last send error if no server accepted the command. The arguments are checked
     * the same way as in WiPN_QueryAll.
     */
    public static int WiPN_API_Send(String SNDIDString, String Cmd, byte[] RecvBuf,int[] BufSize, String UserBreak, String NDTByServerString, String NDTByAES128Key)
    {
        if (SNDIDString == null || SNDIDString.length() == 0) {
            System.out.println("WiPN_API_Send: " + "Invalid ServerDIDString!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (Cmd == null || Cmd.length() == 0) {
            System.out.println("WiPN_API_Send: " + "Invalid Cmd!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (RecvBuf == null || BufSize[0] == 0) {
            System.out.println("WiPN_API_Send: " + "Invalid ResultBuf or BufSize!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (NDTByServerString != null && 48 > NDTByServerString.length()) {
            System.out.println("WiPN_API_Send: " + "Invalid NDTByServerString Parameter!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (NDTByAES128Key != null && 16 != NDTByAES128Key.length()) {
            System.out.println("WiPN_API_Send: " + "Invalid NDTByAES128Key Parameter!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (NDTByServerString != null && NDTByAES128Key == null){
            System.out.println("WiPN_API_Send: " + "NDTByAES128Key is null, Invalid NDTByAES128Key!!");
            return WiPN_ERROR_InvalidParameter;
        }

        final int default_timeout = 3000;
        final int MaxRetryCount = 5;
        int Handle = -1;
        int ret = 0;

        NDT_DeInit();
        ret = NDT_Init();
        if (-1 > ret) {
            System.out.println("WiPN_API_Send: NDT_PPCS_Initialize failed: ret=" + ret);
            return ret;
        }

        int Sepstr = SNDIDString.indexOf(",");
        // The count is the text between the first "=" (or the start, if there is none) and the
        // first comma. "02,ID1,ID2" gives 2, and "X=03,A,B,C" gives 3. A string with no comma, or
        // with a non-number before the comma, makes substring or Integer.valueOf throw.
        int SN_Count = Integer.valueOf(SNDIDString.substring(SNDIDString.indexOf("=") + 1, Sepstr));
        SNDIDString = SNDIDString.substring(Sepstr + 1);
        String[] SNDIDStr = SNDIDString.split(",");//使用正则匹配， 注意."."
        // Only the first SN_Count IDs are tried, even if more are listed. With a count of 0
        // nothing is sent, and the NDT_Init result (0 or -1) is returned.
        if (SN_Count < 0 || SN_Count > SNDIDStr.length) {
            System.out.println("WiPN_API_Send: " + "Invalid ServerDIDString!!");
            NDT_DeInit();
            return WiPN_ERROR_InvalidParameter;
        }
        // As in WiPN_QueryAll, slots are set to 1 once a server has accepted a send or has used up
        // its -23 retries. The trailing slot is preset to 1.
        byte[] SentFlag = new byte[SN_Count + 1];
        Arrays.fill(SentFlag, (byte) 0);
        SentFlag[SN_Count] = 1;
        mutex_SendTo.lock();
        try {
            System.out.println("WiPN_API_Send: " + "get the mutex_SendTo lock!");
            int i = 0;
            short GetBufErrorCount = 0;
            while(Handle < 0) {
                // Unlike WiPN_QueryAll, every sweep starts at index 0, so the order of
                // gSNDIDString decides which server gets the command first.
                for (i = 0; i < SN_Count; i++) {
                    if (1 == SentFlag[i]) {
                        continue;
                    }

                    System.out.println("WiPN_API_Send: " + Cmd);
                    int CmdSize = Cmd.length();
                    System.out.println("WiPN_API_Send: " + "send cmd to SN[" + i + "]=" + SNDIDStr[i] + ", cmdSize=" + CmdSize
                            + ", NDT_PPCS_SendTo ...");
                    if (NDTByServerString == null) {
                        System.out.println("WiPN_API_Send: " + "send cmd to SN[" + i + "]=" + SNDIDStr[i] + ", cmdSize=" + CmdSize
                                + ", NDT_PPCS_SendTo" + "(Mode:" + SendToMode + ") ...");
                        ret = NDT_API.NDT_PPCS_SendTo(SNDIDStr[i], Cmd.getBytes(), CmdSize, SendToMode);
                    } else {
                        System.out.println("WiPN_API_Send: " + "send cmd to SN[" + i + "]=" + SNDIDStr[i] + ", cmdSize=" + CmdSize
                                + ", NDT_PPCS_SendToByServer" + "(Mode:" + SendToMode + ") ...");
                        ret = NDT_API.NDT_PPCS_SendToByServer(SNDIDStr[i], Cmd.getBytes(), CmdSize, SendToMode,
                                NDTByServerString, NDTByAES128Key);
                    }
                    if (ret < 0) {
                        System.out.println("WiPN_API_Send: " + "send cmd to SN[" + i + "]=" + SNDIDStr[i] + " failed: ret=" + ret);
                        if (-1 == SentFlag[i]){
                            SentFlag[i] = 1;
                        } else if (-23 == ret) {
                            if (MaxRetryCount > GetBufErrorCount){
                                GetBufErrorCount += 1;
                                // Decrementing i sends to the same server again on the next
                                // iteration. Up to five retries are shared by all servers.
                                --i; // Just for retry
                            } else {
                                GetBufErrorCount = 0; // reset the count of GetBufError
                                SentFlag[i] = 1;
                            }
                        }
                    } else {
                        SentFlag[i] = 1;
                        Handle = ret;
                        break;
                    }
                }
                // If no server accepted the command, the method ends with the last send error in
                // ret.
                if (0 > Handle){
                    break;
                }

                System.out.println("WiPN_API_Send: " + "send cmd to SN[" + i + "]=" + SNDIDStr[i] + " success! Handle=" + Handle
                        + ", NDT_PPCS_RecvFrom set Timeout:" + default_timeout
                        + " ms ...");
                // Only one receive is attempted. Because Handle is now set, the while loop ends
                // whether the receive succeeds or fails, and its code is returned.
                ret = NDT_API.NDT_PPCS_RecvFrom(Handle, RecvBuf, BufSize, default_timeout);
                if (ret < 0) {
                    System.out.println("WiPN_API_Send: " + "NDT_PPCS_RecvFrom: SN[" + i + "]=" + SNDIDStr[i] + ", ret=" + ret);
                } else {
                    System.out.println("WiPN_API_Send: " + "From Server(Handle=" + Handle + ",SN[" + i + "]=" + SNDIDStr[i] + ",Size=" + BufSize[0] + "):" + getAvailableString(RecvBuf));
                }
            }
        } finally {
            mutex_SendTo.unlock();
            System.out.println("WiPN_API_Send: " + "release the mutex_SendTo lock!");
        }

        if (0 <= Handle) {
            NDT_API.NDT_PPCS_CloseHandle(Handle);
            System.out.println("WiPN_API_Send: " + "NDT_PPCS_CloseHandle(" + Handle + ") done!");
        }
        NDT_DeInit();
        return ret;
    }
    /**
     * Sends "UTCT=0&" to each listed server under mutex_SendTo, times each send and closes any
     * handle it gets without reading a reply. If at least one send succeeded, it reorders the IDs
     * using the measured times and rewrites gSNDIDString as a two-digit count followed by the IDs.
     * It returns 0 in that case, otherwise the last send error.
     */
    public int WiPN_Select( String SNDIDString, String NDTByServerString, String NDTByAES128Key) {
        if (SNDIDString == null || SNDIDString.length() == 0) {
            System.out.println("WiPN_Select: " + "Invalid ServerDIDString!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (NDTByServerString != null && 48 > NDTByServerString.length()) {
            System.out.println("WiPN_Select: " + "Invalid NDTByServerString Parameter!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (NDTByAES128Key != null && 16 != NDTByAES128Key.length()) {
            System.out.println("WiPN_Select: " + "Invalid NDTByAES128Key Parameter!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (NDTByServerString != null && NDTByAES128Key == null){
            System.out.println("WiPN_Select: " + "Invalid NDTByAES128Key Parameter!!");
            return WiPN_ERROR_InvalidParameter;
        }

        int ret = 0;

        NDT_DeInit();
        ret = NDT_Init();
        // This check is stricter than the other routines: -1 (already initialized) is rejected
        // here too.
        if (0 > ret) {
            System.out.println("WiPN_Select: NDT_PPCS_Initialize failed: ret=" + ret);
            return ret;
        }
        int Sepstr = SNDIDString.indexOf(",");
        int SN_Count = Integer.valueOf(SNDIDString.substring(SNDIDString.indexOf("=") + 1, Sepstr));
        SNDIDString = SNDIDString.substring(Sepstr + 1);
        String[] SNDIDStr = SNDIDString.split(",");//使用正则匹配， 注意."."
        if (SN_Count < 0 || SN_Count > SNDIDStr.length) {
            System.out.println("WiPN_Select: " + "Invalid ServerDIDString!!");
            NDT_DeInit();
            return WiPN_ERROR_InvalidParameter;
        }
        long[] Time = new long[SN_Count];
        Arrays.fill(Time, 0);
        int Handle = 0;
        int success_count = 0;
        mutex_SendTo.lock();
        try {
            System.out.println("WiPN_Select: " + "get the mutex_SendTo lock!");
            long startTime;
            String SelectCmd = "UTCT=0&";
            int SelectCmdLen = SelectCmd.length();
            for (int i = 0; i < SN_Count; i++) {
                startTime = System.currentTimeMillis();

                if (NDTByServerString == null) {
                    ret = NDT_API.NDT_PPCS_SendTo(SNDIDStr[i], SelectCmd.getBytes(), SelectCmdLen, SendToMode);
                } else {
                    ret = NDT_API.NDT_PPCS_SendToByServer(SNDIDStr[i], SelectCmd.getBytes(), SelectCmdLen, SendToMode,
                            NDTByServerString, NDTByAES128Key);
                }
                // The elapsed time is recorded for failed sends as well, so failed servers are
                // still ordered by their times.
                Time[i] = System.currentTimeMillis() - startTime;
                System.out.println("WiPN_Select: " + i + "-SendTo(" + SNDIDStr[i] + ") done! ret=" + ret + ", TimeUsed:" + Time[i] + " ms");

                if (ret < 0) {
                    continue;
                }else{
                    success_count += 1;
                }
                Handle = ret;
                NDT_API.NDT_PPCS_CloseHandle(Handle);
            }
        }finally {
            mutex_SendTo.unlock();
            System.out.println("WiPN_Select: " + "release the mutex_SendTo lock!");
        }
        if(success_count > 0)
        {
            // 使用选择排序
            for (int i = 0; i < SN_Count - 1; i++) {
                int min = i;
                for (int j = i + 1; j < SN_Count; j++) {
                    if (Time[min] > Time[j]) {
                        min = j;
                    }
                }
                if (min != i) {
                    String temp = SNDIDStr[i];
                    SNDIDStr[i] = SNDIDStr[min];
                    SNDIDStr[min] = temp;
                }
            }
            // "%02d" pads the count, so 3 becomes "03" and the result reads "03,A,B,C". This is
            // the form WiPN_API_Send parses, and only the first SN_Count IDs are kept.
            String SelectDIDStr = String.format("%02d", SN_Count);
            for (int i = 0; i < SN_Count; i++) {
                SelectDIDStr = SelectDIDStr.concat(String.format(",%s", SNDIDStr[i]));
            }
            gSNDIDString = SelectDIDStr;
        }

        NDT_DeInit();
        if(success_count > 0)
        {
            return 0;
        }
        else
        {
            return ret;
        }
    }

    /**
     * Queries the query servers about did using a zeroed 1280-byte buffer, then keeps the text
     * between "Subs=" and the next "&". For example, "...Subs=02,ID1,ID2&..." stores "02,ID1,ID2"
     * in gSNDIDString. On failure it returns the negative code and leaves gSNDIDString unchanged.
     * A successful reply without "Subs=" makes substring throw.
     */
    public int getNewSNDIDString(String did){
        String getSNDID;
        byte[] Result = new byte[1280];
        Arrays.fill(Result, (byte) 0);
        int[] QueryResultSize = {Result.length};
        int ret = WiPN_QueryAll(did, QueryDID, Result, QueryResultSize, null, null);
        // The reply is cut at the first zero byte, so unused buffer space is not decoded.
        String QSResult = new String(Arrays.copyOf(Result,getValidLength(Result)));
        if (ret < 0){
            PushLog.w(TAG_JAVASOCK, String.format("WiPN_QueryAll fail ret=%d[%s]", ret, getErrorCodeInfo(ret)));
            return ret;
        }else{
            getSNDID = QSResult.substring(QSResult.indexOf("Subs="));
            gSNDIDString = getSNDID.substring(getSNDID.indexOf("Subs=")+5,getSNDID.indexOf("&"));
        }
        return ret;
    }

    /**
     * Returns the index of the first zero byte, or the full length if there is none. For example,
     * {65,66,0,67} gives 2. Null or empty input gives 0.
     */
    public int getValidLength(byte[] bytes){
        int validLength = 0;
        if (bytes == null || bytes.length == 0)
            return validLength;
        for (validLength = 0; validLength< bytes.length;validLength++){
            byte b = bytes[validLength];
            if(b == 0) break;
        }
        return validLength;
    }

    /**
     * Runs NDT network detection with a 3000 ms timeout and returns 0 whatever the result.
     */
    @SuppressLint("DefaultLocale")
    private int networkDetect() {
        st_NDT_NetInfo NetInfo = new st_NDT_NetInfo();
        NDT_API.NDT_PPCS_NetworkDetect(NetInfo, 3000);
        byte bServerHelloAck = NetInfo.bServerHelloAck;
        return 0;
    }
    /**
     * Reads a time value from the NDT API version string and stores it in UTCT[0] when an array is
     * passed. For example, "...UTCT=0x000000FF..." yields 255.
     */
    public long time_NDT(long[] UTCT)
    {
        String str;
        String Cloud_sNDTInitString = NDT_API.NDT_PPCS_GetAPIVersion(null);

        // 8 hex digits following "UTCT=0x"
        str = Cloud_sNDTInitString.substring(Cloud_sNDTInitString.indexOf("UTCT") + "UTCT=0x".length(), Cloud_sNDTInitString.indexOf("UTCT") + "UTCT=0x".length() + 8);
        long time_ndt = Long.parseLong(str, 16);

        if(UTCT != null)
            UTCT[0] = time_ndt;
        return time_ndt;
    }
    /**
     * Builds the JSON command string. Subscribe adds DID, CH and SubKey; UnSubscribe adds DID and
     * CH; any other act carries only ACT, Token, AG, APPName and UTCT. JSON errors are swallowed,
     * so a field may be missing but a string is always returned.
     */
    public String getCommand(String act,String did,int ch,String sub_key) {
        JSONObject jSONObject = new JSONObject();
        long utct = time_NDT(null);
        // The NDT time is formatted as uppercase hex with a "0x" prefix. For example, 255 becomes
        // "0xFF".
        String hex = "0x" + String.format("%x", utct).toUpperCase();
        if (act.equals("Subscribe")) {
            try {
                jSONObject.put("DID", did);
                jSONObject.put("CH", ch);
                jSONObject.put("SubKey", sub_key);
            } catch (Exception unused) {
            }
        }
        if (act.equals("UnSubscribe")) {
            try {
                jSONObject.put("DID", did);
                jSONObject.put("CH", ch);
            } catch (Exception unused2) {
            }
        }
        try {
            jSONObject.put("ACT", act);
            jSONObject.put("Token", sub_token);
            jSONObject.put("AG", AG_Name);
            jSONObject.put("APPName", gAPP_Name);
            jSONObject.put("UTCT", hex);
        } catch (Exception unused3) {
        }
        return jSONObject.toString();
    }

    /**
     * Sends the command to the servers in gSNDIDString with a 512-byte reply buffer. A negative
     * transport code is returned as it is. Otherwise the reply is parsed as JSON and its "RET"
     * value is returned. If parsing fails or "RET" is missing, the exception is caught and the
     * non-negative WiPN_API_Send result is returned instead.
     */
    public int sendCmooand(String string,String did,int ch,String sub_key) {
        byte[] bArr = new byte[512];
        int[] iArr = new int[1];
        iArr[0] = bArr.length;
        String command = getCommand(string,did,ch,sub_key);
        int WiPN_API_Send = WiPN_API_Send(gSNDIDString, command, bArr, iArr, null, null, null);
        if (WiPN_API_Send < 0) {
            PushLog.e(TAG_JAVASOCK, String.format(string+" fail ret=%d[%s]", WiPN_API_Send, getErrorCodeInfo(WiPN_API_Send)));
            return WiPN_API_Send;
        }
        // The whole 512-byte buffer is decoded, including the zero bytes after the reply text.
        String str = new String(bArr);
        try {
            JSONObject jSONObject = new JSONObject(str);

            WiPN_API_Send = jSONObject.getInt("RET");

            if (WiPN_API_Send == 1) {
                if (string.equalsIgnoreCase("ChkSubscribe")) {
                    try {
                        JSONArray jSONArray = jSONObject.getJSONArray("Subs");
                        for (int i = 0; i < jSONArray.length(); i++) {
                            String string2 = jSONArray.getString(i);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (string.equalsIgnoreCase("CheckPush")) {
                    int i2 = jSONObject.getInt("PushStatus");
                }
            }

            PushLog.e(TAG_JAVASOCK, "push v3 subUnsub ret:" + WiPN_API_Send );
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        return WiPN_API_Send;
    }

    /**
     * Maps an NDT return code to a name for the log messages. Positive values are described as a
     * possible handle or size. Anything below -99, such as -1000 or -113, is reported as
     * WiPN_ERROR_InvalidParameter. Codes with no case of their own fall to the default text.
     */
    private static String getErrorCodeInfo(int ErrorCode) {
        if (ErrorCode > 0) {
            return "UnknownError, May be a handle value or Data Size!";
        }
        if (ErrorCode < -99) {
            return "WiPN_ERROR_InvalidParameter";
        }
        switch (ErrorCode) {
            case 0: return "NDT_ERROR_NoError";
            case -1: return "NDT_ERROR_AlreadyInitialized";
            case -2: return "NDT_ERROR_NotInitialized";
            case -3: return "NDT_ERROR_TimeOut";
            case -4: return "NDT_ERROR_ScketCreateFailed";
            case -5: return "NDT_ERROR_ScketBindFailed";
            case -6: return "NDT_ERROR_HostResolveFailed";
            case -7: return "NDT_ERROR_ThreadCreateFailed";
            case -8: return "NDT_ERROR_MemoryAllocFailed";
            case -9: return "NDT_ERROR_NotEnoughBufferSize";
            case -10: return "NDT_ERROR_InvalidInitString";
            case -11: return "NDT_ERROR_InvalidAES128Key";
            case -12: return "NDT_ERROR_InvalidDataOrSize";
            case -13: return "NDT_ERROR_InvalidDID";
            case -14: return "NDT_ERROR_InvalidNDTLicense";
            case -15: return "NDT_ERROR_InvalidHandle";
            case -16: return "NDT_ERROR_ExceedMaxDeviceHandle";
            case -17: return "NDT_ERROR_ExceedMaxClientHandle";
            case -18: return "NDT_ERROR_NetworkDetectRunning";
            case -19: return "NDT_ERROR_SendToRunning";
            case -20: return "NDT_ERROR_RecvRunning";
            case -21: return "NDT_ERROR_RecvFromRunning";
            case -22: return "NDT_ERROR_SendBackRunning";
            case -23: return "NDT_ERROR_DeviceNotOnRecv";
            case -24: return "NDT_ERROR_ClientNotOnRecvFrom";

            case -25: return "NDT_ERROR_NoAckFromCS";
            case -26: return "NDT_ERROR_NoAckFromPushServer";
            case -27: return "NDT_ERROR_NoAckFromDevice";
            case -28: return "NDT_ERROR_NoAckFromClient";
            case -31: return "NDT_ERROR_UserBreak";

            case -29: return "NDT_ERROR_NoPushServerKnowDevice";
            case -30: return "NDT_ERROR_NoPushServerKnowClient";

            case -32: return "NDT_ERROR_SendToNotRunning";
            case -33: return "NDT_ERROR_RecvNotRunning";
            case -34: return "NDT_ERROR_RecvFromNotRunning";
            case -35: return "NDT_ERROR_SendBackNotRunning";

            case -36: return "NDT_ERROR_RemoteHandleClosed";

            case -99: return "NDT_ERROR_FAESupportNeeded";

            default: return "Unknown, something is wrong!";
        }
    }
}
