/*
 * Wraps native MP4 conversion libraries and relays their progress and stream callbacks to several
 * device and playback managers. Callers register a source and destination path for a conversion
 * reference through setSrcPath and setDesPath. onProgress looks both paths up by that reference
 * and sends the progress to every manager, while onStream passes raw data only to P2PNewDev. The
 * libraries load in a static block, so the native methods can be used once the class is
 * initialized.
 */
package com.welteren.core;

import android.text.TextUtils;

import com.welteren.gcd10000.core.device.ObsPlayManager;
import com.welteren.gcd10000.core.device.ObsPlayManager2;
import com.welteren.gcd10000.core.device.P2PNewDev;
import com.welteren.gcd10000.core.device.P2PNewDevProtocol;
import com.welteren.gcd10000.core.device.TsPlayManager;
import com.welteren.gcd10000.core.utils.LogUtils2;

import java.util.HashMap;
import java.util.Map;

public class Mp4V2Converter {
    private static Mp4V2Converter mp4V2Converter;
    /**
     * Paths keyed by the integer conversion reference; a repeated set for the same reference
     * replaces the earlier path, and nothing in this class removes entries.
     */
    private Map<Integer, String> srcPathMap = new HashMap<>();
    private Map<Integer, String> desPathMap = new HashMap<>();

    static {
        // Runs once when the class is first initialized, before any native method in it can be
        // called.
        System.loadLibrary("mp4v2");
        System.loadLibrary("converter");
        System.loadLibrary("faac");
        System.loadLibrary("fdk-aac");
    }

    private Mp4V2Converter() {

    }

    public static Mp4V2Converter getInstance() {
        if (mp4V2Converter == null) {
            mp4V2Converter = new Mp4V2Converter();
        }

        return mp4V2Converter;
    }

    public static native int initialize();

    public static native int[] createFile(int converter, String src, String des, int width, int height, long audioRate);

    public static native int[] createStream(int converter, int audio, int video, long flag);

    public static native int inputStream(int converted, byte[] data);

    public static native int release();

    public static native int destroy(int converted);

    public native int initCallback();

    /**
     * Both paths must be registered for this reference before progress arrives; if either is
     * missing or empty, the update is logged and dropped and no manager hears of it. Example:
     * setSrcPath(7, a) alone, then onProgress(7, 0.5), only logs.
     */
    public void onProgress(int reference, double progress) {
        String srcPath = srcPathMap.get(reference);
        String desPath = desPathMap.get(reference);
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(desPath)) {
            LogUtils2.logError("core_", "onProgress path null");
            return;
        }
        // Each manager gets the same update in this order; an exception thrown by one stops the
        // calls to those after it.
        P2PNewDev.getInstance().onConvertProgress(reference, progress, srcPath, desPath);
        ObsPlayManager2.getInstance().onConvertProgress(reference, progress, srcPath, desPath);
        TsPlayManager.getInstance().onMp4ConvertProgress(reference, progress, srcPath, desPath);
        ObsPlayManager.getInstance().onConvertProgress(reference, progress, srcPath, desPath);
        P2PNewDevProtocol.getInstance().onMp4Progress(reference, progress, srcPath, desPath);
    }

    /**
     * There is no path lookup here, unlike onProgress, so raw stream data is forwarded even for an
     * unregistered reference.
     */
    public void onStream(int reference, double progress, byte[] data, long timestamp, long duration) {
        P2PNewDev.getInstance().onRawStream(reference, progress, data, timestamp, duration);
    }

    public void setDesPath(int reference, String desPath) {
        desPathMap.put(reference, desPath);
    }

    public void setSrcPath(int reference, String srcPath) {
        srcPathMap.put(reference, srcPath);
    }
}
