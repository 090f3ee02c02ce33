/*
 * Thread-safe FIFO of VideoNodeByProtocol nodes with a count capacity set by the constructor.
 * Unlike the frame-aware video queues, add makes no frametype check. Once the list holds capacity
 * nodes, add empties it and keeps only the incoming node, and pop returns the head.
 */
package com.welteren.gcd10000.core.device;

import android.util.Log;

import com.welteren.gcd10000.core.entity.VideoNodeByProtocol;

import java.util.ArrayList;
import java.util.List;

public class ProtocolRecordFifo {
    public int capacity = 300;
    private List<VideoNodeByProtocol> nodes = new ArrayList<>();
    private List<VideoNodeByProtocol> overflow = new ArrayList<>();

    public ProtocolRecordFifo(int count) {
        this.capacity = count;
    }

    public int size() {
        return nodes.size();
    }


    public synchronized boolean isEmpty() {
        return nodes.isEmpty();
    }

    public synchronized void clear() {
        if (!nodes.isEmpty())
            nodes.clear();
    }

    public synchronized VideoNodeByProtocol pop() {

        if (nodes.isEmpty())
            return null;
        VideoNodeByProtocol cn = nodes.get(0);

        nodes.remove(cn);

        return cn;
    }

    public synchronized void add(VideoNodeByProtocol node) {
        // With capacity 300, the 301st add clears the 300 queued nodes and leaves a list of 1.
        if (nodes.size() >= capacity) {
            Log.e("core_", "record buffer is over " + nodes.size());
            for (VideoNodeByProtocol obj : nodes)
                overflow.add(obj);

            nodes.removeAll(overflow);
            overflow.clear();
            nodes.add(node);
        } else {
            nodes.add(node);
        }
    }
}
