package com.velleno.p6slite.model.xmlconfig;

// audio config
public class AUDIO {
    public String AudioInMethod = ""; // 音频输入，0:单工对讲；1:双工对讲模式；2:支持AEC模式
    public String AudioInCodec = ""; // 音频输入编码格式，0:G711a;1:G711u.
    /**
     * Volumes are strings, empty by default, so parse them before checking the 0-255 range.
     */
    public String AudioInVolume = ""; // 主播输入音量，0-255.
    public String AudioOutVolume = ""; // 听筒输出音量，0-255
}
