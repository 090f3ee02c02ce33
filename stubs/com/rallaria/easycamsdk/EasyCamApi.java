// Stand-in for the EasyCam ("Link" battery camera / doorbell) SDK (proprietary, not served).
// Sessions are opened against the in-process stand-in camera registry (standin.camera.StandInCamera):
// a registered uid with the right password logs in, anything else fails. The stand-in camera
// speaks no EasyCam command set, so every command is answered "not supported" (-3).
package com.rallaria.easycamsdk;

import android.os.Handler;
import android.os.Looper;

import standin.camera.StandInCamera;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class EasyCamApi {
    public static final int ERR_NOT_INITIALIZED = -1;
    public static final int ERR_INVALID_HANDLE = -2;
    public static final int ERR_NOT_SUPPORTED = -3;
    public static final int ERR_OFFLINE = -6;
    public static final int ERR_WRONG_PASSWORD = -9;

    public interface LoginResultCallback {
        void onLoginResult(int handle, int errCode, int notificationToken, int isCharging, int batPercent);
    }

    public interface CommandResultCallback {
        void onCommandResult(int handle, int errCode, String message, int seq);
    }

    public interface OnCameraRecvDataBrokenCallBack {
        void recvDataBroken(int camera, int streamHandle, int flag);
    }

    public interface OnThumbnailRecvDataCallback {
        void recevieThumbnailData(int handle, long fileId, int fileSize, byte[] data);
    }

    public interface onVideoAndAudioRecvDataCallback {
        void recevieVideoAndAudioData(int handle, byte[] data, int length, int payloadType, long timestamp, int seq,
                                      int frameType, int width, int height, int wifiQuality, int ivpType, int ivpRectNum,
                                      IVPRect[] ivpRects, String recFiles);
    }

    private static EasyCamApi instance;

    private final Map<Integer, String> sessions = new ConcurrentHashMap<>();
    private final Map<LoginResultCallback, Integer> loginCallbacks = new ConcurrentHashMap<>();
    private final Map<CommandResultCallback, Integer> commandCallbacks = new ConcurrentHashMap<>();
    private final AtomicInteger nextHandle = new AtomicInteger(0);
    private boolean initialized;
    private String secret = "";
    private OnCameraRecvDataBrokenCallBack brokenCallBack;
    private OnThumbnailRecvDataCallback thumbnailCallback;
    private onVideoAndAudioRecvDataCallback avCallback;

    public static synchronized EasyCamApi getInstance() {
        if (instance == null) instance = new EasyCamApi();
        return instance;
    }

    public int init() {
        initialized = true;
        return 0;
    }

    public void SetSecretString(String para) {
        secret = para == null ? "" : para;
    }

    public void setmOnCameraRecvDataBrokenCallBack(OnCameraRecvDataBrokenCallBack cb) {
        brokenCallBack = cb;
    }

    public void setmThumbnailRecvDataCallback(OnThumbnailRecvDataCallback cb) {
        thumbnailCallback = cb;
    }

    public void setmVideoAndAudioRecvDataCallback(onVideoAndAudioRecvDataCallback cb) {
        avCallback = cb;
    }

    public boolean addLogInResultCallback(LoginResultCallback cb, int seq) {
        if (cb == null) return false;
        loginCallbacks.put(cb, seq);
        return true;
    }

    public boolean removeLogInResultCallback(LoginResultCallback cb) {
        return cb != null && loginCallbacks.remove(cb) != null;
    }

    public boolean addCommandResultCallback(CommandResultCallback cb, int seq) {
        if (cb == null) return false;
        commandCallbacks.put(cb, seq);
        return true;
    }

    public boolean removeCommandResultCallback(CommandResultCallback cb) {
        return cb != null && commandCallbacks.remove(cb) != null;
    }

    /** Returns a session handle at once; the result of the login arrives on the callbacks. */
    public int logIn(String uid, String password, String bCastAddr, int seq, int needVideo, int needAudio,
                     int streamType, int netType, int timeoutSec) {
        if (!initialized) return ERR_NOT_INITIALIZED;
        final int handle = nextHandle.getAndIncrement();
        final int err;
        if (!StandInCamera.isOnline(uid)) {
            err = ERR_OFFLINE;
        } else if (!StandInCamera.checkPassword(uid, password)) {
            err = ERR_WRONG_PASSWORD;
        } else {
            err = 0;
            sessions.put(handle, uid);
        }
        post(() -> {
            for (LoginResultCallback cb : loginCallbacks.keySet()) {
                cb.onLoginResult(handle, err, 0, 0, 100);
            }
        });
        return handle;
    }

    public int logOut(int handle) {
        return sessions.remove(handle) != null ? 0 : ERR_INVALID_HANDLE;
    }

    /** The stand-in does not know the EasyCam command set; a valid session gets "not supported". */
    public int sendCommand(final int handle, String message, int length, final int seq) {
        if (!sessions.containsKey(handle)) return ERR_INVALID_HANDLE;
        post(() -> {
            for (CommandResultCallback cb : commandCallbacks.keySet()) {
                cb.onCommandResult(handle, ERR_NOT_SUPPORTED, null, seq);
            }
        });
        return 0;
    }

    public int sendTalkData(int handle, byte[] data, int len, int type, int seq) {
        return sessions.containsKey(handle) ? ERR_NOT_SUPPORTED : ERR_INVALID_HANDLE;
    }

    public int SetRecordSuspended(int handle, boolean suspended) {
        return sessions.containsKey(handle) ? 0 : ERR_INVALID_HANDLE;
    }

    /** There is no EasyCam server to ask; the query is not sent. */
    public int onlineStatusQuery(String uid) {
        return initialized ? ERR_NOT_SUPPORTED : ERR_NOT_INITIALIZED;
    }

    private static void post(Runnable r) {
        Looper looper = Looper.getMainLooper();
        if (looper != null) new Handler(looper).post(r);
        else r.run();
    }
}
