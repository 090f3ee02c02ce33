/*
 * Thread-safe FIFO of VideoNodeByLocalPlayBack nodes limited to capacity entries. pop takes the
 * head. When the queue is full, add drops the oldest node and the nodes after it up to the next
 * frametype 1 node, then appends the new one.
 */
package com.welteren.gcd10000.core.device;

import android.util.Log;

import com.welteren.gcd10000.core.entity.VideoNodeByLocalPlayBack;

import java.util.ArrayList;
import java.util.List;

public class LocalPlayBackVideoFifo {
    public int capacity = 60;
    private List<VideoNodeByLocalPlayBack> nodes = new ArrayList<>();
    private List<VideoNodeByLocalPlayBack> overflow = new ArrayList<>();

    public LocalPlayBackVideoFifo(int count) {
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


    public synchronized VideoNodeByLocalPlayBack pop() {

        if (nodes.isEmpty())
            return null;
        VideoNodeByLocalPlayBack cn = nodes.get(0);

        nodes.remove(cn);

        return cn;
    }

    public synchronized void add(VideoNodeByLocalPlayBack node) {

        // Full means size is at least capacity. Example: with capacity 60 and 60 nodes, the head
        // is removed. If the next frametype 1 node sat at index 5, nodes 1 to 4 go as well,
        // leaving 55, and the new node makes 56.
        if (nodes.size() >= capacity) {
            // 删除最早的节点及其后直到 frametype 为 1 的节点
            Log.e("test_node", "buffer is over " + nodes.size());
            nodes.remove(0);

            // If no remaining node has frametype 1, every node is removed and the queue holds only
            // the new node.
            for (VideoNodeByLocalPlayBack obj : nodes) {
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
