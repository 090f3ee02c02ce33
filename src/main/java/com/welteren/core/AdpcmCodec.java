/*
 * Converts between 16-bit little-endian mono PCM and 8-bit G.711 samples, in A-law and µ-law. The
 * four buffer methods loop over whole samples, limit the count to what both buffers can hold, and
 * call the per-sample converters. Each reports the number of bytes written as its return value,
 * and also in outLen[0] when that array is non-empty.
 */
package com.welteren.core;

/**
 * G.711 编解码（A律/μ律），PCM 为16位小端单声道
 */
public class AdpcmCodec {
	/**
	 * Added to the magnitude before µ-law encoding and subtracted after decoding.
	 */
	private static final int BIAS = 0x84;
	/**
	 * Magnitudes are capped here so that adding BIAS still fits in 15 bits.
	 */
	private static final int CLIP = 32635;

	/**
	 * A律解码：inLen 字节 → inLen*2 字节 PCM，outLen[0] 返回输出字节数
	 */
	public static int G711A_AudioDecode(byte[] out, int[] outLen, byte[] in, int inLen) {
		// Example: inLen 160 with a 200-byte out buffer gives n = 100 and returns 200.
		int n = Math.min(inLen, Math.min(in.length, out.length / 2));
		for (int i = 0; i < n; i++) {
			short s = alaw2linear(in[i]);
			// Low byte first, then high byte.
			out[2 * i] = (byte) (s & 0xff);
			out[2 * i + 1] = (byte) ((s >> 8) & 0xff);
		}
		if (outLen != null && outLen.length > 0) outLen[0] = n * 2;
		return n * 2;
	}

	/**
	 * μ律解码：inLen 字节 → inLen*2 字节 PCM，outLen[0] 返回输出字节数
	 */
	public static int G711U_AudioDecode(byte[] out, int[] outLen, byte[] in, int inLen) {
		int n = Math.min(inLen, Math.min(in.length, out.length / 2));
		for (int i = 0; i < n; i++) {
			short s = ulaw2linear(in[i]);
			out[2 * i] = (byte) (s & 0xff);
			out[2 * i + 1] = (byte) ((s >> 8) & 0xff);
		}
		if (outLen != null && outLen.length > 0) outLen[0] = n * 2;
		return n * 2;
	}

	/**
	 * μ律编码：inLen 字节 PCM → inLen/2 字节，outLen[0] 返回输出字节数
	 */
	public static int G711U_AudioEncode(byte[] out, int[] outLen, byte[] in, int inLen) {
		// An odd trailing byte is dropped: inLen 161 encodes 80 samples.
		int n = Math.min(Math.min(inLen, in.length) / 2, out.length);
		for (int i = 0; i < n; i++) {
			// The low byte is masked to 0..255, and the high byte keeps its sign through the
			// shift, giving a signed sample.
			short s = (short) ((in[2 * i] & 0xff) | (in[2 * i + 1] << 8));
			out[i] = linear2ulaw(s);
		}
		if (outLen != null && outLen.length > 0) outLen[0] = n;
		return n;
	}

	/**
	 * A律编码：inLen 字节 PCM → inLen/2 字节，outLen[0] 返回输出字节数
	 */
	public static int G711A_AudioEncode(byte[] out, int[] outLen, byte[] in, int inLen) {
		int n = Math.min(Math.min(inLen, in.length) / 2, out.length);
		for (int i = 0; i < n; i++) {
			short s = (short) ((in[2 * i] & 0xff) | (in[2 * i + 1] << 8));
			out[i] = linear2alaw(s);
		}
		if (outLen != null && outLen.length > 0) outLen[0] = n;
		return n;
	}

	public static byte linear2ulaw(short sample) {
		int pcm = sample;
		// Bit 15 of the sample moves into bit 7 of the code.
		int sign = (pcm >> 8) & 0x80;
		if (sign != 0) pcm = -pcm;
		// -32768 negates to 32768 and is capped to 32635 here.
		if (pcm > CLIP) pcm = CLIP;
		pcm += BIAS;
		int exponent = 7;
		// The exponent is the position of the highest set bit from bit 14 down to bit 7, counted
		// as 7 down to 0.
		for (int mask = 0x4000; (pcm & mask) == 0 && exponent > 0; mask >>= 1) exponent--;
		int mantissa = (pcm >> (exponent + 3)) & 0x0f;
		// The encoded byte is stored bit-inverted; ulaw2linear inverts it back first.
		return (byte) ~(sign | (exponent << 4) | mantissa);
	}

	public static short ulaw2linear(byte ulaw) {
		int u = ~ulaw & 0xff;
		int sign = u & 0x80;
		int exponent = (u >> 4) & 0x07;
		int mantissa = u & 0x0f;
		// Rebuilds the midpoint of the quantisation step by undoing the shift and the bias.
		int sample = (((mantissa << 3) + BIAS) << exponent) - BIAS;
		return (short) (sign != 0 ? -sample : sample);
	}

	public static byte linear2alaw(short sample) {
		int pcm = sample;
		int mask;
		if (pcm >= 0) {
			mask = 0xd5;
		} else {
			mask = 0x55;
			// Ones' complement keeps -32768 in range, since it becomes 32767.
			pcm = -pcm - 1;
		}
		if (pcm > 32767) pcm = 32767;
		int seg = 0;
		// Counts how many of the boundaries 255, 511, 1023 and so on lie below the magnitude.
		// Example: 1000 gives seg 2.
		for (int end = 0xff; pcm > end && seg < 8; end = (end << 1) | 1) seg++;
		int aval;
		if (seg >= 8) {
			aval = 0x7f;
		} else {
			aval = seg << 4;
			// Segments 0 and 1 take bits 4 to 7 and higher segments take bits seg+3 upward. For
			// 1000: (1000 >> 5) & 0xf = 15, so aval = 0x2f before the mask.
			aval |= seg < 2 ? (pcm >> 4) & 0x0f : (pcm >> (seg + 3)) & 0x0f;
		}
		return (byte) (aval ^ mask);
	}

	public static short alaw2linear(byte alaw) {
		// Undoes the 0x55 toggle applied by the encoder's mask, leaving bit 7 as the sign.
		int a = (alaw & 0xff) ^ 0x55;
		int t = (a & 0x0f) << 4;
		int seg = (a & 0x70) >> 4;
		switch (seg) {
			case 0:
				t += 8;
				break;
			case 1:
				t += 0x108;
				break;
			default:
				t += 0x108;
				t <<= seg - 1;
		}
		// Bit 7 set means a non-negative sample, matching the encoder's 0xd5 mask.
		return (short) ((a & 0x80) != 0 ? t : -t);
	}
}
