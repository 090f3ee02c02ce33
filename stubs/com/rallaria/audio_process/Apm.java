// Stand-in for the vendor's audio processing module (echo cancellation, noise suppression; native,
// not served). It keeps the switches it is given but processes nothing: frames pass unchanged.
package com.rallaria.audio_process;

public class Apm {
    public enum AECM_RoutingMode { QuietEarpieceOrHeadset, Earpiece, LoudEarpiece, Speakerphone, LoudSpeakerphone }

    public enum NS_Level { Low, Moderate, High, VeryHigh }

    private boolean highPass, driftCompensation, aecm, ns, vad;
    private AECM_RoutingMode routingMode = AECM_RoutingMode.Speakerphone;
    private NS_Level nsLevel = NS_Level.Moderate;
    private int streamDelayMs;
    private boolean closed;

    public Apm(boolean aecExtendFilter, boolean refinedAdaptiveFilter, boolean delayAgnostic, boolean nextGenerationAec,
               boolean experimentalNs, boolean beamforming, boolean intelligibility) {
    }

    public int HighPassFilter(boolean enable) {
        highPass = enable;
        return 0;
    }

    public int AECClockDriftCompensation(boolean enable) {
        driftCompensation = enable;
        return 0;
    }

    public int AECMSetSuppressionLevel(AECM_RoutingMode mode) {
        routingMode = mode;
        return 0;
    }

    public int AECM(boolean enable) {
        aecm = enable;
        return 0;
    }

    public int NSSetLevel(NS_Level level) {
        nsLevel = level;
        return 0;
    }

    public int NS(boolean enable) {
        ns = enable;
        return 0;
    }

    public int VAD(boolean enable) {
        vad = enable;
        return 0;
    }

    public int SetStreamDelay(int delayMs) {
        streamDelayMs = delayMs;
        return 0;
    }

    public int ProcessCaptureStream(short[] frame, int offset) {
        return closed ? -1 : 0;
    }

    public int ProcessRenderStream(short[] frame, int offset) {
        return closed ? -1 : 0;
    }

    public void close() {
        closed = true;
    }
}
