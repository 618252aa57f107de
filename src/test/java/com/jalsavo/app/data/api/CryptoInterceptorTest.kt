/*
 * Checks how CryptoInterceptor recovers when the server rejects the app's signature or forgets its
 * session, by editing the StubServer's per-device state between real calls. TestServer.start
 * resets the client statics and points prefs at the server before RetrofitClient.create builds the
 * API. device() then finds the server's record by the device_id the app stored in jalsavo_prefs.
 */
package com.jalsavo.app.data.api

import android.content.Context
import com.jalsavo.app.TestServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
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

    /**
     * getValue throws if the app has not registered yet, so call it only after a first request.
     */
    private fun device(): State.Device = state.devices.getValue(prefs.getString("device_id", null))

    @Test
    fun badSignatureDropsTheSessionKeyAndTheNextCallBootstrapsAgain() = runBlocking {
        // The first call registers the device and stores session_key.
        api.getCategories()
        val secret = device().secret
        // Replacing the server's copy of the secret makes the app's next signature fail to verify.
        device().secret = ByteArray(32)
        // The failure surfaces as HttpException 403, and the stored session_key is dropped.
        assertEquals(403, (runCatching { api.getCategories() }.exceptionOrNull() as HttpException).code())
        assertNull(prefs.getString("session_key", null))
        // With the secret restored, the next call negotiates anew and succeeds.
        device().secret = secret
        assertEquals(200, api.getCategories().code)
        assertNotNull(prefs.getString("session_key", null))
    }

    @Test
    fun expiredSessionKeyIsRenegotiatedAndTheRequestRetried() = runBlocking {
        api.getCategories()
        val old = prefs.getString("session_key", null)
        // Clears the server's sessions under a lock on state, so that the app's key has expired on
        // the server.
        synchronized(state) { device().sessions.clear() }
        // The call still returns 200: the interceptor renegotiates and retries, leaving a new key
        // and exactly one session.
        assertEquals(200, api.getCategories().code)
        assertNotEquals(old, prefs.getString("session_key", null))
        assertEquals(1, device().sessions.size)
    }
}
