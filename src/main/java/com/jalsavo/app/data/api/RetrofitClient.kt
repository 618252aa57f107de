/*
 * Builds the app's single OkHttpClient and Retrofit, caches them, and hands out ApiService
 * instances from them. createRetrofit resolves the base URL on every call and builds a new
 * Retrofit only when that URL differs from cachedBaseUrl, reusing the cached OkHttpClient. Both
 * caches use an unlocked volatile read, then a second check inside synchronized(this). awaitApi
 * polls DynamicBaseUrl until it reports ready, and clearCache drops all three cached values so the
 * next call builds fresh objects.
 */
package com.jalsavo.app.data.api

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jalsavo.app.utils.Constants
import com.jalsavo.app.utils.DynamicBaseUrl
import kotlinx.coroutines.delay
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Retrofit 网络客户端
 *
 * 基础地址来自 DynamicBaseUrl.current()
 * 1. 用 DynamicBaseUrl.current() 拿到最新解析好的地址
 * 2. 创建 OkHttpClient（带认证、日志、超时）
 * 3. 创建 Retrofit 并绑定 baseUrl
 */
object RetrofitClient {
    /**
     * Volatile so that the unlocked first read in createOkHttpClient sees a client that another
     * thread published inside the lock.
     */
    @Volatile
    private var cachedOkHttpClient: OkHttpClient? = null

    @Volatile
    private var cachedRetrofit: Retrofit? = null

    @Volatile
    private var cachedBaseUrl: String? = null

    /**
     * 创建带认证的 OkHttpClient
     */
    fun createOkHttpClient(context: Context): OkHttpClient {
        cachedOkHttpClient?.let { return it }
        synchronized(this) {
            // Second check under the lock: two threads that both missed the first read would
            // otherwise each build a client.
            cachedOkHttpClient?.let { return it }

            val applicationContext = context.applicationContext

            // 日志拦截器（只输出基本信息）
            val loggingInterceptor = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BASIC
            }

            // OkHttp runs application interceptors in the order they are added, so
            // CryptoInterceptor sees the request before the Authorization header exists and the
            // logger sees it after both; responses pass back in reverse order.
            val client = OkHttpClient.Builder()
                .addInterceptor(CryptoInterceptor(applicationContext)) // 最先：加解密拦截
                .addInterceptor(AuthInterceptor(applicationContext)) // 其次：添加认证 Token
                .addInterceptor(loggingInterceptor) // 再次：日志输出
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false) // 关闭连接失败后的自动重试
                .build()

            cachedOkHttpClient = client
            return client
        }
    }

    class BaseUrlNotReadyException :
        IllegalStateException("动态域名未就绪，无法初始化网络层")

    /**
     * 动态构建 Gson：注册宽容 Boolean 适配器，兼容服务端 0/1、字符串、null。
     */
    private fun createGson(): Gson {
        val booleanAdapter = object : com.google.gson.TypeAdapter<Boolean>() {
            override fun write(out: com.google.gson.stream.JsonWriter, value: Boolean?) {
                out.value(value)
            }

            override fun read(reader: com.google.gson.stream.JsonReader): Boolean {
                return when (reader.peek()) {
                    com.google.gson.stream.JsonToken.BOOLEAN -> reader.nextBoolean()
                    // nextInt rejects non-integer numbers such as 1.5; for integers, 0 gives false
                    // and 2 gives true.
                    com.google.gson.stream.JsonToken.NUMBER -> reader.nextInt() != 0
                    com.google.gson.stream.JsonToken.STRING -> {
                        val s = reader.nextString()
                        // "TRUE" and "1" give true, while "yes", "0" and "" give false.
                        s.equals("true", ignoreCase = true) || s == "1"
                    }
                    com.google.gson.stream.JsonToken.NULL -> {
                        reader.nextNull()
                        false
                    }
                    else -> {
                        // Arrays and objects are consumed whole so the reader stays positioned
                        // after the value.
                        reader.skipValue()
                        false
                    }
                }
            }
        }

        /**
         * Registering both the boxed and the primitive class covers Kotlin Boolean? fields as well
         * as non-null Boolean fields.
         */
        return GsonBuilder()
            .registerTypeAdapter(Boolean::class.java, booleanAdapter)
            .registerTypeAdapter(Boolean::class.javaPrimitiveType, booleanAdapter)
            .create()
    }

    /**
     * 从 DynamicBaseUrl 获取当前网络层使用的 BaseUrl；若未就绪则回退到 Constants 中的备用地址。
     */
    private fun resolveBaseUrl(context: Context): String {
        val current = DynamicBaseUrl.current(context)
        // If the constant is blank too, the isBlank check in createRetrofit throws
        // BaseUrlNotReadyException.
        if (current.isBlank()) {
            return Constants.BASE_URL.trim()
        }
        return current
    }

    /**
     * 创建 Retrofit 实例
     * 当 baseUrl 发生变化时会自动重建，避免旧地址失效
     */
    fun createRetrofit(context: Context): Retrofit {
        val currentBaseUrl = resolveBaseUrl(context)

        // Fast path without the lock: a changed URL skips it, and only Retrofit is rebuilt while
        // the OkHttpClient is kept.
        cachedRetrofit?.let { retrofit ->
            if (cachedBaseUrl == currentBaseUrl) {
                return retrofit
            }
        }

        synchronized(this) {
            // Resolved again because the URL may have changed while this thread waited for the
            // lock.
            val resolvedBaseUrl = resolveBaseUrl(context)
            cachedRetrofit?.let { retrofit ->
                if (cachedBaseUrl == resolvedBaseUrl) {
                    return retrofit
                }
            }

            // 仍为空则无法初始化网络层
            if (resolvedBaseUrl.isBlank()) {
                throw BaseUrlNotReadyException()
            }

            // Any exception from the builder, for example from a malformed URL, propagates to the
            // caller; awaitApi catches it and keeps polling.
            val retrofit = Retrofit.Builder()
                .baseUrl(resolvedBaseUrl)
                .client(createOkHttpClient(context))
                .addConverterFactory(GsonConverterFactory.create(createGson()))
                .build()

            cachedRetrofit = retrofit
            cachedBaseUrl = resolvedBaseUrl
            return retrofit
        }
    }

    /**
     * 获取 ApiService 实例
     */
    fun create(context: Context): ApiService {
        // Each call creates a new ApiService proxy from the cached Retrofit.
        return createRetrofit(context).create(ApiService::class.java)
    }

    /**
     * 等待动态域名就绪后再创建 ApiService；超时返回 null。
     */
    suspend fun awaitApi(
        context: Context,
        maxAttempts: Int = 20,
        intervalMs: Long = 250L
    ): ApiService? {
        // With the defaults, 20 attempts with 250 ms waits give 5000 ms, the figure in the timeout
        // log. A wait also follows the last attempt.
        repeat(maxAttempts) { attempt ->
            if (DynamicBaseUrl.isReady(context)) {
                try {
                    // repeat is inline, so this return leaves awaitApi itself.
                    return create(context)
                } catch (e: Exception) {
                    Log.w("RetrofitClient", "创建 ApiService 失败: ${e.message}")
                }
            }
            if (attempt == 0) {
                // A refresh is requested only once, and runCatching swallows its failures so
                // polling continues.
                runCatching { DynamicBaseUrl.refresh(context) }
            }
            delay(intervalMs)
        }
        Log.w("RetrofitClient", "等待动态域名就绪超时(${maxAttempts * intervalMs}ms)")
        return null
    }

    /**
     * 重置单例（用于域名变更后的重新初始化）
     */
    fun clearCache() {
        // The client is also dropped, so the next createRetrofit builds new interceptors from the
        // context it is given.
        synchronized(this) {
            cachedRetrofit = null
            cachedOkHttpClient = null
            cachedBaseUrl = null
        }
    }

    /**
     * 认证拦截器（添加 Bearer Token）
     */
    class AuthInterceptor(private val context: Context) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // 从存储中获取 Token
            val sharedPreferences = context.applicationContext
                .getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE)
            var token = sharedPreferences.getString("auth_token", null)
            // When the token is blank, DeviceStateVault restores it into prefs and the token is
            // read again. If it is still blank, the request goes out without an Authorization
            // header.
            if (token.isNullOrBlank()) {
                // 从 DeviceStateVault 恢复到 prefs 后重新读取
                DeviceStateVault.restoreIntoPrefs(context.applicationContext)
                token = sharedPreferences.getString("auth_token", null)
            }

            val originalRequest = chain.request()
            // header() replaces any Accept value already on the request instead of adding a second
            // one.
            val newRequest = originalRequest.newBuilder()
                .header("Accept", "application/json")
                .apply {
                    if (!token.isNullOrBlank()) {
                        header("Authorization", "Bearer $token")
                    }
                }
                .build()

            return chain.proceed(newRequest)
        }
    }
}
