/*
 * Launches the real app for each test and checks the home screen: tabs and recommended content,
 * per-tab loading with neighbour prefetch, grid paging to its footer, and retry after the
 * categories or one category fail.
 */
package com.bratalio.app

import androidx.lifecycle.ViewModelProvider
import com.bratalio.app.ui.home.HomeViewModel
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @After fun serverUp() { StubServer.failing = false }

    @Test
    fun homeOpensWithTabsHotShelfAndRanking() {
        val texts = Screen(AppStart.launch()).pump(2500).texts()
        assertTrue(texts.containsAll(listOf("推荐", "电视剧", "电影", "动漫", "正在热播", "大家都在看", "山河故梦")))
    }

    @Test
    fun tabShowsItsCategoryAndPrefetchesNeighbours() {
        val activity = AppStart.launch()
        val screen = Screen(activity).pump(2500).click("电影")
        assertTrue(screen.texts().contains("破晓行动"))
        val contents = ViewModelProvider.create(activity)[HomeViewModel::class].uiState.value.contents
        // Entries keyed 1 and 3 must already be in contents after 电影 is opened without visiting
        // any other category tab.
        assertTrue(contents.keys.containsAll(listOf(1L, 3L)))
    }

    @Test
    fun gridLoadsNextPageAndEndsWithFooter() {
        val screen = Screen(AppStart.launch()).pump(2500).click("电视剧")
        assertTrue("没有更多了" !in screen.texts())
        // Five scrolls page through to the end of the category, where the footer shows.
        repeat(5) { screen.scroll() }
        assertTrue(screen.texts().containsAll(listOf("千里江陵", "没有更多了")))
    }

    @Test
    fun categoriesErrorRetryReloads() {
        StubServer.failing = true
        val screen = Screen(AppStart.launch()).pump(2500)
        assertTrue(screen.texts().containsAll(listOf("HTTP 500 Internal Server Error", "重试")))
        StubServer.failing = false
        // The extra pump gives the reload time to fetch the categories and the recommend page.
        assertTrue(screen.click("重试").pump(1000).texts().contains("正在热播"))
    }

    @Test
    fun categoryErrorRetryReloads() {
        val screen = Screen(AppStart.launch()).pump(2500)
        // The server fails only after home has loaded, so just the 动漫 page fetch meets the error.
        StubServer.failing = true
        assertTrue(screen.click("动漫").texts().contains("HTTP 500 Internal Server Error"))
        StubServer.failing = false
        assertTrue(screen.click("重试").texts().contains("星之子"))
    }

    @Test
    fun videoOpensDetailAndBackReturnsHome() {
        val activity = AppStart.launch()
        val screen = Screen(activity).pump(2500).click("山河故梦")
        assertTrue(screen.texts().containsAll(listOf("山河故梦 · 第1集", "剧情简介")))
        @Suppress("DEPRECATION") activity.onBackPressed()
        assertTrue(screen.pump().texts().contains("正在热播"))
    }
}
