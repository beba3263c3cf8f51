/*
 * Robolectric tests of the update check run against StubServer: the dialog shown at launch for a
 * newer or a required version, its download button, and the toasts of the manual check.
 * installedVersion sets the version the app reports, and it must run before launch. dialogTexts
 * reads the showing dialog's text views in layout order.
 */
package com.bratalio.app

import android.content.Intent
import android.widget.TextView
import android.view.View
import android.view.ViewGroup
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * StubServer is a process-wide object, so a failing flag left set would make the requests of
     * later tests get HTTP 500.
     */
    @After fun serverUp() { StubServer.failing = false }

    private fun installedVersion(name: String) {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = name
    }

    private fun dialogTexts(): List<TextView> {
        fun walk(v: View): List<TextView> = when (v) {
            is TextView -> listOf(v)
            is ViewGroup -> (0 until v.childCount).flatMap { walk(v.getChildAt(it)) }
            else -> emptyList()
        }
        // Gives an empty list when no dialog was shown or the latest one has been dismissed; the
        // tests rely on that to check for no dialog.
        return ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { walk(it.window!!.decorView) }.orEmpty()
    }

    @Test
    fun startShowsTheNewVersionAndDownloadOpensTheBrowser() {
        Screen(AppStart.launch()).pump(1500)
        val texts = dialogTexts()
        assertEquals(listOf("发现新版本", "V 1.2.0", "×", "·  新增观看历史续播\n·  修复若干问题", "立即更新"), texts.map { it.text.toString() })
        // The last text view in layout order is the update button.
        texts.last().performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("http://127.0.0.1:8765/download/app-1.2.0.apk", intent.dataString)
        assertTrue(dialogTexts().isEmpty())
    }

    @Test
    fun versionBelowTheMinimumGetsAForcedDialog() {
        installedVersion("0.9.0")
        Screen(AppStart.launch()).pump(1500)
        // 0.9.0 is below the minimum version, so the dialog is expected to have no close mark and
        // to be impossible to cancel.
        assertFalse(dialogTexts().any { it.text == "×" })
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable)
    }

    @Test
    fun currentVersionShowsNoDialogAndOnlyTheManualCheckSaysSo() {
        installedVersion("1.2.0")
        val screen = Screen(AppStart.launch()).pump(1500)
        assertTrue(dialogTexts().isEmpty())
        // The installed 1.2.0 matches the latest version that the first test's dialog names.
        // StubServer compares versions part by part, so 1.2.0 against 1.2.0 reports no update. The
        // check at launch then stays silent, and only the manual check below shows a toast.
        assertNull(ShadowToast.getTextOfLatestToast())
        screen.click("检查更新").pump(500)
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast())
        StubServer.failing = true
        screen.click("检查更新").pump(500)
        assertEquals("检查更新失败，请稍后重试", ShadowToast.getTextOfLatestToast())
    }
}
