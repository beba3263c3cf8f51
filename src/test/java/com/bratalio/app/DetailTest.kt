/*
 * Drives the real app from home into a detail by clicking visible texts. It covers episode and
 * line switching, the synopsis toggle, fullscreen and back, saved history, error retry and
 * playback through PlayerCache.
 */
package com.bratalio.app

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModelProvider
import com.bratalio.app.login.OAuthCallbackActivity
import com.bratalio.app.ui.detail.DetailViewModel
import com.bratalio.app.ui.detail.DetailViewModelFactory
import com.bratalio.app.ui.detail.PlayerCache
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class DetailTest {
    /**
     * This is a field initializer, so every test gets a freshly launched app with home loaded
     * before it runs.
     */
    private val activity = AppStart.launch()
    private val screen = Screen(activity).pump(2500)

    /**
     * Resets the failing switch so that a test which breaks the server leaves the next test
     * unaffected.
     */
    @After fun serverUp() { StubServer.failing = false }

    @Suppress("DEPRECATION")
    private fun back() = activity.onBackPressed().let { screen.pump() }

    @Test
    fun episodesSelectStepAndSwitchLine() {
        screen.click("山河故梦").scroll()
        assertTrue(screen.texts().containsAll(listOf("线路一", "线路二", "第1集", "第2集", "第3集")))
        assertTrue(screen.click("第2集").texts().contains("山河故梦 · 第2集"))
        // 下一集 and 上一集 are different texts from the player's 下集 and 上集.
        assertTrue(screen.click("下一集").texts().contains("山河故梦 · 第3集"))
        assertTrue(screen.click("上一集").texts().contains("山河故梦 · 第2集"))
        screen.click("线路二").click("第1集")
        assertTrue(screen.texts().contains("山河故梦 · 第1集"))
    }

    @Test
    fun synopsisExpandsAndCollapsesBesideCastChips() {
        screen.click("山河故梦")
        assertTrue(screen.texts().containsAll(listOf("展开全部", "周宁", "许安", "电视剧")))
        assertTrue(screen.click("展开全部").texts().contains("收起"))
        assertTrue(screen.click("收起").texts().contains("展开全部"))
    }

    @Test
    fun backLeavesFullscreenBeforeTheScreen() {
        screen.click("山河故梦").click("全屏")
        assertTrue(screen.texts().containsAll(listOf("退出全屏", "第2集")))
        // The first back only leaves fullscreen and the detail stays; the second back returns
        // home.
        assertFalse(back().texts().contains("退出全屏"))
        assertTrue(screen.texts().contains("剧情简介"))
        assertTrue(back().texts().contains("正在热播"))
    }

    @Test
    fun loggedInPlaySavesHistoryAndReopenResumesIt() {
        // Opening the callback deep link with a code signs in first, so the play below has a
        // session to save history under.
        Robolectric.buildActivity(OAuthCallbackActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("bratalio://oauth/callback?code=demo-code"))).setup()
        screen.pump().click("长街灯火").click("下集")
        back()
        assertTrue(screen.click("长街灯火").texts().contains("长街灯火 · 第2集"))
    }

    @Test
    fun detailErrorRetryReloads() {
        StubServer.failing = true
        assertTrue(screen.click("山河故梦").texts().contains("重新加载"))
        StubServer.failing = false
        assertTrue(screen.click("重新加载").texts().contains("剧情简介"))
    }

    @Test
    fun playsTheEpisodeThroughThePlayerCache() {
        screen.click("山河故梦")
        // The factory id and the key detail_1 must match the ones the detail screen uses, or a new
        // view model with empty state would be created.
        val vm = ViewModelProvider.create(activity, DetailViewModelFactory(1))["detail_1", DetailViewModel::class]
        val url = vm.uiState.value.videoUrl!!
        assertNotNull(PlayerCache.getCache(activity).read(url))
        assertTrue(screen.texts().contains("暂停"))
    }
}
