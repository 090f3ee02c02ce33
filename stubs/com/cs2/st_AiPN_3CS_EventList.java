// Stand-in for the CS2 AiPN 3CS push SDK (proprietary JNI jar, not served): a queried event list.
package com.cs2;

import java.util.ArrayList;
import java.util.List;

public class st_AiPN_3CS_EventList {
    final List<st_AiPN_3CS_Event> events = new ArrayList<>();

    public int getNumEvents() {
        return events.size();
    }
}
