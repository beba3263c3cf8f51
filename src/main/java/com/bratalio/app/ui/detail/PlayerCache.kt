/*
 * Lazily creates one Media3 SimpleCache in a video_cache folder under the app cache directory,
 * capped at 512 MiB (536,870,912 bytes) with least-recently-used eviction, and returns that
 * instance to each caller.
 */
package com.bratalio.app.ui.detail

import android.content.Context
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import java.io.File

/**
 * The one shared cache.
 * Always use this same object.
 */
object PlayerCache {
    @Volatile private var cache: SimpleCache? = null

    fun getCache(context: Context): SimpleCache {
        // The unlocked volatile read skips locking once the cache is set, and the recheck inside
        // the lock keeps racing threads from building a second cache.
        return cache ?: synchronized(this) {
            cache ?: SimpleCache(
                File(context.cacheDir, "video_cache"),
                LeastRecentlyUsedCacheEvictor(512 * 1024 * 1024L),
                StandaloneDatabaseProvider(context)
            ).also { cache = it }
        }
    }
}
