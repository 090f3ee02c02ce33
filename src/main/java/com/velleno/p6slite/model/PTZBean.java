/*
 * Gson model of a PTZ setting: an enable flag and a PTZActionList wrapper whose PTZAction entry
 * becomes a list of PTZActionBean. The list is built by ListJsonDeserializer through @JsonAdapter.
 * OffDutyDetectUIDesignCfg.TriggerBean reuses this type as its PTZ action.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.io.Serializable;
import java.util.List;

public class PTZBean implements Serializable {

    /**
     * Enable : true
     * PTZActionList : {"PTZAction":[{"ChannelID":0,"ActionName":"预置点1","ActionNum":1},{"ChannelID":0,"ActionName":"预置点2","ActionNum":2},{"ChannelID":0,"ActionName":"预置点3","ActionNum":3},{"ChannelID":0,"ActionName":"预置点4","ActionNum":4},{"ChannelID":0,"ActionName":"预置点5","ActionNum":5},{"ChannelID":0,"ActionName":"预置点6","ActionNum":6},{"ChannelID":0,"ActionName":"预置点7","ActionNum":7},{"ChannelID":0,"ActionName":"预置点8","ActionNum":8},{"ChannelID":0,"ActionName":"预置点9","ActionNum":9}]}
     */

    @SerializedName("Enable")
    public boolean enable;
    /**
     * The JSON nests the action array one level down, under PTZActionList.PTZAction, so this field
     * holds the wrapper rather than the list.
     */
    @SerializedName("PTZActionList")
    public PTZActionListBean pTZActionList;

    /**
     * The sample holds nine entries on channel 0, with ActionNum running from 1 to 9.
     */
    public static class PTZActionListBean implements Serializable {
        /**
         * Built by ListJsonDeserializer instead of Gson's default list handling.
         */
        @JsonAdapter(ListJsonDeserializer.class)
        @SerializedName("PTZAction")
        public List<PTZActionBean> pTZAction;
    }

}
