/*
 * Stand-ins for media3's SimpleCache and LeastRecentlyUsedCacheEvictor: a real file cache in one
 * folder; after each write the evictor deletes the least recently used files until the total fits.
 */
package androidx.media3.datasource.cache

import androidx.media3.database.StandaloneDatabaseProvider
import java.io.File

class LeastRecentlyUsedCacheEvictor(val maxBytes: Long) {
    fun evict(dir: File) {
        val files = dir.listFiles().orEmpty().sortedBy { it.lastModified() }
        var total = files.sumOf { it.length() }
        for (file in files) {
            if (total <= maxBytes) break
            total -= file.length()
            file.delete()
        }
    }
}

class SimpleCache(
    private val dir: File,
    private val evictor: LeastRecentlyUsedCacheEvictor,
    @Suppress("unused") private val databaseProvider: StandaloneDatabaseProvider,
) {
    init { dir.mkdirs() }

    private fun fileOf(key: String) = File(dir, Integer.toHexString(key.hashCode()))

    fun write(key: String, data: ByteArray) {
        fileOf(key).writeBytes(data)
        evictor.evict(dir)
    }

    fun read(key: String): ByteArray? =
        fileOf(key).takeIf { it.exists() }?.also { it.setLastModified(System.currentTimeMillis()) }?.readBytes()

    val cacheSpace: Long get() = dir.listFiles().orEmpty().sumOf { it.length() }
}
