/*
 * Wraps a native stream parser and sends each parsed frame to one of two playback managers. The
 * parser is driven through input and destroy, which have synchronized variants that serialize
 * calls made on the singleton. Parsed frames arrive in getFrame, which checks the static isMulti
 * flag and multiMap to pick ObsPlayManager through a MultiStreamSlot, or ObsPlayManager2
 * otherwise.
 */
package com.welteren.core;

import com.welteren.gcd10000.core.device.ObsPlayManager;
import com.welteren.gcd10000.core.device.ObsPlayManager2;
import com.welteren.gcd10000.core.utils.LogUtils2;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 码流解析功能接入类
 */
public class ObsStreamParse {
    static {
        System.loadLibrary("streamparse");
    }

    /**
     * Global switch for multi-stream routing; while it is false, every frame goes to
     * ObsPlayManager2 whatever multiMap holds.
     */
    public static boolean isMulti = false;
    private static ObsStreamParse obsStreamParse;
    /**
     * Slots keyed by the frame's type index; the concurrent map lets slots be added or removed
     * while frames are being routed.
     */
    public ConcurrentHashMap<Integer, MultiStreamSlot> multiMap = new ConcurrentHashMap<>();

    private ObsStreamParse() {

    }

    public static ObsStreamParse getInstance() {
        if (obsStreamParse == null) {
            obsStreamParse = new ObsStreamParse();
        }

        return obsStreamParse;
    }

    public static native int initialize();

    public static native int[] createStreamParse(int channel, String filePath);

    public static native int input(int parser, byte[] data, int offset);

    public static native int destroy(int parser);

    public static native int release();

    public native int initCallback();

    /**
     * 获取s视频流(type)
     *
     * @param data
     * @param dataSize
     * @param type     (数据解析类型)
     * @param frameno
     * @param sec
     * @param usec
     * @param Pts
     * @param frametype
     * @param code_id
     */
    public void getFrame(byte[] data, int dataSize, int type, int frameno, int sec, int usec, int Pts, char frametype, char code_id) {
        // frametype and code_id are chars, so they are cast to int to log their numeric values
        // rather than as characters.
        LogUtils2.logWarn("obs_", " index:" + type + " dataSize:" + dataSize + " frameno:" + frameno + " sec:" + sec + " mSec:" + usec + " ShowTime:" + Pts + " code_id:" + (int) code_id + " frametype:" + (int) frametype);
        MultiStreamSlot multiStreamSlot = multiMap.get(type);
        // Example: with isMulti true and a slot stored under 2, a frame of type 2 goes through
        // that slot to ObsPlayManager, while a frame of type 3 has no slot and goes to
        // ObsPlayManager2.
        if (multiStreamSlot == null || !isMulti) {
            ObsPlayManager2.getInstance().onStreamData(type, data, dataSize, 0, frametype, frameno, sec, usec, Pts, code_id);
        } else {
            multiStreamSlot.dispatchFrame(data, dataSize, type, frameno, sec, usec, Pts, frametype, code_id);
        }
    }

    /**
     * Both sync methods lock the same singleton monitor, so an input through syncInput cannot
     * overlap a syncDestroy; calling the static input or destroy directly skips this lock.
     */
    public synchronized int syncDestroy(int reference) {
        return destroy(reference);
    }

    public synchronized int syncInput(int reference, byte[] data, int offset) {
        return input(reference, data, offset);
    }

    //多流播放，响应流播放
    public static class MultiStreamSlot {
        public boolean enabled = false;

        void dispatchFrame(byte[] data, int dataSize, int index, int frameno, int sec, int mSec, int showTime, char frametype, char code_id) {
            ObsPlayManager.getInstance().onStreamData(index, data, dataSize, 0, frametype, frameno, sec, mSec, showTime, code_id);
        }
    }
}
