package com.jalsavo.app.data.api

import android.content.Context
import android.util.Base64
import com.jalsavo.app.TestServer
import com.jalsavo.app.data.repository.UserRepository
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import stubserver.State

@RunWith(RobolectricTestRunner::class)
class CryptoInterceptorTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE)
    private val state = TestServer.start(app).state()
    private val api = RetrofitClient.create(app)

    private fun device(): State.Device = state.devices.getValue(prefs.getString("device_id", null))

    @Test
    fun firstCallRegistersTheDeviceGetsASessionKeyAndSendsASignedEncryptedBody() = runBlocking {
        val before = state.clicks[3] ?: 0
        assertEquals(200, api.reportVideoClick(mapOf("vod_id" to 3)).code)
        assertEquals(before + 1, state.clicks[3])
        assertArrayEquals(device().secret, Base64.decode(prefs.getString("device_secret", null), Base64.DEFAULT))
        val sessionKey = Base64.decode(prefs.getString("session_key", null), Base64.DEFAULT)
        assertEquals(true, device().sessions.any { it.key.contentEquals(sessionKey) })
    }

    @Test
    fun badSignatureDropsTheSessionKeyAndTheNextCallBootstrapsAgain() = runBlocking {
        api.getCategories()
        val secret = device().secret
        device().secret = ByteArray(32)
        assertEquals(403, (runCatching { api.getCategories() }.exceptionOrNull() as HttpException).code())
        assertNull(prefs.getString("session_key", null))
        device().secret = secret
        assertEquals(200, api.getCategories().code)
        assertNotNull(prefs.getString("session_key", null))
    }

    @Test
    fun expiredSessionKeyIsRenegotiatedAndTheRequestRetried() = runBlocking {
        api.getCategories()
        val old = prefs.getString("session_key", null)
        synchronized(state) { device().sessions.clear() }
        assertEquals(200, api.getCategories().code)
        assertNotEquals(old, prefs.getString("session_key", null))
        assertEquals(1, device().sessions.size)
    }

    @Test
    fun unauthorizedAnswerLogsOutAndTellsTheUi() = runBlocking {
        TestServer.login(app)
        val expired = async(start = CoroutineStart.UNDISPATCHED) { AuthStateBus.expired.first() }
        synchronized(state) { state.tokens.clear() }
        val users = UserRepository(api, app)
        assertEquals(401, users.getProfile().getOrThrow().code)
        withTimeout(5_000) { expired.await() }
        assertFalse(users.isLoggedIn())
        assertNull(users.getCachedUser())
    }
}
