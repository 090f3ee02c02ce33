/*
 * Registers a device ID for push delivery, or removes it, by exchanging commands with query
 * servers and subscribe servers through the NDT API and reporting the outcome to an Android
 * Handler. initDPSToken fetches a token through DPS and keeps it in the static sub_token.
 * subOrUnSub then picks the query-server list, init string and AES key from the ID's prefix and
 * restarts NDT and SPS. Next it checks the network, asks a query server for the subscribe-server
 * list, and sends the subscribe or unsubscribe command to that list. Calls share state through the
 * singleton's fields (curDid, gSubsString, QueryDID, initString, aes128key), and both send/receive
 * loops run under mutex_SendTo.
 */
package com.velleno.pushcore.pushcore;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cs2.sps.SPS_API;
import com.torbemex.ppcs_api.DPS_API;
import com.torbemex.client.WiPN_StringEncDec;
import com.ndt.ppcs_api.NDT_API;
import com.ndt.ppcs_api.st_NDT_NetInfo;
import com.velleno.utils.PushLog;

import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PushManagerV2 {

    private static final String aes128key_ZWIOTB = "YOUR_IOTB_AESKEY";
    private static final String aes128key_old = "YOUR_AES128_KEY_";
    /**
     * Mutable unlike its neighbours: subOrUnSub replaces it according to the device prefix before
     * initNDT reads it, so the key used for initialization is the one chosen by the latest
     * subOrUnSub call.
     */
    private static String aes128key = "YOUR_AES128_KEY_";
    private static final String gEncDecKey = aes128key_old;
    public static final String gAPP_Name = "P6SLite";
    /**
     * Values placed in Message.what; subOrUnSub sends exactly one of them per call that reaches
     * the handler.
     */
    public static final int NET_ERROR = 104;
    public static final int NET_SUCCESS = 105;
    /**
     * Returned by WiPN_QueryAll and WiPN_API_Send when a parameter check fails, before any lock is
     * taken or anything is sent.
     */
    public final static int WiPN_ERROR_InvalidParameter = -1000;

    /**
     * Init string handed to NDT_PPCS_Initialize by initNDT; subOrUnSub overwrites it with one of
     * the prefix-specific strings below.
     */
    private String initString = "EBGDEJBJKGJKGGJJEPGNFPEHHBNLCBMDCJFEFPHABJNJLDPBHNBHGIOIGOOMJIPOBNJPPDDILMNGFKHGJMIBJDBJ";
    private String initString_ZWAP = "EBGDEJBJKGJKGGJJEPGNFPEHHBNLCBMDCJFEFPHABJNJLDPBHNBHGIOIGOOMJIPOBNJPPDDILMNGFKHGJMIBJDBJ";
    private String initString_GLS = "EBGAEDBDKJJAGMJDEEGBFDEPHKMLHFIIHEAIBAGHEBJNPFKGGBBCGLPDDGKDNJPFBAILKECCLFNIEICPNNILJHEHNALHBEHDBFHIDHFPILOEBNGAFG";
    private String initString_iotb = "EEGDFHBLKGJOGCJEFOHCFOFMDBNIDOMEBFGMGCAHGKLKIKMKBOHDAMIPEGMKLLMMCOPENFBAJPKNDAFNKNLHIOEPMLKNBMGOEKDCHOBLIEPPAKHGADAIOEMAHBNAFJGB";

    /**
     * Query-server DIDs tried by WiPN_QueryAll; subOrUnSub rebuilds this array per device prefix,
     * and an ID matching no prefix keeps the list from the previous call.
     */
    private String[] QueryDID = {"ZWYZ-000003-KMZBM", "ZWYZ-000004-FKZEP", "ZWYZ-000005-TDTUK", "ZWYZ-000006-HZCBL", "ZWYZ-000007-NRLGW", "ZWYZ-000008-NWNJC"};
    private String[] QueryDID_ZWIOTB = {"IOTBAA-000003-HDLYX", "IOTBAA-000004-ZZRGJ", "IOTBAA-000005-WYYUC", "IOTBAA-000006-ZMJFF", "IOTBAA-000007-GGWCG", "IOTBAA-000008-MLJWK", "IOTBAA-000009-MKFYV", "IOTBAA-000010-MTDEF"};

    /**
     * Subscribe-server list cut out of the query reply by getSubsString and later parsed by
     * WiPN_API_Send as a count followed by comma-separated DIDs.
     */
    private String gSubsString;
    private WiPN_StringEncDec iPNStringEncDec = new WiPN_StringEncDec();

    /**
     * Sent as the CH value in every subscribe command; no code in this class changes it.
     */
    private long gEventCH = 0;
    /**
     * When this is non-empty, both send loops require it to be exactly 16 characters, encrypt each
     * outgoing command with it and decrypt each reply with it; otherwise commands go out as plain
     * bytes.
     */
    private String gWiPN_Key = null;
    private boolean querySuccess = false;
    /**
     * Sent as the AG value of the subscribe command.
     */
    public String AG_Name = "FCM";

    private PushManagerV2() {
    }

    private static PushManagerV2 instance;

    /**
     * Double-checked creation: the unsynchronized test skips locking once the instance exists, and
     * the second test inside the lock stops two racing threads from each creating one.
     */
    public static PushManagerV2 getInstance() {
        if (instance == null) {
            synchronized (PushManagerV2.class) {
                if (instance == null) {
                    instance = new PushManagerV2();
                }
            }
        }
        return instance;
    }

    /**
     * Written by initDPSToken and read by Subscribe (as INFO) and subOrUnSub (in the success
     * bundle), so it holds whatever token was fetched last.
     */
    public static String sub_token = "";

    /**
     * Fetches a token through DPS, stores it in sub_token and returns it; on failure it returns an
     * empty string and leaves sub_token untouched.
     */
    public String initDPSToken() {
        // The buffer starts zeroed so bytes the library does not write stay zero.
        byte[] mTVID = new byte[48];
        Arrays.fill(mTVID, (byte) 0);
        // The host comes from the system property if it is set, otherwise from the given default;
        // port and key are fixed.
        DPS_API.DPS_Initialize(System.getProperty("p6s.push.host", "203.0.113.10"), 32750, "YOUR_AES128_KEY_", 0);
        int r = DPS_API.DPS_TokenAcquire(mTVID, mTVID.length);
        // A negative return means no token; the method returns before DPS_DeInitialize is reached.
        if (r < 0) {
            PushLog.w("TAG", "DPS_TokenAcquire fail, ret:" + r + ", 请查看 DPS 错误码");
            return "";
        } else {
            PushLog.w("TAG", "DPS " +
                    "DPS_TokenAcquire:" + r);
        }
        // Only the first 32 of the 48 bytes become the token, decoded with the platform default
        // charset.
        String str_token = new String(Arrays.copyOf(mTVID, 32));
        sub_token = str_token;
        DPS_API.DPS_DeInitialize();
        return str_token;
    }

    /**
     * Initializes NDT with the current initString and aes128key, waits for the library to report a
     * time, then starts SPS. It returns the raw NDT result, where both 0 and -1 are treated as
     * success; subOrUnSub accordingly fails only below -1.
     */
    public int initNDT() {
        String initStr = initString;
        String AES128Key = aes128key;
        int ret = NDT_API.NDT_PPCS_Initialize(initStr, 0, null, AES128Key);
        // Polls up to 300 times with a 10 ms sleep, so at most about 3 seconds, until time_NDT
        // reads a non-zero UTC time; if it never does, the method carries on anyway.
        for (int i = 0; i < 300; i++) {
            long UTCT = PushManagerV2.time_NDT(null);
            if (0 != UTCT) {
                PushLog.w("TAG", "UTCT=0x" + Long.toHexString(UTCT));
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // SPS is started whatever NDT returned, so even a failing return leaves SPS initialized.
        SPS_API.CS2_SPS_Initialize();
        if (ret != 0 && ret != -1) {

            PushLog.w("TAG", "NDT_PPCS_Initialize fail, ret:" + ret + ", 请查看 NDT 错误码");
            return ret;
        } else {
            PushLog.w("TAG", "NDT_PPCS_Initialize Success");
        }
        return ret;
    }

    /**
     * The ID of the latest subOrUnSub call; Subscribe reads it to build its command, so it must be
     * set before Subscribe runs.
     */
    private String curDid = "";

    /**
     * Configures NDT for the device's family, queries for subscribe servers and then subscribes or
     * unsubscribes. The handler receives NET_ERROR if initialization or the query fails, and
     * NET_SUCCESS with sub_token and sub_did otherwise; Subscribe's own result is only logged, not
     * reported.
     */
    public void subOrUnSub(Handler handler, String sub_did, boolean sub) {
        curDid = sub_did;

        Message msg = handler.obtainMessage();
        // The family is the text before the first '-'; for an ID with no '-', the whole ID is
        // used. An ID matching none of the branches keeps the previous list, init string and key.
        String[] dids = sub_did.split("-");
        String dev_type = dids[0];
        if (dev_type != null) {
            // Checks run in this order, so a prefix containing both "ZWYZ" and "IOTB" takes the
            // first branch.
            if (dev_type.contains("ZWYZ")) {
                QueryDID = new String[]{"ZWYZ-000003-KMZBM", "ZWYZ-000004-FKZEP",
                        "ZWYZ-000005-TDTUK", "ZWYZ-000006-HZCBL", "ZWYZ-000007-NRLGW",
                        "ZWYZ-000008-NWNJC"};
                initString = initString_ZWAP;
                aes128key = aes128key_old;
            } else if (dev_type.contains("NGL") || dev_type.contains("NGLS")) {
                QueryDID = new String[]{"ZWGLS-000003-NKFYH", "ZWGLS-000004-SEJDY",
                        "ZWGLS-000005-YYWRS", "ZWGLS-000006-MFWFU",
                        "ZWGLS-000007-FEHRJ", "ZWGLS-000008-FVHDH"};
                initString = initString_GLS;
                aes128key = aes128key_old;
            } else if (dev_type.contains("IOTB")) {
                QueryDID = new String[]{"IOTBAA-000003-HDLYX","IOTBAA-000004-ZZRGJ",
                        "IOTBAA-000005-WYYUC","IOTBAA-000006-ZMJFF",
                        "IOTBAA-000007-GGWCG","IOTBAA-000008-MLJWK",
                        "IOTBAA-000009-MKFYV", "IOTBAA-000010-MTDEF"};
                initString = initString_iotb;
                aes128key = aes128key_ZWIOTB;
            }
            // Both libraries are shut down first so that initNDT starts them again with the init
            // string and key just chosen.
            NDT_API.NDT_PPCS_DeInitialize();
            SPS_API.CS2_SPS_DeInitialize();
            // initNDT counts 0 and -1 as success, so only lower codes abort here.
            if (initNDT() < -1) {
                msg.what = NET_ERROR;
                msg.sendToTarget();
                return;
            }
            // Both branches run the same query; they differ only in the ACT value Subscribe sends.
            if (sub) {
                // Only a return of exactly 0 counts as success here, although subQuary itself
                // treats any non-negative result as a good query.
                if (subQuary(sub_did, QueryDID) != 0) {
                    msg.what = NET_ERROR;
                    msg.sendToTarget();
                    return;
                }
                Subscribe("Subscribe");
            } else {
                int r = subQuary(sub_did, QueryDID);
                if (r != 0) {
                    msg.what = NET_ERROR;
                    msg.sendToTarget();
                    return;
                }
                Subscribe("UnSubscribe");
            }

            // The message object was obtained once at the start, and each path sends it exactly
            // once.
            msg.what = NET_SUCCESS;
            Bundle data = new Bundle();
            data.putString("sub_token", sub_token);
            data.putString("sub_did", sub_did);
            msg.setData(data);
            msg.sendToTarget();
        }
    }

    /**
     * Checks that the NDT server answered, runs WiPN_QueryAll against the given list and, if the
     * reply text contains "Subs=" after its first character, stores the subscribe-server list in
     * gSubsString. The query's return code is passed back whether or not "Subs=" was found; when
     * it was not, gSubsString keeps its earlier value.
     */
    private int subQuary(String t_did, String[] QueryDID) {

        int[] ReturnValue = new int[1];
        // NetworkDetect writes the server hello-ack flag into the array; only the value 1 lets the
        // query go ahead.
        NetworkDetect(ReturnValue);
        if (1 != ReturnValue[0]) {
            return -1;
        }

        // Zeroed so the reply text can later be measured up to the first zero byte.
        byte[] mQsResult = new byte[1280];
        Arrays.fill(mQsResult, (byte) 0);
        int[] mQsResultSize = new int[1];
        mQsResultSize[0] = mQsResult.length;
        int ret = WiPN_QueryAll(t_did, QueryDID, mQsResult, mQsResultSize, null, null);

        // The reply is cut at the first zero byte. For example, bytes 'A','B',0,'C' give the text
        // "AB".
        int offset = getValidLength(mQsResult);
        String mQsResultString = new String(Arrays.copyOf(mQsResult, offset));

        System.out.println("WiPN_QueryAll (" + mQsResultSize[0] + " byte): " + mQsResultString);

        if( ret >= 0 ) {
            // indexOf greater than 0 rejects a reply that starts with "Subs=" as well as one that
            // lacks it.
            if (mQsResultString.indexOf("Subs=") > 0) {

                getSubsString(mQsResultString);
                System.out.println("WiPN Query SubsString=" + gSubsString);
                querySuccess = true;

            } else {
                System.out.println("WiPN Query failed:" + mQsResultString);
            }
        } else {
            System.out.println("WiPN Query failed:" + ret);
        }

        return ret;
    }


    /**
     * Shared by WiPN_QueryAll and WiPN_API_Send, so only one send/receive session of this instance
     * runs at a time; each method releases it in a finally block, including on early returns
     * inside the loop.
     */
    private Lock mutex_SendTo = new ReentrantLock();
    /**
     * Mode argument passed unchanged to every NDT_PPCS_SendTo and NDT_PPCS_SendToByServer call.
     */
    private int SendToMode = 1;

    /**
     * Sends "DID=<devDID>&" to one query server after another, starting at a random point in the
     * list, until one accepts it. It then reads that server's reply into QSResultBuf, retrying the
     * read or moving to another server on certain error codes. It returns the last send or receive
     * code, or WiPN_ERROR_InvalidParameter when a check fails. The two NDTByServer arguments must
     * both be null, or a server string of at least 48 characters paired with a 16-character key.
     */
    public int WiPN_QueryAll(String devDID, String[] QS_DID, byte[] QSResultBuf, int[] BufSize,
                             String NDTByServerString, String NDTByAES128Key) {
        //check Device DID
        if (devDID == null || 0 == devDID.length()) {
            System.out.println("WiPN_QueryAll: " + "Invalid Device DID!!");
            return WiPN_ERROR_InvalidParameter;
        }
        // check Query DID List
        if( (QS_DID == null) || (0 == QS_DID.length) ) {
            System.out.println("WiPN_QueryAll: " + "Invalid QS DID!!");
            return WiPN_ERROR_InvalidParameter;
        }
        // Counts entries up to the first null. Any null entry makes the count differ from the
        // array length and the call is rejected.
        int QS_DID_Size;
        for(QS_DID_Size = 0; QS_DID_Size < QS_DID.length; QS_DID_Size++)
            if( null == QS_DID[QS_DID_Size] ) {
                break;
            }
        if( (QS_DID_Size != QS_DID.length) ) {
            System.out.println("WiPN_QueryAll: _QS_DID[" + QS_DID_Size + "] have no DID!!");
            return WiPN_ERROR_InvalidParameter;
        }
        //check result
        if( (null == QSResultBuf) || (0 == BufSize[0]) ) {
            System.out.println("WiPN_QueryAll: " + "Invalid QSResultBuf or BufSize!!");
            return WiPN_ERROR_InvalidParameter;
        }
        //check NDTByServerString
        if( (NDTByServerString != null) && (48 > NDTByServerString.length()) ) {
            System.out.println("WiPN_QueryAll: " + "Invalid NDTByServerString Parameter!!");
            return WiPN_ERROR_InvalidParameter;
        }
        //check NDTByAES128Key
        if( (NDTByAES128Key != null) && ( 16 != NDTByAES128Key.length()) ) {
            System.out.println("WiPN_QueryAll: " + "Invalid NDTByAES128Key Parameter!!");
            return WiPN_ERROR_InvalidParameter;
        }
        //check NDTByServerString
        if( (NDTByServerString != null) && (NDTByAES128Key == null) ) {
            System.out.println("WiPN_QueryAll: " + "NDTByAES128Key is null, Invalid NDTByAES128Key!!");
            return WiPN_ERROR_InvalidParameter;
        }

        int ret = -1;
        // The "&" terminator is part of the command; the device ID is not escaped.
        String QueryCmd = "DID="+devDID+"&";

        System.out.println("WiPN_QueryAll: QueryCmd: " + QueryCmd);
        int QueryCmdSize = QueryCmd.length();
        // Room for the encrypted form: twice the plain length plus 3 bytes. With a key, the bytes
        // sent are those before the first zero byte of the output.
        byte[] SendCmd = new byte[QueryCmd.length()*2+3];
        Arrays.fill(SendCmd,(byte) 0);
        if( null != gWiPN_Key && 0 != gWiPN_Key.length() ) {
            System.out.println("WiPN_QueryAll: WiPN_Key=" + gWiPN_Key);
            if( 16 != gWiPN_Key.length() ) {
                System.out.println("WiPN_QueryAll: " + "Invalid WiPN Key!!");
                return WiPN_ERROR_InvalidParameter;
            }
            iPNStringEncDec.iPN_StringEnc(gWiPN_Key.getBytes(), QueryCmd.getBytes(), SendCmd, SendCmd.length);
            QueryCmdSize = getValidLength( SendCmd );
        } else {
            SendCmd = QueryCmd.getBytes();
        }

        //create a quary session bitmap
        byte[] QuerySession_flag = new byte[QS_DID_Size+1];
        Arrays.fill(QuerySession_flag,(byte)0);
        QuerySession_flag[QS_DID_Size] = 1;
        Random random=new Random();
        random.setSeed(System.currentTimeMillis());
        // Masking the sign bit keeps the index non-negative. Because the loop increments before
        // sending, a start of 4 with six servers tries them in the order 5, 0, 1, 2, 3, 4.
        int index = (random.nextInt()&0x7fffffff)%QS_DID_Size;
        int Handle = -1;
        short PPCS_SendToErrorCount = 0, PPCS_RecvFromErrorCount = 0;

        mutex_SendTo.lock();
        try {
            System.out.println("WiPN_QueryAll: " + "get the mutex_SendTo lock!");
            while( true ) {

                // a still open handle is read again without sending the command anew
                if( 0 > Handle ) {
                    // Each server is tried at most once per pass, except when an error code leads
                    // to retrying the same server.
                    for(int i = 0; i < QS_DID_Size; i++) {
                        index++;
                        index%=QS_DID_Size;
                        if( 1 == QuerySession_flag[index] ) //skip success session
                            continue;

                        System.out.println("WiPN_QueryAll: send cmd to QS[" + index + "]=" +
                                QS_DID[index] + ", cmdSize=" + QueryCmdSize + ", NDT_PPCS_SendTo ...");
                        if( null == NDTByServerString )
                            ret = NDT_API.NDT_PPCS_SendTo( QS_DID[index], SendCmd, QueryCmdSize, SendToMode );
                        else
                            ret = NDT_API.NDT_PPCS_SendToByServer( QS_DID[index], SendCmd, QueryCmdSize, SendToMode, NDTByServerString, NDTByAES128Key );

                        // A non-negative return is the session handle; the server is marked done
                        // so a later resend after -36 moves on to a different server.
                        if(ret >= 0) {
                            Handle = ret;
                            QuerySession_flag[index] = 1;
                            break;
                        } else {
                            System.out.println("WiPN_QueryAll: send cmd to QS(" +
                                    QS_DID[index] + ") failed: ret=" + ret);
                            // A server already flagged -1 is given up on after this second
                            // failure, whatever the error code.
                            if( -1 == QuerySession_flag[index]) {
                                QuerySession_flag[index] = 1;
                            }else if( -23 == ret ) {
                                if( 5 > PPCS_SendToErrorCount ) {
                                    PPCS_SendToErrorCount++;
                                    i--; index--;
                                    continue;
                                } else {
                                    PPCS_SendToErrorCount = 0;
                                    QuerySession_flag[index] = 1;
                                    continue;
                                }
                            } else if( -27 == ret ) {
                                QuerySession_flag[index] = -1; //send once more to the same QS
                                i--; index--;
                                PPCS_SendToErrorCount = 0;
                                continue;
                            }
                        }

                    } //for QS_DID_Size

                    // No server accepted the command, so ret still holds the last send error and
                    // the method returns it.
                    if( 0 > Handle ) //not send cmd success
                        break;
                }

                //receive a Success session from QS
                byte[] mQsResultString = new byte[1280];
                Arrays.fill(mQsResultString, (byte) 0);
                int[] mQsResultSize = new int[1];
                mQsResultSize[0] = mQsResultString.length;

                System.out.println("WiPN_QueryAll: send cmd to QS(" +
                        QS_DID[index] + ") success! Handle=" + Handle +
                        ", NDT_PPCS_RecvFrom set Timeout: 3000 ms ...");
                // Without a key the reply goes straight into the caller's buffer; with a key it
                // lands in a scratch buffer and is decrypted into QSResultBuf below.
                if( null != gWiPN_Key && 0 != gWiPN_Key.length() ) {
                    ret = NDT_API.NDT_PPCS_RecvFrom(Handle, mQsResultString, mQsResultSize, 3000);
                } else {
                    ret = NDT_API.NDT_PPCS_RecvFrom(Handle, QSResultBuf, BufSize, 3000);
                }
                if( ret < 0 ) {
                    System.out.println("WiPN_QueryAll: NDT_PPCS_RecvFrom: QS[" + index + "]=" + QS_DID[index]
                            + ", ret=" + ret );

                    // Only -3, -29, -27 and -36 are retried; any other receive error ends the loop
                    // with that code in ret.
                    switch( ret )
                    {
                        // These codes allow one more read on the same handle: the first occurrence
                        // raises the counter to 1 and loops, and a second one breaks out.
                        case -3:
                        case -29:
                        case -27:
                            if( 1 == PPCS_RecvFromErrorCount )
                                break;
                            PPCS_RecvFromErrorCount++;
                            continue;
                        // On -36 the session is closed and the handle cleared, so the loop sends
                        // again to the next server not yet marked done.
                        case -36:
                            NDT_API.NDT_PPCS_CloseHandle( Handle );
                            System.out.println("WiPN_QueryAll: " +
                                    "NDT_PPCS_CloseHandle(" + Handle + ")! retry to send ...");
                            Handle = -1;
                            continue;
                    }
                    // Reached both by errors not listed above and by a second read error from the
                    // first group.
                    break;
                }

                // The reply length becomes the number of decrypted bytes before the first zero
                // byte.
                if( null != gWiPN_Key && 0 != gWiPN_Key.length() ) {
                    iPNStringEncDec.iPN_StringDnc(gWiPN_Key.getBytes(), mQsResultString, QSResultBuf, BufSize[0]);
                    BufSize[0] = getValidLength( QSResultBuf );
                }

                //has receive success from QS
                System.out.println("WiPN_QueryAll: From Server(" + "Handle=" + Handle +
                        ",QS[" + index + "]=" + QS_DID[index] + ",Size=" + BufSize[0] +
                        "):" + getAvailableString(QSResultBuf));
                break;
            }//while
        } finally {
            mutex_SendTo.unlock();
            System.out.println("WiPN_QueryAll: " + "release the mutex_SendTo lock!");
        }


        // A handle still open when the loop ends is closed outside the lock.
        if( 0 <= Handle ) {
            NDT_API.NDT_PPCS_CloseHandle( Handle );
            System.out.println("WiPN_QueryAll: NDT_PPCS_CloseHandle(" + Handle + ") done!");

        }

        return ret;
    }

    /**
     * Builds a DID/CH/AG/APP/INFO/ACT command from curDid and the current fields and sends it to
     * the subscribe servers in gSubsString, making up to 3 attempts. It returns WiPN_API_Send's
     * code, or -1 when a reply arrives without "OK".
     */
    public int Subscribe(String mName) {

        String mCmd = "DID=" + curDid +
                "&CH=" + gEventCH +
                "&AG=" + AG_Name +
                "&APP=" + gAPP_Name +
                "&INFO=" + sub_token +
                "&ACT=" + mName +
                "&";

        String mTips = "WiPN " + mName;

        byte[] mResult = new byte[128];
        int[] mSize = new int[1];
        int ret = -1;
        // Only codes -36 and -3 lead to another attempt. For example, -36 followed by a reply
        // containing "OK" returns that second call's code after two attempts.
        for(int i = 0; i < 3; i++) {
            // Reset before every attempt so each call starts with the full 128-byte capacity.
            mSize[0] = mResult.length;
            ret = WiPN_API_Send( gSubsString, mCmd, mResult, mSize, null, null, null);
            if( ret >= 0 ) {
                String mResultString = getAvailableString(mResult);
                System.out.println(mTips + ": DID:" + curDid + ", CH:" + gEventCH + ", " + mResultString);
                // Any received reply ends the attempts; one without "OK" is turned into -1.
                if( mResultString.contains("OK") ) {
                    PushLog.e("dev",curDid + ", CH:" + gEventCH + ", " + mName + " OK");

                } else {
                    PushLog.e("dev",curDid + ", CH:" + gEventCH + ", " + mName + " failed:" + mResultString);
                    ret = -1;
                }
                break;
            }
            System.out.println(curDid + ", CH:" + gEventCH + " " + mName + " failed:" + ret);

            if (-36 == ret || -3 == ret)
                continue;
            else
                break;
        }
        return ret;
    }

    /**
     * Parses ServerString into a count and a list of subscribe-server DIDs and sends Cmd, with a
     * fresh UTCT timestamp appended, to each server in list order until one accepts. It then reads
     * a single reply into ResultBuf with a 6-second timeout. gWiPN_InitString is not read. Send
     * errors are retried as in WiPN_QueryAll, but a failed read ends the call with that error
     * code.
     */
    public int WiPN_API_Send(String ServerString, String Cmd, byte[] ResultBuf, int[] BufSize,
                             String gWiPN_InitString, String NDTByServerString, String NDTByAES128Key) {

        if( null == ServerString || 0 == ServerString.length() ) {
            System.out.println("WiPN_API_Send: " + "Invalid ServerDIDString!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if( null == Cmd || 0 == Cmd.length() ) {
            System.out.println("WiPN_API_Send: " + "Invalid Cmd!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if( null == ResultBuf || 0 == BufSize[0] ) {
            System.out.println("WiPN_API_Send: " + "Invalid ResultBuf or BufSize!!");
            return WiPN_ERROR_InvalidParameter;
        }
        //check NDTByServerString
        if( (NDTByServerString != null) && (48 > NDTByServerString.length()) ) {
            System.out.println("WiPN_API_Send: " + "Invalid NDTByServerString Parameter!!");
            return WiPN_ERROR_InvalidParameter;
        }
        //check NDTByAES128Key
        if( (NDTByAES128Key != null) && ( 16 != NDTByAES128Key.length()) ) {
            System.out.println("WiPN_API_Send: " + "Invalid NDTByAES128Key Parameter!!");
            return WiPN_ERROR_InvalidParameter;
        }
        //check NDTByServerString
        if( (NDTByServerString != null) && (NDTByAES128Key == null) ) {
            System.out.println("WiPN_API_Send: " + "NDTByAES128Key is null, Invalid NDTByAES128Key!!");
            return WiPN_ERROR_InvalidParameter;
        }

        int SubscribeServerDIDTotal;
        int ret = -1;

        // The count is the text between the first '=' (or the start, if there is none) and the
        // first ','. For example, "2,S1,S2" gives a count of 2 and the DIDs S1 and S2.
        int pos1;
        pos1 = ServerString.indexOf(",");
        int totalStart = ServerString.indexOf("=") + 1;
        // Rejects a string with no ',' or with its first ',' before the first '='.
        if( pos1 < totalStart ) {
            System.out.println("WiPN_API_Send: " + "Invalid ServerDIDString!!");
            return WiPN_ERROR_InvalidParameter;
        }
        try {
            SubscribeServerDIDTotal = Integer.valueOf(ServerString.substring(totalStart, pos1).trim());
        } catch (NumberFormatException e) {
            System.out.println("WiPN_API_Send: " + "Invalid ServerDIDString!!");
            return WiPN_ERROR_InvalidParameter;
        }
        String[] ServerDIDString = ServerString.substring(pos1 + 1).split(",");
        if( 0 > SubscribeServerDIDTotal ) {
            System.out.println("WiPN_API_Send: " + "Invalid ServerDIDString!!");
            return WiPN_ERROR_InvalidParameter;
        }
        // A count larger than the number of listed DIDs is clamped to that number; a count of 0
        // sends nothing, so the call returns -1.
        if( SubscribeServerDIDTotal > ServerDIDString.length ) {
            SubscribeServerDIDTotal = ServerDIDString.length;
        }

        //create a quary session bitmap
        byte[] Session_flag = new byte[SubscribeServerDIDTotal+1];
        Arrays.fill(Session_flag,(byte)0);
        Session_flag[SubscribeServerDIDTotal] = 1;

        int Handle = -1;
        short PPCS_SendToErrorCount = 0;
        mutex_SendTo.lock();
        try {
            System.out.println("WiPN_API_Send: " + "get the mutex_SendTo lock!");
            int index = 0;
            // After a send succeeds the handle is non-negative, so the loop does not repeat after
            // a failed read; only a read that succeeds leaves through the explicit break.
            while( 0 > Handle ) {

                for(index = 0; index < SubscribeServerDIDTotal; index++) {
                    if( 1 == Session_flag[index] ) //skip success session
                        continue;

                    // The timestamp is read on every attempt, so each retry carries the library's
                    // current time.
                    String QueryCmd = Cmd + "UTCT=0x" + Long.toHexString(time_NDT(null)) + "&";
                    System.out.println("WiPN_API_Send: " + QueryCmd);
                    int QueryCmdSize = QueryCmd.length();
                    byte[] SendCmd = new byte[QueryCmd.length()*2+3];
                    Arrays.fill(SendCmd,(byte) 0);
                    if( null != gWiPN_Key && 0 != gWiPN_Key.length() ) {
                        System.out.println("WiPN_API_Send: WiPN_Key=" + gWiPN_Key);
                        if( 16 != gWiPN_Key.length() ) {
                            System.out.println("WiPN_API_Send: " + "Invalid WiPN Key!!");
                            return WiPN_ERROR_InvalidParameter;
                        }
                        iPNStringEncDec.iPN_StringEnc(gWiPN_Key.getBytes(), QueryCmd.getBytes(), SendCmd, SendCmd.length);
                        QueryCmdSize = getValidLength( SendCmd );
                    } else {
                        SendCmd = QueryCmd.getBytes();
                    }

                    System.out.println("WiPN_API_Send: send cmd to SN[" + index + "]=" +
                            ServerDIDString[index] + ", cmdSize=" + QueryCmdSize +
                            ", NDT_PPCS_SendTo ...");
                    if( null == NDTByServerString )
                        ret = NDT_API.NDT_PPCS_SendTo(ServerDIDString[index], SendCmd, QueryCmdSize, SendToMode);
                    else
                        ret = NDT_API.NDT_PPCS_SendToByServer( ServerDIDString[index], SendCmd, QueryCmdSize, SendToMode, NDTByServerString, NDTByAES128Key );
                    if( ret >= 0 ) {
                        Handle = ret;
                        Session_flag[index] = 1;
                        break;
                    } else {
                        System.out.println("WiPN_API_Send: send cmd to SN[" + index +
                                "]=" + ServerDIDString[index] + " failed: ret=" + ret);
                        // A server flagged -1 is dropped on its second failure, and the loop moves
                        // on to the next one.
                        if( -1 == Session_flag[index]) {
                            Session_flag[index] = 1;
                            continue;
                        } else if( -23 == ret ) {
                            if( 5 > PPCS_SendToErrorCount ) {
                                PPCS_SendToErrorCount++;
                                index--;
                                continue;
                            } else {
                                PPCS_SendToErrorCount = 0;
                                Session_flag[index] = 1;
                                continue;
                            }
                        } else if( -27 == ret ) {
                            Session_flag[index] = -1; //send once more to the same SN
                            index--;
                            PPCS_SendToErrorCount = 0;
                            continue;
                        }
                    }
                }

                byte[] mQsResultString = new byte[1280];
                Arrays.fill(mQsResultString, (byte) 0);
                int[] mQsResultSize = new int[1];
                mQsResultSize[0] = mQsResultString.length;

                // This check must come before the log line below: after a pass in which every send
                // failed, index equals the server count and would be out of range in
                // ServerDIDString.
                if( 0 > Handle ) //not send cmd success
                    break;

                System.out.println("WiPN_API_Send: send cmd to SN[" + index + "]=" +
                        ServerDIDString[index] + " success! Handle=" + Handle +
                        ", NDT_PPCS_RecvFrom set Timeout:" + 6 * 1000 + " ms ...");

                // With a key, the reply is read into a scratch buffer and decrypted into
                // ResultBuf; without one, the library writes into ResultBuf and BufSize directly.
                if( null != gWiPN_Key && 0 != gWiPN_Key.length() ) {
                    ret = NDT_API.NDT_PPCS_RecvFrom(Handle, mQsResultString, mQsResultSize, 6 * 1000);
                }
                else {
                    ret = NDT_API.NDT_PPCS_RecvFrom( Handle, ResultBuf, BufSize, 6 * 1000 );
                }
                // A failed read only logs here; because Handle is set, the while condition then
                // ends the loop and the method returns this code.
                if( ret < 0 ) {
                    System.out.println("WiPN_API_Send: NDT_PPCS_RecvFrom: SN[" + index + "]=" + ServerDIDString[index]
                            + ", ret=" + ret );
                } else {
                    if( null != gWiPN_Key && 0 != gWiPN_Key.length() ) {
                        iPNStringEncDec.iPN_StringDnc(gWiPN_Key.getBytes(), mQsResultString, ResultBuf, BufSize[0]);
                        BufSize[0] = getValidLength( ResultBuf );
                    }
                    System.out.println("WiPN_API_Send: From Server(" + "Handle=" + Handle +
                            ",SN[" + index + "]=" + ServerDIDString[index] + ",Size=" + BufSize[0] +
                            "):" + getAvailableString(ResultBuf));
                    break;
                }
            }//while
        }finally {
            mutex_SendTo.unlock();
            System.out.println("WiPN_API_Send: " + "release the mutex_SendTo lock!");
        }

        // The session handle is closed after the lock has been released.
        if( 0 <= Handle ) {

            NDT_API.NDT_PPCS_CloseHandle(Handle);
            System.out.println("WiPN_API_Send: NDT_PPCS_CloseHandle(" + Handle + ") done!");
        }

        return ret;
    }


    /**
     * Runs the NDT network check with a 3000 ms timeout, logs the local and public address and
     * port, and writes the server hello-ack flag into ReturnValue[0] for the caller.
     */
    public void NetworkDetect(int[] ReturnValue) {

        System.out.println("------------------ NDT_NetInfo:-------------------");
        st_NDT_NetInfo st = new st_NDT_NetInfo();
        NDT_API.NDT_PPCS_NetworkDetect(st, 3000);

        System.out.println("My Lan IP:"+st.getLanIP()+",Port="+st.getLanPort());
        System.out.println("My Wan IP:"+st.getWanIP()+",Port="+st.getWanPort());
        System.out.println("Server Hello Ack: "+(1==st.bServerHelloAck?"Yes":"No"));
        ReturnValue[0]=st.bServerHelloAck;

        if(st.bServerHelloAck==0) {
            System.out.println("*** Warning!! CS didn't response!!");
        }

        System.out.println("--------------------------------------------------");
    }

    /**
     * Stores in gSubsString the text between the first "Subs=" and the first '&' after it. For
     * example, "A=1&Subs=2,S1,S2&" yields "2,S1,S2". An empty or null argument leaves gSubsString
     * unchanged.
     */
    public void getSubsString(String mQsResultString) {
        if( null == mQsResultString || 0 == mQsResultString.length() ) {
            System.out.println("in getSubsString: Invalid QSResultString parameter!!");
            return;
        }
        // Cutting at "Subs=" first makes the '&' search below find the terminator after it, not an
        // earlier '&'.
        String SubscribeServerString = mQsResultString.substring( mQsResultString.indexOf("Subs=") );
        gSubsString = SubscribeServerString.substring( SubscribeServerString.indexOf("Subs=")+5, SubscribeServerString.indexOf("&") );
        System.out.println("SubscribeServerString="+gSubsString);
    }

    /**
     * Reads the library's current UTC time from its API version string, returns it and also writes
     * it to UTCLongPtr[0] when an array is given. initNDT polls it as a readiness check, and
     * WiPN_API_Send appends it to each command.
     */
    public static long time_NDT(long[] UTCLongPtr)
    {
        // the 8 hex digits after "UTCT=0x" in the API version string
        String APIVersion = NDT_API.NDT_PPCS_GetAPIVersion(null);
        // Skipping 7 characters steps over "UTCT=0x" to the hexadecimal digits.
        int pos = APIVersion.indexOf("UTCT")+7;
        String UTCTString = APIVersion.substring(pos, pos+8);
        long UTCT = Long.parseLong( UTCTString, 16 );
        if( (UTCLongPtr != null) ) { UTCLongPtr[0] = UTCT; }
        return UTCT;
    }

    /**
     * Counts bytes before the first zero byte, or returns the full length if there is none. For
     * example, 'A','B',0,'C' gives 2, and a null or empty array gives 0.
     */
    public static int getValidLength(byte[] mbyte)
    {
        if( null != mbyte && 0 != mbyte.length ) {
            int size = 0;
            for(int i = 0; i < mbyte.length; i++) {
                if( 0 != mbyte[i] ) { size++; }
                else { break; }
            };
            return size;
        }
        return 0;
    }



    /**
     * Decodes as UTF-8 the bytes before the first zero byte, or the whole array if it contains no
     * zero byte.
     */
    public static String getAvailableString(byte[] mbyte)
    {
        //get valid Length
        int offset = mbyte.length;
        {
            int mbyte_size = mbyte.length;
            for(int i = 0; i < mbyte_size; i++) {
                if( 0 != mbyte[i] ) { continue; }
                else { offset = i; break; }
            }
        }
        // Stays null if decoding throws, so callers may receive null.
        String str = null;
        try {
            str = new String(mbyte, 0, offset, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }
}
