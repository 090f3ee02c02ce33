/*
 * Thread-safe FIFO of VideoNodeByProtocol nodes capped at capacity. When the queue is full, add
 * removes the head and every following node before the first one with frametype 1, then appends
 * the new node. The queue then starts from a frametype 1 node whenever one exists.
 */
package com.welteren.gcd10000.core.device;

import android.util.Log;

import com.welteren.gcd10000.core.entity.VideoNodeByProtocol;

import java.util.ArrayList;
import java.util.List;

public class ProtocolVideoFifo {
    public int capacity = 300;
    private List<VideoNodeByProtocol> nodes = new ArrayList<>();
    private List<VideoNodeByProtocol> overflow = new ArrayList<>();

    public ProtocolVideoFifo(int count) {
        this.capacity = count;
    }

    public synchronized int size() {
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
        // Full means size >= capacity. Example: capacity 300 with frametype 1 at indexes 0 and 10.
        // Index 0 and indexes 1 to 9 are removed, leaving 290 nodes, and the new node makes 291.
        if (nodes.size() >= capacity) {
            Log.e("test_node", "buffer is over " + nodes.size());
            // 删除最早的节点及其后直到 frametype 为 1 的节点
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
