// Stand-in for the CS2 AiPN 3CS push SDK (proprietary JNI jar, not served): one file of an event.
package com.cs2;

public class st_AiPN_3CS_File {
    String eventId = "";
    String fileExt = "";
    int fileIndex;
    long fileSize;

    public String getEventID() {
        return eventId;
    }

    public String getFileExt() {
        return fileExt;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public long getFileSize() {
        return fileSize;
    }
}
