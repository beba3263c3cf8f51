/*
 * The app's colours and ApplicationSetup (dark-theme flag and the synopsis colours). Light text
 * colours sit on the light background; the accent tells a selected chip or tab from the others.
 */
package theme

import androidx.compose.ui.graphics.Color

val Primary = Color(0xFFFF5C7A)
val Accent = Color(0xFFE0446A)
val AccentColor = Accent
val ChipBackground = Color(0xFFF1F2F5)
val DividerColor = Color(0xFFE6E8EC)
val HintTextColor = Color(0xFF9AA0A6)
val TextPrimary = Color(0xFF1F2126)
val TextSecondary = Color(0xFF6B7078)

object ApplicationSetup {
    /** Set by MainActivity from the system's night mode. */
    @Volatile var darkTheme = false

    fun isDarkTheme(): Boolean = darkTheme
    fun titleColor(): Color = if (darkTheme) Color(0xFFE8EAED) else TextPrimary
    fun synopsisColor(): Color = if (darkTheme) Color(0xFFBDC1C6) else TextSecondary
    fun expandColor(): Color = Primary
    fun placeholderColor(): Color = HintTextColor
}
