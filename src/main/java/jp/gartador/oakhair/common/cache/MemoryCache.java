/*
 * Keeps decoded bitmaps in one app-wide LRU cache, reached through static methods.
 */
package jp.gartador.oakhair.common.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

//*********************************
//画像のメモリキャッシュ
//MemoryCache
//*********************************
public class MemoryCache
{
	// 最大サイズ(KB)
	private static final int MAX_KB = 8 * 1024;

	private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(MAX_KB)
	{
		@Override
		protected int sizeOf(String key, Bitmap bmp)
		{
			// A 100x100 ARGB_8888 bitmap is 40000 bytes and counts as 39 of the 8192 units. A
			// bitmap under 1 KB counts as 0.
			return bmp.getByteCount() / 1024;
		}
	};

	public static Bitmap get(String key)
	{
		return cache.get(key);
	}

	public static void put(String key, Bitmap bmp)
	{
		cache.put(key, bmp);
	}

	// 全削除
	public static void clear()
	{
		cache.evictAll();
	}
}
