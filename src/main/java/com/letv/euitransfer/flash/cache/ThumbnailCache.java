package com.letv.euitransfer.flash.cache;

import android.graphics.drawable.Drawable;
import android.util.LruCache;

/**
 * In-memory thumbnails keyed by full path plus size; keeps at most maxSize entries, dropping the
 * least recently used.
 */
public class ThumbnailCache extends LruCache<String, Drawable> {

    public ThumbnailCache(int maxSize) {
        super(maxSize);
    }
}
