/*
 * Thread-safe queue of audio byte chunks bounded by a running byte total. add copies the first len
 * bytes of the caller's buffer to the tail, addSplit cuts long input into fixed 352-byte packets,
 * and pop and peek read from the head in arrival order. totalBytes and count are raised on the
 * normal add paths, lowered by pop and reset by clear. Both add paths test the byte limit before
 * queuing anything.
 */
package com.welteren.gcd10000.core.device;

import com.welteren.gcd10000.core.utils.LogUtils2;

import java.util.LinkedList;

public class AudioByteFifo {
    /**
     * Byte ceiling of 640 KiB (655,360 bytes). It is compared before the new chunk is counted, so
     * the total can pass it by up to one chunk.
     */
    public static final int MAX_SIZE = 640*1024;
    int totalBytes = 0;
    int count = 0;
    LinkedList<byte[]> chunks = new LinkedList<>();
    LinkedList<byte[]> overflowChunks = new LinkedList<>();

    public int getCount() {
        return count;
    }

    public int getTotalBytes() {
        return totalBytes;
    }

    public synchronized boolean isEmpty() {
        return chunks.isEmpty();
    }

    public synchronized byte[] peek() {
        if (chunks.isEmpty())
            return null;
        return chunks.peekFirst();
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
        // The normal add path stores a copy of exactly len bytes, so subtracting the array length
        // undoes what that path counted.
        totalBytes -= chunk.length;
        count --;
        return chunk;
    }

    public synchronized void add(byte[] chunk, int len) {
        // Once more than MAX_SIZE bytes are counted, every queued chunk is dropped before the new
        // chunk is queued.
        if(totalBytes > MAX_SIZE){
            LogUtils2.logError("FIFO", "audio add last over size" + totalBytes);
            for(byte[] node : chunks){
                overflowChunks.add(node);
            }
            chunks.removeAll(overflowChunks);
            overflowChunks.clear();
            chunks.add(chunk);

        }else {
            totalBytes += len;
            count ++;
            // Copying lets the caller reuse its buffer as soon as add returns.
            byte[] dataVideo = new byte[len];
            System.arraycopy(chunk, 0, dataVideo, 0, len);
            chunks.addLast(dataVideo);
        }
    }

    // 超过 352 字节的数据按 348 字节一段拆成多个 352 字节的包
    public synchronized void addSplit(byte[] chunk, int len) {
        if(totalBytes > MAX_SIZE){
            LogUtils2.logError("FIFO", "audio add last over size");
        }else {
            totalBytes += len;
            count ++;
            byte[] dataVideo = new byte[len];
            System.arraycopy(chunk, 0, dataVideo, 0, len);
            if(len > 352) {
                byte[] src = new byte[28];
                // Number of 352-byte packets built. For example, len 700 gives (700 - 4) / 348 =
                // 2, and each packet is a fresh 352-byte array.
                int count = (len - 4) / 348;
                for (int i = 0; i < count; i++) {
                    byte[] dataAudio = new byte[352];
                    if(1 == i){
                        System.arraycopy(dataVideo, 4, src, 0, 28);
                        System.arraycopy(dataVideo, 4 + i * 348, dataAudio, 4, 348);
                    }else{
                        System.arraycopy(src, 0, dataAudio, 4, 28);
                        System.arraycopy(dataVideo, 32 + i * 348, dataAudio, 32, 320);
                    }
                    chunks.add(dataAudio);
                }
            }else{
                // Input of 352 bytes or less is queued as one copied chunk, with no splitting.
                chunks.addLast(dataVideo);
            }
        }
    }
}
