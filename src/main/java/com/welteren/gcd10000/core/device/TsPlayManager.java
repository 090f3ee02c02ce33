/*
 * Plays back and records audio and video frames that arrive through readStream or
 * readStreamByRecord, and converts recordings to MP4. readStream assigns the device a decoder slot
 * from 0 to 15 and queues video and audio frames on a DecodeThread stored under the current
 * playback key. That thread decodes video to YUV, paces it by frame timestamps and passes it to
 * registered IAVListeners; it hands audio frames through the shared m_fifoAudio to
 * AudioPlayThread, which writes PCM to an AudioTrack. Recording writes re-headed frames through
 * RecordFileWriter and then starts Mp4V2Converter, whose progress comes back through
 * onMp4ConvertProgress. startPlayback must run before readStream, and startRecordConvert before
 * addRecordConvertFile.
 */
package com.welteren.gcd10000.core.device;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.Log;

import com.welteren.core.AdpcmCodec;
import com.welteren.core.FfmpegIF;
import com.welteren.core.Mp4V2Converter;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.P2PInterface.OnTsConvert;
import com.welteren.gcd10000.core.P2PInterface.OnTsParseListener;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.TsNode;
import com.welteren.gcd10000.core.entity.VideoNodeByProtocol;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.utils.LogUtils2;
import com.welteren.gcd10000.core.utils.RecordFileWriter;
import com.p2p.h265_api.HWH265_APIs;
import com.p2p.h265_api.HWH265_GetWidth_APIs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TsPlayManager {

    public static final String TAG = "TsPlayManager";
    /**
     * Maps a "devId_channel" key to its slot number in the range 0 to 15. The slot indexes the
     * ConstantsCore decoder tables and, as a string, names the FfmpegIF decoder channel.
     */
    public ConcurrentHashMap<String, Integer> m_locationList = new ConcurrentHashMap<String, Integer>(16);
    /**
     * Holds the single entry "location": the slot at which addLocation starts its next search.
     * startPlayback seeds it with 0.
     */
    public ConcurrentHashMap<String, Integer> m_locations = new ConcurrentHashMap<String, Integer>(4);
    /**
     * Decode thread for each playback key. deleteLocation stops and removes the entry; readStream
     * creates it on demand.
     */
    public ConcurrentHashMap<String, DecodeThread> m_fifoMap = new ConcurrentHashMap<String, DecodeThread>(16);

    /**
     * Queue length at which a DecodeThread tells tsListener to stop parsing. Parsing resumes once
     * the queue falls below this value.
     */
    public static final int MAX_CACHE_SIZE = 600;
    public static final int MIN_CACHE_SIZE = 120;
    /**
     * Capacity passed to each DecodeThread's ProtocolVideoFifo.
     */
    public static final int MAX_FIFO_SIZE = 800;

    private BufferedOutputStream bufferedOutputStream;
    /**
     * Created on the first getInstance call and reused after that, so all the playback, recording
     * and audio state below is shared by every caller.
     */
    private static TsPlayManager obsManager = null;
    private OnTsParseListener tsListener;
    private OnTsConvert convertListener;
    private ConcurrentHashMap<String, IAVListener> avListeners = new ConcurrentHashMap<String, IAVListener>();

    private TsReaderThread mTsReaderThread;

    private OnMp4ConvertOver mp4OverListener;
    /**
     * Converter indexes started by convertPrv2Mp4. onMp4ConvertProgress ignores any index that is
     * not in this set, and the index is removed once that conversion is destroyed.
     */
    private Set<Integer> mp4ConvertIndexSet;

    /**
     * Read by the DecodeThread and AudioPlayThread loops. While it is true, both loops stop
     * consuming their queues, so frames stay queued until playback resumes or the queues are
     * cleared.
     */
    private boolean isPlaybackPauseByUser = false;
    /**
     * Set by addLocation on each readStream call. It picks the DecodeThread that playbackSeek
     * clears and that readStream feeds.
     */
    private String tsPlaybackKey = "";
    /**
     * Set to "0" by addLocation and never to another value in this class. It is parsed into the
     * channel field of every RealMediaHeader built here.
     */
    private String obsChannel = "0";

    private boolean isRecording = false;
    private String recordFileName = "";
    /**
     * Becomes true only when a frame of type 1 arrives while recording, which opens the record
     * file. Frames before that frame are not written.
     */
    public boolean isRecordPrepare = false;

    /**
     * Loop condition of AudioPlayThread. When it is cleared, the thread leaves its loop and
     * releases the AudioTrack.
     */
    private boolean audioThreadRun = false;
    private AudioPlayThread audioThread = null;

    private boolean audioTrackInit = false;
    private AudioTrack audioTrack = null;
    /**
     * Shared audio queue with capacity 10. DecodeThread fills it with type 8 frames and
     * AudioPlayThread drains it.
     */
    private ProtocolVideoFifo m_fifoAudio = new ProtocolVideoFifo(10);

    /**
     * When false, AudioPlayThread still pops audio frames but discards them, so the queue keeps
     * draining while sound is muted.
     */
    public boolean audioPlayControl = false;
    /**
     * Sample rate used to create the AudioTrack. Only 8000 or 16000 from incoming frames replaces
     * the default.
     */
    private int mSampleRate = 8000;

    /**
     * Gate for creating decode threads in readStream. stopPlayback clears it and nothing in this
     * class sets it back to true.
     */
    public boolean enableDecodeThread = true;

    private TsPlayManager() {

    }

    /**
     * Gives the key devId_channel a slot unless it already has one, searching circularly from the
     * stored cursor. It also makes the key the current playback key and resets obsChannel on every
     * call, including calls for keys that already have a slot.
     */
    private synchronized void addLocation(String devId, String channel) {
        String key = devId + "_" + channel;
        tsPlaybackKey = key;
        obsChannel = "0";
        if (!m_locationList.containsKey(key)) {
            // Needs the "location" entry that startPlayback writes; with no entry, get returns
            // null and unboxing it throws a NullPointerException.
            int nLocation = m_locations.get("location");
            int iMax = nLocation + 16;
            int loc;
            // Example: the cursor is 14 and slots 14 and 15 are in use, so i=16 gives loc 0, which
            // is free. The key gets 0 and the cursor becomes 1. If all 16 slots are in use, the
            // key gets no slot.
            for (int i = nLocation; i < iMax; i++) {
                loc = i % 16;
                if (!m_locationList.containsValue(loc)) {
                    m_locationList.put(key, loc);
                    m_locations.put("location", loc + 1);
                    return;
                }
            }
        }
    }

    /**
     * Frees the key's slot so addLocation can reuse it, and stops its decode thread. The thread
     * finishes its current pass, then releases its decoder and its queue by itself.
     */
    private synchronized void deleteLocation(String devId, String channel) {
        String key = devId + "_" + channel;
        if (m_locationList.containsKey(key)) {
            m_locationList.remove(key);
        }
        if (m_fifoMap.containsKey(key)) {
            m_fifoMap.get(key).stopRunning();
            m_fifoMap.remove(key);
        }
    }

    /**
     * Lazily creates the single instance on the first call; later calls return the same object.
     */
    public static TsPlayManager getInstance() {
        if (obsManager == null) {
            obsManager = new TsPlayManager();
        }
        return obsManager;
    }

    /**
     * Starts the audio player only when none exists. The sample rate is stored only then; later
     * rate changes go through restartAudioPlayBySample.
     */
    private void initAudioThread(int sameRate) {
        if (audioThread == null) {
            this.mSampleRate = sameRate;
            audioThreadRun = true;
            audioThread = new AudioPlayThread();
            DevicesManage.getInstance().cachedThreadPool.execute(audioThread);
        }
    }

    /**
     * Drops the current audio thread reference, empties the audio queue and starts a new
     * AudioPlayThread, which creates its AudioTrack with the current mSampleRate. Does nothing if
     * no audio thread was ever started.
     */
    private void restartAudioPlayBySample() {
        if (audioThread != null) {
            audioThreadRun = false;
            audioThread = null;
            m_fifoAudio.clear();
            audioThreadRun = true;
            audioThread = new AudioPlayThread();
            DevicesManage.getInstance().cachedThreadPool.execute(audioThread);
        }
    }


    /**
     * Queues a TS file for TsReaderThread to parse. mTsReaderThread exists only after
     * startRecordConvert.
     */
    public void addRecordConvertFile(TsNode node) {
        mTsReaderThread.reader.add(node);
    }

    public void audioControl(boolean is) {
        audioPlayControl = is;
    }

    /**
     * Starts an asynchronous MP4 conversion of a record file. Success is reported later through
     * onMp4ConvertProgress; failure here is reported at once through onFail.
     */
    public void convertPrv2Mp4(String prvPath) {
        // Replaces the text after the last dot, for example "/x/rec.prv" becomes "/x/rec.mp4". The
        // path must contain a dot, or substring gets -1 and throws.
        String dstPath = prvPath.substring(0, prvPath.lastIndexOf(".")) + ".mp4";
        File file = new File(prvPath);
        // A missing file also reports length 0, so a record that was never opened fails here
        // instead of reaching the converter.
        if(file.length() == 0l){
            if (mp4OverListener != null) {
                mp4OverListener.onFail();
            }
            return;
        }
        int index = 0;
        // The first element of the result is a status, where 0 means the conversion started, and
        // the second is the converter index that later progress callbacks carry.
        int[] retArray = Mp4V2Converter.createFile(0, prvPath, dstPath, 1, mSampleRate, 0);
        LogUtils2.logError("core_", "mp4 array:" + retArray[0] + "/" + retArray[1]);
        index = retArray[1];
        if (retArray[0] == 0) {
            if(mp4ConvertIndexSet == null){
                mp4ConvertIndexSet = new HashSet<>();
            }
            mp4ConvertIndexSet.add(index);
            Mp4V2Converter.getInstance().setSrcPath(index, prvPath);
            Mp4V2Converter.getInstance().setDesPath(index, dstPath);
        } else {
            LogUtils2.logError("core_", "mp4 createFile error:" + retArray[0]);
            int result = Mp4V2Converter.destroy(index);
            if (mp4ConvertIndexSet != null) {
                mp4ConvertIndexSet.remove(index);
            }

            if (mp4OverListener != null) {
                mp4OverListener.onFail();
            }
            LogUtils2.logError("core_", "mp4 createFile error destroy:" + result);
        }
    }

    /**
     * Synchronized with initAudioDev, so the track is not released while it is being created. It
     * resets audioTrackInit so that the next initAudioDev call builds a new track.
     */
    public synchronized void deinitAudioDev() {
        if (audioTrackInit) {

            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }
            audioTrackInit = false;
        }
    }

    /**
     * Creates and starts a streaming AudioTrack. Returns true only when it builds a new track; it
     * returns false if a track already exists, if getMinBufferSize reports an error, or if the
     * constructor rejects the parameters.
     */
    public synchronized boolean initAudioDev(int nSampleRate, int nChannels, int bitsize) {
        if (!audioTrackInit) {
            LogUtils2.logError("core_", "initAudioDev start");
            int channel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
            if (nChannels == 1) {
                channel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
            }
            int audioFormat = AudioFormat.ENCODING_PCM_8BIT;
            // bitsize 1 selects 16-bit PCM; every other value leaves 8-bit PCM.
            if (bitsize == 1) {
                audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            } else if (bitsize == 2) {
                audioFormat = AudioFormat.ENCODING_PCM_8BIT;
            }
            // Uses the platform's minimum buffer for this rate, channel and format as the track
            // buffer size.
            int bufferSize = AudioTrack.getMinBufferSize(nSampleRate, channel, audioFormat);

            if (bufferSize == AudioTrack.ERROR_BAD_VALUE || bufferSize == AudioTrack.ERROR) {
                return false;
            }
            try {
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,nSampleRate, channel, audioFormat, bufferSize, AudioTrack.MODE_STREAM);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }

            // The track is already playing when this method returns true.
            audioTrack.play();
            audioTrackInit = true;
            LogUtils2.logError("core_", "initAudioDev stop");
            return true;
        } else {
            return false;
        }
    }


    /**
     * Receives converter progress. Only indexes started by convertPrv2Mp4 reach the listener, and
     * the fraction is cut to an int, so 99.7 is reported as 99.
     */
    public void onMp4ConvertProgress(final int index, final double progress,
                                     final String srcPath, final String desPath) {
        LogUtils2.logWarn("onProgress_", "index:" + index + " progress:" + progress);
        if(mp4ConvertIndexSet != null && mp4ConvertIndexSet.contains(index)){
            if (mp4OverListener != null) {
                mp4OverListener.onProgress((int) progress);
            }
            // Only an exact 100 finishes the conversion; other values only update progress.
            if(progress == 100){
                if (srcPath != null && desPath != null) {
                    // Runs on the pool so the progress caller is not blocked while the converter
                    // is destroyed and files are removed.
                    DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            int result = Mp4V2Converter.destroy(index);
                            mp4ConvertIndexSet.remove(index);
                            LogUtils2.logError("onProgress_", "destroy:" + result);
                            File file2 = new File(desPath);
                            // The source record is deleted and onSuccess is sent only if the MP4
                            // exists; otherwise no result is reported for this index.
                            if (file2.exists()) {
                                File file1 = new File(srcPath);
                                if (file1.exists()) {
                                    file1.delete();
                                }
                                LogUtils2.logDebug("core", "prv_delete" + srcPath);
                                if (mp4OverListener != null) {
                                    mp4OverListener.onSuccess(desPath);
                                }
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * Only sets the flag; the decode and audio loops check it each pass.
     */
    public void playbackPause(boolean pause) {
        isPlaybackPauseByUser = pause;
    }

    /**
     * Discards buffered video for the current key and makes the decoder wait for the next frame of
     * type 1, so decoding restarts on a key frame after the jump. Buffered audio is dropped too.
     */
    public void playbackSeek() {
        String key = tsPlaybackKey;
        if (m_fifoMap.containsKey(key)) {
            DecodeThread decodeThread = m_fifoMap.get(key);
            decodeThread.videoFifo.clear();
            // Without this, the first frames after the seek would be type 2 frames that depend on
            // frames already thrown away.
            decodeThread.waitingKeyFrame = true;
        }
        m_fifoAudio.clear();
    }

    /**
     * Entry point for playback frames. It assigns a slot, updates the audio player for 8000 or
     * 16000 Hz streams, wraps the bytes in a VideoNodeByProtocol and queues frame types 1, 2 and 8
     * on the decode thread; other frame types are dropped.
     */
    public void readStream(byte[] pData, int nDataSize, String sid,
                           int channel, long base, long tmp, int codecId, int frametype,
                           int frameno, int sampleRate) {
        // The channel is fixed to "0", so every frame of a device maps to the key sid_0.
        addLocation(sid, "0");
        RealMediaHeader header = null;
        VideoNodeByProtocol video = null;
        DecodeThread decodeThread = null;
        int tv_sec = 0;
        int tv_usec = 0;
        // Splits the millisecond time into seconds and microseconds, for example 12345 ms gives
        // tv_sec 12 and tv_usec 345000.
        long mill = base + tmp;
        tv_sec = (int) (mill / 1000);
        tv_usec = (int) (mill - (tv_sec * 1000L)) * 1000;
        // Any other rate, such as 0 on video frames, leaves the audio thread and mSampleRate as
        // they are.
        if (8000 == sampleRate || 16000 == sampleRate) {
            initAudioThread(sampleRate);
            if (sampleRate != mSampleRate) {
                LogUtils2.logError("core_", "audio sample:" + sampleRate);
                mSampleRate = sampleRate;
                restartAudioPlayBySample();
            }
        }
        header = new RealMediaHeader(frametype, codecId,
                Integer.parseInt(obsChannel), frameno, tv_sec, tv_usec, nDataSize);
        // Type 8 frames go through the video queue too; DecodeThread moves them to the audio queue
        // in stream order.
        if (1 == frametype || 2 == frametype || 8 == frametype) {
            decodeThread = m_fifoMap.get(tsPlaybackKey);
            // After stopPlayback no new thread is created, and frames for a key without a thread
            // are dropped.
            if (decodeThread == null && enableDecodeThread) {
                decodeThread = new DecodeThread(tsPlaybackKey, sid, Integer.parseInt(obsChannel),
                        MAX_FIFO_SIZE);
                this.m_fifoMap.put(tsPlaybackKey, decodeThread);
                decodeThread.start();
            }
            if (nDataSize > 0 && decodeThread != null) {
                video = new VideoNodeByProtocol(header, pData, nDataSize, 1);
                decodeThread.videoFifo.add(video);
            }
        }
    }

    /**
     * Record-conversion counterpart of readStream: it does not decode, and instead writes each
     * frame into the file at tsCloudRecordPath while recording is on.
     */
    public void readStreamByRecord(byte[] pData, int nDataSize, String sid,
                                   int channel, long base, long tmp, int codecId, int frametype,
                                   int frameno, int sampleRate) {
        RealMediaHeader header = null;
        VideoNodeByProtocol video = null;
        int tv_sec = 0;
        int tv_usec = 0;
        long mill = base + tmp;
        tv_sec = (int) (mill / 1000);
        tv_usec = (int) (mill - (tv_sec * 1000L)) * 1000;

        // Counts video frames (types 1 and 2) and audio frames (type 8) of the conversion;
        // startRecordConvert resets both counts.
        if (1 == frametype || 2 == frametype) {
            videoFrameNo++;
        }
        if (8 == frametype) {
            audioFrameNo++;
        }

        if (8000 == sampleRate || 16000 == sampleRate) {
            if (sampleRate != mSampleRate) {
                mSampleRate = sampleRate;
                restartAudioPlayBySample();
            }
        }
        header = new RealMediaHeader(frametype, codecId,
                Integer.parseInt(obsChannel), frameno, tv_sec, tv_usec, nDataSize);
        video = new VideoNodeByProtocol(header, pData, nDataSize, 1);
        // isRecording is set by startRecordConvert and cleared by stopRecordConvert.
        if (isRecording) {
            // Opens the output only at the first type 1 frame, so the file starts with a key
            // frame.
            if (!isRecordPrepare && 1 == frametype) {
                isRecordPrepare = true;
                this.easyCamRecordBuffer = RecordFileWriter.openRecordFileWithHeader(tsCloudRecordPath);
            }
            if (isRecordPrepare) {

                int easyCodecID;
                long pRecordTime;
                RealMediaHeader m_header = video.m_header;

                // Rebuilds a millisecond time from the header's seconds and from tv_msec divided
                // by 1000.
                pRecordTime = (m_header.tv_msec / 1000L) + (m_header.tv_sec * 1000L);

                if (78 == m_header.codec_id) {
                    easyCodecID = 0;
                    // The first frame gets 90000; each later one adds 90 per elapsed millisecond,
                    // for example a 40 ms gap adds 3600.
                    if (easyLastTimeShow == 0) {
                        easyTimeShow = 90000;
                    } else {
                        easyTimeShow += (((int) pRecordTime) - easyLastTimeShow) * 90;
                    }

                    easyFrameHead = FfmpegIF.P2PtoP6SHead(m_header.frameno, m_header.frametype,
                            easyCodecID, easyTimeShow, m_header.tv_sec, m_header.tv_msec, m_header.resevered[0],
                            video.nAVDataSize);
                    easyLastTimeShow = (int) pRecordTime;
                } else if (80 == m_header.codec_id) {
                    easyCodecID = 4;
                    if (easyLastTimeShow == 0) {
                        easyTimeShow = 90000;
                    } else {
                        easyTimeShow += (((int) pRecordTime) - easyLastTimeShow) * 90;
                    }

                    easyFrameHead = FfmpegIF.P2PtoP6SHead(m_header.frameno, m_header.frametype,
                            easyCodecID, easyTimeShow, m_header.tv_sec, m_header.tv_msec, m_header.resevered[0],
                            video.nAVDataSize);
                    easyLastTimeShow = (int) pRecordTime;
                } else if (140 == m_header.codec_id) {
                    easyCodecID = 10;
                    if (easyLastAudioTimeShow == 0) {
                        easyAudioTimeShow = 90000;
                    } else {
                        easyAudioTimeShow += (((int) pRecordTime) - easyLastAudioTimeShow) * 90;
                    }

                    easyFrameHead = FfmpegIF.P2PtoP6SHead(m_header.frameno, m_header.frametype,
                            easyCodecID, easyAudioTimeShow, m_header.tv_sec, m_header.tv_msec, m_header.resevered[0],
                            video.nAVDataSize);
                    easyLastAudioTimeShow = (int) pRecordTime;
                }
                // The head from the last matching codec is written with the frame's own payload
                // bytes.
                if (easyFrameHead != null && (1 == frametype || 2 == frametype || 8 == frametype)) {
                    RecordFileWriter.writeRecord(easyCamRecordBuffer, easyFrameHead, video.pAVData);
                }
            }
        }
    }

    private int audioFrameNo = 0;
    private int videoFrameNo = 0;
    private String tsCloudRecordPath;

    /**
     * Resets the slot search to 0 and clears the pause and recording flags. readStream needs this
     * to have run, because addLocation reads the cursor it writes.
     */
    public void startPlayback() {
        m_locations.put("location", 0);
        isPlaybackPauseByUser = false;
        isRecording = false;
        isRecordPrepare = false;
    }

    /**
     * Output stream of the open record file. It is shared by the live-record path in DecodeThread
     * and the conversion path in readStreamByRecord.
     */
    private BufferedOutputStream easyCamRecordBuffer;
    byte[] easyFrameHead;
    /**
     * Clock counters for readStreamByRecord only; DecodeThread declares fields with the same
     * names, so live recording keeps its own counters.
     */
    private int easyTimeShow;
    private int easyLastTimeShow;
    private int easyAudioTimeShow;
    private int easyLastAudioTimeShow;

    /**
     * Only arms recording; the decode thread opens recordFileName at the next type 1 frame it
     * takes from its queue.
     */
    public void startRecord(String recordFileName) {
        isRecording = true;
        this.recordFileName = recordFileName;
    }

    /**
     * Starts the TS reader thread, resets the frame counts and record clocks so the first written
     * frame gets 90000 again, and arms recording into tsFileName.
     */
    public void startRecordConvert(String tsFileName, OnTsConvert convertListener) {
        mTsReaderThread = new TsReaderThread();
        mTsReaderThread.start();

        audioFrameNo = 0;
        videoFrameNo = 0;
        easyLastTimeShow = 0;
        easyTimeShow = 0;
        easyLastAudioTimeShow = 0;
        easyAudioTimeShow = 0;
        tsCloudRecordPath = tsFileName;
        this.convertListener = convertListener;
        isRecording = true;
    }

    /**
     * Blocks creation of new decode threads, frees the key's slot, stops its thread and drops
     * queued audio. The audio thread itself keeps running until releasePlayback.
     */
    public void stopPlayback(String devId, String channel) {
        this.enableDecodeThread = false;
        deleteLocation(devId, channel);
        m_fifoAudio.clear();
    }

    /**
     * Closes the file and starts its MP4 conversion only if a key frame opened it; with no file
     * opened, no conversion and no callback take place.
     */
    public void stopRecord() {
        isRecording = false;
        if (isRecordPrepare) {
            RecordFileWriter.closeRecordFile(easyCamRecordBuffer);
            isRecordPrepare = false;
            this.convertPrv2Mp4(recordFileName);
        }
    }

    /**
     * Stops the reader loop, which ends on its next check, closes the output and starts MP4
     * conversion of tsCloudRecordPath with the given result listener.
     */
    public void stopRecordConvert(OnMp4ConvertOver over) {
        mTsReaderThread.running = false;
        isRecording = false;
        isRecordPrepare = false;
        TsPlayManager.getInstance().setMp4OverListener(over);
        RecordFileWriter.closeRecordFile(easyCamRecordBuffer);
        this.convertPrv2Mp4(tsCloudRecordPath);
    }

    public void setTsListener(OnTsParseListener tsListener) {
        this.tsListener = tsListener;
    }

    /**
     * Removes every registered listener, so decoded frames are no longer delivered.
     */
    public void unregAVListener() {
        if (avListeners != null) {
            avListeners.clear();
        }
    }

    /**
     * Registers under "key_channel". A key that already has an entry is replaced only if this
     * listener is not already registered under any key.
     */
    public void regAVListener(String key, int channel, IAVListener listener) {
        String sid = key + "_" + channel;
        if (!avListeners.containsKey(sid)) {
            avListeners.put(sid, listener);
        } else {
            if (!avListeners.containsValue(listener)) {
                avListeners.put(sid, listener);
            }
        }
    }

    /**
     * Ends the audio loop; the thread then releases the AudioTrack itself.
     */
    public void releasePlayback() {
        if (audioThread != null) {
            audioThreadRun = false;
            audioThread = null;
        }
    }

    public void setMp4OverListener(OnMp4ConvertOver mp4OverListener) {
        this.mp4OverListener = mp4OverListener;
    }

    /**
     * Per-key worker that drains one video queue, optionally records, decodes video in the key's
     * slot, paces output by stream time and passes audio on to the audio queue.
     */
    class DecodeThread extends Thread {
        private ProtocolVideoFifo videoFifo;
        private String deviceId, key, secondaryKey;
        private int location, channelNo;
        /**
         * True at start and after playbackSeek; type 2 frames are skipped until a type 1 frame
         * arrives.
         */
        public boolean waitingKeyFrame = true;
        boolean running = false;
        boolean buffering = false;
        private long nowMs, timestampMs, lastTimestampMs, elapsedMs, lastStatTime, bytesSinceStat;
        private IAVListener currentListener;
        /**
         * The easy* time fields here hide the outer ones, so live recording keeps its own 90-tick
         * counters, starting at 0 for each thread.
         */
        private int bufferSize, frameType, timeMsValue, easyLastAudioTimeShow, easyAudioTimeShow;
        private int easyTimeShow, easyLastTimeShow, timeUsed, tvSec;
        private String locationKey;
        private int width = 0, height = 0;
        /**
         * Filled by the decoders with the output width and height, which replace the stored size
         * when they differ.
         */
        private int[] tmpsize = new int[4];
        byte[] frameHead;
        private byte[] yuvData = new byte[0];
        private int decodeResult, remainingLength;
        /**
         * Set after a failed decode; until the next type 1 frame, frames of the same codec are
         * ignored.
         */
        private boolean needKeyFrame = false;
        private long lastDecodeTime = 0l, decodeEndTime = 0l;
        private int sleepTime = 0;
        /**
         * remainTime carries how far decoding ran behind the stream, so later frames sleep less to
         * catch up.
         */
        private int remainTime = 0, targetSleep = 0;
        private int lastFrameNo = 0;
        private final static int ZERO_INT = 0;
        private final static byte ZERO_BYTE = 0;
        private int[] resolution = new int[2];
        private int retH264 = -1;
        private Integer spsLength = new Integer(0), spsOffset = new Integer(0), spsExtra = new Integer(0);
        private int[] spsInfo = new int[3];
        private int kbps = 0;
        private int nRetryH264 = 0;

        /**
         * Sets running before start, so a stopRunning call that comes before the thread starts
         * still ends its loop.
         */
        public DecodeThread(String key, String deviceId, int channelNo, int limit) {
            videoFifo = new ProtocolVideoFifo(limit);
            this.key = new String(key);
            this.deviceId = new String(deviceId);
            this.channelNo = channelNo;
            this.startRunning();
        }

        public void stopRunning() {
            running = false;
        }

        public void startRunning() {
            running = true;
        }

        /**
         * Drops the queue and frame buffer; run calls it only after the loop has ended.
         */
        public void release() {
            videoFifo.clear();
            videoFifo = null;
            yuvData = null;
        }

        /**
         * Waits until addLocation has given this key a slot, then loops until stopRunning, and
         * finally frees the H265 decoder and its buffers.
         */
        @Override
        public void run() {
            VideoNodeByProtocol video;
            // Polls every 50 ms; if no slot is ever assigned the thread stays here.
            while (m_locationList.get(key) == null) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            location = m_locationList.get(key);
            locationKey = String.valueOf(location);
            // A second listener key; notifyListeners also delivers each frame to a listener
            // registered as deviceId_10000.
            secondaryKey = deviceId + "_10000";
            lastStatTime = System.currentTimeMillis();
            bytesSinceStat = ZERO_INT;

            while (running) {
                try {
                    // onLoding is sent only when the state changes: true once when the queue
                    // empties, false once when frames arrive again.
                    if (videoFifo.isEmpty()) {
                        Thread.sleep(20);
                        if (!buffering) {
                            buffering = true;
                            if (tsListener != null) {
                                tsListener.onLoding(true);
                            }
                        }
                        continue;
                    } else {
                        if (buffering) {
                            buffering = false;
                            if (tsListener != null) {
                                tsListener.onLoding(false);
                            }
                        }
                    }

                    // Pause parsing while the queue is full
                    if (videoFifo.size() >= MAX_CACHE_SIZE) {
                        if (tsListener != null) {
                            tsListener.enableParse(false);
                        }
                    } else {
                        if (tsListener != null) {
                            tsListener.enableParse(true);
                        }
                    }
                    // Sleeps in 200 ms steps without popping, so the queue keeps its frames during
                    // a pause.
                    if (isPlaybackPauseByUser) {
                        Thread.sleep(200);
                        continue;
                    }
                    video = videoFifo.pop();
                    // Recording happens before the key-frame check, so frames skipped for display
                    // can still be written once the file is open.
                    if (isRecording) {
                        if (!isRecordPrepare && 1 == video.m_header.frametype) {
                            isRecordPrepare = true;
                            easyCamRecordBuffer = RecordFileWriter.openRecordFileWithHeader(recordFileName);
                        }
                        if (isRecordPrepare) {
                            int easyCodecID;
                            long pRecordTime;
                            RealMediaHeader m_header = video.m_header;
                            // Same 90-per-millisecond counters as readStreamByRecord, but using
                            // this thread's own fields.
                            pRecordTime = (m_header.tv_msec / 1000L) + (m_header.tv_sec * 1000L);

                            if (78 == m_header.codec_id) {
                                easyCodecID = 0;

                                if (easyLastTimeShow == 0) {
                                    easyTimeShow = 90000;
                                } else {
                                    easyTimeShow += (((int) pRecordTime) - easyLastTimeShow) * 90;
                                }

                                frameHead = FfmpegIF.P2PtoP6SHead(m_header.frameno,
                                        m_header.frametype, easyCodecID, easyTimeShow, m_header.tv_sec,
                                        m_header.tv_msec, m_header.resevered[0], video.nAVDataSize);
                                easyLastTimeShow = (int) pRecordTime;
                            } else if (80 == m_header.codec_id) {
                                easyCodecID = 4;
                                if (easyLastTimeShow == 0) {
                                    easyTimeShow = 90000;
                                } else {
                                    easyTimeShow += (((int) pRecordTime) - easyLastTimeShow) * 90;
                                }

                                frameHead = FfmpegIF.P2PtoP6SHead(m_header.frameno,
                                        m_header.frametype, easyCodecID, easyTimeShow, m_header.tv_sec,
                                        m_header.tv_msec, m_header.resevered[0], video.nAVDataSize);
                                easyLastTimeShow = (int) pRecordTime;
                            } else if (140 == m_header.codec_id) {
                                easyCodecID = 10;

                                if (easyLastAudioTimeShow == 0) {
                                    easyAudioTimeShow = 90000;
                                } else {
                                    easyAudioTimeShow += (((int) pRecordTime) - easyLastAudioTimeShow) * 90;
                                }

                                frameHead = FfmpegIF.P2PtoP6SHead(m_header.frameno,
                                        m_header.frametype, easyCodecID, easyAudioTimeShow, m_header.tv_sec,
                                        m_header.tv_msec, m_header.resevered[0], video.nAVDataSize);
                                easyLastAudioTimeShow = (int) pRecordTime;
                            }
                            if (frameHead != null) {
                                RecordFileWriter.writeRecord(easyCamRecordBuffer, frameHead, video.pAVData);
                            }
                        }
                    }
                    // Drops type 2 frames until a type 1 frame has been seen since start or the
                    // last seek.
                    RealMediaHeader header = video.m_header;
                    if (1 == header.frametype || 2 == header.frametype) {
                        if (waitingKeyFrame) {
                            if (1 == header.frametype) {
                                waitingKeyFrame = false;
                            } else {
                                continue;
                            }
                        }
                        this.decodeVideoData(header, video.pAVData, video.nAVDataSize);
                    } else if (8 == header.frametype) {
                        // Audio frames go to the shared queue; other frame types are dropped here.
                        TsPlayManager.this.m_fifoAudio.add(video);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }

            }
            // Runs only after the loop ends, so the decoder is not freed while a frame is being
            // decoded.
            releaseDecoder();
            this.release();
        }

        /**
         * Frees only the H265 decoder of this slot and marks its table entry -1 when delete
         * returns 0; the FfmpegIF decoder is not released here.
         */
        private void releaseDecoder() {
            if (location < 0) {
                Log.e("ReleaseDecode", " key=" + key + " m_location=" + location);
                return;
            } else {
                if (ConstantsCore.m_nInitH265DecoderMore[location] != -1) {
                    int result = HWH265_APIs.delete(location);
                    if (result == 0) {
                        ConstantsCore.m_nInitH265DecoderMore[location] = -1;
                        Log.e(TAG, "销毁H265解码器：" + key + "  " + location);
                    }
                }

            }
        }

        /**
         * Works out bitrate and timestamps, then decodes by codec id: 78 through the h264 SPS
         * parser and the FfmpegIF channel decoder, 80 through HWH265. Each decoded frame is paced
         * and then delivered through notifyListeners.
         */
        private void decodeVideoData(RealMediaHeader header, byte[] pData, int nSize) throws Exception {
            tvSec = header.tv_sec;
            timeMsValue = header.tv_msec;
            // Stream time in milliseconds, from header seconds and tv_msec divided by 1000.
            timestampMs = tvSec * 1000L + (timeMsValue / 1000L);
            nowMs = System.currentTimeMillis();
            elapsedMs = nowMs - lastStatTime;
            // Example: 256000 bytes collected over 1000 ms gives 256000*1000/1024/1000 = 250. The
            // frame that closes a one-second window is not added to the next count.
            if (elapsedMs >= 1000) {
                kbps = (int) ((bytesSinceStat * 1000) / 1024 / elapsedMs);
                lastStatTime = nowMs;
                bytesSinceStat = 0;
            } else {
                bytesSinceStat = bytesSinceStat + nSize;
            }
            frameType = header.frametype;
            LogUtils2.logWarn("core_", "doVideoData frameNo:" + header.frameno + "frameType:" + header.frametype + "codec:" + header.codec_id);
            switch (header.codec_id) {
                case 78:
                    // After a failure, only a type 1 frame restarts decoding for this codec.
                    if (!needKeyFrame || frameType == 1) {
                        needKeyFrame = false;
                        remainingLength = header.media_length;
                        if (remainingLength > 0) {
                            try {
                                if (frameType == 1) {
                                    // Fills spsInfo with length, offset and an extra value; the
                                    // SPS is parsed for a size only when the call returns a
                                    // non-negative value.
                                    int nGet = HWH265_GetWidth_APIs.getSpsInfoFromFrame(pData, nSize, spsInfo, 78);
                                    LogUtils2.logError("core_", "getSpsInfoFromFrame ret" + nGet);
                                    spsLength = spsInfo[0];
                                    spsOffset = spsInfo[1];
                                    spsExtra = spsInfo[2];
                                    if (nGet >= 0) {
                                        Arrays.fill(resolution, ZERO_INT);
                                        HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(pData, spsOffset, resolution, spsLength);
                                        width = resolution[0];
                                        height = resolution[1];
                                    }

                                    if (lastTimestampMs == ZERO_INT) {
                                        lastDecodeTime = System.currentTimeMillis();
                                    }

                                    // If no size could be parsed, 1920x1080 is assumed so a buffer
                                    // can still be allocated.
                                    if (width <= 0 || height <= 0) {
                                        width=1920;height=1080;
                                    }
                                    LogUtils2.logError("core_","m_width:" + width + " m_height:" + height);
                                }

                                if (width > 0 && height > 0) {
                                    // YUV 4:2:0 takes 1.5 bytes per pixel, for example
                                    // 1920*1080*3/2 = 3110400 bytes. The buffer is reallocated
                                    // only when the size changes.
                                    int size = width * height * 3 / 2;
                                    bufferSize = size;
                                    if (yuvData.length != bufferSize) {
                                        yuvData = new byte[bufferSize];
                                    }
                                    // A positive result means a picture was produced in yuvData,
                                    // with its size in tmpsize.
                                    retH264 = FfmpegIF.DecodingNewYUVWithStringChannel(locationKey, yuvData, bufferSize, pData, remainingLength, tmpsize);
                                    LogUtils2.logInfo("core_","retH264:" + retH264);
                                    if (retH264 > 0) {
                                        nRetryH264 = 0;
                                        if (width != tmpsize[0] || height != tmpsize[1]) {
                                            width = tmpsize[0];
                                            height = tmpsize[1];
                                        }
                                        decodeEndTime = System.currentTimeMillis();

                                        // Pace playback by the gap between stream timestamps
                                        if (lastTimestampMs != ZERO_INT && (targetSleep = (int) (timestampMs - lastTimestampMs)) <= 0) {
                                            targetSleep = 40;
                                        }
                                        // The first frame, and any gap over one second, are paced
                                        // as 40 ms.
                                        if (lastTimestampMs == ZERO_INT || targetSleep > 1000) {
                                            targetSleep = 40;
                                        }
                                        // A break in frame numbers, for example after a seek or
                                        // dropped frames, makes the frame play at once and clears
                                        // the carried lag.
                                        if (header.getFrameno() != (lastFrameNo + 1)) {
                                            targetSleep = 0;
                                            remainTime = 0;
                                        }
                                        lastFrameNo = header.getFrameno();
                                        lastTimestampMs = timestampMs;
                                        // Time since the last decode, minus the time spent
                                        // sleeping then, gives the cost of this frame; values over
                                        // one second count as 40 ms.
                                        timeUsed = (int) (decodeEndTime - lastDecodeTime
                                                - sleepTime);

                                        if (timeUsed > 1000) {
                                            timeUsed = 40;
                                        }
                                        lastDecodeTime = System
                                                .currentTimeMillis();
                                        // Example: a 40 ms gap with 15 ms used and no lag sleeps
                                        // 25 ms. With 55 ms used, it does not sleep, and
                                        // remainTime becomes 15, so a next frame with 40 ms gap
                                        // and 10 ms used sleeps 15.
                                        if (targetSleep > (timeUsed + remainTime)) {
                                            sleepTime = targetSleep
                                                    - (timeUsed + remainTime);
                                            Thread.sleep(+sleepTime);
                                            LogUtils2.logWarn("core_", "ts_playback_m_nReSleepTime"
                                                    + sleepTime
                                                    + " m_nSleepTime:"
                                                    + targetSleep
                                                    + " nTimeUsed:"
                                                    + timeUsed
                                                    + " m_nRemainTime:" + remainTime);

                                            remainTime = 0;
                                        } else {
                                            remainTime = (timeUsed + remainTime)
                                                    - targetSleep;
                                            sleepTime = 0;
                                            LogUtils2.logWarn("core_", "ts_playback_m_nRemainTime" + remainTime
                                                    + " nTimeUsed:"
                                                    + timeUsed
                                                    + " m_nRemainTime:"
                                                    + remainTime
                                                    + " m_nSleepTime:"
                                                    + targetSleep);
                                            if (remainTime > 1000) {
                                                remainTime = 0;
                                            }
                                        }
                                        if (tsListener != null) {
                                            tsListener
                                                    .updateMoreDataAVInfoDate(timestampMs);
                                        }

                                        notifyListeners(deviceId, channelNo,
                                                pData, remainingLength, frameType,
                                                width, height, ZERO_INT,
                                                78, tvSec,
                                                ZERO_BYTE, kbps, yuvData);
                                    } else {
                                        // A failed frame also makes the decoder wait for the next
                                        // type 1 frame.
                                        remainingLength = 0;
                                        needKeyFrame = true;
                                        nRetryH264++;
                                        // After five failures in a row the channel's FfmpegIF
                                        // decoder is rebuilt at 640x360. The counter is not reset
                                        // here, so each later failure rebuilds it again until a
                                        // decode succeeds.
                                        if (nRetryH264 >= 5) {
                                            FfmpegIF.DecodeReleaseWithStringChannel(locationKey);
                                            ConstantsCore.m_nInitH264DecoderMore[location] = FfmpegIF.DecodeInitWithStringChannel(locationKey, 640, 360, 28);

                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                Log.e(TAG, ex.toString(), ex);
                            }
                        }
                    }
                    break;
                case 80:
                    // Until this slot has an H265 decoder, any frame other than type 1 is
                    // discarded, because only a type 1 frame can create the decoder.
                    if (ConstantsCore.m_nInitH265DecoderMore[location] == -1 && frameType != 1) {
                        Log.e(TAG, "clear not I frame data" + " key=" + key + ",framteType=" + frameType);
                        return;
                    }
                    if (!needKeyFrame || frameType == 1) {
                        needKeyFrame = false;
                        if (frameType == 1) {
                            HWH265_GetWidth_APIs.getSpsInfoFromFrame(pData, nSize,
                                    spsInfo,
                                    80);
                            spsLength = spsInfo[0];
                            spsOffset = spsInfo[1];
                            spsExtra = spsInfo[2];
                            Arrays.fill(resolution, ZERO_INT);
                            HWH265_GetWidth_APIs.h265ParseSequenceParameterSet(pData,
                                    spsOffset, resolution, spsLength);

                            // The decoder is created at the size read from the SPS, and the table
                            // entry stores the handle that createWithChannel returns.
                            if (ConstantsCore.m_nInitH265DecoderMore[location] == -1) {
                                ConstantsCore.m_nInitH265DecoderMore[location] = HWH265_APIs.createWithChannel(
                                        location, resolution[0], resolution[1]);
                                width = resolution[0];
                                height = resolution[1];
                            } else {
                                // A new size on a key frame rebuilds the decoder; without that,
                                // decodeAU would keep writing the old size into the buffer.
                                if (resolution[0] != width || resolution[1] != height) {
                                    HWH265_APIs.delete(location);
                                    ConstantsCore.m_nInitH265DecoderMore[location] = -1;
                                    ConstantsCore.m_nInitH265DecoderMore[location] = HWH265_APIs.createWithChannel(
                                            location, resolution[0], resolution[1]);
                                    width = resolution[0];
                                    height = resolution[1];
                                }
                            }
                            if (lastTimestampMs == ZERO_INT) {
                                lastDecodeTime = System.currentTimeMillis();
                            }
                            LogUtils2.logError("core_","m_width:" + width + " m_height:" + height);
                        }

                        remainingLength = header.media_length;
                        // Runs once per frame, because remainingLength is set to 0 at the end of
                        // the pass and also on failure.
                        while (remainingLength > 0) {
                            try {
                                if (width > 0 && height > 0) {
                                    bufferSize = width * height * 3 / 2;
                                    if (yuvData.length != bufferSize) {
                                        yuvData = new byte[bufferSize];
                                    }
                                    decodeResult = HWH265_APIs.decodeAU(
                                            location, pData, remainingLength, yuvData, bufferSize, tmpsize);
                                    LogUtils2.logInfo("core_","HWH265_APIs retH265:" +decodeResult );
                                    // A result of 0 or less ends this frame and waits for a key
                                    // frame, skipping pacing and delivery.
                                    if (decodeResult <= 0) {
                                        remainingLength = 0;
                                        Log.e("test_decode", "retH265 no decode data");
                                        needKeyFrame = true;
                                        return;
                                    }
                                    if (tmpsize[0] > 0) {
                                        if (width != tmpsize[0] || height != tmpsize[1]) {
                                            width = tmpsize[0];
                                            height = tmpsize[1];
                                            Log.e(TAG, "bmp width and height,change" + " w" + tmpsize[0] + " h:" + tmpsize[1]);
                                        }
                                    }
                                    decodeEndTime = System.currentTimeMillis();
                                    // Same pacing as the h264 branch, except that lastDecodeTime
                                    // takes decodeEndTime instead of a fresh clock reading.
                                    if (lastTimestampMs != ZERO_INT
                                            && (targetSleep = (int) (timestampMs - lastTimestampMs)) <= 0) {
                                        targetSleep = 40;
                                    }
                                    if (lastTimestampMs == ZERO_INT || targetSleep > 1000) {
                                        targetSleep = 40;
                                    }
                                    if (header.getFrameno() != (lastFrameNo + 1)) {
                                        targetSleep = 0;
                                        remainTime = 0;
                                    }
                                    lastFrameNo = header.getFrameno();
                                    lastTimestampMs = timestampMs;
                                    timeUsed = (int) (decodeEndTime
                                            - lastDecodeTime - sleepTime);

                                    if (timeUsed > 1000) {
                                        timeUsed = 40;
                                    }

                                    lastDecodeTime = decodeEndTime;
                                    if (targetSleep > (timeUsed + remainTime)) {
                                        sleepTime = targetSleep
                                                - (timeUsed + remainTime);
                                        Thread.sleep(+sleepTime);
                                        LogUtils2.logWarn("core_", "obs sleepTime:" + sleepTime);
                                        remainTime = 0;
                                    } else {
                                        remainTime = (timeUsed + remainTime)
                                                - targetSleep;
                                        sleepTime = 0;
                                        if (remainTime > 1000) {
                                            remainTime = 0;
                                        }
                                    }
                                    if (tsListener != null) {
                                        tsListener.updateMoreDataAVInfoDate(timestampMs);
                                    }

                                    notifyListeners(deviceId, channelNo, pData,
                                            remainingLength, frameType,
                                            width, height, ZERO_INT, 80,
                                            tvSec, ZERO_BYTE, kbps, yuvData);
                                }
                            } catch (Exception ex) {
                                Log.e(TAG, ex.toString(), ex);
                            }
                            remainingLength = ZERO_INT;
                        }
                    }
                    break;
            }
        }


        /**
         * Delivers the time info and the decoded YUV frame to the listener under this thread's key
         * and to the one under secondaryKey. Both calls carry the thread's own key, so a listener
         * can tell the sources apart.
         */
        public void notifyListeners(String deviceId, int channelNo, byte[] pData,
                                    int remainingLenght, int frameType, int width, int height, int maskType,
                                    int MediaType, int iTimestampSec, byte maskData, int iBitRate,
                                    byte[] data) {
            currentListener = avListeners.get(key);

            if (currentListener != null) {

                currentListener.updateMoreDataAVInfoDate(deviceId, channelNo,
                        iTimestampSec, maskData);

                currentListener.updateMoreYUVFrame(deviceId, channelNo, data,
                        width, height, iBitRate, key);

            }
            // A listener that is registered under both keys receives each frame twice.
            currentListener = avListeners.get(secondaryKey);
            if (currentListener != null) {
                currentListener.updateMoreDataAVInfoDate(deviceId, channelNo,
                        iTimestampSec, maskData);

                currentListener.updateMoreYUVFrame(deviceId, channelNo, data,
                        width, height, iBitRate, key);

            }

        }
    }

    /**
     * Consumer of m_fifoAudio: it creates the AudioTrack on the first frame it plays, decodes G711
     * frames or passes codec 140 bytes straight through, and writes the PCM to the track.
     */
    class AudioPlayThread implements Runnable {
        public final static int PCM_BUFFER_SIZE = 5 * 1024;
        byte[] pcmBuffer = new byte[PCM_BUFFER_SIZE];
        public final static int FRAME_SIZE = 320;
        public final static int DECODED_FRAME_SIZE = FRAME_SIZE * 2;
        byte[] decodedPcm = new byte[DECODED_FRAME_SIZE];
        private int pcmWriteOffset;
        private int frameCount;
        private byte[] oAudioData1 = new byte[1];
        private int[] nAudioDataSize = new int[1];

        // Keeps 320 bytes of every 348-byte block and packs them together
        private byte[] compactFrames(byte[] pData, int length) {
            // Example: with length 696, blocks start at 0 and 348, giving two frames and a
            // 640-byte result. A length of 320 or less returns the input unchanged.
            if (length > FRAME_SIZE) {
                this.frameList.clear();
                int iIndex = 0;
                while (iIndex < length) {
                    byte[] frame = new byte[FRAME_SIZE];
                    System.arraycopy(pData, iIndex, frame, 0, FRAME_SIZE);
                    this.frameList.add(frame);
                    iIndex += FRAME_SIZE + 28;
                }

                this.frameCount = frameList.size();
                pData = new byte[this.frameCount * FRAME_SIZE];
                int jj = 0;
                for (byte[] frameData : this.frameList) {
                    System.arraycopy(frameData, 0, pData, jj * FRAME_SIZE, FRAME_SIZE);
                    jj++;
                }
            }
            return pData;
        }

        /**
         * Codecs 137 and 138 go through the G711U and G711A decoders of AdpcmCodec; codec 140
         * bytes are written as PCM as they are; any other codec id is dropped.
         */
        private void decodeAndWriteAudio(int audioMediaCodecID, byte[] pData, int length) {
            switch (audioMediaCodecID) {
                case 137:
                case 138:
                    int dataLength = pData.length;
                    LogUtils2.logInfo("core_", "nAudioDataSize:" + dataLength);
                    pcmWriteOffset = 0;
                    Arrays.fill(nAudioDataSize, 0);
                    // Each 320-byte input frame decodes to 640 bytes, for example 960 bytes give 3
                    // frames and 1920 bytes of PCM. A leftover shorter than 320 bytes is dropped.
                    int frames = dataLength / FRAME_SIZE;
                    ensurePcmCapacity(frames * DECODED_FRAME_SIZE);
                    for (int jjx = 0; jjx < frames; jjx++) {
                        // Moves frame jjx to the start of pData, so the decoder always reads from
                        // offset 0. This overwrites the input array, which is the queued node's
                        // own buffer.
                        System.arraycopy(pData, jjx * FRAME_SIZE, pData, 0, FRAME_SIZE);

                        if (audioMediaCodecID == 138) {
                            AdpcmCodec.G711A_AudioDecode(decodedPcm, nAudioDataSize, pData, FRAME_SIZE);
                        } else if (audioMediaCodecID == 137) {
                            AdpcmCodec.G711U_AudioDecode(decodedPcm, nAudioDataSize, pData, FRAME_SIZE);
                        }
                        System.arraycopy(decodedPcm, 0, pcmBuffer, pcmWriteOffset, DECODED_FRAME_SIZE);
                        pcmWriteOffset += DECODED_FRAME_SIZE;
                    }
                    // All decoded frames of the packet are written to the track in one call.
                    audioTrack.write(pcmBuffer, 0, pcmWriteOffset);
                    break;
                case 140:
                    // Limits the count to the array size and to at least 0, so a wrong length
                    // cannot copy past the data.
                    int pcmLength = Math.max(0, Math.min(length, pData.length));
                    ensurePcmCapacity(pcmLength);
                    System.arraycopy(pData, 0, pcmBuffer, 0, pcmLength);
                    audioTrack.write(pcmBuffer, 0, pcmLength);
                    break;
                default:
                    break;
            }
        }

        /**
         * Grows the buffer only; it never shrinks after a large packet.
         */
        private void ensurePcmCapacity(int size) {
            if (pcmBuffer.length < size) {
                pcmBuffer = new byte[size];
            }
        }

        /**
         * Sets the timing fields and frame index back to 0.
         */
        public void resetTiming() {
            lastTimeA = 0;
            lastTimeB = 0;
            lastTimeC = 0;
            lastTimeD = 0;
            frameIndex = 0;
            lastTimeE = 0;
        }

        /**
         * Loops while audioThreadRun is set, polling the shared queue; after the loop ends it
         * releases the AudioTrack.
         */
        public void run() {

            VideoNodeByProtocol video = null;
            boolean initAudio = true;
            int emptyCount = 0;
            // Starts from an empty queue, so audio queued before a restart is not played at the
            // new rate.
            TsPlayManager.this.m_fifoAudio.clear();
            LogUtils2.logInfo("core_", "ThreadPlayAudio is run");
            while (TsPlayManager.this.audioThreadRun) {
                if (TsPlayManager.this.m_fifoAudio.isEmpty()) {
                    // Poll quickly at first, then back off
                    if (emptyCount > 100) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        emptyCount++;
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    continue;
                }
                // During a pause frames are not popped, and this check repeats without sleeping.
                if (isPlaybackPauseByUser) {
                    continue;
                }
                LogUtils2.logInfo("core_", "audio size:" + TsPlayManager.this.m_fifoAudio.size());
                video = TsPlayManager.this.m_fifoAudio.pop();
                emptyCount = 0;
                if (video == null) {
                    continue;
                }

                // Muted frames are still taken off the queue so it does not fill up.
                if (!TsPlayManager.this.audioPlayControl) {
                    continue;
                }
                // Asks for a mono 16-bit track at mSampleRate. A failed attempt is repeated on the
                // next frame, because initAudio stays true.
                if (initAudio && TsPlayManager.this.initAudioDev(mSampleRate, 0, 1)) {
                    TsPlayManager.this.audioTrack.play();
                    initAudio = false;
                }
                int audioMediaCodecID = video.m_header.codec_id;
                if (this.oAudioData1.length != video.nAVDataSize) {
                    this.oAudioData1 = new byte[video.nAVDataSize];
                }
                // The array made just above is replaced by the node's own data array.
                this.oAudioData1 = video.pAVData;
                decodeAndWriteAudio(audioMediaCodecID, this.oAudioData1, video.nAVDataSize);
            }
            // Releasing the track here lets the next audio thread create a new one at its own
            // sample rate.
            TsPlayManager.this.deinitAudioDev();
            Log.e(TAG, "---ThreadPlayAudio is exit.");
        }

        private int frameIndex = 0;
        private long lastTimeA = 0;
        private long lastTimeB = 0;
        private long lastTimeC = 0;
        private long lastTimeD = 0;
        private long lastTimeE = 0;
        ArrayList<byte[]> frameList = new ArrayList<byte[]>();
    }


    /**
     * Worker for record conversion: it takes queued TS files one at a time and parses each with
     * FfmpegIF, then reports the file through convertListener.
     */
    class TsReaderThread extends Thread {

        private TsNodeFifo reader;
        public boolean running = false;

        public TsReaderThread() {
            LogUtils2.logError("ts_", "TsReaderThread create");
            reader = new TsNodeFifo();
            running = true;
        }

        @Override
        public void run() {
            super.run();
            // Checks the queue once a second; stopRecordConvert clearing running ends the loop at
            // its next check.
            while (running) {
                if (reader.isEmpty()) {
                    try {
                        Thread.sleep(1000);
                        continue;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                TsNode node = reader.pop();
                if (node != null && !TextUtils.isEmpty(node.filePath)) {
                    LogUtils2.logError("ts_", "parseTSByRecord:" + node.filePath);
                    // Parses the file synchronously, so files are handled in queue order, one at a
                    // time.
                    int ret = FfmpegIF.parseTSByRecord("did", 0, node.filePath, node.timeMills);
                    // convertSuccess is sent for every parsed file, whatever parseTSByRecord
                    // returns; the return value is only logged.
                    if (convertListener != null) {
                        convertListener.convertSuccess(node.filePath);
                    }
                    LogUtils2.logError("ts_", "parseTSByRecord ret:" + ret);
                }

            }
            LogUtils2.logError("ts_", "TsReaderThread stop");
        }
    }

}
