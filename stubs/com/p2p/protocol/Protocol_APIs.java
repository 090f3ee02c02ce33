// Stand-in for the vendor's LAN "protocol" client SDK (proprietary JNI jar, not served), which
// talks to "p6s---ip:port" devices by IP. It opens no socket: no device answers at any address,
// so logins, streams and queries report failure. Local recording headers are parsed for real.
package com.p2p.protocol;

import com.welteren.gcd10000.core.entity.DeviceInfoVO;
import com.welteren.gcd10000.core.entity.NetcfcVO;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.RecordListVO;

import java.util.ArrayList;

public class Protocol_APIs {
    /** No device reached at the address. */
    public static final int ERR_NO_DEVICE = -1;
    /** The handle belongs to no open session. */
    public static final int ERR_INVALID_HANDLE = -2;

    private static Protocol_APIs instance;
    private static boolean started;

    public boolean isRecording = false;
    public boolean isStopRecording = false;
    public String recordFileName = "";
    public int recordhStream = -1;

    public static synchronized Protocol_APIs getInstance() {
        if (instance == null) instance = new Protocol_APIs();
        return instance;
    }

    /** Registers the stream callbacks; there is no stream to call them. */
    public int initCallBack() {
        return started ? 0 : ERR_NO_DEVICE;
    }

    public static int videoNetClientStart() {
        started = true;
        return 0;
    }

    /**
     * In this stub no login ever succeeds: hUser[0] becomes -1 and the arguments are ignored. The
     * real SDK logs in to the device at ip and port. Every method here that takes a handle refuses
     * it, whatever its value, so no later call reaches a device.
     */
    public static int transmitUserLoginInfo(String ip, int port, String user, String password, int[] hUser) {
        if (hUser != null && hUser.length > 0) hUser[0] = -1;
        return ERR_NO_DEVICE;
    }

    public static int videoNetClientUserLogout(int hUser) {
        return ERR_INVALID_HANDLE;
    }

    public static int videoNetClientDeviceIsOnline(byte[] ip, int port, int timeoutMs) {
        return ERR_NO_DEVICE;
    }

    public static DeviceInfoVO videoNetClientGetDeviceInfo(int hUser) {
        return null;
    }

    public static int videoNetClientGetNetcardInfo(int hUser, int[] size) {
        if (size != null && size.length > 0) size[0] = 0;
        return ERR_INVALID_HANDLE;
    }

    public static NetcfcVO videoNetClientGetNetcfg(int hUser) {
        return null;
    }

    public static int videoNetClientForceIFrame(int hUser, int channel) {
        return ERR_INVALID_HANDLE;
    }

    public static int videoNetClientRealStreamConnect(int hUser, int channel, int mediaPort, int transport, int mediaType, int[] hStream) {
        if (hStream != null && hStream.length > 0) hStream[0] = -1;
        return ERR_INVALID_HANDLE;
    }

    public static int videoNetClientRealStreamDisconnect(int hStream) {
        return ERR_INVALID_HANDLE;
    }

    public static int videoNetClientRealStreamDisconnect(Integer hStream) {
        return ERR_INVALID_HANDLE;
    }

    public static int videoNetClientStreamMediaCB(int hStream) {
        return ERR_INVALID_HANDLE;
    }

    public static int videoNetClientStreamMediaControl(int hStream, int control) {
        return ERR_INVALID_HANDLE;
    }

    public static int videoNetClientPTZControl(int hUser, int channel, int cmd, int start, int speed) {
        return ERR_INVALID_HANDLE;
    }

    public static int videoNetClientVoiceStreamConnect(int[] hTalk, int hUser, int channel) {
        if (hTalk != null && hTalk.length > 0) hTalk[0] = -1;
        return ERR_INVALID_HANDLE;
    }

    public static int videoNetClientVoiceStreamCB(int hTalk) {
        return ERR_INVALID_HANDLE;
    }

    public static int videoNetClientVoiceStreamSend(int hTalk, byte[] data, int len) {
        return ERR_INVALID_HANDLE;
    }

    public static int videoNetClientVoiceStreamDisconnect(int hTalk) {
        return ERR_INVALID_HANDLE;
    }

    public static int videoNetClientDataExistCheck(int hUser, byte[] date, int[] dayBits) {
        if (dayBits != null && dayBits.length > 0) dayBits[0] = 0;
        return ERR_INVALID_HANDLE;
    }

    public static int videoNetClientHistoryStreamQueryConnect(int hUser, int channel, int type, int subType, byte[] start, byte[] end, int[] hQuery) {
        if (hQuery != null && hQuery.length > 0) hQuery[0] = -1;
        return ERR_INVALID_HANDLE;
    }

    public static ArrayList<RecordListVO> videoNetClientHistoryStreamMultiTypeQueryNext(int hQuery) {
        return new ArrayList<>();
    }

    public static int videoNetClientHistoryStreamQueryDisconnect(int hQuery) {
        return ERR_INVALID_HANDLE;
    }

    public static int videoNetClientHistoryStreamMultiTypeCreate(int[] hHistory, int hUser, int channel,
                                                                 int sy, int sm, int sd, int sh, int smi, int ss,
                                                                 int ey, int em, int ed, int eh, int emi, int es, int streamType) {
        if (hHistory != null && hHistory.length > 0) hHistory[0] = -1;
        return ERR_INVALID_HANDLE;
    }

    public static int videoNetClientHistoryStreamCB(int hHistory) {
        return ERR_INVALID_HANDLE;
    }

    public static int videoNetClientHistoryStreamPosition(int hHistory, int mode, int y, int m, int d, int h, int mi, int s) {
        return ERR_INVALID_HANDLE;
    }

    public static int videoNetClientHistoryStreamDestroy(int hHistory) {
        return ERR_INVALID_HANDLE;
    }

    /** Reads the 28-byte frame header of a local recording; null when the bytes are no header. */
    public static RealMediaHeader getLocalPlayHead(byte[] head) {
        if (head == null || head.length < RealMediaHeader.LENGTH_HEAD) return null;
        RealMediaHeader header = new RealMediaHeader();
        header.setDataProtocol(head);
        if (header.media_length < 0) return null;
        return header;
    }
}
