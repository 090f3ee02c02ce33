/*
 * Holds Bitmaps in one static map keyed by string and shares it through an eagerly created
 * singleton. initCache and addToCache both put a value and replace any earlier one for the key,
 * and deinitCache empties the map.
 */
package com.velleno.p6slite.utils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class FamilyImageManager {

	private static Map<String, Bitmap> m_cache = new HashMap<String, Bitmap>();
	private static FamilyImageManager manager = new FamilyImageManager();

	public static final String DEFAULT_KEY = "DEFAULT_KEY";
	
	public static FamilyImageManager getInstance() {
		return manager;
	}

	public void initCache(String key, Bitmap value) {
		m_cache.put(key, value);
	}
	
	public void deinitCache() {
		m_cache.clear();
	}
	
	public void addToCache(String key, Bitmap value) {
		m_cache.put(key, value);
	}

	public Bitmap getFromCache(String key) {
		return m_cache.get(key);
	}

}
