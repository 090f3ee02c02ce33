package com.welteren.gcd10000.core.device;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;

import com.welteren.core.AdpcmCodec;
import com.welteren.core.FfmpegIF;
import com.welteren.core.Mp4V2Converter;
import com.welteren.gcd10000.core.DevRetCallback;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.entity.AudioNodeByProtocol;
import com.welteren.gcd10000.core.entity.CodeRateNoSync;
import com.welteren.gcd10000.core.entity.DeviceInfoVO;
import com.welteren.gcd10000.core.entity.NetcfcVO;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.entity.VideoNodeByLocalPlayBack;
import com.welteren.gcd10000.core.entity.VideoNodeByProtocol;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.utils.LogUtils;
import com.welteren.gcd10000.core.utils.RecordingWriter;
import com.p2p.h265_api.HWH265_APIs;
import com.p2p.h265_api.HWH265_GetWidth_APIs;
import com.p2p.protocol.Protocol_APIs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class P2PNewDevProtocol {


	private static final String TAG = "P2PNewDevProtocol";
	private static P2PNewDevProtocol instance;
	/**
	 * Logged-in sessions keyed by device id. An entry is added only after transmitUserLoginInfo
	 * returns 0 in verifyDevice and removed only after a logout that returns 0; nearly every
	 * command returns -1 or does nothing while the id is missing.
	 */
	public ConcurrentHashMap<String, DeviceSession> sessions = new ConcurrentHashMap<>();
	/**
	 * Command and media ports per device id, stored by checkStatus from the device's HTTP port
	 * reply. verifyDevice reads the entry without a null check, so checkStatus has to have
	 * succeeded for that id first.
	 */
	public ConcurrentHashMap<String, PortInfo> portInfos = new ConcurrentHashMap<>();
	/**
	 * Decoder slot, 0 to 15, per 'did_channel' key. It is the map owned by P2PNewDev and stays
	 * null until initPlayback binds it; the slot number is used as the H.265 decoder channel and,
	 * as text, as the FFmpeg decoder key.
	 */
	public ConcurrentHashMap<String, Integer> streamLocations;//key->index
	/**
	 * Native stream handle to 'did_channel' key. onVideoFrame drops any frame whose handle has no
	 * entry, which is why the close paths remove the handle before asking the native layer to
	 * disconnect.
	 */
	public ConcurrentHashMap<Integer, String> hStreamKeys = new ConcurrentHashMap<>(16);
	/**
	 * 解码线程集合
	 */
	public ConcurrentHashMap<String, DecodeThread> decodeThreads = new ConcurrentHashMap<>(16);
	/**
	 * Shared with P2PNewDev; its 'location' entry holds the slot number addStreamLocation starts
	 * searching from.
	 */
	public ConcurrentHashMap<String, Integer> locationCounter;
	//Map<通道索引,录像写入>
	private Map<Integer, RecordingWriter> channelRecorders;
	/**
	 * 实时播放码率集合
	 */
	public ConcurrentHashMap<String, CodeRateNoSync> codeRates = new ConcurrentHashMap<>();
	/**
	 * True while a history stream is playing. onVideoFrame discards frames whose isPlayback
	 * argument disagrees with it, DecodeThread takes its queue size, flow control and pacing from
	 * it, and the audio path uses it to choose between live and playback handling.
	 */
	private boolean playbackFlag = false;
	/**
	 * Raised by a successful playbackSeek and consumed by DecodeThread, which then clears its
	 * queue once so frames buffered before the jump are not shown.
	 */
	private boolean seekPending = false;
	/**
	 * While playback is on, this makes DecodeThread hold its queue and PlayAudioThread skip
	 * playing audio, which it still hands to the recorder.
	 */
	public boolean m_isPlaybackPauseByUser = false;
	/**
	 * Time in milliseconds of the last frame each decoder handled, keyed by channel;
	 * PlayAudioThread uses it as the reference clock to drop or delay audio.
	 */
	public ConcurrentHashMap<Integer, Long> channelTimestamps = new ConcurrentHashMap<>();
	/**
	 * Audio nodes waiting for PlayAudioThread, fed by onAudioFrame with stream audio and by
	 * onLocalAudioFrame with talk audio.
	 */
	private AudioProtocolFifo audioFifo = new AudioProtocolFifo();
	private boolean audioPlayEnabled = false;
	/**
	 * 播放控制标识
	 */
	private boolean playControlled = false;
	/**
	 * 音频是否播放标识
	 */
	public boolean audioEnabled = true;
	/**
	 * onAudioFrame queues only frames carrying this handle; -1 means no stream audio is attached,
	 * which is also the condition onLocalAudioFrame needs before it queues talk audio.
	 */
	private int audioHStream = -1;
	private OnMp4ConvertOver mp4Listener;
	/**
	 * Converter indexes returned by Mp4V2Converter.createFile; onMp4Progress ignores progress
	 * reported for any index not in this set.
	 */
	private Set<Integer> mp4ConvertIndexes;
	/**
	 * Tells whether the shared audioTrack has been built and started; initAudioTrack refuses to
	 * build a second one while it is true, and stopAudioTrack does nothing while it is false.
	 */
	private boolean audioTrackActive = false;
	private PlayAudioThread audioPlayThread = null;
	private AudioTrack audioTrack = null;
	/**
	 * Set by the PTZ task for the whole start, wait and stop cycle; PTZ requests arriving
	 * meanwhile are dropped with -2.
	 */
	private boolean ptzBusy = false;
	/**
	 * Device ids with a login in flight; only the keys matter. A second verifyDevice for the same
	 * id returns at once instead of starting another login.
	 */
	private ConcurrentHashMap<String, Integer> verifyingDevices = new ConcurrentHashMap<>(16);
	/**
	 * Recording state read by the decode and audio threads: video is written only for frames of
	 * recordDeviceId, audio for any channel that has a writer.
	 */
	private boolean recordingEnabled = false;
	private String recordDeviceId = "";
	/**
	 * 二进制标识 当前参与录像的通道位串
	 */
	public String recordChannelMask = "";
	/**
	 * Non-null while a local file replay runs; startLocalPlayback will not start another, and
	 * releaseResources sets it back to null when the replay ends.
	 */
	LocalPlaybackThread localPlaybackThread = null;
	/**
	 * Listeners for local file replay, keyed by 'key_index'. LocalDecodeThread delivers to every
	 * entry whose key contains its own key or the device's '_10000' key.
	 */
	private ConcurrentHashMap<String, IAVListener> globalAvListeners = new ConcurrentHashMap<>();
	private boolean localPlayStopRequested = false;
	private boolean localPlayPaused = false;
	/**
	 * When true, local replay also sends records of frame type 8 to localPcmFifo for
	 * AudioTrackThread; when false only the video frame types 1 and 2 are used and audio is
	 * skipped.
	 */
	private boolean iFrameOnly = false;
	/**
	 * Target second for a local seek, compared with each record header's tv_sec; -1 means no seek
	 * is pending, and the replay thread sets it back to -1 once handled.
	 */
	private int localPlaySeekTime = -1;
	private boolean localPlaySeekEnabled = false;
	/**
	 * Encoded audio payloads read from a local file, consumed by AudioTrackThread.
	 */
	private ByteArrayFifo localPcmFifo = new ByteArrayFifo();
	private SendAudioThread sendAudioThread = null;
	/**
	 * Keeps SendAudioThread's capture loop alive; set after the voice stream connects and cleared
	 * by stopTalk.
	 */
	private boolean talking = false;
	/**
	 * Toggled by speak(); gates both microphone capture in SendAudioThread and queueing of talk
	 * audio in onLocalAudioFrame.
	 */
	private boolean speakEnabled = false;

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static P2PNewDevProtocol getInstance() {
		if (instance == null) {
			instance = new P2PNewDevProtocol();
		}
		return instance;
	}

	/**
	 * 远程强制I帧
	 *
	 * @param did
	 */
	public int remoteForceIFrame(final String did, final int channel) {
		if (!sessions.containsKey(did)) {
			Log.e(TAG, "remoteForceIFrame: 设备还没有登录" + did);
			return -1;
		}
		final DeviceSession session = sessions.get(did);
		// The request runs on the pool and its native result is discarded; 0 only means the device
		// has a session.
		DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				Protocol_APIs.videoNetClientForceIFrame(session.hUser, channel);
			}
		});
		return 0;
	}

	/**
	 * 暂停回放
	 *
	 * @param did
	 * @param pause
	 */
	public synchronized int playbackPause2(final String did, final String pause) {
		if (!sessions.containsKey(did)) {
			Log.e(TAG, "playbackPause: 设备还没有登录" + did);
			return -1;
		}
		final DeviceSession session = sessions.get(did);
		if (session.hHistory == -1) {
			Log.e(TAG, "playbackPause: 设备还没有开启历史流" + did);
			return -2;
		}
		DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				int eTaskControl;
				// Only the exact string "false" resumes, with control 1, the code openVideoStream
				// uses to start a stream; any other string pauses with control 2, the code
				// stopTalk sends before disconnecting.
				if (pause.equals("false")) {
					eTaskControl = 1;
				} else {
					eTaskControl = 2;
				}
				int ret = Protocol_APIs.videoNetClientStreamMediaControl(session.hHistory, eTaskControl);
				LogUtils.logError(TAG, "playbackPause: ret= " + ret + " pause=" + pause + "  eTaskControl=" + eTaskControl);

			}
		});
		return 0;
	}

	/**
	 * 回放重新定位
	 *
	 * @param did
	 * @param time
	 */
	public synchronized int playbackSeek(final String did, final String time) {
		if (!sessions.containsKey(did)) {
			Log.e(TAG, "playbackSeek: 设备还没有登录" + did);
			return -1;
		}
		final DeviceSession session = sessions.get(did);
		if (session.hHistory == -1) {
			Log.e(TAG, "playbackSeek: 设备还没有开启历史流" + did);
			return -2;
		}
		DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// time is read by fixed positions: year 0–3, month 4–5, day 6–7, one separator,
				// hour 9–10, separator, minute 12–13, separator, then seconds from 15 to the end,
				// as in a 'yyyyMMdd HH:mm:ss' string. Text that does not parse throws inside the
				// task, so no retPlaybackSeek is sent.
				int startYear = Integer.parseInt(time.substring(0, 4));
				int startMonth = Integer.parseInt(time.substring(4, 6));
				int startDay = Integer.parseInt(time.substring(6, 8));
				int startHour = Integer.parseInt(time.substring(9, 11));
				int startMinute = Integer.parseInt(time.substring(12, 14));
				int startSecond = Integer.parseInt(time.substring(15));
				int ret = Protocol_APIs.videoNetClientHistoryStreamPosition(session.hHistory,
						2, startYear, startMonth, startDay, startHour, startMinute, startSecond);
				// A successful reposition sets playbackFlag so frames keep flowing and seekPending
				// so DecodeThread flushes frames queued from the old position.
				if (ret == 0) {
					playbackFlag = true;
					seekPending = true;
					DevicesManage.getInstance().mSettingListenerByProtocol.retPlaybackSeek(did, "ok");
				} else {
					DevicesManage.getInstance().mSettingListenerByProtocol.retPlaybackSeek(did, "failed");
				}

			}
		});
		return 0;
	}

	/**
	 * Only flips speakEnabled for "start" or "stop", leaving it unchanged for anything else; the
	 * voice channel itself is opened by startTalk, so both calls are needed before microphone
	 * audio is sent.
	 */
	public synchronized int speak(final String did, final String command) {
		if (!sessions.containsKey(did)) {
			Log.e("test_talk", "speak: 设备还没有登录" + did);
			return -1;
		}
		if ("start".equals(command)) {
			speakEnabled = true;
		} else if ("stop".equals(command)) {
			speakEnabled = false;
		}
		return 0;
	}

	/**
	 * Does nothing while a replay thread exists. Every shared local-play flag is reset before the
	 * thread starts, so a stop, pause or seek left over from a previous replay cannot act on the
	 * new one.
	 */
	public void startLocalPlayback(String key, String localPath) {
		if (localPlaybackThread == null) {
			localPlayStopRequested = false;
			localPlayPaused = false;
			iFrameOnly = false;
			localPlaySeekTime = -1;
			localPlaySeekEnabled = false;
			localPcmFifo.clear();
			localPlaybackThread = new LocalPlaybackThread(key, localPath);
			localPlaybackThread.start();
		}
	}

	/**
	 * 停止对讲
	 *
	 * @param did
	 * @return -1 没有存在登录session 0 成功
	 */
	public synchronized int stopTalk(final String did) {
		if (!sessions.containsKey(did)) {
			Log.e(TAG, "stopTalk: 设备还没有登录" + did);
			return -1;
		}
		// Clearing talking first lets SendAudioThread leave its loop and release the microphone,
		// while the pool task stops the voice stream with control 2, disconnects it and marks
		// hTalk as closed with -1.
		talking = false;
		final DeviceSession session = sessions.get(did);
		DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				Protocol_APIs.videoNetClientStreamMediaControl(session.hTalk, 2);
				Protocol_APIs.videoNetClientVoiceStreamDisconnect(session.hTalk);
				session.hTalk = -1;

			}
		});
		return 0;
	}

	/**
	 * 设备验证(登录)
	 *
	 * @param did
	 * @param user
	 * @param password
	 * @return
	 */
	public int verifyDevice(final String did, final String user, final String password) {
		// Every path returns -1; the outcome arrives only through retAuth. An id that already has
		// a session is answered with success at once, and an id whose login is still running is
		// rejected so only one login per device is in flight.
		if (!sessions.containsKey(did)) {
			if (!verifyingDevices.containsKey(did)) {
				verifyingDevices.put(did, 0);
			} else {
				Log.e(TAG, "verification:  did=" + did + "正在验证");
				return -1;
			}
		} else {
			DevicesManage.getInstance().mSettingListenerByProtocol.retAuth(did, 0, "ok");
			return -1;
		}
		DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// The IP is the part of did from index 6 up to the last colon, so the six leading
				// characters and the ':port' tail are dropped; the ports come from portInfos, not
				// from did.
				int indexOf = did.lastIndexOf(":");
				String ip = did.substring(6, indexOf);
				//验证port
				int port = portInfos.get(did).cmdPort;
				int streamPort = portInfos.get(did).mediaPort;
				int[] hUser = new int[1];
				int ret = Protocol_APIs.transmitUserLoginInfo(ip, port, user, password, hUser);
				// The native call writes the user handle into hUser[0]; only a 0 result creates a
				// session holding that handle, the ports and the credentials, which is what later
				// commands look up in sessions.
				if (ret == 0) {
					DeviceSession session = new DeviceSession();
					session.did = did;
					session.ip = ip.getBytes();
					session.cmdPort = port;
					session.mediaPort = streamPort;
					session.hUser = hUser[0];
					session.userName = user;
					session.password = password;
					sessions.put(did, session);
					DevicesManage.getInstance().mSettingListenerByProtocol.retAuth(did, ret, "ok");
				}
				//登录失败
				else {
					// A failed login is only reported and keeps no session; the verifying mark is
					// removed after either outcome, so the caller can retry.
					DevicesManage.getInstance().mSettingListenerByProtocol.retAuth(did, ret, "failed");
				}
				//去除验证标识
				verifyingDevices.remove(did);
				LogUtils.logError(TAG, "verification: ret=" + ret + " ip=" + ip + " port=" + port + "  " + user + " hUser" + hUser[0]);
			}
		});
		return -1;
	}

	/**
	 * 初始化回放数据相关
	 */
	public void initPlayback() {
		// Binds the slot maps owned by P2PNewDev; addStreamLocation, removeStreamLocation and
		// onVideoFrame dereference them, so this must run before any stream is opened.
		streamLocations = P2PNewDev.getInstance().keyLocations;
		locationCounter = P2PNewDev.getInstance().channelCounter;
		//初始化回调函数
		Protocol_APIs.getInstance().initCallBack();
		//初始化音频播放线程
		if (audioPlayThread == null) {
			// The audio thread is started only when none exists; after stopAudioThread drops the
			// reference, the next call here starts a fresh one.
			audioPlayEnabled = true;
			audioPlayThread = new PlayAudioThread();
			audioPlayThread.setName("ThreadPlayAudioByProtocol");
			audioPlayThread.start();
		}
	}

	/**
	 * 获取设备信息
	 *
	 * @param did
	 */
	public void getDeviceInfo(String did) {
		if (!sessions.containsKey(did)) {
			Log.e(TAG, "getDeviceInfo: 设备还没有登录" + did);
			return;
		}
		final DeviceSession session = sessions.get(did);
		// Device info is fetched once per session and cached; later calls answer synchronously on
		// the caller's thread with the cached value, while a fetch that returns null sends no
		// callback.
		if (session.deviceInfoVO == null) {
			DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					DeviceInfoVO deviceInfoVO = Protocol_APIs.videoNetClientGetDeviceInfo(session.hUser);
					if (deviceInfoVO != null) {
						session.deviceInfoVO = deviceInfoVO;
						DevicesManage.getInstance().mSettingListenerByProtocol.retDeviceInfo(session.did, deviceInfoVO);
					}
				}
			});
		} else {
			DevicesManage.getInstance().mSettingListenerByProtocol.retDeviceInfo(session.did, session.deviceInfoVO);
		}
	}

	public void playAudioFor(String key, String channel) {
		if (sessions.containsKey(key)) {
			// Ignored for devices without a session; the task waits on the pool until the live
			// stream handle exists and then attaches audio to it.
			AudioStartTask audioStartTask = new AudioStartTask(key, channel);
			DevicesManage.getInstance().cachedThreadPool.execute(audioStartTask);
		}
	}

	/**
	 * 停止音频播放
	 */
	public void stopAudioThread() {
		// Clearing the flag lets PlayAudioThread finish its loop, empty the queue and release the
		// AudioTrack; dropping the reference allows initPlayback to start a new thread later.
		audioPlayEnabled = false;
		audioPlayThread = null;
	}

	/**
	 * 检查状态
	 *
	 * @param did
	 * @param user
	 * @param pwd
	 * @return
	 */
	public int checkStatus(final String did, String user, String pwd) {
		try {
			StringBuilder urlStringBuilder = new StringBuilder(37);
			final int indexOf = did.lastIndexOf(":");
			final String ipAddress = did.substring(6, indexOf);
			final String port = did.substring(indexOf);
			urlStringBuilder.append("http://").append(ipAddress).append(port).append("/Network/Port");
			final String credential = Credentials.basic(user, pwd);
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().header("Authorization", credential)//给请求头设置用户名和密码
					.url(urlStringBuilder.toString()).get().build();
			Log.e("checkStatus", " url:" + urlStringBuilder.toString());
			Response response = client.newCall(request).execute();
			response.code();
			String responseString = response.body().string();
			Log.e("checkStatus", " responseString = " + responseString);
			// When the reply yields ports they are cached for verifyDevice and the native online
			// check runs against the command port with the value 10000; for a logged-in device the
			// stored IP bytes are used instead of the parsed text.
			PortInfo portInfo = parsePortInfo(responseString);
			if (portInfo != null) {
				portInfos.put(did, portInfo);
				if (!sessions.containsKey(did)) {
					int result = Protocol_APIs.videoNetClientDeviceIsOnline(ipAddress.getBytes(), portInfo.cmdPort, 10000);
					Log.e(TAG, "checkStatus  ipAddress:  " + ipAddress + " port: " + portInfo.cmdPort + " status:" + result + " 线程名：" + android.os.Process.myTid());
					return result;
				} else {
					return Protocol_APIs.videoNetClientDeviceIsOnline(sessions.get(did).ip, portInfo.cmdPort, 10000);

				}
			}
		} catch (Exception e) {
			Log.e("cmd902", "Exception=" + e.toString());
		}
		// 1 is returned when the request or parsing throws, or when no port information could be
		// read from the reply.
		return 1;
	}

	public void openVideoStream(final String did, final String channel, final String quality) {
		if (!sessions.containsKey(did)) {
			Log.e(TAG, "openVideoStream: 设备还没有登录" + did);
			return;
		}

		final DeviceSession session = sessions.get(did);
		// The decoder slot is reserved before connecting so that the DecodeThread created on the
		// first frame can find it.
		addStreamLocation(session.did, channel);
		int qualityLevel = 5;
		try {
			// A quality that does not parse stays 5; quality 6 selects media type 1 and every
			// other value type 4, so "6" gives 1 while "5" or "abc" gives 4.
			qualityLevel = Integer.parseInt(quality);
		} catch (Exception ignored) {
		}
		//画质6使用h264(1) 其他使用h265(4)
		final int mediaType = (qualityLevel == 6) ? 1 : 4;
		DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// A fixed 2 s delay precedes every connect; an interrupt during it ends the
					// task with no retOpenStream callback.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				int[] RS_param = new int[1];
				int ret = Protocol_APIs.videoNetClientRealStreamConnect(session.hUser, Integer.parseInt(channel),
						session.mediaPort, 1, mediaType, RS_param);
				String key2 = did.concat("_").concat(channel);
				int cur_hStream = RS_param[0];
				// The handle is stored in hStreams and the media type recorded right after the
				// connect call, before its result is checked; AudioStartTask waits for this entry.
				session.hStreams.put(key2, cur_hStream);
				LogUtils.logWarn("dev_", "key:" + key2 + ":value:" + cur_hStream + " quality:" + quality);
				session.eMediaType.put(channel, mediaType);
				//有连接
				if (ret == 0) {
					// On success the media callback is registered and control 1 starts the flow;
					// only then is the handle mapped in hStreamKeys, so onVideoFrame starts
					// accepting frames, and a code-rate counter is created for the key.
					int result = Protocol_APIs.videoNetClientStreamMediaCB(cur_hStream);
					if (result == 0) {
						LogUtils.logWarn("test_stream", "openVideoStream:  start");
						Protocol_APIs.videoNetClientStreamMediaControl(cur_hStream, 1);
						LogUtils.logWarn("test_stream", "openVideoStream:  ret= " + result + " " + key2 + " m_hStream=" + cur_hStream);
						hStreamKeys.put(cur_hStream, key2);
						codeRates.put(key2, new CodeRateNoSync());
						DevicesManage.getInstance().mSettingListenerByProtocol.retOpenStream(did, channel, "ok");
					} else {
						DevicesManage.getInstance().mSettingListenerByProtocol.retOpenStream(did, channel, "failed");
					}
				} else {
					DevicesManage.getInstance().mSettingListenerByProtocol.retOpenStream(did, channel, "failed");
				}
			}
		});
	}

	public void stopLocalPlayback() {
		// Only raises the flag; LocalPlaybackThread notices it at the top of its read loop or
		// while draining, closes the file and stops its worker threads.
		localPlayStopRequested = true;
	}

	//获取播放总时间
	public int getLocalPlayTotalTime(String localPath) {
		FileInputStream fileInputStream = null;
		FileChannel fc = null;
		try {
			fileInputStream = new FileInputStream(localPath);
			fc = fileInputStream.getChannel();
			// The file is a 19-byte prefix followed by records made of a 28-byte header and
			// media_length payload bytes; the loop walks the records by header alone and skips
			// each payload.
			long fileSize = fc.size();
			long curOffset = 19L;
			fileInputStream.skip(19);
			byte[] bareadLocalPlayBuf = new byte[28];
			int st_sec = 0;
			int et_sec = 0;
			while (curOffset < fileSize) {
				fileInputStream.read(bareadLocalPlayBuf);
				RealMediaHeader realMediaHead = Protocol_APIs.getLocalPlayHead(bareadLocalPlayBuf);
				if (realMediaHead == null) {
					break;
				}
				fileInputStream.skip(realMediaHead.media_length);
				//位移进行下一帧
				curOffset = curOffset + 28 + realMediaHead.media_length;
				if (st_sec == 0 && realMediaHead.frametype == 1) {
					st_sec = realMediaHead.tv_sec;
				} else if (realMediaHead.frametype == 1 || realMediaHead.frametype == 2) {
					et_sec = realMediaHead.tv_sec;
				}
			}
			// -1 is returned only when reading throws; a header that cannot be parsed just stops
			// the walk with the seconds found so far.
			return et_sec - st_sec;
		} catch (Exception ex) {
			Log.e("getLocalPlayTotolTime", " " + ex.toString());
			ex.printStackTrace();
			return -1;
		} finally {
			if (fc != null) {
				try {
					fc.close();
					Log.e("getLocalPlayTotolTime", " fc is close ");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
					Log.e("getLocalPlayTotolTime", " fileInputStream is close " + localPath);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public PortInfo parsePortInfo(String responseString) {
		try {
			// Reads the first <Port> element and parses the text of its <Command> and <Media>
			// children as the command and media ports; a missing element or non-numeric text ends
			// in the catch, and null is returned.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			javax.xml.parsers.DocumentBuilder builder2 = factory.newDocumentBuilder();
			Document doc = builder2.parse(new ByteArrayInputStream(responseString.getBytes()));
			doc.getDocumentElement().normalize();
			//找到port Note
			Node port_node = doc.getElementsByTagName("Port").item(0);
			if (port_node.getNodeType() == Node.ELEMENT_NODE) {
				Element e = (Element) port_node;
				//获取HTTP中的值
				Element http_node = (Element) e.getElementsByTagName("HTTP").item(0);
				//获取commond中的值
				Element command_node = (Element) e.getElementsByTagName("Command").item(0);
				//获取media中的值
				Element media_node = (Element) e.getElementsByTagName("Media").item(0);
				//保存端口信息对象
				PortInfo portInfo = new PortInfo();
				//获取命令端口号
				portInfo.cmdPort = Integer.parseInt(command_node.getTextContent());
				//获取流端口号
				portInfo.mediaPort = Integer.parseInt(media_node.getTextContent());
				return portInfo;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return null;
	}

	public static String formatDateTime(String time) {
		// time is an epoch value in milliseconds written as a decimal string, formatted in the
		// device's default time zone; non-numeric text throws NumberFormatException.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		long long_alarm_time = new Long(time);
		return sdf.format(new Date(long_alarm_time));
	}

	public void reportDeviceCapUnsupported(final String did) {
		DevicesManage.getInstance().mSettingListenerByProtocol.retDeviceCap(did, "no");
	}

	//断开音视频时 去除媒体数据位置
	private synchronized void removeStreamLocation(String did, String channel) {
		// Frees the slot so addStreamLocation can give it to another key, and stops the key's
		// decoder thread, which releases its H.265 decoder and queue when its loop ends.
		String key = did + "_" + channel;
		if (streamLocations.containsKey(key)) {
			streamLocations.remove(key);
		}
		if (decodeThreads.containsKey(key)) {
			decodeThreads.get(key).stopRunning();
			decodeThreads.remove(key);
		}
	}

	/**
	 * 获取网卡信息
	 *
	 * @param did
	 * @return
	 */
	public synchronized int getNetcardInfo(final String did) {
		if (!sessions.containsKey(did)) {
			Log.e(TAG, "getNetcardInfo: 设备还没有登录" + did);
			return -1;
		}
		final DeviceSession session = sessions.get(did);
		// Returns 0 once queued; on success the size written to arrDataSize[0] is passed on with
		// "ok", on failure 0 with "failed".
		DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				int[] arrDataSize = new int[1];
				int ret = Protocol_APIs.videoNetClientGetNetcardInfo(session.hUser, arrDataSize);
				if (ret == 0) {
					DevicesManage.getInstance().mSettingListenerByProtocol.getNetcardInfo(did, arrDataSize[0], "ok");
				} else {
					DevicesManage.getInstance().mSettingListenerByProtocol.getNetcardInfo(did, 0, "failed");
				}
			}
		});
		return 0;
	}

	/**
	 * 获取网络配置
	 *
	 * @param did
	 * @return
	 */
	public synchronized int getNetcfg(final String did) {
		if (!sessions.containsKey(did)) {
			Log.e(TAG, "getNetcfg: 设备还没有登录" + did);
			return -1;
		}
		final DeviceSession session = sessions.get(did);
		// A null configuration from the native call is reported as "failed".
		DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				NetcfcVO netcfc = Protocol_APIs.videoNetClientGetNetcfg(session.hUser);
				if (netcfc != null) {
					DevicesManage.getInstance().mSettingListenerByProtocol.getNetcfg(did, netcfc, "ok");
				} else {
					DevicesManage.getInstance().mSettingListenerByProtocol.getNetcfg(did, null, "failed");
				}
			}
		});
		return 0;
	}

	/**
	 * 停止所有的录像，并生成目标文件
	 */
	public void stopAllRecorders() {
		// The flags are cleared first so the decode and audio threads stop handing frames to
		// writers that are being closed. Each channel marked '1' in the mask has its writer closed
		// and its file passed to convertToMp4, then the mask and writer map are emptied.
		recordingEnabled = false;
		recordDeviceId = "";
		for (int i = 0; i < recordChannelMask.length(); i++) {
			if (recordChannelMask.charAt(i) == '1') {
				RecordingWriter recorder = channelRecorders.get(i);
				String fileName = recorder.getFileName();
				recorder.close();
				convertToMp4(fileName);
			}
		}
		recordChannelMask = "";
		channelRecorders.clear();
	}

	/**
	 * 停止录像
	 */
	@Deprecated
	public void stopRecording() {
		// Only raises the stop flag kept on the Protocol_APIs instance.
		Protocol_APIs.getInstance().isStopRecording = true;
	}


	/**
	 * 普通云台控制
	 *
	 * @param did
	 * @param channel
	 * @param cmd        up down left right zoomin zoomout focus_far focus_near
	 * @param speed
	 * @param actionTime
	 * @return
	 */
	public synchronized int ptzControl(final String did, final String channel, final String cmd, final String speed, final String actionTime) {
		//有正常的云台控制,丢弃本次控制
		if (ptzBusy) {
			return -2;
		}
		if (!sessions.containsKey(did)) {
			Log.e(TAG, "ptzNormal: 设备还没有登录" + did);
			return -1;
		}

		final DeviceSession session = sessions.get(did);
		DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// ptzBusy is raised inside the task, so a second request is refused only once this
				// task has started running. Each command string maps to a device code, and an
				// unknown string falls back to the code used for "up".
				ptzBusy = true;
				int pCmd;
				if (cmd.equals("up")) {
					pCmd = 21;
				} else if (cmd.equals("down")) {
					pCmd = 22;
				} else if (cmd.equals("left")) {
					pCmd = 23;
				} else if (cmd.equals("right")) {
					pCmd = 24;
				} else if (cmd.equals("zoomin")) {
					pCmd = 11;
				} else if (cmd.equals("zoomout")) {
					pCmd = 12;
				} else if (cmd.equals("focus_near")) {
					pCmd = 13;
				} else if (cmd.equals("focus_far")) {
					pCmd = 14;
				} else {
					pCmd = 21;
				}
				//1 开始动作 0 停止动作
				Protocol_APIs.videoNetClientPTZControl(session.hUser, Integer.parseInt(channel), pCmd, 1, Integer.parseInt(speed));
				// The move lasts actionTime milliseconds: the start action is sent, the task
				// sleeps, then the same command is sent with action 0; an interrupt only shortens
				// the wait. channel, speed and actionTime are parsed inside the task.
				try {
					Thread.sleep(Long.parseLong(actionTime));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Protocol_APIs.videoNetClientPTZControl(session.hUser, Integer.parseInt(channel), pCmd, 0, Integer.parseInt(speed));
				ptzBusy = false;

			}
		});
		return 0;
	}


	public void removeGlobalListener(String key, int index, IAVListener listener) {
		key = key + "_" + index;
		// containsValue looks across every key, so the entry for this key is removed when the
		// listener is registered under any key, not necessarily this one.
		if (globalAvListeners.containsKey(key) && globalAvListeners.containsValue(listener)) {
			globalAvListeners.remove(key);
		}
	}

	/**
	 * 获取通道的画质
	 *
	 * @param did
	 * @param channel
	 * @return <0 设备未登录
	 * 0  成功
	 */
	public int getDeviceImageQuality(String did, String channel) {
		if (!sessions.containsKey(did)) {
			Log.e(TAG, "getDeviceImageQuality: 设备还没有登录" + did);
			return -1;
		}
		DeviceSession session = sessions.get(did);
		// Answers with the media type cached when the stream was opened or its quality changed, 1
		// or 4; 0 is returned whether or not a callback was made.
		if (session.eMediaType.get(channel) == null) {
			Log.e(TAG, "getDeviceImageQuality: 没有通道的画质" + did + "  " + channel);
		} else {
			DevicesManage.getInstance().mSettingListenerByProtocol.retGetDeviceQuality(did, channel,
					session.eMediaType.get(channel));
		}
		return 0;
	}


	public void resetAudioFifo(String key, String channel) {
		// With audioHStream at -1 onAudioFrame stops queueing stream audio and the clear drops
		// what was already waiting; it also lets talk audio from onLocalAudioFrame through.
		audioHStream = -1;
		audioFifo.clear();
	}

	public int getLocalPlaybackState() {
		// 0 means no replay thread, 1 playing and 2 paused.
		if (localPlaybackThread == null) {
			return 0;
		} else {
			return (localPlaybackThread != null && !localPlayPaused) ? 1 : 2;
		}
	}


	/**
	 * 停止录像回放
	 *
	 * @param did
	 */
	public int playbackClose(final String did, int channel) {
		if (!sessions.containsKey(did)) {
			Log.e(TAG, "playbackClose: 设备还没有登录" + did);
			return -1;
		}
		final DeviceSession session = sessions.get(did);
		if (session.hHistory == -1) {
			Log.e(TAG, "playbackStart: 设备还没有开启历史流" + did);
			return -2;
		}
		final int hPlayBackhStream = session.hHistory;
		// Unlike the other commands this destroys the stream synchronously on the caller's thread.
		// The handle mapping and decoder slot are removed first, so no more frames reach a decoder
		// while the stream is torn down.
		hStreamKeys.remove(hPlayBackhStream);
		removeStreamLocation(session.did, String.valueOf(channel));
		int ret = Protocol_APIs.videoNetClientHistoryStreamDestroy(session.hHistory);
		//0:正常关闭
		if (ret == 0) {
			// A clean close resets the playback flags and sets playControlled so leftover playback
			// audio is not played; the method returns 0 either way and the result goes through
			// retPlaybackClose.
			session.hHistory = -1;
			playbackFlag = false;
			seekPending = false;
			playControlled = true;
			DevicesManage.getInstance().mSettingListenerByProtocol.retPlaybackClose(did, "ok");
		} else {
			DevicesManage.getInstance().mSettingListenerByProtocol.retPlaybackClose(did, "failed");
		}
		return 0;
	}


	public int isDeviceOnline(String did) {
		if (!sessions.containsKey(did)) {
			// Without a session the IP and port are taken from did: the IP from index 6 up to the
			// last colon and the port after it, so a did ending ':80' checks port 80. A logged-in
			// device uses its stored IP and command port.
			int indexOf = did.lastIndexOf(":");
			String ipAddress = did.substring(6, indexOf);
			String port = did.substring(indexOf + 1);
			return Protocol_APIs.videoNetClientDeviceIsOnline(ipAddress.getBytes(), Integer.parseInt(port), 10000);
		}
		final DeviceSession session = sessions.get(did);
		return Protocol_APIs.videoNetClientDeviceIsOnline(session.ip, session.cmdPort, 10000);

	}

	public synchronized void disconnectDevice(final String did) {
		if (!sessions.containsKey(did)) {
			Log.e(TAG, "disconnectDev: 设备还没有登录" + did);
			return;
		}
		final DeviceSession session = sessions.get(did);
		DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// The session is removed only when logout returns 0; its live, talk and history
				// streams are not closed here.
				int ret = Protocol_APIs.videoNetClientUserLogout(session.hUser);
				//成功 移除session
				if (ret == 0) {
					sessions.remove(did);
				}
			}
		});
	}

	/**
	 * 关闭视频流
	 *
	 * @param did
	 * @param channel
	 */
	public void closeVideoStream(final String did, final String channel) {
		if (!sessions.containsKey(did)) {
			Log.e(TAG, "closeVideoStream: 设备还没有登录" + did);
			return;
		}
		final DeviceSession session = sessions.get(did);
		final String streamKey = did + "_" + channel;
		// Returns quietly when the key has no stored handle. The handle mapping and decoder slot
		// are dropped right away so the picture stops, while the native disconnect runs on the
		// pool; the handle leaves hStreams only if that disconnect returns 0.
		if (!session.hStreams.containsKey(streamKey)) {
			Log.e(TAG, "closeVideoStream: 设备还没有连接成功 " + streamKey);
			return;
		}
		final int handle = session.hStreams.get(streamKey);
		hStreamKeys.remove(handle);
		removeStreamLocation(session.did, channel);
		DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				LogUtils.logError("test_stream", "closeVideoStream: start:" + handle);
				int ret = Protocol_APIs.videoNetClientRealStreamDisconnect(handle);
				LogUtils.logError("test_stream", "closeVideoStream: ret=" + ret + " " + streamKey + " cur_hStream=" + handle);
				//窗口关闭成功
				if (ret == 0) {
					session.hStreams.remove(streamKey);
					DevicesManage.getInstance().mSettingListenerByProtocol.retCloseStream(did, channel, "ok");
				} else {
					DevicesManage.getInstance().mSettingListenerByProtocol.retCloseStream(did, channel, "failed");

				}
			}
		});
		// The cached media type is removed at once, before the disconnect has finished and
		// whatever its result.
		session.eMediaType.remove(channel);

	}

	public void setCodeRateSumSize(int hStream, int bytesLength) {
		// Adds a byte count to the counter of the stream the handle belongs to; handles without a
		// key or without a counter are ignored.
		String key = hStreamKeys.get(hStream);
		if (!TextUtils.isEmpty(key) && codeRates.get(key) != null) {
			codeRates.get(key).setSumSize(bytesLength);
		}
	}


	public int getCodeRate(String key, int index) {
		key = key + "_" + index;
		// Returns what the counter's getAndSetRate gives for 'key_index', or 0 when that stream
		// has no counter.
		return codeRates.get(key) != null ? codeRates.get(key).getAndSetRate() : 0;
	}

	/**
	 * Entry point for video from the native callback. A frame is dropped when its isPlayback
	 * argument differs from playbackFlag, when its handle is unknown, when its key has no decoder
	 * slot, or when cmd is neither 0 nor 4.
	 */
	public void onVideoFrame(byte[] pData, int nLength, int nFrameType, int nFrameNo,
							 int nChannel, int nSec, int nUsec, int hStream, int cmd, boolean isPlayback) {
		//视频回放状态改变后,就不给界面渲染数据了
		if (playbackFlag != isPlayback) {
			Log.e(TAG, "m_isPlaybackFlag != playbackFlag");
			return;
		}
		String key;
		key = hStreamKeys.get(hStream);
		if (key == null) {
			Log.e(TAG, "readStream m_hUserMap.get(hStream) = null hStream =" + hStream);
			return;
		}
		//设备通道 没有通道 没有解码器
		if (!streamLocations.containsKey(key)) {
			Log.e(TAG, "readStream m_locationList.containsKey(key) = null key =" + key);
			return;
		}
		// nLength includes the 28-byte header, so a 1028-byte callback is queued with a media
		// length of 1000.
		int length = nLength - 28;
		RealMediaHeader header;
		//cmd 0:h264(78) 4:h265(80)
		if (cmd == 0) {
			header = new RealMediaHeader(nFrameType, nFrameNo, nChannel, 78, nSec, nUsec, length);
		} else if (cmd == 4) {
			header = new RealMediaHeader(nFrameType, nFrameNo, nChannel, 80, nSec, nUsec, length);
		} else {
			Log.e(TAG, "readStream 无法解码的类型: " + cmd);
			return;
		}
		//通道解码线程 是否在执行
		DecodeThread decodeThread = decodeThreads.get(key);
		if (decodeThread == null) {
			// The first frame for a key starts its decoder thread; the device id is everything
			// before the last underscore of the key, and the queue size is 300 frames during
			// playback and 60 for live view.
			String deviceId = key.substring(0, key.lastIndexOf("_"));
			//解码器线程队列缓存最大值 根据类型判断(回放/实时)
			if (playbackFlag) {
				decodeThread = new DecodeThread(key, deviceId, nChannel, 300);
			} else {
				decodeThread = new DecodeThread(key, deviceId, nChannel, 60);
			}
			decodeThreads.put(key, decodeThread);
			decodeThread.start();
		}
		VideoNodeByProtocol node = new VideoNodeByProtocol(header, pData, length);
		decodeThread.frameQueue.add(node);
		// Each accepted frame holds the calling thread for 15 ms after it is queued.
		try {
			Thread.sleep(15);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static String formatLocalTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
		// The instant is shifted back by 8 × 60 × 60 × 1000 = 28,800,000 ms before it is formatted
		// as HH:mm:ss in the device's default zone; it is used only in audio-sync log lines.
		Date date = new Date(time - 8 * 60 * 60 * 1000);//有时差 减去东八区
		return sdf.format(date);
	}

	/**
	 * Hands a closed recording to the MP4 converter; completion is handled in onMp4Progress, which
	 * recognises the converter by its index.
	 */
	private void convertToMp4(String path) {
		if (TextUtils.isEmpty(path)) {
			LogUtils.logError("core_", "convertPrv2Mp4 srcPath null" + "mp4OverListener onFail");
			if (mp4Listener != null) {
				mp4Listener.onFail();
			}
			return;
		}
		// The destination keeps the path and replaces the part after the last dot, so 'rec.dat'
		// becomes 'rec.mp4'; a path without a dot throws here.
		String desPath = path.substring(0, path.lastIndexOf("."));
		desPath = desPath + ".mp4";
		final File file = new File(path);
		long fileLength = file.length();
		// Files of length 0 or exactly 19 bytes are treated as empty and reported through onFail
		// without starting a converter.
		if (!(fileLength == 0 || fileLength == 19)) {
			// createFile returns a status in [0] and a converter index in [1]; a nonzero status
			// destroys that index and reports failure, otherwise the index is tracked and its
			// source and destination paths are registered for the progress callback.
			int[] array = Mp4V2Converter.createFile(1, path, desPath, 1, 8000, 0L);
			LogUtils.logError("core_", "mp4 array:" + array[0] + "/" + array[1]);

			int currMix = array[1];
			if (array[0] != 0) {
				LogUtils.logError("core_", "mp4 createFile error:" + array[0]);
				int ret = Mp4V2Converter.destroy(currMix);
				if (mp4ConvertIndexes != null) {
					mp4ConvertIndexes.remove(currMix);
				}
				if (mp4Listener != null) {
					mp4Listener.onFail();
				}
				LogUtils.logError("core_", "mp4 createFile error destroy:" + ret);
				return;
			}
			if (mp4ConvertIndexes == null) {
				mp4ConvertIndexes = new HashSet<>();
			}
			mp4ConvertIndexes.add(currMix);
			Mp4V2Converter.getInstance().setSrcPath(currMix, path);
			Mp4V2Converter.getInstance().setDesPath(currMix, desPath);
		} else {
			LogUtils.logError("core_", "convertPrv2Mp4 mp4OverListener onFail");
			if (mp4Listener != null) {
				mp4Listener.onFail();
			}
		}
	}

	public synchronized void stopAudioTrack() {
		// Does nothing when no track is active; it shares the instance lock with initAudioTrack,
		// so the track is not released while another call is building one.
		if (!audioTrackActive) {
			return;
		}
		if (audioTrack != null) {
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
		}
		audioTrackActive = false;
	}

	public void removeSessionListener(String did, int channel, IAVListener listener) {
		DeviceSession session = sessions.get(did);
		if (session != null) {
			String key = did + "_" + channel;
			Map<String, IAVListener> avListeners = session.avListeners;
			// Same removal rule as removeGlobalListener, applied to the session's own listener
			// map; without a session nothing happens.
			if (avListeners.containsKey(key) && avListeners.containsValue(listener)) {
				avListeners.remove(key);
			}
		}
	}


	public void setLocalPlaySeek(boolean isSeek) {
		if (localPlaybackThread == null) {
			Log.e("setlocalPlaySeek", "没有开始回放");
		} else {
			// While this is true LocalPlaybackThread stops reading and keeps emptying the video
			// and audio queues; the call is ignored when no replay runs.
			localPlaySeekEnabled = isSeek;
		}
	}

	/**
	 * 添加全局监听
	 *
	 * @param key
	 * @param index
	 * @param listener
	 */
	public void addGlobalListener(String key, int index, IAVListener listener) {
		key = key + "_" + index;
		// A listener is stored when the key is free or when it is not yet registered under any
		// key, so adding an already registered listener again changes nothing, while a new
		// listener replaces the previous one for the key.
		if (!globalAvListeners.containsKey(key)) {
			globalAvListeners.put(key, listener);
		} else if (!globalAvListeners.containsValue(listener)) {
			globalAvListeners.put(key, listener);
		}
	}

	public synchronized int startTalk(final String did, final int channel) {
		if (!sessions.containsKey(did)) {
			Log.e("test_talk", "startTalk: 设备还没有登录" + did);
			return -1;
		}
		final DeviceSession session = sessions.get(did);
		DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				int[] talkInfo = new int[1];
				// The voice handle comes back in talkInfo[0]; only on success is it stored, its
				// callback registered, the stream started with control 1 and the capture thread
				// launched. The thread name carries did because SendAudioThread reads it back to
				// find the session.
				int ret = Protocol_APIs.videoNetClientVoiceStreamConnect(talkInfo, session.hUser, channel);
				if (ret == 0) {
					session.hTalk = talkInfo[0];
					Protocol_APIs.videoNetClientVoiceStreamCB(talkInfo[0]);
					Protocol_APIs.videoNetClientStreamMediaControl(talkInfo[0], 1);
					talking = true;
					sendAudioThread = new SendAudioThread();
					sendAudioThread.setName("ThreadSendAudio_" + did);
					sendAudioThread.start();
				}
			}
		});
		return 0;
	}

	/**
	 * 设置设备画质
	 *
	 * @param did
	 * @param channel
	 * @param mediaType 6 使用h264 其他使用h265
	 * @return -1 设备没有登录
	 * -2 没有开启视频流
	 * 0 成功
	 */
	public int setDeviceImageQuality(final String did, final String channel, final int mediaType) {
		if (!sessions.containsKey(did)) {
			Log.e(TAG, "setDeviceImageQuality: 设备还没有登录" + did);
			return -1;
		}
		final DeviceSession session = sessions.get(did);
		final String streamKey = did + "_" + channel;
		if (!session.hStreams.containsKey(streamKey)) {
			Log.e(TAG, "setDeviceImageQuality: 设备没有开流" + did);
			return -2;
		}
		// Returns after queueing. The task disconnects the current stream and, only if that
		// returns 0, connects again with the new type (6 gives 1, anything else 4), stores the new
		// handle and type, registers the callback and restarts the flow.
		DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				//先关闭窗口
				int ret = Protocol_APIs.videoNetClientRealStreamDisconnect(session.hStreams.get(streamKey));
				//窗口关闭成功
				if (ret == 0) {
					session.hStreams.remove(streamKey);
					int type;
					if (mediaType == 6) {
						type = 1;
					} else {
						type = 4;
					}

					//重新开启视频流
					int[] RS_param = new int[1];
					Protocol_APIs.videoNetClientRealStreamConnect(session.hUser, Integer.parseInt(channel),
							session.mediaPort, 1, type, RS_param);
					session.hStreams.put(streamKey, RS_param[0]);
					session.eMediaType.put(channel, type);
					Protocol_APIs.videoNetClientStreamMediaCB(RS_param[0]);
					Protocol_APIs.videoNetClientStreamMediaControl(RS_param[0], 1);
					DevicesManage.getInstance().mSettingListenerByProtocol.retSetDeviceQuality(did, channel, "ok");

				} else {
					DevicesManage.getInstance().mSettingListenerByProtocol.retSetDeviceQuality(did, channel, "failed");
				}
			}
		});
		return 0;
	}

	public void setLocalPlayPaused(boolean isPaused) {
		localPlayPaused = isPaused;
	}

	/**
	 * 接收协议层的音频帧并放入播放队列
	 */
	public void onAudioFrame(byte[] buffer, int bufferLen, int handle, int reserved, int frameType,
							 int frameNo, int channel, int sec, int usec, int codecId) {
		// Stream audio is queued only during history playback or after audioEnabled has been
		// turned off, and only when the frame's handle is the one in audioHStream; the header's
		// length leaves out the 28-byte prefix.
		if (!playbackFlag && audioEnabled) {
			return;
		}
		if (handle == audioHStream) {
			RealMediaHeader realMediaHeader = new RealMediaHeader(frameType, frameNo, channel, codecId, sec, usec, bufferLen - 28);
			AudioNodeByProtocol node = new AudioNodeByProtocol(realMediaHeader, buffer, bufferLen);
			audioFifo.add(node);
		} else {
			LogUtils.logWarn("audio_", "hStream != audiohStream");
		}
	}

	public synchronized int getRecordInfoByMonth(final String did, final String channelMask,
												 final String logtype, final String year, final String month) {
		if (!sessions.containsKey(did)) {
			Log.e(TAG, "getRecordinfoByMonth: 设备还没有登录" + did);
			return -1;
		}
		final DeviceSession session = sessions.get(did);
		DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				String date;
				// The query date is the two strings joined, so year 'YYYY' and month 'MM' give
				// 'YYYYMM'; the native result in res_buf[0] is passed on unchanged, and -1 is
				// reported on failure.
				date = year + month;
				int[] res_buf = new int[1];
				int ret = Protocol_APIs.videoNetClientDataExistCheck(session.hUser, date.getBytes(), res_buf);
				if (ret == 0) {
					DevicesManage.getInstance().mSettingListenerByProtocol.retGetRecordInfoByMonth(did, res_buf[0], "ok");
				} else {
					DevicesManage.getInstance().mSettingListenerByProtocol.retGetRecordInfoByMonth(did, -1, "failed");
				}
			}
		});
		return 0;
	}


	/**
	 * 查询指定自然日有录像的时间段
	 *
	 * @param did
	 * @param channelMask 通道掩码值，第一个为1的位表示查询的通道
	 * @param logtype     查询录像类型
	 * @param year
	 * @param month
	 * @param day
	 * @param listener
	 * @return
	 */
	public synchronized int getRecordInfoByDay(final String did,
											   final String channelMask, final String logtype, final String year, final String month, final String day,
											   final DevRetCallback.GetRecordInfoByDayListener listener) {
		if (!sessions.containsKey(did)) {
			Log.e(TAG, "getRecordInfoByDay: 设备还没有登录" + did);
			return -1;
		}
		final DeviceSession session = sessions.get(did);
		DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				//获取通道索引
				int channel = channelMask.indexOf("1");
				// The first '1' in the mask picks the channel, so '0010' queries channel 2 and a
				// mask with no '1' passes -1. The window covers the whole day, from 000000 to
				// 235959.
				String start_time = String.format(Locale.ENGLISH, "%04d%02d%02d000000", Integer.parseInt(year), Integer.parseInt(month),
						Integer.parseInt(day));
				String end_time = String.format(Locale.ENGLISH, "%04d%02d%02d235959", Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
				int[] conhandle = new int[1];
				int ret = Protocol_APIs.videoNetClientHistoryStreamQueryConnect(session.hUser, channel, 1, 1,
						start_time.getBytes(), end_time.getBytes(), conhandle);
				if (ret == 0) {
					ArrayList<RecordListVO> list = new ArrayList<RecordListVO>();
					//每次最多返回128条 不足128条时查询结束
					do {
						// Pages are read until one holds fewer than 128 records, so 300 records
						// arrive as 128 + 128 + 44. The query connection is closed only after the
						// listener has been called.
						ArrayList<RecordListVO> tmp = Protocol_APIs.videoNetClientHistoryStreamMultiTypeQueryNext(conhandle[0]);
						list.addAll(tmp);
						if (tmp.size() < 128) {
							break;
						}
					} while (true);

					DevicesManage.getInstance().mSettingListenerByProtocol.retGetRecordinfoByDay(did, list, "ok", listener);
					Protocol_APIs.videoNetClientHistoryStreamQueryDisconnect(conhandle[0]);
				} else {
					DevicesManage.getInstance().mSettingListenerByProtocol.retGetRecordinfoByDay(did, null, "failed", listener);
				}
			}
		});
		return 0;
	}

	/**
	 * 开始回放
	 *
	 * @param did
	 * @param channel   回放通道
	 * @param cameraPwd 设备密码
	 */
	public int playbackStart(final String did, final String channel, final String cameraPwd,
							 final String startTime, final String endTime, final int ichannel, final int streamtype) {
		if (!sessions.containsKey(did)) {
			Log.e(TAG, "playbackStart: 设备还没有登录" + did);
			return -1;
		}
		final DeviceSession session = sessions.get(did);
		// Playback uses the key did_ichannel and reserves its decoder slot up front; the channel
		// string is only logged.
		final String key2 = did + "_" + ichannel;
		addStreamLocation(session.did, String.valueOf(ichannel));
		// Playback audio stays muted from here until setPlayControl is called with false.
		playControlled = true;
		DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				int startYear = Integer.parseInt(startTime.substring(0, 4));
				int startMonth = Integer.parseInt(startTime.substring(4, 6));
				int startDay = Integer.parseInt(startTime.substring(6, 8));
				int startHour = Integer.parseInt(startTime.substring(9, 11));
				int startMinute = Integer.parseInt(startTime.substring(12, 14));
				int startSecond = Integer.parseInt(startTime.substring(15));

				int endYear = Integer.parseInt(endTime.substring(0, 4));
				int endMonth = Integer.parseInt(endTime.substring(4, 6));
				int endDay = Integer.parseInt(endTime.substring(6, 8));
				int endHour = Integer.parseInt(endTime.substring(9, 11));
				int endMinute = Integer.parseInt(endTime.substring(12, 14));
				int endSecond = Integer.parseInt(endTime.substring(15));

				int[] conhandle = new int[1];
				// The stream is created from midnight of the start day to the exact end time; a
				// start later than midnight is reached afterwards with playbackSeek. Both times
				// use the positional layout read in playbackSeek.
				int ret = Protocol_APIs.videoNetClientHistoryStreamMultiTypeCreate(conhandle, session.hUser, ichannel,
						startYear, startMonth, startDay, 0, 0, 0,
						endYear, endMonth, endDay, endHour, endMinute, endSecond, streamtype);
				LogUtils.logError(TAG, "playbackStart: startTime= " + startTime + " endTime= " + endTime
						+ " startYear= " + startYear + " startMonth= " + startMonth + " startDay= " + startDay
						+ " startHour= " + startHour + " startMinute= " + startMinute + " startSecond= " + startSecond
						+ " ichannel=" + ichannel + " channel=" + channel + " ret:" + ret);
				//正常链接
				if (ret == 0) {
					// The history handle doubles as the audio handle, so playback audio passes
					// onAudioFrame's handle check.
					session.hHistory = conhandle[0];
					audioHStream = session.hHistory;
					// After the callback registers, playbackFlag is raised and the handle is
					// mapped in hStreamKeys, the two checks onVideoFrame applies to playback
					// frames; the mapping also lets playbackClose drop it.
					int result = Protocol_APIs.videoNetClientHistoryStreamCB(conhandle[0]);
					if (result == 0) {
						playbackFlag = true;
						Protocol_APIs.videoNetClientStreamMediaControl(conhandle[0], 1);
						//为了删除流
						hStreamKeys.put(conhandle[0], key2);
						DevicesManage.getInstance().mSettingListenerByProtocol.retPlaybackStart(did, "ok");
						//初始时间不是0 0 0
						if (!(startHour == 0 && startMinute == 0 && startSecond == 0)) {
							// The seek is queued as a separate pool task; on success it sets
							// seekPending, which makes the decoder drop what was buffered from
							// midnight.
							playbackSeek(did, startTime);
						}

					} else {
						DevicesManage.getInstance().mSettingListenerByProtocol.retPlaybackStart(did, "failed");
					}
				} else {
					DevicesManage.getInstance().mSettingListenerByProtocol.retPlaybackStart(did, "failed");
				}
			}
		});
		return 0;
	}

	/**
	 * 设置音频播放状态 避免点击关闭回放又能听到声音
	 * 根据回放控制进行音频处理
	 *
	 * @param key
	 * @param streamMediaSeekTime
	 * @param isRun               true 不允许播放 false 允许播放
	 */
	public void setPlayControl(String key, String streamMediaSeekTime, boolean isRun) {
		LogUtils.logError("audio_", "setPlayControl: isPlayControl" + isRun);
		// true detaches audio and empties the queue so nothing stale plays after a close; false
		// reattaches audio to the session's history handle when a session exists.
		playControlled = isRun;
		//停止状态
		if (isRun) {
			audioHStream = -1;
			LogUtils.logError("audio_", "setPlayControl m_fifoAudio.removeAll():");
			audioFifo.clear();
		} else {
			if (sessions.containsKey(key)) {
				DeviceSession session = sessions.get(key);
				audioHStream = session.hHistory;
				LogUtils.logError("audio_", "setPlayControl: audiohStream" + audioHStream);
			}
		}
	}

	//启动录像功能
	public void startChannelRecording(String deviceId, String channelMask, String[] bmpPathArr) {
		// Writers are created for each '1' in the mask using the path at the same index, so mask
		// '0110' opens writers for channels 1 and 2 from bmpPathArr[1] and bmpPathArr[2];
		// bmpPathArr needs an entry for every marked index.
		recordingEnabled = true;
		recordDeviceId = deviceId;
		recordChannelMask = channelMask;
		if (channelRecorders == null) {
			channelRecorders = new HashMap<>();
		}
		for (int i = 0; i < channelMask.length(); i++) {
			if (channelMask.charAt(i) == '1') {
				RecordingWriter recordingWriter = new RecordingWriter(bmpPathArr[i]);
				channelRecorders.put(i, recordingWriter);
			}
		}
	}

	//mp4转换进度 100时销毁转换器并删除源文件
	public void onMp4Progress(final int index, double progress, final String srcPath, final String dstPath) {
		LogUtils.logDebug("onProgress_", "index:" + index + " progress:" + progress);
		// Progress for converters this class did not start is ignored. At exactly 100, with both
		// paths known, the converter is destroyed on the pool, and the source file is deleted and
		// onSuccess called only if the MP4 file exists.
		if (mp4ConvertIndexes == null || !mp4ConvertIndexes.contains(index)) {
			return;
		}
		if (mp4Listener != null) {
			mp4Listener.onProgress((int) progress);
		}
		if (progress == 100 && srcPath != null && dstPath != null) {
			DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					int ret = Mp4V2Converter.destroy(index);
					mp4ConvertIndexes.remove(index);
					LogUtils.logError("onProgress_", "destroy:" + ret);
					final File desFile = new File(dstPath);
					if (desFile.exists()) {
						final File srcFile = new File(srcPath);
						if (srcFile.exists()) {
							srcFile.delete();
						}
						LogUtils.logDebug("core", "prv_delete" + srcPath);
						//转换成功回调 传入mp4文件路径
						if (mp4Listener != null) {
							mp4Listener.onSuccess(dstPath);
						}
					}
				}
			});
		}
	}

	/**
	 * 初始化AudioTrack参数
	 *
	 * @param samplingRate 采样率
	 * @param channelCount 通道数  1 双通道 其他为单通道
	 * @param dataBitWidth 数据位宽 1为16位 其他为8位
	 * @return true 创建成功 false 创建失败
	 */
	public synchronized boolean initAudioTrack(int samplingRate, int channelCount, int dataBitWidth) {
		if (audioTrackActive) {
			return false;
		}
		int nAudioChannel = (channelCount == 1) ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO;
		int nBitWidth = (dataBitWidth == 1) ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;

		// An error code from getMinBufferSize means the format is not supported, so no track is
		// built.
		int nMinBufSize = AudioTrack.getMinBufferSize(samplingRate, nAudioChannel, nBitWidth);
		//判断最小缓存大小是否异常
		if (nMinBufSize == AudioTrack.ERROR_BAD_VALUE
				|| nMinBufSize == AudioTrack.ERROR) {
			return false;
		}
		try {
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samplingRate, nAudioChannel, nBitWidth, nMinBufSize, AudioTrack.MODE_STREAM);
		} catch (IllegalArgumentException illegalArgumentException) {
			illegalArgumentException.printStackTrace();
			return false;
		}
		// The track starts playing at once, so written PCM is heard immediately; PlayAudioThread
		// asks for 8000 Hz, mono (channelCount 0) and 16-bit (dataBitWidth 1).
		audioTrack.play();
		audioTrackActive = true;
		return true;

	}

	public void addSessionListener(String did, int channel, IAVListener listener) {
		// Ignored for devices without a session; the replacement rule matches addGlobalListener,
		// and these are the listeners DecodeThread dispatches to.
		DeviceSession session = sessions.get(did);
		if (session != null) {
			String key = did + "_" + channel;
			Map<String, IAVListener> avListeners = session.avListeners;
			if (!avListeners.containsKey(key)) {
				avListeners.put(key, listener);
			} else if (!avListeners.containsValue(listener)) {
				avListeners.put(key, listener);
			}
		}
	}

	private synchronized void addStreamLocation(String did, String channel) {
		final String key = did + "_" + channel;
		if (!streamLocations.containsKey(key)) {
			// Searches the 16 slots round-robin from the stored counter, takes the first one no
			// key holds and moves the counter past it. With the counter at 14 and slots 14 and 15
			// taken, i runs 14, 15, 16, slot 16 % 16 = 0 is assigned and the counter becomes 1. A
			// key that already has a slot keeps it; when all 16 are taken the key gets none and
			// its frames are dropped.
			int maxCounter = locationCounter.get("location") + 16;
			for (int i = locationCounter.get("location"); i < maxCounter; i++) {
				int location = i % 16;
				if (!streamLocations.containsValue(location)) {
					streamLocations.put(key, location);
					locationCounter.put("location", location + 1);
					break;
				}
			}
		}
	}

	/**
	 * 开始录像
	 *
	 * @param key
	 * @param channel
	 */
	@Deprecated
	public void startRecord(String key, int channel, String path) {
		// Older recording path: it points the native recorder at the live handle when no history
		// stream is open, otherwise at the history handle; the stream key must already be mapped
		// in hStreamKeys.
		if (!sessions.containsKey(key)) {
			Log.e(TAG, "startRecord: 设备还没有登录" + key);
			return;
		}
		DeviceSession session = sessions.get(key);
		String key2 = key + "_" + channel;
		if (!hStreamKeys.containsValue(key2)) {
			Log.e(TAG, "startRecord: 设备没有开流" + key);
			return;
		}
		if (session.hHistory == -1) {
			Protocol_APIs.getInstance().recordhStream = session.hStreams.get(key2);
			Protocol_APIs.getInstance().recordFileName = path;
			Protocol_APIs.getInstance().isRecording = true;
		} else {
			Protocol_APIs.getInstance().recordhStream = session.hHistory;
			Protocol_APIs.getInstance().recordFileName = path;
			Protocol_APIs.getInstance().isRecording = true;

		}
	}

	public void setIFrameOnly(boolean iFrameOnly) {
		this.iFrameOnly = iFrameOnly;
		// Turning the mode off clears pending local audio so none of it is played afterwards.
		if (!iFrameOnly) {
			localPcmFifo.clear();
		}
	}

	public void setLocalPlaySeekTime(int localPlaySeekTime) {
		// Ignored when no replay runs; otherwise the replay thread rescans the file for this
		// second on its next pass.
		if (localPlaybackThread == null) {
			Log.e("test_position", "没有开始回放");
		} else {
			this.localPlaySeekTime = localPlaySeekTime;
		}

	}

	/**
	 * 对讲时的音频数据加入播放队列
	 *
	 * @param pData
	 * @param pSize
	 * @param chn
	 */
	public void onLocalAudioFrame(byte[] pData, int pSize, int chn) {

		// Talk audio is queued only while no stream audio is attached and speaking is enabled; its
		// header is default-constructed.
		if (-1 == audioHStream && speakEnabled) {
			RealMediaHeader head = new RealMediaHeader();
			AudioNodeByProtocol node = new AudioNodeByProtocol(head, pData, pSize);
			audioFifo.add(node);
		}
	}

	public void setMp4Listener(OnMp4ConvertOver listener) {
		mp4Listener = listener;
	}


	/**
	 * Ports read from the device's '/Network/Port' reply by parsePortInfo.
	 */
	public class PortInfo implements Serializable {
		public int cmdPort;
		public int mediaPort;
	}

	/**
	 * Per-device login state. Handles start at -1, meaning not open; hTalk is set back to -1 when
	 * talk stops and hHistory when playback closes, and the playback pause, seek and close
	 * commands refuse to act while hHistory is -1.
	 */
	public class DeviceSession implements Serializable {
		public String did;
		/**
		 * 密码
		 */
		public String password;
		/**
		 * 用户名
		 */
		public String userName;
		public byte[] ip;
		public int cmdPort;
		public int mediaPort;
		public int hUser = -1;
		/**
		 * 设备的画质维护
		 * key: channel----value: mediaType
		 */
		public HashMap<String, Integer> eMediaType;
		public int hHistory = -1;
		public int hTalk = -1;
		public DeviceInfoVO deviceInfoVO;
		/**
		 * key: did_channel
		 * value: hStream
		 */
		public ConcurrentHashMap<String, Integer> hStreams = new ConcurrentHashMap<>();
		public ConcurrentHashMap<String, IAVListener> avListeners = new ConcurrentHashMap<>();

		public DeviceSession() {
			eMediaType = new HashMap<>();
		}

	}

	/**
	 * Replays a recorded file: reads records in order, hands video frames to a LocalDecodeThread
	 * and, when iFrameOnly is on, audio payloads to localPcmFifo, reacting between records to the
	 * stop, seek and seek-time flags set from outside.
	 */
	class LocalPlaybackThread extends Thread {
		private String deviceKey;
		private String filePath;
		private FileInputStream localFileStream;
		private byte[] headerBuf = new byte[28];
		private byte[] frameBuf = new byte[ConstantsCore.lMaxVideoBuff];
		private LocalDecodeThread decodeThread;
		private AudioTrackThread audioThread;
		/**
		 * Byte offset of the next record, starting right after the 19-byte prefix; compared with
		 * the file size to detect the end.
		 */
		private long fileOffset;

		public LocalPlaybackThread(String key, String path) {
			this.deviceKey = key;
			this.filePath = path;
		}

		/**
		 * 销毁资源
		 */
		public void releaseResources() {
			// Asks both worker threads to stop and clears localPlaybackThread, which is what lets
			// startLocalPlayback start another replay.
			if (decodeThread != null) {
				decodeThread.stopRunning();
			}
			if (audioThread != null) {
				audioThread.stopRequest();
			}
			decodeThread = null;
			localPlaybackThread = null;
			audioThread = null;
		}

		@Override
		public void run() {
			FileChannel fc = null;
			try {
				localFileStream = new FileInputStream(filePath);
				localFileStream.skip(19);
				fileOffset = 19;
				fc = localFileStream.getChannel();
				long fileSize = fc.size();
				// Only channel 0 of the file is decoded, under key 'did_0', with a queue capacity
				// of 20; the reader below waits while more than 10 frames are queued.
				String key2 = deviceKey + "_0";
				//固定解码第一个通道
				decodeThread = new LocalDecodeThread(key2, deviceKey, 0, 20);
				decodeThread.start();
				audioThread = new AudioTrackThread();
				audioThread.start();
				while (fileOffset < fileSize) {
					// Checked once per record: the flag is reset, the file closed and the workers
					// stopped before returning.
					if (localPlayStopRequested) {
						localPlayStopRequested = false;
						fc.close();
						if (localFileStream != null) {
							localFileStream.close();
						}
						releaseResources();
						return;
					}
					// While a seek is in progress the reader stalls and keeps both queues empty,
					// polling every 20 ms.
					while (localPlaySeekEnabled) {
						if (decodeThread.frameQueue.size() > 0) {
							decodeThread.frameQueue.clear();
							localPcmFifo.clear();
						}
						Thread.sleep(20);
					}
					if (localPlaySeekTime != -1) {

						// Rewinds by fileOffset − 19 bytes to the first record and scans forward
						// until a header's tv_sec equals the target second.
						localFileStream.skip(-fileOffset + 19);
						fileOffset = 19;
						while (fileOffset < fileSize) {
							localFileStream.read(headerBuf);
							RealMediaHeader header = Protocol_APIs.getLocalPlayHead(headerBuf);
							// The matching record is queued like a normal one, the target is
							// cleared and the decoder's lastTs is reset so its pacing restarts
							// instead of waiting out the time jump.
							if (header.tv_sec == localPlaySeekTime) {
								localFileStream.read(frameBuf, 0, header.media_length);
								fileOffset = fileOffset + headerBuf.length + header.media_length;
								if (iFrameOnly) {
									switch (header.frametype) {
										case 8:
											localPcmFifo.add(frameBuf, header.media_length);
											break;
										case 1:
										case 2:
											decodeThread.frameQueue.add(new VideoNodeByLocalPlayBack(header, frameBuf, header.media_length));
											break;
									}
								} else {
									if (header.frametype == 1
											|| header.frametype == 2) {
										decodeThread.frameQueue.add(new VideoNodeByLocalPlayBack(header, frameBuf, header.media_length));
									}
								}
								localPlaySeekTime = -1;
								decodeThread.lastTs = 0;
								break;
							} else {
								localFileStream.skip(header.media_length);
								fileOffset = fileOffset + headerBuf.length + header.media_length;

							}
						}
						// A target second found in no record ends the whole replay.
						if (localPlaySeekTime != -1) {
							localPlaySeekTime = -1;
							Log.e("test_position", "没有找到定位时间");
							releaseResources();
							return;
						}
					}
					// Back-pressure: reading pauses while more than 10 frames wait for the
					// decoder.
					while (decodeThread.frameQueue.size() > 10) {
						Thread.sleep(20);
					}
					//自定义头
					localFileStream.read(headerBuf);
					RealMediaHeader header = Protocol_APIs.getLocalPlayHead(headerBuf);
					localFileStream.read(frameBuf, 0, header.media_length);
					fileOffset = fileOffset + headerBuf.length + header.media_length;
					// Frame types 1 and 2 are video; type 8 goes to the audio queue only when
					// iFrameOnly is on, and other types are read past.
					if (iFrameOnly) {
						switch (header.frametype) {
							case 8:
								localPcmFifo.add(frameBuf, header.media_length);
								break;
							case 1:
							case 2:
								decodeThread.frameQueue.add(new VideoNodeByLocalPlayBack(header, frameBuf, header.media_length));
								break;
						}
					} else {
						if (header.frametype == 1 ||
								header.frametype == 2) {
							decodeThread.frameQueue.add(new VideoNodeByLocalPlayBack(header, frameBuf, header.media_length));
						}
					}
				}
				fc.close();
				localFileStream.close();
				// After the last record the thread waits for the decoder to drain, still honouring
				// a stop request, before stopping the workers.
				while (decodeThread.frameQueue.size() > 0) {
					if (localPlayStopRequested) {
						localPlayStopRequested = false;
						releaseResources();
						return;
					}
					Thread.sleep(20);
				}
			} catch (Exception e) {
				// On any error the file is closed, and the workers are stopped by the call after
				// the catch.
				if (fc != null) {
					try {
						fc.close();
					} catch (IOException ioException) {
						e.printStackTrace();
					}
				}
				if (localFileStream != null) {
					try {
						localFileStream.close();
					} catch (IOException ioException) {
						ioException.printStackTrace();
					}
				}
				e.printStackTrace();
			}
			releaseResources();
		}
	}

	/**
	 * Decoder for local replay: same prefill, codec and pacing logic as DecodeThread, but always
	 * on decoder channel 0 and FFmpeg key '0', without recording or bit-rate statistics, and
	 * delivering through globalAvListeners. When its loop ends it releases the H.265 decoder and
	 * queue and reports retLocalPlaybackFinish.
	 */
	class LocalDecodeThread extends Thread {
		boolean running = false;
		private LocalVideoQueue frameQueue;
		private String key;
		private String deviceId;
		private int channel;
		private int localChannel;
		private String decodeKey;
		private String sessionKey;
		private long startMs;
		private long decodedAtMs;
		private int sleepTarget;
		private int sleepCarry;
		private int sleepAdjust;
		/**
		 * Timestamp of the previous decoded frame in ms; 0 makes pacing start fresh, and
		 * LocalPlaybackThread resets it after a seek.
		 */
		public long lastTs;
		private int lastFrameNo;
		private int frameFlag;
		private int extraInfo;
		private int reserved;
		private int tvSec;
		private int tvMsec;
		private long frameTimeMs;
		private int frameType;
		private int bufferSize;
		private int ffmpegResult;
		private int mediaLength;
		private Integer spsWidth;
		private Integer spsHeight;
		private Integer spsFlag;
		private int[] spsInfo;
		private int[] spsSizes;
		private VideoNodeByLocalPlayBack lastNode;
		private int extraFlag;
		private Set<Map.Entry<String, IAVListener>> entries;
		private String entryKey;
		private IAVListener entryListener;
		private int decodeFailCount;
		private int width;
		private int height;
		private boolean prefilling;
		private boolean awaitingIFrame;
		private int[] sizeOut;
		private byte[] yuvBuffer;
		private boolean needKeyFrame;

		public LocalDecodeThread(String key, String deviceId, int channel, int capacity) {
			this.width = 0;
			this.height = 0;
			this.prefilling = true;
			this.awaitingIFrame = true;
			this.sizeOut = new int[4];
			this.yuvBuffer = new byte[0];
			this.needKeyFrame = false;
			this.startMs = 0;
			this.decodedAtMs = 0;
			this.sleepTarget = 0;
			this.sleepCarry = 0;
			this.sleepAdjust = 0;
			this.lastTs = 0;
			this.lastFrameNo = 0;
			this.spsSizes = new int[2];
			this.frameFlag = 0;
			this.extraInfo = 0;
			this.frameTimeMs = 0;
			this.ffmpegResult = -1;
			this.spsWidth = 0;
			this.spsHeight = 0;
			this.spsFlag = 0;
			this.spsInfo = new int[3];
			this.decodeFailCount = 0;
			this.frameQueue = new LocalVideoQueue(capacity);
			this.key = new String(key);
			this.deviceId = new String(deviceId);
			this.channel = channel;
			this.localChannel = 0;
			this.decodeKey = String.valueOf(0);
			// Listeners registered under the device's '_10000' key also receive frames from this
			// decoder.
			this.sessionKey = deviceId + "_10000";
			this.startRunning();
		}

		public void stopRunning() {
			this.running = false;
		}

		public void startRunning() {
			this.running = true;
		}

		public void releaseQueue() {
			this.frameQueue.clear();
			this.frameQueue = null;
			this.yuvBuffer = null;
		}


		@Override
		public void run() {
			this.startMs = System.currentTimeMillis();
			while (this.running) {
				try {
					if (frameQueue.isEmpty()) {
						Thread.sleep(20);
						continue;
					} else {
						if (localPlayPaused) {
							Thread.sleep(20);
							continue;
						}
					}
					// Until the first frame of type 1 arrives every popped frame is discarded;
					// after decoding it the thread waits for 5 queued frames before decoding
					// steadily.
					if (prefilling) {
						if (awaitingIFrame) {
							VideoNodeByLocalPlayBack node = frameQueue.pop();
							if (node.m_header.frametype == 1) {
								decodeFrame(node.m_header, node.pAVData, node.nAVDataSize);
								awaitingIFrame = false;
							}
							continue;
						} else {
							if (frameQueue.size() < 5) {
								Thread.sleep(20);
								continue;
							} else {
								prefilling = false;
							}
						}
					}
					// pop may yield null; the loop then just polls again.
					lastNode = frameQueue.pop();
					if (lastNode == null) {
						continue;
					}
					decodeFrame(lastNode.m_header, lastNode.pAVData, lastNode.nAVDataSize);
				} catch (Exception ex) {
					Log.e(TAG, ex.getMessage(), ex);
				}
			}
			// Runs after stopRunning: frees decoder channel 0 and the queue, then tells the
			// listener the replay finished.
			releaseH265Decoder();
			releaseQueue();
			DevicesManage.getInstance().mSettingListener.retLocalPlaybackFinish();
		}

		private void releaseH265Decoder() {
			// The decoder is deleted only if one was created, and its marker is reset only when
			// deletion returns 0.
			if (ConstantsCore.m_nInitH265DecoderMore[localChannel] != -1) {
				if (HWH265_APIs.delete(localChannel) == 0) {
					ConstantsCore.m_nInitH265DecoderMore[localChannel] = -1;
					Log.e(TAG, "销毁H265解码器：" + key + "  " + localChannel);
				}
			}
		}

		private void decodeFrame(RealMediaHeader h, byte[] frame, int frameLength) throws Exception {
			reserved = h.getResevered()[0];
			tvSec = h.getTv_sec();
			tvMsec = h.getTv_msec();
			// tv_msec is divided by 1000 and added to tv_sec in ms, so tv_sec 10 with tv_msec
			// 40000 gives 10040.
			frameTimeMs = tvMsec / 1000L + tvSec * 1000L;
			frameType = h.frametype;
			// Codec 80 frames go to the H.265 API and codec 78 frames to FFmpeg; other codecs are
			// ignored.
			if (h.codec_id == 80) {
				//h265 解码器未创建时只接受I帧
				if (ConstantsCore.m_nInitH265DecoderMore[localChannel] == -1 && frameType != 1) {
					Log.e(TAG, "clear not I frame data key=" + key + ",framteType=" + frameType);
					return;
				}
				// After a failed decode needKeyFrame makes every frame wait for the next type 1
				// frame.
				if (!needKeyFrame || frameType == 1) {
					needKeyFrame = false;
					if (frameType == 1) {
						HWH265_GetWidth_APIs.getSpsInfoFromFrame(frame, frameLength, spsInfo, 80);
						spsWidth = spsInfo[0];
						spsHeight = spsInfo[1];
						spsFlag = spsInfo[2];
						Arrays.fill(spsSizes, 0);
						HWH265_GetWidth_APIs.h265ParseSequenceParameterSet(frame, spsHeight, spsSizes, spsWidth);
						//第一次 开启h265解码
						if (ConstantsCore.m_nInitH265DecoderMore[localChannel] == -1) {
							ConstantsCore.m_nInitH265DecoderMore[localChannel] = HWH265_APIs.createWithChannel(localChannel, spsSizes[0], spsSizes[1]);
							width = spsSizes[0];
							height = spsSizes[1];
						} else {
							if (spsSizes[0] != width || spsSizes[1] != height) {
								//分辨率变化 重建解码器
								HWH265_APIs.delete(localChannel);
								ConstantsCore.m_nInitH265DecoderMore[localChannel] = -1;
								ConstantsCore.m_nInitH265DecoderMore[localChannel] = HWH265_APIs.createWithChannel(localChannel, spsSizes[0], spsSizes[1]);
								width = spsSizes[0];
								height = spsSizes[1];
							}
						}
						if (lastTs == 0) {
							startMs = System.currentTimeMillis();
						}
					}
					// The loop body runs once for the whole payload, because the update sets
					// remain to 0.
					for (int remain = h.getMedia_length(); remain > 0; remain = 0) {
						try {
							if (width <= 0 || height <= 0) {
								return;
							}
							// The output buffer holds width × height × 3 / 2 bytes, so 1920 × 1080
							// needs 3,110,400, and it is reallocated only when that size changes.
							bufferSize = width * height * 3 / 2;
							if (yuvBuffer.length != bufferSize) {
								yuvBuffer = new byte[bufferSize];
							}

							int retH265 = HWH265_APIs.decodeAU(localChannel, frame, remain, yuvBuffer, bufferSize, sizeOut);
							// A result of 0 or less marks the stream as needing a key frame and
							// drops this frame.
							if (retH265 <= 0) {
								Log.e(TAG, "no decode data");
								needKeyFrame = true;
								return;
							}
							if (sizeOut[0] > 0) {
								if (width != sizeOut[0] || height != sizeOut[1]) {
									Log.e(TAG, "bmp width and height,change=" + sizeOut[2]);
									width = sizeOut[0];
									height = sizeOut[1];
								}
							}
							decodedAtMs = System.currentTimeMillis();
							if (lastTs != 0) {
								sleepAdjust = (int) (frameTimeMs - lastTs);
								if (sleepAdjust <= 0) {
									sleepAdjust = 40;
								}
							}
							// Pacing: the target gap is the timestamp difference to the previous
							// frame, forced to 40 ms when not positive, on the first frame or
							// above 1000 ms, and to 0 after a frame-number gap.
							if (lastTs == 0 || sleepAdjust > 1000) {
								sleepAdjust = 40;
							}
							if (h.getFrameno() != lastFrameNo + 1) {
								sleepAdjust = 0;
								sleepCarry = 0;
							}
							lastFrameNo = h.getFrameno();
							lastTs = frameTimeMs;
							// Time spent since the last pass, minus the sleep taken then, counts
							// as already used; values above 1000 ms are treated as 40.
							extraFlag = (int) (decodedAtMs - startMs - sleepTarget);
							if (extraFlag > 1000) {
								extraFlag = 40;
							}
							Log.e("H265 m_nSleepTime", " " + sleepAdjust + " nTimeUsed:" + extraFlag
									+ " m_nRemainTime:" + sleepCarry + " key:" + key + "   m_width:" + width
									+ " m_height:" + height + "  size:" + frameQueue.size());
							startMs = System.currentTimeMillis();
							// Sleeps only the part of the gap not already used; an overrun is
							// carried into the next frame and dropped once it exceeds 1000 ms.
							if (sleepAdjust > (extraFlag + sleepCarry)) {
								sleepTarget = sleepAdjust - extraFlag - sleepCarry;
								Log.e("m_nReSleepTime", " " + sleepTarget + " key:" + key);
								Thread.sleep(sleepTarget);
								sleepCarry = 0;
							} else {
								sleepCarry = extraFlag + sleepCarry - sleepAdjust;
								sleepTarget = 0;
								if (sleepCarry > 1000) {
									sleepCarry = 0;
								}
							}
							dispatchFrame(deviceId, channel, frame, remain, frameType, width, height,
									frameFlag, 80, tvSec, (byte) reserved, extraInfo, yuvBuffer);
						} catch (Exception ex) {
							Log.e(TAG, ex.toString(), ex);
						}
					}
				}
			} else if (h.codec_id == 78) {
				if (!needKeyFrame || frameType == 1) {
					needKeyFrame = false;
					ffmpegResult = -1;
					mediaLength = h.getMedia_length();
					if (mediaLength > 0) {
						try {
							if (frameType == 1) {
								int spsResult = HWH265_GetWidth_APIs.getSpsInfoFromFrame(frame, frameLength, spsInfo, 78);
								spsWidth = spsInfo[0];
								spsHeight = spsInfo[1];
								spsFlag = spsInfo[2];
								if (spsResult >= 0) {
									Arrays.fill(spsSizes, 0);
									HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(frame, spsHeight, spsSizes, spsWidth);
									width = spsSizes[0];
									height = spsSizes[1];
								}
								if (lastTs == 0) {
									startMs = System.currentTimeMillis();
								}
								if (width <= 0 || height <= 0) {
									width = 1920;
									height = 1080;
								}
							}
							if (width > 0 && height > 0) {
								bufferSize = width * height * 3 / 2;
								if (yuvBuffer.length != bufferSize) {
									yuvBuffer = new byte[bufferSize];
								}
								// A positive result resets the failure count, adopts the decoded
								// size, and the frame is paced and dispatched like an H.265 frame.
								ffmpegResult = FfmpegIF.DecodingNewYUVWithStringChannel(decodeKey, yuvBuffer, bufferSize, frame, mediaLength, sizeOut);
								if (ffmpegResult > 0) {
									decodeFailCount = 0;
									if (width != sizeOut[0] || height != sizeOut[1]) {
										width = sizeOut[0];
										height = sizeOut[1];
									}
									decodedAtMs = System.currentTimeMillis();
									if (lastTs != 0) {
										sleepAdjust = (int) (frameTimeMs - lastTs);
										if (sleepAdjust <= 0) {
											sleepAdjust = 40;
										}
									}
									if (lastTs == 0 || sleepAdjust > 1000) {
										sleepAdjust = 40;
									}
									if (h.getFrameno() != lastFrameNo + 1) {
										sleepAdjust = 0;
										sleepCarry = 0;
									}
									lastFrameNo = h.getFrameno();
									lastTs = frameTimeMs;
									extraFlag = (int) (decodedAtMs - startMs - sleepTarget);
									if (extraFlag > 1000) {
										extraFlag = 40;
									}
									startMs = System.currentTimeMillis();
									if (sleepAdjust > (extraFlag + sleepCarry)) {
										sleepTarget = sleepAdjust - extraFlag - sleepCarry;
										Thread.sleep(sleepTarget);
										sleepCarry = 0;
									} else {
										sleepCarry = extraFlag + sleepCarry - sleepAdjust;
										sleepTarget = 0;
										if (sleepCarry > 1000) {
											sleepCarry = 0;
										}
									}
									dispatchFrame(deviceId, channel, frame, mediaLength, frameType, width, height,
											frameFlag, 78, tvSec, (byte) reserved, extraInfo, yuvBuffer);
									return;
								}
								// A failure drops the frame and waits for the next key frame; from
								// the fifth failure in a row onward each failure reinitialises the
								// FFmpeg decoder for key '0' with fixed arguments.
								mediaLength = 0;
								needKeyFrame = true;
								//连续5次解码失败 重建解码器
								if (++decodeFailCount >= 5) {
									FfmpegIF.DecodeReleaseWithStringChannel(decodeKey);
									ConstantsCore.m_nInitH264DecoderMore[localChannel] = FfmpegIF.DecodeInitWithStringChannel(decodeKey,
											640, 360, 28);
									return;
								}
							}
						} catch (Exception e) {
							Log.e(TAG, e.toString(), e);
						}
					}
				}
			}
		}

		public void dispatchFrame(String deviceId, int channel, byte[] frame, int frameLength, int frameType,
								  int width, int height, int frameFlag, int codecId, int tvSec, byte reserved, int extraInfo, byte[] yuvBuffer) {
			try {
				entries = globalAvListeners.entrySet();
				for (Map.Entry<String, IAVListener> entry : entries) {
					entryKey = entry.getKey();
					// Entries match by substring, so any key containing this decoder's key or the
					// '_10000' key receives the raw frame, its time and the YUV image.
					if (entryKey.contains(key) || entryKey.contains(sessionKey)) {
						entryListener = entry.getValue();
						entryListener.updateMoreDataAVInfo(deviceId, channel, frame, frameLength, frameType,
								width, height, frameFlag, codecId);
						entryListener.updateMoreDataAVInfoDate(deviceId, channel, tvSec, reserved);
						entryListener.updateMoreYUVFrame(deviceId, channel, yuvBuffer, width, height,
								extraInfo, key);
					}
				}
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Decodes one 'did_channel' stream: frames queued by onVideoFrame are popped, written to an
	 * active recording, decoded with FFmpeg (codec 78) or the H.265 API (codec 80) in the key's
	 * decoder slot, paced by their timestamps and passed to the session's listeners. It also
	 * computes the bit rate and publishes each frame time for audio sync.
	 */
	class DecodeThread extends Thread {
		private static final int FRAME_FLAG = 0;
		private static final byte FRAME_RESERVED = 0;
		boolean running = false;
		private ProtocolVideoQueue frameQueue;
		/**
		 * Taken from the session's avListeners when the thread starts; dispatchFrame looks up the
		 * stream key and the '_10000' key there for every frame.
		 */
		private ConcurrentHashMap<String, IAVListener> listeners;
		private IAVListener currentListener;
		private String key;
		private String locationKey;
		private String sessionKey;
		private String deviceId;
		private int channel;
		private int locationIndex;
		private long startMs;
		private long decodedAtMs;
		private int sleepTarget;
		private int sleepCarry;
		private int sleepAdjust;
		private long lastTs;
		private int lastFrameNo;
		private long frameTimeMs;
		private int extraFlag;
		private int tvSec;
		private int tvMsec;
		private int frameType;
		private int frameLength;
		private int remain;
		private int retH265;
		private Integer spsWidth;
		private Integer spsHeight;
		private Integer spsFlag;
		private int[] spsInfo;
		private int[] spsSizes;
		private int width;
		private int height;
		private int bufferSize;
		private int decodeFailCount;
		private int ffmpegResult;
		private int[] sizeOut;
		private byte[] yuvBuffer;
		private boolean needKeyFrame;
		private int bitRate;
		private long statsStartMs;
		private long elapsedMs;
		private long totalBytes;
		private long nowMs;

		public DecodeThread(String key, String deviceId, int channel, int capacity) {
			this.width = 0;
			this.height = 0;
			this.sizeOut = new int[4];
			this.yuvBuffer = new byte[0];
			this.needKeyFrame = false;
			this.startMs = 0;
			this.decodedAtMs = 0;
			this.sleepTarget = 0;
			this.sleepCarry = 0;
			this.sleepAdjust = 0;
			this.lastTs = 0;
			this.lastFrameNo = 0;
			this.spsSizes = new int[2];
			this.frameTimeMs = 0;
			this.ffmpegResult = -1;
			this.spsWidth = 0;
			this.spsHeight = 0;
			this.spsFlag = 0;
			this.spsInfo = new int[3];
			this.bitRate = 0;
			this.decodeFailCount = 0;
			this.frameQueue = new ProtocolVideoQueue(capacity);
			this.key = new String(key);
			this.deviceId = new String(deviceId);
			this.channel = channel;
			this.startRunning();
		}

		public void stopRunning() {
			this.running = false;
		}

		public void startRunning() {
			this.running = true;
		}

		public void releaseQueue() {
			this.frameQueue.clear();
			this.frameQueue = null;
			this.yuvBuffer = null;
		}

		@Override
		public void run() {
			// A stream whose device has no session ends the thread at once without decoding
			// anything.
			DeviceSession sessionVO = sessions.get(deviceId);
			if (sessionVO == null) {
				Log.e(TAG, "FIFODecode  protocolVO is null");
				return;
			}
			listeners = sessionVO.avListeners;
			// Polls every 50 ms until the key has a slot; the slot number then selects the H.265
			// channel and, as text, the FFmpeg key.
			while (streamLocations.get(key) == null) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			locationIndex = streamLocations.get(key);
			locationKey = String.valueOf(locationIndex);
			sessionKey = deviceId + "_10000";
			statsStartMs = System.currentTimeMillis();
			totalBytes = 0;
			// Prefill and playback-pause state live in this run only and start over with each new
			// thread.
			boolean prefilling = true;
			boolean awaitingIFrame = true;
			boolean playbackPaused = false;
			while (running) {
				try {
					//待播放数据为空
					if (frameQueue.isEmpty()) {
						Thread.sleep(20);
						continue;
					}
					//回放状态
					if (playbackFlag) {
						//缓冲达到70帧暂停回放 降到30帧以下恢复回放
						if (frameQueue.size() >= 70 && !playbackPaused) {
							// playbackPaused remembers the last request sent, so a pause or resume
							// goes to DevicesManage only once per crossing of the two thresholds
							// instead of on every frame.
							playbackPaused = true;
							DevicesManage.getInstance().playbackPause(deviceId, "true");
						} else if (frameQueue.size() <= 30 && playbackPaused) {
							playbackPaused = false;
							DevicesManage.getInstance().playbackPause(deviceId, "false");
						}
						// A user pause holds the queue untouched; nothing is popped until it is
						// lifted.
						if (m_isPlaybackPauseByUser) {
							Thread.sleep(20);
							continue;
						}
						// After a seek the whole queue is flushed once, and a device paused for a
						// full buffer is resumed right away.
						if (seekPending) {
							seekPending = false;
							frameQueue.clear();
							if (frameQueue.size() <= 30 && playbackPaused) {
								playbackPaused = false;
								DevicesManage.getInstance().playbackPause(deviceId, "false");
							}
							continue;
						}
					}
					if (prefilling) {
						if (awaitingIFrame) {
							// Until the first frame of type 1 arrives each popped frame is thrown
							// away; after decoding it the thread waits for 5 queued frames before
							// decoding continuously.
							VideoNodeByProtocol node = frameQueue.pop();
							if (node.m_header.frametype == 1) {
								decodeFrame(node.m_header, node.pAVData, node.nAVDataSize);
								awaitingIFrame = false;
							}
							continue;
						} else {
							if (frameQueue.size() < 5) {
								Thread.sleep(20);
								continue;
							} else {
								prefilling = false;
							}
						}
					}
					VideoNodeByProtocol node = frameQueue.pop();
					if (node == null) {
						continue;
					}
					decodeFrame(node.m_header, node.pAVData, node.nAVDataSize);
				} catch (Exception ex) {
					Log.e(TAG, ex.getMessage(), ex);
				}
			}
			// Reached after stopRunning, which removeStreamLocation calls: the slot's decoder and
			// the queue are released.
			releaseDecoder();
			releaseQueue();
		}

		private void releaseDecoder() {
			if (locationIndex < 0) {
				Log.e("ReleaseDecode", " key=" + key + " m_location=" + locationIndex);
				return;
			}
			// Only the H.265 decoder of the slot is deleted here, and its marker is reset only if
			// deletion returns 0.
			if (ConstantsCore.m_nInitH265DecoderMore[locationIndex] != -1) {
				if (HWH265_APIs.delete(locationIndex) == 0) {
					ConstantsCore.m_nInitH265DecoderMore[locationIndex] = -1;
					Log.e(TAG, "销毁H265解码器：" + key + "  " + locationIndex);
				}
			}
		}

		/**
		 * 录像开启时写入视频数据
		 *
		 * @param header
		 * @param pAVData
		 * @param nAVDataSize
		 */
		private void notifyRecorder(RealMediaHeader header, byte[] pAVData, int nAVDataSize) {
			// Raw frames are written before decoding, so a recording keeps frames even when
			// decoding fails; only the recorded device is written, into the writer at the frame's
			// channel index.
			if (!recordingEnabled || !deviceId.equals(recordDeviceId) || channelRecorders == null) {
				return;
			}
			RecordingWriter recorder = channelRecorders.get(header.channel);
			if (recorder != null) {
				recorder.writeVideo(header, pAVData, nAVDataSize, false);
			}
		}

		private void decodeFrame(RealMediaHeader header, byte[] pAVData, int nAVDataSize) throws Exception {
			//通知录像写入
			notifyRecorder(header, pAVData, nAVDataSize);
			tvSec = header.tv_sec;
			tvMsec = header.tv_msec;
			frameTimeMs = tvMsec / 1000L + tvSec * 1000L;
			// The frame time is published before decoding, so PlayAudioThread sees it even for
			// frames that fail or are skipped later.
			channelTimestamps.put(header.channel, frameTimeMs);
			long time = System.currentTimeMillis();
			nowMs = time;
			//一秒计算一次码率
			elapsedMs = time - statsStartMs;
			// Bit rate in KB/s over windows of at least one second: 256,000 bytes over 1000 ms
			// give 1000 × 256000 / 1024 / 1000 = 250. The frame that closes a window is not added
			// to the next one.
			if (elapsedMs >= 1000) {
				bitRate = (int) (1000 * totalBytes / 1024 / elapsedMs);
				statsStartMs = time;
				totalBytes = 0;
			} else {
				totalBytes += nAVDataSize;
			}
			frameType = header.frametype;
			//h264
			if (header.codec_id == 78) {
				//需要从走一个I帧才会继续处理
				if (!needKeyFrame || frameType == 1) {
					// A decode failure sets needKeyFrame, and every frame is then ignored until
					// the next frame of type 1.
					needKeyFrame = false;
					frameLength = header.media_length;
					if (frameLength > 0) {
						try {
							//如果是关键帧
							if (frameType == 1) {
								//从关键帧中获取 sps头
								int result = HWH265_GetWidth_APIs.getSpsInfoFromFrame(pAVData, nAVDataSize, spsInfo, 78);
								//获取sps参数
								spsWidth = spsInfo[0];
								spsHeight = spsInfo[1];
								spsFlag = spsInfo[2];
								// The size is taken from the SPS only when it could be read;
								// otherwise the previous size is kept.
								if (result >= 0) {
									Arrays.fill(spsSizes, 0);
									//存入sps参数到spsSizes数组
									HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(pAVData, spsHeight, spsSizes, spsWidth);
									width = spsSizes[0];
									height = spsSizes[1];
								}
								//当前系统时间
								if (lastTs == 0) {
									startMs = System.currentTimeMillis();
								}
								//处理宽高异常值
								if (width <= 0 || height <= 0) {
									width = 1920;
									height = 1080;
								}
								// Sizes above 19200 × 10800, like non-positive ones, are replaced
								// by 1920 × 1080.
								if (width > 19200 || height > 10800) {
									width = 1920;
									height = 1080;
								}
							}
							// The YUV buffer below holds width × height × 3 / 2 bytes. After a
							// frame-number gap, ignored while no frame has been decoded yet, only
							// a frame of type 1 is decoded.
							if (width > 0 && height > 0) {
								//帧号不连续时 只从I帧开始解码
								if (header.frameno != lastFrameNo + 1 && lastFrameNo != 0) {
									LogUtils.logError("core_", "丢帧或窜帧后从I帧开始解码m_nLastFrameNo:" + lastFrameNo
											+ "cur frameno:" + header.frameno + "frametype:" + header.frametype + "key:" + key);
									if (frameType != 1) {
										return;
									}
								}
								//(宽*高*3)/2
								bufferSize = width * height * 3 / 2;
								//申请缓存内存空间
								if (yuvBuffer.length != bufferSize) {
									yuvBuffer = new byte[bufferSize];
								}
								//图片数据解码
								ffmpegResult = FfmpegIF.DecodingNewYUVWithStringChannel(locationKey, yuvBuffer, bufferSize, pAVData, frameLength, sizeOut);
								// A positive FFmpeg result resets the failure count and adopts the
								// size the decoder reports.
								if (ffmpegResult > 0) {
									//置空解码错误次数
									decodeFailCount = 0;
									if (width != sizeOut[0] || height != sizeOut[1]) {
										width = sizeOut[0];
										height = sizeOut[1];
									}
									decodedAtMs = System.currentTimeMillis();
									//这里为了确定视频速度 延迟播放下一帧的时间
									if (lastTs != 0) {
										// Target gap is the difference to the previous timestamp,
										// so frames 40 ms apart give 40. It falls back to 40 when
										// not positive, on the first frame or above 8000 ms, and
										// becomes 0 after a frame-number gap.
										sleepAdjust = (int) (frameTimeMs - lastTs);
										if (sleepAdjust <= 0) {
											sleepAdjust = 40;
										}
									}
									if (lastTs == 0 || sleepAdjust > 8000) {
										sleepAdjust = 40;
									}
									if (header.frameno != lastFrameNo + 1) {
										sleepAdjust = 0;
										sleepCarry = 0;
									}
									lastFrameNo = header.frameno;
									lastTs = frameTimeMs;
									//当前时间-上一次保存的时间-上次停留的时间
									extraFlag = (int) (decodedAtMs - startMs - sleepTarget);
									// Work time since the last pass, excluding the sleep taken
									// then; above 1000 ms it counts as 40.
									if (extraFlag > 1000) {
										extraFlag = 40;
									}
									startMs = System.currentTimeMillis();
									//处理视频播放显示的流畅度
									if (!playbackFlag) {
										// Live view paces only while 5 or fewer frames are queued;
										// with a longer queue it decodes without sleeping and
										// clears the carry to catch up. Example: gap 40, work 15,
										// carry 0 gives a 25 ms sleep; work 55 gives no sleep and
										// a carry of 15 for the next frame.
										if (frameQueue.size() <= 5) {
											if (sleepAdjust > (extraFlag + sleepCarry)) {
												sleepTarget = sleepAdjust - extraFlag - sleepCarry;
												Thread.sleep(sleepTarget);
												sleepCarry = 0;
											} else {
												sleepCarry = extraFlag + sleepCarry - sleepAdjust;
												sleepTarget = 0;
											}
										} else {
											sleepCarry = 0;
											sleepTarget = 0;
										}
									} else if (sleepAdjust > (extraFlag + sleepCarry)) {
										//差值 != 0 sleep
										sleepTarget = sleepAdjust - extraFlag - sleepCarry;
										// Playback always paces, and a carry above 1000 ms is
										// dropped.
										Thread.sleep(sleepTarget);
										//设置差值
										sleepCarry = 0;
									} else {
										sleepCarry = extraFlag + sleepCarry - sleepAdjust;
										sleepTarget = 0;
										if (sleepCarry > 1000) {
											sleepCarry = 0;
										}
									}
									dispatchFrame(deviceId, channel, pAVData, frameLength, frameType, width, height,
											FRAME_FLAG, 78, tvSec, FRAME_RESERVED, bitRate, yuvBuffer);
									return;
								}
								// A failure drops the frame and waits for the next key frame; from
								// the fifth failure in a row onward each one reinitialises this
								// slot's FFmpeg decoder with fixed arguments.
								frameLength = 0;
								needKeyFrame = true;
								Log.e("decode fail", " retH264=" + ffmpegResult + " m_width=" + width + " m_height=" + height +
										" key=" + key + " arrDataSize[0]=" + sizeOut[0] + "  arrDataSize[1]=" + sizeOut[1] + " m_location=" +
										locationIndex + " frametype=" + frameType);
								//5次解码失败重建解码器
								if (++decodeFailCount >= 5) {
									//先销毁
									FfmpegIF.DecodeReleaseWithStringChannel(locationKey);
									//再重新创建
									ConstantsCore.m_nInitH264DecoderMore[locationIndex] = FfmpegIF.DecodeInitWithStringChannel(locationKey,
											640, 360, 28);
									return;
								}
							}
						} catch (Exception e) {
							Log.e(TAG, e.toString(), e);
						}
					}
				}
			} else if (header.codec_id == 80) {
				//解码器未创建时只接受I帧
				if (ConstantsCore.m_nInitH265DecoderMore[locationIndex] == -1 && frameType != 1) {
					Log.e(TAG, "clear not I frame data key=" + key + ",framteType=" + frameType);
					return;
				}
				//需要从走一个I帧才会继续处理
				if (!needKeyFrame || frameType == 1) {
					// Frames that are not of type 1 are accepted only while no failed decode is
					// pending.
					needKeyFrame = false;
					//从I帧获取 sps头
					if (frameType == 1) {
						HWH265_GetWidth_APIs.getSpsInfoFromFrame(pAVData, nAVDataSize, spsInfo, 80);
						spsWidth = spsInfo[0];
						spsHeight = spsInfo[1];
						spsFlag = spsInfo[2];
						//存入sps参数到spsSizes数组
						Arrays.fill(spsSizes, 0);
						HWH265_GetWidth_APIs.h265ParseSequenceParameterSet(pAVData, spsHeight, spsSizes, spsWidth);
						//第一次 开启h265解码
						if (ConstantsCore.m_nInitH265DecoderMore[locationIndex] == -1) {
							ConstantsCore.m_nInitH265DecoderMore[locationIndex] = HWH265_APIs.createWithChannel(locationIndex, spsSizes[0], spsSizes[1]);
							width = spsSizes[0];
							height = spsSizes[1];
						} else {
							if (spsSizes[0] != width || spsSizes[1] != height) {
								//分辨率变化 重建解码器
								HWH265_APIs.delete(locationIndex);
								ConstantsCore.m_nInitH265DecoderMore[locationIndex] = -1;
								ConstantsCore.m_nInitH265DecoderMore[locationIndex] = HWH265_APIs.createWithChannel(locationIndex, spsSizes[0], spsSizes[1]);
								width = spsSizes[0];
								height = spsSizes[1];
							}
						}
						//时间戳为0
						if (lastTs == 0) {
							startMs = System.currentTimeMillis();
						}
					}
					//帧号不连续时 只从I帧开始解码
					if (header.frameno != lastFrameNo + 1 && lastFrameNo != 0) {
						LogUtils.logError("core_", "丢帧或窜帧后从I帧开始解码m_nLastFrameNo:" + lastFrameNo
								+ "cur frameno:" + header.frameno + "frametype:" + header.frametype + "key:" + key);
						// As on the H.264 path, a frame-number gap lets only a frame of type 1
						// through.
						if (frameType != 1) {
							return;
						}
					}
					// The loop decodes the whole payload once; remain is set to 0 after each pass
					// or on failure.
					remain = header.media_length;
					while (remain > 0) {
						try {
							if (width <= 0 || height <= 0) {
								return;
							}
							if (width > 19200 || height > 10800) {
								width = 1920;
								height = 1080;
							}
							//计算buff大小
							bufferSize = width * height * 3 / 2;
							//内存不够重新申请空间
							if (yuvBuffer.length != bufferSize) {
								yuvBuffer = new byte[bufferSize];
							}
							//解码数据
							retH265 = HWH265_APIs.decodeAU(locationIndex, pAVData, remain, yuvBuffer, bufferSize, sizeOut);
							//解码失败
							if (retH265 <= 0) {
								// A result of 0 or less drops the frame and waits for the next key
								// frame.
								remain = 0;
								Log.e("test_decode", "retH265 no decode data");
								//需要先解析I帧 再解析为 P帧
								needKeyFrame = true;
								return;
							}
							//分辨率变化了 设置流的宽度和高度
							if (sizeOut[0] > 0 && (width != sizeOut[0] || height != sizeOut[1])) {
								Log.e(TAG, "bmp width and height,change=" + sizeOut[2]);
								width = sizeOut[0];
								height = sizeOut[1];
							}
							decodedAtMs = System.currentTimeMillis();
							if (lastTs != 0) {
								sleepAdjust = (int) (frameTimeMs - lastTs);
								if (sleepAdjust <= 0) {
									sleepAdjust = 40;
								}
							}
							// The target gap here is capped at 1000 ms instead of the 8000 ms used
							// on the H.264 path.
							if (lastTs == 0 || sleepAdjust > 1000) {
								sleepAdjust = 40;
							}
							//判断帧是否有问题
							if (header.getFrameno() != lastFrameNo + 1) {
								sleepAdjust = 0;
								sleepCarry = 0;
							}
							//记录前一帧
							lastFrameNo = header.getFrameno();
							//设置前一帧的时间戳
							lastTs = frameTimeMs;
							extraFlag = (int) (decodedAtMs - startMs - sleepTarget);
							if (extraFlag > 1000) {
								extraFlag = 40;
							}
							//重置启动时间
							startMs = System.currentTimeMillis();
							// Same live and playback pacing rules as the H.264 path.
							if (!playbackFlag) {
								if (frameQueue.size() <= 5) {
									if (sleepAdjust > (extraFlag + sleepCarry)) {
										sleepTarget = sleepAdjust - extraFlag - sleepCarry;
										Thread.sleep(sleepTarget);
										sleepCarry = 0;
									} else {
										sleepCarry = extraFlag + sleepCarry - sleepAdjust;
										sleepTarget = 0;
									}
								} else {
									sleepCarry = 0;
									sleepTarget = 0;
								}
							} else if (sleepAdjust > (extraFlag + sleepCarry)) {
								//获取时间差
								sleepTarget = sleepAdjust - extraFlag - sleepCarry;
								Thread.sleep(sleepTarget);
								//设置差值
								sleepCarry = 0;
							} else {
								sleepCarry = extraFlag + sleepCarry - sleepAdjust;
								sleepTarget = 0;
								if (sleepCarry > 1000) {
									sleepCarry = 0;
								}
							}
							//回调回去
							dispatchFrame(deviceId, channel, pAVData, remain, frameType, width, height,
									FRAME_FLAG, 80, tvSec, FRAME_RESERVED, bitRate, yuvBuffer);
						} catch (Exception ex) {
							Log.e(TAG, ex.toString(), ex);
						}
						remain = 0;
					}
				}
			}
		}

		public void dispatchFrame(String deviceId, int channel, byte[] frame, int frameLength, int frameType,
								  int width, int height, int frameFlag, int codecId, int tvSec, byte reserved, int bitRate, byte[] yuvBuffer) {
			// Each frame goes to the listener under the stream key and to the one under the
			// device's '_10000' key; only the time and the YUV image are delivered, together with
			// the bit rate.
			currentListener = listeners.get(key);
			if (currentListener != null) {
				currentListener.updateMoreDataAVInfoDate(deviceId, channel, tvSec, reserved);
				currentListener.updateMoreYUVFrame(deviceId, channel, yuvBuffer, width, height, bitRate, key);
			}
			currentListener = listeners.get(sessionKey);
			if (currentListener != null) {
				currentListener.updateMoreDataAVInfoDate(deviceId, channel, tvSec, reserved);
				currentListener.updateMoreYUVFrame(deviceId, channel, yuvBuffer, width, height, bitRate, key);
			}
		}
	}

	/**
	 * Captures microphone audio while talking is on: whenever speakEnabled is set it reads 8000 Hz
	 * mono 16-bit PCM, encodes it as G.711 µ-law and sends it on the session's talk handle.
	 */
	class SendAudioThread extends Thread {
		private byte[] audioBuffer;
		private AudioRecord audioRecord;

		private void releaseRecord() {
			if (audioRecord != null) {
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			}
		}

		@Override
		public void run() {
			int bufferSize;
			boolean initialized = true;
			byte[] bEncBuf = null;
			int[] nEncBufLen = new int[1];
			// The device id is recovered from the thread name set in startTalk.
			String deviceId = sendAudioThread.getName().replace("ThreadSendAudio_", "");
			DeviceSession sessionVO = sessions.get(deviceId);
			while (talking) {
				try {
					Thread.sleep(20);
					// The recorder and buffer are built on the first pass with the minimum buffer
					// size for that format.
					if (initialized) {
						bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
						audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
								AudioFormat.ENCODING_PCM_16BIT, bufferSize);
						audioBuffer = new byte[bufferSize];
						initialized = false;
					}
					// With speaking off the loop idles every 20 ms without reading the microphone.
					if (!speakEnabled) {
						continue;
					}
					audioRecord.startRecording();
					//返回pcm格式的数据到audioBuffer中
					audioRecord.read(audioBuffer, 0, audioBuffer.length);
					//把pcm格式的数据编码为G711U
					bEncBuf = new byte[audioBuffer.length];
					// The encoder writes the output length to nEncBufLen[0], and only that many
					// bytes are sent.
					AdpcmCodec.G711U_AudioEncode(bEncBuf, nEncBufLen, audioBuffer, audioBuffer.length);
					Protocol_APIs.videoNetClientVoiceStreamSend(sessionVO.hTalk, bEncBuf, nEncBufLen[0]);
				} catch (Exception ex) {
					Log.e(TAG, "ThreadSendAudio," + ex.toString());
				}
			}
			releaseRecord();
		}
	}

	/**
	 * Plays queued stream and talk audio: aligns each frame to the last video time of its channel,
	 * strips the 28-byte header, feeds active recordings and decodes G.711 into the shared
	 * AudioTrack.
	 */
	class PlayAudioThread extends Thread {
		/**
		 * Room for eight decoded frames of 640 bytes: 640 × 8 = 5120.
		 */
		public static final int PCM_BUFFER_SIZE = 640 * 8;
		/**
		 * Each 320-byte G.711 frame is decoded into a 640-byte PCM frame.
		 */
		public static final int ADPCM_FRAME_SIZE = 320;
		public static final int PCM_FRAME_SIZE = 640;
		private int pcmLength;
		private int frameCount;
		List<byte[]> adpcmFrames;
		long audioTimeMs;
		byte[] pcmOut = new byte[PCM_BUFFER_SIZE];
		byte[] pcmFrame = new byte[PCM_FRAME_SIZE];
		private byte[] payload = new byte[1];
		private int[] decodeLen = new int[1];
		private int readOffset = 0;
		long videoTimeMs = 0;

		/**
		 * Clears the loop flag and blocks until the thread has finished its cleanup.
		 */
		public void stopAndJoin() {
			audioPlayEnabled = false;
			//如果线程还活着 等待线程结束再往下执行
			if (isAlive()) {
				try {
					join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void run() {
			// Anything queued before the thread starts is discarded by the clear below.
			int idleCount = 0;
			//清空队列
			audioFifo.clear();
			while (audioPlayEnabled) {
				try {
					if (audioFifo.isEmpty()) {
						// Empty-queue back-off: 100 polls at 20 ms, about 2 s, then 1 s sleeps
						// until something arrives.
						if (idleCount < 100) {
							idleCount++;
							Thread.sleep(20);
						} else {
							Thread.sleep(1000);
						}
						continue;
					} else {
						idleCount = 0;
					}
					videoTimeMs = 0;
					AudioNodeByProtocol peekedNode = audioFifo.peek();
					if (peekedNode == null) {
						audioFifo.pop();
						continue;
					}
					// Audio time uses the same ms formula as the decoders; the reference is the
					// last video time decoded for the audio frame's channel.
					RealMediaHeader realMediaHeader = peekedNode.m_header;
					//音频播放时间
					audioTimeMs = realMediaHeader.tv_msec / 1000L + realMediaHeader.tv_sec * 1000L;
					//包含当前通道
					if (channelTimestamps.containsKey(realMediaHeader.channel)) {
						videoTimeMs = channelTimestamps.get(peekedNode.m_header.channel);
					}
					//如果存在参考时间
					if (videoTimeMs > 0) {
						// Within 1 s of the video the frame plays. Audio more than 1 s behind is
						// dropped, audio 1 to 5 s ahead stays queued and is rechecked after 100
						// ms, and more than 5 s ahead it is dropped. Example: video at 10,000 ms
						// and audio at 12,500 ms means wait; audio at 8,500 ms is dropped.
						long d = Math.abs(audioTimeMs - videoTimeMs);
						//差值超过1秒
						if (d > 1000) {
							LogUtils.logError("doAuidoData", "准备播放 参考时间" + videoTimeMs + " 音频时间:" + audioTimeMs + " 差值:" + d
									+ " size:" + audioFifo.size());
							if (audioTimeMs < videoTimeMs) {
								LogUtils.logError("doAuidoData", "音频时间小于视频时间超过1s，丢弃音频帧 audio:" + formatLocalTime(audioTimeMs) + " video:" + formatLocalTime(videoTimeMs));
								audioFifo.pop();
								continue;
							} else {
								if (audioTimeMs - videoTimeMs > 5000) {
									LogUtils.logError("doAuidoData", "音频时间大于视频时间超过很多，尝试丢弃音频帧 audio:" + formatLocalTime(audioTimeMs) + " video:" + formatLocalTime(videoTimeMs));
									audioFifo.pop();
									try {
										Thread.sleep(20);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									continue;
								} else {
									LogUtils.logError("doAuidoData", "音频时间大于视频时间超过1s，等待 video:" + formatLocalTime(videoTimeMs) + " audio:" + formatLocalTime(audioTimeMs));
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									continue;
								}
							}
						} else {
							LogUtils.logError("doAuidoData", "正常播放");
						}
					} else {
						LogUtils.logError("doAuidoData", "音频播放 参考时间" + 0);
					}
					AudioNodeByProtocol node = audioFifo.pop();
					if (node == null) {
						continue;
					}
					// The track is built on first use at 8000 Hz, mono, 16-bit.
					if (!audioTrackActive) {
						initAudioTrack(8000, 0, 1);
					}
					// Every frame is treated as G.711 µ-law (137) whatever its header said, and
					// the 28-byte header is cut off before recording and decoding.
					node.m_header.codec_id = 137;
					int payloadSize = node.nAVDataSize - 28;
					if (payload.length != payloadSize) {
						payload = new byte[payloadSize];
					}
					System.arraycopy(node.pAVData, 28, payload, 0, payloadSize);
					//录像开启时写入音频
					pushToRecorder(node.m_header, payload, payloadSize);
					// Audio reaches the recorder before this check, so paused or muted playback
					// still records sound.
					if (playbackFlag) {
						if (m_isPlaybackPauseByUser || playControlled) {
							try {
								Thread.sleep(20);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							continue;
						}
					}
					//对音频进行解码和播放
					decodeAndWritePcm(137, payload, payloadSize);
				} catch (Exception ex) {
					Log.e(TAG, ex.getMessage(), ex);
				}
			}
			//清空队列
			audioFifo.clear();
			stopAudioTrack();
			Log.e(TAG, "---ThreadPlayAudio is exit.");
		}

		/**
		 * Splits the payload into 320-byte frames, leaving any remainder under 320 bytes unplayed,
		 * decodes each to 640 bytes and writes them in one call: 960 bytes give 3 frames and 1920
		 * PCM bytes.
		 */
		private void decodeAndWritePcm(int nCodecId, byte[] payload, int payloadSize) {
			//137 G711U 138 G711A
			if (nCodecId != 137 && nCodecId != 138) {
				return;
			}
			byte[] buf = splitAdpcmFrames(payload, payloadSize);
			final int totalLength = buf.length;
			pcmLength = 0;
			Arrays.fill(decodeLen, 0);
			int frameCount = totalLength / ADPCM_FRAME_SIZE;
			for (int i = 0; i < frameCount; i++) {
				// Each frame is first moved to the start of buf because the decoder reads from
				// offset 0.
				System.arraycopy(buf, i * ADPCM_FRAME_SIZE, buf, 0, ADPCM_FRAME_SIZE);
				if (nCodecId == 138) {
					AdpcmCodec.G711A_AudioDecode(pcmFrame, decodeLen, buf, ADPCM_FRAME_SIZE);
				} else if (nCodecId == 137) {
					AdpcmCodec.G711U_AudioDecode(pcmFrame, decodeLen, buf, ADPCM_FRAME_SIZE);
				}
				System.arraycopy(pcmFrame, 0,
						pcmOut, pcmLength, PCM_FRAME_SIZE);
				pcmLength += PCM_FRAME_SIZE;
			}
			audioTrack.write(pcmOut, 0, pcmLength);
		}

		/**
		 * Writes audio for any channel that has a writer, without the device check the video path
		 * uses.
		 */
		private void pushToRecorder(RealMediaHeader header, byte[] pAVData, int nAVDataSize) {
			if (!recordingEnabled || channelRecorders == null) {
				return;
			}
			RecordingWriter recorder = channelRecorders.get(header.channel);
			if (recorder != null) {
				recorder.writeAudio(header, pAVData, nAVDataSize, false);
			}
		}

		/**
		 * During playback the payload holds 320 audio bytes followed by a 28-byte header per
		 * frame, and the headers are dropped: a 1016-byte payload is read at offsets 0, 348 and
		 * 696 and yields 960 bytes. Live audio, or a payload of 320 bytes or less, is returned
		 * unchanged.
		 */
		private byte[] splitAdpcmFrames(byte[] source, int length) {
			if (!playbackFlag || length <= ADPCM_FRAME_SIZE) {
				return source;
			}
			int frameIndex = 0;
			//每帧 320 字节音频数据后跟 28 字节头
			int ADPCM_DATA_SIZE = 320;
			int RTP_HEADER_SIZE = 28;
			if (adpcmFrames == null) {
				adpcmFrames = new ArrayList<>(length);
			} else {
				adpcmFrames.clear();
			}
			//初始化偏移量
			readOffset = 0;
			byte[] data;
			while (readOffset < length) {
				data = new byte[ADPCM_DATA_SIZE];
				System.arraycopy(source, readOffset, data, 0, ADPCM_DATA_SIZE);
				adpcmFrames.add(data);
				readOffset += ADPCM_DATA_SIZE + RTP_HEADER_SIZE;
			}
			frameCount = adpcmFrames.size();
			data = new byte[frameCount * ADPCM_DATA_SIZE];
			//拼装数据
			for (byte[] bytes : adpcmFrames) {
				int destPos = frameIndex * ADPCM_DATA_SIZE;
				System.arraycopy(bytes, 0, data, destPos, ADPCM_DATA_SIZE);
				frameIndex++;
			}
			return data;
		}
	}

	/**
	 * Plays local replay audio with its own AudioTrack, separate from the shared one: payloads
	 * from localPcmFifo are decoded from G.711 µ-law and written as they arrive.
	 */
	class AudioTrackThread extends Thread {
		private AudioTrack audioTrack = null;
		private boolean trackReady = false;
		private boolean running = true;
		byte[] pcmBuf = new byte[640];
		private int[] decodeLen = new int[1];

		public void stopRequest() {
			running = false;
		}

		public synchronized void releaseTrack() {
			if (!trackReady) {
				return;
			}
			if (audioTrack != null) {
				audioTrack.stop();
				audioTrack.release();
				audioTrack = null;
			}
			trackReady = false;
		}

		@Override
		public void run() {
			while (running) {
				try {
					if (localPcmFifo.isEmpty()) {
						Thread.sleep(20);
						continue;
					}
					byte[] pcm = localPcmFifo.pop();
					if (pcm == null) {
						continue;
					}
					//初始化audiotrack
					if (!trackReady) {
						// The track is created on the first payload at 8000 Hz, mono, 16-bit.
						createTrack(8000, 0, 1);
					}

					//对音频进行解码和播放
					decodeAndPlay(137, pcm, pcm.length);
				} catch (Exception ex) {
					Log.e(TAG, ex.getMessage(), ex);
				}
			}
			// On stop, pending payloads are discarded and the track released.
			localPcmFifo.clear();
			releaseTrack();
		}

		private void decodeAndPlay(int nCodecId, byte[] payload, int payloadSize) {
			if (nCodecId != 137) {
				return;
			}
			decodeLen[0] = 0;
			// Only decodeLen[0] bytes are written, into a 640-byte output buffer, the size of one
			// decoded frame.
			AdpcmCodec.G711U_AudioDecode(pcmBuf, decodeLen, payload, payloadSize);//把G711U数据解码成pcm
			//播放解码后的pcm数据
			audioTrack.write(pcmBuf, 0, decodeLen[0]);
		}

		/**
		 * 初始化AudioTrack参数
		 *
		 * @param samplingRate 采样率
		 * @param channelCount 通道数  1 双通道 其他为单通道
		 * @param dataBitWidth 数据位宽 1为16位 其他为8位
		 * @return true 创建成功 false 创建失败
		 */
		public synchronized boolean createTrack(int samplingRate, int channelCount, int dataBitWidth) {
			// Same rules as initAudioTrack, applied to this thread's own track.
			if (trackReady) {
				return false;
			}

			int nAudioChannel = (channelCount == 1) ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO;
			int nBitWidth = (dataBitWidth == 1 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT);

			int nMinBufSize = AudioTrack.getMinBufferSize(samplingRate, nAudioChannel, nBitWidth);
			//判断最小缓存大小是否异常
			if (nMinBufSize == AudioTrack.ERROR_BAD_VALUE
					|| nMinBufSize == AudioTrack.ERROR) {
				return false;
			}
			try {
				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samplingRate, nAudioChannel, nBitWidth, nMinBufSize, AudioTrack.MODE_STREAM);
			} catch (IllegalArgumentException illegalArgumentException) {
				illegalArgumentException.printStackTrace();
				return false;
			}
			audioTrack.play();
			trackReady = true;
			return true;
		}

	}

	/**
	 * Attaches stream audio to a live channel once its handle exists.
	 */
	class AudioStartTask implements Runnable {
		private String deviceKey;
		private String channelName;

		public AudioStartTask(String key, String channel) {
			this.deviceKey = key;
			this.channelName = channel;
		}

		@Override
		public void run() {
			final String keyByHStream = deviceKey + "_" + channelName;
			//判断有没有登录 不然不进行设置
			if (sessions.get(deviceKey) != null) {
				LogUtils.logWarn("dev_", deviceKey + " is going to play audio");
				//等待视频流开启后开启音频
				DeviceSession session = sessions.get(deviceKey);
				// Polls every 500 ms until openVideoStream has stored a handle for 'did_channel';
				// that handle is stored right after the connect call whatever its result, so the
				// wait ends once a connect has been tried.
				while (session.hStreams.get(keyByHStream) == null) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException exception) {
						exception.printStackTrace();
					}
				}
				// From here on only this handle's audio passes onAudioFrame's handle check.
				audioHStream = session.hStreams.get(keyByHStream);
			}
		}
	}

}
