// Stand-in for the vendor's native H.265 decoder (proprietary JNI jar, not served). It cannot
// decode real HEVC slices; it decodes the uncompressed I420 picture that the stand-in camera
// sends in an HEVC NAL unit of the "unspecified" type 62 (2-byte width, 2-byte height, then the
// Y, U and V planes), and fails on any other access unit, as a decoder fails on data it cannot read.
package com.p2p.h265_api;

import java.util.concurrent.ConcurrentHashMap;

public class HWH265_APIs {
    /** NAL unit type the stand-in camera uses for a raw I420 picture. */
    public static final int NAL_RAW_PICTURE = 62;

    private static final ConcurrentHashMap<Integer, int[]> decoders = new ConcurrentHashMap<>();

    /** Returns the channel as the decoder handle, or -1 for a bad size. */
    public static int createWithChannel(int channel, int width, int height) {
        if (width <= 0 || height <= 0) return -1;
        decoders.put(channel, new int[]{width, height});
        return channel;
    }

    public static int delete(int channel) {
        return decoders.remove(channel) != null ? 0 : -1;
    }

    /**
     * Decodes one access unit into out (I420). size[0]/size[1] get the picture size. Returns the
     * number of bytes written, or a value <= 0 when nothing could be decoded.
     */
    public static int decodeAU(int channel, byte[] data, int len, byte[] out, int outSize, int[] size) {
        if (!decoders.containsKey(channel) || data == null) return -1;
        len = Math.min(len, data.length);
        int i = 0;
        while (i + 3 < len) {
            int sc = HWH265_GetWidth_APIs.startCode(data, i, len);
            if (sc == 0) {
                i++;
                continue;
            }
            int nal = i + sc;
            int next = HWH265_GetWidth_APIs.nextStartCode(data, nal, len);
            if (nal + 2 <= len && ((data[nal] >> 1) & 0x3f) == NAL_RAW_PICTURE) {
                byte[] p = HWH265_GetWidth_APIs.unescape(data, nal + 2, next - nal - 2);
                if (p.length < 4) return -1;
                int w = ((p[0] & 0xff) << 8) | (p[1] & 0xff);
                int h = ((p[2] & 0xff) << 8) | (p[3] & 0xff);
                int need = w * h * 3 / 2;
                if (w <= 0 || h <= 0 || p.length - 4 < need) return -1;
                if (size != null && size.length > 1) {
                    size[0] = w;
                    size[1] = h;
                }
                if (out == null || outSize < need || out.length < need) return -1;
                System.arraycopy(p, 4, out, 0, need);
                return need;
            }
            i = next;
        }
        return -1;
    }
}
