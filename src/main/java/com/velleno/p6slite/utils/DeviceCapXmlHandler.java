/*
 * Reduces a device capability XML to a single channel. It collects every Channel element, keeps
 * the one whose ChannelID equals chn minus one, and writes it back into the document. When
 * RegexUtil gives null or exactly one Channel element, the input is returned unchanged.
 */
package com.velleno.p6slite.utils;

import android.text.TextUtils;

import java.util.List;

public class DeviceCapXmlHandler {
    public static String handleCapXml(String xmlStr, int chn){
        String channel_xml;
        // chn counts from 1 and ChannelID from 0, so chn 2 selects ChannelID="1". If several
        // elements match, the last one wins.
        int chn_id = chn - 1;
        String regChannel = "(<Channel .*?>|<Channel>)[\\s\\S]*?</Channel>";
        List<String> list_chn_info = RegexUtil.getValues(regChannel, xmlStr);
        if (list_chn_info == null || list_chn_info.size() == 1) return xmlStr;
        channel_xml = "";
        for (String info : list_chn_info) {
            String id_reg = RegexUtil.getRegex("ChannelID=\"", "\"");
            String id = RegexUtil.getValue(id_reg, info);
            if(TextUtils.equals(id, chn_id+"")) {
                channel_xml = info;
            }
        }
        // 获取 ChannelList
        String reg_channel_list = "(?<=<ChannelList>)[\\s\\S]*?(?=</ChannelList>)";
        String channel_list = RegexUtil.getValue(reg_channel_list, xmlStr);
        // 获取 FunctionListAboutChannel
        String reg_function_list = "<FunctionListAboutChannel>[\\s\\S]*?</FunctionListAboutChannel>";
        String function_list = RegexUtil.getValue(reg_function_list, xmlStr);
        // When no channel matched, the whole FunctionListAboutChannel element is replaced by ""
        // and so removed. Otherwise the inner text of ChannelList, without its tags thanks to the
        // lookarounds, is replaced by the chosen element. String.replace swaps every occurrence,
        // and a null lookup leaves xmlStr as it is.
        if (TextUtils.isEmpty(channel_xml)) {
            if (function_list != null) xmlStr = xmlStr.replace(function_list, channel_xml);
            return xmlStr;
        } else {
            if (channel_list != null) xmlStr = xmlStr.replace(channel_list, channel_xml);
            return xmlStr;
        }
    }
}
