/*
 * Writes a live audio and video stream into a record file. writeVideo opens the file at the first
 * frame whose frametype is 1. From then on, both write methods turn each frame's seconds and
 * sub-second fields into a running timestamp. They pass it, with the frame fields, to
 * FfmpegIF.P2PtoP6SHead, which builds a per-frame header that RecordFileWriter writes before the
 * frame data. Audio is dropped until recording has started. close shuts the stream and clears the
 * file name, so setFileName must be called again before another recording can start.
 */
package com.welteren.gcd10000.core.utils;

import android.text.TextUtils;

import com.welteren.core.FfmpegIF;
import com.welteren.gcd10000.core.device.P2PNewDev;
import com.welteren.gcd10000.core.entity.RealMediaHeader;

import java.io.BufferedOutputStream;

public class RecordingWriter {
    private String fileName;
    private BufferedOutputStream outputStream;
    private boolean recording;
    private byte[] videoHeader;
    /**
     * Time of the last video frame in milliseconds; 0 means no frame has been written since the
     * last reset.
     */
    private long lastVideoTime = 0;
    /**
     * Running video timestamp at 90 units per millisecond, starting at 90000.
     */
    private int videoTime = 0;
    private long currentVideoTime = 0;
    private byte[] audioHeader;
    /**
     * Time of the last channel 0 audio frame in milliseconds; 0 until the first one arrives.
     */
    private long lastAudioTime = 0;
    private int audioTime = 0;
    private long currentAudioTime = 0;


    public RecordingWriter(String fileName) {
        this.fileName = fileName;
    }

    /**
     * 写入音频图像流
     */
    public void writeAudio(RealMediaHeader arVideo, byte[] frameData, int frameDataLen,boolean isFrigate) {
        if (! recording){
            return;
        }
        if(isFrigate) {
            // With isFrigate, tv_msec holds milliseconds; otherwise it is divided by 1000. For
            // example, tv_sec 10 with tv_msec 500000 and no isFrigate gives 10500 ms.
            currentAudioTime = arVideo.tv_sec * 1000L + arVideo.tv_msec;
        }else{
            currentAudioTime = arVideo.tv_sec * 1000L + arVideo.tv_msec/1000L;
        }
        // Frames on other channels are skipped until a channel 0 frame has set lastAudioTime.
        if (lastAudioTime == 0 && arVideo.channel != 0) {
            return;
        }
        if (arVideo.channel == 0) {
            if (lastAudioTime == 0) {
                audioTime = 90000;
            } else {
                // Only channel 0 advances the clock: a 20 ms gap adds 1800 to audioTime.
                audioTime += (int) (currentAudioTime - lastAudioTime) * 90;
            }
        }
        LogUtils2.logWarn("core_","recording frameno:" + arVideo.frameno
                + " frameType:" + arVideo.frametype
                + " showAudioTime:" + audioTime
                + " tv_sec:" + arVideo.tv_sec
                + " tv_msec:" + arVideo.tv_msec);
        if(isFrigate) {
            // Codec ids 138, 137 and 144 map to header types 1, 2 and 10. For any other id,
            // audioHeader keeps its previous value, or null if none has been built yet.
            if (138 == arVideo.codec_id)
                audioHeader = FfmpegIF.P2PtoP6SHead(arVideo.frameno, arVideo.frametype, 1, audioTime, arVideo.tv_sec, arVideo.tv_msec*1000, arVideo.resevered[0], arVideo.media_length);
            else if (137 == arVideo.codec_id)
                audioHeader = FfmpegIF.P2PtoP6SHead(arVideo.frameno, arVideo.frametype, 2, audioTime, arVideo.tv_sec, arVideo.tv_msec*1000, arVideo.resevered[0], arVideo.media_length);
            else if (144 == arVideo.codec_id){
                // Marks on the shared P2PNewDev instance that the stream carries codec 144 audio.
                P2PNewDev.getInstance().audioEnabled = true;
                audioHeader = FfmpegIF.P2PtoP6SHead(arVideo.frameno, arVideo.frametype, 10, audioTime, arVideo.tv_sec, arVideo.tv_msec*1000, arVideo.resevered[0], arVideo.media_length);
            }
        }else{
            if (138 == arVideo.codec_id)
                audioHeader = FfmpegIF.P2PtoP6SHead(arVideo.frameno, arVideo.frametype, 1, audioTime, arVideo.tv_sec, arVideo.tv_msec, arVideo.resevered[0], arVideo.media_length);
            else if (137 == arVideo.codec_id)
                audioHeader = FfmpegIF.P2PtoP6SHead(arVideo.frameno, arVideo.frametype, 2, audioTime, arVideo.tv_sec, arVideo.tv_msec, arVideo.resevered[0], arVideo.media_length);
            else if (144 == arVideo.codec_id){
                P2PNewDev.getInstance().audioEnabled = true;
                audioHeader = FfmpegIF.P2PtoP6SHead(arVideo.frameno, arVideo.frametype, 10, audioTime, arVideo.tv_sec, arVideo.tv_msec*1000, arVideo.resevered[0], arVideo.media_length);
            }
        }
        if (arVideo.channel == 0) {
            lastAudioTime = currentAudioTime;
        }
        if (audioHeader != null) {
            RecordFileWriter.writeRecord(outputStream, audioHeader, frameData);
        }
    }

    /**
     * 写入视频图像流
     */
    public void writeVideo(RealMediaHeader arVideo, byte[] mAvFrame, int mAvFrameLength,boolean isFrigate) {
        // Recording begins only at a frametype 1 frame with a non-empty file name; every frame
        // before that is discarded.
        if (!recording && arVideo.frametype == 1 && !TextUtils.isEmpty(fileName)) {
            recording = true;
            outputStream = RecordFileWriter.openRecordFileWithHeader(fileName);
        }
        if (!recording) {
            return;
        }
        if(isFrigate) {
            currentVideoTime = arVideo.tv_sec * 1000L + arVideo.tv_msec;
        }else{
            currentVideoTime = arVideo.tv_sec * 1000L + arVideo.tv_msec/1000L;
        }
        if (lastVideoTime == 0) {
            videoTime = 90000;
        } else {
            // For example, frames 40 ms apart add 3600, so the second frame is stamped 93600.
            videoTime += (int) (currentVideoTime - lastVideoTime) * 90;
        }
        LogUtils2.logWarn("core_","recording frameno:" + arVideo.frameno
                + " frameType:" + arVideo.frametype
                + " showVideoTime:" + videoTime
                + " tv_sec:" + arVideo.tv_sec
                + " tv_msec:" + arVideo.tv_msec);
        // Codec 78 maps to header type 0 and codec 80 to type 4; with isFrigate, tv_msec is
        // multiplied by 1000 before it goes into the header.
        if (78 == arVideo.codec_id){
            if(isFrigate) {
                videoHeader = FfmpegIF.P2PtoP6SHead(arVideo.frameno, arVideo.frametype, 0, videoTime, arVideo.tv_sec, arVideo.tv_msec * 1000, arVideo.resevered[0], arVideo.media_length);
            }else{
                videoHeader = FfmpegIF.P2PtoP6SHead(arVideo.frameno, arVideo.frametype, 0, videoTime, arVideo.tv_sec, arVideo.tv_msec, arVideo.resevered[0], arVideo.media_length);
            }
        }else if (80 == arVideo.codec_id){
            if(isFrigate) {
                videoHeader = FfmpegIF.P2PtoP6SHead(arVideo.frameno, arVideo.frametype, 4, videoTime, arVideo.tv_sec, arVideo.tv_msec * 1000, arVideo.resevered[0], arVideo.media_length);
            }else{
                videoHeader = FfmpegIF.P2PtoP6SHead(arVideo.frameno, arVideo.frametype, 4, videoTime, arVideo.tv_sec, arVideo.tv_msec, arVideo.resevered[0], arVideo.media_length);
            }
        }
        // Updated for every video frame whatever its codec, so the next gap is measured from this
        // frame.
        lastVideoTime = currentVideoTime;
        if (videoHeader != null){
            RecordFileWriter.writeRecord(outputStream, videoHeader, mAvFrame);
        }
    }

    public void close(){
        RecordFileWriter.closeRecordFile(outputStream);
        reset();
    }

    private void reset() {
        recording = false;
        // Clearing fileName stops writeVideo from reopening a file until setFileName supplies a
        // new name.
        fileName = "";
        lastVideoTime = 0;
        audioTime = 0;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
