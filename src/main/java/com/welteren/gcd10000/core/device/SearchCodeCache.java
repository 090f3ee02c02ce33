/*
 * Remembers a per-SSID boolean flag with a timestamp in a process-wide singleton: an in-memory
 * concurrent map backed by the SharedPreferences file "search_skip", where each entry is stored
 * under the key ssid + "_skip" as the text "flag_millis" (for example "true_123"). init loads the
 * saved entries into the map, getSearchCodeBeforeConn reads the flag before a connection and
 * creates a false entry for an unknown SSID, markSearchCodeTimeout sets it to true in memory only,
 * and putSearchCodeWhenSucc saves it after a successful connection. Until init runs, prefs is null
 * and every save or removal is silently skipped.
 */
package com.welteren.gcd10000.core.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.welteren.gcd10000.core.entity.SearchCodeInfo;
import com.welteren.gcd10000.core.utils.LogUtils2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SearchCodeCache {

	// 单例
	private static volatile SearchCodeCache instance;

	private SearchCodeCache() {
	}

	/**
	 * Double-checked locking; the volatile field ensures other threads see a fully built instance.
	 */
	public static SearchCodeCache getInstance() {
		if (instance == null) {
			synchronized (SearchCodeCache.class) {
				if (instance == null) {
					instance = new SearchCodeCache();
				}
			}
		}
		return instance;
	}

	// 存放搜索码的集合
	private ConcurrentHashMap<String, SearchCodeInfo> searchCodeMap = new ConcurrentHashMap<>();

	private static final String FOUR_G_SUFFIX = "_4g";
	private static final String WIFI_SUFFIX = "_wifi";
	private static final String SKIP_SUFFIX = "_skip";

	private SharedPreferences prefs;

	private Context context;

	// 移除已保存的搜索码
	public void removeSearchCode(String ssid) {
		// Deletes only the saved entry; the in-memory map keeps its entry until the process
		// restarts.
		if(prefs != null){
			String key = ssid + SKIP_SUFFIX;
			prefs.edit().remove(key).apply();
			LogUtils2.logError("core_", "removeSearchCode:" + ssid);
		}
	}

	//连接设备超时，更新搜索码
	public void markSearchCodeTimeout(String ssid){
		SearchCodeInfo searchCodeInfo = searchCodeMap.get(ssid);
		if(searchCodeInfo!=null){
			// Changes only memory; nothing is written to prefs here, so the true value survives a
			// restart only if putSearchCodeWhenSucc later saves it.
			if(!searchCodeInfo.addMode){
				searchCodeInfo.addMode = true;
				LogUtils2.logError("core_", "updateSearchCodeWhenTimeout:true");
			}
		}
	}

	public void init(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("search_skip",
				Context.MODE_PRIVATE);
		Map<String, String> skipWifiMap = (Map<String, String>) prefs.getAll();
		for (Map.Entry<String, String> entry : skipWifiMap.entrySet()) {
			String ssidKey = entry.getKey();
			String timeValue = entry.getValue();
			try {
				String ssidName = "";
				// The SSID is whatever precedes the first underscore of the key, so "home_skip"
				// yields "home"; a key without an underscore maps to the empty SSID.
				String[] ssidArray = ssidKey.split("_");
				if(ssidArray.length>1){
					ssidName = ssidArray[0];
				}
				String[] timeValueArray = timeValue.split("_");
				// Values that are not in the "flag_millis" form are skipped, and a non-numeric
				// time is caught below so that one bad entry does not stop loading the rest.
				if (timeValueArray.length > 1) {
					SearchCodeInfo searchCodeInfo = new SearchCodeInfo();
					searchCodeInfo.addMode = Boolean.parseBoolean(timeValueArray[0]);
					searchCodeInfo.timeMill = Long.parseLong(timeValueArray[1]);
					searchCodeMap.put(ssidName, searchCodeInfo);
				}
			} catch (Exception e) {
				LogUtils2.logError("core_", "initSearchCode:" + "exception");
			}
		}

	}

	// 连接成功时，更新搜索码
	public void putSearchCodeWhenSucc(String ssid, boolean succCode) {
		SearchCodeInfo searchCodeInfo = searchCodeMap.get(ssid);
		// Only SSIDs already in the map are saved, so getSearchCodeBeforeConn (or a loaded entry)
		// must come first.
		if (searchCodeInfo != null) {
			searchCodeInfo.addMode = succCode;
		} else {
			return;
		}
		if (prefs != null) {
			String key = ssid + SKIP_SUFFIX;
			// A missing value splits to one element, so oldCode stays false and a false result is
			// not written for an SSID that was never saved.
			String oldValue = prefs.getString(key, "");
			String[] valueArray = oldValue.split("_");
			boolean oldCode = false;
			if (valueArray.length > 1) {
				oldCode = Boolean.parseBoolean(valueArray[0]);
			}
			if (oldCode == succCode) {
				// 和上一次保存的一致，不用保存
				LogUtils2.logError("core_", "putSearchCodeWhenSucc:" + "oldCode"
						+ oldCode + " codeValue:" + succCode);
				return;
			} else {
				// The timestamp is refreshed only when the flag changes, so the three-hour check
				// in getSearchCodeBeforeConn measures time since the last change, not since the
				// last success.
				searchCodeInfo.timeMill = System.currentTimeMillis();
				String newValue = searchCodeInfo.addMode + "_" + searchCodeInfo.timeMill;
				prefs.edit().putString(key,newValue).apply();
				LogUtils2.logError("core_", "putSearchCodeWhenSucc:" + "oldCode"
						+ oldCode + " codeValue:" + succCode);
			}

		}

	}

	// 连接前获取搜索码
	public boolean getSearchCodeBeforeConn(String ssid) {
		boolean codeValue = false;
		SearchCodeInfo searchCodeInfo = searchCodeMap.get(ssid);
		if (searchCodeInfo != null) {
			codeValue = searchCodeInfo.addMode;
			if (codeValue) {
				// 判断是否超过3小时，大于3小时的话，强制设置为false
				long overT = System.currentTimeMillis() - searchCodeInfo.timeMill;
				// 3 h = 10,800,000 ms; an expired true is reported as false, but the stored entry
				// is left unchanged.
				if (overT > 3 * 60 * 60 * 1000L) {
					codeValue = false;
				}
			}
		} else {
			//没有这个搜索码，加入集合中，后面连接成功时再保存到SP中
			searchCodeInfo = new SearchCodeInfo();
			searchCodeInfo.addMode = false;//false表示搜索码
			searchCodeInfo.timeMill = System.currentTimeMillis();
			searchCodeMap.put(ssid,searchCodeInfo);

		}
		LogUtils2.logError("core_", "getSearchCodeBeforeConn:" + codeValue);
		return codeValue;
	}

}
