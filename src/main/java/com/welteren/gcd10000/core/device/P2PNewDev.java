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
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.entity.CodeRate;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.VideoNode;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.DevicesOperate;
import com.welteren.gcd10000.core.utils.LogUtils2;
import com.welteren.gcd10000.core.utils.RecordingWriter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.camera.P2PLink;

/**
 * P2P设备连接与音视频：管理每个设备的P2P会话，发送命令并接收回复，解码实时/回放视频分发给 IAVListener，
 * 播放设备音频、对讲与本地录像
 */
public class P2PNewDev implements P2PLink.Receiver {
	private static final String TAG = "core_";
	/**
	 * 注册到这个通道号的监听接收设备所有通道的画面
	 */
	public static final int ALL_CHANNEL = 10000;
	public static final int FRAME_TYPE_AUDIO = 8;
	public static final int STREAM_PLAYBACK = 2;
	private static final int CONNECT_TIMEOUT = 10 * 1000;

	private static P2PNewDev instance;

	/**
	 * 用户手动暂停回放
	 */
	public boolean m_isPlaybackPauseByUser = false;
	/**
	 * 录像时是否写入音频
	 */
	public boolean audioEnabled = true;
	/**
	 * EasyCam 回放音频队列过多时已请求设备暂停发送
	 */
	public boolean isSnapshotEnabled = false;
	/**
	 * EasyCam 回放视频队列过多时已请求设备暂停发送
	 */
	public boolean isTimeSync = false;
	/**
	 * 解码位置分配计数（key "location"），与协议设备共用
	 */
	public ConcurrentHashMap<String, Integer> channelCounter = new ConcurrentHashMap<>(4);
	/**
	 * 码流 key（did_channel） → 解码位置（0-15）
	 */
	public ConcurrentHashMap<String, Integer> keyLocations = new ConcurrentHashMap<>(16);

	private final ConcurrentHashMap<String, DevSession> sessions = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<Integer, String> handleDids = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<String, CopyOnWriteArrayList<IAVListener>> avListeners = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<String, DecodeThread> decodeThreads = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<String, CodeRate> codeRates = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<String, RecordingWriter> recorders = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<String, String> recordPaths = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<String, Boolean> audioDecode = new ConcurrentHashMap<>();
	private volatile OnMp4ConvertOver recordListener;
	private final Map<Integer, String> convertSources = new HashMap<>();
	private volatile int audioOnlyChannel = -1;
	private volatile boolean audioMuted = false;
	private AudioPlayer audioPlayer;
	private TalkThread talkThread;

	/**
	 * 一个设备的P2P会话
	 */
	public static class DevSession {
		public final String did;
		public volatile int handle = -1;
		public volatile String user;
		public volatile String password;
		public volatile boolean authed;
		/**
		 * 最近一次连接/检测结果，0 为在线
		 */
		public volatile int state = -1;

		DevSession(String did) {
			this.did = did;
		}
	}

	private P2PNewDev() {
		channelCounter.put("location", 0);
	}

	public static synchronized P2PNewDev getInstance() {
		if (instance == null) {
			instance = new P2PNewDev();
		}
		return instance;
	}

	/**
	 * 初始化P2P传输层，设备的回复与码流由本类接收
	 */
	public int init() {
		return P2PLink.initialize(this);
	}

	public void deinit() {
		for (String did : sessions.keySet()) {
			disconnect(did);
		}
		P2PLink.deInitialize();
	}

	// ---------------------------------------------------------------- 连接

	private DevSession session(String did) {
		DevSession s = sessions.get(did);
		if (s == null) {
			s = new DevSession(did);
			DevSession old = sessions.putIfAbsent(did, s);
			if (old != null) s = old;
		}
		return s;
	}

	public DevSession getSession(String did) {
		return did == null ? null : sessions.get(did);
	}

	public boolean isConnected(String did) {
		DevSession s = did == null ? null : sessions.get(did);
		return s != null && s.handle > 0 && P2PLink.isOpen(s.handle);
	}

	/**
	 * 建立到设备的会话（已连接时直接返回 0），失败返回传输层错误码
	 */
	public int connect(String did) {
		if (TextUtils.isEmpty(did)) return P2PLink.ERROR_InvalidID;
		DevSession s = session(did);
		synchronized (s) {
			if (s.handle > 0 && P2PLink.isOpen(s.handle)) {
				s.state = 0;
				return 0;
			}
			int ret = P2PLink.connect(did, CONNECT_TIMEOUT);
			LogUtils2.logError(TAG, "connect " + did + " ret:" + ret);
			if (ret > 0) {
				s.handle = ret;
				s.authed = false;
				handleDids.put(ret, did);
				s.state = 0;
				return 0;
			}
			s.handle = -1;
			s.state = ret;
			return ret;
		}
	}

	/**
	 * 只检测设备能否连接，不建立会话
	 */
	public int check(String did) {
		if (isConnected(did)) return 0;
		return P2PLink.check(did);
	}

	public void disconnect(String did) {
		DevSession s = sessions.remove(did);
		if (s != null && s.handle > 0) {
			handleDids.remove(s.handle);
			P2PLink.close(s.handle);
		}
		stopDecoders(did);
		stopRecord(did);
		audioDecode.remove(did);
	}

	/**
	 * 发送命令，返回命令序号（设备的回复带同一序号）
	 */
	public short sendCmd(final String did, final String cmd, final byte[] body) {
		final short seq = CmdSeqManager.getInstance().nextSeq();
		DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				int ret = connect(did);
				if (ret != 0) {
					LogUtils2.logError(TAG, "send " + cmd + " to " + did + " not connected:" + ret);
					return;
				}
				DevSession s = sessions.get(did);
				if (s == null) return;
				ret = P2PLink.send(s.handle, seq, cmd, body);
				if (ret != 0) {
					LogUtils2.logError(TAG, "send " + cmd + " to " + did + " failed:" + ret);
				}
			}
		});
		return seq;
	}

	public short sendCmd(String did, String cmd, String body) {
		return sendCmd(did, cmd, body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- 传输层回调

	@Override
	public void onReply(int handle, String did, short seq, String cmd, byte[] body) {
		if (DevicesOperate.CMD_AUTH.equals(cmd) || DevicesOperate.CMD_AUTH_V2.equals(cmd)) {
			DevSession s = sessions.get(did);
			if (s != null) {
				String text = new String(body, StandardCharsets.UTF_8);
				s.authed = text.contains("\"auth\":\"ok\"");
			}
		}
		DevicesOperate.getInstance().dispatch(did, cmd, seq, body);
	}

	@Override
	public void onMedia(int handle, String did, byte[] packet, int length) {
		if (length < RealMediaHeader.LEN_HEAD) return;
		RealMediaHeader header = new RealMediaHeader();
		header.setData(packet);
		int dataLen = Math.min(header.media_length, length - RealMediaHeader.LEN_HEAD);
		if (dataLen <= 0) return;
		if (header.frametype == FRAME_TYPE_AUDIO) {
			onAudioFrame(did, header, packet, RealMediaHeader.LEN_HEAD, dataLen);
			return;
		}
		boolean playback = header.stream_id == STREAM_PLAYBACK;
		String key = did + "_" + header.channel + (playback ? "_pb" : "");
		CodeRate rate = codeRates.get(did + "_" + header.channel);
		if (rate == null) {
			rate = new CodeRate();
			codeRates.put(did + "_" + header.channel, rate);
		}
		rate.setSumSize(dataLen + RealMediaHeader.LEN_HEAD);
		VideoNode node = new VideoNode(header, packet, RealMediaHeader.LEN_HEAD, dataLen);
		RecordingWriter writer = recorders.get(did + "_" + header.channel);
		if (writer != null) {
			try {
				writer.writeVideo(header, node.pAVData, dataLen, false);
			} catch (Throwable e) {
				LogUtils2.logError(TAG, "record write failed " + e);
			}
		}
		DecodeThread thread = decodeThreads.get(key);
		if (thread == null) {
			thread = new DecodeThread(key, did, header.channel, playback ? 300 : 60);
			DecodeThread old = decodeThreads.putIfAbsent(key, thread);
			if (old != null) {
				thread = old;
			} else {
				thread.start();
			}
		}
		thread.queue.add(node);
	}

	@Override
	public void onEvent(int handle, String did, String event, String body) {
		if ("sleep".equals(event)) {
			DevicesManage.getInstance().notifySleep(did);
			return;
		}
		if ("charge".equals(event)) {
			DevicesManage.getInstance().notifyCharge(did, body != null && body.contains("1"));
			return;
		}
		DevicesOperate.getInstance().dispatchEvent(did, event, body);
	}

	@Override
	public void onClosed(int handle, String did, int reason) {
		handleDids.remove(handle);
		DevSession s = sessions.get(did);
		if (s != null && s.handle == handle) {
			s.handle = -1;
			s.authed = false;
			s.state = reason;
		}
		stopDecoders(did);
		LogUtils2.logError(TAG, "session closed " + did + " reason:" + reason);
		DevicesManage.getInstance().notifyOffline(did, reason);
	}

	// ---------------------------------------------------------------- 画面监听

	public void addListener(String did, int channel, IAVListener listener) {
		if (did == null || listener == null) return;
		String key = did + "_" + channel;
		CopyOnWriteArrayList<IAVListener> list = avListeners.get(key);
		if (list == null) {
			list = new CopyOnWriteArrayList<>();
			CopyOnWriteArrayList<IAVListener> old = avListeners.putIfAbsent(key, list);
			if (old != null) list = old;
		}
		list.addIfAbsent(listener);
	}

	public void removeListener(String did, int channel, IAVListener listener) {
		if (did == null) return;
		CopyOnWriteArrayList<IAVListener> list = avListeners.get(did + "_" + channel);
		if (list != null) {
			list.remove(listener);
		}
	}

	private List<IAVListener> listenersFor(String did, int channel) {
		List<IAVListener> out = new ArrayList<>();
		CopyOnWriteArrayList<IAVListener> list = avListeners.get(did + "_" + channel);
		if (list != null) out.addAll(list);
		CopyOnWriteArrayList<IAVListener> all = avListeners.get(did + "_" + ALL_CHANNEL);
		if (all != null) {
			for (IAVListener l : all) {
				if (!out.contains(l)) out.add(l);
			}
		}
		return out;
	}

	/**
	 * 通道自上次读取以来的码率（Kbps）
	 */
	public int getCodeRate(String did, int channel) {
		CodeRate rate = codeRates.get(did + "_" + channel);
		return rate == null ? 0 : rate.getAndSetRate();
	}

	/**
	 * 停止设备某通道（channel < 0 为全部通道）的解码
	 */
	public void stopDecoder(String did, int channel, boolean playback) {
		String key = did + "_" + channel + (playback ? "_pb" : "");
		DecodeThread thread = decodeThreads.remove(key);
		if (thread != null) thread.stopRunning();
	}

	public void stopDecoders(String did) {
		for (Map.Entry<String, DecodeThread> e : decodeThreads.entrySet()) {
			if (e.getValue().deviceId.equals(did)) {
				decodeThreads.remove(e.getKey());
				e.getValue().stopRunning();
			}
		}
	}

	public void stopPlaybackDecoders(String did) {
		for (Map.Entry<String, DecodeThread> e : decodeThreads.entrySet()) {
			if (e.getValue().deviceId.equals(did) && e.getKey().endsWith("_pb")) {
				decodeThreads.remove(e.getKey());
				e.getValue().stopRunning();
			}
		}
	}

	private synchronized int allocLocation(String key) {
		Integer loc = keyLocations.get(key);
		if (loc != null) return loc;
		Integer counter = channelCounter.get("location");
		int start = counter == null ? 0 : counter;
		for (int i = start; i < start + ConstantsCore.MAX_DECODER; i++) {
			int location = i % ConstantsCore.MAX_DECODER;
			if (!keyLocations.containsValue(location)) {
				keyLocations.put(key, location);
				channelCounter.put("location", location + 1);
				return location;
			}
		}
		return -1;
	}

	private synchronized void freeLocation(String key) {
		Integer loc = keyLocations.remove(key);
		if (loc != null && ConstantsCore.m_nInitH265DecoderMore[loc] != -1) {
			com.p2p.h265_api.HWH265_APIs.delete(loc);
			ConstantsCore.m_nInitH265DecoderMore[loc] = -1;
		}
	}

	/**
	 * 一路码流的解码线程：队列中的帧解码为YUV420后分发给该通道和全通道的监听
	 */
	private class DecodeThread extends Thread {
		final String key;
		final String deviceId;
		final int channel;
		final VideoNodeFifo queue;
		private volatile boolean running = true;
		private int width, height;
		private byte[] yuv = new byte[0];
		private final int[] spsInfo = new int[3];
		private final int[] sizes = new int[2];
		private final int[] sizeOut = new int[4];
		private boolean needKeyFrame = true;
		private int lastFrameNo;
		private long lastTs;
		private int location = -1;
		private long rateStart;
		private long rateBytes;
		private int rate;

		DecodeThread(String key, String deviceId, int channel, int capacity) {
			this.key = key;
			this.deviceId = deviceId;
			this.channel = channel;
			this.queue = new VideoNodeFifo(capacity);
			setName("P2PDecode-" + key);
		}

		void stopRunning() {
			running = false;
			interrupt();
		}

		@Override
		public void run() {
			location = allocLocation(key);
			try {
				while (running) {
					VideoNode node = queue.pop();
					if (node == null) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							break;
						}
						continue;
					}
					if (key.endsWith("_pb") && m_isPlaybackPauseByUser) {
						continue;
					}
					try {
						decode(node);
					} catch (Throwable e) {
						Log.e(TAG, "decode " + key + " " + e);
						needKeyFrame = true;
					}
				}
			} finally {
				queue.clear();
				freeLocation(key);
			}
		}

		/**
		 * 本线程已解码码流的码率（Kbps），每秒更新一次；不影响 getCodeRate 的读取
		 */
		private int bitRate() {
			long now = System.currentTimeMillis();
			if (rateStart == 0) rateStart = now;
			if (now - rateStart >= 1000) {
				rate = (int) (rateBytes * 8 * 1000 / 1024 / (now - rateStart));
				rateStart = now;
				rateBytes = 0;
			}
			return rate;
		}

		private void decode(VideoNode node) {
			RealMediaHeader h = node.m_header;
			rateBytes += node.nAVDataSize;
			if (needKeyFrame && h.frametype != 1) return;
			if (h.frametype == 1) {
				if (h.codec_id == 80 || h.codec_id == 78) {
					if (com.p2p.h265_api.HWH265_GetWidth_APIs.getSpsInfoFromFrame(node.pAVData, node.nAVDataSize, spsInfo, h.codec_id) >= 0) {
						Arrays.fill(sizes, 0);
						if (h.codec_id == 80) {
							com.p2p.h265_api.HWH265_GetWidth_APIs.h265ParseSequenceParameterSet(node.pAVData, spsInfo[1], sizes, spsInfo[0]);
						} else {
							com.p2p.h265_api.HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(node.pAVData, spsInfo[1], sizes, spsInfo[0]);
						}
						if (sizes[0] > 0 && sizes[1] > 0) {
							if (location >= 0 && h.codec_id == 80 && (sizes[0] != width || sizes[1] != height)
									&& ConstantsCore.m_nInitH265DecoderMore[location] != -1) {
								com.p2p.h265_api.HWH265_APIs.delete(location);
								ConstantsCore.m_nInitH265DecoderMore[location] = -1;
							}
							width = sizes[0];
							height = sizes[1];
						}
					}
				}
			} else if (lastFrameNo != 0 && h.frameno != lastFrameNo + 1) {
				// 丢帧后从下一个I帧开始解码
				needKeyFrame = true;
				lastFrameNo = h.frameno;
				return;
			}
			lastFrameNo = h.frameno;
			if (width <= 0 || height <= 0 || location < 0) return;
			int bufferSize = width * height * 3 / 2;
			if (yuv.length != bufferSize) yuv = new byte[bufferSize];
			int ret;
			if (h.codec_id == 80) {
				if (ConstantsCore.m_nInitH265DecoderMore[location] == -1) {
					ConstantsCore.m_nInitH265DecoderMore[location] = com.p2p.h265_api.HWH265_APIs.createWithChannel(location, width, height);
				}
				ret = com.p2p.h265_api.HWH265_APIs.decodeAU(location, node.pAVData, node.nAVDataSize, yuv, bufferSize, sizeOut);
			} else if (h.codec_id == 78) {
				String decodeKey = String.valueOf(location);
				if (ConstantsCore.m_nInitH264DecoderMore[location] == -1) {
					ConstantsCore.m_nInitH264DecoderMore[location] = FfmpegIF.DecodeInitWithStringChannel(decodeKey, width, height, 28);
				}
				ret = FfmpegIF.DecodingNewYUVWithStringChannel(decodeKey, yuv, bufferSize, node.pAVData, node.nAVDataSize, sizeOut);
			} else {
				return;
			}
			if (ret <= 0) {
				needKeyFrame = true;
				return;
			}
			needKeyFrame = false;
			if (sizeOut[0] > 0 && sizeOut[1] > 0 && (sizeOut[0] != width || sizeOut[1] != height)) {
				width = sizeOut[0];
				height = sizeOut[1];
				return;
			}
			long ts = h.tv_sec * 1000L + h.tv_msec / 1000;
			if (key.endsWith("_pb") && lastTs != 0) {
				long gap = ts - lastTs;
				if (gap > 0 && gap < 1000) {
					try {
						Thread.sleep(gap);
					} catch (InterruptedException ignored) {
					}
				}
			}
			lastTs = ts;
			int kbps = bitRate();
			for (IAVListener l : listenersFor(deviceId, channel)) {
				l.updateMoreYUVFrame(deviceId, channel, yuv, width, height, kbps, key);
				l.updateMoreDataAVInfoDate(deviceId, channel, h.tv_sec, (byte) 0);
			}
		}
	}

	// ---------------------------------------------------------------- 音频

	public void openAudioDecode(String did) {
		audioDecode.put(did, true);
	}

	public void closeAudioDecode(String did) {
		audioDecode.remove(did);
		if (audioDecode.isEmpty()) stopAudioPlayer();
	}

	/**
	 * 只播放该通道的音频，-1 为不限
	 */
	public void setAudioOnlyChannel(int channel) {
		audioOnlyChannel = channel;
	}

	public void setAudioMuted(boolean muted) {
		audioMuted = muted;
	}

	private void onAudioFrame(String did, RealMediaHeader header, byte[] packet, int offset, int len) {
		byte[] g711 = new byte[len];
		System.arraycopy(packet, offset, g711, 0, len);
		RecordingWriter writer = recorders.get(did + "_" + header.channel);
		if (writer != null && audioEnabled) {
			try {
				writer.writeAudio(header, g711, len, false);
			} catch (Throwable e) {
				LogUtils2.logError(TAG, "record audio failed " + e);
			}
		}
		if (!audioDecode.containsKey(did) || audioMuted) return;
		if (audioOnlyChannel >= 0 && header.channel != audioOnlyChannel) return;
		byte[] pcm = new byte[len * 2];
		int[] outLen = new int[1];
		if (header.codec_id == 138) {
			AdpcmCodec.G711A_AudioDecode(pcm, outLen, g711, len);
		} else if (header.codec_id == 137) {
			AdpcmCodec.G711U_AudioDecode(pcm, outLen, g711, len);
		} else {
			return;
		}
		AudioPlayer player = audioPlayer();
		if (player != null) player.write(pcm, outLen[0]);
	}

	private synchronized AudioPlayer audioPlayer() {
		if (audioPlayer == null) {
			try {
				audioPlayer = new AudioPlayer();
			} catch (Throwable e) {
				LogUtils2.logError(TAG, "audio track unavailable " + e);
				return null;
			}
		}
		return audioPlayer;
	}

	private synchronized void stopAudioPlayer() {
		if (audioPlayer != null) {
			audioPlayer.release();
			audioPlayer = null;
		}
	}

	/**
	 * 8kHz 单声道16位 PCM 播放
	 */
	private static class AudioPlayer {
		private final AudioTrack track;

		AudioPlayer() {
			int min = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 3200) * 2, AudioTrack.MODE_STREAM);
			track.play();
		}

		void write(byte[] pcm, int len) {
			track.write(pcm, 0, len);
		}

		void release() {
			try {
				track.stop();
			} catch (Throwable ignored) {
			}
			track.release();
		}
	}

	// ---------------------------------------------------------------- 对讲

	/**
	 * 开始向设备发送麦克风声音（G711u）
	 */
	public synchronized void startSpeak(String did, int channel) {
		stopSpeak();
		talkThread = new TalkThread(did, channel);
		talkThread.start();
	}

	public synchronized void stopSpeak() {
		if (talkThread != null) {
			talkThread.running = false;
			talkThread.interrupt();
			talkThread = null;
		}
	}

	public synchronized boolean isSpeaking() {
		return talkThread != null;
	}

	private class TalkThread extends Thread {
		final String did;
		final int channel;
		volatile boolean running = true;

		TalkThread(String did, int channel) {
			super("P2PTalk-" + did);
			this.did = did;
			this.channel = channel;
		}

		@Override
		public void run() {
			AudioRecord record = null;
			try {
				int size = Math.max(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 640);
				record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, size * 2);
				record.startRecording();
				byte[] pcm = new byte[640];
				byte[] g711 = new byte[320];
				int[] outLen = new int[1];
				while (running) {
					int n = record.read(pcm, 0, pcm.length);
					if (n <= 0) {
						Thread.sleep(40);
						continue;
					}
					AdpcmCodec.G711U_AudioEncode(g711, outLen, pcm, n);
					DevSession s = sessions.get(did);
					if (s != null && s.handle > 0) {
						P2PLink.sendAudio(s.handle, channel, g711, outLen[0]);
					}
				}
			} catch (Throwable e) {
				LogUtils2.logError(TAG, "talk stopped " + e);
			} finally {
				if (record != null) {
					try {
						record.stop();
					} catch (Throwable ignored) {
					}
					record.release();
				}
			}
		}
	}

	// ---------------------------------------------------------------- 录像

	/**
	 * 开始录制设备通道的实时码流到 path（私有格式），停止后转换为MP4
	 */
	public void startRecord(String did, int channel, String path, OnMp4ConvertOver listener) {
		String key = did + "_" + channel;
		RecordingWriter writer = new RecordingWriter(path);
		writer.setFileName(path);
		recorders.put(key, writer);
		recordPaths.put(key, path);
		recordListener = listener;
	}

	/**
	 * 停止设备所有通道的录像并开始转换，返回是否有正在进行的录像
	 */
	public boolean stopRecord(String did) {
		boolean any = false;
		for (String key : new ArrayList<>(recorders.keySet())) {
			if (key.startsWith(did + "_")) {
				RecordingWriter writer = recorders.remove(key);
				String path = recordPaths.remove(key);
				try {
					writer.close();
				} catch (Throwable e) {
					LogUtils2.logError(TAG, "record close failed " + e);
				}
				any = true;
				convert(path);
			}
		}
		return any;
	}

	public boolean isRecording(String did) {
		for (String key : recorders.keySet()) {
			if (key.startsWith(did + "_")) return true;
		}
		return false;
	}

	/**
	 * 把私有格式录像文件转换为MP4，结果交给 listener
	 */
	public void convertToMp4(String prvPath, OnMp4ConvertOver listener) {
		recordListener = listener;
		convert(prvPath);
	}

	private void convert(String prvPath) {
		OnMp4ConvertOver listener = recordListener;
		java.io.File src = TextUtils.isEmpty(prvPath) ? null : new java.io.File(prvPath);
		// 只有文件头（19字节）或空文件说明没有录到画面
		if (src == null || src.length() <= ConstantsCore.LOCAL_FILE_HEAD.length) {
			if (listener != null) listener.onFail();
			return;
		}
		int dot = prvPath.lastIndexOf('.');
		String mp4 = (dot > 0 ? prvPath.substring(0, dot) : prvPath) + ".mp4";
		try {
			int[] array = Mp4V2Converter.createFile(1, prvPath, mp4, 1, 8000, 0L);
			if (array == null || array.length < 2 || array[0] != 0) {
				if (array != null && array.length > 1) Mp4V2Converter.destroy(array[1]);
				if (listener != null) listener.onFail();
				return;
			}
			synchronized (convertSources) {
				convertSources.put(array[1], prvPath);
			}
			Mp4V2Converter.getInstance().setSrcPath(array[1], prvPath);
			Mp4V2Converter.getInstance().setDesPath(array[1], mp4);
		} catch (Throwable e) {
			LogUtils2.logError(TAG, "mp4 convert unavailable " + e);
			if (listener != null) listener.onFail();
		}
	}

	/**
	 * MP4 转换进度（0-100），到 100 时释放转换器、删除私有格式文件并通知录像监听
	 */
	public void onConvertProgress(final int reference, double progress, final String srcPath, final String desPath) {
		synchronized (convertSources) {
			if (!convertSources.containsKey(reference)) return;
			if (progress >= 100) convertSources.remove(reference);
		}
		final OnMp4ConvertOver listener = recordListener;
		if (listener != null) listener.onProgress((int) progress);
		if (progress >= 100) {
			DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					try {
						Mp4V2Converter.destroy(reference);
					} catch (Throwable e) {
						LogUtils2.logError(TAG, "mp4 destroy " + e);
					}
					java.io.File des = new java.io.File(desPath);
					if (des.exists()) {
						new java.io.File(srcPath).delete();
						if (listener != null) listener.onSuccess(desPath);
					} else if (listener != null) {
						listener.onFail();
					}
				}
			});
		}
	}

	/**
	 * 转换器输出的原始码流（转MP4过程中回调），只用于统计
	 */
	public void onRawStream(int reference, double progress, byte[] data, long timestamp, long duration) {
		LogUtils2.logDebug(TAG, "raw stream ref:" + reference + " progress:" + progress + " ts:" + timestamp
				+ " len:" + (data == null ? 0 : data.length));
	}
}
