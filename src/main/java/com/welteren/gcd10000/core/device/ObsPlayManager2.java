/*
 * Plays back recordings kept in cloud object storage and turns them into local files. It queries
 * an index server over HTTP for day and type lists, the file holding a start time, and a month
 * calendar; the query callbacks store fileList and currentFile for later playback.
 * ObsDownloadThread then fetches those files in ranged chunks and feeds the bytes to a native
 * stream parser whose handle is parseHandle. onStreamData routes parsed frames by codec: video
 * goes to a per-channel VideoDecodeThread that paces, decodes and hands YUV frames to listeners,
 * and audio goes to videoFifo for AudioPlayThread. startStreamParse must succeed before
 * startPlayback, which returns at once while parseHandle is -1. Decoder queue depth switches
 * downloading on and off through downloadEnabled, and the recording and mp4 conversion paths share
 * the frame queues and file streams.
 */
package com.welteren.gcd10000.core.device;

import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.Log;

import com.welteren.core.AdpcmCodec;
import com.welteren.core.FfmpegIF;
import com.welteren.core.Mp4V2Converter;
import com.welteren.core.ObsStreamParse;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsNetCallback;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsPlayListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.ObsOkhttpManager;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.entity.VideoNodeByProtocol;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.utils.LogUtils2;
import com.welteren.gcd10000.core.utils.ObsJsonParser2;
import com.welteren.gcd10000.core.utils.TimeUtils2;
import com.obs.services.exception.ObsException;
import com.obs.services.model.GetObjectRequest;
import com.obs.services.model.ObsObject;
import com.obs.services.model.ProgressListener;
import com.obs.services.model.ProgressStatus;
import com.p2p.h265_api.HWH265_APIs;
import com.p2p.h265_api.HWH265_GetWidth_APIs;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Process-wide singleton reached through getInstance; all playback, recording and conversion state
 * lives in its fields and is shared by the worker threads defined inside it.
 */
public class ObsPlayManager2 {
	public static final String LOG_TAG = "ObsPlayManager";
	private static ObsPlayManager2 instance;
	/**
	 * Every query method returns without sending a request while this is empty.
	 */
	public static String baseUrl = "";
	public static final String SALE_SERVER= "/sale-server";
	public static final String STORE_SERVER = "/store-server";
	public static final String INDEXES_SERVER = "/indexes-server";
	public static final String USERS_CENTER_SERVER = "/users-center-server";

	public static final String AUTH_PATH = "/api/v1/index/auth";
	private static final String RESOURCE_PATH = "/api/v1/index/resource";
	private static final String I_INDEX_PATH = "/api/v1/index/i-index";
	public static final String CALENDAR_PATH = "/api/v1/query/calendar";
	public static final String LOGIN_PATH = "/api/v1/userCenter/login";
	public static final String THIRD_LOGIN_PATH = "/api/v1/userCenter/third-login";
	public static String authToken = "";
	public static String userToken = "";

	/**
	 * Downloads fileList in order, starting at currentFile and at that file's pos offset. Each
	 * loop pass fetches one byte range and passes it to feedStream, moving to the next file once
	 * the range reaches the last byte.
	 */
	private class ObsDownloadThread extends Thread {
		public boolean running = true;
		/**
		 * Index into fileList of the file being read; it reaches fileList.size() after the last
		 * chunk of the last file, which ends the thread.
		 */
		private List<OBS_FILE> fileList;
		private int curIndex = 0;
		// last byte offset of one ranged request (51200 bytes per request)
		private final int READ_CHUNK_SIZE = 51199;
		/**
		 * Last valid byte offset of the current file, size - 1, read once per file while
		 * needFileLength is set.
		 */
		private long curFileLastByteIndex = 0;
		public boolean needReinit = false;
		/**
		 * Offset where the next ranged request starts; reset to 0 for each new file.
		 */
		private long readIndex = 0;

		private boolean needFileLength = true;
		private boolean authed = false;

		/**
		 * findFileIndex must run before currentFile.pos is read, because it replaces currentFile
		 * when that is null or not in the list. fileList must be non-empty here.
		 */
		public ObsDownloadThread(List<OBS_FILE> fileList) {
			this.fileList = fileList;
			curIndex = findFileIndex(currentFile);
			readIndex = currentFile.pos;
			LogUtils2.logError("core_", "download thread begin: curIndex:" + curIndex + " readIndex:" + readIndex);
		}

		@Override
		public void run() {
			OBS_FILE obs_file;

			// Setting running to false only takes effect at the top of a pass, so a request
			// already in flight still completes and is fed to the parser.
			while (running) {
				// Flow control: the decode thread clears downloadEnabled when its queue is full,
				// and this loop then polls every 500 ms without fetching.
				if (!downloadEnabled) {
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}

				// Authentication is awaited once per thread: obs_auth is called again every 200 ms
				// until the shared client exists.
				if (!authed) {
					if (ObsOkhttpManager.obsClient == null) {
						ObsOkhttpManager.obs_auth();
						try {
							sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					authed = true;
				}

				obs_file = fileList.get(curIndex);
				if (needFileLength) {
					curFileLastByteIndex = obs_file.size - 1;
					needFileLength = false;
				}
				GetObjectRequest gor = new GetObjectRequest(ObsOkhttpManager.OBS_bucket, obs_file.fileUrl);
				gor.setRangeStart(readIndex);
				LogUtils2.logWarn("download_", "obs readIndex:" + readIndex + " curFileLastByteIndex:" + curFileLastByteIndex + " curIndex:" + curIndex + " size:" + fileList.size() + " len:" + obs_file.size);

				// Example with a 100000-byte file (last byte 99999): readIndex 0 gives range
				// 0..51199 and next readIndex 51200; then 51200 + 51199 reaches past 99999, so the
				// range is 51200..99999 and the thread moves to the next file. curIndex advances
				// before the request is sent, so the logs below already show the next index.
				if (readIndex + READ_CHUNK_SIZE >= curFileLastByteIndex) {
					readIndex = curFileLastByteIndex;
					gor.setRangeEnd(curFileLastByteIndex);
					curIndex++;
					LogUtils2.logWarn("download_", "obs downloadcurIndex:" + curIndex);
					readIndex = 0;
					needFileLength = true;
				} else {
					gor.setRangeEnd(readIndex + READ_CHUNK_SIZE);
					readIndex += READ_CHUNK_SIZE + 1;
				}

				ObsObject obsObject;
				try {
					obsObject = ObsOkhttpManager.obsClient.getObject(gor);
				} catch (ObsException e) {
					LogUtils2.logWarn("core_",  "obs download error. index:" + curIndex + "responsecode:" + e.getResponseCode() + "e:" + e.toString());
					// A 403 or 404 skips the file instead of ending playback. The parser is
					// rebuilt so bytes from a partly read file do not mix with the next one, and
					// the decode queue is emptied. Any other storage error ends the thread.
					if ("403".equals(e.getErrorCode()) || 404 == e.getResponseCode() || 403 == e.getResponseCode()) {
						// skip the file that cannot be read and restart parsing with the next one
						curIndex++;
						readIndex = 0;
						needFileLength = true;
						if (curIndex > fileList.size() - 1) {
							LogUtils2.logWarn("core_", "obs download break curIndex:" + curIndex);
							break;
						}
						needReinit = true;
						recreateParser();
						continue;
					}
					LogUtils2.logError("core_", "obs download break curIndex:" + curIndex);
					break;
				}
				// The whole range, at most 51200 bytes, is buffered in memory before it goes to
				// the parser in one call.
				try {
					InputStream inputStream = obsObject.getObjectContent();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] cache = new byte[1024];
					int len = 0;
					while ((len = inputStream.read(cache)) != -1) {
						bos.write(cache, 0, len);
					}
					byte[] buff = bos.toByteArray();
					bos.close();
					inputStream.close();
					feedStream(buff, buff.length);
					LogUtils2.logInfo("core_", "obs download: : curIndex:" + curIndex + " next readIndex:" + readIndex + " lastPos" + curFileLastByteIndex + " file:" + obs_file.fileUrl + " download:" + buff.length);
					// Reached after the final chunk of the final file has been fed.
					if (curIndex > fileList.size() - 1) {
						LogUtils2.logError("core_", "obs download break curIndex:" + curIndex);
						break;
					}
					try {
						sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} catch (IOException e) {
					LogUtils2.logError("core_", "obs download error. index:" + curIndex + " readIndex:" + readIndex);
				}
			}
		}
	}

	/**
	 * Maps a "deviceId_channel" key to a decoder slot from 0 to 15. The decode thread waits for
	 * its entry, and the slot indexes the shared decoder tables in ConstantsCore.
	 */
	public ConcurrentHashMap<String, Integer> slotByKey = new ConcurrentHashMap<>(16);
	/**
	 * Holds one entry, "location": the slot from which allocateSlot starts its next search.
	 */
	public ConcurrentHashMap<String, Integer> slotCounters = new ConcurrentHashMap<>(4);
	/**
	 * One decode thread per "deviceId_channel" key, created lazily in onStreamData.
	 */
	public ConcurrentHashMap<String, VideoDecodeThread> decodeThreads = new ConcurrentHashMap<>(16);
	/**
	 * Frame listeners by key; notifyListeners looks up both the channel key and the device's
	 * "_10000" key.
	 */
	private ConcurrentHashMap<String, IAVListener> avListeners = new ConcurrentHashMap<>();
	private boolean obsPlaying = false;
	private boolean paused = false;
	private String currentKey = "";
	/**
	 * Handle of the playback parser; -1 means none. onStreamData compares a frame's index with it
	 * to route the frame.
	 */
	private int parseHandle = -1;
	/**
	 * Separate parser handle used only by convertFromObs; frames tagged with it are written to a
	 * file instead of being decoded.
	 */
	private int convertParseHandle = -1;
	/**
	 * Output stream for conversion frames, opened lazily by writeFrameToFile and closed by
	 * ConvertDownloadThread.
	 */
	private BufferedOutputStream frameFileStream = null;
	/**
	 * Set after a conversion download has finished, so frames the parser delivers late are no
	 * longer written.
	 */
	private boolean skipFrameWrites = false;
	private String convertKey = "";
	private byte[] obsBuffer;

	private String deviceId = "";
	private String channelNo = "";
	private ObsDownloadThread downloadThread = null;
	private boolean recording = false;
	private String recordPath = "";
	public boolean recordRunning = false;
	private boolean audioEnabled = false;
	private AudioPlayThread audioThread = null;
	private boolean audioTrackOn = false;
	private AudioTrack audioTrack = null;
	/**
	 * Despite its name, this queue carries the audio nodes (codec 137) from onStreamData to
	 * AudioPlayThread.
	 */
	private ProtocolVideoFifo videoFifo = new ProtocolVideoFifo(2400);
	/**
	 * Audio frames are decoded and written to the AudioTrack only while this is true; while false,
	 * the audio thread just sleeps out the time gaps between frames.
	 */
	public boolean pacingDisabled = false;
	/**
	 * Frames waiting for RecordThread; created on first use by enqueueRecord.
	 */
	private ProtocolRecordFifo recordFifo;
	private ObsPlayListener playListener;
	private ObsRetListener retListener;
	private OnMp4ConvertOver convertListener;
	private Set<Integer> convertingIds;
	private String parseKey = "";
	/**
	 * Cleared when a decode queue holds 200 or more frames and set again at 30 or fewer, which
	 * pauses and resumes ObsDownloadThread.
	 */
	private boolean downloadEnabled = true;
	/**
	 * Set by queryRecordsByType and cleared by stopPlayback; while set, queryIFrame adds it as the
	 * type filter.
	 */
	private String dayType = "";
	/**
	 * Frames stamped later than this value, in milliseconds, are dropped by decodeFrame; -1
	 * disables the check.
	 */
	private long endTimeLimit = -1;
	/**
	 * Replaced by every record-list query that returns at least one file; ObsDownloadThread and
	 * findFileIndex read it.
	 */
	private List<OBS_FILE> fileList;
	/**
	 * File where playback starts, set by the queryIFrame response; its pos gives the first byte
	 * offset to download.
	 */
	private OBS_FILE currentFile;

	private ObsPlayManager2() {
	}

	/**
	 * Creates the instance the first time it is requested and returns that same object afterwards.
	 */
	public static ObsPlayManager2 getInstance() {
		if (instance == null) {
			instance = new ObsPlayManager2();
		}
		return instance;
	}

	/**
	 * Rebuilds the playback parser between files. The old handle is destroyed and the current
	 * channel's decode queue emptied first, so no leftover data reaches the new parser or the
	 * decoder. The new parser uses stream type 1 and the key last stored in parseKey. parseHandle
	 * changes only when the first element of the create result is 0.
	 */
	private void recreateParser() {
		if (parseHandle != -1) {
			ObsStreamParse.destroy(parseHandle);
		}
		VideoDecodeThread decodeThread = decodeThreads.get(currentKey);
		if (decodeThread != null) {
			decodeThread.frameFifo.clear();
		}
		ObsStreamParse.getInstance();
		int[] array = ObsStreamParse.createStreamParse(1, parseKey);
		if (array[0] == 0) {
			parseHandle = array[1];
		}
	}

	/**
	 * One step of the record loop. It sleeps 10 ms when nothing is queued so the loop does not
	 * spin, and writes at most one node per call.
	 */
	private void writeRecordStep() {
		byte[] nAVData;
		ProtocolRecordFifo audioFifo = this.recordFifo;
		if (audioFifo == null || audioFifo.isEmpty()) {
			try {
				Thread.sleep(10L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return;
		}
		VideoNodeByProtocol regionProtocol = this.recordFifo.pop();
		// recording starts with the first I frame
		if (!recordRunning && regionProtocol != null && 1 == regionProtocol.m_header.frametype) {
			recordRunning = true;
			openRecordFile();
		}
		if (recordRunning) {
			nAVData = regionProtocol.allData;
			// The node's allData is written, not just pAVData.
			writeRecordBytes(nAVData);
		}
	}

	/**
	 * Opens recordPath in append mode and writes the local file header before any frame. If
	 * opening fails, the error is only printed and recordStream stays null.
	 */
	private void openRecordFile() {
		try {
			this.recordStream = new BufferedOutputStream(new FileOutputStream(this.recordPath, true));
			this.recordStream.write(ConstantsCore.LOCAL_FILE_HEAD);
			this.recordStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private BufferedOutputStream recordStream;

	/**
	 * Closing comes first so the file is complete on disk before convertPrvToMp4 reads the same
	 * path. Nothing happens if no file was opened.
	 */
	private void closeRecordFile() {
		if (this.recordStream != null) {
			try {
				this.recordStream.close();
				convertPrvToMp4(recordPath);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}


	/**
	 * Must run before any parser is created. It resets the slot search to 0, initialises the
	 * parser library and its callback, and starts the audio thread on the shared pool only when
	 * none is running.
	 */
	public void init() {
		this.slotCounters.put("location", Integer.valueOf(0));
		ObsStreamParse.initialize();
		ObsStreamParse.getInstance().initCallback();

		if (this.audioThread == null) {
			this.audioEnabled = true;
			this.audioThread = new AudioPlayThread();
			DevicesManage.getInstance().cachedThreadPool.execute(this.audioThread);
		}
	}

	/**
	 * Starts a fresh download thread over the current fileList and currentFile without setting up
	 * a parser or decode slot. An earlier thread still held in downloadThread is not stopped here.
	 */
	public void startDownload() {
		downloadThread = new ObsDownloadThread(fileList);
		downloadThread.start();
		downloadEnabled = true;
	}

	/**
	 * Halts download and parsing but keeps the decode thread and its slot alive, unlike
	 * stopPlayback. Queued video and audio are dropped and audio timing is reset, so the next
	 * stream is not paced against old timestamps.
	 */
	public void stopAll() {
		if (downloadThread != null) {
			downloadThread.running = false;
			downloadThread = null;
		}
		if (parseHandle != -1) {
			ObsStreamParse.destroy(parseHandle);
			parseHandle = -1;
		}
		VideoDecodeThread decodeThread = decodeThreads.get(currentKey);
		if (decodeThread != null) {
			decodeThread.frameFifo.clear();
		}
		if (audioThread != null) {
			videoFifo.clear();
			audioThread.resetTiming();
		}
	}

	/**
	 * RecordThread sees this after its current step, then closes the file and starts the mp4
	 * conversion.
	 */
	public void stopRecordLoop() {
		recording = false;
	}

	public void clearListeners() {
		ConcurrentHashMap<String, IAVListener> concurrentHashMap = this.avListeners;
		if (concurrentHashMap != null) {
			concurrentHashMap.clear();
		}
	}

	public void setPacingDisabled(boolean pacingDisabled) {
		this.pacingDisabled = pacingDisabled;
	}


	/**
	 * Frees the slot and tells the decode thread to stop. The thread itself releases its decoder
	 * and buffers once its loop ends.
	 */
	private synchronized void removeDecoder(String deviceId, String channelNo) {
		String key = deviceId + "_" + channelNo;
		if (slotByKey.containsKey(key)) {
			slotByKey.remove(key);
		}
		if (decodeThreads.containsKey(key)) {
			VideoDecodeThread videoDecodeThread = decodeThreads.get(key);
			videoDecodeThread.stopDecoding();
			decodeThreads.remove(key);
		}
	}

	/**
	 * Stores the key for later parser rebuilds. The handle is taken from element 1 whatever the
	 * outcome, so the caller must check the returned status in element 0. A parser left open from
	 * before is only logged and is not destroyed.
	 */
	public int startStreamParse(String streamType, String key) {
		parseKey = key;
		if (parseHandle != -1) {
			LogUtils2.logInfo("core_", "obs未正确关闭");
		}
		ObsStreamParse.getInstance();
		int[] array = ObsStreamParse.createStreamParse(Integer.parseInt(streamType), key);

		parseHandle = array[1];

		return array[0];
	}

	/**
	 * Does nothing until startStreamParse has set a handle. fileList must already hold files from
	 * a record query. The slot is allocated before downloading so the decode thread's wait for a
	 * slot can end.
	 */
	public void startPlayback(String deviceId, String channelNo, ObsPlayListener playListener) {
		if (parseHandle == -1) {
			return;
		}
		obsPlaying = true;
		paused = false;
		this.deviceId = deviceId;
		this.channelNo = channelNo;
		this.playListener = playListener;
		allocateSlot(deviceId, channelNo);

		downloadThread = new ObsDownloadThread(fileList);
		downloadThread.start();
		downloadEnabled = true;
	}

	/**
	 * Full teardown of the session: it destroys the parser, removes the decoder and its slot,
	 * stops downloading, clears pause and pacing flags and the type filter, and empties the audio
	 * queue.
	 */
	public void stopPlayback(String deviceId, String channelNo) {
		dayType = "";
		obsPlaying = false;
		if (parseHandle != -1) {
			ObsStreamParse.destroy(parseHandle);
		}
		parseHandle = -1;
		playListener = null;
		removeDecoder(deviceId, channelNo);
		if (downloadThread != null) {
			downloadThread.running = false;
			downloadThread = null;
		}
		paused = false;
		pacingDisabled = false;


		if (audioThread != null) {
			videoFifo.clear();
			audioThread.resetTiming();
		}
	}

	/**
	 * RecordThread drains recordFifo. The decode and audio threads fill it only while recording is
	 * true, so frames played before this call are not saved.
	 */
	public void startRecording(String path) {
		recording = true;
		recordPath = path;
		RecordThread recordThread = new RecordThread();
		recordThread.start();
	}

	/**
	 * Asks the index server which file holds beginTime; all three time strings are converted with
	 * TimeUtils2.parseDateTime. The answer is stored in currentFile and then passed to the
	 * listener. A network failure produces no callback at all.
	 */
	public void queryIFrame(String deviceId, String channelNo, String stream, String beginTime, String astrictMinTime, String astrictMaxTime, long userId,
			ObsRetListener listener) {
		if (TextUtils.isEmpty(baseUrl)) {
			return;
		}
		long utc = TimeUtils2.parseDateTime(beginTime);
		long minTime = TimeUtils2.parseDateTime(astrictMinTime);
		long maxTime = TimeUtils2.parseDateTime(astrictMaxTime);
		// Caps playback at the day of astrictMinTime; decodeFrame drops later frames.
		endTimeLimit = TimeUtils2.endOfDay(minTime) + 990;
		String url =
				baseUrl + INDEXES_SERVER + I_INDEX_PATH + "?time=" + utc + "&deviceId=" + deviceId + "&channel=" + channelNo + "&stream=" + stream + "&astrictMinTime=" +
						minTime + "&astrictMaxTime=" + maxTime + "&userId=" + userId;
		if (!TextUtils.isEmpty(dayType)) {
			url = baseUrl + INDEXES_SERVER + I_INDEX_PATH + "?time=" + utc + "&deviceId=" + deviceId + "&channel=" + channelNo + "&type=" + dayType +
					"&stream=" + stream + "&astrictMinTime=" + minTime + "&astrictMaxTime=" + maxTime + "&userId=" + userId;
		}
		LogUtils2.logError("core_", "IFrame requst:" + url);

		Request request = new Request.Builder().url(url).build();
		ObsOkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String responseData = response.body().string();
				LogUtils2.logError("core_", "IFrame resutl:" + responseData);
				OBS_FILE newObsFile = ObsJsonParser2.parseFile(responseData);
				// When the response cannot be parsed, the last file of the current list is used
				// instead, so playback starts from the end of the list.
				if (newObsFile == null && fileList != null && fileList.size() > 0) {
					newObsFile = fileList.get(fileList.size() - 1);
				}
				currentFile = newObsFile;
				listener.retObsFile(newObsFile);
			}
		});
	}


	/**
	 * Bytes are dropped while no playback parser exists.
	 */
	public void feedStream(byte[] inputData, int len) {
		if (parseHandle != -1) {
			ObsStreamParse.input(parseHandle, inputData, len);
		}
	}

	/**
	 * Clearing audioEnabled makes the audio thread leave its loop and stop the AudioTrack.
	 */
	public void release() {
		ObsStreamParse.release();
		if (audioThread != null) {
			audioEnabled = false;
			audioThread = null;
		}
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/**
	 * Receives one parsed frame for parser handle index. The payload size is the total minus 28
	 * bytes, so nTotalSize 1028 gives nSize 1000. Frames for the playback handle go to the decoder
	 * or audio queue; frames for the conversion handle go to a file.
	 */
	public void onStreamData(int index, byte[] frameData, int nTotalSize, int nOffset, int nFrameType, int nFrameNo, int tv_sec, int tv_msec, int msec, int nCodeType) {
		LogUtils2.logInfo("core_", "obs index" + index + " frametype" + nFrameType + " frameno" + nFrameNo + " code_id:" + nCodeType);
		int nSize = nTotalSize - 28;
		if (index == parseHandle) {
			if (0x86 == nFrameType) {
				return;
			}
			RealMediaHeader header = null;
			// Code type 0 becomes header codec 78 and type 4 becomes 80 (the H.264 and H.265 cases
			// in decodeFrame). Type 2 becomes audio codec 137, and any other type drops the frame.
			if (nCodeType == 0) {
				header = new RealMediaHeader(nFrameType, nFrameNo, Integer.parseInt(channelNo), 78,
						tv_sec, tv_msec, nSize);
			}else if (4 == nCodeType) {
				header = new RealMediaHeader(nFrameType, nFrameNo, Integer.parseInt(channelNo), 80,
						tv_sec, tv_msec, nSize);
			}else if (2 == nCodeType) {
				// Audio leaves header null, so after the decode thread check below it is not
				// queued for video decoding.
				VideoNodeByProtocol videoNode = new VideoNodeByProtocol(
						new RealMediaHeader(nFrameType, nFrameNo, Integer.parseInt(channelNo), 137,
								tv_sec, tv_msec, nSize), frameData, nSize);
				videoFifo.add(videoNode);
			}else {
				Log.w("ObsPlayManager", "readStream 无法解码的类型: " + nCodeType);
				return;
			}

			// The decode thread is created on the first frame of the current key. It gets an
			// 800-frame queue during playback and 60 otherwise. deviceKey is currentKey up to its
			// last underscore, so "abc_1" gives "abc".
			VideoDecodeThread decodeThread = decodeThreads.get(currentKey);
			if (decodeThread == null) {
				String deviceKey = currentKey.substring(0, currentKey.lastIndexOf("_"));
				if (obsPlaying) {
					decodeThread = new VideoDecodeThread(currentKey, deviceKey, Integer.parseInt(channelNo), 800);
				} else {
					decodeThread = new VideoDecodeThread(currentKey, deviceKey, Integer.parseInt(channelNo), 60);
				}

				decodeThreads.put(currentKey, decodeThread);
				decodeThread.start();
			}

			if (header != null) {
				if (nSize > 0) {
					// Only frame types 1 and 2 with a positive payload reach the decoder.
					if (nFrameType == 1 || nFrameType == 2) {
						VideoNodeByProtocol videoNode2 = new VideoNodeByProtocol(header, frameData, nSize);
						decodeThread.frameFifo.add(videoNode2);
					}
				}
			}
		} else if (convertParseHandle == index) {
			// convertKey holds the output file path set by ConvertDownloadThread.
			writeFrameToFile(convertKey, frameData);
		}
	}

	/**
	 * Opens the conversion parser with stream type 2 and re-enables frame writes. It also
	 * overwrites parseKey, which recreateParser reuses later.
	 */
	public int openConvertParser(String key) {
		skipFrameWrites = false;
		parseKey = key;
		ObsStreamParse.getInstance();
		int[] array = ObsStreamParse.createStreamParse(Integer.parseInt("2"), key);
		convertParseHandle = array[1];
		LogUtils2.logError("core_", "obsStreamParseConvertIndex:" + convertParseHandle);
		return array[0];
	}

	/**
	 * Idempotent; does nothing while no track is active.
	 */
	public synchronized void stopAudioTrack() {
		if (!audioTrackOn) {
			return;
		}
		if (audioTrack != null) {
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
		}
		audioTrackOn = false;
	}

	/**
	 * Returns false when a track is already active, when getMinBufferSize reports an error (-1 or
	 * -2), or when construction fails. Example: channelMode 0 and encodingMode 1 give a mono,
	 * 16-bit track.
	 */
	public synchronized boolean startAudioTrack(int sampleRate, int channelMode, int encodingMode) {
		if (audioTrackOn) {
			return false;
		}
		// 3 = stereo, 2 = mono channel configuration
		int channelConfig = channelMode == 1 ? 3 : 2;
		// 2 = 16 bit PCM, 3 = 8 bit PCM
		int audioFormat = encodingMode == 1 ? 2 : 3;
		int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
		if (minBufferSize == -2 || minBufferSize == -1) {
			return false;
		}
		AudioTrack track;
		try {
			// music stream in streaming mode
			track = audioTrack = new AudioTrack(3, sampleRate, channelConfig, audioFormat, minBufferSize, 1);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
		track.play();
		audioTrackOn = true;
		return true;
	}

	/**
	 * The queue is created with capacity 300 on first use and set to null again by RecordThread
	 * after a recording.
	 */
	private void enqueueRecord(VideoNodeByProtocol node) {
		if (recordFifo == null) {
			recordFifo = new ProtocolRecordFifo(300);
		}
		recordFifo.add(node);
	}


	/**
	 * Searches the 16 slots round-robin from the stored position. Example: position 3 with slots 3
	 * and 4 taken assigns 5 and stores 6. A key that already has a slot keeps it. If all 16 are
	 * taken, nothing is assigned and the decode thread keeps waiting. currentKey is updated in
	 * every case.
	 */
	private synchronized void allocateSlot(String deviceId, String channelNo) {
        currentKey = deviceId + "_" + channelNo;
        if (slotByKey.containsKey(currentKey)) {
            return;
        }
        int nCount2 = slotCounters.get("location");
        int packedData = nCount2 + 16;
        for (int counter = slotCounters.get("location"); counter < packedData; counter++) {
            if (!slotByKey.containsValue(counter % 16)) {
                slotByKey.put(currentKey, counter % 16);
                slotCounters.put("location", (counter % 16) + 1);
                return;
            }
        }
	}

	/**
	 * Holds one listener per key. An existing entry is replaced only when the new listener is not
	 * already registered under some key.
	 */
	public void addListener(String deviceId, int channel, IAVListener listener) {
		String key = deviceId + "_" + channel;
		if (!avListeners.containsKey(key)) {
			avListeners.put(key, listener);
		} else if (!avListeners.containsValue(listener)) {
			avListeners.put(key, listener);
		}
	}

	/**
	 * Lists one day's recordings. A non-empty answer replaces fileList, which later playback
	 * downloads from, and is passed on as RecordListVO items. A failure or an empty answer passes
	 * null.
	 */
	public void queryRecordsByDay(String beginTime, String endTime, String deviceId, String channelNo, String stream, long userId,
			ObsRetListener listener) {
		if (TextUtils.isEmpty(baseUrl)) {
			return;
		}
		long beginTimeUTC = TimeUtils2.parseDateTime(beginTime);
		long endTimeUTC = TimeUtils2.parseDateTime(endTime);

		String url = baseUrl + INDEXES_SERVER + RESOURCE_PATH + "?beginTime=" + beginTimeUTC + "&endTime=" + endTimeUTC + "&deviceId=" + deviceId +
				"&channel=" + channelNo + "&stream=" + stream + "&limit=" + 0 + "&userId=" + userId;
		LogUtils2.logError("core_", "day url:" + url);

		Request request = new Request.Builder().url(url).build();
		ObsOkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				listener.retObsRecordList(null);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String responseData = response.body().string();
				LogUtils2.logError("core_", "day result:" + responseData);
				List<OBS_FILE> listOBS_FILE = ObsJsonParser2.parseFileList(responseData);
				if (listOBS_FILE != null && listOBS_FILE.size() > 0) {
					fileList = listOBS_FILE;
					List<RecordListVO> recordInfo = ObsJsonParser2.toRecordList(listOBS_FILE);
					listener.retObsRecordList(recordInfo);
				} else {
					listener.retObsRecordList(null);
				}
			}
		});
	}

	/**
	 * A non-empty filter is stored in dayType at once, before the answer arrives, so the next
	 * queryIFrame is filtered even if this request fails.
	 */
	public void queryRecordsByType(String beginTime, String endTime, String deviceId, String channelNo, String filter, String stream, long userId, ObsRetListener listener) {
		if (TextUtils.isEmpty(baseUrl)) {
			return;
		}
		long beginTimeUTC = TimeUtils2.parseDateTime(beginTime);
		long endTimeUTC = TimeUtils2.parseDateTime(endTime);
		if (!TextUtils.isEmpty(filter)) {
			dayType = filter;
		}
		String url = baseUrl + INDEXES_SERVER + RESOURCE_PATH + "?beginTime=" + beginTimeUTC + "&endTime=" + endTimeUTC + "&deviceId=" + deviceId +
				"&channel=" + channelNo + "&type="+filter+"&stream=" + stream + "&limit=" + 0 + "&userId=" + userId;
		LogUtils2.logError("core_", "day type url:" + url);

		Request request = new Request.Builder().url(url).build();
		ObsOkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				listener.retObsRecordList(null);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String responseData = response.body().string();
				LogUtils2.logError("core_", "day type return:" + responseData);
				List<OBS_FILE> listOBS_FILE = ObsJsonParser2.parseFileList(responseData);
				if (listOBS_FILE != null && listOBS_FILE.size() > 0) {
					fileList = listOBS_FILE;
					List<RecordListVO> recordInfo = ObsJsonParser2.toRecordList(listOBS_FILE);
					listener.retObsRecordList(recordInfo);
				} else {
					listener.retObsRecordList(null);
				}
			}
		});
	}

	/**
	 * Matches by beginTime. A null target gives index 0, and an unmatched one gives the last
	 * index; both cases also replace currentFile. fileList must be non-empty.
	 */
	private int findFileIndex(OBS_FILE desFile) {
		int index = 0;
		if (desFile == null) {
			currentFile = fileList.get(0);
		} else {
			for (int i = 0; i < fileList.size(); i++) {
				if (this.fileList.get(i).beginTime == desFile.beginTime) {
					return i;
				}
			}
			LogUtils2.logError("core_", "desFile not match");
			currentFile = fileList.get(fileList.size() - 1);
			index = fileList.size() - 1;
		}
		return index;
	}

	/**
	 * beginTime is sent as given, not converted to UTC, and is also used to build the day bitmap.
	 * A network failure produces no callback.
	 */
	public void queryMonthCalendar(String beginTime, String utc, String deviceId, String channelNo, String type, String stream, ObsRetListener listener) {
		if (TextUtils.isEmpty(baseUrl)) {
			return;
		}
		String url = baseUrl + INDEXES_SERVER + CALENDAR_PATH + "?time=" + beginTime + "&utc=" + utc + "&deviceId=" + deviceId + "&channel=" + channelNo +
				"&stream=" + stream;
		Request request = new Request.Builder().url(url).get().build();
		LogUtils2.logError("core_", "month url:" + url);
		ObsOkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String responseData = response.body().string();
				LogUtils2.logError("core_", "month onResponse:" + responseData);
				List<String> dayList = ObsJsonParser2.parseTimeList(responseData);
				listener.getInfoByMonth(buildMonthBitmap(dayList, beginTime));
			}

			@Override
			public void onFailure(Call call, IOException e) {

			}
		});
	}

	/**
	 * Returns one character per day of the month, "1" when dayList contains that day as
	 * year-month-dd. beginTime must start with year and month separated by "-". The month is used
	 * exactly as written, so its padding must match dayList. Example: a 30-day month with only
	 * days 01 and 03 listed gives "1010" followed by 26 zeros. An empty or null list returns null.
	 */
	public String buildMonthBitmap(List<String> dayList, String beginTime) {
		if (dayList == null || dayList.size() == 0) {
			return null;
		}
		String year = beginTime.split("-")[0];
		String month = beginTime.split("-")[1];
		int daysInMonth = TimeUtils2.daysInMonth(Integer.parseInt(year), Integer.parseInt(month));
		StringBuilder monthByte = new StringBuilder();
		for (int i = 0; i < daysInMonth; i++) {
			String day = String.format(Locale.ENGLISH, "%02d", i + 1);
			String theDay = year + "-" + month + "-" + day;
			if (dayList.contains(theDay)) {
				monthByte.append("1");
			} else {
				monthByte.append("0");
			}
		}
		return monthByte.toString();
	}


	/**
	 * Each write is flushed so the file holds whole frames even if the process stops.
	 */
	private void writeRecordBytes(byte[] obsStreamBuffer) {
		try {
			recordStream.write(obsStreamBuffer);
			recordStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	class RecordThread extends Thread {
		public RecordThread() {
			LogUtils2.logError("core_", "RecordThread create");
		}

		@Override
		public void run() {
			super.run();
			while (recording) {
				writeRecordStep();
			}
			LogUtils2.logError("core_", "RecordThread end");
			if (recordRunning) {
				closeRecordFile();
				if (!recordFifo.isEmpty()) {
					recordFifo.clear();
					recordFifo = null;
				}
				recordRunning = false;
			}
		}
	}

	/**
	 * The mp4 path replaces the extension, so "/a/b.prv" becomes "/a/b.mp4"; prvPath must contain
	 * a dot. An empty or missing source reports failure. The converter index is stored in
	 * convertingIds so onConvertProgress accepts callbacks only for conversions started here.
	 */
	public void convertPrvToMp4(String prvPath) {
		String mp4Path = prvPath.substring(0, prvPath.lastIndexOf(".")) + ".mp4";
		File file = new File(prvPath);
		if (file.length() == 0) {
			if (convertListener != null) {
				LogUtils2.logError("core_", "convertPrv2Mp4 srcPath null");
				convertListener.onFail();
			}
			return;
		}
		int[] array = Mp4V2Converter.createFile(0, prvPath, mp4Path, 1, 8000, 0);
		LogUtils2.logError("core_", "mp4 array:" + array[0] + "/" + array[1]);
		int index = array[1];
		if (array[0] == 0) {
			if (convertingIds == null) {
				convertingIds = new HashSet<>();
			}
			convertingIds.add(index);
			Mp4V2Converter.getInstance().setSrcPath(index, prvPath);
			Mp4V2Converter.getInstance().setDesPath(index, mp4Path);
		} else {
			LogUtils2.logError("core_", "mp4 createFile error:" + array[0]);
			int destroy = Mp4V2Converter.destroy(index);
			if (convertingIds != null) {
				convertingIds.remove(index);
			}
			if (convertListener != null) {
				convertListener.onFail();
			}
			LogUtils2.logError("core_", "mp4 createFile error destroy:" + destroy);
		}
	}

	/**
	 * The parser is opened before the download starts, so its handle exists when the first bytes
	 * arrive. convertKey is the output file path that onStreamData writes parsed frames to.
	 */
	public void convertFromObs(String fileUrl, String convertKey, String key, OnMp4ConvertOver convertOver) {
		openConvertParser(key);
		ConvertDownloadThread convertDownloadThread = new ConvertDownloadThread(fileUrl, convertKey);
		convertDownloadThread.start();
		setConvertListener(convertOver);
	}

	/**
	 * Creates the file if it is missing, even when buff is null. On the first frame it opens an
	 * appending stream and writes the local file header once; later frames are appended until
	 * skipFrameWrites is set.
	 */
	public void writeFrameToFile(String filePath, byte[] buff) {
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		File file1 = new File(filePath);
		if (!file1.exists()) {
			try {
				file1.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (buff == null) {
			return;
		}
		try {
			if (frameFileStream == null) {
				LogUtils2.logError("core_", "writeFrame2File init");
				frameFileStream = new BufferedOutputStream(new FileOutputStream(filePath, true));
				frameFileStream.write(ConstantsCore.LOCAL_FILE_HEAD);
				frameFileStream.flush();
			}
			if (!skipFrameWrites) {
				frameFileStream.write(buff);
				frameFileStream.flush();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Consumes the audio nodes in videoFifo. It sleeps out frame gaps, or, when pacingDisabled is
	 * true, decodes each node and writes it to the AudioTrack.
	 */
	class AudioPlayThread implements Runnable {
		public static final int PCM_BUF_SIZE = 5120;
		public static final int FRAME_BYTES = 320;
		public static final int DECODED_FRAME_BYTES = 640;

		/**
		 * Output buffer for one node: room for 8 decoded frames of 640 bytes each.
		 */
		byte[] pcmOut = new byte[AudioPlayThread.PCM_BUF_SIZE];

		private int outLength;
		private int frameCount;

		byte[] decodedBuf = new byte[AudioPlayThread.DECODED_FRAME_BYTES];

		private byte[] avDataHolder = new byte[1];
		private int[] decodeInfo = new int[1];
		private int sampleIndex = 0;

		/**
		 * Timestamp in milliseconds of the previous node, used to compute the gap to the next one.
		 */
		private long lastTimestamp = 0;
		private long lastTimeStart = 0;
		/**
		 * Lag carried from earlier frames when their processing took longer than the gap between
		 * their timestamps.
		 */
		private long decodeTimeUsed = 0;
		private long time = 0;
		private int lastFrameNo = 0;

		private long timeSleepSum = 0;
		ArrayList<byte[]> pcmOutList = new ArrayList<>();

		/**
		 * Called on stop so the first frame of the next stream is not compared with stale
		 * timestamps.
		 */
		public void resetTiming() {
			lastTimestamp = 0;
			lastTimeStart = 0;
			decodeTimeUsed = 0;
			time = 0;
			lastFrameNo = 0;
			timeSleepSum = 0;
		}

		@Override
		public void run() {
			VideoNodeByProtocol videoNode = null;
			int nAVDataSize = 0;

			// Drops audio queued before this thread started.
			videoFifo.clear();
			boolean needStartTrack = true;
			int emptyCount = 0;
			while (audioEnabled) {
				if (videoFifo.isEmpty()) {
					// poll slower once the queue stayed empty for a while
					if (emptyCount > 100) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					emptyCount++;
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				if (paused) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
					continue;
				}
				videoNode = videoFifo.pop();
				if (videoNode == null) {
					emptyCount = 0;
					continue;
				}
				// The track is started lazily at 8000 Hz, mono, 16-bit; if that fails, the start
				// is retried on the next node.
				if (needStartTrack && startAudioTrack(8000, 0, 1)) {
					audioTrack.play();
					needStartTrack = false;
				}
				RealMediaHeader realMediaHeader = videoNode.m_header;
				int frameNo = realMediaHeader.frameno;
				// Example: tv_sec 5 and tv_msec 40000 give 5040.
				long totalTime = (realMediaHeader.tv_msec / 1000L) + (realMediaHeader.tv_sec * 1000L);
				long time2 = totalTime - lastTimestamp;
				// Audio nodes are recorded alongside video while a recording is active.
				if (recording) {
					enqueueRecord(videoNode);
				}
				if (!pacingDisabled) {
					// Only gaps of 1 to 1000 ms are slept. Larger, zero or negative gaps just move
					// the reference timestamp.
					if (time2 <= 1000 && time2 > 0) {
						try {
							LogUtils2.logWarn("doAudioData2", " sleep=" + time2);
							Thread.sleep(time2);
						} catch (InterruptedException e4) {
							e4.printStackTrace();
						}
						lastTimestamp = totalTime;
					} else {
						LogUtils2.logWarn("doAudioData2", " auido > 1000");
						lastTimestamp = totalTime;
					}
				} else {
					LogUtils2.logWarn("doAudioData2", " play start");
					// A frame-number jump or a gap over a second sets the expected interval to 0.
					// time is wall-clock time since the previous node, with values over a second
					// treated as 40 ms. Example: time 60, lag 0, gap 40 gives a carried lag of 20.
					if (frameNo != lastFrameNo + 1 || time2 > 1000) {
						time2 = 0;
					}
					long currentTimeMillis = System.currentTimeMillis();
					time = (currentTimeMillis - lastTimeStart) - timeSleepSum;
					lastTimeStart = currentTimeMillis;
					LogUtils2.logWarn("core_", "audio: frameNo:" + realMediaHeader.frameno + "    frameInterval:" + time2 + " remainTime:" + decodeTimeUsed + " timeUsed:" + time);
					if (time > 1000) {
						time = 40L;
					}
					long totalUsed = time + decodeTimeUsed;
					if (time2 > totalUsed) {
						decodeTimeUsed = 0L;
					} else {
						decodeTimeUsed = totalUsed - time2;
						if (decodeTimeUsed > 1000) {
							decodeTimeUsed = 0L;
						}
						timeSleepSum = 0;
					}
					nAVDataSize = videoNode.nAVDataSize;
					if (this.avDataHolder.length != nAVDataSize) {
						this.avDataHolder = new byte[nAVDataSize];
					}
					byte[] pAVData = videoNode.pAVData;

					this.avDataHolder = pAVData;
					// Every node is decoded as codec 137.
					playAudioFrame(137, this.avDataHolder, nAVDataSize);
					lastFrameNo = frameNo;
				}
				emptyCount = 0;
			}
			stopAudioTrack();
			Log.e(ObsPlayManager2.LOG_TAG, "---ThreadPlayAudio is exit.");
		}

		// packets carry 320-byte frames at a 348-byte stride; join the frames
		private byte[] splitFrames(byte[] pcmData, int nAVDataSize) {
			if (!obsPlaying) {
				return pcmData;
			}
			if (nAVDataSize <= 320) {
				return pcmData;
			}
			this.pcmOutList.clear();
			sampleIndex = 0;
			// Example: 696 bytes give copies from offsets 0 and 348, and the two 320-byte frames
			// join into 640 bytes.
			while (sampleIndex < nAVDataSize) {
				byte[] bArr = new byte[320];
				System.arraycopy(pcmData, sampleIndex, bArr, 0, 320);
				this.pcmOutList.add(bArr);
				sampleIndex += 348;
			}
			this.frameCount = this.pcmOutList.size();
			byte[] finalPCMOut = new byte[frameCount * FRAME_BYTES];

			int i = 0;
			for (byte[] bArr2 : this.pcmOutList) {
				System.arraycopy(bArr2, 0, finalPCMOut, i * FRAME_BYTES, FRAME_BYTES);
				i++;
			}
			return finalPCMOut;
		}

		/**
		 * Decodes whole 320-byte frames into 640-byte PCM frames, up to 8 per call. Example: 1000
		 * bytes give 3 frames and 1920 bytes of output, and the trailing 40 bytes are ignored.
		 */
		private void playAudioFrame(int nAudioType, byte[] pcmData, int nAVDataSize) {
			// 137 = G.711 u-law, 138 = G.711 a-law
			if (nAudioType != 137 && nAudioType != 138) {
				return;
			}
			int nAudioDataSize = pcmData.length;
			LogUtils2.logInfo("core_", "nAudioDataSize:" + nAudioDataSize);
			outLength = 0;
			Arrays.fill(decodeInfo, 0);
			int frameCount = nAudioDataSize / 320;
			for (int j = 0; j < frameCount; ++j) {
				if (outLength >= PCM_BUF_SIZE) {
					break;
				}
				// The decoder reads from the start of the array, so each frame is first moved to
				// offset 0. This overwrites bytes that have already been decoded.
				System.arraycopy(pcmData, j * FRAME_BYTES, pcmData, 0, FRAME_BYTES);
				if (nAudioType == 138) {
					AdpcmCodec.G711A_AudioDecode(decodedBuf, decodeInfo, pcmData, FRAME_BYTES);
				} else if (nAudioType == 137) {
					AdpcmCodec.G711U_AudioDecode(decodedBuf, decodeInfo, pcmData, FRAME_BYTES);
				}
				System.arraycopy(decodedBuf, 0, pcmOut, outLength, DECODED_FRAME_BYTES);
				outLength += DECODED_FRAME_BYTES;
			}
			audioTrack.write(pcmOut, 0, outLength);
		}
	}

	/**
	 * Decodes one channel's video queue in order, paces frames by their timestamps, and hands
	 * decoded YUV buffers to listeners. It runs until stopDecoding, then frees its H.265 decoder
	 * and buffers.
	 */
	class VideoDecodeThread extends Thread {
		private static final int AVC_LAYOUT = 0;
		private static final byte NO_MESSAGE = 0;

		/**
		 * Filled by onStreamData; set to null by releaseBuffers after the thread ends.
		 */
		ProtocolVideoFifo frameFifo;

		private int secondsField;
		private int msField;
		private long frameStampMs;
		private long lastStampMs;
		private long frameTimeMs;
		/**
		 * Start of the current measuring window, about one second long, for incoming bytes.
		 */
		private long rateWindowStart;
		private long rateWindowBytes;
		private int frameRateTemp;
		/**
		 * Wall-clock time spent on the previous frame after its sleep is subtracted, capped at 40
		 * ms when over a second.
		 */
		private int frameRate;
		private int decodeFailCount;

		/**
		 * Pacing state: the last sleep, overrun carried to later frames, the timestamp gap to
		 * wait, and the previous frame number used to detect gaps.
		 */
		private int sleepMs = 0;
		private int remainMs = 0;
		private int targetSleepMs = 0;
		private int lastFrameNo = 0;
		private long decodeStartMs = 0;

		private int frameType;
		private boolean needKeyFrame = false;

		private int channelIndex = 0;
		private String channelKey;
		private String deviceGuid;
		private long decodeEndMs;

		private boolean running = false;

		private int videoWidth = 0;
		private int videoHeight = 0;
		private int[] spsSize = new int[2];
		private int[] decodeSizes = new int[4];

		private int mediaLength;
		private int remainLength;
		private int frameBytes;
		private byte[] frameBuffer = new byte[0];

		private int decodeRet = -1;
		private int decodedResult;
		/**
		 * Slot taken from slotByKey; it indexes the shared decoder tables, and its string form
		 * names the H.264 channel.
		 */
		private int decoderSlot;
		private String decoderKey;
		/**
		 * Second listener key, the device id plus "_10000"; notifyListeners delivers each frame to
		 * it as well.
		 */
		private String playbackKey;

		private Integer spsFlagA = Integer.valueOf(0);
		private Integer spsFlagB = Integer.valueOf(0);
		private Integer spsFlagC = Integer.valueOf(0);
		private int[] spsInfo = new int[3];

		private IAVListener frameListener;

		/**
		 * running is set here, so stopDecoding called before start still makes the loop end at
		 * once.
		 */
		public VideoDecodeThread(String channelKey, String deviceGuid, int channelIndex, int size) {
			frameFifo = new ProtocolVideoFifo(size);
			this.channelKey = new String(channelKey);
			this.deviceGuid = new String(deviceGuid);
			this.channelIndex = channelIndex;
			startDecoding();
		}

		public void stopDecoding() {
			running = false;
		}

		public void startDecoding() {
			running = true;
		}

		public void releaseBuffers() {
			frameFifo.clear();
			frameFifo = null;
			frameBuffer = null;
		}

		@Override
		public void run() {
			// onStreamData can start this thread before allocateSlot has run, so it waits until
			// its key has a slot.
			while (slotByKey.get(channelKey) == null) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
			decoderSlot = slotByKey.get(channelKey);
			decoderKey = String.valueOf(decoderSlot);
			playbackKey = this.deviceGuid + "_10000";

			this.rateWindowStart = System.currentTimeMillis();
			this.rateWindowBytes = 0;
			boolean needInitDecoder = true;
			boolean waitFirstKeyFrame = true;
			while (running) {
				try {
					if (frameFifo.isEmpty()) {
						Thread.sleep(20);
						LogUtils2.logInfo("test_decode", " m_fifoVideo.isEmpty()= true enabedownload" + downloadEnabled);
						continue;
					}
					if (needInitDecoder) {
						if (waitFirstKeyFrame) {
							// drop frames until the first I frame
							VideoNodeByProtocol videoNode = frameFifo.pop();
							if (videoNode.m_header.frametype == 1) {
								if (playListener != null) {
									playListener.onPlay();
								}
								decodeFrame(videoNode.m_header, videoNode.pAVData, videoNode.nAVDataSize);
								waitFirstKeyFrame = false;
							}
							continue;
						}
						// buffer a few frames before normal playback
						if (frameFifo.size() < 5) {
							Thread.sleep(20);
							continue;
						}
						needInitDecoder = false;
					}
					if (obsPlaying) {
						LogUtils2.logInfo("core_", "m_fifoVideo.getSize:" + frameFifo.size() + " " + downloadEnabled);
						// The gap between 200 and 30 keeps downloading from switching on and off
						// with every frame.
						if (frameFifo.size() >= 200) {
							downloadEnabled = false;
							LogUtils2.logWarn("core_", "obs >= enableObsDownload" + downloadEnabled);
						} else if (frameFifo.size() <= 30) {
							downloadEnabled = true;
							LogUtils2.logWarn("core_", "obs >= enableObsDownload" + downloadEnabled);
						}
						if (paused) {
							Thread.sleep(200);
							continue;
						}
					}
					VideoNodeByProtocol videoNode = frameFifo.pop();
					if (videoNode != null) {
						if (recording) {
							enqueueRecord(videoNode);
						}
						decodeFrame(videoNode.m_header, videoNode.pAVData, videoNode.nAVDataSize);
					}
				} catch (Exception ex) {
					Log.e(ObsPlayManager2.LOG_TAG, ex.getMessage(), ex);
				}
			}

			releaseDecoder();
			releaseBuffers();
		}

		/**
		 * Only the H.265 decoder is freed here. Its table entry returns to -1 only when delete
		 * reports 0.
		 */
		private void releaseDecoder() {
			if (decoderSlot < 0) {
				Log.e("ReleaseDecode", " key=" + channelKey + " m_location=" + decoderSlot);
				return;
			}
			if (ConstantsCore.m_nInitH265DecoderMore[decoderSlot] != -1 && HWH265_APIs.delete(decoderSlot) == 0) {
				ConstantsCore.m_nInitH265DecoderMore[decoderSlot] = -1;
				Log.e(ObsPlayManager2.LOG_TAG, "销毁H265解码器：" + channelKey + "  " + decoderSlot);
			}
		}

		private void decodeFrame(RealMediaHeader header, byte[] frameData, int nLength) throws Exception {
			secondsField = header.tv_sec;
			msField = header.tv_msec;
			// Same millisecond formula as the audio thread; it drives endTimeLimit and pacing.
			frameStampMs = msField / 1000L + (secondsField * 1000L);
			if (endTimeLimit != -1 && frameStampMs > endTimeLimit) {
				LogUtils2.logInfo("core_", "other day not play");
				return;
			}
			frameTimeMs = System.currentTimeMillis();
			long timeDurationMs = frameTimeMs - rateWindowStart;
			// Bytes are summed for about a second and turned into kilobytes per second. Example:
			// 512000 bytes over 1000 ms gives 500. That value reaches listeners as the frame-rate
			// argument.
			if (timeDurationMs >= 1000) {
				frameRateTemp = (int) (((rateWindowBytes * 1000) / 1024) / timeDurationMs);
				rateWindowStart = frameTimeMs;
				rateWindowBytes = 0L;
			} else {
				rateWindowBytes += nLength;
			}
			frameType = header.frametype;
			LogUtils2.logWarn("core_", "doVideoData frameNo:" + header.frameno + "frameType:" + header.frametype + "codec:" + header.codec_id);
			switch (header.codec_id) {
			case 80:
				// H.265: without a decoder only an I frame can start decoding
				if (ConstantsCore.m_nInitH265DecoderMore[decoderSlot] == -1 && frameType != 1) {
					Log.e(ObsPlayManager2.LOG_TAG, "clear not I frame data key=" + channelKey + ",framteType=" + frameType);
					break;
				}
				if (needKeyFrame) {
					if (frameType != 1) {
						break;
					} else {
						needKeyFrame = false;
					}
				}
				if (frameType == 1) {
					HWH265_GetWidth_APIs.getSpsInfoFromFrame(frameData, nLength, spsInfo, 80);
					spsFlagA = spsInfo[0];
					spsFlagB = spsInfo[1];
					spsFlagC = spsInfo[2];
					Arrays.fill(spsSize, 0);
					HWH265_GetWidth_APIs.h265ParseSequenceParameterSet(frameData, spsFlagB, spsSize, spsFlagA);
					if (ConstantsCore.m_nInitH265DecoderMore[decoderSlot] == -1) {
						ConstantsCore.m_nInitH265DecoderMore[decoderSlot] = HWH265_APIs.createWithChannel(decoderSlot, spsSize[0], spsSize[1]);
						videoWidth = spsSize[0];
						videoHeight = spsSize[1];
						LogUtils2.logWarn("core_", "265 width:" + videoWidth + " height:" + videoHeight);
					} else {
						if (spsSize[0] != videoWidth || spsSize[1] != videoHeight) {
							HWH265_APIs.delete(decoderSlot);
							ConstantsCore.m_nInitH265DecoderMore[decoderSlot] = -1;
							ConstantsCore.m_nInitH265DecoderMore[decoderSlot] = HWH265_APIs.createWithChannel(decoderSlot, spsSize[0], spsSize[1]);
							videoWidth = spsSize[0];
							videoHeight = spsSize[1];
							LogUtils2.logWarn("core_", "265 width:" + videoWidth + " height:" + videoHeight);
						}
					}
					if (lastStampMs == 0) {
						decodeStartMs = System.currentTimeMillis();
					}
				}
				if (header.frameno != lastFrameNo + 1 && lastFrameNo != 0) {
					LogUtils2.logWarn("core_", "丢帧或窜帧后从I帧开始解码m_nLastFrameNo:" + lastFrameNo + "cur frameno:" + header.frameno + "frametype:" + header.frametype + "key:" + channelKey);
					if (frameType != 1) {
						break;
					}
				}
				remainLength = header.media_length;
				// The loop runs at most once, since remainLength is set to 0 at its end; break
				// leaves it early.
				while (remainLength > 0) {
					try {
						if (videoWidth <= 0 || videoHeight <= 0) {
							break;
						}
						// Byte size of a 4:2:0 frame: 1920x1080 gives 3110400.
						frameBytes = videoWidth * videoHeight * 3 / 2;
						if (frameBuffer.length != frameBytes) {
							frameBuffer = new byte[frameBytes];
						}
						decodedResult = HWH265_APIs.decodeAU(decoderSlot, frameData, remainLength, frameBuffer, frameBytes, decodeSizes);
						if (decodedResult <= 0) {
							remainLength = 0;
							Log.e("test_decode", "retH265 no decode data");
							needKeyFrame = true;
							break;
						}
						if (decodeSizes[0] > 0 && (videoWidth != decodeSizes[0] || videoHeight != decodeSizes[1])) {
							Log.e(ObsPlayManager2.LOG_TAG, "bmp width and height,change=" + decodeSizes[1]);
							videoWidth = decodeSizes[0];
							videoHeight = decodeSizes[1];
						}
						decodeEndMs = System.currentTimeMillis();
						// The target wait is the timestamp gap, or 40 ms for the first frame or
						// gaps that are not positive or exceed a second, and 0 after a
						// frame-number jump. Example: target 40 and work 15 sleep 25 ms; work 55
						// carries 15 ms, so a later frame with target 40 and work 10 sleeps 15 ms.
						if (lastStampMs != 0 && (targetSleepMs = (int) (frameStampMs - lastStampMs)) <= 0) {
							targetSleepMs = 1000 / 25;
						}
						if (lastStampMs == 0 || targetSleepMs > 1000) {
							targetSleepMs = 1000 / 25;
						}
						int tempFrameNo = header.getFrameno();
						if (tempFrameNo != lastFrameNo + 1) {
							targetSleepMs = 0;
							remainMs = 0;
						}
						lastFrameNo = header.getFrameno();
						lastStampMs = frameStampMs;
						frameRate = (int) (decodeEndMs - decodeStartMs - sleepMs);
						if (frameRate > 1000) {
							frameRate = 1000 / 25;
						}
						decodeStartMs = decodeEndMs;
						if (frameRate + remainMs < targetSleepMs) {
							sleepMs = targetSleepMs - frameRate - remainMs;
							Thread.sleep(sleepMs);
							LogUtils2.logWarn("core_", "obs sleepTime:" + sleepMs);
							remainMs = 0;
						} else {
							remainMs = frameRate + remainMs - targetSleepMs;
							sleepMs = 0;
							if (remainMs > 1000) {
								remainMs = 0;
							}
						}
						notifyListeners(deviceGuid, channelIndex, frameData, remainLength, frameType, videoWidth, videoHeight, AVC_LAYOUT, 80, secondsField, NO_MESSAGE, frameRateTemp, frameBuffer);
					} catch (Exception ex) {
						Log.e(ObsPlayManager2.LOG_TAG, ex.toString(), ex);
					}
					remainLength = 0;
				}
				break;
			case 78:
				// H.264
				if (needKeyFrame) {
					if (frameType != 1) {
						break;
					} else {
						needKeyFrame = false;
					}
				}
				mediaLength = header.media_length;
				if (mediaLength <= 0) {
					break;
				}
				try {
					if (frameType == 1) {
						// When the SPS cannot be read, the previous size is kept, and 1920x1080 is
						// used if none is known yet.
						int getSpsRet = HWH265_GetWidth_APIs.getSpsInfoFromFrame(frameData, nLength, this.spsInfo, 78);
						spsFlagA = spsInfo[0];
						spsFlagB = spsInfo[1];
						spsFlagC = spsInfo[2];
						if (getSpsRet >= 0) {
							Arrays.fill(spsSize, 0);
							HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(frameData, spsFlagB, spsSize, spsFlagA);
							videoWidth = spsSize[0];
							videoHeight = spsSize[1];
							LogUtils2.logWarn("core_", "264 width:" + videoWidth + " height:" + videoHeight);
						}
						if (lastStampMs == 0) {
							decodeStartMs = System.currentTimeMillis();
						}
						if (videoWidth <= 0 || videoHeight <= 0) {
							videoWidth = 1920;
							videoHeight = 1080;
						}
					}
					if (header.frameno != lastFrameNo + 1 && lastFrameNo != 0) {
						LogUtils2.logWarn("core_", "丢帧或窜帧后从I帧开始解码m_nLastFrameNo:" + lastFrameNo + "cur frameno:" + header.frameno + "frametype:" + header.frametype + "key:" + channelKey);
						if (frameType != 1) {
							break;
						}
					}
					if (videoWidth <= 0 || videoHeight <= 0) {
						break;
					}
					frameBytes = videoWidth * videoHeight * 3 / 2;
					if (frameBuffer.length != frameBytes) {
						frameBuffer = new byte[frameBytes];
					}
					decodeRet = FfmpegIF.DecodingNewYUVWithStringChannel(decoderKey, frameBuffer, frameBytes, frameData, mediaLength, decodeSizes);
					if (decodeRet <= 0) {
						mediaLength = 0;
						needKeyFrame = true;
						decodeFailCount++;
						// reopen the decoder after repeated failures
						if (decodeFailCount >= 5) {
							FfmpegIF.DecodeReleaseWithStringChannel(decoderKey);
							ConstantsCore.m_nInitH264DecoderMore[decoderSlot] = (FfmpegIF.DecodeInitWithStringChannel(decoderKey, 640, 360,
									28));
						}
						break;
					} else {
						decodeFailCount = 0;
					}
					// The size reported by the decoder overrides the one parsed from the SPS.
					if (videoWidth != decodeSizes[0] || videoHeight != decodeSizes[1]) {
						videoWidth = decodeSizes[0];
						videoHeight = decodeSizes[1];
					}
					decodeEndMs = System.currentTimeMillis();
					long decodeDoneMs = decodeEndMs;
					if (lastStampMs != 0 && (targetSleepMs = (int) (frameStampMs - lastStampMs)) <= 0) {
						targetSleepMs = 1000 / 25;
					}
					if (lastStampMs == 0 || targetSleepMs > 1000) {
						targetSleepMs = 1000 / 25;
					}
					int tempFrameNo = header.frameno;
					if (tempFrameNo != lastFrameNo + 1) {
						targetSleepMs = 0;
						remainMs = 0;
					}
					lastFrameNo = tempFrameNo;
					lastStampMs = frameStampMs;
					frameRate = (int) (decodeDoneMs - decodeStartMs - sleepMs);
					if (frameRate > 1000) {
						frameRate = 1000 / 25;
					}
					decodeStartMs = System.currentTimeMillis();
					if (frameRate + remainMs < targetSleepMs) {
						sleepMs = targetSleepMs - frameRate - remainMs;
						Thread.sleep(sleepMs);
						LogUtils2.logWarn("core_", "obs_playback_m_nReSleepTime" + sleepMs + " m_nSleepTime:" + targetSleepMs + " nTimeUsed:" + frameRate + " m_nRemainTime:" + remainMs);
						remainMs = 0;
					} else {
						remainMs = frameRate + remainMs - targetSleepMs;
						sleepMs = 0;
						LogUtils2.logInfo("core_", "obs_playback_m_nRemainTime" + remainMs + " nTimeUsed:" + frameRate + " m_nRemainTime:" + remainMs + " m_nSleepTime:" + targetSleepMs);
						if (remainMs > 1000) {
							remainMs = 0;
						}
					}
					notifyListeners(deviceGuid, channelIndex, frameData, mediaLength, frameType, videoWidth, videoHeight, AVC_LAYOUT, 78, secondsField, NO_MESSAGE, frameRateTemp, frameBuffer);
				} catch (Exception ex) {
					Log.e(ObsPlayManager2.LOG_TAG, ex.toString(), ex);
				}
				break;
			default:
				break;
			}
		}

		/**
		 * The same decoded frame goes to the listener under the channel key and to the one under
		 * the device's "_10000" key, each receiving the time info first and then the YUV buffer.
		 */
		public void notifyListeners(String deviceGuid, int nChannel, byte[] frameData, int nSize, int nData, int nWidth, int nHeight, int nAvclayout, int nCodecID, int nSecond, byte bMsg, int m_nFrameRate, byte[] frameBuffer) {
			frameListener = (IAVListener) ObsPlayManager2.this.avListeners.get(this.channelKey);
			if (frameListener != null) {
				frameListener.updateMoreDataAVInfoDate(deviceGuid, nChannel, nSecond, bMsg);
				frameListener.updateMoreYUVFrame(deviceGuid, nChannel, frameBuffer, nWidth, nHeight, m_nFrameRate, this.channelKey);
			}

			frameListener = (IAVListener) ObsPlayManager2.this.avListeners.get(this.playbackKey);
			if (frameListener != null) {
				frameListener.updateMoreDataAVInfoDate(deviceGuid, nChannel, nSecond, bMsg);
				frameListener.updateMoreYUVFrame(deviceGuid, nChannel, frameBuffer, nWidth, nHeight, m_nFrameRate, this.channelKey);
			}

		}
	}

	/**
	 * Ignores converter indexes not started by convertPrvToMp4. At 100 percent with both paths
	 * known, the converter is destroyed on the shared pool. The source is deleted and success
	 * reported only if the mp4 exists; otherwise no callback follows.
	 */
	public void onConvertProgress(int index, double progress, String srcPath, String desPath) {
		LogUtils2.logError("core_", "index:" + index + " progress:" + progress);
		Set<Integer> ids = this.convertingIds;
		if (ids != null && ids.contains(index)) {
			OnMp4ConvertOver listener = this.convertListener;
			if (listener != null) {
				listener.onProgress((int) progress);
			}
			if (progress == 100.0 && srcPath != null && desPath != null) {
				DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
					@Override
					public void run() {
						int destroy = Mp4V2Converter.destroy(index);
						convertingIds.remove(index);
						LogUtils2.logError("onProgress_", "destroy:" + destroy);
						// the source file is removed once the mp4 exists
						if (new File(desPath).exists()) {
							File file = new File(srcPath);
							if (file.exists()) {
								file.delete();
							}
							LogUtils2.logDebug("core", "prv_delete" + srcPath);
							if (convertListener != null) {
								convertListener.onSuccess(desPath);
							}
						}
					}
				});
			}
		}
	}

	public void setConvertListener(OnMp4ConvertOver listener) {
		this.convertListener = listener;
	}

	/**
	 * Passes the raw HTTP response to the caller, who must read and close its body. fileList is
	 * not updated, and a network failure reports -1.
	 */
	public void getRecordInfoByDayRaw(String beginTime, String endTime, String deviceId, String channelNo, String stream, long userID, final ObsNetCallback obsNetCallback) {
		if (TextUtils.isEmpty(baseUrl)) {
			return;
		}
		long beginTimeUTC = TimeUtils2.parseDateTime(beginTime);
		long endTimeUTC = TimeUtils2.parseDateTime(endTime);

		String url = baseUrl + INDEXES_SERVER + RESOURCE_PATH + "?beginTime=" + beginTimeUTC + "&endTime=" + endTimeUTC + "&deviceId=" + deviceId + "&channel=" + channelNo + "&stream=" + stream + "&limit=" + 0 + "&userId=" + userID;
		Request request = new Request.Builder().url(url).build();
		ObsOkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				obsNetCallback.onFail(-1);
				LogUtils2.logError("core_", "obsGetRecordInfoByDay onFailure:" + e.toString());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				obsNetCallback.onSuccess(response);
			}
		});
	}



	/**
	 * Downloads one whole object without ranges and feeds it to the conversion parser in 1024-byte
	 * pieces; parsed frames reach the output file through onStreamData.
	 */
	private class ConvertDownloadThread extends Thread {

		private String fileKey;

		public ConvertDownloadThread(String fileKey, String convertKey) {
			this.fileKey = fileKey;
			ObsPlayManager2.this.convertKey = convertKey;
		}

		@Override
		public void run() {
			super.run();
			// Blocks until the shared client exists, calling obs_auth again every second.
			while (ObsOkhttpManager.obsClient == null) {
				ObsOkhttpManager.obs_auth();
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			GetObjectRequest gor = new GetObjectRequest(ObsOkhttpManager.OBS_bucket, fileKey);
			gor.setProgressListener(new ProgressListener() {
				@Override
				public void progressChanged(ProgressStatus progressStatus) {
					if (convertListener != null) {
						LogUtils2.logError("core_", "progress:" + progressStatus.getTransferPercentage());
						// 100 is held back so completion is reported only after the frame file has
						// been closed.
						if (100 != progressStatus.getTransferPercentage()) {
							convertListener.onProgress(progressStatus.getTransferPercentage());
						}
					}
				}
			});
			// Progress is reported about every 20 KB transferred.
			gor.setProgressInterval(20 * 1024);

			try {
				InputStream inputStream = ObsOkhttpManager.obsClient.getObject(gor).getObjectContent();
				if (inputStream == null) {
					return;
				}
				byte[] cache = new byte[1024];
				int len = 0;
				while ((len = inputStream.read(cache)) > 0) {
					if (convertParseHandle != -1) {
						ObsStreamParse.input(convertParseHandle, cache, len);
					}
				}
				LogUtils2.logError("core_", "writeFrame2File end");
				try {
					// give the parser time to deliver the last frames
					sleep(2000);
					skipFrameWrites = true;
					int destroy = ObsStreamParse.destroy(convertParseHandle);
					LogUtils2.logError("core_", "ObsStreamParse.destroy:" + destroy);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An open stream means at least one frame was written, which counts as success.
				// Otherwise the conversion reports failure.
				if (frameFileStream != null) {
					frameFileStream.close();
					if (convertListener != null) {
						convertListener.onProgress(100);
					}
					frameFileStream = null;
					convertParseHandle = -1;
					convertKey = "";
					return;
				}
				if (convertListener != null) {
					LogUtils2.logError("core_", " convertOutput null");
					convertListener.onFail();
				}
				return;
			} catch (ObsException | IOException e) {
				// On a download or storage error, the parser is destroyed and the partial frame
				// file is closed but left on disk.
				ObsStreamParse.destroy(convertParseHandle);
				if (convertListener != null) {
					LogUtils2.logError("core_", " download e:" + e.toString());
					convertListener.onFail();
				}
				convertParseHandle = -1;
				if (frameFileStream != null) {
					try {
						frameFileStream.close();
						frameFileStream = null;
					} catch (IOException exception) {
						exception.printStackTrace();
					}
				}
			}
		}
	}


	public void release2() {
	}
}
