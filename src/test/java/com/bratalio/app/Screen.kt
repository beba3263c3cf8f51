/*
 * Drives the headless Compose scene of a running activity under Robolectric: lets the main looper
 * and the frame clock run, lists the visible texts, clicks a text, writes the screen to a PNG.
 */
package com.bratalio.app

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.jetbrains.skia.EncodedImageFormat
import org.robolectric.Shadows.shadowOf
import java.io.File

class Screen(private val activity: ComponentActivity) {
    private var time = 0L

    fun pump(millis: Long = 1500): Screen {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            time += 16_000_000L
            activity.scene?.render(time)
            Thread.sleep(15)
        }
        return this
    }

    private fun nodes(): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        activity.scene?.semanticsOwners?.forEach { walk(it.unmergedRootSemanticsNode) }
        return out
    }

    fun texts(): List<String> = nodes().flatMap { n ->
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
    }

    fun click(text: String): Screen {
        val node = nodes().firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
            ?: error("no text '$text' on screen: ${texts()}")
        val at: Offset = node.boundsInRoot.center
        activity.scene!!.sendPointerEvent(PointerEventType.Press, at)
        activity.scene!!.sendPointerEvent(PointerEventType.Release, at)
        return pump()
    }

    /** Scrolls the list under the middle of the screen down by [lines] mouse-wheel steps. */
    fun scroll(lines: Float = 20f): Screen {
        val metrics = activity.resources.displayMetrics
        val at = Offset(metrics.widthPixels / 2f, metrics.heightPixels * 0.75f)
        activity.scene!!.sendPointerEvent(PointerEventType.Scroll, at, scrollDelta = Offset(0f, lines))
        return pump()
    }

    fun png(path: String) {
        val image = activity.scene!!.render(time)
        File(path).writeBytes(image.encodeToData(EncodedImageFormat.PNG)!!.bytes)
    }
}
