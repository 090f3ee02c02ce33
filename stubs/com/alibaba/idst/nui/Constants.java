// Stand-in for the Aliyun NUI speech SDK (not served): the engine's enums.
package com.alibaba.idst.nui;

public final class Constants {
    private Constants() {
    }

    public enum LogLevel {
        LOG_LEVEL_VERBOSE, LOG_LEVEL_DEBUG, LOG_LEVEL_INFO, LOG_LEVEL_WARNING, LOG_LEVEL_ERROR
    }

    public enum VadMode {
        TYPE_P2T, TYPE_VAD
    }

    public enum AudioState {
        STATE_OPEN, STATE_PAUSE, STATE_CLOSE
    }

    /**
     * Fewer events than the real SDK's NuiEvent enum, which defines many more values.
     */
    public enum NuiEvent {
        EVENT_VAD_START, EVENT_VAD_END, EVENT_ASR_PARTIAL_RESULT, EVENT_SENTENCE_START,
        EVENT_SENTENCE_END, EVENT_TRANSCRIBER_COMPLETE, EVENT_ASR_ERROR, EVENT_MIC_ERROR
    }

    public enum NuiVprEvent {
        EVENT_VPR_REGISTER, EVENT_VPR_ERROR
    }
}
