/*
 * Stand-in for androidx.activity.compose setContent and BackHandler: setContent runs the real
 * composition in a headless skiko scene (ImageComposeScene) on the main looper, with LocalContext
 * and the ViewModelStoreOwner provided; BackHandler registers with the activity's back callbacks.
 */
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Density
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import kotlinx.coroutines.Dispatchers

fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    val metrics = resources.displayMetrics
    scene?.close()
    scene = ImageComposeScene(
        metrics.widthPixels, metrics.heightPixels, Density(metrics.density), Dispatchers.Main
    ) {
        CompositionLocalProvider(
            LocalContext provides this,
            LocalViewModelStoreOwner provides this,
            LocalLifecycleOwner provides this,
            content = content
        )
    }
}

@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    val activity = LocalContext.current as ComponentActivity
    val callback = remember { ComponentActivity.BackCallback(enabled, onBack) }
    SideEffect {
        callback.enabled = enabled
        callback.onBack = onBack
    }
    DisposableEffect(activity) {
        activity.backCallbacks.add(callback)
        onDispose { activity.backCallbacks.remove(callback) }
    }
}
