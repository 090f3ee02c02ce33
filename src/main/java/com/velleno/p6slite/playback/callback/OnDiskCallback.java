package com.velleno.p6slite.playback.callback;

import com.velleno.p6slite.model.xmlconfig.DISK;

import java.util.List;

public interface OnDiskCallback {

    /**
     *
     * @param disks List<DISK>
     * @param disksNums 硬盘个数
     */
    void onSuccess(List<DISK> disks, int disksNums);

    /**
     * Called instead of onSuccess when the disk query times out.
     */
    void onTimeout();

}
