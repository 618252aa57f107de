package com.jalsavo.app.data.repository

import com.jalsavo.app.TestServer
import com.jalsavo.app.data.api.RetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserRepositoryTest {
    @Test
    fun userRepositoryRunsTheAccountJobsAgainstTheServer() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val state = TestServer.start(app).state()
        val repo = UserRepository(RetrofitClient.create(app), app)

        val captcha = repo.fetchRegisterCaptcha().getOrThrow().data!!
        val gapX = state.puzzles.getValue(captcha.id).gapX
        val track = """{"bgImageWidth":300,"bgImageHeight":160,"trackList":[{"x":$gapX,"y":0,"t":900,"type":"MOVE"}]}"""
        val ticket = repo.validateRegisterCaptcha(captcha.id, track).getOrThrow().data!!.ticket
        val name = "walker${state.users.size + 1}"
        assertEquals(200, repo.register(name, "secret123", "散步者", ticket).getOrThrow().code)
        repo.logout()
        assertFalse(repo.isLoggedIn())
        assertEquals(200, repo.accountLogin(name, "secret123").getOrThrow().code)
        assertEquals("散步者", repo.getCachedUser()!!.nickname)

        assertEquals(200, repo.updateProfile(mapOf("nickname" to "新名字", "avatar" to "a.png")).getOrThrow().code)
        assertEquals("新名字", repo.getProfile().getOrThrow().data!!.nickname)
        assertEquals(200, repo.changePassword("secret123", "secret456").getOrThrow().code)

        repo.reportWatchHistory(1, "长河夜行", "p1.png", 0, 2, 90_000L)
        repo.reportWatchHistory(2, "雾港追凶", "p2.png", 1, 0, 5_000L)
        val history = repo.getHistory().getOrThrow().data!!.list
        assertEquals(listOf(2, 1), history.map { it.vodId })
        assertEquals(3 to 90_000L, history[1].episode to history[1].progress)
        repo.deleteHistory(2)
        assertEquals(listOf(1), repo.getHistory().getOrThrow().data!!.list.map { it.vodId })
        repo.clearHistory()
        assertTrue(repo.getHistory().getOrThrow().data!!.list.isEmpty())

        repo.addFavorite(3, "笑满人间", "p3.png")
        repo.addFavorite(4, "星海尽头", "p4.png")
        assertEquals(setOf(3, 4), repo.getFavorites().getOrThrow().data!!.list.map { it.vodId }.toSet())
        repo.removeFavorite(3)
        repo.removeFavorite(4)
        assertTrue(repo.getFavorites().getOrThrow().data!!.list.isEmpty())

        assertFalse(repo.getSigninStatus().getOrThrow().data!!.signedToday)
        assertTrue(repo.signin().getOrThrow().data!!.success)
        assertTrue(repo.getSigninStatus().getOrThrow().data!!.signedToday)
        assertTrue(repo.getAvatars().getOrThrow().data!!.isNotEmpty())
        assertEquals(200, repo.submitFeedback("很好用", "qq 10001").getOrThrow().code)
        assertEquals("很好用", state.feedback.last()["content"])
        val activation = repo.activateCodekey("ABCD-1234").getOrThrow()
        assertEquals(400 to false, activation.code to activation.data!!.success)

        repo.logout()
        assertNull(repo.getToken())
        assertNull(repo.getCachedUser())
    }
}
