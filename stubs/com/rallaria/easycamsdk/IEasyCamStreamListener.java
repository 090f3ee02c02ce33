// Stand-in for the EasyCam SDK (proprietary, not served): live/playback stream listener.
package com.rallaria.easycamsdk;

public interface IEasyCamStreamListener {
    void callback(int handle, byte[] data, int len, int payloadType, long timestamp, int seq, int width, int height,
                  int wifiQuality, int ivpType, int ivpRectNum, IVPRect[] ivpRects, String uid, int pbSessionNo, boolean pbEnd);
}
