/*
 * Stand-in player (no decoder, device or renderer is rebuilt): it records the URL it is given, the
 * position it is sought to and its play state, and keeps the URL's first bytes in the cache.
 */
package androidx.media3.exoplayer

import androidx.media3.datasource.cache.SimpleCache

class ExoPlayer(private val cache: SimpleCache) {
    var mediaUrl: String? = null
        private set
    var currentPosition: Long = 0
        private set
    var isPlaying: Boolean = false
        private set

    fun setMediaUrl(url: String) {
        mediaUrl = url
        currentPosition = 0
        if (cache.read(url) == null) runCatching {
            java.net.URL(url).openStream().use { cache.write(url, it.readNBytes(64 * 1024)) }
        }
    }

    fun seekTo(positionMs: Long) { currentPosition = positionMs }
    fun play() { isPlaying = true }
    fun pause() { isPlaying = false }
    fun release() { isPlaying = false; mediaUrl = null }
}
