// Stand-in for the EasyCam SDK (proprietary, not served): recording download listener.
package com.rallaria.easycamsdk;

public interface IEasyCamMp4Stream {
    void onMp4Receive(int handle, byte[] data, int len, int type, long timestamp, int seq, int videoWidth, int videoHeight,
                      int downloadProgress, int downloadSpeed, int downloadTimeLeft, int pbSessionNo, IVPRect[] rects, String netAddress);

    void onMp4End(boolean endType);

    void onPBEnd(boolean endType);
}
