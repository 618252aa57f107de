package com.jalsavo.app.data.repository

import android.content.Context
import com.jalsavo.app.TestServer
import com.jalsavo.app.data.api.RetrofitClient
import com.jalsavo.app.player.ServerConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VideoRepositoryTest {
    @Test
    fun videoRepositoryReadsConfigCatalogueAndPlaybackFromTheServer() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val server = TestServer.start(app)
        val repo = VideoRepository(RetrofitClient.create(app), app)

        assertEquals(5, repo.getAppConfig().shortDramaTypeId)
        assertEquals(server.baseUrl(), ServerConfig.instance.baseUrl)
        assertEquals("电影", repo.getCategories().getOrThrow().data!!.first { it.typeId == 1 }.typeName)
        assertTrue("2025" in repo.getFilterOptions(1).getOrThrow().data!!.years)
        val filtered = repo.filterVideos(mapOf("type_id" to "1", "year" to "2025", "order" to "score", "page" to "1", "page_size" to "30"))
        assertEquals(listOf(1, 3), filtered.getOrThrow().data!!.list.map { it.vodId })
        val hot = repo.getVideoList(pageSize = 3, order = "hot").getOrThrow().data!!
        assertEquals(3, hot.list.size)
        assertEquals(15L, hot.total)
        assertEquals(2, repo.searchVideos("雾港").getOrThrow().data!!.list.single().vodId)
        assertTrue(repo.getRecommend(6).getOrThrow().data!!.groups.all { it.videos.isNotEmpty() })
        assertEquals(4, repo.getBanners().getOrThrow().data!!.first().vodId)
        assertTrue(repo.getPlayerSources().getOrThrow().data!!.isNotEmpty())

        val detail = repo.getVideoDetail(2).getOrThrow().data!!
        assertEquals("梁启", detail.vodDirector)
        val episode = detail.playSources[1].episodes[0]
        assertTrue(repo.resolvePlayUrl("srv", episode.url).getOrThrow().data!!.url.startsWith(server.baseUrl()))
        // The VIP paywall is a business 403 that leaves the session key in place.
        assertEquals(403, repo.resolvePlayUrl("vip", episode.url).getOrThrow().code)
        assertNotNull(app.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE).getString("session_key", null))

        val clientSource = repo.getVideoDetail(1).getOrThrow().data!!.playSources[1]
        val body = repo.fetchParseBody(clientSource.playerInfo!!.parse + clientSource.episodes[0].url).getOrThrow()
        assertTrue(repo.extractPlayUrl(body, clientSource.playerInfo!!.linkFeatures)!!.endsWith("/media/hls/1/1/master.m3u8"))
        val danmaku = repo.fetchDanmaku(detail, 0, 0)
        assertTrue(danmaku.isNotEmpty() && danmaku.none { "加微信" in it.text })

        val clicks = server.state().clicks[2] ?: 0
        repo.reportClick(2)
        assertEquals(clicks + 1, server.state().clicks[2])
    }
}
