/*
 * Serializable holder for a quality report. It has a video part with codec and quality text, an
 * optional audio part with frequency, channel, codec and sample text, and a result string. video
 * starts as an empty VideoVO, while audio stays null until setAudio is called, so callers must
 * check getAudio for null.
 */
package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * 视频图像质量信息对象
 */
public class ImageQualityVO implements Serializable {

    private static final long serialVersionUID = 3636183615942705103L;

    private VideoVO video = new VideoVO();
    private AudioVO audio;

    private String result;

    public AudioVO getAudio() {
        return audio;
    }

    //音频质量信息对象
    public class AudioVO implements Serializable {
        /**
         * AudioVO is an inner, non-static class, so each instance is created through an outer
         * ImageQualityVO (outer.new AudioVO()), and serializing it also serializes that outer
         * object.
         */
        private static final long serialVersionUID = -3394170496240458100L;
        String freq;
        String channel;
        String codec;
        String sample;

        public String getChannel() {
            return channel;
        }

        public String getCodec() {
            return codec;
        }

        public String getFreq() {
            return freq;
        }

        public String getSample() {
            return sample;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setCodec(String codec) {
            this.codec = codec;
        }

        public void setFreq(String freq) {
            this.freq = freq;
        }

        public void setSample(String sample) {
            this.sample = sample;
        }
    }

    public String getResult() {
        return result;
    }

    public VideoVO getVideo() {
        return video;
    }

    /**
     * Also an inner class. The instance made by the field initializer belongs to this
     * ImageQualityVO, while setVideo can swap in one created from another outer object.
     */
    public class VideoVO implements Serializable {

        private static final long serialVersionUID = 7797278708301758304L;
        String codec;
        String quality;


        public String getCodec() {
            return codec;
        }

        public String getQuality() {
            return quality;
        }

        public void setCodec(String codec) {
            this.codec = codec;
        }

        public void setQuality(String quality) {
            this.quality = quality;
        }

    }


    public void setAudio(AudioVO audio) {
        this.audio = audio;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setVideo(VideoVO video) {
        this.video = video;
    }

}
