package com.welteren.gcd10000.core.global;

import java.util.Arrays;

/**
 * 核心库常量与全局参数
 */
public class ConstantsCore {
	/**
	 * 解码位置数（各播放管理器共用 0-15）
	 */
	public static final int MAX_DECODER = 16;
	/**
	 * 每个解码位置的H264解码器句柄，-1 表示未创建
	 */
	public static int[] m_nInitH264DecoderMore = new int[MAX_DECODER];
	/**
	 * 每个解码位置的H265解码器句柄，-1 表示未创建
	 */
	public static int[] m_nInitH265DecoderMore = new int[MAX_DECODER];

	static {
		Arrays.fill(m_nInitH264DecoderMore, -1);
		Arrays.fill(m_nInitH265DecoderMore, -1);
	}

	/**
	 * 本地录像文件头（19字节），其后为 28 字节帧头 + 帧数据
	 */
	public static final byte[] LOCAL_FILE_HEAD = "P2P_LOCAL_RECORD_1\0".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
	/**
	 * 一帧视频数据的最大长度
	 */
	public static int lMaxVideoBuff = 2 * 1024 * 1024;
	/**
	 * 音视频缓存的内存上限
	 */
	public static int lMaxMemory = 1024 * 1024;
	/**
	 * 设备抓拍图片目录（相对应用外部文件目录）
	 */
	public static final String SCREENSHOT_DIR = "/P6SLite/snapshot";
}
