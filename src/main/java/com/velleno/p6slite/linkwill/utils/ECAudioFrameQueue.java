/*
 * Passes copied audio frames from a producer calling add to a consumer calling take, through a
 * bounded queue. take blocks until a frame exists and hands its fields to the subclass's onTake.
 * When the queue is full, add evicts the oldest frames until its offer succeeds.
 */
package com.velleno.p6slite.linkwill.utils;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 音频帧缓冲队列：接收线程 add，播放线程 take 后交给 onTake 处理。
 * 队列满时丢弃最旧的一帧，保证延迟不累积。
 */
public abstract class ECAudioFrameQueue {

    private static class Frame {
        final byte[] data;
        final int size;
        final int header;
        final long pts;
        final int evt;

        Frame(byte[] data, int size, int header, long pts, int evt) {
            this.data = data;
            this.size = size;
            this.header = header;
            this.pts = pts;
            this.evt = evt;
        }
    }

    private final LinkedBlockingQueue<Frame> queue;

    public ECAudioFrameQueue(int capacity) {
        // A capacity below 1 is raised to 1.
        queue = new LinkedBlockingQueue<>(Math.max(1, capacity));
    }

    /**
     * 复制一帧入队
     */
    public void add(byte[] data, int size, int header, long pts, int evt) {
        if (data == null || size <= 0) {
            return;
        }
        // Copies at most data.length bytes, so an oversized size cannot read past the array, and
        // the caller may reuse its buffer afterwards.
        int len = Math.min(size, data.length);
        byte[] copy = new byte[len];
        System.arraycopy(data, 0, copy, 0, len);
        Frame frame = new Frame(copy, len, header, pts, evt);
        // Retries after each poll because another producer may take the freed slot first.
        while (!queue.offer(frame)) {
            queue.poll();
        }
    }

    /**
     * 阻塞取出一帧并交给 onTake，返回 onTake 的结果
     */
    public boolean take() throws InterruptedException {
        // Waits until a frame arrives; an interrupt surfaces as InterruptedException with nothing
        // consumed.
        Frame frame = queue.take();
        return onTake(frame.data, frame.size, frame.header, frame.pts, frame.evt);
    }

    public void clear() {
        queue.clear();
    }

    public int size() {
        return queue.size();
    }

    protected abstract boolean onTake(byte[] data, int size, int header, long pts, int evt);
}
