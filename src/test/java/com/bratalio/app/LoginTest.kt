/*
 * Robolectric tests of the two sign-in paths: an OAuth callback link handled by
 * OAuthCallbackActivity, judged by the toast it shows, and the SSO grant answered through
 * SsoStubProvider. Each test then checks what SessionStore or SsoAuth holds. SsoStubProvider.user
 * is shared static state that tests set and that is cleared after each test.
 */
package com.bratalio.app

import android.content.Intent
import android.net.Uri
import com.bratalio.app.data.ApiClient
import com.bratalio.app.data.SessionStore
import com.bratalio.app.data.SsoAuth
import com.bratalio.app.login.OAuthCallbackActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import ssostub.SsoStubProvider

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Clearing the grantor's user keeps one test's signed-in SSO user from answering the next
     * test's grant or token query.
     */
    @After fun signOutOfGrantor() { SsoStubProvider.user = null }

    private fun openLink(link: String): String? {
        AppStart.launch()
        // Resetting first makes the returned text come from this link rather than from a toast
        // left by an earlier step.
        ShadowToast.reset()
        Robolectric.buildActivity(OAuthCallbackActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
        // Polls for up to 50 rounds of 20 ms, running the main looper between rounds, because the
        // toast may not exist right after setup. Once a toast appears, the remaining rounds do
        // nothing.
        repeat(50) { if (ShadowToast.getTextOfLatestToast() == null) { Thread.sleep(20); ShadowLooper.idleMainLooper() } }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun oauthLinkLogsInAndTheTokenGoesOnEveryCall() {
        assertEquals("登录成功", openLink("bratalio://oauth/callback?code=demo-code&nickname=x&avatar=y"))
        val session = SessionStore.loadSession(context)
        // The link's nickname=x and avatar=y are not what gets saved; the expected profile differs
        // from both.
        assertEquals(listOf("7", "小明", "http://127.0.0.1:8765/avatar/7.png"), listOf(session.userId, session.nickname, session.avatar))
        assertTrue(SessionStore.isLoggedIn(context))
        assertEquals(0, runBlocking { ApiClient.api.historyList(1, 10) }.statusCode)
        SessionStore.clearSession(context)
        assertFalse(SessionStore.isLoggedIn(context))
        // Clearing the session must also take the token off requests, so the same history call now
        // gets 401 instead of 0.
        assertEquals(401, runBlocking { ApiClient.api.historyList(1, 10) }.statusCode)
    }

    @Test
    fun missingProfileFieldsComeFromTheTokenPayload() {
        openLink("bratalio://oauth/callback?code=bare-code")
        val session = SessionStore.loadSession(context)
        assertEquals(listOf("8", "guest8"), listOf(session.userId, session.nickname))
    }

    @Test
    fun linkWithoutOrWithABadCodeShowsTheError() {
        assertEquals("登录失败：未获取到授权码", openLink("bratalio://oauth/callback?nickname=x"))
        assertEquals("登录失败：授权码无效", openLink("bratalio://oauth/callback?code=nope"))
        // Neither failed link may leave a session behind.
        assertFalse(SessionStore.isLoggedIn(context))
    }

    @Test
    fun ssoGrantIsRequestedParsedAndSaved() {
        val activity = AppStart.launch()
        val screen = Screen(activity).pump(2500).click("登录")
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.lookingpet.www.sl.action.SSO_GRANT", request.intent.action)
        assertEquals(SsoAuth.targetPackage, request.intent.`package`)
        // With no user signed in to the grantor, grantResult carries no extras, so
        // parseGrantIntent must give null.
        assertNull(SsoAuth.parseGrantIntent(SsoStubProvider.grantResult()))
        SsoStubProvider.user = SsoStubProvider.User("sso-t", 5, "hong", "", "", 2)
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, SsoStubProvider.grantResult())
        // The stub user's nickname is empty, so the screen is expected to show the username hong
        // in its place.
        assertTrue(screen.pump().texts().contains("hong"))
        assertEquals("sso-t", SsoAuth.readSession(context)?.token)
    }

    @Test
    fun ssoFetchesTheProviderTokenOrClearsTheCache() {
        AppStart.launch()
        SsoStubProvider.user = SsoStubProvider.User("sso-p", 6, "lan", "小蓝", "", 3)
        assertEquals("小蓝", SsoAuth.fetchUser(context)?.displayName)
        assertEquals("sso-p", SsoAuth.readSession(context)?.token)
        SsoStubProvider.user = null
        assertNull(SsoAuth.fetchUser(context))
        // Once the provider has no user, fetchUser gives null, and the SSO session saved by the
        // earlier fetch must be gone too.
        assertNull(SsoAuth.readSession(context))
    }
}
