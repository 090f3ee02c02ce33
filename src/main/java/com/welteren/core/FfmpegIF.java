/*
 * Bridges Java to native decoding libraries. Static native methods set up decoders with no key,
 * with an int device type or with a device ID string, decode frames into output buffers and
 * frame-info arrays that the caller supplies, release the decoders, and convert, parse or build
 * stream data. The libraries load only in the constructor, so an instance, usually from
 * getInstance, must exist before any native method is called. getTsFrame and getTsFrameByRecord
 * receive parsed stream frames and pass them to TsPlayManager's readStream and readStreamByRecord.
 */
package com.welteren.core;

import com.welteren.gcd10000.core.device.TsPlayManager;
import com.welteren.gcd10000.core.utils.LogUtils2;

public class FfmpegIF {
    /**
     * Video command codes, 0 through 4, shared as public static ints.
     */
    public static int VIDEO_COM_START = 0;
    public static int VIDEO_COM_POSE = 1;
    public static int VIDEO_COM_RUN = 2;
    public static int VIDEO_COM_ACK = 3;
    public static int VIDEO_COM_STOP = 4;

    public static short TYPE_MODE_COM = 1;
    public static short TYPE_MODE_DATA = 0;

    // API类
    // 引入C库
    public FfmpegIF() {
        // A second load of a library name that is already loaded is ignored, so building more than
        // one instance repeats no work. Static native methods can only link after these calls have
        // run.
        System.loadLibrary("avutil");
        System.loadLibrary("swresample");
        System.loadLibrary("avcodec");
        System.loadLibrary("avformat");
        System.loadLibrary("swscale");
        System.loadLibrary("avfilter");
        System.loadLibrary("StreamerClient");
    }

    /**
     * 注册回调
     */
    public native int initTsCallback();

    public static native int getffmpegv();

    // 解码初始化
    public static native int DecodeInit(int codecID, int width, int height);

    // 解码初始化(带设备通道号)
    public static native int DecodeInitWithChannel(int nDevType, int codecID, int width, int height);

    // 解码初始化(带设备ID和通道号)
    public static native int DecodeInitWithStringChannel(String strDID, int codecID, int width, int height);

    // 解码,输入数据，返回解码后的数据
    public static native int Decoding(byte[] dataIn, int width, byte[] dataOut);

    // 解码,输入数据，返回解码后的数据
    public static native int DecodingNew(byte[] dataIn, byte[] dataOut, int width, int[] frameInfo);

    // 解码,输入数据，返回解码后的数据(设备类型)
    public static native int DecodingNewWithChannel(int nDevType, byte[] dataIn, byte[] dataOut, int width, int[] frameInfo);

    // 解码,输入数据，返回解码后的数据(设备类型)
    public static native int DecodingNewWithStringChannel(String strDID, byte[] dataIn, byte[] dataOut, int width, int[] frameInfo);

    // 解码,输入数据，返回解码后的数据(设备类型)
    public static native int DecodingNewYUVWithStringChannel(String strDID, byte[] dataIn, int srcw, byte[] dataOut, int width, int[] frameInfo);

    //解码，带宽返回
    public static native int DecodingSizeWithStringChannel(String did, int[] frameInfo, byte[] data, int width, int frametype);

    // 解码,去初始化
    public static native int DecodeRelease();

    // 解码,去初始化(设备类型)
    public static native int DecodeReleaseWithChannel(int nDevType);

    // 解码,去初始化(设备ID和类型)
    public static native int DecodeReleaseWithStringChannel(String strDID);

    // 转换rgb565
    public static native int changeYUV2RGB565(byte[] data, byte[] rgb565, int width, int height);

    public static native byte[] nativeGetByteArray(int length);

    // AAC 回放解码
    public static native int decodeAACFileToPCM(String fileIn, String fileOut, String opt);

    /**
     * 回放接口raw解码
     */
    public static native int AACAudioDecode(byte[] input, int[] len, byte[] output, int inputSize);

    public static native int AACAudioDecodeRelease();

    /**
     * Returns a new byte array built from the eight header values; the byte layout is decided on
     * the native side.
     */
    public static native byte[] P2PtoP6SHead(int headType, int headVersion, int headCmd, int headChannel, int headLength, int headFlag1, int headFlag2, int headFlag3);

    public static native int parseTS(String strDID, int nTSType, String pData, long time);

    public static native int parseTSByRecord(String strDID, int nTSType, String pData, long time);

    /**
     * The result is written into the caller's int array, since a native method cannot replace the
     * array reference, so the array must be allocated before the call.
     */
    public static native int parseTSForWidth(String strDID, int[] size);

    public static native int testCallback(String funcName, long cmd);

    /**
     * Lazily created instance shared through getInstance; the native libraries stay unloaded until
     * it exists.
     */
    private static FfmpegIF mFfmpeg;

    /**
     * The first call creates the instance, and that is also what loads the libraries in the
     * constructor.
     */
    public static FfmpegIF getInstance() {
        if (mFfmpeg == null) {
            mFfmpeg = new FfmpegIF();
        }
        return mFfmpeg;
    }

    /**
     * 本地模式码流解析回调
     */
    public void getTsFrame(byte[] pTsBuf, int tsBufLen, String pDID, int nVideoChannel, long Param1, long Param2, int frameno, int frametype, int code_id, int samplerate) {
        // Logs pTsBuf.length beside tsBufLen because the two can differ; both are forwarded
        // unchanged, so TsPlayManager receives the whole array plus the declared size.
        LogUtils2.logError("ffmpeg_", "getTsFrame datas" + " length:" + pTsBuf.length + " dataSize:" + tsBufLen + " did:" + pDID + " channel:" + nVideoChannel + " timeMill:" + Param1 + " intervalAdded:" + Param2 + " frameno:" + frameno + " frametype:" + frametype + " code_id:" + code_id + " samplerate:" + samplerate);
        TsPlayManager.getInstance().readStream(pTsBuf, tsBufLen, pDID, nVideoChannel, Param1, Param2, frameno, frametype, code_id, samplerate);
    }

    /**
     * 回放模式码流解析回调
     */
    public void getTsFrameByRecord(byte[] pTsBuf, int tsBufLen, String pDID, int nVideoChannel, long Param1, long Param2, int frameno, int frametype, int code_id, int samplerate) {
        // Same forwarding as getTsFrame, but to readStreamByRecord and without the log line.
        TsPlayManager.getInstance().readStreamByRecord(pTsBuf, tsBufLen, pDID, nVideoChannel, Param1, Param2, frameno, frametype, code_id, samplerate);
    }
}
