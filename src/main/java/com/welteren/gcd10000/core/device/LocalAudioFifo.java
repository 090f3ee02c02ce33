/*
 * Thread-safe queue of LocalAudioNode objects bounded by the total length of their audioData
 * arrays. add appends the node itself unless the total already exceeds 64 KiB, and pop returns the
 * head and subtracts its length. audioData must be non-null for both add and pop, because each
 * reads its length.
 */
package com.welteren.gcd10000.core.device;

import com.welteren.gcd10000.core.entity.LocalAudioNode;

import java.util.LinkedList;

public class LocalAudioFifo {
    public static final int MAX_SIZE = 64*1024;
    int totalBytes = 0;
    int count = 0;
    LinkedList<LocalAudioNode> nodes = new LinkedList<>();

    public int size() {
        return nodes.size();
    }

    public int getTotalBytes() {
        return totalBytes;
    }

    public synchronized boolean isEmpty() {
        return nodes.isEmpty();
    }

    public synchronized void clear() {
        if (!nodes.isEmpty())
            nodes.clear();
        totalBytes = 0;
        count = 0;
    }

    public synchronized LocalAudioNode pop() {
        if (nodes.isEmpty())
            return null;
        LocalAudioNode node = nodes.removeFirst();
        totalBytes -= node.audioData.length;
        count --;
        return node;
    }

    public synchronized void add(LocalAudioNode node) {
        // Checked before counting, so the total can pass MAX_SIZE by one node's audioData length.
        if(totalBytes > MAX_SIZE)
            return;
        totalBytes += node.audioData.length;
        count ++;
        nodes.addLast(node);
    }
}
