/*
 * An LRU cache of bitmaps keyed by strings that counts each entry by its byte count, so maxSize is
 * a budget in bytes.
 */
package app.site;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapCache extends LruCache {
    @Override
    public final int sizeOf(Object key, Object value) {
        String keyString = (String) key;
        Bitmap bitmap = (Bitmap) value;
        L1.h_2.e(keyString, "key");
        L1.h_2.e(bitmap, "value");
        return bitmap.getByteCount();
    }

    public BitmapCache(int maxSize) {
        super(maxSize);
    }
}
