/*
 * Stand-in for androidx.compose.ui.platform.LocalContext (Android-only in Compose): the activity,
 * provided by the setContent stand-in.
 */
package androidx.compose.ui.platform

import android.content.Context
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> { error("LocalContext not provided") }
