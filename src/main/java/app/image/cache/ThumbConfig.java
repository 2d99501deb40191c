/*
 * Holds the numbers a loader reads when it builds its caches: the memory size in bytes, 5 MB
 * unless setCachePercent changes it, and a disk folder fixed at construction under the app's cache
 * directory.
 */
package app.image.cache;

import android.content.Context;

import java.io.File;

/**
 * Cache settings for a thumbnail loader: the share of the heap its memory cache may take, and
 * whether thumbnails are also kept as files under the cache folder named uniqueName.
 */
public class ThumbConfig {
    public int memCacheSize = 5 * 1024 * 1024;
    public boolean useDiskCache = true;
    public final File diskCacheDir;

    public ThumbConfig(Context context, String uniqueName) {
        diskCacheDir = new File(context.getCacheDir(), uniqueName);
    }

    /**
     * A fraction of the heap, between 0.01 and 0.8, e.g. 0.25 of 256 MB gives 64 MB.
     */
    public void setCachePercent(float percent) {
        if (percent < 0.01f || percent > 0.8f) {
            throw new IllegalArgumentException("setCachePercent - percent must be between 0.01 and 0.8 (inclusive)");
        }
        // Rounds to whole bytes; maxMemory is the heap limit, not the heap that is free.
        memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
    }
}
