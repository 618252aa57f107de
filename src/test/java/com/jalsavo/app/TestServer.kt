package com.jalsavo.app

import android.content.Context
import com.jalsavo.app.data.api.CryptoInterceptor
import com.jalsavo.app.data.api.DeviceKeyManager
import com.jalsavo.app.data.api.RetrofitClient
import com.jalsavo.app.data.repository.UserRepository
import com.jalsavo.app.utils.DynamicBaseUrl
import com.jalsavo.app.utils.NavDebouncer
import com.jalsavo.app.utils.UserConfigManager
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.robolectric.RuntimeEnvironment
import stubserver.State
import stubserver.StubServer

/**
 * Test support: the replacement server, started once per JVM, and the app pointed at it with a
 * clean network state (Robolectric keeps statics across tests, a new Application each test).
 */
object TestServer {
    internal val server: StubServer by lazy { StubServer.start(0) }
    private var users = 0

    /** Writes jalsavo_prefs/dynamic_base_url and resets the app's static network and navigation state. */
    fun start(context: Context = RuntimeEnvironment.getApplication()): StubServer {
        context.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE).edit()
            .putString("dynamic_base_url", server.baseUrl()).commit()
        // The previous test's calls may still run on its client, signed with its keys as the one device that all
        // tests are to the server (Robolectric's ANDROID_ID is empty): once this test registers anew they get 403
        // and open the interceptor's shared breaker. Let them end, and refuse that client new ones, first.
        client()?.dispatcher?.executorService?.run {
            shutdown()
            awaitTermination(30, TimeUnit.SECONDS)
        }
        RetrofitClient.clearCache()
        setStatic(DynamicBaseUrl::class.java, "cached", null)
        setStatic(UserConfigManager::class.java, "cachedConfig", null)
        val crypto = CryptoInterceptor::class.java
        for ((name, value) in listOf("coldBootDone" to false, "bootstrapInFlight" to false, "conflictUntilMs" to 0L, "cbOpenUntilMs" to 0L)) {
            setStatic(crypto, name, value)
        }
        for (name in listOf("lastSelfHealMs", "lastAuthExpireUiMs", "lastTimeSkewWarnMs")) (getStatic(crypto, name) as AtomicLong).set(0)
        (getStatic(crypto, "cbFailCount") as AtomicInteger).set(0)
        DeviceKeyManager.reset(context)
        // Robolectric restarts its clock each test: forget earlier navigations.
        (getStatic(NavDebouncer::class.java, "lastNavAt") as HashMap<*, *>).clear()
        return server
    }

    /** Adds a user to the server and logs in through UserRepository; a test may make the returned user VIP. */
    fun login(context: Context = RuntimeEnvironment.getApplication(), password: String = "secret123"): State.User {
        val user = server.state().addUser("tester${++users}", "", password)
        val response = runBlocking { UserRepository(RetrofitClient.create(context), context).accountLogin(user.username, password) }
        check(response.getOrThrow().code == 200) { "login failed: $response" }
        return user
    }

    /** Whether the app's API client has no call queued or running. */
    fun idle(): Boolean = client()?.dispatcher?.let { it.queuedCallsCount() + it.runningCallsCount() == 0 } ?: true

    private fun client() = getStatic(RetrofitClient::class.java, "cachedOkHttpClient") as OkHttpClient?
    private fun field(cls: Class<*>, name: String) = cls.getDeclaredField(name).apply { isAccessible = true }
    private fun getStatic(cls: Class<*>, name: String): Any? = field(cls, name).get(null)
    private fun setStatic(cls: Class<*>, name: String, value: Any?) = field(cls, name).set(null, value)
}
