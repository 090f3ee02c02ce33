/*
 * Subscribes or unsubscribes a device ID with a push service over the NDT peer-to-peer library,
 * checks subscription state, and switches push delivery on or off. Each public entry point
 * (subOrUnSub, checkSubscribe, enablePush) picks query-server IDs and an init string from the
 * device ID's prefix, then tears down and re-runs initNDT. It then calls subQuary, which asks the
 * query servers through WiPN_QueryAll for a "Subs=" reply and stores the subscribe-server text in
 * gSubsString. The command methods build "KEY=value&" strings and pass them with gSubsString to
 * WiPN_API_Send. Both send methods hold mutex_SendTo for the whole send-and-receive exchange, and
 * results reach the caller as Handler messages carrying codes 1001/1002 or 1005/1007/1008.
 */
package com.velleno.pushcore;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cs2.sps.SPS_API;
import com.torbemex.ppcs_api.DPS_API;
import com.torbemex.client.WiPN_StringEncDec;
import com.ndt.ppcs_api.NDT_API;
import com.ndt.ppcs_api.st_NDT_NetInfo;
import com.velleno.pushcore.aipn.PushMsgModel;
import com.velleno.utils.PushLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One shared instance whose fields (query servers, init string, key, device ID, agent name,
 * subscribe-server text) are rewritten by each entry point before the protocol methods read them.
 * The setup a method sees is therefore whatever the most recent entry point left; only the network
 * exchange itself is serialised by mutex_SendTo.
 */
public class WiPNSDK {
    public static String LANG = "";
    private static final String TAG = WiPNSDK.class.getSimpleName();
    private static WiPNSDK instance=null;
    private String gSubsString;
    public static final int WiPN_ERROR_InvalidParameter = -1000;
    private WiPNSDK(){}
    /**
     * Creates the instance on first use; the second null check inside the class lock stops two
     * threads that both passed the first check from each constructing one.
     */
    public static WiPNSDK getInstance() {
        if(instance==null) {
            synchronized (WiPNSDK.class) {
                if(instance==null)
                    instance = new WiPNSDK();
            }
        }
        return instance;
    }

    /**
     * Init string passed to NDT_PPCS_Initialize by initNDT; entry points overwrite it with
     * initString_ZWAP or initString_GLS before re-initialising.
     */
    private String initString = "EBGDEJBJKGJKGGJJEPGNFPEHHBNLCBMDCJFEFPHABJNJLDPBHNBHGIOIGOOMJIPOBNJPPDDILMNGFKHGJMIBJDBJ";
    private String initString_ZWAP = "EBGDEJBJKGJKGGJJEPGNFPEHHBNLCBMDCJFEFPHABJNJLDPBHNBHGIOIGOOMJIPOBNJPPDDILMNGFKHGJMIBJDBJ";
    private String initString_GLS  = "EBGAEDBDKJJAGMJDEEGBFDEPHKMLHFIIHEAIBAGHEBJNPFKGGBBCGLPDDGKDNJPFBAILKECCLFNIEICPNNILJHEHNALHBEHDBFHIDHFPILOEBNGAFG";
    private String initString_iotb  = "EEGDFHBLKGJOGCJEFOHCFOFMDBNIDOMEBFGMGCAHGKLKIKMKBOHDAMIPEGMKLLMMCOPENFBAJPKNDAFNKNLHIOEPMLKNBMGOEKDCHOBLIEPPAKHGADAIOEMAHBNAFJGB";
    /**
     * Query-server IDs handed to WiPN_QueryAll; entry points replace the array according to the
     * device ID prefix, and a prefix that matches neither branch keeps the previous array.
     */
    private String[] QueryDID = { "ZWYZ-000003-KMZBM", "ZWYZ-000004-FKZEP", "ZWYZ-000005-TDTUK",
            "ZWYZ-000006-HZCBL", "ZWYZ-000007-NRLGW", "ZWYZ-000008-NWNJC" };
    //初始化KEY
    private static final String gEncDecKey = "YOUR_AES128_KEY_";
    private static final String aes128key_ZWIOTB = "YOUR_IOTB_KEY___";
    private static final String aes128key_old = "YOUR_AES128_KEY_";
    /**
     * Non-final key passed to NDT_PPCS_Initialize; each entry point sets it back to aes128key_old
     * before calling initNDT.
     */
    private static String aes128key  = "YOUR_AES128_KEY_";
    /**
     * App name and token are static and shared; they fill the APP= and INFO= fields of every
     * command, and getDPSToken also writes sub_token.
     */
    public static String gAPP_Name  = "";
    public static String sub_token = "";

    private String[] QueryDID_ZWIOTB = { "IOTBAA-000003-HDLYX", "IOTBAA-000004-ZZRGJ", "IOTBAA-000005-WYYUC",
            "IOTBAA-000006-ZMJFF","IOTBAA-000007-GGWCG","IOTBAA-000008-MLJWK","IOTBAA-000009-MKFYV","IOTBAA-000010-MTDEF" };
    /**
     * Encrypts commands and decrypts replies, used only on the paths where gWiPN_Key is non-empty.
     */
    private WiPN_StringEncDec iPNStringEncDec = new WiPN_StringEncDec();
    /**
     * Value of the CH= field; no method here assigns it, so commands always carry CH=0.
     */
    private long gEventCH = 0;
    /**
     * No method here assigns this key, so both send methods take the plain path: raw command bytes
     * out, reply received straight into the caller's buffer. A non-empty key must be exactly 16
     * characters or the send is rejected with -1000.
     */
    private String gWiPN_Key = null;
    private boolean querySuccess = false;
    /*NDT 发送接口加锁处理，保证任同时间只有一条 WiPN指令在发送命令*/
    private Lock mutex_SendTo = new ReentrantLock();
    /**
     * Mode argument passed unchanged to every NDT send call in WiPN_QueryAll and WiPN_API_Send.
     */
    private int SendToMode = 1; // NDT Mode
    public  String AG_Name = "";
    private String curDid= "";
    /**
     * Filled by ChkSubscribe from the "List=" reply as key-to-value pairs; checkSubscribe clears
     * it first, then joins its keys into "sub_list".
     */
    Map<String, String> gSubscribed_DID_CH = new HashMap<>();
    private boolean gDID_Subscribed = false;
    /*chksucribe 错误码*/
    private String chkErrorStr = "";

/*---------------------------------------------------------------------------------------------------------------------
Description: 获取DPS的Token
---------------------------------------------------------------------------------------------------------------------*/
    public static String getDPSToken(){
        int ret;
        byte[] P2PToken = new byte[48];
        // Any negative result other than -2 aborts with an empty string; -2 is allowed through to
        // the token request.
        ret = DPS_API.DPS_Initialize(System.getProperty("p6s.push.host", "203.0.113.1"), 32750, gEncDecKey, 0);
        if( ret < 0 && ret != -2){
            PushLog.d(TAG,""+String.format(Locale.ENGLISH,"DPS_Initialize fail ret=%d[%s]", ret, ret));
            return "";
        }
        // Zeroing the buffer ensures any bytes the acquire call leaves unwritten read as 0.
        Arrays.fill(P2PToken, (byte) 0);
        // The buffer holds 48 bytes, but only the first 32 are kept as the token.
        ret = DPS_API.DPS_TokenAcquire(P2PToken, 48);
        if( ret < 0 ){
            PushLog.e(TAG,"DPS_TokenAcquire fail ret = " + ret);
            return "";
        }else{
            // The first 32 bytes become the token, decoded with the platform default charset, and
            // are also stored in the static sub_token that later commands put in INFO=.
            sub_token = new String( Arrays.copyOf(P2PToken,32) );
            PushLog.e(TAG,"get new token:"+sub_token);
        }
        DPS_API.DPS_DeInitialize();
        return sub_token;
    }

    /*---------------------------------------------------------------------------------------------------------------------
    Description: NDT和SPS的初始化
    ---------------------------------------------------------------------------------------------------------------------*/
    public int initNDT(){
        int ret;
        // Uses whatever initString and aes128key currently hold, so callers must set both first;
        // callers treat 0 and -1 as usable and anything below -1 as failure.
        ret = NDT_API.NDT_PPCS_Initialize(initString, 0, null, aes128key);
        // Polls up to 300 times, 10 ms apart (about 3 seconds), until time_NDT reads a non-zero
        // time from the NDT version string. The loop ends after that either way, and a timeout is
        // not reported to the caller.
        for (int i = 0; i < 300; i++) {
            long _UTCT = time_NDT(null);
            if (0 != _UTCT) {
                PushLog.d(TAG,"UTCT=0x" + Long.toHexString(_UTCT));
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // SPS is initialised whether or not NDT initialisation succeeded.
        SPS_API.CS2_SPS_Initialize();// 要用到 SPS功能,需事先初始化 NDT
        if (ret == 0 || ret == -1) // NDT 已初始化
        {
            PushLog.d(TAG,"NDT_PPCS_Initialize Success");
        } else {
            PushLog.d(TAG,"NDT_PPCS_Initialize fail, ret:" + ret + ", 请查看 NDT 错误码");
        }
        return ret;
    }

/*---------------------------------------------------------------------------------------------------------------------
Description: DID=XXXX&CH=0&AG=XXXX&APP=XXXX&INFO=XXXX&ACT=Subscribe&  (或 ACT=UnSubscribe&)
---------------------------------------------------------------------------------------------------------------------*/
    public void subOrUnSub(Handler connectHandler, String did, boolean isSubscribe){
        // Stored so that Subscribe, which takes no DID argument, builds its command for this
        // device.
        curDid = did;
        // Exactly one message is obtained here and sent once on every path below through sendMsg;
        // a Message cannot be sent twice.
        Message msg = connectHandler.obtainMessage();
        // Prefix before the first hyphen, e.g. "ZWYZ-123-ABC" gives "ZWYZ". An ID without a hyphen
        // yields the whole string. A prefix containing neither ZWYZ nor GLS keeps the previous
        // servers and init string.
        String subDid = did.split("-")[0];
        if (null != subDid) {
            if (subDid.contains("ZWYZ")) {
                QueryDID = new String[]{"ZWYZ-000003-KMZBM", "ZWYZ-000004-FKZEP", "ZWYZ-000005-TDTUK", "ZWYZ-000006-HZCBL",
                        "ZWYZ-000007-NRLGW", "ZWYZ-000008-NWNJC"};
                initString = initString_ZWAP;
                aes128key = aes128key_old;
            } else if (subDid.contains("GLS")) {
                QueryDID = new String[]{"ZWGLS-000003-NKFYH", "ZWGLS-000004-SEJDY", "ZWGLS-000005-YYWRS",
                        "ZWGLS-000006-MFWFU", "ZWGLS-000007-FEHRJ", "ZWGLS-000008-FVHDH"};
                initString = initString_GLS;
                aes128key = aes128key_old;
            }
            // Both libraries are torn down first so that initNDT re-initialises with the init
            // string and key chosen above.
            NDT_API.NDT_PPCS_DeInitialize();
            SPS_API.CS2_SPS_DeInitialize();
            // NDT 初始化
            int ret = initNDT();
            // A failed init is reported as 1001, with the numeric init code as the error text.
            if (ret < -1) {
                sendMsg(msg, 1001, isSubscribe?"Subscribe":"UnSubscribe", AG_Name, sub_token, did, ret + "");
                return;
            } else {
                if (isSubscribe) {
                    // Any non-zero result from subQuary (-1 when the network check fails, or the
                    // WiPN_QueryAll result) is reported as 1001 with that number, and no subscribe
                    // command is sent.
                    int queryRet = subQuary(did, QueryDID);
                    if (queryRet != 0) {
                        sendMsg(msg, 1001, "Subscribe", AG_Name, sub_token, did, queryRet + "");
                        return;
                    }
                    // Subscribe returns the server's reply text or a numeric error as a string; a
                    // reply containing "OK" becomes 1002 with "0", and anything else becomes 1001
                    // carrying that text.
                    String subResult = Subscribe("Subscribe");
                    if (subResult.contains("OK")) {
                        sendMsg(msg, 1002, "Subscribe", AG_Name, sub_token, did, "0");
                    } else {
                        sendMsg(msg, 1001, "Subscribe", AG_Name, sub_token, did, subResult);
                    }
                } else {
                    int queryRet = subQuary(did, QueryDID);
                    if (queryRet != 0) {
                        sendMsg(msg, 1001, "UnSubscribe", AG_Name, sub_token, did, queryRet + "");
                        return;
                    }
                    String subResult = Subscribe("UnSubscribe");
                    if (subResult.contains("OK")) {
                        sendMsg(msg, 1002, "UnSubscribe", AG_Name, sub_token, did, "0");
                    } else {
                        sendMsg(msg, 1001, "UnSubscribe", AG_Name, sub_token, did, subResult);
                    }
                }
            }
        }
    }

    /*发送不同信息 给到上渲 */
    private void sendMsg(Message msg, int what, String action, String agentName, String AgentToken, String ckDid, String error){
        // The handler's code is set in what, and the details travel in obj as a PushMsgModel whose
        // subKey is always empty; sendToTarget delivers it to the Handler that created msg.
        msg.what = what;
        PushMsgModel pushMsgModel = new PushMsgModel();
        pushMsgModel.setDid(ckDid);
        pushMsgModel.setAction(action);
        pushMsgModel.setAgent(agentName);
        pushMsgModel.setToken(AgentToken);
        pushMsgModel.setSubKey("");
        pushMsgModel.setErrorCode(error);
        msg.obj = pushMsgModel;
        msg.sendToTarget();
    }
    /*---------------------------------------------------------------------------------------------------------------------
    Description: ChkSubscribe  DID=XXXX&AG=XXXX&APP=XXXX&INFO=XXXX&ACT=ChkSubscribe&
    ---------------------------------------------------------------------------------------------------------------------*/
    public int checkSubscribe(Handler checkSubHandler, String agName, String appName, String scribeToken){
        int ret;
        // Stored in shared fields because ChkSubscribe reads the agent, app and token from them
        // rather than from arguments.
        sub_token = scribeToken;
        AG_Name = agName;
        gAPP_Name = appName;
        chkErrorStr = "";
        // Cleared so that a list from an earlier check cannot reach "sub_list" if this check
        // fails.
        if (gSubscribed_DID_CH!=null){
            gSubscribed_DID_CH.clear();
        }
        Message msg = checkSubHandler.obtainMessage();
        // Always uses the GLS query servers and init string, whatever device the caller has.
        QueryDID = new String[]{"ZWGLS-000003-NKFYH", "ZWGLS-000004-SEJDY", "ZWGLS-000005-YYWRS", "ZWGLS-000006-MFWFU",
                "ZWGLS-000007-FEHRJ", "ZWGLS-000008-FVHDH"};
        initString = initString_GLS;
        aes128key = aes128key_old;
        NDT_API.NDT_PPCS_DeInitialize();
        SPS_API.CS2_SPS_DeInitialize();
        // NDT 初始化
        ret = initNDT();
        // On init failure, the message's what is the negative init code itself, and no bundle is
        // attached.
        if (ret<-1) {
            msg.what = ret;
            msg.sendToTarget();
            return ret;
        }else {
            // A fixed device ID is queried and checked. The subQuary result is ignored, so
            // ChkSubscribe still runs; if no subscribe-server text is available, WiPN_API_Send
            // returns -1000, which becomes 1008.
            String did = "NGLSPP-545104-BENFH";
            subQuary(did, QueryDID);
            ret = ChkSubscribe(did);
            Bundle bundle = new Bundle();
            if (gSubscribed_DID_CH!=null && gSubscribed_DID_CH.size()>0){
                // Keys are joined with commas in HashMap iteration order, e.g. keys A and B give
                // "A,B"; nothing is added when the map is empty.
                StringBuilder sb = new StringBuilder();
                Iterator<String> iterator = gSubscribed_DID_CH.keySet().iterator();
                while(iterator.hasNext()){
                    String key = iterator.next();
                    sb.append(key);
                    if (iterator.hasNext()){
                        sb.append(",");
                    }
                }
                bundle.putString("sub_list", sb.toString());
            }
            // 1005: 已订阅, 1007: 尚未订阅, 1008: 查询失败
            if (1005 == ret){
                msg.what = 1005;
            }else if (1007 == ret){
                msg.what = 1007;
            }else {
                msg.what = 1008;
                // The error text from the server's RET= field is attached only on the 1008 path
                // and only when ChkSubscribe captured one.
                if (chkErrorStr!=null && chkErrorStr.length()>0){
                    bundle.putString("chk_error", chkErrorStr);
                }
            }
            bundle.putString("CK_PLATFORM","CK_WIPN");
            bundle.putString("CK_DID","NGLSPP-545104-BENFH");
            msg.setData(bundle);
            msg.sendToTarget();
            return ret;
        }
    }

    public int enablePush(String agName, String appName, String scribeToken, String did, boolean isResume){
        int ret;
        sub_token = scribeToken;
        AG_Name = agName;
        gAPP_Name = appName;
        // Same prefix selection as subOrUnSub, except any prefix containing "NGL" (which covers
        // "NGLS") selects the GLS servers.
        String subDid = did.split("-")[0];
        if (null != subDid) {
            if (subDid.contains("ZWYZ")) {
                QueryDID = new String[]{"ZWYZ-000003-KMZBM", "ZWYZ-000004-FKZEP", "ZWYZ-000005-TDTUK", "ZWYZ-000006-HZCBL",
                        "ZWYZ-000007-NRLGW", "ZWYZ-000008-NWNJC"};
                initString = initString_ZWAP;
                aes128key = aes128key_old;
            } else if (subDid.contains("NGL") || subDid.contains("NGLS")) {
                QueryDID = new String[]{"ZWGLS-000003-NKFYH", "ZWGLS-000004-SEJDY", "ZWGLS-000005-YYWRS",
                        "ZWGLS-000006-MFWFU", "ZWGLS-000007-FEHRJ", "ZWGLS-000008-FVHDH"};
                initString = initString_GLS;
                aes128key = aes128key_old;
            }
            // Re-initialises so that the selected init string and key take effect before the
            // query.
            NDT_API.NDT_PPCS_DeInitialize();
            SPS_API.CS2_SPS_DeInitialize();
            // NDT 初始化
            ret = initNDT();
            if (ret < -1) {
                return ret;
            }else {
                // The query result is ignored; the push command goes to whatever subscribe-server
                // text gSubsString holds, possibly from an earlier query.
                subQuary(did, QueryDID);
                ret = enablePush(agName, scribeToken, did, isResume);
                return ret;
            }
        }
        return WiPN_ERROR_InvalidParameter;
    }

    /*---------------------------------------------------------------------------------------------------------------------
    Description: DID=XXXX&CH=0&AG=XXXX&APP=XXXX&INFO=XXXX&ACT=EnablePush&  (或 ACT=DisablePush&)
    ---------------------------------------------------------------------------------------------------------------------*/
    private int enablePush(String agName, String scribeToken, String did, boolean isResume){
        int ret;
        String action = "EnablePush";
        // isResume true sends EnablePush, false sends DisablePush.
        if (!isResume) {
            action = "DisablePush";
        }
        // E.g. "DID=X&CH=0&AG=a&APP=b&INFO=t&ACT=EnablePush&"; WiPN_API_Send appends "UTCT=0x...&"
        // before sending.
        String WiPNCMD = "DID=" + did + "&CH="+gEventCH+"&AG="+ agName +"&APP="+gAPP_Name+"&INFO="+scribeToken+
                "&ACT="+action+"&";

        String TAG = WiPNSDK.class.getSimpleName();
        PushLog.e(TAG, "enablePush:"+WiPNCMD);
        // The reply buffer holds 128 bytes, and ReadSize passes that capacity to the receive call.
        byte[] QSResultbuf = new byte[128];
        int[] ReadSize = new int[1];
        ReadSize[0] = QSResultbuf.length;
        ret = WiPN_API_Send(gSubsString, WiPNCMD, QSResultbuf, ReadSize, null, null, null);
        // The "OK" check only logs; the caller gets the send result unchanged, so a non-negative
        // return does not mean the server accepted the action.
        if (ret >= 0) {
            String resultString = getAvailableString(QSResultbuf);
            if (resultString.contains("OK")) {
                PushLog.e(TAG, "enablePush:, CH:" + gEventCH + ", set "+action+" OK");
            }else {
                PushLog.e(TAG, "enablePush:, CH:" + gEventCH + ", set "+action+" failed:"+resultString);
            }
        }else {
            PushLog.e(TAG, "enablePush:, CH:" + gEventCH + ", set "+action+" failed:" + ret);
        }

        return ret;
    }

    /*---------------------------------------------------------------------------------------------------------------------
    Description: 查询订阅服务器 (Subs=...)，结果存至 gSubsString
    ---------------------------------------------------------------------------------------------------------------------*/
    private int subQuary(String DID, String[] QueryDID) {
        String TAG = WiPNSDK.class.getSimpleName();
        int ret = -1;
        int[] NetInfo = new int[1];
        // Checks network reachability first; unless the server hello ack is 1, the method returns
        // -1 without contacting any query server.
        this.NetworkDetect(NetInfo);
        if (1 != NetInfo[0]) {
            return -1;
        }
        // The 1280-byte buffer is zeroed so the reply text ends at the first zero byte found by
        // getValidLength.
        byte[] QueryResultbuf = new byte[1280];
        int[] ReadSize = new int[1];

        Arrays.fill(QueryResultbuf, (byte) 0);
        ReadSize[0] = QueryResultbuf.length;
        ret = this.WiPN_QueryAll(DID, QueryDID, QueryResultbuf, ReadSize, null, null);
        // The string is built even when the query failed, so a failure logs whatever the buffer
        // holds.
        String ReturnString = new String( Arrays.copyOf(QueryResultbuf,getValidLength(QueryResultbuf)) );
        PushLog.d(TAG,"WiPN_QueryAll (" + ReadSize[0] + " byte): " + ReturnString);
        if (ret >= 0) {
            // "Subs=" must appear after index 0, e.g. in "Host=4&Subs=6,7&Code=100&" it sits at
            // index 7. Only then is gSubsString replaced; otherwise it keeps its earlier value.
            if (ReturnString.indexOf("Subs=") > 0) {
                this.getSubsString(ReturnString);
                PushLog.d(TAG,"WiPN Query SubsString=" + gSubsString);
                querySuccess = true;
            } else {
                PushLog.d(TAG,"WiPN Query failed:" + ReturnString);
            }
        } else {
            PushLog.d(TAG,"WiPN Query failed:" + ret);
        }
        return ret;
    }

//--------------------------------WiPN_QueryAll------------------------------------------------------------------------

    /*********************************************************************
     *WiPN_QueryAll()
     *********************************************************************
     * 1. WiPN QueryServer 查询 subscribe 订阅信息
     * 2. 传入 DID ，查询数组 QS_DID[]
     * 3. 返回订阅信息结果 存至 _QSResultBuf
     * 4. 从随机选取的 QS 开始，逐一向 QS 发送查询，直到有一个发送成功。
     ********************************************************************/
    public int WiPN_QueryAll(String DeviceDIDString, String[] _QS_DID, byte[] _QSResultBuf, int[] ReadSize, String NDTByServerString, String NDTByAES128Key) {
        final String TAG = WiPNSDK.class.getSimpleName();
        // Each parameter check below returns -1000 before any network activity or locking.
        if (null == DeviceDIDString || 0 == DeviceDIDString.length()) {
            PushLog.d(TAG,"WiPN_QueryAll: Invalid Device DID!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (null == _QS_DID || 0 == _QS_DID.length) {
            PushLog.d(TAG,"WiPN_QueryAll: Invalid QS DID!!");
            return WiPN_ERROR_InvalidParameter;
        }

        // Counts leading non-null entries; a null anywhere in the array rejects the call.
        int validSize = 0;
        for( ; validSize<_QS_DID.length; validSize++ ) {
            if( null == _QS_DID[validSize] ) {
                break;
            }
        }
        if( !( validSize == _QS_DID.length ) ) {
            PushLog.d(TAG,"WiPN_QueryAll: _QS_DID["+validSize+"] have no DID!!");
            return WiPN_ERROR_InvalidParameter;
        }
        // ReadSize[0] carries the result buffer's capacity in, and a capacity of 0 is rejected.
        if (null == _QSResultBuf || 0 == ReadSize[0]) {
            PushLog.d(TAG,"WiPN_QueryAll: Invalid QSResultBuf or BufSize!!");
            return WiPN_ERROR_InvalidParameter;
        }
        // A server string must be at least 48 characters, an AES key exactly 16, and a server
        // string requires a key.
        if (null != NDTByServerString && 48 > NDTByServerString.length()) {
            PushLog.d(TAG,"WiPN_QueryAll: Invalid NDTByServerString Parameter!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (null != NDTByAES128Key && 16 != NDTByAES128Key.length()) {
            PushLog.d(TAG,"WiPN_QueryAll: Invalid NDTByAES128Key Parameter!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (null != NDTByServerString && null == NDTByAES128Key) {
            PushLog.d(TAG,"WiPN_QueryAll: NDTByAES128Key is null, Invalid NDTByAES128Key!!");
            return WiPN_ERROR_InvalidParameter;
        }

        // E.g. "DID=ABC-1-X&" is 12 characters, giving a 27-byte buffer for encrypted output. The
        // plain path replaces the buffer with the raw bytes, and the size stays the string length.
        String QueryCmd = "DID=" + DeviceDIDString + "&";
        PushLog.d(TAG,"WiPN_QueryAll: QueryCmd: " + QueryCmd);
        int QueryCmdSize = QueryCmd.length(); //Without EOS
        byte[] QueryCmdBuf = new byte[(QueryCmdSize * 2) + 3];
        Arrays.fill(QueryCmdBuf, (byte) 0);
        if (null == gWiPN_Key || 0 == gWiPN_Key.length()) {
            QueryCmdBuf = QueryCmd.getBytes();// WiPN_Key is null
        } else {
            PushLog.d(TAG,"WiPN_QueryAll: WiPN_Key=***");
            if (16 != gWiPN_Key.length()) {
                PushLog.d(TAG,"WiPN_QueryAll: Invalid WiPN Key!!");
                return WiPN_ERROR_InvalidParameter;
            }
            iPNStringEncDec.iPN_StringEnc(gWiPN_Key.getBytes(), QueryCmd.getBytes(), QueryCmdBuf, QueryCmdBuf.length);
            QueryCmdSize = getValidLength(QueryCmdBuf);
        }

        // Per-server state: 0 means untried, -1 means already retried once after -27, and 1 means
        // done or skipped. The extra last slot is preset to 1.
        byte[] _IsChecked = new byte[_QS_DID.length + 1];
        Arrays.fill(_IsChecked, (byte) 0);
        _IsChecked[_IsChecked.length - 1] = 1;

        int _RecordSelQS = 0;
        int _Count = 0;
        Random r = new Random();
        r.setSeed(System.currentTimeMillis());
        // The random start is made non-negative by the mask before the modulo. Because the loop
        // increments before use, the first server tried is the one after it, e.g. with 6 servers
        // and start 5 the first index is 0.
        _RecordSelQS = ((r.nextInt() & 0x7FFFFFFF) % _QS_DID.length);

        String QS_DID_Selected = null;
        int QueryHandle = -1;
        int Result = -1;
        short _ServerNotRespond = 0;
        short _DataCH_NotEmpty = 0;
        // The lock covers both sending and receiving, so no other WiPN exchange in this instance
        // can interleave on NDT.
        mutex_SendTo.lock();
        try {
            PushLog.d(TAG,"WiPN_QueryAll: get the mutex_SendTo lock!");
            do {
                if (0 > QueryHandle) {
                    // One pass makes as many attempts as there are servers. A retry decrements
                    // both _Count and _RecordSelQS so the next iteration returns to the same
                    // server without using up an attempt.
                    for (_Count = 0; _Count < _QS_DID.length; _Count++) // 逐一循环遍历所有QueryServer
                    {
                        _RecordSelQS++;
                        _RecordSelQS = (_RecordSelQS % _QS_DID.length);
                        if (1 == _IsChecked[_RecordSelQS]) {
                            continue;
                        }
                        QS_DID_Selected = _QS_DID[_RecordSelQS];
                        PushLog.d(TAG,"WiPN_QueryAll: send cmd to QS[" + _RecordSelQS + "]=" + QS_DID_Selected + ", cmdSize=" + QueryCmdSize + ", NDT_PPCS_SendTo ...");
                        if (null == NDTByServerString) {
                            Result = NDT_API.NDT_PPCS_SendTo(QS_DID_Selected, QueryCmdBuf, QueryCmdSize, SendToMode);
                        } else {
                            Result = NDT_API.NDT_PPCS_SendToByServer(QS_DID_Selected, QueryCmdBuf, QueryCmdSize, SendToMode, NDTByServerString, NDTByAES128Key);
                        }
                        if (0 > Result) {
                            PushLog.d(TAG,"WiPN_QueryAll: send cmd to QS(" + QS_DID_Selected + ") failed: ret=" + Result);
                            // A server already retried once after -27 is skipped for good if it
                            // fails again.
                            if (-1 == _IsChecked[_RecordSelQS]) {
                                _IsChecked[_RecordSelQS] = 1;// skip it.
                            } else {
                                // -23 retries the same server while the shared counter is below 5:
                                // five retries, so six attempts, before the server is skipped and
                                // the counter reset. Error codes other than -23 and -27 leave the
                                // server at 0, and the pass moves on.
                                if (-23 == Result) {
                                    // retry the same QS at most 5 times
                                    if (5 > _DataCH_NotEmpty++) {
                                        _Count--;
                                        _RecordSelQS--;
                                    } else {
                                        _IsChecked[_RecordSelQS] = 1;// skip it.
                                        _DataCH_NotEmpty = 0;
                                    }
                                } else if (-27 == Result) {
                                    _IsChecked[_RecordSelQS] = -1;// retry once, then skip it.
                                    _Count--;
                                    _RecordSelQS--;
                                    _DataCH_NotEmpty = 0;
                                }
                            }
                        } else // Success
                        {
                            // The successful server is marked done, so a later resend after a -36
                            // receive goes to a different server.
                            _IsChecked[_RecordSelQS] = 1;// skip it.
                            QueryHandle = Result;
                            break;
                        }
                    }
                    // No handle after a full pass means every server failed; the loop exits and
                    // returns the last send error.
                    if (0 > QueryHandle) {
                        break;// All QueryServers send failed. Leave to do.
                    }
                }
                PushLog.d(TAG,"WiPN_QueryAll: send cmd to QS(" + QS_DID_Selected + ") success! Handle=" + QueryHandle + ", NDT_PPCS_RecvFrom set Timeout: 3000 ms ...");
                byte[] apiResultBuf = new byte[1280];
                int[] apiBufSizeRecv = new int[] {1280};
                // Plain path: receives straight into the caller's buffer with a 3000 ms timeout,
                // and ReadSize is updated by the receive call.
                if(gWiPN_Key == null || gWiPN_Key.length() == 0){
                    Result = NDT_API.NDT_PPCS_RecvFrom(QueryHandle, _QSResultBuf, ReadSize, 3000);
                    if (0 > Result) {
                        PushLog.d(TAG,"WiPN_QueryAll: NDT_PPCS_RecvFrom: QS[" + _RecordSelQS + "]=" + QS_DID_Selected + ", ret=" + Result);
                        // For -27, -29 or -3, the first failure loops back and receives again on
                        // the same handle; the second finds the counter at 1 and falls through to
                        // break, returning that error.
                        if (-27 == Result || -29 == Result || -3 == Result) {
                            // receive once more before giving up
                            if (1 != _ServerNotRespond++) {
                                continue;
                            }
                        }else if (-36 == Result) {
                            // -36 closes the handle and resets it to -1, so the next loop
                            // iteration sends the query to another unchecked server.
                            NDT_API.NDT_PPCS_CloseHandle(QueryHandle);
                            PushLog.d(TAG,"WiPN_QueryAll: NDT_PPCS_CloseHandle(" + QueryHandle + ")! retry to send ...");
                            QueryHandle = -1;
                            continue;
                        }
                    }else {
                        PushLog.d(TAG,"WiPN_QueryAll: From Server(Handle=" + QueryHandle + ","+"QS[" + _Count + "]=" + _QS_DID[_Count] + ",Size=" + ReadSize[0] + "):" + getAvailableString(_QSResultBuf));
                    }
                }else {
                    // Encrypted path: receives into a 1280-byte temporary buffer, decodes into the
                    // caller's buffer up to its original capacity, then sets ReadSize to the
                    // decoded text length.
                    Result = NDT_API.NDT_PPCS_RecvFrom(QueryHandle, apiResultBuf, apiBufSizeRecv, 3000);
                    if (0 > Result) {
                        PushLog.d(TAG,"WiPN_QueryAll: NDT_PPCS_RecvFrom: QS[" + _RecordSelQS + "]=" + QS_DID_Selected + ", ret=" + Result);
                        if (-27 == Result || -29 == Result || -3 == Result) {
                            // receive once more before giving up
                            if (1 != _ServerNotRespond++) {
                                continue;
                            }
                        }else if (-36 == Result) {
                            NDT_API.NDT_PPCS_CloseHandle(QueryHandle);
                            PushLog.d(TAG,"WiPN_QueryAll: NDT_PPCS_CloseHandle(" + QueryHandle + ")! retry to send ...");
                            QueryHandle = -1;
                            continue;
                        }
                    }else {
                        iPNStringEncDec.iPN_StringDnc(gWiPN_Key.getBytes(),apiResultBuf,_QSResultBuf,ReadSize[0]);
                        ReadSize[0] = getValidLength(_QSResultBuf);
                        PushLog.d(TAG,"WiPN_QueryAll: From Server(Handle=" + QueryHandle + ","+"QS[" + _Count + "]=" + _QS_DID[_Count] + ",Size=" + ReadSize[0] + "):" + getAvailableString(_QSResultBuf));
                    }
                }
                // Any other receive outcome, success or failure, ends the exchange.
                break;

            } while (true);
        } finally {
            // The lock is released before the handle is closed below, and also when a return or
            // exception leaves the try block.
            mutex_SendTo.unlock();
            PushLog.d(TAG,"WiPN_QueryAll: release the mutex_SendTo lock!");
        }
        // Closes the handle left open by a successful send; a handle closed after -36 was reset to
        // -1, so it is not closed twice.
        if (0 <= QueryHandle) {
            NDT_API.NDT_PPCS_CloseHandle(QueryHandle);
            PushLog.d(TAG,"WiPN_QueryAll: NDT_PPCS_CloseHandle(" + QueryHandle + ") done!");
        }
        // Returns the result of the last send or receive call, so success means the receive's
        // return value.
        return Result;
    }

public String Subscribe( String Cmd) {
    String TAG = WiPNSDK.class.getSimpleName();
    int APIResult = -1;
    int count = 0;
    // Starts as "-1", which stays the result only if no attempt sets it.
    String outValue = String.valueOf(APIResult);
    byte[] QSResultbuf = new byte[128];
    do {
        // E.g. "DID=D&CH=0&AG=a&APP=b&INFO=t&ACT=Subscribe&"; the device comes from curDid, set
        // earlier by subOrUnSub.
        long _CH = gEventCH;
        String WiPNCMD = "DID=" + curDid + "&CH="+_CH+"&AG="+ AG_Name +"&APP="+gAPP_Name+"&INFO="+ sub_token +"&ACT="+Cmd+"&";
        int[] ReadSize = new int[1];
        ReadSize[0] = QSResultbuf.length;
        // Needs gSubsString from a prior successful subServer query; if it is null or empty, the
        // send returns -1000 and the loop stops.
        APIResult = WiPN_API_Send(gSubsString, WiPNCMD, QSResultbuf, ReadSize, null, null, null);
        // Any reply ends the loop, and its text is returned whether or not it contains "OK"; the
        // caller decides by checking for "OK".
        if (APIResult >= 0) {
            String resultString = getAvailableString(QSResultbuf);
            PushLog.d(TAG,"WiPN " + Cmd + ": DID:" + curDid + ", CH:" + _CH + ", " + resultString);
            if (resultString.contains("OK")) {
                PushLog.e(TAG,curDid + ", CH:" + _CH + ", " + Cmd + " OK");
                outValue=resultString;
                break;
            }
            else {
                PushLog.e(TAG,curDid + ", CH:" + _CH + ", " + Cmd + " failed:" + resultString);
                outValue=resultString;
                break;
            }
        }
        else {
            PushLog.d(TAG,curDid + ", CH:" + _CH + " " + Cmd + " failed:" + APIResult);
            outValue=APIResult+"";
        }
        // Only send failures -36 and -3 are retried, for at most 3 attempts in total; the last
        // error code is returned as a string.
        if (-36 == APIResult || -3 == APIResult)
            count++;
        else
            break;
    }while (count < 3);

    return outValue;
}
    /*---------------------------------------------------------------------------------------------------------------------
    Description: DID&AG&APP&INFO&ACT=ChkSubscribe&
    ---------------------------------------------------------------------------------------------------------------------*/
    private int ChkSubscribe(String did) {
        int ret;
        int count = 0;
        gDID_Subscribed = false;
        // The loop body runs once, because every path ends in break.
        do {
            // Unlike the other commands, this one has no CH= field.
            String WiPNCMD = "DID=" + did + "&AG="+ AG_Name +"&APP="+gAPP_Name+"&INFO="+ sub_token +"&ACT=ChkSubscribe&";
            byte[] QSResultbuf = new byte[512];
            int[] ReadSize = new int[1];
            ReadSize[0] = QSResultbuf.length;
            ret = WiPN_API_Send(gSubsString, WiPNCMD, QSResultbuf, ReadSize, null, null, null);
            if (ret >= 0) {
                String resultString = getAvailableString(QSResultbuf);
                System.out.println("WiPN ChkSubscribe: DID:" + did + ", " + resultString);
                // The list runs from "List=" up to the first "&" in the reply, e.g.
                // "List=DEV1:0,DEV2:3&..." gives "DEV1:0,DEV2:3".
                if (resultString.contains("List=")) {
                    String subList = resultString.substring(resultString.indexOf("List=")+"List=".length(), resultString.indexOf("&"));
                    // Any list containing "00," counts as not subscribed (1007), and the map is
                    // left as checkSubscribe cleared it.
                    if (subList.contains("00,")) { // List=00:, 00:
                        PushLog.e(TAG,did + ", CH:" + gEventCH + " 尚未订阅." + subList);
                        ret = 1007; // 尚未订阅
                        break;
                    }
                    // 已订阅状态
                    ret = 1005;
                    // Otherwise each "key:value" entry is stored, e.g. "DEV1:0,DEV2:3" gives
                    // {DEV1=0, DEV2=3}; entries without a colon are dropped, and 1005 is returned
                    // even if none parse.
                    String[] kStrings_Group = subList.split(",");
                    gSubscribed_DID_CH.clear();
                    for (String curStr: kStrings_Group) {
                        String[] cellList = curStr.split(":");
                        if (cellList.length > 1) {
                            PushLog.e(TAG,did + ", v[0]:"+cellList[0]+" v[1]."+cellList[1]);
                            gSubscribed_DID_CH.put(cellList[0], cellList[1]);
                        }
                    }
                    break;
                }
                else {
                    // A reply without "List=" keeps the text between "RET=" and the first "&",
                    // e.g. "RET=-5&" gives "-5", which checkSubscribe attaches as "chk_error".
                    chkErrorStr = resultString.substring(resultString.indexOf("RET=")+"RET=".length(), resultString.indexOf("&"));
                    PushLog.e(TAG,did + ", ChkSubscribe failed: RET="+chkErrorStr);
                    ret = 1008; // 查询失败
                    break;
                }
            }
            else {
                // A send failure also yields 1008, but chkErrorStr stays empty, so no "chk_error"
                // is attached.
                PushLog.e(TAG,did + ", ChkSubscribe failed: 1008");
                ret = 1008; // 查询失败
                break;
            }
        }while (count < 1);
        return ret;
    }

//--------------------------------WiPN_API_Send------------------------------------------------------------------------

    public int WiPN_API_Send(String QSString, String SendCommand, byte[] _QSResultBuf, int[] ReadSize, String Mode, String NDTByServerString, String NDTByAES128Key) {
        final String TAG = WiPNSDK.class.getSimpleName();
        // As in WiPN_QueryAll, every check below returns -1000 before any network activity or
        // locking.
        if (null == QSString || 0 == QSString.length()) {
            PushLog.d(TAG,"WiPN_API_Send: Invalid ServerDIDString!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (null == SendCommand || 0 == SendCommand.length()) {
            PushLog.d(TAG,"WiPN_API_Send: Invalid Cmd!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (null == _QSResultBuf || 0 == ReadSize[0]) {
            PushLog.d(TAG,"WiPN_API_Send: Invalid ResultBuf or BufSize!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (null != NDTByServerString && 48 > NDTByServerString.length()) {
            PushLog.d(TAG,"WiPN_API_Send: Invalid NDTByServerString Parameter!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (null != NDTByAES128Key && 16 != NDTByAES128Key.length()) {
            PushLog.d(TAG,"WiPN_API_Send: Invalid NDTByAES128Key Parameter!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (null != NDTByServerString && null == NDTByAES128Key) {
            PushLog.d(TAG,"WiPN_API_Send: NDTByAES128Key is null, Invalid NDTByAES128Key!!");
            return WiPN_ERROR_InvalidParameter;
        }

        // Parses "<x>=N,ID1,ID2,...". If there is no "=", the number starts at index 0, so
        // "2,SA,SB" gives N=2 with servers SA and SB. N larger than the ID count is rejected; a
        // smaller N uses only the first N IDs.
        int pos = QSString.indexOf(",");
        if (0 > pos) {
            PushLog.d(TAG,"WiPN_API_Send: Invalid ServerDIDString!!");
            return WiPN_ERROR_InvalidParameter;
        }
        int _QSNumber;
        try {
            _QSNumber = Integer.valueOf(QSString.substring(QSString.indexOf("=") + 1, pos));
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            PushLog.d(TAG,"WiPN_API_Send: Invalid ServerDIDString!!");
            return WiPN_ERROR_InvalidParameter;
        }
        String SubsDID = QSString.substring(pos + 1);
        String[] _QS_DID = SubsDID.split(",");
        if (0 > _QSNumber || _QS_DID.length < _QSNumber) {
            PushLog.d(TAG,"WiPN_API_Send: Invalid ServerDIDString!!");
            return WiPN_ERROR_InvalidParameter;
        }

        // Same per-server states as WiPN_QueryAll (0, -1, 1), with an extra preset last slot.
        byte[] _IsChecked = new byte[_QSNumber + 1];
        Arrays.fill(_IsChecked, (byte) 0);
        _IsChecked[_QSNumber] = 1;

        // Unlike WiPN_QueryAll, servers are tried in list order starting at index 0.
        int _Count = 0;

        String QS_DID_Selected;
        int QueryHandle = -1;
        int Result = -1;
        short _DataCH_NotEmpty = 0;
        mutex_SendTo.lock();
        try {
            PushLog.d(TAG,"WiPN_API_Send: get the mutex_SendTo lock!");

            do {
                if (0 > QueryHandle) {
                    for (_Count = 0; _Count < _QSNumber; _Count++) // 逐一循环遍历所有QueryServer
                    {
                        if (1 == _IsChecked[_Count]) {
                            continue;
                        }
                        QS_DID_Selected = _QS_DID[_Count];

                        // Each attempt appends a fresh time, e.g. "...&ACT=Subscribe&" becomes
                        // "...&ACT=Subscribe&UTCT=0x<8 hex digits>&".
                        long _UTCT = time_NDT(null);
                        String WiPNCMD = SendCommand + "UTCT=0x" + Long.toHexString(_UTCT) + "&";
                        PushLog.d(TAG,"WiPN_API_Send: " + WiPNCMD);
                        int CmdSize = WiPNCMD.length(); //Without EOS
                        byte[] BufSend = new byte[(CmdSize * 2) + 3];
                        Arrays.fill(BufSend, (byte) 0);
                        if (null == gWiPN_Key || 0 == gWiPN_Key.length()) {
                            BufSend = WiPNCMD.getBytes();// WiPN_Key is null
                        } else {
                            PushLog.d(TAG,"WiPN_API_Send: WiPN_Key=***");
                            if (16 != gWiPN_Key.length()) {
                                PushLog.d(TAG,"WiPN_API_Send: Invalid WiPN Key!!");
                                // This return inside the locked section still releases the lock
                                // through the finally block.
                                return WiPN_ERROR_InvalidParameter;
                            }
                            iPNStringEncDec.iPN_StringEnc(gWiPN_Key.getBytes(), WiPNCMD.getBytes(), BufSend, BufSend.length);
                            CmdSize = getValidLength(BufSend);
                        }

                        PushLog.d(TAG,"WiPN_API_Send: send cmd to SN[" + _Count + "]=" + _QS_DID[_Count] + ", cmdSize=" + CmdSize + ", NDT_PPCS_SendTo ...");
                        if (null == NDTByServerString) {
                            Result = NDT_API.NDT_PPCS_SendTo(QS_DID_Selected, BufSend, CmdSize, SendToMode);
                        } else {
                            Result = NDT_API.NDT_PPCS_SendToByServer(QS_DID_Selected, BufSend, CmdSize, SendToMode, NDTByServerString, NDTByAES128Key);
                        }
                        if (0 > Result) {
                            PushLog.d(TAG,"WiPN_API_Send: send cmd to SN[" + _Count + "]=" + _QS_DID[_Count] + " failed: ret=" + Result);
                            if (-1 == _IsChecked[_Count]) {
                                _IsChecked[_Count] = 1;// skip it.
                            } else {
                                // -23 retries the same index up to five times, because _Count--
                                // cancels the loop increment. After that the server is skipped and
                                // the shared counter is reset.
                                if (-23 == Result) {
                                    // retry the same server at most 5 times
                                    if (5 > _DataCH_NotEmpty++) {
                                        _Count--;
                                    } else {
                                        _IsChecked[_Count] = 1;// skip it.
                                        _DataCH_NotEmpty = 0;
                                    }
                                } else if (-27 == Result) {
                                    // After -27 the server is tried once more; a second failure
                                    // marks it 1.
                                    _IsChecked[_Count] = -1;// retry once, then skip it.
                                    _Count--;
                                    _DataCH_NotEmpty = 0;
                                }
                            }
                        } else // Success
                        {
                            // Marked done and the handle kept, ending the pass; the exchange never
                            // resends, so this mark only matters within this call.
                            _IsChecked[_Count] = 1;// skip it.
                            QueryHandle = Result;
                            break;
                        }
                    }
                    // Every server failed to accept the command, so the last send error is
                    // returned.
                    if (0 > QueryHandle) {
                        break;// All QueryServers send failed. Leave to do.
                    }
                }

                byte[] apiResultBuf = new byte[1280];
                int[] apiBufSizeRecv = new int[] {1280};
                // Waits up to 6000 ms for the reply. Unlike WiPN_QueryAll, a receive failure is
                // not retried and is returned as it is.
                if(gWiPN_Key == null || gWiPN_Key.length() == 0){
                    PushLog.d(TAG,"WiPN_API_Send: send cmd to SN[" + _Count + "]=" + _QS_DID[_Count] + " success! Handle=" + QueryHandle + ", NDT_PPCS_RecvFrom set Timeout:" + 6000 + " ms ...");
                    Result = NDT_API.NDT_PPCS_RecvFrom(QueryHandle, _QSResultBuf, ReadSize, 6000);
                    if (0 > Result) {
                        PushLog.d(TAG,"WiPN_API_Send: NDT_PPCS_RecvFrom: SN[" + _Count + "]=" + _QS_DID[_Count] + ", ret=" + Result);
                    }else {
                        PushLog.d(TAG,"WiPN_API_Send: From Server(Handle=" + QueryHandle + ","+"SN[" + _Count + "]=" + _QS_DID[_Count] + ",Size=" + ReadSize[0] + "):" + getAvailableString(_QSResultBuf));
                    }
                }else {
                    PushLog.d(TAG,"WiPN_API_Send: send cmd to SN[" + _Count + "]=" + _QS_DID[_Count] + " success! Handle=" + QueryHandle + ", NDT_PPCS_RecvFrom set Timeout:" + 6000 + " ms ...");
                    Result = NDT_API.NDT_PPCS_RecvFrom(QueryHandle, apiResultBuf, apiBufSizeRecv, 6000);
                    if (0 > Result) {
                        PushLog.d(TAG,"WiPN_API_Send: NDT_PPCS_RecvFrom: SN[" + _Count + "]=" + _QS_DID[_Count] + ", ret=" + Result);
                    }else {
                        // Decodes into the caller's buffer up to its capacity, then replaces
                        // ReadSize with the decoded text length.
                        iPNStringEncDec.iPN_StringDnc(gWiPN_Key.getBytes(),apiResultBuf,_QSResultBuf,ReadSize[0]);
                        ReadSize[0] = getValidLength(_QSResultBuf);
                        PushLog.d(TAG,"WiPN_API_Send: From Server(Handle=" + QueryHandle + ","+"SN[" + _Count + "]=" + _QS_DID[_Count] + ",Size=" + ReadSize[0] + "):" + getAvailableString(_QSResultBuf));
                    }
                }
                break;
            } while (true);
        } finally {
            mutex_SendTo.unlock();
            PushLog.d(TAG,"WiPN_API_Send: release the mutex_SendTo lock!");
        }
        // Closes the handle opened by the successful send, after the lock has been released.
        if (0 <= QueryHandle) {
            NDT_API.NDT_PPCS_CloseHandle(QueryHandle);
            PushLog.d(TAG,"WiPN_API_Send: NDT_PPCS_CloseHandle(" + QueryHandle + ") done!");
        }

        return Result;
    }
//--------------------------------NetworkDetect------------------------------------------------------------------------

    public void NetworkDetect(int[] _bServerHelloAck) {
        String TAG = WiPNSDK.class.getSimpleName();
        st_NDT_NetInfo NDT_NetInfo = new st_NDT_NetInfo();
        PushLog.d(TAG,"------------------ NDT_NetInfo:-------------------");

        // Probes the network with a 3000 ms timeout and writes the hello-ack flag into element 0
        // of the caller's array; subQuary proceeds only when it is 1.
        NDT_API.NDT_PPCS_NetworkDetect(NDT_NetInfo, 3000);
        PushLog.d(TAG,"My Lan IP:" + NDT_NetInfo.getLanIP() + ",Port=" + NDT_NetInfo.getLanPort());
        PushLog.d(TAG,"My Wan IP:" + NDT_NetInfo.getWanIP() + ",Port=" + NDT_NetInfo.getWanPort());
        PushLog.d(TAG,"Server Hello Ack: " + ((1 == NDT_NetInfo.bServerHelloAck) ? "Yes" : "No"));
        _bServerHelloAck[0] = NDT_NetInfo.bServerHelloAck;
        if (0 == NDT_NetInfo.bServerHelloAck) {
            PushLog.d(TAG,"*** Warning!! CS didn't response!!");
        }
        PushLog.d(TAG,"--------------------------------------------------");
    }

    public void getSubsString(String QSResultString) {
        final String TAG = WiPNSDK.class.getSimpleName();
        if (null == QSResultString || 0 == QSResultString.length()) {
            PushLog.d(TAG,"in getSubsString: Invalid QSResultString parameter!!");
            return;
        }
        // E.g. "Host=4&Subs=6,7,8,9,0&Code=100&" gives gSubsString "6,7,8,9,0". Callers pass only
        // replies containing "Subs=", and the value must end with "&".
        int pos = QSResultString.indexOf("Subs=");//QSResult: Host=4&Host=1&Host=2&Host=3&Subs=6,7,8,9,0&Code=100&
        String SubsString = QSResultString.substring(pos);
        pos = SubsString.indexOf("Subs=") + 5;//QSResult: Subs=6,7,8,9,0&Code=100
        gSubsString = SubsString.substring(pos, SubsString.indexOf("&"));
        PushLog.d(TAG,"SubscribeServerString=" + gSubsString);
    }
//--------------------------------------------------------------------------------------------------------------

    public static long time_NDT(long[] _UTCT)
    {
        // Reads the time from the NDT version string: 8 hex digits after "UTCT=0x", e.g.
        // "UTCT=0x000000FF" gives 255. The value is returned and, if an array is given, also
        // stored in its first element.
        String NDT_APIVerion = NDT_API.NDT_PPCS_GetAPIVersion(null);
        int pos = NDT_APIVerion.indexOf("UTCT");// 版本字符串中含 UTCT=0x 及 8 位十六进制时间
        String sTime = NDT_APIVerion.substring(pos + "UTCT=0x".length(), pos + "UTCT=0x".length() + 8);
        long utc = Long.parseLong(sTime, 16);
        if (null != _UTCT) {
            _UTCT[0] = utc;
        }
        return utc;
    }
//--------------------------------------------------------------------------------------------------------------

/*********************************************************************
 * 在 byte[] 长度范围内，计算实际有效长度 -> 到第一个 0 为结束
 ********************************************************************/
public static int getValidLength(byte[] byteBuf) {
    // Counts bytes up to the first zero, e.g. {65,66,0,67} gives 2; null or empty gives 0, and a
    // buffer with no zero gives its full length.
    int i = 0;
    if (null != byteBuf && 0 != byteBuf.length) {
        for (; i < byteBuf.length; i++) {
            if (0 == byteBuf[i]) {
                break;
            }
        }
    }
    return i;
}
/*********************************************************************
 * 在 byte[] 转 String 时，找到有效的结束点。 可用于 byte[] 接收 UAPI获取的值 再转成 String 类型
 ********************************************************************/
public static String getAvailableString (byte[] byteBuf) {
    // Decodes as UTF-8 up to the first zero byte, e.g. {79,75,0,...} gives "OK".
    int len = byteBuf.length;
    int i;
    for (i = 0; i < len; i++) {
        if (byteBuf[i] == 0) {
            break;
        }
    }
    if (i == len) {
        i = -1; // 无结束符: new String 抛出异常，返回 null
    }
    try {
        return new String(byteBuf, 0, i,"UTF-8");
    } catch (Exception e) {
        e.printStackTrace();
        return null;
    }
}
}
