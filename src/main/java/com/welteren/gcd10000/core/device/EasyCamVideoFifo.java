/*
 * Bounded queue of VideoNodeByEasyCam nodes for one EasyCam handle, holding video or audio as
 * isAudio says. add applies two controls. When a playback node arrives with more than
 * PLAYBACK_LIMIT_MAX nodes queued, it asks EasyCamApi to suspend recording on the handle and notes
 * this in a P2PNewDev flag. When the queue exceeds capacity, it trims from the head up to the next
 * frametype 1 node. For video, trimming also sets droppingFrames, which makes later adds discard
 * nodes until one with frametype 1 arrives; pop takes from the head.
 */
package com.welteren.gcd10000.core.device;

import android.util.Log;

import com.welteren.gcd10000.core.entity.VideoNodeByEasyCam;
import com.welteren.gcd10000.core.utils.LogUtils2;
import com.rallaria.easycamsdk.EasyCamApi;

import java.util.ArrayList;
import java.util.List;

public class EasyCamVideoFifo {
    public static final int DEFAULT_CAPACITY = 60;
    public static final int PLAYBACK_LIMIT_MAX = 200;
    public static final int LOW_LIMIT = 100;
    public static final int MAX_CAPACITY = 240;
    private int capacity = 60;
    private List<VideoNodeByEasyCam> nodes = new ArrayList<>();
    private List<VideoNodeByEasyCam> overflow = new ArrayList<>();
    private int handle;
    private boolean isAudio = false;
    /**
     * Set only by video queues after a trim. While it is true, add keeps a node only if its
     * frametype is 1, and keeping that node also clears the flag.
     */
    private boolean droppingFrames = false;

    public EasyCamVideoFifo(int handle, int count) {
        this.capacity = count;
        this.handle = handle;
    }

    public EasyCamVideoFifo(int handle, int count, boolean isAudio) {
        this.capacity = count;
        this.handle = handle;
        this.isAudio = isAudio;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void add(VideoNodeByEasyCam node) {
        LogUtils2.logDebug("core_", "FIFOVideoByEasyCam is Audio:" + isAudio
                + " node size:" + nodes.size());

        // 回放数据过多时暂停设备端录像发送
        if (nodes.size() > PLAYBACK_LIMIT_MAX && node.isPlayback) {
            // If either flag is already true, the suspend call is skipped. Once one queue has
            // suspended, neither the audio queue nor the video queue calls SetRecordSuspended
            // again while that flag stays true.
            if (!P2PNewDev.getInstance().isSnapshotEnabled && !P2PNewDev.getInstance().isTimeSync) {
                LogUtils2.logError("core_", "SetRecordSuspended+" + "handle:" + handle +
                        " true PLAYBACK_LIMIT_MAX:" + PLAYBACK_LIMIT_MAX +
                        " isAudio:" + isAudio);

                EasyCamApi.getInstance().SetRecordSuspended(handle, true);
                // The audio queue sets isSnapshotEnabled and the video queue sets isTimeSync.
                if (isAudio) {
                    P2PNewDev.getInstance().isSnapshotEnabled = true;
                } else {
                    P2PNewDev.getInstance().isTimeSync = true;
                }
            }
        }
        // Trimming starts only above capacity, so with capacity 60 the list reaches 61 before the
        // next add trims it.
        if (nodes.size() > capacity) {
            Log.e("test_node", "buffer is over " + nodes.size());

            if (!isAudio) {
                droppingFrames = true;
            }

            // 删除最早的节点及其后直到 frametype 为 1 的节点
            nodes.remove(0);
            for (VideoNodeByEasyCam obj : nodes) {
                if (obj.m_header.frametype == 1) break;
                overflow.add(obj);
            }
            Log.e("test_node", "buffer is over " + " deleteNodes:" + overflow.size());
            nodes.removeAll(overflow);
            overflow.clear();

            // The incoming node is appended in both branches. For video, frametype 1 ends dropping
            // at once; any other frametype leaves droppingFrames true for later adds.
            if (!isAudio && node.m_header.frametype == 1) {
                droppingFrames = false;
                nodes.add(node);
            } else {
                nodes.add(node);
            }

        } else {
            if (droppingFrames) {
                // While dropping, nodes whose frametype is not 1 are discarded without being
                // queued.
                if (node.m_header.frametype == 1) {
                    droppingFrames = false;
                    nodes.add(node);
                }
            } else {
                nodes.add(node);
            }
        }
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


    public synchronized VideoNodeByEasyCam pop() {

        if (nodes.isEmpty())
            return null;
        VideoNodeByEasyCam cn = nodes.get(0);

        nodes.remove(cn);

        return cn;
    }


}
