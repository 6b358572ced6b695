/*
 * Keeps decoded bitmaps in a process-wide LRU map, using string keys that the load task builds
 * from a BitmapOption with buildKey. Each entry holds its bitmap through a soft reference, plus a
 * byte size fixed when the entry is made. The garbage collector may clear an entry's bitmap while
 * the LRU still counts its size, so get() finds cleared or recycled bitmaps and drops their
 * entries.
 */
package library.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import java.lang.ref.SoftReference;

import library.http.HttpTask;
import library.utils.MD5Util;

/**
 * 位图缓存
 */
class BitmapCache {

    // 内存策略缓存
    private static LruCache<String, CacheEntry> cache = new LruCache<String, CacheEntry>((int) Runtime.getRuntime().maxMemory() / 2) {
        @Override
        protected int sizeOf(String key, CacheEntry value) {
            // Capacity is half the maximum heap in bytes, so entries must be measured in bytes as
            // well.
            return entrySize(key, value);
        }

        protected int entrySize(String key, CacheEntry value) {
            return value.getSize();
        }
    };

    // 缓存单元
    private static class CacheEntry {

        // 位图的软引用
        final SoftReference<Bitmap> bitmapRef;

        // 当前实例的内存大小
        final int size;

        CacheEntry(Bitmap bitmap) {
            bitmapRef = new SoftReference<>(bitmap);
            // Size is computed once as row bytes times height, e.g. 400 row bytes and 100 rows
            // give 40000; a null bitmap counts as 0.
            size = bitmap == null ? 0 : bitmap.getRowBytes() * bitmap.getHeight();
        }

        public Bitmap getBitmap() {
            return bitmapRef != null ? bitmapRef.get() : null;
        }

        public int getSize() {
            return size;
        }
    }

    // 将目录与文件名用MD5生成图片的key
    public static String generateKey(String directory, String filename) {
        String key = directory + filename;
        String md5Key = MD5Util.getMD5FromString(key);
        // An empty MD5 result falls back to the raw concatenation, e.g. "/a/" plus "b.png" gives
        // "/a/b.png".
        return !TextUtils.isEmpty(md5Key) ? md5Key : key;
    }

    // 通过配置生成缓存的唯一key
    public static String buildKey(BitmapOption option) {
        HttpTask task = option.getHttpTask();
        String url = task != null && task.getUrl() != null ? task.getUrl() : String.valueOf(option.getSrc());
        String key = option.getFrom() + url;
        key += option.getWidth() > 0 ? "width" + option.getWidth() : "";
        key += option.getHeight() > 0 ? "height" + option.getHeight() : "";
        key += option.getCorner() != 0 ? "round" + option.getCorner() : "";
        key += option.getFlag() != null ? "flag" + option.getFlag() : "";
        key += option.isGrayScale() ? "grayScale" : "";
        String md5Key = MD5Util.getMD5FromString(key);
        return !TextUtils.isEmpty(md5Key) ? md5Key : key;
    }

    // 存放
    public static void put(String key, Bitmap bitmap) {
        // The get() check makes put keep an existing live entry instead of replacing it, and it
        // purges a stale entry first.
        if (!TextUtils.isEmpty(key) && get(key) == null && bitmap != null && !bitmap.isRecycled()) {
            CacheEntry entry = new CacheEntry(bitmap);
            cache.put(key, entry);
        }
    }

    // 读取
    public static Bitmap get(String key) {
        CacheEntry entry = cache.get(key);
        if (entry == null) {
            return null;
        } else {
            Bitmap bitmap = entry.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            } else {
                // Removing a cleared or recycled entry frees its counted size for new bitmaps.
                cache.remove(key);
                return null;
            }
        }
    }
}
