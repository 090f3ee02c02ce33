/*
 * Serializable record of a device's name, did and channel count, with a list of channel integers
 * and a mask flag.
 */
package com.velleno.p6slite.view;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChannelVO implements Serializable {
    public List<Integer> channels = new ArrayList<>();
    //设备名称
    public String name;
    //设备id
    public String did;
    //设备通道数
    public int size;
    //是否是蒙板数据
    public boolean isMask = false;
    /**
     * Equality depends on did alone: the other object's did must be non-null and equal to this
     * one's. channels, name, size and isMask are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        ChannelVO vo = (ChannelVO) obj;
        if (vo.did != null && did.equals(vo.did)) {
            return true;
        }
        return false;
    }
}
