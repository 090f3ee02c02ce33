/*
 * Wraps three native libraries behind one eagerly built singleton: SPS_API for push registration,
 * DPS_API for the device token, and AiPN_3CS for the cloud event store. The public push methods
 * (subscribe, check, enable, reset) pass through sendSPSCommand or sendMultiSPSCommand. These
 * build JSON with getCommand, pick an SPS server string by DID prefix from the cached maps, upload
 * it, and retry each listed server when judgeRet rejects the reply. procCommandResult then decodes
 * the answer, and results reach the caller as Handler messages. The event methods call init3CS
 * lazily, and it depends on the 3CS info that checkSPSQuery caches per DID. The static token,
 * agent and app name, the cache maps and localLog are shared by all calls, and only the SPS init
 * pair takes a lock.
 */
package com.velleno.pushcore.aipn;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cs2.AiPN_3CS;
import com.cs2.AiPN_3CSConstants;
import com.cs2.sps.SPS_API;
import com.cs2.st_AiPN_3CS_Event;
import com.cs2.st_AiPN_3CS_EventList;
import com.cs2.st_AiPN_3CS_File;
import com.torbemex.ppcs_api.DPS_API;
import com.velleno.utils.PushLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AiPNSDK{
	
	private static final String TAG = AiPNSDK.class.getSimpleName();
	/**
	 * Used in place of an empty DID by sendSPSCommand, sendMultiSPSCommand and checkSubscribe, and
	 * reported as the DID in unSubAll's result.
	 */
	private static final String DEFAULT_DID = "IOTBAA-235365-ZPCPD";
	/**
	 * Fallback SPS server list for YLIOT and YLTB devices. The regex replaces each address between
	 * "IP" and "Port" with the p6s.push.host system property. When the property is unset, the
	 * replacement "$0" reinserts the matched text, so the list stays as written.
	 */
	private static final String SPS_YLIOT = "04,IP203.0.113.1Port32002,IP203.0.113.2Port32002,IP203.0.113.3Port32002,IP203.0.113.4Port32002".replaceAll("(?<=IP)[0-9.]+(?=Port)", System.getProperty("p6s.push.host", "$0"));
	
	/**
	 * m_share supplies the stored DPS token read by checkDPSToken, and m_shareEdit persists the
	 * token fetched by getDPSToken.
	 */
	private SharedPreferences m_share = null;
	private SharedPreferences.Editor m_shareEdit = null;
	
	//缓存字符创的key
	private static final String g_AiPN3CSInfoKey = "g_AiPN3CSInfoKey";
	/**
	 * Per-device entries in m_queryInfoMap are keyed by the DID followed by one of these suffixes
	 * (plus DID + "time"). The BOTC, BOTE and GZ keys are used on their own, as one shared entry
	 * per platform.
	 */
	private static final String g_AiPNSubStringKey = "g_AiPNSubStringKey";
	private static final String g_AiPNSPSInfoKey = "g_AiPNSPSInfoKey";
	private static final String g_AiPNSPSInfoKey_BOTC = "g_AiPNSPSInfoKey_BOTC";
	private static final String g_AiPNSPSInfoKey_BOTE = "g_AiPNSPSInfoKey_BOTE";
	private static final String g_AiPNSPSInfoKey_GZ = "g_AiPNSPSInfoKey_GZ";
	private static final String m_dpsTokenKey = "m_dpsTokenKey";
	
	/**
	 * Created when the class loads; getInstance always returns this same object, so every field
	 * below is shared by all callers.
	 */
	private static final AiPNSDK g_AiPNSDK = new AiPNSDK();
	/**
	 * Static and read by init3CS to find the external "Cache" files directory.
	 */
	private static Context m_context = null;
	
	private static final String m_3CSAuthWord = "YOUR_3CS_AUTH_WORD";
	public static final String g_dpsKey = "YOUR_DPS_KEY";
	/**
	 * Can be redirected through the p6s.push.host system property; it is used only by getDPSToken.
	 */
	public static final String g_dpsServer = System.getProperty("p6s.push.host", "203.0.113.5");
	public static final int g_dpsPort = 32750;
	public static final String g_spsAuth = "YOUR_SPS_AUTH_KEY";
	//3cs check did 的服务器请求地址
	private static final String g_checkDIDURL = "https://www.cs2-aipn.com/AC/DIDCheck.php";
	private static final String g_checkDIDHistoryURL = "https://www.cs2-aipn.com/AC/DIDCheck_History.php";//根据DID查询激活码信息的url
	//查询及注册的服务器请求地址
	private static final String g_postURL = "https://www.cs2-aipn.com/AiPN/sendto.php";
	private static final String g_queryURL = "https://www.cs2-aipn.com/AiPN/query.php";
	
	//token 私有
	public static String sub_token = null;
	/**
	 * Default device name for the short subOrUnSub and sendSPSCommand overloads; it ends up as
	 * DevName in Subscribe commands.
	 */
	public static String g_dName = "AiPN STG";
	public static String g_APPName = "";
	public static String AG_Name = "";
	/**
	 * Added as the Lang field only to Subscribe commands, and only when non-empty.
	 */
	public static String LANG = "";
	
	//保存
	private Map<String, String> m_queryInfoMap = new HashMap<String, String>();
	/**
	 * Both maps hold SPS server strings under keys whose start is a DID prefix. The realtime map
	 * is consulted for channel 200 and the generic map for other channels, and the put methods
	 * below fill them.
	 */
	private Map<String, String> m_realtimeQueryInfoMap = new HashMap<String, String>();
	private Map<String, String> m_genericQueryInfoMap = new HashMap<String, String>();
	/**
	 * Keeps the most recent Subs value parsed by checkSPSQuery.
	 */
	private String g_subString = null;
	
	/**
	 * Updated only by procCommandResult, after a successful CheckPush, EnablePush or DisablePush
	 * reply.
	 */
	public boolean isEnablePush = false;
	/**
	 * Holds the Desc text of the last reply whose RET was not 1, or "" when that reply had no
	 * Desc.
	 */
	public String lastErrorStr = null;
	/**
	 * Rebuilt from a ChkSubscribe reply, with one {"DID","CH"} object per subscription, and
	 * emptied on RET -113.
	 */
	public JSONArray subDIDArr = new JSONArray();
	/**
	 * Set by init3CS and passed to AiPN_3CS as its repository folder.
	 */
	public static String cacheDir = null;
	/**
	 * Guarded together with the SPS init and deinit calls under the instance lock, so the native
	 * SPS init runs at most once until deInitSPS.
	 */
	private boolean isInitSPSOK = false;

	public static AiPNSDK getInstance(){
		
		return g_AiPNSDK;
	}

	/**
	 * Merges into the generic map; an existing key is overwritten by the new value.
	 */
	public void putGenericSpsMap(Map<String,String> map){
		m_genericQueryInfoMap.putAll(map);
	}

	public void putRealtimeSpsMap(Map<String,String> map){
		m_realtimeQueryInfoMap.putAll(map);
	}

	/**
	 * The BOTC, BOTE and GZ entries are read by the send methods. They live in m_queryInfoMap,
	 * which deInit3CS clears, so they must be put again after a 3CS deinit.
	 */
	public void putBOTCInfo(String info){
		if (m_queryInfoMap != null){
			m_queryInfoMap.put(g_AiPNSPSInfoKey_BOTC, info);
		}
	}

	public void putBOTEInfo(String info){
		if (m_queryInfoMap != null){
			m_queryInfoMap.put(g_AiPNSPSInfoKey_BOTE, info);
		}
	}
	public void putGZSPSInfo(String info){
		if (m_queryInfoMap != null){
			m_queryInfoMap.put(g_AiPNSPSInfoKey_GZ, info);
		}
	}

	public static String getG_AiPNSPSInfoKey_GZ(){
		return g_AiPNSPSInfoKey_GZ;
	}

	// 空实现；sps信息可通过 putGenericSpsMap 和 putRealtimeSpsMap 放入
	public void getSpsInfoByDid(String did){

	}

	/**
	 * Returns the value of the first entry whose key starts with keyHead, or null for a null or
	 * empty map or no match. For example, {"GZ01":"x"} with head "GZ" gives "x". With several
	 * matching keys, HashMap iteration order decides which value wins.
	 */
	public String getMapValueByKeyHead(String keyHead,Map<String,String> map){
		if(map!=null && map.size()>0){
			Set<Map.Entry<String, String>> entrySet = map.entrySet();
			for(Map.Entry<String, String> entry : entrySet){
					if(entry.getKey().startsWith(keyHead)){
						return entry.getValue();
					}
			}
		}
		return null;
	}

	/**
	 *
	 * 初始化SPS SDK
	 *
	 */
	public void initSPSSDK(){
		// Locking on the instance and testing the flag makes repeated or concurrent calls run
		// CS2_SPS_Initialize only once.
		synchronized (this) {
			if(isInitSPSOK){
				return;
			}
			SPS_API.CS2_SPS_Initialize();
			PushLog.d(TAG, "CS2_SPS_Initialize succeed...");
			isInitSPSOK = true;
		}
	}



	public void deInitSPS(){
		// Deinitializes only after a successful init and clears the flag, so a later initSPSSDK
		// initializes again.
		synchronized (this) {
			if(isInitSPSOK){
				SPS_API.CS2_SPS_DeInitialize();
				PushLog.d(TAG, "CS2_SPS_DeInitialize() done.");
				isInitSPSOK = false;
			}
		}
	}
	
	public int checkDPSToken(){
		// Loads the stored token and asks DPS for a new one when the stored value is the empty
		// default. Returns 0 when sub_token ends up non-empty, otherwise -1.
		sub_token = m_share.getString(m_dpsTokenKey, "");
		if (sub_token == "") {
			getDPSToken();
		}
		PushLog.d(TAG, "get dps token: " + sub_token);
		if(sub_token != null && sub_token.length() >0)
			return 0;
		
		return -1;
	}
	
	
	/**
	 * 查询服务器信息并缓存3CS、SPS及订阅信息
	 * @param did
	 */
	public int checkSPSQuery(String did){
		int ret = -999;
		byte[] outBuffer = new byte[1280];
		Arrays.fill(outBuffer, (byte)0); 
		// The query command carries only the ACT field. Upload is called without a server string
		// or flag and on channel 0, and the reply is written as bytes into outBuffer.
		String jsonStr = "{\"ACT\":\"GetServerInfo\"}"; 
		//查询时,数据可为空，flag传空。
		ret = SPS_API.CS2_SPS_Upload(null, g_spsAuth, did, null, 0, jsonStr, null, null, 0, outBuffer, 1280);
		localLog.append("SPS:" + ret);

		// A negative SPS result leaves the cache untouched and yields -1.
		if(ret < 0){
			PushLog.d(TAG, "CS2_SPS_Upload return " + ret);
			return -1;
		}
		
		
		// The reply is NUL-terminated inside the 1280-byte buffer, so only the bytes before the
		// first zero are decoded.
		int validLen = getValidLength(outBuffer);
		byte[] bf = Arrays.copyOf(outBuffer, validLen);
		
		String spsStr = new String(bf);
		PushLog.d(TAG, "CS2_SPS_Upload sps str: " + spsStr);
		
		// The reply has the form "3CSInfo=a&SPS=b&Subs=c". Each item is tested in that order with
		// contains. Only the text between the first and second '=' is kept, so a value holding '='
		// is cut there. Fields that are absent stay "".
		String[] spsStrArray = spsStr.split("&");
		String key3CSInfo = "";
		String keySPSInfo = "";
		String keySubs = "";
		for (String item:spsStrArray) {
			if(item.contains("3CSInfo=")){
				String[] values = item.split("=");
				key3CSInfo = values[1];
			}else if(item.contains("SPS=")){
				String[] values = item.split("=");
				keySPSInfo = values[1];
			}else if(item.contains("Subs=")){
				String[] values = item.split("=");
				keySubs = values[1];
			}
		}
		
		g_subString = keySubs;
		
		// All three values are cached under keys that start with the DID, even when empty, and 0
		// is returned. The SPS value is trimmed because the send methods test it for ",IP".
		m_queryInfoMap.put(did + g_AiPN3CSInfoKey, key3CSInfo);
		m_queryInfoMap.put(did + g_AiPNSubStringKey, keySubs);
		m_queryInfoMap.put(did + g_AiPNSPSInfoKey, keySPSInfo.trim());
		

		// This timestamp, in milliseconds, is what the send methods compare against one day.
		m_queryInfoMap.put(did + "time", System.currentTimeMillis()+"");
		return 0;
	}


	public int checkQuery(String did){
		return checkSPSQuery(did);
	}
	
	/**
	 * 检查是否已经注册推送,命令无需设备ID。
	 */
	public int checkPushState(){
		// No DID is passed, so sendSPSCommand falls back to DEFAULT_DID. On RET 1 the reply's
		// PushStatus sets isEnablePush.
		return sendSPSCommand("CheckPush", null, null, 0);
	}
	
	/**
	 * 使推送开启或关闭,命令无需设备Key。
	 * @param status 推送是否启用,true:启用,false:关闭
	 */
	private StringBuilder localLog = new StringBuilder();
	public int enablePush(String token, String apnName, String ag, String did, boolean status){
		// The arguments are stored crosswise: ag becomes the command Token and token becomes the
		// AG field.
		sub_token = ag;
		AG_Name = token;
		g_APPName = apnName;
		// On a RET 1 reply, procCommandResult sets isEnablePush to true for EnablePush and false
		// for DisablePush.
		int ret = sendSPSCommand(status ? "EnablePush" : "DisablePush", did, null, 0);
		localLog.append("enablePush:" +ret);
		return ret;
	}

	/**
	 * did_name is sent as the SubKey field. token goes in as data[0] and, when non-empty, becomes
	 * the upload flag in sendSPSCommand.
	 */
	public int setSubscribeKey(String did, String token, String did_name) {
		int ret = sendSPSCommand("SetSubscribeKey", did, did_name, 0, "", false, token);
		return ret;
	}

	/**
	 * 检查订阅状态
	 */
	public int checkSubscribe(Handler handler, String token, String apnName, String ag, String did){
		// Same argument mapping as enablePush: ag becomes Token and token becomes AG.
		sub_token = ag;
		AG_Name = token;
		g_APPName = apnName;
		// Reset before the call so a list from an earlier check is never reported for this one.
		subDIDArr = new JSONArray();
		Message message = handler.obtainMessage();
		int ret = sendSPSCommand("ChkSubscribe", did, null, 0);
		localLog.append("checkSubscribe:" +ret);
		// Mapping of the result to message.what: -118 gives 1006, -113 gives 1007, -120 gives
		// 1009, any other negative gives 1008, and 0 or positive gives 1005.
		if(ret == -118){
			message.what = 1006; 
		}else if(ret == -113){
			message.what = 1007; 	
		}else if(ret == -120){
			message.what = 1009;
		}else if(ret < 0){
			message.what = 1008; 
		}else{
			message.what = 1005;
		}
		//订阅列表的JSONArray
		if (subDIDArr != null && subDIDArr.length() > 0) {
			Bundle b = new Bundle();
			b.putString("sub_json_array", subDIDArr.toString());
			
			if (TextUtils.isEmpty(did)) {
				did = DEFAULT_DID;
			}

			if(did.startsWith("BOTC")){
				b.putString("CK_PLATFORM","CK_BOTC");
			}else if(did.startsWith("BOTE")){
				b.putString("CK_PLATFORM","CK_BOTE");
			}else if(did.startsWith("GZ")){
				b.putString("CK_PLATFORM","CK_GZ");
			}else {
				b.putString("CK_PLATFORM","CK_AIPN");
			}

			b.putString("CK_DID",did);
			message.setData(b);
		}
		message.sendToTarget();
		return ret;
	}	
	
	/**
	 * 订阅或取消订阅,命令需要设备ID和订阅码。
	 * @param status 是否订阅,true:订阅,false:取消订阅
	 */
	private int enableSubscrib(boolean status, String did, String username, int channel){
		// Sends on the given channel with g_dName as the device name and no NVR handling.
		return sendSPSCommand(status ? "Subscribe" : "UnSubscribe", did, username, channel);
	}
	
	/**
	 * 重置Badge,命令无需设备Key。
	 */
	public int resetBadge(){
		// getCommand adds Badge 0 to this action.
		return sendSPSCommand("ResetBadge", null, null, 0);
	}
	
	
	
	/**
	 * Character class holding " ~ ' % $ # and backslash. sendSPSCommand strips these from the
	 * device name, so "Cam#1's" is sent as "Cam1s".
	 */
	private static final String REGEX_DEV_NAME = "[\"~\'%$#\\\\]";
    /**
     * 初始化3CS服务
     * @param did
     * @return
     */
	public int init3CS(String did){
		// Returns 0 at once after a successful init, whatever DID is passed now.
		if(isInit3CSOK){
			return 0;
		}

		String info3cs = m_queryInfoMap.get(did + g_AiPN3CSInfoKey);
		cacheDir = m_context.getExternalFilesDir("Cache").getAbsolutePath();
		
		// Without cached 3CS info, a server query fills the cache for this DID first.
		if(info3cs == null){
			checkQuery(did);
			info3cs = m_queryInfoMap.get(did + g_AiPN3CSInfoKey);
		}
		
		//1. 获取版本
		long[] apiVersion = new long[1];
		int ret = AiPN_3CS.AiPN_3CS_GetAPIVersion(apiVersion);
		PushLog.d(TAG, "AiPN_3CS Version1: " + ret);
		
		PushLog.d(TAG, did + " AiPN_3CS_Initialize(): AiPN_3CSInfo="  + info3cs + " ______RepositoryFolder=" + cacheDir);
		// The version call above only logs, and missing 3CS info after the query stops
		// initialization with -1.
		if(info3cs == null){
			PushLog.d(TAG, "no 3csinfo for DID " + did);
			return -1;
		}
		//2. 初始化
		int[] bufferLen = new int[1];
		ret = AiPN_3CS.AiPN_3CS_Initialize(info3cs, m_3CSAuthWord, cacheDir, bufferLen);
		PushLog.d(TAG, "AiPN_3CS_Initialize: " + ret);
		// AlreadyInitialize also counts as initialized. It is still returned as is, and the
		// callers below continue only when the result equals NoError.
		isInit3CSOK = ret == AiPN_3CSConstants.ERROR_AiPN_3CS_NoError || ret == AiPN_3CSConstants.ERROR_AiPN_3CS_AlreadyInitialize;
		return ret;
	}
	/**
	 * Shared by every event method; they call init3CS only while this is false.
	 */
	private boolean isInit3CSOK = false;
	private String init3CSDID = null;

	/**
	 * 反初始化3CS
	 */

	public void deInit3CS(){
		// Clearing m_queryInfoMap drops the 3CS info, SPS strings, timestamps and BOTC/BOTE/GZ
		// entries. The next init3CS or send must then query the server again.
		if(isInit3CSOK){
			AiPN_3CS.AiPN_3CS_DeInitialize();
			m_queryInfoMap.clear();
			PushLog.d(TAG, "did AiPN_3CS_DeInitialize");	
		}
		isInit3CSOK = false;
	}

	public int break3CSAPI(){
		PushLog.d(TAG, "will AiPN_3CS_APIBreak...");
		// The native result is returned unchanged to the caller.
		int ret = AiPN_3CS.AiPN_3CS_APIBreak();
		PushLog.d(TAG, String.format(Locale.ENGLISH,"did AiPN_3CS_APIBreak...(%d)", ret));
		
		return ret;
	}
	/**
	 * 重新初始化3CS后与云端同步事件
	 * @param did
	 * @param subkey
	 * @param limit 同步参数(syncOption)
	 * @return ret
	 */
	public int syncEvents(String did, String subkey, int limit){
		// When already initialized, the code deinitializes first so each sync starts on a fresh
		// init. Because deInit3CS empties the cache, init3CS here always goes through checkQuery.
		int ret = AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
		if(isInit3CSOK){
			deInit3CS();
		}
		if(!isInit3CSOK){
			ret = init3CS(did);
		}
		if(ret == AiPN_3CSConstants.ERROR_AiPN_3CS_NoError){
			PushLog.d(TAG, "will sync DID " + did + " with subscribkey " + subkey + " syncOption = " + limit);	
			int[] errno = new int[1];
			// errno is an out-parameter of length 1 that receives the socket error, which is only
			// logged.
			ret = AiPN_3CS.AiPN_3CS_Sync(did, subkey, limit, errno);
			PushLog.d(TAG, "AiPN_3CS_Sync 1ret=" + ret + " SktErrno=" + errno[0]);
		}
		return ret;
	}
	/**
	 * 按时间、事件个数等控制条件检索事件（推送消息）
	 * @param eventList 用以保存检索到的一串事件
	 * @param did
	 * @param timeL long型时间戳，单位：秒；开始时间
	 * @param timeR long型时间戳，单位：秒；结束时间
	 * @param numEvents  int型，检索的事件列表的长度
	 * @param orderByDesc 是否按时间降序
	 * @param autoloadLocalContent 是否自动从本地加载内容
	 * @return ret
	 */
	public int queryEventList(st_AiPN_3CS_EventList eventList, String did, 
			long timeL, long timeR, int numEvents, boolean orderByDesc,
			boolean autoloadLocalContent){
		int ret = AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
		// Lazy init, shared by the query, load and download methods. Any init result other than
		// NoError is returned without calling the native function.
		if(!isInit3CSOK){
			ret = init3CS(did);
		}
		if(ret == AiPN_3CSConstants.ERROR_AiPN_3CS_NoError){
			ret = AiPN_3CS.AiPN_3CS_QueryEventList(eventList, did, timeL, timeR, numEvents, orderByDesc ? 1 : 0, autoloadLocalContent ? 1 : 0);
			// timeL and timeR are in seconds and are multiplied by 1000 only to format them for
			// the log.
			PushLog.d(TAG, String.format(Locale.ENGLISH,"AiPN_3CS_QueryEventList DID %1$s \nfrom time %2$s(%3$d) to %4$s(%5$d) \nlimit %6$d desc %7$b \nauto load local %8$b \nreturn %9$d \nevent number = %10$d",
					did, TimeLong2Str("yyyy-MM-dd HH:mm:ss", timeL * 1000), timeL, TimeLong2Str("yyyy-MM-dd HH:mm:ss" , timeR * 1000), timeR,
					numEvents, orderByDesc, autoloadLocalContent, ret, eventList.getNumEvents()));
		}
		return ret;
	}
	
	/** 释放queryEventList获得的事件列表所占内存空间
	 * @param eventList
	 */
	public int releaseEventList(st_AiPN_3CS_EventList eventList){
		// Lists filled by queryEventList come from the native side and are handed back here;
		// deleteEvent does the same for its own query.
		int ret = AiPN_3CS.AiPN_3CS_ReleaseEventList(eventList);
		return ret;
	}
	
	/**
	 * 加载指定事件的文件列表
	 * @param 	event   			指定事件
	 * @param 	did
	 * @return 	ret
	 */
	public int loadEventFileList(st_AiPN_3CS_Event event, String did){
		
		// Same lazy-init pattern as queryEventList; the errno out-parameter is logged with the
		// result.
		int ret = AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
		if(!isInit3CSOK){
			ret = init3CS(did);
		}
		if(ret == AiPN_3CSConstants.ERROR_AiPN_3CS_NoError){
			int errno[] = new int[1];
			ret = AiPN_3CS.AiPN_3CS_LoadEventFileList(event, did, errno);
			PushLog.d(TAG, String.format(Locale.ENGLISH,"AiPN_3CS_LoadEventFileList DID %1$s return %2$d sktErrno %3$d", did, ret, errno[0]));
		}
		return ret;
	}
	
	/**
	 * （可能需要耗时）加载指定事件的推送内容
	 * @param event
	 * @param did
	 * @return
	 */
	public int loadEventPushContent(st_AiPN_3CS_Event event, String did){
		// Same lazy-init pattern. The javadoc marks this load as possibly slow, so it belongs off
		// the main thread.
		int ret = AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
		if(!isInit3CSOK){
			ret = init3CS(did);
		}
		if(ret == AiPN_3CSConstants.ERROR_AiPN_3CS_NoError){
			int errno[] = new int[1];
			ret = AiPN_3CS.AiPN_3CS_LoadEventPushContent(event, did, errno);
			PushLog.d(TAG, String.format(Locale.ENGLISH,"AiPN_3CS_LoadEventPushContent UTCT %1$d  DID %2$s return %3$d sktErrno %4$d", event.getUTCT(), did, ret, errno[0]));
		}
		return ret;
	}
	
	/** 下载事件文件
	 * @param fileInfo			要下载的事件文件的元信息
	 * @param did
	 * @param downloadParam		保存路径
	 * @param downloadOption	下载选项
	 * @return ret
	 */
	public int downloadEventFile(st_AiPN_3CS_File fileInfo, String did, String downloadParam, int downloadOption){
		// Same lazy-init pattern. The file metadata is logged before the download, and the save
		// path and socket error are logged after it.
		int ret = AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
		if(!isInit3CSOK){
			ret = init3CS(did);
		}
		if(ret == AiPN_3CSConstants.ERROR_AiPN_3CS_NoError){
			PushLog.d(TAG, "will AiPN_3CS_DownloadFile EventID: " + fileInfo.getEventID() + "\nFileExt: " + fileInfo.getFileExt()
				+ "\nFileIndex: " + fileInfo.getFileIndex() + "\nFileSize: " + fileInfo.getFileSize());	
			int[] errno = new int[1];
			ret = AiPN_3CS.AiPN_3CS_DownloadFile(fileInfo, did, downloadParam, downloadOption, errno);
			PushLog.d(TAG, "did AiPN_3CS_DownloadFile return " + ret+ " sktErrno = " + errno[0] + " \nsavePath = " + downloadParam);
		}
		return ret;
	}
	
	/**
	 * 查询事件文件的下载状态
	 * @param fileInfo			文件元信息
	 * @param did
	 * @param curSize
	 * @param totalSize
	 */
	public int getDownloadState(st_AiPN_3CS_File fileInfo, String did, String errno,long[] curSize, long[] totalSize){
		// Calls the native status function directly, without the init check the other event
		// methods make; curSize and totalSize are out-parameters of length 1.
		return AiPN_3CS.AiPN_3CS_GetFileDownloadStatus(fileInfo,did, errno,curSize, totalSize);
	}
	
	
	/** 删除一个事件
	 * @param eventToDelete	要删除的事件
	 * @param deleteOption  1 - 删除本地事件    2 - 删除云端事件     3 - 删除本地及云端事件
	 * @param did
	 * @return ret
	 */
	public int deleteEvent( st_AiPN_3CS_Event eventToDelete, int deleteOption,String did){
		// Does not call init3CS, so 3CS must already be initialized.
		int ret = AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
		
		st_AiPN_3CS_EventList eventList = new st_AiPN_3CS_EventList();
		// The range is narrowed to the event's own UTCT with a limit of 1, descending and without
		// autoload, to fetch just that event as a list.
		ret = AiPN_3CS.AiPN_3CS_QueryEventList(eventList, did, eventToDelete.getUTCT(), eventToDelete.getUTCT(), 1, 1, 0);
		PushLog.d(TAG, "deleteEvent UTC" + eventToDelete.getUTCT() + " step1, query result " + ret +", event number " + eventList.getNumEvents());
		if(ret == AiPN_3CSConstants.ERROR_AiPN_3CS_NoError){
			
			// Option 2 deletes in the cloud, option 1 deletes locally, and option 3 does both. The
			// returned value is the result of the last step that ran, which on a successful query
			// is the release.
			if(deleteOption == 2 || deleteOption == 3){
				int[] errno = new int[1];
				ret = AiPN_3CS.AiPN_3CS_DeleteEventsCloud(eventList, errno);
				PushLog.d(TAG, "deleteEvent step2, delete cloud event result " + ret + ", SktErrno " + errno[0]);
			}
			
			if(deleteOption == 1 || deleteOption == 3){
				ret = AiPN_3CS.AiPN_3CS_DeleteEvents(eventList);
				PushLog.d(TAG, "deleteEvent step3, delete local event result " + ret);
			}
			// The list comes from the query above, so it is released here. When the query fails,
			// the error is returned and nothing is released.
			ret = AiPN_3CS.AiPN_3CS_ReleaseEventList(eventList);
			PushLog.d(TAG, "deleteEvent step4, release event result " + ret);
		}
		return ret;
	}

	public static long TimeStr2Long(String format, String date){
		// Returns epoch milliseconds. Empty arguments and parse failures both yield 0, which
		// cannot be told apart from the epoch itself.
		if(TextUtils.isEmpty(format) || TextUtils.isEmpty(date)){
			return 0;
		}
		Date date1 = null;
		try {
			date1 = new SimpleDateFormat(format, Locale.ENGLISH).parse(date);
			return date1.getTime();
		} catch (Exception e) {
			e.printStackTrace();
			//转换失败,可能'format'参数不对! 正确格式如:yyyy-MM-dd HH:mm:ss
			return 0;
		} 
	}
	

	/**
	 * 转换时间，时间戳转为可读格式<br>
	 *  *特别注意*<br>
	 *  'format'参数格式需一致, 正确如:yyyy-MM-dd HH:mm:ss，若出错，则返回null。
	 */
	public static String TimeLong2Str(String format, long time) {
		// time is in milliseconds. An empty format falls back to "yyyy-MM-dd HH:mm:ss", and an
		// invalid pattern is caught and gives null.
		Date date = new Date(time);
		SimpleDateFormat sdf = null;
		try {
			if (TextUtils.isEmpty(format)) {
				format = "yyyy-MM-dd HH:mm:ss";
			}
			sdf = new SimpleDateFormat(format, Locale.ENGLISH);
			return sdf.format(date);
		} catch (Exception e) {
			PushLog.e(TAG, "TimeLong2Str: 转换失败,可能'format'参数(" + format + ")不对! 正确格式如:yyyy-MM-dd HH:mm:ss");
			return null;
		}
	}

	/**
	 * 获取文件格式<br>
	 * ”/sdcard/1.png“ -> "png"<br>
	 * ”/sdcard/1.png/1.txt“ -> "txt"
	 * 
	 * @return String
	 */
	public static String getFileType(String path) {
		// Splits on every '.' and returns the last piece. A path without a dot returns the whole
		// path, "/sdcard/a.b/c" gives "b/c", and a null or empty path gives null.
		String[] _f = null;
		if (path != null && !path.equals("")) {
			_f = path.split("\\.");
		}
		if (_f != null && _f.length > 0) {
			return _f[_f.length - 1];
		}
		return null;
	}
	
	/**
	 * 判断文件格式是否匹配<br>
	 * 比较时忽略大小写
	 * 
	 * @param "/sdcard/1.png" , "jpg", "png", "jpeg"
	 * @return true
	 */
	public static boolean checkFType(String path, String... fileTypes) {
		String ft = getFileType(path);
		// True only when the extension is non-empty and equals one of fileTypes, ignoring case; no
		// types means false.
		if (ft != null && !ft.equals("") && fileTypes != null && fileTypes.length != 0) {
			for (String s : fileTypes) {
				if (ft.equalsIgnoreCase(s)) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * 默认判断文件格式是否为视频文件
	 * @param path
	 * @return
	 */
	public static boolean isVideoFile(String path){
		// Matches by extension only, so "clip.MP4" counts and a video without an extension does
		// not.
		return AiPNSDK.checkFType(path, "mov","mp4","avi","ts");
	}
	
	/**
	 * 默认判断文件格式是否为GIF图片(动图)
	 * @param path
	 * @return boolean
	 */
	public static boolean isGifFile(String path) {
		return AiPNSDK.checkFType(path, "gif");
	}
	
	/**
	 * 默认判断文件格式是否为图片
	 * @param path
	 * @return
	 */
	public static boolean isImageFile(String path) {
		return AiPNSDK.checkFType(path, "png", "jpg", "jpeg");
	}
	
	/**
	 * 判断文件是否存在
	 */
	public static boolean isFileExists(String path) {
		// Null, empty and any exception from the file check all give false.
		try {
			if (path == null || path.equals("")) {
				return false;
			}
			File f = new File(path);
			if (f.exists()) {
				return true;
			}
		} catch (Exception e) {
			PushLog.e(TAG, "IsExists() : " + e);
		}
		return false;
	}
	
	
	/**
	 * 对某设备进行订阅或取消订阅
	 * @param token 设备ID
	 * @param subKey
	 * @param isSub
	 */
	public void subOrUnSub(Handler handler, String token, String subKey, boolean isSub){
		// Uses g_dName, channel 0 and no NVR handling.
		subOrUnSub(handler, token, g_dName, subKey, isSub, false, 0);
	}
	/**
	 * 解订全部
	 * @param token
	 * @param apnName
	 * @param ag
	 */
	public void unSubAll(Handler handler, String token, String apnName, String ag){
		// Same crosswise mapping as enablePush: ag becomes Token and token becomes AG.
		sub_token = ag;
		AG_Name = token;
		g_APPName = apnName;
		Message message = handler.obtainMessage();
		// The empty DID is replaced with DEFAULT_DID inside sendSPSCommand, so the command goes
		// through that DID's server lookup.
		int ret = sendSPSCommand("UnSubscribeAll", "", "", 0, "", false);

        PushMsgModel pushMsgModel = new PushMsgModel();
		// Only RET 1 counts as success and gives 1011; every other value gives 1001 with the code
		// stored as the error.
		if(ret != 1){
			message.what = 1001;
            pushMsgModel.setErrorCode("" + ret);
		}else{
			message.what = 1011; 
		}

        pushMsgModel.setDid(DEFAULT_DID);
        pushMsgModel.setAgent(token);
        pushMsgModel.setToken(ag);
        pushMsgModel.setSubKey("");
        // The accumulated local log is handed to the result and then cleared, so each message
        // carries only the log since the previous one.
        pushMsgModel.setLocalLog(localLog.toString());
		if (localLog.length() > 0){
			localLog.delete(0,localLog.length());
		}

        pushMsgModel.setAction("UnSubscribe");
        message.obj = pushMsgModel;
		message.sendToTarget();
	}
	
	/**
	 * token is the device ID here. It is passed as the DID and reported as such in the result.
	 */
	public void subOrUnSub(Handler handler, String token, String apnName, String subKey, boolean isSub, boolean isNVR, int channel){
		Message message = handler.obtainMessage();
		int ret;
		if(isSub){
			ret = sendSPSCommand("Subscribe", token, subKey, channel, apnName, isNVR);
		}else{
			ret = sendSPSCommand("UnSubscribe", token, subKey, channel, apnName,isNVR);
		}
        PushMsgModel pushMsgModel = new PushMsgModel();
		// RET 1 gives 1002; anything else gives 1001 and records the code.
		if(ret != 1){
			message.what = 1001;
			pushMsgModel.setErrorCode("" + ret);
		}else{
			message.what = 1002;
		}
		pushMsgModel.setDid(token);
		pushMsgModel.setAgent(AG_Name);
		pushMsgModel.setToken(sub_token);
		pushMsgModel.setSubKey(subKey);
		pushMsgModel.setLocalLog(localLog.toString());
		if (localLog.length() > 0){
			localLog.delete(0,localLog.length());
		}
		if(isSub){
			pushMsgModel.setAction("Subscribe");
		}else{
			pushMsgModel.setAction("UnSubscribe");
		}
		message.obj = pushMsgModel;
		// Channel 200 overrides what with 1010 on success and failure alike. Real-time callers
		// therefore learn the outcome only from the model's error code.
		if(200 == channel){
			message.what = 1010;
		}
		message.sendToTarget();
	}
	
	/**
	 * nultiChannelStatus holds one '0' or '1' per channel index, and only '1' positions are sent.
	 */
	public void subOrUnSubNvr(Handler handler, String token, String apnName, String subKey, boolean isSub, boolean isNVR, String nultiChannelStatus){
		Message message = handler.obtainMessage();
		Map<Integer,Integer> retMap;
		if(isSub){
			retMap = sendMultiSPSCommand("Subscribe", token, subKey, nultiChannelStatus, apnName, isNVR);
		}else{
			retMap = sendMultiSPSCommand("UnSubscribe", token, subKey, nultiChannelStatus, apnName,isNVR);
		}

		// -40 is kept when sendMultiSPSCommand found no server and returned null. An empty map
		// gives 0 and is reported as failure.
		int ret = -40;
		StringBuilder multiChannelStatus = new StringBuilder(nultiChannelStatus);
		if (retMap != null){
			ret = 0;
			Set<Entry<Integer, Integer>> entrySet = retMap.entrySet();
			// Once a channel returns 1, ret stays 1; otherwise it ends as the last value iterated.
			// Example: "1101" with results {0:1, 1:-113, 3:1} gives ret 1 and status "1001".
			for (Entry<Integer, Integer> entry : entrySet) {
				Integer key = entry.getKey();
				Integer value = entry.getValue();
				if (ret != 1){
					ret = value;
				}
				if (value != 1){
					// A channel that did not return 1 is switched off in the reported status.
					multiChannelStatus.replace(key,key+1,"0");
				}
			}
		}

        PushMsgModel pushMsgModel = new PushMsgModel();
		if(ret != 1){
			message.what = 1001;
			pushMsgModel.setErrorCode("" + ret);
		}else{
			message.what = 1002;
		}
		pushMsgModel.setDid(token);
		pushMsgModel.setAgent(AG_Name);
		pushMsgModel.setToken(sub_token);
		pushMsgModel.setSubKey(subKey);
		pushMsgModel.setLocalLog(localLog.toString());
		pushMsgModel.setNultiChannelStatus(multiChannelStatus.toString());
		if (localLog.length() > 0){
			localLog.delete(0,localLog.length());
		}
		if(isSub){
			pushMsgModel.setAction("Subscribe");
		}else{
			pushMsgModel.setAction("UnSubscribe");
		}
		message.obj = pushMsgModel;
		message.sendToTarget();
	}
	
	private int sendSPSCommand(String action, String token, String subKey, int channel){
		// Uses g_dName as the device name and no NVR handling.
		return sendSPSCommand(action, token, subKey, channel, g_dName, false);
	}
	
	private int sendSPSCommand(String action, String did, String subKey, int channel, String apnName, boolean isNVR, String... data){
		//排除名称中的特殊字符("~'%$#\)
		if(apnName != null) {
			// Strips the characters in REGEX_DEV_NAME before the name goes into the JSON command.
			apnName = apnName.replaceAll(REGEX_DEV_NAME, "");
		}
		
		String ts = null;
		ts = String.format(Locale.ENGLISH,"%x", new Date().getTime() / 1000);

		// An empty DID routes the command through DEFAULT_DID's server lookup.
		if(TextUtils.isEmpty(did)) {
			did = DEFAULT_DID;
		}

		String spsStr = "";
		String cmdStr = "";
		String uploadFlag = "";

		// SetSubscribeKey needs data[0], which becomes the upload flag; every other action leaves
		// the flag empty.
		if("SetSubscribeKey".equals(action)) {
			uploadFlag = data[0];
			cmdStr = getCommand(action, subKey, apnName, isNVR);
		} else {
			cmdStr = getCommand(action, subKey, apnName, isNVR);
		}
		localLog.append("CMD:" + cmdStr +"\n");

		// BOTC and BOTE read only their shared entries and return -40 when these are missing,
		// without querying the server.
		if (did.startsWith("BOTC")){
			spsStr = m_queryInfoMap.get(g_AiPNSPSInfoKey_BOTC);
			if(TextUtils.isEmpty(spsStr)){
				return -40;
			}
		} else if (did.startsWith("BOTE")){
			spsStr = m_queryInfoMap.get(g_AiPNSPSInfoKey_BOTE);
			if(TextUtils.isEmpty(spsStr)){
				return -40;
			}
		}else if(did.startsWith("GZ")){
			// For GZ, channel 200 takes the realtime map, then the generic map, then the shared GZ
			// entry; none gives -40.
			if(channel == 200){//realTime push
				spsStr = getMapValueByKeyHead("GZ",m_realtimeQueryInfoMap);
			}else{
				spsStr = getMapValueByKeyHead("GZ",m_genericQueryInfoMap);
			}
			if (TextUtils.isEmpty(spsStr)){
				spsStr = m_queryInfoMap.get(g_AiPNSPSInfoKey_GZ);
			}
			if(TextUtils.isEmpty(spsStr)){
				return -40;
			}
		} else if(did.startsWith("YLIOT") || did.startsWith("YLTB")){
			try{
				// The prefix before the first '-' selects the map entry, so "YLIOT-1-A" looks up
				// keys starting "YLIOT". With nothing mapped, the built-in SPS_YLIOT list is used.
				String flag = did.split("-")[0];
				if(channel == 200){//realTime push
					spsStr = getMapValueByKeyHead(flag, m_realtimeQueryInfoMap);
				}else{
					spsStr = getMapValueByKeyHead(flag, m_genericQueryInfoMap);
				}
			}catch (Exception e){

			}
			if(TextUtils.isEmpty(spsStr)){
				spsStr = SPS_YLIOT;
			}
		}else{
			try{
				// Other DIDs look up their prefix the same way (DEFAULT_DID gives "IOTBAA") and
				// then fall back to the server info cached by checkSPSQuery for this DID.
				String flag = did.split("-")[0];
				if(channel == 200){//realTime push
					spsStr = getMapValueByKeyHead(flag, m_realtimeQueryInfoMap);
				}else{
					spsStr = getMapValueByKeyHead(flag, m_genericQueryInfoMap);
				}
			}catch (Exception e){

			}
			if (TextUtils.isEmpty(spsStr)){
				spsStr = m_queryInfoMap.get(did + g_AiPNSPSInfoKey);
			}
		}
		//时间判断 缓存超过1天
		try {
			// 1000*60*60*24 = 86,400,000 ms, one day. Past that age did is set to null for the
			// lookup and upload below.
			String strTime = m_queryInfoMap.get(did + "time");
			if (strTime != null && strTime.length() > 0) {
				long tempTime = Long.parseLong(strTime);
				if (System.currentTimeMillis() - tempTime > 1000 * 60 * 60 * 24) {
					did = null;
				}
			}
		} catch (Exception e) {
		}
		// A string is usable only when it contains ",IP"; otherwise the server is queried and the
		// per-DID SPS entry reread.
		if(TextUtils.isEmpty(spsStr) || !spsStr.contains(",IP")){
			checkQuery(did);
			spsStr = m_queryInfoMap.get(did + g_AiPNSPSInfoKey);
		}

		// -1 when even the fresh query produced no usable server string.
		if(TextUtils.isEmpty(spsStr) || !spsStr.contains(",IP")){
			PushLog.d(TAG, "SPSInfo is null");
			return -1;
		}
		
		byte[] bf = new byte[1280];
		Arrays.fill(bf, (byte)0);

		PushLog.d(TAG, String.format(Locale.ENGLISH,"will do action %s with spsinfo %s for device %s for channel %s", action, spsStr, did, channel));
		localLog.append("upload:" + String.format(Locale.ENGLISH,"will do action %s with spsinfo %s for device %s for channel %s", action, spsStr, did, channel));
		int ret = -1;
		String flag = null;
		// A null flag is passed unless SetSubscribeKey supplied a non-empty one.
		if (!TextUtils.isEmpty(uploadFlag)) {
			flag = uploadFlag;
		}
		ret = SPS_API.CS2_SPS_Upload(spsStr, g_spsAuth, did, flag, channel, cmdStr, null, null, 0, bf, 1280);
		localLog.append("upload ret:" + ret);
		PushLog.e(TAG, "SPS_API " + ret);
		int validLen1 = getValidLength(bf);
		byte[] bf1 = Arrays.copyOf(bf, validLen1);
		String strRet = "";
		try {
			strRet = new String(bf1);
		} catch (Exception e) {
		}
		// When judgeRet rejects the reply and the list has more than two comma parts, each server
		// is retried alone. For example, "04,A,B,C" becomes "01,A", "01,B" and "01,C", tried in
		// order.
		if (!judgeRet(ret, strRet)) {
			String[] spsList = spsStr.split(",");
			if (spsList.length > 2) {
				PushLog.d(TAG, String.format(Locale.ENGLISH,"split sps:" + spsStr));
				List<String> spsSubList = new ArrayList<>();
				for (int i = 1; i < spsList.length; i++) {
					spsSubList.add("01," + spsList[i]);
				}
				for (int i = 0; i < spsSubList.size(); i++) {
					Arrays.fill(bf, (byte) 0);
					String tmpSpsStr = spsSubList.get(i);
					ret = SPS_API.CS2_SPS_Upload(tmpSpsStr, g_spsAuth, did, flag, channel, cmdStr, null, null, 0, bf, 1280);
					PushLog.e(TAG, "SPS_API " + ret + " spsinfo:" + spsSubList.get(i));
					validLen1 = getValidLength(bf);
					bf1 = Arrays.copyOf(bf, validLen1);
					strRet = "";
					try {
						strRet = new String(bf1);
					} catch (Exception e) {
					}
					if(judgeRet(ret, strRet)){
						localLog.append("upload suc:" + strRet + "\n");
						PushLog.e(TAG, "strRet " + strRet);
						// The first accepted reply is decoded and returned, ending the retries.
						return procCommandResult(strRet, action);
					}else{
						// When the last single server also fails, its raw SPS result is returned.
						if(i == spsSubList.size()-1){
							PushLog.d(TAG, String.format(Locale.ENGLISH,"CS2_SPS_Upload return %d", ret));
							localLog.append("upload error:" + strRet+ "\n");
							return ret;
						}
					}
				}
			} else {
				PushLog.d(TAG, String.format(Locale.ENGLISH,"CS2_SPS_Upload return %d", ret));
				localLog.append("upload error:" + strRet + "\n");
				return ret;
			}
			return -1;
		} else {
			localLog.append("upload suc:" + strRet + "\n");
			PushLog.e(TAG, "strRet " + strRet);
			return procCommandResult(strRet, action);
		}
	}

	/**
	 * Returns null when no usable server string is found, otherwise a map from channel index to
	 * result for each '1' position. Unlike sendSPSCommand, it reads only the generic map.
	 */
	private Map<Integer,Integer> sendMultiSPSCommand(String action, String did, String subKey, String nultiChannelStatus, String apnName, boolean isNVR){
		Map<Integer,Integer> retMap = new HashMap<>();
		//排除名称中的特殊字符("~'%$#\)
		if(apnName != null) {
			apnName = apnName.replaceAll(REGEX_DEV_NAME, "");
		}

		String ts = null;
		ts = String.format(Locale.ENGLISH,"%x", new Date().getTime() / 1000);

		if(TextUtils.isEmpty(did)) {
			did = DEFAULT_DID;
		}
		String spsStr = "";
		String cmdStr = getCommand(action, subKey, apnName, isNVR);
		localLog.append("CMD:" + cmdStr +"\n");
		if (did.startsWith("BOTC")){
			spsStr = m_queryInfoMap.get(g_AiPNSPSInfoKey_BOTC);
			if(TextUtils.isEmpty(spsStr)){
				return null;
			}
		} else if (did.startsWith("BOTE")){
			spsStr = m_queryInfoMap.get(g_AiPNSPSInfoKey_BOTE);
			if(TextUtils.isEmpty(spsStr)){
				return null;
			}
		}else if(did.startsWith("GZ")){
			spsStr = getMapValueByKeyHead("GZ",m_genericQueryInfoMap);
			if (TextUtils.isEmpty(spsStr)){
				spsStr = m_queryInfoMap.get(g_AiPNSPSInfoKey_GZ);
			}
			if(TextUtils.isEmpty(spsStr)){
				return null;
			}
		}else if(did.startsWith("YLIOT") || did.startsWith("YLTB")){
			try{
				String flag = did.split("-")[0];
				spsStr = getMapValueByKeyHead(flag, m_genericQueryInfoMap);
			}catch (Exception e){

			}
			if(TextUtils.isEmpty(spsStr)){
				spsStr = SPS_YLIOT;
			}
		}else {
			try{
				String flag = did.split("-")[0];
				spsStr = getMapValueByKeyHead(flag, m_genericQueryInfoMap);
			}catch (Exception e){

			}
			if(TextUtils.isEmpty(spsStr)){
				spsStr = m_queryInfoMap.get(did + g_AiPNSPSInfoKey);
			}
		}
		//时间判断 缓存超过1天
		try {
			String strTime = m_queryInfoMap.get(did + "time");
			if (strTime != null && strTime.length() > 0) {
				long tempTime = Long.parseLong(strTime);
				if (System.currentTimeMillis() - tempTime > 1000 * 60 * 60 * 24) {
					did = null;
				}
			}
		} catch (Exception e) {
		}
		if(TextUtils.isEmpty(spsStr) || !spsStr.contains(",IP")){
			checkQuery(did);
			spsStr = m_queryInfoMap.get(did + g_AiPNSPSInfoKey);
		}

		if(TextUtils.isEmpty(spsStr) || !spsStr.contains(",IP")){
			PushLog.d(TAG, "SPSInfo is null");
			return null;
		}

		byte[] bf = new byte[1280];
		Arrays.fill(bf, (byte)0);

		// The character position is used as the channel number of the upload.
		for(int index = 0; index < nultiChannelStatus.length(); index++){
			char flag = nultiChannelStatus.charAt(index);
			if('1' == flag){
				String tempFlag = "";
				if (TextUtils.isEmpty(tempFlag)) {
					tempFlag = null;
				}
				PushLog.d(TAG, String.format(Locale.ENGLISH,"will do action %s with spsinfo %s for device %s for channel %s", action, spsStr, did, nultiChannelStatus));
				localLog.append("upload:" + String.format(Locale.ENGLISH,"will do action %s with spsinfo %s for device %s for channel %s", action, spsStr, did, nultiChannelStatus));
				int ret = -1;
				ret = SPS_API.CS2_SPS_Upload(spsStr, g_spsAuth, did, tempFlag, index, cmdStr, null, null, 0, bf, 1280);
				localLog.append("upload ret:" + ret);
				PushLog.e(TAG, "SPS_API " + ret);
				int validLen1 = getValidLength(bf);
				byte[] bf1 = Arrays.copyOf(bf, validLen1);
				String strRet = "";
				try {
					strRet = new String(bf1);
				} catch (Exception e) {
				}
				if (!judgeRet(ret, strRet)) {
					String[] spsList = spsStr.split(",");
					if (spsList.length > 2) {
						PushLog.d(TAG, String.format(Locale.ENGLISH,"split sps:" + spsStr));
						List<String> spsSubList = new ArrayList<>();
						for (int i = 1; i < spsList.length; i++) {
							spsSubList.add("01," + spsList[i]);
						}
						// break leaves only the server retry loop; the outer loop goes on to the
						// next channel.
						for (int i = 0; i < spsSubList.size(); i++) {
							Arrays.fill(bf, (byte) 0);
							String tmpSpsStr = spsSubList.get(i);
							ret = SPS_API.CS2_SPS_Upload(tmpSpsStr, g_spsAuth, did, tempFlag, index, cmdStr, null, null, 0, bf, 1280);
							PushLog.e(TAG, "SPS_API " + ret + " spsinfo:" + spsSubList.get(i));
							validLen1 = getValidLength(bf);
							bf1 = Arrays.copyOf(bf, validLen1);
							strRet = "";
							try {
								strRet = new String(bf1);
							} catch (Exception e) {
							}
							if(judgeRet(ret, strRet)){
								localLog.append("upload suc:" + strRet + "\n");
								PushLog.e(TAG, "strRet " + strRet);
								retMap.put(index,procCommandResult(strRet, action));
								break;
							}else{
								if(i == spsSubList.size()-1){
									PushLog.d(TAG, String.format(Locale.ENGLISH,"CS2_SPS_Upload return %d", ret));
									localLog.append("upload error:" + strRet+ "\n");
									retMap.put(index,ret);
								}
							}
						}
					} else {
						PushLog.d(TAG, String.format(Locale.ENGLISH,"CS2_SPS_Upload return %d", ret));
						localLog.append("upload error:" + strRet + "\n");
						retMap.put(index,ret);
					}
				} else {
					localLog.append("upload suc:" + strRet + "\n");
					PushLog.e(TAG, "strRet " + strRet);
					retMap.put(index,procCommandResult(strRet, action));
				}
			}
		}

		return retMap;
	}

	// 返回false时需要换用其它sps服务器重试
	private boolean judgeRet(int ret, String strRet) {
		// True means the reply is accepted. That covers results of 0 or below except -3, -10, -11
		// and -98, and except a 0 whose text reports a local SN send or memory failure. Positive
		// results and those four codes are false and lead to the retry path.
		if (ret <= 0 && ret != -3 && ret != -10 && ret != -11 && ret != -98){
			if(0 == ret && !TextUtils.isEmpty(strRet) && (strRet.contains("Failed to Send to local SN") || strRet.contains("Server Memory alloc failed"))){
				return false;
			}else{
				return true;
			}
		}else{
			return false;
		}
	}

	/**
	 * Returns the reply's RET, or -1 when it is absent, null or not JSON. A parse error after RET
	 * is read still returns that RET.
	 */
	private int procCommandResult(String str, String action){
		if(str == null){
			return -1;
		}
		
		int ret = -1;
		try{
			JSONObject jsonObject = new JSONObject(str);
			if(jsonObject.has("RET")){
				ret = jsonObject.getInt("RET");
			}
			if(ret == 1){
				if(action.equals("CheckPush")){
					isEnablePush = jsonObject.getInt("PushStatus") == 1 ? true : false;
				}else if(action.equals("DisablePush") || action.equals("EnablePush")){
					isEnablePush = action.equals("EnablePush");
				}else if(action.equals("ChkSubscribe")){
					JSONArray subArray=jsonObject.getJSONArray("Subs");
					subDIDArr = new JSONArray();
					for (int i = 0; i < subArray.length(); i++) 
					{
						// Each entry is "DID:CH"; "AB-1:0" becomes {"DID":"AB-1","CH":"0"}.
						String[] strs = subArray.getString(i).split(":");

						JSONObject objChn = new JSONObject();
						objChn.put("DID", strs[0]);
						objChn.put("CH", strs[1]);

						subDIDArr.put(objChn);
					}
				}
			}else{
				lastErrorStr = jsonObject.has("Desc") ? jsonObject.getString("Desc") : "";
				// -113 also empties the subscription list, which checkSubscribe reports as 1007.
				if(ret == -113){
					subDIDArr = new JSONArray();
				}
			}
		} catch (Exception e){
			PushLog.d(TAG, e.toString());
		}
		
		return ret;
	}
	
	private String getCommand(String action, String subKey, String name, boolean isNVR){
		// Without a token there is no command, and the upload then receives a null command string.
		if(sub_token == null){
			return null;
		}
		JSONObject obj = new JSONObject();
		try{
			// Only Subscribe, ResetBadge and SetSubscribeKey add fields before the common ones.
			// NVR subscriptions send the name as MasterDevName instead of DevName.
			if(action.equals("Subscribe")){
				obj.put("SubKey", subKey);
				if(isNVR){
					obj.put("MasterDevName",name);
				}else{
					obj.put("DevName",name);
				}
				if (!TextUtils.isEmpty(LANG)) {
					obj.put("Lang", LANG);
				}
			}else if(action.equals("UnSubscribe")){
			}else if(action.equals("ResetBadge")){
				obj.put("Badge", 0);
			}else if (action.equals("SetSubscribeKey")) {
				obj.put("SubKey", subKey);
			}
		}catch (Exception e){
		}

		try{
			// Every command carries ACT, Token, AG and APPName from the shared statics.
			obj.put("ACT", action);
			obj.put("Token", sub_token);
			obj.put("AG", AG_Name);
			obj.put("APPName", g_APPName);
		}catch (Exception e){
		}

		try {
			PushLog.d(TAG, "CMD: " + obj.toString(4));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj.toString();
	}

	/**
	 * 发送请求
	 */
	private String httpRequest(String address){
		try {
			StringBuffer sb = new StringBuffer(address);
			byte[] entity = sb.toString().getBytes();

			// The host root can be replaced through the p6s.server.root system property.
			URL url = new URL(address.replace("https://www.cs2-aipn.com", System.getProperty("p6s.server.root", "https://www.cs2-aipn.com")));//将String对象封装成URL对象
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Charset", "UTF-8");
			//设置HttpHeaders中Content-Length属性
			conn.setRequestProperty("Content-Length", String.valueOf(entity.length));
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(10 * 1000);

			OutputStream outStream = conn.getOutputStream();
			outStream.write(entity);
			outStream.close();

			//请求结果从HttpURLConnection获得
			if (conn.getResponseCode()== HttpURLConnection.HTTP_OK) {
				return streamToString(conn.getInputStream());
			}else{
				conn.disconnect();
			}
		} catch (Exception e) {
			PushLog.d(TAG, e.toString());
		}
		return null;
	}

	/**
	 * Reads the stream in 1024-byte chunks and decodes with the platform default charset, closing
	 * both streams; errors give null.
	 */
	private String streamToString(InputStream inputStream) {//读取输入流为字符串
		try {
			ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = inputStream.read(buffer)) != -1) {
				outSteam.write(buffer, 0, len);
			}
			outSteam.close();
			inputStream.close();
			byte[] data = outSteam.toByteArray();
			String str = new String(data);
			return str;
		} catch (Exception e) {
			PushLog.e(TAG, e.toString());
			return null;
		}
	}
	
	//获取DPS的TOKEN
	private void getDPSToken(){
		
		// -2 from DPS_Initialize is tolerated and the token is still acquired; other negative
		// results return with sub_token unchanged.
		int ret = DPS_API.DPS_Initialize(g_dpsServer, g_dpsPort, g_dpsKey, 0);

		if(ret < 0 && ret != -2){
			return;
		}
		byte[] outBuffer = new byte[48];
		Arrays.fill(outBuffer, (byte)0); 
		
		DPS_API.DPS_TokenAcquire(outBuffer, 48);
		
		// The token is the first 32 of the 48 buffer bytes, stored in sub_token and persisted for
		// checkDPSToken.
		sub_token = new String(Arrays.copyOf(outBuffer, 32));

		//保存TOKEN
		m_shareEdit.putString(m_dpsTokenKey, sub_token);
		// commit writes synchronously before the method returns.
		m_shareEdit.commit();
	}

	//ACCode获取
	public String accodeCheckDID(String did, String ackey, String account_id){
		
		String did_string = did;
		String ckey = ackey;
		String cid = account_id;
		
		// Builds a GET URL with Ver=0.1 and the CID, CKey and DID values as given, and returns the
		// raw response text or null.
		String url = String.format(Locale.ENGLISH,"%s?Ver=0.1&CID=%s&CKey=%s&DID=%s", g_checkDIDURL, cid, ckey, did_string);
		
		return httpRequest(url);
	}
	
	public String accodeCheckHistoryForDID(String did, String ackey, String account_id){
		
		String did_string = did;
		String ckey = ackey;
		String cid = account_id;
		
		// Same request shape as accodeCheckDID, sent to the history endpoint.
		String url = String.format(Locale.ENGLISH,"%s?Ver=0.1&CID=%s&CKey=%s&DID=%s", g_checkDIDHistoryURL, cid, ckey, did_string);
		
		return httpRequest(url);
	}
	
	/**
	 * Returns the index of the first zero byte, or the full length when none is found. For
	 * example, {0x41,0x42,0,...} gives 2, and a null or empty array gives 0.
	 */
	private int getValidLength(byte[] data) {
		if(data == null || data.length == 0){
			return 0;
		}else {
			for(int i =0; i < data.length; i++){
				if(data[i] == (byte)0){
					return i;
				}
			}
			return data.length;
		}
	}
}
