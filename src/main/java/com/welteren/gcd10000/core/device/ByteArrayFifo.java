/*
 * Thread-safe byte-chunk queue capped near 64 KiB. add stores a copy of each chunk at the tail
 * unless the running total already exceeds MAX_SIZE, and pop returns chunks from the head while
 * lowering the total and the count.
 */
package com.welteren.gcd10000.core.device;

import java.util.LinkedList;

public class ByteArrayFifo {
    public static final int MAX_SIZE = 64*1024;
    int totalBytes = 0;
    int count = 0;
    LinkedList<byte[]> chunks = new LinkedList<>();

    public int getCount() {
        return count;
    }

    public synchronized int size() {
        return chunks.isEmpty() ? 0 : chunks.size();
    }

    public int getTotalBytes() {
        return totalBytes;
    }

    public synchronized boolean isEmpty() {
        return chunks.isEmpty();
    }

    public synchronized void clear() {
        if (!chunks.isEmpty())
            chunks.clear();
        totalBytes = 0;
        count = 0;
    }

    public synchronized byte[] pop() {
        if (chunks.isEmpty())
            return null;
        byte[] chunk = chunks.removeFirst();
        totalBytes -= chunk.length;
        count --;
        return chunk;
    }

    public synchronized void add(byte[] chunk, int len) {
        // The limit is checked before counting. A total of 65,000 still accepts a 2,000-byte chunk
        // and reaches 67,000, and only the next add is silently dropped.
        if(totalBytes > MAX_SIZE)
            return;
        totalBytes += len;
        count ++;
        byte[] dataVideo = new byte[len];
        System.arraycopy(chunk, 0, dataVideo, 0, len);
        chunks.addLast(dataVideo);
    }
}
