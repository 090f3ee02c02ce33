/*
 * Thread-safe FIFO of VideoNodeByProtocol nodes with a count capacity set by the constructor. pop
 * returns the head or null. When the queue is full, add removes the head and the nodes after it up
 * to the next frametype 1 node, then appends the new node.
 */
package com.welteren.gcd10000.core.device;

import android.util.Log;

import com.welteren.gcd10000.core.entity.VideoNodeByProtocol;

import java.util.ArrayList;
import java.util.List;

public class ProtocolVideoQueue {
    public int capacity = 60;
    private List<VideoNodeByProtocol> nodes = new ArrayList<>();
    private List<VideoNodeByProtocol> overflow = new ArrayList<>();

    public ProtocolVideoQueue(int count) {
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

        // Full means size >= capacity. Example: with capacity 60, if none of the 59 nodes left
        // after the head has frametype 1, all of them are removed and the list holds only the new
        // node.
        if (nodes.size() >= capacity) {
            // 删除最早的节点及其后直到 frametype 为 1 的节点
            Log.e("test_node", "buffer is over " + nodes.size());
            nodes.remove(0);

            for (VideoNodeByProtocol obj : nodes) {
                if (obj.m_header.frametype == 1) break;
                overflow.add(obj);
            }

            nodes.removeAll(overflow);
            overflow.clear();

            nodes.add(node);
        } else {
            nodes.add(node);
        }
    }
}
