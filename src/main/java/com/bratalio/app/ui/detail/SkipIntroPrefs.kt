/*
 * Keeps skip-intro settings, an on/off flag and a count of seconds, in the private skip_intro
 * SharedPreferences file; reads fall back to off and 85 seconds when nothing is saved.
 */
package com.bratalio.app.ui.detail

import android.content.Context

object SkipIntroPrefs {
    private const val PREFS_NAME = "skip_intro"

    fun isEnabled(ctx: Context): Boolean =
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("enabled", false)

    fun getSeconds(ctx: Context): Int =
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt("seconds", 85)

    /**
     * apply() writes to disk in the background, but the in-memory value updates at once, so later
     * reads see it.
     */
    fun setEnabled(ctx: Context, enabled: Boolean) {
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("enabled", enabled).apply()
    }

    fun setSeconds(ctx: Context, seconds: Int) {
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt("seconds", seconds).apply()
    }
}
