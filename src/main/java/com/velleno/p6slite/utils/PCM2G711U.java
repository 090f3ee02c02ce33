/*
 * Converts 16-bit little-endian PCM audio to 8-bit G.711 μ-law, so the output has half as many
 * bytes as the input.
 */
package com.velleno.p6slite.utils;

/**
 * PCM 转 G.711 μ-law（设备自定义报警音使用）
 */
public class PCM2G711U {

    public static class G711UCodec {
        private static final int BIAS = 0x84;
        private static final int CLIP = 32635;

        /**
         * 16 位小端 PCM → G.711 μ-law，每两个字节的采样得到一个字节
         */
        public byte[] fromPCM(byte[] pcm) {
            if (pcm == null) return new byte[0];
            // Null input yields an empty array, and an odd trailing byte is ignored.
            int samples = pcm.length / 2;
            byte[] out = new byte[samples];
            for (int i = 0; i < samples; i++) {
                // The low byte is masked to unsigned while the high byte keeps its sign, so the
                // bytes 0x34, 0x12 give the sample 0x1234.
                short sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
                out[i] = linearToULaw(sample);
            }
            return out;
        }

        private static byte linearToULaw(int pcmVal) {
            // For negative input the arithmetic shift leaves bit 7 set, and that bit becomes the
            // sign bit of the code.
            int sign = (pcmVal >> 8) & 0x80;
            if (sign != 0) {
                pcmVal = -pcmVal;
            }
            if (pcmVal > CLIP) {
                pcmVal = CLIP;
            }
            pcmVal += BIAS;
            int exponent = 7;
            // The exponent is found by scanning down from bit 14. For example, silence 0 plus BIAS
            // is 132, which gives exponent 0, mantissa 0 and the inverted code 0xFF.
            for (int expMask = 0x4000; (pcmVal & expMask) == 0 && exponent > 0; expMask >>= 1) {
                exponent--;
            }
            int mantissa = (pcmVal >> (exponent + 3)) & 0x0f;
            return (byte) ~(sign | (exponent << 4) | mantissa);
        }
    }
}
