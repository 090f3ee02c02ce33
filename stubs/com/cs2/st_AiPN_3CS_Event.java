// Stand-in for the CS2 AiPN 3CS push SDK (proprietary JNI jar, not served): one push event.
package com.cs2;

public class st_AiPN_3CS_Event {
    long utct;

    public long getUTCT() {
        return utct;
    }
}
