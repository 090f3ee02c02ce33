/*
 * Thread-safe FIFO of AudioNodeByProtocol objects with a node-count capacity, 300 unless the
 * constructor sets another. add appends to the tail, and peek and pop read from the head. When the
 * list already holds more than capacity nodes, add empties it instead of appending.
 */
package com.welteren.gcd10000.core.device;

import com.welteren.gcd10000.core.entity.AudioNodeByProtocol;

import java.util.ArrayList;
import java.util.List;

public class AudioProtocolFifo {
    public int capacity = 300;
    private List<AudioNodeByProtocol> nodes = new ArrayList<>();
    private List<AudioNodeByProtocol> overflow = new ArrayList<>();

    public AudioProtocolFifo() {
    }

    public AudioProtocolFifo(int count) {
        this.capacity = count;
    }

    public synchronized void add(AudioNodeByProtocol node) {
        // With more than capacity nodes queued, every node is removed and the incoming node is
        // discarded too, so the queue restarts empty. With capacity 300, the list reaches 301
        // before the next add clears it.
        if (nodes.size() > capacity) {
            for (AudioNodeByProtocol obj : nodes)
                overflow.add(obj);

            nodes.removeAll(overflow);
            overflow.clear();
            return;
        }
        nodes.add(node);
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

    public synchronized AudioNodeByProtocol peek() {
        if (nodes.isEmpty())
            return null;
        return nodes.get(0);
    }

    public synchronized AudioNodeByProtocol pop() {

        if (nodes.isEmpty())
            return null;
        AudioNodeByProtocol cn = nodes.get(0);

        // remove(cn) drops the head, because index 0 holds the first element equal to cn.
        nodes.remove(cn);

        return cn;
    }
}
