/*
 * Calls ApiClient.api directly against the stub server on port 8765 under Robolectric, checking
 * category filtering and paging, and the detail envelope for a known and an unknown id.
 */
package com.bratalio.app

import com.bratalio.app.data.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class ApiTest {
    init { StubServer.start(8765) }

    @Test
    fun listIsFilteredByCategoryAndPaged() = runBlocking {
        val page = ApiClient.api.latestList(tid = 1, page = 2, pageSize = 21).payload!!.list!!
        assertEquals(listOf("半城烟沙", "花间一壶", "故园东望", "千里江陵"), page.map { it.name })
    }

    @Test
    fun detailHoldsLinesWithEpisodesOrTheError() = runBlocking {
        val detail = ApiClient.api.detail(1).payload!!
        assertEquals(listOf("线路一" to 3, "线路二" to 3), detail.seasons.map { it.name to it.episodes.size })
        // The unknown id still returns an envelope, so its 404 and message are read from the
        // reply, not caught.
        val missing = ApiClient.api.detail(9999)
        assertEquals(404 to "影片不存在", missing.statusCode to missing.message)
    }
}
