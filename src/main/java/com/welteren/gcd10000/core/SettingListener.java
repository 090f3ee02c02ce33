/*
 * Turns device replies delivered through the ISettingListener callbacks into broadcasts that only
 * this app receives. Most callbacks get a device id, a JSON reply text or raw bytes, and a request
 * serial number. A handler reads fields with optString, so missing fields become empty strings,
 * then copies the fields it needs, or value objects built from them, into Intent extras. It hands
 * the Intent to sendBroadcast, which adds the serial number and the raw JSON and restricts
 * delivery to the app's own package. Handlers share one static Context, stored by the first
 * getInstance call, for broadcasting and for storage paths, and appType selects the screenshot
 * directory layout. The snapshot handlers write image files before they broadcast, and one
 * record-list overload answers through a listener instead of a broadcast.
 */
package com.welteren.gcd10000.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.welteren.core.FfmpegIF;
import com.welteren.core.utils.FieldUtils;
import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.P2PInterface.ISettingListener;
import com.welteren.gcd10000.core.entity.APListVO;
import com.welteren.gcd10000.core.entity.ChannalInfo;
import com.welteren.gcd10000.core.entity.ChannelStatus;
import com.welteren.gcd10000.core.entity.EmailVO;
import com.welteren.gcd10000.core.entity.ImageQualityVO;
import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.utils.LogUtils2;
import com.lingdian.common.tools.util.Tools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-instance state; everything it needs lives in static fields, so every instance
 * behaves the same. Handlers catch JSONException and only log it, which means a reply that does
 * not parse produces no broadcast at all.
 */
public class SettingListener implements ISettingListener {
	/**
	 * Single shared instance. It is created on the first getInstance call and never replaced.
	 */
	private static SettingListener manager;
	/**
	 * Context used by every handler to send broadcasts and to resolve the external files
	 * directory. It is assigned only when the singleton is first created, so getInstance must have
	 * run before any callback arrives.
	 */
	public static Context mcontext;
	public static final String TAG = "SettingListener";
	private static final String IMAGE_TYPE = ".jpg";
	private static final String FORMAT_TIME_1 = "yyyy_MM_dd_HH_mm_ss";
	/**
	 * Selects the screenshot directory layout. The value 0 selects the first layout and any other
	 * value selects the second. Both getScreenShotName and getScreenShotByHttp branch on it, so it
	 * should not change between those two calls.
	 */
	public static int appType ;

	/**
	 * The method-level lock already serializes callers, so the inner block adds no extra
	 * protection. The Context passed in is stored only on the first call; later calls with a
	 * different Context return the existing instance and leave mcontext as it was.
	 */
	public synchronized static SettingListener getInstance(Context mcontext) {
		if (manager == null) {
			synchronized (SettingListener.class) {
				SettingListener.mcontext = mcontext;
				manager = new SettingListener();
			}
		}
		return manager;
	}

	/**
	 * Builds a sortable number from a time text by deleting spaces and colons, then parsing the
	 * remaining digits. For example, "12:30:45" becomes 123045. Any other non-digit character left
	 * in the text makes Long.parseLong throw NumberFormatException.
	 */
	private long convert(String time) {
		return Long.parseLong(time.replace(" ", "").replace(":", ""));
	}

	/**
	 * Ignores the boolean that File.delete returns, so a missing file or a failed delete passes
	 * silently.
	 */
	private static final void deleteImageByPath(String filePath) {
		File file = new File(filePath);
		file.delete();
	}

	/**
	 * Creates the directory and any missing parents when absent, then returns its absolute path.
	 * File drops a trailing separator, so callers append "/" themselves before adding a file name.
	 */
	private static final String getParentPath(String path){
		File desFile=new File(path);
		if (!desFile.exists()) {
			desFile.mkdirs();
		}
		return desFile.getAbsolutePath();
	}

	/**
	 * Formats the current local time as year, month, day, hour, minute and second joined by
	 * underscores. Locale.ENGLISH keeps the digits ASCII whatever the device locale is, so file
	 * names stay predictable.
	 */
	private static final String getFormatTime1() {
		return new SimpleDateFormat(FORMAT_TIME_1, Locale.ENGLISH).format(new Date());
	}

	/**
	 * Returns the full path for a new device screenshot and creates its directory as a side
	 * effect. Layout 0 stamps the name with the seconds-resolution time text, so two calls within
	 * the same second yield the same path. The other layout appends System.currentTimeMillis()
	 * after a fixed "_snapshot_CH_0_" marker, which getScreenShotByHttp later matches when it
	 * removes the previous file.
	 */
	private static String getScreenShotName(Context context, String devId) {
		String desFilePath;
		if (appType == 0){
			desFilePath = getParentPath(context.getExternalFilesDir(null)
					.getAbsolutePath()+ "/p2pviewcam/screenshotByDevice/")+"/"+devId+"_snapshot"+getFormatTime1()+IMAGE_TYPE;
		}else {
			desFilePath = getParentPath(context.getExternalFilesDir(null)
					.getAbsolutePath()+ "/P6SLite/screenshotByDevice/")+"/"+devId+"_snapshot_CH_0_"+System.currentTimeMillis()+IMAGE_TYPE;
		}

		return desFilePath;
	}

	@Override
	public void enterAPMode(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			String result = o.optString("result");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_ENTER_AP_MODE");
			// 结果
			intent.putExtra("result", result);
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	
	@Override
	public void getAPList(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			String result = o.optString("result");
			//结果
			ArrayList<APListVO> list = new ArrayList<APListVO>();
			JSONArray array = o.optJSONArray("ap_list");
			int size = array.length();
			JSONObject jsonObject;
			APListVO VO;
			for (int i = 0; i < size; i++) {
				jsonObject = array.optJSONObject(i);
				String ssid = jsonObject.optString("ssid");
				String signal = jsonObject.optString("signal");
				//返回的ssid不为空
				if (!TextUtils.isEmpty(ssid)){
					VO = new APListVO(ssid, signal);
					list.add(VO);
				}
			}
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_AP_LIST");
			// 结果
			intent.putExtra("result", result);
			//ap列表
			intent.putExtra("apList", list);
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);

		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void getChanelStatusList(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			String result = o.optString("result");

			ArrayList<ChannelStatus> chls = new ArrayList<ChannelStatus>();

			JSONArray array = o.optJSONArray("list");
			int size = array.length();
			JSONObject jsonObject;
			for (int i = 0; i < size; i++) {
				jsonObject =  array.optJSONObject(i);
				if (jsonObject != null){
					String ch = jsonObject.optString("ch");
					String status = jsonObject.optString("status");
					ChannelStatus chl = new ChannelStatus(ch,status);
					chls.add(chl);
				}else {
					Log.e("Test_getChannelStatus2", " " + i + "is  null");
				}

			}
			Intent intent = new Intent();
			intent.putExtra("list", chls);
			intent.putExtra("DID", DID);
			intent.setAction("com.welteren.gcd10000.GET_FRONT_DEVICE_STATUS_LIST");
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void getChannelList(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			String result = o.optString("result");
			
			ArrayList<ChannalInfo> chls = new ArrayList<ChannalInfo>();
			JSONArray array = o.optJSONArray("list");
			int size = array.length();
			JSONObject jsonObject;
			String index;
			for (int i = 0; i < size; ) {
				jsonObject =  array.optJSONObject(i);
				String uid = jsonObject.optString("uid");
				String ipcAddress = jsonObject.optString("ipc_address");
				String ch = jsonObject.optString("ch");
				String port = jsonObject.optString("port");
				String username = jsonObject.optString("username");
				String password = jsonObject.optString("password");
				String proto = jsonObject.optString("proto");
				// The loop counter advances here rather than in the for header, so the index is
				// 1-based: element 0 receives index "1" and element 1 receives "2". The fields
				// read after this line still use the original element.
				index = String.valueOf(++i);
				String devType = jsonObject.optString("DevType");
				String softwareVersion = jsonObject.optString("SoftwareVersion");
				String tutkEnable = jsonObject.optString("TutkEnable");
				String tutkStatus = jsonObject.optString("TutkStatus");
				String subnetMask = jsonObject.optString("SubnetMask");
				// Every channel starts with the fixed state "disabled"; nothing in the reply sets
				// it.
				ChannalInfo chl = new ChannalInfo(index, uid, ipcAddress, ch, port, username, password, proto,"disabled");

				chl.setDevType(devType);
				chl.setSoftwareVersion(softwareVersion);
				chl.setTutkEnable(tutkEnable);
				chl.setTutkStatus(tutkStatus);
				chl.setSubnetMask(subnetMask);

				chls.add(chl);
			}
			Intent intent = new Intent();
			intent.putExtra("list", chls);
			intent.putExtra("result", result);
			intent.putExtra("DID", DID);
			intent.setAction("com.welteren.gcd10000.GET_FRONT_DEVICE_LIST");
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void getCodecCfg(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			String result = o.optString("result");
			// 通道号
			String channel = o.optString("channel");
			String whichStream = o.optString("which_stream");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_CODEC_CFG");
			JSONObject video = o.optJSONObject("video");
			// The seven video extras are added only when the video object passes the Tools.isEmpty
			// check. Otherwise receivers find them unset rather than empty.
			if (!Tools.isEmpty(video)){
				intent.putExtra("codec", video.optString("codec"));
				intent.putExtra("only_video", video.optString("only_video"));
				intent.putExtra("resolution", video.optString("resolution"));
				intent.putExtra("fps", video.optString("fps"));
				intent.putExtra("bitrate_type", video.optString("bitrate_type"));
				intent.putExtra("picture_quality_when_vbr", video.optString("picture_quality_when_vbr"));
				intent.putExtra("bitrate_when_cbr", video.optString("bitrate_when_cbr"));
			}
			intent.putExtra("which_stream", whichStream);
			// 结果
			intent.putExtra("result", result);
			intent.putExtra("channel", channel);
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void getDST(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			String result = o.optString("result");
			
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_DST");
			
			intent.putExtra("begin_month", o.optString("begin_month"));
			intent.putExtra("begin_week", o.optString("begin_week"));
			intent.putExtra("begin_week_day", o.optString("begin_week_day"));
			intent.putExtra("begin_hour", o.optString("begin_hour"));
			intent.putExtra("begin_minute", o.optString("begin_minute"));
			intent.putExtra("begin_second", o.optString("begin_second"));
			
			intent.putExtra("end_month", o.optString("end_month"));
			intent.putExtra("end_week", o.optString("end_week"));
			intent.putExtra("end_week_day", o.optString("end_week_day"));
			intent.putExtra("end_hour", o.optString("end_hour"));
			intent.putExtra("end_minute", o.optString("end_minute"));
			intent.putExtra("end_second", o.optString("end_second"));
			
			intent.putExtra("adjust_minutes", o.optString("adjust_minutes"));
			
			// 结果
			intent.putExtra("result", result);
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void getDetectedDeviceList(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			String result = o.optString("result");
			ArrayList<ChannalInfo> chls = new ArrayList<ChannalInfo>();
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void getDeviceVersion(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			String result = o.optString("result");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.GET_DEVICE_VERSION");
			// 结果
			intent.putExtra("result", result);
			
			intent.putExtra("isSTAmode",o.optString("isSTAmode"));
			intent.putExtra("boardVersion",o.optString("boardVersion"));
			intent.putExtra("serverVersion",o.optString("serverVersion"));
			intent.putExtra("isUpdate",o.optString("isUpdate"));
			intent.putExtra("random",o.optString("random"));
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void getEmailSetting(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);

			Intent intent = new Intent();
			// email
			intent.setAction("com.welteren.gcd10000.RET_GET_EMAIL_SETTING");
			JSONObject jsonEmail = o.optJSONObject("email");
			String enable = jsonEmail.optString("enable");
			String host = jsonEmail.optString("host");
			String port = jsonEmail.optString("port");
			String auth_enable = jsonEmail.optString("auth_enable");
			String security = jsonEmail.optString("security");
			String sender_addr = jsonEmail.optString("sender_addr");
			String sender_psw = jsonEmail.optString("sender_psw");
			String receiver_1 = jsonEmail.optString("receiver_1");
			String receiver_2 = jsonEmail.optString("receiver_2");
			String receiver_3 = jsonEmail.optString("receiver_3");

			// The snapshot-attachment flag and interval come from a separate "action" object, not
			// from "email".
			JSONObject jsonAction = o.optJSONObject("action");
			String attach_snapshot = jsonAction.optString("attach_snapshot");
			String interval = jsonAction.optString("interval");
			EmailVO emailVO = new EmailVO(enable, host, port, auth_enable, security, sender_addr, sender_psw, receiver_1, receiver_2, receiver_3, attach_snapshot, interval);
			// 结果

			intent.putExtra("email", emailVO);
			intent.setAction("com.welteren.gcd10000.RET_GET_EMAIL_SETTING");
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void getLight(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			String result = o.optString("result");
			// 结果
			
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.GET_LIGHT");
			
			intent.putExtra("result",result);
			intent.putExtra("channel",o.optString("channel"));
			intent.putExtra("switch",o.optString("switch"));
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void getMirrorMode(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_MIRROR_MODE");

			intent.putExtra("result",o.optString("result"));
			intent.putExtra("channel",o.optString("channel"));
			intent.putExtra("mode",o.optString("mode"));
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
		
	}

	@Override
	public void getMotion(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			String result = o.optString("result");
			String channel = o.optString("channel");
			String sensitivity = o.optString("sensitivity");

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_MOTION");
			// 结果
			intent.putExtra("result",result);
			intent.putExtra("channel",channel);
			intent.putExtra("sensitivity",sensitivity);
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void getNetcardInfo(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			String result = o.optString("result");
			String netcardType = o.optString("netcard_type");
			String APMode = o.optString("AP_mode");

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_NETWORK_INFO");
			// 结果
			intent.putExtra("result",result);
			intent.putExtra("netcardType",netcardType);
			intent.putExtra("apMode",APMode);
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void getNetcfg(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_NETCFG");
			Iterator iterator = o.keys();
			String key;
			String result = "ok";

			// The loop exists only to test whether the key is present, then stops at the first
			// match. o.has("result") would give the same answer.
			while (iterator.hasNext()){
				key = (String)iterator.next();
				if ("result".equals(key)){
					result = o.optString("result");
					break;
				}
			}
			// 结果
			intent.putExtra("result",result);

			// The error path broadcasts directly instead of through sendBroadcast. Its Intent
			// therefore lacks the serialNo and json extras that the success path carries.
			if (!"ok".equals(result)){
				intent.putExtra("DID", DID);
				intent.setPackage(mcontext.getPackageName());
				mcontext.sendBroadcast(intent);
				return;
			}
			JSONArray array = o.optJSONArray("netcard");
			ArrayList<NetworkVO> list = new ArrayList<NetworkVO>();
			int size = array.length();
			JSONObject jsonObject;
			for(int i = 0; i < size;i++){
				jsonObject = array.optJSONObject(i);
				// Netcard entries that are not objects are skipped. Each remaining entry becomes a
				// NetworkVO holding type, DHCP flag, addresses, MAC and two DNS servers.
				if (jsonObject != null){
					String type = jsonObject.optString("type");
					String dhcp = jsonObject.optString("dhcp");
					String ip = jsonObject.optString("ip");
					String netmask = jsonObject.optString("netmask");
					String gw = jsonObject.optString("gw");
					String mac = jsonObject.optString("mac");
					String dns1 = jsonObject.optString("dns1");
					String dns2 = jsonObject.optString("dns2");
					NetworkVO net = new NetworkVO(type, dhcp, ip, netmask, gw, mac, dns1, dns2);
					list.add(net);
				}

			}
			intent.putExtra("network", list);
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void getOSD(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			String result = o.optString("result");
			String channel = o.optString("channel");

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_OSD");
			// osd_name_show
			intent.putExtra("osd_name_show", o.optString("osd_name_show"));
			// osd_name_text
			intent.putExtra("osd_name_text", o.optString("osd_name_text"));
			// osd_name_x
			intent.putExtra("osd_name_x", o.optString("osd_name_x"));
			// osd_name_y
			intent.putExtra("osd_name_y", o.optString("osd_name_y"));
			// osd_time_show
			intent.putExtra("osd_time_show", o.optString("osd_time_show"));
			// osd_time_x
			intent.putExtra("osd_time_x", o.optString("osd_time_x"));
			// osd_time_y
			intent.putExtra("osd_time_y", o.optString("osd_time_y"));
			// 结果
			intent.putExtra("result", result);
			intent.putExtra("channel", channel);
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void getScreenShotByHttp(String DID, byte[] data, int offset, int length, short serialNo) {
		if (appType == 0){
			// File.list returns null when the directory does not exist yet, for example before the
			// first screenshot; the null check skips deletion in that case.
			String[] filenames = new File(mcontext.getExternalFilesDir(null).getAbsolutePath()+ "/p2pviewcam/screenshotByDevice/").list();
			if (filenames != null){
				// Deletes only the first name that starts with the device id, then stops. Any
				// further matching files stay on disk.
				for (String name : filenames) {
					if (name.startsWith(DID)){
						deleteImageByPath(mcontext.getExternalFilesDir(null).getAbsolutePath()+ "/p2pviewcam/screenshotByDevice/"+name);
						break;
					}
				}
			}

			BufferedOutputStream stream = null;
			try {
				// Opens the file with append false, so an existing file at the same path is
				// overwritten. Only the length bytes starting at offset are written.
				stream = new BufferedOutputStream(new FileOutputStream(getScreenShotName(mcontext,DID), false));
				stream.write(data, offset, length);
				stream.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally {
				if (stream != null){
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SCREENSHOT_BY_HTTP");
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo);
		}else {
			// Second layout: the prefix includes the fixed "_snapshot_CH_0_" marker that
			// getScreenShotName writes, so only screenshots made by that naming scheme are
			// matched.
			String[] filenames = new File(mcontext.getExternalFilesDir(null).getAbsolutePath()+ "/P6SLite/screenshotByDevice/").list();
			if (filenames != null){
				for (String name : filenames) {
					if (name.startsWith(DID+"_snapshot_CH_0_")){
						deleteImageByPath(mcontext.getExternalFilesDir(null).getAbsolutePath()+ "/P6SLite/screenshotByDevice/"+name);
						break;
					}
				}
			}

			BufferedOutputStream stream = null;
			try {
				stream = new BufferedOutputStream(new FileOutputStream(getScreenShotName(mcontext,DID), false));
				stream.write(data, offset, length);
				stream.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally {
				if (stream != null){
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SCREENSHOT_BY_HTTP");
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo);
		}
	}

	@Override
	public void getSetConfigByHttp(String DID, String json, short serialNo) {
		Intent intent = new Intent();
		intent.putExtra("result", "ok");
		intent.putExtra("deviceId",DID);
		intent.putExtra("http", json);
		intent.setAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
		sendBroadcast(mcontext, intent,serialNo);
	}

	@Override
	public void getUpgradeStatus(String DID, String json, short serialNo) {
		
	}

	@Override
	public void getVencPrompt(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			String result = o.optString("result");
			String switchs = o.optString("switch");

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_VENC_PROMPT");
			// 结果
			intent.putExtra("result", result);
			intent.putExtra("switch", switchs);
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void getWifiInfo(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			String result = o.optString("result");
			String mac = o.optString("mac");
			String random = o.optString("random");
			String ssid = o.optString("ssid");
			
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_WIFI_INFO");
			// 结果
			intent.putExtra("result", result);
			intent.putExtra("mac", mac);
			intent.putExtra("ssid", ssid);
			intent.putExtra("random", random);
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void message(String DID, String json, short serialNo) {
		
	}

	@Override
	public void messageEx(String DID, String json, short serialNo) {
		
	}

	@Override
	public void remoteReboot(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			String result = o.optString("result");

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_REMOTE_REBOOT");
			// 结果
			intent.putExtra("result", result);
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void resumeFactory(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_RESUME_FACTORY");
			// 结果
			intent.putExtra("result", o.optString("result"));
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retAudioStart(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_AUDIOSTART");

			intent.putExtra("DID", DID);

			// The keys are walked, rather than read with optString, so that absent keys leave
			// extras unset. When both result keys are present, the one met later in iteration
			// order overwrites the other.
			Iterator iterator = o.keys();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				if ("channel".equals(key)) {
					intent.putExtra("channel", o.optString("channel"));
				}
				if ("open audio".equals(key)) {
					intent.putExtra("result", o.optString("open audio"));
				}
				if ("result".equals(key)) {
					intent.putExtra("result", o.optString("result"));
				}
			}
			sendBroadcast(mcontext, intent, serialNo, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void retAudioStop(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_AUDIOSTOP");

			intent.putExtra("DID", DID);

			Iterator iterator = o.keys();

			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				if ("channel".equals(key)) {
					intent.putExtra("channel", o.optString("channel"));
				}
				if ("close audio".equals(key)) {
					intent.putExtra("result", o.optString("close audio"));
				}
				if ("result".equals(key)) {
					intent.putExtra("result", o.optString("result"));
				}
			}
			sendBroadcast(mcontext, intent, serialNo, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void retAuth(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);

			String auth = o.optString("auth");
			String deviceShared = o.optString("DeviceShared");
			String autoBind = o.optString("AutoBind");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_AUTH");
			intent.putExtra("DID", DID);
			intent.putExtra("result", auth);
			intent.putExtra("DeviceShared", deviceShared);
			intent.putExtra("AutoBind", autoBind);
			sendBroadcast(mcontext, intent, serialNo,json);
			LogUtils2.logError("WifiAdd","Core V1鉴权发送广播 cmdId: "+serialNo+", result: "+auth);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void retAuthV2(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);

			String auth = o.optString("auth");
			String deviceShared = o.optString("DeviceShared");
			String scodeFailed = o.optString("ScodeFailed");
			String token = o.optString("Token");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_AUTHV2");
			intent.putExtra("DID", DID);
			intent.putExtra("result", auth);
			intent.putExtra("DeviceShared", deviceShared);
			intent.putExtra("ScodeFailed", scodeFailed);
			intent.putExtra("Token", token);
			sendBroadcast(mcontext, intent, serialNo,json);
			LogUtils2.logError("WifiAdd","Core V2鉴权发送广播 cmdId: "+serialNo+", result: "+auth);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void retCallCTL(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.CTL_CALL");
			// 结果
			intent.putExtra("result", o.optString("result"));
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retCallSTOP(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.STOP_CALL");
			// 结果
			intent.putExtra("result", o.optString("result"));
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retCallStart(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.START_CALL");
			// 结果
			String r1 = o.optString("result");
			// When "result" is empty or absent, the value of "open video call" is used instead.
			// For example, {"open video call":"ok"} yields result "ok".
			intent.putExtra("result", TextUtils.isEmpty(r1) ? o.optString("open video call") : r1);
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retDeviceCap(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_DEVICECAP");

			// The else-if chain matches each key at most once. Unknown keys are ignored, and each
			// present key keeps its JSON name as the extra name.
			Iterator iterator = o.keys();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				if ("sd".equals(key)) {
					intent.putExtra("sd", o.optString("sd"));
				} else if ("hdd".equals(key)) {
					intent.putExtra("hdd", o.optString("hdd"));
				} else if ("wifi".equals(key)) {
					intent.putExtra("wifi", o.optString("wifi"));
				} else if ("other".equals(key)) {
					intent.putExtra("other", o.optString("other"));
				} else if ("audio".equals(key)) {
					intent.putExtra("audio", o.optString("audio"));
				} else if ("two_way_audio".equals(key)) {
					intent.putExtra("two_way_audio", o.optString("two_way_audio"));
				} else if ("ptz".equals(key)) {
					intent.putExtra("ptz", o.optString("ptz"));
				} else if ("alarmin".equals(key)) {
					intent.putExtra("alarmin", o.optString("alarmin"));
				} else if ("alarmout".equals(key)) {
					intent.putExtra("alarmout", o.optString("alarmout"));
				} else if ("support_mask_for_realstream".equals(key)) {
					intent.putExtra("support_mask_for_realstream", o.optString("support_mask_for_realstream"));
				} else if ("support_alarm_push".equals(key)) {
					intent.putExtra("support_alarm_push", o.optString("support_alarm_push"));
				}
			}
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void retDeviceInfo(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_DEVICEINFO");

			Iterator iterator = o.keys();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				if ("model".equals(key)) {
					intent.putExtra("model", o.optString("model"));
				} else if ("verdor".equals(key)) {
					intent.putExtra("verdor", o.optString("verdor"));
				} else if ("serial_no".equals(key)) {
					intent.putExtra("serial_no", o.optString("serial_no"));
				} else if ("channel".equals(key)) {
					intent.putExtra("channel", o.optString("channel"));
				} else if ("version".equals(key)) {
					intent.putExtra("version", o.optString("version"));
				} else if ("limit".equals(key)) {
					intent.putExtra("limit", o.optString("limit"));
				} else if ("dev_type".equals(key)) {
					intent.putExtra("dev_type", o.optString("dev_type"));
				}
			}
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void retDownload(String DID, String json, short serialNo) {
		// Logs every download reply in full at error level before it is parsed.
		Log.e("test_fileDownload", "retDownload  " + DID + "  "+json+"  ");
		try {
			JSONObject o = new JSONObject(json);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.DOWNLOAD");
			// 结果
			intent.putExtra("result", o.optString("result"));
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retFormatSDcard(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_FORMAT_SDCARD");
			// 结果
			intent.putExtra("result", o.optString("result"));
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retLocalPlaybackFinish() {
		Intent intent = new Intent();
		intent.setAction("com.welteren.gcd10000.LOCAL_PLAYBACK_FINISH");
		sendBroadcast(mcontext, intent, (short)0);
	}

	@Override
	public void retModifyPwd(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			String result = o.optString("result");

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_MODIFY_PWD");
			// 结果
			intent.putExtra("DID", DID);
			intent.putExtra("result", result);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void retModifyPwdByToken(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			String result = o.optString("result");

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_MODIFY_PWD_BY_TOKEN");
			// 结果
			intent.putExtra("DID", DID);
			intent.putExtra("result", result);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void retMsgNotify(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			String result = o.optString("result");

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_MSG_NOTIFY");
			// 结果
			intent.putExtra("DID", DID);
			intent.putExtra("result", result);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void retOpenStream(String DID, String json, short serialNo) { 
		try {
			JSONObject o = new JSONObject(json);

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_OPENSTREAM");
			
			intent.putExtra("DID", DID);
			
			Iterator iterator = o.keys();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				if ("channel".equals(key)) {
					intent.putExtra("channel", o.optString("channel"));
				}
				if ("result".equals(key)) {
					intent.putExtra("result", o.optString("result"));
				}
				if ("open stream".equals(key)) {
					intent.putExtra("result", o.optString("open stream"));
				}
			}
			sendBroadcast(mcontext, intent, serialNo, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void retRemoteImageDownloadFinish() {
		Intent intent = new Intent();
		intent.setAction("com.welteren.gcd10000.REMOTE_IMAGE_DOWNLOAD_FINISH");
		sendBroadcast(mcontext, intent, (short)0);
	}

	@Override
	public void retSetDeviceQuality(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_DEVICEQUALITY");
			// 结果
			intent.putExtra("result", o.optString("result"));

			intent.putExtra("DID", DID);

			Iterator iterator = o.keys();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				if ("channel".equals(key)) {
					intent.putExtra("channel", o.optString("channel"));
				}
			}
			sendBroadcast(mcontext, intent, serialNo, json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}
	
	@Override
	public void retSetDeviceTime(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_DEVICETIME");
			// 结果
			intent.putExtra("result", o.optString("result"));

			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo, json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retSetIRcutSetting(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_IRCUT_SETTING");
			// 结果
			intent.putExtra("result", o.optString("result"));

			intent.putExtra("channel", o.optString("channel"));

			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo, json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retSetRecordSchedule(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_RECORD_SCHEDULE");
			// 结果
			intent.putExtra("result", o.optString("result"));

			intent.putExtra("channel", o.optString("channel"));

			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo, json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retSnapshot(String DID, byte[] data, short serialNo) {
		try {
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SNAPSHOT");
			// Decoding the bytes as UTF-8 is only used to test the first character. Binary data
			// that does not start with '{' goes on to the header parser.
			String str = new String(data, 0, data.length, "UTF-8");
			if (str.startsWith("{")){
				JSONObject o = new JSONObject(str);
				intent.putExtra("result", o.optString("result"));
			}else
				snapshot(DID,data,intent);

			// This line is reached even when snapshot failed internally, because snapshot catches
			// its own exceptions. The Intent may then lack result and channel.
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads a binary snapshot header at fixed offsets: result from bytes 0-1, channel from 2-3, a
	 * type from 6-7 and the picture size from 12-15, with the picture payload starting at byte 48.
	 * Only type 2 is decoded and saved as an image; every other type just reports result and
	 * channel.
	 */
	private void snapshot(String DID, byte[] data,Intent intent){
		try {
			byte[] tmp = new byte[2];
			System.arraycopy(data, 0, tmp, 0, 2);
			// PublicFunction.getLong is given a start and end index within tmp. The 2-byte fields
			// use indices 0 to 1, and the 4-byte size below uses 0 to 3.
			int result = (int) PublicFunction.getLong(tmp, 0, 1);
			System.arraycopy(data, 2, tmp, 0, 2);
			int channel = (int) PublicFunction.getLong(tmp, 0, 1);
			System.arraycopy(data, 6, tmp, 0, 2);
			int resoluteType = (int) PublicFunction.getLong(tmp, 0, 1);
			// The size field needs four bytes, so a new buffer replaces the two-byte one.
			tmp = new byte[4];
			System.arraycopy(data, 12, tmp, 0, 4);
			int picSize = (int) PublicFunction.getLong(tmp, 0, 3);
			if (resoluteType == 2) {
				// The payload must fit after the 48-byte header. For example, a 1000-byte reply
				// allows at most 952 picture bytes, and anything larger, or negative, returns
				// before decoding.
				if (picSize < 0 || picSize > data.length - 48)
					return ;
				tmp = new byte[picSize];
				System.arraycopy(data, 48, tmp, 0, picSize);

				int[] params = new int[4];
				// The output buffer holds a frame of up to 1920x1080 pixels at two bytes each,
				// which is 4,147,200 bytes, matching the RGB_565 bitmap built below.
				byte[] frame = new byte[1920 * 1080 * 2];
				// After decoding, params[0] and params[1] are used as the frame width and height.
				// A negative return abandons the save, and result and channel are then not added.
				int size = FfmpegIF.DecodingNew(frame, tmp,picSize, params);
				if (size < 0)
					return ;
				// The byte count is computed in long so that large dimensions cannot wrap around
				// before the bound check. For example, 1280x720 gives 1,843,200 bytes, which fits,
				// while any frame above 4,147,200 bytes is rejected.
				long frameBytes = (long) params[0] * params[1] * 2;
				if (params[0] <= 0 || params[1] <= 0 || frameBytes > frame.length)
					return ;
				int lg = (int) frameBytes;
				byte[] by = new byte[lg];
				System.arraycopy(frame, 0, by, 0, lg);
				// RGB_565 uses two bytes per pixel, which is why the byte count is width times
				// height times 2. copyPixelsFromBuffer needs the buffer to hold at least that many
				// bytes.
				Bitmap bmp = Bitmap.createBitmap(params[0], params[1], Bitmap.Config.RGB_565);
				ByteBuffer rgb565 = ByteBuffer.wrap(by);
				bmp.copyPixelsFromBuffer(rgb565);
				rgb565.rewind();

				// The stored user id, when present, becomes a subdirectory under the screenshot
				// directory. With no user id, images go straight into that directory.
				String userId = PreferenceManager.getDefaultSharedPreferences(mcontext).getString("USER_ID", "");
				if (!Tools.isEmpty(userId)){
					userId = "/"+userId;
				}
				PublicFunction.createPath(mcontext.getExternalFilesDir(null).getAbsolutePath()+ConstantsCore.SCREENSHOT_DIR+userId+"/");
				// The file is named from the device id and channel. For example, device "D1" on
				// channel 2 gives "D1_2.jpg", so later snapshots of the same channel reuse that
				// name.
				PublicFunction.saveImageToGallery(mcontext, bmp, mcontext.getExternalFilesDir(null).getAbsolutePath()+ConstantsCore.SCREENSHOT_DIR+userId+"/",DID+"_"+channel+".jpg");
			}
			// Result and channel are reported as decimal strings of the header values, whether or
			// not an image was saved.
			intent.putExtra("result", String.valueOf(result));
			intent.putExtra("channel", String.valueOf(channel));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void retStartDownload(String DID, String json, short serialNo) {
		Log.e("test_fileDownload", "retStartDownload  " + DID + "  "+json+"  ");
		try {
			JSONObject o = new JSONObject(json);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.START_DOWNLOAD");
			// 结果
			String result = o.optString("result");
			String task_id = o.optString("task_id");
			String file_size = o.optString("file_size");
			intent.putExtra("result", result);
			intent.putExtra("task_id", task_id);
			intent.putExtra("file_size", file_size);
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}
	
	@Override
	public void retStopDownload(String DID, String json, short serialNo) {
		Log.e("test_fileDownload", "retStopDownload  " + DID + "  "+json+"  ");
		try {
			JSONObject o = new JSONObject(json);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.STOP_DOWNLOAD");
			intent.putExtra("result", o.optString("result"));
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}
	
	@Override
	public void retTooManyClient(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.TOO_MANY_CLIENT");
			// 结果
			intent.putExtra("result", o.optString("error"));
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void setChannelList(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			String result = o.optString("result");

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.SET_FRONT_DEVICE_LIST");
			// 结果
			intent.putExtra("result", result);
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void setCodecCfg(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			String result = o.optString("result");
			// 通道号
			String channel = o.optString("channel");

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_CODEC_CFG");
			// 结果
			intent.putExtra("result", result);
			intent.putExtra("channel", channel);
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void setDST(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);

			String result = o.optString("result");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_DST");
			// 结果
			intent.putExtra("result", result);
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void setDeviceUpdate(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.SET_DEVICE_UPDATE");
			// 结果
			intent.putExtra("result", o.optString("result"));
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void setEmailSetting(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			String result = o.optString("result");

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_EMAIL_SETTING");
			// 结果
			intent.putExtra("result", result);
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void setLight(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.SET_LIGHT");
			intent.putExtra("channel", o.optString("channel"));
			intent.putExtra("result",o.optString("result"));
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void setMirrorMode(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_MIRROR_MODE");

			intent.putExtra("result",o.optString("result"));
			intent.putExtra("channel",o.optString("channel"));
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void setMotion(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			String result = o.optString("result");
			String channel = o.optString("channel");

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_MOTION");
			// 结果
			intent.putExtra("result",result);
			intent.putExtra("channel",channel);
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void setNetcfg(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			String result = o.optString("result");

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_NETCFG");
			// 结果
			intent.putExtra("result", result);
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void setOSD(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			String result = o.optString("result");
			String channel = o.optString("channel");

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_OSD");
			// 结果
			intent.putExtra("result", result);
			intent.putExtra("channel", channel);
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void setVencPrompt(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			String result = o.optString("result");

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_VENC_PROMPT");
			// 结果
			intent.putExtra("result", result);
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void setWifiInfo(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			String result = o.optString("result");
			String mac = o.optString("mac");
			String ssid = o.optString("ssid");
			String random = o.optString("random");

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_WIFI_INFO");
			// 结果
			intent.putExtra("result", result);
			intent.putExtra("mac", mac);
			intent.putExtra("ssid", ssid);
			intent.putExtra("random", random);
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void setWifiInfoV2(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			String result = o.optString("result");
			String mac = o.optString("mac");
			String ssid = "";
			// A malformed Base64 value, or a missing ssid, leaves ssid as the empty string instead
			// of failing the whole reply.
			try {
				ssid = new String(Base64.decode(o.optString("ssid"),Base64.DEFAULT),"UTF-8");
			} catch (Exception e) {}
			String random = o.optString("random");

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_WIFI_INFO_V2");
			// 结果
			intent.putExtra("result", result);
			intent.putExtra("mac", mac);
			intent.putExtra("ssid", ssid);
			intent.putExtra("random", random);
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void speak(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SPEAK");
			// 结果
			intent.putExtra("result", o.optString("result"));
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void startTalk(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_START_TALK");
			// 结果
			intent.putExtra("result", o.optString("result"));
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void stopTalk(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_STOP_TALK");
			// 结果
			intent.putExtra("result", o.optString("result"));
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void vRetGetDeviceServerOffline(String did, int offline) {
		Intent intent = new Intent();
		intent.setAction("com.welteren.gcd10000.GET_DEVICES_SERVER_OFFLINE");
		intent.putExtra("offline", offline);
		intent.putExtra("DID", did);
		sendBroadcast(mcontext, intent, (short)0);
	}

	@Override
	public void vRetGetDeviceServerStatus(String did, int state) {
		Intent intent = new Intent();
		intent.setAction("com.welteren.gcd10000.GET_DEVICES_SERVER_STATE");
		// -6 and -3 are passed through unchanged; 0 maps to 1, anything else to 2
		if (state != -6 && state != -3) {
			if (state != 0) {
				state = 2;
			} else {
				state = 1;
			}
		}
		intent.putExtra("status", state);
		intent.putExtra("DID", did);
		sendBroadcast(mcontext, intent, (short)0);
	}

	@Override
	public void vRetGetDeviceStatus(String did, int state) {
		boolean lan = true;
		// values below -6000 carry a connection-type offset
		if (state < -6000) {
			state += 6000;
			lan = false;
		}
		// Since any non-zero state already gives 2, the test reduces to state != 0. Status is 1
		// only for an adjusted state of 0; the -6003 example above gives 2.
		int status = state == -5000 || state == -3 || state != 0 ? 2 : 1;
		Intent intent = new Intent();
		intent.setAction("com.welteren.gcd10000.GET_DEVICES_STATE");
		intent.putExtra("status", status);
		intent.putExtra("conn", lan);
		// "tmp" carries the state after the offset adjustment, so receivers can still tell the
		// non-zero values apart.
		intent.putExtra("tmp", state);
		intent.putExtra("DID", did);
		sendBroadcast(mcontext, intent, (short)0);
	}

	@Override
	public void retCloseStream(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_CLOSESTREAM");
			
			intent.putExtra("DID", DID);
			
			Iterator iterator = o.keys();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				if ("channel".equals(key)) {
					intent.putExtra("channel", o.optString("channel"));
				}
				if ("close stream".equals(key)) {
					intent.putExtra("result", o.optString("close stream"));
				}
				if ("result".equals(key)) {
					intent.putExtra("result", o.optString("result"));
				}
			}
			sendBroadcast(mcontext, intent, serialNo, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void retPTZCap(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PTZ_CAP");
		
			String result = o.optString("result");
			String ptzSupport = o.optString("ptz_support");
			String homeSupport = o.optString("home_support");
			String max_preset_cnt = o.optString("max_preset_cnt");
			String max_track_cnt = o.optString("max_track_cnt");
			String max_cruise_cnt = o.optString("max_cruise_cnt");
			intent.putExtra("result",result);
			intent.putExtra("ptzSupport",ptzSupport);
			intent.putExtra("homeSupport",homeSupport);
			intent.putExtra("maxPresetCnt",max_preset_cnt);
			intent.putExtra("maxTrackCnt",max_track_cnt);
			intent.putExtra("maxCruiseCnt",max_cruise_cnt);
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo, json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retPTZCruise(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PTZ_CRUISE");
			intent.putExtra("channel",o.optString("channel"));
			intent.putExtra("result",o.optString("result"));
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo, json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retPTZNormal(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PTZ_NORMAL");

			intent.putExtra("result", o.optString("result"));
			
			intent.putExtra("DID", DID);
			Iterator iterator = o.keys();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				if ("channel".equals(key)) {
					intent.putExtra("channel", o.optString("channel"));
				}
			}
			sendBroadcast(mcontext, intent, serialNo, json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retPTZPreset(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PTZ_PRESET");
			intent.putExtra("result", o.optString("result"));
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo, json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retPTZTrack(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PTZ_TRACK");
			intent.putExtra("result", o.optString("result"));
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo, json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retPlaybackClose(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PLAYBACK_CLOSE");
			intent.putExtra("result", o.optString("result"));
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo, json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retPlaybackCtl(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PLAYBACK_CTL");
			intent.putExtra("result", o.optString("result"));
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo, json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retPlaybackInsert(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PLAYBACK_INSERT");
			intent.putExtra("result", o.optString("result"));
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo, json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retPlaybackManageChannel(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PLAYBACK_MANAGE_CHANNEL");
			intent.putExtra("result", o.optString("result"));
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo, json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retPlaybackPause(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PLAYBACK_PAUSE");
			intent.putExtra("result", o.optString("result"));
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo, json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retPlaybackRemove(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PLAYBACK_REMOVE");
			intent.putExtra("result", o.optString("result"));
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo, json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retPlaybackSeek(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PLAYBACK_SEEK");
			intent.putExtra("result", o.optString("result"));
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo, json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retPlaybackSpeed(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PLAYBACK_SPEED");
			intent.putExtra("result", o.optString("result"));
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo, json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retPlaybackStart(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PLAYBACK_START");
			intent.putExtra("result", o.optString("result"));
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo, json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retGetFirewareDescList(String DID, String json, short serialNo) {
		
	}

	@Override
	public void startUpgrade(String DID, String json, short serialNo) {
		
	}

	@Override
	public void stopUpgrade(String DID, String json, short serialNo) {
		
	}

	@Override
	public void vRetGetWakeupStatus(String did, int status) {
		
	}

	@Override
	public void retEventSub(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			String result = o.optString("result");

			ArrayList<String> eventTypes = new ArrayList<>();
			Intent intent = new Intent();
			intent.putExtra("all", json);
			intent.putExtra("result", result);
			intent.putExtra("DID", DID);
			intent.setAction("com.welteren.gcd10000.RET_EVENT_SUB");
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retEventUnSub(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			String result = o.optString("result");

			ArrayList<String> eventTypes = new ArrayList<>();
			Intent intent = new Intent();
			intent.putExtra("all", json);
			intent.putExtra("result", result);
			intent.putExtra("DID", DID);
			intent.setAction("com.welteren.gcd10000.RET_EVENT_UNSUB");
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retClientStreamList(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			String result = o.optString("result");

			ArrayList<JSONObject> listA = new ArrayList<>();
			Intent intent = new Intent();
			intent.putExtra("all", json);
			intent.putExtra("result", result);
			intent.putExtra("DID", DID);
			intent.setAction("com.welteren.gcd10000.CLIENT_STREAM_LIST");
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retGetDeviceQuality(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_DEVICEQUALITY");
			// 结果
			String result = o.optString("result");
			String channel = o.optString("channel");
			intent.putExtra("result", result);
			intent.putExtra("DID", DID);
			intent.putExtra("channel", channel);

			if ("ok".equals(result)){
				// FieldUtils maps the whole reply onto an ImageQualityVO, which is sent as a
				// Serializable extra.
				ImageQualityVO imageQuality = (ImageQualityVO) FieldUtils.convertBeanByJson(ImageQualityVO.class, o.toString());
				intent.putExtra("imageQuality", imageQuality);

				// "quality" comes from the nested video object. If video is missing, the exception
				// is swallowed and the extra is simply not set.
				try {
					JSONObject videoJsonObject = o.optJSONObject("video");
					intent.putExtra("quality", videoJsonObject.optString("quality"));
				} catch (Exception e) {
				}
			}
			sendBroadcast(mcontext, intent, serialNo, json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retGetDeviceTime(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_DEVICETIME");
			String result = o.optString("result");
			intent.putExtra("deviceId",DID);
			Calendar calendar = null;
			if ("ok".equals(result)){
				calendar = Calendar.getInstance();
				String year = o.optString("year");
				String month = o.optString("month");
				String day = o.optString("day");
				String hour = o.optString("hour");
				String minute = o.optString("minute");
				String second = o.optString("second");
				String tzOffset = o.optString("tz_offset");
				// Every component must be a decimal integer. The month is shifted down by one
				// because Calendar months start at 0, so a reply month of "3" is stored as index
				// 2.
				calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1,
						Integer.parseInt(day), Integer.parseInt(hour), Integer
								.parseInt(minute), Integer.parseInt(second));

				TimeZone timeZone = calendar.getTimeZone();
				// tz_offset is taken as seconds and converted to the milliseconds that
				// setRawOffset expects. For example, 28800 becomes 28,800,000 ms, an offset of
				// eight hours.
				timeZone.setRawOffset(Integer.parseInt(tzOffset) * 1000);
				calendar.setTimeZone(timeZone);
			}

			// 结果
			intent.putExtra("result", result);
			// For a non-ok result, calendar stays null, so receivers get no time value.
			intent.putExtra("time", calendar);
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retGetIRcutSetting(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_IRCUT_SETTING");
			// 结果
			String result = o.optString("result");
			intent.putExtra("result",result);
			intent.putExtra("DID", DID);

			if (!"ok".equals(result)){
				intent.setPackage(mcontext.getPackageName());
				mcontext.sendBroadcast(intent);
				return;
			}
			intent.putExtra("channel", o.optString("channel"));
			
			intent.putExtra("mode", o.optString("mode"));
			
			String start_hour  = o.optString("start_hour");
			String start_min = o.optString("start_min");
			String stop_hour = o.optString("stop_hour");
			String stop_min = o.optString("stop_min");
			// Times are joined as "hour:minute" without padding. For example, start_hour "7" and
			// start_min "5" give "7:5".
			StringBuffer startTime = new StringBuffer();
			startTime.append(start_hour).append(":").append(start_min);
			StringBuffer endTime = new StringBuffer();
			endTime.append(stop_hour).append(":").append(stop_min);
			intent.putExtra("startTime", startTime.toString());// 开始时间
			intent.putExtra("endTime", endTime.toString());// 结束时间
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retGetRecordInfoByMonth(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH");
			// 结果
			intent.putExtra("result", o.optString("result"));
			intent.putExtra("DID", DID);
			
			intent.putExtra("queryResult", o.optString("query_result"));
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retGetRecordSchedule(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_RECORD_SCHEDULE");
			// 结果
			String result = o.optString("result");
			intent.putExtra("result",result);
			intent.putExtra("DID", DID);

			if (!"ok".equals(result)){
				intent.setPackage(mcontext.getPackageName());
				mcontext.sendBroadcast(intent);
				return;
			}
			intent.putExtra("channel", o.optString("channel"));

			// Only switch and streamformat are copied from this walk, and only when present. The
			// streamtype and schedule branches do nothing here, because both are handled after the
			// loop.
			Iterator iterator = o.keys();
			String key;

			while (iterator.hasNext()){
				key = iterator.next().toString();
				if ("switch".equals(key)){
					intent.putExtra("switch", o.optString(key));
				}else if ("streamformat".equals(key)){
					intent.putExtra("streamformat", o.optString(key));
				}else if("streamtype".equals(key)){
					//流类型
				}else if ("schedule".equals(key)){
					//时间表
				}
			}
			// Unlike switch and streamformat, streamtype is always added, as an empty string when
			// missing.
			intent.putExtra("streamtype", o.optString("streamtype"));

			//时间表
			JSONArray array = o.optJSONArray("schedule");
			HashMap<Integer, String> hashMap = new HashMap<Integer, String>();
			int size = array.length();
			JSONObject jsonObject;
			for(int i = 0; i < size;i++){
				jsonObject =  array.optJSONObject(i);
				String time = jsonObject.optString("time");
				String day = jsonObject.optString("day");
				hashMap.put(Integer.parseInt(day), time);
			}
			intent.putExtra("schedule", hashMap);


			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retGetRecordinfoByDay(String DID, String json, short serialNo) {
		try {
			// Drops anything before the first '{', so a reply with a leading non-JSON prefix still
			// parses. The trimmed text is also what goes out as the json extra.
			json = json.substring(json.indexOf("{"),json.length());
			JSONObject o = new JSONObject(json);

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_DAY");
			// 结果
			
			String count = o.optString("count");
			intent.putExtra("result", o.optString("result"));
			intent.putExtra("count", count);

			
			ArrayList<RecordListVO> list = new ArrayList<RecordListVO>();
			// The record_list array is read only when count is a positive number. count "0" or an
			// empty count yields an empty list, and a non-numeric count throws
			// NumberFormatException.
			if(!TextUtils.isEmpty(count) && Integer.parseInt(count) > 0){
				JSONArray array = o.optJSONArray("record_list");
				int size = array.length(); 
				JSONObject jsonObject;
				for(int i = 0; i < size;i++){
					jsonObject = array.optJSONObject(i);
					RecordListVO vo = (RecordListVO) FieldUtils.convertBeanByJson(RecordListVO.class,
							jsonObject.toString());
					list.add(vo);
				}
			}

			// 排序
			if (!list.isEmpty() &&list.size() > 1){
				// Sorts the records in ascending start-time order using convert. For example,
				// "09:15:00" becomes 91500 and sorts before "10:00:00", which becomes 100000.
				Collections.sort(list, new Comparator<RecordListVO>() {
					@Override
					public int compare(RecordListVO o1, RecordListVO o2) {
						String start_time1 = o1.getStart_time();
						String start_time2 = o2.getStart_time();
						long begin = convert(start_time1);
						long end = convert(start_time2);
						if (begin < end) return -1;
						else if (begin > end) return 1;
						else return 0;
					}
				});
			}
			

			intent.putExtra("recordList", list);
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retGetRecordinfoByDay(String DID, String json, DevRetCallback.GetRecordInfoByDayListener listener) {
		try {
			json = json.substring(json.indexOf("{"),json.length());
			JSONObject o = new JSONObject(json);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_DAY");
			// 结果
			String count = o.optString("count");
			String result = o.optString("result");
			intent.putExtra("result", result);
			intent.putExtra("count", count);


			ArrayList<RecordListVO> list = new ArrayList<RecordListVO>();
			if(!TextUtils.isEmpty(count) && Integer.parseInt(count) > 0){
				JSONArray array = o.optJSONArray("record_list");
				int size = array.length();
				JSONObject jsonObject;
				for(int i = 0; i < size;i++){
					jsonObject = array.optJSONObject(i);
					RecordListVO vo = (RecordListVO) FieldUtils.convertBeanByJson(RecordListVO.class,
							jsonObject.toString());
					list.add(vo);
				}
			}

			// 排序
			if (!list.isEmpty() &&list.size() > 1){
				Collections.sort(list, new Comparator<RecordListVO>() {
					@Override
					public int compare(RecordListVO o1, RecordListVO o2) {
						String start_time1 = o1.getStart_time();
						String start_time2 = o2.getStart_time();
						long begin = convert(start_time1);
						long end = convert(start_time2);
						if (begin < end) return -1;
						else if (begin > end) return 1;
						else return 0;
					}
				});
			}


			intent.putExtra("recordList", list);

			if ("ok".equals(result)){
				listener.onSuccess(list);
			}else {
				listener.onFail(result);
			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
			listener.onFail("-1");
		}

	}

	@Override
	public void retGetSDcardFormattingProcess(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_SDCARD_FORMATTING_PROCESS");
			// 结果
			intent.putExtra("result", o.optString("result"));
			intent.putExtra("process", o.optString("process"));
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	@Override
	public void retGetSDcardInfo(String DID, String json, short serialNo) {
		try {
			JSONObject o = new JSONObject(json);

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_SDCARD_INFO");
			// 结果
			intent.putExtra("result", o.optString("result"));
			intent.putExtra("DID", DID);
			
			intent.putExtra("sdcard_token", o.optString("sdcard_token"));
			intent.putExtra("sdcard_name", o.optString("sdcard_name"));
			intent.putExtra("total", o.optString("total"));
			intent.putExtra("available", o.optString("available"));
			intent.putExtra("status", o.optString("status"));
			intent.putExtra("DID", DID);
			sendBroadcast(mcontext, intent, serialNo,json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(),e);
		}
	}

	/**
	 * Used by events and binary replies that have no JSON text. Passing null means no json extra
	 * is added.
	 */
	private static void sendBroadcast(Context context,Intent intent,short serialNo){
		sendBroadcast(context,intent,serialNo,null);
	}

	/**
	 * Common exit for most handlers. The raw reply is attached as "json" only when non-empty, and
	 * the serial number always goes in as a short extra. setPackage limits delivery to receivers
	 * inside this app, so the device data is not broadcast to other apps.
	 */
	private static void sendBroadcast(Context context,Intent intent,short serialNo,String json){
		if (!TextUtils.isEmpty(json))
			intent.putExtra("json",json);
		intent.putExtra("serialNo",serialNo);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

}
