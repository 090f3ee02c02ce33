/*
 * A lazily created, process-wide singleton wraps an LruCache keyed by string whose size is counted
 * in bytes. init sizes it from the app's memory class. put creates it with the default size if
 * init was never called, while get returns null until the cache exists. All three methods lock on
 * the instance.
 */
package com.velleno.p6slite.mall.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 人脸图片内存缓存（按特征值存取），容量为应用可用内存的 1/8。
 */
public class BitmapLruCacheMemoryReuse {

    private static volatile BitmapLruCacheMemoryReuse instance;
    private LruCache<String, Bitmap> lruCache;

    public static BitmapLruCacheMemoryReuse getInstance() {
        if (instance == null) {
            synchronized (BitmapLruCacheMemoryReuse.class) {
                if (instance == null) {
                    instance = new BitmapLruCacheMemoryReuse();
                }
            }
        }
        return instance;
    }

    /**
     * 建立缓存；已建立时保留已缓存的图片
     */
    public synchronized void init(Context context) {
        if (lruCache != null) {
            return;
        }
        // This fallback is used when there is no context, as with init(null) from put, or when the
        // service reports no size.
        int memoryClass = 64;
        ActivityManager am = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getMemoryClass() > 0) {
            memoryClass = am.getMemoryClass();
        }
        // The limit is one eighth of the memory class in bytes: 64 gives 8,388,608 bytes, and a
        // single bitmap larger than that is evicted as soon as it is put.
        int maxSize = memoryClass * 1024 * 1024 / 8;
        lruCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public synchronized void putBitmapToLruCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        if (lruCache == null) {
            init(null);
        }
        lruCache.put(key, bitmap);
    }

    public synchronized Bitmap getBitmapFromLruCache(String key) {
        if (key == null || lruCache == null) {
            return null;
        }
        return lruCache.get(key);
    }
}
