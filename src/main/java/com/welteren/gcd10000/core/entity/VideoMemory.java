/*
 * Allocates a frame buffer for RGB 565 video of a given size: a byte array with two bytes per
 * pixel, a ByteBuffer view over that same array, and a matching Bitmap.
 */
package com.welteren.gcd10000.core.entity;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * 功能：视频缓冲类
 * 
 */
public class VideoMemory {

    /** 缓冲Buffer */
    public byte[] out_datas;
    public ByteBuffer bmp565Buffer;

    /** 宽度 */
    public int m_width;
    /** 高度 */
    public int m_height;
    public int bmpSizeInBytes;
    public int[] out_4para = new int[4];
    public Bitmap bmpLast;
    public int positionId = 0;
    public boolean bIsFirstFrame = true; // 是否是第一帧
    public VideoMemory(int width, int height) {
        try {
            this.m_width = width;
            this.m_height = height;
            // Two bytes per pixel; 640x480 gives 614400 bytes.
            this.bmpSizeInBytes = width * height * 2;
            out_datas = new byte[this.bmpSizeInBytes];
            // wrap shares out_datas, so a write through either one shows in the other.
            bmp565Buffer = ByteBuffer.wrap(out_datas);
            bmpLast = Bitmap.createBitmap(m_width, m_height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            Log.e("VideoMemory", e.toString(), e);
        }

    }
}
