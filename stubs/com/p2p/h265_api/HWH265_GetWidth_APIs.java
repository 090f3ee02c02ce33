// Stand-in for the vendor's native SPS helper (proprietary JNI jar, not served): finds the SPS NAL
// unit in an Annex-B frame and parses the picture size from an H.264 or H.265 SPS.
package com.p2p.h265_api;

public class HWH265_GetWidth_APIs {
    public static final int CODEC_H264 = 78;
    public static final int CODEC_H265 = 80;

    /**
     * Finds the SPS of a frame. info[0] = SPS length (NAL header included), info[1] = its offset in
     * data, info[2] = length of the start code before it. Returns 0, or -1 when there is no SPS.
     */
    public static int getSpsInfoFromFrame(byte[] data, int len, int[] info, int codec) {
        if (data == null || info == null || info.length < 3) return -1;
        len = Math.min(len, data.length);
        int i = 0;
        while (i + 3 < len) {
            int sc = startCode(data, i, len);
            if (sc == 0) {
                i++;
                continue;
            }
            int nal = i + sc;
            if (nal >= len) break;
            int type = codec == CODEC_H265 ? (data[nal] >> 1) & 0x3f : data[nal] & 0x1f;
            int next = nextStartCode(data, nal, len);
            if (type == (codec == CODEC_H265 ? 33 : 7)) {
                info[0] = next - nal;
                info[1] = nal;
                info[2] = sc;
                return 0;
            }
            i = next;
        }
        return -1;
    }

    public static int h264ParseSequenceParameterSet(byte[] data, Integer offset, int[] size, Integer len) {
        try {
            BitReader r = new BitReader(unescape(data, offset + 1, len - 1));
            int profile = r.u(8);
            r.u(16); // constraint flags, level
            r.ue(); // sps id
            int chroma = 1;
            if (profile == 100 || profile == 110 || profile == 122 || profile == 244 || profile == 44 || profile == 83
                    || profile == 86 || profile == 118 || profile == 128 || profile == 138 || profile == 139 || profile == 134) {
                chroma = r.ue();
                if (chroma == 3) r.u(1);
                r.ue();
                r.ue();
                r.u(1);
                if (r.u(1) == 1) {
                    for (int i = 0; i < (chroma != 3 ? 8 : 12); i++) {
                        if (r.u(1) == 1) skipScalingList(r, i < 6 ? 16 : 64);
                    }
                }
            }
            r.ue(); // log2_max_frame_num
            int pocType = r.ue();
            if (pocType == 0) {
                r.ue();
            } else if (pocType == 1) {
                r.u(1);
                r.se();
                r.se();
                int n = r.ue();
                for (int i = 0; i < n; i++) r.se();
            }
            r.ue(); // max_num_ref_frames
            r.u(1);
            int wMbs = r.ue() + 1;
            int hMaps = r.ue() + 1;
            int frameMbsOnly = r.u(1);
            if (frameMbsOnly == 0) r.u(1);
            r.u(1);
            int w = wMbs * 16;
            int h = (2 - frameMbsOnly) * hMaps * 16;
            if (r.u(1) == 1) {
                int l = r.ue(), rr = r.ue(), t = r.ue(), b = r.ue();
                int cx = chroma == 0 ? 1 : (chroma == 3 ? 1 : 2);
                int cy = (chroma == 1 ? 2 : 1) * (2 - frameMbsOnly);
                w -= (l + rr) * cx;
                h -= (t + b) * cy;
            }
            size[0] = w;
            size[1] = h;
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static int h265ParseSequenceParameterSet(byte[] data, Integer offset, int[] size, Integer len) {
        try {
            BitReader r = new BitReader(unescape(data, offset + 2, len - 2));
            r.u(4); // vps id
            int maxSubLayersMinus1 = r.u(3);
            r.u(1);
            // profile_tier_level: general part 88 bits + general_level_idc
            r.skip(88);
            r.u(8);
            int[] profilePresent = new int[8];
            int[] levelPresent = new int[8];
            for (int i = 0; i < maxSubLayersMinus1; i++) {
                profilePresent[i] = r.u(1);
                levelPresent[i] = r.u(1);
            }
            if (maxSubLayersMinus1 > 0) {
                for (int i = maxSubLayersMinus1; i < 8; i++) r.u(2);
            }
            for (int i = 0; i < maxSubLayersMinus1; i++) {
                if (profilePresent[i] == 1) r.skip(88);
                if (levelPresent[i] == 1) r.u(8);
            }
            r.ue(); // sps id
            int chroma = r.ue();
            if (chroma == 3) r.u(1);
            int w = r.ue();
            int h = r.ue();
            if (r.u(1) == 1) {
                int l = r.ue(), rr = r.ue(), t = r.ue(), b = r.ue();
                int cx = (chroma == 1 || chroma == 2) ? 2 : 1;
                int cy = chroma == 1 ? 2 : 1;
                w -= (l + rr) * cx;
                h -= (t + b) * cy;
            }
            size[0] = w;
            size[1] = h;
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static void skipScalingList(BitReader r, int n) {
        int last = 8, next = 8;
        for (int j = 0; j < n; j++) {
            if (next != 0) next = (last + r.se() + 256) % 256;
            last = next == 0 ? last : next;
        }
    }

    static int startCode(byte[] d, int i, int len) {
        if (i + 2 < len && d[i] == 0 && d[i + 1] == 0) {
            if (d[i + 2] == 1) return 3;
            if (i + 3 < len && d[i + 2] == 0 && d[i + 3] == 1) return 4;
        }
        return 0;
    }

    static int nextStartCode(byte[] d, int from, int len) {
        for (int i = from; i + 2 < len; i++) {
            if (startCode(d, i, len) > 0) return i;
        }
        return len;
    }

    /** Drops the emulation-prevention bytes (00 00 03) of a NAL payload. */
    static byte[] unescape(byte[] d, int off, int len) {
        byte[] out = new byte[Math.max(0, len)];
        int n = 0, zeros = 0;
        for (int i = off; i < off + len && i < d.length; i++) {
            int b = d[i] & 0xff;
            if (zeros >= 2 && b == 3) {
                zeros = 0;
                continue;
            }
            out[n++] = (byte) b;
            zeros = b == 0 ? zeros + 1 : 0;
        }
        if (n == out.length) return out;
        byte[] r = new byte[n];
        System.arraycopy(out, 0, r, 0, n);
        return r;
    }

    static final class BitReader {
        private final byte[] b;
        private int pos;

        BitReader(byte[] b) {
            this.b = b;
        }

        int u(int n) {
            int v = 0;
            for (int i = 0; i < n; i++) {
                if (pos >= b.length * 8) throw new IllegalStateException("SPS too short");
                v = (v << 1) | ((b[pos >> 3] >> (7 - (pos & 7))) & 1);
                pos++;
            }
            return v;
        }

        void skip(int n) {
            pos += n;
        }

        int ue() {
            int zeros = 0;
            while (u(1) == 0) zeros++;
            return zeros == 0 ? 0 : ((1 << zeros) - 1 + u(zeros));
        }

        int se() {
            int k = ue();
            return (k & 1) == 1 ? (k + 1) / 2 : -(k / 2);
        }
    }
}
