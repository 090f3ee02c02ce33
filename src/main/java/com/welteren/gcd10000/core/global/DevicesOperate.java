/*
 * Routes each reply and each pushed message from a device to the app, choosing the target by
 * command or event name. The P2P layer passes a reply to dispatch with the device id, the command
 * name, the sequence number and the raw body. dispatch first serves a caller who registered a
 * one-shot listener for that sequence number through putCmdRetListener or putRecordDayListener.
 * Otherwise it calls the ISettingListener method mapped to the command name. Unrequested device
 * messages go through dispatchEvent instead. The single instance holds the listener set by
 * setCallBack and the two sequence-keyed maps, so a listener must be registered before its reply
 * arrives.
 */
package com.welteren.gcd10000.core.global;

import com.welteren.gcd10000.core.DevRetCallback;
import com.welteren.gcd10000.core.P2PInterface.ISettingListener;
import com.welteren.gcd10000.core.utils.LogUtils2;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 设备命令与回复的对应关系：命令名为P2P链路上发送的名字，设备的回复按命令名交给 ISettingListener 对应的方法
 */
public class DevicesOperate {
	private static final String TAG = "core_";

	/**
	 * Replies are matched against these exact strings in dispatch's switch, so changing a value
	 * changes which listener method a reply reaches.
	 */
	public static final String CMD_AUTH = "auth";
	public static final String CMD_AUTH_V2 = "auth_v2";
	public static final String CMD_DEVICE_INFO = "get_device_info";
	public static final String CMD_DEVICE_CAP = "get_device_cap";
	public static final String CMD_DEVICE_VERSION = "get_device_version";
	public static final String CMD_OPEN_STREAM = "open_stream";
	public static final String CMD_CLOSE_STREAM = "close_stream";
	public static final String CMD_AUDIO_START = "audio_start";
	public static final String CMD_AUDIO_STOP = "audio_stop";
	public static final String CMD_NETCARD_INFO = "get_netcard_info";
	public static final String CMD_GET_NETCFG = "get_netcfg";
	public static final String CMD_SET_NETCFG = "set_netcfg";
	public static final String CMD_GET_WIFI = "get_wifi_info";
	public static final String CMD_SET_WIFI = "set_wifi_info";
	public static final String CMD_SET_WIFI_V2 = "set_wifi_info_v2";
	public static final String CMD_AP_LIST = "get_ap_list";
	public static final String CMD_ENTER_AP = "enter_ap_mode";
	public static final String CMD_PTZ = "ptz_normal";
	public static final String CMD_GET_RECORD_SCHEDULE = "get_record_schedule";
	public static final String CMD_SET_RECORD_SCHEDULE = "set_record_schedule";
	public static final String CMD_RECORD_BY_MONTH = "get_record_info_by_month";
	public static final String CMD_RECORD_BY_DAY = "get_record_info_by_day";
	public static final String CMD_PLAYBACK_START = "playback_start";
	public static final String CMD_PLAYBACK_PAUSE = "playback_pause";
	public static final String CMD_PLAYBACK_SEEK = "playback_seek";
	public static final String CMD_PLAYBACK_SPEED = "playback_speed";
	public static final String CMD_PLAYBACK_CLOSE = "playback_close";
	public static final String CMD_PLAYBACK_INSERT = "playback_insert";
	public static final String CMD_PLAYBACK_REMOVE = "playback_remove";
	public static final String CMD_PLAYBACK_CTL = "playback_ctl";
	public static final String CMD_TALK_START = "talk_start";
	public static final String CMD_TALK_STOP = "talk_stop";
	public static final String CMD_SPEAK = "speak";
	public static final String CMD_GET_TIME = "get_device_time";
	public static final String CMD_SET_TIME = "set_device_time";
	public static final String CMD_GET_QUALITY = "get_device_quality";
	public static final String CMD_SET_QUALITY = "set_device_quality";
	public static final String CMD_GET_MIRROR = "get_mirror_mode";
	public static final String CMD_SET_MIRROR = "set_mirror_mode";
	public static final String CMD_MODIFY_PWD = "modify_pwd";
	public static final String CMD_MODIFY_PWD_BY_TOKEN = "modify_pwd_by_token";
	public static final String CMD_REBOOT = "remote_reboot";
	public static final String CMD_FACTORY = "resume_factory";
	public static final String CMD_FORMAT_SD = "format_sdcard";
	public static final String CMD_SD_INFO = "get_sdcard_info";
	public static final String CMD_EVENT_SUB = "event_sub";
	public static final String CMD_EVENT_UNSUB = "event_unsub";
	public static final String CMD_MSG_NOTIFY = "msg_notify";
	public static final String CMD_START_DOWNLOAD = "start_download";
	public static final String CMD_STOP_DOWNLOAD = "stop_download";
	public static final String CMD_DOWNLOAD = "download";
	public static final String CMD_GET_CHANNEL_LIST = "get_channel_list";
	public static final String CMD_SET_CHANNEL_LIST = "set_channel_list";
	public static final String CMD_CHANNEL_STATUS = "get_channel_status_list";
	public static final String CMD_CALL_START = "call_start";
	public static final String CMD_CALL_STOP = "call_stop";
	public static final String CMD_CALL_CTL = "call_ctl";
	/**
	 * HTTP 格式的配置命令（cmd902），回复为完整的 HTTP 文本
	 */
	public static final String CMD_HTTP = "http";
	/**
	 * 通过 HTTP 命令抓图，回复为图片数据
	 */
	public static final String CMD_HTTP_IMG = "http_img";

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static DevicesOperate instance;
	/**
	 * Read once per dispatch or dispatchEvent call; while it is null, replies with no sequence
	 * listener are logged and dropped, and events are dropped without a log.
	 */
	private ISettingListener callBack;
	/**
	 * 由调用方直接接收回复的命令（序号 → 回调），不再交给 ISettingListener
	 */
	private final ConcurrentHashMap<Short, DevRetCallback.GetCmdRetListener> cmdRetListeners = new ConcurrentHashMap<>();
	/**
	 * One-shot listeners for day record replies, keyed by sequence number; unlike cmdRetListeners,
	 * the reply still goes to the ISettingListener, which receives this listener object.
	 */
	private final ConcurrentHashMap<Short, DevRetCallback.GetRecordInfoByDayListener> recordDayListeners = new ConcurrentHashMap<>();

	private DevicesOperate() {
	}

	/**
	 * Synchronized so that two threads making the first call get the same object.
	 */
	public static synchronized DevicesOperate getInstance() {
		if (instance == null) {
			instance = new DevicesOperate();
		}
		return instance;
	}

	/**
	 * 设置接收设备回复的监听
	 */
	public void setCallBack(ISettingListener listener) {
		this.callBack = listener;
		// The same listener is also stored in DevicesManage's mSettingListener, so both classes
		// are always changed together here.
		DevicesManage.getInstance().mSettingListener = listener;
	}

	public ISettingListener getCallBack() {
		return callBack;
	}

	public void putCmdRetListener(short seq, DevRetCallback.GetCmdRetListener listener) {
		// A later put with the same seq replaces the earlier listener. A null listener is skipped
		// because ConcurrentHashMap rejects null values.
		if (listener != null) cmdRetListeners.put(seq, listener);
	}

	public void putRecordDayListener(short seq, DevRetCallback.GetRecordInfoByDayListener listener) {
		if (listener != null) recordDayListeners.put(seq, listener);
	}

	/**
	 * 设备对命令 cmd（序号 seq）的回复
	 */
	public void dispatch(String did, String cmd, short seq, byte[] body) {
		// Image replies are handled before any decoding because the body is binary. They bypass
		// both seq maps, so a listener registered under the same seq stays in its map.
		if (CMD_HTTP_IMG.equals(cmd)) {
			if (callBack != null) callBack.getScreenShotByHttp(did, body, 0, body.length, seq);
			return;
		}
		// Decoded once as UTF-8 and used by every text path below.
		String text = new String(body, StandardCharsets.UTF_8);
		// remove makes the listener one-shot: a second reply with the same seq finds nothing here
		// and goes on to the name switch.
		DevRetCallback.GetCmdRetListener cmdRet = cmdRetListeners.remove(seq);
		if (cmdRet != null) {
			cmdRet.onCmdRet(did, text);
			return;
		}
		DevRetCallback.GetRecordInfoByDayListener dayListener = recordDayListeners.remove(seq);
		// callBack is read once, so the null check and the call below use the same listener even
		// if setCallBack runs in the meantime.
		ISettingListener l = callBack;
		// The day listener was already removed, so if callBack is null this reply is dropped
		// without a log.
		if (dayListener != null) {
			if (l != null) {
				l.retGetRecordinfoByDay(did, text, dayListener);
			}
			return;
		}
		if (l == null) {
			LogUtils2.logError(TAG, "no callback for reply " + cmd + " of " + did);
			return;
		}
		// Example: a get_device_info reply with seq 5 and no listener under 5 ends in
		// retDeviceInfo(did, text, 5).
		switch (cmd) {
			case CMD_AUTH: l.retAuth(did, text, seq); break;
			case CMD_AUTH_V2: l.retAuthV2(did, text, seq); break;
			case CMD_DEVICE_INFO: l.retDeviceInfo(did, text, seq); break;
			case CMD_DEVICE_CAP: l.retDeviceCap(did, text, seq); break;
			case CMD_DEVICE_VERSION: l.getDeviceVersion(did, text, seq); break;
			case CMD_OPEN_STREAM: l.retOpenStream(did, text, seq); break;
			case CMD_CLOSE_STREAM: l.retCloseStream(did, text, seq); break;
			case CMD_AUDIO_START: l.retAudioStart(did, text, seq); break;
			case CMD_AUDIO_STOP: l.retAudioStop(did, text, seq); break;
			case CMD_NETCARD_INFO: l.getNetcardInfo(did, text, seq); break;
			case CMD_GET_NETCFG: l.getNetcfg(did, text, seq); break;
			case CMD_SET_NETCFG: l.setNetcfg(did, text, seq); break;
			case CMD_GET_WIFI: l.getWifiInfo(did, text, seq); break;
			case CMD_SET_WIFI: l.setWifiInfo(did, text, seq); break;
			case CMD_SET_WIFI_V2: l.setWifiInfoV2(did, text, seq); break;
			case CMD_AP_LIST: l.getAPList(did, text, seq); break;
			case CMD_ENTER_AP: l.enterAPMode(did, text, seq); break;
			case CMD_PTZ: l.retPTZNormal(did, text, seq); break;
			case CMD_GET_RECORD_SCHEDULE: l.retGetRecordSchedule(did, text, seq); break;
			case CMD_SET_RECORD_SCHEDULE: l.retSetRecordSchedule(did, text, seq); break;
			case CMD_RECORD_BY_MONTH: l.retGetRecordInfoByMonth(did, text, seq); break;
			// A day reply with no registered listener arrives here and carries its seq instead of
			// a listener object.
			case CMD_RECORD_BY_DAY: l.retGetRecordinfoByDay(did, text, seq); break;
			case CMD_PLAYBACK_START: l.retPlaybackStart(did, text, seq); break;
			case CMD_PLAYBACK_PAUSE: l.retPlaybackPause(did, text, seq); break;
			case CMD_PLAYBACK_SEEK: l.retPlaybackSeek(did, text, seq); break;
			case CMD_PLAYBACK_SPEED: l.retPlaybackSpeed(did, text, seq); break;
			case CMD_PLAYBACK_CLOSE: l.retPlaybackClose(did, text, seq); break;
			case CMD_PLAYBACK_INSERT: l.retPlaybackInsert(did, text, seq); break;
			case CMD_PLAYBACK_REMOVE: l.retPlaybackRemove(did, text, seq); break;
			case CMD_PLAYBACK_CTL: l.retPlaybackCtl(did, text, seq); break;
			case CMD_TALK_START: l.startTalk(did, text, seq); break;
			case CMD_TALK_STOP: l.stopTalk(did, text, seq); break;
			case CMD_SPEAK: l.speak(did, text, seq); break;
			case CMD_GET_TIME: l.retGetDeviceTime(did, text, seq); break;
			case CMD_SET_TIME: l.retSetDeviceTime(did, text, seq); break;
			case CMD_GET_QUALITY: l.retGetDeviceQuality(did, text, seq); break;
			case CMD_SET_QUALITY: l.retSetDeviceQuality(did, text, seq); break;
			case CMD_GET_MIRROR: l.getMirrorMode(did, text, seq); break;
			case CMD_SET_MIRROR: l.setMirrorMode(did, text, seq); break;
			case CMD_MODIFY_PWD: l.retModifyPwd(did, text, seq); break;
			case CMD_MODIFY_PWD_BY_TOKEN: l.retModifyPwdByToken(did, text, seq); break;
			case CMD_REBOOT: l.remoteReboot(did, text, seq); break;
			case CMD_FACTORY: l.resumeFactory(did, text, seq); break;
			case CMD_FORMAT_SD: l.retFormatSDcard(did, text, seq); break;
			case CMD_SD_INFO: l.retGetSDcardInfo(did, text, seq); break;
			case CMD_EVENT_SUB: l.retEventSub(did, text, seq); break;
			case CMD_EVENT_UNSUB: l.retEventUnSub(did, text, seq); break;
			case CMD_MSG_NOTIFY: l.retMsgNotify(did, text, seq); break;
			case CMD_START_DOWNLOAD: l.retStartDownload(did, text, seq); break;
			case CMD_STOP_DOWNLOAD: l.retStopDownload(did, text, seq); break;
			case CMD_DOWNLOAD: l.retDownload(did, text, seq); break;
			case CMD_GET_CHANNEL_LIST: l.getChannelList(did, text, seq); break;
			case CMD_SET_CHANNEL_LIST: l.setChannelList(did, text, seq); break;
			case CMD_CHANNEL_STATUS: l.getChanelStatusList(did, text, seq); break;
			case CMD_CALL_START: l.retCallStart(did, text, seq); break;
			case CMD_CALL_STOP: l.retCallSTOP(did, text, seq); break;
			case CMD_CALL_CTL: l.retCallCTL(did, text, seq); break;
			// Only text http replies reach this case, because http_img replies returned at the
			// top.
			case CMD_HTTP: l.getSetConfigByHttp(did, text, seq); break;
			default:
				// Any command name not listed above goes to messageEx with the decoded text.
				l.messageEx(did, text, seq);
				break;
		}
	}

	/**
	 * 设备主动上报的消息
	 */
	public void dispatchEvent(String did, String event, String body) {
		// Local copy for the same reason as in dispatch; with no listener set, events are dropped
		// without a log.
		ISettingListener l = callBack;
		if (l == null) return;
		// Events do not answer any request, so every branch passes seq 0.
		switch (event) {
			case "too_many_client":
				l.retTooManyClient(did, body, (short) 0);
				break;
			case "msg_notify":
				l.retMsgNotify(did, body, (short) 0);
				break;
			case "snapshot":
				// ISO-8859-1 turns each char below 256 into one byte of the same value, so a body
				// built one char per byte gives back its original bytes.
				l.retSnapshot(did, body.getBytes(StandardCharsets.ISO_8859_1), (short) 0);
				break;
			default:
				// Unknown events go to message, while unknown replies in dispatch go to messageEx.
				l.message(did, body, (short) 0);
				break;
		}
	}
}
