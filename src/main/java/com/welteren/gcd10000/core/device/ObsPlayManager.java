/*
 * Multi-channel playback of recordings listed by an index server, plus raw capture, per-channel
 * recording and MP4 conversion. The OkHttp day and I-frame queries fill fileLists and iFrameFiles;
 * startPlay then starts one download thread per channel and a MainChannelWatcher. Parsed frames
 * return through onStreamData, which sends video to one DecodeThread per channel and G.711 audio
 * to AudioPlayThread. onStreamData keeps sub channels within two seconds of the main channel by
 * blocking the calling thread on that channel's ObsStreamParse slot; decode threads, the watcher
 * and main-channel frames wake it again. The expected order is queryDayChannels (optionally
 * loadIFrameList), then startPlay, then stopPlay with the same session id.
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
import com.welteren.gcd10000.core.P2PInterface.obs.MultiObsRetListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsMainChannelListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsPlayListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.device.ObsDownloader.ObsDownloadThread;
import com.welteren.gcd10000.core.entity.MULTI_OBS;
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
import com.p2p.h265_api.HWH265_APIs;
import com.p2p.h265_api.HWH265_GetWidth_APIs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class ObsPlayManager {

    public static final String TAG = "ObsPlayManager";
    private static ObsPlayManager instance;
    /**
     * Prefix added after ObsPlayManager2.baseUrl to every index-server query below; each API path
     * that follows is appended after it.
     */
    public static final String INDEXES_PATH = "/indexes-server";
    // 日历
    public static final String CALENDAR_PATH = "/api/v1/query/calendar";
    // 天录像
    public static final String RESOURCE_CHANNEL_PATH = "/api/v1/index/resource-channel";
    public static final String IFRAME_ALL_PATH = "/api/v1/index/iFreamAll";

    /**
     * Maps a decode key (sessionId + "_" + channel) to the decoder slot 0–15 chosen by
     * allocateLocation. DecodeThread waits for its entry, and the slot indexes the shared
     * decoder-handle arrays in ConstantsCore.
     */
    public ConcurrentHashMap<String, Integer> locationBySession = new ConcurrentHashMap<>(16);
    /**
     * Holds only the "location" entry, the slot where allocateLocation starts its next search;
     * initPlayer seeds it with 0.
     */
    public ConcurrentHashMap<String, Integer> counters = new ConcurrentHashMap<>(4);
    /**
     * Channel index to the timestamp (ms) of the frame on which that channel's calling thread is
     * blocked; main-channel frames scan it to decide which channels to wake.
     */
    public ConcurrentHashMap<Integer, Long> pendingTimes = new ConcurrentHashMap<>(4);

    /**
     * One decode thread per decode key, created lazily by onStreamData and stopped by
     * releaseDecoder.
     */
    public ConcurrentHashMap<String, DecodeThread> decodeThreads = new ConcurrentHashMap<>(16);
    /**
     * Frame consumers keyed by session + "_" + number; dispatchFrame looks up three of these keys
     * for every decoded frame.
     */
    private ConcurrentHashMap<String, IAVListener> avListeners = new ConcurrentHashMap<String, IAVListener>();
    private byte[] pendingBuffer;
    private ObsRetListener retListener;
    private OBS_FILE obsFile;
    private BufferedOutputStream outputStream;
    private boolean playing = false;
    private boolean paused = false;
    private int channelCount = 0;
    private ObsDownloadThread mainChannel = null;
    /**
     * Audio frames queued by onStreamData for AudioPlayThread, capacity 2400.
     */
    private ProtocolVideoFifo videoQueue = new ProtocolVideoFifo(2400);
    private boolean active = true;
    public boolean audioEnabled = false;
    /**
     * When true, AudioPlayThread decodes and writes audio; when false it only paces through the
     * queued frames and produces no sound.
     */
    public boolean realtimeAudio = false;
    private String sessionId = "";
    private String deviceId = "";
    private String currentSession = "";
    private ObsPlayListener playListener;
    /**
     * End of the queried day in ms, set by loadIFrameList; -1 turns off the check that makes
     * decodeFrame skip frames stamped after it.
     */
    private long dayEndTime = -1L;
    /**
     * Set by the first initPlayer call so the audio thread is started only once.
     */
    private boolean started = false;

    /**
     * Channels whose download thread found a starting file (curIndex != -1); once
     * removeActiveChannel empties it, every download thread is released.
     */
    private List<Integer> activeChannels = new ArrayList<>();
    private Map<Integer, ObsDownloadThread> channelPlayers = new HashMap<>();
    /**
     * Per-channel recording file lists filled by the day queries; startPlay does nothing beyond
     * initPlayer while this map is empty.
     */
    private Map<Integer, List<OBS_FILE>> fileLists = new HashMap<>();
    /**
     * Per-channel I-frame file from loadIFrameList; when present it replaces the time-based file
     * search for that channel.
     */
    private Map<Integer, OBS_FILE> iFrameFiles = new HashMap<>();
    /**
     * Timestamp of the last frame each channel queued for decoding, used as the new mainTime on
     * the first main-channel switch.
     */
    private Map<Integer, Long> lastFrameTimes = new HashMap<>();
    /**
     * Set when the main channel's calling thread blocked on a full decode queue; the main
     * DecodeThread clears it and wakes that thread once 5 or fewer frames remain.
     */
    private boolean waitMainSync = false;
    /**
     * mainIndex is the channel whose timestamps drive synchronisation and mainTime the timestamp
     * (ms) of its latest queued video frame; both are volatile because parser, decode and watcher
     * threads read them while others write.
     */
    private volatile int mainIndex = 0;
    private volatile long mainTime = 0L;
    private ObsMainChannelListener mainChannelListener;
    public long beginTime = 0L;
    List<Integer> indexList = new ArrayList<>();
    /**
     * Lets only the first main-channel switch (including one made by updateMainIndex inside
     * startPlay) reset mainTime and wake all parsers; stopPlay clears it.
     */
    private boolean mainChannelChanged = false;
    /**
     * Largest lead or lag, in ms, a sub channel may have against mainTime before onStreamData
     * blocks or drops its frames.
     */
    private static final int SYNC_THRESHOLD_MS = 2000;

    /**
     * Recording state created by startRecording: per-channel frame queues, target file names and
     * open output streams, all keyed by channel index.
     */
    private ConcurrentHashMap<Integer, ProtocolRecordFifo> recordBuffers;
    private Map<Integer, String> recordNames;
    private Map<Integer, BufferedOutputStream> recordStreams;
    private boolean recording = false;

    private String audioKey = "";
    private OnMp4ConvertOver convertListener;
    /**
     * Parser channel whose frames onStreamData writes raw to a file instead of decoding; -1 means
     * none, set by createConvertParser.
     */
    private int convertChannel = -1;
    private AudioPlayThread audioThread = null;
    private ProtocolRecordFifo currentBuffer;
    private String lastKey = "";

    // ==================== 解码器相关 ====================

    class DecodeThread extends Thread {
        /**
         * Per-channel decoder thread: pulls frames from its own queue, decodes H.264 through
         * FfmpegIF or H.265 through HWH265_APIs, paces output by frame timestamps and pushes YUV
         * to listeners. Clearing running with stopDecoding ends the loop, after which the hardware
         * decoder and buffers are freed.
         */
        boolean running = false;
        private String key;
        private String deviceKey;
        private String subKey;
        private String playKey;
        private String decoderId;
        private ProtocolVideoFifo frameQueue;

        private static final int DEFAULT_W = 0;
        private static final byte DEFAULT_X = 0;

        private int width = DEFAULT_W;
        private int height = DEFAULT_W;
        private int lastWidth = DEFAULT_W;
        private int lastHeight = DEFAULT_W;

        private Integer spsWidth = new Integer(DEFAULT_W);
        private Integer spsHeight = new Integer(DEFAULT_W);
        private Integer spsExtra = new Integer(DEFAULT_W);
        private int[] spsInfo = new int[3];
        /**
         * Filled by the decoder calls; entries 0 and 1 hold the decoded width and height, which
         * override the SPS-derived size.
         */
        private int[] frameInfo = new int[4];
        private byte[] yuvBuffer = new byte[0];
        private int yuvSize;
        private int channelLocation;
        private boolean needKeyFrame = false;
        private int decodeRet = -1;

        /**
         * prevFrameTimeMs is the timestamp of the last decoded frame, 0 until the first one;
         * windowStart and bytesInWindow collect payload bytes for the kbps figure sent to
         * listeners.
         */
        private long prevFrameTimeMs = 0L;
        private long windowStart;
        private long bytesInWindow;
        private int kbps = 0;

        private IAVListener mainListener;
        private IAVListener subListener;
        private IAVListener keyListener;

        /**
         * Queue capacity comes from queueSize. playKey is built from the deviceId argument, which
         * onStreamData passes as the part of the key before its last underscore, i.e. the session
         * id. The thread is marked running here but starts only when start() is called.
         */
        public DecodeThread(String key, String deviceId, int m_index, int queueSize) {
            frameQueue = new ProtocolVideoFifo(queueSize);
            this.key = new String(key);
            this.deviceKey = new String(deviceId);
            channelIndex = m_index;
            playKey = deviceId + "_" + "10003";
            enableDecoding();
        }

        public void stopDecoding() {
            this.running = false;
        }

        public void enableDecoding() {
            this.running = true;
        }

        /**
         * Called once by run() after its loop has ended.
         */
        public void releaseBuffers() {
            frameQueue.clear();
            frameQueue = null;
            yuvBuffer = null;
        }

        @Override
        public void run() {
            // 等待设备 session 与位置映射建立
            while (locationBySession.get(key) == null) {
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }

            // Reached only after allocateLocation has stored a slot for this key; the loop above
            // polls every 50 ms, so a key that never gets a slot (all 16 taken) keeps the thread
            // there. decoderId is the slot as text and names the FfmpegIF channel.
            channelLocation = locationBySession.get(key);
            decoderId = String.valueOf(channelLocation);
            subKey = deviceKey + "_" + "10000";
            // 码率统计窗口
            windowStart = System.currentTimeMillis();
            bytesInWindow = 0L;

            boolean isFirstFrame = true;
            boolean needKeyFrame = true;

            while (this.running) {
                try {
                    // 队列为空时等待新帧到来
                    if (frameQueue.isEmpty()) {
                        Thread.sleep(20L);
                        continue;
                    }
                    // 初次解码需要等 I 帧
                    if (isFirstFrame) {
                        if (needKeyFrame) {
                            VideoNodeByProtocol nodeByProtocol = frameQueue.pop();
                            if (nodeByProtocol.m_header.frametype == 1) {
                                if (playListener != null) {
                                    playListener.onPlay();
                                }
                                decodeFrame(nodeByProtocol.m_header, nodeByProtocol.pAVData, nodeByProtocol.nAVDataSize);
                                needKeyFrame = false;
                            }
                            continue;
                        } else {
                            if (frameQueue.size() < 5) {
                                Thread.sleep(20L);
                                continue;
                            } else {
                                isFirstFrame = false;
                            }
                        }

                    }
                    // In the steady phase, when this is the main channel, its calling thread
                    // blocked on a full queue, and 5 or fewer frames remain, that thread is woken
                    // so the queue refills before it runs dry.
                    if (playing) {
                        // 主通道缓冲不足 5 帧时唤醒主通道的解析
                        if (frameQueue.size() < 200 && frameQueue.size() <= 5 && channelIndex == mainIndex && waitMainSync) {
                            waitMainSync = false;
                            LogUtils2.logError("core_", "obs th notify 30 main index:" + channelIndex);
                            notifyParser(channelIndex);
                        }
                        // While paused nothing is popped, so frames stay queued and back-pressure
                        // in onStreamData holds the parser.
                        if (paused) {
                            Thread.sleep(200L);
                            continue;
                        }
                    }
                    VideoNodeByProtocol nodeByProtocol = frameQueue.pop();
                    if (nodeByProtocol != null) {
                        // Frames reach the recording queue before decoding, so recording goes on
                        // even when decodeFrame drops or fails a frame.
                        if (recording) {
                            writeRecordFrame(nodeByProtocol);
                        }
                        decodeFrame(nodeByProtocol.m_header, nodeByProtocol.pAVData, nodeByProtocol.nAVDataSize);
                    }
                } catch (Exception ex2) {
                    // An exception from one frame is only logged; the loop continues with the next
                    // frame.
                    Log.e("ObsPlayManager", ex2.getMessage(), ex2);
                }
            }

            // Runs only after stopDecoding ended the loop: the hardware decoder slot is freed
            // first, then the queue and YUV buffer are dropped.
            releaseHwDecoder();
            releaseBuffers();
        }


        /**
         * 释放 H.265 硬解码器实例
         */
        private void releaseHwDecoder() {
            // A negative slot means no decoder was bound. The shared entry is marked free (-1)
            // only when delete returns 0, so a failed delete leaves the slot marked as in use.
            if (channelLocation < 0) {
                Log.e("ReleaseDecode", " key=" + key + " m_location=" + channelLocation);
                return;
            }
            if (ConstantsCore.m_nInitH265DecoderMore[channelLocation] != -1) {
                if (HWH265_APIs.delete(channelLocation) == 0) {
                    ConstantsCore.m_nInitH265DecoderMore[channelLocation] = -1;
                    Log.e("ObsPlayManager", "销毁H265解码器：" + key + "  " + channelLocation);
                }
            }
        }

        /**
         * State kept across decodeFrame calls: pendingDelay is accumulated lateness, sleptMs the
         * last sleep, lastTimeMs the wall time of the last decode, lastFrameNo the last decoded
         * frame number (0 before any).
         */
        private long frameArrivalMs = 0L;
        private long elapsedMs = 0L;
        private int mediaLength = 0;
        private int mediaLeft = 0;
        private int decodeFailCount = 0;
        private int pendingDelay = 0;
        private int frameDelay = 0;
        private long frameTimeMs = 0L;
        private int frameSec = 0;
        private int msec = 0;
        private int[] spsSize = new int[2];
        private long lastTimeMs = 0L;
        private long decodeEndMs = 0L;
        private int decodeCostMs = 0;
        private int sleptMs = 0;
        private int frameType = 0;
        private int lastFrameNo = 0;
        private int decodedSize;

        /**
         * 解码单帧数据并推送到渲染层
         */
        private void decodeFrame(RealMediaHeader header, byte[] pAvData, int avDataLen) throws Exception {
            // tv_msec is divided by 1000, so it is treated as microseconds: tv_sec 100 and tv_msec
            // 500000 give frameTimeMs 100500.
            frameSec = header.tv_sec;
            msec = header.tv_msec;
            frameTimeMs = frameSec * 1000L + msec / 1000L;
            // 过滤跨天帧
            if (dayEndTime != -1L && frameTimeMs > dayEndTime) {
                LogUtils2.logInfo("core_", "other day not play");
                return;
            }
            // 码率监控
            frameArrivalMs = System.currentTimeMillis();
            // Payload bytes are summed until a second has passed; then kbps = bytes * 1000 / 1024
            // / elapsed ms, e.g. 256000 bytes over 1000 ms gives 250. The frame that closes a
            // window is counted in neither window.
            elapsedMs = frameArrivalMs - windowStart;
            if (elapsedMs >= 1000L) {
                kbps = (int) (bytesInWindow * 1000L / 1024L / elapsedMs);
                windowStart = frameArrivalMs;
                bytesInWindow = 0L;
            } else {
                bytesInWindow += avDataLen;
            }

            frameType = header.frametype;

            // onStreamData maps stream codeId 0 to codec 78 and codeId 4 to codec 80, so these two
            // branches cover every video frame it queues.
            if (header.codec_id == 78) {
                // H.264 软解
                if (!needKeyFrame || frameType == 1) {
                    needKeyFrame = false;
                    mediaLength = header.media_length;
                    if (mediaLength > 0) {
                        try {
                            // I 帧，尝试从中解析 SPS
                            if (frameType == 1) {
                                int result = HWH265_GetWidth_APIs.getSpsInfoFromFrame(pAvData, avDataLen, spsInfo, 78);
                                spsWidth = spsInfo[0];
                                spsHeight = spsInfo[1];
                                spsExtra = spsInfo[2];
                                if (result >= 0) {
                                    Arrays.fill(spsSize, 0);
                                    HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(pAvData, spsHeight, spsSize, spsWidth);
                                    width = spsSize[0];
                                    height = spsSize[1];
                                }
                                if (prevFrameTimeMs == 0L) {
                                    lastTimeMs = System.currentTimeMillis();
                                }
                                if (width <= 0 || height <= 0) {
                                    width = 1920;
                                    height = 1080;
                                }
                                // 分辨率过小则用上次记录
                                if (width < 352 || height < 288) {
                                    width = lastWidth;
                                    height = lastHeight;
                                }
                                lastWidth = width;
                                lastHeight = height;
                            }
                            // 丢包检测：帧号不连续时等待下一 I 帧
                            if (header.frameno != lastFrameNo + 1 && lastFrameNo != 0) {
                                LogUtils2.logWarn("core_", "丢帧或窜帧后从I帧开始解码m_nLastFrameNo:"
                                        + lastFrameNo +
                                        "cur frameno:" + header.frameno + "frametype:" + header.frametype + "key:" + key);
                                if (frameType != 1) {
                                    return;
                                }
                            }
                            if (width > 0 && height > 0) {
                                // 按 YUV 420 计算帧缓冲大小并解码
                                yuvSize = width * height * 3 / 2;
                                // YUV 4:2:0 needs 1.5 bytes per pixel, e.g. 1920x1080 needs
                                // 3110400 bytes. The buffer is reallocated only on a size change,
                                // so listeners receive the same array for consecutive frames of
                                // one size.
                                if (yuvBuffer.length != yuvSize) {
                                    yuvBuffer = new byte[yuvSize];
                                }
                                // A positive return means a picture was produced; frameInfo then
                                // carries its real size, which replaces the SPS-derived one.
                                decodeRet = FfmpegIF.DecodingNewYUVWithStringChannel(decoderId, yuvBuffer, yuvSize, pAvData, mediaLength, frameInfo);
                                if (decodeRet > 0) {
                                    decodeFailCount = 0;
                                    // 分辨率发生变化时更新缓存
                                    if (width != frameInfo[0] || height != frameInfo[1]) {
                                        width = frameInfo[0];
                                        height = frameInfo[1];
                                    }
                                    // frameDelay is the timestamp gap to the previous frame,
                                    // replaced by 40 ms when it is not positive, over one second,
                                    // or there is no previous frame. After a frame-number gap it
                                    // is 0 and the debt is cleared, so the resumed stream is shown
                                    // without waiting.
                                    decodeEndMs = System.currentTimeMillis();
                                    if (prevFrameTimeMs != 0L) {
                                        frameDelay = (int) (frameTimeMs - prevFrameTimeMs);
                                        if (frameDelay <= 0) {
                                            frameDelay = 40;
                                        }
                                    }
                                    if (prevFrameTimeMs == 0L || frameDelay > 1000) {
                                        frameDelay = 40;
                                    }
                                    if (header.frameno != lastFrameNo + 1) {
                                        frameDelay = 0;
                                        pendingDelay = 0;
                                    }
                                    lastFrameNo = header.frameno;
                                    prevFrameTimeMs = frameTimeMs;
                                    // decodeCostMs is wall time since the last decode minus the
                                    // time slept then, replaced by 40 when over a second.
                                    decodeCostMs = (int) (decodeEndMs - lastTimeMs - sleptMs);
                                    if (decodeCostMs > 1000) {
                                        decodeCostMs = 40;
                                    }
                                    lastTimeMs = System.currentTimeMillis();
                                    // Sleep only the part of the gap not already used: gap 40,
                                    // cost 15, no debt sleeps 25. If cost plus debt exceeds the
                                    // gap the excess becomes debt: cost 60 leaves 20, and a next
                                    // frame with cost 15 sleeps 40 - 15 - 20 = 5. Debt over a
                                    // second is dropped.
                                    if (frameDelay > decodeCostMs + pendingDelay) {
                                        sleptMs = frameDelay - decodeCostMs - pendingDelay;
                                        Thread.sleep(sleptMs);
                                        pendingDelay = 0;
                                    } else {
                                        pendingDelay = decodeCostMs + pendingDelay - frameDelay;
                                        sleptMs = 0;
                                        if (pendingDelay > 1000) {
                                            pendingDelay = 0;
                                        }
                                    }
                                    // Returns after a successful decode, so the failure handling
                                    // below runs only when decodeRet is 0 or negative.
                                    dispatchFrame(deviceKey, channelIndex, pAvData, mediaLength, frameType, width, height, 0, 78, frameSec, (byte) 0, this.kbps, this.yuvBuffer);
                                    return;
                                }
                                mediaLength = 0;
                                needKeyFrame = true;
                                // 连续 5 次解码失败则重置 FFmpeg 解码器
                                if (++decodeFailCount >= 5) {
                                    // After five failures in a row the FFmpeg context for this
                                    // slot is recreated and its handle stored in the shared H.264
                                    // array. The counter is not reset here, so every further
                                    // failure recreates it again until a frame decodes.
                                    FfmpegIF.DecodeReleaseWithStringChannel(decoderId);
                                    ConstantsCore.m_nInitH264DecoderMore[channelLocation] = FfmpegIF.DecodeInitWithStringChannel(decoderId, 640, 360, 28);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString(), e);
                        }
                    }
                }
            } else if (header.codec_id == 80) {
                // H.265 硬解：解码器未创建时丢弃非 I 帧
                if (ConstantsCore.m_nInitH265DecoderMore[channelLocation] == -1 && frameType != 1) {
                    Log.e("ObsPlayManager", "clear not I frame data key=" + key + ",framteType=" + frameType);
                    return;
                }
                if (!needKeyFrame || frameType == 1) {
                    needKeyFrame = false;
                    if (frameType == 1) {
                        HWH265_GetWidth_APIs.getSpsInfoFromFrame(pAvData, avDataLen, spsInfo, 80);
                        spsWidth = spsInfo[0];
                        spsHeight = spsInfo[1];
                        spsExtra = spsInfo[2];
                        Arrays.fill(spsSize, 0);
                        HWH265_GetWidth_APIs.h265ParseSequenceParameterSet(pAvData, spsHeight, spsSize, spsWidth);
                        if (ConstantsCore.m_nInitH265DecoderMore[channelLocation] == -1) {
                            ConstantsCore.m_nInitH265DecoderMore[channelLocation] = HWH265_APIs.createWithChannel(channelLocation, spsSize[0], spsSize[1]);
                            width = spsSize[0];
                            height = spsSize[1];
                        } else if (spsSize[0] != width || spsSize[1] != height) {
                            // 分辨率变化时重建解码器
                            HWH265_APIs.delete(channelLocation);
                            ConstantsCore.m_nInitH265DecoderMore[channelLocation] = -1;
                            ConstantsCore.m_nInitH265DecoderMore[channelLocation] = HWH265_APIs.createWithChannel(channelLocation, spsSize[0], spsSize[1]);
                            width = spsSize[0];
                            height = spsSize[1];
                        }
                        if (prevFrameTimeMs == 0L) {
                            lastTimeMs = System.currentTimeMillis();
                        }
                    }
                    // 丢包检测
                    if (header.frameno != lastFrameNo + 1 && lastFrameNo != 0) {
                        LogUtils2.logWarn("core_", "丢帧或窜帧后从I帧开始解码m_nLastFrameNo:"
                                + lastFrameNo +
                                "cur frameno:" + header.frameno + "frametype:" + header.frametype + "key:" + key);
                        if (frameType != 1) {
                            return;
                        }
                    }
                    mediaLeft = header.media_length;
                    // The loop body runs at most once: every path returns or sets mediaLeft to 0,
                    // and the whole access unit is passed to decodeAU in one call.
                    while (mediaLeft > 0) {
                        try {
                            if (width <= 0) {
                                return;
                            }
                            if (height <= 0) {
                                return;
                            }
                            yuvSize = width * height * 3 / 2;
                            if (yuvBuffer.length != yuvSize) {
                                yuvBuffer = new byte[yuvSize];
                            }
                            decodedSize = HWH265_APIs.decodeAU(channelLocation, pAvData,
                                    mediaLeft, yuvBuffer, yuvSize, frameInfo);
                            if (decodedSize <= 0) {
                                mediaLeft = 0;
                                Log.e("test_decode", "retH265 no decode data");
                                needKeyFrame = true;
                                return;
                            }
                            // 分辨率发生变化时更新缓存
                            if (frameInfo[0] > 0 && (width != frameInfo[0] || height != frameInfo[1])) {
                                Log.e("ObsPlayManager", "bmp width and height,change=" + frameInfo[1]);
                                width = frameInfo[0];
                                height = frameInfo[1];
                            }
                            // Same pacing as the H.264 branch, except lastTimeMs is taken from
                            // decodeEndMs instead of a fresh clock read.
                            decodeEndMs = System.currentTimeMillis();
                            if (prevFrameTimeMs != 0L) {
                                frameDelay = (int) (frameTimeMs - prevFrameTimeMs);
                                if (frameDelay <= 0) {
                                    frameDelay = 40;
                                }
                            }
                            if (prevFrameTimeMs == 0L || frameDelay > 1000) {
                                frameDelay = 40;
                            }
                            if (header.getFrameno() != lastFrameNo + 1) {
                                frameDelay = 0;
                                pendingDelay = 0;
                            }
                            lastFrameNo = header.getFrameno();
                            prevFrameTimeMs = frameTimeMs;
                            decodeCostMs = (int) (decodeEndMs - lastTimeMs - sleptMs);
                            if (decodeCostMs > 1000) {
                                decodeCostMs = 40;
                            }
                            lastTimeMs = decodeEndMs;
                            if (frameDelay > decodeCostMs + pendingDelay) {
                                sleptMs = frameDelay - decodeCostMs - pendingDelay;
                                Thread.sleep(sleptMs);
                                pendingDelay = 0;
                            } else {
                                pendingDelay = decodeCostMs + pendingDelay - frameDelay;
                                sleptMs = 0;
                                if (pendingDelay > 1000) {
                                    pendingDelay = 0;
                                }
                            }
                            // The length passed on is the access-unit length, not the decoded
                            // size.
                            dispatchFrame(deviceKey, channelIndex, pAvData, mediaLeft, frameType, width, height, 0, 80, frameSec, (byte) 0, this.kbps, this.yuvBuffer);
                        } catch (Exception e) {
                            Log.e(TAG, e.toString(), e);
                        }
                        mediaLeft = 0;
                    }
                }
            }
        }

        /**
         * Channel number passed to listeners and compared with mainIndex.
         */
        private int channelIndex;

        /**
         * Pushes one decoded frame to up to three listeners: the one under this thread's key
         * (session_channel) and those under the session id with suffixes 10000 and 10003, each
         * receiving the timestamp call before the YUV call. Listeners are looked up again per
         * frame, so registration changes apply from the next frame; all calls run on this decode
         * thread and share yuvBuffer.
         */
        public void dispatchFrame(String deviceId, int channel, byte[] pAvData, int mediaLength, int frameType, int width, int height, int customFrameType, int codecId, int frameSec, byte b, int kbps, byte[] mYuvBuffer) {
            keyListener = avListeners.get(key);
            if (keyListener != null) {
                keyListener.updateMoreDataAVInfoDate(deviceId, channel, frameSec, b);
            }
            if (keyListener != null) {
                keyListener.updateMoreYUVFrame(deviceId, channel, mYuvBuffer, width, height, kbps, key);
            }
            subListener = avListeners.get(subKey);
            if (subListener != null) {
                subListener.updateMoreDataAVInfoDate(deviceId, channel, frameSec, b);
            }
            if (subListener != null) {
                subListener.updateMoreYUVFrame(deviceId, channel, mYuvBuffer, width, height, kbps, key);
            }
            mainListener = avListeners.get(playKey);
            if (mainListener != null) {
                mainListener.updateMoreDataAVInfoDate(deviceId, channel, frameSec, b);
            }
            if (mainListener != null) {
                mainListener.updateMoreYUVFrame(deviceId, channel, mYuvBuffer, width, height, kbps, key);
            }
        }
    }

    private void notifyChannel(int channelIndex) {
        ObsDownloadThread slot = channelPlayers.get(channelIndex);
        if (slot.parsing) {
            slot.notify();
        }
    }

    /**
     * Switches ObsStreamParse to multi-channel mode and creates one parser per channel
     * 0..minIndex-1 for deviceId, each with a fresh MultiStreamSlot that later serves as that
     * channel's wait/notify monitor.
     */
    private void initStreamParsers(int minIndex) {
        ObsStreamParse.getInstance();
        ObsStreamParse.isMulti = true;

        for (int i = 0; i < minIndex; i++) {
            ObsStreamParse.getInstance();
            int[] tipSession = ObsStreamParse.createStreamParse(i, deviceId);
            LogUtils2.logError("core_", "createStreamParse:" + tipSession[0] + ":" + tipSession[1]);
            ObsStreamParse.getInstance().multiMap.put(i, new ObsStreamParse.MultiStreamSlot());
        }
    }


    /**
     * Consumer of videoQueue: audio frames from onStreamData are optionally copied to recording,
     * then either paced by timestamp or, in real-time mode, decoded to 16-bit PCM and written to
     * the AudioTrack. It runs until audioRunning is cleared and then stops the track.
     */
    class AudioPlayThread implements Runnable {
        /**
         * 5120 bytes of PCM hold 8 decoded frames; each 320-byte G.711 frame expands to 640 bytes
         * of 16-bit PCM, i.e. 320 samples or 40 ms at 8 kHz.
         */
        public static final int AUDIO_BUF_SIZE = 5120;
        public static final int FRAME_SIZE = 320;
        public static final int DECODED_FRAME_SIZE = 640;

        byte[] pcmBuffer = new byte[AUDIO_BUF_SIZE];
        byte[] decodedFrame = new byte[DECODED_FRAME_SIZE];
        private int writtenBytes;           // 本次写入 PCM 缓冲区的字节数
        private int packetCount;             // 本次打包的帧数
        private byte[] pcmTemp = new byte[1];
        private int[] decodeState = new int[1];
        private int frameOffset = 0;
        private long lastFrameTime = 0L;         // 上一帧的时间戳（用于帧间隔计算）
        private long lastCallTime = 0L;
        private long remainMs = 0L;
        private long timeUsedMs = 0L;
        private int lastFrameNo = 0;
        private long offsetMs = 0L;

        /**
         * 将音频的时间基准和播放参数还原到初始值
         */
        public void resetAudioState() {
            // Called from stopPlay and stopSession so the next stream does not inherit timing from
            // the previous one; with lastFrameNo 0, the next frame counts as a gap unless its
            // number is 1.
            this.lastFrameTime = 0L;
            this.lastCallTime = 0L;
            this.remainMs = 0L;
            this.timeUsedMs = 0L;
            this.lastFrameNo = 0;
            this.offsetMs = 0L;
        }

        ArrayList<byte[]> framePackets = new ArrayList<>();

        @Override
        public void run() {
            // Frames queued before the thread began running are discarded.
            videoQueue.clear();
            boolean isFirstFrame = true;
            int idleCount = 0;  // 队列空转计数器
            while (audioRunning) {
                if (videoQueue.isEmpty()) {
                    // Idle back-off: the first 100 empty polls sleep 20 ms each (about 2 s); after
                    // that each empty poll sleeps a full second until a frame is processed and
                    // resets the count.
                    if (idleCount > 100) {
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                        continue;
                    } else {
                        idleCount++;
                        try {
                            Thread.sleep(20L);
                        } catch (InterruptedException ex2) {
                            ex2.printStackTrace();
                        }
                        continue;
                    }
                }
                if (paused) {
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException ex3) {
                        ex3.printStackTrace();
                    }
                    continue;
                }
                VideoNodeByProtocol dvrData = videoQueue.pop();
                if (dvrData == null) {
                    idleCount = 0;
                    continue;
                }

                // 首次取到帧时初始化 AudioTrack（8kHz / PCM16 / 单声道）
                if (isFirstFrame && startAudioTrack(8000, 0, 1)) {
                    // startAudioTrack returns false when it fails or a track is already open; in
                    // that case isFirstFrame stays true and the check repeats on each frame.
                    audioTrack.play();
                    isFirstFrame = false;
                }

                RealMediaHeader m_header = dvrData.m_header;
                long sec = m_header.tv_sec;
                long msec = m_header.tv_msec;
                int frameNo = m_header.frameno;
                // Same timestamp rule as DecodeThread (tv_msec read as microseconds);
                // frameInterval is measured from the last frame seen in either mode.
                long timeMs = msec / 1000L + sec * 1000L;
                long frameInterval = timeMs - lastFrameTime;

                // Audio frames join the recording queue of their header channel, which
                // onStreamData sets to 0 for audio.
                if (recording) {
                    writeRecordFrame(dvrData);
                }
                // Outside real-time mode frames are only paced: gaps between 1 ms and 1 s are
                // slept, others are not, and nothing is decoded or written to the AudioTrack.
                if (!realtimeAudio) {
                    if (frameInterval <= 1000L && frameInterval > 0L) {
                        try {
                            // 按帧间隔休眠，还原原始播放节奏
                            Thread.sleep(frameInterval);
                        } catch (InterruptedException ex5) {
                            ex5.printStackTrace();
                        }
                        lastFrameTime = timeMs;
                    } else {
                        LogUtils2.logWarn("doAudioData2", " auido > 1000");
                        lastFrameTime = timeMs;
                    }
                } else {
                    LogUtils2.logWarn("doAudioData2", " play start");
                    // 帧号不连续或间隔过大时不计帧间隔
                    if (frameNo != lastFrameNo + 1 || frameInterval > 1000L) {
                        // In real-time mode no sleep happens; a frame-number gap or an interval
                        // over a second counts as interval 0.
                        frameInterval = 0L;
                    }
                    long currentTime = System.currentTimeMillis();
                    // timeUsedMs is wall time since the previous frame (replaced by 40 when over a
                    // second). remainMs accumulates how far that time exceeds the frame intervals:
                    // interval 40 after 55 ms with no prior remainder leaves 15; above a second it
                    // is dropped.
                    this.timeUsedMs = currentTime - this.lastCallTime - this.offsetMs;
                    this.lastCallTime = currentTime;
                    LogUtils2.logWarn("core_", "audio: frameNo:" + m_header.frameno + "    frameInterval:" + frameInterval + " remainTime:" + this.remainMs + " timeUsed:" + this.timeUsedMs);
                    if (this.timeUsedMs > 1000L) {
                        this.timeUsedMs = 40L;
                    }
                    long lastFrameDuration = this.timeUsedMs + this.remainMs;
                    if (frameInterval > lastFrameDuration) {
                        this.remainMs = 0L;
                    } else {
                        this.remainMs = lastFrameDuration - frameInterval;
                        if (this.remainMs > 1000L) {
                            this.remainMs = 0L;
                        }
                        this.offsetMs = 0L;
                    }
                    // ---------- 解码并写入 AudioTrack ----------
                    int nAVDataSize = dvrData.nAVDataSize;
                    if (pcmTemp.length != nAVDataSize) {
                        pcmTemp = new byte[nAVDataSize];
                    }
                    // decodeAndWriteAudio receives the frame's own pAVData array and rearranges it
                    // in place.
                    pcmTemp = dvrData.pAVData;
                    // Always decoded as codec 137, the value onStreamData stamps on every audio
                    // header.
                    decodeAndWriteAudio(137, pcmTemp, nAVDataSize);
                    lastFrameNo = frameNo;
                }
                idleCount = 0;
            }
            // 收到退出指令后才 stop、release
            stopAudioTrack();
            Log.e(TAG, "---ThreadPlayAudio is exit.");
        }

        /**
         * 将原始音频数据按 320 字节一帧重新打包：每 348 字节取前 320 字节
         *
         * @param rawData    原始音频数据
         * @param dataLength 有效数据长度
         * @return 打包后的数据
         */
        private byte[] packFrames(byte[] rawData, int dataLength) {
            // 只有正在播放且数据量大于一个帧时才打包
            if (playing && dataLength > 320) {
                // packFrames keeps the first 320 bytes of every 348-byte stride and concatenates
                // them: 696 bytes give strides at 0 and 348 and a 640-byte result. This happens
                // only while playing and for more than 320 bytes; otherwise rawData is returned
                // unchanged. Each stride starting below dataLength must have 320 bytes behind it
                // in rawData.
                this.framePackets.clear();
                this.frameOffset = 0;

                while (this.frameOffset < dataLength) {
                    byte[] frameData = new byte[320];
                    System.arraycopy(rawData, this.frameOffset, frameData, 0, 320);
                    this.framePackets.add(frameData);
                    this.frameOffset += 348;
                }

                packetCount = framePackets.size();
                byte[] packedData = new byte[320 * packetCount];
                int pos = 0;
                for (byte[] framePacket : framePackets) {
                    System.arraycopy(framePacket, 0, packedData, pos * 320, 320);
                    pos++;
                }
                return packedData;
            } else {
                return rawData;
            }
        }

        /**
         * 将数据拆成 320 字节一帧，解码为 640 字节 PCM 后写入 AudioTrack
         *
         * @param encoding  编码格式：137=G711u, 138=G711a
         * @param audioData 音频数据
         * @param dataSize  数据长度
         */
        private void decodeAndWriteAudio(int encoding, byte[] audioData, int dataSize) {
            // 只处理 G711 编码格式
            if (encoding != 137 && encoding != 138) {
                return;
            }

            // Frames are counted from audioData.length / 320 and decoding stops after 8 because
            // pcmBuffer holds 5120 bytes: 960 bytes give 3 frames and 1920 bytes written. Each
            // frame is copied to the start of audioData as decoder input, so the input array is
            // overwritten; decodeState is zeroed per call, and under 320 bytes writes 0 bytes.
            int audioLength = audioData.length;
            LogUtils2.logInfo("core_", "nAudioDataSize:" + audioLength);
            writtenBytes = 0;
            Arrays.fill(decodeState, 0);

            // 逐帧处理：每 320 字节是一帧
            int totalFrames = audioLength / 320;

            // PCM 缓冲区空间不足时停止
            for (int i = 0; i < totalFrames && writtenBytes < 5120; i++) {
                // 将当前帧拷贝到数据开头，作为解码输入
                System.arraycopy(audioData, i * 320, audioData, 0, 320);

                // G711 解码：320 字节 → 640 字节 PCM
                if (encoding == 138) {
                    AdpcmCodec.G711A_AudioDecode(decodedFrame, decodeState, audioData, 320);
                } else if (encoding == 137) {
                    AdpcmCodec.G711U_AudioDecode(decodedFrame, decodeState, audioData, 320);
                }
                // 将解码后的 640 字节追加到 pcmBuffer
                System.arraycopy(decodedFrame, 0, pcmBuffer, writtenBytes, 640);
                writtenBytes += 640;
            }

            // 一次性将所有 PCM 数据写入 AudioTrack
            audioTrack.write(pcmBuffer, 0, writtenBytes);
        }
    }

    /**
     * Loop flag of AudioPlayThread; set by initPlayer, cleared by release.
     */
    private boolean audioRunning = false;

    /**
     * An absent key is always stored; an existing key is replaced only when the listener is not
     * already registered under any key.
     */
    public void addAvListener(String session, int listener2, IAVListener listener) {
        String key = session + "_" + listener2;
        if (!avListeners.containsKey(key)) {
            avListeners.put(key, listener);
        } else if (!avListeners.containsValue(listener)) {
            avListeners.put(key, listener);
        }
    }

    private boolean audioTrackPlaying = false;
    private AudioTrack audioTrack = null;

    /**
     * Opens the shared track once: while audioTrackPlaying is true every call returns false.
     * channel 1 gives 3 and anything else 2, encoding 1 gives 2 and anything else 3, AudioFormat's
     * legacy stereo/mono and 16-bit/8-bit values. -2 and -1 are AudioTrack's error codes; stream
     * type 3 and mode 1 are the music stream and streaming mode.
     */
    public synchronized boolean startAudioTrack(int sampleRateInHz, int channel, int encoding) {
        if (!audioTrackPlaying) {
            int ndkSampleRate = sampleRateInHz;
            int ndkOutChannel = channel == 1 ? 3 : 2;
            int ndkFormatType = encoding == 1 ? 2 : 3;
            int iBufSize = AudioTrack.getMinBufferSize(ndkSampleRate, ndkOutChannel, ndkFormatType);
            if (iBufSize != -2 && iBufSize != -1) {
                try {
                    audioTrack = new AudioTrack(3, ndkSampleRate, ndkOutChannel, ndkFormatType, iBufSize, 1);
                } catch (IllegalArgumentException illegalArgumentException) {
                    illegalArgumentException.printStackTrace();
                    return false;
                }
                audioTrack.play();
                audioTrackPlaying = true;
                return true;
            }
            return false;
        }
        return false;
    }


    /**
     * Does nothing unless a track was started; the track is released and dropped so
     * startAudioTrack can create a new one.
     */
    public synchronized void stopAudioTrack() {
        if (audioTrackPlaying) {
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }
            audioTrackPlaying = false;
        }
    }

    public void setRealtimeAudio(boolean enable) {
        this.realtimeAudio = enable;
    }

    /**
     * Appends one starting file index per channel to indexList: the position of the channel's
     * I-frame file when known, otherwise the file found for startTime. indexList is not cleared
     * here, so repeated calls keep appending.
     */
    private void computeIndexes(long startTime) {
        new ArrayList<Integer>();
        for (int i = 0; i < channelCount; i++) {
            OBS_FILE iFrameTime = iFrameFiles.get(i);
            if (iFrameTime == null) {
                int index = findFileIndexAt(i, startTime);
                indexList.add(index);
            } else {
                int index = findIndexOfFile(i, iFrameTime);
                indexList.add(index);
            }
        }
    }

    /**
     * Matches by beginTime only; returns 0 both when obsFile is null and when no file matches. The
     * channel must have a list in fileLists.
     */
    private int findIndexOfFile(int channel, OBS_FILE obsFile) {
        if (obsFile == null) return 0;
        List<OBS_FILE> fileList = fileLists.get(channel);
        for (int i = 0; i < fileList.size(); i++) {
            OBS_FILE obs = fileList.get(i);
            if (obs.beginTime == obsFile.beginTime) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Blocks the calling thread on the channel's MultiStreamSlot until notifyParser wakes it;
     * returns at once if the channel has no slot. There is no loop or timeout, so only a notify on
     * that slot ends the wait, and an interrupt is rethrown unchecked.
     */
    private void waitForChannel(int index) {
        LogUtils2.logError("core_", "wait index:" + index + " main index:" + mainIndex);
        ObsStreamParse.MultiStreamSlot slot = ObsStreamParse.getInstance().multiMap.get(index);
        if (slot != null) {
            synchronized (slot) {
                try {
                    slot.wait();
                } catch (InterruptedException ex) {
                    throw new RuntimeException(ex);
                }
            }
        }
    }

    /**
     * Every second while playing, if the main channel's decode queue holds 5 or fewer frames,
     * wakes that channel's download thread and parser. It ends on the first check after playing
     * becomes false.
     */
    class MainChannelWatcher extends Thread {
        public void resetState() {
        }

        @Override
        public void run() {
            super.run();
            while (playing) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ex2) {
                    throw new RuntimeException(ex2);
                }
                String audioKey2 = sessionId + "_" + mainIndex;
                DecodeThread decodeThread = decodeThreads.get(audioKey2);
                // 主通道缓冲不足时唤醒主通道
                if (decodeThread != null && decodeThread.frameQueue.size() <= 5) {
                    LogUtils2.logError("core_", "obs th NotifyMainThread index:" + mainIndex);
                    notifyChannel(mainIndex);
                    notifyParser(mainIndex);
                }
            }
        }
    }

    /**
     * Wakes one thread waiting on the channel's slot, which is how waitForChannel returns; with no
     * slot it only logs. Object.notify requires holding the slot's monitor, hence the synchronized
     * block.
     */
    private void notifyParser(int channel) {
        ObsStreamParse.MultiStreamSlot slot = ObsStreamParse.getInstance().multiMap.get(channel);
        if (slot != null) {
            LogUtils2.logError("core_", "notify1 index:" + channel + " main index:" + mainIndex);
            synchronized (slot) {
                LogUtils2.logError("core_", "notify2 index:" + channel + " main index:" + mainIndex);
                slot.notify();
                LogUtils2.logError("core_", "notify3 index:" + channel + " main index:" + mainIndex);
            }
        } else {
            LogUtils2.logError("core_", "notify index:" + channel + " main index:" + mainIndex + " parse null");
        }
    }

    private void notifyAllChannels() {
        for (Map.Entry<Integer, ObsStreamParse.MultiStreamSlot> entry : ObsStreamParse.getInstance().multiMap.entrySet()) {
            synchronized (entry) {
                entry.getValue().notify();
            }
        }
    }

    /**
     * Lazily creates the single instance on the first call.
     */
    public static ObsPlayManager getInstance() {
        if (instance == null) {
            instance = new ObsPlayManager();
        }
        return instance;
    }

    public void onRawAudio(byte[] data, int length) {
    }

    /**
     * Wakes a channel's parser only when it is a sub channel.
     */
    private void notifyIfNotMain(int channelIndex) {
        if (channelIndex != mainIndex) {
            notifyParser(channelIndex);
        }
    }

    /**
     * Makes the given channel the main one and wakes its parser, both under the slot's monitor.
     */
    @Deprecated
    private void notifyMainChannel(int channel) {
        ObsStreamParse.MultiStreamSlot slot = ObsStreamParse.getInstance().multiMap.get(channel);
        if (slot != null) {
            synchronized (slot) {
                mainIndex = channel;
                slot.notify();
            }
        }
    }

    /**
     * The body runs only once per instance: it seeds the location counter and starts
     * AudioPlayThread on the shared thread pool.
     */
    public void initPlayer() {
        if (!started) {
            started = true;
            counters.put("location", 0);
            if (audioThread == null) {
                audioRunning = true;
                audioThread = new AudioPlayThread();
                DevicesManage.getInstance().cachedThreadPool.execute(audioThread);
            }
        }
    }

    /**
     * Destroys all stream parsers and clears audioRunning so AudioPlayThread leaves its loop and
     * stops the track; started stays set.
     */
    public void release() {
        ObsStreamParse.release();
        if (audioThread != null) {
            audioRunning = false;
            audioThread = null;
        }
    }

    /**
     * Needs fileLists filled by queryDayChannels beforehand; with no lists it only runs initPlayer
     * and sets deviceId and channelCount. beginTime, set by loadIFrameList, picks the main channel
     * and the start position of every download thread.
     */
    public void startPlay(String sessionId, int channelCount, ObsPlayListener listener) {
        initPlayer();
        deviceId = parseDeviceId(sessionId);
        this.channelCount = channelCount;
        Map<Integer, List<OBS_FILE>> files = fileLists;
        if (files != null && files.size() != 0) {
            initStreamParsers(this.channelCount);
            playing = true;
            paused = false;
            this.sessionId = sessionId;
            playListener = listener;
            pendingTimes.clear();
            // The main channel is chosen before download threads start, so the first frames are
            // already synchronised against it.
            updateMainIndex(beginTime);
            for (int i = 0; i < channelCount; i++) {
                // Each channel gets its decoder slot now, so the decode thread created on its
                // first frame finds the slot at once.
                allocateLocation(sessionId, "" + i);
                ObsDownloadThread player = new ObsDownloadThread(fileLists.get(i), i, iFrameFiles.get(i), beginTime);
                // curIndex -1 means the channel has no file to play; it still gets an entry in
                // channelPlayers but stays out of activeChannels.
                if (player.curIndex != -1) {
                    activeChannels.add(Integer.valueOf(i));
                }
                channelPlayers.put(i, player);
            }
            if (isWaitMode()) {
                Iterator<Map.Entry<Integer, ObsDownloadThread>> iterator = channelPlayers.entrySet().iterator();
                while (iterator.hasNext()) {
                    iterator.next().getValue().parsing = true;
                }
            }
            for (Map.Entry<Integer, ObsDownloadThread> entry : channelPlayers.entrySet()) {
                entry.getValue().start();
            }
            // The watcher runs until stopPlay clears playing.
            new MainChannelWatcher().start();
        }
    }

    /**
     * List.remove(int) removes by position, so index addresses a position in activeChannels; an
     * out-of-range index throws and is ignored. When the list becomes empty, every download thread
     * has parsing cleared and is notified under its own monitor.
     */
    public void removeActiveChannel(int index) {
        try {
            activeChannels.remove(index);
            // 没有剩余通道时唤醒所有下载线程
            if (activeChannels.size() == 0) {
                for (Map.Entry<Integer, ObsDownloadThread> entry : channelPlayers.entrySet()) {
                    entry.getValue().parsing = false;
                    ObsDownloadThread player = entry.getValue();
                    player.parsing = false;
                    synchronized (player) {
                        player.notify();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void stopRecording() {
        recording = false;
    }

    /**
     * Returns the first file covering timeStamp; failing that, the first file beginning at or
     * after it; -1 when there is none or no list. With files 08:00–09:00 and 10:00–11:00, 09:30
     * gives 1 and 12:00 gives -1.
     */
    private int findFileIndexAt(int channel, long timeStamp) {
        List<OBS_FILE> files = fileLists.get(channel);
        if (files != null && files.size() > 0) {
            int i = -1;
            for (int j = 0; j < files.size(); j++) {
                OBS_FILE obsFile = files.get(j);
                long begin = obsFile.beginTime;
                if (begin >= timeStamp && i == -1) i = j;
                if (begin <= timeStamp && obsFile.endtime >= timeStamp) {
                    return j;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * Per channel: stop the download thread, wake its parser so a pending waitForChannel returns,
     * destroy the parser synchronously, then release the decode thread and slot. sessionId must
     * match the one given to startPlay because keys are built from it. Shared maps, including
     * fileLists and iFrameFiles, are cleared afterwards, so the day queries must run again before
     * the next startPlay.
     */
    public void stopPlay(String sessionId) {
        currentSession = "";
        playing = false;
        waitMainSync = false;
        mainChannelChanged = false;
        playListener = null;
        for (int i = 0; i < channelCount; i++) {
            ObsDownloadThread player = channelPlayers.get(i);
            if (player != null) {
                player.running = false;
                player.parseIndex = -1;
            }
            LogUtils2.logError("download_4", "obs before notifyParse:" + i);
            notifyParser(i);
            LogUtils2.logError("download_4", "obs before ObsStreamParse.destroy index:" + i);
            int result = ObsStreamParse.getInstance().syncDestroy(i);
            LogUtils2.logError("download_4", "obs end ObsStreamParse.destroy:" + result);
            pendingTimes.clear();
            releaseDecoder(sessionId, i + "");
        }
        ObsStreamParse.getInstance().multiMap.clear();
        ObsStreamParse.getInstance();
        ObsStreamParse.isMulti = false;
        channelPlayers.clear();
        iFrameFiles.clear();
        fileLists.clear();
        activeChannels.clear();
        lastFrameTimes.clear();

        mainIndex = 0;
        mainTime = 0L;
        paused = false;
        realtimeAudio = false;
        if (audioThread != null) {
            videoQueue.clear();
            audioThread.resetAudioState();
        }
    }

    /**
     * 释放解码线程和位置映射
     */
    private synchronized void releaseDecoder(String sessionId, String par2) {
        // stopDecoding ends the thread's loop; the thread frees its hardware decoder itself once
        // the loop exits.
        String key = sessionId + "_" + par2;
        if (locationBySession.containsKey(key)) {
            locationBySession.remove(key);
        }
        if (decodeThreads.containsKey(key)) {
            decodeThreads.get(key).stopDecoding();
            decodeThreads.remove(key);
        }
    }

    /**
     * 为通道分配 0-15 中未被占用的解码位置
     */
    private synchronized void allocateLocation(String sessionId, String channel) {
        // Scans 16 slots as a ring from the counter, takes the first not held by any key and moves
        // the counter past it: counter 3 with slots 3 and 4 taken picks 5 and stores 6. A key that
        // already has a slot keeps it; when all 16 are taken nothing is stored.
        String key = sessionId + "_" + channel;
        if (!locationBySession.containsKey(key)) {
            int end = counters.get("location") + 16;
            for (int location = counters.get("location"); location < end; location++) {
                // The modulo keeps slots within 0–15 after the counter reaches 16: counter 16
                // starts the scan at slot 0.
                int slot = location % 16;
                if (!locationBySession.containsValue(slot)) {
                    locationBySession.put(key, slot);
                    counters.put("location", slot + 1);
                    return;
                }
            }
        }
    }

    /**
     * The key is removed only if the listener is registered under some key, not necessarily this
     * one.
     */
    public void removeAvListener(String sessionId, int listener2, IAVListener listener) {
        String key = sessionId + "_" + listener2;
        if (avListeners.containsKey(key) && avListeners.containsValue(listener)) {
            avListeners.remove(key);
        }
    }

    /**
     * Recreates the parser for a channel: the old one is destroyed unless index is -1, frames
     * queued in the decode thread found under sessionId + index are dropped, and
     * createStreamParse's result array is returned.
     */
    public int[] resetStreamParse(int index) {
        if (index != -1) {
            ObsStreamParse.destroy(index);
        }
        DecodeThread decodeThread = decodeThreads.get(sessionId + index);
        if (decodeThread != null) {
            decodeThread.frameQueue.clear();
        }
        ObsStreamParse.getInstance();
        return ObsStreamParse.createStreamParse(index, deviceId);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }


    /**
     * Takes the second '-'-separated part when there are at least three parts, otherwise returns a
     * single space: "a-b-c" gives "b", "a-b" gives " ".
     */
    public static final String parseDeviceId(String sessionId) {
        String myDeviceId = " ";
        String[] ids = sessionId.split("-");
        if (ids != null && ids.length > 2) {
            myDeviceId = ids[1];
        }
        return myDeviceId;
    }

    public void setMainChannelListener(ObsMainChannelListener listener) {
        mainChannelListener = listener;
    }

    private boolean isWaitMode() {
        return false;
    }

    /**
     * Entry point for every parsed frame. It may block the calling thread in waitForChannel,
     * either to keep a sub channel within SYNC_THRESHOLD_MS of mainTime or because the channel's
     * decode queue holds 15 frames; the thread resumes when notifyParser is called for that
     * channel. Frames are ignored once playing is false.
     */
    public void onStreamData(int channel, byte[] data, int totalLen, int final4, int frameType, int frameNo, int sec, int msec, int remoteIP, int codeId) {
        if (!playing) {
            LogUtils2.logError("core_", " out_readStream obs index" + channel);
            return;
        }
        LogUtils2.logError("core_", " in_readStream obs index" + channel + " fraetype" + frameType + " frameno" + frameNo + " code_id:" + codeId);

        // Payload length is the total length minus 28 bytes.
        int frameDataLen = totalLen - 28;

        // Frames from the conversion parser skip decoding and synchronisation and are appended raw
        // to the file at audioKey.
        if (convertChannel == channel) {
            writeFrameToFile(audioKey, data);
        } else {
            if (134 == frameType) {
                LogUtils2.logError("core_", " out_readStream obs index" + channel);
                return;
            }
            RealMediaHeader header;
            // codeId 0 becomes codec 78 and 4 becomes 80; codeId 2 is taken as audio only on
            // channel 0 and goes to the audio queue as codec 137. Any other codeId is dropped.
            if (codeId == 0) {
                header = new RealMediaHeader(frameType, frameNo, channel, 78, sec, msec, frameDataLen);
            } else if (4 == codeId) {
                header = new RealMediaHeader(frameType, frameNo, channel, 80, sec, msec, frameDataLen);
            } else {
                if (2 != codeId || channel != 0) {
                    Log.w("ObsPlayManager", "readStream 无法解码的类型: " + codeId);
                    LogUtils2.logError("core_", " out_readStream obs index" + channel);
                    return;
                }
                // 音频帧交给音频线程
                videoQueue.add(new VideoNodeByProtocol(new RealMediaHeader(frameType, frameNo, channel, 137, sec, msec, frameDataLen), data, frameDataLen));
                // A null header skips the video path below, though a decode thread for the channel
                // is still created.
                header = null;
            }
            String key = sessionId + "_" + channel;
            DecodeThread decodeThread = decodeThreads.get(key);
            if (decodeThread == null) {
                // The key's part before the last underscore is the session id, used as the
                // listener key prefix in dispatchFrame.
                String deviceId = key.substring(0, key.lastIndexOf("_"));
                if (playing) {
                    decodeThread = new DecodeThread(key, deviceId, channel, 800);
                } else {
                    decodeThread = new DecodeThread(key, deviceId, channel, 60);
                }
                decodeThreads.put(key, decodeThread);
                decodeThread.start();
            }
            // Only video frames of type 1 or 2 with a payload are synchronised and queued; any
            // other frame type stops here.
            if ((header != null) && (frameDataLen > 0) && (frameType == 1 || frameType == 2)) {
                long curTime = msec / 1000L + sec * 1000L;
                // Main index and time are copied once, so this frame is judged against one
                // consistent pair even if another thread changes them meanwhile.
                int tmpMainIndex = mainIndex;
                long tmpMainTime = mainTime;
                if (channel != tmpMainIndex) {
                    // 子通道与主通道时间差过大时等待或丢弃
                    if (tmpMainTime != 0L) {
                        // diff is main time minus this frame's time: a sub frame more than 2000 ms
                        // ahead records its time and blocks until the main channel catches up; one
                        // more than 2000 ms behind is dropped. With main at 10:00:05, a sub frame
                        // at 10:00:08 waits and one at 10:00:02 is dropped. While mainTime is 0
                        // nothing is checked.
                        long diff = tmpMainTime - curTime;
                        LogUtils2.logError("core_", "obs th sub diff:" + diff + "main:" + formatTime(tmpMainTime) + " cur:" + formatTime(curTime) + " index:" + channel);
                        if (diff < -SYNC_THRESHOLD_MS) {
                            LogUtils2.logError("core_", "obs th sub wait index:" + channel);
                            pendingTimes.put(channel, curTime);
                            waitForChannel(channel);
                        } else if (diff > SYNC_THRESHOLD_MS) {
                            LogUtils2.logError("core_", "obs th sub return index:" + channel);
                            LogUtils2.logError("core_", " out_readStream obs index" + channel);
                            return;
                        }
                    }
                } else {
                    // 主通道追上后唤醒等待中的子通道
                    for (Map.Entry<Integer, Long> entry : pendingTimes.entrySet()) {
                        // For each waiting sub channel, diff is this main frame's time minus the
                        // sub's pending time; once the main channel is no more than 2000 ms
                        // behind, that sub's parser is woken. Entries are not removed here; each
                        // sub removes its own after resuming.
                        long diff = curTime - entry.getValue();
                        int index = entry.getKey();
                        if (channel != index) {
                            LogUtils2.logError("core_", "obs th main diff:" + diff + "main:" + formatTime(curTime) + " cur:" + formatTime(entry.getValue()) + " index:" + channel + " sub:" + entry.getKey());
                            if (diff < -SYNC_THRESHOLD_MS) {
                                LogUtils2.logError("core_", "obs th main still wait index:" + channel);
                            } else {
                                LogUtils2.logError("core_", "obs th main notify index:" + channel);
                                notifyParser(index);
                            }
                        }
                    }
                    // mainTime advances only with main-channel frames.
                    mainTime = curTime;
                }

                // Back-pressure: a decode queue with 15 or more frames blocks this thread. For the
                // main channel waitMainSync is set so DecodeThread wakes it at 5 or fewer frames;
                // a sub channel is woken by a later main-channel frame through pendingTimes, by a
                // main-channel change, or by stopPlay.
                if (decodeThread.frameQueue.size() >= 15) {
                    LogUtils2.logError("core_", "obs th 200 wait index:" + channel + " tmpMainIndex:" + tmpMainIndex);
                    if (channel == tmpMainIndex) {
                        waitMainSync = true;
                    }
                    pendingTimes.put(channel, curTime);
                    waitForChannel(channel);
                }

                // Reached directly or after a wait; a frame that passed the sync checks is always
                // queued, its time becomes the channel's last time and its pending entry is
                // removed.
                lastFrameTimes.put(channel, curTime);
                pendingTimes.remove(channel);
                decodeThread.frameQueue.add(new VideoNodeByProtocol(header, data, frameDataLen));
            }
        }
        LogUtils2.logError("core_", " out_readStream obs index" + channel);
    }

    /**
     * Formats a millisecond timestamp as HH:mm:ss in the default time zone, for logs.
     */
    public static String formatTime(long times) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        return sdf.format(new Date(times));
    }

    /**
     * 更新主通道
     *
     * @param curIndex
     * @param curTime
     */
    public void updateMainChannel(int curIndex, long curTime) {
        // Only reports for the current main channel can move the main role. Candidates are each
        // channel's covering file or next later file; if the main channel's candidate does not
        // cover curTime, the role goes to the channel whose candidate begins nearest curTime,
        // otherwise nothing changes.
        if (curIndex != mainIndex) {
            return;
        }
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < channelCount; i++) {
            int index = findFileIndexAt(i, curTime);
            indexes.add(index);
        }
        Map<Integer, OBS_FILE> curObsFieMap = new HashMap<>();
        for (int i = 0; i < indexes.size(); i++) {
            Integer index = indexes.get(i);
            if (index != -1) {
                OBS_FILE obsFile = fileLists.get(i).get(index);
                curObsFieMap.put(i, obsFile);
            } else {
                curObsFieMap.put(i, null);
            }
        }
        OBS_FILE currentPlayFile = curObsFieMap.get(mainIndex);
        if ((curObsFieMap.get(mainIndex) == null) || !((currentPlayFile.beginTime <= curTime && currentPlayFile.endtime >= curTime))) {
            long recentMills = 0L;
            int recentIndex = -1;
            for (Map.Entry<Integer, OBS_FILE> entry : curObsFieMap.entrySet()) {
                if (entry.getValue() != null) {
                    OBS_FILE obsFile = entry.getValue();
                    if (recentIndex == -1) {
                        recentMills = Math.abs(obsFile.beginTime - curTime);
                        recentIndex = entry.getKey();
                    } else {
                        if (Math.abs(obsFile.beginTime - curTime) < recentMills) {
                            recentMills = Math.abs(obsFile.beginTime - curTime);
                            recentIndex = entry.getKey();
                        }
                    }
                }
            }
            if (recentIndex != -1) {
                LogUtils2.logError("obs_", "obs th change pre mainIndex:" + mainIndex + " curMain:" + recentIndex);
                mainIndex = recentIndex;
                if (mainChannelListener != null) {
                    mainChannelListener.onChannelChange(mainIndex);
                }
                // Only the first switch while mainChannelChanged is false resynchronises: mainTime
                // jumps to the new main channel's last frame time (unchanged if it has none yet),
                // waitMainSync is cleared and every parser is woken. Later switches only update
                // mainIndex and notify the listener.
                if (!mainChannelChanged) {
                    try {
                        mainTime = lastFrameTimes.get(recentIndex);
                    } catch (Exception ignored) {
                    }
                    waitMainSync = false;
                    for (int j = 0; j < channelCount; j++) {
                        notifyParser(j);
                    }
                }
                mainChannelChanged = true;
            }
        } else {
            LogUtils2.logError("obs_", "getMainIndex no need change");
        }
    }

    /**
     * Same selection as updateMainChannel but with no main-channel guard, used by startPlay; each
     * channel's position comes from its I-frame file when known, otherwise from
     * findFileIndexOrFirst.
     */
    public void updateMainIndex(long time) {
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < channelCount; i++) {
            OBS_FILE iFileTime = iFrameFiles.get(i);
            int index = -1;
            if (iFileTime != null) {
                index = findIndexOfFile(i, iFileTime);
            } else {
                index = findFileIndexOrFirst(i, time);
            }
            LogUtils2.logError("obs_", "obs getMainIndex curChannel:" + i + " curIndex:" + index);
            indexes.add(index);
        }
        Map<Integer, OBS_FILE> curObsFieMap = new HashMap<>();
        for (int i = 0; i < indexes.size(); i++) {
            Integer index = indexes.get(i);
            if (index != -1) {
                OBS_FILE obsFile = fileLists.get(i).get(index);
                curObsFieMap.put(i, obsFile);
            } else {
                curObsFieMap.put(i, null);
            }
        }
        OBS_FILE currentPlayFile = curObsFieMap.get(mainIndex);
        if ((curObsFieMap.get(mainIndex) == null) || !((currentPlayFile.beginTime <= time && currentPlayFile.endtime >= time))) {
            long recentMills = 0L;
            int recentIndex = -1;
            for (Map.Entry<Integer, OBS_FILE> entry : curObsFieMap.entrySet()) {
                if (entry.getValue() != null) {
                    OBS_FILE obsFile = entry.getValue();
                    if (recentIndex == -1) {
                        recentMills = Math.abs(obsFile.beginTime - time);
                        recentIndex = entry.getKey();
                    } else {
                        if (Math.abs(obsFile.beginTime - time) < recentMills) {
                            recentMills = Math.abs(obsFile.beginTime - time);
                            recentIndex = entry.getKey();
                        }
                    }
                }
            }
            if (recentIndex != -1) {
                LogUtils2.logError("obs_", "obs th change pre mainIndex:" + mainIndex + " curMain:" + recentIndex);
                mainIndex = recentIndex;
                if (mainChannelListener != null) {
                    mainChannelListener.onChannelChange(mainIndex);
                }
                if (!mainChannelChanged) {
                    try {
                        mainTime = lastFrameTimes.get(recentIndex);
                    } catch (Exception ignored) {
                    }
                    waitMainSync = false;
                    for (int j = 0; j < channelCount; j++) {
                        notifyParser(j);
                    }
                }
                mainChannelChanged = true;
            }
        } else {
            LogUtils2.logError("obs_", "getMainIndex no need change");
        }
    }

    /**
     * Like findFileIndexAt, but a timestamp after every file yields 0 instead of -1; -1 only when
     * the channel has no list.
     */
    private int findFileIndexOrFirst(int channel, long timeStamp) {
        List<OBS_FILE> files = fileLists.get(channel);
        if (files != null && files.size() > 0) {
            int i = -1;
            for (int j = 0; j < files.size(); j++) {
                OBS_FILE obsFile = files.get(j);
                long begin = obsFile.beginTime;
                if (begin >= timeStamp && i == -1) i = j;
                if (begin <= timeStamp && obsFile.endtime >= timeStamp) {
                    return j;
                }
            }
            return i == -1 ? 0 : i;
        }
        return -1;
    }

    /**
     * Stops the download thread held in mainChannel if one is set, clears the queue of the decode
     * thread stored under key + "_" + sessionId, and resets the audio queue and timing; decode
     * threads and parsers stay alive.
     */
    public void stopSession(String sessionId, String key) {
        key = key + "_" + sessionId;
        ObsDownloadThread mainChannel = this.mainChannel;
        if (mainChannel != null) {
            mainChannel.running = false;
            this.mainChannel = null;
        }
        DecodeThread decodeThread = decodeThreads.get(key);
        if (decodeThread != null) {
            decodeThread.frameQueue.clear();
        }

        if (audioThread != null) {
            videoQueue.clear();
            audioThread.resetAudioState();
        }
    }

    /**
     * One per recorded channel: drains that channel's queue to its file while recording is true,
     * then closes the file and starts MP4 conversion. Frames still queued when recording stops are
     * not written.
     */
    class RecordWriterThread extends Thread {
        private int channelIndex;

        @Override
        public void run() {
            super.run();
            while (recording) {
                saveRecordFrame(channelIndex);
            }
            LogUtils2.logError("record_", "RecordThread end index:" + channelIndex);
            finishRecord(channelIndex);

        }

        public RecordWriterThread(int index) {
            channelIndex = index;
            LogUtils2.logError("record_", "RecordThread create index:" + index);
        }
    }

    /**
     * Called from decode and audio threads; frames of channels without a recording queue are
     * ignored.
     */
    private void writeRecordFrame(VideoNodeByProtocol dvrData) {
        ProtocolRecordFifo mp4ConvertQueue = recordBuffers.get(dvrData.m_header.channel);
        if (mp4ConvertQueue != null) {
            LogUtils2.logError("record_", "writeRecord2List index:" + dvrData.m_header.channel);
            mp4ConvertQueue.add(dvrData);

        }
    }

    private void saveRecordFrame(int index) {
        ProtocolRecordFifo queue = recordBuffers.get(index);
        if (queue != null && !queue.isEmpty()) {
            VideoNodeByProtocol mp4Node = queue.pop();
            BufferedOutputStream stream = recordStreams.get(index);
            // 录像文件从 I 帧开始写
            if (stream == null && mp4Node != null && 1 == mp4Node.m_header.frametype) {
                openRecordFile(index, recordNames.get(index));
            }
            stream = recordStreams.get(index);
            if (stream != null) {
                LogUtils2.logError("record_", "saveRecord index:" + index);
                writeBytes(stream, mp4Node.allData);
                // 通道 0 的类型 8 帧同时写入其他通道的录像
                if (index == 0) {
                    if (8 == mp4Node.m_header.frametype) {
                        for (Map.Entry<Integer, BufferedOutputStream> entity : recordStreams.entrySet()) {
                            Integer recordIndex = entity.getKey();
                            if (recordIndex != null && recordIndex != index) {
                                BufferedOutputStream bos = entity.getValue();
                                if (bos != null) {
                                    writeBytes(bos, mp4Node.allData);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
    }

    private void openRecordFile(int index, String recordName) {
        LogUtils2.logError("record_", "recorePrepare index:" + index + " name:" + recordName);
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(recordName, true));
            bos.write(ConstantsCore.LOCAL_FILE_HEAD);
            bos.flush();
            recordStreams.put(index, bos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a channel whose file was opened is converted and removed from the maps. The stream is
     * closed before conversion so convertToMp4 reads the complete file.
     */
    private void finishRecord(int index) {
        LogUtils2.logError("record_", "saveRecordOver index:" + index);
        BufferedOutputStream bos = recordStreams.get(index);
        if (bos != null) {
            try {
                bos.close();
                convertToMp4(index, recordNames.get(index));
                recordStreams.remove(index);
                recordNames.remove(index);
                recordBuffers.remove(index);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Flushes after every write, so each frame reaches the file at once; write errors are only
     * printed.
     */
    private void writeBytes(BufferedOutputStream bos, byte[] data) {
        try {
            bos.write(data);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private ObsPlayManager() {
    }

    /**
     * Array position is the channel index: name i records channel i. Each channel gets a 300-frame
     * queue and its own writer thread, and the listener receives conversion results.
     */
    public void startRecording(String[] m_nameList, OnMp4ConvertOver listener) {
        recording = true;
        recordBuffers = new ConcurrentHashMap<>();
        recordNames = new ConcurrentHashMap<>();
        recordStreams = new ConcurrentHashMap<>();
        for (int i = 0; i < m_nameList.length; i++) {
            ProtocolRecordFifo queue = new ProtocolRecordFifo(300);
            recordBuffers.put(i, queue);
            recordNames.put(i, m_nameList[i]);
            RecordWriterThread thread = new RecordWriterThread(i);
            thread.start();
        }
        setConvertListener(listener);
    }

    /**
     * Prepares raw capture for a session: creates a parser with index 2, stores the parser channel
     * it reports (element 1) as convertChannel so onStreamData sends those frames to
     * writeFrameToFile, clears frameWriteBlocked and returns element 0.
     */
    public int createConvertParser(String tempSession) {
        frameWriteBlocked = false;
        deviceId = tempSession;

        ObsStreamParse.getInstance();
        int[] tipSession = ObsStreamParse.createStreamParse(Integer.parseInt("2"), tempSession);
        convertChannel = tipSession[1];

        LogUtils2.logError("core_", "obsStreamParseConvertIndex:" + convertChannel);
        return tipSession[0];
    }

    private BufferedOutputStream fileStream = null;

    /**
     * The target path swaps the extension for .mp4: "/x/rec.prv" becomes "/x/rec.mp4", so prvPath
     * must contain a '.'. An empty or missing source fails at once (File.length is 0 for a missing
     * file). Status 0 from createFile registers the converter index for onConvertProgress; any
     * other status destroys it and reports failure.
     */
    public synchronized void convertToMp4(int index, String prvPath) {

        String mp4Path = prvPath.substring(0, prvPath.lastIndexOf("."));
        mp4Path = mp4Path + ".mp4";
        if (new File(prvPath).length() == 0L) {
            if (convertListener != null) {
                LogUtils2.logError("record_", "convertPrv2Mp4 srcPath null");
                convertListener.onFail();
            }
            return;
        }
        int[] retKey = Mp4V2Converter.createFile(index, prvPath, mp4Path, 1, 8000, 0L);
        LogUtils2.logError("record_", "mp4 array:" + retKey[0] + "/" + retKey[1]);
        int mp4index = retKey[1];
        if (retKey[0] == 0) {
            if (convertingIndexes == null) {
                convertingIndexes = new HashSet<>();

            }
            convertingIndexes.add(mp4index);
            Mp4V2Converter.getInstance().setSrcPath(mp4index, prvPath);
            Mp4V2Converter.getInstance().setDesPath(mp4index, mp4Path);
        } else {

            LogUtils2.logError("record_", "mp4 createFile error:" + retKey[0]);
            int ret = Mp4V2Converter.destroy(mp4index);
            if (convertingIndexes != null) {
                convertingIndexes.remove(mp4index);
            }
            if (convertListener != null) {
                convertListener.onFail();
            }
            LogUtils2.logError("core_", "mp4 createFile error destroy:" + ret);

        }
    }

    /**
     * One shared stream: the first call opens path in append mode and writes LOCAL_FILE_HEAD,
     * later calls append to that stream whatever path they pass. Frames are skipped while
     * frameWriteBlocked is set; an empty path or null data writes nothing.
     */
    public void writeFrameToFile(String path, byte[] data) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (data != null) {
                try {
                    if (fileStream == null) {
                        LogUtils2.logError("core_", "writeFrame2File init");
                        fileStream = new BufferedOutputStream(new FileOutputStream(path, true));
                        fileStream.write(ConstantsCore.LOCAL_FILE_HEAD);
                        fileStream.flush();
                    }
                    if (!frameWriteBlocked) {
                        fileStream.write(data);
                        fileStream.flush();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean frameWriteBlocked = false;
    /**
     * Converter indexes started by convertToMp4 and not yet finished; onConvertProgress ignores
     * all others.
     */
    private Set<Integer> convertingIndexes;

    /**
     * Forwards progress as an int. At exactly 100 with both paths set, a pool thread destroys the
     * converter and, if the MP4 exists, deletes the source file and reports success; if the MP4 is
     * missing neither success nor failure is reported.
     */
    public void onConvertProgress(int index, double progress, String src, String des) {
        LogUtils2.logError("record_", "index:" + index + " progress:" + progress);

        if (convertingIndexes != null && convertingIndexes.contains(index)) {
            if (convertListener != null) {

                convertListener.onProgress((int) progress);
            }
            if (progress == 100 && src != null && des != null) {
                DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        int ret = Mp4V2Converter.destroy(index);
                        convertingIndexes.remove(index);
                        LogUtils2.logError("record_", "destroy:" + ret);
                        if (!(new File(des).exists())) {
                            return;
                        }
                        // 转换成功后删除原始 prv 文件
                        File file = new File(src);
                        if (file.exists()) {
                            file.delete();
                        }
                        LogUtils2.logDebug("record_", "prv_delete" + src);
                        if (convertListener != null) {

                            convertListener.onSuccess(des);
                        }
                    }
                });
            }
        }
    }

    public void setConvertListener(OnMp4ConvertOver convertListener) {
        this.convertListener = convertListener;
    }

    /**
     * Asynchronous; the listener runs on an OkHttp thread. Failure delivers "" and success
     * delivers buildMonthMask's result, which is null when the server lists no days. Nothing
     * happens without a base URL.
     */
    public void queryMonthCalendar(String time, String utc, String deviceId, String sessionId, ObsRetListener listener) {
        if (TextUtils.isEmpty(ObsPlayManager2.baseUrl)) return;
        String url = ObsPlayManager2.baseUrl + INDEXES_PATH + CALENDAR_PATH + "?time=" + time + "&utc=" + utc +
                "&deviceId=" + deviceId + "&stream=" + sessionId;
        Request request = new Request.Builder().url(url).get().build();
        LogUtils2.logError("core_", "month url:" + url);
        ObsOkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.getInfoByMonth("");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                LogUtils2.logError("core_", "month onResponse:" + body);
                List<String> curList = ObsJsonParser2.parseTimeList(body);
                String monthStr = buildMonthMask(curList, time);
                listener.getInfoByMonth(monthStr);
            }
        });
    }

    /**
     * 生成当月每天是否有录像的标记串，有录像为 1，否则为 0
     */
    public String buildMonthMask(List<String> curList, String time) {
        // time must begin with year and month separated by '-'; each day of that month becomes one
        // character, looked up as year-month-dd with the month text as given. For a 30-day month
        // whose list holds only day 03, the mask is "001" followed by 27 zeros.
        if (curList == null || curList.size() == 0) {
            return null;
        }
        StringBuilder mask = new StringBuilder();
        String y = time.split("-")[0];
        String m = time.split("-")[1];
        int monthCount = TimeUtils2.daysInMonth(Integer.parseInt(y), Integer.parseInt(m));
        for (int i = 0; i < monthCount; i++) {
            String date = y + "-" + m + "-" + String.format(Locale.ENGLISH, "%02d", i + 1);
            if (curList.contains(date)) {
                mask.append("1");
            } else {
                mask.append("0");
            }
        }
        return mask.toString();
    }

    /**
     * Besides querying, sets playback state: beginTime becomes Date and dayEndTime 990 ms after
     * TimeUtils2.endOfDay of startTime, bounding decodeFrame. Results are merged into iFrameFiles,
     * and the listener gets an empty OBS_FILE as a signal when any exist, null otherwise.
     */
    public void loadIFrameList(String deviceId, String sessionId, String type, String Date, String startTime, String endTime, long userId, ObsRetListener listener) {
        if (TextUtils.isEmpty(ObsPlayManager2.baseUrl)) return;
        long dateMS = TimeUtils2.parseDateTime(Date);
        long startTimeMS = TimeUtils2.parseDateTime(startTime);
        long endTimeMS = TimeUtils2.parseDateTime(endTime);
        beginTime = dateMS;
        dayEndTime = TimeUtils2.endOfDay(startTimeMS) + 990L;
        String typeStr = "";
        if (!TextUtils.isEmpty(type)) {
            typeStr = "&type=" + type;
        }
        String url = ObsPlayManager2.baseUrl + INDEXES_PATH + IFRAME_ALL_PATH +
                "?time=" + dateMS + "&deviceId=" + deviceId +
                "&stream=" + sessionId + "&astrictMinTime=" + startTimeMS + "&astrictMaxTime=" + endTimeMS + "&userId=" + userId + typeStr;
        LogUtils2.logError("core_", "IFrame requst:" + url);
        Request request = new Request.Builder().url(url).get().build();
        ObsOkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.retObsFile(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                iFrameFiles.putAll(ObsJsonParser2.parseChannelFileMap(body));
                LogUtils2.logError("core_", "IFrame resutl:" + body + " size:" + iFrameFiles.size());
                if (listener != null && iFrameFiles.size() > 0) {
                    listener.retObsFile(new OBS_FILE());
                    return;
                }
                listener.retObsFile(null);
            }
        });
    }

    /**
     * Same request as loadIFrameList, but beginTime, dayEndTime and iFrameFiles stay untouched; it
     * only reports whether any I-frame file exists.
     */
    public void queryIFrameList(String deviceId, String sessionId, String type, String Date, String startTime, String endTime, long userId, ObsRetListener listener) {
        if (TextUtils.isEmpty(ObsPlayManager2.baseUrl)) return;
        long dateMS = TimeUtils2.parseDateTime(Date);
        long startTimeMS = TimeUtils2.parseDateTime(startTime);
        long endTimeMS = TimeUtils2.parseDateTime(endTime);
        String typeStr = "";
        if (!TextUtils.isEmpty(type)) {
            typeStr = "&type=" + type;
        }
        String url = ObsPlayManager2.baseUrl + INDEXES_PATH + IFRAME_ALL_PATH +
                "?time=" + dateMS + "&deviceId=" + deviceId +
                "&stream=" + sessionId + "&astrictMinTime=" + startTimeMS + "&astrictMaxTime=" + endTimeMS + "&userId=" + userId + typeStr;
        LogUtils2.logError("core_", "IFrame requst:" + url);
        Request request = new Request.Builder().url(url).get().build();
        ObsOkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.retObsFile(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                LogUtils2.logError("core_", "IFrame resutl:" + body);
                Map<Integer, OBS_FILE> curList = ObsJsonParser2.parseChannelFileMap(body);
                if (listener != null) {
                    if (curList != null && curList.size() > 0) {
                        OBS_FILE file = new OBS_FILE();
                        listener.retObsFile(file);
                    } else
                        listener.retObsFile(null);
                }
            }
        });
    }

    /**
     * Merges every channel's file list into fileLists, which startPlay needs. With a merged list
     * the listener receives retObsRecordList, multiAll and then multiChannel with the channel
     * count; otherwise multiChannel(null, 0) and retObsRecordList(null).
     */
    public void queryDayChannels(String startTime, String endTime, String deviceId, String sessionId, String type, long userId, MultiObsRetListener listener) {
        if (TextUtils.isEmpty(ObsPlayManager2.baseUrl)) return;
        long startTimeMS = TimeUtils2.parseDateTime(startTime);
        long endTimeMS = TimeUtils2.parseDateTime(endTime);
        String typeStr = "";
        if (!TextUtils.isEmpty(type)) {
            typeStr = "&type=" + type;
        }
        String tipUrl = ObsPlayManager2.baseUrl + INDEXES_PATH + RESOURCE_CHANNEL_PATH +
                "?beginTime=" + startTimeMS + "&endTime=" + endTimeMS + "&deviceId=" + deviceId + "&stream=" + sessionId + "&limit=0&userId=" + userId + typeStr;
        LogUtils2.logError("core_", "day url:" + tipUrl);
        Request request = new Request.Builder().url(tipUrl).get().build();
        ObsOkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.multiChannel(null, 0);
                listener.retObsRecordList(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                LogUtils2.logLongMessage("core_", "day result:" + body);
                MULTI_OBS curList = ObsJsonParser2.parseMultiObs(body);
                fileLists.putAll(curList.recordMap);
                if (listener != null) {
                    if (curList.listMerge != null && curList.listMerge.size() > 0) {
                        List<RecordListVO> recrodList = ObsJsonParser2.toMergeRecordList(curList.listMerge);
                        listener.retObsRecordList(recrodList);
                        listener.multiAll(curList);
                        listener.multiChannel(recrodList, curList.recordMap.size());
                    } else {
                        listener.multiChannel(null, 0);
                        listener.retObsRecordList(null);
                    }
                }

            }
        });

    }

    /**
     * Same query and fileLists update as queryDayChannels, but multiChannel is called only on
     * network failure, never on a response.
     */
    public void queryDayChannelsWithResult(String startTime, String endTime, String deviceId, String sessionId, String type, long userId, MultiObsRetListener listener) {
        if (TextUtils.isEmpty(ObsPlayManager2.baseUrl)) return;
        long startTimeMS = TimeUtils2.parseDateTime(startTime);
        long endTimeMS = TimeUtils2.parseDateTime(endTime);
        String typeStr = "";
        if (!TextUtils.isEmpty(type)) {
            typeStr = "&type=" + type;
        }
        String tipUrl = ObsPlayManager2.baseUrl + INDEXES_PATH + RESOURCE_CHANNEL_PATH +
                "?beginTime=" + startTimeMS + "&endTime=" + endTimeMS + "&deviceId=" + deviceId + "&stream=" + sessionId + "&limit=0&userId=" + userId + typeStr;
        LogUtils2.logError("core_", "day url:" + tipUrl);
        Request request = new Request.Builder().url(tipUrl).get().build();
        ObsOkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.multiChannel(null, 0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                LogUtils2.logLongMessage("core_", "day result:" + body);
                MULTI_OBS curList = ObsJsonParser2.parseMultiObs(body);
                fileLists.putAll(curList.recordMap);
                if (listener != null) {
                    if (curList.listMerge != null && curList.listMerge.size() > 0) {
                        List<RecordListVO> recrodList = ObsJsonParser2.toMergeRecordList(curList.listMerge);
                        listener.retObsRecordList(recrodList);
                        listener.multiAll(curList);
                    } else {
                        listener.retObsRecordList(null);
                    }
                }

            }
        });

    }
}
