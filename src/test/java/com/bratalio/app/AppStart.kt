/*
 * The app's start (README): starts the stub server, launches the real MainActivity under
 * Robolectric, then runs each step of -Dsteps (split on |): "back", "scroll", "serverdown" or
 * "serverup" (the stub server fails every call, or answers again), "sso:<nickname>" (signs a user in
 * to the SSO grantor stand-in), a deep link ("bratalio://oauth/callback?code=..."), or a text to
 * click. After each step it prints the visible texts, the last toast, an open dialog's texts and
 * any started intent, and writes target/screen-N.png.
 */
package com.bratalio.app

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import codec.StringDecoder
import com.bratalio.app.login.OAuthCallbackActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ssostub.SsoStubProvider
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val activity = launch()
        val screen = Screen(activity).pump(3000)
        show(screen, 0)
        System.getProperty("steps").orEmpty().split("|").filter { it.isNotBlank() }.forEachIndexed { i, step ->
            when {
                step == "scroll" -> screen.scroll()
                step.startsWith("sso:") -> step.substringAfter(':').let {
                    SsoStubProvider.user = SsoStubProvider.User("sso-token-$it", 9, it, it, "", 1)
                }
                step == "serverdown" || step == "serverup" -> StubServer.failing = step == "serverdown"
                step == "back" -> @Suppress("DEPRECATION") activity.onBackPressed()
                step.contains("://") -> Robolectric.buildActivity(
                    OAuthCallbackActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(step))
                ).setup()
                else -> dialogText(step)?.performClick() ?: screen.click(step)
            }
            shadowOf(activity).nextStartedActivityForResult?.let {
                shadowOf(activity).receiveResult(it.intent, android.app.Activity.RESULT_OK, SsoStubProvider.grantResult())
            }
            show(screen.pump(2500), i + 1)
        }
    }

    private fun show(screen: Screen, n: Int) {
        println("== screen $n: " + screen.texts().joinToString(" | "))
        ShadowToast.getTextOfLatestToast()?.let { println("== toast: $it") }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { d ->
            println("== dialog: " + textViews(d.window!!.decorView).joinToString(" | ") { it.text.toString().replace("\n", " ") })
        }
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { println("== started: ${it.action} ${it.data}") }
        screen.png("target/screen-$n.png")
        println("== wrote target/screen-$n.png")
    }

    private fun textViews(v: View): List<TextView> = when (v) {
        is TextView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { textViews(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun dialogText(text: String): TextView? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.let { d -> textViews(d.window!!.decorView).firstOrNull { it.text.toString() == text } }

    companion object {
        /** Starts the stub server and the SSO stand-in, then the real MainActivity. */
        fun launch(): ComponentActivity {
            StubServer.start(8765)
            Robolectric.setupContentProvider(SsoStubProvider::class.java, StringDecoder.decode("GSIMQFUcJFoTIwYeXAdlRg06Tx1VXSpEDiU="))
            return Robolectric.buildActivity(MainActivity::class.java).setup().get()
        }
    }
}
