/*
 * Thread-safe FIFO of VideoNode objects capped by capacity. Past the cap, add drops the head and
 * the nodes after it up to the next frametype 1 node, then appends. pop returns the head or null.
 */
package com.welteren.gcd10000.core.device;

import android.util.Log;

import com.welteren.gcd10000.core.entity.VideoNode;

import java.util.ArrayList;
import java.util.List;

public class VideoNodeFifo {
    public int capacity = 60;
    private List<VideoNode> nodes = new ArrayList<>();
    private List<VideoNode> overflow = new ArrayList<>();

    public VideoNodeFifo(int count) {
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

    public synchronized VideoNode pop() {

        if (nodes.isEmpty())
            return null;
        VideoNode cn = nodes.get(0);

        nodes.remove(cn);

        return cn;
    }

    public synchronized void add(VideoNode node) {
        // Trimming starts only above capacity (size > capacity), so with capacity 60 the list
        // reaches 61 before an add trims it.
        if (nodes.size() > capacity) {
            Log.e("test_node", "buffer is over " + nodes.size());
            // 删除最早的节点及其后直到 frametype 为 1 的节点
            nodes.remove(0);
            // Collected nodes are removed together after the loop, because removing from the list
            // while iterating it would throw ConcurrentModificationException.
            for (VideoNode obj : nodes) {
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
