/*
 * Encodes bytes as letter pairs under a 16-byte key and decodes them back: a random seed heads the
 * output, and each byte is mixed into a running seed chained from the previous pair, so decoding
 * must walk the pairs in order.
 */
package com.torbemex.client;

import java.util.Arrays;
import java.util.Random;

public class WiPN_StringEncDec {
	public int iPN_StringEnc(byte[] keystr,byte[]src,byte[]dst,int dstmax) {
		
		String srcStr = new String(src);
		byte[]keystr1 = keystr;
		int[]iPN_Key= new int[17];
		int src_len = src.length;
		// Needs two letters per byte, two for the seed and room for a terminating zero.
		if (dstmax < 2 * src_len + 3) {
			return -1;
		}
		
		for (int i = 0; i < 16; i++)
			iPN_Key[i] = (int)(keystr1[i]);

		int iPN_Seed;
		Random rand = new Random();
		
		rand.setSeed(System.currentTimeMillis());
		iPN_Seed = 0x7fffffff & rand.nextInt();
		iPN_Seed = iPN_Seed % 256;
		Arrays.fill(dst, (byte)0);
		// Each value 0–255 becomes two letters, high nibble counted from 'A' and low nibble from
		// 'a'; 0x3C gives "Dm".
		dst[0] = (byte)('A' + ((iPN_Seed & 0xf0) >> 4));
		dst[1] = (byte)('a' + (iPN_Seed & 0x0f));
		
		
		for (int n = 0; n < src_len; n++) {
			int i = n * 2;
			int j = n;

			iPN_Seed ^= iPN_Key[(iPN_Seed % 23 * iPN_Seed + j) % 16];
			iPN_Seed ^= src[n];
			dst[i + 2] = (byte)('A' + ((iPN_Seed & 0xf0) >> 4));
			dst[i + 3] = (byte)('a' + (iPN_Seed & 0x0f));
		}
		String retStr = new String(dst);
		return 0;
	}

	public int iPN_StringDnc(byte[] keystr,byte[]src,byte[]dst,int dstmax) {
		String srcStr = new String(src);
		byte[]keystr1 = keystr;
		int[]iPN_Key= new int[17];
		
		int src_len; // source length
		// Length stops at the first zero byte, so a zero-padded buffer decodes only its filled
		// part.
		for(src_len = 0; src_len < src.length && (int) src[src_len] != 0; src_len++)
			;
		
		int dst_len = src_len / 2;
		if ((dstmax < dst_len) || (src_len % 2 == 1)) {
			return -1;
		}
		
		for (int i = 0; i < 16; i++)
			iPN_Key[i] = (int)(keystr1[i]);

		Arrays.fill(dst, (byte)0);
		
		int iPN_Seed = (src[0] - 'A' << 4) + (src[1] - 'a');
		int n;
		for (n = 0; n < dst_len-1; n++) {
			int i = n * 2; // src offset
			int j = n; // dst index
			int t = (src[i + 2] - 'A' << 4) + (src[i + 3] - 'a');
			// Picks the key byte from the previous pair's value exactly as the encoder did, so XOR
			// with seed and key restores the byte.
			int k = iPN_Key[(iPN_Seed % 23 * iPN_Seed + j) % 16];
			dst[n] = (byte) ((iPN_Seed ^ (k ^ t)) & 0xff);
			if(dst[n] > 127 || dst[n] < ' '){
				return -1;
			}

			iPN_Seed = t;
		}
		
		String retStr = new String(dst);
		return 0;
	}
}
